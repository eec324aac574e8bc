/*
 * Runs LoggerUtil.main in two setups. In process, with a LoggingService bound in JNDI, it must set
 * com.adventnet.netflow to FINE and add a FINE FileHandler that creates logs/mylog.txt under
 * server.home. As its own process with nothing bound, it must log both failures yet exit with
 * status 0.
 */
package com.adventnet.netflow.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.logging.service.LoggingService;
import com.adventnet.netflow.dbutils.ToolRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LoggerUtil's main against the logging service the server binds under "LoggingService". */
class LoggerUtilTest {

    @Test
    void addsTheFileHandlerAndSetsTheNetflowLevel(@TempDir Path home) throws Exception {
        // server.home and the netflow level are saved because main changes global logger state
        // that later tests share.
        String serverHome = System.getProperty("server.home");
        Logger netflow = Logger.getLogger("com.adventnet.netflow");
        Logger logging = Logger.getLogger("com.adventnet.logging");
        Level level = netflow.getLevel();
        System.setProperty("server.home", home.toString());
        try {
            // rebind replaces any earlier binding, so the lookup finds this fresh service.
            new InitialContext().rebind("LoggingService", new LoggingService());

            LoggerUtil.main(new String[0]);

            assertEquals(Level.FINE, netflow.getLevel());
            // The handler main added is taken to be the last one on com.adventnet.logging.
            Handler added = logging.getHandlers()[logging.getHandlers().length - 1];
            assertTrue(added instanceof FileHandler && added.getLevel() == Level.FINE, String.valueOf(added));
            assertTrue(Files.exists(home.resolve("logs/mylog.txt")));
        } finally {
            // Every handler is removed and closed, which also releases the log file in the
            // temporary folder.
            for (Handler h : logging.getHandlers()) {
                logging.removeHandler(h);
                h.close();
            }
            logging.setUseParentHandlers(true);
            netflow.setLevel(level);
            // System.setProperty rejects null, so an absent prior value is restored by clearing
            // it.
            if (serverHome == null) {
                System.clearProperty("server.home");
            } else {
                System.setProperty("server.home", serverHome);
            }
        }
    }

    @Test
    void withoutTheLoggingServiceItLogsTheLookupFailure() throws Exception {
        // ToolRun.java starts the class as a separate process, so the binding made by the other
        // test is not there.
        ToolRun run = ToolRun.java(new File("."), null, "com.adventnet.netflow.utils.LoggerUtil");

        assertEquals(0, run.exit);
        assertTrue(run.out.contains("Exception while getting LogBean") && run.out.contains("Exception while setting level"), run.out);
    }
}
