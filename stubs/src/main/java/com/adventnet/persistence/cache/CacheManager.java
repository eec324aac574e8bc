// Stand-in for the data-access framework's CacheManager: holds the CacheRepository in use.
package com.adventnet.persistence.cache;

public class CacheManager {
    private static CacheRepository cacheRepository;

    public static void setCacheRepository(CacheRepository repository) {
        cacheRepository = repository;
    }

    public static CacheRepository getCacheRepository() {
        return cacheRepository;
    }
}
