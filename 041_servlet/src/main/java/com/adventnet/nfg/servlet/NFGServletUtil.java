/*
 * Validates NFG requests against the in-memory NFGDetails registry and the installation key, then
 * writes NFG state to persistence tables while keeping that registry and the NFGUtil.nfgIPs set in
 * step. All shared state is static in NFGDetails and NFGUtil, so the single instance holds nothing
 * of its own. checkRouterStatus and checkBuildNo look the id up in NFGDetails, so they expect the
 * NFG to be registered already, for example through addNewNFG.
 */
package com.adventnet.nfg.servlet;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nfg.util.NFGUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class NFGServletUtil {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfg");
	
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static NFGServletUtil servletInstance  = new NFGServletUtil();
	
	public static NFGServletUtil getInstance() {
		return servletInstance;
	}
	
	/**
	 * The && short-circuits, so the unique-id lookup runs only after the id is confirmed to be in
	 * the registry. A non-numeric nfg_id makes Integer.valueOf throw NumberFormatException instead
	 * of returning false.
	 */
	public boolean isValidNFG( String nfg_id, String unique_id ) {
		return ( isValidNFGID(nfg_id) && isValidUniqueIDForNFG(nfg_id, unique_id) );
	}  
	
    private boolean isValidNFGID( String nfg_id ) {
        // Trims before parsing, so " 7 " matches key 7. A null or empty id gives false.
        return !StringUtils.isEmpty(nfg_id) ? NFGDetails.getAllNFGDetails().containsKey(Integer.valueOf(nfg_id.trim())) : false ;
    }
	
    private boolean isValidUniqueIDForNFG( String nfg_id, String unique_id ) {
        // The comparison ignores case, so "AbC" matches a stored "abc". A null or empty argument
        // gives false.
        return ( !StringUtils.isEmpty(nfg_id) && !StringUtils.isEmpty(unique_id)) ? unique_id.equalsIgnoreCase(NFGDetails.getNFGDetails(Integer.valueOf(nfg_id.trim()).intValue()).getUniqueID()) : false;  
    }
       
	public boolean isAuthenticatedReq(String authKey) {
			// equals is called on the stored key, so a null authKey gives false as long as the key
			// itself is set.
			return NFGUtil.nfgInstallationKey.equals(authKey);
	}
           
    /**
     * Returns nfgID on success and -1 on any exception. The row is stored before the cache is
     * touched, so if a cache step fails, the row stays in the table but the method still returns
     * -1.
     */
    public int addNewNFG(int nfgID, String nfgIP, String nfgName, String unqID, int state, String buildno, long time)
    {
        try {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row collpropsrow = new Row("NFG_Properties");
            collpropsrow.set("NFG_ID",nfgID);
            collpropsrow.set("UNIQUE_ID",unqID);
            collpropsrow.set("NFG_NAME",nfgName);
            collpropsrow.set("STATE",state);
            collpropsrow.set("NFG_IP",nfgIP);
            collpropsrow.set("BUILD_NO",buildno);
            collpropsrow.set("LAST_CONTACTED_TIME",time);
            // Keeps only the first port of a comma-separated setting, so "9996,9997" gives "9996".
            final String listenerPort = NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(",")[0];
            collpropsrow.set("LISTENER_PORT",listenerPort);
            // The same 2000 goes into the cache entry on the next lines, keeping the table row and
            // the cache equal.
            collpropsrow.set("FLOW_COUNT",2000);
            dataObject.addRow(collpropsrow);
            dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
              NFGDetails nfgDet = new NFGDetails();
              nfgDet.setNFGProperties(nfgID, unqID, nfgName, state, nfgIP, buildno, time, listenerPort, 2000);
              NFGDetails.addNFGDetails(nfgDet);
              NFGUtil.nfgIPs.add(nfgIP);
              LOGGER.log(Level.INFO,"nfg_Ip={0}",nfgIP);
              LOGGER.log(Level.INFO,"Adding a new NFG::{0}",nfgName);
              
            return nfgID;
        }
        catch (Exception uex) {
              uex.printStackTrace();
              LOGGER.info("Problem while adding NFG Details");
        }
        return -1;
    }
    
    public void updateContactTime(String nfgID, long time){
        try{
            String tTable = "NFG_Properties";
            UpdateQueryImpl updateQ = new UpdateQueryImpl(tTable);
            updateQ.setUpdateColumn("LAST_CONTACTED_TIME", time);
            // nfgID must parse as an integer. A failure here is logged and swallowed like any
            // persistence error.
            updateQ.setCriteria(new Criteria(new Column("NFG_Properties", "NFG_ID"), Integer.valueOf(nfgID), QueryConstants.EQUAL));
            NetFlowPersistenceRemote.getPersistence().update(updateQ);

        }catch(Exception e){
            LOGGER.info("Error in updating NFG contact time.");
            e.printStackTrace();
        }

    }
    public void checkRouterStatus(String nfgID, String nfgIP){
        // IPs already known as NFG devices skip the router update entirely.
        if(NFGUtil.isNFGDevice(nfgIP))
            return ;
        try{
            String tTable = "NetFlow_Router";
            UpdateQueryImpl updateQ = new UpdateQueryImpl(tTable);
            // Sets fixed status and flow-type codes and a display name taken from the cached NFG
            // on every NetFlow_Router row with this IP.
            updateQ.setUpdateColumn("WLC_STATUS", 3);
            updateQ.setUpdateColumn("FLOW_TYPE",88);
            updateQ.setUpdateColumn("ROUTER_DISPLAYNAME",NFGDetails.getNFGDetails(Integer.valueOf(nfgID)).getNfgName());
            updateQ.setCriteria(new Criteria(new Column("NetFlow_Router", "ROUTER_IP"), nfgIP, QueryConstants.EQUAL));
            NetFlowPersistenceRemote.getPersistence().update(updateQ);
            NFGUtil.getInstance().updateNFGProp(Integer.valueOf(nfgID), "NFG_IP", nfgIP);
            // If ipVsId has no entry for this IP, the cast passes null.
            NFGUtil.getInstance().updateNFAIntfName((Integer) NetFlowUtil.ipVsId.get(nfgIP));
        }catch(Exception e){
            LOGGER.info("Error in updating NFG contact time.");
            e.printStackTrace();
        }
        // Runs after the try block, so the IP is recorded even when the update above failed.
        NFGUtil.nfgIPs.add(nfgIP);
    }
    
    public void checkBuildNo(String nfgID, String buildno){
        // Case-insensitive, so "B12" and "b12" count as unchanged. The cached build number must be
        // non-null.
        if(NFGDetails.getNFGDetails(Integer.valueOf(nfgID)).getNfgBuildNo().equalsIgnoreCase(buildno))
            return;
        LOGGER.info("Updating NFG::"+nfgID+"::Build no to "+buildno);
        // The table is written before the cache, so a failed write leaves the old cached value.
        NFGUtil.getInstance().updateNFGProp(Integer.valueOf(nfgID), "BUILD_NO", buildno);
        NFGDetails.getNFGDetails(Integer.valueOf(nfgID)).setNfgBuildNo(buildno);
    }
     
   public void updateFlowCount(int nfgID, long time, int flowSent, int flowDrop){
        try {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            // Each call inserts a new row rather than updating one, so NFG_FLOW_COUNT gains one
            // row per report.
            Row nfgpropsrow = new Row("NFG_FLOW_COUNT");
            nfgpropsrow.set("NFG_ID", nfgID);
            nfgpropsrow.set("TIMESTAMP", time);
            nfgpropsrow.set("FLOW_SENT", flowSent);
            nfgpropsrow.set("FLOW_DROP", flowDrop);
            dataObject.addRow(nfgpropsrow);
            dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
        } catch (Exception e) {
            LOGGER.info("Error in adding flow count row.");
            e.printStackTrace();
        }
   }

}
