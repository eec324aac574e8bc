/*
 * Loads polling definitions from the PolledData table into an in-memory cache and keeps a map from
 * each active operation id to its collector type, all held by one shared instance from
 * getInstance. populatePollData rebuilds both maps from the database. disablePolledData, addPoll,
 * removePoll and removeCollectorTypeMap then change the cached copies only. The getters hand out
 * the live maps, so callers see later changes until the next reload swaps in new map objects.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;

public class PollAPI{

    /**
     * Operation id to Boolean status, written only through changeStatus or by swapping the whole
     * map; populatePollData leaves it alone.
     */
    public HashMap collectorStatusMap  = new HashMap();
    /**
     * String operation id (last OID component) to Integer collector type; rebuilt on every
     * populatePollData call.
     */
    public HashMap activeCollectorType  = new HashMap();

    /**
     * Entries loaded from the database are keyed by OID, while addPoll keys by
     * agent+name+oid+owner, so removePoll and checkOutIfAvailable must be given the key form that
     * was used to store the entry.
     */
    public HashMap pollDataMap = new HashMap();
    public static PollAPI pollAPI = null;

     public HashMap getCollectorStatusMap() {
        return collectorStatusMap;
    }

    public void setCollectorStatusMap(HashMap collectorStatusMap) {
        this.collectorStatusMap = collectorStatusMap;
    }

    public void changeStatus(String operID, boolean status){
        collectorStatusMap.put(operID, status);
    }


    /**
     * Lazily creates the single instance on first call; the private constructor makes this the
     * only way to get one.
     */
    public static PollAPI getInstance(){
     if(pollAPI == null){
	   pollAPI = new PollAPI();
     }
   return pollAPI;
   }
    private PollAPI(){
    }

    public void populatePollData(){
        // With no filter every row is read, but only rows marked active are cached.
        populatePollData(null);
    }
    public void populatePollData(String isActive){
         try{
	     // Fresh maps are assigned rather than cleared, so maps returned earlier by the getters
	     // keep their old contents.
	     pollDataMap = new HashMap();
             activeCollectorType = new HashMap();
             
             SelectQuery betInfo = new SelectQueryImpl(new Table("PolledData"));
             betInfo.addSelectColumn(new Column(null, "*"));
             // Boolean.valueOf makes "true" (any case) filter on true and any other non-null text
             // filter on false.
             if(isActive!=null){
		betInfo.setCriteria( new Criteria(new Column("PolledData", "ACTIVE"), Boolean.valueOf(isActive), 0));
	     }
             DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(betInfo);

             Iterator betweenIter = queryDataObj.getRows("PolledData");
             while(betweenIter.hasNext()){
		Row betweenRow = (Row) betweenIter.next();
                PolledData polledDataRow = new PolledData();
                polledDataRow.setName((String) betweenRow.get("NAME"));
                polledDataRow.setId((Long) betweenRow.get("ID"));
                polledDataRow.setAgent((String) betweenRow.get("AGENT"));
                polledDataRow.setCommunity((String) betweenRow.get("COMMUNITY"));
                polledDataRow.setOid((String) betweenRow.get("OID"));
                polledDataRow.setTimeVal((Long) betweenRow.get("TIMEVAL"));
                polledDataRow.setPolicyName((String) betweenRow.get("POLICYNAME"));
                polledDataRow.setDnsName((String) betweenRow.get("DNSNAME"));
                polledDataRow.setParentObj((String) betweenRow.get("PARENTOBJ"));
                // These boolean columns are read as strings; any text other than "true" gives
                // false.
                polledDataRow.setIsMultiplePolledData(Boolean.valueOf((String) betweenRow.get("ISMULTIPLEPOLLEDDATA")));
                polledDataRow.setSaveAbsolutes(Boolean.valueOf((String) betweenRow.get("SAVEABSOLUTES")));
                // PORT, PERIOD, ID and TIMEVAL are unboxed into primitives, so a null column value
                // throws and ends the load.
                polledDataRow.setPort((Integer) betweenRow.get("PORT"));
                polledDataRow.setSnmpVersion((String) betweenRow.get("SNMPVERSION"));
                polledDataRow.setOwnerName((String) betweenRow.get("OWNERNAME"));
                polledDataRow.setPeriod((Integer) betweenRow.get("PERIOD"));
                polledDataRow.setActive(Boolean.valueOf((String) betweenRow.get("ACTIVE")));

                String key = polledDataRow.getAgent()+polledDataRow.getName()+polledDataRow.getOid()+polledDataRow.getOwnerName();
                // Only rows whose ACTIVE text parses as true are cached, so
                // populatePollData("false") reads the inactive rows but leaves both maps empty.
                if(Boolean.valueOf((String) betweenRow.get("ACTIVE"))){
		    pollDataMap.put(polledDataRow.getOid(),polledDataRow);

                    // the operation id is the last component of the OID
                    String operationIDStr = (String) betweenRow.get("OID");
                    String oprID= operationIDStr.substring(operationIDStr.lastIndexOf(".")+1,operationIDStr.length());
                    int collectorType = IPSLADBUtil.getCollectorTypeFromOPID(oprID);
                    activeCollectorType.put(oprID, collectorType);
                }
                }
           } catch(Exception ee){
             ee.printStackTrace();
        }
    }

    /**
     * Matches OIDs whose last component equals operID. Only the
     * cached PolledData objects change. enableDisbale becomes the new active flag.
     */
    public void disablePolledData(String operID, boolean enableDisbale){
        try{
	    // Every cached entry is checked, so all entries whose OID ends in the same operation id
	    // get the new flag.
	    Iterator itr = pollDataMap.keySet().iterator();
            while(itr.hasNext()){
		String key = (String)itr.next();
                PolledData pd = (PolledData)pollDataMap.get(key);

                if((pd.getOid()).substring((pd.getOid()).lastIndexOf(".")+1).equals(operID)){
                    pd.setActive(enableDisbale);
                    
                }
            }
        } catch(Exception ee){
	    ee.printStackTrace();
        }
    }


    public void addPoll(PolledData pd){
        // Same key layout as the unused key built during loading: the four values joined with no
        // separator.
        String key = pd.getAgent()+pd.getName()+pd.getOid()+pd.getOwnerName();
	pollDataMap.put(key, pd);
    }

    public void removePoll(String pollKey){
	if(pollDataMap.containsKey(pollKey)){
	    pollDataMap.remove(pollKey);
	}
    }
    public void removeCollectorTypeMap(long opeID){
	// The long id is turned into text because populatePollData stores these keys as strings.
	if(activeCollectorType.containsKey(String.valueOf(opeID))){
	    activeCollectorType.remove(String.valueOf(opeID));
	}
    }

    public boolean checkOutIfAvailable(String key){
	return pollDataMap.containsKey(key);
    }

    public HashMap getPollDataMap(){
	// Returns the live map, not a copy.
	return pollDataMap;
    }

    public HashMap getCollectorTypeDataMap(){
	return activeCollectorType;
    }

}
