/*
 * Writes a troubleshooting dump of database contents to troubleshooting/Info.log under
 * server.home. main stamps one timestamp, loads connection settings through ConnectionUtil, opens
 * the log for appending, and hands control to parseXmlAndExecute, which reads query definitions
 * from an XML file in the same folder. That method handles METAQUERY, COUNTALONE and QUERY
 * elements in that order. Each query runs on its own connection from ConnectionUtil.getConnection,
 * closed when it finishes. The static writer and timestamp must be set before parsing starts,
 * which main does first.
 */
package com.adventnet.netflow.dbutils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DBInfo {

	/**
	 * Both paths are built once when the class loads, from the server.home property as it is at
	 * that moment.
	 */
	private static String fileName = System.getProperty("server.home")
	+ File.separator + "troubleshooting" + File.separator
	+ "DBInfoQueries_mssql.xml";

	private static String outFileName = System.getProperty("server.home")
	+ File.separator + "troubleshooting" + File.separator + "Info.log";

	private static BufferedWriter out;

	/**
	 * One timestamp set in main and written into every section header, so all sections of a run
	 * share it.
	 */
	private static Timestamp ts;

	public static void parseXmlAndExecute() {

		try {
			File file = new File(fileName);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			doc.getDocumentElement().normalize();

			System.out
			.println("------------------------------------------------------------------------");
			out.write("Getting Info From the DB " + ts);
			out
			.write("\n------------------------------------------------------------------------\n");

			System.out
			.println("------------------------------------------------------------------------");

			System.out
			.println("=======================================================================");

			// Processing the META Query.
			NodeList nodeMetaLst = doc.getElementsByTagName("METAQUERY");

			// Each METAQUERY's EXACTQRY must return table names in its first column, and
			// executeForMetaQuery then summarises each of those tables.
			for (int j = 0; j < nodeMetaLst.getLength(); j++) {
				Node qryNode = nodeMetaLst.item(j);
				Element fstQry = (Element) qryNode;
				// Getting the attributes for the query.

				String heading = fstQry.getAttribute("HEADING");
				System.out.println(heading + " Entries");
				String query = fstQry.getAttribute("EXACTQRY");
				executeForMetaQuery(query);
			}

			// The count alone TAG
			NodeList countLst = doc.getElementsByTagName("COUNTALONE");
			System.out.println("The length of count alone is "
					+ countLst.getLength());

			for (int k = 0; k < countLst.getLength(); k++) {
				Node qryNode = countLst.item(k);
				Element fstQry = (Element) qryNode;
				// Getting the attributes for the query.

				String heading = fstQry.getAttribute("HEADING");
				// TABLENAMES is a comma-separated list, and each name gets a count(*) written
				// under its own header.
				String[] tblNames = tokenizeString(fstQry
						.getAttribute("TABLENAMES"));
				for (int i = 0; i < tblNames.length; i++) {
					System.out.println("Info obtained for " + tblNames[i]);
					out.write("\n" + tblNames[i] + " - " + ts
							+ "\ncount(*)\n");
					executeQuery("select count(*) from " + tblNames[i], 1);
					out
					.write("\n-----------------------------------------------------------------------------------\n");
				}

			}

			// Normal Queries where COLUMNNAMES required.
			NodeList nodeLst = doc.getElementsByTagName("QUERY");

			for (int s = 0; s < nodeLst.getLength(); s++) {
				Node qryNode = nodeLst.item(s);
				Element fstQry = (Element) qryNode;
				// Getting the attributes for the query.

				String heading = fstQry.getAttribute("HEADING");
				System.out.println(heading);

				String subHeading = fstQry.getAttribute("SUBHEADING");
				out.write(subHeading);
				out
				.write("\n-----------------------------------------------------------------------------------\n");
				String[] clmNames = tokenizeString(fstQry
						.getAttribute("COLUMNNAMES"));

				// COLUMNNAMES only supplies the header row; the number of values printed per row
				// comes from COLUMNS, which must parse as an integer, or the exception ends
				// processing of every remaining element.
				for (int i = 0; i < clmNames.length; i++) {
					out.write(clmNames[i] + "\t");
				}

				int noOfClms = Integer
				.parseInt(fstQry.getAttribute("COLUMNS"));
				String query = fstQry.getAttribute("EXACTQRY");
				executeQuery(query, noOfClms);
				out
				.write("\n-----------------------------------------------------------------------------------\n");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs query to get table names and, for each table, writes its row count and its earliest and
	 * latest COLLECTION_TIME, so every listed table needs that column. The inner query uses a
	 * second Statement because running another query on stmt would close rs while it is still
	 * being read.
	 */
	public static void executeForMetaQuery(String query) {
		int noOfClms = 3;
		String result = "";
		ResultSet rs = null, rs1 = null;
		Connection conn = null;
		Statement stmt = null, stmt1 = null;
		try {
			conn = com.adventnet.netflow.dbutils.ConnectionUtil
			.getConnection();

			stmt = conn.createStatement();
			stmt1 = conn.createStatement();
			rs = stmt.executeQuery(query);

			while (rs.next()) {
				String tblName = rs.getString(1);
				out.write("\n" + tblName + " " + ts
						+ "\ncount(*)\tMIN(COLLECTION_TIME)\tMAX(COLLECTION_TIME)\n");
				rs1 = stmt1
				.executeQuery("select count(*),MIN(COLLECTION_TIME),MAX(COLLECTION_TIME) from "
						+ tblName);
				while (rs1.next()) {
					for (int i = 1; i <= noOfClms; i++) {
						String clValue1 = rs1.getString(i);
						out.write(clValue1 + "\t");
					}
					out
					.write("\n------------------------------------------------------------------------");

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (rs1 != null) {
					rs1.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (stmt1 != null) {
					stmt1.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ee) {
				// ignore
			}
		}

	}

	/**
	 * Writes each result row on a new line as its first noOfClms column values, each followed by a
	 * tab, and SQL NULL is written as the text null. Errors are printed and swallowed, so rows
	 * already written stay in the log.
	 */
	public static void executeQuery(String query, int noOfClms) {
		String result = "";
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = com.adventnet.netflow.dbutils.ConnectionUtil
			.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);

			while (rs.next()) {
				out.write("\n");
				for (int i = 1; i <= noOfClms; i++) {
					String clValue = rs.getString(i);
					out.write(clValue + "\t");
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
			} catch (Exception ee) {
				// ignore
			}
		}

	}

	/**
	 * Splits on commas with StringTokenizer, which drops empty pieces and keeps spaces: "A,,B"
	 * gives [A, B] and "A, B" gives [A, " B"]. An empty or absent attribute gives an empty array.
	 */
	private static String[] tokenizeString(String str) {
		StringTokenizer token = new StringTokenizer(str, ",");
		int length = token.countTokens();
		String[] s = new String[length];
		for (int i = 0; i < length; i++) {
			s[i] = token.nextToken();
		}
		return s;
	}

	public static void main(String args[]) {
		try {
			ts = new Timestamp(System.currentTimeMillis());
			ConnectionUtil.getDBServerInfo();
			ConnectionUtil.parseDSFile();
			// The log is opened in append mode, so each run adds to the output of earlier runs.
			out = new BufferedWriter(new FileWriter(outFileName, true));
			parseXmlAndExecute();
			out.close();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
}
