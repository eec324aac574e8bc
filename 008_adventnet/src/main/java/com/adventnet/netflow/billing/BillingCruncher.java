/*
 * Turns per-minute traffic records from binary data files into five-minute rows in billing tables,
 * then checks each billing plan's usage against its alert percentage and mails an alert when it is
 * reached. A task run or a direct crunchData call takes the class lock. aggregateFiveMinData then
 * finds each active plan device's table, resumes after the table's newest row, and reads minute
 * records up to the previous day's 23:59 through readFileDataandDumpToDB. Business groups have no
 * data files of their own, so their member interfaces are read into a shared in-memory table and
 * summed by dumpIntfGrpDataToDB. Each insert is built as one SQL string whose form depends on the
 * dbType system property.
 */
package com.adventnet.netflow.billing;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netflow.alerting.HTMLFileReader;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NFGroupManager;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Task entry point for billing aggregation. All fields are static, so every instance works on the
 * same lookup, database type and lock.
 */
public class BillingCruncher implements Task
{

    /**
     * Returns a fresh instance on each call; no state is lost, since coordination goes through the
     * static SYNCOBJ.
     */
    public static BillingCruncher getInstance()
    {
        return new BillingCruncher();
    }

    /**
     * These helpers fetch each utility's shared instance at call time instead of keeping it in a
     * field.
     */
    private GenerateQuery getQuery()
    {
        return GenerateQuery.getInstance();
    }

    private BillingUtil getBillUtil()
    {
        return BillingUtil.getInstance();
    }

    private ReportDetailsUtil getUtil()
    {
        return ReportDetailsUtil.getInstance();
    }
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static Persistence persistence = null;
    /**
     * Read once when the class loads. The value mysql selects the multi-row VALUES insert; any
     * other value, postgres included, takes the SELECT ... UNION ALL form.
     */
    private static String dbType = System.getProperty("dbType");

    public BillingCruncher()
    {
    }
    /**
     * Held for a whole aggregation and alert pass. A second pass therefore reads each table's
     * newest row only after the first pass has written its rows.
     */
    public static final Object SYNCOBJ = new Object();

    /**
     * Scheduled run that passes -1 and a null zone, meaning every active plan and the JVM default
     * zone for the previous-day cutoff. Failures are printed and the task returns normally.
     */
    public void executeTask(TaskContext context)
    {
        DataObject taskDo = null;
        Row taskInputRow = null;

        try
        {
            getPersistence();
            crunchData(-1, null);
        }
        catch(Exception e)
        {
            System.out.println("Exception occoured while aggregating the 1 min data into 5 minute table");
            e.printStackTrace();
        }
    }

    /**
     * Returns the static field when it is set; otherwise looks the bean up by name and yields null
     * if the lookup throws.
     */
    public static Persistence getPersistence()
    {
        if (BillingCruncher.persistence != null)
        {
            return BillingCruncher.persistence;
        }
        try
        {
            return (Persistence)BeanUtil.lookup("Persistence");
        }
        catch(Exception me)
        {
            me.printStackTrace();
            return null;
        }
    }

    public void stopTask()
    {
    }

    /**
     *
     * @param planID
     * @param timeZone
     * This Method aggregates the 1 min traffic data to 5 mins and updates the billing traffic tables.
     * Finally it calls calculateAlertPercentageValues() to find whether the total data transfer for the
     * billing plan has reached the threshold value for the resource and if so it sends a mail alert to
     * the plan's mail address
     */
    public void crunchData(int planID, String timeZone)
    {
        // Both steps run under the shared lock, so the alert check sees the rows this pass has
        // just inserted. An exception during aggregation skips the alert check for this pass.
        synchronized (SYNCOBJ)
        {
            nfLogger.finer("BillingCruncher.crunchData Insided crunch data planID :"+planID+" TimeZone :"+timeZone);

            try
            {
                aggregateFiveMinData(planID, timeZone);
                calculateAlertPercentageValues(planID);
            }
            catch(Exception ex1)
            {
                ex1.printStackTrace();
            }

        }
    }
    public void aggregateFiveMinData(int planID, String timeZone)
    {

        // Walks the devices of active plans, or of planID alone when it is not -1. For each
        // managed device it works out the time window still missing from its billing table and
        // fills it. Business group members are collected first into bussGrpintfList so their
        // traffic can also be kept in memory.
        Hashtable ifTable=getDevIDS(planID);
        Enumeration enu=ifTable.keys();
        String  devID=null;
        long startTime=0;
        long endTime=0;
        String tablename=null;
        boolean isBuss = false;
        Vector bussGrpintfList = new Vector();
        Hashtable bussGrpIntfMap = getInterfaceList(bussGrpintfList,planID); //<String>bussGrpID,Vector(<String>intf indexes)
        Hashtable trafficInMem = null;  // traffic data of business group interfaces kept in memory

        // trafficInMem is created only when at least one business group member exists; otherwise
        // it stays null and no traffic is kept in memory.
        if(bussGrpintfList!= null&&bussGrpintfList.size()>0){
            isBuss = true;
            trafficInMem = new Hashtable();
        }

//start index of each device of the active plans

        String query = "SELECT BillMetaTable .DEVICE_ID,BillMetaTable .START_INDEX FROM BillMetaTable,BillPlan where BillPlan.PLAN_ID=BillMetaTable.PLAN_ID and  BillMetaTable.END_INDEX = -1 and BillPlan.PLAN_STATE=0";

        // Narrows both lookups to one plan; -1 means all active plans.
        if(planID!=-1)
        {
            query=query+" and BillPlan.PLAN_ID = "+planID;
        }
        // Maps each device ID string to its plan start index, which is the first time aggregated
        // when the table has no rows yet.
        Hashtable sIndexdevIDMap=DBQueryUtil.getInstance().execForTwoCols(query); //get the startIndex

        while(enu.hasMoreElements())
        {
            // A device whose interface status is unknown is still processed; only a known state
            // other than managed skips it.
            devID=(String)enu.nextElement();

            // checking the current interface status
            if ((!NetFlowUtil.getInstance().getIfStatusHash().containsKey(new Integer(devID)))|| (NetFlowUtil.getInstance().getInterfaceState(new Integer(devID))==NetFlowUtil.INTERFACE_MANAGED)){

                tablename=(String)ifTable.get(devID);

                // The newest stored row fixes where aggregation resumes for this table.
                StringBuffer query1=new StringBuffer("SELECT MAX(COLLECTION_TIME) FROM ");
                query1.append(tablename);
                nfLogger.finer("The query to get the max time in the billing cruncher is "+query1.toString());
                Timestamp startTS = null;
                try {
                    startTS = getMaxTimeStamp(query1.toString());
                } catch (Exception e) {
                    // The table's last time is unknown, so this device waits for the next run.
                    e.printStackTrace();
                    continue;
                }
                startTime =0;
                if(startTS!=null)
                    startTime=startTS.getTime();

                // An empty table makes MAX return null, so the plan's start index, used as epoch
                // milliseconds, becomes the starting point.
                if(startTime ==0){
                    String tableStartTime = (String)sIndexdevIDMap.get(devID);
                    if(tableStartTime!=null)
                        startTime = Long.valueOf(tableStartTime);

                }else{
                    // Rows are five-minute buckets, so the next missing bucket begins 300000 ms
                    // after the newest one: a newest row at 10:00 gives a start of 10:05.
                    startTime = startTime+300000;
                }

                // Only whole past days are billed: the window ends at the previous day's 23:59 in
                // the plan's zone.
                endTime=getPreviousDayEndTime(timeZone);

                // The table is already up to date, or the start lies after the cutoff, so nothing
                // is read.
                if(startTime >= endTime)
                    continue;

                // A business group's row is the sum of its member interfaces over this group's
                // time range. Each member interface is read again for this range, replacing any
                // traffic kept in trafficInMem for another range.
                if(bussGrpIntfMap != null && bussGrpIntfMap.containsKey(devID)) { // business group: collect its interfaces' traffic in memory
                    // Members are read with updateInDB false, so on this path rows are written
                    // only to the group's table, not to the members' own tables.
                    Vector intfVect = (Vector)bussGrpIntfMap.get(devID);
                    for(int i=0;i<intfVect.size();i++){

                        String ifID = (String)intfVect.get(i); // get the traffic information for all interfaces and update in trafficInMem
                        if(trafficInMem!=null)
                            readFileDataandDumpToDB(ifID,tablename,startTime,endTime,false,true,trafficInMem); // update in Memory.
                    }
                    dumpIntfGrpDataToDB(intfVect,trafficInMem,tablename); // sum the interfaces' traffic and insert it into the group's table
                }
                else{
                    // An interface that also belongs to a business group keeps its traffic in
                    // memory as well. Hashtable key order is
                    // unspecified, so which comes first varies.
                    boolean  updateInMem = false;
                    // A member interface gets rows in its own table and also leaves its buckets in
                    // trafficInMem.
                    if(isBuss&&bussGrpintfList.contains(devID)){
                        updateInMem = true;
                    }
                    readFileDataandDumpToDB(devID,tablename,startTime,endTime,true,updateInMem,trafficInMem);
                }

            }
        }

    }

    /**
     *
     * @param iIndex
     * @param tablename
     * @param startTimeFull
     * @param endTimeFull
     * @param updateInDB -- update in db if true else not
     * @param updateInMem -- in case of bussGroup interfaces the traffic is also kept in memory
     * @param trafficInMem -- memory traffic Hash
     *
     * It identifies the files holding the data collected for this device in the period and reads
     * from the corresponding position in the binary file.
     *
     * The iIndex will be used to identify which data folder to be used in case of Interface and IP Group
     */

    public void readFileDataandDumpToDB(String iIndex, String tablename,long startTimeFull, long endTimeFull, boolean updateInDB, boolean updateInMem,Hashtable trafficInMem)
    {
                // Set per file from the index's router mapping below.
                String dName= null;

                // Both bounds are floored to the whole minute because each record covers one
                // minute: 10:07:42.250 becomes 10:07:00. This also drops the milliseconds that the
                // cutoff carries over.
                startTimeFull = (startTimeFull/60000)*60000;
                endTimeFull = (endTimeFull/60000)*60000;


        try
        {
            // The TreeMaps give lookup of a bucket's running total. The linked maps hold the same
            // totals in first-seen order and are the ones handed to memory and to the insert
            // builders.
            TreeMap inHash=new TreeMap();
            TreeMap outHash=new TreeMap();
            LinkedHashMap linkInHash=new LinkedHashMap();
            LinkedHashMap linkOutHash=new LinkedHashMap();

            // Each entry holds the file start in ms, the file end in ms (or -1 for the file still
            // being written) and the file name, covering the requested period for this index.
            Vector fileVect=getQuery().identifyFiles(startTimeFull, endTimeFull, iIndex);

            nfLogger.finer("file vect size "+fileVect);
            for(int i=0;i<fileVect.size();i++)
            {
                ArrayList arr=(ArrayList)fileVect.get(i);
                long fileStartTime=((Long)arr.get(0)).longValue();
                long fileEndTime=((Long)arr.get(1)).longValue();
                String fName=(String)arr.get(2);
                nfLogger.finer("File name in vector ="+fName);
                nfLogger.finer("File start Time ="+fileStartTime+" Time st"+new Timestamp(fileStartTime));
                nfLogger.finer("File end Time ="+fileEndTime+"ti stp"+new Timestamp(fileEndTime));

                // Files live under Router_<routerId> when the index maps to a router; otherwise
                // they live under IPGRP_<index>, which serves both IP groups and other indexes.
                Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(iIndex));
                 if(rId == null){
                    if(NFGroupManager.getSingletonInstance().grpHash.containsKey(new Integer(iIndex)))
                        dName="IPGRP_"+(new Integer(iIndex)).toString();
                    else
                        dName="IPGRP_"+(new Integer(iIndex)).toString();// its interface so use same dir.
                }else
                        dName="Router_"+rId.toString();


                String fPath=System.getProperty("server.home")+File.separator+"data"+File.separator+dName+File.separator+fName+".txt";
                File f=new File(fPath);

                long jump=0;
                long readLength=0;
                // Each record is 40 bytes (five longs). Rounding the length down ignores a partial
                // record at the end of a file being written: 1000 bytes gives 960, or 24 records.
                long fileLength = f.length()-(f.length()%40);
                nfLogger.finer(" File length is :"+fileLength);
                // readLength starts as a span in milliseconds: the file's own span when the file
                // is closed, otherwise the whole requested period.
                if(fileEndTime !=-1)
                        readLength=fileEndTime-fileStartTime;
                    else
                        readLength=endTimeFull-startTimeFull;

                if(fileStartTime<startTimeFull) // if the file starts before the period start time then read from the period start time specific file position.
                {
                    // Offset into the file in milliseconds; it is converted to bytes below.
                    jump = startTimeFull-fileStartTime;
                    if(fileEndTime !=-1){ // an end time of -1 marks the active file.
                        readLength-=(startTimeFull-fileStartTime);
                    }
                }

                // Trims the tail when a closed file runs past the end of the period.
                if(fileEndTime>endTimeFull && fileEndTime != -1)
                {
                     readLength-=(fileEndTime-endTimeFull);
                }

                // Timestamp that the first record read must carry; it is checked against the data
                // below.
                long expectedStTime = fileStartTime+jump;
                // Converts milliseconds to bytes at 40 bytes per 60000 ms. Example: a file
                // starting 10:00 read from 10:07 gives a jump of 420000 ms, or 7 records (280
                // bytes). The extra 40 added to length makes the end minute inclusive, so a 10:07
                // to 10:12 span reads 6 records (240 bytes).
                readLength=((readLength*40)/60000);
                int length =0;
                int seek =0;
                length =(int) (readLength+40);
                jump = ((jump*40)/60000);
                seek =(int) jump;


                // For the active file the span can run past what has been written. A start beyond
                // the written data skips the file, and a read past the end is shortened to the
                // bytes from the seek point to the end of the file.
                if(fileEndTime == -1){ // if the file enddtime is -1 then need to recalculate the length since this is a active file
                    if(jump>fileLength){
                        continue;
                    }
                    if((jump+length)>fileLength){
                        readLength -=(jump+readLength - fileLength);
                        length = (int)readLength;

                    }
                }
                // Caps the read at the file size, which is still a multiple of 40.
                if(fileLength<length) {
                    length = (int)fileLength;
                }

                // Timestamp the last record must carry if the slice holds one record per minute;
                // for example, 240 bytes starting at 10:07 must end at 10:12.
                long expectedEdTime = expectedStTime + (((length-40)*60000L)/40);

                // Reads the whole slice in one call and closes the file before parsing.
                RandomAccessFile rPtr=new RandomAccessFile(f,"r");
                byte[] rByte=new byte[length];
                rPtr.seek(seek);
                rPtr.read(rByte);
                rPtr.close();
                ByteBuffer buf = ByteBuffer.allocate(length);
                buf = ByteBuffer.wrap(rByte); // wrap byte array into buffer

                ArrayList timearr=new ArrayList();
                // Record layout: time, in-bytes, out-bytes, then two longs that billing does not
                // use.
                for(int j=0;j<rByte.length;j+=40)
                {
                    long time=buf.getLong();
                    long inByte=buf.getLong();
                    long outByte=buf.getLong();
                    buf.getLong();
                    buf.getLong();
                    timearr.add(new Long(time));
                    new Timestamp(time);

                    // If the first or last record's time differs from the expected one, the
                    // records no longer line up one per minute. The file is then passed to
                    // invalidFileHandler with the running maps, and parsing of this file stops
                    // while later files still run.
                    if(j==0 &&!(expectedStTime == time)){
                        getQuery().invalidFileHandler(inHash, outHash, linkInHash, linkOutHash, f, fileStartTime, fileEndTime, startTimeFull, endTimeFull,"speed",0,0);
                        break;
                    }else if(j==rByte.length-40 && !(expectedEdTime == time)){
                        getQuery().invalidFileHandler(inHash, outHash, linkInHash, linkOutHash, f, fileStartTime, fileEndTime, startTimeFull, endTimeFull,"speed",0,0);
                        break;
                    }

                    Double dbIn = null;
                    Double dbOut = null;

                    // Floors the time to the five-minute bucket: a record at 10:07 lands in 10:05,
                    // so up to five minute records add up into one bucket.
                    long roundofTime=(time/(5 * 60 * 1000))*(5 * 60 * 1000);//rounded to the 5mins
                    Timestamp dat=new Timestamp(roundofTime);
                    double dubIn=0;
                    double dubOut=0;

                    dubIn=(double)inByte;
                    dubOut=(double)outByte;
                    dbIn=new Double(dubIn);
                    dbOut=new Double(dubOut);

                    dat.setTime(roundofTime);

                        // Adds to the total already held for this bucket, which can come from an
                        // earlier record or from an earlier file of the same period.
                        if(inHash!=null&&inHash.get(dat)!=null)
                        {
                            if(dbIn!=null)
                            {
                                dbIn=new Double(((Double)inHash.get(dat)).doubleValue()+dbIn.doubleValue());
                                nfLogger.finer("interface ID is "+iIndex+" the in byte is "+dbIn);
                            }

                        }

                        if(outHash!=null && outHash.get(dat)!=null)
                        {
                            if(dbOut!=null)
                            {
                                dbOut=new Double(((Double)outHash.get(dat)).doubleValue()+dbOut.doubleValue());
                                nfLogger.finer("interface ID is "+iIndex+" the out byte is "+dbOut);
                            }
                        }

                        // In and out totals go under the same key in both maps; LinkedHashMap
                        // keeps a bucket's first position when its value is replaced.
                        if(dbIn!=null)
                        {
                            inHash.put(dat,dbIn);
                            linkInHash.put(dat,dbIn);
                        }
                       if(dbOut!=null)
                        {
                            outHash.put(dat,dbOut);
                            linkOutHash.put(dat,dbOut);
                        }
                }
            }
            // Stores [in, out] under this index, replacing any earlier entry for it;
            // dumpIntfGrpDataToDB reads the pair in that order.
            if(updateInMem){
                Vector v = new Vector();
                v.add(linkInHash);
                v.add(linkOutHash);
                trafficInMem.put(iIndex,v);
            }
            // The insert is built before the emptiness test but runs only when at least one bucket
            // exists, since an empty row list would leave the statement incomplete.
            if(updateInDB){
                String insertQuery="";
                if(dbType.equals("mysql")){
                    insertQuery = getInsertQuery(linkInHash,linkOutHash,tablename);
                }
                else{
                    insertQuery =  getInsertQueryForMssql(linkInHash,linkOutHash,tablename);
                }
                nfLogger.finer("Insert query is "+insertQuery+ " the table name is "+tablename);
                if((linkInHash!=null&&linkInHash.size()>0)||(linkOutHash!=null&&linkOutHash.size()>0))
                    DBQueryUtil.getInstance().executeUpdate(insertQuery);
            }
        }catch(Exception e)
        {
            // A failure while reading files happens before anything is stored, so memory and the
            // table stay unchanged for this index in this run.
            e.printStackTrace();
        }
    }

    /**
     * Builds one multi-row INSERT with positional values (time, in, out), so the table's columns
     * must be in that order. Keys come from the in map and the out total is looked up by the same
     * timestamp, which works because both maps are filled together. Totals are cut to long.
     */
    private String getInsertQuery(LinkedHashMap linkInHash,LinkedHashMap linkOutHash,String tablename)
    {
        String query="";

        query="INSERT INTO "+tablename+" VALUES ";
        if(linkOutHash!=null || linkInHash!= null)
        {
            Iterator iterTime=null;
            iterTime=linkInHash.keySet().iterator();

            while(iterTime.hasNext()){
                Timestamp time=(Timestamp)iterTime.next();
                Double doubIN=null;
                Double doubOUT=null;
                    doubIN=(Double)linkInHash.get(time);
                    doubOUT=(Double)linkOutHash.get(time);

                query=query+"('"+time+"',"+doubIN.longValue()+","+doubOUT.longValue()+")";
                if(iterTime.hasNext())
                {
                    query=query+",";
                }
            }
        }
        return query;
    }

    /**
     * Non-MySQL form: one SELECT per bucket, joined by UNION ALL, feeding named columns. On
     * postgres each time string is prefixed with timestamp so it is read as a typed literal.
     */
    private String getInsertQueryForMssql(LinkedHashMap linkInHash,LinkedHashMap linkOutHash,String tablename)
    {
        String cast = "";
        if(dbType.equals("postgres")){
            cast = "timestamp";
        }
        String query="";

        query="INSERT INTO "+tablename+" (COLLECTION_TIME,INOCTETS,OUTOCTETS) ";
        if(linkOutHash!=null || linkInHash!= null)
        {
            Iterator iterTime=null;
            iterTime=linkInHash.keySet().iterator();
            while (iterTime.hasNext()){
                Timestamp time=(Timestamp)iterTime.next();
                Double doubIN=null;
                Double doubOUT=null;

                doubIN=(Double)linkInHash.get(time);
                doubOUT=(Double)linkOutHash.get(time);

                query=query+" select ";
                query =query+ cast ;
                query =query+ " '"+time+"',"+doubIN.longValue()+","+doubOUT.longValue()+"";
                if(iterTime.hasNext())
                {
                    query=query+" UNION ALL ";
                }
            }
        }
        System.out.println("Alex the insert query is "+query);
        return query;
    }

    /**
     * Uses -1, meaning all active plans.
     */
    public Hashtable getDevIDS()
    {
        return getDevIDS(-1);
    }

    /**
     * Maps device ID (as a string) to its billing table for entries still open (END_INDEX -1) in
     * plans with state 0. A device listed under several plans keeps the table from the last row
     * read.
     */
    public Hashtable getDevIDS(int planID)
    {
        Hashtable devList=new Hashtable();
        String query = "SELECT BillMetaTable.DEVICE_ID,BillMetaTable.TABLE_NAME FROM BillMetaTable,BillPlan where BillPlan.PLAN_ID=BillMetaTable.PLAN_ID and  BillMetaTable.END_INDEX = -1 and BillPlan.PLAN_STATE=0";
        if(planID!=-1)
            query=query+" and BillPlan.PLAN_ID = "+planID;

        ResultSet rs = null;
        Connection con = null;
        Statement stmt = null;
        try{
            RelationalAPI rapi = RelationalAPI.getInstance();
            con =rapi.getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(query);
            while(rs.next()){
                int iID = rs.getInt(1);
                String tablename = rs.getString(2);
                devList.put(Integer.toString(iID),tablename);
            }
        }catch(Exception e){
            // Query errors are printed, and the rows read so far are returned.
            e.printStackTrace();
        }finally{
            // Close errors are ignored so they cannot replace the result.
            try{
            if (rs != null) {
                  rs.close();
                }
             if (stmt != null) {
                  stmt.close();
                }

             if (con != null) {
                 con.close();
                }
            }catch(Exception ee){
                ee=null;
            }
        }
        return devList;
    }



    /**
     * Returns yesterday at 23:59:00 in the given zone, or in the JVM default zone when the zone is
     * null. Milliseconds are not reset: a call at 08:15:30.250 returns yesterday 23:59:00.250,
     * which readFileDataandDumpToDB later floors to the minute.
     */
    private long getPreviousDayEndTime(String timeZone)
    {
        long currenttime = System.currentTimeMillis();
        Calendar cal=Calendar.getInstance();
        if(timeZone!=null)
            cal.setTimeZone(TimeZone.getTimeZone(timeZone));


            cal.setTimeInMillis(currenttime);
            cal.add(Calendar.DATE, -1);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 0);


        return cal.getTimeInMillis();
    }

    //returns the timestamp in the first column of the query's first row

    public Timestamp getTimeStamp(String query) {
        ResultSet rs = null;
        Connection conn= null;
        Statement stmt= null;

        Timestamp toRet = null;
        // Any error is printed and gives null, the same as an empty result; getMaxTimeStamp is
        // used where the two cases must be told apart.
        try {
                RelationalAPI rapi = RelationalAPI.getInstance();
                conn =rapi.getConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(query);
                if (rs.next()) {
                    toRet = rs.getTimestamp(1);
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            try{
            if (rs != null) {
                 rs.close();
                }
             if (stmt != null) {
                 stmt.close();
                }
            if (conn != null) {
                 conn.close();
                }
            }catch(Exception ee){
                ee=null;
            }
        }
        return toRet;
    }

    /**
     * Errors propagate, so the caller can tell a failed query (skip the device) from an empty
     * table (MAX gives null, so start from the plan start index).
     */
    private Timestamp getMaxTimeStamp(String query) throws Exception {
        Connection conn = RelationalAPI.getInstance().getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            return rs.next() ? rs.getTimestamp(1) : null;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            conn.close();
        }
    }

    /**
     * Uses -1, meaning business groups of all plans.
     */
    public Hashtable getInterfaceList(Vector intfList)
    {
        return getInterfaceList(intfList ,-1);
    }

    public Hashtable getInterfaceList(Vector intfList, int planID)
    {
        //return statistics for those bussiness groups interfaces which are associated with billing plan only.
        //Get interfaces for this plan
        String query = "select BUSS_ID,a.DEVICE_ID from BussDeviceMap as a,BillDeviceMap as b where a.BUSS_ID=b.DEVICE_ID";
        // Joins business group members to billing device entries, so only groups attached to a
        // plan are returned. The caller relies on intfList being filled with member interface
        // indexes.
        if(planID!=-1)
            query=query+" and b.PLAN_ID = "+planID;

        nfLogger.finer("BillingCruncher.getInterfaceList Query:"+query);
        Hashtable ht = null;
        try {
             ht=DBQueryUtil.getInstance().getBussInterfaceMap(intfList,query);

        } catch(Exception ee) {
            // On failure the map stays null; aggregateFiveMinData checks for null before using it.
            ee.printStackTrace();
        }
        return ht;
    }


    /**
     * Sums member traffic per five-minute timestamp, skipping members absent from trafficInMem.
     * Example: members with 100 and 250 in-bytes at 10:05 give a group row of 350. Row order
     * follows the first member that has each timestamp.
     */
    public void dumpIntfGrpDataToDB(Vector intfList,Hashtable trafficInMem,String tablename){ //sum of ifs.

        LinkedHashMap totalInHash=new LinkedHashMap();
        LinkedHashMap totalOutHash=new LinkedHashMap();

        for(int i=0;i<intfList.size();i++){

            String id = (String)intfList.get(i);
            if(trafficInMem==null||!trafficInMem.containsKey(id))
                continue;

            Vector v = (Vector)trafficInMem.get(id);
            LinkedHashMap inHash=(LinkedHashMap)v.get(0);
            LinkedHashMap outHash=(LinkedHashMap)v.get(1);

             Iterator iterTime=inHash.keySet().iterator();

             while(iterTime.hasNext())
             {
                Timestamp time=(Timestamp)iterTime.next();

                double dbIn=((Double)inHash.get(time)).doubleValue();
                if(totalInHash.containsKey(time))
                    dbIn=dbIn+(Double)totalInHash.get(time);

                    totalInHash.put(time,dbIn);

            }
            Iterator iterTime1=outHash.keySet().iterator();

             while(iterTime1.hasNext())
             {
                Timestamp time=(Timestamp)iterTime1.next();

                double dbOUT=((Double)outHash.get(time)).doubleValue();
                if(totalOutHash.containsKey(time))
                        dbOUT=dbOUT+(Double)totalOutHash.get(time);

                    totalOutHash.put(time,dbOUT);
            }
        }

            // As in readFileDataandDumpToDB, the insert runs only when some bucket exists, so a
            // group whose members have no data writes nothing.
            String insertQuery="";
                if(dbType.equals("mysql")){
                    insertQuery = getInsertQuery(totalInHash,totalOutHash,tablename);
                }
                else{
                    insertQuery =  getInsertQueryForMssql(totalInHash,totalOutHash,tablename);
                }
                if((totalInHash!=null&&totalInHash.size()>0)||(totalOutHash!=null&&totalOutHash.size()>0))
                    DBQueryUtil.getInstance().executeUpdate(insertQuery);
    }



//Calculates the usage percentage of each resource and mails an alert when the threshold is reached


    public void calculateAlertPercentageValues(int billPlanID)
    {

        // Loads alert settings keyed by plan ID, for one plan or for all plans when -1 is passed.
        BillPlanConfig bpConfig=new BillPlanConfig();
        LinkedHashMap bpHash=bpConfig.getBillingAlertList(billPlanID);
        //get interfacenames.we need to pass in mail content.
        Hashtable ifNameHash=getBillUtil().updateInterfacenames();
        Hashtable ipNameHash=getBillUtil().updateIpGrpnames();
        Hashtable bussgroupNames=getBillUtil().updateBussGrpnames();
        Iterator itr=bpHash.keySet().iterator();

        if(bpHash!=null && bpHash.size()>0)
        {
            while(itr.hasNext()) {
                int planID=((Integer)itr.next()).intValue();
                BillPlanBean bpBean=(BillPlanBean)bpHash.get(planID);
                int alertPercentage=bpBean.getAlertPercentage();
                String mailID=bpBean.getEmailID();
                Vector bDetailsBeanVec=bpBean.getbDetailsBeanVec();
                long currentTime = System.currentTimeMillis();

                // Each billed resource is checked on its own, so one plan can send several mails
                // in one pass.
                for(int i=0;i<bDetailsBeanVec.size();i++) {
                    //for each interface/IPGrps/buss grps check whether alert has been triggered
                    BillDetailsBean bDetails=(BillDetailsBean)bDetailsBeanVec.get(i);
                    int devID=bDetails.getdevID();
                    String tableName=bDetails.getTableName();
                    CostDetailsBean cb = bDetails.getCostDetailsBean();
                    long baseVolume = cb.getbaseSpeed();
                    int percentile=cb.getpercentile();
                    long dataTransfer=0;

                    // Codes 50, 51 and 52 select the upload plus download, download-only or
                    // upload-only total from the resource's table. Any other code leaves
                    // dataTransfer at 0.
                    if(percentile==50)
                        dataTransfer=getBillUtil().uploadDownloadTotal(tableName);
                    else if(percentile==51)
                        dataTransfer=getBillUtil().downloadTotal(tableName);
                    else if(percentile==52)
                        dataTransfer=getBillUtil().uploadTotal(tableName);

                    // Integer percentage of the base volume: 8000 bytes used of a 10000-byte base
                    // gives 80. The fraction is dropped, so 7999 gives 79.
                    int calPercentage=(new Long((dataTransfer*100)/baseVolume)).intValue();

                    // Reaching the threshold exactly is enough to send an alert.
                    if(calPercentage>=alertPercentage)
                    {
                        SimpleDateFormat sd = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                        // Dates in the mail are shown in the plan's zone.
                        sd.setTimeZone(TimeZone.getTimeZone(bpBean.getTimeZone()));
                        String devName = "";
                        // The first name table that holds the ID wins; an unknown ID leaves the
                        // name empty.
                        if(ifNameHash.containsKey(devID)){
                            devName =(String)ifNameHash.get(devID);
                        }
                        else if(ipNameHash.containsKey(devID))
                        {
                            devName =(String)ipNameHash.get(devID);
                        }
                        else if(bussgroupNames.containsKey(devID))
                        {
                            devName =(String)bussgroupNames.get(devID);
                        }

                       HashMap mailMap =new HashMap();

                       String planName=bpBean.getplanName();
                       mailMap.put("planName",planName);
                       String planDesc=bpBean.getplanDesc();
                       mailMap.put("planDesc",planDesc);
                       mailMap.put("planTZ",bpBean.getTimeZone());
                       bpBean.getgenDate();
                       bpBean.getgenMonth();


                       bpBean.getplanPeriod();
                       String costUnit=bpBean.getcostUnit();

                       String baseSpeedVal="";
                       double baseCost=0;
                       long addVolume=0;
                       String addSpeedVal="";
                       double addCost=0;

                       baseCost= cb.getbaseCost();
                       addVolume=cb.getaddSpeed();
                       addCost=cb.getaddCost();
                       baseSpeedVal=getUtil().getKiloMegaBytes(baseVolume);
                       addSpeedVal=getUtil().getKiloMegaBytes(addVolume);

                       StringBuffer sb1 =new StringBuffer();
                       // Cost text gives the base cost for the initial volume; the increment part
                       // is added only when an additional volume is set.
                       sb1.append(costUnit);sb1.append(" "+ baseCost) ;sb1.append(" for the initial ") ;sb1.append(baseSpeedVal);

                       if(addVolume>0){
                           sb1.append(" and  "+ costUnit);
                           sb1.append(" "+ addCost) ;sb1.append(" for every increment of  ");
                           sb1.append(addSpeedVal);
                       }
                       mailMap.put("costString",sb1.toString());


                       String perVal="";

                       if(percentile==50)
                           perVal="UPLOAD_DOWNLOAD";
                       else if(percentile==51)
                           perVal="DOWNLOAD";
                       else if(percentile==52)
                           perVal="UPLOAD";

                       mailMap.put("percentile",perVal);



                       StringBuffer sb = new StringBuffer();
                       // The reported period runs from the resource's start index to the time of
                       // this check.
                       long startIndex = bDetails.getStartIndex();
                       Date stDate = new Date(startIndex);
                       String reqSFormat = sd.format(stDate);
                       Date edDate = new Date(currentTime);
                       String reqEFormat = sd.format(edDate);

                       sb.append("<tr class=\"borderBottom\">");
                       sb.append("<td>"+devName+"</td>");
                       sb.append("<td>"+getUtil().getKiloMegaBytes(dataTransfer)+"</td>");
                       sb.append("<td>"+calPercentage+"%</td>");
                       sb.append("<td>"+reqSFormat+ " to "+reqEFormat+"</td>");
                       sb.append("</tr>");

                       mailMap.put("devDetails",sb.toString());
                       mailMap.put("aPercentage",alertPercentage);

                       // The collected values fill the bill-alert HTML template, and the result
                       // goes to the plan's mail address.
                       String mailString=HTMLFileReader.getMailContent(HTMLFileReader.billAlertMail,mailMap);
                       String mailHeader="Alert From NetFlow Analyzer";
                       getBillUtil().sendMail(mailID,mailString,mailHeader);

                        //set the email_sent flag
                       BillPlanModify bpModify=new BillPlanModify();
                       // Marks the mail as sent for this device after the send call.
                       bpModify.markEmailFlag(devID);

                    }
                }
            }
        }

    }

}
