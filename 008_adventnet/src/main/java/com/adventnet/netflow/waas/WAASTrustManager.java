/*
 * Prepares Java keystore and truststore files for SSL calls to a CM. checkForWAASCMCertificate
 * finds the CM certificate in a per-IP directory, validates it with checkForCert, builds keytool
 * argument arrays and runs keytool for any missing store. setTrustStoreInCall then points the
 * JVM-wide trust store property at the result. Paths and arguments live in fields of the one
 * shared instance, so setTrustStoreInCall uses whatever the last check set.
 */
package com.adventnet.netflow.waas;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class WAASTrustManager  {

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow.waas");
	private static WAASTrustManager waasTrustManager = null;
	private static String osName = null;
	private String cm_cert = "";
	/**
	 * A path relative to the working directory, used only when the OS name contains "windows".
	 */
	private static final String KEYTOOL_PATH = ".." + File.separator + "jre" + File.separator + "bin" + File.separator + "keytool.exe";
	private String ks_path = "";
	private String ts_path = "";
	private String ksCmd = "";
	private String tsCmd = "";
	private String[] ksArgs = null;
	private String[] tsArgs = null;
	private String commandToExecute = "cmd /c";
	/**
	 * Stays empty if the local host name cannot be resolved, which gives the generated key a CN
	 * with no value.
	 */
	private static String hostName = "";

	static
	{
		try
		{
			hostName = InetAddress.getLocalHost().getHostName();
		}
		catch(Exception ee)
		{

		}
	}


	/**
	 * This class is getting the CM's certificate and loading into certs so that client and server can communicate.
	 */

	/**
	 * Method to obtain the Singleton instance of this class
	 */
	public static WAASTrustManager getInstance(){
		if (waasTrustManager == null) {
			waasTrustManager = new WAASTrustManager();	
			// os.name is read only when the instance is first created.
			osName = System.getProperty("os.name");
		}
		return waasTrustManager;
	}

	public void checkForWAASCMCertificate(String routerIP) throws Exception
	{

		String dirName = routerIP.replace(".", "");

		cm_cert =  System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"waas"+File.separator+dirName+File.separator+"waas.cer";
		try
		{
			File cmcertFile = new File(cm_cert);
	 
			// False both when the file is missing and when it does not parse as X.509.
			boolean isCert = checkForCert(cmcertFile);

			// This IOException is caught by the catch below, printed and rethrown to the caller.
			if(!isCert)
			{
				//throw error that no CM certificate present
				throw new IOException("No CM Cert file present");
			}
			nfLogger.log(Level.INFO, "Going to create truststore and keystore");

			// The paths are assigned before the argument arrays are built, because the arrays copy
			// the current field values.
			ks_path =  System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"waas"+File.separator+dirName+File.separator+"waas.keystore";
			ts_path = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"waas"+File.separator+dirName+File.separator+"waas.truststore";

			if(osName.indexOf("95")>=0 ||osName.indexOf("98")>=0)
			{
				commandToExecute = "command.com /c ";
			}

		    // On other systems keytool must be found on the PATH.
		    if(osName.toLowerCase().indexOf("windows")!=-1)
		    {
				ksArgs = buildKeyStoreArgs(KEYTOOL_PATH);
				tsArgs = buildTrustStoreArgs(KEYTOOL_PATH);
			}
			else if(osName.toLowerCase().indexOf("windows")==-1)
			{
				ksArgs = buildKeyStoreArgs("keytool");
				tsArgs = buildTrustStoreArgs("keytool");
			}

			// Each store is created only when its file is absent, so existing stores are reused as
			// they are.
			if(!new File(ks_path).exists())
			{
				createCMKeyStore();
			}
			if(!new File(ts_path).exists())
			{
				createCMTrustStore();
			}
			// Rechecked because createCMTrustStore prints and swallows any exec failure.
			if(!new File(ts_path).exists())
			{
				throw new IOException("CM truststore could not be created");
			}

		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			throw ee;
		}

	}

	private String[] buildKeyStoreArgs(String tool)
	{
		// Generates an RSA key pair under alias ServerKey, valid for 3000 days, with the local
		// host name as CN.
		return new String[] { tool, "-genkey", "-alias", "ServerKey", "-keyalg", "RSA", "-dname", "CN=" + hostName, "-validity", "3000", "-keypass", "passwd", "-keystore", ks_path, "-storepass", "passwd" };
	}

	private String[] buildTrustStoreArgs(String tool)
	{
		// Imports the CM certificate as a trusted entry under alias CentralSSL. -noprompt keeps
		// keytool from waiting for confirmation.
		return new String[] { tool, "-import", "-alias", "CentralSSL", "-file", cm_cert, "-keystore", ts_path, "-storepass", "passwd", "-keypass", "passwd", "-noprompt" };
	}

	private void createCMTrustStore()
	{
		try
		{
			Runtime rt=Runtime.getRuntime();
			Process tsexec;
			// exec with an array runs keytool directly without a shell. waitFor blocks until it
			// exits, so the existence check afterwards sees the finished file.
			tsexec = rt.exec(tsArgs);
			tsexec.waitFor();
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}

	private String []commandArray = new String[3];

	private void createCMKeyStore()
	{
						
		try
		{
			Runtime rt=Runtime.getRuntime();
			Process ksexec;
			ksexec = rt.exec(ksArgs);
			ksexec.waitFor();
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
				
	}

	public  void setTrustStoreInCall()
	{
		if(new File(ts_path).exists())
		{
			// A system property, so it applies to later SSL connections in this JVM that use the
			// default trust store.
			System.setProperty("javax.net.ssl.trustStore",ts_path);
		}
	}

	public boolean checkForCert(File cmcertFile)
	{
		FileInputStream fr = null;
		try
		{
			if(cmcertFile.exists())
			{
				fr = new FileInputStream(cmcertFile);
				// Parsing throws on content that is not a certificate, and the catch turns that
				// into false.
				X509Certificate c= (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(fr);
				String sN = c.getSigAlgName();
				nfLogger.log(Level.INFO, "Name obtained from certificate file is : "+sN);
				return true;
			}
			else
			{
				return false;
			}

		}
		catch(Exception ee)
		{
			nfLogger.log(Level.INFO, "exception while checking certificate file : "+ee.getMessage());
			return false;
		}
		finally
		{
			try
			{
				if(fr!=null)
				{
					fr.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
