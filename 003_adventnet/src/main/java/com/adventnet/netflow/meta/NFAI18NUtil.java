package com.adventnet.netflow.meta;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import com.adventnet.netflow.flow.util.NetFlowUtil;

/**
 * Looks up the product's display texts (resources/ApplicationResources) in the locale kept in the
 * database, for texts built outside a web request: alert mails, audit entries. A missing key
 * gives the key itself.
 */
public class NFAI18NUtil
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static final String BUNDLE = "resources/ApplicationResources";

	private static final NFAI18NUtil i18nUtil = new NFAI18NUtil();

	private NFAI18NUtil()
	{
	}

	public static NFAI18NUtil getInstance()
	{
		return i18nUtil;
	}

	private ResourceBundle getBundle()
	{
		String locale = NetFlowUtil.getLocalevalue();
		return ResourceBundle.getBundle(BUNDLE, (locale == null || locale.length() == 0) ? Locale.getDefault() : new Locale(locale));
	}

	public String getString(String key)
	{
		try
		{
			return getBundle().getString(key);
		}
		catch (MissingResourceException ex)
		{
			nfLogger.fine("NFAI18NUtil: no text for " + key);
			return key;
		}
	}

	/**
	 * The text of key with {0}, {1} ... replaced by args.
	 */
	public String getString(String key, Object[] args)
	{
		return MessageFormat.format(getString(key), args);
	}

	/**
	 * Texts of the behaviour-analysis (alert and audit) messages; they are kept in the same
	 * bundle.
	 */
	public String getNbaString(String key)
	{
		return getString(key);
	}

	public String getNbaString(String key, Object[] args)
	{
		return getString(key, args);
	}
}
