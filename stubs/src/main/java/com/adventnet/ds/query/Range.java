// Stand-in for the data-access framework's Range: which rows of a select to return, from the start index
// (1 is the first row; 0 is taken as 1) for the given number of rows.
package com.adventnet.ds.query;

public class Range {
    final int startIndex;
    final int numberOfObjects;

    public Range(int startIndex, int numberOfObjects) {
        this.startIndex = startIndex;
        this.numberOfObjects = numberOfObjects;
    }
}
