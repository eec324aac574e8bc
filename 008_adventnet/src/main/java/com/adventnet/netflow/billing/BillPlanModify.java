/*
 * Maintains existing bill plans in the database: which devices belong to a plan, its cost-detail
 * history and its alert settings. updateBillPlan removes departed devices from BillDeviceMap and
 * BillAlertMap for that plan and has BillTaskHandler recalculate cost, then writes new
 * BillMetaTable and BillDeviceMap rows in one add and, when alerts are on, BillAlertMap rows. Open
 * rows are marked by END_INDEX -1, and an alert percentage of -1 means alerts are off. The
 * currenttime field is the shared timestamp for metatable rows, so it must be refreshed before
 * addModifiedMetatableEntry is called on its own. Most catch blocks print the error and continue;
 * the ones in addModifiedMetatableEntry and updateAlertPercentageEmailValue rethrow it.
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

public  class BillPlanModify {
	
	/**
	 * Epoch milliseconds used as START_INDEX of new BillMetaTable rows and as END_INDEX and
	 * GEN_DATE when open rows are closed. It is set at construction, by genCurrentTime and at the
	 * start of updateBillPlan, so a direct caller of addModifiedMetatableEntry gets whatever time
	 * was last stored.
	 */
	private long currenttime;
	public BillPlanModify(){
		genCurrentTime();
	}
	private static Logger nfLogger = Logger.getLogger( "com.adventnet.netflow" );
	
	public void genCurrentTime(){
		currenttime = System.currentTimeMillis();
	}
	
	/**
	 * Applies a membership change to a plan, removals first, then additions. Both vectors hold
	 * device IDs as decimal strings, and a null or empty vector skips that half. devType is stored
	 * on each new BillDeviceMap row. Every exception is printed and swallowed, so the caller gets
	 * no failure signal, and a failure in the additions leaves the removals already done.
	 */
	public void updateBillPlan( BillPlanBean bp, Vector removedIDS,
			Vector newIDS, int devType){
		// Refreshing the shared timestamp here makes the new metatable rows start at the moment of
		// this call, not when the object was built.
		currenttime = System.currentTimeMillis();
		int alertPercentage = bp.getAlertPercentage();
		try {
			int planID = bp.getplanID();
			// Set before the removal branch, so the bean passed to billCostCalculate holds this
			// call's removed IDs, which may be null or empty.
			bp.setRemovedIDS( removedIDS );
			BillTaskHandler bHandle = new BillTaskHandler();
			if(( removedIDS != null ) && ( removedIDS.size() > 0 )) {
				// Both deletes are limited to this plan, so a device that also belongs to other
				// plans keeps its rows there.
				deletePlanDeviceRows( "BillDeviceMap", removedIDS, planID );
				deletePlanDeviceRows( "BillAlertMap", removedIDS, planID );
				
				// Cost is recalculated only when something was removed, with the mode "modify";
				// additions alone trigger no recalculation here.
				bHandle.billCostCalculate( bp, "modify" );
			}
			if(( newIDS != null) && ( newIDS.size() > 0 ) ) {
				// The metatable rows and device-map rows are merged into one DataObject and
				// written with a single add, so both tables receive the new devices in the same
				// call.
				DataObject dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
				
				// This call rethrows its failures as RuntimeException, which the outer catch
				// absorbs, so no additions are written. addModifiedDeviceMapEntries instead
				// swallows errors and may return only the rows it built before failing.
				DataObject dObj1 = addModifiedMetatableEntry( bp, newIDS );
                dObj.merge( dObj1 );
                
           		DataObject dObj2 = addModifiedDeviceMapEntries( planID, newIDS, devType );
                dObj.merge( dObj2 );
                NetFlowPersistenceRemote.getPersistence().add( dObj );
                
                // Alert rows are added only when the plan has a percentage set, in a separate add
                // after the merged one.
                if( alertPercentage != -1 ) {
                	addModifiedAlertMapEntries( planID, newIDS );
                }
			}
			
		} catch( Exception e) {
			System.out.println("Exception occoured while  updating a bill plan");
			e.printStackTrace();
		}		
	}
	
	 /**
	  * Deletes the devices from BillDeviceMap across every plan, unlike deletePlanDeviceRows,
	  * which is limited to one plan. Each ID is trimmed and parsed to int before it is
	  * concatenated, so a non-numeric entry throws NumberFormatException before any SQL runs.
	  * Example: [" 3", "7"] gives "delete from BillDeviceMap where DEVICE_ID in  ( 3 , 7 ) ".
	  */
	 private void deleteDeviceMap( Vector removedIDS ) {
	    	StringBuffer sb = new StringBuffer();
	    	sb.append( "delete from BillDeviceMap where DEVICE_ID in " );
	    	sb.append( " ( " );
	    	for( int jj = 0 ; jj < removedIDS.size(); jj++ ) {
	    		if( jj > 0 ) {
	    			sb.append( " , ");	
	    		}
	    		
	    		sb.append( Integer.parseInt( (( String ) removedIDS.get( jj )).trim() ) );
	    	}
	    	sb.append( " ) " );
	    	nfLogger.finer("the query to update the bill metatable for the removed IDS are "+sb.toString());
	    	DBQueryUtil.getInstance().executeUpdate( sb.toString() );
	    	
	    }
	 
	 /**
	  * Builds a parameterised delete with one placeholder per ID. whereCri holds the values in
	  * placeholder order, so planID goes first because its placeholder comes before the IN list.
	  * Example: plan 5 with IDs ["3", "7"] gives "PLAN_ID = ? and DEVICE_ID in (  ?  , ?  ) " with
	  * values [5, 3, 7]. tableName is concatenated, not bound, and updateBillPlan passes only
	  * fixed table names.
	  */
	 private void deletePlanDeviceRows( String tableName, Vector removedIDS, int planID ) {
	    	StringBuffer sb = new StringBuffer( "delete from " + tableName + " where PLAN_ID = ? and DEVICE_ID in ( " );
	    	LinkedList whereCri = new LinkedList();
	    	whereCri.add( planID );
	    	for( int jj = 0 ; jj < removedIDS.size(); jj++ ) {
	    		sb.append( jj > 0 ? " , ? " : " ? " );
	    		whereCri.add( Integer.parseInt( (( String ) removedIDS.get( jj )).trim() ) );
	    	}
	    	sb.append( " ) " );
	    	DBQueryUtil.getInstance().executeUpdate( sb.toString(), whereCri );
	 }

	// closes the open metatable entries of the removed IDs at the current time.
	  
	 private void updateMetaTableEntries( Vector removedIDS, int planID ) {
			StringBuffer sb = new StringBuffer();
	    	
	    	// Only rows with END_INDEX -1 are touched. END_INDEX and GEN_DATE both take the stored
	    	// currenttime, which is the time last refreshed, not necessarily the moment this runs.
	    	sb.append( "update BillMetaTable set END_INDEX = "+currenttime+" ,  GEN_DATE = "+currenttime+" where PLAN_ID = "+planID+" and END_INDEX = -1 and DEVICE_ID in" );
	    	sb.append( " ( " );
	    	for( int jj = 0 ; jj < removedIDS.size(); jj++ ) {
	    		if( jj > 0 ) {
	    			sb.append( " , ");	
	    		}
	    		
	    		sb.append( Integer.parseInt( (( String ) removedIDS.get( jj )).trim() ) );
	    	}
	    	sb.append( " ) " );
	    	nfLogger.finer("the query to update the bill metatable for the removed IDS are "+sb.toString());
	    	DBQueryUtil.getInstance().executeUpdate( sb.toString() );
	    	
	} 
	 /**
	  * Builds one open BillMetaTable row per device without persisting it: START_INDEX is
	  * currenttime, END_INDEX is -1, and GEN_DATE comes from BillPlanConfig.getGenDate for the
	  * plan's month, date, period and time zone. As a side effect, it immediately runs the create
	  * statement for each device's per-plan table, so those tables exist even if the returned rows
	  * are never added.
	  */
	 public DataObject addModifiedMetatableEntry( BillPlanBean bp, Vector devIDS ) {
	    	int planID = bp.getplanID();
	    	int planPeriod =  bp.getplanPeriod();
	    	int genDate = bp.getgenDate();
	    	int genMonth = bp.getgenMonth();
	   		
	   		
	   		DataObject dObj = null;
	    	try {
	    		dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
	    		
	       		int devIDsize = devIDS.size();
	        	
	        	BillPlanConfig bpConfig = new BillPlanConfig();	
	        	// Computed once before the loop because it depends only on the plan, so every
	        	// device in the call gets the same GEN_DATE.
	        	Calendar cal = bpConfig.getGenDate( genMonth, genDate, planPeriod, bp.getTimeZone() );
	        	long genTime = cal.getTimeInMillis();
	        	long endindex = -1;
	        	for(int i = 0 ; i < devIDsize ; i++ ) {
	       			Row metaRow  = new Row("BillMetaTable");
	        		// Unlike the delete paths, the ID is not trimmed here, so padded IDs throw and
	        		// end the loop, and the exception is rethrown.
	        		int devID = Integer.parseInt((String)devIDS.get( i ));
	        		metaRow.set( "PLAN_ID", planID );
	        		metaRow.set( "DEVICE_ID", devID );
	        		metaRow.set( "START_INDEX", currenttime );
	        		metaRow.set( "END_INDEX", endindex );
	        		metaRow.set( "GEN_DATE", genTime );
	        		String tablename = bpConfig.getTableName( devID , planID);
	        		DBQueryUtil.getInstance().executeUpdate(bpConfig.getCreateTableQuery(tablename));
	        		System.out.println("The table name  is "+tablename+" for the dev id "+devID+" for the billplan iD "+planID);
	        		metaRow.set( "TABLE_NAME", tablename );
	        		dObj.addRow( metaRow );
	        		
	        	}
	    	} catch( Exception e) {
	    		System.out.println( "Error occoured while preparing the insert statement for bill metatable");
	    		e.printStackTrace();
	    		throw new RuntimeException( e );
	    	}
	    	
	    	return dObj;
	    	
	    }
	    /**
	     * Builds unsaved BillDeviceMap rows that tie each device to the plan with devType. Errors
	     * are printed and swallowed, so a bad ID leaves the returned object holding the rows built
	     * before it, and the caller still adds those. null is returned only if constructDataObject
	     * itself fails.
	     */
	    private DataObject addModifiedDeviceMapEntries( int planID, Vector newIDS, int devType ) {
	    	
	    	DataObject dObj = null;
	    	try {
	    		dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
	    		if(( newIDS != null ) && ( newIDS.size() > 0 ) ) {
	    			for( int i = 0 ; i < newIDS.size() ; i++ ) {
	    				Row deviceMap  = new Row("BillDeviceMap");
	    				int devID = Integer.parseInt( ( String )newIDS.get( i ));
	    				deviceMap.set( "PLAN_ID", planID );
	    				deviceMap.set( "DEVICE_ID", devID );
	    				deviceMap.set( "DEVICE_TYPE", devType );
	    				
	    				dObj.addRow( deviceMap );
	    			}
	    		}
	    		
	    	} catch( Exception e ) {
	    		System.out.println( "Error occoured while preparing the insert statement for bill device map ");
	    		e.printStackTrace();
	    	}
	    	
	    return dObj;
	    	
	    }
	    
	    /**
	     * Applies new pricing to a plan's cost history, choosing the action by comparing cb's
	     * start index with the generation time from getGenDate. If the start is at or after that
	     * time, the open row is overwritten in place. Otherwise the open row is closed at the
	     * generation time and a new open row follows. Example: a start of 1 March and a generation
	     * time of 1 April give a close at 1 April and a new row from 2 April 02:10. planID comes
	     * from cb while the schedule comes from bp, so both beans should describe the same plan.
	     */
	    public void modifyCostDetails( BillPlanBean bp, CostDetailsBean cb ) {
	    	
	    	int planID = cb.getplanID();
	    	System.out.println("The plan ID in the billmodify is "+planID);
	    	int planPeriod =  bp.getplanPeriod();
	    	int genDate = bp.getgenDate();
	    	int genMonth = bp.getgenMonth();
	   		BillPlanConfig bpConfig = new BillPlanConfig();	
        	Calendar cal = bpConfig.getGenDate( genMonth, genDate, planPeriod, bp.getTimeZone() );
        	long preGenDate = cal.getTimeInMillis();
        	
	        long start_index =  cb.getStartIndex();
        	
        	Date maxgenVal = new Date( preGenDate );
            System.out.println("The max generation date    "+ maxgenVal);
            
            Date startgenVal = new Date( start_index );
            System.out.println("The start index before modification   "+ startgenVal);
            
        	if( start_index >= preGenDate ) {
        		
	    		replaceCostDetailsRow( cb, preGenDate );
	    	} else if( start_index < preGenDate ) {
	    		// Closing before inserting leaves the new row as the plan's only one with
	    		// END_INDEX -1.
	    		updateCostDetailsRow( cb, preGenDate );
        		addNewCostDetailsRow( cb, preGenDate );
	    	}
	    	
	    }
	    
	    /**
	     * Closes every open cost row of the plan by setting END_INDEX to preGenDate. The values
	     * are concatenated into the SQL text.
	     */
	    public void updateCostDetailsRow( CostDetailsBean cb, long preGenDate ) {
	    	int planID = cb.getplanID();
	    	
	    	String query = "UPDATE BillCostDetails SET END_INDEX = "+preGenDate+" WHERE PLAN_ID = "+planID+" and END_INDEX = -1";
	    	DBQueryUtil.getInstance().executeUpdate( query );
	    	System.out.println("The query to update the end index value as max generation date  :"+query);
	    }
	    /**
	     * Inserts a new open cost row with cb's speeds, prices and percentile. An insert failure
	     * is printed and swallowed, which after updateCostDetailsRow leaves the plan with no open
	     * cost row.
	     */
	    private void addNewCostDetailsRow( CostDetailsBean cb, long preGenDate ) {
	    	int planID = cb.getplanID();
	    	long baseSpeed = cb.getbaseSpeed();
	    	double baseCost = cb.getbaseCost();
	    	long addSpeed = cb.getaddSpeed();
	    	double addCost = cb.getaddCost();
	    	int percentile = cb.getpercentile();
	    	
	    	System.out.println("alex the baseSpeed is "+baseSpeed);
	    	System.out.println("alex the baseCost is "+baseCost);
	    	System.out.println("alex the addSpeed is "+addSpeed);
	    	System.out.println("alex the addCost is "+addCost);
	    	System.out.println("alex sthe percentile value is "+percentile);
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeInMillis( preGenDate );
	    	// The new row starts at 02:10 on the day after preGenDate, so it cannot overlap the
	    	// closed row. Milliseconds are not cleared.
	    	cal.add( Calendar.DAY_OF_MONTH , 1 );
	    	cal.set( Calendar.MINUTE , 10 );
            cal.set( Calendar.SECOND , 0 );
            cal.set( Calendar.HOUR_OF_DAY , 2 );
            // Calendar.getInstance uses the JVM default time zone, not the plan's, so 02:10 is
            // server-local. Example: preGenDate at 31 January 00:00 gives 1 February 02:10:00.
            long newStartIndex = cal.getTimeInMillis();
            Date maxgenVal = new Date( newStartIndex );
            System.out.println("The start index by adding one day is   "+ maxgenVal);
	    	long endindex = -1;
	    	
	    	try {
	    		Row costRow  = new Row("BillCostDetails");
	    		
	    		costRow.set( "PLAN_ID", planID );
	    		costRow.set( "START_INDEX", newStartIndex );
	    		costRow.set( "END_INDEX", endindex );
	    		costRow.set( "BASE_SPEED", baseSpeed );
	    		costRow.set( "BASE_PRICE", baseCost );
	    		costRow.set( "ADD_SPEED", addSpeed );
	    		costRow.set( "ADD_PRICE", addCost );
	    		costRow.set( "PERCENTILE", percentile );
	    		DataObject dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
	    		
	    		dObj.addRow( costRow );
	    		NetFlowPersistenceRemote.getPersistence().add( dObj );
	    	} catch( Exception e ) {
	    		System.out.println("Error occoured while inserting the rows in billcost details table ");
	    		e.printStackTrace();
	    	}
	    	
	    }
	    /**
	     * Overwrites the speeds, prices and percentile of the plan's open cost row, keeping its
	     * START_INDEX. Doubles are written with Java's default string form.
	     */
	    public void replaceCostDetailsRow( CostDetailsBean cb, long preGenDate ) {
	    	System.out.println("Alex it enters the replaceCostDetailsRow method");
	    	int planID = cb.getplanID();
	    	long baseSpeed = cb.getbaseSpeed();
	    	double baseCost = cb.getbaseCost();
	    	long addSpeed = cb.getaddSpeed();
	    	double addCost = cb.getaddCost();
	    	int percentile = cb.getpercentile();
	    	
	    	
	    	System.out.println("alex the baseSpeed is "+baseSpeed);
	    	System.out.println("alex the baseCost is "+baseCost);
	    	System.out.println("alex the addSpeed is "+addSpeed);
	    	System.out.println("alex the addCost is "+addCost);
	    	System.out.println("alex sthe percentile value is "+percentile);
	    	
	    	String query1 = "UPDATE BillCostDetails SET  BASE_SPEED = "+baseSpeed+" , BASE_PRICE = "+baseCost+" , ADD_SPEED = "+addSpeed+" , ADD_PRICE = "+addCost+" , PERCENTILE ="+percentile+" WHERE PLAN_ID = "+planID+" and END_INDEX = -1";
	    	System.out.println("The query to update the same row in the billmodify :"+query1);
	    	DBQueryUtil.getInstance().executeUpdate( query1 );
	    }
	    
	    /**
	     * Returns the largest GEN_DATE in BillMetaTable for the plan, in epoch milliseconds. An
	     * endIndex of -1 restricts the search to open rows, and any other value searches all of
	     * the plan's rows. A null result, as when no row matches, gives 0, which prints as the
	     * epoch start.
	     */
	    public long getMaxGenDate( int planID, int endIndex ) {
	    	
	    	
	    	String query = "SELECT MAX(GEN_DATE) from BillMetaTable WHERE PLAN_ID =" +planID;
	    	System.out.println( "The query to get the max generation date for modifying cost details is  "+query );
	    	if( endIndex == -1 ) {
        		query = query + " and END_INDEX = -1";	
        	} 
	    	System.out.println( "The query to get the maximum generation date from the bill meta table is "+query );
	    	nfLogger.finer( "The query to get the max generation date for modifying cost details is  "+query );
	    	
	    	String gen_date = DBQueryUtil.getInstance().executeQueryForSingleValue( query );
	    	
	    	long maxGenDate = 0;
	    	if(gen_date != null ) {
	    		System.out.println("The max generation date in the modification page from DBquery util " +gen_date );
	    		maxGenDate = Long.valueOf( gen_date );
	    		
	    	} 
	    	Date maxgenVal = new Date( maxGenDate );
	    	System.out.println("The max generation date in the modification page is " + maxgenVal);
	    	return maxGenDate;
	    }
	    /**
		 * Removes the given IDs from the bill device map and recalculates the cost of every bill plan they belonged to.
		 */
	    
	    public void deleteAssociatedIDs( Vector idList ) {
	    	
	    	BillPlanConfig bpConfig = new BillPlanConfig();
	    	// Plan beans keyed by plan ID; the loop below takes each affected plan's bean from
	    	// this map.
	    	LinkedHashMap bpHash = bpConfig.getBillPlanInfo( -1 );
	    	
	    	// Must run before deleteDeviceMap, because the plan-to-devices map is read from the
	    	// very BillDeviceMap rows that the delete removes. Reversed, no plan would be
	    	// recalculated.
	    	HashMap bpMap = getBillDeviceMapEntries( idList );
	    	deleteDeviceMap( idList );
	    	if( !idList.isEmpty() ) {
	    		deleteAlertMap( idList );
	    	}
	    	BillTaskHandler bHandler = new BillTaskHandler(); 
	    	Iterator itr = bpMap.keySet().iterator();
	    	while( itr.hasNext()) {
	    		int planID = (( Integer )itr.next()).intValue();
	    		// Each affected plan's bean is given only the IDs it held, as strings, and is then
	    		// recalculated in "modify" mode.
	    		BillPlanBean bpBean = (BillPlanBean)bpHash.get(planID);
	    		
	    		Vector removeIDS = (Vector)bpMap.get( planID );
	    		bpBean.setRemovedIDS( removeIDS );
	    		bHandler.billCostCalculate( bpBean ,  "modify" );
	    	}
	    	
	    	
	    }
	    
	    /**
	     * Groups the BillDeviceMap rows whose DEVICE_ID is in idList by PLAN_ID, mapping each
	     * Integer plan ID to a Vector of device IDs as decimal strings. Example: rows (1,3), (1,7)
	     * and (2,3) give {1: ["3","7"], 2: ["3"]}. The idList elements must be Strings for the
	     * toArray call. A query failure is printed and returns the map built so far.
	     */
	    public HashMap getBillDeviceMapEntries( Vector idList ) {
	    	HashMap bpMap = new HashMap();
	    	String[] forms= ( String[] ) ( String[] )idList.toArray(new String[idList.size()]);
	    	String tableName = "BillDeviceMap";
	    	SelectQuery billPlanInfo = new SelectQueryImpl(new Table(tableName));
	        billPlanInfo.addSelectColumn(new Column(null,"*"));
	        Criteria criteria= new Criteria( new Column(tableName, "DEVICE_ID"), forms, 8);
	        billPlanInfo.setCriteria(criteria);
	        
	        try  {
	        	nfLogger.finer("The select query in the bill plan config is " + RelationalAPI.getInstance().getSelectSQL(billPlanInfo));
	            DataObject queryDO=NetFlowPersistenceRemote.getPersistence().get(billPlanInfo);
	            Iterator billPlanDetails=queryDO.getRows(tableName);
	            while ( billPlanDetails.hasNext()) {
	            	Row bDetailsRow = (Row) billPlanDetails.next();
	            	int planID = (( Integer )bDetailsRow.get("PLAN_ID")).intValue();
	            	int devID = (( Integer )bDetailsRow.get("DEVICE_ID")).intValue();
	            	Vector removeIDS;
	            	// Putting the vector back is a no-op for a plan already seen and stores the
	            	// new vector for a plan seen for the first time.
	            	if( bpMap.containsKey( planID )) {
	            		removeIDS = (Vector)bpMap.get( planID );
	            	} else {
	            		removeIDS = new Vector();
	            	}
	            	removeIDS.add( Integer.toString( devID));
	            	
	            	bpMap.put( planID, removeIDS);
	            }
	        }
	        catch( Exception e)  {
	        	System.out.println("Exception occoured while  retrieving information from billdevicemap table");
	        	e.printStackTrace();
	        }
	        return bpMap;
	    }
	    
	    /**
	     * Writes the alert percentage and the bean's email address and subject to the plan's
	     * BillPlan row. Any Throwable is rethrown as RuntimeException, so
	     * updateAlertandEmailValues stops before it touches BillAlertMap.
	     */
	    public void updateAlertPercentageEmailValue( BillPlanBean bpBean, int newAlertPercentage ){
	    	
	    	String tableName = "BillPlan";
	    	int planID = bpBean.getplanID();
	    	String emailID = bpBean.getEmailID();
	    	String emailSubject = bpBean.getEmailSubject();
	    	UpdateQueryImpl updateMetaTable = new UpdateQueryImpl( tableName );
	    	
	    	updateMetaTable.setCriteria(new Criteria(new Column( tableName,"PLAN_ID"),planID,0 ) );
	    	updateMetaTable.setUpdateColumn("ALERT_PERCENTAGE", newAlertPercentage );
	    	updateMetaTable.setUpdateColumn("PLAN_EMAILID", emailID);
	    	updateMetaTable.setUpdateColumn("PLAN_EMAILSUBJECT",emailSubject);
	    	try {
	    		NetFlowPersistenceRemote.getPersistence().update( updateMetaTable );
	    	} catch( Throwable t ) {
	    		System.out.println("Error occoured while updating the billthe alert percentage in bill plan");
	    		t.printStackTrace();
	    		throw new RuntimeException( t );
	    	}
	    }
	    
	    /**
	     * Saves the new alert settings, then brings BillAlertMap in line with the change from the
	     * bean's previous percentage. From off to on, it adds an unsent row for every interface,
	     * IP and business ID. From on to off, it deletes all of the plan's alert rows. From one on
	     * value to another, it clears every row's sent flag. Equal values leave the map untouched.
	     */
	    public void updateAlertandEmailValues( BillPlanBean bpBean, int  newAlertPercentage ) {
	    	
	    	// Read before anything changes the bean, because every branch below compares the old
	    	// value with the new one.
	    	int preAlertPercentage = bpBean.getAlertPercentage();
	    	updateAlertPercentageEmailValue( bpBean, newAlertPercentage );
	    	
	    	int splanID = bpBean.getplanID();
	    	
	    	if( preAlertPercentage != newAlertPercentage  ) {
		    	if( ( preAlertPercentage == -1) && ( newAlertPercentage != -1) ) {
		    		bpBean.setAlertPercentage( newAlertPercentage );
		    		Vector ifIDColl = bpBean.getifIDColl();
		    		Vector ipIDColl = bpBean.getipIDColl();
		    		Vector bussIDColl = bpBean.getbussIDColl();
		    		
		    		// The IP and business IDs are appended to the vector returned by getifIDColl,
		    		// so a single insert covers all three kinds.
		    		ifIDColl.addAll( ipIDColl );
		    		ifIDColl.addAll( bussIDColl );
		    		
		    		addModifiedAlertMapEntries( splanID, ifIDColl );
		    	} else if( ( preAlertPercentage != -1) && ( newAlertPercentage == -1 ) ) {
		    		bpBean.setAlertPercentage( newAlertPercentage );
		    		deleteAlertMap( splanID );
		    	} else if(( preAlertPercentage != -1) && ( newAlertPercentage != -1 ) && ( preAlertPercentage != newAlertPercentage )) {
		    		
		    		bpBean.setAlertPercentage( newAlertPercentage );
		    		resetEmailFlag( bpBean );
			    }
	    	}
	    	
	    }
	    
	    
	    /**
	     * Inserts one BillAlertMap row per device with EMAIL_SENT false, all in one add. Null or
	     * empty input writes nothing. A non-numeric ID, which is not trimmed here, throws before
	     * the add, so no rows are written and the error is only printed.
	     */
	    public void addModifiedAlertMapEntries( int planID, Vector newIDS ) {
	    	
	    	try {
	    		boolean defaultEmailValue = false;
	    		DataObject dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
	    		if(( newIDS != null ) && ( newIDS.size() > 0 ) ) {
	    			for( int i = 0 ; i < newIDS.size() ; i++ ) {
	    				Row alertMap  = new Row("BillAlertMap" );
	    				int devID = Integer.parseInt(( String )newIDS.get( i ));
	    				alertMap.set( "PLAN_ID", planID );
	    				alertMap.set( "DEVICE_ID", devID );
	    				alertMap.set( "EMAIL_SENT", defaultEmailValue );
	    				dObj.addRow( alertMap );
	    			}
	    			NetFlowPersistenceRemote.getPersistence().add( dObj );
	    		}
	    		
	    	} catch( Exception e ) {
	    		System.out.println( "Error occoured while preparing the insert statement for bill device map ");
	    		e.printStackTrace();
	    	}
	    	
	    	
	    }
	    
	    /**
	     * Removes the devices' alert rows under every plan, using the same trimmed inline ID list
	     * as deleteDeviceMap. The int overload clears a single plan instead.
	     */
	    public void deleteAlertMap( Vector removedIDS ) {
	    	StringBuffer sb = new StringBuffer();
	    	sb.append( "delete from BillAlertMap where DEVICE_ID in " );
	    	sb.append( " ( " );
	    	for( int jj = 0 ; jj < removedIDS.size(); jj++ ) {
	    		if( jj > 0 ) {
	    			sb.append( " , ");	
	    		}
	    		
	    		sb.append( Integer.parseInt( (( String ) removedIDS.get( jj )).trim() ) );
	    	}
	    	sb.append( " ) " );
	    	nfLogger.finer( "the query to delete the alermap entries for removed IDS are "+sb.toString());
	    	DBQueryUtil.getInstance().executeUpdate( sb.toString() );
	    }
	    
	    /**
	     * Sets EMAIL_SENT to false on every alert row of the plan. A failure is printed and
	     * swallowed.
	     */
	    public void resetEmailFlag( BillPlanBean bpBean ) {
	    	
	    	String tableName = "BillAlertMap";
	    	
	    	boolean defaultEmailValue = false;
	    	int planID = bpBean.getplanID();
	    	UpdateQueryImpl updateAlertTable = new UpdateQueryImpl( tableName );
	    	
	    	updateAlertTable.setCriteria(new Criteria(new Column( tableName,"PLAN_ID"),planID,0 ) );
	    	updateAlertTable.setUpdateColumn("EMAIL_SENT", defaultEmailValue );
	    	try {
	    		NetFlowPersistenceRemote.getPersistence().update( updateAlertTable );
	    	} catch ( Throwable t ) {
	    		 System.out.println("Error occoured while updating the email sent flag in billalertmap");
	    		 t.printStackTrace();
	    	}
	    }
	    
	    /**
	     * Deletes every alert row of one plan; updateAlertandEmailValues calls it when alerts are
	     * switched off.
	     */
	    public void deleteAlertMap( int planID ) {
	    	String delQuery = "DELETE FROM BillAlertMap WHERE PLAN_ID ="+planID;
	    	nfLogger.finer("the query to delete the alermap entries for a single bill plan "+delQuery);
	    	DBQueryUtil.getInstance().executeUpdate( delQuery);
	    }
	    
	    /**
		 * Marks the alert email of the given device as sent.
		 */
	    
	    public void markEmailFlag( int devID ) {
	    	String tableName = "BillAlertMap";
	    	
	    	boolean emailSent = true;
	    	UpdateQueryImpl updateAlertTable = new UpdateQueryImpl( tableName );
	    	
	    	// The match is on DEVICE_ID alone, so the device's alert rows under every plan are
	    	// marked as sent, not just one plan's row.
	    	updateAlertTable.setCriteria(new Criteria(new Column( tableName,"DEVICE_ID"),devID,0 ) );
	    	updateAlertTable.setUpdateColumn("EMAIL_SENT", emailSent );
	    	try {
	    		NetFlowPersistenceRemote.getPersistence().update( updateAlertTable );
	    	} catch ( Throwable t ) {
	    		 System.out.println("Error occoured while updating the email sent flag in billalertmap");
	    		 t.printStackTrace();
	    	}
	    }
    
}
