/*
 * Restores database tables from the newest backup archive under server.home/backup. main picks the
 * archive, the constructor resolves the database server and opens the restore log, and
 * restoreDatabase extracts the archive into user.dir/../backup and reads the table list from
 * ConfigTblList.conf. It then deletes the rows of the listed tables in reverse list order and
 * re-inserts them in list order from one .sql file per table, then restores three more tables and
 * removes the extracted .sql files. The connection, the log writer and the failed flag are
 * instance state shared by these steps, so the constructor must run before restoreDatabase.
 */
package com.adventnet.netflow.dbutils;

import com.adventnet.persistence.ConfigurationParser;
import com.adventnet.tools.update.installer.JarExtractor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Runs as a one-shot command-line tool; any failure in restoreDatabase ends the JVM with exit
 * status 1.
 */
public class RestoreBackup {

    /**
     * UTF-8 writer for the restore log. FileOutputStream is opened without append, so each run
     * replaces the previous log; restoreDatabase closes it.
     */
    private BufferedWriter logout = null;
    private static boolean dataRestoreState = false;
    private static String errString = "";
    private static int errorCode = -1;
    /**
     * Opened in restoreDatabase and used with auto-commit off by both deleteTableData and
     * restoreTableData.
     */
    private Connection con = null;
    /**
     * Holds "mssql" until the constructor replaces it. The values "mysql", "mssql" and "postgres"
     * select the dialect-specific steps; any other value gets none of them.
     */
    private static String dbServer = "mssql";
    private String separator = File.separator;
    private String netFlowResLog = System.getProperty("server.home") + File.separator + "logs" + File.separator + "NFAPRestore.log";
    /**
     * Resolved once at class load from server.home; the file is read one table name per line.
     */
    private static String confFile = System.getProperty("server.home") + File.separator + "troubleshooting" + File.separator + "ConfigTblList.conf";
    private String symmetrickeyName = null;
    private String certificateName = null;
    /**
     * Set when any table's restore throws, so the remaining tables still run and restoreDatabase
     * reports the failure only at the end.
     */
    private boolean failed = false;

    public RestoreBackup() {
        try {
            dbServer = ConnectionUtil.getDBServerInfo();
            ConnectionUtil.parseDSFile();

            // Relative path, so it resolves against the process working directory, not
            // server.home.
            String persFile = ".." + File.separator + "conf" + File.separator + "Persistence" + File.separator + "persistence-configurations.xml";
            ConfigurationParser confPars = new ConfigurationParser(persFile);
            HashMap hmap = confPars.getConfigurationProps();
            // Always reads the "mssql" entry whatever dbServer is. If that entry is absent,
            // getProperty throws NullPointerException, which the catch below wraps.
            Properties confNameVsProps = (Properties) hmap.get("mssql");
            symmetrickeyName = confNameVsProps.getProperty("symmetrickey.name");
            certificateName = confNameVsProps.getProperty("certificate.name");
            System.out.println("symmetrickeyName = " + symmetrickeyName);
            System.out.println("certificateName = " + certificateName);

            // Requires server.home/logs to exist; otherwise FileOutputStream throws and
            // construction fails.
            logout = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(netFlowResLog), "UTF8"));
        } catch(Exception e) {
            // A failure here prints the trace and fails construction, so no restore runs with a
            // default server or without a log file.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The archive name is chosen before construction, so an empty or missing backup directory is
     * only reported, and the restore still proceeds with that path.
     */
    public static void main(String[] args) throws Exception {
        String fileName = getBackUpFileName();
        RestoreBackup rBackUp = new RestoreBackup();
        rBackUp.restoreDatabase(fileName);
    }

    /**
     * Returns the full path of the newest entry in server.home/backup. When the directory is
     * missing or empty, it returns the directory path with a trailing separator.
     */
    private static String getBackUpFileName() {
        String backUpFileName = "";
        File backUpdir = new File(System.getProperty("server.home") + File.separator + "backup");
        String children[] = backUpdir.list();
        if(children == null) {
            System.out.println("No such file or directory found");
        } else {
            // Keeps the most recently modified entry in the directory.
            for(int i = 0; i < children.length; i++) {
                // The first entry is taken unconditionally, and later ones replace it only if
                // strictly newer, so on equal timestamps the earliest listed wins. Example: a(10),
                // b(30), c(30) yields b.
                if(backUpFileName.length() == 0 || new File(backUpdir, children[i]).lastModified() > new File(backUpdir, backUpFileName).lastModified()) {
                    backUpFileName = children[i];
                }

            }
        }
        backUpFileName = System.getProperty("server.home") + File.separator + "backup" + File.separator + backUpFileName;
        System.out.println("The backup file name is " + backUpFileName);
        return backUpFileName;
    }

    private void restoreDatabase(String backup_file) throws Exception {
        try {
            // Extraction uses the working directory, so this is server.home/backup only when the
            // tool runs from a subdirectory of server.home.
            String back_dir = System.getProperty("user.dir") + separator + ".." + separator + "backup";
            deCompressData(backup_file);
            con = ConnectionUtil.getConnection();
            // Deletes run in reverse list order and restores in list order, so the list's order
            // decides the sequence on both sides.
            List tables = getConfigTables();
            System.out.println("\n\nPlease wait ! Deleting table data in Progress..");
            deleteTableData(tables);
            System.out.println("\n\nPlease wait ! Restoring in Progress...................");
            restoreTableData(tables);
            // These three names are restored in a second pass from files named with the Z prefix;
            // restoreTableData maps them to unprefixed table names for its trigger statements.
            List lst = new LinkedList();
            lst.add("ZMailServerSettings");
            lst.add("ZCredentialDetails");
            lst.add("ZAAARadiusConfig");
            restoreTableData(lst);
            System.out.println("\n deleting temp files.....");
            // Removes only the extracted .sql files; the directory and any other extracted entries
            // remain.
            deleteDir(new File(back_dir));
            if(failed) {
                throw new Exception("Error occured while restoring table data, please see the error log");
            }

        } catch(Exception e) {
            e.printStackTrace();
            System.out.println("Unable to restore database : " + e.getMessage());
            if(logout != null) {
                logout.write(e.getMessage() + "\n");
                logout.close();
            }
            System.exit(1);
        } finally {
            if(logout != null) {
                logout.close();
            }

            if(con != null) {
                con.close();
            }
        }
    }

    /**
     * The directory must exist, since listFiles returns null for a missing one. The test matches
     * ".sql" anywhere after the first character, so "t.sql" and "t.sql.bak" are deleted, but a
     * file named ".sql" is not.
     */
    private void deleteDir(File file) {
        File[] files = file.listFiles();
        for(int i = 0; i < files.length; i++) {
            if(files[i].getName().indexOf(".sql") > 0) {
                files[i].delete();
            }
        }
    }

    /**
     * Each table file's first line is a statement prefix, and every later line is appended to it
     * to form one batched statement. Batches are committed per table, with a final commit after
     * constraint checks are restored.
     */
    private void restoreTableData(List tables) throws Exception {
        Statement stmt = null;
        Statement stmt1 = null;
        Statement stmt2 = null;

        try {
            // Auto-commit is off so inserts are grouped into the explicit commits below rather
            // than committed one by one.
            con.setAutoCommit(false);
            stmt = con.createStatement();
            stmt1 = con.createStatement();
            stmt2 = con.createStatement();
            int size = tables.size();

            if("mysql".equals(dbServer)) {
                stmt.execute("set SESSION FOREIGN_KEY_CHECKS = 0");
            } else if("mssql".equals(dbServer)) {
                stmt.executeUpdate("exec sp_MSforeachtable 'ALTER TABLE ? NOCHECK CONSTRAINT ALL'");
            }

            String path = System.getProperty("user.dir") + separator + ".." + separator + "backup" + separator;
            // Aims at about 50 progress marks. For example, 200 tables give div 4, so a mark is
            // printed every fourth table; a list of 10 or fewer entries prints none.
            int div = Math.max(1, size / 50);

            for(int i = 0; i < size; i++) {
                // entries starting with "#$" are skipped
                if(!tables.get(i).toString().startsWith("#$")) {
                    String tmp = (String) tables.get(i);
                    // Only the trigger statements use the mapped name; the .sql file is still
                    // looked up under the Z-prefixed name.
                    if(tmp.equalsIgnoreCase("ZMailServerSettings")) {
                        tmp = "MailServerSettings";
                    } else if(tmp.equalsIgnoreCase("ZCredentialDetails")) {
                        tmp = "CredentialDetails";
                    } else if(tmp.equalsIgnoreCase("ZAAARadiusConfig")){
                        tmp = "AAARadiusConfig";
                    }
                    String disablefkey = "ALTER TABLE " + tmp + " DISABLE TRIGGER ALL";
                    String enablefkey = "ALTER TABLE " + tmp + "  ENABLE TRIGGER ALL";
                    logout.write("Writting " + tables.get(i) + ".sql\n");
                    String file = path + tables.get(i) + ".sql";

                    if(new File(file).isFile() == false) {
                        // Falls back to an all-lowercase file name when the name as listed is not
                        // a regular file.
                        file = path + tables.get(i).toString().toLowerCase() + ".sql";
                    }
                    if(new File(file).exists() == false) {
                        logout.write("Table not found : " + tables.get(i));
                    } else {
                        BufferedReader in = new BufferedReader(new FileReader(file));
                        String header = in.readLine();
                        // An empty file inserts nothing either way. The size test only decides
                        // whether this branch or the one below handles it.
                        if(header == null && size > 10) {
                            in.close();
                            if((i + 1) % div == 0) {
                                System.out.print("=");
                            }
                        } else {
                            try {
                                String line = in.readLine();
                                if("postgres".equals(dbServer)) {
                                    logout.write("disablefkey = " + disablefkey + "\n");
                                    // On postgres, a table whose first data line mentions
                                    // SYMMETRIC KEY is skipped before its triggers are disabled,
                                    // and continue also bypasses the progress mark.
                                    if(line != null && line.indexOf("SYMMETRIC KEY") != -1) {
                                        in.close();
                                        continue;
                                    }
                                    stmt1.executeUpdate(disablefkey);
                                }
                                // size_bytes is reset to the current line's length on each pass,
                                // so a batch is flushed only when a single line exceeds 10240
                                // characters. Example: lines of 50, 20000 and 30 chars flush after
                                // the second line, and the third goes out in the final flush.
                                long size_bytes = 0;
                                while(line != null) {
                                    size_bytes = line.length();
                                    stmt.addBatch(header + line);
                                    if(size_bytes > 10 * 1024) {
                                        stmt.executeBatch();
                                        con.commit();
                                        size_bytes = 0;
                                    }
                                    line = in.readLine();
                                    if(line != null) {
                                        size_bytes = size_bytes + line.length();
                                    }
                                }
                                // At loop end, size_bytes holds the last line's length, or 0 if
                                // that line already triggered a flush.
                                if(size_bytes > 0) {
                                    stmt.executeBatch();
                                    con.commit();
                                }

                                in.close();
                                if("postgres".equals(dbServer)) {
                                    logout.write("enablefkey = " + enablefkey + "\n");
                                    stmt2.executeUpdate(enablefkey);
                                }
                                if(size > 10 && (i + 1) % div == 0) {
                                    System.out.print("=");
                                }
                            } catch(Exception e) {
                                // Any error for this table is logged and the loop moves on to
                                // the next table. The restore is reported as failed at the end.
                                logout.write("Error restoring " + tables.get(i) + " : " + e.getMessage() + "\n");
                                failed = true;
                                in.close();
                                // Rollback discards this table's statements since its last commit.
                                // Triggers are then re-enabled explicitly, because an earlier
                                // batch commit may already have made the disable permanent.
                                if("postgres".equals(dbServer)) {
                                    con.rollback();
                                    try {
                                        stmt2.executeUpdate(enablefkey);
                                        con.commit();
                                    } catch(SQLException ee) {
                                        con.rollback();
                                    }
                                }
                            }

                        }
                    }
                }
            }
            // Checks are turned back on only after every table is loaded, so rows can be inserted
            // in any order relative to their references.
            if("mysql".equals(dbServer)) {
                stmt.execute("set SESSION FOREIGN_KEY_CHECKS = 1");
            } else if("mssql".equals(dbServer)) {
                stmt.executeUpdate("exec sp_MSforeachtable 'ALTER TABLE ? CHECK CONSTRAINT ALL'");
            }

            con.commit();
        } catch(Exception e) {
            throw e;
        } finally {
            if(stmt != null) {
                stmt.close();
            }
            if(stmt1 != null) {
                stmt1.close();
            }
            if(stmt2 != null) {
                stmt2.close();
            }
        }
    }

    /**
     * Empties each listed table in reverse list order within one transaction committed at the end.
     * A failing delete is logged and skipped, and it is reported on the console after the loop.
     */
    private void deleteTableData(List tables) throws Exception {

        String str = null;
        String tmp = null;
        Statement stmt = null;
        Statement stmt1 = null;
        Statement stmt2 = null;
        boolean flag = false;
        try {
            con.setAutoCommit(false);
            stmt = con.createStatement();
            stmt1 = con.createStatement();
            stmt2 = con.createStatement();

            int size = tables.size();

            if("mysql".equals(dbServer)) {
                stmt.execute("set SESSION FOREIGN_KEY_CHECKS = 0");
            } else if("mssql".equals(dbServer)) {
                stmt.executeUpdate("exec sp_MSforeachtable 'ALTER TABLE ? NOCHECK CONSTRAINT ALL'");
            }

            int divider = Math.max(1, size / 50);
            for(int i = size - 1; i >= 0; i--) {
                if(!tables.get(i).toString().startsWith("#$")) {

                    // Unlike restoreTableData, marks are printed by index on the descending loop,
                    // including for short lists; index 0 always prints one.
                    if(i % divider == 0) {
                        System.out.print("=");
                    }
                    tmp = (String) tables.get(i);
                    String disablefkey = "ALTER TABLE " + tmp + " DISABLE TRIGGER ALL";
                    String enablefkey = "ALTER TABLE " + tmp + "  ENABLE TRIGGER ALL";
                    str = "delete from " + tmp;
                    // Postgres aborts the whole transaction after an error, so each table gets a
                    // savepoint, and rolling back to it keeps earlier deletes usable. Other
                    // servers continue without a savepoint.
                    Savepoint sp = null;
                    try {
                        if("postgres".equals(dbServer)) {
                            sp = con.setSavepoint();
                            stmt1.executeUpdate(disablefkey);
                        }

                        stmt.executeUpdate(str);

                        if("postgres".equals(dbServer)) {
                            stmt2.executeUpdate(enablefkey);
                        }
                    } catch(SQLException e) {
                        logout.write(e.getMessage() + " : " + str + "\n");
                        flag = true;
                        if(sp != null) {
                            con.rollback(sp);
                        }
                    }

                }
            } //end of for(int i=size-1; i>=0 ; i--) {
            if("mysql".equals(dbServer)) {
                stmt.execute("set SESSION FOREIGN_KEY_CHECKS = 1");
            } else if("mssql".equals(dbServer)) {
                stmt.executeUpdate("exec sp_MSforeachtable 'ALTER TABLE ? CHECK CONSTRAINT ALL'");
            }
            // The single commit makes all deletes permanent together with the restored constraint
            // checks.
            con.commit();
            System.out.println("");
            if(flag) {
                System.out.println("Error occured while deletion of all table");
                System.out.println(" data please see the error log");
            }
        } catch(Exception e) {
            throw e;
        } finally {
            if(stmt != null) {
                stmt.close();
            }
            if(stmt1 != null) {
                stmt1.close();
            }
            if(stmt2 != null) {
                stmt2.close();
            }
        }

    }

    /**
     * Returns every line as read, including blank and #$ lines, which the callers filter. If the
     * file cannot be opened, the trace is printed, the close failure on the null reader is
     * swallowed, and an empty list is returned.
     */
    private static List getConfigTables() {
        StringBuffer str = new StringBuffer();
        BufferedReader reader = null;
        List lst = new LinkedList();
        try {
            reader = new BufferedReader(new FileReader(confFile));
            String temp = null;
            while((temp = reader.readLine()) != null) {
                lst.add(temp);
            }
        } catch(Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch(Exception ee) {}
        }

        return lst;
    }

    /**
     * Splits on commas. StringTokenizer drops empty tokens, so "a,,b" gives [a, b], and an empty
     * string gives an empty list.
     */
    private static List tokenizeString(String str) {
        StringTokenizer token = new StringTokenizer(str, ",");
        int length = token.countTokens();
        List s = new LinkedList();
        for(int i = 0; i < length; i++) {
            s.add(token.nextElement());
        }
        return s;

    }

    private void deCompressData(String filename) throws Exception {
        Date dt = new Date();
        dt.getTime();
        String dest_dir = System.getProperty("user.dir") + separator + ".." + separator + "backup";
        File backupFile = new File(filename);
        System.out.println("Please wait extracting backup file");

        // mkdir creates only the last directory level and does nothing if the directory already
        // exists, so the parent must already exist.
        new File(dest_dir).mkdir();
        JarExtractor.extract(backupFile, new File(dest_dir));
    }
}
