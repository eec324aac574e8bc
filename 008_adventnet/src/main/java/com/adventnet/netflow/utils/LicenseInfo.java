package com.adventnet.netflow.utils;

import com.adventnet.tools.prevalent.Wield;

/**
 * Holds which add-ons (CBQoS, NBAR, billing, capacity planning, failover) NetFlowUtil found
 * enabled for the current licence. A flag set here counts only while the licence itself carries
 * the add-on's module, so a flag alone never enables an add-on.
 */
public class LicenseInfo {

    private static LicenseInfo info = new LicenseInfo();

    private boolean cbqosLic = false;
    private boolean nbarLic = false;
    private boolean billingLic = false;
    private boolean capPlanLic = false;
    private boolean failOverLic = false;

    private LicenseInfo() {
    }

    public static LicenseInfo getInstance() {
        return info;
    }

    public void setCBQoSLic(boolean cbqosLic) {
        this.cbqosLic = cbqosLic;
    }

    public void setNBARLic(boolean nbarLic) {
        this.nbarLic = nbarLic;
    }

    public void setBillingLic(boolean billingLic) {
        this.billingLic = billingLic;
    }

    public void setCapPlanLic(boolean capPlanLic) {
        this.capPlanLic = capPlanLic;
    }

    public void setFailOverLic(boolean failOverLic) {
        this.failOverLic = failOverLic;
    }

    /**
     * True when CBQoS was enabled and the licence carries the CBQoS/NBAR module.
     */
    public boolean hasCBQoSLic() {
        return cbqosLic && isModulePresent("NBAR_CBQOSMONITORING");
    }

    private static boolean isModulePresent(String module) {
        Wield wield = Wield.getInstance();
        return wield != null && wield.isModulePresent(module);
    }
}
