/*
 * Collects diagnostic files from an installation and packs them into one zip archive.
 * createSupportZip derives every working path from the given home folder and runs a database-info
 * script and a support script, each picked by OS and database type. It then gathers logs, script
 * output, the build number, license, database error logs and a thread dump into a staging folder
 * under webapps/netflow/support. Normally that folder is zipped, removed, and the support folder
 * copied under the home; UI.properties can turn zipping off. Paths and the zip flag sit in static
 * fields shared by the helpers, so netflowHome must be set before setIT360Props runs.
 */
package com.adventnet.netflow.dbutils;

import com.adventnet.mfw.ConsoleOut;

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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SupportZipUtil{
	/**
	 * Home path with a trailing separator, set at the start of each createSupportZip call;
	 * setIT360Props builds its directories on it.
	 */
	private static String netflowHome;
	/**
	 * Folder whose whole tree is copied into the staging area; by default the home's logs folder,
	 * or home plus logs.directory from UI.properties.
	 */
	private static String logsDirectory;
	/**
	 * Destination for the staging folder when createZip is false; also compared with logsDirectory
	 * to skip a self-copy.
	 */
	private static String supportDirectory;
	private static String troubleshootDirectory =null;
	/**
	 * Staging folder webapps/netflow/support/logs; its contents become the zip entries, named
	 * relative to it.
	 */
	private static String zipDirectory = null;
	private static boolean createZip = true;

	/**
	 * args[0] is the home folder, trimmed; with no argument the process exits with status 1. Any
	 * exception from the collection is printed, not rethrown.
	 */
	public static void main(String args[]) {
		String fileName =	getFileName();
		if(args.length <1) {
			ConsoleOut.println("NetFlow Home Directory not provided.");
			System.exit(1);
		}
		else {
			try {
				createSupportZip(args[0].trim(),fileName);
			}
			catch(Exception e2) {
				ConsoleOut.println("Problem in creating Zip\n"+e2.getMessage());
				e2.printStackTrace();
			}
		} 
	} 

	/**
	 * Drains a child process stream on a new thread, echoing each line, so the child does not
	 * stall on a full pipe while the caller reads its other stream or waits. Returns at once; the
	 * thread closes its reader at end of stream or on error, and a null stream ends it
	 * immediately.
	 */
	private static void printProcess(final InputStream inpStr){
		Thread t= new Thread() {
			public void run(){
				BufferedReader br =null;
				try {
					if(inpStr!= null){
						br = new BufferedReader(new InputStreamReader(inpStr));
						String line = null;
						while( (line=br.readLine()) != null){
							ConsoleOut.println(line);
						}
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				finally{
					try{if(br!=null) br.close();}catch(Exception ex){ex.printStackTrace();}
				}
			}
		};
		t.start();
	}

	/**
	 * Synchronized because every path here lives in static fields that each call overwrites.
	 * createZip is reset on each call, so a value loaded from UI.properties does not carry over to
	 * later calls that find no such file.
	 */
	public synchronized static String createSupportZip(String nfaHome, String fileName) {

		// The chained assignment also gives the parameter a trailing separator, so each later
		// nfaHome+"name" lands inside the home; "/opt/nfa" becomes "/opt/nfa/".
		netflowHome = nfaHome= nfaHome+File.separator;
		logsDirectory = netflowHome+File.separator+"logs"+File.separator;
		supportDirectory = netflowHome+"support/";

		createZip = true;
		// UI.properties is found through the server.home system property, not the home argument;
		// it must be read after the fields above are set, because it overrides them.
		File uiPropsFile = new File(System.getProperty("server.home") + File.separator + "conf"+ File.separator + "UI.properties");
		if(uiPropsFile.exists()){
			setIT360Props(uiPropsFile);
		}

		// Checked later for info.log, sysinfo.log and BuildNumber.log, and the working folder for
		// both scripts.
		troubleshootDirectory = nfaHome+"troubleshooting"+File.separator;

		String supdir = nfaHome+File.separator+"webapps"+File.separator+"netflow";

		zipDirectory = supdir+File.separator+"support"+File.separator+"logs";

		String downLoadLink ="";
		String cmdToEx = null;
		boolean done = false;
		String osName = System.getProperty("os.name");
		// Script choice traced: "mssql" gives DBInfo_mssql.bat and support_mssql.bat; "mysql"
		// gives DBInfo.bat, support_mssql.bat on Windows and support_mysql.sh on Linux; any other
		// value keeps DBInfo.bat, support.bat and support.sh.
		String dbType = ConnectionUtil.getDBServerInfo(); 
		String dbConfFile = "DBInfo.bat";
		String supportConfFile = "support.bat";
		if(dbType.equals("mssql")){
			dbConfFile = "DBInfo_mssql.bat";
			supportConfFile = "support_mssql.bat";
		}
		else if (dbType.equals("mysql")){
			supportConfFile = "support_mssql.bat";
		}
		String DB_CMD = nfaHome+"troubleshooting" + File.separator + dbConfFile;
		String DB_LIN_CMD = nfaHome+"troubleshooting" + File.separator + "DBInfo.sh";

		String SUPPORT_CMD = nfaHome+"troubleshooting" + File.separator +supportConfFile ; 
		String SUPPORT_LIN_CMD = nfaHome+"troubleshooting" + File.separator + "support.sh";
		
		if (dbType.equals("mysql")){
		SUPPORT_LIN_CMD = nfaHome+"troubleshooting" + File.separator + "support_mysql.sh";
		}
		// First phase runs the database-info script for an os.name starting with "Win" or "Lin".
		// On any other OS cmdToEx stays null, exec throws, and the inner catch prints it, so
		// collection still goes on.
		try {
			if (osName.startsWith("Win"))
				cmdToEx=DB_CMD;
			if (osName.startsWith("Lin")){
				cmdToEx=DB_LIN_CMD;
				ConsoleOut.println("Linux DB Command :: "+ cmdToEx);
		    }
			Process p = null;
			int pexitVal = -1;
			try {
				p = Runtime.getRuntime().exec(new String[]{cmdToEx}, null, new File(nfaHome+"troubleshooting"));
				printProcess(p.getErrorStream());
				printProcess(p.getInputStream());
				// Blocks until the script ends, so it has finished before the support script
				// starts and files are gathered.
				pexitVal = p.waitFor(); 
			}
			catch(Exception pex) {
				pex.printStackTrace();
			}				
		}catch (Exception rtp) {
			ConsoleOut.println("Problem in executing Runtime Command" + rtp); 
			rtp.printStackTrace();
		}
		// Second phase runs the support script; there is no waitFor, so the caller is held only
		// until the script closes the stream read here. On an OS matching neither prefix nothing
		// runs.
		try {
			PrintWriter pw = new PrintWriter(System.out, true);
			Runtime rt = Runtime.getRuntime();
			Process proc;
			BufferedReader in = null;
			if (osName.startsWith("Win")) {
				// On Windows stderr is read here and stdout is drained on its own thread; on Linux
				// the reverse. Each loop blocks until the script closes that stream.
				proc = rt.exec(new String[]{SUPPORT_CMD}, null, new File(nfaHome+"troubleshooting"));
				printProcess(proc.getInputStream());
				
				in = null;
				String line;
				try {
					in = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
					while ((line = in.readLine()) != null) {
						ConsoleOut.println("line = "+  line );
					}

				}catch(IOException ioex) {
					ioex.printStackTrace();
				}
				finally{
					in.close();
				}
			}

			if (osName.startsWith("Lin")) {
				proc = rt.exec(new String[]{SUPPORT_LIN_CMD}, null, new File(nfaHome+"troubleshooting"));
				printProcess(proc.getErrorStream());
				
				in = null;
				String line;
				try {
					in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
					while ((line = in.readLine()) != null) {
						pw.println(line);
					}

				}catch(IOException ioex) {
					ioex.printStackTrace();
				}
				finally{
					in.close();
				}
			}
		} catch (Exception rtp) {
			rtp.printStackTrace();
		}

		try{
			// Writes "Build Number is X" to troubleshooting/BuildNumber.log for copying into
			// staging; X is "-1" if About.properties cannot be read, or null if it lacks the key.
			// A failure here is printed and collection continues.
			String filepth = nfaHome+File.separator+"conf"+File.separator+"netflow"+File.separator+"About.properties";
			File outFile = new File(troubleshootDirectory+"BuildNumber.log");
			FileWriter output = new FileWriter(outFile);
			String i = getBuildNumber(filepth);
			output.write("Build Number is "+i);
			output.close();
		}
		catch(Exception e) {
			ConsoleOut.println("Error getting build number"+ e.getMessage());		
		}
		//Copying the apache logs files also to the support directory	
		try{

			String logDir = logsDirectory;
			// The web app support folder holds the staging folder and the finished zip; the home
			// support folder gets the final copy.
			File supportDir = new File(supdir+File.separator+"support");
			File supportDir1 = new File(nfaHome + "support");


			// Clears the old run's entries; File.delete removes only files and empty folders, so a
			// non-empty subfolder stays.
			if(supportDir.exists()){
				String fileContents [] = supportDir.list();
				for(int fi=0; fi<fileContents.length;fi++){
					String fileContentName = fileContents[fi];
					new File(supdir+File.separator+"support"+File.separator+fileContentName).delete();
				}
			}
			else{
				supportDir.mkdirs();

			}

			if(supportDir1.exists()){
				String fileContents [] = supportDir1.list();
				for(int fi=0; fi<fileContents.length;fi++){
					String fileContentName = fileContents[fi];
					new File(nfaHome+"support"+File.separator+fileContentName).delete();
				}
			}
			else{
				supportDir1.mkdirs();
				ConsoleOut.println("Support Directory Created under :::::::::::::: "+nfaHome);
			}



			String debug=zipDirectory;
			File debugF = new File(debug);
			// Only the last folder level is created; its parent was made or kept just above.
			debugF.mkdir();
			// copyDirectory puts the logs tree in a subfolder named after it, so a logs folder
			// called "logs" lands in support/logs, which is zipDirectory itself, and its files
			// join the zip. done becomes true only if the logs folder exists.
			if(!logsDirectory.equals(supportDirectory))
			{
				try{
					String copyServerLog = supdir+ File.separator +  "support";
					done=copyDirectory(logDir, copyServerLog);
				}catch(Exception ea) { ConsoleOut.println("Exception in copying Apache Logs Directory"); ea.printStackTrace();}
			}
			try{
				//copying the dbprint to the logs
				if(new File(troubleshootDirectory+"info.log").exists())copyFile(new File(troubleshootDirectory+"info.log"), debugF);
				else 
				{
					ConsoleOut.println("No database info log "+ "\n");
				}	

				//copying the systeminfo to the logs
				if(new File(troubleshootDirectory+"sysinfo.log").exists())copyFile(new File(troubleshootDirectory+"sysinfo.log"), debugF);
				else 
				{
					ConsoleOut.println("No sys info log "+ "\n");
				}	

				//copying the wrapper logs to the support directory
				if(new File(nfaHome+"wrapper.log").exists() && osName.startsWith("Lin"))copyFile(new File(nfaHome+"wrapper.log"), debugF);
				else if(new File(nfaHome+"logs"+File.separator+"wrapper.log").exists())copyFile(new File(nfaHome+"logs"+File.separator+"wrapper.log"), debugF);
				else if(new File(nfaHome+"bin"+File.separator+"wrapper.log").exists())copyFile(new File(nfaHome+"bin"+File.separator+"wrapper.log"), debugF);
				else 
				{
					ConsoleOut.println("No wrapper info log "+ "\n");
				}	
				if(new File(troubleshootDirectory+"BuildNumber.log").exists())copyFile(new File(troubleshootDirectory+"BuildNumber.log"), debugF);
				else 
				{
					ConsoleOut.println("No BuildNumber log "+ "\n");
				}	
				
				//copy mysql .err files
				if(new File(nfaHome+"mysql"+File.separator+"data").exists()) {
					 File f = new File(nfaHome+"mysql"+File.separator+"data");
				     String[] files = f.list();
					 for(int i=0;i<files.length; i++){
						if (files[i].endsWith(".err")) {
							File errfile = new File(nfaHome+"mysql"+File.separator+"data"+File.separator+files[i]);
							copyFile(errfile,debugF);
						 }
					 }
				}else 
				{
					ConsoleOut.println("No Mysql Data folder "+ "\n");
				}
				
				
				// Copying License , Support.log to support Directory 
				if(new File(nfaHome+"lib"+File.separator+"AdventNetLicense.xml").exists()){
					copyFile(new File(nfaHome+"lib"+File.separator+"AdventNetLicense.xml"),debugF);
				}
				if(new File(nfaHome+"troubleshooting"+File.separator+"Support.log").exists()){
					copyFile(new File(nfaHome+"troubleshooting"+File.separator+"Support.log"),debugF);
				}
				if(new File(nfaHome+"bin"+File.separator+"reinitialized.log").exists()){
					copyFile(new File(nfaHome+"bin"+File.separator+"reinitialized.log"),debugF);
				}
				
				// Create threaddump in logs and copying to support
                createThreadDump(nfaHome,debugF);
                
			}catch(Exception e){ ConsoleOut.println("Exception in Copying BuildNUmber log file "); e.printStackTrace();}

			String outFilename =fileName+".zip";

			fileName =fileName+".zip";

			if(createZip)
			{    				
				File dirZipTemp = new File(supdir+File.separator+"tempzip");
				dirZipTemp.mkdirs();

				fileName =supdir+File.separator+"tempzip"+File.separator+fileName;

				String zipDir = zipDirectory;
				// The archive is written beside the staging folder, not inside it, so it cannot
				// include itself; a staged file logs/info.log becomes the entry "info.log".
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(supdir+File.separator+"support"+File.separator+outFilename));
				// done now reflects the zip result, replacing the log-copy result.
				done=zipRecursively(out,zipDir);
				out.close();
				new File(fileName).delete();
				dirZipTemp.delete();


				try{
					// Deletes the staging folder and everything in it, so the following copy
					// carries the zip and not the loose files.
					emptyFile(debugF);
				}
				catch(Exception dte){
					ConsoleOut.println("Exception in deleting the Folder logs under support directory"+ dte);
					dte.printStackTrace();
				}

				// Copies webapps/netflow/support into home/support, the folder named in the
				// success message.
				copyDirectory(supdir+File.separator+"support", nfaHome);
			} 
			else
			{
				// Without zipping, the staging folder stays in place and a copy goes under
				// supportDirectory as a subfolder named after it.
				copyDirectory(zipDirectory, supportDirectory);
			}
			// Returns the bare zip file name even when no zip was made; null only when an
			// exception reached the outer catch.
			downLoadLink=outFilename;         
		}catch(Exception e) { 
			ConsoleOut.println("There was a problem in creating the support file. Please zip it manually." ); e.printStackTrace();downLoadLink=null;}

		if(done)
		{
			ConsoleOut.println("Log folders have been successfully archived as <NFA Home>/support/"+downLoadLink+". Please send this to support@vendor.example\n"); 

		}
		return downLoadLink;




	}	
	/**
	 * Deletes depth first and stops at the first failure, returning false and leaving the rest; a
	 * plain file is deleted directly, and a missing path returns false.
	 */
	public static boolean emptyFile(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = emptyFile(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}


	/**
	 * Entry point with an empty prefix, so entry names start at the zipped folder's top level.
	 */
	public static boolean zipRecursively(ZipOutputStream jos, String directory )
	{
		return zipRecursively(jos, directory, "");
	}

	/**
	 * A folder holding sub/a.txt yields entries "sub/" then "sub/a.txt". Any failure returns false
	 * at once and leaves already written entries in the stream, which the caller closes.
	 */
	private static boolean zipRecursively(ZipOutputStream jos, String directory, String prefix)
	{
		File dir=new File(directory);
		File[] files=dir.listFiles();
		String[] f1=dir.list();
		ZipEntry je=null;
		String fi=null;
		File file=null;
		// files[i] and f1[i] come from two separate listings of the same folder and are paired by
		// index. Entries are named by their path relative to the zipped folder.
		for(int i=0;i<files.length;i++)
		{
			file=files[i];
			fi=file.getAbsolutePath();
			if(file.isDirectory())
			{
				je=new ZipEntry(prefix + file.getName() + "/");
				try{
					jos.putNextEntry(je);
				}catch(IOException ioe){ ConsoleOut.println(ioe.getMessage()); ioe.printStackTrace();return false;}
				if(!zipRecursively(jos,file.getAbsolutePath(),prefix + file.getName() + "/")) return false;
			}
			else
			{
				je=new ZipEntry(prefix + f1[i]);
				try{
					jos.putNextEntry(je);
				}catch(IOException ioex){ ConsoleOut.println(ioex.getMessage()); ioex.printStackTrace();return false;}
				try
				{
					if(!getFileContents(file.getAbsolutePath(),jos)) return false;
				}
				catch(Exception fe) {ConsoleOut.println("Exception in getFileContents");fe.printStackTrace();return false;}
			}
		}
		return true;
	}

	/**
	 * Copies bytes one at a time through a buffer into ous without closing ous, so a zip stream
	 * stays open for the next entry. Returns false if the file cannot be opened or read.
	 */
	public static boolean getFileContents(String fileName,OutputStream ous)
	{
		File fi=new File(fileName);
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try
		{		
			fis = new FileInputStream(fi);
			bis=new BufferedInputStream(fis);
		}
		catch(FileNotFoundException fnfe)
		{
			ConsoleOut.println("Exception thrown in getfilecontents method");
			fnfe.printStackTrace();
			return false;
		}
		int i;
		try{
			while((i=bis.read())!=-1)
			{ 
				ous.write(i);
			}
		}catch(IOException ioe){ ConsoleOut.println("Exception thrown in getContentfiles method");
			ioe.printStackTrace();
			return false;
		}
		finally
		{		
			try{
				if(fis!=null) fis.close();
				if(bis!=null) bis.close();	
			}catch(IOException ioe){ ConsoleOut.println("Error closing streams "+ioe.getMessage());ioe.printStackTrace();}
		}
		return true;
	}


	/**
	 * Adds regular file sizes under the path to the running total passed in. Descent stops once
	 * the total exceeds 50 MiB (52,428,800 bytes), so with files of 30 MB and 25 MB the result is
	 * 55 MB and later entries are skipped. A folder that cannot be listed counts as empty.
	 */
	public static long getFileSize( File file, long totalsize)
	{
		if(file.isDirectory())
		{
			String[] entries = file.list();
			int maxlen = (entries == null) ? 0 : entries.length;
			for(int i = 0;i < maxlen && totalsize <= 50*1024*1024 ;i++)
			{
				totalsize = getFileSize(new File(file, entries[i]),totalsize);
			}
		}
		else if(file.isFile())
		{
			totalsize += file.length();
		}
		return totalsize;
	}



	/**
	 * Calendar.MONTH is zero-based, so index 0 maps to "Jan"; fields are joined by underscores
	 * without zero padding, on a 24-hour clock, so names are unique only to the second.
	 */
	public static String getFileName(){
		String[] Months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
		Calendar rightNow = Calendar.getInstance();

		String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)]+"_"+rightNow.get(Calendar.DAY_OF_MONTH) +"_"+	rightNow.get(Calendar.YEAR) +"_"+ rightNow.get(Calendar.HOUR_OF_DAY) +"_"+ rightNow.get(Calendar.MINUTE) +"_"+ rightNow.get(Calendar.SECOND);	
		String fileName = "NFA_logs_"+uniqueTimeStr;
		return fileName;
	}


	/**
	 * Copies source into a new subfolder of destination named after it: ("/a/logs", "/b") fills
	 * "/b/logs". Returns false only when source is missing or not a folder; copy failures do not
	 * change the result.
	 */
	public static boolean copyDirectory(String source , String destination)
	{   	
		File src = new File(source);
		if(!(src.exists() && (src.isDirectory())))
		{
			return false;
		}
		File dest=new File(destination);
		File destsrc = new File(dest.getPath()+File.separator+src.getName());
		copyRecursively(getListOfFiles(src),destsrc.getPath());
		return true;
	}

	/**
	 * When destFile is an existing folder the copy goes inside it under the source name; otherwise
	 * destFile is the target path and is overwritten. Returns true when the PrintStream reports no
	 * error, false for null arguments or an IOException.
	 */
	public static boolean copyFile(File sourceFile, File destFile)
	{
		BufferedOutputStream bos = null; 
		PrintStream ps = null;
		BufferedInputStream bis=null;
		FileInputStream fr=null;
		try
		{
			if(sourceFile == null)
				return false;
			if(destFile == null)
				return false; 
			File parentDestFile = new File(destFile.getParent()); 
			if(parentDestFile!=null)
			{
				if(!parentDestFile.exists())
				{
					parentDestFile.mkdirs();
				}
			}          
			if(destFile.isDirectory())
				destFile = new File(appendFileSeparator(destFile.getAbsolutePath())+sourceFile.getName());
			ps = new PrintStream(new FileOutputStream(destFile));
			bos = new BufferedOutputStream(ps);
			fr=new FileInputStream(sourceFile);
			bis = new BufferedInputStream(fr);
			int i;
			while( ( i = bis.read() ) != -1 )
				bos.write(i);
			bos.flush();
			return !ps.checkError();
		}
		catch(IOException io)
		{
			io.printStackTrace();
		}
		finally
		{					 
			try{
				if(bos!=null) bos.flush();
				if(fr!=null) fr.close();
				if(bis!=null) bis.close();
				if(ps!=null) ps.close();
				if(bos!=null) bos.close();	  			
			}catch(IOException ioe){ ConsoleOut.println("Error closing streams "+ioe.getMessage()); ioe.printStackTrace();}
		}
		return false;
	}

	/**
	 * Creates dest, skips any entry whose path ends in "lck", recurses into subfolders as
	 * dest/name and copies files into dest; per-file results are ignored.
	 */
	public static void copyRecursively(File files[],String dest)
	{
		File f=new File(dest);
		if(!f.exists())
		{
			f.mkdirs();
		}
		for(int i=0;i<files.length;i++)
		{	
			f=files[i];
			String buf=f.toString();
			if(buf.endsWith("lck"))
			{
				continue;
			}
			else if(f.isDirectory())
			{
				copyRecursively(getListOfFiles(f),appendFileSeparator(dest)+f.getName());
			}
			else 
			{
				copyFile(f,new File(dest));
			}  
		}
	} 

	/**
	 * writeBytes keeps only the low byte of each char, so text survives intact only for chars 0 to
	 * 255. The file is overwritten, and any exception is rethrown after the stream is closed.
	 */
	public static void writeToFile(Object fileContents, String fileName) throws Exception
	{
		DataOutputStream out = null;
		try
		{
			out = new DataOutputStream( new FileOutputStream( fileName ));  
			out.writeBytes(fileContents.toString());
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(out != null)   
				try{out.close();}catch(Exception e){}  
		}//end of finally
	}//end of writeToFile function


	/**
	 * Joins each name from File.list with the folder's absolute path; order follows File.list and
	 * is not sorted.
	 */
	public static File[] getListOfFiles(File src)
	{
		String tmpStr = src.getAbsolutePath()+File.separator;
		String[] fileArr=src.list();

		File [] file=new File[fileArr.length];
		for(int i=0;i<fileArr.length;i++)
		{
			file[i]=new File(tmpStr+fileArr[i]);
		}
		return file;
	}

	/**
	 * "/a" becomes "/a/", "/a/" is returned unchanged, and null gives the separator alone.
	 */
	public static String appendFileSeparator(String path)
	{
		if(path==null)
			return File.separator;
		if( ! path.endsWith( File.separator ) )
			return path + File.separator;
		return path;
	}//end of appendFileSeparator

	/**
	 * Reads BUILD_NUMBER; a file that cannot be read leaves "-1", a missing key gives null, and
	 * the value is printed either way.
	 */
	public static String getBuildNumber( String filePath )
	{
		String buildNumber="-1";    
		FileInputStream fis=null;
		try
		{
			fis = new FileInputStream(filePath);
			Properties p= new Properties();
			p.load(fis);
			buildNumber=p.getProperty("BUILD_NUMBER");
		} 
		catch( Exception ex )
		{
			ConsoleOut.println(" Error reading BuildNumber"+ex);     
		}
		finally
		{
			try{if(fis!=null) fis.close();}catch(Exception ex233){}
		}
		ConsoleOut.println(" Build Number from Installation was "+buildNumber);     
		return buildNumber;
	}
	
	/**
	 * Reads logs.directory, support.directory and createZip, defaulting to "logs/", "support/" and
	 * "true"; the directories are appended to netflowHome. Any value but "true", ignoring case,
	 * turns zipping off. Loading happens before any assignment, so a read failure leaves all three
	 * fields unchanged.
	 */
	private static void setIT360Props(final File uipropsFile){
		final Properties it360Props = new Properties();
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(uipropsFile);
			it360Props.load(fis);
			logsDirectory = netflowHome+it360Props.getProperty("logs.directory","logs/");		
			supportDirectory = netflowHome+it360Props.getProperty("support.directory","support/");
			createZip = Boolean.parseBoolean(it360Props.getProperty("createZip","true"));			
		}
		catch(Exception e){
			ConsoleOut.println("\nException occured while Loading UI.proprties file hence default values assigned "+e.getMessage());
		}
		finally{
			try{if(fis!=null) fis.close();}catch(Exception ex233){}
		}
	}
	
	/**
	 * Writes the dump to logs/ThreadDump.log after the logs tree was already copied, so it is
	 * copied into staging separately, and only if the file exists.
	 */
	private static void createThreadDump(String nfaHome, File debugFile) {
		final ThreadDump dump = ThreadDump.getThreadDump();
		dump.setLogFileName(nfaHome+"logs"+File.separator+"ThreadDump.log");
		dump.doDump();
		if(new File(nfaHome+"logs"+File.separator+"ThreadDump.log").exists()) {
			copyFile(new File(nfaHome+"logs"+File.separator+"ThreadDump.log"),debugFile);
		}		
	}
}
