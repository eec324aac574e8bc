package com.adventnet.netflow.flow.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netflow.utils.LicenseInfo;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.snmp.snmp2.SnmpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class NetFlowUtil
    implements SnmpClient, QueryConstants
{

    
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    public static int LINK_DOWN_ALERT = 1;
    public static int NO_FLOWS_ALERT = 1;
    public static int FREE_SPACE_CLEANUP = 10;
    public static int FREE_SPACE_MAIL = 0;
    public static boolean mailsentFlag = false;
    public static int dnsMapSize = 5000;
    public static int dnsOption = 1;
    public static String Localevalue = null;
    public static int ipaddDns = 0;
    public static int speedUtil = 0;
    public static int zipPdf = 0;
    public static int entry = -1;
    public static int retainDailySch = 30;
    public static int retainWeeklySch = 52;
    public static int retainMonthlySch = 12;
    public static int reportDays = -1;
    public static Hashtable dscpMapHash = new Hashtable();
    public String enableNetFlowCBQoS = "false";
    public String enableNetFlowBilling = "false";
    public static int qosOption = 0;
    

    private static Boolean isMetaTablePopulated = null;



    IfInfo info=IfInfo.getIfInfoInstance();

    public void setVariableforCBQoS(String enableCBQoS)
    {
        String userType = IfInfo.getIfInfoInstance().getUserType();
        // Only type "R" takes the caller's value. "F" and "T" force "true", and any other type
        // leaves the current field value as it is.
        if(userType.equalsIgnoreCase("R"))
            enableNetFlowCBQoS = enableCBQoS;
        else if(userType.equalsIgnoreCase("F"))
            enableNetFlowCBQoS = "true";
        else if(userType.equalsIgnoreCase("T"))
            enableNetFlowCBQoS = "true";
        NfToOpManPortUpdate.getInstance().updateDB("CBQoS", enableNetFlowCBQoS);
        // Both the CBQoS and NBAR licenses follow the resolved field, not the argument, so a
        // forced "true" enables them.
        if("true".equalsIgnoreCase(enableNetFlowCBQoS))
        {
			LicenseInfo.getInstance().setCBQoSLic(true);
			LicenseInfo.getInstance().setNBARLic(true);
		}
		else
		{
			LicenseInfo.getInstance().setCBQoSLic(false);
			LicenseInfo.getInstance().setNBARLic(false);
		}
		// Runs after the licenses are set, so it sees the new flags.
		updateLicMgmt();
    }

    public void setVariableforBilling(String enableBilling)
    {
        String userType = IfInfo.getIfInfoInstance().getUserType();
        if(userType.equalsIgnoreCase("R"))
            enableNetFlowBilling = enableBilling;
        else if(userType.equalsIgnoreCase("F"))
            enableNetFlowBilling = "true";
        else if(userType.equalsIgnoreCase("T"))
            enableNetFlowBilling = "true";
        NfToOpManPortUpdate.getInstance().updateDB("Billing", enableNetFlowBilling);
		if("true".equalsIgnoreCase(enableBilling))
			LicenseInfo.getInstance().setBillingLic(true);
		else 
			LicenseInfo.getInstance().setBillingLic(false);
		updateLicMgmt();
    }

    private static boolean isASFlag = false;
    private static boolean isIPG = true;
  	
	public static boolean getASFlag(){
		return isASFlag;
	}

    public static void setASFlag(boolean boo){
		isASFlag = boo;
	}

  
    
	/**
	 * Sets the static fields only. Nothing here writes to the database.
	 */
	public void schSettings(int ipDns, int spUtil, int zippdf, int qosoption, int entries, int dailySch, int weeklySch, int monthlySch)
    {
        ipaddDns = ipDns;
        speedUtil = spUtil;
        zipPdf = zippdf;
        qosOption = qosoption;
        entry = entries;
        retainDailySch = dailySch;
        retainWeeklySch = weeklySch;
        retainMonthlySch = monthlySch;
       
    }

    public void alertSettings(int reportDays1, int businessAlert1, int StartingTime1, int EndingTime1)
    {
        reportDays = reportDays1;
    }

    public void dnsSettings(int dnsOp, int dnsSize)
    {
        dnsOption = dnsOp;
        dnsMapSize = dnsSize;
    }

    public void linkDownAlertenDis(int val)
    {
    	try{
    		String tTable = "LinkDownAlertProfile";
            // The update has no criteria, so STATE is written to every row of
            // LinkDownAlertProfile.
            com.adventnet.ds.query.UpdateQueryImpl updateQ = new com.adventnet.ds.query.UpdateQueryImpl(tTable);
            updateQ.setUpdateColumn("STATE", new Integer(val));
            NetFlowPersistenceRemote.getPersistence().update(updateQ);
    	}
        catch(Exception e){
        	nfLogger.severe("Error updating the endis state of linkdownalert");
            e.printStackTrace();
        }
        finally{	
            // Runs even when the database update fails, so the in-memory flag can differ from the
            // stored state.
            LINK_DOWN_ALERT = val;
        }
    }

    public void noFlowsAlertenDis(int val)
    {
     	NO_FLOWS_ALERT  = val;
    }

   
    
    
    
    // Packs a dotted IPv4 address into a long; 0 for an invalid address
    private static long getAddrLong(String address)
    {
        int addr[] = getAddrArray(address);
        if(addr == null)
            return 0L;
        long laddr = 0L;
        for(int i = 0; i < 4; i++)
            laddr |= (long)addr[i] << 8 * (3 - i);

        return laddr;
    }

    /**
     * Returns null for a null string, for anything other than four dot-separated numbers, or for
     * any part outside 0..255. Otherwise it returns the four octets in order.
     */
    public static int[] getAddrArray(String address)
    {
        if(address == null)
            return null;
        // StringTokenizer skips empty tokens, so repeated dots do not add a part to the count.
        StringTokenizer st = new StringTokenizer(address, ".");
        if(st.countTokens() != 4)
            return null;
        int addr[] = new int[4];
        try
        {
            for(int i = 0; i < 4; i++)
                addr[i] = Integer.parseInt(st.nextToken());

        }
        catch(NumberFormatException ne)
        {
            return null;
        }
        for(int i = 0; i < 4; i++)
            if(addr[i] < 0 || addr[i] > 255)
                return null;

        return addr;
    }

    
    public void freeSpaceValueUpdate(int cleanupVal, int mailValue)
    {
    	 try{
             String temporaryTable = "System_Properties";
             // One query object serves both updates. The second pair of setUpdateColumn and
             // setCriteria calls replaces the first, so these steps must run in this order.
             com.adventnet.ds.query.UpdateQueryImpl updateQ = new com.adventnet.ds.query.UpdateQueryImpl(temporaryTable);
             updateQ.setUpdateColumn("PARAMVALUE", Integer.toString(cleanupVal));
             Criteria crit = new Criteria(new Column("System_Properties","PARAMETER"),new String("RAW_CLEANUP_PERCENTAGE") ,0);
             updateQ.setCriteria(crit);
             NetFlowPersistenceRemote.getPersistence().update(updateQ);
             
             updateQ.setUpdateColumn("PARAMVALUE", Integer.toString(mailValue));
             Criteria crit1 = new Criteria(new Column("System_Properties","PARAMETER"),new String("FREESPACE_MAIL_PERCENTAGE") ,0);
             updateQ.setCriteria(crit1);
             NetFlowPersistenceRemote.getPersistence().update(updateQ);
    	 }
    	 catch(Exception e){
         	nfLogger.severe("Error updating the endis state of linkdownalert");
             e.printStackTrace();
         }
         finally{	
         	// The static values change even if either update failed.
         	FREE_SPACE_CLEANUP = cleanupVal;
         	// The flag is cleared only when the mail threshold actually changes, so a mail can be
         	// sent again for the new threshold.
         	if(FREE_SPACE_MAIL != mailValue){
         		mailsentFlag = false;
             }
         	FREE_SPACE_MAIL = mailValue;
         }
    }
    
  /**
   * Populates only on a cold start. On a warm start the existing rows are left untouched.
   */
  public static void addMetaTable()
    {
        // 25 names: five families times five intervals, each added as its own MetaTable row.
        String constantTables[] = {
            "Conversation10Min", "ConversationHourly", "Conversation6Hour", "Conversation24Hour", "ConversationWeekly", "ApplicationIn10Min", "ApplicationInHourly", "ApplicationIn6Hour", "ApplicationIn24Hour", "ApplicationInWeekly", 
            "ApplicationOut10Min", "ApplicationOutHourly", "ApplicationOut6Hour", "ApplicationOut24Hour", "ApplicationOutWeekly", "SrcIf10Min", "SrcIfHourly", "SrcIf6Hour", "SrcIf24Hour", "SrcIfWeekly", 
            "DstIf10Min", "DstIfHourly", "DstIf6Hour", "DstIf24Hour", "DstIfWeekly"
        };
        if(isMetaTablePopulated())
        {
            nfLogger.info("Warm start: Meta Table exists.");
        }else{
            nfLogger.info("Cold Start: Populating MetaTable");
            String META_TABLE = "MetaTable";
            try
            {
                DataObject metaDataObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
                for(int i = 0; i < constantTables.length; i++)
                {
                    // Columns are set by position, so the values must match the MetaTable column
                    // order.
                    Row metaTblRecord = new Row(META_TABLE);
                    metaTblRecord.set(1, constantTables[i]);
                    metaTblRecord.set(2, new Long(System.currentTimeMillis()));
                    metaTblRecord.set(3, new Long(-1L));
                    metaTblRecord.set(4, constantTables[i]);
                    metaTblRecord.set(5, new Long(0L));
                    metaDataObj.addRow(metaTblRecord);
                }

                // All rows are added in one call. If it fails, the exception is only printed and
                // the cold start continues.
                NetFlowPersistenceRemote.getPersistence().add(metaDataObj);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void populateNetFlowProperties()
    {
        try{
            String SProps = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "Locale.txt";
            BufferedReader br = new BufferedReader(new FileReader(SProps));
            // Only the first line is read. An empty file leaves Localevalue null, and that null is
            // stored as LOCALE_VALUE.
            Localevalue = br.readLine();
            br.close();
            String NFAProps = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "NetFlowProperties.xml";
            DataObject NFAPropObj = Xml2DoConverter.transform(NFAProps);
            NetFlowPersistenceRemote.getPersistence().add(NFAPropObj);
            DataObject sysDataObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row sysTblRecord3 = new Row("Schedule_Properties");
            // These defaults match the static fields: entry -1 and retain counts 30, 52 and 12.
            // Keep both in step.
            sysTblRecord3.set(1, new Integer(1));
            sysTblRecord3.set(2, new Integer(0));
            sysTblRecord3.set(3, new Integer(0));
            sysTblRecord3.set(4, new Integer(0));
            sysTblRecord3.set(5, new Integer(-1));
            sysTblRecord3.set(6, new Integer(30));
            sysTblRecord3.set(7, new Integer(52));
            sysTblRecord3.set(8, new Integer(12));
            sysTblRecord3.set(9, new Integer(0));
            sysDataObj.addRow(sysTblRecord3);
            Row sysTblRecord4 = new Row("LinkDownAlertProfile");
            sysTblRecord4.set(1, new Integer(8888));
            sysTblRecord4.set(2, "Link Down");
            sysTblRecord4.set(3, "The link is down");
            sysTblRecord4.set(4, new Integer(1));
            sysTblRecord4.set(5, "Critical");
            sysTblRecord4.set(6, "DEFAULTADDR");        
            sysTblRecord4.set(7, new Integer(1));       
            sysDataObj.addRow(sysTblRecord4);
            Row sysTblRecord = new Row("System_Properties");
            // The integer in column 1 is the row id. Each System_Properties row needs its own
            // value.
            sysTblRecord.set(1, new Integer(1));
            sysTblRecord.set(2, "Application");
            sysTblRecord.set(3, "DISCARD_BYTES_BELOW");
            // The default is 1 byte, or 1000 when OpManager is installed.
            String disByteBel = "1";
            if(NfToOpManPortUpdate.getInstance().isOpManagerInstalled())
                disByteBel = "1000";
            sysTblRecord.set(4, disByteBel);
            sysDataObj.addRow(sysTblRecord);
            Row sysTblRecord1 = new Row("System_Properties");
            sysTblRecord1.set(1, new Integer(2));
            sysTblRecord1.set(2, "Application");
            sysTblRecord1.set(3, "AS_ENABLED");
            sysTblRecord1.set(4, "1");
            sysDataObj.addRow(sysTblRecord1);
            Row sysTblRecord2 = new Row("System_Properties");
            sysTblRecord2.set(1, new Integer(3));
            sysTblRecord2.set(2, "Application");
            sysTblRecord2.set(3, "NBAR_RAW_CLEANUP_DAY");
            sysTblRecord2.set(4, "61");
            sysDataObj.addRow(sysTblRecord2);
            Row sysTblRecord5 = new Row("System_Properties");
            sysTblRecord5.set(1, new Integer(4));
            sysTblRecord5.set(2, "Application");
            sysTblRecord5.set(3, "RAW_CLEANUP_PERCENTAGE");
            // Matches FREE_SPACE_CLEANUP and FREE_SPACE_MAIL, which freeSpaceValueUpdate later
            // changes by PARAMETER name.
            sysTblRecord5.set(4, "10");
            sysDataObj.addRow(sysTblRecord5);
            Row sysTblRecord7 = new Row("System_Properties");
            sysTblRecord7.set(1, new Integer(6));
            sysTblRecord7.set(2, "Application");
            sysTblRecord7.set(3, "FREESPACE_MAIL_PERCENTAGE");
            sysTblRecord7.set(4, "0");
            sysDataObj.addRow(sysTblRecord7);
            Row sysTblRecord6 = new Row("System_Properties");
            sysTblRecord6.set(1, new Integer(5));
            sysTblRecord6.set(2, "Application");
            sysTblRecord6.set(3, "LOCALE_VALUE");
            sysTblRecord6.set(4, Localevalue);
            sysDataObj.addRow(sysTblRecord6);            
            Row sysTblRecord8 = new Row("System_Properties");
            sysTblRecord8.set(1, new Integer(8));
            sysTblRecord8.set(2, "Application");
            sysTblRecord8.set(3, "ONE_MIN_FILE_CLEANUP_MONTHS");
            sysTblRecord8.set(4, "3");
            sysDataObj.addRow(sysTblRecord8);
            Row sysTblRecord11 = new Row("System_Properties");
            sysTblRecord11.set(1, new Integer(9));
            sysTblRecord11.set(2, "Application");
            sysTblRecord11.set(3, "ALERT_CALC_MIN");
            sysTblRecord11.set(4, "3");
            sysDataObj.addRow(sysTblRecord11);           
            Row sysTblRecord21 = new Row("System_Properties");
            sysTblRecord21.set(1, new Integer(10));
            sysTblRecord21.set(2, "Application");
            sysTblRecord21.set(3, "DNS_MAP_SIZE");
            // Matches dnsMapSize and dnsOption.
            sysTblRecord21.set(4, "5000");
            sysDataObj.addRow(sysTblRecord21);
            Row sysTblRecord31 = new Row("System_Properties");
            sysTblRecord31.set(1, new Integer(11));
            sysTblRecord31.set(2, "Application");
            sysTblRecord31.set(3, "AUTO_DNS");
            sysTblRecord31.set(4, "1");
            sysDataObj.addRow(sysTblRecord31);
            Row sysTblRecord12 = new Row("System_Properties");
            sysTblRecord12.set(1, new Integer(12));
            sysTblRecord12.set(2, "Application");
            sysTblRecord12.set(3, "IPGROUP_EXCLUDE_DROP");
            sysTblRecord12.set(4, "true");
            sysDataObj.addRow(sysTblRecord12);
			Row sysTblRecord13 = new Row("System_Properties");
            sysTblRecord13.set(1, new Integer(13));
            sysTblRecord13.set(2, "Application");
            sysTblRecord13.set(3, "REDIRECT_AGGREGATE");
            sysTblRecord13.set(4, "0");
			sysDataObj.addRow(sysTblRecord13);
            Row sysTblRecord14 = new Row("System_Properties");
            sysTblRecord14.set(1, new Integer(14));
            sysTblRecord14.set(2, "Application");
            sysTblRecord14.set(3, "SEC_DNS_CHECK");
            sysTblRecord14.set(4, "0");
            sysDataObj.addRow(sysTblRecord14);
			Row sysTblRecord15 = new Row("System_Properties");
            sysTblRecord15.set(1, new Integer(15));
            sysTblRecord15.set(2, "Application");
            sysTblRecord15.set(3, "REPORTFILTER_REDIRECT");
            sysTblRecord15.set(4, "4");
            sysDataObj.addRow(sysTblRecord15);	
			Row sysTblRecord16 = new Row("System_Properties");
            sysTblRecord16.set(1, new Integer(16));
            sysTblRecord16.set(2, "Application");
            sysTblRecord16.set(3, "OEM");
            sysTblRecord16.set(4, "disabled");
            sysDataObj.addRow(sysTblRecord16);
			Row sysTblRecord17 = new Row("System_Properties");
            sysTblRecord17.set(1, new Integer(17));
            sysTblRecord17.set(2, "Application");
            sysTblRecord17.set(3, "ISVWRUNNING");
            sysTblRecord17.set(4, "false");
            sysDataObj.addRow(sysTblRecord17);

            Row sysTblRecord9 = new Row("Alert_Properties");
            sysTblRecord9.set(1, new Integer(1));
            sysTblRecord9.set(2, new Integer(60));
            sysTblRecord9.set(3, new Integer(0));
            sysTblRecord9.set(4, new Integer(0));
            sysTblRecord9.set(5, new Integer(23));
            sysDataObj.addRow(sysTblRecord9);
			
			Row sysTblRecord10 = new Row("CBQos_Properties");
            sysTblRecord10.set(1, new Integer(1));
            sysTblRecord10.set(2, new Integer(10));
            sysTblRecord10.set(3, new Integer(10));
            sysDataObj.addRow(sysTblRecord10);

            // Every row built above is added in this single call. If any add fails, the rest of
            // the method is skipped by the outer catch.
            NetFlowPersistenceRemote.getPersistence().add(sysDataObj);
            String tT = "DscpMap";
            SelectQuery ss = new SelectQueryImpl(new Table(tT));
            ss.addSelectColumn(new Column(tT, "CODE_POINT"));
            ss.addSelectColumn(new Column(tT, "DSCP_NAME"));
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ss);
            Iterator iter = queryDataObj.getRows(tT);
            while(iter.hasNext()) 
            {
            	Row record = (Row)iter.next();
            	Integer cP = (Integer)record.get("CODE_POINT");
            	String dscpName = (String)record.get("DSCP_NAME");
            	// Keys are the code point as a String, so lookups must use String.valueOf rather
            	// than an Integer.
            	dscpMapHash.put(String.valueOf(cP), dscpName);
            }
            dscpMapHash.put("-883", "NA");
            populateSubApp();
      
           
			
            Logger.getLogger(NetFlowUtil.class.getName()).info(" NetFlowUtil.populateNetFlowProperties : Going to load TimeZone IDS");
			populateUserTimeZone();
			
			String db = System.getProperty("dbType");
			
			// The dbType property must be set. A null value throws here, and the remaining steps
			// are skipped.
			if(db.equals("mysql"))
				createUserDefinedFunction();
			
            disableRandomPortselection();
			
			if(NfToOpManPortUpdate.getInstance().isOpManagerInstalled()){
			// Only the jre folder deletion depends on the Linux check. The server folder below is
			// deleted on any OS whenever OpManager is installed.
			File file= new File(System.getProperty("server.home")+File.separator +"jre");
			String osName = System.getProperty("os.name");
			if(osName.startsWith("Linux"))
				deleteFile(file);
				
				File serverFolder = new File(System.getProperty("server.home")+File.separator+"server");
				deleteFile(serverFolder);
			}
	 
	   }
    	catch(Exception e){
    		// A single catch covers the whole cold start. The first failure skips every step after
    		// it.
    		Logger.getLogger(NetFlowUtil.class.getName()).severe("catch of cold start");    		
    		e.printStackTrace();
    	}
    	
    	
    	
    }

    /**
     * Deletes recursively and ignores any File.delete result. An unreadable folder makes listFiles
     * return null, and the resulting exception is only printed.
     */
    private static void deleteFile(File pfile){
    	try{
    		if (pfile.isDirectory()) {
				File[] childlist = pfile.listFiles();
				for(int i=0;i<childlist.length;i++){
					if(childlist[i].isDirectory()){
						File[] sublist = childlist[i].listFiles();
						// An empty child folder is deleted before the recursive call. The
						// recursive call then finds nothing to remove.
						if(sublist.length == 0){
							childlist[i].delete();
						}
					}
					deleteFile(childlist[i]);
				}	
			}
			pfile.delete();
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
	}
    
    
    
    
    // Turns off the automatic port change options in system_properties.conf
    public static  void disableRandomPortselection()
    {
    String fs = System.getProperty("file.separator") + File.separator;
    // The path is resolved from the working directory's parent, so the server must be started from
    // a folder one level below conf.
    String Path = System.getProperty("user.dir") + fs + ".." + fs + "conf" + fs + "system_properties.conf"; 
	FileOutputStream fos = null; 
    File propFile = new File(Path);
	Properties p = new Properties();
    	try {
			p.load(new FileInputStream(propFile));
			// Only keys already in the file are turned off. Missing keys are not added.
			if(p.getProperty("useAvailableTomcatPort") != null){
				p.setProperty("useAvailableTomcatPort","false");
			} 
			if(p.getProperty("httpport.autochange") != null){
				p.setProperty("httpport.autochange","false");
			}
			if(p.getProperty("httpsport.autochange") != null){
				p.setProperty("httpsport.autochange","false");
			}
			fos = new FileOutputStream(propFile);
			// store rewrites the whole file from the Properties table. Comments and key order in
			// the original file are not kept.
			p.store(fos, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		   	// A failure while closing the stream is ignored.
		   	try {
	    		if(fos != null) {
		        	fos.close();
        		}
            } catch (Exception ee) {}
            
		}
		}
    }
