/*
 * Parses the response to a multi-varbind SNMP get of queue configuration rows and copies each
 * row's values into the matching QueueMap objects held by the service policies. The caller must
 * call setServicePolicyHash and setUpdateInstance before any response arrives, because processData
 * and processError use both. Each config index carries six consecutive varbinds, in the order of
 * queueCfgOID. A row updates every QueueMap, in any policy's class maps, whose object index is
 * listed under that config index in configToQueue. The outcome reaches GetAllQos through
 * updateNotify: false at once on error, or the accumulated result after the last response.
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

public class QueueConfigGet extends MultiVarBindGet
{
  private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
  /**
   * processData reads six varbinds per config index in exactly this order, so reordering or adding
   * entries here needs a matching change there.
   */
  public static String queueCfgOID[] = {".1.3.6.1.4.1.9.9.166.1.9.1.1.1.",//Bandwidth
                                  ".1.3.6.1.4.1.9.9.166.1.9.1.1.2.",//Bandwidth units
                                  ".1.3.6.1.4.1.9.9.166.1.9.1.1.3.",//Flow enable
                                  ".1.3.6.1.4.1.9.9.166.1.9.1.1.4.",//Priority enable
                                  ".1.3.6.1.4.1.9.9.166.1.9.1.1.9.", //QueueSizeUnits
                                  ".1.3.6.1.4.1.9.9.166.1.9.1.1.10."}; //Queuelimit
 /**
  * Config index to the queue object indices that share that configuration; one fetched row is
  * applied to all of them.
  */
 private Map <Long, ArrayList> configToQueue;
 private GetAllQos qos;
 private Map <Long, ServicePolicy> servicePolicyHash;
 /**
  * Starts true and is never set back to true, so a failure in any response is still reported when
  * the last response arrives.
  */
 private boolean result = true;
  
  public QueueConfigGet(Router router, String[] oid, Map <Long, ArrayList> configToQueue)
  {
   super(router,oid);
   this.configToQueue = configToQueue;
  }
 
  public void setServicePolicyHash(Map <Long, ServicePolicy> servicePolicyHash )
  {
   this.servicePolicyHash = servicePolicyHash;
  }
  
  public void setUpdateInstance(GetAllQos qos)
  {
  this.qos = qos;
  }
  
  protected void processError()
  {
   // Drops this router from QosUtil and reports failure right away; qos must already be set or
   // this throws.
   nfLogger.fine("QueueCfgGet :Inside error.Removing QoSRouter object.."+router.ipAddress);
   result = false;
   QosUtil.getInstance().removeQosRouter(router.id);
   qos.updateNotify(false);
  }
  
    /**
      * Process the data received from the target.
      * @param dataVector The dataVector containing the received values
      */
     protected void processData(Vector dataVector)
    {
       nfLogger.fine("Inside QueueCfgGet Processdata ..:"+router.ipAddress+" data vector : "+dataVector);
       SnmpVarBind varbind=null;
       String oidString=null;
       StringTokenizer stoken = null;
       int len=0,i=0,truthValue=0,queUnits=0;
       long queSize=0;
     try{  
      for( Enumeration e = dataVector.elements() ; e.hasMoreElements() ;)
      {
       varbind = (SnmpVarBind)e.nextElement();
       oidString=varbind.getObjectID().toString();
       // The config index is the last OID component: the loop skips every token but the last, so
       // an OID ending in ".42" gives configIndex 42.
       stoken = new StringTokenizer(oidString,".");
        len=stoken.countTokens();
        for(i=0;i<len-1;i++){
         stoken.nextElement();
        }
        long configIndex = Long.parseLong((String)stoken.nextElement());
        nfLogger.fine("QueueCfgGet : config Index "+configIndex);
        //Getting bandwidth
        Integer band = (Integer)varbind.getVariable().toValue();
        // Each nextElement assumes the row is complete; if the vector ends mid-row, the
        // NoSuchElementException is caught below and result becomes false.
        varbind = (SnmpVarBind)e.nextElement();
        //Getting Bandwidth units 
        Integer unit = (Integer)varbind.getVariable().toValue();
        // A null bandwidth or unit ends processing of the whole vector, not just this row; rows
        // already handled keep their values.
        if((band == null) || (unit == null))
         {
          result = false;
          break;
         } 
        int bandwidth = band.intValue();
        int bandwidthUnit = unit.intValue(); 
        //Getting flow enable
        varbind = varbind = (SnmpVarBind)e.nextElement();
        truthValue = ((Integer)varbind.getVariable().toValue()).intValue();
        boolean flowEnable = false;
        // Only the value 1 enables the flag; 2 or any other value leaves it false.
        if(truthValue == 1)
         flowEnable = true;
        // Getting priority enable status
        varbind = varbind = (SnmpVarBind)e.nextElement();
        truthValue = ((Integer)varbind.getVariable().toValue()).intValue();
        boolean priorityEnable = false;
         if(truthValue == 1)
          priorityEnable = true;
        // Getting queue size unit
        varbind = varbind = (SnmpVarBind)e.nextElement();
        Integer qUnit = (Integer)varbind.getVariable().toValue();
        // Getting queue size
        varbind = varbind = (SnmpVarBind)e.nextElement();
        Long qSize = (Long)varbind.getVariable().toValue();
        // If either queue value is null, queUnits and queSize are 0 for this row.
        queUnits = 0;
        queSize = 0;
        if((qUnit != null) && (qSize != null)){
        queUnits = qUnit.intValue();
        queSize = qSize.longValue();
        }
        nfLogger.fine("Bandwidth alloted : "+bandwidth+"\t Unit : "+bandwidthUnit);
        ArrayList<Long> list = configToQueue.get(configIndex);
        nfLogger.fine(" : Config to queue:"+list);
        // Scans every class map of every policy for each queue object index, so the cost is list
        // size times the total number of class maps, and a match in several class maps updates all
        // of them.
        for(Iterator <Long> itr = list.iterator(); itr.hasNext(); )
        {
         Long queueObjectIndex = itr.next();
         Set <Long> policyIndex = servicePolicyHash.keySet();
            for(Iterator <Long> policyItr = policyIndex.iterator(); policyItr.hasNext();)
            {
             long policykey = policyItr.next();
             ServicePolicy servicePolicy = servicePolicyHash.get(policykey);
             Map <Long, ClassMap> classMapHash = servicePolicy.getAllClassHash();
             Set <Long> classIndex = classMapHash.keySet();
             
             for(Iterator <Long> classItr = classIndex.iterator(); classItr.hasNext();)
             {
              long classKey = classItr.next();
              ClassMap classmap = classMapHash.get(classKey);
              QueueMap queueMap = classmap.getQueueMap();
              if((queueMap != null) && (queueObjectIndex.longValue() == queueMap.getObjectIndex()))
              {
               queueMap.setBandwidthAlloted(bandwidth);
               queueMap.setBandwidthUnits(bandwidthUnit);
               queueMap.setFlowEnable(flowEnable);
               queueMap.setPriorityEnable(priorityEnable);
               queueMap.setQueueCfgSize(queSize);
               queueMap.setQueueUnits(queUnits);
              }//Queue object Index
             }
            }//policy index Looop
        }
       }//enumeration
     }
     catch(Exception er){System.out.println("queue cfg get exception : "+er); result = false;}
       // Reached even after an exception. A caught exception sets result to false, and the last
       // response still notifies the caller.
       if(isLast)
       {
        // isLast is inherited; only the final response notifies, carrying result as built across
        // all responses.
        nfLogger.fine("Queue Cfg get : Update Notify from queMap");
        qos.updateNotify(result);
       }
      }
         
}
