/*
 * Reads report schedules from the database and turns each into a ScheduleBean. getScheduleBeans
 * runs one query on ScheduleDetails left-joined to its report, IP address, network, range,
 * application, port-protocol, device and status tables, then walks each schedule row and pulls its
 * child rows table by table to fill the bean's settings and criteria lists. getIPGroupCount
 * separately counts IP groups in state 0.
 */
package com.adventnet.netflow.schedule;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.utils.CustomBean;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

public class ScheduleConfig{

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    
    /**
     * Passing -1 loads every schedule; any other value restricts the query to that ID. Beans come
     * back in the order of the SCHEDULE_NAME sort.
     */
    public Vector getScheduleBeans(int schID){

	Vector toRet = new Vector();

	Vector schcriteria = new Vector();

	Vector schppcriteria = new Vector();

	Vector devVect = new Vector();

	ArrayList appNames = new ArrayList();

	String scheduleTable = "ScheduleDetails";
	String reportTable = "ReportDetails";
	String ipAddressTable = "SchIPAddress";
	String ipNetworkTable = "SchIPNetwork";
	String ipRangeTable = "SchIPRange";
	String appCriteriaTable = "SchAppCriteria";
	String portProtTable = "SchPortProtocolCriteria";
	String deviceMapTable = "ScheduleToDeviceMap";
	String statusTable = "SchStatus";


	String[] idColumn = new String[] {"ID"};
	String[] scheduleIdColumn = new String[] {"SCHEDULE_ID"};
	String[] scheduleIdAltColumn = new String[] {"SCHEDULEID"};
	String[] schedulerIdColumn = new String[] {"SCHEDULERID"};


	SelectQuery schInfo = new SelectQueryImpl(new Table(scheduleTable));
	// Selects all columns of all joined tables; the child rows are later read per schedule with
	// getRows(table, schRow).
	schInfo.addSelectColumn(new Column(null, "*"));
	schInfo.addJoin(new Join(scheduleTable,reportTable,idColumn, scheduleIdColumn, Join.LEFT_JOIN));
	schInfo.addJoin(new Join(scheduleTable,ipAddressTable,idColumn, scheduleIdColumn, Join.LEFT_JOIN));
	schInfo.addJoin(new Join(scheduleTable,ipNetworkTable,idColumn, scheduleIdColumn, Join.LEFT_JOIN));
	schInfo.addJoin(new Join(scheduleTable,ipRangeTable,idColumn, scheduleIdColumn, Join.LEFT_JOIN));
	schInfo.addJoin(new Join(scheduleTable,appCriteriaTable,idColumn, scheduleIdColumn, Join.LEFT_JOIN));
	schInfo.addJoin(new Join(scheduleTable,portProtTable,idColumn, scheduleIdColumn, Join.LEFT_JOIN));
	// Every join links ScheduleDetails.ID to the child's SCHEDULE_ID, except ScheduleToDeviceMap,
	// whose key column is SCHEDULEID.
	schInfo.addJoin(new Join(scheduleTable,deviceMapTable,idColumn, scheduleIdAltColumn, Join.LEFT_JOIN));
	schInfo.addJoin(new Join(scheduleTable,statusTable,idColumn, scheduleIdColumn, Join.LEFT_JOIN));

	schInfo.addSortColumn(new SortColumn(new Column(scheduleTable, "SCHEDULE_NAME"),true));
	
	if(schID != -1){
	    schInfo.setCriteria(new Criteria(new Column(scheduleTable,"ID"), new Integer(schID), QueryConstants.EQUAL));
	}

	try {
		nfLogger.finer("schInfo is"+RelationalAPI.getInstance().getSelectSQL(schInfo));
		// The query goes through NetFlowPersistenceRemote's persistence, not ReportTask's lookup.
		DataObject queryDO = NetFlowPersistenceRemote.getPersistence().get(schInfo);
		nfLogger.finer("ScheduleDetails: DO is  "+queryDO);
		Iterator schDetails = queryDO.getRows(scheduleTable);

		while(schDetails.hasNext()){
		    Row schRow = (Row)schDetails.next();
		    // each schedule gets its own device and application lists
		    devVect = new Vector();
		    appNames = new ArrayList();
		    long sch_ID = ((Long)schRow.get("ID")).longValue();
		    String schName = (String)schRow.get("SCHEDULE_NAME");
		    String schDesc = (String)schRow.get("SCHEDULE_DESC");
		    // STATE, REPORT_GEN_TYPE and the ReportDetails int columns are cast straight to
		    // Integer and unboxed, so a null in any of them throws and ends the walk.
		    int state = ((Integer)schRow.get("STATE")).intValue(); 
		    String schType = (String)schRow.get("SCHEDULE_TYPE");
		    // source starts as SCHEDULE_SOURCE for the constructor, then is reused as the
		    // direction flag by the criteria loops below; those reassignments do not change the
		    // bean's scheduleSource.
		    String source = (String)schRow.get("SCHEDULE_SOURCE");
		    String emailID = (String)schRow.get("SCHEDULE_EMAILID");
		    String emailSubject = (String)schRow.get("SCHEDULE_EMAILSUBJECT");
		    int repGenType = ((Integer)schRow.get("REPORT_GEN_TYPE")).intValue();
		    String schTZone = (String)schRow.get("TIMEZONE");
		    ScheduleBean sBean = new ScheduleBean(schName,schDesc,source,schType,emailID);
		    sBean.setScheduleID(sch_ID);
		    sBean.setStatus(state);
		    sBean.setRepGenType(repGenType);
		    sBean.setEmailSubject(emailSubject);
		    sBean.setTimeZone(schTZone);

		    // Child rows are taken per table for this schedule row only, since the joined
		    // DataObject holds rows for every schedule.
		    Iterator repDetails = queryDO.getRows(reportTable, schRow);
		    // Only the first ReportDetails row is used. A schedule without one keeps the bean's
		    // report defaults.
		    if(repDetails.hasNext()){
		    Row repRow = (Row)repDetails.next();
		    Timestamp genTime = (Timestamp)repRow.get("REP_GENTIME");
		    String repType = (String)repRow.get("REP_TYPE");
		    int repParam = ((Integer)repRow.get("REPORT_PARAM")).intValue();
		    String repStTime = (String)repRow.get("REPORT_START_TIME");
		    String repEdTime = (String)repRow.get("REPORT_END_TIME");
		    String matCriteria = (String)repRow.get("MATCH_CRITERIA");
		    String repDay = (String)repRow.get("REPORT_DAY");
		    String repDate = (String)repRow.get("REPORT_DATE");
		    int weekDay = ((Integer)repRow.get("REPORT_WEEK_DAY")).intValue();
		    boolean weekFlag = false;
		    // REPORT_WEEK_DAY 10 (WEEK_DAY_ALONE) sets the flag; 20 (ALL_DAYS) and any other value
		    // leave it false.
		    if(weekDay == ScheduleConstants.WEEK_DAY_ALONE){
			weekFlag = true;
		    }
		    else if(weekDay == ScheduleConstants.ALL_DAYS){
			weekFlag = false;
		    }

		    nfLogger.finer("r type is"+ repType);
		    // Only hour and minute survive; seconds are forced to 0 and the time is rebuilt in the
		    // schedule's timezone, so a stored 14:30:45 becomes 14:30:00 in schTZone.
		    sBean.setRepGenTime(genTime.getHours(),genTime.getMinutes(),0, schTZone);
		    sBean.setReportType(repType);		    
		    sBean.setReportConstant(repParam);
		    sBean.setStartTime(repStTime);
		    sBean.setEndTime(repEdTime);
		    sBean.setMatCriteria(matCriteria);
		    sBean.setRepDay(repDay);
		    sBean.setRepDate(repDate);
		    sBean.setWeekday(weekFlag);
		    }



		    Iterator addIter = queryDO.getRows(ipAddressTable, schRow);
		    while(addIter.hasNext()){
			Row addressRow = (Row)addIter.next();
			String ipAddress = "";
			ipAddress = (String)addressRow.get("ADDR_ID");
			int typeParam = ((Integer)addressRow.get("TYPE_PARAM")).intValue();
			String ipString = "";

			// TYPE_PARAM 31 marks a source address and 32 a destination; any other value leaves an
			// empty label and carries over the previous direction flag in source.
			if(typeParam == ScheduleConstants.IS_SOURCE){
			    source = "true";
			    ipString = "SrcAddr";
			}
			else if(typeParam == ScheduleConstants.IS_DESTINATION){
			    source = "false";
			    ipString = "DstAddr";
			}
			// The same ipAddress goes into both the typed criterion and the CustomBean, labelled
			// SrcAddr or DstAddr.
			ScheduleCriteria schCri = new ScheduleCriteria("IPAddress",ipAddress,source);
			CustomBean cb = new CustomBean(ipString,ipAddress);
			sBean.addIPCriteria(schCri);
			sBean.addCriteriaList(cb);
		    }

		    Iterator networkItr = queryDO.getRows(ipNetworkTable, schRow);
		    while(networkItr.hasNext()){
			Row netRow = (Row)networkItr.next();
			String networkAdd = "";
			String networkMask = "";
			networkAdd = (String)netRow.get("NETWORK_ADDR_ID");
			networkMask = (String)netRow.get("NETMASK_ADDR_ID");
			int typeParam = ((Integer)netRow.get("TYPE_PARAM")).intValue();
			String netString = "";

			if(typeParam == ScheduleConstants.IS_SOURCE){
			    source = "true";
			    netString = "SrcEntNet";
			}
			else if(typeParam == ScheduleConstants.IS_DESTINATION){
			    source = "false";
			    netString = "DstEntNet";
			}
			// Network criteria carry address then mask, in both the ScheduleCriteria and the
			// CustomBean.
			ScheduleCriteria schCri = new ScheduleCriteria("IPNetwork",networkAdd,networkMask,source);
			CustomBean cb = new CustomBean(netString,networkAdd,networkMask);
			sBean.addIPCriteria(schCri);
			sBean.addCriteriaList(cb);
		    }

		    Iterator rangeItr = queryDO.getRows(ipRangeTable, schRow);

		    while(rangeItr.hasNext()){
			Row rangeRow = (Row)rangeItr.next();
			String stAdd = "";
			String edAdd = "";
			String rangeMask = "";
			stAdd = (String)rangeRow.get("START_ADDR_ID");
			edAdd = (String)rangeRow.get("END_ADDR_ID");
			rangeMask = (String)rangeRow.get("NETMASK_ADDR_ID");
			int typeParam = ((Integer)rangeRow.get("TYPE_PARAM")).intValue();
			String rangeStr = "";

			if(typeParam == ScheduleConstants.IS_SOURCE){
			    source = "true";
			    rangeStr = "SrcSetnodes";
			}
			else if(typeParam == ScheduleConstants.IS_DESTINATION){
			    rangeStr = "DstSetNodes";
			    source = "false";
			}
			// Range criteria put the mask last in ScheduleCriteria but first after the label in
			// CustomBean, before the start and end addresses.
			ScheduleCriteria schCri = new ScheduleCriteria(stAdd, edAdd, rangeMask, source);
			CustomBean cb = new CustomBean(rangeStr,rangeMask,stAdd,edAdd);
			sBean.addIPCriteria(schCri);
			sBean.addCriteriaList(cb);
		    }

		    Iterator appItr = queryDO.getRows(appCriteriaTable,schRow);

		    while(appItr.hasNext()){
			Row appRow = (Row)appItr.next();
			String appName = (String)appRow.get("APPLN_NAME");
			// Application names go into both appNames and a CustomBean labelled Application.
			appNames.add(appName);
			CustomBean cb = new CustomBean("Application",appName);
			sBean.addCriteriaList(cb);
		    }
		    // Set after the loop even when empty, replacing the bean's default list with this
		    // schedule's own.
		    sBean.setCriteriaAppList(appNames);

		    Iterator portItr = queryDO.getRows(portProtTable,schRow);

		    while(portItr.hasNext()){
			Row portProRow = (Row)portItr.next();
			int protID = ((Integer)portProRow.get("PROT_ID")).intValue();
			int stPort = ((Integer)portProRow.get("START_PORT")).intValue();
			int edPort = ((Integer)portProRow.get("END_PORT")).intValue();
			// The values stay ints for SchedulePortProtCriteria but become strings for CustomBean;
			// protocol 6 with ports 80 to 80 gives "6", "80", "80".
			String pId = new Integer(protID).toString();
			String st = new Integer(stPort).toString();
			String ed = new Integer(edPort).toString();
			SchedulePortProtCriteria schPPCri = new SchedulePortProtCriteria(protID, stPort, edPort);
			CustomBean cb = new CustomBean("PortRange",pId,st,ed);
			sBean.addPPCriteria(schPPCri);
			sBean.addCriteriaList(cb);
		    }

		    Iterator devItr = queryDO.getRows(deviceMapTable,schRow);

		    while(devItr.hasNext()){
			Row devRow = (Row)devItr.next();
			// DEVICE_ID is an Integer column, stored as its decimal string.
			String devID = ((Integer)devRow.get("DEVICE_ID")).toString();
			devVect.add(devID);
		    }

		    Iterator schItr = queryDO.getRows(statusTable,schRow);

		    // With several status rows the last one read sets the bean's last generation time;
		    // with none it stays null.
		    while(schItr.hasNext()){
			Row sRow = (Row)schItr.next();
			long schid = ((Long)sRow.get("SCHEDULE_ID")).longValue();
			Timestamp lastGenTime = (Timestamp)sRow.get("LAST_EXEC_TIME");
			nfLogger.finer("last gentime is"+lastGenTime);
			sBean.setLastGenTime(lastGenTime);
		    }

		    sBean.setSource(devVect);

		    toRet.add(sBean);
		}
	}
	    catch(Exception e){
		// Any exception ends the whole walk: beans built before it are still returned, and a
		// failure before the loop returns an empty vector.
		nfLogger.severe("Exception retrieving Scheduler Information");
		e.printStackTrace();
	    }
	    return toRet;
    }

    /**
     * Counts IPGroups rows whose IP_GROUP_STATE is 0 by running the literal SQL string through
     * DBQueryUtil and parsing its single value.
     */
    public int getIPGroupCount(){
			int count = 0;
			String ipGroupsTable = "IPGroups";
			
			SelectQuery qry = new SelectQueryImpl(new Table(ipGroupsTable));
			Column col = new Column(ipGroupsTable,"IP_GROUP_ID");
			col = col.count();
			qry.addSelectColumn(col);
			try{
					String query = "Select COUNT(IP_GROUP_ID) from IPGroups where IP_GROUP_STATE="+0;
					
					count = Integer.parseInt(DBQueryUtil.getInstance().executeQueryForSingleValue(query));
			}
	catch(Throwable t){
	    // Any Throwable, including a result that doesn't parse as an int, leaves the count at 0.
	    t.printStackTrace();
	}

	return count;
    }
}
