/*
 * Reads a task-scheduling XML resource from the classpath into config objects and hands them to a
 * DMContext. loadDMConfiguration parses the resource and passes the root to getDMConfiguration,
 * which builds one group per TaskGroup element through getTaskGroup. getTask reads each task's
 * attributes and its Pre-Process, Process, Post-Process and Parameters children. getProcess and
 * getSQL turn each process into SQL text mapped to the parameter keys it uses.
 */
package com.adventnet.la.util.dm;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DMConfigurationPopulator
{
    Document document ;
    private static DMConfigurationPopulator parser = null;
    public static DMConfigurationPopulator getInstance()
    {
	if(parser == null)
	{
	    parser = new DMConfigurationPopulator();
	}
	return parser;
    }
    
    
    
    void loadDMConfiguration(String fileName, DMContext context ) throws Exception
    {
       
        DocumentBuilder dBuild = null;
        Document doc = null;
        Node rootNode = null;
  
        
        try 
        {
            DocumentBuilderFactory dBuildFac = DocumentBuilderFactory.newInstance();
            // external entities are not resolved
            dBuildFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dBuildFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dBuild = dBuildFac.newDocumentBuilder();
	    System.out.println("fileName:"+fileName);
	    InputStream is = null;
	    // With the threadLoader system property set to true, the resource name is resolved by the
	    // thread's context class loader. Otherwise it is resolved by this class, which treats a
	    // name without a leading slash as relative to this package.
	    if("true".equals(System.getProperty("threadLoader")))
	    {
		is = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
	    }
	    else
	    {
		is = getClass().getResourceAsStream(fileName);
	    }
	    // A missing resource ends the load without calling setTaskGroups, so the context keeps
	    // whatever task groups it had.
	    if(is == null)
	    {
		System.out.println("InputStream is null..."+is);
		return;
	    }
	    doc = dBuild.parse(is);
	    rootNode = doc.getDocumentElement();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
         
        // The new task groups replace any earlier list in the context.
        context.setTaskGroups(getDMConfiguration((Element)rootNode));
    }
    
    /**
     * Builds an insertion-ordered map from each element's SQL text, taken from its CDATA child, to
     * the keys of the Parameter elements under its Parameters children, in document order. Returns
     * null, not an empty map, when there are no elements. Two elements with the same SQL text
     * share one entry, and the later parameter list wins. An element with no CDATA is stored under
     * a null key.
     */
    LinkedHashMap getSQL(NodeList sqlNodes)
    {
        int size = sqlNodes.getLength();
        
        if(size == 0)
            return null;
        
        LinkedHashMap sqls = new LinkedHashMap(size);
        
        for(int j = 0 ;j < sqlNodes.getLength();j++)
        {
            Element element = (Element)sqlNodes.item(j);
            Vector params = new Vector();
            String sql = null;
            NodeList nodes = element.getChildNodes();
         
            for(int i = 0; i < nodes.getLength(); i++) 
            {
                Node node = nodes.item(i);
                switch(node.getNodeType()) 
                {
                    case Node.CDATA_SECTION_NODE:
                        
                        // If an element has several CDATA sections, the last one is used as the
                        // SQL.
                        sql = ((CDATASection)node).getData();
                        break;
                    
                    case Node.ELEMENT_NODE:
                        
                        Element nodeElement = (Element)node;
                        if(nodeElement.getTagName().equals("Parameters"))
                        {
                            NodeList paramNodes = nodeElement.getElementsByTagName("Parameter");
                            
                            for(int l = 0 ;l < paramNodes.getLength();l++)
                            {
                                Element paramElement = (Element)paramNodes.item(l);
                                
                                
                                NamedNodeMap attrs = paramElement.getAttributes();
                                for (int m = 0; m < attrs.getLength() ; m++) 
                                {
                                    Attr attr = (Attr)attrs.item(m);
                                    // Only the key attribute is kept, and its position matters:
                                    // DMPreProcessHandler stores result column n under the nth
                                    // key.
                                    if(attr.getName().equals("key"))
                                    {
                                        params.addElement(attr.getValue());
                                    }
                                }
                            }
                        }
             
                }
            }
            
            sqls.put(sql,params);
        }
        return sqls;
    }
    
    /**
     * Fills a process config from its name and handler attributes. It then collects the SQL from
     * every Sql descendant and the iterative SQL from every it-sql descendant; either map is null
     * when there are none.
     */
    DMProcessConfig getProcess(Element element)
    {
        DMProcessConfig process = new DMProcessConfig();
        
        String classname = null;
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength() ; i++) 
        {
            Attr attr = (Attr)attrs.item(i);
            
            if(attr.getName().equals("name"))
            {
                process.setName(attr.getValue());
            }
            else if(attr.getName().equals("handler"))
            {
                process.setProcessHandler(attr.getValue());
            }
        }
        
        // getElementsByTagName searches all descendants, not just direct children.
        NodeList sqlNodes = element.getElementsByTagName("Sql");
        LinkedHashMap sql = getSQL(sqlNodes);
        process.setProcessSQL(sql);
	
	process.setItSQL(getSQL(element.getElementsByTagName("it-sql")));
            
        return process;
    }
    
    /**
     * Reads a task's attributes, then its direct child elements in document order, so processes
     * are added to each list in the order they appear.
     */
    DMTaskConfig getTask(Element element)
    {
        DMTaskConfig task = new DMTaskConfig();
        
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength() ; i++) 
        {
            Attr attr = (Attr)attrs.item(i);
            if(attr.getName().equals("intervalUnit"))
            {
                task.setIntervalUnit(attr.getValue());
            }
            
            if(attr.getName().equals("interval"))
            {
                String strInt = (attr.getValue());
                // A non-numeric interval is printed and skipped, and this method leaves the task's
                // interval unset.
                try
                {
                    int interval = Integer.parseInt(strInt);
                    task.setInterval(interval);
                }
                catch(NumberFormatException nfe)
                {
                    nfe.printStackTrace();
                }
            }
            
            if(attr.getName().equals("type"))
            {
                task.setType(attr.getValue());
            }
	    
            if(attr.getName().equals("classname"))
            {
                task.setClassName(attr.getValue());
            }
            
            if(attr.getName().equals("name"))
            {
                task.setName(attr.getValue());
            }
	    
	    if(attr.getName().equals("scheduleOnNeed"))
            {
		// Only a case-insensitive true sets the flag; any other value leaves the task config's
		// default.
		if(attr.getValue().equalsIgnoreCase("true"))
		{
		    task.setScheduleOnNeed(true);
		}
            }
        }
        NodeList nodes = element.getChildNodes();
        for(int i = 0; i < nodes.getLength(); i++) 
        {
            Node node = nodes.item(i);
            // Text and comment children are ignored; only element children are matched by tag
            // name.
            switch(node.getNodeType()) 
            {        
                case Node.ELEMENT_NODE:
                    
                    Element nodeElement = (Element)node;
                    if(nodeElement.getTagName().equals("Post-Process"))
                    {
                        task.addPostProcess(getProcess(nodeElement));
                    }

                    if(nodeElement.getTagName().equals("Process"))
                    {
                        task.addProcess(getProcess(nodeElement));
                    }
                    
                    if(nodeElement.getTagName().equals("Pre-Process"))
                    {
                        task.addPreProcess(getProcess(nodeElement));
                    }
		
		    if(nodeElement.getTagName().equals("Parameters"))
		    {
			setTaskParameters(nodeElement,task);
		    }
            }
            
        }
        return task;
    }

    
    /**
     * Every Task descendant becomes a task of this group. The classname, name, start_immediately,
     * tx and scheduler attributes of Configuration elements are copied into one Properties object,
     * and other attributes are dropped. If there are several Configuration elements, a later one
     * overwrites earlier values key by key.
     */
    DMTaskGroupConfig getTaskGroup(Element element)
    {
        DMTaskGroupConfig taskGroup = new DMTaskGroupConfig();
        
        NodeList taskNodes = element.getElementsByTagName("Task");
        

	for(int j = 0 ;j < taskNodes.getLength();j++)
	{
	    Element nodeElement = (Element)taskNodes.item(j);
	    taskGroup.addTask(getTask(nodeElement));
	}
	Properties conf = new Properties();
	
	NodeList confNodes = element.getElementsByTagName("Configuration");
	
	for(int j = 0 ;j < confNodes.getLength();j++)
	{
	   Element nodeElement = (Element)confNodes.item(j);
        
	   NamedNodeMap attrs = nodeElement.getAttributes();
	   for (int i = 0; i < attrs.getLength() ; i++) 
	   {
	        Attr attr = (Attr)attrs.item(i);
	    
	        if(attr.getName().equals("classname"))
	        {
		   conf.setProperty("classname",attr.getValue());
		               
	        }
		
		if(attr.getName().equals("name"))
	        {
		   conf.setProperty("name",attr.getValue());
		               
	        }
		
		if(attr.getName().equals("start_immediately"))
		{
		   conf.setProperty("start_immediately",attr.getValue());
		}
		
		if(attr.getName().equals("tx"))
		{
		   conf.setProperty("tx",attr.getValue());
		}

		if(attr.getName().equals("scheduler"))
		{
		   conf.setProperty("scheduler",attr.getValue());
		}

	
	   }
		
	}
	taskGroup.setConfiguration(conf);
			
	return taskGroup;
 }
    /**
     * Returns one group per TaskGroup descendant of the root, in document order, or an empty
     * Vector when there are none.
     */
    Vector getDMConfiguration(Element element)
    {
        Vector taskGroups = new Vector();
        NodeList taskGroupNodes = element.getElementsByTagName("TaskGroup");
	
        for(int j = 0 ;j < taskGroupNodes.getLength();j++)
        {
        	Element nodeElement = (Element)taskGroupNodes.item(j);
        	taskGroups.addElement(getTaskGroup(nodeElement));
        }
        return taskGroups;
    }
    
   /**
    * Stores each Parameter element's key and value attributes on the task; an absent attribute is
    * passed as null.
    */
   private void setTaskParameters(Element element , DMTaskConfig task)
   {
       NodeList paramNodes = element.getElementsByTagName("Parameter");
        for(int l = 0 ;l < paramNodes.getLength();l++)
        {
            Element paramElement = (Element)paramNodes.item(l);
            
            
            NamedNodeMap attrs = paramElement.getAttributes();
	    String key = null;
	    String value = null;
            for (int m = 0; m < attrs.getLength() ; m++) 
            {
		Attr attr = (Attr)attrs.item(m);
                if(attr.getName().equals("key"))
                {
		   key = attr.getValue();
                }
		if(attr.getName().equals("value"))
                {
		   value = attr.getValue();
                }
            }
	    task.setParameter(key,value);
        }
   } 

}
