/*
 * Runs as a JBoss service that owns the shared cache repository and keeps it in step with change
 * notifications. In the create step it builds the repository from a configurable class name,
 * applies the stored cloning and soft-reference flags, and hands it to CacheManager. In the start
 * step it subscribes to two JMS topics, and their listeners update cached data when tables or
 * deployed modules change. Management setters store a value in a field and forward it once the
 * repository exists. The caching, cloning and soft-reference getters read from the repository, so
 * they need createService to have run first.
 */
package com.adventnet.persistence.cache;

import com.adventnet.db.persistence.metadata.MetaDataChangeEvent;
import com.adventnet.db.persistence.metadata.MetaDataChangeListener;
import com.adventnet.persistence.OperationInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;

import org.jboss.system.ServiceMBeanSupport;

public class CacheControllerService extends ServiceMBeanSupport implements CacheControllerServiceMBean
{
 	private static Logger logger = Logger.getLogger(CacheControllerService.class.getName());
	private TopicConnection topicConnection;
	private TopicSession topicSession;
	/**
	 * Only DataModelNotificationListener checks this flag. startService sets it true and
	 * stopService sets it false, while the topic subscriptions stay open until destroyService.
	 */
	private boolean listen = true;
	/**
	 * This is the requested caching state. setCacheingStatus applies it at once when a repository
	 * exists, and the cause 7 notification applies it again. initializeCacheRepository does not
	 * apply it.
	 */
	private boolean cacheingStatus = false;
	private boolean cloningStatus = true; 
        private boolean useSoftReferenceArg = true;
        private boolean serverStated = false;
        private String dataModelTopicName = "topic/DataModelTopic";
	private String deploymentManagerTopicName = "topic/DeploymentTopic";
        private CacheRepository cacheRepository;
        /**
         * The class is loaded by reflection only in createService, so changing it through
         * setCacheRepository afterwards does nothing until the repository is built again.
         */
        private String cacheRepositoryClassName = "com.adventnet.persistence.cache.CacheRepositoryImpl";
	
	public void createService() throws Exception
	{
		logger.log(Level.FINER,"createService called");
                initializeCacheRepository();
	}

    private void initializeCacheRepository() {
        // If createNewInstance cannot load or instantiate the class, it returns null, the next
        // line throws NullPointerException, and createService fails.
        cacheRepository = (CacheRepository) createNewInstance(cacheRepositoryClassName);
        cacheRepository.setCloningStatus(cloningStatus);
        cacheRepository.setUseSoftReference(useSoftReferenceArg);
        // The repository is published for static access through CacheManager only after both flags
        // are set on it.
        CacheManager.setCacheRepository(cacheRepository);
    }
	public void startService() throws Exception
	{
		logger.log(Level.FINER,"startService called");
	        InitialContext context = new InitialContext();
        // Both topics share this one connection and session, and destroyService closes them.
        TopicConnectionFactory topicFactory = (TopicConnectionFactory)context.lookup("NotificationConnectionFactory");
        topicConnection = topicFactory.createTopicConnection();
        topicSession = topicConnection.createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
        Topic topic = (Topic)context.lookup(dataModelTopicName);
       		// "SYNC;" is passed as the JMS message selector, and noLocal is false, so messages
       		// published on this same connection are delivered too.
       		TopicSubscriber topicSubscriber = topicSession.createSubscriber(topic,"SYNC;",false);
      		topicSubscriber.setMessageListener(new DataModelNotificationListener());
		topic = (Topic)context.lookup(deploymentManagerTopicName);
		topicSubscriber = topicSession.createSubscriber(topic,"SYNC;",false);
		topicSubscriber.setMessageListener(new DeploymentNotificationListener());
		// Delivery to the listeners begins only when the connection starts, after both subscribers
		// are registered.
		topicConnection.start();
      		listen = true;
	 	logger.log(Level.INFO,"Listening for Deployment and DataModel notifications");
	}
	public void stopService() throws Exception
	{
		logger.log(Level.FINER,"stopService called");
		listen = false;
	}

       	/**
       	 * Passes each ObjectMessage whose payload is an OperationInfo to the repository, which
       	 * updates entries for the affected tables. Other payloads are ignored. Exceptions are
       	 * printed and not rethrown, so none leaves onMessage.
       	 */
       	public class DataModelNotificationListener implements MessageListener
        {
	  	public void onMessage(Message msgArg)
        	{
              		// While stopped, messages are still received from the subscription but
              		// dropped, not kept for later.
              		if(!listen) return;
			try 
			{	
                       		ObjectMessage msg = (ObjectMessage) msgArg;
                       		Object object = (Object)msg.getObject();
                       		if(object instanceof OperationInfo)
				{
                                	OperationInfo  notifiedDO = (OperationInfo)object;
                                    
                                    cacheRepository.changeCacheForChangeInTables(notifiedDO);
				}
                   	}
           		catch(Exception ex) 
			{
               			ex.printStackTrace();
                	}
         	}
        }
	
	public boolean isListeningForDataModelNotification()
	{ 
		return listen; 
	}
	public void setListenForDataModelNotification(boolean listenFlag)
	{ 
		listen = listenFlag; 
	}
	public String getDeploymentManagerTopicName(){ return deploymentManagerTopicName; }
	public void setDeploymentManagerTopicName(String deploymentManagerTopicNameArg)
	{
		 deploymentManagerTopicName = deploymentManagerTopicNameArg;
		
	}
	public String getDataModelTopicName(){ return dataModelTopicName; }
	public void setDataModelTopicName(String dataModelTopicNameArg)
	{
		 dataModelTopicName = dataModelTopicNameArg;
		
	}
	/**
	 * Sends metadata change events to the same repository method that handles table operations.
	 * Failures are logged at SEVERE and not rethrown.
	 */
	public class MetaDataListener implements MetaDataChangeListener
	{
		public void metaDataChanged(MetaDataChangeEvent mdcEvent)
		{
                	try
                  	{
                    
                                cacheRepository.changeCacheForChangeInTables(mdcEvent);
			}
			catch (Exception ex)
			{
				logger.log(Level.SEVERE,"Exception occured while clearing cache",ex);
			}
		}
	}

	public void clearCache()throws Exception
	{
       
                cacheRepository.clearCachedData();
	}
	public String getCacheSummary(boolean includeTime,boolean includeCachedData)
	{
              
                return cacheRepository.getCacheSummary(includeTime, includeCachedData);
	}
	public String listRemovedTableSummary()
	{
                return cacheRepository.getRemovedTableSummary();
		
	}
	/**
	 * Before createService has run, the value is only stored. The cause 7 notification applies it
	 * later.
	 */
	public void setCacheingStatus(boolean status)
	{
		cacheingStatus = status;
               if(cacheRepository!=null)
                {
                    
                cacheRepository.setCachingStatus(cacheingStatus);
                }
	}
	/**
	 * Needs createService to have run, because it reads the repository and not the stored field.
	 */
	public boolean getCacheingStatus()
	{
               return cacheRepository.getCachingStatus();
	}

        /**
         * Reads the int properties cause and context from each message. Unlike the data model
         * listener, it does not check listen.
         */
        public class DeploymentNotificationListener implements MessageListener {

            /**
             * Invoked by the subscriber of DeploymentTopic when this bean receives a JMS
             * message from a publisher on the corresponding topic.
             */
            public void onMessage(javax.jms.Message msgArg) {
                logger.log(Level.FINER, " inside onMessage ");
                try {
                    int cause = msgArg.getIntProperty("cause");
                    logger.log(Level.FINER, " Cause : {0}", new Integer(cause));
                    // causes 1 and 5 signal module deployment changes, 7 the server startup
                    if (cause == 1 || cause == 5) {
                        if (msgArg instanceof ObjectMessage) {
                            ObjectMessage msg = (ObjectMessage) msgArg;
                            int context = msg.getIntProperty("context");
                            // Only these four context values trigger
                            // changeCacheForChangeInDeployment. Other contexts, and messages that
                            // are not ObjectMessages, are ignored.
                            if (context == 9 || context == 11 || context == 10 || context == 12) {
                                logger.log(Level.FINER, "Context : {0}", new Integer(context));
                                cacheRepository.changeCacheForChangeInDeployment();
                            }
                        }
                    } else if (cause == 7) {
                        logger.log(Level.FINER, "Server has started up. Enabling cacheing !!");
                        serverStated = true;
                        // Applies the value last given to setCacheingStatus, which is false if the
                        // setter was never called.
                        cacheRepository.setCachingStatus(cacheingStatus);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
       /**
        * Follows the same store-then-forward pattern as setCacheingStatus. If the repository is
        * not built yet, initializeCacheRepository uses the stored value.
        */
       public void setCloneingStatus(boolean status)
	{
		cloningStatus = status;
               if(cacheRepository!=null)
               {
                    cacheRepository.setCloningStatus(status);
               }
	}
	public boolean getCloneingStatus()
	{
             return cacheRepository.getCloningStatus();
	}

        public void setUseSoftReference(boolean useSoftReferenceArg) {
            this.useSoftReferenceArg = useSoftReferenceArg;
            if(cacheRepository!=null)
            {
                cacheRepository.setUseSoftReference(useSoftReferenceArg);
            }
        }

        public boolean isUseSoftReference() {
            return cacheRepository.isUseSoftReference();
        }
/**
 * Writes the summary to a new file in the JVM's working directory, named from the current time,
 * and returns its absolute path. For example, a time of 12345 ms gives SummaryFile12345.log. The
 * finally block closes the writer whenever it was opened.
 */
public String printCacheSummaryToFile(boolean includeTime,boolean includeCachedData)throws Exception
{
  
        String data = cacheRepository.getCacheSummary(includeTime, includeCachedData);
       
	File datFile = new File("SummaryFile"+System.currentTimeMillis()+".log");
       	PrintWriter writer = null;
	try
	{
		writer = new PrintWriter(new FileOutputStream(datFile));
            	writer.println(data);
	}
	finally
	{
		if(writer != null)
			writer.close();
	}
	return datFile.getAbsolutePath();
}

	public void destroyService() throws Exception
	{
		logger.log(Level.FINER,"destroyService called");
		// The session is closed before its connection, which ends both subscriptions.
		topicSession.close();
		topicConnection.close();
	}

    public void setCacheRepository(String cacheRepositoryClassName) {
        this.cacheRepositoryClassName = cacheRepositoryClassName;
    }

    /**
     * Uses the thread context class loader and the no-argument constructor. Any failure is
     * printed, and null is returned instead of an exception being thrown.
     */
    private Object createNewInstance(String className) {
        Object obj = null;
        try {
            Class c = Thread.currentThread().getContextClassLoader().loadClass(className);
            obj = c.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getCacheRepository() {
        return cacheRepositoryClassName;
    }
}
