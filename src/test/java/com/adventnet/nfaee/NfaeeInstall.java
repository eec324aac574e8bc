package com.adventnet.nfaee;

import com.adventnet.mfw.Starter;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nfaee.service.NFAEEInitialize;
import com.adventnet.nfaee.util.NFAEEUtil;

/**
 * One install (server.home) in a JVM of its own: the server start on the given port (whose licence
 * check refuses), then what the start runs behind that check up to the enterprise start, which
 * starts a central server or a collector as nfa.properties' WORKING_MODE says. A collector given a
 * message then raises it as an event to its central server. Prints "NFAEE initialized" when done.
 */
public final class NfaeeInstall {

    public static void main(String[] args) throws Exception {
        Starter.main(new String[] {args[0]});
        if (!NetFlowUtil.isMetaTablePopulated()) {
            NetFlowUtil.coldStart = Boolean.TRUE;
            NetFlowUtil.populateNetFlowProperties();
        } else {
            NetFlowUtil.coldStart = Boolean.FALSE;
            NetFlowUtil.getLocalevaluefromDB();
        }
        NetFlowUtil.getInstance().init();
        NFAEEInitialize.getInstance().initialize(NetFlowUtil.coldStart);
        System.out.println("NFAEE initialized");
        if (args.length > 1) {
            NFAEEUtil.getInstance().pushToCS("nps1", 1, "NPSAlert_nps1", "System", args[1], "NPS_nps1", "NPS Alert", "NFA_ALERTS",
                    System.currentTimeMillis(), false);
        }
    }
}
