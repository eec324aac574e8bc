/*
 * Holds the task-group configuration loaded from an XML resource. The constructor asks the shared
 * DMConfigurationPopulator to parse the named resource, and the populator calls setTaskGroups back
 * on this context. A failure during loading is printed, not thrown, and the context is still
 * constructed.
 */
package com.adventnet.la.util.dm;

import java.util.Hashtable;
import java.util.Vector;

public class DMContext
{
    
    public DMContext(String confFile)
    {
        initializeContext(confFile);
    }
    
    
    void initializeContext(String parserRuleFile)
    {
       try{
       DMConfigurationPopulator.getInstance().loadDMConfiguration(parserRuleFile,this);
       }catch(Exception ex)
       {
		System.out.println(" UNABLE TO LOAD CONFIGURATION FILE");
		ex.printStackTrace();
       }
    }

    Vector taskGrpConfig = null;
    public void setTaskGroups(Vector tgc)
    {
	taskGrpConfig = tgc;
    }
    
    public Vector getTaskGroups()
    {
	return taskGrpConfig;
    }

    /**
     * This separate table is set only through setTaskGrps; loading does not fill it.
     */
    Hashtable taskGrpHash = null;
    public Hashtable getTaskGrps()
    {
	return taskGrpHash;	
    }
    
    public void setTaskGrps(Hashtable tg)
    {
	taskGrpHash = tg;
    } 

    public static void main(String[] args)
    {
       DMContext context = new DMContext("C:\\Orange\\projects\\jdoe\\fa\\conf\\DataManagement.xml");
       System.out.println(" TaskGroups ::  "+((DMTaskGroupConfig)context.getTaskGroups().elementAt(0)).getTasks());
    }
}
