/*
 * Holds the settings and data rows of one report table and packs them into an attribute map for
 * rendering. Each row is a map, and columnKeys, colStatusKeys, columnNames and columnUnits are
 * parallel arrays indexed by column. getAttributes projects the rows into arrays in column order,
 * with timestamps shifted into the table's time zone. It also builds per-row status strings and
 * collects the monitor ids from PROBE_ID. columnKeys must be set before getAttributes runs,
 * because filterData reads its length.
 */
package com.adventnet.netflow.ipsla.reports;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class IpslaReportTableObject {

	public String title = "";
	public String subTitle = "";
	public String[] columnNames = null;
	public int[] columnWidths=null;
	public List data = new ArrayList(2);
	public String[] parentColHeaders = null; 
	public String[] parentColWidth = null;
	public String[] columnUnits = null;
	public String[] columnKeys = null;
	public String[] colStatusKeys = null;
	public String reportId = null;
	/**
	 * Starts as the JVM default zone, and filterData formats timestamps in it.
	 */
	public String timeZone = TimeZone.getDefault ().getID ();
	
	/**
	 * The id becomes reportId, which getAttributes adds to its map.
	 */
	public IpslaReportTableObject(List dataSet, String id){
		this.reportId = id;
		this.setData(dataSet);
		init();
	}
	
	/*
	 * Creates a table without data.
	 */
	public IpslaReportTableObject(){
		init();
	}
	
	/**
	 * Noop init.
	 * To be overriden by subclasses.
	 */
	public void init() {
	}

	public void setData(List list) {
		this.data = list;
	}
	
	public void setTimeZone (String timeZone) {
		this.timeZone = timeZone;
	}
	
	public String getTimeZone () {
		return this.timeZone;
	}
	
	/**
	 * Turns each row map into an Object array in columnKeys order, and a key missing from a row
	 * gives null in that cell.
	 */
	public List filterData(List list){
		List rows = new ArrayList (2);
		int size = list.size();
		int noOfCols = this.columnKeys.length;
        // Timestamps are formatted in the table's zone, then parsed back by Timestamp.valueOf in
        // the JVM zone, so the shown clock time matches the table zone. For example, 10:00 UTC
        // with a table zone of UTC+5:30 and a JVM in UTC becomes 15:30. Fractions of a second are
        // dropped, because the pattern stops at seconds.
        SimpleDateFormat disp = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        disp.setTimeZone (TimeZone.getTimeZone (this.timeZone));
		for(int i=0;i<size;i++){
			Map prop = (Map)list.get(i);
			Map columnProps = new HashMap();
			Object objArr []= new Object[noOfCols];
			for(int j=0;j<noOfCols;j++){
				Object obj = prop.get(this.columnKeys[j]);
				// Shift timestamps into the table's time zone
				if (obj instanceof Timestamp) {
					String timeVal = disp.format ((Timestamp)obj);
					obj = Timestamp.valueOf (timeVal);
				}
				objArr[j] = obj;
			}
			rows.add(objArr);
		}
		return rows;
	}
	
	/**
	 * Returns null as soon as any row lacks PROBE_ID, and getAttributes then omits monitorIdArr.
	 * Empty data gives an empty array, which is still added.
	 */
	public String [] getMonitorIdArray(){
		int size=this.data.size();
		String monitorIdArr[] = new String[size];
		for(int i=0;i<size;i++){
			Map prop = (Map)this.data.get(i);
			Object id = prop.get ("PROBE_ID");
			if(id==null){return null;}
			monitorIdArr[i]= id + "";
		}
		return monitorIdArr;
	}
	
	/**
	 * Returns one string array per row, aligned with columnKeys. If either key array is null or
	 * their lengths differ, no rows are returned. A missing or null status becomes an empty
	 * string.
	 */
	public Object[] getColumnStatus(){
		List rows = new ArrayList (2);
		int size=this.data.size();
		if(this.columnKeys==null||this.colStatusKeys==null){
			return rows.toArray ();
		}
		int noOfCols = this.columnKeys.length;
		int colStatusKeySize = this.colStatusKeys.length;
		if(noOfCols!=colStatusKeySize){
			return rows.toArray ();
		}
		for(int i=0;i<size;i++){
			Map prop = (Map)this.data.get(i);
			Map row = new HashMap();
			String[] statusArr = new String[noOfCols];
			for(int j=0;j<noOfCols;j++){
				String key = this.colStatusKeys[j];
				Object status = prop.get(this.colStatusKeys[j]);
				if(status==null){
					status="";
				}
				statusArr[j] = status + "";
			}
			rows.add(statusArr);
		}
		return rows.toArray ();
	}

	/**
	 * Collects the attributes of the table
	 * @return Map containing the attributes of the table object
	 */
	public Map getAttributes(){
		Map table_attributes = new HashMap ();
		table_attributes.put ("title", this.title);
		if (this.reportId != null) {
			table_attributes.put ("reportId", this.reportId);
		}
		table_attributes.put ("subTitle",this.subTitle);
		table_attributes.put ("parentColHeaders",getParentColumnHeaders());
		table_attributes.put ("columnNames",this.columnNames);
		table_attributes.put ("columnUnits",this.columnUnits);
		table_attributes.put ("columnStatus", getColumnStatus());
		table_attributes.put("columnWidths",this.columnWidths);
		
		// A null result means at least one row had no PROBE_ID.
		String[] monitorIdArr = getMonitorIdArray();
		if(monitorIdArr!=null){
			table_attributes.put("monitorIdArr", monitorIdArr);
		}
		
		table_attributes.put ("dataset", filterData(this.data));
		return table_attributes;
	}
	
	/**
	 * @param columnTitles
	 */
	public void setColumnTitles(String[] columnTitles) {
		this.columnNames = columnTitles;
	}

	/**
	 * @param dataTypes
	 */
	public void setColumnUnits(String[] dataTypes) {
		this.columnUnits = dataTypes;
	}
	public List getParentColumnHeaders(){
		List parentHeaders=new ArrayList();
		if(this.parentColHeaders!=null){
			int parentColSize =this.parentColHeaders.length;
			for(int k=0;k<parentColSize;k++){
				Map headerProp = new HashMap();
				headerProp.put("col_title",this.parentColHeaders[k]);
				// parentColWidth must be at least as long as parentColHeaders, because it is read
				// at the same index.
				headerProp.put("col_width",this.parentColWidth[k]);
				parentHeaders.add(headerProp);
			}
		}
		return parentHeaders;
		
	}
	
	public String[] getColumnTitles(){
		return this.columnNames;
	}
}
