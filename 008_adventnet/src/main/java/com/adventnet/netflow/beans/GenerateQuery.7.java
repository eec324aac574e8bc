package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

public class GenerateQuery {
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private static String dbType = System.getProperty("dbType");
	

	public static int rowsCnt = 0;

	/**
	 * Fills resVect with the top rows for the given type and returns the total octets the caller
	 * divides by. It returns 0 when no source tables are found for the range. Rows are paged:
	 * pageCount 2 with rows 10 starts at row 10.
	 */
	public float getTopTenCrunch(String type, long fromTime, long toTime, String index, int rows, Vector resVect,
			boolean getTotal, boolean isIPGroup, int pageCount, boolean isTShoot, ArrayList crit, boolean isBuss,
			boolean queryFlag, int stH, int edH, boolean isDscpApp, boolean isDevice, boolean isReportFilter,
			boolean isCPReport, boolean isAlert, String var,String timeZone, String isNBAR) {
		String queries[] = new String[3];
		String tableT = "Conversation";
		String totalTable = "SrcIf";
		String inout = "SRC_IF";
		String inoutTot = "in";
		String ipIsSrc = "0";
		String totalInOut = "SRC_IF";
		String srcDstNode = "SRC_ADDR_ID";
		String tableType = "";
		// endRow is a row count, not an end index: rows 10 gives 11, one row more than the page
		// size. A pageCount below 1 gives a negative startRow.
		int startRow = (pageCount - 1) * rows;
		int endRow = rows + 1;
		boolean getLookup = true;
		boolean fileMemTot = false;
		boolean isVWDB = false;		
		// The raw-VW flag is reset at the start of every call so a true value left by an earlier
		// call is not seen here.
		VWServiceUtil.isVWDBRaw.set(isVWDB);

		HashMap reportProfileInfo = null;

		// Profile info is only loaded for report filters; it stays null for every other caller.
		if (isReportFilter) {
			reportProfileInfo = this.getHandle().getDefaultReportProfileInfo();
		}

		// Troubleshooting and report-filter views keep the Conversation table filtered on SRC_IF.
		// Otherwise the per-interface ApplicationIn table keyed on IF_ID is used.
		if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ProtocolIN")) {
			if (isTShoot || isReportFilter) {
				inout = "SRC_IF";
			} else {
				inout = "IF_ID";
				tableT = "ApplicationIn";
			}
		}
		if (type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("ProtocolOUT")) {
			if (isTShoot || isReportFilter) {
				inout = "DST_IF";
			} else {
				inout = "IF_ID";
				tableT = "ApplicationOut";
			}
		}

		// The period depends on tableT, so it must be computed after the Application table switch
		// above.
		String tablePeriod = getUtil().getTimeFrame(fromTime, tableT);
		if (type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("DestinationOUT")
				|| type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT")
				|| type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkOUT")) {
			inout = "DST_IF";
		}
		if (type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")) {
			srcDstNode = "DST_ADDR_ID";
		}
		if (type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("SourceOUT")
				|| type.equalsIgnoreCase("DestinationOUT") || type.equalsIgnoreCase("ProtocolOUT")
				|| type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT")
				|| type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkOUT")) {
			totalTable = "DstIf";
			totalInOut = "DST_IF";

		}
		// For IP groups the total comes from SrcIf, or from DstIf for the types listed below
		if (isIPGroup) {
			totalTable = "SrcIf";
			totalInOut = "SRC_IF";
			if (type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("ConversationOUT")
					|| type.equalsIgnoreCase("ProtocolOUT") || type.equalsIgnoreCase("SourceOUT")
					|| type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("DscpOUT")
					|| type.equalsIgnoreCase("TosOUT") || type.equalsIgnoreCase("SrcNetworkOUT")
					|| type.equalsIgnoreCase("SrcNetworkIN")
			) {
				totalTable = "DstIf";
				totalInOut = "DST_IF";
				// ipIsSrc and inoutTot are only flipped for IP groups. Non-group OUT types get
				// inoutTot "out" later, just before the file total.
				ipIsSrc = "1";
				inoutTot = "out";
			}
		}

		String nfr = null;
		LinkedHashMap tables = new LinkedHashMap();
		long differ = System.currentTimeMillis() - fromTime;
		long interval = toTime - fromTime;
		ArrayList arrDat = getUtil().getTopTenTables(index, tableT, tablePeriod, differ, interval,	fromTime, toTime, isIPGroup, isTShoot, isBuss, isDevice, isReportFilter, isCPReport, isNBAR);

		if (arrDat != null && !arrDat.isEmpty()) {
			tables = (LinkedHashMap) arrDat.get(0);
			// The table lookup may return a different period than the one asked for. Everything
			// below uses the returned one.
			tablePeriod = (String) arrDat.get(1);
		}
		if (tables.isEmpty()) {
			return 0;
		}

		// 1Min tables are filtered on SRC_IF/DST_IF even when IF_ID was chosen above. No DB total
		// or lookup is used for them.
		if (tablePeriod.equalsIgnoreCase("1Min")) {
			if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ProtocolIN")) {
				inout = "SRC_IF";
			}
			if (type.equalsIgnoreCase("ApplicationOut") || type.equalsIgnoreCase("ProtocolOUT")) {
				inout = "DST_IF";
			}
			getTotal = false;
			getLookup = false;
		}
		// 86,500,000 ms is one day (86,400,000) plus 100 seconds. Ranges starting that recently
		// take their total from file and memory instead of the DB.
		if (differ <= 86500000) {
			getTotal = false;
			getLookup = false;
			fileMemTot = true;
		}

		if (isReportFilter) {
			totalTable = "Conversation";
		}
		// The period suffix is added after the report-filter override, so that path reads
		// Conversation<period>.
		totalTable = totalTable + tablePeriod;
		LinkedHashMap totalTables = new LinkedHashMap();
		if (getLookup || index.equals("-1")) {
			totalTables = getLookUpTable(totalTable, fromTime, toTime);
		}

		// The name carries the current time in milliseconds so each call gets its own temp table
		// name.
		String tempTable = "tempTable" + System.currentTimeMillis();
		StringBuffer query = new StringBuffer();
		float totalOctets = 0;
		if (tables != null && tables.size() != 0) {
			// Only a single raw table, with the VW database enabled, goes to the VW handler. It
			// also marks the result as VW for the reads below.
			if (tables != null && tables.size() == 1 && ((String) tables.keySet().iterator().next()).toLowerCase().indexOf("raw_") != -1 && VWServiceUtil.isVWDB()) {
				isVWDB = true;
				query = VWGenerateQueryHandler.getInstance().unionTopTenTblQuery(tables, tempTable,
					type, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode,
					tablePeriod, isTShoot, crit, isBuss, queryFlag, stH, edH, rows, isDscpApp, isDevice,
					isReportFilter, isAlert, var,timeZone, reportProfileInfo);
			} else {
				query = this.getHandle().unionTopTenTblQuery(tables, tempTable, type,
					inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode,
					tablePeriod, isTShoot, crit, isBuss, queryFlag, stH, edH, rows, isDscpApp, isDevice,
					isReportFilter, isAlert, var,timeZone, reportProfileInfo, isNBAR);
			}

			int rowsReturned = startRow + endRow;
			if (tables.size() == 1) {
				// With exactly one key, the loop leaves nfr holding that table name.
				Iterator iter = tables.keySet().iterator();
				while (iter.hasNext()) {
					nfr = (String) iter.next();
				}
				String tab = nfr.toLowerCase();
				try {
					nfLogger.finer("query is:" + query.toString());
					// for DSCP IF Group
					if (isDscpApp) {
						DBQueryUtil.getInstance().getResultDscpApp(query.toString(), 3,
								resVect, isVWDB);
					} else {
						// Three columns are read; raw tables with IPv6 on add a fourth column for
						// source and destination types.
						int mm = 3;
						if (tab.indexOf("raw") != -1 && NetFlowUtil.ipv6Chk && (type.equalsIgnoreCase("SourceIN")
									|| type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("DestinationIN")
									|| type.equalsIgnoreCase("DestinationOUT")) ) {
							mm++;
						}

						DBQueryUtil.getInstance().getResult(query.toString(), mm, resVect, isVWDB, isVWDB ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList(new String[]{"getTopTenCrunch", type})) : null);

						if (isVWDB) {
							VWServiceUtil.isVWDBRaw.set(isVWDB);
							if (NetFlowUtil.ipv6Chk)
								VWGenerateQueryHandler.getInstance().setTopTenCrunchResult(resVect, type);						
						}
					}
					boolean critChk = false;
					if (crit != null && crit.size() > 0) {
						critChk = true;
					}
					// The below piece of code is for Handling the Top10 Crunch
					// case for Application entity.
					// The group by is done based on the Protocol_Id which
					// consists of Application_Name and Port.
					// This is causing a problem where the same Application
					// consumes two diff slices of the pie.
					// For eg., NetBios Name Service consumes 2 percent for
					// port:137 and 1 percent for port:139
					// So, rows of the same application are merged into one.
					rowsCnt = 0; // setting the global for pagination
					// No change in row number, if critierea is set
					if (!critChk) {
						if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOut")) {
							HashMap hm = new HashMap();
							
							rowsCnt = resVect.size();
							String entity, port;
							// Rows of the same application are merged into the row where the name
							// was first seen, and the later row is removed. hm keeps the running
							// total and that position. The position stays valid because only rows
							// after it are removed. k is stepped back so the row that slides into
							// slot k is not skipped. Example: NetBios 2.0 then NetBios 1.0 become
							// one row of 3.0, which keeps the later row's other columns.
							for (int k=0; k<resVect.size(); k++) {
								Vector contentVec = (Vector)resVect.get(k);
								entity = (String)contentVec.get(1);
								float traff = Float.parseFloat((String) contentVec.get(0));
								port = (String)contentVec.get(2);
								
								// Numeric entities are turned into application names unless NBAR
								// is "true" or the value is already a name. This has to happen
								// before the hm lookup, so that IDs for one name merge.
								if ((isNBAR == null || !isNBAR.equals("true")) && !getUtil().isName(entity))
									entity = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(entity));
								
								contentVec.remove(1);
								contentVec.add(1, entity);
								
								if (hm.containsKey(entity)) {
									Vector vect = (Vector) hm.get(entity);
									float octtraff = (Float) vect.get(0);
									traff = (octtraff + traff);
									int pos = (Integer) vect.get(1);
									resVect.remove(pos);
									contentVec.remove(0);
									contentVec.add(0, String.valueOf(traff));
									resVect.add(pos, contentVec);
									resVect.remove(k);
									
									k = (k - 1);
									vect.remove(0);
									vect.add(0, traff);
									hm.put(entity, vect);
								} else {
									Vector vect = new Vector();
									vect.add(0, traff);
									vect.add(1, k);
									hm.put(entity, vect);
									resVect.remove(k);
									resVect.add(k, contentVec);
								} 
							}
						}
					}
					// Drop the Temp Tables which are created from Raw Table
					if (nfr != null && nfr.startsWith("TempRaw")) {
						dropTempRaw(nfr, isVWDB);
					}
				} catch (SQLException sql) {
					sql.printStackTrace();

					// Drop the Temp Tables which are created from Raw Table
					if (nfr != null && nfr.startsWith("TempRaw")) {
						dropTempRaw(nfr, isVWDB);
					}
					System.out.println("Exception caught -> Analysing the Time Period-->Redirecting to Conversation Tables " + tableT);
					// On SQL failure the query is rebuilt over the lookup tables for tableT and
					// the period. Application and protocol types switch to IF_ID for those tables.
					tableType = tableT + tablePeriod;
					tables = getLookUpTable(tableType, fromTime, toTime);
					if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOut")
							|| type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT")) {
						inout = "IF_ID";
					}
					query = this.getHandle().unionTopTenTblQuery(tables, tempTable, type,
							inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode,
							tablePeriod, isTShoot, crit, isBuss, queryFlag, stH, edH, rows, isDscpApp,	isDevice,isReportFilter, isAlert, var, timeZone, reportProfileInfo, isNBAR);

					try {
						if (isDscpApp) {
							DBQueryUtil.getInstance().getResultDscpApp(query.toString(),
									3, resVect);
						} else {
							DBQueryUtil.getInstance().getResult(query.toString(), 3, resVect);
						}
					} catch (Exception e) {
						queries[2] = query.toString();
						String returnQuery = "";
						String cntQuery = "";
						String orderListClause = "";
						if (isDscpApp) {
							returnQuery = "select "+NetFlowUtil.highPriority+" sum(n) as rowSum, COLA, COLB from "
									+ tempTable + " group by COLA,COLB order by COLA ";
						} else {

							if(type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")){
								// MySQL pages with LIMIT startRow, endRow. Other databases get a
								// count query, a select and an order clause, combined by
								// getSqlQryForRange.
								if (dbType.equals("mysql")) { // No I18N
										returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from " + tempTable + " group by COLA, COLB order by rowSum desc limit " + startRow + " , "
												+ endRow;
								} else {
									returnQuery = " sum(n) as rowSum, COLA, COLB from "	+ tempTable + " group by COLA, COLB ";
									cntQuery = " COLA, COLB from "+ tempTable + " group by COLA, COLB ";
									orderListClause = " order by rowSum desc ";

									queries[0] = cntQuery;
									queries[1] = returnQuery;

									returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);									
								} 
							}else if (dbType.equals("mysql")) { // No I18N
								returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from "	
								    + tempTable + " group by COLA order by rowSum desc limit " + startRow + " , " + endRow;
							} else {
								
								// Grouping is on COLA alone, so COLB needs an aggregate. Postgres
								// source and destination types repeat COLA as COLB instead.
								returnQuery = " sum(n) as rowSum, COLA, max(COLB) as COLB from "	+ tempTable	+ " group by COLA  ";
								if (dbType.equals("postgres")
										&& (type.equalsIgnoreCase("SourceOUT")
												|| type.equalsIgnoreCase("SourceIN")
												|| type.equalsIgnoreCase("DestinationIN") 
												|| type.equalsIgnoreCase("DestinationOUT"))) {
									returnQuery = " sum(n) as rowSum, COLA, COLA as COLB from "
											+ tempTable + " group by COLA  ";
								}
								cntQuery = " COLA from " + tempTable + " group by  COLA ";
								orderListClause = " order by rowSum desc ";

								queries[0] = cntQuery;
								queries[1] = returnQuery;
								
								returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause,	startRow, endRow);
							}
						}
						nfLogger.finer("Return query for gettoptencrunch from catch : "	+ returnQuery);
						try {
							if (isDscpApp) {
								DBQueryUtil.getInstance().createTempTableAndQueryDscpApp(
										query.toString(), returnQuery, 3, resVect);
							} else {
								DBQueryUtil.getInstance().createTempTableAndQuery(
										query.toString(), returnQuery, 3, resVect);
							}
							// Only MSSQL and Postgres drop the temp table, and only when more than
							// one table was unioned. The drop runs on success and on failure.
							if ((dbType.equals("mssql") || dbType.equals("postgres"))
									&& tables.size() > 1) {
								dropTempTable(tempTable);
							}
						} catch (Exception excep) {
							if ((dbType.equals("mssql") || dbType.equals("postgres"))
									&& tables.size() > 1) {
								dropTempTable(tempTable);
							}
							excep.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				queries[2] = query.toString();

				String returnQuery = "";
				String cntQuery = "";
				String orderListClause = "";

				if (isDscpApp) {
					returnQuery = "select "+NetFlowUtil.highPriority+" sum(n) as rowSum, COLA, COLB from "+ tempTable + " group by COLA,COLB order by COLA ";

				} else {
					if(type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")){						
						if (dbType.equals("mysql")) { // No I18N
							returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from " + tempTable + " group by COLA, COLB order by n desc limit " + startRow + " , " + endRow;
						}  else {

							returnQuery = " sum(n) as rowSum, COLA, COLB from "	+ tempTable + " group by COLA, COLB ";
							 cntQuery = " COLA, COLB from "	+ tempTable + " group by COLA, COLB ";
							 orderListClause = " order by rowSum desc ";
	
							queries[0] = cntQuery;
							queries[1] = returnQuery;
	
							returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);
						} 
					} else if (dbType.equals("mysql")) { // No I18N

						returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from "+ tempTable + " group by COLA order by rowSum desc limit "+ startRow + " , " + endRow;
					} else {

						returnQuery = " sum(n) as rowSum, COLA, max(COLB) as COLB from "+ tempTable + " group by COLA  ";
						if (dbType.equals("postgres")
								&& (type.equalsIgnoreCase("SourceOUT")
										|| type.equalsIgnoreCase("SourceIN")
										|| type.equalsIgnoreCase("DestinationIN") 
										|| type.equalsIgnoreCase("DestinationOUT"))) {
							returnQuery = " sum(n) as rowSum, COLA, COLA as COLB from "
									+ tempTable + " group by COLA  ";
						}
						cntQuery = " COLA from " + tempTable + " group by  COLA ";
						orderListClause = " order by rowSum desc ";

						queries[0] = cntQuery;
						queries[1] = returnQuery;

						returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause,startRow, endRow);
					}
				}
				nfLogger.finer("Return query for gettoptencrunch  : "+ returnQuery);
				try {
					if (isDscpApp) {
						DBQueryUtil.getInstance().createTempTableAndQueryDscpApp(
								query.toString(), returnQuery, 3, resVect);
					} else {
						DBQueryUtil.getInstance().createTempTableAndQuery(
								query.toString(), returnQuery, 3, resVect);
					}
					if ((dbType.equals("mssql") || dbType.equals("postgres"))
						&& tables.size() > 1) {
						dropTempTable(tempTable);
					}
				} catch (Exception e) {
					if ((dbType.equals("mssql") || dbType.equals("postgres"))
						&& tables.size() > 1) {
						dropTempTable(tempTable);
					}
					e.printStackTrace();
				}
			}

			// When totals are off and fileMemTot is false, totalOctets stays 0 for a specific
			// index.
			if (!getTotal && !index.equals("-1")) {

				//File or further calculation needed.
				if (fileMemTot) {
					if (!isIPGroup && (type.equalsIgnoreCase("ApplicationOUT")|| type.equalsIgnoreCase("SourceOUT")
							|| type.equalsIgnoreCase("DestinationOUT") || type.equalsIgnoreCase("ProtocolOUT")
							|| type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT")
							|| type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkOUT"))) {
						inoutTot = "out";
					}

					ArrayList ifIDArr = new ArrayList();
					if (isBuss) {
						// The file and memory totals need interface IDs. Groups, devices and
						// report filters expand index into their interfaces; otherwise index is
						// the single interface.
						ifIDArr = getHandle().getIfGrpIds(Integer.parseInt(index));
					} else if (isDevice) {
						ifIDArr = getHandle().getDeviceIntIds(Integer.parseInt(index));
					} else if (isReportFilter) {
						ifIDArr = getHandle().getFilterInterfaces(Long.parseLong(index));
					} else {
						ifIDArr.add(index);
					}

					// aList holds the file total at 0 and an overlap time at 1. The overlap time
					// is passed on to the memory total.
					ArrayList aList = getTotalFromFile(ifIDArr, fromTime, toTime, inoutTot);
					long fileTot = ((Long) aList.get(0)).longValue();

					long overLapTime = ((Long) aList.get(1)).longValue();
					long memTot = getTotalFromMem(ifIDArr, fromTime, toTime,overLapTime, true, inoutTot);

					 long totFilMem = fileTot + memTot;
						// Using totFile+totMem instead of Over All Total
					totalOctets = totFilMem;
				}

			} else {

				totalOctets = getHandle().getTheTotal(totalTables, index, totalInOut, fromTime,	toTime, isBuss, isDevice, isReportFilter, stH, edH, queryFlag, timeZone, reportProfileInfo);

				// A zero DB total with rows present is retried without the lookup tables, through
				// the VW handler when the VW database is enabled.
				if(totalOctets == 0 && resVect!= null && resVect.size() > 0) {
					if(VWServiceUtil.isVWDB()) { 						
						totalOctets =VWGenerateQueryHandler.getInstance().getTheTotal(index, totalInOut, fromTime,	toTime, isBuss, isDevice, isReportFilter, stH, edH, queryFlag, timeZone, reportProfileInfo);
					} else {
						totalOctets = this.getHandle().getTheTotal(index, totalInOut, fromTime,	toTime, isBuss, isDevice, isReportFilter, stH, edH, queryFlag, timeZone, reportProfileInfo);
					}
				}

				// Index -1 covers all associated interfaces. Their in-memory total, with overlap
				// 0, is added on top of the DB total.
				if (index.equals("-1")) {
					Vector intfCol = ProfileQueryUtil.getInstance()
							.getAssociatedInterfaces(true);
					ArrayList ifIDArr = new ArrayList(intfCol);
					long memTot = getTotalFromMem(ifIDArr,fromTime, toTime,	0, true, inoutTot);
					totalOctets += memTot;
				}
			}
			return totalOctets;
		}
		return totalOctets;
	}
}
