package com.adventnet.netflow.wsma;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

/**
 * The flow configurations put on routers over WSMA, as the server keeps them: Device_Config (one
 * row per exporter, record, monitor, sampler or policy of a router; ATTACH_ID names the
 * configuration it is attached to) and Assign_Info (the interfaces a configuration is applied
 * on, with the direction: 1 in, 0 out).
 */
public class WSMAUtil
{
    private static WSMAUtil instance = new WSMAUtil();

    public static WSMAUtil getInstance()
    {
        return instance;
    }

    private static LinkedList params(Object... values)
    {
        LinkedList whereCri = new LinkedList();
        for (Object value : values)
        {
            whereCri.add(value);
        }
        return whereCri;
    }

    private static long toID(String value)
    {
        return value == null ? -1 : Long.parseLong(value.trim());
    }

    /**
     * The id of the router's configuration whose column (CONFIG_NAME) is configName, -1 when
     * there is none. action is the kind of page asking; the name is unique per router.
     */
    public long doesThisConfigAlreadyExists(int action, String routerIP, String tableName, String columnName, String configName)
    {
        return toID(DBQueryUtil.getInstance().executeQueryForSingleValue("select CONFIG_ID from " + tableName + " where ROUTER_IP = ? and " + columnName + " = ?", params(routerIP, configName)));
    }

    /**
     * The configuration of the given type attached to configID, -1 when there is none.
     */
    public long getConfigIDOfType(int configType, long configID)
    {
        return toID(DBQueryUtil.getInstance().executeQueryForSingleValue("select CONFIG_ID from Device_Config where ATTACH_ID = ? and CONFIG_TYPE = ?", params(configID, configType)));
    }

    /**
     * The interfaces a configuration is applied on: Properties INTERFACE_NAME, INTERFACE_INDEX
     * (Integer) and DIRECTION (Integer).
     */
    public ArrayList getAssignedInterfaces(long configID)
    {
        ArrayList interfaces = new ArrayList();
        Vector rows = DBQueryUtil.getInstance().getResult("select INTERFACE_NAME, INTERFACE_INDEX, DIRECTION from Assign_Info where CONFIG_ID = ?", 3, params(configID));
        for (int i = 0; i < rows.size(); i++)
        {
            Vector row = (Vector) rows.get(i);
            Properties intf = new Properties();
            intf.put("INTERFACE_NAME", row.get(0));
            intf.put("INTERFACE_INDEX", Integer.valueOf(((String) row.get(1)).trim()));
            intf.put("DIRECTION", Integer.valueOf(((String) row.get(2)).trim()));
            interfaces.add(intf);
        }
        return interfaces;
    }

    /**
     * The configuration itself (CONFIG_SUMMARY, INFO, DESTINATION_IP, PORT) followed by the
     * configurations attached to it (CONFIG_ID, CONFIG_TYPE, CONFIG_NAME, INFO); empty when the
     * router has no such configuration.
     */
    public ArrayList getCompleteConfigInfoList(String routerIP, long configID, int action) throws SQLException
    {
        ArrayList list = new ArrayList();
        Vector own = DBQueryUtil.getInstance().getResult("select CONFIG_ID, CONFIG_TYPE, CONFIG_NAME, INFO, CONFIG_SUMMARY, DESTINATION_IP, PORT from Device_Config where CONFIG_ID = ? and ROUTER_IP = ?", 7, params(configID, routerIP));
        if (own.isEmpty())
        {
            return list;
        }
        list.add(toProperties((Vector) own.get(0)));
        Vector children = DBQueryUtil.getInstance().getResult("select CONFIG_ID, CONFIG_TYPE, CONFIG_NAME, INFO, CONFIG_SUMMARY, DESTINATION_IP, PORT from Device_Config where ATTACH_ID = ? order by CONFIG_TYPE", 7, params(configID));
        for (int i = 0; i < children.size(); i++)
        {
            list.add(toProperties((Vector) children.get(i)));
        }
        return list;
    }

    private static Properties toProperties(Vector row)
    {
        Properties config = new Properties();
        config.put("CONFIG_ID", Long.valueOf(((String) row.get(0)).trim()));
        config.put("CONFIG_TYPE", Integer.valueOf(((String) row.get(1)).trim()));
        String[] names = {null, null, "CONFIG_NAME", "INFO", "CONFIG_SUMMARY", "DESTINATION_IP"};
        for (int i = 2; i < names.length; i++)
        {
            config.put(names[i], row.get(i) == null ? "" : row.get(i));
        }
        config.put("PORT", row.get(6) == null ? -1 : Integer.valueOf(((String) row.get(6)).trim()));
        return config;
    }

    /**
     * Name -> summary of the router's configurations of either type (type2 -1 for one type) that
     * configID is attached to or that are attached to it.
     */
    public LinkedHashMap getBriefSummary(int type1, int type2, String routerIP, long configID)
    {
        LinkedHashMap summaries = new LinkedHashMap();
        Vector rows = DBQueryUtil.getInstance().getResult("select CONFIG_NAME, CONFIG_SUMMARY from Device_Config where ROUTER_IP = ? and CONFIG_TYPE in (?, ?) and (CONFIG_ID = ? or ATTACH_ID = ?)", 2, params(routerIP, type1, type2, configID, configID));
        for (int i = 0; i < rows.size(); i++)
        {
            Vector row = (Vector) rows.get(i);
            summaries.put(row.get(0), row.get(1) == null ? "" : row.get(1));
        }
        return summaries;
    }

    /**
     * The INFO of a configuration (a record's type: ip or ipv6), "" when there is none.
     */
    public String getInfoForConfigID(long configID)
    {
        String info = DBQueryUtil.getInstance().executeQueryForSingleValue("select INFO from Device_Config where CONFIG_ID = ?", params(configID));
        return info == null ? "" : info;
    }

    public String getInfoForConfigID(String configName, int configType, String routerIP)
    {
        String info = DBQueryUtil.getInstance().executeQueryForSingleValue("select INFO from Device_Config where CONFIG_NAME = ? and CONFIG_TYPE = ? and ROUTER_IP = ?", params(configName, configType, routerIP));
        return info == null ? "" : info;
    }

    /**
     * "ip port" of an export destination, as the router's "ip flow-export destination" line
     * names it.
     */
    public String getdstAddrAndPort(long configID)
    {
        Vector rows = DBQueryUtil.getInstance().getResult("select DESTINATION_IP, PORT from Device_Config where CONFIG_ID = ?", 2, params(configID));
        return rows.isEmpty() ? "" : ((Vector) rows.get(0)).get(0) + " " + ((Vector) rows.get(0)).get(1);
    }
}
