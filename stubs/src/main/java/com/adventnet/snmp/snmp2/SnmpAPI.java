// Stand-in for the SNMP library's SnmpAPI: the object sessions are made from, with the message type,
// version and type-tag constants. All sessions, targets and request servers of this stand-in send
// through one SNMP4J engine held here (UDP on an ephemeral local port; v1, v2c and v3 with USM). The v3
// users that SnmpTarget.create_v3_tables/manage_v3_tables set up are kept here for the process and, when
// the v3 database flag and initJdbcParams are given, in the table SnmpV3UserTable of that database (the
// engine-localized keys, not the passwords), from where later processes take them.
package com.adventnet.snmp.snmp2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAPI {

    private static final Logger LOG = Logger.getLogger(SnmpAPI.class.getName());

    public static final int SNMP_VERSION_1 = 0;
    public static final int SNMP_VERSION_2C = 1;
    public static final int SNMP_VERSION_3 = 3;

    public static final byte GET_REQ_MSG = (byte) 0xA0;
    public static final byte GETNEXT_REQ_MSG = (byte) 0xA1;
    public static final byte GET_RSP_MSG = (byte) 0xA2;
    public static final byte SET_REQ_MSG = (byte) 0xA3;
    public static final byte TRP_REQ_MSG = (byte) 0xA4;
    public static final byte GETBULK_REQ_MSG = (byte) 0xA5;
    public static final byte REPORT_MSG = (byte) 0xA8;

    public static final byte STRING = 4;

    /** v3 auth protocol ids as the callers store them. */
    public static final int NO_AUTH = 20, MD5_AUTH = 21, SHA_AUTH = 22;
    /** v3 privacy protocol ids as the callers store them. */
    public static final int AES256_PRIV = 47, AES192_PRIV = 48, AES128_PRIV = 49, DES_PRIV = 50, NO_PRIV = 51;

    /** Error codes beyond the SNMP error-status values 0..18 (texts in ErrorMessages). */
    public static final int ERR_UNKNOWN_HOST = 20, ERR_SEND = 21, ERR_TIMEOUT = 22, ERR_BAD_OID = 23,
            ERR_BAD_VALUE = 24, ERR_UNSUPPORTED_SEC_LEVEL = 44, ERR_NOT_IN_TIME_WINDOW = 45,
            ERR_UNKNOWN_USER = 46, ERR_UNKNOWN_ENGINE_ID = 47, ERR_WRONG_DIGEST = 48,
            ERR_DECRYPTION = 49, ERR_DISCOVERY = 51, ERR_TIME_SYNC = 52, ERR_PRIV_PROTOCOL = 53;

    private static Snmp engine;
    private static final Map<String, V3User> V3_USERS = new ConcurrentHashMap<>();
    private static volatile String[] jdbc;

    private boolean debug;
    private boolean v3DatabaseFlag;

    public SnmpAPI() {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    boolean isDebug() {
        return debug;
    }

    /** With the flag on and initJdbcParams given, the v3 users set up are also kept in that database. */
    public void setV3DatabaseFlag(boolean flag) {
        this.v3DatabaseFlag = flag;
    }

    public void initJdbcParams(String driver, String url, String user, String password) {
        if (v3DatabaseFlag && url != null) {
            jdbc = new String[] {driver, url, user, password};
        }
    }

    /** The shared engine stays up for the other users of this process. */
    public void close() {
    }

    /** The one SNMP4J engine, started on first use. */
    public static synchronized Snmp engine() throws IOException {
        if (engine == null) {
            SecurityProtocols protocols = SecurityProtocols.getInstance();
            protocols.addAuthenticationProtocol(new AuthMD5());
            protocols.addAuthenticationProtocol(new AuthSHA());
            protocols.addPrivacyProtocol(new PrivDES());
            protocols.addPrivacyProtocol(new PrivAES128());
            protocols.addPrivacyProtocol(new PrivAES192());
            protocols.addPrivacyProtocol(new PrivAES256());
            byte[] localEngineID = MPv3.createLocalEngineID();
            USM usm = new USM(protocols, new OctetString(localEngineID), 0);
            MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
            dispatcher.addMessageProcessingModel(new MPv1());
            dispatcher.addMessageProcessingModel(new MPv2c());
            dispatcher.addMessageProcessingModel(new MPv3(usm));
            Snmp snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
            snmp.listen();
            engine = snmp;
        }
        return engine;
    }

    static USM usm() throws IOException {
        MPv3 mp = (MPv3) engine().getMessageDispatcher().getMessageProcessingModel(MessageProcessingModel.MPv3);
        return (USM) mp.getSecurityModel(USM.SECURITY_MODEL_USM);
    }

    public static UdpAddress address(String host, int port) throws SnmpException {
        if (host == null) {
            throw new SnmpException("No remote host given", ERR_UNKNOWN_HOST);
        }
        try {
            return new UdpAddress(InetAddress.getByName(host), port);
        } catch (UnknownHostException e) {
            throw new SnmpException("Unknown host: " + host, ERR_UNKNOWN_HOST);
        }
    }

    /**
     * The SNMP4J target for one request. version 0 = v1, 1 = v2c, 3 = v3; secLevel as the callers
     * store it (0 noAuthNoPriv, 1 authNoPriv, 3 authPriv), -1 = the level the user was set up with.
     */
    static Target<UdpAddress> target(UdpAddress address, int version, String community, String user,
            int secLevel, long timeoutMillis, int retries) {
        Target<UdpAddress> t;
        if (version == SNMP_VERSION_3) {
            String name = user == null ? "" : user;
            if (secLevel < 0) {
                V3User u = V3_USERS.get(key(address, name));
                if (u == null && load(address, name)) {
                    u = V3_USERS.get(key(address, name));
                }
                secLevel = u == null ? 0 : u.secLevel;
            } else if (!V3_USERS.containsKey(key(address, name))) {
                load(address, name);
            }
            int level = secLevel == 0 ? SecurityLevel.NOAUTH_NOPRIV
                    : secLevel == 1 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV;
            V3User known = V3_USERS.get(key(address, name));
            t = new UserTarget<>(address, new OctetString(name), known == null ? new byte[0] : known.engineID, level);
        } else {
            CommunityTarget<UdpAddress> c = new CommunityTarget<>(address, new OctetString(community == null ? "public" : community));
            c.setVersion(version == SNMP_VERSION_1 ? org.snmp4j.mp.SnmpConstants.version1 : org.snmp4j.mp.SnmpConstants.version2c);
            t = c;
        }
        t.setTimeout(Math.max(1, timeoutMillis));
        t.setRetries(Math.max(0, retries));
        return t;
    }

    private static String key(UdpAddress address, String user) {
        return address.getInetAddress().getHostAddress() + ":" + address.getPort() + ":" + user;
    }

    /** Whether a v3 user was set up for this agent and name (in this process or in the v3 table). */
    public static boolean hasV3User(UdpAddress address, String user) {
        return V3_USERS.containsKey(key(address, user)) || load(address, user);
    }

    /**
     * Sets up a v3 user for one agent: discovers the agent's engine id and enters the user, with keys
     * localized to that engine, into the USM (and the v3 table, when one is given). Throws with code 51
     * when discovery gets no answer, 53 for a privacy protocol or password that cannot be used, 48 for
     * an auth protocol or password that cannot be used.
     */
    public static void setV3User(UdpAddress address, String user, int authProtocol, String authPassword,
            int privProtocol, String privPassword, int secLevel, long timeoutMillis) throws SnmpException {
        OID auth = null;
        OID priv = null;
        if (secLevel > 0) {
            auth = authProtocol == MD5_AUTH ? AuthMD5.ID : authProtocol == SHA_AUTH ? AuthSHA.ID : null;
            if (auth == null) {
                throw new SnmpException("Unsupported authentication protocol " + authProtocol, ERR_WRONG_DIGEST);
            }
            if (secLevel > 1) {
                priv = privProtocol == DES_PRIV ? PrivDES.ID : privProtocol == AES128_PRIV ? PrivAES128.ID
                        : privProtocol == AES192_PRIV ? PrivAES192.ID : privProtocol == AES256_PRIV ? PrivAES256.ID : null;
                if (priv == null) {
                    throw new SnmpException("Unsupported privacy protocol " + privProtocol, ERR_PRIV_PROTOCOL);
                }
            }
        }
        byte[] engineID;
        try {
            engineID = engine().discoverAuthoritativeEngineID(address, Math.max(1, timeoutMillis));
        } catch (IOException e) {
            throw new SnmpException(e.getMessage(), ERR_SEND);
        }
        if (engineID == null) {
            throw new SnmpException("Engine ID discovery failed for " + address, ERR_DISCOVERY);
        }
        SecurityProtocols protocols = SecurityProtocols.getInstance();
        byte[] authKey = null;
        byte[] privKey = null;
        try {
            if (auth != null) {
                authKey = protocols.passwordToKey(auth, new OctetString(authPassword == null ? "" : authPassword), engineID);
            }
        } catch (RuntimeException e) {
            throw new SnmpException("Invalid authentication password: " + e.getMessage(), ERR_WRONG_DIGEST);
        }
        try {
            if (priv != null) {
                privKey = protocols.passwordToKey(priv, auth, new OctetString(privPassword == null ? "" : privPassword), engineID);
            }
        } catch (RuntimeException e) {
            throw new SnmpException("Invalid privacy password: " + e.getMessage(), ERR_PRIV_PROTOCOL);
        }
        if ((auth != null && authKey == null) || (priv != null && privKey == null)) {
            throw new SnmpException("Password too short", authKey == null ? ERR_WRONG_DIGEST : ERR_PRIV_PROTOCOL);
        }
        String name = user == null ? "" : user;
        V3User u = new V3User(secLevel, engineID, auth, authKey, priv, privKey);
        add(address, name, u);
        store(address, name, u);
        LOG.fine("v3 user " + name + " set up for " + address);
    }

    private static void add(UdpAddress address, String name, V3User u) throws SnmpException {
        OctetString n = new OctetString(name);
        try {
            usm().addUser(n, new OctetString(u.engineID), new UsmUser(n, u.auth, u.authKey == null ? null : new OctetString(u.authKey),
                    u.priv, u.privKey == null ? null : new OctetString(u.privKey), new OctetString(u.engineID)));
        } catch (IOException e) {
            throw new SnmpException(e.getMessage(), ERR_SEND);
        }
        V3_USERS.put(key(address, name), u);
    }

    private static final String TABLE = "SnmpV3UserTable";

    private static Connection connect() throws Exception {
        String[] p = jdbc;
        if (p == null) {
            return null;
        }
        if (p[0] != null) {
            Class.forName(p[0]);
        }
        Connection c = DriverManager.getConnection(p[1], p[2], p[3]);
        try (Statement st = c.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS " + TABLE + " (HOST VARCHAR(100) NOT NULL, PORT INTEGER NOT NULL,"
                    + " USERNAME VARCHAR(100) NOT NULL, ENGINEID VARCHAR(200), SECLEVEL INTEGER, AUTHPROTOCOL VARCHAR(100),"
                    + " AUTHKEY VARCHAR(200), PRIVPROTOCOL VARCHAR(100), PRIVKEY VARCHAR(200), PRIMARY KEY (HOST, PORT, USERNAME))");
        }
        return c;
    }

    /** Keeps the user (its engine-localized keys, not the passwords) in the v3 table, when one is given. */
    private static void store(UdpAddress address, String name, V3User u) {
        try (Connection c = connect()) {
            if (c == null) {
                return;
            }
            String host = address.getInetAddress().getHostAddress();
            try (PreparedStatement del = c.prepareStatement("DELETE FROM " + TABLE + " WHERE HOST=? AND PORT=? AND USERNAME=?")) {
                del.setString(1, host);
                del.setInt(2, address.getPort());
                del.setString(3, name);
                del.executeUpdate();
            }
            try (PreparedStatement ins = c.prepareStatement("INSERT INTO " + TABLE + " VALUES (?,?,?,?,?,?,?,?,?)")) {
                ins.setString(1, host);
                ins.setInt(2, address.getPort());
                ins.setString(3, name);
                ins.setString(4, new OctetString(u.engineID).toHexString());
                ins.setInt(5, u.secLevel);
                ins.setString(6, u.auth == null ? null : u.auth.toDottedString());
                ins.setString(7, u.authKey == null ? null : new OctetString(u.authKey).toHexString());
                ins.setString(8, u.priv == null ? null : u.priv.toDottedString());
                ins.setString(9, u.privKey == null ? null : new OctetString(u.privKey).toHexString());
                ins.executeUpdate();
            }
        } catch (Exception e) {
            LOG.warning("Could not keep the SNMP v3 user " + name + " in the database: " + e);
        }
    }

    /** Takes the user for this agent from the v3 table into the USM; false when there is none. */
    private static boolean load(UdpAddress address, String name) {
        try (Connection c = connect()) {
            if (c == null) {
                return false;
            }
            try (PreparedStatement q = c.prepareStatement("SELECT ENGINEID, SECLEVEL, AUTHPROTOCOL, AUTHKEY, PRIVPROTOCOL, PRIVKEY FROM "
                    + TABLE + " WHERE HOST=? AND PORT=? AND USERNAME=?")) {
                q.setString(1, address.getInetAddress().getHostAddress());
                q.setInt(2, address.getPort());
                q.setString(3, name);
                try (ResultSet rs = q.executeQuery()) {
                    if (!rs.next()) {
                        return false;
                    }
                    add(address, name, new V3User(rs.getInt(2), OctetString.fromHexString(rs.getString(1)).getValue(),
                            rs.getString(3) == null ? null : new OID(rs.getString(3)),
                            rs.getString(4) == null ? null : OctetString.fromHexString(rs.getString(4)).getValue(),
                            rs.getString(5) == null ? null : new OID(rs.getString(5)),
                            rs.getString(6) == null ? null : OctetString.fromHexString(rs.getString(6)).getValue()));
                    return true;
                }
            }
        } catch (Exception e) {
            LOG.warning("Could not read the SNMP v3 user " + name + " from the database: " + e);
            return false;
        }
    }

    private static final class V3User {
        final int secLevel;
        final byte[] engineID;
        final OID auth;
        final byte[] authKey;
        final OID priv;
        final byte[] privKey;

        V3User(int secLevel, byte[] engineID, OID auth, byte[] authKey, OID priv, byte[] privKey) {
            this.secLevel = secLevel;
            this.engineID = engineID;
            this.auth = auth;
            this.authKey = authKey;
            this.priv = priv;
            this.privKey = privKey;
        }
    }
}
