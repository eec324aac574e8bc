package com.adventnet.netflow.utils;
import com.adventnet.netflow.beans.PolicyBean;
import com.adventnet.netflow.beans.QosClassBean;
import com.adventnet.netflow.beans.QosDataSet;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWEngine;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;
import org.jfree.data.time.Minute;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * Runs report queries and shapes the rows into maps, vectors and chart datasets. Each method opens
 * its own connection and closes it in a finally block. Most methods log errors and return whatever
 * was built instead of throwing.
 */
public class DBQueryUtil 
{
    private static Logger nfLogger= Logger.getLogger("com.adventnet.netflow");

    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();
    
    public Map getCBQosNoBuffer(String query, boolean singleClass, LinkedList whereCri){
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        Map<String, PolicyBean> policyHash = null;
        Map<String, PolicyBean> childPolicyHash = null;
        
        try
        {

            conn= getConnection();
            stmt = conn.prepareStatement(query);
            DBQueryUtil.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();

            policyHash = new HashMap<String, PolicyBean>();
            childPolicyHash = new HashMap<String, PolicyBean>();
            PolicyBean parentPolicyBean = null;
            while(rs.next()){
                String policyName = rs.getString(1);
                String className = rs.getString(2);
                String parentClassName = rs.getString(3);
                String parentPolicyName = rs.getString(4);
                
                PolicyBean policyBean = null;
                
                // A row is a child policy only when its parent policy name is present, does not
                // contain "null", and singleClass is off. Every other row is grouped as top-level
                // by policy name.
                if(parentPolicyName != null && parentPolicyName.indexOf("null") == -1 && !singleClass) {
                    // The key includes the parent class and parent policy, so the same child
                    // policy under different parents stays separate.
                    String lcpolicyName = policyName +"_" +parentClassName +"_" +parentPolicyName;
                    policyBean = childPolicyHash.get(lcpolicyName);
                    if(policyBean == null){
                        policyBean = new PolicyBean();
                        policyBean.setName(policyName);
                        policyBean.updateStatus(false);
                        policyBean.setParentClassName(parentClassName);
                        policyBean.setParentPolicyName(parentPolicyName);
                        childPolicyHash.put(lcpolicyName, policyBean);
                    }
                }else{
                    policyBean = policyHash.get(policyName);
                    if(policyBean == null){
                        policyBean = new PolicyBean();
                        policyBean.setName(policyName);
                        policyBean.updateStatus(true);
                        policyHash.put(policyName, policyBean);
                        // Child policies are attached only to the most recently created top-level
                        // policy.
                        parentPolicyBean = policyBean;
                    }
                }
                
                Map<String, QosClassBean> classMap = policyBean.getClassHash();
                QosClassBean qosClassBean = classMap.get(className);
                if(qosClassBean == null){
                    qosClassBean = new QosClassBean();
                    qosClassBean.setName(className);
                    qosClassBean.setParentClassName(parentClassName);
                    classMap.put(className, qosClassBean);
                }
                
                Map<Timestamp, QosDataSet> dataHash = qosClassBean.getDataSet();
                Timestamp collTime = rs.getTimestamp(5);
                QosDataSet dataSet = new QosDataSet();
                long buffQueue = rs.getLong(6);
                dataSet.setCollectionTime(collTime);
                dataSet.setNoBuff(buffQueue);
                
                qosClassBean.addNoBuff(buffQueue);
                policyBean.addNoBuff(buffQueue);
                
                // A repeated collection time replaces the stored point, while the class and policy
                // totals above still add both values.
                dataHash.put(collTime, dataSet);

            }
            
            //if cbqos, then attach the child policies to the parent policy bean
            if(parentPolicyBean != null && policyHash.size() > 0 && childPolicyHash.size() > 0){
                parentPolicyBean.setChildStatus(true);
                parentPolicyBean.setChildPolicy(childPolicyHash);
            }
         }
        catch(Exception e)
        {
            nfLogger.info("error caught in exe CBQOS class qry");
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null) rs.close();
                if(stmt!=null) stmt.close();
                if(conn!=null) conn.close();
            }
            catch(Exception ee)
            {
                nfLogger.info("CBQos Exe qry finally block er : " + ee );
            }
        }
        
        nfLogger.finer("PolicyHash :" + policyHash);
        // This is null if the connection or query fails before the maps are built, and partly
        // filled if reading the rows fails.
        return policyHash;
    }
    
    /**
     * Groups interface ids from column 2 under the business id in column 1.
     */
    public Hashtable getBussInterfaceMap (Vector intfList, String query, LinkedList whereCri)
    {
        
        Hashtable hash = new Hashtable();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(query);
            DBQueryUtil.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                String bussID = rs.getString(1);
                String ifID = rs.getString(2);
                //checking intf with same business id exist
                if(hash.containsKey(bussID))
                {
                    Vector v = (Vector) hash.get(bussID);
                    v.add(ifID);
                    hash.put(bussID, v);
                }
                else
                {
                    Vector v = new Vector();
                    v.add(ifID);
                    hash.put(bussID, v);
                }
                
                // As a side effect, each interface id not yet in the caller's intfList is appended
                // once.
                if(!intfList.contains(ifID))
                    intfList.add(ifID);
                
            }
            
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null) rs.close();
                if(stmt!=null) stmt.close();
                if(conn!=null) conn.close();
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
        }
        return hash;
    }
    
    public Hashtable getTrafficForMulticastGraph(String query,TimeTableXYDataset dataset,long timediff,String graphOption,long speed, boolean isShowMultiOnly, LinkedList whereCri)
    {
        Hashtable hash = new Hashtable();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        long totalNrmTrf = 0L,totalMulticastTrf = 0L,max = 0L;
        int dataPointsCounter = 0;
        long  normaltraff, multicasttraff;
        
        Timestamp colTime = null;
        timediff = timediff/1000;
        
        try
        {
            // VW databases use the engine's own connection; everything else goes through
            // getConnection.
            conn = (!VWServiceUtil.isVWDB())?getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            DBQueryUtil.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                dataPointsCounter++;
                normaltraff = rs.getLong(1); //normal traffic total
                if(isShowMultiOnly){
                     normaltraff=0L;
                }
                multicasttraff = rs.getLong(2); //multicast traffic total
                
                //adding to total
                totalNrmTrf += normaltraff;
                // Totals are summed before the speed or utilization conversion below. So the total
                // and average entries stay in raw column units, while maxTrf is in converted
                // units.
                totalMulticastTrf += multicasttraff;
                
                colTime = rs.getTimestamp(3);
                // Seconds are zeroed so each row lands on its minute. A null timestamp throws here
                // and ends in the zero-filled catch.
                colTime.setSeconds(0);

                if(graphOption.equalsIgnoreCase("speed")){
                    // Per-minute byte counts become bits per second: 7500 bytes gives 7500*8/60 =
                    // 1000.
                    normaltraff=(normaltraff*8)/60;
                    multicasttraff=(multicasttraff*8)/60;
                } else if(graphOption.equalsIgnoreCase("utilization")){
                    // This is integer division against the link speed. With speed 1000, 7500 bytes
                    // gives 60000/60000 = 1, and anything under one full link-minute truncates to
                    // 0. A speed of 0 throws, and the catch below then reports all zeros.
                    normaltraff=(normaltraff*8)/(speed*60);
                     multicasttraff=(multicasttraff*8)/(speed*60);
                }
                
                // Max only moves when one series strictly exceeds the other, so a minute where
                // both are equal never raises it.
                if(normaltraff > multicasttraff  && normaltraff > max) {
                    max = normaltraff;
                }else if(multicasttraff > normaltraff && multicasttraff > max){
                     max = multicasttraff;
                }
                 // Minute construction uses the shared static calendar, so adds are serialized on
                 // it with every other user of that calendar.
                 synchronized(RegularTimePeriod.WORKING_CALENDAR) {
                    //adding values to the dataset
                    dataset.add(new Minute(colTime),normaltraff,"traffic");
                    dataset.add(new Minute(colTime),multicasttraff,"multicastTraffic");
                 }    
            }
            
            // This keeps the averages from dividing by zero; an empty result gives totals and
            // averages of 0.
            if(dataPointsCounter == 0){
                dataPointsCounter = 1;
            }
            
            hash.put("totalNrmTrf", totalNrmTrf);
            hash.put("totalMulticastTrf",totalMulticastTrf);
            hash.put("avgNrmTrf", totalNrmTrf/dataPointsCounter);
            hash.put("avgMulticastTrf", totalMulticastTrf/dataPointsCounter);
            hash.put("maxTrf" ,max);
        }
        catch(Exception e)
        {
            // Any failure, even one midway through the rows, replaces every figure with zero.
            // Points already added to the dataset stay there.
            hash.put("totalNrmTrf", 0L);
            hash.put("totalMulticastTrf",0L);
            hash.put("avgNrmTrf", 0L);
            hash.put("avgMulticastTrf", 0L);
            hash.put("maxTrf" ,0L);
            nfLogger.fine("the exception got because the table doesnt has multicast fields "+e.getMessage());
        }
        finally
        {
            try
            {
                if(rs!=null) rs.close();
                if(stmt!=null) stmt.close();
                if(conn!=null) conn.close();
            }
            catch(Exception ee)
            {
                nfLogger.severe("exception 2 is "+ee.getMessage());
            }
        }
        return hash;   
    }
        
      public Hashtable getIndivTrafficForMulticastGraph(String app, String groupByField, String query,TimeTableXYDataset dataset,long timediff,String graphOption,long speed)
    {
        Hashtable hash = new Hashtable();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        String entity = null;
        long max = 0L;
        int dataPointsCounter = 0;
        long multicasttraff;
        Timestamp colTime = null;
        timediff = timediff/1000;
       
        try
        {
            conn = (!VWServiceUtil.isVWDB())? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                dataPointsCounter++;
                multicasttraff = rs.getLong(1); //multicast traffic total
                colTime = rs.getTimestamp(2);
                colTime.setSeconds(0);

                // Which columns form the series label depends on whether app contains "Network"
                // and on groupByField.
                if(app.indexOf("Network") == -1 ){
                    if(groupByField.equalsIgnoreCase("none")){
                         entity = rs.getString(3);
                         // Columns 3, 4 and 5 are joined with no separator.
                         entity = entity + rs.getString(4);
                         entity = entity + rs.getString(5);
                         
                    } else if(groupByField.equalsIgnoreCase("APP_ID")) {
                         entity = rs.getString(3);
                         // A value that is not a name is taken as a numeric application id and
                         // resolved through the cache. A non-numeric value throws, and maxTrf
                         // becomes 0.
                         if(!getUtil().isName(entity)){
                             entity=NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(entity));
                         }
                    } else {
                        // The VW store holds the address as a number, which is converted to dotted
                        // form here.
                        entity = (VWServiceUtil.isVWDB() ? VWUtil.toIPAddr(rs.getLong(3)):rs.getString(3)) ;
                    }
                }
                else{
                    if(groupByField.equalsIgnoreCase("none")){
                        // The label is column 3/column 6, then column 5, then column 4/column 7,
                        // joined by dashes.
                        entity=rs.getString(3)+"/"+rs.getString(6);
                        String appid=rs.getString(5);
                        String entity1=rs.getString(4)+"/"+rs.getString(7);
                        entity=entity+"-"+appid+"-"+entity1;
                    }else {
                        String nwDest=(VWServiceUtil.isVWDB() ? VWUtil.toIPAddr(rs.getLong(3)) + "/"+rs.getString(4):rs.getString(3));
                        entity=nwDest;
                    }
                }

                if(graphOption.equalsIgnoreCase("speed")){
                    multicasttraff=(multicasttraff*8)/60;
                } else if(graphOption.equalsIgnoreCase("utilization")){
                     multicasttraff=(multicasttraff*8)/(speed*60);
                }
                // The first point seeds max, so the result is that point's value even when every
                // value is below zero.
                if(dataPointsCounter == 1) {
                       max = multicasttraff;
                }
                if(multicasttraff > max ){
                     max = multicasttraff;
                }
                
                 synchronized(RegularTimePeriod.WORKING_CALENDAR) {
                    dataset.add(new Minute(colTime),multicasttraff,entity);
                 }
            }
            hash.put("maxTrf" ,max);
        }
        catch(Exception e)
        {
            hash.put("maxTrf" ,0L);
            nfLogger.fine("the exception got because the table doesnt has multicast fields "+e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null) rs.close();
                if(stmt!=null) stmt.close();
                if(conn!=null) conn.close();
            }
            catch(Exception ee)
            {
                nfLogger.severe("exception 2 is "+ee.getMessage());
            }
        }
        return hash;   
    }
    
    /**
     * Returns true only when every query succeeds; otherwise the exception propagates to the
     * caller.
     */
    public boolean executeRawUpdate(String[] qryArr, boolean isVWDB) throws Exception{

        Connection conn = null;
        PreparedStatement stmt = null;
        
        try {
            
            conn = VWEngine.getInstance().getVWConnection();
            
            // Queries run in array order. The first failure rethrows, and the remaining queries
            // are not run.
            for(int i=0;i<qryArr.length;i++){
                try {

                    stmt = conn.prepareStatement(qryArr[i]);
                    stmt.executeUpdate();
                    
                } catch(Exception ee){

                    vwLogger.write("Exception : " + ee);
                    throw ee;
                }
            }
        } catch(Exception e) {

                vwLogger.write("Exception : " + e);
                throw e;
        } finally	{

                try	{
                        if (stmt != null) stmt.close();
                        if (conn != null) conn.close();
                }catch(Exception e) {
                        vwLogger.write("Exception : " + e);
                }
        }
        return true;
    }
    
    public void convertVWResults(ResultSet rs, int colNo, Vector resVect, HashMap convFields){

        String fld = null;

        try {
            // The result set's own column count wins over the colNo passed in.
            if (colNo != rs.getMetaData().getColumnCount()){
                vwLogger.write("colcnt : "+colNo +" - "+rs.getMetaData().getColumnCount());
                colNo = rs.getMetaData().getColumnCount();
            }
            while(rs.next())
            {
                Vector indVector = new Vector();
                for (int i = 1; i <= colNo; i++){
                    if( i >= 12){
                        int m = colNo;
                        // The flag reads the last column, or the third from last when ipv6Chk is
                        // set. It becomes true once any row there holds a value other than null or
                        // "-1", and it is never reset here.
                        if(NetFlowUtil.ipv6Chk){ m=m-2; }
                        if((rs.getString(m) != null) && !(rs.getString(m)).equalsIgnoreCase("-1"))	{
                                NetFlowUtil.fnfnbr=true;
                        }
                    }
                    // convFields maps a 1-based column number, as a string, to a conversion name.
                    if( convFields.containsKey( fld = Integer.toString(i) ) ){
                        fld = new String( (String)convFields.get(fld));
                        // NTOA turns a numeric address into dotted form. TOStoDSCP drops the two
                        // low bits, so TOS 184 becomes DSCP 46.
                        if(fld.equalsIgnoreCase("NTOA")){ indVector.addElement(VWUtil.toIPAddr(Long.parseLong(rs.getString(i)))); }
                        else if(fld.equalsIgnoreCase("TOStoDSCP")){ indVector.addElement(Integer.toString(Integer.parseInt(rs.getString(i))>>2)); 
}
                        else{
                            indVector.addElement(rs.getString(i));
                        }
                    }
                    else{
                        indVector.addElement(rs.getString(i));
                    }
                }
                resVect.addElement(indVector);
            }
        }catch(Exception e){
            // A failure stops the conversion; rows already added stay in resVect.
            e.printStackTrace();
        }
    }
    
    public String getSelInterfaceQuery() {
        return getSelInterfaceQuery(false);
    }
    
    public String getSelInterfaceQuery(boolean isCloudDevice) {
        // For cloud devices with a non-empty region list, this returns a comma-separated id list
        // rather than SQL text.
        if(isCloudDevice && CloudFlowUtil.getInstance().getRegionVsIntfList().size() > 0) {
            return getInterfaceList();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("select INTERFACE_ID from NetFlow_Interface where STATE=").append(0).append(" and INTERFACE_INDEX != 0 ");
        return sb.toString();
    }
    
    public String getInterfaceList() {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            String query = "select INTERFACE_ID from NetFlow_Interface where STATE=0 and INTERFACE_INDEX != 0 ";
            conn = getConnection();
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            String result = "";
            while (rs.next()) {
                // Ids from both tables are collected into one comma-separated string.
                result += rs.getString("INTERFACE_ID") + ",";
            }
            query = "select INTERFACE_ID from NetFlow_NetworkInterface where STATE=0";
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                result += rs.getString("INTERFACE_ID") + ",";
            }
            // Strips the trailing comma, so "3,7," becomes "3,7". With no rows at all this throws,
            // and the method returns "".
            return result.substring(0, result.length() - 1);
        } catch(Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) 
                    rs.close();
                if(stmt!=null) 
                    stmt.close();
                if(conn!=null) 
                    conn.close();
            } catch(Exception ee) {
                ee.printStackTrace();
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return "";
    }
    public String getSelNWInterfaceQuery()
    {
        StringBuilder sb= new StringBuilder();
        // The fragment starts with " or " and is meant to be appended to an existing IF_ID
        // condition.
        sb .append( " or  IF_ID IN ( select INTERFACE_ID from NetFlow_NetworkInterface where STATE=").append( 0).append( " ) ");
        return sb.toString();
    }
    
    public HashMap execQryForNBARQoS(String qry,LinkedList whereCri){
        return execQryForNBARQoS(qry, 2, whereCri);
    }
    
    public HashMap execQryForNBARQoS(String qry,int countVal,LinkedList whereCri){
        HashMap aList=new HashMap();
        // Values start at column 2, so countVal 2 reads columns 2 and 3.
        countVal=countVal+1;
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(qry);
            DBQueryUtil.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                ArrayList tempArr = new ArrayList();
                for(int count = 2;count<=countVal;count++) {
                    tempArr.add(rs.getString(count));
                }
                // Rows are keyed by column 1; a repeated key keeps the last row.
                aList.put(rs.getString(1),tempArr);
            }
        }
        catch(Exception e)
        {
            nfLogger.severe("exception is "+e.getMessage());
            e.printStackTrace();

        }
        finally
        {
            try
            {
                if(rs!=null) rs.close();
                if(stmt!=null) stmt.close();
                if(conn!=null) conn.close();
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
                nfLogger.severe("exception 2 is "+ee.getMessage());
            }
        }
        return aList;
    }
    
}
