package com.adventnet.nfaee.persistence;

/**
 * A table whose new rows a collector sends to the central server: the rows of the conf table past
 * the last sent value of its send-by column, with the rows of its base and map tables (either may
 * be absent) in the same range of that column. Each goes in a file named after its table.
 */
public class CollectorDataTable {

    private final String confTableName;
    private final String sendByColumn;
    private final String baseTableName;
    private final String mapTableName;

    public CollectorDataTable(String confTableName, String sendByColumn, String baseTableName, String mapTableName) {
        this.confTableName = confTableName;
        this.sendByColumn = sendByColumn;
        this.baseTableName = baseTableName;
        this.mapTableName = mapTableName;
    }

    public String getConfTableName() {
        return confTableName;
    }

    public String getSendByColumn() {
        return sendByColumn;
    }

    public String getBaseTableName() {
        return baseTableName;
    }

    public String getMapTableName() {
        return mapTableName;
    }

    public String getConfTableFileName() {
        return confTableName + ".txt";
    }

    public String getBaseTableFileName() {
        return baseTableName + ".txt";
    }

    public String getMapTableFileName() {
        return mapTableName + ".txt";
    }
}
