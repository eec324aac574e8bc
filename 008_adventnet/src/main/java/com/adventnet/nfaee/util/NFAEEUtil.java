/*
 * Shared helpers for a node that runs as a standalone, collector or reporting server. Nearly all
 * state lives in static fields of NFAEEConstants, plus a few in NetFlowUtil, rather than in this
 * object. Methods read or write the database through NetFlowPersistenceRemote, DataAccess or raw
 * JDBC from RelationalAPI, and most copy the values into those statics so other code can use them
 * without a query. The single instance built when the class loads reads the working mode and build
 * number from property files, and the mode checks depend on them. The other groups of methods
 * cover serialized configuration objects with an in-memory cache, collector records and counts,
 * AAA roles and users, proxy settings, and messages to the central server.
 */
package com.adventnet.nfaee.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueValueGeneration;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.dbutils.PortCheckerUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.AAAPermissionHandler;
import com.adventnet.nfaee.meta.URLCatalog;
import com.adventnet.nfaee.persistence.CollectorDataTable;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.SequenceGeneratorRepository;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.tools.update.installer.UpdateManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.HttpsURLConnection;

import java.util.Base64;

public class NFAEEUtil {

    /**
     * Eager singleton, so building it runs loadAboutusProperty the first time the class is used.
     * Any further instance made through the public constructor repeats that call, but the call
     * returns at once because the working mode is no longer -1.
     */
    private static NFAEEUtil nfaeeUtilOne = new NFAEEUtil();

    /**
     * Reads the working mode and build number from disk, but only while the mode still holds its
     * -1 starting value.
     */
    public NFAEEUtil() {
        loadAboutusProperty();
    }

    /**
     * True for every mode except STANDALONE, so it holds on both the reporting server and the
     * collector server.
     */
    public boolean isEnterpriseEdition() {
        return NFAEEConstants.workingMode != NFAEEConstants.STANDALONE;
    }

    public boolean isReportingServer() {
        return NFAEEConstants.workingMode == NFAEEConstants.REPORTING_SERVER;
    }

    public boolean isCollectorServer() {
        return NFAEEConstants.workingMode == NFAEEConstants.COLLECTOR_SERVER;
    }

    /**
     * Writes the process-wide mode that isReportingServer, isCollectorServer and
     * isEnterpriseEdition read. The log line prints the stored value and the argument side by
     * side.
     */
    public void setWorkingMode(int workMode) {
        NFAEEConstants.workingMode = workMode;
        Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "workMode is set to {0} val{1}", new Object[]{NFAEEConstants.workingMode, workMode});
    }

    /**
     * Serializes the object into a new ConfMetaTable row, stores it, and then caches it in memory
     * under the ID read back from that row after the update. The cache key therefore depends on
     * the persistence layer having filled in the row's ID during update. A failure inside the
     * inner try is only printed, and the method still goes on to the cache step. Failures in that
     * step are logged together with the object's toString.
     */
    public void loadToConfCache(ConfigurationObject obj) {
        try {
            DataObject dobj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row confRow = new Row("ConfMetaTable");
            ByteArrayInputStream toSet = null;
            try {
                toSet = new ByteArrayInputStream(toByteArray(obj));
                // The stream is set by column position 2, not by name. getConfObj reads the same
                // data back through the CONF_OBJECT column name.
                confRow.set(2, toSet);
                dobj.addRow(confRow);
                NetFlowPersistenceRemote.getPersistence().update(dobj);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (toSet != null) {
                        toSet.close();
                    }
                } catch (Exception exe) {
                }
            }
            Long confID = (Long) confRow.get("ID");
            // Eviction happens before the insert, so the cache reaches its limit and is trimmed on
            // the next add rather than growing past the limit first.
            if (NFAEEConstants.confFileCache.size() >= NFAEEConstants.confCache_Count) {
                resetConfCache();
            }
            NFAEEConstants.confFileCache.put(confID, obj);
        } catch (Exception e) {
            Logger.getLogger(NFAEEUtil.class.getName()).log(Level.SEVERE, "error while writing configuration :{0}", obj.toString());
            e.printStackTrace();
        }
    }

    /**
     * Standard Java serialization, so ConfigurationObject and everything it references must be
     * Serializable. The method returns null when writing fails, and the caller then fails when it
     * wraps that null in a ByteArrayInputStream.
     */
    private byte[] toByteArray(ConfigurationObject obj) {
        ByteArrayOutputStream bStream = null;
        ObjectOutputStream oStream = null;
        try {
            bStream = new ByteArrayOutputStream();
            oStream = new ObjectOutputStream(bStream);
            oStream.writeObject(obj);
            return bStream.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (oStream != null) {
                    oStream.close();
                }
                if (bStream != null) {
                    bStream.close();
                }
            } catch (Exception exe) {
            }
        }
        return null;
    }

    /**
     * Rechecks the size because several callers may reach it together. It then removes the 25
     * smallest keys by calling firstKey repeatedly on the sorted map. For example, if the limit
     * were 100 and the cache held 100 entries, 75 would remain. Only the oldest IDs go, so
     * getLastConfIDFromCache still returns the newest ID.
     */
    public synchronized void resetConfCache() {
        if (NFAEEConstants.confFileCache.size() < NFAEEConstants.confCache_Count) {
            return;
        }
        synchronized (NFAEEConstants.confFileCache) {
            for (int i = 0; i < 25; i++) {
                NFAEEConstants.confFileCache.remove(NFAEEConstants.confFileCache.firstKey());
            }
        }
    }

    /**
     * Returns -1 as the "nothing cached" marker. Otherwise it returns the largest key, which is
     * the newest configuration ID because the map is sorted.
     */
    public synchronized Long getLastConfIDFromCache() {
        if (NFAEEConstants.confFileCache.isEmpty()) {
            return new Long(-1);
        }
        return (Long) NFAEEConstants.confFileCache.lastKey();
    }

    /**
     * Reads stored configuration objects and deserializes each row's CONF_OBJECT stream into a map
     * keyed by row ID. Passing -1 as startID drops the ID criterion, and passing -1 as cacheSize
     * drops the row limit. Because the result is a TreeMap, the entries come out in ascending ID
     * order whatever order the query returned. The method returns null when no row matched. On an
     * exception mid-way it returns whatever was read up to that point, or null if nothing was
     * read.
     */
    public TreeMap getConfObj(Long startID, int cacheSize) {
        TreeMap toRet = null;
        ObjectInputStream objectIn = null;
        try {
            String confTable = "ConfMetaTable";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(confTable));
            confSel.addSelectColumn(new Column(confTable, "*"));
            // The Long startID is unboxed to compare with the int -1, so the filter is built only
            // when a real starting ID is given.
            if (startID != -1) {
                Criteria criteria = new Criteria(new Column(confTable, "ID"), startID, 5);
                confSel.setCriteria(criteria);
            }
            confSel.addSortColumn(new SortColumn(new Column(confTable, "ID"), false));
            // A Range of 0 to cacheSize limits how many rows are fetched per call.
            if (cacheSize != -1) {
                confSel.setRange(new Range(0, cacheSize));
            }
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(confTable);
            // The first row is handled outside the loop only so that the map is created lazily.
            // That lets an empty result come back as null instead of an empty map.
            if (confIter.hasNext()) {
                toRet = (new TreeMap());
                Row confRow = (Row) confIter.next();
                objectIn = new ObjectInputStream((InputStream) confRow.get("CONF_OBJECT"));
                Long id = (Long) confRow.get("ID");
                ConfigurationObject confObj = (ConfigurationObject) objectIn.readObject();
                Logger.getLogger(NFAEEUtil.class.getName()).log(Level.FINE, "CONF OBJECT IS :{0}", confObj.toString());
                toRet.put(id, confObj);
                objectIn.close();
                while (confIter.hasNext()) {
                    confRow = (Row) confIter.next();
                    id = (Long) confRow.get("ID");
                    objectIn = new ObjectInputStream((InputStream) confRow.get("CONF_OBJECT"));
                    confObj = (ConfigurationObject) objectIn.readObject();
                    Logger.getLogger(NFAEEUtil.class.getName()).log(Level.FINE, " CONF ONJECT :{0}", confObj.toString());
                    toRet.put(id, confObj);
                    objectIn.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (Exception ee) {
                }
            }
        }
        return toRet;
    }

    /**
     * No criteria is set, so the update is not narrowed to any single NFAEE_Properties row. The
     * readers below only ever look at the first row returned.
     */
    public void updateBuildNumber(int buildNumber) {
        try {
            String tTable = "NFAEE_Properties";
            UpdateQueryImpl updateQ = new UpdateQueryImpl(tTable);
            updateQ.setUpdateColumn("LAST_BUILD_NUMBER", buildNumber);
            NetFlowPersistenceRemote.getPersistence().update(updateQ);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the interface count and then mirrors it into NetFlowUtil.cumulativeCount. The
     * in-memory copy changes only if the update did not throw.
     */
    public void updateInfCount(int count) {
        try {
            String tTable = "NFAEE_Properties";
            UpdateQueryImpl updateQ = new UpdateQueryImpl(tTable);
            updateQ.setUpdateColumn("INTERFACE_COUNT", count);
            NetFlowPersistenceRemote.getPersistence().update(updateQ);
            NetFlowUtil.cumulativeCount = count;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as updateInfCount, for the IPSLA count and NetFlowUtil.ipslaCumulativeCount.
     */
    public void updateIPSLACount(int count) {
        try {
            String tTable = "NFAEE_Properties";
            UpdateQueryImpl updateQ = new UpdateQueryImpl(tTable);
            updateQ.setUpdateColumn("IPSLA_COUNT", count);
            NetFlowPersistenceRemote.getPersistence().update(updateQ);
            NetFlowUtil.ipslaCumulativeCount = count;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The statics are assigned before the database update, so the in-memory reporting server
     * address changes even when the write then fails. No criteria is set, so the update covers the
     * whole Reporting_Server_Info table, including any secondary row.
     */
    public void updateReportingServerInfo(String serverIP, int serverHttps) {
        try {
            String tTable = "Reporting_Server_Info";
            UpdateQueryImpl updateQ = new UpdateQueryImpl(tTable);
            NFAEEConstants.serverIP = serverIP;
            NFAEEConstants.httpsPort = serverHttps;
            updateQ.setUpdateColumn("SERVER_IP", NFAEEConstants.serverIP);
            updateQ.setUpdateColumn("HTTPS_PORT", NFAEEConstants.httpsPort);
            NetFlowPersistenceRemote.getPersistence().update(updateQ);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the last configuration ID handled in NFAEE_Properties, where getLastConfID reads it
     * back.
     */
    public void updateLastConfID(Long lastId) {
        try {
            String tTable = "NFAEE_Properties";
            UpdateQueryImpl updateQ = new UpdateQueryImpl(tTable);
            updateQ.setUpdateColumn("LAST_CONF_ID", lastId);
            NetFlowPersistenceRemote.getPersistence().update(updateQ);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns LAST_CONF_ID from the first NFAEE_Properties row. It returns -1 when the table is
     * empty or the query fails, and null if the column itself is null.
     */
    public Long getLastConfID() {
        try {
            String confTable = "NFAEE_Properties";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(confTable));
            confSel.addSelectColumn(new Column(confTable, "ID"));
            confSel.addSelectColumn(new Column(confTable, "LAST_CONF_ID"));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(confTable);
            if (confIter.hasNext()) {
                Row confRow = (Row) confIter.next();
                return (Long) confRow.get("LAST_CONF_ID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1l;
    }

    /**
     * Loads the stored interface and IPSLA totals into NetFlowUtil's static counters. Every path
     * returns -1, so callers get their result through those counters, not through the return
     * value.
     */
    public Long getManagedCSInfo() {
        try {
            String confTable = "NFAEE_Properties";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(confTable));
            confSel.addSelectColumn(new Column(confTable, "ID"));
            confSel.addSelectColumn(new Column(confTable, "IPSLA_COUNT"));
            confSel.addSelectColumn(new Column(confTable, "INTERFACE_COUNT"));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(confTable);
            if (confIter.hasNext()) {
                Row confRow = (Row) confIter.next();
                NetFlowUtil.ipslaCumulativeCount = (Integer) confRow.get("IPSLA_COUNT");
                NetFlowUtil.cumulativeCount = (Integer) confRow.get("INTERFACE_COUNT");
                Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, " Cumulative Interface Count is {0} and IPSLA count is {1}", new Object[]{NetFlowUtil.cumulativeCount, NetFlowUtil.ipslaCumulativeCount});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1l;
    }

    /**
     * Both property files are loaded into the same Properties object, so the second load adds to
     * and overrides the keys of the first. A missing WORKING_MODE or BUILD_NUMBER makes parseInt
     * throw. The exception is printed, and any value set before the failure stays set; for
     * example, the mode can be stored while the build number is not.
     */
    private void loadAboutusProperty() {
        if (NFAEEConstants.workingMode != -1) {
            return;
        }
        FileInputStream datafile = null;
        try {
            datafile = new FileInputStream(NFAEEConstants.SERVER_CONF_DIR + "netflow" + File.separator + "nfa.properties");
            Properties props = new Properties();
            props.load(datafile);
            datafile.close();
            setWorkingMode(Integer.parseInt(props.getProperty("WORKING_MODE")));
            datafile = new FileInputStream(NFAEEConstants.SERVER_CONF_DIR + "netflow" + File.separator + "About.properties");
            props.load(datafile);
            datafile.close();
            NFAEEConstants.buildNumber = Integer.parseInt(props.getProperty("BUILD_NUMBER"));
            Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "the working mode is {0}  and tre  working buildNumber is {1}", new Object[]{NFAEEConstants.workingMode, NFAEEConstants.buildNumber});
        } catch (Exception exe) {
            exe.printStackTrace();
        } finally {
            if (datafile != null) {
                try {
                    datafile.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Sorts every Reporting_Server_Info row by its FAIL_OVER_INFO value. SECONDARY_SERVER rows
     * fill the hot-standby address, and any other row fills the primary address. If several
     * non-secondary rows exist, the last one read wins. A null IS_HTTP counts as false.
     */
    public void setReportingServer() {
        try {
            String serTable = "Reporting_Server_Info";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(serTable));
            confSel.addSelectColumn(new Column(serTable, "*"));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(serTable);
            while (confIter.hasNext()) {
                Row serRow = (Row) confIter.next();
                if (((Integer) serRow.get("FAIL_OVER_INFO")) == NFAEEConstants.SECONDARY_SERVER) {
                    NFAEEConstants.hotStandIP = (String) serRow.get("SERVER_IP");
                    NFAEEConstants.hotStandHttpsPort = (Integer) serRow.get("HTTPS_PORT");
                    continue;
                }
                NFAEEConstants.serverIP = (String) serRow.get("SERVER_IP");
                NFAEEConstants.httpsPort = (Integer) serRow.get("HTTPS_PORT");
                NFAEEConstants.isHttp = Boolean.TRUE.equals(serRow.get("IS_HTTP"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds NFAEEConstants.collDetails once per Collector_Properties row, so with several rows
     * the last one wins. The stored password is decrypted before it is kept. The protocol and port
     * come from server.xml, and the collector IP and name come from Collector.properties. The name
     * from that file therefore replaces the one just read from the database.
     */
    public void populateCollDetails() {
        try {
            String collProp = "Collector_Properties";
            String collID = "COLLECTOR_ID";
            String[] collIDs = new String[]{collID};
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(collProp));
            confSel.addSelectColumn(new Column(collProp, "*"));

            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(collProp);
            while (confIter.hasNext()) {
                Row colPropRow = (Row) confIter.next();
                Integer collId = (Integer) colPropRow.get(collID);
                Long uniqueID = (Long) colPropRow.get("UNIQUE_ID");
                String collName = (String) colPropRow.get("COLLECTOR_NAME");
                Integer state = (Integer) colPropRow.get("STATE");
                Integer routStID = (Integer) colPropRow.get("ROUTER_START_ID");
                Integer routEdID = (Integer) colPropRow.get("ROUTER_END_ID");
                Integer idGenStID = (Integer) colPropRow.get("IDGEN_START_ID");
                Integer idgenEdID = (Integer) colPropRow.get("IDGEN_END_ID");
                String uName = (String) colPropRow.get("USER_NAME");
                String passwd = (String) colPropRow.get("PASSWORD");
                NFAEEConstants.collDetails = new CollectorDetails();
                NFAEEConstants.collDetails.setCollectorProperties(collId, uniqueID, collName, state, routStID, routEdID, idGenStID, idgenEdID, uName, decrypt(passwd), false);
                String[] portProto = getPortProtocol();
                Properties prop = loadCollProperty();
                // portProto is {protocol, port}, with HTTPS chosen whenever server.xml defines it.
                // If either helper returned null, the NullPointerException lands in the catch
                // below and collDetails is left only partly set.
                NFAEEConstants.collDetails.setPrimaryServerDetails(portProto[0].equalsIgnoreCase("http") ? true : false, Integer.parseInt(portProto[1]), prop.getProperty("COLLECTOR_IP"));
                NFAEEConstants.collDetails.setCollectorName(prop.getProperty("COLLECTOR_NAME"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a CollectorDetails for each collector whose STATE matches
     * CollectorDetails.collEnabled and registers it with CollectorDetails.addCollDetails, in
     * COLLECTOR_ID order. The server rows for each collector are picked out of the same fetched
     * DataObject, with no second query.
     */
    public void populateAllCollDetails() {
        try {
            String collProp = "Collector_Properties";
            String collServer = "Collector_Server_Info";
            String collID = "COLLECTOR_ID";
            String[] collIDs = new String[]{collID};
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(collProp));
            confSel.addSelectColumn(new Column(collProp, "*"));
            confSel.addSelectColumn(new Column(collServer, "*"));
            confSel.addJoin(new Join(collProp, collServer, collIDs, collIDs, 2));
            confSel.addSortColumn(new SortColumn(new Column(collProp, collID), true));
            confSel.setCriteria(new Criteria(new Column(collProp, "STATE"), new Integer(CollectorDetails.collEnabled), 0));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(collProp);
            while (confIter.hasNext()) {
                Row colPropRow = (Row) confIter.next();
                Integer collId = (Integer) colPropRow.get(collID);
                Long uniqueID = (Long) colPropRow.get("UNIQUE_ID");
                String collName = (String) colPropRow.get("COLLECTOR_NAME");
                Integer state = (Integer) colPropRow.get("STATE");
                Integer routStID = (Integer) colPropRow.get("ROUTER_START_ID");
                Integer routEdID = (Integer) colPropRow.get("ROUTER_END_ID");
                Integer idGenStID = (Integer) colPropRow.get("IDGEN_START_ID");
                Integer idgenEdID = (Integer) colPropRow.get("IDGEN_END_ID");
                String uName = (String) colPropRow.get("USER_NAME");
                String passwd = (String) colPropRow.get("PASSWORD");
                CollectorDetails collDet = new CollectorDetails();
                collDet.setCollectorProperties(collId, uniqueID, collName, state, routStID, routEdID, idGenStID, idgenEdID, uName, decrypt(passwd), false);
                Iterator serverDetail = confDataObj.getRows(collServer, new Criteria(new Column(collServer, collID), collId, 0));
                while (serverDetail.hasNext()) {
                    Row serverDet = (Row) serverDetail.next();
                    Integer faiInfo = (Integer) serverDet.get("FAIL_OVER_INFO");
                    Integer webPort = (Integer) serverDet.get("WEB_PORT");
                    String collIP = (String) serverDet.get("COLLECTOR_IP");
                    Boolean isHttp = (Boolean) serverDet.get("IS_HTTP");
                    Boolean hasProxy = (Boolean) serverDet.get("HAS_PROXY");
                    // A SECONDARY_SERVER row fills the failover address. Any other row is treated
                    // as the primary, so a second non-secondary row would overwrite the first.
                    if (faiInfo == NFAEEConstants.SECONDARY_SERVER) {
                        collDet.setSecondaryDetails(isHttp, webPort, collIP);
                    } else {
                        collDet.setPrimaryServerDetails(isHttp, webPort, collIP);
                    }
                    collDet.setHasProxy(hasProxy);
                    // When the JVM proxy is on and this collector is reached without a proxy, its
                    // IP is added to the proxy bypass list. Without this, requests to the
                    // collector would go through the proxy.
                    if (!hasProxy && "true".equalsIgnoreCase(System.getProperty("proxySet"))) {
                        HTTPUtil.getInstance().setDontProxyFor(collIP);
                    }
                }
                CollectorDetails.addCollDetails(collDet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one Collector_Properties row, taken from a query sorted on COLLECTOR_ID and limited by
     * Range(1, 1). It stores that row's IDs plus one as the next values to hand out. For example,
     * COLLECTOR_ID 3 with ROUTER_END_ID 2999 and IDGEN_END_ID 5999 gives 4, 3000 and 6000. An
     * empty table leaves the statics unchanged.
     */
    public void setNextCollInfo() {
        try {
            String collProp = "Collector_Properties";
            String collID = "COLLECTOR_ID";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(collProp));
            confSel.addSelectColumn(new Column(collProp, "*"));
            confSel.addSortColumn(new SortColumn(new Column(collProp, collID), false));
            confSel.setRange(new Range(1, 1));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(collProp);
            if (confIter.hasNext()) {
                Row colPropRow = (Row) confIter.next();
                Integer collId = (Integer) colPropRow.get(collID);
                Integer routerEndID = (Integer) colPropRow.get("ROUTER_END_ID");
                Integer idGenEndID = (Integer) colPropRow.get("IDGEN_END_ID");
                NFAEEConstants.maxCollectorId = collId + 1;
                NFAEEConstants.routerMaxID = routerEndID + 1;
                NFAEEConstants.idGenMaxID = idGenEndID + 1;
                Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "maxCollectorId is set to {0}", NFAEEConstants.maxCollectorId);
                Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "routerMaxID is set to {0}", NFAEEConstants.routerMaxID);
                Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "idGenMaxID  is set to {0}", NFAEEConstants.idGenMaxID);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The 62 letters and digits that genPassword draws from.
     */
    private String validChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

    public static NFAEEUtil getInstance() {
        return nfaeeUtilOne;
    }
    /**
     * These three fields feed handleUserAccount. authMeth decides whether RADIUS handling applies,
     * and group is both the group given to the new user and the argument to createUserAccount.
     */
    private AAAPermissionHandler aaaHandler = AAAPermissionHandler.getInstance();
    private String authMeth = "local";
    private String group = "Administrator";

    /**
     * Reverses encrypt. It DES-decrypts with a key derived from a fixed in-code string and then
     * turns each byte into one char through byte2Str. The MIME decoder ignores line breaks and
     * other non-Base64 characters in the input. ASCII text round-trips exactly, while multi-byte
     * UTF-8 text does not. Any failure, including null input or a wrong key, is printed and gives
     * null.
     */
    public String decrypt(String encryptedStr) {
        String decryptedTxt = null;
        try {
            String myprivatekey = "ENCRYPTION_KEY_PLACEHOLDER";
            String scheme = "DES";
            byte[] keyBytes = myprivatekey.getBytes("UTF8");
            KeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(scheme);
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(scheme);
            cipher.init(Cipher.DECRYPT_MODE, key);
            Base64.Decoder base64decoder = Base64.getMimeDecoder();
            byte[] cleartxt = base64decoder.decode(encryptedStr);
            byte[] ciphertxt = cipher.doFinal(cleartxt);
            decryptedTxt = byte2Str(ciphertxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedTxt;
    }

    /**
     * DES-encrypts the UTF-8 bytes with the same derived key as decrypt and returns plain Base64
     * with no line breaks, which the MIME decoder in decrypt accepts. Null input, or any cipher
     * error, gives null.
     */
    public String encrypt(String txt) {
        String encrypted = null;
        String myprivatekey = "ENCRYPTION_KEY_PLACEHOLDER";
        String scheme = "DES";
        try {
            byte[] keyBytes = myprivatekey.getBytes("UTF8");
            KeySpec keyspec = new DESKeySpec(keyBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(scheme);
            SecretKey key = keyFactory.generateSecret(keyspec);
            Cipher cipher = Cipher.getInstance(scheme);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] unencrypted = txt.getBytes("UTF8");
            byte[] encryptedbyte = cipher.doFinal(unencrypted);
            Base64.Encoder base64encoder = Base64.getEncoder();
            encrypted = base64encoder.encodeToString(encryptedbyte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public String byte2Str(byte[] bytes) {
        StringBuilder stringBuff = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            stringBuff.append((char) bytes[i]);
        }
        return stringBuff.toString();
    }

    /**
     * Adding 0x100 to the unsigned byte always yields three hex digits, and substring(1) drops the
     * leading 1, so each byte gives exactly two digits. For example, 0x0A gives "10a" and then
     * "0a", and -1 gives 0xFF, "1ff" and then "ff".
     */
    public String toHexString(byte[] bytes) {
        StringBuilder retStr = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            retStr.append(Integer.toHexString(0x100 + (bytes[i] & 0x00FF)).substring(1));
        }
        return retStr.toString();
    }

    /**
     * Draws from uniqID's characters followed by the 62 alphanumerics, so characters found in
     * uniqID get extra weight. The length is 10 minus the length of collId; for example, collId
     * "12" gives 8 characters. A collId of 10 or more characters produces an empty string. The
     * caller receives the encrypted form, not the plain text.
     */
    public String genPassword(String uniqID, String collId) {
        String passStr = uniqID + validChars;
        String randstr = "";
        int passlen = 10 - collId.length();
        SecureRandom generator = new SecureRandom();
        for (int i = 0; i < passlen; i++) {
            randstr += passStr.charAt((generator.nextInt(passStr.length())));
        }
        return encrypt(randstr);
    }

    /**
     * Ten characters drawn uniformly from the 62 alphanumerics with SecureRandom, returned in
     * encrypted form.
     */
    public String genPassword() {
        String passStr = validChars;
        String randstr = "";
        int passlen = 10;
        SecureRandom generator = new SecureRandom();
        for (int i = 0; i < passlen; i++) {
            randstr += passStr.charAt((generator.nextInt(passStr.length())));
        }
        return encrypt(randstr);
    }

    /**
     * Brings the AAA roles in line with the device groups first, then with the business views.
     */
    public void handleGroupConfig() {
        handleDeviceGroupRole();
        handleBussRole();
    }

    /**
     * Deletes the AaaRole with this name and the matching permission, for example "Core" gives
     * "ViewRoutersOfCoreOnly". It returns false if either delete throws, and the first delete may
     * already have been applied by then.
     */
    private boolean deleteRole(String gName) {
        String pName = "ViewRoutersOf" + gName + "Only";
        try {
            Criteria criteria = new Criteria(new Column("AaaRole", "NAME"), gName, 0);
            NetFlowPersistenceRemote.getPersistence().delete(criteria);
            Criteria criteria1 = new Criteria(new Column("AaaPermission", "PERMISSION_NAME"), pName, 0);
            NetFlowPersistenceRemote.getPersistence().delete(criteria1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the "GroupRole" AaaRoles joined to GroupInfo by name. All later lookups filter this
     * one fetched DataObject, so only rows the query returned count. Each group without a
     * same-named role gets a new role from aaaHandler.
     */
    private void handleDeviceGroupRole() {
        String devgrpTable = "GroupInfo";
        String aaaroleTable = "AaaRole";
        String[] devgrpname = {"GROUP_NAME"};
        String[] aaarolename = {"NAME"};
        SelectQuery sqry = new SelectQueryImpl(new Table(aaaroleTable));
        sqry.addSelectColumn(new Column(null, "*"));
        sqry.addJoin(new Join(aaaroleTable, devgrpTable, aaarolename, devgrpname, 1));
        sqry.setCriteria(new Criteria(new Column(aaaroleTable, "DESCRIPTION"), "GroupRole", 0));
        try {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().get(sqry);
            Iterator itr = dataObject.getRows(devgrpTable);
            while (itr.hasNext()) {
                Row devgrprow = (Row) itr.next();
                if (devgrprow == null) {
                    continue;
                }
                Integer gId = (Integer) devgrprow.get("GROUP_ID");
                String gName = (String) devgrprow.get("GROUP_NAME");
                Iterator aaaroleitr = dataObject.getRows(aaaroleTable, new Criteria(new Column(aaaroleTable, aaarolename[0]), gName, 0));
                // A role with the group's name already exists in the fetched data, so nothing is
                // added for this group.
                if (aaaroleitr.hasNext()) {
                    continue;
                }
                aaaHandler.handleDeviceGroupRole("add", gName, gId);
                Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, " Adding AAARole for the GroupInfo.GROUP_NAME :{0} GroupInfo.ID : {1}", new Object[]{gName, gId});
            }

            // roles without a matching device group are deleted
            itr = dataObject.getRows(aaaroleTable, new Criteria(new Column(devgrpTable, "GROUP_ID"), null, 0));
            while (itr.hasNext()) {
                Row roleRow = (Row) itr.next();
                String rName = (String) roleRow.get("NAME");
                // Before deleting, it checks again that no group row of that name is present, so a
                // role whose GROUP_ID is empty in the join result but whose group does exist
                // survives.
                if (!dataObject.getRows(devgrpTable, new Criteria(new Column(devgrpTable, devgrpname[0]), rName, 0)).hasNext()) {
                    deleteRole(rName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Goes through each BusinessView row with its joined AaaRole. A view with no role gets one. A
     * view that has a role keeps it unless BUSS_STATE is 1, in which case the role and its
     * permission are deleted. A view with state 1 and no role still reaches the add step.
     */
    private void handleBussRole() {
        String busgrpTable = "BusinessView";
        String aaaroleTable = "AaaRole";
        String[] busgrpname = {"BUSS_NAME"};
        String[] aaarolename = {"NAME"};
        SelectQuery sqry = new SelectQueryImpl(new Table(busgrpTable));
        sqry.addSelectColumn(new Column(null, "*"));
        sqry.addJoin(new Join(busgrpTable, aaaroleTable, busgrpname, aaarolename, 1));
        try {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().get(sqry);
            Iterator itr = dataObject.getRows(busgrpTable);
            while (itr.hasNext()) {
                Row busgrprow = (Row) itr.next();
                if (busgrprow == null) {
                    continue;
                }
                Integer gId = (Integer) busgrprow.get("BUSS_ID");

                String gName = (String) busgrprow.get("BUSS_NAME");
                // Unboxing to int means a null BUSS_STATE throws, and the catch below then stops
                // the rest of the loop.
                int state = (Integer) busgrprow.get("BUSS_STATE");

                Iterator aaaroleitr = dataObject.getRows(aaaroleTable, new Criteria(new Column(aaaroleTable, aaarolename[0]), gName, 0));
                if (aaaroleitr.hasNext()) {
                    if (state == 1) {
                        Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, " Removing  AAARole for the GroupInfo.GROUP_NAME :{0} GroupInfo.ID : {1}", new Object[]{gName, gId});
                        deleteRole(gName);
                    }
                    continue;
                }
                aaaHandler.handleBussRole(gName, gId);
                Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, " Adding AAARole for the GroupInfo.GROUP_NAME :{0} GroupInfo.ID : {1}", new Object[]{gName, gId});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Creates the user account for the collector from the user name and password in
     * NFAEEConstants.collDetails, so populateCollDetails has to have run first. The account joins
     * the fixed group and auth method held in the fields, and a Users_TZone row with the JVM's
     * default zone ID is added to the same DataObject before that object goes to
     * createUserAccount.
     */
    public void handleUserAccount() {
        try {
            String passWord = NFAEEConstants.collDetails.getPassword();
            // With RADIUS the stored password is replaced by the RAD_AUTH marker, and external
            // authentication is switched on first if it is off.
            if (authMeth.equalsIgnoreCase("radius")) {
                passWord = "RAD_AUTH";
                if (!aaaHandler.isExternalAuthenticationEnabled()) {
                    aaaHandler.updateAuthenticationModuleChanges();
                }
            }
            HashMap useraccDet = new HashMap();
            useraccDet.put("name", NFAEEConstants.collDetails.getUserName());
            useraccDet.put("passWord", passWord);
            useraccDet.put("group", group);
            useraccDet.put("authMeth", authMeth);
            DataObject db = DataAccess.constructDataObject();
            aaaHandler.handleUserManagement(db, useraccDet);
            Row userTZRow = new Row("Users_TZone");
            userTZRow.set("NAME", NFAEEConstants.collDetails.getUserName());
            userTZRow.set("ZONE_ID", TimeZone.getDefault().getID());
            db.addRow(userTZRow);
            aaaHandler.createUserAccount(db, group);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Process-wide flag shared with isConnected through NFAEEConstants.
     */
    public static void setIsConnected(boolean isconnected) {
        NFAEEConstants.connected = isconnected;
    }

    public static boolean isConnected() {
        return NFAEEConstants.connected;
    }

    /**
     * Current local time as 14 digits, year through seconds, for example of the form
     * yyyyMMddHHmmss. A new formatter is made on each call because SimpleDateFormat holds mutable
     * state.
     */
    public String getDateFormat() {
        SimpleDateFormat simp = new SimpleDateFormat("yyyyMMddHHmmss");
        return simp.format(new Date());
    }

    /**
     * Takes the HTTPS port from the web server settings, or -1 when no HTTPS port is defined. A
     * non-numeric value makes parseInt throw to the caller, since nothing here catches it.
     */
    public void setHttpsPortReportingSer() {
        NetFlowParamsHandler nfpUtil = NetFlowParamsHandler.getInstance();
        HashMap ports = nfpUtil.getWebServerPort();
        if (ports.containsKey("HTTPS_PORT")) {
            NFAEEConstants.httpsPort = Integer.parseInt((String) ports.get("HTTPS_PORT"));
        } else {
            NFAEEConstants.httpsPort = -1;
        }
    }

    /**
     * Returns {"https", port} when server.xml defines an HTTPS port, and otherwise {"http",
     * HTTP_PORT}. The port may then be null. It returns null if parsing fails, and callers index
     * the array directly without checking.
     */
    private static String[] getPortProtocol() {
        try {
            PortCheckerUtil pCheck = new PortCheckerUtil();
            pCheck.parseXml(NFAEEConstants.SERVER_CONF_DIR + "server.xml");
            HashMap pCheckVal = pCheck.getWebServerPort();
            if (pCheckVal.containsKey("HTTPS_PORT")) {
                return new String[]{"https", (String) pCheckVal.get("HTTPS_PORT")};
            } else {
                return new String[]{"http", (String) pCheckVal.get("HTTP_PORT")};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads conf/NFAEE/Collector.properties under the server conf directory. It returns null when
     * the file cannot be read, so callers that call getProperty on the result fail.
     */
    public static Properties loadCollProperty() {
        FileInputStream datafile = null;
        try {
            datafile = new FileInputStream(NFAEEConstants.SERVER_CONF_DIR + "NFAEE" + File.separator + "Collector.properties");
            Properties props = new Properties();
            props.load(datafile);
            datafile.close();
            return props;
        } catch (Exception exe) {
            exe.printStackTrace();
        } finally {
            if (datafile != null) {
                try {
                    datafile.close();
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }

    /**
     * Sets up collDetails from files alone, with no database row. It has no try block, so a null
     * from either helper reaches the caller as a NullPointerException.
     */
    public static void setDefaultCollValue() {

        NFAEEConstants.collDetails = new CollectorDetails();
        String[] portProto = getPortProtocol();
        Properties prop = loadCollProperty();
        NFAEEConstants.collDetails.setPrimaryServerDetails(portProto[0].equalsIgnoreCase("http") ? true : false, Integer.parseInt(portProto[1]), prop.getProperty("COLLECTOR_IP"));
        NFAEEConstants.collDetails.setCollectorName(prop.getProperty("COLLECTOR_NAME"));
    }

    /**
     * Turns NFAEEProperties.xml into rows and adds them. Parse and insert errors propagate to the
     * caller.
     */
    public void populateNFAEEProperties() throws Exception {
        String NFAEEProps = NFAEEConstants.SERVER_CONF_DIR + "NFAEE" + File.separator + "NFAEEProperties.xml";
        DataObject NFAEEPropObj = Xml2DoConverter.transform(NFAEEProps);
        NetFlowPersistenceRemote.getPersistence().add(NFAEEPropObj);
    }

    /**
     * Adds one CollectorBackUpConfig row per collector data table, each with SENT_ID 0, in a
     * single add call. It does nothing when CollectorConfHandler has no table list.
     */
    public void populateCollBackupConfig() {
        CollectorDataTable[] collDataTableList = CollectorConfHandler.getInstance().getCollDataTableList();
        if (collDataTableList == null) {
            return;
        }
        String collBackupConfTable = "CollectorBackUpConfig";
        String tablenameCol = "TABLE_NAME";
        String sendIDCol = "SENT_ID";
        try {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            int j = collDataTableList.length;
            for (int i = 0; i < j; i++) {
                Row confRow = new Row(collBackupConfTable);
                confRow.set(tablenameCol, collDataTableList[i].getConfTableName());
                confRow.set(sendIDCol, 0);
                dataObject.addRow(confRow);
            }
            dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Seeds Reporting_Server_Info from the XML file and then sets the in-memory address from the
     * first row of that same XML DataObject, not from a fresh query. Errors propagate to the
     * caller.
     */
    public void loadServerInfo() throws Exception {
        String NFAEEProps = NFAEEConstants.SERVER_CONF_DIR + "NFAEE" + File.separator + "ReportingServerInfo.xml";
        DataObject NFAEEPropObj = Xml2DoConverter.transform(NFAEEProps);
        NetFlowPersistenceRemote.getPersistence().add(NFAEEPropObj);
        Iterator confIter = NFAEEPropObj.getRows("Reporting_Server_Info");
        if (confIter.hasNext()) {
            Row serRow = (Row) confIter.next();
            NFAEEConstants.serverIP = (String) serRow.get("SERVER_IP");
            NFAEEConstants.httpsPort = (Integer) serRow.get("HTTPS_PORT");
            NFAEEConstants.isHttp = Boolean.TRUE.equals(serRow.get("IS_HTTP"));
        }
    }

    /**
     * Maps dashboard name to DASHBOARD_ID for the three named dashboards. Names that are not in
     * the table are simply absent from the map. It returns null when none matched or the query
     * failed.
     */
    public HashMap getDefaultDBoard() {
        HashMap toRet = null;
        try {
            String confTable = "Dashboard";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(confTable));
            confSel.addSelectColumn(new Column(confTable, "*"));
            Criteria criteria = new Criteria(new Column(confTable, "DASHBOARD_NAME"), new String("NetworkSnapShot"), 0).or(new Criteria(new Column(confTable, "DASHBOARD_NAME"), new String("Top Stats"), 0)).or(new Criteria(new Column(confTable, "DASHBOARD_NAME"), new String("PRO PLUS"), 0));
            confSel.setCriteria(criteria);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(confTable);
            if (confIter.hasNext()) {
                toRet = new HashMap();
                do {
                    Row confRow = (Row) confIter.next();
                    Long id = (Long) confRow.get("DASHBOARD_ID");
                    String name = (String) confRow.get("DASHBOARD_NAME");
                    toRet.put(name, id);
                } while (confIter.hasNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toRet;
    }

    /**
     * Caches implied roles in two slots. "Guest", in any case, has its own slot, and every other
     * user shares the other slot, so the first non-guest user's result is returned to all later
     * non-guest callers. A null result is not cached and is recomputed on the next call.
     */
    public HashSet getAllImpliedRole(String user) {
        if ("Guest".equalsIgnoreCase(user)) {
            if (NFAEEConstants.guestImpliedRole != null) {
                return NFAEEConstants.guestImpliedRole;
            }
            NFAEEConstants.guestImpliedRole = getImpliedRole(user);
            return NFAEEConstants.guestImpliedRole;
        }
        if (NFAEEConstants.operImpliedRole != null) {
            return NFAEEConstants.operImpliedRole;
        }
        NFAEEConstants.operImpliedRole = getImpliedRole(user);
        return NFAEEConstants.operImpliedRole;
    }

    /**
     * Loads every AaaRole with its AaaImpliedRole rows and finds the ROLE_ID for the user's role
     * name; if several rows match, the last one wins. It then turns each IMPLIEDROLE_ID back into
     * a role name and adds the user's own name. For example, a role that implies A and B gives {A,
     * B, role}. It returns null if the role is missing, if it implies nothing, or on error.
     */
    private HashSet getImpliedRole(String user) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("AaaRole"));
            String[] roleIdCol = {"ROLE_ID"};
            query.addJoin(new Join("AaaRole", "AaaImpliedRole", roleIdCol, roleIdCol, 1));
            query.addSelectColumn(new Column(null, "*"));
            DataObject roleDO = NetFlowPersistenceRemote.getPersistence().get(query);
            Iterator<Row> roleRows = roleDO.getRows("AaaRole", new Criteria(new Column("AaaRole", "NAME"), user, 0));
            Long roleID = null;
            while (roleRows.hasNext()) {
                Row roleRow = roleRows.next();
                roleID = (Long) roleRow.get("ROLE_ID");
            }
            if (roleID == null) {
                return null;
            }
            HashSet toRet = new HashSet();
            Iterator<Row> impRoleRows = roleDO.getRows("AaaImpliedRole", new Criteria(new Column("AaaImpliedRole", "ROLE_ID"), roleID, 0));
            while (impRoleRows.hasNext()) {
                Row impRoleRow = impRoleRows.next();
                Long impRoleId = (Long) impRoleRow.get("IMPLIEDROLE_ID");
                roleRows = roleDO.getRows("AaaRole", new Criteria(new Column("AaaRole", "ROLE_ID"), impRoleRow.get("IMPLIEDROLE_ID"), 0));
                if (roleRows.hasNext()) {
                    Row roleRow = roleRows.next();
                    toRet.add((String) roleRow.get("NAME"));
                }
            }
            if (toRet.size() == 0) {
                return null;
            }
            toRet.add(user);
            return toRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies CS_TZONE from the first NFAEE_Properties row into NFAEEConstants.csTZone. With no
     * row, the old value stays.
     */
    public void getCSTZone() {
        try {
            String confTable = "NFAEE_Properties";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(confTable));
            confSel.addSelectColumn(new Column(confTable, "ID"));
            confSel.addSelectColumn(new Column(confTable, "CS_TZONE"));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(confTable);
            if (confIter.hasNext()) {
                Row confRow = (Row) confIter.next();
                NFAEEConstants.csTZone = (String) confRow.get("CS_TZONE");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The in-memory zone changes only after the update succeeds.
     */
    public void updateCSTZone(String csTzone) {
        try {
            String tTable = "NFAEE_Properties";
            UpdateQueryImpl updateQ = new UpdateQueryImpl(tTable);
            updateQ.setUpdateColumn("CS_TZONE", csTzone);
            NetFlowPersistenceRemote.getPersistence().update(updateQ);
            NFAEEConstants.csTZone = csTzone;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each known collector ID, makes sure CONF_DIRECTORY/Collector<ID> exists (for example
     * Collector4) and records that directory's file names in collector_Zips under the ID string. A
     * missing directory is created and mapped to an empty list.
     */
    public void populateConfFile() {
        LinkedHashMap collDet = CollectorDetails.getAllCollDetails();
        if(collDet != null && collDet.size() > 0) {
            Iterator iter = collDet.keySet().iterator();
            while(iter.hasNext()) {
                Integer collID = (Integer)iter.next();
                File fileDet = new File(NFAEEConstants.CONF_DIRECTORY+File.separator+"Collector"+collID.toString());
                if(fileDet.exists()) {
                    File[] fleLst = fileDet.listFiles();
                    Vector flList = new Vector();
                    if(fleLst != null && fleLst.length>0) {
                        for(int count=0; count<fleLst.length; count++) {
                            flList.add(fleLst[count].getName());
                        }
                        // Set to true when any collector directory has files. Nothing here sets it
                        // back to false.
                        NFAEEConstants.hasZips = true;
                    }
                    NFAEEConstants.collector_Zips.put(collID.toString(), flList);    
                }else{
                    fileDet.mkdirs();
                    NFAEEConstants.collector_Zips.put(collID.toString(), new Vector());
                }
            }
        }
    }

    /**
     * Issues an alter-table with operation code 5 on NetFlow_Router for the constraint named
     * NetFlow_Router_UK0. Failures are only printed.
     */
    public void dropUniqeIP() {
        try {
            AlterTableQuery atq = new AlterTableQueryImpl("NetFlow_Router", 5);
            atq.setConstraintName("NetFlow_Router_UK0");

            DataAccess.alterTable(atq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a single IDGen row with UNQ_ID -99. Failures, including a duplicate row, are only
     * printed.
     */
    public void addNoDevEntry() {
        try {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row idGenRecord = new Row("IDGen");
            idGenRecord.set("UNQ_ID", -99);
            dataObject.addRow(idGenRecord);
            NetFlowPersistenceRemote.getPersistence().add(dataObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the per-collector interface counts and stores them as one new map, under the
     * collector ID string plus a "-1" key for the total. For example, collectors "1" and "2" with
     * 120 and 30 interfaces give {1:120, 2:30, -1:150}. The thread's NFAEEThreadLocal value is
     * taken off for the duration of the count and set back afterwards. If the count query failed,
     * its empty map gives a total of 0.
     */
    public void resetInterfaceCount() {
        Object toSet = NFAEEThreadLocal.get();
        NFAEEThreadLocal.remove();
        HashMap Infcount = calcRouterInterfaceCount();
        Iterator hashIter = Infcount.keySet().iterator();
        int totalCount = 0;
        ConcurrentHashMap collCount = new ConcurrentHashMap();
        while (hashIter.hasNext()) {
            String collID = (String) hashIter.next();
            String[] val = (String[]) Infcount.get(collID);
            int infCount = Integer.parseInt(val[0]);
            totalCount += infCount;
            collCount.put(collID, infCount);
        }
        collCount.put("-1", totalCount);
        // The whole map reference is replaced at once, so readers see either the old counts or the
        // new ones, never a half-built map.
        NFAEEConstants.collInfCount = collCount;
        NFAEEThreadLocal.set((HashMap) toSet);
    }

    /**
     * Recounts only when no total is cached yet; otherwise it returns the stored "-1" value
     * without a query.
     */
    public int getManagedInfCntFromMemory() {
        if (NFAEEConstants.collInfCount.get("-1") == null) {
            resetInterfaceCount();
        }
        return NFAEEConstants.collInfCount.get("-1");
    }

    /**
     * Always recounts from the database before returning the total.
     */
    public int getManagedInfCount() {
        resetInterfaceCount();
        return NFAEEConstants.collInfCount.get("-1");
    }

    /**
     * Always recounts the IPSLA totals before returning the "-1" entry.
     */
    public int getManagedIPSLACount() {
        resetIPSLACount();
        return NFAEEConstants.collIPSLACount.get("-1");
    }

    /**
     * Same thread-local save, clear and restore as resetInterfaceCount, around the IPSLA count.
     */
    public void resetIPSLACount() {
        Object toSet = NFAEEThreadLocal.get();
        NFAEEThreadLocal.remove();
        NFAEEConstants.collIPSLACount = calcIPSLACount();
        NFAEEThreadLocal.set((HashMap) toSet);
    }

    /**
     * Maps each collector ID string to its IPSLA_COUNT and adds the sum under "-1". If a failure
     * happens mid-way, the map is returned without the "-1" entry.
     */
    private ConcurrentHashMap calcIPSLACount() {
        ConcurrentHashMap toRet = new ConcurrentHashMap();
        int count = 0;
        try {
            String confTable = "Collector_IPSLA_Count";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(confTable));
            confSel.addSelectColumn(new Column(confTable, "COLLECTOR_ID"));
            confSel.addSelectColumn(new Column(confTable, "IPSLA_COUNT"));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(confTable);
            while (confIter.hasNext()) {
                Row confRow = (Row) confIter.next();
                toRet.put(String.valueOf((Integer) confRow.get("COLLECTOR_ID")), (Integer) confRow.get("IPSLA_COUNT"));
                count += (Integer) confRow.get("IPSLA_COUNT");
            }
            toRet.put("-1", count);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toRet;
    }

    /**
     * Skips the database write when the cached count for this collector already equals the new
     * value. Otherwise it updates that collector's row and recounts every collector.
     */
    public void updateIPSLACount(int collID, int count) {
        String collId = String.valueOf(collID);
        if (NFAEEConstants.collIPSLACount.containsKey(collId)) {
            if (NFAEEConstants.collIPSLACount.get(collId) == count) {
                return;
            }
        }
        try {
            String tTable = "Collector_IPSLA_Count";
            UpdateQueryImpl updateQ = new UpdateQueryImpl(tTable);
            updateQ.setUpdateColumn("IPSLA_COUNT", count);
            updateQ.setCriteria(new Criteria(new Column("Collector_IPSLA_Count", "COLLECTOR_ID"), collID, 0));
            NetFlowPersistenceRemote.getPersistence().update(updateQ);
            resetIPSLACount();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts managed interfaces and distinct routers per collector by joining NetFlow_Interface to
     * Router_CollectorMap on ROUTER_ID and grouping by COLLECTOR_ID. The query is built with the
     * query API, turned into SQL by RelationalAPI and run over plain JDBC. It returns collector ID
     * string mapped to {interface count, router count}, and an empty map on failure.
     */
    public HashMap calcRouterInterfaceCount() {
        HashMap collDet = new HashMap();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            String ifTable = "NetFlow_Interface";
            String RouterTable = "Router_CollectorMap";
            String[] routerID = new String[]{"ROUTER_ID"};
            SelectQueryImpl ifRtrCnt = new SelectQueryImpl(new Table(ifTable));
            Column infCol = new Column(ifTable, "INTERFACE_ID");
            Column rtrCol = new Column(RouterTable, "ROUTER_ID");
            Column groupByCollID = new Column(RouterTable, "COLLECTOR_ID");
            infCol = infCol.count();
            infCol.setColumnAlias("countD");
            rtrCol = (Column) rtrCol.distinct().count();
            rtrCol.setColumnAlias("countR");
            ifRtrCnt.addSelectColumn(infCol);
            ifRtrCnt.addSelectColumn(rtrCol);
            ifRtrCnt.addSelectColumn(groupByCollID);
            ifRtrCnt.addJoin(new Join(ifTable, RouterTable, routerID, routerID, 2));
            List groupList = new ArrayList();
            groupList.add(new Column(RouterTable, "COLLECTOR_ID"));
            GroupByClause gr = new GroupByClause(groupList);
            ifRtrCnt.setGroupByClause(gr);
            // Only interfaces whose STATE matches 0 and whose INTERFACE_INDEX passes the check
            // against 0 are counted.
            Criteria manageIF = new Criteria(new Column("NetFlow_Interface", "STATE"), 0, 0).and(new Column("NetFlow_Interface", "INTERFACE_INDEX"), new Integer(0), 1);
            ifRtrCnt.setCriteria(manageIF);
            String sql = RelationalAPI.getInstance().getSelectSQL(ifRtrCnt);
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);

            while (rs.next()) {
                // Result columns 1 to 3 follow the order of the addSelectColumn calls: interface
                // count, router count, collector ID.
                String[] val = new String[]{rs.getString(1), String.valueOf(rs.getString(2))};
                collDet.put(String.valueOf(rs.getString(3)), val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
            }
        }
        return collDet;
    }

    /**
     * Renames the collector this node runs as, identified by collDetails.getCollID(), in both the
     * database and memory. Only DataAccessException is caught, so other exceptions reach the
     * caller.
     */
    public boolean updateCollDetails(String collName) {
        try {
            UpdateQueryImpl updateColName = new UpdateQueryImpl("Collector_Properties");
            updateColName.setUpdateColumn("COLLECTOR_NAME", collName);
            Column collID = new Column("Collector_Properties", "COLLECTOR_ID");
            Criteria cri = new Criteria(collID, NFAEEConstants.collDetails.getCollID(), 0);
            updateColName.setCriteria(cri);
            NetFlowPersistenceRemote.getPersistence().update(updateColName);
            NFAEEConstants.collDetails.setCollectorName(collName);
            return true;
        } catch (DataAccessException ex) {
            Logger.getLogger(NFAEEUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Updates every Collector_Server_Info row for this ID, primary and secondary alike, then the
     * name in Collector_Properties. Both updates have already run before the proxy check. If this
     * ID is not registered in CollectorDetails, the check throws, and the method returns false
     * with the database already changed.
     */
    public boolean updateCollDetails(int id, String collName, String collIP, boolean isHTTP, int webPort) {
        try {
            String collTable = "Collector_Server_Info";
            Column collID = new Column("Collector_Server_Info", "COLLECTOR_ID");
            Criteria cri = new Criteria(collID, id, 0);
            UpdateQueryImpl updateCol = new UpdateQueryImpl(collTable);
            updateCol.setUpdateColumn("IS_HTTP", isHTTP);
            updateCol.setUpdateColumn("COLLECTOR_IP", collIP);
            updateCol.setUpdateColumn("WEB_PORT", webPort);
            updateCol.setCriteria(cri);
            NetFlowPersistenceRemote.getPersistence().update(updateCol);

            UpdateQueryImpl updateColName = new UpdateQueryImpl("Collector_Properties");
            updateColName.setUpdateColumn("COLLECTOR_NAME", collName);

            collID = new Column("Collector_Properties", "COLLECTOR_ID");
            cri = new Criteria(collID, id, 0);
            updateColName.setCriteria(cri);
            NetFlowPersistenceRemote.getPersistence().update(updateColName);
            if (!CollectorDetails.getCollDetails(id).hasProxy() && "true".equalsIgnoreCase(System.getProperty("proxySet"))) {
                HTTPUtil.getInstance().setDontProxyFor(collIP);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns {SERVER_IP, HTTPS_PORT as text} from the first Reporting_Server_Info row. Both
     * elements stay null if the table is empty or the read fails.
     */
    public String[] getRepServerDetails() {
        String[] servDetails = new String[2];
        try {
            String tbleName = "Reporting_Server_Info";
            Column serverIP = new Column(tbleName, "*");
            SelectQueryImpl getServerDetails = new SelectQueryImpl(new Table(tbleName));
            getServerDetails.addSelectColumn(serverIP);
            DataObject servDet = NetFlowPersistenceRemote.getPersistence().get(getServerDetails);
            Row servRow = servDet.getFirstRow(tbleName);
            servDetails[0] = (String) servRow.get("SERVER_IP");
            servDetails[1] = Integer.toString((Integer) servRow.get("HTTPS_PORT"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return servDetails;
    }

    /**
     * The port is parsed before any write, so a non-numeric port leaves both the database and
     * memory unchanged. After a successful update the statics are set and URLCatalog is
     * reinitialized.
     */
    public void updaterRepServerDetails(String serverName, String port) {
        try {
            UpdateQueryImpl updateSerDet = new UpdateQueryImpl("Reporting_Server_Info");
            updateSerDet.setUpdateColumn("SERVER_IP", serverName);
            updateSerDet.setUpdateColumn("HTTPS_PORT", Integer.parseInt(port));
            NetFlowPersistenceRemote.getPersistence().update(updateSerDet);
            NFAEEConstants.serverIP = serverName;
            NFAEEConstants.httpsPort = Integer.parseInt(port);
            URLCatalog.getInstance().reinit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each collector ID, for collectors whose STATE passes the check against 2, to {name,
     * state, web port, IP, "1" for HTTP or "0"}. If a collector has several server rows, the
     * values from the last one read are kept.
     */
    public HashMap getAllCollInfo() {
        HashMap collInfo = new HashMap();
        try {
            String collProp = "Collector_Properties";
            String collServer = "Collector_Server_Info";
            String collID = "COLLECTOR_ID";
            String[] collIDs = new String[]{collID};
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(collProp));
            confSel.addSelectColumn(new Column(collProp, "*"));
            confSel.addSelectColumn(new Column(collServer, "*"));
            confSel.addJoin(new Join(collProp, collServer, collIDs, collIDs, 2));
            confSel.addSortColumn(new SortColumn(new Column(collProp, collID), true));
            Criteria stateCri = new Criteria(new Column(collProp, "STATE"), 2, 1);
            confSel.setCriteria(stateCri);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(collProp);
            while (confIter.hasNext()) {
                String[] collDet = new String[5];
                Row colPropRow = (Row) confIter.next();
                Integer collId = (Integer) colPropRow.get(collID);
                collDet[0] = (String) colPropRow.get("COLLECTOR_NAME");
                collDet[1] = Integer.toString((Integer) colPropRow.get("STATE"));
                Iterator serverDetail = confDataObj.getRows(collServer, new Criteria(new Column(collServer, collID), collId, 0));
                while (serverDetail.hasNext()) {
                    Row serverDet = (Row) serverDetail.next();
                    collDet[2] = Integer.toString((Integer) serverDet.get("WEB_PORT"));
                    collDet[3] = (String) serverDet.get("COLLECTOR_IP");
                    collDet[4] = (Boolean) serverDet.get("IS_HTTP") ? "1" : "0";
                }
                collInfo.put(collId, collDet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return collInfo;
    }

    /**
     * Any word other than "enable", in any case, gives state 3. The collector's IDGEN_START_ID and
     * IDGEN_END_ID bound which interface IDs are updated. The interface counts are recomputed
     * afterwards even when the update failed.
     */
    public void changeInfStatus(int collID, String enOrDis) {
        try {
            String ifTable = "NetFlow_Interface";
            int enDis = 3;
            UpdateQueryImpl stateUpdate = new UpdateQueryImpl(ifTable);
            if (enOrDis.equalsIgnoreCase("enable")) {
                enDis = 0;
            }
            String collProp = "Collector_Properties";
            String collIDStr = "COLLECTOR_ID";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(collProp));
            confSel.addSelectColumn(new Column(collProp, "*"));
            Criteria stateCri = new Criteria(new Column(collProp, collIDStr), collID, 0);
            confSel.setCriteria(stateCri);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(collProp);
            if (confIter.hasNext()) {
                Row colPropRow = (Row) confIter.next();
                stateCri = new Criteria(new Column(ifTable, "INTERFACE_ID"), (Integer) colPropRow.get("IDGEN_START_ID"), 4).and(new Criteria(new Column(ifTable, "INTERFACE_ID"), (Integer) colPropRow.get("IDGEN_END_ID"), 6));
                stateUpdate.setCriteria(stateCri);
                stateUpdate.setUpdateColumn("STATE", enDis);
                NetFlowPersistenceRemote.getPersistence().update(stateUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetInterfaceCount();
    }

    /**
     * Maps "enable" to 0, "disable" to 1 and any other word to 2, with case ignored; for example
     * "remove" gives 2. A null argument throws, and the catch below takes it.
     */
    public void changeCollStatus(int collID, String enOrDis) {
        try {
            String colTable = "Collector_Properties";
            UpdateQueryImpl stateUpdate = new UpdateQueryImpl(colTable);

            if (enOrDis.equalsIgnoreCase("enable")) {
                enOrDis = "0";
            } else if (enOrDis.equalsIgnoreCase("disable")) {
                enOrDis = "1";
            } else {
                enOrDis = "2";
            }
            Criteria stateCri = new Criteria(new Column(colTable, "COLLECTOR_ID"), collID, 0);
            stateUpdate.setCriteria(stateCri);
            stateUpdate.setUpdateColumn("STATE", Integer.parseInt(enOrDis));
            NetFlowPersistenceRemote.getPersistence().update(stateUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills {name, web port, IP, "1" or "0" for HTTP}; index 4 of the array is left null. When
     * nothing matches the ID or the query fails, all elements stay null.
     */
    public String[] getCollInfo(int collectorID) {
        String[] collDet = new String[5];        
        try {
            String collProp = "Collector_Properties";
            String collServer = "Collector_Server_Info";
            String collID = "COLLECTOR_ID";
            String[] collIDs = new String[]{collID};
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(collProp));
            confSel.addSelectColumn(new Column(collProp, "*"));
            confSel.addSelectColumn(new Column(collServer, "*"));
            confSel.addJoin(new Join(collProp, collServer, collIDs, collIDs, 2));
            Criteria stateCri = new Criteria(new Column(collProp, collID), collectorID, 0);
            confSel.setCriteria(stateCri);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(collProp);
            while (confIter.hasNext()) {
                Row colPropRow = (Row) confIter.next();
                Integer collId = (Integer) colPropRow.get(collID);
                collDet[0] = (String) colPropRow.get("COLLECTOR_NAME");
                Iterator serverDetail = confDataObj.getRows(collServer, new Criteria(new Column(collServer, collID), collId, 0));
                while (serverDetail.hasNext()) {
                    Row serverDet = (Row) serverDetail.next();                    
                    collDet[1] = Integer.toString((Integer) serverDet.get("WEB_PORT"));
                    collDet[2] = (String) serverDet.get("COLLECTOR_IP");
                    collDet[3] = (Boolean) serverDet.get("IS_HTTP") ? "1" : "0";
                }              
            }                        
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return collDet;
    }
    /**
     * Selects MAX of the column with the alias set back to the table and column names, so the
     * result row can be found under the table name. It returns that value, or null for an empty
     * table or on error. The query goes through DataAccess directly, not NetFlowPersistenceRemote.
     */
    public Object getMaxID(String tbleName, String colName) {
        try {
            SelectQueryImpl maxQuery = new SelectQueryImpl(new Table(tbleName));
            Column maxColumn = new Column(tbleName, colName).maximum();
            maxColumn.setTableAlias(tbleName);
            maxColumn.setColumnName(colName);
            maxColumn.setColumnAlias(colName);
            maxQuery.addSelectColumn(maxColumn);
            DataObject queryDataObj = DataAccess.get(maxQuery);
            Iterator iter = queryDataObj.getRows(tbleName);
            if (iter.hasNext()) {
                Row record = (Row) iter.next();
                return record.get(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reinitializes the table's sequence generators and then moves each generated column's
     * generator to the column's current maximum. It stops at the first generated column whose
     * maximum is null, for example when the table is empty, so later columns keep their
     * reinitialized values.
     */
    public void reLoadUVHInitValue(String tableName) {
        try {
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
            SequenceGeneratorRepository.initGeneratorValues(td);
            List colNames = td.getColumnNames();
            int maxSize = colNames.size();
            String colName = null;
            ColumnDefinition colDef = null;
            UniqueValueGeneration uvlGen = null;
            Object setVal = null;
            for (int temp = 0; temp < maxSize; temp++) {
                colName = (String) colNames.get(temp);
                colDef = td.getColumnDefinitionByName(colName);
                uvlGen = colDef.getUniqueValueGeneration();
                if (uvlGen != null) {
                    String uvHName = uvlGen.getGeneratorName();
                    setVal = getMaxID(tableName, colName);
                    if (setVal == null) {
                        return;
                    }
                    resetSequenceVal(uvHName, setVal, colDef.getDataType());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no generator is registered under that name. The dataType argument does not
     * affect what is set.
     */
    private void resetSequenceVal(String value, Object newVal, String dataType) throws Exception {
        SequenceGenerator sg = SequenceGeneratorRepository.get(value);
        if (sg == null) {
            return;
        }
        sg.setValue(newVal);
    }

    /**
     * When no properties are passed, it reads nfa.properties under server.home/conf/netflow, and
     * returns quietly if that file or the passed set is missing or empty. It applies the proxy
     * settings and then keeps localhost off the proxy. On the reporting server it also sets up
     * HTTPUtil and exempts each collector that has no proxy.
     */
    public void loadProxyInformation(Properties proxyInfo) {
        try {
            if (proxyInfo == null) {
                String nfaProp = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";
                File propFile = new File(nfaProp);
                if (!propFile.exists()) {
                    return;
                }
                proxyInfo = new Properties();
                proxyInfo.load(new FileInputStream(propFile));
            }
            if (proxyInfo == null || proxyInfo.size() == 0) {
                return;
            }

            setProxyForColl(proxyInfo);
            if ("true".equalsIgnoreCase(System.getProperty("proxySet"))) {
                HTTPUtil.getInstance().setDontProxyFor("localhost");
            }
            if (isReportingServer()) {
                HTTPUtil.getInstance().init(proxyInfo);
                if ("true".equalsIgnoreCase(System.getProperty("proxySet"))) {
                    excludeProxy();
                }
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Both ProxyServer and ProxyPort must be present for the proxy to be used; otherwise the proxy
     * flag, the send-through-proxy flag and the credentials are all cleared. ProxyPass is stored
     * Base64 encoded and decoded here with the platform default charset. Bad Base64 is logged and
     * leaves the password as it was.
     */
    public void setProxyForColl(Properties prop) {
        if (prop == null || prop.size() == 0 || !prop.containsKey("ProxyServer") || !prop.containsKey("ProxyPort")) {
            System.setProperty("proxySet", "false");
            NFAEEConstants.sendCSReqThroughProxy = false;
            NFAEEConstants.proxyUserName = null;
            NFAEEConstants.proxyPassword = null;

            Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, " No Proxy");

        } else {
            System.setProperty("proxySet", "true");
            System.setProperty("proxyHost", prop.getProperty("ProxyServer"));
            System.setProperty("proxyPort", prop.getProperty("ProxyPort"));

            NFAEEConstants.proxyUserName = prop.getProperty("ProxyUser");
            try {
                // In this branch the flag is only ever set to true, so if SetNoProxyTOCS is
                // anything other than "false" the flag keeps its earlier value.
                if ("false".equalsIgnoreCase(prop.getProperty("SetNoProxyTOCS"))) {
                    NFAEEConstants.sendCSReqThroughProxy = true;
                }

                if (prop.getProperty("ProxyPass") != null) {
                    Base64.Decoder decoder = Base64.getMimeDecoder();
                    byte[] decodedUserByte = decoder.decode(prop.getProperty("ProxyPass"));
                    NFAEEConstants.proxyPassword = new String(decodedUserByte);
                } else {
                    NFAEEConstants.proxyPassword = null;
                }
            } catch (IllegalArgumentException ex) {
                Logger.getLogger(NFAEEUtil.class.getName()).log(Level.SEVERE, null, ex);
            }

            Logger.getLogger(NFAEEUtil.class.getName()).log(Level.FINER, "proxySet " + System.getProperty("proxySet") + " proxyHost=" + System.getProperty("proxyHost") + " proxyPort " + System.getProperty("proxyPort") + "ProxyUser " + prop.getProperty("ProxyUser"));
            // Installs a JVM-wide authenticator, which then answers authentication requests for
            // the whole process, not just for the proxy.
            Authenticator.setDefault(new MyAuthenticator());
        }
    }

    /**
     * Reads the credentials from the statics at each challenge, so later changes made by
     * setProxyForColl take effect without reinstalling it. A null password is sent as empty.
     */
    static class MyAuthenticator extends Authenticator {

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            Logger.getLogger(NFAEEUtil.class.getName()).log(Level.FINER, "proxyUserName = " + NFAEEConstants.proxyUserName);

            return new PasswordAuthentication(NFAEEConstants.proxyUserName, (NFAEEConstants.proxyPassword == null ? "" : NFAEEConstants.proxyPassword).toCharArray());
        }
    }

    /**
     * Looks for a Patch directory one level above user.dir. Only if it exists does it record the
     * path of the current service pack's patch file and the last reverted version. The reverted
     * version is stored even when no current version is found.
     */
    public void loadPPMInfo() {
        String ppmDir = System.getProperty("user.dir") + File.separator + ".." + File.separator + "Patch";
        File ppmfile = new File(ppmDir);
        if (ppmfile.exists()) {
            UpdateManager umgr = new UpdateManager("conf", System.getProperty("user.dir") + File.separator + "..");
            String version = UpdateManager.getCurrentServicePackVersion();
            if (version != null) {
                NFAEEConstants.latestPPM = System.getProperty("user.dir") + File.separator + ".." + File.separator + "Patch" + File.separator + umgr.getPatchFileName(version);
            }
            NFAEEConstants.revertedPPM = UpdateManager.getLastRevertedVersion();
        }
    }

    /**
     * On enterprise editions, adds the router IP to the set of new routers for this node's
     * collector ID, under a lock on collVsnewRIP. Duplicate IPs collapse in the HashSet.
     */
    public void addNewRout(String rIP) {
        if (!NFAEEUtil.getInstance().isEnterpriseEdition()) {
            return;
        }
        synchronized (NFAEEConstants.collVsnewRIP) {
            HashSet toadd = null;
            String collID = String.valueOf(NFAEEConstants.collDetails.getCollID());
            if (NFAEEConstants.collDetails == null || !NFAEEConstants.collVsnewRIP.containsKey(collID)) {
                toadd = new HashSet();
            } else {
                toadd = NFAEEConstants.collVsnewRIP.get(collID);
            }
            toadd.add(rIP);
            NFAEEConstants.collVsnewRIP.put(collID, toadd);
        }
    }

    /**
     * Removes the set it returns, so each recorded IP is handed out once. A later call returns an
     * empty set until addNewRout adds more.
     */
    public HashSet getNewRouter() {
        synchronized (NFAEEConstants.collVsnewRIP) {
            String collID = String.valueOf(NFAEEConstants.collDetails.getCollID());
            if (NFAEEConstants.collDetails == null || !NFAEEConstants.collVsnewRIP.containsKey(collID)) {
                return new HashSet();
            } else {
                return NFAEEConstants.collVsnewRIP.remove(collID);
            }
        }
    }

    /**
     * Routers that the database already maps to this collector are taken out of both the new-IP
     * set and the time map kept for this collector. The collector's key is then removed from the
     * shared maps once the relevant collection is empty. The collector ID is passed as a bound
     * parameter of the prepared statement.
     */
    public void removeLoadInfo(String collId) {
        if (!NFAEEConstants.collVsnewRIP.containsKey(collId)) {
            return;
        }

        HashMap collHash = NFAEEConstants.collVsTimeMap.get(collId);
        HashSet collSet = NFAEEConstants.collVsnewRIP.get(collId);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            // routers already mapped to this collector are no longer new
            stmt = conn.prepareStatement("Select ROUTER_IP from NetFlow_Router inner join Router_CollectorMap on NetFlow_Router.ROUTER_ID=Router_CollectorMap.ROUTER_ID where COLLECTOR_ID=?");
            stmt.setInt(1, Integer.parseInt(collId));
            rs = stmt.executeQuery();
            // Holds the same lock as addNewRout and getNewRouter while changing the collections,
            // so IPs are not added while they are being removed.
            synchronized (NFAEEConstants.collVsnewRIP) {
                while (rs.next()) {
                    String rIP = rs.getString(1);
                    collSet.remove(rIP);
                    collHash.remove(rIP);
                }
                if (collSet.size() == 0) {
                    NFAEEConstants.collVsTimeMap.remove(collId);
                }
                if (collHash.size() == 0) {
                    NFAEEConstants.collVsnewRIP.remove(collId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Adds to the proxy bypass list the IP of every registered collector that has no proxy, plus
     * localhost. Nothing is added when no collector is registered.
     */
    public void excludeProxy() {
        LinkedHashMap collDet = CollectorDetails.getAllCollDetails();
        if(collDet != null && collDet.size() > 0) {
            Iterator iter = collDet.keySet().iterator();
            while(iter.hasNext()) {
                Integer collID = (Integer)iter.next();
                CollectorDetails collDt = (CollectorDetails)collDet.get(collID);
                if(!collDt.hasProxy()) {
                    HTTPUtil.getInstance().setDontProxyFor(collDt.getCollectorIP());
                }
            }
            HTTPUtil.getInstance().setDontProxyFor("localhost");
        }
    }

    /**
     * Normally it bypasses any proxy with Proxy.NO_PROXY. Only when sendCSReqThroughProxy is set
     * does it use the default proxy selection of URL.openConnection. A non-HTTP URL fails the
     * cast.
     */
    public HttpURLConnection opentHttpsConnection(URL url) throws IOException {
        if (NFAEEConstants.sendCSReqThroughProxy) {
            return (HttpURLConnection) url.openConnection();
        } else {
            return (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        }
    }

    /**
     * True on a central server: it has no collection of its own, so the sensor and collection
     * features are not offered there.
     */
    public boolean allowForInternalColl() {
        return isReportingServer();
    }

    /** How a user is known across servers: the login name, with the domain for a domain login. */
    public String getUserName(String domainName, String loginName, String authMethod) {
        if (domainName == null || domainName.trim().length() == 0 || "-".equals(domainName) || "local".equalsIgnoreCase(authMethod)) {
            return loginName;
        }
        return domainName + "\\" + loginName;
    }

    /** Tells the central server that this collector changed the state of a message (by its action). */
    public void pushMsgChangeToCS(String actionName) {
        HashMap msg = new HashMap();
        msg.put("ACTION_NAME", actionName);
        msg.put("COLLECTOR_ID", NFAEEConstants.collDetails.getCollID());
        // A failed send is only logged at WARNING; the change is not kept or sent again.
        if (!CriticalDataSender.getInstance().sendInfo(msg, URLCatalog.getInstance().getCriticalDataURL() + "&DATA_REG=MSG_CHANGE")) {
            Logger.getLogger(NFAEEUtil.class.getName()).log(Level.WARNING, "Unable to send the message change {0} to the central server", actionName);
        }
    }

    /**
     * Sends an event raised on this collector to the central server, with the values the central
     * server raises it again with (as AggregatedAlertFilter sends its alerts).
     */
    public void pushToCS(String source, int severity, String entity, String category, String message, String alarmCode, String displayName, String eventType, long eventTime, boolean isAggregatedAlert) {
        // Puts the event fields into one map under the keys listed below and hands it to
        // CriticalDataSender as an "ALERT" entry. Whether that call succeeded is not checked here.
        HashMap event = new HashMap();
        event.put("DEVICE_ID", source);
        event.put("SEVERITY", severity);
        event.put("ENTITY", entity);
        event.put("CATEGORY", category);
        event.put("MESSAGE", message);
        event.put("ALARMCODE", alarmCode);
        event.put("DISPLAY_NAME", displayName);
        event.put("EVENT_TYPE", eventType);
        event.put("EVENT_TIME", eventTime);
        event.put("AGGREGATED_ALERT", isAggregatedAlert);
        CriticalDataSender.getInstance().informServer(event, "ALERT", false);
    }

    /** Counts the managed DPI engines again, per collector and in all ("-1"). */
    public void resetDPICount() {
        // Counts DPI rows whose STATE is 0 per collector. Because of the left join, rows with no
        // collector mapping form a group with a null ID; they add to the "-1" total but get no key
        // of their own. For example, groups (1, 4) and (null, 2) give {"1": 4, "-1": 6}. The
        // shared map is replaced only if the query succeeds.
        ConcurrentHashMap toRet = new ConcurrentHashMap();
        int count = 0;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement("select NFASensor_CollectorMap.COLLECTOR_ID, count(*) from NetFlow_DPI left join NFASensor_CollectorMap on NetFlow_DPI.SENSOR_ID = NFASensor_CollectorMap.SENSOR_ID where NetFlow_DPI.STATE = ? group by NFASensor_CollectorMap.COLLECTOR_ID");
            stmt.setInt(1, 0);
            rs = stmt.executeQuery();
            while (rs.next()) {
                if (rs.getString(1) != null) {
                    toRet.put(rs.getString(1), rs.getInt(2));
                }
                count += rs.getInt(2);
            }
            toRet.put("-1", count);
            NFAEEConstants.collDPICount = toRet;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}
