/*
 * Loads database connection settings from the server's conf/database_params.conf into static
 * fields and opens a JDBC connection from them. getConnection first detects the server kind from
 * the url line through getDBServerInfo and getDBType. It then calls parseDSFile to fill the
 * driver, URL, user and decrypted password, picks an adapter for that server kind, and connects,
 * setting the database up and retrying once on failure. All settings, the last connection and the
 * last adapter live in shared static fields, so the getters return whatever the most recent
 * parseDSFile call stored, or null before it. The remaining helpers map a server name to a numeric
 * type code and build a drop-table statement for it.
 */
package com.adventnet.netflow.dbutils;

import com.adventnet.db.adapter.DBAdapter;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ConnectionUtil {

    /**
     * Set by parseDSFile from the drivername line and loaded with Class.forName before each
     * connect attempt.
     */
    public static String driver;

    public static String dbserver;

    /**
     * Taken from the url line, which getDBType also scans for sqlserver or postgres to pick the
     * server kind.
     */
    public static String connectionURL;

    public static String username;

    /**
     * Holds the decrypted value, and becomes an empty string when the file has no password line,
     * so the driver is handed a non-null password.
     */
    public static String password;

    public static String mssqlurl;

    public static String mysqlurl;

    public static String mysqluser;

    public static String mysqlpwd;

    public static String mssqluser;

    /**
     * Decrypted like password, while mysqlpwd and postgrespwd are kept exactly as read from the
     * file.
     */
    public static String mssqlpwd;

    public static String postgresurl;

    public static String postgresuser;

    public static String postgrespwd;

    public static String characterEncoding;

    public static String seperator = File.separator;

    /**
     * Last connection opened by getConnection; each call replaces it with a new one.
     */
    public static Connection conn;

    /**
     * Set by getDBAdapter on every getConnection call and used there to set the database up when
     * the first connect fails.
     */
    public static DBAdapter dbAdapter;

    /**
     * Codes returned by checkDBType, which uses -1 for a name it does not recognise.
     */
    public static final short DBTYPE_PSQL = 0;

    public static final short DBTYPE_MSSQL = 1;

    public static final short DBTYPE_MYSQL = 2;

    public static final short DBTYPE_VECTOR = 3;

    /**
     * Statement fragments padded with spaces so they join around a table name, e.g. ALTERTABLE + t
     * + DISABLETRIGALL gives ALTER TABLE t DISABLE TRIGGER ALL.
     */
    public static final String ALTERTABLE = "ALTER TABLE ";

    public static final String ENABLETRIGALL = " ENABLE TRIGGER ALL ";

    public static final String DISABLETRIGALL = " DISABLE TRIGGER ALL ";

    // For MSSQL - if exists ( select * from sysobjects where name like
    // 'DummyTable' and xtype='u') drop table DummyTable
    public static final String DROPTABLE = "DROP TABLE IF EXISTS ";

    /**
     * TABLEEXISTS and TABLEXTYPE wrap a table name twice to form the conditional drop used for
     * MSSQL in getDropTblQuery.
     */
    public static final String TABLEEXISTS = "if exists ( select * from sysobjects where name like '";

    public static final String TABLEXTYPE = "' and xtype='u') drop table ";

    public static Connection getConnection() throws Exception {
        // The server kind must be known before the adapter is chosen below; it is read from the
        // url line separately from parseDSFile.
        dbserver = getDBServerInfo();

        // Fills driver, connectionURL, username and password, which both connect attempts below
        // rely on.
        parseDSFile();
        dbAdapter = getDBAdapter(dbserver);
        try {
            Class.forName(driver);
            conn = DriverManager.getConnection(connectionURL, username,
                    password);
        } catch (Exception e) {
            System.out.println("Database not started. .........");
            e.printStackTrace();
            // After the first failure the adapter is asked to set the database up, then after a
            // one-second pause the connect is tried once more; a second failure is thrown to the
            // caller.
            dbAdapter.setUpDB(connectionURL, username, password);
            Thread.sleep(1000);
            Class.forName(driver);
            conn = DriverManager.getConnection(connectionURL, username,
                    password);
        }

        return conn;
    }

    /**
     * Reads the conf file line by line and stores each recognised key=value in its static field.
     * Lines holding the key prefixed by # are skipped, and a later line for the same key
     * overwrites an earlier one. Errors are printed and swallowed, not thrown, so callers see only
     * whatever fields were filled.
     */
    public static void parseDSFile() throws Exception {
        Vector normalDsns = new Vector();
        FileInputStream fstream = null;
        DataInputStream in = null;
        BufferedReader br = null;
        URLClassLoader cl = null;
        try {
            String serverhome = System.getProperty("server.home");
            // A decryptor class is loaded from a jar under server.home/lib through its own class
            // loader, which the finally block closes.
            File file = new File(serverhome + File.separator + "lib"
                    + File.separator + "framework-tools.jar");
            String classToLoad = "com.zoho.framework.utils.crypto.EnDecryptImpl";
            URL jarUrl = new URL("file:" + file.getAbsolutePath());
            cl = new URLClassLoader(new URL[] { jarUrl });
            Class rBean = cl.loadClass(classToLoad);

            String dbType = System.getProperty("dbType");
            if (dbType == null) {
                dbType = "mysql";
            }

            String path = serverhome + File.separator + "conf" + File.separator
                    + "database_params.conf";

            // Get the object of DataInputStream
            fstream = new FileInputStream(path);
            in = new DataInputStream(fstream);
            br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                if (strLine.contains("drivername=")
                        && !strLine.contains("#drivername=")) {
                    // The value is everything after the key's length, e.g. drivername= is 11
                    // characters, so the key is expected at the very start of the line.
                    ConnectionUtil.driver = strLine.substring(11);
                }
                if (strLine.contains("username=")
                        && !strLine.contains("#username=")) {
                    ConnectionUtil.username = strLine.substring(9);
                }
                if (strLine.contains("password=")
                        && !strLine.contains("#password=")) {
                    ConnectionUtil.password = strLine.substring(9);
                    Class intParams[] = { String.class };
                    // Each password line creates a fresh decryptor through its no-argument
                    // constructor and passes the raw value to its decrypt(String) method.
                    Object rO = rBean.newInstance();
                    Method rM = rBean.getMethod("decrypt", intParams);
                    Object rOA[] = { ConnectionUtil.password };
                    ConnectionUtil.password = (String) rM.invoke(rO, rOA);
                }
                if (strLine.contains("url=") && !strLine.contains("#url=")) {
                    ConnectionUtil.connectionURL = strLine.substring(4);
                }
                if (strLine.contains("mysql=")
                        && !strLine.contains("#mysql=")) {
                    ConnectionUtil.mysqlurl = strLine.substring(6);
                }
                if (strLine.contains("mysqluser=")
                        && !strLine.contains("#mysqluser=")) {
                    ConnectionUtil.mysqluser = strLine.substring(10);
                }

                if (strLine.contains("mysqlpwd=")
                        && !strLine.contains("#mysqlpwd=")) {
                    ConnectionUtil.mysqlpwd = strLine.substring(9);
                }
                if (strLine.contains("mssql=")
                        && !strLine.contains("#mssql=")) {
                    ConnectionUtil.mssqlurl = strLine.substring(6);
                }
                if (strLine.contains("mssqluser=")
                        && !strLine.contains("#mssqluser=")) {
                    ConnectionUtil.mssqluser = strLine.substring(10);
                }

                if (strLine.contains("mssqlpwd=")
                        && !strLine.contains("#mssqlpwd=")) {
                    ConnectionUtil.mssqlpwd = strLine.substring(9);
                    Class intParams[] = { String.class };
                    Object rO = rBean.newInstance();
                    Method rM = rBean.getMethod("decrypt", intParams);
                    Object rOA[] = { ConnectionUtil.mssqlpwd };
                    ConnectionUtil.mssqlpwd = (String) rM.invoke(rO, rOA);
                }

                if (strLine.contains("postgres=")
                        && !strLine.contains("#postgres=")) {
                    ConnectionUtil.postgresurl = strLine.substring(9);
                }
                if (strLine.contains("postgresuser=")
                        && !strLine.contains("#postgresuser=")) {
                    ConnectionUtil.postgresuser = strLine.substring(13);
                }

                if (strLine.contains("postgrespwd=")
                        && !strLine.contains("#postgrespwd=")) {
                    ConnectionUtil.postgrespwd = strLine.substring(12);
                }

            }
            if (connectionURL.indexOf("sqlserver") != -1) {
                dbType = "mssql";
            }

            // Runs only after the whole file has been read, so null is replaced only when no
            // password line was found.
            if (ConnectionUtil.password == null) {
                ConnectionUtil.password = "";
            }
        } // End Of Try
        catch (Exception err) {
            System.out.println(" " + err.getMessage());
        } finally {
            try {
                if (cl != null) {
                    cl.close();
                }
                // Close the input stream
                in.close();
                fstream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return;
    }

    public static String getCharacterEncoding() {
        return ConnectionUtil.characterEncoding;
    }

    /**
     * These getters return the static fields as last set by parseDSFile and do no parsing of their
     * own.
     */
    public static String getUserName() {
        return ConnectionUtil.username;
    }

    public static String getPassword() {
        return ConnectionUtil.password;
    }

    public static String getConnectionURL() {
        return ConnectionUtil.connectionURL;
    }

    public static String getDriverName() {
        return ConnectionUtil.driver;
    }

    public static String getMSSQLUrl() {
        return ConnectionUtil.mssqlurl;
    }

    public static String getMYSQLUrl() {
        return ConnectionUtil.mysqlurl;
    }

    public static String getMYSQLUser() {
        return ConnectionUtil.mysqluser;
    }

    public static String getMYSQLPwd() {
        return ConnectionUtil.mysqlpwd;
    }

    public static String getMSSQLUser() {
        return ConnectionUtil.mssqluser;
    }

    public static String getMSSQLPwd() {
        return ConnectionUtil.mssqlpwd;
    }

    public static String getPOSTGRESUser() {
        return ConnectionUtil.postgresuser;
    }

    public static String getPOSTGRESPwd() {
        return ConnectionUtil.postgrespwd;
    }

    public static String getPOSTGRESUrl() {
        return ConnectionUtil.postgresurl;
    }

    /**
     * Reads the ConnectionURL key from a caller-supplied property map and returns null when the
     * key is absent.
     */
    public static String getConnectionURL(Map connectionProps) {
        return (String) connectionProps.get("ConnectionURL");
    }

    /**
     * Maps a server name to an adapter class and instantiates it through the current thread's
     * context class loader and its no-argument constructor, also storing it in dbAdapter.
     * postgres, mysql and mssql each select their own adapter, and any other value, including
     * null, keeps the MySQL default.
     */
    public static DBAdapter getDBAdapter(String dbserver) throws Exception {
        String dbAdapterClassName = "com.adventnet.db.adapter.mysql.MysqlDBAdapter";
        if ("postgres".equals(dbserver)) {
            dbAdapterClassName = "com.adventnet.db.adapter.postgres.PostgresDBAdapter";
        }
        if ("mysql".equals(dbserver)) {
            dbAdapterClassName = "com.adventnet.db.adapter.mysql.MysqlDBAdapter";
        } else if ("mssql".equals(dbserver)) {
            dbAdapterClassName = "com.adventnet.db.adapter.mssql.MssqlDBAdapter";
        }
        dbAdapter = (DBAdapter) Thread.currentThread().getContextClassLoader()
                .loadClass(dbAdapterClassName).newInstance();
        return dbAdapter;
    }

    /**
     * Returns the server kind from getDBType on the conf file under server.home, and falls back to
     * mysql if anything fails.
     */
    public static String getDBServerInfo() {
        String dbType = "mysql";
        String separator = File.separator;
        File nfHome = new File(System.getProperty("server.home"));
        String dsconf = nfHome + separator + "conf" + separator
                + "database_params.conf";

        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            docBuilder.setEntityResolver(new EntityResolver() {

                public InputSource resolveEntity(String publicId,
                        String systemId) {
                    try {
                        new File("localhost.dtd").createNewFile();
                        return new InputSource(new FileInputStream(
                                "localhost.dtd"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return null;
                }
            });

            dbType = getDBType(dsconf);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dbType;
    }

    public static String getDBType(String path) throws Exception {
        String dbType = "mysql";
        FileInputStream fstream = null;
        DataInputStream in = null;
        BufferedReader br = null;
        try {
            // Get the object of DataInputStream
            fstream = new FileInputStream(path);
            in = new DataInputStream(fstream);
            br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            String dbURL = "";
            while ((strLine = br.readLine()) != null) {
                if (strLine.contains("url=") && !strLine.contains("#url=")) {
                    dbURL = strLine.substring(4);
                }
            }
            if (dbURL.indexOf("sqlserver") != -1) {
                dbType = "mssql";
            } else if (dbURL.indexOf("postgres") != -1) {
                dbType = "postgres";
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
            if (fstream != null) {
                fstream.close();
            }
        }
        return dbType;
    }

    /**
     * Converts a server name, ignoring case, to a DBTYPE code; null or empty falls back to the
     * kind detected from the conf file, and any other unknown name gives -1.
     */
    public static int checkDBType(String dbtype) {
        if (dbtype == null || dbtype.equalsIgnoreCase("")) {
            return checkDBType();
        }
        if ("mssql".equalsIgnoreCase(dbtype)) {
            return DBTYPE_MSSQL;
        } else if ("postgres".equalsIgnoreCase(dbtype)) {
            return DBTYPE_PSQL;
        } else if ("mysql".equalsIgnoreCase(dbtype)) {
            return DBTYPE_MYSQL;
        }

        return -1;
    }

    /**
     * Maps the server kind detected from the conf file to a DBTYPE code, using the same mapping as
     * the one-argument form.
     */
    public static int checkDBType() {
        String dbServer = getDBServerInfo();
        if ("mssql".equalsIgnoreCase(dbServer)) {
            return DBTYPE_MSSQL;
        } else if ("postgres".equalsIgnoreCase(dbServer)) {
            return DBTYPE_PSQL;
        } else if ("mysql".equalsIgnoreCase(dbServer)) {
            return DBTYPE_MYSQL;
        }
        return -1;
    }

    /**
     * Builds a drop statement that does nothing if the table is missing. For table T and
     * DBTYPE_MSSQL the result is if exists ( select * from sysobjects where name like 'T' and
     * xtype='u') drop table T, and any other code, including -1, gives DROP TABLE IF EXISTS T. The
     * name is inserted as given, without quoting.
     */
    public static String getDropTblQuery(String tableName, int dbtypeval) {
        if (dbtypeval == DBTYPE_MSSQL) {
            return TABLEEXISTS + tableName + TABLEXTYPE + tableName;
        } else {
            return DROPTABLE + tableName;
        }
    }

}
