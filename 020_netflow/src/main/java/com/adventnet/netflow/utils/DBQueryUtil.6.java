package com.adventnet.netflow.utils;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.DNSResolver;
import com.adventnet.netflow.vectorwise.VWEngine;
import com.adventnet.netflow.vectorwise.VWUtil;
import com.adventnet.nfaee.util.NFAEEUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Each method opens its own connection, runs one query and closes everything in finally. Any
 * exception is logged and swallowed, so callers get whatever rows were collected before the
 * failure, possibly none, and never an exception.
 */
public class DBQueryUtil
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    
    public HashMap<String, Properties> execForUname(long uId)
    {
        HashMap aList = new HashMap();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            // A uId of -1 selects every user; any other value narrows the login join to that one
            // user. The inner join on the AUTH_METHOD property drops users without that property.
            // The left join keeps users with no ContactDetails row, whose contact columns then
            // come back null.
            String qry = "Select AaaLogin.DOMAINNAME , AaaLogin.NAME, PROP_VALUE,  EMAILID, LANDLINE , MOBILE, SMSMAILID,  TWITTERID , AaaLogin.USER_ID from AaaUser  inner join  AAALogin on (AAALogin.USER_ID=AaaUser.USER_ID " + (uId != -1L ? " and AaaUser.USER_ID=" + uId : "") + ")  inner join AaaUserProperty on ( AAALogin.USER_ID=AaaUserProperty.USER_ID and PROP_NAME='AUTH_METHOD')  left join ContactDetails  on  ( AAALogin.USER_ID=ContactDetails.USERID)";
            conn = getConnection();
            stmt = conn.prepareStatement(qry);
            rs = stmt.executeQuery();
            String uName = "";
            while (rs.next())
            {
                // The map key is built from domain, login name and auth method. Rows that produce
                // the same key overwrite each other, so only the last one survives.
                uName = NFAEEUtil.getInstance().getUserName(rs.getString(1), rs.getString(2), rs.getString(3));
                Properties prop = new Properties();
                // Properties rejects null values, so every nullable contact column is replaced
                // with an empty string before it is stored.
                if (rs.getString(4) != null)
                {
                    prop.put("emailId", rs.getString(4));
                }
                else
                {
                    prop.put("emailId", "");
                }
                if (rs.getString(5) != null)
                {
                    prop.put("landLine", rs.getString(5));
                }
                else
                {
                    prop.put("landLine", "");
                }
                if (rs.getString(6) != null)
                {
                    prop.put("mobileNo", rs.getString(6));
                }
                else
                {
                    prop.put("mobileNo", "");
                }
                if (rs.getString(8) != null)
                {
                    prop.put("twitterId", rs.getString(8));
                }
                else
                {
                    prop.put("twitterId", "");
                }
                if (rs.getString(7) != null)
                {
                    prop.put("smsId", rs.getString(7));
                }
                else
                {
                    prop.put("smsId", "");
                }
                // USER_ID is the join key of the inner joins, so it is never null here.
                prop.put("NFADECSUserID", rs.getString(9));
                aList.put(uName, prop);
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return aList;
    }
    
    public ArrayList execForSingleColSNMP(String qry)
    {
        ArrayList aList = new ArrayList();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(qry);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                // The query must return at least two columns. Column 2 is used when present, and
                // column 1 is the fallback when column 2 is null.
                if (rs.getString(2) == null)
                {
                    aList.add(rs.getString(1));
                }
                else
                {
                    aList.add(rs.getString(2));
                }
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return aList;
    }
    
    /**
     * Duplicate names collapse into one entry, and iteration order is not the query order.
     */
    public HashSet<String> getDevName(String qry)
    {
        HashSet aList = new HashSet();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(qry);
            rs = stmt.executeQuery();
            while (rs.next()) {
                aList.add(rs.getString(1));
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return aList;
    }
    
    public ArrayList executeList(String qry, int col, boolean isVWDB, LinkedList whereCri)
    {
        ArrayList hash = new ArrayList();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            // With col == 4 each row yields four entries. Any other value expects a fifth, string
            // column as well.
            if (col == 4) {
                while (rs.next())
                {
                    ArrayList arr = new ArrayList();
                    arr.add(rs.getString(1));
                    // A zero value is shown as "-". Otherwise it is divided by 1000 and labelled
                    // ms, e.g. 2500 becomes "2.5 ms".
                    arr.add(rs.getFloat(2) == 0.0F ? "-" : rs.getFloat(2) / 1000.0F + " ms");
                    arr.add(rs.getFloat(3) == 0.0F ? "-" : rs.getFloat(3) / 1000.0F + " ms");
                    arr.add(ReportDetailsUtil.getInstance().getKiloMegaBytes(rs.getLong(4)));
                    hash.add(arr);
                }
            } else {
                while (rs.next())
                {
                    ArrayList arr = new ArrayList();
                    arr.add(rs.getString(1));
                    arr.add(rs.getFloat(2) == 0.0F ? "-" : rs.getFloat(2) / 1000.0F + " ms");
                    arr.add(rs.getFloat(3) == 0.0F ? "-" : rs.getFloat(3) / 1000.0F + " ms");
                    arr.add(ReportDetailsUtil.getInstance().getKiloMegaBytes(rs.getLong(4)));
                    arr.add(rs.getString(5));
                    hash.add(arr);
                }
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return hash;
    }
    
    public HashMap executeGraphList(String qry, boolean isVWDB, String getWhat, LinkedList whereCri)
    {
        HashMap hash = new HashMap();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        // For these four kinds, values are divided by 1000 and no "maxValue" entry is produced.
        boolean isConvertToMs = ("NRT".equalsIgnoreCase(getWhat)) || ("TopNRT".equalsIgnoreCase(getWhat)) || ("ART".equalsIgnoreCase(getWhat)) || ("TopART".equalsIgnoreCase(getWhat));
        try
        {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            Vector vec = new Vector();
            long max = 0L;
            HashMap arr = null;
            while (rs.next())
            {
                arr = null;
                // Rows are grouped by column 1. Each group maps epoch seconds of the column 3
                // timestamp to the column 2 value, and rows in the same second overwrite each
                // other.
                if (!hash.containsKey(rs.getString(1)))
                {
                    arr = new HashMap();
                    hash.put(rs.getString(1), arr);
                }
                else
                {
                    arr = (HashMap)hash.get(rs.getString(1));
                }
                if (isConvertToMs) {
                    arr.put(Long.valueOf(rs.getTimestamp(3).getTime() / 1000L), Float.valueOf(rs.getFloat(2) / 1000.0F));
                } else {
                    arr.put(Long.valueOf(rs.getTimestamp(3).getTime() / 1000L), Float.valueOf(rs.getFloat(2)));
                }
                if (!isConvertToMs) {
                    // The maximum is taken from column 2 read as a long, not from the float value
                    // stored in the group map.
                    vec.add(Long.valueOf(rs.getLong(2)));
                }
            }
            if (!isConvertToMs)
            {
                // With no rows, max stays 0 and "maxValue" is still added as 0.
                for (int count = 0; count < vec.size(); count++)
                {
                    if (count == 0) {
                        max = ((Long)vec.get(count)).longValue();
                    }
                    if (((Long)vec.get(count)).longValue() > max) {
                        max = ((Long)vec.get(count)).longValue();
                    }
                }
                // "maxValue" shares the map with the group names, so callers iterating the groups
                // must skip this key.
                hash.put("maxValue", Long.valueOf(max));
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return hash;
    }
    
    public HashMap executeGraph(String qry, boolean isVWDB, LinkedList whereCri)
    {
        HashMap hash = new HashMap();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            long min = 0L;
            long max = 0L;
            long count = 0L;
            long temp = 0L;
            while (rs.next())
            {
                temp = rs.getLong(1);
                hash.put(Long.valueOf(rs.getTimestamp(2).getTime() / 1000L), Long.valueOf(temp));
                // count only flags the first row and never goes above 1.
                if (count == 0L)
                {
                    max = temp;
                    min = temp;
                    count += 1L;
                }
                else if (min > temp)
                {
                    min = temp;
                }
                else if (max < temp)
                {
                    max = temp;
                }
            }
            // Min and Max are added only when at least one row was read. Values whose timestamp
            // key was overwritten still count toward them.
            if (!hash.isEmpty())
            {
                hash.put("Min", Long.valueOf(min));
                hash.put("Max", Long.valueOf(max));
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return hash;
    }
    
    public ArrayList executeConvQry(String qry, boolean isVWDB, String grpBy, String rDns, LinkedList whereCri)
    {
        ArrayList hash = new ArrayList();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            // A non-empty grpBy means the query returns the grouping key in column 1 followed by
            // aggregates. Both branches emit 12 entries in the same order: source, destination,
            // app, two "Any" placeholders, protocol, two ms values, bytes, two strings and host
            // name.
            if ((grpBy != null) && (!grpBy.isEmpty())) {
                while (rs.next())
                {
                    ArrayList val = new ArrayList();
                    // SrcDst uses two address columns, so every later column is read one position
                    // further right (3 to 7 instead of 2 to 6).
                    if ("SrcDst".equalsIgnoreCase(grpBy))
                    {
                        val.add("true".equalsIgnoreCase(rDns) ? DNSResolver.getInstance().getDNSName(VWUtil.toIPAddr(rs.getLong(1)), true, true) : VWUtil.toIPAddr(rs.getLong(1)));
                        val.add("true".equalsIgnoreCase(rDns) ? DNSResolver.getInstance().getDNSName(VWUtil.toIPAddr(rs.getLong(2)), true, true) : VWUtil.toIPAddr(rs.getLong(2)));
                    }
                    else
                    {
                        // Source and Destination grouping both read the single address in column
                        // 1. The side not grouped on is "Any".
                        val.add("Source".equalsIgnoreCase(grpBy) ? "true".equalsIgnoreCase(rDns) ? DNSResolver.getInstance().getDNSName(VWUtil.toIPAddr(rs.getLong(1)), true, true) : VWUtil.toIPAddr(rs.getLong(1)) : "Any");
                        val.add("Destination".equalsIgnoreCase(grpBy) ? "true".equalsIgnoreCase(rDns) ? DNSResolver.getInstance().getDNSName(VWUtil.toIPAddr(rs.getLong(1)), true, true) : VWUtil.toIPAddr(rs.getLong(1)) : "Any");
                    }
                    // Column 1 is read as a long address, a string or an int protocol id depending
                    // on grpBy, so the query's first column must match the grpBy value.
                    val.add("AppName".equalsIgnoreCase(grpBy) ? rs.getString(1) : "Any");
                    val.add("Any");
                    val.add("Any");
                    val.add("Protocol".equalsIgnoreCase(grpBy) ? getUtil().getProtNameFromProtID(rs.getInt(1)) : "Any");
                    val.add("SrcDst".equalsIgnoreCase(grpBy) ? rs.getFloat(3) == 0.0F ? "-" : rs.getFloat(3) / 1000.0F + " ms" : rs.getFloat(2) == 0.0F ? "-" : rs.getFloat(2) / 1000.0F + " ms");
                    val.add("SrcDst".equalsIgnoreCase(grpBy) ? rs.getFloat(4) == 0.0F ? "-" : rs.getFloat(4) / 1000.0F + " ms" : rs.getFloat(3) == 0.0F ? "-" : rs.getFloat(3) / 1000.0F + " ms");
                    val.add("SrcDst".equalsIgnoreCase(grpBy) ? ReportDetailsUtil.getInstance().getKiloMegaBytes(rs.getLong(5)) : ReportDetailsUtil.getInstance().getKiloMegaBytes(rs.getLong(4)));
                    val.add("SrcDst".equalsIgnoreCase(grpBy) ? rs.getString(6) : rs.getString(5));
                    val.add("SrcDst".equalsIgnoreCase(grpBy) ? rs.getString(7) : rs.getString(6));
                    val.add("HostName".equalsIgnoreCase(grpBy) ? rs.getString(1) : "Any");
                    hash.add(val);
                }
            } else {
                while (rs.next())
                {
                    ArrayList val = new ArrayList();
                    if ("true".equalsIgnoreCase(rDns))
                    {
                        // An address of 0 in column 1 or 2 falls back to the string in column 3 or
                        // 4, and the DNS lookup is applied to whichever value is chosen.
                        val.add(DNSResolver.getInstance().getDNSName(rs.getLong(1) != 0L ? VWUtil.toIPAddr(rs.getLong(1)) : rs.getString(3), true, true));
                        val.add(DNSResolver.getInstance().getDNSName(rs.getLong(2) != 0L ? VWUtil.toIPAddr(rs.getLong(2)) : rs.getString(4), true, true));
                    }
                    else
                    {
                        val.add(rs.getLong(1) != 0L ? VWUtil.toIPAddr(rs.getLong(1)) : rs.getString(3));
                        val.add(rs.getLong(2) != 0L ? VWUtil.toIPAddr(rs.getLong(2)) : rs.getString(4));
                    }
                    val.add(rs.getString(5));
                    val.add(rs.getString(6));
                    val.add(rs.getString(7));
                    // Column 8 holds a protocol id, which is turned into a name for display.
                    val.add(getUtil().getProtNameFromProtID(rs.getInt(8)));
                    val.add(rs.getFloat(9) == 0.0F ? "-" : rs.getFloat(9) / 1000.0F + " ms");
                    val.add(rs.getFloat(10) == 0.0F ? "-" : rs.getFloat(10) / 1000.0F + " ms");
                    // Column 11 is a byte count, formatted as kilo or mega bytes for display.
                    val.add(ReportDetailsUtil.getInstance().getKiloMegaBytes(rs.getLong(11)));
                    val.add(rs.getString(12));
                    val.add(rs.getString(13));
                    val.add(rs.getString(14));
                    hash.add(val);
                }
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return hash;
    }
}
