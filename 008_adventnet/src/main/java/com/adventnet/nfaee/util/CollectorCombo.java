package com.adventnet.nfaee.util;

import java.util.HashMap;

/**
 * How a central-server page shows its collector choice (CSRequestorList.xml CollCombo): only "all
 * collectors", or every collector with "all" offered or not, the choice disabled or not, and the
 * request parameter values for which it is read-only.
 */
public class CollectorCombo {

    public final boolean showOnlyAllCollector;
    public final boolean showAllCollector;
    public final boolean disabled;
    /** Parameter name to the values that make the choice read-only; null for none. */
    public final HashMap readOnlyList;

    public CollectorCombo(boolean showOnlyAllCollector) {
        this.showOnlyAllCollector = showOnlyAllCollector;
        this.showAllCollector = true;
        this.disabled = false;
        this.readOnlyList = null;
    }

    public CollectorCombo(boolean showAllCollector, boolean disabled, HashMap readOnlyList) {
        this.showOnlyAllCollector = false;
        this.showAllCollector = showAllCollector;
        this.disabled = disabled;
        this.readOnlyList = readOnlyList;
    }
}
