/*
 * Removes aged flow tables and their meta table rows, and sends a low-disk mail when free space
 * drops below a set share. executeProcess picks one of two paths. On the VW database,
 * executeVWProcess walks the meta tables from NFTableQueryInfo over VW connections; otherwise
 * executeNormalProcess runs the configured process SQL through dropTables and dropTables1 over
 * RelationalAPI connections. Both paths first drop by age against a retention cutoff, then keep
 * dropping while free disk space stays below the cleanup percentage. NetFlowUtil.mailsentFlag is
 * shared state: it is set after a mail succeeds and cleared once space recovers, so a further mail
 * waits for the next drop.
 */
package com.adventnet.netflow.utils.dm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.la.util.TransactionHandler;
import com.adventnet.la.util.dm.DMProcessConfig;
import com.adventnet.la.util.dm.DMProcessHandler;
import com.adventnet.la.util.dm.DMTask;
import com.adventnet.la.util.dm.DMTaskConfig;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFMetaTable;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.netflow.vectorwise.VWEngine;
import com.adventnet.netflow.vectorwise.VWEngineLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * executeNormalProcess reads config, so setConfig must run before executeProcess on the non-VW
 * path.
 */
public class NFRawCleanUpProcessor extends DMProcessHandler {

    DMProcessConfig config = null;
    DMTaskConfig taskConfig = null;
    /**
     * Directory whose disk is measured for free space on both paths.
     */
    String home = System.getProperty("server.home");
    /**
     * Read once per instance and compared to "postgres" and "mysql" with no null check, so on the
     * non-VW path the property must be set.
     */
    String dbType = System.getProperty("dbType");
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    RelationalAPI rapi = RelationalAPI.getInstance();

    @Override
    public void setConfig(DMProcessConfig config, DMTaskConfig taskConfig, DMTask task) {
        // super runs first so the base handler also holds the configs; the two fields give the
        // methods below direct references.
        super.setConfig(config, taskConfig, task);
        this.config = config;
        this.taskConfig = taskConfig;
    }

    /**
     * isVWDB is checked on every run. Only the normal path passes exceptions on to the caller; the
     * VW path prints them and returns.
     */
    public void executeProcess() throws Exception {
        if (VWServiceUtil.isVWDB()) {
            executeVWProcess();
        }
        else {
            executeNormalProcess();
        }
    }

    /**
     * Works in three stages: drops by the configured retention age, then drops driven by disk
     * space from the oldest hour onward, then the low-space mail check. Any exception is printed
     * and rethrown.
     */
    public void executeNormalProcess() throws Exception {
        final LinkedHashMap queries = config.getProcessSQL();
        long freeSpace = 0;
        long totalSpace = 0;
        long timeInterval = 0;
        // Room for 15 statements, indexes 0 to 14, which are exactly the slots the seven
        // dropTables calls below read.
        String sql[] = new String[15];
        int count = 0;
        // The configured process SQL keys hold the queries in a fixed order:
        // sql[1] drops a table, the other pairs list and delete meta table entries.
        for (Iterator i = queries.keySet().iterator(); i.hasNext(); ) {
            // The map's keys, not its values, are the statements. LinkedHashMap iterates in
            // insertion order, and that order fixes which index each statement lands in.
            sql[count] = (String)i.next();
            if (sql == null) {
                continue;
            }
            ++count;
        }
        try {
            if (dbType.equals("postgres")) {
                // Commits any transaction already open before dropTables begins and commits its
                // own, one per table.
                TransactionHandler.getInstance().commit();
            }
            Vector v = executeQuery("select RAW_CLEANUP_HOURS from NetFlow_Properties");
            if (v.size() > 0) {
                // Hours become milliseconds: 48 gives 48*3600000 = 172800000. A missing or NULL
                // value leaves the vector empty and the interval 0. A non-numeric value throws
                // NumberFormatException, which is rethrown below.
                timeInterval = Long.parseLong((String)v.get(0)) * 60L * 60L * 1000L;
            }
            if (timeInterval == 0L) {
                // A zero or missing retention falls back to one hour rather than dropping
                // everything up to now.
                timeInterval = 3600000L;
            }
            // Cutoff for the age pass. With 48 hours retained, a table whose second list column
            // lies before now minus 172800000 ms is dropped.
            final Timestamp time2Weekb4 = new Timestamp(System.currentTimeMillis() - timeInterval);
            // Each call pairs a list query with its delete statement, and all seven share the drop
            // statement sql[1]: (0,2), (3,4), (5,6), up to (13,14).
            dropTables(sql[0], sql[1], sql[2], time2Weekb4);
            dropTables(sql[3], sql[1], sql[4], time2Weekb4);
            dropTables(sql[5], sql[1], sql[6], time2Weekb4);
            dropTables(sql[7], sql[1], sql[8], time2Weekb4);
            dropTables(sql[9], sql[1], sql[10], time2Weekb4);
            dropTables(sql[11], sql[1], sql[12], time2Weekb4);
            dropTables(sql[13], sql[1], sql[14], time2Weekb4);
            if (System.getProperty("os.name").startsWith("Linux")) {
                // The Linux value is multiplied by 1000 while the Windows value is used as is. On
                // any other OS freeSpace stays 0, which skips the whole space and mail stage.
                freeSpace = NetFlowUtil.getFreeSpaceOnLinux(this.home) * 1000L;
            }
            else if (System.getProperty("os.name").startsWith("Windows")) {
                freeSpace = NetFlowUtil.getFreeSpaceOnWindows(this.home);
            }
            totalSpace = NetFlowUtil.getTotalDiskSpace();
            // Requiring both values to be non-zero keeps the ratio below from dividing by zero.
            if (totalSpace != 0L && freeSpace != 0L) {
                int percentage = 0;
                int mailPercentage = 0;
                // Each parameter is read with its own query: the cleanup percentage and the mail
                // percentage.
                final Vector v2 = executeQuery("select PARAMVALUE from System_Properties where PARAMETER='RAW_CLEANUP_PERCENTAGE'");
                final Vector v2m = executeQuery("select PARAMVALUE from System_Properties where PARAMETER='FREESPACE_MAIL_PERCENTAGE'");
                if (v2.size() > 0) {
                    percentage = Integer.parseInt((String)v2.get(0));
                }
                if (v2m.size() > 0) {
                    mailPercentage = Integer.parseInt((String)v2m.get(0));
                }
                // Space-driven drops run only for mysql and postgres, and only when
                // RAW_CLEANUP_PERCENTAGE is non-zero.
                if (percentage != 0 && (this.dbType.equals("mysql") || this.dbType.equals("postgres"))) {
                    // Drop the oldest hour of tables from each meta table while free disk space stays below the limit
                    while ((float)freeSpace / (float)totalSpace * 100.0f < percentage) {
                        boolean isEmpty = true;
                        String query = null;
                        long minStartIndex = 0L;
                        // Rows with END_INDEX -1 are left out of both the minimum and the drop
                        // list. min() over no rows yields NULL, which executeQuery skips, giving
                        // an empty vector.
                        final Vector v3 = executeQuery("select min(START_INDEX) from RawMetaTable where END_INDEX != -1");
                        if (v3.size() > 0) {
                            minStartIndex = Long.parseLong((String)v3.get(0));
                            // Takes every table that starts within an hour of the oldest one, with
                            // the sum done by the database. For example, a minimum of 1000000
                            // gives the bound START_INDEX < 1000000 + 3600000 = 4600000.
                            query = "select LOOKUP_TABLENAME, END_INDEX from RawMetaTable where START_INDEX < " + minStartIndex + " + 3600000 and  END_INDEX != -1";
                            nfLogger.finer("query is :" + query);
                            // A true result means nothing was listed, and that ends the whole
                            // while loop.
                            isEmpty = dropTables1(query, sql[1], sql[2]);
                            if (isEmpty) {
                                break;
                            }
                            // Free space is re-read only after the raw meta table pass, so the
                            // loop condition sees what that pass freed but not what the later
                            // tables free in the same round.
                            if (System.getProperty("os.name").startsWith("Linux")) {
                                freeSpace = NetFlowUtil.getFreeSpaceOnLinux(this.home) * 1000L;
                            }
                            else if (System.getProperty("os.name").startsWith("Windows")) {
                                freeSpace = NetFlowUtil.getFreeSpaceOnWindows(this.home);
                            }
                        }
                        // Each remaining meta table repeats the raw step with its own delete
                        // statement, sql[4] through sql[14]. An empty pass on any of them breaks
                        // the loop, so the meta tables after it are not cleaned in that round.
                        final Vector v4 = executeQuery("select min(START_INDEX) from MEDIANET_MetaTable where END_INDEX != -1");
                        if (v4.size() > 0) {
                            minStartIndex = Long.parseLong((String)v4.get(0));
                            query = "select LOOKUP_TABLENAME, END_INDEX from MEDIANET_MetaTable where START_INDEX < " + minStartIndex + " + 3600000 and  END_INDEX != -1";
                            isEmpty = dropTables1(query, sql[1], sql[4]);
                            if (isEmpty) {
                                break;
                            }
                        }
                        final Vector v5 = executeQuery("select min(START_INDEX) from APPFLOW_MetaTable where END_INDEX != -1");
                        if (v5.size() > 0) {
                            minStartIndex = Long.parseLong((String)v5.get(0));
                            query = "select LOOKUP_TABLENAME, END_INDEX from APPFLOW_MetaTable where START_INDEX < " + minStartIndex + " + 3600000 and  END_INDEX != -1";
                            isEmpty = dropTables1(query, sql[1], sql[6]);
                            if (isEmpty) {
                                break;
                            }
                        }
                        final Vector v6 = executeQuery("select min(START_INDEX) from ARTFlow_MetaTable where END_INDEX != -1");
                        if (v6.size() > 0) {
                            minStartIndex = Long.parseLong((String)v6.get(0));
                            query = "select LOOKUP_TABLENAME, END_INDEX from ARTFlow_MetaTable where START_INDEX < " + minStartIndex + " + 3600000 and  END_INDEX != -1";
                            isEmpty = dropTables1(query, sql[1], sql[8]);
                            if (isEmpty) {
                                break;
                            }
                        }
                        final Vector v7 = executeQuery("select min(START_INDEX) from QoSFlow_MetaTable where END_INDEX != -1");
                        if (v7.size() > 0) {
                            minStartIndex = Long.parseLong((String)v7.get(0));
                            query = "select LOOKUP_TABLENAME, END_INDEX from QoSFlow_MetaTable where START_INDEX < " + minStartIndex + " + 3600000 and  END_INDEX != -1";
                            isEmpty = dropTables1(query, sql[1], sql[10]);
                            if (isEmpty) {
                                break;
                            }
                        }
                        final Vector v8 = executeQuery("select min(START_INDEX) from QoSDrop_MetaTable where END_INDEX != -1");
                        if (v8.size() > 0) {
                            minStartIndex = Long.parseLong((String)v8.get(0));
                            query = "select LOOKUP_TABLENAME, END_INDEX from QoSDrop_MetaTable where START_INDEX < " + minStartIndex + " + 3600000 and  END_INDEX != -1";
                            isEmpty = dropTables1(query, sql[1], sql[12]);
                            if (isEmpty) {
                                break;
                            }
                        }
                        final Vector v9 = executeQuery("select min(START_INDEX) from UrlFlow_MetaTable where END_INDEX != -1");
                        if (v9.size() > 0) {
                            minStartIndex = Long.parseLong((String)v9.get(0));
                            query = "select LOOKUP_TABLENAME, END_INDEX from UrlFlow_MetaTable where START_INDEX < " + minStartIndex + " + 3600000 and  END_INDEX != -1";
                            isEmpty = dropTables1(query, sql[1], sql[14]);
                            if (isEmpty) {
                                break;
                            }
                        }
                        // query stays null only when all seven minimum queries returned no row.
                        // With no tables left, free space cannot change, so without this break the
                        // loop would never end.
                        if (query == null) {
                            break;
                        }
                    }
                }
                // Clears the sent flag once space is back above the mail percentage, so the next
                // drop below it sends a new mail.
                if (NetFlowUtil.mailsentFlag && (float)freeSpace / (float)totalSpace * 100.0f > mailPercentage) {
                    NetFlowUtil.mailsentFlag = false;
                    this.nfLogger.finer("Resetting mailsent flag : " + (float)freeSpace / (float)totalSpace * 100.0f);
                }
                this.nfLogger.finer("mailsentflag value : " + NetFlowUtil.mailsentFlag);
                // Mails the default address only when no mail is marked sent, a mail percentage is
                // set, and space is below it. The flag is set only when sending succeeds, so a
                // failed send is attempted again on the next run while space stays low.
                if (!NetFlowUtil.mailsentFlag && mailPercentage != 0 && (float)freeSpace / (float)totalSpace * 100.0f < mailPercentage) {
                    final String DEmail = AlertGroupManager.getSingletonInstance().getDefaultEmailAddr();
                    final MailServerSettings newmail = MailServerSettings.getInstance();
                    final boolean success = newmail.sendFreespaceMail(mailPercentage, DEmail);
                    if (success) {
                        NetFlowUtil.mailsentFlag = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            // Rethrown so the caller of executeProcess sees the failure after it is printed.
            ex.printStackTrace();
            throw ex;
        }
    }

    private long getDropInterval() {
        final String interval_unit = (String)this.taskConfig.getParameter("interval_unit");
        final String interval = (String)this.taskConfig.getParameter("interval");
        long mul = 0L;
        if (interval_unit != null && interval != null) {
            if (interval_unit.equalsIgnoreCase("hour")) {
                mul = 3600000L;
            }
            else if (interval_unit.equalsIgnoreCase("minute")) {
                mul = 60000L;
            }
            else if (interval_unit.equalsIgnoreCase("second")) {
                mul = 1000L;
            }
            final long val = new Long(interval);
            return mul * val;
        }
        return mul;
    }

    /**
     * Lists tables with sql1. For each one older than the cutoff, it runs the drop statement and,
     * only if that succeeded, the meta delete, with $#dropTblName# replaced by the table name.
     * Errors are printed, not rethrown, so one failing meta table does not stop the other calls.
     */
    private void dropTables(final String sql1, final String sql2, final String sql3, final Timestamp time2Weekb4) {
        Connection con = null;
        try {
            Vector tblList = new Vector();
            // The list is read in full on its own connection before the connection used for the
            // drops is opened.
            tblList = getRawMetaTblList(sql1);
            con = getConnection();
            for (int j = 0; j < tblList.size(); ++j) {
                final Vector v = (Vector)tblList.get(j);
                final String dropTblName = (String)v.get(0);
                // Column two holds epoch milliseconds as a Long, unboxed by the cast.
                final Timestamp tblTime = new Timestamp((long)v.get(1));
                if (tblTime.before(time2Weekb4)) {
                    // The pattern is a regex, hence the escaped $. replaceAll swaps every
                    // placeholder in the drop statement, while replaceFirst swaps only the first
                    // one in the delete.
                    final String dropSql = sql2.replaceAll("\\$#dropTblName#", dropTblName);
                    if (this.dbType.equals("postgres")) {
                        // On postgres, each table's drop and delete share one begin/commit pair.
                        TransactionHandler.getInstance().begin();
                    }
                    boolean result = executeUpdate(dropSql, con);
                    // When the drop fails, the meta row is kept, so the table is listed again on
                    // the next run.
                    if (result) {
                        final String delSql = sql3.replaceFirst("\\$#dropTblName#", dropTblName);
                        result = executeUpdate(delSql, con);
                    }
                    if (this.dbType.equals("postgres")) {
                        TransactionHandler.getInstance().commit();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (con != null) {
                    con.close();
                }
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Works like dropTables but with no age check: every listed table is dropped, and the meta
     * delete runs even if the drop failed. Returns true when the list query gave no rows or
     * failed, and the caller's space loop uses that to stop.
     */
    private boolean dropTables1(final String sql1, final String sql2, final String sql3) {
        boolean isEmpty = true;
        Connection con = null;
        try {
            Vector tblList = new Vector();
            tblList = getRawMetaTblList(sql1);
            con = getConnection();
            for (int j = 0; j < tblList.size(); ++j) {
                isEmpty = false;
                final Vector v = (Vector)tblList.get(j);
                final String dropTblName = (String)v.get(0);
                final Timestamp tblTime = new Timestamp((long)v.get(1));
                final String dropSql = sql2.replaceAll("\\$#dropTblName#", dropTblName);
                if (this.dbType.equals("postgres")) {
                    TransactionHandler.getInstance().begin();
                }
                boolean result = executeUpdate(dropSql, con);
                final String delSql = sql3.replaceFirst("\\$#dropTblName#", dropTblName);
                result = executeUpdate(delSql, con);
                if (this.dbType.equals("postgres")) {
                    TransactionHandler.getInstance().commit();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (con != null) {
                    con.close();
                }
            }
            catch (Exception ex) {}
        }
        return isEmpty;
    }

    /**
     * Returns one two-element Vector per row: column 1 as a String, and column 2 as a Long through
     * getLong, where SQL NULL reads as 0. On any failure it returns the rows read so far, possibly
     * none.
     */
    public static Vector getRawMetaTblList(final String query) {
        final Vector wholeVector = new Vector();
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            con = getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                final Vector v = new Vector();
                v.addElement(rs.getString(1));
                v.addElement(rs.getLong(2));
                wholeVector.add(v);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return wholeVector;
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
            }
            catch (Exception ex) {}
        }
        return wholeVector;
    }

    /**
     * Runs one statement on the caller's connection and reports success as a boolean instead of
     * throwing. It closes only the statement; the connection stays open for the caller.
     */
    public static boolean executeUpdate(final String query, final Connection con) {
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.executeUpdate(query);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception ex) {}
        }
        return true;
    }

    /**
     * Collects column 1 of each row as a String, skipping SQL NULLs, so callers test size()
     * instead of checking for null. On error it returns whatever was gathered so far.
     */
    public static Vector executeQuery(final String query) {
        final Vector wholeVector = new Vector();
        ResultSet rs = null;
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                if (rs.getString(1) != null) {
                    wholeVector.addElement(rs.getString(1));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return wholeVector;
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return wholeVector;
    }

    /**
     * Returns null when RelationalAPI fails; callers then fail at createStatement inside their own
     * try blocks.
     */
    public static Connection getConnection() {
        Connection con = null;
        try {
            con = RelationalAPI.getInstance().getConnection();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return con;
    }

    /**
     * Order here is the age pass, then the mail check, then the space-driven passes. The mail
     * check therefore sees only the space freed by the age pass. rawCleanPer[0] is the cleanup
     * percentage and rawCleanPer[1] the mail percentage, as the log line shows.
     */
    private void executeVWProcess() {
        long freeSpace = 0;
        long totalSpace = 0;
        final int rawRetainHrs = NetFlowUtil.getRawCleanUPHours();
        final int [] rawCleanPer = NetFlowUtil.getRawCleanPerc();
        VWEngineLogger.getInstance().write("Cleanup : RawRetainHrs-"+rawRetainHrs+" | diskspace-"+rawCleanPer[0]+"% | mail-"+rawCleanPer[1]+"%");
        // Cutoff in epoch milliseconds: with 24 hours retained, leastIndex = now - 86400000.
        long leastIndex = System.currentTimeMillis() - rawRetainHrs * 60L * 60L * 1000L;
        try {
            final NFMetaTable[] metatblList = NFTableQueryInfo.getInstance().getMetaTableList();
            for (int m = 0, mJ = metatblList.length; m < mJ; ++m) {
                final String metatblname = metatblList[m].getMetaTableName();
                // Whole tables that ended before the cutoff are dropped first. Then rows older
                // than the cutoff are deleted from tables that started before it.
                dropVWTable(metatblname, leastIndex);
                deleteVWTable(metatblname, leastIndex);
            }
            // Uses the same scaling as the normal path, except that every non-Windows OS uses the
            // Linux helper.
            freeSpace = System.getProperty("os.name").startsWith("Windows") ? NetFlowUtil.getFreeSpaceOnWindows(this.home) : NetFlowUtil.getFreeSpaceOnLinux(this.home) * 1000L;
            totalSpace = NetFlowUtil.getTotalDiskSpace();
            if (NetFlowUtil.mailsentFlag && (float)freeSpace / (float)totalSpace * 100.0f > rawCleanPer[1]) {
                NetFlowUtil.mailsentFlag = false;
                this.nfLogger.finer("Resetting mailsent flag : " + (float)freeSpace / (float)totalSpace * 100.0f);
            }
            if (!NetFlowUtil.mailsentFlag && rawCleanPer[1] != 0 && (float)freeSpace / (float)totalSpace * 100.0f < rawCleanPer[1]) {
                final String DEmail = AlertGroupManager.getSingletonInstance().getDefaultEmailAddr();
                final MailServerSettings newmail = MailServerSettings.getInstance();
                final boolean success = newmail.sendFreespaceMail(rawCleanPer[1], DEmail);
                if (success) {
                    NetFlowUtil.mailsentFlag = true;
                }
            }
            boolean lessFreeSpace = (((float)freeSpace / (float)totalSpace * 100.0f < rawCleanPer[0])? true : false);
            // On a local database, move the cutoff forward three hours at a time until enough space is free
            while (lessFreeSpace && VWEngine.localDB) {
                // Each step adds 10800000 ms, so from now-24h the cutoff moves to now-21h,
                // now-18h, and onward.
                leastIndex += 10800000L;
                for (int m = 0, mJ = metatblList.length; m < mJ; ++m) {
                    final String metatblname = metatblList[m].getMetaTableName();
                    dropVWTable(metatblname, leastIndex);
                    deleteVWTable(metatblname, leastIndex);
                }
                freeSpace = System.getProperty("os.name").startsWith("Windows") ? NetFlowUtil.getFreeSpaceOnWindows(this.home) : NetFlowUtil.getFreeSpaceOnLinux(this.home) * 1000L;
                lessFreeSpace = (((float)freeSpace / (float)totalSpace * 100.0f < rawCleanPer[0])? true : false);
                // The loop ends once the cutoff passes the current time, even if space never
                // recovers.
                if (leastIndex > System.currentTimeMillis()) {
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the names of tables whose end_index is before the cutoff, then drops each table and
     * removes its meta row on a second VW connection. END_INDEX -1 rows are never selected. The
     * first failure stops the remaining tables for this meta table.
     */
    private void dropVWTable(final String metaTable, final long leastIndex) {
        Connection con = null;
        Statement stmt1 = null;
        ResultSet rs = null;
        try {
            final String rawQuery = "select lookup_tablename from " + metaTable + " where end_index < " + leastIndex + " and end_index != -1";
            Vector tbl = new Vector();
            tbl = getTblNm(rawQuery);
            con = VWEngine.getInstance().getVWConnection();
            stmt1 = con.createStatement();
            if (tbl != null) {
                for (int i = 0; i < tbl.size(); ++i) {
                    // The if exists clause keeps an already missing table from raising an error,
                    // so its meta row is still deleted.
                    stmt1.executeUpdate("drop table if exists " + (String)tbl.get(i));
                    stmt1.executeUpdate("delete from " + metaTable + " where LOOKUP_TABLENAME ='" + (String)tbl.get(i) + "'");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (con != null) {
                    con.close();
                }
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Trims rows rather than dropping tables. Each table that started before the cutoff loses its
     * rows with collection_time earlier than the cutoff. Tables that dropVWTable has just removed
     * are not listed, because their meta rows are already gone.
     */
    private void deleteVWTable(final String metaTable, final long leastIndex) {
        Connection con = null;
        Statement stmt1 = null;
        ResultSet rs = null;
        try {
            final String rawQuery = "select lookup_tablename from " + metaTable + " where start_index < " + leastIndex;
            Vector tbl = new Vector();
            tbl = getTblNm(rawQuery);
            con = VWEngine.getInstance().getVWConnection();
            stmt1 = con.createStatement();
            if (tbl != null) {
                for (int i = 0; i < tbl.size(); ++i) {
                    // The cutoff is written inside quotes as Timestamp.toString(), in yyyy-mm-dd
                    // hh:mm:ss.fffffffff form and the JVM's time zone.
                    stmt1.executeUpdate("delete from " + (String)tbl.get(i) + " where collection_time < '" + new Timestamp(leastIndex).toString() + "'");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (con != null) {
                    con.close();
                }
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Reads column 1 of each row over a VW connection. It returns the names gathered before any
     * error, and never returns null.
     */
    private Vector getTblNm(final String query) {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        final Vector tbl = new Vector();
        int i = 0;
        try {
            con = VWEngine.getInstance().getVWConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()){
                tbl.addElement(rs.getString(1));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return tbl;
    }
}
