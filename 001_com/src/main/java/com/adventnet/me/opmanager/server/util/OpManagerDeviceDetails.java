/*
 * Builds an XML snapshot of managed devices and also checks login credentials. getDeviceDetails
 * picks device names, either every row of OpManagerObject or the sources of alerts modified after
 * a cutoff. It looks each name up through TopoAPI and flattens it, with its latest alert message,
 * into one Properties per device. generateXMLFile turns a Vector of those Properties into a
 * "Devices" document and writes it to a stream. Failures are printed and swallowed, so callers see
 * null, an empty or partial vector, or false rather than an exception.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.calvodex.opmanager.server.adauthentication.WinDomainDiscoveryUtil;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OpManagerDeviceDetails{

	/**
	 * Returns an empty non-validating DOM whose root is "Devices"; if the builder cannot be
	 * created, the trace is printed and null is returned.
	 */
	private Document createDocument() {

		Document doc = null;

		try{
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory
					.newInstance();
			dbfactory.setValidating(false);

			DocumentBuilder builder = dbfactory.newDocumentBuilder();
			builder.setErrorHandler(new SAXErrorHandler());

			DOMImplementation impl = builder.getDOMImplementation();

			doc = impl.createDocument(null, "Devices", null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return doc;
	}

	/**
	 * Serialises from the root element rather than the Document node, indented and declared as
	 * ISO-8859-1; transform errors are printed, not thrown.
	 */
	private void saveDocument(Document doc, OutputStream out) {
		try {
			doc.getDoctype();
			TransformerFactory fac = TransformerFactory.newInstance();
			Transformer trans = fac.newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			DOMSource domSource = new DOMSource(doc.getDocumentElement());
			StreamResult result = new StreamResult(out);
			trans.transform(domSource, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each Properties is expected to carry the seven attribute keys below plus "Link", as produced
	 * by getDeviceDetails.
	 */
	public void generateXMLFile(Vector vec, OutputStream out) {

		// Attributes of Element <Device>

		String[] attrib = { "name", "displayName", "type", "category",
				"availabilityStatus", "healthStatus", "message" };
		Document doc = createDocument();
		Element root = doc.getDocumentElement();

		// A null or empty vector still writes a document with an empty Devices root.
		if (vec == null || vec.isEmpty()) {
			// do nothing
		} else {
			Enumeration en = vec.elements();

			while (en.hasMoreElements()) {
				Element e = doc.createElement("Device");
				Properties prop = (Properties) en.nextElement();

				for (int i = 0; i < attrib.length; i++) {
					e.setAttribute(attrib[i], prop.getProperty(attrib[i]));
				}

				// The link goes into a child element's text rather than an attribute.
				Element e1 = doc.createElement("Link");
				Node n = doc.createTextNode(prop.getProperty("Link"));
				e1.appendChild(n);
				e.appendChild(e1);
				root.appendChild(e);
			}
		}

		saveDocument(doc, out);
	}
	
	/**
	 * Returns null, not an empty vector, when no names are found; a value other than "All" that is
	 * not an integer makes parseInt throw NumberFormatException.
	 */
	public Vector getDeviceDetails(String val) {
		// val is "All" or a number of minutes to look back
		Vector deviceVec = new Vector();
		Vector moNamesVec = null;
		if (val.equals("All")) {
			moNamesVec = getAllMONames();
		} else {
			int min = Integer.parseInt(val);

			long currTime = System.currentTimeMillis();
			// The long literal keeps the product from overflowing int; e.g. "15" at time
			// 1,000,000,000 gives 1,000,000,000 - 900,000 = 999,100,000.
			long modTime = currTime - (min * 60000L);

			// Names come from joined Alert rows, so a device with two alerts modified after the
			// cutoff is listed, and emitted, twice.
			moNamesVec = getModifiedMONames(modTime + "");
		}
		if (moNamesVec == null || moNamesVec.isEmpty()) {
			return null;
		}
		Enumeration en = moNamesVec.elements();
		while (en.hasMoreElements()) {
			String nameOfTheMO = (String) en.nextElement();
			OpManagerObject obj = getMO(nameOfTheMO);

			Properties devProps = new Properties();
			devProps.setProperty("name", nameOfTheMO);
			devProps.setProperty("displayName", obj.getDisplayName());
			devProps.setProperty("type", obj.getType());
			devProps.setProperty("category", obj.getCategory());
			// The debounce count is inverted into a flag: 0 becomes "1" and any other value, e.g.
			// 3, becomes "0".
			int debCnt = obj.getDebounceCount();
			if (debCnt == 0) {
				debCnt = 1;
			} else {
				debCnt = 0;
			}

			devProps.setProperty("availabilityStatus", (debCnt) + "");
			int status = obj.getStatus();
			// Statuses 2 and 3 are both reported as 4; every other value passes through unchanged.
			if (status == 2 || status == 3) {
				status = 4;
			}
			devProps.setProperty("healthStatus", status + "");

			// This is null when the device has no alerts or AlertAPI is unavailable. Either case
			// is shown as a clear health message; a failed lookup shows its error instead.
			String lastAlarmMsg = getLastAlarm(nameOfTheMO);
			if (lastAlarmMsg == null) {
				lastAlarmMsg = "Health is Clear";
			}
			devProps.setProperty("message", lastAlarmMsg);
			devProps.setProperty("Link", "devices/objectdetails.do?name="
					+ nameOfTheMO + "&requestid=SNAPSHOT&printerFriendly=true");
			deviceVec.addElement(devProps);
		}
		return deviceVec;
	}

	/**
	 * On a query failure it returns whatever names were read before the error, possibly none.
	 */
	private Vector getAllMONames() {
		Vector vec = new Vector();
		String qry = "SELECT NAME FROM OpManagerObject";
		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = NmsUtil.relapi.getConnectionPool().getConnection()
					.createStatement();
			rs = stmt.executeQuery(qry);

			while (rs.next()) {
				String name = rs.getString(1);
				vec.addElement(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return vec;
	}

	/**
	 * timeVal is placed straight into the SQL text, so it must be the decimal millisecond string
	 * built by getDeviceDetails.
	 */
	private Vector getModifiedMONames(String timeVal) {
		Vector vec = new Vector();
		String qry = "select Alert.SOURCE from Alert, OpManagerObject where "
				+ "OpManagerObject.NAME=Alert.SOURCE and  MODTIME > " + timeVal;
		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = NmsUtil.relapi.getConnectionPool().getConnection()
					.createStatement();
			rs = stmt.executeQuery(qry);

			while (rs.next()) {
				String name = rs.getString(1);
				vec.addElement(name);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return vec;
	}

	/**
	 * Returns null when TopoAPI is unavailable, the name is unknown, or the lookup throws.
	 */
	private OpManagerObject getMO(String objName) {
		OpManagerObject obj = null;

		TopoAPI tApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		try {
			if (tApi == null) {
				return null;
			}
			obj = (OpManagerObject) tApi.getByName(objName);
			if (obj == null) {
				return null;
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Keeps the alert with the greatest modTime; because the comparison is strict, ties keep the
	 * earlier element, e.g. modTimes 50, 80, 80 pick the second.
	 */
	private String getLastAlarm(String source) {
		AlertAPI api = (AlertAPI) NmsUtil.getAPI("AlertAPI");

		if (api == null) {
			return null;
		}

		try {
			Properties matchingProperties = new Properties();
			matchingProperties.setProperty("source", source);

			Vector alarmsVector = api.getObjects("Alert", matchingProperties);
			if (alarmsVector == null || alarmsVector.size() <= 0) {
				return null;
			}
			int severity = 0;
			String message = "";

			Alert latestAlarm = (Alert) alarmsVector.elementAt(0);
			long modTime = latestAlarm.getModTime();

			for (Enumeration alms = alarmsVector.elements(); alms
					.hasMoreElements();) {
				Alert alert = (Alert) alms.nextElement();
				long nextModTime = alert.getModTime();

				if (nextModTime > modTime) {
					latestAlarm = alert;
					modTime = nextModTime;
				}
			}
			return latestAlarm.getMessage();
		} catch (Exception almEx) {
			almEx.printStackTrace();
			// The exception's text becomes the device's message instead of the clear-health
			// default.
			return String.valueOf(almEx);
		}
	}
	
	/**
	 * The literal domain "NULL" selects the local password check, while any other domain goes to
	 * Windows domain authentication. Any exception, including a null domainName, leaves the result
	 * false.
	 */
	public boolean checkUserNameAndPassword(String userName, String domainName, String passwd, String remoteHost){
		boolean allow = false;
		try{
			OpManagerPasswordDecoder opmPass = new OpManagerPasswordDecoder();
			System.out.println("username:"+userName);
			// Both user name and password arrive encrypted and are decrypted before either check.
			String decUserName = opmPass.decrypt(userName);
			String decPasswd = opmPass.decrypt(passwd);
			Properties userProps = new Properties();
			userProps.setProperty("hostname", remoteHost);
			if(domainName.equals("NULL")){				
				allow = PureServerUtilsFE.isPasswordCorrect(decUserName, domainName, decPasswd, userProps);
			}else{
				allow =  WinDomainDiscoveryUtil.getInstance().isAuthenticated(domainName, decUserName, decPasswd);				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return allow;
	}
}
