// Stand-in for the monitoring host's ExcludeDaysInReport: the SQL condition (PostgreSQL) that leaves the
// excluded weekdays out of a report's COLLECTIONTIME (days as numbers 0 = Sunday ... 6 or English names,
// a comma list).
package com.calvodex.opmanager.server.util;

public class ExcludeDaysInReport {

    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    public static String getExcludeQuery(String excludedDays) {
        StringBuilder list = new StringBuilder();
        for (String d : excludedDays.split(",")) {
            String s = d.trim().toLowerCase();
            int n = -1;
            if (s.matches("[0-6]")) {
                n = Integer.parseInt(s);
            } else {
                for (int i = 0; i < DAYS.length; i++) {
                    if (!s.isEmpty() && DAYS[i].startsWith(s)) {
                        n = i;
                    }
                }
            }
            if (n >= 0) {
                list.append(list.length() == 0 ? "" : ",").append(n);
            }
        }
        return list.length() == 0 ? "" : " AND EXTRACT(DOW FROM COLLECTIONTIME) NOT IN (" + list + ")";
    }
}
