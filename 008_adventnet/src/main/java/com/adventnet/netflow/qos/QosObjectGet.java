package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.Router;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.Enumeration;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Walks the two qosObjects columns and sorts each object into a class map (type 2) or the policy's
 * config index (type 1).
 */
public class QosObjectGet extends BulkGet{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	public static String []qosObjects = {".1.3.6.1.4.1.9.9.166.1.5.1.1.2",  //Config index of the object
                                         ".1.3.6.1.4.1.9.9.166.1.5.1.1.3"}; //Type of the object
 
	private ServicePolicy servicePolicy;
	private GetAllQos qos;
	private ServicePolicyGet servicePolicyGet;
	private Map<Long, ClassMap> classHash;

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
     * Varbinds must come in pairs for the same object index: config index, then object type. An
     * odd count throws NoSuchElementException.
     */
    protected void processData(Vector dataVector){
	    nfLogger.fine("QosObjectGet :ProcessData .." + dataVector);
		SnmpVarBind varbind = null;
		String oidString = null;
		StringTokenizer stoken = null;
		int len = 0, i = 0;
		final int PARENT=1, CHILD=2;
		boolean isParent = true;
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
			long configIndex = ((Long)varbind.getVariable().toValue());
			nfLogger.fine("QosObjectGet :QosConfig Index :"+configIndex);
			//Get Object Type
			varbind = (SnmpVarBind) e.nextElement();
			int objectType = ((Integer)varbind.getVariable().toValue()).intValue();
			nfLogger.fine("QosObjectGet : objectType:"+objectType);
			switch(objectType){
				case CHILD:
					classHash.put(Long.valueOf(objectIndex), new ClassMap(objectIndex, configIndex));
				      break;
				case PARENT:
					// Only the first PARENT in each processData call sets the config index, since
					// isParent is local.
					if(isParent){
					   servicePolicy.setConfigIndex(configIndex);
					   isParent = false;
				    }//end of if
					break;
			}//end of switch
		}//end of while
	     // On the last response, GetAllQos is told to update and this request is released.
	     if(isLast){
			nfLogger.fine("QosObjectGet :classMapHash..:"+classHash);
			nfLogger.fine("QosObjectGet : ServicePolicy config index:"+servicePolicy.getConfigIndex());
			qos.updateQos();
			release();
	     }//end of if
    }//end of processData
}//end of QosObjectGet
