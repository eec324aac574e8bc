/*
 * Holds the definition of one billing plan: name, description, cost details, billing period and
 * type, generation day and month, the interface, IP and business ID collections it covers, a cost
 * unit, email settings, an alert percentage, a state and a time zone. Callers build it with one of
 * four constructors, each filling a different subset of fields through the setters, and then read
 * or change fields through plain accessors. The Vectors are stored by reference, so later changes
 * a caller makes to a passed Vector show through the bean. toString gives a multi-line text of the
 * main fields.
 */
package com.adventnet.netflow.billing;

import java.util.Vector;

public class BillPlanBean 
{
	private int planID = 0;
	private String planName = "";
	private String planDesc = "";
	private CostDetailsBean costDetails;
	/**
	 * planPeriod and planType both start at 30; planType keeps that value unless the first
	 * constructor or setplanType sets it.
	 */
	private int planPeriod = 30;
	private int planType = 30;
	/**
	 * genDate has no initializer and so starts at 0, while genMonth starts at -1 until a
	 * constructor or setter gives it a value.
	 */
	private int genDate;
	private int genMonth = -1;
	private Vector ifIDColl;
	private Vector ipIDColl;
	private Vector bussIDColl;
	/**
	 * devIDS, bussIDColl, removedIDS, timeZone and emailSubject are set by no constructor; only
	 * their setters fill them.
	 */
	private Vector devIDS;
	private String costUnit;
	private int state = 0;
	
	private String emailID;
	private String emailSubject = "";
	private Vector bDetailsBeanVec;
	private Vector removedIDS;
	/**
	 * Stays -1 unless setAlertPercentage runs, since no constructor takes it.
	 */
	private int alertPercentage = -1;     //DEFAULT VALUE
	private String timeZone = null;
	/**
	 * The only constructor that sets planType; the second constructor takes the same arguments
	 * without it, so planType keeps 30 there.
	 */
	public BillPlanBean(String planName,String planDesc,int planType,CostDetailsBean costDetails,int planPeriod,int genDate,int genMonth,Vector ifIDColl,Vector ipIDColl,String costUnit,String emailID)
	{
		this.setplanName(planName);
		this.setplanDesc(planDesc);
		this.setCostDetailsBean(costDetails);
		this.setplanPeriod(planPeriod);			
		this.setgenDate(genDate);
		this.setgenMonth(genMonth);
		this.setcostUnit(costUnit);
		this.setEmailID(emailID);
		this.setifIDColl(ifIDColl);
		this.setipIDColl(ipIDColl);
		this.setplanType(planType);
	}

	public BillPlanBean(String planName,String planDesc,CostDetailsBean costDetails,int planPeriod,int genDate,int genMonth,Vector ifIDColl,Vector ipIDColl,String costUnit,String emailID)
	{
		this.setplanName(planName);
		this.setplanDesc(planDesc);
		this.setCostDetailsBean(costDetails);
		this.setplanPeriod(planPeriod);			
		this.setgenDate(genDate);
		this.setgenMonth(genMonth);
		this.setcostUnit(costUnit);
		this.setEmailID(emailID);
		this.setifIDColl(ifIDColl);
		this.setipIDColl(ipIDColl);
	}

	/**
	 * Same as the second constructor, plus bDetailsBeanVec.
	 */
	public BillPlanBean(String planName,String planDesc,CostDetailsBean costDetails,int planPeriod,int genDate,int genMonth,Vector ifIDColl,Vector ipIDColl,String costUnit,String emailID,Vector bDetailsBeanVec)
	{
		this.setplanName(planName);
		this.setplanDesc(planDesc);
		this.setCostDetailsBean(costDetails);
		this.setplanPeriod(planPeriod);			
		this.setgenDate(genDate);
		this.setgenMonth(genMonth);
		this.setcostUnit(costUnit);
		this.setEmailID(emailID);
		this.setifIDColl(ifIDColl);
		this.setipIDColl(ipIDColl);
		this.setbDetailsBeanVec (bDetailsBeanVec);
	}

	/**
	 * The only constructor that takes a planID; cost details and both ID collections stay null
	 * here, and planID stays 0 with the other three constructors.
	 */
	public BillPlanBean(int planID,String planName,String planDesc,int planPeriod,int genDate,int genMonth,String costUnit,String emailID)
	{
		this.setplanID(planID);
		this.setplanName(planName);
		this.setplanDesc(planDesc);
		this.setplanPeriod(planPeriod);
		this.setgenDate(genDate);
		this.setgenMonth(genMonth);
		this.setcostUnit(costUnit);
		this.setEmailID(emailID);
	}

	public void setTimeZone(String tZone){
		this.timeZone=tZone;
	}
	public String getTimeZone(){
		return timeZone;
	}
	public void setRemovedIDS(Vector removedIDS){
		this.removedIDS = removedIDS;
	}
	public Vector getRemovedIDS (){
		return removedIDS;
	}

	public void setbDetailsBeanVec (Vector bDetailsBeanVec){
		this.bDetailsBeanVec = bDetailsBeanVec;
	}
	public Vector getbDetailsBeanVec (){
		return bDetailsBeanVec;
	}
	public void setplanType(int planType)
	{
		this.planType = planType;	
	}

	public int getplanType()
	{
		return planType;	
	}

	public void setEmailID(String emailID)
	{
		this.emailID = emailID;
	}

	public String getEmailID()
	{
		return emailID;
	}

	public String getEmailSubject()
	{
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject)
	{
		this.emailSubject = emailSubject;
	}

	public void setplanID(int planID)
	{
		this.planID = planID;			
	}

	public int getplanID()
	{
		return planID;	
	}

	public void setplanName(String planName)
	{
		this.planName = planName;
	}

	public String getplanName()
	{
		return planName;
	}

	public void setplanDesc(String planDesc)
	{
		this.planDesc = planDesc;	
	}

	public String getplanDesc()
	{
		return planDesc;
	}

	public void setCostDetailsBean(CostDetailsBean costDetails)
	{
		this.costDetails = costDetails ;
	}

	public CostDetailsBean getCostDetailsBean()
	{
		return costDetails;
	}

	public void setDevIDS(Vector devIDS)
	{
		this.devIDS = devIDS;	
	}

	public Vector getDevIDS()
	{
		return devIDS;	
	}

	public void setplanPeriod(int planPeriod)
	{
		this.planPeriod = planPeriod;	
	}

	public int getplanPeriod()
	{
		return planPeriod;	
	}

	public void setgenDate(int genDate)
	{
		this.genDate = genDate;
	}

	public int getgenDate()
	{
		return genDate;
	}

	public void setgenMonth(int genMonth)
	{
		this.genMonth = genMonth;	
	}

	public int getgenMonth()
	{
		return genMonth;	
	}

	public void setcostUnit(String costUnit)
	{
		this.costUnit = costUnit;	
	}

	public String getcostUnit()
	{
		return costUnit;	
	}

	public void setifIDColl(Vector ifIDColl)
	{
		this.ifIDColl = ifIDColl;	
	}

	public void setipIDColl(Vector ipIDColl)
	{
		this.ipIDColl = ipIDColl;	
	}

	public void setbussIDColl(Vector bussIDColl)
	{
		this.bussIDColl = bussIDColl;	
	}


	public Vector getifIDColl()
	{
		return ifIDColl;	
	}

	public Vector getipIDColl()
	{
		return ipIDColl;	
	}

	public Vector getbussIDColl()
	{
		return bussIDColl;	
	}

	public int getState() 
	{
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public int getAlertPercentage() {
		return alertPercentage;
	}

	public void setAlertPercentage(int alertPercentage) {
		this.alertPercentage = alertPercentage;
	}


	@Override
	public String toString() {
		// Leaves out the email fields, genMonth, cost details, state, time zone and the other
		// Vectors, so it is not a full dump of the bean.
		StringBuffer str = new StringBuffer();
		str.append("planID: "+planID);
		str.append("\n planName: "+planName);
		str.append("\n planDesc: "+planDesc);
		str.append("\n planPeriod: "+planPeriod);
		str.append("\n planType: "+planType);
		str.append("\n genDate: "+genDate);
		str.append("\n costUnit: "+costUnit);
		str.append("\n interfaceIDS: "+ifIDColl);
		str.append("\n ipgrpIDS: "+ipIDColl);
		str.append("\n alertPercentage: "+alertPercentage);
		return str.toString();
	}

	
	
}
