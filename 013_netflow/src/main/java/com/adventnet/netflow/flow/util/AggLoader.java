package com.adventnet.netflow.flow.util;

/**
 * The loader of aggregated count files (dropped-flow and datagram counts per router and minute).
 * The files are loaded into their per-router tables on the loader's own thread.
 */
public class AggLoader extends RawDataLoader
{
	private static final AggLoader aggLoader = new AggLoader();

	private AggLoader()
	{
		super("AggLoader");
	}

	public static AggLoader getInstance()
	{
		return aggLoader;
	}

	/**
	 * Queues the file filePath for loading into tableName, its values going to the columns in
	 * columnList, e.g. " (ROUTER_ID,FLOW_COUNT,COLLECTION_TIME) ".
	 */
	public void addAggFileQueue(String tableName, String filePath, String columnList)
	{
		addRawFile(tableName, filePath, columnList);
	}
}
