package com.adventnet.netflow.billing;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class is used to modify any BillManagement Details Such as the
 * billing cost details or the associated interfaces or the Alert
 * percentages.
 */
public class BillPlanModify {

	/**
	 * Time in epoch milliseconds. It is set on construction and refreshed by updateBillPlan, and
	 * it is used as START_INDEX for devices added to a plan.
	 */
	private long currenttime;

	public BillPlanModify() {
		// Constructor of the BillPlanModify
		genCurrentTime();

	}
	
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	/**
	 * This method is used to get the current Time and store it in the
	 * <code>this.currenttime</code> variable.
	 * 
	 */
	public void genCurrentTime() {
		// Gets the current time in milliseconds.
		this.currenttime = ((System.currentTimeMillis()));
	}

	/**
	 * This method is used to update a <code>BillPlanBean</code> with the given
	 * billing details.
	 * 
	 * @param bp
	 *            <code>BillPlanBean</code> which gets updated with the given
	 *            billing details.
	 * @param removedIDS
	 *            <code>Vector</code> object which contains the devices ID which
	 *            needs to be removed.
	 * @param newIDS
	 *            <code>Vector</code> object which contains the devices which
	 *            needs to be added.
	 * @param devType
	 *            Inherited from the billplan to get the DeviceType
	 */
	public void updateBillPlan(BillPlanBean bp, Vector removedIDS, Vector newIDS, int devType) {
		// Refreshed so that newly added devices start from this call rather than from when the
		// object was created.
		this.currenttime = System.currentTimeMillis();
		int alertPercentage = bp.getAlertPercentage();

		try {
			int planID = bp.getplanID();
			// Deleting the devices which are assigned to a bill plan.
			bp.setRemovedIDS(removedIDS);
			BillTaskHandler bHandle = new BillTaskHandler();
			// Removals are handled before additions. The device map and alert map rows are deleted
			// first, and then the bill is calculated for the removed devices.
			if (removedIDS != null && removedIDS.size() > 0) {
				// Deletes the deviceMap entries for the given set of device
				// IDs.
				deletePlanDeviceRows("BillDeviceMap", removedIDS, planID);
				deletePlanDeviceRows("BillAlertMap", removedIDS, planID);
				// Calculates bill based on the set of removedIDS and update the
				// MetaTable with the generated Date
				// as the EndIndex.
				bHandle.billCostCalculate(bp, "modify");
			}
			if (newIDS != null && newIDS.size() > 0) {
				// Meta table rows and device map rows are merged and written in a single add call.
				DataObject dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();

				// Adds a new bill plan and its metatable information to the
				// given set of added devices.
				DataObject dObj1 = addModifiedMetatableEntry(bp, newIDS, this.currenttime);
				dObj.merge(dObj1);

				// Adds the associations entries in DeviceMap table for table
				// for the set for added devices.
				
				DataObject dObj2 = addModifiedDeviceMapEntries(planID, newIDS, devType);
				dObj.merge(dObj2);
				NetFlowPersistenceRemote.getPersistence().add(dObj);
				// An alert percentage of -1 means no alerting, so BillAlertMap rows are only added
				// when a percentage is set. They are written in a separate add after the main one.
				if (alertPercentage != -1) {
					addModifiedAlertMapEntries(planID, newIDS);
				}
			}
		} catch (Exception e) {
			// Failures are printed and not rethrown. Steps that finished before the failure stay
			// in effect.
			System.out.println("Exception occoured while  updating a bill plan");
			e.printStackTrace();
		}
	}

	/**
	 * This method removes the DeviceId <code>PlanID</code> mapping from the Bill
	 * Device Map table for the specified devices in the<code>removedIDs</code> 
	 * parameter. 
	 * 
	 * @param removedIDS
	 *            <code>Vector</code> object which contains the Device IDs which
	 *            needs to be removed.
	 * 
	 */
	private void deleteDeviceMap(Vector removedIDS) {
		// Builds one placeholder per ID. For example, three IDs give "in (  ?  , ? , ? )". A null
		// or empty vector does nothing. Each ID must be a numeric string, or parseInt throws out
		// of this method. Rows are deleted by device ID across every plan, not only one plan.
		if (removedIDS != null && !removedIDS.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			LinkedList whereCri = new LinkedList();

			sb.append("delete from BillDeviceMap where DEVICE_ID in ");
			whereCri.add(Integer.parseInt((String) removedIDS.get(0)));
			sb.append(" (  ? ");
			for (int jj = 1; jj < removedIDS.size(); jj++) {
				whereCri.add(Integer.parseInt((String) removedIDS.get(jj)));
				sb.append(" , ?");
			}
			sb.append(" ) ");
			nfLogger.finer("the query to update the bill metatable for the removed IDS are " + sb.toString());
			DBQueryUtil.getInstance().executeUpdate(sb.toString(), whereCri);
		}
	}

	private void deletePlanDeviceRows(String tableName, Vector removedIDS, int planID) {
		LinkedList whereCri = new LinkedList();
		StringBuffer sb = new StringBuffer("delete from " + tableName + " where PLAN_ID = ? and DEVICE_ID in ( ");
		whereCri.add(planID);
		for (int jj = 0; jj < removedIDS.size(); jj++) {
			if (jj > 0) {
				sb.append(" , ");
			}
			whereCri.add(Integer.parseInt((String) removedIDS.get(jj)));
			sb.append(" ? ");
		}
		sb.append(" ) ");
		DBQueryUtil.getInstance().executeUpdate(sb.toString(), whereCri);
	}

	/**
	 * This method closes the open BillMetaTable entries of the devices in
	 * <code>removedIDS</code> by setting their END_INDEX and GEN_DATE to the
	 * current time.
	 * 
	 * @param removedIDS
	 *            <code>Vector</code> object which contains the Device IDs which
	 *            needs to be removed.
	 * @param planID
	 *            <code>planID</code> integer value which uniquely identifies a
	 *            bill plan.
	 */
	private void updateMetaTableEntries(Vector removedIDS, int planID) {
		StringBuffer sb = new StringBuffer();

		sb.append("update BillMetaTable set END_INDEX = " + this.currenttime + " ,  GEN_DATE = " + this.currenttime
		    + " where PLAN_ID = " + planID + " and END_INDEX = -1 and DEVICE_ID in");
		sb.append(" ( ");
		for (int jj = 0; jj < removedIDS.size(); jj++) {
			if (jj > 0) {
				sb.append(" , ");
			}
			sb.append((String) removedIDS.get(jj));
		}

		sb.append(" ) ");
		
		nfLogger.finer("the query to update the bill metatable for the removed IDS are " + sb.toString());
		DBQueryUtil.getInstance().executeUpdate(sb.toString(), null);
	}

	/**
	 * This method is used for generating the <code>DataObject</code> which
	 * contains the rows to be inserted into the BillMetaTable by using the
	 * details such as billplan parameters which are specified.
	 * 
	 * @param bp
	 *            <code>BillPlanBean</code>
	 * @param devIDS
	 *            <code>Vector</code> which contains the Devices ID
	 * @param startIndex
	 *            <code>long</code> which represents the time at which the Bill
	 *            should be calculated
	 * @return <code>DataObject</code> which contains the rows related to the
	 *         BillMetaTable.
	 */
	public DataObject addModifiedMetatableEntry(BillPlanBean bp, Vector devIDS, long startIndex)
	{
	    // Passes 0 as billGenTime to getGenDate and getTableName.
	    return addModifiedMetatableEntry(bp, devIDS, startIndex, 0);
	}
	
	public DataObject addModifiedMetatableEntry(BillPlanBean bp, Vector devIDS, long startIndex,
	    long billGenTime) {
		int planID = bp.getplanID();
		int planPeriod = bp.getplanPeriod();
		int genDate = bp.getgenDate();
		int genMonth = bp.getgenMonth();
		DataObject dObj = null;

		try {
			dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			// A null devIDS fails here, and the exception is rethrown.
			int devIDsize = devIDS.size();
			BillPlanConfig bpConfig = new BillPlanConfig();
			Calendar cal = bpConfig.getGenDate(genMonth, genDate, planPeriod, bp.getTimeZone(), billGenTime);
			long genTime = cal.getTimeInMillis();
			// -1 marks an open row. Queries in this class select current rows with END_INDEX = -1.
			long endindex = -1;

			// If an ID fails to parse, the loop stops, and the exception is rethrown.
			for (int i = 0; i < devIDsize; i++) {
				Row metaRow = new Row("BillMetaTable");
				int devID = Integer.parseInt((String) devIDS.get(i));

				metaRow.set("PLAN_ID", new Integer(planID));
				metaRow.set("DEVICE_ID", new Integer(devID));
				metaRow.set("START_INDEX", new Long(startIndex));
				metaRow.set("END_INDEX", new Long(endindex));
				metaRow.set("GEN_DATE", new Long(genTime));

				String tablename =  bpConfig.getTableName(devID, planID, billGenTime);
				// The per-device table is created right away through its own update. This happens
				// before the returned rows are persisted by the caller.
				DBQueryUtil.getInstance().executeUpdate(bpConfig.getCreateTableQuery(tablename), null);
				nfLogger.finer("The table name  is " + tablename + " for the dev id " + devID
				    + " for the billplan iD " + planID+" startIndex:"+startIndex);
				metaRow.set("TABLE_NAME", tablename);
				dObj.addRow(metaRow);

			}
		} catch (Exception e) {
			System.out.println("Error occoured while preparing the insert statement for bill metatable");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// Holds every row once the loop completes.
		return dObj;
	}

	/**
	 * This method is used for preparing the <code>DataObject</code> which
	 * contains the BillDeviceMap rows to be inserted into the BillDeviceMap
	 * table.
	 * 
	 * @param planID
	 *            <code>Integer</code> uniquely which identifies an billplan
	 * @param newIDS
	 *            <code>Vector</code> which contains set of devices to be added
	 *            to the bill plan
	 * @param devType
	 *            <code>Integer</code> DeviceType
	 * @return <code>DataObject</code> which contains the rows related to the
	 *         BillDeviceMap.
	 */
	private DataObject addModifiedDeviceMapEntries(int planID, Vector newIDS, int devType) {
		DataObject dObj = null;

		try {
			dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();

			// Every row gets the same DEVICE_TYPE. A null or empty vector yields an empty
			// DataObject.
			if (newIDS != null && newIDS.size() > 0) {
				for (int i = 0; i < newIDS.size(); i++) {
					Row deviceMap = new Row("BillDeviceMap");
					int devID = Integer.parseInt((String) newIDS.get(i));

					deviceMap.set("PLAN_ID", new Integer(planID));
					deviceMap.set("DEVICE_ID", new Integer(devID));
					deviceMap.set("DEVICE_TYPE", new Integer(devType));
					dObj.addRow(deviceMap);

				}
			}
		} catch (Exception e) {
			System.out.println("Error occoured while preparing the insert statement for bill device map ");
			e.printStackTrace();
		}
		return dObj;

	}

	/**
	 * This method is used to update the Cost details present in the
	 * CostDetailsBean object <code>cb</code>. The update is done based on the
	 * scenarios mentioned below.
	 * <ol>
	 * <li> If the <code>StartIndex</code>(Bill configuration starting
	 * date) is not less than the generation date of the bill plan, the tax
	 * information is replaced and the cost details values are updated in
	 * the database for the <code>PlanId</code> which has an entry with 
	 * <code>END_INDEX</code> value as -1. </li>
	 * <li> If the <code>StartIndex</code> is less than the generation date,
	 * the previous values for the <code>PlanID</code> are made inactive
	 * (END_INDEX is given the generation date) and then a new row is added
	 * starting from the generation date. </li>
	 * </ol>
	 * 
	 * @param bp
	 *            <code>BillPlanBean</code> which gets updated with the given
	 *            billing details.
	 * @param cb
	 *            <code>CostDetailsBean</code> which contains the cost details
	 *            of a bill plan.
	 * @throws DataAccessException
	 */
	public void modifyCostDetails(BillPlanBean bp, CostDetailsBean cb)throws DataAccessException 
	{
		int planID = cb.getplanID();
		System.out.println("The plan ID in the billmodify is "+planID);
		int planPeriod = bp.getplanPeriod();
		int genDate = bp.getgenDate();
		int genMonth = bp.getgenMonth();
		BillPlanConfig bpConfig = new BillPlanConfig();
		// Uses the overload without billGenTime. The result is the generation date that both
		// branches below compare against.
		Calendar cal = bpConfig.getGenDate(genMonth, genDate, planPeriod, bp.getTimeZone());

		// Generation date computed from the bill plan settings.
		long preGenDate = cal.getTimeInMillis();
		long start_index = cb.getStartIndex();
		Date maxgenVal = new Date(preGenDate);
		System.out.println("The max generation date    " + maxgenVal);
		Date startgenVal = new Date(start_index);
		System.out.println("The start index before modification   " + startgenVal);

		// A start index on or after the generation date means the current terms have not been
		// billed yet. The open cost row and its tax info are replaced in place.
		if (start_index >= preGenDate)  {
			// If the generation date is not greater than the StartIndex
			 new BillPlanConfig().deleteAndAddBillTaxInfo(planID, -1, cb.getTaxBeanList());
			this.replaceCostDetailsRow(cb, preGenDate);
		} else if (start_index < preGenDate)   
		{
			// If the StartIndex is less than the generation date
			this.updateCostDetailsRow(cb, preGenDate);
			this.addNewCostDetailsRow(cb, preGenDate);
		}

	}

	/**
	 * This method is used for updating the
	 * <code>END_INDEX<code> attribute with the previous generation date 
	 * parameters for which the bill has been generated, so that the CostDetails
	 * values will not be valid for all the previous bill generation date.*
	 * @param cb
	 *            <code>CostDetailsBean</code> which contains the cost details
	 *            of a bill plan.
	 * @param preGenDate
	 *            represents the previous Generation date value.
	 */
	public void updateCostDetailsRow(CostDetailsBean cb, long preGenDate) {
		int planID = cb.getplanID();
		String query = "UPDATE BillCostDetails SET END_INDEX = ? WHERE PLAN_ID =? and END_INDEX = -1" ;
		LinkedList whereCri = new LinkedList();
		whereCri.add(preGenDate);
		whereCri.add(planID);

		DBQueryUtil.getInstance().executeUpdate(query, whereCri);
		
	}

	/**
	 * This method is used for inserting a row into the BillCostDetails table. 
	 * In this method the Cost details value is updated from the
	 * generationdate which is the max date at which the cost was calculated and 
	 * the bill has been generated at this particular point Of time. 
	 * 
	 * @param cb
	 *            <code>CostDetailsBean</code> which contains the cost detail 
	 *				information.
	 * @param preGenDate
	 *            represents the previous Generation date value.
	 * 
	 */
	private void addNewCostDetailsRow(CostDetailsBean cb, long preGenDate) {
		int planID = cb.getplanID();
		long baseSpeed = cb.getbaseSpeed();
		double baseCost = cb.getbaseCost();
		long addSpeed = cb.getaddSpeed();
		double addCost = cb.getaddCost();
		int percentile = cb.getpercentile();
		
		System.out.println("tomas the baseSpeed is "+baseSpeed);
		System.out.println("tomas the baseCost is "+baseCost);
		System.out.println("tomas the addSpeed is "+addSpeed);
		System.out.println("tomas the addCost is "+addCost);
		System.out.println("tomas sthe percentile value is "+percentile);
			
		// Uses the default time zone, not the plan's time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(preGenDate);
		// Only the time of day changes, and no day is added. HOUR is the 12-hour field, so the
		// AM/PM half and the milliseconds are kept. For example, 00:00:00.000 becomes 02:10:00.000
		// on the same day, while 15:30:45.500 becomes 14:10:00.500.
		cal.set(Calendar.MINUTE, 10);
		cal.set(Calendar.SECOND, 00);
		cal.set(Calendar.HOUR, 2);
		// the new start index is derived from the generation date
		long newStartIndex = cal.getTimeInMillis();
		Date maxgenVal = new Date(newStartIndex);
		System.out.println("The start index by adding one day is   " + maxgenVal);
		long endindex = -1;
		try {
			Row costRow = new Row("BillCostDetails");
			costRow.set("PLAN_ID", new Integer(planID));
			costRow.set("START_INDEX", new Long(newStartIndex));
			costRow.set("END_INDEX", new Long(endindex));
			costRow.set("BASE_SPEED", new Long(baseSpeed));
			costRow.set("BASE_PRICE", new Double(baseCost));
			costRow.set("ADD_SPEED", new Long(addSpeed));
			costRow.set("ADD_PRICE", new Double(addCost));
			costRow.set("PERCENTILE", new Integer(percentile));
			DataObject dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			dObj.addRow(costRow);
			//Add into CostDetails and TaxInfo table.
			new BillPlanConfig().addTaxInfo(dObj, cb.getTaxBeanList());
			NetFlowPersistenceRemote.getPersistence().add(dObj);
		} catch (Exception e) {
			System.out.println("Error occoured while inserting the rows in billcost details table ");
			e.printStackTrace();
		}

	}

	/**
	 * This method is used for replacing the all the values of a  CostDetails
	 * by directly updating the Row in the table containing the particular 
	 * PlanID and also end_index value as -1.
	 * 
	 * @param cb
	 *            <code>CostDetailsBean</code> which contains the cost detail 
	 *				information.
	 * @param preGenDate
	 *            represents the previous Generation date value.
	 */
	public void replaceCostDetailsRow(CostDetailsBean cb, long preGenDate)
	{
		System.out.println("Tomas it enters the replaceCostDetailsRow method");
		int planID = cb.getplanID();
		long baseSpeed = cb.getbaseSpeed();
		double baseCost = cb.getbaseCost();
		long addSpeed = cb.getaddSpeed();
		double addCost = cb.getaddCost();
		int percentile = cb.getpercentile();
		
		// Only the plan's open row (END_INDEX -1) is changed. START_INDEX and END_INDEX keep their
		// values.
		String query1 = "UPDATE BillCostDetails SET  BASE_SPEED = ?  , " +
				"BASE_PRICE = ? , ADD_SPEED = ? , ADD_PRICE = ? , PERCENTILE =? WHERE PLAN_ID = ? and END_INDEX = -1";
		
		LinkedList whereCri = new LinkedList();
		// Values are bound in placeholder order: base speed, base price, add speed, add price,
		// percentile, and last the plan ID.
		whereCri.add(baseSpeed);
		whereCri.add(baseCost);
		whereCri.add(addSpeed);
		whereCri.add(addCost);
		whereCri.add(percentile);
		whereCri.add(planID);
		
		DBQueryUtil.getInstance().executeUpdate(query1, whereCri);

	}

	/***************************************************************************
	 * This method is used to get the maximum Generation Date in the
	 * BillMetaTable. The date in the metatable is the date at which the bill
	 * has been generated last time for the devices.
	 * 
	 * @param planID
	 *            Integer value which corresponds to the PlanID
	 * @param endIndex
	 *            when -1, only entries with END_INDEX = -1 are considered
	 * @return Long value which represents the maximum generation date
	 */
	public long getMaxGenDate(int planID, int endIndex) 
	{
		String query = "SELECT MAX(GEN_DATE) from BillMetaTable WHERE PLAN_ID = ? ";
		// Any endIndex other than -1 makes the query consider all of the plan's rows.
		if(endIndex== -1)
			query=query+" and END_INDEX = -1";
		nfLogger.finer("The query to get the max generation date for modifying cost details is  " + query);
		LinkedList whereCri = new LinkedList();
		whereCri.add(planID);
		String gen_date = DBQueryUtil.getInstance().executeQueryForSingleValue(query, whereCri);
		// Stays 0 when the plan has no meta table rows, because MAX then yields null. A
		// non-numeric value makes Long.valueOf throw.
		long maxGenDate = 0;
		if (gen_date != null) {
			nfLogger.finer("The max generation date in the modification page from DBquery util "
			    + gen_date);
			maxGenDate = Long.valueOf(gen_date);
		}
		Date maxgenVal = new Date(maxGenDate);
		nfLogger.finer("The max generation date in the modification page is " + maxgenVal);
		return maxGenDate;

	}

	/***************************************************************************
	 * This method is used to remove the associated Device IDs from the Bill
	 * plan configuration at runtime. The input to this method will be an
	 * collection of DeviceIDs.
	 * 
	 * @param idList
	 *            <code>Vector</code> object containing the Ids whose bill plan
	 *            associations need to be removed.
	 */

	public void deleteAssociatedIDs(Vector idList) 
	{
		//Gets the billplan information from the database.
		BillPlanConfig bpConfig = new BillPlanConfig();
		LinkedHashMap bpHash = bpConfig.getBillPlanInfo(-1);

		// Must be read before deleteDeviceMap runs. After the delete, BillDeviceMap would no
		// longer hold the plan-to-device pairs.
		HashMap bpMap = getBillDeviceMapEntries(idList);

		deleteDeviceMap(idList);
		if (!idList.isEmpty()) {
			deleteAlertMap(idList);
		}

		BillTaskHandler bHandler = new BillTaskHandler();
		Iterator itr = bpMap.keySet().iterator();
		while (itr.hasNext()) {
			int planID = (Integer) itr.next();
			// A plan ID missing from bpHash gives null here, and setRemovedIDS then throws.
			BillPlanBean bpBean = (BillPlanBean) bpHash.get(planID);
			Vector removeIDS = (Vector) bpMap.get(planID);
			bpBean.setRemovedIDS(removeIDS);
			// Calculates bill based on the set of removedIDS and update the
			// MetaTable with the generated
			// Date as the EndIndex.
		    bHandler.billCostCalculate(bpBean, "modify");
		}
	}

	/***************************************************************************
	 * This method is used to get the information from the BillDeviceMap table
	 * and this information is used for changing the bill
	 * configuration/generation for the given set of devices id at runtime.
	 * 
	 * @param idList
	 *            <code>Vector</code> object containing the Ids(Separated
	 *            based on various types) whose bill plan associations needs to
	 *            be removed.
	 * @return <code>HashMap</code> object which consists of the information
	 *         from the billdevicemap for a set of device Ids.
	 */
	public HashMap getBillDeviceMapEntries(Vector idList) {
		HashMap bpMap = new HashMap();
		// idList must hold only Strings, or toArray throws ArrayStoreException.
		String[] forms = (String[]) idList.toArray(new String[idList.size()]);
        String tableName = "BillDeviceMap";
		SelectQuery billPlanInfo = new SelectQueryImpl(new Table(tableName));
		billPlanInfo.addSelectColumn(new Column(null, "*"));
		Criteria criteria = new Criteria(new Column(tableName, "DEVICE_ID"), forms, QueryConstants.IN);
		billPlanInfo.setCriteria(criteria);

		try {
			nfLogger.finer("The select query in the bill plan config is "
		    + RelationalAPI.getInstance().getSelectSQL(billPlanInfo));
			DataObject queryDO = NetFlowPersistenceRemote.getPersistence().get(billPlanInfo);
			// The result maps each Integer plan ID to a Vector of device ID strings. A device
			// mapped to several plans appears under each of them.
			Iterator billPlanDetails = queryDO.getRows(tableName);

			while (billPlanDetails.hasNext()) {
				Row bDetailsRow = (Row) billPlanDetails.next();
				int planID = (Integer) bDetailsRow.get("PLAN_ID");
				int devID = (Integer) bDetailsRow.get("DEVICE_ID");
				Vector removeIDS = null;
				if (bpMap.containsKey(planID)) {
					removeIDS = (Vector) bpMap.get(planID);
				} else {
					removeIDS = new Vector();
				}
				removeIDS.add(Integer.toString(devID));
				bpMap.put(planID, removeIDS);
			}

		} catch (Exception e) {
			System.out.println("Exception occoured while  retrieving information from billdevicemap table");
			e.printStackTrace();
		}
		return bpMap;
	} // end of getBillDeviceMapEntries method()

	/***************************************************************************
	 * This method is used to add/updates an alert percentage value for the
	 * existing or modified bill plan Configuration bean <code>BillPlanBean</code>
	 * as requested by the user.In this method the alert percentage value entry
	 * for the respective plan Iden alone gets changed.Email related parameter
	 * updates are also taken in considerartion in this method.
	 * 
	 * @param bpBean
	 *            <code>BillPlanBean</code> Bean object which contains values
	 *            to be added/updated with the database(either new or existing
	 *            one).
	 * @param newAlertPercentage
	 *            <code>newAlertPercentage</code> New alertpercentage
	 *            parameter passed as an int value.
	 */
	public void updateAlertPercentageEmailValue(BillPlanBean bpBean, int newAlertPercentage) {
		String tableName = "BillPlan";

		int planID = bpBean.getplanID();
		String emailID = bpBean.getEmailID();
		String emailSubject = bpBean.getEmailSubject();

		UpdateQueryImpl updateMetaTable = new UpdateQueryImpl(tableName);
		updateMetaTable.setCriteria(new Criteria(new Column(tableName, "PLAN_ID"), planID, QueryConstants.EQUAL));
		updateMetaTable.setUpdateColumn("ALERT_PERCENTAGE", newAlertPercentage);
		updateMetaTable.setUpdateColumn("PLAN_EMAILID", emailID);
		updateMetaTable.setUpdateColumn("PLAN_EMAILSUBJECT", emailSubject);

		try {
			NetFlowPersistenceRemote.getPersistence().update(updateMetaTable);
	    } catch (Throwable t)  {
			System.out.println("Error occoured while updating the billthe alert percentage in bill plan"); 
			t.printStackTrace();
			throw new RuntimeException(t);
		}
	} // end of updateAlertPercentageEmailValue method()

	/***************************************************************************
	 * This method is used to check the validations and call the Update method
	 * for the existing or modified bill plan Configuration bean bpBean
	 * <code>BillPlanBean</code> as requested by the user.
	 * 
	 * <pre>
	 *                 1. If no alert percentage existed before, alert map entries are added for all the IDs of the plan.
	 *                 2. If the alert percentage is removed (-1), the alert map entries of the plan are deleted.
	 *                 3. If the alert percentage is changed, the email sent flag is reset.
	 * </pre>
	 * 
	 * @param bpBean
	 *            <code>BillPlanBean</code> Bean object which contains values
	 *            to be added/updated with the database(either new or existing
	 *            one).
	 * @param newAlertPercentage
	 *            <code>newAlertPercentage</code> New alert percentage
	 *            parameter passed as an int value.
	 */

	public void updateAlertandEmailValues(BillPlanBean bpBean, int newAlertPercentage) {
		// Read before any change. The bean is only updated inside the branches below.
		int preAlertPercentage = bpBean.getAlertPercentage();
		// If the user in the modify page changes alert percentage and email
		// info
		updateAlertPercentageEmailValue(bpBean, newAlertPercentage);
		int splanID = bpBean.getplanID();
		if (preAlertPercentage != newAlertPercentage) { // if its equal return.
			if (preAlertPercentage == -1 && newAlertPercentage != -1) { // Add
				                                                          // case
				bpBean.setAlertPercentage(newAlertPercentage);

				// All the IDs of the plan are added into the Alertmap table.

				Vector ifIDColl = bpBean.getifIDColl();
				Vector ipIDColl = bpBean.getipIDColl();
				Vector bussIDColl = bpBean.getbussIDColl();
				// All three collections go into ifIDColl. Every entry must be a numeric string,
				// since addModifiedAlertMapEntries parses each one.
				ifIDColl.addAll(ipIDColl);
				ifIDColl.addAll(bussIDColl);
				addModifiedAlertMapEntries(splanID, ifIDColl);

			} else if (preAlertPercentage != -1 && newAlertPercentage == -1) { // delete
				                                                                 // case
				bpBean.setAlertPercentage(newAlertPercentage);
				deleteAlertMap(splanID);
			} else if (preAlertPercentage != -1 && newAlertPercentage != -1 && preAlertPercentage != newAlertPercentage) {
				bpBean.setAlertPercentage(newAlertPercentage);
				// The EMAIL_SENT flags are cleared so that alerts fire again for the new
				// threshold.
				resetEmailFlag(bpBean);
			}
		}

	}

	/***************************************************************************
	 * This method is used for inserting new IDS at runtime into the Bill plan
	 * Alert table for a given planId and NewIDS vector object.
	 * 
	 * @param planID
	 *            The uniquely generated planID for the existing plan.
	 * @param newIDS
	 *            Vector object containing InterfaceIds/Node/Forwarder ids.
	 * 
	 */

	public void addModifiedAlertMapEntries(int planID, Vector newIDS) {
		try {
			boolean defaultEmailValue = false;

			DataObject dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			// A null or empty vector adds nothing. Rows start with EMAIL_SENT false. A parse
			// failure is caught before the add, so nothing is written.
			if (newIDS != null && newIDS.size() > 0) {
				for (int i = 0; i < newIDS.size(); i++) {
					Row alertMap = new Row("BillAlertMap");

					int devID = Integer.parseInt((String) newIDS.get(i));

					alertMap.set("PLAN_ID", new Integer(planID));
					alertMap.set("DEVICE_ID", new Integer(devID));
					alertMap.set("EMAIL_SENT", new Boolean(defaultEmailValue));
					dObj.addRow(alertMap);
				}
				NetFlowPersistenceRemote.getPersistence().add(dObj);
			}

		} catch (Exception e) {
			System.out.println("Error occoured while preparing the insert statement for bill device map ");
			e.printStackTrace();
		}
	} // end of the addModifiedAlertMapEntries() method.


	/***************************************************************************
	 * This method is used to delete the entries from the BillPlan Alert map
	 * table for the corresponding deviceIds given in the vector Object.
	 * @param removedIDS Vector object containing Device ids.
	 */

	public void deleteAlertMap(Vector removedIDS) {
		// Expects a non-null vector. Rows are deleted by device ID for every plan, not only one
		// plan.
		LinkedList whereCri = new LinkedList();

		StringBuffer sb = new StringBuffer();
		sb.append("delete from BillAlertMap where DEVICE_ID in ");
		sb.append(" ( ");
		for (int jj = 0; jj < removedIDS.size(); jj++) {
			if (jj > 0) {
				sb.append(" , ");
			}
			whereCri.add(Integer.parseInt((String) removedIDS.get(jj)));
			sb.append(" ? ");
		}

		sb.append(" ) ");
		nfLogger.finer("the query to delete the alermap entries for removed IDS are " + sb.toString());
		DBQueryUtil.getInstance().executeUpdate(sb.toString(), whereCri);

	}

	/***************************************************************************
	 * This method is used for resetting the Email sent flag of all the
	 * entries of the plan in the Alerttable, so that the alert is triggered
	 * again for the changed threshold.
	 * @param bpBean The bill plan whose email sent flags are reset.
	 */

	public void resetEmailFlag(BillPlanBean bpBean) {
		String tableName = "BillAlertMap";
		boolean defaultEmailValue = false;
		int planID = bpBean.getplanID();

		UpdateQueryImpl updateAlertTable = new UpdateQueryImpl(tableName);
		updateAlertTable.setCriteria(new Criteria(new Column(tableName, "PLAN_ID"), planID, QueryConstants.EQUAL));
		// Clears the flag for every device of the plan.
		updateAlertTable.setUpdateColumn("EMAIL_SENT", defaultEmailValue);

		try {
			NetFlowPersistenceRemote.getPersistence().update(updateAlertTable);
		} catch (Throwable t) {
			System.out.println("Error occoured while updating the email sent flag in billalertmap");
			t.printStackTrace();
		}
	}

	/***************************************************************************
	 * This method is used to delete the entries from the BillPlan Alert map
	 * table(BillAlertMap) for the corresponding plan id mentioned in the input.
	 * @param planID The uniquely generated planID for the existing plan.
	 */

	public void deleteAlertMap(int planID) {
		LinkedList whereCri = new LinkedList();
		String delQuery = "DELETE FROM BillAlertMap WHERE PLAN_ID =? ";
		whereCri.add(planID);
		nfLogger.finer("the query to delete the alermap entries for a single bill plan " + delQuery);
		DBQueryUtil.getInstance().executeUpdate(delQuery, whereCri);

	}

	/***************************************************************************
	 * This method is used to mark the email sent flag as true for the
	 * given device id.
	 * 
	 * @param devID
	 *            Id of the device.
	 */

	public void markEmailFlag(int devID) {
		String tableName = "BillAlertMap";
		boolean emailSent = true;

		UpdateQueryImpl updateAlertTable = new UpdateQueryImpl(tableName);
		// Matches on device ID only, so the flag is set for that device in every plan it belongs
		// to.
		updateAlertTable.setCriteria(new Criteria(new Column(tableName, "DEVICE_ID"), devID, QueryConstants.EQUAL));
		updateAlertTable.setUpdateColumn("EMAIL_SENT", emailSent);

		try {
			NetFlowPersistenceRemote.getPersistence().update(updateAlertTable);
		} catch (Throwable t) {
			System.out.println("Error occoured while updating the email sent flag in billalertmap");
			t.printStackTrace();
		}
	}

}// end of class
