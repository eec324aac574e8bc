package com.adventnet.netflow.flow.util;

import java.io.DataOutputStream;

/**
 * The open one-minute data file of an interface or IP group: its stream, its name and the time of
 * the last record written to it (0 until the first write).
 */
public class FileData
{
	private DataOutputStream fStrObj;
	private String fileName;
	private boolean isIPGrp;
	private long lastWriteTime = 0L;

	public FileData(DataOutputStream fStrObj, String fileName, boolean isIPGrp)
	{
		this.fStrObj = fStrObj;
		this.fileName = fileName;
		this.isIPGrp = isIPGrp;
	}

	public DataOutputStream getFileWriter()
	{
		return fStrObj;
	}

	public void setFStrObj(DataOutputStream fStrObj)
	{
		this.fStrObj = fStrObj;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public boolean getIsIPGrp()
	{
		return isIPGrp;
	}

	public long getLastWriteTime()
	{
		return lastWriteTime;
	}

	public void setLastWriteTime(long lastWriteTime)
	{
		this.lastWriteTime = lastWriteTime;
	}
}
