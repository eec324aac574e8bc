/*
 * Packages this collector's configuration folder into timestamped zip files in the conf directory
 * and uploads them one at a time to the reporting server by chunked HTTP POST. On each timer run
 * it checks for shutdown and connectivity, then asks CollectorConfHandler to write current details
 * into the per-collector folder. If anything was written, that folder is zipped, the zip name is
 * queued in the shared zipList, and the folder is emptied. sendAllConfFile then drains the queue
 * under fileSendMonitor while the connected flag stays set. populateUnSentFile refills the queue
 * from zips already in the conf directory, and cleanOldConfig empties the per-collector folder.
 */
package com.adventnet.nfaee.service;

import com.adventnet.nfaee.meta.URLCatalog;
import com.adventnet.nfaee.util.CollectorConfHandler;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.net.HttpURLConnection;

public class CollectorConfSender extends TimerTask
{

	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");

	private static boolean isFileSent = false;
	/**
	 * Per-collector folder path, computed once on first construction or setCollConfDir call; a
	 * later change of collector ID does not update it.
	 */
	private static String collConfDir = null;
	/**
	 * Queue of zip file names relative to CONF_DIRECTORY; the head is the next file sent, and it
	 * is removed after a successful upload or after some send failures.
	 */
	private static Vector zipList = new Vector();
	/**
	 * Serialises queue draining so only one thread at a time runs sendFileTOCS through
	 * sendAllConfFile.
	 */
	private static Object fileSendMonitor = new Object();
	/**
	 * Reported by isConfSenderInprogres; set once run() has passed the shutdown check.
	 */
	private static boolean isRunning = false;

	public CollectorConfSender()
	{
		// mkdir creates only one level, so CONF_DIRECTORY itself must already exist for the folder
		// to be created.
		if (collConfDir == null)
		{
			collConfDir = getPath();
			File collConfDirF = new File(collConfDir);
			if (!collConfDirF.exists())
			{
				collConfDirF.mkdir();
			}
		}
	}

	public static boolean isConfSenderInprogres()
	{
		return isRunning;
	}

	public void run()
	{
		LOGGER.log(Level.INFO, " CollectorConfSender thread started at : {0}", new Timestamp(System.currentTimeMillis()));
		try
		{
			// On shutdown, all tasks are stopped instead of sending, and isRunning is left as it
			// was.
			if (NFAEEInitialize.getInstance().isshuDownCalled)
			{
				NFAEEInitialize.getInstance().stopAllTask();
				return;
			}
			isRunning = true;
			if (NFAEEUtil.isConnected())
			{
				// getDetails returns true only when new details were written, so an empty cycle
				// produces no zip.
				if (getDetails())
				{
					String fileToSend = zipFile();
					zipList.add(fileToSend);
					LOGGER.info("File is Zipped for " + fileToSend);
					// The folder is emptied after zipping so the next cycle zips only fresh
					// details; the zip sits one level up in CONF_DIRECTORY and is not deleted
					// here.
					CollectorConfHandler.getInstance().updateCollectorConfig();
					File collFile = new File(getPath());
					File[] flist = collFile.listFiles();
					if (flist != null)
					{
						for (int i = flist.length; i > 0;)
						{
							--i;
							flist[i].delete();
						}
					}
				}
				else
				{
					LOGGER.info(" No new Data Available to be sent to Reporting Server");
				}

				// Called even when nothing new was zipped, so files left queued by earlier failed
				// sends or by populateUnSentFile are retried.
				sendAllConfFile();
			}
			else
			{
                                LOGGER.info("Unable to connect to Reporting server");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Reset outside the try so an exception in the cycle does not leave the flag set.
		isRunning = false;
	}
	
	private void  waitForConnection()
	{
		synchronized(NFAEEConstants.connectedtoCS)
		{
			try
			{
				NFAEEConstants.connectedtoCS.wait();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public boolean getDetails()
	{
		try
		{
			// Any exception is printed and reported as false, so that cycle skips zipping.
			return CollectorConfHandler.getInstance().getAllConfigDetails(getPath());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	public static void cleanOldConfig()
	{
		// Deletes every entry in the folder; File.delete fails on non-empty subfolders, so those
		// stay.
		setCollConfDir();
		LOGGER.info(" CollectorConfSender: Inside Handle OldConfig");
		File confFile = new File(collConfDir);
		File[] filelist = confFile.listFiles();
		if (filelist == null || filelist.length == 0)
		{
			LOGGER.info(" CollectorConfSender.sendOldConfig: No Old Configuration available");
		}
		else
		{

			for (int i = 0; i < filelist.length; i++)
			{
				LOGGER.log(Level.INFO, " CollectorConfSender.handleOldConfig delete File :{0}", filelist[i].getName());
				filelist[i].delete();
			}
		}
	}

	private String zipFile()
	{
		String path = NFAEEConstants.CONF_DIRECTORY + File.separator;
		// For collector ID 5 and time 1000 this gives ConfData_1000_5; the returned name adds
		// .zip, and that name is queued and later resolved against CONF_DIRECTORY.
		String dst = "ConfData_" + System.currentTimeMillis() +"_"+ NFAEEConstants.collDetails.getCollID();
		LOGGER.log(Level.FINER, " CollectorConfig Path for CentralServer : {0} dst path :{1}", new Object[]
					{getPath(), dst});
		Zip zip = new Zip(getPath(), path + dst);
		zip.zipNow();
		return dst + ".zip";
	}

	public void sendAllConfFile()
	{
		if (zipList.size() == 0)
		{
			return;
		}

		synchronized (fileSendMonitor)
		{
			// The loop ends when the queue is empty or when a send clears the connected flag; a
			// non-socket failure while streaming drops the head entry, so that file is not sent
			// again.
			while (NFAEEUtil.isConnected())
			{
				sendFileTOCS();
				if (zipList.size() <= 0)
				{
					break;
				}
			}
		}
	}

	private void sendFileTOCS()
	{
		if (zipList.size() == 0)
		{
			return;
		}
		final String urlString = URLCatalog.getInstance().getProbeTOCSURL();
		LOGGER.log(Level.FINE, " CollectorConfSender URL String : {0}", urlString);
		BufferedOutputStream sout = null;
		FileInputStream fin = null;
		HttpURLConnection connection = null;

		try
		{

			URL url = new URL(urlString);
			int i = 0;

			// A FileNotFoundException on opening is retried once; a second one, or any other
			// IOException, clears the connected flag and aborts this send. FileNotFoundException
			// is caught first because it is a subclass of IOException.
			while (true)
			{
				try
				{
					connection = NFAEEUtil.getInstance().opentHttpsConnection(url);
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/zip");
					connection.setRequestProperty("Transfer-Encoding", "chunked");
					// Chunked streaming in 512-byte chunks sends the file without knowing its
					// length in advance or buffering it whole.
					connection.setChunkedStreamingMode(512);
					connection.connect();
					sout = new BufferedOutputStream(connection.getOutputStream());
					break;
				}
				catch (FileNotFoundException exc)
				{
					if (i == 0)
					{
						i += 1;
						continue;
					}
					exc.printStackTrace();
					NFAEEUtil.setIsConnected(false);
					throw exc;
				}
				catch (IOException exc)
				{
					NFAEEUtil.setIsConnected(false);
					throw exc;
				}
			}

			// Each call sends only the head of the queue.
			final String zipFile = NFAEEConstants.CONF_DIRECTORY + File.separator + ((String) zipList.get(0));
			sout.flush();
			int left;
			byte[] bytes = new byte[4096];

			try
			{
				fin = new FileInputStream(zipFile);
				while ((left = fin.read(bytes)) != -1)
				{
					sout.write(bytes, 0, left);
					sout.flush();
				}

				connection.getHeaderFieldInt("CSCONFUPDATED", -1);
				// getResponseCode completes the request; a non-2xx status, e.g. 500, throws an
				// IOException that the generic catch below handles by dropping the entry.
				int status = connection.getResponseCode();
				if (status < 200 || status >= 300)
				{
					throw new IOException("Server returned status " + status);
				}
				sout.close();
				fin.close();
				// The name leaves the queue only after a 2xx reply, and the local zip is deleted
				// after that.
				LOGGER.log(Level.INFO, "File Sent Sucessfully {0}", zipList.remove(0));
				new File(zipFile).delete();
			}
			
			catch (SocketException ex)
			{
				// A socket failure keeps the entry queued for a later cycle and clears the
				// connected flag, which ends the sendAllConfFile loop.
				NFAEEUtil.setIsConnected(false);
				ex.printStackTrace();
				throw ex;
			}
			catch (FileNotFoundException exe)
			{
				exe.printStackTrace();
				// A zip missing on disk is dropped from the queue.
				LOGGER.log(Level.SEVERE, "File Does not present {0}", zipList.remove(0));
				throw exe;
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.SEVERE, " Exception while sending file {0}", zipList.remove(0));
				ex.printStackTrace();
				throw ex;
			}


		}
		catch (Exception ex)
		{
			// Failures are printed and not propagated, so sendAllConfFile decides whether to
			// continue from the connected flag and the queue size.
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (sout != null)
				{
					sout.close();
				}
				if (fin != null)
				{
					fin.close();
				}
				if (connection != null)
				{
					connection.disconnect();
				}
			}
			catch (Exception exe)
			{
			}
		}
		return;
	}

	private static String getPath()
	{

		// For collector ID 5 this is CONF_DIRECTORY/Collector5.
		return NFAEEConstants.CONF_DIRECTORY + File.separator + "Collector" + NFAEEConstants.collDetails.getCollID();
	}

	public static void setCollConfDir()
	{
		if (collConfDir == null)
		{
			collConfDir = getPath();
			File collConfDirF = new File(collConfDir);
			if (!collConfDirF.exists())
			{
				collConfDirF.mkdir();
			}
		}
	}

	public static void populateUnSentFile()
	{
		// Queues every regular file in the conf directory and skips subfolders such as the
		// per-collector folder; the queue is not cleared first, so a second call queues the same
		// names twice.
		File confFolder = new File(NFAEEConstants.CONF_DIRECTORY + File.separator);
		File[] flList = confFolder.listFiles();
		if (flList != null)
		{
			int maxVal = flList.length;
			for (int count = 0; count < maxVal; count++)
			{
				if (flList[count].isFile())
				{
					zipList.add(flList[count].getName());
					LOGGER.log(Level.INFO, "Files are to be Sent are {0}", flList[count].getName());
				}
			}
		}
	}
}
