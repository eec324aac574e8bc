// Stand-in for the data-access framework's QueryConstants: the comparator codes a Criteria takes, as the
// callers pass them (by name or by number).
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
    int NOT_EQUAL = 1;
    /** Pattern match, '*' standing for any run of characters. */
    int LIKE = 2;
    int NOT_LIKE = 3;
    int GREATER_EQUAL = 4;
    int GREATER_THAN = 5;
    int LESS_EQUAL = 6;
    int LESS_THAN = 7;
    /** The value is an array or collection. */
    int IN = 8;
    int NOT_IN = 9;
    /** The column's text contains the value. */
    int CONTAINS = 12;
}
