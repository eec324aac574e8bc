/*
 * Turns each bill plan's traffic data into per-device costs, writes them back to BillMetaTable,
 * and mails one HTML bill per plan. generateBill walks the plans that BillPlanConfig returns,
 * crunches their data and passes each to billCostCalculate with task "add"; a "modify" call limits
 * the work to the plan's removed IDs. billCostCalculate fetches the plan's cost terms once through
 * getCostDetails, prices each device row, updates that row through updateMetaTable, and on "add"
 * records a new entry through insertMetaTable. The currenttime field, set at the start of
 * billCostCalculate, is the shared run timestamp these writers read, so they must run after it.
 * Mail text comes from the locale bundle loaded in the constructor.
 */
package com.adventnet.netflow.billing;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.alerting.HTMLFileReader;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;

public class BillTaskHandler 
{
	
	/**
	 * Timestamp of the current billing run; set first in billCostCalculate and read by
	 * updateMetaTable and insertMetaTable, so those two must be called after it.
	 */
	private long currenttime;
	private BillingUtil getBillUtil()
	{
		return BillingUtil.getInstance();
	}
	
	private GenerateQuery getQuery()
	{
		return GenerateQuery.getInstance();
	}

	Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	
	/**
	 * Runs the bill for every plan in the map that BillPlanConfig returns for planID; the
	 * parameter is then reused as the loop's current plan. One try wraps the whole loop, so an
	 * exception in any plan stops the plans after it for this call.
	 */
	public void generateBill(int planID)
	{
		try
		{
		BillPlanConfig bpConfig = new BillPlanConfig();
		LinkedHashMap bpHash = bpConfig.getBillPlanList(planID);
		Iterator itr = bpHash.keySet().iterator();
		while(itr.hasNext())
		{
			planID = ((Integer)itr.next()).intValue();
			BillPlanBean bpBean = (BillPlanBean)bpHash.get(planID);
			bpBean.setplanID(planID);
			// Crunching runs in the plan's own time zone and before billCostCalculate reads the
			// per-device tables.
			BillingCruncher.getInstance().crunchData(planID, bpBean.getTimeZone());
			int alertPercentage = bpBean.getAlertPercentage();
			// -1 marks a plan with no usage alert; otherwise the plan's alert email flag is reset
			// before the bill is worked out.
			if(alertPercentage != -1)
			{
				BillPlanModify bpModify = new BillPlanModify();
				bpModify.resetEmailFlag(bpBean);
			}
			billCostCalculate(bpBean,"add");
		}
		}
		catch(Exception e)
		{
			System.out.println("Error occoured while generating the bill");
			e.printStackTrace();
		}
	}
	
	/**
	 * Prices every device row of the plan's meta-table info and mails one HTML bill. With task
	 * "add" all rows are billed and a new meta-table entry is inserted; with "modify" only rows
	 * whose device ID, as a string, is in the bean's removed IDs are billed, their end date
	 * becomes now, and no entry is inserted. Returns early, without mail, if no cost terms cover
	 * the first billed row.
	 */
	public void billCostCalculate(BillPlanBean bpBean,String task)
	{
		currenttime = System.currentTimeMillis();
		// '#.##' with at least two fraction digits prints 14.0 as 14.00 and 3.456 as 3.46.
		DecimalFormat df = new DecimalFormat("#.##");
		df.setMinimumFractionDigits(2);
		SimpleDateFormat sd = new SimpleDateFormat("MM/dd/yyyy");
		// All dates in the mail are shown in the plan's time zone, not the server's.
		sd.setTimeZone(TimeZone.getTimeZone(bpBean.getTimeZone()));
		String mailString = "";
		int planID = bpBean.getplanID();
		BillPlanConfig bpConfig = new BillPlanConfig();
		HashMap mailMap = new HashMap();
		Hashtable ifNameHash = getBillUtil().updateInterfacenames();
		Hashtable ipNameHash = getBillUtil().updateIpGrpnames();
		Hashtable bussgroupNames = getBillUtil().updateBussGrpnames();
		Vector removedIDS = new Vector();
		if(task.equalsIgnoreCase("modify"))
		{
			removedIDS = bpBean.getRemovedIDS();
		}
		nfLogger.finer("The ids to be removed are in billtashahndler " + removedIDS);
		StringBuffer sb = new StringBuffer();
		java.lang.String planName = bpBean.getplanName();
		mailMap.put("planName",planName);
		java.lang.String planDesc = bpBean.getplanDesc();
		mailMap.put("planDesc",planDesc);
		int planType = bpBean.getplanType();
		bpBean.getDevIDS();
		bpBean.getifIDColl();
		bpBean.getipIDColl();
		bpBean.getgenDate();
		bpBean.getgenMonth();
		bpBean.getplanPeriod();
		java.lang.String costUnit = bpBean.getcostUnit();
		java.lang.String mailID = bpBean.getEmailID();
		java.lang.String mailHeader = bpBean.getEmailSubject();
		java.lang.String pType = "";
		// plan type 30 is speed based, 31 is volume based
		if(planType == BillPlanConstants.SPEED)
		{
			pType = "Speed";
		}
		else if(planType == BillPlanConstants.VOLUME)
		{
			pType = "Volume";
		}
		// Speed figures are multiplied by oneMinDiv and then divided by tabDivValue, the divide
		// value GenerateQuery gives for this report type over the 5Min table.
		long oneMinDiv = 10L;
		java.lang.String tablePeriod = "5Min";
		java.lang.String graphOption = "speed";
		java.lang.String reportType = pType;
		long speed = 10000001L;
		long tabDivValue = getQuery().getDivideValue(reportType, tablePeriod, speed);
		HashMap bDetailsMap = bpConfig.getMetatableInfo(planID,0);
		// No meta-table info means nothing is billed, no entry is inserted and no mail is sent.
		if(bDetailsMap != null && bDetailsMap.size() > 0)
		{
			Vector bDetailsBeanVec = (Vector)bDetailsMap.get(planID);
			CostDetailsBean cb = null;
			// firsttime makes the cost terms, headings and cost text be built once, from the first
			// billed row; all later rows reuse them.
			boolean firsttime = true;
			long baseSpeed = 0;
			java.lang.String baseSpeedVal = "";
			double baseCost = 0.0;
			long addSpeed = 0;
			java.lang.String addSpeedVal = "";
			double addCost = 0.0;
			int percentile = 0;
			java.lang.String perVal = "";
			long mailactGDate = 0;
			long mailactSDate = 0;
			java.lang.String calHeading = "";
			java.lang.String perCal = "";
			java.lang.String perHeading = "";
			for(int i=0;i<bDetailsBeanVec.size();i++)
			{
				BillDetailsBean bDetails = (BillDetailsBean)bDetailsBeanVec.get(i);
				int devID = bDetails.getdevID();
				// removedIDS holds strings, so devID is converted to a string before the lookup.
				if(task.equalsIgnoreCase("add") || ((task.equalsIgnoreCase("modify")) && (removedIDS.contains(Integer.toString(devID)))))
				{
					java.lang.String devName = "";
					// The display name comes from interface names first, then IP groups, then
					// business groups; an ID found in none of them shows as an empty name.
					if(ifNameHash.containsKey(devID))
					{
						devName = (java.lang.String)ifNameHash.get(devID);
					}
					else if(ipNameHash.containsKey(devID))
					{
						devName = (java.lang.String)ipNameHash.get(devID);
					}
					else if(bussgroupNames.containsKey(devID))
					{
						devName = (java.lang.String)bussgroupNames.get(devID);
					}
					long startIndex = bDetails.getStartIndex();
					nfLogger.finer(" billtaskhandler The starting date is  " + new Date(startIndex));
					long actGenDate = bDetails.getActGenDate();
					java.lang.String tableName = bDetails.getTableName();
					if(task.equalsIgnoreCase("modify"))
					{
						// A modify bills up to the moment of the call instead of the stored
						// generation date.
						actGenDate = System.currentTimeMillis();
					}
					// mailactGDate keeps the latest end date and mailactSDate the earliest start
					// across billed rows, giving the mail's overall time frame.
					if(mailactGDate < actGenDate)
					{
						mailactGDate = actGenDate;
					}
					// noOfDays is used only by the two in/out percentile modes below.
					int noOfDays = getBillUtil().getDiffOfDays(startIndex,actGenDate);
					long per95th = 0;
					if(firsttime)
					{
						// Cost terms are those of the period that overlaps the first row's
						// start-to-end window; if there are none, the method returns before any
						// row is updated or mail is sent.
						cb = getCostDetails(startIndex,actGenDate,planID);
						if(cb == null)
						{
							nfLogger.warning("No cost details available for the bill plan " + planID);
							return;
						}
						baseSpeed = cb.getbaseSpeed();
						baseCost = cb.getbaseCost();
						java.lang.String baseCostVal = costUnit + " " + baseCost;
						addSpeed = cb.getaddSpeed();
						if(planType == BillPlanConstants.SPEED)
						{
							baseSpeedVal = getUtil().getKiloMegaBytesPS(baseSpeed);
							addSpeedVal = getUtil().getKiloMegaBytesPS(addSpeed);
							calHeading = "95th Percentile";
							pType = "Speed";
							perCal = "The 95th Percentile Calculation";
							perHeading = "95th Percentile";
						}
						else if(planType == BillPlanConstants.VOLUME)
						{
							baseSpeedVal = getUtil().getKiloMegaBytes(baseSpeed);
							addSpeedVal = getUtil().getKiloMegaBytes(addSpeed);
							calHeading = "Data Transfer";
							pType = "Volume";
							perCal = "The Data Transfer Calculation";
							perHeading = "Data Transfer";
						}
						mailMap.put("planType",pType);
						mailMap.put("planTZ",bpBean.getTimeZone());
						mailMap.put("calHeading",calHeading);
						mailMap.put("perCal",perCal);
						mailMap.put("perHeading",perHeading);
						addCost = cb.getaddCost();
						java.lang.String addCostVal = costUnit + " " + addCost;
						StringBuffer sb1 = new StringBuffer();
						sb1.append(costUnit);
						sb1.append(" " + baseCost);
						sb1.append(" " + bundle.getString("Billmail10") +" ");
						sb1.append(baseSpeedVal);
						// The additional-price clause is added only when the plan has a positive
						// addSpeed.
						if(addSpeed > 0)
						{
							sb1.append(" " + bundle.getString("index.and") + " ");
							sb1.append(costUnit);
							sb1.append(" "+ addCost);
							sb1.append(" " + bundle.getString("Billingdetail.10")+" ");
							sb1.append(addSpeedVal);
						}
						mailMap.put("costString",sb1.toString());
						// Here percentile only picks the label shown in the mail; the same codes
						// pick the calculation further down.
						percentile = cb.getpercentile();
						if(percentile == BillPlanConstants.IN_OUT_DIFF)
						{
							perVal = bundle.getString("Billingdetail.13");
						}
						else if(percentile == BillPlanConstants.IN_OUT_MERGE)
						{
							perVal = bundle.getString("Billingdetail.14");
						}
						else if(percentile == 50)
						{
							perVal = "UPLOAD_DOWNLOAD";
						}
						else if(percentile == 51)
						{
							perVal = "DOWNLOAD";
						}
						else if(percentile == 52)
						{
							perVal = "UPLOAD";
						}
						mailMap.put("percentile",perVal);
						// Seeds the time frame from the first row; the checks after this block
						// widen it for later rows.
						mailactGDate = actGenDate;
						mailactSDate = startIndex;
					}
					if(mailactSDate > startIndex)
					{
						mailactSDate = startIndex;
					}
					// Codes 50, 51 and 52 use the upload plus download, download and upload
					// totals; any other code leaves per95th at 0, so only the base cost is
					// charged.
					if(percentile == BillPlanConstants.IN_OUT_DIFF)
					{
						perVal = "IN_OUT_DIFF";
						per95th = getBillUtil().inOutDiff(noOfDays,tableName);
					}
					else if(percentile == BillPlanConstants.IN_OUT_MERGE)
					{
						perVal = "IN_OUT_MERGE";
						per95th = getBillUtil().inOutMerge(noOfDays,tableName);
					}
					else if(percentile == 50)
					{
						perVal = "UPLOAD_DOWNLOAD";
						per95th = getBillUtil().uploadDownloadTotal(tableName);
					}
					else if(percentile == 51)
					{
						perVal = "DOWNLOAD";
						per95th = getBillUtil().downloadTotal(tableName);
					}
					else if(percentile == 52)
					{
						perVal = "UPLOAD";
						per95th = getBillUtil().uploadTotal(tableName);
					}

					double totCost = baseCost;
					double extraCost = 0;
					java.lang.String act95thVal = "";
					if(planType == BillPlanConstants.SPEED)
					{
						// Speed plans rescale the raw value as per95th*10/tabDivValue with long
						// division, so fractions are dropped before formatting; volume plans keep
						// the raw total.
						per95th = (per95th * oneMinDiv)/tabDivValue;
						act95thVal = getUtil().getKiloMegaBytesPS(per95th);
					}
					else if(planType == BillPlanConstants.VOLUME)
					{
						act95thVal = getUtil().getKiloMegaBytes(per95th);
					}
					// Usage above the base is charged pro rata per addSpeed step. Example:
					// baseCost 10, baseSpeed 1000, addSpeed 500, addCost 2 and per95th 2000 give
					// 1000/500*2 = 4 extra and a total of 14; without a positive addSpeed and
					// addCost only the base is charged.
					if(per95th - baseSpeed > 0)
					{
						if((addSpeed > 0) && (addCost > 0))
						{
							// Boxing addSpeed as a Double makes the division floating point, so
							// 700 over a 500 step counts as 1.4 steps, not 1.
							extraCost = (per95th - baseSpeed)/(new Double(addSpeed)) * addCost;
						}
					}
					totCost = totCost + extraCost;
					Date stDate = new Date(startIndex);
					java.lang.String reqSFormat = sd.format(stDate);
					Date edDate = new Date(actGenDate);
					java.lang.String reqEFormat = sd.format(edDate);
					// One table row per device: its name, measured value, cost and the row's own
					// start and end dates.
					sb.append("<tr class=\"borderBottom\">");
					sb.append("<td>" + devName + "</td>");
					sb.append("<td>" + act95thVal + "</td>");
					sb.append("<td>" + df.format(totCost) + " " + costUnit + "(s)</td>");
					sb.append("<td>" + reqSFormat + " " + bundle.getString("to")+" " + reqEFormat + "</td>");
					sb.append("</tr>");
					firsttime = false;
					// The cost and value reach updateMetaTable through the bean, so they must be
					// set before that call.
					bDetails.settotCost(totCost);
					bDetails.setactPer95th(per95th);
					updateMetaTable(bpBean,bDetails,task);
				}
			}
			// If no row was billed, both dates are still 0 and the device table is empty, but the
			// mail is still built and sent.
			Date mailstDate = new Date(mailactSDate);
			java.lang.String reqSFormat = sd.format(mailstDate);
			Date mailedDate = new Date(mailactGDate);
			java.lang.String reqEFormat = sd.format(mailedDate);
			java.lang.String globalTimeFrame = reqSFormat + " to " + reqEFormat;
			mailMap.put("genTime",sd.format(new Date()));
			mailMap.put("timeFrame",globalTimeFrame);
			mailMap.put("devDetails",sb.toString());
			mailString = HTMLFileReader.getMailContent(HTMLFileReader.billMail,mailMap);
			// Only a new bill adds a meta-table entry; it runs after the rows are updated and
			// before the mail goes out.
			if(task.equalsIgnoreCase("add"))
			{
				insertMetaTable(bpBean);
			}
			getBillUtil().sendMail(mailID,mailString,mailHeader);
		}
		
	}
	/**
	 * Adds one meta-table entry covering all of the plan's interface, IP group and business group
	 * IDs, stamped with currenttime; failures are printed and swallowed, so the caller still sends
	 * the mail.
	 */
	public void insertMetaTable(BillPlanBean bp)
	{
		Vector ifIDColl = bp.getifIDColl();
		Vector ipIDColl = bp.getipIDColl();
		Vector bussIDColl = bp.getbussIDColl();
		Vector devids = new Vector();
		devids.addAll(ifIDColl);
		devids.addAll(ipIDColl);
		devids.addAll(bussIDColl);
		BillPlanModify bpModify = new BillPlanModify();
		try
		{
			DataObject dObj = bpModify.addModifiedMetatableEntry(bp,devids,currenttime);
			NetFlowPersistenceRemote.getPersistence().add(dObj);
		}
		catch(Throwable t)
		{
			System.out.println("Error occoured while inserting a new row in the metatable after calculating the costs");
			t.printStackTrace();
		}
	}
	
	/**
	 * Writes a row's cost and measured value back to BillMetaTable. Every row whose TABLE_NAME
	 * equals the bean's table name is updated; END_INDEX becomes currenttime on "modify" and the
	 * stored generation date on "add", and any other task leaves it at the moment of this call.
	 * GEN_DATE is always currenttime.
	 */
	public void updateMetaTable(BillPlanBean bpBean,BillDetailsBean bDetails,String task)
	{
		java.lang.String metaTableName = "BillMetaTable";
		int	planID = bpBean.getplanID();
		int devID = bDetails.getdevID();
		long startIndex = bDetails.getStartIndex();
		nfLogger.finer("The starting date is  " + new Date(startIndex));
		long genDate = currenttime;
		long actGenDate = bDetails.getActGenDate();
		nfLogger.finer("The generation date is  " + new Date(actGenDate));
		java.lang.String tableName = bDetails.getTableName();
		Calendar cal = Calendar.getInstance();
		if(task.equalsIgnoreCase("modify"))
		{
			cal.setTimeInMillis(genDate);
		}
		else if(task.equalsIgnoreCase("add"))
		{
			cal.setTimeInMillis(actGenDate);
		}
		long endTime = cal.getTimeInMillis();
		double totCost = 0.0;
		long per95th = 0;
		totCost = bDetails.gettotCost();
		per95th = bDetails.getactPer95th();
		nfLogger.finer("The end index to be updated  " + (cal.getTime()));
		nfLogger.finer("The tablename is   " + tableName);	
		UpdateQueryImpl updateMetaTable = new UpdateQueryImpl(metaTableName);
		updateMetaTable.setCriteria(new Criteria(new Column(metaTableName,"TABLE_NAME"),tableName, 0));
		updateMetaTable.setUpdateColumn("END_INDEX",endTime);
		updateMetaTable.setUpdateColumn("TOT_COST",totCost);
		updateMetaTable.setUpdateColumn("GEN_DATE",currenttime);
		updateMetaTable.setUpdateColumn("PERCENTILE",per95th);
		try
		{
			NetFlowPersistenceRemote.getPersistence().update(updateMetaTable);
		}
		catch(Throwable t)
		{
			System.out.println("Error occoured while updating the bill once the bill has been generated");
			t.printStackTrace();
		}
	}
	
	/**
	 * Finds the plan's cost terms that overlap the window: START_INDEX at or before endTimeMillis,
	 * and END_INDEX either -1 or at or after startTimeMillis. Example: a period starting on day 1
	 * with END_INDEX -1 matches a window from day 10 to day 40. When several rows match, the last
	 * one iterated is returned; no match, or any error, gives null.
	 */
	public CostDetailsBean getCostDetails(long startTimeMillis,long endTimeMillis,int planID)
	{
		DataObject costResult = null;
		CostDetailsBean costDetails = null;
		try
		{
		SelectQuery selectquery = new SelectQueryImpl(new Table("BillCostDetails"));
		// comparators: 0 equal, 4 greater or equal, 6 less or equal
		Criteria cri1 = new Criteria(new Column("BillCostDetails","START_INDEX"),new Long(endTimeMillis),6);
		Criteria cri2 = new Criteria(new Column("BillCostDetails","END_INDEX"),new Integer(-1),0);
		Criteria cri3 = new Criteria(new Column("BillCostDetails","END_INDEX"),new Long(startTimeMillis),4);
		Criteria cri4 = cri2.or(cri3);
		Criteria cri5 = new Criteria(new Column("BillCostDetails","PLAN_ID"),new Integer(planID),0);
		cri1.and(cri4);
		Column col = new Column("BillCostDetails","*");
		selectquery.addSelectColumn(col);
		selectquery.setCriteria(cri1.and(cri4).and(cri5));
		nfLogger.finer("The select query in the bill plan config is " + RelationalAPI.getInstance().getSelectSQL((Query)selectquery));
		costResult = NetFlowPersistenceRemote.getPersistence().get(selectquery);
		Iterator costItr = costResult.getRows("BillCostDetails");
		while(costItr.hasNext())
		{
			Row costRow = (Row)costItr.next();
			long startIndexValue = ((Long)costRow.get("START_INDEX")).longValue();
			long baseSpeed = ((Long)costRow.get("BASE_SPEED")).longValue();
			double baseCost = ((Double)costRow.get("BASE_PRICE")).doubleValue();
			long addSpeed = ((Long)costRow.get("ADD_SPEED")).longValue();
			double addCost = ((Double)costRow.get("ADD_PRICE")).doubleValue();
			int percentile = ((Integer)costRow.get("PERCENTILE")).intValue();
			costDetails = new CostDetailsBean(baseSpeed,baseCost,addSpeed,addCost,percentile,startIndexValue);
		}
		}
		catch(Exception e)
		{
			System.out.println("Error in getting the bill cost details");
			e.printStackTrace();
		}
		return costDetails; 
	}
	
	private static java.lang.String localeValue1;
	public ResourceBundle bundle = null;
	private java.lang.String defaultCharset = "UTF-8";
	/**
	 * Loads the message bundle for the configured locale; if loading fails, bundle stays null.
	 * Also sets the static encoding: any locale containing "zh" gets GBK, "ja" SJIS, "ko" EUC_KR
	 * and all others Cp858.
	 */
	public BillTaskHandler()
	{
		localeValue1 = NetFlowUtil.getLocalevalue();
		Locale locale = new Locale(localeValue1);
		try{
			bundle = ResourceBundle.getBundle("resources/ApplicationResources",locale);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(localeValue1.indexOf("zh") != -1){
			encoding = "GBK";
		}
		else if(localeValue1.equals("ja") ){
			encoding = "SJIS";
			
		}else if(localeValue1.equals("ko")){
			encoding = "EUC_KR";
		}
		else{
			encoding = "Cp858";
		}
		
	}
	
	/**
	 * Static, so each new handler resets it for every instance.
	 */
	public static java.lang.String encoding ;
	private ReportDetailsUtil getUtil()
	{
		return ReportDetailsUtil.getInstance();
	}
}
