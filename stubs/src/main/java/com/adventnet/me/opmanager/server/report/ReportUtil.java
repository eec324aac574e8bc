// Stand-in for the monitoring host's ReportUtil: runs report queries (a query map holds "query" and "param",
// each parameter written value~Type with Type String, Integer or Long) into rows of column label to value,
// names today's raw statistics table (StatsData<day>_<month>_<year>), formats times, and keeps the
// business-hour rules (BusinessHourRules: RULEID, STARTHOUR, ENDHOUR, WORKDAYS) by rule id.
package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportUtil {

    private static final Logger LOGGER = Logger.getLogger(ReportUtil.class.getName());
    private static final ReportUtil INSTANCE = new ReportUtil();

    /** Rule id (as Long and as String) to its rule: STARTHOUR, ENDHOUR, WORKDAYS. */
    public static Map businessHour = loadBusinessHours();

    public static ReportUtil getInstance() {
        return INSTANCE;
    }

    private static Map loadBusinessHours() {
        Map m = new HashMap();
        try {
            for (Map<String, Object> r : OpManagerDBUtil.getInstance().queryRows("SELECT RULEID, STARTHOUR, ENDHOUR, WORKDAYS FROM BusinessHourRules")) {
                Properties rule = new Properties();
                for (String k : new String[] {"STARTHOUR", "ENDHOUR", "WORKDAYS"}) {
                    if (r.get(k) != null) {
                        rule.setProperty(k, r.get(k).toString());
                    }
                }
                long id = ((Number) r.get("RULEID")).longValue();
                m.put(id, rule);
                m.put(String.valueOf(id), rule);
            }
        } catch (SQLException e) {
            LOGGER.log(Level.FINE, "No business-hour rules", e);
        }
        return m;
    }

    public String getTodayRawTableName() {
        Calendar c = Calendar.getInstance();
        return "StatsData" + c.get(Calendar.DAY_OF_MONTH) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.YEAR);
    }

    /** Probes keep the same daily tables. */
    public String getTodayRawTableName(int probeId) {
        return getTodayRawTableName();
    }

    public String formatDefaultTime(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static List getResult(String query) {
        return getResult(query, new ArrayList());
    }

    /** The rows of a query map; every row also gets the unit under "UNITS" when none is selected. */
    public static List getResult(Map queryMap, String unit) {
        List<Map<String, Object>> rows = getResult((String) queryMap.get("query"), (List) queryMap.get("param"));
        for (Map<String, Object> r : rows) {
            r.putIfAbsent("UNITS", unit);
        }
        return rows;
    }

    /** Runs a query with value~Type parameters; an empty list when it fails. */
    public static List getResult(String query, List params) {
        try {
            return OpManagerDBUtil.getInstance().queryRows(query, toParams(params));
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Report query failed: " + query, e);
            return new ArrayList();
        }
    }

    private static Object[] toParams(List params) {
        if (params == null) {
            return new Object[0];
        }
        Object[] values = new Object[params.size()];
        for (int i = 0; i < values.length; i++) {
            String p = String.valueOf(params.get(i));
            int cut = p.lastIndexOf('~');
            String value = cut < 0 ? p : p.substring(0, cut);
            String type = cut < 0 ? "String" : p.substring(cut + 1);
            if ("Long".equals(type)) {
                values[i] = Long.valueOf(value);
            } else if ("Integer".equals(type)) {
                values[i] = Integer.valueOf(value);
            } else {
                values[i] = value;
            }
        }
        return values;
    }
}
