package com.adventnet.netflow.medianet;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Runs the media and AVC queries on the database that holds the raw data: the high-performance
 * one while it is in use, the relational one otherwise.
 */
public class MediaServerUtil
{
    private static MediaServerUtil instance = new MediaServerUtil();

    public static MediaServerUtil getInstance()
    {
        return instance;
    }

    public LinkedHashMap executeQueryForMetaTable(String query)
    {
        return executeQueryForMetaTable(query, null);
    }

    public LinkedHashMap executeQueryForMetaTable(String query, LinkedList whereCri)
    {
        return DBQueryUtil.getInstance().executeQueryForMetaTable(query, VWServiceUtil.isVWDB(), whereCri);
    }

    public Vector executeQueryForSingleColumn(String query, LinkedList whereCri)
    {
        ArrayList rows = DBQueryUtil.getInstance().executeQueryForSingleColumn(query, whereCri, VWServiceUtil.isVWDB());
        return rows == null ? new Vector() : new Vector(rows);
    }

    public boolean executeUpdate(String query)
    {
        return DBQueryUtil.getInstance().executeUpdate(query, null, VWServiceUtil.isVWDB());
    }
}
