// Stand-in for the data-access framework's DataObject: rows grouped by table (table names matched in any
// case), as read by DataAccess.get or built up to be written by DataAccess.add / update.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.Iterator;
import java.util.List;

public interface DataObject {
    void addRow(Row row) throws DataAccessException;

    /** Puts a changed row in place of the row with the same key (or adds it). */
    void updateRow(Row row) throws DataAccessException;

    /** Removes the rows meeting the criteria; rows read from the database are deleted by the next update. */
    void deleteRows(String tableName, Criteria criteria) throws DataAccessException;

    Iterator getRows(String tableName) throws DataAccessException;

    Iterator getRows(String tableName, Criteria criteria) throws DataAccessException;

    /** The rows whose values equal the values set in the given row. */
    Iterator getRows(String tableName, Row condition) throws DataAccessException;

    Row getRow(String tableName) throws DataAccessException;

    Row getRow(String tableName, Criteria criteria) throws DataAccessException;

    Row getRow(String tableName, Row condition) throws DataAccessException;

    Row getFirstRow(String tableName) throws DataAccessException;

    Row getFirstRow(String tableName, Row condition) throws DataAccessException;

    Object getFirstValue(String tableName, String columnName) throws DataAccessException;

    int size(String tableName);

    boolean isEmpty();

    boolean containsTable(String tableName);

    List getTableNames();

    void merge(DataObject other) throws DataAccessException;

    /** The given row with the rows of the listed tables that hold its key values. */
    DataObject getDataObject(List tableNames, Row row) throws DataAccessException;

    /** The changes that turn this DataObject into the other: its rows not here are added, rows here not in
     * it are deleted, rows with the same key and other values are updated (rows matched by key, values
     * compared as text). */
    DataObject diff(DataObject other) throws DataAccessException;

    Object clone();
}
