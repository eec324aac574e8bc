/*
 * Serializes routers and their interfaces into UTF-8 XML bytes. setRouterId loads a device list
 * from NetFlowDOBean, either for one router id or through the router-list call when the id is -1.
 * It hands that list to getXMLForRequest, which builds an NFA_DEVICES document with one ROUTER
 * element per entry and one IF_INFO element per interface, then writes it out with a default
 * Transformer. getInstance creates one shared instance on first use and keeps it in a static
 * field.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.utils.InterfaceBean;
import com.adventnet.netflow.utils.NetFlowDOBean;
import com.adventnet.netflow.utils.RouterBean;
import com.adventnet.netflow.utils.RouterInterfaceBean;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the XML description of the routers and their interfaces
 * for third party requests.
 */
public class ThirdPartyUtil
{
	/**
	 * Null until the first getInstance call, then reused by every later call.
	 */
	public static ThirdPartyUtil tpUtil = null;
	public static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	/**
	 * This method returns the instance of ThirdPartyUtil for
	 * using all methods in this class
	 *
	 * @return  ThirdPartyUtil the instance of this class
	 */
	public static ThirdPartyUtil getInstance()
	{
		if(tpUtil == null) {
			tpUtil = new ThirdPartyUtil();
		} 
		return tpUtil;
	}

	/**
	 * This method returns the instance of GenerateQuery
	 *
	 * @return  GenerateQuery the instance of GenerateQuery
	 */
	public GenerateQuery getQuery()
	{
		return GenerateQuery.getInstance();
	}
	
	/**
	 * rList must contain RouterInterfaceBean objects; an empty list yields only the bare
	 * NFA_DEVICES root element.
	 */
	public byte[] getXMLForRequest(Vector rList) {
		
		// create an empty xml document object		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		Document doc = null; //Document object for the DOM
		byte[] responseXml = null;
		try {
			db= dbf.newDocumentBuilder(); //documentBuilder
			doc = db.newDocument(); // create an empty Document
		} catch (Exception e) {
			e.printStackTrace();
		}

		// create the root element and add it to the document
		Element deviceElement = doc.createElement("NFA_DEVICES");
		
		for(int i=0;i<rList.size();i++) {
			Element rElement = doc.createElement("ROUTER");
			RouterInterfaceBean riBean = (RouterInterfaceBean)rList.get(i);
			RouterBean rBean= riBean.getRouterBean();
			Vector ifVect = riBean.getInterfaceVector();
			String rIP = rBean.getRouterIP();
			String rName = rBean.getRouterDisp();
			Element  routerInfoE=doc.createElement("ROUTER_INFO");			
			Element routerIPE=doc.createElement("ROUTER_IP");
			// Every value is written as a "value" attribute on its own element rather than as
			// element text.
			routerIPE.setAttribute("value",rIP);
			Element routerNameE=doc.createElement("ROUTER_NAME");
			routerNameE.setAttribute("value",rName);
			// The IP and name elements are appended directly to ROUTER, before the interface loop,
			// so they always precede the IF_INFO children.
			rElement.appendChild(routerIPE);
			rElement.appendChild(routerNameE);
			for(int j=0;j<ifVect.size();j++) {
				InterfaceBean iBean = (InterfaceBean)ifVect.get(j);
				String iName = iBean.getIntefaceDisp();
				// The interface index, id and state are integers rendered as decimal strings, for
				// example index 3 becomes "3".
				String snmpIn = Integer.toString(iBean.getInterfaceIndex()); 
				String ifID = Integer.toString(iBean.getInterfaceID()); 
				String iState = Integer.toString(iBean.getInterfaceState());
				Element ifElem = doc.createElement("IF_INFO");
				Element ifIDElem = doc.createElement("IF_ID");
				ifIDElem.setAttribute("value",ifID);
				Element ifName = doc.createElement("IF_NAME");
				ifName.setAttribute("value",iName);
				Element ifIndex = doc.createElement("IF_INDEX");
				ifIndex.setAttribute("value",snmpIn);
				// The children of IF_INFO always appear in the order IF_ID, IF_NAME, IF_INDEX,
				// IF_STATE.
				ifElem.appendChild(ifIDElem);
				ifElem.appendChild(ifName);
				ifElem.appendChild(ifIndex);
				Element ifStateElem = doc.createElement("IF_STATE");			
				ifStateElem.setAttribute("value",iState);
				ifElem.appendChild(ifStateElem);
				rElement.appendChild(ifElem);
				
			}
			deviceElement.appendChild(rElement);			
		}
		// The root is attached only after all routers have been added, and it is the document's
		// single top-level element.
		doc.appendChild(deviceElement);
		StringWriter xmlStrWri = new StringWriter();
		BufferedWriter xmlBuff = new BufferedWriter(xmlStrWri); 		
		
		try {
			// A Transformer created with no stylesheet copies the DOM unchanged into the writer.
			Transformer tf=TransformerFactory.newInstance().newTransformer();						 
			StreamResult stResult = new StreamResult(xmlBuff);
			tf.transform(new DOMSource(doc),stResult);
			// Flushing pushes buffered characters into the StringWriter; otherwise toString could
			// return truncated XML.
			xmlBuff.flush();	
			xmlBuff.close();		
			// Encoding as UTF-8 makes the array length a byte count, which can exceed the
			// character count for non-ASCII names.
			responseXml = xmlStrWri.toString().getBytes("UTF-8");			
			System.out.println("interface xml length is="+responseXml.length);
		} catch (Exception excep) {
			excep.printStackTrace();
		}finally {			
			nfLogger.finer("Constructed XML string is="+deviceElement);
			String responseXStr = new String(responseXml);
			try {
				if(xmlBuff != null) {
					xmlBuff.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseXml;
		}
	}
	
	public byte[] setRouterId(int rid)	{
		Vector rList = new Vector();
		// Any id other than -1 selects one device's list; -1 takes the router-list path with the
		// fixed arguments false and true.
		if(rid != -1) {
			rList = NetFlowDOBean.getInstance().getDeviceSpecificList(rid);
		} else {
			rList = NetFlowDOBean.getInstance().getRouterList(rid, false, true);
		}
		return getXMLForRequest(rList);
	}
}
