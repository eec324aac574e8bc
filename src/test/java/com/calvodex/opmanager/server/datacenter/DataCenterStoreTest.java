/*
 * Drives the statements that RelationalDataCenterObject builds straight through JDBC. It adds one
 * floor keyed dc-floor-1, reads it back by name, updates it and deletes it, checking the stored
 * columns after each step.
 */
package com.calvodex.opmanager.server.datacenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** A data-center floor object stored, read back, changed and removed through its relational mapping. */
class DataCenterStoreTest {

    /**
     * Executes every wrapper's PreparedStatement with executeUpdate, in the order the mapping
     * returned them.
     */
    private static void run(Vector statements) throws Exception {
        for (Object o : statements) {
            ((PreparedStatementWrapper) o).getPreparedStatement().executeUpdate();
        }
    }

    /**
     * Runs only the first get statement for dc-floor-1 and joins MOID, POWERCAPACITY,
     * TEMPERATURECAPACITY and UNMANAGEEQPOWER with spaces, for example 925501 4000 27 350; it
     * returns null when no row exists.
     */
    private static String read(RelationalDataCenterObject mapping) throws Exception {
        Vector get = mapping.getStatementsForGet(new String[] {"dc-floor-1"});
        try (ResultSet rs = ((PreparedStatementWrapper) get.get(0)).getPreparedStatement().executeQuery()) {
            return rs.next() ? rs.getLong("MOID") + " " + rs.getLong("POWERCAPACITY") + " " + rs.getLong("TEMPERATURECAPACITY") + " "
                    + rs.getLong("UNMANAGEEQPOWER") : null;
        }
    }

    @Test
    void aFloorIsAddedReadUpdatedAndDeleted() throws Exception {
        RelationalDataCenterObject mapping = new RelationalDataCenterObject();
        // The mapping is bound to the relational API before any statements are asked of it.
        mapping.init(NmsUtil.relapi);
        DataCenterObject floor = new DataCenterObject();
        Properties p = new Properties();
        p.setProperty("name", "dc-floor-1");
        p.setProperty("moID", "925501");
        p.setProperty("powerCapacity", "4000");
        p.setProperty("temperatureCapacity", "27");
        p.setProperty("unManageEqPower", "350");
        assertTrue(mapping.fillProperties(floor, p));
        // With no properties at all, fillProperties reports false.
        assertFalse(mapping.fillProperties(new DataCenterObject(), new Properties()));
        try {
            run(mapping.getStatementsForAdd(floor));
            assertEquals("925501 4000 27 350", read(mapping));

            p.setProperty("powerCapacity", "5000");
            // Only powerCapacity changes, from 4000 to 5000, and the update must leave the other
            // columns as they were.
            floor.setProperties(p);
            run(mapping.getStatementsForUpdate(floor));
            assertEquals("925501 5000 27 350", read(mapping));

            run(mapping.getStatementsForDelete(floor));
            assertEquals(null, read(mapping));
        } finally {
            NmsUtil.relapi.getConnectionPool();
            // Deleting by name removes the row even when an assertion failed before the delete
            // step.
            com.adventnet.me.opmanager.server.util.OpManagerDBUtil.getInstance().update("DELETE FROM DataCenterObject WHERE NAME='dc-floor-1'");
        }
    }
}
