/*
 * Startup check that the web server port (TCP) and NetFlow listener port (UDP) read from a
 * bindings file can be bound. If both are taken it exits with status 1. If only one is taken it
 * asks the user for a replacement through getUserInputPort. It writes any accepted ports back with
 * PortCheckerUtil.changePort, then exits 0.
 */
package com.adventnet.netflow.dbutils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

public class NFResourceCheck
{
	private static final String WEB_SERVICE_NAME = "jboss.web:service=WebServer";
	private static final String NETFLOW_SERVICE_NAME = "user:service=NetFlowService,name=NetFlow";

	private static PortCheckerUtil pcUtil = null;

	public static void main(String args[])
	{
		if(args.length != 1)
		{
			System.out.println(" Sample binding file path not given");
			System.exit(1);
		}
		pcUtil = new PortCheckerUtil();
		pcUtil.parseXml(args[0]);
		int webport = pcUtil.getPort(WEB_SERVICE_NAME);
		int nfport = pcUtil.getPort(NETFLOW_SERVICE_NAME);
		
		// A service missing from the file gives -1, which checkPortAvailability reports as
		// unavailable, so it counts as occupied.
		boolean nfFail = !pcUtil.checkPortAvailability(nfport,false); 
		boolean webFail = !pcUtil.checkPortAvailability(webport,true);
		boolean result = false;
		Properties p = new Properties();
		if(nfFail && webFail)
		{
			System.out.println("Web server and NetFlow Listener ports are occupied. It is possible that another instance of server is already running");
			System.exit(1);
		}
		if(nfFail)
		{
			String newNfPort = getUserInputPort("NetFlow Listener " ,false);
			if(newNfPort != null)
				p.setProperty(NETFLOW_SERVICE_NAME,newNfPort);
		}
		if(webFail)
		{
			String newWebPort = getUserInputPort("Web Server",true);
			if(newWebPort != null)
				p.setProperty(WEB_SERVICE_NAME,newWebPort);
		}
		if(p.size() > 0 )
		{
			result = pcUtil.changePort(p);
		}
		System.exit(0);
	}

	/**
	 * Loops until the user enters a port that binds, then returns it as typed. "n" or end of input
	 * exits the process with status 1, and any answer other than "y" or "n" asks again. A
	 * non-integer leaves port at -1, so the availability check fails and the prompt repeats.
	 */
	private static String getUserInputPort(String label,boolean tcp)
	{
		String input = null;
		String portVal = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try
		{
			inp:while(true)
			{
				System.out.print("Do you want to change the "+label +" port ? Enter y/n ");
				input = in.readLine();
				if(input == null || "n".equals(input))
				{
					System.exit(1);
					break inp;
				}
				else if("y".equals(input))
				{
					System.out.println("Enter the "+label+" port");
					portVal = in.readLine();
					if(portVal != null)
					{
						int port = -1;
						try
						{
							port = Integer.parseInt(portVal);
						}
						catch(NumberFormatException nfe)
						{
							System.out.println("A non integer port was given.");
							portVal = null;
						}
						if(pcUtil.checkPortAvailability(port,tcp))
							break inp;
					}
				}
			}
		}
		catch(Exception e)
		{
			System.out.println(" Error reading input");
			System.exit(1);
		}
		if(portVal == null)
			System.exit(1);
		return portVal;
	}
}
