package com.adventnet.netflow.medianet.mediatrace;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Database access of the mediatrace pages and schedule.
 */
public class MediaTraceUtil
{
    private static MediaTraceUtil instance = new MediaTraceUtil();

    public static MediaTraceUtil getInstance()
    {
        return instance;
    }

    public boolean executeUpdate(String query)
    {
        return DBQueryUtil.getInstance().executeUpdate(query, null);
    }

    /**
     * The first column of the first row, null when there is none.
     */
    public String getSingleValueString(String query)
    {
        return DBQueryUtil.getInstance().executeQueryForSingleValue(query, null);
    }

    /**
     * The rows of the query, each a Vector of its first column; empty when there are none.
     */
    public static List executeQuery(String query)
    {
        return DBQueryUtil.getInstance().getResult(query, 1, (LinkedList) null);
    }

    /**
     * Rows of (session id, metric list, initiator IP) as Properties SID, REPORT_TYPE,
     * INITIATOR_IP.
     */
    public static Vector getAllActiveSessionID(String query)
    {
        Vector sessions = new Vector();
        Vector rows = DBQueryUtil.getInstance().getResult(query, 3, (LinkedList) null);
        for (int i = 0; i < rows.size(); i++)
        {
            Vector row = (Vector) rows.get(i);
            if (row.get(0) == null || row.get(1) == null || row.get(2) == null)
            {
                continue;
            }
            Properties session = new Properties();
            session.put("SID", ((String) row.get(0)).trim());
            session.put("REPORT_TYPE", ((String) row.get(1)).trim());
            session.put("INITIATOR_IP", ((String) row.get(2)).trim());
            sessions.add(session);
        }
        return sessions;
    }
}
