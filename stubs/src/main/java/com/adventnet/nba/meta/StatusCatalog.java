// Stand-in for the behaviour-analysis engine's StatusCatalog: event status names by id, read from the Status table (ID, NAME).
package com.adventnet.nba.meta;

public class StatusCatalog extends TableCatalog
{
	private static final StatusCatalog instance = new StatusCatalog();

	private StatusCatalog()
	{
		super("Status");
	}

	public static StatusCatalog getInstance()
	{
		return instance;
	}
}
