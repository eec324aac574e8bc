/*
 * Declares the management interface of the cache controller service. Through it an administrator
 * sets topic names, toggles listening, caching, cloning and soft references, chooses the
 * repository class, and clears or dumps the cache.
 */
package com.adventnet.persistence.cache;

import org.jboss.system.ServiceMBean;

public interface CacheControllerServiceMBean extends ServiceMBean
{
	public String getDeploymentManagerTopicName();
	public void setDeploymentManagerTopicName(String deploymentManagerTopicName);
	public String getDataModelTopicName();
	public void setDataModelTopicName(String dataModelTopicName);
	public void clearCache() throws Exception;
	public String getCacheSummary(boolean includeTime,boolean includeCachedData);
	public String printCacheSummaryToFile(boolean includeTime,boolean includeCachedData)throws Exception;
	public String listRemovedTableSummary();
	public void setCacheingStatus(boolean status);
	public boolean getCacheingStatus();
	public void setCloneingStatus(boolean status);
	public boolean getCloneingStatus();
	public boolean isListeningForDataModelNotification();
	public void setListenForDataModelNotification(boolean listenFlag);
        public void setUseSoftReference(boolean useSoftReference);
        public boolean isUseSoftReference();
        /**
         * Takes a class name, not an instance. It takes effect only when createService next builds
         * the repository.
         */
        public void setCacheRepository(String cacheRepository);
        public String getCacheRepository();

}
