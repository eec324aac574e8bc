package com.adventnet.netflow.vectorwise;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The high-performance engine started and stopped through its scripts in server.home/bin (their stand-ins). */
class VWEngineStartTest {

    @TempDir
    Path dir;
    private Path started;
    private String homeBefore;

    @BeforeEach
    void home() throws Exception {
        Path home = ToolRun.home(dir, ToolRun.PROGRAM_DB);
        Files.createDirectories(home.resolve("tmp"));
        for (File script : new File("home/bin").listFiles()) {
            Files.copy(script.toPath(), home.resolve("bin").resolve(script.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.writeString(home.resolve("conf/netflow/nfa.properties"), "VW_HOST=localhost\nVW_PORT=5432\nVW_USERNAME=postgres\n");
        homeBefore = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        VWEngine.getInstance().workBinDir = home.resolve("bin").toFile();
        VWEngine.getInstance().setIsVWDB(false);
        started = home.resolve("tmp/VWengine.started");
    }

    @AfterEach
    void restore() {
        System.setProperty("server.home", homeBefore == null ? "home" : homeBefore);
    }

    @Test
    void startRunsTheEnginesStartScriptAndStopItsStopScript() {
        VWServiceUtil.getInstance().startVWEngine();
        assertTrue(Files.exists(started));
        assertTrue(VWEngine.getInstance().isVWDatabaseRunning());
        VWServiceUtil.getInstance().stopVWEngine();
        assertFalse(Files.exists(started));
    }

    @Test
    void anEngineMarkedShutDownIsNotStarted() throws Exception {
        ToolRun.sql(ToolRun.PROGRAM_DB, "delete from System_Properties where PARAMETER = 'ISVWSHUTDOWN'");
        if (NetFlowUtil.coldStart == null) {
            NetFlowUtil.coldStart = false; // set by the server's start
        }
        Thread task = new Thread(new VWStartTask()); // as VWServiceUtil.startVWstrtTh runs it
        task.start();
        task.join(60000);
        assertFalse(Files.exists(started));
    }
}
