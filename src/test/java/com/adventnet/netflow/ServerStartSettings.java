package com.adventnet.netflow;

import com.adventnet.netflow.flow.util.NFRawDataWriter;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nms.util.PureUtils;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * What the server start settles before any part of the program runs, done once before the first test class
 * (all test classes share one JVM): the database type (NetFlowService's first step), and the classes that keep
 * server.home or the database type from their loading loaded with the repository's home, whichever test comes
 * first and wherever it points server.home for a while.
 */
public class ServerStartSettings implements BeforeAllCallback {

    private static boolean done;

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        synchronized (ServerStartSettings.class) {
            if (done) {
                return;
            }
            done = true;
        }
        NetFlowUtil.setSystemVariableForDBType();
        Class.forName(PureUtils.class.getName());
        Class.forName(NFRawDataWriter.class.getName());
    }
}
