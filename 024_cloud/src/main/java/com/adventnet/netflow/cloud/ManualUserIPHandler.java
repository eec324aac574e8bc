/*
 * Singleton subclass whose own map replaces the inherited one, because getConfigurationMap is
 * overridden and every inherited lookup and update goes through that getter.
 */
package com.adventnet.netflow.cloud;

import java.util.HashMap;
import java.util.Map;

public class ManualUserIPHandler extends UserIPHandler{
    private static ManualUserIPHandler instance=null;
    private Map<String,String> manualConfigurationMap = new HashMap<String,String>();
    public Map<String,String> getConfigurationMap() {
        return manualConfigurationMap;
    }

    public static ManualUserIPHandler getInstance() {	    	
    	if(instance==null) {
	    		instance = new ManualUserIPHandler();
    	}
    	return instance;
    }	    
}
