/*
 * Runs one configured task on a scheduler thread: first its pre-processes, then, only if all of
 * them succeed, its main and post processes, each through the handler named by its process config.
 * The group's "tx" property picks the transaction scope: "process" wraps each process in its own
 * transaction, and "task" wraps the whole task in one. If the task fails after the pre-processes
 * succeeded, the post-processes still run as a fallback in a fresh transaction.
 */
package com.adventnet.la.util.dm;

import com.adventnet.la.util.TransactionHandler;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMTask implements Runnable
{

	private static Logger logger = Logger.getLogger(DMTask.class.getName());

	TransactionHandler txn = null;

	DMTaskConfig taskConfig = null;
	public DMTask()
	{
		try
		{
			txn = TransactionHandler.getInstance();
		}
		catch( Exception ex)
		{
			System.out.println(" Error occured while getting transaction handler");
			ex.printStackTrace();
		}
	}

	public void setConfig( DMTaskConfig taskConfig)
	{
		this.taskConfig = taskConfig;
	}

	public DMTaskConfig getTaskConfig()
	{
		return taskConfig;
	}

	DMTaskGroup taskGroup = null;

	 /**
	  * Defaults to one transaction per task; a "tx" value other than process or task keeps the
	  * current setting.
	  */
	 boolean task_tx = true ;

	public void setTaskGroup( DMTaskGroup tg)
	{
		this.taskGroup = tg;
	}

	public DMTaskGroup getTaskGroup()
	{
		return taskGroup;
	}

	public void run()
	{
		long intime = System.currentTimeMillis();
		logger.log(Level.FINE,"Executing Task ["+taskConfig.getName()+"]");
		if(taskConfig.getName() != null)
		{
			Thread.currentThread().setName(taskConfig.getName());
		}
		String tx_type = taskGroup.getProperty("tx");
		System.out.println("Tx type:"+tx_type);
		if ( "process".equalsIgnoreCase(tx_type) )
			task_tx= false;
		else if ( "task".equalsIgnoreCase(tx_type))
			task_tx= true;
		executeTask();
		logger.log(Level.FINE,"Time taken for executing task ["+taskConfig.getName()+"] is ["+(System.currentTimeMillis()-intime)+"]");
	}

	public void executeTask()
	{
		boolean post_executed=false;
		boolean flag=false;
		Vector processes = null;
		try
		{
			if(txn == null)txn = TransactionHandler.getInstance();
			if(task_tx)txn.begin();
			processes = taskConfig.getPreProcesses();
			logger.log(Level.FINE,"Executing pre process for task["+taskConfig.getName()+"]");
			// handleProcesses returns false if any pre-process failed or had no handler, which
			// skips the main and post processes.
			flag = handleProcesses(processes);
			if( flag)
			{
				logger.log(Level.FINE,"Executing process for task["+taskConfig.getName()+"]");
				processes = taskConfig.getProcesses();
				// The result of the main processes is not checked, so the post-processes run even
				// when a main process failed in process mode.
				handleProcesses(processes);
				logger.log(Level.FINE,"Executing post process for task["+taskConfig.getName()+"]");
				processes = taskConfig.getPostProcesses();
				handleProcesses(processes);
				post_executed=true;
			}
			else
			{
				System.out.println( "Pre process failed for:"+taskConfig.getName());
			}
			if(task_tx)txn.commit();
		}
		catch( Exception ex)
		{
			System.out.println(" Error occured while executing task :: ");
			ex.printStackTrace();
			if (task_tx)
			{
				try
				{
					txn.rollback();
					clearInterruption();
				}
				catch( Exception excp)
				{
					System.err.println(" Problem in rolling back the transaction");
					excp.printStackTrace();
				}
			}
		}
		finally
		{
			// Reached when the pre-processes succeeded but a later step threw, e.g. a main process
			// failing in task mode after its rollback.
			if( flag && !post_executed)
			{
				try
				{
					if(task_tx)txn.begin();
					logger.log(Level.FINE,"Executing falback post process for task["+taskConfig.getName()+"]");
					processes = taskConfig.getPostProcesses();
					handleProcesses(processes);
					if(task_tx)txn.commit();
				}
				catch( Exception e)
				{
					if ( task_tx )
					{
						try
						{
							txn.rollback();
							clearInterruption();
						}
						catch( Exception ex)
						{
							ex.printStackTrace();
						}
					}
					System.err.println("problem executing fallback post process for task...");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only if every process had a handler and ran without error; an empty vector
	 * gives true. In task mode the first failure is rethrown and later processes don't run. In
	 * process mode each process commits or rolls back on its own and the loop continues.
	 */
	protected boolean handleProcesses(Vector processes) throws Exception
	{
		boolean flag = true;
		for ( int i = 0;i <processes.size(); i++)
		{
			DMProcessConfig processConf = (DMProcessConfig)processes.elementAt(i);
			DMProcessHandlerInterface handler = processConf.getProcessHandlerInstance();

			if ( handler != null)
			{
				handler.setConfig(processConf, taskConfig, this);
				try
				{
					if (!task_tx)
						txn.begin();
					handler.executeProcess();
					if (!task_tx)
						txn.commit();
				}
				catch( Exception ex)
				{
					System.out.println(" Error occured while executing process :: ");
					flag = false;
					ex.printStackTrace();					
					if ( task_tx)
						throw ex;
					else
					{
						try
						{
							txn.rollback();
							clearInterruption();
						}
						catch( Exception excp)
						{
							System.err.println(" Problem in rolling back the transaction");
							excp.printStackTrace();
						}
					}
				}
			}
			else
			{
				System.out.println(" Handler is null ");
				flag = false;
			}
		}
		return flag;
	}

	private void clearInterruption()
	{
		// Reads the interrupt flag of the scheduler's thread, and clears it with
		// Thread.interrupted(), which resets the status of the calling thread.
		Thread mythread = getTaskGroup().scheduler.getThread(); 
		if (mythread != null && mythread.isInterrupted())
		{
			logger.log(Level.WARNING,"Thread was interrupted while running task ["+taskConfig.getName()+"]");
			Thread.interrupted();
			logger.log(Level.WARNING,"Interruption cleared on task ["+taskConfig.getName()+"]");
		}	
	}
}
