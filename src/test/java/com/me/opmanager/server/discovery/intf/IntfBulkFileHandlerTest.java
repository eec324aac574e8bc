/*
 * Pushes tab-separated rows through the per-table file managers of IntfBulkFileHandler, closes
 * them, and finds the written files through tableVsFiles. The second test sets fos.shared.path
 * before constructing the handler and expects every table's first file under
 * shared/state/discovery. In its finally block it clears the property and restores the static
 * STATE_DIR, which every later handler shares, to the value read before construction. Both tests
 * delete the files they created.
 */
package com.me.opmanager.server.discovery.intf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The bulk-load files of interface discovery: one file per table under state/discovery, each line pushed kept. */
class IntfBulkFileHandlerTest {

    static {
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
    }

    @Test
    void pushedRowsLandInTheirTablesFile() throws Exception {
        IntfBulkFileHandler handler = new IntfBulkFileHandler();
        try {
            handler.fileManagers.get(IntfBulkFileHandler.MANAGEDOBJECT).push("925601\tIF-sw1-1\tInterface");
            handler.fileManagers.get(IntfBulkFileHandler.MANAGEDOBJECT).push("925602\tIF-sw1-2\tInterface");
            handler.fileManagers.get(IntfBulkFileHandler.POLLEDDATA).push("925603\tIntfStats\tsw1");
            // The files are read only after closeAll, and the assertions rely on it having written
            // the pushed lines to disk.
            handler.closeAll();

            List<String> files = handler.tableVsFiles.get(IntfBulkFileHandler.MANAGEDOBJECT);
            assertEquals(1, files.size());
            // A table's file name starts with STATE_DIR + "<table>_", here "ManagedObject_".
            assertTrue(files.get(0).startsWith(IntfBulkFileHandler.STATE_DIR + "ManagedObject_"), files.get(0));
            assertEquals(List.of("925601\tIF-sw1-1\tInterface", "925602\tIF-sw1-2\tInterface"), Files.readAllLines(Path.of(files.get(0))));
            assertEquals(List.of("925603\tIntfStats\tsw1"), Files.readAllLines(Path.of(handler.tableVsFiles.get("PolledData").get(0))));
            // tableVsFiles holds one entry for each name in tableNames, including tables nothing
            // was pushed to.
            assertEquals(handler.tableNames.length, handler.tableVsFiles.size());
        } finally {
            for (List<String> files : handler.tableVsFiles.values()) {
                for (String f : files) {
                    Files.deleteIfExists(Path.of(f));
                }
            }
        }
    }

    @Test
    void withFailoverStorageEveryTablesFirstFileIsInTheSharedStateFolder() throws Exception {
        // Only state/ is created here. The finally block also deletes state/discovery, so the
        // handler is expected to create that folder.
        Path shared = Files.createTempDirectory("fos");
        Files.createDirectories(shared.resolve("state"));
        String localDir = IntfBulkFileHandler.STATE_DIR;
        // Must be set before the constructor runs for the shared folder to be chosen.
        System.setProperty("fos.shared.path", shared.toString());
        IntfBulkFileHandler handler = new IntfBulkFileHandler();
        try {
            handler.closeAll();
            for (List<String> files : handler.tableVsFiles.values()) {
                // The trailing separator makes sure the path is inside discovery and not in a
                // sibling whose name starts the same way.
                assertTrue(files.get(0).startsWith(shared.resolve("state").resolve("discovery") + File.separator), files.get(0));
            }
        } finally {
            System.clearProperty("fos.shared.path");
            IntfBulkFileHandler.STATE_DIR = localDir;
            for (List<String> files : handler.tableVsFiles.values()) {
                for (String f : files) {
                    Files.deleteIfExists(Path.of(f));
                }
            }
            // deleteIfExists removes only empty folders, so the files go first, then discovery,
            // state and the temporary root, in that order.
            Files.deleteIfExists(shared.resolve("state").resolve("discovery"));
            Files.deleteIfExists(shared.resolve("state"));
            Files.deleteIfExists(shared);
        }
    }
}
