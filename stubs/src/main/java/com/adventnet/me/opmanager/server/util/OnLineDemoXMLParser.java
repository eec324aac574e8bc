// Stand-in for the monitoring host's OnLineDemoXMLParser: whether the server runs as the public online demo
// (system property onlinedemo=true).
package com.adventnet.me.opmanager.server.util;

public class OnLineDemoXMLParser {

    private static final OnLineDemoXMLParser INSTANCE = new OnLineDemoXMLParser();

    public static OnLineDemoXMLParser getInstance() {
        return INSTANCE;
    }

    public boolean isOnLineDemo() {
        return Boolean.getBoolean("onlinedemo");
    }
}
