/*
 * Maintains a billing plan's device, alert and cost records when the plan is edited or devices are
 * removed. updateBillPlan first deletes the plan's BillDeviceMap and BillAlertMap rows for removed
 * devices and runs a cost recalculation. It then stores open BillMetaTable rows, BillDeviceMap
 * rows and, when alerts are on, BillAlertMap rows for new devices. modifyCostDetails either
 * overwrites the open BillCostDetails row or closes it at the plan's generation time and adds a
 * successor row. Device IDs travel as Vectors of decimal strings and are parsed to long before
 * each query.
 */
package com.adventnet.netflow.billing;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
 * Holds no state other than a timestamp, so one instance can serve several edits as long as each
 * call refreshes that timestamp first.
 */
public class BillPlanModify {
    
    /**
     * Epoch milliseconds used as START_INDEX for new BillMetaTable rows and as the closing
     * END_INDEX and GEN_DATE in updateMetaTableEntries; refreshed by the constructor,
     * genCurrentTime and each updateBillPlan call.
     */
    private long currenttime;
    
    public BillPlanModify(){
        genCurrentTime();
    }
    
    /**
     * Shared by every instance; the generated SQL and table names are logged at FINER only.
     */
    private static Logger nfLogger    = Logger.getLogger("com.adventnet.netflow"); 
    
    public void genCurrentTime() {
		currenttime=System.currentTimeMillis();		
	}
    
    /**
     * Applies one plan edit in two stages: removals first, then additions. Removed and new IDs
     * must be decimal strings. Any exception, including the RuntimeException from
     * addModifiedMetatableEntry, is printed and swallowed, so callers get no failure signal.
     */
    public void updateBillPlan(BillPlanBean bp,Vector removedIDS,Vector newIDS,long devType) {
        
    	
        // Taking the time here rather than relying on the constructor makes each edit stamp its
        // new meta rows with the moment of that edit.
        currenttime=System.currentTimeMillis();   
        // -1 means alerts are off for the plan, so no BillAlertMap rows are written for new
        // devices.
        long alertPercentage = bp.getAlertPercentage();
               
        DataObject dObj = null;
        try{
        	                 
        long planID = bp.getplanID() ; 
        // The removed IDs are stored on the bean before billCostCalculate runs, so the "modify"
        // recalculation can see which devices left the plan.
        bp.setRemovedIDS(removedIDS);
        
        BillTaskHandler bHandle = new BillTaskHandler();
        
        if(removedIDS!=null && removedIDS.size()>0){
            // Both deletes are limited to this plan, so a device kept in other plans keeps its
            // rows there.
            deletePlanDeviceRows("BillDeviceMap",removedIDS,planID);
            deletePlanDeviceRows("BillAlertMap",removedIDS,planID);
            bHandle.billCostCalculate(bp,"modify");
            
        }         
        
        if(newIDS!=null && newIDS.size()>0 ){
           
        	// Meta rows and device map rows are merged into one DataObject so that a single add
        	// call persists both sets.
        	dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
        	
        	DataObject dObj1 = addModifiedMetatableEntry(bp,newIDS,currenttime);
        	dObj.merge(dObj1);
        	
        	DataObject dObj2 = addModifiedDeviceMapEntries(planID, newIDS,devType);
        	dObj.merge(dObj2);
            
            NetFlowPersistenceRemote.getPersistence().add(dObj);
            
        	
           // Alert rows go in a separate add after the device rows, so a failure here leaves the
           // device map and meta rows already stored.
           if(alertPercentage!=-1){
        	addModifiedAlertMapEntries(planID, newIDS);
            }          
            
        }
        
        }
        catch(Exception e) {
            System.out.println("Exception occoured while  updating a bill plan");
            e.printStackTrace();
        }
                
    }
    
    /**
     * Deletes BillDeviceMap rows for the given devices in every plan, not just one. Returns at
     * once on null or empty input, because an empty IN list would not form valid SQL. For
     * ["5","7"] it builds "delete from BillDeviceMap where DEVICE_ID in  (  ?  , ? ) " with
     * parameters [5, 7].
     */
    private void deleteDeviceMap(Vector removedIDS){
    	if(removedIDS==null || removedIDS.isEmpty()){
    		return;
    	}
    	StringBuffer sb = new StringBuffer();
    	LinkedList<Long> whereCri = new LinkedList();
        sb.append("delete from BillDeviceMap where DEVICE_ID in " );
        int jj=0;
        // The first ID gets a bare placeholder and the loop adds ", ?" for each later one, keeping
        // the placeholder count equal to the parameter count.
        whereCri.add(Long.parseLong((String)removedIDS.get(0)));
        sb.append( " (  ? " );
        for(jj=1;jj<removedIDS.size();jj++){
            whereCri.add(Long.parseLong((String)removedIDS.get(jj)));
        	sb.append( " , ?");            
        }
        sb.append( " ) ");
        
        nfLogger.finer("the query to update the bill metatable for the removed IDS are " + sb.toString() );
        
        DBQueryUtil.getInstance().executeUpdate(sb.toString(),whereCri) ;     
   
    }
    
    /**
     * Deletes one plan's rows for the given devices from the named table. tableName is
     * concatenated into the SQL, while every value is bound. Example: plan 3 with IDs ["5","7"]
     * binds [3, 5, 7] against "PLAN_ID = ? and DEVICE_ID in (  ?  , ?  ) ". The vector must be
     * non-empty; updateBillPlan checks this first.
     */
    private void deletePlanDeviceRows(String tableName,Vector removedIDS,long planID){
    	LinkedList<Long> whereCri = new LinkedList();
    	StringBuffer sb = new StringBuffer("delete from " + tableName + " where PLAN_ID = ? and DEVICE_ID in ( ");
    	// PLAN_ID is added before the device IDs because its placeholder comes first in the SQL.
    	whereCri.add(planID);
    	for(int jj=0;jj<removedIDS.size();jj++){
    		sb.append(jj>0 ? " , ? " : " ? ");
    		whereCri.add(Long.parseLong((String)removedIDS.get(jj)));
    	}
    	sb.append(" ) ");
    	DBQueryUtil.getInstance().executeUpdate(sb.toString(),whereCri) ;
    }
    
    /**
     * Closes the plan's open meta rows (END_INDEX = -1) for the given devices by setting END_INDEX
     * and GEN_DATE to currenttime. Those two values and planID are written into the SQL text, and
     * only the device IDs are bound.
     */
    private void updateMetaTableEntries(Vector removedIDS,long planID){
    	StringBuffer sb = new StringBuffer();
    	LinkedList<Long> whereCri = new LinkedList();
        sb.append("update BillMetaTable set END_INDEX = " + currenttime + " ,  GEN_DATE = " + currenttime + " where PLAN_ID = " + planID + " and END_INDEX = -1 and DEVICE_ID in" );
        sb.append( " ( " );
        int jj=0;
        for(jj=0;jj<removedIDS.size();jj++){
        	if(jj>0){
        		sb.append( " , ");
        	}
            whereCri.add(Long.parseLong((String)removedIDS.get(jj)));
            sb.append( " ? " );
        }
        sb.append( " ) ");
        
        nfLogger.finer("the query to update the bill metatable for the removed IDS are " + sb.toString() );
        
        DBQueryUtil.getInstance().executeUpdate(sb.toString(),whereCri) ;     
    }
    
    /**
     * Uses a billGenTime of 0, which is passed unchanged to BillPlanConfig's generation-date and
     * table-name lookups.
     */
    public DataObject addModifiedMetatableEntry(BillPlanBean bp,Vector devIDS,long startIndex)
    {
    	 return addModifiedMetatableEntry(bp, devIDS, startIndex, 0L);
    }
    
    /**
     * Builds, but does not persist, one BillMetaTable row per device. Each row is opened at
     * startIndex with END_INDEX -1 and shares a single GEN_DATE. Any failure is wrapped in a
     * RuntimeException, so the caller gets no partly filled DataObject.
     */
    public DataObject addModifiedMetatableEntry(BillPlanBean bp,Vector devIDS,long startIndex,long billGenTime){
    	
    	long planID = bp.getplanID();
    	long planPeriod = bp.getplanPeriod();
    	long genDate = bp.getgenDate() ;              
        long genMonth = bp.getgenMonth() ; 
        DataObject dObj=null;
        try{
        
        dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
        
        long devIDsize = devIDS.size();      
        
        BillPlanConfig bpConfig = new BillPlanConfig();
        
        // The generation time depends only on the plan schedule, the time zone and billGenTime, so
        // it is computed once outside the device loop.
        Calendar cal = bpConfig.getGenDate(genMonth,genDate,planPeriod,bp.getTimeZone(),billGenTime);
        
        long genTime = cal.getTimeInMillis();
        
        long endindex = -1;
        
        for(int i=0;i<devIDsize;i++){
            
            Row metaRow = new Row("BillMetaTable");
            
            long devID = Long.parseLong ( (String) devIDS.get(i)  );      
            
            metaRow.set("PLAN_ID",planID);
            metaRow.set("DEVICE_ID",devID);
            metaRow.set("START_INDEX",startIndex);
            metaRow.set("END_INDEX",endindex);
            metaRow.set("GEN_DATE",genTime);
                
            String tablename = bpConfig.getTableName(devID,planID,billGenTime);
            
            // The per-device table's create statement runs here, right away, while the meta row
            // itself is stored only when the caller adds the returned DataObject.
            DBQueryUtil.getInstance().executeUpdate(bpConfig.getCreateTableQuery(tablename),null);
                
            nfLogger.finer("The table name  is " + tablename + " for the dev id " + devID + " for the billplan iD " + planID + " startIndex:"+startIndex);
            
            metaRow.set("TABLE_NAME",tablename);
            dObj.addRow(metaRow);
               
        }
        
        }
        catch(Exception e){
        	System.out.println("Error occoured while preparing the insert statement for bill metatable");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        
     return dObj;
		        
    }
    
    /**
     * Builds BillDeviceMap rows that tag each new device with the given type; persisting them is
     * left to the caller. On error the exception is printed and the DataObject built so far is
     * returned.
     */
    private DataObject addModifiedDeviceMapEntries(long planID,Vector newIDS,long devType) {
    	
    	DataObject dObj = null;
		
    	try{
    		dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
    		
    		if(newIDS!=null&&newIDS.size()>0)
    		{
		for(int i=0;i<newIDS.size();i++){				
			Row deviceMap = new Row("BillDeviceMap");
			
			long devID = Long.parseLong( (String) newIDS.get(i)  ) ;
			deviceMap.set("PLAN_ID",planID);
			deviceMap.set("DEVICE_ID",devID);
			deviceMap.set("DEVICE_TYPE",devType);
			
			dObj.addRow(deviceMap);				
		 }
    		}	
		}
    	catch(Exception e){
    		System.out.println("Error occoured while preparing the insert statement for bill device map ");
            e.printStackTrace();			
		}		
		return dObj;		
    }    
        
    /**
     * Compares the open cost row's START_INDEX with the plan's generation time (preGenDate). If
     * the row starts at or after that time, it is overwritten in place and its tax rows are
     * replaced under END_INDEX -1. Otherwise the row is closed at preGenDate and a new row is
     * added.
     */
    public void modifyCostDetails(BillPlanBean bp,CostDetailsBean cb) throws DataAccessException{
    	long planID = cb.getplanID();
    	System.out.println("The plan ID in the billmodify is " + planID);
    	long planPeriod = bp.getplanPeriod();
    	long genDate = bp.getgenDate()  ;            
        long genMonth = bp.getgenMonth()  ; 
        BillPlanConfig bpConfig = new BillPlanConfig();
        // This call has no billGenTime argument, unlike the one in addModifiedMetatableEntry.
        Calendar cal = bpConfig.getGenDate(genMonth,genDate,planPeriod,bp.getTimeZone());
        long preGenDate = cal.getTimeInMillis();
        long start_index = cb.getStartIndex();
        Date maxgenVal = new Date(preGenDate);
        System.out.println("The max generation date    " + maxgenVal);
        Date startgenVal = new Date(start_index);
        System.out.println("The start index before modification   " + startgenVal);
        if(start_index >= preGenDate){
        	
           // The tax rows are replaced before the cost row is overwritten. The else branch adds
           // tax rows through addNewCostDetailsRow instead.
           new BillPlanConfig().deleteAndAddBillTaxInfo(planID,-1L, cb.getTaxBeanList());
           replaceCostDetailsRow(cb,preGenDate);
        }
        else if(start_index < preGenDate){
        	
           updateCostDetailsRow(cb,preGenDate);
           addNewCostDetailsRow(cb,preGenDate);
        }
    }
    
    /**
     * Closes every open cost row of the plan (END_INDEX = -1) by setting END_INDEX to preGenDate.
     * The parameter order [preGenDate, planID] matches the placeholders.
     */
    public void updateCostDetailsRow(CostDetailsBean cb,long preGenDate){
    	long planID = cb.getplanID();
    	String query = "UPDATE BillCostDetails SET END_INDEX = ? WHERE PLAN_ID =? and END_INDEX = -1";
		LinkedList whereCri = new LinkedList ();
		whereCri.add(preGenDate);
		whereCri.add(planID);
		DBQueryUtil.getInstance().executeUpdate(query,whereCri) ;
    }
    
    /**
     * Inserts the cost row that takes over once the old one is closed, with END_INDEX -1, together
     * with its tax rows in one add. Errors are printed, not rethrown, so a failed insert after
     * updateCostDetailsRow leaves the plan with no open cost row.
     */
    private void addNewCostDetailsRow(CostDetailsBean cb,long preGenDate){
    	long planID = cb.getplanID();
    	long baseSpeed = cb.getbaseSpeed();
    	double baseCost = cb.getbaseCost();
    	long addSpeed = cb.getaddSpeed();
    	double addCost = cb.getaddCost();
    	long percentile = cb.getpercentile();
    	System.out.println("robin the baseSpeed is " + baseSpeed);
    	System.out.println("robin the baseCost is " + baseCost);
    	System.out.println("robin the addSpeed is " + addSpeed);
    	System.out.println("robin the addCost is " + addCost);
    	System.out.println("robin sthe percentile value is "+ percentile);
    	
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(preGenDate);
    	
    	// The new start keeps preGenDate's day but moves to hh:10:00 with hour 2 in
    	// Calendar.HOUR's 12-hour field. So a preGenDate at 00:00:00.000 gives 02:10:00.000, a PM
    	// time gives 14:10, and milliseconds are kept.
    	cal.set(Calendar.MINUTE,10);
		cal.set(Calendar.SECOND,0);		
		cal.set(Calendar.HOUR,2);
		
		long newStartIndex = cal.getTimeInMillis();
		Date maxgenVal = new Date(newStartIndex);
	    System.out.println("The start index by adding one day is   " + maxgenVal);
    	long endindex = -1;
    	try{         
        Row costRow = new Row("BillCostDetails");
        
        costRow.set("PLAN_ID",planID);
        costRow.set("START_INDEX",newStartIndex);
        costRow.set("END_INDEX",endindex);
        costRow.set("BASE_SPEED",baseSpeed);
        costRow.set("BASE_PRICE",baseCost);
        costRow.set("ADD_SPEED",addSpeed);
        costRow.set("ADD_PRICE",addCost);
        costRow.set("PERCENTILE",percentile);
    	
        DataObject dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
        dObj.addRow(costRow);
        
        // Tax rows join the same DataObject, so they are stored in the same add call as the cost
        // row.
        new BillPlanConfig().addTaxInfo(dObj,cb.getTaxBeanList());
        NetFlowPersistenceRemote.getPersistence().add(dObj);
        
    }
    	catch(Exception e){
    		System.out.println("Error occoured while inserting the rows in billcost details table ");
            e.printStackTrace();
    		
    	}
			
	}
        /**
         * Overwrites the pricing columns of the plan's open cost rows and leaves START_INDEX and
         * END_INDEX unchanged. preGenDate is not read. The five values and then planID are bound
         * in the same order as the placeholders.
         */
        public void replaceCostDetailsRow(CostDetailsBean cb,long preGenDate){
        	
        	System.out.println("Robin it enters the replaceCostDetailsRow method");
        	long planID = cb.getplanID();
        	long baseSpeed = cb.getbaseSpeed();
        	double baseCost = cb.getbaseCost();
        	long addSpeed = cb.getaddSpeed();
        	double addCost = cb.getaddCost();
        	long percentile = cb.getpercentile();
        	String query1 = "UPDATE BillCostDetails SET  BASE_SPEED = ?  , BASE_PRICE = ? , ADD_SPEED = ? , ADD_PRICE = ? , PERCENTILE =? WHERE PLAN_ID = ? and END_INDEX = -1";
        	LinkedList whereCri = new LinkedList ();
        	whereCri.add(baseSpeed);
        	whereCri.add(baseCost);
        	whereCri.add(addSpeed);
        	whereCri.add(addCost);
        	whereCri.add(percentile);
        	whereCri.add(planID);
        	DBQueryUtil.getInstance().executeUpdate(query1,whereCri) ;
        }
        
        /**
         * Returns the latest GEN_DATE in BillMetaTable for the plan, or 0 when no row matches. An
         * endIndex of -1 limits the search to open rows; any other value searches all of the
         * plan's rows. A non-numeric result throws NumberFormatException from Long.valueOf.
         */
        public long getMaxGenDate(long planID,long endIndex){
        	
        	String query = "SELECT MAX(GEN_DATE) from BillMetaTable WHERE PLAN_ID = ? ";
        	if(endIndex==-1){
        		query += " and END_INDEX = -1";
        	}
        	nfLogger.finer("The query to get the max generation date for modifying cost details is  " + query );
        	LinkedList whereCri = new LinkedList();
        	whereCri.add(planID);
        	String gen_date = DBQueryUtil.getInstance().executeQueryForSingleValue(query,whereCri);
        	long maxGenDate = 0 ;
        	if(gen_date != null){
        		nfLogger.finer("The max generation date in the modification page from DBquery util " +gen_date);
        		maxGenDate = Long.valueOf(gen_date).longValue();
        	}
                Date maxgenVal = new Date(maxGenDate);
                nfLogger.finer("The max generation date in the modification page is " + maxgenVal);
                return maxGenDate ;
            }
        
        /**
         * Removes the listed devices from every plan and then recalculates cost once per affected
         * plan, passing only that plan's removed devices. Elements must be Strings; toArray and
         * parsing rely on this.
         */
        public void  deleteAssociatedIDs(Vector idList){
        	BillPlanConfig bpConfig = new BillPlanConfig();
        	// Plan info and the device-to-plan grouping are read before deleteDeviceMap runs,
        	// because the mapping is gone afterwards. Every plan found must be in bpHash,
        	// otherwise bpBean is null.
        	LinkedHashMap bpHash = bpConfig.getBillPlanInfo(-1L);	        	
        	HashMap bpMap = getBillDeviceMapEntries(idList);
        	deleteDeviceMap(idList);
        	// deleteDeviceMap checks for an empty list itself, but deleteAlertMap does not, so the
        	// check is made here.
        	if(!idList.isEmpty()){
        		deleteAlertMap(idList);
        	}
        	BillTaskHandler bHandler = new BillTaskHandler();
        	Iterator itr = bpMap.keySet().iterator();
        	while(itr.hasNext()){
        		long planID = ((Long)itr.next()).longValue();
        		// Keys are autoboxed Longs, matching the Long keys built in
        		// getBillDeviceMapEntries.
        		BillPlanBean bpBean = (BillPlanBean)bpHash.get(planID);
        		Vector removeIDS = (Vector)bpMap.get(planID);
        		bpBean.setRemovedIDS(removeIDS);
        		bHandler.billCostCalculate(bpBean,"modify");
        	}        	
        }
        
        /**
         * Reads every BillDeviceMap row for the given devices and groups the device IDs, as
         * strings, under their PLAN_ID. Example: rows (1,5), (1,7), (2,5) give {1: ["5","7"], 2:
         * ["5"]}. On error the map built so far is returned.
         */
        public HashMap getBillDeviceMapEntries(Vector idList){
        	HashMap bpMap = new HashMap();
        	String[] forms = (String[]) (idList.toArray(new String[idList.size() ]) );
        	String tableName = "BillDeviceMap";
    		SelectQuery billPlanInfo = new SelectQueryImpl (new Table(tableName));
    		billPlanInfo.addSelectColumn(new Column(null,"*"));
    		// The criteria compares DEVICE_ID with the String array, so the values are passed in
    		// their string form.
    		Criteria criteria = new Criteria(new Column(tableName,"DEVICE_ID"),forms,8);
    		billPlanInfo.setCriteria(criteria);
    		
    		try{
    		nfLogger.finer("The select query in the bill plan config is " + RelationalAPI.getInstance().getSelectSQL(billPlanInfo));
    		DataObject queryDO = NetFlowPersistenceRemote.getPersistence().get(billPlanInfo);
            
    		Iterator billPlanDetails = queryDO.getRows(tableName);
            while(billPlanDetails.hasNext()){
            	Row bDetailsRow = (Row)billPlanDetails.next();
            	long planID = ((Long)bDetailsRow.get("PLAN_ID")).longValue();
            	long devID = ((Long)bDetailsRow.get("DEVICE_ID")).longValue();
            	Vector removeIDS = null;
            	if(bpMap.containsKey(planID)){
            	 removeIDS = (Vector)bpMap.get(planID);
            	}
            	else{
            		removeIDS = new Vector();
            	}
            	removeIDS.add(Long.toString(devID));
            	bpMap.put (planID ,removeIDS);
            }
            
    		}
    		
        	
           catch(Exception e){
        	System.out.println("Exception occoured while  retrieving information from billdevicemap table");
            e.printStackTrace();
        }
            
        	return bpMap;
        	
        	
        }
        
        /**
         * Writes the new alert percentage and the bean's email ID and subject to the plan's
         * BillPlan row. The bean's own alert percentage is left for the caller to update. Any
         * Throwable is rethrown as a RuntimeException.
         */
        public void updateAlertPercentageEmailValue(BillPlanBean bpBean,long newAlertPercentage){
        	String tableName = "BillPlan";
        	long planID = bpBean.getplanID();
        	String emailID = bpBean.getEmailID();
        	String emailSubject = bpBean.getEmailSubject();
        	UpdateQueryImpl updateMetaTable = new UpdateQueryImpl(tableName);
        	updateMetaTable.setCriteria( new Criteria (new Column(tableName,"PLAN_ID"),planID,0));
        	
        	updateMetaTable.setUpdateColumn("ALERT_PERCENTAGE",newAlertPercentage);
        	updateMetaTable.setUpdateColumn("PLAN_EMAILID",emailID);
        	updateMetaTable.setUpdateColumn("PLAN_EMAILSUBJECT",emailSubject);

            try {
				 NetFlowPersistenceRemote.getPersistence().update(updateMetaTable);
			} catch (Throwable t) {
				
				  System.out.println("Error occoured while updating the billthe alert percentage in bill plan");
				  t.printStackTrace();
				  throw new RuntimeException(t);
	        }
        	
        }        
        
        /**
         * The old percentage is read before BillPlan is updated. Email fields are written even
         * when the percentage is unchanged, and -1 means alerts are off. Example: a change from -1
         * to 80 creates alert rows, 80 to -1 deletes them, and 80 to 90 clears the plan's
         * EMAIL_SENT flags.
         */
        public void updateAlertandEmailValues(BillPlanBean bpBean,long newAlertPercentage){
        	long preAlertPercentage = bpBean.getAlertPercentage(); 
        	updateAlertPercentageEmailValue(bpBean,newAlertPercentage);
        	long splanID = bpBean.getplanID();
        	
        	if(preAlertPercentage!=newAlertPercentage){
        	    if(preAlertPercentage == -1 && newAlertPercentage != -1){        	    	
        	    	bpBean.setAlertPercentage(newAlertPercentage);
        	    	Vector ifIDColl = bpBean.getifIDColl();
        		Vector ipIDColl = bpBean.getipIDColl();
        		Vector bussIDColl = bpBean.getbussIDColl();
        	    	// The IP and business ID vectors are appended to the vector returned by
        	    	// getifIDColl, so that one combined list receives alert rows.
        	    	ifIDColl.addAll(ipIDColl);
        	    	ifIDColl.addAll(bussIDColl);
        	    	addModifiedAlertMapEntries(splanID, ifIDColl);
    		}
    		else if (preAlertPercentage != -1 && newAlertPercentage == -1){    			
    			bpBean.setAlertPercentage(newAlertPercentage);
    			deleteAlertMap(splanID);
    		}	
    		else if (preAlertPercentage != -1 && newAlertPercentage != -1 && preAlertPercentage != newAlertPercentage ){
    			bpBean.setAlertPercentage(newAlertPercentage);
    			resetEmailFlag(bpBean);
    		}
        	} 
            
        }
        
        /**
         * Adds one BillAlertMap row per device with EMAIL_SENT false, all stored by one add call.
         * Null or empty input stores nothing. Errors are printed and swallowed.
         */
        public void addModifiedAlertMapEntries(long planID,Vector newIDS) {
            try{
            	boolean defaultEmailValue = false;
            	DataObject dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            	if(newIDS!=null&&newIDS.size()>0){
                    for(int i=0;i<newIDS.size();i++){                                               
                              Row alertMap = new Row("BillAlertMap");
                                   
                              long devID = Long.parseLong( (String) newIDS.get(i)  ) ;
                              alertMap.set("PLAN_ID",planID);
                              alertMap.set("DEVICE_ID",devID);
                              alertMap.set("EMAIL_SENT", defaultEmailValue);
                              dObj.addRow(alertMap);                             
                    } 
                NetFlowPersistenceRemote.getPersistence().add(dObj);  
            	}  
                   }
            catch(Exception e){
                System.out.println("Error occoured while preparing the insert statement for bill device map ");
                e.printStackTrace();
            }
     
        }
               
        /**
         * Deletes alert rows for the given devices across all plans. The vector must be non-empty,
         * because zero IDs produce an empty IN list.
         */
        public void deleteAlertMap(Vector removedIDS){
        	LinkedList<Long> whereCri = new LinkedList();
        	StringBuffer sb = new StringBuffer();
            sb.append("delete from BillAlertMap where DEVICE_ID in " );
            sb.append( " ( " );
            int jj=0;
            for(jj=0;jj<removedIDS.size();jj++){
                if(jj>0){
                    sb.append( " , ");
                }
            	whereCri.add(Long.parseLong((String)removedIDS.get(jj)));
                sb.append( " ? " );
            }
            sb.append( " ) ");
            
            nfLogger.finer("the query to delete the alermap entries for removed IDS are " + sb.toString() );
            
            DBQueryUtil.getInstance().executeUpdate(sb.toString(),whereCri) ;     
       
        }
        
        /**
         * Sets EMAIL_SENT to false on every alert row of the plan. Failures are printed but not
         * rethrown, unlike updateAlertPercentageEmailValue.
         */
        public void resetEmailFlag(BillPlanBean bpBean){
        	String tableName = "BillAlertMap";
        	boolean defaultEmailValue = false;
        	long planID = bpBean.getplanID();
        	UpdateQueryImpl updateAlertTable = new UpdateQueryImpl(tableName);
        	updateAlertTable.setCriteria( new Criteria (new Column(tableName,"PLAN_ID"),planID,0));
        	
        	updateAlertTable.setUpdateColumn("EMAIL_SENT",defaultEmailValue);

            try {
				 NetFlowPersistenceRemote.getPersistence().update(updateAlertTable);
			} catch (Throwable t) {
				
				  System.out.println("Error occoured while updating the email sent flag in billalertmap");
				  t.printStackTrace();
	        }
        	
        }                
        
        /**
         * Overload that drops every alert row of one plan, used when alerts are turned off.
         */
        public void deleteAlertMap(long planID){
        	LinkedList<Long> whereCri = new LinkedList();
            String delQuery = "DELETE FROM BillAlertMap WHERE PLAN_ID =? ";
            whereCri.add(planID);
            nfLogger.finer("the query to delete the alermap entries for a single bill plan " + delQuery );
            DBQueryUtil.getInstance().executeUpdate(delQuery,whereCri) ;    
        }
        
        /**
         * Sets EMAIL_SENT to true for the device's alert rows in every plan it belongs to, because
         * the criteria is on DEVICE_ID alone. Errors are printed, not rethrown.
         */
        public void markEmailFlag(long devID ){
        	String tableName = "BillAlertMap";
        	boolean emailSent = true ;
        	UpdateQueryImpl updateAlertTable = new UpdateQueryImpl(tableName);
        	updateAlertTable.setCriteria( new Criteria (new Column(tableName,"DEVICE_ID"),devID,0));
        	
        	updateAlertTable.setUpdateColumn("EMAIL_SENT",emailSent);

            try {
				 NetFlowPersistenceRemote.getPersistence().update(updateAlertTable);
			} catch (Throwable t) {
				
				  System.out.println("Error occoured while updating the email sent flag in billalertmap");
				  t.printStackTrace();
	        }
        	
        }                   

}
