/*
 * Loads a device-type-to-OID table from the hardware info XML into a static map, then uses that
 * map to read a device's software version and serial number over SNMP and save them as hardware
 * details. readOIDsFromXML has to run before fetchHardwareInfo, because fetchHardwareInfo does
 * nothing for a type that is not in the map. The SNMP reply keeps the order of the OID pair, so
 * index 0 is the software version and index 1 is the serial number.
 */
package com.calvodex.opmanager.hardwaremonitoring.util;

import com.adventnet.me.opmanager.server.util.OIDDataUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.snmp.beans.SnmpTarget;

import java.io.File;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HardwareInformation {
    /**
     * Static and never cleared, so every instance shares it and each load only adds or overwrites
     * entries keyed by device type name.
     */
    public static HashMap<String,String[]> hardwareTypeVsOIDMap = new HashMap<String,String[]>();
    
    public HashMap readOIDsFromXML() {
    	try {
    		File coords = new File(FileConstants.HWINFO_XML);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
			Document document = docBuilder.parse(coords);
			document.getDocumentElement().normalize();
			NodeList nodeList = document.getElementsByTagName("Hardware");
			for(int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String deviceType = element.getAttribute("deviceTypeName");
                    // Only the first SoftwareVersion and SerialNumber child is read; if either is
                    // missing, item(0) is null, the exception ends the loop, and the types already
                    // put stay in the map.
                    String softwareVersion = element.getElementsByTagName("SoftwareVersion").item(0).getTextContent();
                    String serialNumber = element.getElementsByTagName("SerialNumber").item(0).getTextContent();
                    String[] hardwareOIDs = {softwareVersion,serialNumber};
                    // A repeated deviceTypeName replaces the earlier OID pair.
                    hardwareTypeVsOIDMap.put(deviceType, hardwareOIDs);
                }
            }
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
		// Returned even after a failure, so callers may get a partial or empty map.
		return hardwareTypeVsOIDMap;
    	
    }
    
    public void fetchHardwareInfo(ManagedObject managedObject){
    	try {
    		String deviceType = managedObject.getType();
        	if (hardwareTypeVsOIDMap.containsKey(deviceType)) {
        		// The component table is populated before the SNMP read, so this step runs even
        		// when the read returns nothing.
        		HardwareSensorUtil.populateHardwareComponentTable(managedObject, "Added");
        		String[] hardwareInfoOID = hardwareTypeVsOIDMap.get(deviceType);
        		String vendorname = OIDDataUtil.getInstance().getVendorName(managedObject.getName());
        		// A managed object that is not an SnmpNode throws here and ends in the logged
        		// catch below.
        		SnmpNode node = (SnmpNode)managedObject;
        		String[] response = getSnmpValues(node , hardwareInfoOID);
        		if (response != null) {
        			HashMap hardwareInfoMap = new HashMap();
        			hardwareInfoMap.put("HW_MANUFACTURER", vendorname);
        			hardwareInfoMap.put("HW_MODEL", deviceType);
        			// Fields this reader has no source for are stored as null.
        			hardwareInfoMap.put("HW_ARCHITECTURE", null);
        			hardwareInfoMap.put("HW_SERVICETAG", null);
        			hardwareInfoMap.put("HW_SERIALNUMBER", response[1]);
        			hardwareInfoMap.put("HW_UUID", null);
        			hardwareInfoMap.put("HW_OS", null);
        			hardwareInfoMap.put("HW_OSVERSION", response[0]);
        			Timestamp st = new Timestamp(System.currentTimeMillis());
        			hardwareInfoMap.put("LAST_UPDATED_TIME", st);
        			long moid = managedObject.getMoID();
        			hardwareInfoMap.put("MOID", new Long(moid));
        			HardwareSensorUtil.addOrUpdateHardwareInfo(hardwareInfoMap);
        		}
        	}
    	
    	}catch(Exception ex) {
    		OpManagerLogger.printErr(1, "Error while fetching hardware information for the device : "+managedObject.getDisplayName(),ex);
    	}
    	
    }
    
    private String[] getSnmpValues(SnmpNode nd, String[] oids) throws Exception {
        String host = nd.getIpAddress();
        int port = nd.getSnmpport();
        String community = nd.getCommunity();
        String version = nd.getVersion();
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(host);
        target.setTimeout(nd.getSnmpTimeout());
        target.setRetries(nd.getSnmpRetries());
        target.setTargetPort(port);
        target.setCommunity(community);
        // A null version throws here and the exception reaches the caller's catch; "v2" maps to 1,
        // "v3" maps to 3 with the user name as principal plus the context name, and any other
        // text, such as "v1", falls back to 0.
        if (version.equalsIgnoreCase("v2")) {
            target.setSnmpVersion(1);  
        } else if(version.equalsIgnoreCase("v3")) {
            target.setSnmpVersion(3);
            target.setPrincipal(nd.getUserName());
            target.setContextName(nd.getContextName());
        } else {
            target.setSnmpVersion(0);
        }
        target.setObjectIDList(oids);   
        String[] response = null;     
        response =  target.snmpGetList();
        target.releaseResources();
        // A null reply is logged with the target's error text and returned, so fetchHardwareInfo
        // stores nothing.
        if(response == null){
        	OpManagerLogger.printErr(1,"[Hardware Monitoring] Error while doing deep discovery of device  : "+nd.getName()+". Error : "+target.getErrorString(),null);
        }

        return response;
    }

}
