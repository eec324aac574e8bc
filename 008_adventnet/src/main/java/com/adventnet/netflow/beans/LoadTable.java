/*
 * Loads an IP-to-country table, CountryCodeOnly, into the database from a dump file and reports
 * the result to the caller as a status-code string. getInstance creates the single instance and
 * reads nfa.properties; its GeoLocationVersion and GeoLocationZip entries tell getFileName and
 * checkFileUpdate where to fetch the published date and the dump. execute acts on the "action"
 * value. For "loadTable" it loads only while the static isTablePopulated flag is false. For
 * "updateTable" it compares the date stamp in the local file name with the published date and
 * reloads when the local stamp is older. dumpToDB drops the table, reloads it by a method that
 * depends on the database type and the file extension, and then re-probes the table to set the
 * flag.
 */
package com.adventnet.netflow.beans;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.admin.CompareFiles;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.netflow.utils.ConnectionResource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class LoadTable {

    /**
     * Created on the first call to getInstance and returned on every later call.
     */
    private static LoadTable loadTable = null;
    /**
     * The published date stamp, shared by getFileName, checkFileUpdate, execute and
     * getLatestFileName. checkFileUpdate sets it to null when it fails, and execute treats that
     * null as "no file".
     */
    private static String lastUpdatedDate;
    /**
     * Used only to choose between the Windows cmd form and the sh form of the mysql load command.
     */
    private String osName = System.getProperty("os.name");
    /**
     * Built from the server.home property. If that property is unset, string concatenation makes
     * the path begin with "null".
     */
    private static String propFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";

    /**
     * Null until getInstance has run. getFileName reads it when it must download, and execute and
     * checkFileUpdate read it as well.
     */
    private static Properties nfaProp;

    /**
     * True once a probe query against CountryCodeOnly has returned a row. dumpToDB clears it when
     * it drops the table and when a load throws.
     */
    public static boolean isTablePopulated = false;

    static {
        // Probes the table when the class is initialized, so the flag is set before the first
        // request arrives.
        isLocationTablePopulated();
    }

    private LoadTable() {

    }

    /**
     * If reading the file fails, the error is only printed. nfaProp then stays a non-null, empty
     * Properties, and the proxy settings are loaded only when at least one entry was read.
     */
    public static LoadTable getInstance() {
        if (loadTable == null) {
            loadTable = new LoadTable();
            File pFile = new File(propFile);
            try {
                nfaProp = new Properties();
                InputStream propIn = new FileInputStream(pFile);
                try {
                    nfaProp.load(propIn);
                } finally {
                    propIn.close();
                }
                if (nfaProp != null && nfaProp.size() > 0) {
                    MailServerSettings.getInstance().loadProxySettings();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return loadTable;

    }

    /**
     * Returns "0" when the table is loaded or was already present, "1" when no dump file could be
     * found, "2" when loading failed, and "3" when updateTable finds the local file current. A
     * missing or unknown action also returns "1". The request attribute takes priority over the
     * request parameter.
     */
    public String execute(HttpServletRequest request) throws Exception {
        String update = "1";
        String action = (String) request.getAttribute("action");
        if (action == null) {
            action = request.getParameter("action");
        }
        File currentFile = null;
        if (action != null && action.equalsIgnoreCase("loadTable")) {
            // Class-level lock, so two concurrent loadTable requests cannot both drop and reload
            // the table; the second one sees the flag set by the first and returns "0".
            synchronized (LoadTable.class) {
            boolean isTablePresent = isTablePopulated;

            if (!isTablePresent) {
                try {
                    currentFile = getFileName();
                    if (currentFile != null) {

                        dumpToDB(currentFile);
                        // dumpToDB catches its own errors, so success is judged by the flag it
                        // leaves behind: "0" if the re-probe found rows, otherwise "2".
                        update = isTablePopulated ? "0" : "2";
                    } else {
                        update = "1";
                        System.out.println("No File is present in the name CountryCodeOnly. Updated the DB from Website");
                    }
                } catch (Exception ee) {
                    // Only an exception from getFileName or dumpToDB reaches this point. Both
                    // mostly print their errors instead, so this path is uncommon.
                    update = "2";
                    System.out.println("Could not load the IPLocations table");
                    ee.printStackTrace();
                }

            } else {
                update = "0";
                System.out.println("Table already updated");
            }
            }
        } else if (action != null && action.equalsIgnoreCase("updateTable")) {

            // getFileName keeps only the newest stamped local dump, or downloads one when no
            // CountryCodeOnly file is present.
            currentFile = getFileName();
            if (currentFile != null) {
                // A true result means checkFileUpdate has already deleted the older local file, so
                // the download below becomes the only copy.
                boolean fileUpdate = checkFileUpdate(currentFile);
                if (fileUpdate) {
                    //requires update to the latest version

                    String newDumpFileName = CompareFiles.downloadFile(nfaProp.getProperty("GeoLocationZip"));
                    dumpToDB(new File(newDumpFileName));
                    update = isTablePopulated ? "0" : "2";
                } else if (!fileUpdate && lastUpdatedDate == null) {
                    update = "1";
                    System.out.println("No File is present in the name CountryCodeOnly");

                } else {
                    update = "3";
                    System.out.println("Table is already up to date");

                }
            } else {
                update = "1";
                System.out.println("No File is present in the name CountryCodeOnly");
            }

        }
        return update;
    }

    /**
     * Sets the flag to true when the probe returns a row, but never sets it to false, so dumpToDB
     * clears it before re-probing. On mssql the probe only looks up the table name in sysobjects,
     * so an existing but empty table still counts as populated. A missing dbType property or a
     * missing table throws, and the exception is only logged.
     */
    public static void isLocationTablePopulated() {
        String dbType = System.getProperty("dbType");
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            String query = "select ip_from from CountryCodeOnly";
            if (dbType.equalsIgnoreCase("mssql")) {
                query = "select * from sysobjects where name like 'CountryCodeOnly'";
            }
            rs = stmt.executeQuery(query);
            // Example: if CountryCodeOnly exists but holds no rows on a database other than mssql,
            // next() is false and the flag keeps its previous value.
            if (rs.next()) {
                // The table is present
                isTablePopulated = true;
            }
        } catch (Exception ee) {
            System.out.println("Table not present or No values in the table");
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if(conn!=null)
                    conn.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

    }

    /**
     * Drops CountryCodeOnly and clears the flag, then picks the load method from updateFile's
     * name. A name containing "csv" creates the table and loads it. A name containing "sql" feeds
     * the file to the mysql client, and no table is created here for that case. Any other name
     * leaves the table dropped. Errors are printed, not thrown, and the finally block decides the
     * flag.
     */
    public void dumpToDB(File updateFile) {
        Connection conn = null;
        Statement stmt = null;
        boolean loadFailed = false;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();

            String dropQuery = "drop table if exists CountryCodeOnly";
            if (System.getProperty("dbType").equalsIgnoreCase("mssql")) {
                dropQuery = "if exists ( select * from sysobjects where name like 'CountryCodeOnly' and xtype='u') drop table CountryCodeOnly";
            }
            // Dropping first means the probe in finally only finds rows written by this load.
            stmt.execute(dropQuery);
            isTablePopulated = false;
            // This is a substring match anywhere in the name, so "CountryCodeOnly_20240105.csv"
            // takes this branch.
            if (updateFile.getName().indexOf("csv") != -1) {
                createLocationTableForMssql();
                // Only a dbType exactly equal to "mssql" uses bcp. Every other value goes through
                // the PostgreSQL COPY of a rewritten copy of the file.
                if (System.getProperty("dbType").equals("mssql")) {
                   dumpCsvFile(updateFile);
                 } else {
                  String f = "test1.txt";
                  // csvtotxt rewrites the file as server.home/test1.txt, and COPY is given its
                  // canonical path. If the rewrite fails, no rows are loaded and the flag ends up
                  // false.
                  File tmpFile = new File(System.getProperty("server.home")+File.separator+f);
                  String filePath = tmpFile.getCanonicalPath();
                  if(csvtotxt(updateFile, tmpFile))
                  {
                    // COPY FROM a file path is read by the database server process, so that
                    // process must be able to reach this path.
                    String dumpsql = "copy  CountryCodeOnly from '"+filePath+"' with delimiter ','";
                    stmt.executeUpdate(dumpsql);

                    }

                }
            } else if (updateFile.getName().indexOf("sql") != -1) {

                // The fourth entry of the connection vector is passed to mysql as the user name.
                Vector connectionVect = ConnectionResource.getInstance().getConnection();
                int portNo = getMySQLPort();
                // This is a relative path, so it resolves against the process working directory.
                // When isOpManagerInstalled is true, the client is looked up one directory higher.
                String mysqlHome = ".." + File.separator + "mysql" + File.separator + "bin";
                if (NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
                    mysqlHome = ".." + File.separator + ".." + File.separator + "mysql" + File.separator + "bin";
                }
                // The "<" redirection needs a shell, so the whole command is passed as one
                // argument to cmd /c or sh -c. The dump is read from server.home by its bare name.
                String[] cmdArr = {
                    "cmd",
                    "/c",
                    mysqlHome + File.separator + "mysql" + " -u " + connectionVect.get(3) + " -P " + portNo + " " + NetFlowUtil.dbName + " < " + System.getProperty("server.home") + File.separator + updateFile.getName()
                };

                // Off Windows, the client connects through a socket file under server.home. When
                // isOpManagerInstalled is true, a socket file in the parent directory is used
                // instead.
                if (osName.toLowerCase().indexOf("windows") == -1) {
                    cmdArr = new String[]{
                        "sh",
                        "-c",
                        mysqlHome + File.separator + "mysql" + " -u " + connectionVect.get(3) + " -P " + portNo+ " -S " + System.getProperty("server.home") + File.separator + "mysql"+File.separator+"/tmp/mysql.sock " + NetFlowUtil.dbName + " < " + System.getProperty("server.home") + File.separator + updateFile.getName()
                    };
                   if (NfToOpManPortUpdate.getInstance().isOpManagerInstalled()){
                   cmdArr = new String[]{
                        "sh",
                        "-c",
                        mysqlHome + File.separator + "mysql" + " -u " + connectionVect.get(3) + " -P " + portNo + " -S " + System.getProperty("server.home") + File.separator + ".."+ File.separator+ "mysql"+ File.separator+"mysql.socket " + NetFlowUtil.dbName + " < " + System.getProperty("server.home") + File.separator + updateFile.getName()
                    };
                   }
                }

                Process pr = null;
                if (cmdArr.length == 1) {
                    String cmd = cmdArr[0];
                    pr = Runtime.getRuntime().exec(cmd);
                } else {
                    pr = Runtime.getRuntime().exec(cmdArr);
                }
                // Waits for mysql to finish so that the probe in finally sees the loaded rows.
                pr.waitFor();
            }

        } catch (Exception ee) {
            ee.printStackTrace();
            loadFailed = true;
        }finally {
            try
            {
                if(stmt!=null)
            stmt.close();
                if(conn!=null)
            conn.close();
                // Re-reads the table state after loading so isTablePopulated reflects the outcome;
                // a failed load leaves it false.
                isLocationTablePopulated();
                // An exception anywhere in the load overrides a positive probe. For example, on
                // mssql the probe would already report true for a freshly created but still empty
                // table.
                if (loadFailed) {
                    isTablePopulated = false;
                }
            }catch(Exception ee){
                ee.printStackTrace();
            }
        }

    }

    /**
     * Scans server.home for names containing "CountryCodeOnly". With one match, that file is
     * returned. With several, stamped names (those containing "_") are compared by the number
     * between "_" and the first ".", and each older one is deleted. An unstamped .csv or .sql dump
     * matching dbType is copied to a name stamped with today's date. With no match, the dump is
     * downloaded if GeoLocationVersion yields a date. Errors are printed, and whatever file was
     * chosen so far, possibly null, is returned.
     */
    public File getFileName() {
        File currentFile = null;
        try {
            File[] listFiles = null;
            ArrayList lList = null;
            File updateDirectory = new File(System.getProperty("server.home"));
            if (updateDirectory.isDirectory()) {
                listFiles = updateDirectory.listFiles();
                lList = new ArrayList(Arrays.asList(listFiles));

                for (int i = 0; i < lList.size(); i++) {
                    // After remove the following element shifts down into index i, so i-- makes it
                    // the next one checked instead of being skipped.
                    if (((File) lList.get(i)).getName().indexOf("CountryCodeOnly") == -1) {
                        lList.remove(i);
                        i--;
                    }
                }


            }
            // lList is null when server.home is not a directory, which leads to the download
            // branch.
            if (lList != null && lList.size() > 0) {
                File previousFile = null;
                if (lList.size() == 1) {
                    currentFile = (File) lList.get(0);
                } else {
                    for (int j = 0; j < lList.size(); j++) {
                        previousFile = (File) lList.get(j);
                        if (previousFile.getName().indexOf("_") != -1) {
                            // Until a stamped file has been chosen there is nothing to compare
                            // against yet, so this entry seeds currentFile.
                            if (currentFile == null) {
                                currentFile = previousFile;
                                continue;
                            }
                            // Example: "CountryCodeOnly_20240105.csv" against
                            // "CountryCodeOnly_20241112.csv" gives 20240105 < 20241112, so the
                            // January file is deleted and the November one kept. A stamp that is
                            // not a number throws and ends the whole scan in the outer catch.
                            long currentTime = Long.parseLong(currentFile.getName().substring(currentFile.getName().indexOf("_") + 1, currentFile.getName().indexOf(".")));
                            long prevTime = Long.parseLong(previousFile.getName().substring(previousFile.getName().indexOf("_") + 1, previousFile.getName().indexOf(".")));
                            if (currentTime < prevTime) {
                                //old file
                                currentFile.delete();
                                currentFile = previousFile;
                            } else {
                                previousFile.delete();
                            }
                        } else {
                            try {
                                // Example: with dbType mysql on 5 January 2024,
                                // "CountryCodeOnly.sql" is copied to
                                // "CountryCodeOnly_20240105.sql". The unstamped original is left
                                // in place.
                                if ((System.getProperty("dbType").equalsIgnoreCase("mssql") && previousFile.getName().indexOf(".csv") != -1) || (System.getProperty("dbType").equalsIgnoreCase("mysql") && previousFile.getName().indexOf(".sql") != -1)
                                        || (System.getProperty("dbType").equalsIgnoreCase("postgres") && previousFile.getName().indexOf(".csv") != -1)) {
                                    String currentDate = getCurrentDate();
                                    String newFileName = previousFile.getName().substring(0, previousFile.getName().indexOf("."));
                                    newFileName = newFileName + "_" + currentDate;
                                    if (!System.getProperty("dbType").equalsIgnoreCase("mssql") && !System.getProperty("dbType").equalsIgnoreCase("postgres")) {
                                        newFileName += ".sql";
                                    } else {
                                        newFileName += ".csv";
                                    }
                                    currentFile = new File(System.getProperty("server.home") + File.separator + newFileName);
                                    // If today's stamped copy already exists, it is reused and not
                                    // copied again.
                                    if (!currentFile.exists()) {
                                        currentFile.createNewFile();
                                        copyfile(previousFile, currentFile);
                                    }
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }

                }

            } else {
                // Reached only when no local file matched. A null date leaves currentFile null,
                // and execute reports that as "1".
                String date = CompareFiles.getUpdatedDate(nfaProp.getProperty("GeoLocationVersion"));
                if (date != null) {
                    lastUpdatedDate = date.trim();
                    String newDumpFileName = CompareFiles.downloadFile(nfaProp.getProperty("GeoLocationZip"));
                    currentFile = new File(newDumpFileName);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return currentFile;
    }

    /**
     * Fetches the published date into lastUpdatedDate and compares it as a number with the stamp
     * in currentFile's name. If the local stamp is smaller, the file is deleted and true is
     * returned. Any failure returns false and resets lastUpdatedDate to null. For example,
     * "CountryCodeOnly.csv" has no "_", so the substring is "CountryCodeOnly" and parsing it
     * fails.
     */
    public boolean checkFileUpdate(File currentFile) {
        boolean isUpdateAvailable = false;
        try {
            lastUpdatedDate = CompareFiles.getUpdatedDate(nfaProp.getProperty("GeoLocationVersion"));
            lastUpdatedDate = lastUpdatedDate.trim();
            String currentFileDate = currentFile.getName().substring(currentFile.getName().indexOf("_") + 1, currentFile.getName().indexOf("."));
            // Example: local stamp 20240105 and published 20241112 gives true. Equal stamps give
            // false, and execute then returns "3".
            if (Long.parseLong(currentFileDate) < Long.parseLong(lastUpdatedDate)) {
                currentFile.delete();
                isUpdateAvailable = true;
            } else {
                isUpdateAvailable = false;
            }
        } catch (Exception ee) {
            System.out.println(ee.getMessage());
            isUpdateAvailable = false;
            lastUpdatedDate = null;
        }
        return isUpdateAvailable;
    }

    /**
     * Returns the Value of the last row matching "port%" in the server variables. For other dbType
     * values, or on error, it returns the built-in default.
     */
    public int getMySQLPort() {
        int mysqlPort = 13310;
        String dbName = "netflow";
        if (System.getProperty("dbType").equalsIgnoreCase("mysql")) {
            Connection cn = null;
            Statement st = null;
            ResultSet rs = null;
            try {
                cn = RelationalAPI.getInstance().getConnection();
                st = cn.createStatement();
                String query = "show variables like 'port%'";
                rs = st.executeQuery(query);
                while (rs.next()) {
                    mysqlPort = rs.getInt("Value");
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (st != null) {
                        st.close();
                    }
                    if(cn!=null)
                        cn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mysqlPort;
    }
    
    /**
     * Example: with lastUpdatedDate "20241112" and extn "csv", this gives
     * server.home/CountryCodeOnly_20241112.csv. Before a date has been fetched, or after a failed
     * check, the stamp reads "null".
     */
    public static String getLatestFileName(String extn) {
	return System.getProperty("server.home") + File.separator + "CountryCodeOnly"+"_" +lastUpdatedDate+"."+extn;
    }

    /**
     * Called for every CSV load whatever the database type. It creates the four columns that bcp
     * and COPY fill in order. A failure is only printed, and the load that follows still runs.
     */
    private void createLocationTableForMssql() {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            String createTable = "CREATE TABLE CountryCodeOnly (ip_from bigint,ip_to bigint,country_code varchar(5),country_name varchar(100) )";
            stmt.executeUpdate(createTable);
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if(conn!=null)
                    conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Bulk-loads the given CSV file into the CountryCodeOnly table with bcp.
     */
    private void dumpCsvFile(File file) {
        // Both bcp.exe and the data file are given as paths under the parent of the working
        // directory. Any failure, including a non-zero exit, is rethrown as IllegalStateException,
        // and dumpToDB catches that and counts the load as failed.
        try {
            Runtime runtime = Runtime.getRuntime();
            // When isWinAuthType is "true", Windows authentication (-T) is used. Otherwise the
            // credentials come from the USER and PASSWORD properties, and a null password becomes
            // empty.
            boolean isWinAuthType = "true".equals(System.getProperty("isWinAuthType", "false")) ? true : false;
            String serverName = System.getProperty("SERVERNAME");
            String userName = System.getProperty("USER");
            String password = System.getProperty("PASSWORD");
            String instanceName = System.getProperty("instanceName", "");
            serverName = serverName + instanceName;
            if (password == null) {
                password = "";
            }
            String sql = "";
            String fileName = ".." + File.separator + file.getName();
            if (isWinAuthType) {
                // A comma ends each field, a newline ends each row, and -c selects character mode,
                // which matches the CSV layout of the table.
                sql = "cmd /c .." + File.separator + "bin" + File.separator + "bcp.exe " + NetFlowUtil.dbName + ".dbo.CountryCodeOnly in " + fileName + "  -S " + serverName + " -T -t \",\" -r \"\\n\" -c";
            } else {
                sql = "cmd /c .." + File.separator + "bin" + File.separator + "bcp.exe " + NetFlowUtil.dbName + ".dbo.CountryCodeOnly in " + fileName + " -S " + serverName + " -U " + userName + " -P " + password + "  -t \",\" -r \"\\n\" -c";
            }
            // The output of bcp is read to the end and its exit code checked before returning.
            // serverName and instanceName are joined with no separator.
            Process pr = runtime.exec(sql);
            // Draining stdout keeps bcp from blocking on a full pipe buffer before waitFor can
            // return.
            BufferedReader output = new BufferedReader(new InputStreamReader(pr.getInputStream()));
            while (output.readLine() != null) {
            }
            output.close();
            int exitCode = pr.waitFor();
            if (exitCode != 0) {
                throw new IOException("bcp exited with code " + exitCode);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            throw new IllegalStateException(ee);
        }
    }

    /**
     * Uses the java.util.Date getters in local time. getYear counts years since 1900 and getMonth
     * is zero-based, which is why 1900 and 1 are added.
     */
    private String getCurrentDate() {
        String formatDate = null;
        Date date = new Date(System.currentTimeMillis());
        // Year, month and day, the month and day padded to two digits, so a later date gives a
        // larger number: 5 January 2024 gives "20240105" and 12 November 2024 gives "20241112".
        String day = Integer.toString(date.getDate());
        // Zero-based months 0 to 8 (January to September) get a leading zero.
        String month = (date.getMonth() < 9 ? "0" : "") + (date.getMonth() + 1);
        if (day.length() > 1) {
            formatDate = (date.getYear() + 1900) + month + date.getDate();
        } else {
            formatDate = (date.getYear() + 1900) + month + "0" + date.getDate();
        }

        return formatDate;
    }

    /**
     * Copies the file in 1024-byte chunks.
     */
    private static void copyfile(File f1, File f2) {
        InputStream in = null;
        OutputStream out = null;
        boolean copied = false;
        try {

            in = new FileInputStream(f1);
            out = new FileOutputStream(f2);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            copied = true;

        } catch (FileNotFoundException ex) {
            // A missing source or unopenable target file is reported and the target is removed.
            System.out.println(ex.getMessage() + " in the specified directory.");
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }finally {
            try{
                if(in!=null)
                    in.close();
                if(out!=null)
                    out.close();
            }catch(Exception ee){
                ee.printStackTrace();
            }
            // On either failure the partial target is deleted. getFileName then sees that today's
            // stamped name does not exist and tries again on its next scan.
            if (!copied) {
                f2.delete();
            }
        }


    }

    /**
     * Rewrites f1 line by line into f2 with "\n" after every line. CRLF and CR line endings
     * therefore become LF, and a last line without a terminator gains one. Returns true only when
     * every line was written.
     */
    private static boolean csvtotxt(File f1, File f2) {
        BufferedReader br1 = null;
        BufferedWriter bor = null;
        boolean copied = false;

        try {
            br1 = new BufferedReader(new InputStreamReader(new FileInputStream(f1)));
            bor = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f2)));
            String  line = "";
            while ((line = br1.readLine()) != null) {
                bor.write(line);
                bor.write("\n");
            }
            copied = true;

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
          try {

            if(br1!=null)
            br1.close();
            if(bor!=null)
            bor.close();
            } catch(Exception ee) {
                 ee.printStackTrace();
            }

        }
        return copied;
    }

}
