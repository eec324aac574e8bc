/*
 * Holds one QoS policy: its name, running pre, post, dropped and no-buffer totals that callers
 * build up through the add methods, and a map from class name to QosClassBean. getMin, getMax and
 * getMaxBuff scan that class map for per-class extremes, so their results depend on the class
 * totals added before the call. The policy's own totals are kept separately and are never
 * recomputed from its classes.
 */
package com.adventnet.netflow.beans;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PolicyBean {

	private String policyName;
	private long totPre = 0;
	private long totPost = 0;
	private long totDropped = 0;
	private long totNoBuff = 0;
	private int type =1;
	/**
	 * TreeMap keeps the classes ordered by name, so the scans below visit them in that order.
	 */
	private Map<String, QosClassBean> classMap = new TreeMap<String, QosClassBean>();
	private boolean parentPolicy = true;
	private String parentClassName;
	private String parentPolicyName;
	private boolean childStatus = false;
	private Map<String, PolicyBean> childPolicy;

	/**
	 * True for a top-level policy, false for a child policy.
	 */
	public void updateStatus(boolean parentPolicy)
	{
		this.parentPolicy = parentPolicy;
	}

	public boolean isParentPolicy()
	{
		return parentPolicy;
	}

	/**
	 * For a child policy: the class and policy it is applied in.
	 */
	public void setParentClassName(String parentClassName)
	{
		this.parentClassName = parentClassName;
	}

	public void setParentPolicyName(String parentPolicyName)
	{
		this.parentPolicyName = parentPolicyName;
	}

	/**
	 * For a top-level policy: whether child policies are attached, and those child policies.
	 */
	public void setChildStatus(boolean childStatus)
	{
		this.childStatus = childStatus;
	}

	public void setChildPolicy(Map<String, PolicyBean> childPolicy)
	{
		this.childPolicy = childPolicy;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
	
	/**
	 * Returns the live map rather than a copy, so entries a caller puts into it are included in
	 * the scans below.
	 */
	public Map getClassHash()
	{
		return classMap;
	}

	public void setClassHash(Map<String, QosClassBean> classMap)
	{
		this.classMap = classMap;
	}
	
	public void setName(String policyName)
	{
		this.policyName = policyName;
	}

	public String getName()
	{
		return policyName;
	}

	public long getTotalPre()
	{
		return totPre;
	}

	/**
	 * Adds to the running total, so repeated calls accumulate rather than overwrite.
	 */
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

	public long[] getMin()
	{
		// Counts the classes visited so that the first one can seed the minimums.
		int i=0;
		long[] min = new long[3]; // [0] - pre, [1] - post, [2] - dropped
		Set keySet = classMap.keySet();
		Iterator itr = keySet.iterator();
		while(itr.hasNext())
		{
			i++;
			String className = (String)itr.next();
			long pre = classMap.get(className).getTotalPre();
			long post = classMap.get(className).getTotalPost();
			long drop = classMap.get(className).getTotalDropped();
			// Seeding from the first class matters because starting at zero would leave every
			// minimum at 0 when totals are non-negative; for example, class pre totals 5, 3 and 9
			// give min[0] = 3.
			if(i==1)
			{
				min[0] = pre;
				min[1] = post;
				min[2] = drop;
			}
			else
			{
				if(pre < min[0])
					min[0] = pre;
				if(post < min[1])
					min[1] = post;
				if(drop < min[2])
					min[2] = drop;

			}
		
		}
		// With no classes the loop never runs, and all three entries stay 0.
		return min;	
	}

	/**
	 * Largest no-buffer total among the classes, or 0 when there are none.
	 */
	public long getMaxBuff()
	{
		int i=0;
		long max=0;
		Set keySet = classMap.keySet();
		Iterator itr = keySet.iterator();
		while(itr.hasNext())
		{
			i++;
			String className = (String)itr.next();
			long noBuff = classMap.get(className).getTotalNoBuff();
			if(i==1)
			{
				max = noBuff;
			}
			else
			{
				if(noBuff > max)
					max = noBuff;
			}
		}
		return max;
	}

	/**
	 * Same scan as getMin with the comparisons reversed; pre totals 5, 3 and 9 give max[0] = 9.
	 */
	public long[] getMax()
	{
		int i=0;
		long[] max = new long[3]; // [0] - pre, [1] - post, [2] - dropped
		Set keySet = classMap.keySet();
		Iterator itr = keySet.iterator();
		while(itr.hasNext())
		{
			i++;
			String className = (String)itr.next();
			long pre = classMap.get(className).getTotalPre();
			long post = classMap.get(className).getTotalPost();
			long drop = classMap.get(className).getTotalDropped();
			if(i==1)
			{
				max[0] = pre;
				max[1] = post;
				max[2] = drop;
			}
			else
			{
				if(pre > max[0])
					max[0] = pre;
				if(post > max[1])
					max[1] = post;
				if(drop > max[2])
					max[2] = drop;

			}
		}
		return max;	
	}
}
