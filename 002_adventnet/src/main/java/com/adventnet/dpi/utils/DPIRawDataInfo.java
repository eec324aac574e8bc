/*
 * Carries the raw-data details of one DPI engine (its ID, table name, temp file, start time and a
 * running row count) and keeps a static registry of these objects keyed by engine ID. The static
 * add, remove and get methods all lock the shared map, so every thread sees one registry.
 */
package com.adventnet.dpi.utils;

import java.io.File;
import java.util.LinkedHashMap;

public class DPIRawDataInfo
{
	private Integer dpiEngineID = null;
	private String tableName = null;
	private File tmpFile = null;
	private long startTime = 0;
	private long rowCount = 0;

	/**
	 * Raw map keyed by the Integer engine ID. Adding with an ID that is already present replaces
	 * the earlier entry in place, and that entry keeps its original insertion position.
	 */
	private static LinkedHashMap dpiRawDetMap = new LinkedHashMap();

	@SuppressWarnings("unused")
	private DPIRawDataInfo(){}

	public DPIRawDataInfo(Integer dpiID, String tableName , long startTime, int rowCount)
	{
		this.dpiEngineID = dpiID;
		this.tableName = tableName;
		this.startTime =  startTime;
		this.rowCount = rowCount;
	}

	public Integer getEngineID()
	{
		return this.dpiEngineID;
	}

	public String getTableName()
	{
		return this.tableName;
	}

	public File getTmpFile()
	{
		return this.tmpFile;
	}

	public long getStartTime()
	{
		return this.startTime;
	}
	
	public long getRowCount()
	{
		return this.rowCount;
	}

	public void setTableName(String name)
	{
		this.tableName = name;
	}

	public void setStartTime(long time)
	{
		this.startTime = time;
	}
	
	public void setRowCount(long count)
	{
		this.rowCount = count;
	}
	
	public void incRowCount()
	{
		this.rowCount++;
	}

	public static void addDPIRawDetails(DPIRawDataInfo dpiData)
	{
		synchronized(dpiRawDetMap)
		{
			dpiRawDetMap.put(dpiData.getEngineID(),dpiData);
		}

	}

	public static void removeDPIRawDetails(Integer dpiEngineID)
	{
		synchronized(dpiRawDetMap)
		{
			if (!dpiRawDetMap.containsKey(dpiEngineID))
				return;

			DPIRawDataInfo info = (DPIRawDataInfo)dpiRawDetMap.remove(dpiEngineID);
		}
	}

	/**
	 * The int argument is boxed to Integer, so it matches keys stored from getEngineID(); an
	 * unknown ID gives null.
	 */
	public static DPIRawDataInfo getDPIRawDetails(int agentID)
	{
		synchronized(dpiRawDetMap)
		{
			return (DPIRawDataInfo)dpiRawDetMap.get(agentID);
		}
	}

	/**
	 * rowCount is left out of the text.
	 */
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("RawDataFileInfo [DPI Engine ID=");
		builder.append(dpiEngineID).append(", tableName=");
		builder.append(tableName);
		builder.append(", tmpFile=" );
		builder.append(tmpFile).append(",startTime=");
		builder.append(startTime);
		return(builder.toString());   
	}
}
