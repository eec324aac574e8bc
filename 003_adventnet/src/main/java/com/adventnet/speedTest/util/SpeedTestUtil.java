/*
 * Keeps speed-test configuration in step across the SPEED_TEST_SENSOR table, a per-sensor
 * SPEEDTEST_DATA_<id> table, the SensorUtil.spdIPs collection and the SpeedTestBean registry, and
 * stores measurements sent in HTTP requests. addSpeedTestSensor compares a sensor's old and new
 * type strings and then disables the row, inserts a new row and creates its data table, or
 * re-enables an existing row, before registering a SpeedTestBean. populateAllSpdDetails rebuilds
 * the registry from the table, getSpeedSensorInfo copies rows into a caller's map, and
 * addTableData inserts one measurement row. getInstance returns one shared instance.
 */
package com.adventnet.speedTest.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.beans.ReportDetailsUtil;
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
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SpeedTestUtil {
	private Logger logger = Logger.getLogger("com.adventnet.nfg");
	
	private static SpeedTestUtil spdObj=new SpeedTestUtil();
	
	private SimpleDateFormat sdf = 	new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static SpeedTestUtil getInstance() {
		return spdObj;
	}
	
	
	/**
	 * The sensor must already be registered in SensorBean, since its IP and name are read from
	 * there. Type strings are tested by substring, so "0,2" counts as containing the speed test.
	 */
	public void addSpeedTestSensor(int spdID,String oldSensorType,String newSensorType) {
		try{
			SensorBean sensor=SensorBean.getSensor(spdID);
			SpeedTestBean spdBean=new SpeedTestBean();
			// Example: old "1,2" to new "1" takes this branch; old "1" to new "1,2" takes the next
			// one; old "1,2" to new "0,2" takes neither, so no row or IP entry changes.
			if(!oldSensorType.equals("-2") && (oldSensorType.contains("2")&& !newSensorType.contains("2"))){//disabled SPD option
				updateSpeedStatus(spdID, false);//update state as disabled in db for existing sensor
				// The IP leaves the shared speed-test IP collection, while the database row stays
				// with a disabled state.
				SensorUtil.spdIPs.remove(sensor.getSensorIP());
				spdBean.setSpdSensorproperties(spdID, SpeedTestBean.SPD_DISABLED, sensor.getSensorName(), 5);
				
			}else if((oldSensorType.equals("-2") || !oldSensorType.contains("2"))&& newSensorType.contains("2")){//enabled SPD option
				//check if spd already there in db(ie enabled before)
				SelectQueryImpl sq=new SelectQueryImpl(new Table("SPEED_TEST_SENSOR"));
				sq.addSelectColumn(new Column("SPEED_TEST_SENSOR","*"));
				sq.setCriteria(new Criteria(new Column("SPEED_TEST_SENSOR", "SENSOR_ID"),spdID,0));
				DataObject dObj=DataAccess.get(sq);
				
				if(dObj.isEmpty()){//spd enabled for new nfg
					DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
					Row spdRow = new Row("SPEED_TEST_SENSOR");
					spdRow.set("SENSOR_ID",spdID);
					spdRow.set("STATE",SpeedTestBean.SPD_ENABLED);
					spdRow.set("DISPLAY_NAME",sensor.getSensorName());
					spdRow.set("TIME_INTERVAL",5);//default time interval
					dataObject.addRow(spdRow);
					dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
					// The data table is created only on the first enable; a re-enable reuses the
					// existing table and its old rows.
					createSpdTable(spdID); //Speedtest table creation for individual sensor id
					
				}else{	//re-enable SPD sensor already existing in db
					updateSpeedStatus(spdID, true);
				}
				
				SensorUtil.spdIPs.add(sensor.getSensorIP());
				// dObj was read before any update, so a re-enabled sensor keeps its stored
				// TIME_INTERVAL, while a new row gets the default 5.
				spdBean.setSpdSensorproperties(spdID, SpeedTestBean.SPD_ENABLED, sensor.getSensorName(), dObj.isEmpty() ? 5 : (Integer) dObj.getFirstValue("SPEED_TEST_SENSOR", "TIME_INTERVAL"));
				
			}
			// Replaces any earlier registry entry for this ID; after the disable branch the bean
			// carries SPD_DISABLED instead of being removed.
			SpeedTestBean.addSPDProp(spdBean);
		} 
		catch (Exception uex) {
			// Any failure, including the rethrow from updateSpeedStatus, skips the remaining steps
			// and is only logged, so the table, spdIPs and registry can be left partly updated.
			uex.printStackTrace();
			logger.info("Failed to add Speed test sensor");
		}	
	}
	
	/**
	 * Changes only STATE. If no row exists for the ID, nothing is inserted. Errors are printed,
	 * then rethrown unchecked.
	 */
	public void updateSpeedStatus(int spdID , boolean enableSpeed){
		try{
			UpdateQueryImpl uq = new UpdateQueryImpl("SPEED_TEST_SENSOR");
			uq.setUpdateColumn("STATE", enableSpeed?SpeedTestBean.SPD_ENABLED:SpeedTestBean.SPD_DISABLED );
			uq.setCriteria(new Criteria(new Column("SPEED_TEST_SENSOR", "SENSOR_ID"), spdID, 0));
			NetFlowPersistenceRemote.getPersistence().update(uq);
		}catch(Exception ee){
			ee.printStackTrace();
			throw new RuntimeException(ee);
		}
	}
	
	/**
	 * Changes only TIME_INTERVAL in the table and leaves the SpeedTestBean registry as it is;
	 * unlike updateSpeedStatus, errors are printed and swallowed.
	 */
	public void updateSpeedTimeInterval(int spdID,int timeInt){
		try{
			UpdateQueryImpl uq = new UpdateQueryImpl("SPEED_TEST_SENSOR");
			uq.setUpdateColumn("TIME_INTERVAL", timeInt );
			uq.setCriteria(new Criteria(new Column("SPEED_TEST_SENSOR", "SENSOR_ID"), spdID, 0));
			NetFlowPersistenceRemote.getPersistence().update(uq);
		}catch(Exception ee){
			ee.printStackTrace();
		}
		
	}
	
	/**
	 * Passing -1 as sensorID drops the ID filter. ret must hold a HashMap at index 0, and every
	 * row writes into that same map, so with several rows the last one in ascending SENSOR_ID
	 * order wins; no rows leaves the map unchanged.
	 */
	public void getSpeedSensorInfo(int sensorID,ArrayList ret){
		try {
			String spdTable = "SPEED_TEST_SENSOR";
			SelectQueryImpl selQuery = new SelectQueryImpl(new Table(spdTable));
			selQuery.addSelectColumn(new Column(spdTable, "*"));
			selQuery.addSortColumn(new SortColumn(new Column(spdTable, "SENSOR_ID"), true));
			Criteria stateCri = new Criteria(new Column(spdTable, "STATE"),SpeedTestBean.SPD_ENABLED,0);
			if(sensorID!=-1){
				stateCri=stateCri.and(new Criteria(new Column(spdTable, "SENSOR_ID"),sensorID,0));
			}
			selQuery.setCriteria(stateCri);
			DataObject dObj = NetFlowPersistenceRemote.getPersistence().get(selQuery);
			Iterator itr = dObj.getRows(spdTable);
			while(itr.hasNext()){
				HashMap map = (HashMap)ret.get(0);
				Row row = (Row) itr.next();
				map.put("id", (Integer) row.get("SENSOR_ID"));
				map.put("spdID", (Integer) row.get("SENSOR_ID"));
				map.put("name", (String) row.get("DISPLAY_NAME"));
				int spdState=(Integer) row.get("STATE");
				// Derived from the row's STATE code, while collectSpeedData is set to true for
				// every returned row.
				map.put("spdEnabled", spdState==SpeedTestBean.SPD_ENABLED );
				map.put("selectedTimeInterval", (Integer) row.get("TIME_INTERVAL"));
				map.put("collectSpeedData", true );
			}	
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void populateAllSpdDetails(){//populating all enabled spd details to spdMap
		try {
			String spdTable = "SPEED_TEST_SENSOR";
			SelectQueryImpl selQuery = new SelectQueryImpl(new Table(spdTable));
			selQuery.addSelectColumn(new Column(spdTable, "*"));
			selQuery.addSortColumn(new SortColumn(new Column(spdTable, "SENSOR_ID"), true));
			Criteria stateCri = new Criteria(new Column(spdTable, "STATE"), SpeedTestBean.SPD_ENABLED,0);
			selQuery.setCriteria(stateCri);
			DataObject dObj = NetFlowPersistenceRemote.getPersistence().get(selQuery);
			Iterator itr = dObj.getRows(spdTable);
			while(itr.hasNext()){
				Row row = (Row) itr.next();
				SpeedTestBean spdBean=new SpeedTestBean();
				// Each loaded bean is stored as SPD_ENABLED, because rows are selected by a STATE
				// criterion on SPD_ENABLED.
				spdBean.setSpdSensorproperties((Integer) row.get("SENSOR_ID"), SpeedTestBean.SPD_ENABLED, (String) row.get("DISPLAY_NAME"), (Integer) row.get("TIME_INTERVAL"));
				SpeedTestBean.addSPDProp(spdBean);
			}	
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the data table first and then records it in SpeedTest_MetaTable; if the metadata
	 * insert fails, the error is printed and the created table remains.
	 */
	private void createSpdTable(int sensorID){
		DBQueryUtil.getInstance().executeUpdate(getSPDTableCreateQry(sensorID), null);
		try {
			addTableIN_MetaTable(sensorID);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the DDL for SPEEDTEST_DATA_<sensorID>, for example SPEEDTEST_DATA_12 for ID 12.
	 * dbType 0 uses CREATE TABLE IF NOT EXISTS, and any other value first checks sysobjects for a
	 * user table of that name, so both forms can run again without error.
	 */
	private String getSPDTableCreateQry(int sensorID) {
		String createTblQry = null;
		String tableName = "SPEEDTEST_DATA_"+ sensorID;
		if (NetFlowUtil.dbType == 0) {
			createTblQry = "CREATE TABLE IF NOT EXISTS "
					+ tableName
					+ "( COLLECTION_TIME TIMESTAMP NOT NULL, DOWNLOAD_BPS BIGINT NOT NULL default '0', UPLOAD_BPS BIGINT NOT NULL default '0',DOWNLOAD_BYTES BIGINT NOT NULL default '0', UPLOAD_BYTES BIGINT NOT NULL default '0' , ISP CHAR(255) NOT NULL , LATENCY FLOAT NOT NULL,JITTER FLOAT NOT NULL, SERVER_HOST CHAR(255) NOT NULL , SERVER_IP CHAR(255) NOT NULL,SERVER_LOCATION CHAR(255) NOT NULL)";
		} else {
			createTblQry = "IF NOT EXISTS (select * from sysobjects where name='"
					+ tableName
					+ "' and xtype='U') "
					+ "CREATE TABLE "
					+ tableName
					+ "( COLLECTION_TIME  DATETIME NOT NULL, DOWNLOAD_BPS BIGINT NOT NULL default '0', UPLOAD_BPS BIGINT NOT NULL default '0',DOWNLOAD_BYTES BIGINT NOT NULL default '0', UPLOAD_BYTES BIGINT NOT NULL default '0',ISP CHAR(255) NOT NULL , LATENCY FLOAT NOT NULL,JITTER FLOAT NOT NULL, SERVER_HOST CHAR(255) NOT NULL , SERVER_IP CHAR(255) NOT NULL,SERVER_LOCATION CHAR(255) NOT NULL)";
		}
		return createTblQry;
	}
	
	private void addTableIN_MetaTable(int sensorID) throws DataAccessException{
		DataObject dobj = DataAccess.constructDataObject();
		Row flowRow = new Row("SpeedTest_MetaTable");
		// Columns are set by position: the first gets the sensor ID and the second the data table
		// name.
		flowRow.set(1,sensorID);
		flowRow.set(2,"SPEEDTEST_DATA_"+ sensorID);
		dobj.addRow(flowRow);
		DataAccess.add(dobj);
	}
	
	/**
	 * Takes the target sensor from the SENSOR_ID header and the values from request parameters; a
	 * missing or non-numeric header or numeric parameter throws, the error is printed, and nothing
	 * is inserted.
	 */
	public void addTableData(HttpServletRequest req) {
		try {
			DecimalFormat twoDigit = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
			StringBuilder qry = new StringBuilder();
			LinkedList whereCri = new LinkedList();
			
			// sensor id is parsed as a number so that the table name cannot carry SQL
			qry.append(" insert into ")
			.append("SPEEDTEST_DATA_"+Integer.parseInt(req.getHeader("SENSOR_ID")));
			
			qry.append(" (COLLECTION_TIME , DOWNLOAD_BPS, UPLOAD_BPS ,DOWNLOAD_BYTES, UPLOAD_BYTES , ISP , LATENCY , JITTER , SERVER_HOST, SERVER_IP,SERVER_LOCATION)");
			qry.append(" values ( ");
			
			// COLLECTION_TIME is a millisecond epoch value, passed through a Date before it
			// becomes a query timestamp.
			long milliSec = Long.parseLong(req.getParameter("COLLECTION_TIME"));
			Date result = new Date(milliSec);
			qry.append("?,?,?,?,?,?,?,?,?,?,?)");
			// Values are added in the same order as the column list above; the two must stay
			// aligned for the insert to work.
			whereCri.add(ReportDetailsUtil.getInstance().getQryTimeStamp(result.getTime()));
			whereCri.add(Long.parseLong(req.getParameter("DOWNLOAD_BPS")));
			whereCri.add(Long.parseLong(req.getParameter("UPLOAD_BPS")));
			whereCri.add(Long.parseLong(req.getParameter("DOWNLOAD_BYTES")));
			whereCri.add(Long.parseLong(req.getParameter("UPLOAD_BYTES")));
			whereCri.add(req.getParameter("ISP"));
			// Rounds to two decimals with a Locale.ROOT format, so the output always uses '.' and
			// parses back: 12.3456 becomes "12.35" and then 12.35f.
			whereCri.add(Float.parseFloat(twoDigit.format(Float.parseFloat(req.getParameter("LATENCY")))));
			whereCri.add(Float.parseFloat(twoDigit.format(Float.parseFloat(req.getParameter("JITTER")))));
			whereCri.add(req.getParameter("SERVER_HOST"));
			whereCri.add(req.getParameter("SERVER_IP"));
			whereCri.add(req.getParameter("SERVER_LOCATION"));
			logger.finer("speed test query = "+qry.toString());
			DBQueryUtil.getInstance().executeUpdate(qry.toString(), whereCri,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
