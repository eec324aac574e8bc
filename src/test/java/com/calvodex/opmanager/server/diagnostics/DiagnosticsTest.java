/*
 * Covers three ways a thread dump is produced and the health report of polls without recent data.
 * Requested dumps come from GenerateThreadDump in this package and are checked on disk under
 * NmsUtil.AIM_ROOT. The out-of-memory case runs OomHost's main through ToolRun.java and inspects
 * the dump folder of its home, and the timed dump is read from the host.ThreadDump logger. A
 * thread parked deep in waitDeep lets each dump show whether it keeps the full stack. The health
 * report test seeds PolledData, a raw data table and settings, starts the timer, then polls
 * ServerDiagnostics for the rows it writes.
 */
package com.calvodex.opmanager.server.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.server.HealthReport;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host's diagnostics: thread dumps (on request, on a timer, on out-of-memory) and the health report of late polls. */
class DiagnosticsTest {

    /** The host's part for the out-of-memory handler: installs it and lets an OutOfMemoryError escape on a Windows server. */
    public static class OomHost {
        public static void main(String[] args) {
            System.setProperty("os.name", "Windows Server 2019");
            OpManagerServerUtil.systemSettingsProps.setProperty("RESTART_ON_OOM", "true");
            Thread.setDefaultUncaughtExceptionHandler(new OOMErrorHandler());
            // The latch is never counted down, so the daemon waiter is still parked in waitDeep
            // when the dump is taken.
            startDeepWaiter(new CountDownLatch(1));
            // The error escapes main uncaught and so reaches the default handler installed above;
            // the test expects exit code 2, the success line and one dump in home/dump.
            throw new OutOfMemoryError("Java heap space");
        }
    }

    /** Waits in a stack deeper than the eight frames ThreadInfo's own text shows. */
    static void waitDeep(int depth, CountDownLatch release) {
        // Each call recurses down to depth 0 and only then waits, so waitDeep(12) leaves 13
        // waitDeep frames on the stack, from 12 down to 0.
        if (depth > 0) {
            waitDeep(depth - 1, release);
            return;
        }
        try {
            release.await();
        } catch (InterruptedException e) {
        }
    }

    static void startDeepWaiter(CountDownLatch release) {
        Thread t = new Thread(() -> waitDeep(12, release), "deep-waiter");
        t.setDaemon(true);
        t.start();
        // Spinning until WAITING makes sure the thread is parked inside await before any dump is
        // taken, and daemon status keeps it from holding the JVM open.
        while (t.getState() != Thread.State.WAITING) {
            Thread.onSpinWait();
        }
    }

    private static int deepFrames(String dump) {
        // A limit of -1 keeps trailing empty parts, so the part count is always one more than the
        // matches, even when the text ends on a match.
        return dump.split("DiagnosticsTest\\.waitDeep\\(", -1).length - 1;
    }

    @Test
    void aRequestedThreadDumpIsWrittenToTempAndNamedForTheClient() throws Exception {
        Map dump = new GenerateThreadDump().generateThreadDump(true, false);

        assertNotNull(dump);
        String name = (String) dump.get("fileName");
        // The name is a path under /temp with the time stamp written as two digits, three word
        // characters, four digits and three two-digit groups.
        assertTrue(name.matches("/temp/ThreadDump_\\d\\d_\\w{3}_\\d{4}_\\d\\d_\\d\\d_\\d\\d\\.txt"), name);
        File file = new File(NmsUtil.AIM_ROOT + name);
        String text = Files.readString(file.toPath());
        file.delete();
        assertTrue(text.contains("\"" + Thread.currentThread().getName() + "\""), text);
        assertTrue(((Map) dump.get("basicThreadInfo")).get("Total Thread Count") instanceof Integer);
    }

    @Test
    void aRequestedThreadDumpShowsTheWholeStackOfEachThread() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        startDeepWaiter(release);
        try {
            Map dump = new GenerateThreadDump().generateThreadDump(true, false);

            File file = new File(NmsUtil.AIM_ROOT + dump.get("fileName"));
            String text = Files.readString(file.toPath());
            file.delete();
            // A count of 13 frames means the whole recursion was written, not just the eight that
            // ThreadInfo's text keeps.
            assertEquals(13, deepFrames(text), text);
        } finally {
            release.countDown();
        }
    }

    @Test
    void anOutOfMemoryErrorOnAWindowsServerLeavesAThreadDumpAndRestarts(@TempDir Path home) throws Exception {
        ToolRun run = ToolRun.java(new File("."), null, "-Dserver.home=" + home, OomHost.class.getName());

        assertEquals(2, run.exit, run.out);
        assertTrue(run.out.contains("OutOfMemoryError: ThreadDump Generated successfully"), run.out);
        File[] dumps = home.resolve("dump").toFile().listFiles();
        assertEquals(1, dumps.length);
        assertTrue(Files.readString(dumps[0].toPath()).contains("\"main\""));
        assertEquals(13, deepFrames(Files.readString(dumps[0].toPath())));
    }

    @Test
    void theTimedThreadDumpLogsEveryThreadWithItsStack() throws Exception {
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        Logger log = Logger.getLogger("host.ThreadDump");
        Handler h = new Handler() {
            @Override
            public void publish(LogRecord r) {
                lines.add(r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        log.setLevel(Level.ALL);
        // The named logger is shared across the JVM, so the handler is removed in finally to stop
        // collecting lines from later tests.
        log.addHandler(h);
        OpManagerServerUtil.reloadSystemSettings(); // the settings as the database ships them
        // One run uses the settings as loaded and is shut down before THREADDUMP_DELAY_TIME is set
        // to 0 for the static main call.
        com.adventnet.me.opmanager.server.GenerateThreadDump shipped = new com.adventnet.me.opmanager.server.GenerateThreadDump();
        shipped.callMain(new String[] {"ThreadDump", "3600000"});
        shipped.shutDown();
        OpManagerServerUtil.systemSettingsProps.setProperty("THREADDUMP_DELAY_TIME", "0");
        try {
            com.adventnet.me.opmanager.server.GenerateThreadDump.main(new String[] {"ThreadDump", "3600000"});
            String me = "\"" + Thread.currentThread().getName() + "\" ";
            // Polls up to 100 times at 100 ms, about ten seconds, for a line starting with this
            // thread's quoted name.
            for (int i = 0; i < 100 && !contains(lines, me); i++) {
                Thread.sleep(100);
            }
            assertTrue(lines.contains("#### Generate Thread Dump ##########"), String.valueOf(lines));
            assertTrue(contains(lines, me), String.valueOf(lines));
            assertTrue(contains(lines, "Number of Threads = "));
        } finally {
            log.removeHandler(h);
        }
    }

    private static boolean contains(List<String> lines, String start) {
        // A synchronizedList must be locked by hand while it is streamed, because the collecting
        // handler may add lines at the same time.
        synchronized (lines) {
            return lines.stream().anyMatch(l -> l.startsWith(start));
        }
    }

    @Test
    void theHealthReportListsThePollsThatCollectedNothingLately() throws Exception {
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        String raw = ReportUtil.getInstance().getTodayRawTableName();
        long now = System.currentTimeMillis();
        db.update("CREATE TABLE IF NOT EXISTS " + raw + " (POLLID BIGINT, TTIME BIGINT)");
        db.update("CREATE TABLE IF NOT EXISTS IfHCRaw (ID BIGINT, COLLECTIONTIME TIMESTAMP)");
        try {
            String poll = "INSERT INTO PolledData (ID, NAME, AGENT, PARENTOBJ, PROTOCOL, POLICYNAME, PERIOD, ACTIVE) VALUES (?, ?, 'diag-dev', ?, ?, 'CPU', 300, 'true')";
            db.update(poll, 925101L, "CPUUtilization", "diag-dev", "SNMP");
            db.update(poll, 925102L, "MemUtilization", "diag-dev", "SNMP");
            db.update(poll, 925103L, "DiskUtilization", "diag-dev", "SNMP");
            db.update(poll, 925104L, "Custom", "diag-dev", "SPOLL");
            db.update(poll, 925105L, "IntfStats", "diag-if", "SNMP");
            db.update("INSERT INTO ManagedObject (MOID, NAME, TYPE, STATE) VALUES (925105, 'diag-if', 'Interface', 1)");
            // Poll 925101 has data one minute old, 925103 has data two hours old, and 925102 has
            // none.
            db.update("INSERT INTO " + raw + " VALUES (925101, ?), (925103, ?)", now - 60_000L, now - 7_200_000L);
            OpManagerServerUtil.systemSettingsProps.setProperty("DIAGNOSTICS_SCHEDULE_DELAY", "0");
            // A zero delay and a one-hour period in milliseconds; the loop below waits for the
            // rows rather than for a fixed time.
            OpManagerServerUtil.systemSettingsProps.setProperty("DIAGNOSTICS_SCHEDULE_PERIOD", "3600000");
            OpManagerServerUtil.systemSettingsProps.setProperty("DIAGNOSTICS_CONSECUTIVE_TIME", "3");

            HealthReport.getInstance().InitializeHealhReportTimer();

            Set<String> late = new TreeSet<>();
            // The loop waits up to ten seconds and clears the set on each pass, so the set holds
            // only the latest query's rows.
            for (int i = 0; i < 100 && late.size() < 3; i++) {
                Thread.sleep(100);
                late.clear();
                for (Map<String, Object> r : db.queryRows("SELECT POLLID, PROTOCOL FROM ServerDiagnostics WHERE POLLID BETWEEN 925101 AND 925105")) {
                    late.add(r.get("POLLID") + " " + r.get("PROTOCOL"));
                }
            }
            // The recent poll 925101 and the SPOLL poll 925104 are not listed, and the interface
            // poll appears under the protocol Intfstats.
            assertEquals(Set.of("925102 SNMP", "925103 SNMP", "925105 Intfstats"), late);
        } finally {
            db.update("DELETE FROM PolledData WHERE ID BETWEEN 925101 AND 925105");
            db.update("DELETE FROM ManagedObject WHERE MOID=925105");
            db.update("DELETE FROM ServerDiagnostics WHERE POLLID BETWEEN 925101 AND 925105");
            db.update("DROP TABLE " + raw);
            db.update("DROP TABLE IfHCRaw");
        }
    }
}
