/*
 * Carries the result of configuring a probe on a device: status, error id, device name, message
 * and the names of the collector, source and target. The constructors take the outcome either from
 * a Properties bag holding a ConfigResult or from a given status, with an optional message.
 * Callers set the names and ids afterwards, and ProbeConfigHistory saves status and error id as a
 * history row.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.List;
import java.util.Properties;

public class ProbeConfigResultEvent
{
	private String deviceName = null;
	private List cmdResult    = null;
	private int templateType = -1;
	private ConfigResult configResult 	= null;
	private int status                  = 0;
   	private String message              = "";
	private String collectorName = "";
	private String targetName= "";
	private String sourceName="";

	/**
	 * Status codes; DEFAULT_RESULT has the same value as FAILED.
	 */
	public static final int SUCCESS = 0;
        public static final int FAILED =1;
        public static final int DEFAULT_RESULT = 1;
        public static final int PROCESSING = 3;

        public static final int VOIP_REACTION_CONFIG_NOT_DONE   = 100;
        public static final int RTT_REACTION_CONFIG_NOT_DONE    = 101;
        public static final int NOT_SUPPORTED_DEVICE_VOIP       = 102;
        public static final int NOT_SUPPORTED_DEVICE_RTT        = 103;



	/**
	 * Error ids share values with the status codes (0 and 1 mean different things here and in
	 * status), so compare errorId only against this group or the 100-range ids.
	 */
	public static final int WRONG_COMMUNITY      	= 0;
	public static final int DEVICE_NOT_REACHABLE 	= 1;
	public static final int NOT_SUPPORTED_DEVICE 	= 2;
	public static final int SNMP_ERROR 		= 3;
	public static final int UNKNOWN  		= 4;
        public static final int NO_ERROR                = 5;
        public static final int CONFIG_EXCEPTION 	= 6;

        /**
         * Kept by the two-argument constructor, which does not set an error id.
         */
        private int errorId        		= NO_ERROR;
        private Long sourceId  		= null;

	public ProbeConfigResultEvent(Properties prop)
	{
	 	// The map must contain "device", "result", "configStatus" (an Integer), "rootCauseId" and
	 	// "type", or unboxing or the calls below throw.
	 	Device device         	= (Device)prop.get("device");
	 	ConfigResult result   	= (ConfigResult)prop.get("result");
                int confStatus        = ((Integer) prop.get("configStatus")).intValue();
                setDeviceName(device);
                errorId = getErrorMsgId(prop);
                configResult = result;
       	        // Result status 0 leaves status at 0 (SUCCESS), any other value gives FAILED, and
       	        // result status 1 with configStatus 0 then changes it back to SUCCESS.
       	        if(result.getStatus() != 0)
	    		status = FAILED;
		if(result.getStatus() == 1 && confStatus == 0)
            		status = SUCCESS;
	    	setDeviceName(device);
	}

        public ProbeConfigResultEvent(Device device, int sta)
        {
                setDeviceName(device);
		status = sta;
        }


	public ProbeConfigResultEvent(Device device, int statusArg, String msg)
	{
                setDeviceName(device);
                status      = statusArg;
                message     = msg;
                // "community" is checked first, so a message containing both words gives
                // WRONG_COMMUNITY; a null message gives UNKNOWN.
                if(message != null && message.indexOf("community") >=0)
                    errorId = WRONG_COMMUNITY;
		else if(message != null && message.indexOf("Exception") >=0)
		errorId = CONFIG_EXCEPTION;
		else
		errorId = UNKNOWN;
	}


    public int getErrorMsgId(Properties prop)
	{
      int error = UNKNOWN;
      ConfigResult result   	= (ConfigResult)prop.get("result");
      int rootCauseId  	= ((Integer) prop.get("rootCauseId")).intValue();
      int confStatus        = ((Integer) prop.get("configStatus")).intValue();
      String type         = (String)prop.get("type");
	    // Result status 1 with configStatus 0 takes priority over rootCauseId: type "Voip" gives
	    // 100 and any other type gives 101.
	    if((result.getStatus() == 1) && (confStatus == 0) )
	    {
			// type is dereferenced directly, so it must not be null on this path or the 512 path.
			if(type.equals("Voip"))
		   	error = VOIP_REACTION_CONFIG_NOT_DONE;
	    	 else
		    error = RTT_REACTION_CONFIG_NOT_DONE;
            return error;
	    }

	     if(rootCauseId == 512)
           	{
                    if(type.equals("Voip"))
		   	error = NOT_SUPPORTED_DEVICE_VOIP;
		    else
		    error = NOT_SUPPORTED_DEVICE_RTT;
                   return error;
           	}
            // 513 is returned as is, with no named constant for it.
            if(rootCauseId == 513)
           	{
                  error = 513;
	          return error ;
           	}
            // Returns 0, the value of WRONG_COMMUNITY.
            if(rootCauseId == 0)
            	{
                  error = 0;
	          return error ;
            	}
	    if(rootCauseId == -1)
            	{
                  error = NO_ERROR;
                  return error ;
            	}
		// Any other root cause, e.g. 7, ends as UNKNOWN (4).
		return  error;
    	}



	public int getErrorId()
	{
	    return errorId;
	}

	public void setErrorId(int id)
        {
            errorId = id;
        }


	private void setDeviceName(Device device)
	{
        	 // Reads the device's data row; a blank or missing MAC address falls back to the IP
        	 // address.
        	 Row devRow = (Row)device.getAllData();
        	 deviceName = (String)devRow.getString("macaddress");

 	         if(deviceName == null || deviceName.trim().equals(""))
	         deviceName = (String)devRow.getString("ipaddress");
        }

   public Long getSourceId()
   {
     return sourceId;
   }
   public void setSourceId(Long id)
   {
	 sourceId = id;
   }

   public int getTemplateType()
   {
	return templateType;
   }
   public void setTemplateType(int type)
   {
         templateType  = type;
   }
		public String getDeviceName()
   		{
         		return deviceName;
   		}
   	public void setTargetHost(String tarName){
           targetName = tarName;
    }
    public String getTargetHost()
    {
        return targetName;
    }

    public void setSourceName(String srcName)
    {
        sourceName = srcName;
    }
    public String getSourceName()
   {
        return sourceName;
   }
     public void setCollectorName(String collName)
    {
        collectorName = collName;
    }

   public String getCollectorName()
   {
        return collectorName;
   }


	public List getCommandResult()
   	{
        	 // Uses the ConfigResult list when one was given, else the cmdResult field.
        	 if(configResult == null)
        	 return cmdResult;
        	 return configResult.getResultList();
   	}



	public int getStatus()
   	{
      	  return status;
  	 }

  	public String getMessage()
  	{
      	  return message;
          }



}
