package com.adventnet.nfaee.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nfaee.persistence.CollectorDataTable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The collector's side of sending its data to the central server. The tables are listed in
 * conf/NFAEE/CollectorConfTables.xml as
 * &lt;Table ConfTable=".." SendByColumn=".." BaseTable=".." MapTable=".."/&gt;; what was last sent of
 * each conf table is kept in CollectorBackUpConfig (TABLE_NAME, SENT_ID). Each run writes the new
 * rows as tab separated files (the COPY text format) with TableColumns.properties naming each
 * file's columns, which the central server's BasicConfHandler loads; the critical rows kept by
 * CriticalDataHandler go in the same folder.
 */
public class CollectorConfHandler {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    public static final String METADATA_FILE = "TableColumns.properties";
    private static final String BACKUP_TABLE = "CollectorBackUpConfig";

    private static CollectorConfHandler handler = new CollectorConfHandler();
    private CollectorDataTable[] collTables = new CollectorDataTable[0];
    /** Conf table to the last send-by value sent. */
    private Map<String, Long> sentIDs = new ConcurrentHashMap<String, Long>();
    /** Conf table to the last send-by value written by the latest getAllConfigDetails, not yet sent. */
    private Map<String, Long> pendingIDs = new HashMap<String, Long>();

    public static CollectorConfHandler getInstance() {
        return handler;
    }

    /** Reads the table list again. */
    public void reinit() {
        List<CollectorDataTable> tables = new ArrayList<CollectorDataTable>();
        File conf = new File(NFAEEConstants.SERVER_CONF_DIR + "NFAEE" + File.separator + "CollectorConfTables.xml");
        if (conf.exists()) {
            try (InputStream in = new FileInputStream(conf)) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(in);
                NodeList list = document.getDocumentElement().getElementsByTagName("Table");
                for (int i = 0; i < list.getLength(); i++) {
                    Element table = (Element) list.item(i);
                    tables.add(new CollectorDataTable(attr(table, "ConfTable"), attr(table, "SendByColumn"), attr(table, "BaseTable"), attr(table, "MapTable")));
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Unable to read " + conf, ex);
            }
        } else {
            LOGGER.log(Level.INFO, "No collector tables configured : {0}", conf);
        }
        collTables = tables.toArray(new CollectorDataTable[tables.size()]);
    }

    private static String attr(Element element, String name) {
        String value = element.getAttribute(name);
        return (value == null || value.trim().length() == 0) ? null : value.trim();
    }

    public CollectorDataTable[] getCollDataTableList() {
        return collTables;
    }

    /** Loads what was last sent of each table from CollectorBackUpConfig. */
    public void loadCollBackupConfID() {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
                PreparedStatement stmt = conn.prepareStatement("select TABLE_NAME, SENT_ID from " + BACKUP_TABLE);
                ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                sentIDs.put(rs.getString(1), rs.getLong(2));
            }
            LOGGER.log(Level.INFO, "Collector data sent so far : {0}", sentIDs);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to read " + BACKUP_TABLE, ex);
        }
    }

    /** The last send-by value sent of a table, 0 when nothing was sent. */
    public long getLastSendByID(String tableName) {
        Long id = sentIDs.get(tableName);
        return id == null ? 0 : id.longValue();
    }

    /**
     * Writes the rows not yet sent of every table into path; true when there is anything to send.
     * What was written counts as sent once updateCollectorConfig is called.
     */
    public synchronized boolean getAllConfigDetails(String path) throws Exception {
        pendingIDs.clear();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Properties columns = new Properties();
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            for (CollectorDataTable table : collTables) {
                String conf = table.getConfTableName();
                String col = table.getSendByColumn();
                if (conf == null || col == null) {
                    continue;
                }
                long last = getLastSendByID(conf);
                long max = last;
                try (PreparedStatement stmt = conn.prepareStatement("select max(" + col + ") from " + conf);
                        ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        max = rs.getLong(1);
                    }
                }
                if (max <= last) {
                    continue;
                }
                if (table.getBaseTableName() != null) {
                    dumpRows(conn, table.getBaseTableName(), col, last, max, new File(dir, table.getBaseTableFileName()), columns);
                }
                dumpRows(conn, conf, col, last, max, new File(dir, table.getConfTableFileName()), columns);
                if (table.getMapTableName() != null) {
                    dumpRows(conn, table.getMapTableName(), col, last, max, new File(dir, table.getMapTableFileName()), columns);
                }
                pendingIDs.put(conf, max);
            }
        }
        // the critical rows kept while the central server could not take them go along
        boolean critical = CriticalDataHandler.getCritialHandle().moveInsertFile(path);
        critical = CriticalDataHandler.getCritialHandle().moveUpdateFile(path) || critical;
        if (pendingIDs.isEmpty()) {
            return critical;
        }
        try (OutputStream out = new FileOutputStream(new File(dir, METADATA_FILE))) {
            columns.store(out, "Columns of the collector data files");
        }
        LOGGER.log(Level.INFO, "Collector data written for {0}", pendingIDs);
        return true;
    }

    /** The rows of table whose column is in (from, to], as tab separated lines; their columns in columns. */
    private void dumpRows(Connection conn, String table, String column, long from, long to, File file, Properties columns) throws Exception {
        try (PreparedStatement stmt = conn.prepareStatement("select * from " + table + " where " + column + " > ? and " + column + " <= ? order by " + column)) {
            stmt.setLong(1, from);
            stmt.setLong(2, to);
            try (ResultSet rs = stmt.executeQuery(); BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
                ResultSetMetaData meta = rs.getMetaData();
                StringBuilder colList = new StringBuilder("(");
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    colList.append(i > 1 ? "," : "").append(meta.getColumnName(i));
                }
                columns.setProperty(table, colList.append(")").toString());
                while (rs.next()) {
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        if (i > 1) {
                            out.write(NFAEEConstants.LOAD_TERMINATOR);
                        }
                        out.write(escape(rs.getString(i)));
                    }
                    out.write(NFAEEConstants.LINE_TERMINATOR);
                }
            }
        }
    }

    /** A value in the COPY text format: \N for null, backslash, tab and line ends escaped. */
    private static String escape(String value) {
        if (value == null) {
            return "\\N";
        }
        return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    /** Marks what the latest getAllConfigDetails wrote as sent. */
    public synchronized void updateCollectorConfig() {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
                PreparedStatement stmt = conn.prepareStatement("update " + BACKUP_TABLE + " set SENT_ID = ? where TABLE_NAME = ?")) {
            Iterator<Map.Entry<String, Long>> itr = pendingIDs.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Long> sent = itr.next();
                stmt.setLong(1, sent.getValue());
                stmt.setString(2, sent.getKey());
                stmt.executeUpdate();
                sentIDs.put(sent.getKey(), sent.getValue());
            }
            pendingIDs.clear();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to update " + BACKUP_TABLE, ex);
        }
    }

    /** Table to "(column,...)" of the data files extracted into dir; null when there is no such list. */
    public Properties getMetaData(String dir) {
        File file = new File(dir, METADATA_FILE);
        if (!file.exists()) {
            return null;
        }
        Properties columns = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            columns.load(in);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to read " + file, ex);
            return null;
        }
        return columns;
    }
}
