package com.adventnet.netflow.utils;

/**
 * A reusable buffer for one raw flow row, together with the time of the flow it holds. A packet
 * clears it, has the row appended, sets the flow time and hands it to its writer.
 */
public class RawStrBuilder
{
	private final StringBuilder sb;
	private long flowTime = 0L;

	public RawStrBuilder(int capacity)
	{
		sb = new StringBuilder(capacity);
	}

	public RawStrBuilder append(Object value)
	{
		sb.append(value);
		return this;
	}

	public void clear()
	{
		sb.setLength(0);
		flowTime = 0L;
	}

	public void setFlowTime(long flowTime)
	{
		this.flowTime = flowTime;
	}

	public long getFlowTime()
	{
		return flowTime;
	}

	public String toString()
	{
		return sb.toString();
	}
}
