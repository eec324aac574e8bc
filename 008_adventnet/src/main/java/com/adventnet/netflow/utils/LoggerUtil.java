package com.adventnet.netflow.utils;

import com.adventnet.logging.service.LoggingServiceMBean;

import java.util.logging.Logger;

import javax.naming.InitialContext;

/**This class is a util class to set the log level for the loggers of netflow and its sub packages*/

public class LoggerUtil {

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	
	/**
	 * Shared by every instance; main replaces it directly.
	 */
	static LoggingServiceMBean mBean = null;

	static LoggerUtil util = null;

	private LoggerUtil(){
	}

	/**
	 * A failed lookup is logged but the instance is still created with a null mBean. Later calls
	 * then throw NullPointerException, which their own handlers catch and log.
	 */
	public static LoggerUtil getInstance(){
		if(util == null){
			try{
				mBean  = getLogBean();
			}catch(Exception e){
				nfLogger.severe("Exception while getting LogBean : "+e.getMessage());
				e.printStackTrace();
			}
			util = new LoggerUtil();
		}
		return util;
	}

	/**
	 * This will return reference of LoggingService.
	 */
	private static LoggingServiceMBean getLogBean() throws Exception{

		InitialContext context = new InitialContext();

		// The object bound under "LoggingService" must implement LoggingServiceMBean, or the cast
		// throws ClassCastException to the caller.
		Object logObj;
		try {
			logObj = context.lookup("LoggingService");
		} finally {
			context.close();
		}

		return (LoggingServiceMBean) logObj;

	}

	public void addHandler(String loggerName, String fileName, String level,boolean useParentHandler){
		try
		{

			mBean.addHandler(loggerName,fileName,level,useParentHandler);

		}catch(Exception e){

			nfLogger.severe("Exception while adding Handler : "+e.getMessage());
			e.printStackTrace();

		}

	}

	/* This will set the log level for the Logger having  
	the loggerName and the level is set for the handlers 
	of the loggers if handlerToo is true*/

	public boolean setLogLevel(String loggerName, String level,boolean handlerToo){

		try{

			mBean.setLevel(loggerName,level,handlerToo);
			// Logged at SEVERE, so the change is recorded under any level except OFF.
			nfLogger.severe(" Setting the Log Level as "+level+" for "+loggerName);

			return true;    
		}catch(Exception e){
			nfLogger.severe("Exception while setting level : "+e.getMessage());
			e.printStackTrace();

		}
		// false only when the MBean call throws.
		return false;    
	}

	// This will set the log level of the handler which has the handlerName.
	public void setLevelForHandler(String loggerName,String handlerName, String level){
		try{
			mBean.setLevelForHandler(loggerName,handlerName,level);
		}catch(Exception e){
			nfLogger.severe("Exception while setting level for Handler: "+e.getMessage());
			e.printStackTrace();
		}
	}


	public static void main(String [] args){

		// Creates its own instance and fetches the bean directly, bypassing getInstance.
		LoggerUtil util = new LoggerUtil();
		try{
			mBean  = getLogBean();
		}catch(Exception e){
			nfLogger.severe("Exception while getting LogBean : "+e.getMessage());
			e.printStackTrace();
		}
		util.addHandler("com.adventnet.logging","mylog.txt","ALL",true);
		util.setLogLevel("com.adventnet.netflow","FINE",true);
		util.setLevelForHandler("com.adventnet.logging","FileHandler","FINE");
	}

}
