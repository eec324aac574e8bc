/*
 * Reads IP group definitions from the database into IPGroupBean objects and deletes rows tied to a
 * group. getIPGroupBeans fetches groups and their detail tables in one joined query, then picks
 * each group's address, network, range, application, interface, DSCP and no-device rows out of the
 * returned DataObject by IP_GROUP_ID. Groups whose ID is a key of NetFlowUtil.betweenIPMap are
 * handed to getBetweenIPBean, which issues separate queries for each between row. Results are
 * appended to a Vector the caller supplies, and the one-argument getIPGroupBeans only wraps the
 * two-argument form. Failures inside the try blocks are printed or logged, not thrown, so callers
 * may get partial or empty results.
 */
package com.adventnet.netflow.ipgroup;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class performs all the action required for a IPGroup.
 */
public class IPGroupConfiguration
{

    /**
     * Logger configuration to use
     */
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

   
    /**
     * Retrieves the IPGroup for the given ID.
     * @param ipgID the ID of the IPGroup to retrieve, or -1 for all groups.     
     */
    
    public Vector getIPGroupBeans(int ipgID){	
	// The Vector is filled by the two-argument overload; if that overload hits an exception, the
	// beans added before it are returned, possibly none.
	Vector toRet = new Vector();
	getIPGroupBeans(toRet, ipgID);   
	return toRet;
    }
    
    /**
     * Deletes the role and permission of the group from the db.
     *
     * @param <groupID> The ID of the IP Group to be deleted.
     * @return <boolean> always true.
     */
    
    public boolean deleteIPGroup(int groupID){	

	// groupID is an int, so the concatenated SQL holds only a number; the name found is used for
	// both deletes below.
	String que = "select IP_GROUP_NAME from IPGroups where IP_GROUP_ID = "+groupID;
	String gName = DBQueryUtil.getInstance().executeQueryForSingleValue(que);
	

	// The permission name is derived from the group name: a group named Lab gives
	// ViewRoutersOfLabOnly. The role itself is matched by the bare group name.
	String pName ="ViewRoutersOf"+gName+"Only";
	try {
	    Criteria criteria = new Criteria( new Column( "AaaRole", "NAME" ), gName, QueryConstants.EQUAL);

	    // Deleting by criteria removes every AaaRole row whose NAME equals the group name; only
	    // the role and permission rows are removed here, not the IP group's own rows.
	    NetFlowPersistenceRemote.getPersistence().delete(criteria);
	
	    Criteria criteria1 = new Criteria( new Column( "AaaPermission", "PERMISSION_NAME" ), pName, QueryConstants.EQUAL);

	    NetFlowPersistenceRemote.getPersistence().delete(criteria1);
	

	} catch(Exception e) {
	    e.printStackTrace();	
	}
	

	// Returned even when either delete threw, since the exception is only printed.
	return true;
	
    }

    /**
     * Completes the bean for a group listed in betweenIPMap. For each GrpIPBetween row of
     * ipGroupID it queries the addresses and networks of both FROM_GROUP_ID and TO_GROUP_ID, plus
     * the applications, interfaces, DSCP codes and no-device flag of FROM_GROUP_ID only, adding
     * them to the caller's lists. ipgBean must already carry its ID, name and other header fields;
     * it is appended to toRet once, after all between rows.
     */
    public void getBetweenIPBean(Vector toRet, int ipGroupID, Vector criteria, ArrayList appIDs, ArrayList interIDs, ArrayList dscpPoints, IPGroupBean ipgBean){
	
	// table names
	String addressTable  = "GrpIPAddress";
	String networkTable  = "GrpIPNetwork";
	String appTable      = "GrpAppID";
	String interfaceTable = "GrpInterfaceID";
	String dscpTable = "GrpDSCP";
	String betweenTable = "GrpIPBetween";
	String noDeviceTable = "No_Device_IPGroups";

	// addrVector holds flat pairs (address ID text, EXCL) and netVector holds flat triples
	// (network ID text, mask ID text, EXCL). Both accumulate across every between row and are not
	// reset per row.
	Vector addrVector = new Vector();
	Vector netVector = new Vector();

	try{
	    SelectQuery betInfo = ( SelectQuery )new SelectQueryImpl( new Table( betweenTable ) );
	    betInfo.addSelectColumn( new Column( null, "*" ) );
	    betInfo.setCriteria( new Criteria(new Column(betweenTable, "IP_GROUP_ID"), new Integer(ipGroupID), QueryConstants.EQUAL ));

	    DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(betInfo);

	    Iterator betweenIter = queryDataObj.getRows(betweenTable);
	    while(betweenIter.hasNext()){
		Row betweenRow = (Row)betweenIter.next();
		int from_id = ((Integer)betweenRow.get("FROM_GROUP_ID")).intValue();
		int to_id = ((Integer)betweenRow.get("TO_GROUP_ID")).intValue();
		
		SelectQuery addrInfo = ( SelectQuery )new SelectQueryImpl( new Table( addressTable ) );
		addrInfo.addSelectColumn( new Column( null, "*" ) );

		Criteria cri1 = new Criteria( new Column( addressTable, "IP_GROUP_ID" ), new Integer(from_id), QueryConstants.EQUAL );
		Criteria cri2 = new Criteria( new Column( addressTable, "IP_GROUP_ID" ), new Integer(to_id), QueryConstants.EQUAL );
		
		// One query fetches the address rows of both ends of the pair.
		Criteria addrCri = cri1.or(cri2);

		addrInfo.setCriteria( addrCri);
		queryDataObj = NetFlowPersistenceRemote.getPersistence().get(addrInfo);
		
		Iterator addrItr = queryDataObj.getRows(addressTable);
		while (addrItr.hasNext()) 
		    {
			Row addressRow = (Row)addrItr.next();
			String ipAddress = (((Long)addressRow.get("ADDR_ID")).toString());
			int status = ((Integer)addressRow.get("EXCL")).intValue();
			addrVector.add(ipAddress);
			addrVector.add(Integer.valueOf(status));
		    }
		
		SelectQuery netInfo = ( SelectQuery )new SelectQueryImpl( new Table( networkTable ) );
		netInfo.addSelectColumn( new Column( null, "*" ) );

		cri1 = new Criteria( new Column( networkTable, "IP_GROUP_ID" ), new Integer(from_id), QueryConstants.EQUAL );
		cri2 = new Criteria( new Column( networkTable, "IP_GROUP_ID" ), new Integer(to_id), QueryConstants.EQUAL );
		
		Criteria netCri = cri1.or(cri2);
		
		netInfo.setCriteria(netCri);
		
		queryDataObj = NetFlowPersistenceRemote.getPersistence().get(netInfo);
		
		Iterator netItr = queryDataObj.getRows(networkTable);
		while (netItr.hasNext()) 
		    {
			Row netRow = (Row)netItr.next();	    
			String networkAddress = (((Long)netRow.get("NETWORK_ADDR_ID")).toString());
			String networkMask = (((Long)netRow.get("NETMASK_ADDR_ID")).toString());
			int status = ((Integer)netRow.get("EXCL")).intValue();
			netVector.add(networkAddress);
			netVector.add(networkMask);
			netVector.add(Integer.valueOf(status));
		    }
		
		SelectQuery appInfo = ( SelectQuery )new SelectQueryImpl( new Table( appTable ) );
		appInfo.addSelectColumn( new Column( null, "*" ) );
		// Applications, interfaces, DSCP codes and the no-device flag come from the source group
		// only.
		appInfo.setCriteria( new Criteria( new Column( appTable, "IP_GROUP_ID" ), new Integer(from_id), QueryConstants.EQUAL ));
		queryDataObj = NetFlowPersistenceRemote.getPersistence().get(appInfo);
		
		Iterator appItr = queryDataObj.getRows(appTable);
		
		while (appItr.hasNext()) 
		    {
			Row appRow = (Row)appItr.next();
			Integer appID = (Integer)appRow.get("APP_ID");
			
			appIDs.add(appID);
		    }
		
		
		SelectQuery interInfo = ( SelectQuery )new SelectQueryImpl( new Table( interfaceTable ) );
		interInfo.addSelectColumn( new Column( null, "*" ) );
		interInfo.setCriteria( new Criteria( new Column( interfaceTable, "IP_GROUP_ID" ), new Integer(from_id), QueryConstants.EQUAL ));

		queryDataObj = NetFlowPersistenceRemote.getPersistence().get(interInfo);		
		Iterator interItr = queryDataObj.getRows(interfaceTable);
		
		while (interItr.hasNext()) 
		    {
			Row interRow = (Row)interItr.next();
			String interfID = (((Integer)interRow.get("INTERFACE_ID")).toString());
			
			interIDs.add(interfID);
		    }
		
		SelectQuery dscpInfo = ( SelectQuery )new SelectQueryImpl( new Table( dscpTable ) );
		dscpInfo.addSelectColumn( new Column( null, "*" ) );
		dscpInfo.setCriteria( new Criteria( new Column( dscpTable, "IP_GROUP_ID" ), new Integer(from_id), QueryConstants.EQUAL ));
		queryDataObj = NetFlowPersistenceRemote.getPersistence().get(dscpInfo);
		Iterator dscpItr = queryDataObj.getRows(dscpTable);
		while (dscpItr.hasNext()) 
		    {
			Row dscpRow = (Row)dscpItr.next();
			String dscpCode = (((Integer)dscpRow.get("DSCP")).toString());
			
			dscpPoints.add(dscpCode);
		    }
		
		SelectQuery noDev = ( SelectQuery )new SelectQueryImpl( new Table( noDeviceTable ) );
		noDev.addSelectColumn( new Column( null, "*" ) );
		noDev.setCriteria( new Criteria( new Column( noDeviceTable, "IP_GROUP_ID" ), new Integer(from_id), QueryConstants.EQUAL ));
		queryDataObj = NetFlowPersistenceRemote.getPersistence().get(noDev);
		Iterator noIPItr = queryDataObj.getRows(noDeviceTable);
		
		// One no-device row for the source group is enough to add the marker -99 to the interface
		// list; each between row that reaches here adds it again.
		if(noIPItr.hasNext()){
		    interIDs.add("-99");
		}

		
	    } 
	    
	    // size > 2 means at least two address rows (four entries). Entries 0 and 2 are the
	    // addresses of the first two rows returned: [A,0,B,0] gives an IPAddress criterion from A
	    // to B. Status 2 makes IPGroupCriteria label it Between. With fewer than two rows, no
	    // address criterion is added.
	    if ( addrVector!=null && addrVector.size()>2){
		IPGroupCriteria ipgc = new IPGroupCriteria("IPAddress", (String)addrVector.get(0), (String)addrVector.get(2), (new Integer(2)).intValue());
		criteria.add(ipgc);
	    }
	    
	    // size > 4 needs at least two network rows (six entries). Entries 0 and 1 are the first
	    // network and mask, and entries 3 and 4 the second, skipping the EXCL value at index 2.
	    if ( netVector!=null && netVector.size()>4){
		
		IPGroupCriteria ipgc = new IPGroupCriteria("IPNetwork", (String)netVector.get(0), (String)netVector.get(1), (String)netVector.get(3), (String)netVector.get(4), (new Integer(2)).intValue());
		criteria.add(ipgc);
	    }
	    
	    ipgBean.setAppID(appIDs);
	    ipgBean.setInterfaceID(interIDs);
	    ipgBean.setDscpPoint(dscpPoints);
	    ipgBean.setCriteria(criteria);
	    // Reached only if no query above threw; after an exception the bean is not added to toRet.
	    toRet.add(ipgBean);
	} catch (Exception ee){ 
	    ee.printStackTrace();
	}
    }

    /**
     * Removes every IpGroupVsWan row whose GROUPNAME equals grpName; failures are printed and
     * ignored.
     */
    public void deleteIpgrpVsWanRow(String grpName){

	try{
	    
	    Criteria criteria = new Criteria( new Column( "IpGroupVsWan", "GROUPNAME" ), grpName, QueryConstants.EQUAL);
	    
	    NetFlowPersistenceRemote.getPersistence().delete(criteria);

	} catch(Exception ee){
	    ee.printStackTrace();
	}
    }


    /**
     * Returns whatever DBQueryUtil yields for the name lookup; the int ID keeps the concatenated
     * SQL numeric.
     */
    public String getGroupName(int groupID){
	
	String que = "select IP_GROUP_NAME from IPGroups where IP_GROUP_ID = "+groupID;
	
	return DBQueryUtil.getInstance().executeQueryForSingleValue(que);
    }

    /**
     * Collects the PROBEID of each IpGroupVsWan row mapped to ipgName as Long values. After an
     * exception it logs and returns the probes read so far.
     */
    public ArrayList getProbeId(String ipgName) {
	
	ArrayList lst=new ArrayList();
	try {
	    long probeId=0;
	    
	    new IPGroupBean();

	    String tableName = "IpGroupVsWan";
	    SelectQuery ipgVsWan = ( SelectQuery )new SelectQueryImpl( new Table( tableName ) );
	    ipgVsWan.addSelectColumn( new Column( tableName, "*" ) );
	    ipgVsWan.setCriteria( new Criteria( new Column( tableName, "GROUPNAME" ), ipgName, QueryConstants.EQUAL ));
	    
	    DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ipgVsWan);

	    Iterator probeitr=queryDataObj.getRows(tableName);

	    while (probeitr.hasNext()) {
		
		Row id = (Row) probeitr.next();
		    // The Long is unboxed into the long local, so a null PROBEID throws and ends the loop
		    // through the catch.
		    probeId =(Long)id.get("PROBEID");
		lst.add(Long.valueOf(probeId));
	    }
	} catch (Exception ex) {
	    nfLogger.severe("Exception retrieving probeid Information");
	}
	return lst;
    }

    /**
     * Retrieves IPGroup details for all the groups, or only for the given ID if it is not -1.
     * @param toRet Vector that receives an <IPGroupBean> for each IPGroup found.
     */
    	
    public void getIPGroupBeans(Vector toRet, int ipgID){
	
	// table names
	String groupTable    = "IPGroups";
	String addressTable  = "GrpIPAddress";
	String networkTable  = "GrpIPNetwork";
	String rangeTable    = "GrpIPRange";
	String appTable      = "GrpAppID";
	String interfaceTable = "GrpInterfaceID";
	String dscpTable = "GrpDSCP";
	String noDeviceTable = "No_Device_IPGroups";
	
	// query object  
	SelectQuery ipgInfo = ( SelectQuery )new SelectQueryImpl( new Table( groupTable ) );
	ipgInfo.addSelectColumn( new Column( null, "*" ) );
	
	// All detail tables are joined on IP_GROUP_ID, so one fetch returns every group together with
	// its detail rows. Each group's rows are later picked out of the DataObject in memory rather
	// than queried again.
	String[] col1 = new String[]{"IP_GROUP_ID"};
	ipgInfo.addJoin(new Join( groupTable, addressTable, col1, col1, 1 ));
	ipgInfo.addJoin(new Join( groupTable, networkTable, col1, col1, 1 ));
	ipgInfo.addJoin(new Join( groupTable, rangeTable, col1, col1, 1 ));
	ipgInfo.addJoin(new Join( groupTable, appTable, col1, col1, 1 ));
	ipgInfo.addJoin(new Join( groupTable, interfaceTable, col1, col1, 1 ));
	ipgInfo.addJoin(new Join( groupTable, dscpTable, col1, col1, 1 ));
	ipgInfo.addJoin(new Join( groupTable, noDeviceTable, col1, col1, 1 ));
	ipgInfo.setCriteria( new Criteria(new Column( groupTable, "IP_GROUP_STATE" ), new Integer(1), QueryConstants.NOT_EQUAL));
	
	// -1 requests no single group; any other value adds a criterion on IP_GROUP_ID through a
	// second setCriteria call.
	if(ipgID != -1){
	    ipgInfo.setCriteria( new Criteria(new Column( groupTable, "IP_GROUP_ID" ), new Integer(ipgID), QueryConstants.EQUAL));
	}
	SortColumn sort = new SortColumn(groupTable, "IP_GROUP_NAME", true);
	ipgInfo.addSortColumn(sort);

		
	try {
	    // The SQL text is built only for this log message, and getSelectSQL runs even when FINER
	    // logging is off, because the argument is evaluated before the call.
	    nfLogger.finer("ipgInfo is " + RelationalAPI.getInstance().getSelectSQL((Query) ipgInfo));
	    DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ipgInfo);
	    nfLogger.finer("queryDataObj is " + queryDataObj);
	    Iterator ipGroup = queryDataObj.getRows(groupTable);

	    while( ipGroup.hasNext() )
		{
		    IPGroupBean ipgBean = new IPGroupBean();
		    Row groupRow = (Row)ipGroup.next();  
		    int ipGroupID = ((Integer)groupRow.get("IP_GROUP_ID")).intValue();
		    int ipGroupState = ((Integer)groupRow.get("IP_GROUP_STATE")).intValue();
		    String ipGroupName = (String)groupRow.get("IP_GROUP_NAME");
		    String ipGroupDesc = (String)groupRow.get("IP_GROUP_DESC");
		    long ipGroupSpeed = ((Long)groupRow.get("IP_GROUP_SPEED")).longValue();

		    ipgBean.setID(ipGroupID);
		    ipgBean.setName(ipGroupName);
		    ipgBean.setDesc(ipGroupDesc);
		    ipgBean.setSpeed(ipGroupSpeed);
		    ipgBean.setState(ipGroupState);
				
		    // Fresh lists are created for each group, so one group's values never leak into
		    // another bean.
		    Vector criteria = new Vector();
		    ArrayList appIDs = new ArrayList();
		    ArrayList interIDs = new ArrayList();
		    ArrayList dscpPoints = new ArrayList();
		    
		    // Groups registered in betweenIPMap take the per-row query path instead.
		    // getBetweenIPBean appends the bean itself, so the loop skips to the next group to
		    // avoid adding it twice.
		    if(NetFlowUtil.betweenIPMap.containsKey(ipGroupID)){
			getBetweenIPBean(toRet, ipGroupID, criteria, appIDs, interIDs, dscpPoints, ipgBean);
			continue;
		    } 
		    
		    // getRows with a criterion filters the joined result held in queryDataObj, not the
		    // database.
		    Iterator addressIter = queryDataObj.getRows(addressTable, new Criteria(new Column(addressTable, "IP_GROUP_ID" ),new Integer(ipGroupID), QueryConstants.EQUAL ));
		    while (addressIter.hasNext()) 
			{
			    Row addressRow = (Row)addressIter.next();
			    String ipAddress = (((Long)addressRow.get("ADDR_ID")).toString());
			    int status = ((Integer)addressRow.get("EXCL")).intValue();
			    // Address IDs are stored as the decimal text of the Long column, and EXCL decides
			    // the Include or Exclude label.
			    IPGroupCriteria ipgc = new IPGroupCriteria("IPAddress", ipAddress, status);
			    criteria.add(ipgc);
			}
		    
		    Iterator networkIter = queryDataObj.getRows(networkTable, new Criteria(new Column(networkTable, "IP_GROUP_ID" ),new Integer(ipGroupID), QueryConstants.EQUAL ));
		    while (networkIter.hasNext()) 
			{
			    Row networkRow = (Row)networkIter.next();	    
			    String networkAddress = (((Long)networkRow.get("NETWORK_ADDR_ID")).toString());
			    String networkMask = (((Long)networkRow.get("NETMASK_ADDR_ID")).toString());
			    int status = ((Integer)networkRow.get("EXCL")).intValue();
			    
			    IPGroupCriteria ipgc = new IPGroupCriteria("IPNetwork", networkAddress, networkMask, status);
			    criteria.add(ipgc);
			}
		    
		    Iterator rangeIter = queryDataObj.getRows(rangeTable, new Criteria(new Column(rangeTable, "IP_GROUP_ID" ),new Integer(ipGroupID), QueryConstants.EQUAL ));
		    while (rangeIter.hasNext()) 
			{
			    Row rangeRow = (Row)rangeIter.next();
			    String startAddress = (((Long)rangeRow.get("START_ADDR_ID")).toString());
			    String endAddress = (((Long)rangeRow.get("END_ADDR_ID")).toString());
			    String rangeMask = (((Long)rangeRow.get("NETMASK_ADDR_ID")).toString());
			    int status = ((Integer)rangeRow.get("EXCL")).intValue();
			    
			    // Range criteria carry start, end and mask in value1 to value3.
			    IPGroupCriteria ipgc = new IPGroupCriteria("IPRange", startAddress, endAddress, rangeMask, status);
			criteria.add(ipgc); 
			}
		    
		    Iterator portIter = queryDataObj.getRows(appTable, new Criteria(new Column(appTable, "IP_GROUP_ID" ),new Integer(ipGroupID), QueryConstants.EQUAL ));
		    while (portIter.hasNext()) 
			{
			    Row rangeRow = (Row)portIter.next();
			    Integer appID = (Integer)rangeRow.get("APP_ID");
			   
			    appIDs.add(appID);
			}
		    
		    Iterator interfaceIter = queryDataObj.getRows(interfaceTable, new Criteria(new Column(interfaceTable, "IP_GROUP_ID" ),new Integer(ipGroupID), QueryConstants.EQUAL ));
		    while (interfaceIter.hasNext()) 
			{
			    Row rangeRow = (Row)interfaceIter.next();
			    String interfID = (((Integer)rangeRow.get("INTERFACE_ID")).toString());

			    interIDs.add(interfID);
			}
		    
		    Iterator dscpIter = queryDataObj.getRows(dscpTable, new Criteria(new Column(dscpTable, "IP_GROUP_ID" ),new Integer(ipGroupID), QueryConstants.EQUAL ));
		    while (dscpIter.hasNext()) 
			{
			    Row rangeRow = (Row)dscpIter.next();
			    String dscpCode = (((Integer)rangeRow.get("DSCP")).toString());
			    dscpPoints.add(dscpCode);
			}

		    // The interface iterator variable is reused here; any no-device row for the group
		    // appends the marker -99 once to the interface list.
		    interfaceIter = queryDataObj.getRows(noDeviceTable, new Criteria(new Column(noDeviceTable, "IP_GROUP_ID" ),new Integer(ipGroupID), QueryConstants.EQUAL ));
		    if(interfaceIter.hasNext()){
			interIDs.add("-99");
		    }

		    ipgBean.setAppID(appIDs);
		    ipgBean.setInterfaceID(interIDs);
		    ipgBean.setDscpPoint(dscpPoints);
		    ipgBean.setCriteria(criteria);
		    // Beans are appended in the order the groups come back from the query sorted by
		    // IP_GROUP_NAME.
		    toRet.add(ipgBean);
		}
	} catch(Exception e) {
	    // On failure the loop stops, and the beans already appended stay in toRet.
	    nfLogger.severe("Exception retrieving Group Information");
	    e.printStackTrace();
	}
    }
}
