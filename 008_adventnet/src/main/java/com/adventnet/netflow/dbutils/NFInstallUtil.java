package com.adventnet.netflow.dbutils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

/**
 * This is essentially a wrapper to PortCheckerUtil to check the port
 * availability and change the port numbers if necessary
 */
public class NFInstallUtil 
{
	private static final String WEB_SERVICE_NAME = "jboss.web:service=WebServer";
	private static final String NETFLOW_SERVICE_NAME = "user:service=NetFlowService,name=NetFlow";	
	private static PortCheckerUtil pcUtil = null;
	
	public static final int NO_PROBLEM = 0;
	public static final int PORT_OCCUPIED_BY_OTHERS = 1;
	
	public static final int PORT_OCCUPIED_BY_NETFLOW = 2;
	public static final int PORT_OUT_OF_RANGE = 3;
	
	private static final int[] NETFLOW_USE_PORTS = {13310};
	
	public NFInstallUtil() 
	{}

	public static void main(String args[]) 
	{
		if(args.length < 2) 
		{
			System.out.println("USAGE: com.adventnet.netflow.dbutils.NFInstallUtil <samplebindingshome> WEBSERVER=<portno> NETFLOWPORT=<portno> ");
			System.exit(1);
		} 
		pcUtil = new PortCheckerUtil();
		pcUtil.parseXml(args[0]);
		String key = null;
		String value = null;
		Properties p = new Properties();
		for(int i = 1 ; i < args.length ; i++) 
		{
			int j = args[i].indexOf("=");
			if(j < 0)
			{
				System.out.println("Argument without '=' was provided.Quitting.");
				System.exit(1);
			}
			key = args[i].substring(0,j);
			value = args[i].substring(j+1);
			try 
			{
				Integer.parseInt(value);
				if(key.equals("WEBSERVER")) 
				{
					p.setProperty(WEB_SERVICE_NAME,value);
				}
				if(key.equals("NETFLOWPORT")) 
				{
					p.setProperty(NETFLOW_SERVICE_NAME,value);
				}	
			}catch(NumberFormatException nfe) 
			{
				System.out.println("Non integer port was provided.Quitting.");
				System.exit(1);
			}

		}
		boolean result = pcUtil.changePort(p);
		if(result)
		{
			System.exit(0);
		}
		else
		{
			System.exit(1);
		}
	}

	/**
	 * checks if the port is available or valid for NetFlow
	 */
	public static int isPortUsable(String portNumber,String t) 
	{
		try 
		{
			boolean tcp = new Boolean(t).booleanValue();
			int port = Integer.parseInt(portNumber);
			if(port > 65535)
			{
				return PORT_OUT_OF_RANGE;
			}

			for(int i = 0 ; i < NETFLOW_USE_PORTS.length ; i++) 
			{
				int usedPort = NETFLOW_USE_PORTS[i];
				if(port == usedPort) 
				{
					return PORT_OCCUPIED_BY_NETFLOW;
				}
			}
			pcUtil = PortCheckerUtil.getInstance();
			if(pcUtil.checkPortAvailability(port,tcp)) 
			{
				return NO_PROBLEM;
			}
			else
			{
				return PORT_OCCUPIED_BY_OTHERS;
			}
		}
		catch (Exception e)
		{
			return PORT_OCCUPIED_BY_OTHERS;
		}
	}

	/**
	 * get the value for the webserver port
	 */
	public static int getWebServerPort(String sampleBindingPath) 
	{
		pcUtil = PortCheckerUtil.getInstance();
		pcUtil.parseXml(sampleBindingPath);
		return Integer.parseInt(pcUtil.getPort(WEB_SERVICE_NAME,false));
	}

	/**
	 * The conf directory of the server: server.home/conf, or ../conf from the working directory
	 * when server.home is not set.
	 */
	public static String getConfDir()
	{
		String serverHome = System.getProperty("server.home");
		if(serverHome == null)
		{
			serverHome = System.getProperty("user.dir") + File.separator + "..";
		}
		return serverHome + File.separator + "conf";
	}

	/**
	 * Encrypts a password for database_params.conf with the same helper from lib/framework-tools.jar
	 * that ConnectionUtil decrypts it with. A null password stays null.
	 */
	public static String encryptPassword(String password) throws Exception
	{
		if(password == null)
		{
			return null;
		}
		File file = new File(getConfDir() + File.separator + ".." + File.separator + "lib" + File.separator + "framework-tools.jar");
		URLClassLoader cl = new URLClassLoader(new URL[] { new URL("file:" + file.getAbsolutePath()) });
		try
		{
			Class rBean = cl.loadClass("com.zoho.framework.utils.crypto.EnDecryptImpl");
			Method rM = rBean.getMethod("encrypt", new Class[] { String.class });
			return (String) rM.invoke(rBean.newInstance(), new Object[] { password });
		}
		finally
		{
			cl.close();
		}
	}

	/**
	 * True when conf/netflow/nfa.properties sets WORKING_MODE to 1, the reporting server of the
	 * enterprise edition; false when the file or the key cannot be read.
	 */
	public static boolean isReportingServer()
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(getConfDir() + File.separator + "netflow" + File.separator + "nfa.properties");
			Properties p = new Properties();
			p.load(fis);
			return "1".equals(p.getProperty("WORKING_MODE", "").trim());
		}
		catch(Exception e)
		{
			return false;
		}
		finally
		{
			try
			{
				if(fis != null)
				{
					fis.close();
				}
			}
			catch(Exception e)
			{
			}
		}
	}

}//NFInstallUtil
