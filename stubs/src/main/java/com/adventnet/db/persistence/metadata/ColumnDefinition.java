// Stand-in for the data-access framework's ColumnDefinition: one column of a table as the database
// defines it (name, SQL type, default, the sequence that generates it).
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition {
    private final String columnName;
    private final String dataType;
    private final int sqlType;
    private final boolean nullable;
    private final String defaultValue;
    private final UniqueValueGeneration uniqueValueGeneration;

    public ColumnDefinition(String columnName, String dataType, int sqlType, boolean nullable, String defaultValue,
            UniqueValueGeneration uniqueValueGeneration) {
        this.columnName = columnName;
        this.dataType = dataType;
        this.sqlType = sqlType;
        this.nullable = nullable;
        this.defaultValue = defaultValue;
        this.uniqueValueGeneration = uniqueValueGeneration;
    }

    public String getColumnName() {
        return columnName;
    }

    /** The SQL type as PostgreSQL writes it, e.g. "integer", "character varying(100)". */
    public String getDataType() {
        return dataType;
    }

    /** The java.sql.Types code of the column. */
    public int getSQLType() {
        return sqlType;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public UniqueValueGeneration getUniqueValueGeneration() {
        return uniqueValueGeneration;
    }
}
