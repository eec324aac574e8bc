/*
 * Downloads a URL's body to a local file as a Callable. It returns 0 when the copy finishes and -1
 * when any step fails. Failures are logged through SPLogger rather than thrown, and each stream
 * that was opened is closed whatever the outcome.
 */
package com.calvodex.opmanager.server.servicepack;

import com.adventnet.me.opmanager.server.util.OpmCommonUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

class BootupPatchDownloader implements Callable<Integer>
{
	private String destPath=null;
	private String strURL = null;
	private String buildNo = null;
	private URL url= null;
	private URLConnection conn = null;
	/**
	 * Starts true and is set false only in the catch, so a second call on the same instance after
	 * a failure still returns -1.
	 */
	boolean downloadStatus = true;

	public BootupPatchDownloader(String strURL, String destPath)
	{
		this.strURL = strURL;
		this.destPath = destPath;
	}
	public Integer call() throws Exception
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			url = new URL(strURL);
			conn = url.openConnection();
			// Timeouts have to be set before getInputStream, because that call opens the
			// connection.
			conn.setConnectTimeout(OpmCommonUtil.getConnectTimeout());
			conn.setReadTimeout(OpmCommonUtil.getReadTimeout());
			in = conn.getInputStream();
			// Creates or truncates the target before copying, so a transfer that fails midway
			// leaves a partial file at destPath.
			out = new FileOutputStream(destPath);
			byte[] buf = new byte[1048576];//1 MB buffer size
			int length;
			while((length =in.read(buf))!= -1)
			{
				out.write(buf, 0,length);
			}
		}
		catch(Exception ex)
		{
			downloadStatus = false;
			SPLogger.printErr(1, "Exception occured while downloding temporary patch ", ex);
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException ex)
				{
					SPLogger.printErr(1, "Exception occured while downloding temporary patch ", ex);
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
					SPLogger.printErr(1, "Exception occured while downloding temporary patch ", ex);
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
