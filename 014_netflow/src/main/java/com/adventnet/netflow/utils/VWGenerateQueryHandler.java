package com.adventnet.netflow.utils;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import java.util.ArrayList;
import java.util.Vector;

// Builds the SQL select text for the VectorWise engine, covering the temporary-raw and raw tables,
// grouping and sorting, and returns the query with its column count.
public class VWGenerateQueryHandler
{
    
   

    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();
    
    

    /**
     * Builds one paged select over tab and returns a two-element Vector: the query text first,
     * then a Long column count that must match the number of select-list columns. A tab starting
     * with "TempRaw" is read without a where clause. A tab starting with "Raw" is filtered by
     * interface, criteria and time. groupBy "None" returns per-flow rows, and COLA, COLB, COLC,
     * COLF, COLG or COLN return one aggregated row per value of that column.
     */
    public Vector generateVWCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, long startRow, long endRow, boolean isIPGroup, long tSort, String tab, long buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, long thres, String sortField, String sortBy, boolean isNetwork, String getWhat, boolean queryFlag, long stH, long edH, String tZone) throws NetFlowClientException
    {
        final StringBuilder selQry = new StringBuilder();
        final Vector returnVector = new Vector();

        boolean critCheck = false;
        long colNo = 0L;
        String critQuery = "";
        String tosDSCP = " TOS ";

        if (tosRep.equalsIgnoreCase("false"))
        {
            // With an integer TOS, dividing by 4 drops the two low bits, for example 184 becomes
            // 46. The same expression is reused in the select list and the group by, so the two
            // stay identical.
            tosDSCP = " TOS/4 ";
        }
        
        // Any criteria switch COLC from APP_ID to APP_NAME. For Raw tables, they also add a join
        // to the application-names table.
        if ((!crit.isEmpty()) || (!crit1.isEmpty()))
        {
            critCheck = true;
        }
        
        if (tab.startsWith("TempRaw"))
        {
            if (groupBy.equalsIgnoreCase("None"))
            {
                if (isNetwork)
                {
                    // Subtracting mod(x, 2^(32-mask)) clears the low 32-mask bits, giving the
                    // network part. For example, x=1000 with mask 28 gives 1000 - mod(1000,16) =
                    // 1000 - 8 = 992.
                    selQry.append("select SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA,DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, ");
                }
                else
                {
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
                selQry.append(" max(TCP_FLAGS) as COLG, sum(OCTETS) as n, sum(PACKETS) as m, NEXTHOP as COLN,");
                
                if (NetFlowUtil.asaChk)
                {
                    // The translated ports and event are wrapped in max so that only the
                    // translated addresses need to be added to the group by.
                    selQry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL,max(EVENT_ID) as COLEVENT,");
                }
                if (!tab.startsWith("TempRawAgg"))
                {
                    // Bits per second over the flow's own duration, for example 1000 octets over 4
                    // s gives 8000/4 = 2000. nullif makes a zero-length flow yield null instead of
                    // a division by zero. This is only meaningful because FLOW_START_TIME and
                    // FLOW_END_TIME are in the group by, so each group has one duration.
                    selQry.append(" (sum(OCTETS)*8)/nullif((unix_timestamp(FLOW_END_TIME)-unix_timestamp(FLOW_START_TIME)),0) as fRate,");
                }
                else
                {
                    // Aggregated temp tables already carry a per-row fRate, so it is summed rather
                    // than recomputed from the timestamps.
                    selQry.append(" sum(fRate),");
                }
                
                selQry.append(" NBAR_APP_ID as COLNBR");
                
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                {
                    selQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
                }
                
                if (isNetwork)
                {
                    selQry.append(", SRC_MASK, DST_MASK ");
                }
                
                selQry.append(" from ").append(tab);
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
                selQry.append(" PORT, DST_PORT, PROT_ID,").append(tosDSCP).append(", NEXTHOP,");
            
                if (NetFlowUtil.asaChk)
                { 
                    selQry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID,");
                }
                
                // The flow start and end times are grouped, not selected, so rows with the same
                // keys stay split per flow and the fRate duration stays single-valued.
                selQry.append(" NBAR_APP_ID, FLOW_START_TIME, FLOW_END_TIME");
                // The 13 base columns are COLA, COLB, COLC, COLD, COLDA, COLE, COLF, COLG, n, m,
                // COLN, fRate and COLNBR. Every optional column appended to the select list needs
                // a matching increment here, under the same condition. For example, with ASA, IPv6
                // and isNetwork all on, the count is 13+5+2+2 = 22.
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
                    // The masks are selected unaggregated in network mode, so they must also be
                    // grouped.
                    selQry.append(" ,SRC_MASK, DST_MASK");
                    colNo += 2;
                }
            }
            else if (groupBy.equalsIgnoreCase("COLC") || groupBy.equalsIgnoreCase("COLA") || groupBy.equalsIgnoreCase("COLB") || groupBy.equalsIgnoreCase("COLF") || groupBy.equalsIgnoreCase("COLG")|| groupBy.equalsIgnoreCase("COLN"))
            {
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
                    // The destination grouping also aliases its address as COLA, so the grouped
                    // address is always in COLA whatever the side. The distinct count of the
                    // opposite side is named NOOFDST here and NOOFSRC for COLB.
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
                
                selQry.append(" sum(OCTETS) as n, sum(PACKETS) as m");
                
                // IPv6 columns are added only when IPv6 is enabled and the request is not for DNS
                // names. The same condition guards every IPv6 select, group-by and count step
                // below.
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
                
                // In network mode only the mask of the grouped side is selected. It adds the fifth
                // column counted where colNo is set to 5.
                selQry.append((isNetwork ? (groupBy.equalsIgnoreCase("COLA") ? ",SRC_MASK " : (groupBy.equalsIgnoreCase("COLB") ? ",DST_MASK " : "")) : ""));
                selQry.append(" from ").append(tab);
                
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
            }    
        }
        else if (tab.startsWith("Raw"))
        {
            // inf stays null when inOut is neither "IN" nor "OUT".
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
                    // Columns present in both joined tables are qualified, because the names table
                    // is joined in this branch.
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
                    selQry.append(" from ").append(tab).append(" where ");
                    selQry.append(getInfWhereCrit(iI, inf, isBuss));
                    // The collection window is half-open: sTime is inclusive and eTime is
                    // exclusive.
                    selQry.append(" and COLLECTION_TIME>='").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME<'").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("' ");
               
                    // A start hour with no end hour is run to 2400. Only this local copy of edH
                    // changes.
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
                        // Both criteria lists are concatenated in order, using the same operator
                        // and threshold.
                        critQuery += criteriaQuery(crit, tab, logicOp, thres);
                    }
                    
                    if (!crit1.isEmpty())
                    {
                        critQuery += criteriaQuery(crit1, tab, logicOp, thres);
                    }
                    
                    selQry.append(" from ").append(tab).append(", " + NetFlowTables.applnNamesTable + " where " + NetFlowTables.applnNamesTable + ".APP_ID=").append(tab).append(".APP_ID and ");
                    
                    selQry.append(getInfWhereCrit(iI, inf, isBuss));
                    // The criteria text sits directly between " and " and COLLECTION_TIME, so it
                    // must carry its own trailing connector.
                    selQry.append(" and " + critQuery + " COLLECTION_TIME>='" + ReportDetailsUtil.getInstance().getTimeStamp(sTime) + "' and COLLECTION_TIME<'" + ReportDetailsUtil.getInstance().getTimeStamp(eTime) + "' ");
                    
                    if (stH != 0L && edH == 0L)
                    {
                        edH = 2400L;
                    }
                    
                    selQry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag,"COLLECTION_TIME",tZone,(short) 3));
                }
                
                // From here groupBy holds the group-by column list, not the requested grouping,
                // and the sort choice below compares against this text.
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
                    // In this list APP_NAME, PORT, DST_PORT and PROT_ID are qualified the same way
                    // as in the select list.
                    groupBy += NetFlowTables.applnNamesTable + ".APP_NAME, " + tab + ".PORT, " + tab + ".DST_PORT, " + NetFlowTables.applnNamesTable + ".PROT_ID, ";
                }
                
                groupBy += tosDSCP + ", NEXTHOP,";
                
                if (NetFlowUtil.asaChk)
                { 
                    groupBy += " XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID," ;
                }
                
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
                    // This branch is only entered for groupBy values in the condition above, which
                    // does not include COLAS.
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
        
        // tSort 0 sorts by bytes and 1 by packets. 2 sorts by distinct sources only when grouped
        // by COLB, and 3 by distinct destinations only when grouped by COLA. Any other combination
        // falls back to bytes.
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
            
            if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
            {
                // The IPv6 distinct count is a tie-breaker after the IPv4 count, and it only
                // exists when the matching IPv6 columns were selected.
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
        
        // desc applies to the last sort key only. When a tie-breaker is present, the first key
        // keeps the default order.
        selQry.append(" desc ");
        // endRow is used as a row count, not an end index. For example, startRow 20 and endRow 10
        // return rows 21 to 30.
        selQry.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only");
        returnVector.add(selQry.toString());         
        // The count is boxed as a Long in the second slot. colNo stays 0 when tab or groupBy
        // matched none of the branches above.
        returnVector.add(new Long(colNo));

        vwLogger.write("Select query : "+selQry.toString());
        
        return returnVector;
    }   

    

    
}
