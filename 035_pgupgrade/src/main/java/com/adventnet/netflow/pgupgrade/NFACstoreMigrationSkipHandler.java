/*
 * Gives the Postgres upgrade's SkipTableHandler the tables it must leave alone. The schema skip
 * set holds every table named in the aggregate metatables (rows with END_INDEX != -1) and in the
 * raw metatables, the same lists and filter NFACstoreMigrationHandler migrates from. The data skip
 * set is the fixed list of raw metatables.
 */
package com.adventnet.netflow.pgupgrade;

import com.zoho.postgres.upgrade.SkipTableHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NFACstoreMigrationSkipHandler implements SkipTableHandler {

    private final Logger logger = Logger.getLogger(NFACstoreMigrationSkipHandler.class.getName());

    @Override
    public Set<String> getTablesToSkipSchema(Connection connection) throws SQLException {
        logger.log(Level.INFO,"Inside getTablesToSkipSchema going to take table list");
        Set<String> tableSet = new HashSet<>();
        String[] rawMetaTableList = new String[]{"RawMetaTable", "WLCFlow_MetaTable", "UrlFlow_MetaTable", "MEDIANET_MetaTable", "QoSFlow_MetaTable", "ArtFlow_MetaTable", "QoSDrop_MetaTable", "APPFLOW_MetaTable"};

        String[] aggMetaTableList = new String[]{"NFA_MetaTable", "NBAR_MetaTable", "QOS_MetaTable", "MATCH_QOS_MetaTable", "TopStatsMetaTable", "AvcAppMetaTable", "WlcMetaTable", "WLCTopStatsMetaTable", "TopDboardMetaTable", "TopDboard6HourMetaTable", "TopDboard24HourMetaTable"};

        for(String metaTable: aggMetaTableList){
            getTableListFromMetatable(connection,metaTable,tableSet,false);
        }

        for(String metaTable: rawMetaTableList){
            getTableListFromMetatable(connection,metaTable,tableSet,true);
        }
        logger.log(Level.INFO,"Inside getTablesToSkipSchema table list to skip schema = "+tableSet);
        return tableSet;
    }

    @Override
    public Set<String> getTablesToSkipData(Connection connection) throws SQLException {
        Set<String> tableSet = new HashSet<>();
        tableSet.add("RawMetaTable");
        tableSet.add("WLCFlow_MetaTable");
        tableSet.add("UrlFlow_MetaTable");
        tableSet.add("MEDIANET_MetaTable");
        tableSet.add("QoSFlow_MetaTable");
        tableSet.add("ArtFlow_MetaTable");
        tableSet.add("QoSDrop_MetaTable");
        tableSet.add("APPFLOW_MetaTable");

        return tableSet;
    }

    /**
     * Adds names into the caller's set rather than returning a new one. Query errors are caught
     * and printed, so a missing metatable adds nothing and the remaining metatables are still
     * read; only failures while closing propagate as SQLException.
     */
    private void getTableListFromMetatable(Connection connection , String tableName, Set<String> tableSet, boolean isRawTable) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.prepareStatement("select LOOKUP_TABLENAME from " +tableName + ( !isRawTable ? " where END_INDEX != -1" : ""));
            logger.log(Level.INFO,"Query to get skip schema table list = select LOOKUP_TABLENAME from " +tableName + ( !isRawTable ? " where END_INDEX != -1" : ""));
            rs = stmt.executeQuery();
            while (rs.next()) {
                tableSet.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
