// Stand-in for the data-access framework's Query: the common type of the select queries.
package com.adventnet.ds.query;

public interface Query {
}
