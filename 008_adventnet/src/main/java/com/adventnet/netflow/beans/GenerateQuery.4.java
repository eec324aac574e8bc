package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * Builds and runs the SQL behind source, destination, DSCP, TOS, network and conversation graphs
 * over time-partitioned flow tables.
 */
public class GenerateQuery {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static String highPriority = NetFlowUtil.highPriority;
    public static String dscpQueryCrit = NetFlowUtil.dscpQueryCrit;
    public static String srcNetworkCri = NetFlowUtil.srcNetworkCri;
    public static String dstNetworkCri = NetFlowUtil.dstNetworkCri;
    private static String dbType = System.getProperty("dbType");

   


    /**
     * Fills dataset with the graph series and returns the y-axis value from normalizeAppData, or
     * "0" when no table covers the period. The chosen table period is appended to sb.
     */
    public String populateSourceDestinationDataset(String type, Vector appNameList, long sTime, long eTime, String index, TimeTableXYDataset dataset, String graphOption, long speed, boolean isBuss, boolean isIPGroup, StringBuffer sb, boolean isConv, String isTroubleShoot, boolean isReportFilter) {
        String tableT = "Conversation";
        String inout = "SRC_IF";
        String ipIsSrc = "0";
        String srcDstNode = "SRC_ADDR_ID";
        String tableType = "";
        Vector vector = new Vector();
        double appMax = 1;
        String yaxisValue = "";
        String tablePeriod = this.getUtil().getTimeFrame(sTime, tableT);
        boolean isVWDB = false;
        // OUT graphs filter on the egress interface. All others keep SRC_IF.
        if (type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("DestinationOUT") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT") || type.equalsIgnoreCase("ConversationOUT") || type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("ConvNetworkOUT") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkOUT")) {
            inout = "DST_IF";
        }
        // Only destination graphs group by destination address. Every other address graph uses the
        // source.
        if (type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")) {
            srcDstNode = "DST_ADDR_ID";
        }
        if (isIPGroup) {
            if (type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT") || type.equalsIgnoreCase("ConversationOUT") || type.equalsIgnoreCase("ConvNetworkOUT") || type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
                ipIsSrc = "1";
            }
        }
        String nfr = null;

        LinkedHashMap tables = new LinkedHashMap();


        long differ = System.currentTimeMillis() - sTime; //from the present to before Time difference
        long interval = eTime - sTime;
        Vector vect = new Vector();
        ArrayList arrDat = new ArrayList();
        String tName = "";
        long timtaken = System.currentTimeMillis();
        if (isTroubleShoot.equalsIgnoreCase("false")) {
            // For a comma list, only the first ID is used to choose the tables.
            if (!index.contains(",")) {
                vect.add(index);
            } else {
                String indivudualID = index.substring(0, index.indexOf(","));
                vect.addElement(indivudualID);
            }
            arrDat = this.getUtil().getConversationTables(tablePeriod, vect, sTime, eTime, differ, interval, isIPGroup, isBuss, isTroubleShoot, false, isReportFilter, "false");
        } else {
            vect.add(index);
            // Troubleshooting always starts from the 10Min period, whatever the time range.
            if (!VWServiceUtil.isVWDB()) {
                arrDat = this.getUtil().getConversationTables("10Min", vect, sTime, eTime, differ, interval, isIPGroup, isBuss, isTroubleShoot, false, isReportFilter, "false");
            } else {
				isVWDB = true;
				arrDat = this.getVWTrShootGraphTables("10Min", vect, sTime, eTime, differ, interval, isIPGroup, isBuss, isTroubleShoot, false, isReportFilter, type, appNameList);
			}
        }
        // Element 0 is the table-to-build map and element 1 the period actually chosen, which
        // replaces the one computed above.
        if (arrDat != null && !arrDat.isEmpty()) {
            tables = (LinkedHashMap) arrDat.get(0);
            tablePeriod = (String) arrDat.get(1);
        }

        if (tables.isEmpty()) {
            return "0";
        }
        sb.append(tablePeriod);
        String tempTable = "tempTable" + System.currentTimeMillis();
        StringBuffer query = new StringBuffer();
        if (!isConv) {
            query = this.unionSrcDstGraphQuery(tables, tempTable, type, inout, index, sTime, eTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, isBuss, appNameList);
        } else {
            if (isTroubleShoot.equalsIgnoreCase("true") && isVWDB) {
                query = VWGenerateQueryHandler.getInstance().generateVWTrShootGraphQuery(tables, tempTable, type, index, sTime, eTime, isIPGroup, ipIsSrc, tablePeriod, isBuss, appNameList, inout);
            } else {
                query = this.unionConversationQuery(tables, tempTable, type, index, sTime, eTime, isIPGroup, ipIsSrc, tablePeriod, isBuss, appNameList, inout);
            }
        }
        // A single table runs directly. Otherwise the union is materialised into tempTable and
        // summed by returnQuery.
        if (tables.size() == 1) {
            //create view only when more than 1 table is there in the list
            Iterator iter = tables.keySet().iterator();
            while (iter.hasNext()) {
                nfr = (String) iter.next();
            }
            // A raw table on Vectorwise makes the executors take their Vectorwise path.
            if (nfr != null && nfr.toLowerCase().indexOf("raw") != -1) {
				if (VWServiceUtil.isVWDB()) {
					isVWDB = true;
				}
			}
			try {
				vector.add(query.toString());
                if (isConv) {
                    appMax = DBQueryUtil.getInstance().executeConversationGraphQuery(vector, dataset, appNameList, isVWDB);
                } else {
                    appMax = DBQueryUtil.getInstance().executeApplicationGraphQuery(vector, dataset, type, isVWDB, isVWDB ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList("populateSourceDestinationDataset", type)) : null, "false");
                }
                yaxisValue = this.normalizeAppData(dataset, graphOption, speed, tablePeriod, appMax);
                timtaken = (System.currentTimeMillis() - timtaken);
                nfLogger.finer("TimeTaken to execute in milliseconds=" + timtaken);
                // TempRaw tables are dropped after use on both success and failure paths.
                if (nfr != null && nfr.startsWith("TempRaw")) {
                    this.dropTempRaw(nfr, isVWDB);
                }
                return yaxisValue;
            } catch (Exception sql) {
                if (nfr != null && nfr.startsWith("TempRaw")) {
                    this.dropTempRaw(nfr, isVWDB);
                }
                tableType = tableT + tablePeriod;
                tables = this.getLookUpTable(tableType, sTime, eTime);
                if (isConv) {
                    query = this.unionConversationQuery(tables, tempTable, type, index, sTime, eTime, isIPGroup, ipIsSrc, tablePeriod, isBuss, appNameList, inout);
                } else {
                    query = this.unionSrcDstGraphQuery(tables, tempTable, type, inout, index, sTime, eTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, isBuss, appNameList);
                }
                try {
                    vector.add(query.toString());
                    if (isConv) {
                        String convGrp = (String) appNameList.get(6);
                        appMax = DBQueryUtil.getInstance().executeConversationGraphQuery(vector, dataset, appNameList);
                    } else {
                        appMax = DBQueryUtil.getInstance().executeApplicationGraphQuery(vector, dataset, type, "false");
                    }
                    yaxisValue = this.normalizeAppData(dataset, graphOption, speed, tablePeriod, appMax);
                    if (nfr != null && nfr.startsWith("TempRaw")) {
                        this.dropTempRaw(nfr, isVWDB);
                    }
                    // Only mssql and postgres drop tempTable here, and only when more than one
                    // table made it a view or temporary table.
                    if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                        dropTempTable(tempTable);
                    }
                    return yaxisValue;
                } catch (Exception e) {
                    // Second fallback: materialise the query into tempTable and aggregate from
                    // there.
                    String returnQuery = "";
                    if (isConv) {
                        returnQuery = "select " + highPriority + " sum(n) as rowSum, COLTIME from " + tempTable + " group by COLTIME order by COLTIME";

                    } else {
                        if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
                            // Network graphs also group by COLB (the mask), so the same address
                            // with different masks stays separate.
                            returnQuery = "select " + highPriority + " sum(n) as rowSum, COLTIME, COLA, COLB from " + tempTable + " group by COLA,COLB,COLTIME order by COLA";
                        } else {
                            returnQuery = "select " + highPriority + " sum(n) as rowSum, COLTIME, COLA from " + tempTable + " group by COLA,COLTIME order by COLA";
                        }
                    }
                    nfLogger.finer("Return query for srcdst graph from catch : " + returnQuery);
                    try {
                        if (isConv) {
                            appMax = DBQueryUtil.getInstance().createTempTableAndexecuteConversationGraphQuery(query.toString(), returnQuery, dataset, appNameList);
                        } else {
                            appMax = DBQueryUtil.getInstance().createTempTableAndexecuteApplicationGraphQuery(query.toString(), returnQuery, dataset, type);
                        }
                        yaxisValue = this.normalizeAppData(dataset, graphOption, speed, tablePeriod, appMax);
                        if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                            dropTempTable(tempTable);
                        }
                        return yaxisValue;
                    } catch (Exception excep) {
                        excep.printStackTrace();
                    }
                    // If every attempt fails, the value returned can still be empty.
                    return yaxisValue;
                }
            }

        } else {
            String returnQuery = "";
            if (isConv) {
                returnQuery = "select " + highPriority + " sum(n) as rowSum, COLTIME from " + tempTable + " group by COLTIME order by COLTIME";
            } else {
				if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
					returnQuery = "select " + highPriority + " sum(n) as rowSum, COLTIME, COLA, COLB from " + tempTable + " group by COLA,COLB,COLTIME order by COLA";
				} else {
					returnQuery = "select " + highPriority + " sum(n) as rowSum, COLTIME, COLA from " + tempTable + " group by COLA,COLTIME order by COLA";
				}
			}
            nfLogger.finer("Return query for srcdst graph  : " + returnQuery);
            try {
                if (isConv) {
                    appMax = DBQueryUtil.getInstance().createTempTableAndexecuteConversationGraphQuery(query.toString(), returnQuery, dataset, appNameList);
                } else {
                    appMax = DBQueryUtil.getInstance().createTempTableAndexecuteApplicationGraphQuery(query.toString(), returnQuery, dataset, type);
                }
                yaxisValue = this.normalizeAppData(dataset, graphOption, speed, tablePeriod, appMax);
                if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                    dropTempTable(tempTable);
                }
                return yaxisValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return yaxisValue;
        }
    }

   /**
    * Builds one SUM(OCTETS) select per usable table, grouped by COLA (plus COLB for networks) and
    * COLTIME, joined with UNION ALL.
    */
   public StringBuffer unionSrcDstGraphQuery(LinkedHashMap tables, String tempTable, String type, String inout, String index, long sTime, long eTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, boolean isBuss, Vector appNameList) {

		String srcNetwork = srcNetworkCri;
		String dstNetwork = dstNetworkCri;
		StringBuffer query = new StringBuffer();
		Iterator iter = tables.keySet().iterator();
		int counter = 0;
		String highPri = highPriority;
		int appCount = appNameList.size();
		boolean isVWDB = false;
		// With more than one table, the branches are wrapped in a MySQL temporary table or a view.
		// The priority hint moves to the outer returnQuery instead.
		if (tables.size() > 1) {
			highPri = "";
			if (dbType.equals("mysql")) {
				query.append("create temporary table " + tempTable + " as (");
			} else {
				query.append(" CREATE VIEW " + tempTable + " AS ( ");
			}
		}
		while (iter.hasNext()) {
			String tNames = (String) iter.next();
			// Each map value must be a numeric build number string, or parseInt throws
			// NumberFormatException and the whole graph fails.
			int buildNo = Integer.parseInt((String) tables.get(tNames));
			// DSCP and TOS graphs skip tables whose build number is below 6100. Network graphs
			// skip those below 7001. Build 4010 is always kept for both.
			if (!(buildNo != 4010 && buildNo < 6100 && (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")))) {
				if (!(buildNo != 4010 && buildNo < 7001 && (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")))) {
					// counter counts only the branches actually emitted, so a skipped table never
					// leaves a leading UNION ALL.
					if (counter >= 1) {
						query.append(" UNION ALL ( ");
					}
					String tNa = tNames.toLowerCase();
					// Once a raw table is seen on Vectorwise, isVWDB stays true for every later
					// table in this loop.
					if (tNa.indexOf("raw") != -1 && VWServiceUtil.isVWDB()) {
						isVWDB = true;
						query.append("select SUM(OCTETS) as n,COLTIME,COLA ");
					} else {
						query.append("select " + highPri + "  SUM(OCTETS) as n,COLTIME,COLA ");
					}
					if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
						query.append(",COLB ");
					}
					query.append(" from ( ");
					query.append(" select ");
					query.append(" OCTETS,");

					// Aggregated conversation tables already hold bucketed times. Raw tables are
					// cut to the minute in each dialect.
					if (tNa.startsWith("conv")) { //aggr conv
						query.append("COLLECTION_TIME as COLTIME,");
					}
					else {
						if (isVWDB) {
							query.append(" date_trunc('MINUTE',COLLECTION_TIME) as COLTIME, ");
						} else if (dbType.equals("postgres")) {
							query.append(" ceiling_minutes(COLLECTION_TIME,1)::timestamp as COLTIME,");
						} else if (dbType.equals("mssql")) {
							query.append("dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/1)*1,0)" + "as" + " COLTIME,");
						} else {
							// MySQL builds the time as a digit string, e.g. 10:37:45 gives
							// hour*10000+minute*100 = 103700, appended to the yyyymmdd date.
							query.append("concat(date_format(COLLECTION_TIME, '%X%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/1 )*1*100 , '%H%i%s')) as COLTIME,");
						}
					}
					if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT")) {
						if (isVWDB) {
							// DSCP is the upper six bits of the TOS byte, so dividing by four
							// drops the two low bits, e.g. TOS 184 gives DSCP 46.
							query.append("TOS/4");
						} else {
							query.append(dscpQueryCrit);
						}
						query.append(" AS COLA from ");
					} else if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
						query.append("TOS");
						query.append(" AS COLA from ");
					} else if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
						if (isVWDB) {
							query.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA, SRC_MASK as COLB from ");
						} else {
							query.append(srcNetwork);
							query.append(" AS COLA, ");
							query.append("SRC_MASK as COLB from ");
						}
					} else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
						if (isVWDB) {
							query.append("DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLA, DST_MASK as COLB from ");
						} else {
							query.append(dstNetwork);
							query.append(" AS COLA, ");
							query.append("DST_MASK as COLB from ");
						}
					} else {
						if (isVWDB) {
							query.append(VWGenerateQueryHandler.getInstance().getSrcDstStr(srcDstNode, (String) appNameList.get(0), "select") + " as COLA from ");
						} else {
							query.append(NetFlowUtil.INET_NTOA + "(");
							query.append(srcDstNode);
							query.append(")");
							query.append(" AS COLA from ");
						}
					}
					query.append(tNames);
					query.append(" where ");
					if (isIPGroup) { //for ip group
						query.append(getHandle().getIPGroupQueryForSrcDst(ipIsSrc, index));
					} else if (!index.equals("-1")) {
						query.append(inout);
						if (isBuss) {
							query.append(getHandle().getQueryForBussView(Integer.parseInt(index)));
						} else {
							query.append(" = '");
							query.append(sqlLiteral(index));
							query.append("' ");
						}
						// From build 4010 on, conversation tables also hold IP group rows, which
						// this filter excludes from interface graphs.
						if (tNa.startsWith("conv") && buildNo >= 4010) {
							query.append(" and IP_GROUP_ID is null ");
						}
					}

					// An index of "-1" means no interface filter, so no joining "and" is added
					// after "where".
					if (!index.equals("-1")) {
						query.append(" and ");
					}
					if (appCount != 0) {
						query.append("(");
						for (int kk = 0; kk < appCount; kk++) {
							String appCri = (String) appNameList.get(kk);
							// "null" and "Others" entries name no real value and add no condition.
							if (appCri.equalsIgnoreCase("null") || appCri.equalsIgnoreCase("Others") || appCri.equalsIgnoreCase("Others/Others")) {
								continue;
							}
							if (kk != 0) { //to avoid add OR at first
								query.append(" OR ");
							}
							if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT")) {
								if (isVWDB) {
									query.append("TOS/4='");
								} else {
									query.append("" + dscpQueryCrit + " = '");
								}
								query.append(sqlLiteral((String) appNameList.get(kk)));
								query.append("'");
							} else if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
								query.append("TOS = '");
								query.append(sqlLiteral((String) appNameList.get(kk)));
								query.append("'");
							} else if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
								String netaddress = "";
								String mask = "";
								String netAddressMask = (String) appNameList.get(kk);
								// The entry is split as "address/mask", at the last slash on
								// postgres and the first elsewhere. Without a slash, both parts
								// stay empty.
								if (netAddressMask != null && netAddressMask.indexOf("/") != -1) {
									if (dbType.equals("postgres")) {
										netaddress = netAddressMask.substring(0, netAddressMask.lastIndexOf("/"));
										mask = netAddressMask.substring(netAddressMask.lastIndexOf("/") + 1, netAddressMask.length());
									} else {
										netaddress = netAddressMask.substring(0, netAddressMask.indexOf("/"));
										mask = netAddressMask.substring(netAddressMask.indexOf("/") + 1, netAddressMask.length());
									}
								}
								if (isVWDB) {
									query.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))=");
									VWUtil.getInstance();
									// sqlNumber leaves a digit-only mask such as "24" unquoted, so
									// the comparison stays numeric.
									query.append(VWUtil.toIPAddrLongValue(netaddress)).append(" and SRC_MASK=").append(sqlNumber(mask));
								} else {
									query.append(srcNetwork);
									query.append(" = ");
									query.append("('" + sqlLiteral(netaddress) + "')");
									query.append(" and SRC_MASK = '");
									query.append(sqlLiteral(mask));
									query.append("'");
								}
							} else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
								String netaddress = "";
								String mask = "";
								String netAddressMask = (String) appNameList.get(kk);
								if (netAddressMask != null && netAddressMask.indexOf("/") != -1) {
									if (dbType.equals("postgres")) {
										netaddress = netAddressMask.substring(0, netAddressMask.lastIndexOf("/"));
										mask = netAddressMask.substring(netAddressMask.lastIndexOf("/") + 1, netAddressMask.length());
									} else {
										netaddress = netAddressMask.substring(0, netAddressMask.indexOf("/"));
										mask = netAddressMask.substring(netAddressMask.indexOf("/") + 1, netAddressMask.length());
									}
								}
								if (isVWDB) {
									query.append("DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))=").append(VWUtil.toIPAddrLongValue(netaddress)).append(" and DST_MASK=").append(sqlNumber(mask));
								} else {
									query.append(dstNetwork);
									query.append(" = ");
									query.append("('" + sqlLiteral(netaddress) + "')");
									query.append(" and DST_MASK = '");
									query.append(sqlLiteral(mask));
									query.append("'");
								}
							} else {
								if (isVWDB) {
									query.append(VWGenerateQueryHandler.getInstance().getSrcDstStr(srcDstNode, (String) appNameList.get(kk), "condition"));
								} else {
									query.append(srcDstNode);
									query.append(" = ");
									query.append(getUtil().getHexVal((String) appNameList.get(kk)));
									query.append(")");
								}
							}
						}
						query.append(")");
						query.append(" and COLLECTION_TIME between '");
					} else {
						query.append(" COLLECTION_TIME between '");
					}
					query.append(getUtil().getTimeStamp(sTime));
					query.append("' and '");
					query.append(getUtil().getTimeStamp(eTime));
					query.append("'");
					// The alias is needed because the inner select is used as a derived table.
					query.append(" ) AS srcDstGraph ");
					if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
						query.append(" group by COLA,COLB,COLTIME ");
					} else {
						query.append(" group by COLA,COLTIME ");
					}
					// With several tables, this closes the parenthesis opened by the view or UNION
					// ALL, keeping each branch self-contained.
					if (tables.size() > 1) {
						query.append(" ) ");
					}
					counter++;
				}
			}
		}
		nfLogger.finer("srcdst graph query" + query.toString());
		return query;
	}

	/**
	 * Doubles single quotes. On MySQL it also doubles backslashes, because MySQL string literals
	 * treat backslash as an escape. A null input returns null, which concatenates as the text
	 * "null".
	 */
	private static String sqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		String escaped = value;
		if ("mysql".equals(dbType)) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	/**
	 * Only a non-empty all-digit value is emitted bare. Anything else, including "", becomes a
	 * quoted literal.
	 */
	private static String sqlNumber(String value) {
		if (value != null && value.matches("\\d+")) {
			return value;
		}
		return "'" + sqlLiteral(value) + "'";
	}

    }
