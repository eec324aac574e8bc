package com.adventnet.netflow.dbutils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a directory tree into a timestamped archive, skipping files whose names match the ignore
 * list. The spinner thread, not this class, ends the process on success.
 */
public class BackupDB
{
	private Properties ignoreFilesList = null;
	/**
	 * Set to true only after the zip stream is closed. The spinner thread polls this flag, then
	 * prints success and exits with status 0.
	 */
	volatile boolean ch = false;
	
	public BackupDB(String dirName, String zipName, String propFile)
	{
		// A null propFile leaves the ignore list empty, so every file is archived.
		loadIgnoreFileList(propFile);
		startAnimate();
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(zipName));
			zipDir(dirName, zos);
		} catch(Exception e) {
			e.printStackTrace();
			System.exit(1);
			
		} finally {
			if(zos != null) {
				try	{
					zos.close();
				} catch(IOException ioe) {
					System.out.println(" Error closing zip output stream  " + ioe.getMessage());
					ioe.printStackTrace();
					System.exit(1);
				}
			}
			// Any error above has already called System.exit(1), and that call does not return, so
			// this line runs only after a clean close.
			ch = true;
		}
	}

	private void loadIgnoreFileList(String fileName)
	{
		ignoreFilesList = new Properties();
		if(fileName == null) {
			return;
		}
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(new File(fileName));
			ignoreFilesList.load(fis);
			System.out.println(" Loaded Ignore list As "+ignoreFilesList);
		}
		catch(IOException ie)
		{
			System.out.println("Error reading file");
		}
		finally
		{
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch(IOException ioe)
				{
					System.out.println("Error closing file");
				}
			}
		}
	}

	/**
	 * Recurses into subdirectories without adding entries for the directories themselves. The
	 * ignore list is applied to file names only, never to directory names.
	 */
	public void zipDir(String dir2zip, ZipOutputStream zos)
	{
		try
		{
			File zipDir = new File(dir2zip);
             // list() returns null when dir2zip is not a readable directory. The loop then throws,
             // and the outer catch exits with status 1.
             String[] dirList = zipDir.list();
            byte[] readBuffer = new byte[2156];
            int bytesIn = 0;

            for(int i=0; i<dirList.length; i++)
            {
            	File f = new File(zipDir, dirList[i]);
        		if(f.isDirectory())
				{
					String filePath = f.getPath();
					zipDir(filePath, zos);
					continue;
        		}
        		else
        		{
        			String fileName = f.getName();
        			if(!allowFile(fileName))
        			{
        				continue;
        			}
        		}
        		FileInputStream fis = null;
        		try
        		{
        	  		fis = new FileInputStream(f);
        	  		// The entry name is the path as built from dir2zip. A relative argument gives
        	  		// relative entry names, and an absolute one gives absolute names.
        	  		ZipEntry anEntry = new ZipEntry(f.getPath());
        	  		zos.putNextEntry(anEntry);
        	  		while((bytesIn = fis.read(readBuffer)) != -1)
        	  		{
        		 		zos.write(readBuffer, 0, bytesIn);
        		 	}
           		} catch(IOException ios) {
        			System.out.println(" Error zipping"+ios.getMessage());
					ios.printStackTrace();
					System.exit(1);
              	} finally {
              		if(fis != null)
						  fis.close();
              	}
			}
		 } catch(Exception e) {
          	e.printStackTrace();
          	System.exit(1);
		}
	}

	/**
	 * Each key of the ignore file is tried first as a whole-name regex, then as a plain substring,
	 * and either match rejects the file. Values are ignored. Key "tmp" rejects "mytmp.dat". A key
	 * that is not a valid regex throws, and zipDir exits with status 1.
	 */
	private boolean allowFile(String fileName)
	{
		Enumeration e = ignoreFilesList.keys();
		while(e.hasMoreElements())
		{
			String ignore = (String) e.nextElement();
			Pattern p = Pattern.compile(ignore);
			Matcher m = p.matcher(fileName);
			boolean b = m.matches();
			if(b)
			{
				return false;
			}
			else if(fileName.indexOf(ignore) != -1)
			{
				return false;
			}	
		}
		return true;
	}
	 
	private void startAnimate()
	{
		System.out.print("\n\nPlease wait. Backup in Progress.....................  ");
		PrintAnimate pran = new PrintAnimate(this);
		Thread t = new Thread(pran);
		t.start();
	}

	/**
	 * Prints a backspace and the next of | / - \ every 75 ms, overwriting the previous character.
	 * When the flag is set, it ends the whole JVM.
	 */
	static class PrintAnimate extends Thread
	{
		private final BackupDB backup;

		PrintAnimate(BackupDB backup)
                {
                        this.backup = backup;
                }

		public void run()
		{
			int i = 0;
			char[] c = {'|', '/', '-', '\\'};
			while(true)
			{
				System.out.print("\b" + c[i]);
				i++;
				if(i>3)
				{
					i=0;
				}
				try
				{
					if(!backup.ch)
					{
						sleep(75);
					}
					else
					{
						System.out.println("\n\n\nBackup data file successfully created");
						System.exit(0);
						break;
					}
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
					System.exit(1);
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
                                        System.exit(1);
				}
			}
		}
	}

	/**
	 * Returns the digits between the first '>' and '<' found in the file: "<td>5200</td>" gives
	 * 5200. Returns -1 if the file cannot be read or no line matches, and that -1 then appears in
	 * the backup name.
	 */
	private static int getBuildNumber(String filePath)
        {
                int buildNumber = -1;
                BufferedReader bfr = null;
                try
                {
                        File f = new File(filePath);
                        bfr = new BufferedReader(new FileReader(f));
                        String c = null;
                        String findPattern = ">[\\d]+<";
                        Pattern p = Pattern.compile(findPattern);
                        StringBuffer sb = new StringBuffer();
                        while((c = bfr.readLine()) != null)
                        {
                                Matcher m = p.matcher(c);
                                if(m.find())
                                {
                                        String bNum = m.group();
                                        bNum = bNum.substring(bNum.indexOf(">")+1, bNum.indexOf("<"));
                                        try
                                        {
                                                buildNumber = Integer.parseInt(bNum);
                                        }
                                        catch(NumberFormatException nfe)
                                        {
                                                System.out.println("Error getting build number"+nfe.getMessage());
                                        }
                                        if(buildNumber != -1)
                                                break;
                                }
                        }
                }
                catch(Exception e)
                {
                        System.out.println(" Error reading about file"+e.getMessage());
                }
                finally
                {
                        if(bfr != null)
                        {
                                try
                                {
                                        bfr.close();
                                }
                                catch(IOException ioe)
                                {
                                        System.out.println(" Error closing about file"+ioe.getMessage());
                                }
                        }
                }
                System.out.println(" Build Number from Installation was " + buildNumber);
                return buildNumber;
        }

	public static void main(String[] args)
	{
		if(args.length < 1)
		{
			System.out.println(" Directory to be compressor not provided");
			System.exit(1);
		}
		String dirToZip = args[0].trim();
		String propFile = null;
		// The ignore-list file is used only when exactly two arguments are given.
		if(args.length == 2)
		{
			propFile = args[1].trim();
		}
		System.out.println(" The directory that is backed up is  = "+dirToZip);
		System.out.println(" The properties file = "+propFile);
		Date dtime = new Date(System.currentTimeMillis());
		// Underscores replace all separators, so the file name has no spaces or colons.
		SimpleDateFormat getdtime = new SimpleDateFormat("EEE'_'dd'_'MMM'_'yyyy'_'HH'_'mm'_'ss");

		//define file path
		String filePath = "applications/extracted/NetFlowAnalyzer.eear/NetFlowAnalyzer.ear/NetFlowClient.war/html/aboutus.jsp";
		int bNum = getBuildNumber(filePath);
		// The archive is written to the working directory, since the name carries no path.
		String filname = "database_backup_"+bNum+"_"+getdtime.format(dtime)+".zip";
		System.out.println(" The Backup filename is "+filname);
		BackupDB dirZip = new BackupDB(dirToZip, filname, propFile);
	}
}
