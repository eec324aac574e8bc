/*
 * Handles SNMP responses that carry class names. Each response's last OID component is a config
 * index, which configToClass maps to class object indexes grouped by policy key. Each matching
 * ClassMap in servicePolicyHash receives the name, and the classes of its child policy receive it
 * as their parent name. GetAllQos is notified of the outcome once processing ends or on error, so
 * setServicePolicyHash and setUpdateInstance must be called before any data or error arrives.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.Router;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

public class ClassNameGet extends MultiVarBindGet 
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	public static  String classNameOID  = ".1.3.6.1.4.1.9.9.166.1.7.1.1.1.";
    /**
     * Config index to a map of policy key to a list of class object indexes, all as Long.
     */
    private Map<Long,HashMap> configToClass;
	private GetAllQos qos;
	private Map<Long,ServicePolicy> servicePolicyHash;
	/**
	 * Starts true and turns false on a null name or an exception; the field carries that failure
	 * into the notify on the last batch.
	 */
	private boolean result=true;
	/**
	 * Limits processError to a single failure notify and stops processData from notifying after an
	 * error.
	 */
	private boolean errorNotified=false;

	public ClassNameGet(Router router,String[] oid,Map<Long,HashMap> configToClass)
	{
		super(router,oid);
		this.configToClass=configToClass;
	}

	public void setServicePolicyHash(Map<Long,ServicePolicy> servicePolicyHash)
	{
		this.servicePolicyHash=servicePolicyHash;
	}

	public void setUpdateInstance(GetAllQos qos)
	{
		this.qos=qos;
	}

    @Override
	protected void processError()
	{
		// On error the router is dropped from QosUtil's QoS routers before the failure is
		// reported.
		nfLogger.fine("ClassNameGet :Inside ClassNameGet error.Removing QoSRouter object..."+this.router.ipAddress);
		QosUtil.getInstance().removeQosRouter(this.router.id);                         
		if(!errorNotified) {
		   errorNotified=true;
		   this.qos.updateNotify(false);
		}
	}

    @Override
	protected void processData(Vector dataVector)
	{
		nfLogger.fine("ClassNameGet :Inside ClassName Processdata ..:"+this.router.ipAddress);
		nfLogger.fine("Class data vector : "+dataVector);

		SnmpVarBind varbind=null;
		String clsName=null;
		long configIndex=0;
		String oidString=null;
		StringTokenizer stoken=null;
		int i=0;
		int len=0;

		try
		{
			Enumeration e=dataVector.elements();
			while (e.hasMoreElements())
			{
				varbind=(SnmpVarBind)e.nextElement();
				oidString=varbind.getObjectID().toString();
				stoken=new StringTokenizer(oidString,".");
				len=stoken.countTokens();
				// Skips every token but the last, e.g. an OID ending ".1234" yields config index
				// 1234.
				for (i=0;i<len-1;i++)
					stoken.nextElement();

				configIndex=Long.parseLong((String)stoken.nextElement());
                nfLogger.fine("ClassNameGet : config Index "+configIndex);
                clsName=(String)varbind.getVariable().toValue();
                nfLogger.fine("ClassNameGet : className  "+clsName);
                // A null name stops processing of the rest of this batch.
                if (clsName == null)
				{
					result=false;
					System.out.println("clsName is null ; "+clsName);
					break;
                }

				// A config index missing here, or a policy key missing from servicePolicyHash,
				// makes a dereference throw, which the catch block records as a failed result.
				HashMap policyBasedList = this.configToClass.get(configIndex);
				Iterator policyItr =  policyBasedList.keySet().iterator();
				while(policyItr.hasNext()) {
				  long key = ((Long)policyItr.next()).longValue();
				  ArrayList classList= (ArrayList)policyBasedList.get(key);
									nfLogger.fine("ClassNameGet : Config to Class:" + classList);
							        ServicePolicy servicePolicy =this.servicePolicyHash.get(key);
								    Map<Long,ClassMap> classMapHash=(Map<Long,ClassMap>)servicePolicy.getAllClassHash();
									for (int cls=0;cls<classList.size();cls++)
									{
										long classObjectIndex=((Long)classList.get(cls)).longValue();
										ClassMap classMap=classMapHash.get(classObjectIndex);
										classMap.setClassName(clsName);
										

										// Classes of the child policy under this class are given
										// this class's name as their parent name.
										ChildPolicy childPolicy = classMap.getChildPolicy(); 
										if(childPolicy != null) {

										  HashMap childPolicyClass = (HashMap)childPolicy.getClassHash();
										  Set<Long> classIndex = childPolicyClass.keySet();
										  Iterator<Long> childClasItr = classIndex.iterator();
										  while(childClasItr.hasNext()) {
										  long childKey = (childClasItr.next()).longValue();
										  ClassMap  childClassMap = (ClassMap)childPolicyClass.get(childKey);
										  childClassMap.setParentClassName(clsName);
										  }
										}
									
								  }
				}
		}

			// The notify fires only on the last batch. An exception in the loop marks the result
			// failed and the notify is sent from the catch block on the last batch.
			if(isLast && !errorNotified) {
               nfLogger.fine("ClassNameGet : Update Notify from classMap");
			   this.qos.updateNotify(result);
            }

		}
		catch (Exception er)
		{
			// Any failure, including a bad cast or an unparsable index, marks the result failed;
			// the notify still waits for the last batch.
			System.out.println("Exception while getting class names ; "+er);
			result=false;
			if(isLast && !errorNotified) {
			   this.qos.updateNotify(false);
			}
		}
	}
}
