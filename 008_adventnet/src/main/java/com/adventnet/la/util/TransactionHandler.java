/*
 * Wraps the container's UserTransaction, looked up over JNDI, so that nested code can call begin
 * and then commit or rollback in pairs while only the outermost pair does the real work. Two
 * per-thread values drive this: an ownership flag that begin sets and commit and rollback read,
 * and a nesting count that begin raises and leaveNested lowers. Setting an EnableTxn system
 * property to any value turns every public method into a no-op.
 */
package com.adventnet.la.util;

import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

public class TransactionHandler{

	private static TransactionHandler handler = null;
	private Logger logger =Logger.getLogger(getClass().getName());

	private UserTransaction userTransaction;

	private InitialContext ctx;

	/**
	 * Per thread, holds TRUE when this handler began the current transaction and FALSE when begin
	 * joined one it did not start. It is null once the transaction is committed or rolled back, or
	 * if begin was never called.
	 */
	private static ThreadLocal txnState = new ThreadLocal();

	/**
	 * Per thread, counts begin calls nested inside a transaction this handler started.
	 */
	private static ThreadLocal txnDepth = new ThreadLocal();
	
	private boolean enableTxn = true;
	
	public static TransactionHandler getInstance()throws Exception{
		if(handler==null){
			handler = new TransactionHandler();
		}
		return handler;

	}

	private TransactionHandler()throws Exception{
	        
	   
		 if (System.getProperty("EnableTxn") != null)
		{
			enableTxn = false;
			System.out.println(" No transaction enabled ");
		}   

		if(enableTxn)
		{
	   		ctx = new InitialContext();
    		userTransaction = (UserTransaction)ctx.lookup("UserTransaction");
		}
	}

	public void begin(int timeOut)throws Exception{
		if(enableTxn)
		{
	        	// The timeout is set before begin so that it applies to a transaction begun here;
	        	// it is also set when begin only joins or nests.
	        	userTransaction.setTransactionTimeout(timeOut);
	        	begin();
		}

	}

	public void begin()throws Exception{
		if(enableTxn)
		{
			logger.finer("Beginning Transaction.");
			boolean val = false;
			// Joins an active transaction by recording false, or by counting a nested begin when this
			// handler started it, so only the outermost begin's caller can commit or roll back.
			if(userTransaction.getStatus()==Status.STATUS_NO_TRANSACTION){
				System.out.println(" begining transaction :");
				userTransaction.begin();
				val = true;
				txnDepth.set(null);
			}
			else if(Boolean.TRUE.equals(txnState.get())){
				Integer depth = (Integer)txnDepth.get();
				txnDepth.set(new Integer(depth==null ? 1 : depth.intValue()+1));
				return;
			}
			txnState.set(new Boolean(val));
		}
	}

	public void commit()throws Exception{
		if(enableTxn)
		{
			logger.finer("Commiting Transaction.");
			Boolean bool = (Boolean)txnState.get();
			// Example: after begin and begin the depth is 1. The first commit only drops the depth
			// to 0, and the second commit really commits.
			if(bool!=null && bool.booleanValue() && !leaveNested()){
				try{
			    		userTransaction.commit();
					System.out.println(" Commit transaction :");
				}finally{
					// The flag is cleared even if the commit throws, so the next begin on this
					// thread starts fresh.
					txnState.set(null);	
				}
			}
		}
	}

	public void rollback()throws Exception{
		if(enableTxn)
		{

			logger.finer("Rolling back.");
			Boolean bool = (Boolean)txnState.get();
			if(bool!=null && bool.booleanValue() && !leaveNested()){
				try{
			    		userTransaction.rollback();
				}finally{
					txnState.set(null);
				}
			}
		}
	}	

	/**
	 * While nested begins remain, takes one off the count and returns true. When none are pending
	 * it leaves the count alone and returns false, which means the real commit or rollback should
	 * go ahead.
	 */
	private static boolean leaveNested(){
		Integer depth = (Integer)txnDepth.get();
		if(depth==null || depth.intValue()==0){
			return false;
		}
		txnDepth.set(new Integer(depth.intValue()-1));
		return true;
	}

}
