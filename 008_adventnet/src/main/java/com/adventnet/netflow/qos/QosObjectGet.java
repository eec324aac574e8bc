package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.Router;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Walks the qosObjects columns of one service policy and builds its object tree: the policy's
 * config index, its classes, the match statements of each class, and child policies with their
 * own classes.
 */
public class QosObjectGet extends BulkGet{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	public static String []qosObjects = {".1.3.6.1.4.1.9.9.166.1.5.1.1.2",  //Config index of the object
                                         ".1.3.6.1.4.1.9.9.166.1.5.1.1.3",  //Type of the object
                                         ".1.3.6.1.4.1.9.9.166.1.5.1.1.4"}; //Object index of the parent object
 
	private ServicePolicy servicePolicy;
	private GetAllQos qos;
	private ServicePolicyGet servicePolicyGet;
	private Map<Long, ClassMap> classHash;
	/**
	 * Rows of the walk as {objectIndex, configIndex, type, parentIndex}; the tree is built from them
	 * on the last response, since a child may come before its parent.
	 */
	private List<long[]> objectRows = new ArrayList<long[]>();

	public QosObjectGet(Router router, String[] oid){
		super(router,oid);
	}//end of QosObjectGet
	
	public void setUpdateInstance(GetAllQos qos){
		this.qos = qos;
	}//end of setUpdateInstance
	
	public void setServicePolicy(ServicePolicy servicePolicy){
		this.servicePolicy = servicePolicy;
		classHash = servicePolicy.getClassHash();
	}//end of setServicePolicy
	
	/**
	 * A timed-out or failed walk counts as a failed reply for GetAllQos.
	 */
	protected void processError(){
		nfLogger.fine("QosObjectGet :walk failed for " + router.ipAddress);
		qos.updateQos(false);
		release();
	}//end of processError

    /**
     * Varbinds must come in threes for the same object index: config index, object type and parent
     * object index.
     */
    protected void processData(Vector dataVector){
	    nfLogger.fine("QosObjectGet :ProcessData .." + dataVector);
		SnmpVarBind varbind = null;
		String oidString = null;
		StringTokenizer stoken = null;
		int len = 0, i = 0;
		Enumeration e = dataVector.elements();
		while(e.hasMoreElements()){
			//Get object Index
			varbind = (SnmpVarBind) e.nextElement();
			oidString = varbind.getObjectID().toString();
			nfLogger.fine("...:"+oidString);
			stoken = new StringTokenizer(oidString,".");
			len = stoken.countTokens();
			// Skips all but the last OID component, which is the object index.
			for(i = 0;i < len-1;i++){
	             stoken.nextElement();
		    }// end of for
			long objectIndex = Long.parseLong((String)stoken.nextElement());
			nfLogger.fine("QosObjectGet : object Index "+objectIndex);
			//Get ConfigIndex
			long configIndex = ((Number)varbind.getVariable().toValue()).longValue();
			nfLogger.fine("QosObjectGet :QosConfig Index :"+configIndex);
			//Get Object Type
			varbind = (SnmpVarBind) e.nextElement();
			int objectType = ((Integer)varbind.getVariable().toValue()).intValue();
			nfLogger.fine("QosObjectGet : objectType:"+objectType);
			//Get Parent Object Index
			varbind = (SnmpVarBind) e.nextElement();
			long parentIndex = ((Number)varbind.getVariable().toValue()).longValue();
			objectRows.add(new long[]{objectIndex, configIndex, objectType, parentIndex});
		}//end of while
	     // On the last response the tree is built, GetAllQos is told to update and this request is
	     // released.
	     if(isLast){
			buildTree();
			nfLogger.fine("QosObjectGet :classMapHash..:"+classHash);
			nfLogger.fine("QosObjectGet : ServicePolicy config index:"+servicePolicy.getConfigIndex());
			qos.updateQos(true);
			release();
	     }//end of if
    }//end of processData

    /**
     * The top policy map has no parent (0). Classes hang under a policy map, match statements
     * and child policy maps under a class. Rows are placed as soon as their parent is placed, so
     * any depth of nesting is built whatever the order of the walk.
     */
    private void buildTree(){
		final int POLICY=1, CLASS=2, MATCH=3;
		Map<Long, Map<Long, ClassMap>> policyClasses = new HashMap<Long, Map<Long, ClassMap>>();
		Map<Long, ClassMap> classes = new HashMap<Long, ClassMap>();
		List<long[]> pending = new ArrayList<long[]>();
		for(long[] row : objectRows){
			if(row[2] == POLICY && row[3] == 0){
				servicePolicy.setConfigIndex(row[1]);
				policyClasses.put(row[0], classHash);
			}
			else if(row[2] == POLICY || row[2] == CLASS || row[2] == MATCH){
				pending.add(row);
			}
		}
		boolean placed = true;
		while(placed && !pending.isEmpty()){
			placed = false;
			for(Iterator<long[]> itr = pending.iterator(); itr.hasNext();){
				long[] row = itr.next();
				if(row[2] == CLASS && policyClasses.containsKey(row[3])){
					ClassMap classMap = new ClassMap(row[0], row[1]);
					policyClasses.get(row[3]).put(Long.valueOf(row[0]), classMap);
					classes.put(row[0], classMap);
				}
				else if(row[2] == MATCH && classes.containsKey(row[3])){
					classes.get(row[3]).getMatchMap().put(Long.valueOf(row[0]), new MatchMap(row[0], row[1]));
				}
				else if(row[2] == POLICY && classes.containsKey(row[3])){
					ChildPolicy child = new ChildPolicy(row[0], row[1]);
					classes.get(row[3]).setChildPolicy(child);
					policyClasses.put(row[0], child.getClassHash());
				}
				else {
					continue;
				}
				itr.remove();
				placed = true;
			}
		}
		objectRows.clear();
    }

	/**
	 * Policies of the router whose objects are read so far in the present collection.
	 */
	public static int getCurrentNoOfPolicies(int routerID){
		QosRouter qosRouter = QosUtil.getInstance().getQosRouter(routerID);
		if(qosRouter == null){
			return 0;
		}
		int count = 0;
		Iterator<ServicePolicy> itr = qosRouter.getServiceHash().values().iterator();
		while(itr.hasNext()){
			if(itr.next().getConfigIndex() != 0){
				count++;
			}
		}
		return count;
	}

	/**
	 * Policies found on the router in the present collection.
	 */
	public static int getTotalNoOfPolicies(int routerID){
		QosRouter qosRouter = QosUtil.getInstance().getQosRouter(routerID);
		return qosRouter == null ? 0 : qosRouter.getServiceHash().size();
	}
}//end of QosObjectGet
