package com.adventnet.netflow.waas.util;

import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.waas.beans.WAASTrafficStatsBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The WAAS data the server keeps: the Central Managers it collects from (WAAS_CMDetails), the
 * devices they manage (WAAS_Device, with device groups in WAAS_DeviceGroup), and what
 * WAASRequestParams collected from them per interval (WAAS_TrafficStats, WAAS_CPUStats,
 * WAAS_DiskStats, WAAS_ConnStats). WAAS_AppMap ties a WAAS application to NetFlow applications.
 */
public class WAASQueryUtil
{
    private static WAASQueryUtil instance = new WAASQueryUtil();
    private static final String DEVICE_COLUMNS = "DEVICE_NAME, DEVICE_TYPE, ROLE, VERSION, MODEL, IP_ADDRESS, STATUS, MAC_ADDRESS, LOCATION, GROUP_ID";

    public static WAASQueryUtil getInstance()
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

    private static Vector rows(String query, int cols, LinkedList whereCri)
    {
        return DBQueryUtil.getInstance().getResult(query, cols, whereCri);
    }

    /**
     * Central Manager IP -> [port, protocol, user name, password].
     */
    public HashMap getCMDetails()
    {
        HashMap cms = new HashMap();
        Vector res = rows("select CM_IP, CM_PORT, PROTOCOL, USER_NAME, PASSWORD from WAAS_CMDetails", 5, null);
        for (int i = 0; i < res.size(); i++)
        {
            Vector row = (Vector) res.get(i);
            cms.put(row.get(0), new ArrayList(row.subList(1, 5)));
        }
        return cms;
    }

    private static ArrayList toMaps(Vector res, String columns)
    {
        String[] names = columns.split(", ");
        ArrayList list = new ArrayList();
        for (int i = 0; i < res.size(); i++)
        {
            HashMap map = new HashMap();
            for (int c = 0; c < names.length; c++)
            {
                map.put(names[c], ((Vector) res.get(i)).get(c));
            }
            list.add(map);
        }
        return list;
    }

    private static ArrayList page(ArrayList all, int showRows, int pageCount)
    {
        if (showRows <= 0)
        {
            return all;
        }
        int from = Math.max(0, (pageCount - 1) * showRows);
        return new ArrayList(all.subList(Math.min(from, all.size()), Math.min(from + showRows, all.size())));
    }

    /**
     * The devices of a type (CM or WAE) whose name contains searchString, one HashMap of the
     * WAAS_Device columns each, one page of showRows (all for 0).
     */
    public ArrayList getDeviceDetails(int showRows, int pageCount, String searchString, String deviceType)
    {
        HashMap search = new HashMap();
        search.put("searchName", searchString);
        return getDeviceDetails(showRows, pageCount, search, deviceType);
    }

    /**
     * As above, filtered on each non-empty searchName, searchRole, searchVersion, searchModel,
     * searchIP, searchStatus, searchMac and searchLoc (contained, ignoring case).
     */
    public ArrayList getDeviceDetails(int showRows, int pageCount, HashMap searchMap, String deviceType)
    {
        StringBuilder query = new StringBuilder("select " + DEVICE_COLUMNS + " from WAAS_Device where DEVICE_TYPE = ?");
        LinkedList whereCri = params(deviceType);
        String[][] filters = {{"searchName", "DEVICE_NAME"}, {"searchRole", "ROLE"}, {"searchVersion", "VERSION"}, {"searchModel", "MODEL"}, {"searchIP", "IP_ADDRESS"},
                {"searchStatus", "STATUS"}, {"searchMac", "MAC_ADDRESS"}, {"searchLoc", "LOCATION"}};
        for (String[] filter : filters)
        {
            String value = (String) searchMap.get(filter[0]);
            if (value != null && value.trim().length() > 0)
            {
                query.append(" and upper(").append(filter[1]).append(") like ?");
                whereCri.add("%" + value.trim().toUpperCase() + "%");
            }
        }
        query.append(" order by DEVICE_NAME");
        return page(toMaps(rows(query.toString(), 10, whereCri), DEVICE_COLUMNS), showRows, pageCount);
    }

    /**
     * The applications WAAS reports traffic for.
     */
    public ArrayList getAppListForWae()
    {
        ArrayList apps = DBQueryUtil.getInstance().executeQueryForSingleColumn("select distinct APPLICATION_NAME from WAAS_TrafficStats order by APPLICATION_NAME", null);
        return apps == null ? new ArrayList() : apps;
    }

    /**
     * Device name -> its WAASTrafficStatsBeans (one per application and interval, oldest first)
     * in the range; deviceName "-1" means every device and appName "All Traffic" every
     * application. With gettotal each device gives one bean per application for the whole range.
     * limit above 0 keeps that many beans per device.
     */
    public HashMap getAppTrafficResult(String deviceName, String timePeriod, boolean gettotal, String appName, long startTime, long endTime, int limit, String tZone)
    {
        StringBuilder sums = new StringBuilder();
        for (String column : WAASTrafficStatsBean.COLUMNS)
        {
            sums.append(", ").append(gettotal ? "sum(" + column + ")" : column);
        }
        StringBuilder query = new StringBuilder("select DEVICE_NAME, APPLICATION_NAME, " + (gettotal ? "max(COLLECTION_TIME)" : "COLLECTION_TIME") + sums + " from WAAS_TrafficStats where COLLECTION_TIME between ? and ?");
        LinkedList whereCri = params(new Timestamp(startTime), new Timestamp(endTime));
        if (deviceName != null && !"-1".equals(deviceName))
        {
            query.append(" and DEVICE_NAME = ?");
            whereCri.add(deviceName);
        }
        if (appName != null && !"All Traffic".equalsIgnoreCase(appName))
        {
            query.append(" and APPLICATION_NAME = ?");
            whereCri.add(appName);
        }
        query.append(gettotal ? " group by DEVICE_NAME, APPLICATION_NAME order by DEVICE_NAME" : " order by DEVICE_NAME, COLLECTION_TIME");
        HashMap result = new HashMap();
        Vector res = rows(query.toString(), 3 + WAASTrafficStatsBean.COLUMNS.length, whereCri);
        for (int i = 0; i < res.size(); i++)
        {
            Vector row = (Vector) res.get(i);
            long[] counters = new long[WAASTrafficStatsBean.COLUMNS.length];
            for (int c = 0; c < counters.length; c++)
            {
                counters[c] = row.get(3 + c) == null ? 0 : (long) Double.parseDouble((String) row.get(3 + c));
            }
            ArrayList beans = (ArrayList) result.get(row.get(0));
            if (beans == null)
            {
                beans = new ArrayList();
                result.put(row.get(0), beans);
            }
            if (limit <= 0 || beans.size() < limit)
            {
                beans.add(new WAASTrafficStatsBean((String) row.get(0), (String) row.get(1), row.get(2) == null ? null : Timestamp.valueOf((String) row.get(2)), counters));
            }
        }
        return result;
    }

    /**
     * [collection time, CPU use %] rows of a device, oldest first.
     */
    public ArrayList getCPUDetails(String deviceName, String timePeriod, long startTime, long endTime, String tZone)
    {
        return new ArrayList(rows("select COLLECTION_TIME, CPU_UTIL from WAAS_CPUStats where DEVICE_NAME = ? and COLLECTION_TIME between ? and ? order by COLLECTION_TIME", 2,
                params(deviceName, new Timestamp(startTime), new Timestamp(endTime))));
    }

    /**
     * Disk name -> [used, total] of a device at its latest collection in the range.
     */
    public HashMap getDeviceDiskDetails(String deviceName, String timePeriod, long startTime, long endTime, String tZone)
    {
        HashMap disks = new HashMap();
        Vector res = rows("select DISK_NAME, USED, TOTAL from WAAS_DiskStats where DEVICE_NAME = ? and COLLECTION_TIME between ? and ? order by COLLECTION_TIME", 3,
                params(deviceName, new Timestamp(startTime), new Timestamp(endTime)));
        for (int i = 0; i < res.size(); i++)
        {
            Vector row = (Vector) res.get(i);
            disks.put(row.get(0), new ArrayList(row.subList(1, 3)));
        }
        return disks;
    }

    /**
     * The optimized connections of a device in the range (source, destination, ports,
     * application, original and optimized bytes), largest first, one page.
     */
    public ArrayList getDeviceConnStats(String deviceName, String timePeriod, long startTime, long endTime, int showRows, int pageCount, String tZone)
    {
        String columns = "SRC_IP, SRC_PORT, DST_IP, DST_PORT, APPLICATION_NAME, ORIGINAL_BYTES, OPTIMIZED_BYTES";
        Vector res = rows("select " + columns + " from WAAS_ConnStats where DEVICE_NAME = ? and COLLECTION_TIME between ? and ? order by ORIGINAL_BYTES desc", 7,
                params(deviceName, new Timestamp(startTime), new Timestamp(endTime)));
        return page(toMaps(res, columns), showRows, pageCount);
    }

    /**
     * [group id, group name, number of devices] of every device group.
     */
    public ArrayList getDeviceGroupInfo()
    {
        return new ArrayList(rows("select G.GROUP_ID, G.GROUP_NAME, count(D.DEVICE_NAME) from WAAS_DeviceGroup G left join WAAS_Device D on D.GROUP_ID = G.GROUP_ID group by G.GROUP_ID, G.GROUP_NAME order by G.GROUP_NAME", 3, null));
    }

    /**
     * Device name -> its traffic beans in the range, for the devices of a group.
     */
    public HashMap getDeviceGroupTraffic(String deviceGroupID, String timePeriod, long startTime, long endTime, String tZone)
    {
        HashMap result = new HashMap();
        ArrayList devices = DBQueryUtil.getInstance().executeQueryForSingleColumn("select DEVICE_NAME from WAAS_Device where GROUP_ID = ?", params(Long.valueOf(deviceGroupID.trim())));
        for (int i = 0; devices != null && i < devices.size(); i++)
        {
            result.putAll(getAppTrafficResult((String) devices.get(i), timePeriod, false, "All Traffic", startTime, endTime, 0, tZone));
        }
        return result;
    }

    /**
     * WAAS application -> the NetFlow application names mapped to it (WAAS_AppMap).
     */
    public HashMap getNetFlowWAASAppMap(String appName)
    {
        HashMap map = new HashMap();
        ArrayList names = DBQueryUtil.getInstance().executeQueryForSingleColumn("select NETFLOW_APP_NAME from WAAS_AppMap where WAAS_APP_NAME = ?", params(appName));
        map.put(appName, names == null ? new ArrayList() : names);
        return map;
    }

    public ArrayList getNetFlowAppNames()
    {
        ArrayList names = DBQueryUtil.getInstance().executeQueryForSingleColumn("select distinct APP_NAME from ApplicationNames order by APP_NAME", null);
        return names == null ? new ArrayList() : names;
    }

    /**
     * NetFlow application name -> bytes seen in the range on the interfaces of a router (all
     * routers for "-1"), for the given application names, from the hourly application tables.
     */
    public HashMap getNetFlowAppTraffic(String app, Vector appNameList, String deviceID, long stFull, long edFull)
    {
        HashMap traffic = new HashMap();
        if (appNameList == null || appNameList.isEmpty())
        {
            return traffic;
        }
        StringBuilder query = new StringBuilder("select ApplicationNames.APP_NAME, sum(OCTETS) from ");
        LinkedList whereCri = new LinkedList();
        String table = DBQueryUtil.getInstance().executeQueryForSingleValue("select LOOKUP_TABLENAME from MetaTable where TABLE_NAME = 'ApplicationInHourly' and START_INDEX <= ? and (END_INDEX = -1 or END_INDEX >= ?) order by START_INDEX desc",
                params(edFull, stFull));
        if (table == null || !table.trim().matches("\\w+"))
        {
            return traffic;
        }
        query.append(table.trim()).append(" T, ApplicationNames where T.APP_ID = ApplicationNames.APP_ID and COLLECTION_TIME between ? and ?");
        whereCri.add(new Timestamp(stFull));
        whereCri.add(new Timestamp(edFull));
        if (deviceID != null && !"-1".equals(deviceID))
        {
            query.append(" and T.IF_ID in (select INTERFACE_ID from NetFlow_Interface where ROUTER_ID = ?)");
            whereCri.add(Long.valueOf(deviceID.trim()));
        }
        query.append(" and ApplicationNames.APP_NAME in (");
        for (int i = 0; i < appNameList.size(); i++)
        {
            query.append(i > 0 ? ", ?" : "?");
            whereCri.add(String.valueOf(appNameList.get(i)));
        }
        query.append(") group by ApplicationNames.APP_NAME");
        Vector res = rows(query.toString(), 2, whereCri);
        for (int i = 0; i < res.size(); i++)
        {
            Vector row = (Vector) res.get(i);
            traffic.put(row.get(0), row.get(1) == null ? 0d : Double.parseDouble((String) row.get(1)));
        }
        return traffic;
    }
}
