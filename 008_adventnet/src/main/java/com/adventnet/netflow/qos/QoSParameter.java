/*
 * Holds the inputs of one QoS collection request, which ProcessQoSRequest reads. Which fields
 * matter depends on snmpType: "V1" uses the router ID and community, "V3" the credential ID.
 */
package com.adventnet.netflow.qos;

public class QoSParameter{

       private String routID;
       private String routerIP;
       private String community;
       private int port;
       private Long reqID;
       private String credID;
       private String snmpType;
       private boolean checkStatus;

      /**
       * The argument order puts snmpType before credID; port is passed unchanged to QosAction.
       */
      public QoSParameter(String routID, String routerIP,String community, int port, Long reqID,String snmpType,String credID,boolean checkStatus){
            this.routID = routID;
            this.routerIP = routerIP;
            this.community = community;
            this.port = port;
            this.reqID = reqID;
            this.credID = credID;
            this.snmpType =  snmpType;
            this.checkStatus = checkStatus;
       }

       public boolean isCheckStatus(){
            return this.checkStatus;
       }

       public String getroutID(){
            return this.routID;
       }
       public String getroutIP(){
            return this.routerIP;
       }
       public String getCommunity(){
            return this.community;
       }
       public int getPort(){
            return this.port;
       }
       public Long getreqID(){
            return this.reqID;
       }
       public String getCredID(){
              return this.credID;
       }
       /**
        * When snmpType is "V3", credID must parse as an int, because ProcessQoSRequest converts it
        * with Integer.parseInt.
        */
       public void setCredID(String credID){
              this.credID = credID;
       }
        
       public String getSnmpType(){
              return this.snmpType;
       }

       /**
        * Values other than "V1" and "V3" make ProcessQoSRequest skip the request; a null value
        * throws in its equals call.
        */
       public void setSnmpType(String snmpType){
              this.snmpType =  snmpType;
       }

}
