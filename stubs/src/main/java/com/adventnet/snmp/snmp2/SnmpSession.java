// Stand-in for the SNMP library's SnmpSession: sends SnmpPDUs through the shared SNMP4J engine of
// SnmpAPI. syncSend waits and gives the response (null when the request timed out after its retries);
// send returns at once with the request id and hands the response, or null on timeout, to the added
// SnmpClients' callback on the session's own thread. Values a PDU leaves unset (destination, version,
// community, v3 user and context, timeout in ms, retries) come from the session.
package com.adventnet.snmp.snmp2;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;

/**
 * Both sending paths first run prepare. It writes the session's destination and community into the
 * caller's own PDU. If the PDU has no request id (or, for v3, no message id), prepare gives it a
 * fresh non-zero one. It then builds the SNMP4J PDU and target against the shared engine. syncSend
 * blocks on that engine. send registers a listener that cancels its request and passes the
 * converted response, or null on timeout, to deliver. deliver queues the client callbacks on one
 * daemon thread, which it creates lazily and close shuts down. Traps, responses and reports go out
 * with no listener. I/O failures become SnmpExceptions, and failure maps SNMP4J USM error statuses
 * to the library's codes.
 */
public class SnmpSession {

    private static final Logger LOG = Logger.getLogger(SnmpSession.class.getName());
    private static final AtomicInteger IDS = new AtomicInteger((int) (System.nanoTime() & 0xffff));

    private final SnmpAPI api;
    private UDPProtocolOptions protocolOptions;
    private String community = "public";
    private int version = SnmpAPI.SNMP_VERSION_1;
    private byte[] userName;
    private byte[] contextName;
    private int secLevel = -1;
    private int retries = 0;
    private int timeout = 5000;
    private final List<SnmpClient> clients = new CopyOnWriteArrayList<>();
    private ThreadPoolExecutor callbacks;

    public SnmpSession(SnmpAPI api) {
        this.api = api;
    }

    public void open() throws SnmpException {
        try {
            SnmpAPI.engine();
        } catch (IOException e) {
            throw new SnmpException("Cannot open the SNMP session: " + e.getMessage());
        }
    }

    public synchronized void close() {
        if (callbacks != null) {
            callbacks.shutdown();
            callbacks = null;
        }
    }

    public void setProtocolOptions(UDPProtocolOptions options) {
        this.protocolOptions = options;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setUserName(byte[] userName) {
        this.userName = userName;
    }

    public void setContextName(byte[] contextName) {
        this.contextName = contextName;
    }

    /** The v3 security level: 0 noAuthNoPriv, 1 authNoPriv, 3 authPriv. */
    public void setSecLevelForTimeSync(byte level) {
        this.secLevel = level;
    }

    /** Milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void addSnmpClient(SnmpClient client) {
        clients.add(client);
    }

    public SnmpPDU syncSend(SnmpPDU pdu) throws SnmpException {
        Prepared r = prepare(pdu);
        ResponseEvent<UdpAddress> e;
        try {
            e = r.snmp.send(r.pdu, r.target);
        } catch (IOException ex) {
            throw failure(ex);
        }
        if (e == null || e.getResponse() == null) {
            if (e != null && e.getError() != null) {
                throw failure(e.getError());
            }
            debug("timed out: request " + pdu.getReqid() + " to " + r.target.getAddress());
            return null;
        }
        debug("received from " + e.getPeerAddress() + ": " + e.getResponse());
        return pdu.response(e.getResponse(), r.version);
    }

    /** Sends without waiting and returns the request id (the message id for v3). */
    public int send(final SnmpPDU pdu) throws SnmpException {
        final Prepared r = prepare(pdu);
        final int id = pdu.getReqid();
        final SnmpPDU sent = pdu.header();
        try {
            int type = r.pdu.getType();
            if (type == PDU.V1TRAP || type == PDU.TRAP || type == PDU.RESPONSE || type == PDU.REPORT) {
                r.snmp.send(r.pdu, r.target);
                return id;
            }
            r.snmp.send(r.pdu, r.target, null, new ResponseListener() {
                @Override
                public <A extends Address> void onResponse(ResponseEvent<A> event) {
                    ((Snmp) event.getSource()).cancel(event.getRequest(), this);
                    PDU p = event.getResponse();
                    debug(p == null ? "timed out: request " + id : "received for request " + id + ": " + p);
                    deliver(p == null ? null : sent.response(p, r.version), id);
                }
            });
        } catch (IOException ex) {
            throw failure(ex);
        }
        return id;
    }

    private synchronized void deliver(final SnmpPDU response, final int id) {
        if (clients.isEmpty()) {
            return;
        }
        if (callbacks == null) {
            callbacks = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "SnmpSession-callback");
                t.setDaemon(true);
                return t;
            });
            callbacks.allowCoreThreadTimeOut(true);
        }
        callbacks.execute(() -> {
            for (SnmpClient c : clients) {
                try {
                    if (response == null || c.authenticate(response, response.getCommunity())) {
                        c.callback(this, response, id);
                    }
                } catch (RuntimeException ex) {
                    LOG.log(Level.WARNING, "SNMP client callback failed", ex);
                }
            }
        });
    }

    private Prepared prepare(SnmpPDU pdu) throws SnmpException {
        Prepared r = new Prepared();
        r.version = pdu.versionOr(version);
        if (pdu.getCommand() == SnmpAPI.TRP_REQ_MSG) {
            r.version = SnmpAPI.SNMP_VERSION_1;
        }
        UDPProtocolOptions o = pdu.getProtocolOptions() != null ? pdu.getProtocolOptions() : protocolOptions;
        if (o == null) {
            throw new SnmpException("No remote host given", SnmpAPI.ERR_UNKNOWN_HOST);
        }
        int port = o.getRemotePort() > 0 ? o.getRemotePort() : pdu.getCommand() == SnmpAPI.TRP_REQ_MSG ? 162 : 161;
        UdpAddress address = SnmpAPI.address(o.getRemoteHost(), port);
        if (pdu.getProtocolOptions() == null) {
            pdu.setProtocolOptions(o);
        }
        if (pdu.getCommunity() == null && r.version != SnmpAPI.SNMP_VERSION_3) {
            pdu.setCommunity(community);
        }
        byte[] user = pdu.getUserName() != null ? pdu.getUserName() : userName;
        byte[] context = pdu.getContextName() != null ? pdu.getContextName() : contextName;
        Snmp3Message msg = (Snmp3Message) pdu.getMsg();
        if (pdu.getReqid() == 0 || (r.version == SnmpAPI.SNMP_VERSION_3 && msg.getMsgID() == 0)) {
            int id;
            do {
                id = IDS.incrementAndGet() & 0x7fffffff;
            } while (id == 0);
            pdu.setReqid(id);
        }
        msg.setMsgID(pdu.getReqid());
        r.pdu = pdu.toPDU(r.version, context);
        r.target = SnmpAPI.target(address, r.version, pdu.getCommunity(), user == null ? null : new String(user),
                secLevel, pdu.getTimeout() >= 0 ? pdu.getTimeout() : timeout,
                pdu.getRetries() >= 0 ? pdu.getRetries() : retries);
        try {
            r.snmp = SnmpAPI.engine();
        } catch (IOException e) {
            throw new SnmpException("Cannot open the SNMP session: " + e.getMessage());
        }
        debug("sending to " + address + ": " + r.pdu);
        return r;
    }

    private void debug(String text) {
        if (api != null && api.isDebug()) {
            LOG.info(text);
        } else {
            LOG.finest(text);
        }
    }

    /** The exception for a failed send, with the error code the beans report. */
    static SnmpException failure(Exception e) {
        int code = SnmpAPI.ERR_SEND;
        if (e instanceof MessageException) {
            switch (((MessageException) e).getSnmp4jErrorStatus()) {
                case SnmpConstants.SNMPv3_USM_UNKNOWN_SECURITY_NAME: code = SnmpAPI.ERR_UNKNOWN_USER; break;
                case SnmpConstants.SNMPv3_USM_UNSUPPORTED_SECURITY_LEVEL: code = SnmpAPI.ERR_UNSUPPORTED_SEC_LEVEL; break;
                case SnmpConstants.SNMPv3_USM_AUTHENTICATION_ERROR:
                case SnmpConstants.SNMPv3_USM_AUTHENTICATION_FAILURE:
                case SnmpConstants.SNMPv3_USM_UNSUPPORTED_AUTHPROTOCOL: code = SnmpAPI.ERR_WRONG_DIGEST; break;
                case SnmpConstants.SNMPv3_USM_ENCRYPTION_ERROR:
                case SnmpConstants.SNMPv3_USM_DECRYPTION_ERROR: code = SnmpAPI.ERR_DECRYPTION; break;
                case SnmpConstants.SNMPv3_USM_UNSUPPORTED_PRIVPROTOCOL: code = SnmpAPI.ERR_PRIV_PROTOCOL; break;
                case SnmpConstants.SNMPv3_USM_UNKNOWN_ENGINEID: code = SnmpAPI.ERR_UNKNOWN_ENGINE_ID; break;
                case SnmpConstants.SNMPv3_USM_NOT_IN_TIME_WINDOW: code = SnmpAPI.ERR_NOT_IN_TIME_WINDOW; break;
                default: break;
            }
        }
        return new SnmpException(String.valueOf(e.getMessage()), code);
    }

    /**
     * The error code a REPORT response stands for (44..49 for the usmStats counters, in their order),
     * 0 when the PDU is no report.
     */
    public static int reportCode(SnmpPDU response) {
        if (response == null || response.getCommand() != SnmpAPI.REPORT_MSG) {
            return 0;
        }
        SnmpOID oid = response.getObjectID(0);
        OID usmStats = new OID("1.3.6.1.6.3.15.1.1");
        if (oid != null && oid.toOID() != null && oid.toOID().startsWith(usmStats) && oid.toOID().size() > usmStats.size()) {
            int n = oid.toOID().get(usmStats.size());
            if (n >= 1 && n <= 6) {
                return SnmpAPI.ERR_UNSUPPORTED_SEC_LEVEL - 1 + n;
            }
        }
        return SnmpAPI.ERR_SEND;
    }

    private static final class Prepared {
        int version;
        PDU pdu;
        Target<UdpAddress> target;
        Snmp snmp;
    }
}
