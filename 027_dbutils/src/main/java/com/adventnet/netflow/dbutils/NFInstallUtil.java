/*
 * Entry points built on PortCheckerUtil for install-time port work. main rewrites the web server
 * and NetFlow listener ports in a bindings file from KEY=port arguments and exits 0 only if the
 * rewrite succeeds. isPortUsable sorts a candidate port into one of the codes below, and
 * getWebServerPort reads the web port. main creates a new PortCheckerUtil, while the other two
 * methods use the shared instance.
 */
package com.adventnet.netflow.dbutils;

import java.util.Properties;

public class NFInstallUtil
{
	private static final String WEB_SERVICE_NAME = "jboss.web:service=WebServer";

	private static final String NETFLOW_SERVICE_NAME = "user:service=NetFlowService,name=NetFlow";

	private static PortCheckerUtil pcUtil = null;

	public static final int NO_PROBLEM = 0;
	public static final int PORT_OCCUPIED_BY_OTHERS = 1;
	public static final int PORT_OCCUPIED_BY_NETFLOW = 2;
	public static final int PORT_OUT_OF_RANGE = 3;

	private static final int NETFLOW_USE_PORTS[] = { 13310 };

	public static void main(String args[])
	{
		if(args.length < 2)
		{
			System.out.println("USAGE: com.adventnet.netflow.dbutils.NFInstallUtil <samplebindingshome> WEBSERVER=<portno> NETFLOWPORT=<portno> ");
			System.exit(1);
		}
		pcUtil = new PortCheckerUtil();
		pcUtil.parseXml(args[0]);
		Properties p = new Properties();
		for(int i=1;i<args.length;i++)
		{
			int j = args[i].indexOf("=");
			if(j < 0)
			{
				System.out.println("Argument without '=' was provided.Quitting.");
				System.exit(1);
			}
			String key = args[i].substring(0,j);
			String value = args[i].substring(j+1);
			try
			{
				// Each value must parse as an integer, even for keys other than WEBSERVER and
				// NETFLOWPORT, which are then ignored.
				int temp = Integer.parseInt(value);
				if(key.equals("WEBSERVER"))
					p.setProperty(WEB_SERVICE_NAME,value);
				if(key.equals("NETFLOWPORT"))
					p.setProperty(NETFLOW_SERVICE_NAME,value);
			}
			catch(NumberFormatException nfe)
			{
				System.out.println("Non integer port was provided.Quitting.");
				System.exit(1);
			}
		}
		boolean result = pcUtil.changePort(p);
		if(result)
			System.exit(0);
		else
			System.exit(1);	
	}

	public static int isPortUsable(String portNumber,String t)
	{
		try
		{
			// "true" in any letter case selects a TCP probe; any other string, null included,
			// selects UDP.
			boolean tcp = new Boolean(t).booleanValue();
			int port = Integer.parseInt(portNumber);
			if(port > 65535)
				return PORT_OUT_OF_RANGE;
			for(int i=0;i<NETFLOW_USE_PORTS.length;i++)
			{
				int usedPort = NETFLOW_USE_PORTS[i];
				if(port == usedPort)
					return PORT_OCCUPIED_BY_NETFLOW;
			}
			pcUtil = PortCheckerUtil.getInstance();
			boolean result = pcUtil.checkPortAvailability(port,tcp);
			if(result)
				return NO_PROBLEM;
			else
				return PORT_OCCUPIED_BY_OTHERS;
		}
		catch(Exception e)
		{
			// A non-numeric portNumber ends up here and is reported as occupied.
			return PORT_OCCUPIED_BY_OTHERS;
		}
	}

	public static int getWebServerPort(String sampleBindingPath)
	{
		pcUtil = PortCheckerUtil.getInstance();
		pcUtil.parseXml(sampleBindingPath);
		// Gives -1 when the file cannot be parsed or has no matching service.
		return pcUtil.getPort(WEB_SERVICE_NAME);
	}

}
