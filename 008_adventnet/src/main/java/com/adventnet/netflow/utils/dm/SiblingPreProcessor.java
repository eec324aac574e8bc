/*
 * Gathers table statistics into task parameters and, when a table has grown past a limit, runs
 * another task's processes directly. Each configured query's first row is copied column by column
 * into taskConfig under the names in its parameter vector. A count below maxRecords raises
 * CountException. If runCruncher is true and the count is non-zero, the named task is looked up in
 * the named task group. Its processes whose names match this config's preprocessor, processName or
 * postprocessName are then run in list order.
 */
package com.adventnet.netflow.utils.dm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.la.util.dm.DMContext;
import com.adventnet.la.util.dm.DMPreProcessHandler;
import com.adventnet.la.util.dm.DMProcessConfig;
import com.adventnet.la.util.dm.DMProcessHandlerInterface;
import com.adventnet.la.util.dm.DMTask;
import com.adventnet.la.util.dm.DMTaskConfig;
import com.adventnet.la.util.dm.DMTaskGroup;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiblingPreProcessor extends DMPreProcessHandler{
	DMProcessConfig config = null;
        DMTaskConfig taskConfig = null;
        DMTask task = null;
	/**
	 * Static, so it is shared by all instances; every run overwrites it from the task's maxRecords
	 * parameter before comparing.
	 */
	private static int allowCount = 100000;
	/**
	 * Per-instance counter combined with the current time to build distinct constraint names
	 * across successive renames.
	 */
	private long fkCount = 0;
	/**
	 * Read once per instance; it must be set whenever a query returns a createTblQuery column,
	 * because extractResults calls equals on it.
	 */
	private String dbType = System.getProperty("dbType");
        private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

        public void setConfig(DMProcessConfig config, DMTaskConfig taskConfig, DMTask task){
		this.config = config;
                this.taskConfig = taskConfig;
                this.task = task;
		super.setConfig(config, taskConfig, task);
        }

	public void executeProcess() throws Exception{
		LinkedHashMap queries = config.getProcessSQL();
		String sql = null;
		if(queries.size() == 0){
			return;
		}
	        Connection con = null;
        	ResultSet rs = null;
        	Statement stmt = null;
        	try{
                	RelationalAPI rapi = RelationalAPI.getInstance();
                	con = rapi.getConnection();
                	stmt = con.createStatement();
                	Iterator i = queries.keySet().iterator();
                	// All queries share one Statement, so running the next query closes the
                	// previous ResultSet, and only the last one is left for the finally block.
                	while(i.hasNext()){
                        	sql = (String)i.next();
                        	Vector params = (Vector)queries.get(sql);
                        	sql = replaceVariables(sql, params);
                        	nfLogger.finer(" executing query :: "+sql);
                        	rs = stmt.executeQuery(sql);
                        	extractResults(params, rs);
                	}
		String taskName = (String)taskConfig.getParameter("taskName");
		String tableName = (String)config.getParameter("tableName");
		// Read after the queries, so a query whose parameter vector includes "count" supplies this
		// value through extractResults.
		int count = Integer.parseInt(taskConfig.getParameter("count").toString());
		allowCount = Integer.parseInt((String)taskConfig.getParameter("maxRecords"));
		// With maxRecords 100000, a count of 99999 throws CountException and nothing is crunched,
		// while 100000 proceeds.
		if (count < allowCount){
			throw new CountException("Record count of table is well below "+allowCount);
		}
		String boolStr = (String)taskConfig.getParameter("runCruncher");
		boolean runCruncher = Boolean.valueOf(boolStr);
		if(!runCruncher || count == 0)
		{
			nfLogger.finer( " Not running cruncher while splitting table coz - runCruncher is false or count is zero");
			return;
		}
		String taskGroupName = (String)taskConfig.getParameter("taskGroupName");
		String taskPreProcessor = (String)config.getParameter("preprocessor");
		String taskProcess = (String)config.getParameter("processName");
		String taskPostProcess = (String)config.getParameter("postprocessName");
		
		DMTaskGroup myTaskGroup = task.getTaskGroup();
		DMContext context = myTaskGroup.getContext();
        	Hashtable taskGrpHash = context.getTaskGrps();
        	nfLogger.finer(" TaskGrp Hash = "+taskGrpHash + "name = "+taskGrpHash.get(taskGroupName));
        	DMTaskGroup taskGroup = (DMTaskGroup)taskGrpHash.get(taskGroupName);
        	DMTask cruncherTask = taskGroup.getTask(taskName);
        	DMTaskConfig taskCon = cruncherTask.getTaskConfig();
        	Vector process = taskCon.getProcesses();
        	// The matched handlers get this task's taskConfig and task rather than the cruncher's
        	// own, so they see the parameters just written by extractResults. Name matching
        	// ignores case.
        	for (int j=0; j<process.size(); j++)
        	{
			DMProcessConfig processConf = (DMProcessConfig)process.elementAt(j);
                	String processName = processConf.getName();
			if (processName.equalsIgnoreCase(taskPreProcessor) || processName.equalsIgnoreCase(taskProcess) || processName.equalsIgnoreCase(taskPostProcess))
			{
                		DMProcessHandlerInterface handler = processConf.getProcessHandlerInstance();
                		if(handler != null) {
                        		handler.setConfig(processConf, taskConfig, task);
                        		handler.executeProcess();
                		}
                		else
                        		System.out.println(" Handler is null ");

			}
        	}
		}catch(Exception ex){
                  throw ex;
                }finally{
                  try{
                         if(rs!=null)
                              rs.close();

                         if(stmt!=null)
                              stmt.close();

                         if(con!=null)
                              con.close();

                         }catch(Exception ex){
                                 ex.printStackTrace();
                         }
                 }
	}

	/**
	 * The ResultSet must have at least one row, because only the first row is read and getObject
	 * is called regardless. Column i+1 is stored under params[i]. Null min/max times default to
	 * the current millis, and a null maxID_ defaults to "0". Timestamps are stored as
	 * epoch-millisecond strings.
	 */
	public void extractResults(Vector params, ResultSet rs) throws Exception{
		int size = params.size();
        	rs.next();
		for(int i=0;i<size;i++){
                	String key = (String)params.elementAt(i);
                	Object result = rs.getObject(i+1);
                	if(result==null){
				if((key.startsWith("minTime_")) || (key.startsWith("maxTime_"))){
					result = System.currentTimeMillis() + "";
					nfLogger.finer(" There was no result from table so setting default min/max time as "+result);
				}
				if(key.startsWith("maxID_")){
					result = "0";
					nfLogger.finer(" There was no result from table so setting max ID as  "+result);
				}
			}
                	if(result != null && result.getClass().getName().equals("java.sql.Timestamp")){
                        	result = ((Timestamp)result).getTime()+"";
                	}
			// On MySQL, give the copied foreign-key constraints unique names
			if(result != null && key.equals("createTblQuery") && dbType.equals("mysql")) {
				result = replaceFKey(result.toString());
			}
                	taskConfig.setParameter(key,result);
        	}
	}
	/**
	 * Renames every CONSTRAINT ... FOREIGN span to CONSTRAINT `FK_<n><millis>` FOREIGN; e.g. with
	 * fkCount at 0, "CONSTRAINT `x` FOREIGN KEY" becomes "CONSTRAINT `FK_1` plus the current
	 * millis, then FOREIGN KEY". The pattern's dot does not cross line breaks, so each match stays
	 * within one line.
	 */
	private String replaceFKey(String query)
	{
        String unProcessed = query;
        String findPattern = "CONSTRAINT\\s.*\\sFOREIGN";
		Pattern p = Pattern.compile(findPattern,Pattern.CASE_INSENSITIVE);
		StringBuffer sb = new StringBuffer();
		Matcher m = p.matcher(unProcessed);
		while(m.find())
		{
			String val = m.group();
			fkCount += 1;
			String replacement = "CONSTRAINT `FK_"+fkCount+System.currentTimeMillis()+"` FOREIGN";
			m.appendReplacement(sb,replacement);
		}
		m.appendTail(sb);
		String processed = sb.toString();
		// If the rebuilt text is blank, the original query is returned unchanged.
		if(processed == null || processed.trim().equals(""))
			processed = unProcessed;
		return processed;
    }

}
