/*
 * Management interface for DataManagement, exposing its configuration path, its processor and
 * by-name task-group start, stop and immediate-run operations.
 */
package com.adventnet.la.util.dm;

import com.adventnet.service.ServiceMBean;

public interface DataManagementMBean extends ServiceMBean{


	public String showStatus();

	public DMProcessor getDMProcessor();
	
	public void setFileName(String fileName);
	
	public String getFileName();
	
	public void startTaskGroup(String name);

	public void stopTaskGroup(String name);

	public void runTaskGroupNow(String name);

}
