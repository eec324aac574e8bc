// Stand-in for the data-access framework's SchemaBrowserUtil: clearCache makes the table definitions be
// read from the database again.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

public class SchemaBrowserUtil {
    public static void clearCache() {
        MetaDataUtil.clearCache();
    }
}
