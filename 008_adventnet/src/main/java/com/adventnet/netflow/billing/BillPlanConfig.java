package com.adventnet.netflow.billing;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.scheduler.Scheduler;
import com.adventnet.workengine.service.WorkEngineServiceMBean;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

import javax.naming.InitialContext;

/**
 * This class contains the methods to add, delete, enable, disable and get details of the bill plan 
 * and the bills generated under this plan.
 *
 */
public class BillPlanConfig {
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Set only at construction, by genCurrentTime, and at the start of addBillPlan and
     * enableDisableBillPlan. getGenDate, getTableName and addCostDetails read the stored value, so
     * on a long-lived instance call genCurrentTime first to get a fresh time.
     */
    private long currenttime;    // the current time

    private String moduleName = "NetFlow";

    /**
     * Constructor of the BillPlanConfig
     */
    public BillPlanConfig() {
        genCurrentTime();
    }

    /**
     * Generates the current time and stores it in the currenttime member.
     * All the methods in this class uses the generate curent time when dealing with bills or bill plans.
     * This is the source of current time for this class.
     */
    public void genCurrentTime() {
        this.currenttime = System.currentTimeMillis();
    }

    /**
     * Adds the bill plan to bill plan table and bill metatable and all the relevant rows to all other 
     * tables required for this bill plan to work
     * @param bp The details of the bill plan that is to be added to the system
     */
    public void addBillPlan(BillPlanBean bp) throws Exception {
        // Refreshed first so the cost START_INDEX, the metatable START_INDEX and the data table
        // names all carry the same instant.
        this.currenttime = System.currentTimeMillis();
        CostDetailsBean costDetails = bp.getCostDetailsBean();
        try {
            DataObject dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            
            // The BillPlan row gets its generated PLAN_ID before any child row is built, because
            // the cost, device map and metatable rows all need that id.
            Row billPlan = this.addBillPlanMain(bp);
            dObj.addRow(billPlan);
            DataAccess.fillGeneratedValues(dObj);
            int planID = (Integer) billPlan.get("PLAN_ID");
            DataObject dObj1 = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row costRow = this.addCostDetails(costDetails, planID);
            dObj1.addRow(costRow);
            dObj.merge(dObj1);
            DataObject dObj2 = this.addDeviceMapEntries(bp, planID);
            dObj.merge(dObj2);
            DataObject dObj3 = this.addMetatableEntry(bp, planID);
            dObj.merge(dObj3);
            // All plan rows go to the database in one add, and the workengine schedules are
            // created only after that. Any exception is logged and rethrown to the caller. Rows
            // already added stay in place if scheduling then fails.
            NetFlowPersistenceRemote.getPersistence().add(dObj);
            
            String planName = bp.getplanName();
            int planPeriod = bp.getplanPeriod();
            int genDate = bp.getgenDate();
            int genMonth = bp.getgenMonth();
            String frquency = "";
            // Only periods 30 and 90 get schedules; any other value stores the plan rows with no
            // schedule.
            if (planPeriod == BillPlanConstants.MONTHLY) {
                frquency = "monthly";
            }
            else if (planPeriod == BillPlanConstants.QUATERLY) {
                frquency = "yearly";
            }
            
            // This is 02:09 expressed in seconds: (2*60+9)*60 = 7740. getGenDate uses the same
            // time of day for GEN_DATE, so the scheduled run and the stored generation date line
            // up.
            Long timeinsecs = new Long((2*60+9)*60);

            // Setting the scheduler details to bill plan schedule table
            if (planPeriod == BillPlanConstants.MONTHLY) {
                DataObject doObj = DataAccess.constructDataObject();
                Row sch = new Row("Schedule");
                sch.set("SCHEDULE_NAME",planName);
                doObj.addRow(sch);
                Row cal = new Row("Calendar");
                // SCHEDULE_ID is copied from the unsaved Schedule row, which links the Calendar
                // and map rows to it within one DataObject handed to createSchedule.
                cal.set("SCHEDULE_ID", sch.get("SCHEDULE_ID"));                
                cal.set("REPEAT_FREQUENCY", "monthly");
                cal.set("TIME_OF_DAY", timeinsecs);
                cal.set("DATE_OF_MONTH", new Integer(genDate));                                    
                doObj.addRow(cal);

                Row mapRow = new Row("BillPlanSchedulerMap");
                mapRow.set("PLAN_ID", new Integer(planID));
                mapRow.set("SCHEDULERID", sch.get("SCHEDULE_ID"));
                doObj.addRow(mapRow);
                this.addWorkEngineScheduleDO(doObj,bp);
            }
            else if (planPeriod == BillPlanConstants.QUATERLY) {
                // Quarterly plans get four yearly schedules, one per billing month, three months
                // apart. Months are zero-based as in Calendar.MONTH, and a value past 11 wraps
                // with i%3. So genMonth 4 gives 4, 7, 10, then 13 becomes 1; genMonth 5 gives 5,
                // 8, 11, then 14 becomes 2.
                int i = genMonth;
                for (int j = 0; j < 4; j++) {
                    DataObject doObj = DataAccess.constructDataObject();
                    if (i > 11) {
                        i = i%3;
                    }
                    nfLogger.finer("The month of the year the bill should be generated "+i);
                    Row sch = new Row("Schedule");
                    // The schedule name carries the month number, so plan "Q" with genMonth 1 gets
                    // schedules "Q1", "Q4", "Q7" and "Q10". addWorkEngineScheduleDO binds the
                    // workflow to each schedule by this name.
                    sch.set("SCHEDULE_NAME",planName+i);
                    doObj.addRow(sch);
                    Row cal = new Row("Calendar");
                    cal.set("SCHEDULE_ID", sch.get("SCHEDULE_ID"));                
                    cal.set("REPEAT_FREQUENCY", "yearly");
                    cal.set("TIME_OF_DAY", timeinsecs);
                    cal.set("UNIT_OF_TIME", "seconds");
                    cal.set("DATE_OF_MONTH", new Integer(genDate));
                    cal.set("MONTH_OF_YEAR", new Integer(i));
                    doObj.addRow(cal);   

                    Row mapRow = new Row("BillPlanSchedulerMap");
                    mapRow.set("PLAN_ID", billPlan.get("PLAN_ID"));
                    mapRow.set("SCHEDULERID", sch.get("SCHEDULE_ID"));
                    doObj.addRow(mapRow);
                    this.addWorkEngineScheduleDO(doObj,bp);
                    i = i+3;
                }
            }
        }

        catch (Exception e) {
            System.out.println("Error occoured while inserting the rows in bill plan table ");
            e.printStackTrace();                
            throw e;
        }


    }

    /**
     * Adds the scheduler details to workengine and associates them with the billing workflow
     */
    public void addWorkEngineScheduleDO(DataObject doo,BillPlanBean bp) throws Exception {
        InitialContext jndiContext = new InitialContext();
        com.adventnet.workengine.service.WorkEngineServiceMBean weService = (WorkEngineServiceMBean) jndiContext.lookup("WorkEngineService");
        SegmentationParameters sp = new SegmentationParameters();
        sp.setOwnerModuleName(this.moduleName);

        WorkEngine we = weService.getWorkEngine("NetFlow");
        Scheduler dbScheduler = we.getScheduler(1);
        dbScheduler.createSchedule(doo,sp);

        // The workflow gets an empty Task_Input row; no plan id is set on it.
        DataObject tIN = new WritableDataObject();
        Row taskInput = new Row("Task_Input");
        tIN.addRow(taskInput);
        // The schedule is created first so scheduleWorkFlow can find it by name. The name comes
        // from the first Schedule row, so each DataObject passed in holds one schedule.
        String scheduleName = (String)doo.getFirstValue("Schedule","SCHEDULE_NAME");
        String workFlowName = "NetFlowBilling";
        dbScheduler.scheduleWorkFlow(scheduleName,workFlowName,null,tIN,0,100,4500,sp);
    }

    /**
     * Forms the row for insert into billplan table
     * @param bp The details of the bill plan that is to be added to the system
     * @return The BillPlan row
     */
    private Row addBillPlanMain(BillPlanBean bp) {
        String planName = bp.getplanName();
        String planDesc = bp.getplanDesc();
        int planPeriod = bp.getplanPeriod();
        int genMonth = bp.getgenMonth();
        int genDate = bp.getgenDate();
        String costUnit = bp.getcostUnit();
        String emailID = bp.getEmailID();
        
        Row planRow = new Row("BillPlan");
        planRow.set("PLAN_NAME", planName);
        planRow.set("PLAN_DESC", planDesc);
        planRow.set("PLAN_PERIOD", new Integer(planPeriod));
        planRow.set("PLAN_GEN_MONTH", new Integer(genMonth));
        planRow.set("PLAN_GEN_DATE", new Integer(genDate));
        planRow.set("PLAN_TYPE", new Integer(30));
        planRow.set("PLAN_STATE", new Integer(0));          // enabled by default
        planRow.set("COST_UNIT", costUnit);
        planRow.set("PLAN_EMAILID", emailID);

        return planRow;
    }

    /**
     * Forms the row for insert into BillCostdetails table
     * @param costDetails The cost details of the corresponding bill plan
     * @param planID The id of the bill plan
     * @return the BillCostDetails row
     */
    private Row addCostDetails(CostDetailsBean costDetails, Integer planID )
    {
        long baseSpeed = costDetails.getbaseSpeed();
        double baseCost = costDetails.getbaseCost();
        long addSpeed = costDetails.getaddSpeed();
        double addCost = costDetails.getaddCost();
        int percentile = costDetails.getpercentile();
        long endindex = -1;            // stands for infinity
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.currenttime);
        
        Row costRow = new Row("BillCostDetails");
        costRow.set("PLAN_ID", planID);
        // The cost row applies from currenttime onward, and END_INDEX -1 leaves it open.
        costRow.set("START_INDEX", new Long(currenttime));
        costRow.set("END_INDEX", new Long(endindex));
        costRow.set("BASE_SPEED", new Long(baseSpeed));
        costRow.set("BASE_PRICE", new Double(baseCost));
        costRow.set("ADD_SPEED", new Long(addSpeed));
        costRow.set("ADD_PRICE", new Double(addCost));
        costRow.set("PERCENTILE", new Integer(percentile));

        return costRow;
    }

    /**
     * Returns the rows for bill metatable and creates the data tables for each device of the plan
     * @param bp  the details of the bill plan
     * @param planID  the id of the plan
     * @return data object with the bill metatable rows
     */
    private DataObject addMetatableEntry(BillPlanBean bp, int planID) {
        Vector ifIDColl = bp.getifIDColl();
        Vector ipIDColl = bp.getipIDColl();
        Vector devIDS = new Vector();
        devIDS.addAll(ifIDColl);
        devIDS.addAll(ipIDColl);
        int planPeriod = bp.getplanPeriod();
        int genDate = bp.getgenDate();
        int genMonth = bp.getgenMonth();
        DataObject dObj = null;
        try
        {
            dObj = (NetFlowPersistenceRemote.getPersistence()).constructDataObject();
            int devIDsize = devIDS.size();
            // Every device in the plan shares one GEN_DATE, the next billing date computed from
            // currenttime.
            Calendar cal = this.getGenDate(genMonth, genDate, planPeriod);
            long genTime = cal.getTimeInMillis(); 
            Date dat = new Date(genTime);
            nfLogger.finer("The generated date in Billplanconfig is : "+dat);
            // -1 marks a bill still open; the readers below select rows by comparing END_INDEX
            // with this value.
            long endindex = -1;
            for (int i = 0; i < devIDsize; i++) {
                Row metaRow = new Row("BillMetaTable");
                // Device ids arrive as strings. One that is not a decimal integer ends the loop
                // through the catch, and only the rows prepared before it are returned. Interface
                // ids come first, then network IP ids.
                int devID = Integer.parseInt((String) devIDS.get(i));
                metaRow.set("PLAN_ID", new Integer(planID));
                metaRow.set("DEVICE_ID", new Integer(devID));
                metaRow.set("START_INDEX", new Long(currenttime));
                metaRow.set("END_INDEX", new Long(endindex));
                metaRow.set("GEN_DATE", new Long(genTime));
                // Data tables are created here, while rows are prepared and before the DataObject
                // is added, using the CREATE TABLE IF NOT EXISTS statement from
                // getCreateTableQuery.
                String tablename = this.getTableName(devID, planID);

			// Creating the tables where all the interface details of the bill plan created are stored
                boolean status = DBQueryUtil.getInstance().executeUpdate(getCreateTableQuery(tablename));
                nfLogger.finer("The data tables creation status " + status + " table name is " + tablename
                        + " the device ID is " + devID + " plan id is " + planID);
                metaRow.set("TABLE_NAME", tablename);                
                dObj.addRow(metaRow);
            }
        }
        catch (Exception e) {
            System.out.println("Error occoured while preparing the insert statement for bill metatable");
            e.printStackTrace();
        }
        return dObj;
    }

    /**
     * Returns the rows to add to the bill device map table for the bill plan
     * @param bp  the details of the bill plan
     * @param planID  the id of the bill plan
     * @return data object with the bill device map rows
     */
    private DataObject addDeviceMapEntries(BillPlanBean bp, int planID) {
        Vector ifIDColl = bp.getifIDColl();
        Vector ipIDColl = bp.getipIDColl();
        DataObject dObj = null;
        try
        {
            dObj = (NetFlowPersistenceRemote.getPersistence()).constructDataObject();
            // A null or empty vector adds no rows for that device type.
            if ((ifIDColl != null) && (ifIDColl.size() > 0)) {
                for (int i = 0; i < ifIDColl.size(); i++) {
                    Row deviceMap = new Row("BillDeviceMap");
                    int devID = Integer.parseInt((String) ifIDColl.get(i));
                    deviceMap.set("PLAN_ID", new Integer(planID));
                    deviceMap.set("DEVICE_ID", new Integer(devID));
                    deviceMap.set("DEVICE_TYPE", new Integer(BillPlanConstants.BILLPLAN_INTERFACE)); // 10 stands for interface, 11 for netwoek IP
                    dObj.addRow(deviceMap);
                }
            }
            if ((ipIDColl != null) && (ipIDColl.size() > 0)) {
                for (int i = 0; i < ipIDColl.size(); i++) {
                    Row deviceMap = new Row("BillDeviceMap");
                    int devID = Integer.parseInt((String) ipIDColl.get(i));
                    deviceMap.set("PLAN_ID", new Integer(planID));
                    deviceMap.set("DEVICE_ID", new Integer(devID));
                    deviceMap.set("DEVICE_TYPE", new Integer(BillPlanConstants.BILLPLAN_IPGROUP));      // 10 stands for interface, 11 for netwoek IP
                    dObj.addRow(deviceMap);
                }
            }
        }
        catch (Exception e) {
            System.out.println("Error occoured while preparing the insert statement for bill device map ");
            e.printStackTrace();
        }
        return dObj;
    }

    /**
     * Returns the generation date of the first bill for this bill plan
     * @param genMonth The month of the year the bill is generated depending on the bill configuration
     * @param genDate  The day of the month the bill is to be generated depending on the bill configuration
     * @param planPeriod whethger the bill plan is of monthly or quarterly
     * @return A calendar instance set to the generated date
     */
    public Calendar getGenDate(int genMonth, int genDate, int planPeriod) {
        return getGenDate(genMonth, genDate, planPeriod, null, 0L);
    }

    public Calendar getGenDate(int genMonth, int genDate, int planPeriod, String timeZone) {
        return getGenDate(genMonth, genDate, planPeriod, timeZone, 0L);
    }

    /**
     * As above, with the days and hours taken in the plan's time zone (the default zone when
     * null) and counted from billGenTime, the time a bill was generated, when it is above 0,
     * rather than from currenttime.
     */
    public Calendar getGenDate(int genMonth, int genDate, int planPeriod, String timeZone, long billGenTime) {
        Calendar cal = (timeZone == null) ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        cal.setTimeInMillis(billGenTime > 0 ? billGenTime : this.currenttime);
        int curDate = cal.get(Calendar.DATE);
        int curMonth = cal.get(Calendar.MONTH);
        // A planPeriod other than 30 or 90 keeps the current month even when the day has passed.
        // Milliseconds are left as taken from currenttime.
        cal.set(Calendar.DATE, genDate);
        cal.set(Calendar.HOUR_OF_DAY, 2);
        cal.set(Calendar.MINUTE, 9);
        cal.set(Calendar.SECOND, 0);
        // For monthly plans the billing day of the current month is used while it is still ahead;
        // on or after that day the next month is taken. On the 15th with genDate 15 the result is
        // the 15th of next month at 02:09:00.
        if ((planPeriod == BillPlanConstants.MONTHLY) && (genDate <= curDate)) {
            cal.add(Calendar.MONTH, 1);
        }
        else if (planPeriod == BillPlanConstants.QUATERLY) {
            // This is the same month sequence as the quarterly schedules in addBillPlan, kept
            // sorted so the first month still ahead of now is the next billing month. For genMonth
            // 4 the set is {1, 4, 7, 10}.
            TreeSet genMonths = new TreeSet();
            int i = genMonth;
            for (int j = 0; j < 4; j++) {
                if (i > 11) {
                    i = i%3;
                }
                genMonths.add(new Integer(i));
                i = i+3;
            }
            boolean found = false;
            Iterator itr = genMonths.iterator();
            while (itr.hasNext()) {
                int calMonths = ((Integer) itr.next()).intValue();
                // A month already passed is skipped. So is the current month once its billing day
                // has arrived; the billing day itself counts as passed. With today March 20 (month
                // 2) and the set {1, 4, 7, 10}, month 4 is chosen.
                if ((curMonth > calMonths) || ((curMonth == calMonths) && (genDate <= curDate))) {
                    continue;
                }
                else {
                    nfLogger.finer("The calculated months is "+calMonths);
                    cal.set(Calendar.MONTH, calMonths);
                    found = true;
                    break;
                }
            }
            // Every billing month of this year is behind us, so the bill falls in the earliest
            // month of next year.
            if (!(found)) {
                int calMonths = ((Integer) genMonths.first()).intValue();
                cal.set(Calendar.MONTH, calMonths);
                cal.add(Calendar.YEAR, 1);
                nfLogger.finer("The calculated months is "+calMonths);                
            }//end if
            return cal;
        }
        return cal;
    }

    /**
     * Generates and returns the name of the table to maintain the flow details of the corresponding 
     * bill plan and device id
     * @param devID  the id of the device
     * @param planID  the id of the bill plan
     * @return the name of the table that stores the flow details of this pair
     */
    public String getTableName(int devID, int planID) {
        // The name joins device id, plan id and currenttime with underscores after "Bill": device
        // 12, plan 3 at time 1000 gives "Bill12_3_1000" (the queries name the table unquoted, which
        // the database takes only when it starts with a letter). All tables from one addBillPlan
        // call share the timestamp and differ only by the device and plan pair.
        String tableName = "Bill" + devID;
        tableName = tableName + "_";
        tableName = tableName + "" + planID;
        tableName = tableName + "_" + this.currenttime;
        return tableName;
    }

    /**
     * As above, named after billGenTime when it is above 0, else after currenttime.
     */
    public String getTableName(int devID, int planID, long billGenTime) {
        return "Bill" + devID + "_" + planID + "_" + (billGenTime > 0 ? billGenTime : this.currenttime);
    }

    /**
     * Adds the tax lines of cost terms to the data object that holds their BillCostDetails row:
     * each BillTaxInfo row gets that row's PLAN_ID and END_INDEX.
     */
    public void addTaxInfo(DataObject dObj, List taxBeanList) throws DataAccessException {
        if (taxBeanList == null || taxBeanList.isEmpty()) {
            return;
        }
        Row costRow = dObj.getFirstRow("BillCostDetails");
        for (int i = 0; i < taxBeanList.size(); i++) {
            Row taxRow = (Row) taxBeanList.get(i);
            taxRow.set("PLAN_ID", costRow.get("PLAN_ID"));
            taxRow.set("END_INDEX", costRow.get("END_INDEX"));
            dObj.addRow(taxRow);
        }
    }

    /**
     * Replaces the tax lines of a plan's cost terms ending at endIndex (-1 for the open terms).
     */
    public void deleteAndAddBillTaxInfo(int planID, long endIndex, List taxBeanList) throws DataAccessException {
        LinkedList whereCri = new LinkedList();
        whereCri.add(planID);
        whereCri.add(endIndex);
        DBQueryUtil.getInstance().executeUpdate("DELETE FROM BillTaxInfo WHERE PLAN_ID = ? and END_INDEX = ?", whereCri);
        if (taxBeanList == null || taxBeanList.isEmpty()) {
            return;
        }
        DataObject dObj = (NetFlowPersistenceRemote.getPersistence()).constructDataObject();
        for (int i = 0; i < taxBeanList.size(); i++) {
            Row taxRow = (Row) taxBeanList.get(i);
            taxRow.set("PLAN_ID", new Integer(planID));
            taxRow.set("END_INDEX", new Long(endIndex));
            dObj.addRow(taxRow);
        }
        NetFlowPersistenceRemote.getPersistence().add(dObj);
    }

    /**
     * The enabled plans (all of them for planID -1) that have an alert percentage, each with the
     * open bills of its devices whose alert mail has not gone out yet (BillAlertMap EMAIL_SENT
     * false), every bill carrying the plan's current cost terms. Keyed by plan id.
     */
    public LinkedHashMap getBillingAlertList(int planID) {
        LinkedHashMap alertHash = new LinkedHashMap();
        String planTable = "BillPlan";
        String alertTable = "BillAlertMap";
        String[] planIdColumns = new String[] { "PLAN_ID" };

        SelectQuery alertInfo = new SelectQueryImpl(new Table(planTable));
        alertInfo.addSelectColumn(new Column(null,"*"));
        alertInfo.addJoin(new Join(planTable, alertTable, planIdColumns, planIdColumns, 2));
        Criteria cri = new Criteria(new Column(planTable,"PLAN_STATE"), new Integer(0), 0)
            .and(new Criteria(new Column(planTable,"ALERT_PERCENTAGE"), new Integer(-1), 1))
            .and(new Criteria(new Column(alertTable,"EMAIL_SENT"), Boolean.FALSE, 0));
        if (planID != -1) {
            cri = cri.and(new Criteria(new Column(planTable,"PLAN_ID"), new Integer(planID), 0));
        }
        alertInfo.setCriteria(cri);
        try
        {
            DataObject queryDO = (NetFlowPersistenceRemote.getPersistence()).get(alertInfo);
            LinkedHashMap planList = getBillPlanList(planID);
            HashMap openBills = getMetatableInfo(planID, 0);
            for (Iterator planItr = queryDO.getRows(planTable); planItr.hasNext();) {
                Row planRow = (Row) planItr.next();
                int pID = ((Integer) planRow.get("PLAN_ID")).intValue();
                BillPlanBean bp = (BillPlanBean) planList.get(pID);
                Vector bills = (Vector) openBills.get(pID);
                if (bp == null || bills == null) {
                    continue;
                }
                bp.setplanID(pID);
                bp.setAlertPercentage(((Integer) planRow.get("ALERT_PERCENTAGE")).intValue());
                // The plan tables keep no time zone of their own, so the server's zone is used.
                bp.setTimeZone(TimeZone.getDefault().getID());
                Vector alertBills = new Vector();
                for (Iterator devItr = queryDO.getRows(alertTable, planRow); devItr.hasNext();) {
                    int devID = ((Integer) ((Row) devItr.next()).get("DEVICE_ID")).intValue();
                    for (int i = 0; i < bills.size(); i++) {
                        BillDetailsBean bDetails = (BillDetailsBean) bills.get(i);
                        if (bDetails.getdevID() == devID) {
                            bDetails.setCostDetailsBean(bp.getCostDetailsBean());
                            alertBills.add(bDetails);
                        }
                    }
                }
                bp.setbDetailsBeanVec(alertBills);
                alertHash.put(pID, bp);
            }
        }
        catch(Exception e) {
            System.out.println("Exception occoured while  retrieving the bill plans to alert on");
            e.printStackTrace();
        }
        return alertHash;
    }

    /**
     * Deletes the bill plan and drops the bill details tables created under the specified bill plan
     * @param planID  the id of the bill plan
     */
    public void deleteBillPlan(int planID)
    {
        String billPlantable = "BillPlan";
        String billMetaTable = "BillMetaTable";
        Row billRow = new Row(billPlantable);
        billRow.set("PLAN_ID", new Integer(planID));
        String query = "DROP TABLE IF EXISTS ";
        SelectQuery sql = new SelectQueryImpl(new Table(billMetaTable));
        sql.addSelectColumn(new Column(null,"*"));
        Criteria cri = new Criteria(new Column(billMetaTable,"PLAN_ID"), new Integer(planID), 0);
        sql.setCriteria(cri);
        try
        {
        	nfLogger.finer("The select query in the bill plan config deleteBillPlan is : "+RelationalAPI.getInstance().getSelectSQL((Query) sql));
        	DataObject dObj = (NetFlowPersistenceRemote.getPersistence()).get(sql);
        	boolean tables = false;
        	for (Iterator itr = dObj.getRows(billMetaTable);itr.hasNext();)
            {
                nfLogger.finer("The quesry for the drop tables is :"+query);
                Row schR = (Row) itr.next();
        		String tableName = (String) schR.get("TABLE_NAME");
        			query = query + tableName;
        		query = query + ",";
            	tables = true;
            }
        	// Drops the trailing comma, so two tables give "DROP TABLE IF EXISTS
        	// 12_3_1000,14_3_1000". With no metatable rows this only trims the trailing space, and
        	// the statement is not run.
        	query = query.substring(0, query.length()-1);
            nfLogger.finer("The quesry for the drop tables is :"+query);
            // Data tables are dropped before the BillPlan row is deleted. The BillPlan row is
            // deleted even when the plan had no data tables.
            if (tables) {
            	DBQueryUtil.getInstance().executeUpdate(query);
            }
            (NetFlowPersistenceRemote.getPersistence()).delete(billRow);
        } catch(Throwable t){
            System.out.println("Error occoured while deleting a bill plan");
            t.printStackTrace();
        }
    }

    /**
     * Enables or disables the bill plan depending on the request and makes the necessary 
     * changes in the workengine.
     * @param planID  the id of the bill plan
     * @param task  "Enabled" or "Disabled"
     */
    public void enableDisableBillPlan(int planID, String task) {
        try
        {
            this.currenttime = System.currentTimeMillis();
            if (task.equalsIgnoreCase("Enabled"))
            {
                BillPlanModify bpModify = new BillPlanModify();
                // When enabling, a plan whose latest generation date already lies in the past has
                // its bill generated at once, before the schedules are resumed. A value of 0 or
                // less means there is no bill date to catch up on.
                long maxGenDate = bpModify.getMaxGenDate(planID, -1);
                if ((maxGenDate > 0) && (maxGenDate < this.currenttime))
                {
                    BillTaskHandler bHandler = new BillTaskHandler();
                    bHandler.generateBill(planID);
                }
            }
            new InitialContext();

            String adminStatus = null;
            Table map =new Table("BillPlanSchedulerMap");
            SelectQueryImpl sql= new SelectQueryImpl(map);
            Column col=new Column("BillPlanSchedulerMap","PLAN_ID");
            Criteria cri= new Criteria(col, new Long(planID), 0);
            sql.setCriteria(cri);
            sql.addSelectColumn(new Column("BillPlanSchedulerMap","*"));
            DataObject doo = NetFlowPersistenceRemote.getPersistence().get(sql);
            Iterator itr =doo.getRows("BillPlanSchedulerMap");
            boolean stateChanged = false;

            while(itr.hasNext()){
                Row billRow =(Row)itr.next();
                Long wkSchID=(Long)billRow.get("SCHEDULERID");

                Table tbl =new Table("Schedule");
                SelectQueryImpl sQuery= new SelectQueryImpl(tbl);
                Column cl=new Column("Schedule","SCHEDULE_ID");
                Criteria c= new Criteria(cl, wkSchID, 0);
                sQuery.setCriteria(c);
                sQuery.addSelectColumn(new Column("Schedule","*"));
                doo=NetFlowPersistenceRemote.getPersistence().get(sQuery);
                Row r2 = doo.getFirstRow("Schedule");
                // Each schedule of the plan gets the task string as its admin status. PLAN_STATE
                // becomes 1 for Disabled and 0 for Enabled. Any other task leaves PLAN_STATE
                // untouched but still writes the schedule status.
                r2.set("ADMIN_STATUS",task);
                doo.updateRow(r2);

                tbl =new Table("BillPlan");
                sQuery= new SelectQueryImpl(tbl);
                cl=new Column("BillPlan","PLAN_ID");
                c= new Criteria(cl, new Long(planID), 0);
                sQuery.setCriteria(c);
                sQuery.addSelectColumn(new Column("BillPlan","*"));
                DataObject dat = NetFlowPersistenceRemote.getPersistence().get(sQuery);
                Row r3 = dat.getFirstRow("BillPlan");
                int reqState = task.equalsIgnoreCase("Disabled") ? 1 : 0;
                stateChanged = stateChanged || ((Integer) r3.get("PLAN_STATE")).intValue() != reqState;
                if (task.equalsIgnoreCase("Disabled")) {
                    r3.set("PLAN_STATE", new Integer(1));
                    dat.updateRow(r3);
                }
                else if (task.equalsIgnoreCase("Enabled")) {
                    r3.set("PLAN_STATE", new Integer(0));
                    dat.updateRow(r3);
                }

                doo.merge(dat);
                (NetFlowPersistenceRemote.getPersistence()).update(doo);
            }
            Table table =new Table("Task_Input");
            SelectQueryImpl sQ =new SelectQueryImpl(table);
            Column column=new Column("BillPlanSchedulerMap","PLAN_ID");
            Join j1 =new Join("Task_Input","Schedule",new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULE_ID"},1);
            Join j2 =new Join("Schedule","BillPlanSchedulerMap",new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULERID"},1);
            sQ.addSelectColumn(new Column("Task_Input","*"));
            sQ.addSelectColumn(new Column("Schedule","*"));
            sQ.addJoin(j1);
            sQ.addJoin(j2);
            Criteria criteria= new Criteria(column, new Long(planID), 0);
            sQ.setCriteria(criteria);
            doo = NetFlowPersistenceRemote.getPersistence().get(sQ);

            for (itr =doo.getRows("Task_Input");stateChanged && itr.hasNext();){

                Row r3 = (Row)itr.next();
                // The flip happens only when the plan state actually changes, and then inverts
                // the status of every task input of the plan. A status other than 3 or 4 is left
                // alone.
                int admStatus = ((Integer)r3.get("ADMIN_STATUS")).intValue();
                WorkEngineServiceMBean weService = (WorkEngineServiceMBean) new InitialContext().lookup("WorkEngineService");
                WorkEngine we = weService.getWorkEngine("NetFlow");
                Scheduler dbScheduler = we.getScheduler(1);

                // toggle the task input admin status between 3 and 4
                if (3 == admStatus){
                    dbScheduler.setTaskInputAdminStatus(((Long) r3.get("INSTANCE_ID")).longValue(),4);
                }

                else if (4 == admStatus) {

                    dbScheduler.setTaskInputAdminStatus(((Long) r3.get("INSTANCE_ID")).longValue(),3);
                }
            }
        }
        catch (Exception e) {
            System.out.println("Exception occoured while enabling and disabling a bill plan ");
            e.printStackTrace();
        }
    }

    // Gets the details of the bill plan asked for in the parameter from the bill plan table and cost details
    /**
     * Returns the information about a bill plan from the bill plan table ebing partly in the hashtable in a hashmap format 
     * which can be displayed on the bill plan configuration page
     * @param planID The id of the bill plan for which details are requested
     * @return the retrieved details as a hashtable
     */
    public LinkedHashMap getBillPlanList(int planID) {
        Vector temp = new Vector();
        LinkedHashMap bpHash = new LinkedHashMap();
        String planTable = "BillPlan";
        String costTable = "BillCostDetails";
        String deviceMapTable = "BillDeviceMap";
        String metaTable = "BillMetaTable";
        String[] planIdColumns = new String[] { "PLAN_ID" };
        String endIndexColumn = "END_INDEX";

        SelectQuery billPlanInfo = new SelectQueryImpl(new Table(planTable));
        billPlanInfo.addSelectColumn(new Column(null,"*"));
        billPlanInfo.addJoin(new Join(planTable, costTable, planIdColumns, planIdColumns, 1));
        billPlanInfo.addJoin(new Join(planTable, deviceMapTable, planIdColumns, planIdColumns, 1));
        billPlanInfo.addSortColumn(new SortColumn(new Column(planTable,"PLAN_NAME"),true));
        Criteria cri1 = new Criteria(new Column(costTable,endIndexColumn), new Integer(-1), 0);
        billPlanInfo.setCriteria(cri1);
        if (planID != -1) {
            Criteria cri3 = new Criteria(new Column(planTable,"PLAN_ID"), new Integer(planID), 0);
            // Replaces the criteria set above with the plan filter combined with the END_INDEX
            // filter.
            billPlanInfo.setCriteria((cri3).and(cri1));
        }
        try
        {
        	nfLogger.finer("The select query in the bill plan config is "+RelationalAPI.getInstance().getSelectSQL((Query) billPlanInfo));
            DataObject queryDO = (NetFlowPersistenceRemote.getPersistence()).get(billPlanInfo);
            for (Iterator billPlanDetails = queryDO.getRows(planTable);billPlanDetails.hasNext();) {
                CostDetailsBean costDetails = null;
                Vector ipVect = new Vector();
                Vector ifVect = new Vector();
                Vector bussVect = new Vector();
                Row bDetailsRow = (Row) billPlanDetails.next();
                temp = new Vector();
                planID = ((Integer) bDetailsRow.get("PLAN_ID")).intValue();
                String planName = (String) bDetailsRow.get("PLAN_NAME");
                String planDesc = (String) bDetailsRow.get("PLAN_DESC");
                int planPeriod = ((Integer) bDetailsRow.get("PLAN_PERIOD")).intValue();
                int genMonth = ((Integer) bDetailsRow.get("PLAN_GEN_MONTH")).intValue();
                int genDate = ((Integer) bDetailsRow.get("PLAN_GEN_DATE")).intValue();
                int planType = ((Integer) bDetailsRow.get("PLAN_TYPE")).intValue();
                String costUnit = (String) bDetailsRow.get("COST_UNIT");
                String emailID = (String) bDetailsRow.get("PLAN_EMAILID");
                int state = ((Integer) bDetailsRow.get("PLAN_STATE")).intValue();
                
                // If a plan has several matching cost rows, the last one iterated is kept.
                for (Iterator costItr = queryDO.getRows(costTable,bDetailsRow);costItr.hasNext();) {
                    Row costRow = (Row)costItr.next();
                    long START_INDEX = ((Long) costRow.get("START_INDEX")).longValue();
                    long baseSpeed = ((Long) costRow.get("BASE_SPEED")).longValue();
                    double baseCost = ((Double) costRow.get("BASE_PRICE")).doubleValue();
                    long addSpeed = ((Long) costRow.get("ADD_SPEED")).longValue();
                    double addCost = ((Double) costRow.get("ADD_PRICE")).doubleValue();
                    int percentile = ((Integer) costRow.get("PERCENTILE")).intValue();
                    costDetails = new CostDetailsBean(baseSpeed, baseCost, addSpeed, addCost, percentile,START_INDEX);
                }
                for (Iterator devItr = queryDO.getRows(deviceMapTable,bDetailsRow);devItr.hasNext();) {
                    Row devRow = (Row)devItr.next();
                    String devID = ((Integer) devRow.get("DEVICE_ID")).toString();
                    int devType  = ((Integer) devRow.get("DEVICE_TYPE"));
                    if (devType == BillPlanConstants.BILLPLAN_INTERFACE) {
                        ifVect.add(devID);
                    }
                    if (devType == BillPlanConstants.BILLPLAN_IPGROUP) {
                        ipVect.add(devID);
                    }
                    if (devType == 12) {
                        bussVect.add(devID);
                    }
                }
                BillPlanBean bp = new BillPlanBean(planName, planDesc, costDetails, planPeriod, genDate,
                        genMonth, ifVect, ipVect, costUnit, emailID);
                bp.setbussIDColl(bussVect);
                bp.setState(state);
                // The plan tables keep no time zone of their own, so the server's zone is used.
                bp.setTimeZone(TimeZone.getDefault().getID());
                // Keyed by plan id; the LinkedHashMap keeps the order in which plans are read.
                bpHash.put(planID, bp);
            }

        }
        catch(Exception e) {
            System.out.println("Exception occoured while  retrieving bill plans Information");
            e.printStackTrace();
        }
        return bpHash;
    }

    // Gets the details of the bill plan asked for in the parameter from the bill plan table  in a hashmap
    /**
     * Returns the information about a bill plan from the bill plan table ebing partly in the hashtable 
     * which can be displayed on the bill plan configuration page
     * @param planID The id of the bill plan for which details are requested
     * @return the retrieved details as a hashtable
     */
    public LinkedHashMap getBillPlanInfo(int planID) {
        LinkedHashMap bpHash = new LinkedHashMap();
        String planTable = "BillPlan";
        String[] planIdColumns = new String[] { "PLAN_ID" };

        // Reads only the BillPlan table, so no cost or device data is filled in. planID -1 returns
        // every plan, sorted by name.
        SelectQuery billPlanInfo = new SelectQueryImpl(new Table(planTable));
        billPlanInfo.addSelectColumn(new Column(null,"*"));
        billPlanInfo.addSortColumn(new SortColumn(new Column(planTable,"PLAN_NAME"),true));
        if (planID != -1) {
            Criteria cri3 = new Criteria(new Column(planTable,"PLAN_ID"), new Integer(planID), 0);
            billPlanInfo.setCriteria(cri3);
        }
        try
        {
        	nfLogger.finer("The select query in the bill plan config is "+RelationalAPI.getInstance().getSelectSQL((Query) billPlanInfo));
            DataObject queryDO = (NetFlowPersistenceRemote.getPersistence()).get(billPlanInfo);
            for (Iterator billPlanDetails =  queryDO.getRows(planTable);billPlanDetails.hasNext();) {
                Row bDetailsRow = (Row) billPlanDetails.next();
                planID = ((Integer) bDetailsRow.get("PLAN_ID")).intValue();
                String planName = (String) bDetailsRow.get("PLAN_NAME");
                String planDesc = (String) bDetailsRow.get("PLAN_DESC");
                int planPeriod = ((Integer) bDetailsRow.get("PLAN_PERIOD")).intValue();
                int genMonth = ((Integer) bDetailsRow.get("PLAN_GEN_MONTH")).intValue();
                int genDate = ((Integer) bDetailsRow.get("PLAN_GEN_DATE")).intValue();
                int planType = ((Integer) bDetailsRow.get("PLAN_TYPE")).intValue();
                String costUnit = (String) bDetailsRow.get("COST_UNIT");
                String emailID = (String) bDetailsRow.get("PLAN_EMAILID");
                BillPlanBean bpBean = new BillPlanBean(planID, planName, planDesc, planPeriod, genDate, genMonth, costUnit, emailID);
                bpHash.put(planID, bpBean);
            }

        }
        catch(Exception e) {
            System.out.println("Exception occoured while  retrieving information from bill plan table");
            e.printStackTrace();
        }
        return bpHash;
    }

    /**
     * Returns the metatable information about a bill plan with the details of all the bij genrated for this bill plan
     * @return the retrieved details as a hashtable
     */
    public HashMap getMetatableInfo(int planID, int comparator) {
        HashMap bpHash = new HashMap();
        String metaTable = "BillMetaTable";
        String[] planIdColumns = new String[] { "PLAN_ID" };
        String endIndexColumn = "END_INDEX";
        SelectQuery billPlanInfo = new SelectQueryImpl(new Table(metaTable));
        billPlanInfo.addSelectColumn(new Column(null,"*"));

        Criteria cri1 = null;
        // comparator selects the END_INDEX filter; any value other than 0 or 1 leaves cri1 null.
        if (comparator == 0) {
            cri1 = new Criteria(new Column(metaTable,endIndexColumn), new Integer(-1), 0);
        }
        else if (comparator == 1) {
            cri1 = new Criteria(new Column(metaTable,endIndexColumn), new Integer(-1), 1);
        }
        billPlanInfo.setCriteria(cri1);

        if (planID != -1) {
            Criteria cri3 = new Criteria(new Column(metaTable,"PLAN_ID"), new Integer(planID), 0);
            billPlanInfo.setCriteria((cri3).and(cri1));
        }
        try
        {
        	nfLogger.finer("The select query in the bill plan config is "+RelationalAPI.getInstance().getSelectSQL((Query) billPlanInfo));
            DataObject queryDO = (NetFlowPersistenceRemote.getPersistence()).get(billPlanInfo);
            for (Iterator metaItr = queryDO.getRows(metaTable);metaItr.hasNext();) {
                Vector tempVec = new Vector();
                Vector bDetailsBeanVec = new Vector();
                double totCost = 0;
                long per95thVal = 0;
                Row metaRow = (Row) metaItr.next();
                planID = ((Integer) metaRow.get("PLAN_ID")).intValue();
                int devID = ((Integer) metaRow.get("DEVICE_ID")).intValue();
                long startIndex = ((Long) metaRow.get("START_INDEX")).longValue();
                long endIndex = ((Long) metaRow.get("END_INDEX")).longValue();
                String tableName = (String) metaRow.get("TABLE_NAME");
                long actGenDate = ((Long) metaRow.get("GEN_DATE")).longValue();
                // TOT_COST and PERCENTILE may be null, and then 0 is reported.
                if (metaRow.get("TOT_COST") != null) {
                    totCost = ((Double) metaRow.get("TOT_COST")).doubleValue();
                }
                if (metaRow.get("PERCENTILE") != null) {
                    per95thVal = ((Long) metaRow.get("PERCENTILE")).longValue();
                }
                
                BillDetailsBean bDetails = new BillDetailsBean(devID, startIndex, endIndex, actGenDate, tableName, totCost, per95thVal);
                // Groups bills by plan: each plan id maps to a Vector of BillDetailsBean in row
                // order.
                if (bpHash.containsKey(planID)) {
                    tempVec = (Vector) bpHash.get(planID);
                    tempVec.add(bDetails);
                    bpHash.put(planID,tempVec);
                }
                else {
                    bDetailsBeanVec = new Vector();
                    bDetailsBeanVec.add(bDetails);
                    bpHash.put(planID, bDetailsBeanVec);
                }
            }

        }
        catch(Exception e) {
            System.out.println("Exception occoured while  retrieving information from billmetatable");
            e.printStackTrace();
        }
        return bpHash;
    }

    /**
     * Returns the time for the specified period of interface relative to the current time,provided in the parameter
     * @param period  the period for which the interface details is requested
     * @return the time considered to be the beginning of this period
     */
    public long getTimeForPeriod(String period) {
        long timeDiff = System.currentTimeMillis();
        // 30 days in milliseconds, 2,592,000,000. The product exceeds the int range, so the last
        // factor is a long literal; 30*24*60*60 = 2,592,000 still fits in an int before it is
        // widened.
        long oneMonth = 30*24*60*60*1000L;
        // "3months" gives now minus 7,776,000,000 ms (90 days). Any other string leaves timeDiff
        // at the current time, so the result is near zero and the period reaches back to the
        // epoch.
        if (period.equalsIgnoreCase("3months")) {
            timeDiff = 3L*oneMonth;
        }
        else if (period.equalsIgnoreCase("6months")) {
            timeDiff = 6L*oneMonth;
        }
        else if (period.equalsIgnoreCase("12months")) {
            timeDiff = 12L*oneMonth;
        }

        return System.currentTimeMillis() - timeDiff;
    }

    /**
     * Gets the billMetatable detalis,other than the ones fetched by the method getMetatableInfo, for  a particular device id and fetched for the period decided by the last parameter specidifed
     * @param period  the period for which the interface details is requested
     * @param devID  the device ID of the interface whose details are requested
     * @return the bill details keyed by table name
     */
    public HashMap getMetaTableInfoforDevices(int devID, String period) {
        HashMap bDetailsMap = new HashMap();
        Vector bDetailsVec = new Vector();
        long startingPoint = this.getTimeForPeriod(period);
        String metaTable = "BillMetaTable";
        String[] planIdColumns = new String[] { "PLAN_ID" };
        String endIndexColumn = "END_INDEX";
        String genDateColumn = "GEN_DATE";

        SelectQuery billPlanInfo = new SelectQueryImpl(new Table(metaTable));
        billPlanInfo.addSelectColumn(new Column(null,"*"));
        Criteria cri1 = new Criteria(new Column(metaTable,endIndexColumn), new Integer(-1), 1);
        Criteria cri2 = new Criteria(new Column(metaTable,genDateColumn), new Long(startingPoint), 4);
        billPlanInfo.setCriteria(cri1.and(cri2));

        // devID -1 reads every device within the period.
        if (devID != -1) {
            Criteria cri3 = new Criteria(new Column(metaTable,"DEVICE_ID"), new Integer(devID), 0);
            billPlanInfo.setCriteria((cri3).and(cri1).and(cri2));
        }
        try
        {
        	nfLogger.finer("The select query in the bill plan config is "+RelationalAPI.getInstance().getSelectSQL((Query) billPlanInfo));
            DataObject queryDO = (NetFlowPersistenceRemote.getPersistence()).get(billPlanInfo);
            BillTaskHandler bHandle = new BillTaskHandler();
            for (Iterator metaItr = queryDO.getRows(metaTable);metaItr.hasNext();)
            {
                Vector bDetailsVec1 = new Vector();
                double totCost = 0;
                long per95thVal = 0;
                Row metaRow = (Row) metaItr.next();
                int planID = ((Integer) metaRow.get("PLAN_ID")).intValue();
                devID = ((Integer) metaRow.get("DEVICE_ID")).intValue();
                long startIndex = ((Long) metaRow.get("START_INDEX")).longValue();
                long endIndex = ((Long) metaRow.get("END_INDEX")).longValue();
                String tableName = (String) metaRow.get("TABLE_NAME");
                long actGenDate = ((Long) metaRow.get("GEN_DATE")).longValue();
                if (metaRow.get("TOT_COST") != null) {
                    totCost = ((Double) metaRow.get("TOT_COST")).doubleValue();
                }
                if (metaRow.get("PERCENTILE") != null) {
                    per95thVal = ((Long) metaRow.get("PERCENTILE")).longValue();
                }
                CostDetailsBean costDetails = bHandle.getCostDetails(startIndex, endIndex, planID);
                BillDetailsBean bDetails = new BillDetailsBean(planID, devID, startIndex, endIndex, actGenDate, tableName, totCost,per95thVal, costDetails);
                // Keyed by data table name, which carries device, plan and creation time, so bills
                // of one device under different plans or periods stay apart.
                bDetailsMap.put(tableName,bDetails);
                bDetailsVec.add(bDetails);
            }

        }
        catch(Exception e) {
            System.out.println("Exception occoured while  retrieving information from billmetatable");
            e.printStackTrace();
        }
        return bDetailsMap;
    }

    /**
     * Gets the generated bills of a bill plan, or of all bill plans when planID is -1
     * @param planID  the id of the bill plan
     * @return the list of bill detailsm stored in a vector for each interaval inside a treemap, keyed by plan id
     */
    public LinkedHashMap getGeneratedBillList(int planID) {
        LinkedHashMap bDetailsMap = new LinkedHashMap();
        String planTable = "BillPlan";
        String metaTable = "BillMetaTable";
        String[] planIdColumns = new String[] { "PLAN_ID" };
        String endIndexColumn = "END_INDEX";

        SelectQuery billMetaInfo = new SelectQueryImpl(new Table(planTable));
        billMetaInfo.addSelectColumn(new Column(null,"*"));
        billMetaInfo.addJoin(new Join(planTable, metaTable, planIdColumns, planIdColumns, 1));
        billMetaInfo.addSortColumn(new SortColumn(new Column(planTable,"PLAN_NAME"),true));
        Criteria cri1 = new Criteria(new Column(metaTable,endIndexColumn), new Integer(-1), 1);
        billMetaInfo.setCriteria(cri1);

        if (planID != -1) {
            Criteria cri3 = new Criteria(new Column(metaTable,"PLAN_ID"), new Integer(planID), 0);
            billMetaInfo.setCriteria((cri3).and(cri1));
        }
        try
        {
        	BillTaskHandler bHandle = new BillTaskHandler();
        	nfLogger.finer("The select query in the bill plan config is "+RelationalAPI.getInstance().getSelectSQL((Query) billMetaInfo));
            DataObject queryDO = (NetFlowPersistenceRemote.getPersistence()).get(billMetaInfo);
            for (Iterator metaItr =  queryDO.getRows(metaTable);metaItr.hasNext();)
            {
            	Vector detailsVec = new Vector();
            	Vector cBeanVec = new Vector();
            	Vector bDetailsVec = new Vector();
                Row metaRow = (Row) metaItr.next();
                int planID1 = ((Integer) metaRow.get("PLAN_ID")).intValue();
                // Result shape: plan id maps to a TreeMap ordered by GEN_DATE. Each value is a
                // Vector whose index 0 holds a Vector of CostDetailsBean and whose index 1 holds a
                // Vector of BillDetailsBean, one per device billed on that date.
                TreeMap genDateMap;
                if (bDetailsMap.containsKey(planID1)) {
                	genDateMap = (TreeMap) bDetailsMap.get(planID1);
                }
                else {
                	genDateMap = new TreeMap();
                }
                int devID = ((Integer) metaRow.get("DEVICE_ID")).intValue();
                long startIndex = ((Long) metaRow.get("START_INDEX")).longValue();
                long endIndex = ((Long) metaRow.get("END_INDEX")).longValue();
                String tableName = (String) metaRow.get("TABLE_NAME");
                long actGenDate = ((Long) metaRow.get("GEN_DATE")).longValue();
                // These columns are read without a null check. A bill row lacking TOT_COST or
                // PERCENTILE ends the loop through the catch, and the map built so far is
                // returned.
                double totCost = ((Double) metaRow.get("TOT_COST")).doubleValue();
                long per95thVal = ((Long) metaRow.get("PERCENTILE")).longValue();
                // Cost details are looked up only for the first row of a generation date. Later
                // rows with the same date add their bill details to the existing index 1 vector.
                if(!(genDateMap.containsKey(actGenDate))){
                    CostDetailsBean costDetails = bHandle.getCostDetails(startIndex, endIndex, planID1);
                    cBeanVec.add(costDetails);
                    detailsVec.add(0,cBeanVec);
                    BillDetailsBean bDetails = new BillDetailsBean(devID, startIndex, endIndex, actGenDate, tableName, totCost,per95thVal);
                    bDetailsVec.add(bDetails);
                    detailsVec.add(1, bDetailsVec);
                    genDateMap.put(actGenDate, detailsVec);
                }
                else {
                	Vector detailsVec1 = (Vector) genDateMap.get(actGenDate);
                	Vector bDetailsVec1 = (Vector) detailsVec1.get(1);
                	BillDetailsBean bDetails = new BillDetailsBean(devID, startIndex, endIndex, actGenDate, tableName, totCost,per95thVal);
                	bDetailsVec1.add(bDetails);
                }
                bDetailsMap.put(planID1, genDateMap);
            }
        }
        catch(Exception e) {
            System.out.println("Exception occoured while  retrieving bill generation details information");
            e.printStackTrace();
        }
        return bDetailsMap;
    }

    /**
     * Returns the statement that creates the table holding the flow details of a device under a bill plan
     * @param newTblName  the name of the table to create
     * @return the create table statement
     */
    public String getCreateTableQuery(String newTblName) {
        // IF NOT EXISTS leaves an existing table of the same name as it is.
        if (!"mysql".equals(System.getProperty("dbType"))) {
            return "CREATE TABLE IF NOT EXISTS " + newTblName
                    + " (COLLECTION_TIME TIMESTAMP NOT NULL, INOCTETS BIGINT NOT NULL DEFAULT 0, OUTOCTETS BIGINT NOT NULL DEFAULT 0)";
        }
        // This is MySQL syntax, with the name backquoted.
        String createTbl = new StringBuilder()
        .append(" CREATE TABLE IF NOT EXISTS  `")
        .append(newTblName)
        .append("` (")
        .append("`COLLECTION_TIME` timestamp(14) NOT NULL, ")
        .append("`INOCTETS` bigint(20) NOT NULL default '0',")
        .append("`OUTOCTETS` bigint(20) NOT NULL default '0'")
        .append(") TYPE=MyISAM DELAY_KEY_WRITE=1 ;")
        .toString();
        return createTbl;
    }

}
