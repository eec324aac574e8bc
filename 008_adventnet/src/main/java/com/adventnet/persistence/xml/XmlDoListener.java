/*
 * Reacts to deployment notifications by loading dynamic value handler definitions and conf-file
 * definitions from the deployed module's resources. onMessage reads the integer "context" property
 * and, for non-failure notifications carried in an ObjectMessage, chooses which steps to run.
 * populateConfFiles turns conf-files.xml into a DataObject, keeps only rows whose URL matches the
 * requested names, rewrites those URLs to absolute form, adds ConfFileToModule rows, and persists
 * everything with DataAccess.add. It then restores the relative URLs and passes each row to the
 * handler class the row names. The dynamicRep repository is shared by every parse call for the
 * life of the listener.
 */
package com.adventnet.persistence.xml;

import com.adventnet.ds.query.Criteria;
import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.service.DatabaseFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;

import org.xml.sax.SAXException;

/**
 * Message listener for deployment notification messages.
 * It registers dynamic value generator handlers, conf files information,
 * and populates the respective conf files.
 */
public class XmlDoListener implements MessageListener
{
    /**
     * Resource path resolved through DeploymentNotificationInfo.getResource, so it is relative to
     * the deployed module; the one-argument constructor replaces it.
     */
    private  String fileName="conf/conf-files.xml";
    private String dynamicGenerator = "conf/dynamic-value-handlers.xml";
    /**
     * Both populateDynamicValueGenerators overloads parse into this same instance, so one
     * repository serves every message this listener receives.
     */
    private DynamicValueHandlerRepositry dynamicRep=new DynamicValueHandlerRepositry();
    private static String CLASS_NAME = XmlDoListener.class.getName();
    private static Logger LOGGER = Logger.getLogger(CLASS_NAME);
    /**
     * FileName specifies the filepath of conf-files.xml.
     */ 
    public XmlDoListener() throws JMSException, NamingException {
    }
    
    public XmlDoListener(String fileName) throws JMSException, NamingException
    {
     // Runs the no-argument constructor and the field initializers first, then overrides the
     // default conf-files path.
     this();
     this.fileName = fileName;
    }

    public void onMessage(Message msg)
    {
        LOGGER.entering(CLASS_NAME,"onMessage");
        try
        {
            // Stays -1 when the property is absent, which matches neither 9 nor 10, so such a
            // message only gets logged.
            int context = -1;
            if (msg.propertyExists("context"))
            {
                context = msg.getIntProperty("context");
                LOGGER.log(Level.FINER,"Context:{0}",new Integer(context));
            }
            if (msg.propertyExists("cause"))
            {
                LOGGER.log(Level.FINER,"Cause:{0}",new Integer(msg.getIntProperty("cause")));
            }
            // Other message types are ignored without any logging.
            if (!(msg instanceof ObjectMessage))
            {
                return;
            }
            DeploymentNotificationInfo info = (DeploymentNotificationInfo) ((ObjectMessage) msg).getObject();
            if(info == null)
            {
                return;
            }
            // Failure notifications skip all processing.
            if (!info.isFailureNotification())
            {
                // Context 9 loads handlers and then every conf file, because the one-argument
                // populateConfFiles passes no name filter.
                if (context == 9)
                {
                    populateDynamicValueGenerators(info);
                    populateConfFiles(info);
                }
                else if (context == 10)
                {
                    populateDynamicValueGenerators(info);
                    // Context 10 loads handlers for every module, but only these two module names
                    // go on to the Workflow_Unit check.
                    if ( info.getModuleName().equals("WorkEngine") || info.getModuleName().equals("NetFlow") )
                    {
                        DataObject data = DataAccess.get( "Workflow_Unit" , (Criteria)null );
                        // An empty Workflow_Unit table means first-time setup: initialize the
                        // WorkEngine personality, then populate every conf file.
                        if( data.isEmpty() )
                        {
                            DatabaseFactory df = new DatabaseFactory();
                            df.initializePersonalityConfiguration( "WorkEngine" , info );
                            populateConfFiles(info);
                        }
                        // data is not re-read after the setup above, so this count is the one from
                        // before initialization; exactly one row repopulates only the two workflow
                        // files.
                        if( data.size( "Workflow_Unit" ) == 1 )
                        {
                            List l = new ArrayList();
                            l.add( "workflow.xml");
                            l.add( "WorkEngineConfiguration.xml" );
                            populateConfFiles( info, l );
                        }
                    }
                }
            }
        }
        catch (Exception  exc)
        {
            // Any failure is logged and rethrown unchecked, since onMessage cannot declare checked
            // exceptions.
            LOGGER.log(Level.SEVERE,"",exc);
            throw new RuntimeException(exc);
        }
        finally
        {
            LOGGER.exiting(CLASS_NAME,"onMessage");
        }
    }

    /**
     * Populates <code>DynamicValueHandler</code> and registers 
     * the same in the registry.
     */
    private void populateDynamicValueGenerators(DeploymentNotificationInfo info) throws SAXException
    {
        LOGGER.entering(CLASS_NAME,"populateDynamicValueGenerators");
        URL url = info.getResource(dynamicGenerator);
        // A module without the handler file is skipped silently.
        if (url == null)
        { 
            return;
        }
        dynamicRep.parse(url);
        LOGGER.exiting(CLASS_NAME,"populateDynamicValueGenerators");
    }
    /**
     * Parses the given URL directly, without resolving it through a deployment.
     */
    public void populateDynamicValueGenerators(URL dvhURL)throws SAXException{
        dynamicRep.parse(dvhURL);
    }
    
    /**
     * Takes the conf-files.xml specified in 
     * <code>XmlDoListener(String)</code>, converts it to 
     * <code>DataObject</code> and populates the conf files
     * through respective <code>ConfigurationPopulationHandler</code>
     * objects. The <code>ConfigurationPopulationHandler</code> class names
     * are specified in the DO equivalent of conf-files.xml
     */
    public void populateConfFiles(DeploymentNotificationInfo info) throws ConfigurationPopulationException, DataAccessException
    {
        // A null list makes contains accept every row, so all conf files are processed.
        populateConfFiles( info, null);
    } 
    
    /**
     * Treats a null list as "accept all". Otherwise it matches by substring: "conf/workflow.xml"
     * contains "workflow.xml", so it returns true. A null urlString with a non-null list returns
     * false.
     */
    private boolean contains(String urlString, List fileNames)
    {
        System.out.println("fileNames :: "+fileNames);
        System.out.println("urlString :: "+urlString);
        if( fileNames != null )
        {
            Iterator iter = fileNames.iterator();
            while( iter.hasNext() )
            {
                String s = (String)iter.next();
                if( urlString != null && urlString.indexOf( s ) >= 0 )
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    private void populateConfFiles(DeploymentNotificationInfo info, List fileNames) throws ConfigurationPopulationException, DataAccessException 
    {
        LOGGER.entering(CLASS_NAME,"populateConfFiles");
        System.out.println("populateConfFiles :: fileNames :: "+fileNames);
        // When the module has no conf-files resource, nothing is persisted or populated.
        URL url = info.getResource(fileName);
        String moduleName = info.getModuleName();
        if (url == null)
        { 
            return;
        }
        LOGGER.log(Level.FINER,"conf-files url:{0}",url);
        try
        {
            DataObject object = Xml2DoConverter.transform(url, false);
            Iterator r=object.getRows("ConfFile");
            //absUrlString vs relUrlString Mapping needed
            Map urlMap=new HashMap();
            while(r.hasNext()){
                Row row=(Row)r.next();
                String urlString = (String)row.get("URL");
                // Removing through the iterator drops unwanted rows from the DataObject, so they
                // are neither stored nor handed to a handler.
                if( ! contains( urlString , fileNames ) ) 
                {
                    r.remove();
                    continue;
                }
                if(urlString != null)
                {
                    // The relative path is resolved against the module and written back as an
                    // absolute URL before persisting; urlMap keeps the absolute-to-relative pairs
                    // so they can be restored after the add.
                    URL innerUrl=info.getResource(urlString);
                    String absUrlStr = innerUrl.toString();
                    urlMap.put(absUrlStr, urlString);
                    row.set("URL", absUrlStr);
                }

            }
            System.out.println("urlMap :: "+urlMap);
            System.out.println("object :: "+object);
            // Mapping rows are added before DataAccess.add, so they are stored in the same call as
            // the ConfFile rows.
            fillConfToModuleTable(object, moduleName);
            System.out.println("object :: "+object);
            LOGGER.log(Level.INFO,"DataObject equivalent to the above url {0} : is {1}",new Object[]{url,object});
            DataAccess.add(object);
            Iterator rowIterator=object.getRows("ConfFile");
            while(rowIterator.hasNext()){
                Row row=(Row) rowIterator.next();
                Object absUrlString=row.get("URL");
                if(absUrlString != null){
                    // Only rows rewritten in this call have a map entry; rows with a null URL are
                    // skipped here.
                    Object relUrlString=urlMap.get(absUrlString);
                    if(relUrlString != null){
                        // The handler sees the relative path again, even though the absolute one
                        // was what got persisted.
                        row.set("URL", relUrlString);
                        LOGGER.log(Level.INFO," ConfFile Row is {0} ",new Object[]{row});
                        // The handler class is loaded through the thread's context class loader
                        // and built with its no-argument constructor; it must implement
                        // ConfigurationPopulationHandler or the cast fails.
                        String handlerClass=(String) row.get("HANDLERCLASS");
                        ConfigurationPopulationHandler handler = 
                            (ConfigurationPopulationHandler)getClassByName(handlerClass).newInstance();
                        // Each handler receives only the slice of the DataObject tied to its own
                        // row, across all table names.
                        handler.populate(info, object.getDataObject(object.getTableNames(), row));
                    }
                }
            }
        }
        catch(ConfigurationPopulationException exc)
        {
            // Rethrown unchanged so that it is not wrapped a second time by the general catch
            // below.
            throw exc;
        }
        catch(Exception exc)
        {
            throw new ConfigurationPopulationException(exc);
        }
        finally
        {
            LOGGER.exiting(CLASS_NAME,"populateConfFiles");
        }
    } 

    
    /**
     * Adds one ConfFileToModule row per ConfFile row. Column 1 is copied from the ConfFile row and
     * column 2 holds the module name, so two conf files yield two mapping rows.
     */
    private void fillConfToModuleTable(DataObject confToModule, String moduleName)throws Exception{
        Iterator rowIterator=confToModule.getRows("ConfFile");
        while(rowIterator.hasNext()){
            Row row = (Row) rowIterator.next();
            LOGGER.log(Level.FINE," ConfFile Row is {0} ",new Object[]{row});
            Row mappingRow = new Row ("ConfFileToModule");
            mappingRow.set(1, row.get(1));//setting the confid to confile to module table
            mappingRow.set(2, moduleName);//setting modulename the confile to module table
            confToModule.addRow(mappingRow);
        }
    }

    private Class getClassByName(String className)throws Exception{
        // The context class loader is used so that handler classes packaged with the deployed
        // module can be found.
        return Thread.currentThread().getContextClassLoader().loadClass(className);
    }
}
