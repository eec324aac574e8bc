/*
 * Maps XML attribute strings to column values while data is loaded: FLAG and TAG become Integers,
 * all other columns become Longs parsed by NbaUtil.tolong, and the reverse mapping always returns
 * the fixed text "NOT_AVAILABLE".
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.util.NbaUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.DynamicValueHandler;
import com.adventnet.persistence.xml.DynamicValueHandlingException;

import java.util.Properties;

/**
 *
 * Dynamic Handler to set Default values in netflow conf table.
 *
 */
public class IpCtgyXmlToDBHandler implements DynamicValueHandler {	
	private DataObject dObj;
	
	public IpCtgyXmlToDBHandler() {
	}
	
	public DataObject get() {
		return dObj;
	}
	
	public void set(Object obj) {
		dObj = (DataObject) obj;		
	}
	
    public String getAttributeValue(String tableName, String columnName, Properties configuredDHVP, Object columnValue) throws DynamicValueHandlingException {
	    return "NOT_AVAILABLE";
    }
    
    public Object getColumnValue(String tableName, String columnName, Properties configuredDHVP, String columnValue) throws DynamicValueHandlingException {
	    // Only the exact, case-sensitive value "EXCL" yields 1; any other value, such as "excl",
	    // yields 0.
	    if (columnName.equals("FLAG")) {
	    	if (columnValue.equals("EXCL")) {
	    		return new Integer(1);
	    	}
	    	
	    	return new Integer(0);
	    }
	    
	    // TAG ignores the supplied value and always stores the RESERVED category.
	    if (columnName.equals("TAG")) {
	    	return new Integer(IpCtgyCatalog.RESERVED);
	    }
	    
	    return new Long(NbaUtil.tolong(columnValue));
    }
}
