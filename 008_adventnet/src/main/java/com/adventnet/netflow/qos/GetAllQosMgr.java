/*
 * Collects QoS policy data from a set of routers and tracks when every router has answered. The
 * constructor records how many routers were asked and prepares an empty persistence DataObject.
 * get() starts one GetAllQos collection per router and passes itself along, and each reply arrives
 * as a call to update(). When the reply count reaches the router count, completed is set and a
 * thread waiting on this object's monitor is woken.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.persistence.DataObject;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

public class GetAllQosMgr {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private Set<String> routerIPs = null;
    /**
     * Count of update() calls so far; it is compared against sent to detect completion.
     */
    private int received = 0;
    private int sent = 0;
    public boolean completed = false;
    /**
     * Stays null when constructing the DataObject throws.
     */
    public DataObject policyDataObject = null;

    public GetAllQosMgr(Set<String> routerIPs) {
        this.routerIPs = routerIPs;
        // Fixed at construction; a Set cannot hold duplicate IPs, so each router counts once.
        this.sent = routerIPs.size();
        nfLogger.fine("GetAllQosMgr : routerIP size" + sent);
        try {
            policyDataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
        } catch (Exception er) {
            System.out.println("Exception in setting DataObject : " + er);
        }
    }

    public void get() {
        nfLogger.fine("GetAllQosMgr : get");
        Iterator<String> itr = routerIPs.iterator();
        Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
        // The shared interface list is emptied before collecting, so entries from an earlier run
        // do not mix with this one.
        QosPolicyMemory.getInstance().getInterfaceList().clear();
        while (itr.hasNext()) {
            String routerIP = itr.next();
            // An IP missing from the router hash yields null, and that null is passed to GetAllQos
            // unchanged.
            Router router = (Router) routerHash.get(routerIP);
            GetAllQos qos = new GetAllQos(router, this, false);
            qos.collectData();
        }
    }

    /**
     * Only the last router's result survives the loop; an empty router set returns null.
     */
    public ServicePolicyGet getForOnDemand() {
        nfLogger.fine("GetAllQosMgr : OnDemand get");
        ServicePolicyGet policyGet = null;
        Iterator<String> itr = routerIPs.iterator();
        Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
        QosPolicyMemory.getInstance().getInterfaceList().clear();
        while (itr.hasNext()) {
            String routerIP = itr.next();
            Router router = (Router) routerHash.get(routerIP);
            GetAllQos qos = new GetAllQos(router, this, false);
            policyGet = qos.collectDataForOnDemand();
        }
        return policyGet;
    }

    /**
     * Each call counts one router's reply, and the call that brings received up to sent flags
     * completion; with three routers, the third call does it.
     */
    public void update() {
        nfLogger.fine("GetAllQosMgr : Inside update.");
        received++;
        nfLogger.fine("GetAllQosMgr : received:" + received);
        if (sent == received) {
            completed = true;
            // notify() must be called while holding this object's monitor, which a waiting caller
            // also uses.
            synchronized (this) {
                notify();
            }
            nfLogger.fine("GetAllQosMgr :All router's status got.");
        }
    }
}
