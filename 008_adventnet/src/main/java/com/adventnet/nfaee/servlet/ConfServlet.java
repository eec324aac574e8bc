/*
 * Answers the requests collectors send to the central server, choosing the work by DATA_REG:
 * registration, a resend of the tables handed down to collectors, or the periodic run-time
 * exchange. Registration either reuses the stored Collector_Properties row of a returning
 * collector or takes fresh ids from counters in NFAEEConstants. It stores the new rows, caches a
 * CollectorDetails, and ends by sending the current tables. Both DATA_REG requests first pass
 * knownCollector. The run-time call reads a serialized set of new routers, updates shared maps in
 * NFAEEConstants under their locks, and answers with the cached configuration changes newer than
 * the collector's last id.
 */
package com.adventnet.nfaee.servlet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.nfaee.service.Zip;
import com.adventnet.nfaee.util.CSToCollConfHandler;
import com.adventnet.nfaee.util.CollectorDetails;
import com.adventnet.nfaee.util.HTTPUtil;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The central server's end of ConfRequestor and UpdateFormData (URLCatalog). Without DATA_REG it
 * registers a collector: a collector of another build is answered IS_COMPATIBLE false; a known
 * one (GET_OLDCONF with its old COLLECTOR_ID and UNIQUE_ID) gets its stored ids back; a new one
 * gets the next collector id, the next router and interface id ranges, a unique id and a user.
 * DATA_REG=DEFAULT_CONFIG sends the tables handed down to collectors again, as a zip of
 * "&lt;table&gt;.txt" files (CSToCollConfHandler); DATA_REG=RUN_TIME_CONFIG takes the collector's
 * flow rate, IPSLA count and new routers and answers the managed counts and the configuration
 * changes past its Last_Conf_ID.
 */
public class ConfServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    /** Routers and interfaces of one collector (CollectorDetails groups their ids in blocks this size). */
    private static final int ROUTER_RANGE = 10000;
    /**
     * This is the size of each collector's block of generated ids. A collector registered while
     * idGenMaxID is 5000000 gets 5000000 to 9999999, and the counter moves to 10000000.
     */
    private static final int IDGEN_RANGE = 5000000;
    /**
     * addCollector gives this same user name to every collector it stores; only the password
     * differs.
     */
    private static final String COLL_USER = "csreporter";

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // A missing DATA_REG means registration. Both named values need a known collector first,
        // and any other value gets 400.
        String dataReg = req.getParameter("DATA_REG");
        try {
            if (dataReg == null) {
                register(req, res);
            } else if ("DEFAULT_CONFIG".equals(dataReg)) {
                // LAST_CONF_ID is set before sendCSConf writes the body, because headers set after
                // the response is committed are lost. A null from knownCollector means it has
                // already answered 403.
                if (knownCollector(req, res) != null) {
                    res.setHeader("LAST_CONF_ID", String.valueOf(NFAEEUtil.getInstance().getLastConfIDFromCache()));
                    sendCSConf(res);
                }
            } else if ("RUN_TIME_CONFIG".equals(dataReg)) {
                CollectorDetails coll = knownCollector(req, res);
                if (coll != null) {
                    runTimeConf(coll.getCollID(), req, res);
                }
            } else {
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown DATA_REG " + dataReg);
            }
        } catch (Exception ex) {
            // Any failure, including a missing or non-numeric parameter, is logged with the query
            // string and rethrown as ServletException.
            LOGGER.log(Level.SEVERE, "Unable to answer the collector request " + req.getQueryString(), ex);
            throw new ServletException(ex);
        }
    }

    /** The registered collector of COLLECTOR_ID; answers 403 and gives null when there is none. */
    static CollectorDetails knownCollector(HttpServletRequest req, HttpServletResponse res) throws IOException {
        CollectorDetails coll = null;
        try {
            // A missing or non-numeric COLLECTOR_ID makes Integer.parseInt throw
            // NumberFormatException, so it ends up here as null, just like an unknown id.
            coll = CollectorDetails.getCollDetails(Integer.parseInt(req.getParameter("COLLECTOR_ID")));
        } catch (NumberFormatException ex) {
            // no id: not a collector of this server
        }
        // A collector that is still known but in the deleted state is refused the same way as an
        // unknown one.
        if (coll == null || coll.getState() == CollectorDetails.collDeleted) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN, "Unknown collector " + req.getParameter("COLLECTOR_ID"));
            return null;
        }
        return coll;
    }

    private void register(HttpServletRequest req, HttpServletResponse res) throws Exception {
        int collBuild = Integer.parseInt(req.getParameter("COLL_BUILD_NUMBER"));
        // The build must match exactly, so newer and older collectors are both turned away.
        // CS_Build_Number tells the collector which build it needs.
        if (collBuild != NFAEEConstants.buildNumber) {
            LOGGER.log(Level.INFO, "Collector {0} of build {1} is not compatible with build {2}", new Object[]{req.getParameter("COLLECTOR_NAME"), collBuild, NFAEEConstants.buildNumber});
            res.setHeader("IS_COMPATIBLE", "false");
            res.setHeader("CS_Build_Number", String.valueOf(NFAEEConstants.buildNumber));
            return;
        }
        String collName = req.getParameter("COLLECTOR_NAME");
        String collIP = req.getParameter("COLLECTOR_IP");
        boolean isHttp = Boolean.parseBoolean(req.getParameter("IS_HTTP"));
        int webPort = Integer.parseInt(req.getParameter("WEB_PORT"));
        boolean hasProxy = Boolean.parseBoolean(req.getParameter("HAS_PROXY"));

        Row props = null;
        // Re-registration is tried only when GET_OLDCONF is exactly "true". If the old id and
        // unique id do not match a live collector, props stays null and the collector is
        // registered as new.
        if ("true".equals(req.getParameter("GET_OLDCONF"))) {
            props = oldCollector(Integer.parseInt(req.getParameter("OLD_COLLID")), Long.parseLong(req.getParameter("UNIQUE_ID")));
        }
        boolean oldConf = props != null;
        if (oldConf) {
            // The name, address, port and protocol sent now replace the stored and cached ones.
            // The ids, ranges, unique id and password stay as first issued.
            CollectorDetails coll = CollectorDetails.getCollDetails((Integer) props.get("COLLECTOR_ID"));
            NFAEEUtil.getInstance().updateCollDetails(coll.getCollID(), collName, collIP, isHttp, webPort);
            coll.setPrimaryServerDetails(isHttp, webPort, collIP);
            coll.setCollectorName(collName);
        } else {
            props = addCollector(collName, collIP, isHttp, webPort, hasProxy);
        }
        // props is either the stored row or the one just added, so the headers below carry the
        // same fields in both cases.
        Object collID = props.get("COLLECTOR_ID");
        LOGGER.log(Level.INFO, "Collector {0} registered with id {1} (known before: {2})", new Object[]{collName, collID, oldConf});
        res.setHeader("IS_COMPATIBLE", "true");
        res.setHeader("ID", String.valueOf(collID));
        res.setHeader("UNIQUE_ID", String.valueOf(props.get("UNIQUE_ID")));
        res.setHeader("Collector_Name", collName);
        res.setHeader("State", String.valueOf(props.get("STATE")));
        res.setHeader("Router_start_id", String.valueOf(props.get("ROUTER_START_ID")));
        res.setHeader("Router_end_id", String.valueOf(props.get("ROUTER_END_ID")));
        res.setHeader("IDGen_start_id", String.valueOf(props.get("IDGEN_START_ID")));
        res.setHeader("IDGen_end_id", String.valueOf(props.get("IDGEN_END_ID")));
        res.setHeader("COLL_USER_NAME", (String) props.get("USER_NAME"));
        res.setHeader("COLL_PASSWORD", (String) props.get("PASSWORD"));
        res.setHeader("LAST_CONF_ID", String.valueOf(NFAEEUtil.getInstance().getLastConfIDFromCache()));
        res.setHeader("HAS_OLDCONFIGURATION", String.valueOf(oldConf));
        // The tables follow the headers as the body, and sendCSConf adds HAS_CONFIGURATION.
        sendCSConf(res);
    }

    /** The stored row of a collector that registers again, null when it is unknown or deleted. */
    private Row oldCollector(int collID, long uniqueID) throws Exception {
        CollectorDetails coll = CollectorDetails.getCollDetails(collID);
        // Both the id and the unique id issued at first registration must match, and the collector
        // must not be deleted.
        if (coll == null || coll.getUniqueID() != uniqueID || coll.getState() == CollectorDetails.collDeleted) {
            return null;
        }
        // The row is read from the persistence layer, not from the cache, so the headers report
        // the stored values.
        return NetFlowPersistenceRemote.getPersistence().get("Collector_Properties",
                new Criteria(new Column("Collector_Properties", "COLLECTOR_ID"), collID, QueryConstants.EQUAL)).getFirstRow("Collector_Properties");
    }

    /** Stores a new collector with the next free ids and ranges, and starts its folder of data files. */
    private static synchronized Row addCollector(String collName, String collIP, boolean isHttp, int webPort, boolean hasProxy) throws Exception {
        // The method is synchronized on the class, so two addCollector calls never read the same
        // counters. The counters advance only after the rows are stored, so a failed add leaves
        // them as they were and the same ids are handed out next time.
        int collID = NFAEEConstants.maxCollectorId;
        int routerStart = NFAEEConstants.routerMaxID;
        int idGenStart = NFAEEConstants.idGenMaxID;
        // The unique id is the registration time in milliseconds. A returning collector must send
        // it back as UNIQUE_ID.
        long uniqueID = System.currentTimeMillis();
        String passwd = NFAEEUtil.getInstance().genPassword(String.valueOf(uniqueID), String.valueOf(collID));

        DataObject dobj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
        Row props = new Row("Collector_Properties");
        props.set("COLLECTOR_ID", collID);
        props.set("UNIQUE_ID", uniqueID);
        props.set("COLLECTOR_NAME", collName);
        props.set("STATE", CollectorDetails.collEnabled);
        props.set("ROUTER_START_ID", routerStart);
        // Ranges are inclusive. With routerMaxID 20000 the collector gets routers 20000 to 29999,
        // and the counter below moves to 30000.
        props.set("ROUTER_END_ID", routerStart + ROUTER_RANGE - 1);
        props.set("IDGEN_START_ID", idGenStart);
        props.set("IDGEN_END_ID", idGenStart + IDGEN_RANGE - 1);
        props.set("USER_NAME", COLL_USER);
        props.set("PASSWORD", passwd);
        dobj.addRow(props);
        Row server = new Row("Collector_Server_Info");
        server.set("COLLECTOR_ID", collID);
        server.set("FAIL_OVER_INFO", NFAEEConstants.NON_FAILOVER);
        server.set("WEB_PORT", webPort);
        server.set("COLLECTOR_IP", collIP);
        server.set("IS_HTTP", isHttp);
        server.set("HAS_PROXY", hasProxy);
        dobj.addRow(server);
        Row ipsla = new Row("Collector_IPSLA_Count");
        ipsla.set("COLLECTOR_ID", collID);
        ipsla.set("IPSLA_COUNT", 0);
        dobj.addRow(ipsla);
        // The three rows go in one DataObject and are stored with a single add call.
        NetFlowPersistenceRemote.getPersistence().add(dobj);

        NFAEEConstants.maxCollectorId = collID + 1;
        NFAEEConstants.routerMaxID = routerStart + ROUTER_RANGE;
        NFAEEConstants.idGenMaxID = idGenStart + IDGEN_RANGE;
        CollectorDetails coll = new CollectorDetails();
        // The cached details are given the decrypted password, while the stored row keeps passwd
        // as genPassword returned it.
        coll.setCollectorProperties(collID, uniqueID, collName, CollectorDetails.collEnabled, routerStart, routerStart + ROUTER_RANGE - 1,
                idGenStart, idGenStart + IDGEN_RANGE - 1, COLL_USER, NFAEEUtil.getInstance().decrypt(passwd), hasProxy);
        coll.setPrimaryServerDetails(isHttp, webPort, collIP);
        CollectorDetails.addCollDetails(coll);
        // The collector's IP goes to setDontProxyFor when this JVM has proxySet true and the
        // collector reported no proxy.
        if (!hasProxy && "true".equalsIgnoreCase(System.getProperty("proxySet"))) {
            HTTPUtil.getInstance().setDontProxyFor(collIP);
        }
        // This prepares the folder and the empty zip queue that CollectorConfInfoServlet fills for
        // this collector, plus an IPSLA count of 0 that matches the stored row.
        new File(NFAEEConstants.CONF_DIRECTORY + File.separator + "Collector" + collID).mkdirs();
        NFAEEConstants.collector_Zips.put(String.valueOf(collID), new Vector());
        NFAEEConstants.collIPSLACount.put(String.valueOf(collID), 0);
        return props;
    }

    /**
     * Answers HAS_CONFIGURATION and, when there are tables to hand down, the zip of their rows
     * (all columns in table order, tab separated, \N for null).
     */
    private void sendCSConf(HttpServletResponse res) throws Exception {
        // Each group is an array of table names. A null or empty result answers HAS_CONFIGURATION
        // false with no body.
        String[][] groups = CSToCollConfHandler.getInstance().getAllTableList();
        if (groups == null || groups.length == 0) {
            res.setHeader("HAS_CONFIGURATION", "false");
            return;
        }
        // Each request gets its own temp directory, so concurrent answers stay apart. The zip is
        // written beside it as the directory path + ".zip", outside the folder being zipped, so it
        // never becomes one of its own entries.
        File dir = Files.createTempDirectory(new File(NFAEEConstants.TEMP_DIRECTORY).toPath(), "csconf").toFile();
        File zip = new File(dir.getPath() + ".zip");
        try {
            try (Connection conn = RelationalAPI.getInstance().getConnection()) {
                for (String[] group : groups) {
                    for (String table : group) {
                        // One connection serves every table and is closed before zipping. Each
                        // table becomes its own file named after the table.
                        dumpTable(conn, table, new File(dir, table + ".txt"));
                    }
                }
            }
            new Zip(dir.getPath(), dir.getPath()).zipNow();
            res.setHeader("HAS_CONFIGURATION", "true");
            res.setContentType("application/zip");
            res.setContentLength((int) zip.length());
            Files.copy(zip.toPath(), res.getOutputStream());
        } finally {
            // Cleanup runs whether or not the send succeeded. The directory holds only the flat
            // .txt files, so deleting them empties it before dir.delete().
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            dir.delete();
            zip.delete();
        }
    }

    private static void dumpTable(Connection conn, String table, File file) throws Exception {
        // Columns come out in the table's own order, with no header line.
        try (PreparedStatement stmt = conn.prepareStatement("select * from " + table);
                ResultSet rs = stmt.executeQuery();
                BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    if (i > 1) {
                        // The terminator goes between columns only, so a row of n columns has n -
                        // 1 separators followed by one LINE_TERMINATOR.
                        out.write(NFAEEConstants.LOAD_TERMINATOR);
                    }
                    String value = rs.getString(i);
                    // Backslashes are doubled first so the later escapes are not doubled again. A
                    // value holding a real tab becomes backslash-t, while a value already holding
                    // backslash-t becomes backslash-backslash-t. A null becomes \N, which stays
                    // distinct from the text "\N" because that is written as "\\N".
                    out.write(value == null ? "\\N" : value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
                }
                out.write(NFAEEConstants.LINE_TERMINATOR);
            }
        }
    }

    /**
     * The collector's periodic call: notes it as up (IS_RESTARTED true on its first call since
     * this server started, so it checks its build again), keeps its flow rate, IPSLA count and new
     * routers, answers the managed interface and IPSLA counts and the configuration changes it has
     * not had yet.
     */
    private void runTimeConf(int collID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String id = String.valueOf(collID);
        HashSet newRouters = null;
        // The body is a serialized HashSet of router addresses. Only classes named under
        // java.util. or java.lang. are resolved; any other class, including arrays whose names
        // start with "[", fails with InvalidClassException before it is loaded.
        try (ObjectInputStream in = new ObjectInputStream(req.getInputStream()) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!desc.getName().startsWith("java.util.") && !desc.getName().startsWith("java.lang.")) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in the new router list");
                }
                return super.resolveClass(desc);
            }
        }) {
            // A stream holding some other java.util type fails this cast and ends as
            // ServletException in doGet. A serialized null simply skips the update.
            newRouters = (HashSet) in.readObject();
        }
        if (newRouters != null && !newRouters.isEmpty()) {
            // Both per-collector maps are updated under the one lock on collVsnewRIP, so code that
            // also locks it sees each router together with its time.
            synchronized (NFAEEConstants.collVsnewRIP) {
                HashSet known = NFAEEConstants.collVsnewRIP.get(id);
                if (known == null) {
                    known = new HashSet();
                    NFAEEConstants.collVsnewRIP.put(id, known);
                }
                HashMap times = NFAEEConstants.collVsTimeMap.get(id);
                if (times == null) {
                    times = new HashMap();
                    NFAEEConstants.collVsTimeMap.put(id, times);
                }
                for (Iterator itr = newRouters.iterator(); itr.hasNext();) {
                    Object rIP = itr.next();
                    known.add(rIP);
                    // A router reported again keeps its set entry and gets a fresh time.
                    times.put(rIP, System.currentTimeMillis());
                }
            }
        }
        // put returns null only when the map had no entry for this id, and that is taken as the
        // collector's first call. The collector is also dropped from downCollectors.
        boolean restarted = NFAEEConstants.oneMinuteHash.put(id, System.currentTimeMillis()) == null;
        NFAEEConstants.downCollectors.remove(id);
        String flowRate = req.getParameter("FlowRate");
        if (flowRate != null) {
            // FlowRate must parse as a double; a bad value aborts the whole request.
            NFAEEConstants.collFlowRate.put(id, Double.valueOf(flowRate));
        }
        String ipslaCount = req.getParameter("COLLIPSLA_COUNT");
        if (ipslaCount != null) {
            NFAEEUtil.getInstance().updateIPSLACount(collID, Integer.parseInt(ipslaCount));
        }
        res.setHeader("IS_RESTARTED", String.valueOf(restarted));
        res.setHeader("MANAGEDINF_COUNT", String.valueOf(NFAEEUtil.getInstance().getManagedInfCntFromMemory()));
        // The "-1" key holds the total IPSLA count, and 0 is sent when it is absent.
        Integer ipslaTotal = NFAEEConstants.collIPSLACount.get("-1");
        res.setHeader("MANAGEDIPSLA_COUNT", String.valueOf(ipslaTotal == null ? 0 : ipslaTotal));
        // Last_Conf_ID is required. tailMap(lastConfID + 1) keeps only ids above it: with cached
        // ids 5, 6 and 7 and Last_Conf_ID 6, only 7 is sent.
        long lastConfID = Long.parseLong(req.getParameter("Last_Conf_ID"));
        TreeMap changes;
        synchronized (NFAEEConstants.confFileCache) {
            // The tail view is copied inside the lock, so serializing it later does not run over a
            // cache that is still changing.
            changes = new TreeMap(NFAEEConstants.confFileCache.tailMap(lastConfID + 1));
        }
        // A restarted collector gets no changes on this call, even when some are newer than its
        // Last_Conf_ID.
        res.setHeader("HAS_CONFIGURATION", String.valueOf(!restarted && !changes.isEmpty()));
        if (!restarted && !changes.isEmpty()) {
            res.setContentType("binary/x-java-serialized");
            // The changes go as one serialized TreeMap keyed by conf id in ascending order, after
            // every header has been set.
            ObjectOutputStream out = new ObjectOutputStream(res.getOutputStream());
            out.writeObject(changes);
            out.flush();
        }
    }
}
