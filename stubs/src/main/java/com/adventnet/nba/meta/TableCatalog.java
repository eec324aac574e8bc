// Stand-in plumbing for the behaviour-analysis engine's catalogs: a catalog of the rows of one
// database table, each row an ID and a NAME plus its other columns, read with plain JDBC through
// the data-access framework's RelationalAPI connection. A catalog loads on first use; reinit loads
// it again. A table that cannot be read leaves the catalog empty (a warning is logged).
package com.adventnet.nba.meta;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TableCatalog implements Catalog
{
	protected static final Logger LOGGER = Logger.getLogger("nba");

	private final String table;
	private volatile boolean loaded = false;
	private LinkedHashMap<Integer, Map<String, Object>> rows = new LinkedHashMap<Integer, Map<String, Object>>();
	private HashMap<String, Integer> ids = new HashMap<String, Integer>();

	protected TableCatalog(String table)
	{
		this.table = table;
	}

	public synchronized void reinit()
	{
		LinkedHashMap<Integer, Map<String, Object>> newrows = new LinkedHashMap<Integer, Map<String, Object>>();
		HashMap<String, Integer> newids = new HashMap<String, Integer>();
		List<Map<String, Object>> list = select("select * from " + table + " order by ID");
		for (Map<String, Object> row : list) {
			Integer id = toInteger(row.get("ID"));
			if (id == null) {
				continue;
			}
			newrows.put(id, row);
			String name = toStr(row.get("NAME"));
			if (name != null) {
				newids.put(name, id);
			}
		}
		rows = newrows;
		ids = newids;
		loaded = true;
		loaded(rows.values());
	}

	/**
	 * Called after each load with the rows read.
	 */
	protected void loaded(Collection<Map<String, Object>> rows)
	{
	}

	public synchronized void clear()
	{
		rows = new LinkedHashMap<Integer, Map<String, Object>>();
		ids = new HashMap<String, Integer>();
		loaded = false;
		loaded(rows.values());
	}

	public boolean isInit()
	{
		return loaded && !rows.isEmpty();
	}

	protected void ensureLoaded()
	{
		if (!loaded) {
			synchronized (this) {
				if (!loaded) {
					reinit();
				}
			}
		}
	}

	public Integer getId(String name)
	{
		ensureLoaded();
		return (name == null) ? null : ids.get(name);
	}

	public String getName(Integer id)
	{
		Map<String, Object> row = getRow(id);
		return (row == null) ? null : toStr(row.get("NAME"));
	}

	protected Map<String, Object> getRow(Integer id)
	{
		ensureLoaded();
		return (id == null) ? null : rows.get(id);
	}

	protected Collection<Map<String, Object>> getRows()
	{
		ensureLoaded();
		return rows.values();
	}

	// ---- JDBC ----

	/**
	 * Rows of a query as maps from upper-case column label to value; an empty list when the query
	 * fails.
	 */
	public static List<Map<String, Object>> select(String sql, Object... params)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Connection con = null;
		try {
			con = RelationalAPI.getInstance().getConnection();
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int c = 1; c <= md.getColumnCount(); c++) {
					row.put(md.getColumnLabel(c).toUpperCase(), rs.getObject(c));
				}
				list.add(row);
			}
			rs.close();
			ps.close();
		}
		catch (Exception ex) {
			LOGGER.warning("NBA query failed: " + sql + ": " + ex);
		}
		finally {
			close(con);
		}
		return list;
	}

	/**
	 * Runs an update; the number of rows changed, or -1 when it fails.
	 */
	public static int execute(String sql, Object... params)
	{
		Connection con = null;
		try {
			con = RelationalAPI.getInstance().getConnection();
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			int n = ps.executeUpdate();
			ps.close();
			return n;
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "NBA catalog update failed: " + sql, ex);
			return -1;
		}
		finally {
			close(con);
		}
	}

	private static void close(Connection con)
	{
		try {
			if (con != null) {
				con.close();
			}
		}
		catch (Exception ex) {
			LOGGER.log(Level.FINE, "closing connection", ex);
		}
	}

	public static Integer toInteger(Object value)
	{
		if (value instanceof Number) {
			return Integer.valueOf(((Number)value).intValue());
		}
		if (value instanceof String) {
			try {
				return Integer.valueOf(((String)value).trim());
			}
			catch (NumberFormatException ex) {
				return null;
			}
		}
		return null;
	}

	public static String toStr(Object value)
	{
		return (value == null) ? null : value.toString();
	}
}
