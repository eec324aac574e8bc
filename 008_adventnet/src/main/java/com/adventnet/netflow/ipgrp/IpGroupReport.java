/*
 * Builds a text snapshot of the singleton IpGroupApi's IPv4 session: its lookup statistics, the
 * IpGroupSet size, the IpRangeIndex size and bounds, and the news and gcs counters of each class.
 * Each refresh replaces the whole list and can request a gc first. toString joins the lines with
 * CRLF. A missing session, set or index becomes an Error or Warning line instead of an exception.
 */
package com.adventnet.netflow.ipgrp;

import java.util.ArrayList;

/**
 * IpGroupReport provides an object instance to create and update
 * report information on the current state of IpGroupings.
 *
 * The report information is kept in an internal ArrayList, which
 * the toString() method lists as a single string.
 */
public class IpGroupReport
{
    // Report Information Content
    public ArrayList msgList = null;


    public IpGroupReport()
    {
        refresh();
    }

    public IpGroupReport(boolean isgc)
    {
        // Passing true requests a gc before the counters are read.
        refresh(isgc);
    }


    public void refresh()
    {
        refresh(false);
    }

    public void refresh(boolean isgc)
    {
        if (isgc)
            Runtime.getRuntime().gc();

        // A new list is made on each refresh, so a caller still holding the list from
        // getMessageList keeps the older snapshot.
        msgList = new ArrayList();

        // Update the IpGroupSession related Report information
        IpGroupApi ipGapi = IpGroupApi.getInstance();
        // Only the IPv4 session from getSession is reported; the IPv6 session is not read.
        IpGroupSession ipGses = ipGapi.getSession();

        if (ipGses == null)
            msgList.add("Error: IpGroupSession : Null Instance - IpGrouping is off/down");
        else {
          msgList.add("Info: IpGroupSession : Max Count    = " + ipGses.getMaxCount());
          msgList.add("Info: IpGroupSession : Lookup Rate  = " + ipGses.getLookupRate());
          msgList.add("Info: IpGroupSession : Time Elapsed = " + ipGses.getTimeElapsed());
          msgList.add("Info: IpGroupSession : Total Lookup = " + ipGses.getTotalLookup());
          msgList.add("Info: IpGroupSession : Lookup [0]   = " + ipGses.getLookupCount(0));
          msgList.add("Info: IpGroupSession : Lookup [1]   = " + ipGses.getLookupCount(1));
          msgList.add("Info: IpGroupSession : Lookup [2]   = " + ipGses.getLookupCount(2));
          msgList.add("Info: IpGroupSession : Lookup [3]   = " + ipGses.getLookupCount(3));
          // getLookupCount(4) is printed under the label [N], after the buckets 0 to 3.
          msgList.add("Info: IpGroupSession : Lookup [N]   = " + ipGses.getLookupCount(4));
        }
        // Each "\r\n" entry acts as a separator, and because toString adds its own CRLF between
        // entries, each section ends with a blank line.
        msgList.add("\r\n");

        // Update the IpGroupSet related Report information
        IpGroupSet ipGst = null;
        // With no session, the set and the index stay null and are reported as Warning lines.
        if (ipGses != null)
            ipGst = ipGses.getIpGroupSet();

        if (ipGst == null)
            msgList.add("Warning: IpGroupSet : Null Instance - Nil Configuration");
        else if (ipGst.size() == 0)
            msgList.add("Warning: IpGroupSet : Size = 0 - Nil Configuration");
        else
          msgList.add("Info: IpGroupSet : Size = " + ipGst.size());
        msgList.add("\r\n");

        // Update the IpRangeIndex related Report information
        IpRangeIndex ipRix = null;
        if (ipGses != null)
            ipRix = ipGses.getIpRangeIndex();

        if (ipRix == null)
            msgList.add("Warning: IpRangeIndex : Null Instance - Nil Index");
        else if (ipRix.size() == 0)
            msgList.add("Warning: IpRangeIndex : Size = 0 - Nil Index");
        else {
          msgList.add("Info: IpRangeIndex : Size = " + ipRix.size());
          msgList.add("Info: IpRangeIndex : Min  = " + ipRix.getMin());
          msgList.add("Info: IpRangeIndex : Max  = " + ipRix.getMax());
          msgList.add("Info: IpRangeIndex : Span = " + ipRix.getSpan());
          msgList.add("Info: IpRangeIndex : True Span = " + ipRix.getTrueSpan());
        }
        msgList.add("\r\n");

        int news, gcs;
        news = IpGroupSession.news;
        gcs = IpGroupSession.gcs;
        msgList.add("Debug: IpGroupSession (new, gc, used) = (" + news + ", " + gcs + ", " + (news - gcs) + ")");
        news = IpGroupSet.news;
        gcs = IpGroupSet.gcs;
        msgList.add("Debug: IpGroupSet (new, gc, used) = (" + news + ", " + gcs + ", " + (news - gcs) + ")");
        news = IpRangeIndex.news;
        gcs = IpRangeIndex.gcs;
        msgList.add("Debug: IpRangeIndex (new, gc, used) = (" + news + ", " + gcs + ", " + (news - gcs) + ")");
        news = IpGroup.news;
        gcs = IpGroup.gcs;
        msgList.add("Debug: IpGroup (new, gc, used) = (" + news + ", " + gcs + ", " + (news - gcs) + ")");
        news = IpRange.news;
        gcs = IpRange.gcs;
        msgList.add("Debug: IpRange (new, gc, used) = (" + news + ", " + gcs + ", " + (news - gcs) + ")");
    }


    public ArrayList getMessageList()
    {
        return msgList;
    }


    /**
     * toString
     *
     * Returns the entire object in a single string object.
     */
    @Override
    public String toString()
    {
        // The constructors always fill msgList, so this refresh, which runs without a gc, happens
        // only if a caller set the public field to null.
        if (msgList == null)
            refresh();

        StringBuffer report = new StringBuffer();
        for (int i = 0; i < msgList.size(); i++) {
            report.append((String)msgList.get(i));
            // No separator follows the last entry, so the string ends with the IpRange debug line
            // and not with CRLF.
            if (i + 1 < msgList.size())
                report.append("\r\n");
        }

        return report.toString();
    }

}
