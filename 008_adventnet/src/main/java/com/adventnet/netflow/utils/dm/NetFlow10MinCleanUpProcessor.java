/*
 * Deletes rows from lookup tables whose time range reaches past a cutoff. The cutoff is the
 * current time minus the task's interval. The first configured query lists the lookup tables with
 * their START_INDEX and END_INDEX values in milliseconds. For each table that started at or before
 * the cutoff and is still open (END_INDEX -1) or ends after it, the second query runs against that
 * table. setConfig must run before executeProcess, because executeProcess reads config and
 * taskConfig.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

public class NetFlow10MinCleanUpProcessor extends DMProcessHandler{

	DMProcessConfig config = null;
        DMTaskConfig taskConfig = null;
        private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
        DMTask task = null;

        public void setConfig(DMProcessConfig config, DMTaskConfig taskConfig, DMTask task){
                super.setConfig(config, taskConfig, task);
                this.config = config;
                this.taskConfig = taskConfig;
        }
        RelationalAPI rapi = RelationalAPI.getInstance();
	/**
	 * Cutoff time, recomputed at the start of every executeProcess call.
	 */
	Timestamp maxTime = null;
	public void executeProcess() throws Exception{

                        LinkedHashMap queries = config.getProcessSQL();
                        // In the map's insertion order, index 0 gets the table-listing query and
                        // index 1 the delete query; no other index is read.
                        String sql[] = new String[4];
                        Vector params = null;
                        if(queries.size() == 0){
                                return;
                        }

				// Long.parseLong throws NumberFormatException if "interval" is absent or not
				// numeric, so the run fails before any SQL executes.
				long interval = Long.parseLong((String)taskConfig.getParameter("interval"));
                                String unit = (String)taskConfig.getParameter("interval_unit");
				long timeDiff = 0;

		                // A unit other than MINUTE, HOUR or DAY (case-insensitive) leaves timeDiff
		                // at 0, making the cutoff "now"; e.g. interval 10 with MINUTE gives
		                // 10*60*1000 = 600000 ms.
		                if(unit.equalsIgnoreCase("MINUTE"))
                		        timeDiff = interval * 60 * 1000;
                     		else if(unit.equalsIgnoreCase("HOUR"))
		                        timeDiff = interval * 60 * 60 * 1000;
                		else if(unit.equalsIgnoreCase("DAY"))
		                        timeDiff = (interval * 24 * 60 * 60 * 1000);

                                nfLogger.finer(" Got the interval as "+interval+"and unit = "+unit );

				long time = System.currentTimeMillis();

        		        time = time - timeDiff;
  	                        maxTime = new Timestamp(time);

                        int j = 0;
			// params ends up holding the parameter vector of the last key iterated, and that
			// vector is the one later applied to the delete query.
			Iterator i = queries.keySet().iterator();
                        while(i.hasNext()){
                                sql[j] = (String)i.next();
                                params = (Vector)queries.get(sql[j]);
                                if(sql[j] == null){
                                        return;
                                }
                                nfLogger.finer(" SQL:::::::::::" + sql[j]);
                                j++;
                        }

                        nfLogger.finer(" Executing SQL  :: "+  config.getName());
                        ResultSet rs = null;
                        Connection con = null;
                        Statement stmt = null, stmt1 = null;
                        try{
                                con = rapi.getConnection();
                                stmt = con.createStatement();
                                stmt1 = con.createStatement();
				nfLogger.finer(" Executing ..."+sql[0]);
                                // The listing query is substituted with no parameter vector, so
                                // only variables the inherited replaceVariables resolves on its
                                // own are filled in.
                                sql[0] = replaceVariables(sql[0], null);
	                        rs = stmt.executeQuery(sql[0]);
				Hashtable h = new Hashtable();

				while(rs.next()){
				  String lookupTbl = rs.getString("LOOKUP_TABLENAME");
				  long startId = rs.getLong("START_INDEX");
				  long endId = rs.getLong("END_INDEX");
				  nfLogger.finer(" LOOKUP tbl got was  = "
						  + lookupTbl + "START TIME = " + new Date(startId) +
						  "End TIme = " + new Date(endId));

				  Timestamp startIndex =  new Timestamp(startId);
				  // Tables whose data starts after the cutoff are left untouched.
				  if( startIndex.after(maxTime)) {
                	                  nfLogger.finer(" LOOKUP tbl got was  = "
			                	  + lookupTbl + "START TIME = " + new Date(startId) +
					          "End TIme = " + new Date(endId));
					  continue;
				  }

				  Timestamp endIndex =  new Timestamp(endId);
				  // With a cutoff of 10:00 and a start of 09:50, an END_INDEX of -1 (open table)
				  // or 10:05 triggers the delete, while 09:55 does not, because that table lies
				  // wholly before the cutoff.
				  if ( (endId ==  -1 ) || ( (endId != -1 ) && ( endIndex.after(maxTime) ) ) ) {
                                        String delSql = sql[1];
                                        // The $#exact_tbl_Name# placeholder is swapped for the
                                        // table name first, then the remaining variables are
                                        // resolved with params.
                                        delSql = delSql.replaceAll("\\$#exact_tbl_Name#" , lookupTbl );
					delSql = replaceVariables( delSql, params );
					// stmt1 is separate from stmt so the delete does not close the ResultSet still
					// being iterated on stmt.
					int z = stmt1.executeUpdate(delSql);
					nfLogger.finer(delSql + "And Deleted " + z + " rows");
				   }


				}
				stmt.close();
				stmt1.close();
                        }catch(Exception ex){
                                throw ex;
                        }finally{
                                try{
                                        if(rs!=null)
                                                rs.close();
                                        if(stmt!=null)
                                                stmt.close();
				        if(stmt1!=null)
                                                stmt1.close();

                                        con.close();
                                }catch(Exception ex){
                                        ex.printStackTrace();
                                }
                        }
      	}

	private String getDateFormatString(Timestamp tt) {
        	    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        	    return df.format(tt);
	}
}
