/*
 * Collects diagnostics from an installation directory into a timestamped zip. createSupportZip
 * runs a per-platform database info script and echoes its output, then writes a build number
 * scraped from a page of the extracted web application into a log. It next clears a staging
 * support folder under the web application and one under the home directory, and copies the server
 * log folder and two troubleshooting logs into the staging log folder. That folder is zipped with
 * zipRecursively and then deleted, and the staging support folder holding the zip is copied under
 * the home directory. The helpers copy bytes through buffered streams and mostly report failure by
 * printing a stack trace and returning false rather than throwing.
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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SupportZipUtil {

	/**
	 * The file name is taken before the argument check; args[0] is the home directory, trimmed of
	 * surrounding whitespace, and exceptions are printed rather than rethrown.
	 */
	public static void main(String[] args) {
		String fileName = null;
		fileName = SupportZipUtil.getFileName();
		if (args.length < 1) {
			System.out.println("NetFlow Home Directory not provided.");
			System.exit(1);			
		}
		try{
			SupportZipUtil.createSupportZip(args[0].trim(), fileName);
		}
		catch(Exception e) {
			System.out.println("Problem in creating Zip\n" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the class, so concurrent calls do not interleave in the shared staging
	 * folders. Returns the bare zip name (fileName plus ".zip") on success, or null if the main
	 * block throws; failures of the script and build number steps are only printed.
	 */
	public static synchronized String createSupportZip(String nfaHome,
			String fileName) throws Exception {
		String home = nfaHome;
		// Later paths add another separator after this one; java.io.File normalizes the doubled
		// separator.
		nfaHome = nfaHome + File.separator;
		String supdir = nfaHome + File.separator + "applications"
				+ File.separator + "extracted" + File.separator
				+ "NetFlowAnalyzer.eear" + File.separator
				+ "NetFlowAnalyzer.ear" + File.separator
				+ "NetFlowClient.war";
		String downLoadLink = "";
		
		// Only names starting with "Win" or "Lin" run a script, so on any other system this step
		// is skipped.
		String osName = System.getProperty("os.name");
                
		String DB_CMD = nfaHome + "troubleshooting" + File.separator
		 		+ "DBInfo.bat";
		String DB_LIN_CMD = nfaHome + "troubleshooting" + File.separator
		 		+ "DBInfo.sh";

		// executing the db batch file
		System.out
				.println("Getting the Database table Information: Trying to execute DBInfo file");
		try {
			if (osName.startsWith("Win")) {
				Process proc = new ProcessBuilder(DB_CMD).redirectErrorStream(true).start();
				BufferedReader in = null;
				try {
					in = new BufferedReader(new InputStreamReader(proc
							.getInputStream()));
					String s;
					// Reading until end of stream waits for the script to close its output. Its
					// error stream is merged into this one.
					while ((s = in.readLine()) != null) {
						System.out.println(s);
					}
				} catch (IOException ioex) {
					System.out.println("Problem in executing DBInfo bat");
					ioex.printStackTrace();
				} finally {
					in.close();
				}
			}
			// Same flow as the Windows branch, with the shell script instead of the batch file.
			if (osName.startsWith("Lin")) {
				System.out.println("Linux DB Command :: " + DB_LIN_CMD);
				Process proc = new ProcessBuilder(DB_LIN_CMD).redirectErrorStream(true).start();
				BufferedReader in = null;
				try {
					in = new BufferedReader(new InputStreamReader(proc
							.getInputStream()));
					String s;
					while ((s = in.readLine()) != null) {
						System.out.println(s);
					}
				} catch (IOException ioex) {
					System.out.println("Problem in executing DBInfo.sh");
					ioex.printStackTrace();
				} finally {
					in.close();
				}
			}
		} catch (Exception rtp) {
			System.out.println("Problem in executing Runtime Command"
					+ rtp);
			rtp.printStackTrace();
		}

		// trying to get the build number from about NetFlow Analyzer
		try {
			// getBuildNumber returns "-1" when no number is found, so the log is written in every
			// case where the writer opens.
			String filepth = nfaHome + File.separator + "applications"
					+ File.separator + "extracted" + File.separator
					+ "NetFlowAnalyzer.eear" + File.separator
					+ "NetFlowAnalyzer.ear" + File.separator
					+ "NetFlowClient.war" + File.separator + "html"
					+ File.separator + "aboutus.jsp";
			File outFile = new File(nfaHome + "troubleshooting" + File.separator
					+ "BuildNumber.log");
			FileWriter output = new FileWriter(outFile);
			String i = SupportZipUtil.getBuildNumber(filepth);
			output.write("Build Number is " + i);
			output.close();
		} catch (Exception e) {
			System.out.println("Error getting build number"
					+ e.getMessage());
		}

		boolean done = false;
		try {
			String logDir = nfaHome + File.separator + "server" + File.separator
					+ "default" + File.separator + "log";

			// supportDir is the staging folder next to the web content; supportDir1 is the final
			// folder under the home directory.
			File supportDir = new File(supdir + File.separator + "support");
			
			File supportDir1= new File (nfaHome+File.separator + "support");
			// Only direct children are deleted and delete results are ignored; a subfolder that
			// still has contents stays in place.
			if (supportDir.exists()) {
				String[] fileContents = supportDir.list();
				for (int fi = 0; fi < fileContents.length; fi++) {
					String fileContentName = fileContents[fi];
					new File(supdir	+ File.separator + "support"
							+ File.separator + fileContentName).delete();
				}
			} else {
				supportDir.mkdirs();
			}
			
			// Creating and deleting the support directory under NFA HOME.
			if (supportDir1.exists()) {
				System.out.println("\nRemoving the existing files in Support Directory "+supportDir1);
				String[] fileContents = supportDir1.list();
				for (int fi = 0; fi < fileContents.length; fi++) {
					String fileContentName = fileContents[fi];
					new File(nfaHome	+ File.separator + "support"
							+ File.separator + fileContentName).delete();
				}
			} else {
				supportDir1.mkdirs();
				System.out.println("Support Directory Created under :::::::::::::: "+nfaHome);
			}
			
			String tempFolder = supdir + File.separator + "support"
					+ File.separator + "log";
			File dirTemp = new File(tempFolder);
			// Creating the log folder first makes debugF an existing directory, so copyFile places
			// info.log and BuildNumber.log inside it under their own names instead of writing to a
			// file named "log".
			dirTemp.mkdirs();			

			// Copying the server log folder to the support folder.
			String debug = supdir + File.separator + "support" + File.separator
					+ "log";
			File debugF = new File(debug);
			try {

				String copyServerLog = supdir + File.separator + "support";

				// copyDirectory appends the source folder's name, so server logs land in
				// support/log, the same folder that is zipped below.
				done = SupportZipUtil.copyDirectory(logDir, copyServerLog);
			} catch (Exception ea) {
				System.out.println("Exception in copying Apache Logs Directory");
				ea.printStackTrace();
			}

			// Copying the file which has the Database logs information
			try {
				if (new File(nfaHome + "troubleshooting" + File.separator
						+ "info.log").exists()) {
					SupportZipUtil.copyFile(new File(nfaHome + "troubleshooting"
							+ File.separator + "info.log"), debugF);
				} else {
					System.out.println("No database info log \n");
				}
				if (new File(nfaHome + "troubleshooting" + File.separator
						+ "BuildNumber.log").exists()) {
					SupportZipUtil.copyFile(new File(nfaHome + "troubleshooting"
							+ File.separator + "BuildNumber.log"), debugF);
				} else {
					System.out.println("No BuildNumber log \n");
				}
			} catch (Exception e) {
				System.out
						.println("Exception in Copying BuildNUmber log file ");
				e.printStackTrace();
			}

			// Zipping the folder to corresponding file.
			String outFilename = fileName + ".zip";
			fileName = fileName + ".zip";
			File dirZipTemp = new File(supdir + File.separator + "tempzip");
			dirZipTemp.mkdirs();
			fileName = supdir + File.separator + "tempzip" + File.separator
					+ fileName;
			String zipDir = supdir + File.separator + "support" + File.separator
					+ "log";
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(supdir + File.separator + "support" + File.separator + outFilename));

			// done ends up holding only the zip result; the earlier copy result is overwritten.
			done = SupportZipUtil.zipRecursively(out, zipDir);
			// Closing writes the zip's central directory; it must happen before the folder is
			// copied, or the copied archive would be incomplete.
			out.close();
			new File(fileName).delete();
			dirZipTemp.delete();
			try {
				// Removing the staged log copy leaves only the zip in the support folder for the
				// copy below.
				SupportZipUtil.emptyFile(dirTemp);
			} catch (Exception dte) {
				System.out.println("Exception in deleting the Folder logs under support directory" + dte);
				dte.printStackTrace();
			}
			// Adding the Support folder to nfahome/support folder
			SupportZipUtil.copyDirectory(supdir + File.separator + "support", nfaHome);
			
			downLoadLink = outFilename;
		} catch (Exception e) {
			System.out
					.println("There was a problem in creating the support file. Please zip it manually.");
			e.printStackTrace();
			downLoadLink = null;
		}
		if (done) {
			System.out
					.println("Log folders have been successfully archived as <NFA Home>/support/"
							+ downLoadLink + ". Please send this to support@vendor.example\n");
		}
		return downLoadLink;
	}

	// Allowed to call by others if required.
	public static boolean emptyFile(File dir) {
		// Deletes depth-first because File.delete removes only empty directories; it stops at the
		// first failure and returns false, leaving the remaining entries. A plain file is simply
		// deleted.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = emptyFile(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * directory must exist, since listFiles returns null otherwise. Entries are named by their path
	 * relative to directory, so files from subfolders keep their folder.
	 */
	public static boolean zipRecursively(ZipOutputStream jos,
			String directory) {
		// The empty prefix keeps top-level entries without a leading folder, e.g. log/a/b.txt is
		// stored as "a/b.txt".
		return SupportZipUtil.zipRecursively(jos, directory, "");
	}

	/**
	 * prefix is the entry path of directory inside the zip, ending in "/" when not empty.
	 */
	private static boolean zipRecursively(ZipOutputStream jos,
			String directory, String prefix) {
		File dir = new File(directory);
		File[] files = dir.listFiles();
		// names[i] is used as the entry name of files[i], so both listings are taken to be in the
		// same order.
		String[] names = dir.list();
		ZipEntry je = null;
		String path = null;
		File file = null;
		for (int i = 0; i < files.length; i++) {
			file = files[i];
			path = file.getAbsolutePath();
			if (file.isDirectory()) {
				// Directory entries end in "/" and carry no data; their contents follow with the
				// extended prefix.
				je = new ZipEntry(prefix + file.getName() + "/");
				try {
					jos.putNextEntry(je);
				} catch (IOException ioe) {
					System.out.println(ioe);
					ioe.printStackTrace();
					return false;
				}
				if (!SupportZipUtil.zipRecursively(jos, file.getAbsolutePath(), prefix + file.getName() + "/")) {
					return false;
				}
			} else {
				je = new ZipEntry(prefix + names[i]);
				try {
					jos.putNextEntry(je);
				} catch (IOException ioex) {
					System.out.println(ioex);
					ioex.printStackTrace();
					return false;
				}
				try {
					// File bytes go into the current entry; the next putNextEntry closes it. Any
					// failure returns false at once and the false propagates to every caller
					// level.
					if (!SupportZipUtil.getFileContents(file.getAbsolutePath(), jos)) {
						return false;
					}
				} catch (Exception fe) {
					System.out.println("Exception in getFileContents");
					fe.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Copies byte by byte and leaves out open, so the zip stream can take further entries. Returns
	 * false if the file cannot be opened or a read or write fails.
	 */
	public static boolean getFileContents(String fileName, OutputStream out) {
		File source = new File(fileName);
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		int read;
		try {
			fis = new FileInputStream(source);
			bis = new BufferedInputStream(fis);
		} catch (FileNotFoundException fnfe) {
			System.out.println("Exception thrown in getfilecontents method");
			fnfe.printStackTrace();
			return false;
		}
		try {
			while ((read = bis.read()) != -1) {
				out.write(read);
			}
		} catch (IOException ioe) {
			System.out.println("Exception thrown in getContentfiles method");
			ioe.printStackTrace();
			return false;
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (bis != null)
					bis.close();

			} catch (IOException ioe) {
				System.out.println("Error closing streams " + ioe.getMessage());
				ioe.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Adds sizes to the running totalsize and stops visiting children once it exceeds 50 MiB
	 * (52,428,800 bytes). The check comes before each child, so the result can overshoot, e.g.
	 * files of 30, 30 and 10 MiB give 60 MiB with the third never read. An unlistable directory
	 * counts as empty.
	 */
	public static long getFileSize(File file, long totalsize){
		if (file.isDirectory()) {
			String[] entries = file.list();
			int len = (entries == null) ? 0 : entries.length;
			for (int i = 0; i < len && totalsize <= 1048576 * 50; i++){
				totalsize = getFileSize(new File(file, entries[i]), totalsize);
			}
			return totalsize;
		} else if(file.isFile()){
			totalsize += file.length();
		}
		return totalsize;

	}
	
	/**
	 * Fields are not zero-padded, so a time of 9:05:03 gives "9_5_3", and names are unique only to
	 * the second. Calendar.MONTH is zero-based, matching the array index.
	 */
	public static String getFileName() {
		String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sep", "Oct", "Nov", "Dec" };
		Calendar rightNow = Calendar.getInstance();
		String uniqueTimeStr = months[rightNow.get(Calendar.MONTH)] + "_"
				+ rightNow.get(Calendar.DAY_OF_MONTH) + "_"
				+ rightNow.get(Calendar.YEAR) + "_"
				+ rightNow.get(Calendar.HOUR_OF_DAY) + "_"
				+ rightNow.get(Calendar.MINUTE) + "_"
				+ rightNow.get(Calendar.SECOND);
		String fileName = "NFA_logs_" + uniqueTimeStr;
		return fileName;
	}

	/**
	 * Copies into destination/<source name>, e.g. ("/x/log", "/y") fills "/y/log". Returns false
	 * only when source is missing or not a directory; copy errors are not reported.
	 */
	public static boolean copyDirectory(String source, String destination) {
		File dest, src = null;
		src = new File(source);
		if (src.exists() && src.isDirectory()) {
			dest = new File(destination);
			File destsrc = new File(dest.getPath() + File.separator
					+ src.getName());
			SupportZipUtil
					.copyRecursively(SupportZipUtil.getListOfFiles(src),
							destsrc.getPath());
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Any path whose text ends in "lck", file or folder, is skipped. Files keep their names
	 * because copyFile is given the destination directory.
	 */
	public static void copyRecursively(File[] files, String dest) {
		File f = new File(dest);
		if (!f.exists()) {
			f.mkdirs();
		}
		String buf = null;
		for (int i = 0; i < files.length; i++) {
			f = files[i];
			buf = f.toString();
			// skip lock files
			if (!buf.endsWith("lck")) {
				if (f.isDirectory()) {
					SupportZipUtil.copyRecursively(SupportZipUtil
							.getListOfFiles(f), SupportZipUtil
							.appendFileSeparator(dest)
							+ f.getName());
				} else {
					SupportZipUtil.copyFile(f, new File(dest));
				}
			}
		}
	}

	/**
	 * If destFile is an existing directory, the copy goes inside it under the source name;
	 * otherwise destFile is the target itself. Returns false when either argument is null or an
	 * error is found.
	 */
	public static boolean copyFile(File sourceFile, File destFile) {

		FileInputStream fr = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		PrintStream ps = null;
		try {
			if (sourceFile != null && destFile != null) {
				File parentDestFile = new File(destFile.getParent());
				if (parentDestFile != null && (!parentDestFile.exists())) {
					parentDestFile.mkdirs();
				}
				if (destFile.isDirectory()) {
					destFile = new File(SupportZipUtil
							.appendFileSeparator(destFile.getAbsolutePath())
							+ sourceFile.getName());
				}
				// creating new file to copy the contents of existing file.
				ps = new PrintStream(new FileOutputStream(destFile));
				bos = new BufferedOutputStream(ps);
				fr = new FileInputStream(sourceFile);

				bis = new BufferedInputStream(fr);
				int read;
				while ((read = bis.read()) != -1) {
					bos.write(read);
				}
				bos.flush();
				// PrintStream swallows IOExceptions from writes, so checkError is the only way
				// write failures surface here.
				return !ps.checkError();
			}
		} catch (IOException io) {
			io.printStackTrace();
			return false;

		} finally {

			// Runs on every path: output is flushed again and all streams are closed, with close
			// errors only printed.
			try {
				if (bos != null)
					bos.flush();
				if (fr != null)
					fr.close();
				if (bis != null)
					bis.close();
				if (ps != null)
					ps.close();
				if (bos != null)
					bos.close();
			} catch (IOException ioe) {
				System.out.println("Error closing streams " + ioe.getMessage());
				ioe.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * writeBytes keeps only the low byte of each char, so characters above U+00FF lose their high
	 * bits.
	 */
	public static void writeToFile(Object fileContents, String fileName)
			throws Exception {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(
				fileName));
		out.writeBytes(fileContents.toString());
		out.close();
	}

	/**
	 * Builds absolute-path File objects for the entries of src; src must be a readable directory,
	 * since list returns null otherwise.
	 */
	public static File[] getListOfFiles(File src) {
		String tmpStr = src.getAbsolutePath() + File.separator;
		File[] file;
		String[] fileArr = src.list();
		file = new File[fileArr.length];
		for (int i = 0; i < fileArr.length; i++) {
			file[i] = new File(tmpStr + fileArr[i]);
		}
		return file;
	}

	/**
	 * For example "/a" becomes "/a/" and "/a/" is unchanged; null yields the separator alone.
	 */
	public static String appendFileSeparator(String path) {
		if (path == null) {
			return File.separator;
		} else if (!path.endsWith(File.separator)) {
			return path + File.separator;
		} else {
			return path;
		}
	}

	/**
	 * Returns the first run of digits enclosed by '>' and '<', e.g. "<td>1234</td>" matches
	 * ">1234<" and gives "1234", or "-1" when nothing matches or reading fails.
	 */
	public static String getBuildNumber(String filePath) {
		String buildNumber = "-1";
		BufferedReader bfr = null;
		try {
			File f = new File(filePath);
			bfr = new BufferedReader(new FileReader(f));
			String c = null;
			String findPattern = ">[\\d]+<";
			Pattern p = Pattern.compile(findPattern);
			StringBuffer buff = new StringBuffer();
			while ((c = bfr.readLine()) != null) {
				Matcher m = p.matcher(c);
				if (m.find()) {
					String bNum = m.group();
					bNum = bNum.substring(bNum.indexOf(">") + 1, bNum
							.indexOf("<"));
					try {
						buildNumber = bNum;
					} catch (NumberFormatException nfe) {
						System.out.println("Error getting build number" + nfe.getMessage());
					}
					// A match always holds at least one digit, so this stops at the first matching
					// line.
					if (!buildNumber.equals("-1"))
						break;
				}
			}
		} catch (Exception e) {
			System.out.println(" Error reading about file"+e.getMessage());
		} finally {
			if (bfr != null) {
				try {
					bfr.close();
				} catch (IOException ioe) {
					System.out.println("Error closing streams " + ioe.getMessage());
				}
			}
		}
		System.out.println(" Build Number from Installation was " + buildNumber);
		return buildNumber;
	}
}
