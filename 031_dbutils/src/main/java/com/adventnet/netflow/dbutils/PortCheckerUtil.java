/*
 * Loads a port bindings XML file into a DOM, reads or rewrites the port of a named service-config
 * element, and tests whether a port can be bound. parseXml must run first: it sets rootElement and
 * fileName, which getPort, changePort and writeToFile depend on, and changePort writes the edited
 * tree back to that same fileName. The NetFlow service keeps its ports as the text of an attribute
 * element under delegate-config, while other services use the port attribute of a binding element.
 * For that reason both getPort(String, boolean) and changePort branch on that service name.
 */
package com.adventnet.netflow.dbutils;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PortCheckerUtil {

	/**
	 * Null until parseXml succeeds, and set back to null when parsing fails; the lookups then
	 * return -1.
	 */
	Element rootElement = null;

	/**
	 * Target of writeToFile, which may be the fallback path rather than the path given to
	 * parseXml.
	 */
	String fileName = null;

	private static PortCheckerUtil pcUtil = null;

	/**
	 * Reset at the start of each writeToFile and read by changePort to report the outcome.
	 */
	private boolean writeFailed = false;

	public static PortCheckerUtil getInstance() {
		if (PortCheckerUtil.pcUtil == null)
			PortCheckerUtil.pcUtil = new PortCheckerUtil();
		return PortCheckerUtil.pcUtil;
	}

	public void parseXml(final String filePath) {
		try {
			this.fileName = filePath;
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			File portFile = new File(filePath);
			// A missing path is replaced by server/default/conf/sample-bindings.xml under the
			// parent of java.home.
			if (!portFile.exists()) {
				final String home = System.getProperty("java.home");
				this.fileName = home + File.separator + ".." + File.separator + "server" + File.separator + "default" + File.separator + "conf" + File.separator
						+ "sample-bindings.xml";
				portFile = new File(this.fileName);
			}

			final Document document = factory.newDocumentBuilder().parse(portFile);
			this.rootElement = document.getDocumentElement();
		} catch (final Exception e) {
			this.rootElement = null;
			e.printStackTrace();
			System.out.println(" Error reading/parsing file " + filePath);
		}
	}

	/**
	 * Returns the port text of the first service-config whose name matches case-insensitively, or
	 * "-1" when nothing is loaded or nothing matches. For the NetFlow service this is the text of
	 * the first attribute under its first delegate-config, possibly a comma-separated list; for
	 * other services it is the port attribute of the first binding. The NetFlow branch also needs
	 * an exact-case name, so a name differing only in case takes the binding path.
	 */
	public String getPort(final String serviceName, final boolean flag) {
		if (this.rootElement == null)
			return "-1";
		final NodeList nlist = this.rootElement.getElementsByTagName("service-config");

		for (int j = 0; j < nlist.getLength(); j++) {
			final Node nl = nlist.item(j);

			final String nodeName = ((Element) nl).getAttribute("name");
			if ((nodeName.equalsIgnoreCase(serviceName)) && nodeName.equals("user:service=NetFlowService,name=NetFlow")) {
				final NodeList delList = ((Element) nl).getElementsByTagName("delegate-config");
				final Element e = (Element) delList.item(0);
				final NodeList portList = e.getElementsByTagName("attribute");
				final Node portElement = portList.item(0);
				final String portValue = portElement.getTextContent();
				return portValue;
			} else if (nodeName.equalsIgnoreCase(serviceName)) {
				final NodeList portList = ((Element) nl).getElementsByTagName("binding");
				final Element portElement = (Element) portList.item(0);
				final String portValue = portElement.getAttribute("port");
				return portValue;
			}
		}
		return "-1";
	}

	/**
	 * Same lookup, but it always reads the binding element and parses it, so a non-numeric port
	 * attribute throws NumberFormatException.
	 */
	public int getPort(final String serviceName) {
		if (this.rootElement == null)
			return -1;
		final NodeList nlist = this.rootElement.getElementsByTagName("service-config");

		for (int j = 0; j < nlist.getLength(); j++) {
			final Node nl = nlist.item(j);

			final String nodeName = ((Element) nl).getAttribute("name");

			if (nodeName.equalsIgnoreCase(serviceName)) {
				final NodeList portList = ((Element) nl).getElementsByTagName("binding");

				final Element portElement = (Element) portList.item(0);
				final String portValue = portElement.getAttribute("port");
				return Integer.parseInt(portValue);
			}
		}
		return -1;
	}

	/**
	 * Keys of p are matched exactly against service-config names, and each value replaces the
	 * stored port text unchanged. Returns true only if some element changed and the rewrite of
	 * fileName succeeded. With no match, the file is left untouched. Needs rootElement set by a
	 * successful parseXml.
	 */
	public synchronized boolean changePort(final Properties p) {
		boolean result = false;
		final NodeList nlist = this.rootElement.getElementsByTagName("service-config");

		for (int j = 0; j < nlist.getLength(); j++) {
			final Node nl = nlist.item(j);

			final String nodeName = ((Element) nl).getAttribute("name");
			if (p.getProperty(nodeName) != null && nodeName.equals("user:service=NetFlowService,name=NetFlow")) {
				final NodeList portList = ((Element) nl).getElementsByTagName("delegate-config");
				final Element portElement = (Element) portList.item(0);
				final NodeList portValueList = portElement.getElementsByTagName("attribute");
				final Node portValue = portValueList.item(0);

				final String newWebPort = p.getProperty(nodeName);
				if (newWebPort != null) {
					portValue.setTextContent(newWebPort);
					result = true;
				}
			} else if (p.getProperty(nodeName) != null) {
				final NodeList portList = ((Element) nl).getElementsByTagName("binding");
				final Element portElement = (Element) portList.item(0);
				final String portValue = portElement.getAttribute("port");

				final String newWebPort = p.getProperty(nodeName);
				if (newWebPort != null) {
					portElement.setAttribute("port", newWebPort);
					result = true;
				}
			}
		}
		if (result) {
			writeToFile();
			result = !this.writeFailed;
		}
		return result;
	}

	/**
	 * Probes a port by binding a ServerSocket (TCP) or DatagramSocket (UDP) on it and closing it
	 * at once. Any exception, whether the port is in use, outside 0 to 65535 or not permitted, is
	 * reported as occupied. Negative numbers are rejected before a socket is made, which is how
	 * the "-1" from getPort counts as unavailable.
	 */
	public boolean checkPortAvailability(final int portNum, final boolean tcp) {
		if (portNum < 0)
			return false;
		try {
			if (tcp) {
				final ServerSocket sock = new ServerSocket(portNum);
				sock.close();
			} else {
				final DatagramSocket ds = new DatagramSocket(portNum);
				ds.close();
			}
			return true;
		} catch (final Exception ex) {
			System.out.println("Port " + portNum + " occupied");
			return false;
		}
	}

	private void writeToFile() {
		FileWriter writer = null;
		this.writeFailed = false;
		try {
			final TransformerFactory fac = TransformerFactory.newInstance();
			final Transformer trans = fac.newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			final DOMSource domSource = new DOMSource(this.rootElement);
			// Serializes the root element with indentation and replaces the whole content of
			// fileName.
			writer = new FileWriter(new File(this.fileName));
			final StreamResult streamResult = new StreamResult(writer);
			trans.transform(domSource, streamResult);
		} catch (final Exception ex) {
			this.writeFailed = true;
			System.err.println("Exception while writing file " + ex);
			ex.printStackTrace();
		} finally {
			// A flush or close error also marks the write as failed, because buffered content may
			// not have reached the file.
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			} catch (final Exception e) {
				this.writeFailed = true;
				System.err.println("Exception while closing file writer " + e);
				e.printStackTrace();
			}
		}
	}

}
