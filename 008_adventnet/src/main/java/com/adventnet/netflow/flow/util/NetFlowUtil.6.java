package com.adventnet.netflow.flow.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpSession;
import java.io.File;
import java.security.spec.KeySpec;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import java.util.Base64;

public class NetFlowUtil implements SnmpClient, QueryConstants
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    private static String community = null;

    private static String writeCommunity = null;

    private static int snmpPort = 0;

    public static int LINK_DOWN_ALERT = 1;
    public static int NO_FLOWS_ALERT = 1;


    public static boolean storeRawCheck = true;
    public static int redirectRawVal = 0;
    public static int secdnsChk = 0;
    public static String Localevalue;

    public static int ipaddDns = 0;
    public static int speedUtil = 0;
    public static int zipPdf = 0;
    public static int entry = -1;
    public static int retainDailySch = 30;
    public static int retainWeeklySch = 52;
    public static int retainMonthlySch = 12;

    public static int propId = 1;
    public static int reportDays = -1;

    public static Hashtable dscpMapHash = new Hashtable();
    public static FixedHashMap systemMap = new FixedHashMap(5000);   // caching the ip to dns name
    public static LinkedHashMap userMap = new LinkedHashMap();      // caching the ip to Userdns name

    public static int qosOption = 0;

    public static void populateSystemMap() throws Exception

    {

       String tName3 = "SystemDNSNames";
       SelectQuery sDI = new SelectQueryImpl(new Table(tName3));
       sDI.addSelectColumn(new Column(tName3,"ID"));
       sDI.addSelectColumn(new Column (tName3,"IPADDRESS"));
       sDI.addSelectColumn(new Column (tName3,"DNSNAMES"));
       DataObject qDatObj3 = NetFlowPersistenceRemote.getPersistence().get(sDI);
       Iterator itr3 = qDatObj3.getRows(tName3);
       while( itr3.hasNext())
       {
	  Row record = (Row) itr3.next();
	  String iP  = (String) record.get("IPADDRESS");
	  String dnsName = (String) record.get("DNSNAMES");

	  Long IP = new Long(NetFlowUtil.getAddrLong(iP));
	  systemMap.put(IP, dnsName);

       }

	    //Selecting the user defined DNS names from the User_Defined_Names table. The dns names defined by the user are cached in userMap
       String tName2 = "User_Defined_Names";
       SelectQuery sSI = new SelectQueryImpl( new Table(tName2));
       sSI.addSelectColumn(new Column(tName2,"ID"));
       sSI.addSelectColumn(new Column (tName2,"IPADDRESS"));
       sSI.addSelectColumn(new Column (tName2,"USERDNSNAMES"));
       DataObject qDatObj4 = NetFlowPersistenceRemote.getPersistence().get(sSI);
       Iterator itr4 = qDatObj4.getRows(tName2);
       while( itr4.hasNext())
       {
	  Row record = (Row) itr4.next();
	  String iPAddr = (String) record.get("IPADDRESS");
	  String DnsName = (String) record.get("USERDNSNAMES");
	  Long IP2 = new Long(NetFlowUtil.getAddrLong(iPAddr));
	  userMap.put(IP2, DnsName);
       }

    }



   /**
  *    Store all the code point numbers and their
  *   corresponding DSCP name value key pairs in memory
  */

  public static void populateDSCPMap() throws Exception
  {
      String tT= "DscpMap";
     SelectQuery sQI = new SelectQueryImpl( new Table(tT));
     sQI.addSelectColumn(new Column(tT,"CODE_POINT"));
     sQI.addSelectColumn(new Column(tT,"DSCP_NAME"));
     DataObject qDatObj = NetFlowPersistenceRemote.getPersistence().get(sQI);
     Iterator itr = qDatObj.getRows(tT);
     while(itr.hasNext())
     {
	Row record = (Row) itr.next();
	 Integer cP = (Integer) record.get("CODE_POINT");
	String dscpName = (String) record.get("DSCP_NAME");
	dscpMapHash.put(String.valueOf(cP), dscpName);

      }

	dscpMapHash.put("-883","NA");

  }

  public static void populateScheduleSetting() throws Exception
  {
	String E = "Schedule_Properties";

	SelectQuery ss = new SelectQueryImpl( new Table(E));
	ss.addSelectColumn(new Column(E,"*"));

     DataObject qDataObj = NetFlowPersistenceRemote.getPersistence().get(ss);
     Row r = qDataObj.getRow(E);

     Integer ipdnsVal = (Integer)r.get("IP_DNS");
     Integer speedUtilVal = (Integer)r.get("SPEED_UTILIZATION");
     Integer zipPdfVal = (Integer)r.get("ZIP_PDF");
     Integer entryVal = (Integer)r.get("ENTRY");
     Integer qosoptionVal = (Integer)r.get("QOS_OPTION");


    ipaddDns         = ipdnsVal;
    speedUtil        = speedUtilVal;
    zipPdf      = zipPdfVal;
    entry            = entryVal;
    qosOption = qosoptionVal;
    retainDailySch      = (Integer)r.get("RETAIN_DAILY_SCHEDULE");
    retainWeeklySch      = (Integer)r.get("RETAIN_WEEKLY_SCHEDULE");
    retainMonthlySch     = (Integer)r.get("RETAIN_MONTHLY_SCHEDULE");
  }



   /**
    * Loads the link down and no-flows alert states from the database
    * into static fields.
    **/


  public static void populateLinkDownAlert() throws Exception
  {
     String tempTable = "LinkDownAlertProfile";
     SelectQuery seQuery = new SelectQueryImpl ( new Table(tempTable));
     seQuery.addSelectColumn(new Column(tempTable,"*"));
     DataObject quedataObj = NetFlowPersistenceRemote.getPersistence().get(seQuery);
     Row oneRow = quedataObj.getRow(tempTable);
     Integer downalert=(Integer)oneRow.get("STATE");
     Integer nFlowsAlert = (Integer) oneRow.get("NOFLOWS_ALERT");
     LINK_DOWN_ALERT = downalert.intValue();
     NO_FLOWS_ALERT = nFlowsAlert.intValue();
  }


  public static void populateAlertProperties()  throws Exception
  {
	String tableName = "Alert_Properties";

	SelectQuery sq = new SelectQueryImpl( new Table(tableName));
	sq.addSelectColumn(new Column(tableName,"*"));

	DataObject QDataObj = NetFlowPersistenceRemote.getPersistence().get(sq);
	Row row12 = QDataObj.getRow(tableName);

	propId = ((Integer) row12.get("PROP_ID")).intValue();
	reportDays = ((Integer) row12.get("REPORT_DAYS")).intValue();

  }

    public  static void populateSubApp()
    {
        try
        {
            Column cl = new Column("SiteIPMap","*");
            Table subt = new Table("SiteIPMap");
            SelectQueryImpl selsubt = new SelectQueryImpl(subt);
            selsubt.addSelectColumn(cl);
            DataObject doSubApp = NetFlowPersistenceRemote.getPersistence().get(selsubt);
            String NFAsubapp = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"NFAsiteipmap.xml";
            DataObject NFAsubappObj = Xml2DoConverter.transform(NFAsubapp);
            DataObject diffdo =  doSubApp.diff(NFAsubappObj);
            NetFlowPersistenceRemote.getPersistence().update(diffdo);
        }
        catch(Exception ex1)
        {

            nfLogger.log(Level.SEVERE,"exception cauhgt while diff the SiteIPMap table ",ex1);
            ex1.printStackTrace();
        }
    }

     /*
	Method to store the admin's time zone in the DB
      **/
     public static void populateUserTimeZone()
     {
		try
		{
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			Row tzoneRow = new Row("Users_TZone");
			String myTZone = TimeZone.getDefault().getID();
			tzoneRow.set("NAME","admin");
			tzoneRow.set("ZONE_ID",myTZone);
			dataObject.addRow(tzoneRow);
			NetFlowPersistenceRemote.getPersistence().add(dataObject);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
     }

	/**
	 * Method used to get the user's time
	 * zone from the DB.
	 */
	public static String getUserTimeZone(final String userName)
	{
		String confTbl = "Users_TZone";
		String tzID = null;
		SelectQueryImpl confSel = new SelectQueryImpl(new Table(confTbl));
		confSel.addSelectColumn(new Column(confTbl,"*"));
		confSel.setCriteria(new Criteria(new Column(confTbl, "NAME"), userName,QueryConstants.EQUAL));
		try
		{
		    DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
		    Iterator userDetItr = confDataObj.getRows(confTbl);
		    if(userDetItr.hasNext())
		    {
				Row row = (Row)userDetItr.next();
				tzID = (String)row.get("ZONE_ID");
		    }
		}
		catch(Exception ex)
		{
		    ex.printStackTrace();
		}
		return tzID;
	}

    public static void loadsubAppHash()
    {
        Table nodeTab = new Table("SiteIPMap");
        SelectQuery selectqry2 = new SelectQueryImpl(nodeTab);

        Column Att1 = new Column("SiteIPMap", "ID");
        Column Att2 = new Column("SiteIPMap", "APPNAME");
        Column Att3 = new Column("SiteIPMap","SNAME");

        selectqry2.addSelectColumn(Att1);
        selectqry2.addSelectColumn(Att2);
        selectqry2.addSelectColumn(Att3);
        try
        {
            DataObject nodD1 = NetFlowPersistenceRemote.getPersistence().get(selectqry2);
            Iterator it1 = nodD1.getRows("SiteIPMap");
            while(it1.hasNext())
            {
                Row nodeRecord = (Row)it1.next();
                subAppHash.put((Integer)nodeRecord.get("ID"),(String)nodeRecord.get("APPNAME"));
                subAppHash2.put((Integer)nodeRecord.get("ID"),(String)nodeRecord.get("SNAME"));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        NFGroupManager.getSingletonInstance().
        refreshsubAppApi();

    }

    public static void loadipv6subAppHash()
    {
        Table nodeTab = new Table("SiteIPV6Map");
        SelectQuery selectqry2 = new SelectQueryImpl(nodeTab);

        Column Att1 = new Column("SiteIPV6Map", "ID");
        Column Att2 = new Column("SiteIPV6Map", "APPNAME");
        Column Att3 = new Column("SiteIPV6Map","SNAME");

        selectqry2.addSelectColumn(Att1);
        selectqry2.addSelectColumn(Att2);
        selectqry2.addSelectColumn(Att3);
        try
        {
            DataObject nodD1 = NetFlowPersistenceRemote.getPersistence().get(selectqry2);
            Iterator it1 = nodD1.getRows("SiteIPV6Map");
            while(it1.hasNext())
            {
                Row nodeRecord = (Row)it1.next();
                ipv6subAppHash.put((Integer)nodeRecord.get("ID"),(String)nodeRecord.get("APPNAME"));
                ipv6subAppHash2.put((Integer)nodeRecord.get("ID"),(String)nodeRecord.get("SNAME"));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        NFGroupManager.getSingletonInstance().
        refreshsubAppApi();
    }

    public static Hashtable subAppHash = new Hashtable();
    public static Hashtable subAppHash2 = new Hashtable();
    public static Hashtable ipv6subAppHash = new Hashtable();
    public static Hashtable ipv6subAppHash2 = new Hashtable();


    public ConnectionResource connection = ConnectionResource.getInstance();
    public static Vector userDashboardList = new Vector();

    public static void loadUserDashboardMapinMemory(long dashboardID){

    SelectQuery selQ2 = new SelectQueryImpl(new Table("UserDashboardMap"));
    selQ2.addSelectColumn(new Column("UserDashboardMap", "*"));
    if(dashboardID != -1){
    selQ2.setCriteria(new Criteria(new Column("UserDashboardMap", "DASHBOARD_ID"),new Long(dashboardID),QueryConstants.EQUAL));
    }
   try
     {
          DataObject dashqueryDataObj = NetFlowPersistenceRemote.getPersistence().get(selQ2);
          Iterator itr7 = dashqueryDataObj.getRows("UserDashboardMap");
            while(itr7.hasNext())
            {
             Row dRec = (Row)  itr7.next();
             long dID     = ((Long)dRec.get("DASHBOARD_ID")).longValue();
             long uID     = ((Long)dRec.get("USER_ID")).longValue();
               userDashboardList.add(new Long(uID+dID));
           }
     }catch(Exception ee)
        {nfLogger.severe("Could not get the values of UserDashboardMap");
         ee.printStackTrace();
        }

    }

    public static void populateUserDashboardMap(String userID,String privilage) {

            try
            {
                 SelectQuery selQ = new SelectQueryImpl(new Table("Dashboard"));
                 selQ.addSelectColumn(new Column("Dashboard", "*"));

                  Criteria cri1 = new Criteria(new Column("Dashboard", "DASHBOARD_NAME"),"NetworkSnapShot", QueryConstants.EQUAL);
                  Criteria cri2 = new Criteria(new Column("Dashboard", "DASHBOARD_NAME"),"Top Stats", QueryConstants.EQUAL);
                  Criteria cri3 = new Criteria(new Column("Dashboard", "DASHBOARD_NAME"),"PRO PLUS", QueryConstants.EQUAL);
                  if(privilage.equalsIgnoreCase("Administrator"))
                    selQ.setCriteria(cri1.or(cri2.or(cri3)));
                  else
                    selQ.setCriteria(cri1);
                DataObject dashqueryDataObj = NetFlowPersistenceRemote.getPersistence().get(selQ);
                Iterator itr = dashqueryDataObj.getRows("Dashboard");
                    while(itr.hasNext())
                    {
                      Row dRec = (Row)  itr.next();
                      Long dID = Long.valueOf(dRec.get("DASHBOARD_ID").toString());

                      DataObject Dobj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
                      Row sysTblRecord    = new Row("UserDashboardMap");


                        sysTblRecord.set(1, dID);
                        sysTblRecord.set(2, Long.valueOf(userID));

                        Dobj.addRow(sysTblRecord);
                        NetFlowPersistenceRemote.getPersistence().add(Dobj);
                        userDashboardList.add(userID + dID);
                    }
            }catch(Exception e){
                e.printStackTrace();
                 nfLogger.log(Level.SEVERE, "Exception while populating UserDashBoard ", e);
            }
    }


/**
 * This method is used to get the
 * value of Locale from the Database and stored to
 * the variable for further use.
 */
    public static String getLocalevalue() {

        if(Localevalue == null|| Localevalue.equals("")) {
        try {

            String D = "System_Properties";
              SelectQuery s = new SelectQueryImpl(new Table(D));
              s.addSelectColumn(new Column(D, "PROP_ID"));
              s.addSelectColumn(new Column(D, "PARAMETER"));
              s.addSelectColumn(new Column(D, "PARAMVALUE"));
              s.setCriteria(new Criteria(new Column(D, "PARAMETER"), new String("LOCALE_VALUE"), QueryConstants.EQUAL));

              DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
            Iterator iterator = queryDataObj.getRows(D);
            Row  row  = (Row) iterator.next();
            Localevalue = (String) row.get("PARAMVALUE");

        }
        catch(Exception e) {
            nfLogger.severe("Error in taking localevalue from db");
            e.printStackTrace();
        }
        }
         return Localevalue;

    }

    public static void getLocalevaluefromDB() {

        try {

            String D = "System_Properties";
              SelectQuery s = new SelectQueryImpl(new Table(D));
              s.addSelectColumn(new Column(D, "PROP_ID"));
              s.addSelectColumn(new Column(D, "PARAMETER"));
              s.addSelectColumn(new Column(D, "PARAMVALUE"));
              s.setCriteria(new Criteria(new Column(D, "PARAMETER"), new String("LOCALE_VALUE"), QueryConstants.EQUAL));

              DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
            Iterator iterator = queryDataObj.getRows(D);
            Row  row  = (Row) iterator.next();
            Localevalue = (String) row.get("PARAMVALUE");
}catch(Exception e) {
            nfLogger.severe("Error in taking localevalue from db");
            e.printStackTrace();
        }

    }

  /**
    * Decrypts a Base64 encoded DES encrypted string.
    * Returns null if decryption fails.
    *
    * @param encryptedStr
    */
    public static String decrypt(String encryptedStr)
    {
        String decryptedTxt = null;
        try
        {
            if (encryptedStr != null && encryptedStr.trim().length()>=0)
            {
                String myprivatekey = "PLACEHOLDER_KEY";
                String scheme = "DES";
                byte[] keyBytes = myprivatekey.getBytes("UTF8");
                KeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(scheme);
                SecretKey key = keyFactory.generateSecret(keySpec);
                // cipher to be used for decryption
                    Cipher cipher = Cipher.getInstance(scheme);
                    cipher.init(Cipher.DECRYPT_MODE, key);

                    Base64.Decoder base64decoder = Base64.getMimeDecoder();
                    byte[] cleartxt = base64decoder.decode(encryptedStr);

                    byte[] ciphertxt = cipher.doFinal(cleartxt);
                    decryptedTxt = byte2Str(ciphertxt);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return decryptedTxt;
    }

    //convert byte[] to string
    public static String byte2Str(byte[] bytes)
    {
        StringBuffer stringBuff= new StringBuffer();
        for (int i=0; i< bytes.length; i++)
        {
            stringBuff.append((char)bytes[i]);
        }
      return stringBuff.toString();
    }

    public static void setDefaultSnmpCommunity(String comm)
    {
        nfLogger.info("The Default Snmp Community is changed");
        community = comm;
    }

    public static void setDefaultSnmpWriteCommunity(String comm)
    {
        nfLogger.info("The Default Snmp write Community is changed");
        writeCommunity = comm;
    }

    public static void setDefaultSnmpPort(int port)
    {
        nfLogger.info("The Default Snmp Port is changed to "+ port);
        snmpPort = port;
    }

    public Properties getDefaultSnmpProperties()
    {
        Properties p = new Properties();
        p.setProperty("community",community);
        p.setProperty("writeCommunity",writeCommunity);
        p.setProperty("snmpport",snmpPort+"");
        p.setProperty("topcount",topCounter+"");
	p.setProperty("rawintrvl",rawIntrvl + "");
        return p;
    }

	static int rawIntrvl = 1;

    public static void setRawIntrvl(int tc){
	if(tc == 0){
		storeRawCheck = false;
	}
	else{
		storeRawCheck = true;
	}
        rawIntrvl = tc;
    }

	public static void setRedirectVal(int rd){
		redirectRawVal = rd;
	}

    public static int getRawIntrvl(){
        return rawIntrvl;
    }
    public static void setsecdnsVal(int val){
		secdnsChk = val;
	}


    static int topCounter = 100;

    public static void setTopCount(int tc){
        topCounter = tc;
    }

    public static int getTopCount(){
        return topCounter;
    }

    Properties idTable = new Properties();
    SnmpSession session = null;
    SnmpAPI api = null;

    private void initSession()
    {
        api = new SnmpAPI();
        session = new SnmpSession(api);
        try
        {
            session.open();
            Vector vector = connection.getConnection();
            String driverName = (String)vector.get(2);
            String dbURL = (String)vector.get(1);
            String user = (String)vector.get(3);
            String password = (String)vector.get(4);
            api.setV3DatabaseFlag(true);
            api.initJdbcParams(driverName, dbURL, user, password);

            session.addSnmpClient(this);
        }
        catch(Exception ee)
        {
           ee.printStackTrace();
        }
    }

}
