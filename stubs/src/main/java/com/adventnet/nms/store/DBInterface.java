// Stand-in for the monitoring host's DBInterface: an object kept in its relational store.
package com.adventnet.nms.store;

public interface DBInterface {
}
