/*
 * Produces SQL Server dialect fragments and whole queries for IP SLA reports as plain strings,
 * overriding the IpslaQueryGenerator hooks. Row limits go at the front as TOP n, so every limit
 * suffix method returns an empty string. Date labels and grouping are built with CONVERT, DATENAME
 * and DATEPART. getTotalRowCountQry rewrites a report query into a COUNT(*) over a derived table.
 * The inner QueryObject class turns a query that has an ORDER BY into a page-sized query by
 * nesting two TOP selections in opposite sort orders.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipsla.reports.IpslaReportObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpslaMSSQLQueryGenerator extends IpslaQueryGenerator {
    /**
     * Fixed TOP 10 text. The suffix is empty because SQL Server places the row limit right after
     * SELECT.
     */
    protected String limit10Prefix = " Top 10 ";
    protected String limit10Suffix = "";
    /**
     * Selectors for the pattern argument of dateFormat.
     */
    public static final int DATE = 0;
    public static final int NUMERIC_MONTH = 1;
        
    /**
     * Protected, so instances are created only within this package or by subclasses.
     */
    protected IpslaMSSQLQueryGenerator() {}
    
    @Override    
    public String getTableEmptyCheck(String tableName)
    {
        // Reads at most one row; an empty result means tableName has no rows.
        return "select top 1 * from "+tableName+";";
    }
    
    /**
     * 
     * @param rttTable
     * @param totalStatsTable
     * @param eachPathId
     * @param minTime
     * @param maxTime
     */
    @Override
    public String getAllHopsInPaths(String rttTable, String totalStatsTable, Long eachPathId, String minTime, String maxTime) {
    	String criteria = "";
    	// The time window is added only when minTime is non-empty. maxTime is then used as the
    	// upper bound, and both bounds are inclusive.
    	if(minTime !=null && !(minTime.equals(""))) {
    		criteria = "and "+rttTable+".COLLECTIONTIME >= '"+escapeLiteral(minTime)+"' and "+rttTable+".COLLECTIONTIME <= '"+escapeLiteral(maxTime)+"'";
    	}
		// Joins each hop of the path to its addresses, to the round-trip rows of its probe
		// (PROBE_ID equals PATHECHO_ID), and to the totals row for the same probe and collection
		// time. It then orders by path_id and LEVEL so hops come out in sequence.
		String qry = "select LEVEL,"+rttTable+".COLLECTIONTIME,AVERAGE,IPADDRESS,"+totalStatsTable+".TOTALATTEMPTS,"+
		totalStatsTable+".TOTALCOMPLETIONS,"+totalStatsTable+".TOTALERRORS,"+totalStatsTable+".TOTALOVERTHRESHOLD from PathHop "+
		"join HopAddress on HopAddress.HOP_ID = PathHop.HOP_ID "+
		"join "+rttTable+" on "+rttTable+".PROBE_ID = PathHop.PATHECHO_ID "+
		"JOIN "+totalStatsTable+" ON ("+rttTable+".PROBE_ID = "+totalStatsTable+".PROBE_ID) and ("+rttTable+".COLLECTIONTIME = "+totalStatsTable+".COLLECTIONTIME) "+
		"where PathHop.path_id="+eachPathId+" "+criteria+" order by path_id,level;"; 

		return qry;
    }

    /**
     * Doubles every single quote so the value stays inside one SQL string literal; for example,
     * it's becomes it''s. A null value is returned as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     *
     * @param pattern DATE for the date as yyyy/mm/dd, NUMERIC_MONTH for the number of the month
     */
    @Override
    public String dateFormat(String timeColumn,int pattern){
        // An unrecognised pattern leaves this empty string as the result.
        String format="";
        switch(pattern) {
        case DATE:
            format = "convert(char(20),"+timeColumn+",111)";
            break;
        case NUMERIC_MONTH: 
            // Returns the month as a number from 1 to 12.
            format="DATEPART(month,"+timeColumn+")";
            break;
        }
        return format;
    }    
    
    public String formatAsHourly(String timeColumn) {
        // Style 113 renders dd mon yyyy hh:mi:ss:mmm, so characters 13 and 14 are the two-digit
        // 24-hour hour.
        return "SUBSTRING(CONVERT(char,"+timeColumn+",113),13,2)";
    }    
    
    @Override
    public String getDateFormat(String timeColumn,int timeUnit){
    	// Delegates with an empty table name; the three-argument form does not use the table at
    	// all.
    	return getDateFormat("",timeColumn,timeUnit);
    }
    @Override
    public String getDateFormat(String table ,String timeColumn,int timeUnit){
        String format = null;
        // Any timeUnit other than 11, 10, 7, 5 or 2 falls through every branch and returns null.
        if ((timeUnit == 11) || (timeUnit == 10)) {
            format = "SUBSTRING(CONVERT(char,"+timeColumn+",113),13,2)";
        } else if (timeUnit == 7) {
            // DATENAME(dw) gives the weekday name, cut to its first three letters.
            format = "SUBSTRING(DATENAME(dw,"+timeColumn+"),1,3)";
        } else if (timeUnit == 5) {
            // Style 103 is dd/mm/yyyy, so the first two characters are the day of the month.
            format="substring(convert(char(20),"+timeColumn+",103),1,2)";
        } else if (timeUnit == 2) {
            // Keeps the first three letters of the month name.
            format="SUBSTRING(DATENAME(mm,"+timeColumn+"),1,3)";
        }
        return format;
    }
    
    @Override
    public String getDateFormatFull(String timeColumn,int timeUnit){
        String format = null;
        if ((timeUnit == 11) || (timeUnit == 10)) {
            // Style 0 gives mon dd yyyy hh:miAM. The else branch uses the same style for any other
            // timeUnit, so this method never returns null.
            format = "CONVERT(char,"+timeColumn+",0)";
        } else if (timeUnit == 7 || timeUnit == 5) {
            format = "CONVERT(char,"+timeColumn+",111)";
        } else if(timeUnit == 2) {
            // Style 106 is dd mon yyyy. Starting at character 3 drops the day, leaving nine
            // characters: a space, the month abbreviation, a space and the year.
            format = "SUBSTRING(CONVERT(char,"+timeColumn+",106),3,9)";
        } else {
            format = "CONVERT(char,"+timeColumn+",0)";
        }
        return format;
    }
    
    @Override
    public String getGroupByExpression(String table,String timeColumn, int timeUnit, String timeZone) {
        // Every branch below works on this expression from TimeZoneUtil, built for timeZone,
        // rather than on the bare table.column.
        String offSetCol = TimeZoneUtil.addOffsetToDateQuery(table+"."+timeColumn, NetFlowUtil.dbType,timeZone);
        String groupByExpression = null;
        if((timeUnit == 11) || (timeUnit == 10)) {
            groupByExpression ="hh";
        } else if(timeUnit == 7 || timeUnit == 5) {
        	// The yyyy/mm/dd text is returned directly, so rows group by calendar day.
        	String dateFormat = "convert(char(20),"+offSetCol+",111)";
        	return dateFormat;
        } else if (timeUnit == 12) {
            groupByExpression ="mi";
            // For timeUnit 12 the adjusted column itself is returned, so grouping is on the full
            // timestamp.
            return " "+offSetCol+" ";
        } else {
            groupByExpression ="hh";
        }
        // All remaining units group by DATENAME(hh) of the adjusted column, the hour of the day.
        return " DATENAME("+groupByExpression+","+offSetCol+") ";   
    }
    
    /**
     *@return unionQueryPrefix
     */
    @Override
    public String getUnionQueryPrefix(){
        // Two opening parentheses, matched by the two closing ones from getUnionQuerySuffix.
        return "((";
    }
    
    /**
     *@return unionQuerySuffix
     */
    @Override
    public String getUnionQuerySuffix(){
        return "))";
    }
    
    /**
     * @param limit noOfEntries to fetch
     * @return start of the subquery
     */
    @Override
    public String getLimitPrefix(int limit){
        // A negative limit means no row limit, so no TOP clause is emitted; for example, 25 gives
        // TOP 25.
        if(limit < 0) {
            return "";
        }
        return "TOP "+((limit)); 
    }
    
    /**
     * @param limit noOfEntries to fetch
     * @return end of the subquery
     */
    @Override
    public String getLimitSuffix(int limit){
        // Empty because the limit is already expressed by the TOP prefix.
        return ""; 
    }
    
    /**
     * @param limit noOfEntries to fetch
     * @return start of the subquery
     */
    @Override
    public String getLimitPrefix(String limit){
        // Unlike the int form, there is no check for a negative value; the text is inserted as
        // given.
        return "TOP "+limit;
    }
    
    @Override
    /**
     * @param limit noOfEntries to fetch
     * @return end of the subquery
     */
    public String getLimitSuffix(String limit){
        return ""; 
    }
    
    /**
     * @param tableInfo report table details
     * @return end of the subquery
     */
    @Override
    public String getLimitSuffix(IpslaReportObject tableInfo){
        // Paging details in tableInfo are not applied here either.
        return "";
    }
    
    /**
     * @param pageNumber
     * @param pageLength
     * @return end of the subquery
     */
    @Override
    public String getLimitSuffix(int pageNumber, int pageLength){
        return "";
    }

    @Override
	public String concat(String var1, String prefix, String suffix) {
        // Builds ('prefix'+CAST(var1 as varchar(20))+'suffix'), leaving out the prefix or suffix
        // when it is null. For example, var1 LEVEL with prefix Hop and no suffix gives
        // ('Hop'+CAST( LEVEL as varchar(20) )). The CAST makes + join strings instead of
        // attempting numeric addition on a number column.
        StringBuffer buffer = new StringBuffer();
        buffer.append(" (");
        if(prefix != null) {
        	buffer.append("'"+prefix+"'+");
        }
        buffer.append("CAST( "+var1+" as varchar(20) )");
        if(suffix != null) {
        	buffer.append("+'"+suffix+"'");
        }
        buffer.append(")");
        return buffer.toString();
	}
    
    @Override
    public String getTotalRowCountQry(String qry) {
        
        // Group 1 takes everything after SELECT and any TOP n, up to but not including the first
        // ORDER BY or ' ) as'. For example, select top 10 a from T where x=1 order by a gives ' a
        // from T where x=1'. Dropping ORDER BY is needed because SQL Server rejects it in a
        // derived table without TOP, and dropping TOP lets the count cover all rows. Without
        // DOTALL, '.' does not cross line breaks.
        String regEx = "select\\s+(?:top\\s+\\d+)*((?:(?!\\s+from\\s+\\().)*?from\\s+((?:(?!\\s+order\\s+by)(?!\\s+\\)\\s+as).)*))";
        Pattern pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher( qry );
        
        // If nothing matches, the method returns null, so callers must handle a missing count
        // query.
        if( matcher.find() ) 
        {
            if(matcher.groupCount() < 2 ){
                System.err.println("Error: no. of groups following qry is lesser than 2");
                System.err.println("Debug: query --> " +qry);
                return null;
            }
            
            String selectTotalRows = " COUNT(*) as totalRows ";
            String totRowQuery = matcher.group(1);
            StringBuffer countQry = new StringBuffer();
            
            // For the example this yields select COUNT(*) as totalRows from ( select a from T
            // where x=1 ) as T1. The alias is required because SQL Server needs a name for every
            // derived table.
            countQry.append("select ");countQry.append(selectTotalRows);countQry.append(" from ( ");
            countQry.append(" select ");countQry.append( totRowQuery);countQry.append(" ) as T1");
            
            return countQry.toString();
        }
        return null;
    }
    
    
    private String getGroupByColumns(String str){
        // Captures the text after GROUP BY up to an ORDER BY or a closing parenthesis. Returns an
        // empty string when there is no GROUP BY.
        String regEx = "group\\s+by\\s+((?:(?!order\\s+by)(?!\\s+\\)).)*)";
        Pattern pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher( str );
        String groupByStr = "";
        if( matcher.find() ){
           groupByStr =  matcher.group(1);
        }
        return groupByStr;
    }
    
    @Override
    public String constructLimitQuery(String qry, IpslaReportObject tableInfo) {
        // Returns the query unchanged; no page limit is applied here.
        return qry;

    }
    
    @Override
    public String constructLimitQuery(String qry, int pageNumber, int pageLength, int noOfRecords) {
    	return qry;
    }
    
    private boolean isValidLimitQuery(int pageNumber, int pageLength){
        // -1 is the unset value, so both the page number and the page length must be given.
        if( (pageNumber != -1) && (pageLength != -1))
            return true;
        return false;    
    }
    
    private boolean isValidLimitQuery(IpslaReportObject tableInfo){
        
        // True only for a non-null tableInfo whose isFromPdfRequest flag is false.
        if( (tableInfo != null) && (tableInfo!= null)&&(!tableInfo.isFromPdfRequest) )
            return true;
        return false;    
    }
    
 // Query Object class
    public class QueryObject{
        
        //Main two information required to construct the new query
        //1. The initial query 2. It's Page no
        String init_qry = "";
        /**
         * Pieces cut from init_qry by init(): the select list, the same list without table
         * prefixes, and the FROM text through to just before ORDER BY.
         */
        String selectColumns = "";
        String selectOnlyColumnNames  = "";
        String fromTablesWithGroupBy = "";
        
        /**
         * -1 marks a page value that has not been set.
         */
        int pageNumber = -1;
        int pageLength = -1;
        // New query to construct
        String new_qry = "";
        boolean asc = true;boolean desc = false;
        
        /**
         * TOP counts computed by setLimits. pageEndIndex rows are read in the query's order, and
         * then the last pageStartIndex of them are kept.
         */
        int pageStartIndex = -1;  
        int pageEndIndex = -1;
        int noOfRecords = -1;
        
        /**
         * Parallel arrays of ORDER BY columns and their asc or desc words. They stay null until
         * setOrderByColumns fills them.
         */
        String[] orderByColumnArr = null;
        String[] orderByClauseArr = null;
        
        
        /**
         * init must run before constructQuery, which reads the limits and the order-by arrays that
         * init fills. The finished text is then available from getQuery.
         */
        public QueryObject(String qry, int pageNumber_arg, int pageLength_arg, int noOfRecordsArg)
        {
            init_qry =  qry;
            pageNumber  = pageNumber_arg;
            pageLength = pageLength_arg;
            noOfRecords = noOfRecordsArg;
            init();
            constructQuery();
        }
        
        public String getQuery(){
            return new_qry;
        }
        
        /**
         * Pagination starts from the last entry in the table and
         * our queries are normally sorted in the reverse order in  DB
         * thus Need to fetch from the last, hence using the following logic
         * If all the entries are: 1,2,3,4,5 and if one has to page with start index:1 and endindex:2
         * normally in db topmost entry is 1 , and last entry is 5, thus for the given start index
         * and end index, we use the following logic:
         *  - reverse the entries 						...5,4,3,2,1 . Now 5 is at index 1
         *  - get the top record as dictated by page size, for endIndex:2 p1 = 5,4.. 
         *  - sort again in the needed order... p1 = 5,4..  ->  4,5
         *  - get records from topmost as count is not equal to page size. 
         */
        private void setLimits()
        {
            // Example: pageNumber 2 with pageLength 10 gives end 20 and start 10, which are rows
            // 11 to 20. On the last page of 25 records, pageNumber 3 gives end 30, clamped to 25,
            // and start 25 - 20 = 5, so only the 5 remaining rows come back. A noOfRecords of 0 or
            // less skips the clamp.
            pageStartIndex = pageLength;
            pageEndIndex =  ((pageNumber-1)*pageLength) + pageLength;
            if(pageEndIndex > noOfRecords && noOfRecords > 0){
                pageEndIndex = noOfRecords;
    			pageStartIndex = pageEndIndex - ((pageNumber-1)*pageLength);
            }
        }
        
        private void init()
        {
            setLimits();
            
            // The groups are greedy: group 1 runs to the last FROM, group 2 to the last ORDER BY,
            // and group 3 takes the sort text up to a LIMIT keyword or the end. Without an ORDER
            // BY nothing matches and the order-by arrays stay null.
            String queryMatch = "select\\s+(.*)?from(.*)?order\\s+by\\s+(.*?)(?:\\s+limit\\s+|$)";
            Pattern pattern = Pattern.compile(queryMatch, Pattern.CASE_INSENSITIVE);	
            Matcher matcher = pattern.matcher( init_qry );
            if( matcher.find() )
            {
                selectColumns =  matcher.group(1);
                selectOnlyColumnNames = replaceAllTableNames(selectColumns);
                fromTablesWithGroupBy =  matcher.group(2);
                
                if(	matcher.groupCount() > 2){
                    String orderByColumns =  matcher.group(3);
                    setOrderByColumns(orderByColumns);
                }
            }
        }
        
        private String replaceAllTableNames(String columnsWithTables){
            // Removes every word-and-dot qualifier, so T.TIME desc becomes TIME desc. The outer
            // selects read from the derived tables T1 and T2, where the original table names are
            // not in scope.
            return columnsWithTables.replaceAll("\\w+\\.","");
        }
        
        
        public void constructQuery(){
            
            try
            {
              
                // select top <pageEndIndex> select columns  
                //from  ( select top pageStartIndex <select columns>   from (<user given query>)  ) t2 order by <order by column>
              
                StringBuffer  buffer = new StringBuffer();
                // The result has the shape select * from ( select top start * from ( select top
                // end cols from ... order by o ) AS T1 order by reversed o ) AS T2 order by o. The
                // inner select takes the first end rows, the middle one flips the order and keeps
                // the last start rows, and the outer one restores the original order.
                buffer.append("select * from ( ");
                buffer.append("select top "+pageStartIndex+" ");
                buffer.append(" * ");
                buffer.append(" from ( ");
                buffer.append("select top "+pageEndIndex+" ");
                buffer.append(selectColumns+" ");
                buffer.append(" from " + fromTablesWithGroupBy);
                String orderByColumns = orderByColumns();
                String reverseOrderBy = reverseOrderByColumns();
                
                
                if( orderByColumns != null )
                {
                buffer.append(" order by "+orderByColumns);
                String reverseOrder = replaceAllTableNames(reverseOrderBy);
                buffer.append(" ) AS T1  order by "+reverseOrder);
                
                String orderByCol = replaceAllTableNames(orderByColumns);
                buffer.append(" ) AS T2 order by "+orderByCol); // order on the table T2 with the Col Names(orderByCol) as they have been formed as culms.
                }
                
                new_qry = buffer.toString();
            }
            catch(Exception e_arg)
            {
                // Any failure falls back to the original, unpaged query. This covers a query
                // without ORDER BY, which leaves the column array null, and clause arrays whose
                // lengths differ.
                new_qry = init_qry;
                e_arg.printStackTrace();
                System.err.println(" Problem in getting the order by columns from the query ");
                System.err.println(" Debug Info: sql query is here "+init_qry);
            }
        }
        
        
    
        public String orderByColumns() throws Exception {
            return constructOrderByColumns(orderByClauseArr);
        }

        public String reverseOrderByColumns() throws Exception{
            String[] reverseOrderByClauseArr = getReverseOrderByClauses();
            return constructOrderByColumns(reverseOrderByClauseArr);
        }

        private String constructOrderByColumns(String[] clauseArr) throws Exception {
            // Pairs column i with clause i as "col clause", joined by commas, for example TIME
            // desc. A length mismatch throws, and constructQuery catches it.
            int noOfColumns = orderByColumnArr.length;
            int noOfCluase = clauseArr.length;
            if (noOfColumns != noOfCluase) {
                throw new Exception("Error: error while executing the query, order by columns and clause mismatch");
            }
            StringBuffer orderByQry = new StringBuffer("");
            for (int i = 0; i < noOfColumns; i++) {
                String colName = orderByColumnArr[i];
                String orderByClause = clauseArr[i];

                if (orderByQry.length() > 0) {
                    orderByQry.append(",");
                }
                orderByQry.append(colName);
                orderByQry.append(" ");
                orderByQry.append(orderByClause);
            }
            return orderByQry.toString();
        }

        /**
         * Any clause other than asc (case-insensitive) becomes asc, so desc becomes asc and asc
         * becomes desc.
         */
        public String[] getReverseOrderByClauses() {
            int noOfCluase = orderByClauseArr.length;
            String[] reverseOrderByClause = new String[noOfCluase];
            StringBuffer orderByQry = new StringBuffer("");
            for (int i = 0; i < noOfCluase; i++) {
                String orderByClause = orderByClauseArr[i];

                if (orderByClause.equalsIgnoreCase("asc")) {
                    reverseOrderByClause[i] = "desc";
                } else {
                    reverseOrderByClause[i] = "asc";
                }
            }
            return reverseOrderByClause;
        }

        
        
        /**
         * @param orderByStr order by part of the query, e.g. "abc desc,"
         */
        public void setOrderByColumns(String orderByStr) {
            // Null input leaves both arrays null.
            if(orderByStr == null) return;
            // Only the first match is used, so just the first sort column and its direction are
            // recorded. When the column is followed by a comma, a semicolon or the end of the
            // string no direction is captured and "asc" is assumed.
            String regex = "\\s*([a-zA-Z_0-9.]+)\\s*(?:\\s+(\\w+)|(?:,)|;|$)";
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher( orderByStr );
            List colList =  new ArrayList();
            List orderByClauseList = new ArrayList();
            if (matcher.find()) {
                String columnName = matcher.group(1);
                String orderByClause = null;
                if(matcher.groupCount() > 1){
                    orderByClause = matcher.group(2);			
                }
                
                colList.add(columnName.trim());
                if (orderByClause == null) {
                    orderByClause = "asc";
                }
                orderByClauseList.add(orderByClause);
            }
            // Both arrays end up with zero or one element, and always the same length, because
            // they are filled together.
            orderByColumnArr = (String[]) colList.toArray(new String[colList.size()]);
            orderByClauseArr = (String[]) orderByClauseList.toArray(new String[orderByClauseList.size()]);
        }
    }

}
