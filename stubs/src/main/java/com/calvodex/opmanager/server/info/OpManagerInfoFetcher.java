// Stand-in for the monitoring host's OpManagerInfoFetcher: the instant alerts shown on the host's pages;
// removing one hides its message.
package com.calvodex.opmanager.server.info;

import com.adventnet.me.opmanager.message.MessageProvider;

public class OpManagerInfoFetcher {

    private static final OpManagerInfoFetcher INSTANCE = new OpManagerInfoFetcher();

    public static OpManagerInfoFetcher getInstance() {
        return INSTANCE;
    }

    public void removeInstantAlert(String alertName) {
        MessageProvider.getInstance().hideMessageForAction(alertName);
    }
}
