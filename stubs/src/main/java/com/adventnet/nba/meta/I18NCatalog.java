// Stand-in for the behaviour-analysis engine's I18NCatalog: display texts by key, read from the
// I18N table (ID, NAME: the key, VALUE: the text).
package com.adventnet.nba.meta;

import java.util.Map;

public class I18NCatalog extends TableCatalog
{
	private static final I18NCatalog instance = new I18NCatalog();

	private I18NCatalog()
	{
		super("I18N");
	}

	public static I18NCatalog getInstance()
	{
		return instance;
	}

	/**
	 * The text for the key, or the key itself when there is none.
	 */
	public String getString(String key)
	{
		Map<String, Object> row = getRow(getId(key));
		String value = (row == null) ? null : toStr(row.get("VALUE"));
		return (value == null) ? key : value;
	}
}
