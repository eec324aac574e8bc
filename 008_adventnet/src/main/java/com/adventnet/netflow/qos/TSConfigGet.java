/*
 * Polls six SNMP columns per shaping configuration and copies the values into the matching TSMap
 * objects of a router's QoS model. Results arrive through processData as a Vector of varbinds,
 * read six at a time. The last OID component of each group is a config index, which configToTS
 * maps to TS object indexes. Every ClassMap of every ServicePolicy in servicePolicyHash is then
 * scanned for a TSMap with one of those object indexes. setServicePolicyHash and setUpdateInstance
 * must run before any response, since processData and processError both depend on them. Completion
 * or failure is reported to the GetAllQos instance through updateNotify.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.Router;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

public  class TSConfigGet extends MultiVarBindGet
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Six column prefixes, each ending in a dot so an instance index can follow; processData
     * consumes one varbind per entry for each row, in this order.
     */
    public static String tsCfgOID[]=

    {".1.3.6.1.4.1.9.9.166.1.13.1.1.1.",
     ".1.3.6.1.4.1.9.9.166.1.13.1.1.2.",
     ".1.3.6.1.4.1.9.9.166.1.13.1.1.3.",
     ".1.3.6.1.4.1.9.9.166.1.13.1.1.4.",
     ".1.3.6.1.4.1.9.9.166.1.13.1.1.5.",
     ".1.3.6.1.4.1.9.9.166.1.13.1.1.6."

    };

    /**
     * Config index to the list of TS object indexes that share that configuration; supplied by the
     * caller and only read here.
     */
    private Map<Long, ArrayList> configToTS;
    private GetAllQos qos;
    private Map<Long,ServicePolicy> servicePolicyHash;
    /**
     * Starts true and is only ever set to false, so a single bad row makes the final notification
     * report failure.
     */
    private boolean result = true;

    public TSConfigGet(Router router,String oid[],Map <Long,ArrayList>configToTS)
    {
	super(router, oid);
	this.configToTS=configToTS;
    }

    public void setServicePolicyHash(Map<Long,ServicePolicy>servicePolicyHash)
    {
	this.servicePolicyHash=servicePolicyHash;
    }

    public void setUpdateInstance(GetAllQos qos)
    {
	this.qos=qos;
    }

    /**
     * On an SNMP error the router is dropped from the QosUtil registry by id and the listener is
     * told the poll failed.
     */
    protected void processError()
    {
	nfLogger.fine("QueueCfgGet :Inside error.Removing QoSRouter object.."+router.ipAddress);
	System.out.println("Error in TS...");
	result=false;
	QosUtil.getInstance().removeQosRouter(router.id);
	qos.updateNotify(false);
    }

    /**
     * Called once per response batch; only the batch flagged isLast triggers the listener.
     */
    protected void processData(Vector dataVector)
    {


	nfLogger.fine("Inside TSCfgGet Processdata ..:"+router.ipAddress+" dataVector : "+dataVector);

	SnmpVarBind varbind = null;
	String oidString=null;
	StringTokenizer stoken=null;
	int len=0;int i=0;
	try {
	    Enumeration e =dataVector.elements();
	    while (e.hasMoreElements())
	    {
		varbind=(SnmpVarBind)e.nextElement();
		oidString=varbind.getObjectID().toString();
		stoken=new StringTokenizer(oidString,".");
		len=stoken.countTokens();
		// Skips every token but the last, so "...1.1.1.57" yields config index 57.
		for(i=0;i<len-1;i++)
		    stoken.nextElement();
		long configIndex=Long.parseLong((String)stoken.nextElement());
		nfLogger.fine("TSCfgGet : config Index "+configIndex);
		Integer configRate=(Integer)varbind.getVariable().toValue();
		// A null rate abandons the rest of this batch, but the isLast notification below still
		// runs.
		if(configRate==null)
		{
		    result=false;
		    System.out.println("TS cfgrate is null ; "+configRate);
		    break;
		}

		int cfgRate=configRate.intValue();

		// The remaining five values are taken from the next five varbinds, so each row's columns
		// must arrive consecutively.
		varbind=(SnmpVarBind)e.nextElement();
		int burstSize=(Integer)varbind.getVariable().toValue();

		varbind=(SnmpVarBind)e.nextElement();
		int extBurstSize=(Integer)varbind.getVariable().toValue();

		varbind=(SnmpVarBind)e.nextElement();
		int adaptive=(Integer)varbind.getVariable().toValue();

		varbind=(SnmpVarBind)e.nextElement();
		int adaptiveRate=(Integer)varbind.getVariable().toValue();

		varbind=(SnmpVarBind)e.nextElement();
		int limitType=(Integer)varbind.getVariable().toValue();


		nfLogger.fine("TS cfgrate  alloted : "+cfgRate+ "\t burstRate : "+burstSize);
		// A config index missing from configToTS gives a null list; the exception that follows is
		// caught below and marks the result false.
		ArrayList<Long> list=configToTS.get(configIndex);
		nfLogger.fine(" : Config to Ts:"+list);
		Iterator<Long> itr=list.iterator();
		while(itr.hasNext())
		{
		    Long TSObjectIndex=itr.next();
		    Set<Long>policyIndex=servicePolicyHash.keySet();
		    Iterator<Long>policyItr=policyIndex.iterator();
		    while(policyItr.hasNext())
		    {
			long policykey=policyItr.next().longValue();
			ServicePolicy servicePolicy= servicePolicyHash.get(policykey);
			Map<Long,ClassMap>classMapHash = servicePolicy.getAllClassHash();
			Set<Long>classIndex=classMapHash.keySet();
			Iterator<Long>classItr=classIndex.iterator();
			while(classItr.hasNext())
			{
			    long classKey=classItr.next().longValue();
			    ClassMap classmap=classMapHash.get(classKey);
			    TSMap TsMap=classmap.getTSMap();
			    // TSObjectIndex is a Long and getObjectIndex returns a long, so this compares
			    // values after unboxing rather than object identity.
			    if(TsMap!=null && TSObjectIndex==TsMap.getObjectIndex())
			    {
				TsMap.setTSCfgRate(cfgRate);
				TsMap.setTSCfgBurstSize(burstSize);
				TsMap.setExtBurstSize(extBurstSize);
				TsMap.setAdaptiveStatus(adaptive);
				TsMap.setAdaptiveRate(adaptiveRate);
				TsMap.setLimitType(limitType);
			    }

			}
		    }
		}



	    }
	}
	catch (Exception er) {
		result=false;
		System.out.println("TS cfg get exception : "+er);
	}

	if(isLast)	{
	    nfLogger.fine("TSCfg get : Update Notify from classMap");
	    qos.updateNotify(result);
	}

    }
}
