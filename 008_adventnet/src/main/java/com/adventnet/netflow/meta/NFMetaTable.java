package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.util.NFDataWriter;
import com.adventnet.netflow.flow.util.NFDumperTask;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A family of raw flow tables and the database table that lists them (the meta table: one row
 * per created table with its START_INDEX, END_INDEX (-1 while it is being filled),
 * LOOKUP_TABLENAME and DEVICE_ID). It owns the writer that keeps the per-router writers and the
 * dumper thread that loads their files. countFlows marks the raw meta table of the flow count;
 * split tables are split when they reach maxCount rows.
 */
public class NFMetaTable
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	public static final String META_COLUMNS = "START_INDEX,END_INDEX,LOOKUP_TABLENAME,DEVICE_ID";

	private final String name;
	private final String metaTableName;
	private final boolean countFlows;
	private final boolean split;
	private final int maxCount;
	private final String errLogFile;
	private final NFDataWriter writer;
	private final NFDumperTask dumper;

	/**
	 * @param writerClass  class of the writer, an NFDataWriter with a no-argument constructor
	 * @param dumpInterval milliseconds between two loads
	 */
	public NFMetaTable(String name, String metaTableName, String writerClass, boolean countFlows, boolean split, int maxCount, String errLogFile, long dumpInterval)
	{
		this.name = name;
		this.metaTableName = metaTableName;
		this.countFlows = countFlows;
		this.split = split;
		this.maxCount = maxCount;
		this.errLogFile = errLogFile;
		NFDataWriter w = null;
		try
		{
			w = (NFDataWriter) Class.forName(writerClass).getDeclaredConstructor().newInstance();
			w.setNFMetaTable(this);
		}
		catch (Exception ex)
		{
			nfLogger.log(Level.SEVERE, "NFMetaTable " + name + ": cannot create writer " + writerClass, ex);
		}
		this.writer = w;
		this.dumper = new NFDumperTask(dumpInterval);
	}

	public String getName()
	{
		return name;
	}

	public String getMetaTableName()
	{
		return metaTableName;
	}

	/**
	 * The meta table's columns in the order the writers insert values: start time, end time,
	 * table name, device id.
	 */
	public String getMetaColumns()
	{
		return META_COLUMNS;
	}

	public NFDataWriter getWriter()
	{
		return writer;
	}

	public NFDumperTask getDataDumper()
	{
		return dumper;
	}

	public boolean isCountFlows()
	{
		return countFlows;
	}

	public boolean isSplit()
	{
		return split;
	}

	public int getMaxCount()
	{
		return maxCount;
	}

	/**
	 * File the bulk loader writes rejected rows to (MSSQL), under the logs directory.
	 */
	public String getErrLogFile()
	{
		return errLogFile;
	}
}
