package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.NetFlowClientException;
import com.adventnet.netflow.utils.ProfileQueryUtil;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

// Builds custom and search report queries and runs them against the database.
public class GenerateQuery {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    private static String highPriority = NetFlowUtil.highPriority;

    private static String dbType = System.getProperty("dbType");


    /**
     * Runs one page of a custom report over the conversation tables that cover sTime to eTime. It
     * returns null when no table covers the range. Otherwise it returns the row Vector, which may
     * be empty or partly filled if execution failed.
     */
    public Vector getCustomReportQuery(long sTime, long eTime, Vector interfaceIds, String inOut, String logicOp, ArrayList crit, int count, boolean isIPGroup, int tSort, int pageCount, boolean isBuss) throws NetFlowClientException {
        String[] queries = new String[3];
        Vector resVect = new Vector();
        LinkedHashMap tables = new LinkedHashMap();
        String tablePeriod = getUtil().getTimeFrame(sTime, "Conversation");
        StringBuffer query = new StringBuffer();

        // Paging example: with pageCount 3 and count 10, startRow is 20 and endRow is 11. On MySQL
        // that becomes "limit 20, 11", one row more than the page size.
        int startRow = (pageCount - 1) * count;
        int endRow = count + 1;
        int newstartRow = startRow;
        int newendRow = endRow;

        String nfr = null;
        long differ = System.currentTimeMillis() - sTime;
        long interval = eTime - sTime;
        String tableType = "null";
        boolean isVWDB = false;

        // Element 0 is a table name to build-number map and element 1 is the time frame. An empty
        // result leaves tables empty, and the method then returns null.
        ArrayList arrDat = getUtil().getConversationTables(tablePeriod, interfaceIds, sTime, eTime, differ, interval, isIPGroup, isBuss, "false");
        if ((arrDat != null) && !arrDat.isEmpty()) {
            tables = (LinkedHashMap) arrDat.get(0);
            tablePeriod = (String) arrDat.get(1);
        }
        String tempTable = "tempTable" + System.currentTimeMillis();
        if ((tables != null) && (tables.size() != 0)) {
            Iterator iter = tables.keySet().iterator();
            int counter = 0;
            int colNumber = 8;
            String highPri = highPriority;
            // With several tables, each per-table select is wrapped in parentheses and joined by
            // UNION ALL. The union is stored as a MySQL temporary table or, on other databases, a
            // view. dbType must be set on this path.
            if (tables.size() > 1) {
                // MySQL rejects HIGH_PRIORITY on a SELECT that is part of a UNION, so only the
                // single-table query keeps it.
                highPri = "";
                if (dbType.equals("mysql")) {
                    query.append("create temporary table " + tempTable + " as (");
                } else {
                    query.append(" CREATE VIEW " + tempTable + " AS ( ");
                }
                // Each table then contributes its first count * 20 rows (200 for count 10). Page
                // offsets apply only to the grouped union, never inside a table.
                newstartRow = 0;
                newendRow = count * 20;
            }
            while (iter.hasNext()) {
                String tNames = (String) iter.next();
                if (counter >= 1) {
                    query.append(" UNION ALL ( ");
                }
                int buildNo = Integer.parseInt((String) tables.get(tNames));
                try {
                    // isVWDB is never reset inside the loop. Once a raw table is seen on a VW
                    // database, every later table goes through the VW handler, and results are
                    // read in VW mode.
                    if (tNames.toLowerCase().contains("raw") && VWServiceUtil.isVWDB()) {
                        isVWDB = true;
                    }
                    Vector queryGen;
                    if (isVWDB) {
                        queryGen = VWGenerateQueryHandler.getInstance().generateCustomQuery(sTime, eTime, interfaceIds, inOut, logicOp, crit, newstartRow, newendRow, isIPGroup, tSort, tNames, buildNo, highPri, "None", false, null, isBuss, null, false, 0, null, null);
                    } else {
                        queryGen = getHandle().generateCustomQuery(sTime, eTime, interfaceIds, inOut, logicOp, crit, newstartRow, newendRow, isIPGroup, tSort, tNames, buildNo, highPri, "None", false, null, isBuss, null, false, 0, null, null);
                    }
                    // colNumber comes from the last table whose generator returned a [query,
                    // Integer] pair. It stays 8 if none did.
                    if ((queryGen != null) && (queryGen.size() == 2)) {
                        query.append((String) queryGen.get(0));
                        colNumber = ((Integer) queryGen.get(1)).intValue();
                    }
                } catch (NetFlowClientException nfce) {
                    throw nfce;
                }
                // This closes the parenthesis opened by the CREATE prefix or by " UNION ALL ( ".
                if (tables.size() > 1) {
                    query.append(" ) ");
                }
                counter++;
            }
            if (tables.size() == 1) {
                // With exactly one table, this leaves its name in nfr.
                Iterator itr = tables.keySet().iterator();
                while (itr.hasNext()) {
                    nfr = (String) itr.next();
                }
                try {
                    nfLogger.finer("The query for getCustomReport is " + query.toString());
                    DBQueryUtil.getInstance().getResult(query.toString(), colNumber, resVect, isVWDB, ((isVWDB == true) ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList("getCustomReportQuery","FirstTwo")): null));
                    if(isVWDB && NetFlowUtil.ipv6Chk){
                    	VWGenerateQueryHandler.getInstance().setCustomReportResult(resVect);
                    }
                    // TempRaw tables are dropped whether the query succeeds or throws.
                    if ((nfr != null) && nfr.startsWith("TempRaw")) {
                        dropTempRaw(nfr, isVWDB);
                    }
                } catch (Exception e) {
                    if ((nfr != null) && nfr.startsWith("TempRaw")) {
                        dropTempRaw(nfr, isVWDB);
                    }
                    e.printStackTrace();
                }
            } else {
                queries[2] = query.toString();
                String returnQuery = "";
                String cntQuery = "";
                String orderListClause = "";
                int rowsReturned = startRow + endRow;
                // A 7-column result has no COLF, so the outer grouping leaves it out. Any other
                // count groups by COLF as well.
                if (colNumber == 7) {
                    // MySQL pages with "limit offset, count" directly on the grouped temp table.
                    if (dbType.equals("mysql")) {
                        returnQuery = "select HIGH_PRIORITY COLA, COLB, COLC, COLD, COLDA, COLE, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLE order by rowSum desc limit " + startRow + ", " + endRow;
                    } else {
                        // On other databases, the count query, the grouped select and the view
                        // definition are passed to getSqlQryForRange, which adds the row range and
                        // rowSum ordering.
                        returnQuery = " COLA, COLB, COLC, COLD, COLDA, COLE, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE ";
                        cntQuery = " COLA from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE ";
                        orderListClause = " order by rowSum desc ";
                        queries[0] = cntQuery;
                        queries[1] = returnQuery;
                        returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);
                    }
                } else {
                    if (dbType.equals("mysql")) {
                        returnQuery = "select HIGH_PRIORITY COLA, COLB, COLC, COLD, COLDA, COLE, COLF, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF order by rowSum desc limit " + startRow + ", " + endRow;
                    } else {
                        returnQuery = " COLA, COLB, COLC, COLD, COLDA, COLE, COLF, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF ";
                        cntQuery = " COLA from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF ";
                        orderListClause = " order by rowSum desc ";
                        queries[0] = cntQuery;
                        queries[1] = returnQuery;
                        returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);
                    }
                }
                nfLogger.finer("Return query from getcustomreport returnquery" + returnQuery);
                try {
                    DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, colNumber, resVect);
                    // Only the mssql and postgres views are dropped here, on success and on
                    // failure alike. The MySQL temporary table is not dropped in this method.
                    if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                        this.dropTempTable(tempTable);
                    }
                } catch (Exception e) {
                    if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                        this.dropTempTable(tempTable);
                    }
                    e.printStackTrace();
                }
            }
            return resVect;
        } else {
            return null;
        }
    }

    /**
     * Like getCustomReportQuery, but it covers the interfaces returned by getAssociatedInterfaces
     * instead of caller-given ones. It also honours sortField and sortBy on MySQL multi-table
     * results. It never uses the VW handler, so results are always read in non-VW mode.
     */
    public Vector getSearchReportQuery(long sTime, long eTime, String inOut, String logicOp, ArrayList crit, int count, boolean isIPGroup, int tSort, int pageCount, boolean isBuss, String sortField, String sortBy) throws NetFlowClientException {
        String[] queries = new String[3];
        Vector resVect = new Vector();
        LinkedHashMap tables = new LinkedHashMap();
        String tablePeriod = getUtil().getTimeFrame(sTime, "Conversation");
        StringBuffer query = new StringBuffer();
        int startRow = (pageCount - 1) * count;
        int endRow = count + 1;
        int newstartRow = startRow;
        int newendRow = endRow;
        String nfr = null;
        long differ = System.currentTimeMillis() - sTime;
        long interval = eTime - sTime;
        String tableType = "null";
        Vector intVect = new Vector();
        // The table lookup here gets the fixed interface list {"-1"}, not a list from the caller.
        intVect.add("-1");
        ArrayList arrDat = getUtil().getConversationTables(tablePeriod, intVect, sTime, eTime, differ, interval, isIPGroup, isBuss, "false");
        if ((arrDat != null) && !arrDat.isEmpty()) {
            tables = (LinkedHashMap) arrDat.get(0);
            tablePeriod = (String) arrDat.get(1);
        }
        String tempTable = "tempTable" + System.currentTimeMillis();
        if ((tables != null) && (tables.size() != 0)) {
            Iterator iter = tables.keySet().iterator();
            int counter = 0;
            int colNumber = 8;
            String highPri = highPriority;
            if (tables.size() > 1) {
                highPri = "";
                if (dbType.equals("mysql")) {
                    query.append("create temporary table " + tempTable + " as (");
                } else {
                    query.append(" CREATE VIEW " + tempTable + " AS ( ");
                }
                newstartRow = 0;
                newendRow = count * 20;
            }
            while (iter.hasNext()) {
                String tNames = (String) iter.next();
                if (counter >= 1) {
                    query.append(" UNION ALL ( ");
                }
                int buildNo = Integer.parseInt((String) tables.get(tNames));
                try {
                    // The interface list is fetched again for each table. When it is empty, "-1"
                    // is added so it is never empty.
                    Vector intfVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces(true);
                    if (intfVect.size() == 0) {
                        intfVect.add("-1");
                    }
                    Vector queryGen = getHandle().generateCustomQuery(sTime, eTime, intfVect, inOut, logicOp, crit, newstartRow, newendRow, isIPGroup, tSort, tNames, buildNo, highPri, "None", false, null, isBuss, null, false, 0, sortField, sortBy);
                    if ((queryGen != null) && (queryGen.size() == 2)) {
                        query.append((String) queryGen.get(0));
                        colNumber = ((Integer) queryGen.get(1)).intValue();
                    }
                } catch (NetFlowClientException nfce) {
                    throw nfce;
                }
                if (tables.size() > 1) {
                    query.append(" ) ");
                }
                counter++;
            }
            if (tables.size() == 1) {
                Iterator itr = tables.keySet().iterator();
                while (itr.hasNext()) {
                    nfr = (String) itr.next();
                }
                try {
                    nfLogger.finer("The query for getCustomReport is " + query.toString());
                    DBQueryUtil.getInstance().getResult(query.toString(), colNumber, resVect);
                    if ((nfr != null) && nfr.startsWith("TempRaw")) {
                        dropTempRaw(nfr);
                    }
                } catch (Exception e) {
                    if ((nfr != null) && nfr.startsWith("TempRaw")) {
                        dropTempRaw(nfr);
                    }
                    e.printStackTrace();
                }
            } else {
                queries[2] = query.toString();
                String returnQuery = "";
                String cntQuery = "";
                String orderListClause = "";
                String orderByVal = "";
                int rowsReturned = startRow + endRow;
                if (colNumber == 7) {
                    if (dbType.equals("mysql")) {
                        returnQuery = "select HIGH_PRIORITY COLA, COLB, COLC, COLD, COLDA, COLE, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLE order by ";
                        // A custom sort is applied only when both sortBy and sortField are
                        // non-empty. Otherwise the rows are ordered by total traffic, largest
                        // first.
                        if ((sortBy == null) || sortBy.equals("") || (sortField == null) || sortField.equals("")) {
                            returnQuery = returnQuery + " rowSum desc ";
                        } else {
                            if (sortField.equalsIgnoreCase("SourceIP")) {
                                orderByVal = "COLA";
                            } else if (sortField.equalsIgnoreCase("DestinationIP")) {
                                orderByVal = "COLB";
                            } else if (sortField.equalsIgnoreCase("Application")) {
                                orderByVal = "COLC";
                            } else if (sortField.equalsIgnoreCase("Port(Src/Dest)")) {
                                orderByVal = "COLD";
                            } else if (sortField.equalsIgnoreCase("Protocol")) {
                                orderByVal = "COLE";
                            } else if (sortField.equalsIgnoreCase("DSCP")) {
                                orderByVal = "COLF";
                            } else if (sortField.equalsIgnoreCase("Traffic")) {
                                orderByVal = "rowSum";
                            }
                            // only a fixed sort direction goes into the SQL
                            returnQuery += orderByVal + " " + ("asc".equalsIgnoreCase(sortBy.trim()) ? "asc" : "desc");
                        }
                        returnQuery += " limit " + startRow + ", " + endRow;
                    } else {
                        // Outside MySQL, sortField and sortBy are ignored and the order is always
                        // rowSum descending.
                        returnQuery = " COLA, COLB, COLC, COLD, COLDA, COLE, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE ";
                        cntQuery = " COLA from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE ";
                        orderListClause = " order by rowSum desc ";
                        queries[0] = cntQuery;
                        queries[1] = returnQuery;
                        returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);
                    }
                } else {
                    if (dbType.equals("mysql")) {
                        returnQuery = "select HIGH_PRIORITY COLA, COLB, COLC, COLD, COLDA, COLE, COLF, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF order by ";
                        if ((sortBy == null) || sortBy.equals("") || (sortField == null) || sortField.equals("")) {
                            returnQuery = returnQuery + " rowSum desc ";
                        } else {
                            if (sortField.equalsIgnoreCase("SourceIP")) {
                                orderByVal = "COLA";
                            } else if (sortField.equalsIgnoreCase("DestinationIP")) {
                                orderByVal = "COLB";
                            } else if (sortField.equalsIgnoreCase("Application")) {
                                orderByVal = "COLC";
                            } else if (sortField.equalsIgnoreCase("Port(Src/Dest)")) {
                                orderByVal = "COLD";
                            } else if (sortField.equalsIgnoreCase("Protocol")) {
                                orderByVal = "COLE";
                            } else if (sortField.equalsIgnoreCase("DSCP")) {
                                orderByVal = "COLF";
                            } else if (sortField.equalsIgnoreCase("Traffic")) {
                                orderByVal = "rowSum";
                            }
                            // only a fixed sort direction goes into the SQL
                            returnQuery += orderByVal + " " + ("asc".equalsIgnoreCase(sortBy.trim()) ? "asc" : "desc");
                        }
                        returnQuery += " limit " + startRow + ", " + endRow;
                    } else {
                        returnQuery = " COLA, COLB, COLC, COLD, COLDA, COLE, COLF, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF ";
                        cntQuery = " COLA from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF ";
                        orderListClause = " order by rowSum desc ";
                        queries[0] = cntQuery;
                        queries[1] = returnQuery;
                        returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);
                    }
                }
                nfLogger.finer("Return query from getcustomreport returnquery" + returnQuery);
                try {
                    DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, colNumber, resVect);
                    if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                        this.dropTempTable(tempTable);
                    }
                } catch (Exception e) {
                    if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                        this.dropTempTable(tempTable);
                    }
                    e.printStackTrace();
                }
            }
            return resVect;
        } else {
            return null;
        }
    }
}
