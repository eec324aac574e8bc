/*
 * Runs a process's SQL before the main task work and stores the results as task parameters for
 * later SQL to use. executeProcess runs the process SQL once or, when exactly one iterative query
 * is configured, once per row of that query. executeSQL runs each query in order, extractResults
 * copies the first row into the task config, and replaceVariables fills $#name# placeholders from
 * the process config or the task config. Because results land in the shared DMTaskConfig, an
 * earlier query's values can feed a later query's placeholders.
 */
package com.adventnet.la.util.dm;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DMPreProcessHandler implements DMProcessHandlerInterface
{
    private static Logger logger = Logger.getLogger(DMPreProcessHandler.class.getName());
    DMProcessConfig config = null;
    DMTaskConfig taskConfig = null;
    DMTask task = null;
    
    public void setConfig(DMProcessConfig config , DMTaskConfig taskConfig, DMTask task )
    {
	this.config = config;
	this.taskConfig = taskConfig;
	this.task = task;
    }
    
    public void executeProcess() throws Exception
    {
		long intime = System.currentTimeMillis();
        logger.log(Level.FINE,"Entering pre-process ["+config.getName()+"]");
		// A non-empty it-sql map switches to the iterative path. Exactly one query is accepted;
		// with more, the problem is reported and nothing runs.
		LinkedHashMap queries = config.getItSQL();
		if( queries != null && queries.keySet().size() != 0)
		{
			/**
			 *	this is a iterative pre-process
			 */
			if(queries.keySet().size() == 1)
			{
				String sql = null;
				Connection con = null;
				ResultSet rs = null;
				RelationalAPI rapi = RelationalAPI.getInstance(); 
			    con = rapi.getConnection();
				try
				{
				Statement stmt = con.createStatement();
				Iterator it = queries.keySet().iterator();
				sql = (String) it.next();
				Vector params = (Vector)queries.get(sql);
				// If a placeholder cannot be filled, the iterative query is skipped and no process
				// SQL runs.
				sql = replaceVariables( sql, params);
				if( sql != null)
				{
				long intime2 = System.currentTimeMillis();	
				logger.log(Level.INFO,"Executing iterative SQL["+sql+"] for pre-process ["+config.getName()+"]");
				rs = stmt.executeQuery( sql );
				logger.log(Level.FINE,"Time taken for iterative SQL["+sql+"] for pre-process ["+config.getName()+"] is ["+(System.currentTimeMillis() - intime2)+"]");
				int size = params.size();
				//more than one row may be returned. hence we will next in the loop
				int count = 0;
				// Example: with keys [id, name] and a row (5, x), id becomes 5 and name becomes x
				// before the process SQL runs for that row. Each row overwrites the values of the
				// one before.
				while(rs.next())
				{
					/**
					 *	populate the params into the taskConfig using the ResultSet
					 */
					for( int i = 0 ;i < size ; i++)
					{
						String key = (String) params.elementAt(i);
						Object result = rs.getObject(i+1);
						/**
						 *	set the value of the column, with the key (alias) as key in taskConfig
						 *	this mechanism is followed to get info from DB and store it for later use in any iterative sql
						 */
						taskConfig.setParameter(key,result);
					}
					long intime3 = System.currentTimeMillis();
					logger.log(Level.FINE,"Executing iteration for pre-process ["+config.getName()+"] count ["+(++count)+"]");
					// executeSQL opens its own connection, so each iteration runs on a separate
					// connection while this result set stays open.
					executeSQL( config.getProcessSQL() );
					logger.log(Level.FINE,"Time taken for iteration for pre-process ["+config.getName()+"]  count ["+count+"] is ["+(System.currentTimeMillis() - intime3)+"]");
				}
				}
				}
				finally
				{
					try
					{
						if(rs != null)
						{
							rs.close();
						}
						con.close();
					}
					catch( Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
			else
			{
				System.out.println("Unsupported: only one it-sql is supported");
			}
		}
		else
		{
        	// With no iterative query, the process SQL runs once.
        	executeSQL(config.getProcessSQL());
		}
        logger.log(Level.FINE,"Time taken for pre-process ["+config.getName()+"] is ["+(System.currentTimeMillis()-intime)+"]");
    }
    
    /**
     * Runs the queries in map insertion order and skips any whose placeholders cannot all be
     * filled. It returns at once for an empty map. An exception from a query is rethrown after the
     * finally block closes the connection.
     */
    protected void executeSQL(LinkedHashMap queries)throws Exception
    {
		String sql = null;
	
		if(queries.size()==0)
		{
	  		 return;
		}
		Connection con = null;
		ResultSet rs = null;
		try
		{
			RelationalAPI rapi = RelationalAPI.getInstance(); 
		    con = rapi.getConnection();
	    	Statement stmt = con.createStatement();
		    Iterator i = queries.keySet().iterator();
	    	while(i.hasNext())
		    {
				sql = (String)i.next();
				Vector params = (Vector)queries.get(sql);
				sql = replaceVariables( sql, params);
		    	
				if(sql == null)
				{
		    		continue;
				}
				long intime2 = System.currentTimeMillis();
				logger.log(Level.INFO,"Executing query ["+sql+"] for ["+config.getName()+"]");	
		    	rs = stmt.executeQuery(sql);
		    	logger.log(Level.FINE,"Time taken for executing query ["+sql+"] for ["+config.getName()+"] time taken is ["+(System.currentTimeMillis()-intime2)+"]");
				extractResults(params,rs);
				rs.close();
	    	}
		}
		catch(Exception ex)
		{    
	    			throw ex;
		}
		finally
		{
			try
			{
				con.close();
				rs.close();
			}
			catch( Exception ex)
			{
					ex.printStackTrace();
			}
		}
    }
    
    protected void extractResults(Vector params,ResultSet rs)throws Exception
    {
		// Column n of the first row is stored under the nth key; columns beyond the key count are
		// ignored.
		int size = params.size();
		/**
		 *	if more than one row is returned, we extract only the first row info.
		 *	any subsequent rows output is ignored as we could evaluate the desired info from the first row itself
		 */
		if( !rs.next())
		{
			return;
		}
		for( int i = 0 ;i < size ; i++)
		{
			String key = (String) params.elementAt(i);
			Object result = rs.getObject( i+1 );
			taskConfig.setParameter(key ,result);
		}
    }
    
    /**
     * Replaces every $#name# placeholder, where name is a run of non-whitespace characters. The
     * value comes from the process config's parameter or, if that is missing, the task config's.
     * Returns null when any name has no value, and callers then skip the query.
     */
    protected String replaceVariables( String sql, Vector params)
    {
		if(sql == null)
		{
				return null;
		}
		String unProcessed = sql;
		String findPattern = "\\$#([^\\s]+)#";
		Pattern p = Pattern.compile(findPattern);
	    StringBuffer sb = new StringBuffer();
		Matcher m = p.matcher(unProcessed);
		while(m.find())
		{
			String toBeReplaced = m.group(1);
			Object replacement = (String) config.getParameter(toBeReplaced);
			if(replacement == null)
			{
				replacement = taskConfig.getParameter(toBeReplaced);
		    	}
		    	if(replacement == null)
		    	{
				System.out.println(" Unable To Get Values for :: "+toBeReplaced+"     :: while processing SQL  ::"+sql);
				return null;
		    	}
		    	// quoteReplacement keeps any $ and backslash in the value literal. Example: select
		    	// * from T where id=$#id# with id 7 becomes select * from T where id=7.
		    	m.appendReplacement( sb, Matcher.quoteReplacement(replacement.toString()));
		}
		m.appendTail(sb);
		String processed = sb.toString();
		// A blank result falls back to the original text, so blank SQL is returned unchanged.
		if( processed == null || processed.trim().equals(""))
		{
		    	processed = unProcessed;
		}
		return processed;
    }
}
