/*
 * Loads grid column definitions from NetFlowGridColumnDetails.xml under the server home's
 * conf/netflow directory into a static map keyed by grid name, once, when the singleton is first
 * requested. Each element child of the root becomes one grid, and each of its element children
 * becomes a parameter that parseNode converts recursively according to its nodeType attribute.
 * Lookups hand out a deep copy made through serialization. Parse errors are logged, and any grids
 * stored before the failure remain available.
 */
package com.adventnet.netflow.utils;

import com.adventnet.me.itom.framework.ITOMObjectInputStream;
import com.adventnet.me.opmanager.server.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NetFlowGridColumnDetails {
	
	/**
	 * Volatile so the unsynchronized first check in getInstance sees a fully constructed instance.
	 */
	private static volatile NetFlowGridColumnDetails instance = null;
	/**
	 * Filled only by the constructor and afterwards only read by the lookup methods.
	 */
	private static HashMap<String, Map> nfaGridDetailsMap = null;
    private static Logger nfaLogger = Logger.getLogger("com.adventnet.netflow");
	
	private NetFlowGridColumnDetails(){
		nfaGridDetailsMap = new HashMap<String, Map>();
		nfaInitGridColumnDetails();
	}
	
	/**
	 * Double-checked locking: the fast path skips synchronization, and the second null check
	 * inside the lock stops two threads that both saw null from building two instances and parsing
	 * the file twice.
	 */
	public static NetFlowGridColumnDetails getInstance(){
		if (instance != null) {
			return instance;
		}
		synchronized (NetFlowGridColumnDetails.class) {
			if (instance == null) {
				instance = new NetFlowGridColumnDetails();
			}
		}
		return instance;
	}
	
	private void nfaInitGridColumnDetails()  {
		try {
			// If the server.home property is unset, string concatenation makes the path start with
			// the text null.
			String filePath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "NetFlowGridColumnDetails.xml";
			DocumentBuilder builder = XmlUtil.getSafeDocumentBuilder();
			Document document = builder.newDocument();
			document = XmlUtil.parseXML(filePath);
			NodeList nodeList = document.getDocumentElement().getChildNodes();
			// Text nodes such as indentation whitespace, and comments, are skipped by the Element
			// check.
			for (int i=0;i<nodeList.getLength();i++) {
				Node node = nodeList.item(i);
				if(node instanceof Element) {

					Map gridParams = new HashMap<String,Object>();
					NamedNodeMap gridAttr = node.getAttributes();
					// A grid element without a name attribute is stored under the null key, and a
					// later grid with the same name replaces the earlier one.
					String gridName = getAttributeValue(gridAttr,"name");
					NodeList gridChildren = node.getChildNodes();
					for(int j=0; j<gridChildren.getLength(); j++ ){
						Node cNode = gridChildren.item(j);
						if(cNode instanceof Element){
							String param = cNode.getNodeName();
							// Repeated parameter tags inside one grid overwrite each other, so the
							// last one wins.
							gridParams.put(param,parseNode(cNode));
						}
					}
					nfaGridDetailsMap.put(gridName,gridParams);
				}
			}
		} catch (Exception e) {
			// An exception stops the loop, so grids after the failing point are absent and
			// getGridDetails returns null for them.
			nfaLogger.log( Level.SEVERE, "Error while parsing NetFlowGridColumnDetails.xml", e);
		}
	}

	// Converts an element according to its "nodeType" attribute: text, attribute map, child map or child list.
	private Object parseNode(Node cNode) {
		NamedNodeMap attrs = cNode.getAttributes();
		String nodeType = getAttributeValue(attrs, "nodeType");
		// Example: a columns element with nodeType="list" holding one col element with
		// nodeType="object", id="a" and width="10" yields a list containing one map {id=a,
		// width=10}.
		if( "value".equalsIgnoreCase(nodeType) ) {
			return cNode.getTextContent();
		} else if( "object".equalsIgnoreCase(nodeType) ) {
			Map map = new HashMap<String,String>();
			for (int i=0;i<attrs.getLength();i++) {
				Node node = attrs.item(i);
				// The nodeType marker is left out so the map holds only the data attributes.
				if(!"nodeType".equalsIgnoreCase(node.getNodeName())) {
					map.put(node.getNodeName(), node.getNodeValue());
				}
			}
			return map;
		} else if( "multiple".equalsIgnoreCase(nodeType) ) {
			Map map = new HashMap<String,Object>();
			NodeList gridChildren = cNode.getChildNodes();
			for(int j=0; j<gridChildren.getLength(); j++ ){
				Node mNode = gridChildren.item(j);
				if(mNode instanceof Element){
					String param = mNode.getNodeName();
					map.put(param,parseNode(mNode));
				}
			}
			return map;
		} else if( "list".equalsIgnoreCase(nodeType) ){
			List map = new ArrayList<Object>();
			NodeList gridChildren = cNode.getChildNodes();
			for(int j=0; j<gridChildren.getLength(); j++ ){
				Node mNode = gridChildren.item(j);
				if(mNode instanceof Element){
					map.add(parseNode(mNode));
				}
			}
			return map;
		}
		// A missing or unrecognized nodeType is treated like "value".
		return cNode.getTextContent();
	}

	private String getAttributeValue(NamedNodeMap map, String attributeName){
		Node node = map.getNamedItem(attributeName);
		if(node != null)
			return node.getNodeValue();
		else
			return null;
	}
	
	public boolean isGridDetailsAvailable(String gridName){
		return nfaGridDetailsMap.containsKey(gridName);
	}
	
	/**
	 * Returns null both for an unknown grid and when copying fails.
	 */
	public Map getGridDetails(String gridName){
		if(isGridDetailsAvailable(gridName)){
			return (Map)getClone(nfaGridDetailsMap.get(gridName));
		}else{
			return null;
		}
	}
	
    // Deep copy through serialization, so callers cannot modify the cached details.
    public static Object getClone(Object object) {
        ByteArrayInputStream arrInputStream = null;
        ByteArrayOutputStream arrOutputStream = null;
        ITOMObjectInputStream objInputStream = null;
        ObjectOutputStream objOutputStream = null;
        try {
            arrOutputStream = new ByteArrayOutputStream();
            objOutputStream = new ObjectOutputStream(arrOutputStream);
            // Every nested value must be serializable; the parser stores only strings, hash maps
            // and array lists.
            objOutputStream.writeObject(object);
            arrInputStream = new ByteArrayInputStream(arrOutputStream.toByteArray());
            objInputStream = new ITOMObjectInputStream(arrInputStream);
            return objInputStream.readObject();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (arrInputStream != null) {
                    arrInputStream.close();
                }
                if (arrOutputStream != null) {
                    arrOutputStream.close();
                }
                if (objInputStream != null) {
                    objInputStream.close();
                }
                if (objOutputStream != null) {
                    objOutputStream.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // Reached only after an exception in the try block.
        return null;
    }

}
