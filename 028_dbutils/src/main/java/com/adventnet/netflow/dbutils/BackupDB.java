/*
 * Creates one zip backup of a database directory together with data and reports directories, run
 * from the command line. main finds the database type and refuses all but "mysql" and "postgres".
 * It then works out input and output paths from its arguments and builds a BackupDB, whose
 * constructor does the work. The constructor loads an ignore list, starts a console spinner
 * thread, then zips the three directories recursively into one stream, skipping names the ignore
 * list matches. The shared volatile flag ch is set once the zip is closed, and the spinner then
 * prints success and ends the process with exit code 0.
 */
package com.adventnet.netflow.dbutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class BackupDB {
    /**
     * Keys are ignore patterns and the values are never read. It stays empty when no properties
     * file is given or the file cannot be read, so every file is kept.
     */
    private Properties ignoreFilesList = null;
    /**
     * Written by the constructor's finally block and polled by the spinner thread; volatile so
     * that thread sees the write.
     */
    volatile boolean ch = false;

    /**
     * Order matters: the ignore list must be loaded before zipDir calls allowFile, and the spinner
     * starts first so it runs during zipping. The three directories go into one archive in the
     * order dirName, dataLoc, reportsLoc. An error prints a trace and calls System.exit(1), which
     * halts before the finally block, so the flag is never set and success is never reported.
     */
    public BackupDB(String dirName, String zipName, String propFile, String reportsLoc, String dataLoc) throws Exception {
        loadIgnoreFileList(propFile);
        startAnimate();
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipName));
            zipDir(dirName, zos);
            zipDir(dataLoc, zos);    // data dir
            zipDir(reportsLoc, zos);   //reports dir
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException ioe) {
                    System.out.println(" Error closing zip output stream  " + ioe.getMessage());
                    ioe.printStackTrace();
                    System.exit(1);
                }
            }
            // Signals the spinner thread, which prints the success line and calls System.exit(0).
            ch = true;
        }
    }

    //Loading the files to be ignored from the properties file.
    private void loadIgnoreFileList(String fileName) {
        ignoreFilesList = new Properties();
        if (fileName == null) {
            System.out.println("nothing is loaded in ignoreFilesList");
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(fileName));
            ignoreFilesList.load(fis);
            System.out.println(" Loaded Ignore list As " + ignoreFilesList);
        } catch (IOException ie) {
            System.out.println("Error reading file");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    System.out.println("Error closing file");
                }
            }
        }
    }

    /**
     * Walks dir2zip depth first, recursing into subdirectories and adding each allowed file as one
     * entry. A path that does not exist or is not a directory lists as null and adds nothing, and
     * an empty directory adds no entry. Entry names are the paths built from dir2zip, so the
     * argument "data" gives names like data/x.db, with the platform separator.
     */
    public void zipDir(String dir2zip, ZipOutputStream zos) throws Exception {
        try {
            File zipDir = new File(dir2zip);
            String[] dirList = zipDir.list();
            byte[] readBuffer = new byte[2156];
            int bytesIn = 0;
            if (dirList != null) {
                if (dirList.length > 0) {
                    for (int i = 0; i < dirList.length; i++) {
                        File f = new File(zipDir, dirList[i]);
                        if (f.isDirectory()) {
                            String filePath = f.getPath();
                            zipDir(filePath, zos);
                            continue;
                        }
                        //Ignoring the files specified.
                        String fileName = f.getName();
                        if (!allowFile(fileName)) {
                            continue;
                        }
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(f);
                            ZipEntry anEntry = new ZipEntry(f.getPath());
                            zos.putNextEntry(anEntry);
                            // Copies the file in chunks of at most the buffer size; read returns
                            // -1 at end of file, and each write uses only the bytes actually read.
                            while ((bytesIn = fis.read(readBuffer)) != -1) {
                                zos.write(readBuffer, 0, bytesIn);
                            }
                        } catch (IOException ios) {
                            // Any read or write error on one file ends the whole backup with exit
                            // code 1.
                            System.out.println(" Error zipping" + ios.getMessage());
                            ios.printStackTrace();
                            System.exit(1);
                        } finally {
                            if (fis != null) {
                                fis.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Returns false as soon as any ignore key either matches the whole file name as a regular
     * expression or occurs in it as a plain substring, and true when there are no keys. For
     * example, the key log rejects server.log through the substring test even though the regex
     * needs a full match, while the key .*\.tmp rejects a.tmp through the regex.
     */
    private boolean allowFile(String fileName) throws Exception {
        Enumeration e = ignoreFilesList.keys();
        boolean b = true;
        while (e.hasMoreElements()) {
            String ignore = (String) e.nextElement();
            Pattern p = Pattern.compile(ignore);
            Matcher m = p.matcher(fileName);
            b = (m).matches();
            if (b) {
                return false;
            }
            if (fileName.indexOf(ignore) != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prints the wait message without a newline so the spinner characters appear after it. The
     * thread is not joined, so it runs alongside the zipping.
     */
    private void startAnimate() throws Exception {
        System.out.print("\n\nPlease wait. Backup in Progress.....................  ");
        PrintAnimate pran = new PrintAnimate();
        Thread t = new Thread(pran);
        t.start();
    }

    /**
     * The dbType system property wins, and only when it is unset is the type read from
     * database_params.conf in the conf directory under the working directory.
     */
    public static String getActiveDBName() throws Exception {
        String dbName = "";
        dbName = System.getProperty("dbType");
        System.out.println("DB NAME from Property = " + dbName);
        Vector conDet = null;
        if (dbName == null) {
            String loc = System.getProperty("user.dir");
            String dbfile = loc + File.separator + "conf" + File.separator + File.separator + "database_params.conf";
            dbName = ConnectionUtil.getDBType(dbfile);
            System.out.println("Backupdb name from con util = " + dbName);
        }
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        docBuilder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                try {
                    new File("localhost.dtd").createNewFile();
                    return new InputSource(new FileInputStream("localhost.dtd"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
        return dbName;
    }


    // Console spinner shown until the backup is done, then ends the process.
    class PrintAnimate extends Thread {
        /**
         * Each pass backspaces over the last character and prints the next of four. At 75 ms per
         * step, the full cycle takes about 300 ms. The flag is checked after printing, so one more
         * character is drawn before the success line.
         */
        public void run() {
            int i = 0;
            char[] c = {'|', '/', '-', '\\'};
            while (true) {
                System.out.print("\b" + c[i]);
                i++;
                if (i > 3) {
                    i = 0;
                }
                try {
                    if (ch) {
                        System.out.println("\n\n\nBackup data file successfully created");
                        System.exit(0);
                        break;
                    }
                    Thread.sleep(75);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    System.exit(1);
                } catch (Exception ee) {
                    ee.printStackTrace();
                    System.exit(1);
                }
            }
        }
    }

    /**
     * Reads the BUILD_NUMBER key of a properties file. A missing file, missing key or non-numeric
     * value is logged and gives -1, which then appears in the backup name.
     */
    private static int getBuildNumber(String filePath) {
        FileInputStream fis = null;
        int buildNumber = -1;
        try {
            fis = new FileInputStream(filePath);
            Properties p = new Properties();
            p.load(fis);
            String str = p.getProperty("BUILD_NUMBER");
            buildNumber = Integer.parseInt(str);
        } catch (Exception e) {
            System.out.println(" Error reading BuildNumber" + e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ee) {
            }
        }
        System.out.println(" Build Number from Installation was " + buildNumber);
        return buildNumber;
    }

    /**
     * propFile only selects the aggregated_ prefix, and both names share one format. For build
     * 1234 the name is database_backup_1234_ followed by weekday, day, month, year, hour, minute
     * and second joined by underscores, then .zip. The weekday and month names use the default
     * locale.
     */
    public static String getFileName(String propFile, String filePath) {
        Date dtime = new Date(System.currentTimeMillis());
        SimpleDateFormat getdtime = new SimpleDateFormat("EEE'_'dd'_'MMM'_'yyyy'_'HH'_'mm'_'ss");
        int buildNumber = getBuildNumber(filePath);
        String filename = "database_backup_" + buildNumber + "_" + getdtime.format(dtime) + ".zip";
        if (propFile != null) {
            filename = "aggregated_database_backup_" + buildNumber + "_" + getdtime.format(dtime) + ".zip";
        }
        System.out.println(" The Backup filename is " + filename);
        return filename;
    }

    /**
     * Arguments are: 0 the directory to back up, 1 the ignore properties file or the word null, 2
     * the output directory, and 3 the value true to delete old backups there. Exactly six
     * arguments select a second mode in which argument 4 is the reports location.
     */
    public static void main(String[] args) throws Exception {
        boolean isOpm = false;
        // Used only when getActiveDBName throws.
        String dbName = "mysql";
        try {
            dbName = getActiveDBName();
            System.out.println("Active DB name is : " + dbName);
        } catch (Exception ee) {
            System.out.println("Could not find the active DB name. So assuming mysql");//No I18N
        }
        // Only "mysql" and "postgres", in any letter case, go on to the backup; any other type
        // prints instructions and exits with code 1.
        if (!(dbName.equalsIgnoreCase("mysql") || (dbName.equalsIgnoreCase("postgres")))) {
            System.out.println("Database in use in MSSQL. Kindly find the steps in the below mentioned link to back up the database.");//No I18N
            System.out.println("http://msdn.microsoft.com/en-us/library/ms187048.aspx");//No I18N
            System.exit(1);
        } else {
            if (args.length < 1) {
                System.out.println(" Directory to be compressor not provided");
                System.exit(1);
            }
            String reportsLoc = "reports";           //No I18N
            String dataLoc = "data";                 //No I18N
            // Six arguments switch on the second mode, where reports come from argument 4 and data
            // from NetFlow/data. Any other count keeps the relative reports and data directories.
            if (args.length == 6) {
                isOpm = true;
                reportsLoc = args[4].trim();           //No I18N
                dataLoc = "NetFlow" + File.separator + "data";//No I18N
            }
            String dirToZip = args[0].trim();
            String propFile = null;
            String outDir = null;
            if (args.length >= 2) {
                propFile = args[1].trim();
                // The literal word null, in any case, means no ignore list, and that also selects
                // the plain file name prefix.
                if (propFile != null && propFile.equalsIgnoreCase("null")) {
                    propFile = null;
                }
            }
            System.getProperty("user.dir");

            //read the build.number from About.properties........
            String filePath = NFInstallUtil.getConfDir() + File.separator + "netflow" + File.separator + "About.properties";//No I18N
            System.out.println(" The directory that is backed up is  = " + dirToZip);
            System.out.println(" The properties file = " + propFile);
            String filname = "";
            if (!isOpm) {
                filname = getFileName(propFile, filePath);
                // Outside six-argument mode the reports location is always the relative reports
                // directory.
                reportsLoc = "reports"; //No I18N
            } else {
                filname = "NetFlow" + File.separator + "Netflow_database_backup.zip"; //No I18N
            }
            if (args.length >= 3) {
                outDir = args[2].trim();
                // Prefixes the output directory, so outDir backups gives
                // backups/database_backup_...zip.
                filname = outDir + File.separator + filname;
                System.out.println(" The file gets stored as " + filname);
            }
            // Cleanup runs only with exactly four arguments and the value true. It removes files
            // whose names start with database_backup, which excludes names starting with
            // aggregated_.
            if (args.length == 4) {
                if (args[3].trim().equals("true")) {
                    //To delete the stray backup data files in the same dir.
                    File f = new File(outDir);
                    if (f.exists() && f.isDirectory()) {
                        File[] filarr = f.listFiles();
                        for (int i = 0; i < filarr.length; i++) {
                            if (filarr[i].getName().startsWith("database_backup")) {
                                System.out.println(" File deleted - " + filarr[i].getName());
                                filarr[i].delete();
                            }
                        }
                    }
                }
            }
            // In six-argument mode any existing fixed NetFlow zip is deleted first. Its absolute
            // path then replaces filname, dropping any output directory prefixed above.
            if (isOpm) {
                File file = new File("NetFlow" + File.separator + "Netflow_database_backup.zip");
                if (file.exists()) {
                    file.delete();
                }
                filname = file.getAbsolutePath();
            }
            // The constructor performs the whole backup, and the spinner thread it starts ends the
            // process.
            BackupDB db = new BackupDB(dirToZip, filname, propFile, reportsLoc, dataLoc);
        }
    }
}
