/*
 * Writes one ProbeConfigHistory row per probe configuration outcome and reads the history back as
 * display rows. notifyConfigResult is the public write path and passes the event and bean to
 * addConfigHistoryToDB, which stamps the current time. getAllConfigEvents joins the history to
 * Source and NetFlow_Router and turns each row into Time, Source and Status strings.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.wifi.mediation.beans.IpslaUDPEchoBean;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ProbeConfigHistory{

    private static void addConfigHistoryToDB(ProbeConfigResultEvent evt, IpslaUDPEchoBean bean)
    {
       // Records the moment the history is written, not when the configuration ran.
       long time      = System.currentTimeMillis();
       String CollectorName = evt.getCollectorName();
       String TargetName = evt.getTargetHost();
       String sourceName = evt.getSourceName();
       int operationType = (bean.getIpslaOperationType());
       int status   = evt.getStatus();
       int errorId = evt.getErrorId();

       DataObject probeIdDo = new WritableDataObject();
	   Row probeIdRow = new Row("ProbeConfigHistory");
	   probeIdRow.set("COLLECTORNAME", CollectorName);
	   probeIdRow.set("SOURCENAME", sourceName);
       probeIdRow.set("TARGETNAME",TargetName);
	   probeIdRow.set("TIME", new Long(time));
	   probeIdRow.set("OPERATION_TYPE", new Integer(operationType));

       // In every branch the stored STATUS equals the event's status, e.g. 3 (PROCESSING) is saved
       // as 3.
       if(status == ProbeConfigResultEvent.SUCCESS)
       	probeIdRow.set("STATUS", new Integer(ProbeConfigResultEvent.SUCCESS)); // Success
       else if(status == ProbeConfigResultEvent.FAILED)
       	probeIdRow.set("STATUS", new Integer(ProbeConfigResultEvent.FAILED)); // failed
       else
	   probeIdRow.set("STATUS", new Integer(status));
	   probeIdRow.set("ERRORTYPE", new Integer(errorId));

       	   try{
		   probeIdDo.addRow(probeIdRow);
		   // A failed insert is only printed; the caller gets no error and nothing is retried.
		   probeIdDo = DataAccess.add(probeIdDo);

	       }
	       catch(DataAccessException ex){
		  ex.printStackTrace();
		   System.out.println(" Could not add config history entry");
	       }
    }

    public static List getAllConfigEvents(String timeZone) throws Exception
    {
	List list = new ArrayList(10);
           SelectQuery selectHistory = new SelectQueryImpl(new Table("ProbeConfigHistory"));
           // Selecting all three tables lets the result carry ROUTER_DISPLAYNAME from
           // NetFlow_Router.
           selectHistory.addSelectColumn(new Column("ProbeConfigHistory", "*"));
           selectHistory.addSelectColumn(new Column("Source", "*"));
		selectHistory.addSelectColumn(new Column("NetFlow_Router", "*"));
		Join selectHistoryJoin = new Join("ProbeConfigHistory", "Source", new String[] { "SOURCE_ID" }, new String[] { "SOURCE_ID" }, 2);
		selectHistory.addJoin(selectHistoryJoin);
		// Second hop: Source.SRC_ROUTER_ID matched to NetFlow_Router.ROUTER_ID to reach the
		// router's display name.
		Join selectRouterNameJoin = new Join("Source","NetFlow_Router", new String[] { "SRC_ROUTER_ID" }, new String[] { "ROUTER_ID" }, 2);
		selectHistory.addJoin(selectRouterNameJoin);

           DataSet ds=null;
           Connection conn = null;
           String sourceName = null;
           String statusStr  = null;
           try
           {
           DataAccess.get(selectHistory);
           RelationalAPI relAPI = RelationalAPI.getInstance();
           // The connection is opened here so the finally block below can close it together with
           // the data set.
           conn = relAPI.getConnection();

           ds = relAPI.executeQuery(selectHistory, conn);

		   while(ds.next())
		   {
                 Properties props = new Properties();
		           sourceName = ds.getString("ROUTER_DISPLAYNAME");
		   	   long time = ds.getLong("TIME");
	       	   int status = ds.getInt("STATUS");
				 statusStr = "Success";
			       // Only SUCCESS (0) reads as "Success"; FAILED, PROCESSING or any other code
			       // shows as "Failed".
			       if(status != ProbeConfigResultEvent.SUCCESS)
				   statusStr = "Failed";
			   // Formats the stored epoch millis in the caller's time zone through
			   // IPSLAUtil.printDate.
			   props.put("Time",IPSLAUtil.printDate(time, timeZone));
			   props.put("Source",sourceName);
			   props.put("Status",statusStr );
			   list.add(props);
                }
           }
           catch(Exception e)
           {
		     e.printStackTrace();
            // Returns the rows gathered before the failure; the finally block still runs first.
            return list;
           }
    		   finally
        	   {
		   	   // The nested finally closes the connection even when closing the data set throws.
		   	   try
		   	   {
		   	   if(ds != null) ds.close();
		   	   }
		   	   finally
		   	   {
              	   if(conn != null) conn.close();
		   	   }
        	   }
      return list;
    }


    public static void notifyConfigResult(ProbeConfigResultEvent evt, IpslaUDPEchoBean bean)
    {
        addConfigHistoryToDB(evt,bean);
    }

    /**
     * Returns default_value for null or non-numeric text, e.g. ("abc", 5) gives 5.
     */
    private static int getInteger(String str, int default_value)
    {
       try
       {
            return (new Integer(str)).intValue();
       }
       catch(Exception e)
       {
            return default_value;
       }
    }
}
