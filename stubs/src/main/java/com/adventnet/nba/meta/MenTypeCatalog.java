// Stand-in for the behaviour-analysis engine's MenTypeCatalog: resource mention type names by id, read from the MenType table (ID, NAME).
package com.adventnet.nba.meta;

public class MenTypeCatalog extends TableCatalog
{
	private static final MenTypeCatalog instance = new MenTypeCatalog();

	private MenTypeCatalog()
	{
		super("MenType");
	}

	public static MenTypeCatalog getInstance()
	{
		return instance;
	}
}
