/*
 * Holds one link as two endpoints, each a parent device and an interface name, plus the far
 * device's category.
 */
package com.adventnet.me.opmanager.server.layer2;

public class SwitchLink
{
	public String fromName;
	public String toName;
	public String fromParent;//First switch
	public String toParent;//Second Switch
	public String toDeviceCategory;

	public SwitchLink(String fromParent, String fromName, String toParent, String toName, String category)
	{
		this.fromParent = fromParent;
		this.fromName = fromName;
		this.toParent = toParent;
		this.toName = toName;
		this.toDeviceCategory = category;
	}
}
