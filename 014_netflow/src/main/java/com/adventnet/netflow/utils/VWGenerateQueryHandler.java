/*
 * Assembles SQL text for the VectorWise engine behind NetFlow and wireless-controller reports. It
 * covers custom and troubleshooting listings, per-minute graphs, top-ten, conversation, group,
 * schedule, memory-table and multicast queries. Most builders append select, from, where, group-by
 * and paging pieces into a StringBuilder and return the text; the total methods and the multicast
 * IPv6 check also run SQL through DBQueryUtil and return numbers. The static flags
 * NetFlowUtil.asaChk and NetFlowUtil.ipv6Chk add translated-address and IPv6 columns, so returned
 * column counts and the positions read by the set...Result methods move with them. Report-profile
 * pieces travel between methods in profHash, bind variants append values to a caller's LinkedList
 * in placeholder order, and builders that stop short of the select keyword rely on getVWLimitQuery
 * to prepend it and add paging.
 */
package com.adventnet.netflow.utils;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ProtocolHashMap;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowTables;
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

// Builds the SQL select text for the VectorWise engine, covering the temporary-raw and raw tables,
// grouping and sorting, and returns the query with its column count.
public class VWGenerateQueryHandler
{
    
   

    /**
     * One logger shared by every builder in the class. Most methods write their finished SQL here,
     * and both criteriaQuery versions also log each criterion's type and values after writing it,
     * so this log shows what text was actually produced for a report.
     */
    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();
    
    

    /**
     * Builds the custom-report query for a TempRaw or Raw table and returns a two-element Vector:
     * the SQL string and a Long column count that tells the caller how many result columns to
     * read. The table prefix picks the branch: TempRaw tables are read whole with no where clause,
     * while Raw tables get interface, criteria, date-range and hour-of-day filters. groupBy "None"
     * lists every flow column; COLA, COLB, COLC, COLF, COLG or COLN aggregate on one column. Any
     * other groupBy or table prefix leaves only the order-by and paging text in the result.
     */
    public Vector generateVWCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, long startRow, long endRow, boolean isIPGroup, long tSort, String tab, long buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, long thres, String sortField, String sortBy, boolean isNetwork, String getWhat, boolean queryFlag, long stH, long edH, String tZone) throws NetFlowClientException
    {
        final StringBuilder selQry = new StringBuilder();
        final Vector returnVector = new Vector();

        boolean critCheck = false;
        long colNo = 0L;
        String critQuery = "";
        // The TOS expression is shared by the select list and the group by. tosRep "false"
        // switches it to TOS/4, which drops the two low bits of the TOS byte and leaves its upper
        // six bits, so a TOS of 184 is reported as 46.
        String tosDSCP = " TOS ";

        if (tosRep.equalsIgnoreCase("false"))
        {
            tosDSCP = " TOS/4 ";
        }
        
        // Either criteria list being non-empty switches the application column from APP_ID to
        // APP_NAME; for Raw tables it also adds a join to the application-names table that
        // supplies that name and the protocol id.
        if ((!crit.isEmpty()) || (!crit1.isEmpty()))
        {
            critCheck = true;
        }
        
        // TempRawAgg names also start with TempRaw, so they take this branch too and differ only
        // in how the fRate column is produced further down.
        if (tab.startsWith("TempRaw"))
        {
            if (groupBy.equalsIgnoreCase("None"))
            {
                if (isNetwork)
                {
                    // Network mode rounds each address down to its network: subtracting mod(addr,
                    // 2^(32-mask)) clears the host bits. For example address 3232235777 with mask
                    // 24 gives power(2,8) = 256, 3232235777 mod 256 = 1, and the result
                    // 3232235776.
                    selQry.append("select SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA,DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, ");
                }
                else
                {
                   // getAddressColForSelQuery returns SRC_NAME and DST_NAME when getWhat is
                   // dnsname and the given ID columns otherwise, so the same query shape serves
                   // address reports and name reports without a separate branch.
                   selQry.append("select " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + " as COLA, " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + " as COLB, ");
                }
                
                if (!critCheck)
                {
                    selQry.append(" APP_ID as COLC,");
                }
                else
                {
                    selQry.append(" APP_NAME as COLC,");
                }
            
                selQry.append(" PORT as COLD, DST_PORT as COLDA, PROT_ID as COLE,");
                selQry.append(tosDSCP).append(" as COLF,");
                // TCP flags are reduced with max while OCTETS and PACKETS are summed into n and m,
                // the two aliases the order-by at the end of the method sorts on for tSort 0 and
                // 1.
                selQry.append(" max(TCP_FLAGS) as COLG, sum(OCTETS) as n, sum(PACKETS) as m, NEXTHOP as COLN,");
                
                // With ASA data enabled five extra columns are selected here; colNo adds the same
                // five further down, so the select list and the count must always change together.
                if (NetFlowUtil.asaChk)
                {
                    selQry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL,max(EVENT_ID) as COLEVENT,");
                }
                if (!tab.startsWith("TempRawAgg"))
                {
                    // fRate is bits per second for the flow: summed octets times 8 divided by the
                    // flow duration in seconds. nullif turns a zero duration into null, so the
                    // division yields null instead of failing. For example 500000 octets over 4
                    // seconds gives 4000000 / 4 = 1000000.
                    selQry.append(" (sum(OCTETS)*8)/nullif((unix_timestamp(FLOW_END_TIME)-unix_timestamp(FLOW_START_TIME)),0) as fRate,");
                }
                else
                {
                    // Aggregated TempRawAgg tables already carry an fRate column, so it is summed
                    // here instead of recomputed from the flow start and end times.
                    selQry.append(" sum(fRate),");
                }
                
                selQry.append(" NBAR_APP_ID as COLNBR");
                
                // IPv6 columns are added only when IPv6 support is on and the report is not by DNS
                // name. The same test guards the group by and the colNo increment below, and all
                // three must stay in step or the caller reads the wrong number of columns.
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                {
                    selQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
                }
                
                if (isNetwork)
                {
                    selQry.append(", SRC_MASK, DST_MASK ");
                }
                
                selQry.append(" from ").append(tab);
                // Every non-aggregated select column must appear in this group by. FLOW_START_TIME
                // and FLOW_END_TIME are grouped as well because fRate reads them outside an
                // aggregate, which keeps each distinct flow time span as its own row.
                selQry.append(" group by COLA, COLB,");
            
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                {
                    selQry.append(" IPV6_SRC_ADDR, IPV6_DST_ADDR, ");
                }
                
                if (!critCheck)
                {
                    selQry.append(" APP_ID,");
                }
                else
                {
                    selQry.append(" APP_NAME,");
                }
                // The group by repeats the TOS expression text exactly as selected, so with TOS/4
                // the rows group on the divided value rather than on the raw byte.
                selQry.append(" PORT, DST_PORT, PROT_ID,").append(tosDSCP).append(", NEXTHOP,");
            
                if (NetFlowUtil.asaChk)
                { 
                    selQry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID,");
                }
                
                selQry.append(" NBAR_APP_ID, FLOW_START_TIME, FLOW_END_TIME");
                // 13 matches the base select list: COLA, COLB, COLC, COLD, COLDA, COLE, COLF,
                // COLG, n, m, COLN, fRate and COLNBR. With ASA and IPv6 on and network mode off
                // the count becomes 13 + 5 + 2 = 20.
                colNo = 13;
                
                if (NetFlowUtil.asaChk)
                {
                    colNo += 5L;
                }
                
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                {
                    colNo += 2L;
                }
                
                if (isNetwork)
                {
                    // Network mode groups on the two mask columns too, since the network
                    // expressions above read SRC_MASK and DST_MASK and the select returns both;
                    // the two extra columns raise colNo by 2.
                    selQry.append(" ,SRC_MASK, DST_MASK");
                    colNo += 2;
                }
            }
            else if (groupBy.equalsIgnoreCase("COLC") || groupBy.equalsIgnoreCase("COLA") || groupBy.equalsIgnoreCase("COLB") || groupBy.equalsIgnoreCase("COLF") || groupBy.equalsIgnoreCase("COLG")|| groupBy.equalsIgnoreCase("COLN"))
            {
                // Single-column aggregation: the chosen column is selected under its alias with
                // summed bytes and packets. An address grouping also counts distinct peers, which
                // lets sort options 2 and 3 order by them.
                selQry.append("select ");
                
                if (groupBy.equalsIgnoreCase("COLC"))
                {
                    if (!critCheck)
                    {
                        selQry.append(" APP_ID as COLC,");
                    }
                    else
                    {
                        selQry.append(" APP_NAME as COLC,");
                    }
                }
                else if (groupBy.equalsIgnoreCase("COLA"))
                {
                    // Grouping on source also returns the number of distinct destinations as
                    // NOOFDST; in network mode COLA holds the source network rather than the
                    // source address.
                    selQry.append((isNetwork ? "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA," : " " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + " as COLA,") + "count(distinct(" + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ")) as NOOFDST,");
                }
                else if (groupBy.equalsIgnoreCase("COLB"))
                {
                    // Destination grouping also aliases its address as COLA, not COLB, and counts
                    // distinct sources as NOOFSRC, so result readers find the destination in the
                    // first column.
                    selQry.append((isNetwork ? "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLA," : " " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + " as COLA,") + "count(distinct(" + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ")) as NOOFSRC,");
                }
                else if (groupBy.equalsIgnoreCase("COLF"))
                {
                    // Grouping on COLF selects the same TOS expression that the group by below
                    // uses, raw TOS or TOS/4 depending on tosRep.
                    selQry.append(tosDSCP).append(" as COLF,");
                }
                else if (groupBy.equalsIgnoreCase("COLG"))
                {
                    selQry.append(" TCP_FLAGS as COLG,");
                }
                else if (groupBy.equalsIgnoreCase("COLN"))
                {
                    selQry.append(" NEXTHOP as COLN,");
                }
                
                selQry.append(" sum(OCTETS) as n, sum(PACKETS) as m");
                
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                {
                    if (groupBy.equalsIgnoreCase("COLA"))
                    {
                        // With IPv6 the source IPv6 address is returned as COLIPV6 together with a
                        // distinct count of IPv6 destinations as COLIPV6_CNT, the column the sort
                        // adds after NOOFDST.
                        selQry.append(", IPV6_SRC_ADDR as COLIPV6, count(distinct(IPV6_DST_ADDR)) as COLIPV6_CNT ");
                    }
                    else if (groupBy.equalsIgnoreCase("COLB"))
                    {
                        selQry.append(", IPV6_DST_ADDR as COLIPV6, count(distinct(IPV6_SRC_ADDR)) as COLIPV6_CNT ");
                    }
                }
                
                // The mask column is selected only for network COLA or COLB groupings, matching
                // the mask column that their group by clauses add below.
                selQry.append((isNetwork ? (groupBy.equalsIgnoreCase("COLA") ? ",SRC_MASK " : (groupBy.equalsIgnoreCase("COLB") ? ",DST_MASK " : "")) : ""));
                selQry.append(" from ").append(tab);
                
                if (groupBy.equalsIgnoreCase("COLC"))
                {
                    if (!critCheck)
                    {
                        // COLC groups on APP_ID or APP_NAME, matching whichever column the select
                        // chose from the criteria check.
                        selQry.append(" group by APP_ID");
                    }
                    else
                    {
                        selQry.append(" group by APP_NAME");
                    }
                    // Column counts for single-column groupings: COLC, COLF, COLG and COLN return
                    // the column plus n and m, so 3.
                    colNo = 3L;
                }
                else if (groupBy.equalsIgnoreCase("COLA"))
                {
                    if (isNetwork)
                    {
                        selQry.append(" group by SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)), SRC_MASK ");
                        // COLA in network mode returns COLA, NOOFDST, n, m and SRC_MASK, so 5;
                        // without network mode it is 4. IPv6 then adds COLIPV6 and COLIPV6_CNT,
                        // giving 6 or 7.
                        colNo = 5L;
                    }
                    else
                    {
                        selQry.append(" group by " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID"));
                        colNo = 4L;     
                    }
                    
                    if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                    {
                        selQry.append(", IPV6_SRC_ADDR");
                        colNo += 2L;
                    }
                }
                else if (groupBy.equalsIgnoreCase("COLB"))
                {
                    if (isNetwork)
                    {
                        selQry.append(" group by DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)), DST_MASK ");
                        colNo = 5L;
                    }
                    else
                    {
                        selQry.append(" group by " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID"));
                        colNo = 4L;    
                    }
                    if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                    {
                        selQry.append(", IPV6_DST_ADDR");
                        colNo += 2L;
                    }
                }
                else if (groupBy.equalsIgnoreCase("COLF"))
                {
                    selQry.append(" group by ").append(tosDSCP);
                    colNo = 3L;
                }
                else if (groupBy.equalsIgnoreCase("COLG"))
                {
                    selQry.append(" group by TCP_FLAGS");
                    colNo = 3L;
                }
                else if (groupBy.equalsIgnoreCase("COLN"))
                {
                    selQry.append(" group by NEXTHOP");
                    colNo = 3L;
                }
            }    
        }
        else if (tab.startsWith("Raw"))
        {
            // inf names the interface column used by the interface filter: SRC_IF for IN and
            // DST_IF for OUT. Any other inOut leaves it null when it is passed to getInfWhereCrit.
            String inf = null;
            
            if (inOut.equals("IN"))
            {
                inf = "SRC_IF";
            }
            else if (inOut.equals("OUT"))
            {
                inf = "DST_IF";
            }
                
            if (groupBy.equalsIgnoreCase("None"))
            {
                if (isNetwork)
                {
                    selQry.append("select SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA,DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, ");
                }
                else
                {
                     selQry.append("select " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + " as COLA, " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + " as COLB, ");
                }
                
                if (!critCheck)
                {
                    selQry.append(" APP_ID as COLC, PORT as COLD, DST_PORT as COLDA, PROT_ID as COLE,");
                }
                else
                {
                    // With criteria the application and protocol come from the application-names
                    // table, and the port columns carry the flow table prefix so they resolve to
                    // the flow table in the two-table join.
                    selQry.append(" " + NetFlowTables.applnNamesTable + ".APP_NAME AS COLC, ").append(tab).append(".PORT as COLD, ").append(tab).append(".DST_PORT as COLDA, " + NetFlowTables.applnNamesTable + ".PROT_ID as COLE,");
                }
                        
                selQry.append(tosDSCP).append(" as COLF,");
                selQry.append(" max(TCP_FLAGS) as COLG, sum(OCTETS) as n, sum(PACKETS) as m, NEXTHOP as COLN,");
                
                
                if (NetFlowUtil.asaChk)
                { 
                    selQry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL,max(EVENT_ID) as COLEVENT,");
                }
                
                selQry.append(" (sum(OCTETS)*8)/nullif((unix_timestamp(FLOW_END_TIME)-unix_timestamp(FLOW_START_TIME)),0) as fRate, NBAR_APP_ID as COLNBR");
                
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                {
                    selQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
                }
                
                if (isNetwork)
                {
                    selQry.append(", SRC_MASK, DST_MASK ");
                }
                
                if (!critCheck)
                {
                    // Without criteria only the flow table is read. The where clause is the
                    // interface filter, then a half-open date range with COLLECTION_TIME at or
                    // after sTime and strictly before eTime.
                    selQry.append(" from ").append(tab).append(" where ");
                    selQry.append(getInfWhereCrit(iI, inf, isBuss));
                    // Both timestamps come from ReportDetailsUtil.getTimeStamp and are written as
                    // quoted literals.
                    selQry.append(" and COLLECTION_TIME>='").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME<'").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("' ");
               
                    // A start hour with no end hour gets the end value 2400 before the hour-of-day
                    // filter is built, so getStEdTimeForFilter never receives a start paired with
                    // zero; when both are zero they pass through unchanged.
                    if (stH != 0L && edH == 0L)
                    {
                        edH = 2400L;
                    }
                    
                    selQry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag,"COLLECTION_TIME",tZone,(short) 3));
                }
                else
                {
                    critQuery = "";
                    
                    // Each criteria list returns text of the form " ( ... ) and " or an empty
                    // string, so the two lists join with and and the date range follows directly
                    // after them. Two lists give "... and ( c1 ) and ( c2 ) and COLLECTION_TIME
                    // ...".
                    if (!crit.isEmpty())
                    {
                        critQuery += criteriaQuery(crit, tab, logicOp, thres);
                    }
                    
                    if (!crit1.isEmpty())
                    {
                        critQuery += criteriaQuery(crit1, tab, logicOp, thres);
                    }
                    
                    // The names table is joined on APP_ID so the APP_NAME and PROT_ID selected
                    // above resolve to the application of each flow.
                    selQry.append(" from ").append(tab).append(", " + NetFlowTables.applnNamesTable + " where " + NetFlowTables.applnNamesTable + ".APP_ID=").append(tab).append(".APP_ID and ");
                    
                    selQry.append(getInfWhereCrit(iI, inf, isBuss));
                    selQry.append(" and " + critQuery + " COLLECTION_TIME>='" + ReportDetailsUtil.getInstance().getTimeStamp(sTime) + "' and COLLECTION_TIME<'" + ReportDetailsUtil.getInstance().getTimeStamp(eTime) + "' ");
                    
                    if (stH != 0L && edH == 0L)
                    {
                        edH = 2400L;
                    }
                    
                    selQry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag,"COLLECTION_TIME",tZone,(short) 3));
                }
                
                // From here groupBy holds the group-by column list instead of the requested
                // grouping, so the sort checks after this branch compare against that list.
                groupBy = "" + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " +  getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", ";
        
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                {
                    groupBy += " IPV6_SRC_ADDR, IPV6_DST_ADDR, ";
                }
                
                if (!critCheck)
                {
                    groupBy += "APP_ID, PORT, DST_PORT, PROT_ID,";
                }
                else
                {
                    // With criteria the grouped application and protocol are the names-table
                    // columns, matching the select list, while the ports stay on the flow table.
                    groupBy += NetFlowTables.applnNamesTable + ".APP_NAME, " + tab + ".PORT, " + tab + ".DST_PORT, " + NetFlowTables.applnNamesTable + ".PROT_ID, ";
                }
                
                groupBy += tosDSCP + ", NEXTHOP,";
                
                if (NetFlowUtil.asaChk)
                { 
                    groupBy += " XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID," ;
                }
                
                // The flow start and end times are grouped so fRate can read them per row; colNo
                // then follows the same 13 + 5 + 2 + 2 arithmetic as the TempRaw branch.
                groupBy += " NBAR_APP_ID, FLOW_START_TIME, FLOW_END_TIME";
                
                selQry.append(" group by " + groupBy);
                colNo = 13;
                
                if (NetFlowUtil.asaChk)
                {
                    colNo += 5L;
                }
                
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                {
                    colNo += 2L;
                }
                
                if (isNetwork)
                {
                    selQry.append(" ,SRC_MASK, DST_MASK");
                    colNo += 2L;
                }
            }
            else if (groupBy.equalsIgnoreCase("COLC") || groupBy.equalsIgnoreCase("COLA") || groupBy.equalsIgnoreCase("COLB") || groupBy.equalsIgnoreCase("COLF") || groupBy.equalsIgnoreCase("COLG")|| groupBy.equalsIgnoreCase("COLN"))
            {
                // Aggregated Raw query: the same column choices as the TempRaw aggregation, but
                // the interface, criteria, date and hour filters come between the from list and
                // the group by.
                selQry.append("select ");
                
                if (groupBy.equalsIgnoreCase("COLC"))
                {
                    if (!critCheck)
                    {
                        selQry.append(" APP_ID as COLC,");
                    }
                    else
                    {
                        selQry.append(" " + NetFlowTables.applnNamesTable + ".APP_NAME as COLC,");
                    }
                }
                else if (groupBy.equalsIgnoreCase("COLA"))
                {
                    selQry.append((isNetwork ? "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA," : " " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + " as COLA,") + "count(distinct(" + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ")) as NOOFDST,");
                }
                else if (groupBy.equalsIgnoreCase("COLB"))
                {
                    selQry.append((isNetwork ? "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLA," : " " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + " as COLA,") + "count(distinct(" + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ")) as NOOFSRC,");
                }
                else if (groupBy.equalsIgnoreCase("COLF"))
                {
                    selQry.append(tosDSCP).append(" as COLF,");
                }
                else if (groupBy.equalsIgnoreCase("COLG"))
                {
                    selQry.append(" TCP_FLAGS as COLG,");
                }
                else if (groupBy.equalsIgnoreCase("COLN"))
                {
                    selQry.append(" NEXTHOP as COLN,");
                }
                else if (groupBy.equalsIgnoreCase("COLAS"))
                {
                    selQry.append(("IN".equalsIgnoreCase(inOut) ? "SRC_AS" : "DST_AS") + " as COLAS,");
                }
                
                selQry.append(" sum(OCTETS) as n, sum(PACKETS) as m");
                
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                {
                    if (groupBy.equalsIgnoreCase("COLA"))
                    {
                        selQry.append(", IPV6_SRC_ADDR as COLIPV6, count(distinct(IPV6_DST_ADDR)) as COLIPV6_CNT ");
                    }
                    else if (groupBy.equalsIgnoreCase("COLB"))
                    {
                        selQry.append(", IPV6_DST_ADDR as COLIPV6, count(distinct(IPV6_SRC_ADDR)) as COLIPV6_CNT ");
                    }
                }
                
                selQry.append((isNetwork ? (groupBy.equalsIgnoreCase("COLA") ? ",SRC_MASK " : (groupBy.equalsIgnoreCase("COLB") ? ",DST_MASK " : "")) : ""));
                
                if (!critCheck)
                {
                    selQry.append(" from " + tab + " where ");
                    selQry.append(getInfWhereCrit(iI, inf, isBuss));
                    selQry.append(" and COLLECTION_TIME>='" + ReportDetailsUtil.getInstance().getTimeStamp(sTime) + "' and COLLECTION_TIME<'" + ReportDetailsUtil.getInstance().getTimeStamp(eTime) + "' ");
                    
                    if (stH != 0L && edH == 0L)
                    {
                        edH = 2400L;
                    }
                    
                    selQry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag,"COLLECTION_TIME",tZone,(short) 3));
                }
                else
                {
                    critQuery = "";
                    
                    if (!crit.isEmpty())
                    {
                        critQuery += criteriaQuery(crit, tab, logicOp, thres);
                    }
                    
                    if (!crit1.isEmpty())
                    {
                        critQuery += criteriaQuery(crit1, tab, logicOp, thres);
                    }
                    
                    // With criteria the names table is joined before the interface filter, and the
                    // criteria text, which ends in and, sits between the interface filter and the
                    // date range.
                    selQry.append(" from " + tab + ", " + NetFlowTables.applnNamesTable + " where " + NetFlowTables.applnNamesTable + ".APP_ID=" + tab + ".APP_ID and ");
                    
                    selQry.append(getInfWhereCrit(iI, inf, isBuss));
                    selQry.append(" and ").append(critQuery).append(" COLLECTION_TIME>='").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME<'").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("' ");
                    
                    if (stH != 0L && edH == 0L)
                    {
                        edH = 2400L;
                    }
                    
                    selQry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag,"COLLECTION_TIME",tZone,(short) 3));
                }
                
                if (groupBy.equalsIgnoreCase("COLC"))
                {
                    if (!critCheck)
                    {
                        selQry.append(" group by APP_ID");
                    }
                    else
                    {
                        selQry.append(" group by APP_NAME");
                    }
                    
                    colNo = 3L;
                }
                else if (groupBy.equalsIgnoreCase("COLA"))
                {
                    if (isNetwork)
                    {
                        selQry.append(" group by SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)), SRC_MASK ");
                        colNo = 5L;
                    }
                    else
                    {
                        selQry.append(" group by " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID"));
                        colNo = 4L;
                    }
                    
                    if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                    {
                        selQry.append(", IPV6_SRC_ADDR");
                        colNo += 2L;
                    }
                }
                else if (groupBy.equalsIgnoreCase("COLB"))
                {
                    if (isNetwork)
                    {
                        selQry.append(" group by DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)), DST_MASK ");
                        colNo = 5L;
                    }
                    else
                    {
                        selQry.append(" group by " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID"));
                        colNo = 4L;   
                    }
                    if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                    {
                        selQry.append(", IPV6_DST_ADDR");
                        colNo += 2L;
                    }
                }
                else if (groupBy.equalsIgnoreCase("COLF"))
                {
                    selQry.append(" group by ").append(tosDSCP);
                    colNo = 3L;
                }
                else if (groupBy.equalsIgnoreCase("COLG"))
                {
                    selQry.append(" group by TCP_FLAGS");
                    colNo = 3L;
                }
                else if (groupBy.equalsIgnoreCase("COLN"))
                {
                    selQry.append(" group by NEXTHOP");
                    colNo = 3L;
                }
                else if (groupBy.equalsIgnoreCase("COLAS"))
                {
                    selQry.append(" group by " + ("IN".equalsIgnoreCase(inOut) ? "SRC_AS" : "DST_AS"));
                    colNo = 3;
                }
            }
        }
        
        // Sort choice: tSort 0 orders by bytes (n), 1 by packets (m), 2 by distinct sources only
        // for a COLB grouping, 3 by distinct destinations only for a COLA grouping; every other
        // case falls back to bytes. The direction is always descending.
        if (tSort == 0L)
        {
            selQry.append(" order by n ");
        }
        else if (tSort == 1L)
        {
            selQry.append(" order by m ");
        }
        else if (tSort == 2L && groupBy.equalsIgnoreCase("COLB"))
        {
            selQry.append(" order by NOOFSRC ");
            
            // With IPv6 the IPv6 peer count is added as a second sort key after the IPv4 count.
            if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
            {
                selQry.append(", COLIPV6_CNT");
            }
        }
        else if (tSort == 3L && groupBy.equalsIgnoreCase("COLA"))
        {
            selQry.append(" order by NOOFDST ");
            
            if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
            {
                selQry.append(", COLIPV6_CNT");
            }
        }
        else
        {
            selQry.append(" order by n ");
        }
        
        selQry.append(" desc ");
        // Paging always uses the offset form: offset startRow then fetch next endRow rows, so
        // endRow is a row count. startRow 20 and endRow 10 return rows 21 to 30.
        selQry.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only");
        // Element 0 is the SQL text and element 1 the column count as a Long; callers read the
        // result columns using that count.
        returnVector.add(selQry.toString());         
        returnVector.add(new Long(colNo));

        vwLogger.write("Select query : "+selQry.toString());
        
        return returnVector;
    }   
    /**
     * Builds the per-minute traffic graph for one troubleshooting entry: an inner select collects
     * octets and a minute-truncated COLLECTION_TIME, and the outer select sums them per minute and
     * per grouping column, ordered by time. Only the first key of tables is read, so an empty map
     * throws NoSuchElementException. appNameList is read by position: 0 source, 1 destination, 2
     * application name, 5 TOS value, 6 grouping, 7 and 8 ports, 11 TOS mode, 12 next hop, 16 and
     * 17 user flags, 18 and 19 cloud categories.
     */
    public StringBuffer generateVWTrShootGraphQuery(LinkedHashMap tables, String tempTable,String type,String index,long sTime,long eTime,boolean isIPGroup,String ipIsSrc,String tablePeriod,boolean isBuss, Vector appNameList ,String inout,String getWhat,boolean isDevice, String srcType, String dstType) {
       StringBuffer qry=new StringBuffer();
       Iterator iter=tables.keySet().iterator();
       String tName=(String)iter.next();
       String graphOption=(String)appNameList.get(10);
       String groupBy = (String) appNameList.get(6);
       String inf = inout;
       Vector iI = new Vector();
       iI.add(index);
       String tosDSCP = " TOS ";
       if(((String)appNameList.get(11)).equalsIgnoreCase("false")){
    	   tosDSCP	= " TOS/4 ";
       }
       // Truncating COLLECTION_TIME to the minute makes every flow in the same minute share one
       // COLTIME, which the outer group by then sums into a single point.
       String colTime = "date_trunc('MINUTE',COLLECTION_TIME)";
       String srcISUser = (String)appNameList.get(16);
       String dstISUser = (String)appNameList.get(17);
       // Quotes in the cloud categories are doubled here because they are placed inside quoted
       // literals below; a null category stays null and then fails both the Any and the empty
       // checks.
       String srcCloudCtgy = escapeLiteral((String)appNameList.get(18));
       String dstCloudCtgy = escapeLiteral((String)appNameList.get(19));
	     // Single-column groupings: COLC application, COLA source, COLB destination and COLH TOS.
	     // The outer query selects and groups by the same alias the inner query produced.
	     if((groupBy.equalsIgnoreCase("COLC")) || (groupBy.equalsIgnoreCase("COLA")) || (groupBy.equalsIgnoreCase("COLB")) || (groupBy.equalsIgnoreCase("COLH"))){
	          qry.append("select sum(OCTETS) as n, COLTIME,");
	          qry.append(" ").append(groupBy);
	          qry.append(" from ( select");
		  if (groupBy.equalsIgnoreCase("COLC")) {
			if (tName.startsWith("TempRaw")) {
				qry.append(" APP_NAME as COLC,");
			}else if (tName.startsWith("Raw")) {
			        qry.append(" "+NetFlowTables.applnNamesTable+".APP_NAME as COLC,");
			}
		} else if (groupBy.equalsIgnoreCase("COLA")) {
			// getSrcDstStr in select mode returns only the column: SRC_NAME for dnsname,
			// SRC_ADDR_ID when the value contains a dot, IPV6_SRC_ADDR otherwise.
			qry.append(getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0),"select",getWhat)+" as COLA,");
		} else if (groupBy.equalsIgnoreCase("COLB")) {
			qry.append(getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1),"select",getWhat)+" as COLB,");
		} else if (groupBy.equalsIgnoreCase("COLH")) {
			qry.append(tosDSCP + " as COLH,");
		}
	   	   if (tName.startsWith("TempRaw")) {
        	          // TempRaw rows are not filtered by interface, entry or date here; where 1=1
        	          // lets each optional filter that follows start with and.
        	          qry.append(" OCTETS, "+colTime+" as COLTIME from "+tName+" where 1=1");
        	   }else if (tName.startsWith("Raw")) {
	                  // Raw tables join the names table so APP_NAME can be matched, then filter by
	                  // interface, by the grouped entity and by a date range inclusive at both
	                  // ends.
	                  qry.append(" OCTETS, "+colTime+" as COLTIME from "+tName+" INNER JOIN "+NetFlowTables.applnNamesTable+" on "+tName+".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID ");
        		  qry.append(" where ");
        		  qry.append(getInfWhereCrit(iI, inf, isBuss, isDevice));
        		  qry.append(" and ");
        		  if (groupBy.equalsIgnoreCase("COLC")) {
				qry.append(" APP_NAME='" + escapeLiteral((String)appNameList.get(2)) + "'");
        		  } else if (groupBy.equalsIgnoreCase("COLA")) {
				// In condition mode getSrcDstStr returns column=value, using the numeric address
				// for dotted values and a quoted, quote-doubled literal otherwise.
				qry.append(getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0),"condition",srcType));
        		  } else if (groupBy.equalsIgnoreCase("COLB")) {
				qry.append(getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1),"condition",dstType));
        		  } else if (groupBy.equalsIgnoreCase("COLH")) {
				// numericLiteral parses the TOS value as a long, so non-numeric input throws
				// NumberFormatException before any SQL is returned.
				qry.append(tosDSCP+ "=" + numericLiteral((String)appNameList.get(5)));
        		  }
			  qry.append(" and COLLECTION_TIME between '"+ReportDetailsUtil.getInstance().getTimeStamp(sTime)+"' and '"+ReportDetailsUtil.getInstance().getTimeStamp(eTime)+"'");	 
		   }
		   // A user flag that is neither "false" nor empty restricts rows to SRC_CATEGORY equal to
		   // the text 'null'; a null flag passes both tests and adds the same restriction.
		   if( !"false".equalsIgnoreCase(srcISUser) && !"".equalsIgnoreCase(srcISUser) )
		   {
			   qry.append(" and SRC_CATEGORY='null'");
		   }
		   if( !"false".equalsIgnoreCase(dstISUser) && !"".equalsIgnoreCase(dstISUser) )
		   {
			   qry.append(" and DST_CATEGORY='null'");
		   }		   
		   // A cloud category other than Any or empty restricts the category to that value; a null
		   // category, still null after escapeLiteral, is concatenated as the text null.
		   if( !("Any").equalsIgnoreCase(srcCloudCtgy) && !"".equalsIgnoreCase(srcCloudCtgy) )
		   {
			   qry.append(" and SRC_CATEGORY='"+srcCloudCtgy+"'");
		   }		   
                   if( !("Any").equalsIgnoreCase(dstCloudCtgy) && !"".equalsIgnoreCase(dstCloudCtgy) )
		   {
			   qry.append(" and DST_CATEGORY='"+dstCloudCtgy+"'");
		   }
		   // The derived table is named graph; grouping on COLTIME and the chosen alias gives one
		   // summed row per minute and entity, ordered by time.
		   qry.append(" ) as graph group by COLTIME,"+groupBy+"  order by COLTIME");
	      return qry; 
	     } 
             // With no grouping the graph follows one full conversation: source, destination,
             // application, protocol, next hop, TOS and, with ASA on, translated addresses. Any
             // groupBy other than None and the four single columns returns an empty buffer.
             if(groupBy.equalsIgnoreCase("None"))
             {
        	qry.append("select sum(OCTETS) as n, COLTIME, COLA, COLB, COLC, COLD, COLN, COLH,");
        	if(NetFlowUtil.asaChk){
				qry.append(" COLI, COLJ,");
			}
		qry.append(" COLNBR from");
        	qry.append(" ( select "+getInstance().getSrcDstStr("SRC_ADDR",(String)appNameList.get(0),"select",getWhat)+" as COLA,");
        	qry.append(getInstance().getSrcDstStr("DST_ADDR",(String)appNameList.get(1),"select",getWhat)+" as COLB,");
        	if(tName.startsWith("TempRaw")) {
        		qry.append(" APP_NAME as COLC, PROT_ID as COLD, NEXTHOP as COLN,");
				qry.append(tosDSCP+" as COLH,");
				if(NetFlowUtil.asaChk){
					qry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ,");
				}
				qry.append(" NBAR_APP_ID as COLNBR, OCTETS, "+colTime+" as COLTIME from "+tName+" where 1=1"); 
			}
			else if(tName.startsWith("Raw")) {
        		qry.append(" "+NetFlowTables.applnNamesTable+".APP_NAME as COLC, "+NetFlowTables.applnNamesTable+".PROT_ID as COLD, NEXTHOP as COLN,");
                qry.append(tosDSCP+" as COLH,");
				if(NetFlowUtil.asaChk){
					qry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ,");
				}
				qry.append(" NBAR_APP_ID as COLNBR, OCTETS, "+colTime+" as COLTIME from "+tName+" INNER JOIN "+NetFlowTables.applnNamesTable+" on "+tName+".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID "); 
				qry.append(" where ");
    			qry.append(getInfWhereCrit(iI, inf, isBuss, isDevice));
        		// For Raw tables every conversation field is matched: addresses through
        		// getSrcDstStr, the application name quote-doubled, and TOS and both ports parsed
        		// as longs.
        		qry.append(" and "+getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0),"condition",srcType) +" and "+getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1),"condition",dstType)+" and "+" APP_NAME='"+escapeLiteral((String)appNameList.get(2))+"' and "+tosDSCP+"="+numericLiteral((String)appNameList.get(5))+" and "+tName+".PORT=" +numericLiteral((String)appNameList.get(7))+" and "+tName+".DST_PORT="+numericLiteral((String)appNameList.get(8)));
        		// NEXTHOP is compared with the numeric form from toIPAddrLongValue, written
        		// without quotes.
        		qry.append(" and NEXTHOP="+VWUtil.getInstance().toIPAddrLongValue((String)appNameList.get(12)));
        		qry.append(" and COLLECTION_TIME between '"+ReportDetailsUtil.getInstance().getTimeStamp(sTime)+"' and '"+ReportDetailsUtil.getInstance().getTimeStamp(eTime)+"'");
			}
			if( !"false".equalsIgnoreCase(srcISUser) && !"".equalsIgnoreCase(srcISUser) )
			{
			   qry.append(" and SRC_CATEGORY='null'");
			}
			if( !"false".equalsIgnoreCase(dstISUser) && !"".equalsIgnoreCase(dstISUser) )
			{
			   qry.append(" and DST_CATEGORY='null'");
			}
		   if( !("Any").equalsIgnoreCase(srcCloudCtgy) && !"".equalsIgnoreCase(srcCloudCtgy) )
		   {
			   qry.append(" and SRC_CATEGORY='"+srcCloudCtgy+"'");
		   }		   
                   if( !("Any").equalsIgnoreCase(dstCloudCtgy) && !"".equalsIgnoreCase(dstCloudCtgy) )
		   {
			   qry.append(" and DST_CATEGORY='"+dstCloudCtgy+"'");
		   }
			// The outer group by lists every alias the outer select returns besides n, including
			// COLI and COLJ when ASA is on, so each conversation detail stays on its own row per
			// minute.
			qry.append(" ) as graph group by COLTIME,COLA, COLB, COLC, COLD, COLH, COLN,");
			if(NetFlowUtil.asaChk){
				qry.append(" COLI, COLJ,");
			}
			qry.append(" COLNBR order by COLTIME");
		}		
	      	return qry;
    } 

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, so it's becomes
     * it''s; null stays null.
     */
    private static String escapeLiteral(String value) {
    	return value == null ? null : value.replace("'", "''");
    }

    /**
     * Trims and parses the value as a long and prints it back, so only a plain integer reaches the
     * SQL; other text throws NumberFormatException and null throws NullPointerException.
     */
    private static String numericLiteral(String value) {
    	return Long.toString(Long.parseLong(value.trim()));
    }

    /**
     * Plain-text criteria with a thresholdID of 0, which keeps each address and name condition
     * one-sided.
     */
    public String criteriaQuery(ArrayList crit, String tab, String logicOp) {
    	return criteriaQuery(crit,tab,logicOp,0L);
    }

    /**
     * Plain-text criteria with fromConv false, so Application criteria match by lower-cased name
     * rather than by an APP_ID list.
     */
    public String criteriaQuery(ArrayList crit, String tab, String logicOp, long thresholdID) {
    	return criteriaQuery(crit,tab,logicOp,thresholdID,false);
    }

    /**
     * Same quote doubling as escapeLiteral, used by the criteria builders; String arguments bind
     * to this overload rather than to the Object overload further down.
     */
    private static String sqlLiteral(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Parses a trimmed integer and prints it back; " 443 " becomes 443, and non-numeric text
     * throws NumberFormatException.
     */
    private static String sqlNumber(final String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }


    /**
     * Turns the criteria beans into one where-clause fragment with values written into the text.
     * The result is "" for a null or empty list and otherwise " ( c1 op c2 ... ) and ", so callers
     * place it just before their next condition. A non-zero thresholdID widens address and name
     * tests to match either direction. Any exception, including the NetFlowClientException thrown
     * for bad ranges, is rethrown as IllegalArgumentException carrying the same message.
     */
    public String criteriaQuery(final ArrayList crit, String tab, final String logicOp, long thresholdID , final boolean fromConv ) {
        final StringBuilder query = new StringBuilder();
        tab.toLowerCase();
        String dscpQueryCriteria = "TOS/4";
        String DSCPIncrit = "IP_DSCP";
        String DSCPOutcrit = "IP_DSCP_OUT";
        try {
            if (crit != null && crit.size() != 0) {
                query.append(" ( ");
                for (int j = 0; j < crit.size(); j++) {
                    final CustomBean cb = (CustomBean) crit.get(j);
                    String sel = cb.getType();
                    String val = cb.getValue1();
                    String val11 = "";
                    String val111 = "";
                    String min = "";
                    String max = "";
                    boolean isInc = cb.isInclude();
                    if (sel != null) {
                        // Entire-network criteria carry a network and mask in value1 and value2;
                        // IPRange converts them to the lowest and highest address of that network,
                        // used as min and max below.
                        if (sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("DstEntNet") || "IPHostNet".equalsIgnoreCase(sel)) {
                            val = cb.getValue1();
                            val11 = cb.getValue2();
                            final String[] minMax = IPRange.getMinMaxForEntireNetwork(val, val11);
                            min = minMax[0];
                            max = minMax[1];
                        }
                        else if (sel.equalsIgnoreCase("SrcSetNodes") || sel.equalsIgnoreCase("DstSetNodes") || "IPHostNodes".equalsIgnoreCase(sel)) {
                            val = cb.getValue1();
                            val11 = cb.getValue2();
                            val111 = cb.getValue3();
                            final String[] ips = { val11, val111 };
                            if (!IPRange.checkAllIPInNet(ips, val)) {
                                final String errorMsg = "IPsnotinsamenetwork";
                                VWGenerateQueryHandler.vwLogger.write("errorMsg is " + errorMsg);
                                throw new NetFlowClientException(errorMsg);
                            }
                            final String network = IPRange.getNetwork(val, val11);
                            final String[] minMax = IPRange.getMinMaxForSetOfNodes(network, val, val11, val111);
                            // A null range from getMinMaxForSetOfNodes is treated as invalid input
                            // and fails the whole criteria list.
                            if (minMax == null) {
                                final String errorMsg = "Invalid inputs for range";
                                VWGenerateQueryHandler.vwLogger.write("errorMsg is " + errorMsg);
                                throw new NetFlowClientException(errorMsg);
                            }
                            min = minMax[0];
                            max = minMax[1];
                        }
                        else if (!sel.equalsIgnoreCase("Port") && !sel.equalsIgnoreCase("TCP_FLAGS") && !sel.equalsIgnoreCase("TOS")) {
                            if (sel != null && sel.equalsIgnoreCase("Protocol")) {
                                // Protocol values are replaced by the ids getAllProtoID returns,
                                // printed as text; the Protocol branch below checks that text for
                                // commas.
                                val = String.valueOf(ApiDBUtil.getInstance().getAllProtoID(cb.getValue1()));
                            }
                            else if (sel.equalsIgnoreCase("PortRange")) {
                                val = cb.getValue1();
                                val11 = cb.getValue2();
                                if (cb.getValue3() != null) {
                                    val111 = cb.getValue3();
                                }
                            }
                            else if ("DSCP".equalsIgnoreCase(sel) || "DSCPIn".equalsIgnoreCase(sel) || "DSCPOut".equalsIgnoreCase(sel)) {
                                val = cb.getValue1();
                                final String customcritQuery = "select CODE_POINT from DscpMap where DSCP_NAME = ? ";
                                final LinkedList whereCri1 = new LinkedList();
                                whereCri1.add(val);
                                // DSCP names are replaced by the CODE_POINT stored for them in
                                // DscpMap, looked up with the name as a bind value.
                                val = DBQueryUtil.getInstance().executeQueryForSingleValue(customcritQuery, whereCri1);
                            }
                        }
                        else {
                            val = cb.getValue1();
                        }
                        // logicOp is written before each criterion with a non-empty value except
                        // the first in the list; a null val here throws and ends up as
                        // IllegalArgumentException.
                        if (j > 0 && !val.equals("")) {
                            query.append(logicOp);
                        }
                        if (sel.equalsIgnoreCase("SrcAddr") && val != null && !val.equals("")) {
                            // With IPv6 on, a source value without a dot is compared as a quoted
                            // IPv6 string; dotted values are converted to their numeric ID and
                            // compared unquoted.
                            if (NetFlowUtil.ipv6Chk && !val.contains(".")) {
                                query.append(" (IPV6_SRC_ADDR ").append(isInc ? " = '" : " != '").append(sqlLiteral(val)).append("' ");
                                // A threshold widens the test to the address appearing as either
                                // endpoint, so the same value is also matched against the
                                // destination column.
                                if (thresholdID != 0L) {
                                    query.append(" OR IPV6_DST_ADDR='").append(sqlLiteral(val)).append("'");
                                }
                                query.append(") ");
                            }
                            else {
                                (query.append(" (SRC_ADDR_ID ").append(isInc ? " = " : " != ")).append(VWUtil.getInstance().toIPAddrLongValue(val));
                                if (thresholdID != 0L) {
                                    (query.append(" OR DST_ADDR_ID = ")).append(VWUtil.getInstance().toIPAddrLongValue(val));
                                }
                                query.append(") ");
                            }
                        }
                        else if (sel.equalsIgnoreCase("SrcName") && val != null && !val.equals("")) {
                            // Names are compared as quoted, quote-doubled text; a threshold also
                            // matches the same name in the destination name column.
                            query.append(" (SRC_NAME");
                            query.append(isInc ? " = " : " != ");
                            query.append("'" + sqlLiteral(val) + "'");
                            if (thresholdID != 0L) {
                                query.append(" OR DST_NAME = ");
                                query.append("'" + sqlLiteral(val) + "'");
                            }
                            query.append(") ");
                        }
                        else if (sel.equalsIgnoreCase("DstName") && val != null && !val.equals("")) {
                            query.append(" (DST_NAME");
                            query.append(isInc ? " = " : " != ");
                            query.append("'" + sqlLiteral(val) + "'");
                            if (thresholdID != 0L) {
                                query.append(" OR SRC_NAME = ");
                                query.append("'" + sqlLiteral(val) + "'");
                            }
                            query.append(") ");
                        }
                        else if ((sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("SrcSetNodes")) && min != null && max != null) {
                            (query.append(isInc ? " ((SRC_ADDR_ID >= " : " ((SRC_ADDR_ID < ")).append(VWUtil.getInstance().toIPAddrLongValue(min)).append(isInc ? " AND SRC_ADDR_ID <= " : " OR SRC_ADDR_ID >").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")");
                            // Include is min <= SRC_ADDR_ID <= max and exclude is SRC_ADDR_ID <
                            // min OR SRC_ADDR_ID > max; a threshold adds the same inclusive range
                            // on the destination address joined by OR.
                            if (thresholdID != 0L) {
                                (query.append(" OR (DST_ADDR_ID >= ")).append(VWUtil.getInstance().toIPAddrLongValue(min)).append(" AND DST_ADDR_ID <= ").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")");
                            }
                            query.append(") ");
                        }
                        else if (("IPHostNet".equalsIgnoreCase(sel) || "IPHostNodes".equalsIgnoreCase(sel)) && min != null && max != null) {
                            (query.append(isInc ? " ((CLIENTIP >= " : " ((CLIENTIP <")).append(VWUtil.getInstance().toIPAddrLongValue(min)).append(isInc ? " AND CLIENTIP <= " : " OR CLIENTIP > ").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")) ");
                        }
                        else if (sel.equalsIgnoreCase("DstAddr") && val != null && !val.equals("")) {
                            if (NetFlowUtil.ipv6Chk && !val.contains(".")) {
                                query.append(" (IPV6_DST_ADDR ").append(isInc ? " = '" : " != '").append(sqlLiteral(val)).append("' ");
                                if (thresholdID != 0L) {
                                    query.append(" OR IPV6_SRC_ADDR='").append(sqlLiteral(val)).append("'");
                                }
                                query.append(") ");
                            }
                            else {
                                (query.append(" (DST_ADDR_ID ").append(isInc ? " = " : " != ")).append(VWUtil.getInstance().toIPAddrLongValue(val));
                                if (thresholdID != 0L) {
                                    (query.append(" OR SRC_ADDR_ID = ")).append(VWUtil.getInstance().toIPAddrLongValue(val));
                                }
                                query.append(") ");
                            }
                        }
                        else if ((sel.equalsIgnoreCase("DstEntNet") || sel.equalsIgnoreCase("DstSetNodes")) && min != null && max != null) {
                            (query.append(isInc ? " ((DST_ADDR_ID >= " : " ((DST_ADDR_ID < ")).append(VWUtil.getInstance().toIPAddrLongValue(min)).append(isInc ? " AND DST_ADDR_ID <= " : " OR DST_ADDR_ID > ").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")");
                            if (thresholdID != 0L) {
                                (query.append(" OR (SRC_ADDR_ID >= ")).append(VWUtil.getInstance().toIPAddrLongValue(min)).append(" AND SRC_ADDR_ID <= ").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")");
                            }
                            query.append(") ");
                        }
                        else if (sel.equalsIgnoreCase("Application") && val != null && !val.equals("")) {
                            // Any becomes APP_NAME != 'any', written lower-cased.
                            if (val.equalsIgnoreCase("Any")) {
                                query.append(" (APP_NAME != '");
                                query.append(val.toLowerCase()).append("') ");
                            }
                            else if (fromConv) {
                                // For conversation callers (fromConv) the application is matched
                                // through the APP_ID list that getApplnID returns for the name.
                                query.append(" (APP_ID in (" + ApiDBUtil.getInstance().getApplnID(val, -1L));
                                query.append("))");
                            }
                            else {
                                // Otherwise the name comparison is case-insensitive: the column
                                // goes through LOWER and the value is lower-cased before quoting.
                                query.append(" (LOWER(APP_NAME)").append(isInc ? "= '" : "!= '");
                                query.append(sqlLiteral(val.toLowerCase())).append("') ");
                            }
                        }
                        else if (sel.equalsIgnoreCase("Protocol") && val != null && !val.equals("")) {
                            query.append(" ( ").append(tab).append(".PROT_ID ");
                            if (val.contains(",")) {
                                query.append(!isInc ? " in ( " : " not in ( ");
                            }
                            else {
                                query.append(isInc ? " in ( " : " not in ( ");
                            }
                            query.append(val).append(")) ");
                        }
                        else if (sel.equalsIgnoreCase("Port") && val != null && !val.equals("")) {
                            // A port matches if it is either the source or the destination port;
                            // with exclude the two != tests are joined by OR.
                            query.append(" (").append(tab).append(isInc ? ".PORT = " : ".PORT != ").append(sqlNumber(val)).append(" OR ").append(tab).append(isInc ? ".DST_PORT = " : ".DST_PORT != ").append(sqlNumber(val)).append(") ");
                        }
                        else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null && !val11.equals("") && val111 != null && !val111.equals("")) {
                            // A third value other than -1 also restricts the protocol id; -1
                            // leaves the protocol open. The range is inclusive at both ends and
                            // may match either port column.
                            if (!val111.equals("-1")) {
                                query.append(" ").append(tab).append(".PROT_ID =").append(sqlNumber(val111)).append(" and ");
                            }
                            query.append(" ( (").append(tab).append(".PORT between ").append(sqlNumber(val)).append(" and ").append(sqlNumber(val11));
                            query.append(" ) OR ( ").append(tab).append(".DST_PORT between ").append(sqlNumber(val)).append(" and ").append(sqlNumber(val11)).append(" ) ) ");
                        }
                        else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null && !val11.equals("")) {
                            // Without a protocol, exclude reverses the range: each port column
                            // must fall below the low bound or above the high bound. For 1000 to
                            // 2000 a flow with ports 80 and 1500 is excluded, because its
                            // destination port lies inside.
                            if (isInc) {
                                query.append(" ( (").append(tab).append(".PORT between ").append(sqlNumber(val)).append(" and ").append(sqlNumber(val11));
                                query.append(" ) OR ( ").append(tab).append(".DST_PORT between ").append(sqlNumber(val)).append(" and ").append(sqlNumber(val11)).append(" ) ) ");
                            }
                            else {
                                query.append(" ( (").append(tab).append(".PORT < ").append(sqlNumber(val)).append(" OR ").append(tab).append(".PORT >").append(sqlNumber(val11));
                                query.append(" ) AND ( ").append(tab).append(".DST_PORT < ").append(sqlNumber(val)).append(" OR ").append(tab).append(".DST_PORT >").append(sqlNumber(val11)).append(" ) ) ");
                            }
                        }
                        else if (sel.equalsIgnoreCase("TOS") && val != null && !val.equals("")) {
                            // TOS is parsed as a number and compared with the raw TOS column,
                            // unlike DSCP, which uses TOS/4.
                            query.append(" (TOS ").append(isInc ? "= " : "!= ").append(sqlNumber(val)).append(") ");
                        }
                        else if (sel.equalsIgnoreCase("DSCP") && val != null && !val.equals("")) {
                            // DSCP criteria compare TOS/4 with the code point found earlier,
                            // written as a quoted literal.
                            query.append(" (").append(dscpQueryCriteria).append(isInc ? " = '" : " != '").append(sqlLiteral(val)).append("') ");
                        }
                        else if (sel.equalsIgnoreCase("TCP_FLAGS") && val != null && !val.equals("")) {
                            query.append(isInc ? " TCP_FLAGS in (" : " TCP_FLAGS not in (");
                            // The flag value must fit in a byte; Byte.parseByte throws for text or
                            // values above 127, which surfaces as IllegalArgumentException.
                            final byte tcpval = Byte.parseByte(val);
                            boolean delimAdder = false;
                            // list every flag combination that contains all of the requested flags
                            for (byte tcpb = 0; tcpb < 64; ++tcpb) {
                                if ((byte) (tcpb & tcpval) == tcpval) {
                                    if (delimAdder) {
                                        query.append(",");
                                    }
                                    query.append(tcpb);
                                    delimAdder = true;
                                }
                            }
                            query.append(") ");
                        }
                        else if (sel.equalsIgnoreCase("NextHop") && val != null && !val.equals("")) {
                            (query.append(isInc ? " (NEXTHOP = " : " (NEXTHOP != ")).append(VWUtil.getInstance().toIPAddrLongValue(val)).append(") ");
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("ClientIP") || "IPHost".equalsIgnoreCase(sel)) && val != null && !val.equals("")) {
                            // Client IP and IPHost criteria compare CLIENTIP with the numeric form
                            // of the address.
                            query.append(" (CLIENTIP ");
                            query.append(isInc ? "= " : "!= ");
                            query.append(VWUtil.getInstance().toIPAddrLongValue(val));
                            query.append(")");
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("ClientMAC") || sel.equalsIgnoreCase("Host")) && val != null && !val.equals("")) {
                            // Client MAC and Host values are quoted and compared as text.
                            query.append(" (CLIENTMAC ");
                            query.append(isInc ? "= '" : "!= '");
                            query.append(sqlLiteral(val));
                            query.append("')");
                        }
                        else if (sel != null && sel.equalsIgnoreCase("APMac") && val != null && !val.equals("")) {
                            query.append(" (APMAC = '");
                            query.append(sqlLiteral(val));
                            query.append("')");
                        }
                        else if (sel != null && sel.equalsIgnoreCase("NBARApplication") && val != null && !val.equals("")) {
                            // A numeric NBAR value is used directly as the id; a name is looked up
                            // in the cached name-to-id map, and a name not found becomes -1.
                            Long appid = null;
                            if (StringUtils.isNumeric(val)) {
                                appid = Long.parseLong(val);
                            }
                            else {
                                appid = (Long) NetFlowCacheMgr.getSingletonInstance().getNameVsID().get(val);
                                if (appid == null) {
                                    appid = -1L;
                                }
                            }
                            query.append(" (NBAR_APP_ID ");
                            query.append(isInc ? " = " : " != ");
                            query.append(appid);
                            query.append(") ");
                        }
                        else if (sel != null && sel.equalsIgnoreCase("NBAR_APP") && val != null && !val.equals("")) {
                            query.append(" (APP_NAME ");
                            query.append(isInc ? "= " : "!= ");
                            query.append("'" + escapeLiteral(val) + "'");
                            query.append(")");
                        }
                        else if (sel != null && sel.equalsIgnoreCase("NBARApplication") && val != null && !val.equals("")) {
                            Long appid = null;
                            if (StringUtils.isNumeric(val)) {
                                appid = Long.parseLong(val);
                            }
                            else {
                                appid = (Long) NetFlowCacheMgr.getSingletonInstance().getNameVsID().get(val);
                                if (appid == null) {
                                    appid = -1L;
                                }
                            }
                            query.append(" (NBAR_APP_ID = ");
                            query.append(appid);
                            query.append(") ");
                        }
                        else if ("SSID".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                            // SSID comparisons are case-insensitive: both the column and the value
                            // are lower-cased.
                            query.append(" (LOWER(WIRELESS_SSID) ");
                            query.append(isInc ? "= '" : "!= '");
                            query.append(sqlLiteral(val.toLowerCase()));
                            query.append("')");
                        }
                        else if ("DSCPIn".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                            // DSCPIn and DSCPOut compare the WLC DSCP columns with the code point
                            // looked up earlier, quoted.
                            query.append(" (").append(DSCPIncrit).append(isInc ? " = '" : " != '").append(sqlLiteral(val)).append("') ");
                        }
                        else if ("DSCPOut".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                            query.append(" (").append(DSCPOutcrit).append(isInc ? " = '" : " != '").append(sqlLiteral(val)).append("') ");
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("TranslatedSRCIP") || sel.equalsIgnoreCase("TranslatedDSTIP")) && val != null && !val.equals("")) {
                            // Translated addresses are qualified with the table name and compared
                            // numerically, on the source or destination column by criterion type.
                            query.append(" ( ");
                            query.append(tab);
                            query.append(sel.equalsIgnoreCase("TranslatedSRCIP") ? ".XLATEDSRC_ADDR_ID" : ".XLATEDDST_ADDR_ID");
                            query.append(isInc ? " = " : " != ");
                            query.append(VWUtil.getInstance().toIPAddrLongValue(val));
                            query.append(") ");
                        }
                        else if ((sel.equalsIgnoreCase("SrcNetValue") || sel.equalsIgnoreCase("DstNetValue")) && val != null && !val.equals("")) {
                            // val is given as "address/mask"
                            query.append(" ( ");
                            // The network expression is compared with the address part as a quoted
                            // number and the mask part parsed as a long; a value without a slash
                            // makes indexOf return -1 and substring throws.
                            query.append(sel.equalsIgnoreCase("SrcNetValue") ? "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))" : "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))");
                            query.append(" = '");
                            query.append(VWUtil.getInstance().toIPAddrLongValue(val.substring(0, val.indexOf("/"))));
                            query.append("' and ");
                            query.append(sel.equalsIgnoreCase("SrcNetValue") ? "SRC_MASK=" : "DST_MASK=");
                            query.append(sqlNumber(val.substring(val.indexOf("/") + 1, val.length())));
                            query.append(" ) ");
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("SrcAS") || sel.equalsIgnoreCase("DstAS"))) {
                            // Autonomous-system criteria are written without surrounding
                            // parentheses, with the value parsed as a long.
                            query.append(sel.equalsIgnoreCase("SrcAS") ? " SRC_AS" : " DST_AS");
                            query.append(isInc ? " = " : " != ");
                            query.append(sqlNumber(val));
                        }
                        // Each criterion is logged after its text is written, whether or not a
                        // branch matched.
                        VWGenerateQueryHandler.vwLogger.write("sel=" + sel + " val=" + val + " val11=" + val11 + " val111=" + val111);
                    }
                }
                // The closing parenthesis and trailing and are written even if no criterion
                // produced text, giving " (  ) and ".
                query.append(" ) and ");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return query.toString();
    }

    /**
     * Bind-variable criteria with no threshold; values go into whereCri in placeholder order.
     */
    public String criteriaQuery(final ArrayList crit, String tab, final String logicOp, final LinkedList whereCri ) {
        return this.criteriaQuery(crit, tab, logicOp, 0L, whereCri);
    }

    /**
     * Bind-variable criteria with fromConv false, so Application criteria compare lower-cased
     * names.
     */
    public String criteriaQuery(final ArrayList crit, String tab, final String logicOp, long thresholdID, final LinkedList whereCri ) {
        return this.criteriaQuery(crit, tab, logicOp, thresholdID, false,whereCri);
    }

    // Builds the SQL where-clause text for a list of criteria beans and collects their bind values.
    public String criteriaQuery(final ArrayList crit, final String tab, final String logicOp, final long thresholdID, final boolean fromConv, final LinkedList whereCri) {
        // Same criteria rules as the plain-text version, but most values become ? placeholders
        // appended to whereCri in the order they appear, so the caller must add its own earlier
        // binds first and later ones after. IPv4 addresses are bound as numbers from
        // toIPAddrLongValue, IPv6 addresses and names as strings, ports and TOS as longs. The
        // network address of SrcNetValue and DstNetValue is still written into the text.
        final StringBuilder query = new StringBuilder();
        tab.toLowerCase();
        final String dscpQueryCriteria = "TOS/4";
        final String DSCPIncrit = "IP_DSCP";
        final String DSCPOutcrit = "IP_DSCP_OUT";
        try {
            if (crit != null && crit.size() != 0) {
                query.append(" ( ");
                for (int j = 0; j < crit.size(); ++j) {
                    final CustomBean cb = (CustomBean)crit.get(j);
                    String sel = cb.getType();
                    String val = cb.getValue1();
                    String val11 = "";
                    String val111 = "";
                    String min = "";
                    String max = "";
                    final boolean isInc = cb.isInclude();
                    if (sel != null) {
                        if (sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("DstEntNet") || "IPHostNet".equalsIgnoreCase(sel)) {
                            val = cb.getValue1();
                            val11 = cb.getValue2();
                            final String[] minMaxArray = IPRange.getMinMaxForEntireNetwork(val, val11);
                            min = minMaxArray[0];
                            max = minMaxArray[1];
                        }
                        else if (sel.equalsIgnoreCase("SrcSetNodes") || sel.equalsIgnoreCase("DstSetNodes") || "IPHostNodes".equalsIgnoreCase(sel)) {
                            val = cb.getValue1();
                            val11 = cb.getValue2();
                            val111 = cb.getValue3();
                            final String[] testIPs = { val11, val111 };
                            if (!IPRange.checkAllIPInNet(testIPs, val)) {
                                final String errorMsg2 = "IPsnotinsamenetwork";
                                VWGenerateQueryHandler.vwLogger.write("errorMsg is " + errorMsg2);
                                throw new NetFlowClientException(errorMsg2);
                            }
                            final String network = IPRange.getNetwork(val, val11);
                            final String[] minMaxArray2 = IPRange.getMinMaxForSetOfNodes(network, val, val11, val111);
                            if (minMaxArray2 == null) {
                                final String errorMsg = "Invalid inputs for range";
                                VWGenerateQueryHandler.vwLogger.write("errorMsg is " + errorMsg);
                                throw new NetFlowClientException(errorMsg);
                            }
                            min = minMaxArray2[0];
                            max = minMaxArray2[1];
                        }
                        else if (sel.equalsIgnoreCase("Port") || sel.equalsIgnoreCase("TCP_FLAGS") || sel.equalsIgnoreCase("TOS")) {
                            val = cb.getValue1();
                        }
                        else if (sel != null && sel.equalsIgnoreCase("Protocol")) {
                            val = String.valueOf(ApiDBUtil.getInstance().getAllProtoID(cb.getValue1()));
                        }
                        else if (sel.equalsIgnoreCase("PortRange")) {
                            val = cb.getValue1();
                            val11 = cb.getValue2();
                            if (cb.getValue3() != null) {
                                val111 = cb.getValue3();
                            }
                        }
                        else if ("DSCP".equalsIgnoreCase(sel) || "DSCPIn".equalsIgnoreCase(sel) || "DSCPOut".equalsIgnoreCase(sel)) {
                            val = cb.getValue1();
                            final String customcritQuery = "select CODE_POINT from DscpMap where DSCP_NAME = ? ";
                            final LinkedList whereCri2 = new LinkedList();
                            whereCri2.add(val);
                            val = DBQueryUtil.getInstance().executeQueryForSingleValue(customcritQuery, whereCri2);
                        }
                        if (j > 0 && !val.equals("")) {
                            query.append(logicOp);
                        }
                        // IPv6 addresses are bound as the given string; IPv4 addresses as their
                        // numeric ID, one bind per placeholder including the threshold copy.
                        if (sel.equalsIgnoreCase("SrcAddr") && val != null && !val.equals("")) {
                            if (NetFlowUtil.ipv6Chk && !val.contains(".")) {
                                query.append(" (IPV6_SRC_ADDR ").append(isInc ? " = " : " != ");
                                query.append(" ? ");
                                whereCri.add(val);
                                if (thresholdID != 0L) {
                                    query.append(" OR IPV6_DST_ADDR= ?");
                                    whereCri.add(val);
                                }
                                query.append(") ");
                            }
                            else {
                                query.append(" (SRC_ADDR_ID ").append(isInc ? " = " : " != ").append(" ? ");
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                                if (thresholdID != 0L) {
                                    query.append(" OR DST_ADDR_ID =  ? ");
                                    whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                                }
                                query.append(") ");
                            }
                        }
                        else if (sel.equalsIgnoreCase("SrcName") && val != null && !val.equals("")) {
                            query.append(" ").append("(").append("SRC_NAME");
                            query.append(isInc ? " = " : " != ");
                            query.append("?");
                            whereCri.add(val);
                            if (thresholdID != 0L) {
                                query.append(" OR ").append("DST_NAME").append(" = ");
                                query.append("?");
                                whereCri.add(val);
                            }
                            query.append(") ");
                        }
                        else if (sel.equalsIgnoreCase("DstName") && val != null && !val.equals("")) {
                            query.append(" ").append("(").append("DST_NAME");
                            query.append(isInc ? " = " : " != ");
                            query.append("?");
                            whereCri.add(val);
                            if (thresholdID != 0L) {
                                query.append(" OR ").append("SRC_NAME").append(" = ");
                                query.append("?");
                                whereCri.add(val);
                            }
                            query.append(") ");
                        }
                        else if ((sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("SrcSetNodes")) && min != null && max != null) {
                            // Include binds min then max for min <= SRC_ADDR_ID <= max; exclude
                            // binds the same two for SRC_ADDR_ID < min OR SRC_ADDR_ID > max. A
                            // threshold binds another min and max pair for the destination.
                            query.append(isInc ? " (( SRC_ADDR_ID >= " : " (( SRC_ADDR_ID < ").append(" ? ").append(isInc ? " AND SRC_ADDR_ID <= " : " OR SRC_ADDR_ID >").append(" ? )");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                            if (thresholdID != 0L) {
                                query.append(" OR (DST_ADDR_ID >= ? AND DST_ADDR_ID <=  ? ) ");
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                            }
                            query.append(") ");
                        }
                        else if (("IPHostNet".equalsIgnoreCase(sel) || "IPHostNodes".equalsIgnoreCase(sel)) && min != null && max != null) {
                            // Client IP ranges bind min and max in that order, with the same
                            // include and exclude forms as address ranges.
                            query.append(isInc ? " (CLIENTIP >= " : " (CLIENTIP <").append(" ? ").append(isInc ? " AND CLIENTIP <= " : " OR CLIENTIP > ").append(" ? ) ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                        }
                        else if (sel.equalsIgnoreCase("DstAddr") && val != null && !val.equals("")) {
                            if (NetFlowUtil.ipv6Chk && !val.contains(".")) {
                                query.append(" (IPV6_DST_ADDR ").append(isInc ? " = " : " != ").append(" ? ");
                                whereCri.add(val);
                                if (thresholdID != 0L) {
                                    query.append(" OR IPV6_SRC_ADDR= ? ");
                                    whereCri.add(val);
                                }
                                query.append(") ");
                            }
                            else {
                                query.append(" (DST_ADDR_ID ").append(isInc ? " = " : " != ").append(" ? ");
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                                if (thresholdID != 0L) {
                                    query.append(" OR SRC_ADDR_ID = ? ");
                                    whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                                }
                                query.append(") ");
                            }
                        }
                        else if ((sel.equalsIgnoreCase("DstEntNet") || sel.equalsIgnoreCase("DstSetNodes")) && min != null && max != null) {
                            query.append(isInc ? " (( DST_ADDR_ID >= " : " (( DST_ADDR_ID < ").append(" ? ").append(isInc ? " AND DST_ADDR_ID <= " : " OR DST_ADDR_ID > ").append(" ? )");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                            if (thresholdID != 0L) {
                                query.append(" OR (SRC_ADDR_ID >= ? AND SRC_ADDR_ID <= ? )");
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                            }
                            query.append(") ");
                        }
                        else if (sel.equalsIgnoreCase("Application") && val != null && !val.equals("")) {
                            if (!val.equalsIgnoreCase("Any")) {
                                if (fromConv) {
                                    // For conversation callers the id list text comes from
                                    // getApplnID, which receives whereCri as well.
                                    query.append(" (APP_ID in (" + ApiDBUtil.getInstance().getApplnID(val, -1L, whereCri));
                                    query.append("))");
                                }
                                else {
                                    // Otherwise the lower-cased name is bound and compared with
                                    // LOWER(APP_NAME).
                                    query.append(" (LOWER(APP_NAME)").append(isInc ? "= " : "!= ");
                                    query.append(" ? ) ");
                                    whereCri.add(val.toLowerCase());
                                }
                            }
                            else {
                                // Any binds the lower-cased text any against APP_NAME.
                                query.append(" (APP_NAME !=  ? )");
                                whereCri.add(val.toLowerCase());
                            }
                        }
                        else if (sel.equalsIgnoreCase("Protocol") && val != null && !val.equals("")) {
                            query.append(" ( ").append(tab).append(".PROT_ID ");
                            if (val.contains(",")) {
                                query.append(isInc ? " not in ( " : " in ( ");
                            }
                            else {
                                query.append(isInc ? " in ( " : " not in ( ");
                            }
                            // One placeholder per protocol id: the first id is bound as the string
                            // it was split from and every later id as a Long, so "6,17" gives "in
                            // (  ?  , ? )" with binds "6" and 17.
                            final String[] protoArr = val.split(",");
                            whereCri.add(protoArr[0]);
                            query.append(" ? ");
                            for (int p = 1; p < protoArr.length; ++p) {
                                whereCri.add(Long.parseLong(protoArr[p]));
                                query.append(" , ?  ");
                            }
                            query.append(" )) ");
                        }
                        else if (sel.equalsIgnoreCase("Port") && val != null && !val.equals("")) {
                            // The same port is bound twice, first for PORT and then for DST_PORT.
                            query.append(" (").append(tab).append(isInc ? ".PORT = " : ".PORT != ").append(" ? ").append(" OR ").append(tab).append(isInc ? ".DST_PORT = " : ".DST_PORT != ").append(" ? ").append(") ");
                            whereCri.add(Long.parseLong(val));
                            whereCri.add(Long.parseLong(val));
                        }
                        else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null && !val11.equals("") && val111 != null && !val111.equals("")) {
                            if (!val111.equals("-1")) {
                                // With a protocol id the bind order is protocol, low, high, low,
                                // high, matching the placeholders from left to right.
                                query.append("( ").append(tab).append(".PROT_ID = ? ) and ");
                                whereCri.add(Long.parseLong(val111));
                            }
                            query.append(" ( ( ").append(tab).append(".PORT between ? and ? ");
                            whereCri.add(Long.parseLong(val));
                            whereCri.add(Long.parseLong(val11));
                            query.append(" ) OR ( ").append(tab).append(".DST_PORT between ? and ? ) )");
                            whereCri.add(Long.parseLong(val));
                            whereCri.add(Long.parseLong(val11));
                        }
                        else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null && !val11.equals("")) {
                            // Include binds low and high for PORT and again for DST_PORT; exclude
                            // binds the same four values but requires both ports outside the
                            // range.
                            if (isInc) {
                                query.append(" ( (").append(tab).append(".PORT between ? and ? ");
                                whereCri.add(Long.parseLong(val));
                                whereCri.add(Long.parseLong(val11));
                                query.append(" ) OR ( ").append(tab).append(".DST_PORT between ? and ?");
                                query.append("  ) ) ");
                                whereCri.add(Long.parseLong(val));
                                whereCri.add(Long.parseLong(val11));
                            }
                            else {
                                query.append(" ( (").append(tab).append(".PORT <  ? OR ").append(tab).append(".PORT > ? ");
                                whereCri.add(Long.parseLong(val));
                                whereCri.add(Long.parseLong(val11));
                                query.append(" ) AND ( ").append(tab).append(".DST_PORT <  ? OR ").append(tab).append(".DST_PORT > ?");
                                query.append("  ) ) ");
                                whereCri.add(Long.parseLong(val));
                                whereCri.add(Long.parseLong(val11));
                            }
                        }
                        else if (sel.equalsIgnoreCase("TOS") && val != null && !val.equals("")) {
                            // TOS and DSCP values are bound as longs, so a DSCP lookup that
                            // returned non-numeric text throws here and surfaces as
                            // IllegalArgumentException.
                            query.append(" (TOS ").append(isInc ? "= " : "!= ").append(" ? ) ");
                            whereCri.add(Long.parseLong(val));
                        }
                        else if (sel.equalsIgnoreCase("DSCP") && val != null && !val.equals("")) {
                            query.append(" (").append(dscpQueryCriteria).append(isInc ? " = " : " != ");
                            query.append(" ? ) ");
                            whereCri.add(Long.parseLong(val));
                        }
                        else if (sel.equalsIgnoreCase("TCP_FLAGS") && val != null && !val.equals("")) {
                            query.append(isInc ? " TCP_FLAGS in (" : " TCP_FLAGS not in (");
                            final byte tcpval = Byte.parseByte(val);
                            boolean delimAdder = false;
                            // Each byte 0 to 63 whose bits include all requested bits gets its own
                            // placeholder and bind; a requested value of 18 binds 16 values: 18,
                            // 19, 22, 23, 26, 27, 30, 31, 50, 51, 54, 55, 58, 59, 62 and 63.
                            for (byte tcpb = 0; tcpb < 64; ++tcpb) {
                                if ((byte)(tcpb & tcpval) == tcpval) {
                                    if (delimAdder) {
                                        query.append(",");
                                    }
                                    query.append(" ? ");
                                    whereCri.add(tcpb);
                                    delimAdder = true;
                                }
                            }
                            query.append(") ");
                        }
                        else if (sel.equalsIgnoreCase("NextHop") && val != null && !val.equals("")) {
                            // NEXTHOP is bound as the numeric ID of the given address.
                            query.append(isInc ? " (NEXTHOP = " : " (NEXTHOP != ").append(" ? ) ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("ClientIP") || "IPHost".equalsIgnoreCase(sel)) && val != null && !val.equals("")) {
                            query.append(" (CLIENTIP ");
                            query.append(isInc ? "= " : "!= ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                            query.append(" ? )");
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("ClientMAC") || sel.equalsIgnoreCase("Host")) && val != null && !val.equals("")) {
                            query.append(" (CLIENTMAC ");
                            query.append(isInc ? "= " : "!= ");
                            query.append(" ? )");
                            whereCri.add(val);
                        }
                        else if (sel != null && sel.equalsIgnoreCase("APMac") && val != null && !val.equals("")) {
                            query.append(" (APMAC = ? )");
                            whereCri.add(val);
                        }
                        else if (sel != null && sel.equalsIgnoreCase("NBARApplication") && val != null && !val.equals("")) {
                            Long appid = null;
                            if (StringUtils.isNumeric(val)) {
                                appid = Long.parseLong(val);
                            }
                            else {
                                appid = (Long) NetFlowCacheMgr.getSingletonInstance().getNameVsID().get(val);
                            }
                            query.append(" (NBAR_APP_ID ");
                            query.append(isInc ? " = " : " != ");
                            query.append(" ? ) ");
                            // A numeric value is bound as its long; a name not found in the cache
                            // binds -1.
                            whereCri.add((appid == null) ? -1L : appid);
                        }
                        else if (sel != null && sel.equalsIgnoreCase("NBAR_APP") && val != null && !val.equals("")) {
                            query.append(" (APP_NAME ");
                            query.append(isInc ? "= " : "!= ");
                            query.append(" ? )");
                            whereCri.add(val);
                        }
                        else if ("SSID".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                            query.append(" (LOWER(WIRELESS_SSID) ");
                            query.append(isInc ? "= " : "!= ");
                            query.append(" ? )");
                            whereCri.add(val.toLowerCase());
                        }
                        else if ("DSCPIn".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                            query.append(" (").append(DSCPIncrit).append(isInc ? " = " : " != ");
                            query.append(" ? ) ");
                            // DSCPIn and DSCPOut bind the looked-up code point as a string.
                            whereCri.add(val);
                        }
                        else if ("DSCPOut".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                            query.append(" (").append(DSCPOutcrit).append(isInc ? " = " : " != ");
                            query.append(" ? ) ");
                            whereCri.add(val);
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("TranslatedSRCIP") || sel.equalsIgnoreCase("TranslatedDSTIP")) && val != null && !val.equals("")) {
                            query.append(" ( ");
                            query.append(tab);
                            query.append((sel.equalsIgnoreCase("TranslatedSRCIP") ? ".XLATEDSRC_ADDR_ID" : ".XLATEDDST_ADDR_ID"));
                            query.append(isInc ? " = " : " != ");
                            query.append(" ? ) ");
                            // Translated addresses are bound as numeric IDs against the
                            // table-qualified column.
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                        }
                        else if ((sel.equalsIgnoreCase("SrcNetValue") || sel.equalsIgnoreCase("DstNetValue")) && val != null && !val.equals("")) {
                            query.append(" ( ");
                            query.append(sel.equalsIgnoreCase("SrcNetValue") ? "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))" : "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))");
                            query.append(" = ");
                            query.append("'");
                            query.append(VWUtil.getInstance().toIPAddrLongValue(val.substring(0, val.indexOf("/"))));
                            query.append("'");
                            query.append(" and ");
                            query.append(sel.equalsIgnoreCase("SrcNetValue") ? "SRC_MASK=" : "DST_MASK=");
                            query.append(" ? ");
                            whereCri.add(val.substring(val.indexOf("/") + 1, val.length()));
                            query.append(" ) ");
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("SrcAS") || sel.equalsIgnoreCase("DstAS"))) {
                            query.append(sel.equalsIgnoreCase("SrcAS") ? " SRC_AS" : " DST_AS");
                            query.append(isInc ? " = " : " != ");
                            query.append(" ? ");
                            // AS numbers are parsed as long and bound; the test carries no
                            // parentheses of its own.
                            whereCri.add(Long.parseLong(val));
                        }
                        VWGenerateQueryHandler.vwLogger.write("sel=" + sel + " val=" + val + " val11=" + val11 + " val111=" + val111);
                    }
                }
                // As in the plain-text version the tail " ) and " is written even when no
                // criterion added text; binds already added stay in whereCri.
                query.append(" ) and ");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return query.toString();
    }

  /**
   * Builds the report-profile filter for the device's profile and stores it in profHash under
   * reportFilterQuery, as an empty string when the profile has no entities. The text starts with
   * AND and wraps the entities in parentheses: they are joined by and when profileType is All and
   * by or when it is Any, while conditions inside one entity are always joined by and. Two
   * entities give AND (  ( E1 ) or ( E2 ) ). Exceptions inside the try are printed and leave
   * reportFilterQuery as it was.
   */
  private void getQueryForReportFilter(String index, String tName, ArrayList crit, String timeZone, HashMap profHash) {

          String dscpQueryCriteria = "TOS/4";
          StringBuffer query = new StringBuffer();
          // The entity lookup and the parse of index run before the try, so their exceptions reach
          // the caller instead of being printed.
          Vector entityVect = getHandler().getEntityListForReportProfile(Long.parseLong(index), timeZone,profHash);
          try {
              if (entityVect == null || entityVect.size() == 0) {
                  profHash.put("reportFilterQuery", "");
                  return;
              }

              query.append(" AND ( ");

              if (entityVect.size() > 1) 
                  query.append(" ( ");


              // orAndFlag is true at the start of each entity so its first condition gets no
              // leading and; each condition sets it false, so the next one in the same entity is
              // prefixed with and.
              boolean orAndFlag = true;

              for (int i = 0; i < entityVect.size(); i++) {

                  Hashtable entityHash = (Hashtable)entityVect.get(i);

                  String filterType = "";
                  ArrayList protocols = null;
                  Hashtable sourceHash = null;
                  Hashtable destHash = null;
                  ArrayList applications = null;
                  Hashtable dscpNames = null;

                  String includeType = " IN ";
                  String equalType = " = ";
                  String betWeenType = " BETWEEN ";

                  filterType =(String)entityHash.get("filtertype");

                  // An Exclude entity negates every operator it writes: IN becomes NOT IN, =
                  // becomes != and BETWEEN becomes NOT BETWEEN.
                  if (filterType.equalsIgnoreCase("Exclude")) {
                      includeType = " NOT IN ";
                      equalType  = " != ";
                      betWeenType = " NOT BETWEEN ";
                  }

                  // Entities after the first open with and ( when profileType is All or with or (
                  // when it is Any.
                  if (i > 0) {
                      if(((String)profHash.get("profileType")).equals("All"))
                          query.append(" and ("); 
                      else if (((String)profHash.get("profileType")).equals("Any"))
                          query.append(" or ("); 
                      orAndFlag = true;
                  }
                //                    Protocol is one of the entity of entityList
                if (entityHash != null && entityHash.size() > 0) {
                   if (entityHash.get("protocols") != null) {
                          protocols = (ArrayList) entityHash.get("protocols");
                          if(!orAndFlag)
                              query.append(" and ");

                          query.append( " (");
                          orAndFlag = false;
                          String protoStr = "";
                          // With criteria present, protocols are matched by PROTOCOLNAME,
                          // otherwise by PROT_ID, and getNames is told which form to produce
                          // through its third argument.
                          if (crit != null && crit.size() > 0) {
                              protoStr = getHandler().getNames(protocols, "protocols", false);
                              query.append("PROTOCOLNAME");
                          }
                          else  {
                              protoStr = getHandler().getNames(protocols, "protocols", true);
                              query.append("PROT_ID");
                          }
                              
                          query.append(includeType).append(protoStr).append(" )");
                      }

                      if (entityHash.get("sourcehash") != null) {
                          sourceHash = (Hashtable)entityHash.get("sourcehash");
                          String srcType = (String)sourceHash.get("type");

                          if (srcType.equals("srcsingle")) {
                              if(!orAndFlag)
                                  query.append(" and ");
                             orAndFlag = false;

                              // Single hosts are read from the host list; an empty or missing list
                              // writes no host condition, though orAndFlag has already been
                              // cleared.
                              ArrayList values = (ArrayList)sourceHash.get("host");
                              if (values != null && values.size() > 0) {
                                  query.append("( ");
                                  for (int j = 0; j < values.size(); j++) {
                               if (j > 0) query.append(" or ");
                               String resValue = (String)values.get(j);
                                      // Each listed host is joined with or; with IPv6 on, a value
                                      // without a dot is compared as a quoted, quote-doubled IPv6
                                      // string, otherwise as the numeric IPv4 ID.
                                      if (NetFlowUtil.ipv6Chk && !resValue.contains(".")) {
											query.append("IPV6_SRC_ADDR").append(equalType)
													.append("'").append(resValue.replace("'", "''")).append("'");
                                      } else {
											query.append("SRC_ADDR_ID").append(
													equalType).append(
													VWUtil.getInstance().toIPAddrLongValue(resValue));
                                      }
                           }
                                  query.append(" )");
                              }
                          } else if (srcType.equals("srcrange")) {
                              String fromHost = (String)sourceHash.get("fromhost");
                              String toHost = (String)sourceHash.get("tohost");
                              if(!orAndFlag)
                                  query.append(" and ");
                              orAndFlag = false;
                      // A host range uses BETWEEN on the numeric IDs of the two end hosts, both
                      // ends inclusive.
                      query.append("( SRC_ADDR_ID");
                      query.append(betWeenType).append(VWUtil.getInstance().toIPAddrLongValue(fromHost)).append(" and ").append
											(VWUtil.getInstance().toIPAddrLongValue(toHost)).append(" )");
                              
                          } else  if (srcType.equals("srcnetwork")) {
                      String networkIP = ((String)sourceHash.get("networkip")).toString();
                      String netMask = ((String)sourceHash.get("netmask")).toString();
                      long networkIPLong = Long.parseLong(Util.to_string(networkIP));
                      long netmaskLong = Long.parseLong(Util.to_string(netMask));
                      // A network is turned into its first and last address by IpRange, and those
                      // are compared with BETWEEN as quoted numbers.
                      IpRange iprange = new IpRange(networkIPLong, netmaskLong, true);
                      long fromIP = iprange.getMin();
                      long toIP = iprange.getMax();
                              if(!orAndFlag)
                                  query.append(" and ");
                          orAndFlag = false;
                      query.append("( SRC_ADDR_ID").append(betWeenType).
                       append("'").append(Long.toString(fromIP)).append("' and '").append(Long.toString(toIP)).append("' )");
                  }
                      }

                      if (entityHash.get("desthash") != null) {
                          destHash = (Hashtable)entityHash.get("desthash");
                          String destType = (String)destHash.get("type");

                          if (destType.equals("dstsingle")) {
                          if(!orAndFlag)
                                  query.append(" and ");
                             orAndFlag = false;

                              ArrayList values = (ArrayList)destHash.get("host");
                              if (values != null && values.size() > 0) {
                                  query.append("( ");
                                  for (int j = 0; j < values.size(); j++) {
                               if (j > 0) query.append(" or ");
                               String resValue = (String)values.get(j);
                                      if (NetFlowUtil.ipv6Chk && !resValue.contains(".")) {
											query.append("IPV6_DST_ADDR").append(equalType)
													.append("'").append(resValue.replace("'", "''")).append("'");
                                      } else {
											query.append("DST_ADDR_ID").append(
													equalType).append(
													 VWUtil.getInstance().toIPAddrLongValue(resValue));
                                      }
                           }
                                  query.append(" )");
                              }
                          } else if (destType.equals("dstrange")) {
                              String fromHost = (String)destHash.get("fromhost");
                              String toHost = (String)destHash.get("tohost");
                              if(!orAndFlag)
                                  query.append(" and ");
                              orAndFlag = false;
                              query.append("( DST_ADDR_ID").append(betWeenType).append(VWUtil.getInstance().toIPAddrLongValue(fromHost)).append(" and ").
									append(VWUtil.getInstance().toIPAddrLongValue(toHost)).append(" )");
                          }
                          else  if (destType.equals("dstnetwork")) {
                      String networkIP = ((String)destHash.get("networkip")).toString();
                      String netMask = ((String)destHash.get("netmask")).toString();
                      long networkIPLong = Long.parseLong(Util.to_string(networkIP));
                      long netmaskLong = Long.parseLong(Util.to_string(netMask));
                      IpRange iprange = new IpRange(networkIPLong, netmaskLong, true);
                      long fromIP = iprange.getMin();
                      long toIP = iprange.getMax();
                              if(!orAndFlag)
                                  query.append(" and ");
                              orAndFlag = false;
                 query.append("( DST_ADDR_ID").append(betWeenType).append("'").
                 append(Long.toString(fromIP)).append("' and '").
                 append(Long.toString(toIP)).append("' )");
                  }
                      }

                      // Applications follow the protocol rule: APP_NAME when criteria are present,
                      // APP_ID otherwise.
                      if (entityHash.get("applications") != null) {
                          applications = (ArrayList) entityHash.get("applications");
                          if(!orAndFlag)
                              query.append(" and ");
                          query.append(" (");
                          orAndFlag = false;
                          String appStr = "";
                          if (crit != null && crit.size() > 0) {
                              appStr = getHandler().getNames(applications, "applications", false);
                              query.append("APP_NAME");
                          }
                          else {
                              appStr = getHandler().getNames(applications, "applications", true);
                              query.append("APP_ID");
                          }
                              
                          query.append(includeType).append(appStr).append(" )");
                      }

                      if (entityHash.get("dscpnames") != null) {
                      dscpNames = (Hashtable) entityHash.get("dscpnames");
                          String dscpTosType = (String)dscpNames.get("type" );
                          ArrayList dscpList = (ArrayList)dscpNames.get("values");
                          String dscpStr = getHandler().getNames(dscpList);
                          if(!orAndFlag)
                              query.append(" and ");
                      orAndFlag = false;

                          // dscp compares TOS/4 and tos compares raw TOS with the listed values;
                          // any other type writes only the operator and the list.
                          if (dscpTosType.equals("dscp"))
                                  query.append("( ").append(dscpQueryCriteria);
                            else if (dscpTosType.equals("tos"))
                                      query.append("( TOS ");
                             query.append(includeType).append(dscpStr).append(" )");
                  }
              }//entity hash not null if end
              // With several entities the first one's opening is the extra parenthesis written
              // before the loop and later ones open with and ( or or (, so each is closed here; a
              // single entity needs no close of its own.
              if(entityVect.size() != 1)
                  query.append(")");
              }//for end

              // Closes the AND ( opened before the loop.
              query.append(")");
              profHash.put("reportFilterQuery",query.toString());
          }

      catch(Exception e) {
          e.printStackTrace();
      }//catch end
  }
    
	/*
	 * limit query method for VectorWise
	 */
	public static String getVWLimitQuery(StringBuilder query,
			String orderByClause, long startIndex, long range) {

		// Finishes a query built without its select keyword: prepends select, then adds the
		// order-by text and the paging. startIndex 0 uses fetch first range rows; otherwise offset
		// startIndex fetch next range, so startIndex 30 and range 10 return rows 31 to 40. The
		// builder passed in is changed in place as well as returned as a string.
		query.insert(0, "select ");
		if (startIndex == 0) {

			query.append(" ").append(orderByClause).append(" fetch first ")
					.append(range).append(" rows only");
		} else {

			query.append(" ").append(orderByClause).append(" offset ")
					.append(startIndex).append(" fetch next ").append(range)
					.append(" rows only");
		}

		vwLogger.write("Query : "+query);

		return query.toString();
	}
	
	public StringBuffer unionTopTenTblQuery(LinkedHashMap tables, String tempTable,                                           
			String type, String inout, String index, long startRow,
			long endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc,
			String srcDstNode, String tablePeriod, boolean isTShoot, ArrayList crit, boolean isBuss, boolean queryFlag, 
			long stH, long edH, long rows, boolean isDscpApp, boolean isDevice, boolean isReportFilter, boolean isAlert, 
			String var, String tZone, HashMap profHash, String isNBAR){
		// Defaults getWhat to ipaddress and passes a null user or cloud list.
		return this.unionTopTenTblQuery(tables, tempTable, type, inout, index, startRow, endRow, fromTime, toTime, isIPGroup,
			ipIsSrc, srcDstNode, tablePeriod, isTShoot, crit, isBuss, queryFlag, stH, edH, rows, isDscpApp, isDevice, 
			isReportFilter, isAlert, var, tZone, profHash, isNBAR,"ipaddress",null);
	}

	public StringBuffer unionTopTenTblQuery(LinkedHashMap tables, String tempTable,                                           
		String type, String inout, String index, long startRow,
		long endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc,
		String srcDstNode, String tablePeriod, boolean isTShoot, ArrayList crit, boolean isBuss, 
		boolean queryFlag, long stH, long edH, long rows, boolean isDscpApp, boolean isDevice, 
		boolean isReportFilter, boolean isAlert, String var, String tZone, HashMap profHash, 
		String isNBAR, String getWhat, String userCloudList ) {

		// Builds one top-ten query per table key and appends them with nothing between them;
		// buildNo 4010 and an empty highPri are passed for every table. An exception is printed
		// and the text built so far is returned.
		StringBuffer query = new StringBuffer();

		Iterator iter = tables.keySet().iterator();
		try {
			while (iter.hasNext()) {
				String tNames = (String) iter.next();

				String retQuery = generateTopTenQuery(type, tNames, inout, index,
						startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc,
						srcDstNode, tablePeriod, 4010L,
						"", isTShoot, crit, isBuss, null, queryFlag, stH, edH,
						isDscpApp, isDevice, isReportFilter, isAlert, var,
						tZone, profHash, isNBAR, getWhat, userCloudList);
				query.append(retQuery);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return query;
	}
	
	public StringBuffer unionTopWlcTenTblQuery(LinkedHashMap tables, String tempTable,                                           
			String type, String index, long startRow,
			long endRow, long fromTime, long toTime,  
			String tablePeriod, boolean isTShoot, ArrayList crit, 
			 long stH, long edH, long rows, String var, String timeZone, String inout, boolean snapshot, 
			 String critval, String critcol, boolean queryFlag, boolean isWlcApGrp,boolean isWlcSSIDGrp,
			 boolean isDevice)
			{
		// Builds one WLC top-ten query per table. isRaw becomes true once a TempRaw or WLCFlow
		// table is seen outside snapshot mode and is not reset for later tables. Exceptions are
		// printed and the text so far is returned.
		StringBuffer query = new StringBuffer();
		boolean isRaw = false;
		Iterator iter = tables.keySet().iterator();
		try {
			while (iter.hasNext()) {
				 	String tNames = (String) iter.next();
					if( (tNames.startsWith("TempRaw") || tNames.startsWith("WLCFlow")) && !snapshot )
						isRaw = true;
				 	
					String retQuery = generateTopWlcTenQuery(type, tNames,index,
						startRow, endRow, fromTime, toTime,
						tablePeriod, 4010L,
						"", isTShoot, crit,  var, stH, edH, timeZone, isRaw, 
						inout, snapshot, critval, critcol ,queryFlag,isWlcApGrp,isWlcSSIDGrp,isDevice  );
					query.append(retQuery);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return query;
		}
	
	/**
	 * Prepares the query for generating TopTen data
	 * @param type
	 * @param tNames actual table names
	 * @param index AP group id, device id or router id
	 * @param startRow
	 * @param endRow
	 * @param fromTime start time
	 * @param toTime end time
	 * @param buildNo
	 * @param highPri
	 * @param isTShoot
	 * @param crit
	 * @param logicOp
	 * @param queryFlag
	 * @param stH
	 * @param edH
	 * @param tZone
	 * @param isRaw
	 * @return the query string
	 */
	public String generateTopWlcTenQuery(String type, String tNames,String index,
			long startRow, long endRow, long fromTime, long toTime,
			String tablePeriod, long buildNo, String highPri,
			boolean isTShoot, ArrayList crit,  String logicOp,
			long stH, long edH, String tZone, boolean isRaw, String inout, boolean snapshot, 
			String critcol, String critval, boolean queryFlag,boolean isWlcApGrp,
			boolean isWlcSSIDGrp,boolean isDevice)
			{
		
		// Builds one WLC top-ten query: the inner select takes OCTETS and one entity column,
		// chosen by the prefix of type, as COLA, and the outer select sums octets per COLA,
		// largest first. The Mac type groups on AP MAC and client MAC together. endRow is the row
		// count of fetch first. A null or unmatched type returns just " select ".
		StringBuilder query = new StringBuilder();
		StringBuilder whereQry = new StringBuilder();
		String groupOrder = "";

		String applnName = NetFlowTables.applnNamesTable+".APP_ID";
		String applntbl = NetFlowTables.applnNamesTable;
	
	
	// Rows are picked by the AP MAC ids of an AP group or a device, and by RID otherwise; every
	// type branch continues the where clause with and.
	if (isWlcApGrp) {
		
		String apIds = AccessPointGroupConfig.getInstance().getApMacIds(index);
		whereQry.append (" where AP_MACID in (").append(apIds).append(")") ;
	}
	else if (isDevice) {
		String apIds = NetFlowDOBean.getInstance().getApIDs(Long.valueOf(index));
		whereQry.append (" where AP_MACID in (").append(apIds).append(")") ;
	}else{
		whereQry.append (" where RID= ").append(index);
	}
	

		query.append(" select ");
		if(type!= null){

	 if(type.startsWith("Application")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
			query.append("NBAR_APP_ID").append(" as COLA ").append("from ");
			// COLLECTION_TIME lies between two java.sql.Timestamp values printed in their toString
			// form, both ends inclusive.
			query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
			query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
			// The hour-of-day filter receives NetFlowUtil.dbType as its database argument, where
			// the non-WLC builders pass 3.
			query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
			
			// In snapshot mode one more column is fixed to a value; both the column and the value
			// are written into the text as given.
			if (snapshot) {
				query.append(" and ").append(critcol).append("=").append(critval);
				
			}
			// FLOW_DIRECTION is compared with inout as given, unquoted.
			query.append(" and FLOW_DIRECTION = ").append(inout);
			query.append(" )");    
			// The inner select becomes derived table topTenQuery1, grouped by COLA and ordered by
			// bytes, largest first.
			query.append(" as topTenQuery1 ");
			query.append(" group by COLA ");
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
			
		}else if(type.startsWith("Host")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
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
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}else if(type.startsWith("IPHost")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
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
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}
			else if(type.startsWith("SSID")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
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
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}
		else if(type.startsWith("APMac")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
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
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}
		else if(type.startsWith("Mac")){
			// Mac groups on the AP MAC and client MAC pair, so each row is one client on one
			// access point.
			query.append("  SUM(OCTETS) as n,COLA,COLB " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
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
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}
		else if(type.equalsIgnoreCase("DSCPIn")){
			// DSCPIn and DSCPOut need an exact, case-insensitive match, unlike the prefix tests
			// above; they report IP_DSCP and IP_DSCP_OUT.
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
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
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}
		else if(type.equalsIgnoreCase("DSCPOut")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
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
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}
 
		}
		vwLogger.write(" query for topwlc "+query.toString());
		return query.toString();
	}

    /* *
     * This method is for getting top conversation for TopTen,
     * one limit based query per table
     *
     * */

    public StringBuffer unionTopconvWlcTenTblQuery(LinkedHashMap tables , String tempTable, String type, String index, long startRow, long endRow, long fromTime, long toTime, final String tablePeriod, boolean isTShoot, ArrayList crit,long stH,long edH,long rows,String var, String timeZone,String grp, String inout,String getWhat, String entity, boolean isWlcApGrp,boolean isWlcSSIDGrp, boolean isDevice) {
   	 	// Builds one WLC conversation query per table and appends them; exceptions are printed and
   	 	// the text so far is returned.
   	 	StringBuffer query = new StringBuffer();
   	 	Iterator iter = tables.keySet().iterator();
   	 	try{
   	 		while ( iter.hasNext() ){
      	 		String tNames = (String) iter.next();
      	 		String retQuery = this.generateTopConvWlcTenQuery(type, tNames, index, startRow, endRow, fromTime, toTime, tablePeriod, isTShoot, crit, stH, edH, timeZone,grp, entity,getWhat,inout,isWlcApGrp,isWlcSSIDGrp,isDevice);
      	 		query.append(retQuery);
     		}
    	}catch(Exception e){ e.printStackTrace(); }
   	 	return query;
    }

    /** <p> used for generateWLCConTenQuery<p><br>
     *  <p><br>
     *  <p> RID -Means WLC Device ID <br>
     *  <p> TNames -Means WLC Table Names <br>
	 * <p><br>
     * @return the query for To WLC Bandwidth conversation
     */
    public String generateTopConvWlcTenQuery(String type, String tNames, String index, long startRow, long endRow, long fromTime, long toTime, final String tablePeriod, boolean isTShoot, ArrayList crit,long stH,long edH,String tZone,String grp,String entity,String getWhat,String inout,boolean isWlcApGrp,boolean isWlcSSIDGrp,boolean isDevice){
      	// Builds a WLC conversation query: the inner select renames client IP, AP MAC, client MAC,
      	// NBAR app, SSID and both DSCP columns, and the outer select sums octets. When getWhat and
      	// entity are both given the rows are limited to that one entity. The group by always lists
      	// all seven aliases, so with grp set each row is still one full combination and only the
      	// chosen column is returned, the others as null.
      	StringBuilder flowType = new StringBuilder();
      	StringBuilder query = new StringBuilder();
      	String t = tNames.toLowerCase();
      	StringBuilder co = new StringBuilder();
      	StringBuilder dir  = new StringBuilder();
      	StringBuilder ac   = new StringBuilder();
      	StringBuilder as   = new StringBuilder();
      	StringBuilder wclog = new StringBuilder();
      	StringBuilder wlid = new StringBuilder();
      	String orderListQry = "";
        String applnName    = NetFlowTables.applnNamesTable +".APP_ID";
      	String applntbl     = NetFlowTables.applnNamesTable ;
      	query.append("select ");
	    String  col = "";
	    if ( getWhat != null && entity != null) {
	    	// quotes in the value are doubled so they stay inside the SQL literal
	    	if ( "topapp".equalsIgnoreCase(getWhat) ) {
	    		col = " and  NBAR_APP_ID ='"+entity.replace("'", "''")+"' " ;
	    	} else if ( "topiphost".equalsIgnoreCase(getWhat) ) {
	    		// Client IP is compared as its numeric value written inside quotes.
	    		long val = VWUtil.toIPAddrLongValue(entity);
	    		col = " and  CLIENTIP ='"+val+"' ";
	    	}else if ( "tophost".equalsIgnoreCase(getWhat) ) {
	    		col = " and  CLIENTMAC ='"+entity.replace("'", "''")+"' ";
	    	}else if ( "topap".equalsIgnoreCase(getWhat) ) {
	    		col = " and  APMAC ='"+entity.replace("'", "''")+"' ";
	    	}else if ( "topssid".equalsIgnoreCase(getWhat) ) {
	    		col = " and  WIRELESS_SSID ='"+entity.replace("'", "''")+"' ";
	    	}else if ( "topdscp".equalsIgnoreCase(getWhat) && "0".equalsIgnoreCase(inout) ) {
	    		col = " and  IP_DSCP ='"+entity.replace("'", "''")+"' ";
	    	}else if ( "topdscp".equalsIgnoreCase(getWhat) && "1".equalsIgnoreCase(inout) ) {
	    		col = " and  IP_DSCP_OUT ='"+entity.replace("'", "''")+"' ";
	    	}
	    }
	    // grp picks the one column returned; an unknown grp leaves the select list empty after
	    // select.
	    if ( grp != null ) {
	    	if ( grp.equalsIgnoreCase("COLA")) {
	    		query.append("COLA,null as COLB,null as  COLC, null as COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
	    	}else if ( grp.equalsIgnoreCase("COLB")) {
	    		query.append("null as COLA,COLB,null as  COLC, null as COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
	    	}else if ( grp.equalsIgnoreCase("COLC")) {
	    		query.append("null as COLA,null as COLB,COLC, null as COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
	    	}else if ( grp.equalsIgnoreCase("COLD")) {
	    		query.append("null as COLA,null as COLB,null as  COLC, COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
	    	}else if ( grp.equalsIgnoreCase("COLE")) {
	    		query.append("null as COLA,null as COLB,null as  COLC, null as COLN, COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
	    	}
	    } else {
      	query.append("COLA,COLB,COLC,SUM(OCTETS) as n,COLN,COLE,COLF,COLG");
	    }
      	query.append(" from ");
      	// The inner select renames the WLC columns so both outer forms can refer to them by alias.
      	query.append("(select (CLIENTIP) as COLA, (APMAC) as COLB, CLIENTMAC as COLC,NBAR_APP_ID as COLN, WIRELESS_SSID as COLE, OCTETS, IP_DSCP_OUT as COLF, IP_DSCP as COLG from ");
      	query.append(tNames);
      	if ( isWlcApGrp ) {
      		String apIds = AccessPointGroupConfig.getInstance().getApMacIds(index);
      		query.append(" where AP_MACID in ("+apIds+")");
      	} else if(isDevice) {
    	   String apIds = NetFlowDOBean.getInstance().getApIDs(Long.valueOf(index));
    	   query.append(" where AP_MACID in ("+apIds+")");
        } else {
      		// index is parsed as a long for RID, and inout as an int below, so non-numeric values
      		// throw NumberFormatException.
      		query.append(" where RID= "+Long.parseLong(index.trim()));
      	}
      	query.append(" and COLLECTION_TIME between ");
      	query.append("'").append(new java.sql.Timestamp(fromTime)).append("'").append(" and ").append("'").append(new java.sql.Timestamp(toTime)).append("'");
      	query.append(" and FLOW_DIRECTION = "+Integer.parseInt(inout.trim()));
      	query.append(col);
      	query.append(" ) ");
      	query.append("AS conDetail1 ");
      	query.append(" group by COLA, COLB, COLC, COLN,COLE,COLF,COLG ");
      	// endRow is the row count of fetch first, with bytes largest first.
      	query.append(" order by n desc fetch first ").append(endRow).append(" rows only");
      	this.vwLogger.write(" query for topwlcconv "+query.toString());
		return query.toString();
	}

    /**
     * Same as the full form, with getWhat "ipaddress" and no user/cloud list.
     *
     * @param inout - Whether the type is based on source interface or destination interface
     * @param index - device ID to be matched
     * @param srcDstNode - address column to group on
     * @return the query
     */
    public String generateTopTenQuery(String type, String tNames, String inout, String index, long startRow, long endRow, long fromTime, long toTime, final boolean isIPGroup, final String ipIsSrc, final String srcDstNode, final String tablePeriod, long buildNo, final String highPri, boolean isTShoot, ArrayList crit,boolean isBuss,String logicOp,boolean queryFlag,long stH,long edH,boolean isDscpApp,boolean isDevice,boolean isReportFilter, boolean isAlert,String var ,String tZone,final HashMap profHash,final String isNBAR){
    	return generateTopTenQuery(  type,  tNames,  inout,  index,  startRow,  endRow,  fromTime,  toTime,   isIPGroup,  ipIsSrc,  srcDstNode,  tablePeriod,  buildNo,  highPri,  isTShoot,  crit, isBuss, logicOp, queryFlag, stH, edH, isDscpApp, isDevice, isReportFilter, isAlert, var , tZone, profHash, isNBAR, "ipaddress",null );
    }


	/**
	 * Builds one top-ten query without its select keyword and hands it to getVWLimitQuery, except
	 * in DSCP-application mode, which writes select itself, orders by COLA and adds no paging. The
	 * type picks the grouped column: protocol, TOS or DSCP, source or destination network, user or
	 * cloud names, an address, or the application. The where clause is the interface filter, the
	 * report-profile filter, the criteria and the date range with the hour filter, in that order.
	 */
	public String generateTopTenQuery(String type, String tNames, String inout, String index, long startRow, long endRow, long fromTime, long toTime, final boolean isIPGroup, final String ipIsSrc, final String srcDstNode, final String tablePeriod, long buildNo, final String highPri, boolean isTShoot, ArrayList crit,boolean isBuss,String logicOp,boolean queryFlag,long stH,long edH,boolean isDscpApp,boolean isDevice,boolean isReportFilter, boolean isAlert,String var ,String tZone,final HashMap profHash,final String isNBAR,String getWhat,String userCloudList){
        StringBuilder query =new StringBuilder();
        String srcNetwork = "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))";
        String dstNetwork = "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))";
        String dscpTos = "TOS/4";
        String srcMask = "SRC_MASK";
        String dstMask = "DST_MASK";
        String tNa = tNames.toLowerCase();
        StringBuilder fromQry = new StringBuilder();
        final StringBuilder whereQry = new StringBuilder();
        final StringBuilder grpByQry = new StringBuilder();
        String orderListQry = "";
        boolean critChk = false;
        String applnName = NetFlowTables.applnNamesTable +".APP_NAME";
        String applnNamePort = NetFlowTables.applnNamesTable;
        String protName = NetFlowTables.protoMapTable+".PROTOCOLNAME";
        // critChk decides whether application and protocol come from the names tables, which are
        // then joined, or from the flow table's id columns.
        if(crit != null && crit.size()>0) {
            critChk = true;
        }
        // Runs before any profHash flag is read further down.
        if(isReportFilter && critChk) {
            getHandler().doesAppProtExist(index, profHash);
        }

        if ( type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
             dscpTos = "TOS";
        }
        // Without criteria the application column is APP_ID, or NBAR_APP_ID when isNBAR is "true",
        // ports come from the flow table and protocols are PROT_ID.
        if(!critChk){
            applnNamePort = tNames;
            applnName ="APP_ID";
            if ("true".equals(isNBAR)) {
            	applnName ="NBAR_APP_ID";
            }
            protName = "PROT_ID";
        }
        if(isDscpApp) {
            query.append(" select ");
        }
        String res1 = "";

		// A null logicOp becomes empty so criteriaQuery can write it between criteria; res1 stays
		// "" when there are no criteria.
		if(crit!=null && crit.size()>0){
		    if(logicOp == null){
			logicOp = "";
		    }
		    res1 = this.criteriaQuery(crit, tNames,logicOp);
		}

        grpByQry.append(" group by ");
        if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT")) {
        	// Protocol types group on the protocol column and also return it as COLB through max.
        	query.append("  SUM(OCTETS) as n, ").append(protName).append(" as COLA,  max(").append(protName).append(") as COLB ");
        	fromQry.append(" from ").append(tNames);
            whereQry.append(" where ");
            if (critChk){
                fromQry.append("," + NetFlowTables.protoMapTable + "," + NetFlowTables.applnNamesTable + " ");
                whereQry.append(NetFlowTables.applnNamesTable+".PROT_ID = "+ NetFlowTables.protoMapTable+".PROT_ID and "+ NetFlowTables.applnNamesTable +".APP_ID = ");
                whereQry.append(tNames).append(".APP_ID and ");
            }
            grpByQry.append(protName);
        }
        else if (!(type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT") ) || isTShoot) {
          if (!(type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT"))) {
        	if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT")) {
        		query.append(" sum(OCTETS) as n, ").append(dscpTos).append(" AS COLA, ");
        		grpByQry.append(dscpTos);
        		if (!isDscpApp) {
        			query.append("max(").append(dscpTos).append(") AS COLB ");
        		}
        	} else if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
        		query.append(" sum(OCTETS) as n, ").append(srcNetwork).append(" AS COLA, ").append(srcMask).append("  AS COLB ");
        		grpByQry.append(srcNetwork).append(", ").append(srcMask);
        	} else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
        		query.append(" sum(OCTETS) as n, ").append(dstNetwork).append(" AS COLA, ").append(dstMask).append("  AS COLB ");
        		grpByQry.append(dstNetwork).append(", ").append(dstMask);
        	} else if ("UserOUT".equalsIgnoreCase(userCloudList)) {
        		query.append(" sum(OCTETS) as n, SRC_NAME AS COLA, max(SRC_NAME) AS COLB ");
        		grpByQry.append("SRC_NAME");
        	} else if ("CloudIN".equalsIgnoreCase(userCloudList)) {
        		query.append(" sum(OCTETS) as n, SRC_NAME AS COLA, SRC_CATEGORY AS COLB ");
        		grpByQry.append("SRC_NAME,SRC_CATEGORY");
        	} else if ("UserIN".equalsIgnoreCase(userCloudList)) {
        		query.append(" sum(OCTETS) as n, DST_NAME AS COLA, max(DST_NAME) AS COLB ");
        		grpByQry.append("DST_NAME");
        	} else if ("CloudOUT".equalsIgnoreCase(userCloudList)) {
        		query.append(" sum(OCTETS) as n, DST_NAME AS COLA, DST_CATEGORY AS COLB ");
        		grpByQry.append("DST_NAME,DST_CATEGORY");
        	} else {
        		// Default address grouping: srcDstNode names the column, and
        		// getAddressColForSelQuery turns it into SRC_NAME or DST_NAME for dnsname; the
        		// address is selected as COLA and again through max as COLB.
        		query.append(" sum(OCTETS) as n, ").append(getAddressColForSelQuery(getWhat, "DST_ADDR_ID".equalsIgnoreCase(srcDstNode.trim()), srcDstNode)).append(" AS COLA, ").append(" max(").append(getAddressColForSelQuery(getWhat, "DST_ADDR_ID".equalsIgnoreCase(srcDstNode.trim()), srcDstNode)).append(") AS COLB ");
        		grpByQry.append(getAddressColForSelQuery(getWhat, "DST_ADDR_ID".equalsIgnoreCase(srcDstNode.trim()), srcDstNode));
        		if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
        			if (srcDstNode.equalsIgnoreCase("SRC_ADDR_ID")) {
        				query.append(",IPV6_SRC_ADDR");
        				grpByQry.append(",IPV6_SRC_ADDR");
        			} else {
        				query.append(",IPV6_DST_ADDR");
        				grpByQry.append(",IPV6_DST_ADDR");
        			}
        			query.append(" AS COLIPV6");
        		}
        	}
        	
        	// When the criteria text mentions APP_NAME the application is added as COLC and the
        	// names table is joined.
        	if (res1!=null&& res1.indexOf("APP_NAME")!=-1) {
				query.append(" , max(").append(applnName).append(") as COLC ");
				fromQry.append(" from ").append(tNames);
				whereQry.append(" where ");
				if (critChk) {
					fromQry.append(", " + NetFlowTables.applnNamesTable + " ");
					whereQry.append(NetFlowTables.applnNamesTable+".APP_ID = ").append(tNames).append(".APP_ID and ");
				}
			}else if(isDscpApp){
			    // DSCP-application mode adds the application as COLB and to the group by, giving
			    // one row per DSCP value and application.
			    query.append(applnName).append(" as COLB ");
			    fromQry.append("from ").append(tNames).append(" ");
			    if(critChk){
				fromQry.append("," + NetFlowTables.applnNamesTable);
				whereQry.append(" where  " + NetFlowTables.applnNamesTable +".APP_ID = ").append(tNames).append(".APP_ID and ");
			    }else{
				whereQry.append(" where ");
			  }
			  grpByQry.append(", ").append(applnName);
			}else{
			    fromQry.append(" from ").append(tNames);
			    whereQry.append(" where ");
			    // For report filters the names table is joined when the profile filters on
			    // applications or protocols, and the protocol table too when it filters on
			    // protocols; each Boolean is unboxed, so a missing flag throws
			    // NullPointerException.
			    if(isReportFilter && critChk){
				if((Boolean)profHash.get("applicationFlagForFilter")){
				    fromQry.append("," + NetFlowTables.applnNamesTable);
				    whereQry.append(tNames).append(".APP_ID = " + NetFlowTables.applnNamesTable +".APP_ID and ");
				}
				if((Boolean)profHash.get("protocolFlagForFilter")){
				    if(!(Boolean)profHash.get("applicationFlagForFilter")){
					fromQry.append("," + NetFlowTables.applnNamesTable);
					whereQry.append(tNames).append(".APP_ID = " + NetFlowTables.applnNamesTable +".APP_ID and ");
				    }
					fromQry.append("," + NetFlowTables.protoMapTable);
					whereQry.append(NetFlowTables.protoMapTable + ".PROT_ID="+ NetFlowTables.applnNamesTable +".PROT_ID and ");
				}
			    }

				// User lists keep rows whose category is the text 'null'; cloud lists keep the
				// others.
				if("UserOUT".equalsIgnoreCase(userCloudList)){
				      whereQry.append(" SRC_CATEGORY='null' and ");
				}else if("UserIN".equalsIgnoreCase(userCloudList)){
				      whereQry.append(" DST_CATEGORY='null' and ");
				}else if("CloudIN".equalsIgnoreCase(userCloudList)){
				      whereQry.append(" not (SRC_CATEGORY='null') and ");
				}else if("CloudOUT".equalsIgnoreCase(userCloudList)){
				      whereQry.append(" not (DST_CATEGORY='null') and ");
				}
			}
          } else {
        	// Troubleshooting application view: groups on the application and returns the largest
        	// port as COLB.
        	query.append("  SUM(OCTETS) as n, ").append(applnName).append(" as COLA,");
            query.append(" max(").append(applnNamePort).append(".PORT) as COLB ");
            fromQry.append(" from ").append(tNames);
            whereQry.append(" where ");
            if (critChk){
                fromQry.append("," + NetFlowTables.applnNamesTable+" ");
                whereQry.append(NetFlowTables.applnNamesTable+".APP_ID = ").append(tNames).append(".APP_ID and ");
            }
            grpByQry.append(applnName);
          }
        }else	{
        	// Application types: the names table, and for protocol-filtered reports the protocol
        	// table, are placed before the flow table in the from list.
        	query.append("  SUM(OCTETS) as n, ").append(applnName).append(" as COLA, ");
            query.append("max(").append(applnNamePort).append(".PORT) as COLB ");
            fromQry.append(" from ");
            whereQry.append(" where ");
            if (critChk){
                fromQry.append(" " + NetFlowTables.applnNamesTable+",");
                whereQry.append(NetFlowTables.applnNamesTable+".APP_ID = ").append(tNames).append(".APP_ID and ");
                if (isReportFilter && (Boolean)profHash.get("protocolFlagForFilter")) {
                    fromQry.append(" " + NetFlowTables.protoMapTable + ",");
                    whereQry.append(NetFlowTables.protoMapTable + ".PROT_ID=" + NetFlowTables.applnNamesTable + ".PROT_ID and ");
                }
            }
            fromQry.append(tNames);
            grpByQry.append(applnName);
        }
                /*Here index = device id  a string to account for the case where device is = -1*/

		query.append(fromQry.toString());
		// Any index but -1 filters the interface column by a device list, business view, report
		// profile or the index itself; -1 takes the device-list clause for -1, which ends in and.
		if ( ! (index.equals("-1")) ) {

            // topEndPoints matches the index on either interface: ( inout clause OR
            // other-interface = index ).
            if (var.equalsIgnoreCase("topEndPoints")){
                whereQry.append(" (");
            }
            if (isDevice) 
            {
            	whereQry.append(inout).append(getHandler().getQueryForDeviceList(Long.parseLong(index)));
            }
            else if(isBuss)
                whereQry.append(inout).append(getHandler().getQueryForBussView(Long.parseLong(index)));
            else if(isReportFilter) {
                whereQry.append(inout);
                // The interface clause is also stored in profHash, where getTheTotal later reads
                // it.
                profHash.put("reportFilterInterfaceQuery", getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
                whereQry.append((String)profHash.get("reportFilterInterfaceQuery"));
            }
            else
                whereQry.append(inout).append(" = '").append(Long.parseLong(index.trim())).append("' ");
            if (var.equalsIgnoreCase("topEndPoints")){
                whereQry.append(" OR ");
                if (inout.equalsIgnoreCase("SRC_IF"))
                    whereQry.append(" DST_IF ");
                else
                    whereQry.append(" SRC_IF ");
                whereQry.append(" = '").append(Long.parseLong(index.trim())).append("' ) ");
            }
	    } else {
		    whereQry.append(inout).append(getHandler().getQueryForDeviceList(-1L)).append(" and ");
	    }


        if (isReportFilter) {
            // getQueryForReportFilter places its text in profHash, from where it is appended here;
            // it starts with AND or is empty.
            getQueryForReportFilter(index,tNa,crit,tZone,profHash);
            whereQry.append(profHash.get("reportFilterQuery"));
        }


		// res1 already ends in and, so the date range can follow it directly; with no criteria a
		// bare and is written instead.
		if (res1!=null && !(index.equals("-1"))){
			whereQry.append(" and ").append(res1);
		} else if (!(index.equals("-1"))) { // for -1 the device list clause already ends with " and "
			whereQry.append(" and");
		} else if (res1 != null) {
			whereQry.append(res1);
		}

		whereQry.append(" COLLECTION_TIME between '");

		whereQry.append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
		// Same default as elsewhere: a set start with an end of 0 becomes end 2400.
		if(stH != 0 && edH == 0){
		    edH=2400;
		}
		whereQry.append(TimeZoneUtil.getStEdTimeForFilter(stH,edH,queryFlag,"COLLECTION_TIME",tZone,(short) 3));
	    query.append(whereQry.toString());

	    // DSCP-application queries order by the DSCP value and return without paging; the others
	    // order by bytes, largest first.
	    if(isDscpApp)
		orderListQry = " order by COLA ";
	    else
		orderListQry = " order by n desc ";
	    query.append(grpByQry.toString());

	    if(isDscpApp)
		return query.append(orderListQry).toString();
	    else
		return VWGenerateQueryHandler.getVWLimitQuery(query,orderListQry,startRow,endRow);
   	}

    /**
     * Sums octets for the current raw table of the device in the time range; with no current table
     * the total is 0. The single table is wrapped in a map so the map-based overload does the
     * work.
     */
    public float getTheTotal(String index, String totalInOut, long fromTime,long toTime, final boolean isBuss, final boolean isDevice, boolean isReportFilter, long stH,long edH,boolean queryFlag, String tZone, HashMap profHash) {
        LinkedHashMap tnames = new LinkedHashMap();
        String t = GenerateQuery.getInstance().getCurrentNetFlowRaw(index,fromTime,toTime,isBuss,isDevice, isReportFilter);
        if (t == null) {
            return 0;
        }
        tnames.put(t,"4010");
        return getTheTotal(tnames,index,totalInOut,fromTime,toTime,isBuss,isDevice,isReportFilter,stH,edH,queryFlag,tZone,profHash);
    }

    /**
     * WLC variant: the current WLC raw table for the device is summed with a null profile hash, so
     * isReportFilter must be false here, since the overload reads profHash flags when it is set.
     */
    public float getWlcTotal(String index, String totalInOut, long fromTime,long toTime, final boolean isBuss, final boolean isDevice, boolean isReportFilter, long stH,long edH,boolean queryFlag, String tZone) {
        LinkedHashMap tnames = new LinkedHashMap();
        Vector tblVec= new Vector();
        tblVec.add(index);
        String t = GenerateQuery.getInstance().getCurrentWlcRaw(tblVec,fromTime,toTime);
        if (t == null) {
            return 0;
        }
        tnames.put(t,"4010");
        return getTheTotal(tnames,index,totalInOut,fromTime,toTime,isBuss,isDevice,isReportFilter,stH,edH,queryFlag,tZone,null);
    }

	/**
	 * Runs one sum(OCTETS) query per table and adds the results. Report filtering joins the names
	 * and protocol tables as the profile needs and replaces queryFlag, stH and edH with the
	 * profile's values, so reportFilterQueryFlag, repStH and repEdH must be present in profHash. A
	 * null map gives 0.
	 */
	public float getTheTotal(LinkedHashMap totalTables,String index,String totalInOut,long fromTime,long toTime,boolean isBuss,boolean isDevice,boolean isReportFilter, long stH, long edH, boolean queryFlag, String tZone, HashMap profHash) {
		float totalOctets = 0;
		if (totalTables != null) {
			Iterator iter = totalTables.keySet().iterator();
			while (iter.hasNext()) {
				String tab = (String)iter.next();
				StringBuffer query = new StringBuffer();
				query.append("select sum(OCTETS) from ").append(tab);
				
				//For report filtering
				if (isReportFilter) {
					if ((Boolean) profHash.get("applicationFlagForFilter")) {
						query.append(","+NetFlowTables.applnNamesTable);
					}
					if ((Boolean) profHash.get("protocolFlagForFilter")) {
						if (!((Boolean) profHash.get("applicationFlagForFilter"))) {
							query.append(","+NetFlowTables.applnNamesTable);
						}
						query.append(" ,"+NetFlowTables.protoMapTable);
					}
				}
				//End report filtering
				
				query.append(" where ");
				
				//For report filtering
				if (isReportFilter) {
					if ((Boolean) profHash.get("applicationFlagForFilter")) {
						query.append(NetFlowTables.applnNamesTable+".APP_ID = ").append(tab).append(".APP_ID and ");
					}
					if ((Boolean) profHash.get("protocolFlagForFilter")) {
						if (!((Boolean) profHash.get("applicationFlagForFilter"))) {
							query.append(NetFlowTables.applnNamesTable+".APP_ID = ").append(tab).append(".APP_ID and ");
						}
						query.append(" "+NetFlowTables.applnNamesTable+".PROT_ID = "+NetFlowTables.protoMapTable+".PROT_ID and ");
					}
				}
				//End report filtering
				
				if(!index.equals("-1")){
					// The interface filter is a business view, device list, stored profile clause
					// or the quoted index; the profile clause is followed by the profile query
					// rather than by and.
					query.append(totalInOut);
					if(isBuss) {
						query.append(getHandler().getQueryForBussView(Long.parseLong(index)));
					} else if(isDevice){
						query.append(getHandler().getQueryForDeviceList(Long.parseLong(index)));
					} else if (isReportFilter){
						query.append((String) profHash.get("reportFilterInterfaceQuery"));
					} else {
						query.append(" = '").append(quoteLiteral(index)).append("' ");
					}
					if (!isReportFilter) {
						query.append(" and");
					}
				} else{
					query.append(totalInOut).append(getHandler().getQueryForDeviceList(-1L)).append(" and");
				}
				
				//For report filtering
				if (isReportFilter) {
					query.append((String) profHash.get("reportFilterQuery"));
					queryFlag = (Boolean) profHash.get("reportFilterQueryFlag");
					query.append(" and");
					stH = (Long) profHash.get("repStH");
					edH = (Long) profHash.get("repEdH");
				}
				//End report filtering
				
				query.append(" COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
				if(stH != 0 && edH == 0) {
					edH = 2400;
				}
				query.append(TimeZoneUtil.getStEdTimeForFilter(stH,edH,queryFlag,"COLLECTION_TIME",tZone,(short) 3));
				vwLogger.write("VectrorWise : getTheTotal() : "+query.toString());
				// getFloat returns this table's sum, which is added to the running total.
				totalOctets += DBQueryUtil.getInstance().getFloat(query.toString(),true,null);
				// A tempraw table is handed to vwDrop as a view once its sum is read.
				if(tab != null && tab.toLowerCase().startsWith("tempraw")) {
					vwDrop("view", tab);
				}
			}
		}
		return totalOctets;
	}

	public StringBuffer unionConvTblQuery(LinkedHashMap tables,String tempTable,String tablePeriod,String inout,String index,String ipIsSrc,String whereStr,String entity,long startRow,long endRow,long fromTime,long toTime,String grp,String type,boolean isIPGroup,boolean isBuss,long rows,boolean isNetwork,boolean isDevice, long stH, long edH, boolean queryFlag,boolean isReportFilter, String tZone, HashMap profHash, String isNBAR ){
		
		// Defaults getWhat and entityType to ipaddress and passes no user or cloud list.
		return unionConvTblQuery(tables,tempTable,tablePeriod,inout,index,ipIsSrc,whereStr,entity,startRow,endRow,fromTime,toTime,grp,type,isIPGroup,isBuss,rows,isNetwork,isDevice,stH,edH,queryFlag,isReportFilter,tZone,profHash,isNBAR,"ipaddress",null,"ipaddress");
	}
	
	public StringBuffer unionConvTblQuery(LinkedHashMap tables,String tempTable,String tablePeriod,String inout,String index,String ipIsSrc,String whereStr,String entity,long startRow,long endRow,long fromTime,long toTime,String grp,String type,boolean isIPGroup,boolean isBuss,long rows,boolean isNetwork,boolean isDevice, long stH, long edH, boolean queryFlag,boolean isReportFilter, String tZone, HashMap profHash, String isNBAR, String getWhat, ArrayList userCloudList, String entityType){
			// One conversation query per table, appended with nothing between them; each map value
			// must be a numeric build number. whereStr is rewritten for protocol and IPv6 cases
			// and keeps the new value for later tables. Network conversations go to
			// generateConversationNetworkQuery.
			StringBuffer query = new StringBuffer();
			Iterator iter = tables.keySet().iterator();
			while (iter.hasNext()) {
				String tNames = (String)iter.next();
				tNames.toLowerCase();
				long buildNo =  Long.parseLong((String)tables.get(tNames));
				if(type.equalsIgnoreCase("ProtocolIN")||type.equalsIgnoreCase("ProtocolOUT")){
					whereStr = " PROT_ID ";
				}else if(!("dnsname".equalsIgnoreCase(entityType)) && (NetFlowUtil.ipv6Chk && entity != null && !entity.contains("."))){
					if(type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("SourceOUT")){
						whereStr = " IPV6_SRC_ADDR ";
					}else if(type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")){
						whereStr = " IPV6_DST_ADDR ";
					}
				}
				if(!isNetwork) {
					query.append(generateConversationQuery(tablePeriod,tNames,inout,index,ipIsSrc,buildNo,whereStr,entity,startRow,endRow,fromTime,toTime,grp,type,isIPGroup,"",isBuss,isDevice,stH,edH,queryFlag,isReportFilter,tZone,profHash,isNBAR,getWhat,userCloudList,entityType));
				}else {
					query.append(generateConversationNetworkQuery(tablePeriod,tNames,inout,index,ipIsSrc,buildNo,whereStr,entity,startRow,endRow,fromTime,toTime,grp,type,isIPGroup,"",isBuss,stH,edH,queryFlag,isReportFilter,tZone,profHash));
				}
			}
			vwLogger.write("unionConvTblQry : "+query.toString());
			return query;
	}

	public String generateConversationQuery(String tablePeriod,String tab,String inout,String index,String ipIsSrc,long buildNo,String whereStr,String entity,long startRow,long endRow,long fromTime,long toTime,String grp,String type,boolean isIPGroup,String highPri,boolean isBuss,boolean isDevice, long stH, long edH, boolean queryFlag ,boolean isReportFilter, String tZone, HashMap profHash, String isNBAR){
		// Defaults getWhat and entityType to ipaddress with no user or cloud list.
		return generateConversationQuery(tablePeriod,tab,inout,index,ipIsSrc,buildNo,whereStr,entity,startRow,endRow,fromTime,toTime,grp,type,isIPGroup,highPri,isBuss,isDevice,stH,edH,queryFlag,isReportFilter,tZone,profHash,isNBAR,"ipaddress",null,"ipaddress");
	}
	
	public String generateConversationQuery(String tablePeriod,String tab,String inout,String index,String ipIsSrc,long buildNo,String whereStr,String entity,long startRow,long endRow,long fromTime,long toTime,String grp,String type,boolean isIPGroup,String highPri,boolean isBuss,boolean isDevice, long stH, long edH, boolean queryFlag ,boolean isReportFilter, String tZone, HashMap profHash, String isNBAR, String getWhat , ArrayList userCloudList, String entityType){
		// Builds a conversation query without its select keyword and passes it to getVWLimitQuery
		// ordered by bytes. Every grp branch returns the same aliases in the same order (COLA to
		// COLH, n, the ASA and rate columns, the IPv6 pair, COLX and COLY) and fills those it does
		// not group on with max(-100), so callers read fixed positions. A user or cloud list
		// forces getWhat to dnsname and filters on the named column.
		String userCloudColumn = null;
		String userCloudName = null;
		String cloudCategory = null;
		if(userCloudList != null) {
			userCloudColumn = (String) userCloudList.get(0);
			userCloudName = (String) userCloudList.get(1);
			if (userCloudList.size() == 3){
				cloudCategory = (String) userCloudList.get(2);
			}
			getWhat = "dnsname";
		}
		StringBuilder query  = new StringBuilder();
		String dscpTos = "TOS/4";
		if(type.equalsIgnoreCase("TosIN")||type.equalsIgnoreCase("TosOUT")) {
			dscpTos = "TOS";
		}
		String tNa = tab.toLowerCase();
		// For report filters the profile clause and the interface clause are refreshed in profHash
		// before they are read below.
		if(isReportFilter) {
			getQueryForReportFilter(index, tNa, null, tZone, profHash);
			profHash.put("reportFilterInterfaceQuery", getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
		}

		String applnName = NetFlowTables.applnNamesTable+".APP_NAME";
		String protN =  NetFlowTables.applnNamesTable+".PROT_ID" ;
		String generalNullList = "";
		boolean isEntityApp= false;
		// Only an application conversation with an entity keeps names-table columns and the join;
		// NBAR mode uses NBAR_APP_ID instead.
		if(	(type.equalsIgnoreCase("ApplicationIN")||type.equalsIgnoreCase("ApplicationOUT")) && entity != null && !entity.equals("")  ) {
			isEntityApp = true;
		}
		if("true".equalsIgnoreCase(isNBAR)){
		
			applnName = "NBAR_APP_ID";
		}else if(!isEntityApp) {
			applnName =  "APP_ID" ;
			protN =  "PROT_ID" ;
		}
		if(NetFlowUtil.asaChk) {
			generalNullList = ", max(-100) as COLI, max(-100) as COLJ, max(-100) as COLK, max(-100) as COLL";
			NetFlowUtil.asaChk = true;
		}
		// In grouped branches fRate and COLNBR are filled with max(-100); with ASA on, four
		// translated-address columns come first.
		generalNullList = generalNullList +  ", max(-100) as fRate, max(-100) as COLNBR ";

		StringBuilder frmQry = new StringBuilder();
		StringBuilder whereQry = new StringBuilder();
		StringBuilder grpByQry = new StringBuilder();
		if(grp != null) {
			if(grp.equalsIgnoreCase("COLA")) {
				query.append(" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, max(-100) as COLB,max(-100) as  COLC, max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n,  max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH");
				query.append(generalNullList);
				grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" ");
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(",IPV6_SRC_ADDR as COLIPV6SRC, max(-100) as COLIPV6DST ");
					grpByQry.append(", IPV6_SRC_ADDR");
				}
				query.append(",max(-100) as COLX , max(-100) as COLY ");
			}else if(grp.equalsIgnoreCase("COLB")) {
				query.append(" max(-100) as COLA , "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, max(-100) as  COLC, max(-100) as COLD, max(-100) as COLE , SUM(OCTETS) as n,max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH");
				query.append(generalNullList);
				grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" ");
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(", max(-100) as COLIPV6SRC, IPV6_DST_ADDR as COLIPV6DST  ");
					grpByQry.append(", IPV6_DST_ADDR ");
				}
				query.append(",max(-100) as COLX , max(-100) as COLY ");
			}else if(grp.equalsIgnoreCase("COLC")) {
				query.append(" max(-100) as COLA ,max(-100) as  COLB, ").append(applnName).append(" as COLC, max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(").append(tab).append(".PORT) as COLF, max(").append("DST_PORT").append(") as COLG,  max(-100) as COLH ");
				query.append(generalNullList);
				grpByQry.append(" group by ").append(applnName).append(" ");
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
				}
				query.append(",max(-100) as COLX , max(-100) as COLY ");
			}else if(grp.equalsIgnoreCase("COLH")) {
				query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE ,sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG, ").append(dscpTos).append(" as COLH ");
				query.append(generalNullList);
				grpByQry.append(" group by ").append(dscpTos);
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
				}
				query.append(",max(-100) as COLX , max(-100) as COLY ");
			}else if(grp.equalsIgnoreCase("COLAB")) {
				query.append(" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH");
				query.append(generalNullList);
				grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+", "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" ");
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(",IPV6_SRC_ADDR as COLIPV6SRC,IPV6_DST_ADDR as COLIPV6DST ");
					grpByQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR");
				}
				query.append(",max(-100) as COLX , max(-100) as COLY ");
			}else if(grp.equalsIgnoreCase("COLX")) {
				query.append(" max(-100) as COLA, max(-100) as  COLB, max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH");
				query.append(generalNullList);
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
				}
				query.append(",SRC_AS as COLX , max(-100) as COLY ");
				grpByQry.append(" group by SRC_AS ");
			}else if(grp.equalsIgnoreCase("COLY")) {
				query.append(" max(-100) as COLA, max(-100) as  COLB, max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH");
				query.append(generalNullList);
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
				}
				query.append(",max(-100) as COLX , DST_AS as COLY ");
				grpByQry.append(" group by DST_AS ");
			}
		}else {
			// Ungrouped: one row per source, destination, application, protocol, TOS, ports, NBAR
			// app and AS pair; the ports are both grouped and read through max, and COLD is the
			// constant max(-366).
			query.append(" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, ").append(applnName).append(" as COLC, max(-366) as COLD, ").append(protN).append(" as COLE, sum(OCTETS) as n, max(").append(tab).append(".PORT) as COLF, max(").append("DST_PORT").append(") as COLG, ");
			query.append(dscpTos);
			query.append(" as COLH");
			grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+", "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+", ").append(applnName).append(", ").append(protN).append(", ").append(dscpTos);
			grpByQry.append(", ").append(tab).append(".PORT, ").append("DST_PORT").append(" ");
			if(NetFlowUtil.asaChk) {
				query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL");
				grpByQry.append(", XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID");
			}
			query.append(", max(-100) as fRate, NBAR_APP_ID as COLNBR");
			grpByQry.append(", NBAR_APP_ID");
			if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
				query.append(",IPV6_SRC_ADDR as COLIPV6SRC,IPV6_DST_ADDR as COLIPV6DST ");
				grpByQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR");
			}
			query.append(",SRC_AS as COLX , DST_AS as COLY ");
			grpByQry.append(",SRC_AS,DST_AS ");
		}

		frmQry.append(" from ").append(tab);
		whereQry.append(" where ");
		if(isEntityApp) {
			frmQry.append(" , "+NetFlowTables.applnNamesTable+" ");
			// The protocol table is joined only for protocol conversations or protocol-filtered
			// reports.
			if(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || (isReportFilter && ((Boolean) profHash.get("protocolFlagForFilter"))) ) {
				frmQry.append(", "+NetFlowTables.protoMapTable+" ");
			}
			whereQry.append(tab).append(".APP_ID=");
			whereQry.append(NetFlowTables.applnNamesTable+".APP_ID and ");
			if(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || (isReportFilter && ((Boolean) profHash.get("protocolFlagForFilter"))) ) {
				whereQry.append(" "+NetFlowTables.applnNamesTable+".PROT_ID = "+NetFlowTables.protoMapTable+".PROT_ID and ");
			}
		}

		query.append(frmQry.toString());
		// Interface filter as in the top-ten builder; -1 appends the device-list clause for -1
		// directly.
		if(!index.equals("-1")) {
			whereQry.append(inout);
			if(isBuss) {
				whereQry.append(getHandler().getQueryForBussView(Long.parseLong(index)));
			}else if(isDevice){
				whereQry.append(getHandler().getQueryForDeviceList(Long.parseLong(index)));
			}else if (isReportFilter) {
				whereQry.append((String) profHash.get("reportFilterInterfaceQuery"));
			} else {
				whereQry.append(" = '"+quoteLiteral(index)+"' ");
			}
		}else if(index.equals("-1")){
			whereQry.append(inout);
			whereQry.append(getHandler().getQueryForDeviceList(-1L));
		}
		// Users match the category text 'null'; clouds match the given category, quote-doubled.
		if(userCloudColumn != null ) {
			whereQry.append(" and "+ userCloudColumn + " = '" +quoteLiteral(userCloudName)+ "' and "+ (userCloudColumn.equals("SRC_NAME") ? "SRC_CATEGORY" : "DST_CATEGORY")+ " = '" +(cloudCategory != null ? quoteLiteral(cloudCategory) + "' " : "null'"));
		}
		if(entity != null && !entity.equals("")) {
			if(type != null && (type.equalsIgnoreCase("ApplicationIN")||type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || type.equalsIgnoreCase("TosIN")||type.equalsIgnoreCase("TosOUT"))) {
				whereQry.append(" and ");
				whereQry.append(whereStr);
				whereQry.append(" = '");
				// Protocol entities are compared by name when whereStr names PROTOCOLNAME;
				// otherwise the name is converted to an id, and an id of 0 keeps the entity text
				// as written.
				if(type!= null && (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))){
					if(whereStr.indexOf(NetFlowTables.protoMapTable+".PROTOCOLNAME") != -1){
						whereQry.append(quoteLiteral(entity));
					}else{
						long protoID = ApiDBUtil.getInstance().getProtoID(ProtocolHashMap.getProtocolMap(),entity);
						if(protoID == 0){
							whereQry.append(quoteLiteral(entity));
						}else{
							whereQry.append(protoID);
						}
					}
				}else{
					whereQry.append(quoteLiteral(entity));
				}
				whereQry.append("'");
			}else if(type != null && (type.equalsIgnoreCase("DscpIN")||type.equalsIgnoreCase("DscpOUT"))) {
				// DSCP entities are parsed as numbers and compared without quotes.
				whereQry.append(" and ").append(dscpTos).append(" = ").append(Long.parseLong(entity.trim()));
			}else
			{
				// Address entities: a DNS name or an IPv6 value without a dot is quoted, anything
				// else is converted to its numeric ID.
				whereQry.append(" and ").append(getAddressColForSelQuery(entityType,"DST_ADDR_ID".equalsIgnoreCase(whereStr.trim()),whereStr));
				if("dnsname".equalsIgnoreCase(entityType)){
					whereQry.append(" = '").append(quoteLiteral(entity)).append("'");
				}else if(NetFlowUtil.ipv6Chk && !entity.contains(".")){
					whereQry.append(" = '").append(quoteLiteral(entity)).append("'");
				}else{
					whereQry.append("= ").append(VWUtil.getInstance().toIPAddrLongValue(entity));
				}
			}
		}

		if(isReportFilter){
			whereQry.append((String) profHash.get("reportFilterQuery"));
		}

		// The date range is inclusive at both ends; no hour-of-day filter is applied in this
		// builder.
		whereQry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");

		query.append(whereQry.toString());
		query.append(grpByQry.toString());
		return getVWLimitQuery(query," order by n desc ",startRow,endRow);
	}

	/**
	 * Quote-doubling helper for the conversation builders; null stays null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
    
    
    
    public String generateConversationNetworkQuery(String tablePeriod, String tab, String inout, String index, String ipIsSrc, long buildNo, String whereStr, String entity, long startRow, long endRow, long fromTime, long toTime, String grp, String type, boolean isIPGroup, String highPri, boolean isBuss, long stH, long edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash) {
        // Network conversations: addresses are reduced to networks by clearing host bits, masks
        // are returned as COLM and COLP, and an entity written as address/mask filters one
        // network. Columns follow the same fixed order as the plain conversation query with COLM
        // and COLP after COLH.
        StringBuilder query = new StringBuilder();
        String srcNwk = "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))";
        String dstNwk = "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))";
        String dscpTos = "TOS/4";
        String netaddress = "";
        String mask = "";
        String srcDstMask = "SRC_MASK";
        String tNa = tab.toLowerCase();
        String generalNullList = "";
        StringBuilder frmQry = new StringBuilder();
        StringBuilder whereQry = new StringBuilder();
        StringBuilder grpByQry = new StringBuilder();
        if ((type.equalsIgnoreCase("TosIN")) || (type.equalsIgnoreCase("TosOUT"))) {
            dscpTos = "TOS";
        }
        if(isReportFilter){
        	 this.getQueryForReportFilter(index, tNa, null, tZone, profHash);
        	 profHash.put("reportFilterInterfaceQuery",this.getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
        }
        if (NetFlowUtil.asaChk) {
            generalNullList = ", max(-100) as COLI, max(-100) as COLJ, max(-100) as COLK, max(-100) as COLL";
        }
        generalNullList += ", max(-100) as fRate, max(-100) as COLNBR ";
        if (entity != null && entity.indexOf("/") != -1) {
            netaddress = entity.substring(0, entity.indexOf("/"));
            mask = entity.substring(entity.indexOf("/") + 1, entity.length());
        }
        if ((type.equalsIgnoreCase("DstNetworkIN")) || (type.equalsIgnoreCase("DstNetworkOUT"))) {
            srcDstMask = "DST_MASK";
        }
        if (grp != null) {
            if (grp.equalsIgnoreCase("COLA")) {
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
                query.append(",SRC_AS as COLX, max(-100) as COLY ");
                grpByQry.append(" group by SRC_AS ");
            } else if (grp.equalsIgnoreCase("COLY")) {
                query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE, sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG, max(-100) as COLH, max(-100) as COLM, max(-100) as COLP");
                query.append(generalNullList);
                query.append(",max(-100) as COLX, DST_AS as COLY ");
                grpByQry.append(" group by DST_AS ");
            }
        } else {
            query.append(" ").append(srcNwk).append(" as COLA, ").append(dstNwk).append(" as COLB, ").append("APP_ID").append(" as COLC, max(-366) as COLD, ").append("PROT_ID").append(" as COLE, sum(OCTETS) as n, max(").append(tab).append(".PORT) as COLF, max(").append("DST_PORT").append(") as COLG, ");

            query.append(dscpTos);
            query.append(" as COLH,SRC_MASK as COLM, DST_MASK as COLP");
            grpByQry.append(" group by ").append(srcNwk).append(", ").append(dstNwk).append(", ").append("APP_ID").append(", ").append("PROT_ID").append(", ").append(dscpTos).append(", SRC_MASK, DST_MASK");
            grpByQry.append(", ").append(tab).append(".PORT, ").append("DST_PORT ");
            if (NetFlowUtil.asaChk) {
                query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL");
                grpByQry.append(", XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID");
            }
            query.append(", max(-100) as fRate, NBAR_APP_ID as COLNBR , SRC_AS as COLX , DST_AS as COLY ");
            grpByQry.append(", NBAR_APP_ID  , SRC_AS , DST_AS");
        }
        frmQry.append(" from ").append(tab);
        whereQry.append(" where ");
        if (!index.equals("-1")) {
            whereQry.append(inout);
            if (isBuss) {
                whereQry.append(this.getHandler().getQueryForBussView(Long.parseLong(index)));
            } else if(isReportFilter){
                whereQry.append((String)profHash.get("reportFilterInterfaceQuery"));
            } else {
                whereQry.append(" = '").append(escapeLiteral(index)).append("' ");
            }
        } else {
            whereQry.append(inout).append(this.getHandler().getQueryForDeviceList(-1L));
        }
        if (entity != null && !entity.equals("")) {
            whereQry.append(" and ");
            // Source and destination network types compare the network expression; any other type
            // compares whereStr. The network address is numeric and the mask a quoted string, on
            // SRC_MASK unless the type is a destination network.
            if (!type.equalsIgnoreCase("SrcNetworkIN") && !type.equalsIgnoreCase("SrcNetworkOUT")) {
                if (!type.equalsIgnoreCase("DstNetworkIN") && !type.equalsIgnoreCase("DstNetworkOUT")) {
                    whereQry.append(whereStr);
                } else {
                    whereQry.append("(").append(dstNwk).append(")");
                }
            } else {
                whereQry.append("(").append(srcNwk).append(")");
            }
            whereQry.append(" = ").append(VWUtil.getInstance().toIPAddrLongValue(netaddress)).append(" and ");
            whereQry.append(srcDstMask).append(" = '").append(escapeLiteral(mask)).append("'");
        }
        if(isReportFilter){
        	whereQry.append((String)profHash.get("reportFilterQuery"));
        }
        whereQry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
        query.append(frmQry.toString()).append(whereQry.toString()).append(grpByQry.toString());
        return getVWLimitQuery(query, " order by n  desc ", startRow, endRow);
    }
    
    /**
     * Sums octets for one conversation entity over all tables, one query per table, and returns
     * the total as a Double; each query joins the names table. A user or cloud list forces dnsname
     * addressing and filters on that name.
     */
    public Double getConversationTotal(LinkedHashMap totalTables, String inout, String index, String ipIsSrc, String whereStr, String entity, long fromTime, long toTime, String type, boolean isIPGroup, boolean isBuss, String getWhat, ArrayList userCloudList, String entityType) {
        String userCloudColumn = null;
        String userCloudName = null;
        String cloudCategory = null;
	if(userCloudList != null){
	    userCloudColumn = (String)userCloudList.get(0);
	    userCloudName = (String)userCloudList.get(1);
	    if (userCloudList.size() == 3)
	    {
				cloudCategory = (String)userCloudList.get(2);
	    }
	    getWhat = "dnsname";
	}
        StringBuilder query = new StringBuilder();
        double total = 0.0D;
        final String origEntity = entity;
        String netaddress = "";
        String mask = "";
        String srcDstMask = "SRC_MASK";
        if (entity == null || entity.indexOf("/") == -1) {} else {
            netaddress = entity.substring(0, entity.indexOf("/"));
            mask = entity.substring(entity.indexOf("/") + 1, entity.length());
        }
        if ((type.equalsIgnoreCase("DstNetworkIN")) || (type.equalsIgnoreCase("DstNetworkOUT"))) {
            srcDstMask = "DST_MASK";
        }
        if ((totalTables != null) && (totalTables.size() > 0)) {
            Iterator iter = totalTables.keySet().iterator();
            while (iter.hasNext()) {
                String tab = (String) iter.next();
                // each table is summed by its own query
                query.setLength(0);
                // Protocol types replace entity below, so the original is restored for each table.
                entity = origEntity;
                // With IPv6 on, Source and Destination types switch whereStr to the IPv6 columns
                // unless entityType is dnsname.
                if ((NetFlowUtil.ipv6Chk) && (!"dnsname".equalsIgnoreCase(entityType)) && ((type.equalsIgnoreCase("SourceIN")) || (type.equalsIgnoreCase("SourceOUT")))) {
                    whereStr = " IPV6_SRC_ADDR ";
                } else if ((NetFlowUtil.ipv6Chk) && (!"dnsname".equalsIgnoreCase(entityType)) && ((type.equalsIgnoreCase("DestinationIN")) || (type.equalsIgnoreCase("DestinationOUT")))) {
                    whereStr = " IPV6_DST_ADDR ";
                }
                query.append(" select sum(OCTETS) as n from ");
                // Every total joins the names table on APP_ID; protocol types also join the
                // protocol table.
                query.append(tab).append(" , " + NetFlowTables.applnNamesTable + " ");
                if ((type.equalsIgnoreCase("ProtocolIN")) || (type.equalsIgnoreCase("ProtocolOUT"))) {
                    query.append(", " + NetFlowTables.protoMapTable + " ");
                }
                query.append(" where " + NetFlowTables.applnNamesTable + ".APP_ID=").append(tab).append(".APP_ID and ");
                if ((type.equalsIgnoreCase("ProtocolIN")) || (type.equalsIgnoreCase("ProtocolOUT"))) {
                    query.append(" " + NetFlowTables.applnNamesTable + ".PROT_ID = " + NetFlowTables.protoMapTable + ".PROT_ID and ");
                    // For protocols the numeric id in entity is replaced by its protocol name, or
                    // by Unknown.
                    entity = (!ReportDetailsUtil.getInstance().isName(entity)) && (ReportDetailsUtil.getInstance().getProtNameFromProtID(Long.parseLong(entity)) != null) ? ReportDetailsUtil.getInstance().getProtNameFromProtID(Long.parseLong(entity)) : "Unknown";
                }
                query.append(inout);
                if (isBuss) {
                    query.append(this.getHandler().getQueryForBussView(Long.parseLong(index)));
                } else {
                    // A non-business index is compared as a quoted value.
                    query.append(" = '").append(escapeLiteral(index)).append("'");
                }
                if(userCloudColumn != null ) {
                query.append(" and " + userCloudColumn + " = '"+escapeLiteral(userCloudName)+"' and " + ((userCloudColumn.equals("SRC_NAME")) ? "SRC_CATEGORY" : "DST_CATEGORY") + " = '" + ((cloudCategory != null) ? escapeLiteral(cloudCategory) + "' ": "null'"));
                }
                // Application and protocol entities are compared as quoted text in whereStr; DSCP
                // and TOS types parse the entity as a number.
                if ((type != null) && ((type.equalsIgnoreCase("ApplicationIN")) || (type.equalsIgnoreCase("ApplicationOUT")) || (type.equalsIgnoreCase("ProtocolIN")) || (type.equalsIgnoreCase("ProtocolOUT")))) {
                    query.append(" and ").append(whereStr).append(" = '").append(escapeLiteral(entity)).append("'");
                } else if ((type != null) && ((type.equalsIgnoreCase("DscpIN")) || (type.equalsIgnoreCase("DscpOUT")) || (type.equalsIgnoreCase("TosIN")) || (type.equalsIgnoreCase("TosOUT")))) {
                    if ((type.equalsIgnoreCase("DscpIN")) || (type.equalsIgnoreCase("DscpOUT"))) {
                        query.append(" and TOS/4=").append(Long.parseLong(entity.trim()));
                    } else {
                        query.append(" and TOS=").append(Long.parseLong(entity.trim()));
                    }
                } else if ((entity != null) && (!entity.equals("")) && ((type.equalsIgnoreCase("SrcNetworkIN")) || (type.equalsIgnoreCase("SrcNetworkOUT")))) {
                    query.append(" and SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))");
                    query.append("=").append(VWUtil.getInstance().toIPAddrLongValue(netaddress));
                    query.append(" and ").append(srcDstMask).append("=").append(Long.parseLong(mask.trim()));
                } else if ((entity != null) && (!entity.equals("")) && ((type.equalsIgnoreCase("DstNetworkIN")) || (type.equalsIgnoreCase("DstNetworkOUT")))) {
                    query.append(" and DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))");
                    query.append("=").append(VWUtil.getInstance().toIPAddrLongValue(netaddress));
                    query.append(" and ").append(srcDstMask).append("=").append(Long.parseLong(mask.trim()));
                } else {
                    query.append(" and ").append(this.getAddressColForSelQuery(entityType, "DST_ADDR_ID".equalsIgnoreCase(whereStr.trim()),whereStr));
                    if ("dnsname".equalsIgnoreCase(entityType)) {
                        query.append(" = '").append(escapeLiteral(entity)).append("'");
                    } else if ((NetFlowUtil.ipv6Chk) && (!entity.contains("."))) {
                        query.append(" = '").append(escapeLiteral(entity)).append("'");
                    } else {
                        query.append("=").append(VWUtil.getInstance().toIPAddrLongValue(entity));
                    }
                }
                query.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime));
                query.append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
                vwLogger.write("getConversation Total qry : " + query.toString());
                // The first column of the single row is parsed as a double; a null sum adds
                // nothing.
                Vector tempVect = DBQueryUtil.getInstance().executeQueryForSingleRow(query.toString(), 1L, true, null);
                if ((tempVect != null) && (tempVect.size() != 0)) {
                    if (tempVect.get(0) != null) {
                        total += new Double((String) tempVect.get(0)).doubleValue();
                    }
                }
            }
        }
        return new Double(total);
    }
    
    
    /**
     * One distinct-application query per table, collected into a Vector in table order.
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
     * Lists the application ids seen on the interface in the time range by grouping on APP_ID, or
     * NBAR_APP_ID when isNBAR is "true".
     */
    public String generateAppQuery(String tNames, String highPri, String inout, String index, long fromTime, long toTime, boolean isIPGroup, boolean isBuss, boolean isDevice, String isNBAR) {
        StringBuilder query = new StringBuilder();
        String tNa = tNames.toLowerCase();
        query.append("select");
        String whereInterfaces = "";
        if (isBuss) {
            whereInterfaces = this.getHandler().getQueryForBussView(Long.parseLong(index));
        } else if (isDevice) {
            whereInterfaces = this.getHandler().getQueryForDeviceList(Long.parseLong(index));
        } else {
            whereInterfaces = index;
        }
        if ("true".equals(isNBAR)) {
            query.append(" NBAR_APP_ID from ");
        } else {
            query.append(" APP_ID from ");
        }
        query.append(tNames).append(" where ").append(inout);
        // Device and business-view indexes use the handler's clause; any other index is compared
        // as a quoted value.
        if ((isDevice) || (isBuss)) {
            query.append(whereInterfaces);
        } else {
            query.append(" = '").append(escapeLiteral(index)).append("' ");
        }
        query.append("and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("' group by ");
        if ("true".equals(isNBAR)) {
            query.append(" NBAR_APP_ID");
        } else {
            query.append("APP_ID");
        }
        return query.toString();
    }
    public StringBuffer unionTopGroupTblQuery(LinkedHashMap tables, String tempTable, String type, String inout, String index, long startRow, long endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, boolean isBuss, long rows) {
        // Appends one group query per table.
        StringBuffer query = new StringBuffer();
        String tNames = "";
        Iterator iter = tables.keySet().iterator();
        while (iter.hasNext()) {
            tNames = (String) iter.next();
            query.append(generateTopGroupQuery(type, tNames, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, 4010L, "", isBuss));
        }
        vwLogger.write("unionTopGroupTblQuery query :" + query.toString());
        return query;
    }
    public String generateTopGroupQuery(String type, String tNames, String inout, String index, long startRow, long endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, long buildNo, String highPri, boolean isBuss) {
        // Top application or DSCP groups: DSCP types join the DSCP group tables on TOS/4 equal to
        // the code point, others join applications to application groups by name; results group by
        // group id and name. An empty order-by is passed, and the query gets its select keyword
        // from getVWLimitQuery.
        StringBuilder query = new StringBuilder();
        StringBuilder frmQry = new StringBuilder();
        StringBuilder whereQry = new StringBuilder();
        StringBuilder grpByQry = new StringBuilder();
        query.append(" SUM(OCTETS) as n,").append(srcDstNode).append(" as COLA,-338 as COLB ");
        frmQry.append(" from ").append(tNames);
        if ((type.equalsIgnoreCase("DscpIN")) || (type.equalsIgnoreCase("DscpOUT"))) {
            frmQry.append("," + NetFlowTables.dscpGrpInfoTable + "," + NetFlowTables.dscpGrpMapTable + " ");
            whereQry.append(" where " + NetFlowTables.dscpGrpMapTable + ".GROUP_ID=" + NetFlowTables.dscpGrpInfoTable + ".GROUP_ID and TOS/4=" + NetFlowTables.dscpGrpMapTable + ".CODE_POINTS ");
        } else {
            frmQry.append("," + NetFlowTables.appGrpInfoTable + "," + NetFlowTables.appGrpMapTable + " ").append(", " + NetFlowTables.applnNamesTable + " ");
            whereQry.append("where ").append(tNames).append(".APP_ID = " + NetFlowTables.applnNamesTable + ".APP_ID and " + NetFlowTables.appGrpMapTable + ".GROUP_ID = " + NetFlowTables.appGrpInfoTable + ".GROUP_ID and " + NetFlowTables.applnNamesTable + ".APP_NAME = " + NetFlowTables.appGrpMapTable + ".APP_NAME");
        }
        whereQry.append(" and ").append(inout);
        if (isBuss) {
            whereQry.append(this.getHandler().getQueryForBussView(Long.parseLong(index)));
        } else {
            whereQry.append(" = '").append(escapeLiteral(index)).append("' ");
        }
        whereQry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
        if ((type.equalsIgnoreCase("DscpIN")) || (type.equalsIgnoreCase("DscpOUT"))) {
            grpByQry.append(" group by " + NetFlowTables.dscpGrpMapTable + ".GROUP_ID," + NetFlowTables.dscpGrpInfoTable + ".GROUP_NAME  ");
        } else {
            grpByQry.append(" group by " + NetFlowTables.appGrpMapTable + ".GROUP_ID," + NetFlowTables.appGrpInfoTable + ".GROUP_NAME  ");
        }
        query.append(frmQry.toString()).append(whereQry.toString()).append(grpByQry.toString());
        return getVWLimitQuery(query, "", startRow, endRow);
    }
    
    public StringBuffer unionGroupConvTblQuery(LinkedHashMap tables, String tempTable, String tablePeriod, String inout, String index, String ipIsSrc, String whereStr, long startRow, long endRow, long fromTime, long toTime, String grp, boolean isApp, boolean isIPGroup, boolean isBuss, String agID, long rows, boolean isReportFilter) {
        // Appends one group conversation query per table.
        StringBuffer query = new StringBuffer();
        String tNames = "";
        Iterator iter = tables.keySet().iterator();
        while (iter.hasNext()) {
            tNames = (String) iter.next();
            query.append(generateGroupConversationQuery(tablePeriod, tNames, inout, index, ipIsSrc, 4010L, whereStr, startRow, endRow, fromTime, toTime, grp, isApp, isIPGroup, "", isBuss, agID));
        }
        return query;
    }

    /**
     * Method generateGroupConversationQuery.
     *
     * @param tablePeriod String
     * @param tab String
     * @param inout String
     * @param index String
     * @param ipIsSrc String
     * @param buildNo long
     * @param grpString String
     * @param startRow long
     * @param endRow long
     * @param fromTime long
     * @param toTime long
     * @param grp String
     * @param isApp boolean
     * @return String
     */
    public String generateGroupConversationQuery(String tablePeriod, String tab, String inout, String index, String ipIsSrc, long buildNo, String grpString, long startRow, long endRow, long fromTime, long toTime, String grp, boolean isApp, boolean isIPGroup, String highPri, boolean isBuss, String agID) {
        // Conversation query inside one application or DSCP group, chosen by agID parsed as a
        // long. grp COLC groups by application name and COLH by TOS/4; any other grp leaves the
        // select list empty. Without grp the full conversation is listed, with constant columns
        // where values are not tracked.
        StringBuilder query = new StringBuilder();
        String dscpToS = "TOS/4";
        StringBuilder frmQry = new StringBuilder();
        StringBuilder whereQry = new StringBuilder();
        StringBuilder grpByQry = new StringBuilder();
        String genList1 = " ";
        if (grp != null) {
            if (NetFlowUtil.asaChk) {
                genList1 = ", max(-100) as COLI, max(-100) as COLJ, max(-100) as COLK, max(-100) as COLL";
            }
            genList1 += ", max(-100) as fRate, max(-100) as COLNBR ";
            if (grp.equalsIgnoreCase("COLC")) {
                query.append(" max(-100) as COLA ," + "max(-100) as  COLB,").append(" " + NetFlowTables.applnNamesTable).append(".APP_NAME as COLC, max(-100) as COLD, ").append("max(-100) as COLE ,");
                query.append(" SUM(OCTETS) as n,max(-100) as  COLF,").append(" max(-100) as  COLG," + "max(-100) as   COLH  ").append(genList1);
                grpByQry.append(" group by " + NetFlowTables.applnNamesTable + ".APP_NAME ");
            } else if (grp.equalsIgnoreCase("COLH")) {
                query.append(" max(-100) as COLA ," + "max(-100) as  COLB,").append("max(-100) as  COLC," + "max(-100) as COLD, max(-100) as COLE , ").append("SUM(OCTETS) as n, " + "max(-100) as  COLF, max(-100) as  COLG, ").append(dscpToS).append(" as COLH").append(genList1);
                grpByQry.append(" group by ").append(dscpToS);
            }
        } else {
            query.append(" SRC_ADDR_ID as COLA, " + "DST_ADDR_ID as COLB, ").append(NetFlowTables.applnNamesTable).append(".APP_NAME as COLC, max(-366) as COLD, ").append(NetFlowTables.applnNamesTable + ".PROT_ID").append(" as COLE, ").append("sum(OCTETS) as n, " + "max(").append(tab).append(".PORT)").append(" as COLF, ").append("max(DST_PORT)").append(" as COLG, ");
            query.append(dscpToS).append(" as COLH  ");
            // The group-by list ends in a comma so the ASA columns and NBAR_APP_ID can follow it.
            grpByQry.append(" group by SRC_ADDR_ID, DST_ADDR_ID, ").append(NetFlowTables.applnNamesTable + ".APP_NAME, " + NetFlowTables.applnNamesTable + ".PROT_ID, ").append(dscpToS).append(", ");
            if (NetFlowUtil.asaChk) {
                query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, ").append("max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL");
                grpByQry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, ");
            }
            query.append(",max(-100) as fRate, NBAR_APP_ID as COLNBR ");
            if (NetFlowUtil.ipv6Chk) {
                query.append(",IPV6_SRC_ADDR as COLIPV6SRC,IPV6_DST_ADDR as COLIPV6DST");
            }
            grpByQry.append(" NBAR_APP_ID ");
            if (NetFlowUtil.ipv6Chk) {
                grpByQry.append(" ,IPV6_SRC_ADDR, IPV6_DST_ADDR");
            }
        }
        frmQry.append(" from ").append(tab).append("," + NetFlowTables.applnNamesTable);
        whereQry.append(" where " + NetFlowTables.applnNamesTable + ".APP_ID = ").append(tab).append(".APP_ID " + " and ");
        if (isApp) {
            frmQry.append("," + NetFlowTables.appGrpMapTable + "," + NetFlowTables.appGrpInfoTable);
            whereQry.append(" ").append(NetFlowTables.applnNamesTable).append(".APP_NAME=" + NetFlowTables.appGrpMapTable + ".APP_NAME and " + NetFlowTables.appGrpMapTable + ".GROUP_ID=" + NetFlowTables.appGrpInfoTable + ".GROUP_ID and " + NetFlowTables.appGrpMapTable + ".GROUP_ID='");
        } else {
            frmQry.append("," + NetFlowTables.dscpGrpMapTable + "," + NetFlowTables.dscpGrpInfoTable);
            whereQry.append(" ").append(dscpToS).append("=" + NetFlowTables.dscpGrpMapTable + ".CODE_POINTS and " + NetFlowTables.dscpGrpMapTable + ".GROUP_ID=" + NetFlowTables.dscpGrpInfoTable + ".GROUP_ID and " + NetFlowTables.dscpGrpMapTable + ".GROUP_ID='");
        }
        whereQry.append(Long.parseLong(agID)).append("'").append(" and ").append(inout);
        if (isBuss) {
            whereQry.append(getHandler().getQueryForBussView(Long.parseLong(index)));
        } else {
            whereQry.append(" = '").append(Long.parseLong(index)).append("' ");
        }
        whereQry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
        query.append(frmQry.toString()).append(whereQry.toString()).append(grpByQry.toString());
        return getVWLimitQuery(query, " order by n " + " desc ", startRow, endRow);
    }

    /**
     * Gets the total traffic (sum of octets) of a group conversation
     * @param totalTables table names
     * @param inout Source/Destination Interface
     * @param index Agent Handle
     * @param ipIsSrc src or dest
     * @param fromTime from timne
     * @param toTime to time
     * @param isApp whether the group is an application group
     * @param isIPGroup whether the group is an ip group
     * @return total octets
     */
    public Double getGroupConversationTotal(LinkedHashMap totalTables, String inout, String index, String ipIsSrc, long fromTime, long toTime, boolean isApp, boolean isIPGroup, boolean isBuss, String agID) {
        // Sums octets in one group over all tables with bind variables; the bind order is agID,
        // then the index when not a business view, then the two times. Grouping on GROUP_ID yields
        // one row whose first column is the sum.
        double total = 0;
        if (totalTables != null && totalTables.size() > 0) {
            Iterator iter = totalTables.keySet().iterator();
            while (iter.hasNext()) {
                String tab = (String) iter.next();
                StringBuffer query = new StringBuffer();
                LinkedList whereCri = new LinkedList();
                whereCri.add(Long.parseLong(agID));
                query.append(" select sum(OCTETS) as n from ").append(tab);
                if (isApp) {
                    query.append(" INNER JOIN  " + NetFlowTables.applnNamesTable + " ON  ").append(tab).append(".APP_ID=" + NetFlowTables.applnNamesTable + ".APP_ID");
                    query.append(" INNER JOIN " + NetFlowTables.appGrpMapTable + " ON ").append(NetFlowTables.applnNamesTable).append(".APP_NAME = " + NetFlowTables.appGrpMapTable + ".APP_NAME INNER JOIN " + NetFlowTables.appGrpInfoTable + " ON " + NetFlowTables.appGrpInfoTable + ".GROUP_ID = " + NetFlowTables.appGrpMapTable + ".GROUP_ID where  " + NetFlowTables.appGrpMapTable + ".GROUP_ID= ?");
                } else {
                    query.append(" , " + NetFlowTables.dscpGrpInfoTable + "," + NetFlowTables.dscpGrpMapTable + " where " + NetFlowTables.dscpGrpMapTable + ".GROUP_ID = " + NetFlowTables.dscpGrpInfoTable + ".GROUP_ID and TOS/4 = " + NetFlowTables.dscpGrpMapTable + ".CODE_POINTS and ").append(NetFlowTables.dscpGrpMapTable + ".GROUP_ID = ?");
                }
                query.append(" and ").append(inout);
                if (isBuss) {
                    query.append(getHandler().getQueryForBussView(Long.parseLong(index)));
                } else {
                    whereCri.add(index);
                    query.append(" = ?");
                }
                whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(fromTime));
                whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(toTime));
                query.append(" and COLLECTION_TIME between ? and ? ");
                if (isApp) {
                    query.append(" group by " + NetFlowTables.appGrpMapTable + ".GROUP_ID ");
                } else {
                    query.append(" group by " + NetFlowTables.dscpGrpMapTable + ".GROUP_ID ");
                }
                vwLogger.write("getGroupConversationTotal query : " + query.toString());
                Vector tempV = DBQueryUtil.getInstance().executeQueryForSingleRow(query.toString(), 1L, true, whereCri);
                if (tempV != null && !tempV.isEmpty() && tempV.get(0) != null) {
                    total += new Double((String) tempV.get(0));
                }
                vwLogger.write(" getGroupConversationTotal Total : " + total);
            }
        }
        return new Double(total);
    }

    /**
     * Method generateScheduleQuery.
     *
     * @param sTime long
     * @param eTime long
     * @param type String
     * @param iID String
     * @param isIPGroup boolean
     * @param tName String
     * @return Vector
     * @throws Exception
     */
    public Vector generateScheduleQuery(long sTime, long eTime, String type, String iID, boolean isIPGroup, String tName, String highPri, ArrayList cri, String logicOp, boolean queryFlag, long stH, long edH, String tZone, boolean isIntfGroup, LinkedList whereCri) throws Exception {
        // Builds a per-minute byte series for an interface, or an interface group when isIntfGroup
        // is set, over a bound date range. whereCri receives the interface id, then the criteria
        // binds, then the two times, in placeholder order. Only the SQL text is returned as the
        // Vector's sole element; exceptions are printed and leave the Vector empty.
        Vector returnVector = new Vector();
        try {
            StringBuilder query = new StringBuilder();
            query.append(" select sum(OCTETS) as n, date_trunc('MINUTE',COLLECTION_TIME) as COLTIME  from ").append(tName);
            query.append(" , " + NetFlowTables.applnNamesTable + " where " + NetFlowTables.applnNamesTable + ".APP_ID=").append(tName).append(".APP_ID and ");
            // type IN filters SRC_IF and OUT DST_IF; the id is bound unless isIntfGroup, which
            // writes the group clause into the text.
            if (type.equalsIgnoreCase("IN")) {
                query.append(" SRC_IF ");
                if (isIntfGroup) {
                    query.append(getHandler().getQueryForBussView(Long.parseLong(iID)));
                } else {
                    whereCri.add(iID);
                    query.append(" = ? ");
                }
            } else if (type.equalsIgnoreCase("OUT")) {
                query.append(" DST_IF ");
                if (isIntfGroup) {
                    query.append(getHandler().getQueryForBussView(Long.parseLong(iID)));
                } else {
                    whereCri.add(iID);
                    query.append(" = ? ");
                }
            }
            String critQry = criteriaQuery(cri, tName, logicOp, whereCri);
            // the criteria clause is added only when its parentheses hold something
            String critQrySubStr = critQry.indexOf('(') < 0 ? "" : critQry.substring(critQry.indexOf('(') + 1, critQry.lastIndexOf(')'));
            // For criteria text " (  ) and " the inner part is blank, so only and is written;
            // binds that criteriaQuery added still stay in whereCri.
            if (!critQrySubStr.trim().equals("")) {
                query.append(" and ").append(critQry);
            }
            if (critQrySubStr.trim().equals("")) {
                query.append(" and ");
            }
            whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(sTime));
            whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(eTime));
            query.append(" COLLECTION_TIME between ? and ? ");
            if (stH != 0 && edH == 0) {
                edH = 2400;
            }
            query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));
            query.append(" group by date_trunc('MINUTE',COLLECTION_TIME) ");
            returnVector.add(query.toString());
            vwLogger.write("VW generateScheduleQuery query : " + query.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVector;
    }

    /**
     * Lists all columns of the rows that match the report profile on either interface in the date
     * range. profHash must already hold reportFilterQueryFlag, repStH and repEdH; their casts
     * unbox, so a missing key throws NullPointerException.
     */
    public String addCriteriaQuery(String index, String tNames, long startRow, long endRow, long fromTime, long toTime, String tZone, HashMap profHash) {
        StringBuilder query = new StringBuilder();
        boolean queryFlag = false;
        long stH = 0, edH = 0;
        query.append("select  * from ").append(tNames).append(" where ");
        profHash.put("reportFilterInterfaceQuery", getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
        query.append("( SRC_IF ").append((String) profHash.get("reportFilterInterfaceQuery")).append(" or DST_IF ").append((String) profHash.get("reportFilterInterfaceQuery")).append(" )");
        getQueryForReportFilter(index, tNames.toLowerCase(), null, tZone, profHash);
        query.append((String) profHash.get("reportFilterQuery"));
        queryFlag = (Boolean) profHash.get("reportFilterQueryFlag");
        stH = (Long) profHash.get("repStH");
        edH = (Long) profHash.get("repEdH");
        query.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
        if (stH != 0 && edH == 0) {
            edH = 2400;
        }
        query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));
        return query.toString();
    }

    public String generateMemoryTableQuery(String index, String type, String tblName, long startRow, long endRow, String tablePeriod, String memQuery, HashMap profHash) {
        // Defaults getWhat to ipaddress.
        return generateMemoryTableQuery(index, type, tblName, startRow, endRow, tablePeriod, memQuery, profHash, "ipaddress");
    }

    /**
     * Generates query for memory table
     * @param index Interface Index
     * @param type Type of report
     * @param tblName table name
     * @param startRow start row
     * @param endRow end row
     * @param tablePeriod Period of table
     * @param memQuery table count query
     * @param profHash profile filter values
     * @param getWhat get what
     * @return query
     */
    public String generateMemoryTableQuery(String index, String type, String tblName, long startRow, long endRow, String tablePeriod, String memQuery, HashMap profHash, String getWhat) {
        // Builds a report query over a memory table, filtered only by the profile's interface
        // clause. Conversation and ConvNetwork types wrap a per-row inner select and group its
        // aliases; other types aggregate one entity column as COLA and COLB. The query gets its
        // select keyword, order by n desc and paging from getVWLimitQuery; an exception is printed
        // and the partial text is still passed on.
        StringBuilder query = new StringBuilder();

        String dscpTos = "TOS/4";
        // Types ending in OUT filter on DST_IF, Destination types group on the destination
        // address, and Tos types use raw TOS.
        String inout = "SRC_IF";
        String srcDstNode = "SRC_ADDR_ID";
        StringBuilder frmQry = new StringBuilder();
        StringBuilder whereQry = new StringBuilder();
        StringBuilder grpByQry = new StringBuilder();
        String convSelList = " ";
        if (NetFlowUtil.asaChk) {
            convSelList = ",COLI,COLJ,MAX(COLK) as COLK,MAX(COLL) as COLL";
            NetFlowUtil.asaChk = true;
        }
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            convSelList += ", IPV6SRC, IPV6DST ";
        }
        // convSelList carries the trailing outer columns: translated addresses with ASA, the IPv6
        // pair, a constant fRate and COLNBR.
        convSelList += ",max(-100) as fRate,COLNBR";
        if (type.endsWith("OUT")) {
            inout = "DST_IF";
        }
        if (type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")) {
            srcDstNode = "DST_ADDR_ID";
        }
        if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
            dscpTos = "TOS";
        }
        try {
            if (type.startsWith("Conversation")) {
                // Conversation: the inner select renames per-row columns and the outer sums octets
                // per conversation; COLD and both ports are read through MAX because they are not
                // grouped.
                query.append(" COLA,COLB,COLC,MAX(COLD) as COLD,COLE,SUM(OCTETS) as n,MAX(COLF) as COLF,MAX(COLG) as COLG,COLH").append(convSelList).append(" from ( select ");
                query.append(" "+getAddressColForSelQuery(getWhat,false, "SRC_ADDR_ID") + " as COLA, "+getAddressColForSelQuery(getWhat,true, "DST_ADDR_ID") + " as COLB, APP_ID as COLC, -366 as COLD, PROT_ID as COLE, OCTETS, PORT as COLF, DST_PORT as COLG, ");
                query.append(dscpTos).append(" as COLH");
                    grpByQry.append(" group by COLA, COLB, COLC, COLE, COLH ");
                if (NetFlowUtil.asaChk) {
                    query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, XLATEDPORT as COLK, XLATEDDST_PORT as COLL");
                    grpByQry.append(", COLI, COLJ");
                }
                query.append(", FLOW_START_TIME as fsTime, FLOW_END_TIME as feTime, NBAR_APP_ID as COLNBR ");
                grpByQry.append(", COLNBR ");
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
                    query.append(", IPV6_SRC_ADDR as IPV6SRC, IPV6_DST_ADDR as IPV6DST ");
                    grpByQry.append(", IPV6SRC, IPV6DST ");
                }
                frmQry.append(" from ").append(tblName);
                // The interface clause is stored in profHash and written straight after where.
                profHash.put("reportFilterInterfaceQuery", getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
                whereQry.append(" where ").append(inout).append((String) profHash.get("reportFilterInterfaceQuery"));
                query.append(frmQry.toString()).append(whereQry.toString()).append(" ) AS conv ").append(grpByQry.toString());
            } else if (type.startsWith("ConvNetwork")) {
                // Same as Conversation but addresses are network expressions, and the masks COLM
                // and COLP are grouped too.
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
                profHash.put("reportFilterInterfaceQuery", getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
                whereQry.append(" where ").append(inout).append((String) profHash.get("reportFilterInterfaceQuery"));
                query.append(frmQry.toString()).append(whereQry.toString()).append(" ) AS convnw ").append(grpByQry.toString());
            } else {
                if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT")) {
                    // Applications group on APP_ID and return the largest source PORT as COLB.
                    query.append("  SUM(OCTETS) as n,COLA,max(COLB) as COLB from ( select ");
                    query.append("  OCTETS, APP_ID as COLA, ").append("PORT" + " as COLB ");
                    frmQry.append(" from ").append(tblName);
                    whereQry.append(" where ");
                } else if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
                    query.append("  SUM(OCTETS) as n,COLA ");
                    // DSCP and TOS types read the same expression as COLA and COLB.
                    query.append("  , max(COLA) as COLB ").append(" from ( select  OCTETS, ").append(dscpTos).append(" AS COLA, ").append(dscpTos);
                    query.append(" AS COLB ");
                    frmQry.append(" from ").append(tblName);
                    whereQry.append(" where ");
                } else {
                    if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
                        query.append("  SUM(OCTETS) as n,COLA,COLB from ( select ").append(" OCTETS, ");
                        query.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) AS COLA, ").append("SRC_MASK").append("");
                    } else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
                        query.append("  SUM(OCTETS) as n,COLA,COLB from ( select ").append(" OCTETS, ");
                        query.append("DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) AS COLA, ").append("DST_MASK").append("");
                    } else {
                        query.append("  SUM(OCTETS) as n,COLA, max(COLA) as COLB");
                        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
                            query.append(", IPV6 ");
                        }
                        query.append(" from ( select ");
                        query.append(" OCTETS, ").append(getAddressColForSelQuery(getWhat,srcDstNode.equals("DST_ADDR_ID"), srcDstNode)).append(" AS COLA ");
                        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
                            // The IPv6 column follows the type: Source types take the source
                            // address, all others the destination.
                            query.append(",").append(type.contains("Source") ? " IPV6_SRC_ADDR " : " IPV6_DST_ADDR ").append(" as IPV6 ");
                        }
                        query.append(",") .append(getAddressColForSelQuery(getWhat,srcDstNode.equals("DST_ADDR_ID"), srcDstNode)) .append(" ");
                    }
                    query.append(" AS COLB ");
                    frmQry.append(" from ").append(tblName);
                    whereQry.append(" where ");
                }
                profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
                whereQry.append(inout).append((String) profHash.get("reportFilterInterfaceQuery"));
                    query.append(frmQry.toString()).append(whereQry.toString()).append(" ) AS topTen ");
                // Network types group on network and mask; IPv6 reports of Source or Destination
                // type also group on the IPv6 alias.
                if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
                    grpByQry.append(" group by COLA, COLB ");
                } else {
                    grpByQry.append(" group by COLA  ");
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
                    if(type.contains("Source") || type.contains("Destination")){
                        grpByQry.append(", IPV6 ");
                    }
                }
                }
                query.append(grpByQry.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getVWLimitQuery(query, " order by n " + " desc ", startRow, endRow);
    }

    /*
     * params iI : interfaces to filter on (SRC_IF, or DST_IF when inOut is OUT)
     * isIPGroup : NOT USED
     * tSort : NOT USED
     * traffic : NOT USED
     * isTroubleshoot : NOT USED
     * thres : threshold id passed to the criteria query
     */
    public Vector generateCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, long startRow, long endRow, boolean isIPGroup, long tSort,
            String tab, long buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, long thres, String sortField,
            String sortBy) throws NetFlowClientException {
        // Defaults getWhat to ipaddress.
        return generateCustomQuery(sTime, eTime, iI, inOut, logicOp, crit, startRow, endRow, isIPGroup, tSort, tab, buildNo, highPri, groupBy, traffic, crit1, isBuss, tosRep, isTroubleshoot,
                thres, sortField, sortBy, "ipaddress");
    }

    /*
     * getWhat selects the kind of address columns used in the select and group by (e.g. ipaddress or dnsname)
     */
    public Vector generateCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, long startRow, long endRow, boolean isIPGroup, long tSort, String tab,
            long buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, long thres, String sortField, String sortBy,
            String getWhat) throws NetFlowClientException {
        // Custom report query over one table with interface, criteria and date filters. The
        // returned Vector holds the SQL and a Long count of 10 result columns, 12 with IPv6
        // columns.
        Vector returnVector = new Vector();
        StringBuilder query = new StringBuilder();
        String applnNameProt = NetFlowTables.applnNamesTable + ".";
        String applnName = NetFlowTables.applnNamesTable + ".APP_NAME";
        boolean critChk = false;
        long cnt = 10L;
        if (crit != null && crit.size() > 0) {
            critChk = true;
        }
        query.append("select ");
        // Without criteria APP_ID and the flow table's PROT_ID are used; with criteria the names
        // table is joined and its APP_NAME and PROT_ID are used.
        if (!critChk) {
            applnName = "APP_ID";
            applnNameProt = "";
        }
        query.append(" " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + " as COLA, " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + " as COLB, ")
                .append(applnName).append(" as COLC, ");
        query.append(tab).append(".PORT as COLD, ");
        query.append(tab).append(".DST_PORT as COLDA, ").append(applnNameProt).append("PROT_ID as COLE, TOS/4 as COLF, max(TCP_FLAGS) as COLG, sum(OCTETS) as n,sum(PACKETS) as m");

        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        query.append(" from ").append(tab);
        // res1 is "" for a null or empty list and otherwise ends in and, so the date filter can
        // follow it.
        String res1 = criteriaQuery(crit, tab, logicOp, thres);
        if (critChk) {
            query.append(" , " + NetFlowTables.applnNamesTable + " ").append(" where ").append(NetFlowTables.applnNamesTable + ".APP_ID=").append(tab).append(".APP_ID and ");
        } else {
            query.append(" where ");
        }
        // Every interface in iI is joined with OR inside parentheses: SRC_IF for IN and DST_IF
        // otherwise, each as a business-view clause or a quoted id; an empty list adds no
        // interface filter.
        if (iI != null && iI.size() > 0) {
            query.append("(");
            for (int jj = 0; jj < iI.size(); jj++) {
                if (jj != 0) {
                    query.append(" OR ");
                }
                String srcDest = "SRC_IF";
                if (inOut.equals("OUT")) {
                    srcDest = "DST_IF";
                }
                if (isBuss) {
                    query.append(srcDest).append(getHandler().getQueryForBussView(Long.parseLong((String) iI.get(jj))));
                } else {
                    query.append(srcDest).append(" = '").append(escapeSqlLiteral((String) iI.get(jj))).append("'");
                }
            }
            query.append(") and ");
        }
        if (res1 != null) {
            query.append(res1);
        }
        // Half-open range: at or after sTime and before eTime.
        query.append(" COLLECTION_TIME >= '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME < '").append(
                ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
        query.append(" group by " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ",").append(applnName).append(",")
                .append(tab).append(".PORT,").append(tab).append(".DST_PORT, ").append(applnNameProt).append("PROT_ID, TOS/4 ");
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        query.append(" order by n desc ");
        // the first page uses fetch first, later pages use offset with fetch next
        if (startRow == 0) {
            query.append(" fetch first ").append(endRow).append(" rows only ");
        } else {
            query.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only ");
        }
        returnVector.add(query.toString());
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            cnt = cnt + 2;
        }
        returnVector.add(new Long(cnt));
        vwLogger.write("generateCustomQuery() : " + query.toString());
        return returnVector;
    }

    /*
     * This method generates the Query for NBA.
     */
    public Vector generateNBAQuery(long sTime, long eTime, String rId, String queryUrl, long startRow, long endRow, long tSort, String tab, String highPri, String groupBy)
            throws NetFlowClientException {

        // Builds the NBA query: flows joined with applications and protocols, filtered by queryUrl
        // appended as given after and, grouped by one column or by the full flow key. tSort 1
        // orders by packets and 0 by bytes; paging comes from getVWLimitQuery with an empty order
        // clause. The Vector holds the SQL and the Long 10.
        Vector returnVector = new Vector();
        StringBuilder query = new StringBuilder();
        long colNumber = 10L;
        query.append(" SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, APP_NAME as COLC,");
        query.append(tab).append(".PORT as COLD,DST_PORT as COLE,").append(tab).append(".PROT_ID as COLF, TOS as COLG, TCP_FLAGS as COLH,sum(OCTETS) as n, sum(PACKETS) as m ");
        if (NetFlowUtil.ipv6Chk) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        query.append(" from ").append(tab).append(", " + NetFlowTables.applnNamesTable + ", " + NetFlowTables.protoMapTable + " ");
        query.append(" where " + NetFlowTables.applnNamesTable + ".PROT_ID = " + NetFlowTables.protoMapTable + ".PROT_ID and " + NetFlowTables.applnNamesTable + ".APP_ID=");
        query.append(tab).append(".APP_ID and ").append(queryUrl);
        if (groupBy != null &&
        		 (groupBy.equals("COLA") || groupBy.equals("COLB") || groupBy.equals("COLC") || groupBy.equals("COLF") || groupBy.equals("COLG")))
        {

            query.append(" group by ");
            if (groupBy.equals("COLA"))
            {
                query.append(" SRC_ADDR_ID ");
            }
            else if (groupBy.equals("COLB"))
            {
                query.append(" DST_ADDR_ID ");
            }
            else if (groupBy.equals("COLC"))
            {
                query.append(" APP_NAME ");
            }
            else if (groupBy.equals("COLF"))
            {
                query.append(tab).append(".PROT_ID ");
            }
            else if (groupBy.equals("COLG"))
            {
                query.append(" TOS ");
            }
        }
		else
		{
            query.append(" group by SRC_ADDR_ID, DST_ADDR_ID, APP_NAME, ").append(tab).append(".PORT, DST_PORT, ").append(tab).append(".PROT_ID, TOS, TCP_FLAGS");
		}
        // IPv6 columns are appended to the group by in every case, including single-column
        // groupings.
        if (NetFlowUtil.ipv6Chk) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        if (tSort == 1) {
            query.append(" order by m desc ");
        }else if (tSort == 0) {
            query.append(" order by n desc ");
        }
        returnVector.add(getVWLimitQuery(query, "", startRow, endRow));
        returnVector.add(new Long(colNumber));
        // By now the builder also holds the select keyword and paging that getVWLimitQuery added.
        vwLogger.write("query from generateNBAQuery: " + query.toString());        
        return returnVector;
    }


    /**
     * Defaults getWhat to ipaddress.
     */
    public String getSrcDstStr(String srcDst, String value, String qryPart) {
        return getSrcDstStr(srcDst, value, qryPart, "ipaddress");
    }

    /**
     * Picks the address column for a source or destination by getWhat and value: the name column
     * for dnsname, the IPv4 ID column when the value has a dot, the IPv6 column otherwise. In
     * condition mode it adds = and the value, numeric for dotted non-DNS values and quoted
     * otherwise; a null value returns srcDst unchanged.
     */
    public String getSrcDstStr(String srcDst, String value, String qryPart, String getWhat) {
        String qry = "";
        if (value == null) {
            return srcDst;
        }
        // When srcDst holds neither SRC_ADDR nor DST_ADDR the column stays empty, and condition
        // mode returns only = and the value.
        if (srcDst.contains("SRC_ADDR")) {
            if (getWhat.equalsIgnoreCase("dnsname")) {
                qry = " SRC_NAME ";
            } else if (value.contains(".")) {
                qry = " SRC_ADDR_ID ";
            } else {
                qry = " IPV6_SRC_ADDR ";
            }
        }
        if (srcDst.contains("DST_ADDR")) {
            if (getWhat.equalsIgnoreCase("dnsname")) {
                qry = " DST_NAME ";
            } else if (value.contains(".")) {
                qry = " DST_ADDR_ID ";
            } else {
                qry = " IPV6_DST_ADDR ";
            }
        }
        if (qryPart.equals("condition")) {
            qry = qry + "=";
            if (value.contains(".") && !getWhat.equalsIgnoreCase("dnsname")) {
                qry = qry + VWUtil.toIPAddrLongValue(value);
            } else {
                qry = qry + "'" + escapeSqlLiteral(value) + "'";
            }
        }
        return qry;
    }

    /**
     * Quote doubling for getSrcDstStr and the custom query; null stays null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Rewrites top-ten rows of Source or Destination type in place: where column 1 or 2 holds the
     * zero IPv4 address text and column 3 holds an IPv6 address other than ::, that address is
     * copied in. Other types are left as they are; exceptions are printed.
     */
    public void setTopTenCrunchResult(Vector resVect, String type) {
        try {
            if (type.equalsIgnoreCase("SourceIn") || type.equalsIgnoreCase("SourceOut") || type.equalsIgnoreCase("DestinationIn")
                    || type.equalsIgnoreCase("DestinationOut")) {
                long size = resVect.size();
                // InetAddress parses "0" as an IPv4 literal, giving the all-zero address text
                // compared below.
                String ip = InetAddress.getByName("0").getHostAddress();
                for (int i = 0; i < size; i++) {
                    Vector contentVect = (Vector) resVect.get(i);
                    // Rows with three or fewer columns are skipped, and :: in column 3 counts as
                    // no IPv6 value.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies IPv6 addresses over zero IPv4 addresses in conversation rows. k is the IPv6 source
     * column: fRate and COLNBR sit at 9 and 10 after the nine leading columns, so COLIPV6SRC is at
     * 11, or at 15 when the four ASA columns come first; COLIPV6DST is at k + 1. Network rows are
     * left as they are.
     */
    public void setConvCrunchResult(Vector resVect, String type, boolean isNetwork, String grpBy) {
        long size = resVect.size();
        try {
            String ip = InetAddress.getByName("0").getHostAddress();
            int k = 11;
            if (NetFlowUtil.asaChk) {
                k = k + 4;
            }
            if (!isNetwork) {
                for (int i = 0; i < size; i++) {
                    Vector contentVect = (Vector) resVect.get(i);
                    // Each side is replaced only when the row is long enough, the IPv6 value is
                    // present and not ::, and the IPv4 column holds the zero address.
                    if (contentVect.size() > k && contentVect.get(k) != null && ((String) contentVect.get(0)).equals(ip) && !((String) contentVect.get(k)).equals("::")) {
                        contentVect.set(0, contentVect.get(k));
                    }
                    if (contentVect.size() > k + 1 && contentVect.get(k + 1) != null && ((String) contentVect.get(1)).equals(ip) && !((String) contentVect.get(k + 1)).equals("::")) {
                        contentVect.set(1, contentVect.get(k + 1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With IPv6 on the custom query returns the IPv6 source and destination at columns 10 and 11,
     * after its ten standard columns; they replace zero addresses in columns 0 and 1.
     */
    public void setCustomReportResult(Vector resVect) {
        long size = resVect.size();
        try {
            String ip = InetAddress.getByName("0").getHostAddress();
            for (int i = 0; i < size; i++) {
                Vector contentVect = (Vector) resVect.get(i);
                if (contentVect.size() > 10) {
                    if (((String) contentVect.get(0)).equals(ip)) {
                        contentVect.set(0, contentVect.get(10));
                    }
                    if (((String) contentVect.get(1)).equals(ip)) {
                        contentVect.set(1, contentVect.get(11));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Memory-table rows: Source and Destination types replace column 1 with column k,
     * conversations replace columns 0 and 1 with k and k + 1. In the memory top-ten query the IPv6
     * alias follows n, COLA and COLB, at index 3.
     */
    public void setMemoryTableResult(Vector resVect, String type, long k) {
        if (!type.contains("Source") && !type.contains("Destination") && !type.contains("Conversation")) {
            return;
        }
        long size = resVect.size();
        try {
            String ip = InetAddress.getByName("0").getHostAddress();
            for (int i = 0; i < size; i++) {
                Vector contentVect = (Vector) resVect.get(i);
                if (type.contains("Source") || type.contains("Destination")) {
                    if (((String) contentVect.get(1)).equals(ip) && contentVect.size() > k) {
                        contentVect.set(1, contentVect.get((int) k));
                    }
                } else if (type.contains("Conversation")) {
                    if (((String) contentVect.get(0)).equals(ip) && contentVect.size() > k) {
                        contentVect.set(0, contentVect.get((int) k));
                    }
                    if (((String) contentVect.get(1)).equals(ip) && contentVect.size() > k + 1) {
                        contentVect.set(1, contentVect.get((int) k + 1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Vector generateNbrCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, long startRow, long endRow, boolean isIPGroup, long tSort, String tab,
            long buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, long thres, String sortField, String sortBy,
            String getWhat, boolean queryFlag, long stH, long edH, String tZone) throws NetFlowClientException {
        // NBAR custom query with a bare select list and a count of result columns. groupBy COLA or
        // COLB returns the address, a constant, bytes and packets (4); COLNBR and COLF return the
        // key, bytes and packets (3); COLAB returns both addresses (4); an empty groupBy returns
        // the full flow key, 15 columns or 20 with ASA. Any other groupBy leaves the select list
        // empty.
        StringBuilder qry = new StringBuilder();
        StringBuilder grpBy = new StringBuilder();
        // Anything other than IN filters on DST_IF.
        String inf = inOut.equals("IN") ? "SRC_IF" : "DST_IF";
        long colNo = 3;
        qry.append("select");
        if (groupBy.equals("COLA")) {
            qry.append(" " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", max(-100), sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("" + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + "");
            colNo = 4;
        } else if (groupBy.equals("COLB")) {
            qry.append(" " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", max(-100), sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append(" " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + " ");
            colNo = 4;
        } else if (groupBy.equals("COLNBR")) {
            qry.append(" NBAR_APP_ID, sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("NBAR_APP_ID");
        } else if (groupBy.equals("COLF")) {
            qry.append(" TOS/4, sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("TOS/4");
        } else if (groupBy.equals("COLAB")) {
            qry.append(" " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("" + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + "");
            colNo = 4;
        } else if (groupBy.equals("")) {
            qry.append(" " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", max(-100), " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID")
                    + ", max(-100), APP_ID, PORT, DST_PORT, PROT_ID, TOS/4, max(TCP_FLAGS), sum(OCTETS) as n, sum(PACKETS), NEXTHOP, ");
            grpBy.append(" " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", APP_ID, PORT, DST_PORT, PROT_ID, TOS/4, NEXTHOP, ");
            colNo = 13;
            if (NetFlowUtil.asaChk)
            {
                qry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, max(XLATEDPORT), max(XLATEDDST_PORT), max(EVENT_ID), "); 
                grpBy.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, ");
                colNo = colNo + 5;
            }
            qry.append(" max(-100), NBAR_APP_ID ");
            grpBy.append(" NBAR_APP_ID ");
            colNo= colNo+2;
        }
        qry.append(" from " + tab + " where ");
        // The date range and hour filter come first, then and with the interface clause from
        // getInfWhereCrit.
        qry.append(" COLLECTION_TIME>='" + ReportDetailsUtil.getInstance().getTimeStamp(sTime) + "' and COLLECTION_TIME<'" + ReportDetailsUtil.getInstance().getTimeStamp(eTime) + "' ");
        if (stH != 0 && edH == 0) {
            edH = 2400;
        }
        qry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));
        qry.append(" and ").append(getInfWhereCrit(iI, inf, isBuss));
        qry.append(" group by ").append(grpBy);
        // Paging always uses the offset form, including offset 0.
        qry.append(" order by n desc offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only ");
        vwLogger.write(qry.toString());
        Vector retVect = new Vector();
        retVect.add(qry.toString());
        retVect.add(new Long(colNo));
        return retVect;
    }

    /**
     * Multicast chart: sums total traffic as A and multicast traffic as B, in bytes or, for
     * graphOption packets, in packets, grouped by hour and minute of COLLECTION_TIME. The date
     * strings and the interface clause are inserted as given; isShowMultiOnly limits rows to
     * IS_MULTICAST = 1.
     */
    public String getMulticastchartQry(String tablename, String stTime, String endTime, String graphOption, String ifIndexStr, boolean isShowMultiOnly, long stH, long edH, boolean queryFlag,
            String tZone) {
        String normalTrf = "OCTETS";
        String multicastTrf = "O_BYTES";
        if (graphOption.equalsIgnoreCase("packets")) {
            normalTrf = "PACKETS";
            multicastTrf = "O_PACKETS";
        }

        StringBuilder qry = new StringBuilder();
        qry.append("select SUM(").append(normalTrf).append(") as A ,  SUM(").append(multicastTrf).append(") as B,MAX(COLLECTION_TIME) from ");
        qry.append(tablename);

        qry.append(" where ").append(ifIndexStr).append(" and  COLLECTION_TIME between ");
        qry.append("'").append(stTime).append("' and '").append(endTime).append("' ");

        if (stH != 0 && edH == 0) {
            edH = 2400;
        }
        qry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));

        if (isShowMultiOnly) {
            qry.append(" and IS_MULTICAST = 1 ");
        }
        // '%H%i' yields four digits such as 0930, so rows from different days at the same minute
        // fall into one group.
        qry.append(" group by DATE_FORMAT(COLLECTION_TIME,'%H%i') ");

        return qry.toString();
    }

    /**
     * Per-entity multicast series: sums multicast bytes or packets per selected entity and minute
     * of the day. isIndiv "true" limits to one entity through the individual where clause;
     * otherwise the first 10 grouped rows are fetched.
     */
    public String getMulticastindivchartQry(String app, String wherefield, String wherefield1, String wherefield2, String wherefield3, String grpByfield, String tablename, String stTime,
            String endTime, String graphOption, String ifIndexStr, String isIndiv) {
        String multicastTrf = "O_BYTES";
        if (graphOption.equalsIgnoreCase("packets")) {
            multicastTrf = "O_PACKETS";
        }
        String entity = getIndivSelectColumn(app, grpByfield);
        // With IPv6 on, the IPv6 column helpers replace the IPv4 ones for both the select and the
        // where clause.
        if(NetFlowUtil.ipv6Chk){
        entity = getIndivSelectColumnForIpv6(app, grpByfield);
         }
        StringBuilder qry = new StringBuilder();
        qry.append("select SUM(").append(multicastTrf).append(") as B,MAX(COLLECTION_TIME), ").append(entity).append(" from ");
        qry.append(tablename);

        qry.append(" where ").append(ifIndexStr).append(" and  COLLECTION_TIME between ");
        qry.append("'").append(stTime).append("' and '").append(endTime).append("' ");
        if (isIndiv.equalsIgnoreCase("true")) {
            String getwhere = getWhereForIndividual(wherefield, wherefield1, wherefield2, wherefield3, app, grpByfield);
            if(NetFlowUtil.ipv6Chk){
            getwhere = getWhereForIndividualForIpv6(wherefield, wherefield1, wherefield2, wherefield3, app, grpByfield);
            }
            qry.append(" and ").append(getwhere);
        }
        qry.append(" group by ");
        qry.append(entity + ", DATE_FORMAT(COLLECTION_TIME,'%H%i')");
        if (!isIndiv.equalsIgnoreCase("true")) {
            qry.append(" fetch first 10 rows only"); //NO I18N
        }

        return qry.toString();
    }

	/**
	 * Builds the multicast data listing: chooses group-by columns, adjusts them for network apps
	 * and for flows lacking IPv6 addresses, then filters to IS_MULTICAST = 1 and pages. With
	 * isdetail the grouping is forced to none. Rows are ordered by A ascending, since no direction
	 * is given.
	 */
	public String getMulticastdataQry(final String app, final String tablename, final Timestamp stTime, final Timestamp endTime, String groupBy, final String ifIndexStr, final long startRow, final long endRow, String indivWherecluse, boolean isdetail, final long stH, long edH, final boolean queryFlag, final String tZone, LinkedList whereCri, final String getWhat) {


		final StringBuilder qry = new StringBuilder();
		final StringBuilder chkqry = new StringBuilder();
		String grpbywhat = groupBy;
		if (isdetail) {
			groupBy = "none";
		}
		if (groupBy.equalsIgnoreCase("none")) {
			grpbywhat = " " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + "," + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ",APP_ID ";
		}
		// Network apps group on network expressions and masks instead of addresses.
		if (groupBy.equalsIgnoreCase("none") && ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT")))) {
			grpbywhat = "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) ,DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)),APP_ID,SRC_MASK,DST_MASK";
		} else if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT")) && groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
			grpbywhat = " SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)),SRC_MASK";
		} else if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT")) && groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
			grpbywhat = " DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)),DST_MASK";
		}

		// The byte sum gets the alias A so the order by can name it.
		String select_clmn = getSelectColumn(app, groupBy, getWhat).replace("SUM(O_BYTES)", "SUM(O_BYTES) as A");
		if (NetFlowUtil.ipv6Chk && NetFlowUtil.multicastChk && !"dnsname".equalsIgnoreCase(getWhat)) {
			// status: 1 = no IPv6 addresses, 2 = no IPv6 source, 3 = no IPv6 destination
			chkqry.append("select case when IPV6_SRC_ADDR IS NULL and IPV6_DST_ADDR IS NULL then 1 else case when IPV6_SRC_ADDR IS NULL then 2 else case when IPV6_DST_ADDR IS NULL then 3 end end end as status");
			chkqry.append("  from ").append(tablename).append(" where ").append(ifIndexStr);
			chkqry.append("  and  COLLECTION_TIME between  ?  and ?  and IS_MULTICAST = 1 ");
			// A copy of whereCri gets the two times, so the caller's list is not changed by this
			// check.
			LinkedList whereCri1 = new LinkedList();
			whereCri1.addAll(whereCri);
			whereCri1.add(stTime);
			whereCri1.add(endTime);
			String checkValue = DBQueryUtil.getInstance().executeQueryForSingleValue(chkqry.toString(), whereCri1, true);
			// A null status becomes 4; the case expression also yields null when both IPv6 columns
			// are set, so 4 selects the all-IPv6 column set.
			if (checkValue == null) {
				checkValue = "4";
			}
			select_clmn = getSelectColumnForIpv6(app, groupBy, checkValue).replace("SUM(O_BYTES)", "SUM(O_BYTES) as A");

			// When the check reports no IPv6 source (2) or no IPv6 destination (3), the individual
			// filter is switched to the IPv4 column on that side.
			if (groupBy.equalsIgnoreCase("none") && checkValue.equals("2")) {
				indivWherecluse = indivWherecluse.replace("IPV6_SRC_ADDR", "SRC_ADDR_ID");
			} else if (groupBy.equalsIgnoreCase("none") && checkValue.equals("3")) {
				indivWherecluse = indivWherecluse.replace("IPV6_DST_ADDR", "DST_ADDR_ID");
			}
		}

		// Timestamps are printed in their toString form inside quotes; the hour filter follows.
		qry.append("select ").append(select_clmn).append("  from ").append(tablename).append(" where ").append(ifIndexStr).append(" and  COLLECTION_TIME between '").append(stTime).append("' and '").append(endTime).append("'");
		if (stH != 0 && edH == 0) {
			edH = 2400;
		}
		qry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));
		qry.append(" and IS_MULTICAST = 1 ");
		qry.append(indivWherecluse);
		qry.append(" group by ").append(grpbywhat);
		// OFFSET and fetch next use startRow and endRow as the offset and the row count.
		qry.append(" order by A").append(" OFFSET ").append(startRow).append(" fetch next ").append(endRow).append(" rows only");

		return qry.toString();

	}

	/**
	 * Select list for multicast data by groupBy: one address or APP_ID with byte and packet sums,
	 * or source, destination and APP_ID for none. Network apps override it with network
	 * expressions and masks.
	 */
	public String getSelectColumn(String app, String groupBy, String getWhat) {
		String select_clmn = "";
		String srcColumn = " SRC_ADDR_ID ";
		String dstColumn = " DST_ADDR_ID ";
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
		if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT"))) {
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
	 * Builds the filter for one multicast entity. Network apps compare network expressions with
	 * the numeric address and the mask, both quoted; other apps compare the address column, IPv6
	 * when enabled, with the numeric address, or APP_ID with the value. An unmatched group field
	 * filters the source column on the raw entity.
	 */
	public String getWhereForIndividual(final String entity, final String entity1, final String entity2, final String entity3, final String app, final String groupByFldName) {
		String wherecls = "";
		String srcColumn = " (SRC_ADDR_ID) ";
		String dstColumn = " (DST_ADDR_ID) ";
		if (NetFlowUtil.ipv6Chk) {
			srcColumn = " (IPV6_SRC_ADDR) ";
			dstColumn = " (IPV6_DST_ADDR) ";
		}
		if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT"))) {
			if (groupByFldName.equalsIgnoreCase("SRC_ADDR_ID")) {
				wherecls = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) = '" + sqlLiteral(VWUtil.toIPAddrLongValue(entity)) + "' and SRC_MASK = '" + sqlLiteral(entity1) + "'";
			} else if (groupByFldName.equalsIgnoreCase("DST_ADDR_ID")) {
				wherecls = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)))= '" + sqlLiteral(VWUtil.toIPAddrLongValue(entity)) + "'and DST_MASK = '" + sqlLiteral(entity1) + "'";
			} else if (groupByFldName.equalsIgnoreCase("none")) {
				wherecls = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) = '" + sqlLiteral(VWUtil.toIPAddrLongValue(entity)) + "' and SRC_MASK = '" + sqlLiteral(entity1) + "' and " + "(DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)))= '" + sqlLiteral(VWUtil.toIPAddrLongValue(entity2)) + "'and DST_MASK = '" + sqlLiteral(entity3) + "'";
			} else if (groupByFldName.equalsIgnoreCase("APP_ID")) {
				wherecls = " APP_ID = '" + sqlLiteral(entity) + "' ";
			}
		} else {
			if (groupByFldName.equalsIgnoreCase("SRC_ADDR_ID")) {
				wherecls = srcColumn + " = '" + sqlLiteral(VWUtil.toIPAddrLongValue(entity)) + "'";
			} else if (groupByFldName.equalsIgnoreCase("DST_ADDR_ID")) {
				wherecls = dstColumn + "= '" + sqlLiteral(VWUtil.toIPAddrLongValue(entity)) + "'";
			} else if (groupByFldName.equalsIgnoreCase("APP_ID")) {
				wherecls = " APP_ID = '" + sqlLiteral(entity) + "'";
			} else {
				wherecls = srcColumn + "= '" + sqlLiteral(entity) + "'";
			}
		}
		return wherecls;
	}

	/**
	 * Doubles quotes in the text form of any value, and null becomes the text null. String
	 * arguments bind to the String overload above, so this one takes the numeric addresses.
	 */
	private static String sqlLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * IPv6 form: entities are compared as quoted text, without converting them to numbers.
	 */
	public String getWhereForIndividualForIpv6(final String entity, final String entity1, final String entity2, final String entity3, final String app, final String groupByFldName) {
		String wherecls = "";
		if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT"))) {
			if (groupByFldName.equalsIgnoreCase("SRC_ADDR_ID")) {
				wherecls = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) = '" + sqlLiteral(entity) + "' and SRC_MASK = '" + sqlLiteral(entity1) + "'";
			} else if (groupByFldName.equalsIgnoreCase("DST_ADDR_ID")) {
				wherecls = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)))= '" + sqlLiteral(entity) + "'and DST_MASK = '" + sqlLiteral(entity1) + "'";
			} else if (groupByFldName.equalsIgnoreCase("none")) {
				wherecls = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) = '" + sqlLiteral(entity) + "' and SRC_MASK = '" + sqlLiteral(entity1) + "' and " + "(DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)))= '" + sqlLiteral(entity2) + "'and DST_MASK = '" + sqlLiteral(entity3) + "'";
			} else if (groupByFldName.equalsIgnoreCase("APP_ID")) {
				wherecls = " APP_ID = '" + sqlLiteral(entity) + "' ";
			}
		} else {
			if (groupByFldName.equalsIgnoreCase("SRC_ADDR_ID")) {
				wherecls = " (IPV6_SRC_ADDR) = '" + sqlLiteral(entity) + "'";
			} else if (groupByFldName.equalsIgnoreCase("DST_ADDR_ID")) {
				wherecls = " (IPV6_DST_ADDR) = '" + sqlLiteral(entity) + "'";
			} else if (groupByFldName.equalsIgnoreCase("APP_ID")) {
				wherecls = " APP_ID = '" + sqlLiteral(entity) + "'";
			} else {
				wherecls = " (IPV6_SRC_ADDR) = '" + sqlLiteral(entity) + "'";
			}
		}
		return wherecls;
	}

	/**
	 * Column list for the per-entity chart, switching to IPv6 columns when enabled and to network
	 * expressions for network apps.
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
		if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT"))) {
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
	 * IPv6 variant with IPv6 address columns; network apps still use the IPv4 network expressions.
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
		if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT"))) {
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
	 * Falls back to SRC_ADDR_ID when checkValue is 2 and DST_ADDR_ID when it is 3, and to both
	 * IPv4 columns for 1 in the full list; any other value keeps both IPv6 columns.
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
		if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT"))) {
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
	 * Alert traffic query: highPri supplies the outer select and the opening of the derived table,
	 * since the tail closes it as vwAlertTrafficQuery and groups by COLTIME. Binds go into
	 * whereCri as interface id (twice when both directions), criteria values and the two times.
	 * Returns the SQL and a column count of 7.
	 */
	public Vector generateCRepQuery(long sTime, long eTime, String iI, String inOut, String tab, long buildNo, String highPri, String groupBy, ArrayList crit, boolean isBuss, long thresholdID, LinkedList whereCri) throws NetFlowClientException {
		Vector returnVector = new Vector();
		StringBuffer query = new StringBuffer();

		query.append("select ");
		query.append(highPri);
		query.append(tab);
		query.append(" , " + NetFlowTables.applnNamesTable + " where " + NetFlowTables.applnNamesTable + ".APP_ID=");
		query.append(tab).append(".APP_ID and ");

		query.append("(");
		// Business views write the group clause in; for both directions the interface must match
		// as source or destination.
		if (isBuss) {
			if (inOut.equals("IN")) {
				query.append(" SRC_IF " + getHandler().getQueryForBussView(Long.parseLong(iI)));
			} else if (inOut.equals("OUT")) {
				query.append(" DST_IF " + getHandler().getQueryForBussView(Long.parseLong(iI)));
			} else {
				query.append(" ( SRC_IF " + getHandler().getQueryForBussView(Long.parseLong(iI)));
				query.append(" OR DST_IF " + getHandler().getQueryForBussView(Long.parseLong(iI)));
				query.append(")");
			}
		} else {
			// The interface id is bound as a long, once for one direction and twice for both.
			whereCri.add(Long.parseLong(iI));

			if (inOut.equals("IN")) {
				query.append(" SRC_IF =  ? ");
			} else if (inOut.equals("OUT")) {
				query.append(" DST_IF = ? ");
			} else {
				whereCri.add(Long.parseLong(iI));
				query.append(" ( SRC_IF = ? OR DST_IF = ? ) ");
			}
		}

		query.append(") and ");
		// Criteria are joined with OR and keep the threshold, so address tests match either
		// direction when thresholdID is non-zero.
		String res = criteriaQuery(crit, tab, "OR", thresholdID, whereCri);
		if (res != null) {
			query.append(res);
		}
		whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(sTime));
		whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(eTime));
		query.append(" COLLECTION_TIME between ? and ?  ) AS vwAlertTrafficQuery group by COLTIME order by COLTIME  ");

		returnVector.add(query.toString());
		returnVector.add(new Long(7));
		vwLogger.write("alert generateCRepQuery: " + query.toString());
		return returnVector;
	}

	/**
	 * Sums octets for one value of critcol in the time range; the times and the value are bound,
	 * the column name is written in.
	 */
	public float getsnapshotTotal(String tblname, long fromTime, long toTime, String critval, String critcol) {
		float total = 0;
		StringBuilder str = new StringBuilder();
		LinkedList whereCri = new LinkedList();
		whereCri.add(ReportDetailsUtil.getInstance().getQryTimeStamp(fromTime));
		whereCri.add(ReportDetailsUtil.getInstance().getQryTimeStamp(toTime));
		whereCri.add(critval);
		str.append("select SUM(OCTETS) from ").append(tblname).append(" where  COLLECTION_TIME between ? and ? ");
		str.append(" and ").append(critcol).append(" = ? ");
		total = DBQueryUtil.getInstance().getFloat(str.toString(), whereCri);
		return total;
	}

    /** Builds the custom report query for a wireless LAN controller
     * from the given parameters.
     *
     * @param sTime Requested time stamp or Start time of the report
     * @param eTime End time of the report
     * @param ip_dscp Device ID
     * @param inOut Direction of the report
     * @param tab Table name
     * @param endRow number of rows to be displayed
     * @param startRow start position of the report
     * @param isIPGroup IP Address group
     * @return the generated query and the number of result columns.
     *
     **/
    public Vector generateWlcCustomQuery(long sTime, long eTime, long ip_dscp, String inOut, String logicOp, ArrayList crit, long startRow, long endRow, boolean isIPGroup, long tSort,String tab, long buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1,boolean isBuss, String tosRep, boolean isTroubleshoot, long thres,String sortField,String sortBy) throws NetFlowClientException {
        // WLC custom query on one access point: groups by client, AP, SSID, NBAR app and both DSCP
        // columns and returns 9 result columns. ip_dscp holds the AP MAC id compared in quotes;
        // OUT maps to FLOW_DIRECTION 1 and anything else to 0.
        Vector returnVector = new Vector();
        StringBuilder query = new StringBuilder();
        boolean critChk = false;
       long cnt=9;
        if (crit != null && crit.size() > 0) {
            critChk = true;
        }
        query.append("select ");
            query.append(" CLIENTIP as COLA, CLIENTMAC as COLB, ").append("APMAC").append(" as COLC, ");
            query.append("WIRELESS_SSID as COLD, ");
            query.append("NBAR_APP_ID as COLE, IP_DSCP as COLF, IP_DSCP_OUT as COLG, sum(OCTETS) as n,sum(PACKETS) as m");
        query.append(" from ").append(tab);
        String res1 = null;
        
        // res1 is "" for no criteria and otherwise ends in and, sitting between the AP filter and
        // the direction test.
        res1 = criteriaQuery(crit, tab, logicOp, thres);
       
        // The AP id sits in quotes; the criteria follow the and.
        query.append(" where (AP_MACID = '" +ip_dscp+"') and");
        if(res1!=null){
             query.append(res1);
        }
   
        String dir = "0";
        if ("OUT".equalsIgnoreCase(inOut)) {
            dir = "1";
        }

        query.append(" FLOW_DIRECTION=" + dir + " and " + " COLLECTION_TIME >= '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("'")
                .append(" and COLLECTION_TIME < '").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
       
        query.append(" group by CLIENTIP, CLIENTMAC,APMAC,WIRELESS_SSID,").append("NBAR_APP_ID").append(",").append("IP_DSCP,").append("IP_DSCP_OUT");

        // tSort other than 0 or 1 leaves the rows unordered.
        if (tSort == 0) {
            query.append(" order by n desc ");
        } else if (tSort == 1) {
            query.append(" order by m desc ");
        }

        if (startRow == 0) {
            query.append(" fetch first ").append(endRow).append(" rows only ");
        } else {
            query.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only ");
        }
        returnVector.add(query.toString());
        returnVector.add(new Long(cnt));
        vwLogger.write("generateCustomQuery() : " + query.toString());
        return returnVector;
    }

    public  Vector generateWlcTSQuery(long sTime, long eTime, long ip_dscp, String inOut, String logicOp, ArrayList crit, long startRow, long endRow,long tSort,String tab, long buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1,long thres, String tosRep, String sortField, long sortBy, LinkedList whereCri,boolean queryFlag,long stH,long edH,String tZone) throws NetFlowClientException {

        // WLC troubleshooting query: an inner select named troubleshootQuery renames one column,
        // or all seven for conversation, filtered by AP, criteria binds, direction and time; the
        // outer select sums bytes and packets. The Vector holds the SQL and the column count mm.
        // Ordering follows sortBy, 0 bytes and 1 packets.
        StringBuilder query = new StringBuilder();
               long mm = 0;
        Vector resVect = new Vector();
        StringBuilder groupByQry = new StringBuilder();//For group by column name
        StringBuilder asQry = new StringBuilder();//For filter conditions
        StringBuilder subQry = new StringBuilder();//For Sub query from where conditions
        StringBuilder orderQry = new StringBuilder();//For order by

        query.append("select ");
        String res1 = null;

        StringBuilder sqlQry = new StringBuilder();//Final Query
        StringBuilder critQry = null;
        // Criteria binds are added first, matching their place in the inner where clause; no other
        // values are bound.
        if (crit != null && crit.size() > 0) {
            critQry = new StringBuilder();
            res1 = criteriaQuery(crit, tab, logicOp, thres, whereCri);
            critQry.append(res1);
        }
       
        if ("Application".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select NBAR_APP_ID as COLD,OCTETS,PACKETS ").append(" from " + tab +  " WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 3;
        } else if ("Host".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select CLIENTMAC as COLD,OCTETS,PACKETS ").append(" from " + tab+" WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 3;
        } else if ("IPHost".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select ");
            subQry.append("CLIENTIP as COLD,");
            subQry.append("OCTETS,PACKETS " ).append(" from " + tab+" WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 4;
        }  else if ("SSID".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select WIRELESS_SSID as COLD,OCTETS,PACKETS ").append(" from " + tab+" WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 3;
        }  else if ("APMac".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select APMAC as COLD,OCTETS,PACKETS ").append(" from " + tab+" WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 3;
        } else if ("DSCPIn".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select IP_DSCP as COLD,OCTETS,PACKETS ").append(" from " + tab+" WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 3;
        }  else if ("DSCPOut".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select IP_DSCP_OUT as COLD,OCTETS,PACKETS ").append(" from " + tab + " WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 3;
        }else if ("conversation".equalsIgnoreCase(groupBy)) {
            // Conversation lists all seven WLC columns and sets mm to 9: seven keys plus n and m.
            groupByQry.append(" group by COLA, COLB, COLC, COLD,COLE,COLF,COLG");
            query.append("COLA, COLB, COLC, COLD,COLE,COLF,COLG,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select ");
            subQry.append("CLIENTIP as COLA,");            
            subQry.append("  ("+"APMAC) as COLB, CLIENTMAC as COLC,"+"NBAR_APP_ID as COLD, WIRELESS_SSID as COLE, OCTETS,PACKETS, IP_DSCP_OUT as COLF, IP_DSCP as COLG").append(" from " + tab+" WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 9;
        }
       

        String dir = "0";
        if ("OUT".equalsIgnoreCase(inOut)) {
            dir = "1";
        }
        // Times are printed from java.sql.Timestamp, start inclusive and end exclusive.
        asQry.append(" FLOW_DIRECTION=" + dir + " and"+ " COLLECTION_TIME >= '" +new Timestamp(sTime) + "'")
                .append(" and COLLECTION_TIME < '" + new Timestamp(eTime) + "' ");


            if(stH!=0 && edH==0)
                edH=2400;
            asQry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone,(short)3));


        asQry.append(" )AS troubleshootQuery");
        if (sortBy == 0) {
            orderQry.append(" order by n desc ");
        } else if (sortBy == 1) {
            orderQry.append(" order by m desc ");
        }
        // Assembly order: outer select, inner select ending in and, criteria ending in and,
        // direction and time, then the close, group by, order and paging.
        sqlQry.append(query.toString()).append(subQry.toString());
        if (critQry != null) {
            sqlQry.append(critQry.toString());
        }
        sqlQry.append(asQry.toString()).append(groupByQry.toString()).append(orderQry.toString());

        if (startRow == 0) {
            sqlQry.append(" fetch first ").append(endRow).append(" rows only ");
        } else {
            sqlQry.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only ");
        }
        resVect.add(sqlQry.toString());

        vwLogger.write(" WLC trouble shoot query " + sqlQry.toString());
        resVect.add(mm);
        return resVect;
    }

    /**
     * Lists individual WLC flow rows for a troubleshooting drill-down, largest first, fetching one
     * row more than rows. Criteria are bound through whereCri with fromConv true, and the AP id is
     * bound last. For a single conversation the client, SSID, DSCP and app values are written into
     * the text.
     */
    public  String getVWQueryForWLCTShootConvWithTimeStamp(boolean alwaysAllConv, String tableName, String devID,  String clientIP,String clientMac,String ssid,long preDSCP,long postDSCP,long appid, long rows, long startRow, long stTime, long edTime, ArrayList criteria,ArrayList criteria1,String oper, String redirectFrom, LinkedList whereCri,boolean queryFlag,long stH,long edH,String tZone) {
        StringBuffer str = new StringBuffer();
        str.append("SELECT COLLECTION_TIME , OCTETS , PACKETS ");
        if(alwaysAllConv && "conversation".equalsIgnoreCase(redirectFrom)) {
            // When every conversation is shown, Raw tables with IPv6 on return the IPv6 flow
            // columns; otherwise the WLC client columns.
            if(tableName.indexOf("Raw")!=-1 && NetFlowUtil.ipv6Chk) {
                 str.append(" , IPV6_SRC_ADDR,IPV6_DST_ADDR,APP_ID,PROT_ID,PORT, DST_PORT,TOS/4,TCP_FLAGS,NEXTHOP,NBAR_APP_ID");
            }
            else {
                str.append(" , CLIENTIP,CLIENTMAC,NBAR_APP_ID,WIRELESS_SSID,IP_DSCP, IP_DSCP_OUT");
            }
        }
        str.append(" from ");
        str.append(tableName);
        str.append(" where ");
       if(criteria!=null && criteria.size()>0){
           str.append(criteriaQuery(criteria,tableName,oper,0,true,whereCri));
       }
       if(criteria1!=null && criteria1.size()>0){
           str.append(criteriaQuery(criteria1,tableName,"AND",0,true,whereCri));
       }

       if(!alwaysAllConv && "conversation".equalsIgnoreCase(redirectFrom)) {
            // quotes in the MAC and SSID values are doubled so they stay inside the SQL literals
            str.append("CLIENTIP='"+VWUtil.getInstance().toIPAddrLongValue(clientIP)+"' and "+"CLIENTMAC='"+String.valueOf(clientMac).replace("'", "''")+"' and "+"WIRELESS_SSID='"+String.valueOf(ssid).replace("'", "''")+"' and "+"IP_DSCP="+preDSCP+" and "+"IP_DSCP_OUT='"+postDSCP+"' and "+"NBAR_APP_ID="+appid+" and ");
       }
        // The AP id is bound after any criteria binds, matching its position after them.
        str.append(" AP_MACID=? and");
        whereCri.add(devID);
        // The start is exclusive here, unlike the between used elsewhere.
        str.append(" COLLECTION_TIME > '"+ReportDetailsUtil.getInstance().getTimeStamp(stTime)+"' and COLLECTION_TIME<'"+ReportDetailsUtil.getInstance().getTimeStamp(edTime)+"' ");

            if(stH!=0 && edH==0)
                edH=2400;
            str.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone,(short)3));

        str.append(" order by OCTETS DESC ");
        // offset startRow, then one row more than rows.
        str.append("offset "+startRow+" fetch next "+(rows+1)+" rows only");
        vwLogger.write("Get WLC conversation query="+str.toString());
        return str.toString();
    }
    

    /**
     * Lists individual flow rows for a troubleshooting drill-down, largest first, with a per-row
     * bit rate and AS numbers. whereCri receives criteria binds, then conversation values, then
     * any application ids, then the interface id, matching the placeholder order. The flow must
     * start after stTime and end before edTime, while the hour filter still reads COLLECTION_TIME.
     */
    public  String getVWQueryForTShootConvWithTimeStamp(boolean alwaysAllConv, String tableName, String devID,  String srcIP, String dstIP, long port, long dstPort, String nextHop, long protID, long dscp_code, String appID, long tcpFlag, boolean isTos, long rows, long startRow, long stTime, long edTime, ArrayList criteria,ArrayList criteria1,String oper, String redirectFrom, boolean isNetwork, String inOut, LinkedList whereCri,String getWhat,boolean queryFlag,long stH,long edH,String tZone) {
        StringBuffer str = new StringBuffer();
        str.append("SELECT FLOW_START_TIME, FLOW_END_TIME , OCTETS , PACKETS ");
        // alwaysAllConv adds the flow key columns and, at the end of the list, both MAC addresses.
        if(alwaysAllConv) {
            if(tableName.indexOf("Raw")!=-1 && NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
                 str.append(" , IPV6_SRC_ADDR,IPV6_DST_ADDR,APP_ID,PROT_ID,PORT, DST_PORT,TOS/4,TCP_FLAGS,NEXTHOP,NBAR_APP_ID");
            }
            else {
                str.append(" , "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+","+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+",APP_ID,PROT_ID,PORT, DST_PORT,TOS/4,TCP_FLAGS,NEXTHOP,NBAR_APP_ID");
            }
        }
        // fRate is bits per second for one flow: 1000000 octets over 4 seconds gives 2000000, and
        // a zero duration gives null through nullif.
        str.append(",(OCTETS*8)/nullif((unix_timestamp(FLOW_END_TIME)-unix_timestamp(FLOW_START_TIME)),0) as fRate , SRC_AS , DST_AS"+(alwaysAllConv?",SRC_MAC_ADDR,DST_MAC_ADDR":""));
        str.append(" from ");
        str.append(tableName);
        str.append(" where ");
        if(criteria!=null && criteria.size()>0){
           str.append(criteriaQuery(criteria,tableName,oper,0,true,whereCri));
        }
       if(criteria1!=null && criteria1.size()>0){
           str.append(criteriaQuery(criteria1,tableName,"AND",0,true,whereCri));
       }

       // For a single conversation the key fields are bound in order; the IPv6 path uses IPv6
       // columns, the network path network expressions, and the default the address or name
       // columns.
       if(!alwaysAllConv && "conversation".equalsIgnoreCase(redirectFrom)) {
            if(tableName.indexOf("Raw")!=-1 && NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                {
                // IPv6 conversations bind the addresses as strings; TOS or TOS/4 is chosen by
                // isTos.
                str.append("IPV6_SRC_ADDR=? and IPV6_DST_ADDR=? and PORT=? and DST_PORT=? and NEXTHOP=? and "+(isTos?"TOS=":"TOS/4=")+"? and ");
                whereCri.add(srcIP);
                whereCri.add(dstIP);
                whereCri.add(port);
                whereCri.add(dstPort);
                // NEXTHOP is bound as the text of its numeric ID.
                whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(nextHop)));
                whereCri.add(dscp_code);
            }
            else if(isNetwork){
                // Network conversations pass address/mask strings: the address part is bound as
                // its numeric ID in text form, the mask as a long.
                str.append(" SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))=?");
                whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(srcIP.substring(0, srcIP.indexOf("/")))));
                str.append("  and SRC_MASK=?");
                whereCri.add(Long.parseLong(srcIP.substring(srcIP.indexOf("/") + 1, srcIP.length())));
                str.append(" and ");
                str.append( " DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))=?");
                whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(dstIP.substring(0, dstIP.indexOf("/")))));
                str.append("  and DST_MASK=?");
                whereCri.add(Long.parseLong(dstIP.substring(dstIP.indexOf("/") + 1, dstIP.length())));
                str.append(" and PORT=? and DST_PORT=? and NEXTHOP=? and TOS/4=? and  ");
                whereCri.add(port);
                whereCri.add(dstPort);
                whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(nextHop)));
                whereCri.add(dscp_code);
            }
            else {
                str.append(""+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+"=? and "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+"=? and PORT=? and DST_PORT=? and NEXTHOP=? and TOS/4=? and  ");
                // DNS conversations bind the names; otherwise both addresses are bound as numeric
                // IDs in text form.
                if("dnsname".equalsIgnoreCase(getWhat)) {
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
            // every flag combination below 64 that contains all bits of the requested flags
            str.append(" TCP_FLAGS in (");
            byte tcpb;
            // tcpFlag goes through its text form into a byte, so values above 127 throw
            // NumberFormatException.
            byte tcpval = Byte.parseByte(String.valueOf(tcpFlag));
            boolean delimAdder = false;
            for (tcpb = 0; tcpb < 64; tcpb++) {
                byte c = (byte) (tcpb & tcpval);
                if (c == tcpval) {
                    if (delimAdder) {
                        str.append(",");
                    }
                    str.append(tcpb);
                    delimAdder = true;
                }
            }
            str.append(") and ");
            // appID "-1" skips the application test; otherwise each comma-separated id is trimmed
            // and bound, so "5, 7" binds "5" and "7".
            if(!"-1".equals(appID)) {
                str.append(" APP_ID in (");
                String[] appIDs = appID.split(",");
                for (int i = 0; i < appIDs.length; i++) {
                    if (i > 0) {
                        str.append(",");
                    }
                    str.append("?");
                    whereCri.add(appIDs[i].trim());
                }
                str.append(") and ");
            }
            // A protocol id of 0 or less skips the protocol test.
            if(protID>0) str.append(" PROT_ID="+protID+" and ");
        }
       // in selects SRC_IF, any other value DST_IF; the device id is bound after all earlier
       // binds.
       str.append(("in".equalsIgnoreCase(inOut)?" SRC_IF=":" DST_IF=")+"? and");
       whereCri.add(devID);
       str.append(" FLOW_START_TIME > '"+ReportDetailsUtil.getInstance().getTimeStamp(stTime)+"' and FLOW_END_TIME<'"+ReportDetailsUtil.getInstance().getTimeStamp(edTime)+"'");

            if(stH!=0 && edH==0)
                edH=2400;
            str.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone,(short)3));

        str.append(" order by OCTETS DESC ");
        str.append("offset "+startRow+" fetch next "+(rows+1)+" rows only");
        vwLogger.write("Get conversation query="+str.toString());
        return str.toString();
    }

    /**
     * Returns SRC_NAME or DST_NAME, by isDst, when getWhat is dnsname in any letter case;
     * otherwise returns columnName unchanged, whether an ID, IPv6 or other column.
     */
    private String getAddressColForSelQuery(String getWhat,boolean isDst,String columnName){
        if("dnsname".equalsIgnoreCase(getWhat)){
            return isDst?"DST_NAME":"SRC_NAME";// Name column required to fetch
        }
        else {
            return columnName;
        }
    
    }

    

    
}
