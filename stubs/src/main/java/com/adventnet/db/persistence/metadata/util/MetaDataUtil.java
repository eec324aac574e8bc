// Stand-in for the data-access framework's MetaDataUtil: reads a table's definition (columns in order, their
// types and defaults, the primary key) from PostgreSQL's catalog once the table exists, and keeps it; and the
// foreign keys between two tables.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueValueGeneration;
import com.adventnet.ds.query.SQLWriter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetaDataUtil {
    private static final Map<String, TableDefinition> CACHE = new ConcurrentHashMap<>();
    private static final Pattern NEXTVAL = Pattern.compile("nextval\\('([^']+)'");

    private static final String COLUMNS_SQL = "SELECT a.attname, format_type(a.atttypid, a.atttypmod), a.attnotnull,"
            + " pg_get_expr(d.adbin, d.adrelid), pg_get_serial_sequence(a.attrelid::regclass::text, a.attname)"
            + " FROM pg_attribute a LEFT JOIN pg_attrdef d ON d.adrelid = a.attrelid AND d.adnum = a.attnum"
            + " WHERE a.attrelid = to_regclass(?) AND a.attnum > 0 AND NOT a.attisdropped ORDER BY a.attnum";

    private static final String PRIMARY_KEY_SQL = "SELECT a.attname FROM pg_index i JOIN pg_attribute a"
            + " ON a.attrelid = i.indrelid AND a.attnum = ANY (i.indkey)"
            + " WHERE i.indrelid = to_regclass(?) AND i.indisprimary ORDER BY array_position(i.indkey::int2[], a.attnum)";

    /** The table's definition, or null when the database has no such table. */
    public static TableDefinition getTableDefinitionByName(String tableName) throws MetaDataException {
        String key = tableName.toLowerCase(Locale.ROOT);
        TableDefinition td = CACHE.get(key);
        if (td != null) {
            return td;
        }
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            td = read(c, tableName);
        } catch (SQLException e) {
            throw new MetaDataException("Cannot read the definition of table " + tableName, e);
        }
        if (td != null) {
            CACHE.put(key, td);
        }
        return td;
    }

    private static final String FOREIGN_KEY_SQL = "SELECT a.attname, r.attname FROM pg_constraint k"
            + " JOIN pg_attribute a ON a.attrelid = k.conrelid AND a.attnum = k.conkey[1]"
            + " JOIN pg_attribute r ON r.attrelid = k.confrelid AND r.attnum = k.confkey[1]"
            + " WHERE k.contype = 'f' AND k.conrelid = to_regclass(?) AND k.confrelid = to_regclass(?)";
    private static final Map<String, Map<String, String>> FOREIGN_KEYS = new ConcurrentHashMap<>();

    /**
     * The columns of a table that refer to another table (its single-column foreign keys to it), each with the
     * column referred to, upper case; empty when there are none.
     */
    public static Map<String, String> getForeignKey(String tableName, String referencedTable) throws MetaDataException {
        String key = (tableName + ">" + referencedTable).toLowerCase(Locale.ROOT);
        Map<String, String> fk = FOREIGN_KEYS.get(key);
        if (fk != null) {
            return fk;
        }
        fk = new java.util.LinkedHashMap<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(FOREIGN_KEY_SQL)) {
            ps.setString(1, "\"" + tableName.toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\"");
            ps.setString(2, "\"" + referencedTable.toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\"");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    fk.put(rs.getString(1).toUpperCase(Locale.ROOT), rs.getString(2).toUpperCase(Locale.ROOT));
                }
            }
        } catch (SQLException e) {
            throw new MetaDataException("Cannot read the foreign keys of table " + tableName, e);
        }
        FOREIGN_KEYS.put(key, fk);
        return fk;
    }

    /** Forgets a table's definition after its table was changed. */
    public static void removeTableDefinition(String tableName) {
        CACHE.remove(tableName.toLowerCase(Locale.ROOT));
    }

    /** Forgets every table's definition. */
    public static void clearCache() {
        CACHE.clear();
        FOREIGN_KEYS.clear();
    }

    private static TableDefinition read(Connection c, String tableName) throws SQLException {
        String regclass = "\"" + tableName.toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
        List<ColumnDefinition> cols = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(COLUMNS_SQL)) {
            ps.setString(1, regclass);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String type = rs.getString(2);
                    String def = rs.getString(4);
                    String seq = rs.getString(5);
                    if (seq == null && def != null) {
                        Matcher m = NEXTVAL.matcher(def);
                        seq = m.find() ? m.group(1) : null;
                    }
                    // a secret column takes and gives text: SQLWriter encrypts and decrypts it
                    int sqlType = SQLWriter.isSecret(tableName, rs.getString(1)) ? Types.VARCHAR : sqlType(type);
                    cols.add(new ColumnDefinition(rs.getString(1).toUpperCase(Locale.ROOT), type, sqlType, !rs.getBoolean(3), def,
                            seq == null ? null : new UniqueValueGeneration(seq)));
                }
            }
        }
        if (cols.isEmpty()) {
            return null;
        }
        List<String> pk = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(PRIMARY_KEY_SQL)) {
            ps.setString(1, regclass);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    pk.add(rs.getString(1).toUpperCase(Locale.ROOT));
                }
            }
        }
        return new TableDefinition(tableName, cols, pk);
    }

    private static int sqlType(String type) {
        String t = type.toLowerCase(Locale.ROOT);
        if (t.endsWith("[]")) return Types.ARRAY;
        if (t.equals("integer")) return Types.INTEGER;
        if (t.equals("bigint")) return Types.BIGINT;
        if (t.equals("smallint")) return Types.SMALLINT;
        if (t.equals("boolean")) return Types.BOOLEAN;
        if (t.equals("double precision")) return Types.DOUBLE;
        if (t.equals("real")) return Types.REAL;
        if (t.startsWith("numeric")) return Types.NUMERIC;
        if (t.startsWith("character varying") || t.equals("text")) return Types.VARCHAR;
        if (t.startsWith("character")) return Types.CHAR;
        if (t.startsWith("timestamp")) return Types.TIMESTAMP;
        if (t.equals("date")) return Types.DATE;
        if (t.startsWith("time")) return Types.TIME;
        if (t.equals("bytea")) return Types.BINARY;
        return Types.OTHER;
    }
}
