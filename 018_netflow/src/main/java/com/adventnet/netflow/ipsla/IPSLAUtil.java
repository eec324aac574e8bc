/*
 * Collects the static helpers that the IP SLA screens and jobs call to read and write threshold
 * limits, VoIP jitter and echo settings, and notification profiles. Most readers query the user
 * table first and use the matching Default table only when the user table gives nothing. Writes go
 * through DataAccess with WritableDataObject rows or UpdateQuery objects, while lookups of
 * interfaces, map links and monitor types open their own JDBC connection from RelationalAPI and
 * close it in a finally block. The only instance state is a scheduler that is created and started
 * when getInstance first builds the singleton. Static helpers such as number parsing, license
 * checks, date parsing and string joining need no instance.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.nbar.scheduler.Scheduler;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p> IPSLAUtil is a utility class for all IPSLA modules</p>
 */
public class IPSLAUtil {

    /**
     * UDP_PATH_ECHO is derived from UDP_ECHO, so the two operation codes stay consecutive at 1 and
     * 2.
     */
    public static final int UDP_ECHO = 1;
    public static final int UDP_PATH_ECHO = UDP_ECHO + 1;
    /**
     * isAllowedToAddMonitors(String, int) reads this as a floor: when existing plus requested
     * monitors total this many or fewer, adding is allowed whatever the license says.
     */
    public static final int NO_OF_BUFFER_MONITORS = 1;
    public static final String IPSLA_TAB_NAME = "IP SLA";

    /**
     * Lazily set by getInstance and never reset, so every caller after the first gets the same
     * object and the same scheduler.
     */
    private static IPSLAUtil handle = null ;

    public static final double FULL_CIRCLE_ANGLE = 360;
    public static final double HALF_CIRCLE_ANGLE = 180;
    public static final double BV_IMAGE_WIDTH = 600;
    public static final double BV_IMAGE_HEIGHT = 350;
    public static final double FULL_BV_IMAGE_WIDTH = 700;
    public static final double FULL_BV_IMAGE_HEIGHT = 550;
    /**
     * These ids are the switch keys in getThresholdValuesForProbe and the THRESHOLD_ID values put
     * into rows by getUpperAndLowerForProbeGrp; MOS_THRESHOLD is the only id whose limits
     * getThresholdTemplate reads as doubles, the others are read with getInt.
     */
    public static final int RTT_THRESHOLD = 1;
    public static final int MOS_THRESHOLD = 2;
    public static final int JITTER_THRESHOLD = 7;
    public static final int PACKETLOSS_THRESHOLD = 8;
    public static final int LATENCY_THRESHOLD = 9;
    /**
     * Equal to Integer.MAX_VALUE, the largest value an int can hold.
     */
    public static final int OPERATIONID_MAX = 2147483647;
    /**
     * getNoOfAvailMonitors compares against WANMONITOR, and getMonitorTypeConstant compares
     * against VOIPMONITOR; both comparisons are case-sensitive equals.
     */
    public static final String WANMONITOR = "WANMonitor";
    public static final String VOIPMONITOR = "VoIPMonitor";
    public static final String VIDEOMONITOR = "video";

    /**
     * Holds the scheduler built in initialize; it is set once, in the constructor, and handed out
     * by getScheduler.
     */
    Scheduler schd = null;

    /**
     * Private so the only way to build the object is getInstance; building it runs initialize,
     * which creates and starts the scheduler.
     */
    private IPSLAUtil() {
        initialize();
    }

    private void initialize() {
        // The scheduler is started right after creation, so getScheduler never returns a scheduler
        // that has not been started.
        schd = Scheduler.createScheduler("IPSLA_TRIGGER_PATHECHO", 1);
        schd.start();
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each build an
     * instance and start two schedulers.
     */
    public static synchronized IPSLAUtil getInstance() {
        if (handle == null) {
            handle = new IPSLAUtil();
        }
        return handle;
    }

    public Scheduler getScheduler() {
        return schd;
    }

    /**
     * Parses through the Integer constructor, so only a plain decimal int is accepted: "12" gives
     * 12, while "12a", " 12", null or a value past the int range all throw and give default_value.
     */
    public static int getNumber(String str, int default_value) {
        try {
            return new Integer(str).intValue();
        } catch (Exception e) {
            return default_value;
        }
    }

    /** 
     * Converts a numeric string into integer
     * @param arg Input string.
     */
    public static int getNumber(String arg) {
        // Same parsing as getNumber(String, int) with a default of -1, so a failed parse and a
        // real input of "-1" return the same value.
        int varid = -1;
        try {
            varid = (new Integer(arg)).intValue();
        } catch (Exception e) {
            return -1;
        }
        return varid;
    }

    /** 
     * Converts a numeric string into integer
     * @param arg Input string.
     */
    public static int getInt(String arg) {
        // Behaves exactly like getNumber(String): "42" gives 42 and anything unparseable,
        // including null, gives -1.
        int varid = -1;
        try {
            varid = (new Integer(arg)).intValue();
        } catch (Exception e) {
            return -1;
        }
        return varid;
    }

    /**
     * Double parsing accepts forms such as "2.5", "1e3" or " 7 " with surrounding blanks; null or
     * text that is not a number returns -1.0, which cannot be told apart from a real "-1".
     */
    public static double getDouble(String arg) {
        double varid = -1;
        try {
            varid = (new Double(arg)).doubleValue();
        } catch (Exception e) {
            return -1;
        }
        return varid;
    }

    /**
     * Returns a boxed Integer; on any parse failure the boxed default is returned instead.
     */
    public static Integer getInteger(String str, int default_value) {
        try {
            return new Integer(str);
        } catch (Exception e) {
        }
        return new Integer(default_value);
    }

    /**
     * Returns the given time in user readable format
     * @param l Time in millis.
     * @param timeZone time zone (not used)
     */
    public static String printDate(long l, String timeZone) {
        // The timeZone argument is not read; formatting uses the JVM default zone and locale. The
        // KK pattern counts hours 0 to 11, so 13:05 prints as 01:05:00 PM and noon prints as 00
        // with PM.
        Date date = new Date(l);

        DateFormat df = new java.text.SimpleDateFormat("EEE, d MMM yyyy KK:mm:ss aaa");
        return df.format(date);
    }

    /** 
     * Divides two BIGINT numbers
     * @param i Dividend number as String
     * @param j Divisor number as String
     */
    public static long divide(String i, String j) {
        // Only null or the exact text "0" is caught here and gives 0; other forms of zero such as
        // "00" reach BigInteger.divide and throw ArithmeticException. The quotient is truncated
        // toward zero, so "7" over "2" gives 3, and longValue keeps only the low 64 bits of a
        // larger quotient.
        if (j == null || j.equals("0")) {
            return 0;
        }
        BigInteger ib = new BigInteger(i);
        BigInteger jb = new BigInteger(j);
        return ib.divide(jb).longValue();
    }

    /** 
     * Get the Threshold Values from the database .
     */
    public static Map getThresholdUpperlimit() {

        // Keys are the raw THRESHOLD_ID objects from the query rows and values are their
        // ERROR_LIMIT, kept in row order by the LinkedHashMap.
        Map ThresholdMap = new LinkedHashMap();
        List list = new ArrayList();
        try {
            String qry = "select THRESHOLD_ID,ERROR_LIMIT from IpslaThresholdLimits";
            list = IPSLADBUtil.executeQuery(qry);
            // The default table is read only when the user table returns no rows; if the first
            // query throws, the catch skips the default query too and an empty map comes back.
            if (list.size() == 0) {
                String dqry = "select THRESHOLD_ID,ERROR_LIMIT from DefaultIpslaThresholdLimits";
                list = IPSLADBUtil.executeQuery(dqry);
            }
            for (int i = 0; i < list.size(); i++) {
                Properties props = (Properties) list.get(i);
                ThresholdMap.put(props.get("THRESHOLD_ID"), props.get("ERROR_LIMIT"));
            }
        } catch (Exception e) {
            System.err.println(" Error: could not get IpslaThresholdLimits");
            e.printStackTrace();
        }

        return ThresholdMap;
    }

    /**
     * Unlike the upper and lower limit readers, keys are turned into strings with + "", so a
     * caller can look up "7", and each value is the whole row holding both WARNING_LIMIT and
     * ERROR_LIMIT.
     */
    public static Map getThresholdLimits() {

        Map thresholdMap = new LinkedHashMap();
        List list = new ArrayList();
        try {
            String qry = "select THRESHOLD_ID,WARNING_LIMIT,ERROR_LIMIT from IpslaThresholdLimits";
            list = IPSLADBUtil.executeQuery(qry);
            if (list.size() == 0) {
                String dqry = "select THRESHOLD_ID,WARNING_LIMIT,ERROR_LIMIT from DefaultIpslaThresholdLimits";
                list = IPSLADBUtil.executeQuery(dqry);
            }
            for (int i = 0; i < list.size(); i++) {
                Properties props = (Properties) list.get(i);
                thresholdMap.put(props.get("THRESHOLD_ID") + "", props);
            }
        } catch (Exception e) {
            System.err.println(" Error: could not get IpslaThresholdLimits");
            e.printStackTrace();
        }

        return thresholdMap;
    }

    /**
     * Reads only the first row that the generated query returns for the probe. A rising column
     * gives ERROR_LIMIT and the falling column gives WARNING_LIMIT; for JITTER_THRESHOLD (7) the
     * result is RISING_JITTER as ERROR_LIMIT and FALLING_JITTER as WARNING_LIMIT. An id with no
     * case, such as 43, leaves the keys empty and the map stays empty, as it does for a null or
     * empty probeId or no rows.
     */
    public static Map getThresholdValuesForProbe(String probeId, int thresholdId) {
        Map result = new HashMap();
        if (probeId == null || probeId.equals("")) {
            return result;
        }
        String thresholdValuesQry = IpslaQueryGenerator.getInstance().getThresholdValuesForProbe(probeId);
        List list = IPSLADBUtil.executeQuery(thresholdValuesQry);

        if (!list.isEmpty()) {
            Map thresholdData = (Map) list.get(0);
            String warningThresholdKey = "";
            String errorThresholdKey = "";
            switch (thresholdId) {
                case IPSLAUtil.RTT_THRESHOLD:
                    errorThresholdKey = "RISING_RTT";
                    warningThresholdKey = "FALLING_RTT";
                    break;
                case IPSLAUtil.MOS_THRESHOLD:
                    errorThresholdKey = "RISING_MOS";
                    warningThresholdKey = "FALLING_MOS";
                    break;
                case IPSLAUtil.JITTER_THRESHOLD:
                    errorThresholdKey = "RISING_JITTER";
                    warningThresholdKey = "FALLING_JITTER";
                    break;
                case IPSLAUtil.PACKETLOSS_THRESHOLD:
                    errorThresholdKey = "RISING_PACKETLOSS";
                    warningThresholdKey = "FALLING_PACKETLOSS";
                    break;
                case IPSLAUtil.LATENCY_THRESHOLD:
                    errorThresholdKey = "RISING_LATENCY";
                    warningThresholdKey = "FALLING_LATENCY";
                    break;
            }
            // The error key is set in every case branch, so testing it alone tells whether
            // thresholdId matched one of the five known ids.
            if (!errorThresholdKey.equals("")) {
                result.put("ERROR_LIMIT", thresholdData.get(errorThresholdKey));
                result.put("WARNING_LIMIT", thresholdData.get(warningThresholdKey));
            }
        }
        return result;
    }

    /** 
     * Get the Threshold Values from the database .
     */
    public static Map getThresholdLowerlimit() {

        // Mirror of getThresholdUpperlimit that maps each THRESHOLD_ID to WARNING_LIMIT, with the
        // same fallback to the default table only when the user table is empty.
        Map ThresholdMap = new LinkedHashMap();
        List list = new ArrayList();
        try {
            String qry = "select THRESHOLD_ID,WARNING_LIMIT from IpslaThresholdLimits";
            list = IPSLADBUtil.executeQuery(qry);
            if (list.size() == 0) {
                String dqry = "select THRESHOLD_ID,WARNING_LIMIT from DefaultIpslaThresholdLimits";
                list = IPSLADBUtil.executeQuery(dqry);
            }
            for (int i = 0; i < list.size(); i++) {
                Properties props = (Properties) list.get(i);
                ThresholdMap.put(props.get("THRESHOLD_ID"), props.get("WARNING_LIMIT"));
            }
        } catch (Exception e) {
            System.err.println(" Error: could not get IpslaThresholdLimits");
            e.printStackTrace();
        }

        return ThresholdMap;
    }

    /**
     * Add User Selected Profile in the Database .
     * @param properties Properties containing  Key
     * @exception com.adventnet.persistence.DataAccessException
     */
    public static void saveSelectedProfile(Properties properties) throws DataAccessException {
        // Inserts a new IPSLAUserSelectedProfile row from the "profileId" and "profilestatus"
        // keys, passing the values as they are; DataAccessException from the insert reaches the
        // caller.
        DataObject SaveprofileDO = new WritableDataObject();
        Row profileRow = new Row("IPSLAUserSelectedProfile");
        profileRow.set("PROFILEID", properties.get("profileId"));
        profileRow.set("STATUS", properties.get("profilestatus"));
        SaveprofileDO.addRow(profileRow);
        DataAccess.add(SaveprofileDO);
    }

    /**
     * Update User Selected Profile in the Database .
     * @param properties Properties containing  Key
     * @exception com.adventnet.persistence.DataAccessException
     */
    public static void updateSelectedProfile(Properties properties) throws DataAccessException {
        // Filters on PROFILEID using the string form of the "profileId" value; a missing
        // "profilestatus" key makes toString throw NullPointerException before any update runs.
        UpdateQuery s = new UpdateQueryImpl("IPSLAUserSelectedProfile");
        Criteria c = new Criteria(new Column("IPSLAUserSelectedProfile", "PROFILEID"), properties.get("profileId") + "", 0);
        s.setCriteria(c);
        s.setUpdateColumn("STATUS", properties.get("profilestatus").toString());
        DataAccess.update(s);
    }

    /**
     * Returns the default User Selected Profile list.
     * @return List
     * @exception com.adventnet.persistence.DataAccessException
     */
    public static List getSelectedProfile() throws DataAccessException {
        // Reads nothing from the database; each call builds a new list holding one fixed profile
        // map with id "1".
        List profileList = new ArrayList();
        HashMap profilemap = new LinkedHashMap();
        profilemap.put("profileid", "1");
        profilemap.put("profilename", "Play Sound");
        profilemap.put("profileaction", "Run Program");
        profileList.add(profilemap);
        return profileList;
    }

    /**
     * Add Voip Settings in the Database .
     * @param properties Properties containing  Key
     * @param typeOfOperation
     * @exception com.adventnet.persistence.DataAccessException
     */
    public static void saveVoipSettingsTemplate(Properties properties, int typeOfOperation) throws DataAccessException {
        // The row ID is typeOfOperation, the same key UpdateVoipSettingsTemplate and
        // getVoipSettingsTemplate use, so each operation type has its own template row. Values are
        // stored as they come from properties, with no conversion to numbers.
        DataObject SaveVoipSettingsDO = new WritableDataObject();
        Row VoipSettingsRow = new Row("VOIPJitterSettingsTemplate");
        VoipSettingsRow.set("ID", typeOfOperation);
        VoipSettingsRow.set("SOURCE_PORT", properties.get("SOURCE_PORT"));
        VoipSettingsRow.set("DESTINATION_PORT", properties.get("DESTINATION_PORT"));
        VoipSettingsRow.set("SIMULATED_VOIPCODECID", properties.get("SIMULATED_VOIPCODECID"));
        VoipSettingsRow.set("POLL_INTERVAL", properties.get("POLL_INTERVAL"));
        VoipSettingsRow.set("TIMEOUT", properties.get("TIMEOUT"));
        VoipSettingsRow.set("TYPE_OF_SERVICE", properties.get("TYPE_OF_SERVICE"));
        VoipSettingsRow.set("MOS_ADV_FACTOR", properties.get("MOS_ADV_FACTOR"));
        SaveVoipSettingsDO.addRow(VoipSettingsRow);
        DataAccess.add(SaveVoipSettingsDO);
    }

    /**
     * Add Threshold Values in the Database .
     * @param properties Properties containing  Key
     * @exception com.adventnet.persistence.DataAccessException
     */
    public static void saveThresholdTemplate(Properties properties) throws DataAccessException {
        // Both limits are converted to Double before the row is built, so a missing key throws
        // NullPointerException and a non-numeric value throws NumberFormatException before
        // anything is written.
        DataObject SaveThresholdDO = new WritableDataObject();
        Row ThresholdRow = new Row("IpslaThresholdLimits");
        ThresholdRow.set("THRESHOLD_ID", properties.get("THRESHOLD_ID"));
        ThresholdRow.set("WARNING_LIMIT", new Double(properties.get("WARNING_LIMIT").toString()));
        ThresholdRow.set("ERROR_LIMIT", new Double(properties.get("ERROR_LIMIT").toString()));
        SaveThresholdDO.addRow(ThresholdRow);
        DataAccess.add(SaveThresholdDO);
    }

    /**
     * Add Echo Settings in the Database .
     * @param properties Properties containing  Key
     * @exception com.adventnet.persistence.DataAccessException
     */
    public static void saveEchoSettingsTemplate(Properties properties) throws DataAccessException {
        // The ID is fixed at 1 because the echo readers and updater only ever address row 1. Each
        // of the four settings must be present and parse as an int, or the method throws before
        // DataAccess.add.
        DataObject SaveEchoSettingsDO = new WritableDataObject();
        Row EchoSettingsRow = new Row("EchoSettingsTemplate");
        EchoSettingsRow.set("ID", new Integer(1));
        EchoSettingsRow.set("ECHOPAYLOAD", new Integer(properties.get("ECHOPAYLOAD").toString()));
        EchoSettingsRow.set("POLL_INTERVAL", new Integer(properties.get("POLL_INTERVAL").toString()));
        EchoSettingsRow.set("TIMEOUT", new Integer(properties.get("TIMEOUT").toString()));
        EchoSettingsRow.set("TYPE_OF_SERVICE", new Integer(properties.get("TYPE_OF_SERVICE").toString()));
        SaveEchoSettingsDO.addRow(EchoSettingsRow);
        DataAccess.add(SaveEchoSettingsDO);
    }

    /**
     * Update Threshold Values in the Database .
     * @param properties Properties containing  Key,Value
     * @return void
     * @exception com.adventnet.persistence.DataAccessException
     */
    public static void UpdateThresholdTemplate(Properties properties) throws DataAccessException {

        // Only the limits whose value is not the empty string are put in the update, so a caller
        // can change one limit and keep the other. Every key must still be present, because equals
        // is called on the value and a null value throws.
        UpdateQuery s = new UpdateQueryImpl("IpslaThresholdLimits");
        Criteria c = new Criteria(new Column("IpslaThresholdLimits", "THRESHOLD_ID"), properties.get("THRESHOLD_ID").toString(), 0);
        s.setCriteria(c);
        if (!properties.get("WARNING_LIMIT").equals("")) {
            s.setUpdateColumn("WARNING_LIMIT", new Double(properties.get("WARNING_LIMIT").toString()));
        }
        if (!properties.get("ERROR_LIMIT").equals("")) {
            s.setUpdateColumn("ERROR_LIMIT", new Double(properties.get("ERROR_LIMIT").toString()));
        }
        DataAccess.update(s);
    }

    /**
     * Update Threshold Values in the Database .
     * @param properties Properties containing  Key,Value
     * @return void
     * @exception com.adventnet.persistence.DataAccessException
     */
    public static void ModifyThresholdTemplate(Properties properties, String rise, String fall) throws DataAccessException {

        // rise and fall are column names chosen by the caller, for example "RISING_RTT" and
        // "FALLING_RTT": WARNING_LIMIT is written to the fall column and ERROR_LIMIT to the rise
        // column, the same pairing getThresholdValuesForProbe reads back. Empty values leave their
        // column unchanged.
        UpdateQuery s = new UpdateQueryImpl("ThresholdValues");
        Criteria c = new Criteria(new Column("ThresholdValues", "PROBEGROUP_ID"), properties.get("PROBEGROUP_ID"), 0);
        s.setCriteria(c);
        if (!properties.get("WARNING_LIMIT").equals("")) {
            s.setUpdateColumn(fall, new Double(properties.get("WARNING_LIMIT").toString()));
        }
        if (!properties.get("ERROR_LIMIT").equals("")) {
            s.setUpdateColumn(rise, new Double(properties.get("ERROR_LIMIT").toString()));
        }
        DataAccess.update(s);
    }

    /**
     * Update Threshold Values in the Database .
     * @param properties Properties containing  Key,Value
     * @return void
     * @exception com.adventnet.persistence.DataAccessException
     */
    public static void ModifyThresholdTemplateVoip(Properties properties) throws DataAccessException {
        // Every listed key must be present and numeric, since each value is converted before
        // DataAccess.update runs; the MOS limits are stored as Double and all other limits as
        // Integer.
        UpdateQuery s = new UpdateQueryImpl("ThresholdValues");
        Criteria c = new Criteria(new Column("ThresholdValues", "PROBEGROUP_ID"), properties.get("PROBEGROUP_ID"), 0);
        s.setCriteria(c);
        s.setUpdateColumn("FALLING_MOS", new Double(properties.get("FALLING_MOS").toString()));
        s.setUpdateColumn("RISING_MOS", new Double(properties.get("RISING_MOS").toString()));
        s.setUpdateColumn("FALLING_JITTER", new Integer(properties.get("FALLING_JITTER").toString()));
        s.setUpdateColumn("RISING_JITTER", new Integer(properties.get("RISING_JITTER").toString()));
        s.setUpdateColumn("FALLING_PACKETLOSS", new Integer(properties.get("FALLING_PACKETLOSS").toString()));
        s.setUpdateColumn("RISING_PACKETLOSS", new Integer(properties.get("RISING_PACKETLOSS").toString()));
        s.setUpdateColumn("FALLING_RTT", new Integer(properties.get("FALLING_RTT").toString()));
        s.setUpdateColumn("RISING_RTT", new Integer(properties.get("RISING_RTT").toString()));
        s.setUpdateColumn("FALLING_LATENCY", new Integer(properties.get("FALLING_LATENCY").toString()));
        s.setUpdateColumn("RISING_LATENCY", new Integer(properties.get("RISING_LATENCY").toString()));
        s.setUpdateColumn("FALLING_IPDV", new Integer(properties.get("FALLING_LATENCY").toString()));
        s.setUpdateColumn("RISING_IPDV", new Integer(properties.get("RISING_LATENCY").toString()));
        s.setUpdateColumn("FALLING_IJ", new Integer(properties.get("FALLING_IJ").toString()));
        s.setUpdateColumn("RISING_IJ", new Integer(properties.get("RISING_IJ").toString()));
        DataAccess.update(s);
    }

    /**
     * Update Voip Settings in the Database .
     * @param properties Properties containing  Key,Value
     * @return void
     * @exception com.adventnet.persistence.DataAccessException
     */
    public static void UpdateVoipSettingsTemplate(Properties properties, int typeOFOperation) throws DataAccessException {

        // Targets the template row whose ID equals typeOFOperation, the same key
        // saveVoipSettingsTemplate writes; an empty value leaves that column unchanged, and a
        // missing key throws.
        UpdateQuery s = new UpdateQueryImpl("VOIPJitterSettingsTemplate");
        Criteria c = new Criteria(new Column("VOIPJitterSettingsTemplate", "ID"), typeOFOperation, 0);
        s.setCriteria(c);
        if (!properties.get("SOURCE_PORT").equals("")) {
            s.setUpdateColumn("SOURCE_PORT", new Integer(properties.get("SOURCE_PORT").toString()));
        }
        if (!properties.get("DESTINATION_PORT").equals("")) {
            s.setUpdateColumn("DESTINATION_PORT", new Integer(properties.get("DESTINATION_PORT").toString()));
        }
        if (!properties.get("SIMULATED_VOIPCODECID").equals("")) {
            s.setUpdateColumn("SIMULATED_VOIPCODECID", new Integer(properties.get("SIMULATED_VOIPCODECID").toString()));
        }
        if (!properties.get("POLL_INTERVAL").equals("")) {
            s.setUpdateColumn("POLL_INTERVAL", new Integer(properties.get("POLL_INTERVAL").toString()));
        }
        if (!properties.get("TIMEOUT").equals("")) {
            s.setUpdateColumn("TIMEOUT", new Integer(properties.get("TIMEOUT").toString()));
        }
        if (!properties.get("TYPE_OF_SERVICE").equals("")) {
            s.setUpdateColumn("TYPE_OF_SERVICE", new Integer(properties.get("TYPE_OF_SERVICE").toString()));
        }
        if (!properties.get("MOS_ADV_FACTOR").equals("")) {
            s.setUpdateColumn("MOS_ADV_FACTOR", new Integer(properties.get("MOS_ADV_FACTOR").toString()));
        }
        DataAccess.update(s);
    }

    /**
     * Update Echo Settings in the Database .
     * @param properties Properties containing  Key,Value
     * @return void
     * @exception com.adventnet.persistence.DataAccessException
     */
    public static void UpdateEchoSettingsTemplate(Properties properties) throws DataAccessException {

        // Always updates row 1, the only echo template row the echo reader and saver use; empty
        // values skip their column.
        UpdateQuery s = new UpdateQueryImpl("EchoSettingsTemplate");
        Criteria c = new Criteria(new Column("EchoSettingsTemplate", "ID"), "1", 0);
        s.setCriteria(c);
        if (!properties.get("ECHOPAYLOAD").equals("")) {
            s.setUpdateColumn("ECHOPAYLOAD", new Integer(properties.get("ECHOPAYLOAD").toString()));
        }
        if (!properties.get("POLL_INTERVAL").equals("")) {
            s.setUpdateColumn("POLL_INTERVAL", new Integer(properties.get("POLL_INTERVAL").toString()));
        }
        if (!properties.get("TIMEOUT").equals("")) {
            s.setUpdateColumn("TIMEOUT", new Integer(properties.get("TIMEOUT").toString()));
        }
        if (!properties.get("TYPE_OF_SERVICE").equals("")) {
            s.setUpdateColumn("TYPE_OF_SERVICE", new Integer(properties.get("TYPE_OF_SERVICE").toString()));
        }
        DataAccess.update(s);
    }

    /** 
     * Get the Threshold Values from the database .
     */
    public static List getThresholdTemplate() {
        // Reads both the user and the default threshold tables on every call, each with its own
        // connection closed in its own finally block. The user rows are returned if there are any,
        // otherwise the default rows; if the first query fails, its list stays empty and the
        // defaults are returned.
        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;

        List list = new ArrayList();
        List Defaultlist = new ArrayList();
        Map ThresholdMap = new LinkedHashMap();
        try {
            String qry = "select * from IpslaThresholdLimits";
            conn = RelationalAPI.getInstance().getConnection();
            statement = conn.createStatement();
            rs = statement.executeQuery(qry);
            while (rs.next()) {
                Properties props = new Properties();
                props.put("THRESHOLD_ID", new Integer(rs.getInt("THRESHOLD_ID")));
                // MOS limits are read as doubles so fractional scores keep their decimals, for
                // example 3.5; the limits of every other id are read with getInt, so a stored
                // 120.7 comes back as 120.
                if (rs.getInt("THRESHOLD_ID") == IPSLAUtil.MOS_THRESHOLD) {
                    props.put("WARNING_LIMIT", new Double(rs.getDouble("WARNING_LIMIT")));
                    props.put("ERROR_LIMIT", new Double(rs.getDouble("ERROR_LIMIT")));
                } else {
                    props.put("WARNING_LIMIT", new Integer(rs.getInt("WARNING_LIMIT")));
                    props.put("ERROR_LIMIT", new Integer(rs.getInt("ERROR_LIMIT")));
                }
                list.add(props);
            }
        } catch (Exception e) {
            System.err.println(" Error: could not get IpslaThresholdLimits");
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (statement != null) {
                    statement.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ThresholdMap = new LinkedHashMap();

        // The finally block above closed the first connection, so a fresh one is taken here rather
        // than reusing the closed one.
        try {
            conn = RelationalAPI.getInstance().getConnection();
            statement = conn.createStatement();
            String qry = "select * from DefaultIpslaThresholdLimits";

            rs = statement.executeQuery(qry);
            while (rs.next()) {
                Properties props = new Properties();
                props.put("THRESHOLD_ID", new Integer(rs.getInt("THRESHOLD_ID")));
                if (rs.getInt("THRESHOLD_ID") == IPSLAUtil.MOS_THRESHOLD) {
                    props.put("WARNING_LIMIT", new Double(rs.getDouble("WARNING_LIMIT")));
                    props.put("ERROR_LIMIT", new Double(rs.getDouble("ERROR_LIMIT")));
                } else {
                    props.put("WARNING_LIMIT", new Integer(rs.getInt("WARNING_LIMIT")));
                    props.put("ERROR_LIMIT", new Integer(rs.getInt("ERROR_LIMIT")));
                }
                Defaultlist.add(props);
            }
        } catch (Exception e) {
            System.err.println(" Error: could not get IpslaThresholdLimits");
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (statement != null) {
                    statement.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!list.isEmpty()) {
            return list;
        }
        return Defaultlist;

    }

    /**
     * Uses only the first ThresholdValues row for the probe group and expands it into seven rows
     * shaped like the getThresholdTemplate rows, in the order MOS, jitter, latency, packet loss,
     * RTT, IPDV and IJ. Each row takes its RISING column as ERROR_LIMIT and its FALLING column as
     * WARNING_LIMIT. No matching row or a query failure gives an empty list.
     */
    public static List getUpperAndLowerForProbeGrp(String probeGrpId) {
        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;

        List list = new ArrayList();

        Map ThresholdMap = new LinkedHashMap();
        try {
            String qry = "select RISING_MOS,FALLING_MOS,RISING_JITTER,FALLING_JITTER,RISING_LATENCY,FALLING_LATENCY,RISING_PACKETLOSS,FALLING_PACKETLOSS,RISING_RTT,FALLING_RTT,RISING_IPDV,FALLING_IPDV,RISING_IJ,FALLING_IJ from ThresholdValues where PROBEGROUP_ID=?";
            conn = RelationalAPI.getInstance().getConnection();
            statement = conn.prepareStatement(qry);
            statement.setString(1, probeGrpId);
            rs = statement.executeQuery();
            if (rs.next()) {
                Properties props = new Properties();
                // THRESHOLD_ID is autoboxed to an Integer here, the same type getThresholdTemplate
                // stores, so callers can read both lists the same way.
                props.put("THRESHOLD_ID", IPSLAUtil.MOS_THRESHOLD);
                props.put("ERROR_LIMIT", new Double(rs.getDouble("RISING_MOS")));
                props.put("WARNING_LIMIT", new Double(rs.getDouble("FALLING_MOS")));
                list.add(props);

                Properties props1 = new Properties();
                props1.put("THRESHOLD_ID", IPSLAUtil.JITTER_THRESHOLD);
                props1.put("ERROR_LIMIT", new Integer(rs.getInt("RISING_JITTER")));
                props1.put("WARNING_LIMIT", new Integer(rs.getInt("FALLING_JITTER")));
                list.add(props1);

                Properties props2 = new Properties();
                props2.put("THRESHOLD_ID", IPSLAUtil.LATENCY_THRESHOLD);
                props2.put("ERROR_LIMIT", new Integer(rs.getInt("RISING_LATENCY")));
                props2.put("WARNING_LIMIT", new Integer(rs.getInt("FALLING_LATENCY")));
                list.add(props2);

                Properties props3 = new Properties();
                props3.put("THRESHOLD_ID", IPSLAUtil.PACKETLOSS_THRESHOLD);
                props3.put("ERROR_LIMIT", new Integer(rs.getInt("RISING_PACKETLOSS")));
                props3.put("WARNING_LIMIT", new Integer(rs.getInt("FALLING_PACKETLOSS")));
                list.add(props3);

                Properties props4 = new Properties();
                props4.put("THRESHOLD_ID", IPSLAUtil.RTT_THRESHOLD);
                props4.put("ERROR_LIMIT", new Integer(rs.getInt("RISING_RTT")));
                props4.put("WARNING_LIMIT", new Integer(rs.getInt("FALLING_RTT")));
                list.add(props4);

                // IPDV threshold
                Properties props5 = new Properties();
                // The IPDV row uses 43 as its threshold id; none of the named threshold constants
                // holds this value.
                props5.put("THRESHOLD_ID", 43);
                props5.put("ERROR_LIMIT", new Integer(rs.getInt("RISING_IPDV")));
                props5.put("WARNING_LIMIT", new Integer(rs.getInt("FALLING_IPDV")));
                list.add(props5);

                // IJ threshold
                Properties props6 = new Properties();
                props6.put("THRESHOLD_ID", 44);
                props6.put("ERROR_LIMIT", new Integer(rs.getInt("RISING_IJ")));
                props6.put("WARNING_LIMIT", new Integer(rs.getInt("FALLING_IJ")));
                list.add(props6);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (statement != null) {
                    statement.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Get the Profile Names From the DB .
     * return list
     */
    public static List getNotificationProfiles() {
        // Returns the CRITERIANAME rows as IPSLADBUtil.executeQuery builds them; no fallback or
        // filtering is applied.
        String qry = "select CRITERIANAME from ProfileCriteria";
        List list = IPSLADBUtil.executeQuery(qry);
        return list;
    }

    /* Get the VoIP settings template for the given monitor type, falling back to the default template.
     * @param typeOfMon Type of Monitor
     * return Map
     */
    public static Map getVoipSettingsTemplate(int typeOfMon) {

        // Runs both the user and the default template queries for the same ID and renames the
        // columns to the keys the screens read, such as "surcePort", "CodecId" and "VoipMos".
        // typeOfMon is an int, so only a number is put into the query text.
        Map VoipSettingsMap = new LinkedHashMap();
        try {
            String qry = "select VOIPJitterSettingsTemplate.SOURCE_PORT,VOIPJitterSettingsTemplate.DESTINATION_PORT,VOIPJitterSettingsTemplate.SIMULATED_VOIPCODECID,VOIPJitterSettingsTemplate.POLL_INTERVAL,VOIPJitterSettingsTemplate.TIMEOUT, VOIPJitterSettingsTemplate.TYPE_OF_SERVICE, VOIPJitterSettingsTemplate.MOS_ADV_FACTOR  from VOIPJitterSettingsTemplate where VOIPJitterSettingsTemplate.ID=" + typeOfMon;
            List list = IPSLADBUtil.executeQuery(qry);
            if (list.size() > 0) {
                Properties props = (Properties) list.get(0);
                VoipSettingsMap.put("surcePort", props.get("SOURCE_PORT"));
                VoipSettingsMap.put("destinationPort", props.get("DESTINATION_PORT"));
                VoipSettingsMap.put("CodecId", props.get("SIMULATED_VOIPCODECID"));
                VoipSettingsMap.put("pollInterval", props.get("POLL_INTERVAL"));
                VoipSettingsMap.put("timeout", props.get("TIMEOUT"));
                VoipSettingsMap.put("VoipTos", props.get("TYPE_OF_SERVICE"));
                VoipSettingsMap.put("VoipMos", props.get("MOS_ADV_FACTOR"));

            }
        } catch (Exception e) {
            System.err.println(" Error: could not get VOIPJitterSettingsTemplate");
            e.printStackTrace();
        }
        Map DefaultVoipSettingsMap = new LinkedHashMap();
        try {
            String qry = "select DefaultVOIPJitterTemplate.SOURCE_PORT,DefaultVOIPJitterTemplate.DESTINATION_PORT,DefaultVOIPJitterTemplate.SIMULATED_VOIPCODECID,DefaultVOIPJitterTemplate.POLL_INTERVAL,DefaultVOIPJitterTemplate.TIMEOUT, DefaultVOIPJitterTemplate.TYPE_OF_SERVICE, DefaultVOIPJitterTemplate.MOS_ADV_FACTOR  from DefaultVOIPJitterTemplate where DefaultVOIPJitterTemplate.ID=" + typeOfMon;
            List list = IPSLADBUtil.executeQuery(qry);
            if (list.size() > 0) {
                Properties props = (Properties) list.get(0);
                DefaultVoipSettingsMap.put("surcePort", props.get("SOURCE_PORT"));
                DefaultVoipSettingsMap.put("destinationPort", props.get("DESTINATION_PORT"));
                DefaultVoipSettingsMap.put("CodecId", props.get("SIMULATED_VOIPCODECID"));
                DefaultVoipSettingsMap.put("pollInterval", props.get("POLL_INTERVAL"));
                DefaultVoipSettingsMap.put("timeout", props.get("TIMEOUT"));
                DefaultVoipSettingsMap.put("VoipTos", props.get("TYPE_OF_SERVICE"));
                DefaultVoipSettingsMap.put("VoipMos", props.get("MOS_ADV_FACTOR"));

            }
        } catch (Exception e) {
            System.err.println(" Error: could not get DefaultVOIPJitterTemplate");
            e.printStackTrace();
        }
        // A user row always adds all seven keys, so an empty user map means no row was found or
        // its query failed, and the default settings are returned instead.
        if (!VoipSettingsMap.isEmpty()) {
            return VoipSettingsMap;
        }
        return DefaultVoipSettingsMap;
    }

    /**
     * Same two-query pattern as getVoipSettingsTemplate, fixed to row ID 1; the user row wins when
     * present and the keys are renamed to "EchoPayload", "Pollinterval", "Timeout" and "EchoTos".
     */
    public static Map getEchoSettingsTemplate() {
        Map EchoSettingsMap = new LinkedHashMap();
        try {
            String qry = "select EchoSettingsTemplate.ECHOPAYLOAD,EchoSettingsTemplate.POLL_INTERVAL,EchoSettingsTemplate.TIMEOUT, EchoSettingsTemplate.TYPE_OF_SERVICE from EchoSettingsTemplate where EchoSettingsTemplate.ID=1";
            List list = IPSLADBUtil.executeQuery(qry);
            if (list.size() > 0) {
                Properties props = (Properties) list.get(0);
                EchoSettingsMap.put("EchoPayload", props.get("ECHOPAYLOAD"));
                EchoSettingsMap.put("Pollinterval", props.get("POLL_INTERVAL"));
                EchoSettingsMap.put("Timeout", props.get("TIMEOUT"));
                EchoSettingsMap.put("EchoTos", props.get("TYPE_OF_SERVICE"));
            }
        } catch (Exception e) {
            System.err.println(" Error: could not get EchoSettingsTemplate:");
            e.printStackTrace();
        }
        Map DefaultEchoSettingsMap = new LinkedHashMap();
        try {
            String qry = "select DefaultEchoSettingsTemplate.ECHOPAYLOAD,DefaultEchoSettingsTemplate.POLL_INTERVAL,DefaultEchoSettingsTemplate.TIMEOUT, DefaultEchoSettingsTemplate.TYPE_OF_SERVICE from DefaultEchoSettingsTemplate where DefaultEchoSettingsTemplate.ID=1";
            List list = IPSLADBUtil.executeQuery(qry);
            if (list.size() > 0) {
                Properties props = (Properties) list.get(0);
                DefaultEchoSettingsMap.put("EchoPayload", props.get("ECHOPAYLOAD"));
                DefaultEchoSettingsMap.put("Pollinterval", props.get("POLL_INTERVAL"));
                DefaultEchoSettingsMap.put("Timeout", props.get("TIMEOUT"));
                DefaultEchoSettingsMap.put("EchoTos", props.get("TYPE_OF_SERVICE"));
            }
        } catch (Exception e) {
            System.err.println(" Error: could not get DefaultEchoSettingsTemplate:");
            e.printStackTrace();
        }

        if (!EchoSettingsMap.isEmpty()) {
            return EchoSettingsMap;
        }
        return DefaultEchoSettingsMap;
    }

    /* Get the Map with link counts (total, clear, major) of the given IP SLA business view
     * @param mapName
     * return Map
     */
    public static Map getIpslaBusinessViewDetails(String mapName) {
        // Counts every joined link row of the named map. A ManagedObject STATUS of 5 is counted as
        // clear and every other status as major, so clear plus major always equals totalLinks. If
        // the query fails, the counts gathered so far are still returned.
        Map ipslaBVDetails = new LinkedHashMap();
        int clear = 0;
        int major = 0;
        int totalLinks = 0;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String qry = "select MapLink.OBJNAME,ManagedObject.STATUS from MAPUSERPROPS join MapLink on MapLink.MAPNAME=MAPUSERPROPS.MAPNAME and MAPUSERPROPS.NAME=MapLink.Name join ManagedObject on ManagedObject.NAME=MapLink.OBJNAME where MAPUSERPROPS.MAPNAME=?";

            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(qry);
            stmt.setString(1, mapName);
            rs = stmt.executeQuery();
            while (rs.next()) {
                totalLinks++;
                if (rs.getInt("STATUS") == 5) {
                    clear++;
                } else {
                    major++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(rs, stmt, conn);
        }
        ipslaBVDetails.put("totalLinks", new Integer(totalLinks));
        ipslaBVDetails.put("clear", new Integer(clear));
        ipslaBVDetails.put("major", new Integer(major));

        return ipslaBVDetails;
    }

    /* This will find the sub-map associated with type with max number of links
     * @param   type
     * returns url of submap  
     */
    public static String getMaximumLinksMap(Vector childProperties, String type) {
        // Looks only at children whose "id" contains type as a substring, running one count query
        // with its own connection for each. The "murl" of the strictly largest count wins, so with
        // counts 3, 5 and 5 the first map with 5 is kept. Maps with no links are never chosen, and
        // "" comes back when none qualifies.
        String mapUrl = "";
        int noOfLinks = 0;
        for (int i = 0; i < childProperties.size(); i++) {
            Properties prop = (Properties) childProperties.elementAt(i);
            String name = prop.getProperty("id");
            if (name != null && name.indexOf(type) != -1) {
                Connection conn = null;
                PreparedStatement stmt = null;
                ResultSet rs = null;
                try {

                    // Each matching row is one map link, because the query keeps only rows whose
                    // PROPVAL names the MapLink class.
                    String qry = "select * from MAPUSERPROPS where MAPNAME=? and PROPVAL='com.adventnet.nms.mapdb.MapLink'";
                    conn = RelationalAPI.getInstance().getConnection();
                    stmt = conn.prepareStatement(qry);
                    stmt.setString(1, name);
                    rs = stmt.executeQuery();
                    int linkCount = 0;
                    while (rs.next()) {
                        linkCount++;
                    }
                    if (noOfLinks < linkCount) {
                        noOfLinks = linkCount;
                        mapUrl = prop.getProperty("murl");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(rs, stmt, conn);
                }
            }
        }
        return mapUrl;

    }
/*This will return the IpSla monitor type, target name and display name of the source device
*/

    public static Properties getMonitorType(String probeId) {
        // Joins from the probe through collector, source, router, probe group and target to return
        // the target name, collector type and router display name for the first matching row. An
        // unknown probe or a failed query gives an empty Properties.
        Properties props = new Properties();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            String qry = "select TARGETNAME,COLLECTORTYPE,ManagedObject.DISPLAYNAME from CollectorType join Collector on Collector.COLLECTORTYPE_ID=CollectorType.COLLECTORTYPE_ID join Source on Source.SOURCE_ID=Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join ProbeGroup on ProbeGroup.PROBEGROUP_ID=Collector.PROBEGROUP_ID JOIN ManagedObject ON ManagedObject.NAME = NetFlow_Router.Router_DISPLAYNAME join Target on Target.TARGET_ID=ProbeGroup.TARGET_ID where PROBE_ID=?";

            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(qry);
            stmt.setString(1, probeId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                String[] columns = {"TARGETNAME", "COLLECTORTYPE", "DISPLAYNAME"};
                for (int i = 0; i < columns.length; i++) {
                    Object value = rs.getObject(columns[i]);
                    // Properties, like any Hashtable, throws NullPointerException on a null value,
                    // so null columns are left out and callers must treat a missing key as null.
                    if (value != null) {
                        props.put(columns[i], value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(rs, stmt, conn);
        }
        return props;
    }
/*This will return the recent monitor alarm list
*/

    public static List recentIpslaAlarms(String nodeType, String size) {
        // The query text comes from IpslaQueryGenerator for the node type and size; any failure is
        // logged and an empty list is returned.
        List list = new ArrayList();
        try {
            String qry = IpslaQueryGenerator.getInstance().populateRecentIpslaAlarmsQry(nodeType, size);
            list = IPSLADBUtil.executeQuery(qry);
        } catch (Exception e) {
            System.err.println("Error:unable to get recent Ipsla alarms");
            e.printStackTrace();
        }
        return list;
    }
//This will return the count of entries per Target

    public static Map getTargetList(List list) {
        // Counts rows per TARGETNAME, so rows A, B, A give {A=2, B=1}. A missing name is counted
        // under the string "null" because of the + "" conversion. If an element is not a Map, the
        // catch returns the counts gathered so far.
        Map map = new HashMap();
        try {
            for (int j = 0; j < list.size(); j++) {
                Map props = (Map) list.get(j);
                String device = props.get("TARGETNAME") + "";
                if (!map.isEmpty() && map.containsKey(device)) {
                    int num = (Integer) map.get(device);
                    map.put(device, new Integer(num + 1));
                } else {
                    map.put(device, new Integer(1));
                }
            }
        } catch (Exception e) {
            System.err.println("Error:unable to get target list");
        }
        return map;
    }

    /**
     * Returns the time object for the last hour.
     * @return TimeObject time object for last hour.
     */
    public static TimeObject getLastHour(String userTimeZone) {
        // The end time is now and the start time is exactly 3,600,000 ms (one hour) earlier, so at
        // 14:30 the window runs from 13:30 to 14:30. The subtitle is formatted in the JVM default
        // zone; userTimeZone is only passed to the TimeObject constructor.
        TimeObject lastHour = new TimeObject(userTimeZone);

        Calendar cal = Calendar.getInstance();
        Timestamp currHr = new Timestamp(cal.getTimeInMillis());
        Timestamp currTime = new Timestamp(cal.getTimeInMillis());

        long currHrMillis = currHr.getTime();
        long lastHrMillis = currHrMillis - 3600000L;
        Timestamp lastHr = new Timestamp(lastHrMillis);

        lastHour.startTime = lastHr;
        lastHour.endTime = currTime;

        SimpleDateFormat df = new SimpleDateFormat("HH:mm dd MMM, yyyy");
        lastHour.subTitle = "Last Hour (" + df.format(lastHr) + " to " + df.format(currTime) + ")";

        return lastHour;
    }

    public static TimeObject getToday(String userTimeZone) {
        // Takes index 1 of the vector from TimeZoneUtil.getToday as the start of the day and
        // removes it, so that vector is changed. The end time is now.
        TimeObject today = new TimeObject(userTimeZone);
        Vector mytime = TimeZoneUtil.getToday(userTimeZone);
        Date dateStart = (Date) mytime.remove(1);
        today.endTime = new Timestamp(System.currentTimeMillis());
        // Integer division by 60,000 drops the seconds and milliseconds, so 90,500 ms becomes
        // 60,000 ms.
        today.startTime = new Timestamp((dateStart.getTime() / 60000) * 60000); // to remove seconds & millis
        return today;
    }

    /**
     * Returns the current instant with millisecond precision; nothing is truncated to the hour.
     */
    public static Timestamp getCurrentHour() {
        Calendar cal = Calendar.getInstance();
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * A Timestamp is returned as it is; anything else goes through its string form in the
     * yyyy-mm-dd hh:mm:ss layout, with ".0" appended when there is no fractional part. A null
     * argument becomes the text "null", which Timestamp.valueOf rejects with
     * IllegalArgumentException.
     */
    public static Timestamp getTimestamp(Object obj) throws Exception {
        if (obj instanceof Timestamp) {
            return (Timestamp) obj;
        }
        String str = obj + "";
        if (str.indexOf(".") < 0) {
            str += ".0";
        }
        return Timestamp.valueOf(str);
    }
    //This function is used to get the list of available source IP.

    public static List getSrcInterfaceList(String deviceName) {
        // The list always starts with an "any" entry, and a null device name or "none" in any case
        // returns only that entry. For each interface of the router with STATE 0 and a non-zero
        // index, the addresses from InterfaceIPAddress are added, each with the IP as both Name
        // and interfaceIp.
        ArrayList interfaceList = new ArrayList();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs1 = null;
        Statement stmt1 = null;
        Properties firstinterfaceProp = new Properties();
        firstinterfaceProp.put("Name", "any");
        firstinterfaceProp.put("interfaceIp", "any");
        interfaceList.add(firstinterfaceProp);
        try {

            if (deviceName != null && !deviceName.equalsIgnoreCase("none")) {
                String sqlQuery = "select ROUTER_ID, INTERFACE_INDEX from NetFlow_Interface where ROUTER_ID = ? and STATE = 0 and INTERFACE_INDEX != 0";

                conn = RelationalAPI.getInstance().getConnection();
                stmt = conn.prepareStatement(sqlQuery);
                stmt.setString(1, deviceName);
                stmt1 = conn.createStatement();
                rs = stmt.executeQuery();
                while (rs.next()) {
                    int routerID = rs.getInt(1);
                    int interfaceIndex = rs.getInt(2);

                    String query = "select INTERFACE_IPADDRESS from InterfaceIPAddress where ROUTER_ID = '" + routerID + "' and INTERFACE_INDEX = '" + interfaceIndex + "'";
                    // Running a new query on stmt1 closes the result set its previous query
                    // returned, as JDBC requires, so only the last rs1 is still open when the
                    // finally block runs.
                    rs1 = stmt1.executeQuery(query);
                    while (rs1.next()) {
                        String sourceIp = rs1.getString(1);
                        if (sourceIp != null && !sourceIp.equals("")) {
                            Properties interfaceProp = new Properties();
                            interfaceProp.put("Name", sourceIp);
                            interfaceProp.put("interfaceIp", sourceIp);
                            interfaceList.add(interfaceProp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (rs1 != null) {
                    rs1.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return interfaceList;
    }
 //This function is used to get the list of available interfaces from Netflow Interface.

    public static List getSrcInterfaceListFromNetflow(String deviceName) {
        // Unlike getSrcInterfaceList there is no "any" entry, and a null or "none" device gives an
        // empty list. Name holds the SNMP description and interfaceIp holds the interface index as
        // text; rows with a null or empty index are skipped.
        ArrayList interfaceList = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt1 = null;
        ResultSet rs1 = null;
        Properties interfaceProp = new Properties();
        try {

            if (deviceName != null && !deviceName.equalsIgnoreCase("none")) {
                String sqlQuery = "select SNMP_DESCRIPTION,INTERFACE_INDEX from NetFlow_Interface where ROUTER_ID = ? and STATE = 0 and INTERFACE_INDEX != 0";

                conn = RelationalAPI.getInstance().getConnection();
                stmt1 = conn.prepareStatement(sqlQuery);
                stmt1.setString(1, deviceName);
                rs1 = stmt1.executeQuery();
                while (rs1.next()) {
                    String interfaceName = rs1.getString(1);
                    String interfaceIndex = rs1.getString(2);
                    if (interfaceIndex != null && !interfaceIndex.equals("")) {
                        interfaceProp = new Properties();
                        interfaceProp.put("Name", interfaceName);
                        interfaceProp.put("interfaceIp", interfaceIndex);
                        interfaceList.add(interfaceProp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return interfaceList;
    }

    /**
     * Only the exact, case-sensitive "VoIPMonitor" maps to itself; every other value, including
     * null, "WANMonitor" and "video", maps to "Echo".
     */
    public static String getMonitorTypeConstant(String monType) {
        String monitorType = "Echo";
        if (monType != null && monType.equals(IPSLAUtil.VOIPMONITOR)) {
            monitorType = "VoIPMonitor";
        }
        return monitorType;
    }

    /**
     * The result depends only on whether the "VoIP" add-on is enabled in IPSLALicenseUtil.
     */
    public static boolean isRegistered(String monitorType) {
        String module = "VoIP";
        return IPSLALicenseUtil.getInstance().isAddonEnabled(module);
    }

    /**
     * Adding is allowed when the VoIP add-on is enabled, or when no IP SLA monitors exist yet, so
     * the first monitor can always be added. Exceptions from the count query reach the caller.
     */
    public static boolean isAllowedToAddMonitors(String monitorType) throws Exception {
        String monType = IPSLAUtil.getMonitorTypeConstant(monitorType);
        int noOfMonitorsAdded = IPSLADBUtil.getInstance().getAllIPSLACount();
        boolean isEnabled = IPSLAUtil.isRegistered(monType);
        if (noOfMonitorsAdded < 1) {
            isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * Starts from the add-on check, denies when existing plus requested monitors exceed the
     * licensed count, and then allows anyway when that total is at most NO_OF_BUFFER_MONITORS.
     * With 10 allowed, 9 existing and 2 requested, the total of 11 denies; with 0 existing and 1
     * requested, 1 is at most 1 and allows.
     */
    public static boolean isAllowedToAddMonitors(String monitorType, int noOfMonitorstoAdd) throws Exception {
        String monCnt = IPSLALicenseUtil.getInstance().getAllowedIPSLAMonitorsCount(monitorType);
        String monType = IPSLAUtil.getMonitorTypeConstant(monitorType);
        boolean isAllowed = IPSLAUtil.isRegistered(monType);
        int noOfMonitorsAdded = IPSLADBUtil.getInstance().getAllIPSLACount();

        // An unparseable license count becomes -1 through getInt, so any total above the buffer is
        // denied.
        int allowedCount = IPSLAUtil.getInt(monCnt);
        int totalMonitors = noOfMonitorsAdded + noOfMonitorstoAdd;
        if (allowedCount < totalMonitors) {
            isAllowed = false;
        }
        if (totalMonitors <= NO_OF_BUFFER_MONITORS) {
            isAllowed = true;
        }
        return isAllowed;
    }

    /**
     * Instance method, so it needs getInstance. Every type other than "WANMonitor" is counted as
     * the VoIP collector type, "video" included, and a null monitorType throws
     * NullPointerException.
     */
    public int getNoOfAvailMonitors(String monitorType) {

        String type = IPSLADBUtil.VOIP_MONITOR;
        if (monitorType.equals(WANMONITOR)) {
            type = IPSLADBUtil.WAN_MONITOR;
        }
        String qry = "select PROBE_ID from ProbeGroup join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join CollectorType on Collector.COLLECTORTYPE_ID=CollectorType.COLLECTORTYPE_ID where CollectorType.COLLECTORTYPE=?";

        List list = IPSLADBUtil.executeQuery(qry, new Object[]{ type });

        // The count covers every row of the join for the given type. A null or empty result gives 0.
        if (list != null && !list.isEmpty()) {
            return list.size();
        }
        return 0;

    }
    /**
     * isIPSLAVersion acts only on a version equal to ipslaVersion1; both fields are public and not
     * final, so other code can change them.
     */
    public static int ipslaVersion1 = 2;
    public static int ipslaVersion2 = 1;

    // Checks for the version identifier file under conf and deletes it once found
    public static boolean isIPSLAVersion(int version) {

        // The file is looked for in the conf folder under the working directory from user.dir, and
        // only for the version that equals ipslaVersion1; any other version returns false. Once
        // the file is deleted, later calls return false. File.delete reports failure by returning
        // false, so the catch only covers a SecurityException.
        boolean result = false;
        String rootDir = System.getProperty("user.dir");
        StringBuffer path = new StringBuffer();
        path.append(rootDir).append(File.separator).append("conf").append(File.separator);
        if (version == ipslaVersion1) {
            String rootPath = path.toString();
            File version_1_identifier = new File(rootPath + "ipsla_version.properties");
            result = version_1_identifier.exists();
            if (result) {
                try {
                    version_1_identifier.delete();
                } catch (Exception ex) {
                }
            }

        }
        return result;
    }

    /**
     * Groups probe rows by COLLECTORNAME. The first row of a group sets its sourceName and every
     * row adds its TARGETNAME, with duplicates kept, so rows (G1,S1,T1) and (G1,S2,T2) give G1
     * with sourceName S1 and targetList [T1, T2].
     */
    private static Map getProbeGroupList(List allProbesList) {

        Map result = new HashMap();

        int size = allProbesList.size();

        String groupName;
        String sourceName;
        String targetName;
        String srcIp;

        for (int i = 0; i < size; i++) {

            Properties prop = (Properties) allProbesList.get(i);

            groupName = (String) prop.get("COLLECTORNAME");
            sourceName = (String) prop.get("SOURCENAME");
            targetName = (String) prop.get("TARGETNAME");

            if (result.containsKey(groupName)) {

                Map groupProp = (Map) result.get(groupName);
                List targetList = (List) groupProp.get("targetList");
                targetList.add(targetName);
            } else {
                HashMap groupProp = new HashMap();
                List targetList = new ArrayList(10);
                srcIp = sourceName;
                targetList.add(targetName);

                groupProp.put("sourceName", srcIp);
                groupProp.put("targetList", targetList);

                result.put(groupName, groupProp);
            }
        }
        return result;
    }

    /**
     * The values are joined in the map's own iteration order, which is insertion order only for a
     * LinkedHashMap.
     */
    public static String getValuesAsString(Map map, String prefix, String delim) {
        Object arr[] = map.values().toArray();
        return getArrayAsString(arr, prefix, delim);

    }

    public static String getValuesAsString(Map map, String delim) {
        Object arr[] = map.values().toArray();
        return getArrayAsString(arr, delim);

    }

    public static String getKeysAsString(Map map, String delim) {
        Object arr[] = map.keySet().toArray();
        return getArrayAsString(arr, delim);
    }

    public static String getArrayAsString(List list, String delim) {
        return getArrayAsString(list.toArray(), delim);
    }

    public static String getArrayAsString(Object arr[], String delim) {
        return getArrayAsString(arr, null, delim);
    }

    /**
     * The prefix goes before every element and the delimiter only between elements: ["a","b","c"]
     * with prefix "'" and delimiter "," gives 'a,'b,'c. An empty array gives "" and null elements
     * print as "null".
     */
    public static String getArrayAsString(Object arr[], String prefix, String delim) {

        if (prefix == null) {
            prefix = "";
        }

        String toRet = "";
        int size = arr.length;
        for (int j = 0; j < size; j++) {
            if ((j + 1) == size) {
                toRet += prefix + arr[j];
            } else {
                toRet += prefix + arr[j] + delim;
            }
        }
        return toRet;
    }

    /**
     * A string longer than len is cut to len characters and " ..." is appended, so the result is
     * len plus 4 characters long: "abcdef" with 3 gives "abc ...". Null or a string no longer than
     * len is returned unchanged.
     */
    public static String trimString(String str, int len) {

        String trailingChar = " ...";
        if (str != null && str.length() > len) {
            str = str.substring(0, len);
            str += trailingChar;
        }

        return str;
    }

    /**
     * Expects "yyyy-mm-dd hh:mm" and sets each field on a Date in the JVM default zone,
     * subtracting 1900 from the year and 1 from the month, since Date counts months from 0. A
     * string with no space, no colon or too few dash parts throws inside the try, which returns 0.
     */
    public static long getDateInLong(String date) {
        //DateTime  yyyy-mm-dd hh:mm
        long dateInLong = 0;
        try {
            int i = date.indexOf(" ");
            String s1 = date.substring(0, i);
            String s2 = date.substring(i + 1);

            StringTokenizer tk1 = new StringTokenizer(s1, "-");
            String yr = tk1.nextToken();
            String mon = tk1.nextToken();
            String dateStr = tk1.nextToken();

            String hr = s2.substring(0, s2.indexOf(":"));
            String min = s2.substring(s2.indexOf(":") + 1);

            Date dt = new Date();

            dt.setYear(Integer.parseInt(yr) - (1900));
            dt.setMonth(Integer.parseInt(mon) - (1));
            dt.setDate(Integer.parseInt(dateStr));
            dt.setHours(Integer.parseInt(hr));
            dt.setMinutes(Integer.parseInt(min));
            dt.setSeconds(0);

            dateInLong = dt.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateInLong;
    }

    /**
     * Looks up the interface index and router id for the interface id, then its addresses; when
     * several address rows match, the last one read wins. No match or a failure returns "".
     */
    public static String getDisplayName(String interfaceID) {
        String interfaceName = "";

        String query = "select INTERFACE_INDEX, ROUTER_ID from NetFlow_Interface where INTERFACE_ID = ?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Statement stmt1 = null;
        ResultSet rs1 = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query);
            stmt.setString(1, interfaceID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                int interfaceIndex = rs.getInt("INTERFACE_INDEX");
                int routerID = rs.getInt("ROUTER_ID");
                String query1 = "select INTERFACE_IPADDRESS from InterfaceIPAddress where ROUTER_ID = '" + routerID + "' and INTERFACE_INDEX = '" + interfaceIndex + "'";

                stmt1 = conn.createStatement();
                rs1 = stmt1.executeQuery(query1);
                while (rs1.next()) {
                    interfaceName = rs1.getString("INTERFACE_IPADDRESS");
                }
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (rs1 != null) {
                    rs1.close();
                }
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return interfaceName;
    }

    /**
     * Parses "yyyy-mm-dd", sets the hour from hrVal and the minutes, seconds and milliseconds to 0
     * in the default zone, subtracting 1 from the month because Calendar counts months from 0. The
     * Date passed in is changed and the same object returned; a malformed part throws to the
     * caller.
     */
    public static java.util.Date parseAndSetDateWithHour(java.util.Date dt, String str, String hrVal) {

        StringTokenizer tk1 = new StringTokenizer(str, "-");
        String yr = tk1.nextToken();
        String mon = tk1.nextToken();
        String date = tk1.nextToken();

        Calendar cal = Calendar.getInstance();
        cal.set(Integer.parseInt(yr), Integer.parseInt(mon) - 1, Integer.parseInt(date), Integer.parseInt(hrVal), 0, 0);
        cal.set(Calendar.MILLISECOND, 0);

        dt.setTime(cal.getTimeInMillis());

        System.out.println("B4 return de parseAndSetDateWithHour.." + dt);

        return dt;
    }

    /**
     * Fields are joined with "-" from minute up to year, without zero padding: minute 5, hour 9,
     * day 3 of the seventh month gives "5-9-3-7-" followed by the year.
     */
    public static String getDateString() {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new java.util.Date());

        return cal.get(Calendar.MINUTE) + "-" + cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR);
    }

    /**
     * Closes in the order result set, statement, connection so each object is closed before the
     * one it came from; all three share one try, so a failure closing an earlier one is printed
     * and the later ones are not closed.
     */
    private static void closeQuietly(ResultSet rs, Statement stmt, Connection conn) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }}
