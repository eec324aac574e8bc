// Stand-in for the SNMP library's SnmpRequestServer: sends GET, GETBULK and SET requests for its
// object ID list without waiting, through an SnmpSession of the shared SNMP4J engine, and hands each
// outcome to the added ResultListeners' setResult, one at a time on the server's own thread. Timeouts
// reach the listeners only when setSendTimeoutEvents(true). Timeout is in seconds.
package com.adventnet.snmp.beans;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

/**
 * The SnmpClient that the constructor registers turns each callback into one ResultEvent. A null
 * response is treated as a timeout, and a nonzero SnmpSession.reportCode gives an event without a
 * response; otherwise the event carries the response and its error status. send builds each PDU
 * from the fields as they stand at call time, so setters only change later requests. A send that
 * throws goes through the same deliver path and returns -1. deliver creates its single daemon
 * worker on first use, and that worker ends after 30 idle seconds. releaseResources closes the
 * session and drops the executor, so any later deliver builds a new one.
 */
public class SnmpRequestServer {

    private static final Logger LOG = Logger.getLogger(SnmpRequestServer.class.getName());

    private final SnmpAPI api = new SnmpAPI();
    private final SnmpSession session = new SnmpSession(api);
    private final List<ResultListener> listeners = new CopyOnWriteArrayList<>();
    private String host = "localhost";
    private int port = 161;
    private String community = "public";
    private int version = SnmpAPI.SNMP_VERSION_1;
    private String principal;
    private String contextName;
    private int timeout = 5;
    private int retries = 0;
    private int nonRepeaters = 0;
    private int maxRepetitions = 10;
    private boolean sendTimeoutEvents;
    private boolean errorFlag;
    private boolean v3DatabaseFlag;
    private String[] oids = new String[0];
    private ThreadPoolExecutor results;

    public SnmpRequestServer() {
        session.addSnmpClient(new SnmpClient() {
            @Override
            public boolean callback(SnmpSession s, SnmpPDU response, int requestID) {
                int code = response == null ? SnmpAPI.ERR_TIMEOUT : SnmpSession.reportCode(response);
                if (code != 0) {
                    if (code != SnmpAPI.ERR_TIMEOUT || sendTimeoutEvents) {
                        deliver(new ResultEvent(SnmpRequestServer.this, null, requestID, code, errorFlag));
                    }
                } else {
                    deliver(new ResultEvent(SnmpRequestServer.this, response, requestID, response.getErrstat(), errorFlag));
                }
                return true;
            }
        });
    }

    public void setTargetHost(String host) {
        this.host = host;
    }

    public void setTargetPort(int port) {
        this.port = port;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    /** 0 = v1, 1 = v2c, 3 = v3. */
    public void setSnmpVersion(int version) {
        this.version = version;
    }

    /** The v3 user, set up beforehand by SnmpTarget.create_v3_tables or manage_v3_tables. */
    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    public void setV3DatabaseFlag(boolean flag) {
        this.v3DatabaseFlag = flag;
        api.setV3DatabaseFlag(flag);
    }

    public boolean isV3DatabaseFlag() {
        return v3DatabaseFlag;
    }

    public void initJdbcParams(String driver, String url, String user, String password) {
        api.initJdbcParams(driver, url, user, password);
    }

    /** Seconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setNonRepeaters(int nonRepeaters) {
        this.nonRepeaters = nonRepeaters;
    }

    public void setMaxRepetitions(int maxRepetitions) {
        this.maxRepetitions = maxRepetitions;
    }

    public void setSendTimeoutEvents(boolean flag) {
        this.sendTimeoutEvents = flag;
    }

    public void setErrorFlagEnable(boolean flag) {
        this.errorFlag = flag;
    }

    public void setDebug(boolean debug) {
        api.setDebug(debug);
    }

    /** Loads MIB files (see MibOperations.loadMibModules); they serve every MIB user of the process. */
    public void loadMibs(String files) throws IOException {
        new MibOperations().loadMibModules(files);
    }

    public void addResultListener(ResultListener listener) {
        listeners.add(listener);
    }

    public void setObjectID(String oid) {
        this.oids = new String[] {oid};
    }

    public void setObjectIDList(String[] oids) {
        this.oids = oids == null ? new String[0] : oids.clone();
    }

    /** Sends a GET for the object ID list; returns the request id, or -1 when it could not be sent. */
    public int sendGetRequestList() {
        return send(SnmpAPI.GET_REQ_MSG, null);
    }

    /** Sends a GETBULK (a GETNEXT for v1) for the object ID list. */
    public int sendGetBulkRequestList() {
        return send(version == SnmpAPI.SNMP_VERSION_1 ? SnmpAPI.GETNEXT_REQ_MSG : SnmpAPI.GETBULK_REQ_MSG, null);
    }

    /** Sends a SET of the object ID list to the given values, by position. */
    public int sendSetRequestVariables(SnmpVar[] values) {
        return send(SnmpAPI.SET_REQ_MSG, values);
    }

    private int send(byte command, SnmpVar[] values) {
        SnmpPDU pdu = new SnmpPDU();
        pdu.setCommand(command);
        pdu.setVersion(version);
        pdu.setProtocolOptions(new UDPProtocolOptions(host, port));
        pdu.setTimeout(timeout * 1000);
        pdu.setRetries(retries);
        pdu.setNonRepeaters(nonRepeaters);
        pdu.setMaxRepetitions(maxRepetitions);
        if (version == SnmpAPI.SNMP_VERSION_3) {
            pdu.setUserName(principal == null ? new byte[0] : principal.getBytes());
            pdu.setContextName(contextName == null ? null : contextName.getBytes());
        } else {
            pdu.setCommunity(community);
        }
        for (int i = 0; i < oids.length; i++) {
            SnmpOID oid = new SnmpOID(oids[i]);
            if (values == null) {
                pdu.addNull(oid);
            } else {
                pdu.addVariableBinding(new SnmpVarBind(oid, i < values.length ? values[i] : null));
            }
        }
        try {
            return session.send(pdu);
        } catch (SnmpException e) {
            LOG.log(Level.FINE, "SNMP request to " + host + ":" + port + " failed", e);
            deliver(new ResultEvent(this, null, pdu.getReqid(), e.getErrorCode(), errorFlag));
            return -1;
        }
    }

    private synchronized void deliver(ResultEvent event) {
        if (results == null) {
            results = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "SnmpRequestServer-results");
                t.setDaemon(true);
                return t;
            });
            results.allowCoreThreadTimeOut(true);
        }
        results.execute(() -> {
            for (ResultListener l : listeners) {
                try {
                    l.setResult(event);
                } catch (RuntimeException e) {
                    LOG.log(Level.WARNING, "SNMP result listener failed", e);
                }
            }
        });
    }

    /** Stops the server's threads once the results already queued are handed out. */
    public synchronized void releaseResources() {
        session.close();
        if (results != null) {
            results.shutdown();
            results = null;
        }
    }
}
