package com.adventnet.netflow.utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 *This class computes the Database Information and 
 *persists it in static variables.
 *It reads the configuration from database_params.conf
 *and decrypts the password for the database.
 *
 */

public class ConnectionResource {
	/**
	 * These static fields are filled by getConnection() and keep the last values read; a later
	 * read overwrites them in place.
	 */
	public static String dbURL = "";
	public static String driverName = "";
	public static String user = "";
	public static String password = "";
	private static ConnectionResource handle = null; //No I18N

	public static synchronized ConnectionResource getInstance () {
		if (handle == null) {
			handle = //NO I18N
				new ConnectionResource();				
		}
		return handle;

	}

	private static Vector connInfo = null;
	/**
	 * The result holds, in order, dbType, dbURL, driverName, user and password. It is cached only
	 * after a complete read, so after any exception the caller gets an empty Vector and the next
	 * call reads the file again.
	 */
	public Vector getConnection () {
		synchronized (ConnectionResource.class) {
		if (connInfo != null && connInfo.size() > 0) {
			//return connection info
			return connInfo;
		} else {
			Vector vect = new Vector();
			FileInputStream fstream = null;
			DataInputStream in = null;
			BufferedReader br = null;
			URLClassLoader cl = null;
			try {
			String serverhome = System.getProperty("server.home"); //No I18N
				File file = new File(serverhome+File.separator+"lib"+File.separator+"framework-tools.jar"); //No I18N
				String classToLoad = "com.zoho.framework.utils.crypto.EnDecryptImpl";
				URL jarUrl = new URL("file:" + file.getAbsolutePath()); //No I18N
				cl = new URLClassLoader(new URL[] {jarUrl});
				Class rBean = cl.loadClass(classToLoad);			

	        //Get the textfile
	        String dbType = System.getProperty("dbType"); //NO I18N
		if(dbType == null){
			dbType = "mysql";
		}
	        String path = serverhome + File.separator + "conf" + File.separator + "database_params.conf" ; // NO I18N
		fstream = new FileInputStream(path);
		// Get the object of DataInputStream
		in = new DataInputStream(fstream);
		br = new BufferedReader(new InputStreamReader(in));
		String strLine;
		//Read File Line By Line
		while ((strLine = br.readLine()) != null)   {
			// The substring offset equals the key length: "drivername=" is 11 characters. So the
			// key must start the line. A key preceded directly by '#' is skipped. A later matching
			// line overwrites an earlier one.
			if(strLine.contains("drivername=") && (!strLine.contains("#drivername="))){ // NO I18N
				driverName = strLine.substring(11);
			}
			// "username=" is 9 characters.
			if(strLine.contains("username=") && (!strLine.contains("#username="))){ // NO I18N
				user  = strLine.substring(9);
			}
			if(strLine.contains("password=") && (!strLine.contains("#password="))){ // NO I18N
				// "password=" is also 9 characters. The stored value is replaced by the result of
				// the loaded class's decrypt(String).
				password  = strLine.substring(9);
					//Create a Class array
					Class[] intParams = { 
						String.class
					};

					Object rO = rBean.newInstance();
					Method rM = rBean.getMethod("decrypt",intParams); //NO I18N
					Object[] rOA = new Object[]{password};
					password = (String)rM.invoke(rO,rOA);	
			}
			if(strLine.contains("url=") && (!strLine.contains("#url="))){ // NO I18N
				// "url=" is 4 characters.
				dbURL  = strLine.substring(4);
			}
		} 
		// A type found in the URL overrides the dbType system property. "sqlserver" is tested
		// before "postgres".
		if(dbURL.indexOf("sqlserver") != -1){
        		dbType = "mssql"; // No I18N		
		} else if(dbURL.indexOf("postgres") != -1){
			dbType="postgres"; //NO I18N
		}
		vect.add(dbType);
		vect.add(dbURL);
		vect.add(driverName);
		vect.add(user);
		if(password == null){
			password = "";
		}	
		vect.add(password);
		connInfo = vect; //for future use
		// return the connection info
		} catch(Exception err){
			 vect.clear();
			err.printStackTrace();
		} finally {
			if (cl != null) {
				try {
					cl.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				in.close();
				fstream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return vect;
		}
		}
	}
}
