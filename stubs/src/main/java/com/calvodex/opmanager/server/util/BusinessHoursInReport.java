// Stand-in for the monitoring host's BusinessHoursInReport: the SQL condition (PostgreSQL) that keeps a
// report to a business-hour rule: STARTHOUR <= hour < ENDHOUR on the WORKDAYS (0 = Sunday ... 6, a comma
// list). An unknown rule adds no condition.
package com.calvodex.opmanager.server.util;

import java.util.Properties;

public class BusinessHoursInReport {

    public static String getBusinessConditionQuery(Object rule, String timeColumn) {
        if (!(rule instanceof Properties)) {
            return "";
        }
        Properties r = (Properties) rule;
        StringBuilder sb = new StringBuilder();
        if (r.getProperty("STARTHOUR") != null) {
            sb.append(" AND EXTRACT(HOUR FROM ").append(timeColumn).append(") >= ").append(Integer.parseInt(r.getProperty("STARTHOUR").trim()));
        }
        if (r.getProperty("ENDHOUR") != null) {
            sb.append(" AND EXTRACT(HOUR FROM ").append(timeColumn).append(") < ").append(Integer.parseInt(r.getProperty("ENDHOUR").trim()));
        }
        String days = r.getProperty("WORKDAYS", "").replaceAll("[^0-6,]", "").replaceAll(",+", ",").replaceAll("^,|,$", "");
        if (!days.isEmpty()) {
            sb.append(" AND EXTRACT(DOW FROM ").append(timeColumn).append(") IN (").append(days).append(")");
        }
        return sb.toString();
    }
}
