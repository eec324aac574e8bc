/*
 * Polls Nutanix statistics for one poll entity on a worker thread and hands the results to
 * StoreData. collectData reads the first polled data's community to pick a cluster, host or VM
 * collector. That collector makes one REST call to the first entry's reporting server. For each
 * polled data it then picks a JSON sub-object, evaluates the polled data's expression against it,
 * and records the value, plus request timing when stats are enabled. A collector returns null when
 * no polled data produced a value, and only a non-null result is stored.
 */
package com.calvodex.opmanager.nutanix;

import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.me.opmanager.server.util.ExpressionEvaluator;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.PollingInfo;
import com.adventnet.nms.poll.StoreData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class NutanixStatsCollector implements Runnable {
	
	/**
	 * Supplies the polled data list and, for hosts and VMs, the uuid appended to the request
	 * parameter.
	 */
	private NutanixPollEntity pollInfo;

	/**
	 * Per-instance evaluator that turns a polled data expression into postfix tokens and computes
	 * the result.
	 */
	private ExpressionEvaluator expEvaluator = new ExpressionEvaluator();
        
        /**
         * Names the JSON sub-object to read for polled data whose name is a key here; every other
         * name reads "stats", while for example Nutanix-hostStorageUsed reads usage_stats.
         */
        private Map<String, String> pdNameVsResponseObject = new HashMap<String, String>(){{
            put("Nutanix-hostStorageUsed", "usage_stats");
            put("Nutanix-clusterStorageUsage", "usage_stats");
        }};
        
        private DataCollectionAudit audit = DataCollectionAudit.getInstance();
	
	public NutanixStatsCollector(NutanixPollEntity pollEnt){
		this.pollInfo = pollEnt;
	}
	
	/**
	 * Each run does a single collection pass.
	 */
	public void run(){
		collectData();
	}
	
	public void collectData(){
		// An entity with no polled data returns before any request or store.
		ArrayList<PolledData> pdatas = pollInfo.getPolldata();
		if(pdatas == null || pdatas.isEmpty()){
			return;
		}
		PolledData pd1 = pdatas.get(0);
                CollectedInfo colInfo = null;
		// The whole list is treated as one kind, chosen from the first entry only; a community
		// that matches none of the three constants leaves colInfo null and falls to the "No Stats"
		// log.
		if(pd1.getCommunity().equals(NutanixConstants.nutanix_CLUSTER_COMMUNITY)){
                    colInfo = collectClusterMetrics(pollInfo);
		}
		else if(pd1.getCommunity().equals(NutanixConstants.nutanix_HOST_COMMUNITY)){
                    colInfo = collectHostMetrics(pollInfo);
		}
		else if(pd1.getCommunity().equals(NutanixConstants.nutanix_VM_COMMUNITY)){
                    colInfo = collectVMMetrics(pollInfo);
		}
		if(colInfo != null){
                    new StoreData(colInfo);
                    NutanixLogger.printLog(4, "Stored Data for :: "+ pd1.getAgent());
                }else{
                    NutanixLogger.printLog(4, "No Stats Collected for ::"+ pd1.getAgent());
                } 
	}
        
        private CollectedInfo collectClusterMetrics(NutanixPollEntity polEnt){            
                CollectedInfo colInfo = new CollectedInfo();
                // Set only after a value is placed in colInfo, so it decides whether the collected
                // info or null is returned.
                boolean dataCollected = Boolean.FALSE;
                ArrayList<PolledData> pdatas = polEnt.getPolldata();
		PolledData pd1 = pdatas.get(0);
                PollingInfo pinfo = null;
                polEnt.getUuid();
		String reportServer = pd1.getReportingServer();
		double val = -1.0;
		try{
                    // Taken before the REST call and paired with resRecTime after it, so every
                    // PollingInfo built from this response shares the same send and receipt times.
                    long reqSentTime = System.currentTimeMillis();
                    DataCollectionAudit.getInstance().incrementPrismAPIPollCount();
                    // One request covers all polled data of the cluster; the cluster parameter
                    // carries no uuid, unlike the host and VM requests.
                    JSONObject data = NutanixRestAPIHandler.getInstance().getDataFromServer(reportServer, NutanixConstants.tokenized_URL, NutanixConstants.url_PARAM_CLUSTER);
                    long resRecTime = System.currentTimeMillis();
                    // All values are filed under the first entry's agent and stamped with the time
                    // the response came back.
                    colInfo.setAgent(pd1.getAgent());
                    colInfo.setTime(System.currentTimeMillis());
                    for(PolledData pd : pdatas){
                        try{
                            val = -1.0;
                            String responseObj = pdNameVsResponseObject.getOrDefault(pd.getName(), "stats");
                            // If the REST call returned null, this throws, each entry's catch logs
                            // it, dataCollected stays false, and null is returned.
                            if(!data.isNull(responseObj)){
                                JSONObject statsData = data.getJSONObject(responseObj);
                                // A failed evaluation is not an exception here: evaluateExpForPD
                                // returns -1.0, which is still stored and still counts as
                                // collected.
                                val = evaluateExpForPD (pd, statsData);
                                NutanixLogger.printLog(4, "Collected value for the pd:"+pd.getKey()+" is:"+val);
                                // Numeric type 3 keeps the double; any other type is rounded to a
                                // long, so 12.6 is stored as 13 and -1.0 as -1.
                                if(pd.getNumericType() == 3){
                                    colInfo.setValue(pd, val, "-1");
                                }else{
                                    colInfo.setValue(pd, Math.round(val), "-1");
                                }
                                dataCollected = Boolean.TRUE;
                                if(pd.isStatsEnabled()){
                                    pinfo = updatePollingInfo(pd, reqSentTime, resRecTime);
                                    colInfo.addPollingInfo(pinfo);
                                }                                
                            }else{
                                // A missing or JSON-null sub-object is recorded in the audit and
                                // skips only this entry.
                                audit.logFailure(pd, "Cluster Response Object Is Null");
                                NutanixLogger.printLog(4, "No Stats Collected for pd:"+pd.getKey());
                            }
                        }catch(NumberFormatException nex){
                            NutanixLogger.printErr(1, "NumberFormatException while collecting data for PD:"+pd.getKey(), nex);
                            continue;
                        }catch(Exception ex){
                            NutanixLogger.printErr(1, "Exception while collecting data for PD:"+pd.getKey(), ex);
                            continue;
                        }
                    }
		}catch(Exception e){
			// A failure before the loop, such as in the REST call, leaves dataCollected false, so
			// the method returns null.
			NutanixLogger.printErr(1, "Exception while collecting data for cluster :"+reportServer, e);
		}
                if(dataCollected){
                    return colInfo;
                }
		return null;
        }
	
	private CollectedInfo collectHostMetrics(NutanixPollEntity polEnt){
                CollectedInfo colInfo = new CollectedInfo();
                boolean dataCollected = Boolean.FALSE;
                ArrayList<PolledData> pdatas = polEnt.getPolldata();
		PolledData pd1 = pdatas.get(0);
		String uuid = polEnt.getUuid();
		String reportServer = pd1.getReportingServer();
		double val = -1.0;
		try{
                    long reqSentTime = System.currentTimeMillis();
                    DataCollectionAudit.getInstance().incrementPrismAPIPollCount();
                    // Same flow as the cluster collector, but the host uuid is appended to the
                    // host parameter so the response describes that host only.
                    JSONObject data = NutanixRestAPIHandler.getInstance().getDataFromServer(reportServer, NutanixConstants.tokenized_URL, NutanixConstants.url_PARAM_HOST+uuid);
                    long resRecTime = System.currentTimeMillis();
                    colInfo.setAgent(pd1.getAgent());
                    colInfo.setTime(System.currentTimeMillis());
                    for(PolledData pd : pdatas){
                        try{
                            val = -1.0;
                            String responseObj = pdNameVsResponseObject.getOrDefault(pd.getName(), "stats");
                            if(!data.isNull(responseObj)){
                                JSONObject statsData = data.getJSONObject(responseObj);
                                val = evaluateExpForPD (pd, statsData);
                                if(pd.getNumericType() == 3){
                                    colInfo.setValue(pd, val, "-1");
                                }else{
                                    colInfo.setValue(pd, Math.round(val), "-1");
                                }
                                dataCollected = Boolean.TRUE;
                                NutanixLogger.printLog(4, "Stats Collected for pd:"+pd.getKey());
                                if(pd.isStatsEnabled()){
                                    PollingInfo pinfo = updatePollingInfo(pd, reqSentTime, resRecTime);
                                    colInfo.addPollingInfo(pinfo);
                                }
                            }else{
                                audit.logFailure(pd, "Host Response Object Is Null");
                                NutanixLogger.printLog(4, "No Stats Collected for pd:"+pd.getKey());
                            }
                        }catch(NumberFormatException ex){
                            NutanixLogger.printErr(1, "NumberFormatException while collecting data for PD:"+pd.getKey(), ex);
                            continue;
                        }catch(Exception ex){
                            NutanixLogger.printErr(1, "Exception while collecting data for PD:"+pd.getKey(), ex);
                            continue;
                        }
                    }
		}catch(Exception e){
			NutanixLogger.printErr(1, "Exception while collecting data for host :"+pd1.getAgent()+" having report server "+reportServer, e);
		}
                if(dataCollected){
                    return colInfo;
                }
		return null;
	}
	private CollectedInfo collectVMMetrics(NutanixPollEntity polEnt){
                CollectedInfo colInfo = new CollectedInfo();
                boolean dataCollected = Boolean.FALSE;
                ArrayList<PolledData> pdatas = polEnt.getPolldata();
		PolledData pd1 = pdatas.get(0);
		String uuid = polEnt.getUuid();
		String reportServer = pd1.getReportingServer();
		double val = -1.0;
		try{
                    long reqSentTime = System.currentTimeMillis();
                    DataCollectionAudit.getInstance().incrementPrismAPIPollCount();
                    // Uses the V1 tokenized URL, unlike the cluster and host requests, with the VM
                    // uuid appended to the VM parameter.
                    JSONObject data = NutanixRestAPIHandler.getInstance().getDataFromServer(reportServer, NutanixConstants.tokenized_V1_URL, NutanixConstants.url_PARAM_VM+uuid);
                    long resRecTime = System.currentTimeMillis();
                    colInfo.setAgent(pd1.getAgent());
                    colInfo.setTime(System.currentTimeMillis());
                    for(PolledData pd : pdatas){
                        try{
                            val = -1.0;
                            String responseObj = pdNameVsResponseObject.getOrDefault(pd.getName(), "stats");
                            if(!data.isNull(responseObj)){
                                JSONObject statsData = data.getJSONObject(responseObj);
                                val = evaluateExpForPD (pd, statsData);
                                if(pd.getNumericType() == 3){
                                    colInfo.setValue(pd, val, "-1");
                                }else{
                                    colInfo.setValue(pd, Math.round(val), "-1");
                                }
                                dataCollected = Boolean.TRUE;
                                NutanixLogger.printLog(4, "Stats Collected for pd:"+pd.getKey());
                                if(pd.isStatsEnabled()){
                                    PollingInfo pinfo = updatePollingInfo(pd, reqSentTime, resRecTime);
                                    colInfo.addPollingInfo(pinfo);
                                }
                            }else{
                                audit.logFailure(pd, "VM Response Object Is Null");
                                NutanixLogger.printLog(4, "No Stats Collected for pd:"+pd.getKey());
                            }
                        }catch(NumberFormatException ex){
                            NutanixLogger.printErr(1, "NumberFormatException while collecting data for PD:"+pd.getKey(), ex);
                            continue;
                        }catch(Exception ex){
                            NutanixLogger.printErr(1, "Exception while collecting data for PD:"+pd.getKey(), ex);
                            continue;
                        }
                    }
		}catch(Exception e){
			NutanixLogger.printErr(1, "Exception while collecting data for VM :"+pd1.getAgent()+" having report server "+reportServer, e);
		}
                if(dataCollected){
                    return colInfo;
                }
		return null;
	}
	
        /**
         * Builds timing for one polled data from its schedule time, protocol, agent, name and
         * period. It takes the request time as the send time, passes both send and receipt times
         * to setReqProcessOffset, and sets the minimum id to the polled data id.
         */
        public PollingInfo updatePollingInfo(PolledData pd, long reqSentTime, long resRecTime) {
            PollingInfo pinfo = new PollingInfo(pd.getScheduleTime(), pd.getProtocol(), pd.getAgent(), pd.getName(),pd.getPeriod());
            pinfo.setReqToDevTime(reqSentTime);
            pinfo.setMinID(pd.getId());
            pinfo.setReqProcessOffset(reqSentTime, resRecTime);
            return pinfo;
        }
	
	/**
	 * Converts the polled data's oid text, which holds an expression, into postfix tokens. Every
	 * token that is neither a number nor an operator is read as a string key from the JSON object,
	 * and the evaluator computes the result from those values. For x/y, x and y are looked up and
	 * / is skipped. A missing key makes getString throw, which is logged and yields -1.0.
	 */
	private double evaluateExpForPD(PolledData pd,JSONObject pdData){
		double evalValue = -1.0;
		try{
                    HashMap valueHashMap = new HashMap();
                    String oid = pd.getOid();
                    Vector expPostFix = expEvaluator.convert_toPostFix(oid);
                    Enumeration enu = expPostFix.elements();
                    while(enu.hasMoreElements()){
                        String token = (String)enu.nextElement();
                        if(isNumber(token) || oper(token)){
                            continue;
                        }
                        String val = pdData.getString(token);
                        valueHashMap.put(token,val);  
                    }
                    evalValue = expEvaluator.evaluateExpr(expPostFix, valueHashMap);
		}catch(Exception e){
			NutanixLogger.printErr(1, "Exception while evaluating data for PD:"+pd.getKey(), e);
		}
		return evalValue;
	}
       
        /**
         * Number tokens are recognized by the shared pattern and skipped, so constants in an
         * expression are not treated as JSON keys.
         */
        private boolean isNumber(String token){
            return OpManagerUtil.NUMBERPATTERN.matcher(token).matches();
        }

        private boolean bi_oper(String token){
            // indexOf accepts any substring of this text, so single symbols like "%" match, as do
            // "+-" or an empty token, while "ab" gives -1 and is rejected.
            String validOprTokens = "+-*/^%<>|:,";
            if(validOprTokens.indexOf(token) > -1){
                return true;
            }
            return false;
        }
        /**
         * "sum" is the only unary operator name checked.
         */
        private boolean unary_oper(String token){
            if(token.equals("sum")){
                return true;
            }
            return false;
        }
        /**
         * max and min are the two special operator names.
         */
        private boolean spl_oper(String token){
            if(token.equals("max")){
                return true;
            }else if(token.equals("min")) {
                return true;
            }
            return false;
        }
        /**
         * A token counts as an operator if any of the three checks accepts it; evaluateExpForPD
         * skips such tokens instead of looking them up in the JSON.
         */
        private boolean oper(String token){
            if(bi_oper(token) == true){
                return true;
            }else if(spl_oper(token) == true){
                return true;
            }else if(unary_oper(token) == true){
                return true;
            }
            return false;
        }
}
