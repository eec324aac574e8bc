/*
 * Holds the figures of one generated bill for one device: plan and device IDs, a start and end
 * index, the generation time, a table name, the total cost, the actPer95th value and optional cost
 * details. Each constructor fills only a subset of these through the setters, and every field it
 * skips keeps its initial value.
 */
package com.adventnet.netflow.billing;

public class BillDetailsBean 
{
	private int planID = 0;
	private int devID = 0;
	private long startIndex = 0;
	private long endIndex = 0;
	private long actGenDate = 0;
	private String tableName = "";
	private double totCost  = 0.0;
	private long actPer95th = 0;
	private long avgSpeed = 0;
	/**
	 * Stays null unless the first constructor or setCostDetailsBean supplies it, because no other
	 * constructor sets it.
	 */
	private CostDetailsBean costDetails;
	/**
	 * The only constructor that sets planID and cost details; with the other three, planID stays
	 * 0.
	 */
	public BillDetailsBean(int planID,int devID,long startIndex,long endIndex,long actGenDate,String tableName,double totCost, long actPer95th,CostDetailsBean costDetails){
		this.setplanID(planID);
		this.setdevID(devID);
		this.setStartIndex(startIndex);
		this.setEndIndex(endIndex);
		this.setActGenDate(actGenDate);
		this.setTableName(tableName);
		this.settotCost(totCost);
		this.setactPer95th(actPer95th);
		this.setCostDetailsBean(costDetails);
	}

	public BillDetailsBean(int devID,long startIndex,long endIndex,long actGenDate,String tableName,double totCost, long actPer95th){
		this.setdevID(devID);
		this.setStartIndex(startIndex);
		this.setEndIndex(endIndex);
		this.setActGenDate(actGenDate);
		this.setTableName(tableName);
		this.settotCost(totCost);
		this.setactPer95th(actPer95th);
	}

	/**
	 * Leaves endIndex, totCost and actPer95th at 0 until their setters run.
	 */
	public BillDetailsBean(int devID,long startIndex,long actGenDate,String tableName){
		this.setdevID(devID);
		this.setStartIndex(startIndex);
		this.setActGenDate(actGenDate);
		this.setTableName(tableName);
	}
	/**
	 * Carries only the device, cost and actPer95th; tableName stays the empty string and both
	 * indexes stay 0.
	 */
	public BillDetailsBean(int devID,double totCost,long actPer95th){
		this.setdevID(devID);
		this.settotCost(totCost);
		this.setactPer95th(actPer95th);
	}

	/**
	 * No constructor takes avgSpeed, so it stays 0 until this setter is called.
	 */
	public void setavgSpeed (long avgSpeed){
		this.avgSpeed = avgSpeed;
	}
	public long getavgSpeed (){
		return avgSpeed;
	}

	public void settotCost (double totCost){
		this.totCost = totCost;
	}

	public double gettotCost (){
		return totCost;
	}

	public void setactPer95th (long actPer95th){
		this.actPer95th = actPer95th;
	}

	public long getactPer95th (){
		return actPer95th;
	}


	public void setActGenDate(long actGenDate){
		this.actGenDate = actGenDate;
	}

	public long getActGenDate(){
		return actGenDate;
	}

	public void setTableName(String tableName){
		this.tableName = tableName;
	}

	public String getTableName(){
		return tableName;
	}

	public void setdevID(int devID){
		this.devID = devID;
	}

	public int getdevID(){
		return devID;
	}

	public void setplanID(int planID){
		this.planID = planID;
	}

	public int getplanID(){
		return planID;
	}

	public void setEndIndex(long endIndex){
		this.endIndex = endIndex;
	}

	public long getEndIndex(){
		return endIndex;
	}


	public void setStartIndex(long startIndex){
		this.startIndex = startIndex;
	}

	public long getStartIndex(){
		return startIndex;
	}
	public void setCostDetailsBean(CostDetailsBean costDetails){
		this.costDetails = costDetails ;
	}

	public CostDetailsBean getCostDetailsBean(){
		return costDetails;
	}


}
