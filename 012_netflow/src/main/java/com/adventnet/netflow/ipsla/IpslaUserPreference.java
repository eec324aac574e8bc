package com.adventnet.netflow.ipsla;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The IPSLA pages' user choices (for example SHOW_VOIP_LICENSE_BAR = yes/no), kept in
 * server.home/conf/netflow/ipslaUserPreference.properties so they last across restarts.
 */
public class IpslaUserPreference {

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static File prefFile() {
		return new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "ipslaUserPreference.properties");
	}

	private static Properties load() {
		Properties props = new Properties();
		File f = prefFile();
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				props.load(in);
			} catch (Exception e) {
				nfLogger.log(Level.WARNING, "IpslaUserPreference: cannot read " + f, e);
			}
		}
		return props;
	}

	/**
	 * The stored value of key, or null when none is stored.
	 */
	public static synchronized String getIpslaUserPreference(String key) {
		return load().getProperty(key);
	}

	/**
	 * Stores value under key; a null value removes the key.
	 */
	public static synchronized void setIpslaUserPreference(String key, String value) {
		Properties props = load();
		if (value == null) {
			props.remove(key);
		} else {
			props.setProperty(key, value);
		}
		File f = prefFile();
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			props.store(out, "IPSLA user preferences");
		} catch (Exception e) {
			nfLogger.log(Level.WARNING, "IpslaUserPreference: cannot write " + f, e);
		}
	}
}
