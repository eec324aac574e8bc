/*
 * Holds one set of billing terms: base speed and price, an additional speed step and its price, a
 * percentile mode and the period start, as BillTaskHandler.getCostDetails reads them from
 * BillCostDetails. Values are plain fields filled by the constructors; equals compares only the
 * five pricing terms.
 */
package com.adventnet.netflow.billing;

import java.util.ArrayList;

public class CostDetailsBean
{
	
	private int planID = 0;
	private long baseSpeed = 0;
	private double baseCost = 0;;
	private long addSpeed = 0;
	private double addCost = 0;
	private int percentile = 0;
	private long startIndex = 0;
	private long endIndex = 0;
	/**
	 * The tax lines of these cost terms, as BillTaxInfo rows; empty when none are charged.
	 */
	private ArrayList taxBeanList = new ArrayList();
	
	
	/**
	 * Leaves startIndex at 0; planID and endIndex stay 0 with either constructor.
	 */
	public CostDetailsBean(long baseSpeed,double baseCost,long addSpeed,double addCost,int percentile)
	{
		setbaseSpeed(baseSpeed);
		setbaseCost(baseCost);
		setaddSpeed(addSpeed);
		setaddCost(addCost);
		setpercentile(percentile);
	}
	
	public CostDetailsBean(long baseSpeed,double baseCost,long addSpeed,double addCost,int percentile,long startIndex)
	{
		setbaseSpeed(baseSpeed);
		setbaseCost(baseCost);
		setaddSpeed(addSpeed);
		setaddCost(addCost);
		setpercentile(percentile);
		setStartIndex(startIndex);
	}
	
	
	public void setStartIndex(long startIndex)
	{
		this.startIndex = startIndex;
	}
	
	public long getStartIndex()
	{
		return startIndex;
	}
	
	public void setplanID(int planID)
	{
		this.planID = planID;
	}
	
	public int getplanID()
	{
		return planID;
	}
	
	/**
	 * Returns the bean's own list, not a copy, so callers that add to it change this bean.
	 */
	public ArrayList getTaxBeanList()
	{
		return taxBeanList;
	}

	public void setbaseSpeed(long baseSpeed)
	{
		this.baseSpeed = baseSpeed;
	}
	
	public void setbaseCost(double baseCost)
	{
		this.baseCost = baseCost;
	}
	
	public void setaddSpeed(long addSpeed)
	{
		this.addSpeed = addSpeed;
	}
	public void setaddCost(double addCost)
	{
		this.addCost = addCost;
	}
	
	public void setpercentile(int percentile)
	{
		this.percentile = percentile;
	}
	
	public long getbaseSpeed()
	{
		return baseSpeed;
	}
	public double getbaseCost()
	{
		return baseCost;
	}
	
	public long getaddSpeed()
	{
		return addSpeed;
	}
	
	public double getaddCost()
	{
		return addCost;
	}
	
	public int getpercentile()
	{
		return percentile;
	}

	/**
	 * Shows planID and the pricing terms, but not the start index or tax lines.
	 */
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		str.append("planID: " + planID);
		str.append("\n baseSpeed: " + baseSpeed);
		str.append("\n baseCost: " + baseCost);
		str.append("\n addSpeed: " + addSpeed);
		str.append("\n addCost: " + addCost);
		str.append("\n percentile: " + percentile);
		return str.toString();
	}
	
	/**
	 * Equal when base speed, base cost, additional speed, additional cost and percentile all match
	 * exactly; planID, dates and tax lines are ignored. This overloads rather than overrides
	 * Object.equals, so collections and Object-typed calls do not use it.
	 */
	public boolean equals(CostDetailsBean cb)
	{
		long baseSpeed = cb.getbaseSpeed();
		double baseCost = cb.getbaseCost();
		long addSpeed = cb.getaddSpeed();
		double addCost = cb.getaddCost();
		int percentile = cb.getpercentile();
		if(this.baseSpeed != baseSpeed)
		{
			return false;
		}
		if(this.baseCost != baseCost)
		{
			return false;
		}
		if(this.addSpeed != addSpeed)
		{
			return false;
		}
		if(this.addCost != addCost)
		{
			return false;
		}
		if(this.percentile != percentile)
		{
			return false;
		}
		return true;
	}
}
