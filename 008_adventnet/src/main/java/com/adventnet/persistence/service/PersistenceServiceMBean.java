package com.adventnet.persistence.service;

import javax.naming.NamingException;

import org.jboss.system.ServiceMBean;
import org.w3c.dom.Element;

/**
 * Management interface of PersistenceService. Its getters and setters are the attributes the
 * service is configured with.
 */
public interface PersistenceServiceMBean extends ServiceMBean{

    /**
     * When neither name is set, this and getDataSourceName fill both from the "default" data
     * source.
     */
    public String getDatabaseName();

    public String getDataSourceName();

    /**
     * The name is bound once at start and unbound at stop. Changing it in between makes stop
     * unbind the new name.
     */
    public void setJndiName(String jndiName) throws NamingException;

    public String getTransactionManagerName();

    public void setTransactionManagerName(String transactionManagerName);

    /** provides the dsType */
    public String getDSType();

    /** Sets the ds-type */
    public void setDSType(String dataSourceType);

    /** provides the Topic name on which this service has to subscribe
     *  notifications about new services and services to be stopped
     * @return topic name
     */
    public String getDeploymentManagerTopicName();

    /** sets the topic name on which this service has to subscribe
     *  notifications about new services and services to be stopped
     * @param topicName name of the topic, to listen to notifications from deployer
     */
    public void setDeploymentManagerTopicName(String topicName);

    public void setOperationHandler(Element operationHandler);

    public void setSeqGenTypeVsClass(Element typeVsClass);

    public void setStartDBServer(boolean startDB);

    public boolean getStartDBServer();

    public String getPreprocessor();

    public void setPreprocessor(String preprocessor);

    public void setDBStartupRetries(String retries);

    public String getDBStartupRetries();

}
