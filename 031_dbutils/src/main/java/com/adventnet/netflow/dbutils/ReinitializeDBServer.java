/*
 * Drives a reinitialization of the configured database. reinit finds the server home and reads the
 * active adapter from datasource-configuration.xml. It then passes the matching -ds.xml file, the
 * adapter class and the SQL generator to ReinitializeDB.main with "droptables" set to "all". For
 * mssql it then drops two functions and a stored procedure, and finally deletes a troubleshooting
 * log. main prints any exception instead of rethrowing it.
 */
package com.adventnet.netflow.dbutils;

import com.adventnet.db.tools.ReinitializeDB;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ReinitializeDBServer {

	private String separator = File.separator;

	public static void main(final String[] args) {
		try {
			try {
				final ReinitializeDBServer dbserver = new ReinitializeDBServer();
				dbserver.reinit();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void reinit() throws Exception {
		// The server.home property wins. Otherwise the parent of the working folder is used, so
		// the tool must be started one folder below the server home.
		String serverHome = System.getProperty("server.home");
		if (serverHome == null) {
			serverHome = System.getProperty("user.dir") + this.separator + "..";
		}
		String dsconf = serverHome + this.separator + "server" + this.separator + "default" + this.separator + "conf";
		dsconf = dsconf + this.separator + "datasource-configuration.xml";
		final Hashtable hash = this.getActiveDBServerInfo(dsconf);
		final String dbserver = (String) hash.get("DBSERVER");
		String dsfile = serverHome + this.separator + "server" + this.separator + "default" + this.separator + "deploy";
		// The adapter name picks the datasource file; for example, "mssql" gives
		// server/default/deploy/mssql-ds.xml.
		dsfile = dsfile + this.separator + dbserver + "-ds.xml";

		// Key/value pairs for ReinitializeDB. When the configuration has no sqlgenerator entry,
		// SQLGEN is absent from the table and its slot holds null.
		final String[] args = { "DSFILE", dsfile, "DBADAPTER", (String) hash.get("ADAPTER"), "SQLGENERATOR", (String) hash.get("SQLGEN"), "SETDBHOMEARG", "false",
				"droptables", "all" };
		System.out.println(" dsfile = " + dsfile);
		System.out.println(" ADAPTER = " + hash.get("ADAPTER"));
		System.out.println(" SQLGEN = " + hash.get("SQLGEN"));
		System.out.println("Ready...");
		ReinitializeDB.main(args);
		// Runs only after ReinitializeDB.main has returned, and only for an adapter named exactly
		// "mssql".
		if (dbserver.equals("mssql")) {
			ReinitializeDBServer.dropProceduresAndFunctions();
		}
		this.deldefipChkFile(serverHome);
	}

	/**
	 * Loads the mssql datasource through ConnectionUtil before asking it for a connection. The
	 * three drops share one try block, so if one fails, for example because INET_NTOA no longer
	 * exists, the later drops are skipped and the error is printed.
	 */
	private static void dropProceduresAndFunctions() {
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		String qry = null;
		try {
			ConnectionUtil.parseDSFile("mssql");
			conn = ConnectionUtil.getConnection();
			stmt = conn.createStatement();
			qry = "DROP FUNCTION INET_NTOA ";
			stmt.executeUpdate(qry);
			qry = "DROP FUNCTION INET_ATON ";
			stmt.executeUpdate(qry);
			qry = "DROP PROCEDURE sp_helpforeignkeys ";
			stmt.executeUpdate(qry);
		} catch (final Exception e) {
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
			} catch (final Exception ee) {
			}
		}
	}

	/**
	 * Takes the name and classname of the first adapter element as DBSERVER and ADAPTER; a file
	 * with no adapter element makes element null and throws. The loops go three levels below
	 * adapter, skipping text nodes (node type 3), and track the text of each deepest element in
	 * name.
	 */
	private Hashtable getActiveDBServerInfo(final String dsfile) throws Exception {

		final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

		final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		// every external entity is resolved to an empty local file
		docBuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(final String publicId, final String systemId) {
				try {
					// Creates an empty localhost.dtd in the working folder, which stays there.
					// Returning null after a failure lets the parser resolve the entity itself.
					new File("localhost.dtd").createNewFile();
					return new InputSource(new FileInputStream("localhost.dtd"));
				} catch (final Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});

		final Document doc = docBuilder.parse(dsfile);

		final NodeList adapter = doc.getElementsByTagName("adapter");
		final Element element = (Element) adapter.item(0);
		final Hashtable hash = new Hashtable(3);
		hash.put("DBSERVER", element.getAttribute("name"));
		hash.put("ADAPTER", element.getAttribute("classname"));
		final NodeList adapter_child = adapter.item(0).getChildNodes();
		final int len = adapter_child.getLength();
		for (int i = 0; i < len; i++) {
			final Node property = adapter_child.item(i);
			if (property.getNodeType() != 3) {
				final NodeList property_child = property.getChildNodes();
				final int len_pro = property_child.getLength();
				for (int j = 0; j < len_pro; j++) {
					final Node property_chd = property_child.item(j);
					if (property_chd.getNodeType() != 3) {
						final NodeList name_value = property_chd.getChildNodes();
						final int len_name_val = name_value.getLength();
						String name = null;
						for (int k = 0; k < len_name_val; k++) {
							final Node nv_chd = name_value.item(k);
							if (nv_chd.getNodeType() != 3) {
								// the element following a "sqlgenerator" name holds its value
								if ("sqlgenerator".equals(name)) {
									hash.put("SQLGEN", nv_chd.getFirstChild().getNodeValue());
								}
								name = nv_chd.getFirstChild().getNodeValue();
							}
						}
					}
				}
			}
		}
		return hash;
	}

	/**
	 * Deletes troubleshooting/chkdefipgrp.log under the given server home only if it exists, so a
	 * missing file is not reported.
	 */
	public void deldefipChkFile(final String serverHome) {
		final String fs = File.separator;
		final String fname = serverHome + fs + "troubleshooting" + fs + "chkdefipgrp.log";

		try {
			final File f = new File(fname);
			if (f.exists()) {
				f.delete();
			}

		} catch (final Exception e) {
			System.out.println("couldnt able to delete chkdefipgrp.log " + e);
		}
	}
}
