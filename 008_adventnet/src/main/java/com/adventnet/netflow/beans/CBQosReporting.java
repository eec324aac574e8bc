/*
 * Builds class-based QoS reports for one router interface. It first finds the lookup table that
 * covers the requested time window, or joins several into a temporary MERGE table or view. It then
 * builds SQL that sums per-policy, per-class byte, packet, drop or no-buffer counters at each
 * collection time, and DBQueryUtil turns the rows into a map of PolicyBean objects. The chart
 * methods scan that map for peak values to pick a unit divisor and axis label, and turn each class
 * into a time series keyed "class(policy)" with a colour taken in turn from a fixed palette. The
 * charts are saved as PNGs in the HTTP session and returned with the map and colours in a
 * QosResult. Any table named with "TempCBQOS_" is dropped through dropTempCbQos once its query has
 * run.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.GenerateQueryHandler;
import com.adventnet.netflow.utils.MssqlGenerateQueryHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;
import org.jfree.util.Rotation;

public class CBQosReporting {

    /**
     * The database type is read from the system property once, when the class loads. getHandle,
     * getQosTable, getMatchTable, escapeLiteral and populateApplicationDataset compare against
     * this copy. getClassLists, getSingleClassQueue, getDropDetails and dropTempCbQos read the
     * property again at call time.
     */
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static String dbType = System.getProperty("dbType");

    /**
     * The locale comes from NetFlowUtil.Localevalue when each instance is built. The bundle
     * supplies every localized axis label, so a key missing from ApplicationResources makes
     * getString throw MissingResourceException while a chart is being built.
     */
    private String localeValue1 = NetFlowUtil.Localevalue;
    private Locale locale = new Locale(localeValue1);
    private ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", locale);

    /**
     * Thirty RGB triples. createDataset and createQueueDataset hand them out in order and wrap
     * back to index 0 after index 29, so the 31st distinct class key in one call reuses the first
     * colour.
     */
    private int[][] cols = {{0, 255, 0}, {0, 0, 255}, {255, 0, 0}, {255, 255, 0}, 
                    {255, 0, 204}, {0, 51, 51}, {102, 0, 102}, {0, 102, 255}, {102, 51, 0}, 
                    {255, 153, 0}, {148, 164, 191}, {156, 94, 214}, {217, 45, 207}, 
                    {212, 73, 142}, {139, 147, 132}, {220, 196, 84}, {135, 65, 18}, 
                    {136, 184, 141}, {92, 198, 194}, {28, 73, 163}, {224, 213, 174}, 
                    {121, 120, 119}, {255, 207, 171}, {167, 205, 197}, {39, 247, 255}, 
                    {134, 112, 110}, {156, 28, 18}, {224, 179, 69}, {220, 231, 97}, 
                    {207, 234, 234} };

    /**
     * Returns MssqlGenerateQueryHandler when dbType ends with "mssql" or "postgres", and the base
     * GenerateQueryHandler for any other type. Its only use in this class is to supply the
     * interface device-list clause in the drop queries.
     */
    private GenerateQueryHandler getHandle() {
        GenerateQueryHandler handler = null;
        if (dbType.endsWith("mssql") || dbType.endsWith("postgres")) {
            handler = new MssqlGenerateQueryHandler();
        } else {
            handler = new GenerateQueryHandler();
        }
        return handler;
    }

    /**
     * Gets the Policy Level CBQos details for both INPUT and OUTPUT Direction Charts are drawn for
     * Traffic Volume, Traffic Packet Count and Buffer Drop Count
     *
     * @param tableType
     * @param session
     * @param fromTime
     * @param toTime
     * @param index
     * @return Qos Result Object
     */
    public QosResult getClassList(String tableType, HttpSession session, long fromTime, long toTime, String index, int pieChartType, int typeOfGraph, int selectedTab) {
        // Delegates with no class, policy or parent filter. It passes 0 for both hour bounds,
        // false for queryFlag and a null zone, so getClassLists takes the zone from the session
        // attribute "userTimeZone".
        return getClassLists(tableType, session, fromTime, toTime, index, pieChartType, typeOfGraph, selectedTab, null, null, null, 0, 0, false, null);
    }

    /**
     * Gets the Policy Level CBQos details for both INPUT and OUTPUT Direction Charts are drawn for
     * Traffic Volume, Traffic Packet Count and Buffer Drop Count
     *
     * @param tableType
     * @param session
     * @param fromTime
     * @param toTime
     * @param index
     * @param stH
     * @param edH
     * @param queryFlag
     * @return Qos Result Object
     */
    public QosResult getClassList(String tableType, HttpSession session, long fromTime, long toTime, String index, int pieChartType, int typeOfGraph, int selectedTab, int stH, int edH, boolean queryFlag, String timeZone) {
        // Same delegation, but it forwards the hour-of-day window and an explicit zone. A null
        // timeZone still falls back to the session attribute.
        return getClassLists(tableType, session, fromTime, toTime, index, pieChartType, typeOfGraph, selectedTab, null, null, null, stH, edH, queryFlag, timeZone);
    }

    /**
     * Gets the Target Class Level CBQos details for both INPUT and OUTPUT Direction Charts are drawn for
     * Traffic Volume and Traffic Packet Count
     *
     * @param tableType
     * @param session
     * @param fromTime
     * @param toTime
     * @param index
     * @param className(will be null if there is no particular class Selected)
     * @param pieChartType (-1 will indicate no pie chart required)
     * @return Qos Result Object
     */
    public QosResult getClassLists(String tableType, HttpSession session, long fromTime, long toTime, String index, int pieChartType, int typeOfGraph, int selectedTab, String className, String policyName, String parentClassName, int stH, int edH, boolean queryFlag, String timeZone) {
        // Set only when a class name is given. DBQueryUtil receives it along with the query so it
        // can build the map for one class instead of a whole policy list.
        boolean forSingleClass = false;
        QosResult qosResult = new QosResult();
        // The index is parsed as a long, so a non-numeric index throws NumberFormatException
        // before any table lookup or query runs.
        String interfaceId = toInterfaceId(index);
        String tableName = getQosTable(fromTime, toTime, tableType);
        // Null here means no lookup table covers the window, or the merged temporary table could
        // not be created. All public wrappers pass this null on to their callers.
        if (tableName == null) {
            return null;
        }
        // The session is read only when no zone was passed in, so callers that pass a null zone
        // must also supply a non-null session.
        if (timeZone == null) {
            timeZone = (String) session.getAttribute("userTimeZone");
        }
        StringBuffer query = new StringBuffer();
        // The five grouping columns come first and NetFlowUtil.highPriority sits right after the
        // select keyword. The measure columns for the chosen tab follow.
        query.append("select ").append(NetFlowUtil.highPriority).append(" POLICY_NAME,CLASS_NAME,PARENTCLASS_NAME,PARENT_POLICY_NAME,COLLECTION_TIME, ");
        String selectClause = "";
        // Tab 1 sums bytes and tab 2 sums packets. Both select three measures in this order:
        // pre-policy, post-policy (pre minus dropped) and dropped.
        if (selectedTab == 1) {
            query.append("sum(PRE_POLICY_BYTE),");
            query.append("sum(PRE_POLICY_BYTE)- sum(BYTE_DROPPED), sum(BYTE_DROPPED)");
            selectClause = " PRE_POLICY_BYTE,BYTE_DROPPED ";
        } else if (selectedTab == 2) {
            query.append("sum(PRE_POLICY_PACKET),");
            query.append("sum(PRE_POLICY_PACKET)- sum(PACKET_DROPPED), sum(PACKET_DROPPED)");
            selectClause = " PRE_POLICY_PACKET,PACKET_DROPPED ";
        } else if (selectedTab == 3) {
            query.append("sum(PRE_POLICY_BYTE * 8 )/sum(COLLECTION_INTERVAL*60),");
            query.append("(sum(PRE_POLICY_BYTE * 8)- sum(BYTE_DROPPED * 8))/sum(COLLECTION_INTERVAL*60), sum(BYTE_DROPPED * 8)/(MAX(COLLECTION_INTERVAL)*60), MAX(COLLECTION_INTERVAL)*60");
            selectClause = " PRE_POLICY_BYTE,BYTE_DROPPED,COLLECTION_INTERVAL ";
        }
        // COLA is 1 for rows whose parent policy is recorded as absent and 0 otherwise, and the
        // query sorts on it ascending so nested-policy rows come before top-level rows. The
        // mssql/postgres branch tests the text 'null' in either parent column. The other branch
        // tests SQL NULL or 'null' in PARENT_POLICY_NAME only.
        if (System.getProperty("dbType").equalsIgnoreCase("mssql") || System.getProperty("dbType").equalsIgnoreCase("postgres")) {
            query.append(" ,CASE WHEN PARENT_POLICY_NAME = 'null' or PARENTCLASS_NAME = 'null' THEN 1 ELSE 0 END AS COLA");
        } else {
            query.append(" ,if(PARENT_POLICY_NAME IS NULL OR PARENT_POLICY_NAME = 'null', 1, 0) AS COLA");
        }
        query.append(" from ").append(tableName);
        // The interface id goes in unquoted. toInterfaceId has already reduced it to digits from a
        // parsed long.
        query.append(" where INTERFACE_ID=").append(interfaceId);

        // BETWEEN includes both ends. ReportDetailsUtil formats the epoch-millisecond bounds as
        // timestamp strings.
        query.append(" and COLLECTION_TIME between '");
        query.append(getUtil().getTimeStamp(fromTime));
        query.append("' and '");
        query.append(getUtil().getTimeStamp(toTime));
        query.append("'");
        // A nonzero start hour with a zero end hour is read as running to the end of the day. For
        // example, stH 900 and edH 0 become a 900 to 2400 filter.
        if (stH != 0 && edH == 0) {
            edH = 2400;
        }
        // TimeZoneUtil builds the hour-of-day condition on COLLECTION_TIME. It uses the user's
        // zone and the global database type.
        query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", timeZone, NetFlowUtil.dbType));
        // The policy condition is added only inside a class filter. The parent-class condition is
        // added only when a pie chart is requested, so getSingleClass, which passes -1, matches
        // the class and policy under any parent class.
        if (className != null) {
            query.append(" and ");
            // Each name goes through escapeLiteral, which doubles single quotes before the value
            // is placed inside the SQL string literal.
            query.append("CLASS_NAME='").append(escapeLiteral(className)).append("'");
            if (policyName != null) {
                query.append(" and ");
                query.append("POLICY_NAME='").append(escapeLiteral(policyName)).append("'");
                if (pieChartType != -1) {
                    query.append(" and ");
                    query.append("PARENTCLASS_NAME='").append(escapeLiteral(parentClassName)).append("'");
                }
            }
            forSingleClass = true;
        }
        // Grouping by the five name/time columns gives one summed row per class per collection
        // time. This is the granularity the charts plot.
        query.append(" group by POLICY_NAME,CLASS_NAME,PARENTCLASS_NAME,PARENT_POLICY_NAME,COLLECTION_TIME order by COLA ASC");
        nfLogger.log(Level.FINER, "The Division By zero Query:{0}", query);
        // The returned map's keys label each series as "class(key)" in createDataset. selectedTab
        // tells DBQueryUtil which measure columns the query selected.
        Map<String, PolicyBean> policyMap = DBQueryUtil.getInstance().executeCBQosQuery(query.toString(), selectedTab, forSingleClass);
        // Starts empty and is filled by createDataset inside getVolPktChart. It maps each
        // "class(policy)" key to an RGB list, which the result passes on so the page can colour
        // its legend to match the charts.
        Map<String, ArrayList<Integer>> colorMap = new HashMap();

        // Returns the PNG names in the order pre, post, drop and then pie. On tab 3 the array has
        // only three slots.
        String[] images = getVolPktChart(policyMap, session, fromTime, toTime, pieChartType, colorMap, typeOfGraph, selectedTab, timeZone);
        qosResult.setMap(policyMap);
        qosResult.setPreImage(images[0]);
        qosResult.setPostImage(images[1]);
        qosResult.setDropImage(images[2]);
        // Index 3 exists only when the tab is not 3, so reading it on tab 3 would throw
        // ArrayIndexOutOfBoundsException.
        if (selectedTab != 3) {
            qosResult.setPieImage(images[3]);
        }
        qosResult.setColorMap(colorMap);
        // Temporary merged tables are dropped only after the query and the chart building have
        // both finished with them.
        if (tableName != null && tableName.indexOf("TempCBQOS_") != -1) {
            dropTempCbQos(tableName);
        }
        return qosResult;
    }

    public QosResult getClassSpeedList(String tableType, HttpSession session, long fromTime, long toTime, String index, int typeOfGraph, int stH, int edH, boolean queryFlag, String timeZone) {
        // Speed view: tab 3 bit rates with pieChartType -1, so no pie dataset is built and only
        // three images are returned.
        return getClassList(tableType, session, fromTime, toTime, index, -1, typeOfGraph, 3, stH, edH, queryFlag, timeZone);
    }

    /**
     * Gets the Target Class Level CBQos details for both INPUT and OUTPUT Direction Charts are drawn for
     * Traffic Volume and Traffic Packet Count
     *
     * @param tableType
     * @param session
     * @param fromTime
     * @param toTime
     * @param index
     * @param className(will be null if there is no particular class Selected)
     * @return Qos Result Object
     */
    public QosResult getSingleClass(String tableType, HttpSession session, long fromTime, long toTime, String index, int typeOfGraph, int selectedTab, String className, String policyName, String parentPolicyName) {
        // Single-class view with no pie and no hour filter. The last argument fills the
        // parent-class slot, which getClassLists reads only when a pie chart is requested, so here
        // it adds no condition.
        return getClassLists(tableType, session, fromTime, toTime, index, -1, typeOfGraph, selectedTab, className, policyName, parentPolicyName, 0, 0, false, null);
    }

    /**
     * Gets the Policy Level Buffer Count Charts are drawn for
     * Input and Output directions
     *
     * @param tableType
     * @param session
     * @param fromTime
     * @param toTime
     * @param index
     * @return Qos Result Object
     */
    public QosResult getClassQueueList(String tableType, HttpSession session, long fromTime, long toTime, String index, int typeOfGraph) {
        // Buffer-drop chart for every policy and class on the interface, with no name filters.
        return getSingleClassQueue(tableType, session, fromTime, toTime, index, typeOfGraph, null, null, null);
    }

    /**
     * Gets the Policy Level Buffer Count Charts are drawn for
     * Input and Output directions
     *
     * @param tableType
     * @param session
     * @param fromTime
     * @param toTime
     * @param index
     * @param className(will be null if there is no particular class Selected)
     * @return Qos Result Object
     */
    public QosResult getSingleClassQueue(String tableType, HttpSession session, long fromTime, long toTime, String index, int typeOfGraph, String className, String policyName, String parentClassName) {
        // Same buffer-drop query, with no hour-of-day window: both bounds are 0 and queryFlag is
        // false.
        return getSingleClassQueue(tableType, session, fromTime, toTime, index, typeOfGraph, className, policyName, parentClassName, 0, 0, false);
    }

    /**
     * Gets the Policy Level Buffer Count Charts are drawn for
     * Input and Output directions
     *
     * @param tableType
     * @param session
     * @param fromTime
     * @param toTime
     * @param index
     * @param className
     * @param stH
     * @param edH
     * @param queryFlag
     * @return
     */
    public QosResult getSingleClassQueue(String tableType, HttpSession session, long fromTime, long toTime, String index, int typeOfGraph, String className, String policyName, String parentClassName, int stH, int edH, boolean queryFlag) {
        // This builds the same kind of query as getClassLists but selects only the summed
        // no-buffer drop count. Unlike getClassLists, it checks the session before reading the
        // time zone.
        boolean singleClass = false;
        QosResult qosResult = new QosResult();
        String interfaceId = toInterfaceId(index);
        String tableName = getQosTable(fromTime, toTime, tableType);
        if (tableName == null) {
            return null;
        }
        String timeZone = null;
        if (session != null) {
            timeZone = (String) session.getAttribute("userTimeZone");
        }
        StringBuffer query = new StringBuffer();
        // A single measure column follows the five grouping columns. DBQueryUtil.getCBQosNoBuffer
        // expects this layout.
        query.append("select " + NetFlowUtil.highPriority + " POLICY_NAME,CLASS_NAME,PARENTCLASS_NAME,PARENT_POLICY_NAME,COLLECTION_TIME,sum(NO_BUF_DROPPED)");
        // Same COLA ordering key as in getClassLists, so nested-policy rows sort before top-level
        // ones.
        if (System.getProperty("dbType").equalsIgnoreCase("mssql") || System.getProperty("dbType").equalsIgnoreCase("postgres")) {
            query.append(" ,CASE WHEN PARENT_POLICY_NAME = 'null' or PARENTCLASS_NAME = 'null' THEN 1 ELSE 0 END AS COLA ");
        } else {
            query.append(" ,if(PARENT_POLICY_NAME IS NULL OR PARENT_POLICY_NAME = 'null', 1, 0) AS COLA ");
        }
        query.append("from " + tableName);
        query.append(" where INTERFACE_ID=" + interfaceId);
        query.append(" and COLLECTION_TIME between '");
        query.append(getUtil().getTimeStamp(fromTime));
        query.append("' and '");
        query.append(getUtil().getTimeStamp(toTime));
        query.append("'");
        // A nonzero start hour with edH 0 is extended to 2400, as in getClassLists.
        if (stH != 0 && edH == 0) {
            edH = 2400;
        }
        query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", timeZone, NetFlowUtil.dbType));
        if (className != null) {
            query.append(" and ");
            query.append("CLASS_NAME='" + escapeLiteral(className) + "'");
            if (policyName != null) {
                query.append(" and ");
                query.append("POLICY_NAME='" + escapeLiteral(policyName) + "'");
                // Here the parent-class condition depends only on the name being present, since no
                // pie chart is drawn.
                if (parentClassName != null) {
                    query.append(" and ");
                    query.append("PARENTCLASS_NAME='" + escapeLiteral(parentClassName) + "'");
                }
            }
            singleClass = true;
        }
        query.append(" group by POLICY_NAME,CLASS_NAME,PARENTCLASS_NAME,PARENT_POLICY_NAME,COLLECTION_TIME order by COLA ASC");
        nfLogger.finer("Query:" + query);
        // singleClass tells DBQueryUtil whether the rows were filtered to one class.
        Map<String, PolicyBean> policyMap = DBQueryUtil.getInstance().getCBQosNoBuffer(query.toString(), singleClass);
        Map<String, ArrayList<Integer>> colorMap = new HashMap();
        // The colour map is filled while the queue dataset is built. The image name is null if
        // building or saving the chart failed.
        String image = getQueueChart(policyMap, session, fromTime, toTime, colorMap, typeOfGraph);
        qosResult.setMap(policyMap);
        qosResult.setNoBuffImage(image);
        qosResult.setColorMap(colorMap);
        // Drops the temporary merged table, if one was made, after the chart has been drawn.
        if (tableName != null && tableName.indexOf("TempCBQOS_") != -1) {
            dropTempCbQos(tableName);
        }
        return qosResult;
    }

    /**
     * This method gfives access to ReportDetailsUtil Instance
     */
    private ReportDetailsUtil getUtil() {
        return ReportDetailsUtil.getInstance();
    }

    /**
     * Trims and round-trips the value through Long, so " 0042 " becomes "42". Null stays null, and
     * text that is not a number throws NumberFormatException.
     */
    private String toInterfaceId(String index) {
        if (index == null) {
            return null;
        }
        return String.valueOf(Long.parseLong(index.trim()));
    }

    /**
     * Quotes a value for use inside a single-quoted SQL literal. For any database type other than
     * mssql or postgres, backslashes are doubled first, because MySQL reads backslash as an escape
     * character in strings. Every type then doubles single quotes. For example, a'b\c becomes
     * a''b\\c on MySQL and a''b\c on mssql. A null value comes back as null.
     */
    private String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        String escaped = value;
        if (!("mssql".equalsIgnoreCase(dbType) || "postgres".equalsIgnoreCase(dbType))) {
            escaped = escaped.replace("\\", "\\\\");
        }
        return escaped.replace("'", "''");
    }

    /**
     * This method gets the Tablename to query rawdata or Hourly aggregated
     */
    private String getQosTable(long stime, long etime, String tableType) {
        // Selects every QOS_MetaTable entry whose index range overlaps stime..etime, with
        // END_INDEX -1 marking an open-ended entry. For example, with stime 100 and etime 200,
        // ranges 50..150 and 150..-1 match, but 10..90 does not. The "IN" type maps to
        // POLICY_DIRECTION 1 and every other value to 2.
        String query = null;
        if (tableType.equals("IN")) {
            query = "SELECT LOOKUP_TABLENAME from QOS_MetaTable where  (START_INDEX <= " + etime + ") and  (END_INDEX = -1 OR END_INDEX >= " + stime + ") and POLICY_DIRECTION=1 order by START_INDEX, END_INDEX";
        } else {
            query = "SELECT LOOKUP_TABLENAME from QOS_MetaTable where  (START_INDEX <= " + etime + ") and  (END_INDEX = -1 OR END_INDEX >= " + stime + ") and POLICY_DIRECTION=2 order by START_INDEX, END_INDEX";
        }
        nfLogger.finer("Lookuptable query: ret from time and to time query is " + query);
        Vector tables = DBQueryUtil.getInstance().executeQueryForSingleColumn(query);
        nfLogger.finer("Lookuptables: ret from time and to time is " + tables);
        // No match gives null. A single match is used directly. Two or more are joined into one
        // temporary table so that a single query can span them all.
        if (tables.size() != 0) {
            if (tables.size() == 1) {
                return (String) tables.get(0);
            }
            // The temporary name is the prefix plus the current milliseconds. Callers recognise
            // the prefix later and drop the table.
            String tablnm = "TempCBQOS_" + System.currentTimeMillis();
            String qry = "";
            if (dbType.equals("mysql")) {
                // The MySQL MERGE table needs a column layout identical to the lookup tables it
                // unites. INSERT_METHOD=LAST sends any insert to the final table in the union
                // list.
                qry = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tablnm).append(" (").append("INTERFACE_ID integer NOT NULL,").append("POLICY_NAME VARCHAR(75) NOT NULL,").append("CLASS_NAME VARCHAR(75) NOT NULL,").append("PRE_POLICY_PACKET  BIGINT(19) NOT NULL,").append("PRE_POLICY_BYTE BIGINT(19) NOT NULL,").append("PACKET_DROPPED BIGINT(19) NOT NULL,").append("BYTE_DROPPED BIGINT(19) NOT NULL,").append("NO_BUF_DROPPED BIGINT(19) NOT NULL,").append("COLLECTION_INTERVAL INTEGER NOT NULL,").append("COLLECTION_TIME TIMESTAMP  NOT NULL,").append("PARENTCLASS_NAME VARCHAR(75) NOT NULL,").append("PARENT_POLICY_NAME VARCHAR(75) DEFAULT NULL, ").append("INDEX(INTERFACE_ID),INDEX(POLICY_NAME),INDEX(CLASS_NAME),INDEX(COLLECTION_TIME))").append("INSERT_METHOD=LAST TYPE=MERGE UNION=(").toString();
                // Appends the first size-1 names with a trailing comma, and lastElement then
                // closes the list. For [A,B,C] the result is UNION=(A,B,C).
                int i = tables.size();
                int j = 0;
                for (; i >= 2; i--) {
                    qry = qry + tables.get(j++) + ",";
                }
                qry = qry + tables.lastElement() + ")";
            } else {
                // Database types other than mysql get a UNION ALL view. The helper drops any old
                // view of that name but does not create the new one; it only returns the text.
                qry = getCreateTmpTblForMssql(tablnm, tables);
            }
            // Null is returned when executeUpdate reports failure, so callers treat a failed merge
            // like a window with no data.
            if (DBQueryUtil.getInstance().executeUpdate(qry)) {
                nfLogger.finer("Lookup table for RAW query -" + qry);
                return tablnm;
            }
        }
        return null;
    }

    /**
     * The drop statement runs immediately, but the CREATE VIEW text is only returned for the
     * caller to execute. For [A,B,C] it reads "CREATE VIEW T AS SELECT * FROM A UNION ALL SELECT *
     * FROM B UNION ALL SELECT * FROM C". If any step throws, the exception is caught and the
     * partly built text is returned.
     */
    public String getCreateTmpTblForMssql(String newTblName, Vector tabls) {

        StringBuffer createTbl = new StringBuffer();
        System.out.println("The tables ins nbarreporting  is createTempNbarandInsertTables " + tabls);
       
        Iterator rawtbls = tabls.iterator();
        try {

            // The sysobjects form is the default for every non-postgres type that reaches here.
            // Postgres gets DROP VIEW IF EXISTS instead.
            String dropQuery = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '" + newTblName + "' AND type = 'V') DROP VIEW " + newTblName;
            if (dbType.equals("postgres")) {
                dropQuery = "DROP VIEW IF EXISTS " + newTblName;
            }            
            DBQueryUtil.getInstance().executeRawUpdate(dropQuery);

            createTbl.append(" CREATE VIEW " + newTblName + " AS ");
            
            // The counter runs from size down to 2, so size-1 tables are written with a trailing
            // UNION ALL.
            for (int cntr = tabls.size(); (rawtbls.hasNext() && cntr > 1); cntr--) {
                
                createTbl.append(" SELECT * FROM ");
                createTbl.append(rawtbls.next());
                createTbl.append(" UNION ALL ");
            }
            
            // The last table is read outside the loop so that the statement does not end with a
            // dangling UNION ALL.
            createTbl.append(" SELECT * FROM " + rawtbls.next());
            
        } catch (Exception e) {
            System.out.println("The exception occoured while creating the tempraw table ");
            e.printStackTrace();
        }

        System.out.println("The query to create a new raw table in mssql is " + createTbl.toString());

        return createTbl.toString();
    }

    /**
     * Returns PNG names in the order pre, post, drop, then pie. The array has 3 slots on tab 3 and
     * 4 otherwise, and slot 3 stays null when pieChartType is -1. All slots stay null if building
     * the datasets or plots throws.
     */
    private String[] getVolPktChart(Map<String, PolicyBean> policyMap, HttpSession session, long sTime, long eTime, int pieChartType, Map<String, ArrayList<Integer>> colorMap, int typeOfGraph, int selectedTab, String timeZone) {
        ArrayList dataset = null;
        int i = 0;
        long preMaximum = 0, postMaximum = 0, dropMaximum = 0;
        long preMaxInBytes = 0, postMaxInBytes = 0, dropMaxInBytes = 0;
        long preDiv, postDiv, dropDiv;
        long preMax = 0, postMax = 0, dropMax = 0;
        Set<String> keySet = policyMap.keySet();
        Iterator<String> itr = keySet.iterator();
        String policyName = null;
        PolicyBean policyBean = null;
        long max[];
        
        // The first policy seeds the three peaks and later policies raise them. Each
        // PolicyBean.getMax array is read as pre, post and drop maxima. An empty map leaves all
        // peaks at 0, which getDivisor turns into 1000.
        while (itr.hasNext()) {
            i++;
            policyName = itr.next();
            policyBean = policyMap.get(policyName);
            max = policyBean.getMax();
            preMax = max[0];
            postMax = max[1];
            dropMax = max[2];
            if (i == 1) {
                preMaximum = preMax;
                postMaximum = postMax;
                dropMaximum = dropMax;
                continue;
            }
            if (preMaximum < preMax) {
                preMaximum = preMax;
            }
            if (postMaximum < postMax) {
                postMaximum = postMax;
            }
            if (dropMaximum < dropMax) {
                dropMaximum = dropMax;
            }
        }
        // Tab 3 values are bits per second, but the divisor is picked from the peak divided by 8.
        // For example, a 4,000,000 bps peak gives 500,000, so the divisor is 1000 and points plot
        // as 4000 on the kilo-rate axis. The undivided peak would have given 1,000,000.
        if (selectedTab == 3) {
            preMaxInBytes = preMaximum / 8;
            postMaxInBytes = postMaximum / 8;
            dropMaxInBytes = dropMaximum / 8;
            preDiv = getDivisor(preMaxInBytes);
            postDiv = getDivisor(postMaxInBytes);
            dropDiv = getDivisor(dropMaxInBytes);
        } else {
            preDiv = getDivisor(preMaximum);
            postDiv = getDivisor(postMaximum);
            dropDiv = getDivisor(dropMaximum);
        }

        String preYaxisLabel = "";
        String postYaxisLabel = "";
        String dropYaxisLabel = "";
        // The label thresholds mirror getDivisor, which returns only 1000, 1,000,000 or
        // 1,000,000,000, so each axis label names the scale the data was divided by. Tab 1 uses
        // byte keys, tab 2 packet keys and tab 3 bit-rate keys.
        if (selectedTab == 1) {
            preYaxisLabel = bundle.getString("TrafficinKBPS");
            if (preDiv >= 1000000000) {
                preYaxisLabel = bundle.getString("TrafficinGBPS");
            } else if (preDiv >= 1000000) {
                preYaxisLabel = bundle.getString("TrafficinMBPS");
            }
            postYaxisLabel = bundle.getString("TrafficinKBPS");
            if (postDiv >= 1000000000) {
                postYaxisLabel = bundle.getString("TrafficinGBPS");
            } else if (postDiv >= 1000000) {
                postYaxisLabel = bundle.getString("TrafficinMBPS");
            }
            dropYaxisLabel = bundle.getString("TrafficinKBPS");
            if (dropDiv >= 1000000000) {
                dropYaxisLabel = bundle.getString("TrafficinGBPS");
            } else if (dropDiv >= 1000000) {
                dropYaxisLabel = bundle.getString("TrafficinMBPS");
            }
        } else if (selectedTab == 2) {
            preYaxisLabel = bundle.getString("Trafficpackets1");
            if (preDiv >= 1000000000) {
                preYaxisLabel = bundle.getString("Trafficpackets2");
            } else if (preDiv >= 1000000) {
                preYaxisLabel = bundle.getString("Trafficpackets3");
            }
            postYaxisLabel = bundle.getString("Trafficpackets1");
            if (postDiv >= 1000000000) {
                postYaxisLabel = bundle.getString("Trafficpackets2");
            } else if (postDiv >= 1000000) {
                postYaxisLabel = bundle.getString("Trafficpackets3");
            }
            dropYaxisLabel = bundle.getString("Trafficpackets1");
            if (dropDiv >= 1000000000) {
                dropYaxisLabel = bundle.getString("Trafficpackets2");
            } else if (dropDiv >= 1000000) {
                dropYaxisLabel = bundle.getString("Trafficpackets3");
            }
        } else if (selectedTab == 3) {
            preYaxisLabel = bundle.getString("TrafficinKbps");
            if (preDiv >= 1000000000) {
                preYaxisLabel = bundle.getString("TrafficinGbPS");
            } else if (preDiv >= 1000000) {
                preYaxisLabel = bundle.getString("TrafficinMbps");
            }
            postYaxisLabel = bundle.getString("TrafficinKbps");
            if (postDiv >= 1000000000) {
                postYaxisLabel = bundle.getString("TrafficinGbPS");
            } else if (postDiv >= 1000000) {
                postYaxisLabel = bundle.getString("TrafficinMbps");
            }
            dropYaxisLabel = bundle.getString("TrafficinKbps");
            if (dropDiv >= 1000000000) {
                dropYaxisLabel = bundle.getString("TrafficinGbPS");
            } else if (dropDiv >= 1000000) {
                dropYaxisLabel = bundle.getString("TrafficinMbps");
            }
        }
        // This one DateAxis is passed to all three XY plots. The range and tick unit set later
        // through each plot's domain axis therefore land on the same object.
        DateAxis xAxis = new DateAxis(bundle.getString("Time"));
        // The pattern depends on the window length. It is shown in the user's zone, so timestamps
        // on the axis match the zone of the hour filter.
        SimpleDateFormat sdformat = getAppropriateDateFormat(eTime - sTime);

        
        sdformat.setTimeZone(TimeZone.getTimeZone(timeZone));
        xAxis.setDateFormatOverride(sdformat);

        // Each Y axis keeps zero inside its auto range, so small values are not stretched to fill
        // the plot.
        NumberAxis preYaxis = new NumberAxis(preYaxisLabel);
        preYaxis.setAutoRangeIncludesZero(true);
        preYaxis.setLabelAngle(50.25);
        NumberAxis postYaxis = new NumberAxis(postYaxisLabel);
        postYaxis.setAutoRangeIncludesZero(true);
        postYaxis.setLabelAngle(50.25);
        NumberAxis dropYaxis = new NumberAxis(dropYaxisLabel);
        dropYaxis.setAutoRangeIncludesZero(true);
        dropYaxis.setLabelAngle(50.25);
        try {
            // createDataset returns pre, post and drop datasets, plus a pie dataset when
            // pieChartType is not -1. It also adds a colour for every series key to colorMap.
            dataset = createDataset(policyMap, preDiv, postDiv, dropDiv, pieChartType, colorMap);
            TimeTableXYDataset preDataset = (TimeTableXYDataset) dataset.get(0);
            TimeTableXYDataset postDataset = (TimeTableXYDataset) dataset.get(1);
            TimeTableXYDataset dropDataset = (TimeTableXYDataset) dataset.get(2);
            DefaultPieDataset pieDataset = null;
            if (selectedTab != 3) {
                if (pieChartType != -1) {
                    pieDataset = (DefaultPieDataset) dataset.get(3);
                }
            }
            // The pre series count is reused for the post and drop plots. createDataset adds each
            // point to all three datasets under the same key, so all three hold the same series.
            int seriesCount = preDataset.getSeriesCount();
            String seriesName = null;
            ArrayList<Integer> colorList = null;
            int k;
            XYItemRenderer preRenderer = new StandardXYItemRenderer();
            StackedXYAreaRenderer preStackedRenderer = new StackedXYAreaRenderer(StackedXYAreaRenderer.AREA, null, null);
            for (k = 0; k < seriesCount; k++) {
                seriesName = preDataset.getSeriesName(k);
                // Every series name has an entry in colorMap here, because createDataset registers
                // a colour for a key before it adds that key's points.
                colorList = colorMap.get(seriesName);
                // A typeOfGraph of 1 draws lines, and any other value draws stacked areas. Only
                // the renderer that will be used is painted.
                if (typeOfGraph == 1) {
                    preRenderer.setSeriesPaint(k, new Color(colorList.get(0).intValue(), colorList.get(1).intValue(), colorList.get(2).intValue()));
                } else {
                    preStackedRenderer.setSeriesPaint(k, new Color(colorList.get(0).intValue(), colorList.get(1).intValue(), colorList.get(2).intValue()));
                }
            }
            XYPlot prePlot = null;
            if (typeOfGraph == 1) {
                prePlot = new XYPlot(preDataset, xAxis, preYaxis, preRenderer);
            } else {
                prePlot = new XYPlot(preDataset, xAxis, preYaxis, preStackedRenderer);
            }
            // The domain range is fixed to the requested window, so gaps at either end show as
            // empty time. The tick unit comes from ReportDetailsUtil, based on the window length.
            DateAxis preDateAxis = (DateAxis) prePlot.getDomainAxis();
            preDateAxis.setRange(new Date(sTime), new Date(eTime));
            preDateAxis.setTickUnit(getUtil().setAppropriateTickUnit(eTime - sTime));
            // The left inset of 80 leaves room for the rotated range label. The background image
            // is read from images/bg_graph.gif under the server.home property.
            prePlot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
            prePlot.setInsets(new Insets(5, 80, 1, 2));
            prePlot.setFixedRangeAxisSpace(new AxisSpace());
            prePlot.setNoDataMessage("No data to display");
            prePlot.setBackgroundImage((Toolkit.getDefaultToolkit().getImage(System.getProperty("server.home")+File.separator+"images"+File.separator+"bg_graph.gif")));

            XYItemRenderer postRenderer = new StandardXYItemRenderer();
            StackedXYAreaRenderer postStackedRenderer = new StackedXYAreaRenderer(StackedXYAreaRenderer.AREA, null, null);
            for (k = 0; k < seriesCount; k++) {
                seriesName = postDataset.getSeriesName(k);
                colorList = colorMap.get(seriesName);
                if (typeOfGraph == 1) {
                    postRenderer.setSeriesPaint(k, new Color(colorList.get(0).intValue(), colorList.get(1).intValue(), colorList.get(2).intValue()));
                } else {
                    postStackedRenderer.setSeriesPaint(k, new Color(colorList.get(0).intValue(), colorList.get(1).intValue(), colorList.get(2).intValue()));
                }
            }
            XYPlot postPlot = null;
            if (typeOfGraph == 1) {
                postPlot = new XYPlot(postDataset, xAxis, postYaxis, postRenderer);
            } else {
                postPlot = new XYPlot(postDataset, xAxis, postYaxis, postStackedRenderer);
            }
            DateAxis postDateAxis = (DateAxis) postPlot.getDomainAxis();
            postDateAxis.setRange(new Date(sTime), new Date(eTime));
            postDateAxis.setTickUnit(getUtil().setAppropriateTickUnit(eTime - sTime));
            postPlot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
            postPlot.setInsets(new Insets(5, 80, 1, 2));
            postPlot.setFixedRangeAxisSpace(new AxisSpace());
            postPlot.setNoDataMessage("No data to display");
            postPlot.setBackgroundImage((Toolkit.getDefaultToolkit().getImage(System.getProperty("server.home")+File.separator+"images"+File.separator+"bg_graph.gif")));

            XYItemRenderer dropRenderer = new StandardXYItemRenderer();
            StackedXYAreaRenderer dropStackedRenderer = new StackedXYAreaRenderer(StackedXYAreaRenderer.AREA, null, null);
            for (k = 0; k < seriesCount; k++) {
                seriesName = dropDataset.getSeriesName(k);
                colorList = colorMap.get(seriesName);
                if (typeOfGraph == 1) {
                    dropRenderer.setSeriesPaint(k, new Color(colorList.get(0).intValue(), colorList.get(1).intValue(), colorList.get(2).intValue()));
                } else {
                    dropStackedRenderer.setSeriesPaint(k, new Color(colorList.get(0).intValue(), colorList.get(1).intValue(), colorList.get(2).intValue()));
                }
            }
            XYPlot dropPlot = null;
            if (typeOfGraph == 1) {
                dropPlot = new XYPlot(dropDataset, xAxis, dropYaxis, dropRenderer);
            } else {
                dropPlot = new XYPlot(dropDataset, xAxis, dropYaxis, dropStackedRenderer);
            }
            DateAxis dropDateAxis = (DateAxis) dropPlot.getDomainAxis();
            dropDateAxis.setRange(new Date(sTime), new Date(eTime));
            dropDateAxis.setTickUnit(getUtil().setAppropriateTickUnit(eTime - sTime));
            dropPlot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
            dropPlot.setInsets(new Insets(5, 80, 1, 2));
            dropPlot.setFixedRangeAxisSpace(new AxisSpace());
            dropPlot.setNoDataMessage("No data to display");
            dropPlot.setBackgroundImage((Toolkit.getDefaultToolkit().getImage(System.getProperty("server.home")+File.separator+"images"+File.separator+"bg_graph.gif")));

            PiePlot3D piePlot = null;
            if (selectedTab != 3) {
                if (pieChartType != -1) {
                    piePlot = new PiePlot3D(pieDataset);
                    // Pie keys are the same "class(policy)" strings as the series names, so each
                    // slice takes the colour of the matching line or area.
                    for (k = 0; k < pieDataset.getItemCount(); k++) {
                        seriesName = (String) pieDataset.getKey(k);
                        if (seriesName != null) {
                            colorList = colorMap.get(seriesName);
                            piePlot.setSectionPaint(k, new Color(colorList.get(0).intValue(), colorList.get(1).intValue(), colorList.get(2).intValue()));
                        }
                    }
                    piePlot.setDirection(Rotation.CLOCKWISE);
                    piePlot.setDepthFactor(0.1);
                    piePlot.setNoDataMessage("No data to display");
                    // Slice labels are turned off. Slices are told apart only by the colours they
                    // share with the XY charts.
                    piePlot.setOutlinePaint(null);
                    piePlot.setLabelGenerator(null);
                }
            }
            // Each chart has no title and no legend, because the last constructor argument is
            // false.
            Font font = new Font("", Font.BOLD, 10);
            JFreeChart preChart = new JFreeChart(null, font, prePlot, false);
            preChart.setBackgroundPaint(new Color(255, 255, 255));

            JFreeChart postChart = new JFreeChart(null, font, postPlot, false);
            postChart.setBackgroundPaint(new Color(255, 255, 255));

            JFreeChart dropChart = new JFreeChart(null, font, dropPlot, false);
            dropChart.setBackgroundPaint(new Color(255, 255, 255));

            JFreeChart pieChart = null;
            if (selectedTab != 3) {
                if (pieChartType != -1) {
                    pieChart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, piePlot, false);
                    pieChart.setBackgroundPaint(Color.white);
                }
            }
            // On tab 3 no slot is allocated for the pie. On other tabs slot 3 stays null when
            // pieChartType is -1.
            String[] filePNGName = null;
            if (selectedTab == 3) {
                filePNGName = new String[3];
            } else {
                filePNGName = new String[4];
            }
            try {
                // saveChartAsPNG writes a temporary PNG, ties its cleanup to the session, and
                // returns the file name. The post chart is widened to 766 pixels when no pie chart
                // is drawn.
                filePNGName[0] = ServletUtilities.saveChartAsPNG(preChart, 366, 220, null, session);
                if (selectedTab != 3) {
                    if (pieChartType != -1) {
                        filePNGName[1] = ServletUtilities.saveChartAsPNG(postChart, 366, 220, null, session);
                    } else {
                        filePNGName[1] = ServletUtilities.saveChartAsPNG(postChart, 766, 220, null, session);
                    }
                } else {
                    filePNGName[1] = ServletUtilities.saveChartAsPNG(postChart, 766, 220, null, session);
                }
                filePNGName[2] = ServletUtilities.saveChartAsPNG(dropChart, 366, 220, null, session);
                if (selectedTab != 3) {
                    if (pieChartType != -1) {
                        filePNGName[3] = ServletUtilities.saveChartAsPNG(pieChart, 366, 220, null, session);
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return filePNGName;
        } catch(Exception er) {
                System.out.println("Exception occur while processing data set .. " + er.getMessage());
        }
        return new String[selectedTab == 3 ? 3 : 4];
    }

    /**
     * Follows the same steps as getVolPktChart for one no-buffer drop chart, saved at 766 by 220
     * pixels. The outer catch makes any failure, including a null colour entry or a missing
     * session, return null.
     */
    private String getQueueChart(Map<String, PolicyBean> policyMap, HttpSession session, long sTime, long eTime, Map<String, ArrayList<Integer>> colorMap, int typeOfGraph) {
        try {
        int i = 0;
        long noBuffMaximum = 0, noBuffMax = 0;
        Set<String> keySet = policyMap.keySet();
        Iterator<String> itr = keySet.iterator();
        String policyName = null;
        PolicyBean policyBean = null;
        while (itr.hasNext()) {
            i++;
            policyName = itr.next();
            policyBean = policyMap.get(policyName);
            noBuffMax = policyBean.getMaxBuff();
            if (i == 1) {
                noBuffMaximum = noBuffMax;
                continue;
            }
            if (noBuffMaximum < noBuffMax) {
                noBuffMaximum = noBuffMax;
            }
        }
        // One divisor serves the single chart. The peak comes from each PolicyBean.getMaxBuff, and
        // the first policy seeds it as in getVolPktChart.
        long noBuffDiv = getDivisor(noBuffMaximum);

        String yaxisLabel = "";
        yaxisLabel = bundle.getString("Trafficpackets1");
        if (noBuffDiv >= 1000000000) {
            yaxisLabel = bundle.getString("Trafficpackets2");
        } else if (noBuffDiv >= 1000000) {
            yaxisLabel = bundle.getString("Trafficpackets3");
        }
        // The axis title here is the literal "Time" rather than the bundle string used by the
        // other charts.
        DateAxis xAxis = new DateAxis("Time");
        SimpleDateFormat sdformat = getAppropriateDateFormat(eTime - sTime);
        // The session is dereferenced without a check, so a null session ends in the outer catch
        // and a null result.
        sdformat.setTimeZone(TimeZone.getTimeZone((String) session.getAttribute("userTimeZone")));
        xAxis.setDateFormatOverride(sdformat);

        NumberAxis yaxis = new NumberAxis(yaxisLabel);

        // Up to five decimal places are kept, because counts are divided by at least 1000. For
        // example, one dropped packet plots as 0.001.
        NumberFormat decimalFormat = new DecimalFormat("###.#####");
        yaxis.setAutoRangeIncludesZero(true);
        yaxis.setNumberFormatOverride(decimalFormat);
        yaxis.setLabelAngle(50.25);

        TimeTableXYDataset dataset1 = createQueueDataset(policyMap, noBuffDiv, colorMap);

        int seriesCount = dataset1.getSeriesCount();
        String seriesName = null;
        ArrayList<Integer> colorList = null;
        int k;
        XYItemRenderer renderer = new StandardXYItemRenderer();
        StackedXYAreaRenderer stackedRenderer = new StackedXYAreaRenderer(StackedXYAreaRenderer.AREA, null, null);
        for (k = 0; k < seriesCount; k++) {
            seriesName = dataset1.getSeriesName(k);
            colorList = colorMap.get(seriesName);
            if (typeOfGraph == 1) {
                renderer.setSeriesPaint(k, new Color(colorList.get(0).intValue(), colorList.get(1).intValue(), colorList.get(2).intValue()));
            } else {
                stackedRenderer.setSeriesPaint(k, new Color(colorList.get(0).intValue(), colorList.get(1).intValue(), colorList.get(2).intValue()));
            }
        }
        XYPlot plot = null;
        if (typeOfGraph == 1) {
            plot = new XYPlot(dataset1, xAxis, yaxis, renderer);
        } else {
            plot = new XYPlot(dataset1, xAxis, yaxis, stackedRenderer);
        }
        DateAxis dateAxis = (DateAxis) plot.getDomainAxis();
        dateAxis.setRange(new Date(sTime), new Date(eTime));
        dateAxis.setTickUnit(getUtil().setAppropriateTickUnit(eTime - sTime));
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
        plot.setInsets(new Insets(5, 80, 1, 2));
        plot.setFixedRangeAxisSpace(new AxisSpace());
        plot.setNoDataMessage("No data to display");
        plot.setBackgroundImage((Toolkit.getDefaultToolkit().getImage(System.getProperty("server.home")+File.separator+"images"+File.separator+"bg_graph.gif")));
        Font font = new Font("", Font.BOLD, 10);
        JFreeChart chart = new JFreeChart(null, font, plot, false);
        chart.setBackgroundPaint(new Color(255, 255, 255));

        String filePNGName = null;
        try {
            filePNGName = ServletUtilities.saveChartAsPNG(chart, 766, 220, null, session);
        } catch (Exception ee) {
            System.out.println("que file assing errrir : " + ee);
        }
        return filePNGName;
        } catch(Exception er) {
            System.out.println("error in get queue chart : " + er);
        }
        return null;
    }

    /**
     * Walks policies, then classes, then collection times. Each time point is added to the pre,
     * post and drop datasets under one "class(policy)" key. When pieChartType is 1, 2 or 3, it
     * also sums pre, post or dropped totals over parent policies for the pie.
     */
    private ArrayList createDataset(Map<String, PolicyBean> policyMap, long preDiv, long postDiv, long dropDiv, int pieChartType, Map<String, ArrayList<Integer>> colorMap) {
        int colorNav = 0;
        Map<String, Long> classTotal = new HashMap<String, Long>();
        long policyTotal = 0;
        TimeTableXYDataset preSeries = new TimeTableXYDataset();
        TimeTableXYDataset postSeries = new TimeTableXYDataset();
        TimeTableXYDataset dropSeries = new TimeTableXYDataset();
        DefaultPieDataset pieDataset = new DefaultPieDataset();
        try {
            ArrayList<Integer> ls ;

            Set<String> keySet = policyMap.keySet();
            Iterator<String> itr = keySet.iterator();
            String policyName = null;
            String className = null;
            PolicyBean policyBean = null;
            Date date = null;
            Double preData;
            Double postData;
            Double dropData = null;
            QosClassBean classBean;
            while (itr.hasNext()) {
                policyName = itr.next();
                policyBean = policyMap.get(policyName);

                // For Calculating Pie Chart Percentage
                if (pieChartType == 1 && policyBean.isParentPolicy()) {
                    policyTotal = policyTotal + policyBean.getTotalPre();
                } else if (pieChartType == 2 && policyBean.isParentPolicy()) {
                    policyTotal = policyTotal + policyBean.getTotalPost();
                } else if (pieChartType == 3 && policyBean.isParentPolicy()) {
                    policyTotal = policyTotal + policyBean.getTotalDropped();
                }
                Map<String, QosClassBean> classHash = policyBean.getClassHash();
                Set<String> classNames = classHash.keySet();
                Iterator<String> itr1 = classNames.iterator();
                while (itr1.hasNext()) {                    
                    className = itr1.next();
                    // The series key joins the class with its map key. For example, class "voice"
                    // under "wan" becomes "voice(wan)", so the same class name under two policies
                    // gets separate series and colours.
                    String classKey = className + "(" + policyName + ")";
                    // A key gets a colour only once, and entries already in the map are kept.
                    // colorNav is local, so every call starts again at the top of the palette.
                    if (colorMap.get(classKey) == null) {
                        ls = new ArrayList<Integer>();
                        ls.add(Integer.valueOf(cols[colorNav][0]));
                        ls.add(Integer.valueOf(cols[colorNav][1]));
                        ls.add(Integer.valueOf(cols[colorNav][2]));
                        colorMap.put(classKey, ls);
                        colorNav++;
                        if (colorNav > 29) {
                            colorNav = 0;
                        }
                    }
                    classBean = classHash.get(className);

                    // For Calculating Pie Chart Percentage
                    if ((pieChartType != -1) && (policyBean.isParentPolicy())) {
                        Long classTot = classTotal.get(classKey);
                        if (classTot == null) {
                            if (pieChartType == 1) {
                                classTotal.put(classKey, classBean.getTotalPre());
                            } else if (pieChartType == 2) {
                                classTotal.put(classKey, classBean.getTotalPost());
                            } else if (pieChartType == 3) {
                                classTotal.put(classKey, classBean.getTotalDropped());
                            }
                        } else {
                            if (pieChartType == 1) {
                                classTot = classTot + classBean.getTotalPre();
                            } else if (pieChartType == 2) {
                                classTot = classTot + classBean.getTotalPost();
                            } else if (pieChartType == 3) {
                                classTot = classTot + classBean.getTotalDropped();
                            }
                            classTotal.put(classKey, classTot);
                        }
                    }
                    Map<Timestamp, QosDataSet> dataSetHash = classBean.getDataSet();
                    Set<Timestamp> collectionTimes = dataSetHash.keySet();
                    Iterator<Timestamp> itr2 = collectionTimes.iterator();
                    while (itr2.hasNext()) {
                        Timestamp collectionTime = itr2.next();
                        date = new Date(collectionTime.getTime());
                        QosDataSet dataset = dataSetHash.get(collectionTime);

                        // Each value is scaled by its divisor. For example, a pre count of
                        // 2,500,000 with preDiv 1,000,000 plots as 2.5.
                        preData = Double.valueOf(Long.valueOf(dataset.getPre()).longValue()) / preDiv;
                        // JFreeChart builds Millisecond periods with its shared static working
                        // calendar, so adding points is serialised on that calendar across
                        // threads.
                        synchronized (RegularTimePeriod.WORKING_CALENDAR) {
                            preSeries.add(new org.jfree.data.time.Millisecond(date), preData, classKey);
                            postData = Double.valueOf(Long.valueOf(dataset.getPost()).longValue()) / postDiv;
                            postSeries.add(new org.jfree.data.time.Millisecond(date), postData, classKey);
                            dropData = Double.valueOf(Long.valueOf(dataset.getDropped()).longValue()) / dropDiv;
                            dropSeries.add(new org.jfree.data.time.Millisecond(date), dropData, classKey);
                        }
                    }
                }
            }

            // For Creating Pie Chart Percentage
            if (pieChartType != -1) { 
              Set<String> classNams = classTotal.keySet();
              Iterator<String> itr3 = classNams.iterator();
              long classTot = 0;
              while (itr3.hasNext()) {
                  String classNam = itr3.next();
                  classTot = classTotal.get(classNam).longValue();
                  // Each class's share is rounded on its own, so the slices need not sum to 100.
                  // For example, three equal classes give 33 each, 99 in all.
                  int percentage = (int)Math.round((double)classTot / policyTotal * 100);
                  pieDataset.setValue(classNam, percentage);
              }
          }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order pre, post, drop, then pie matters, because getVolPktChart reads the list by
        // index 0 to 3.
        ArrayList list = new ArrayList();
        list.add(preSeries);
        list.add(postSeries);
        list.add(dropSeries);
        if (pieChartType != -1) {
            list.add(pieDataset);
        }
        return list;
    }

    /**
     * Uses the same walk and colour assignment as createDataset, but builds one series per class
     * from the no-buffer drop count scaled by div.
     */
    private TimeTableXYDataset createQueueDataset(Map<String, PolicyBean> policyMap, long div, Map<String, ArrayList<Integer>> colorMap) {
        int colorNav = 0;
        TimeTableXYDataset series = new TimeTableXYDataset();
        try {
            Set<String> keySet = policyMap.keySet();
            Iterator<String> itr = keySet.iterator();
            String policyName = null;
            String className = null;
            PolicyBean policyBean = null;
            Date date = null;
            Double data;
            QosClassBean classBean;
            while (itr.hasNext()) {
                policyName = itr.next();
                policyBean = policyMap.get(policyName);
                Map<String, QosClassBean> classHash = policyBean.getClassHash();
                Set<String> classNames = classHash.keySet();
                Iterator<String> itr1 = classNames.iterator();
                while (itr1.hasNext()) {
                    
                    className = itr1.next();
                    String classKey = className + "(" + policyName + ")";
                    if (colorMap.get(classKey) == null) {
                        ArrayList<Integer> ls = new ArrayList<Integer>();
                        ls.add(Integer.valueOf(cols[colorNav][0]));
                        ls.add(Integer.valueOf(cols[colorNav][1]));
                        ls.add(Integer.valueOf(cols[colorNav][2]));
                        colorMap.put(classKey, ls);
                        colorNav++;
                        if (colorNav > 29) {
                            colorNav = 0;
                        }
                    }
                    classBean = classHash.get(className);
                    Map<Timestamp, QosDataSet> dataSetHash = classBean.getDataSet();
                    Set<Timestamp> collectionTimes = dataSetHash.keySet();
                    Iterator<Timestamp> itr2 = collectionTimes.iterator();
                    while (itr2.hasNext()) {
                        Timestamp collectionTime = itr2.next();
                        date = new Date(collectionTime.getTime());
                        QosDataSet dataset = dataSetHash.get(collectionTime);
                        data = Double.valueOf(Long.valueOf(dataset.getNoBuff()).longValue()) / div;
                        synchronized (RegularTimePeriod.WORKING_CALENDAR) {
                            series.add(new org.jfree.data.time.Millisecond(date), data, classKey);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return series;
    }

    /**
     * Picks the scale for a peak value. For example, 999,999 gives 1000, 1,000,000 gives
     * 1,000,000, and 0 or a negative value gives 1000. Long arguments widen to double.
     */
    private long getDivisor(double lo) {
        long div = 1000;
        if (lo >= 1000000000) {
            div = 1000000000;
        } else if (lo >= 1000000) {
            div = 1000000;
        }
        return div;
    }

    
    /**
     * Windows under two days get "HH-mm", two days up to ninety days get "dd-MMM", and longer
     * windows get "MMM-yyyy". For example, a three-day span of 259,200,000 ms gives "dd-MMM". A
     * new formatter is made on each call, so setting its zone does not affect other charts.
     */
    public SimpleDateFormat getAppropriateDateFormat(long timeDiff) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm");
        if (timeDiff >= (1000L * 60 * 60 * 24 * 90)) {
            sdf.applyPattern("MMM-yyyy");
        } else if (timeDiff >= (1000L * 60 * 60 * 24 * 2)) {
            sdf.applyPattern("dd-MMM");
        }
        return sdf;
    }

    /**
     * Queries the match-statement lookup table rather than the class table. There is no
     * hour-of-day filter here. The method returns null when no table covers the window, and also
     * when any step throws.
     */
    public HashMap getMatchStmtList(String tableType, long fromTime, long toTime, String index, int selectedTab, String className, String policyName) {
        HashMap matchHash = null;
        try {
            String interfaceId = toInterfaceId(index);
            String tableName = getMatchTable(fromTime, toTime, tableType);
            if (tableName == null) {
                return null;
            }
            StringBuffer query = new StringBuffer();
            query.append("select MATCH_NAME,COLLECTION_TIME as COLTIME,");
            if (selectedTab == 1) {
                query.append("sum(PRE_POLICY_BYTE) ");
            } else if (selectedTab == 2) {
                query.append("sum(PRE_POLICY_PACKET) ");
            } else if (selectedTab == 3) {
                // Tab 3 also selects the raw interval in seconds. The group by therefore adds
                // COLLECTION_INTERVAL, because a selected column that is not aggregated must be
                // grouped.
                query.append("sum(PRE_POLICY_BYTE * 8 )/sum(COLLECTION_INTERVAL*60), COLLECTION_INTERVAL*60 ");
            }
            query.append(" from " + tableName);
            query.append(" where INTERFACE_ID=" + interfaceId);
            query.append(" and COLLECTION_TIME between '");
            query.append(getUtil().getTimeStamp(fromTime));
            query.append("' and '");
            query.append(getUtil().getTimeStamp(toTime));
            query.append("'");
            if (className != null) {
                query.append(" and ");
                query.append("CLASS_NAME='" + escapeLiteral(className) + "'");
                if (policyName != null) {
                    query.append(" and ");
                    query.append("POLICY_NAME='" + escapeLiteral(policyName) + "'");
                }
            }
            // Grouping by policy and class as well as match name keeps the rows of different
            // classes that share a match name apart.
            query.append(" group by POLICY_NAME,CLASS_NAME,MATCH_NAME,COLLECTION_TIME");
            if (selectedTab == 3) {
                query.append(",COLLECTION_INTERVAL");
            }
            nfLogger.finer("CBQOS Match Query:" + query);
            matchHash = DBQueryUtil.getInstance().executeCBQoSMatchQry(query.toString(), selectedTab);
            // The temporary merged table is dropped only after the match query has run.
            if (tableName != null && tableName.indexOf("TempCBQOS_") != -1) {
                dropTempCbQos(tableName);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return matchHash;
    }

    /**
     * Starts from the server start time and replaces it with the stored UPDATE_TIME when that
     * value is non-empty. If the value does not parse as a long, the exception is printed and the
     * start time is returned.
     */
    public long getLastUpdatedTime(int routerID) {
        long updatedTime = NetFlowUtil.getInstance().getServerStartTime();
        String lastUpdatedTime = "";
        String Query = "";
        try {
            Query = "select UPDATE_TIME from QosPolicyUpdateTime where ROUTER_ID = " + routerID;
            lastUpdatedTime = DBQueryUtil.getInstance().executeQueryForSingleValue(Query);

            if (lastUpdatedTime != null && !lastUpdatedTime.equalsIgnoreCase("")) {
                updatedTime = Long.parseLong(lastUpdatedTime);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return updatedTime;

    }

    /**
     * Works like getQosTable but reads MATCH_QOS_MetaTable, and its merge table has the match
     * layout, with MATCH_NAME and no drop or parent columns. It uses the same "TempCBQOS_" prefix,
     * so dropTempCbQos also removes these tables.
     */
    private String getMatchTable(long stime, long etime, String tableType) {
        String query = null;
        if (tableType.equals("IN")) {
            query = "SELECT LOOKUP_TABLENAME from MATCH_QOS_MetaTable where  (START_INDEX <= " + etime + ") and  (END_INDEX = -1 OR END_INDEX >= " + stime + ") and POLICY_DIRECTION=1 order by START_INDEX, END_INDEX";
        } else {
            query = "SELECT LOOKUP_TABLENAME from MATCH_QOS_MetaTable where  (START_INDEX <= " + etime + ") and  (END_INDEX = -1 OR END_INDEX >= " + stime + ") and POLICY_DIRECTION=2 order by START_INDEX, END_INDEX";
        }
        nfLogger.finer("Lookuptable query: ret from time and to time query is " + query);
        Vector tables = DBQueryUtil.getInstance().executeQueryForSingleColumn(query);
        nfLogger.finer("Lookuptables: ret from time and to time is " + tables);
        if (tables.size() != 0) {
            if (tables.size() == 1) {
                return (String) tables.get(0);
            }
            String tablnm = "TempCBQOS_" + System.currentTimeMillis();
            String qry = "";
            if (dbType.equals("mysql")) {
                qry = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tablnm).append(" (").append("INTERFACE_ID integer NOT NULL,").append("POLICY_NAME VARCHAR(75) NOT NULL,").append("CLASS_NAME VARCHAR(75) NOT NULL,").append("MATCH_NAME VARCHAR(75) NOT NULL,").append("PRE_POLICY_PACKET  BIGINT(19) NOT NULL,").append("PRE_POLICY_BYTE BIGINT(19) NOT NULL,").append("COLLECTION_INTERVAL INTEGER NOT NULL,").append("COLLECTION_TIME TIMESTAMP  NOT NULL, ").append("INDEX(INTERFACE_ID),INDEX(CLASS_NAME),INDEX(COLLECTION_TIME))").append("INSERT_METHOD=LAST TYPE=MERGE UNION=(").toString();
                int i = tables.size();
                int j = 0;
                for (; i >= 2; i--) {
                    qry = qry + tables.get(j++) + ",";
                }
                qry = qry + tables.lastElement() + ")";
            } else {
                qry = getCreateTmpTblForMssql(tablnm, tables);
            }
            if (DBQueryUtil.getInstance().executeUpdate(qry)) {
                nfLogger.finer("Lookup table for RAW query -" + qry);
                return tablnm;
            }
        }
        return null;
    }

    /**
     * Fills resVect with the top policies by dropped bytes on the device-list interfaces and
     * returns the total dropped bytes for the window as a float. The return is 0 when no table
     * covers the window or the total query fails.
     */
    public float getDropDetails(String tableType, long fromTime, long toTime, Vector resVect, int limit) {
        int inout = 1;
        String dbType = System.getProperty("dbType");
        float traff = 0;
        String tableName = getQosTable(fromTime, toTime, tableType);
        if (tableName == null) {
            return 0F;
        }
        // "OUT" selects direction 2, and any other value keeps direction 1.
        if (tableType.equals("OUT")) {
            inout = 2;
        }
        StringBuffer query = new StringBuffer();
        StringBuffer totQuery = new StringBuffer();

        query.append("select ");
        // mssql limits rows with "top n" right after select, while mysql and postgres append
        // "limit n" at the end. Other database types get no row limit.
        if (dbType.equals("mssql")) {
            query.append(" top " + limit);
        }

        query.append(" sum(BYTE_DROPPED) as byteDrp,X.POLICY_NAME as POLICYNAME,X.INTERFACE_ID from ");
        query.append(tableName);
        query.append(" as X,QosConfigPolicyDetails as Y where POLICY_DIRECTION=");
        query.append(inout);
        query.append(" and X.POLICY_NAME=Y.POLICY_NAME ");
        query.append(" and INTERFACE_ID ");
        // The handler supplies the rest of the INTERFACE_ID condition. Passing -1 to
        // getQueryForDeviceList produces the clause used for both queries here.
        query.append(getHandle().getQueryForDeviceList(-1));
        query.append(" and COLLECTION_TIME between '");
        query.append(getUtil().getTimeStamp(fromTime));
        query.append("' and '");
        query.append(getUtil().getTimeStamp(toTime));
        query.append("' ");
        query.append("group by X.POLICY_NAME,X.INTERFACE_ID order by byteDrp desc");
        if (dbType.equals("mysql") || dbType.equals("postgres")) {
            query.append(" limit " + limit);
        }
        nfLogger.finer("policydrop Query = " + query);
        try {
            // The 3 tells getResult how many columns each row of the query holds. Failures are
            // printed, and resVect may be left partly filled.
            DBQueryUtil.getInstance().getResult(query.toString(), 3, resVect);
        } catch (Exception ee) {
            System.out.println("Exception while fetching drop details of policies " + ee);
        }
        // The total query uses the same filters with no grouping or limit. It covers all policies,
        // not just the top ones, so each listed policy's share can be worked out against it.
        totQuery.append("select sum(BYTE_DROPPED) from ");
        totQuery.append(tableName);
        totQuery.append(" as X,QosConfigPolicyDetails as Y where POLICY_DIRECTION=");
        totQuery.append(inout);
        totQuery.append(" and X.POLICY_NAME=Y.POLICY_NAME ");
        totQuery.append(" and INTERFACE_ID ");
        totQuery.append(getHandle().getQueryForDeviceList(-1));
        totQuery.append(" and COLLECTION_TIME between '");
        totQuery.append(getUtil().getTimeStamp(fromTime));
        totQuery.append("' and '");
        totQuery.append(getUtil().getTimeStamp(toTime));
        totQuery.append("' ");

        nfLogger.finer("policydrop totQuery = " + totQuery);
        try {
            traff = DBQueryUtil.getInstance().getFloat(totQuery.toString());
        } catch (Exception e) {
            System.out.println("Excetion while fetching total drop " + e);
        }
        if (tableName != null && tableName.indexOf("TempCBQOS_") != -1) {
            dropTempCbQos(tableName);
        }
        return traff;
    }

    /**
     * Postgres and mssql drop a view and other types drop a table, which matches how the merged
     * objects were made. The method returns true whenever executeUpdate returns without throwing,
     * whatever its boolean result.
     */
    public boolean dropTempCbQos(String tName) {
        String dbType = System.getProperty("dbType");
        String qry = "";
        if (dbType.equals("postgres")) {
            qry = "drop view if exists " + tName;
        } else if (dbType.equals("mssql")) {
            qry = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '" + tName + "' AND type = 'V') drop view " + tName;
        } else {
            qry = "drop table if exists " + tName;
        }

        try {
            DBQueryUtil.getInstance().executeUpdate(qry);
            nfLogger.finer("Dropped table =" + tName);
            return true;
        } catch (Exception e) {
            System.out.println("Cant able to drop table " + tName + " " + e);
        }
        return false;
    }

    //*** starting of Policy drop graph that results along the drop vect whe show top N
    public String getApplicationGraph(String appINOUT, Vector appNameList, long stTime, long edTime, HttpSession session, long speed) {
        // The dataset is filled by populateApplicationDataset and drawn by NBARReporting in its
        // "percentage", "small" form. The returned string is the y-axis label. The session must be
        // non-null for its time zone.
        String appGraph = "";
        TimeTableXYDataset dataset = new org.jfree.data.time.TimeTableXYDataset();
        String yAxis = populateApplicationDataset(appINOUT, appNameList, stTime, edTime, dataset, speed);
        if (dataset != null) {

            DateAxis xAxis = new DateAxis(bundle.getString("Time"));
            SimpleDateFormat sdformat = getAppropriateDateFormat(edTime - stTime);
            sdformat.setTimeZone(TimeZone.getTimeZone((String) session.getAttribute("userTimeZone")));
            xAxis.setDateFormatOverride(sdformat);
            appGraph = new NBARReporting().generateApplicationGraphTimeSeries(dataset, xAxis, yAxis, session, "percentage", stTime, edTime, "small");

        }
        return appGraph;
    }

    /*
     *Function for Generation the graph dataset for selected application to be shown
     */
    public String populateApplicationDataset(String appINOUT, Vector appNameList, long sTime, long eTime, TimeTableXYDataset dataset, long speed) {
        // Entries in appNameList are matched as policy names. The method returns the y-axis label
        // from normalizeAppData, or "" when the list is null or no table covers the window.
        if (appNameList == null) {
            return "";
        }
        boolean isApp = true;
        String tName = getQosTable(sTime, eTime, appINOUT);
        int inOut = 1;
        if (appINOUT.equalsIgnoreCase("OUT")) {
            inOut = 2;
        }
        String yaxisValue = "";
        Vector vector = new Vector();
        int appCount = appNameList.size();
        long divisor = 1, timediff = eTime - sTime;
        String colTimeCrit = "", tablePeriod = "";
        // The bucket size is chosen from the window length. Up to 21,700,000 ms (about 6 h) gives
        // 5 minutes, up to 43,300,000 ms (about 12 h) gives 10, and up to 93,600,000 ms (26 h)
        // gives 30. Longer windows keep divisor 1 and an empty period string.
        if (timediff <= 21700000) {
            tablePeriod = "5Min";
            divisor = 5;
        } else if (timediff <= 43300000) {
            divisor = 10;
            tablePeriod = "10Min";
        } else if (timediff <= 93600000) {
            divisor = 30;
            tablePeriod = "30Min";
        }
        // Groups COLLECTION_TIME into buckets of divisor minutes. mssql rounds down in whole
        // minutes since the base date 0, and postgres calls the database function ceiling_minutes.
        // For MySQL, 10:37 with divisor 5 gives 10*10000 + floor(37/5)*5*100 = 103500, formatted
        // as 10:35:00 after the date digits.
        if (dbType.equals("mssql")) {
            colTimeCrit = " dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/" + divisor + ")*" + divisor + ",0) ";
        } else if (dbType.equals("postgres")) {
            colTimeCrit = " ceiling_minutes(COLLECTION_TIME," + divisor + ")::timestamp ";
        } else {
            colTimeCrit = " concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(hour(collection_time+0)*10000+floor(minute(COLLECTION_TIME)/" +
                    divisor + " )*" + divisor + "*100 , '%H%i%s')) ";
        }
        StringBuffer query = new StringBuffer();
        // The inner query labels each row with its bucket. The outer query sums dropped bytes per
        // policy and bucket, largest first.
        query.append("select sum(BYTE_DROPPED) as byteDrp,COLTIME,POLICYNAME from (");
        query.append("select BYTE_DROPPED," + colTimeCrit + " as COLTIME, X.POLICY_NAME as POLICYNAME from ");
        query.append(tName);
        query.append(" as X,QosConfigPolicyDetails as Y where POLICY_DIRECTION=");
        query.append(inOut);
        query.append(" and X.POLICY_NAME=Y.POLICY_NAME ");
        query.append(" and INTERFACE_ID ");
        query.append(getHandle().getQueryForDeviceList(-1));
        query.append(" and (");
        // Names "null" and "Others" are skipped. If nothing is left, " 1=0 " fills the brackets so
        // the condition matches no rows instead of leaving empty parentheses.
        boolean firstCri = true;
        for (int kk = 0; kk < appCount; kk++) {
            String appCri = (String) appNameList.get(kk);
            if (appCri.equalsIgnoreCase("null") || appCri.equalsIgnoreCase("Others")) {
                continue;
            }
            if (!firstCri) {
                query.append(" OR ");
            }
            firstCri = false;
            query.append(" X.POLICY_NAME ");
            query.append(" = '");
            query.append(escapeLiteral((String) appNameList.get(kk)));
            query.append("'");
        }
        if (firstCri) {
            query.append(" 1=0 ");
        }
        query.append(") and COLLECTION_TIME between '");
        query.append(getUtil().getTimeStamp(sTime));
        query.append("' and '");
        query.append(getUtil().getTimeStamp(eTime));
        query.append("') as dropQosGraph ");
        query.append("group by POLICYNAME,COLTIME order by byteDrp desc");
        nfLogger.finer("The query for getting Qos Drop Application Graph ::: " + query.toString());

        vector.add(query.toString());
        // appMax stays 1 and the dataset stays empty when no table was found. Only a found table
        // leads to a query and to normalization.
        double appMax = 1;
        if (tName != null) {
            appMax = DBQueryUtil.getInstance().executeApplicationGraphQuery(vector, dataset, "QOS", "false");
            yaxisValue = new NBARReporting().normalizeAppData(dataset, "percentage", speed, tablePeriod, appMax);
        }
        // The temporary merged table is dropped after the graph query has read it.
        if (tName != null && (tName.indexOf("TempCBQOS_") != -1)) {
            dropTempCbQos(tName);
        }
        return yaxisValue;
    }
}
