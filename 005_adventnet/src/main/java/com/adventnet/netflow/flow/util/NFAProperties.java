package com.adventnet.netflow.flow.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The settings in server.home/conf/netflow/nfa.properties. The file is read again when it has
 * changed since the last read; a missing file gives no settings.
 */
public class NFAProperties
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static final NFAProperties nfaProps = new NFAProperties();

	private final File propFile = new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties");
	private Properties props = new Properties();
	private long loadedAt = -1L;

	private NFAProperties()
	{
	}

	public static NFAProperties getInstance()
	{
		return nfaProps;
	}

	/**
	 * The value of key, or null when the file or the key is missing.
	 */
	public synchronized String getProperty(String key)
	{
		long modified = propFile.exists() ? propFile.lastModified() : 0L;
		if (modified != loadedAt)
		{
			Properties p = new Properties();
			if (modified != 0L)
			{
				try (InputStream in = new FileInputStream(propFile))
				{
					p.load(in);
				}
				catch (Exception ex)
				{
					nfLogger.log(Level.WARNING, "NFAProperties: cannot read " + propFile, ex);
				}
			}
			props = p;
			loadedAt = modified;
		}
		return props.getProperty(key);
	}
}
