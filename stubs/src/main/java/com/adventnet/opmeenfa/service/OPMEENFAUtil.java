// Stand-in for the enterprise-edition link's OPMEENFAUtil: whether this server is a probe reporting to a
// central server (server parameter OPMEE_PROBE=true).
package com.adventnet.opmeenfa.service;

import com.adventnet.nms.util.NmsUtil;

public class OPMEENFAUtil {

    private static final OPMEENFAUtil INSTANCE = new OPMEENFAUtil();

    public static OPMEENFAUtil getInstance() {
        return INSTANCE;
    }

    public boolean isOPMEEProbe() {
        return "true".equalsIgnoreCase(NmsUtil.getParameter("OPMEE_PROBE"));
    }
}
