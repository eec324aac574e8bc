// Stand-in for the behaviour-analysis engine's SeverityCatalog: event severity names by id, read from the Severity table (ID, NAME).
package com.adventnet.nba.meta;

public class SeverityCatalog extends TableCatalog
{
	private static final SeverityCatalog instance = new SeverityCatalog();

	private SeverityCatalog()
	{
		super("Severity");
	}

	public static SeverityCatalog getInstance()
	{
		return instance;
	}
}
