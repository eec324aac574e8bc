/*
 * Launches the Windows script GetDiskSpace.vbs through cscript, and separately reads a
 * bin\DiskSpace.txt file under server.home. From that file it takes the number recorded for the
 * drive holding the server's home directory. The two methods do not call each other: run starts
 * the script without waiting for it, and getSpace reads whatever the text file holds at that
 * moment.
 */
package com.adventnet.netflow.flow.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

public class GetDiskSpace implements Runnable{

    public void run() {
        try {

           System.out.println("Inside Getdisk space  ..............."+System.getProperty("user.dir"));
           // exec returns as soon as the process starts; the script's output and exit status are
           // never read, and the script name is resolved against the JVM's working directory
           // (user.dir).
           Runtime.getRuntime().exec("cscript GetDiskSpace.vbs");
           
           
           System.out.println("Inside Getdisk space1  ...............");
        }
        catch(Exception e) {
            e.printStackTrace();
            System.out.println("Exception got while getting the diskSpace");
        }
    }


 /**
  * Returns 0 when the file is absent, unreadable or has no line for the drive, or when reading
  * fails.
  */
 public static long getSpace() {
   System.out.println("Calling Get SPACE >>>>>>>>>>>>>>>>");
     long value = 0;
         String home = System.getProperty("server.home");
         
                 System.out.println("Home :"+home);
         String propFile = home+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties";
         File f1 = new File(propFile);
         String path = f1.getAbsolutePath();
         // The text before the first colon of the absolute path is taken as the drive, e.g.
         // "C:\srv\conf\..." gives "C"; a path without a colon yields the whole path.
         StringTokenizer str1 = new StringTokenizer(path,":");
         String drive = str1.nextToken();
                 System.out.println("Drive:"+drive);
         System.out.println("File exists ..-1");
         BufferedReader buffer = null;
         try {
         System.out.println("File exists ..0");
            // Built with backslashes, so this expects a Windows directory layout.
            File f = new File(home+"\\bin\\"+"DiskSpace.txt");
        System.out.println("File exists ..3");
            if(f.exists()) {
        System.out.println("File exists ..");
                if(f.canRead()) {
                 System.out.println("File exists1 ..1");
                    buffer = new BufferedReader(new FileReader(f));
                System.out.println("File exists1 ..2");
                    String string = null;
                System.out.println("File exists1 ..3");
                    while((string = buffer.readLine()) != null) {
        System.out.println("inside the while:"+string);
                            // Each line has the form drive:value, e.g. "C:52428800" gives 52428800
                            // when the drive is "C"; later matching lines overwrite earlier ones.
                            StringTokenizer str2 = new StringTokenizer(string,":");
                            String drive2 =  str2.nextToken();
                            if(drive.equalsIgnoreCase(drive2)) {
                                    value = Long.parseLong(str2.nextToken());
                    System.out.println("Value is:"+value);
                            }

                    }
            System.out.println("Calling Get SPACE >>>>>>>>>>>>>>>>111111111");
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            // The reader is closed even after a failure, and errors from close are ignored.
            if(buffer != null) {
                try {
                    buffer.close();
                } 
                catch(Exception e) {}
            }
        }
        return value;

    }


}
