/*
 * Keeps speed-test sensors in step across the SPEED_TEST_SENSOR table, the SpeedTestBean map and
 * SensorUtil.spdIPs, and stores measurements in a data table for each sensor. addSpeedTestSensor
 * handles a sensor type change: gaining "2" either inserts a row and creates the data table on
 * first use, or re-enables an existing row, while losing "2" disables the row.
 * populateAllSpdDetails loads enabled rows into memory, and getSpeedSensorInfo copies rows into a
 * caller's map. addTableData inserts one measurement taken from an HTTP request into
 * SPEEDTEST_DATA_<id>.
 */
package com.adventnet.speedTest.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SpeedTestUtil
{
	private Logger logger = Logger.getLogger("com.adventnet.nfg");
	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static SpeedTestUtil spdObj = new SpeedTestUtil();

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static SpeedTestUtil getInstance()
	{
		return spdObj;
	}
	
	public void addSpeedTestSensor(long spdID , String oldSensorType , String newSensorType)
	{
		try
		{
			SensorBean sensor = SensorBean.getSensor(spdID) ;
			SpeedTestBean spdBean = new SpeedTestBean();
			
			// "-2" stands for no previous type. Example: old "1,2" and new "1" disables the
			// sensor, while old "-2" and new "2" takes the enable branch below.
			if(!oldSensorType.equals("-2") && oldSensorType.contains("2") && !newSensorType.contains("2"))
			{
				updateSpeedStatus(spdID, false);
				SensorUtil.spdIPs.remove(sensor.getSensorIP());
				// The disabled bean still replaces any in-memory entry, with state 2 and the
				// default interval 5.
				spdBean.setSpdSensorproperties(spdID, 2, sensor.getSensorName(), 5);
			}
			else if((oldSensorType.equals("-2") || !oldSensorType.contains("2")) && newSensorType.contains("2"))
			{
				SelectQueryImpl sq = new SelectQueryImpl(new Table("SPEED_TEST_SENSOR"));
				sq.addSelectColumn(new Column("SPEED_TEST_SENSOR","*"));
				sq.setCriteria(new Criteria(new Column("SPEED_TEST_SENSOR","SENSOR_ID"),spdID,0));
				DataObject dObj = DataAccess.get(sq);
				// No row yet means first use: insert an enabled row with interval 5, then create
				// the data table and register it in the meta table.
				if(dObj.isEmpty())
				{
					DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
					Row spdRow=new Row("SPEED_TEST_SENSOR");
					spdRow.set("SENSOR_ID",(spdID));
					spdRow.set("STATE",0);
					spdRow.set("DISPLAY_NAME",sensor.getSensorName());
					spdRow.set("TIME_INTERVAL",5);
					dataObject.addRow(spdRow);	
					dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
					createSpdTable(spdID);
				}else
				{
					updateSpeedStatus(spdID, true);
				}
				SensorUtil.spdIPs.add(sensor.getSensorIP());
				// dObj still holds the lookup made before any insert, so a new sensor gets 5 and
				// an existing one keeps its stored interval.
				spdBean.setSpdSensorproperties(spdID, 0, sensor.getSensorName(), dObj.isEmpty() ? 5 : (Integer)dObj.getFirstValue("SPEED_TEST_SENSOR","TIME_INTERVAL"));
			}
			
			// When neither branch matched, the bean was never filled and is stored under key -1.
			SpeedTestBean.addSPDProp(spdBean);
		}
		catch (Exception uex) 
		{
			// Failures are only logged, so earlier database or spdIPs changes from this call stay
			// in place.
			uex.printStackTrace();
			logger.info("Failed to add Speed test sensor");
		}
	}
	
	/**
	 * STATE 0 enables and 2 disables, matching SPD_ENABLED and SPD_DISABLED. Failures are printed
	 * and then rethrown unchecked.
	 */
	public void updateSpeedStatus(long spdID , boolean enableSpeed)
	{
		try
		{
			UpdateQueryImpl uq = new UpdateQueryImpl("SPEED_TEST_SENSOR");
			uq.setUpdateColumn("STATE", enableSpeed ? 0 : 2);
			uq.setCriteria(new Criteria(new Column("SPEED_TEST_SENSOR", "SENSOR_ID"), spdID,
					0));
			NetFlowPersistenceRemote.getPersistence().update(uq);
		}
		catch (Exception ee) 
		{
			ee.printStackTrace();
			throw new RuntimeException(ee);
		}
	}
	
	/**
	 * Changes only the database row; the interval in the in-memory bean is left as it was. Errors
	 * are printed, not rethrown.
	 */
	public void updateSpeedTimeInterval(long spdID , int timeInt)
	{
		try
		{
			UpdateQueryImpl uq = new UpdateQueryImpl("SPEED_TEST_SENSOR");
			uq.setUpdateColumn("TIME_INTERVAL", timeInt);
			uq.setCriteria(new Criteria(new Column("SPEED_TEST_SENSOR", "SENSOR_ID"), spdID,
					0));
			NetFlowPersistenceRemote.getPersistence().update(uq);
		}
		catch (Exception ee) 
		{
			ee.printStackTrace();
		}
	}
	
	/**
	 * Writes into the map at index 0 of ret, which must be a HashMap whenever a row matches. With
	 * sensorID -1 every enabled row overwrites the same keys, so the ascending sort leaves the
	 * highest SENSOR_ID's values. Because only STATE 0 rows are selected, spdEnabled is always
	 * true. If no row matches, ret is left untouched.
	 */
	public void getSpeedSensorInfo(long sensorID , ArrayList ret)
	{
		try
		{
			String spdTable = "SPEED_TEST_SENSOR";
			SelectQueryImpl selQuery = new SelectQueryImpl(new Table(spdTable));
			selQuery.addSelectColumn(new Column(spdTable, "*"));
			selQuery.addSortColumn(new SortColumn(new Column(spdTable,"SENSOR_ID"), true));
			Criteria stateCri = new Criteria(new Column(spdTable, "STATE"), 0, 0);
			if(sensorID != -1)
			{
				stateCri = stateCri.and(new Criteria(new Column(spdTable, "SENSOR_ID"), sensorID, 0));
			}
			selQuery.setCriteria(stateCri);
			DataObject dObj = NetFlowPersistenceRemote.getPersistence().get(selQuery);
			Iterator itr = dObj.getRows(spdTable);
			while(itr.hasNext())
			{
				HashMap map = (HashMap)ret.get(0);
				Row row = (Row)itr.next();
				map.put("id", (Long)row.get("SENSOR_ID"));
				map.put("spdID", (Long)row.get("SENSOR_ID"));
				map.put("name", (String)row.get("DISPLAY_NAME"));
				int spdState = (Integer)row.get("STATE");
				map.put("spdEnabled", (spdState == SpeedTestBean.SPD_ENABLED) ? true : false);
				map.put("selectedTimeInterval",(Integer) row.get("TIME_INTERVAL"));
				map.put("collectSpeedData", true);
			}
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds each enabled row to the in-memory map without clearing earlier entries, so beans for
	 * sensors that are now disabled remain.
	 */
	public void populateAllSpdDetails()
	{
		try
		{
			String spdTable = "SPEED_TEST_SENSOR";
 			SelectQueryImpl selQuery = new SelectQueryImpl(new Table(spdTable));
			selQuery.addSelectColumn(new Column(spdTable, "*"));
			selQuery.addSortColumn(new SortColumn(new Column(spdTable,"SENSOR_ID"), true));
			
			Criteria stateCri = new Criteria(new Column(spdTable, "STATE"), 0, 0);
			selQuery.setCriteria(stateCri);
			
			DataObject dObj = NetFlowPersistenceRemote.getPersistence().get(selQuery);
			Iterator itr = dObj.getRows(spdTable);
			while(itr.hasNext())
			{
				Row row = (Row)itr.next();
				SpeedTestBean spdBean = new SpeedTestBean();
				spdBean.setSpdSensorproperties((Long)row.get("SENSOR_ID"), SpeedTestBean.SPD_ENABLED, (String)row.get("DISPLAY_NAME"), (Integer)row.get("TIME_INTERVAL"));
				logger.log(Level.INFO, "Adding SpeedBean {0} to memory ", spdBean.getSPDID());
				 SpeedTestBean.addSPDProp(spdBean);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void createSpdTable(long sensorID)
	{
		// Any exception from the CREATE statement is not caught here and reaches the caller's
		// handler, while meta-table insert failures are only printed.
		DBQueryUtil.getInstance().executeUpdate(getSPDTableCreateQry(sensorID), null);
		try
        {
		   addTableIN_MetaTable(sensorID);
        }
        catch (DataAccessException e) 
		{
        	e.printStackTrace();
		}
	}
	
	private String getSPDTableCreateQry(long sensorID)
	{
		String createTblQry = null;
		String tableName = getTableName(sensorID);
		// Both variants skip creation when the table already exists, so repeat calls do not fail
		// on that step.
		if (NetFlowUtil.dbType == 0)
		{
			createTblQry = "CREATE TABLE IF NOT EXISTS " + tableName + "( COLLECTION_TIME TIMESTAMP NOT NULL, DOWNLOAD_BPS BIGINT NOT NULL default '0', UPLOAD_BPS BIGINT NOT NULL default '0',DOWNLOAD_BYTES BIGINT NOT NULL default '0', UPLOAD_BYTES BIGINT NOT NULL default '0' , ISP CHAR(255) NOT NULL , LATENCY FLOAT NOT NULL,JITTER FLOAT NOT NULL, SERVER_HOST CHAR(255) NOT NULL , SERVER_IP CHAR(255) NOT NULL,SERVER_LOCATION CHAR(255) NOT NULL)";
		}
		else
		{
			createTblQry = "IF NOT EXISTS (select * from sysobjects where name='" + tableName + "' and xtype='U') CREATE TABLE "+tableName+"( COLLECTION_TIME  DATETIME NOT NULL, DOWNLOAD_BPS BIGINT NOT NULL default '0', UPLOAD_BPS BIGINT NOT NULL default '0',DOWNLOAD_BYTES BIGINT NOT NULL default '0', UPLOAD_BYTES BIGINT NOT NULL default '0',ISP CHAR(255) NOT NULL , LATENCY FLOAT NOT NULL,JITTER FLOAT NOT NULL, SERVER_HOST CHAR(255) NOT NULL , SERVER_IP CHAR(255) NOT NULL,SERVER_LOCATION CHAR(255) NOT NULL)";
		}
		return createTblQry;
	}
	
	public String getTableName(long sensorID)
	{
		// Example: sensor 42 gives SPEEDTEST_DATA_42.
		return "SPEEDTEST_DATA_" + sensorID;
	}
	
	 private void addTableIN_MetaTable(long sensorID) throws DataAccessException
	    {
			DataObject dobj = DataAccess.constructDataObject();
			Row flowRow = new Row("SpeedTest_MetaTable");
			// Columns are set by position: 1 is the sensor ID and 2 is the data table name.
			flowRow.set(1, sensorID);
			flowRow.set(2, getTableName(sensorID));
			dobj.addRow(flowRow);
			DataAccess.add(dobj);
	    }

	
	 public void addTableData(HttpServletRequest req)
	 {
		 try{
			 DecimalFormat twoDigit = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
			 StringBuilder qry = new StringBuilder(); 
			 LinkedList whereCri = new LinkedList();
			 // The sensor ID comes from a header and everything else from parameters. A missing or
			 // non-numeric value throws, which is caught below, so nothing is inserted.
			 long id = Long.parseLong(req.getHeader("SENSOR_ID"));
				if(NetFlowExtendedUtil.isOPMEE_Probe_NFAIDChange){
					 long probeid = NetFlowExtendedUtil.getInstance().getProbeInterfaceBaseID();
				    	// IDs below the probe base are shifted into its range. Example: base
				    	// 100000 and header 5 give table SPEEDTEST_DATA_100005, while IDs already
				    	// at or above the base are kept as they are.
				    	if ( id < probeid){
				    		id += probeid;
				        }
					}
			 qry.append(" insert into ").append(getTableName(id)) ;
			 qry.append(" (COLLECTION_TIME , DOWNLOAD_BPS, UPLOAD_BPS ,DOWNLOAD_BYTES, UPLOAD_BYTES , ISP , LATENCY , JITTER , SERVER_HOST, SERVER_IP,SERVER_LOCATION)");
			 qry.append(" values ( ");
			 long milliSec = Long.parseLong(req.getParameter("COLLECTION_TIME"));
			 Date result = new Date(milliSec);	
			 // The eleven placeholders are bound in order to the eleven values added below, which
			 // must follow the column list above.
			 qry.append("?,?,?,?,?,?,?,?,?,?,?)");
			 whereCri.add( ReportDetailsUtil.getInstance().getQryTimeStamp(result.getTime()));
		     whereCri.add(Long.parseLong(req.getParameter("DOWNLOAD_BPS")));
		     whereCri.add(Long.parseLong(req.getParameter("UPLOAD_BPS")));
		     whereCri.add(Long.parseLong(req.getParameter("DOWNLOAD_BYTES")));
		     whereCri.add(Long.parseLong(req.getParameter("UPLOAD_BYTES")));
		     whereCri.add(req.getParameter("ISP"));
		     // Rounds to two decimals through text, for example 3.14159 becomes "3.14" and then
		     // 3.14. Locale.ROOT keeps the decimal point as '.', so parseFloat can read the
		     // formatted string back.
		     whereCri.add(Float.parseFloat(twoDigit.format(Float.parseFloat(req.getParameter("LATENCY")))));
		     whereCri.add(Float.parseFloat(twoDigit.format(Float.parseFloat(req.getParameter("JITTER")))));
		     whereCri.add(req.getParameter("SERVER_HOST"));
		     whereCri.add(req.getParameter("SERVER_IP"));
		     whereCri.add(req.getParameter("SERVER_LOCATION"));
		     logger.finer("speed test query = " +qry.toString());
		     DBQueryUtil.getInstance().executeUpdate(qry.toString(),whereCri,false);
		 }
		 catch(Exception e){
			 e.printStackTrace();
		 }
	 }
}
