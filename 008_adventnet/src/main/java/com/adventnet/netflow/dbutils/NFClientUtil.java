/*
 * Waits for the local NetFlow web server to report itself up, and gives the result as the process
 * exit code. main reads the web port from the bindings file, then polls NFServerStatusServlet
 * about once a second. It stops when the servlet answers NetFlowServerRunning or when the timeout
 * passes. It exits with the port on success and -2 on timeout. isServerAlreadyRunning does one
 * check and retries a few times on I/O errors, using a static counter shared across calls.
 */
package com.adventnet.netflow.dbutils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NFClientUtil 
{

	public static void main(String args[]) 
	{
		if(args.length < 2) 
		{
			System.out.println("Usage : java com.adventnet.netflow.dbutils.NFClientUtil <sample-bindings.xml path> <timeout in second> ");
			System.exit(1);
		}  
		long timeout = 0;
		String urlStr="http://localhost:";
		String filePath = args[0];
		int webPort = NFInstallUtil.getWebServerPort(filePath);
		String context = "";

		// The context comes from the JVM property context, netflow by default, giving the path
		// /netflow/servlet/NFServerStatusServlet.
		String props = System.getProperty("context", "netflow");
		if (props != null) 
		{
			context =props;
		}
		urlStr += webPort;
		try
		{
			timeout = Long.parseLong(args[1]);
		}
		catch(NumberFormatException ne)
		{
			System.out.println("Timeout should be in integer value");
			System.exit(1);
		}
		NFClientUtil statusChecker = new NFClientUtil();
		statusChecker.servlet = "/" + context + "/servlet/NFServerStatusServlet";
		long startTime = System.currentTimeMillis();
		// Converts seconds to milliseconds. One check runs before the loop, so a timeout of 0
		// still checks once.
		timeout = timeout*1000;
		boolean status = statusChecker.isServerAlreadyRunning(urlStr);
		while((!status) && ((System.currentTimeMillis()-startTime) < timeout)) 
		{
			try 
			{
				Thread.sleep(1000);
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}
			status = statusChecker.isServerAlreadyRunning(urlStr);
		}
		if(!status)
		{
			//server is not yet started within the given timeout
			//exit with (-2)
			System.exit(-2);
		}
		else
		{
			//Server is already running exit with given (webserver) port number 
			System.exit(webPort);
		}
		//should never reach here
		System.exit(webPort);

	}//main

	private String servlet = "/netflow/servlet/NFServerStatusServlet";
	private static final int MAX_COUNT = 3;
	/**
	 * Counts I/O failures. It is static and reset only when a non-empty response is read, so
	 * failures carry over between calls.
	 */
	static int currentCount = 0;

	/**
	 * checks if the Server instance is already running
	 */
	public boolean isServerAlreadyRunning(String url) 
	{
		BufferedInputStream is = null;
		HttpURLConnection connection = null;
		ByteArrayOutputStream bos = null;
		boolean toReturn = false;
		try 
		{
			connection = this.openConnection(url + servlet);
			if(connection == null) 
			{
				System.err.println("connection is null ");
				return false;
			}
			connection.setRequestMethod("GET");
			is = new BufferedInputStream(connection.getInputStream());
			bos =  new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length = -1;

			if(is != null)
			{
				while((length = is.read(buffer, 0, buffer.length)) != -1) 
				{
					bos.write(buffer, 0, length);
				}
				byte[] result = bos.toByteArray();
				if(result.length > 0) 
				{
					String resultString = new String(result);
					// Any non-empty reply resets the retry counter, but only the exact text
					// NetFlowServerRunning counts as running.
					currentCount = 0;
					if(resultString.equals("NetFlowServerRunning"))
					{
						toReturn = true;
					}
				}
			}
		}
		catch(ConnectException ce)
		{
			// ConnectException is caught before IOException, its superclass. It means nothing is
			// listening yet, so false is returned without a retry.
			return toReturn;
		}
		catch(IOException ie) 
		{
			// Retries recursively while the counter stays below MAX_COUNT. From zero, failures 1
			// and 2 retry after 500 ms, and the third returns false, giving at most three requests
			// per call.
			currentCount++;
			if(canCheckAgain())
			{
				try
				{
					Thread.sleep(500);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				toReturn = isServerAlreadyRunning(url);
			}
			return toReturn;
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			return toReturn;
		}
		finally
		{
			try{
				if(is != null) 
				{
					is.close();
				}
				closeConnection(connection);
				if(bos != null) 
				{
					bos.close();
				}
			}catch(Exception exp){}
		}
		return toReturn;
	}//isServerAlreadyRunning

	private String getReqURL(String serverAddress,int serverPortNo, String path) 
	{
		StringBuffer sb = new StringBuffer(30);
		sb.append("http://");
		sb.append(serverAddress);
		sb.append(":");
		sb.append(serverPortNo);
		sb.append(path);
		return sb.toString();
	}

	private HttpURLConnection openConnection(String urlStr) throws Exception
	{
		URL urlObj = new URL(urlStr);
		HttpURLConnection connection = (HttpURLConnection)urlObj.openConnection();
		connection.setDoInput(true);
		connection.setDoOutput(true);
		return connection;
	}

	private void closeConnection(HttpURLConnection connection) 
	{
		if(connection != null) 
		{
			connection.disconnect();
			connection = null;
		}
	}


	private boolean canCheckAgain()
	{
		return (currentCount < MAX_COUNT) ? true : false;
	}

}//NFClientUtil
