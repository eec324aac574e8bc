// Stand-in for the behaviour-analysis engine's DataCtgyCatalog: the data categories records and events belong to (Flow, Aggregate, Correlate ...) by id, read from the DataCtgy table (ID, NAME).
package com.adventnet.nba.meta;

public class DataCtgyCatalog extends TableCatalog
{
	private static final DataCtgyCatalog instance = new DataCtgyCatalog();

	private DataCtgyCatalog()
	{
		super("DataCtgy");
	}

	public static DataCtgyCatalog getInstance()
	{
		return instance;
	}
}
