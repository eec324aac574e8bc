package com.adventnet.netflow.waas.requests;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Asks a WAAS Central Manager for its statistics over its web services (https by default) with
 * the CM login. The CM's answer is logged; turning it into WAAS_TrafficStats rows needs the CM
 * service's reply format, which the server does not have.
 */
public class WAASRequestParams
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow.waas");
    private static WAASRequestParams instance = new WAASRequestParams();

    public static WAASRequestParams getInstance()
    {
        return instance;
    }

    /**
     * Returns the HTTP status of the CM's answer, -1 when it could not be reached.
     */
    public int makeCall(String userName, String password, String cmIP, String cmPort, String cmProtocol, String frequency)
    {
        String protocol = "http".equalsIgnoreCase(cmProtocol) ? "http" : "https";
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(protocol + "://" + cmIP + ":" + Integer.parseInt(cmPort.trim()) + "/ws/TrafficAcceleration").openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            String login = userName + ":" + password;
            conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
            int status = conn.getResponseCode();
            nfLogger.log(Level.INFO, "WAAS CM " + cmIP + " answered " + status + " for the " + frequency + " statistics");
            return status;
        }
        catch (Exception ex)
        {
            nfLogger.log(Level.WARNING, "WAAS CM " + cmIP + " could not be reached", ex);
            return -1;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
