/*
 * Parses the response to a multi-varbind SNMP get of marking configuration rows and copies each
 * row's six values into the matching SetMap objects of every policy's class maps.
 * setServicePolicyHash and setUpdateInstance must be called before any response arrives. Each
 * config index carries six consecutive varbinds in the order of setCfgOID, and configToSet lists
 * the set object indices that share it. A row whose six values are all zero removes the SetMap
 * from its class map instead of updating it. GetAllQos learns the outcome through updateNotify:
 * false at once on error, or the accumulated result after the last response.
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

public class SetConfigGet extends MultiVarBindGet
{
  private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
  /**
   * processData reads six varbinds per config index in exactly this order; changing the array
   * needs a matching change there.
   */
  public static String setCfgOID[] = {".1.3.6.1.4.1.9.9.166.1.14.1.1.2.",//DSCP
                                  ".1.3.6.1.4.1.9.9.166.1.14.1.1.3.",//Ip-precedence
                                  ".1.3.6.1.4.1.9.9.166.1.14.1.1.4.",//QoS Group
                                  ".1.3.6.1.4.1.9.9.166.1.14.1.1.5.",//CoS
                                  ".1.3.6.1.4.1.9.9.166.1.14.1.1.6.",//Mpls val
                                  ".1.3.6.1.4.1.9.9.166.1.14.1.1.7."}; // discard class value

 /**
  * Config index to the set object indices that use it; each fetched row applies to all of them.
  */
 private Map <Long, ArrayList> configToSet;
 private GetAllQos qos;
 private Map <Long, ServicePolicy> servicePolicyHash;
 /**
  * Cleared by a null DSCP, any caught exception or processError, and never set back, so one
  * failure reaches the final notify.
  */
 private boolean result = true;
  /**
   *  Constructor.
   *  @param router Router object
   *  @param oid OIDs to poll
   *  @param configToSet Config index to set object indices
  */
  public SetConfigGet(Router router, String[] oid, Map <Long, ArrayList> configToSet)
  {
   super(router,oid);
   this.configToSet = configToSet;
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
   // Drops this router from QosUtil and reports failure at once; qos must already be set.
   nfLogger.fine("SetCfgGet :Inside error.Removing QoSRouter object.."+router.ipAddress);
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
       nfLogger.fine("Inside SetCfgGet Processdata ..:"+router.ipAddress+" data vector : "+dataVector);
       SnmpVarBind varbind=null;
       String oidString=null;
       StringTokenizer stoken = null;
       int len=0,i=0;
      try{  
       for( Enumeration e = dataVector.elements() ; e.hasMoreElements() ;)
       {
        // Reset for each row so that a null MPLS or discard value falls back to 0 rather than
        // keeping the previous row's value.
        boolean all = false;
        long mplsValue = 0;
        long discardClass = 0;
        
        varbind = (SnmpVarBind)e.nextElement();
        oidString=varbind.getObjectID().toString();
        stoken = new StringTokenizer(oidString,".");
         len=stoken.countTokens();
         for(i=0;i<len-1;i++){
          stoken.nextElement();
         }
         // Last OID component, so an OID ending in ".17" gives configIndex 17.
         long configIndex = Long.parseLong((String)stoken.nextElement());
         nfLogger.fine("SetCfgGet : config Index "+configIndex);
        //Getting DSCP value
        Integer ds = (Integer)varbind.getVariable().toValue() ; 
        // A null DSCP ends processing of the whole vector; rows already applied stay applied.
        if(ds == null)
         {
          result = false;
          break;
         }
         int dscp = ds.intValue(); 
         // Getting IP Precedence
         varbind = varbind = (SnmpVarBind)e.nextElement();
         // These three values are unboxed directly, so a null here throws a NullPointerException,
         // which the catch below turns into result false.
         int ipPrecedence = ((Integer)varbind.getVariable().toValue()).intValue();
         //Getting QoS group
         varbind = varbind = (SnmpVarBind)e.nextElement();
         int qosGrp = ((Integer)varbind.getVariable().toValue()).intValue();
         //Getting CoS value 
         varbind = varbind = (SnmpVarBind)e.nextElement();
         int cosValue = ((Integer)varbind.getVariable().toValue()).intValue();
         // Getting MPLS value
         varbind = varbind = (SnmpVarBind)e.nextElement();
         Long mpls = (Long) varbind.getVariable().toValue();
         if(mpls != null)
         mplsValue = mpls.longValue(); 
         varbind = varbind = (SnmpVarBind)e.nextElement();
         // getting discardClass Value
         Long discard = (Long) varbind.getVariable().toValue();
         if(discard != null)
         discardClass = discard.longValue(); 
         // Checking set object if set as null
         if((dscp==0)&&(ipPrecedence==0)&&(qosGrp == 0)&&(cosValue==0)&&(mplsValue==0)&&(discardClass==0))
          all= true;
        ArrayList<Long> list = configToSet.get(configIndex);
        nfLogger.fine("Config to set: "+list);
        // For each set object index, scans every class map of every policy; a match in several
        // class maps updates or clears each of them.
        for(Iterator <Long> itr = list.iterator(); itr.hasNext(); )
        {
         Long setObjectIndex = itr.next();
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
              SetMap setMap = classmap.getSetMap();
              if((setMap != null) &&(setObjectIndex.longValue() == setMap.getObjectIndex()))
              {
               if(!all)
               {
               setMap.setDscpValue(dscp);
               setMap.setIpPrecedenceValue(ipPrecedence) ;
               setMap.setQosGrpValue(qosGrp);
               setMap.setCosValue(cosValue) ;
               setMap.setMplsValue(mplsValue);
               setMap.setDiscardClassValue(discardClass); 
               nfLogger.fine("set : dsp : "+dscp+"\t ip : "+ipPrecedence+"\t qosgrp : "+qosGrp+"\tcos "+cosValue+"\tmpls : "+mplsValue+"\tdiscardClass : "+discardClass);
               }
               else
                {
                 nfLogger.fine("set obj is set to null for class : "+classmap.getClassName());
                 // Removing the SetMap means later rows with the same object index find null here
                 // and skip this class.
                 classmap.setSetMap(null);
                 }//else
               }//Set object Index
             }
            }//policy index Looop
        }
       }//enumeration
     }//try
     catch(Exception er){System.out.println("set cfg get exception : "+er); result = false;}
       // Reached even after an exception. A caught exception sets result to false, and the last
       // response still notifies the caller.
       if(isLast)
       {
        // isLast is inherited; only the final response notifies, with result as accumulated across
        // all responses.
        nfLogger.fine("set Cfg get : Update Notify from setMap");
        qos.updateNotify(result);
       }//if ends
      }//method                                                                                
  }//class ends
