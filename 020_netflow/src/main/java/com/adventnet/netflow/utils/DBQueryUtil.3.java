package com.adventnet.netflow.utils;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWEngine;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Logger;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * Runs SQL queries and fills result collections, datasets and tables from them.
 */
public class DBQueryUtil
{

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Runs query as an update, then reads the rows of query1. Column 2 values are summed per
     * interface ID in column 1. The time range of each total comes from the last row read for that
     * ID. Any failure returns the entries collected so far.
     */
    public Hashtable createTempTableAndGetTraffic(String query, String query1,boolean isAS)
    {
                Hashtable hash=new Hashtable();
                ResultSet rs=null;
                Connection conn=null;
                PreparedStatement stmt=null;
                try{
                    conn = getConnection();
                    stmt = conn.prepareStatement(query);
                    stmt.executeUpdate();
                    stmt = conn.prepareStatement(query1);
                    rs=stmt.executeQuery();
                    while(rs.next()){
                        String interfaceID=rs.getString(1);
                        // Column 2 is parsed from its string form, so a null or non-numeric value
                        // ends the loop through the catch.
                        double value=Double.parseDouble(rs.getString(2));
                        long speed=0l;
                        Timestamp minCollTime=null;
                        Timestamp maxCollTime=null;

                      // Only non-AS queries carry columns 4 and 5. AS totals keep null times.
                      if(!isAS)
                      {
                        minCollTime=rs.getTimestamp(4);
                        maxCollTime=rs.getTimestamp(5);
                      }

                        TimeValue timeValue=new TimeValue();
                        if (hash!=null && hash.get(interfaceID)!=null){
                            TimeValue tv = (TimeValue)hash.get(interfaceID);
                            double val=tv.getValue()+value;
                            timeValue=new TimeValue(val,minCollTime,maxCollTime);
                            hash.put(interfaceID,timeValue);
                        }else{
                            timeValue=new TimeValue(value,minCollTime,maxCollTime);
                            hash.put(interfaceID,timeValue);
                        }
                    }
                }catch(Exception e){
                    nfLogger.severe("exception is "+e.getMessage());
                    e.printStackTrace();
                }finally{
                    try{
                        // Closed in the reverse order of opening.
                        if(rs != null)rs.close();
                        if(stmt != null)stmt.close();
                        if(conn != null)conn.close();
                    }catch(Exception ee){
                        nfLogger.severe("exception 2 is "+ee.getMessage());
                    }
                }
                return hash;
    }
    /**
     * Maps each router display name to a comma-joined list of its LINK_NAMEs, in the order the
     * database returns them. A null or empty list returns an empty map without touching the
     * database.
     */
    public Hashtable getRouterHashFromInterfaces(ArrayList interIDs)
    {
           Hashtable hash=new Hashtable();
           ResultSet rs=null;
           Connection conn=null;
           PreparedStatement stmt=null;
           if (interIDs==null || interIDs.size()==0){
               return hash;
           }
           StringBuffer query = new StringBuffer("select ROUTER_DISPLAYNAME, INTERFACE_ID, LINK_NAME from NetFlow_Router, NetFlow_Interface where NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID and "+
                                       "INTERFACE_ID in (");
           LinkedList whereCri = new LinkedList();
           for(int kk=0; kk<interIDs.size(); kk++)
           {
               if (kk != 0)
                   query.append(", ");
               // IDs must be numeric strings. This parse runs outside the try, so a bad ID throws
               // to the caller.
               whereCri.add(Integer.parseInt((String)interIDs.get(kk)));
               query.append(" ? ");
           }
           query.append(")");
           try{
               conn = getConnection();
               stmt = conn.prepareStatement(query.toString());
               setStmtValues(conn, stmt, whereCri);
               rs = stmt.executeQuery();
               while (rs.next())
               {
                  String routerName=rs.getString(1);
                  String interfaceName=rs.getString(3);
                  String intName = interfaceName ;
                  if(hash!=null && hash.containsKey(routerName))
                  {
                      intName = (String)hash.get(routerName) + ", " + interfaceName;
                  }
                  hash.put(routerName, intName);
               }
           }catch(Exception e){
               nfLogger.severe("exception is "+e.getMessage());
               e.printStackTrace();
           }finally{
               try{
                   if(rs != null)rs.close();
                   if(stmt != null)stmt.close();
                   if(conn != null)conn.close();
               }catch(Exception ee){
                   nfLogger.severe("exception 2 is "+ee.getMessage());
               }
        }
           return hash;
    }
    /**
     * Appends one Vector of col string values per row to the caller's resVect and returns that
     * same instance. Only query1 is executed.
     */
    public Vector createTempTableAndQuery(String query, String query1,int col,Vector resVect) throws Exception
    {
                ResultSet rs=null;
                Connection conn=null;
                PreparedStatement stmt=null;
                try{
                    conn = getConnection();
                    stmt = conn.prepareStatement(query1);
                    rs=stmt.executeQuery();
                    while(rs.next()){
                        Vector indVector = new Vector();
                        for (int i =1; i <= col; i++) {
                            String a = rs.getString(i);
                            indVector.addElement(a);
                        }
                        resVect.addElement(indVector);
                    }

                }catch(Exception e){
                    // Both queries are logged so the failing statement can be traced, then the
                    // original exception is rethrown.
                    nfLogger.severe("Exception While executing the Query : "+ query + "\n " +query1 + " \n ");
                    throw e;
                }finally{
                    try{
                        if(rs != null)rs.close();
                        if(stmt != null)stmt.close();
                        if(conn != null)conn.close();
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
                return resVect;
    }

    /**
     * Returns the largest value over the distinct timestamps. It returns 1.0 when there are no
     * rows or when any step throws, so callers can always divide by it. The dataset may be left
     * partly filled.
     */
    public double createTempTableAndexecuteApplicationGraphQuery(String query, String query1, TimeTableXYDataset dataset,String type)
    {
       ResultSet rs=null;
       Connection conn=null;
       PreparedStatement stmt=null;
       double appMax=1.0;
       Hashtable hash=new Hashtable();
       String mask = "";
        try{
               conn = getConnection();
               stmt = conn.prepareStatement(query);
               stmt.executeUpdate();
               stmt = conn.prepareStatement(query1);
               rs=stmt.executeQuery();
               while(rs.next())
               {
                   double octValue=rs.getDouble(1);
                   Date da=rs.getTimestamp(2);
                   String temp = rs.getString(3);
                   String appName=temp;

                    // Network types carry the mask in column 4, so the series name becomes "name /
                    // mask".
                    if(type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkOUT"))
                        {
                            mask=rs.getString(4);
                            appName=appName+" / "+mask;
                        }
                    if(type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT"))
                   {
                       // An unmapped DSCP code keeps the raw value as its series name.
                       if (NetFlowUtil.dscpMapHash.containsKey(temp))
                       {
                           appName=(String)NetFlowUtil.dscpMapHash.get(temp);
                       }
                   }
                   else if(type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT"))
                   {
                       if(!temp.equalsIgnoreCase("Others"))
                       {
                           int tosin = Integer.parseInt(temp);
                           // Decodes a TOS byte into a precedence number and four L/N or H/N flags
                           // for bits 16, 8, 4 and 2. For example, 184 gives 5, then L, H, N, N.
                           // "Others" is skipped because it is not numeric.
                           appName=(tosin>>>5)+"   "+(((tosin&16) == 16)?"L":"N")+"   "+(((tosin&8) == 8)?"H":"N") +"   "+(((tosin&4) == 4)?"H":"N") +"   "+(((tosin&2) == 2)?"H":"N");
                        }
                   }
                   // The lock keeps threads from sharing JFreeChart's static calendar at the same
                   // time while each Millisecond period is built and added.
                   synchronized(RegularTimePeriod.WORKING_CALENDAR)
                   {
                   dataset.add(new Millisecond(da),octValue,appName);
                   }
                   Timestamp dat = rs.getTimestamp(2);
                   Double db = new Double(octValue);
                   // Each row with the same timestamp overwrites the one before, so only the last
                   // value per time counts toward the maximum. Rows (t1,5), (t1,3), (t2,4) leave
                   // t1=3 and t2=4, giving 4.
                   hash.put(dat, db);
               }
               int count = 0;
               Enumeration en = hash.keys();
               while (en.hasMoreElements())
               {
                   Date da = (Date) en.nextElement();
                   double val = (Double) hash.get(da);
                   // The first value seeds the maximum, so an all-negative series returns its own
                   // largest value rather than the 1.0 default.
                   if (count == 0)
                       appMax = val;
                   if (val > appMax)
                       appMax = val;
                   count++;
               }
           }catch(Exception e){
               e.printStackTrace();
           }finally{
               try{

                       if(rs != null)rs.close();
                       if(stmt != null)stmt.close();
                       if(conn != null)conn.close();

               }catch(Exception ee){
                   ee.printStackTrace();
               }
           }
           return appMax;

    }
    /**
     * The legend depends only on appNameList, which needs at least 12 entries: 6 is the grouping,
     * 10 is the type and 11 is the showTos flag. Every row therefore gets the same series name. It
     * returns 1.0 on no rows or any exception.
     */
    public double createTempTableAndexecuteConversationGraphQuery(String query, String query1, TimeTableXYDataset dataset, Vector appNameList)
    {
       ResultSet rs=null;
       Connection conn=null;
       PreparedStatement stmt=null;
       double appMax=1.0;
       Hashtable hash=new Hashtable();

        try{
               conn = getConnection();
               stmt = conn.prepareStatement(query);
               stmt.executeUpdate();
               stmt = conn.prepareStatement(query1);
               rs=stmt.executeQuery();

               String legend = "";
               String dscp = "";
              while(rs.next())
               {
                   double octValue=rs.getDouble(1);
                   Date da=rs.getTimestamp(2);
                   String convGrp = (String)appNameList.get(6);
                   String appName = (String)appNameList.get(10);
                   String showTos = (String)appNameList.get(11);
                   // The literal string "null" means no grouping. The legend then stays empty.
                   if (!"null".equals(convGrp))
                   {
                       if(convGrp.equalsIgnoreCase("COLA"))
                            legend = (String)appNameList.get(0);
                       else if(convGrp.equalsIgnoreCase("COLB"))
                           legend = (String)appNameList.get(1);
                       else if(convGrp.equalsIgnoreCase("COLC"))
                           legend = (String)appNameList.get(2);
                       else if(convGrp.equalsIgnoreCase("COLH"))
                       {
                          dscp = (String)appNameList.get(5);
                          legend = dscp;
                          // An unmapped DSCP code is shown as the raw code.
                          if(NetFlowUtil.dscpMapHash.containsKey(dscp))
                           legend = (String)NetFlowUtil.dscpMapHash.get(dscp);
                       }
                       else if(convGrp.equalsIgnoreCase("COLAB"))
                           legend = (String)appNameList.get(0)+"-"+(String)appNameList.get(1);
                      else
                       {
                           dscp = (String)appNameList.get(5);
                           String dscpName = "";
                           // When the DSCP code is not in the map, the legend keeps its earlier
                           // value, which is empty on the first row.
                           if(NetFlowUtil.dscpMapHash.containsKey(dscp))
                           legend = (String)appNameList.get(0) + " - "+(String)appNameList.get(1) + " - "+(String)appNameList.get(2) + " - "+(String)NetFlowUtil.dscpMapHash.get(dscp);
                            if(appName.equalsIgnoreCase("TosIN") || appName.equalsIgnoreCase("TosOUT") || showTos.equalsIgnoreCase("true"))
                               {
                                   // The DSCP entry must parse as an integer here. Otherwise the
                                   // exception stops the loop and the method returns 1.0.
                                   int tosin = Integer.parseInt(dscp);
                                   String tosName=(tosin>>>5)+"   "+(((tosin&16) == 16)?"L":"N")+"   "+(((tosin&8) == 8)?"H":"N") +"   "+(((tosin&4) == 4)?"H":"N") +"   "+(((tosin&2) == 2)?"H":"N");
                                   legend=(String)appNameList.get(0) + " - "+(String)appNameList.get(1) + " - "+(String)appNameList.get(2) + " - "+tosName;
                            }
                       }
                   }
                  synchronized(RegularTimePeriod.WORKING_CALENDAR)
                   {
                   dataset.add(new Millisecond(da),octValue,legend);
                   }
                   Timestamp dat = rs.getTimestamp(2);
                   Double db = new Double(octValue);
                   hash.put(dat, db);
               }
               int count = 0;
               Enumeration en = hash.keys();
               while (en.hasMoreElements())
               {
                   Date da = (Date) en.nextElement();
                   double val = (Double) hash.get(da);
                   if (count == 0)
                       appMax = val;
                   if (val > appMax)
                       appMax = val;
                   count++;
               }
           }catch(Exception e){
               e.printStackTrace();
           }finally{
               try{

                       if(rs != null)rs.close();
                       if(stmt != null)stmt.close();
                       if(conn != null)conn.close();

               }catch(Exception ee){
                   ee.printStackTrace();
               }
           }


           return appMax;

    }

    public LinkedHashMap executeQueryForMetaTable(String query, LinkedList whereCri)
    {
        // Defaults to the regular connection rather than the VW one.
        return executeQueryForMetaTable(query, false, whereCri);
    }

    /**
     * Maps column 1 to column 2 in query order. A repeated key keeps its first position but takes
     * the last value. Errors return whatever was read.
     */
    public LinkedHashMap executeQueryForMetaTable(String query,boolean isVWDB,LinkedList whereCri)
    {
        LinkedHashMap hash=new LinkedHashMap();
                ResultSet rs=null;
                Connection conn=null;
                PreparedStatement stmt=null;
            try{
                    conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
                    stmt = conn.prepareStatement(query);
                    setStmtValues(conn, stmt, whereCri);
                    rs=stmt.executeQuery();
                    while(rs.next()){
                        String tabName = rs.getString(1);
                        String buildNo = rs.getString(2);
                        hash.put(tabName, buildNo);
                      }
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    try{
                        if(rs != null)rs.close();
                        if(stmt != null)stmt.close();
                        if(conn != null)conn.close();
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
                return hash;
    }
    public void getResult(String query, int colNo, Vector resVect, long tim, boolean isVWDB, HashMap convFields, LinkedList whereCri) throws Exception
    {
                ResultSet rs=null;
                Connection conn=null;
                PreparedStatement stmt=null;
                // This static flag is reset on every call. It becomes true only when a row has at
                // least 14 columns (12 for VW) and its last column is non-null and not "-1".
                NetFlowUtil.fnfnbr = false;
                try{
                    conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
                    stmt = conn.prepareStatement(query);
                    setStmtValues(conn, stmt, whereCri);
                    rs=stmt.executeQuery();
                    // VW results with conversion fields go through convertVWResults instead of the
                    // plain column copy below.
                    if(isVWDB && convFields != null && !convFields.isEmpty() )
                    {
                            convertVWResults(rs, colNo, resVect, convFields);
                    }
                    else
                    {
                        while(rs.next()){
                            Vector indVector = new Vector();
                            for (int i =1; i <= colNo; i++) {
                                if((!isVWDB && i >=14) || (isVWDB && i >=12))
                                {
                                    int m = colNo;
                                    if(NetFlowUtil.ipv6Chk){m -=2;}
                                    if((rs.getString(colNo) != null) && ( !rs.getString(colNo).equalsIgnoreCase("-1")))
                                        NetFlowUtil.fnfnbr = true;
                                }
                                indVector.addElement(rs.getString(i));
                            }
                            resVect.addElement(indVector);
                          }
                    }
                }catch(Exception e){
                    // Unlike most methods here, query failures reach the caller. Any rows added to
                    // resVect before the failure stay there.
                    throw e;
                }finally{
                    try{
                        if(rs != null)rs.close();
                        if(stmt != null)stmt.close();
                        if(conn != null)conn.close();
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
    }
    /**
     * Same row copy as createTempTableAndQuery, but errors are only printed. resVect is returned
     * with whatever rows were added.
     */
    public Vector executeNBARQuery(String query, int col, Vector resVect)
    {
                ResultSet rs=null;
                Connection conn=null;
                PreparedStatement stmt=null;
                try{
                    conn = getConnection();
                    stmt = conn.prepareStatement(query);
                    rs=stmt.executeQuery();
                    while(rs.next()){
                        Vector indVector = new Vector();
                        for (int i =1; i <= col; i++) {
                            String a = rs.getString(i);
                            indVector.addElement(a);
                        }
                        resVect.addElement(indVector);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    try{
                        if(rs != null)rs.close();
                        if(stmt != null)stmt.close();
                        if(conn != null)conn.close();
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
                return resVect;
    }
    /**
     * Each element is [Long START_INDEX, Long END_INDEX, String FILENAME]. SQL NULL index values
     * come back as 0. On error the rows read so far are returned.
     */
    public Vector executeQry(String qry, LinkedList whereCri)
    {
        Vector toRet = new Vector();
        ArrayList arrLst = null;
        ResultSet rs=null;
        Connection conn=null;
        PreparedStatement stmt=null;
        try{
                conn = getConnection();
                stmt = conn.prepareStatement(qry);
                setStmtValues(conn, stmt, whereCri);
                rs=stmt.executeQuery();
                while(rs.next())
                {
                    long sTime=rs.getLong("START_INDEX");
                    long eTime=rs.getLong("END_INDEX");
                    String fName=rs.getString("FILENAME");
                    arrLst= new ArrayList(3);
                    arrLst.add(new Long(sTime));
                    arrLst.add(Long.valueOf(eTime));
                    arrLst.add(fName);
                    toRet.add(arrLst);
                }
                return toRet;
        }catch(Exception e)
        {
             e.printStackTrace();
         }
        finally{
         try{
             if(rs != null)rs.close();
             if(stmt != null)stmt.close();
             if(conn != null)conn.close();
         }catch(Exception ee){
                ee.printStackTrace();
         }
        }
        return toRet;
    }
}
