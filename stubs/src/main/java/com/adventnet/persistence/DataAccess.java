// Stand-in for the data-access framework's DataAccess: reads DataObjects from the database and writes them
// back, on JDBC through RelationalAPI's connections. Every value goes in as a parameter, converted to the
// column's type. A write of a DataObject is one transaction; rows are inserted in the order their tables
// came into the DataObject and deleted in the reverse order. A generated column left empty gets the next
// value of its sequence, and an inserted row is read back whole (defaults included).
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SQLWriter;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataAccess {
    private static final Logger LOGGER = Logger.getLogger(DataAccess.class.getName());

    private interface Work<T> {
        T run(Connection c) throws Exception;
    }

    /** Runs the work on a connection of its own, as one transaction. */
    private static <T> T inTransaction(String what, Work<T> work) throws DataAccessException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            c.setAutoCommit(false);
            try {
                T t = work.run(c);
                c.commit();
                return t;
            } catch (Exception e) {
                c.rollback();
                throw e;
            }
        } catch (DataAccessException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.FINE, what + " failed", e);
            throw new DataAccessException(what + " failed: " + e.getMessage(), e);
        }
    }

    private static TableDefinition definition(String tableName) throws DataAccessException {
        try {
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
            if (td == null) {
                throw new DataAccessException("No table " + tableName + " in the database");
            }
            return td;
        } catch (com.adventnet.db.persistence.metadata.MetaDataException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    public static DataObject constructDataObject() {
        return new WritableDataObject();
    }

    // ---- reads --------------------------------------------------------------------------------------

    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery q = new SelectQueryImpl(new Table(tableName));
        q.setCriteria(criteria);
        return get(q);
    }

    /** The rows of each table that meet the parts of the criteria (an AND of conditions) on that table. */
    public static DataObject get(List<String> tableNames, Criteria criteria) throws DataAccessException {
        DataObject d = new WritableDataObject();
        for (String t : tableNames) {
            d.merge(get(t, SQLWriter.restrict(criteria, t)));
        }
        return d;
    }

    public static DataObject get(SelectQuery query) throws DataAccessException {
        final SQLWriter w = SQLWriter.select(query, false);
        return inTransaction("Select " + w.getSQL(), c -> {
            try (PreparedStatement ps = c.prepareStatement(w.getSQL())) {
                SQLWriter.bind(ps, w.getParams());
                try (ResultSet rs = ps.executeQuery()) {
                    return toDataObject(rs, w.getLayout());
                }
            }
        });
    }

    /** Rows of the result grouped into their tables, each row once (by primary key, else by all its values). */
    private static DataObject toDataObject(ResultSet rs, List<String[]> layout) throws SQLException {
        WritableDataObject d = new WritableDataObject();
        ResultSetMetaData md = rs.getMetaData();
        Map<String, Set<Object>> seen = new HashMap<>();
        while (rs.next()) {
            Map<String, String> names = new HashMap<>();
            Map<String, Map<String, Object>> byTable = new LinkedHashMap<>();
            for (int i = 0; i < layout.size() && i < md.getColumnCount(); i++) {
                String[] tc = layout.get(i);
                String table = tc[0].toLowerCase(Locale.ROOT);
                names.putIfAbsent(table, tc[0]);
                String column = tc[1] != null ? tc[1] : md.getColumnLabel(i + 1);
                byTable.computeIfAbsent(table, k -> new LinkedHashMap<>()).put(column.toUpperCase(Locale.ROOT), rs.getObject(i + 1));
            }
            for (Map.Entry<String, Map<String, Object>> e : byTable.entrySet()) {
                Map<String, Object> values = e.getValue();
                if (Collections.frequency(values.values(), null) == values.size()) {
                    continue; // the missing side of a left join
                }
                Row r = new Row(names.get(e.getKey()));
                r.loaded(values);
                Object id = new ArrayList<>(r.identity().values());
                if (seen.computeIfAbsent(e.getKey(), k -> new HashSet<>()).add(id)) {
                    d.addRow(r);
                }
            }
        }
        return d;
    }

    // ---- generated values ---------------------------------------------------------------------------

    /** Gives each new row's empty generated columns the next values of their sequences. */
    public static void fillGeneratedValues(DataObject dataObject) throws DataAccessException {
        for (Row r : ((WritableDataObject) dataObject).allRows()) {
            if (r.original == null && r.definition() != null) {
                for (Object col : r.definition().getColumnNames()) {
                    ColumnDefinition cd = r.definition().getColumnDefinitionByName((String) col);
                    if (cd.getUniqueValueGeneration() != null && r.peek((String) col) == null) {
                        generate(r, (String) col);
                    }
                }
            }
        }
    }

    /** Sets the column of a new row to the next value of its sequence, in the column's Java type. */
    static Object generate(Row row, String column) throws DataAccessException {
        ColumnDefinition cd = row.definition().getColumnDefinitionByName(column);
        try (Connection c = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = c.prepareStatement("SELECT nextval(?::regclass)")) {
            ps.setString(1, cd.getUniqueValueGeneration().getGeneratorName());
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                Object v = SQLWriter.convert(rs.getLong(1), cd.getSQLType());
                row.set(column, v);
                return v;
            }
        } catch (SQLException e) {
            throw new DataAccessException("Cannot generate a value for " + row.getTableName() + "." + column, e);
        }
    }

    // ---- writes -------------------------------------------------------------------------------------

    public static DataObject add(DataObject dataObject) throws DataAccessException {
        final List<Row> rows = ((WritableDataObject) dataObject).allRows();
        fillGeneratedValues(dataObject);
        return inTransaction("Add", c -> {
            for (Row r : rows) {
                insert(c, r);
            }
            return dataObject;
        });
    }

    public static DataObject update(DataObject dataObject) throws DataAccessException {
        final WritableDataObject d = (WritableDataObject) dataObject;
        fillGeneratedValues(dataObject);
        return inTransaction("Update", c -> {
            List<Row> deleted = new ArrayList<>(d.deletedRows());
            Collections.reverse(deleted);
            for (Row r : deleted) {
                deleteRow(c, r);
            }
            d.deletedRows().clear();
            for (Row r : d.allRows()) {
                if (r.original == null) {
                    insert(c, r);
                } else {
                    updateRow(c, r);
                }
            }
            return dataObject;
        });
    }

    private static void insert(Connection c, Row r) throws SQLException, DataAccessException {
        TableDefinition td = definition(r.getTableName());
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        // The inserted row is read back through INSERT ... RETURNING. Secret columns are then read
        // again in plain form by the added select items. This needs a database that accepts
        // RETURNING, such as PostgreSQL.
        StringBuilder returning = new StringBuilder(" RETURNING *");
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> e : r.values().entrySet()) {
            if (e.getValue() == null) {
                continue; // left to the column's default
            }
            cols.append(cols.length() == 0 ? "" : ", ").append(SQLWriter.id(e.getKey()));
            marks.append(marks.length() == 0 ? "" : ", ").append(SQLWriter.mark(r.getTableName(), e.getKey()));
            if (SQLWriter.isSecret(r.getTableName(), e.getKey())) {
                returning.append(", ").append(SQLWriter.read(r.getTableName(), e.getKey(), SQLWriter.id(e.getKey()))); // read back plain
            }
            params.add(SQLWriter.convert(e.getValue(), sqlType(td, e.getKey())));
        }
        String sql = "INSERT INTO " + SQLWriter.id(r.getTableName())
                + (params.isEmpty() ? " DEFAULT VALUES" : " (" + cols + ") VALUES (" + marks + ")") + returning;
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            SQLWriter.bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                r.loaded(readRow(rs));
            }
        }
    }

    private static Map<String, Object> readRow(ResultSet rs) throws SQLException {
        Map<String, Object> m = new LinkedHashMap<>();
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            m.put(md.getColumnLabel(i).toUpperCase(Locale.ROOT), rs.getObject(i));
        }
        return m;
    }

    private static void updateRow(Connection c, Row r) throws SQLException, DataAccessException {
        List<String> changed = r.changedColumns();
        if (changed.isEmpty()) {
            return;
        }
        TableDefinition td = definition(r.getTableName());
        StringBuilder sql = new StringBuilder("UPDATE ").append(SQLWriter.id(r.getTableName())).append(" SET ");
        List<Object> params = new ArrayList<>();
        for (int i = 0; i < changed.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(SQLWriter.id(changed.get(i))).append(" = ").append(SQLWriter.mark(r.getTableName(), changed.get(i)));
            params.add(SQLWriter.convert(r.values().get(changed.get(i)), sqlType(td, changed.get(i))));
        }
        whereIdentity(sql, params, td, r);
        try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
            SQLWriter.bind(ps, params);
            ps.executeUpdate();
        }
        r.loaded(new HashMap<>());
    }

    private static int deleteRow(Connection c, Row r) throws SQLException, DataAccessException {
        TableDefinition td = definition(r.getTableName());
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(SQLWriter.id(r.getTableName()));
        List<Object> params = new ArrayList<>();
        whereIdentity(sql, params, td, r);
        try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
            SQLWriter.bind(ps, params);
            return ps.executeUpdate();
        }
    }

    private static void whereIdentity(StringBuilder sql, List<Object> params, TableDefinition td, Row r) {
        String sep = " WHERE ";
        for (Map.Entry<String, Object> e : r.identity().entrySet()) {
            sql.append(sep).append(SQLWriter.id(e.getKey()));
            if (e.getValue() == null) {
                sql.append(" IS NULL");
            } else {
                sql.append(" = ?");
                params.add(SQLWriter.convert(e.getValue(), sqlType(td, e.getKey())));
            }
            sep = " AND ";
        }
    }

    private static int sqlType(TableDefinition td, String column) {
        ColumnDefinition cd = td.getColumnDefinitionByName(column);
        return cd == null ? Types.OTHER : cd.getSQLType();
    }

    public static int update(UpdateQuery query) throws DataAccessException {
        return execute(SQLWriter.update(query));
    }

    public static int delete(Criteria criteria) throws DataAccessException {
        return delete(SQLWriter.tableOf(criteria), criteria);
    }

    public static int delete(String tableName, Criteria criteria) throws DataAccessException {
        return execute(SQLWriter.delete(tableName, criteria, false));
    }

    public static int delete(DeleteQuery query) throws DataAccessException {
        return execute(SQLWriter.delete(query));
    }

    public static int delete(Row row) throws DataAccessException {
        return inTransaction("Delete", c -> deleteRow(c, row));
    }

    private static int execute(final SQLWriter w) throws DataAccessException {
        return inTransaction(w.getSQL(), c -> {
            try (PreparedStatement ps = c.prepareStatement(w.getSQL())) {
                SQLWriter.bind(ps, w.getParams());
                return ps.executeUpdate();
            }
        });
    }

    // ---- tables -------------------------------------------------------------------------------------

    /** Creates the table the definition describes, unless it exists. */
    public static void createTable(String moduleName, TableDefinition td) throws DataAccessException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(SQLWriter.id(td.getTableName())).append(" (");
        String sep = "";
        for (Object name : td.getColumnNames()) {
            ColumnDefinition cd = td.getColumnDefinitionByName((String) name);
            sql.append(sep).append(SQLWriter.id((String) name)).append(' ').append(cd.getDataType());
            if (cd.getDefaultValue() != null) {
                sql.append(" DEFAULT ").append(cd.getDefaultValue());
            }
            if (!cd.isNullable()) {
                sql.append(" NOT NULL");
            }
            sep = ", ";
        }
        if (!td.getPrimaryKey().isEmpty()) {
            sql.append(", PRIMARY KEY (");
            sep = "";
            for (String k : td.getPrimaryKey()) {
                sql.append(sep).append(SQLWriter.id(k));
                sep = ", ";
            }
            sql.append(")");
        }
        ddl(sql.append(")").toString(), td.getTableName());
    }

    /** Creates the table named "<table>_<suffix>" with the columns, defaults and keys of the given table. */
    public static void createTableInstance(String tableName, String suffix, String moduleName) throws DataAccessException {
        String instance = tableName + "_" + suffix;
        // CREATE TABLE ... (LIKE ... INCLUDING ALL) is PostgreSQL syntax. moduleName is ignored
        // here, as it is in createTable.
        ddl("CREATE TABLE IF NOT EXISTS " + SQLWriter.id(instance) + " (LIKE " + SQLWriter.id(tableName) + " INCLUDING ALL)", instance);
    }

    public static void alterTable(AlterTableQuery query) throws DataAccessException {
        try {
            ddl(SQLWriter.alter(query), SQLWriter.tableOf(query));
        } catch (com.adventnet.ds.query.QueryConstructionException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    private static void ddl(final String sql, String tableName) throws DataAccessException {
        inTransaction(sql, c -> {
            try (Statement s = c.createStatement()) {
                s.execute(sql);
            }
            return null;
        });
        if (tableName != null) {
            MetaDataUtil.removeTableDefinition(tableName);
        }
    }
}
