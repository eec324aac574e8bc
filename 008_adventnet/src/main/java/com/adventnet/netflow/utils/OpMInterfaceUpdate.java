/*
 * Sends one HTTP GET to OpManager's request handler for the router given at construction. It takes
 * the port and protocol from NfToOpManPortUpdate and the host from CommonUtil. When no web server
 * port is known it returns without any request. The status code or any failure is logged rather
 * than thrown, so the thread running it never sees an exception.
 */
package com.adventnet.netflow.utils;

import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.npm.CommonUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Run a few seconds after a router's interfaces change while NetFlow is installed in OpManager:
 * asks OpManager's request handler to fetch the NetFlow routers again, so it sees the new
 * interfaces.
 */
public class OpMInterfaceUpdate implements Runnable {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private int routerID;

    public OpMInterfaceUpdate(int routerID) {
        this.routerID = routerID;
    }

    public void run() {
        try {
            Properties opmPorts = NfToOpManPortUpdate.getInstance().getOpManagerPortValues();
            // With no known web server port there is nothing to connect to, so the update is
            // skipped without a log entry.
            if (opmPorts == null || opmPorts.getProperty("WEBSERVER_PORT") == null) {
                return;
            }
            String protocol = NfToOpManPortUpdate.getInstance().getOpManagerProtocol();
            String url = "/unauthenticatedservlets/NPMRequestHandler?action=getNPMRouters&routerID=" + routerID;
            // A non-numeric port makes Integer.parseInt throw NumberFormatException, which the
            // catch below logs like any other failure.
            URL opmUrl = new URL(protocol, CommonUtil.getOpmHost(), Integer.parseInt(opmPorts.getProperty("WEBSERVER_PORT")), url);
            HttpURLConnection hc = (HttpURLConnection) opmUrl.openConnection();
            // HttpURLConnection connects lazily, so asking for the response code is what sends the
            // request.
            int code = hc.getResponseCode();
            nfLogger.log(Level.FINE, "OpManager interface update for router {0} answered {1}", new Object[]{routerID, code});
            hc.disconnect();
        } catch (Exception e) {
            nfLogger.log(Level.WARNING, "OpManager interface update failed for router " + routerID, e);
        }
    }
}
