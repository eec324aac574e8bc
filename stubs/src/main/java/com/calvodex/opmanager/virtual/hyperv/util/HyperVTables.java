// Stand-in for the monitoring host's HyperVTables: the tables Hyper-V discovery is stored in.
package com.calvodex.opmanager.virtual.hyperv.util;

public enum HyperVTables {

    HYPERVENTITYMOMAP("HyperVEntityMOMap"),
    HYPERVHOSTPROPS("HyperVHostProps"),
    HYPERVHOSTCPUINSTANCE("HyperVHostCPUInstance"),
    HYPERVHOSTDISKPROPS("HyperVHostDiskProps"),
    HYPERVHOSTNICPROPS("HyperVHostNICProps"),
    HYPERVVMPROPS("HyperVVMProps"),
    HYPERVVMCPUINSTANCE("HyperVVMCPUInstance"),
    HYPERVVMDISKSHARE("HyperVVMDiskShare"),
    HYPERVVMNICPROPS("HyperVVMNICProps"),
    HYPERVVMRESSHARING("HyperVVMResSharing");

    private final String tableName;

    HyperVTables(String tableName) {
        this.tableName = tableName;
    }

    public String NAME() {
        return tableName;
    }
}
