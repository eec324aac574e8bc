// Stand-in for the behaviour-analysis engine's FlowSequence: where a translated record stands in
// its input (first-seen time and sequence number).
package com.adventnet.nba.data;

public class FlowSequence
{
	private long firstOn = -1;
	private long seqNo = -1;

	public long getFirstOn()
	{
		return firstOn;
	}

	public void setFirstOn(long firstOn)
	{
		this.firstOn = firstOn;
	}

	public long getSeqNo()
	{
		return seqNo;
	}

	public void setSeqNo(long seqNo)
	{
		this.seqNo = seqNo;
	}
}
