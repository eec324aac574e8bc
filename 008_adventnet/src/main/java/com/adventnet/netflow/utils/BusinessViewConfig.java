/*
 * Manages business views, which are named sets of interfaces with a speed, by writing the
 * BusinessView and BussDeviceMap tables and then keeping roles, permissions and the in-memory
 * alert profiles in step with them. addBusinessView puts an IDGen row, one BusinessView row and
 * one mapping row per interface into a single data object, persists it, and then registers a role
 * and loads alert profiles. modifyBusinessView and deleteAssociatedIDs rewrite mappings through
 * SQL strings, while deleteBusinessView sets the view's state to 1 and removes its mappings, role
 * and permission. The remaining methods turn interface IDs into router types or IPs and check
 * whether the chosen routers share one kind.
 */
package com.adventnet.netflow.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class is to handle Business View configuration operations .
 */
public class BusinessViewConfig
{
    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Shared instance handed out by getInstance; it stays null until the first call.
     */
    private static BusinessViewConfig bvConfig = null;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static BusinessViewConfig getInstance()
    {
        if (bvConfig == null)
        {
            bvConfig = new BusinessViewConfig();
        }
        return bvConfig;
    }

    /**
     * Returns the new view's ID, or null when the name is null or empty, the speed is 0, the list
     * is null or empty, or any step throws. A non-empty bussVal is parsed as the ID, so "15" gives
     * 15 and text such as "x" ends in a caught exception and null. Otherwise getNewIPGroupID
     * supplies a fresh ID.
     */
    public Object addBusinessView(String name, long speed, Vector inter, String bussVal)
    {
        if ((name == null) || (name.equals("")) || (speed == 0) || (inter == null) || (inter.size() == 0))
        {
            return null;
        }

        String BUSS_VIEW = "BusinessView";

        String IDGEN = "IDGen";
        String BUSS_MAP = "BussDeviceMap";

        try
        {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row idGenRecord = new Row(IDGEN);
            if ( (bussVal != null) && (!bussVal.equals("")))
                idGenRecord.set("UNQ_ID", Integer.valueOf(Integer.parseInt(bussVal)));
            else
                idGenRecord.set("UNQ_ID", Integer.valueOf(NetFlowUtil.getInstance().getNewIPGroupID()));
            dataObject.addRow(idGenRecord);

            // Reading the ID back from the stored IDGen row gives the view row and every mapping
            // row the same value, whichever branch chose it.
            Object bussID = dataObject.getFirstRow(IDGEN).get("UNQ_ID");
            Row bussRecord = new Row(BUSS_VIEW);
            // Columns are set by position: ID, name, speed as Long, then a fourth column that
            // starts at 0.
            bussRecord.set(1, bussID);
            bussRecord.set(2, name);
            bussRecord.set(3, new Long(speed));
            bussRecord.set(4, new Integer(0));
            dataObject.addRow(bussRecord);
            for (int k = 0; k < inter.size(); k++)
            {
                // Each element must be a String holding an integer. A bad element throws before
                // the add call below, so nothing from this attempt reaches storage.
                Integer devID = new Integer( (String) inter.get(k));
                Row mapRecord = new Row(BUSS_MAP);
                mapRecord.set(1, bussID);
                mapRecord.set(2, devID);
                dataObject.addRow(mapRecord);
            }
            // All rows are stored by this one add call, and the role and alert steps use the ID
            // read back from the returned object.
            DataObject dop = NetFlowPersistenceRemote.getPersistence().add(dataObject);

            Object ind = dop.getFirstRow(BUSS_VIEW).get(1);
            int index = ( (Integer) ind).intValue();
            // A failure here is swallowed inside addBussRole, so the view is still reported as
            // created.
            addBussRole(name, index);
            NetFlowUtil.addBussList( (Integer) bussID);
            AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles(index, speed,
                    12);
            return bussID;
        }
        catch (Exception e)
        {
            nfLogger.severe("Exception while add/update of Group Table");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Marks the view by setting BUSS_STATE to 1 rather than deleting its row, which is what lets
     * the name lookup below still find it. Mapping rows are deleted, along with EventRecord rows
     * whose DEVICE_ID equals the view ID. The method returns true only when every step finishes,
     * and false on the first exception.
     */
    public boolean deleteBusinessView(int bussID)
    {
        try
        {
            String BUSSVIEW = "BusinessView";
            UpdateQueryImpl updateQ = new UpdateQueryImpl(BUSSVIEW);
            Criteria crit = new Criteria(new Column("BusinessView", "BUSS_ID"), new Integer(bussID), 0);
            updateQ.setCriteria(crit);
            updateQ.setUpdateColumn("BUSS_STATE", new Integer(1));
            NetFlowPersistenceRemote.getPersistence().update(updateQ);
            Criteria criteria = new Criteria(new Column("BussDeviceMap", "BUSS_ID"), new Integer(bussID), 0);
            Criteria criteria1 = new Criteria(new Column("EventRecord", "DEVICE_ID"), new Integer(bussID), 0);
            DataAccess.delete(criteria);
            DataAccess.delete(criteria1);

            // The role name is the view name, and the permission name wraps it: a view named
            // "Sales" gives "ViewRoutersOfSalesOnly".
            String que = "select BUSS_NAME from BusinessView where BUSS_ID = " + bussID;
            String gName = DBQueryUtil.getInstance().executeQueryForSingleValue(que);
            
            String pName = "ViewRoutersOf" + gName + "Only";
            
            
            Criteria criteria2 = new Criteria(new Column("AaaRole", "NAME"), gName, 0);
            NetFlowPersistenceRemote.getPersistence().delete(criteria2);
           
            Criteria criteria3 = new Criteria(new Column("AaaPermission", "PERMISSION_NAME"), pName, 0);
            NetFlowPersistenceRemote.getPersistence().delete(criteria3);
            AlertGroupManager.getSingletonInstance().deleteBussFromMemory(bussID);
            return true;
        }
        catch (Exception e)
        {
            System.out.println("deleting busss");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Casts to String, trims and round-trips the value through long, so " 0042 " becomes "42".
     * Non-numeric text throws NumberFormatException and a non-String throws ClassCastException.
     * Every Vector element that is placed into SQL text in this class passes through here.
     */
    private static String toNumericId(Object id)
    {
        return String.valueOf(Long.parseLong(((String) id).trim()));
    }

    public HashMap getBusinessViewList(int bussID)
    {
        return ProfileQueryUtil.getInstance().getBusinessList(bussID);
    }

    /**
     * Prints and drops any exception, so addBusinessView carries on to the next step either way.
     */
    private void addBussRole(String gName, int gID)
    {
        try
        {
            AAAPermissionHandler.getInstance().handleBussRole(gName, gID);
        }
        catch (Exception ee)
        {
            System.out.println("user permession for buss exception");
            ee.printStackTrace();
        }
    }

    /**
     * Returns false only for a null or empty list. Otherwise it stores the speed, deletes all
     * mappings of grpID, inserts one row per interface, then drops and reloads the view's alert
     * profiles so they reflect the new speed and interfaces.
     */
    public boolean modifyBusinessView(String name, long speed, Vector inter, int grpID)
    {
        if ((inter == null) || (inter.size() == 0))
        {
            return false;
        }
        String modQuery = "update BusinessView set BUSS_SPEED = '" + speed + "' where BUSS_ID = " + grpID;
        DBQueryUtil.getInstance().executeUpdate(modQuery);
        String delQuery = "delete from BussDeviceMap where BUSS_ID = " + grpID;
        DBQueryUtil.getInstance().executeUpdate(delQuery);
        StringBuilder query = new StringBuilder("insert into BussDeviceMap values");
        // The first insert is separate from the loop, but both build the same statement, for
        // example "insert into BussDeviceMap values ( 7 , 42 )".
        query.append(" ( ").append(grpID).append(" , ").append(toNumericId(inter.get(0))).append(" )");
        DBQueryUtil.getInstance().executeUpdate(query.toString());
        for (int k = 1; k < inter.size(); k++)
        {
            query = new StringBuilder("insert into BussDeviceMap values");
            query.append("( ").append(grpID).append(" , ").append(toNumericId(inter.get(k))).append(" )");
            DBQueryUtil.getInstance().executeUpdate(query.toString());
        }
        AlertGroupManager.getSingletonInstance().deleteBussFromMemory(grpID);
        AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles(grpID, speed,
                12);
        return true;
    }

    /**
     * Joins the IDs with commas, so "3" and "5" give "delete ... where DEVICE_ID in (3,5)". An
     * empty Vector yields "in ()".
     */
    public void deleteAssociatedIDs(Vector iID)
    {
        StringBuffer sb= new StringBuffer();
        int size  = iID.size();

        for(int i=0; i<size; i++)
        {
            String iI = toNumericId(iID.get(i));
            sb.append(iI);
            if(i!=size-1)
            {
                sb.append(",");
            }
        }

        String delQuery=  "delete from BussDeviceMap where DEVICE_ID in ("+sb.toString()+")";
        DBQueryUtil.getInstance().executeUpdate(delQuery);
    }
    /**
     * Joins the interface IDs with " , " and returns the distinct FLOW_TYPE values of the routers
     * that own those interfaces.
     */
    public Vector getDevType(Vector intfVect)
    {
        Vector devTypeVect = new Vector();
        StringBuffer query = new StringBuffer();

        query.append(
                "select distinct FLOW_TYPE from NetFlow_Router,NetFlow_Interface where NetFlow_Router.ROUTER_ID=NetFlow_Interface.ROUTER_ID and INTERFACE_ID in (");
        for (int mm = 0; mm < intfVect.size(); mm++)
        {
            if (mm > 0)
            {
                query.append(" , ");
            }
            query.append(toNumericId(intfVect.get(mm)));
        }
        query.append(" ) ");
        devTypeVect = DBQueryUtil.getInstance().executeQueryForSingleColumn(query.toString());
        return devTypeVect;
    }

    /**
     * Same join as getDevType, but returns distinct router IPs, which is the input chkDevices and
     * chkMediaMultiConflict take.
     */
    public Vector getrouterIPList(Vector intfVect)
    {
        Vector rIPVect = new Vector();
        StringBuffer query = new StringBuffer();

        query.append(
                "select distinct ROUTER_IP from NetFlow_Router,NetFlow_Interface where NetFlow_Router.ROUTER_ID=NetFlow_Interface.ROUTER_ID and INTERFACE_ID in (");
        for (int mm = 0; mm < intfVect.size(); mm++)
        {
            if (mm > 0)
            {
                query.append(" , ");
            }
            query.append(toNumericId(intfVect.get(mm)));
        }
        query.append(" ) ");
        rIPVect = DBQueryUtil.getInstance().executeQueryForSingleColumn(query.toString());
        return rIPVect;
    }

    /**
     * Labels each IP "asa" if it is in asaHash, otherwise "ipv6" or "v5v9", and compares each
     * label only with the one before it. An empty result therefore means all labels are equal. For
     * example, [v5v9, asa, asa] gives [asa] and [asa, ipv6] gives [ipv6].
     */
    public Vector chkDevices(Vector rIPVect)
    {
        Vector asaipv6Vect = new Vector();
        String[] type = new String[rIPVect.size()];

        for (int kk = 0; kk < rIPVect.size(); kk++)
        {
            String rIP = (String) rIPVect.get(kk);

            if (NetFlowUtil.asaHash.containsKey(rIP))
            {
                type[kk] = "asa";
            }
            else
            {
                boolean flag = NetFlowUtil.getInstance().isIPV6Routers(rIP);
                if (flag)
                {
                    type[kk] = "ipv6";
                }
                else
                {
                    type[kk] = "v5v9";
                }
            }
            /**
             * while Adding One of the interface from
             * differernt device type is not allowed
             */
            if (kk > 0)
            {
                // When the labels differ and the current one is v5v9, the previous label is
                // recorded instead, so [asa, v5v9] gives [asa].
                if (!type[kk].equalsIgnoreCase(type[kk - 1]))
                {
                    if ((type[kk].equals("asa")) || (type[kk].equals("ipv6")))
                    {
                        asaipv6Vect.add(type[kk]);
                    }
                    else
                    {
                        asaipv6Vect.add(type[kk - 1]);
                    }
                }
            }
        }
        return asaipv6Vect;
    }

    /**
     * Returns true only when every router falls into exactly one of the three kinds. Multicast is
     * tested first, so a router that is also in medianetHash counts as multicast. An empty input
     * matches no kind and returns false.
     */
    public boolean chkMediaMultiConflict(Vector rIPVect)
    {
        Vector allRouters = new Vector();
        boolean noMediaMulticonflict = false;
        String[] type = new String[rIPVect.size()];
        for (int kk = 0; kk < rIPVect.size(); kk++)
        {
            String rIP = (String) rIPVect.get(kk);
            boolean flag = NetFlowUtil.getInstance().isMulticastRouters(rIP);
            if (flag)
            {
                type[kk] = "multicast";
            }
            else
            {
                if (NetFlowUtil.medianetHash.containsKey(rIP))
                {
                    type[kk] = "medianet";
                }
                else
                {
                    type[kk] = "v5v9";
                }
            }
            allRouters.add(type[kk]);
        }

        if ((allRouters.contains("multicast") && !allRouters.contains("medianet") && !allRouters.contains("v5v9"))
                || (allRouters.contains("medianet") && !allRouters.contains("multicast") && !allRouters
                        .contains("v5v9")) || ( (allRouters.contains("v5v9")) && !allRouters.contains("multicast") && !allRouters
                                                .contains("medianet")))
        {
            noMediaMulticonflict = true;
        }
        return noMediaMulticonflict;
    }
}
