/*
 * Exports a Vectorwise table to a CSV file, and checks whether an old table's optional columns
 * match what a given rType expects. A shared instance from getInstance serves all callers;
 * setVWDBVersion stores a version flag in VWDBUtil, and exportRawTable reads that flag with
 * VWDBUtil's local-database flag to pick its export path. One path runs an INSERT INTO EXTERNAL
 * CSV statement over JDBC. The other builds a COPY statement from the table's catalog column list
 * and hands it to VWDBUtil, and a non-zero exit code from that becomes an exception.
 * verifyRouterType probes the iicolumns catalog for three columns and compares the ones present
 * with a fixed list per rType.
 */
package com.adventnet.netflow.vwmigration;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VWDataExportHandler
{
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow.vectorwise.vwmigration");
    /**
     * Declared volatile so that a caller taking the unlocked fast path in getInstance sees a fully
     * constructed object.
     */
    private static volatile VWDataExportHandler instance=null;
    /**
     * The three optional columns that every verifyRouterType lookup filters on; catalog rows for
     * other columns are never fetched there.
     */
    private String[] columnNamesToVerify = {"xlatedsrc_addr_id","is_multicast","ipv6_src_addr"};
    /**
     * Expected column sets per rType, filled once by the constructor and only read afterwards;
     * compareColumnNames needs the old table's probed columns to equal one of them exactly.
     */
    private List<String> asaIpv6List = null;
    private List<String> multicastIpv6List = null;
    private List<String> asaList = null;
    private List<String> multicastList = null;
    private List<String> ipv6List = null;

    private VWDataExportHandler()
    {
        asaIpv6List = new ArrayList();
        asaIpv6List.add("xlatedsrc_addr_id");
        asaIpv6List.add("ipv6_src_addr");
        multicastIpv6List = new ArrayList();
        multicastIpv6List.add("is_multicast");
        multicastIpv6List.add("ipv6_src_addr");
        asaList = new ArrayList();
        asaList.add("xlatedsrc_addr_id");
        multicastList= new ArrayList();
        multicastList.add("is_multicast");
        ipv6List = new ArrayList();
        ipv6List.add("ipv6_src_addr");
    }

    public static VWDataExportHandler getInstance()
    {
        // Once the instance exists, callers return here without locking; the second null check
        // inside the lock stops two racing first callers from each creating an instance.
        if( instance != null )
        {
            return instance;
        }
        synchronized (VWDataExportHandler.class)
        {
            if( instance == null )
            {
                instance = new VWDataExportHandler();
            }
        }

        return instance;
    }

    private String getParallelismQuery()
    {
        // Limits the engine to one parallel worker; the doubled quotes are SQL escapes, so the
        // setting text inside the literal reads engine, max_parallelism_level, '1'.
        return "CALL VECTORWISE(SETCONF 'engine, max_parallelism_level, ''1''' )";
    }

    /**
     * Applies the setting only to the given connection; a failure is thrown to the caller, and the
     * statement is closed either way.
     */
    public void setVWParallelismInDBConnection(Connection oldCon) throws Exception
    {
        Statement stmt = null;

        try
        {
            String query = getParallelismQuery();

            LOGGER.log(Level.INFO,"Setting VW max_parallelism : {0} ",query);
            stmt = oldCon.createStatement();

            stmt.executeUpdate(query);
        }
        finally
        {
            if(stmt!=null)
            {
                stmt.close();
            }
        }
    }

    public void setVWDBVersion(Connection oldConn)
    {
        String version = null;
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            String query = "SELECT DBMSINFO('_VERSION') as version";
            stmt = oldConn.createStatement();

            LOGGER.log(Level.INFO,"Executing : {0}",query);
            rs = stmt.executeQuery(query);

            // Only the first row is read, and the value is trimmed before use.
            if(rs.next())
            {
                version = rs.getString("version").trim();
            }
        }
        catch(Exception e)
        {
            // Errors are printed, not thrown, so version stays null and the check below leaves the
            // VWDBUtil flag untouched.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null)
                {
                    rs.close();
                }
                if(stmt!=null)
                {
                    stmt.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        LOGGER.log(Level.INFO,"Version from database : {0}",version);
        if( version != null && version.length() >0 )
        {
            // Any version text containing 3.5 or 2.5 sets the flag true; any other non-empty text,
            // such as one holding 4.2, sets it false.
            VWDBUtil.getInstance().setVWVersion( version.contains("3.5") || version.contains("2.5"));
        }
    }

    private String getExportQuery(String tableName, String filePath)
    {
        // SQL NULL is written as the text NULL, fields are separated by commas and rows by a
        // newline; tableName and filePath go into the statement text as given, so filePath must
        // not contain a single quote.
        return "INSERT INTO EXTERNAL CSV '"+filePath+"' SELECT * FROM "+tableName+" WITH NULL_MARKER='NULL', FIELD_SEPARATOR=',', RECORD_SEPARATOR='\n'";
    }

    private String getCopyQueryForOlderVersion(Connection oldConn,String tableName, String filePath)
    {
        // Ordering by column_sequence makes the COPY list follow the table's own column order, and
        // with no name filter every column is listed.
        List<String> tableColumnList = getAvailableColumnNames(oldConn, tableName, null, "column_sequence");

        return prepareCopyQueryForOlderVersion(tableName,filePath,tableColumnList);
    }

    /**
     * Example: columns id and name in table t with path /tmp/t.csv give COPY t (
     * id=c0COMMA,name=c0NL ) INTO '/tmp/t.csv', so each field but the last ends with a comma and
     * each row with a newline.
     */
    private String prepareCopyQueryForOlderVersion(String tableName,String filePath, List<String> tableColumnList)
    {
        StringBuilder sb = new StringBuilder("COPY ");

        sb.append(tableName).append(" ( ");
        for(String columnName : tableColumnList)
        {
            sb.append(columnName).append("=c0COMMA,");
        }
        // An empty column list makes lastIndexOf return -1 and
        // delete throw StringIndexOutOfBoundsException.
        sb.delete(sb.lastIndexOf("=c0COMMA,"),sb.length());

        sb.append("=c0NL ) INTO '").append(filePath).append("'");

        return sb.toString();
    }

    /**
     * Runs a data-changing statement and logs the affected row count and the elapsed milliseconds;
     * errors propagate after the statement is closed.
     */
    private void executeQuery(Connection oldCon,String query) throws Exception
    {
        Statement stmt = null;

        try
        {
            long time = System.currentTimeMillis();
            LOGGER.log(Level.INFO,"Export query : {0} ",query);

            stmt = oldCon.createStatement();

            long count = stmt.executeUpdate(query);
            LOGGER.log(Level.INFO,"Export updated count : {0}, timetaken (ms) : {1} ",new Object[]{count,(System.currentTimeMillis()-time)});
        }
        finally
        {
            if(stmt!=null)
            {
                stmt.close();
            }
        }
    }

    public void exportRawTable(Connection oldConn,String tableName, String filePath) throws Exception
    {
        File file = new File(filePath);
        // Both export statements embed this canonical absolute form rather than the path as passed
        // in.
        filePath = file.getCanonicalPath();
        long retValue = 0;
        
        // The external CSV statement is used only when the older-version flag is off and the
        // database is local; the older-version flag or a remote database sends the call to the
        // COPY branch.
        if((!VWDBUtil.getInstance().isOlderThreePointFiveVersion()) && VWDBUtil.getInstance().isLocalDB())
        {
            if(VWDBUtil.getInstance().isLocalDB())
            {
                String query = getExportQuery(tableName, filePath);

                executeQuery(oldConn, query);
            }
        }
        else
        {
            String query = getCopyQueryForOlderVersion(oldConn, tableName, filePath);
            retValue = VWDBUtil.getInstance().executeExportCommand(tableName,filePath,query);
        }
        // retValue stays 0 on the external CSV branch, so there a failure surfaces only as an
        // exception thrown from executeQuery.
        if( retValue != 0 )
        {
            throw new Exception("Export command failed with exit code "+retValue);
        }
    }

    public boolean verifyRouterType(Connection oldConn, String tableName, long rType)
    {
        boolean isOldTableHasSameRouterType = false;
        boolean defaultSwitchCase = false;
        // rType is cast to int before matching; a value with no case returns true without querying
        // the database and without logging.
        switch( (int)rType )
        {
            case 94 :
                isOldTableHasSameRouterType = compareColumnNames(asaIpv6List,oldConn,tableName);
                break;
            case 95 :
                isOldTableHasSameRouterType = compareColumnNames(asaList,oldConn,tableName);
                break;
            case 96 :
                isOldTableHasSameRouterType = compareColumnNames(ipv6List,oldConn,tableName);
                break;
            case 98 :
                isOldTableHasSameRouterType = compareColumnNames(multicastIpv6List,oldConn,tableName);
                break;
            case 97 :
                isOldTableHasSameRouterType = compareColumnNames(multicastList,oldConn,tableName);
                break;
            default:
            {
                isOldTableHasSameRouterType=true;
                defaultSwitchCase = true;
                break;
            }
        }
        if(!defaultSwitchCase)
        {
            LOGGER.log(Level.INFO,"VerifyRouterType : tableName {0}, rType {1}, isOldTableHasSameRouterType {2}",new Object[]{tableName,rType,isOldTableHasSameRouterType});
        }
        return isOldTableHasSameRouterType;
    }

    /**
     * Example: for rType 95 the expected list holds only xlatedsrc_addr_id. If the old table has
     * xlatedsrc_addr_id and ipv6_src_addr, removal leaves ipv6_src_addr and the result is false. A
     * table with only is_multicast fails at the first missing name.
     */
    private boolean compareColumnNames(List<String> rTypeColumnNames, Connection oldConn, String tableName)
    {
        // Each call runs a fresh catalog query and returns a new list, so removing entries from it
        // below has no effect on later calls.
        List<String> oldDBTableColumnNames = getAvailableColumnNames(oldConn, tableName, columnNamesToVerify, null);

        LOGGER.log(Level.INFO,"Comparing table {0} for old table columnName {1} with new table columnNames {2}",new Object[]{tableName, oldDBTableColumnNames,rTypeColumnNames});

        for( String columnName : rTypeColumnNames )
        {
            // remove drops each match so that whatever remains counts as extra.
            if(oldDBTableColumnNames.remove(columnName) == false)
            {
                LOGGER.log(Level.INFO,"Missing column {0} in old table {1} with new rTypeColumnNames {2}",new Object[]{columnName, tableName, rTypeColumnNames});
                return false;
            }
        }

        if( !oldDBTableColumnNames.isEmpty() )
        {
            LOGGER.log(Level.INFO,"Found extra column {0} in old table {1} with new rTypeColumnNames {2}",new Object[]{oldDBTableColumnNames,tableName,rTypeColumnNames});
        }

        return oldDBTableColumnNames.isEmpty();
    }

    /**
     * Never returns null; a lookup failure is thrown as a RuntimeException.
     */
    private List<String> getAvailableColumnNames(Connection oldConn, String tableName, String[] columnNamesToVerify, String orderbyColumnName)
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        List<String> oldDBTableColumnNames = new ArrayList<String>();

        try
        {
            LinkedList<String> whereCri = new LinkedList<String>();
            // whereCri is filled in the same order as the placeholders appear in the query, which
            // lets the loop below bind them by position starting at 1.
            String query = getQueryToCheckColumnName( tableName, columnNamesToVerify, null, whereCri, orderbyColumnName );

            pStmt = oldConn.prepareStatement( query );
            int i=1;
            for(String pValues : whereCri)
            {
                pStmt.setString(i++,pValues);
            }
            LOGGER.log(Level.FINE,"Executing : {0}, whereCri {1} ",new Object[]{query.toString(),whereCri});
            rs = pStmt.executeQuery();

            while(rs.next())
            {
                // Names are trimmed before they are stored, so both the comparison in
                // compareColumnNames and the COPY column list use them without surrounding blanks.
                oldDBTableColumnNames.add(rs.getString("column_name").trim());
            }
        }
        catch(Exception e)
        {
            // Wrapping the failure means callers get an exception instead of an empty list that
            // would read as a table with no columns.
            throw new RuntimeException("Column lookup failed for table " + tableName, e);
        }
        finally
        {
            try
            {
                if(rs!=null)
                {
                    rs.close();
                }
                if(pStmt!=null)
                {
                    pStmt.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return oldDBTableColumnNames;
    }

    /**
     * Example: tableName FLOW_1 with the three probe names and no ordering gives select
     * column_name from iicolumns where table_name=? and column_name in ( ? ,? ,? ), with whereCri
     * holding flow_1 and then the three names, all lowercased. The exclude list adds a not in
     * clause the same way. whereCri is appended to, not cleared, so callers pass an empty list.
     */
    private String getQueryToCheckColumnName(String tableName, String[] includeColNames, String[] excludeColumnNames, LinkedList<String> whereCri, String oderbyColumn)
    {
        StringBuilder query = new StringBuilder("select column_name from iicolumns where table_name=? ");
        whereCri.add(tableName.toLowerCase());

        if( includeColNames != null && includeColNames.length > 0 )
        {
            query.append(" and column_name in ( ? ");
            whereCri.add(includeColNames[0].toLowerCase());
            for( int i=1; i< includeColNames.length;i++)
            {
                query.append(" ,? ");
                whereCri.add(includeColNames[i].toLowerCase());
            }
            query.append(" ) ");
        }

        if( excludeColumnNames != null && excludeColumnNames.length > 0 )
        {
            query.append(" and column_name not in ( ? ");
            whereCri.add(excludeColumnNames[0].toLowerCase());
            for( int i=1; i< excludeColumnNames.length;i++)
            {
                query.append(" ,? ");
                whereCri.add(excludeColumnNames[i].toLowerCase());
            }
            query.append(" ) ");
        }
        if( oderbyColumn != null )
        {
            // The ordering column is appended as raw text rather than bound as a parameter, so
            // only a column name belongs here.
            query.append(" order by ").append(oderbyColumn);
        }

        return query.toString();
    }
}
