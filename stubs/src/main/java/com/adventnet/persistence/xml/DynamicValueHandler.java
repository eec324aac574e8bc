// Stand-in for the data-access framework's DynamicValueHandler: turns a column's value in a data XML file
// into the value stored, and back.
package com.adventnet.persistence.xml;

import java.util.Properties;

public interface DynamicValueHandler {
    Object getColumnValue(String tableName, String columnName, Properties configuredProps, String attributeValue)
            throws DynamicValueHandlingException;

    String getAttributeValue(String tableName, String columnName, Properties configuredProps, Object columnValue)
            throws DynamicValueHandlingException;
}
