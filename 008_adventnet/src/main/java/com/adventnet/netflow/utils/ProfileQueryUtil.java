/*
 * Each method builds one SQL statement, binds its values from a LinkedList through DBQueryUtil,
 * and turns the rows it returns into beans, maps or sets. Rows come back as Vectors of String
 * cells. Several methods take a whole query from the caller and read cells by position, so the
 * select list must match the order they expect. Table and column names passed as arguments are
 * joined into the SQL text; only values are bound. Only allColumns opens its own connection,
 * through RelationalAPI.
 */
package com.adventnet.netflow.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.admin.ApplicationBean;
import com.adventnet.netflow.profile.Group;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The reads and writes behind the profile pages: router groups (GroupInfo, GroupRouterMap),
 * application and DSCP groups, applications and protocols, business views, roles, interfaces and
 * alert records.
 */
public class ProfileQueryUtil
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Created when the class loads; besides this instance and the logger the class holds no
     * fields, so the one instance can be shared.
     */
    private static ProfileQueryUtil instance = new ProfileQueryUtil();

    public static ProfileQueryUtil getInstance()
    {
        return instance;
    }

    /**
     * Packs the values in order as the bind parameters for the ? placeholders; autoboxing turns
     * ints into Integers and longs into Longs.
     */
    private static LinkedList params(Object... values)
    {
        LinkedList whereCri = new LinkedList();
        for (Object value : values)
        {
            whereCri.add(value);
        }
        return whereCri;
    }

    /**
     * cols tells DBQueryUtil how many columns to read from each row; the result is a Vector of row
     * Vectors.
     */
    private static Vector rows(String query, int cols, LinkedList whereCri)
    {
        return DBQueryUtil.getInstance().getResult(query, cols, whereCri);
    }

    /**
     * Cells are cast to String, which throws ClassCastException for any other type; a null cell
     * stays null.
     */
    private static String cell(Vector rows, int row, int col)
    {
        return (String) ((Vector) rows.get(row)).get(col);
    }

    /**
     * The id to give a new row: one above the largest in use, 1 for an empty table.
     */
    public int getMaxID(String tableName, String columnName)
    {
        // A null result gives 1, and a largest id of 41 gives 42; trim allows spaces around the
        // number in the text.
        String max = DBQueryUtil.getInstance().executeQueryForSingleValue("select max(" + columnName + ") from " + tableName, null);
        return (max == null) ? 1 : Integer.parseInt(max.trim()) + 1;
    }

    /**
     * The first column of the first row as a number, -1 when there is none.
     */
    public int getIDFromName(String query)
    {
        // Only the first column of the first row is used, so query must select a numeric value
        // first.
        String id = DBQueryUtil.getInstance().executeQueryForSingleValue(query, null);
        return (id == null) ? -1 : Integer.parseInt(id.trim());
    }

    public int getServiceID(String serviceName)
    {
        String id = DBQueryUtil.getInstance().executeQueryForSingleValue("select SERVICE_ID from AaaService where NAME = ?", params(serviceName));
        return (id == null) ? -1 : Integer.parseInt(id.trim());
    }

    /**
     * appID comes last in the parameters but first in the insert's column list.
     */
    public boolean addApplication(int portNo, int endPortNo, int protID, String appName, String ipAddress, String ipNetwork, String ipStartAddr, String ipEndAddr, String ipNetMask, int appID)
    {
        String query = "insert into ApplicationNames (APP_ID, PROT_ID, PORT, END_PORT, APP_NAME, IP_ADDRESS, IP_NETWORK, IP_START_ADDRESS, IP_END_ADDRESS, IP_NETMASK) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Values follow the order of the column list; blank address fields are stored as "-1"
        // instead of empty text.
        return DBQueryUtil.getInstance().executeUpdate(query, params(appID, protID, portNo, endPortNo, appName, orNone(ipAddress), orNone(ipNetwork), orNone(ipStartAddr), orNone(ipEndAddr), orNone(ipNetMask)));
    }

    private static String orNone(String value)
    {
        // A null, empty or all-space value becomes "-1", which toAddress maps back to -1 on
        // reading; other values are stored trimmed.
        return (value == null || value.trim().length() == 0) ? "-1" : value.trim();
    }

    /**
     * Adds every application of the map, keyed by its id; each entry holds AppName_id,
     * SPortNo_id, EPortNo_id, ProtID_id and the IPAddress_id, IPNetwork_id, IPStartAddr_id,
     * IPEndAddr_id, IPNetMask_id values. Stops at the first failure.
     */
    public boolean addApplication(LinkedHashMap<String, Map<String, String>> applications)
    {
        // The map's insertion order decides the insert order. Each row is a separate executeUpdate
        // call, and this method rolls nothing back, so rows added before a failure remain.
        for (Map.Entry<String, Map<String, String>> entry : applications.entrySet())
        {
            String id = entry.getKey();
            Map<String, String> app = entry.getValue();
            // Keys carry the application id as suffix, so id "7" reads SPortNo_7. A missing port
            // or protocol key gives null, and Integer.parseInt then throws NumberFormatException.
            if (!addApplication(Integer.parseInt(app.get("SPortNo_" + id)), Integer.parseInt(app.get("EPortNo_" + id)), Integer.parseInt(app.get("ProtID_" + id)), app.get("AppName_" + id),
                    app.get("IPAddress_" + id), app.get("IPNetwork_" + id), app.get("IPStartAddr_" + id), app.get("IPEndAddr_" + id), app.get("IPNetMask_" + id), Integer.parseInt(id)))
            {
                return false;
            }
        }
        return true;
    }

    private static long toAddress(String value)
    {
        // Blank text and the stored "-1" marker both come back as -1.
        if (value == null || value.trim().length() == 0 || value.trim().equals("-1"))
        {
            return -1;
        }
        // Dotted text goes through IPRange.getAddrLong; anything else is parsed as an address
        // already held as a number.
        return value.indexOf('.') != -1 ? IPRange.getAddrLong(value.trim()) : Long.parseLong(value.trim());
    }

    /**
     * The application with appID when it is above 0, else those whose name starts with alpha
     * (all of them for a null or empty alpha), by name.
     */
    public ArrayList getApplications(String alpha, int appID)
    {
        // The left join keeps applications whose protocol id has no ProtocolMap row; their
        // protocol name cell is then null.
        StringBuilder query = new StringBuilder("select A.PORT, A.END_PORT, A.PROT_ID, A.APP_NAME, P.PROTOCOLNAME, A.IP_ADDRESS, A.IP_NETWORK, A.IP_START_ADDRESS, A.IP_END_ADDRESS, A.IP_NETMASK, A.APP_ID from ApplicationNames A left join ProtocolMap P on A.PROT_ID = P.PROT_ID");
        LinkedList whereCri = new LinkedList();
        // appID takes precedence over alpha. With neither, no where clause is added and every
        // application is returned.
        if (appID > 0)
        {
            query.append(" where A.APP_ID = ?");
            whereCri.add(appID);
        }
        else if (alpha != null && alpha.length() > 0)
        {
            query.append(" where upper(A.APP_NAME) like ?");
            // Upper-casing both sides makes the prefix match ignore case; a % or _ inside alpha
            // acts as a LIKE wildcard.
            whereCri.add(alpha.toUpperCase() + "%");
        }
        query.append(" order by A.APP_NAME");
        Vector res = rows(query.toString(), 11, whereCri);
        ArrayList apps = new ArrayList();
        for (int i = 0; i < res.size(); i++)
        {
            // The indexes follow the select list: 0 to 2 are the ports and protocol id, 3 and 4
            // the names, 5 to 9 the addresses through toAddress, and 10 the id.
            apps.add(new ApplicationBean(Integer.parseInt(cell(res, i, 0)), Integer.parseInt(cell(res, i, 1)), Integer.parseInt(cell(res, i, 2)), cell(res, i, 3), cell(res, i, 4),
                    toAddress(cell(res, i, 5)), toAddress(cell(res, i, 6)), toAddress(cell(res, i, 7)), toAddress(cell(res, i, 8)), toAddress(cell(res, i, 9)), Integer.parseInt(cell(res, i, 10))));
        }
        return apps;
    }

    public ArrayList getProtocolNames()
    {
        Vector res = rows("select PROT_ID, PROTOCOLNAME from ProtocolMap order by PROTOCOLNAME", 2, null);
        ArrayList protocols = new ArrayList();
        for (int i = 0; i < res.size(); i++)
        {
            protocols.add(new ApplicationBean(Integer.parseInt(cell(res, i, 0)), cell(res, i, 1)));
        }
        return protocols;
    }

    public String getAppName(int appID)
    {
        // Returns null when no application has the id.
        return DBQueryUtil.getInstance().executeQueryForSingleValue("select APP_NAME from ApplicationNames where APP_ID = ?", params(appID));
    }

    /**
     * The first column of the rows as a set.
     */
    public HashSet getApplicationHashSet(String query)
    {
        // No parameters are bound, so query must contain no ? placeholders.
        return executeQuery(query, null);
    }

    public HashSet executeQuery(String query, LinkedList<Long> whereCri)
    {
        ArrayList values = DBQueryUtil.getInstance().executeQueryForSingleColumn(query, whereCri);
        // A null list from DBQueryUtil becomes an empty set; repeated values in the column
        // collapse into one entry.
        return (values == null) ? new HashSet() : new HashSet(values);
    }

    /**
     * Name and description of an application or DSCP group (AppGroupInfo or DscpGroupInfo); empty
     * when there is no such group.
     */
    public Vector getAppDscpGroupInfo(String tableName, long groupID)
    {
        Vector res = rows("select GROUP_NAME, GROUP_DESC from " + tableName + " where GROUP_ID = ?", 2, params(groupID));
        // Only the first matching row is used; the returned Vector is that row itself, holding the
        // name and then the description.
        return res.isEmpty() ? new Vector() : (Vector) res.get(0);
    }

    public boolean doesAppDscpGroupNameExist(String tableName, String groupName)
    {
        return DBQueryUtil.getInstance().executeQueryForSingleValue("select GROUP_ID from " + tableName + " where GROUP_NAME = ?", params(groupName)) != null;
    }

    public boolean doesDscpGroupNameExist(String groupName)
    {
        // Only DscpMap rows with STATE '0' count as existing names.
        return DBQueryUtil.getInstance().executeQueryForSingleValue("select CODE_POINT from DscpMap where DSCP_NAME = ? and STATE = '0'", params(groupName)) != null;
    }

    /**
     * Rows of (group id, group name, member): group id -> Vector holding the group name then its
     * members, in the order of the rows.
     */
    public Hashtable getAppGroupList(String query)
    {
        Hashtable groups = new Hashtable();
        Vector res = rows(query, 3, null);
        for (int i = 0; i < res.size(); i++)
        {
            // Rows of one group need not be adjacent. The name comes from the first row seen for
            // the id, so rows (3, Web, 80) and (3, Web, 443) give 3 -> [Web, 80, 443].
            Vector group = (Vector) groups.get(cell(res, i, 0));
            if (group == null)
            {
                group = new Vector();
                group.add(cell(res, i, 1));
                // Keys are the id text as read, not numbers.
                groups.put(cell(res, i, 0), group);
            }
            group.add(cell(res, i, 2));
        }
        return groups;
    }

    /**
     * Rows of (group id, group name) as Groups.
     */
    public ArrayList getGroupNames(String query)
    {
        Vector res = rows(query, 2, null);
        ArrayList groups = new ArrayList();
        for (int i = 0; i < res.size(); i++)
        {
            groups.add(new Group(Integer.parseInt(cell(res, i, 0)), cell(res, i, 1)));
        }
        return groups;
    }

    /**
     * The router groups, by name.
     */
    public ArrayList getGroupNames()
    {
        return getGroupNames("select GROUP_ID, GROUP_NAME from GroupInfo order by GROUP_NAME");
    }

    /**
     * Router group id -> Group.
     */
    public Hashtable getGroupList()
    {
        Hashtable groups = new Hashtable();
        Vector res = rows("select GROUP_ID, GROUP_NAME, GROUP_DESC from GroupInfo", 3, null);
        for (int i = 0; i < res.size(); i++)
        {
            // Keys are Integers, so lookups must use an Integer rather than the id text.
            groups.put(Integer.valueOf(cell(res, i, 0)), new Group(Integer.parseInt(cell(res, i, 0)), cell(res, i, 1), cell(res, i, 2)));
        }
        return groups;
    }

    public Group getGroupInfo(int groupID)
    {
        // Builds the whole map for one lookup. The int is autoboxed to an Integer to match the
        // keys, and an unknown id gives null.
        return (Group) getGroupList().get(groupID);
    }

    /**
     * Router id -> RouterBean for the routers of a router group, or of all routers for -1.
     */
    public Hashtable getRouterHashtable(int groupID)
    {
        String query = "select NetFlow_Router.ROUTER_ID, NetFlow_Router.ROUTER_IP, NetFlow_Router.ROUTER_DISPLAYNAME from NetFlow_Router";
        LinkedList whereCri = null;
        // -1 means no group filter; any other value joins GroupRouterMap and keeps only that
        // group's routers.
        if (groupID != -1)
        {
            query = query + ", GroupRouterMap where GroupRouterMap.ROUTER_ID = NetFlow_Router.ROUTER_ID and GroupRouterMap.GROUP_ID = ?";
            whereCri = params(groupID);
        }
        Hashtable routers = new Hashtable();
        Vector res = rows(query, 3, whereCri);
        for (int i = 0; i < res.size(); i++)
        {
            int routerID = Integer.parseInt(cell(res, i, 0));
            // Keys are autoboxed Integers; a router id met twice keeps only its last RouterBean.
            routers.put(routerID, new RouterBean(routerID, cell(res, i, 1), cell(res, i, 2)));
        }
        return routers;
    }

    /**
     * Rows of (role id, role name): role id -> Group.
     */
    public LinkedHashMap getGroupHashtable(String query)
    {
        LinkedHashMap groups = new LinkedHashMap();
        Vector res = rows(query, 2, null);
        for (int i = 0; i < res.size(); i++)
        {
            // LinkedHashMap keeps the order of the rows. A repeated role id keeps its first
            // position but holds the Group from the last row.
            groups.put(Integer.valueOf(cell(res, i, 0)), new Group(Integer.parseInt(cell(res, i, 0)), cell(res, i, 1)));
        }
        return groups;
    }

    /**
     * Rows of (code point, name), in order.
     */
    public LinkedHashMap getDscpGroupList(String query)
    {
        LinkedHashMap names = new LinkedHashMap();
        Vector res = rows(query, 2, null);
        for (int i = 0; i < res.size(); i++)
        {
            // Keys and values stay as text; a repeated code point keeps its first position and
            // takes the last name.
            names.put(cell(res, i, 0), cell(res, i, 1));
        }
        return names;
    }

    /**
     * Business view id -> BusinessView (name, speed, interfaces) for the views in use, or only
     * the one given.
     */
    public HashMap getBusinessList(int bussID)
    {
        HashMap views = new HashMap();
        // select * relies on the first three columns being id, name and speed. Only rows with
        // BUSS_STATE 0 are read, and -1 means every such view.
        Vector res = rows("select * from BusinessView where BUSS_STATE = 0" + (bussID == -1 ? "" : " and BUSS_ID = ?"), 3, bussID == -1 ? null : params(bussID));
        for (int i = 0; i < res.size(); i++)
        {
            Integer id = Integer.valueOf(cell(res, i, 0));
            String speed = cell(res, i, 2);
            // A null speed counts as 0.
            BusinessView view = new BusinessView(cell(res, i, 1), speed == null ? 0 : Long.parseLong(speed.trim()), new Vector());
            // One more query per view collects its BussDeviceMap device ids and adds them as the
            // view's interfaces.
            for (Object device : DBQueryUtil.getInstance().executeQueryForSingleColumn("select DEVICE_ID from BussDeviceMap where BUSS_ID = ?", params(id)))
            {
                view.addInterface(Integer.parseInt((String) device));
            }
            views.put(id, view);
        }
        return views;
    }

    /**
     * The interface ids the reports cover; with managedOnly, only the managed interfaces
     * (STATE 0).
     */
    public Vector getAssociatedInterfaces(boolean managedOnly)
    {
        // STATE 0 marks a managed interface; without managedOnly every row of NetFlow_Interface is
        // returned.
        ArrayList ids = DBQueryUtil.getInstance().executeQueryForSingleColumn("select INTERFACE_ID from NetFlow_Interface" + (managedOnly ? " where STATE = 0" : ""), null);
        return (ids == null) ? new Vector() : new Vector(ids);
    }

    public Vector getAssociatedInterfaces()
    {
        return getAssociatedInterfaces(false);
    }

    public boolean isRouterPresent(String routerIP)
    {
        return DBQueryUtil.getInstance().executeQueryForSingleValue("select ROUTER_ID from NetFlow_Router where ROUTER_IP = ?", params(routerIP)) != null;
    }

    /**
     * The interface id of a router's interface index, -1 when there is none.
     */
    public int getRouterInterfaceID(String routerIP, int ifIndex)
    {
        // Joins the router and interface tables, so the interface is found by router address and
        // index together; -1 is returned when none matches.
        String id = DBQueryUtil.getInstance().executeQueryForSingleValue("select NetFlow_Interface.INTERFACE_ID from NetFlow_Interface, NetFlow_Router where NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID and NetFlow_Router.ROUTER_IP = ? and NetFlow_Interface.INTERFACE_INDEX = ?", params(routerIP, ifIndex));
        return (id == null) ? -1 : Integer.parseInt(id.trim());
    }

    /**
     * The interface indexes of a router.
     */
    public ArrayList getInterfaceList(String routerIP)
    {
        ArrayList list = DBQueryUtil.getInstance().executeQueryForSingleColumn("select NetFlow_Interface.INTERFACE_INDEX from NetFlow_Interface, NetFlow_Router where NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID and NetFlow_Router.ROUTER_IP = ? order by NetFlow_Interface.INTERFACE_INDEX", params(routerIP));
        // Gives an empty list instead of null, so callers can iterate without a check.
        return (list == null) ? new ArrayList() : list;
    }

    /**
     * Rows of (router, interface index, interface id): "router:index" -> interface id.
     */
    public void getRssFeedHash(String query, Hashtable retHash)
    {
        // Adds into the caller's table and replaces any entry with the same key; a row (10, 3, 57)
        // stores "10:3" -> "57".
        Vector res = rows(query, 3, null);
        for (int i = 0; i < res.size(); i++)
        {
            retHash.put(cell(res, i, 0) + ":" + cell(res, i, 1), cell(res, i, 2));
        }
    }

    public Vector getEventRecordListforall(String query)
    {
        // Both event lists use the same generic reader; the query must be complete, with no
        // placeholders.
        return allColumns(query);
    }

    public Vector getLDEventRecordList(String query)
    {
        return allColumns(query);
    }

    /**
     * One Vector of all column values (as text) per row.
     */
    private Vector allColumns(String query)
    {
        Vector result = new Vector();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            // The column count comes from the result metadata, so any select list works.
            int cols = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                Vector row = new Vector();
                for (int i = 1; i <= cols; i++)
                {
                    // getString gives every column as text, and null for SQL NULL.
                    row.add(rs.getString(i));
                }
                result.add(row);
            }
        }
        catch (Exception e)
        {
            // A failure is logged and the rows read so far are returned, so callers get a shorter
            // or empty Vector instead of an exception.
            nfLogger.log(Level.SEVERE, "Query failed : " + query, e);
        }
        finally
        {
            // Closes in reverse order of opening. The null checks cover a failure before each
            // object was created.
            try
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
                if (conn != null)
                    conn.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }
}
