/*
 * Polls a local web server until its status servlet answers, for use from a startup script. main
 * gets the web port from a bindings file through NFInstallUtil.getWebServerPort and builds the
 * base URL. It then calls isServerAlreadyRunning about once a second until that returns true or
 * the timeout runs out. It exits with the web port as the status on success, or -2 on timeout.
 * isServerAlreadyRunning keeps a static counter that limits its own retries after I/O errors.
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
	public static void main(String []args)
	{
		if(args.length < 2)
		{
			System.out.println("Usage : java com.adventnet.netflow.dbutils.NFClientUtil <sample-bindings.xml path> <timeout in second> ");
			System.exit(1);
		}
//		Initializing the timeout as zero to avoid uninitialized timeout compilation error
		long timeout = 0;
		String urlStr = "http://localhost:";
		String filePath = args[0];
		int webPort = NFInstallUtil.getWebServerPort(filePath);
		String context = "";
		String props = System.getProperty("context");
		if ( props != null  ) 
		{
			context = props;
		}
		urlStr = urlStr + webPort + "/" + context;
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
		long startTime = System.currentTimeMillis();
		boolean status = statusChecker.isServerAlreadyRunning(urlStr);
		// Seconds become milliseconds, so "30" gives 30000. The check made before the loop is the
		// only one when the timeout is zero.
		timeout = timeout * 1000;
		while( (!status) && ( (System.currentTimeMillis() - startTime) < timeout ) )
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
		if(status)
		{
			System.exit( webPort);

		}
		else
		{
			System.exit(-2);
		}
		System.exit(webPort);
	}
	private String servlet = "/servlet/NFServerStatusServlet";
	private static final int MAX_COUNT = 3;static int currentCount = 0;

	/**
	 * Returns true only when the body of the GET response is exactly "NetFlowServerRunning". A
	 * refused connection returns false at once. Other I/O errors are retried after 500 ms while
	 * currentCount is below MAX_COUNT: the first and second failures each retry, and the third
	 * returns false. Only a non-empty reply resets the counter, so used-up retries carry over into
	 * later calls from main's loop.
	 */
	public boolean isServerAlreadyRunning(String url)
	{
		BufferedInputStream is = null;
		HttpURLConnection connection = null;
		ByteArrayOutputStream bos = null;
		try
		{
			boolean toReturn = false;
			int length = -1;
			connection = openConnection(url+servlet);
			if(connection == null)
			{
				return false;
			}
			connection.setRequestMethod("GET");
			is = new BufferedInputStream(connection.getInputStream());
      			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			while((length = is.read(buffer,0,buffer.length)) != -1)
			{
				bos.write(buffer,0,length);
			}
			byte[] result = bos.toByteArray();
			if( result.length > 0)
			{
				String resultString = new String(result);
				// Any non-empty reply resets the retry budget, whether or not it matches.
				currentCount = 0;
				if( resultString.equals("NetFlowServerRunning") )
					toReturn = true;
			}
			return toReturn;
		}
		catch (ConnectException conEx)
		{
			// nothing is listening yet: report the server as not running
		}
		catch(IOException ie)
		{
			currentCount ++;
			if(canCheckAgain())
			{
				try
				{
					Thread.sleep(500);
				}		
				catch(Exception interrupted)
				{
					interrupted.printStackTrace();
				}
				// The recursive call closes its own stream in its finally block, and this frame's
				// finally then closes the first connection.
				return isServerAlreadyRunning( url); 
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(is != null)
				is.close();
				closeConnection(connection);
				if(bos != null)
				bos.close();
			}
			catch(Exception exp)
			{
			}
		}
		return false;

	}

	private String getReqURL(String serverAddress, int serverPortNo, String path) {
		StringBuffer sb = new StringBuffer(30);
		sb.append("http://");
		sb.append(serverAddress);
		sb.append(":");
		sb.append(serverPortNo);
		sb.append(path);
		return sb.toString();
	}

	private HttpURLConnection openConnection(String urlStr) throws Exception{
		URL urlObj = new URL(urlStr);
		HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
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
	
	private boolean canCheckAgain() {
		return currentCount < MAX_COUNT;
	}
}
