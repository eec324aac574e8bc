/*
 * Turns per-poll IPSLA counters gathered in a CollectedInfo into rows of statistics tables, and
 * writes the configuration rows that set up a probe group and its probes. On the collection side,
 * storeData or storeDataForWan first builds a map from probe id to operation id and collector type
 * through getIPSLAValues and the probe lookup queries. Each probe then goes to a type-specific
 * populate method that reads its counters, checks them against the previous poll held in the
 * shared per-operation calculator map, writes rows, and removes the keys it read. Path-echo hops
 * first resolve hop, path and path-hop rows, so each hop gets its own id to store under. On the
 * configuration side, saveIpslaCommonSettings creates the source, collector, interface, schedule,
 * codec and threshold rows of a group, and saveNewIpslaProbeDetails then adds one probe with its
 * target to that group.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.IpslaMonitorBean;
import com.adventnet.wifi.mediation.beans.IpslaMonitorScheduler;
import com.adventnet.wifi.mediation.beans.IpslaReactionConfigBean;
import com.adventnet.wifi.mediation.beans.IpslaUDPEchoBean;
import com.adventnet.wifi.mediation.beans.IpslaVOIPJitterBean;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IPSLADataStorer
{
    /**
     * Lazily created singleton returned by getInstance; it is only assigned inside the static
     * synchronized getInstance, so the class lock guards it.
     */
    private static IPSLADataStorer handle = null;
    /**
     * Static flag set true at the start of each store pass and back to false once every probe of
     * the pass has been handled; an exception partway through goes to the catch and leaves it
     * true.
     */
    private static boolean rollBackData = false;
    public static boolean update = false; 
    /**
     * Map obtained once when the singleton is built, keyed by operation id, holding one
     * IpslaDataCalculator per operation that keeps the counters of the previous poll so the next
     * poll can be compared with them.
     */
    private Hashtable dataHash = IpslaDataCalculator.getDataHash();
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    
    /**
     * Builds the single instance on the first call; static synchronized so two threads calling
     * together for the first time cannot each create one.
     */
    public static synchronized IPSLADataStorer getInstance()
    {
        if ( handle == null )
        {
            handle = new IPSLADataStorer();
        }
        return handle;
    }
    /**
     * Entry point for one poll result of an agent: builds the probe map, stores each probe by its
     * collector type and returns the same CollectedInfo with the keys it consumed removed. Returns
     * at once, unchanged, when no IPSLA probe is found. Synchronized on the singleton, so passes
     * never interleave and the per-operation calculators in dataHash advance one pass at a time.
     */
    public synchronized CollectedInfo storeData(CollectedInfo colInfo)
    {
        // One timestamp for the whole pass, so every row written from this poll carries the same
        // COLLECTIONTIME whatever table it lands in.
        long currTime = System.currentTimeMillis();
        String agent = colInfo.getAgent();        
        // Keys are probe ids; each value holds OperationId, CollTypeId and, when the completions
        // counter was above zero, Instance. Path-echo entries carry srcProbeId and AllInstances as
        // well.
        Hashtable idHash = getIPSLAValues(colInfo,currTime);
        // Null means the poll held no polled data at all; empty means none of it was a completions
        // item of an IPSLA policy with a known probe.
        if( idHash == null || idHash.isEmpty())
        {
            return colInfo;
        }
        rollBackData = true;
        try
        {
            if( rollBackData )
            {
                Enumeration en = idHash.keys();
                while( en.hasMoreElements() )
                {
                    // Each entry was built by getIPSLAValues for this probe; a missing CollTypeId
                    // would fail on intValue and end the rest of the pass in the outer catch.
                    Long resultProbeId = (Long) en.nextElement();
                    HashMap oprnMap = (HashMap) idHash.get(resultProbeId);
                    Long resultOprnId = (Long) oprnMap.get("OperationId");
                    Integer resultCollTypeObj = (Integer) oprnMap.get("CollTypeId");
                    int resultCollType = resultCollTypeObj.intValue();            
                    nfLogger.finer("debug resultOprnId::"+resultOprnId+"debug resultCollType::"+resultCollType); 
                    String resultInstance = null;
                    // Dispatch on collector type; a type that matches none of the four branches is
                    // skipped without any log and its keys stay in the CollectedInfo.
                    if(resultCollType == IPSLADBUtil.UDP_ECHO_INT)
                    {
                        // For UDP echo the Instance is the operation id as text, or null when the
                        // completions counter was zero.
                        resultInstance = (String) oprnMap.get("Instance");
                        populateData(colInfo, agent, resultOprnId, resultInstance, resultProbeId, currTime);
                    }
                    else if(resultCollType == IPSLADBUtil.VOIP_JITTER_INT)
                    {
                        // VOIP and video read their ids from the entry themselves, so they get the
                        // whole map instead of separate values.
                        populateVoipJitterData(colInfo, oprnMap, resultProbeId, currTime);
                    }
                    else if( resultCollType == IPSLADBUtil.VIDEO_INT)
                    {
                        populateVideoData(colInfo, oprnMap, resultProbeId, currTime);
                    }
                    else if(resultCollType == IPSLADBUtil.PATH_ECHO_INT)
                    {
                        // Calls getPolledData for every key of the poll before the per-hop values
                        // are read by instance.
                        Enumeration e = colInfo.getKeys().elements();
                    
                        while(e.hasMoreElements())
                        {
                            String key = (String) e.nextElement();
                            colInfo.getPolledData(key);
                        }                        
     
                        // Source probe id from the trigger lookup; populatePathDetails uses it to
                        // find the source and target names for the path.
                        Long srcProbeId = (Long) oprnMap.get("srcProbeId");
                        // Key for the per-hop collect address: metric name, agent and an OID
                        // prefix ending in the operation id, joined by tabs; the value itself is
                        // then read per instance.
                        String statsCollAddress = "rttMonStatsCollectAddress"+"\t"+agent+"\t.1.3.6.1.4.1.9.9.42.1.3.2.1.8."+resultOprnId;
                        String statsCollectAddress = null;
                        // Each element is a dotted instance with at least three parts; parts two
                        // and three are the path index and the hop level.
                        Vector instanceVec = (Vector) oprnMap.get("AllInstances");
                        for(int j=0;j<instanceVec.size();j++)
                        {
                            String eachResultInstance = (String) instanceVec.elementAt(j);
                            Long pathEchoId = null;
                            // The address is read for the instance minus its last dotted part; for
                            // instance 5.2.3 the lookup uses 5.2, the path index is 2 and the hop
                            // level is 3.
                            statsCollectAddress = (String) colInfo.getValue(statsCollAddress, eachResultInstance.substring(0, eachResultInstance.lastIndexOf(".")));
                            StringTokenizer tokenizer = new StringTokenizer(eachResultInstance, ".");
                            tokenizer.nextToken();
                            String pathId = tokenizer.nextToken();
                            String hopLevel = tokenizer.nextToken();
                            // A failure resolving one hop is printed and leaves pathEchoId null,
                            // so that hop is skipped and the loop moves on to the next instance.
                            try
                            {
                                pathEchoId = populatePathDetails(srcProbeId, resultProbeId, statsCollectAddress, pathId, hopLevel);
                            }
                            catch(Exception e1)
                            {
                                e1.printStackTrace();
                            }
                            // The path-echo id takes the place of the probe id for the stored
                            // rows, so each hop of each path gets its own series.
                            if( pathEchoId != null )
                            {
                                Long newProbeId = pathEchoId;
                                populateData(colInfo, agent, resultOprnId, eachResultInstance, newProbeId, currTime);
                            }
                        }
                    }
                
                }
                rollBackData = false;
            }
            else
            {
                rollBackData = true;
            }
        }
        catch( Exception e)
        {
            // Any failure stops the rest of the pass; probes already handled keep the rows written
            // for them, and the CollectedInfo is still returned.
            e.printStackTrace();
        }
        return colInfo;            

    }
    /**
     * Same pass as storeData, but only UDP echo and path-echo probes are stored; VOIP jitter and
     * video entries found by getIPSLAValues are passed over, and their keys stay in the
     * CollectedInfo.
     */
    public synchronized CollectedInfo storeDataForWan(CollectedInfo colInfo)
    {
        long currTime = System.currentTimeMillis();
        String agent = colInfo.getAgent();        
        Hashtable idHash = getIPSLAValues(colInfo,currTime);
        if( idHash == null || idHash.isEmpty())
        {
            return colInfo;
        }
        rollBackData = true;
        try
        {
    
            if( rollBackData )
            {
                
                Enumeration en = idHash.keys();
                while( en.hasMoreElements() )
                {
                    // Same per-probe entry layout as in storeData, built by getIPSLAValues.
                    Long resultProbeId = (Long) en.nextElement();
                    HashMap oprnMap = (HashMap) idHash.get(resultProbeId);
                    Long resultOprnId = (Long) oprnMap.get("OperationId");
                    Integer resultCollTypeObj = (Integer) oprnMap.get("CollTypeId");
                    int resultCollType = resultCollTypeObj.intValue();
                    String resultInstance = null;
                    if(resultCollType == IPSLADBUtil.UDP_ECHO_INT)
                    {
                        resultInstance = (String) oprnMap.get("Instance");
                        populateData(colInfo, agent, resultOprnId, resultInstance, resultProbeId, currTime);
                    }
                    else if(resultCollType == IPSLADBUtil.PATH_ECHO_INT)
                    {
                        Enumeration e = colInfo.getKeys().elements();
                    
                        while(e.hasMoreElements())
                        {
                            String key = (String) e.nextElement();
                            colInfo.getPolledData(key);
                        }                        
     
                        Long srcProbeId = (Long) oprnMap.get("srcProbeId");
                        // Same tab-separated key form as in storeData, so both passes read the
                        // collect address the same way.
                        String statsCollAddress = "rttMonStatsCollectAddress"+"\t"+agent+"\t.1.3.6.1.4.1.9.9.42.1.3.2.1.8."+resultOprnId;
                        String statsCollectAddress = null;
                        Vector instanceVec = (Vector) oprnMap.get("AllInstances");
                        for(int j=0;j<instanceVec.size();j++)
                        {
                            String eachResultInstance = (String) instanceVec.elementAt(j);
                            Long pathEchoId = null;
                            statsCollectAddress = (String) colInfo.getValue(statsCollAddress, eachResultInstance.substring(0, eachResultInstance.lastIndexOf(".")));
                            StringTokenizer tokenizer = new StringTokenizer(eachResultInstance, ".");
                            tokenizer.nextToken();
                            String pathId = tokenizer.nextToken();
                            String hopLevel = tokenizer.nextToken();
                            try
                            {
                                // As in storeData, a failure for one hop is printed and only that
                                // hop is skipped.
                                pathEchoId = populatePathDetails(srcProbeId, resultProbeId, statsCollectAddress, pathId, hopLevel);
                            }
                            catch(Exception e1)
                            {
                                e1.printStackTrace();
                            }
                            if( pathEchoId != null )
                            {
                                Long newProbeId = pathEchoId;
                                populateData(colInfo, agent, resultOprnId, eachResultInstance, newProbeId, currTime);
                            }
                        }
                    }
                
                }
                rollBackData = false;
            }
            else
            {
                rollBackData = true;
            }
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }
        return colInfo;            

    }
    /**
     * Stores one UDP echo probe or one path-echo hop: reads the rttMonStats counters, passes them
     * through the calculator held for this operation, writes round-trip, error and total rows
     * under resultProbeId, then removes the keys it read. The first poll of an operation only
     * records a baseline and writes nothing.
     */
    private void populateData(CollectedInfo colInfo, String agent, Long resultOprnId, String resultInstance, Long resultProbeId, long currTime)
    {
        // Every key is the metric name with the operation id appended, the same form
        // getIPSLAValues uses for the completions counter; operation 12 gives
        // rttMonStatsCaptureCompletions12.
        String statsCompletions = "rttMonStatsCaptureCompletions"+resultOprnId;
        String statsOverThreshold = "rttMonStatsCaptureOverThresholds"+resultOprnId;
        String statsSumCompTime = "rttMonStatsCaptureSumCompletionTime"+resultOprnId;
        String statsSumCompTim2Low = "rttMonStatsCaptureSumCompletionTime2Low"+resultOprnId;
        String statsSumCompTime2High = "rttMonStatsCaptureSumCompletionTime2High"+resultOprnId;
        String statsSumCompTimeMax = "rttMonStatsCaptureCompletionTimeMax"+resultOprnId;
        String statsSumCompTimeMin = "rttMonStatsCaptureCompletionTimeMin"+resultOprnId;
        String statsCollNumDisConnect = "rttMonStatsCollectNumDisconnects"+resultOprnId;
        String statsCollTimeout = "rttMonStatsCollectTimeouts"+resultOprnId;
        String statsCollBusies = "rttMonStatsCollectBusies"+resultOprnId;
        String statsCollDrops = "rttMonStatsCollectDrops"+resultOprnId;
        String statsCollSeqErr = "rttMonStatsCollectSequenceErrors"+resultOprnId;
        String statsCollAddress = "rttMonStatsCollectAddress" + resultOprnId;
        String statsTotElapsedTime = "rttMonStatsTotalsElapsedTime"+resultOprnId;
        String statsCollVerErr = "rttMonStatsVerifyErrors"+resultOprnId;
        String statsInitiations = "rttMonStatsTotalsInitiations"+resultOprnId;
        Integer statsCaptureCompletions = null;
        Integer statsCaptureOverThresholds = null;
        Long statsCaptureSumCompletionTime = null;
        Long statsCaptureSumCompletionTime2Low = null;
        Long statsCaptureSumCompletionTime2High = null;
        Long statsCaptureSumCompletionMax = null;
        Long statsCaptureSumCompletionMin = null;
        Integer statsCollectNumDisconnets = null;
        Integer statsCollectTimeouts = null;
        Integer statsCollectBusies = null;
        Integer statsCollectDrops = null;
        Integer statsCollectSequenceErrors = null;
        Integer statsCollectVerifyErrors = null;
        Object statsTotalsElapsedTime = null;

        Hashtable newHash = colInfo.getMainHash();
        Hashtable oldHash = new Hashtable();
        // Calculator for this operation, keyed by operation id, so the baseline carries over from
        // one pass to the next.
        IpslaDataCalculator specificSIDInstance = (IpslaDataCalculator) dataHash.get(new Long(resultOprnId.longValue()));
        boolean doStoreData = false;
        boolean stopStoreData = false;
        // First sight of this operation: the current hash becomes the baseline and doStoreData
        // stays false, so this poll writes no rows.
        if (specificSIDInstance == null)
        {
            specificSIDInstance = new IpslaDataCalculator(newHash);
            dataHash.put(new Long(resultOprnId.longValue()), specificSIDInstance);
            doStoreData = false;
        }
        else
        {
            // Later polls: the previous hash is read before the current one replaces it, so
            // oldHash holds the last poll and the calculator keeps this one for the next pass.
            // Swapping these two calls would compare a poll with itself.
            oldHash = specificSIDInstance.getPreviousHashValues();
            specificSIDInstance.setCurrentHashValues(newHash);
            doStoreData = true;
        }
        statsTotalsElapsedTime = colInfo.getValue(statsTotElapsedTime); 
        Long statsTotalsInitiations = new Long(0);
        Long oldStatsTotalInitiations = new Long(0);
        // Values arrive as objects and are parsed through their text form. On the first poll
        // oldHash is empty, its lookup yields null, the text null fails to parse and the old count
        // stays 0 while the current count keeps its parsed value; a missing current value leaves
        // both at 0.
        try{
            statsTotalsInitiations = new Long(Long.parseLong(colInfo.getValue(statsInitiations)+""));
            oldStatsTotalInitiations = new Long(Long.parseLong(oldHash.get(statsInitiations)+""));
        }
        catch(Exception ee){
            nfLogger.finer("Error: could not get value of total statsInitiations in WAN");
        }
        // canDoCalculation, given the previous and current initiation totals, decides whether the
        // counters below are replaced through the calculator; when it returns false the polled
        // values are stored as read.
        boolean doCalculation = specificSIDInstance.canDoCalculation(oldStatsTotalInitiations, statsTotalsInitiations);
        // The casts require each counter to arrive as the declared Integer or Long; a value of
        // another type is printed and leaves that variable and every later one in the block at
        // null.
        try
            {
                statsCaptureCompletions = (Integer) colInfo.getValue(statsCompletions);
                statsCaptureOverThresholds = (Integer) colInfo.getValue(statsOverThreshold);
                statsCaptureSumCompletionTime = (Long) colInfo.getValue(statsSumCompTime);
                statsCaptureSumCompletionTime2Low = (Long) colInfo.getValue(statsSumCompTim2Low);
                statsCaptureSumCompletionTime2High = (Long) colInfo.getValue(statsSumCompTime2High);
                statsCaptureSumCompletionMax = (Long) colInfo.getValue(statsSumCompTimeMax);
                statsCaptureSumCompletionMin = (Long) colInfo.getValue(statsSumCompTimeMin);

                statsCollectNumDisconnets = (Integer) colInfo.getValue(statsCollNumDisConnect);
                statsCollectTimeouts = (Integer) colInfo.getValue(statsCollTimeout);
                statsCollectBusies = (Integer) colInfo.getValue(statsCollBusies);
                statsCollectDrops = (Integer) colInfo.getValue(statsCollDrops);
                statsCollectSequenceErrors = (Integer) colInfo.getValue(statsCollSeqErr);
                statsCollectVerifyErrors = (Integer) colInfo.getValue(statsCollVerErr);
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
            nfLogger.log(Level.FINER, "Debug WAN before doCalculation {0}", doCalculation);
            nfLogger.log(Level.FINER, "Debug WAN before statsTotalsInitiations {0}", statsTotalsInitiations);
            nfLogger.log(Level.FINER, "Debug WAN before oldStatsTotalInitiations {0}", oldStatsTotalInitiations);
            nfLogger.log(Level.FINER, "Debug WAN before statsCaptureCompletions {0}", statsCaptureCompletions);
            nfLogger.log(Level.FINER, "Debug WAN before statsCaptureOverThresholds {0}", statsCaptureOverThresholds);
            nfLogger.log(Level.FINER, "Debug WAN before statsCollectNumDisconnets {0}", statsCollectNumDisconnets);
            nfLogger.log(Level.FINER, "Debug WAN before statsCollectTimeouts {0}", statsCollectTimeouts);
            nfLogger.log(Level.FINER, "Debug WAN before statsCollectBusies {0}", statsCollectBusies);
            nfLogger.log(Level.FINER, "Debug WAN before statsCollectDrops {0}", statsCollectDrops);
            nfLogger.log(Level.FINER, "Debug WAN before statsCollectSequenceErrors {0}", statsCollectSequenceErrors);

            // Each counter goes to the calculator with the previous hash and its own key, and the
            // result replaces the polled value; the min and max completion times are not passed
            // and are stored as polled.
            if( doCalculation )
            {
                statsCaptureOverThresholds = specificSIDInstance.getIntegerValues(oldHash, statsOverThreshold, statsCaptureOverThresholds);
                statsCaptureCompletions = specificSIDInstance.getIntegerValues(oldHash, statsCompletions, statsCaptureCompletions);
                statsCaptureSumCompletionTime = specificSIDInstance.getLongValues(oldHash, statsSumCompTime, statsCaptureSumCompletionTime);
                statsCaptureSumCompletionTime2Low = specificSIDInstance.getLongValues(oldHash, statsSumCompTim2Low, statsCaptureSumCompletionTime2Low);
                statsCaptureSumCompletionTime2High = specificSIDInstance.getLongValues(oldHash, statsSumCompTime2High, statsCaptureSumCompletionTime2High);
                statsCollectNumDisconnets = specificSIDInstance.getIntegerValues(oldHash, statsCollNumDisConnect, statsCollectNumDisconnets);
                statsCollectTimeouts = specificSIDInstance.getIntegerValues(oldHash, statsCollTimeout, statsCollectTimeouts);
                statsCollectBusies = specificSIDInstance.getIntegerValues(oldHash, statsCollBusies, statsCollectBusies);
                statsCollectDrops = specificSIDInstance.getIntegerValues(oldHash, statsCollDrops, statsCollectDrops);
                statsCollectSequenceErrors = specificSIDInstance.getIntegerValues(oldHash, statsCollSeqErr, statsCollectSequenceErrors);
                statsCollectVerifyErrors = specificSIDInstance.getIntegerValues(oldHash, statsCollVerErr, statsCollectVerifyErrors);
                if ( statsTotalsInitiations != oldStatsTotalInitiations )
                {
                    statsTotalsInitiations = statsTotalsInitiations - oldStatsTotalInitiations;
                }
            }
            if( statsTotalsInitiations == oldStatsTotalInitiations )
            {
                int i = -1;
            }
            nfLogger.log(Level.FINER, "Debug WAN after doCalculation {0}", doCalculation);
            nfLogger.log(Level.FINER, "Debug WAN after statsTotalsInitiations {0}", statsTotalsInitiations);
            nfLogger.log(Level.FINER, "Debug WAN after oldStatsTotalInitiations {0}", oldStatsTotalInitiations);
            nfLogger.log(Level.FINER, "Debug WAN after statsCaptureCompletions {0}", statsCaptureCompletions);
            nfLogger.log(Level.FINER, "Debug WAN after statsCaptureOverThresholds {0}", statsCaptureOverThresholds);
            nfLogger.log(Level.FINER, "Debug WAN after statsCollectNumDisconnets {0}", statsCollectNumDisconnets);
            nfLogger.log(Level.FINER, "Debug WAN after statsCollectTimeouts {0}", statsCollectTimeouts);
            nfLogger.log(Level.FINER, "Debug WAN after statsCollectBusies {0}", statsCollectBusies);
            nfLogger.log(Level.FINER, "Debug WAN after statsCollectDrops {0}", statsCollectDrops);
            nfLogger.log(Level.FINER, "Debug WAN after statsCollectSequenceErrors {0}", statsCollectSequenceErrors);
            try
            {
                // Rows are written only once this operation has a baseline from an earlier poll.
                if( doStoreData && !stopStoreData ) {
                    // The three writes run in order and share one catch; if the round-trip insert
                    // throws, the error and total rows for this poll are not written either.
                    populateRoundTripTime(resultProbeId, statsCaptureCompletions, statsCaptureSumCompletionTime, statsCaptureSumCompletionTime2Low, statsCaptureSumCompletionTime2High, statsCaptureSumCompletionMax, statsCaptureSumCompletionMin, currTime);
                    populateErrors(resultProbeId, statsCollectNumDisconnets, statsCollectTimeouts, statsCollectBusies, statsCollectDrops, statsCollectSequenceErrors, statsCollectVerifyErrors, currTime);
                    populateTotalStatistics(resultProbeId, statsCaptureOverThresholds, statsCaptureCompletions, statsTotalsInitiations, currTime);
                }

            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
            // Runs after the store attempt whatever its outcome, dropping from the CollectedInfo
            // each key this method looked up, including the collect address and elapsed time.
            colInfo.removePolledData(statsCollAddress);
            colInfo.removePolledData(statsCompletions);
            colInfo.removePolledData(statsOverThreshold);
            colInfo.removePolledData(statsSumCompTime);
            colInfo.removePolledData(statsSumCompTim2Low);
            colInfo.removePolledData(statsSumCompTime2High);
            colInfo.removePolledData(statsSumCompTimeMax);
            colInfo.removePolledData(statsSumCompTimeMin);
            colInfo.removePolledData(statsCollNumDisConnect);
            colInfo.removePolledData(statsCollTimeout);
            colInfo.removePolledData(statsCollBusies);
            colInfo.removePolledData(statsCollDrops);
            colInfo.removePolledData(statsCollSeqErr);
            colInfo.removePolledData(statsTotElapsedTime);
            colInfo.removePolledData(statsInitiations);
    }
    /**
     * Stores one VOIP jitter probe: reads the rttMonJitterStats counters keyed by metric plus
     * operation id, passes the counters and sums through the per-operation calculator, zeroes min
     * and max values whose sample count is zero, derives successful operations, and writes four
     * jitter rows plus a totals row under probeId. As in populateData, the first poll of an
     * operation only sets the baseline.
     */
    private void populateVoipJitterData(CollectedInfo colInfo,HashMap oprnMap, Long probeId, long currTime)
    {
        colInfo.getAgent();
        // resultInstance holds the operation id and is the suffix of every key below; resultOprnId
        // holds the Instance text from the probe entry.
        Long resultInstance = (Long) oprnMap.get("OperationId");
        String resultCollType = oprnMap.get("CollTypeId")+"";
        String resultOprnId = (String) oprnMap.get("Instance");
        
        String statsCompletions="rttMonJitterStatsCompletions"+resultInstance;
        String statsOverThreshold="rttMonJitterStatsOverThresholds"+resultInstance;
        String statsSumCompTime="rttMonJitterStatsRTTSum"+resultInstance;
        String statsNumOfRTT = "rttMonJitterStatsNumOfRTT"+resultInstance;
        String statsMinRTT = "rttMonJitterStatsRTTMin"+resultInstance;
        String statsMaxRTT = "rttMonJitterStatsRTTMax"+resultInstance;
        String statsJitterAtSender = "rttMonJitterStatsIAJIn"+resultInstance;
        String statsJitterAtResponder = "rttMonJitterStatsIAJOut"+resultInstance;
        String statsJitterAvgDSandSD = "rttMonJitterStatsAvgJitter"+resultInstance;
        String statsMinOfMOS = "rttMonJitterStatsMinOfMOS"+resultInstance;
        String statsMaxOfMOS = "rttMonJitterStatsMaxOfMOS"+resultInstance;
        String statsAvgJitterSD = "rttMonJitterStatsAvgJitterSD"+resultInstance;
        String statsAvgJitterDS = "rttMonJitterStatsAvgJitterDS"+resultInstance;
        String statsPacketLossSD = "rttMonJitterStatsPacketLossSD"+resultInstance;
        String statsOWMinSDNew = "rttMonJitterStatsOWMinSDNew"+resultInstance;
        String statsOWMaxSDNew = "rttMonJitterStatsOWMaxSDNew"+resultInstance;
        String statsOWSumSD = "rttMonJitterStatsOWSumSD"+resultInstance;
        String statsNumOfOW = "rttMonJitterStatsNumOfOW"+resultInstance;
        String statsNumOfPositivesSD= "rttMonJitterStatsNumOfPositivesSD"+resultInstance;
        String statsSumOfPositivesSD= "rttMonJitterStatsSumOfPositivesSD"+resultInstance;
        String statsNumOfNegativesSD= "rttMonJitterStatsNumOfNegativesSD"+resultInstance;
        String statsSumOfNegativesSD= "rttMonJitterStatsSumOfNegativesSD"+resultInstance;
        String statsMinOfPositivesSD= "rttMonJitterStatsMinOfPositivesSD"+resultInstance;
        String statsMaxOfPositivesSD= "rttMonJitterStatsMaxOfPositivesSD"+resultInstance;
        String statsMinOfNegativesSD= "rttMonJitterStatsMinOfNegativesSD"+resultInstance;
        String statsMaxOfNegativesSD= "rttMonJitterStatsMaxOfNegativesSD"+resultInstance;
        String statsPacketLossDS = "rttMonJitterStatsPacketLossDS"+resultInstance;
        String statsOWMinDSNew = "rttMonJitterStatsOWMinDSNew"+resultInstance;
        String statsOWMaxDSNew = "rttMonJitterStatsOWMaxDSNew"+resultInstance;
        String statsOWSumDS ="rttMonJitterStatsOWSumDS"+resultInstance;
        String statsNumOfPositivesDS= "rttMonJitterStatsNumOfPositivesDS"+resultInstance;
        String statsSumOfPositivesDS= "rttMonJitterStatsSumOfPositivesDS"+resultInstance;
        String statsNumOfNegativesDS= "rttMonJitterStatsNumOfNegativesDS"+resultInstance;
        String statsSumOfNegativesDS= "rttMonJitterStatsSumOfNegativesDS"+resultInstance;
        String statsMinOfPositivesDS= "rttMonJitterStatsMinOfPositivesDS"+resultInstance;
        String statsMaxOfPositivesDS= "rttMonJitterStatsMaxOfPositivesDS"+resultInstance;
        String statsMinOfNegativesDS= "rttMonJitterStatsMinOfNegativesDS"+resultInstance;
        String statsMaxOfNegativesDS= "rttMonJitterStatsMaxOfNegativesDS"+resultInstance;
        String statsPacOutOfSequence = "rttMonJitterStatsPacketOutOfSequence"+resultInstance;
        String statsPacketMIA = "rttMonJitterStatsPacketMIA"+resultInstance;
        String statsPacketLateArrival = "rttMonJitterStatsPacketLateArrival"+resultInstance;
        String statsError = "rttMonJitterStatsError"+resultInstance;
        String statsBusies = "rttMonJitterStatsBusies"+resultInstance;
        // The initiations key uses the rttMonStats name, the same one populateData and
        // populateVideoData read, not a jitter-specific name.
        String statsInitiations = "rttMonStatsTotalsInitiations"+resultInstance;
        Hashtable newHash = colInfo.getMainHash();
        Hashtable oldHash = new Hashtable();
        // Same baseline handling as populateData: no calculator means this is the first poll for
        // the operation and no rows are written.
        IpslaDataCalculator specificSIDInstance = (IpslaDataCalculator) dataHash.get(new Long(resultInstance.longValue()));
        boolean doStoreData = false;
        boolean stopStoreData = false;
        if (specificSIDInstance == null)
        {
            specificSIDInstance = new IpslaDataCalculator(newHash);
                dataHash.put(new Long(resultInstance.longValue()), specificSIDInstance);
                doStoreData = false;
            }
            else
            {
                oldHash = specificSIDInstance.getPreviousHashValues();
                specificSIDInstance.setCurrentHashValues(newHash);
                doStoreData = true;
            }
            Long oldStatsTotalInitiations = new Long(0);
            Long statsTotalInitiations = new Long(0);
            
            // Same parsing as populateData: on a first poll the old total stays 0 because the
            // empty oldHash yields null.
            try{
                statsTotalInitiations = new Long(Long.parseLong(colInfo.getValue(statsInitiations)+""));
                oldStatsTotalInitiations = new Long(Long.parseLong(oldHash.get(statsInitiations)+""));
            }catch(Exception ee){
                nfLogger.finer("Error: could not get value of total statsInitiations in VOIP");
            }           
            boolean doCalculation = specificSIDInstance.canDoCalculation(oldStatsTotalInitiations, statsTotalInitiations);

            // The casts require Long values; these reads are outside any try, so a value of
            // another type ends the method before any key is removed and the exception reaches the
            // catch in storeData.
            Long statsJitterOverThresholds = (Long)colInfo.getValue(statsOverThreshold);
            Long statsJitterRttSum = (Long)colInfo.getValue(statsSumCompTime);
            Long statsJitterNumRttCompletions = (Long)colInfo.getValue(statsNumOfRTT);
            Long statsJitterMinRtt = (Long)colInfo.getValue(statsMinRTT);
            Long statsJitterMaxRtt = (Long)colInfo.getValue(statsMaxRTT);
            Long statsInterarriavalJitterIn = (Long)colInfo.getValue(statsJitterAtSender);
            Long statsInterarriavalJitterOut = (Long)colInfo.getValue(statsJitterAtResponder);
            Long statsAvgJitter = (Long)colInfo.getValue(statsJitterAvgDSandSD);
            Long statsCaptureAvgJitterSD = (Long) colInfo.getValue(statsAvgJitterSD);
            Long statsCaptureAvgJitterDS = (Long) colInfo.getValue(statsAvgJitterDS);
            Long statsCaptureMinOfMOS = (Long) colInfo.getValue(statsMinOfMOS);
            Long statsCaptureMaxOfMOS = (Long) colInfo.getValue(statsMaxOfMOS);        
            Long statsCapturePacketLossSD=(Long) colInfo.getValue(statsPacketLossSD);
            Long statsCaptureOWMinSDNew = (Long) colInfo.getValue(statsOWMinSDNew);
            Long statsCaptureOWMaxSDNew = (Long) colInfo.getValue(statsOWMaxSDNew);
            Long statsCaptureOWSumSDNew = (Long) colInfo.getValue(statsOWSumSD);
            Long statsCaptureNumOfOW = (Long) colInfo.getValue(statsNumOfOW);
            Long statsCaptureNumOfPositivesSD = (Long) colInfo.getValue(statsNumOfPositivesSD);
            Long statsCaptureSumOfPositivesSD = (Long) colInfo.getValue(statsSumOfPositivesSD);
            Long statsCaptureNumOfNegativesSD = (Long) colInfo.getValue(statsNumOfNegativesSD);
            Long statsCaptureSumOfNegativesSD = (Long) colInfo.getValue(statsSumOfNegativesSD);
            Long statsCaptureMinOfPositivesSD = (Long) colInfo.getValue(statsMinOfPositivesSD);
            Long statsCaptureMaxOfPositivesSD = (Long) colInfo.getValue(statsMaxOfPositivesSD);
            Long statsCaptureMinOfNegativesSD = (Long) colInfo.getValue(statsMinOfNegativesSD);
            Long statsCaptureMaxOfNegativesSD = (Long) colInfo.getValue(statsMaxOfNegativesSD);
            Long statsCapturePacketLossDS=(Long) colInfo.getValue(statsPacketLossDS);
            Long statsCaptureOWMinDSNew = (Long) colInfo.getValue(statsOWMinDSNew);
            Long statsCaptureOWMaxDSNew = (Long) colInfo.getValue(statsOWMaxDSNew);
            Long statsCaptureOWSumDSNew = (Long) colInfo.getValue(statsOWSumDS);
            Long statsCaptureNumOfPositivesDS = (Long)colInfo.getValue(statsNumOfPositivesDS);
            Long statsCaptureSumOfPositivesDS = (Long)colInfo.getValue(statsSumOfPositivesDS);
            Long statsCaptureNumOfNegativesDS = (Long)colInfo.getValue(statsNumOfNegativesDS);
            Long statsCaptureSumOfNegativesDS = (Long)colInfo.getValue(statsSumOfNegativesDS);
            Long statsCaptureMinOfPositivesDS = (Long)colInfo.getValue(statsMinOfPositivesDS);
            Long statsCaptureMaxOfPositivesDS = (Long)colInfo.getValue(statsMaxOfPositivesDS);
            Long statsCaptureMinOfNegativesDS = (Long)colInfo.getValue(statsMinOfNegativesDS);
            Long statsCaptureMaxOfNegativesDS = (Long)colInfo.getValue(statsMaxOfNegativesDS);
            Long statsCapturePacketOutOfSequence=(Long)colInfo.getValue(statsPacOutOfSequence);
            Long statsCapturePacketMIA = (Long)colInfo.getValue(statsPacketMIA);
            Long statsCapturePacketLateArrival = (Long)colInfo.getValue(statsPacketLateArrival);
            Long statsCaptureError = (Long)colInfo.getValue(statsError);
            Long statsCaptureBusies = (Long)colInfo.getValue(statsBusies);

            nfLogger.finest("Debug voip before doCalculation == "+doCalculation);
            nfLogger.finest("Debug voip before statsTotalInitiations == "+statsTotalInitiations);
            nfLogger.finest("Debug voip before OldStatsTotalInitiations == "+oldStatsTotalInitiations);
            nfLogger.finest("Debug voip before statsCaptureError == "+statsCaptureError);
            nfLogger.finest("Debug voip before statsCaptureBusies == "+statsCaptureBusies);
            nfLogger.finest("Debug voip before statsJitterNumRttCompletions == "+statsJitterNumRttCompletions);
            nfLogger.finest("Debug voip before statsCapturePacketLossSD == "+statsCapturePacketLossSD);
            nfLogger.finest("Debug voip before statsCaptureOWSumSDNew == "+statsCaptureOWSumSDNew);
            nfLogger.finest("Debug voip before statsCaptureNumOfOW == "+statsCaptureNumOfOW);
            nfLogger.finest("Debug voip before statsCaptureNumOfPositivesSD == "+statsCaptureNumOfPositivesSD);
            nfLogger.finest("Debug voip before statsCaptureSumOfPositivesSD == "+statsCaptureSumOfPositivesSD);
            nfLogger.finest("Debug voip before statsCaptureOWSumDSNew == "+statsCaptureOWSumDSNew);
            nfLogger.finest("Debug voip before statsCapturePacketOutOfSequence == "+statsCapturePacketOutOfSequence);
            nfLogger.finest("Debug voip before statsCapturePacketLateArrival == "+statsCapturePacketLateArrival);
            nfLogger.finest("Debug voip before statsCaptureNumOfPositivesDS == "+statsCaptureNumOfPositivesDS);
            nfLogger.finest("Debug voip before statsCaptureSumOfPositivesDS == "+statsCaptureSumOfPositivesDS);
            
            // Only counts, sums, losses and error counters go through the calculator; min, max,
            // average jitter, inter-arrival jitter and MOS values are stored as polled.
            if( doCalculation )
            {
                statsJitterOverThresholds = specificSIDInstance.getLongValues(oldHash, statsOverThreshold, statsJitterOverThresholds);
                statsJitterRttSum = specificSIDInstance.getLongValues(oldHash, statsSumCompTime, statsJitterRttSum);
                statsJitterNumRttCompletions = specificSIDInstance.getLongValues(oldHash, statsNumOfRTT, statsJitterNumRttCompletions);
                                
                statsCapturePacketLossSD = specificSIDInstance.getLongValues(oldHash, statsPacketLossSD, statsCapturePacketLossSD);
                statsCaptureOWSumSDNew = specificSIDInstance.getLongValues(oldHash, statsOWSumSD, statsCaptureOWSumSDNew);
                statsCaptureNumOfOW = specificSIDInstance.getLongValues(oldHash, statsNumOfOW, statsCaptureNumOfOW);
                statsCaptureNumOfPositivesSD = specificSIDInstance.getLongValues(oldHash, statsNumOfPositivesSD, statsCaptureNumOfPositivesSD);
                statsCaptureSumOfPositivesSD = specificSIDInstance.getLongValues(oldHash, statsSumOfPositivesSD, statsCaptureSumOfPositivesSD);
                statsCaptureNumOfNegativesSD = specificSIDInstance.getLongValues(oldHash, statsNumOfNegativesSD, statsCaptureNumOfNegativesSD);
                statsCaptureSumOfNegativesSD = specificSIDInstance.getLongValues(oldHash, statsSumOfNegativesSD, statsCaptureSumOfNegativesSD);
                statsCapturePacketLossDS = specificSIDInstance.getLongValues(oldHash, statsPacketLossDS, statsCapturePacketLossDS);
                statsCaptureOWSumDSNew = specificSIDInstance.getLongValues(oldHash, statsOWSumDS, statsCaptureOWSumDSNew);
                statsCaptureNumOfPositivesDS = specificSIDInstance.getLongValues(oldHash, statsNumOfPositivesDS, statsCaptureNumOfPositivesDS);
                statsCaptureSumOfPositivesDS = specificSIDInstance.getLongValues(oldHash, statsSumOfPositivesDS, statsCaptureSumOfPositivesDS);
                statsCaptureNumOfNegativesDS = specificSIDInstance.getLongValues(oldHash, statsNumOfNegativesDS, statsCaptureNumOfNegativesDS);
                statsCaptureSumOfNegativesDS = specificSIDInstance.getLongValues(oldHash, statsSumOfNegativesDS, statsCaptureSumOfNegativesDS);
                statsCapturePacketOutOfSequence = specificSIDInstance.getLongValues(oldHash, statsPacOutOfSequence , statsCapturePacketOutOfSequence);
                statsCapturePacketMIA = specificSIDInstance.getLongValues(oldHash, statsPacketMIA , statsCapturePacketMIA);
                statsCapturePacketLateArrival = specificSIDInstance.getLongValues(oldHash, statsPacketLateArrival , statsCapturePacketLateArrival);
                statsCaptureError = specificSIDInstance.getLongValues(oldHash, statsError , statsCaptureError);
                statsCaptureBusies = specificSIDInstance.getLongValues(oldHash, statsBusies , statsCaptureBusies);
                if ( statsTotalInitiations != oldStatsTotalInitiations )
                {
                   statsTotalInitiations = statsTotalInitiations - oldStatsTotalInitiations;
                }
            }
            // With no one-way samples, the one-way min and max of both directions are stored as 0;
            // the one count is shared by both directions.
            if( statsCaptureNumOfOW.longValue() == 0 )
            {
                statsCaptureOWMinSDNew = new Long(0);
                statsCaptureOWMaxSDNew = new Long(0);
                statsCaptureOWMinDSNew = new Long(0);
                statsCaptureOWMaxDSNew = new Long(0);
            }
            if( statsJitterNumRttCompletions.longValue() == 0 )
            {
                statsJitterMinRtt = new Long(0);
                statsJitterMaxRtt = new Long(0);
            }
            // With no positive source-to-destination samples, the positive min and max of both
            // directions and all three average jitter values are set to 0, not only the
            // source-to-destination ones.
            if( statsCaptureNumOfPositivesSD.longValue() == 0 )
            {
                statsCaptureMinOfPositivesSD = new Long(0);
                statsCaptureMaxOfPositivesSD = new Long(0);
                statsCaptureMinOfPositivesDS = new Long(0);
                statsCaptureMaxOfPositivesDS = new Long(0);
                statsCaptureAvgJitterSD = new Long(0);
                statsCaptureAvgJitterDS = new Long(0);
                statsAvgJitter = new Long(0);
            }
            // Likewise, no negative source-to-destination samples set the negative min and max of
            // both directions to 0.
            if( statsCaptureNumOfNegativesSD.longValue() == 0 )
            {
                statsCaptureMinOfNegativesSD = new Long(0);
                statsCaptureMaxOfNegativesSD = new Long(0);
                statsCaptureMinOfNegativesDS = new Long(0);
                statsCaptureMaxOfNegativesDS = new Long(0);
            }
            if( statsTotalInitiations == oldStatsTotalInitiations )
            {
                stopStoreData = true;
            }
            nfLogger.finest("Debug voip after doCalculation == "+doCalculation);
            nfLogger.finest("Debug voip after statsTotalInitiations == "+statsTotalInitiations);
            nfLogger.finest("Debug voip after OldStatsTotalInitiations == "+oldStatsTotalInitiations);
            nfLogger.finest("Debug voip after statsCaptureError == "+statsCaptureError);
            nfLogger.finest("Debug voip after statsCaptureBusies == "+statsCaptureBusies);
            nfLogger.finest("Debug voip after statsJitterNumRttCompletions == "+statsJitterNumRttCompletions);
            nfLogger.finest("Debug voip after statsCapturePacketLossSD == "+statsCapturePacketLossSD);
            nfLogger.finest("Debug voip after statsCaptureOWSumSDNew == "+statsCaptureOWSumSDNew);
            nfLogger.finest("Debug voip after statsCaptureNumOfOW == "+statsCaptureNumOfOW);
            nfLogger.finest("Debug voip after statsCaptureNumOfPositivesSD == "+statsCaptureNumOfPositivesSD);
            nfLogger.finest("Debug voip after statsCaptureSumOfPositivesSD == "+statsCaptureSumOfPositivesSD);
            nfLogger.finest("Debug voip after statsCaptureOWSumDSNew == "+statsCaptureOWSumDSNew);
            nfLogger.finest("Debug voip after statsCapturePacketOutOfSequence == "+statsCapturePacketOutOfSequence);
            nfLogger.finest("Debug voip after statsCapturePacketLateArrival == "+statsCapturePacketLateArrival);
            nfLogger.finest("Debug voip after statsCaptureNumOfPositivesDS == "+statsCaptureNumOfPositivesDS);
            nfLogger.finest("Debug voip after statsCaptureSumOfPositivesDS == "+statsCaptureSumOfPositivesDS);
            // Errors are capped at the initiation count; 5 errors over 8 initiations stay 5, while
            // 11 become 8.
            statsCaptureError = calculateCorrectValue(statsTotalInitiations, statsCaptureError);
            nfLogger.finer("Debug New statsTotalInitiations == "+statsTotalInitiations);
            nfLogger.finer("Debug New statsCaptureError == "+statsCaptureError);
            nfLogger.finer("Debug New statsCaptureBusies == "+statsCaptureBusies);
            nfLogger.finer("Debug New statsJitterOverThresholds == "+statsJitterOverThresholds);
            Map commonDetailsMap = new HashMap();
            commonDetailsMap.put("PROBE_ID",probeId);
            commonDetailsMap.put("COLLECTIONTIME",new Timestamp(currTime));
            try{
                // Successful operations are initiations less errors and busies; 10 initiations, 2
                // errors and 1 busy give 7. A negative result, such as 10 less 8 and 5, falls back
                // to the full 10, and a missing error or busy count also keeps the full count.
                long successfulOperations = statsTotalInitiations;
                if( statsCaptureError != null && statsCaptureBusies != null){
                    long successfulOperationsTemp = successfulOperations - (statsCaptureError + statsCaptureBusies);
                    nfLogger.finer("debug successfulOperationsTemp =="+successfulOperationsTemp );
                    if((successfulOperationsTemp) >= 0){
                        successfulOperations = successfulOperationsTemp;
                    }
                    else{
                        successfulOperations = statsTotalInitiations;
                    }

                }
                else
                {
                   nfLogger.finer("Error: IPSLA statsCaptureErrors or Busies null in Video");
                }
                nfLogger.finer("debug after successfulOperations ==" +successfulOperations );
                nfLogger.finer("debug after statsTotalInitiations ==" +statsTotalInitiations );
                Map voipJitterMap = new HashMap();
                voipJitterMap.putAll(commonDetailsMap);
                voipJitterMap.put("JITTER_IN",statsInterarriavalJitterIn);
                voipJitterMap.put("JITTER_OUT",statsInterarriavalJitterOut);
                voipJitterMap.put("AVG_JITTER",statsAvgJitter);
                voipJitterMap.put("MIN_MOS",statsCaptureMinOfMOS);
                // AVG_MOS is the integer midpoint of the polled min and max MOS values, not an
                // average over samples.
                voipJitterMap.put("AVG_MOS",getMinMaxAverage(statsCaptureMinOfMOS, statsCaptureMaxOfMOS));
                voipJitterMap.put("MAX_MOS",statsCaptureMaxOfMOS);
                // AVG_RTT is the RTT sum over the RTT count, or 0 when the count is 0.
                voipJitterMap.put("AVG_RTT",getSumCountAvg(statsJitterRttSum, statsJitterNumRttCompletions));
                voipJitterMap.put("MIN_RTT",statsJitterMinRtt);
                voipJitterMap.put("MAX_RTT",statsJitterMaxRtt);
                
                Map voipJitterSD = new HashMap();
                voipJitterSD.putAll(commonDetailsMap);
                voipJitterSD.put("PACKETLOSS",statsCapturePacketLossSD);
                // Loss percentage uses successfulOperations times 1000 as the whole; 7 operations
                // with 35 lost give 35 of 7000, which is 0.5. Zero successful operations give 0.0.
                Double pacetLossPercSD = getPercentage(statsCapturePacketLossSD,(successfulOperations*1000));
                voipJitterSD.put("PACKETLOSS_PERC",pacetLossPercSD);
                voipJitterSD.put("AVG_JITTER",statsCaptureAvgJitterSD);
                voipJitterSD.put("AVG_POSITIVE_JITTER",getSumCountAvg(statsCaptureSumOfPositivesSD, statsCaptureNumOfPositivesSD));
                voipJitterSD.put("MIN_POSITIVE_JITTER",statsCaptureMinOfPositivesSD);
                voipJitterSD.put("MAX_POSITIVE_JITTER",statsCaptureMaxOfPositivesSD);
                voipJitterSD.put("AVG_NEGATIVE_JITTER",getSumCountAvg(statsCaptureSumOfNegativesSD, statsCaptureNumOfNegativesSD));
                voipJitterSD.put("MIN_NEGATIVE_JITTER",statsCaptureMinOfNegativesSD);
                voipJitterSD.put("MAX_NEGATIVE_JITTER",statsCaptureMaxOfNegativesSD);
                voipJitterSD.put("MIN_OWLATENCY",statsCaptureOWMinSDNew);
                // One-way latency of each direction is averaged over the same shared one-way
                // count.
                voipJitterSD.put("AVG_OWLATENCY",getAverageForLatency(statsCaptureOWSumSDNew, statsCaptureNumOfOW));
                voipJitterSD.put("MAX_OWLATENCY",statsCaptureOWMaxSDNew);
                Map voipJitterDS = new HashMap();
                voipJitterDS.putAll(commonDetailsMap);
                voipJitterDS.put("PACKETLOSS",statsCapturePacketLossDS);
                Double pacetLossPercDS = getPercentage(statsCapturePacketLossDS,(successfulOperations*1000));
                voipJitterDS.put("PACKETLOSS_PERC",pacetLossPercDS);
                voipJitterDS.put("AVG_JITTER",statsCaptureAvgJitterDS);
               voipJitterDS.put("AVG_POSITIVE_JITTER",getSumCountAvg(statsCaptureSumOfPositivesDS, statsCaptureNumOfPositivesDS));
                voipJitterDS.put("MIN_POSITIVE_JITTER",statsCaptureMinOfPositivesDS);
                voipJitterDS.put("MAX_POSITIVE_JITTER",statsCaptureMaxOfPositivesDS);
                voipJitterDS.put("AVG_NEGATIVE_JITTER",getSumCountAvg(statsCaptureSumOfNegativesDS, statsCaptureNumOfNegativesDS));
                voipJitterDS.put("MIN_NEGATIVE_JITTER",statsCaptureMinOfNegativesDS);
                voipJitterDS.put("MAX_NEGATIVE_JITTER",statsCaptureMaxOfNegativesDS);
                voipJitterDS.put("MIN_OWLATENCY",statsCaptureOWMinDSNew);
                voipJitterDS.put("AVG_OWLATENCY",getAverageForLatency(statsCaptureOWSumDSNew, statsCaptureNumOfOW));
                voipJitterDS.put("MAX_OWLATENCY",statsCaptureOWMaxDSNew);
                Map voipJitterErrors = new HashMap();
                voipJitterErrors.putAll(commonDetailsMap);
                voipJitterErrors.put("PACKET_OUT_OF_SEQUENCE",statsCapturePacketOutOfSequence);
                voipJitterErrors.put("PACKET_MIA",statsCapturePacketMIA);
                voipJitterErrors.put("PACKET_LATE_ARRIVAL",statsCapturePacketLateArrival);
                voipJitterErrors.put("INTERNAL_ERRORS",statsCaptureError);
                voipJitterErrors.put("SYSTEM_BUSY",statsCaptureBusies);
                
    
                // The four jitter rows and the totals row are written only when a baseline existed
                // and stopStoreData was not raised. Each saveVoipJitterTable call swallows its own
                // failure, so one failed table does not stop the others.
                if( doStoreData && !stopStoreData )
                {
                    DynamicTableHandler tableHandler = DynamicTableHandler.getInstance();
                    saveVoipJitterTable(tableHandler.getVoipStatsTable("VOIPJitter"), voipJitterMap);
                    saveVoipJitterTable(tableHandler.getVoipStatsTable("VOIPJitterSD"), voipJitterSD);
                    saveVoipJitterTable(tableHandler.getVoipStatsTable("VOIPJitterDS"), voipJitterDS);
                    saveVoipJitterTable(tableHandler.getVoipStatsTable("VOIPJitterErrors"), voipJitterErrors);   
                    // Successful operations are passed as completions, so TOTALERRORS comes out as
                    // initiations less that figure; 10 and 7 give 3.
                    populateTotalStatistics(probeId, statsJitterOverThresholds, new Long(successfulOperations), statsTotalInitiations, currTime);

                }

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Runs after the store attempt, dropping each key read above from the CollectedInfo,
            // including the ones stored unchanged.
            colInfo.removePolledData(statsCompletions);
            colInfo.removePolledData(statsOverThreshold);
            colInfo.removePolledData(statsSumCompTime);
            colInfo.removePolledData(statsNumOfRTT);
            colInfo.removePolledData(statsMinRTT);
            colInfo.removePolledData(statsMaxRTT);
            colInfo.removePolledData(statsJitterAtSender);
            colInfo.removePolledData(statsJitterAtResponder);
            colInfo.removePolledData(statsJitterAvgDSandSD);
            colInfo.removePolledData(statsMinOfMOS);
            colInfo.removePolledData(statsMaxOfMOS);
            colInfo.removePolledData(statsAvgJitterSD);
            colInfo.removePolledData(statsAvgJitterDS);
            colInfo.removePolledData(statsPacketLossSD);
            colInfo.removePolledData(statsOWMinSDNew);
            colInfo.removePolledData(statsOWMaxSDNew);
            colInfo.removePolledData(statsOWSumSD);
            colInfo.removePolledData(statsNumOfOW);
            colInfo.removePolledData(statsNumOfPositivesSD);
            colInfo.removePolledData(statsSumOfPositivesSD);
            colInfo.removePolledData(statsNumOfNegativesSD);
            colInfo.removePolledData(statsSumOfNegativesSD);
            colInfo.removePolledData(statsMinOfPositivesSD);
            colInfo.removePolledData(statsMaxOfPositivesSD);
            colInfo.removePolledData(statsMinOfNegativesSD);
            colInfo.removePolledData(statsMaxOfNegativesSD);
            colInfo.removePolledData(statsPacketLossDS);
            colInfo.removePolledData(statsOWMinDSNew);
            colInfo.removePolledData(statsOWMaxDSNew);
            colInfo.removePolledData(statsOWSumDS);
            colInfo.removePolledData(statsNumOfPositivesDS);
            colInfo.removePolledData(statsSumOfPositivesDS);
            colInfo.removePolledData(statsNumOfNegativesDS);
            colInfo.removePolledData(statsSumOfNegativesDS);
            colInfo.removePolledData(statsMinOfPositivesDS);
            colInfo.removePolledData(statsMaxOfPositivesDS);
            colInfo.removePolledData(statsMinOfNegativesDS);
            colInfo.removePolledData(statsMaxOfNegativesDS);
            colInfo.removePolledData(statsPacOutOfSequence);
            colInfo.removePolledData(statsPacketMIA);
            colInfo.removePolledData(statsPacketLateArrival);
            colInfo.removePolledData(statsError);
            colInfo.removePolledData(statsBusies);
            colInfo.removePolledData(statsInitiations);            
    }
    /**
     * Stores one video probe from the cipslaVideoAgg counters keyed by metric plus operation id:
     * reads all values first, then sets up or advances the per-operation baseline, passes counters
     * and sums through the calculator, zeroes min and max values with no samples, and writes a
     * data row, a source-to-destination jitter row, a violation row and a totals row. The first
     * poll of an operation records only the baseline.
     */
    private void populateVideoData(CollectedInfo colInfo, HashMap oprnMap, Long probeId, long currTime)
    {
       Long resultInstance = (Long) oprnMap.get("OperationId");
       String statsNumJitterOverThreshold="cipslaVideoAggOverthresholds"+resultInstance;
       String statsMinPosJitterSD = "cipslaVideoAggMinPosSD"+resultInstance;
       String statsMaxPosJitterSD = "cipslaVideoAggMaxPosSD"+resultInstance;
       String statsNumTotalPosJitterSD = "cipslaVideoAggNumPosSD"+resultInstance;
       String statsSumTotalPosJitterSD = "cipslaVideoAggSumPosSD"+resultInstance;
       String statsMinNegJitterSD = "cipslaVideoAggMinNegSD"+resultInstance;
       String statsMaxNegJitterSD = "cipslaVideoAggMaxNegSD"+resultInstance;
       String statsNumTotalNegJitterSD = "cipslaVideoAggNumNegSD"+resultInstance;
       String statsSumTotalNegJitterSD = "cipslaVideoAggSumNegSD"+resultInstance;
       String statsPacketLostSD = "cipslaVideoAggPktLossSD"+resultInstance;
       String statsPacketOutSeqSD = "cipslaVideoAggPktOutSeq"+resultInstance;
       String statsPacketSkippedSD = "cipslaVideoAggPktSkipped"+resultInstance;
       String statsSumOWTTSD = "cipslaVideoAggOWSumSD"+resultInstance;
       String statsMinOWTTSD = "cipslaVideoAggOWMinSD"+resultInstance;
       String statsMaxOWTTSD = "cipslaVideoAggOWMaxSD"+resultInstance;
       String statsTotalNumOWTTSD = "cipslaVideoAggNumOWSD" + resultInstance;
       String statsAvgJitterOfPOSNEG = "cipslaVideoAggAvgJSD"+resultInstance;
       String statsAvgIAJitterOut = "cipslaVideoAggIAJOut"+resultInstance;
       String statsAvgIAJitterIn = "cipslaVideoAggIAJIn"+resultInstance;
       String statsNumVideoPktLate = "cipslaVideoAggPktLateArrival" + resultInstance;
       String statsInitiations = "rttMonStatsTotalsInitiations"+resultInstance;
       String statsNumCompletions = "cipslaVideoAggCompletions"+resultInstance;
       String statsError = "cipslaVideoAggErrors"+resultInstance;
       String statsBusies = "cipslaVideoAggBusies"+resultInstance;
       
       
       // All reads come before the baseline lookup and outside any try, so a value of another type
       // ends the method with the baseline untouched and nothing removed from the CollectedInfo.
       Long statsNumJitterOverThresholdL = (Long) colInfo.getValue(statsNumJitterOverThreshold);
       Long statsMinPosJitterSDL = (Long)colInfo.getValue(statsMinPosJitterSD);
       Long statsMaxPosJitterSDL = (Long) colInfo.getValue(statsMaxPosJitterSD);
       Long statsNumTotalPosJitterSDL = (Long) colInfo.getValue(statsNumTotalPosJitterSD);
       Long statsSumTotalPosJitterSDL = (Long) colInfo.getValue(statsSumTotalPosJitterSD);
       Long statsMinNegJitterSDL = (Long)colInfo.getValue(statsMinNegJitterSD);
       Long statsMaxNegJitterSDL = (Long) colInfo.getValue(statsMaxNegJitterSD);
       Long statsNumTotalNegJitterSDL = (Long) colInfo.getValue(statsNumTotalNegJitterSD);
       Long statsSumTotalNegJitterSDL = (Long) colInfo.getValue(statsSumTotalNegJitterSD);
       Long statsSumOWTTSDL = (Long)colInfo.getValue(statsSumOWTTSD);
       Long statsMinOWTTSDL = (Long)colInfo.getValue(statsMinOWTTSD);
       Long statsMaxOWTTSDL = (Long)colInfo.getValue(statsMaxOWTTSD);
       Long statsTotalNumOWTTSDL = (Long)colInfo.getValue(statsTotalNumOWTTSD);
       Long statsAvgJitterOfPOSNEGL = (Long)colInfo.getValue(statsAvgJitterOfPOSNEG);
       Long statsAvgIAJitterOutL = (Long)colInfo.getValue(statsAvgIAJitterOut);
       Long statsAvgIAJitterInL = (Long) colInfo.getValue(statsAvgIAJitterIn);
       Long statsPacketLostSDL = (Long) colInfo.getValue(statsPacketLostSD);
       Long statsPacketOutSeqSDL = (Long) colInfo.getValue(statsPacketOutSeqSD);
       Long statsPacketSkippedSDL = (Long) colInfo.getValue(statsPacketSkippedSD);
       Long statsNumVideoPktLateL = (Long) colInfo.getValue(statsNumVideoPktLate);
       Long statsNumCompletionsL = (Long)colInfo.getValue(statsNumCompletions);
       Long statsCaptureError = (Long)colInfo.getValue(statsError);
       Long statsCaptureBusies = (Long)colInfo.getValue(statsBusies);
       
       Hashtable newHash = colInfo.getMainHash();
       Hashtable oldHash = new Hashtable();
       IpslaDataCalculator specificSIDInstance = (IpslaDataCalculator) dataHash.get(new Long(resultInstance.longValue()));
       boolean doStoreData = false;
       boolean stopStoreData = false;
       if (specificSIDInstance == null)
       {
               specificSIDInstance = new IpslaDataCalculator(newHash);
               dataHash.put(new Long(resultInstance.longValue()), specificSIDInstance);
               doStoreData = false;
       }
       else
       {
               oldHash = specificSIDInstance.getPreviousHashValues();
               specificSIDInstance.setCurrentHashValues(newHash);
               doStoreData = true;
       }
       Long oldStatsTotalInitiations = new Long(0);
       Long statsTotalInitiations = new Long(0);
       try{
            // Same parsing as populateData: on a first poll the old total stays 0.
            statsTotalInitiations = new Long(Long.parseLong(colInfo.getValue(statsInitiations)+""));
            oldStatsTotalInitiations = new Long(Long.parseLong(oldHash.get(statsInitiations)+""));
       }catch(Exception ee){
            nfLogger.finer("couldnot get the value of statsTotalInitiations or oldStatsTotalInitiations in video ");    
       }
       boolean doCalculation = specificSIDInstance.canDoCalculation(oldStatsTotalInitiations, statsTotalInitiations);
       nfLogger.finer("Debug video before doCalculation "+doCalculation);
       nfLogger.finer("Debug video before stopStoreData "+stopStoreData);
       nfLogger.finer("Debug video before statsTotalInitiations "+statsTotalInitiations);
       nfLogger.finer("Debug video before oldStatsTotalInitiations "+oldStatsTotalInitiations);
       nfLogger.finer("Debug video before statsNumJitterOverThresholdL "+statsNumJitterOverThresholdL);
       nfLogger.finer("Debug video before statsNumTotalPosJitterSDL "+statsNumTotalPosJitterSDL);
       nfLogger.finer("Debug video before statsSumTotalPosJitterSDL "+statsSumTotalPosJitterSDL);
       nfLogger.finer("Debug video before statsNumTotalNegJitterSDL "+statsNumTotalNegJitterSDL);
       nfLogger.finer("Debug video before statsSumTotalNegJitterSDL "+statsSumTotalNegJitterSDL);
       nfLogger.finer("Debug video before statsSumOWTTSDL "+statsSumOWTTSDL);
       nfLogger.finer("Debug video before statsTotalNumOWTTSDL "+statsTotalNumOWTTSDL);
       nfLogger.finer("Debug video before statsNumCompletionsL "+statsNumCompletionsL);
       nfLogger.finer("Debug video before statsCaptureError "+statsCaptureError);
       nfLogger.finer("Debug video before statsCaptureBusies "+statsCaptureBusies);
       nfLogger.finer("Debug video before statsTotalNumOWTTSDL "+statsTotalNumOWTTSDL);
       // Counts, sums, losses and error counters go through the calculator; the one-way count,
       // min, max and the polled average jitter values are stored as read.
       if( doCalculation )
       {
           statsNumJitterOverThresholdL = specificSIDInstance.getLongValues(oldHash, statsNumJitterOverThreshold, statsNumJitterOverThresholdL);
           statsNumTotalPosJitterSDL = specificSIDInstance.getLongValues(oldHash, statsNumTotalPosJitterSD, statsNumTotalPosJitterSDL);
           statsSumTotalPosJitterSDL = specificSIDInstance.getLongValues(oldHash, statsSumTotalPosJitterSD, statsSumTotalPosJitterSDL);
           statsNumTotalNegJitterSDL = specificSIDInstance.getLongValues(oldHash,statsNumTotalNegJitterSD, statsNumTotalNegJitterSDL);
           statsSumTotalNegJitterSDL = specificSIDInstance.getLongValues(oldHash, statsSumTotalNegJitterSD, statsSumTotalNegJitterSDL);
           statsSumOWTTSDL = specificSIDInstance.getLongValues(oldHash, statsSumOWTTSD, statsSumOWTTSDL);
           statsPacketLostSDL = specificSIDInstance.getLongValues(oldHash, statsPacketLostSD, statsPacketLostSDL);
           statsPacketOutSeqSDL = specificSIDInstance.getLongValues(oldHash, statsPacketOutSeqSD , statsPacketOutSeqSDL);
           statsPacketSkippedSDL = specificSIDInstance.getLongValues(oldHash, statsPacketSkippedSD , statsPacketSkippedSDL);
           statsNumVideoPktLateL = specificSIDInstance.getLongValues(oldHash, statsNumVideoPktLate , statsNumVideoPktLateL);
           statsNumCompletionsL = specificSIDInstance.getLongValues(oldHash, statsNumCompletions, statsNumCompletionsL);
           statsCaptureError = specificSIDInstance.getLongValues(oldHash, statsError, statsCaptureError);
           statsCaptureBusies = specificSIDInstance.getLongValues(oldHash, statsBusies, statsCaptureBusies);
           if ( statsTotalInitiations != oldStatsTotalInitiations )
           {
                statsTotalInitiations = statsTotalInitiations - oldStatsTotalInitiations;
           }            
       }
       // The divisor for AVG_OWTT is the one-way count times the completion count; 10 and 4 give
       // 40, so a one-way sum of 2000 averages 50.
       statsTotalNumOWTTSDL = statsTotalNumOWTTSDL * statsNumCompletionsL;
       // A zero product, from either factor, sets the one-way min and max to 0.
       if( statsTotalNumOWTTSDL == 0 )
       {
           statsMinOWTTSDL = new Long(0);
           statsMaxOWTTSDL = new Long(0);
       }       
       // Zero positive or negative counts set the matching min and max to 0; the comparisons
       // unbox, so the counts must be present.
       if( statsNumTotalPosJitterSDL == 0)
       {
           statsMinPosJitterSDL = new Long(0);
           statsMaxPosJitterSDL = new Long(0);
       }
       if( statsNumTotalNegJitterSDL == 0 )
       {
           statsMinNegJitterSDL = new Long(0);
           statsMaxNegJitterSDL = new Long(0);
       }
       if( statsTotalInitiations == oldStatsTotalInitiations )
       {
           stopStoreData = true;
       }
       
      
       try{
           long successfulOperations = statsTotalInitiations;
           if( statsCaptureError != null && statsCaptureBusies != null){
                long successfulOperationsTemp = successfulOperations - (statsCaptureError + statsCaptureBusies);
                if((successfulOperationsTemp) >= 0){
                    successfulOperations = successfulOperationsTemp;
                } 
           }
           else{
                nfLogger.finer("Error: IPSLA statsCaptureErrors or Busies null in video ");
           }
           nfLogger.finer("Debug video after doCalculation "+doCalculation);
           nfLogger.finer("Debug video after stopStoreData "+stopStoreData);
           nfLogger.finer("Debug video after statsTotalInitiations "+statsTotalInitiations);
           nfLogger.finer("Debug video after oldStatsTotalInitiations "+oldStatsTotalInitiations);
           nfLogger.finer("Debug video after statsNumJitterOverThresholdL "+statsNumJitterOverThresholdL);
           nfLogger.finer("Debug video after statsNumTotalPosJitterSDL "+statsNumTotalPosJitterSDL);
           nfLogger.finer("Debug video after statsSumTotalPosJitterSDL "+statsSumTotalPosJitterSDL);
           nfLogger.finer("Debug video after statsNumTotalNegJitterSDL "+statsNumTotalNegJitterSDL);
           nfLogger.finer("Debug video after statsSumTotalNegJitterSDL "+statsSumTotalNegJitterSDL);
           nfLogger.finer("Debug video after statsSumOWTTSDL "+statsSumOWTTSDL);
           nfLogger.finer("Debug video after statsTotalNumOWTTSDL "+statsTotalNumOWTTSDL);
           nfLogger.finer("Debug video after statsNumCompletionsL "+statsNumCompletionsL);
           nfLogger.finer("Debug video after statsCaptureError "+statsCaptureError);
           nfLogger.finer("Debug video after statsCaptureBusies "+statsCaptureBusies);
            
           Map commonDetailsMap = new HashMap();
           commonDetailsMap.put("PROBE_ID",probeId);
           commonDetailsMap.put("COLLECTIONTIME",new Timestamp(currTime));

           // ERRORS in the data row is errors plus busies; 2 and 1 give 3.
           long errorsL = statsCaptureError + statsCaptureBusies;

           Map videoDataValueMap = new HashMap(); 
           videoDataValueMap.putAll(commonDetailsMap);
           videoDataValueMap.put("TOTAL_PKT_LATE",statsNumVideoPktLateL);
           videoDataValueMap.put("TOTAL_PKT_LOST",statsPacketLostSDL);
           videoDataValueMap.put("TOTAL_PKT_OUTOFSEQ",statsPacketOutSeqSDL);
           videoDataValueMap.put("TOTAL_PKT_SKIPPED",statsPacketSkippedSDL);
           videoDataValueMap.put("ERRORS",errorsL);
           
           Map videoJitterSD = new HashMap();
           videoJitterSD.putAll(commonDetailsMap);
           videoJitterSD.put("MIN_POS_JITTER",statsMinPosJitterSDL);
           videoJitterSD.put("MIN_NEG_JITTER",statsMinNegJitterSDL);
           videoJitterSD.put("MAX_POS_JITTER",statsMaxPosJitterSDL);
           videoJitterSD.put("MAX_NEG_JITTER",statsMaxNegJitterSDL);
           videoJitterSD.put("AVG_POS_JITTER",getSumCountAvg(statsSumTotalPosJitterSDL, statsNumTotalPosJitterSDL));
           videoJitterSD.put("AVG_NEG_JITTER",getSumCountAvg(statsSumTotalNegJitterSDL, statsNumTotalNegJitterSDL));
           videoJitterSD.put("AVG_OWTT",getSumCountAvg(statsSumOWTTSDL, statsTotalNumOWTTSDL));
           videoJitterSD.put("MIN_OWTT",statsMinOWTTSDL);
           videoJitterSD.put("MAX_OWTT",statsMaxOWTTSDL);
           videoJitterSD.put("AVG_POS_NEG_JITTER", statsAvgJitterOfPOSNEGL);
           videoJitterSD.put("AVG_IA_OUT_JITTER", statsAvgIAJitterOutL);
           videoJitterSD.put("AVG_IA_JITTER", statsAvgIAJitterInL);

           nfLogger.finer("Debug Video Data Value Map"+videoDataValueMap);
           nfLogger.finer("Debug Video SD Value Map"+videoJitterSD);

           // Same rule as the other populate methods: rows are written only with a baseline and
           // with stopStoreData not raised.
           if( doStoreData && !stopStoreData )
           {
               DynamicTableHandler tableHandler = DynamicTableHandler.getInstance();
               saveVideoTable(tableHandler.getVideoDataTable(),videoDataValueMap);
               saveVideoTable(tableHandler.getVideoSDTable(),videoJitterSD);
               // The violation row is built from the jitter map, because saveVideoTable reads the
               // averages and maxima it compares from that map.
               saveVideoTable(tableHandler.getVideoViolationTable(),videoJitterSD);
               // Totals here use the completion count from the calculator, whereas the VOIP path
               // passes its derived successful operations.
               populateTotalStatistics(probeId, statsNumJitterOverThresholdL, statsNumCompletionsL, statsTotalInitiations, currTime);
           }

       }
       catch( Exception e )
       {
           e.printStackTrace();
       }
       // Runs after the store attempt whatever its outcome, dropping each key read above from the
       // CollectedInfo.
       colInfo.removePolledData(statsNumCompletions);
       colInfo.removePolledData(statsNumJitterOverThreshold);
       colInfo.removePolledData(statsMinPosJitterSD);
       colInfo.removePolledData(statsMaxPosJitterSD);
       colInfo.removePolledData(statsNumTotalPosJitterSD);
       colInfo.removePolledData(statsSumTotalPosJitterSD);
       colInfo.removePolledData(statsMinNegJitterSD);
       colInfo.removePolledData(statsMaxNegJitterSD);
       colInfo.removePolledData(statsNumTotalNegJitterSD);
       colInfo.removePolledData(statsSumTotalNegJitterSD);
       colInfo.removePolledData(statsPacketLostSD);
       colInfo.removePolledData(statsPacketOutSeqSD);
       colInfo.removePolledData(statsPacketSkippedSD);
       colInfo.removePolledData(statsSumOWTTSD);
       colInfo.removePolledData(statsMinOWTTSD);
       colInfo.removePolledData(statsMaxOWTTSD);
       colInfo.removePolledData(statsTotalNumOWTTSD);
       colInfo.removePolledData(statsAvgJitterOfPOSNEG);
       colInfo.removePolledData(statsNumVideoPktLate);
       colInfo.removePolledData(statsError);
       colInfo.removePolledData(statsBusies);
       colInfo.removePolledData(statsInitiations);
       colInfo.removePolledData(statsAvgIAJitterOut);
       colInfo.removePolledData(statsAvgIAJitterIn);

    }
    
    /**
     * Caps otherValue at totalInitiations: 5 errors over 8 initiations stay 5, 11 become 8.
     * Callers passing boxed values must pass non-null ones.
     */
    public long calculateCorrectValue(long totalInitiations, long otherValue)
    {
        long theCorrectedValue = otherValue;
        if ( totalInitiations < otherValue )
        {
            theCorrectedValue = totalInitiations;
        }
        return theCorrectedValue;
    }
    /**
     * Returns aNumber as a percentage of total, rounded to two decimals by formatting and
     * reparsing the text; a total of 0 gives 0.0. For 5 of 2000, one percent is 20.0, so the
     * result is 0.25.
     */
    private Double getPercentage(Long aNumber,long total)
    {
        if( total == 0 )
        {
            return new Double(0);
        }
        NumberFormat nf = new DecimalFormat("0.00");
        double onePercent = total / 100.0;
        double percentage = aNumber.longValue() / onePercent;
        return new Double(nf.format(percentage));
    }
    /**
     * Integer midpoint of two values, truncated; 350 and 421 give 385. Both arguments must be
     * non-null.
     */
    private Long getMinMaxAverage(Long valueOne, Long valueTwo)
    {
        long sumL = valueOne.longValue() + valueTwo.longValue();
        new Long(sumL);
        return new Long(sumL/2);
    }
    /**
     * Sum over count in long arithmetic, truncated; a zero count gives 0 instead of dividing. 1001
     * over 4 gives 250.
     */
    private Long getAverageForLatency(Long sum, Long statsCaptureNumOfOW)
    {
        long sumL = sum.longValue();
        long totalL = statsCaptureNumOfOW.longValue();
        long calc = 0;
        if( totalL != 0 )
        {
            calc = sumL / totalL;
        }
        return new Long(calc);
    }
    /**
     * Zero count gives 0, otherwise the truncated quotient; 1000 over 3 gives 333. Both arguments
     * must be non-null.
     */
    private Long getSumCountAvg(Long sum, Long count)
    {
        long countVal = count.longValue();
        if( countVal == 0 )
        {
            return new Long(0);
        }
        long avg = sum.longValue() / countVal;
        return new Long(avg);
    }
    /**
     * Builds the probe map for one poll, returning null when the poll has no polled data. Each
     * polled item whose policy name starts with IPSLA gets its poll time refreshed; completions
     * items then resolve their poll id to probe, operation and collector type, and an entry keyed
     * by probe id is added.
     */
    private Hashtable getIPSLAValues(CollectedInfo colInfo, long currTime)
    {
        Hashtable idHash = new Hashtable();
        Vector pdVec = colInfo.getAllPolledData();
        if(pdVec == null || pdVec.isEmpty())
        {
            return null;
        }

        Vector keys = colInfo.getKeys();
        
        // Logs, at FINEST, the error message of each key that produced no instance-value pairs;
        // this loop adds nothing to the result.
        if(keys != null)
        {
            Enumeration e = keys.elements();
                    
            while(e.hasMoreElements())
            {
                String key = (String) e.nextElement();
                colInfo.getPolledData(key);
                Hashtable ht = colInfo.getInstanceValuePair(key);
                if(ht == null)
                {
                    String errorMsg = colInfo.getErrorMessage(key);
                    nfLogger.log(Level.FINEST, "Debug errorMsg{0}", errorMsg);
                   
                }
            }
        }

        for(int i=0;i<pdVec.size();i++)
        {
            PolledData eachPd = (PolledData) pdVec.elementAt(i);
            String policyName = eachPd.getPolicyName();
            // Only items of IPSLA policies count; an item with no policy name is skipped.
            if( policyName != null && policyName.startsWith("IPSLA"))
            {
                String pdName = eachPd.getName();
                String key = eachPd.getKey();
                try
                {
                    // The poll time is updated for every IPSLA item, not only the completions
                    // items used below, and a failure here is printed without skipping the item.
                    updatePollTime(eachPd.getOid(),System.currentTimeMillis());
                }
                catch(Exception ex)
                {
                    nfLogger.finer("Error : While Updating Last Time Value");
                    ex.printStackTrace();
                }
                // Only the completions counter of each collector type leads to a probe entry; the
                // other counters are read later by the populate methods with the same
                // name-plus-operation-id keys.
                if(pdName.equals("rttMonStatsCaptureCompletions") || pdName.equals("rttMonJitterStatsCompletions") || pdName.equals("cipslaVideoAggCompletions"))
                {
                    long id = eachPd.getId();
                    // The item's numeric id is used as the poll id for the lookup.
                    HashMap resMap = getProbeDetails(id+"");
                    Long srcProbeId = null;
                    Long oprnId = null;
                    Long probeId = null;
                    int collTypeId = -1;
                    Integer collTypeObj = null;
                    // An empty result leaves probeId null, and the item adds no entry.
                    if(resMap != null && !resMap.isEmpty())
                    {
                        srcProbeId = (Long) resMap.get("srcProbeId");
                        oprnId = (Long) resMap.get("OperationId");
                        probeId = (Long) resMap.get("ProbeId");
                        collTypeObj = (Integer) resMap.get("CollTypeId");
                        collTypeId = collTypeObj.intValue();
                    }
                    
                    if( probeId != null)
                    {
                        // Counter key in the name-plus-operation-id form the populate methods also
                        // build.
                        String name = pdName+oprnId;
                        if(collTypeId == IPSLADBUtil.UDP_ECHO_INT)
                        {
                            String reqdInstance = null;
                            int result =0;
                            // Instance is set only when the counter is above zero; 0 completions
                            // give an entry with OperationId and CollTypeId but no Instance.
                            Integer value = (Integer)colInfo.getValue(name);
                            if(value.intValue() > result)
                            {
                                result = value.intValue();
                                reqdInstance = oprnId.toString();                                
                            }
                            HashMap valMap = new HashMap();
                            if(reqdInstance != null)
                            {
                                valMap.put("Instance",reqdInstance);
                            }
                            valMap.put("OperationId",oprnId);
                            valMap.put("CollTypeId",collTypeObj);
                            // Entries are keyed by probe id, so a later completions item resolving
                            // to the same probe replaces the earlier entry.
                            idHash.put(probeId,valMap);


                        }
                        else if(collTypeId == IPSLADBUtil.VOIP_JITTER_INT)
                        {                            
                            String reqdInstance = null;
                            long result = 0;
                            // The VOIP completions counter is read as Long, where the UDP echo one
                            // is read as Integer.
                            Long value = (Long) colInfo.getValue(name);
                            if(value > result)
                            {
                                result = value.longValue();
                                reqdInstance = oprnId.toString();                            
                            }
                            HashMap valMap = new HashMap();
                            if(reqdInstance != null)
                            {
                                valMap.put("Instance",reqdInstance);
                            }
                            valMap.put("OperationId",oprnId);
                            valMap.put("CollTypeId",collTypeObj);
                            idHash.put(probeId,valMap);
                        }                        
                        else if(collTypeId == IPSLADBUtil.PATH_ECHO_INT)
                        {
                            Vector reqVec = new Vector();
                            String reqdInstance = null;
                            HashMap tempValMap = new HashMap();
                            Long value = (Long)colInfo.getValue(key);
                            String oldVal = (String) tempValMap.get(oprnId);
                            if(oldVal == null)
                            {                                
                                tempValMap.put(oprnId,value+"_"+oprnId);
                                reqdInstance = oprnId.toString();                            
                                reqVec.addElement(reqdInstance);
                            }
                            else
                            {
                                String[] valArr = oldVal.split("_");                            
                                long oldValue = Long.parseLong(valArr[0]);
                                if(value.longValue() > oldValue)
                                {
                                    tempValMap.put(oprnId,value+"_"+oprnId);
                                    reqVec.remove(valArr[1]);
                                    reqdInstance = oprnId.toString();                            
                                    reqVec.addElement(reqdInstance);
                                }    
                            }
                            HashMap valMap = new HashMap();
                            valMap.put("AllInstances","");
                            // srcProbeId comes only from the path-echo trigger lookup; the other
                            // branches leave it out.
                            valMap.put("srcProbeId",srcProbeId);
                            valMap.put("OperationId",oprnId);
                            valMap.put("CollTypeId",collTypeObj);
                            idHash.put(probeId,valMap);
                        }
                        else if( collTypeId == IPSLADBUtil.VIDEO_INT ){
                             nfLogger.finer("Debug Coming into Video "+colInfo.getValue(name)+"");
                            String reqdInstance = null;
                            long result = 0;
                            // The video completions counter is read as Long, with the same
                            // above-zero rule for Instance.
                            Long value = (Long) colInfo.getValue(name);
                            if(value > result)
                            {
                                result = value.longValue();
                                reqdInstance = oprnId.toString();                            
                            }
                            HashMap valMap = new HashMap();
                            if(reqdInstance != null)
                            {
                                valMap.put("Instance",reqdInstance);
                            }
                            valMap.put("OperationId",oprnId);
                            valMap.put("CollTypeId",collTypeObj);
                            idHash.put(probeId,valMap);
                        }                        
                    }
                }
            }
        }
        return idHash;

    }

    /**
     * Resolves a poll id to operation id, probe id and collector type through a join of
     * ProbeGroup, ProbeVsPollId and Collector, taking the first row. With no row it falls back to
     * the path-echo trigger lookup. A failure is printed and the map is returned as filled so far.
     */
    private HashMap getProbeDetails(String pollId)
    {
        HashMap resMap = new HashMap();
        try
        {
            String qry = "SELECT ProbeGroup.OPERATION_ID,ProbeGroup.PROBE_ID,COLLECTORTYPE_ID FROM ProbeGroup INNER JOIN ProbeVsPollId ON ProbeGroup.PROBE_ID=ProbeVsPollId.PROBE_ID INNER JOIN Collector ON ProbeGroup.PROBEGROUP_ID=Collector.PROBEGROUP_ID WHERE ProbeVsPollId.POLLID = "+pollId;
            List list = IPSLADBUtil.executeQuery(qry);
            if(list.size() > 0)
            {
                Properties props = (Properties) list.get(0);
                resMap.put("OperationId",props.get("OPERATION_ID"));
                resMap.put("ProbeId",props.get("PROBE_ID"));
                String operationType = props.get("COLLECTORTYPE_ID")+"";
                // The collector type text is converted to an Integer with -1 passed as the
                // fallback.
                resMap.put("CollTypeId",IPSLAUtil.getInteger(operationType, -1));
            }
            else
            {
                resMap = getPathEchoProbeDetails(pollId);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return resMap;
    }
    /**
     * Looks up the most recent trigger for a poll id, ordering by TRIGGERTIME descending and
     * taking the first row. The trigger's PROBE_ID becomes srcProbeId and its TRIGGER_ID becomes
     * the probe id; the collector type is set to 2. Failures are logged and give an empty map.
     */
    private HashMap getPathEchoProbeDetails(String id)
    {
        HashMap resMap = new HashMap();
        try
        {
            String qry = "select TriggerOperDetails.PROBE_ID,TriggerOperDetails.OPERATION_ID,TriggerOperDetails.TRIGGER_ID from TriggerOperDetails JOIN ProbeVsPollId ON ProbeVsPollId.PROBE_ID = TriggerOperDetails.TRIGGER_ID WHERE ProbeVsPollId.PollId = '"+id+"' order by TRIGGERTIME Desc";
            List list = IPSLADBUtil.executeQuery(qry);
            if(list.size() > 0)
            {
                Properties props = (Properties) list.get(0);                            
                resMap.put("srcProbeId",props.get("PROBE_ID"));
                resMap.put("OperationId",props.get("OPERATION_ID"));
                resMap.put("ProbeId",props.get("TRIGGER_ID"));
                resMap.put("CollTypeId",new Integer(2));
            }
        }
        catch(Exception e)
        {
            nfLogger.finer("can't get Path echo opr id: ");
            e.printStackTrace();
        }
        return resMap;
    }
   /**
    * Returns the id under which one hop of one path is stored, creating HopAddress, Path and
    * PathHop rows as needed. Each insert that fails with DataAccessException is followed by a
    * lookup: hop by address, path-hop by path name and hop, path by name. A new ProbeId row
    * supplies the id of a new PathHop. Returns null if the PathHop insert fails.
    */
   private Long populatePathDetails(Long srcProbeId, Long probeId, String statsCollectAddress, String pathId, String hopLevel) throws DataAccessException
   {
        Long pathEchoId = null;
        Properties sourceProps  = ConfigureIPSLAMonitor.getSourceAndTargetDetails(srcProbeId);
        String sourceName = sourceProps.getProperty("SOURCENAME");
        String targetName = sourceProps.getProperty("TARGETNAME");
        // Display name of the probe, source and target names joined by a space, underscore and
        // space; r1 and r2 give r1 _ r2.
        String probeName = sourceName+" _ "+targetName;
   
        Long hopId = null;
        DataObject hopDo = new WritableDataObject();
        Row hopAddressRow = new Row("HopAddress");
        // Address text is built from the hex octets of the collect address, or is empty when they
        // cannot be parsed.
        String hopAddress = getIpAddress(statsCollectAddress);
        hopAddressRow.set("IPADDRESS",hopAddress);
        // Reverse lookup of the hop; an address that cannot be resolved is kept as its own display
        // name.
        String hopName = getDNSName(hopAddress);
        hopAddressRow.set("DISPLAYNAME",hopName);
        hopDo.addRow(hopAddressRow);

        try
        {
            // A failed hop insert is taken to mean the address is already stored, and its HOP_ID
            // is read back by address.
            hopDo = DataAccess.add(hopDo);
            hopId = (Long) hopDo.getFirstValue("HopAddress","HOP_ID");
        }
        catch(DataAccessException e)
        {
            Long currHopId = getCurrentHopId(hopAddress);
            hopId = currHopId;
        }

        DataObject pathDo = new WritableDataObject();
        Row pathRow = new Row("Path");
        // Path name is display name, probe id and path index, such as r1 _ r2_7_2 for probe 7 and
        // path 2; the same string drives the lookups in the catch below, so the two must stay in
        // step.
        pathRow.set("PATHNAME",probeName+"_"+probeId+"_"+pathId);
        pathRow.set("PROBE_ID",probeId);
        // pathId must be numeric, or new Long throws NumberFormatException, which storeData
        // catches for this hop.
        pathRow.set("PATHINDEX",new Long(pathId));
        pathDo.addRow(pathRow);
       Long newPathId = null;
       try 
       {
            pathDo = DataAccess.add(pathDo);
            pathRow = pathDo.getRow("Path");
            newPathId = (Long) pathRow.get("PATH_ID");

       }
       catch(DataAccessException e)
       {
            // Path already present: look for a path-hop for this path and hop, and read the path
            // id in case none exists yet.
            Long currPathEchoId = getCurrentPathHopId(probeName+"_"+probeId+"_"+pathId, hopId);
            pathEchoId = currPathEchoId;
            newPathId = getCurrentPathId(probeName+"_"+probeId+"_"+pathId);
       }

        DataObject pathDetailsDo = new WritableDataObject();            
        // No existing path-hop: allocate a new id from the ProbeId table and link it to the path,
        // hop and level.
        if(pathEchoId == null)
        {
            DataObject pathEchoDo = new WritableDataObject();
            Row probeIdRow = new Row("ProbeId");
            pathEchoDo.addRow(probeIdRow);
            pathEchoDo = DataAccess.add(pathEchoDo);       
            probeIdRow = pathEchoDo.getFirstRow("ProbeId");

            Row pathHopRow = new Row("PathHop");
            pathHopRow.set("PATHECHO_ID",probeIdRow.get("PROBE_ID"));
            pathHopRow.set("PATH_ID",newPathId);
            pathHopRow.set("HOP_ID",hopId);
            // hopLevel must be numeric, as pathId must be.
            pathHopRow.set("LEVEL",new Integer(hopLevel));
            pathDetailsDo.addRow(pathHopRow);
            try
            {
                pathDetailsDo = DataAccess.add(pathDetailsDo);
                Row newRow = pathDetailsDo.getFirstRow("PathHop");
                pathEchoId = (Long) newRow.get("PATHECHO_ID");
            }
            catch(Exception e)
            {
                // A failed PathHop insert is printed and leaves pathEchoId null, which makes the
                // caller skip this hop.
                e.printStackTrace();
            }
       }
       return pathEchoId;
   }
       
    /**
     * Finds the path-hop id for a path name and hop id; when several rows match, the last one read
     * wins, and any error yields null. The result set, statement and connection are closed in
     * finally, each only if it was opened.
     */
    private Long getCurrentPathHopId(String pathName, Long hopId)
    {   
        Long currId = null;
        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try
        {
            String qry = "SELECT PathHop.PATHECHO_ID FROM Path INNER JOIN PathHop ON Path.PATH_ID=PathHop.PATH_ID WHERE  (( Path.PATHNAME = ?) AND (PathHop.HOP_ID = "+hopId+"))";
            conn = RelationalAPI.getInstance().getConnection();
            statement = conn.prepareStatement(qry);
            statement.setString(1, pathName);
            rs  = statement.executeQuery();
            while(rs.next())
            {
                currId = new Long(rs.getLong("PATHECHO_ID"));
            }
    
        }
        catch(Exception e)
        {
            e.printStackTrace();
            currId = null;
        }
        finally
        {
            try
            {
                if(rs != null)
                {
                    rs.close();
                }
                if(statement != null)
                {
                    statement.close();
                }
                if(conn != null)
                {
                    conn.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return currId;
    }
        
    /**
     * Reads the HopAddress rows for an address and returns the first HOP_ID; any failure is
     * printed and gives null.
     */
    private Long getCurrentHopId(String hopAddress)
    {
        Long currId = null;
        try
        {
            SelectQuery colSQ = new SelectQueryImpl(new Table("HopAddress"));
            colSQ.addSelectColumn(new Column("HopAddress", "*"));
            Criteria colCriteria = new Criteria(new Column("HopAddress", "IPADDRESS"),hopAddress, 0);
            colSQ.setCriteria(colCriteria);
            DataObject colDo = DataAccess.get(colSQ);
            currId = (Long)colDo.getFirstValue("HopAddress", "HOP_ID");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return currId;
    }
    /**
     * Reads the Path rows with this name and returns the first PATH_ID; any failure is logged and
     * gives null.
     */
    private Long getCurrentPathId(String pathName)
    {
        Long currId = null;
        try
        {
            SelectQuery colSQ = new SelectQueryImpl(new Table("Path"));
            colSQ.addSelectColumn(new Column("Path", "*"));
            Criteria colCriteria = new Criteria(new Column("Path", "PATHNAME"),pathName, 0);
            colSQ.setCriteria(colCriteria);
            DataObject colDo = DataAccess.get(colSQ);
            currId = (Long)colDo.getFirstValue("Path", "PATH_ID");
        }catch(Exception e)
        {
            nfLogger.finer("Error: could not get CurrentPathId");
            e.printStackTrace();
        }

        return currId;
    }
    /**
     * Converts four whitespace-separated hex octets to dotted decimal; 0A 00 00 01 becomes
     * 10.0.0.1. Fewer than four tokens or a token that is not hex is logged and yields an empty
     * string.
     */
    private String getIpAddress(String statsCollectAddress)
    {
        String ipAddress = "";
        try
        {
            StringTokenizer tokenizer = new StringTokenizer(statsCollectAddress);
            ipAddress = Integer.parseInt(tokenizer.nextToken(), 16)+"." + Integer.parseInt(tokenizer.nextToken(), 16)+ "."+
            Integer.parseInt(tokenizer.nextToken(), 16) + "."+Integer.parseInt(tokenizer.nextToken(), 16);
        }
        catch(Exception e)
        {
            nfLogger.finer("Error: Exception while getting statsCollectAddress "+statsCollectAddress);
            
        }
        return ipAddress;
    }
    /**
     * Inserts an empty ProbeId row and returns the PROBE_ID the data layer assigned to it.
     */
    private Long populateProbeId() throws DataAccessException
    {
        DataObject probeIdDo = new WritableDataObject();
        Row probeIdRow = new Row("ProbeId");
        probeIdDo.addRow(probeIdRow);
        probeIdDo = DataAccess.add(probeIdDo);        
        probeIdRow = probeIdDo.getFirstRow("ProbeId");
        return (Long) probeIdRow.get("PROBE_ID");
    }
    /**
     * Inserts one row into the named table with the map's entries as columns; any failure,
     * including the declared DataAccessException, is logged at FINER and swallowed.
     */
    private void saveVoipJitterTable(String tableName, Map map) throws DataAccessException
    {
        try
        {
            DataObject voipJitterDO = new WritableDataObject();
            Row voipJitterRow = new Row(tableName);
            voipJitterRow.setAll(map);
            voipJitterDO.addRow(voipJitterRow);
            DataAccess.add(voipJitterDO);
        }
        catch(Exception ee)
        {
            nfLogger.finer("can't dump the values : "+ee.getMessage());
        }
    }

    /**
     * Inserts one video row with plain JDBC, choosing the statement by which name fragment the
     * table name contains. Map values are written into the SQL text as printed, so a null becomes
     * SQL NULL and COLLECTIONTIME is quoted as the Timestamp's text. Failures are printed;
     * statement and connection are closed in finally.
     */
    private void saveVideoTable(String tableName, Map map)
    {
        Connection con = null;
        Statement stmt = null;
        String query = "";
        try{             
            RelationalAPI rapi= RelationalAPI.getInstance();
            con =  rapi.getConnection();
            stmt = con.createStatement();
            if(tableName.indexOf("VideoData") != -1){
                query = "insert into "+tableName+" (PROBE_ID,COLLECTIONTIME,ERRORS,TOTAL_PKT_SKIPPED,TOTAL_PKT_LATE,TOTAL_PKT_LOST,TOTAL_PKT_OUTOFSEQ) values ("+map.get("PROBE_ID")+",'"+map.get("COLLECTIONTIME")+"',"+map.get("ERRORS")+","+map.get("TOTAL_PKT_SKIPPED")+","+map.get("TOTAL_PKT_LATE")+","+map.get("TOTAL_PKT_LOST")+","+map.get("TOTAL_PKT_OUTOFSEQ")+");";
            }
            else if( tableName.indexOf("VideoSD") != -1 )
            {
                query = "insert into " +tableName+" (PROBE_ID,COLLECTIONTIME,MIN_POS_JITTER,MIN_NEG_JITTER,MAX_POS_JITTER,MAX_NEG_JITTER,AVG_POS_JITTER,AVG_NEG_JITTER,AVG_POS_NEG_JITTER,AVG_IA_OUT_JITTER,AVG_IA_JITTER,AVG_OWTT,MIN_OWTT,MAX_OWTT) values ("+map.get("PROBE_ID")+",'"+map.get("COLLECTIONTIME")+"',"+map.get("MIN_POS_JITTER")+","+map.get("MIN_NEG_JITTER")+","+map.get("MAX_POS_JITTER")+","+map.get("MAX_NEG_JITTER")+","+map.get("AVG_POS_JITTER")+","+map.get("AVG_NEG_JITTER")+","+map.get("AVG_POS_NEG_JITTER")+","+map.get("AVG_IA_OUT_JITTER")+","+map.get("AVG_IA_JITTER")+","+map.get("AVG_OWTT")+","+map.get("MIN_OWTT")+","+map.get("MAX_OWTT")+");";
            }
            else if( tableName.indexOf("VideoViolation") != -1 )
            {
                // The violation row is an insert-select from ThresholdValues: one row per matching
                // threshold row, each flag 1 when the measured value is at or above the rising
                // threshold, else 0. A null threshold makes the comparison unknown, which gives 0,
                // and with no matching threshold row nothing is inserted.
                query = "insert into "+tableName+" (PROBE_ID,COLLECTIONTIME,IAJ_AVG_OUT_VIOLATION,IAJ_MAX_OUT_VIOLATION,IAJ_AVG_VIOLATION,IAJ_MAX_VIOLATION,JITTER_AVG_VIOLATION,JITTER_MAX_VIOLATION,OWTT_AVG_VIOLATION,OWTT_MAX_VIOLATION) select "+map.get("PROBE_ID")+",'"+map.get("COLLECTIONTIME")+"',case when "+map.get("AVG_IA_OUT_JITTER")+">=ThresholdValues.RISING_IPDV then 1 else 0 end,case when "+map.get("AVG_IA_OUT_JITTER")+">=ThresholdValues.RISING_IPDV then 1 else 0  end,case when "+map.get("AVG_IA_JITTER")+">=ThresholdValues.RISING_IJ then 1 else 0  end,case when "+map.get("AVG_IA_JITTER")+">=ThresholdValues.RISING_IJ then 1 else 0  end,case when "+map.get("AVG_POS_JITTER")+">=ThresholdValues.RISING_JITTER then 1 else 0  end,case when "+map.get("MAX_POS_JITTER")+">=ThresholdValues.RISING_JITTER then 1 else 0  end,case when "+map.get("AVG_OWTT")+">=ThresholdValues.RISING_LATENCY then 1 else 0  end,case when "+map.get("MAX_OWTT")+">=ThresholdValues.RISING_LATENCY then 1 else 0  end from  ThresholdValues where PROBEGROUP_ID="+map.get("PROBE_ID")+"";
            }
            
            stmt.executeUpdate(query);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            try{
                if(stmt!= null){
                    stmt.close();
                }
                if(con != null){
                    con.close();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }        
    }
    /**
     * Writes one round-trip row: AVERAGE is the completion-time sum over completions, and min and
     * max latency are stored as polled. The quotient is taken in long arithmetic before it becomes
     * a Double, so 1005 over 4 gives 251.0; zero completions give 0.0. Completions must be
     * non-null.
     */
    private void populateRoundTripTime(Long probeId, Integer statsCaptureCompletions, Long statsCaptureSumCompletionTime, Long statsCaptureSumCompletionTime2Low, Long statsCaptureSumCompletionTime2High, Long statsCaptureSumCompletionMax, Long statsCaptureSumCompletionMin, long currTime) throws DataAccessException
    {
        String tableName = DynamicTableHandler.getInstance().getRttTable();
        Double maxAverage = null;
        Double minAverage = null;
        Double average = null;
        if(statsCaptureCompletions.intValue() != 0)
        {
            maxAverage =(new Double(statsCaptureSumCompletionTime2High.longValue()/statsCaptureCompletions.intValue()));
            minAverage =(new Double(statsCaptureSumCompletionTime2Low.longValue()/statsCaptureCompletions.intValue()));
            average =(new Double(statsCaptureSumCompletionTime.longValue()/statsCaptureCompletions.intValue()));
        }
        else
        {
            maxAverage = new Double(0);
            minAverage = new Double(0);
            average = new Double(0);
        }
        DataObject roundTripTimeDo = new WritableDataObject();
        Map roundTripTimeMap = new HashMap();
        roundTripTimeMap.put("PROBE_ID",probeId);
        roundTripTimeMap.put("COLLECTIONTIME",new Timestamp(currTime));
        roundTripTimeMap.put("AVERAGE",average);
        roundTripTimeMap.put("MAXLATENCY",statsCaptureSumCompletionMax);
        roundTripTimeMap.put("MINLATENCY",statsCaptureSumCompletionMin);
        Row roundTripTimeRow = new Row(tableName);
        roundTripTimeRow.setAll(roundTripTimeMap);
        roundTripTimeDo.addRow(roundTripTimeRow);
        DataAccess.add(roundTripTimeDo);
        
    }

    
    /**
     * Writes one error row, widening the Integer counters to Long; each stored counter is unboxed,
     * so all must be non-null.
     */
    private void populateErrors(Long probeId, Integer statsCollectNumDisconnets, Integer statsCollectTimeouts, Integer statsCollectBusies, Integer statsCollectDrops, Integer statsCollectSequenceErrors, Integer statsCollectVerifyErrors, long currTime) throws DataAccessException
    {
        String tableName = DynamicTableHandler.getInstance().getErrorsTable();
        DataObject errorsDo = new WritableDataObject();
        Long statsCollectVerifyErrorsL = new Long(statsCollectVerifyErrors.longValue());
        Long statsCollectBusiesL = new Long(statsCollectBusies.longValue());
        Long statsCollectSequenceErrorsL = new Long(statsCollectSequenceErrors.longValue());
        Long statsCollectDropsL = new Long(statsCollectDrops.longValue());
        Long statsCollectTimeoutsL = new Long(statsCollectTimeouts.longValue());

        Map errorsMap = new HashMap();
        errorsMap.put("PROBE_ID",probeId);
        errorsMap.put("COLLECTIONTIME",new Timestamp(currTime));
        errorsMap.put("VERIFYERRORS",statsCollectVerifyErrorsL);
        errorsMap.put("TOTALBUSIES",statsCollectBusiesL);
        errorsMap.put("TOTALSEQERRORS",statsCollectSequenceErrorsL);
        errorsMap.put("TOTALDROPS",statsCollectDropsL);
        // Timeouts are stored in the TOTALPACKETSLATE column.
        errorsMap.put("TOTALPACKETSLATE",statsCollectTimeoutsL);
        Row errorsRow = new Row(tableName);
        errorsRow.setAll(errorsMap);
        errorsDo.addRow(errorsRow);
        DataAccess.add(errorsDo);        
    }
    /**
     * Creates the configuration rows of a new probe group and returns its generated id. Source and
     * collector come first because the collector row carries the source id and allocates the group
     * id that every later row references. Interface, schedule, threshold and collector rows go
     * into one data object, and the codec row into a second one, added after the first.
     */
    public static Long saveIpslaCommonSettings(IpslaUDPEchoBean bean) throws DataAccessException
    {
        DataObject echoDo = new WritableDataObject();
        /*
         * Add the source and collector details
         */
        Long sourceId = addSourceDetails(bean);
        Row collectorRow =  addCollectorDetails(bean, sourceId);
        Long probeGroupId = (Long) collectorRow.get("PROBEGROUP_ID");
        //probe group becomes the primary key of the row and hence as used 
        //as the foreign key in the following tables too.
        DataObject voipDO = new WritableDataObject();
        addSourceInterface(bean, probeGroupId, echoDo);        
        addSchedulerDetails(bean, probeGroupId, echoDo);
        // VOIP and video beans get a codec row plus threshold rows; video uses the variant that
        // also sets the falling IPDV and IJ columns. Other beans get only the plain threshold
        // rows.
        if(((Object) bean) instanceof IpslaVOIPJitterBean)
        {
            Row voipJitterDetails = saveVoipJitterBean((IpslaVOIPJitterBean)(Object)bean, probeGroupId);
            voipDO.addRow(voipJitterDetails);
            addThresholdDetails(bean, probeGroupId, echoDo);
        }
        else if( bean instanceof VideoBean )
        {
            Row videoJitterDetails = saveVideoJitterBean((VideoBean)bean, probeGroupId);
            voipDO.addRow(videoJitterDetails);
            addVideoThresholdDetails(bean, probeGroupId, echoDo);
        }
        else
        {
            if(bean instanceof IpslaUDPEchoBean)
            {
                addThresholdDetails(bean, probeGroupId, echoDo);
            }
        }
        // The collector row joins the same data object, so one add call writes it together with
        // the interface, schedule and threshold rows.
        echoDo.addRow(collectorRow);
        DataAccess.add(echoDo);        
        DataAccess.add(voipDO);
        return probeGroupId;
    }
    /**
     * Adds one probe to an existing probe group: reuses or creates the target, allocates a probe
     * id, and writes the ProbeGroup row, plus an IpEcho row for UDP echo beans. An operation id of
     * -1 writes no probe rows and returns null. The bean must be both an IpslaUDPEchoBean and an
     * IpslaMonitorBean, or the casts throw.
     */
    public static Long saveNewIpslaProbeDetails(AbstractBean bean, Long probeGroupId) throws DataAccessException
    {
        DataObject dataObject = new WritableDataObject();
        String targetIpAddress = ((IpslaUDPEchoBean)bean).getTargetHost();
        // The target is resolved before the -1 check, so a Target row can be inserted even when no
        // probe follows.
        Long targetId = addNewTarget(targetIpAddress);
        IpslaMonitorBean ipslaMonitorBean = (IpslaMonitorBean) bean;
        int operationId = ipslaMonitorBean.getOperationId();
        Long probeId = null;
        if ( operationId != -1 ) {
            probeId = ConfigureIPSLAMonitor.populateProbeId();
            Row probeGroup = new Row("ProbeGroup");
            probeGroup.set("PROBEGROUP_ID", probeGroupId);
            probeGroup.set("PROBE_ID", probeId);
            probeGroup.set("TARGET_ID", targetId);
            probeGroup.set("OPERATION_ID", new Long(operationId));
            dataObject.addRow(probeGroup);
            if(bean instanceof IpslaUDPEchoBean){
                Row udpEchoDetails = saveUdpEchoBean(probeId, targetId, operationId);
                dataObject.addRow(udpEchoDetails);
            }
            DataAccess.add(dataObject);
        }
        return probeId;
    }
    /**
     * Links a probe id to an IP group name; an insert failure is printed and logged at SEVERE
     * instead of being thrown.
     */
    public static void saveIpGrpTable(Long probeId, String ipgName) {
        try {
            DataObject dataObject1 = new WritableDataObject();
            Row IpGroupVsWan = new Row("IpGroupVsWan");
            IpGroupVsWan.set("PROBEID",probeId);
            IpGroupVsWan.set("GROUPNAME",ipgName);
            dataObject1.addRow(IpGroupVsWan);
            DataAccess.add(dataObject1);
        } catch (DataAccessException ex) {
            ex.printStackTrace();
            Logger.getLogger(IPSLADataStorer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Builds, without inserting, the IpEcho row for a probe; the caller adds it to its own data
     * object.
     */
    private static Row saveUdpEchoBean(Long probeId, Long targetId, int operationId)
    {
        Row ipEchoRow = new Row("IpEcho");
        ipEchoRow.set("PROBE_ID", probeId);
        ipEchoRow.set("TARGET_ID", targetId);
        ipEchoRow.set("OPERATION_ID", new Long(operationId));
        return ipEchoRow;
    }
    /**
     * Builds, without inserting, the codec row of a VOIP group with ports, type of service and MOS
     * advantage factor.
     */
    private static Row saveVoipJitterBean(IpslaVOIPJitterBean voipBean, Long probeGroupId)
    {
        Long sourcePort = voipBean.getSourcePort();
        Long targetPort = voipBean.getTargetPort();
        int voipCodec = voipBean.getVOIPCodec();
        Integer mosAdvFactor = voipBean.getICPIFAdvantageFactor();
        Integer tos = voipBean.getTOS();
        Row voipJitterTable = new Row("IpslaVOIPJitterDetails");
        voipJitterTable.set("PROBEGROUP_ID", probeGroupId);
        voipJitterTable.set( "SOURCE_PORT", sourcePort);
        voipJitterTable.set("DESTINATION_PORT", targetPort);
        voipJitterTable.set("TYPE_OF_SERVICE", tos);
        voipJitterTable.set("MOS_ADV_FACTOR", mosAdvFactor);
        int codecId = 0;
        // map the bean's codec value to the stored codec id
        switch(voipCodec)
        {
            // Bean value 1 is stored as 2 and 2 as 1, while 3 stays 3; any other value matches no
            // case and is stored as 0.
            case 1:
                codecId = 2;
                break;
            case 2:
                codecId = 1;
                break;
            case 3:
                codecId = 3;
                break;
        }
        voipJitterTable.set("SIMULATED_VOIPCODECID", new Integer(codecId));
        return voipJitterTable;
    }

    /**
     * Builds the video group's row in the same IpslaVOIPJitterDetails table; the video codec is
     * stored as given, without the remapping used for VOIP, and MOS_ADV_FACTOR is set to 0.
     */
    private static Row saveVideoJitterBean(VideoBean videoBean, Long probeGroupId)
    {
        Long sourcePort = videoBean.getSourcePort();
        Long targetPort = videoBean.getTargetPort();
        int videoCodec =  videoBean.getVIDEOCodec();
        Integer tos = videoBean.getTOS();
        Row voipJitterTable = new Row("IpslaVOIPJitterDetails");
        voipJitterTable.set("PROBEGROUP_ID", probeGroupId);
        voipJitterTable.set( "SOURCE_PORT", sourcePort);
        voipJitterTable.set("DESTINATION_PORT", targetPort);
        voipJitterTable.set("TYPE_OF_SERVICE", tos);
        voipJitterTable.set("MOS_ADV_FACTOR", 0);
        voipJitterTable.set("SIMULATED_VOIPCODECID",new Integer(videoCodec));
        return voipJitterTable;
    }
    /**
     * Returns the id of the target with this address, inserting a Target row of type 1 named by
     * the address when none exists.
     */
    private static Long addNewTarget(String targetIpAddr) throws DataAccessException
    {
        DataObject targetDo = ConfigureIPSLAMonitor.getTargetDetails(targetIpAddr);
        Long targetId = null;
        if(targetDo.isEmpty()){
            Row targetTable = new Row("Target");
            targetTable.set("TARGETTYPE_ID", new Integer(1));
            targetTable.set("TARGETNAME", targetIpAddr);
            DataObject selectedRows = insertRows(targetTable);
            Row firstRow = selectedRows.getFirstRow("Target");
            targetId = (Long) firstRow.get("TARGET_ID");
        }else {
            targetId = (Long) targetDo.getFirstValue("Target", "TARGET_ID");
        }
        return targetId;
    }

   /**
    * Inserts one row and returns the data object from the add call, which is where generated ids
    * are read back.
    */
   private static DataObject insertRows(Row table) throws DataAccessException {
        DataObject dataObj = new WritableDataObject();
        dataObj.addRow(table);
        return DataAccess.add(dataObj);
    }
    public void saveIPSLAConfigTemplateSettings()
    {
        
    }
    /**
     * Adds, without inserting, a ThresholdDetails row of the immediate threshold type and a
     * ThresholdValues row built from the bean's reaction triggers. Each trigger's threshold id
     * picks which rising and falling pair it fills; other ids are ignored, and a later trigger
     * filling the same pair overwrites an earlier one. A pair with no trigger is set from an
     * absent key, so it is null.
     */
    private static void addThresholdDetails(IpslaUDPEchoBean bean, Long probeGroupId, DataObject dataObject) throws DataAccessException
    {
        Row thresholdDetailsRow = new Row("ThresholdDetails");
        thresholdDetailsRow.set("PROBEGROUP_ID", probeGroupId);
        thresholdDetailsRow.set("THRESHOLD_ID", new Integer(ConfigureIPSLAMonitor.getThresholdTypeValue("immediate")));
        dataObject.addRow(thresholdDetailsRow);
        ArrayList reactionTriggers = bean.getReactionTriggers();
        int size = reactionTriggers.size();
        Properties prop = new Properties();
        for(int k=0; k<size;k++) 
        {
            IpslaReactionConfigBean reactionTrigger = (IpslaReactionConfigBean) reactionTriggers.get(k);
            int thresholdId = reactionTrigger.getThresholdName();
            Integer risingThreshold = reactionTrigger.getRisingThreshold();
            Integer fallingThreshold = reactionTrigger.getFallingThreshold();
            if(thresholdId == 6)
            {
                // MOS thresholds are divided by 100, so 450 becomes 4.5.
                double rth = risingThreshold.doubleValue() / 100;
                double fth = fallingThreshold.doubleValue() / 100;
                prop.put("RISINGMOS", new Double(rth));
                prop.put("FALLINGMOS", new Double(fth));
            }
            else if(thresholdId == 2)
            {
                prop.put("RISINGJITTER", risingThreshold);
                prop.put("FALLINGJITTER", fallingThreshold);                
            }
            else if(thresholdId == 1)
            {
                prop.put("RISINGRTT", risingThreshold);
                prop.put("FALLINGRTT", fallingThreshold);
            }    
            else if( thresholdId == 4 )
            {
                prop.put("RISINGPACKETLOSS", risingThreshold);
                prop.put("FALLINGPACKETLOSS", fallingThreshold);
            }
            else if(thresholdId == 26)
            {
                // Ids 26 and 28 both fill the latency pair, so whichever comes later in the list
                // wins.
                prop.put("RISINGLATENCY", risingThreshold);
                prop.put("FALLINGLATENCY", fallingThreshold);
            }
            else if(thresholdId == 28)
            {
                prop.put("RISINGLATENCY", risingThreshold);
                prop.put("FALLINGLATENCY", fallingThreshold);
            }
        }                        
        Row thresholdValuesRow = new Row("ThresholdValues");
        thresholdValuesRow.set("PROBEGROUP_ID", probeGroupId);
        thresholdValuesRow.set("RISING_MOS", prop.get("RISINGMOS"));
        thresholdValuesRow.set("RISING_JITTER", prop.get("RISINGJITTER"));
        thresholdValuesRow.set("RISING_RTT", prop.get("RISINGRTT"));
        thresholdValuesRow.set("RISING_PACKETLOSS", prop.get("RISINGPACKETLOSS"));
        thresholdValuesRow.set("RISING_LATENCY", prop.get("RISINGLATENCY"));
        thresholdValuesRow.set("RISING_IPDV", prop.get("RISINGIPDV"));
        thresholdValuesRow.set("RISING_IJ", prop.get("RISINGIJ"));
        thresholdValuesRow.set("FALLING_MOS", prop.get("FALLINGMOS"));
        thresholdValuesRow.set("FALLING_JITTER", prop.get("FALLINGJITTER"));
        thresholdValuesRow.set("FALLING_RTT", prop.get("FALLINGRTT"));
        thresholdValuesRow.set("FALLING_PACKETLOSS", prop.get("FALLINGPACKETLOSS"));
        thresholdValuesRow.set("FALLING_LATENCY", prop.get("FALLINGLATENCY"));
        dataObject.addRow(thresholdValuesRow);

    }
    /**
     * Same trigger mapping as addThresholdDetails, adding the falling IPDV and IJ columns to the
     * ThresholdValues row.
     */
    private static void addVideoThresholdDetails(IpslaUDPEchoBean bean, Long probeGroupId, DataObject dataObject) throws DataAccessException
    {
        Row thresholdDetailsRow = new Row("ThresholdDetails");
        thresholdDetailsRow.set("PROBEGROUP_ID", probeGroupId);
        thresholdDetailsRow.set("THRESHOLD_ID", new Integer(ConfigureIPSLAMonitor.getThresholdTypeValue("immediate")));
        dataObject.addRow(thresholdDetailsRow);
        ArrayList reactionTriggers = bean.getReactionTriggers();
        int size = reactionTriggers.size();
        Properties prop = new Properties();
        for(int k=0; k<size;k++) 
        {
            IpslaReactionConfigBean reactionTrigger = (IpslaReactionConfigBean) reactionTriggers.get(k);
            int thresholdId = reactionTrigger.getThresholdName();
            Integer risingThreshold = reactionTrigger.getRisingThreshold();
            Integer fallingThreshold = reactionTrigger.getFallingThreshold();
            if(thresholdId == 6)
            {
                // MOS thresholds are divided by 100 here too, so 450 becomes 4.5.
                double rth = risingThreshold.doubleValue() / 100;
                double fth = fallingThreshold.doubleValue() / 100;
                prop.put("RISINGMOS", new Double(rth));
                prop.put("FALLINGMOS", new Double(fth));
            }
            else if(thresholdId == 2)
            {
                prop.put("RISINGJITTER", risingThreshold);
                prop.put("FALLINGJITTER", fallingThreshold);                
            }
            else if(thresholdId == 1)
            {
                prop.put("RISINGRTT", risingThreshold);
                prop.put("FALLINGRTT", fallingThreshold);
            }    
            else if( thresholdId == 4 )
            {
                prop.put("RISINGPACKETLOSS", risingThreshold);
                prop.put("FALLINGPACKETLOSS", fallingThreshold);
            }
            else if(thresholdId == 26)
            {
                prop.put("RISINGLATENCY", risingThreshold);
                prop.put("FALLINGLATENCY", fallingThreshold);
            }
            else if(thresholdId == 28)
            {
                prop.put("RISINGLATENCY", risingThreshold);
                prop.put("FALLINGLATENCY", fallingThreshold);
            }
        }                        
        Row thresholdValuesRow = new Row("ThresholdValues");
        thresholdValuesRow.set("PROBEGROUP_ID", probeGroupId);
        thresholdValuesRow.set("RISING_MOS", prop.get("RISINGMOS"));
        thresholdValuesRow.set("RISING_JITTER", prop.get("RISINGJITTER"));
        thresholdValuesRow.set("RISING_RTT", prop.get("RISINGRTT"));
        thresholdValuesRow.set("RISING_PACKETLOSS", prop.get("RISINGPACKETLOSS"));
        thresholdValuesRow.set("RISING_LATENCY", prop.get("RISINGLATENCY"));
        thresholdValuesRow.set("RISING_IPDV", prop.get("RISINGIPDV"));
        thresholdValuesRow.set("RISING_IJ", prop.get("RISINGIJ"));
        thresholdValuesRow.set("FALLING_MOS", prop.get("FALLINGMOS"));
        thresholdValuesRow.set("FALLING_JITTER", prop.get("FALLINGJITTER"));
        thresholdValuesRow.set("FALLING_RTT", prop.get("FALLINGRTT"));
        thresholdValuesRow.set("FALLING_PACKETLOSS", prop.get("FALLINGPACKETLOSS"));
        thresholdValuesRow.set("FALLING_LATENCY", prop.get("FALLINGLATENCY"));
        thresholdValuesRow.set("FALLING_IPDV", prop.get("FALLINGIPDV"));
        thresholdValuesRow.set("FALLING_IJ", prop.get("FALLINGIJ"));
        dataObject.addRow(thresholdValuesRow);

    }

    /**
     * Adds, without inserting, the row naming the source host of the group.
     */
    private static void addSourceInterface(IpslaUDPEchoBean bean, Long probeGroupId, DataObject dataObject) throws DataAccessException
    {
        Row sourceInterfaceRow = new Row("SourceInterface");
        sourceInterfaceRow.set("PROBEGROUP_ID", probeGroupId);
        sourceInterfaceRow.set("SOURCEINTERFACE", bean.getSourceHost());
        dataObject.addRow(sourceInterfaceRow);
    }
    /**
     * Adds, without inserting, the schedule row with the start time, and an EndTime row unless the
     * life time is unbounded.
     */
    private static void addSchedulerDetails(IpslaUDPEchoBean bean, Long probeGroupId, DataObject dataObject) throws DataAccessException
    {
        IpslaMonitorScheduler schedulerBean = (IpslaMonitorScheduler) bean.getOperationScheduler();        
        Row schedulerTable = new Row("ScheduleTimings");
        schedulerTable.set("PROBEGROUP_ID", probeGroupId);
        schedulerTable.set("STARTTIME", new Long(schedulerBean.getStartTime()));
        dataObject.addRow(schedulerTable);
        long endTime = schedulerBean.getLifeTime();
        // Integer.MAX_VALUE marks an unbounded life: end type 1 and no EndTime row. Any other life
        // time gets end type 2 and an end value of life time times 1000, so 3600 gives 3600000.
        if(endTime == Integer.MAX_VALUE)
        {
            schedulerTable.set("ENDTIME_ID", new Integer(1));
        }
        else
        {
            schedulerTable.set("ENDTIME_ID", new Integer(2));
            Row endTimeTable = new Row("EndTime");
            endTimeTable.set("PROBEGROUP_ID", probeGroupId);
            endTimeTable.set("ENDTIME", new Long(endTime*1000));
            dataObject.addRow(endTimeTable);
        }
    }

    /**
     * Builds the Collector row, allocating a new probe group id for it. Trigger ids 7, 8 and 9
     * turn on the timeout, connection-loss and verify-error flags; each trigger overwrites
     * actionId, so only the last one's reaction type is kept. The collector type stored here is
     * what getProbeDetails later reads to choose the store path.
     */
    private static Row addCollectorDetails(IpslaUDPEchoBean bean, Long sourceId) throws DataAccessException 
    {
        
        Row collectorTable = new Row("Collector");        
        IpslaMonitorScheduler ipslaScheduler = (IpslaMonitorScheduler) bean.getOperationScheduler();
        Long probeGroupId = populateGroupId();
        Map collectorMap = new HashMap();
        collectorMap.put("PROBEGROUP_ID", probeGroupId);
        collectorMap.put("SOURCE_ID", sourceId);
        collectorMap.put("COLLECTORNAME", bean.getName());
        collectorMap.put("DESCRIPTION",bean.getDescription());
        collectorMap.put("POLLINTERVAL",bean.getPollingPeriod());
        collectorMap.put("TIMEOUT",new Integer(bean.getTimeout()));
        collectorMap.put("AGEOUT",new Long(ipslaScheduler.getAgeout()));
        
        ArrayList reactionTriggers = bean.getReactionTriggers();
        boolean timeoutTrigger = false;
        boolean connectionLossTrigger = false;
        boolean verifyErrTrigger = false;
        int actionId = -1;
        int size = reactionTriggers.size();
        for(int k=0;k<size;k++){
            IpslaReactionConfigBean reactionTrigger = (IpslaReactionConfigBean) reactionTriggers.get(k);
            int thresholdName = reactionTrigger.getThresholdName();
            switch( thresholdName )
            {
                case 7 :
                    timeoutTrigger = true;
                    break;
                case 8:
                    connectionLossTrigger = true;
                    break;
                case 9:
                    verifyErrTrigger = true;
                    break;
            }
            actionId = reactionTrigger.getReactionType();
        }
        collectorMap.put("CONLOSTENABLE", connectionLossTrigger);
        collectorMap.put("TIMEOUTENABLE", timeoutTrigger);
        collectorMap.put("VERIFYERRENABLE", verifyErrTrigger);
        // map the reaction type of the last trigger to the stored action id
        switch(actionId){
            // Reaction type 4 is stored as 3; a value outside 0, 2, 4 and 6 is stored unchanged,
            // and a bean with no triggers keeps -1.
            case 0:
                actionId = 1;
                break;
            case 2:
                actionId = 2;
                break;
            case 4:
                actionId = 3;
                break;
            case 6:
                actionId = 4;
                break;
        }
        collectorMap.put("ACTION_ID", new Integer(actionId));
        collectorMap.put("COLLECTORTYPE_ID", new Integer(IPSLADBUtil.getCollectorType(bean)));
        collectorMap.put("ECHOPAYLOAD", bean.getRequestDataSize());
        collectorTable.setAll(collectorMap);
        return collectorTable;
    }
    /**
     * Returns the Source id for the bean's source router, updating the existing Source row or
     * inserting a new one with the version and limit fields from the source details. The source IP
     * is read from the bean's admin row and must belong to a router known to NetFlowUtil. When
     * SAAVERSION is NO SAA, a SourceVsError row with code 1 and type 1 is updated or added.
     */
    private static Long addSourceDetails(IpslaUDPEchoBean bean) throws DataAccessException 
    {
        
        String sourceIP = ((com.adventnet.wifi.mediation.relational.DataObject)bean.getData()).getRow("IpslaMonitorEchoAdminTable",-1).get("sourceIP").toString();

        IPSLADBUtil.getDeviceName(sourceIP);
        
        Map srcMap = ConfigureIPSLAMonitor.getSourceDetails(sourceIP);
        Map<String,Router> routerHash = NetFlowUtil.getInstance().getRouterHash();
        Router router = routerHash.get(sourceIP);        

        // Existing Source rows are found by router id, not by address.
        DataObject srcDo = ConfigureIPSLAMonitor.getSourceAndOperationId(router.id);
        
        String saaVersion = (String)srcMap.get("SAAVERSION");
        String iosVersion = (String)srcMap.get("IOSVERSION");
        Integer maxCollectors = (Integer)srcMap.get("MAXCOLLECTORS");
        Integer maxPayLoad = (Integer)srcMap.get("MAXPAYLOAD");
        Long sourceId = null;

        Long curOperId = null;
        if(!srcDo.isEmpty())
        {
            sourceId = (Long)srcDo.getFirstValue("Source", "SOURCE_ID");
            Map sourceMap = new HashMap();
            sourceMap.put("SOURCE_ID",sourceId);
            sourceMap.put("SRC_ROUTER_ID",router.id);
            sourceMap.put("SAAVERSION",saaVersion);
            sourceMap.put("IOSVERSION",iosVersion);
            sourceMap.put("MAXCOLLECTORS",maxCollectors);
            sourceMap.put("MAXPAYLOAD",maxPayLoad);


            Row sourceRow = new Row("Source");
            sourceRow.setAll(sourceMap);
            // The existing row is updated in place with the current version and limit values.
            srcDo.updateRow(sourceRow);
            DataAccess.update(srcDo);
            
            if( saaVersion.equals("NO SAA") )
            {
                DataObject srcVsErrorDo =  ConfigureIPSLAMonitor.getSourceVsError(sourceId);
                Row sourceVsErrorRow = new Row("SourceVsError");
                Map srcVsErrorMap = new HashMap();
                srcVsErrorMap.put("SOURCE_ID",sourceId);
                srcVsErrorMap.put("ERRORCODE",new Integer(1));
                srcVsErrorMap.put("ERRORTYPE_ID",new Integer(1));
                sourceVsErrorRow.setAll(srcVsErrorMap);
                if( !srcVsErrorDo.isEmpty() )
                {
                    srcVsErrorDo.updateRow(sourceVsErrorRow);
                    DataAccess.update(srcVsErrorDo);
                }
                else
                {
                    srcVsErrorDo.addRow(sourceVsErrorRow);
                    DataAccess.add(srcVsErrorDo);
                }
                // Returns right after writing the error row; the id is the same one the final
                // return gives.
                return sourceId;
            }

        }
        else
        {
            DataObject sourceDo = new WritableDataObject();
            Map sourceMap = new HashMap();
            sourceMap.put("SRC_ROUTER_ID",router.id);
            sourceMap.put("SAAVERSION",saaVersion);
            sourceMap.put("IOSVERSION",iosVersion);
            sourceMap.put("MAXCOLLECTORS",maxCollectors);
            sourceMap.put("MAXPAYLOAD",maxPayLoad);
            Row sourceRow = new Row("Source");
            sourceRow.setAll(sourceMap);
            sourceDo.addRow(sourceRow);
            sourceDo = DataAccess.add(sourceDo);        
            sourceRow = sourceDo.getFirstRow("Source");        
            sourceId = (Long) sourceRow.get("SOURCE_ID");
            // A new source reporting NO SAA also gets its error row, always inserted since the
            // source did not exist before.
            if( saaVersion.equals("NO SAA") )
            {
                DataObject srcVsErrorDo = new WritableDataObject();
                Row sourceVsErrorRow = new Row("SourceVsError");
                Map srcVsErrorMap = new HashMap();
                srcVsErrorMap.put("SOURCE_ID",sourceId);
                srcVsErrorMap.put("ERRORCODE",new Integer(1));
                srcVsErrorMap.put("ERRORTYPE_ID",new Integer(1));
                sourceVsErrorRow.setAll(srcVsErrorMap);
                srcVsErrorDo.addRow(sourceVsErrorRow);
                DataAccess.add(srcVsErrorDo);
            }
        }
        return sourceId;
    }
    /**
     * Inserts an empty ProbeGroupId row and returns the generated PROBEGROUP_ID, the id every
     * configuration row of the group carries.
     */
    private static Long populateGroupId() throws DataAccessException
    {
        DataObject probeIdDo = new WritableDataObject();
        Row probeIdRow = new Row("ProbeGroupId");
        probeIdDo.addRow(probeIdRow);
        probeIdDo = DataAccess.add(probeIdDo);        
        probeIdRow = probeIdDo.getFirstRow("ProbeGroupId");
        return (Long) probeIdRow.get("PROBEGROUP_ID");
    }
    /**
     * Writes one totals row; TOTALERRORS is attempts less completions, so 20 and 17 give 3. Any
     * failure, including a null count, is logged at FINER and swallowed.
     */
    private void populateTotalStatistics(Long probeId, Long statsCaptureOverThresholds,Long statsCaptureCompletions, Long statsTotalsInitiations, long currTime) throws DataAccessException
    {
        try
        {
            String tableName = DynamicTableHandler.getInstance().getTotalStatsTable();
            DataObject totalStatisticsDo = new WritableDataObject();
            Map totalStatisticsMap = new HashMap();
            totalStatisticsMap.put("PROBE_ID",probeId);
            totalStatisticsMap.put("COLLECTIONTIME",new Timestamp(currTime));
            totalStatisticsMap.put("TOTALATTEMPTS",statsTotalsInitiations);
            totalStatisticsMap.put("TOTALCOMPLETIONS",statsCaptureCompletions);
            totalStatisticsMap.put("TOTALOVERTHRESHOLD",statsCaptureOverThresholds);
            totalStatisticsMap.put("TOTALERRORS",new Long(statsTotalsInitiations.longValue() - statsCaptureCompletions.longValue()));
            Row totalStatisticsRow = new Row(tableName);
            totalStatisticsRow.setAll(totalStatisticsMap);
            totalStatisticsDo.addRow(totalStatisticsRow);
            DataAccess.add(totalStatisticsDo);
        }
        catch(Exception ee)
        {
            nfLogger.finer("can't update total table values : "+ee.getMessage());
        }
      
    }

    /**
     * Integer overload used by the UDP echo path: counts are widened to Long before storing, with
     * the same TOTALERRORS rule and failure handling.
     */
    private void populateTotalStatistics(Long probeId, Integer statsCaptureOverThresholds,Integer statsCaptureCompletions, Long statsTotalsInitiations, long currTime) throws DataAccessException
    {
        try
        {
            String tableName = DynamicTableHandler.getInstance().getTotalStatsTable();
            DataObject totalStatisticsDo = new WritableDataObject();
            Long statsCaptureCompletionsL = new Long(statsCaptureCompletions.longValue());
            Long statsCaptureOverThresholdsL = new Long(statsCaptureOverThresholds.longValue());
            Map totalStatisticsMap = new HashMap();
            totalStatisticsMap.put("PROBE_ID",probeId);
            totalStatisticsMap.put("COLLECTIONTIME",new Timestamp(currTime));
            totalStatisticsMap.put("TOTALATTEMPTS",statsTotalsInitiations);
            totalStatisticsMap.put("TOTALCOMPLETIONS",statsCaptureCompletionsL);
            totalStatisticsMap.put("TOTALOVERTHRESHOLD",statsCaptureOverThresholdsL);
            totalStatisticsMap.put("TOTALERRORS",new Long(statsTotalsInitiations.longValue() - statsCaptureCompletions.longValue()));
            Row totalStatisticsRow = new Row(tableName);
            totalStatisticsRow.setAll(totalStatisticsMap);
            totalStatisticsDo.addRow(totalStatisticsRow);
            DataAccess.add(totalStatisticsDo);
        }
        catch(Exception ee)
        {
            nfLogger.finer("can't update total table values x : "+ee.getMessage());
        }
    }
    /**
     * Returns the trimmed canonical host name of an address, or the address itself when it cannot
     * be resolved; getCanonicalHostName gives back the textual address when the reverse lookup
     * fails.
     */
    private String  getDNSName(String address)
    {
        String dnsName = null;
        try
        {
            if(System.getProperty("os.name").startsWith("Linux"))
            {
                InetAddress addr = InetAddress.getByName(address);
                dnsName = addr.getCanonicalHostName().trim();
            }
            else
            {
                InetAddress addr = InetAddress.getByName(address);
                dnsName = addr.getCanonicalHostName().trim();
            }

        }
        catch (UnknownHostException uhe)
        {
            dnsName = address;
        }
        return dnsName;
    }
    /**
     * Marks a polled item as just polled. The next time is set 300000 ms, five minutes, later.
     * Failures are only printed.
     */
    public void updatePollTime(String oid, long currentTime)
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            // Each call opens and closes its own connection; getIPSLAValues calls it once for each
            // IPSLA item of a poll.
            conn = RelationalAPI.getInstance().getConnection();
            String query = "update PolledData set LASTTIMEVALUE = ?, TIMEVAL = ? where OID = ?";
            stmt = conn.prepareStatement(query);
            // The current time, in milliseconds.
            stmt.setLong(1, currentTime);
            // TIMEVAL holds the next poll time and LASTTIMEVALUE the time passed in.
            stmt.setLong(2, currentTime+300000);
            stmt.setString(3, oid);
            stmt.executeUpdate();
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        finally
        {
            try
            {
                if(stmt != null)
                {
                    stmt.close();
                }
                if(conn != null)
                {
                    conn.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
