/*
 * Fetches collector configuration from the central server over HTTPS and applies it locally.
 * getBasicDetails registers or re-identifies the collector. It reads identity, ID ranges and
 * credentials from response headers, stores them in NFAEEConstants.collDetails and a
 * Collector_Properties row, and notifies a thread waiting on connectedtoCS. When the server says a
 * configuration follows, it saves the body as a zip and loads it through BasicConfHandler.
 * getDefaultDetails repeats that download for across-probe configuration, guarded by
 * isSyncupinProcess and applied under UpdateFormData.updateMonitor, and returns a message key.
 * getLicense writes the response body to a license file under server.home.
 */
package com.adventnet.nfaee.service;

import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nfaee.meta.URLCatalog;
import com.adventnet.nfaee.util.BasicConfHandler;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.net.HttpURLConnection;

/**
 * Returns and Stores the configuration information to the existing model
 */
public class ConfRequestor
{

	private static final Logger LOGGER = Logger.getLogger(ConfRequestor.class.getName());
	/**
	 * Set under the class lock by getDefaultDetails so a concurrent call returns
	 * Collector.collSyncProgress instead of starting a second download; cleared in that method's
	 * finally block.
	 */
	public static volatile boolean isSyncupinProcess = false;
	

	/**
	 * When collprops is non-empty, its COLLECTOR_ID and UNIQUE_ID ask the server for that
	 * collector's old configuration; on return, collprops holds the identity the caller should
	 * keep. Any failure is logged with the URL and rethrown.
	 */
	public void getBasicDetails(Properties collprops) throws Exception
	{
        	InputStream confStream = null;
        	FileOutputStream fout = null;                
		URL url = null;
		HttpURLConnection connection = null;
		try
		{
			int responseCode;

			// Each parameter begins with & and is appended directly to the catalog URL. With
			// proxySet=true, stored ID 7 and unique ID 42, the suffix is
			// &HAS_PROXY=true&GET_OLDCONF=true&OLD_COLLID=7&UNIQUE_ID=42.
			String urltoApp = "&HAS_PROXY=" + "false";
			String proxyusage = System.getProperty("proxySet");
			if ("true".equalsIgnoreCase(proxyusage))
			{
				urltoApp = "&HAS_PROXY=" + "true";

			}
			if (collprops != null && collprops.size() > 0)
			{
				urltoApp = urltoApp + "&GET_OLDCONF=" + "true" + "&OLD_COLLID=" + collprops.getProperty("COLLECTOR_ID").trim() + "&UNIQUE_ID=" + collprops.getProperty("UNIQUE_ID").trim();
			}
                       url = new URL(URLCatalog.getInstance().getBasicConfURL() + urltoApp);
                       LOGGER.log(Level.FINER, " ConfRequestor.getBasicDetails : URL for Connecting Reporting Server : {0}", url);

			int i = 0;

			// Runs at most twice: the first failure to connect or read the status is retried once,
			// and the second disconnects and rethrows. A successful pass ends with break.
			while (true)
			{
				try
				{
					connection = NFAEEUtil.getInstance().opentHttpsConnection(url);
					// getResponseCode sends the request; a code other than 200 is only logged, and
					// processing goes on with the headers.
					responseCode = connection.getResponseCode();
					if (responseCode == 200)
					{
						LOGGER.info("The request processed by server for sending initial conf");
					}
					LOGGER.log(Level.FINER, "the https response code is:{0}", responseCode);
				}
				catch (Exception exc)
				{
					if (i == 0)
					{
						i += 1;
						continue;
					}
					if (connection != null)
					{
						connection.disconnect();
					}
					throw exc;
				}

				// Boolean.valueOf(null) is false, so a missing IS_COMPATIBLE header also makes the
				// JVM exit with status 100.
				boolean is_Compatible = Boolean.valueOf(connection.getHeaderField("IS_COMPATIBLE")).booleanValue();
				if (!is_Compatible)
				{
					connection.getHeaderFieldInt("CS_Build_Number", -1);
					System.exit(100);
					// FOrcetHe Collector to Shutdown
				}

				// -1 means the ID header was absent or not an integer; this throws out of the loop
				// with no retry, before anything is stored.
				int collID = connection.getHeaderFieldInt("ID", -1);
				LOGGER.log(Level.INFO, "Collector ID:{0}", collID);
				if (collID == -1)
				{
					LOGGER.log(Level.INFO, "Collector is not able to contact the Server at {0}", url);
				 	throw new Exception("Collector unable to get the Config details from Server");
				}
				// Marks the server reachable and wakes one thread waiting on connectedtoCS; the
				// monitor must be held because Object.notify requires it.
				NFAEEUtil.setIsConnected(true);
				try
				{
					synchronized (NFAEEConstants.connectedtoCS)
					{
						NFAEEConstants.connectedtoCS.notify();
					}
				}
				catch (Exception ex)
				{
				}
				// parseLong throws NumberFormatException if UNIQUE_ID is missing, which ends the
				// call after the connected flag was set but before any collector details are
				// stored.
				long uniqID = Long.parseLong(connection.getHeaderField("UNIQUE_ID"));
				String collName = connection.getHeaderField("Collector_Name");
				int state = connection.getHeaderFieldInt("State", -1);
				int routStId = connection.getHeaderFieldInt("Router_start_id", -1);
				int routEdId = connection.getHeaderFieldInt("Router_end_id", -1);
				int idGenStId = connection.getHeaderFieldInt("IDGen_start_id", -1);
				int idGenEdId = connection.getHeaderFieldInt("IDGen_end_id", -1);
				String username = connection.getHeaderField("COLL_USER_NAME");
				// collDetails gets the decrypted password, while the table row below stores the
				// header value as received.
				String passwd = connection.getHeaderField("COLL_PASSWORD");

				NFAEEConstants.collDetails.setCollID(collID);
				NFAEEConstants.collDetails.setRouterStart(routStId);
				NFAEEConstants.collDetails.setRouterEnd(routEdId);
				NFAEEConstants.collDetails.setIdGenStart(idGenStId);
				NFAEEConstants.collDetails.setIdGenEnd(idGenEdId);
				NFAEEConstants.collDetails.setUniqueID(uniqID);
				NFAEEConstants.collDetails.setState(state);
				NFAEEConstants.collDetails.setUserName(username);
				NFAEEConstants.collDetails.setPassword(NFAEEUtil.getInstance().decrypt(passwd));

				// One Collector_Properties row with the received identity, ranges and credentials
				// is added through the persistence layer on each successful call.
				DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
				Row collpropsrow = new Row("Collector_Properties");
				collpropsrow.set("COLLECTOR_ID",collID);
				collpropsrow.set("UNIQUE_ID",uniqID);
				collpropsrow.set("COLLECTOR_NAME",collName);
				collpropsrow.set("STATE",state);
				collpropsrow.set("ROUTER_START_ID",routStId);
				collpropsrow.set("ROUTER_END_ID",routEdId);
				collpropsrow.set("IDGEN_START_ID",idGenStId);
				collpropsrow.set("IDGEN_END_ID",idGenEdId);
				collpropsrow.set("USER_NAME",username);
				collpropsrow.set("PASSWORD",passwd);
				dataObject.addRow(collpropsrow);
				dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);

				// Runs after collDetails already holds the user name and decrypted password.
				NFAEEUtil.getInstance().handleUserAccount();

				// -1 leaves the last configuration ID unchanged; otherwise the stored value and
				// UpdateFormData.lastConfID both move to it. A missing header makes parseLong
				// throw.
				long confID = Long.parseLong(connection.getHeaderField("LAST_CONF_ID"));
				if (confID != -1)
				{
					NFAEEUtil.getInstance().updateLastConfID(confID);
					UpdateFormData.lastConfID = confID;
				}

				boolean has_Config = Boolean.valueOf(connection.getHeaderField("HAS_CONFIGURATION")).booleanValue();
				String old_Conf = connection.getHeaderField("HAS_OLDCONFIGURATION");
				// When the server reports no old configuration, collprops is overwritten with the
				// newly issued ID and unique ID; otherwise the identity already in collprops is
				// kept and only the flag is set.
				if (!Boolean.valueOf(old_Conf).booleanValue())
				{
					collprops.setProperty("COLLECTOR_ID", String.valueOf(collID));
					collprops.setProperty("UNIQUE_ID", String.valueOf(uniqID));
					collprops.setProperty("HAS_OLDCONFIGURATION", "false");
				}
				else
				{
					collprops.setProperty("HAS_OLDCONFIGURATION", "true");
				}

				// The body is read only when HAS_CONFIGURATION is true. It is copied in 256-byte
				// reads to a .zip under RUN_TIME_CONF, named from NFAEEUtil's date format.
				if (has_Config)
				{
					confStream = connection.getInputStream();
					String config_File = NFAEEConstants.RUN_TIME_CONF + File.separator + NFAEEUtil.getInstance().getDateFormat()
							+ ".zip";
					fout = new FileOutputStream(config_File);
					int i1;
					byte bytes[] = new byte[256];

					while ((i1 = confStream.read(bytes)) != -1)
					{
						fout.write(bytes, 0, i1);
						fout.flush();
					}
					confStream.close();
					fout.close();
					LOGGER.log(Level.INFO, "Received basic configuration from Server as:{0}", config_File);
					// Table loading sits outside the try below, so its failure aborts
					// getBasicDetails, while failures in group-config handling or the reload are
					// only logged.
					new BasicConfHandler().populateTable(config_File, collID,true);
					try
                                        {
                                              NFAEEUtil.getInstance().handleGroupConfig();
                                              NetFlowUtil.getInstance().reloadAllAcrossConfig();
					}
                                        catch(Exception rex)
                                        {
                                              rex.printStackTrace();
                                              LOGGER.severe(" Exception while handling Group Config");
                                        }

				}
				connection.disconnect();

				break;
			}

		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "The URL is:{0}", url);
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (fout != null)
				{
					fout.close();
				}
				if (confStream != null)
				{
					confStream.close();
				}
				connection.disconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	 /**
	  * Incompatibility, a lost connection and a sync already running each return a message key
	  * rather than throwing. Failures after the sync flag is set are rethrown once the finally
	  * block has cleared the flag.
	  */
	 public String getDefaultDetails() throws Exception
        {
		if (!NFAEEConstants.isCompatible)
		{
			LOGGER.severe(" Collector is Not Compatible to Central Server : Across Probe Conf cannot be updaed ");
			return "Collector.imcompatible";
		}
		if (!NFAEEUtil.isConnected())
		{
			LOGGER.info("Unable to connect to Central Server : Across Probe Conf cannot be updaed ");
			return "Collector.centralServerDown";
		}
		// Check and set happen under one class lock, so two callers cannot both pass; every path
		// after this point runs the finally block that clears the flag.
		synchronized (ConfRequestor.class)
		{
			if (isSyncupinProcess)
			{
				return "Collector.collSyncProgress";
			}
			isSyncupinProcess = true;
		}
                InputStream confStream = null;
                FileOutputStream fout = null;
                URL url = null;
		HttpURLConnection connection = null;
                try
                {
                        url = new URL(URLCatalog.getInstance().getAcrossProbeConfURL());
                        int i = 0;

                        // Same single-retry loop as in getBasicDetails: the first connection
                        // failure is retried, and the second disconnects and rethrows.
                        while (true)
                        {
                                try
                                {
                                        connection = NFAEEUtil.getInstance().opentHttpsConnection(url);
                                        int responseCode = connection.getResponseCode();
                                        if (responseCode == 200)
                                        {
                                                LOGGER.info("The request processed by server for sending initial conf");
                                        }
                                	LOGGER.log(Level.INFO, "the https response code is:{0}", responseCode);
                                }
				catch (Exception exc)
                                {
                                        if (i == 0)
                                        {
                                                i += 1;
                                                continue;
                                        }
					if (connection != null)
					{
						connection.disconnect();
					}
                                        throw exc;
                                }
                                // Without HAS_CONFIGURATION set to true, nothing is downloaded,
                                // and the method still returns Collector.syncSucess.
                                boolean has_Config = Boolean.valueOf(connection.getHeaderField("HAS_CONFIGURATION")).booleanValue();
                                if (has_Config)
                                {
                                        confStream = connection.getInputStream();
                                        // Unlike the basic download, this file gets a CONF_ prefix
                                        // and no .zip extension.
                                        String config_File = NFAEEConstants.RUN_TIME_CONF + File.separator + "CONF_" + NFAEEUtil.getInstance().getDateFormat() ;

                                        fout = new FileOutputStream(config_File);
                                        int i1;
                                        byte bytes[] = new byte[256];

                                        while ((i1 = confStream.read(bytes)) != -1)
                                        {
                                                fout.write(bytes, 0, i1);
                                                fout.flush();
                                        }
                                        confStream.close();
                                        fout.close();
                                        LOGGER.log(Level.INFO, "Received basic configuration from Server as:{0}", config_File);
					try
					{
						// Holding updateMonitor makes table loading, group handling, the last-ID
						// update and the reload one step relative to other code that locks this
						// monitor.
						synchronized(UpdateFormData.updateMonitor)
						{
							new BasicConfHandler().populateTable(config_File, NFAEEConstants.collDetails.getCollID());
							NFAEEUtil.getInstance().handleGroupConfig();
							// If LAST_CONF_ID is missing, parseLong throws; the catch below logs
							// it, the reload is skipped, and the method still reports success.
							long confID = Long.parseLong(connection.getHeaderField("LAST_CONF_ID"));
							if (confID != -1)
							{
								NFAEEUtil.getInstance().updateLastConfID(confID);
								UpdateFormData.lastConfID = confID;
							}
							NetFlowUtil.getInstance().reloadAllAcrossConfig();
						}	
					}
					catch(Exception rex)
					{
						rex.printStackTrace();
						LOGGER.severe(" Exception while handling Group Config");
					}
                             		connection.disconnect();
				}
				break;
                         }

         	}
		catch (Exception e)
		{
			LOGGER.info("The URL is:" + url);
                         e.printStackTrace();
                         throw e;
                 }
                 finally
                 {
                         try
                         {
				isSyncupinProcess = false;
                                if (fout != null)
                                {
                                        fout.close();
                                }
                                if (confStream != null)
                                {
                                        confStream.close();
                                }
                                if (connection != null)
                                {
                                        connection.disconnect();
                                }
                         }
                         catch (Exception e)
                         {
                                e.printStackTrace();
                         }
                }
		isSyncupinProcess = false;
		return "Collector.syncSucess";
         }
	
	/**
	 * Downloads the body whatever the response code and returns the path of the written file; any
	 * failure is logged with the URL and rethrown.
	 */
	public String getLicense() throws Exception
        {
                InputStream confStream = null;
                FileOutputStream fout = null;
                URL url = null;
                try
                {
                        url = new URL(URLCatalog.getInstance().getLicenseURL());
			HttpURLConnection connection = null;
                        int i = 0;

                        while (true)
                        {
                                try
                                {
                                        connection = NFAEEUtil.getInstance().opentHttpsConnection(url);
                                        int responseCode = connection.getResponseCode();
                                        if (responseCode == 200)
                                        {
                                                LOGGER.info("The request processed by server for sending initial conf");
                                        }
                                        LOGGER.log(Level.INFO, "the https response code is:{0}", responseCode);
                                }
				catch (Exception exc)
                                {
                                        // Single retry as in the other methods; the second failure
                                        // disconnects and rethrows.
                                        if (i == 0)
                                        {
                                                i += 1;
                                                continue;
                                        }
					connection.disconnect();
                                        throw exc;
                                }
                                 confStream = connection.getInputStream();
                                 // Fixed target under server.home/bin/license; any existing file
                                 // there is overwritten. If server.home is unset, string
                                 // concatenation makes the path start with the text null.
                                 String config_File = System.getProperty("server.home") + File.separator + "bin" + File.separator + "license"  + File.separator + "AdventnetLicense.xml";
                                 fout = new FileOutputStream(config_File);
                                 int i1;
                                 byte bytes[] = new byte[256];

                                 while ((i1 = confStream.read(bytes)) != -1)
                                 {
                                          fout.write(bytes, 0, i1);
                                          fout.flush();
                                 }
                                 confStream.close();
                                 fout.close();
                                 LOGGER.log(Level.INFO, "Received basic configuration from Server as:{0}", config_File);
				 connection.disconnect();
                                 // Returning from inside the loop still runs the finally block,
                                 // which closes the streams again.
                                 return config_File;

                         }

                 }
                 catch (Exception e)
                 {
                         LOGGER.log(Level.INFO,"The URL is:{0}", url);
                         e.printStackTrace();
                         throw e;
                 }
                 finally
                 {
                         try
                         {
                                if (fout != null)
                                {
                                        fout.close();
                                }
                                if (confStream != null)
                                {
                                        confStream.close();
                                }
                         }
                         catch (Exception e)
                         {
                                e.printStackTrace();
                         }

                }
         }
}
