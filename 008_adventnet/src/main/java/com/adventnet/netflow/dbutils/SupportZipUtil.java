/*
 * Gathers an installation's diagnostic material into one timestamped zip. main takes the home
 * directory from its first argument and hands it, with a name from getFileName, to
 * createSupportZip. That method runs a database-info script for the host OS and records a build
 * number read from a JSP page. It then stages logs in a support/log folder under the web
 * application directory, zips that folder and deletes it, and copies the support folder holding
 * the zip into the home directory. The copy and zip helpers work on plain paths and mostly report
 * failure by printing a trace and returning false.
 */
package com.adventnet.netflow.dbutils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.zip.ZipOutputStream;

/**
 * This class collects the log files of the installation into a zip under the support directory.
 * This is done to ease the troubleshooting process.
 */
public class SupportZipUtil{
    
    public SupportZipUtil(){
        
    }
    
    /**
     * Creates the support zip for the NetFlow home directory given as the first argument.
     */
    public static void main(String[] args){
         // The name is taken once at startup, so the zip carries the time the tool was launched.
         String fileName = getFileName();
         // Without a home directory nothing can be located, so the process ends with status 1.
         if (args.length < 1) {
             System.out.println("NetFlow Home Directory not provided.");
             System.exit(1);
         }
        try{
            // Surrounding whitespace is trimmed from the argument, and the returned zip name is
            // ignored here.
            createSupportZip(args[0].trim(), fileName);
        }catch(Exception e){
            System.out.println("Problem in creating Zip"+"\n"+e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the bare zip file name on success, or null when staging or zipping throws. Being
     * static synchronized, calls within one JVM run one at a time, so two runs cannot clear and
     * fill the shared support folders at once.
     */
    public synchronized static String createSupportZip(String NFAHome, String fileName) throws Exception{
        String home = NFAHome;
        // From here on NFAHome ends in a separator, so later paths such as NFAHome +
        // "troubleshooting" need none of their own.
        NFAHome = NFAHome + File.separator;
        String supdir = NFAHome + File.separator + "applications"+File.separator+"extracted"+File.separator+"NetFlowAnalyzer.eear"+File.separator+"NetFlowAnalyzer.ear"+File.separator+"NetFlowClient.war";
        String downLoadLink = "";
        String osName = System.getProperty("os.name");
        String DB_CMD  = NFAHome+"troubleshooting"+File.separator+"DBInfo.bat";
        String DB_LIN_CMD = NFAHome+"troubleshooting"+File.separator+"DBInfo.sh";
        System.out.println("Getting the Database table Information: Trying to execute DBInfo file");
        try{
            // Only os.name prefixes "Win" and "Lin" run a script. On any other system both blocks
            // are skipped and collection continues without database info.
            if (osName.startsWith("Win")){
                // The script path is started directly, with no shell. If it cannot start, the
                // IOException is caught at the outer handler and the remaining steps still run.
                Process proc = new ProcessBuilder(DB_CMD).redirectErrorStream(true).start();
                java.io.BufferedReader in = null;
                try{
                    in = new java.io.BufferedReader(new java.io.InputStreamReader(proc.getInputStream()));
                    String line = null;
                    // Reading to the end echoes the script output, with its errors merged in, and
                    // keeps the child from stalling on a full pipe.
                    while((line = in.readLine()) != null){
                        System.out.println(line);
                    }
                }catch(IOException ioex){
                    System.out.println("Problem in executing DBInfo bat");
                    ioex.printStackTrace();
                }finally
                {
                    in.close();
                }
            }
            // This is a separate test, not an else branch, but the two prefixes cannot both match.
            if (osName.startsWith("Lin")){
                System.out.println ("Linux DB Command :: "+DB_LIN_CMD);
                Process proc = new ProcessBuilder(DB_LIN_CMD).redirectErrorStream(true).start();
                java.io.BufferedReader in = null;
                try{
                    in =  new java.io.BufferedReader(new java.io.InputStreamReader(proc.getInputStream()));
                    String line = null;
                    while((line = in.readLine()) != null){
                        System.out.println(line);
                    }
                }catch(IOException ioex){
                    System.out.println("Problem in executing DBInfo.sh");
                    ioex.printStackTrace();
                }finally{
                    in.close();
                }
            }
        }catch(Exception rtp){
            System.out.println("Problem in executing Runtime Command"+rtp);
            rtp.printStackTrace();
        }
        
        // The build number file is written before any copying, so the existence check further down
        // finds it. It holds "-1" when no number was found.
        try{
            String filepth = NFAHome + File.separator + "applications"+File.separator+"extracted"+File.separator+"NetFlowAnalyzer.eear"+File.separator+"NetFlowAnalyzer.ear"+File.separator+"NetFlowClient.war"+File.separator+"html"+File.separator+"aboutus.jsp";
            File outFile =  new File(NFAHome + "troubleshooting" + File.separator + "BuildNumber.log");
            FileWriter output = new FileWriter(outFile);
            String i = getBuildNumber(filepth);
            output.write("Build Number is "+i);
            output.close();
        }catch(Exception e){
            System.out.println("Error getting build number"+e.getMessage());
        }
        // done is overwritten by the zip step, and only a true zip result prints the success
        // message.
        boolean done = false;
        try{
            String logDir = NFAHome + File.separator + "server"+File.separator+"default"+File.separator+"log";
            File supportDir = new File(supdir + File.separator + "support");
            File supportDir1 = new File(NFAHome +File.separator +"support");
            // Leftovers from an earlier run are removed one level deep, using the names listed
            // directly in the folder.
            if(supportDir.exists()){
                String[] fileContents =  supportDir.list();
                for(int fi = 0; fi < fileContents.length; fi++){
                     String fileContentName = fileContents[fi];
                     new File(supdir + File.separator + "support"+File.separator+fileContentName).delete();
                }
          }
          else{
              // mkdirs also creates any missing parent folders of the web application path.
              supportDir.mkdirs();
          }
          if(supportDir1.exists()){
              System.out.println("\nRemoving the existing files in Support Directory " + supportDir1);
              String[] fileContents =  supportDir1.list();
              for(int fi = 0; fi < fileContents.length; fi++){
                   String fileContentName = fileContents[fi];
                   new File(NFAHome + File.separator + "support"+File.separator+fileContentName).delete();
              }
          }
          else{
                supportDir1.mkdirs();
                System.out.println("Support Directory Created under :::::::::::::: " + NFAHome);
          }
          
          // support/log is the staging folder whose contents become the zip.
          String tempFolder = supdir + File.separator + "support" + File.separator  + "log";
          File dirTemp = new File(tempFolder);
          dirTemp.mkdirs();
          
          String debug = supdir + File.separator + "support" + File.separator  + "log" ;
          File debugF = new File(debug);
          try{
            String copyServerLog = supdir + File.separator + "support";
            // copyDirectory puts the source under the destination by its own name, so
            // server/default/log lands in support/log, the staging folder.
            done = copyDirectory(logDir, copyServerLog);
          }catch(Exception ea){
            System.out.println("Exception in copying Apache Logs Directory");
            ea.printStackTrace();
          }
         
        try{
            if(new File(NFAHome + "troubleshooting" + File.separator + "info.log").exists()){
                // debugF is an existing directory, so copyFile keeps the source file's name inside
                // it.
                copyFile(new File(NFAHome + "troubleshooting" + File.separator + "info.log"), debugF);
            }else{
                System.out.println("No database info log \n");
            }
            if(new File(NFAHome + "troubleshooting" +File.separator + "sysinfo.log").exists()){
                copyFile(new File(NFAHome + "troubleshooting"+File.separator + "sysinfo.log"), debugF);
            } else{
                System.out.println("No sys info log \n");
            }
            if(new File(NFAHome + "bin" +File.separator + "wrapper.log").exists()){
                copyFile(new File(NFAHome + "bin"+File.separator + "wrapper.log"), debugF);
            }else{
                System.out.println("No wrapper info log \n");
            }
            if(new File(NFAHome + "troubleshooting" + File.separator+ "BuildNumber.log").exists()){
                copyFile(new File(NFAHome+ "troubleshooting"+File.separator+"BuildNumber.log"), debugF);
            }else{
                System.out.println("No BuildNumber log \n");
            }
            // Only names ending in ".err" directly inside the data folder are copied; subfolders
            // are not searched.
            if(new File(NFAHome + "mysql"+File.separator+"data").exists()){
                File f = new File(NFAHome + "mysql"+File.separator+"data");
                String[] files = f.list();
                for(int i=0;i<files.length;i++){
                    if(files[i].endsWith(".err")){
                        File errfile = new File(NFAHome +"mysql"+File.separator+"data"+File.separator+files[i]);
                        System.out.println("Errfile = "+errfile.getName());
                        copyFile(errfile,debugF);
                    }
                }
            }
            else{
                System.out.println("No Mysql Data folder \n");
            }
        }catch(Exception e){
            System.out.println("Exception in Copying BuildNUmber log file ");
            e.printStackTrace();
        }
          // outFilename stays the bare name used for the zip and the returned link, while fileName
          // becomes a path inside tempzip.
          String outFilename = fileName + ".zip";
          fileName = fileName + ".zip";
          File dirZipTemp = new File(supdir + File.separator + "tempzip");
          dirZipTemp.mkdirs();
          fileName = supdir + File.separator + "tempzip" +File.separator + fileName;
          String zipDir = supdir + File.separator + "support" + File.separator  + "log";
          // The zip is written in support, beside the log folder rather than in it, so the archive
          // never contains itself.
          ZipOutputStream out = new ZipOutputStream(new FileOutputStream(supdir + File.separator +   "support"+File.separator+outFilename));
          // Entries are named relative to support/log. For example, support/log/a/b.txt is stored
          // as "a/b.txt".
          done = zipRecursively(out, zipDir);
          // The stream is closed whatever the zip result, which writes the archive's central
          // directory.
          out.close();
          // Nothing is written into tempzip, so deleting it leaves no empty folder behind.
          new File(fileName).delete();
          dirZipTemp.delete();
          
          try{
            // The staging folder is deleted recursively, leaving only the zip under support before
            // it is copied.
            emptyFile(dirTemp);
          }catch(Exception dte){
              System.out.println("Exception in deleting the Folder logs under support directory"+dte);
              dte.printStackTrace();
          }
          // The support folder, with the new zip, is copied into NFAHome/support, which was
          // emptied earlier in this run.
          copyDirectory(supdir +File.separator + "support", NFAHome);
          downLoadLink = outFilename;
        }catch(Exception e){
            System.out.println("There was a problem in creating the support file. Please zip it manually.");
            e.printStackTrace();
            downLoadLink = null;
        }
        if (done) {
            System.out.println("Log folders have been successfully archived as <NFA Home>/support/" + downLoadLink + ". Please send this to support@vendor.example\n");
        }
        return downLoadLink;
    }
    
     /**
      * Deletes depth first, because File.delete removes a directory only when it is empty. It
      * stops and returns false at the first entry it cannot delete, leaving the rest in place. A
      * plain file is simply deleted.
      */
     public static boolean emptyFile(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = emptyFile(new File(dir, children[i]));
                if (!success){
                    return false;
                }
            }
        }
        return dir.delete();
    }
    
    
     /**
      * Entries are named by their path relative to directory. Returns false at the first entry or
      * read failure and leaves the stream open for the caller to close.
      */
     public static boolean zipRecursively(java.util.zip.ZipOutputStream jos, String directory){
        return zipRecursively(jos, directory, "");
     }

     /**
      * prefix builds the entry path with "/" on every OS, since zip entry names use forward
      * slashes.
      */
     private static boolean zipRecursively(java.util.zip.ZipOutputStream jos, String directory, String prefix){
        File dir  = new File(directory);
        File[] files = dir.listFiles();
        // Names from list() are paired with listFiles() results by index, and both list the same
        // directory.
        String[] f1 = dir.list();
        java.util.zip.ZipEntry je = null;
        String fi = null;
        File file = null;
        for(int i=0;i<files.length;i++){
            file = files[i];
            fi = file.getAbsolutePath();
            if(file.isDirectory()){
                // A trailing "/" marks the entry as a directory with no data.
                je = new java.util.zip.ZipEntry(prefix + file.getName() + "/");
                try{
                    jos.putNextEntry(je);
                }
                catch(IOException ioe){
                    System.out.println(ioe);
                    ioe.printStackTrace();
                    return false;
                }
                // A failure anywhere below a subdirectory stops the whole walk.
                if(!zipRecursively(jos, file.getAbsolutePath(), prefix + file.getName() + "/")){
                    return false;
                }
            }
            else{
                je = new java.util.zip.ZipEntry(prefix + f1[i]);
                try{
                    // putNextEntry closes any entry still open, so no closeEntry call is needed
                    // between files.
                    jos.putNextEntry(je);
                }
                catch(IOException ioex){
                    System.out.println(ioex);
                    ioex.printStackTrace();
                    return false;
                }
                try{
                    // The file's bytes go into the entry just opened.
                    if(!getFileContents(file.getAbsolutePath(), jos)){
                        return false;
                    }
                }
                catch(Exception fe){
                    System.out.println("Exception in getFileContents");
                    fe.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }
    
    
    /** This method is a helper method to zipRecursively method.
     */
    public static boolean getFileContents(String fileName, OutputStream ous){
        File fi = new File(fileName);
        FileInputStream fis = null;
        BufferedInputStream bis =null;
        try{
            fis = new FileInputStream(fi);
            bis = new BufferedInputStream(fis);
        }
        catch(FileNotFoundException fnfe){
            System.out.println("Exception thrown in getfilecontents method");
            fnfe.printStackTrace();
            // If the file cannot be opened, nothing is written and the caller's walk stops.
            return false;
        }
        try{
           int i;
           // Bytes are read one at a time through a buffer and written into ous. ous is never
           // closed here, because the zip stream stays with the caller.
           while((i = bis.read()) != -1){
                ous.write(i);
            }
            
        }
        catch(IOException ioe){
            System.out.println("Exception thrown in getContentfiles method");
            ioe.printStackTrace();
            return false;
        } finally {
            try{
                if(fis != null) { 
                    fis.close();
                }
                if(bis != null) { 
                    bis.close();
                }
            } catch (IOException ioe) {
                System.out.println("Error closing streams "+ioe.getMessage());
                ioe.printStackTrace();
            }
            
        }
        return true;
    }
    
    
    /** This method will return the fileSize for the given directory or the file.
     */
    public static long getFileSize(File file, long totalsize) {
        if (file.isDirectory()) {
            String[] entries = file.list();
            // An unreadable directory lists as null and counts as zero entries. Callers start
            // totalsize at 0.
            int maxlen = ((entries == null) ? 0 : entries.length);
            // 52428800 is 50 × 1024 × 1024. The cap is checked only before each entry, so the
            // total can pass it. For example, a total one byte under the cap plus a 10 MiB file
            // returns about 60 MiB and stops.
            for (int i = 0; ((i < maxlen) && (totalsize <= 52428800L)); i++) {
                File f = new File(file, entries[i]);
                totalsize = getFileSize(f, totalsize);
            }
        } else if (file.isFile()) {
            totalsize += file.length();
        }
        return totalsize;
    }
    
    public static String getFileName(){
        String[] Months = new String[] { "Jan", "Feb", "Mar", "Apr",
                                     "May", "Jun", "Jul", "Aug",
                                     "Sep", "Oct", "Nov", "Dec"
        };
        Calendar rightNow = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so it indexes Months directly. Fields are not zero-padded,
        // so hour 9, minute 5, second 3 give "9_5_3". Two calls in the same second give the same
        // name.
        String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)] + "_" + rightNow.get(Calendar.DAY_OF_MONTH) + "_" + rightNow.get(Calendar.YEAR) + "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "_" + rightNow.get(Calendar.MINUTE) + "_" + rightNow.get(Calendar.SECOND);
        String fileName = "NFA_logs_" + uniqueTimeStr;
        return fileName;
    }
    
    public static boolean copyDirectory(String source, String destination) {
       File src = new File(source);
       // A missing source or a plain file yields false, and nothing is copied.
       if (!src.exists()) {
           return false;
       }
       if (!src.isDirectory()) {
           return false;
       }
       File dest = new File(destination);
       // The copy goes to destination/<source name>, not into destination itself.
       File destsrc = new File(dest.getPath() + File.separator + src.getName());
       // true is returned whatever the individual file copies report.
       copyRecursively(getListOfFiles(src), destsrc.getPath());
       return true;
     }
    
    public static boolean copyFile(File sourceFile, File destFile) {
        PrintStream ps = null;
        BufferedOutputStream bos = null;
        FileInputStream fr = null;
        BufferedInputStream bis = null;
        try {
            if (sourceFile == null || destFile == null) {
                return false;
            }
            File parentDestFile = new File(destFile.getParent());
            if (parentDestFile != null) {
                if (!parentDestFile.exists()) {
                    parentDestFile.mkdirs();
                }
            }
            // With a directory as the target, the file is written inside it under the source
            // file's name.
            if (destFile.isDirectory()) {
                destFile = new File(appendFileSeparator(destFile.getAbsolutePath()) + sourceFile.getName());
            }
            // PrintStream swallows write errors and sets a flag instead of throwing, which is why
            // checkError is tested after the flush.
            ps = new PrintStream(new FileOutputStream(destFile));
            bos = new BufferedOutputStream(ps);
            fr = new FileInputStream(sourceFile);
            bis = new BufferedInputStream(fr);
            int i;
            while ((i = bis.read()) != -1) {
                bos.write(i);
            }
            bos.flush();
            if (ps.checkError()) {
                return false;
            }
        } catch (IOException io) {
            io.printStackTrace();
            return false;
        }finally {
            try{
                // streams stay null when the copy stopped before opening them
                if (bos != null) {
                    // The buffered bytes are pushed out before the streams close, including on
                    // early returns.
                    bos.flush();
                }
                if (fr != null) {
                    fr.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (bos != null) {
                    bos.close();
                }
            }catch (IOException ioe) {
                System.out.println("Error closing streams "+ioe.getMessage());
                ioe.printStackTrace();
            }
        }
        return true;
    }
    
    public static void copyRecursively(File[] files, String dest) {
        File f = new File(dest);
        if (!f.exists()) {
            f.mkdirs();
        }
        for (int i = 0; i < files.length; i++) {
            f = files[i];
            String buf = f.toString();
            // Any path ending in "lck", such as "x.lck", is skipped, and so is a directory with
            // such a name, together with its contents.
            if (!buf.endsWith("lck")) {
                if (f.isDirectory()) {
                    copyRecursively(getListOfFiles(f), appendFileSeparator(dest) + f.getName());
                } else {
                    // The target is the dest directory created above, so copyFile appends the
                    // file's own name.
                    copyFile(f, new File(dest));
               }
            }
        }
    }
    
    public static void writeToFile(Object fileContents, String fileName) throws Exception {
        DataOutputStream out = null;
        out = new DataOutputStream(new FileOutputStream(fileName));
        // writeBytes keeps only the low 8 bits of each char, so characters above that range are
        // stored changed. An existing file is overwritten.
        out.writeBytes(fileContents.toString());
        out.close();
    }
    
    public static File[] getListOfFiles(File src) {
        String tmpStr = src.getAbsolutePath() + File.separator;
        // src must be a readable directory, because list() returns null otherwise. The order is
        // whatever list() gives, unsorted.
        String[] fileArr = src.list();
        File[] file = new File[fileArr.length];
        for (int i = 0; i < fileArr.length; i++) {
            file[i] = new File(tmpStr + fileArr[i]);
        }
        return file;
    }
    
    public static String appendFileSeparator(String path) {
        // A null path gives just the separator. Otherwise exactly one trailing separator is
        // ensured: "/a" becomes "/a/" and "/a/" is unchanged.
        if (path == null) {
            return File.separator;
        } else if (!path.endsWith(File.separator)) {
            return (path + File.separator);
        } else {
            return path;
        }
    }
    
    public static String getBuildNumber(String filePath){
        // "-1" is returned when the file cannot be read or no line matches.
        String buildNumber="-1";
        BufferedReader bfr = null;
          try{
                    File f = new File(filePath);
                    bfr = new BufferedReader(new FileReader(f));
                    String c = null;
                    // The pattern finds digits between ">" and "<". In "<b>1234</b>" it matches
                    // ">1234<", and the substring below keeps "1234".
                    String findPattern = ">[\\d]+<";
                    java.util.regex.Pattern p = java.util.regex.Pattern.compile(findPattern);
                    StringBuffer sb = new StringBuffer();
                    while((c=bfr.readLine())!=null){
                    java.util.regex.Matcher m = p.matcher(c);
                    if(m.find()){
                    String bNum = m.group();
                    bNum = bNum.substring(bNum.indexOf(">")+1, bNum.indexOf("<"));
                     try{
                          buildNumber = bNum;
                    }catch(NumberFormatException nfe){
                        System.out.println("Error getting build number"+nfe.getMessage());
                    }
                    
                    // A run of digits never equals "-1", so the first matching line ends the loop.
                    if(!buildNumber.equals("-1")){
                    break;
                    }
                    }
                    }
                    
          }catch(Exception e)
          {
                  System.out.println(" Error reading about file"+e.getMessage());
          }finally{
                  if(bfr != null){
                      try{
                          bfr.close();
                      }catch(IOException ioe){
                          System.out.println("Error closing streams "+ioe.getMessage());
                      }
                  }
          }

        System.out.println(" Build Number from Installation was "+buildNumber);
        return buildNumber;
    }
    
}
