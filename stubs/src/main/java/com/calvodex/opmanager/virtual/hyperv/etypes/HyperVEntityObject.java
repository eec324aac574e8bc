// Stand-in for the monitoring host's HyperVEntityObject: a Hyper-V host or VM as an entity (name, type) and
// the managed object it is mapped to.
package com.calvodex.opmanager.virtual.hyperv.etypes;

public abstract class HyperVEntityObject {

    private Long moId;

    public abstract String getEntityName();

    public abstract String getEntityType();

    public Long getMOId() {
        return moId;
    }

    public void setMOId(Long moId) {
        this.moId = moId;
    }
}
