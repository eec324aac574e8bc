// The data-access stand-in's own SQL writer (no framework class): turns the query objects of this package
// into PostgreSQL SQL, every value a '?' parameter (or, for getSelectSQL / toString, a quoted literal),
// and checks a Criteria against a row held in memory.
// Names: every table, column and alias is written in lower case in double quotes, which is what PostgreSQL
// makes of the unquoted names in the schema file and in the tree's own SQL, so names match whatever case
// the code writes them in.
// Secret columns (see SECRET) are written encrypted with pgcrypto and read back decrypted, under the key the
// database tools' queries name, so the code reads and writes their plain values.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public final class SQLWriter {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();
    private final boolean inline;
    /** For a select: per result column, {table name as the query gives it, column name or null}. */
    private final List<String[]> layout = new ArrayList<>();
    /** For a select: the table of each alias (lower case). */
    private final Map<String, String> aliases = new HashMap<>();

    private SQLWriter(boolean inline) {
        this.inline = inline;
    }

    public String getSQL() {
        return sql.toString();
    }

    public List<Object> getParams() {
        return params;
    }

    public List<String[]> getLayout() {
        return layout;
    }

    // ---- secret columns -----------------------------------------------------------------------------

    private static final Map<String, List<String>> SECRET = Map.of("mailserversettings", List.of("PASSWORD"),
            "credentialdetails", List.of("CRE_AUTH_PASSWORD", "CRE_ENCRYPT_PASSWORD"), "aaaradiusconfig", List.of("SERVER_SECRET"));
    private static final String KEY = "'ENCRYPTION_KEY_PLACEHOLDER'";

    public static boolean isSecret(String table, String column) {
        return table != null && column != null
                && SECRET.getOrDefault(table.toLowerCase(Locale.ROOT), List.of()).contains(column.toUpperCase(Locale.ROOT));
    }

    /** The SQL that reads the column (ref): decrypted, under the column's name, when it is a secret one. */
    public static String read(String table, String column, String ref) {
        return isSecret(table, column) ? decrypt(ref) + " AS " + id(column) : ref;
    }

    private static String decrypt(String ref) {
        return "PGP_SYM_DECRYPT(" + ref + ", " + KEY + ")";
    }

    /** The parameter mark of a value written to the column: encrypted when it is a secret one. */
    public static String mark(String table, String column) {
        return isSecret(table, column) ? "PGP_SYM_ENCRYPT(?, " + KEY + ")" : "?";
    }

    // ---- names --------------------------------------------------------------------------------------

    public static String id(String name) {
        return "\"" + name.toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
    }

    private static String colRef(String table, String column) {
        return table == null ? id(column) : id(table) + "." + id(column);
    }

    // ---- entry points -------------------------------------------------------------------------------

    public static SQLWriter select(Query query, boolean inline) {
        SQLWriter w = new SQLWriter(inline);
        w.writeSelect((SelectQueryImpl) query);
        return w;
    }

    public static SQLWriter update(UpdateQuery query) {
        UpdateQueryImpl q = (UpdateQueryImpl) query;
        SQLWriter w = new SQLWriter(false);
        w.sql.append("UPDATE ").append(id(q.tableName)).append(" SET ");
        String sep = "";
        for (Map.Entry<String, Object> e : q.updateColumns.entrySet()) {
            w.sql.append(sep).append(id(e.getKey())).append(" = ");
            boolean secret = isSecret(q.tableName, e.getKey());
            w.sql.append(secret ? "PGP_SYM_ENCRYPT(" : "");
            w.value(e.getValue(), w.sqlType(q.tableName, e.getKey()));
            w.sql.append(secret ? ", " + KEY + ")" : "");
            sep = ", ";
        }
        w.where(q.criteria);
        return w;
    }

    public static SQLWriter delete(DeleteQuery query) {
        DeleteQueryImpl q = (DeleteQueryImpl) query;
        return delete(q.tableName, q.criteria, false);
    }

    public static SQLWriter delete(String tableName, Criteria criteria, boolean inline) {
        SQLWriter w = new SQLWriter(inline);
        w.sql.append("DELETE FROM ").append(id(tableName));
        w.where(criteria);
        return w;
    }

    public static String alter(AlterTableQuery query) throws QueryConstructionException {
        AlterTableQueryImpl q = (AlterTableQueryImpl) query;
        if (q.operation != AlterTableQueryImpl.DROP_UNIQUE_KEY || q.constraintName == null) {
            throw new QueryConstructionException("Unsupported alter operation " + q.operation + " on " + q.tableName);
        }
        return "ALTER TABLE " + id(q.tableName) + " DROP CONSTRAINT IF EXISTS " + id(q.constraintName);
    }

    public static String tableOf(AlterTableQuery query) {
        return ((AlterTableQueryImpl) query).tableName;
    }

    /** The table a Criteria's (first) column belongs to. */
    public static String tableOf(Criteria c) {
        while (c.column == null) {
            c = c.left;
        }
        return c.column.tableAlias;
    }

    /** The part of an AND of conditions that is on the given table only; null when no part is. */
    public static Criteria restrict(Criteria c, String tableName) {
        if (c == null) {
            return null;
        }
        if ("AND".equals(c.operator)) {
            Criteria l = restrict(c.left, tableName);
            Criteria r = restrict(c.right, tableName);
            return l == null ? r : l.and(r);
        }
        return onlyOn(c, tableName) ? c : null;
    }

    private static boolean onlyOn(Criteria c, String tableName) {
        if (c.column == null) {
            return onlyOn(c.left, tableName) && (c.right == null || onlyOn(c.right, tableName));
        }
        boolean on = c.column.tableAlias != null && c.column.tableAlias.equalsIgnoreCase(tableName);
        if (c.value instanceof Column) {
            String t = ((Column) c.value).tableAlias;
            on &= t != null && t.equalsIgnoreCase(tableName);
        }
        return on;
    }

    /** The query's text with the values written as literals, for logging and for callers that run it. */
    public static String inline(Object queryPart) {
        SQLWriter w = new SQLWriter(true);
        if (queryPart instanceof SelectQueryImpl) {
            w.writeSelect((SelectQueryImpl) queryPart);
        } else if (queryPart instanceof Criteria) {
            w.criteria((Criteria) queryPart);
        } else if (queryPart instanceof Column) {
            w.selectColumn((Column) queryPart);
        }
        return w.getSQL();
    }

    // ---- select -------------------------------------------------------------------------------------

    private void writeSelect(SelectQueryImpl q) {
        // the tables in the order they join, by alias
        List<String> order = new ArrayList<>();
        order.add(q.table.name);
        aliases.put(q.table.name.toLowerCase(Locale.ROOT), q.table.name);
        List<String[]> joinItems = new ArrayList<>();
        for (Join j : q.joins) {
            String base = j.baseAlias != null ? j.baseAlias : j.baseTable;
            String ref = j.referencedAlias != null ? j.referencedAlias : j.referencedTable;
            String[] item = containsIgnoreCase(order, ref) ? new String[] {base, j.baseTable} : new String[] {ref, j.referencedTable};
            order.add(item[0]);
            aliases.put(item[0].toLowerCase(Locale.ROOT), item[1]);
            joinItems.add(item);
        }
        sql.append("SELECT ");
        List<Column> cols = new ArrayList<>(q.selectColumns);
        if (cols.isEmpty()) {
            for (String t : order) {
                cols.add(new Column(t, "*"));
            }
        }
        String sep = "";
        for (Column c : cols) {
            if (c.function == null && "*".equals(c.columnName)) {
                for (String alias : order) {
                    if (c.tableAlias != null && !c.tableAlias.equalsIgnoreCase(alias)) {
                        continue;
                    }
                    String t = table(alias);
                    TableDefinition td = definition(t);
                    if (td == null) {
                        sql.append(sep).append(id(alias)).append(".*");
                        layout.add(new String[] {t, null});
                        sep = ", ";
                        continue;
                    }
                    for (Object name : td.getColumnNames()) {
                        sql.append(sep).append(read(t, (String) name, colRef(alias, (String) name)));
                        layout.add(new String[] {t, (String) name});
                        sep = ", ";
                    }
                }
                continue;
            }
            sql.append(sep);
            selectColumn(c);
            String name = c.function != null && c.columnAlias != null ? c.columnAlias : c.columnName;
            layout.add(new String[] {table(c.tableAlias != null ? c.tableAlias : q.table.name), name});
            sep = ", ";
        }
        sql.append(" FROM ").append(id(q.table.name));
        for (int k = 0; k < q.joins.size(); k++) {
            Join j = q.joins.get(k);
            String[] item = joinItems.get(k);
            sql.append(j.joinType == Join.LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ").append(id(item[1]));
            if (!item[0].equalsIgnoreCase(item[1])) {
                sql.append(" AS ").append(id(item[0]));
            }
            sql.append(" ON ");
            if (j.criteria != null) {
                criteria(j.criteria);
            } else {
                for (int i = 0; i < j.baseColumns.length; i++) {
                    sql.append(i == 0 ? "" : " AND ").append(colRef(j.baseTable, j.baseColumns[i])).append(" = ")
                            .append(colRef(j.referencedTable, j.referencedColumns[i]));
                }
            }
        }
        where(q.criteria);
        if (!q.groupByColumns.isEmpty()) {
            sql.append(" GROUP BY ");
            sep = "";
            for (Column c : q.groupByColumns) {
                sql.append(sep).append(colRef(c.tableAlias, c.columnName));
                sep = ", ";
            }
        }
        if (!q.sortColumns.isEmpty()) {
            sql.append(" ORDER BY ");
            sep = "";
            for (SortColumn s : q.sortColumns) {
                Column c = s.column;
                sql.append(sep).append(c.function != null && c.columnAlias != null ? id(c.columnAlias) : colRef(c.tableAlias, c.columnName))
                        .append(s.ascending ? " ASC" : " DESC");
                sep = ", ";
            }
        }
        if (q.range != null) {
            sql.append(" LIMIT ").append(q.range.numberOfObjects).append(" OFFSET ").append(Math.max(q.range.startIndex - 1, 0));
        }
    }

    private void selectColumn(Column c) {
        String ref = "*".equals(c.columnName) ? (c.tableAlias == null ? "*" : id(c.tableAlias) + ".*") : colRef(c.tableAlias, c.columnName);
        boolean secret = c.function == null && isSecret(table(c.tableAlias), c.columnName);
        if (secret) {
            ref = decrypt(ref);
        }
        if (c.distinct) {
            ref = "DISTINCT " + ref;
        }
        if (c.function == null) {
            sql.append(ref);
        } else if ("COUNT".equals(c.function)) {
            // counts come back as Integer, as the callers cast them
            sql.append("CAST(COUNT(").append(ref).append(") AS INTEGER)");
        } else {
            sql.append(c.function).append("(").append(ref).append(")");
        }
        if (c.columnAlias != null) {
            sql.append(" AS ").append(id(c.columnAlias));
        } else if (c.function != null || secret) {
            sql.append(" AS ").append(id(c.columnName));
        }
    }

    // ---- criteria -----------------------------------------------------------------------------------

    private void where(Criteria c) {
        if (c != null) {
            sql.append(" WHERE ");
            criteria(c);
        }
    }

    private void criteria(Criteria c) {
        if (c.negated) {
            sql.append("NOT (");
            criteria(c.left);
            sql.append(")");
            return;
        }
        if (c.operator != null) {
            sql.append("(");
            criteria(c.left);
            sql.append(") ").append(c.operator).append(" (");
            criteria(c.right);
            sql.append(")");
            return;
        }
        String col = colRef(c.column.tableAlias, c.column.columnName);
        Object v = c.value;
        if (v instanceof Column) {
            Column o = (Column) v;
            sql.append(col).append(' ').append(operator(c.comparator)).append(' ').append(colRef(o.tableAlias, o.columnName));
            return;
        }
        int type = sqlType(c.column.tableAlias, c.column.columnName);
        boolean text = isText(type);
        boolean fold = !c.caseSensitive && text;
        String target = fold ? "LOWER(" + col + ")" : col;
        int cmp = c.comparator;
        List<Object> list = asList(v);
        if (list != null && (cmp == QueryConstants.EQUAL || cmp == QueryConstants.NOT_EQUAL)) {
            cmp = cmp == QueryConstants.EQUAL ? QueryConstants.IN : QueryConstants.NOT_IN;
        }
        switch (cmp) {
            case QueryConstants.IN:
            case QueryConstants.NOT_IN:
                if (list == null) {
                    list = new ArrayList<>();
                    list.add(v);
                }
                if (list.isEmpty()) {
                    sql.append(cmp == QueryConstants.IN ? "FALSE" : "TRUE");
                    return;
                }
                sql.append(target).append(cmp == QueryConstants.IN ? " IN (" : " NOT IN (");
                for (int i = 0; i < list.size(); i++) {
                    sql.append(i == 0 ? "" : ", ");
                    value(fold(list.get(i), fold), type);
                }
                sql.append(")");
                return;
            case QueryConstants.LIKE:
            case QueryConstants.NOT_LIKE:
            case QueryConstants.CONTAINS:
                sql.append(text ? col : "CAST(" + col + " AS TEXT)")
                        .append(cmp == QueryConstants.NOT_LIKE ? " NOT" : "").append(c.caseSensitive ? " LIKE " : " ILIKE ");
                String pattern = String.valueOf(v).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace('*', '%');
                value(cmp == QueryConstants.CONTAINS ? "%" + pattern + "%" : pattern, Types.VARCHAR);
                return;
            default:
                if (v == null && (cmp == QueryConstants.EQUAL || cmp == QueryConstants.NOT_EQUAL)) {
                    sql.append(col).append(cmp == QueryConstants.EQUAL ? " IS NULL" : " IS NOT NULL");
                    return;
                }
                sql.append(target).append(' ').append(operator(cmp)).append(' ');
                value(fold(v, fold), type);
        }
    }

    private static String operator(int comparator) {
        switch (comparator) {
            case QueryConstants.EQUAL: return "=";
            case QueryConstants.NOT_EQUAL: return "<>";
            case QueryConstants.GREATER_EQUAL: return ">=";
            case QueryConstants.GREATER_THAN: return ">";
            case QueryConstants.LESS_EQUAL: return "<=";
            case QueryConstants.LESS_THAN: return "<";
            default: throw new IllegalArgumentException("Unsupported comparator " + comparator);
        }
    }

    private static Object fold(Object v, boolean fold) {
        return fold && v instanceof String ? ((String) v).toLowerCase(Locale.ROOT) : v;
    }

    /** An array or a collection as a list, else null. */
    private static List<Object> asList(Object v) {
        if (v instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) v);
        }
        if (v != null && v.getClass().isArray() && !(v instanceof byte[])) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                l.add(Array.get(v, i));
            }
            return l;
        }
        return null;
    }

    private void value(Object v, int sqlType) {
        Object c = convert(v, sqlType);
        if (!inline) {
            sql.append('?');
            params.add(c);
        } else {
            sql.append(literal(c));
        }
    }

    private static String literal(Object v) {
        if (v == null) {
            return "NULL";
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "TRUE" : "FALSE";
        }
        if (v instanceof byte[]) {
            StringBuilder sb = new StringBuilder("'\\x");
            for (byte b : (byte[]) v) {
                sb.append(String.format("%02x", b));
            }
            return sb.append('\'').toString();
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }

    // ---- types --------------------------------------------------------------------------------------

    private String table(String alias) {
        String t = alias == null ? null : aliases.get(alias.toLowerCase(Locale.ROOT));
        return t != null ? t : alias;
    }

    private int sqlType(String alias, String column) {
        if (alias == null) {
            return Types.OTHER;
        }
        TableDefinition td = definition(table(alias));
        ColumnDefinition cd = td == null ? null : td.getColumnDefinitionByName(column);
        return cd == null ? Types.OTHER : cd.getSQLType();
    }

    private static TableDefinition definition(String table) {
        try {
            return MetaDataUtil.getTableDefinitionByName(table);
        } catch (MetaDataException e) {
            return null;
        }
    }

    private static boolean isText(int t) {
        return t == Types.VARCHAR || t == Types.CHAR || t == Types.LONGVARCHAR || t == Types.NVARCHAR || t == Types.NCHAR || t == Types.CLOB;
    }

    /** The value in the Java type the column's SQL type takes; left as it is where it doesn't convert. */
    public static Object convert(Object v, int sqlType) {
        if (v == null) {
            return null;
        }
        try {
            switch (sqlType) {
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    if (v instanceof Number) return ((Number) v).intValue();
                    if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
                    if (v instanceof String) return Integer.valueOf(((String) v).trim());
                    break;
                case Types.BIGINT:
                    if (v instanceof Number) return ((Number) v).longValue();
                    if (v instanceof Boolean) return ((Boolean) v) ? 1L : 0L;
                    if (v instanceof String) return Long.valueOf(((String) v).trim());
                    break;
                case Types.DOUBLE:
                case Types.FLOAT:
                    if (v instanceof Number) return ((Number) v).doubleValue();
                    if (v instanceof String) return Double.valueOf(((String) v).trim());
                    break;
                case Types.REAL:
                    if (v instanceof Number) return ((Number) v).floatValue();
                    if (v instanceof String) return Float.valueOf(((String) v).trim());
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    if (v instanceof Number || v instanceof String) return new BigDecimal(v.toString().trim());
                    break;
                case Types.BIT:
                case Types.BOOLEAN:
                    if (v instanceof Number) return ((Number) v).intValue() != 0;
                    if (v instanceof String) {
                        String s = ((String) v).trim();
                        return "true".equalsIgnoreCase(s) || "1".equals(s) || "t".equalsIgnoreCase(s);
                    }
                    break;
                case Types.TIMESTAMP:
                    if (v instanceof Number) return new Timestamp(((Number) v).longValue());
                    if (v instanceof java.util.Date && !(v instanceof Timestamp)) return new Timestamp(((java.util.Date) v).getTime());
                    break;
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.LONGVARCHAR:
                case Types.NVARCHAR:
                case Types.NCHAR:
                case Types.CLOB:
                    if (!(v instanceof String)) return v.toString();
                    break;
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    if (v instanceof InputStream) {
                        InputStream in = (InputStream) v;
                        if (in.markSupported()) {
                            in.mark(Integer.MAX_VALUE);
                            byte[] b = in.readAllBytes();
                            in.reset();
                            return b;
                        }
                        break;
                    }
                    if (v instanceof String) return ((String) v).getBytes("UTF-8");
                    break;
                default:
            }
        } catch (NumberFormatException | IOException e) {
            // left as it is: the database reports the mismatch
        }
        return v;
    }

    public static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object p = params.get(i);
            if (p instanceof InputStream) {
                ps.setBinaryStream(i + 1, (InputStream) p);
            } else {
                ps.setObject(i + 1, p);
            }
        }
    }

    // ---- criteria on rows in memory -----------------------------------------------------------------

    /** Whether a row (its values by column name) meets the Criteria. */
    public static boolean matches(Criteria c, Function<String, Object> row) {
        if (c == null) {
            return true;
        }
        if (c.negated) {
            return !matches(c.left, row);
        }
        if (c.operator != null) {
            return "AND".equals(c.operator) ? matches(c.left, row) && matches(c.right, row) : matches(c.left, row) || matches(c.right, row);
        }
        Object actual = row.apply(c.column.columnName);
        Object v = c.value instanceof Column ? row.apply(((Column) c.value).columnName) : c.value;
        List<Object> list = asList(v);
        switch (c.comparator) {
            case QueryConstants.IN:
            case QueryConstants.NOT_IN:
            case QueryConstants.EQUAL:
            case QueryConstants.NOT_EQUAL: {
                boolean in = false;
                for (Object o : list != null ? list : java.util.Collections.singletonList(v)) {
                    in |= compare(actual, o, c.caseSensitive) == 0;
                }
                return (c.comparator == QueryConstants.IN || c.comparator == QueryConstants.EQUAL) == in;
            }
            case QueryConstants.LIKE:
            case QueryConstants.NOT_LIKE:
            case QueryConstants.CONTAINS: {
                if (actual == null) {
                    return false;
                }
                String a = actual.toString();
                String p = String.valueOf(v);
                if (!c.caseSensitive) {
                    a = a.toLowerCase(Locale.ROOT);
                    p = p.toLowerCase(Locale.ROOT);
                }
                boolean m = c.comparator == QueryConstants.CONTAINS ? a.contains(p)
                        : a.matches(("\\Q" + p.replace("*", "\\E.*\\Q") + "\\E"));
                return (c.comparator != QueryConstants.NOT_LIKE) == m;
            }
            default: {
                int r = compare(actual, v, c.caseSensitive);
                if (r == Integer.MIN_VALUE) {
                    return false;
                }
                switch (c.comparator) {
                    case QueryConstants.GREATER_EQUAL: return r >= 0;
                    case QueryConstants.GREATER_THAN: return r > 0;
                    case QueryConstants.LESS_EQUAL: return r <= 0;
                    case QueryConstants.LESS_THAN: return r < 0;
                    default: throw new IllegalArgumentException("Unsupported comparator " + c.comparator);
                }
            }
        }
    }

    /** Compares two values across the number / text / other types; Integer.MIN_VALUE when either is null. */
    private static int compare(Object a, Object b, boolean caseSensitive) {
        if (a == null || b == null) {
            return a == b ? 0 : Integer.MIN_VALUE;
        }
        try {
            if (a instanceof Number || b instanceof Number) {
                return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
            }
        } catch (NumberFormatException e) {
            // not both numbers: compared as text below
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.valueOf(a.toString()).equals(Boolean.valueOf(b.toString())) ? 0 : 1;
        }
        if (a instanceof java.util.Date && b instanceof java.util.Date) {
            return ((java.util.Date) a).compareTo((java.util.Date) b);
        }
        return caseSensitive ? a.toString().compareTo(b.toString()) : a.toString().compareToIgnoreCase(b.toString());
    }

    private static boolean containsIgnoreCase(List<String> l, String s) {
        for (String x : l) {
            if (x.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }
}
