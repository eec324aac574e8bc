/*
 * Exports tables from the old VW database to CSV files and checks whether an old table's columns
 * fit a router type. setVWDBVersion reads the server version and stores the older-version flag in
 * VWDBUtil; exportRawTable then uses that flag and VWDBUtil.isLocalDB to either run INSERT INTO
 * EXTERNAL CSV over the given connection or build a COPY statement from the table's ordered
 * columns and run it through VWDBUtil's shell command. verifyRouterType maps a router type number
 * to the optional columns it needs and compares them with those listed in iicolumns, with all
 * column lookups going through one parameterized query builder.
 */
package com.adventnet.netflow.vwmigration;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VWDataExportHandler {

	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow.vectorwise.vwmigration");

	private static volatile VWDataExportHandler instance = null;

	/**
	 * The only columns compareColumnNames fetches; other columns of the old table play no part in
	 * the comparison.
	 */
	private String[] columnNamesToVerify = new String[]{"xlatedsrc_addr_id", "is_multicast", "ipv6_src_addr"};

	//Router type to column names (ASA = 95, Multicast = 97, ASA_IPV6 = 94, MULTICAST_IPV6 = 98, Netflow IPV6 = 96)
	private List<String> asaIpv6List = null;
	/**
	 * Per router type, the exact subset of columnNamesToVerify the old table must have; filled
	 * once in the constructor.
	 */
	private List<String> multicastIpv6List = null;
	private List<String> asaList = null;
	private List<String> multicastList = null;
	private List<String> ipv6List = null;

	private VWDataExportHandler() {
		asaIpv6List = new ArrayList<>();
		asaIpv6List.add("xlatedsrc_addr_id");
		asaIpv6List.add("ipv6_src_addr");

		multicastIpv6List = new ArrayList<>();
		multicastIpv6List.add("is_multicast");
		multicastIpv6List.add("ipv6_src_addr");

		asaList = new ArrayList<>();
		asaList.add("xlatedsrc_addr_id");

		multicastList = new ArrayList<>();
		multicastList.add("is_multicast");

		ipv6List = new ArrayList<>();
		ipv6List.add("ipv6_src_addr");
	}

	/**
	 * The volatile field with a second null check under the class lock makes all callers share one
	 * instance.
	 */
	public static VWDataExportHandler getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (VWDataExportHandler.class) {
			if (instance == null) {
				instance = new VWDataExportHandler();
			}
		}
		return instance;
	}

	/**
	 * The doubled single quotes put a quoted 1 inside the SQL string literal passed to the engine.
	 */
	private String getParallelismQuery() {
		return "CALL VECTORWISE(SETCONF 'engine, max_parallelism_level, ''1''' )";
	}

	/**
	 * Applies the setting to the caller's connection; only the statement is closed, and SQL errors
	 * propagate.
	 */
	public void setVWParallelismInDBConnection(Connection oldCon) throws Exception {
		Statement stmt = null;
		try {

			String query = getParallelismQuery();
			LOGGER.log(Level.INFO, "Setting VW max_parallelism : {0} ", query);

			stmt = oldCon.createStatement();
			stmt.executeUpdate(query);

		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Failures are printed and leave version null, and then the flag in VWDBUtil is left
	 * untouched. A version containing 3.5 or 2.5 sets the older flag true; any other non-empty
	 * version sets it false.
	 */
	public void setVWDBVersion(Connection oldConn) {

		String version = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			String query = "SELECT DBMSINFO('_VERSION') as version";
			stmt = oldConn.createStatement();
			LOGGER.log(Level.INFO, "Executing : {0}", new Object[]{query});
			rs = stmt.executeQuery(query);
			if (rs.next()) {
				version = rs.getString("version").trim();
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		LOGGER.log(Level.INFO, "Version from database : {0}", new Object[]{version});
		if (version != null && version.length() > 0) {
			VWDBUtil.getInstance().setVWVersion(version.contains("3.5") || version.contains("2.5"));
		}
	}

	/**
	 * Writes every column with NULL as the null marker and comma separators; the \n in the Java
	 * literal places a real newline inside the quoted record separator.
	 */
	private String getExportQuery(String tableName, String filePath) {
		return "INSERT INTO EXTERNAL CSV '" + filePath + "' SELECT * FROM " + tableName + " WITH NULL_MARKER='NULL', FIELD_SEPARATOR=',', RECORD_SEPARATOR='\n'";
	}

	/**
	 * Columns come back in column_sequence order, so the COPY field list follows the table's
	 * layout.
	 */
	private String getCopyQueryForOlderVersion(Connection oldConn, String tableName, String filePath) {

		List<String> tableColumnList = getAvailableColumnNames(oldConn, tableName, null, "column_sequence");

		return prepareCopyQueryForOlderVersion(tableName, filePath, tableColumnList);
	}

	/**
	 * Each column gets =c0COMMA, and then the last suffix is cut and replaced by =c0NL, e.g.
	 * columns a,b of table t give COPY t ( a=c0COMMA,b=c0NL ) INTO 'path'. An empty list makes
	 * lastIndexOf return -1, so delete throws StringIndexOutOfBoundsException.
	 */
	private String prepareCopyQueryForOlderVersion(String tableName, String filePath, List<String> tableColumnList) {

		StringBuilder str = new StringBuilder("COPY ");
		str.append(tableName).append(" ( ");
		for (String columnName : tableColumnList) {
			str.append(columnName).append("=c0COMMA,");
		}
		str.delete(str.lastIndexOf("=c0COMMA,"), str.length());
		str.append("=c0NL ) INTO '").append(filePath).append("'");

		return str.toString();
	}

	/**
	 * Logs the affected row count and elapsed time; errors propagate once the statement is closed.
	 */
	private void executeQuery(Connection oldCon, String query) throws Exception {

		Statement stmt = null;
		try {

			long time = System.currentTimeMillis();
			LOGGER.log(Level.INFO, "Export query : {0} ", query);

			stmt = oldCon.createStatement();
			int count = stmt.executeUpdate(query);

			LOGGER.log(Level.INFO, "Export updated count : {0}, timetaken (ms) : {1} ", new Object[]{count, (System.currentTimeMillis() - time)});

		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Takes the shell COPY path when the older flag is set or the database is remote; otherwise
	 * INSERT INTO EXTERNAL CSV runs on oldConn and retValue stays 0. A non-zero exit code from the
	 * shell path, including -1 when it could not start, becomes an Exception.
	 */
	public void exportRawTable(Connection oldConn, String tableName, String filePath) throws Exception {

		File file = new File(filePath);
		String canonicalFilePath = file.getCanonicalPath();
		int retValue = 0;

		if (VWDBUtil.getInstance().isOlderThreePointFiveVersion() || !VWDBUtil.getInstance().isLocalDB()) {
			retValue = VWDBUtil.getInstance().executeExportCommand(tableName, canonicalFilePath, getCopyQueryForOlderVersion(oldConn, tableName, canonicalFilePath));
		} else {
			if (VWDBUtil.getInstance().isLocalDB()) {
				executeQuery(oldConn, getExportQuery(tableName, canonicalFilePath));
			}
		}

		if (retValue != 0) {
			throw new Exception("Export command failed with exit code " + retValue);
		}
	}

	/**
	 * Types 94 to 98 each need a fixed column set; any other type returns true with no lookup and
	 * no logging. A failed lookup surfaces as the RuntimeException from getAvailableColumnNames.
	 */
	public boolean verifyRouterType(Connection oldConn, String tableName, int rType) {

		boolean isOldTableHasSameRouterType = false;
		boolean defaultSwitchCase = false;

		// Comparing router type with old router type table
		switch (rType) {
			case 95:
				isOldTableHasSameRouterType = compareColumnNames(asaList, oldConn, tableName);
				break;

			case 97:
				isOldTableHasSameRouterType = compareColumnNames(multicastList, oldConn, tableName);
				break;

			case 94:
				isOldTableHasSameRouterType = compareColumnNames(asaIpv6List, oldConn, tableName);
				break;

			case 98:
				isOldTableHasSameRouterType = compareColumnNames(multicastIpv6List, oldConn, tableName);
				break;

			case 96:
				isOldTableHasSameRouterType = compareColumnNames(ipv6List, oldConn, tableName);
				break;

			default:
				isOldTableHasSameRouterType = true;
				defaultSwitchCase = true;
				break;
		}

		if (!defaultSwitchCase) {
			LOGGER.log(Level.INFO, "VerifyRouterType : tableName {0}, rType {1}, isOldTableHasSameRouterType {2}", new Object[]{tableName, rType, isOldTableHasSameRouterType});
		}
		return isOldTableHasSameRouterType;
	}

	/**
	 * Removes each expected name from the fetched list and returns false at the first one missing;
	 * any leftover means the old table has extra optional columns, which also gives false. E.g.
	 * type 95 expects xlatedsrc_addr_id; if the table also has is_multicast, that name remains and
	 * the result is false.
	 */
	private boolean compareColumnNames(List<String> rTypeColumnNames, Connection oldConn, String tableName) {

		List<String> oldDBTableColumnNames = getAvailableColumnNames(oldConn, tableName, columnNamesToVerify, null);

		LOGGER.log(Level.INFO, "Comparing table {0} for old table columnName {1} with new table columnNames {2}", new Object[]{tableName, oldDBTableColumnNames, rTypeColumnNames});

		for (String columnName : rTypeColumnNames) {
			if (!oldDBTableColumnNames.remove(columnName)) {
				LOGGER.log(Level.INFO, "Missing column {0} in old table {1} with new rTypeColumnNames {2}", new Object[]{columnName, tableName, rTypeColumnNames});
				return false;
			}
		}

		if (!oldDBTableColumnNames.isEmpty()) {
			LOGGER.log(Level.INFO, "Found extra column {0} in old table {1} with new rTypeColumnNames {2}", new Object[]{oldDBTableColumnNames, tableName, rTypeColumnNames});
		}

		return oldDBTableColumnNames.isEmpty();
	}

	/**
	 * Never returns null; a lookup failure is thrown as a RuntimeException.
	 */
	private List<String> getAvailableColumnNames(Connection oldConn, String tableName, String[] columnNamesToVerify, String orderbyColumnName) {

		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List<String> oldDBTableColumnNames = new ArrayList<>();

		try {
			LinkedList<String> whereCri = new LinkedList<>();
			// whereCri receives the bind values in the same order as the ? placeholders, and the
			// loop binds them from index 1 in that order.
			String query = getQueryToCheckColumnName(tableName, columnNamesToVerify, null, whereCri, orderbyColumnName);
			pStmt = oldConn.prepareStatement(query);
			int i = 1;
			Iterator<String> itr = whereCri.iterator();
			while (itr.hasNext()) {
				String pValues = itr.next();
				pStmt.setString(i++, pValues);
			}
			LOGGER.log(Level.FINE, "Executing : {0}, whereCri {1} ", new Object[]{query.toString(), whereCri});
			rs = pStmt.executeQuery();

			while (rs.next()) {
				// Trimmed so padded catalog values compare equal to the plain names in the lists.
				String oldColumnName = rs.getString("column_name").trim();
				oldDBTableColumnNames.add(oldColumnName);
			}

		} catch (Exception e) {
			throw new RuntimeException("Column lookup failed for table " + tableName, e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pStmt != null) {
					pStmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return oldDBTableColumnNames;
	}

	/**
	 * Every bind value is lower-cased and added to whereCri in placeholder order, e.g. table T
	 * with includes {a,b} gives table_name=? and column_name in ( ? ,? ) with whereCri [t, a, b].
	 * The order by column is concatenated rather than bound.
	 */
	private String getQueryToCheckColumnName(String tableName, String includeColNames[], String excludeColumnNames[], LinkedList<String> whereCri, String oderbyColumn) {
		StringBuilder str = new StringBuilder();
		str.append("select column_name from iicolumns where table_name=? ");
		whereCri.add(tableName.toLowerCase());
		if ((includeColNames != null) && (includeColNames.length > 0)) {
			str.append(" and column_name in ( ? ");
			whereCri.add(includeColNames[0].toLowerCase());
			for (int i = 1; i < includeColNames.length; i++) {
				str.append(" ,? ");
				whereCri.add(includeColNames[i].toLowerCase());
			}
			str.append(" ) ");
		}

		if ((excludeColumnNames != null) && (excludeColumnNames.length > 0)) {
			str.append(" and column_name not in ( ? ");
			whereCri.add(excludeColumnNames[0].toLowerCase());
			for (int i = 1; i < excludeColumnNames.length; i++) {
				str.append(" ,? ");
				whereCri.add(excludeColumnNames[i].toLowerCase());
			}
			str.append(" ) ");
		}

		if (oderbyColumn != null) {
			str.append(" order by ").append(oderbyColumn);
		}

		return str.toString();
	}
}
