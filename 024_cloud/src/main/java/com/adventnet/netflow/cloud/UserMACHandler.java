/*
 * Declares the operations on the in-memory configuration that links router IPs to server names;
 * UserIPHandler implements them and ManualUserIPHandler inherits that implementation.
 */
package com.adventnet.netflow.cloud;

public interface UserMACHandler {
	
	public boolean isConfiguredServer(String serverName);
	
    public boolean isConfiguredRouter(String routerIP);
    
    public void updateConfigDetails(String serverName,String routerIps);
    
    public void clearConfiguredDeviceDetails(String routerIps,String serverName);
    
    public void deleteServerConfigDetailsFrmMemory(String serverName);
    
    public void addConfigMap(String[] routerIpS,String serverName);
   
}
