// Stand-in for the monitoring host's NmsWrapperUtil: the topology API (handed on to NmsUtil.getAPI) and the
// build number of this installation (BUILD_NUMBER in server.home/conf/netflow/About.properties; null when
// it cannot be read).
package com.me.opmanager.extranet.utils.server;

import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NmsWrapperUtil {

    public static TopoAPI getTopoAPI() {
        return (TopoAPI) NmsUtil.getAPI("TopoAPI");
    }

    public static String getBuildNumber() {
        File f = new File(System.getProperty("server.home", "."),
                "conf" + File.separator + "netflow" + File.separator + "About.properties");
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        String b = p.getProperty("BUILD_NUMBER");
        return b == null ? null : b.trim();
    }
}
