// Stand-in for the behaviour-analysis engine's ResourceTypeCatalog: resource type names by id, read from the ResourceType table (ID, NAME).
package com.adventnet.nba.meta;

public class ResourceTypeCatalog extends TableCatalog
{
	private static final ResourceTypeCatalog instance = new ResourceTypeCatalog();

	private ResourceTypeCatalog()
	{
		super("ResourceType");
	}

	public static ResourceTypeCatalog getInstance()
	{
		return instance;
	}
}
