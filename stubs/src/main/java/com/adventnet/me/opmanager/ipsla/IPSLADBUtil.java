// Stand-in for the monitoring host's IPSLADBUtil: runs a report query map ("query" and value~Type "param"),
// handed on to ReportUtil.
package com.adventnet.me.opmanager.ipsla;

import com.adventnet.me.opmanager.server.report.ReportUtil;

import java.util.List;
import java.util.Map;

public class IPSLADBUtil {

    public static List executeQuery(Map queryMap) {
        return ReportUtil.getResult((String) queryMap.get("query"), (List) queryMap.get("param"));
    }
}
