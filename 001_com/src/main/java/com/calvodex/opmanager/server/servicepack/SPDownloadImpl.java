/*
 * Downloads a service pack archive for a build number and reports progress. It logs the start,
 * sends an event and mail, and updates the creator status before copying the URL's body into
 * destPath. On failure it sends a critical event and a failed status instead. call() returns 0 for
 * success and -1 for failure, and no exception escapes it.
 */
package com.calvodex.opmanager.server.servicepack;

import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.concurrent.Callable;

public class SPDownloadImpl implements Callable<Integer>
{
	private String destPath=null;
	private String strURL = null;
	private String buildNo = null;
	private URL url= null;
	private URLConnection conn = null;
	SPHandler util = new SPHandler();
	/**
	 * A fresh SPObject whose proxy is never set here, so getProxyProps passes null to
	 * updateCreatorStatus.
	 */
	SPObject obj = new SPObject();
	OpManagerUtil opmUtil = OpManagerUtil.getInstance();
	long checksumValue = -1;
	boolean downloadStatus = true;

	/**
	 * Leaves buildNo null, so the log, event and status text carry "null" for the build.
	 */
	public SPDownloadImpl(String strURL, String destPath)
	{
		this.strURL = strURL;
		this.destPath = destPath;
	}
    public SPDownloadImpl(String strURL, String destPath, String buildNo)
	{
		this.strURL = strURL;
		this.destPath = destPath;
		this.buildNo = buildNo;
	}
	public Integer call()
	{
		OpManagerLogger.printLog(1, ("[ServicePack] :::: Service Pack +"+buildNo+" Download Starts .."));
		// A failure to notify is only printed and does not stop the download.
		try
		{
			util.sendEventAndMail(buildNo, MessageFormat.format(SPConstants.SP_DOWNLOAD_STARTS, buildNo), SPConstants.STR_DOWNLOAD, true, opmUtil.getAttentionSeverity(), null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		util.updateCreatorStatus("Service Pack +"+buildNo+" Download Starts", "servicepack_installation_started", buildNo, obj.getProxyProps());
		InputStream in = null;
		OutputStream out = null;
		try
		{
			url = new URL(strURL);
			conn = url.openConnection();
			conn.setConnectTimeout(OpmCommonUtil.getConnectTimeout());
			conn.setReadTimeout(OpmCommonUtil.getReadTimeout());
			in = conn.getInputStream();
			// Creates or truncates the target, so a failed transfer leaves a partial file behind.
			out = new FileOutputStream(destPath);
			byte[] buf = new byte[1048576];//1 MB buffer size
			int length;
			while((length =in.read(buf))!= -1)
			{
				// Writes only the bytes just read, since the last read usually fills less than the
				// 1 MB buffer.
				out.write(buf, 0,length);
			}
		}
		catch(Exception ex)
		{
			downloadStatus = false;
			SPLogger.printErr(1, "Exception occured while downloding service pack "+buildNo, ex);
			try
			{
				util.sendEventAndMail(buildNo, MessageFormat.format(SPConstants.SP_DOWNLOAD_FAILURE, buildNo), SPConstants.STR_DOWNLOAD, true, opmUtil.getCriticalSeverity(), null);
			}
			catch(Exception excep)
			{
				excep.printStackTrace();
			}
			util.updateCreatorStatus("Exception occured while downloding service pack", "servicepack_installation_failed", buildNo, obj.getProxyProps());
		}
		finally
		{
			// Each stream is closed in its own try, so an error closing one still lets the other
			// close.
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException ex)
				{
					SPLogger.printErr(1, "Exception occured while downloding service pack "+buildNo, ex);
				}
			}
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException ex)
				{
					SPLogger.printErr(1, "Exception occured while downloding service pack "+buildNo, ex);
				}
			}
		}

		if(downloadStatus)
		{
			return 0;
		}
		return -1;
	}
}
