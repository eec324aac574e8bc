// Stand-in for the SNMP library's SnmpTarget: synchronous GET, GETNEXT, table walks and SET of its
// object ID list on one agent, through the shared SNMP4J engine. Results come back as strings or
// SnmpVar/SnmpVarBind, null on failure, with getErrorCode/getErrorString telling why: -1 nothing
// failed yet (and after a successful v3 table set-up), 0 for a good response, the response's SNMP
// error status 1..18, 2 also for a v2c noSuchObject/noSuchInstance/endOfMibView value, 22 for a
// timeout after the retries, 44..53 for v3 problems (see ErrorMessages). Timeout is in seconds.
// Versions: 0 = v1, 1 = v2c, 3 = v3. The GETNEXT calls move the object ID list on to the OIDs returned.
// For v3, create_v3_tables/manage_v3_tables set up the principal with its auth/priv settings for this
// agent (engine id discovery, keys, a checking GET); later targets and request servers naming the
// same principal for that agent use it.
package com.adventnet.snmp.beans;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import org.snmp4j.smi.UdpAddress;

public class SnmpTarget {

    private static final String SYS_UP_TIME = ".1.3.6.1.2.1.1.3.0";

    private final SnmpAPI api = new SnmpAPI();
    private final SnmpSession session = new SnmpSession(api);
    private final Map<String, Byte> typesSeen = new ConcurrentHashMap<>();
    private String host = "localhost";
    private int port = 161;
    private String community = "public";
    private String writeCommunity;
    private int version = SnmpAPI.SNMP_VERSION_1;
    private int timeout = 5;
    private int retries = 0;
    private SnmpOID[] oids = new SnmpOID[0];
    private String principal;
    private String contextName;
    private int authProtocol = SnmpAPI.NO_AUTH;
    private String authPassword;
    private int privProtocol = SnmpAPI.NO_PRIV;
    private String privPassword;
    private int securityLevel = -1;
    private boolean validateUser;
    private boolean attemptPartial;
    private boolean v3DatabaseFlag;
    private int errorCode = -1;

    public SnmpTarget() {
    }

    public void setTargetHost(String host) {
        this.host = host;
    }

    public String getTargetHost() {
        return host;
    }

    public void setTargetPort(int port) {
        this.port = port;
    }

    public int getTargetPort() {
        return port;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getCommunity() {
        return community;
    }

    /** The community for SETs; the read community is used when none is set. */
    public void setWriteCommunity(String writeCommunity) {
        this.writeCommunity = writeCommunity;
    }

    public String getWriteCommunity() {
        return writeCommunity;
    }

    public void setSnmpVersion(int version) {
        this.version = version;
    }

    public int getSnmpVersion() {
        return version;
    }

    /** Seconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setDebug(boolean debug) {
        api.setDebug(debug);
    }

    /** Recorded only: a failing variable fails the whole request. */
    public void setAttemptPartial(boolean flag) {
        this.attemptPartial = flag;
    }

    public void setV3DatabaseFlag(boolean flag) {
        this.v3DatabaseFlag = flag;
        api.setV3DatabaseFlag(flag);
    }

    public void initJdbcParams(String driver, String url, String user, String password) {
        api.initJdbcParams(driver, url, user, password);
    }

    /** Loads MIB files (see MibOperations.loadMibModules); their syntaxes type the values of SETs. */
    public void loadMibs(String files) throws IOException {
        new MibOperations().loadMibModules(files);
    }

    public void setObjectID(String oid) {
        oids = new SnmpOID[] {new SnmpOID(oid)};
    }

    public void setObjectIDList(String[] list) {
        SnmpOID[] o = new SnmpOID[list == null ? 0 : list.length];
        for (int i = 0; i < o.length; i++) {
            o[i] = new SnmpOID(list[i]);
        }
        oids = o;
    }

    public void setSnmpOID(SnmpOID oid) {
        oids = new SnmpOID[] {oid};
    }

    public SnmpOID getSnmpOID() {
        return oids.length == 0 ? null : oids[0];
    }

    public SnmpOID[] getSnmpOIDList() {
        return oids.clone();
    }

    public String getObjectID(int index) {
        return index < oids.length ? String.valueOf(oids[index]) : null;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    /** 20 none, 21 MD5, 22 SHA. */
    public void setAuthProtocol(int protocol) {
        this.authProtocol = protocol;
    }

    public void setAuthPassword(String password) {
        this.authPassword = password;
    }

    /** 51 none, 50 DES, 49 AES-128, 48 AES-192, 47 AES-256. */
    public void setPrivProtocol(int protocol) {
        this.privProtocol = protocol;
    }

    public void setPrivPassword(String password) {
        this.privPassword = password;
    }

    /** 0 noAuthNoPriv, 1 authNoPriv, 3 authPriv. */
    public void setSecurityLevel(byte level) {
        this.securityLevel = level;
    }

    /** Whether create_v3_tables/manage_v3_tables check the user with a GET after setting it up. */
    public void validateUser(boolean flag) {
        this.validateUser = flag;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorCode <= 0 ? "" : "Error: " + ErrorMessages.getErrorString(errorCode);
    }

    public static boolean isInSubTree(SnmpOID root, SnmpOID oid) {
        return root != null && oid != null && root.toOID() != null && oid.toOID() != null
                && oid.toOID().startsWith(root.toOID());
    }

    /** The level asked for, else the one the set passwords give, else -1 (the principal's set-up level). */
    private int level() {
        if (securityLevel >= 0) {
            return securityLevel;
        }
        boolean auth = (authProtocol == SnmpAPI.MD5_AUTH || authProtocol == SnmpAPI.SHA_AUTH)
                && authPassword != null && !authPassword.isEmpty();
        boolean priv = privProtocol >= SnmpAPI.AES256_PRIV && privProtocol <= SnmpAPI.DES_PRIV
                && privPassword != null && !privPassword.isEmpty();
        return auth ? (priv ? 3 : 1) : -1;
    }

    /**
     * Sets up the v3 principal for this agent unless that was done already: returns -3 when it was
     * (then manage_v3_tables applies changed settings), 0 when set up now, -1 when that failed (the
     * reason in getErrorCode).
     */
    public int create_v3_tables() {
        errorCode = -1;
        try {
            if (SnmpAPI.hasV3User(SnmpAPI.address(host, port), principal == null ? "" : principal)) {
                return -3;
            }
        } catch (SnmpException e) {
            errorCode = e.getErrorCode();
            return -1;
        }
        return setUpV3() ? 0 : -1;
    }

    /** Sets up (again) the v3 principal for this agent with the current settings; getErrorCode is -1 when that worked. */
    public void manage_v3_tables() {
        errorCode = -1;
        setUpV3();
    }

    private boolean setUpV3() {
        try {
            int lvl = level();
            SnmpAPI.setV3User(SnmpAPI.address(host, port), principal, authProtocol, authPassword, privProtocol,
                    privPassword, lvl < 0 ? 0 : lvl, (long) timeout * 1000 * (retries + 1));
            if (validateUser) {
                SnmpPDU pdu = request(SnmpAPI.GET_REQ_MSG, new SnmpOID[] {new SnmpOID(SYS_UP_TIME)}, null);
                session.setSecLevelForTimeSync((byte) (lvl < 0 ? 0 : lvl));
                SnmpPDU resp = session.syncSend(pdu);
                int code = resp == null ? SnmpAPI.ERR_TIME_SYNC : SnmpSession.reportCode(resp);
                if (code != 0) {
                    errorCode = code;
                    return false;
                }
            }
            errorCode = -1;
            return true;
        } catch (SnmpException e) {
            errorCode = e.getErrorCode();
            return false;
        }
    }

    private SnmpPDU request(byte command, SnmpOID[] list, SnmpVar[] values) {
        SnmpPDU pdu = new SnmpPDU();
        pdu.setCommand(command);
        pdu.setVersion(version);
        pdu.setProtocolOptions(new UDPProtocolOptions(host, port));
        pdu.setTimeout(timeout * 1000);
        pdu.setRetries(retries);
        if (version == SnmpAPI.SNMP_VERSION_3) {
            pdu.setUserName(principal == null ? new byte[0] : principal.getBytes());
            pdu.setContextName(contextName == null ? null : contextName.getBytes());
        } else {
            pdu.setCommunity(command == SnmpAPI.SET_REQ_MSG && writeCommunity != null ? writeCommunity : community);
        }
        for (int i = 0; i < list.length; i++) {
            if (values == null) {
                pdu.addNull(list[i]);
            } else {
                pdu.addVariableBinding(new SnmpVarBind(list[i], values[i]));
            }
        }
        return pdu;
    }

    /** One request and its response; null (with errorCode set) when no good response came. */
    private SnmpPDU exchange(byte command, SnmpOID[] list, SnmpVar[] values) {
        errorCode = -1;
        if (list.length == 0) {
            errorCode = SnmpAPI.ERR_BAD_OID;
            return null;
        }
        try {
            if (version == SnmpAPI.SNMP_VERSION_3) {
                int lvl = level();
                UdpAddress address = SnmpAPI.address(host, port);
                if (lvl > 0 && !SnmpAPI.hasV3User(address, principal == null ? "" : principal)) {
                    SnmpAPI.setV3User(address, principal, authProtocol, authPassword, privProtocol, privPassword, lvl,
                            (long) timeout * 1000 * (retries + 1));
                }
                session.setSecLevelForTimeSync((byte) lvl);
            }
            SnmpPDU resp = session.syncSend(request(command, list, values));
            if (resp == null) {
                errorCode = SnmpAPI.ERR_TIMEOUT;
                return null;
            }
            int report = SnmpSession.reportCode(resp);
            if (report != 0) {
                errorCode = report;
                return null;
            }
            if (resp.getErrstat() != 0) {
                errorCode = resp.getErrstat();
                return null;
            }
            errorCode = 0;
            for (Object o : resp.getVariableBindings()) {
                SnmpVarBind vb = (SnmpVarBind) o;
                if (vb.getVariable().getError() == 0) {
                    typesSeen.put(vb.getObjectID().toString(), vb.getVariable().getType());
                }
            }
            return resp;
        } catch (SnmpException e) {
            errorCode = e.getErrorCode();
            return null;
        }
    }

    private SnmpOID[] first() {
        return oids.length == 0 ? oids : new SnmpOID[] {oids[0]};
    }

    /** The first variable of a response, or null (error 2) for a v2c exception value. */
    private SnmpVarBind firstBinding(SnmpPDU resp) {
        if (resp == null) {
            return null;
        }
        SnmpVarBind vb = resp.getVariableBinding(0);
        if (vb == null || vb.getVariable().getError() != 0) {
            errorCode = 2;
            return null;
        }
        return vb;
    }

    public String snmpGet() {
        SnmpVarBind vb = snmpGetVariableBinding();
        return vb == null ? null : vb.getVariable().toString();
    }

    public SnmpVar snmpGetVariable() {
        SnmpVarBind vb = snmpGetVariableBinding();
        return vb == null ? null : vb.getVariable();
    }

    public SnmpVarBind snmpGetVariableBinding() {
        return firstBinding(exchange(SnmpAPI.GET_REQ_MSG, first(), null));
    }

    /** The values of the whole list ("NULL" for a v2c exception value), or null. */
    public String[] snmpGetList() {
        SnmpVar[] vars = snmpGetVariables();
        if (vars == null) {
            return null;
        }
        String[] s = new String[vars.length];
        for (int i = 0; i < vars.length; i++) {
            s[i] = vars[i].toString();
        }
        return s;
    }

    public SnmpVar[] snmpGetVariables() {
        SnmpPDU resp = exchange(SnmpAPI.GET_REQ_MSG, oids, null);
        if (resp == null) {
            return null;
        }
        SnmpVar[] vars = new SnmpVar[resp.getVariableBindings().size()];
        for (int i = 0; i < vars.length; i++) {
            vars[i] = resp.getVariable(i);
        }
        return vars;
    }

    /** The next variable after the first OID; the target's OID moves on to it. */
    public SnmpVarBind snmpGetNextVariableBinding() {
        SnmpVarBind vb = firstBinding(exchange(SnmpAPI.GETNEXT_REQ_MSG, first(), null));
        if (vb != null) {
            oids = new SnmpOID[] {vb.getObjectID()};
        }
        return vb;
    }

    /** The next values after each OID of the list, or null (also at an end of the MIB); the list moves on. */
    public String[] snmpGetNextList() {
        SnmpPDU resp = exchange(SnmpAPI.GETNEXT_REQ_MSG, oids, null);
        if (resp == null) {
            return null;
        }
        int n = resp.getVariableBindings().size();
        String[] values = new String[n];
        SnmpOID[] next = new SnmpOID[n];
        for (int i = 0; i < n; i++) {
            SnmpVarBind vb = resp.getVariableBinding(i);
            if (vb.getVariable().getError() != 0) {
                errorCode = 2;
                return null;
            }
            values[i] = vb.getVariable().toString();
            next[i] = vb.getObjectID();
        }
        oids = next;
        return values;
    }

    /**
     * Walks the subtrees of the OIDs of the list side by side (the columns of a table): one row of
     * values per step, until a column leaves its subtree. Null when not even one row came.
     */
    public String[][] snmpGetAllList() {
        SnmpOID[] roots = oids.clone();
        SnmpOID[] cur = roots;
        List<String[]> rows = new ArrayList<>();
        walk:
        while (true) {
            SnmpPDU resp = exchange(SnmpAPI.GETNEXT_REQ_MSG, cur, null);
            if (resp == null || resp.getVariableBindings().size() != roots.length) {
                break;
            }
            String[] row = new String[roots.length];
            SnmpOID[] next = new SnmpOID[roots.length];
            for (int i = 0; i < roots.length; i++) {
                SnmpVarBind vb = resp.getVariableBinding(i);
                if (vb.getVariable().getError() != 0 || !isInSubTree(roots[i], vb.getObjectID())
                        || vb.getObjectID().toOID().compareTo(cur[i].toOID()) <= 0) {
                    break walk;
                }
                row[i] = vb.getVariable().toString();
                next[i] = vb.getObjectID();
            }
            rows.add(row);
            cur = next;
        }
        if (rows.isEmpty()) {
            return null;
        }
        errorCode = 0;
        return rows.toArray(new String[0][]);
    }

    /** Sets the first OID to the value; returns the value the agent answered with, or null. */
    public String snmpSet(String value) throws DataException {
        SnmpOID[] list = first();
        if (list.length == 0) {
            errorCode = SnmpAPI.ERR_BAD_OID;
            return null;
        }
        SnmpPDU resp = exchange(SnmpAPI.SET_REQ_MSG, list, new SnmpVar[] {typed(list[0], value)});
        return resp == null ? null : resp.getVariable(0).toString();
    }

    /** Sets the first OID to the value as typed by the caller; returns the value the agent answered with, or null. */
    public SnmpVar snmpSetVariable(SnmpVar value) {
        SnmpPDU resp = exchange(SnmpAPI.SET_REQ_MSG, first(), new SnmpVar[] {value});
        return resp == null ? null : resp.getVariable(0);
    }

    /** Sets each OID of the list to the value at the same position in one request; returns the answered values, or null. */
    public String[] snmpSetList(String[] values) throws DataException {
        if (values == null || values.length != oids.length) {
            throw new DataException("The number of values does not match the number of object IDs");
        }
        SnmpVar[] vars = new SnmpVar[values.length];
        for (int i = 0; i < values.length; i++) {
            vars[i] = typed(oids[i], values[i]);
        }
        SnmpPDU resp = exchange(SnmpAPI.SET_REQ_MSG, oids, vars);
        if (resp == null) {
            return null;
        }
        String[] s = new String[resp.getVariableBindings().size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = resp.getVariable(i).toString();
        }
        return s;
    }

    /**
     * The value as the object's type: the loaded MIB's syntax, else the type this target last read
     * for that OID, else INTEGER for a whole number and OCTET STRING for anything else.
     */
    private SnmpVar typed(SnmpOID oid, String value) throws DataException {
        try {
            LeafSyntax syntax = MibOperations.syntaxFor(oid);
            if (syntax != null) {
                return syntax.createVariable(value);
            }
            Byte seen = typesSeen.get(String.valueOf(oid));
            if (seen != null) {
                return SnmpVar.createVariable(value, seen);
            }
            return SnmpVar.createVariable(value, value != null && value.trim().matches("-?\\d{1,10}") ? (byte) 2 : SnmpAPI.STRING);
        } catch (SnmpException e) {
            throw new DataException(e.getMessage());
        }
    }

    public void releaseResources() {
        session.close();
    }
}
