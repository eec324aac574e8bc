// Stand-in for the monitoring host's NutanixConstants: names of the Nutanix entity kinds and the Prism REST
// addresses (host and port are filled in by NutanixRestAPIHandler).
package com.calvodex.opmanager.nutanix;

public class NutanixConstants {

    public static final String nutanix_PROTOCOL = "Nutanix";
    public static final String nutanix_HOST = "Nutanix-Host";
    public static final String nutanix_CLUSTER_COMMUNITY = "NutanixCluster";
    public static final String nutanix_HOST_COMMUNITY = "NutanixHost";
    public static final String nutanix_VM_COMMUNITY = "NutanixVM";
    /** %s host, %d port */
    public static final String tokenized_URL = "https://%s:%d/PrismGateway/services/rest/v2.0/";
    public static final String tokenized_V1_URL = "https://%s:%d/PrismGateway/services/rest/v1/";
    public static final String url_PARAM_CLUSTER = "cluster/";
    public static final String url_PARAM_HOST = "hosts/";
    public static final String url_PARAM_VM = "vms/";
}
