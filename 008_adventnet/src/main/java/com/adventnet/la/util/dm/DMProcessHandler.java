/*
 * Runs the SQL of one configured process on a RelationalAPI connection after replacing $#name#
 * markers with values from the process config, or else from the task config. With an iterative
 * query, each result row is copied into task parameters and the process SQL runs once per row, so
 * the row values fill its markers. setConfig must come before executeProcess, because every method
 * here reads the fields it sets.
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

public class DMProcessHandler implements DMProcessHandlerInterface
{
	protected static Logger logger = Logger.getLogger(DMProcessHandler.class.getName());
	DMProcessConfig config = null;
	DMTaskConfig taskConfig = null;
	DMTask task = null;

	public void setConfig(DMProcessConfig config, DMTaskConfig taskConfig, DMTask task)
	{
		this.config=config;
		this.taskConfig = taskConfig;
		this.task = task;
	}

	public DMProcessHandler(){}

		/**
		 * If the IT SQL is present, query is executed and for every resultset,
		 * the process sql is executed.
		 * If no IT SQL is specified, process sql alone is executed
		 */
	public void executeProcess() throws Exception
	{
		long intime = System.currentTimeMillis();
		logger.log(Level.FINE,"Entering process ["+config.getName()+"]");
		// Keys are iterative SQL strings; each value is a Vector of parameter names in
		// result-column order.
		LinkedHashMap queries =config.getItSQL();
		if( queries != null && queries.keySet().size() != 0)
		{
			// With two or more iterative queries nothing runs; only a message is printed.
			if( queries.keySet().size() == 1)
			{
				String sql = null;
				Connection con = null;
				ResultSet rs = null;
				try
				{
					RelationalAPI rapi = RelationalAPI.getInstance();
					con = rapi.getConnection();
					Statement stmt = con.createStatement();
					Iterator it = queries.keySet().iterator();
					sql = (String)it.next();
					Vector params = (Vector)queries.get(sql);
					// Null means a marker had no value; the query and all its iterations are then
					// skipped without error.
					sql = replaceVariables(sql,params);
					if( sql != null)
					{
						long intime2 = System.currentTimeMillis();
						logger.log(Level.INFO,"Executing iterative SQL["+sql+"]for process ["+config.getName()+"]");
						rs = stmt.executeQuery(sql);
						logger.log(Level.FINE,"Time taken for iterative SQL["+sql+"] for process ["+config.getName()+"] is ["+(System.currentTimeMillis()-intime2)+"]");
						int size = params.size();
						int count = 0;
						while( rs.next())
						{
							// Column i+1 is stored under the i-th name, e.g. names [id, host] take
							// columns 1 and 2; setParameter drops nulls, so a null column leaves
							// the previous row's value in place.
							for( int i=0;i<size;i++)
							{
								String key = (String)params.elementAt(i);
								Object result = rs.getObject(i+1);
								taskConfig.setParameter(key,result);
							}
							long intime3 = System.currentTimeMillis();
							logger.log(Level.FINE,"Executing iteration for process ["+config.getName()+"] "+"count ["+(++count)+"]");
							executeUpdate(config.getProcessSQL());
							logger.log(Level.FINE,"Time taken for iteration for process ["+config.getName()+"]  "+"count ["+count+"] is ["+(System.currentTimeMillis()-intime3)+"]");
						}
					}
				}
				catch( Exception ex)
				{
					throw ex;
				}
				finally
				{
					try
					{
						con.close();
						if( rs != null)
						{
							rs.close();
						}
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
			executeUpdate(config.getProcessSQL());
		}
		logger.log(Level.FINE,"Time taken for process ["+config.getName()+"] is ["+(System.currentTimeMillis()-intime)+"]");
	}

	/**
	 * Runs the map's statements in insertion order on one new connection. A statement with an
	 * unfilled marker is skipped; a failing one stops the rest, and its exception reaches the
	 * caller after the SQL is printed.
	 */
	protected void executeUpdate(LinkedHashMap queries) throws Exception
	{
		String sql = null;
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
				sql = replaceVariables(sql,params);
				if (sql == null)
				continue;
				long intime2 = System.currentTimeMillis();
				logger.log(Level.INFO,"Executing update query ["+sql+"] for ["+config.getName()+"]");
				stmt.executeUpdate(sql);
				logger.log(Level.FINE,"Time taken for executing update query ["+sql+"] for ["+config.getName()+"] time taken is ["+(System.currentTimeMillis()-intime2)+"]");

			}
		}
		catch( Exception ex)
		{
			System.out.println(config.getName()+"  ::  Exception while Executing SQL  ::  \n"+sql);
			throw ex;
		}
		finally
		{
			try
			{
				con.close();
			}
			catch( Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * E.g. "DELETE FROM T WHERE ID=$#id#" with task parameter id=5 becomes "DELETE FROM T WHERE
	 * ID=5". Returns null if sql is null or any marker has no value; params is not read here.
	 */
	protected String replaceVariables( String sql,Vector params)
	{
		if (sql == null)
			return null;
		String unProcessed = sql, processed = "";
		// The name runs up to the last # before whitespace, so $#a#,$#b# with no whitespace
		// between them is read as the single name a#,$#b.
		String findPattern ="\\$#([^\\s]+)#";
		Pattern p = Pattern.compile(findPattern);
		StringBuffer sb = new StringBuffer();
		Matcher m = p.matcher(unProcessed);
		while(m.find())
		{
			String toBeReplaced = m.group(1);
			Object replacement=null;
			replacement =(String)config.getParameter(toBeReplaced);
			if( replacement == null)
			{
				replacement = taskConfig.getParameter(toBeReplaced);
			}
			if( replacement == null)
			{
				System.out.println(" Unable To Get Values for :: "+toBeReplaced+"     :: while processing SQL  ::"+sql);
				return null;
			}
			// quoteReplacement keeps any $ and \ in the value literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement.toString()));
		}
		m.appendTail(sb);
		processed = sb.toString();
		// A blank result, e.g. SQL "$#x#" with x set to an empty string, returns the original text
		// with its markers.
		if (processed == null || processed.trim().equals(""))
			processed = unProcessed;
		return processed;
	}
}
