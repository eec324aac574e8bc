/*
 * Builds a support bundle by running the OS-specific database-info and support scripts from the
 * install's troubleshooting folder, writing the build number to a log and clearing the two support
 * folders. It then copies the logs folder and selected diagnostic files into a staging logs folder
 * under the web app's support folder, zips that folder, and copies the result to the install's
 * support folder. The path fields are static and rewritten on every createSupportZip call, which
 * is why that method is synchronized. The UI.properties reader must run after netflowHome is set,
 * because it builds its paths from it. The remaining public helpers copy, zip, list and size files
 * recursively and serve that flow or can be called alone.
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
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SupportZipUtil
{
	/**
	 * Ends with a separator after each createSupportZip call; logsDirectory and supportDirectory
	 * are built from it.
	 */
	private static String netflowHome;
	private static String logsDirectory;
	private static String supportDirectory;
	private static String troubleshootDirectory = null;
	/**
	 * Staging folder whose contents become the root of the archive.
	 */
	private static String zipDirectory = null;
	/**
	 * Reset to true at the start of each createSupportZip call, then overridden by UI.properties
	 * when that file is present.
	 */
	private static boolean createZip = true;

	public SupportZipUtil()
	{

	}
	/**
	 * Expects the install folder as the first argument. The bundle name comes from the clock
	 * before the argument is checked, and failures are printed, not rethrown.
	 */
	public static void main(String args[])
	{



		String filename = getFileName();
		if (args.length < 1)
		{
			System.out.println("NetFlow Home Directory not provided.");
			System.exit(1);
		}
		else
		{
			try
			{

				createSupportZip(args[0].trim(),filename);

			}
			catch (Exception e)
			{
				System.out.println("Problem in creating Zip\n"+e.getMessage());
				e.printStackTrace();
			}
		}

	}
	/**
	 * Returns the archive's bare file name (fileName plus ".zip"), or null if the staging or
	 * zipping block throws. Script, copy and per-file failures are only printed and do not change
	 * the result, and the name is returned even when createZip is false and no archive is made.
	 */
	public static synchronized String createSupportZip(String NFAHOME, String fileName)
	{
			// Both the parameter and netflowHome gain a trailing separator, so later
			// concatenations such as NFAHOME+"support" add none.
			netflowHome = NFAHOME = NFAHOME+File.separator;
			logsDirectory = netflowHome + File.separator+ "logs" + File.separator;
			supportDirectory = netflowHome + "support/";
			createZip = true;
			// server.home is a JVM system property; if it is unset the path begins with "null" and
			// the file is simply not found.
			File uiPropsFile = new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "UI.properties");
			if (uiPropsFile.exists())
			{
				// Runs after netflowHome is assigned because the overridden directories are
				// appended to it.
				setIT360Props(uiPropsFile);
			}
			troubleshootDirectory  =  NFAHOME+"troubleshooting"+File.separator;
			String supdir = NFAHOME+File.separator+"webapps"+File.separator+"netflow";
			zipDirectory = supdir+File.separator+"support"+File.separator+"logs";
			String downLoadLink = "";
			String osName = System.getProperty("os.name");

			String dbType = ConnectionUtil.getDBServerInfo();
			String dbConfFile = "DBInfo.bat";
			String supportConfFile = "support.bat";
			// Windows script names depend on the database type; on Linux only the support script
			// varies.
			if(dbType.equals("mssql")){
				dbConfFile = "DBInfo_mssql.bat";
				supportConfFile = "support_mssql.bat";
			}
			else if(dbType.equals("mysql"))
			{
				supportConfFile = "support_mysql.bat";
			}
			String DB_CMD = NFAHOME + "troubleshooting"+File.separator+dbConfFile;
			String DB_LIN_CMD = NFAHOME + "troubleshooting"+File.separator+"DBInfo.sh";
			String SUPPORT_CMD = NFAHOME + "troubleshooting"+File.separator+supportConfFile;
			String SUPPORT_LIN_CMD = NFAHOME + "troubleshooting"+File.separator+"support.sh";
			if(dbType.equals("mysql"))
			{
				SUPPORT_LIN_CMD = NFAHOME + "troubleshooting"+File.separator+"support_mysql.sh";
			}
			try
			{


				// Only os.name values starting with "Win" or "Lin" run scripts; elsewhere both
				// blocks are skipped and the bundle holds only files already on disk.
				if (osName.startsWith("Win"))
				{
					// The exit code is never read; a start failure falls to the outer catch and
					// the later steps still run.
					Process proc = new ProcessBuilder(DB_CMD).redirectErrorStream(true).start();

					BufferedReader in = null;
					try
					{
						in = new BufferedReader(new InputStreamReader(proc.getInputStream()));

						String line;

						// The error stream is merged into this one. Reading to end of stream holds
						// this thread until the script closes its output, so the copy steps start
						// only afterwards.
						while ((line = in.readLine()) != null)
						{
							System.out.println(line);
						}
					}
					catch (IOException ioex)
					{
						System.out.println("Problem in executing DBInfo bat");
						ioex.printStackTrace();
					}
					finally
					{
						in.close();
					}
				}
				if (osName.startsWith("Lin"))
				{
					System.out.println("Linux DB Command :: "+DB_LIN_CMD);
					Process proc = new ProcessBuilder(DB_LIN_CMD).redirectErrorStream(true).start();

					BufferedReader in = null;
					try
					{
						in = new BufferedReader(new InputStreamReader(proc.getInputStream()));

						String line;

						while ((line = in.readLine()) != null)
						{
							System.out.println(line);
						}
					}
					catch (IOException ioex)
					{
						System.out.println("Problem in executing DBInfo.sh");
						ioex.printStackTrace();
					}
					finally
					{
						in.close();
					}
				}
			}
			catch (Exception rtp)
			{
				System.out.println("Problem in executing Runtime Command" + rtp);
				rtp.printStackTrace();
			}
			try
			{
				// Autoflush writer, so each echoed Linux line reaches the console at once.
				PrintWriter pw = new PrintWriter(System.out, true);

				if (osName.startsWith("Win"))
				{

					// On Windows the support script's merged output and error streams are echoed,
					// prefixed with "line = ". On Linux they are echoed as they are.
					Process proc = new ProcessBuilder(SUPPORT_CMD).redirectErrorStream(true).start();
					BufferedReader in = null;
					try
					{
						in = new BufferedReader(new InputStreamReader(proc.getInputStream()));

						String line;

						while ((line = in.readLine()) != null)
						{
							System.out.println("line = " + line);
						}
					}
					catch (IOException ioex)
					{
						ioex.printStackTrace();
					}
					finally
					{

						in.close();
					}
				}
				if (osName.startsWith("Lin"))
				{
					Process proc = new ProcessBuilder(SUPPORT_LIN_CMD).redirectErrorStream(true).start();
					BufferedReader in = null;
					try
					{
						in = new BufferedReader(new InputStreamReader(proc.getInputStream()));

						String line;

						while ((line = in.readLine()) != null)
						{
							pw.println(line);
						}
					}
					catch (IOException ioex)
					{
						ioex.printStackTrace();
					}
					finally
					{
						in.close();
					}
				}
			}
			catch (Exception rtp)
			{
				rtp.printStackTrace();
			}

			try
			{
				String filepth = NFAHOME + File.separator + "conf" + File.separator + "netflow" + File.separator + "About.properties";
				// Written into troubleshooting so that it is among the files copied into the
				// staging folder below.
				File outFile = new File(troubleshootDirectory + "BuildNumber.log");
				FileWriter output = new FileWriter(outFile);
				// Yields "-1" when About.properties cannot be read and null when it lacks
				// BUILD_NUMBER; either is written as is.
				String i = getBuildNumber(filepth);
				output.write("Build Number is " + i);
				output.close();
			}
			catch (Exception e)
			{
				System.out.println("Error getting build number" + e.getMessage());
			}

			boolean done = false;

			try
			{
				String logDir = logsDirectory;

				File supportDir = new File(supdir+File.separator+"support");
				File supportDir1 = new File(NFAHOME+"support");

				// Only direct children are deleted; File.delete fails on non-empty folders, so
				// nested folders with content remain.
				if(supportDir.exists()){
					String[] fileContents = supportDir.list();
					for(int fi = 0 ;fi<fileContents.length;fi++){
						String fileContentName = fileContents[fi];
						new File(supdir+File.separator+"support"+File.separator+fileContentName).delete();
					}
				}else{
					supportDir.mkdirs();
				}
				//delete NetFlow_Home/support directory
				if(supportDir1.exists()){
					String[] fileContents = supportDir1.list();
					for(int fi = 0 ;fi<fileContents.length;fi++){
						String fileContentName = fileContents[fi];
						new File(NFAHOME+"support"+File.separator+fileContentName).delete();
					}
				}
				else
				{
					supportDir1.mkdirs();
					System.out.println("Support Directory Created under :::::::::::::: "+NFAHOME);
				}

				// create a logs directory under support
				String debug = zipDirectory;
				File debugF = new File(debug);
				// mkdir creates a single level, so this relies on the support folder made or kept
				// just above.
				debugF.mkdir();

				// Skips the logs copy when the UI.properties overrides point both paths at the
				// same folder.
				if (!logsDirectory.equals(supportDirectory))
				{
					try
					{
						String copyServerLog = supdir+File.separator+"support";
						// copyDirectory appends the source folder's name, so the copy lands in
						// support/<logs folder name>, which is zipDirectory when that name is
						// "logs".
						done = copyDirectory(logDir,copyServerLog);
					}
					catch (Exception ea)
					{
						System.out.println("Exception in copying Apache Logs Directory");
						ea.printStackTrace();
					}
				}
				try
				{
					if (new File(troubleshootDirectory + "Info.log").exists())
					{
						copyFile(new File(troubleshootDirectory + "Info.log"), debugF);
					}
					else
					{
						System.out.println("No database info log \n");
					}
					if (new File(troubleshootDirectory + "sysinfo.log").exists())
					{
						copyFile(new File(troubleshootDirectory + "sysinfo.log"), debugF);
					}
					else
					{
						System.out.println("No sys info log \n");
					}
					// On Linux the wrapper log in the home root is taken first; otherwise logs/
					// and then bin/ are tried, so at most one wrapper.log is copied.
					if (new File(NFAHOME + "wrapper.log").exists() && osName.startsWith("Lin"))
					{
						copyFile(new File(NFAHOME + "wrapper.log"), debugF);
					}
					else
					{
						if (new File(NFAHOME + "logs" + File.separator + "wrapper.log").exists())
						{
							copyFile(new File(NFAHOME + "logs" + File.separator + "wrapper.log"), debugF);
						}
						else
						{
							if (new File(NFAHOME + "bin" + File.separator + "wrapper.log").exists())
							{
								copyFile(new File(NFAHOME + "bin" + File.separator + "wrapper.log"), debugF);
							}
							else
							{
								System.out.println("No wrapper info log \n");
							}
						}
					}
					if (new File(troubleshootDirectory + "BuildNumber.log").exists())
					{
						copyFile(new File(troubleshootDirectory + "BuildNumber.log"), debugF);
					}
					else
					{
						System.out.println("No BuildNumber log \n");
					}
					// Every file ending in ".err" in that data folder is copied.
					if (new File(NFAHOME + "mysql" + File.separator + "data").exists())
					{
						File f = new File(NFAHOME + "mysql" + File.separator + "data");
						String[] files = f.list();
						for (int i = 0; i < files.length; i++)
						{
							if (files[i].endsWith(".err"))
							{
								File errfile = new File(NFAHOME + "mysql" + File.separator + "data" + File.separator + files[i]);
								copyFile(errfile, debugF);
							}
						}
					}
					else
					{
						System.out.println("No Mysql Data folder \n");
					}

					if (new File(NFAHOME + "lib" + File.separator + "AdventNetLicense.xml").exists())
					{
						copyFile(new File(NFAHOME + "lib" + File.separator + "AdventNetLicense.xml"), debugF);
					}
					if (new File(NFAHOME + "troubleshooting" + File.separator + "Support.log").exists())
					{
						copyFile(new File(NFAHOME + "troubleshooting" + File.separator + "Support.log"), debugF);
					}
					if (new File(NFAHOME + "bin" + File.separator + "reinitialized.log").exists())
					{
						copyFile(new File(NFAHOME + "bin" + File.separator + "reinitialized.log"), debugF);
					}

				}
				catch (Exception e)
				{
					System.out.println("Exception in Copying BuildNUmber log file ");
					e.printStackTrace();
				}

				// outFilename stays a bare name for the archive path and the return value;
				// fileName is reused below as a path under tempzip.
				String outFilename = fileName + ".zip";
				fileName = fileName + ".zip";

				if (createZip)
				{

					File dirZipTemp = new File(supdir+File.separator+"tempzip");
					dirZipTemp.mkdirs();
					fileName = supdir+File.separator+"tempzip"+File.separator+fileName;
					String zipDir = zipDirectory;
					// The archive is written into the support folder itself, beside the staging
					// logs folder.
					ZipOutputStream out = new ZipOutputStream(new FileOutputStream(supdir+File.separator+"support"+File.separator+outFilename));
					// done now reflects only the zipping and replaces the result of the logs copy.
					done = zipRecursively(out, zipDir);
					out.close();
					// delete the zip file if exists under tempzip
					new File(fileName).delete();
					dirZipTemp.delete();

					try
					{
						// Removes the staging folder after zipping, so the copy below carries the
						// archive and not the loose files.
						emptyFile(debugF);
					}
					catch (Exception dte)
					{
						System.out.println("Exception in deleting the Folder logs under support directory" + dte);
						dte.printStackTrace();
					}
					// Copies the web app's support folder to <home>/support, whose files were
					// deleted above.
					copyDirectory(supdir+File.separator+"support",NFAHOME);
				}
				else
				{
					// Without zipping, the staging folder is copied into supportDirectory as a
					// subfolder named after it.
					copyDirectory(zipDirectory, supportDirectory);
				}
				// Set even when done is false.
				downLoadLink = outFilename;
			}
			catch (Exception e)
			{
				System.out.println("There was a problem in creating the support file. Please zip it manually.");
				e.printStackTrace();
				downLoadLink = null;
			}
			if (done)
			{
				System.out.println("Log folders have been successfully archived as <NFA Home>/support/" + downLoadLink + ". Please send this to help@support.example\n");
			}
			return downLoadLink;
	}
	/**
	 * Deletes depth first and returns false at the first child that cannot be deleted. On success
	 * the folder itself is removed as well, not just emptied.
	 */
	public static boolean emptyFile(File dir)
	{
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = emptyFile(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}

		return dir.delete();
	}

	/**
	 * Entry names are relative to directory, whose own name is left out: zipping a folder holding
	 * sub/a.log yields entries "sub/" and "sub/a.log". The caller owns and closes the stream, and
	 * false means a step failed, so the archive may hold only part of the tree.
	 */
	public static boolean zipRecursively(ZipOutputStream jos, String directory)
	{
		return zipRecursively(jos, directory, "");
	}

	private static boolean zipRecursively(ZipOutputStream jos, String directory, String prefix)
	{
		File dir = new File(directory);
		File[] files = dir.listFiles();
		String[] f1 = dir.list();
		ZipEntry je = null;
		String fi = null;
		File file = null;

		for (int i = 0; i < files.length; i++)
		{
			file = files[i];
			fi = file.getAbsolutePath();
			if (file.isDirectory())
			{
				// Entries carry the path relative to the zipped folder, so files from nested
				// folders keep their folder in the archive.
				je = new ZipEntry(prefix + file.getName() + "/");
				try
				{
					// putNextEntry closes any previous entry, so no explicit closeEntry is needed.
					jos.putNextEntry(je);
				}
				catch (IOException ioe)
				{
					System.out.println(ioe);
					ioe.printStackTrace();
					return false;
				}
				if (!zipRecursively(jos, file.getAbsolutePath(), prefix + file.getName() + "/"))
				{
					return false;
				}

			}
			else
			{
				je = new ZipEntry(prefix + f1[i]);
				try
				{
					jos.putNextEntry(je);
				}
				catch (IOException ioex)
				{
					System.out.println(ioex);
					ioex.printStackTrace();
					return false;
				}
				try
				{

					if (!getFileContents(file.getAbsolutePath(), jos))
					{
						return false;
					}
				}
				catch (Exception fe)
				{
					System.out.println("Exception in getFileContents");
					fe.printStackTrace();
					return false;
				}
			}
		}	//end of FOR loop
		return true;
	}

	/**
	 * Copies the file byte by byte into ous and leaves ous open, since during zipping it is the
	 * archive stream. Returns false if the file cannot be opened or read.
	 */
	public static boolean getFileContents(String fileName, OutputStream ous)
	{

		File fi = new File(fileName);
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try
		{
			fis = new FileInputStream(fi);
			bis = new BufferedInputStream(fis);
		}
		catch (FileNotFoundException fnfe)
		{
			System.out.println("Exception thrown in getfilecontents method");
			fnfe.printStackTrace();
			return false;
		}

		try
		{
			int i;
			while ((i = bis.read()) != -1)
			{
				ous.write(i);
			}
		}
		catch (IOException ioe)
		{
			System.out.println("Exception thrown in getContentfiles method");
			ioe.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
				if (bis != null)
				{
					bis.close();
				}
			}
			catch (IOException ioe)
			{
				System.out.println("Error closing streams " + ioe.getMessage());
				ioe.printStackTrace();
			}
		}
		return true;
	}

	//to get total File size of the directory
	public static long getFileSize(File file, long totalsize)
	{
		// Pass 0 to start. The 50 MiB cap (52,428,800 bytes) is checked only before each child, so
		// the total can overshoot it: with two 40 MiB files the result is 80 MiB and any later
		// children are skipped. Unreadable folders count as empty.
		if (file.isDirectory())
		{
			String[] entries = file.list();
			int maxlen = entries == null ? 0 : entries.length;

			for (int i = 0; i < maxlen && totalsize <= (50 * 1024 * 1024); i++)
			{
				totalsize = getFileSize(new File(file, entries[i]), totalsize);

			}

		}
		else if (file.isFile())
		{
			totalsize += file.length();
		}
		return totalsize;
	}
	/**
	 * Calendar.MONTH is zero-based, matching the table index. Fields are not zero-padded, so hour
	 * 9, minute 7 and second 3 end the name in "_9_7_3". Names are unique only to the second.
	 */
	public static String getFileName()
	{
		String[] Months =
		{
			"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"
		};

		Calendar rightNow = Calendar.getInstance();

		String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)] + "_" + rightNow.get(Calendar.DATE) + "_" + rightNow.get(Calendar.YEAR) + "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "_" + rightNow.get(Calendar.MINUTE) + "_" + rightNow.get(Calendar.SECOND);
		return "NFA_logs_" + uniqueTimeStr;
	}

	//copy Directory to another
	public static boolean copyDirectory(String source,String destination){
		// Copies source into destination/<source name>, so ("/a/logs", "/b") fills /b/logs.
		// Returns true whenever the source is a folder, whatever the individual copies report.
		File src = new File(source);
		File dest;
		if(src.exists() && src.isDirectory()){
			dest = new File(destination);

			File destsrc = new File(dest.getPath()+File.separator+src.getName());
			copyRecursively(getListOfFiles(src),destsrc.getPath());
			return true;
		}
		return false;
	}
	//copy File
	public static boolean copyFile(File sourceFile,File destFile){
		// If destFile is a folder the copy goes to folder/<source name>, and an existing target is
		// overwritten. Returns false for null arguments, I/O errors, or write errors recorded by
		// the PrintStream.
		PrintStream ps = null;
		BufferedOutputStream bos = null;
		FileInputStream fr= null;
		BufferedInputStream bis = null;
		try{
			if(sourceFile == null || destFile == null){
				return false;
			}
			File parentDestFile = new File(destFile.getParent());
			if(parentDestFile != null && !parentDestFile.exists()){
				parentDestFile.mkdirs();
			}
			if(destFile.isDirectory()){
				destFile = new File(appendFileSeparator(destFile.getAbsolutePath())+sourceFile.getName());
			}
			ps = new PrintStream(new FileOutputStream(destFile));
			bos = new BufferedOutputStream(ps);
			fr= new FileInputStream(sourceFile);
			bis = new BufferedInputStream(fr);
			int i;
			while((i = bis.read()) != -1){
				bos.write(i);
			}
			bos.flush();
			// PrintStream swallows write IOExceptions; checkError flushes and reports whether any
			// occurred.
			return !ps.checkError();
		}catch(IOException io){
			io.printStackTrace();
			return false;
		}finally{
			try{
				// streams may be unopened if an earlier step failed
				if(bos != null){
					bos.flush();
				}
				if(fr != null){
					fr.close();
				}
				if(bis != null){
					bis.close();
				}
				if(ps != null){
					ps.close();
				}
				if(bos != null){
					bos.close();
				}
			}catch(IOException ioe){
				System.out.println("Error closing streams "+ioe.getMessage());
				ioe.printStackTrace();
			}
		}
	}




	public static void copyRecursively(File[] files,String dest){

		// Creates dest if needed and copies each entry into it, recursing into folders. Any path
		// ending in "lck", file or folder, is skipped, and individual copy results are ignored.
		File f = new File(dest);
		if(!f.exists()){
			f.mkdirs();
		}
		for(int i = 0 ;i < files.length;i++){
			f = files[i];
			String buf = f.toString();
			if(!buf.endsWith("lck")){
				if(f.isDirectory()){
					copyRecursively(getListOfFiles(f),appendFileSeparator(dest) + f.getName());
				}
				else{
					copyFile(f,new File(dest));
				}
			}

		}
	}

	public static void writeToFile(Object fileContents, String fileName) throws Exception
				{
	DataOutputStream out = null;
	try
	{
	// FileOutputStream creates the file or truncates an existing one.
	out = new DataOutputStream(new FileOutputStream(fileName));
	// writeBytes keeps only the low 8 bits of each char. Write failures are passed to the
	// caller.
	out.writeBytes(fileContents.toString());
	}
	catch (Exception e)
	{
	throw e;
	}
	finally
	{
	if (out != null)
	{
	try
	{
		out.close();
	}
	catch (Exception e)
	{
	// close failures are ignored
	}
	}
	}
				}

/*
   Accepts a directory and returns an array of files present in it.
*/
public static File[] getListOfFiles(File src){
	String tmpStr;
	// src must be a readable directory. The array follows the order of list(), which is not
	// sorted.
	tmpStr = src.getAbsolutePath() + File.separator;
	String[] fileArr = src.list();
	File[] file = new File[fileArr.length];
	for(int i =0 ;i<fileArr.length;i++){
		file[i] = new File(tmpStr + fileArr[i]);
	}
	return file;
}
/*
	Appends a File Separator to the path.
*/
public static String appendFileSeparator(String path){
	// null yields the separator alone; "/tmp" becomes "/tmp/", and "/tmp/" is returned unchanged.
	if(path == null){
		return File.separator;
	}
	if(!path.endsWith(File.separator)){
		return path + File.separator;
	}
	return path;
}

public static String getBuildNumber(String filePath) {
		// Stays "-1" if the file cannot be opened or parsed. Otherwise the method returns the
		// BUILD_NUMBER value, or null when that key is absent.
		String buildNumber = "-1";
		FileInputStream fis = null;

		try {
		fis = new FileInputStream(filePath);
		Properties p = new Properties();
		   p.load(fis);
			buildNumber = p.getProperty("BUILD_NUMBER");
		}
		catch (Exception e)
		{
			System.out.println(" Error reading BuildNumber" + e);
		}
		finally
		{
			try
			{
			 if (fis != null)
			 {
					fis.close();
			 }
			}
			catch (Exception ee)
			{

			}
		}

		System.out.println(" Build Number from Installation was " + buildNumber);
		return buildNumber;
	}

	private static void setIT360Props(File uipropsFile) 
	{
		// Overrides logsDirectory, supportDirectory and createZip, defaulting to the same folder
		// names. createZip becomes false for any value other than "true" in any letter case. If
		// loading fails, the values the caller set stay in place.
		Properties it360Props = new Properties();

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(uipropsFile);
			it360Props.load(fis);

			logsDirectory = netflowHome + it360Props.getProperty("logs.directory","logs/");
			supportDirectory = netflowHome + it360Props.getProperty("support.directory","support/");
			createZip = Boolean.parseBoolean(it360Props.getProperty("createZip","true"));

		} catch (Exception e) {
			System.out.println("\nException occured while Loading UI.proprties file hence default values assigned "+e.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception ee) {
			}
		}
	}
}
