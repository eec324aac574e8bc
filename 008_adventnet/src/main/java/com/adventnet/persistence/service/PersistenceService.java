/*
 * Runs a JBoss service MBean that sets up the persistence layer, publishes itself in JNDI and
 * reacts to deployment messages from a JMS topic. startService reads jndiName, dsType,
 * preprocessor and transactionManagerName, so those attributes must be set before it runs. It
 * binds the service, loads dynamic value handlers, initializes DatabaseFactory, may write a
 * jndi.properties file, and subscribes to the topic last. onMessage then sends each message to
 * DatabaseServices or the XmlDoListener according to its integer "cause" property. stopService
 * reverses the start: it closes the subscription, optionally tears down database resources and
 * unbinds the JNDI name.
 */
package com.adventnet.persistence.service;

import com.adventnet.ds.DataSourceManager;
import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceException;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SchemaBrowserUtil;
import com.adventnet.persistence.internal.Operation;
import com.adventnet.persistence.internal.SequenceGeneratorRepository;
import com.adventnet.persistence.xml.XmlDoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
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
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.jboss.naming.NonSerializableFactory;
import org.jboss.system.ServiceMBeanSupport;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PersistenceService extends ServiceMBeanSupport implements PersistenceServiceMBean,
MessageListener{

    private HashMap contextMap;
    /**
     * Filled lazily by initNames together with dataSourceName, but only while both are still null,
     * so calling either setter first stops that lookup.
     */
    private String databaseName = null;
    private String dataSourceName = null;
    private String dbAdapterName = null;
    private String sqlGeneratorClassname = null;
    /**
     * Name under which startService binds and stopService unbinds this service; initNames can
     * overwrite it with the data source's "jndiname" property, and stopService unbinds whatever
     * value it holds when called.
     */
    private String jndiName = null;
    private Element operationHandler = null;
    /**
     * JNDI name of the topic that listenForNotifications subscribes to.
     */
    private String deploymentManagerTopicName = "topic/DeploymentTopic";
    private String transactionManagerName = "java:/TransactionManager";
    private String dsType = "default";
    /**
     * When true, startService hands the MBeanServer to DatabaseFactory and stopService tears down
     * the database resources for dsType.
     */
    private boolean startDBServer = false;
    private String dBStartupRetries = null;
    private static Logger out = Logger.getLogger(PersistenceService.class.getName());
    private XmlDoListener xmlDoListener;
    private String preprocessor = null;
    /**
     * Kept so stopService can close the subscription; it is null before subscribing and after
     * closing.
     */
    private TopicConnection topicConnection = null;

    public PersistenceService() {
        this.contextMap = new HashMap();
    }

	public void setDatabaseName(String dbName) {
        out.log(Level.INFO, "Database Name is set in persistence service as {0}", dbName);
        this.databaseName = dbName;
    }

    @Override
	public String getDatabaseName() {
        // The first read may trigger the data source lookup in initNames, so the result can differ
        // from the last value set.
        initNames();
        return this.databaseName;
    }

    @Override
	public boolean getStartDBServer(){
        return startDBServer;
    }

    @Override
	public void setStartDBServer(boolean startDB){
        this.startDBServer = startDB;
    }

    @Override
	public void setDBStartupRetries(String retries){
        this.dBStartupRetries = retries;
        // A null value leaves any existing "DBStartupRetries" system property unchanged, since
        // System.setProperty rejects null values.
        if(this.dBStartupRetries != null){
            System.setProperty("DBStartupRetries",dBStartupRetries);
        }

    }

    @Override
	public String getDBStartupRetries(){
        return dBStartupRetries;
    }

    @SuppressWarnings("deprecation")
    private void initNames(){
        out.log(Level.INFO, "initNames() called databaseName is {0} and dataSourceName is {1}",new Object[]{databaseName,dataSourceName});
        // If either name was configured through its setter, no lookup runs and the other name
        // stays as it is, possibly null.
        if( ( databaseName == null ) && ( dataSourceName == null ) ){
            try{
                // Always reads the data source registered as "default", whatever dsType holds; the
                // first "Adapter" row supplies the database name.
                DataObject dsDo = DataSourceManager.getInstance().getDataSourceInfo("default");
                Row adapterRow = dsDo.getFirstRow("Adapter");
                databaseName = (String)adapterRow.get("ADAPTERNAME");
                Iterator propIt = dsDo.getRows("AdapterProperties");
                while(propIt.hasNext()){
                    Row propRow = (Row)propIt.next();
                    String propName = (String)propRow.get("PROPNAME");
                    // Property names are compared case-insensitively, and if several rows match,
                    // the last one wins.
                    if(propName.equalsIgnoreCase("jndiname")){
                        jndiName = (String)propRow.get("PROPVALUE");
                    }
                }
                // This is built only when the lookup above succeeded. For example, jndiName "MyDS"
                // gives "java:/MyDS".
                dataSourceName = new StringBuffer().append("java:/").append(jndiName).toString();
            }
            catch(Exception e){
                // Errors are only printed. If the failure comes after databaseName was assigned,
                // later calls skip the lookup because databaseName is no longer null, and
                // dataSourceName stays null.
                e.printStackTrace();
            }
        }
    }

    @Override
	public String getDataSourceName() {
        initNames();
        return this.dataSourceName;
    }

	public void setDataSourceName(String dSName) {
        out.log(Level.INFO, "Persistence Service : DataSource Name is set :{0}", dSName);
        this.dataSourceName =  dSName;
    }

	public void setDBAdapterName(String dbAdapterName) {
        out.log(Level.INFO, "Persistence Service : Dbadapter Name  is set :{0}",dbAdapterName);
        this.dbAdapterName =  dbAdapterName;
    }

	public void setSQLGeneratorClassname(String sqlGeneratorClassname) {
        this.sqlGeneratorClassname = sqlGeneratorClassname;
    }

    @Override
	public void setOperationHandler(Element operationHandler){
        this.operationHandler = operationHandler;
        // Also passes the element to Operation's static setter, so the handler applies
        // process-wide rather than only to this instance.
        Operation.setOperationHandler(operationHandler);
    }

    @Override
	public void setSeqGenTypeVsClass(Element typeVsClass){
        out.log(Level.FINER, "setSeqGenTypeVsClass {0}", typeVsClass);
        // Only Element children are registered; text and comment nodes, such as whitespace between
        // tags, are skipped.
        NodeList childNodes = typeVsClass.getChildNodes();
        int length = childNodes.getLength();
        for(int i=0; i<length;i++){
            Node thisNode = childNodes.item(i);
            out.log(Level.FINER, "Node class name is {0} for Node ", new Object[]{thisNode.getClass().getName(), thisNode});
            if(thisNode instanceof Element){
                Element seqGen = (Element)thisNode;
                out.log(Level.FINER, "Node class name is {0} for Element ", new Object[]{seqGen.getClass().getName(), seqGen});
                // DOM getAttribute returns an empty string when the attribute is absent, so a
                // child without "data-type" or "class-name" is registered with empty strings.
                String dataType = seqGen.getAttribute("data-type");
                String className = seqGen.getAttribute("class-name");
                out.log(Level.FINER, "data Type {0} classname {1} ", new Object[]{dataType, className});
                SequenceGeneratorRepository.put(dataType, className);
            }
        }
    }

    @Override
	public void startService() throws Exception{
        out.log(Level.FINEST, "PersistenceService.startService() called.");
        try{
            InitialContext ctx = new InitialContext();
            // Keeps the live instance in NonSerializableFactory and binds a Reference whose "nns"
            // address holds the same name, so a lookup of jndiName returns this object without
            // serializing it.
            NonSerializableFactory.bind(jndiName, this);
            StringRefAddr addr = new StringRefAddr("nns", jndiName);
            Reference ref = new Reference(getClass().getName(), addr, NonSerializableFactory.class.getName(), null);
            ctx.bind(jndiName, ref);

            out.log(Level.INFO, " The Persistence Service is bound with the JNDI Name : {0}", jndiName);
            if(startDBServer){
                // Must happen before DatabaseFactory.initialize below if that needs the server to
                // start the database.
                DatabaseFactory.setMBeanServerInstance( getServer());
            }
            this.xmlDoListener = new XmlDoListener();
            // The handler file is found through XmlDoListener's class loader; xmlDoListener must
            // exist before the subscription, because onMessage uses it for causes 2 and 13.
            this.xmlDoListener.populateDynamicValueGenerators(XmlDoListener.class.getClassLoader().
                    getResource("com/adventnet/db/persistence/metadata/conf/dynamic-value-handlers.xml"));
						// Uses the dsType, preprocessor and transactionManagerName attributes, so
						// changing them after start has no effect on this call.
						DatabaseFactory.initialize(dsType, preprocessor, transactionManagerName);

            /**need to get the registry port. The following code is to
             * get port attribute from the MBeanServer.
             */
            MBeanServer mServer = getServer();
            ObjectName objName = new ObjectName("jboss:service=Naming");
            // Reads the Port attribute of the JBoss naming service; unboxing throws if the
            // attribute is null. For example, port 1199 produces a file whose provider URL is
            // localhost:1199, while 1099 writes no file.
            Integer val = (Integer)mServer.getAttribute(objName, "Port");
            int portVal = val;
            if(portVal != 1099)
            {
                createJNDIPropFile(val);
            }
            // Subscribing is the last step, so messages only arrive once the listener and the
            // database factory are ready.
            listenForNotifications();
        }
        catch(Exception exc){
            out.log(Level.SEVERE, "Exception occured during Persistence start Service", exc);
            // Undoes any partial start before rethrowing the original exception to the container.
            stopService();
            throw exc;
        }
    }

    //writes a jndi.properties pointing at the naming port when it is not the default one
    private void createJNDIPropFile(int port)
    {
        FileOutputStream fos = null;
        try
        {
            // Builds three properties lines separated by newlines, with no trailing newline.
            StringBuffer sb = new StringBuffer();
            sb.append("java.naming.factory.initial=org.jnp.interfaces.NamingContextFactory");
            sb.append("\n");
            sb.append("java.naming.factory.url.pkgs=org.jboss.naming:org.jnp.interfaces");
            sb.append("\n");
            sb.append("java.naming.provider.url="+"localhost"+":"+port);

            // The path is relative to the process working directory, and the file is removed when
            // the JVM exits.
            File f = new File("jndi.properties");
            fos = new FileOutputStream(f);
            fos.write(sb.toString().getBytes());
            f.deleteOnExit();
        }
        catch(Exception x)
        {
            // A write failure is only logged, and service start continues.
            out.log(Level.INFO, "Exception while writing ", x);
        }
        finally
        {
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch(Exception x)
                {
                    x.printStackTrace();
                }
            }
        }
    }

    @Override
	public void stopService() throws Exception{
        out.log(Level.FINEST, "PersistenceService.stopService() called.");

        if(topicConnection != null){
            try{
                // Close failures are logged, and the field is cleared anyway so a second stop does
                // not try again.
                topicConnection.close();
            }
            catch(Exception exc){
                out.log(Level.WARNING, "Exception occured while closing the notification connection ", exc);
            }
            topicConnection = null;
        }

        // Mirrors the check in startService, so resources are torn down only when this service
        // handed over the MBeanServer.
        if(startDBServer){
            DatabaseFactory.tearDownDBResources(dsType);
        }
        InitialContext ctx = new InitialContext();
        // Removes both the JNDI Reference and the in-memory entry that startService created under
        // the same name.
        ctx.unbind(jndiName);

        NonSerializableFactory.unbind(jndiName);
        out.info("Persistence Service is unbound from JNDI");
    }

    public void setJndiName(String jndiName) throws NamingException{
        this.jndiName = jndiName;
    }

    @Override
	public String getTransactionManagerName(){
        return this.transactionManagerName;
    }

    public void setTransactionManagerName(String transactionManagerName){
        this.transactionManagerName = transactionManagerName;
    }

    @Override
	public String getPreprocessor(){
        return this.preprocessor;
    }

    @Override
	public void setPreprocessor(String preprocessor){
        this.preprocessor = preprocessor;
    }

    /** provides the dsType */
    @Override
	public String getDSType(){
        return dsType;
    }

    /** Sets the ds-type */
    @Override
	public void setDSType(String dataSourceType){
        this.dsType = dataSourceType;
    }


    /** provides the Topic name on which this service has to subscribe
     *  notifications about new services and services to be stopped
     * @return topic name
     */
    @Override
	public String getDeploymentManagerTopicName(){
        return deploymentManagerTopicName;
    }

    /** sets the topic name on which this service has to subscribe
     *  notifications about new services and services to be stopped
     * @param topicName name of the topic, to listen to notifications from deployer
     */
    @Override
	public void setDeploymentManagerTopicName(String topicName){
        this.deploymentManagerTopicName = topicName;
    }

    /** This method is used to tokenize comma separated module names.
     * @param moduleNames comma separated module names
     * @return  String[] containing list of modue names
     */
    private String[] parseModules(String moduleNames){
        if(moduleNames ==null) return new String[0];
        StringTokenizer tok = new StringTokenizer(moduleNames,",");
        int count = tok.countTokens();
        String[] moduleList = new String[count];
        for(int i=0;i < count;i++){
            moduleList[i] = tok.nextToken();
        }
        return moduleList;
    }

    /*listeming for notifications*/
    private void listenForNotifications(){
        out.log(Level.FINEST," Starting to listen for Deployment Notifications");
        try{
            InitialContext ic = new InitialContext();
            Topic topic = ( Topic )ic.lookup( deploymentManagerTopicName );
            // The connection factory is looked up under the fixed name
            // "NotificationConnectionFactory", unlike the configurable topic name.
            TopicConnectionFactory fact = ( TopicConnectionFactory ) ic.lookup("NotificationConnectionFactory");
            TopicConnection connection = fact.createTopicConnection();
            // Stored before the session is created, so stopService can close the connection even
            // if a later step fails.
            topicConnection = connection;
            // The session is transacted; under JMS, the acknowledge mode argument is then ignored.
            TopicSession session = connection.createTopicSession (true,  Session.AUTO_ACKNOWLEDGE);
            TopicSubscriber subscriber = session.createSubscriber(topic, "SYNC;", false);
            // The listener is attached before start so that no delivered message goes unhandled.
            subscriber.setMessageListener(this);
            connection.start();
        }
        catch ( Exception exc ){
            // Failures here are only logged, so the service stays started without receiving
            // deployment messages.
            out.log(Level.WARNING, "Exception occured during listening for Notification ", exc);
        }
    }

    /* javax.jms.MessageListener methods */
    @Override
	public void onMessage(Message message){
        try{
            out.log(Level.FINEST, " Update Received from the AdventNet Deployer" );
            // The cause is read before the type check; messages that are not ObjectMessages are
            // ignored whatever their cause.
            int cause  = message.getIntProperty("cause");
            if(!(message instanceof ObjectMessage)){
                out.log(Level.FINEST, "Message received from deployer is not an instance of ObjectMessage");
                return;
            }
            ObjectMessage mess = (ObjectMessage) message;
            // Every ObjectMessage payload is cast to DeploymentNotificationInfo, so any other
            // payload type throws and is wrapped below.
            DeploymentNotificationInfo deployInfo = (DeploymentNotificationInfo)mess.getObject();
            out.log(Level.FINEST, " Got a DeploymentNotificationInfo {0}", deployInfo);
            // Values 1 to 7 and 13 select branches; any other cause value is accepted and ignored.
            if ( cause == 1 ) {
                createDatabaseFactory(mess,deployInfo);
            }
            else if ( cause == 2 ) {
                // The raw message is forwarded, so XmlDoListener reads its own properties from it.
                this.xmlDoListener.onMessage(message);
            }
            else if (cause == 3) {
                out.log(Level.FINEST," Inside the Post Install/deploy" );
            }
            else if (cause == 4) {
                out.log(Level.FINEST," Inside the Pre UnInstall/Undeploy" );
            }
            else if (cause == 6 ) {
                String moduleName = deployInfo.getModuleName();
              // Read only for cause 6; the value 11 selects factory removal instead of a full
              // undeploy.
              int context =  message.getIntProperty("context");
               //undeploy only when persistence was initialized for this module
				if( DatabaseServices.getDatabaseFactory(moduleName) != null  )
			    {
					if(context == 11){
						//this context removes the database factory instead of undeploying
						DatabaseServices.removeDatabaseFactory(mess);
					}else{
						DatabaseServices.undeploy(mess);
					}
				}
				else
				{
                    out.log(Level.FINEST, "Persistence was not initialized for the module {0}. Skipping persistence UnInstallation", moduleName);
				}
            }
            else if (cause == 13) {
                out.log(Level.FINEST, "Populate data");
                // Passes the notification to XmlDoListener, which uses it to populate that
                // module's configuration files.
                this.xmlDoListener.populateConfFiles(deployInfo);
            }
            else if(cause == 7){
                //clear schema browser cache
                SchemaBrowserUtil.clearCache();
            }
        }
        catch(PersistenceException pe){
            out.log(Level.WARNING, pe.getMessage(), pe);
            // onMessage cannot throw checked exceptions, so failures are logged and rethrown
            // unchecked with the original as cause.
            throw new RuntimeException(pe.getMessage(), pe);
        }
        catch( Exception exc ){
            out.log(Level.WARNING, exc.getMessage(), exc);
            throw new RuntimeException(exc.getMessage(), exc);
        }
    }
    
    /**
     * Handles cause 1 only after checking that the module has a data dictionary.
     */
    private void createDatabaseFactory(ObjectMessage mess , DeploymentNotificationInfo deployInfo) throws Exception {
			String moduleName = deployInfo.getModuleName();
			//here we must skip persistence deployment for those deployments which do not contain the data-dictionary.xml
			URL url = deployInfo.getResource("conf/data-dictionary.xml");
			if( url == null )
			{
					out.log(Level.FINE, "No Data Dictionary configuration present for the module {0}. Skipping persistence initialization", moduleName);
					return;
			}
      // The whole message is passed on, so DatabaseServices reads the module details from it
      // rather than from deployInfo.
      DatabaseServices.createDatabaseFactory(mess,transactionManagerName);
	}
}
