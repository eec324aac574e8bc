/*
 * Keeps one DatabaseFactory per module name in a static table and drives it from deployment
 * messages. Each message carries a DeploymentNotificationInfo whose module name is the table key.
 * Creation deploys into an existing factory or a new one, undeployment keeps the table entry, and
 * removal drops the entry before telling the factory to remove its instance. Failures are logged
 * as warnings and rethrown as PersistenceException.
 */
package com.adventnet.persistence.service;

import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.persistence.PersistenceException;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.ObjectMessage;

/**
 * DatabaseServices class would be handling all the methods related to DatabaseServices 
* like - getDatabaseFactory
* createDatabaseFactory
* undeploy
* removeDatabaseFactory
*/
public class DatabaseServices {

	private static boolean initialized = false;
	/**
	 * All callers share this table. A null module name makes get, put or remove throw
	 * NullPointerException, which the message-based methods wrap in PersistenceException.
	 */
	private static Hashtable moduleNameVsFactory = new Hashtable();
	private static Logger out = Logger.getLogger(DatabaseServices.class.getName());
	
   
	static DatabaseFactory createDatabaseFactory(ObjectMessage message,String transactionMgrJNDIName) throws PersistenceException
	{
		DeploymentNotificationInfo md = null;
		String moduleName = null;
		try
		{
			md = (DeploymentNotificationInfo)message.getObject();
			moduleName = md.getModuleName();
			DatabaseFactory dbFactory = (DatabaseFactory)moduleNameVsFactory.get(moduleName);
			if(dbFactory == null)
			{
				// The new factory is registered before deploy runs, so it stays in the table even
				// if deploy then throws.
				dbFactory = DatabaseFactory.createInstance(message,transactionMgrJNDIName);
				moduleNameVsFactory.put(moduleName,dbFactory);
				dbFactory.deploy(message,transactionMgrJNDIName);
			}
			else
			{
				dbFactory.deploy(message,transactionMgrJNDIName);
			}
			return dbFactory;
		}
		catch (Exception e)
		{
			out.log(Level.WARNING,e.getMessage(),e);
			throw new PersistenceException("Cannot Instantiate DatabaseFactory:"+e.getMessage(),e);
		}
	}
    
	static DatabaseFactory getDatabaseFactory(String moduleName) throws PersistenceException
	{
		// Returns null for a module that was never created or has been removed. A null name throws
		// NullPointerException unwrapped.
		return (DatabaseFactory)moduleNameVsFactory.get(moduleName);
	}

	static void undeploy(ObjectMessage message) throws PersistenceException
	{
		DeploymentNotificationInfo md = null;
		String moduleName = null;
		try
		{
			md = (DeploymentNotificationInfo)message.getObject();
			moduleName = md.getModuleName();
			DatabaseFactory dbFactory = (DatabaseFactory)moduleNameVsFactory.get(moduleName);
			if(dbFactory != null)
			{
				// The entry is kept, so a later createDatabaseFactory for the same module deploys
				// again into this same factory.
				dbFactory.undeploy(md);
			}
		}
		catch (Exception mde)
		{
			out.log(Level.WARNING,mde.getMessage(),mde);
			throw new PersistenceException("Exception while undeploying module "+moduleName+" : "+mde.getMessage(),mde);
		}
	}

	static DatabaseFactory removeDatabaseFactory(ObjectMessage message) throws PersistenceException
	{
		DeploymentNotificationInfo md = null;
		String moduleName = null;
		try
		{
			md = (DeploymentNotificationInfo)message.getObject();
			moduleName = md.getModuleName();
			// The entry is removed before removeInstance runs, so it is gone even if that call
			// throws.
			DatabaseFactory dbFactory = (DatabaseFactory)moduleNameVsFactory.remove(moduleName);
			if(dbFactory == null)
			{
				return null;
			}
			else
			{
				dbFactory.removeInstance(message);
				return dbFactory;
			}
		}
		catch (Exception mde)
		{
			out.log(Level.WARNING,mde.getMessage(),mde);
			throw new PersistenceException("Exception while removing module information "+moduleName+" : "+mde.getMessage(),mde);
		}
	}
}
