/*
 * Fetches small resources over HTTP. getUpdatedDate reads a text response and returns what follows
 * the first colon of its last line. downloadFile streams a ZIP archive and uses unZip to extract
 * entries whose names contain ".sql" or ".csv", depending on the dbType system property, to the
 * path LoadTable.getLatestFileName gives. Both first copy proxyHost and proxyPort into the
 * JVM-wide http proxy properties, and both catch their exceptions, returning null or an empty
 * string on failure.
 */
package com.adventnet.netflow.admin;

import com.adventnet.netflow.beans.LoadTable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CompareFiles {
    public static String getUpdatedDate(String fileName){
        String updateddate= null;
        InputStream fis = null;
        try{
            URL url = new URL(fileName);
            // If proxyHost is set but proxyPort is not, setProperty throws NullPointerException,
            // which the catch below turns into a null result.
            if(System.getProperty("proxyHost") != null){
                System.setProperty("http.proxyHost", System.getProperty("proxyHost"));
                System.setProperty("http.proxyPort", System.getProperty("proxyPort"));
            }
                HttpURLConnection hc=(HttpURLConnection)url.openConnection();
                fis =hc.getInputStream();
                BufferedReader br= new BufferedReader(new InputStreamReader(fis));
                String line =null;
                // Each line overwrites the result, so only the last line counts. A line without a
                // colon is returned whole, since indexOf gives -1 and the substring starts at 0;
                // "Updated:X" gives "X".
                while((line=br.readLine())!=null){
                     updateddate=line.substring(line.indexOf(":")+1, line.length());
                }

        }catch(Exception ee){
            ee.printStackTrace();
        }finally{
            try{
                if(fis!=null) fis.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return updateddate;
    }
    public static String downloadFile(String fileName){
        String updateFileName="";
        InputStream fis = null;
        ZipInputStream zis = null;
        try{
            URL url = new URL(fileName);
            if(System.getProperty("proxyHost") != null){
                System.setProperty("http.proxyHost", System.getProperty("proxyHost"));
                System.setProperty("http.proxyPort", System.getProperty("proxyPort"));
            }
                HttpURLConnection hc = (HttpURLConnection)url.openConnection();
                fis = hc.getInputStream();
                zis = new ZipInputStream(new BufferedInputStream(fis));
                ZipEntry entry;
                // Each matching entry is extracted and replaces the result, so the last match
                // wins; a failed extraction resets it to empty.
                while((entry=zis.getNextEntry())!=null){
                    String entryName= entry.getName();
                    // dbType must be set; if it is null, the NullPointerException is caught and
                    // the result so far is returned.
                    if(System.getProperty("dbType").equalsIgnoreCase("mysql")){
                         if(entryName.indexOf(".sql")!=-1){
                             updateFileName = LoadTable.getLatestFileName("sql");
                             if(!unZip(zis,entry, updateFileName)) updateFileName = "";
                         }
                    } else {
                        if(entryName.indexOf(".csv")!=-1){
                            updateFileName = LoadTable.getLatestFileName("csv");
                            if(!unZip(zis,entry, updateFileName)) updateFileName = "";
                        }
                    }
                    zis.closeEntry();
                }
         }catch(Exception e){
             e.printStackTrace();
         }finally{
             try{
                 if(zis!=null) zis.close();
                 if(fis!=null) fis.close();
             }catch(Exception e){
                 e.printStackTrace();
             }
         }
        return updateFileName;
    }
    /**
     * When in is a ZipInputStream positioned on zipentry, read returns -1 at the end of that
     * entry, so only that entry's bytes are copied.
     */
    public static boolean unZip(InputStream in,ZipEntry zipentry, String destfileName){
        FileOutputStream fis1 = null;
        BufferedOutputStream bos=null;
        try {
            byte[] buf = new byte[2048];
            File file =new File(destfileName);
                // A directory entry only creates the directory and reports false, which
                // downloadFile treats as a failed extraction.
                if (zipentry.isDirectory()){
                     if(!file.exists())
                             file.mkdirs();
                return false;
             }
            if(!file.exists()){
                    // A bare file name has no parent, so getParentFile returns null and the
                    // resulting exception makes the method return false.
                    if(!file.getParentFile().exists())
                        file.getParentFile().mkdirs();
                file.createNewFile();
            }
             fis1 = new FileOutputStream(file);
              bos = new BufferedOutputStream(fis1);
            int count;
            while((count=in.read(buf,0,2048))!=-1){
                bos.write(buf,0,count);
            }
            bos.flush();
            return true;
        } catch (Exception ex) {
            System.out.println("Exception Occurred while extracting file ");
            return false;
        }
        finally{
            // Only the output streams are closed; in stays open because the caller goes on to the
            // next entry.
            try{
                if(bos!=null)   bos.close();
                if(fis1!=null)  fis1.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
