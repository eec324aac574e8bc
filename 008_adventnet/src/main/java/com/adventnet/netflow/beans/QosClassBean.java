/*
 * Holds one traffic class within a policy: its name, a map of data sets keyed by timestamp, and
 * running pre, post, dropped and no-buffer totals that callers build up through the add methods.
 * The totals are kept apart from the data sets and are not derived from them.
 */
package com.adventnet.netflow.beans;

import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

public class QosClassBean {
	
	private String className;
	/**
	 * TreeMap keyed by Timestamp keeps the data sets in time order; getDataSet returns this live
	 * map rather than a copy.
	 */
	private Map<Timestamp, QosDataSet> dataSetHash = new TreeMap<Timestamp, QosDataSet>();
	private long totPre = 0;
	private long totPost = 0;
	private long totDropped = 0;
	private long totNoBuff = 0;

	public Map getDataSet()
	{
		return dataSetHash;
	}

	public long getTotalPre()
	{
		return totPre;
	}

	public void addPre(long pre)
	{
		this.totPre += pre;
	}

	public long getTotalPost()
	{
		return totPost;
	}

	public void addPost(long post)
	{
		this.totPost += post;
	}

	public long getTotalDropped()
	{
		return totDropped;
	}

	public void addDropped(long dropped)
	{
		this.totDropped += dropped;
	}

	public void addNoBuff(long noBuff)
	{
		this.totNoBuff += noBuff;
	}

	public long getTotalNoBuff()
	{
		return totNoBuff;
	}

	private String parentClassName;

	/**
	 * For a class of a child policy: the class the child policy is applied in.
	 */
	public void setParentClassName(String parentClassName)
	{
		this.parentClassName = parentClassName;
	}

	public void setName(String className)
	{
		this.className = className;
	}

	public String getName()
	{
		return className;
	}

}
