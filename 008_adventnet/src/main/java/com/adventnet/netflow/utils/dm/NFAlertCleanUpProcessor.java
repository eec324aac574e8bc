/*
 * Deletes old rows using a retention period read from the database. setConfig must run first so
 * executeProcess has the process config. The keys of the configured SQL map are taken in order:
 * the first is a query returning REPORT_DAYS, and the second is an update containing $#rTime#,
 * which is replaced with the cutoff timestamp before it runs.
 */
package com.adventnet.netflow.utils.dm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.la.util.dm.DMProcessConfig;
import com.adventnet.la.util.dm.DMProcessHandler;
import com.adventnet.la.util.dm.DMTask;
import com.adventnet.la.util.dm.DMTaskConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class NFAlertCleanUpProcessor extends DMProcessHandler{
	DMProcessConfig config = null;
	DMTaskConfig taskConfig = null;
	String home = System.getProperty("jboss.home.dir");
	public void setConfig(DMProcessConfig config1 , DMTaskConfig taskConfig1 , DMTask tas)
	{
		super.setConfig(config1 , taskConfig1  ,tas);
		this.config = config1;
		this.taskConfig = taskConfig1;
	}
	public void executeProcess() throws Exception
	{
		RelationalAPI rapi = RelationalAPI.getInstance();
		LinkedHashMap queries = config.getProcessSQL();
		long conValue=0,nowTime=0;
		String[] sql = new String[2];
		Iterator i = null;
		int count=0;
		i = queries.keySet().iterator();
		while(i.hasNext())
		{
			// Keys are used as the SQL text, in the map's insertion order.
			sql[count] = (String)i.next();			
			if(sql == null)
			{
				continue;
			}

			count++;
		}
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null, rs1 = null;
		int noDays=0;
		try
		{
			con = rapi.getConnection();
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql[0]);
			// Only the first row's REPORT_DAYS is read.
			rs.next();
			noDays = rs.getInt("REPORT_DAYS");
			// The 24L keeps the product in long; 30 days gives 2,592,000,000 ms, which is past the
			// int range.
			conValue = noDays*24L*60*60*1000;
			nowTime = System.currentTimeMillis();
			Timestamp rTime = new Timestamp(nowTime-conValue);
			String rtime = rTime.toString();
			// A value of -1 skips the delete.
			if(noDays != -1)
			{
				String deleteSql = sql[1].replaceFirst("\\$#rTime#",rtime );
				stmt.executeUpdate(deleteSql);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Rethrown so the caller sees the failure; finally still closes the resources.
			throw ex;

		}
		finally
		{
			try
			{
				if(rs!= null)
					rs.close();
				if(stmt != null)
					stmt.close();
				if(con != null)
					con.close();

			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}

	}
	}
