package com.adventnet.netflow.utils.dm;

/**
 * Thrown by a pre-process when a table holds fewer records than the task's maxRecords, so the
 * task's processes do not run.
 */
public class CountException extends Exception
{
	public CountException(String message)
	{
		super(message);
	}
}
