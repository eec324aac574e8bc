// Stand-in for the monitoring host's VMwareHostCredInfo: the login of an ESX host's web service.
package com.calvodex.opmanager.vservers.poll.vmware;

import com.calvodex.opmanager.virtual.vmware.util.VMwareCredInfo;

public class VMwareHostCredInfo extends VMwareCredInfo {
}
