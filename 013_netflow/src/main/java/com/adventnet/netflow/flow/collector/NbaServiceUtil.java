/*
 * Static helpers that drive the NbaEngine singleton's lifecycle: building and starting it,
 * stopping or shutting it down and unbuilding its catalogs, and blocking and unblocking it.
 * Whether this class started the engine is kept in a static flag. The two startNbaEngine variants
 * set it after build and start return, shutdownNbaEngine and stopNbaEngine clear it, and block and
 * unblock leave it alone. Starting is skipped when the "isNBAShutdown" parameter is present and
 * not "false". Other helpers read ParameterCatalog values, build or unbuild a fixed catalog list,
 * and reinitialize flow catalogs that are located by class name through reflection.
 */
package com.adventnet.netflow.flow.collector;

import com.adventnet.nba.engine.NbaEngine;
import com.adventnet.nba.meta.Catalog;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterCatalog;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.lang.reflect.Method;
import java.util.logging.Logger;

public class NbaServiceUtil {
    
    /**
     * Reflects only calls made through this class, not the engine's own state; it is public, so
     * other code can also change it.
     */
    public  static boolean isNbaStarted = false;
    public static Logger sysout = Logger.getLogger("systemprint");
 
    /**
     * Class names passed to build and unbuild by loadNBACtlgs and unloadNBACtlgs; unlike the lists
     * in shutdown and stop, these are built, not only unbuilt.
     */
    private static String[] alertnbactlgs = {"com.adventnet.nba.meta.DataTypeCatalog",
                                             "com.adventnet.nba.meta.FieldCatalog",
                                             "com.adventnet.nba.meta.FormatCatalog",
                                             "com.adventnet.nba.meta.DataCtgyCatalog",
                                             "com.adventnet.nba.meta.ParameterCatalog",
                                             "com.adventnet.nba.meta.StreamCatalog",
                                             "com.adventnet.netflow.nba.meta.IcmpPortCatalog",
                                             "com.adventnet.netflow.nba.meta.IpCtgyCatalog",
                                            };

   
    /**
     * Returns the flag. If build or start throws, the exception is printed and the flag keeps its
     * earlier value.
     */
    public static boolean startNbaEngine()
    {
    	
	
		try{
	
                        Parameter pram=ParameterCatalog.getInstance().get("isNBAShutdown");
                        // Any value other than "false", ignoring case, counts as shut down; a
                        // missing parameter lets the engine start.
                        if((pram!= null)&&(!pram.getValue().equalsIgnoreCase("false")))
                        {
                            sysout.info("NBA Engine shutdown");
                        }
                        else{
                            NbaEngine nbaengi = NbaEngine.getInstance();
                            sysout.info("NdMaxRows:"+NbaEngine.ndMaxRows);
                            nbaengi.build();
                            nbaengi.start();
                            isNbaStarted=true;
                        }
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return isNbaStarted;
	
    }
    public static boolean isNbaEngineRunning()
    {
    	
    	return isNbaStarted;
    }
    
    public static boolean isNbaAddOnEnabled()
    {
    	
        
        return LicenseFrameWorkAPI.getInstance().isNetFlowNBAAvailable();
    }

   
    /**
     * Stops the engine with shutdown(), then unbuilds the listed catalogs. The finally block
     * clears the flag, so this returns false even when either call throws.
     */
    public static boolean shutdownNbaEngine()
    {
        try
        {

               // Same catalog list as in stopNbaEngine; it is a different list from alertnbactlgs.
               String[] nbacatalogs =  {"com.adventnet.nba.meta.ResourceTypeCatalog",
                                        "com.adventnet.nba.meta.ResourceContextCatalog",
                                        "com.adventnet.nba.meta.ProblemClassCatalog",
                                        "com.adventnet.nba.meta.ProblemCatalog",
                                        "com.adventnet.nba.meta.SeverityCatalog",
                                        "com.adventnet.nba.meta.StatusCatalog",
                                        "com.adventnet.nba.meta.DataKindCatalog",
                                        "com.adventnet.nba.meta.ParameterCatalog",
                                        "com.adventnet.nba.meta.RuleCatalog",
                                        "com.adventnet.nba.meta.WorkLoadCatalog",
                                        "com.adventnet.nba.meta.FilterCatalog",
                                        "com.adventnet.netflow.nba.meta.ProtocolCatalog",
                                        "com.adventnet.netflow.nba.meta.ApplicationCatalog",
                                        "com.adventnet.netflow.nba.meta.TcpFlagsCatalog",
                                        "com.adventnet.netflow.nba.meta.AgentMetricCatalog"};
        
        NbaEngine.getInstance().shutdown();

        NbaEngine.getInstance().unbuild(nbacatalogs);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            isNbaStarted= false;
        }

        return isNbaStarted;
    }
    /**
     * Calls stop() and unbuild only when this class's flag says the engine is running; otherwise
     * it just clears the flag.
     */
    public static boolean stopNbaEngine(){
        if(isNbaEngineRunning())
        {
            try
            {

               String[] nbacatalogs =  {"com.adventnet.nba.meta.ResourceTypeCatalog",
                                        "com.adventnet.nba.meta.ResourceContextCatalog",
                                        "com.adventnet.nba.meta.ProblemClassCatalog",
                                        "com.adventnet.nba.meta.ProblemCatalog",
                                        "com.adventnet.nba.meta.SeverityCatalog",
                                        "com.adventnet.nba.meta.StatusCatalog",
                                        "com.adventnet.nba.meta.DataKindCatalog",
                                        "com.adventnet.nba.meta.ParameterCatalog",
                                        "com.adventnet.nba.meta.RuleCatalog",
                                        "com.adventnet.nba.meta.WorkLoadCatalog",
                                        "com.adventnet.nba.meta.FilterCatalog",
                                        "com.adventnet.netflow.nba.meta.ProtocolCatalog",
                                        "com.adventnet.netflow.nba.meta.ApplicationCatalog",
                                        "com.adventnet.netflow.nba.meta.TcpFlagsCatalog",
                                        "com.adventnet.netflow.nba.meta.AgentMetricCatalog"};
            
            NbaEngine.getInstance().stop();

            NbaEngine.getInstance().unbuild(nbacatalogs);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                isNbaStarted= false;
            }

        }
        // Cleared on both paths, so the method returns false whether or not the engine was
        // running.
        isNbaStarted= false;
        return isNbaStarted;
    }
    
    
    /**
     * Success is judged by comparing the engine state with 3 after the call, and that check runs
     * even if block() threw.
     */
    public static boolean blockNbaEngine() {
    	
        try {
            NbaEngine.getInstance().block();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NbaEngine.getInstance().getState()==3;

    }
    /**
     * Judged by comparing the engine state with 2 afterwards, also after a caught exception.
     */
    public static boolean UnblockNbaEngine() {
       
        try {
            NbaEngine.getInstance().Unblock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NbaEngine.getInstance().getState()==2;
    }
    /**
     * True when the engine's generate call returns a non-null result for the name.
     */
    public static boolean createSession(String sessionName) {
        return NbaEngine.getInstance().generate(sessionName)!=null;
    }
    
    /**
     * Returns true at once if the flag is already set, without creating a session. Otherwise it
     * requires the add-on license, starts the engine unless "isNBAShutdown" blocks it, and then
     * tries to create the named session.
     */
    public static boolean startNbaEngine(String sessionName)
    {
        try
        {
            if(isNbaEngineRunning())
            {
                sysout.info("NBA Engine already running.");
                return true;
            }
            else
            {
                if(isNbaAddOnEnabled()){
	                NbaEngine nbaengi = NbaEngine.getInstance();
	                Parameter pram=ParameterCatalog.getInstance().get("isNBAShutdown");
	                if((pram!= null)&&(!pram.getValue().equalsIgnoreCase("false")))
	                {
	                    sysout.info("NBA Engine shutdown");
	                }
	                else{
	                    nbaengi.build();
	                    nbaengi.start();

	                    isNbaStarted=true;
	                }
                
                
               // A session is requested even when the shutdown parameter skipped the start; a
               // failure is only logged and does not change the returned flag.
               if(!createSession(sessionName)){
            	   sysout.info("NBA Session creation failed with session name"+sessionName);
               }
               else{
            	   sysout.info("-----------------NBA Engine Start Code Called.----------");
               }
                }
                else{
                	sysout.info("NBA Addon license not found or expired");
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return isNbaStarted;
    }
    
    public static void loadNBACtlgs()
    {
        
        NbaEngine.getInstance().build(alertnbactlgs);

    }
    
    public static void unloadNBACtlgs()
    {
        
        NbaEngine.getInstance().unbuild(alertnbactlgs);

    }
    
    /**
     * Returns null when the catalog instance or the ALLOWED_USER_ROLES parameter is absent.
     */
    public static String getNbaUserRole(){
        
        ParameterCatalog pci = ParameterCatalog.getInstance();
        Parameter aurP = pci == null ? null : pci.get("ALLOWED_USER_ROLES");
        return aurP == null ? null : aurP.getValue();
    }
    
    /**
     * Finds the catalog class by name and calls its static getInstance with a null receiver, so a
     * missing class or method is only printed and nothing is reinitialized.
     */
    public static void updateFlowInterfaceCatalog() {
    	try{
    		Class cls = Class.forName("com.adventnet.netflow.nba.meta.FlowInterfaceCatalog");
    		Method met = cls.getMethod("getInstance");
    		Catalog ctlg = (Catalog)met.invoke(null);
                
    		ctlg.reinit();
    		
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
	public static void updateFlowRouterCatalog() {
                
                
		String[] catalogs={"com.adventnet.netflow.nba.meta.FlowRouterCatalog","com.adventnet.netflow.nba.meta.FlowInterfaceCatalog"};
		try{

			// Reinitialized in list order; an exception ends the loop, so the interface catalog is
			// skipped if the router catalog fails.
			for(int i=0;i<catalogs.length;i++){
                   
				Class cls = Class.forName(catalogs[i]);
				Method met = cls.getMethod("getInstance");
				Catalog ctlg = (Catalog)met.invoke(null);
				ctlg.reinit();
                                
                              
    		}

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
    
}
