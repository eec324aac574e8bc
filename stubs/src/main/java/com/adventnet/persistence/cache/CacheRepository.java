// Stand-in for the data-access framework's CacheRepository: the cache of read results that
// CacheControllerService drives. The stand-in's DataAccess reads the database every time.
package com.adventnet.persistence.cache;

import com.adventnet.db.persistence.metadata.MetaDataChangeEvent;
import com.adventnet.persistence.OperationInfo;

public interface CacheRepository {
    void setCachingStatus(boolean status);

    boolean getCachingStatus();

    void setCloningStatus(boolean status);

    boolean getCloningStatus();

    void setUseSoftReference(boolean useSoftReference);

    boolean isUseSoftReference();

    void changeCacheForChangeInTables(OperationInfo operationInfo);

    void changeCacheForChangeInTables(MetaDataChangeEvent event);

    void changeCacheForChangeInDeployment();

    void clearCachedData();

    String getCacheSummary(boolean includeTime, boolean includeCachedData);

    String getRemovedTableSummary();
}
