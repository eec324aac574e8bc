package com.adventnet.netflow.vwmigration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The working folder of the high-performance engine's data migration, where the old engine's server writes its
 * exports.
 */
class NFAVWCstoreMigrationHandlerTest {

    @Test
    void theWorkingFolderLetsOthersOnlyAddFiles(@TempDir Path home) throws Exception {
        Files.createDirectories(home.resolve("bin"));
        String homeBefore = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        try {
            VWDBUtil.getInstance().setOPMHome(home.toString()); // as the migration's run sets it
            NFAVWCstoreMigrationHandler.getInstance().prepareMigrationDirectory();
        } finally {
            System.setProperty("server.home", homeBefore == null ? "home" : homeBefore);
        }
        assertEquals(01733, (int) Files.getAttribute(home.resolve("NFAFiles/VWMigration"), "unix:mode") & 07777);
    }
}
