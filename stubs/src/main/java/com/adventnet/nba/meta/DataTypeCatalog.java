// Stand-in for the behaviour-analysis engine's DataTypeCatalog: the names of the value types event fields hold (XLong, TreeMap, MinMax, IpList ...) by id, read from the DataType table (ID, NAME).
package com.adventnet.nba.meta;

public class DataTypeCatalog extends TableCatalog
{
	private static final DataTypeCatalog instance = new DataTypeCatalog();

	private DataTypeCatalog()
	{
		super("DataType");
	}

	public static DataTypeCatalog getInstance()
	{
		return instance;
	}
}
