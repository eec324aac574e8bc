package com.adventnet.netflow.utils;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Whether the raw flow tables carry the columns added in build 4020 (SRC_AS, DST_AS) that the AS
 * report reads; raw tables made by an older build lack them until they roll over.
 */
public class RawTableBuild
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static RawTableBuild instance = new RawTableBuild();

    public static RawTableBuild getInstance()
    {
        return instance;
    }

    /**
     * Checks the newest raw table listed in RawMetaTable; false when there is none.
     */
    public boolean isRawTable4020Build()
    {
        String table = DBQueryUtil.getInstance().executeQueryForSingleValue("select LOOKUP_TABLENAME from RawMetaTable order by START_INDEX desc", null);
        if (table == null || !table.trim().matches("\\w+"))
        {
            return false;
        }
        try (Connection conn = RelationalAPI.getInstance().getConnection())
        {
            conn.createStatement().executeQuery("select SRC_AS, DST_AS from " + table.trim() + " where 1 = 0").close();
            return true;
        }
        catch (Exception ex)
        {
            nfLogger.log(Level.FINER, "Raw table " + table + " has no AS columns", ex);
            return false;
        }
    }
}
