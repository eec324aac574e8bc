/*
 * Singleton that controls the VectorWise engine and switches raw-flow storage between it and the
 * default database. startVWEngine and switchOverVWDB start or stop VWEngine. changeRawToVW and
 * changeRawToDefault set VWEngine's isVWDB flag and then reinitialize the file-store instance,
 * temporary files, raw dump and query generators. The class also keeps start and stop thread
 * references and a first-start flag for callers, plus a per-thread raw flag. It reads the shutdown
 * setting from the System_Properties table and the install status from the server home directory.
 */
package com.adventnet.netflow.flow.collector;

import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.utils.DPIConfHandler;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.appflow.AppFlowQueryGenerator;
import com.adventnet.netflow.avc.art.ArtQueryGenerator;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.NetFlowWriter;
import com.adventnet.netflow.flow.util.RawDump;
import com.adventnet.netflow.medianet.MediaNetQueryGenerator;
import com.adventnet.netflow.vectorwise.VWEngine;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWStartTask;
import com.adventnet.netflow.vectorwise.VWStopTask;
import com.adventnet.netflow.vectorwise.VWSyncUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.io.File;
import java.util.Iterator;
import java.util.logging.Logger;

public class VWServiceUtil
{
	static VWServiceUtil vwsu = null;

    /**
     * Each thread starts with FALSE, and setVWDBRaw changes only the calling thread's value.
     */
    public static ThreadLocal<Boolean> isVWDBRaw = new ThreadLocal<Boolean>(){
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };
    
    public static boolean isVWDBRaw() {
        return isVWDBRaw.get();
    }
    
    public static void setVWDBRaw(boolean b) {
        isVWDBRaw.set(b);
    }
	/**
	 * These thread references are only stored and returned here; startVWstrtTh and startVWstopTh
	 * do not record the threads they create.
	 */
	private Thread startthread = null;
	private Thread stopthread = null;
	/**
	 * True until a caller clears it with setVWFirstServiceStart.
	 */
	private boolean servicestart = true;
	Logger sysout = Logger.getLogger("systemprint");
	private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();
	static 
	{
		vwsu = new VWServiceUtil();
	}
	public static VWServiceUtil getInstance()
	{
		return vwsu;
	}

	public Thread getStartThread()
	{
		return startthread;
	}

	public void setStartThread(Thread startthread)
	{
		this.startthread = startthread;
	}

	public Thread getStopThread()
	{
		return stopthread;
	}

	public void setStopThread(Thread stopthread)
	{
		this.stopthread = stopthread;
	}

	public static boolean isVWDB()
	{
		return VWEngine.isVWDB();
	}

	public boolean isVWAddonEnabled()
	{
		return LicenseFrameWorkAPI.getInstance().isNetFlowVectorwiseAvailable();
	}

	public boolean isVWFirstServiceStart()
	{
		return servicestart;
	}

	public void setVWFirstServiceStart(boolean servicestart)
	{
		this.servicestart = servicestart;
	}

	/**
	 * Runs VWStartTask on a new unnamed thread and returns at once, without waiting or keeping the
	 * thread.
	 */
	public void startVWstrtTh()
	{
		VWStartTask vwstart = new VWStartTask();
		Thread vwthread = new Thread(vwstart);
		vwthread.start();
	}

	public void startVWstopTh()
	{
		VWStopTask vwstoptask = new VWStopTask();
		Thread vwstopth = new Thread(vwstoptask);
		vwstopth.start();
	}

	/**
	 * Starts the VectorWise engine unless it is already running
	 * @return True if the engine is running
	 */
	public boolean startVWEngine()
	{
	   
		// When DPI_TABLE_CHANGE is "false", dpiTableChanges runs whether the engine was already up
		// or has just started.
		String dpiTblChange = NetFlowUtil.getInstance().getSystemProp("DPI_TABLE_CHANGE");
		if(isVWDB())
		{
			sysout.info("<=========HPRE is Already Running========>");
			if("false".equalsIgnoreCase(dpiTblChange)){
				NetFlowUtil.getInstance().dpiTableChanges();
			}
			if(LicenseFrameWorkAPI.getInstance().isModulePresent("DPI")){
				DPIConfHandler.getDPIEnDis();
			}
			return true;
		}
		else
		{
			// If the start fails, the DPI steps are skipped and false is returned.
			if(VWEngine.getInstance().start())
			{
				if("false".equalsIgnoreCase(dpiTblChange)){
					NetFlowUtil.getInstance().dpiTableChanges();
				}
				if(LicenseFrameWorkAPI.getInstance().isModulePresent("DPI")){
					DPIConfHandler.getDPIEnDis();
				}
				return true;
			}
			else return false;
		}
	}

	/**
	 * Stops the VectorWise engine
	 */
	public void stopVWEngine()
	{
    	// DPI is switched off before the engine stops.
    	DPIDataDumper.getInstance().setDPIDisableEnable(false);
		VWEngine.getInstance().stop();
		sysout.info("<========HPRE Stopped==========>");
	}
	
	/**
	 * Switches raw data handling from VectorWise to the default database
	 * 
	 */
	public void changeRawToDefault() {
		// The flag is cleared before the reinitialization steps, which follow in the same order as
		// in changeRawToVW.
		VWEngine.getInstance().setIsVWDB(false);
		NetFlowUtil.getInstance().setFSInstance();
		NetFlowWriter.reInitTempFiles();
		new RawDump().initializeRawDump();
		AppFlowQueryGenerator.getInstance().reinitAppFlowInstanceForVW();
		MediaNetQueryGenerator.getInstance().reinitMediaNetInstanceForVW();
		ArtQueryGenerator.getInstance().reinitInstance();
		vwLogger.write("<=====VectorWise To default database switch over done========>");
	}
	
	/**
	 * Switches raw data handling from the default database to VectorWise
	 * 
	 */
	public void changeRawToVW()
	{
                // Tables are synced while the flag is still unchanged, and only then is it set to
                // true.
                VWSyncUtil.syncNetFlowTables();
		VWEngine.getInstance().setIsVWDB(true);
		NetFlowUtil.getInstance().setFSInstance();
		NetFlowWriter.reInitTempFiles();
		new RawDump().initializeRawDump();
		AppFlowQueryGenerator.getInstance().reinitAppFlowInstanceForVW();
		MediaNetQueryGenerator.getInstance().reinitMediaNetInstanceForVW();
		ArtQueryGenerator.getInstance().reinitInstance();
		vwLogger.write("<=====Default Database To Vectorwise switch over done========>");
                vwLogger.write("<=========HPRE configuration tables loaded==========>");
	}
	
	/**
	 * Starts the VW engine and switches to the VW database for "vwstart",
	 * otherwise switches back to the default database and stops the engine
	 * 
	 * @return True if the VW database is in use afterwards
	 */
	public boolean switchOverVWDB(String task) 
	{
		// When the license count for module 10 is positive, the raw meta end index is recorded
		// before either switch direction.
		if(LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10) > 0){
			RawDump dump = new RawDump();
			dump.setRawMetaEndIdex();
		}
		// Any task other than "vwstart", ignoring case, takes the stop branch.
		if(task.equalsIgnoreCase("vwstart")) 
		{
			if(VWEngine.getInstance().start())
			{
				if(LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10) > 0)
				{
					changeRawToVW();
				}
				// Set even when the license check skipped the raw switch; if the start fails,
				// nothing changes and the current flag is returned.
				VWEngine.getInstance().setIsVWDB(true);
			}
		}
		else
		{
			if(LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10) > 0)
			{
				changeRawToDefault();
			}
			VWEngine.getInstance().setIsVWDB(false);
			stopVWEngine();
		}
		return isVWDB();
	}
     /**
     * Reads the ISVWSHUTDOWN system property
     * @return False only if the property is "false"
     */
	public boolean isVWShutdown()
	{
		// The default is true, so a missing row or a failed query treats VectorWise as shut down.
		boolean isVWShutdown = true;
		Table sysTable = new Table("System_Properties");
		Column allParam = new Column("System_Properties","*");
		Column param = new Column("System_Properties","PARAMETER");
		SelectQueryImpl sysValue = new SelectQueryImpl(sysTable);
		sysValue.addSelectColumn(allParam);
		sysValue.setCriteria(new Criteria(param,"ISVWSHUTDOWN",0));

		try
		{
			DataObject sysData = NetFlowPersistenceRemote.getPersistence().get(sysValue);
			Iterator iter = sysData.getRows("System_Properties");
			if(iter.hasNext()) 
			{
				Row sysProp = (Row) iter.next();
				// Only the first row is read, with its value taken from column index 4; only
				// "false", ignoring case, gives false.
				isVWShutdown = !((String)sysProp.get(4)).equalsIgnoreCase("false");
			}
			vwLogger.write("VectorWise Addon isVWShutdown  : " + isVWShutdown);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return isVWShutdown;
	}
    /**
     * To check VW is installed or not
     * @return
     */
    public boolean isVWInstalled(){
        // Looks for an "Actian" directory under the server.home system property; if that property
        // is unset, the path begins with "null".
        File actian = new File(System.getProperty("server.home")+ File.separator + "Actian");
        return actian.exists();
    }
}
