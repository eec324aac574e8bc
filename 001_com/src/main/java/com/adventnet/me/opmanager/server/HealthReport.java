/*
 * Keeps one lazily created HealthReport whose java.util.Timer, once InitializeHealhReportTimer is
 * called, repeatedly rebuilds the SERVERDIAGNOSTICS table. Each run deletes all rows, then inserts
 * performance polls and interface polls whose latest sample is missing or older than
 * DIAGNOSTICS_CONSECUTIVE_TIME times that poll's period. Time-conversion SQL is chosen by database
 * name, with separate text for MYSQL, POSTGRESQL and MSSQL. The interface query first picks which
 * IfHCRaw archive table to read through getIfHCRawTable, and every write goes through
 * executeAction on a locked back-end connection.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.me.opmanager.server.intfmonitoring.IntfDataTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.ResultSet;
import java.util.Timer;
import java.util.TimerTask;

public class HealthReport {

    /**
     * Set lazily under the class lock in getInstance.
     */
    private static HealthReport healthRepInstance = null;

    private Timer hlrtTimer = null;

    /**
     * Private so getInstance is the only way in; an error while creating the timer is printed and
     * leaves hlrtTimer null.
     */
    private HealthReport() {
        try {
                hlrtTimer = new Timer();
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * Synchronized so concurrent first callers all receive the same instance.
     */
    public static synchronized HealthReport getInstance()
    {
        if (healthRepInstance == null) {
            healthRepInstance = new HealthReport();
        }
        return healthRepInstance;
    }

    /**
     * Delay and period are string settings in milliseconds; each call adds another fixed-rate task
     * to the same timer, so one call is expected.
     */
    public void InitializeHealhReportTimer() {
        long delay = Long.parseLong((String) OpManagerServerUtil.systemSettingsProps.get("DIAGNOSTICS_SCHEDULE_DELAY"));
        long period = Long.parseLong((String) OpManagerServerUtil.systemSettingsProps.get("DIAGNOSTICS_SCHEDULE_PERIOD"));
        hlrtTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Caught here because an exception escaping a TimerTask ends the Timer
                        // thread and stops later runs.
                        try {
                                executeHealthRepQry();
                            } catch (Exception ec) {
                                ec.printStackTrace();
                            }
                        }
                }, delay, period);
    }

    /**
     * The DELETE runs first so the table holds only this run's rows; executeAction keeps its own
     * errors, so one failed statement does not stop the next.
     */
    private void executeHealthRepQry()
    {
        try {
            String delQry = "DELETE FROM SERVERDIAGNOSTICS";
            String dbname = PureServerUtils.getDatabaseName();
            String consecutiveTime = (String) OpManagerServerUtil.systemSettingsProps.get("DIAGNOSTICS_CONSECUTIVE_TIME");
            executeAction(delQry);
            executeAction(perfMonQry(dbname,consecutiveTime));
            executeAction(intfQuery(dbname,consecutiveTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an INSERT ... SELECT whose inner subquery takes, per POLLID in today's raw table, the
     * largest TTIME (epoch milliseconds divided by 1000 to seconds) as a timestamp; the LEFT JOIN
     * to PolledData keeps polls with no sample today, with a null time.
     */
    private String perfMonQry(String dbname, String consecutiveTime) {
        String todaysRawTable = ReportUtil.getInstance().getTodayRawTableName();
        StringBuffer permonQuery = new StringBuffer("INSERT INTO SERVERDIAGNOSTICS SELECT POLLID,PROTOCOL,LASTCOLLECTEDTIME FROM ");
        permonQuery.append("(SELECT AGENT,PolledData.id AS POLLID,PolledData.PROTOCOL AS PROTOCOL,LASTCOLLECTEDTIME,PolledData.PERIOD AS PERIOD  FROM PolledData LEFT JOIN");
        if (dbname.equals("MYSQL")) {
            permonQuery.append(" (SELECT POLLID,FROM_UNIXTIME(MAX(TTIME)/1000) AS LASTCOLLECTEDTIME FROM "+todaysRawTable+" GROUP BY POLLID )");
        } else if (dbname.equals("POSTGRESQL")) {
            permonQuery.append(" (SELECT POLLID,to_timestamp(MAX(TTIME)/1000) AS LASTCOLLECTEDTIME FROM "+todaysRawTable+" GROUP BY POLLID )");
        } else if (dbname.equals("MSSQL")) {
            // SQL Server gets seconds added to 1970-01-01, then shifted by the gap between GETDATE
            // and GETUTCDATE to convert UTC into server local time.
            permonQuery.append(" (SELECT POLLID,DATEADD(ms, DATEDIFF(ms, GETUTCDATE(), GETDATE()), dateadd(ss,((MAX(TTIME))/1000),'1970-01-01')) AS LASTCOLLECTEDTIME FROM "+todaysRawTable+" GROUP BY POLLID )");
        }
        // Drops the listed poll names, then inactive polls, the listed protocols and the IPSLA
        // policy.
        permonQuery.append(" AS temp  ON temp.POLLID=PolledData.ID WHERE PolledData.NAME NOT IN ('hrStorageType_RAM','hrStorageAllocationUnits_RAM','hrStorageUsed_RAM','hrStorageType','hrStorageAllocationUnits','esxTotal_RAM','vmUsed_RAM','IntfStats') ");
        permonQuery.append(" AND ACTIVE='true' AND PROTOCOL NOT IN ('SPOLL','VIWebService','VI_SPOLL','VIWMI','HWMON') AND POLICYNAME !='IPSLA') AS temp2");
        if (dbname.equals("MYSQL")) {
            // A poll is kept when it has no sample today or its last sample is at or before now
            // minus consecutiveTime*PERIOD seconds; now is embedded as a literal at build time,
            // and with consecutiveTime 3 and PERIOD 300 the cutoff is 900,000 ms, 15 minutes
            // earlier.
            permonQuery.append(" WHERE (temp2.LASTCOLLECTEDTIME IS NULL OR (temp2.LASTCOLLECTEDTIME <=  FROM_UNIXTIME(("+System.currentTimeMillis()+" - ("+consecutiveTime+" * PERIOD  * 1000))/1000)))");
        } else if (dbname.equals("POSTGRESQL")) {
            // The cast makes the final multiplication by 1000 run in bigint.
            permonQuery.append(" WHERE (temp2.LASTCOLLECTEDTIME IS NULL OR (temp2.LASTCOLLECTEDTIME <=  to_timestamp(("+System.currentTimeMillis()+" - ("+consecutiveTime+" * PERIOD  * 1000 :: bigint))/1000)))");
        } else if (dbname.equals("MSSQL")) {
            permonQuery.append(" WHERE (temp2.LASTCOLLECTEDTIME IS NULL OR (temp2.LASTCOLLECTEDTIME <= DATEADD(ms, DATEDIFF(ms, GETUTCDATE(), GETDATE()), DATEADD(ss,(("+System.currentTimeMillis()+" - ("+consecutiveTime+" * PERIOD * 1000))/1000),'1970-01-01'))))");
        }
        return permonQuery.toString();
    }

    private String intfQuery(String dbname,String consecutiveTime) {
        String table = null;
        // First choice: the current IfHCRaw table (ENDTIME=-1), if it started before now minus the
        // longest IntfStats period in ms, so it already spans one full poll interval.
        String qry = "SELECT ARCHIVETABLENAME FROM MetaTable WHERE LOOKUPTABLENAME='IfHCRaw' AND ENDTIME=-1 AND FROMTIME < (("+System.currentTimeMillis()+") - (SELECT MAX(PERIOD) * 1000  FROM PolledData WHERE NAME='IntfStats'))";
        table = getIfHCRawTable(qry);
        if(table == null || table.equals("")) {
           // Otherwise look for an older table whose ENDTIME falls within that longest period
           // before the current table's FROMTIME.
           qry = "SELECT ARCHIVETABLENAME FROM MetaTable WHERE LOOKUPTABLENAME='IfHCRaw' AND ENDTIME!=1 AND ENDTIME > ((SELECT FROMTIME FROM MetaTable WHERE LOOKUPTABLENAME='IfHCRaw' AND ENDTIME=-1) - (SELECT MAX(period) * 1000 FROM PolledData WHERE NAME='IntfStats'))";
           table = getIfHCRawTable(qry);
        }
        if(table == null || table.equals("")) {
           // Last fallback when neither lookup returned a name.
           table = IntfDataTableHandler.getInstance().getIfHCRaw();
        }
        // Every interface row is stored with the literal protocol 'Intfstats'.
        StringBuffer intfQuery = new StringBuffer("INSERT INTO SERVERDIAGNOSTICS SELECT POLLID,'Intfstats',coltime");
        intfQuery.append(" FROM (SELECT p.ID AS POLLID,coltime,p.PERIOD AS DEVICEPOLLINTERVAL");
        // Only managed objects of type Interface with STATE=1 count, each paired with its
        // PolledData rows through PARENTOBJ.
        intfQuery.append(" FROM ManagedObject mo INNER JOIN PolledData p ON p.PARENTOBJ=mo.NAME AND mo.TYPE='Interface' AND mo.STATE=1");
        // Latest COLLECTIONTIME per interface id from the chosen table, left-joined on MOID so
        // interfaces without samples keep a null coltime and are reported.
        intfQuery.append(" LEFT JOIN  (SELECT ID,MAX(COLLECTIONTIME) AS coltime FROM "+table+" GROUP BY ID) AS temp ON temp.ID=mo.MOID ) temp2");

        if (dbname.equals("MYSQL")) {
            intfQuery.append(" WHERE ( temp2.coltime IS NULL OR (temp2.coltime <=  FROM_UNIXTIME(("+System.currentTimeMillis()+" - ("+consecutiveTime+" * DEVICEPOLLINTERVAL * 1000))/1000)))");
        } else if (dbname.equals("POSTGRESQL")) {
            intfQuery.append(" WHERE ( temp2.coltime IS NULL OR (temp2.coltime <=  to_timestamp(("+System.currentTimeMillis()+" - ("+consecutiveTime+" * DEVICEPOLLINTERVAL * 1000))/1000)))");
        } else if (dbname.equals("MSSQL")) {
            intfQuery.append(" WHERE ( temp2.coltime IS NULL OR (temp2.coltime <=  DATEADD(ms, DATEDIFF(ms, GETUTCDATE(), GETDATE()), dateadd(ss,(("+System.currentTimeMillis()+" - ("+consecutiveTime+" * DEVICEPOLLINTERVAL * 1000))/1000),'1970-01-01'))))");
        }
        return intfQuery.toString();
    }

    /**
     * Runs the statement only if a back-end connection could be locked for this thread; errors are
     * printed, not rethrown, and the connection is returned in finally whether or not the lock
     * succeeded.
     */
    public void executeAction(String statement)
    {
         try {
                if (NmsUtil.relapi.getConnectionPool().lockBEConnectionForCurrentThread()) {
                   NmsUtil.relapi.getConnectionPool().executeUsingBECon(statement);
                }
            } catch (Exception ex) {
              ex.printStackTrace();
            } finally {
              try {
                NmsUtil.relapi.getConnectionPool().returnBEConnection();
              } catch (Exception e) {
                e.printStackTrace();
              }
        }
    }

    /**
     * Returns IFHCRAW_ followed by the first column of the first row, so a stored name N gives
     * IFHCRAW_N; it returns null when there are no rows or the query fails, which sends intfQuery
     * on to its next choice.
     */
    public String getIfHCRawTable(String qry) {
        ResultSet rs = null;
        String tableName = null;
        try {
            rs = NmsUtil.relapi.query(qry);
            if(rs.next()) {
              tableName = "IFHCRAW_"+rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
               if(rs != null) {
                  rs.close();
               }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return tableName;
    }
}
