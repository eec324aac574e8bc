/*
 * Keeps, for one address family, a set of IP groups read from the database and a range index that
 * maps address ranges to the groups owning them, and answers per-flow lookups against that index.
 * build fills both: the select methods turn rows from the group, address, range, network,
 * application, interface and DSCP tables into IpGroup objects, then createIndex turns each
 * resolved range into an index entry carrying a one-group mapping. add, remove and update edit the
 * set and index in place using the same entry layout, so all three must stay in step with
 * createIndex. lookup filters the groups of the covering range by application, DSCP and interface,
 * and records counts and rates in instance fields. Database access goes through a Persistence bean
 * that is looked up once and cached.
 */
package com.adventnet.netflow.ipgrp;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netflow.flow.util.IPRangeServer;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Class Name        : IpGroupSession
 * Description       : Class to build/rebuild and manage the IP-Group indexes of the given category.
 */
public class IpGroupSession
{
    /**
     * Category codes. The constructor treats only IPV6 as the IPv6 category, so every other value,
     * IPV4 included, selects IPv4 handling for bounds, range types and queries.
     */
    public static final int IPV4 = 0;
    public static final int IPV6 = 1;

    /**
     * Static counters of instances constructed and finalized. The constructor bumps news and
     * finalize bumps gcs; nothing else in this class reads them.
     */
    public static int news = 0;
    public static int gcs  = 0;

    private Logger        nflogger     = null;
    /**
     * The group set and range index in use. build and remove leave them null rather than empty,
     * and isConf and isIndex rely on that rule.
     */
    private IpGroupSet    ipGstOne     = null;
    private IpRangeIndex  ipRixOne     = null;

    /**
     * Histogram of result sizes, allocated with five slots on the first lookup that passes the
     * bounds check. Slots 0 to 3 count results with zero to three ids, and slot 4 counts results
     * with four or more.
     */
    private long[]        lookup_spread= null;
    /**
     * Counts the lookups that passed the bounds check. firsttime holds the millisecond time of the
     * first of them and stays 0 until then.
     */
    private long          totlkp       = 0;
    private long          firsttime    = 0;
    /**
     * Rate window. Every maxcnt counted lookups, lkpcnt resets to 0, the old curntime moves into
     * prevtime and curntime takes the current time, so the two bracket the latest complete window.
     */
    private long          maxcnt       = 10000;
    private long          lkpcnt       = 0;
    private long          curntime     = 0;
    private long          prevtime     = 0;

    /**
     * Fixed by the constructor from the category. It chooses the IPv4 or IPv6 bounds check, range
     * type, comparator and database reader everywhere in the class.
     */
    private boolean       isipv6       = false;
    private int           ctgy         = 0;
    /**
     * Set once during construction from System_Properties. When true, selectIpv4Conf joins no IPv6
     * tables and drops the at-least-one-membership filter from its full read.
     */
    private boolean	 		is9800Upgraded = false;
    /**
     * Cached Persistence bean, filled on first use by getPersistence and reused by every query
     * afterwards.
     */
    private Persistence   persistence  = null;


    /**
     * IpGroupSession Constructor function.
     * @param ctgy - Category for which Index is built/rebuilt.
     */
    public IpGroupSession(int ctgy)
    {
        setCtgy(ctgy);

        // isipv6 is derived only here. A later setCtgy changes ctgy but not isipv6, so lookups and
        // queries keep using the family given at construction.
        isipv6 = (ctgy == IpGroupSession.IPV6);

        // The shared netflow logger is the default. setLogger can replace it with any non-null
        // logger.
        nflogger = Logger.getLogger("com.adventnet.netflow");

        news++;
        // This runs a database query during construction. Any failure inside it is printed and
        // leaves is9800Upgraded false, so construction does not throw from this call.
        set9800Upgraded();
    }

    /**
     * Only counts finalized instances in gcs; it does no other cleanup.
     */
    protected void finalize()
    {
        gcs++;
    }

    public Logger getLogger()
    {
        return nflogger;
    }

    /**
     * A null argument is ignored, so nflogger, set in the constructor, is never null afterwards.
     */
    public void setLogger(Logger nflogger)
    {
        if(nflogger != null)
            this.nflogger = nflogger;
    }

    /**
     * True only for a non-null, non-empty set. build clears the set first and remove stores null
     * once it empties, so this stays false until a build or add succeeds.
     */
    public boolean isConf()
    {
        return ((ipGstOne != null) && (ipGstOne.size() != 0));
    }

    /**
     * The same test for the range index. lookup needs the index: with a null index every lookup
     * returns null.
     */
    public boolean isIndex()
    {
        return ((ipRixOne != null) && (ipRixOne.size() != 0));
    }

    public int getCtgy()
    {
        return ctgy;
    }

    public void setCtgy(int ctgy)
    {
        this.ctgy = ctgy;
    }

    public boolean isIpv6()
    {
        return isipv6;
    }

    public IpGroupSet getIpGroupSet()
    {
        return ipGstOne;
    }

    /**
     * Replaces the set without touching the index, so a caller must keep the two consistent. build
     * stores its set through here before it calls createIndex.
     */
    public void setIpGroupSet(IpGroupSet ipGst)
    {
        ipGstOne = ipGst;
    }

    public IpRangeIndex getIpRangeIndex()
    {
        return ipRixOne;
    }

    /**
     * Replaces the index without touching the set. build calls this last, only after the index it
     * built turned out non-empty.
     */
    public void setIpRangeIndex(IpRangeIndex ipRix)
    {
        ipRixOne = ipRix;
    }

    /**
     * Supplies the range type the index is created with: IpRange for IPv4 and Ipv6Range for IPv6.
     * This matches the copies that add and createIndex insert.
     */
    private UniRange genComparator()
    {
        return(isIpv6() == false) ? new IpRange() : new Ipv6Range();
    }

    /**
     * Milliseconds since the first counted lookup, or -1 before any lookup has passed the bounds
     * check.
     */
    public long getTimeElapsed()
    {
        return(firsttime==0)?-1:(System.currentTimeMillis()-firsttime);
    }

    public long getTotalLookup()
    {
        return totlkp;
    }

    /**
     * Returns -1 before the first counted lookup, or when len falls outside 0 to 4 because the
     * array has five slots. len 4 reads the four-or-more slot.
     */
    public long getLookupCount(int len)
    {
        if(lookup_spread == null)
            return -1;
        if(len < 0 || len >= lookup_spread.length)
            return -1;
        return (len < 4) ? lookup_spread[len] : lookup_spread[4];
    }

    public long getMaxCount()
    {
        return maxcnt;
    }

    public void setMaxCount(long maxcnt)
    {
        this.maxcnt=maxcnt;
    }

    /**
     * Lookups per second over the latest full window. It returns -1 until two windows have
     * completed, or when both ended in the same millisecond. Example: with maxcnt 10000 and a
     * window of 2000 ms, the result is 10000*1000/2000 = 5000.
     */
    public long getLookupRate()
    {
        if(curntime==0||prevtime==0||(curntime-prevtime)==0)
            return -1;
        return(maxcnt*1000)/(curntime-prevtime);
    }

    /**
     * Returns the ids of the groups whose index range covers the address and whose application,
     * DSCP and interface filters accept the flow, or null when none match. ipa is used for IPv4
     * sessions and ipv6a for IPv6; the other is ignored. Ids appear in the order of the range's
     * mapping list.
     */
    public Integer[] lookup(long ipa, int appid, int iintfid, int ointfid, long tos, BigInteger ipv6a)
    {
        // The cast applies before the shift, so the DSCP value is the tos value without its two
        // low bits. Example: a tos of 184 gives 184 >> 2 = 46, which is then tested against each
        // group's DSCP list.
        int dscpPoint = (int)tos >> 2;
        // An out-of-bounds address returns null before any counter moves, so it counts neither in
        // totlkp nor in lookup_spread.
        if(isIpv6() == false) {
            if(IpUtil.isInBounds(ipa) == false)
                return null;
        } else {
            if(IpUtil.isInIpv6Bounds(ipv6a) == false)
                return null;
        }
        totlkp++;
        if(firsttime==0)
            firsttime=System.currentTimeMillis();
        lkpcnt++;
        // With maxcnt 10000, the timestamps move on lookups 10000, 20000 and so on. The first move
        // leaves prevtime at 0, so getLookupRate stays -1 until the second move.
        if(lkpcnt>=maxcnt)
        {
            prevtime=curntime;
            curntime=System.currentTimeMillis();
            lkpcnt=0;
        }

        Integer[] idList = null;
        int i = 0, j = 0;
        try{
            // Boxing to Long picks the IPv4 key form. If the index is null, or get returns null,
            // the dereference throws and the catch below leaves j at 0, so the method returns
            // null.
            UniRange uniR = (isIpv6() == false) ? ipRixOne.get(new Long(ipa)) : ipRixOne.get(ipv6a);
            IpGroupSet ipGst = uniR.getMapping();
            IpGroup[] ipGList = ipGst.getList();
            // Sized for every group in the mapping. It is shrunk below once j, the number of ids
            // kept, is known.
            idList = new Integer[ipGList.length];
            for(i=0, j=0; i<ipGList.length; i++) {
                IpGroup ipG = ipGList[i];
                boolean isappid=false;
                // A group with no application list accepts any appid. A group with a list accepts
                // only when it is not marked exclusive and holds appid, so an exclusive group with
                // a list never passes this test.
                if(ipG.containsApp()==false || (ipG.isExclApp()==false && ipG.containsApp(appid)==true))
                    isappid = true;

                // The DSCP test uses the same rule as the application test, applied to the value
                // derived from tos.
                boolean isDscpPoint = false;
                if(ipG.containsDscp()==false || (ipG.isExclDscp()==false && ipG.containsDscp(dscpPoint)==true))
                    isDscpPoint = true;

                // The input interface is tested first. The output interface is tested only when
                // the input one failed, so isiintfid and isointfid are never both true; either one
                // is enough below.
                boolean isiintfid=false;
                if(ipG.containsIntf()==false || (ipG.isExclIntf()==false && ipG.containsIntf(iintfid)==true))
                    isiintfid = true;
                boolean isointfid=false;
                if(isiintfid==false && (ipG.containsIntf()==false || (ipG.isExclIntf()==false && ipG.containsIntf(ointfid)==true)))
                    isointfid = true;
                // When application and DSCP both pass and either interface passes, the id is kept.
                // It stays positive when the mapping set's contains reports it, otherwise it is
                // negated. Example: group 7 with contains false is stored as -7.
                if( (isappid==true) && (isDscpPoint==true) ) {
                    if ((isiintfid==true) || (isointfid==true)) {
                        if (ipGst.contains(new Integer(ipGList[i].getId()))) {
                            idList[j++] = new Integer(ipGList[i].getId());
                        }else {
                            idList[j++] = new Integer(-1 * ipGList[i].getId());
                        }
                    }
                } else if((ipG.isincludeCountZero() == true) &&
                            ((isiintfid==true) || (isointfid==true))) {
                    idList[j++] = new Integer(ipGList[i].getId());
                }
            }
        }catch(Exception ex){
            // DO nothing
        }
        // No matches gives null. Fewer matches than groups examined gives a copy holding exactly j
        // entries. Example: five groups with two matches returns a two-element array.
        if(j==0)
            idList = null;
        else if(j<i)
        {
            Integer[]newidList = new Integer[j];  // shrink it;
            System.arraycopy(idList,0,newidList,0,j);
            idList=newidList;
        }

        if(lookup_spread==null)
            lookup_spread=new long[5];     // Total 5 elem 0-3 and 4=4 or more lookup;

        // Example: a result of two ids increments slot 2, a result of six ids increments slot 4,
        // and a null result increments slot 0.
        if(idList==null)           // 0 len
            lookup_spread[0]=lookup_spread[0]+1;
        else if(idList.length<4) lookup_spread[idList.length]=lookup_spread[idList.length]+1;
        else lookup_spread[4]=lookup_spread[4]+1;

        return idList;
    }

    /**
     * Method to build the lookup indexes.
     * Indexes can be built - initially or rebuilt - when a user change
     * can be seen reflected in the NetFlow records.
     */
    public void build()
    {
        // Same as build(false, false): reads the group tables and merges in BETWEEN references,
        // leaving the site mapping tables unread.
        build(false);
    }

    /**
     * Method to build the lookup indexes.
     * Indexes can be built - initially or rebuilt - when a user change
     * can be seen reflected in the NetFlow records.
     * @param isBetween - not used; IP-Groups involving a BETWEEN reference are always read.
     */
    public void build(boolean isBetween)
    {
        // Passes isSubApp as false, so groups come from the group tables rather than the site
        // tables.
        build(isBetween,false);
    }

    /**
     * Method to build the lookup indexes.
     * Indexes can be built - initially or rebuilt - when a user change
     * can be seen reflected in the NetFlow records.
     * @param isBetween - not used; IP-Groups involving a BETWEEN reference are always read.
     * @param isSubApp - SubApp enabled ?
     */
    public void build(boolean isBetween, boolean isSubApp)
    {
        // Both fields are cleared first. On any early return below, the session has no index, and
        // isConf and isIndex report false until a later build or add.
        ipGstOne = null;
        ipRixOne = null;
        IpGroupSet ipGst = null;

        // SubApp mode reads only the site mapping tables. Otherwise the group tables are read, and
        // the groups named by BETWEEN references are added to the same set.
        if(isSubApp) {
            ipGst = selConfSubApp();
        } else {
            ipGst = selectConf(-1);
            // selectConf returns null when it finds nothing, so an empty set is supplied for
            // selectBetConf to add to.
            if (ipGst == null)
                ipGst =  new IpGroupSet();
            // selectBetConf returns null when its read fails. The check below treats that as
            // empty, so such a failure also discards the groups selectConf found.
            ipGst =  selectBetConf(ipGst,-1);
        }
        if((ipGst == null) || (ipGst.size() == 0))
        {
            nflogger.warning("IpGroupSession: IpGroupSet Conf Data EMPTY");
            return;
        }

        nflogger.info("IpGroupSession: IpGroupSet Size = "+ipGst.size());

        // The set is stored before indexing. If no group resolves to any range, the set stays
        // visible through isConf while isIndex is false.
        setIpGroupSet(ipGst);
        IpRangeIndex ipRix = createIndex(ipGst);
        if((ipRix == null) || (ipRix.size() == 0))
        {
            nflogger.warning("IpGroupSession: IpRangeIndex Lookup data EMPTY");
            return;
        }

        nflogger.info("IpGroupSession: Success indexing lookup data");
        nflogger.info("IpGroupSession: IpRangeIndex Size = "+ipRix.size());

        // The new index becomes visible only here, after it has been fully built.
        setIpRangeIndex(ipRix);
    }

    /**
     * Method to update the IpGroup record with the given data.
     * @param ipG - IpGroup record with updated data.
     */
    public void update(IpGroup ipG)
    {
        // remove runs first because add returns without change for an id already in the set. A
        // group not yet present is simply added.
        if(ipG != null)
        {
            remove(ipG.getId());
            add(ipG);
        }
    }

    /**
     * Method to add the IpGroup record in the index.
     * @param ipG - IpGroup record to add.
     */
    public void add(IpGroup ipG)
    {
        // Adds one group and its resolved ranges to the live set and index, creating either one
        // when it is null. An id already in the set is left untouched, ranges included, so its
        // entries never reach the index twice.
        if(ipG == null)
            return;
        if(ipGstOne == null)
            ipGstOne = new IpGroupSet();
        if(ipGstOne.contains(ipG.getId()))
            return;
        else
            ipGstOne.add(ipG, 0);

        // Ranges are resolved for this session's family only. A group that resolves to none still
        // stays in the set, just without index entries.
        UniRange[] ripRList = null;
        if(isIpv6() == false)
            ripRList = ipG.resolveIpRangeList();
        else
            ripRList = ipG.resolveIpv6RangeList();
        if((ripRList == null) || (ripRList.length == 0))
            return;

        // Created lazily with the category's comparator, the same way createIndex creates its
        // index.
        if(ipRixOne == null)
            ipRixOne = new IpRangeIndex(genComparator());
        for(int j = 0; j < ripRList.length; j++)
        {
            // Each entry gets its own one-group set carrying the range's exclusion flag, and a new
            // range object built from the resolved bounds.
            IpGroupSet ipGst = new IpGroupSet();
            ipGst.add(ipG, ripRList[j].getExcl());

            UniRange ripRcopy = null;
            if(isIpv6() == false)
                ripRcopy = new IpRange(((Long)ripRList[j].getMin()).longValue(), ((Long)ripRList[j].getMax()).longValue());
            else
                ripRcopy = new Ipv6Range(new Ipv6((BigInteger)ripRList[j].getMin()), new Ipv6((BigInteger)ripRList[j].getMax()));
            ripRcopy.setMapping(ipGst);
            ipRixOne.add(ripRcopy);
        }
    }

    /**
     * Method to remove the IpGroup record in the index.
     * @param ipgid - IpGroup identifier to remove
     */
    public void remove(int ipgid)
    {
        // Removes a group by id from the set, and its range entries from the index. An unknown id,
        // or a null set, changes nothing.
        if(ipGstOne == null)
            return;
        // The stored group is fetched before removal because its ranges are needed to rebuild the
        // entries that must leave the index.
        IpGroup ipG = ipGstOne.get(ipgid);
        if(ipG == null) return;

        ipGstOne.remove(ipgid);
        // An emptied set is replaced by null, keeping the null-or-non-empty rule that isConf
        // tests.
        if(ipGstOne.size() == 0)
            ipGstOne = null;

        UniRange[] ripRList = null;
        if(isIpv6() == false)
            ripRList = ipG.resolveIpRangeList();
        else
            ripRList = ipG.resolveIpv6RangeList();
        if((ripRList == null) || (ripRList.length == 0))
            return;
        if((ipRixOne == null) || (ipRixOne.size() == 0))
            return;

        // Entries are rebuilt exactly as add and createIndex build them, so IpRangeIndex.remove
        // receives the same bounds and mapping shape.
        for(int j = 0; j < ripRList.length; j++)
        {
            IpGroupSet ipGst = new IpGroupSet();
            ipGst.add(ipG, ripRList[j].getExcl());

            UniRange ripRcopy = null;
            if(isIpv6() == false)
                ripRcopy = new IpRange(((Long)ripRList[j].getMin()).longValue(), ((Long)ripRList[j].getMax()).longValue());
            else
                ripRcopy = new Ipv6Range(new Ipv6((BigInteger)ripRList[j].getMin()), new Ipv6((BigInteger)ripRList[j].getMax()));
            ripRcopy.setMapping(ipGst);
            ipRixOne.remove(ripRcopy);

        }
        // The same null-for-empty rule applies to the index, so lookup returns null once the last
        // range is gone.
        if(ipRixOne.size()==0)
            ipRixOne=null;
    }

    /**
     * Method to create the index.
     * @param ipGstConf - IpGroup List to index
     * @return - Index created.
     */
    public IpRangeIndex createIndex(IpGroupSet ipGstConf)
    {
        // Builds a new index from a set without touching the session's fields; build stores the
        // result. A null or empty input gives null, and so does one whose groups resolve to no
        // ranges.
        if((ipGstConf == null) || (ipGstConf.size() == 0))
            return null;

        IpGroup[] ipGList = ipGstConf.getList();

        if((ipGList == null) || (ipGList.length == 0))
            return null;

        // The comparator matches the session's family, so every entry added below must be of the
        // same range type.
        IpRangeIndex ipRix = new IpRangeIndex(genComparator());

        // Every range of every group becomes one entry. Example: a group with three ranges yields
        // three entries, each mapping to a set that holds only that group with that range's
        // exclusion flag.
        for(int i = 0; i < ipGList.length; i++)
        {
            UniRange[] ripRList = null;
            if(isIpv6() == false)
                ripRList = ipGList[i].resolveIpRangeList();
            else
                ripRList = ipGList[i].resolveIpv6RangeList();
            if((ripRList == null) || (ripRList.length == 0))
                continue;

            for(int j = 0; j < ripRList.length; j++)
            {
                IpGroupSet ipGst = new IpGroupSet();
                ipGst.add(ipGList[i], ripRList[j].getExcl());

                UniRange ripRcopy = null;
                if(isIpv6() == false)
                    ripRcopy = new IpRange(((Long)ripRList[j].getMin()).longValue(), ((Long)ripRList[j].getMax()).longValue());
                else
                    ripRcopy = new Ipv6Range(new Ipv6((BigInteger)ripRList[j].getMin()), new Ipv6((BigInteger)ripRList[j].getMax()));
                ripRcopy.setMapping(ipGst);
                ipRix.add(ripRcopy);
            }
        }

        return (ipRix.size()==0)?null:ipRix;
    }

    /**
     * To get the Persistence bean instance
     *
     */
    private Persistence getPersistence()
    {
        // The lookup happens once per session. A failure is rethrown unchecked; the select methods
        // call this inside their try blocks and catch it like any other read error.
        if(persistence != null)
        {
             return persistence;
        }
        try
        {
            persistence = (Persistence)BeanUtil.lookup("Persistence");
            return persistence;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Method to query the configuration data.
     * Based on the category of data, subsequent method is fired.
     */
    public IpGroupSet selConfSubApp()
    {
        // Dispatches by category. Both readers return null when no site row produced a group.
        return (isIpv6() == false) ? selIpv4ConfSubApp() : selIpv6ConfSubApp();
    }

    /**
     * Method to query the IPv4-based sub-application data.
     */
    public IpGroupSet selIpv4ConfSubApp()
    {
        // Each SiteIPMap row becomes a group named SNAME with one start-to-end range of type 1,
        // added with exclusion 0. Rows without an ID are skipped.
        IpGroupSet ipGst = new IpGroupSet();

        try
        {
              SelectQuery sqry = new SelectQueryImpl(new Table("SiteIPMap"));
              sqry.addSelectColumn(new Column("SiteIPMap", "ID"));
              sqry.addSelectColumn(new Column("SiteIPMap", "SNAME"));
              sqry.addSelectColumn(new Column("SiteIPMap", "IPADDR"));
              sqry.addSelectColumn(new Column("SiteIPMap", "EIPADDR"));
              DataObject sqrydo = getPersistence().get(sqry);

              Iterator i = sqrydo.getRows("SiteIPMap");
              Row row = null;
              int cnt = 0;
              for(cnt = 0; i.hasNext(); cnt++)
              {
                   row = (Row)i.next();
                   if(row == null) continue;

                   Integer sId = (Integer)row.get("ID");
                   String  name = (String)row.get("SNAME");
                   Long sIp = (Long)row.get("IPADDR");
                   Long eIp = (Long)row.get("EIPADDR");
                   if(sId == null)
                       continue;
                   IpGroup ipG = new IpGroup();
                   ipG.setId(sId);
                   ipG.setName(name);
                   IpRange ipR = new IpRange();
                   ipR.setType(1);
                   ipR.setStartIp(sIp);
                   ipR.setEndIp(eIp);
                   ipG.addRange(ipR);
                   ipGst.add(ipG, 0);
              }


        }catch (Exception ee) {
            // On any failure the groups gathered so far are kept. An empty result is returned as
            // null below.
            System.out.println("Exception caught in selConfApp method "+ee);
            ee.printStackTrace();
        }

        return (ipGst.size() == 0)?null:ipGst;
    }

    /**
     * Method to query the IPv6-based sub-application data.
     */
    public IpGroupSet selIpv6ConfSubApp()
    {
        // Same as the IPv4 variant, but reads SiteIPV6Map, whose addresses are text converted into
        // Ipv6 values.
        IpGroupSet ipGst = new IpGroupSet();

        try
        {
              SelectQuery sqry = new SelectQueryImpl(new Table("SiteIPV6Map"));
              sqry.addSelectColumn(new Column("SiteIPV6Map", "ID"));
              sqry.addSelectColumn(new Column("SiteIPV6Map", "SNAME"));
              sqry.addSelectColumn(new Column("SiteIPV6Map", "IPADDR"));
              sqry.addSelectColumn(new Column("SiteIPV6Map", "EIPADDR"));
              DataObject sqrydo = getPersistence().get(sqry);

              Iterator i = sqrydo.getRows("SiteIPV6Map");
              Row row = null;
              int cnt = 0;
              for(cnt = 0; i.hasNext(); cnt++)
              {
                   row = (Row)i.next();
                   if(row == null) continue;

                   Integer sId = (Integer)row.get("ID");
                   String  name = (String)row.get("SNAME");
                   String  sIp = (String)row.get("IPADDR");
                   String  eIp = (String)row.get("EIPADDR");
                   if(sId == null)
                       continue;
                   IpGroup ipG = new IpGroup();
                   ipG.setId(sId);
                   ipG.setName(name);
                   Ipv6Range ipR = new Ipv6Range();
                   ipR.setType(1);
                   ipR.setStartIp(new Ipv6(sIp));
                   ipR.setEndIp(new Ipv6(eIp));
                   ipG.addRange(ipR);
                   ipGst.add(ipG, 0);
              }

        }catch (Exception ee) {
            ee.printStackTrace();
        }

        return (ipGst.size() == 0)?null:ipGst;
    }

    /**
     * Method to query the configuration data.
     * Based on the category of data, subsequent method is fired.
     * @param ipgid - -1 if query is for all IP-Groups of the category.
     * Otherwise, query fetches data for a particular IP-Group.
     */
    public IpGroupSet selectConf(int ipgid)
    {
        // Dispatches by category. ipgid -1 reads every eligible group; any other value reads that
        // single group.
        return (isIpv6() == false) ? selectIpv4Conf(ipgid) : selectIpv6Conf(ipgid);
    }

    /**
     * Method to query the IPv4-based configuration data.
     * @param ipgid - -1 if query is for all IP-Groups of the category.
     * Otherwise, query fetches data for a particular IP-Group.
     */
    public IpGroupSet selectIpv4Conf(int ipgid)
    {
            // One joined query returns the group rows together with their membership rows. The
            // loop below reads those rows back from the DataObject by group id, apart from
            // interfaces, which need a query of their own.
            SelectQuery sqry = new SelectQueryImpl(new Table("IPGroups"));
            sqry.addSelectColumn(new Column(null, "*"));
            String[] pivot = {"IP_GROUP_ID"};
            // LEFT joins keep groups that lack rows in a given table. That lets the criteria below
            // test both for a missing No_Device_IPGroups row and for at least one membership row.
            sqry.addJoin(new Join("IPGroups", "GrpIPAddress", pivot, pivot, Join.LEFT_JOIN));
            sqry.addJoin(new Join("IPGroups", "GrpIPRange", pivot, pivot, Join.LEFT_JOIN));
           	sqry.addJoin(new Join("IPGroups", "GrpIPNetwork", pivot, pivot, Join.LEFT_JOIN));
            if(!is9800Upgraded) {
            	sqry.addJoin(new Join("IPGroups", "GrpIPV6Address", pivot, pivot, Join.LEFT_JOIN));
            	sqry.addJoin(new Join("IPGroups", "GrpIPV6Range", pivot, pivot, Join.LEFT_JOIN));
            	sqry.addJoin(new Join("IPGroups", "GrpIPV6Network", pivot, pivot, Join.LEFT_JOIN));
            }
            sqry.addJoin(new Join("IPGroups", "GrpAppID", pivot, pivot, Join.LEFT_JOIN));
            sqry.addJoin(new Join("IPGroups", "GrpDSCP", pivot, pivot, Join.LEFT_JOIN));
            sqry.addJoin(new Join("IPGroups", "No_Device_IPGroups", pivot, pivot,
                        Join.LEFT_JOIN));
            // Base filter for a full read: state 0 and no matching row in No_Device_IPGroups. The
            // joined id is null exactly when the group is not listed there.
            Criteria cri1 = (new Criteria(new Column("IPGroups", "IP_GROUP_STATE"),new Integer(0),QueryConstants.EQUAL)
    												.and(new Criteria(new Column("No_Device_IPGroups", "IP_GROUP_ID"), null, QueryConstants.EQUAL)));

    				// A single-id read uses only the id criterion, without the state or
    				// No_Device_IPGroups filters, so it can return a disabled or device-excluded
    				// group.
    				if(ipgid == -1)
            {
               // Without the flag, a group must also have a row in at least one address, range,
               // network, application or DSCP table of either family. Interfaces alone do not
               // qualify a group, since GrpInterfaceID is not joined.
               if(is9800Upgraded == false) {
									Criteria cri = (new Criteria(new Column("GrpIPAddress", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));
										cri  =cri.or(new Criteria(new Column("GrpIPRange", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"),
												QueryConstants.EQUAL));
										cri  = cri.or(new Criteria(new Column("GrpIPNetwork", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"),
												QueryConstants.EQUAL));
									cri  = cri.or(new Criteria(new Column("GrpIPV6Address", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"),QueryConstants.EQUAL));
									cri 	= cri.or(new Criteria(new Column("GrpIPV6Range", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));
									cri  = cri.or(new Criteria(new Column("GrpIPV6Network", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));
									cri  = cri.or(new Criteria(new Column("GrpAppID", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));
               			cri = cri.or(new Criteria(new Column("GrpDSCP", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));
                        	sqry.setCriteria(cri1.and(cri));
               } else {
                             	 	// With the flag set, only the base filter applies, so a group
                             	 	// passes without any membership row.
                             	 	sqry.setCriteria(cri1);
								}
            }else{
                    sqry.setCriteria(new Criteria(new Column("IPGroups", "IP_GROUP_ID"), new Integer(ipgid), QueryConstants.EQUAL));
            }
            try{
                // Logs the SQL text when the API can render it. Otherwise the catch logs the query
                // object's string form.
                nflogger.info("IpGroupSession: Conf data SelectQuery - \r\n"+
                    RelationalAPI.getInstance().getSelectSQL((Query)sqry));
            }catch(Exception qcex){
                nflogger.info("IpGroupSession: Conf data SelectQuery - "+sqry);
            }

            IpGroupSet ipGst = new IpGroupSet();

            try{
                DataObject sqrydo = getPersistence().get(sqry);

                // The table sizes are logged for diagnostics only, with -1 shown as 0. They do not
                // affect which groups are read.
                int size = sqrydo.size("IPGroups");
                if(size==-1) size=0;
                nflogger.info("IpGroupSession: IPGroups Size       = "+size);
                size = sqrydo.size("GrpIPAddress");
                if(size==-1) size=0;
                nflogger.info("IpGroupSession: GrpIPAddress Size   = "+size);
                size = sqrydo.size("GrpIPRange");
                if(size==-1) size=0;
                nflogger.info("IpGroupSession: GrpIPRange Size     = "+size);
               size = sqrydo.size("GrpIPNetwork");
               if(size==-1) size=0;
               nflogger.info("IpGroupSession: GrpIPNetwork Size   = "+size);
                size = sqrydo.size("GrpAppID");
                if(size==-1) size=0;
                nflogger.info("IpGroupSession: GrpAppID Size       = "+size);
                size = sqrydo.size("GrpInterfaceID");
                if(size==-1) size=0;
                nflogger.info("IpGroupSession: GrpInterfaceID Size = "+size);
                size = sqrydo.size("GrpDSCP");
                if(size==-1) size=0;
                nflogger.info("IpGroupSession: GrpDSCP Size = "+size);

                Iterator i = sqrydo.getRows("IPGroups");
                Row row = null;
                int cnt = 0;
                // cnt advances for every IPGroups row, skipped ones included, because continue
                // still runs the loop update. The logged read count can therefore exceed the set
                // size.
                for(cnt = 0; i.hasNext(); cnt++)
                {
                    row = (Row)i.next();
                    if(row == null) continue;
                    Integer ipgId  = (Integer)row.get("IP_GROUP_ID");
                    String  name   = (String)row.get("IP_GROUP_NAME");
                    String  desc   = (String)row.get("IP_GROUP_DESC");
                    Long    speed  = (Long)row.get("IP_GROUP_SPEED");
                    Integer state  = (Integer)row.get("IP_GROUP_STATE");


                    // Rows without an id are skipped. Speed and state are set only when present.
                    if(ipgId == null) continue;
                    IpGroup ipG = new IpGroup();
                    ipG.setId(ipgId);
                    ipG.setName(name);
                    ipG.setDesc(desc);
                    if(speed != null) ipG.setSpeed(speed);
                    if(state != null) ipG.setState(state);
                    Iterator j = null;
                    // A group with any IPv6 address, range or network row is left out of this IPv4
                    // set.
                    j = sqrydo.getRows("GrpIPV6Address", new Criteria(new Column("GrpIPV6Address", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
	                	if(j.hasNext()) continue;
	                	
	                	j = sqrydo.getRows("GrpIPV6Range", new Criteria(new Column("GrpIPV6Range", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
	                	if(j.hasNext()) continue;
	                	
	                	j = sqrydo.getRows("GrpIPV6Network", new Criteria(new Column("GrpIPV6Network", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
	                	if(j.hasNext()) continue;
	                	
         
                    // Single addresses become type 0 ranges. EXCL, when present, is stored on the
                    // range and also passed to addIncludeCount.
                    j = sqrydo.getRows("GrpIPAddress", new Criteria(new Column("GrpIPAddress", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));

                    int subcnt;

                    for(subcnt = 0; j.hasNext(); subcnt++)
                    {
                        Row subrow = (Row)j.next();
                        if(subrow == null) continue;
                        Long ip = (Long)subrow.get("ADDR_ID");
                        Integer excl = (Integer)subrow.get("EXCL");

                        if(ip == null) continue;
                        IpRange ipR = new IpRange();
                        ipR.setType(0);
                        ipR.setIp(ip);
                        if(excl != null){
                            ipR.setExcl(excl);
                            ipG.addIncludeCount(excl);
                        }
                        ipG.addRange(ipR);
                    }
                    // A start and end address pair becomes a type 1 range. Rows missing either end
                    // are skipped.
                    j = sqrydo.getRows("GrpIPRange", new Criteria(new Column("GrpIPRange", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));

                    for(subcnt = 0; j.hasNext(); subcnt++)
                    {
                        Row subrow = (Row)j.next();
                        if(subrow == null) continue;
                        Long sip = (Long)subrow.get("START_ADDR_ID");
                        Long eip = (Long)subrow.get("END_ADDR_ID");
                        Integer excl = (Integer)subrow.get("EXCL");

                        if(sip == null || eip == null)
                        {
                            continue;
                        }
                        IpRange ipR = new IpRange();
                        ipR.setType(1);
                        ipR.setStartIp(sip);
                        ipR.setEndIp(eip);                        if(excl != null) {
                            ipR.setExcl(excl);
                            ipG.addIncludeCount(excl);
                        }
                        ipG.addRange(ipR);

                    }

                     // A network and mask pair becomes a type 2 range. The mask is used as stored,
                     // unlike the IPv6 reader, which converts a prefix length.
                     j = sqrydo.getRows("GrpIPNetwork", new Criteria(new Column("GrpIPNetwork", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));

                    for(subcnt = 0; j.hasNext(); subcnt++)
                    {
                        Row subrow = (Row)j.next();
                        if(subrow == null) continue;
                        Long nip = (Long)subrow.get("NETWORK_ADDR_ID");
                        Long mip = (Long)subrow.get("NETMASK_ADDR_ID");
                        Integer excl = (Integer)subrow.get("EXCL");

                        if(nip == null || mip == null)
                        {
                            continue;
                        }
                        IpRange ipR = new IpRange();
                        ipR.setType(2);
                        ipR.setNetIp(nip);
                        ipR.setMaskIp(mip);
                        if(excl != null) {
                            ipR.setExcl(excl);
                            ipG.addIncludeCount(excl);
                        }
                        ipG.addRange(ipR);

                    }

                    // Application ids the group filters on; lookup checks them through containsApp
                    // and isExclApp.
                    j = sqrydo.getRows("GrpAppID", new Criteria(new Column("GrpAppID", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));

                    for(subcnt = 0; j.hasNext(); subcnt++)
                    {
                        Row subrow = (Row)j.next();
                        if(subrow == null) continue;
                        Integer appId = (Integer)subrow.get("APP_ID");

                        if(appId == null) continue;
			            		ipG.addApp(appId);            
	 			    }
                        // Interfaces are not among the joins, so each group triggers a separate
                        // GrpInterfaceID query. A failure here ends the whole read, like any other
                        // exception.
                        SelectQuery sqry1 = new SelectQueryImpl(new Table("GrpInterfaceID"));
                        sqry1.addSelectColumn(new Column(null, "*"));
                        sqry1.setCriteria(new Criteria(new Column("GrpInterfaceID", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
                        DataObject sqrydo1 = getPersistence().get(sqry1);
                    j = sqrydo1.getRows("GrpInterfaceID");

                    for(subcnt = 0; j.hasNext(); subcnt++)
                    {
                        Row subrow = (Row)j.next();
                        if(subrow == null) continue;
                        Integer intfId = (Integer)subrow.get("INTERFACE_ID");

                        if(intfId == null) continue;
			ipG.addIntf(intfId);
                    }
                    // DSCP values, matched in lookup against the value derived from the flow's
                    // tos.
                    j = sqrydo.getRows("GrpDSCP", new Criteria(new Column("GrpDSCP", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));

                    for (subcnt = 0; j.hasNext(); subcnt++) {
                        Row subrow = (Row) j.next();
                        if (subrow == null) {
                            continue;
                        }
                        Integer dscpPoint = (Integer) subrow.get("DSCP");

                        if (dscpPoint == null) {
                            continue;
                        }
                        ipG.addDscp(dscpPoint);
                    }
                    // Groups are added with exclusion 0. Per-range exclusion lives on the ranges,
                    // and the filters on the IpGroup itself.
                    ipGst.add(ipG, 0);

                }

                nflogger.info("IpGroupSession: Success reading DB conf data");
                nflogger.info("IpGroupSession: IpGroups read from DB = "+cnt);

            }catch (Exception ex) {
                // Any exception ends the loop, but the groups already added are still returned. An
                // empty set becomes null.
                nflogger.severe("IpGroupSession: Failure reading DB conf data");
                ex.printStackTrace();
            }

            return (ipGst.size() == 0)?null:ipGst;
    }

    /**
     * Method to query the IPv6-based configuration data.
     * @param ipgid - -1 if query is for all IP-Groups of the category.
     * Otherwise, query fetches data for a particular IP-Group.
     */
    public IpGroupSet selectIpv6Conf(int ipgid)
    {
            // Mirrors selectIpv4Conf for the IPv6 category. It always joins both families' tables
            // and has no flag-dependent query shape.
            SelectQuery sqry = new SelectQueryImpl(new Table("IPGroups"));
            sqry.addSelectColumn(new Column(null, "*"));
            String[] pivot = {"IP_GROUP_ID"};
            sqry.addJoin(new Join("IPGroups", "GrpIPAddress", pivot, pivot, Join.LEFT_JOIN));
            sqry.addJoin(new Join("IPGroups", "GrpIPRange", pivot, pivot, Join.LEFT_JOIN));
            sqry.addJoin(new Join("IPGroups", "GrpIPNetwork", pivot, pivot, Join.LEFT_JOIN));
            sqry.addJoin(new Join("IPGroups", "GrpIPV6Address", pivot, pivot, Join.LEFT_JOIN));
            sqry.addJoin(new Join("IPGroups", "GrpIPV6Range", pivot, pivot, Join.LEFT_JOIN));
            sqry.addJoin(new Join("IPGroups", "GrpIPV6Network", pivot, pivot, Join.LEFT_JOIN));
            sqry.addJoin(new Join("IPGroups", "GrpAppID", pivot, pivot, Join.LEFT_JOIN));
            sqry.addJoin(new Join("IPGroups", "GrpDSCP", pivot, pivot, Join.LEFT_JOIN));
            sqry.addJoin(new Join("IPGroups", "No_Device_IPGroups", pivot, pivot, Join.LEFT_JOIN));

		          // A full read requires state 0, no No_Device_IPGroups row, and at least one
		          // address, range, network, application or DSCP row of either family. A single-id
		          // read again uses only the id.
		          if(ipgid == -1) {
                		Criteria cri1 = (new Criteria(new Column("IPGroups", "IP_GROUP_STATE"),new Integer(0),
                        QueryConstants.EQUAL).and(new Criteria(new Column("No_Device_IPGroups", "IP_GROUP_ID"), null, QueryConstants.EQUAL)));

                		Criteria cri = (new Criteria(new Column("GrpIPV6Address", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));
                		cri  = cri.or(new Criteria(new Column("GrpIPV6Range", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));
                		cri  = cri.or(new Criteria(new Column("GrpIPV6Network", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));
                		cri 	= cri.or(new Criteria(new Column("GrpAppID", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));
                		cri  = cri.or(new Criteria(new Column("GrpDSCP", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));
                		cri 	= cri.or(new Criteria(new Column("GrpIPAddress", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));
                		cri  = cri.or(new Criteria(new Column("GrpIPRange", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));
                		cri  = cri.or(new Criteria(new Column("GrpIPNetwork", "IP_GROUP_ID"), new Column("IPGroups", "IP_GROUP_ID"), QueryConstants.EQUAL));

                        	sqry.setCriteria(cri1.and(cri));

            }else{
                    sqry.setCriteria(new Criteria(new Column("IPGroups", "IP_GROUP_ID"), new Integer(ipgid), QueryConstants.EQUAL));
            }
            try{
                nflogger.info("IpGroupSession: Conf data SelectQuery - \r\n"+
                    RelationalAPI.getInstance().getSelectSQL((Query)sqry));
            }catch(Exception qcex){
                nflogger.info("IpGroupSession: Conf data SelectQuery - "+sqry);
            }

            IpGroupSet ipGst = new IpGroupSet();

            try{
                DataObject sqrydo = getPersistence().get(sqry);

                int size = sqrydo.size("IPGroups");
                if(size==-1) size=0;
                nflogger.info("IpGroupSession: IPGroups Size       = "+size);
                size = sqrydo.size("GrpIPV6Address");
                if(size==-1) size=0;
                nflogger.info("IpGroupSession: GrpIPAddress Size   = "+size);
                size = sqrydo.size("GrpIPV6Range");
                if(size==-1) size=0;
                nflogger.info("IpGroupSession: GrpIPRange Size     = "+size);
               size = sqrydo.size("GrpIPV6Network");
               if(size==-1) size=0;
               nflogger.info("IpGroupSession: GrpIPNetwork Size   = "+size);
                size = sqrydo.size("GrpAppID");
                if(size==-1) size=0;
                nflogger.info("IpGroupSession: GrpAppID Size       = "+size);
                size = sqrydo.size("GrpInterfaceID");
                if(size==-1) size=0;
                nflogger.info("IpGroupSession: GrpInterfaceID Size = "+size);
                size = sqrydo.size("GrpDSCP");
                if(size==-1) size=0;
                nflogger.info("IpGroupSession: GrpDSCP Size = "+size);
                Iterator i = sqrydo.getRows("IPGroups");
                Row row = null;
                int cnt = 0;
                for(cnt = 0; i.hasNext(); cnt++)
                {
                    row = (Row)i.next();
                    if(row == null) continue;
                    Integer ipgId  = (Integer)row.get("IP_GROUP_ID");
                    String  name   = (String)row.get("IP_GROUP_NAME");
                    String  desc   = (String)row.get("IP_GROUP_DESC");
                    Long    speed  = (Long)row.get("IP_GROUP_SPEED");
                    Integer state  = (Integer)row.get("IP_GROUP_STATE");


                    if(ipgId == null) continue;
                    IpGroup ipG = new IpGroup();
                    ipG.setId(ipgId);
                    ipG.setName(name);
                    ipG.setDesc(desc);
                    if(speed != null) ipG.setSpeed(speed);
                    if(state != null) ipG.setState(state);
                    Iterator j = null;

                    // A group with any IPv4 address, range or network row is skipped here, the
                    // counterpart of the IPv6 check in selectIpv4Conf.
                    j = sqrydo.getRows("GrpIPAddress", new Criteria(new Column("GrpIPAddress", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
                    if(j.hasNext()) continue;

                    	j = sqrydo.getRows("GrpIPRange", new Criteria(new Column("GrpIPRange", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
                    	if(j.hasNext()) continue;
	                   	
				j = sqrydo.getRows("GrpIPNetwork", new Criteria(new Column("GrpIPNetwork", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
				if(j.hasNext()) continue;


                    // IPv6 addresses are stored as text and converted to Ipv6 values. Range types
                    // 0, 1 and 2 follow the same scheme as the IPv4 reader.
                    j = sqrydo.getRows("GrpIPV6Address", new Criteria(new Column("GrpIPV6Address", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));

                    int subcnt;

                    for(subcnt = 0; j.hasNext(); subcnt++)
                    {
                        Row subrow = (Row)j.next();
                        if(subrow == null) continue;
                        String ip = (String)subrow.get("ADDR_ID");
                        Integer excl = (Integer)subrow.get("EXCL");

                        if(ip == null) continue;
                        Ipv6Range ipR = new Ipv6Range();
                        ipR.setType(0);
                        ipR.setIp(new Ipv6(ip));
                        if(excl != null){
                            ipR.setExcl(excl);
                            ipG.addIncludeCount(excl);
                        }
                        ipG.addRange(ipR);
                    }
                    j = sqrydo.getRows("GrpIPV6Range", new Criteria(new Column("GrpIPV6Range", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));

                    for(subcnt = 0; j.hasNext(); subcnt++)
                    {
                        Row subrow = (Row)j.next();
                        if(subrow == null) continue;
                        String sip = (String)subrow.get("START_ADDR_ID");
                        String eip = (String)subrow.get("END_ADDR_ID");
                        Integer excl = (Integer)subrow.get("EXCL");

                        if(sip == null || eip == null)
                        {
                            continue;
                        }
                        Ipv6Range ipR = new Ipv6Range();
                        ipR.setType(1);
                        ipR.setStartIp(new Ipv6(sip));
                        ipR.setEndIp(new Ipv6(eip));                        if(excl != null) {
                            ipR.setExcl(excl);
                            ipG.addIncludeCount(excl);
                        }
                        ipG.addRange(ipR);

                    }

                     j = sqrydo.getRows("GrpIPV6Network", new Criteria(new Column("GrpIPV6Network", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));

                    for(subcnt = 0; j.hasNext(); subcnt++)
                    {
                        Row subrow = (Row)j.next();
                        if(subrow == null) continue;
                        String nip = (String)subrow.get("NETWORK_ADDR_ID");
                        String mip = (String)subrow.get("NETMASK_ADDR_ID");
                        Integer excl = (Integer)subrow.get("EXCL");

                        if(nip == null || mip == null)
                        {
                            continue;
                        }
                        Ipv6Range ipR = new Ipv6Range();
                        ipR.setType(2);
                        ipR.setNetIp(new Ipv6(nip));
                        // NETMASK_ADDR_ID holds a prefix length as text, which IPRangeServer.getMaskIpv6
                        // turns into a mask. Non-numeric text throws and ends the read, keeping
                        // the groups gathered so far.
                        ipR.setMaskIp(new Ipv6(IPRangeServer.getMaskIpv6(Integer.parseInt(mip))));
                        if(excl != null) {
                            ipR.setExcl(excl);
                            ipG.addIncludeCount(excl);
                        }
                        ipG.addRange(ipR);
                    }

                    // Application, interface and DSCP filters are read as in selectIpv4Conf, with
                    // interfaces again fetched by a separate query per group.
                    j = sqrydo.getRows("GrpAppID", new Criteria(new Column("GrpAppID", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));

                    for(subcnt = 0; j.hasNext(); subcnt++)
                    {
                        Row subrow = (Row)j.next();
                        if(subrow == null)
                            continue;
                        Integer appId = (Integer)subrow.get("APP_ID");

                        if(appId == null)
                            continue;
		            		    ipG.addApp(appId);
                    }
                        SelectQuery sqry1 = new SelectQueryImpl(new Table("GrpInterfaceID"));
                        sqry1.addSelectColumn(new Column(null, "*"));
                        sqry1.setCriteria(new Criteria(new Column("GrpInterfaceID", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
                        DataObject sqrydo1 = getPersistence().get(sqry1);
                    j = sqrydo1.getRows("GrpInterfaceID");

                    for(subcnt = 0; j.hasNext(); subcnt++)
                    {
                        Row subrow = (Row)j.next();
                        if(subrow == null) continue;
                        Integer intfId = (Integer)subrow.get("INTERFACE_ID");

                        if(intfId == null) continue;
			            ipG.addIntf(intfId);
                    }
                    j = sqrydo.getRows("GrpDSCP", new Criteria(new Column("GrpDSCP", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));

                    for (subcnt = 0; j.hasNext(); subcnt++) {
                        Row subrow = (Row) j.next();
                        if (subrow == null) {
                            continue;
                        }
                        Integer dscpPoint = (Integer) subrow.get("DSCP");

                        if (dscpPoint == null) {
                            continue;
                        }
                        ipG.addDscp(dscpPoint);
                    }

                    ipGst.add(ipG, 0);

                }

                nflogger.info("IpGroupSession: Success reading DB conf data");
                nflogger.info("IpGroupSession: IpGroups read from DB = "+cnt);

            }catch (Exception ex) {
                nflogger.severe("IpGroupSession: Failure reading DB conf data");
                ex.printStackTrace();
            }

            return (ipGst.size() == 0)?null:ipGst;

    }

    /**
     * Method to query the configuration data of IP-Groups involving
     * a BETWEEN reference.
     * Based on the category of data, subsequent method is fired.
     * @param ipGst - IP-Groups collection not involving between reference.
     * @param ipgID - not used.
     */
    public IpGroupSet selectBetConf(IpGroupSet ipGst, int ipgID)
    {
        // Dispatches by category. Both variants add to and return the set passed in, or return
        // null on failure.
        return (isIpv6() == false) ? selectIpv4BetConf(ipGst, ipgID) : selectIpv6BetConf(ipGst, ipgID);
    }

    /**
	 * Method to query the IPv4-based configuration data of IP-Groups involving
	 * a BETWEEN reference.
	 * @ipGst - IP-Groups collection not involving between reference.
	 */
    public IpGroupSet selectIpv4BetConf(IpGroupSet ipGst, int ipgID)
    {
        // Reads every GrpIPBetween row in state 0. For each row it adds the FROM and TO groups
        // built by getIPGroupID, plus a bare group carrying the BETWEEN row's own id. The passed
        // set is modified and returned, and a null set yields a null result.
        SelectQuery sqry = new SelectQueryImpl(new Table("GrpIPBetween"));
        sqry.addSelectColumn(new Column(null, "*"));

        String[] pivot = {"IP_GROUP_ID"};

        sqry.setCriteria(new Criteria(new Column("GrpIPBetween", "IP_GROUP_STATE"), new Integer(0),
            QueryConstants.EQUAL));

        try{
            nflogger.info("IpGroupSession: Conf data SelectQuery - \r\n"+
                RelationalAPI.getInstance().getSelectSQL((Query)sqry));
        }catch(Exception qcex){
            nflogger.info("IpGroupSession: Conf data SelectQuery - "+sqry);
        }

        try{
            DataObject sqrydo = getPersistence().get(sqry);
            int size = sqrydo.size("GrpIPBetween");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: IPGroups Size       = "+size);
            size = sqrydo.size("GrpIPAddress");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: GrpIPAddress Size   = "+size);
            size = sqrydo.size("GrpIPRange");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: GrpIPRange Size     = "+size);
            size = sqrydo.size("GrpIPNetwork");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: GrpIPNetwork Size   = "+size);
            size = sqrydo.size("GrpAppID");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: GrpAppID Size       = "+size);
            size = sqrydo.size("GrpInterfaceID");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: GrpInterfaceID Size = "+size);
            size = sqrydo.size("GrpDSCP");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: GrpDSCP Size = " + size);
            Iterator i = sqrydo.getRows("GrpIPBetween");
            Row row = null;
            int cnt = 0;
            for(cnt = 0; i.hasNext(); cnt++)
            {
                row = (Row)i.next();
                if(row == null) continue;
                Integer ipgId = (Integer)row.get("IP_GROUP_ID");
                Integer from_id = (Integer)row.get("FROM_GROUP_ID");
                Integer to_id = (Integer)row.get("TO_GROUP_ID");
                Integer state  = (Integer)row.get("IP_GROUP_STATE");

                // Only the FROM group is checked here, through three separate queries. If it has
                // any IPv6 address, range or network row, the whole BETWEEN row is skipped,
                // including its TO group and its own id.
                SelectQuery sqry1 = new SelectQueryImpl(new Table("GrpIPV6Address"));
                sqry1.addSelectColumn(new Column(null, "*"));
                sqry1.setCriteria(new Criteria(new Column("GrpIPV6Address", "IP_GROUP_ID"), from_id, QueryConstants.EQUAL));
                DataObject sqrydo1 = getPersistence().get(sqry1);
                Iterator j = null;
                j = sqrydo1.getRows("GrpIPV6Address");
					if(j.hasNext()) continue;

                sqry1 = new SelectQueryImpl(new Table("GrpIPV6Range"));
                sqry1.addSelectColumn(new Column(null, "*"));
                sqry1.setCriteria(new Criteria(new Column("GrpIPV6Range", "IP_GROUP_ID"), from_id, QueryConstants.EQUAL));
                sqrydo1 = getPersistence().get(sqry1);
                j = sqrydo1.getRows("GrpIPV6Range");
					if(j.hasNext()) continue;

                sqry1 = new SelectQueryImpl(new Table("GrpIPV6Network"));
                sqry1.addSelectColumn(new Column(null, "*"));
                sqry1.setCriteria(new Criteria(new Column("GrpIPV6Network", "IP_GROUP_ID"), from_id, QueryConstants.EQUAL));
                sqrydo1 = getPersistence().get(sqry1);
                j = sqrydo1.getRows("GrpIPV6Network");
					if(j.hasNext()) continue;

                // getIPGroupID returns null for id 0, and for groups listed in No_Device_IPGroups;
                // such ends are left out. A null FROM or TO id fails unboxing in these calls, and
                // the catch returns null for the whole read.
                IpGroup ipG1 = getIPGroupID(from_id);
                IpGroup ipG2 = getIPGroupID(to_id);
	            if (ipG1 != null)
	                ipGst.add(ipG1, 0);
	            if (ipG2 != null)
	                ipGst.add(ipG2,0);
		        // The BETWEEN group itself carries only its id and no ranges, so it adds nothing
		        // to the index. It sits in the set alongside its two ends.
		        IpGroup ipG = new IpGroup();
		        ipG.setId(ipgId);
				ipGst.add(ipG, 0);
            }

            return ipGst;
        }catch(Exception ee){
            // Any failure discards the whole set by returning null, which build treats as having
            // no configuration.
            ee.printStackTrace();
            return null;
        }
    }

    /**
	 * Method to query the IPv6-based configuration data of IP-Groups involving
	 * a BETWEEN reference.
	 * @ipGst - IP-Groups collection not involving between reference.
	 */
    public IpGroupSet selectIpv6BetConf(IpGroupSet ipGst, int ipgID)
    {
        // Mirrors the IPv4 variant with the families swapped: a FROM group with any IPv4 address,
        // range or network row causes the BETWEEN row to be skipped.
        SelectQuery sqry = new SelectQueryImpl(new Table("GrpIPBetween"));
        sqry.addSelectColumn(new Column(null, "*"));

        String[] pivot = {"IP_GROUP_ID"};

        sqry.setCriteria(new Criteria(new Column("GrpIPBetween", "IP_GROUP_STATE"), new Integer(0),
            QueryConstants.EQUAL));

        try{
            nflogger.info("IpGroupSession: Conf data SelectQuery - \r\n"+
                RelationalAPI.getInstance().getSelectSQL((Query)sqry));
        }catch(Exception qcex){
            nflogger.info("IpGroupSession: Conf data SelectQuery - "+sqry);
        }

        try{
            DataObject sqrydo = getPersistence().get(sqry);
            int size = sqrydo.size("GrpIPBetween");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: IPGroups Size       = "+size);
            size = sqrydo.size("GrpIPV6Address");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: GrpIPAddress Size   = "+size);
            size = sqrydo.size("GrpIPV6Range");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: GrpIPRange Size     = "+size);
            size = sqrydo.size("GrpIPV6Network");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: GrpIPNetwork Size   = "+size);
            size = sqrydo.size("GrpAppID");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: GrpAppID Size       = "+size);
            size = sqrydo.size("GrpInterfaceID");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: GrpInterfaceID Size = "+size);
            size = sqrydo.size("GrpDSCP");
            if(size == -1) size = 0;
            nflogger.info("IpGroupSession: GrpDSCP Size = " + size);
            Iterator i = sqrydo.getRows("GrpIPBetween");
            Row row = null;
            int cnt = 0;
            for(cnt = 0; i.hasNext(); cnt++)
            {
                row = (Row)i.next();
                if(row == null) continue;
                Integer ipgId = (Integer)row.get("IP_GROUP_ID");
                Integer from_id = (Integer)row.get("FROM_GROUP_ID");
                Integer to_id = (Integer)row.get("TO_GROUP_ID");
                Integer state  = (Integer)row.get("IP_GROUP_STATE");

                SelectQuery sqry1 = new SelectQueryImpl(new Table("GrpIPAddress"));
                sqry1.addSelectColumn(new Column(null, "*"));
                sqry1.setCriteria(new Criteria(new Column("GrpIPAddress", "IP_GROUP_ID"), from_id, QueryConstants.EQUAL));
                DataObject sqrydo1 = getPersistence().get(sqry1);
                Iterator j = null;
                j = sqrydo1.getRows("GrpIPAddress");
					if(j.hasNext()) continue;

                sqry1 = new SelectQueryImpl(new Table("GrpIPRange"));
                sqry1.addSelectColumn(new Column(null, "*"));
                sqry1.setCriteria(new Criteria(new Column("GrpIPRange", "IP_GROUP_ID"), from_id, QueryConstants.EQUAL));
                sqrydo1 = getPersistence().get(sqry1);
                j = sqrydo1.getRows("GrpIPRange");
					if(j.hasNext()) continue;

                sqry1 = new SelectQueryImpl(new Table("GrpIPNetwork"));
                sqry1.addSelectColumn(new Column(null, "*"));
                sqry1.setCriteria(new Criteria(new Column("GrpIPNetwork", "IP_GROUP_ID"), from_id, QueryConstants.EQUAL));
                sqrydo1 = getPersistence().get(sqry1);
                j = sqrydo1.getRows("GrpIPNetwork");
					if(j.hasNext()) continue;

                IpGroup ipG1 = getIPGroupID(from_id);
                IpGroup ipG2 = getIPGroupID(to_id);
	            // Unlike the IPv4 variant, each end is added only when containsRange reports that
	            // it has ranges.
	            if ((ipG1 != null) && (ipG1.containsRange()))
	                ipGst.add(ipG1, 0);
	            if ((ipG2 != null) && (ipG2.containsRange()))
	                ipGst.add(ipG2,0);
		        IpGroup ipG = new IpGroup();
		        ipG.setId(ipgId);
				ipGst.add(ipG, 0);
            }

            return ipGst;
        }catch(Exception ee){
            ee.printStackTrace();
            return null;
        }
    }

    /**
	 * Method to query the configuration query of an IP-Group.
	 * @ipgId - IP-Group identifier.
	 */
    public IpGroup getIPGroupID(int ipgId)
    {
        // Id 0 means no group. Otherwise the group is built from separate queries on every
        // membership table of both families, plus the application, interface and DSCP tables.
        // Name, description, speed and state are not read, and an id with no rows anywhere still
        // yields a group holding just its id.
        if(ipgId == 0) return null;
        try{ 
		 SelectQuery noqry = new SelectQueryImpl(new Table("No_Device_IPGroups"));           
		 noqry.addSelectColumn(new Column(null, "*"));
		 noqry.setCriteria(new Criteria(new Column("No_Device_IPGroups", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));      
	        DataObject nosqrydo = getPersistence().get(noqry);          
		 // Groups listed in No_Device_IPGroups yield null, matching the filter that the bulk
		 // readers apply to full reads.
		 if(!nosqrydo.isEmpty())
			return null;
            IpGroup ipG = new IpGroup();
            ipG.setId(ipgId);
            Iterator j = null;
            SelectQuery sqry = new SelectQueryImpl(new Table("GrpIPAddress"));
            sqry.addSelectColumn(new Column(null, "*"));
            sqry.setCriteria(new Criteria(new Column("GrpIPAddress", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
            DataObject sqrydo = getPersistence().get(sqry);
            j = sqrydo.getRows("GrpIPAddress");

            int subcnt;

            for(subcnt = 0; j.hasNext(); subcnt++)
            {
                Row subrow = (Row)j.next();
                if(subrow == null) continue;
                Long ip = (Long)subrow.get("ADDR_ID");
                Integer excl = (Integer)subrow.get("EXCL");

                if(ip == null) continue;
                IpRange ipR = new IpRange();
                ipR.setType(0);
                ipR.setIp(ip);
                if(excl != null){
                    ipR.setExcl(excl);
                    ipG.addIncludeCount(excl);
                }
                ipG.addRange(ipR);
            }
                        sqry = new SelectQueryImpl(new Table("GrpIPRange"));
                        sqry.addSelectColumn(new Column(null, "*"));
                        sqry.setCriteria(new Criteria(new Column("GrpIPRange", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
                        sqrydo = getPersistence().get(sqry);
	    j = sqrydo.getRows("GrpIPRange");
            for(subcnt = 0; j.hasNext(); subcnt++)
            {
                Row subrow = (Row)j.next();
                if(subrow == null) continue;
                Long sip = (Long)subrow.get("START_ADDR_ID");
                Long eip = (Long)subrow.get("END_ADDR_ID");
                Integer excl = (Integer)subrow.get("EXCL");

                if(sip == null || eip == null) continue;
                IpRange ipR = new IpRange();
                ipR.setType(1);
                ipR.setStartIp(sip);
                ipR.setEndIp(eip);                if(excl != null) {
                    ipR.setExcl(excl);
                    ipG.addIncludeCount(excl);
                }
                ipG.addRange(ipR);
            }
             sqry = new SelectQueryImpl(new Table("GrpIPNetwork"));
             sqry.addSelectColumn(new Column(null, "*"));
             sqry.setCriteria(new Criteria(new Column("GrpIPNetwork", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
             sqrydo = getPersistence().get(sqry);
             j = sqrydo.getRows("GrpIPNetwork");
             for(subcnt = 0; j.hasNext(); subcnt++) 
		     {
		         Row subrow = (Row)j.next();
                         if(subrow == null) continue;
                         Long nip = (Long)subrow.get("NETWORK_ADDR_ID");
                         Long mip = (Long)subrow.get("NETMASK_ADDR_ID");
                         Integer excl = (Integer)subrow.get("EXCL");

                         if(nip == null || mip == null) continue;
                         IpRange ipR = new IpRange();
                         ipR.setType(2);
                         ipR.setNetIp(nip); 
                         // The IPv4 mask is stored as read, while the IPv6 network rows below
                         // convert a prefix length through IPRangeServer.getMaskIpv6.
                         ipR.setMaskIp(mip);
                         if(excl != null) {
                             ipR.setExcl(excl); 
                             ipG.addIncludeCount(excl);
                         }
                         ipG.addRange(ipR); 
                     }

            sqry = new SelectQueryImpl(new Table("GrpIPV6Address"));
            sqry.addSelectColumn(new Column(null, "*"));
            sqry.setCriteria(new Criteria(new Column("GrpIPV6Address", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
            sqrydo = getPersistence().get(sqry);
            j = sqrydo.getRows("GrpIPV6Address");

            for(subcnt = 0; j.hasNext(); subcnt++)
            {
                Row subrow = (Row)j.next();
                if(subrow == null) continue;
                String ip = (String)subrow.get("ADDR_ID");
                Integer excl = (Integer)subrow.get("EXCL");

                if(ip == null) continue;
                Ipv6Range ipR = new Ipv6Range();
                ipR.setType(0);
                ipR.setIp(new Ipv6(ip));
                if(excl != null){
                    ipR.setExcl(excl);
                    ipG.addIncludeCount(excl);
                }
                ipG.addRange(ipR);
            }

            sqry = new SelectQueryImpl(new Table("GrpIPV6Range"));
            sqry.addSelectColumn(new Column(null, "*"));
            sqry.setCriteria(new Criteria(new Column("GrpIPV6Range", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
            sqrydo = getPersistence().get(sqry);
	    j = sqrydo.getRows("GrpIPV6Range");
            for(subcnt = 0; j.hasNext(); subcnt++)
            {


                Row subrow = (Row)j.next();
                if(subrow == null) continue;
                String sip = (String)subrow.get("START_ADDR_ID");
                String eip = (String)subrow.get("END_ADDR_ID");
                Integer excl = (Integer)subrow.get("EXCL");

                if(sip == null || eip == null) continue;
                Ipv6Range ipR = new Ipv6Range();
                ipR.setType(1);
                ipR.setStartIp(new Ipv6(sip));
                ipR.setEndIp(new Ipv6(eip));                if(excl != null) {
                    ipR.setExcl(excl);
                    ipG.addIncludeCount(excl);
                }
                ipG.addRange(ipR);
            }

             sqry = new SelectQueryImpl(new Table("GrpIPV6Network"));
             sqry.addSelectColumn(new Column(null, "*"));
             sqry.setCriteria(new Criteria(new Column("GrpIPV6Network", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
             sqrydo = getPersistence().get(sqry);
             j = sqrydo.getRows("GrpIPV6Network");

             for(subcnt = 0; j.hasNext(); subcnt++)
             {
                         Row subrow = (Row)j.next();
                         if(subrow == null) continue;
                         String nip = (String)subrow.get("NETWORK_ADDR_ID");
                         String mip = (String)subrow.get("NETMASK_ADDR_ID");
                         Integer excl = (Integer)subrow.get("EXCL");

                         if(nip == null || mip == null) continue;
                         Ipv6Range ipR = new Ipv6Range();
                         ipR.setType(2);
                         ipR.setNetIp(new Ipv6(nip));
                         // A non-numeric prefix length throws here, and the catch makes the whole
                         // call return null.
                         ipR.setMaskIp(new Ipv6(IPRangeServer.getMaskIpv6(Integer.parseInt(mip))));
                         if(excl != null) {
                             ipR.setExcl(excl);
                             ipG.addIncludeCount(excl);
                         }
                         ipG.addRange(ipR);
             }


            sqry = new SelectQueryImpl(new Table("GrpAppID"));
            sqry.addSelectColumn(new Column(null, "*"));
            sqry.setCriteria(new Criteria(new Column("GrpAppID", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
            sqrydo = getPersistence().get(sqry);
            j = sqrydo.getRows("GrpAppID");

            for(subcnt = 0; j.hasNext(); subcnt++)
            {
                Row subrow = (Row)j.next();
                if(subrow == null) continue;
                Integer appId = (Integer)subrow.get("APP_ID");

                if(appId == null) continue;
		        ipG.addApp(appId);
            }
            sqry = new SelectQueryImpl(new Table("GrpInterfaceID"));
            sqry.addSelectColumn(new Column(null, "*"));
            sqry.setCriteria(new Criteria(new Column("GrpInterfaceID", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
            sqrydo = getPersistence().get(sqry);
            j = sqrydo.getRows("GrpInterfaceID");

            for(subcnt = 0; j.hasNext(); subcnt++)
            {
                Row subrow = (Row)j.next();
                if(subrow == null) continue;
                Integer intfId = (Integer)subrow.get("INTERFACE_ID");

                if(intfId == null) continue;
		        ipG.addIntf(intfId);
            }

            sqry = new SelectQueryImpl(new Table("GrpDSCP"));
            sqry.addSelectColumn(new Column(null, "*"));
            sqry.setCriteria(new Criteria(new Column("GrpDSCP", "IP_GROUP_ID"), ipgId, QueryConstants.EQUAL));
            sqrydo = getPersistence().get(sqry);
            j = sqrydo.getRows("GrpDSCP");

            for (subcnt = 0; j.hasNext(); subcnt++) {
                Row subrow = (Row) j.next();
                if (subrow == null) {
                    continue;
                }
                Integer dscpPoint = (Integer) subrow.get("DSCP");

                if (dscpPoint == null) {
                    continue;
                }
                ipG.addDscp(dscpPoint);
            }

            return ipG;
        }catch(Exception ee){
            // Any query failure returns null, and the BETWEEN readers then leave that end out.
            ee.printStackTrace();
            return null;
        }
    }
    /**
     * Reads the Build_Number property in the UPGRADE9700 category. The flag turns true only when
     * its PARAMVALUE equals the literal compared below. No row leaves it false, and so does a row
     * with a null value, whose equals call throws and is caught.
     */
    private void set9800Upgraded() {
			try {
			String tableName = "System_Properties";
    		SelectQuery sqry = new SelectQueryImpl(new Table(tableName));
    		sqry.addSelectColumn(new Column(tableName,"PROP_ID"));
    		sqry.addSelectColumn(new Column(tableName,"PARAMETER"));
    		sqry.addSelectColumn(new Column(tableName,"PARAMVALUE"));
    		sqry.addSelectColumn(new Column(tableName,"CATEGORY"));
                sqry.setCriteria(new Criteria(new Column(
                      tableName, "PARAMETER"),new String("Build_Number"),
                QueryConstants.EQUAL)
               .and(new Criteria(new Column(
                      tableName, "CATEGORY"),new String("UPGRADE9700"),
                QueryConstants.EQUAL)));
            DataObject queryDataObj = getPersistence().get(sqry);

            Row row = queryDataObj.getRow(tableName);
            String oldBuildNo = "";

            if (row != null) {
                oldBuildNo = (String) row.get("PARAMVALUE");
            }
            if(!oldBuildNo.equals("") && oldBuildNo.equals("9700")) {
            	is9800Upgraded = true;
		}
		}catch(Exception e) {
				e.printStackTrace();
		
		}
    }
}
