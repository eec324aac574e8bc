/*
 * Drops lookup tables whose whole time range ended at or before a cutoff, then removes each
 * dropped table's entry from a meta table. The cutoff is the current time minus the task's
 * interval. The first configured query lists tables with their START_INDEX and END_INDEX
 * millisecond values. The second query is the drop statement, with the table name substituted.
 * Which meta table is cleaned depends on the process config's name. Open tables (END_INDEX -1) are
 * always kept, which is the opposite of the 10-minute processor, where open tables are the ones
 * deleted from.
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

public class NetFlowCleanUpProcessor extends DMProcessHandler{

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
                        // Index 0 receives the listing query and index 1 the drop query, following
                        // the map's insertion order.
                        String sql[] = new String[4];
                        Vector params = null;
                        if(queries.size() == 0){
                                return;
                        }

				// A missing or non-numeric "interval" makes Long.parseLong throw before any
				// database work begins.
				long interval = Long.parseLong((String)taskConfig.getParameter("interval"));
                                String unit = (String)taskConfig.getParameter("interval_unit");
				long timeDiff = 0;

		                // Unknown units leave timeDiff at 0, so the cutoff becomes the current
		                // time; e.g. interval 2 with HOUR gives 2*60*60*1000 = 7200000 ms.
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
                                // A second statement is needed so the drop and meta deletes do not
                                // close the ResultSet being iterated on stmt.
                                stmt1 = con.createStatement();
				nfLogger.finer(" Executing ..."+sql[0]);
                                // The listing query is resolved without a parameter vector.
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
				  // A table that started after the cutoff still holds recent data and is skipped.
				  if( startIndex.after(maxTime)) {
                	                  nfLogger.finer(" Start Index "+startIndex + "of Tbl "+lookupTbl+"after "+ maxTime);
					  continue;
				  }

				  // END_INDEX -1 marks the table still being written, which must never be dropped.
				  if ( endId == -1 ){
					nfLogger.finer("Skipping Current Table "+lookupTbl);
					continue;
				  }

				  Timestamp endIndex = null;
				  if (endId !=  -1 ) {
                                        endIndex =  new Timestamp(endId);
                                        // With a cutoff of 10:00, a table ending at 10:00 or 09:30
                                        // is dropped, while one ending at 10:01 is kept; equality
                                        // counts as expired.
                                        if((endIndex.before(maxTime)) || (endIndex.equals(maxTime))){
                                             String drptblqry = sql[1];
                                             // Unlike the listing query, the drop query only gets
                                             // the table-name placeholder replaced, not the
                                             // inherited variable substitution.
                                             drptblqry = drptblqry.replaceAll("\\$#exact_tbl_Name#" , lookupTbl);
                                             int drptbl = stmt1.executeUpdate(drptblqry);
                                             nfLogger.finer(" DROP Query -"+drptblqry);
                                             // The meta table defaults to MetaTable; processes
                                             // named CleanUp_NBAR or CleanUp_CBQOS clean
                                             // NBAR_MetaTable or QOS_MetaTable instead. If the
                                             // drop throws, this delete never runs and the
                                             // exception ends the whole loop.
                                             String removeFromMetaTbl = "Delete from MetaTable where LOOKUP_TABLENAME = '"+lookupTbl+"'";
                                             if(config.getName().equals("CleanUp_NBAR")){
                                                    removeFromMetaTbl = "Delete from NBAR_MetaTable where LOOKUP_TABLENAME = '"+lookupTbl+"'";
                                                } else if(config.getName().equals("CleanUp_CBQOS")){
                                                        removeFromMetaTbl = "Delete from QOS_MetaTable where LOOKUP_TABLENAME = '"+lookupTbl+"'";
                                                }
                                             int d1 = stmt1.executeUpdate(removeFromMetaTbl);
                                             nfLogger.finer(" Delete from Meta tbl results in"+d1);
                                             }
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
