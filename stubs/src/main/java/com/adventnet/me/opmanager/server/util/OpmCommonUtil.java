// Stand-in for the monitoring host's OpmCommonUtil: runs commands (output and exit code), the HTTP timeouts
// from system properties (http.connect.timeout / http.read.timeout, ms) and the build recorded in the
// database (SystemSettings CURRENT_BUILD_VERSION).
package com.adventnet.me.opmanager.server.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class OpmCommonUtil {

    private static final OpmCommonUtil INSTANCE = new OpmCommonUtil();

    public static OpmCommonUtil getInstance() {
        return INSTANCE;
    }

    public static int getConnectTimeout() {
        return Integer.getInteger("http.connect.timeout", 30000);
    }

    public static int getReadTimeout() {
        return Integer.getInteger("http.read.timeout", 60000);
    }

    public Properties getBuildDetailsFromDB() {
        Properties p = new Properties();
        Object v = OpManagerDBUtil.getInstance().queryValue("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME=?", "CURRENT_BUILD_VERSION");
        if (v != null) {
            p.setProperty("CURRENT_BUILD_VERSION", v.toString());
        }
        return p;
    }

    public Properties executeCommand(String[] command) throws Exception {
        return executeCommand(command, null, null, 0);
    }

    /**
     * Runs a command in dir with env added to the environment; the output (stdout and stderr) as "output"
     * and the exit code as "exitValue". A positive timeout (ms) kills the command when it runs longer.
     */
    public Properties executeCommand(String[] command, String dir, Map<String, String> env, int timeoutMs) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
        if (dir != null) {
            pb.directory(new File(dir));
        }
        if (env != null) {
            pb.environment().putAll(env);
        }
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            } catch (Exception e) {
                // the process ended
            }
        });
        reader.start();
        boolean done;
        if (timeoutMs > 0) {
            done = p.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
            if (!done) {
                p.destroyForcibly();
            }
        } else {
            p.waitFor();
            done = true;
        }
        reader.join(5000);
        Properties result = new Properties();
        result.setProperty("output", new String(out.toByteArray(), StandardCharsets.UTF_8));
        result.setProperty("exitValue", done ? String.valueOf(p.exitValue()) : "timeout");
        return result;
    }
}
