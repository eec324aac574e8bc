/*
 * Backs up a set of database tables into one zip archive of SQL insert scripts. process runs
 * initBackup, startBackup and endBackup in that order. initBackup opens the connection and the
 * log, clears the backup directory, reads the key and certificate names, and loads the table list.
 * startBackup writes one .sql file per listed table, plus Z-prefixed files for three credential
 * tables whose secret columns are decrypted on read and re-encrypted in the output. endBackup zips
 * those files and then deletes them. The later steps read the instance state that initBackup sets,
 * and the static dbServer picks the SQL dialect.
 */
package com.adventnet.netflow.dbutils;

import com.adventnet.persistence.ConfigurationParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackUpData {

    /**
     * Opened in initBackup and shared by every query in dumpTable and getMetaData; process closes
     * it in its finally block, whether the backup succeeded or not.
     */
    private Connection conn = null;
    private String seperator = File.separator;
    private String backupDir = null;
    private String backupFileName = null;
    /**
     * Log writer over NFAbackup.log. getBackUpDir already writes to it, so it must be opened
     * before that call.
     */
    private BufferedWriter logout = null;
    /**
     * One entry per line of confFile, in file order; set by initBackup and walked by startBackup,
     * endBackup and deleteAllTempFiles.
     */
    private List tableNames = null;
    /**
     * Static, so it is shared across instances. initBackup overwrites the default, and dumpTable
     * swaps it between "mssql" and "postgres" while it writes a credential table, then swaps it
     * back in its finally.
     */
    private static String dbServer = "mssql";
    /**
     * Opened with a plain FileOutputStream, so each run replaces the previous log rather than
     * appending to it.
     */
    private String netFlowBckLog = System.getProperty("server.home") + File.separator + "logs" + File.separator + "NFAbackup.log";
    private static String confFile = System.getProperty("server.home") + File.separator + "troubleshooting" + File.separator + "ConfigTblList.conf";
    /**
     * Read from the "mssql" entry of the persistence configuration whatever dbServer is. The names
     * are used only in the SQL Server decrypt queries and the encryptbykey output.
     */
    private String symmetrickeyName = null;
    private String certificateName = null;

    /**
     * Any exception from the three steps reaches the caller. The finally block still closes the
     * connection and flushes the log, so a failed run leaves a partial log. If the failure comes
     * before endBackup, no archive is written.
     */
    public void process() throws Exception {

        try {
            initBackup();
            startBackup();
            endBackup();

        } catch (Exception e) {
            throw e;
        } finally {
            if (conn != null && !conn.isClosed()) {
                conn.close();
            }
            if (logout != null) {
                logout.flush();
                logout.close();
            }
        }
    }

    protected void initBackup() throws Exception {


        try {
            System.out.println("Starting....");
            // dbServer must be set before any dumpTable call, since it chooses both the decrypt
            // query and the re-encryption syntax.
            dbServer = com.adventnet.netflow.dbutils.ConnectionUtil.getDBServerInfo();
            conn = com.adventnet.netflow.dbutils.ConnectionUtil.getConnection();
            // The path is relative, so it resolves against the process working directory, as the
            // backup directory path does.
            String persFile = ".." + File.separator + "conf" + File.separator + "Persistence" + File.separator + "persistence-configurations.xml";
            ConfigurationParser confPars = new ConfigurationParser(persFile);
            HashMap hmap = confPars.getConfigurationProps();
            Properties confNameVsProps = (Properties) hmap.get("mssql");
            symmetrickeyName = confNameVsProps.getProperty("symmetrickey.name");
            certificateName = confNameVsProps.getProperty("certificate.name");
            System.out.println("symmetrickeyName = " + symmetrickeyName);
            System.out.println("certificateName = " + certificateName);

            // The log must be opened here, before getBackUpDir, because that method writes to
            // logout.
            File file = new File(this.netFlowBckLog);
            logout = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
            backupDir = getBackUpDir();
            // The build number passed here and the 7500 written in the log header on the next
            // lines are separate literals. A change to one must be made in both.
            backupFileName = getBackupFileName("7500");
            tableNames = getConfigTables();
            logout.write("\t\t\t\t\t\t NetFlowAnalyzer [ " + 7500 + " ] backup log\n");
            logout.write("\t\t\t\t\t\t*************************************************************\n");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Resolves to ../backup under user.dir. A missing directory is created with mkdir, which makes
     * only the last level. An existing one is emptied first, so archives from earlier runs are
     * removed as well.
     */
    private String getBackUpDir() throws Exception {
        String backupDir = System.getProperty("user.dir") + this.seperator + ".." + this.seperator + "backup";
        if (!new File(backupDir).exists()) {
            logout.write("backupDir " + backupDir + " does not exists. Going to create directory");
            new File(backupDir).mkdir();
            logout.write("backupDir " + backupDir + " created");
        } else {
            deleteDir(new File(backupDir));
        }
        return backupDir;
    }

    /**
     * Deletes only the direct children. File.delete removes only empty directories, so any
     * subdirectory with contents stays in place.
     */
    private void deleteDir(File file) {
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    private String getBackupFileName(String build_number) {
        // The timestamp has minute resolution, in the pattern MM_dd_yyyy_HH_mm after the
        // "BackupConfig_NFA_<build>_" prefix. Two runs in the same minute produce the same name.
        return "BackupConfig_" + "NFA" + "_" + build_number + "_" + new SimpleDateFormat("MM_dd_yyyy_HH_mm").format(Long.valueOf(new Date().getTime())) + ".data";
    }

    /**
     * Each line is taken verbatim, with no trimming or skipping of blank lines. If the file cannot
     * be read, the stack trace is printed and the list comes back empty or partial. In that case
     * only the three credential tables get backed up.
     */
    public static List getConfigTables() {
        BufferedReader reader = null;
        List lst = new LinkedList();
        try {
            reader = new BufferedReader(new FileReader(confFile));
            String temp = null;
            while ((temp = reader.readLine()) != null) {
                lst.add(temp);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                // When the FileReader constructor failed, reader is still null here, and the
                // resulting exception is swallowed by the empty catch.
                reader.close();
            } catch (Exception eee) {
            }
        }
        return lst;
    }

    protected void startBackup() throws Exception {
        logout.write(" Backup process started....\n ");
        System.out.println("\n\nPlease wait ! backup in Progress...................");
        int len = tableNames.size();
        // Keeps the progress bar to about 50 marks. For 120 tables the divider is 2 and 60 '=' are
        // printed. For 30 tables, 30/50 is 0, clamped to 1, so one mark is printed per table.
        int divider = Math.max(1, len / 50);
        for (int i = 0; i < len; i++) {
            if ((i % divider) == 0) {
                System.out.print("=");
            }
            try {
                // Lines starting with "#$" are skipped. Other names are lowercased, and the .sql
                // file names in endBackup and deleteAllTempFiles are built from the same
                // lowercased form.
                if (!tableNames.get(i).toString().startsWith("#$")) {
                    dumpTable(tableNames.get(i).toString().toLowerCase(), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure whose message contains "NetFlow.table_" is printed and the loop moves
                // on. Any other failure aborts the backup before the archive is written.
                if (e.getMessage().indexOf("NetFlow.table_") < 0) {
                    throw e;
                }
            }
        }
        // The three credential tables are always dumped, with isTempTable true, to Z-prefixed
        // files that keep their mixed-case names. endBackup adds exactly these three names to the
        // archive.
        dumpTable("MailServerSettings", true);
        dumpTable("CredentialDetails", true);
        dumpTable("AAARadiusConfig", true);

    }

    protected void endBackup() throws Exception {
        logout.write("Compressing backup file\n");
        // Entry names here must match the files dumpTable wrote: the lowercased table name plus
        // ".sql", and the "Z" files. A listed table whose failed dump startBackup let pass has no file
        // and is left out.
        ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(backupDir + this.seperator + backupFileName));
        try {
            int len = tableNames.size();
            for (int i = 0; i < len; i++) {
                String tableFile = backupDir + this.seperator + tableNames.get(i).toString().toLowerCase() + ".sql";
                // Each entry name is just the file name. A table listed twice, even with different
                // case, would produce a repeated entry name, and ZipOutputStream refuses to add a
                // duplicate entry.
                if (!tableNames.get(i).toString().startsWith("#$") && new File(tableFile).exists()) {
                    addToZip(zipout, tableFile);
                }
            }
            addToZip(zipout, backupDir + this.seperator + "ZMailServerSettings.sql");
            addToZip(zipout, backupDir + this.seperator + "ZAAARadiusConfig.sql");
            addToZip(zipout, backupDir + this.seperator + "ZCredentialDetails.sql");
        } finally {
            // The archive is closed before the temporary files are deleted, even when adding an
            // entry failed.
            zipout.close();
        }
        System.out.println("The back was taken successfully to <NetFlow_Home>\\backup " + backupFileName);
        System.out.println("Deleting temporary files...\n");
        logout.write("Deleting temporary files...\n");
        // Deletion runs only after the archive was written successfully, so on failure the .sql
        // files stay in the backup directory.
        deleteAllTempFiles();
    }

    private void deleteAllTempFiles() throws Exception {
        int len = tableNames.size();
        for (int i = 0; i < len; i++) {
            // File.delete just returns false for a file that was never written, so skipped or
            // failed tables need no check here.
            new File(backupDir + this.seperator + tableNames.get(i).toString().toLowerCase() + ".sql").delete();
        }
        new File(backupDir + this.seperator + "ZMailServerSettings.sql").delete();
        new File(backupDir + this.seperator + "ZAAARadiusConfig.sql").delete();
        new File(backupDir + this.seperator + "ZCredentialDetails.sql").delete();
    }

    /**
     * Copies the file in 1024-byte chunks into a new entry. The entry is left open; the next
     * putNextEntry or the stream's close finishes it.
     */
    private void addToZip(ZipOutputStream zipout, String file) throws Exception {
        byte data[] = new byte[1024];
        int j = 0;
        ZipEntry ent = new ZipEntry(new File(file).getName());
        zipout.putNextEntry(ent);
        FileInputStream fileReader = new FileInputStream(new File(file));
        try {
            while (true) {
                int len = fileReader.read(data);
                if (len < 0) {
                    break;
                }
                zipout.write(data, 0, len);
                zipout.flush();
                j++;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            fileReader.close();
        }
    }

    /**
     * Runs two queries. A plain SELECT * gives the column names, and for the three credential
     * tables a dialect-specific query returns the secret columns decrypted. The rows are then
     * written to a UTF-8 .sql file as an INSERT script.
     */
    private void dumpTable(String table, boolean isTempTable) throws Exception {

        PreparedStatement stmt = conn.prepareStatement("SELECT * FROM " + table);
        PreparedStatement stmtSchar = null;
        ResultSet rsSchar = null;
        ResultSet rs = null;
        ResultSetMetaData metaDataSchar = null;
        ResultSetMetaData metaData = null;
        try {
            stmtSchar = conn.prepareStatement("SELECT * FROM " + table);
            rsSchar = stmtSchar.executeQuery();
            metaDataSchar = rsSchar.getMetaData();
            // plainStmt keeps the SELECT * statement so it can be closed if a decrypting query
            // replaces stmt below.
            PreparedStatement plainStmt = stmt;
            if (dbServer.equalsIgnoreCase("mssql")) {
                String query = "";
                if (table.equalsIgnoreCase("MailServerSettings")) {
                    // On SQL Server the key is opened, the secrets are decrypted with the
                    // certificate and cast to NVARCHAR(4000) under their own column names, and the
                    // key is closed, all in one batch.
                    query = "OPEN SYMMETRIC KEY " + symmetrickeyName + " DECRYPTION BY CERTIFICATE " + certificateName + " " + "select MAILSERVERID,SMTPSERVER,SMTPSERVERPORT,USERNAME,convert(NVARCHAR(4000),decryptbykeyautocert(cert_id('" + certificateName + "'),NULL,PASSWORD)) as PASSWORD,AUTH_ON_EVERY_LOGIN,DEFAULT_EMAIL_ADDR,DEFAULT_FROM_ADDR,ENCRYPTPROT from MailServerSettings " + "CLOSE SYMMETRIC KEY " + symmetrickeyName;
                    stmt = conn.prepareStatement(query);
                } else if (table.equalsIgnoreCase("CredentialDetails")) {
                    query = "OPEN SYMMETRIC KEY " + symmetrickeyName + " DECRYPTION BY CERTIFICATE " + certificateName + " " + "select CRE_ID,CRE_NAME,CRE_DESC,CRE_USERNAME,CRE_CONTEXT_NAME,CRE_AUTH_PROTOCOL,convert(NVARCHAR(4000),decryptbykeyautocert(cert_id('" + certificateName + "'),NULL,CRE_AUTH_PASSWORD)) as CRE_AUTH_PASSWORD,CRE_ENCRYPT_PROTOCOL,convert(NVARCHAR(4000),decryptbykeyautocert(cert_id('" + certificateName + "'),NULL,CRE_ENCRYPT_PASSWORD)) as CRE_ENCRYPT_PASSWORD from CredentialDetails " + "CLOSE SYMMETRIC KEY " + symmetrickeyName;
                    stmt = conn.prepareStatement(query);
                } else if (table.equalsIgnoreCase("AAARadiusConfig")) {
                    query = "OPEN SYMMETRIC KEY " + symmetrickeyName + " DECRYPTION BY CERTIFICATE " + certificateName + " " + "select SERVER_NAME,SERVER_PORT,SERVER_PROTOCOL,convert(NVARCHAR(4000),decryptbykeyautocert(cert_id('" + certificateName + "'),NULL,SERVER_SECRET)) as SERVER_SECRET,RETRIES from AAARadiusConfig " + "CLOSE SYMMETRIC KEY " + symmetrickeyName;
                    stmt = conn.prepareStatement(query);
                }
            } else if (dbServer.equalsIgnoreCase("mysql")) {
                if (table.equalsIgnoreCase("MailServerSettings")) {
                    // On MySQL and PostgreSQL the decrypted columns carry no alias. The output
                    // therefore takes every column name from the SELECT * metadata by position,
                    // and these select lists must follow the table's column order.
                    stmt = conn.prepareStatement("select MAILSERVERID,SMTPSERVER,SMTPSERVERPORT,USERNAME,AES_DECRYPT(PASSWORD,'ENCRYPTION_KEY_PLACEHOLDER'),AUTH_ON_EVERY_LOGIN,DEFAULT_EMAIL_ADDR,DEFAULT_FROM_ADDR,ENCRYPTPROT from MailServerSettings");
                } else if (table.equalsIgnoreCase("CredentialDetails")) {
                    stmt = conn.prepareStatement("select CRE_ID,CRE_NAME,CRE_DESC,CRE_USERNAME,CRE_CONTEXT_NAME,CRE_AUTH_PROTOCOL,AES_DECRYPT(CRE_AUTH_PASSWORD,'ENCRYPTION_KEY_PLACEHOLDER'),CRE_ENCRYPT_PROTOCOL,AES_DECRYPT(CRE_ENCRYPT_PASSWORD,'ENCRYPTION_KEY_PLACEHOLDER') from CredentialDetails");
                } else if (table.equalsIgnoreCase("AAARadiusConfig")) {
                    stmt = conn.prepareStatement("select SERVER_NAME,SERVER_PORT,SERVER_PROTOCOL,AES_DECRYPT(SERVER_SECRET,'ENCRYPTION_KEY_PLACEHOLDER'),RETRIES from AAARadiusConfig");
                }
            } else if (dbServer.equalsIgnoreCase("postgres")) {
                if (table.equalsIgnoreCase("MailServerSettings")) {
                    stmt = conn.prepareStatement("select MAILSERVERID,SMTPSERVER,SMTPSERVERPORT,USERNAME,PGP_SYM_DECRYPT(PASSWORD,'ENCRYPTION_KEY_PLACEHOLDER'),AUTH_ON_EVERY_LOGIN,DEFAULT_EMAIL_ADDR,DEFAULT_FROM_ADDR,ENCRYPTPROT from MailServerSettings");
                } else if (table.equalsIgnoreCase("CredentialDetails")) {
                    stmt = conn.prepareStatement("select CRE_ID,CRE_NAME,CRE_DESC,CRE_USERNAME,CRE_CONTEXT_NAME,CRE_AUTH_PROTOCOL,PGP_SYM_DECRYPT(CRE_AUTH_PASSWORD,'ENCRYPTION_KEY_PLACEHOLDER'),CRE_ENCRYPT_PROTOCOL,PGP_SYM_DECRYPT(CRE_ENCRYPT_PASSWORD,'ENCRYPTION_KEY_PLACEHOLDER') from CredentialDetails");
                } else if (table.equalsIgnoreCase("AAARadiusConfig")) {
                    stmt = conn.prepareStatement("select SERVER_NAME,SERVER_PORT,SERVER_PROTOCOL,PGP_SYM_DECRYPT(SERVER_SECRET,'ENCRYPTION_KEY_PLACEHOLDER'),RETRIES from AAARadiusConfig");
                }
            }
            // stmt was replaced by a decrypting query, so the original SELECT * statement is
            // closed here rather than left open.
            if (stmt != plainStmt) {
                plainStmt.close();
            }
            rs = stmt.executeQuery();
            metaData = rs.getMetaData();
        } catch (Exception e) {
            if (rs != null) {
                rs.close();
            }
            stmt.close();
            if (rsSchar != null) {
                rsSchar.close();
            }
            if (stmtSchar != null) {
                stmtSchar.close();
            }
            throw e;
        }
        // colCount comes from the query that supplies the values, so every value is paired by
        // index with a name from metaDataSchar or metaData.
        int colCount = metaData.getColumnCount();
        // Lengths are looked up under the table name as passed. Listed tables arrive lowercased
        // and the credential tables in mixed case, so the TableDetails lookup matches only when
        // the stored name has that case.
        HashMap metadata = getMetaData(table);
        FileOutputStream fout = null;

        if (isTempTable) {
            fout = new FileOutputStream(new File(backupDir + seperator + "Z" + table + ".sql"));
            // Encrypted columns are written in the other database's syntax; switched back in finally
            if (dbServer.equalsIgnoreCase("mysql") || dbServer.equalsIgnoreCase("postgres")) {
                dbServer = "mssql";
            } else if (dbServer.equalsIgnoreCase("mssql")) {
                dbServer = "postgres";
            }
        } else {
            fout = new FileOutputStream(new File(backupDir + seperator + table + ".sql"));
        }
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fout, "UTF8"));
        int max_col_size = 0;
        try {
            StringBuffer buffer = new StringBuffer();
            if (table.equalsIgnoreCase("MailServerSettings") || table.equalsIgnoreCase("CredentialDetails") || table.equalsIgnoreCase("AAARadiusConfig")) {
                // After the swap this branch runs when the server was originally SQL Server. The
                // script then opens the symmetric key before its INSERT.
                if (dbServer.equalsIgnoreCase("mysql") || dbServer.equalsIgnoreCase("postgres")) {
                    String openQuery = "OPEN SYMMETRIC KEY " + symmetrickeyName + " DECRYPTION BY CERTIFICATE " + certificateName;
                    buffer.append(openQuery + " ");
                }
                buffer.append("INSERT INTO " + table + " (" + metaDataSchar.getColumnName(1));
            } else {
                buffer.append("INSERT INTO " + table + " (" + metaData.getColumnName(1));
            }

            for (int i = 1; i < colCount; i++) {
                if (table.equalsIgnoreCase("MailServerSettings") || table.equalsIgnoreCase("CredentialDetails") || table.equalsIgnoreCase("AAARadiusConfig")) {
                    buffer.append("," + metaDataSchar.getColumnName(i + 1));
                } else {
                    buffer.append("," + metaData.getColumnName(i + 1));
                }
            }
            buffer.append(") VALUES\n");

            while (rs.next()) {
                // Set per row, and only when a secret column holds a non-null value. A row whose
                // secrets are all NULL gets no CLOSE statement.
                boolean scharEnabled = false;
                buffer.append("(");
                for (int i = 0; i < colCount; i++) {
                    if (i > 0) {
                        buffer.append(", ");
                    }
                    Object value = rs.getObject(i + 1);
                    if (value == null) {
                        buffer.append("NULL");
                    } else {
                        String colData = value.toString();
                        // Secret columns are recognised by table name plus the column name from
                        // the SELECT * metadata, not by column type.
                        if ((table.equalsIgnoreCase("MailServerSettings") && metaDataSchar.getColumnName(i + 1).equalsIgnoreCase("PASSWORD"))
                                || (table.equalsIgnoreCase("CredentialDetails") && (metaDataSchar.getColumnName(i + 1).equalsIgnoreCase("CRE_AUTH_PASSWORD") || metaDataSchar.getColumnName(i + 1).equalsIgnoreCase("CRE_ENCRYPT_PASSWORD")))
                                || (table.equalsIgnoreCase("AAARadiusConfig") && (metaDataSchar.getColumnName(i + 1).equalsIgnoreCase("SERVER_SECRET")))) {
                            scharEnabled = true;
                            String quotedData = colData.replace("'", "''");
                            // The dialect was swapped, so the functions here follow the original
                            // server. Take a credential table on SQL Server: dbServer is now
                            // "postgres", so encryptbykey is written. On PostgreSQL or MySQL,
                            // dbServer is now "mssql", so PGP_SYM_ENCRYPT is written.
                            if (dbServer.equalsIgnoreCase("mssql")) {
                                buffer.append("PGP_SYM_ENCRYPT('" + quotedData + "','ENCRYPTION_KEY_PLACEHOLDER')");
                            } else if (dbServer.equalsIgnoreCase("mysql") || dbServer.equalsIgnoreCase("postgres")) {
                                buffer.append("encryptbykey(key_guid('" + symmetrickeyName + "'),N'" + quotedData + "')");
                            }
                        } else if (isTextColumn(metaData.getColumnTypeName(i + 1))) {
                            colData = format(colData);
                            try {
                                // The map is keyed by ColumnDetails.COLUMN_NAME and matched
                                // case-sensitively. A missing name or a NULL MAX_SIZE makes
                                // toString throw, which sets the size to 0 and leaves the value
                                // uncut.
                                max_col_size = Integer.parseInt(metadata.get(metaData.getColumnName(i + 1)).toString());
                            } catch (Exception e) {
                                max_col_size = 0;
                            }
                            // A MAX_SIZE of 0, one that is missing or unparsable, or one of 4000
                            // or more means no cut. With MAX_SIZE 10 and a 15-character escaped
                            // value, the first 9 characters are kept, less one if the cut would
                            // split an escape. The escaped length is what gets measured.
                            if (max_col_size > 0 && max_col_size < 4000 && colData.length() > max_col_size) {
                                colData = trimSplitEscape(colData.substring(0, max_col_size - 1));
                            }
                            buffer.append("'" + colData + "'");
                        } else if (("bit".equalsIgnoreCase(metaData.getColumnTypeName(i + 1))) || ("tinyint".equalsIgnoreCase(metaData.getColumnTypeName(i + 1))) || "boolean".equalsIgnoreCase(metaData.getColumnTypeName(i + 1)) || "bool".equalsIgnoreCase(metaData.getColumnTypeName(i + 1))) {
                            if ("false".equals(colData) || "f".equals(colData) || "0".equals(colData)) {
                                buffer.append("'false'");
                            } else {
                                buffer.append("'true'");
                            }
                        } else {
                            // Any other type is written unquoted from toString, so numbers keep
                            // their JDBC text form.
                            buffer.append(colData);
                        }
                    }
                }
                buffer.append(")");
                if (scharEnabled && (dbServer.equalsIgnoreCase("mysql") || dbServer.equalsIgnoreCase("postgres"))) {
                    String closeQuery = "CLOSE SYMMETRIC KEY " + symmetrickeyName;
                    buffer.append(" " + closeQuery);
                }
                buffer.append(";\n");
                out.write(buffer.toString());
                // The buffer is cleared after each row, so the INSERT header goes out only with
                // the first row. Each later row is written as a bare tuple ending in ";". An empty
                // table leaves the file empty.
                buffer = new StringBuffer();
            }
            out.flush();
            rs.close();
        } catch (Exception e) {
            throw e;
        } finally {
            stmt.close();
            rs.close();
            stmtSchar.close();
            rsSchar.close();
            fout.close();
            out.close();
            // Repeats the swap from before the write, which restores dbServer to its value on
            // entry, even when writing failed.
            if (isTempTable) {
                if (dbServer.equalsIgnoreCase("mysql") || dbServer.equalsIgnoreCase("postgres")) {
                    dbServer = "mssql";
                } else if (dbServer.equalsIgnoreCase("mssql")) {
                    dbServer = "postgres";
                }
            }
        }
    }

    /**
     * Types listed here are written quoted and escaped by format. datetime and timestamp are
     * included, so their values are quoted as text too.
     */
    private static boolean isTextColumn(String columnType) {
        boolean flag = false;
        if (("varchar".equalsIgnoreCase(columnType)) || ("nvarchar".equalsIgnoreCase(columnType))) {
            flag = true;
        } else if (("char".equalsIgnoreCase(columnType)) || ("nchar".equalsIgnoreCase(columnType))) {
            flag = true;
        } else if (("text".equalsIgnoreCase(columnType)) || ("ntext".equalsIgnoreCase(columnType))) {
            flag = true;
        } else if (("datetime".equalsIgnoreCase(columnType)) || ("timestamp".equalsIgnoreCase(columnType))) {
            flag = true;
        } else if ("citext".equalsIgnoreCase(columnType)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Drops a trailing quote or backslash when it is the unpaired half of an escape left by the
     * cut. With "ab'" the run is 1, which is odd, so the result is "ab". With "ab''" the run is 2,
     * so the pair stays. A cut "\n" ending in "\" is also dropped.
     */
    private static String trimSplitEscape(String colData) {
        int end = colData.length();
        if (end == 0 || (colData.charAt(end - 1) != '\'' && colData.charAt(end - 1) != '\\')) {
            return colData;
        }
        char last = colData.charAt(end - 1);
        int run = 0;
        while (run < end && colData.charAt(end - 1 - run) == last) {
            run++;
        }
        return (run % 2 == 1) ? colData.substring(0, end - 1) : colData;
    }

    /**
     * Doubles single quotes and backslashes, and turns CR and LF into the two-character text \r
     * and \n. For example, it's followed by a newline, 5 characters, becomes it''s\n, 7
     * characters.
     */
    private static String format(String colData) {
        StringBuffer buffer = new StringBuffer();
        StringCharacterIterator iterator = new StringCharacterIterator(colData);
        char character = iterator.current();
        while (character != CharacterIterator.DONE) {
            if (character == '\'') {
                buffer.append("''");
            } else if (character == '\\') {
                buffer.append("\\\\");
            } else if (character == 13) {
                buffer.append("\\r");
            } else if (character == 10) {
                buffer.append("\\n");
            } else {
                buffer.append(character);
            }
            character = iterator.next();
        }
        return buffer.toString();
    }

    /**
     * Returns column name to MAX_SIZE string from the TableDetails and ColumnDetails tables. An
     * unknown table gives an empty map. Any query error is swallowed and also gives an empty or
     * partial map, so no values are cut.
     */
    private HashMap getMetaData(String table_name) {
        HashMap hash = new LinkedHashMap();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT TABLE_ID FROM TableDetails where TABLE_NAME = ?");
            stmt.setString(1, table_name);
            rs = stmt.executeQuery();
            if (rs.next()) {
                String tableId = rs.getString(1);
                rs.close();
                stmt.close();
                // The first result set and statement are closed before stmt and rs are reused,
                // because the finally block closes only the last ones.
                stmt = conn.prepareStatement("SELECT COLUMN_NAME, MAX_SIZE FROM ColumnDetails where TABLE_ID = '" + tableId + "'");
                rs = stmt.executeQuery();
                while (rs.next()) {
                    hash.put(rs.getString(1), rs.getString(2));
                }
            }
        } catch (Exception e) {
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex) {
                }
            }
        }
        return hash;
    }

    /**
     * Splits on commas, and StringTokenizer skips empty tokens, so "a,,b" yields [a, b] and an
     * empty string yields an empty list.
     */
    private static List tokenizeString(String str) {
        StringTokenizer token = new StringTokenizer(str, ",");
        int length = token.countTokens();
        List s = new LinkedList();
        for (int i = 0; i < length; i++) {
            s.add(token.nextElement());
        }
        return s;
    }

    /**
     * Failures are only printed; the method returns normally either way.
     */
    public static void main(String[] args) {
        try {
            new BackUpData().process();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
