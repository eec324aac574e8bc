package com.adventnet.netflow.meta;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the formatizers raw tables name for their columns. A name is the class name of an
 * NFDataFormatizer, without package for the ones in this package (e.g. "LongDataStringizer").
 * One instance is made per name and shared; it is given the name through setName when it has
 * one.
 */
public class NFDataFormatCatalog
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static final NFDataFormatCatalog fmtCatalog = new NFDataFormatCatalog();

	private final Map<String, NFDataFormatizer> fmtMap = new ConcurrentHashMap<String, NFDataFormatizer>();

	private NFDataFormatCatalog()
	{
	}

	public static NFDataFormatCatalog getInstance()
	{
		return fmtCatalog;
	}

	/**
	 * The formatizer of that name, or null for a null name or a class that cannot be made.
	 */
	public NFDataFormatizer getFormatizer(String name)
	{
		if (name == null || name.trim().length() == 0)
		{
			return null;
		}
		name = name.trim();
		NFDataFormatizer fmt = fmtMap.get(name);
		if (fmt != null)
		{
			return fmt;
		}
		String className = (name.indexOf('.') == -1) ? NFDataFormatCatalog.class.getPackage().getName() + "." + name : name;
		try
		{
			fmt = (NFDataFormatizer) Class.forName(className).getDeclaredConstructor().newInstance();
			try
			{
				fmt.getClass().getMethod("setName", String.class).invoke(fmt, name);
			}
			catch (NoSuchMethodException e)
			{
				// a formatizer without a name
			}
			NFDataFormatizer prev = ((ConcurrentHashMap<String, NFDataFormatizer>) fmtMap).putIfAbsent(name, fmt);
			return prev != null ? prev : fmt;
		}
		catch (Exception ex)
		{
			nfLogger.log(Level.SEVERE, "NFDataFormatCatalog: no formatizer " + className, ex);
			return null;
		}
	}
}
