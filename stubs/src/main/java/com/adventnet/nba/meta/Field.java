// Stand-in for the behaviour-analysis engine's Field: a named value of records and events, with its
// data type and the formatizer that reads and writes its text (a FORMATIZER class name in the
// Field table; without one, text is read as a number or an IPv4 address).
package com.adventnet.nba.meta;

import com.adventnet.nba.util.NbaUtil;

import java.net.InetAddress;
import java.util.logging.Level;

public class Field
{
	private static final Formatizer PLAIN = new Formatizer() {
		public Long toLong(String value)
		{
			if (value == null) {
				return null;
			}
			try {
				return Long.valueOf(value.trim());
			}
			catch (NumberFormatException ex) {
				long l = (value.indexOf('.') != -1) ? NbaUtil.tolong(value) : -1;
				return (l == -1) ? null : Long.valueOf(l);
			}
		}

		public String toString(Object value)
		{
			return (value instanceof InetAddress) ? ((InetAddress)value).getHostAddress() : String.valueOf(value);
		}
	};

	private final Integer id;
	private final String name;
	private final String alias;
	private final Integer type;
	private final String formatizerClass;
	private Formatizer formatizer = null;

	Field(Integer id, String name, String alias, Integer type, String formatizerClass)
	{
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.type = type;
		this.formatizerClass = formatizerClass;
	}

	public Integer getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The ALIAS column, or the name when it has none.
	 */
	public String getAlias()
	{
		return (alias == null) ? name : alias;
	}

	/**
	 * The DataTypeCatalog id of the field's values.
	 */
	public Integer getType()
	{
		return type;
	}

	public synchronized Formatizer getFormatizer()
	{
		if (formatizer == null && formatizerClass != null) {
			try {
				formatizer = (Formatizer)Class.forName(formatizerClass.trim()).getDeclaredConstructor().newInstance();
			}
			catch (Exception ex) {
				TableCatalog.LOGGER.log(Level.WARNING, "Formatizer " + formatizerClass + " of field " + name + " not loaded", ex);
			}
		}
		return (formatizer == null) ? PLAIN : formatizer;
	}

	public String toString()
	{
		return name;
	}
}
