/*
 * Runs a discovery over an IP range or subnet and reads back the devices found for the returned
 * range id. It then passes those devices to deep discovery. The setters fill the fields, and
 * execute reads them, so they must be set before execute is called. Devices already in topology
 * are taken out of the bulk map. When rediscover_existing_devices is true, which is the default,
 * each of those devices is deep-discovered on its own with its existing managed object. All
 * remaining devices go to deep discovery in one final call.
 */
package com.me.opmanager.server.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.discovery.Discovery;
import com.adventnet.nms.topodb.DeepDiscovery;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class DiscoveryExecutor
{
    String fromIP = null;
    /**
     * In range mode this is the end address; in subnet mode execute overwrites it with the mask
     * bit count.
     */
    String toIP = null;
    String netmask = null;
    String networkIP = null;
    String[] credentials = null;
    int maskbit=0;
    boolean isIPv6 = false;
    boolean isRange=false;
    boolean rediscover_existing_devices =true;

    public void setFromIP(String fromIP){
        this.fromIP = fromIP;
    }

    public void setToIP( String toIP ){
        this.toIP = toIP;
    }

    public void setNetmask(String netmask){
        this.netmask = netmask;
    }

    public void setNetworkIP( String networkIP ){
        this.networkIP = networkIP;
    }

    public void setCredentials(String[] credentials){
        this.credentials = credentials;
    }
    
    public void setMaskbit(int maskbit){
        this.maskbit = maskbit;
    }
    
    public void setIsIPv6 (boolean isIPv6){
       this.isIPv6 = isIPv6; 
    }
    
    public void setRange (boolean isRange){
       this.isRange = isRange; 
    }
    
    public void setExistingDeviceRediscovery (boolean rediscover_existing_devices){
       this.rediscover_existing_devices = rediscover_existing_devices; 
    }

    public void execute(){
        Properties prop = new Properties();
        // IPv6 sends only the network address, and only when it is set; IPv4 sends only the
        // netmask, even if it is null.
        if (isIPv6) {
            if(networkIP!=null)
            prop.setProperty("networkAddr", networkIP);
        } else {
            prop.setProperty("networkMask", netmask);
        }
    
        // Outside range mode the second address argument carries the prefix length instead, e.g.
        // maskbit 24 is sent as "24".
        if (!isRange) {
            toIP= String.valueOf(maskbit);
        }
        try{
            // The current epoch milliseconds, as a string, are passed as an argument; the returned
            // rangeId keys the rows that getDevicesList reads.
            long rangeId = new Discovery().performNmapDiscovery(fromIP, toIP, prop, credentials, isRange,new Date().getTime()+"", false, isIPv6);        
            HashMap ipsMap = getDevicesList(rangeId);
            TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            // Delete the entries of the IPs if the devices presents in OPM inventory.
            Iterator itr = ipsMap.entrySet().iterator();
            // Entries are removed through the iterator, so the map can shrink during the walk
            // without a ConcurrentModificationException.
            while(itr.hasNext()){
                final Map.Entry entry = (Map.Entry)itr.next();
                String deviceName = (String)entry.getKey();
                if(((TopoDB)topo).isNodePresent(deviceName)){
                    itr.remove();
                    if(rediscover_existing_devices){
                       // Each existing device gets its own one-entry map of name to IP, so deep
                       // discovery can run with the object fetched from topology.
                       HashMap map = new HashMap(1){
                                  {
                                      put( (String)entry.getKey(), (String)entry.getValue());
                                  }
                            };
                       new DeepDiscovery().deepDiscovery(map, credentials, rangeId,topo.getByName(deviceName));
                    }
                }
            }
            // Only devices not already in topology remain here, and the map is passed even when it
            // is empty.
            new DeepDiscovery().deepDiscovery(ipsMap, credentials, rangeId);
        }catch(Exception x){
            x.printStackTrace();
        }
    }
    
    /**
     * Maps DEVICENAME to IPADDRESS for one rangeId. A repeated device name keeps the last row's
     * address. A query failure is thrown as a RuntimeException.
     */
    private HashMap getDevicesList(long rangeId)
    {
		HashMap toRet = new HashMap();
		try
		{
			// select * from DiscoveryDeviceDetails where NETWORKID = rangeId
			SelectQuery rangeQuery = new SelectQueryImpl(new Table("DiscoveryDeviceDetails"));
			rangeQuery.addSelectColumn(new Column("DiscoveryDeviceDetails", "*"));
			Criteria nameCriteria = new Criteria(new Column("DiscoveryDeviceDetails", "NETWORKID"), rangeId, 0);
			rangeQuery.setCriteria(nameCriteria);
			DataObject nameDO = DataAccess.get(rangeQuery);

			Iterator<Row> itr = nameDO.getRows("DiscoveryDeviceDetails");
			while(itr.hasNext())
			{
				Row row = itr.next();
				// Values are stored as the row returns them; execute later casts both keys and
				// values to String.
				toRet.put(row.get("DEVICENAME"), row.get("IPADDRESS"));
			}
		}
		catch(Exception x)
		{
			throw new RuntimeException(x);
		}
		return toRet;
    }
}
