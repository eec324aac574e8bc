/*
 * Builds and runs SQL for the alert screens: paged lists of threshold events (EventRecord joined
 * to AlertProfile) and of link-down events, deletion by ID, severity counts over a recent window,
 * and a relative date label. Most methods first fetch the associated interface IDs from
 * ProfileQueryUtil and join them into a comma-separated IN list, so results cover only those
 * devices. Paging and sorting come from a criteria Hashtable. MySQL gets a LIMIT clause appended
 * directly, while other databases get the query body without "select" passed to CommonDBUtil,
 * which wraps it into a ranged statement. The class holds no instance state; its only shared value
 * is the database type, read once from a system property.
 */
package com.adventnet.netflow.alert;

import com.adventnet.netflow.alerting.AlertConstants;
import com.adventnet.netflow.alerting.AlertProfile;
import com.adventnet.netflow.beans.CommonDBUtil;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

public class AlertList {
 /**
  * Read when the class loads from the "dbType" system property; every query builder compares it
  * with "mysql" to choose between the LIMIT form and the CommonDBUtil range form.
  */
 private static String dbType=System.getProperty("dbType");

	
	/**
	 * Returns one page of threshold events. Each recognised key in criteria overrides a default:
	 * profile and device 0 mean no filter, 10 rows per page, page 1, newest END_TIME first. Keys
	 * must hold exactly the boxed types cast below, or a ClassCastException is thrown.
	 */
	public Vector getEventList(Hashtable criteria) {
		int alertProfile = 0, deviceID = 0;
		String fromTime = "";
		long toTime = 0;
		String sortCol = "END_TIME",  sortOrder = " desc ";
		int rowCount = 10, severity = 0, pageCount = 1 ;
		boolean fromIndex = false;
		int  cleared = 0;
		String orderListClause = "";
		if(criteria != null) {
			if(criteria.get("profileID") != null) {
				alertProfile = ((Integer) criteria.get("profileID")).intValue();
			}
			if(criteria.get("deviceID") != null) {
				deviceID = ((Integer) criteria.get("deviceID")).intValue();
			}
			if(criteria.get("sortCol") != null) {
				// The caller's value never reaches the SQL itself; it only selects one of four
				// fixed column expressions, and anything else falls back to END_TIME.
				sortCol = (String) criteria.get("sortCol");
				if(sortCol != null && sortCol.equalsIgnoreCase("profile")){
					sortCol= " AlertProfile.PROFILE_NAME ";
				}
				else if(sortCol != null && sortCol.equalsIgnoreCase("device")){
					sortCol= " EventRecord.DEVICE_ID ";
				}
				else if(sortCol != null && sortCol.equalsIgnoreCase("eTime")){
					sortCol= " EventRecord.END_TIME ";
				}
				else if(sortCol != null && sortCol.equalsIgnoreCase("severity")){
					sortCol= " EventRecord.SEVERITY ";
				}
				else {
					sortCol = "END_TIME";
				}
			
				
			}
			if(criteria.get("sortOrder") != null) {
				String sOrder = (String) criteria.get("sortOrder");
				if(sOrder != null && sOrder.equalsIgnoreCase("Lo")){
					// "Lo" replaces desc with a blank, which leaves the database's default
					// ascending order; any other value keeps descending.
					sortOrder= " ";
				}
			}
			// fromTimeUTC wins over fromTime when both are set. The string form has its single
			// quotes doubled because it is placed inside a quoted SQL literal.
			if(criteria.get("fromTimeUTC") != null) {
				
				
				Long fromdate =(Long) criteria.get("fromTimeUTC");
				fromTime =ReportDetailsUtil.getInstance().getTimeStamp(fromdate);
			}
			else if(criteria.get("fromTime") != null) {
			
				fromTime = ((String) criteria.get("fromTime")).replace("'", "''");
			}
			if(criteria.get("toTime") != null) {
				toTime = ((Long) criteria.get("toTime")).longValue();
			}
			if(criteria.get("rowCount") != null) {
				rowCount = ((Integer) criteria.get("rowCount")).intValue();
			}
			if(criteria.get("pageCount") != null) {
				pageCount = ((Integer) criteria.get("pageCount")).intValue();
			}
			if(criteria.get("severity") != null) {
				severity = ((Integer) criteria.get("severity")).intValue();
			}
			if(criteria.get("fromIndex") != null) {
				fromIndex = ((Boolean) criteria.get("fromIndex")).booleanValue();
			}
			if((criteria.get("cleared")) != null) {
				cleared = ((Integer) criteria.get("cleared")).intValue();
			}
		}
		
		// Example: pageCount 3 and rowCount 10 give startRow 20.
		int startRow = (pageCount - 1)* rowCount;
		
		// With cleared set, the window steps back one more page, so page 3 of 10 starts at row 10.
		// On page 1 this yields -10, and the check before the query then returns an empty Vector.
		if(cleared == 1) {
			startRow = (pageCount -1)*rowCount  - rowCount;
		}
		
		// One row more than rowCount is requested, so a page of 10 asks for 11 rows; on MySQL page
		// 3 becomes "limit 20 , 11".
		int endRow = rowCount + 1;
		int rowsReturned = startRow +endRow;
		StringBuffer query=new StringBuffer();
		
        // Only MySQL gets the select keyword here. The other path passes the bare column list and
        // FROM/WHERE to CommonDBUtil with "*", and that helper forms the full statement.
        if(dbType.equals("mysql")){
		query.append("select ");
        }
		query.append(" EventRecord.ID, EventRecord.PROFILE_ID, AlertProfile.PROFILE_NAME,AlertProfile.DEVICE_TYPE_ID, EventRecord.DEVICE_ID,EventRecord.START_TIME, EventRecord.END_TIME, EventRecord.SEVERITY, EventRecord.THRESHOLD_ID, AlertProfile.TRAFFIC_PARAM,EventRecord.COLLECTOR_ID from EventRecord, AlertProfile where   EventRecord.PROFILE_ID = AlertProfile.PROFILE_ID");
			if(alertProfile != 0) {
		query.append(" and AlertProfile.PROFILE_ID = " +alertProfile);
		}
		if(deviceID != 0) {
		query.append(" and EventRecord.DEVICE_ID = " +deviceID);
		}
		else {
			
			// With no explicit device, results are limited to the associated interfaces. If there
			// are none, null comes back and no device filter is added at all.
			String associateDevIDs = getAssociatedDevIDS(null);
			if(associateDevIDs != null) {
				query.append(" and EventRecord.DEVICE_ID IN ("+associateDevIDs+")");
			}
		}
		// The three branches cover a closed range, an open start and an open end; with neither
		// bound no time filter is added. toTime is epoch milliseconds, converted to a timestamp
		// string.
		if(!fromTime.equals("") && toTime != 0) {
		query.append(" and END_TIME between '");
		query.append(fromTime);
		query.append("' and '");
		query.append(ReportDetailsUtil.getInstance().getTimeStamp(toTime));
		query.append("'");
		}
		else if(!fromTime.equals("") && toTime ==0) {
		query.append(" and END_TIME >= '");
		query.append(fromTime);
		query.append("'");
		}
		else if(fromTime.equals("") && toTime != 0) {
		query.append(" and END_TIME <= '");
		query.append(ReportDetailsUtil.getInstance().getTimeStamp(toTime));
		query.append("'");
		}
		if(severity != 0) {
		query.append(" and EventRecord.SEVERITY = " +severity);
		}
		// Built separately because MySQL appends it inline, while the range helper takes it as its
		// own argument.
		orderListClause = " order by "+sortCol + " "+sortOrder;
		String returnQry="";
		if(dbType.equals("mysql")){
		query.append(orderListClause); 
		query.append(" limit ");
		query.append(startRow); 
		query.append(" , ");
		query.append(endRow); 
		returnQry=query.toString();
		
		}
		else{
		String []queries={query.toString(),query.toString()};
		returnQry=CommonDBUtil.getInstance().getSqlQryForRange(queries,"*",orderListClause,startRow,endRow);
		}
		Vector myVect = new Vector();
		// Guards against the negative start that the cleared adjustment can produce.
		if(startRow >= 0) {
			myVect = ProfileQueryUtil.getInstance().getEventRecordListforall(returnQry);
		}
		
		return myVect;
	}

	/**
	 * Joins interface IDs into a comma-separated string for an SQL IN list, fetching the
	 * associated interfaces when given null. The first element is appended unconditionally; later
	 * null or empty entries are skipped, so ["4","","7"] gives "4,7". An empty list returns null
	 * rather than an empty string.
	 */
	public String getAssociatedDevIDS(Vector devIdList) {
		if(devIdList == null){
			devIdList = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		}
		int listSize = devIdList.size();
		if(listSize == 0){
			return null;
		}
		StringBuffer devIdStr = new StringBuffer();
		String interfaceId = (String)devIdList.get(0);
		devIdStr = devIdStr.append(interfaceId);
		for(int i = 1; i<listSize; i++){
			 interfaceId = (String)devIdList.get(i);
				if(interfaceId !=null && !"".equals(interfaceId)){
					devIdStr.append(","+interfaceId);
				}
		}
		return devIdStr.toString();
	}
      
    /**
     * Uses the same paging and sorting scheme as getEventList, applied to link-down records. The
     * page number comes from the "LDpageCount" key, and there is no cleared adjustment and no
     * profile or device filter. Sorting by device orders by router display name, then by link
     * name.
     */
    public Vector getLDEventList(Hashtable criteria) 
{
		String fromTime = "";
		long toTime = 0;
		String sortCol = "END_TIME",  sortOrder = " desc ";
		int rowCount = 10, severity = 0, pageCount = 1;
        String orderListClause = "";

		if(criteria != null) {
			if(criteria.get("sortCol") != null) {
				sortCol = (String) criteria.get("sortCol");
				if(sortCol != null && sortCol.equalsIgnoreCase("profile")){
					sortCol= " LinkDownAlertProfile.NAME ";
				}
				else if(sortCol != null && sortCol.equalsIgnoreCase("device")){
					sortCol= " NetFlow_Router.ROUTER_DISPLAYNAME, NetFlow_Interface.LINK_NAME ";
				}
				else if(sortCol != null && sortCol.equalsIgnoreCase("eTime")){
					sortCol= " LinkDownAlertRecord.END_TIME ";
				}
				else if(sortCol != null && sortCol.equalsIgnoreCase("severity")){
					sortCol= " LinkDownAlertRecord.SEVERITY ";
				}
				else {
					sortCol = "END_TIME";
				}
			}

      String mssqlOrderByCri=" ) as customTable1 "+sortCol + "  asc)as customTable2 "+sortCol + "  desc ";
			if(criteria.get("sortOrder") != null) {
				String sOrder = (String) criteria.get("sortOrder");
				if(sOrder != null && sOrder.equalsIgnoreCase("Lo")){
					sortOrder= " ";
          mssqlOrderByCri=" ) as customTable1 "+sortCol + "  desc)as customTable2 "+sortCol + "  asc ";
				}
			}
            if(criteria.get("fromTimeUTC") != null) {
				
				Long fromdate =(Long) criteria.get("fromTimeUTC");
				fromTime =ReportDetailsUtil.getInstance().getTimeStamp(fromdate);
			}
			else if(criteria.get("fromTime") != null) {
			
				fromTime = ((String) criteria.get("fromTime")).replace("'", "''");
			}
			if(criteria.get("toTime") != null) {
				toTime = ((Long) criteria.get("toTime")).longValue();
			}
			if(criteria.get("rowCount") != null) {
				rowCount = ((Integer) criteria.get("rowCount")).intValue();
			}
			if(criteria.get("LDpageCount") != null) {
				pageCount = ((Integer) criteria.get("LDpageCount")).intValue();
			}
			if(criteria.get("severity") != null) {
				severity = ((Integer) criteria.get("severity")).intValue();
			}
			
		}
		
		// Example: LDpageCount 2 and rowCount 25 give startRow 25, with 26 rows requested.
		int startRow = (pageCount - 1)* rowCount;
		int endRow = rowCount + 1;
		StringBuffer query=new StringBuffer();
        if(dbType.equals("mysql")){
		query.append("select ");
        }
		// Interfaces are joined to their routers and to the alert records by interface ID; the
		// time filters below are appended after this fixed WHERE.
		query.append(" LinkDownAlertRecord.ID,LinkDownAlertRecord.PROFILE_ID,LinkDownAlertProfile.NAME,LinkDownAlertRecord.INTERFACE_ID,NetFlow_Interface.LINK_NAME, NetFlow_Router.ROUTER_DISPLAYNAME,LinkDownAlertRecord.END_TIME,LinkDownAlertRecord.SEVERITY from LinkDownAlertRecord,LinkDownAlertProfile,NetFlow_Router, NetFlow_Interface where NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID and NetFlow_Interface.INTERFACE_ID = LinkDownAlertRecord.INTERFACE_ID ");
		
		if(!fromTime.equals("") && toTime != 0) {
			query.append(" and END_TIME between '");
			query.append(fromTime);
			query.append("' and '");
			query.append(ReportDetailsUtil.getInstance().getTimeStamp(toTime));
			query.append("'");
		}
		else if(!fromTime.equals("") && toTime ==0) {
			query.append(" and END_TIME >= '");
			query.append(fromTime);
			query.append("'");
		}
		else if(fromTime.equals("") && toTime != 0) {
			query.append(" and END_TIME <= '");
			query.append(ReportDetailsUtil.getInstance().getTimeStamp(toTime));
			query.append("'");
		}
		orderListClause = " order by "+sortCol + " "+sortOrder;
		String returnQry="";
		if(dbType.equals("mysql")){
		 query.append(orderListClause); 
		query.append(" limit ");
		query.append(startRow); 
		query.append(" , ");
		query.append(endRow); 
		 returnQry=query.toString();
		}
		else{
		String []queries={query.toString(),query.toString()};
		returnQry=CommonDBUtil.getInstance().getSqlQryForRange(queries,"*",orderListClause,startRow,endRow);
		}
		
		return ProfileQueryUtil.getInstance().getLDEventRecordList(returnQry);
	}

	/**
	 * Deletes threshold events by ID. Returns false when the input is null, empty or holds no
	 * usable number; true only means the delete was issued, not that any row matched.
	 */
	public boolean deleteEvents(Vector eventIDs) {
		if(eventIDs == null || eventIDs.size() == 0) {
			return false;
		}
		String idList = toIdList(eventIDs);
		if(idList.length() == 0) {
			return false;
		}
		StringBuffer query = new StringBuffer("delete from EventRecord where ID in (");
		query.append(idList);
		query.append(")");
		DBQueryUtil.getInstance().executeUpdate(query.toString());

		return true;
		
	}

	/**
	 * Builds the ID list for the delete statements from String elements. Each entry is trimmed and
	 * parsed as a long, and null or non-numeric entries are dropped, so only digits and separators
	 * reach the SQL. Example: ["12"," 5 ","x",null] gives "12, 5". Non-String elements throw
	 * ClassCastException.
	 */
	private static String toIdList(Vector ids) {
		StringBuffer list = new StringBuffer();
		for(int kk =0 ;kk < ids.size();kk++) {
			String idStr = (String)ids.get(kk);
			if(idStr == null) {
				continue;
			}
			long id;
			try {
				id = Long.parseLong(idStr.trim());
			} catch(NumberFormatException e) {
				continue;
			}
			if(list.length() != 0) {
				list.append(", ");
			}
			list.append(id);
		}
		return list.toString();
	}
    
	/**
	 * Same contract as deleteEvents, applied to LinkDownAlertRecord.
	 */
	public boolean deleteLDEvents(Vector eventIDs) {
        if(eventIDs == null || eventIDs.size() == 0) {
			return false;
		}
        String idList = toIdList(eventIDs);
        if(idList.length() == 0) {
			return false;
		}
        StringBuffer query = new StringBuffer("delete from LinkDownAlertRecord where ID in (");
        
		query.append(idList);
		query.append(")");
		DBQueryUtil.getInstance().executeUpdate(query.toString());
		return true;
	}

	/**
	 * Delegates with a null locale, so the locale is taken from NetFlowUtil.Localevalue.
	 */
	public String getFormattedDate(java.util.Date date, String timeZone){
		return getFormattedDate(date, timeZone, null);
	}

	

	/**
	 * Formats the date as "Today"/"Yesterday" followed by the time when it lies
	 * at most one day back, otherwise as day, month and time.
	 */
	public String getFormattedDate(java.util.Date date, String tzone, Locale locale){
		// A null zone falls back to the JVM default zone ID, so the tzone checks further down
		// always pass.
		if(tzone == null) {
			tzone = TimeZone.getDefault().getID();
		}
		String retStr ="";
		java.util.Date nowD = new java.util.Date();
		// The deprecated Date constructor drops the time of day in the JVM's default zone. The two
		// values are therefore local midnights, and their difference counts whole days in that
		// zone, not in the tzone passed in.
		Date endS = new java.util.Date(date.getYear(),date.getMonth(), date.getDate());
		Date currS = new java.util.Date(nowD.getYear(),nowD.getMonth(), nowD.getDate());
		if(locale == null) {
			String localeValue=NetFlowUtil.Localevalue;
			locale = new Locale(localeValue);
		}
		
		
			// Any difference up to 86,400,000 ms takes the relative branch, and that includes
			// negative differences, so a date later than today is also labelled Today. A
			// difference of exactly one day gives Yesterday.
			if( (currS.getTime() - endS.getTime()) <=(24 * 60 * 60 * 1000)){
				ResourceBundle bundle=ResourceBundle.getBundle("resources.ApplicationResources",locale);
				// KK is the 0–11 hour, so 12:05 PM prints as "00 : 05 PM", followed by the zone.
				SimpleDateFormat sdf = new SimpleDateFormat("KK : mm a, z", locale);
				if(tzone != null) {
					sdf.setTimeZone(TimeZone.getTimeZone(tzone));
				}
				String retdate = sdf.format(date);
				String toYes=bundle.getString("Today")+" ";
				if((currS.getTime() - endS.getTime()) == (24 * 60 * 60 * 1000))
				toYes=bundle.getString("Yesterday")+" ";
				StringBuffer ret = new StringBuffer(toYes);
				ret.append(sdf.format(date));
				retStr = ret.toString();
			}else {
				
				// Older dates show day and month with a 1–12 hour, such as "05 Mar 09:30 PM",
				// followed by the zone name.
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM hh:mm aa, z", locale);
				if(tzone != null) {
					sdf.setTimeZone(TimeZone.getTimeZone(tzone));
				}
				String retdate = sdf.format(date);
				retStr = retdate;
			}
		
		return retStr;
		
	}


	/**
	 * Counts non-clear events on the associated interfaces by severity and returns six Integer
	 * counts keyed criAll, majAll, warAll, criNow, majNow and warNow. Each event adds to its All
	 * total, and also to its Now total when it ended within the last hours hours. With no
	 * associated interfaces every count is 0.
	 */
	public Hashtable getAlertCategories(int hours){
		Hashtable hash =new Hashtable();
		int criAll=0,majAll=0,warAll=0,criNow=0,majNow=0,warNow=0;
		Vector intercoll =ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		int Vectorsize =intercoll.size();
		String interfaceId;
		StringBuffer interfacecoll = new StringBuffer("");
		for(int h=0;h < Vectorsize;h++){
			interfaceId = (String)intercoll.get(h);
			interfacecoll.append(interfaceId);
		 	if(h != Vectorsize -1)interfacecoll.append(",");
		   }
		if(Vectorsize > 0) {
			// NetFlowUtil.sqlCache is inserted right after select; the IN list is the comma-joined
			// interface IDs built above.
			String query = "select "+NetFlowUtil.sqlCache+" END_TIME, SEVERITY from EventRecord where SEVERITY != "+AlertConstants.CLEAR_ALERT+" and DEVICE_ID in ("+interfacecoll+")";
			Vector myVect = DBQueryUtil.getInstance().getResult(query,2);
	    
		// severities: 63 critical, 62 major, 61 warning
		if(myVect != null)
		for(int i=0;i<myVect.size();i++){
			Vector ind = (Vector) myVect.get(i);
			String eTime = (String) ind.get(0);
			int sev = Integer.parseInt( (String) ind.get(1));
			// Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
			// IllegalArgumentException otherwise, so END_TIME must come back as text in that form.
			long eTimeLong = Timestamp.valueOf(eTime).getTime();
			// The 3600000L literal makes the product long; with hours 24 the window is 86,400,000
			// ms. A severity other than the three named is counted nowhere.
			if(( System.currentTimeMillis() - eTimeLong) < (hours * 3600000L) ){
				if(sev == AlertConstants.CRITICAL_ALERT) criNow++;
				else if(sev == AlertConstants.TROUBLE_ALERT)majNow++;
				else if(sev == AlertConstants.ATTENTION_ALERT)warNow++;
			}
			if(sev == AlertConstants.CRITICAL_ALERT) criAll++;
			else if(sev == AlertConstants.TROUBLE_ALERT)majAll++;
			else if(sev == AlertConstants.ATTENTION_ALERT)warAll++;
		}
	}
		hash.put("criAll",new Integer(criAll));
		hash.put("majAll",new Integer(majAll));
		hash.put("warAll",new Integer(warAll));
		hash.put("criNow",new Integer(criNow));
		hash.put("majNow",new Integer(majNow));
		hash.put("warNow",new Integer(warNow));
		return hash;
	}

	/**
	 * Counts the same way as getAlertCategories, but splits the counts per profile. The result
	 * maps each profile ID (Integer) to an AlertCount holding the six Now and All counters. A
	 * profile with no non-clear events on the associated interfaces gets no entry.
	 */
	public Hashtable getAlertsForProfiles(int hours){
		Vector intercoll =ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		int Vectorsize =intercoll.size();
		String interfaceId;
		
		StringBuffer interfacecoll = new StringBuffer("");
		for(int h=0;h < Vectorsize;h++){
			interfaceId = (String)intercoll.get(h);
			interfacecoll.append(interfaceId);
		 	if(h != Vectorsize -1)interfacecoll.append(",");
		   }
		Hashtable hash = new Hashtable();
		if(Vectorsize > 0){
			String query = "select "+NetFlowUtil.sqlCache+" END_TIME, PROFILE_ID, SEVERITY from EventRecord where SEVERITY != "+AlertConstants.CLEAR_ALERT+" and DEVICE_ID in ("+interfacecoll+")";
			Vector myVect = DBQueryUtil.getInstance().getResult(query,3);

		// severities: 63 critical, 62 major, 61 warning
		if(myVect != null)
		for(int i=0;i<myVect.size();i++){
			Vector ind = (Vector) myVect.get(i);
			String eTime = (String) ind.get(0);
			int profID = Integer.parseInt( (String) ind.get(1));
			int sev = Integer.parseInt( (String) ind.get(2));
			long eTimeLong = Timestamp.valueOf(eTime).getTime();
			AlertCount ac=null;
			// The entry is created on a profile's first event and then fetched, so later events of
			// that profile update the same counter object.
			if(! hash.containsKey(new Integer(profID))) hash.put(new Integer(profID), new AlertCount());
			ac = (AlertCount) hash.get(new Integer(profID));
			if(( System.currentTimeMillis() - eTimeLong) < (hours * 3600000L) ){
				if(sev == AlertConstants.CRITICAL_ALERT){ 
					ac.setCriticalNow(ac.getCriticalNow() + 1);
				}
				else if(sev == AlertConstants.TROUBLE_ALERT){
					ac.setMajorNow(ac.getMajorNow()+1);
				}
				else if(sev == AlertConstants.ATTENTION_ALERT){
					ac.setWarningNow(ac.getWarningNow() + 1);
				}
			
			}
			if(sev == AlertConstants.CRITICAL_ALERT){
				ac.setCriticalAll(ac.getCriticalAll() + 1);
				
			}
			else if(sev == AlertConstants.TROUBLE_ALERT){
				ac.setMajorAll(ac.getMajorAll()+1);
				
			}
			else if(sev == AlertConstants.ATTENTION_ALERT){
				ac.setWarningAll(ac.getWarningAll() + 1);
				
			}
		}

	}
		return hash;
		
	}

	/**
	 * Maps each alert profile ID to its description and skips null entries; if an ID repeats, the
	 * last description wins.
	 */
	public Hashtable getAlertDesc() {
	
		Vector myVect = AlertGroupManager.getSingletonInstance().getAlertProfiles(-1, false) ;
		Hashtable hash = new Hashtable();
		AlertProfile apro = null;
		String alertDesc = "";
		for(int i =0 ;i < myVect.size();i++) {
			apro = (AlertProfile)myVect.get(i);
			if(apro != null){

				int alertID = apro.getProfileID();
				alertDesc = apro.getProfileDesc();
				hash.put(new Integer(alertID),alertDesc );
			}

		}
		return hash;
	}

		public Vector getLDAlertProfile(){
		
		// Reads the name, description, state and ID columns of LinkDownAlertProfile; the 4 tells
		// executeQueryForSingleRow how many columns to read.
		String query = "select NAME,DESCRIPTION,STATE,ID from LinkDownAlertProfile";
		return DBQueryUtil.getInstance().executeQueryForSingleRow(query,4);
		}

		/**
		 * Counts link-down records on the associated interfaces that ended in the last hour,
		 * meaning at or after now minus 3,600,000 ms. Returns 0 without querying when there are no
		 * interfaces. Integer.parseInt throws if the count comes back null or non-numeric.
		 */
		public int getHourlyLDAlertCount(){
		
		int count=0;
		Vector intercoll =ProfileQueryUtil.getInstance().getAssociatedInterfaces();
	
		int Vectorsize =intercoll.size();
		if(Vectorsize > 0) {
		String interfaceId;
		StringBuffer interfacecoll = new StringBuffer();
		for(int h=0;h < Vectorsize;h++){
			interfaceId = (String)intercoll.get(h);
			interfacecoll.append(interfaceId);
		    if(h != Vectorsize -1)interfacecoll.append(",");	
		 }
		long times = System.currentTimeMillis()-3600000;
		String query = "select count(*) from LinkDownAlertRecord where END_TIME >= '"+ReportDetailsUtil.getInstance().getTimeStamp(times)+"'"+" and INTERFACE_ID in ("+interfacecoll+")";
		
		String val = DBQueryUtil.getInstance().executeQueryForSingleValue(query);
		count = Integer.parseInt(val);
		}
		
		return count;
	}

	/**
	 * Counts all link-down records on the associated interfaces. Any exception is printed and
	 * swallowed, and because the return sits in finally, the method returns 0 on any failure
	 * instead of throwing.
	 */
	public int getAllLDAlertCount(){
		int count=0;
		try
		{
		Vector intercoll =ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		int interCollSize=intercoll.size();
		if(interCollSize > 0) {
		StringBuffer interfacecoll = new StringBuffer();
		for(int h=0;h < interCollSize;h++){
			String interfaceId = (String)intercoll.get(h);
			interfacecoll.append(interfaceId);
		    if(h != interCollSize -1)interfacecoll.append(",");	
		 }
		
		String query = "select count(*) from LinkDownAlertRecord where INTERFACE_ID in ("+interfacecoll.toString()+")";
		String val = DBQueryUtil.getInstance().executeQueryForSingleValue(query);
		count = Integer.parseInt(val);
		}
		
		}
		catch(Exception e){
		e.printStackTrace();
		}
		finally
		{
		return count;
		}
	}

		/**
		 * Returns the IDs of associated interfaces that also appear in LinkDownAlertToDevice.
		 */
		public Vector getLDInterface(){
		 
        Vector intercoll =ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		int Vectorsize =intercoll.size();
		// Seeding the list with -99 keeps the IN clause non-empty when there are no associated
		// interfaces, so the query still runs and matches only a row with that ID.
		StringBuffer interfacecoll = new StringBuffer("-99");
		for(int h=0;h < Vectorsize;h++){
			String interfaceId = (String)intercoll.get(h);
			interfacecoll.append(",").append(interfaceId);
		   }

		String query ="select INTERFACE_ID from LinkDownAlertToDevice where INTERFACE_ID in ("+interfacecoll+")";
		
        return DBQueryUtil.getInstance().executeQueryForSingleColumn(query);
		}

		/**
		 * Returns a single EMAIL_ADDR from LinkDownAlertProfile. With several profiles, which
		 * row's value comes back depends on executeQueryForSingleValue and on the order the
		 * database returns rows.
		 */
		public String getLDEmail(){
		String query = "select EMAIL_ADDR from LinkDownAlertProfile";
		return DBQueryUtil.getInstance().executeQueryForSingleValue(query);
		}
}
