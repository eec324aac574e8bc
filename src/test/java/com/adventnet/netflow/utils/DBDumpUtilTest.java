/*
 * Loads a two-line tab-separated file into a scratch PostgreSQL table through
 * DBDumpUtil.loadDataFromFile, then reads the rows back to confirm every field of each line
 * arrived.
 */
package com.adventnet.netflow.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bulk load of a delimited file into a table (external database server). */
class DBDumpUtilTest {

    @TempDir
    Path dir;

    @Test
    void aTabSeparatedFileIsLoadedIntoAPostgresTable() throws Exception {
        Path file = Files.writeString(dir.resolve("rows.txt"), "1\tedge\n2\tcore\n");
        // Selects the postgres database parameters before the load runs.
        NetFlowUtil.setDBParameters("postgres");
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute("create table dbdump_test (ID INT, NAME VARCHAR(20))");
            try {
                // The path, table name and tab delimiter are given; the nulls and false leave the
                // other options unset, and true reports a finished load.
                assertTrue(DBDumpUtil.getInstance().loadDataFromFile(file.toString(), "dbdump_test", "\t", null, null, null, false));
                // string_agg ordered by ID folds the rows into one string, so (1, edge) and (2,
                // core) give '1 edge,2 core', checking count, order and values at once.
                ResultSet rs = s.executeQuery("select string_agg(ID || ' ' || NAME, ',' order by ID) from dbdump_test");
                rs.next();
                assertEquals("1 edge,2 core", rs.getString(1));
            } finally {
                // Dropped in finally so a failed check does not leave the table to break the next
                // create.
                s.execute("drop table dbdump_test");
            }
        }
    }
}
