/*
 * Writes one-minute traffic records for interfaces and IP groups into binary files under
 * server.home/data and tracks each file's time span in the FileMetaTable through the persistence
 * layer. An id must first be registered through updateFileMap, which opens an append stream and
 * stores it in the shared static fileMap. Each writeToFile call then appends ten 40-byte records
 * to every registered id and, when the new batch does not follow the last record by exactly one
 * minute, closes the current file, validates it and opens a new one. The same end-of-file handling
 * runs when interfaces are unmanaged or deleted and when IP groups are disabled or deleted, and a
 * monthly split replaces every open file and then removes files past the retention period.
 * Multi-step changes to the map and its streams run while locked on fileMap.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Static state is shared by every caller; writeToFile, the split methods, populateEndIndex and
 * changeIPGrpState are instance methods and are reached through the object that getInstance
 * returns.
 */
public class FlowLogger {

    /**
     * Maps an Integer interface or IP-group id to its FileData, which holds the open stream, the
     * current file name without ".txt", the IP-group flag and the time of the last record written.
     * Every id in this map gets records on each writeToFile call. Steps that read several entries
     * or close streams lock on this map object, because the map's own thread safety covers only
     * single calls.
     */
    private static ConcurrentHashMap fileMap = new ConcurrentHashMap();
    /**
     * createNewFiles stores id to new file name here, and each FileMetaTable row added through
     * popluateFileMetatable clears the whole table, so entries last only from a split until the
     * next start row.
     */
    private static Hashtable metaHash = new Hashtable();
    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static FlowLogger flowLogger = null;


    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static FlowLogger getInstance() {
        if (flowLogger == null) {
            flowLogger = new FlowLogger();
        }
        return flowLogger;
    }

    /**
     * Registers one id: opens an append stream to a new file whose name is made from the lagged
     * time and the id, and stores it in fileMap. An id that is already present is left as it is.
     */
    public static void updateFileMap(Integer id, boolean ipGrp) {
        try {
            // return if the specified interface is not managed
            if (!ipGrp && NetFlowUtil.getInstance().getInterfaceState(id) != 0) {
                // Only interfaces are checked here; IP groups are registered whatever their state.
                return;
            }

            // the time in the file name is 20 minutes behind the current time
            Timestamp t = new Timestamp(System.currentTimeMillis() - 20 * 60 * 1000);
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            // The formatter is created on each call. Example: a call at 10:30:00 gives a name
            // whose time part ends in 101000.
            String fileTime = df.format(t);

            Integer rID = null;
            String dName = null;
            if (fileMap.get(id) == null) {
                if (ipGrp) {
                    rID = id;
                    dName = "IPGRP_" + String.valueOf(rID.intValue());
                } else {
                    // Interface files are grouped in a directory named after the owning router, so
                    // all interfaces of one router share a directory, while an IP group gets a
                    // directory of its own id.
                    rID = NetFlowCacheMgr.getSingletonInstance().getRouterID(id);
                    dName = "Router_" + String.valueOf(rID.intValue());
                }
                String fName = String.valueOf(id.intValue());

                String dPath = System.getProperty("server.home") + File.separator + "data" + File.separator + dName;
                File f = new File(dPath);
                // mkdir creates only the last directory level, so server.home/data has to exist
                // already; if it does not, opening the stream fails and the exception is printed.
                if (!f.exists()) {
                    f.mkdir();
                }
                // The name stored in FileData and later in FileMetaTable has no extension; every
                // method that rebuilds the path adds ".txt" again.
                fName = fileTime + "_" + fName;
                String fPath = System.getProperty("server.home") + File.separator + "data" + File.separator + f.getName() + File.separator + fName + ".txt";
                // Append mode means that a second file opened for the same id within the same
                // second continues the existing file rather than truncating it.
                DataOutputStream dOutStr = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(fPath), true)));
                FileData fd = new FileData(dOutStr, fName, ipGrp);
                // putIfAbsent keeps the mapping that is already present if another caller stored
                // one for this id after the check above.
                fileMap.putIfAbsent(id, fd);
            }
        } catch (Exception e) {
            // A failure in the router lookup, the directory step or the stream open leaves the id
            // unregistered, so a later call tries again.
            e.printStackTrace();
        }
    }

    /**
     * Batch form of the registration above. The whole loop holds the fileMap lock, so writes and
     * splits cannot interleave with it, and every file opened in one call shares the same time
     * prefix.
     */
    public static void updateFileMap(Vector id, boolean ipGrp) {
        try {
            // the time in the file name is 20 minutes behind the current time
            Timestamp t = new Timestamp(System.currentTimeMillis() - 20 * 60 * 1000);
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileTime = df.format(t);

            Integer rID = null;
            String dName = null;
            synchronized (fileMap) {
                for (int i = 0; i < id.size(); i++) {
                    Integer ifID = (Integer) id.get(i);

                    // IP groups always pass; interfaces pass only when their state is 0.
                    if (ipGrp || NetFlowUtil.getInstance().getInterfaceState(ifID) == 0) {
                        if (!fileMap.containsKey(ifID)) {
                            if (ipGrp) {
                                rID = new Integer(ifID.intValue());
                                dName = "IPGRP_" + String.valueOf(rID.intValue());
                            } else {
                                rID = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(ifID.intValue()));
                                dName = "Router_" + String.valueOf(rID.intValue());
                            }
                            String fName = String.valueOf(ifID.intValue());
                            String dPath = System.getProperty("server.home") + File.separator + "data" + File.separator + dName;
                            File f = new File(dPath);
                            if (!f.exists()) {
                                f.mkdir();
                            }
                            fName = fileTime + "_" + fName;
                            String fPath = System.getProperty("server.home") + File.separator + "data" + File.separator + f.getName() + File.separator + fName + ".txt";
                            DataOutputStream dOutStr = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(fPath), true)));
                            FileData fd = new FileData(dOutStr, fName, ipGrp);
                            // A plain put is enough here because the containsKey check and the put
                            // happen under the same lock.
                            fileMap.put(ifID, fd);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop: ids before the failing one stay registered, and ids
            // after it are not registered in this call.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stream of one id with a stream to a new file named from the current lagged
     * time, and records the new stream and name in fObj. Returns the new stream, or null when any
     * step fails, in which case writeToFile skips the id for that round.
     */
    private DataOutputStream getNewWriterStream(String if_ID, FileData fObj) {
        DataOutputStream dOut = null;
        try {
            DataOutputStream dOld = fObj.getFileWriter();
            if (dOld != null) {
                dOld.close();
            }
            // Clearing the reference before the new file is opened means that, if the open fails,
            // the next attempt finds no stream to close and skips the close step.
            fObj.setFStrObj(null);
            Timestamp t = new Timestamp(System.currentTimeMillis() - 20 * 60 * 1000);//substratcting 20 from time//
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileTime = df.format(t);

            Integer rID = null;
            String dName = null;
            Integer ifID = new Integer(if_ID);
            // The directory follows the IP-group flag kept in FileData, whereas createNewFiles
            // decides by whether the router lookup returns null.
            if (fObj.getIsIPGrp()) {
                rID = new Integer(ifID.intValue());
                dName = "IPGRP_" + String.valueOf(rID.intValue());
            } else {
                rID = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(ifID.intValue()));
                dName = "Router_" + String.valueOf(rID.intValue());
            }
            String fName = String.valueOf(ifID.intValue());
            String dPath = System.getProperty("server.home") + File.separator + "data" + File.separator + dName;
            File f = new File(dPath);
            if (!f.exists()) {
                f.mkdir();
            }
            fName = fileTime + "_" + fName;
            String fPath = System.getProperty("server.home") + File.separator + "data" + File.separator + f.getName() + File.separator + fName + ".txt";

            dOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(fPath), true)));
            // Stream and name are updated together, so the start row that writeToFile adds right
            // after this call names the new file.
            fObj.setFStrObj(dOut);
            fObj.setFileName(fName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dOut;
    }

    /**
     * Appends ten records per registered id, one per minute starting at writeTime, each made of
     * five longs (40 bytes): time, source traffic, destination traffic, source packets and
     * destination packets. Values come from the LinkTops held in dataToWrite under the same id. If
     * dataToWrite is null, every file gets zero records.
     */
    public void writeToFile(ConcurrentHashMap dataToWrite, long writeTime) {
        try {


            // The lock spans all ids, so registration, unmanage, delete and the monthly split
            // cannot change the map or close a stream while a batch is being written.
            synchronized (fileMap) {
            if (dataToWrite != null) {
                // The loop walks fileMap, not dataToWrite: data for an id that is not registered
                // is dropped, and a registered id with no data gets zero records.
                Enumeration enu = fileMap.keys();
                while (enu.hasMoreElements()) {
                    Integer ifID = (Integer) enu.nextElement();
                    FileData fObj = (FileData) fileMap.get(ifID);
                    DataOutputStream dOut = fObj.getFileWriter();
                    long lastWriteTime = fObj.getLastWriteTime();
                    long diff = 0;

                    if (lastWriteTime != 0) {
                        // Minutes between this batch and the last record already written. Example:
                        // last record at T+540000 and writeTime T+600000 give 1, so the file
                        // continues.
                        diff = (writeTime - lastWriteTime) / (1000 * 60);
                    } else { // found last written time is 0. 
                        // A zero last-write time marks a file with no records yet, either fresh
                        // from registration or reset by createNewFiles; its start row is added now
                        // and the batch is treated as contiguous.
                        diff = 1;
                        popluateFileMetatable(writeTime, ifID.toString(), fObj.getFileName());//populating start index of file
                    }
                    // Any value other than 1 splits the file. Example: last record at T+540000 and
                    // writeTime T+1200000, one batch missed, give 11; a repeated writeTime equal
                    // to the last record gives 0.
                    if (diff != 1) { //last written file is not now closer written file------ so file should be split.........//
                        // The closing file is validated against lastWriteTime, the time of its
                        // final record.
                        populateEndIndex(lastWriteTime, ifID.toString(), fObj.getIsIPGrp());
                        dOut = getNewWriterStream(ifID.toString(), fObj); //find it, new stream can return null//
                        if (dOut == null) {
                            // The last-write time is not updated here, so the next call sees the
                            // same gap and tries the split again.
                            continue;
                        }
                        // The new file's start row takes this batch's writeTime as its start
                        // index.
                        popluateFileMetatable(writeTime, ifID.toString(), fObj.getFileName());
                    }
                    long time = writeTime;
                    if (dataToWrite.containsKey(ifID)) {
                        LinkTops fd = (LinkTops) dataToWrite.get(ifID);
                        // Index i of each array is the minute writeTime + i * 60000; an array
                        // shorter than ten throws, and the outer catch then abandons the remaining
                        // ids and skips the split check.
                        long[] srcTraffic = fd.getOneMinSrcTraffic();
                        long[] srcPkts = fd.getOneMinSrcPackets();
                        long[] dstTraffic = fd.getOneMinDstTraffic();
                        long[] dstPkts = fd.getOneMinDstPackets();
                        for (int i = 0; i < 10; i++) {
                            // The field order in the record differs from the order of the getters
                            // above; every reader of these files depends on this order.
                            dOut.writeLong(time);
                            dOut.writeLong(srcTraffic[i]);
                            dOut.writeLong(dstTraffic[i]);
                            dOut.writeLong(srcPkts[i]);
                            dOut.writeLong(dstPkts[i]);
                            time += 60 * 1000;
                        }
                        // Flushing pushes the buffered bytes to the file, so its length counts
                        // whole records, which the end-index code divides by 40.
                        dOut.flush();
                        // The stored value is the time of the tenth record, writeTime + 540000,
                        // which the gap check of the next call compares against.
                        fObj.setLastWriteTime(time - 60 * 1000);

                    } else { // if interface not availbale in hashtable, then writing with 0 values for the 10 mins
                        // Zero records keep one record per minute even without data, so the record
                        // count matches the time span that populateEndIndex checks.
                        for (int i = 0; i < 10; i++) {
                            dOut.writeLong(time);
                            dOut.writeLong(0);
                            dOut.writeLong(0);
                            dOut.writeLong(0);
                            dOut.writeLong(0);
                            time += 60 * 1000;
                        }
                        dOut.flush();
                        fObj.setLastWriteTime(time - 60 * 1000);
                    }
                }
            } else {
                // no data available - writing 0 to all files
                Enumeration enu = fileMap.keys();
                // Same split logic as the branch above; only the written values differ.
                while (enu.hasMoreElements()) {
                    Integer ifID = (Integer) enu.nextElement();
                    FileData fObj = (FileData) fileMap.get(ifID);
                    DataOutputStream dOut = fObj.getFileWriter();
                    long lastWriteTime = fObj.getLastWriteTime();
                    long diff = 0;

                    if (lastWriteTime != 0) {
                        diff = (writeTime - lastWriteTime) / (1000 * 60);
                    } else {
                        diff = 1;
                        popluateFileMetatable(writeTime, ifID.toString(), fObj.getFileName());//populating start index of file
                    }
                    if (diff != 1) { //last written file is not now closer written file------ so file should be split.........//
                        populateEndIndex(lastWriteTime, ifID.toString(), fObj.getIsIPGrp());
                        dOut = getNewWriterStream(ifID.toString(), fObj); //find it, new stream can return null//
                        if (dOut == null) {
                            continue;
                        }
                        popluateFileMetatable(writeTime, ifID.toString(), fObj.getFileName());
                    }

                    long time = writeTime;
                    for (int i = 0; i < 10; i++) {
                        dOut.writeLong(time);
                        dOut.writeLong(0);
                        dOut.writeLong(0);
                        dOut.writeLong(0);
                        dOut.writeLong(0);
                        time += 60 * 1000;
                    }
                    dOut.flush();
                    fObj.setLastWriteTime(time - 60 * 1000);
                }
            }
            }
            nfLogger.finer("Finished writing file. Check for file split");
            // Runs after the lock is released; createNewFiles takes the lock itself. It is skipped
            // when an exception ends the write.
            chkForFileSplit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one FileMetaTable row with the id, writeTime, a -1 placeholder and the file name,
     * setting columns by position. Returns true when the row was added and false after a printed
     * failure; writeToFile does not look at the result.
     */
    private boolean popluateFileMetatable(long writeTime, String if_ID, String fileName) {
        try {
            DataObject metaDataObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Integer ifID = new Integer(if_ID);
            Row metaTblRecord = new Row("FileMetaTable");
            metaTblRecord.set(2, ifID);
            metaTblRecord.set(3, new Long(writeTime));
            metaTblRecord.set(4, new Long(-1));
            metaTblRecord.set(5, fileName);
            metaDataObj.addRow(metaTblRecord);
            NetFlowPersistenceRemote.getPersistence().add(metaDataObj);
            // Any new start row empties metaHash, including the names stored by the last split.
            metaHash.clear();//just clearing the hashtable
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;

        }
    }

    /**
     * Reads the local date and time and starts a split only on the 1st of the month between 00:10
     * and 00:19. Example: 00:15 on the 1st triggers it, while 00:20 or 00:15 on the 2nd does not.
     */
    public void chkForFileSplit() {
        Date timeNow = new Date(System.currentTimeMillis());
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(timeNow);
        int date = calendar.get(Calendar.DATE);
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);


        System.out.println("date and time=" + timeNow + " Need for split - checking");

        if (date == 1 && minute >= 10 && minute <= 19 && hour == 0) {
            nfLogger.finer("date and time=" + timeNow + " Need to split check is true - initiating splitting process");
            createNewFiles();
        }
    }

    /**
     * Closes every open file, opens a new one per id and resets its last-write time, then asks
     * NetFlowUtil to fill the end indexes of the closed files and runs the retention cleanup. The
     * new files get no start row here; the next writeToFile adds it.
     */
    public void createNewFiles() {
        System.out.println("create new called");
        // 1,210,000 ms is 20 minutes 10 seconds. Example: a split at 00:15:00 on the 1st gives a
        // name time of 23:54:50 on the previous day.
        Timestamp t = new Timestamp(System.currentTimeMillis() - 1210000L);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileTime = df.format(t);

        String dName = null;
        Integer rID = null;
        try {
            synchronized (fileMap) {
                Enumeration enu = fileMap.keys();
                while (enu.hasMoreElements()) {
                    Integer ifID = (Integer) enu.nextElement();
                    FileData fd = (FileData) fileMap.get(ifID);
                    DataOutputStream dOut = fd.getFileWriter();
                    // A close failure throws out of the loop; the ids not yet reached keep their
                    // old files, and the end-index fill and the cleanup are skipped.
                    dOut.close();
                    // A null router id is taken to mean an IP group, which decides the directory.
                    rID = NetFlowCacheMgr.getSingletonInstance().getRouterID(ifID);
                    if (rID != null) {
                        dName = "Router_" + String.valueOf(rID.intValue());
                    } else {
                        dName = "IPGRP_" + String.valueOf(ifID.intValue());
                    }
                    String fName = String.valueOf(ifID.intValue());
                    String dPath = System.getProperty("server.home") + File.separator + "data" + File.separator + dName;
                    File f = new File(dPath);
                    if (!f.exists()) {
                        f.mkdir();
                    }
                    fName = fileTime + "_" + fName;
                    String fPath = System.getProperty("server.home") + File.separator + "data" + File.separator + f.getName() + File.separator + fName + ".txt";

                    dOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(fPath), true)));
                    fd.setFStrObj(dOut);
                    fd.setFileName(fName);
                    fd.setLastWriteTime(0);// the next write populates the start index of the new file
                    metaHash.put(new Integer(ifID.intValue()), fName);
                }
            }
            nfLogger.finer("Finished splitting successfully. Going to populate end index for closed files");
            NetFlowUtil.getInstance().populateFileMetaTableEndIndex();
            // Because it is reached only from a split, cleanup runs once per split window.
            cleanupOldFiles();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    // Deletes closed files whose start index is older than the configured number of months,
    // together with their FileMetaTable entries.
    public static void cleanupOldFiles() {
        // Stays 0 when no property row is found or its value fails to parse, which puts the
        // boundary at the 1st of the current month.
        int oneMinVal = 0;
        String dName = null;
        // Reading the retention period in months from the System_Properties table
        Table sysProp = new Table("System_Properties");
        Column pID = new Column("System_Properties", "PROP_ID");
        Column paramValue = new Column("System_Properties", "PARAMVALUE");
        Criteria sysCri = new Criteria(new Column("System_Properties", "PARAMETER"), "ONE_MIN_FILE_CLEANUP_MONTHS", 0);
        SelectQueryImpl sysPropQry = new SelectQueryImpl(sysProp);
        sysPropQry.addSelectColumn(pID);
        sysPropQry.addSelectColumn(paramValue);
        sysPropQry.setCriteria(sysCri);
        System.out.println(" File-Cleanup - sys prop query object=" + sysPropQry);
        try {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().get(sysPropQry);
            Iterator itr = dataObject.getRows("System_Properties");
            while (itr.hasNext()) {
                Row sysRow = (Row) itr.next();
                String val = (String) sysRow.get("PARAMVALUE");
                // When several rows match, the last one read wins; a non-numeric value throws and
                // leaves the earlier value.
                oneMinVal = Integer.valueOf(val).intValue();

            }
        } catch (Exception excep) {
            excep.printStackTrace();
        }

        long timeNow = System.currentTimeMillis();
        // A month counts as 30 days, and the 30L keeps the product in long arithmetic. Example: 3
        // months gives 3 * 2,592,000,000 = 7,776,000,000 ms, that is 90 days back.
        long retainTimeMillis = timeNow - (oneMinVal * 30L * 24 * 60 * 60 * 1000);

        Date retainDate = new Date(retainTimeMillis);
        // These Date setters work in the default time zone and move the boundary back to midnight
        // on the 1st of the month that the 30-day arithmetic landed in.
        retainDate.setDate(1);//setting date to 1st of the month and time to 00.00.00
        retainDate.setHours(0);
        retainDate.setMinutes(0);
        retainDate.setSeconds(0);
        retainTimeMillis = retainDate.getTime();//the new long for 1st day of that month, 00:00:00 is retrieved ///
        Row fileMetaRow = null;
        Table fileMetaTable = new Table("FileMetaTable");
        Column ID = new Column("FileMetaTable", "ID");
        Column ifID = new Column("FileMetaTable", "INTERFACE_ID");
        Column fileName = new Column("FileMetaTable", "FILENAME");
        Criteria startIndexCri = new Criteria(new Column("FileMetaTable", "START_INDEX"), new Long(retainTimeMillis), 6);
        Criteria endIndexCri = new Criteria(new Column("FileMetaTable", "END_INDEX"), new Long(-1), 1);
        Criteria qryCri = startIndexCri.and(endIndexCri);
        SelectQueryImpl selectFileNameQry = new SelectQueryImpl(fileMetaTable);

        selectFileNameQry.addSelectColumn(ID);
        selectFileNameQry.addSelectColumn(ifID);
        selectFileNameQry.addSelectColumn(fileName);
        selectFileNameQry.setCriteria(qryCri);
        try {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().get(selectFileNameQry);
            Iterator iterator = dataObject.getRows("FileMetaTable");
            while (iterator.hasNext()) {
                fileMetaRow = (Row) iterator.next();
                Integer ifId = (Integer) fileMetaRow.get("INTERFACE_ID");
                String fName = (String) fileMetaRow.get("FILENAME");
                // As in createNewFiles, a null router id sends the lookup to the IP-group
                // directory.
                Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(ifId);
                if (rId != null) {
                    dName = "Router_" + String.valueOf(rId.intValue());
                } else {
                    dName = "IPGRP_" + String.valueOf(ifId.intValue());
                }
                ifId.toString();
                String fPath = System.getProperty("server.home") + File.separator + "data" + File.separator + dName + File.separator + fName + ".txt";
                File dataf = new File(fPath);
                // The row is deleted whether or not the file exists, so an entry whose file is
                // already gone is cleared too.
                if (dataf.exists()) {
                    dataf.delete();
                    NetFlowPersistenceRemote.getPersistence().delete(fileMetaRow);
                } else {
                    NetFlowPersistenceRemote.getPersistence().delete(fileMetaRow);
                }
            }
        } catch (Exception exception) {
            // A failure ends the loop: the row being handled is deleted if one was reached, and
            // the rows after it wait for the next cleanup.
            try {
                if (fileMetaRow != null) {
                    NetFlowPersistenceRemote.getPersistence().delete(fileMetaRow);
                }

            } catch (Exception e) {
                System.out.println(" Cannot delete FileMetaTable entry");

                e.printStackTrace();
            }

            exception.printStackTrace();
        }
    }

    /**
     * Ids arrive as strings and are parsed to Integer. A non-numeric id throws. A null status
     * counts as manage, as in handleLic; other values than manage, unmanage and delete do nothing.
     */
    public static void handleInterfaceStatus(Vector idColl, String status) {
        // Only one branch below can match a given status, so temp is filled at most once.
        Vector temp = new Vector();
        if (status == null || status.equalsIgnoreCase("manage")) {
            for (int i = 0; i < idColl.size(); i++) {
                temp.add(new Integer((String) idColl.get(i)));
            }
            updateFileMap(temp, false);
        }
        if ("unmanage".equalsIgnoreCase(status)) {
            for (int i = 0; i < idColl.size(); i++) {
                temp.add(new Integer((String) idColl.get(i)));
            }
            unManageFromFileMap(temp);
        }
        if ("delete".equalsIgnoreCase(status)) {
            for (int i = 0; i < idColl.size(); i++) {
                temp.add(new Integer((String) idColl.get(i)));
            }
            deleteInterfaces(temp);
        }


    }

    /**
     * Closes and forgets the streams of the given ids, then finds their FileMetaTable rows that
     * still carry -1 and stores as end index the time of the last complete record in each file.
     */
    public static void unManageFromFileMap(Vector idColl) {
        boolean update = false;
        synchronized (fileMap) {
            for (int i = 0; i < idColl.size(); i++) {
                Integer id = (Integer) idColl.get(i);
                if (fileMap.containsKey(id)) {
                    FileData fd = (FileData) fileMap.get(id);
                    DataOutputStream dOut = fd.getFileWriter();
                    try {
                        dOut.close();
                    } catch (Exception ex) {
                        System.out.println("Cannot close file");
                        ex.printStackTrace();
                    }
                    fileMap.remove(id);
                }
            }
        }
        Table fileMeta = new Table("FileMetaTable");
        // The -1 condition is combined below with the whole id list, so one query covers every id
        // passed in.
        Criteria endCri = new Criteria(new Column("FileMetaTable", "END_INDEX"), new Integer(-1), 0);
        int[] ids = new int[idColl.size()];
        for (int i = 0; i < idColl.size(); i++) {
            int id = ((Integer) idColl.get(i)).intValue();
            ids[i] = id;
        }
        endCri = endCri.and(new Criteria(new Column("FileMetaTable", "INTERFACE_ID"), ids, 8));

        SelectQueryImpl fmQry = new SelectQueryImpl(fileMeta);
        fmQry.addSelectColumn(new Column("FileMetaTable", "ID"));
        fmQry.addSelectColumn(new Column("FileMetaTable", "INTERFACE_ID"));
        fmQry.addSelectColumn(new Column("FileMetaTable", "FILENAME"));
        fmQry.setCriteria(endCri);
        try {
            DataObject datObj = NetFlowPersistenceRemote.getPersistence().get(fmQry);
            Iterator itr = datObj.getRows("FileMetaTable");
            String fPath;

            while (itr.hasNext()) {
                Row fmRow = (Row) itr.next();
                Integer ifID = (Integer) fmRow.get("INTERFACE_ID");
                String fName = (String) fmRow.get("FILENAME");
                Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(ifID);
                // Always looks in the router directory; a router lookup that returns null throws
                // here and the catch below ends the loop.
                String dName = "Router_" + String.valueOf(rId.intValue());
                ifID.toString();
                fPath = System.getProperty("server.home") + File.separator + "data" + File.separator + dName + File.separator + fName + ".txt";
                File dataf = new File(fPath);
                long lenOfFile = 0;
                if (dataf.exists()) {
                    update = true;
                    // Trailing bytes of a partial record are cut off. Example: 410 bytes become
                    // 400, which is ten whole records.
                    lenOfFile = dataf.length() - (dataf.length() % 40);
                    if (lenOfFile >= 40) {
                        // the end index is the time of the last complete record
                        RandomAccessFile rFilePtr = new RandomAccessFile(dataf, "r");
                        long len = lenOfFile;
                        // The last complete record begins 40 bytes before the rounded length, and
                        // its first long is its time. Example: 400 bytes gives an offset of 360.
                        long readFrom = len - 40;
                        rFilePtr.seek(readFrom);
                        long endIndex = rFilePtr.readLong();
                        rFilePtr.close();
                        fmRow.set("END_INDEX", new Long(endIndex));
                        datObj.updateRow(fmRow);
                    } else {
                        // With fewer than 40 bytes only the row is removed; the file itself stays
                        // on disk.
                        NetFlowPersistenceRemote.getPersistence().delete(fmRow);
                    }
                }
                // updating fileMetaTable
                if (update) {
                    // Once any file has been found the flag stays true, so the whole DataObject is
                    // written back after every later row as well.
                    NetFlowPersistenceRemote.getPersistence().update(datObj);
                }
            }


        } catch (Exception e) {
            System.out.println("exception caught");
            e.printStackTrace();
        }

    }

    /**
     * Closes and forgets the streams of the given ids, then deletes every file listed for them in
     * FileMetaTable together with its row, open or closed. A row whose file no longer exists is
     * left in the table.
     */
    public static void deleteInterfaces(Vector idColl) {
        synchronized (fileMap) {
            for (int i = 0; i < idColl.size(); i++) {
                Integer ifID = (Integer) idColl.get(i);
                if (fileMap.containsKey(ifID)) {
                    FileData fd = (FileData) fileMap.get(ifID);
                    DataOutputStream dOut = fd.getFileWriter();
                    try {
                        dOut.close();
                    } catch (Exception ex) {
                        System.out.println("Exception caught here");
                        ex.printStackTrace();
                    }
                    fileMap.remove(ifID);
                }
            }
        }
        Table fmTbl = new Table("FileMetaTable");
        int[] ids = new int[idColl.size()];
        for (int i = 0; i < idColl.size(); i++) {
            int id = (((Integer) idColl.get(i)).intValue());
            ids[i] = id;

        }
        // Unlike unManageFromFileMap, there is no end-index condition, so rows for finished files
        // are included.
        Criteria cri = new Criteria(new Column("FileMetaTable", "INTERFACE_ID"), ids, 8);
        SelectQueryImpl fmQry = new SelectQueryImpl(fmTbl);
        fmQry.addSelectColumn(new Column("FileMetaTable", "ID"));
        fmQry.addSelectColumn(new Column("FileMetaTable", "INTERFACE_ID"));
        fmQry.addSelectColumn(new Column("FileMetaTable", "FILENAME"));
        fmQry.setCriteria(cri);
        try {
            DataObject fmDO = NetFlowPersistenceRemote.getPersistence().get(fmQry);
            Iterator itr = fmDO.getRows("FileMetaTable");

            while (itr.hasNext()) {
                Row fmRow = (Row) itr.next();
                Integer ifID = (Integer) fmRow.get("INTERFACE_ID");
                String fName = (String) fmRow.get("FILENAME");
                Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(ifID);
                // Always uses the router directory, as in unManageFromFileMap.
                String dName = "Router_" + String.valueOf(rId.intValue());
                ifID.toString();
                String fPath = System.getProperty("server.home") + File.separator + "data" + File.separator + dName + File.separator + fName + ".txt";
                File dataf = new File(fPath);
                if (dataf.exists()) {
                    dataf.delete();
                    NetFlowPersistenceRemote.getPersistence().delete(fmRow);
                }

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Closes the open FileMetaTable rows of one id after checking each file against the expected
     * time span. writeTime is the time of the last record written, and a file passes only if its
     * record count ends exactly there; a passing file gets writeTime as its end index and is made
     * read-only, while a failing or short file is deleted with its row.
     */
    private void populateEndIndex(long writeTime, String ifID, boolean isIPGrp) {
        Table fmTbl = new Table("FileMetaTable");
        Criteria endCri = new Criteria(new Column("FileMetaTable", "END_INDEX"), new Integer(-1), 0);
        endCri = endCri.and(new Criteria(new Column("FileMetaTable", "INTERFACE_ID"), new Integer(ifID), 0));

        SelectQueryImpl fmQry = new SelectQueryImpl(fmTbl);
        fmQry.addSelectColumn(new Column("FileMetaTable", "ID"));
        fmQry.addSelectColumn(new Column("FileMetaTable", "INTERFACE_ID"));
        fmQry.addSelectColumn(new Column("FileMetaTable", "FILENAME"));
        fmQry.addSelectColumn(new Column("FileMetaTable", "START_INDEX"));
        fmQry.setCriteria(endCri);
        // The directory is built once for all rows, from the IP-group flag passed in.
        String path = System.getProperty("server.home") + File.separator + "data";
        boolean updateFlg = false;
        Integer rID = null;
        if (isIPGrp) {
            path += File.separator + "IPGRP_" + ifID;
        } else {
            rID = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(ifID));
            String dName = "Router_" + String.valueOf(rID.intValue());
            path += File.separator + dName;

        }

        try {
            DataObject datObj = NetFlowPersistenceRemote.getPersistence().get(fmQry);
            Iterator itr = datObj.getRows("FileMetaTable");
            File f = null;
            while (itr.hasNext()) {
                Row fmRow = (Row) itr.next();
                String fName = (String) fmRow.get("FILENAME");
                // START_INDEX must be a non-null Long; otherwise the cast fails and the outer
                // catch ends the loop.
                long startTime = ((Long) fmRow.get("START_INDEX")).longValue();
                try {
                    String fPath = path + File.separator + fName + ".txt";
                    f = new File(fPath);
                    if (f.exists()) {

                        // validating and making end index entry
                    long lenOfFile = f.length() - (f.length() % 40);
                        // Fewer than 40 bytes means not even one whole record, so the file and its
                        // row are removed in the else branch below.
                        if (lenOfFile >= 40) {
                            // Minutes after the first record. Example: 400 bytes give (400 - 40) /
                            // 40 = 9, so the expected end is startTime + 540000.
                            long availMin = (lenOfFile - 40) / 40;
                            long expectedEndIndex = startTime + availMin * 60 * 1000;
                            // A mismatch means the count of records does not fit the span from the
                            // start index to the last write, so the file cannot be read by
                            // position and is discarded.
                            if (expectedEndIndex == writeTime) {
                                fmRow.set("END_INDEX", new Long(writeTime));
                                datObj.updateRow(fmRow);
                                f.setReadOnly();
                                updateFlg = true;
                            } else {
                                System.out.println("not valid file. need to delete");
                                f.delete();
                                NetFlowPersistenceRemote.getPersistence().delete(fmRow);
                            }
                        } else {
                            System.out.println("File is not in readable form.");
                            f.delete();
                            NetFlowPersistenceRemote.getPersistence().delete(fmRow);
                        }
                    }

                   
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure on one row removes that row and moves on to the next one.
                    NetFlowPersistenceRemote.getPersistence().delete(fmRow);
                }
            }
                
            // update end index entries
            if (updateFlg) {
                // All end indexes set above are written back in a single update.
                NetFlowPersistenceRemote.getPersistence().update(datObj);
            }
        } catch (Exception e) {
            System.out.println("Updating metatable failed.....File storage error...");
            e.printStackTrace();
        }
    }

    // Handles ip group status changes
    public void changeIPGrpState(Integer grID, String task) {
        // The task is compared ignoring case; a null task throws. Disable and disableAll close the
        // group's file and store the time of its last complete record as end index, delete removes
        // every file and row of the group, and enable and enableAll register the group again. Any
        // other task does nothing.
        boolean update = false;
        if (task.equalsIgnoreCase("disable") || task.equalsIgnoreCase("disableAll")) { /////disabling the ip grp
            synchronized (fileMap) {
                if (fileMap.containsKey(grID)) {
                    FileData fd = (FileData) fileMap.get(grID);
                    DataOutputStream dOut = fd.getFileWriter();
                    try {
                        dOut.close();
                    } catch (Exception ex) {
                        System.out.println("Cannot close file");
                        ex.printStackTrace();
                    }
                    fileMap.remove(grID);
                }
            }
            Table fileMeta = new Table("FileMetaTable");
            Criteria endCri = new Criteria(new Column("FileMetaTable", "END_INDEX"), new Integer(-1), 0);
            endCri = endCri.and(new Criteria(new Column("FileMetaTable", "INTERFACE_ID"), grID, 0));

            SelectQueryImpl fmQry = new SelectQueryImpl(fileMeta);
            fmQry.addSelectColumn(new Column("FileMetaTable", "ID"));
            fmQry.addSelectColumn(new Column("FileMetaTable", "INTERFACE_ID"));
            fmQry.addSelectColumn(new Column("FileMetaTable", "FILENAME"));
            fmQry.setCriteria(endCri);
            try {
                DataObject datObj = NetFlowPersistenceRemote.getPersistence().get(fmQry);
                Iterator itr = datObj.getRows("FileMetaTable");
                String fPath;
                while (itr.hasNext()) {
                    Row fmRow = (Row) itr.next();
                    String fName = (String) fmRow.get("FILENAME");
                    String dName = "IPGRP_" + String.valueOf(grID.intValue());
                    fPath = System.getProperty("server.home") + File.separator + "data" + File.separator + dName + File.separator + fName + ".txt";
                    File dataf = new File(fPath);
                    long lenOfFile = 0;
                    if (dataf.exists()) {
                        update = true;
                        lenOfFile = dataf.length() - (dataf.length() % 40);
                        // Unlike unManageFromFileMap, a file shorter than one record is deleted
                        // along with its row.
                        if (lenOfFile >= 40) {
                            RandomAccessFile rFilePtr = new RandomAccessFile(dataf, "r");
                            long len = lenOfFile;
                            long readFrom = len - 40;
                            rFilePtr.seek(readFrom);
                            long endIndex = rFilePtr.readLong();
                            rFilePtr.close();
                            fmRow.set("END_INDEX", new Long(endIndex));
                            datObj.updateRow(fmRow);
                        } else {
                            System.out.println("No dat entry available - less than 40 bytes in the file or corrupted file. Deleting file and removing meta table entry ");
                            dataf.delete();
                            NetFlowPersistenceRemote.getPersistence().delete(fmRow);
                        }
                    }
                    // updating fileMetaTable
                    if (update) {
                        // As in unManageFromFileMap, once set the flag causes a write-back after
                        // every later row.
                        NetFlowPersistenceRemote.getPersistence().update(datObj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (task.equalsIgnoreCase("delete")) { // deleting the ip group removes its files and all its meta table entries
            synchronized (fileMap) {
                if (fileMap.containsKey(grID)) {
                    FileData fd = (FileData) fileMap.get(grID);
                    DataOutputStream dOut = fd.getFileWriter();
                    try {
                        dOut.close();
                    } catch (Exception ex) {
                        System.out.println("Exception caught here");
                        ex.printStackTrace();
                    }
                    fileMap.remove(grID);
                }
            }
            Table fmTbl = new Table("FileMetaTable");
            // All rows of the group are selected, whatever their end index.
            Criteria cri = new Criteria(new Column("FileMetaTable", "INTERFACE_ID"), grID, 0);
            SelectQueryImpl fmQry = new SelectQueryImpl(fmTbl);
            fmQry.addSelectColumn(new Column("FileMetaTable", "ID"));
            fmQry.addSelectColumn(new Column("FileMetaTable", "INTERFACE_ID"));
            fmQry.addSelectColumn(new Column("FileMetaTable", "FILENAME"));
            fmQry.setCriteria(cri);
            try {
                DataObject fmDO = NetFlowPersistenceRemote.getPersistence().get(fmQry);
                Iterator itr = fmDO.getRows("FileMetaTable");

                while (itr.hasNext()) {
                    Row fmRow = (Row) itr.next();
                    String fName = (String) fmRow.get("FILENAME");
                    String dName = "IPGRP_" + String.valueOf(grID.intValue());

                    String fPath = System.getProperty("server.home") + File.separator + "data" + File.separator + dName + File.separator + fName + ".txt";
                    File dataf = new File(fPath);
                    if (dataf.exists()) {
                        dataf.delete();
                        NetFlowPersistenceRemote.getPersistence().delete(fmRow);
                    } else {
                        NetFlowPersistenceRemote.getPersistence().delete(fmRow);
                    }


                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else if (task.equalsIgnoreCase("enable") || task.equalsIgnoreCase("enableAll")) { // enabling the ip group
            // Passing true skips the interface-state check and uses the IPGRP_ directory.
            updateFileMap(grID, true);
        }

    }

    /**
     * Each element must be a String holding an integer; a non-numeric element throws, and the ids
     * after it are not handled.
     */
    public void changeIPGrpState(Vector ipID, String task) {
        for (int i = 0; i < ipID.size(); i++) {
            String ip_id = (String) ipID.get(i);
            changeIPGrpState(new Integer(ip_id), task);
        }
    }
}
