package com.adventnet.netflow.beans;

import java.sql.Timestamp;

/**
 * One QoS sample of a class: its collection time and the pre-policy, post-policy, dropped and
 * no-buffer-drop values.
 */
public class QosDataSet {

	private Timestamp collectionTime;
	private long pre = 0;
	private long post = 0;
	private long dropped = 0;
	private long noBuff = 0;

	public void setCollectionTime(Timestamp collectionTime)
	{
		this.collectionTime = collectionTime;
	}

	public void setPre(long pre)
	{
		this.pre = pre;
	}

	public long getPre()
	{
		return pre;
	}

	public void setPost(long post)
	{
		this.post = post;
	}

	public long getPost()
	{
		return post;
	}

	public void setDropped(long dropped)
	{
		this.dropped = dropped;
	}

	public long getDropped()
	{
		return dropped;
	}

	public void setNoBuff(long noBuff)
	{
		this.noBuff = noBuff;
	}

	public long getNoBuff()
	{
		return noBuff;
	}
}
