/*
 * Builds SQL text for flow reports over raw and temporary flow tables: traffic graphs, custom and
 * top-N lists, conversations, totals, group views, troubleshooting views, wireless (WLC) views and
 * multicast charts. Most builders append select, from, where and group by parts to StringBuilders
 * and finish with offset and fetch paging, often through getVWLimitQuery, which also adds the
 * select keyword. CustomBean criteria lists become where fragments in criteriaQuery, either with
 * values written into the text or as "?" marks whose values go into a caller's whereCri list in
 * mark order. Interface group, device and profile clauses come from one GenerateQueryHandler kept
 * in a static field.
 */
package com.adventnet.netflow.utils;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ProtocolHashMap;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipgrp.IpRange;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;
import org.apache.commons.lang3.StringUtils;

/**
 * The only instance state is dbType; the handler is shared through a static field. Builders return
 * SQL text, sometimes with a column count. A few methods also run SQL through DBQueryUtil: the
 * totals, the snapshot total, the DSCP code point lookup in criteriaQuery, the multicast status
 * check and the view drop in vwDrop.
 */
public class VWGenerateQueryHandler
{
	/**
	 * This is one logger shared by every instance. Many builders write their finished SQL here, so
	 * it is the main trace of what was generated.
	 */
	private static VWEngineLogger vwLogger=VWEngineLogger.getInstance();
	/**
	 * This is read from the system property each time an instance is created. getHandler calls
	 * equalsIgnoreCase on it, so the property must be set before the first call that needs the
	 * handler, or a NullPointerException is thrown.
	 */
	String dbType = System.getProperty("dbType");
	/**
	 * This is created lazily by getHandler and then shared by all instances. The dbType of the
	 * first instance that needs a handler fixes which handler class is used for the rest of the
	 * run.
	 */
	private static GenerateQueryHandler gQH = null;

    /**
     * Each call returns a new instance, not a shared one. Instances differ only in the dbType they
     * read when they are constructed.
     */
    public static VWGenerateQueryHandler getInstance()
    {
        return new VWGenerateQueryHandler();
    }

    /**
     * Returns the cached handler once one exists, without looking at dbType again. Otherwise it
     * creates GenerateQueryHandler when dbType is "MySql" in any case, and
     * MssqlGenerateQueryHandler for any other value, and stores that handler in the static field.
     */
    private GenerateQueryHandler getHandler(){
    	if(gQH != null)
    		return gQH;
    	if(dbType.equalsIgnoreCase("MySql"))
    		return gQH = new GenerateQueryHandler();
    	else
    		return gQH = new MssqlGenerateQueryHandler();

    }

    /**
     * Delegates to the four-argument form with isDevice false, so a business view clause is built
     * when isBuss is set.
     */
    public String getInfWhereCrit(Vector iI, String inOut, boolean isBuss)
	{
		return getInfWhereCrit(iI, inOut, isBuss, false);
	}

	/**
	 * Returns the interface column followed by its condition, ready to follow "where" or "and".
	 * Only the first element of iI is read. Without isBuss it is a plain equality with the value
	 * written unquoted, for example SRC_IF=12. With isBuss the value must parse as an int, and the
	 * handler supplies the condition text: a device list when isDevice is set, a business view
	 * otherwise. isDevice is only read when isBuss is true.
	 */
	public String getInfWhereCrit(final Vector iI, String inOut, final boolean isBuss, final boolean isDevice)
	{
		if(isBuss == false){
			// The value is cast to String and appended as is, without quotes or parsing. A
			// non-String element throws ClassCastException.
			return inOut + "=" + (String)iI.get(0);
		}
		if(isDevice){
			// The second argument null is passed through to the handler's device list lookup
			// unchanged.
			return inOut + getHandler().getQueryForDeviceList(Integer.parseInt((String)iI.get(0)), null);
		}
		return inOut + getHandler().getQueryForBussView(Integer.parseInt((String)iI.get(0)));
	}

	/**
	 * Runs "drop <type> if exists <tblName>", so type names the kind of object, such as view, and
	 * tblName is written unquoted. It returns what executeRawUpdate returned. Any exception is
	 * logged with the statement and printed, and false is returned.
	 */
	public static boolean vwDrop(String type,String tblName) {
		boolean dropped = false;
		try {
			dropped = DBQueryUtil.getInstance().executeRawUpdate("drop "+type+" if exists "+ tblName,true,null);
			// This message is logged whenever executeRawUpdate returns without throwing, whatever
			// value it returned.
			vwLogger.write("Droped table " + tblName);
		}
		catch(Exception e) {
			vwLogger.write("can't drop : drop "+type+" if exists "+tblName);
			e.printStackTrace();
		}
		return dropped;
	}

	/*
	   Builds the traffic graph query: packets or octets summed per time bucket of divisor minutes (COLTIME).
	*/
	public Vector generateVWCustomTrafficQuery(long sTime, long eTime, Vector iI, String inOut, final String logicOp, final ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, final ArrayList crit1, boolean isBuss, String tosRep,boolean isTroubleshoot, int thres, String sortField, String sortBy, final String graphOption,long divisor)
			throws NetFlowClientException {
		// Delegates with ap_macid 0. In the full form that leaves out the access point and
		// FLOW_DIRECTION filter.
		return generateVWCustomTrafficQuery( sTime,  eTime,  iI,  inOut,  logicOp,  crit,  startRow,  endRow,  isIPGroup,  tSort,  tab,  buildNo,  highPri,  groupBy,  traffic,  crit1,  isBuss,  tosRep, isTroubleshoot,  thres,  sortField,  sortBy,  graphOption, divisor,0);
	}

	public Vector generateVWCustomTrafficQuery(long sTime, long eTime, Vector iI, String inOut, final String logicOp, final ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, final ArrayList crit1, boolean isBuss, String tosRep,boolean isTroubleshoot, int thres, String sortField, String sortBy, final String graphOption,long divisor,int ap_macid)
			throws NetFlowClientException {

		// Delegates with isWLC false. The full form still switches to WLC handling for a table
		// whose name starts with WLCFlow_data.
		return generateVWCustomTrafficQuery( sTime,  eTime,  iI,  inOut,  logicOp,  crit,  startRow,  endRow,  isIPGroup,  tSort,  tab,  buildNo,  highPri,  groupBy,  traffic,  crit1,  isBuss,  tosRep, isTroubleshoot,  thres,  sortField,  sortBy,  graphOption, divisor,ap_macid, Boolean.FALSE.booleanValue() );

	}

	/**
	 * Returns a one-element Vector holding the SQL text. The text is also logged. A table name
	 * that starts with none of TempRaw, Raw or WLCFlow_data gives an empty string in the Vector.
	 */
	public Vector generateVWCustomTrafficQuery(long sTime, long eTime, Vector iI, String inOut, final String logicOp, final ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, final ArrayList crit1, boolean isBuss, String tosRep,boolean isTroubleshoot, int thres, String sortField, String sortBy, final String graphOption,long divisor,int ap_macid , boolean isWLC)
			throws NetFlowClientException {	
		StringBuilder selQry = new StringBuilder();
		Vector returnVector =new Vector();
		// This is the bucket start in epoch seconds: the collection time minus its remainder
		// modulo divisor*60. With divisor 5 the bucket is 300 seconds, so a row at 1000 seconds
		// has remainder 100 and falls in the bucket that starts at 900. A divisor of 0 makes the
		// modulus 0.
		String colTime = " unix_timestamp(COLLECTION_TIME)-mod(unix_timestamp(COLLECTION_TIME),"+(divisor*60)+")";
		// This is the FLOW_DIRECTION value used only by the WLC access point filter: 0 for exactly
		// "IN" and 1 for anything else.
		String dir = inOut.equals("IN")?"0":"1";
		// Temporary tables are summed over their whole content, with no interface, criteria,
		// access point or time filter. The rows are expected to be limited already.
		if(tab.startsWith("TempRaw")){
			selQry.append("select");
			// graphOption picks the summed column. Only "Packets" in any case sums PACKETS, and
			// any other value sums OCTETS. The alias n is the same either way.
			if(graphOption.equalsIgnoreCase("Packets")){
				selQry.append(" sum(PACKETS) as n,");
			}
			else{
				selQry.append(" sum(OCTETS) as n,");
			}
			// from_unixtime turns the numeric bucket back into a time value for COLTIME. Grouping
			// uses the numeric expression, so all rows in one bucket collapse into one point.
			selQry.append("from_unixtime(").append(colTime).append(") as COLTIME from ").append(tab);
			selQry.append(" group by").append(colTime).append(" order by COLTIME ");
		}
		else if(tab.startsWith("Raw") || tab.startsWith("WLCFlow_data")){
			// inf is the interface column for inOut, SRC_IF for "IN" and DST_IF for "OUT". Any
			// other inOut leaves it null. It is read only in the non-WLC branches below.
			String inf=null;
			// A table whose name starts with WLCFlow_data forces WLC handling even when the caller
			// passed false. For WLC tables the interface filter and the Application scan are then
			// skipped.
			if(!isWLC)
				isWLC = tab.startsWith("WLCFlow_data");
			if(inOut.equals("IN")){
				inf="SRC_IF";
			}
			else if(inOut.equals("OUT")){
				inf="DST_IF";
			}

			String addCrit = "";
			boolean isAppln = false;
			CustomBean cb = null;
			// This scan only decides whether the ApplicationNames join is needed. One Application
			// criterion anywhere in crit is enough. WLC queries never join ApplicationNames here.
			if(!isWLC){
				for(int q =0;q<crit.size();q++){
					cb = (CustomBean)crit.get(q);
					if(cb.getType().equalsIgnoreCase("Application")){
						isAppln =true;
					}
				}
			}
			selQry.append("select");
			if(graphOption.equalsIgnoreCase("Packets")){
				selQry.append(" sum(PACKETS) as n,");
			}
			else{
				selQry.append(" sum(OCTETS) as n,");
			}

			selQry.append("from_unixtime(").append(colTime).append(") as COLTIME from ").append(tab);
			final StringBuilder wherCls = new StringBuilder();
			// With no criteria, non-WLC queries filter on the interface only, and WLC queries get
			// nothing here. The access point filter below may still add a condition.
			if(crit.isEmpty()){
				if(!isWLC)
					wherCls.append(getInfWhereCrit(iI, inf, isBuss)).append(" and ");
			}
			else{
				// criteriaQuery returns " ( ... ) and ", so wherCls keeps a trailing "and" for the
				// conditions that follow. thres is passed as the thresholdID, so a non-zero value
				// also matches addresses and names in the opposite direction.
				addCrit = criteriaQuery(crit, tab, logicOp,thres);
				if(!isAppln){
					if(!isWLC)
						wherCls.append(getInfWhereCrit(iI, inf, isBuss)).append(" and ");
					wherCls.append(addCrit);
				}

				else{
					// An Application criterion compares APP_NAME, which lives in ApplicationNames.
					// The table is added to the from list and joined to tab on APP_ID before the
					// other conditions.
					selQry.append(",ApplicationNames ");
					wherCls.append(" ApplicationNames.APP_ID=").append(tab).append(".APP_ID and ");
					if(!isWLC)
						wherCls.append(getInfWhereCrit(iI, inf, isBuss)).append(" and ");
					wherCls.append(addCrit);
				}
			}
			// The access point filter is added only for WLC queries with a non-zero ap_macid. It
			// pairs AP_MACID with the FLOW_DIRECTION value derived from inOut.
			if(ap_macid!=0 && isWLC){
				wherCls.append(" AP_MACID = ").append(ap_macid).append(" and FLOW_DIRECTION="+dir).append(" and ");
			}
			// Every non-empty wherCls ends in " and ", and an empty one adds only "where", so the
			// collection time range can follow directly in both cases.
			if(!"".equals(wherCls.toString())){
				selQry.append(" where ").append(wherCls.toString());
			}
			else{
				selQry.append(" where ");
			}
			// The range includes sTime and excludes eTime. Both ends are formatted by
			// ReportDetailsUtil.getTimeStamp and quoted.
			selQry.append(" COLLECTION_TIME >= '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME < '").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
			// Grouping uses the numeric bucket expression, and ordering uses the COLTIME alias.
			// The result is one row per bucket in time order.
			selQry.append(" group by ").append(colTime).append(" order by COLTIME ");
			
		}
		returnVector.add(selQry.toString());
		vwLogger.write("Traffic Select Query : " +selQry.toString());
		return returnVector;
	}

	/**
	 * Delegates with getWhat "ipaddress", so address IDs are selected rather than the SRC_NAME and
	 * DST_NAME columns.
	 */
	public Vector generateVWCustomQuery(final long sTime, final long eTime, Vector iI, String inOut, final String logicOp, final ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, final ArrayList crit1, boolean isBuss, String tosRep,boolean isTroubleshoot, int thres, String sortField, String sortBy, boolean isNetwork)
			throws NetFlowClientException {
		return generateVWCustomQuery( sTime,  eTime,  iI,  inOut,  logicOp,  crit,  startRow,  endRow,  isIPGroup,  tSort,  tab,  buildNo,  highPri,  groupBy,  traffic,  crit1,  isBuss,  tosRep, isTroubleshoot,  thres,  sortField,  sortBy,  isNetwork,"ipaddress");
	}

	// Builds the custom VectorWise select query for the given time range, grouping and sort order;
	// returns the query text followed by its column count.
	public Vector generateVWCustomQuery(long sTime, long eTime, Vector iI,
			String inOut, String logicOp, ArrayList crit, int startRow, int endRow,
			boolean isIPGroup, int tSort, String tab, int buildNo,
			String highPri, String groupBy, boolean traffic,
			ArrayList crit1, boolean isBuss, String tosRep,  boolean isTroubleshoot, int thres, String sortField, String sortBy, boolean isNetwork, String getWhat) throws NetFlowClientException {

		StringBuilder selQry=new StringBuilder();
		Vector returnVector = new Vector();

		String addCrit="";
		boolean critCheck=false;
        int colNo=0;
		// A tosRep of "false" in any case switches grouping and selection to TOS/4. Any other
		// value, including "true", keeps the raw TOS byte. tosRep must be non-null.
		String tosDSCP = " TOS ";
		if(tosRep.equalsIgnoreCase("false")) {
			tosDSCP=" TOS/4 ";
		}
		
		// critCheck is true when either list has entries, and both lists must be non-null. It
		// switches application columns from APP_ID to APP_NAME and, for Raw tables, adds the
		// ApplicationNames join.
		if(!crit.isEmpty() || !crit1.isEmpty())
			critCheck=true;
		
		

		// Temporary tables get no where clause at all, so no interface, criteria or time filter is
		// applied. Raw tables below get all three.
		if(tab.startsWith("TempRaw")){

			// "None" returns one row per flow with all detail columns. COLA, COLB, COLC, COLF,
			// COLG and COLN instead return one aggregated row per distinct value of that column.
			// Any other groupBy builds no select text.
			if(groupBy.equalsIgnoreCase("None")){

				if(isNetwork){
					// With isNetwork, each address is reduced to its network: the ID minus the ID
					// modulo 2^(32-mask). For ID 1003 and mask 30, power(2,2) is 4, the remainder
					// is 3 and the network is 1000.
					selQry.append("select SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA,DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, ");
				}
				else{
					selQry.append("select "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, ");
				}
				// With criteria present, APP_NAME is read from tab itself here. Temporary tables
				// are never joined to ApplicationNames.
				if(!critCheck){
					selQry.append(" APP_ID as COLC,");
				}
				else{
					selQry.append(" APP_NAME as COLC,");
				}
				selQry.append(" PORT as COLD, DST_PORT as COLDA, PROT_ID as COLE,");
				selQry.append(tosDSCP+" as COLF,");
				selQry.append(" max(TCP_FLAGS) as COLG, sum(OCTETS) as n, sum(PACKETS) as m, NEXTHOP as COLN,");	
				// NetFlowUtil.asaChk adds five translated address, port and event columns. colNo
				// is raised by 5 below so the caller reads the extra columns.
				if(NetFlowUtil.asaChk){
					selQry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL,max(EVENT_ID) as COLEVENT,");
				}
				// For tables starting with TempRawAgg an existing fRate column is summed. Other
				// temporary tables compute bits per second from each flow's duration.
				if(!tab.startsWith("TempRawAgg")){
					selQry.append( " (sum(OCTETS)*8)/nullif((unix_timestamp(FLOW_END_TIME)-unix_timestamp(FLOW_START_TIME)),0) as fRate,");
				} else{
					selQry.append(" sum(fRate),");
				}
				selQry.append(" NBAR_APP_ID as COLNBR");
				if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					selQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");                    
				}
				
				if(isNetwork){
					selQry.append(", SRC_MASK, DST_MASK ");
				}
				selQry.append(" from "+ tab);
				// From here groupBy holds the real group-by column list instead of "None". The
				// tSort 2 and 3 checks at the end therefore never match this case and fall back to
				// ordering by n.
				groupBy="COLA, COLB,";
				if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					groupBy=groupBy+" IPV6_SRC_ADDR, IPV6_DST_ADDR, ";
				}
				if(!critCheck){
					groupBy=groupBy+" APP_ID,";
				}
				else{
					groupBy=groupBy+" APP_NAME,";
				}	
				groupBy=groupBy+" PORT, DST_PORT, PROT_ID,"+tosDSCP+", NEXTHOP,";
				if(NetFlowUtil.asaChk){
					groupBy=groupBy+" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID,";
				}
				// FLOW_START_TIME and FLOW_END_TIME are part of the grouping, so flows that differ
				// only in their time span stay separate rows. That also keeps the per-row fRate
				// meaningful.
				groupBy=groupBy+" NBAR_APP_ID, FLOW_START_TIME, FLOW_END_TIME";
				selQry.append(" group by "+groupBy);
                // 13 is the base column count: COLA, COLB, COLC, COLD, COLDA, COLE, COLF, COLG, n,
                // m, COLN, fRate and COLNBR. ASA adds 5, IPv6 adds 2 and network masks add 2.
                colNo = 13;
                if(NetFlowUtil.asaChk){
					colNo+=5;
				}
                if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					colNo+=2;
                }
                if(isNetwork){
					// The masks are in the select list, so they are appended to the group by as
					// well. colNo counts them.
					selQry.append(" ,SRC_MASK, DST_MASK");
                	colNo += 2;
				}
			}
			else if(groupBy.equalsIgnoreCase("COLC") || groupBy.equalsIgnoreCase("COLA") || groupBy.equalsIgnoreCase("COLB") || groupBy.equalsIgnoreCase("COLF") || groupBy.equalsIgnoreCase("COLG") || groupBy.equalsIgnoreCase("COLN")){
				selQry.append("select ");
				if(groupBy.equalsIgnoreCase("COLC")){	
					if(!critCheck){
						selQry.append(" APP_ID as COLC,");
					}else{
						selQry.append(" APP_NAME as COLC,");
					}
				}
				else if(groupBy.equalsIgnoreCase("COLA")){
					// Grouping on the source also counts distinct destinations as NOOFDST. The
					// COLB branch does the mirror image, counting distinct sources as NOOFSRC and
					// still aliasing the grouped destination as COLA.
					selQry.append((isNetwork?"SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA,":" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA,")+"count(distinct("+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+")) as NOOFDST,");
				}
				else if(groupBy.equalsIgnoreCase("COLB")){
					selQry.append((isNetwork?"DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLA,":" "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLA,")+"count(distinct("+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+")) as NOOFSRC,");
				}
				else if(groupBy.equalsIgnoreCase("COLF")){
					selQry.append(tosDSCP+" as COLF,");
				}
				else if(groupBy.equalsIgnoreCase("COLG")){
					selQry.append(" TCP_FLAGS as COLG,");
				}
				else if(groupBy.equalsIgnoreCase("COLN")){
                    selQry.append(" NEXTHOP as COLN,");
                }
				selQry.append(" sum(OCTETS) as n, sum(PACKETS) as m");
				if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					if(groupBy.equalsIgnoreCase("COLA")){
						// With IPv6 enabled, the grouped side's IPv6 address and its count of
						// distinct IPv6 peers are returned as COLIPV6 and COLIPV6_CNT.
						selQry.append(", IPV6_SRC_ADDR as COLIPV6, count(distinct(IPV6_DST_ADDR)) as COLIPV6_CNT ");
					}
					else if(groupBy.equalsIgnoreCase("COLB")){
						selQry.append(", IPV6_DST_ADDR as COLIPV6, count(distinct(IPV6_SRC_ADDR)) as COLIPV6_CNT ");
					}
				}				
				// In network mode the mask of the grouped side is returned too. The same network
				// value can then appear on separate rows for different masks.
				selQry.append((isNetwork)?(groupBy.equalsIgnoreCase("COLA") ? ",SRC_MASK " : groupBy.equalsIgnoreCase("COLB") ? ",DST_MASK " : ""):"");
				selQry.append(" from "+ tab);
				if(groupBy.equalsIgnoreCase("COLC")){
					if(!critCheck){
						selQry.append(" group by APP_ID");
					}else{
						selQry.append(" group by APP_NAME");
					}
					// Single-value groupings return three columns: the value, n and m.
					colNo = 3;
				}
				else if(groupBy.equalsIgnoreCase("COLA")) {
					if(isNetwork){
						selQry.append(" group by SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)), SRC_MASK ");
						// Network grouping returns five columns: network, peer count, n, m and
						// mask. The plain address form returns four. IPv6 adds two more.
						colNo = 5 ;
					}
					else{
						selQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID"));
						colNo=4 ;
					}
					if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
						selQry.append(", IPV6_SRC_ADDR");
						colNo += 2;
					}
				}
				else if(groupBy.equalsIgnoreCase("COLB")) {
					if(isNetwork){
						selQry.append(" group by DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)), DST_MASK ");
						colNo = 5 ;
					}
					else{
						selQry.append(" group by "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID"));
						colNo=4 ;
					}
					if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
						selQry.append(", IPV6_DST_ADDR");
						colNo += 2;
					}
				}
				else if(groupBy.equalsIgnoreCase("COLF")){
					// The group by repeats tosDSCP, so it matches the expression in the select
					// list exactly.
					selQry.append(" group by "+tosDSCP);
					colNo = 3;
				}
				else if(groupBy.equalsIgnoreCase("COLG")){
					selQry.append(" group by TCP_FLAGS");
					colNo = 3;
				}
				else if(groupBy.equalsIgnoreCase("COLN")){
					selQry.append(" group by NEXTHOP");
                    colNo = 3;
       			} 

			}
		}
		
		else if(tab.startsWith("Raw")){
			
			// inf is SRC_IF for "IN" and DST_IF for "OUT". Any other inOut leaves it null for
			// getInfWhereCrit.
			String inf=null;	
			if(inOut.equals("IN")){
				inf="SRC_IF";
			}
			else if(inOut.equals("OUT")){
				inf="DST_IF";
			}		
			
			if(groupBy.equalsIgnoreCase("None")){

			 if(isNetwork){
				selQry.append("select SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA,DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, ");
			 }
			 else{
				selQry.append("select "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, ");
			 }
			 // With criteria, APP_NAME and PROT_ID come from ApplicationNames. PORT and DST_PORT
			 // are qualified with tab because both tables are in the from list.
			 if(!critCheck){
				selQry.append(" APP_ID as COLC, PORT as COLD, DST_PORT as COLDA, PROT_ID as COLE,");
			 }
			 else{
				selQry.append(" ApplicationNames.APP_NAME AS COLC, "+tab+".PORT as COLD, "+tab+".DST_PORT as COLDA, ApplicationNames.PROT_ID as COLE,");
			 }
			  selQry.append(tosDSCP+" as COLF,");
			  selQry.append(" max(TCP_FLAGS) as COLG, sum(OCTETS) as n, sum(PACKETS) as m, NEXTHOP as COLN,");
			  if(NetFlowUtil.asaChk){
				selQry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL,max(EVENT_ID) as COLEVENT,");
		   	  }
			  selQry.append(" (sum(OCTETS)*8)/nullif((unix_timestamp(FLOW_END_TIME)-unix_timestamp(FLOW_START_TIME)),0) as fRate, NBAR_APP_ID as COLNBR");
		   	  if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
				selQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
		   	  }
		   	  if(isNetwork){
		   		selQry.append(", SRC_MASK, DST_MASK ");
		   	  }
			  // Without criteria only the interface and the time range filter rows. The range
			  // includes sTime and excludes eTime.
			  if(!critCheck){
			  	selQry.append(" from "+tab+" where ");
			  	selQry.append(getInfWhereCrit(iI, inf, isBuss));
			  	selQry.append(" and COLLECTION_TIME>='"+ReportDetailsUtil.getInstance().getTimeStamp(sTime));
			  	selQry.append("' and COLLECTION_TIME<'"+ReportDetailsUtil.getInstance().getTimeStamp(eTime)+"' ");
			  }
			  else{
			  	// Both criteria lists are rendered with the same logicOp and thres. Each fragment
			  	// ends in " and ", so they chain and the time range follows directly.
			  	if(!crit.isEmpty()) {
					addCrit+=criteriaQuery(crit,tab,logicOp,thres);
				}
				if(!crit1.isEmpty()) {
					addCrit+=criteriaQuery(crit1,tab,logicOp,thres);
				}
			  	// ApplicationNames is joined on APP_ID before the interface test, which the
			  	// application name and protocol columns need.
			  	selQry.append(" from "+tab+", ApplicationNames where ApplicationNames.APP_ID="+tab+".APP_ID and ");
			  	selQry.append(getInfWhereCrit(iI, inf, isBuss));
			  	selQry.append(" and "+addCrit+" COLLECTION_TIME>='"+ReportDetailsUtil.getInstance().getTimeStamp(sTime)+"' and COLLECTION_TIME<'"+ReportDetailsUtil.getInstance().getTimeStamp(eTime)+"' ");
			  }
			  
			  // Unlike the temporary-table case, this group by uses the address expressions
			  // themselves, not the COLA and COLB aliases. groupBy no longer equals COLA or COLB
			  // afterwards, so tSort 2 and 3 fall back to n.
			  groupBy = ""+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+", "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+", ";
				if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					groupBy=groupBy+" IPV6_SRC_ADDR, IPV6_DST_ADDR, ";
				}
				if(!critCheck){
					groupBy=groupBy+"APP_ID, PORT, DST_PORT, PROT_ID,";
				}
				else{
					groupBy=groupBy+"ApplicationNames.APP_NAME, "+tab+".PORT, "+tab+".DST_PORT, ApplicationNames.PROT_ID, ";
				}	
				groupBy=groupBy+tosDSCP+", NEXTHOP,";
				if(NetFlowUtil.asaChk){
					groupBy=groupBy+" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID,";
				}
				groupBy=groupBy+" NBAR_APP_ID, FLOW_START_TIME, FLOW_END_TIME";
				selQry.append(" group by "+groupBy);
				
				// These counts match the temporary-table detail case, so callers read the same
				// number of columns from either table kind.
				colNo = 13;
				if(NetFlowUtil.asaChk) {
					colNo += 5;
				}
				if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					colNo += 2;
				}
				if(isNetwork){
					selQry.append(" ,SRC_MASK, DST_MASK");
					colNo += 2;
				}
			
			} else if(groupBy.equalsIgnoreCase("COLC") || groupBy.equalsIgnoreCase("COLA") || groupBy.equalsIgnoreCase("COLB") || groupBy.equalsIgnoreCase("COLF") || groupBy.equalsIgnoreCase("COLG") || groupBy.equalsIgnoreCase("COLN")){
				// This is the same single-column grouping as for temporary tables, with the
				// interface, criteria and time filters added.
				selQry.append("select ");

				if(groupBy.equalsIgnoreCase("COLC")){	
					if(!critCheck){
						selQry.append(" APP_ID as COLC,");
					}else{
						selQry.append(" ApplicationNames.APP_NAME as COLC,");
					}
				}
				else if(groupBy.equalsIgnoreCase("COLA")){
					selQry.append((isNetwork?"SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA,":" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA,")+"count(distinct("+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+")) as NOOFDST,");
				}
				else if(groupBy.equalsIgnoreCase("COLB")){
					selQry.append((isNetwork?"DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLA,":" "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLA,")+"count(distinct("+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+")) as NOOFSRC,");
				}
				else if(groupBy.equalsIgnoreCase("COLF")){
					selQry.append(tosDSCP+" as COLF,");
				}
				else if(groupBy.equalsIgnoreCase("COLG")){
					selQry.append(" TCP_FLAGS as COLG,");
				}
				else if(groupBy.equalsIgnoreCase("COLN")){
                    selQry.append(" NEXTHOP as COLN,");
                }
				else if(groupBy.equalsIgnoreCase("COLAS")){
					selQry.append(("IN".equalsIgnoreCase(inOut)?"SRC_AS":"DST_AS")+" as COLAS,");
				}
				selQry.append(" sum(OCTETS) as n, sum(PACKETS) as m");
				if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					if(groupBy.equalsIgnoreCase("COLA")){
						selQry.append(", IPV6_SRC_ADDR as COLIPV6, count(distinct(IPV6_DST_ADDR)) as COLIPV6_CNT ");
					}
					else if(groupBy.equalsIgnoreCase("COLB")){
						selQry.append(", IPV6_DST_ADDR as COLIPV6, count(distinct(IPV6_SRC_ADDR)) as COLIPV6_CNT ");
					}
				}				
				selQry.append((isNetwork)?(groupBy.equalsIgnoreCase("COLA") ? ",SRC_MASK " : groupBy.equalsIgnoreCase("COLB") ? ",DST_MASK " : ""):"");
				// The interface and time filters are the same as in the detail branch above. With
				// criteria, the ApplicationNames join and the criteria fragments are added too.
				if(!critCheck){
					selQry.append(" from "+ tab + " where ");
					selQry.append(getInfWhereCrit(iI, inf, isBuss));
					selQry.append(" and COLLECTION_TIME>='"+ReportDetailsUtil.getInstance().getTimeStamp(sTime));
					selQry.append("' and COLLECTION_TIME<'"+ReportDetailsUtil.getInstance().getTimeStamp(eTime)+"' ");
				}
				else{
					if(!crit.isEmpty()) {
						addCrit+=criteriaQuery(crit,tab,logicOp,thres);
					}
					if(!crit1.isEmpty()) {
						addCrit+=criteriaQuery(crit1,tab,logicOp,thres);
					}
					selQry.append(" from "+tab+", ApplicationNames where ApplicationNames.APP_ID="+tab+".APP_ID and ");
					selQry.append(getInfWhereCrit(iI, inf, isBuss));
					selQry.append(" and "+addCrit+" COLLECTION_TIME>='"+ReportDetailsUtil.getInstance().getTimeStamp(sTime)+"' and COLLECTION_TIME<'"+ReportDetailsUtil.getInstance().getTimeStamp(eTime)+"' ");
				}
				
				
				// Each grouping sets colNo to the number of columns its select list returns. The
				// caller uses it to read the rows.
				if(groupBy.equalsIgnoreCase("COLC")){
					if(!critCheck){
						selQry.append(" group by APP_ID");
					}else{
						selQry.append(" group by APP_NAME");
					}
					colNo = 3;
				}
				else if(groupBy.equalsIgnoreCase("COLA")) {
					if(isNetwork){
						selQry.append(" group by SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)), SRC_MASK ");
						colNo = 5 ;
					}
					else{
						selQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID"));
						colNo=4 ;
					}
					if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
						selQry.append(", IPV6_SRC_ADDR");
						colNo += 2;
					}
				}
				else if(groupBy.equalsIgnoreCase("COLB")) {
					if(isNetwork){
						selQry.append(" group by DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)), DST_MASK ");
						colNo = 5 ;
					}
					else{
						selQry.append(" group by "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID"));
						colNo=4 ;
					}
					if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
						selQry.append(", IPV6_DST_ADDR");
						colNo += 2;
					}
				}
				else if(groupBy.equalsIgnoreCase("COLF")){
					selQry.append(" group by "+tosDSCP);
					colNo = 3;
				}
				else if(groupBy.equalsIgnoreCase("COLG")){
					selQry.append(" group by TCP_FLAGS");
					colNo = 3;
				}
				else if(groupBy.equalsIgnoreCase("COLN")){
	                selQry.append(" group by NEXTHOP");
	                colNo = 3;
	   			}
				else if(groupBy.equalsIgnoreCase("COLAS")){
					selQry.append(" group by "+("IN".equalsIgnoreCase(inOut)?"SRC_AS":"DST_AS"));
					colNo = 3;
				}
			}
		
		}
		
		// tSort 0 sorts by bytes (n) and 1 by packets (m). 2 and 3 sort by the distinct source or
		// destination counts, and only for the COLB or COLA grouping that selects those counts.
		// Anything else sorts by n.
		if(tSort == 0) {
			selQry.append(" order by n ");
		} else if(tSort == 1) {
			selQry.append(" order by m ");
		} else if(tSort == 2 && (groupBy.equalsIgnoreCase("COLB"))) {
			selQry.append(" order by NOOFSRC ");
			if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
				selQry.append(", COLIPV6_CNT");
			}
		} else if(tSort == 3 && (groupBy.equalsIgnoreCase("COLA"))) {
			selQry.append(" order by NOOFDST ");
			if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
				selQry.append(", COLIPV6_CNT");
			}
		} else {
			selQry.append(" order by n ");
		}

		selQry.append(" desc ");
		// offset skips startRow rows and fetch next returns at most endRow rows. startRow 0 with
		// endRow 10 gives the first ten rows.
		selQry.append(" offset "+startRow+" fetch next "+endRow+" rows only");
		
		returnVector.add(selQry.toString());
		// The column count follows the SQL text in the Vector. A groupBy that built no select
		// leaves it at 0.
		returnVector.add(new Integer(colNo));

		vwLogger.write("Select query : "+selQry.toString());
		
		return returnVector;
	}

	// Builds the SQL text for the traffic shoot graph query, choosing the select, join and
	// where parts according to the table kind and the requested grouping.
	public StringBuffer generateVWTrShootGraphQuery(LinkedHashMap tables, String tempTable, String type, String index, long sTime, long eTime, boolean isIPGroup, String ipIsSrc,String tablePeriod, boolean isBuss, Vector appNameList, String inout, String getWhat,boolean isDevice,String srcType, String dstType)
	{
	StringBuffer qry=new StringBuffer();
	String tName=null;
	Iterator iter = tables.keySet().iterator();
	// Only the first key of tables is used and its values are ignored. An empty map makes next()
	// throw NoSuchElementException.
	tName = (String)iter.next();
	// appNameList is read by position. 0 and 1 are source and destination, 2 is the application
	// name, 5 the TOS or DSCP value, 6 the grouping, 7 and 8 the ports, 10 the graph option, 11
	// the TOS flag, 12 the next hop, and 16 to 19 the user and cloud filters.
	String graphOption=(String)appNameList.get(10);
	String groupBy=(String)appNameList.get(6);
	String inf=inout;
	// getInfWhereCrit takes a list, so the single index is wrapped in a one-element vector.
	Vector indexList = new Vector();
	indexList.add(index);
	String tosDSCP = " TOS ";
	// When entry 11 is "false", TOS/4 replaces TOS in both the select list and the filter, so
	// grouping and matching use the same expression.
	if(((String)appNameList.get(11)).equalsIgnoreCase("false")){
		tosDSCP = " TOS/4 ";
	}
	// Collection times are truncated to the minute, so the outer query sums OCTETS per minute per
	// group value.
	String colTime = "date_trunc('MINUTE',COLLECTION_TIME)";
	// srcISUser and dstISUser are treated as set unless they are "false" or empty. A null value
	// also counts as set, because the equality tests fail for null.
	String srcISUser=(String)appNameList.get(16);
	String dstISUser=(String)appNameList.get(17);
	String srcCloudCtgy=(String)appNameList.get(18);
	String dstCloudCtgy=(String)appNameList.get(19);
	String tmp="TempRaw";
	// COLA, COLB, COLC and COLH give a per-minute series for one value. The subquery selects that
	// value and OCTETS, and the outer query sums by minute and value.
	if(groupBy.equalsIgnoreCase("COLC") || groupBy.equalsIgnoreCase("COLA") || groupBy.equalsIgnoreCase("COLB") || groupBy.equalsIgnoreCase("COLH")){
		qry.append("select sum(OCTETS) as n, COLTIME,");
		qry.append(" "+groupBy);
		qry.append(" from ( select");
		if(groupBy.equalsIgnoreCase("COLC")){
			// Tables whose names start with TempRaw are read without the ApplicationNames join and
			// without interface, address or time filters. Tables starting with Raw get both.
			if (tName.startsWith(tmp)) {
				qry.append(" APP_NAME as COLC,");
			}
			else if (tName.startsWith("Raw")) {
				qry.append(" ApplicationNames.APP_NAME as COLC,");
			}
		}
		else if(groupBy.equalsIgnoreCase("COLA")){
			// In "select" mode getSrcDstStr returns only the column: the name column for dnsname,
			// the ID column for a dotted value, or the IPv6 column otherwise.
			qry.append(getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0), "select", getWhat));
			qry.append(" as COLA,");
		}
		else if(groupBy.equalsIgnoreCase("COLB")){
			qry.append(getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1), "select", getWhat));
			qry.append(" as COLB,");
		}
		else if(groupBy.equalsIgnoreCase("COLH")){
			qry.append(tosDSCP);
			qry.append(" as COLH,");
		}
		if (tName.startsWith(tmp))
		{
			// "where 1=1" lets the user and cloud conditions below start with "and" even though a
			// temporary table adds no other condition.
			qry.append(" OCTETS, " + colTime + " as COLTIME from " + tName + " where 1=1");
		}
		else if (tName.startsWith("Raw"))
		{
			qry.append(" OCTETS, " + colTime + " as COLTIME from " + tName + " INNER JOIN ApplicationNames on " + tName + ".APP_ID=ApplicationNames.APP_ID ");
			qry.append(" where ");
			// isDevice is passed on, but getInfWhereCrit only reads it when isBuss is also true.
			// Otherwise the single index is compared with "=".
			qry.append(getInfWhereCrit(indexList, inf, isBuss,isDevice));
			qry.append(" and ");
			if(groupBy.equalsIgnoreCase("COLC")){
				// Single quotes are doubled so the application name stays inside one SQL string
				// literal.
				qry.append(" APP_NAME='").append(String.valueOf((String)appNameList.get(2)).replace("'", "''")).append("'");
			}else if(groupBy.equalsIgnoreCase("COLA")){
				// In "condition" mode getSrcDstStr returns column=value. A dotted value becomes a
				// numeric address when names are not requested, and anything else is quoted with
				// its quotes doubled.
				qry.append(getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0), "condition", srcType));		
			}else if(groupBy.equalsIgnoreCase("COLB")){
				qry.append(getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1), "condition", dstType));
			}
			else if(groupBy.equalsIgnoreCase("COLH")){
				// The TOS or DSCP value from position 5 must be an integer. toNumericLiteral
				// throws for anything else, and the query is not built.
				qry.append(tosDSCP).append("=").append(toNumericLiteral((String)appNameList.get(5)));
			}
			// BETWEEN includes both the start and end timestamps.
			qry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
		}
		if(!"false".equalsIgnoreCase(srcISUser) && !"".equalsIgnoreCase(srcISUser)){
			// This matches the text 'null', not an SQL NULL.
			qry.append(" and SRC_CATEGORY='null'");
		}
		if(!"false".equalsIgnoreCase(dstISUser) && !"".equalsIgnoreCase(dstISUser)){
			qry.append(" and DST_CATEGORY='null'");
		}
		// "Any" in any case, or an empty string, leaves the cloud category unfiltered. Any other
		// value is compared as a quoted literal.
		if(!"Any".equalsIgnoreCase(srcCloudCtgy) && !"".equalsIgnoreCase(srcCloudCtgy)){
			qry.append(" and SRC_CATEGORY='"+String.valueOf(srcCloudCtgy).replace("'", "''")+"'");
		}
		if(!"Any".equalsIgnoreCase(dstCloudCtgy) && !"".equalsIgnoreCase(dstCloudCtgy)){
			qry.append(" and DST_CATEGORY='"+String.valueOf(dstCloudCtgy).replace("'", "''")+"'");
		}
		// The outer group by must name the same alias that the subquery selected for groupBy.
		qry.append(" ) as graph group by COLTIME,");
		qry.append(" "+groupBy);
		qry.append("  order by COLTIME");
	}
	else if(groupBy.equalsIgnoreCase("None")){
		// In the detail graph the outer query groups on every detail column, so each distinct
		// combination gets its own per-minute series.
		qry.append("select sum(OCTETS) as n, COLTIME, COLA, COLB, COLC, COLD, COLN, COLH,");
		// NetFlowUtil.asaChk is read again when building the inner select and the group by. COLI
		// and COLJ must appear in all three places or none, or the outer select names columns the
		// subquery lacks or does not group.
		if(NetFlowUtil.asaChk){
			qry.append(" COLI, COLJ,");
		}
		qry.append(" COLNBR from");
		qry.append(" ( select ");	
		qry.append(getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0), "select", getWhat));
		qry.append(" as COLA,");
		qry.append(getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1), "select", getWhat));
		qry.append(" as COLB,");
		if (tName.startsWith(tmp))
		{ 
			qry.append(" APP_NAME as COLC, PROT_ID as COLD, NEXTHOP as COLN,");
			qry.append(tosDSCP).append(" as COLH,");
			if(NetFlowUtil.asaChk){
				qry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ,");
			}
			qry.append(" NBAR_APP_ID as COLNBR, OCTETS, " + colTime + " as COLTIME from " + tName + " where 1=1");
		}
		else if (tName.startsWith("Raw"))
		{
			qry.append(" ApplicationNames.APP_NAME as COLC, ApplicationNames.PROT_ID as COLD, NEXTHOP as COLN,");
			qry.append(tosDSCP).append(" as COLH,");
			if(NetFlowUtil.asaChk){
				qry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ,");
			}
			qry.append(" NBAR_APP_ID as COLNBR, OCTETS, " + colTime + " as COLTIME from " + tName + " INNER JOIN ApplicationNames on " + tName + ".APP_ID=ApplicationNames.APP_ID ");
			qry.append(" where ");
			qry.append(getInfWhereCrit(indexList, inf, isBuss,isDevice));
			// Source, destination, application name, TOS, both ports and next hop must all match.
			// The Raw-table graph is then narrowed to a single conversation.
			qry.append(" and ").append(getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0), "condition", srcType));
			qry.append(" and ").append(getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1), "condition", dstType));
			qry.append(" and ");
			qry.append(" APP_NAME='").append(String.valueOf((String)appNameList.get(2)).replace("'", "''")).append("' and");
			qry.append(tosDSCP).append("=").append(toNumericLiteral((String)appNameList.get(5)));
			qry.append(" and ").append(tName).append(".PORT=").append(toNumericLiteral((String)appNameList.get(7)));
			qry.append(" and ").append(tName).append(".DST_PORT=").append(toNumericLiteral((String)appNameList.get(8)));
			// The next hop is written as its numeric address value, unquoted.
			qry.append(" and NEXTHOP=").append(VWUtil.getInstance().toIPAddrLongValue((String)appNameList.get(12)));
			qry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
		}
		if(!"false".equalsIgnoreCase(srcISUser) && !"".equalsIgnoreCase(srcISUser)){
			qry.append(" and SRC_CATEGORY='null'");
		}
		if(!"false".equalsIgnoreCase(dstISUser) && !"".equalsIgnoreCase(dstISUser)){
			qry.append(" and DST_CATEGORY='null'");
		}
		if(!"Any".equalsIgnoreCase(srcCloudCtgy) && !"".equalsIgnoreCase(srcCloudCtgy)){
			qry.append(" and SRC_CATEGORY='"+String.valueOf(srcCloudCtgy).replace("'", "''")+"'");
		}
		if(!"Any".equalsIgnoreCase(dstCloudCtgy) && !"".equalsIgnoreCase(dstCloudCtgy)){
			qry.append(" and DST_CATEGORY='"+String.valueOf(dstCloudCtgy).replace("'", "''")+"'");
		}
		// This group by repeats every outer column except n. It must stay in step with the outer
		// select list above.
		qry.append(" ) as graph group by COLTIME,COLA, COLB, COLC, COLD, COLH, COLN,");
		if(NetFlowUtil.asaChk){
			qry.append(" COLI, COLJ,");
		}
		qry.append(" COLNBR order by COLTIME");
	}
	return qry;
	}
	
	/**
	 * Parsing and re-rendering lets only a signed integer reach the SQL text, e.g. " 0443 "
	 * becomes "443". Null or non-numeric input throws instead of being appended.
	 */
	private static String toNumericLiteral(String value)
	{
		return String.valueOf(Long.parseLong(value.trim()));
	}
	
	public String criteriaQuery(ArrayList crit, String tab, String logicOp)
	{
		// Delegates with thresholdID 0.
		return criteriaQuery(crit, tab, logicOp, 0);
	}
	
	public String criteriaQuery(ArrayList crit, String tab, String logicOp, int thresholdID)
	{
		// Delegates with the extra flag set to false.
		return criteriaQuery(crit, tab, logicOp, thresholdID, false);
	}

	/**
	 * Doubles each single quote so the value can sit between quotes in SQL text.
	 * StringUtils.replace returns null for a null input.
	 */
	private static String escapeLiteral(String value)
	{
		return StringUtils.replace(value, "'", "''");
	}

	/**
	 * Trims and parses as a long. Null throws NullPointerException and non-numeric text throws
	 * NumberFormatException. Inside criteriaQuery both become IllegalArgumentException.
	 */
	private static long toNumber(String value)
	{
		return Long.parseLong(value.trim());
	}

	/**
	 * Renders each CustomBean as one parenthesised condition with its values written into the
	 * text, joins them with logicOp and wraps the result as " ( ... ) and ". Null or empty crit
	 * gives "". A non-zero thresholdID also matches addresses and names in the opposite direction.
	 * fromConv turns Application criteria into an APP_ID list. Any exception, including
	 * NetFlowClientException for bad network inputs, is rethrown as IllegalArgumentException.
	 */
	public String criteriaQuery(ArrayList crit, String tab,
			String logicOp, int thresholdID, boolean fromConv)
	{
		StringBuilder query = new StringBuilder();
		tab.toLowerCase();
		// DSCP criteria compare TOS/4. DSCPIn and DSCPOut compare the separate IP_DSCP and
		// IP_DSCP_OUT columns.
		String dscpQueryCriteria = "TOS/4";
		String DSCPIncrit = "IP_DSCP";
		String DSCPOutcrit = "IP_DSCP_OUT";
		
        try
		{
			if (crit != null && crit.size() != 0)
			{
				query.append(" ( ");
				for (int j = 0; j < crit.size(); j++)
				{
					CustomBean cb = (CustomBean) crit.get(j);
					String sel = cb.getType();
					String val = cb.getValue1();
					String val11 = "";
					String val111 = "";
					String min="";
					String max="";
					boolean isInc = cb.isInclude();
					
					// This first chain only resolves val, val11, val111, min and max for the types
					// that need them. The SQL for every type is written by the second chain below.
					if(sel != null) {
					if(sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("DstEntNet") || "IPHostNet".equalsIgnoreCase(sel)) {
						val = cb.getValue1();
						val11 = cb.getValue2();
						// For a whole network, value1 and value2 go to IPRange, and its two
						// results bound the range checks on the address ID.
						String minmax[] = IPRange.getMinMaxForEntireNetwork(val, val11);
						min = minmax[0];
						max = minmax[1];
						
					}
					else if(sel.equalsIgnoreCase("SrcSetNodes") || sel.equalsIgnoreCase("DstSetNodes")	|| "IPHostNodes".equalsIgnoreCase(sel)) {
						val=cb.getValue1();
						val11=cb.getValue2();
						val111=cb.getValue3();
						
						String ips[]={val11,val111};
						
						// The two addresses value2 and value3 must both lie in the network given
						// by value1. Otherwise the criterion is rejected before any text is
						// written.
						if(!IPRange.checkAllIPInNet(ips, val)) {
							String errorMsg="IPsnotinsamenetwork"; 
							vwLogger.write("errorMsg is "+errorMsg);
							throw new NetFlowClientException(errorMsg);
						}
						
						String netWk=IPRange.getNetwork(val, val11);
						
						String minmax[]=IPRange.getMinMaxForSetOfNodes(netWk, val, val11,val111);
						if(minmax==null)
						{
							String errorMsg="Invalid inputs for range"; 
							vwLogger.write("errorMsg is "+errorMsg);
							throw new NetFlowClientException(errorMsg);
						}
						min=minmax[0];
						max=minmax[1];
						
						
					}
					
					else if(sel.equalsIgnoreCase("Port")
							|| sel.equalsIgnoreCase("TCP_FLAGS")
							|| sel.equalsIgnoreCase("TOS"))
					{
						val = cb.getValue1();
					}
					
					else if (sel != null && sel.equalsIgnoreCase("Protocol")) {

						// Protocol names are turned into ids through ApiDBUtil. The result may be
						// a comma-separated list, which the Protocol branch below writes into an
						// in (...) list.
						val = String.valueOf(ApiDBUtil.getInstance().getAllProtoID(cb.getValue1()));
					}
					else if (sel.equalsIgnoreCase("PortRange"))
					{
						val = cb.getValue1();
						val11 = cb.getValue2();
						if (cb.getValue3() != null)
							val111 = cb.getValue3();
					}
					else if ("DSCP".equalsIgnoreCase(sel)||"DSCPIn".equalsIgnoreCase(sel)||"DSCPOut".equalsIgnoreCase(sel))
					{	
						val = cb.getValue1();
						
						// map the DSCP name to its code point
						String customcritQuery = "select CODE_POINT from DscpMap where DSCP_NAME = ? ";
						LinkedList whereCri=new LinkedList();
						whereCri.add(val);
						// The DSCP name goes to DscpMap as a bound parameter, and the code point
						// returned replaces val. The DSCP, DSCPIn and DSCPOut branches below write
						// that code point.
						val=DBQueryUtil.getInstance().executeQueryForSingleValue(customcritQuery,whereCri);
						
					}

					// logicOp is written before each criterion after the first whose val is
					// non-empty. The caller supplies its spacing, for example " OR ". Each
					// condition starts with a space.
					if (j > 0 && !val.equals(""))
						query.append(logicOp);
						
					if (sel.equalsIgnoreCase("SrcAddr") && val != null && !val.equals(""))
					{
						// A value without a dot is taken as IPv6 when ipv6Chk is set and compared
						// as a quoted string. Otherwise it is compared as its numeric address ID.
						if(NetFlowUtil.ipv6Chk&&!val.contains("."))
						{
							// A thresholdID of 0 matches the source side only. The else branch
							// also matches the same value on the destination side.
							if (thresholdID == 0){
                                query.append(" (IPV6_SRC_ADDR ").append(isInc?" = '":" != '").append(escapeLiteral(val)).append("' ");
                            }
							else{
                                query.append(" (IPV6_SRC_ADDR ").append(isInc?" = '":" != '").append(escapeLiteral(val)).append("' ");
                                query.append(" OR IPV6_DST_ADDR='").append(escapeLiteral(val)).append("'");;
                            }
							query.append(") ");
							
						}else
						{
							if (thresholdID == 0){
                                query.append(" (SRC_ADDR_ID ").append(isInc?" = ":" != ").append(VWUtil.getInstance().toIPAddrLongValue(val));
                            }
							else{
                                query.append(" (SRC_ADDR_ID ").append(isInc?" = ":" != ").append(VWUtil.getInstance().toIPAddrLongValue(val));
                                query.append(" OR DST_ADDR_ID = ").append(VWUtil.getInstance().toIPAddrLongValue(val));
                            }
							query.append(") ");
						}

					}
					else if (sel.equalsIgnoreCase("SrcName") && val != null && !val.equals(""))
					{
						if (thresholdID == 0){
                            query.append(" (SRC_NAME");
                        }
						else{
                            query.append(" (SRC_NAME");
                        }
						query.append(isInc?" = ":" != ");
						query.append("'"+escapeLiteral(val)+"'");
						if (thresholdID != 0)
						{
							query.append(" OR DST_NAME = ");
							query.append("'"+escapeLiteral(val)+"'");
						}
						query.append(") ");
					}
					else if (sel.equalsIgnoreCase("DstName") && val != null && !val.equals(""))
					{
						if (thresholdID == 0){
                            query.append(" (DST_NAME");
                        }
						else{
                            query.append(" (DST_NAME");
                        }
						query.append(isInc?" = ":" != ");
						query.append("'"+escapeLiteral(val)+"'");
						if (thresholdID != 0)
						{
							query.append(" OR SRC_NAME = ");
							query.append("'"+escapeLiteral(val)+"'");
						}
						query.append(") ");
					}
					else if((sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("SrcSetNodes")) && min!=null && max!=null) {
						
						if (thresholdID == 0){
                            query.append(isInc?" ((SRC_ADDR_ID >= ":" ((SRC_ADDR_ID < ").append(VWUtil.getInstance().toIPAddrLongValue(min)).append(isInc?" AND SRC_ADDR_ID <= ":" OR SRC_ADDR_ID >").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")");
                        }
						else
						{
							query.append(isInc?" ((SRC_ADDR_ID >= ":" ((SRC_ADDR_ID < ").append(VWUtil.getInstance().toIPAddrLongValue(min)).append(isInc?" AND SRC_ADDR_ID <= ":" OR SRC_ADDR_ID >").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")");
							query.append(" OR (DST_ADDR_ID >= ");
							query.append(VWUtil.getInstance().toIPAddrLongValue(min));
							query.append(" AND DST_ADDR_ID <= ");
							query.append(VWUtil.getInstance().toIPAddrLongValue(max));
							query.append(")");
						}
						query.append(") ");
					}
					
					else if(("IPHostNet".equalsIgnoreCase(sel)||"IPHostNodes".equalsIgnoreCase(sel)) && min!=null && max!=null) {
						
						// IPHostNet and IPHostNodes compare the client address against the range.
						// There is no opposite-direction form here.
						query.append(isInc?" ((CLIENTIP >= ":" ((CLIENTIP <").append(VWUtil.getInstance().toIPAddrLongValue(min)).append(isInc?" AND CLIENTIP <= ":" OR CLIENTIP > ").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")) ");
						
					}
					else if (sel.equalsIgnoreCase("DstAddr") && val != null && !val.equals(""))
					{
						if(NetFlowUtil.ipv6Chk&&!val.contains("."))
						{
							if (thresholdID == 0){
                                query.append(" (IPV6_DST_ADDR ").append(isInc?" = '":" != '").append(escapeLiteral(val)).append("' ");
                            }
							else
							{
								query.append(" (IPV6_DST_ADDR ").append(isInc?" = '":" != '").append(escapeLiteral(val)).append("' ");
								query.append(" OR IPV6_SRC_ADDR='").append(escapeLiteral(val)).append("'");
							}
							query.append(") ");
							
						}
						else
						{
							if (thresholdID == 0){
                                query.append(" (DST_ADDR_ID ").append(isInc?" = ":" != ").append(VWUtil.getInstance().toIPAddrLongValue(val));
                            }
							else
							{
								query.append(" (DST_ADDR_ID ").append(isInc?" = ":" != ").append(VWUtil.getInstance().toIPAddrLongValue(val));
								query.append(" OR SRC_ADDR_ID = ").append(VWUtil.getInstance().toIPAddrLongValue(val));
							}
							query.append(") ");
						}

					}
					else if((sel.equalsIgnoreCase("DstEntNet") || sel.equalsIgnoreCase("DstSetNodes")) && min!=null && max!=null) {
						if (thresholdID == 0){
                            query.append(isInc?" ((DST_ADDR_ID >= ":" ((DST_ADDR_ID < ").append(VWUtil.getInstance().toIPAddrLongValue(min)).append(isInc?" AND DST_ADDR_ID <= ":" OR DST_ADDR_ID > ").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")");
                        }
						else
						{
							query.append(isInc?" ((DST_ADDR_ID >= ":" ((DST_ADDR_ID < ").append(VWUtil.getInstance().toIPAddrLongValue(min)).append(isInc?" AND DST_ADDR_ID <= ":" OR DST_ADDR_ID > ").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")");
							query.append(" OR (SRC_ADDR_ID >= ");
							query.append(VWUtil.getInstance().toIPAddrLongValue(min));
							query.append(" AND SRC_ADDR_ID <= ");
							query.append(VWUtil.getInstance().toIPAddrLongValue(max));
							query.append(")");
						}
						query.append(") ");
					}
					
					else if (sel.equalsIgnoreCase("Application") && val != null && !val.equals(""))
					{
                        // "Any" in any case becomes a comparison with the literal any, and isInc
                        // is not read.
                        if(val.equalsIgnoreCase("Any"))
						{
							query.append(" (APP_NAME != '");
							query.append(escapeLiteral(val.toLowerCase())).append("') ");
						}
						else{
						
                        // With fromConv the application name goes through getApplnID, and the
                        // returned text is placed inside APP_ID in (...). isInc is not read.
                        if(fromConv)
						{
                            query.append(" (APP_ID in ("+ApiDBUtil.getInstance().getApplnID(val,-1));
                            query.append("))");
							
							
						}
                        else
						{
                            // LOWER on the column and toLowerCase on the value make the name match
                            // ignore case.
                            query.append(" (LOWER(APP_NAME)").append(isInc?"= '":"!= '");
                            query.append(escapeLiteral(val.toLowerCase())).append("') ");
								
						}
                        	
						}	
                    }
					else if (sel.equalsIgnoreCase("Protocol") && val != null && !val.equals(""))
					{
						// PROT_ID is qualified with tab because ApplicationNames, which also has
						// PROT_ID, can be in the from list.
						query.append(" ( ").append(tab).append(".PROT_ID ");
						if(val.contains(",")) {
							query.append(!isInc ? " in ( " : " not in ( ");
						}
						else {
							query.append(isInc ? " in ( " : " not in ( ");
						}
						query.append(val).append(")) ");

					}
					else if (sel.equalsIgnoreCase("Port") && val != null && !val.equals(""))
					{
						// The port is parsed through toNumber, so a non-numeric port aborts with
						// IllegalArgumentException. The include form matches either port column.
						query.append(" (").append(tab).append(isInc ? ".PORT = " : ".PORT != ").append(toNumber(val)).append(" OR ").append(tab).append(isInc ? ".DST_PORT = " : ".DST_PORT != ").append(toNumber(val)).append(") ");
					}
					else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null
							&& !val11.equals("") && val111 != null && !val111.equals(""))
					{
						// A protocol of "-1" adds no protocol restriction. Any other value must be
						// numeric and is ANDed before the port range. This three-value form always
						// matches the range inclusively.
						if (!val111.equals("-1"))
						{
							query.append(" ").append(tab).append(".PROT_ID =").append(toNumber(val111)).append(" and ");
						}
						query.append(" ( (").append(tab).append(".PORT between ").append(toNumber(val)).append(" and ")
								.append(toNumber(val11));
						query.append(" ) OR ( ").append(tab).append(".DST_PORT between ").append(toNumber(val)).append(" and ")
								.append(toNumber(val11)).append(" ) ) ");
					}
					else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null
							&& !val11.equals(""))
					{
						// This handles a range without a protocol. When value3 was null, val111 is
						// still "", so the branch above is skipped and this one runs.
						if(isInc){
							query.append(" ( (").append(tab).append(".PORT between ").append(toNumber(val)).append(" and ")
									.append(toNumber(val11));
									query.append(" ) OR ( ").append(tab).append(".DST_PORT between ").append(toNumber(val)).append(" and ")
									.append(toNumber(val11)).append(" ) ) ");
						} else {
							// Exclude keeps flows whose ports both lie outside [val, val11]. With
							// 100 and 200, port 150 on either side drops the row.
							query.append(" ( (").append(tab).append(".PORT < ").append(toNumber(val)).append(" OR ").append(tab).append(".PORT >")
									.append(toNumber(val11)).append(" ) AND ( ").append(tab).append(".DST_PORT < ").append(toNumber(val))
									.append(" OR ").append(tab).append(".DST_PORT >").append(toNumber(val11)).append(" ) ) ");
						}
					}
					
					else if (sel.equalsIgnoreCase("TOS") && val != null && !val.equals(""))
					{
						// The TOS value is parsed to a number before it is written, and it is
						// compared with the raw TOS column.
						query.append(" (TOS ").append(isInc?"= ":"!= ").append(toNumber(val)).append(") ");

					}
					else if (sel.equalsIgnoreCase("DSCP") && val != null && !val.equals(""))
					{
						// The DSCP code point from the lookup is written quoted and compared with
						// TOS/4.
						query.append(" (").append(dscpQueryCriteria).append(isInc?" = '":" != '").append(val).append("') ");

					} 
					else if (sel.equalsIgnoreCase("TCP_FLAGS") && val != null && !val.equals(""))
					{
						// every flag combination that contains all the requested bits
						query.append(isInc?" TCP_FLAGS in (":" TCP_FLAGS not in (");
						// Byte.parseByte accepts only -128 to 127. Larger or non-numeric values
						// abort the whole method with IllegalArgumentException.
						byte tcpval = Byte.parseByte(val);
						boolean delimAdder = false;
						for (byte tcpb = 0; tcpb < 64; tcpb++)
						{
							if ((byte) (tcpb & tcpval) == tcpval)
							{
								if (delimAdder)
									query.append(",");
								query.append(tcpb);
								delimAdder = true;
							}
						}
						query.append(") ");
					}
					else if (sel.equalsIgnoreCase("NextHop") && val != null && !val.equals(""))
					{						
						// The next hop is written as its numeric address value.
						query.append(isInc?" (NEXTHOP = ":" (NEXTHOP != ").append(VWUtil.getInstance().toIPAddrLongValue(val)).append(") ");
					}
					else if (sel !=null && (sel.equalsIgnoreCase("ClientIP") || "IPHost".equalsIgnoreCase(sel)) && val != null && !val.equals(""))
					{	
						query.append(" (CLIENTIP ");				
						query.append(isInc?"= ":"!= ");
						query.append(VWUtil.getInstance().toIPAddrLongValue(val));
						query.append(")");
					}	
					else if (sel !=null && (sel.equalsIgnoreCase("ClientMAC") || sel.equalsIgnoreCase("Host")) && val != null && !val.equals(""))
					{		
						query.append(" (CLIENTMAC ");
						query.append(isInc?"= '":"!= '");
						query.append(escapeLiteral(val));
						query.append("')");
					}
					else if (sel !=null && sel.equalsIgnoreCase("APMac") && val != null && !val.equals(""))
					{		
						query.append(" (APMAC = '");
						query.append(escapeLiteral(val));
						query.append("')");
					}
					
					
					else if (sel !=null && sel.equalsIgnoreCase("NBARApplication") && val != null && !val.equals(""))
					{	
						Long appid = null;
						// A numeric value is used as the NBAR id directly. A name is looked up in
						// the NetFlowCacheMgr name-to-id map, and an unknown name becomes -1.
						if (StringUtils.isNumeric(val)) {
							appid = Long.parseLong(val);
						} 
						else
						{
							appid = (Long)  NetFlowCacheMgr.getSingletonInstance().getNameVsID().get(val);
							if (appid == null)
							{
								appid =-1L;
							}
						}
						query.append(" (NBAR_APP_ID ");
						query.append(isInc?" = ":" != " );
						query.append(appid);
						query.append(") ");
					}	
					
					else if (sel !=null && sel.equalsIgnoreCase("NBAR_APP") && val != null && !val.equals(""))
					{
						query.append(" (APP_NAME ");
						query.append(isInc?"= ":"!= ");
						query.append("'"+escapeLiteral(val)+"'");
						query.append(")");
					}

					else if (sel !=null && sel.equalsIgnoreCase("NBARApplication") && val != null && !val.equals(""))
					{	
						Long appid = null;
						if (StringUtils.isNumeric(val)) {
							appid = Long.parseLong(val);
						} 
						else
						{
							appid = (Long)  NetFlowCacheMgr.getSingletonInstance().getNameVsID().get(val);
							if (appid == null)
							{
								appid =-1L;
							}
						}
						query.append(" (NBAR_APP_ID = ");
						query.append(appid);
						query.append(") ");
					}	
					
					else if ("SSID".equalsIgnoreCase(sel) && val != null && !val.equals(""))
					{		
						// The SSID match ignores case, because both sides are lowercased.
						query.append(" (LOWER(WIRELESS_SSID) ");
						query.append(isInc?"= '":"!= '");
						query.append(escapeLiteral(val.toLowerCase()) );
						query.append("')");
					}
					else if ("DSCPIn".equalsIgnoreCase(sel) && val != null && !val.equals(""))
					{
						// DSCPIn compares IP_DSCP with the looked-up code point, and DSCPOut
						// compares IP_DSCP_OUT. Both are written quoted.
						query.append(" (").append(DSCPIncrit).append(isInc?" = '":" != '").append(val).append("') ");
	
					}
					else if ("DSCPOut".equalsIgnoreCase(sel) && val != null && !val.equals(""))
					{
						query.append(" (").append(DSCPOutcrit).append(isInc?" = '":" != '").append(val).append("') ");
	
					}
					else if (sel != null && (sel.equalsIgnoreCase("TranslatedSRCIP") || sel.equalsIgnoreCase("TranslatedDSTIP")) && val != null && !val.equals(""))
					{
						// The translated address columns are qualified with tab and compared with
						// the numeric address value.
						query.append(" ( ");
						query.append(tab);
						query.append(sel.equalsIgnoreCase("TranslatedSRCIP")?".XLATEDSRC_ADDR_ID":".XLATEDDST_ADDR_ID");
						query.append(isInc?" = ":" != ");
						query.append(VWUtil.getInstance().toIPAddrLongValue(val));
						query.append(") ");
					}
					else if((sel.equalsIgnoreCase("SrcNetValue") || sel.equalsIgnoreCase("DstNetValue")) && val != null && !val.equals(""))
					{
						// network address derived from the address and its mask length
						query.append(" ( ");
						// val must be "address/mask". The address part is compared as a quoted
						// numeric network value, and the mask part is parsed by toNumber. A value
						// without "/" throws and is rethrown as IllegalArgumentException.
						query.append(sel.equalsIgnoreCase("SrcNetValue")?"SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))":"DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))") ;
						query.append(" = '");
						query.append(VWUtil.getInstance().toIPAddrLongValue(val.substring(0, val.indexOf("/"))));
						query.append("' and ");
						query.append(sel.equalsIgnoreCase("SrcNetValue")?"SRC_MASK=":"DST_MASK=" );
						query.append(toNumber(val.substring(val.indexOf("/")+1, val.length())));
						query.append(" ) ");
					}
					else if ((sel != null && (sel.equalsIgnoreCase("SrcAS") || sel.equalsIgnoreCase("DstAS"))))
					{
						// The AS number is parsed by toNumber, so null or text throws. This branch
						// does not check for an empty value.
						query.append(sel.equalsIgnoreCase("SrcAS")?" SRC_AS":" DST_AS");
						query.append(isInc?" = " :" != ");
						query.append( toNumber(val));
					}
						// Each criterion with a type is logged, with its resolved values, after
						// its text is written.
						vwLogger.write("sel=" + sel + " val=" + val
							+ " val11=" + val11 + " val111=" + val111);
					}
					}
				
				query.append(" ) and ");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return query.toString();
	}

	/**
	 * Delegates with thresholdID 0, so address and name criteria match the stated direction only.
	 */
	public String criteriaQuery(ArrayList crit, String tab,String logicOp, LinkedList whereCri){
		
		return criteriaQuery(crit, tab, logicOp,0,whereCri);
	}
	
	/**
	 * Delegates with fromConv false, so Application criteria compare lowercased APP_NAME.
	 */
	public String criteriaQuery(ArrayList crit, String tab,String logicOp, int thresholdID, LinkedList whereCri){
		
		return criteriaQuery(crit,tab,logicOp,thresholdID,false, whereCri);
	}

    /**
     * Turns a list of filter criteria into a SQL WHERE fragment and collects the bind values in whereCri.
     */
    public String criteriaQuery(ArrayList crit, String tab, String logicOp, int thresholdID, boolean fromConv,LinkedList whereCri) {
        StringBuilder query = new StringBuilder();
        tab.toLowerCase();
        String dscpQueryCriteria = "TOS/4";
        String DSCPIncrit = "IP_DSCP";
        String DSCPOutcrit = "IP_DSCP_OUT";
        try {
            if (crit == null || crit.size() == 0) {
                return "";
            }

            // The whole fragment is " ( ... ) and ", so the caller can append more conditions
            // after it. An empty or null list returns "" and leaves no dangling "and".
            query.append(" ( ");
            // Every whereCri.add call must stay in the same order as the "?" placeholders it
            // fills, because the caller binds the values by position.
            for (int j = 0; j < crit.size(); j++) {
                CustomBean cb = (CustomBean) crit.get(j);
                String sel = cb.getType();
                String val = cb.getValue1();
                String val11 = "";
                String val111 = "";
                String min = "";
                String max = "";
                boolean isInc = cb.isInclude();
                if (sel != null) {
                    if (sel.equalsIgnoreCase("SrcEntNet")|| sel.equalsIgnoreCase("DstEntNet") || "IPHostNet".equalsIgnoreCase(sel)) {
                        val = cb.getValue1();
                        val11 = cb.getValue2();
                        // For a whole network, value1 and value2 are passed to IPRange to get the
                        // lowest and highest address. These then bound a range check on the
                        // address id.
                        String[] minMax = IPRange.getMinMaxForEntireNetwork(val, val11);
                        min = minMax[0];
                        max = minMax[1];
                    } else if(sel.equalsIgnoreCase("SrcSetNodes") || sel.equalsIgnoreCase("DstSetNodes") || "IPHostNodes".equalsIgnoreCase(sel)) {
                        val = cb.getValue1();
                        val11 = cb.getValue2();
                        val111 = cb.getValue3();
                        String[] addresses = {val11,val111};
                        // checks all addresses are in same network or not
                        if (!IPRange.checkAllIPInNet(addresses,val)) {
                            String errorMsg = "IPsnotinsamenetwork"; //No I18N
                            vwLogger.write("errorMsg is "+errorMsg);
                            throw new NetFlowClientException(errorMsg);
                        }
                        String network = IPRange.getNetwork(val,val11);
                        // A null range means the three inputs could not form a valid address span.
                        String[] minMax = IPRange.getMinMaxForSetOfNodes(network,val,val11, val111);
                        if (minMax == null) {
                            String errorMsg = "Invalid inputs for range"; //No I18N
                            vwLogger.write("errorMsg is "+errorMsg);
                            throw new NetFlowClientException(errorMsg);
                        }
                        min = minMax[0];
                        max = minMax[1];
                    }else if (sel.equalsIgnoreCase("Port") || sel.equalsIgnoreCase("TCP_FLAGS") || sel.equalsIgnoreCase("TOS")) {
                        val = cb.getValue1();
                    } else if (sel != null && sel.equalsIgnoreCase("Protocol")) {
                        // The protocol list from ApiDBUtil is split below so that each id gets its
                        // own "?" mark.
                        val = String.valueOf(ApiDBUtil.getInstance().getAllProtoID(cb.getValue1()));
                    } else if (sel.equalsIgnoreCase("PortRange")) {
                        val = cb.getValue1();
                        val11 = cb.getValue2();
                        if (cb.getValue3() != null) {
                            val111 = cb.getValue3(); // val111 will be the protocol
                        }
                    } else if ("DSCP".equalsIgnoreCase(sel) || "DSCPIn".equalsIgnoreCase(sel) || "DSCPOut".equalsIgnoreCase(sel)) {
                    		val = cb.getValue1();
                        String customcritQuery = "select CODE_POINT from DscpMap where DSCP_NAME = ? ";
                        LinkedList whereCri1 = new LinkedList();
                        whereCri1.add(val);
                        // DSCP names are turned into their code point through DscpMap, and that
                        // code point replaces val for the checks below.
                        val = DBQueryUtil.getInstance().executeQueryForSingleValue(customcritQuery, whereCri1);
                    }
                }
                if (sel != null) {
                    // The logic operator goes only between criteria, and only before one whose
                    // first value is non-empty, so the fragment never starts with AND or OR.
                    if (j > 0 && !val.equals("")) {
                        query.append(logicOp);
                    }

                    if (sel.equalsIgnoreCase("SrcAddr") && val != null && !val.equals("")) {
                        if (NetFlowUtil.ipv6Chk && !val.contains(".")) {
                            // The IPv6 address is bound as the text given. The IPv4 branch below
                            // binds the numeric value from toIPAddrLongValue.
                            query.append(" (IPV6_SRC_ADDR ").append((isInc ? " = " : " != ")).append(" ? ");
                            whereCri.add(val);
                            // A non-zero thresholdID also matches the address in the opposite
                            // direction, so traffic either way counts.
                            if (thresholdID != 0) {
                                query.append(" OR IPV6_DST_ADDR= ?");
                                whereCri.add(val);
                            }
                            query.append(") ");
                        } else {
                            query.append(" (SRC_ADDR_ID ").append((isInc ? " = " : " != ")).append(" ? ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                            if (thresholdID != 0) {
                                query.append(" OR DST_ADDR_ID =  ? ");
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                            }
                            query.append(") ");
                        }
                    } else if (sel.equalsIgnoreCase("SrcName") && val != null && !val.equals("")) {
                        // Names are bound as given. Unlike application and SSID matches, no case
                        // folding is applied.
                        query.append(" (SRC_NAME");
                        query.append(((isInc) ? " = " : " != "));
                        query.append("?");
                        whereCri.add(val);
                        if (thresholdID != 0) {
                            query.append(" OR DST_NAME = ");
                            query.append("?");
                            whereCri.add(val);
                        }
                        query.append(") ");
                    } else if (sel.equalsIgnoreCase("DstName") && val != null && !val.equals("")) {
                        query.append(" (DST_NAME");
                        query.append(((isInc) ? " = " : " != "));
                        query.append("?");
                        whereCri.add(val);
                        if (thresholdID != 0) {
                            query.append(" OR SRC_NAME = ");
                            query.append("?");
                            whereCri.add(val);
                        }
                        query.append(") ");
                    } //SrcEntNet,SrcSetNodes
                    else if ((sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("SrcSetNodes")) && min != null && max != null) {
                        // Include keeps addresses in [min, max]. Exclude keeps addresses below min
                        // or above max. The extra destination check always uses the inclusive
                        // form.
                        query.append((isInc ? " (( SRC_ADDR_ID >= " : " (( SRC_ADDR_ID < ")).append(" ? ").append((isInc ? " AND SRC_ADDR_ID <= " : " OR SRC_ADDR_ID >")).append(" ? )");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                        if (thresholdID != 0) {
                            query.append(" OR (DST_ADDR_ID >= ? AND DST_ADDR_ID <=  ? ) ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                        }
                        query.append(") ");
                    }
                    else if ("IPHostNet".equalsIgnoreCase(sel)||"IPHostNodes".equalsIgnoreCase(sel)){
                        if(min!=null && max!=null){
                           // With a non-null min and max this writes a range on CLIENTIP and binds
                           // both ends. There is no opposite-direction form for client addresses.
                           query.append((isInc ? " (CLIENTIP >= " : " (CLIENTIP <")).append(" ? ").append((isInc ? " AND CLIENTIP <= " : " OR CLIENTIP > ")).append(" ? ) ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                        }
                    }
                    else if (sel.equalsIgnoreCase("DstAddr") && val != null && !val.equals("")) {
                        if (NetFlowUtil.ipv6Chk && !val.contains(".")) {
                            query.append(" (IPV6_DST_ADDR ").append((isInc ? " = " : " != ")).append(" ? ");
                            whereCri.add(val);
                            if (thresholdID != 0) {
                                query.append(" OR IPV6_SRC_ADDR= ? ");
                                whereCri.add(val);
                            }
                            query.append(") ");

                        } else {
                            query.append(" (DST_ADDR_ID ").append((isInc ? " = " : " != ")).append(" ? ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                            if (thresholdID != 0) {
                                query.append(" OR SRC_ADDR_ID = ? ");
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                            }
                            query.append(") ");
                        }
                        //dstentNet,DstSetNodes
                    } else if ((sel.equalsIgnoreCase("DstEntNet") || sel.equalsIgnoreCase("DstSetNodes")) && min != null && max != null) {
                        // This is the same range rule as for source networks, with source and
                        // destination swapped.
                        query.append((isInc ? " (( DST_ADDR_ID >= " : " (( DST_ADDR_ID < ")).append(" ? ").append((isInc ? " AND DST_ADDR_ID <= " : " OR DST_ADDR_ID > ")).append(" ? )");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                        if (thresholdID != 0) {
                            query.append(" OR (SRC_ADDR_ID >= ? AND SRC_ADDR_ID <= ? )");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                        }
                        query.append(") ");
                    }

                    else if (sel.equalsIgnoreCase("Application") && val != null && !val.equals("")) {
                        // "Any" becomes a check against the lowercased literal "any", and isInc is
                        // not used here.
                        if (val.equalsIgnoreCase("Any")) {
                            query.append(" (APP_NAME !=  ? )");
                            whereCri.add(val.toLowerCase());
                        } else if (fromConv) {
                            // whereCri is passed in so the values bound by getApplnID stay in step
                            // with the text appended here.
                            query.append(" (APP_ID in (" + ApiDBUtil.getInstance().getApplnID(val, -1,whereCri));
                            query.append("))");
                        } else {
                            query.append(" (LOWER(APP_NAME)").append(((isInc) ? "= " : "!= "));
                            query.append(" ? ) ");
                            whereCri.add(val.toLowerCase());
                        }
                    } else if (sel.equalsIgnoreCase("Protocol") && val != null && !val.equals("")) {
                        query.append(" ( ").append(tab).append(".PROT_ID ");
                        if (val.contains(",")) {
                            query.append((!isInc ? (" in ( ") : (" not in ( ")));
                        }else{
                            query.append((isInc ? (" in ( ") : (" not in ( ")));
                        }
                        // The value may be one protocol id or a comma-separated list. Each id gets
                        // its own placeholder.
                        String[] protoArr = val.split(",");
                        // The first id is bound as the split string, and later ids are parsed to
                        // int. A non-numeric later id throws, which becomes
                        // IllegalArgumentException.
                        whereCri.add(protoArr[0]);
                        query.append(" ? ");
                        for (int p = 1; p < protoArr.length; p++) {
                            whereCri.add(Integer.parseInt(protoArr[p]));
                            query.append(" , ?  ");
                        }
                        query.append(" )) ");
                    } else if (sel.equalsIgnoreCase("Port") && val != null && !val.equals("")) {
                        // A port criterion is checked against both the PORT and the DST_PORT
                        // column of tab.
                        query.append(" (").append(tab).append((isInc ? ".PORT = " : ".PORT != ")).append(" ? ").append(" OR ").append(tab).append((isInc ? ".DST_PORT = " : ".DST_PORT != ")).append(" ? ").append(") ");
                        // The port is bound twice, once for PORT and once for DST_PORT, in that
                        // order.
                        whereCri.add(Integer.parseInt(val));
                        whereCri.add(Integer.parseInt(val));
                    } else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null && !val11.equals("") && val111 != null && !val111.equals("")) {
                        // A protocol of "-1" adds no protocol restriction, so only the port range
                        // applies.
                        if (!val111.equals("-1")) {
                            // The protocol, when given, is bound before the four port range
                            // values.
                            query.append("( ").append(tab).append(".PROT_ID = ? ) and ");
                            whereCri.add(Integer.parseInt(val111));
                        }
                        query.append(" ( ( ").append(tab).append(".PORT between ? and ? ");
                        whereCri.add(Integer.parseInt(val));
                        whereCri.add(Integer.parseInt(val11));
                        query.append(" ) OR ( ").append(tab).append(".DST_PORT between ? and ? ) )");
                        whereCri.add(Integer.parseInt(val));
                        whereCri.add(Integer.parseInt(val11));
                    } else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null && !val11.equals("")) {
                        if (isInc) {
                            query.append(" ( (").append(tab).append(".PORT between ? and ? ");
                            whereCri.add(Integer.parseInt(val));
                            whereCri.add(Integer.parseInt(val11));
                            query.append(" ) OR ( ").append(tab).append(".DST_PORT between ? and ?  ) ) ");
                            whereCri.add(Integer.parseInt(val));
                            whereCri.add(Integer.parseInt(val11));
                        } else {
                            // Exclude means the port lies outside [val, val11] in both the source
                            // and the destination column.
                            query.append(" ( (").append(tab).append(".PORT <  ? OR ").append(tab).append(".PORT > ? ");
                            whereCri.add(Integer.parseInt(val));
                            whereCri.add(Integer.parseInt(val11));
                            query.append(" ) AND ( ").append(tab).append(".DST_PORT <  ? OR ").append(tab).append(".DST_PORT > ?  ) ) ");
                            whereCri.add(Integer.parseInt(val));
                            whereCri.add(Integer.parseInt(val11));
                        }
                    } else if (sel.equalsIgnoreCase("TOS") && val != null && !val.equals("")) {
                        // TOS is parsed to an int before binding, so a non-numeric value aborts
                        // the method.
                        query.append(" (TOS ").append((isInc ? "= " : "!= ")).append(" ? ) ");
                        whereCri.add(Integer.parseInt(val));
                    } else if (sel.equalsIgnoreCase("DSCP") && val != null && !val.equals("")) {
                        // TOS/4 drops the two low bits of the TOS byte and leaves the DSCP code
                        // point. For example, TOS 184 gives DSCP 46.
                        query.append(" (").append(dscpQueryCriteria).append((isInc ? " = " : " != ")).append(" ? ) ");
                        whereCri.add(Integer.parseInt(val));
                    } else if (sel.equalsIgnoreCase("TCP_FLAGS") && val != null && !val.equals("")) {
                        query.append((isInc ? " TCP_FLAGS in (" : " TCP_FLAGS not in ("));
                        // The value is a bit mask. Every 6-bit flag value that has all of its bits
                        // set is listed.
                        byte tcpval = Byte.parseByte(val);
                        boolean delimAdder = false;
                        // With tcpval 18 (binary 010010), the list holds the 16 values 18, 19, 22,
                        // 23, 26, 27, 30, 31, 50, 51, 54, 55, 58, 59, 62, 63.
                        for (byte tcpb = 0; tcpb < 64; tcpb++) {
                            if ((byte) (tcpb & tcpval) == tcpval) {
                                if (delimAdder) {
                                    query.append(",");
                                }
                                query.append(" ? ");
                                whereCri.add(tcpb);
                                delimAdder = true;
                            }
                        }
                        query.append(") ");
                    } else if (sel.equalsIgnoreCase("NextHop") && val != null && !val.equals("")) {
                        // The next hop is bound as its numeric address value.
                        query.append((isInc ? " (NEXTHOP = " : " (NEXTHOP != ")).append(" ? ) ");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                    } else if(sel != null && (sel.equalsIgnoreCase("ClientIP") || "IPHost".equalsIgnoreCase(sel)) && val != null && !val.equals("")) {
                        query.append(" (CLIENTIP ");
                        query.append(isInc ? ("= ") : "!= ");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                        query.append (" ? )");
                    } else if(sel != null && (sel.equalsIgnoreCase("ClientMAC") || sel.equalsIgnoreCase("Host")) && val != null && !val.equals("")) {
                        // Client MAC and host values are bound as given, case and all.
                        query.append(" (CLIENTMAC ");
                        query.append(isInc ? ("= ") : "!= ");
                        query.append (" ? )");
                        whereCri.add(val);
                    } else if(sel != null && (sel.equalsIgnoreCase("APMac")) && val != null && !val.equals("")) {
                        // APMac always compares with equality, and isInc is not read.
                        query.append(" (APMAC = ? )");
                        whereCri.add(val);
                    } else if(sel != null && (sel.equalsIgnoreCase("NBARApplication")) && val != null && !val.equals("")) {

                        // code added to check if the value is an app name or an app id
                        Long appid = null;
                        // The value may be a numeric id or an application name. Names are looked
                        // up in the NetFlowCacheMgr name-to-id map.
                        appid = StringUtils.isNumeric(val) ? Long.valueOf(val) : (Long) NetFlowCacheMgr.getSingletonInstance().getNameVsID().get(val);
                        query.append(" (NBAR_APP_ID ");
                        query.append(isInc ? (" = ") : " != ");
                        query.append(" ? ) ");
                        // An unknown name is bound as -1.
                        whereCri.add(appid == null? -1L : appid);
                    } else if(sel != null && (sel.equalsIgnoreCase("NBAR_APP")) && val != null && !val.equals("")) {
                        // NBAR_APP compares APP_NAME with the value as given. The Application
                        // branch above lowercases both sides instead.
                        query.append(" (APP_NAME ");
                        query.append(isInc ? ("= ") : "!= ");
                        query.append(" ? )");
                        whereCri.add(val);
                    }
                    else if ("SSID".equalsIgnoreCase(sel)&& val != null && !val.equals("")){
                        // Only the value is lowercased in Java, while LOWER() is applied to the
                        // column in SQL, so the match ignores case.
                        query.append(" (LOWER(WIRELESS_SSID) ");
                        query.append(isInc ? ("= ") : "!= ");
                        query.append(" ? )");
                        whereCri.add(val.toLowerCase());
                    }
                    else if("DSCPIn".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                        // For DSCPIn and DSCPOut the code point is bound as a string. The DSCP
                        // branch parses it to an int.
                        query.append(" (").append(DSCPIncrit).append((isInc ? " = " : " != ")).append(" ? ) ");
                        whereCri.add(val);
                    }
                    else if("DSCPOut".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                        query.append(" (").append(DSCPOutcrit).append((isInc ? " = " : " != ")).append(" ? ) ");
                        whereCri.add(val);
                    }
                    else if(sel != null && (sel.equalsIgnoreCase("TranslatedSRCIP") || sel.equalsIgnoreCase("TranslatedDSTIP")) && val != null && !val.equals("")) {
                        query.append(" ( ");
                        query.append(tab);
                        // Translated source and destination addresses are compared as address ids
                        // on the tab-qualified column.
                        query.append(sel.equalsIgnoreCase("TranslatedSRCIP") ? ".XLATEDSRC_ADDR_ID" : ".XLATEDDST_ADDR_ID");
                        query.append(isInc ? (" = ") : " != ");
                        query.append (" ? ) ");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                        }
                    else if((sel.equalsIgnoreCase("SrcNetValue") || sel.equalsIgnoreCase("DstNetValue"))&& val !=null &&!val.equals("")){
                        query.append(" ( ");
                        query.append(sel.equalsIgnoreCase("SrcNetValue") ?"SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))" : "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))");
                        query.append(" = '");
                        // The value must have the form "address/mask". The address part is written
                        // into the text as its long id, and only the mask is bound.
                        query.append(VWUtil.getInstance().toIPAddrLongValue(val.substring(0, val.indexOf("/"))));
                        query.append("' and ");
                        query.append(sel.equalsIgnoreCase("SrcNetValue") ? "SRC_MASK=" : "DST_MASK=");
                        query.append(" ? ");
                        whereCri.add(val.substring(val.indexOf("/")+1,val.length()));
                        query.append(" ) ");
                    }
                    else if(sel != null&& (sel.equalsIgnoreCase("SrcAS") || sel.equalsIgnoreCase("DstAS")) ){
                        // SrcAS and DstAS do not check for an empty value, so val must be a
                        // parsable integer.
                        query.append(sel.equalsIgnoreCase("SrcAS") ? " SRC_AS" : " DST_AS");
                        query.append( isInc? " = " : " != ");
                        query.append(" ? ");
                        whereCri.add(Integer.parseInt(val));
                    }
                    // Each criterion is logged after its clause is appended, including any empty
                    // value parts.
                    vwLogger.write("sel=" + sel + " val=" + val + " val11=" + val11 + " val111=" + val111);
                }
            }
            // When no criterion writes text the result is " (  ) and ". generateScheduleQuery
            // looks between the outer parentheses to detect that empty case.
            query.append(" ) and ");

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a NetFlowClientException for addresses outside one network,
            // leaves whereCri partly filled. The caller gets IllegalArgumentException.
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        return query.toString();

    }

  /**
   * Builds the report profile filter for profile index and stores it in profHash under
   * reportFilterQuery. It returns nothing. The fragment starts with " AND ( " for appending after
   * other conditions. Entities are joined with and when profileType is "All" and with or when it
   * is "Any". Inside an entity each present part is joined with and. With no entities an empty
   * string is stored. An exception is printed and leaves profHash's previous value.
   */
  private void getQueryForReportFilter(String index, String tName, ArrayList crit, String timeZone, HashMap profHash) {
      String dscpQueryCriteria = "TOS/4";
      StringBuffer query = new StringBuffer();
      // The handler gets the profile id as a long, the time zone and profHash, and it returns one
      // Hashtable per filter entity.
      Vector entityVect = this.getHandler().getEntityListForReportProfile(Long.parseLong(index), timeZone, profHash);
      String filterType = "";
      ArrayList protocols = null;
      Hashtable sourceHash = null;
      Hashtable destHash = null;
      ArrayList applications = null;
      Hashtable dscpNames = null;
      String includeType = " IN ", equalType = " = ", betWeenType = " BETWEEN ";
      try {
          if (entityVect == null || entityVect.size() == 0) {
              profHash.put("reportFilterQuery", "");
              return;
          }
          query.append(" AND ( ");
          // With several entities each one gets its own parentheses. The first opening one comes
          // from here, later ones from the and/or prefix, and each closes at the end of its loop
          // pass.
          if (entityVect.size() > 1) {
              query.append(" ( ");
          }
          // orAndFlag is true while the current entity has no part yet, so its first part gets no
          // leading "and". It is reset for each later entity.
          boolean orAndFlag = true;
          for (int i = 0; i < entityVect.size(); i++) {
              Hashtable entityHash = (Hashtable) entityVect.get(i);
              filterType = "";
              protocols = null;
              sourceHash = null;
              destHash = null;
              applications = null;
              dscpNames = null;
              includeType = " IN ";
              equalType = " = ";
              betWeenType = " BETWEEN ";
              filterType = (String) entityHash.get("filtertype");
              // filtertype must be present in every entity. "Exclude" in any case flips all three
              // operators for that entity only.
              if (filterType.equalsIgnoreCase("Exclude")) {
                  includeType = " NOT IN ";
                  equalType = " != ";
                  betWeenType = " NOT BETWEEN ";
              }
              if (i > 0) {
                  // profHash must hold profileType when there is more than one entity. Only "All"
                  // and "Any" add a separator.
                  if (((String) profHash.get("profileType")).equals("All")) {
                      query.append(" and (");
                  } else if (((String) profHash.get("profileType")).equals("Any")) {
                      query.append(" or (");
                  }
                  orAndFlag = true;
              }
              if (entityHash != null && entityHash.size() > 0) {
                  if (entityHash.get("protocols") != null) {
                      protocols = (ArrayList) entityHash.get("protocols");
                      if (!orAndFlag) {
                          query.append(" and ");
                      }
                      query.append(" (");
                      orAndFlag = false;
                      String protoStr = "";
                      // With criteria the names are compared, PROTOCOLNAME here and APP_NAME
                      // below, and the caller joins the name tables. Without criteria the ids
                      // PROT_ID and APP_ID are compared.
                      if (crit != null && crit.size() > 0) {
                          protoStr = this.getHandler().getNames(protocols, "protocols", false);
                          query.append("PROTOCOLNAME");
                      } else {
                          protoStr = this.getHandler().getNames(protocols, "protocols", true);
                          query.append("PROT_ID");
                      }
                      query.append(includeType).append(protoStr).append(" )");
                  }
                  if (entityHash.get("sourcehash") != null) {
                      sourceHash = (Hashtable) entityHash.get("sourcehash");
                      String srcType = (String) sourceHash.get("type");
                      if (srcType.equals("srcsingle")) {
                          if (!orAndFlag) {
                              query.append(" and ");
                          }
                          orAndFlag = false;
                          ArrayList values = (ArrayList) sourceHash.get("host");
                          if (values != null && values.size() > 0) {
                              query.append("( ");
                              for (int j = 0; j < values.size(); j++) {
                                  if (j > 0) {
                                      query.append(" or ");
                                  }
                                  String resValue = (String) values.get(j);
                                  // Hosts without a dot are IPv6 and compared as quoted text when
                                  // ipv6Chk is set. The others are compared as numeric IDs, and
                                  // the hosts are ORed together.
                                  if (NetFlowUtil.ipv6Chk && !resValue.contains(".")) {
                                      query.append("IPV6_SRC_ADDR").append(equalType).append("'").append(resValue).append("'"); // NO I18N
                                  } else {
                                  	query.append("SRC_ADDR_ID").append(equalType).append(VWUtil.getInstance().toIPAddrLongValue(resValue));
                                  }
                              }
                              query.append(" )");
                          }
                      } else if (srcType.equals("srcrange")) {
                          String fromHost = (String) sourceHash.get("fromhost");
                          String toHost = (String) sourceHash.get("tohost");
                          if (!orAndFlag) {
                              query.append(" and ");
                          }
                          orAndFlag = false;
                          query.append("( SRC_ADDR_ID");
                          query.append(betWeenType);
                          // The from and to hosts are converted to numeric IDs. BETWEEN includes
                          // both ends, or excludes the closed range for Exclude.
                          query.append(VWUtil.getInstance().toIPAddrLongValue(fromHost)).append(" and ");
                          query.append(VWUtil.getInstance().toIPAddrLongValue(toHost)).append(" )");
                      } else if (srcType.equals("srcnetwork")) {
                          String networkIP = ((String) sourceHash.get("networkip")).toString();  //No I18n
                          String netMask = ((String) sourceHash.get("netmask")).toString(); //No I18n
                          // The network IP and mask pass through Util.to_string and are parsed as
                          // longs. IpRange's getMin and getMax then bound a quoted BETWEEN on
                          // SRC_ADDR_ID.
                          long networkIPLong = Long.parseLong(Util.to_string(networkIP));
                          long netmaskLong = Long.parseLong(Util.to_string(netMask));
                          IpRange iprange = new IpRange(networkIPLong, netmaskLong, true);
                          long fromIP = iprange.getMin();
                          long toIP = iprange.getMax();
                          if (!orAndFlag) {
                              query.append(" and ");
                          }
                          orAndFlag = false;
                          query.append("( SRC_ADDR_ID").append(betWeenType).append("'").append(Long.toString(fromIP)).append("' and '").append(Long.toString(toIP)).append("' )"); // NO I18N
                      }
                  }
                  if (entityHash.get("desthash") != null) {
                      destHash = (Hashtable) entityHash.get("desthash");
                      String destType = (String) destHash.get("type");
                      if (destType.equals("dstsingle")) {
                          if (!orAndFlag) {
                              query.append(" and ");
                          }
                          orAndFlag = false;
                          ArrayList values = (ArrayList) destHash.get("host");
                          if (values != null && values.size() > 0) {
                              query.append("( ");
                              for (int j = 0; j < values.size(); j++) {
                                  if (j > 0) {
                                      query.append(" or ");
                                  }
                                  String resValue = (String) values.get(j);
                                  if (NetFlowUtil.ipv6Chk && !resValue.contains(".")) {
                                      query.append("IPV6_DST_ADDR").append(equalType).append("'").append(resValue).append("'");
                                  } else {
                                  	query.append("DST_ADDR_ID").append(equalType).append(VWUtil.getInstance().toIPAddrLongValue(resValue));
                                  }
                              }
                              query.append(" )");
                          }
                      } else if (destType.equals("dstrange")) {
                          String fromHost = (String) destHash.get("fromhost");
                          String toHost = (String) destHash.get("tohost");
                          if (!orAndFlag) {
                              query.append(" and ");
                          }
                          orAndFlag = false;
                          query.append("( DST_ADDR_ID").append(betWeenType);
                          query.append(VWUtil.getInstance().toIPAddrLongValue(fromHost)).append(" and ");
                          query.append(VWUtil.getInstance().toIPAddrLongValue(toHost)).append(" )");
                      } else if (destType.equals("dstnetwork")) {
                          String networkIP = ((String) destHash.get("networkip")).toString();  //No I18n
                          String netMask = ((String) destHash.get("netmask")).toString();  //No I18n
                          long networkIPLong = Long.parseLong(Util.to_string(networkIP));
                          long netmaskLong = Long.parseLong(Util.to_string(netMask));
                          IpRange iprange = new IpRange(networkIPLong, netmaskLong, true);
                          long fromIP = iprange.getMin();
                          long toIP = iprange.getMax();
                          if (!orAndFlag) {
                              query.append(" and ");
                          }
                          orAndFlag = false;
                          query.append("( DST_ADDR_ID").append(betWeenType).append("'").append(Long.toString(fromIP)).append("' and '").append(Long.toString(toIP)).append("' )"); // NO I18N
                      }
                  }
                  if (entityHash.get("applications") != null) {
                      applications = (ArrayList) entityHash.get("applications");
                      if (!orAndFlag) {
                          query.append(" and ");
                      }
                      query.append(" (");
                      orAndFlag = false;
                      String appStr = "";
                      if (crit != null && crit.size() > 0) {
                          appStr = this.getHandler().getNames(applications, "applications", false);
                          query.append("APP_NAME");
                      } else {
                          appStr = this.getHandler().getNames(applications, "applications", true);
                          query.append("APP_ID");
                      }
                      query.append(includeType).append(appStr).append(" )");
                  }
                  if (entityHash.get("dscpnames") != null) {
                      dscpNames = (Hashtable) entityHash.get("dscpnames"); //NO I18N
                      String dscpTosType = (String) dscpNames.get("type"); //NO I18N
                      ArrayList dscpList = (ArrayList) dscpNames.get("values");  //NO I18N
                      // The DSCP or TOS values are rendered by the handler's getNames, and the
                      // text is used after IN or NOT IN.
                      String dscpStr = this.getHandler().getNames(dscpList);
                      if (!orAndFlag) {
                          query.append(" and ");
                      }
                      orAndFlag = false;
                      // The "dscp" type compares TOS/4 and "tos" compares raw TOS. A different
                      // type writes no column before the IN list.
                      if (dscpTosType.equals("dscp")) {  //NO I18N
                          query.append("( ").append(dscpQueryCriteria);
                      } else if (dscpTosType.equals("tos")) {  //NO I18N
                          query.append("( TOS ");
                      }
                      query.append(includeType).append(dscpStr).append(" )");
                  }
              }
              // This closes the per-entity parentheses opened for multi-entity profiles. A single
              // entity has none.
              if (entityVect.size() != 1) {
                  query.append(")");
              }
          }
          // This closes the opening " AND ( ", so the stored fragment is balanced when every
          // entity has at least one part.
          query.append(")");
          profHash.put("reportFilterQuery", query.toString());
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  /**
   * Prepends "select " to the builder, appends the order clause and paging, and returns the text.
   * The builder passed in is changed as well. startIndex 0 uses "fetch first". Otherwise it uses
   * offset and then fetch next, so startIndex 30 with range 10 returns rows 31 to 40.
   */
  public static String getVWLimitQuery(StringBuilder query, String orderByClause, int startIndex, int range) {
      query.insert(0,"select ");
      if (startIndex == 0) {
          query.append(" ").append(orderByClause).append(" fetch first ").append(range).append(" rows only");
      } else {
          query.append(" ").append(orderByClause).append(" offset ").append(startIndex).append(" fetch next ").append(range).append(" rows only");
      }
      vwLogger.write("Query : " + query);
      return query.toString();
  }

  public StringBuffer unionTopTenTblQuery(LinkedHashMap tables, String tempTable, String type, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, boolean isTShoot, ArrayList crit, boolean isBuss, boolean queryFlag, int stH, int edH, int rows, boolean isDscpApp, boolean isDevice, boolean isReportFilter, boolean isAlert, String var, String tZone, HashMap profHash, String isNBAR) {
      // Delegates with getWhat "ipaddress" and no user or cloud list.
      return unionTopTenTblQuery(tables, tempTable, type, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, isTShoot, crit, isBuss, queryFlag, stH, edH, rows, isDscpApp, isDevice, isReportFilter, isAlert, var, tZone, profHash, isNBAR, "ipaddress", null);
  }
  /**
   * Concatenates one top-N query per table key, in map order, with no separator between them.
   * Every call gets buildNo 4010, an empty highPri and a null logicOp. An exception is printed,
   * and the part built so far is returned.
   */
  public StringBuffer unionTopTenTblQuery(LinkedHashMap tables, String tempTable, String type, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode,String tablePeriod, boolean isTShoot, ArrayList crit, boolean isBuss, boolean queryFlag, int stH, int edH, int rows, boolean isDscpApp, boolean isDevice, boolean isReportFilter, boolean isAlert, String var, String tZone, HashMap profHash,String isNBAR, String getWhat, String userCloudList) {
      StringBuffer query = new StringBuffer();
      Iterator iter = tables.keySet().iterator();
      try {
          while (iter.hasNext()) {
              String tNames = (String) iter.next();
              String retQuery = generateTopTenQuery(type, tNames, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, 4010, "", isTShoot, crit, isBuss, null, queryFlag, stH, edH, isDscpApp, isDevice, isReportFilter, isAlert, var, tZone, profHash, isNBAR, getWhat, userCloudList);
              query.append(retQuery);
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
      return query;
  }

  public StringBuffer unionTopWlcTenTblQuery( LinkedHashMap tables,  String tempTable,  String type, String index, int startRow,  int endRow,  long fromTime,  long toTime, String tablePeriod,  boolean isTShoot,  ArrayList crit, int stH, int edH, int rows, String var, String timeZone, String inout, boolean snapshot, String critval, String critcol, boolean queryFlag, boolean isWlcApGrp, boolean isWlcSSIDGrp, boolean isDevice){
    	 StringBuffer query = new StringBuffer();
    	 boolean isRaw = false;
         Iterator iter = tables.keySet().iterator();
         try {
             while (iter.hasNext()) {
                 String tNames = (String) iter.next();
                 // isRaw becomes true once any table name starts with TempRaw or WLCFlow while
                 // snapshot is false, and it stays true for the remaining tables.
                 if((tNames.startsWith("TempRaw") || tNames.startsWith("WLCFlow"))  && !snapshot){
                	 isRaw = true;
                 }
                 String retQuery = generateTopWlcTenQuery(type, tNames, index, startRow, endRow, fromTime, toTime, tablePeriod, 4010, "", isTShoot, crit, var, stH, edH, timeZone, isRaw, inout, snapshot, critval, critcol, queryFlag, isWlcApGrp, isWlcSSIDGrp, isDevice);
                 query.append(retQuery);
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
         return query;
  }
  /**
   * Builds a top-N list from one WLC table for the column chosen by type, summing OCTETS per value
   * in a subquery aliased topTenQuery1. Rows are selected by AP group or device access points, or
   * by RID equal to index. Then come the time range, the hour filter, an optional snapshot column
   * match and FLOW_DIRECTION equal to inout. A null or unrecognised type returns " select " alone.
   */
  public String generateTopWlcTenQuery(String type,String tNames, String index, int startRow, int endRow, long fromTime, long toTime, String tablePeriod, int buildNo, String highPri, boolean isTShoot, ArrayList crit, String logicOp, int stH, int edH,String tZone, boolean isRaw, String inout, boolean snapshot, String critcol, String critval, boolean queryFlag, boolean isWlcApGrp, boolean isWlcSSIDGrp, boolean isDevice)
  {
	  StringBuilder query1 = new StringBuilder();
	  StringBuilder query = new StringBuilder();
      tNames.toLowerCase();
      StringBuilder colOpertn = new StringBuilder();
      StringBuilder whereQry = new StringBuilder();
      StringBuilder reportQry= new StringBuilder();
      StringBuilder globalFilQuery = new StringBuilder();
      StringBuilder getList = new StringBuilder();
      StringBuilder knownIPQuery = new StringBuilder();
      String orderListQry ="";
      String applnName = "ApplicationNames.APP_ID";
      String applntbl = "ApplicationNames";
      // An AP group takes precedence over a device. Both limit rows to the access point MAC id
      // list, which is written unquoted inside in (...).
      if(isWlcApGrp)
      {
      	String apIds = AccessPointGroupConfig.getInstance().getApMacIds(index);
      	whereQry.append(" where AP_MACID in (").append(apIds).append(")");
      }
      else if(isDevice){
    	  String apIds = NetFlowDOBean.getInstance().getApIDs(Integer.valueOf(index));
          whereQry.append(" where AP_MACID in (").append(apIds).append(")");
      }
      else{
      	// Without a group or device, index is written unquoted as the RID value.
      	whereQry.append(" where RID= ").append(index);
      }
      query.append(" select ");
      if(type != null)
      {
          // type is matched by prefix in this order. So Host is tested before IPHost, and APMac
          // before Mac. A type starting with Mac groups on AP and client MAC pairs.
          if(type.startsWith("Application"))
          {
        	  query.append("  SUM(OCTETS) as n,COLA ");
              query.append(" from ");
              
              query.append("(select OCTETS,");
  			  
              query.append("NBAR_APP_ID").append(" as COLA ").append("from ");
              // new Timestamp renders the instants directly here, not through ReportDetailsUtil.
              // BETWEEN includes both ends.
              query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
              query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
              // This appends the start and end hour restriction that TimeZoneUtil builds from stH,
              // edH and queryFlag for the configured database type.
              query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
  					// In snapshot mode critcol and critval are written unquoted as column=value.
  					// critcol must name a column and critval must be a literal that fits it.
  					if (snapshot) {
  						query.append(" and ").append(critcol).append("=").append(critval);
  					}
  		    query.append(" and FLOW_DIRECTION = ").append(inout);
             query.append(" )");
             query.append(" as topTenQuery1 ");
  			 query.append(" group by COLA ");
             // Paging always starts at the first row: the fetch keeps the first endRow rows ranked
             // by n.
             query.append(" order by n desc fetch first ").append(endRow).append(" rows only");
          }
          else if(type.startsWith("Host"))
          {
              query.append("  SUM(OCTETS) as n,COLA ");
              query.append(" from ");
              
              query.append("(select OCTETS,");
  			  
              query.append("CLIENTMAC").append(" as COLA ").append("from ");
              query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
              query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
              query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
  					if (snapshot) {
  						query.append(" and ").append(critcol).append("=").append(critval);
  					}
              query.append(" and FLOW_DIRECTION = ").append(inout);
              query.append(" )");
              query.append(" as topTenQuery1 ");
  			  query.append(" group by COLA ");
              query.append(" order by n desc fetch first ").append(endRow).append(" rows only");
          }
          else if(type.startsWith("IPHost"))
          {
              query.append("  SUM(OCTETS) as n,COLA ");
              query.append(" from ");
              
              query.append("(select OCTETS,");
  			  
              query.append("CLIENTIP").append(" as COLA ").append("from ");
              query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
              query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
              query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
  					if (snapshot) {
  						query.append(" and ").append(critcol).append("=").append(critval);
  					}
              query.append(" and FLOW_DIRECTION = ").append(inout);        
  			  query.append(" )");
              query.append(" as topTenQuery1 ");
  			  query.append(" group by COLA ");
              query.append(" order by n desc fetch first ").append(endRow).append(" rows only");
          }
          else if(type.startsWith("SSID"))
          {
              query.append("  SUM(OCTETS) as n,COLA ");
              query.append(" from ");
              
              query.append("(select OCTETS,");
  			  
              query.append("WIRELESS_SSID").append(" as COLA ").append("from ");
              query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
              query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
              query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
  					if (snapshot) {
  						query.append(" and ").append(critcol).append("=").append(critval);
  					}
              query.append(" and FLOW_DIRECTION = ").append(inout);        
  			  query.append(" )");
              query.append(" as topTenQuery1 ");
  			  query.append(" group by COLA ");
              query.append(" order by n desc fetch first ").append(endRow).append(" rows only");
          }
          else if(type.startsWith("APMac"))
          {
              query.append("  SUM(OCTETS) as n,COLA ");
              query.append(" from ");
              
              query.append("(select OCTETS,");
  			  
              query.append("APMAC").append(" as COLA ").append("from ");
              query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
              query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
              query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
  					if (snapshot) {
  						query.append(" and ").append(critcol).append("=").append(critval);
  					}
              query.append(" and FLOW_DIRECTION = ").append(inout);        
  			  query.append(" )");
              query.append(" as topTenQuery1 ");
   			  query.append(" group by COLA ");
              query.append(" order by n desc fetch first ").append(endRow).append(" rows only");
          }
          else if(type.startsWith("Mac"))
          {
              // Mac grouping returns two value columns, AP MAC as COLA and client MAC as COLB, so
              // n is summed per pair.
              query.append("  SUM(OCTETS) as n,COLA,COLB ");
              query.append(" from ");
              
              query.append("(select OCTETS,");
  			  
              query.append("APMAC").append(" as COLA ,").append("CLIENTMAC as COLB").append(" from ");
              query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
              query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
              query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
  					if (snapshot) {
  						query.append(" and ").append(critcol).append("=").append(critval);
  					}
              query.append(" and FLOW_DIRECTION = ").append(inout);        
  			  query.append(" )");
              query.append(" as topTenQuery1 ");
   			  query.append(" group by COLA,COLB ");
              query.append(" order by n desc fetch first ").append(endRow).append(" rows only");
          }
          else if(type.equalsIgnoreCase("DSCPIn")){
        	 //DSCP In
        	  query.append("  SUM(OCTETS) as n,COLA ");
              query.append(" from ");
              
              query.append("(select OCTETS,");
              
              query.append("IP_DSCP").append(" as COLA ").append("from ");
              query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
              query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
              query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
  					if (snapshot) {
  						query.append(" and ").append(critcol).append("=").append(critval);
  					}
              query.append(" and FLOW_DIRECTION = ").append(inout);        
              query.append(" )");
              query.append(" as topTenQuery1 ");
               query.append(" group by COLA ");
              query.append(" order by n desc fetch first ").append(endRow).append(" rows only");
          }
          else if(type.equalsIgnoreCase("DSCPOut")){
        	 //DSCP Out
        	  query.append("  SUM(OCTETS) as n,COLA ");
              query.append(" from ");
              
              query.append("(select OCTETS,");
              
              query.append("IP_DSCP_OUT").append(" as COLA ").append("from ");
              query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
              query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
              query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
  					if (snapshot) {
  						query.append(" and ").append(critcol).append("=").append(critval);
  					}
              query.append(" and FLOW_DIRECTION = ").append(inout);        
              query.append(" )");
              query.append(" as topTenQuery1 ");
               query.append(" group by COLA ");
              query.append(" order by n desc fetch first ").append(endRow).append(" rows only");
          }
      }
      
      vwLogger.write(" query for topwlc "+query.toString());
      return query.toString();
  }
    

    /**
     * One query per key of tables is appended in the map's insertion order, and the values are not
     * read. An empty map gives an empty buffer. On an exception, the stack trace is printed and
     * whatever was built so far is returned.
     */
    public StringBuffer unionTopconvWlcTenTblQuery(LinkedHashMap tables,String tempTable,String type,String index,int startRow,int endRow,long fromTime,long toTime,String tablePeriod,boolean isTShoot,ArrayList crit,int stH,int edH,int rows,String var,String timeZone,String grp,String inout,String getWhat,String entity,boolean isWlcApGrp,boolean isWlcSSIDGrp,boolean isDevice)
    {
        StringBuffer query =new StringBuffer();
        Iterator iter  = tables.keySet().iterator();
        try
        {
            while(iter.hasNext())
            {
                String tNames = (String)iter.next();
                String retQuery =generateTopConvWlcTenQuery(type,tNames,index,startRow,endRow,fromTime,toTime,tablePeriod,isTShoot,crit,stH,edH,timeZone,grp,entity,getWhat,inout,isWlcApGrp,isWlcSSIDGrp,isDevice);
                query.append(retQuery);
                
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return query;

    }

     
     /**
      * Builds one WLC select from table tNames, filtered by AP group, device or RID, the time
      * window, flow direction and an optional entity match.
      */
     public String generateTopConvWlcTenQuery(String type,String tNames,String index,int startRow,int endRow,long fromTime,long toTime,String tablePeriod,boolean isTShoot,ArrayList crit,int stH,int edH,String tZone,String grp,String entity,String getWhat,String inout,boolean isWlcApGrp,boolean isWlcSSIDGrp,boolean isDevice)
     {
        StringBuilder applntbl = new StringBuilder();
        StringBuilder query = new StringBuilder();
        tNames.toLowerCase();
        StringBuilder queryPartTwo = new StringBuilder();
        StringBuilder queryPartThree = new StringBuilder();
        StringBuilder queryPartFour = new StringBuilder();
        StringBuilder queryPartFive = new StringBuilder();
        StringBuilder queryPartSix = new StringBuilder();
        StringBuilder queryPartSeven = new StringBuilder();
        String orderListQry="";
        String applnName = "ApplicationNames.APP_ID";
        String applntbl1 = "ApplicationNames";
        
        query.append("select ");
        String col="";
        // col stays empty when getWhat or entity is null, or when getWhat matches none of these
        // values. topdscp with an inout other than "0" or "1" also adds no filter.
        if(getWhat!=null && entity !=null){
            // quotes doubled so the value stays inside its SQL string literal
            String safeEntity = entity.replace("'", "''");
            if("topapp".equalsIgnoreCase(getWhat)){
                col = " and  NBAR_APP_ID ='"+safeEntity+"' ";
            }
            else if("topiphost".equalsIgnoreCase(getWhat)){
                // The IP text is converted to its numeric form, so only the number is placed
                // between the quotes.
                long val = VWUtil.toIPAddrLongValue(entity);
                col = " and  CLIENTIP ='"+val+"' ";
            }
            else if("tophost".equalsIgnoreCase(getWhat)){
                col = " and  CLIENTMAC ='"+safeEntity+"' ";
            }
            else if("topap".equalsIgnoreCase(getWhat)){
                col = " and  APMAC ='"+safeEntity+"' ";
            }
            else if("topssid".equalsIgnoreCase(getWhat)){
                col = " and  WIRELESS_SSID ='"+safeEntity+"' ";
            }
            else if("topdscp".equalsIgnoreCase(getWhat) && "0".equalsIgnoreCase(inout)){
                col = " and  IP_DSCP ='"+safeEntity+"' ";
            }
            else if("topdscp".equalsIgnoreCase(getWhat) && "1".equalsIgnoreCase(inout)){
                col = " and  IP_DSCP_OUT ='"+safeEntity+"' ";
            }
        }

        // grp keeps one column and selects the others as null. A non-null grp outside COLA to COLE
        // appends no select list at all.
        if( grp != null)
        {
            if(grp.equalsIgnoreCase("COLA"))
                query.append("COLA,null as COLB,null as  COLC, null as COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
            else if(grp.equalsIgnoreCase("COLB"))
                query.append("null as COLA,COLB,null as  COLC, null as COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
            else if(grp.equalsIgnoreCase("COLC"))
                query.append("null as COLA,null as COLB,COLC, null as COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
            else if(grp.equalsIgnoreCase("COLD"))
                query.append("null as COLA,null as COLB,null as  COLC, COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
            else if(grp.equalsIgnoreCase("COLE"))
                query.append("null as COLA,null as COLB,null as  COLC, null as COLN, COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
            
        }else
        {
            query.append("COLA,COLB,COLC,SUM(OCTETS) as n,COLN,COLE,COLF,COLG");
        }
                query.append(" from ");
                // The inner select renames the WLC columns to COLA to COLG and keeps OCTETS, so
                // the outer select and the group by can refer to them by alias.
                query.append("(select (CLIENTIP) as COLA, (APMAC) as COLB, CLIENTMAC as COLC,NBAR_APP_ID as COLN, WIRELESS_SSID as COLE, OCTETS, IP_DSCP_OUT as COLF, IP_DSCP as COLG from ").append(tNames);
                // An AP group takes precedence over a device, and both filter by the returned AP
                // MAC ID list. Otherwise index must parse as a long, or a NumberFormatException is
                // thrown.
                if(isWlcApGrp){
                    String apIds = AccessPointGroupConfig.getInstance().getApMacIds(index);
                    query.append(" where AP_MACID in (").append(apIds).append(")");
                }
                else if(isDevice){
                    String apIds = NetFlowDOBean.getInstance().getApIDs(Integer.valueOf(index));
                        query.append(" where AP_MACID in (").append(apIds).append(")");
                }else{
                query.append(" where RID= ").append(Long.parseLong(index.trim()));
                }
                query.append(" and COLLECTION_TIME between ");
                // Timestamp text is written in the JVM default time zone. BETWEEN includes both
                // ends.
                query.append("'").append(new Timestamp(fromTime)).append("'").append(" and ").append("'").append(new Timestamp(toTime)).append("'");
                // inout must be an integer string. FLOW_DIRECTION is compared to its parsed value.
                query.append(" and FLOW_DIRECTION = ").append(Integer.parseInt(inout.trim()));
                query.append(col);
                query.append(" ) ");
                
                query.append("AS conDetail1 ");
                // Grouping always covers all seven inner columns, whatever grp selects, so one grp
                // value can appear on several rows. Only the first endRow rows are kept (endRow 10
                // gives at most 10), and startRow is not applied here.
                query.append(" group by COLA, COLB, COLC, COLN,COLE,COLF,COLG ").append(" order by n desc fetch first ").append(endRow).append(" rows only");
                vwLogger.write(" query for topwlcconv "+query.toString());
        return query.toString();
     }

   /**
    * Defaults getWhat to "ipaddress" and userCloudList to null.
    */
   public String generateTopTenQuery(String type, String tNames, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, int buildNo, String highPri, boolean isTShoot, ArrayList crit, boolean isBuss, String logicOp, boolean queryFlag, int stH, int edH, boolean isDscpApp, boolean isDevice, boolean isReportFilter,boolean isAlert,String var,String tZone,HashMap profHash,String isNBAR)
   {
       return generateTopTenQuery(type, tNames, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, buildNo, highPri, isTShoot, crit, isBuss, logicOp, queryFlag, stH, edH, isDscpApp, isDevice, isReportFilter, isAlert, var, tZone, profHash, isNBAR,"ipaddress",null);
   }
   
     /**
      * The query is assembled in a fixed order from four builders: the select list (query), the
      * from list (queryPartTwo), the where clause (queryPartThree) and the group by
      * (queryPartFive).
      */
     public String generateTopTenQuery(String type,String tNames,String inout,String index,int startRow,int endRow,long fromTime,long toTime,boolean isIPGroup,String ipIsSrc,String srcDstNode,String tablePeriod,int buildNo,String highPri,boolean isTShoot,ArrayList crit,boolean isBuss,String logicOp,boolean queryFlag,int stH,int edH,boolean isDscpApp,boolean isDevice,boolean isReportFilter, boolean isAlert,String var,String tZone,HashMap profHash,String isNBAR,String getWhat,String userCloudList)
     {
        StringBuilder query = new StringBuilder();
        // Network address of the source: the address ID minus its remainder modulo 2^(32-mask).
        // For mask 24 and ID 3232235777, power(2,8) is 256, the remainder is 1, and COLA is
        // 3232235776.
        String srcNetwork = "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))";
        String dstNetwork = "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))";
        // For an integer TOS, dividing by 4 drops the two low bits and leaves the DSCP value. For
        // example, TOS 184 gives 46. The Tos types override this and keep raw TOS.
        String dscpTos  = "TOS/4";  
        String srcMask  = "SRC_MASK";  
        String dstMask  = "DST_MASK";
        
        String tNa = tNames.toLowerCase();
        StringBuilder queryPartTwo = new StringBuilder();
        StringBuilder queryPartThree = new StringBuilder();
        StringBuilder queryPartFive = new StringBuilder();
        String orderListQry="";
        boolean critChk =false;
        // With criteria, the application and protocol columns are named through ApplicationNames
        // and ProtocolMap, and the branches below join those tables.
        String applnName = "ApplicationNames.APP_NAME";
        String applnNamePort = "ApplicationNames";
        String protName = "ProtocolMap.PROTOCOLNAME";

       // Only a non-null, non-empty crit list counts as having criteria.
       if( crit !=null && crit.size() >0)
            critChk =true;

        if(isReportFilter && critChk)
        {
                // This runs only for report filters with criteria, before any branch below reads
                // the profHash flags.
                getHandler().doesAppProtExist(index,profHash);
        }

        if((type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")))
            dscpTos = "TOS";
        // Without criteria, ApplicationNames and ProtocolMap are never joined. The raw ID columns
        // and the flow table's own PORT column are used instead of names. Only the exact string
        // "true" in isNBAR selects NBAR_APP_ID.
        if (critChk == false)
        {
            applnNamePort = tNames;
            applnName = "APP_ID";
            if ("true".equals(isNBAR)) {
                applnName = "NBAR_APP_ID";
            }

            protName = "PROT_ID";
        }

        // Only the isDscpApp path writes the select keyword in this method. The other path passes
        // the bare select list to getVWLimitQuery.
        if(isDscpApp)
            query.append(" select ");


        String res1 ="";
    if( crit !=null && crit.size() >0)
    {
        // A null logicOp is passed to criteriaQuery as an empty string.
        if(logicOp==null)
            logicOp="";
        // The literal form of criteriaQuery is used, so values are written into the text. res1
        // ends in " and " when it is not empty.
        res1 = criteriaQuery(crit,tNames,logicOp);
    }



    // Each type branch appends its grouping columns after " group by ". The list must match the
    // non-aggregated select columns of that branch.
    queryPartFive.append(" group by ");


   if(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))
   {

               // COLB repeats COLA through max(), so every type returns n, COLA and COLB in that
               // order.
               query.append("  SUM(OCTETS) as n, ").append(protName).append(" as COLA,  max(").append(protName).append(") as COLB ");
               queryPartTwo.append(" from ").append(tNames);
               queryPartThree.append(" where ");

               if(critChk)
               {
                   queryPartTwo.append(",ProtocolMap,ApplicationNames ");
                   queryPartThree.append("ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ApplicationNames.APP_ID = ").append(tNames).append(".APP_ID and ");
               }
               
               queryPartFive.append(protName);

           }
           else if((type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT")) && !isTShoot)
           {
               query.append("  SUM(OCTETS) as n, ").append(applnName).append(" as COLA, ");
               query.append("max(").append(applnNamePort).append(".PORT) as COLB ");
           // The from list gets ApplicationNames and, for report filters, ProtocolMap, each
           // followed by a comma, before the flow table itself.
           queryPartTwo.append(" from ");
           queryPartThree.append(" where ");

           if(critChk){
               queryPartTwo.append(" ApplicationNames,");
               queryPartThree.append("ApplicationNames.APP_ID = ").append(tNames).append(".APP_ID and ");
               // The profHash flags are unboxed directly. With isReportFilter and criteria,
               // profHash must hold Boolean values under these keys, or a NullPointerException or
               // ClassCastException is thrown.
               if(isReportFilter && (Boolean)profHash.get("protocolFlagForFilter"))
               {
               queryPartTwo.append(" ProtocolMap,");
               queryPartThree.append("ProtocolMap.PROT_ID=ApplicationNames.PROT_ID and ");
                   }
           }
           queryPartTwo.append(tNames);
           queryPartFive.append(applnName);
           }

           else if(type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT"))
           {
               
               // In troubleshooting mode the same application columns are built, but the
               // ProtocolMap join for report filters is not added.
               query.append("  SUM(OCTETS) as n, ").append(applnName).append(" as COLA,");
               
                query.append(" max(").append(applnNamePort).append(".PORT) as COLB ");
               queryPartTwo.append(" from ").append(tNames);
               queryPartThree.append(" where ");
               if(critChk){
               queryPartTwo.append(",ApplicationNames ");
               queryPartThree.append("ApplicationNames.APP_ID = ").append(tNames).append(".APP_ID and ");
                   }

               queryPartFive.append(applnName);

           }
           else if(type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT"))
           {
               // The DSCP and TOS types group on the chosen expression. With isDscpApp, COLB is
               // the application column added later, so the select list ends with a comma here.
               query.append(" sum(OCTETS) as n, ").append(dscpTos).append(" AS COLA, ");
               queryPartFive.append(dscpTos);
               if(!isDscpApp)
               query.append("max(").append(dscpTos).append(") AS COLB ");
           }

           else if(type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT"))
           {
               // Network types return the network value as COLA and its mask as COLB. Both are
               // grouped, so one network with two masks gives two rows.
               query.append(" sum(OCTETS) as n, ").append(srcNetwork).append(" AS COLA, ").append(srcMask).append("  AS COLB ");
               queryPartFive.append(srcNetwork).append(", ").append(srcMask);
           }
           else if(type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT"))
           {
               query.append(" sum(OCTETS) as n, ").append(dstNetwork).append(" AS COLA, ").append(dstMask).append("  AS COLB ");
               queryPartFive.append(dstNetwork).append(", ").append(dstMask);
           }
            else if("UserOUT".equalsIgnoreCase(userCloudList))
           {
                // userCloudList is only checked when type matched none of the branches above. The
                // user forms return the name twice, and the cloud forms return the name and its
                // category.
                query.append(" sum(OCTETS) as n, SRC_NAME AS COLA, max(SRC_NAME) AS COLB ");
                queryPartFive.append("SRC_NAME");
           }
            else if("CloudIN".equalsIgnoreCase(userCloudList))
           {
                query.append(" sum(OCTETS) as n, SRC_NAME AS COLA, SRC_CATEGORY AS COLB ");
                queryPartFive.append("SRC_NAME,SRC_CATEGORY");
           }
            else if("UserIN".equalsIgnoreCase(userCloudList))
           {
                query.append(" sum(OCTETS) as n, DST_NAME AS COLA, max(DST_NAME) AS COLB ");
                queryPartFive.append("DST_NAME");
           }
            else if("CloudOUT".equalsIgnoreCase(userCloudList))
           {
                query.append(" sum(OCTETS) as n, DST_NAME AS COLA, DST_CATEGORY AS COLB ");
                queryPartFive.append("DST_NAME,DST_CATEGORY");
           }
           else{
                // The same address expression must appear in the select list and in the group by.
                // srcDstNode must be non-null, and only "DST_ADDR_ID" selects the destination
                // side.
                query.append(" sum(OCTETS) as n, ").append(getAddressColForSelQuery(getWhat, ("DST_ADDR_ID".equalsIgnoreCase(srcDstNode.trim())), srcDstNode)).append(" AS COLA, ").append(" max(").append(getAddressColForSelQuery(getWhat, ("DST_ADDR_ID".equalsIgnoreCase(srcDstNode.trim())), srcDstNode)).append(") AS COLB ");
           queryPartFive.append(getAddressColForSelQuery(getWhat, ("DST_ADDR_ID".equalsIgnoreCase(srcDstNode.trim())), srcDstNode));
          // The IPv6 column is added to the select list and the group by together, so the grouping
          // stays valid. Any srcDstNode other than SRC_ADDR_ID takes the destination column.
          if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                if(srcDstNode.equalsIgnoreCase("SRC_ADDR_ID")){
                          query.append(",IPV6_SRC_ADDR");
                          queryPartFive.append(",IPV6_SRC_ADDR");
                }else{
                          query.append(",IPV6_DST_ADDR");
                          queryPartFive.append(",IPV6_DST_ADDR");
                }
                    query.append(" AS COLIPV6");
             }
           }

           // protocol and application types have already built their own from and where parts
           if(!(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT")))
           {
                // The name column COLC is added only when the criteria text mentions APP_NAME.
                if(res1!=null && res1.indexOf("APP_NAME")!=-1)
                {
                    query.append(" , max(").append(applnName).append(") as COLC ");

                    queryPartTwo.append(" from ").append(tNames);
                    queryPartThree.append(" where ");
                    if(critChk){
                    queryPartTwo.append(", ApplicationNames ");
                    queryPartThree.append("ApplicationNames.APP_ID = ").append(tNames).append(".APP_ID and ");}
                    }
                else if(isDscpApp)
                {
                    // This completes the DSCP select list, which the DSCP branch leaves open with
                    // a trailing comma when isDscpApp is set.
                    query.append(applnName).append(" as COLB ");
                   
                    queryPartTwo.append("from ").append(tNames).append(" ");
                    
                        if(critChk) {
                            queryPartTwo.append(",ApplicationNames");
                            queryPartThree.append(" where  ApplicationNames.APP_ID = ").append(tNames).append(".APP_ID and ");
                        } else {
                            queryPartThree.append(" where ");
                        }
                   
                    queryPartFive.append(", ").append(applnName);
                }

                else{
                    queryPartTwo.append(" from ").append(tNames);
                    queryPartThree.append(" where ");
                     if(isReportFilter && critChk)
                     {
                     if((Boolean)profHash.get("applicationFlagForFilter"))
                     {
                     queryPartTwo.append(",ApplicationNames");
                     queryPartThree.append(tNames).append(".APP_ID = ApplicationNames.APP_ID and ");
                 }

                     if((Boolean)profHash.get("protocolFlagForFilter"))
                     {
                     if(!(Boolean)profHash.get("applicationFlagForFilter"))
                   {
                        queryPartTwo.append(",ApplicationNames");
                       queryPartThree.append(tNames).append(".APP_ID = ApplicationNames.APP_ID and ");
                  }

                     queryPartTwo.append(",ProtocolMap");
                     queryPartThree.append("ProtocolMap.PROT_ID=ApplicationNames.PROT_ID and ");
                    }
                 }
                        // User and cloud rows are split on the literal text 'null' in the category
                        // column. It is compared as a string, not tested as SQL NULL.
                        if("UserOUT".equalsIgnoreCase(userCloudList))
                            queryPartThree.append(" SRC_CATEGORY='null' and ");
                        else if("UserIN".equalsIgnoreCase(userCloudList))
                            queryPartThree.append(" DST_CATEGORY='null' and ");
                        else if("CloudIN".equalsIgnoreCase(userCloudList))
                            queryPartThree.append(" not (SRC_CATEGORY='null') and ");
                        else if("CloudOUT".equalsIgnoreCase(userCloudList))
                            queryPartThree.append(" not (DST_CATEGORY='null') and ");
                  }
           }

                // The from list goes in before the where clause. Both are empty here only for a
                // type that built no select list.
                query.append(queryPartTwo.toString());

                // An index of "-1" means every device. That predicate ends with its own " and ". A
                // specific index leaves the predicate open, and the " and" is added further down.
                if(!index.equals("-1")){
                    // For topEndPoints, the interface test is wrapped in parentheses and ORed with
                    // the opposite interface column. Flows on either side of the interface are
                    // then counted.
                    if(var.equalsIgnoreCase("topEndPoints"))
                    {
                    queryPartThree.append(" (");
                    }
                    if(isDevice)
                    {
                    // The device and business view clauses come from the handler and follow the
                    // interface column directly. index must then parse as an int.
                    queryPartThree.append(inout).append(getHandler().getQueryForDeviceList(Integer.parseInt(index)));
                    } else if(isBuss){ queryPartThree.append(inout).append(getHandler().getQueryForBussView(Integer.parseInt(index)));
                    }else if(isReportFilter){
                queryPartThree.append(inout);
                // The interface predicate is stored in profHash under reportFilterInterfaceQuery
                // before it is appended.
                profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
                queryPartThree.append((String)profHash.get("reportFilterInterfaceQuery"));
                }else{
                    // Quotes are doubled so that index stays inside its SQL string literal.
                    queryPartThree.append(inout).append(" = '").append(index.replace("'", "''")).append("' ");
                    }
                    if(var.equalsIgnoreCase("topEndPoints"))
                    {
                    queryPartThree.append(" OR ");
                    if(inout.equalsIgnoreCase("SRC_IF"))
                        queryPartThree.append(" DST_IF ");
                    else
                         queryPartThree.append(" SRC_IF ");
                    queryPartThree.append(" = '").append(index.replace("'", "''")).append("' ) ");
                    }
                }

                else
                {
                    // For "-1" the handler's clause for device -1 is used, and a trailing " and "
                    // is added, because no other where text follows.
                    queryPartThree.append(inout).append(getHandler().getQueryForDeviceList(-1)).append(" and ");
                }

                if(isReportFilter)
                {
                   getQueryForReportFilter(index,tNa,crit,tZone,profHash);
                // The profile filter text starts with " AND ( ", or is empty, so it follows the
                // interface predicate directly.
                queryPartThree.append(profHash.get("reportFilterQuery"));
                  }
                  
                  // res1 starts as "" and stays so without criteria. In that case this branch
                  // still appends " and " before the time clause.
                  if( res1 != null && !index.equals("-1"))
                  queryPartThree.append(" and ").append(res1);
                  
                  else if(!index.equals("-1"))
                  queryPartThree.append(" and");
                  
                  else if(res1 != null)
                  queryPartThree.append(res1);
                  
                // The range is formatted by ReportDetailsUtil.getTimeStamp. BETWEEN includes both
                // ends.
                queryPartThree.append( " COLLECTION_TIME between '");
                queryPartThree.append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
                
            // A non-zero start hour with an end of 0 is read as running to 2400, the end of the
            // day.
            if(stH != 0 && edH== 0 )
            edH = 2400;
                queryPartThree.append(TimeZoneUtil.getStEdTimeForFilter(stH,edH,queryFlag,"COLLECTION_TIME", tZone, (short) 3));
                
                query.append(queryPartThree.toString());
                
            // DSCP-by-application results are ordered by COLA. Every other result is ordered by
            // bytes descending.
            if(isDscpApp)
            orderListQry =   " order by COLA ";
            else
            orderListQry =   " order by n desc ";
            

        query.append(queryPartFive.toString());

            // DSCP-by-application results are ordered by COLA and not limited. Every other type is
            // limited through getVWLimitQuery using startRow and endRow.
            if(isDscpApp)
        {
        query.append(orderListQry);
        return query.toString();
        }

            return getVWLimitQuery(query,orderListQry,startRow,endRow);
     }
    

     /**
      * If no raw table covers the span, 0 is returned and no query is built. Otherwise the total
      * is taken over that single table.
      */
     public float getTheTotal(String index,String totalInOut,long fromTime,long toTime,boolean isBuss,boolean isDevice,boolean isReportFilter,int stH,int edH,boolean queryFlag,String tZone,HashMap profHash)
     {
        LinkedHashMap vec = new LinkedHashMap();
        // GenerateQuery picks the raw table that covers the span for this index and flags.
        String nfr = GenerateQuery.getInstance().getCurrentNetFlowRaw(index,fromTime,toTime,isBuss,isDevice,isReportFilter);
        if(nfr==null)
            return 0f;
        // getTheTotal reads only the keys. The value stored here is not used by it.
        vec.put(nfr,"4010");
        return getTheTotal(vec,index,totalInOut,fromTime,toTime,isBuss,isDevice,isReportFilter,stH,edH,queryFlag,tZone,profHash);
     }

   /**
    * The single index is wrapped in a Vector for the WLC table lookup. A null table gives 0. No
    * profHash is passed on.
    */
   public float getWlcTotal(String index,String totalInOut,long fromTime,long toTime,boolean isBuss,boolean isDevice,boolean isReportFilter,int stH,int edH,boolean queryFlag,String tZone)
     {
        LinkedHashMap vec = new LinkedHashMap();
        Vector vect = new Vector();
        vect.add(index);
        String nfr = GenerateQuery.getInstance().getCurrentWlcRaw(vect,fromTime,toTime);
        if(nfr==null)
            return 0f;
        vec.put(nfr,"4010");
        return getTheTotal(vec,index,totalInOut,fromTime,toTime,isBuss,isDevice,isReportFilter,stH,edH,queryFlag,tZone,null);
   }

    /**
     * Doubles single quotes and passes null through unchanged.
     */
    private static String escapeSqlLiteral(String value){
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs one sum(OCTETS) query per table key and adds the results. A null map returns 0. With
     * isReportFilter, profHash flags add the ApplicationNames and ProtocolMap joins, and profHash
     * also supplies the interface clause, the profile filter, the hour flag and the hours repStH
     * and repEdH, which override the arguments. A table whose name starts with tempraw in any case
     * is dropped as a view after it is summed.
     */
    public float getTheTotal(LinkedHashMap totalTables, String index, String totalInOut, long fromTime, long toTime, boolean isBuss, boolean isDevice, boolean isReportFilter, int stH, int edH, boolean queryFlag, String tZone, HashMap profHash){
	    float totalOctets = 0;
	        String tab=null;
	        if (totalTables !=null){
	        Iterator iter = totalTables.keySet().iterator();   // Iterating total tables
            while (iter.hasNext()) {
	        tab = (String)iter.next();
            StringBuffer query = new StringBuffer();
            query.append("select sum(OCTETS) from ").append(tab);
            // Including filter tables.
            if(isReportFilter) {
                // With isReportFilter, profHash must hold Boolean values under both flag keys.
                // Otherwise unboxing throws.
                if((Boolean)profHash.get("applicationFlagForFilter")){
                    query.append(",ApplicationNames");
                }
                if ((Boolean)profHash.get("protocolFlagForFilter")){
                    if(!(Boolean)profHash.get("applicationFlagForFilter")){
                         query.append(",ApplicationNames");
                     }
                    query.append(" ,ProtocolMap");
                }
            }
            query.append(" where ");
            // Filter Join Condition.
            if(isReportFilter){
                if((Boolean)profHash.get("applicationFlagForFilter")){
                    query.append("ApplicationNames.APP_ID = ").append(tab).append(".APP_ID and ");
                }
                if ((Boolean)profHash.get("protocolFlagForFilter")) {
                    if(!(Boolean)profHash.get("applicationFlagForFilter")){
                        query.append("ApplicationNames.APP_ID = ").append(tab).append(".APP_ID and ");
                     }
                 query.append(" ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ");
                 }
            }
            // "-1" uses the handler's clause for device -1. Any other index uses a business view,
            // a device list, the stored profile interface clause or a quoted equality, in that
            // order of precedence.
            if(!index.equals("-1")){
                query.append(totalInOut);
                if(isBuss){
                    query.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
                }
                else if(isDevice){
                    query.append(getHandler().getQueryForDeviceList(Integer.parseInt(index)));
                }
                else if(isReportFilter){
                    query.append((String)profHash.get("reportFilterInterfaceQuery"));
                }else{
                    query.append(" = '").append(escapeSqlLiteral(index)).append("' ");
                }
                // With a report filter the profile filter appended next starts with its own AND,
                // so no "and" is added here.
                if(!isReportFilter) { query.append(" and"); }
            }else{
                query.append(totalInOut).append(getHandler().getQueryForDeviceList(-1)).append(" and");
            }
            if(isReportFilter) {
                query.append((String)profHash.get("reportFilterQuery"));
                // The profile filter fixes the hour filter settings. profHash must hold
                // reportFilterQueryFlag, repStH and repEdH, or a NullPointerException is thrown.
                queryFlag=((Boolean)profHash.get("reportFilterQueryFlag")).booleanValue();
                query.append(" and");
                stH = ((Integer)profHash.get("repStH")).intValue();
                edH = ((Integer)profHash.get("repEdH")).intValue();
            }
            query.append(" COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
            // A non-zero start hour with an end hour of 0 means the window runs to 2400.
            if(stH!=0 && edH==0){edH=2400;}
            query.append(TimeZoneUtil.getStEdTimeForFilter(stH,edH,queryFlag,"COLLECTION_TIME",tZone,(short)3));
            vwLogger.write("VectrorWise : getTheTotal() : "+query.toString());
            // Each table's sum is added as a float. getFloat's result for an empty table is added
            // as returned.
            totalOctets += DBQueryUtil.getInstance().getFloat(query.toString(),true,null);
            if(tab != null && tab.toLowerCase().startsWith("tempraw")){
                    // Temporary tables are dropped as views right after they are summed, so the
                    // same total cannot be taken twice.
                    vwDrop("view",tab);
            }
            }
	        }
	    return totalOctets;
	}

    public StringBuffer unionConvTblQuery(LinkedHashMap tables, String tempTable, String tablePeriod, String inout,String index,String ipIsSrc,String whereStr,String entity, int startRow, int endRow, long fromTime, long toTime, String grp, String type,boolean isIPGroup,boolean isBuss, int rows, boolean isNetwork, boolean isDevice, int stH, int edH,boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash, String isNBAR){

        // Delegates with getWhat and entityType "ipaddress" and no user or cloud list.
        return unionConvTblQuery(tables,  tempTable,  tablePeriod,  inout,  index,  ipIsSrc,  whereStr,  entity,  startRow,  endRow,  fromTime,  toTime,  grp,  type,  isIPGroup,  isBuss,  rows,  isNetwork,  isDevice,  stH,  edH, queryFlag,  isReportFilter,  tZone,  profHash,isNBAR,"ipaddress",null,"ipaddress");
    }

  /**
   * Concatenates one conversation query per table key, in map order, with no separator. Each key's
   * value must parse as an int for buildNo. whereStr is replaced for protocol and IPv6 address
   * types, and the replacement carries over to later tables. isNetwork switches to
   * generateConversationNetworkQuery, which takes no device flag, NBAR flag, getWhat or user and
   * cloud list.
   */
  public StringBuffer unionConvTblQuery(LinkedHashMap tables, String tempTable, String tablePeriod, String inout,String index,String ipIsSrc,String whereStr,String entity, int startRow, int endRow, long fromTime, long toTime, String grp, String type,boolean isIPGroup,boolean isBuss, int rows, boolean isNetwork, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash, String isNBAR,String getWhat,ArrayList userCloudList,String entityType){
          StringBuffer query = new StringBuffer();
      Iterator iter = tables.keySet().iterator();
            while (iter.hasNext()) {
                String tNames = (String)iter.next();
                tNames.toLowerCase();
                int buildNo = Integer.parseInt((String)tables.get(tNames));

                // Protocol conversations filter on the id column PROT_ID, whatever whereStr held
                // before.
                if(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT")){
                    //For Protocol change Where str from Column Name to Id
                    whereStr =" PROT_ID ";
                }else if(!"dnsname".equalsIgnoreCase(entityType) && NetFlowUtil.ipv6Chk && entity != null && !entity.contains(".") && (("SourceIN".equalsIgnoreCase(type) || "SourceOUT".equalsIgnoreCase(type)) )){
                    whereStr=" IPV6_SRC_ADDR ";
                }else if(!"dnsname".equalsIgnoreCase(entityType) && NetFlowUtil.ipv6Chk && entity != null && !entity.contains(".") && (("DestinationIN".equalsIgnoreCase(type) || "DestinationOUT".equalsIgnoreCase(type)) )){
                    whereStr=" IPV6_DST_ADDR ";
                }
                if(!isNetwork){
                    query.append(generateConversationQuery(tablePeriod, tNames, inout, index, ipIsSrc, buildNo, whereStr,entity, startRow,endRow, fromTime, toTime, grp, type,isIPGroup,"", isBuss, isDevice, stH,edH,queryFlag,isReportFilter,tZone,profHash,isNBAR,getWhat,userCloudList,entityType));
                }else{
                    query.append(generateConversationNetworkQuery(tablePeriod, tNames, inout, index, ipIsSrc, buildNo,whereStr, entity, startRow,endRow, fromTime, toTime, grp, type,isIPGroup,"",isBuss,stH,edH,queryFlag,isReportFilter,tZone,profHash));
                }
              }
         vwLogger.write("unionConvTblQry : "+query.toString());
            return query;
    }

    public String generateConversationQuery(String tablePeriod,String tab,String inout,String index,String ipIsSrc,int buildNo,String whereStr,String entity, int startRow, int endRow, long fromTime,long toTime,String grp,String type,boolean isIPGroup,String highPri,boolean isBuss, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash, String isNBAR){

    	// Delegates with getWhat and entityType "ipaddress" and no user or cloud list.
    	return generateConversationQuery(tablePeriod,tab,inout,index,ipIsSrc,buildNo,whereStr,entity,startRow,endRow,fromTime,toTime,grp,type,isIPGroup,highPri,isBuss,isDevice,stH,edH,queryFlag,isReportFilter,tZone,profHash,isNBAR,"ipaddress",null,"ipaddress");
    }
  /**
   * Builds the conversation list for one table. A null grp lists full conversations grouped by
   * address pair, application, protocol, TOS, ports, NBAR id and AS numbers. A grp value keeps one
   * dimension, and the other columns hold constants, so every form returns the same aliases in the
   * same order. The where clause applies interfaces, an optional user or cloud match, an optional
   * entity match and the time range. getVWLimitQuery adds select, order by n desc and paging.
   */
  public String generateConversationQuery(String tablePeriod,String tab,String inout,String index,String ipIsSrc,int buildNo,String whereStr,String entity, int startRow, int endRow, long fromTime,long toTime,String grp,String type,boolean isIPGroup,String highPri,boolean isBuss, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash, String isNBAR,String getWhat,ArrayList userCloudList,String entityType){

    String userCloudColumn = null;
    String userCloudName = null;
    String cloudCategory = null;

    // A user or cloud list holds the column, the name and, when there are three entries, the
    // category. It forces getWhat to "dnsname", so name columns replace address IDs.
    if(userCloudList != null){
        userCloudColumn = (String)userCloudList.get(0);
        userCloudName = (String)userCloudList.get(1);
        if(userCloudList.size()==3){
            cloudCategory = (String)userCloudList.get(2);
        }
        getWhat = "dnsname";
    }

           StringBuilder query = new StringBuilder();
           String dscpTos = "TOS/4";

           if(type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")){
               dscpTos = "TOS";
           }

           String lowerTab = tab.toLowerCase();

           // The report filter is built into profHash first, and the stored interface clause is
           // then refreshed from the profile's device list.
           if(isReportFilter) {
               getQueryForReportFilter(index,lowerTab,null,tZone , profHash);
               profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
           }
            String applnName="ApplicationNames.APP_NAME";
            String protN = "ApplicationNames.PROT_ID";
            String generalNullList="";
            boolean isEntityApp=false;


           // Only Application types with a non-empty entity compare application names, which needs
           // the ApplicationNames join.
           if(("ApplicationIN".equalsIgnoreCase(type) || "ApplicationOUT".equalsIgnoreCase(type)) && entity !=null && !entity.equals("")){
                isEntityApp=true;
           }

           // isNBAR "true" in any case selects NBAR_APP_ID. Otherwise, without an application
           // entity, the raw APP_ID and PROT_ID columns are used and no join is needed.
           if("true".equalsIgnoreCase(isNBAR)){
               applnName="NBAR_APP_ID";
           }else if(isEntityApp==false){
                applnName="APP_ID";
                protN = "PROT_ID";
           }

           if(NetFlowUtil.asaChk){
              generalNullList=", max(-100) as COLI, max(-100) as COLJ, max(-100) as COLK, max(-100) as COLL";
              NetFlowUtil.asaChk=true;
           }
           // fRate and COLNBR are filled with the constant -100 in grouped forms. The full form
           // below selects real values instead.
           generalNullList=generalNullList+", max(-100) as fRate, max(-100) as COLNBR ";

           StringBuilder frmQry = new StringBuilder();
           StringBuilder whereQry = new StringBuilder();
           StringBuilder grpByQry = new StringBuilder();

           if(grp!=null){
            // Grouping by source keeps the source address or name, sums bytes, and fills the other
            // columns with the constant -100, so the row layout matches the full form.
            if(grp.equalsIgnoreCase("COLA")) {
                query.append(" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, max(-100) as COLB," +
                        "max(-100) as  COLC, max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n,  max(-100) as  COLF," +
                        " max(-100) as  COLG,max(-100) as COLH");
                query.append(generalNullList);
                grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" ");
                if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                  query.append(",IPV6_SRC_ADDR as COLIPV6SRC, max(-100) as COLIPV6DST ");
                  grpByQry.append(", IPV6_SRC_ADDR");
                }
                query.append(",max(-100) as COLX , max(-100) as COLY ");
             }

            else if(grp.equalsIgnoreCase("COLB")) {
                query.append(" max(-100) as COLA , "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB," +
                        " max(-100) as  COLC, max(-100) as COLD, max(-100) as COLE , SUM(OCTETS) as n,"+
                        "max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH");
                query.append(generalNullList);
                grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" ");
                if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                  query.append(", max(-100) as COLIPV6SRC, IPV6_DST_ADDR as COLIPV6DST  ");
                  grpByQry.append(", IPV6_DST_ADDR ");
                }
                query.append(",max(-100) as COLX , max(-100) as COLY ");
            }
            else if(grp.equalsIgnoreCase("COLC")) {
                // The application grouping still reports the highest source and destination port
                // seen for each application, as COLF and COLG.
                query.append(" max(-100) as COLA ,max(-100) as  COLB, "+applnName+" as COLC, max(-100) " +
                        "as COLD, max(-100) as COLE , sum(OCTETS) as n, " +
                        "max("+tab+".PORT) as COLF, " +
                        "max(DST_PORT) as COLG,  max(-100) as COLH ");
                query.append(generalNullList);
                grpByQry.append(" group by "+applnName+" ");
                if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                  query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
                }
                query.append(",max(-100) as COLX , max(-100) as COLY ");
            }
            else if(grp.equalsIgnoreCase("COLH")) {
                  query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as " +
                        "COLD, max(-100) as COLE ,sum(OCTETS) as n, max(-100) as  COLF, " +
                        "max(-100) as  COLG, "+dscpTos+" as COLH ");
                  query.append(generalNullList);
                  grpByQry.append(" group by "+dscpTos);
                  if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                    query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
                  }
                  query.append(",max(-100) as COLX , max(-100) as COLY ");
            }
            else if(grp.equalsIgnoreCase("COLAB")) {
                  // COLAB groups by the source and destination pair, adding both IPv6 columns when
                  // they are enabled.
                  query.append(" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, max(-100) as  COLC," +
                          "max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF," +
                          " max(-100) as  COLG,max(-100) as COLH");
                      query.append(generalNullList);
                  grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+", "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" ");
                  if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                    query.append(",IPV6_SRC_ADDR as COLIPV6SRC,IPV6_DST_ADDR as COLIPV6DST ");
                    grpByQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR");
                  }
                  query.append(",max(-100) as COLX , max(-100) as COLY ");
            }
            else if(grp.equalsIgnoreCase("COLX")) {
                // COLX and COLY group by the source or destination AS number and return it in that
                // slot.
                query.append(" max(-100) as COLA, max(-100) as  COLB, max(-100) as  COLC,max(-100) as COLD, " +
                        "max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, " +
                        "max(-100) as  COLG,max(-100) as COLH");
                query.append(generalNullList);
                if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                    query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
                }
                query.append(",SRC_AS as COLX , max(-100) as COLY ");
                grpByQry.append(" group by SRC_AS ");
            }
            else if(grp.equalsIgnoreCase("COLY")) {
                query.append(" max(-100) as COLA, max(-100) as  COLB, max(-100) as  COLC,max(-100) as COLD, " +
                        "max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, " +
                        "max(-100) as  COLG,max(-100) as COLH");
                query.append(generalNullList);
                if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                    query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
                }
                query.append(",max(-100) as COLX , DST_AS as COLY ");
                grpByQry.append(" group by DST_AS ");
            }
        }else{

             // The full form groups on every non-aggregated column, and COLD is the constant -366
             // for every row.
             query.append(" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, " +
                     ""+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, "+applnName+" as COLC, max(-366) as COLD, " +
                     ""+protN+" as COLE, " +
                     "sum(OCTETS) as n, " +
                     "max("+tab+".PORT) as COLF, " +
                     "max(DST_PORT) as COLG, "+dscpTos+" as COLH");
            grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+", "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+", "+applnName+", "+protN+", "+dscpTos+"");
            grpByQry.append(", "+tab+".PORT, DST_PORT ");

            if(NetFlowUtil.asaChk){
                 query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL");
                 grpByQry.append(", XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID");
            }
            query.append(", max(-100) as fRate, NBAR_APP_ID as COLNBR");
            grpByQry.append(", NBAR_APP_ID");

            if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                query.append(",IPV6_SRC_ADDR as COLIPV6SRC,IPV6_DST_ADDR as COLIPV6DST ");
                grpByQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR");

            }
            query.append(",SRC_AS as COLX , DST_AS as COLY ");
            grpByQry.append(",SRC_AS,DST_AS ");
        }

           frmQry.append(" from ").append(tab);
           whereQry.append(" where ");
           // The application name entity needs ApplicationNames. Protocol types and report filters
           // with the protocol flag also join ProtocolMap through ApplicationNames.PROT_ID.
           if(isEntityApp){
               frmQry.append(" , ApplicationNames ");
               if(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || (isReportFilter && (Boolean)profHash.get("protocolFlagForFilter"))){
                   frmQry.append(", ProtocolMap ");
               }
               whereQry.append(tab).append(".APP_ID=");
               whereQry.append("ApplicationNames.APP_ID and ");
               if(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || (isReportFilter && (Boolean)profHash.get("protocolFlagForFilter"))){
               whereQry.append(" ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ");
               }
           }
           query.append(frmQry.toString());

            // "-1" uses the handler's clause for device -1. Any other index uses a business view,
            // a device list, the profile interface clause or a quoted equality.
            if(!index.equals("-1")){
                whereQry.append(inout);
                if(isBuss){
                    whereQry.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
                }
                else if(isDevice){
                    whereQry.append(getHandler().getQueryForDeviceList(Integer.parseInt(index)));
                }
                else if(isReportFilter){
                    whereQry.append((String)profHash.get("reportFilterInterfaceQuery"));
                }else{
                     whereQry.append(" = '").append(escapeSqlLiteral(index)).append("' ");
                }
             }else if(index.equals("-1")){
                 whereQry.append(inout);
                 whereQry.append(getHandler().getQueryForDeviceList(-1));
             }

           if(userCloudColumn != null){
                // Without a category the category column is compared with the text 'null'. So a
                // user row matches a name with no category, and a cloud row must match its
                // category.
                whereQry.append(" and "+userCloudColumn+" = '"+escapeSqlLiteral(userCloudName)+"' and "+(userCloudColumn.equals("SRC_NAME")?"SRC_CATEGORY":"DST_CATEGORY")+" = '"+(cloudCategory !=null? escapeSqlLiteral(cloudCategory)+"' ":"null'"));
            }

             // An empty or null entity adds no entity filter, so the whole interface traffic is
             // listed.
             if(entity !=null && !entity.equals("")){
                   if(type !=null && ("ApplicationIN".equalsIgnoreCase(type) || "ApplicationOUT".equalsIgnoreCase(type) || "ProtocolIN".equalsIgnoreCase(type) ||"ProtocolOUT".equalsIgnoreCase(type) || "TosIN".equalsIgnoreCase(type) || "TosOUT".equalsIgnoreCase(type))){
                       whereQry.append(" and ");
                       whereQry.append(whereStr);
                       whereQry.append(" = '");
                       if(type !=null && ("ProtocolIN".equalsIgnoreCase(type) ||"ProtocolOUT".equalsIgnoreCase(type))){
                           // When whereStr already names ProtocolMap.PROTOCOLNAME the entity is
                           // compared as text. Otherwise a protocol name is turned into its id,
                           // and a result of 0 keeps the entity text as given.
                           if(whereStr.indexOf("ProtocolMap.PROTOCOLNAME")!=-1) {
                               whereQry.append(escapeSqlLiteral(entity));
                           } else {
                               int protoID = ApiDBUtil.getInstance().getProtoID(ProtocolHashMap.getProtocolMap(),entity);
                               if(protoID==0) {
                                whereQry.append(escapeSqlLiteral(entity));
                               } else {
                                   whereQry.append(protoID);
                               }
                           }
                       }else{
                           whereQry.append(escapeSqlLiteral(entity));
                       }
                       whereQry.append("'");
                   }else if(type !=null && ("DscpIN".equalsIgnoreCase(type) || "DscpOUT".equalsIgnoreCase(type))){
                        // The DSCP entity must be an integer, and it is compared unquoted with
                        // TOS/4 or TOS.
                        whereQry.append(" and ").append(dscpTos).append(" = ").append(Integer.parseInt(entity.trim()));
                   }
                   else{
                       // Address entities use the name column for dnsname. IPv6 and name values
                       // are compared quoted, and dotted values are compared as numeric IDs.
                       whereQry.append(" and ").append(getAddressColForSelQuery(entityType,"DST_ADDR_ID".equalsIgnoreCase(whereStr.trim()),whereStr));
                  if("dnsname".equalsIgnoreCase(entityType)){
                        whereQry.append(" = '").append(escapeSqlLiteral(entity)).append("'");
                    }else if(NetFlowUtil.ipv6Chk && !entity.contains(".")){
                        whereQry.append(" = '").append(escapeSqlLiteral(entity)).append("'");
                    }else {
                        VWUtil.getInstance();
                        whereQry.append("= ").append(VWUtil.toIPAddrLongValue(entity));
                    }
                   }
             }
             if(isReportFilter) {
                 whereQry.append((String)profHash.get("reportFilterQuery"));
             }
             // The time range is always last, after the profile filter, which starts with its own
             // AND.
             whereQry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");

             query.append(whereQry.toString());
             query.append(grpByQry.toString());

         // The select keyword, the byte-descending order and the paging are all added by
         // getVWLimitQuery.
         return getVWLimitQuery(query," order by n desc ",startRow, endRow);

    }

    /**
     * The network form of the conversation list. Addresses become network values, and masks come
     * back as COLM and COLP. An entity is "network/mask" and is matched on the network value and
     * the mask of the chosen side.
     */
    public String generateConversationNetworkQuery(String tablePeriod, String tab, String inout, String index, String ipIsSrc, int buildNo, String whereStr, String entity, int startRow, int endRow, long fromTime, long toTime, String grp, String type, boolean isIPGroup, String highPri, boolean isBuss, int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash) {
        StringBuilder query = new StringBuilder();
        // network address: host address with the host bits of the mask cleared
        final String srcNwk = "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))";
        final String dstNwk = "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))";
        String dscpTos = "TOS/4";
        String netaddress = "";
        String mask = "";
        String srcDstMask = "SRC_MASK";
        String tNa = tab.toLowerCase();
        String generalNullList = "";
        StringBuilder frmQry = new StringBuilder();
        StringBuilder whereQry = new StringBuilder();
        StringBuilder grpByQry = new StringBuilder();
        if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
            dscpTos = "TOS";
        }
        // The interface equality is quoted, with its quotes doubled. It is used only when neither
        // a business view nor a report filter applies.
        final String interfaceWhereQy = " = '" + escapeSqlLiteral(index) + "' ";
        if (isReportFilter) {
            getQueryForReportFilter(index, tNa, null, tZone, profHash);
            profHash.put("reportFilterInterfaceQuery", getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
        }
        if (NetFlowUtil.asaChk) {
            generalNullList = ", max(-100) as COLI, max(-100) as COLJ, max(-100) as COLK, max(-100) as COLL";
        }
        generalNullList += ", max(-100) as fRate, max(-100) as COLNBR ";
        // An entity with "/" is split into the network address and the mask. Without "/" both stay
        // empty, and the entity condition below compares against empty values.
        if (entity != null && entity.indexOf("/") != -1) {
            netaddress = entity.substring(0, entity.indexOf("/"));
            mask = entity.substring(entity.indexOf("/") + 1, entity.length());
        }
        // Destination network types compare DST_MASK, and every other type compares SRC_MASK.
        if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
            srcDstMask = "DST_MASK";
        }
        if (grp != null) {
            if (grp.equalsIgnoreCase("COLA")) {
                // Grouping by source network keeps the network and its mask as COLM. Every other
                // column is the constant -100.
                query.append(" ").append(srcNwk).append(" as COLA, max(-100) as COLB,max(-100) as  COLC, max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG,max(-100) as   COLH, SRC_MASK as COLM, max(-100) as COLP  ");
                query.append(generalNullList);
                query.append(",max(-100) as COLX , max(-100) as COLY ");
                grpByQry.append(" group by ").append(srcNwk).append(", SRC_MASK ");
            } else if (grp.equalsIgnoreCase("COLB")) {
                query.append(" max(-100) as COLA , ").append(dstNwk).append(" as COLB, max(-100) as  COLC, max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH,max(-100) as COLM, DST_MASK as COLP  ");
                query.append(generalNullList);
                query.append(",max(-100) as COLX , max(-100) as COLY ");
                grpByQry.append(" group by ").append(dstNwk).append(", DST_MASK ");
            } else if (grp.equalsIgnoreCase("COLC")) {
                query.append(" max(-100) as COLA ,max(-100) as  COLB, ").append("APP_ID").append(" as COLC, max(-100) as COLD, max(-100) as COLE, sum(OCTETS) as n, max(").append(tab).append(".PORT) as COLF, max(").append("DST_PORT").append(") as COLG, max(-100) as   COLH,max(-100) as COLM,max(-100) as COLP ");
                query.append(generalNullList);
                query.append(",max(-100) as COLX , max(-100) as COLY ");
                grpByQry.append(" group by ").append("APP_ID");
            } else if (grp.equalsIgnoreCase("COLH")) {
                query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE, sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG, ").append(dscpTos).append(" as COLH, max(-100) as COLM, max(-100) as COLP");
                query.append(generalNullList);
                query.append(",max(-100) as COLX , max(-100) as COLY ");
                grpByQry.append(" group by ").append(dscpTos);
            } else if (grp.equalsIgnoreCase("COLAB")) {
                query.append(" ").append(srcNwk).append(" as COLA, ").append(dstNwk).append(" as COLB, max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE, sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG,max(-100) as  COLH, SRC_MASK as COLM, DST_MASK as COLP  ");
                query.append(generalNullList);
                query.append(",max(-100) as COLX , max(-100) as COLY ");
                grpByQry.append(" group by ").append(srcNwk).append(", ").append(dstNwk).append(", SRC_MASK, DST_MASK ");
            } else if (grp.equalsIgnoreCase("COLX")) {
                query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE, sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG, max(-100) as COLH, max(-100) as COLM, max(-100) as COLP");
                query.append(generalNullList);
                query.append(",SRC_AS").append(" as COLX, max(-100) as COLY ");
                grpByQry.append(" group by ").append("SRC_AS").append(" ");
            } else if (grp.equalsIgnoreCase("COLY")) {
                query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE, sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG, max(-100) as COLH, max(-100) as COLM, max(-100) as COLP");
                query.append(generalNullList);
                query.append(",max(-100) as COLX, ").append("DST_AS").append(" as COLY ");
                grpByQry.append(" group by ").append("DST_AS").append(" ");
            }
        } else {
            // The full network form groups on both networks, both masks, application, protocol,
            // TOS, ports, NBAR id and AS numbers.
            query.append(" ").append(srcNwk).append(" as COLA, ").append(dstNwk).append(" as COLB, ").append("APP_ID").append(" as COLC, max(").append("-366").append(") as COLD, ").append("PROT_ID").append(" as COLE, sum(OCTETS) as n, max(").append(tab).append(".PORT) as COLF, max(").append("DST_PORT").append(") as COLG, ");
            query.append(dscpTos);
            query.append(" as COLH,SRC_MASK as COLM, DST_MASK as COLP");
            grpByQry.append(" group by ").append(srcNwk).append(", ").append(dstNwk).append(", ").append("APP_ID").append(", ").append("PROT_ID").append(", ").append(dscpTos).append(", SRC_MASK, DST_MASK");
            grpByQry.append(", ").append(tab).append(".PORT, ").append("DST_PORT ");
            if (NetFlowUtil.asaChk) {
                query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL");
                grpByQry.append(", XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID");
            }
            query.append(", max(-100) as fRate, NBAR_APP_ID as COLNBR , SRC_AS").append(" as COLX , DST_AS").append(" as COLY ");
            grpByQry.append(", NBAR_APP_ID ").append(" , SRC_AS").append(" , DST_AS");
        }
        frmQry.append(" from ").append(tab);
        whereQry.append(" where ");
        if (!index.equals("-1")) {
            whereQry.append(inout);
            if (isBuss) {
                whereQry.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
            } else if (isReportFilter) {
                whereQry.append((String) profHash.get("reportFilterInterfaceQuery"));
            } else {
                whereQry.append(interfaceWhereQy);
            }
        } else {
            whereQry.append(inout).append(getHandler().getQueryForDeviceList(-1));
        }
        if (entity != null && !entity.equals("")) {
            whereQry.append(" and ");
            // Source and destination network types compare the computed network. Other types
            // compare whereStr with the network value.
            if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
                whereQry.append("(").append(srcNwk).append(")");
            } else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
                whereQry.append("(").append(dstNwk).append(")");
            } else {
                whereQry.append(whereStr);
            }
            // The network part is compared as its numeric value, and the mask as a quoted string.
            whereQry.append(" = ").append(VWUtil.getInstance().toIPAddrLongValue(netaddress)).append(" and ");
            whereQry.append(srcDstMask).append(" = '").append(escapeSqlLiteral(mask)).append("'");
        }
        if (isReportFilter) {
            whereQry.append((String) profHash.get("reportFilterQuery"));
        }
        whereQry.append(" and ").append("COLLECTION_TIME").append(" between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
        query.append(frmQry.toString()).append(whereQry.toString()).append(grpByQry.toString());
        return getVWLimitQuery(query, " order by n  desc ", startRow, endRow);
    }

    /**
     * Sums OCTETS for one conversation entity over every table key and returns a Double, or 0 when
     * the map is null or empty. ApplicationNames is always joined, and ProtocolMap is joined for
     * protocol types. Each table's query is executed through DBQueryUtil, and its first column is
     * parsed and added.
     */
    public Double getConversationTotal(LinkedHashMap totalTables, String inout, String index, String ipIsSrc, String whereStr, String entity, long fromTime, long toTime, String type, boolean isIPGroup, boolean isBuss, String getWhat, ArrayList userCloudList, String entityType) {
        String userCloudColumn = null;
        String userCloudName = null;
        String cloudCategory = null;
        if (userCloudList != null) {
            userCloudColumn = (String) userCloudList.get(0);
            userCloudName = (String) userCloudList.get(1);
            if (userCloudList.size() == 3) {
                cloudCategory = (String) userCloudList.get(2);
            }
            getWhat = "dnsname";
        }
        StringBuilder query = new StringBuilder();
        final String ipv6Qry2 = " IPV6_SRC_ADDR ";
        final String ipv6Qry3 = " IPV6_DST_ADDR ";
        double total = 0.0;
        final String origEntity = entity;
        String netaddress = "";
        String mask = "";
        String srcDstMask = "SRC_MASK";
        if (entity != null && entity.indexOf("/") != -1) {
            netaddress = entity.substring(0, entity.indexOf("/"));
            mask = entity.substring(entity.indexOf("/") + 1, entity.length());
        }
        if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
            srcDstMask = "DST_MASK";
        }
        if (totalTables != null && totalTables.size() > 0) {
            Iterator iter = totalTables.keySet().iterator();
            while (iter.hasNext()) {
                String tab = (String) iter.next();
                // The builder is cleared and entity restored for each table, because the protocol
                // branch replaces entity with a name.
                query.setLength(0);
                entity = origEntity;
                // With IPv6 enabled and names not requested, source and destination types always
                // filter on the IPv6 column, whatever whereStr held.
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(entityType)) {
                    if (type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("SourceOUT")) {
                        whereStr = ipv6Qry2;
                    } else if (type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")) {
                        whereStr = ipv6Qry3;
                    }
                }
                query.append(" select sum(OCTETS) as n from ");
                query.append(tab).append(" , ").append("ApplicationNames").append(" ");
                if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT")) {
                    query.append(", ").append("ProtocolMap").append(" ");
                }
                query.append(" where ").append("ApplicationNames").append(".APP_ID=").append(tab).append(".APP_ID and ");
                if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT")) {
                    query.append(" ").append("ApplicationNames").append(".").append("PROT_ID").append(" = ProtocolMap.PROT_ID and ");
                    // An entity that is not a name and maps to a protocol name becomes that name.
                    // Anything else becomes "Unknown".
                    entity = !ReportDetailsUtil.getInstance().isName(entity) && ReportDetailsUtil.getInstance().getProtNameFromProtID(Integer.parseInt(entity)) != null ? ReportDetailsUtil.getInstance().getProtNameFromProtID(Integer.parseInt(entity)) : "Unknown";
                }
                query.append(inout);
                if (isBuss) {
                    query.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
                } else {
                    // Without a business view, index is compared as a quoted string with its
                    // quotes doubled.
                    query.append(" = '").append(escapeSqlLiteral(index)).append("'");
                }
                if (userCloudColumn != null) {
                    query.append(" and " + userCloudColumn + " = '" + escapeSqlLiteral(userCloudName) + "' and " + (userCloudColumn.equals("SRC_NAME") ? "SRC_CATEGORY" : "DST_CATEGORY") + " = '" + ((cloudCategory != null) ? (escapeSqlLiteral(cloudCategory) + "' ") : "null'"));
                }
                if (type != null && (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))) {
                    query.append(" and ").append(whereStr).append(" = '").append(escapeSqlLiteral(entity)).append("'");
                } else if (type != null && (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT"))) {
                    if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT")) {
                        // Both DSCP and TOS entities are compared as quoted text.
                        query.append(" and TOS/4='").append(escapeSqlLiteral(entity)).append("'");
                    } else {
                        query.append(" and TOS='").append(escapeSqlLiteral(entity)).append("'");
                    }
                } else if (entity != null && !entity.equals("") && (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT"))) {
                    query.append(" and SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))");
                    query.append("=").append(VWUtil.getInstance().toIPAddrLongValue(netaddress));
                    query.append(" and ").append(srcDstMask).append("='").append(escapeSqlLiteral(mask)).append("'");
                } else if (entity != null && !entity.equals("") && (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT"))) {
                    query.append(" and DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))");
                    query.append("=").append(VWUtil.getInstance().toIPAddrLongValue(netaddress));
                    query.append(" and ").append(srcDstMask).append("='").append(escapeSqlLiteral(mask)).append("'");
                } else {
                    // Address entities compare the name column for dnsname, quoted IPv6 text, or
                    // the numeric ID for dotted values.
                    boolean destinationAddr = "DST_ADDR_ID".equalsIgnoreCase(whereStr.trim());
                    query.append(" and ").append(getAddressColForSelQuery(entityType, destinationAddr, whereStr));
                    if ("dnsname".equalsIgnoreCase(entityType)) {
                        query.append(" = '").append(escapeSqlLiteral(entity)).append("'");
                    } else if (NetFlowUtil.ipv6Chk && !entity.contains(".")) {
                        query.append(" = '").append(escapeSqlLiteral(entity)).append("'");
                    } else {
                        query.append("=").append(VWUtil.getInstance().toIPAddrLongValue(entity));
                    }
                }
                query.append(" and ").append("COLLECTION_TIME").append(" between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime));
                query.append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
                vwLogger.write("getConversation Total qry : " + query.toString());
                Vector tempVect = DBQueryUtil.getInstance().executeQueryForSingleRow(query.toString(), 1, true, null);
                if (tempVect != null && tempVect.size() != 0 && tempVect.get(0) != null) {
                    // Only a non-null first column is added. It is read as a String and parsed as
                    // a Double.
                    total += new Double((String) tempVect.get(0));
                }
            }
        }
        return new Double(total);
    }

    /**
     * Returns one application id query per table key, in map order. The queries are not run here.
     */
    public Vector generateApplicationNames(LinkedHashMap tables, String tempTable, String inout, String index, long fromTime, long toTime, boolean isIPGroup, boolean isBuss, boolean isDevice, String isNBAR) {
        String tNames = "";
        Vector returnVector = new Vector();
        Iterator iter = tables.keySet().iterator();
        while (iter.hasNext()) {
            tNames = (String) iter.next();
            returnVector.add(generateAppQuery(tNames, "", inout, index, fromTime, toTime, isIPGroup, isBuss, isDevice, isNBAR));
        }
        return returnVector;
    }

    /**
     * Lists the distinct application or NBAR ids seen on one interface, device set or business
     * view in the time range. The group by acts as a distinct.
     */
    public String generateAppQuery(String tNames, String highPri, String inout, String index, long fromTime, long toTime, boolean isIPGroup, boolean isBuss, boolean isDevice, String isNBAR) {
        StringBuilder query = new StringBuilder();
        tNames.toLowerCase();
        query.append("select");
        final String interfaceWhereQy = " = '" + escapeSqlLiteral(index) + "' ";
        String whereInterfaces = "";
        if (isBuss) {
            whereInterfaces = getHandler().getQueryForBussView(Integer.parseInt(index));
        } else if (isDevice) {
            whereInterfaces = getHandler().getQueryForDeviceList(Integer.parseInt(index));
        } else {
            whereInterfaces = index;
        }
        // Only the exact string "true" selects NBAR ids. Null or any other value selects APP_ID.
        if ("true".equals(isNBAR)) {
            query.append(" NBAR_APP_ID from ");
        } else {
            query.append(" " + "APP_ID" + " from ");
        }
        query.append(tNames);
        query.append(" where ").append(inout);
        // A plain interface uses the quoted equality. Devices and business views use the handler
        // clause computed above.
        if (!isDevice && !isBuss) {
            query.append(interfaceWhereQy);
        } else {
            query.append(whereInterfaces);
        }
        query.append("and ").append("COLLECTION_TIME").append(" between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("' group by ");
        if ("true".equals(isNBAR)) {
            query.append(" NBAR_APP_ID");
        } else {
            query.append("APP_ID");
        }
        return query.toString();
    }

    /**
     * Concatenates one group query per table key, with buildNo 4010 and an empty highPri for each,
     * and logs the combined text.
     */
    public StringBuffer unionTopGroupTblQuery(LinkedHashMap tables, String tempTable, String type, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, boolean isBuss, int rows) {
        StringBuffer query = new StringBuffer();
        String tNames = "";
        Iterator iter = tables.keySet().iterator();
        while (iter.hasNext()) {
            tNames = (String) iter.next();
            query.append(generateTopGroupQuery(type, tNames, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, 4010, "", isBuss));
        }
        vwLogger.write("unionTopGroupTblQuery query :" + query.toString());
        return query;
    }

    /**
     * Sums OCTETS per application group or DSCP group on one interface or business view.
     * Application types join ApplicationNames, AppGroupMap and AppGroupInfo on APP_NAME. Dscp
     * types match TOS/4 with DscpGroupMap.CODE_POINTS. COLA is srcDstNode as given and COLB is a
     * constant. The order clause passed to getVWLimitQuery is empty, so no order by is added
     * before paging.
     */
    public String generateTopGroupQuery(String type, String tNames, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, int buildNo, String highPri, boolean isBuss) {
        StringBuilder query = new StringBuilder();
        final String interfaceWhereQy = " = '" + escapeSqlLiteral(index) + "' ";
        StringBuilder frmQry = new StringBuilder();
        StringBuilder whereQry = new StringBuilder();
        StringBuilder grpByQry = new StringBuilder();
        query.append(" SUM(OCTETS) as n,").append(srcDstNode).append(" as COLA,").append("-338").append(" as COLB ");
        frmQry.append(" from ").append(tNames);
        // Only DscpIN and DscpOUT, in any case, use the DSCP group tables. Every other type uses
        // application groups.
        if (!type.equalsIgnoreCase("DscpIN") && !type.equalsIgnoreCase("DscpOUT")) {
            frmQry.append(",AppGroupInfo,AppGroupMap ").append(", ").append("ApplicationNames").append(" ");
            whereQry.append("where ").append(tNames).append(".APP_ID = ApplicationNames.APP_ID and AppGroupMap.GROUP_ID = AppGroupInfo.GROUP_ID and ApplicationNames.APP_NAME = AppGroupMap.APP_NAME");
        } else {
            frmQry.append(",DscpGroupInfo,DscpGroupMap ");
            whereQry.append(" where DscpGroupMap.GROUP_ID=DscpGroupInfo.GROUP_ID and TOS/4=DscpGroupMap.CODE_POINTS ");
        }
        whereQry.append(" and ").append(inout);
        if (isBuss) {
            whereQry.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
        } else {
            whereQry.append(interfaceWhereQy);
        }
        whereQry.append(" and ").append("COLLECTION_TIME").append(" between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
        if (!type.equalsIgnoreCase("DscpIN") && !type.equalsIgnoreCase("DscpOUT")) {
            grpByQry.append(" group by " + "AppGroupMap.GROUP_ID,AppGroupInfo.GROUP_NAME" + "  ");
        } else {
            grpByQry.append(" group by " + "DscpGroupMap.GROUP_ID,DscpGroupInfo.GROUP_NAME" + "  ");
        }
        query.append(frmQry.toString()).append(whereQry.toString()).append(grpByQry.toString());
        return getVWLimitQuery(query, "", startRow, endRow);
    }

    /**
     * Concatenates one group conversation query per table key, in map order, with no separator.
     */
    public StringBuffer unionGroupConvTblQuery(LinkedHashMap tables, String tempTable, String tablePeriod, String inout, String index, String ipIsSrc, String whereStr, int startRow, int endRow, long fromTime, long toTime, String grp, boolean isApp, boolean isIPGroup, boolean isBuss, String agID, int rows, boolean isReportFilter) {
        StringBuffer query = new StringBuffer();
        String tNames = "";
        Iterator iter = tables.keySet().iterator();
        while (iter.hasNext()) {
            tNames = (String) iter.next();
            query.append(generateGroupConversationQuery(tablePeriod, tNames, inout, index, ipIsSrc, 4010, whereStr, startRow, endRow, fromTime, toTime, grp, isApp, isIPGroup, "", isBuss, agID));
        }
        return query;
    }

	/**
	 * Lists conversations inside one application or DSCP group agID on one interface or business
	 * view. A null grp gives full conversation rows. COLC groups by application name and COLH by
	 * DSCP. ApplicationNames is always joined.
	 */
	public String generateGroupConversationQuery(String tablePeriod, String tab, String inout, String index, String ipIsSrc, int buildNo, String grpString, int startRow, int endRow, long fromTime, long toTime, String grp, boolean isApp, boolean isIPGroup, String highPri, boolean isBuss, String agID) {
		StringBuilder query = new StringBuilder();
		String dscpToS = "TOS/4";
		StringBuilder frmQry = new StringBuilder();
		StringBuilder whereQry = new StringBuilder();
		StringBuilder grpByQry = new StringBuilder();
		String genList1 = " ";
	  
	    if(grp!=null){	    	
	        // The ASA, fRate and NBAR columns are filled with the constant -100 only for the
	        // grouped forms. The full form below selects real values.
	        if(NetFlowUtil.asaChk){
	        	genList1 = ", max(-100) as COLI, max(-100) as COLJ, max(-100) as COLK, max(-100) as COLL";            
	        }
	        genList1 = genList1 + ", max(-100) as fRate, max(-100) as COLNBR ";
	    	if(grp.equalsIgnoreCase("COLC")){
	    		query.append(" max(-100) as COLA ,max(-100) as  COLB,").append(" ApplicationNames").append(".APP_NAME as COLC, max(-100) as COLD, max(-100) as COLE ,");
            	query.append(" SUM(OCTETS) as n,max(-100) as  COLF, max(-100) as  COLG,max(-100) as   COLH  ").append(genList1);
	            grpByQry.append(" group by ").append("ApplicationNames").append(".APP_NAME ");
	    	}
	    	else if(grp.equalsIgnoreCase("COLH")){
	    		query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE , SUM(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG, ");	    	
	            query.append(dscpToS).append(" as COLH").append(genList1);
	            grpByQry.append(" group by ").append(dscpToS);
	    	}
	    }
	    else{	    	
            query.append(" SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, ").append("ApplicationNames").append(".APP_NAME as COLC, max(-366) as COLD, ").append("ApplicationNames").append(".PROT_ID")
            	.append(" as COLE, sum(OCTETS) as n, max(").append(tab).append(".PORT) as COLF, ").append("max(DST_PORT)")
            	.append(" as COLG, ");
	    	query.append(dscpToS).append(" as COLH  ");		            
            grpByQry.append(" group by SRC_ADDR_ID, DST_ADDR_ID, ").append("ApplicationNames").append(".APP_NAME, ").append("ApplicationNames").append(".PROT_ID, ");
            grpByQry.append(dscpToS).append(", ");
            if (NetFlowUtil.asaChk) {
                query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL");
                grpByQry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, ");
            }
            query.append(",max(-100) as fRate, NBAR_APP_ID as COLNBR ");
            // Here the IPv6 columns follow ipv6Chk alone. There is no getWhat parameter to exclude
            // them.
            if (NetFlowUtil.ipv6Chk) {
            	query.append(",IPV6_SRC_ADDR as COLIPV6SRC,IPV6_DST_ADDR as COLIPV6DST");
            }
            grpByQry.append(" NBAR_APP_ID ");
            if (NetFlowUtil.ipv6Chk) {
                grpByQry.append(" ,IPV6_SRC_ADDR, IPV6_DST_ADDR");
            }
	    }
	    
	    frmQry.append(" from ").append(tab).append(",").append("ApplicationNames");
	    whereQry.append(" where ").append("ApplicationNames").append(".APP_ID = ").append(tab);
        whereQry.append(".APP_ID  and ");

        if (isApp) {
            frmQry.append(",AppGroupMap,AppGroupInfo");
            // The group id is compared as quoted text. agID and index have their quotes doubled by
            // escapeLiteral.
            whereQry.append(" ").append("ApplicationNames").append(".APP_NAME=AppGroupMap.APP_NAME and AppGroupMap.GROUP_ID=AppGroupInfo.GROUP_ID and AppGroupMap.GROUP_ID='");
        } else {
            frmQry.append(",DscpGroupMap,DscpGroupInfo");
            whereQry.append(" ").append(dscpToS).append("=DscpGroupMap.CODE_POINTS and DscpGroupMap.GROUP_ID=DscpGroupInfo.GROUP_ID and DscpGroupMap.GROUP_ID='");
        }

        whereQry.append(escapeLiteral(agID)).append("'").append(" and ").append(inout);
        if (isBuss) {
            whereQry.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
        } else {
            whereQry.append(" = '").append(escapeLiteral(index)).append("' ");
        }
	    whereQry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
	    query.append(frmQry.toString()).append(whereQry.toString()).append(grpByQry.toString());
	    return getVWLimitQuery(query, " order by n  desc ", startRow, endRow);
	}

	/**
	 * Sums OCTETS for one application or DSCP group over every table key and returns a Double. The
	 * values are bound in mark order: agID parsed as an int, then index when there is no business
	 * view, then both timestamps.
	 */
	public Double getGroupConversationTotal(LinkedHashMap totalTables, String inout, String index, String ipIsSrc, long fromTime, long toTime, boolean isApp, boolean isIPGroup, boolean isBuss, String agID) {
		double total = 0.0;
		if (totalTables != null && totalTables.size() > 0) {
			Iterator iter = totalTables.keySet().iterator();
			while (iter.hasNext()) {
		        String tab = (String) iter.next();
		        StringBuffer query = new StringBuffer();
		        LinkedList whereCri = new LinkedList();
		        // agID must parse as an int, or a NumberFormatException ends the method.
		        whereCri.add(Integer.parseInt(agID));
		        query.append(" select sum(OCTETS) as n from ").append(tab);
		        if (isApp) {
		        	query.append(" INNER JOIN  ").append("ApplicationNames").append(" ON  ").append(tab).append(".APP_ID=").append("ApplicationNames").append(".APP_ID");
		        	query.append(" INNER JOIN ").append("AppGroupMap").append(" ON ").append("ApplicationNames").append(".APP_NAME = ").append("AppGroupMap").append(".APP_NAME INNER JOIN ").append("AppGroupInfo").append(" ON ").append("AppGroupInfo").append(".GROUP_ID = ").append("AppGroupMap").append(".GROUP_ID where  ").append("AppGroupMap").append(".GROUP_ID= ?");
		        } else {
		            query.append(" , ").append("DscpGroupInfo").append(",").append("DscpGroupMap").append(" where ").append("DscpGroupMap").append(".GROUP_ID = ").append("DscpGroupInfo").append(".GROUP_ID and TOS/4 = ").append("DscpGroupMap").append(".CODE_POINTS and ").append("DscpGroupMap").append(".GROUP_ID = ?");
		        }
		        query.append(" and ").append(inout);
		        if (isBuss) {
		        	query.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
		        } else {
		        	whereCri.add(index);
		            query.append(" = ?");
		        }
		        whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(fromTime));
		        whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(toTime));
		        query.append(" and COLLECTION_TIME between ? and ? ");
		        if (isApp) {
		        	query.append(" group by ").append("AppGroupMap").append(".GROUP_ID ");
		        } else {
		        	query.append(" group by ").append("DscpGroupMap").append(".GROUP_ID ");
		        }
		        vwLogger.write("getGroupConversationTotal query : "+query.toString());
		        // One row is expected per group. Only a non-null first column is parsed and added.
		        Vector tempV = DBQueryUtil.getInstance().executeQueryForSingleRow(query.toString(), 1, true, whereCri);
		        if (tempV != null && !tempV.isEmpty() && tempV.get(0) != null) {
		        	total += (new Double((String) tempV.get(0))).doubleValue();
		        }
		        vwLogger.write(" getGroupConversationTotal Total : "+total);
			}
		}
		return new Double(total);
	}

	/**
	 * Sums OCTETS per minute for one interface or interface group in direction IN or OUT. Values
	 * are added to whereCri in mark order: the interface value, then the criteria values, then
	 * both timestamps. The Vector holds the SQL text. An exception is printed, and an empty Vector
	 * is returned.
	 */
	public Vector generateScheduleQuery(long sTime, long eTime, String type, String iID, boolean isIPGroup, String tName, String highPri, ArrayList cri, String logicOp, boolean queryFlag, int stH, int edH, String tZone, boolean isIntfGroup, LinkedList whereCri) throws Exception {
		Vector returnVector = new Vector();
		try {
			StringBuilder query = new StringBuilder();
			query.append(" select sum(OCTETS) as n, date_trunc('MINUTE',COLLECTION_TIME) as COLTIME  from ").append(tName);

			// ApplicationNames is always joined, so APP_NAME criteria work without a separate
			// check.
			query.append(" , ").append("ApplicationNames").append(" where ").append("ApplicationNames").append(".APP_ID=").append(tName).append(".APP_ID and ");
			if (type.equalsIgnoreCase("IN")) {
				query.append(" SRC_IF ");
				// With isIntfGroup the group clause comes from the handler and binds nothing.
				// Otherwise iID is bound as given.
				if(isIntfGroup){
					query.append(getHandler().getQueryForBussView(Integer.parseInt(iID)));
				}else{
					whereCri.add(iID);
					query.append(" = ? ");
				}
			} else if (type.equalsIgnoreCase("OUT")) {
				query.append(" DST_IF ");
				if(isIntfGroup){
					query.append(getHandler().getQueryForBussView(Integer.parseInt(iID)));
				}else{
					whereCri.add(iID);
					query.append(" = ? ");
				}
			}

			String critQry = criteriaQuery(cri, tName, logicOp,whereCri);
			// the criteria is added only when something stands between its outer parentheses
			String critQrySubStr = critQry.indexOf('(') < 0 ? "" : critQry.substring(critQry.indexOf('(') + 1, critQry.lastIndexOf(')'));
			if (!critQrySubStr.trim().equals("")) {
				query.append(" and ").append(critQry);
			}
			// Either path leaves the text ending in "and", ready for the time range.
			if (critQrySubStr.trim().equals("")) {
				query.append(" and ");
			}
			whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(sTime));
          	whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(eTime));
	        query.append( " COLLECTION_TIME between ? and ? ");			  
			// A non-zero start hour with an end hour of 0 means the window runs to 2400.
			if (stH != 0 && edH == 0) {
				edH = 2400;
			}
	        query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));        						
	        query.append(" group by date_trunc('MINUTE',COLLECTION_TIME) ");
	        returnVector.add(query.toString());
	        vwLogger.write("VW generateScheduleQuery query : "+query.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnVector;
	}

	/**
	 * Selects every column from one table for flows whose source or destination interface is in
	 * the profile's device list. The profile filter and the time window are added. profHash must
	 * hold reportFilterQueryFlag, repStH and repEdH once getQueryForReportFilter has run, or a
	 * NullPointerException is thrown.
	 */
	public String addCriteriaQuery(String index, String tNames, int startRow, int endRow, long fromTime, long toTime, String tZone, HashMap profHash) {
		StringBuilder query = new StringBuilder();	
		boolean queryFlag = false;
		int stH = 0;
		int edH = 0;						
		query.append("select  * from ").append(tNames).append(" where ");		
		profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
		// The same profile interface clause is applied to both SRC_IF and DST_IF, so traffic in
		// either direction through the profile's interfaces is kept.
		query.append("( SRC_IF ").append((String)profHash.get("reportFilterInterfaceQuery")).append(" or DST_IF ").append((String)profHash.get("reportFilterInterfaceQuery")).append(" )");
		getQueryForReportFilter(index, tNames.toLowerCase(), null, tZone, profHash);
		query.append((String)profHash.get("reportFilterQuery"));
		queryFlag = ((Boolean)profHash.get("reportFilterQueryFlag")).booleanValue();
		stH = ((Integer)profHash.get("repStH")).intValue();
	 	edH = ((Integer)profHash.get("repEdH")).intValue();	
		query.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
		if (stH != 0 && edH == 0) {
			edH = 2400;
		}
		query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));							
		return query.toString();
	}

	public String generateMemoryTableQuery(String index, String type, String tblName, int startRow, int endRow, String tablePeriod, String memQuery, HashMap profHash) {
		return generateMemoryTableQuery(index, type, tblName, startRow, endRow, tablePeriod, memQuery, profHash, "ipaddress");
	}

	/**
	 * Regroups rows of a memory table tblName. Conversation types regroup detail rows, and other
	 * types sum OCTETS per value. The interface filter always comes from the profile device list
	 * for index, and direction follows the OUT suffix of type. An exception is printed, and the
	 * text built so far still goes to getVWLimitQuery with order by n desc.
	 */
	public String generateMemoryTableQuery(String index, String type, String tblName, int startRow, int endRow, String tablePeriod, String memQuery, HashMap profHash, String getWhat) {
		StringBuilder query = new StringBuilder();
		String dscpTos = "TOS/4";
		String inout = "SRC_IF"; 
		String srcDstNode = "SRC_ADDR_ID";
		StringBuilder frmQry = new StringBuilder();
		StringBuilder whereQry = new StringBuilder();
		StringBuilder grpByQry = new StringBuilder();
		String convSelList = " ";
		
		// With ASA, the outer list keeps the translated addresses and takes the maximum of the
		// translated ports.
		if(NetFlowUtil.asaChk){
			convSelList = ",COLI,COLJ,MAX(COLK) as COLK,MAX(COLL) as COLL";
			NetFlowUtil.asaChk = true;
		}
		
	    if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
	    	convSelList = convSelList + ", IPV6SRC, IPV6DST ";
	    }
	    convSelList = convSelList + ",max(-100) as fRate" + ",COLNBR";
	    if (type.endsWith("OUT")) {
	    	inout = "DST_IF";
	    }

	    if (type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")) {
	    	srcDstNode = "DST_ADDR_ID";
	    }
	    if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
	    	dscpTos = "TOS";
	    }
	    try{
		    if (type.startsWith("Conversation")) {
		    	// The inner query renames the raw columns to the aliases the outer query regroups.
		    	// COLD, COLF and COLG are maxed rather than grouped.
		    	query.append(" COLA,COLB,COLC,MAX(COLD) as COLD,COLE,SUM(OCTETS) as n,MAX(COLF) as COLF,MAX(COLG) as COLG,COLH").append(convSelList).append(" from ( select ");
		    	query.append(" "+getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID")).append(" as COLA, "+ getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID")).append(" as COLB, APP_ID as COLC, -366 as COLD, PROT_ID as COLE, OCTETS, PORT as COLF, DST_PORT as COLG, ");
		    	query.append(dscpTos).append(" as COLH");
		    	grpByQry.append(" group by COLA, COLB, COLC, COLE, COLH ");
		    	if (NetFlowUtil.asaChk) {
		    		query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, XLATEDPORT as COLK, XLATEDDST_PORT as COLL");
		    		grpByQry.append(", COLI, COLJ");}
		    	
		    	query.append(", FLOW_START_TIME as fsTime, FLOW_END_TIME as feTime, NBAR_APP_ID as COLNBR ");
		    	grpByQry.append(", COLNBR ");
		    	if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
		    		query.append(", IPV6_SRC_ADDR as IPV6SRC, IPV6_DST_ADDR as IPV6DST ");
		    		grpByQry.append(", IPV6SRC, IPV6DST ");
		    	}
		    	frmQry.append(" from ").append(tblName);
		    	profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
		    	whereQry.append(" where ").append(inout).append((String)profHash.get("reportFilterInterfaceQuery"));
		    	query.append(frmQry.toString()).append(whereQry.toString()).append(" ) AS conv ").append(grpByQry.toString());
		    }
		    else if (type.startsWith("ConvNetwork")) {
		    	// The network conversation form adds both masks as COLM and COLP and groups on
		    	// them.
		    	query.append(" COLA,COLB,COLC,MAX(COLD) as COLD,COLE,SUM(OCTETS) as n,MAX(COLF) as COLF,MAX(COLG) as COLG,COLH,COLM,COLP").append(convSelList).append(" from ( select ");
		    	query.append(" SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA, DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, APP_ID as COLC, -366 as COLD, PROT_ID as COLE, OCTETS, PORT as COLF, DST_PORT as COLG, ");
		    	query.append(dscpTos).append(" as COLH,SRC_MASK as COLM, DST_MASK as COLP");
		    	grpByQry.append(" group by COLA, COLB, COLC, COLE, COLH,COLM,COLP ");
		    	if (NetFlowUtil.asaChk) {
		    		query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, XLATEDPORT as COLK, XLATEDDST_PORT as COLL");
		    		grpByQry.append(", COLI, COLJ");
		    	}
				query.append(", FLOW_START_TIME as fsTime, FLOW_END_TIME as feTime, NBAR_APP_ID as COLNBR ");
				grpByQry.append(", COLNBR ");
				frmQry.append(" from ").append(tblName);
			    profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
				whereQry.append(" where ").append(inout).append((String)profHash.get("reportFilterInterfaceQuery"));
			    query.append(frmQry.toString()).append(whereQry.toString()).append(" ) AS convnw ").append(grpByQry.toString());
		    }
		    else {
			    if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT")) {
			    	// Application types build their own from and where parts. The shared tail
			    	// below only adds them for the other types.
			    	query.append("  SUM(OCTETS) as n,COLA,max(COLB) as COLB from ( select ");
			    	query.append("  OCTETS, APP_ID as COLA, ").append("PORT as COLB ");
			    	frmQry.append(" from ").append(tblName);
			    	whereQry.append(" where ");
			    }
				else if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("TosIN")
			            || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT")) {
					query.append("  SUM(OCTETS) as n,COLA ");
				    // For DSCP and TOS types the same expression feeds both COLA and COLB, and "
				    // AS COLB " is appended below.
				    query.append("  , max(COLA) as COLB ").append(" from ( select  OCTETS, ").append(dscpTos).append(" AS COLA, ").append(dscpTos);
				}
			    else if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
			    	query.append("  SUM(OCTETS) as n,COLA,COLB from ( select ").append(" OCTETS, ");
			    	query.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) AS COLA, ").append("SRC_MASK").append("");
			    }
			    else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
			    	query.append("  SUM(OCTETS) as n,COLA,COLB from ( select ").append(" OCTETS, ");
			    	query.append("DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) AS COLA, ").append("DST_MASK").append("");
			    }
			    else {// Source and Destination types
			    	query.append("  SUM(OCTETS) as n,COLA")
			    		 .append(", max(").append("COLA").append(") as COLB");
			    	if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
			    		query.append(", IPV6 ");
					}
		    		query.append(" from ( select ");
			    	// Source and destination types select the address or name column twice: once
			    	// as COLA and once to become COLB below.
			    	query.append(" OCTETS, ").append(getAddressColForSelQuery(getWhat, srcDstNode.equals("DST_ADDR_ID"), srcDstNode)).append(" AS COLA ");
			    	if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
						query.append(",").append(type.contains("Source") ? " IPV6_SRC_ADDR " : " IPV6_DST_ADDR ").append(" as IPV6 ");
			    	}
			    	query.append(",").append(getAddressColForSelQuery(getWhat, srcDstNode.equals("DST_ADDR_ID"), srcDstNode)).append(" ");
			    }
			    if (!type.equalsIgnoreCase("ApplicationIN") && !type.equalsIgnoreCase("ApplicationOUT")) {
			    	query.append(" AS COLB ");
			    	frmQry.append(" from ").append(tblName);
			    	whereQry.append(" where ");
			    }
			    // The profile's device list clause is stored in profHash and used as the interface
			    // condition. index must parse as a long.
			    profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
			    whereQry.append(inout).append((String)profHash.get("reportFilterInterfaceQuery"));

				query.append(frmQry.toString()).append(whereQry.toString()).append(" ) AS topTen ");

			    // Network types group on network and mask. The others group on COLA, plus the IPv6
			    // column for source and destination types.
			    if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") ||
			    	type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
			    	grpByQry.append(" group by COLA, COLB ");
			    } else {
			    	grpByQry.append(" group by COLA  ");
			    	if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat) && (type.contains("Source") || type.contains("Destination"))) {
			    		grpByQry.append(", IPV6 ");
					}
			    }
			    query.append(grpByQry.toString());
		    }
		}catch (Exception e) {
			e.printStackTrace();
		}
		return getVWLimitQuery(query, " order by n  desc ", startRow, endRow);
	}
	
	public Vector generateCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, int thres, String sortField, String sortBy) throws NetFlowClientException {
		// Delegates with getWhat "ipaddress".
		return generateCustomQuery(sTime, eTime, iI, inOut, logicOp, crit, startRow, endRow, isIPGroup, tSort, tab, buildNo, highPri, groupBy, traffic, crit1, isBuss, tosRep, isTroubleshoot, thres, sortField, sortBy, "ipaddress");
	}

    /**
     * Custom report over one flow table, grouped by address pair, application, ports, protocol and
     * DSCP (TOS/4). Every interface in iI is ORed together. Criteria use the literal form with
     * thres as thresholdID. Returns the SQL text and a column count of 10, or 12 with IPv6.
     */
    public Vector generateCustomQuery(final long sTime, final long eTime, final Vector iI, final String inOut, final String logicOp, final ArrayList crit, final int startRow, final int endRow, final boolean isIPGroup, final int tSort, final String tab, final int buildNo, final String highPri, final String groupBy, final boolean traffic, final ArrayList crit1, final boolean isBuss, final String tosRep, final boolean isTroubleshoot, final int thres, final String sortField, final String sortBy, final String getWhat) throws NetFlowClientException {
        final Vector returnVector = new Vector();
        final StringBuilder query = new StringBuilder();
        String applnName = "ApplicationNames.";
        String colName = "ApplicationNames.APP_NAME";
        boolean critChk = false;
        int cnt = 10;
        if (crit != null && crit.size() > 0) {
            critChk = true;
        }
        query.append("select ");
        // Without criteria, APP_ID and PROT_ID are read from the flow table and ApplicationNames
        // is not joined.
        if (!critChk) {
            colName = "APP_ID";
            applnName = "";
        }
        query.append(" " + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + " as COLA, " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + " as COLB, ").append(colName).append(" as COLC, ");
        query.append(tab).append(".PORT as COLD, ");
        query.append(tab).append(".DST_PORT as COLDA, ").append(applnName).append("PROT_ID as COLE, TOS/4 as COLF, max(TCP_FLAGS) as COLG, sum(OCTETS) as n,sum(PACKETS) as m");
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        query.append(" from ").append(tab);
        final String res1 = this.criteriaQuery(crit, tab, logicOp, thres);
        if (critChk) {
            query.append(" , ApplicationNames ").append(" where ").append("ApplicationNames.APP_ID=").append(tab).append(".APP_ID and ");
        }
        else {
            query.append(" where ");
        }
        // A null or empty iI adds no interface filter, so all interfaces in the table are counted.
        if (iI != null && iI.size() > 0) {
            query.append("(");
            for (int jj = 0; jj < iI.size(); ++jj) {
                if (jj != 0) {
                    query.append(" OR ");
                }
                String srcDest = "SRC_IF";
                if (inOut.equals("OUT")) {
                    srcDest = "DST_IF";
                }
                if (isBuss) {
                    query.append(srcDest).append(this.getHandler().getQueryForBussView(Integer.parseInt((String) iI.get(jj))));
                }
                else {
                    query.append(srcDest).append(" = '").append(escapeLiteral((String) iI.get(jj))).append("'");
                }
            }
            query.append(") and ");
        }
        if (res1 != null) {
            query.append(res1);
        }
        // The range includes sTime and excludes eTime.
        query.append(" COLLECTION_TIME >= '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME < '").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
        query.append(" group by " + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ",").append(colName).append(",").append(tab).append(".PORT,").append(tab).append(".DST_PORT, ").append(applnName).append("PROT_ID, TOS/4 ");
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        query.append(" order by n desc ");
        // startRow 0 uses fetch first. Otherwise offset skips startRow rows before fetching endRow
        // rows.
        if (startRow == 0) {
            query.append(" fetch first ").append(endRow).append(" rows only ");
        }
        else {
            query.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only ");
        }
        returnVector.add(query.toString());
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            cnt += 2;
        }
        returnVector.add(new Integer(cnt));
        VWGenerateQueryHandler.vwLogger.write("generateCustomQuery() : " + query.toString());
        return returnVector;
    }
    
    /**
     * Builds a detail or single-column report joined with ApplicationNames and ProtocolMap.
     * queryUrl is appended as given after the join conditions, so it must be a complete condition.
     * tSort 0 orders by bytes and 1 by packets. getVWLimitQuery adds the select keyword and the
     * paging.
     */
    public Vector generateNBAQuery(final long sTime, final long eTime, final String rId, final String queryUrl, final int startRow, final int endRow, final int tSort, final String tab, final String highPri, final String groupBy) throws NetFlowClientException {
        final Vector returnVector = new Vector();
        final StringBuilder query = new StringBuilder();
        int colNumber = 10;
        query.append(" SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, APP_NAME as COLC,").append(tab).append(".PORT as COLD,DST_PORT as COLE,").append(tab).append(".PROT_ID as COLF, TOS as COLG, TCP_FLAGS as COLH,sum(OCTETS) as n, sum(PACKETS) as m ");
        if (NetFlowUtil.ipv6Chk) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        query.append(" from ").append(tab).append(", ApplicationNames, ProtocolMap ");
        query.append(" where ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ApplicationNames.APP_ID=");
        query.append(tab).append(".APP_ID and ").append(queryUrl);
        // COLA, COLB, COLC, COLF and COLG group on one column. A null or any other groupBy groups
        // on every detail column.
        if (groupBy != null && (groupBy.equals("COLA") || groupBy.equals("COLB") || groupBy.equals("COLC") || groupBy.equals("COLF") || groupBy.equals("COLG"))) {
            query.append(" group by ");
            if (groupBy.equals("COLA")) {
                query.append(" SRC_ADDR_ID ");
            }
            else if (groupBy.equals("COLB")) {
                query.append(" DST_ADDR_ID ");
            }
            else if (groupBy.equals("COLC")) {
                query.append(" APP_NAME ");
            }
            else if (groupBy.equals("COLF")) {
                query.append(tab).append(".PROT_ID ");
            }
            else if (groupBy.equals("COLG")) {
                query.append(" TOS ");
            }
        }
        else {
            query.append(" group by SRC_ADDR_ID, DST_ADDR_ID, APP_NAME, ").append(tab).append(".PORT, DST_PORT, ").append(tab).append(".PROT_ID, TOS, TCP_FLAGS");
        }
        if (NetFlowUtil.ipv6Chk) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        if (tSort == 1) {
            query.append(" order by m desc ");
        }
        else if (tSort == 0) {
            query.append(" order by n desc ");
        }
        returnVector.add(getVWLimitQuery(query, "", startRow, endRow));
        returnVector.add(new Integer(colNumber));
        VWGenerateQueryHandler.vwLogger.write("query from generateNBAQuery: " + query.toString());
        return returnVector;
    }
    
    public String getSrcDstStr(final String srcDst, final String value, final String qryPart) {
        // Delegates with getWhat "ipaddress".
        return this.getSrcDstStr(srcDst, value, qryPart, "ipaddress");
    }
    
    /**
     * Returns the column for srcDst in "select" mode, or column=value in "condition" mode. A null
     * value returns srcDst unchanged. The column is the name column for dnsname, the ID column
     * when the value has a dot, and the IPv6 column otherwise. For example, "SRC_ADDR", "abc",
     * "condition" and "ipaddress" give " IPV6_SRC_ADDR ='abc'".
     */
    public String getSrcDstStr(final String srcDst, final String value, final String qryPart, final String getWhat) {
        String qry = "";
        if (value == null) {
            return srcDst;
        }
        if (srcDst.contains("SRC_ADDR")) {
            if (getWhat.equalsIgnoreCase("dnsname")) {
                qry = " SRC_NAME ";
            }
            else if (value.contains(".")) {
                qry = " SRC_ADDR_ID ";
            }
            else {
                qry = " IPV6_SRC_ADDR ";
            }
        }
        if (srcDst.contains("DST_ADDR")) {
            if (getWhat.equalsIgnoreCase("dnsname")) {
                qry = " DST_NAME ";
            }
            else if (value.contains(".")) {
                qry = " DST_ADDR_ID ";
            }
            else {
                qry = " IPV6_DST_ADDR ";
            }
        }
        if (qryPart.equals("condition")) {
            qry += "=";
            // IPv4 addresses are stored as numeric values
            if (value.contains(".") && !getWhat.equalsIgnoreCase("dnsname")) {
                qry += VWUtil.toIPAddrLongValue(value);
            }
            else {
                qry = qry + "'" + escapeLiteral(value) + "'";
            }
        }
        return qry;
    }
    
    // Rows whose IPv4 address is the unspecified address take the IPv6 address instead
    public void setTopTenCrunchResult(final Vector resVect, final String type) {
        try {
            // The type names are compared ignoring case. Other report types leave resVect
            // unchanged.
            if (type.equalsIgnoreCase("SourceIn") || type.equalsIgnoreCase("SourceOut") || type.equalsIgnoreCase("DestinationIn") || type.equalsIgnoreCase("DestinationOut")) {
                final int size = resVect.size();
                final String ip = InetAddress.getByName("0").getHostAddress();
                for (int i = 0; i < size; ++i) {
                    final Vector contentVect = (Vector) resVect.get(i);
                    // Only rows with more than three columns whose IPv6 value is not "::" are
                    // changed. The source and destination columns both fall back to column 3.
                    if (contentVect.size() > 3 && !((String) contentVect.get(3)).equals("::")) {
                        if (((String) contentVect.get(1)).equals(ip)) {
                            contentVect.set(1, contentVect.get(3));
                        }
                        if (((String) contentVect.get(2)).equals(ip)) {
                            contentVect.set(2, contentVect.get(3));
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces the unspecified IPv4 address in columns 0 and 1 with the IPv6 values at k and k+1.
     * Network results are left unchanged. In generateConversationQuery's order, columns 0 to 10
     * are COLA to COLE, n, COLF to COLH, fRate and COLNBR, so k is 11, or 15 with the four ASA
     * columns.
     */
    public void setConvCrunchResult(final Vector resVect, final String type, final boolean isNetwork, final String grpBy) {
        final int size = resVect.size();
        try {
            final String ip = InetAddress.getByName("0").getHostAddress();
            int k = 11;
            if (NetFlowUtil.asaChk) {
                k += 4;
            }
            if (!isNetwork) {
                for (int i = 0; i < size; ++i) {
                    final Vector contentVect = (Vector) resVect.get(i);
                    if (contentVect.size() > k && contentVect.get(k) != null && ((String) contentVect.get(0)).equals(ip) && !((String) contentVect.get(k)).equals("::")) {
                        contentVect.set(0, contentVect.get(k));
                    }
                    if (contentVect.size() > k + 1 && contentVect.get(k + 1) != null && ((String) contentVect.get(1)).equals(ip) && !((String) contentVect.get(k + 1)).equals("::")) {
                        contentVect.set(1, contentVect.get(k + 1));
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Follows generateCustomQuery's column order: ten report columns, then the IPv6 source at
     * index 10 and the IPv6 destination at index 11.
     */
    public void setCustomReportResult(final Vector resVect) {
        final int size = resVect.size();
        try {
            final String ip = InetAddress.getByName("0").getHostAddress();
            for (int i = 0; i < size; ++i) {
                final Vector contentVect = (Vector) resVect.get(i);
                if (contentVect.size() > 10) {
                    if (((String) contentVect.get(0)).equals(ip)) {
                        contentVect.set(0, contentVect.get(10));
                    }
                    if (((String) contentVect.get(1)).equals(ip)) {
                        contentVect.set(1, contentVect.get(11));
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only Source, Destination and Conversation types are changed. For source and destination rows
     * column 1 takes column k. For conversation rows columns 0 and 1 take k and k+1, when the row
     * is long enough.
     */
    public void setMemoryTableResult(final Vector resVect, final String type, final int k) {
        if (!type.contains("Source") && !type.contains("Destination") && !type.contains("Conversation")) {
            return;
        }
        final int size = resVect.size();
        try {
            final String ip = InetAddress.getByName("0").getHostAddress();
            for (int i = 0; i < size; ++i) {
                final Vector contentVect = (Vector) resVect.get(i);
                if (type.contains("Source") || type.contains("Destination")) {
                    if (!((String) contentVect.get(1)).equals(ip) || contentVect.size() <= k) {
                        continue;
                    }
                    contentVect.set(1, contentVect.get(k));
                }
                else {
                    if (!type.contains("Conversation")) {
                        continue;
                    }
                    if (((String) contentVect.get(0)).equals(ip) && contentVect.size() > k) {
                        contentVect.set(0, contentVect.get(k));
                    }
                    if (!((String) contentVect.get(1)).equals(ip) || contentVect.size() <= k + 1) {
                        continue;
                    }
                    contentVect.set(1, contentVect.get(k + 1));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public Vector generateNbrCustomQuery(final long sTime, final long eTime, final Vector iI, final String inOut, final String logicOp, final ArrayList crit, final int startRow, final int endRow, final boolean isIPGroup, final int tSort, final String tab, final int buildNo, final String highPri, final String groupBy, final boolean traffic, final ArrayList crit1, final boolean isBuss, final String tosRep, final boolean isTroubleshoot, final int thres, final String sortField, final String sortBy) throws NetFlowClientException {
        // Delegates with getWhat "ipaddress".
        return this.generateNbrCustomQuery(sTime, eTime, iI, inOut, logicOp, crit, startRow, endRow, isIPGroup, tSort, tab, buildNo, highPri, groupBy, traffic, crit1, isBuss, tosRep, isTroubleshoot, thres, sortField, sortBy, "ipaddress");
    }
    
    /**
     * Builds an NBAR custom report on one table, grouped by source, destination, NBAR id, DSCP,
     * address pair, or every detail column when groupBy is empty. Returns the SQL text and its
     * column count. groupBy values are matched exactly, with case.
     */
    public Vector generateNbrCustomQuery(final long sTime, final long eTime, final Vector iI, final String inOut, final String logicOp, final ArrayList crit, final int startRow, final int endRow, final boolean isIPGroup, final int tSort, final String tab, final int buildNo, final String highPri, final String groupBy, final boolean traffic, final ArrayList crit1, final boolean isBuss, final String tosRep, final boolean isTroubleshoot, final int thres, final String sortField, final String sortBy, final String getWhat) throws NetFlowClientException {
        final StringBuilder qry = new StringBuilder();
        final StringBuilder grpBy = new StringBuilder();
        // The interface column is SRC_IF for exactly "IN" and DST_IF for anything else.
        final String inf = inOut.equals("IN") ? "SRC_IF" : "DST_IF";
        int colNo = 3;
        qry.append("select");
        if (groupBy.equals("COLA")) {
            qry.append(" " + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", max(-100), sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("" + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + "");
            colNo = 4;
        }
        else if (groupBy.equals("COLB")) {
            qry.append(" " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", max(-100), sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append(" " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + " ");
            colNo = 4;
        }
        else if (groupBy.equals("COLNBR")) {
            qry.append(" NBAR_APP_ID, sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("NBAR_APP_ID");
        }
        else if (groupBy.equals("COLF")) {
            qry.append(" TOS/4, sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("TOS/4");
        }
        else if (groupBy.equals("COLAB")) {
            qry.append(" " + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("" + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + "");
            colNo = 4;
        }
        else if (groupBy.equals("")) {
            // The empty groupBy gives 13 columns: source, a constant, destination, a constant,
            // application, both ports, protocol, DSCP, flags, bytes, packets and next hop. ASA
            // adds 5 and the trailing constant with NBAR_APP_ID adds 2.
            qry.append(" " + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", max(-100), " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", max(-100), APP_ID, PORT, DST_PORT, PROT_ID, TOS/4, max(TCP_FLAGS), sum(OCTETS) as n, sum(PACKETS), NEXTHOP, ");
            grpBy.append(" " + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", APP_ID, PORT, DST_PORT, PROT_ID, TOS/4, NEXTHOP, ");
            colNo = 13;
            if (NetFlowUtil.asaChk) {
                qry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, max(XLATEDPORT), max(XLATEDDST_PORT), max(EVENT_ID), ");
                grpBy.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, ");
                colNo += 5;
            }
            qry.append(" max(-100), NBAR_APP_ID ");
            grpBy.append(" NBAR_APP_ID ");
            colNo += 2;
        }
        qry.append(" from " + tab + " where ");
        // The range includes sTime and excludes eTime. The interface filter follows it.
        qry.append(" COLLECTION_TIME>='" + ReportDetailsUtil.getInstance().getTimeStamp(sTime) + "' and COLLECTION_TIME<'" + ReportDetailsUtil.getInstance().getTimeStamp(eTime) + "' ");
        qry.append(" and ").append(this.getInfWhereCrit(iI, inf, isBuss));
        qry.append(" group by ").append(grpBy);
        qry.append(" order by n desc offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only ");
        VWGenerateQueryHandler.vwLogger.write(qry.toString());
        final Vector retVect = new Vector();
        retVect.add(qry.toString());
        retVect.add(new Integer(colNo));
        return retVect;
    }

    
    /**
     * Sums total and multicast bytes, or packets when graphOption is "packets", per hour and
     * minute of the day. ifIndexStr must be a complete condition, and the times are written as
     * given.
     */
    public String getMulticastchartQry(final String tablename, final String stTime, final String endTime, final String graphOption, final String ifIndexStr, final boolean isShowMultiOnly, final int stH, int edH, final boolean queryFlag, final String tZone) {
        String octets = "OCTETS";
        String omulticastbytes = "O_BYTES";
        if (graphOption.equalsIgnoreCase("packets")) {
            octets = "PACKETS";
            omulticastbytes = "O_PACKETS";
        }
        final StringBuilder qry = new StringBuilder();
        qry.append("select SUM(").append(octets).append(") as A ,  SUM(").append(omulticastbytes).append(") as B,MAX(COLLECTION_TIME) from ");
        qry.append(tablename);
        qry.append(" where ").append(ifIndexStr).append(" and  COLLECTION_TIME between ");
        qry.append("'").append(stTime).append("' and '").append(endTime).append("' ");
        // An end hour of 0 with a start hour set means the end of the day
        if (stH != 0 && edH == 0) {
            edH = 2400;
        }
        qry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));
        // With isShowMultiOnly, only multicast flows feed both sums. Otherwise A covers all flows
        // and B only the multicast counter columns.
        if (isShowMultiOnly) {
            qry.append(" and IS_MULTICAST = 1 ");
        }
        // DATE_FORMAT with %H%i gives the hour and minute as four digits, so 13:05 becomes 1305.
        // Rows from different days at the same time of day are summed together.
        qry.append(" group by DATE_FORMAT(COLLECTION_TIME,'%H%i') ");
        return qry.toString();
    }
    
    /**
     * Per-entity multicast chart: sums multicast bytes or packets per entity and per hour and
     * minute. With isIndiv "true" it filters to one entity. Otherwise it fetches the first ten
     * rows.
     */
    public String getMulticastindivchartQry(final String app, final String wherefield, final String wherefield1, final String wherefield2, final String wherefield3, final String grpByfield, final String tablename, final String stTime, final String endTime, final String graphOption, final String ifIndexStr, final String isIndiv) {
        String omulticastbytes = "O_BYTES";
        if (graphOption.equalsIgnoreCase("packets")) {
            omulticastbytes = "O_PACKETS";
        }
        // With ipv6Chk the select column comes from the IPv6 variant, which compares IPv6 text
        // columns for addresses.
        String entity = this.getIndivSelectColumn(app, grpByfield);
        if (NetFlowUtil.ipv6Chk) {
            entity = this.getIndivSelectColumnForIpv6(app, grpByfield);
        }
        StringBuilder qry = new StringBuilder();
        qry.append("select SUM(").append(omulticastbytes).append(") as B,MAX(COLLECTION_TIME), ").append(entity).append(" from ");
        qry.append(tablename);
        qry.append(" where ").append(ifIndexStr).append(" and  COLLECTION_TIME between ");
        qry.append("'").append(stTime).append("' and '").append(endTime).append("' ");
        if (isIndiv.equalsIgnoreCase("true")) {
            String getwhere = this.getWhereForIndividual(wherefield, wherefield1, wherefield2, wherefield3, app, grpByfield);
            if (NetFlowUtil.ipv6Chk) {
                getwhere = this.getWhereForIndividualForIpv6(wherefield, wherefield1, wherefield2, wherefield3, app, grpByfield);
            }
            qry.append(" and ").append(getwhere);
        }
        qry.append(" group by ");
        qry.append(entity + ", DATE_FORMAT(COLLECTION_TIME,'%H%i')");
        if (!isIndiv.equalsIgnoreCase("true")) {
            qry.append(" fetch first 10 rows only");
        }
        return qry.toString();
    }

    /**
     * Builds the multicast data table query. isdetail forces ungrouped rows. Network apps group by
     * computed networks and masks. With IPv6 and multicast enabled, a check query first finds
     * which address columns are empty, and the select and filter switch to the IPv4 columns where
     * needed.
     */
    public String getMulticastdataQry(String app, String tablename,
            Timestamp stTime, Timestamp endTime, String groupBy,
            String ifIndexStr, int startRow, int endRow,
            String indivWherecluse, boolean isdetail, int stH, int edH,
            boolean queryFlag, String tZone, LinkedList whereCri, String getWhat) {
        final StringBuilder qry = new StringBuilder();
        final StringBuilder chkqry = new StringBuilder();
        String checkValue;
        String grpbywhat = groupBy;
        LinkedList whereCri1;

        if (isdetail) {
            groupBy = "none";
        }

        // Ungrouped rows group by source, destination and application, using name columns for
        // dnsname.
        if (groupBy.equalsIgnoreCase("none")) {
            grpbywhat = " " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ","
                    + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ",APP_ID ";
        }
        if (groupBy.equalsIgnoreCase("none") && ((app.equalsIgnoreCase("multicastNetworkIN")) || (app.equalsIgnoreCase("multicastNetworkOUT")))) {
            grpbywhat = "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) ,DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)),APP_ID,SRC_MASK,DST_MASK";
        } else if (((app.equalsIgnoreCase("multicastNetworkIN")) || (app.equalsIgnoreCase("multicastNetworkOUT"))) && groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
            grpbywhat = " SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)),SRC_MASK";
        } else if (((app.equalsIgnoreCase("multicastNetworkIN")) || (app.equalsIgnoreCase("multicastNetworkOUT"))) && groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
            grpbywhat = " DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)),DST_MASK";
        }
        // The multicast byte sum is aliased A so the final order by A can refer to it.
        String select_clmn = getSelectColumn(app, groupBy, getWhat).replace("SUM(O_BYTES)", "SUM(O_BYTES) as A");

        if (NetFlowUtil.ipv6Chk && NetFlowUtil.multicastChk && !"dnsname".equalsIgnoreCase(getWhat)) {
            chkqry.append("select case when IPV6_SRC_ADDR IS NULL and IPV6_DST_ADDR IS NULL then 1 else case when IPV6_SRC_ADDR IS NULL then 2 else case when IPV6_DST_ADDR IS NULL then 3 end end end as status");
            chkqry.append("  from ").append(tablename).append(" where ").append(ifIndexStr);
            chkqry.append("  and  COLLECTION_TIME between  ?  and ?  and IS_MULTICAST = 1 ");
            whereCri1 = new LinkedList();
            // The values already in whereCri are bound first, ahead of the two times. So they
            // belong to marks in ifIndexStr, which comes before COLLECTION_TIME in the check
            // query.
            whereCri1.addAll(whereCri);
            whereCri1.add(stTime);
            whereCri1.add(endTime);
            checkValue = DBQueryUtil.getInstance().executeQueryForSingleValue(chkqry.toString(), whereCri1, true);
            // The CASE gives 1 when both IPv6 columns are null, 2 when only the source is null, 3
            // when only the destination is null, and null otherwise. A null checkValue becomes
            // "4".
            if (checkValue == null) {
                checkValue = "4";
            }
            select_clmn = getSelectColumnForIpv6(app, groupBy, checkValue).replace("SUM(O_BYTES)", "SUM(O_BYTES) as A");
            // In ungrouped mode a null IPv6 side is filtered on its IPv4 ID column instead, so the
            // individual filter matches the select.
            if (groupBy.equalsIgnoreCase("none") && checkValue.equals("2")) {
                indivWherecluse = indivWherecluse.replace("IPV6_SRC_ADDR", "SRC_ADDR_ID");
            } else if (groupBy.equalsIgnoreCase("none") && checkValue.equals("3")) {
                indivWherecluse = indivWherecluse.replace("IPV6_DST_ADDR", "DST_ADDR_ID");
            }
        }

        qry.append("select ").append(select_clmn).append("  from ").append(tablename).append(" where ").append(ifIndexStr);
        qry.append(" and  COLLECTION_TIME between '").append(stTime).append("' and '").append(endTime).append("'");
        if (stH != 0 && edH == 0) {
            edH = 2400;
        }

        qry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));
        qry.append(" and IS_MULTICAST = 1 ");

        // indivWherecluse is appended as given, so it must be empty or start with its own "and".
        qry.append(indivWherecluse);
        qry.append(" group by ").append(grpbywhat);
        qry.append(" order by A").append(" OFFSET ").append(startRow).append(" fetch next ").append(endRow).append(" rows only");

        return qry.toString();
    }

    /**
     * Returns the select list for the multicast data query. An address grouping returns that
     * column, APP_ID returns the application, and anything else returns both addresses and the
     * application, each followed by the multicast byte and packet sums. Network apps override this
     * with network and mask columns.
     */
    public String getSelectColumn(String app, String groupBy, String getWhat) {
        String select_clmn = "";
        String srcColumn = " SRC_ADDR_ID ";
        String dstColumn = " DST_ADDR_ID ";
        // With ipv6Chk and addresses requested, the IPv6 columns are used. For dnsname,
        // getAddressColForSelQuery swaps in the name columns.
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            srcColumn = " IPV6_SRC_ADDR ";
            dstColumn = " IPV6_DST_ADDR ";
        }

        if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
            select_clmn = getAddressColForSelQuery(getWhat, false, srcColumn) + " ,SUM(O_BYTES),SUM(O_PACKETS) ";
        } else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
            select_clmn = getAddressColForSelQuery(getWhat, true, dstColumn) + " ,SUM(O_BYTES),SUM(O_PACKETS) ";
        } else if (groupBy.equalsIgnoreCase("APP_ID")) {
            select_clmn = " APP_ID ,SUM(O_BYTES),SUM(O_PACKETS) ";
        } else {
            select_clmn = getAddressColForSelQuery(getWhat, false, srcColumn) + "," + getAddressColForSelQuery(getWhat, true, dstColumn) + ",APP_ID as colc,SUM(O_BYTES),SUM(O_PACKETS) ";
        }
        if (app.equalsIgnoreCase("multicastNetworkIN") || (app.equalsIgnoreCase("multicastNetworkOUT"))) {
            if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
                select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) ,SRC_MASK,SUM(O_BYTES),SUM(O_PACKETS) ";
            } else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
                select_clmn = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))) as cola,DST_MASK as colb,SUM(O_BYTES),SUM(O_PACKETS) ";
            } else if (groupBy.equalsIgnoreCase("APP_ID")) {
                select_clmn = "APP_ID as cola,SUM(O_BYTES),SUM(O_PACKETS)";
            } else {
                select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))), (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))),APP_ID,SRC_MASK,DST_MASK,SUM(O_BYTES),SUM(O_PACKETS) ";
            }
        }
        return select_clmn;

    }

    /**
     * Builds the filter for one multicast entity. Address groupings compare the numeric address
     * value as quoted text. Network apps compare the computed network and quoted masks. entity1 to
     * entity3 carry the mask and destination parts for network rows.
     */
    public String getWhereForIndividual(String entity, String entity1, String entity2, String entity3, String app, String groupByFldName) {
        String wherecls = "";
        String srcColumn = " (SRC_ADDR_ID) ";
        String dstColumn = " (DST_ADDR_ID) ";
        if (NetFlowUtil.ipv6Chk) {
            srcColumn = " (IPV6_SRC_ADDR) ";
            dstColumn = " (IPV6_DST_ADDR) ";
        }
        if (!app.equalsIgnoreCase("multicastNetworkIN") && !app.equalsIgnoreCase("multicastNetworkOUT")) {
            if (groupByFldName.equalsIgnoreCase("SRC_ADDR_ID")) {
                wherecls = srcColumn + " = '" + escapeLiteral(String.valueOf(VWUtil.toIPAddrLongValue(entity))) + "'";
            } else if (groupByFldName.equalsIgnoreCase("DST_ADDR_ID")) {
                wherecls = dstColumn + "= '" + escapeLiteral(String.valueOf(VWUtil.toIPAddrLongValue(entity))) + "'";
            } else if (groupByFldName.equalsIgnoreCase("APP_ID")) {
                wherecls = " APP_ID = '" + escapeLiteral(entity) + "'";
            } else {
                wherecls = srcColumn + "= '" + escapeLiteral(entity) + "'";
            }
        } else {
            if (groupByFldName.equalsIgnoreCase("SRC_ADDR_ID")) {
                wherecls = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) = '" + escapeLiteral(String.valueOf(VWUtil.toIPAddrLongValue(entity))) + "' and SRC_MASK = '" + escapeLiteral(entity1) + "'";
            } else if (groupByFldName.equalsIgnoreCase("DST_ADDR_ID")) {
                wherecls = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)))= '" + escapeLiteral(String.valueOf(VWUtil.toIPAddrLongValue(entity))) + "'and DST_MASK = '" + escapeLiteral(entity1) + "'";
            } else if (groupByFldName.equalsIgnoreCase("none")) {
                wherecls = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) = '" + escapeLiteral(String.valueOf(VWUtil.toIPAddrLongValue(entity))) + "' and SRC_MASK = '" + escapeLiteral(entity1) + "' and (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)))= '" + escapeLiteral(String.valueOf(VWUtil.toIPAddrLongValue(entity2))) + "'and DST_MASK = '" + escapeLiteral(entity3) + "'";
            } else if (groupByFldName.equalsIgnoreCase("APP_ID")) {
                wherecls = " APP_ID = '" + escapeLiteral(entity) + "' ";
            }
        }
        return wherecls;
    }

    /**
     * The IPv6 variant compares the entity text directly, with no numeric conversion, and uses the
     * same network forms as the IPv4 version.
     */
    public String getWhereForIndividualForIpv6(String entity, String entity1, String entity2, String entity3, String app, String groupByFldName) {
        String wherecls = "";
        if (!app.equalsIgnoreCase("multicastNetworkIN") && !app.equalsIgnoreCase("multicastNetworkOUT")) {
            if (groupByFldName.equalsIgnoreCase("SRC_ADDR_ID")) {
                wherecls = " (IPV6_SRC_ADDR) = '" + escapeLiteral(entity) + "'";
            } else if (groupByFldName.equalsIgnoreCase("DST_ADDR_ID")) {
                wherecls = " (IPV6_DST_ADDR) = '" + escapeLiteral(entity) + "'";
            } else if (groupByFldName.equalsIgnoreCase("APP_ID")) {
                wherecls = " APP_ID = '" + escapeLiteral(entity) + "'";
            } else {
                wherecls = " (IPV6_SRC_ADDR) = '" + escapeLiteral(entity) + "'";
            }
        } else {
            if (groupByFldName.equalsIgnoreCase("SRC_ADDR_ID")) {
                wherecls = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) = '" + escapeLiteral(entity) + "' and SRC_MASK = '" + escapeLiteral(entity1) + "'";
            } else if (groupByFldName.equalsIgnoreCase("DST_ADDR_ID")) {
                wherecls = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)))= '" + escapeLiteral(entity) + "'and DST_MASK = '" + escapeLiteral(entity1) + "'";
            } else if (groupByFldName.equalsIgnoreCase("none")) {
                wherecls = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) = '" + escapeLiteral(entity) + "' and SRC_MASK = '" + escapeLiteral(entity1) + "' and (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)))= '" + escapeLiteral(entity2) + "'and DST_MASK = '" + escapeLiteral(entity3) + "'";
            } else if (groupByFldName.equalsIgnoreCase("APP_ID")) {
                wherecls = " APP_ID = '" + escapeLiteral(entity) + "' ";
            }
        }
        return wherecls;
    }

    /**
     * Returns the bare grouping columns for the per-entity multicast chart, using the same choice
     * of columns as getSelectColumn but without sums or aliases.
     */
    public String getIndivSelectColumn(String app, String groupBy) {
        String select_clmn = "";
        String srcColumn = " (SRC_ADDR_ID) ";
        String dstColumn = " (DST_ADDR_ID) ";
        if (NetFlowUtil.ipv6Chk) {
            srcColumn = " (IPV6_SRC_ADDR) ";
            dstColumn = " (IPV6_DST_ADDR) ";
        }
        if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
            select_clmn = srcColumn;
        } else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
            select_clmn = dstColumn;
        } else if (groupBy.equalsIgnoreCase("APP_ID")) {
            select_clmn = " APP_ID  ";
        } else {
            select_clmn = srcColumn + "," + dstColumn + ",APP_ID  ";
        }
        if (app.equalsIgnoreCase("multicastNetworkIN") || (app.equalsIgnoreCase("multicastNetworkOUT"))) {
            if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
                select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))),SRC_MASK  ";
            } else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
                select_clmn = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))),DST_MASK  ";
            } else if (groupBy.equalsIgnoreCase("APP_ID")) {
                select_clmn = "APP_ID ";
            } else {
                select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) , (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))) ,APP_ID ,SRC_MASK ,DST_MASK ";
            }

        }
        return select_clmn;
    }

    /**
     * This variant always uses the IPv6 address columns for address groupings.
     */
    public String getIndivSelectColumnForIpv6(String app, String groupBy) {
        String select_clmn = "";
        if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
            select_clmn = " (IPV6_SRC_ADDR)  ";
        } else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
            select_clmn = " (IPV6_DST_ADDR)  ";
        } else if (groupBy.equalsIgnoreCase("APP_ID")) {
            select_clmn = " APP_ID  ";
        } else {
            select_clmn = " (IPV6_SRC_ADDR) ,(IPV6_DST_ADDR) ,APP_ID  ";
        }
        if (app.equalsIgnoreCase("multicastNetworkIN") || (app.equalsIgnoreCase("multicastNetworkOUT"))) {
            if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
                select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))),SRC_MASK  ";
            } else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
                select_clmn = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))),DST_MASK  ";
            } else if (groupBy.equalsIgnoreCase("APP_ID")) {
                select_clmn = "APP_ID ";
            } else {
                select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) , (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))) ,APP_ID ,SRC_MASK ,DST_MASK ";
            }

        }
        return select_clmn;
    }

    /**
     * Picks select columns from checkValue. For a single side, the IPv4 ID column is used when the
     * IPv6 value is empty: "2" for source and "3" for destination. For both sides, 1 is IPv4 and
     * IPv4, 2 is IPv4 and IPv6, 3 is IPv6 and IPv4, and any other value is IPv6 for both.
     */
    public String getSelectColumnForIpv6(String app, String groupBy, String checkValue) {
        String select_clmn = "";
        if (groupBy.equalsIgnoreCase("SRC_ADDR_ID") && !checkValue.equals("2")) {
            select_clmn = " (IPV6_SRC_ADDR) as cola,SUM(O_BYTES),SUM(O_PACKETS) ";
        } else if (groupBy.equalsIgnoreCase("SRC_ADDR_ID") && checkValue.equals("2")) {
            select_clmn = " (SRC_ADDR_ID) as cola,SUM(O_BYTES),SUM(O_PACKETS) ";
        } else if (groupBy.equalsIgnoreCase("DST_ADDR_ID") && !checkValue.equals("3")) {
            select_clmn = " (IPV6_DST_ADDR) as cola,SUM(O_BYTES),SUM(O_PACKETS) ";
        } else if (groupBy.equalsIgnoreCase("DST_ADDR_ID") && checkValue.equals("3")) {
            select_clmn = " (DST_ADDR_ID) as cola,SUM(O_BYTES),SUM(O_PACKETS) ";
        } else if (groupBy.equalsIgnoreCase("APP_ID")) {
            select_clmn = " APP_ID as cola,SUM(O_BYTES),SUM(O_PACKETS) ";
        } else {
            if (checkValue.equals("1") || checkValue.equals("2") || checkValue.equals("3")) {

                if (checkValue.equals("1")) {
                    select_clmn = " (SRC_ADDR_ID) as cola,(DST_ADDR_ID) as colb,APP_ID as colc,SUM(O_BYTES),SUM(O_PACKETS) ";
                } else if (checkValue.equals("2")) {
                    select_clmn = " (SRC_ADDR_ID) as cola,(IPV6_DST_ADDR) as colb,APP_ID as colc,SUM(O_BYTES),SUM(O_PACKETS) ";
                } else if (checkValue.equals("3")) {
                    select_clmn = " (IPV6_SRC_ADDR) as cola,(DST_ADDR_ID) as colb,APP_ID as colc,SUM(O_BYTES),SUM(O_PACKETS) ";
                }
            } else {
                select_clmn = " (IPV6_SRC_ADDR) as cola,(IPV6_DST_ADDR) as colb,APP_ID as colc,SUM(O_BYTES),SUM(O_PACKETS) ";
            }
        }

        if (app.equalsIgnoreCase("multicastNetworkIN") || (app.equalsIgnoreCase("multicastNetworkOUT"))) {
            if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
                select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) as cola,SRC_MASK as colb,SUM(O_BYTES),SUM(O_PACKETS) ";
            } else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
                select_clmn = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))) as cola,DST_MASK as colb,SUM(O_BYTES),SUM(O_PACKETS) ";
            } else if (groupBy.equalsIgnoreCase("APP_ID")) {
                select_clmn = "APP_ID as cola,SUM(O_BYTES),SUM(O_PACKETS)";
            } else {
                select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) as cola, (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))) as colb,APP_ID as colc,SRC_MASK as cold,DST_MASK as cole,SUM(O_BYTES),SUM(O_PACKETS) ";
            }
        }

        return select_clmn;
    }

    /**
     * Builds the alert traffic query. highPri is placed right after select and must supply the
     * text up to the table name, including the opening of the subquery that the final ") AS
     * vwAlertTrafficQuery" closes. The values are bound in order: the interface once or twice,
     * then the criteria values, then both timestamps. The column count 7 goes second.
     */
    public Vector generateCRepQuery(long sTime, long eTime, String iI, String inOut, String tab,
            int buildNo, String highPri, String groupBy, ArrayList crit, boolean isBuss, int thresholdID, LinkedList whereCri) throws NetFlowClientException {
        Vector returnVector = new Vector();

        StringBuffer query = new StringBuffer();
        query.append("select ");
        query.append(highPri);
        query.append(tab);
        query.append(" , ApplicationNames where ApplicationNames.APP_ID="+tab+".APP_ID and ");
        query.append("(");

        // A business view clause binds nothing. Otherwise iI must parse as an int and is bound
        // once for one direction, or twice when both interface columns are tested.
        if (isBuss == true) {

            if (inOut.equals("IN")) {
                query.append(" SRC_IF ").append(getHandler().getQueryForBussView(Integer.parseInt(iI)));
            } else if (inOut.equals("OUT")) {
                query.append(" DST_IF ").append(getHandler().getQueryForBussView(Integer.parseInt(iI)));
            } else {
                query.append(" ( SRC_IF ").append(getHandler().getQueryForBussView(Integer.parseInt(iI)));
                query.append(" OR DST_IF ").append(getHandler().getQueryForBussView(Integer.parseInt(iI)));
                query.append(")");
            }
        } else {
            whereCri.add(Integer.parseInt(iI));
            if (inOut.equals("IN")) {
                query.append(" SRC_IF =  ? ");
            } else if (inOut.equals("OUT")) {
                query.append(" DST_IF = ? ");
            } else {
                whereCri.add(Integer.parseInt(iI));
                query.append(" ( SRC_IF = ? OR DST_IF = ? ) ");
            }
        }
        query.append(") and ");
        // Criteria are joined with OR and bound through whereCri. thresholdID decides whether
        // addresses also match in the opposite direction.
        String res = criteriaQuery(crit, tab, "OR", thresholdID, whereCri);
        if (res != null) {
            query.append(res);
        }
        whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(sTime));
        whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(eTime));

        query.append(" COLLECTION_TIME between ? and ?  ) AS vwAlertTrafficQuery group by COLTIME order by COLTIME  ");

        returnVector.add(query.toString());
        returnVector.add(new Integer(7));

        vwLogger.write("alert generateCRepQuery: " + query.toString());

        return returnVector;
    }

    /**
     * Sums OCTETS in one table for the time window where critcol equals critval. The values are
     * bound in order: the two times formatted by getQryTimeStamp, then critval. critcol is written
     * into the text as a column name.
     */
    public float getsnapshotTotal(String tblname, long fromTime, long toTime, String critval, String critcol) {
        final StringBuilder str = new StringBuilder();
        LinkedList whereCri = new LinkedList();
        whereCri.add(ReportDetailsUtil.getInstance().getQryTimeStamp(fromTime));
        whereCri.add(ReportDetailsUtil.getInstance().getQryTimeStamp(toTime));
        whereCri.add(critval);
        str.append("select SUM(OCTETS) from ").append(tblname).append(" where  COLLECTION_TIME between ? and ? ");
        str.append(" and ").append(critcol).append(" = ? ");
        return DBQueryUtil.getInstance().getFloat(str.toString(), whereCri);
    }

  /**
   * Returns a Vector whose first element is the SQL text and whose second is the number of result
   * columns.
   */
  public Vector generateWlcCustomQuery(long sTime, long eTime, int ip_dscp, String inOut,
                                       String logicOp, ArrayList crit, int startRow, int endRow,
                                       boolean isIPGroup, int tSort, String tab, int buildNo, String highPri,
                                       String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep,
                                       boolean isTroubleshoot, int thres, String sortField, String sortBy)
      throws NetFlowClientException {
    Vector returnVector = new Vector();
    StringBuilder query = new StringBuilder();
    boolean critChk = false;
    // The count is 9 because the select returns COLA to COLG plus n and m. It must follow any
    // change to the column list.
    int cnt = 9; 
    if (crit != null && crit.size() > 0) {
      critChk = true;
    }
    query.append("select ");
    // The select returns the seven WLC columns and the two sums. The group by below lists the same
    // seven columns.
    query.append(" CLIENTIP as COLA, CLIENTMAC as COLB, ").append("APMAC").append(" as COLC, ");
    query.append("WIRELESS_SSID as COLD, ");
    query.append("NBAR_APP_ID as COLE, "
        + "IP_DSCP as COLF, IP_DSCP_OUT as COLG, sum(OCTETS) as n,sum(PACKETS) as m");
    query.append(" from ").append(tab);
    // The criteria use the literal form, with thres as thresholdID, and end in " and " before
    // FLOW_DIRECTION.
    String res1 = criteriaQuery(crit, tab, logicOp, thres);
    // ip_dscp is compared against AP_MACID as a quoted string.
    query.append(" where (AP_MACID = '" + ip_dscp + "') and");
    // If criteriaQuery returns null, the preceding "and" joins straight onto FLOW_DIRECTION.
    if (res1 != null) {
      query.append(res1);
    }
    String dir = "0";
    // The direction is 1 only for "OUT" in any case. null or any other value gives 0.
    if ("OUT".equalsIgnoreCase(inOut)) {
      dir = "1";
    }
    query.append(" FLOW_DIRECTION=" + dir
        + " and  COLLECTION_TIME >= '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME < '").append(
      ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
    query.append(" group by CLIENTIP, CLIENTMAC,")
        .append("APMAC")
        .append(",WIRELESS_SSID,").append("NBAR_APP_ID").append(",").append("IP_DSCP,")
        .append("IP_DSCP_OUT");
    // tSort 0 orders by bytes and 1 by packets. Any other value adds no order by.
    if (tSort == 0) {
      query.append(" order by n desc ");
    } else if (tSort == 1) {
      query.append(" order by m desc ");
    }
    // endRow is a row count, not a last index. startRow 20 with endRow 10 returns rows 21 to 30.
    if (startRow == 0) {
      query.append(" fetch first ").append(endRow).append(" rows only ");
    } else {
      query.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(
          " rows only ");
    }
    returnVector.add(query.toString());
    returnVector.add(new Integer(cnt));
    vwLogger.write("generateCustomQuery() : " + query.toString());
    return returnVector;
  }

  /**
   * Wraps a per-groupBy subquery aliased troubleshootQuery and groups the outer select on its COL
   * aliases. The second Vector element is mm.
   */
  public Vector generateWlcTSQuery(long sTime, long eTime, int ip_dscp, String inOut,
                                   String logicOp, ArrayList crit, int startRow, int endRow,
                                   int tSort, String tab, int buildNo, String highPri, String groupBy,
                                   boolean traffic, ArrayList crit1, int thres, String tosRep, String sortField,
                                   int sortBy, LinkedList whereCri)
      throws NetFlowClientException {
    StringBuilder query = new StringBuilder();
    int mm = 0;
    Vector resVect = new Vector();
    StringBuilder orderQuery = new StringBuilder();
    StringBuilder groupByQry = new StringBuilder();
    StringBuilder asQry = new StringBuilder();
    StringBuilder subQry = new StringBuilder();
    StringBuilder orderQry = new StringBuilder();
    query.append("select ");
    String res1 = null;
    StringBuilder sqlQry = new StringBuilder();
    StringBuilder critQry = null;
    // Criteria values go into whereCri in mark order. The times and AP_MACID are written into the
    // text, so whereCri receives only criteria values.
    if (crit != null && crit.size() > 0) {
      critQry = new StringBuilder();
      res1 = criteriaQuery(crit, tab, logicOp, thres, whereCri);
      critQry.append(res1);
    }
    // An unrecognised groupBy leaves mm at 0 and adds no subquery, select columns or group by.
    if ("Application".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select " + "NBAR_APP_ID" + " as COLD,"
          + "OCTETS,PACKETS " + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      mm = 3;
    } else if ("Host".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select CLIENTMAC as COLD,OCTETS,PACKETS "
          + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      mm = 3;
    } else if ("IPHost".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select ");
      subQry.append("CLIENTIP as COLD,");
      subQry.append("OCTETS,PACKETS " + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "')"
          + " and");
      mm = 4;
    } else if ("SSID".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select WIRELESS_SSID as COLD,OCTETS,PACKETS "
          + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      mm = 3;
    } else if ("APMac".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select APMAC as COLD,OCTETS,PACKETS "
          + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      mm = 3;
    } else if ("DSCPIn".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select IP_DSCP as COLD,OCTETS,PACKETS "
          + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      mm = 3;
    } else if ("DSCPOut".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m "
          + "from ");
      subQry.append(" (select IP_DSCP_OUT as COLD,OCTETS,PACKETS "
          + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      mm = 3;
    } else if ("conversation".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLA, COLB, COLC, COLD,COLE,COLF,COLG");
      query.append("COLA, COLB, COLC, COLD,COLE,COLF,COLG"
          + ",sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select ");
      subQry.append("CLIENTIP as COLA,");

      subQry.append("  (" + "APMAC" + ") as COLB, " + "CLIENTMAC" + " as COLC,"
          + "NBAR_APP_ID" + " as COLD, " + "WIRELESS_SSID"
          + " as COLE, OCTETS,PACKETS, IP_DSCP_OUT as COLF, IP_DSCP as COLG from " + tab
          + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      // 9 is the seven columns COLA to COLG plus n and m.
      mm = 9;
    }
    String dir = "0";
    if ("OUT".equalsIgnoreCase(inOut)) {
      dir = "1";
    }
    // Timestamp.toString renders the instant in the JVM default time zone. The other methods
    // format times through ReportDetailsUtil instead.
    asQry.append(" FLOW_DIRECTION=" +dir+" and COLLECTION_TIME >= '" + new Timestamp(sTime) + "' and COLLECTION_TIME < '" + new Timestamp(eTime) + "' )AS troubleshootQuery");
    // sortBy 0 orders by bytes and 1 by packets. Any other value leaves the rows unordered before
    // paging.
    if (sortBy == 0) {
      orderQry.append(" order by n desc ");
    } else if (sortBy == 1) {
      orderQry.append(" order by m desc ");
    }
    // The order is outer select, subquery ending in "and", optional criteria, the time filter that
    // closes the subquery, then group by, order by and paging.
    sqlQry.append(query.toString()).append(subQry.toString());
    if (critQry != null) {
      sqlQry.append(critQry.toString());
    }
    sqlQry.append(asQry.toString()).append(groupByQry.toString()).append(orderQry.toString());
    if (startRow == 0) {
      sqlQry.append(" fetch first ").append(endRow).append(" rows only ");
    } else {
      sqlQry.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(
          " rows only ");
    }
    resVect.add(sqlQry.toString());
    vwLogger.write(" WLC trouble shoot query "+sqlQry.toString());
    resVect.add(Integer.valueOf(mm));
    return resVect;
  }
  
  public String getVWQueryForTShootConvWithTimeStamp(boolean alwaysAllConv, String tableName,
                                                     String devID, String srcIP, String dstIP, int port, int dstPort, String nextHop,
                                                     int protID, int dscp_code, String appID, int tcpFlag, boolean isTos, int rows,
                                                     int startRow, long stTime, long edTime, ArrayList criteria, ArrayList criteria1,
                                                     String oper, String redirectFrom, boolean isNetwork, String inOut, LinkedList whereCri) {
    // Delegates with "ipaddress", so SRC_ADDR_ID and DST_ADDR_ID are used rather than the name
    // columns.
    return getVWQueryForTShootConvWithTimeStamp(alwaysAllConv, tableName, devID, srcIP, dstIP,
                                                port, dstPort, nextHop, protID, dscp_code, appID,
                                                tcpFlag, isTos, rows, startRow, stTime, edTime, criteria,
                                                criteria1, oper, redirectFrom, isNetwork, inOut,
                                                whereCri,"ipaddress"); 
}
  /**
   * Builds the conversation query with "?" marks and appends their values to whereCri. Values are
   * added in the same order as the marks appear: criteria first, then the conversation values,
   * then devID. Reordering either side misbinds the parameters.
   */
  public String getVWQueryForTShootConvWithTimeStamp(boolean alwaysAllConv, String tableName,
                                                     String devID, String srcIP, String dstIP, int port, int dstPort, String nextHop,
                                                     int protID, int dscp_code, String appID, int tcpFlag, boolean isTos, int rows,
                                                     int startRow, long stTime, long edTime, ArrayList criteria, ArrayList criteria1,
                                                     String oper, String redirectFrom, boolean isNetwork, String inOut, LinkedList whereCri,
                                                     String getWhat) {
    StringBuffer str = new StringBuffer();
    str.append("SELECT FLOW_START_TIME, FLOW_END_TIME , OCTETS , PACKETS ");
    if (alwaysAllConv) {
      // IPv6 address columns are used only for tables whose name contains "Raw", when ipv6Chk is
      // set and names are not requested.
      if (tableName.indexOf("Raw") != -1 && NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
        str.append(" , IPV6_SRC_ADDR,IPV6_DST_ADDR,APP_ID,PROT_ID,PORT, DST_PORT,TOS/4,"
            + "TCP_FLAGS,NEXTHOP,NBAR_APP_ID");
      } else {
        str.append(" , " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID")
            + "," + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID")
            + ",APP_ID,PROT_ID,PORT, DST_PORT,TOS/4,TCP_FLAGS,NEXTHOP,NBAR_APP_ID");
      }
    }
    // fRate is bits per second, for example 1250 octets over 2 seconds gives 5000. nullif turns a
    // zero-length flow into NULL instead of a division by zero.
    str.append(",(OCTETS*8)/nullif((unix_timestamp(FLOW_END_TIME)-unix_timestamp(FLOW_START_TIME))"
        + ",0) as fRate , SRC_AS , DST_AS");
    str.append(" from ");
    str.append(tableName);
    str.append(" where ");
    // Both criteria lists use the bound form with fromConv true, so application criteria become
    // APP_ID lists. The second list is always ANDed internally.
    if (criteria != null && criteria.size() > 0) {
      str.append(criteriaQuery(criteria, tableName, oper, 0, true, whereCri));
    }
    if (criteria1 != null && criteria1.size() > 0) {
      str.append(criteriaQuery(criteria1, tableName, "AND", 0, true, whereCri));
    }
    // Conversation values are only added when redirectFrom is "conversation" and not every
    // conversation is listed. Otherwise only the criteria, the interface and the time window
    // filter rows.
    if (!alwaysAllConv && "conversation".equalsIgnoreCase(redirectFrom)) {
      if (tableName.indexOf("Raw") != -1 && NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
        // This IPv6 form binds the addresses as text. isTos chooses TOS or TOS/4 for the DSCP
        // comparison.
        str.append("IPV6_SRC_ADDR=? and IPV6_DST_ADDR=? and PORT=? "
            + "and DST_PORT=? and NEXTHOP=? and " + (isTos ? "TOS=" : "TOS/4=") + "? and ");
        whereCri.add(srcIP);
        whereCri.add(dstIP);
        whereCri.add(port);
        whereCri.add(dstPort);
        whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(nextHop)));
        whereCri.add(dscp_code);
      } else {
        if (isNetwork) {
          str.append(" SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))=?");
          // srcIP and dstIP must be in "addr/mask" form here. Without a "/", substring(0, -1)
          // throws StringIndexOutOfBoundsException.
          whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(srcIP.substring(0,
                                                                                             srcIP.indexOf("/")))));
          str.append("  and SRC_MASK=?");
          whereCri.add(Integer.parseInt(srcIP.substring(srcIP.indexOf("/") + 1, srcIP.length())));
          str.append(" and ");
          str.append(" DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))=?");
          whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(dstIP.substring(0,
                                                                                             dstIP.indexOf("/")))));
          str.append("  and DST_MASK=?");
          whereCri.add(Integer.parseInt(dstIP.substring(dstIP.indexOf("/") + 1, dstIP.length())));
          str.append(" and PORT=? and DST_PORT=? and NEXTHOP=? and TOS/4=? and  ");
          whereCri.add(port);
          whereCri.add(dstPort);
          whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(nextHop)));
          whereCri.add(dscp_code);
        } else {
          str.append("" + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + "=? and "
              + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + "=? and PORT=? "
              + "and DST_PORT=? and NEXTHOP=? and TOS/4=? and  ");
          // For "dnsname" the name columns are compared, so the given text is bound as is.
          // Otherwise the address is bound as its long value in text form.
          if ("dnsname".equalsIgnoreCase(getWhat)) {
            whereCri.add(srcIP);
            whereCri.add(dstIP);
          } else {
            whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(srcIP)));
            whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(dstIP)));
          }
          whereCri.add(port);
          whereCri.add(dstPort);
          whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(nextHop)));
          whereCri.add(dscp_code);
        }
      }
      str.append(" TCP_FLAGS in (");
      // tcpFlag goes through its decimal text into a byte, so a value outside -128..127 throws
      // NumberFormatException here.
      byte tcpval = (Byte.parseByte(String.valueOf(tcpFlag)));
      boolean delimAdder = false;
      // every flag combination below 64 that contains all bits of tcpval
      for (byte tcpb = 0; tcpb < 64; tcpb++) {
        // A flag set matches when it holds every bit of tcpval. For tcpval 18 that gives the 16
        // values 18,19,22,23,26,27,30,31,50,51,54,55,58,59,62,63. For tcpval 0 all 64 values 0..63
        // are listed.
        if ((byte) (tcpb & tcpval) == tcpval) {
          if (delimAdder) {
            str.append(",");
          }
          str.append(tcpb);
          delimAdder = true;
        }
      }
      str.append(") and ");
      // An appID of "-1" drops the APP_ID filter. For "80, 443" the clause is APP_ID in (?,?) with
      // the trimmed values "80" and "443" bound.
      if (!"-1".equals(appID)) {
        str.append(" APP_ID in (");
        String[] appIDs = appID.split(",");
        for (int i = 0; i < appIDs.length; i++) {
          if (i > 0) {
            str.append(",");
          }
          str.append("?");
          whereCri.add(appIDs[i].trim());
        }
        str.append(")" + " and ");
      }
      // PROT_ID is written into the text only when protID is above 0.
      if (protID > 0) {
        // PROT_ID is written as a literal, so it adds nothing to whereCri.
        str.append(" PROT_ID=" + protID + " and ");
      }
    }
    // devID binds to SRC_IF only when inOut is "in", ignoring case. Any other value, including
    // null, uses DST_IF.
    str.append(("in".equalsIgnoreCase(inOut) ? " SRC_IF=" : " DST_IF=") + "? and");
    whereCri.add(devID);
    // The flow must start after stTime and end before edTime, both strictly. The times are written
    // as quoted text, not bound.
    str.append(" FLOW_START_TIME > '" + ReportDetailsUtil.getInstance().getTimeStamp(stTime)
        + "'"
        + " and FLOW_END_TIME<'" + ReportDetailsUtil.getInstance().getTimeStamp(edTime) + "'"
            + " order by OCTETS DESC ");
    // This fetches one row more than rows asks for, so rows 10 returns up to 11 rows.
    str.append("offset " + startRow + " fetch next " + (rows + 1) + " rows only");
    vwLogger.write("Get conversation query=" + str.toString());
    return str.toString();
  }
  
  /**
   * The same kind of conversation query against wireless columns, binding values into whereCri in
   * mark order.
   */
  public String getVWQueryForWLCTShootConvWithTimeStamp(boolean alwaysAllConv, String tableName,
                                                        String devID, String clientIP, String clientMac,
                                                        String ssid, int preDSCP, int postDSCP, long appid,
                                                        int rows, int startRow, long stTime, long edTime,
                                                        ArrayList criteria, ArrayList criteria1, String oper,
                                                        String redirectFrom, LinkedList whereCri) {
    StringBuffer str = new StringBuffer();
    str.append("SELECT COLLECTION_TIME , OCTETS , PACKETS ");
    // Unlike the other conversation query, the extra columns are added only when redirectFrom is
    // also "conversation".
    if (alwaysAllConv && "conversation".equalsIgnoreCase(redirectFrom)) {
      // The IPv6 column list is used when the table name contains "Raw" and ipv6Chk is set.
      // Otherwise the wireless columns are listed.
      if (tableName.indexOf("Raw") != -1 && NetFlowUtil.ipv6Chk) {
        str.append(" , IPV6_SRC_ADDR,IPV6_DST_ADDR,APP_ID,PROT_ID,PORT, DST_PORT,TOS/4,"
            + "TCP_FLAGS,NEXTHOP,NBAR_APP_ID");
      } else {
        str.append(" , CLIENTIP,CLIENTMAC,NBAR_APP_ID,WIRELESS_SSID,IP_DSCP, IP_DSCP_OUT");
      }
    }
    str.append(" from ");
    str.append(tableName);
    str.append(" where ");
    if (criteria != null && criteria.size() > 0) {
      str.append(criteriaQuery(criteria, tableName, oper, 0, true, whereCri));
    }
    if (criteria1 != null && criteria1.size() > 0) {
      str.append(criteriaQuery(criteria1, tableName, "AND", 0, true, whereCri));
    }
    if (!alwaysAllConv && "conversation".equalsIgnoreCase(redirectFrom)) {
      // clientIP, the DSCP values and appid are written into the text. Only clientMac and ssid go
      // to whereCri, ahead of devID.
      str.append("CLIENTIP='" + VWUtil.getInstance().toIPAddrLongValue(clientIP)
          + "' and CLIENTMAC=?" + " and WIRELESS_SSID=?"
              + " and IP_DSCP=" + preDSCP + " and IP_DSCP_OUT='"
              + postDSCP + "' and NBAR_APP_ID=" + appid + " and ");
      whereCri.add(clientMac);
      whereCri.add(ssid);
    }
    // AP_MACID is bound last, after any criteria and conversation values, so devID takes the final
    // mark before the time window.
    str.append(" AP_MACID=? and");
    whereCri.add(devID);
    str.append(" COLLECTION_TIME > '" + ReportDetailsUtil.getInstance().getTimeStamp(stTime)
        + "'"
        + " and COLLECTION_TIME<'" + ReportDetailsUtil.getInstance().getTimeStamp(edTime) + "'"
            + " ");
    str.append(" order by OCTETS DESC ");
    // This fetches one row more than rows asks for, so a caller can tell whether another page
    // exists.
    str.append("offset " + startRow + " fetch next " + (rows + 1) + " rows only");
    vwLogger.write("Get WLC conversation query=" + str.toString());
    return str.toString();
  }

  /**
   * Returns SRC_NAME or DST_NAME when getWhat is "dnsname", ignoring case. Otherwise it returns
   * the given column name.
   */
  private String getAddressColForSelQuery(String getWhat, boolean isDst, String columnName) {
    if ("dnsname".equalsIgnoreCase(getWhat)) {
      return isDst ? "DST_NAME" : "SRC_NAME";
    }
    return columnName;
  }

    /*
     * The shorter forms GenerateQuery calls: the left-out arguments take the values the other
     * forms here pass (addresses shown as "ipaddress", no NBAR, no cloud user list, no criteria
     * list).
     */
    public String generateTopTenQuery(String type, String tNames, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, int buildNo, String highPri, boolean isTShoot, ArrayList crit, boolean isBuss, String logicOp, boolean queryFlag, int stH, int edH, boolean isDscpApp, boolean isDevice, boolean isReportFilter, boolean isAlert, String var, String tZone, HashMap profHash) {
        return generateTopTenQuery(type, tNames, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, buildNo, highPri, isTShoot, crit, isBuss, logicOp, queryFlag, stH, edH, isDscpApp, isDevice, isReportFilter, isAlert, var, tZone, profHash, null);
    }

    /**
     * Delegates with isNBAR null, so APP_ID is used for applications unless criteria select names.
     */
    public StringBuffer unionTopTenTblQuery(LinkedHashMap tables, String tempTable, String type, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, boolean isTShoot, ArrayList crit, boolean isBuss, boolean queryFlag, int stH, int edH, int rows, boolean isDscpApp, boolean isDevice, boolean isReportFilter, boolean isAlert, String var, String tZone, HashMap profHash) {
        return unionTopTenTblQuery(tables, tempTable, type, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, isTShoot, crit, isBuss, queryFlag, stH, edH, rows, isDscpApp, isDevice, isReportFilter, isAlert, var, tZone, profHash, null);
    }

    /**
     * Delegates with isNBAR null. That form then fills in the "ipaddress" defaults and no user or
     * cloud list.
     */
    public StringBuffer unionConvTblQuery(LinkedHashMap tables, String tempTable, String tablePeriod, String inout, String index, String ipIsSrc, String whereStr, String entity, int startRow, int endRow, long fromTime, long toTime, String grp, String type, boolean isIPGroup, boolean isBuss, int rows, boolean isNetwork, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash) {
        return unionConvTblQuery(tables, tempTable, tablePeriod, inout, index, ipIsSrc, whereStr, entity, startRow, endRow, fromTime, toTime, grp, type, isIPGroup, isBuss, rows, isNetwork, isDevice, stH, edH, queryFlag, isReportFilter, tZone, profHash, null);
    }

    /**
     * Delegates with getWhat and entityType "ipaddress" and no user or cloud list.
     */
    public Double getConversationTotal(LinkedHashMap totalTables, String inout, String index, String ipIsSrc, String whereStr, String entity, long fromTime, long toTime, String type, boolean isIPGroup, boolean isBuss) {
        return getConversationTotal(totalTables, inout, index, ipIsSrc, whereStr, entity, fromTime, toTime, type, isIPGroup, isBuss, "ipaddress", null, "ipaddress");
    }

    /**
     * Delegates with getWhat, srcType and dstType "ipaddress" and isDevice false.
     */
    public StringBuffer generateVWTrShootGraphQuery(LinkedHashMap tables, String tempTable, String type, String index, long sTime, long eTime, boolean isIPGroup, String ipIsSrc, String tablePeriod, boolean isBuss, Vector appNameList, String inout) {
        return generateVWTrShootGraphQuery(tables, tempTable, type, index, sTime, eTime, isIPGroup, ipIsSrc, tablePeriod, isBuss, appNameList, inout, "ipaddress", false, "ipaddress", "ipaddress");
    }

    /**
     * Delegates with isNetwork false, so addresses are not reduced to networks.
     */
    public Vector generateVWCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, int thres, String sortField, String sortBy) throws NetFlowClientException {
        return generateVWCustomQuery(sTime, eTime, iI, inOut, logicOp, crit, startRow, endRow, isIPGroup, tSort, tab, buildNo, highPri, groupBy, traffic, crit1, isBuss, tosRep, isTroubleshoot, thres, sortField, sortBy, false);
    }

    /**
     * Delegates with isIntfGroup false and a new whereCri list that the caller never sees.
     */
    public Vector generateScheduleQuery(long sTime, long eTime, String type, String iID, boolean isIPGroup, String tName, String highPri, ArrayList cri, String logicOp, boolean queryFlag, int stH, int edH, String tZone) throws Exception {
        return generateScheduleQuery(sTime, eTime, type, iID, isIPGroup, tName, highPri, cri, logicOp, queryFlag, stH, edH, tZone, false, new LinkedList());
    }

    /**
     * Delegates with a new whereCri list that the caller never sees.
     */
    public Vector generateCRepQuery(long sTime, long eTime, String iI, String inOut, String tab, int buildNo, String highPri, String groupBy, ArrayList crit, boolean isBuss, int thresholdID) throws NetFlowClientException {
        return generateCRepQuery(sTime, eTime, iI, inOut, tab, buildNo, highPri, groupBy, crit, isBuss, thresholdID, new LinkedList());
    }

    /**
     * Delegates with isNBAR null, so APP_ID is listed.
     */
    public Vector generateApplicationNames(LinkedHashMap tables, String tempTable, String inout, String index, long fromTime, long toTime, boolean isIPGroup, boolean isBuss, boolean isDevice) {
        return generateApplicationNames(tables, tempTable, inout, index, fromTime, toTime, isIPGroup, isBuss, isDevice, null);
    }
}
