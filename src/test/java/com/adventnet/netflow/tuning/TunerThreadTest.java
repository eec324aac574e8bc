/*
 * Checks that TunerThread.stopOptimization rewrites nfa.properties under a temporary server.home,
 * turning Auto_tune from true to false while keeping the other keys. It then checks that once
 * Auto_tune is off, a second stop and startTuningThread both return false and no tuning thread
 * runs.
 */
package com.adventnet.netflow.tuning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Self-tuning: once tuned, Auto_tune is switched off in nfa.properties and the next start runs no tuner. */
class TunerThreadTest {

    @Test
    void finishedTuningSwitchesAutoTuneOffAndKeepsTheTunerFromStarting(@TempDir Path home) throws Exception {
        Path nfa = home.resolve("conf/netflow/nfa.properties");
        Files.createDirectories(nfa.getParent());
        // WORKING_MODE sits beside Auto_tune so the later check can prove the rewrite keeps keys
        // it does not change.
        Files.writeString(nfa, "WORKING_MODE=0\nAuto_tune=true\n");
        // The prior value is saved because TunerThread must find the file through this property.
        String before = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        try {
            assertTrue(TunerThread.stopOptimization());
            Properties props = new Properties();
            try (Reader r = new FileReader(nfa.toFile())) {
                props.load(r);
            }
            assertEquals("false", props.getProperty("Auto_tune"));
            assertEquals("0", props.getProperty("WORKING_MODE"));
            // The first call returned true because it changed the file; on a file already at false
            // it returns false.
            assertFalse(TunerThread.stopOptimization(), "already off");
            assertFalse(TunerThread.startTuningThread());
            assertFalse(TunerThread.isTuningThreadAlive());
        } finally {
            System.setProperty("server.home", before);
        }
    }
}
