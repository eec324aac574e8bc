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
 * This class ZIP's all the files in the given directory and its sub directories and stores it in the
 * given Zip file name. It takes the path of the directory to zip and a properties file listing the files to skip as input.
 */

public class BackupDB {
	// Every file whose name matches or contains a key of this List(ignoreFilesList) will not be added to the zip file
	private Properties ignoreFilesList = null;
	volatile boolean ch = false;

	/**
	 * Load the filter to be applied while creating the zip file.
	 *  Zip all files into the ouputFileName except files specified in the
	 * properties file ignoreFilesList
	 * @param dirName
	 * @param zipName
	 */

	public BackupDB(String dirName, String zipName, String propFile){
		this.loadIgnoreFileList(propFile);
		startAnimate();
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(zipName));
			// Zip/backup files inside the given directory
			zipDir( dirName, zos);
			// Zip/backup files inside the data directory
			zipDir("data", zos);
			// Zip/backup files inside the reports directory
			zipDir("reports", zos);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		} finally {
			if (zos != null){
				try{
					zos.close();
				} catch (IOException ioe) {
					System.out.println (" Error closing zip output stream  " + ioe.getMessage());
					ioe.printStackTrace();
					System.exit(1);
				}
			}
			ch = true;
		}
	}

	/**
	 * Loads contents given properties files.These files contain files/directory that
	 * should not be included in the backup file
	 */
	private void loadIgnoreFileList(String fileName){
		ignoreFilesList = new Properties();
		if(fileName == null){
			System.out.println("nothing is loaded in ignoreFilesList");
			return;
		}
		FileInputStream fis = null;
		try {

			fis = new FileInputStream(new File(fileName));
			ignoreFilesList.load(fis);
			System.out.println(" Loaded Ignore list As "+ignoreFilesList);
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
	 * Compress all files given the base directory path
	 * @param dir2zip The directory to backup
	 * @param zos Zip output stream
	 */
	public void zipDir(String dir2zip, ZipOutputStream zos)  {
		try {
			File zipDir = new File(dir2zip);
			// get a listing of the directory content
			String[] dirList = zipDir.list();
			byte[] readBuffer = new byte[2156];
			int bytesIn = 0;
			// loop through dirList, and zip the files
			for (int i=0; i<dirList.length; i++) {
				File f = new File(zipDir, dirList[i]);
				if (f.isDirectory()) {
					String filePath = f.getPath();
					zipDir(filePath, zos);
					continue;
				}
				String fileName = f.getName();
				if (allowFile(fileName)) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(f);
						ZipEntry anEntry = new ZipEntry(f.getPath());
						zos.putNextEntry(anEntry);
						while((bytesIn = fis.read(readBuffer)) != -1) {
							zos.write(readBuffer, 0, bytesIn);
						}
					} catch (IOException ios) {
						System.out.println (" Error zipping" +ios.getMessage());
						ios.printStackTrace();
						System.exit(1);
					}
					finally{
						if (fis != null)
							fis.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * checks against the loaded ignoreFiles list (as regex and as substring) and
	 * returns true if the fileName is not in the list
	 *
	 */
	private boolean allowFile(String fileName) {
		Enumeration e = ignoreFilesList.keys();
		while(e.hasMoreElements()) {
			String ignore = (String)e.nextElement();
			Pattern p = Pattern.compile(ignore);
			Matcher m = p.matcher(fileName);
			boolean b = m.matches();
			if(b == true) {
				return false;
			}
			if (fileName.indexOf(ignore) != -1) {
				return false;
			}
		}
		return true;
	}

	private void startAnimate(){
		System.out.print("\n\nPlease wait. Backup in Progress.....................  ");
		PrintAnimate pran=new PrintAnimate();
		Thread t=new Thread(pran);
		t.start();
	}

	class PrintAnimate extends Thread{
		public void run(){
			int i=0;
			char c[]={'|', '/' ,'-' , 92};
			while(true){
				System.out.print("\b"+c[i]);    
				i++;
				if(i>3)
					i=0;
				try{
					if(ch==false){
						sleep(75);
					}
					else{
						System.out.println("\n\n\nBackup data file successfully created");
						System.exit(0);
						return ;
					}
				}
				catch (InterruptedException e){
					e.printStackTrace();
					System.exit(1);
				}
				catch (Exception ee){
					ee.printStackTrace();
					System.exit(1);
				}
			}//end while
		}
	}//end PrintAnimate


	private static int getBuildNumber(String filePath){
		int buildNumber = -1;
		BufferedReader bfr = null;
		try{
			File f = new File(filePath);
			bfr = new BufferedReader(new FileReader(f));
			String c = null;
			String findPattern = ">[\\d]+<";
			Pattern p = Pattern.compile(findPattern);
			StringBuffer sb = new StringBuffer();
			Matcher m = null;
			while( (c = bfr.readLine()) != null ){
				m = p.matcher(c);
				if(m.find()){
					String bNum = m.group();
					bNum = bNum.substring(bNum.indexOf(">")+1,bNum.indexOf("<"));
					try{
						buildNumber = Integer.parseInt(bNum);
					}catch(NumberFormatException nfe){
						System.out.println("Error getting build number" +nfe.getMessage());
					}
					if(buildNumber != -1){
						break;
					}
				}
			}
		}catch(Exception e){
			System.out.println(" Error reading about file"+e.getMessage());
		}finally{
			if(bfr != null){
				try{
					bfr.close();
				}catch(IOException ioe){
					System.out.println(" Error closing about file"+ioe.getMessage());
				}
			}
		}
		System.out.println(" Build Number from Installation was "+buildNumber);
		return buildNumber;
	}

	/**
	 *
	 * Compress and backup the configured directories to a specified file
	 * <BR>
	 * Takes up to four arguments.
	 * <BR>
	 * 1. path of the directory to zip.
	 * <BR>
	 * 2. properties file name
	 * <BR>
	 * 3. (Optional) output directory. If not given the zip file is
	 * created in the current directory
	 * <BR>
	 * 4. (Optional) This parameter tells if older backups in the output
	 * directory have to be deleted. Default value if not specified is
	 * false
	 * </P>
	 *
	 */

	public static void main(String args[]) {
		if (args.length < 1) {
			System.out.println(" Directory to be compressor not provided");
			System.exit(1);
		}
		String dirToZip = args[0].trim();
		String propFile = null;
		String outDir = null;
		if (args.length >= 2) {
			propFile = args[1].trim();
			if ((propFile != null) && propFile.equalsIgnoreCase("null")){
				propFile = null;
			}
		}
		System.out.println(" The directory that is backed up is  = " + dirToZip);
		System.out.println(" The properties file = " + propFile);
		Date dtime = new Date(System.currentTimeMillis());
		SimpleDateFormat getdtime = new SimpleDateFormat("EEE'_'dd'_'MMM'_'yyyy'_'HH'_'mm'_'ss");
		String filePath = "applications/extracted/NetFlowAnalyzer.eear/NetFlowAnalyzer.ear/NetFlowClient.war/html/aboutus.jsp";
		int buildNumber = BackupDB.getBuildNumber(filePath);
		String filname = "database_backup_"+buildNumber+"_"+getdtime.format(dtime)+".zip";
		if(propFile != null){
			filname = "aggregated_database_backup_"+buildNumber+"_"+getdtime.format(dtime)+".zip";
		}
		System.out.println(" The Backup filename is " + filname);
		if (args.length >= 3) {
			outDir = args[2].trim();
			filname =  outDir + File.separator + filname;
			System.out.println(" The file gets stored as " + filname);
		}
		if (args.length == 4) {
			if (args[3].trim().equals("true")) {
				File f = new File(outDir);
				if (f.exists()) {
					if (f.isDirectory()) {
						File[] filarr = f.listFiles();
						for (int i = 0; i < filarr.length; i++) {
							if (filarr[i].getName().startsWith("database_backup")) {
								System.out.println(" File deleted - " +
										filarr[i].getName());
								filarr[i].delete();
							}
						}
					}
				}
			}
		}
		BackupDB bDB = new BackupDB(dirToZip,filname,propFile);
	}

}
