package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

/**
 * The geo table page's actions (geoTable.jsp posts "action") run through LoadTable one after another in a JVM of
 * their own, since LoadTable keeps server.home and its settings in statics; prints each action's answer.
 */
public final class GeoTableRun {

    public static void main(String[] actions) throws Exception {
        System.setProperty("dbType", "postgres"); // as the server start sets them from the database settings
        NetFlowUtil.setDBParameters("postgres");
        NetFlowUtil.Localevalue = "en";
        for (String action : actions) {
            HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(GeoTableRun.class.getClassLoader(),
                    new Class[] {HttpServletRequest.class}, (proxy, method, args) -> "getParameter".equals(method.getName()) && "action".equals(args[0]) ? action : null);
            System.out.println(action + " answered " + LoadTable.getInstance().execute(request));
        }
        System.exit(0);
    }
}
