/*
 * Runs one QoS collection request as a Runnable. The parameter's SNMP type picks which
 * QosAction.getAllQos overload receives the router details, request ID and status flag. A null
 * parameter or another type value does nothing.
 */
package com.adventnet.netflow.qos;

public class ProcessQoSRequest implements Runnable{

      private QoSParameter qosParam = null;
 
      public ProcessQoSRequest(QoSParameter qosParam){
            this.qosParam = qosParam;
      }

      public void run(){
           if(qosParam != null){
                 QosAction qosAction = new QosAction();
                 String snmpType = qosParam.getSnmpType();
                 if(snmpType.equals("V1")){
                      qosAction.getAllQos(qosParam.getroutID(), qosParam.getroutIP(), qosParam.getCommunity(),qosParam.getPort(),qosParam.getreqID(),qosParam.isCheckStatus());
                 }else if (snmpType.equals("V3")){
                      // The V3 path needs credID to hold an integer string; otherwise parseInt
                      // throws.
                      int crID = Integer.parseInt(qosParam.getCredID());
                      qosAction.getAllQos(qosParam.getroutIP(), crID, qosParam.getPort(), qosParam.getreqID(),qosParam.isCheckStatus());
                 }
           }
      }
}
