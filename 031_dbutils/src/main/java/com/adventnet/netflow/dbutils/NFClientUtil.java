/*
 * Waits until the local web server answers or a timeout passes, and reports the outcome as the
 * process exit code. main reads the protocol from nfa.properties and sets up a trust store for
 * https. It gets the port from NFInstallUtil.getWebServerPort and calls isServerRunning once a
 * second. isServerAlreadyRunning opens the connection and counts the server as up once one byte of
 * the response arrives. After other I/O errors it retries, limited by a static counter shared
 * across all calls.
 */
package com.adventnet.netflow.dbutils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Properties;

/**
 * This class is used to check whether the Netflow Server is started or not.
 */

public class NFClientUtil {

    private String servlet = "/netflow/servlet/NFServerStatusServlet";
    private static final int MAX_COUNT = 3;
    /**
     * Only incremented, never reset, so all checks in the JVM together get at most three I/O-error
     * retries.
     */
    static int currentCount = 0;

    /**
     * Returns true if the Server is running, otherwise false.
     * @return boolean
     */
    public boolean isServerRunning(String protocol, int port, String hostName, String urlStr) {
        // Any failure to build the URL is reported as not running, so main keeps polling until
        // the timeout.
        try {
			// An empty urlStr from main makes the request go to the server root.
			URL url = new URL(protocol, hostName, Integer.valueOf(port).intValue(), urlStr);
            return isServerAlreadyRunning(url);
        }
        catch (Exception ee) {
			ee.printStackTrace();
            return false;
        }
    }

    public boolean isServerAlreadyRunning(URL url)
    {
		BufferedInputStream is = null;
		HttpURLConnection connection = null;
		ByteArrayOutputStream bos = null;
        boolean toReturn = false;

		try{
			connection = (HttpURLConnection) url.openConnection();

			if(connection == null){
				System.err.println("connection is null ");
				return false;
			}

			is = new BufferedInputStream(connection.getInputStream());
			bos = new ByteArrayOutputStream();

			byte buffer[] = new byte[4096];

			int length = -1;

			// One byte is enough to show the server answered; an empty body reads -1 and leaves
			// the result false.
			if(is.read() != -1)
				toReturn = true;

		}catch(ConnectException ce){
			// ConnectException, meaning nothing accepted the connection, is caught before the
			// general IOException and is not retried.
			return false;
		}catch (IOException ie){
			// Other I/O errors, such as an HTTP error status from getInputStream, use up one retry
			// and recurse after a 500 ms pause.
			++currentCount;
			if(canCheckAgain()){
				try{
					Thread.sleep(500);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				toReturn = isServerAlreadyRunning(url);
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(is != null) is.close();
				closeConnection(connection);
				if(bos != null)	bos.close();
			}catch(Exception exp){
			}
		}
		return toReturn;
	}
	
	private String getReqURL(String serverAddress, int serverPortNo, String path)
	{
		StringBuffer sb = new StringBuffer(30);
		sb.append("http://");
		sb.append(serverAddress);
		sb.append(":");
		sb.append(serverPortNo);
		sb.append(path);
		return sb.toString();
	}
	
	private void closeConnection(HttpURLConnection connection)
	{
		if(connection != null){
			connection.disconnect();
			connection = null;
		}
	}
	
	private boolean canCheckAgain(){
		// True while fewer than MAX_COUNT (3) retries have been used.
		return (currentCount < MAX_COUNT);
	}
	
	/**
	 * The main method that is used for checking whether the Server is running or not.
	 * @param args String[]
	 */
	public static void main(String[] args)
	{
		if (args.length < 2) {
            System.out.println("Usage : java com.adventnet.netflow.dbutils.NFClientUtil <sample-bindings.xml path> <timeout in second> ");
            System.exit(1);
        }
        long timeout = 0;
		String protocol = "";
		String kPass = "";
        String fs = System.getProperty("file.separator")+File.separator;
		String filePath = args[0];
        String fileHome = filePath + File.separator + ".." ;
        
        // On non-Windows systems the conf folder is found from java.home; on Windows it is the
        // parent of the first argument.
        if(System.getProperty("os.name").toLowerCase().indexOf("windows") == -1){
			fileHome = System.getProperty("java.home") + File.separator+".."+File.separator+"server"+File.separator+"default"+File.separator+"conf";
		}
		
		String Path = fileHome  + File.separator + "nfa.properties";

		System.out.println("Path : "+Path);
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(Path);
			Properties p = new Properties();
			p.load(fis);
			protocol = p.getProperty("Protocol");
			// If the Protocol key is missing, protocol is null and this call throws; the catch
			// prints it and protocol stays null.
			if(protocol.equalsIgnoreCase("https")){
				kPass = p.getProperty("KeyPass");
				// Pointing the trust store at server.keystore lets the https connection accept the
				// server's certificate.
				System.setProperty("javax.net.ssl.trustStore", fileHome+File.separator+"server.keystore");
				System.setProperty("javax.net.ssl.trustStorePassword", kPass);
			}
        }catch(Exception ee){
			System.out.println("Cant able to get Protocol = "+ee);
		}finally{
			try{
				if(fis != null){
					fis.close();
				}
			}catch(Exception ee){
			}
		}

        String urlStr = protocol + "://localhost:";
		int webPort = NFInstallUtil.getWebServerPort(filePath);
        String context = "";
		String props = System.getProperty("context", "netflow");
        if (props != null) {
            context = props;
        }
        // Creating the host and port string for URL
        urlStr += webPort;
        
		try {
            timeout = Long.parseLong(args[1]);
        } catch (NumberFormatException ne) {
            System.out.println("Timeout should be in integer value");
            System.exit(1);
        }
        
		
		NFClientUtil statusChecker = new NFClientUtil();

        long startTime = System.currentTimeMillis();
        // The timeout argument is in seconds, so 60 becomes 60000 ms for the comparison below.
        timeout *= 1000;
		
        String sn = "";
		try{
			sn = InetAddress.getLocalHost().toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		String sName = sn.indexOf("/") >= 0 ? sn.substring(0,sn.indexOf("/")) : "localhost";
		
        boolean status = statusChecker.isServerRunning(protocol,webPort,sName,"");
        while (!status && (System.currentTimeMillis() - startTime) < timeout) {
            try {
                Thread.sleep(1000);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            status = statusChecker.isServerRunning(protocol,webPort,sName,"");
        }
        if (status) {
            // The exit code carries the port on success, so a calling script can read it; -2 means
            // the timeout passed.
            System.exit(webPort);
        }
        else {
            System.exit(-2);
        }
        System.exit(webPort);
	}
}
