// Stand-in for the monitoring host's OOMErrorUtil: after an out-of-memory error, whether to restart (system
// setting RESTART_ON_OOM=true) and the restart itself, which belongs to the service wrapper: the server
// exits with status 2 so the wrapper starts it again. Old dumps are pruned to the latest five.
package com.calvodex.opmanager.server.diagnostics;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Logger;

public class OOMErrorUtil {

    private static final Logger LOGGER = Logger.getLogger(OOMErrorUtil.class.getName());
    private static final OOMErrorUtil INSTANCE = new OOMErrorUtil();
    private static final int KEEP = 5;

    public static OOMErrorUtil getInstance() {
        return INSTANCE;
    }

    public boolean getRestartFlag() {
        return "true".equalsIgnoreCase(OpManagerServerUtil.systemSettingsProps.getProperty("RESTART_ON_OOM"));
    }

    public void restartOpManagerServer() {
        LOGGER.severe("Out of memory: exiting so that the service wrapper restarts the server");
        Runtime.getRuntime().halt(2);
    }

    /** Deletes the older thread dumps (ThreadDump*.ext) in the folder under the server root, keeping the latest five. */
    public void deleteUnwantedDumps(String folder, String extension) {
        File[] dumps = new File(NmsUtil.AIM_ROOT, folder).listFiles((d, n) -> n.startsWith("ThreadDump") && n.endsWith("." + extension));
        if (dumps == null || dumps.length <= KEEP) {
            return;
        }
        Arrays.sort(dumps, Comparator.comparingLong(File::lastModified).reversed());
        for (int i = KEEP; i < dumps.length; i++) {
            dumps[i].delete();
        }
    }
}
