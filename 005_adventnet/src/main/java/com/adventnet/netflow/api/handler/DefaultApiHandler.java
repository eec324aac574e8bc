package com.adventnet.netflow.api.handler;

import com.adventnet.me.opmanager.server.api.handler.APIHandler;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What every API handler shares: the message bundle, the DB look-ups, and reading the time zone,
 * the period and the advanced filters of a request. The host's REST API container looks
 * handlers up by class (RestApiDataSource) as APIHandler.
 */
public class DefaultApiHandler implements APIHandler {

    protected ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", new Locale(NetFlowUtil.Localevalue));
    protected ApiDBUtil dbUtil = ApiDBUtil.getInstance();

    /** The zone the request asks for ("timeZone" or "TimeZone"), else this machine's zone. */
    public String getTZone(HttpServletRequest request, HttpServletResponse response) {
        String tZone = request.getParameter("timeZone") != null ? request.getParameter("timeZone") : request.getParameter("TimeZone");
        return TimeZoneUtil.getTimeZone(tZone).getID();
    }

    /**
     * The period of the request in ms {start, end}: "startTime" and "endTime" (ms, or
     * "yyyy-MM-dd HH:mm[:ss]" in tZone), else a named "period" (Hourly, Today, Daily, Weekly ...);
     * null when the request gives neither.
     */
    public long[] getApiTime(HttpServletRequest request, String tZone, ReportDetailsBean rdBean) {
        String startTime = request.getParameter("startTime") != null ? request.getParameter("startTime") : request.getParameter("StartTime");
        String endTime = request.getParameter("endTime") != null ? request.getParameter("endTime") : request.getParameter("EndTime");
        Vector time = null;
        if (startTime != null && endTime != null && startTime.trim().length() > 0 && endTime.trim().length() > 0) {
            time = TimeZoneUtil.getCustomStartEndTime(startTime, endTime, tZone);
        } else if (request.getParameter("period") != null) {
            time = TimeZoneUtil.getStartEndTime(request.getParameter("period"), tZone);
        }
        if (time == null) {
            return null;
        }
        return new long[]{Long.parseLong((String) time.get(0)), Long.parseLong((String) time.get(1))};
    }

    /**
     * The advanced filters, a JSON object such as {"dpiEngineID":["3"]}, as name to a list of
     * values (Strings); null for no filter.
     */
    public Map getFilterMap(String filter) {
        if (filter == null || filter.trim().length() == 0) {
            return null;
        }
        JSONObject json = new JSONObject(filter);
        HashMap filterMap = new HashMap();
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            ArrayList values = new ArrayList();
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    values.add(String.valueOf(array.get(i)));
                }
            } else {
                values.add(String.valueOf(value));
            }
            filterMap.put(key, values);
        }
        return filterMap;
    }

    /** The name of the NFA snapshot page of a snapshot type, e.g. "dpiEngine" gives "NFA_dpiEngine". */
    public String getNFASnapName(String snapType) {
        return "NFA_" + snapType;
    }
}
