/*
 * Backs a Struts dynamic form for an IP SLA monitor: every value lives in the DynaValidatorForm
 * property map and is read and written by name through get and set. setSourceInterfaceList runs a
 * database lookup for one device and stores the resulting choices under sourceInterfaceList; until
 * it runs, getSourceInterfaceList returns whatever the form already holds. setProperties and
 * getProperties copy the same fixed set of monitor settings between a Properties object and the
 * form, one in each direction.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

import org.apache.struts.validator.DynaValidatorForm;

public class IPSLAMonitorBean extends DynaValidatorForm
{
	public void setDeviceName(String deviceName)
	{
		set("deviceName" , deviceName);
	}

	public String getDeviceName()
	{
		return (String)get("deviceName");

	}
	
    /**
     * Loads the choices for deviceName, stores them in the form and returns the same array, so a
     * caller can use the list without a second get.
     */
    public String[] setSourceInterfaceList(String deviceName) {
       String[] sourceInterfaceList = getSrcInterfaceList(deviceName);
       set("sourceInterfaceList", sourceInterfaceList);
       return sourceInterfaceList;
    }
    
    public String[] getSourceInterfaceList() {
        return (String[]) get("sourceInterfaceList");
    }

    /**
     * Builds the source interface choices. "any" is always the first entry, followed by each
     * non-empty LINK_NAME of the device's interfaces with STATE 0 and a non-zero INTERFACE_INDEX.
     * If the lookup fails, the error is printed and the list built so far is returned, so the
     * result is never empty. For example, two matching links give a three-element array.
     */
    private String[] getSrcInterfaceList(String deviceName) {
        Vector sourceList = new Vector();
        sourceList.addElement("any");
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
        conn = RelationalAPI.getInstance().getConnection();
        // deviceName is bound as the ROUTER_ID parameter. INTERFACE_ID is selected, but only
        // column 1 is read below.
        String sqlQuery =   "select LINK_NAME, INTERFACE_ID from NetFlow_Interface where ROUTER_ID = ?"+
        " and STATE = 0 and INTERFACE_INDEX != 0";
        stmt = conn.prepareStatement(sqlQuery);
        stmt.setString(1, deviceName);
        
        rs = stmt.executeQuery();
        
        while (rs.next()) {
            String sourceIp = rs.getString(1);
            if ((sourceIp == null) || sourceIp.equals("")) continue;            
            sourceList.addElement(sourceIp);
        }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Resources are closed in reverse order of opening. Each is checked for null
                // because the try block may have failed before it was created.
                if (rs != null) {rs.close();}
                if (stmt != null) {stmt.close();}
                if (conn != null) {conn.close();}
            } catch (Exception ae) {
                ae.printStackTrace();
            }
        }

        // Copies the Vector into a String[] of the same size, keeping the order, so "any" stays at
        // index 0.
        String[] srcIfcList = new String[sourceList.size()];
        for (int i = 0; i < sourceList.size(); i++) {
            srcIfcList[i] = (String) sourceList.elementAt(i);
        }
        return srcIfcList;
    }
	
	/**
	 * Copies each setting named here from prop into the form property of the same name; a key
	 * missing from prop is set as null. Every name must be a property declared for this dynamic
	 * form.
	 */
	public void setProperties(Properties prop)
	{

		set("collectorName" , prop.getProperty("collectorName" , null));
		set("description" , prop.getProperty("description" , null));
		set("targetIp" , prop.getProperty("targetIp" , null));
		set("echoPayLoad" , prop.getProperty("echoPayLoad" , null));
		set("pollInterval" , prop.getProperty("pollInterval" , null));
		set("timeoutVal" , prop.getProperty("timeoutVal" , null));
		set("sourceInterface" , prop.getProperty("sourceInterface" , null));
		set("echoQosSettings" , prop.getProperty("echoQosSettings" , null));
		set("enableEchoQosSettings" , prop.getProperty("enableEchoQosSettings" , null));
		set("risingThreshold" , prop.getProperty("risingThreshold" , null));
		set("fallingThreshold" , prop.getProperty("fallingThreshold" , null));
		set("thresholdType" , prop.getProperty("thresholdType" , null));
		set("consecutiveValue" , prop.getProperty("consecutiveValue" , null));
		set("averageValue" , prop.getProperty("averageValue" , null));
		set("xValue" , prop.getProperty("xValue" , null));
		set("yValue" , prop.getProperty("yValue" , null));
		set("pathEchoPayLoad" , prop.getProperty("pathEchoPayLoad" , null));
		set("pathEchoQosSettings" , prop.getProperty("pathEchoQosSettings" , null));
		set("enablePathEchoQosSettings" , prop.getProperty("enablePathEchoQosSettings" , null));
		set("maxPaths" , prop.getProperty("maxPaths" , null));
		set("maxHops" , prop.getProperty("maxHops" , null));
		set("scheduleType" , prop.getProperty("scheduleType" , null));
		set("startDate" , prop.getProperty("startDate" , null));
		set("startHour" , prop.getProperty("startHour" , null));
		set("startMin" , prop.getProperty("startMin" , null));
		set("endTimeType" , prop.getProperty("endTimeType" , null));
		set("endDate" , prop.getProperty("endDate" , null));
		set("endHour" , prop.getProperty("endHour" , null));
		set("endMin" , prop.getProperty("endMin" , null));
	}

	/**
	 * Builds a new Properties from the same keys that setProperties reads. Properties is a
	 * Hashtable, so put throws NullPointerException for a null value: every one of these form
	 * fields must hold a value before this is called.
	 */
	public Properties getProperties()
	{
	    Properties prop = new Properties();
	    prop.put("collectorName" ,get("collectorName"));
	    prop.put("description" , get("description"));
	    prop.put("targetIp" , get("targetIp"));
	    prop.put("echoPayLoad" , get("echoPayLoad"));
	    prop.put("pollInterval" , get("pollInterval"));
	    prop.put("timeoutVal" , get("timeoutVal"));
	    prop.put("sourceInterface" , get("sourceInterface"));
	    prop.put("echoQosSettings" , get("echoQosSettings"));
	    prop.put("enableEchoQosSettings" , get("enableEchoQosSettings"));
	    prop.put("risingThreshold" , get("risingThreshold"));
	    prop.put("fallingThreshold" , get("fallingThreshold"));
	    prop.put("thresholdType" ,get("thresholdType"));
	    prop.put("consecutiveValue" , get("consecutiveValue"));
	    prop.put("averageValue" , get("averageValue"));
	    prop.put("xValue" , get("xValue"));
	    prop.put("yValue" , get("yValue"));
	    prop.put("pathEchoPayLoad" ,get("pathEchoPayLoad"));
	    prop.put("pathEchoQosSettings" , get("pathEchoQosSettings"));
	    prop.put("enablePathEchoQosSettings" , get("enablePathEchoQosSettings"));
	    prop.put("maxPaths" , get("maxPaths"));
	    prop.put("maxHops" , get("maxHops"));
	    prop.put("scheduleType" ,get("scheduleType"));
	    prop.put("startDate" ,get("startDate"));
	    prop.put("startHour" , get("startHour"));
	    prop.put("startMin" , get("startMin"));
	    prop.put("endTimeType" , get("endTimeType"));
	    prop.put("endDate" , get("endDate"));
	    prop.put("endHour" , get("endHour"));
	    prop.put("endMin" , get("endMin"));
    	return prop;
	}
}
