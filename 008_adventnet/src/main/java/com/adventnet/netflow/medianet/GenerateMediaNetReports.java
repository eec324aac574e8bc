/*
 * Builds one device's media report for a time range. It finds the media and raw flow tables whose
 * lifetime overlaps the range through their meta tables and reads the media rows. It totals their
 * octets overall and per flow time into the caller's chart map, returns one page of rows sorted by
 * octets, and compares the media total with the raw flow octets.
 */
package com.adventnet.netflow.medianet;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The media (medianet) report of a device over a time range, read from its MEDIANET_data tables.
 */
public class GenerateMediaNetReports
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static GenerateMediaNetReports instance = new GenerateMediaNetReports();

    public static GenerateMediaNetReports getInstance()
    {
        return instance;
    }

    private static LinkedList times(long from, long to)
    {
        // Each call gives a fresh list holding the bounds in the order of the query's two
        // placeholders: start, then end.
        LinkedList whereCri = new LinkedList();
        whereCri.add(new Timestamp(from));
        whereCri.add(new Timestamp(to));
        return whereCri;
    }

    /**
     * Fills allmediaRows with the media flows of the device (UID, packets, octets, bit rate,
     * packet rate, average jitter, loss rate, flow time), largest octets first, one page of
     * showRows rows (pageCount from 1), and chartInstancePoll with the media octets per flow time.
     * Returns the media octets and the device's total flow octets of the range, as text.
     */
    public Vector getAllMediaReports(String app, long rid, Vector ifVect, Vector allmediaRows, Hashtable chartInstancePoll, long startFull, long endFull, String getWhat, int pageCount, int showRows, String showIN, String orderByField, String groupByField, boolean isBuss, int stTime, int edTime, boolean queryFlag, String tZone)
    {
        boolean isVWDB = VWServiceUtil.isVWDB();
        // Selects tables whose span overlaps the range: each started by endFull and is either
        // still open (END_INDEX -1) or ended at or after startFull.
        String range = " where DEVICE_ID = " + rid + " and START_INDEX <= " + endFull + " and (END_INDEX = -1 or END_INDEX >= " + startFull + ")";
        LinkedHashMap mediaTables = DBQueryUtil.getInstance().executeQueryForMetaTable("select LOOKUP_TABLENAME, DEVICE_ID from MEDIANET_MetaTable" + range, isVWDB, null);
        double mediaOctets = 0;
        Vector rows = new Vector();
        for (Iterator it = mediaTables.keySet().iterator(); it.hasNext();)
        {
            String table = (String) it.next();
            // Each row is a Vector of eight values in select order, so index 2 is the octets and
            // index 7 the flow time read below.
            rows.addAll(DBQueryUtil.getInstance().getResult("select UID, MEDIA_PACKET_COUNT, MEDIA_OCTECT_COUNT, MEDIA_BIT_RATE, MEDIA_PKT_RATE, TRANS_JITTER_AVG, TRANS_PKT_LOST_RATE, FLOW_TIME from "
                    + table + " where FLOW_TIME between ? and ?", 8, isVWDB, times(startFull, endFull)));
        }
        for (int i = 0; i < rows.size(); i++)
        {
            Vector row = (Vector) rows.get(i);
            double octets = Double.parseDouble((String) row.get(2));
            mediaOctets += octets;
            String flowTime = (String) row.get(7);
            Double atTime = (Double) chartInstancePoll.get(flowTime);
            // Accumulates per flow time and adds to any value the caller already stored: rows of
            // 100 and 50 octets at one time leave 150.0 under that key.
            chartInstancePoll.put(flowTime, (atTime == null ? 0 : atTime) + octets);
        }
        // Compares b before a so the largest octets come first; it runs after the sums, which do
        // not depend on order.
        rows.sort((a, b) -> Double.compare(Double.parseDouble((String) ((Vector) b).get(2)), Double.parseDouble((String) ((Vector) a).get(2))));
        // With pageCount 2 and showRows 25, rows 25 to 49 are copied; a pageCount of 0 or below
        // starts at row 0.
        int from = Math.max(0, (pageCount - 1) * showRows);
        for (int i = from; i < rows.size() && i < from + showRows; i++)
        {
            allmediaRows.add(rows.get(i));
        }
        double flowOctets = 0;
        LinkedHashMap rawTables = DBQueryUtil.getInstance().executeQueryForMetaTable("select LOOKUP_TABLENAME, DEVICE_ID from RawMetaTable" + range, isVWDB, null);
        for (Iterator it = rawTables.keySet().iterator(); it.hasNext();)
        {
            flowOctets += DBQueryUtil.getInstance().getFloat("select sum(OCTETS) from " + it.next() + " where FLOW_END_TIME between ? and ?", isVWDB, times(startFull, endFull));
        }
        nfLogger.finer("Media report of device " + rid + " : " + rows.size() + " media flows, " + mediaOctets + " of " + flowOctets + " octets");
        Vector totals = new Vector();
        totals.add(String.valueOf(mediaOctets));
        // Keeps the second total from falling below the media total: media 500 with flow 300
        // returns "500.0".
        totals.add(String.valueOf(Math.max(flowOctets, mediaOctets)));
        return totals;
    }
}
