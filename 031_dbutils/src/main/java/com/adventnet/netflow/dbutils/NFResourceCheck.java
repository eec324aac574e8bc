/*
 * Checks, before the server starts, whether the web server TCP port and each NetFlow listener UDP
 * port in a port bindings file are free, and lets the user replace busy ones. main first copies
 * connector settings from server.xml into nfa.properties. It then loads the bindings file through
 * the shared pcUtil, probes every port, collects accepted replacements keyed by service name and
 * hands them to changePort, which rewrites the bindings file. A refusal, a read error or a clash
 * on both services ends the process with status 1.
 */
package com.adventnet.netflow.dbutils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NFResourceCheck {
	private static final String WEB_SERVICE_NAME = "jboss.web:service=WebServer";
	private static final String NETFLOW_SERVICE_NAME = "user:service=NetFlowService,name=NetFlow";
	private static PortCheckerUtil pcUtil = null;

	/**
	 * Expects exactly one argument, the bindings file path. PortCheckerUtil falls back to
	 * sample-bindings.xml when that path does not exist.
	 */
	public static void main(final String[] args) {
		if (args.length != 1) {
			System.out.println(" Sample binding file path not given");
			System.exit(1);
		}
		NFResourceCheck.parseServerxml();

		NFResourceCheck.pcUtil = new PortCheckerUtil();
		NFResourceCheck.pcUtil.parseXml(args[0]);

		// If the bindings file could not be parsed, both lookups return "-1".
		// checkPortAvailability rejects negative ports, so webFail and the first nfFail are both
		// true and the run stops with the "occupied" message.
		final int webport = Integer.parseInt(NFResourceCheck.pcUtil.getPort(NFResourceCheck.WEB_SERVICE_NAME, false));
		final String nfports = NFResourceCheck.pcUtil.getPort(NFResourceCheck.NETFLOW_SERVICE_NAME, false);
		// The NetFlow entry may list several ports, such as "9996,9997", and each is probed as UDP
		// while the web port is probed as TCP.
		final String[] nfport = nfports.split(",");
		final boolean webFail = !NFResourceCheck.pcUtil.checkPortAvailability(webport, true);
		boolean nfFail = false;
		boolean result = false;
		final Properties p = new Properties();

		final int noofports = nfport.length;
		for (int i = 0; i < noofports; i++) {
			final int portno = Integer.parseInt(nfport[i]);

			nfFail = !NFResourceCheck.pcUtil.checkPortAvailability(portno, false);

			if (nfFail && webFail) {
				System.out
						.println("Web server and NetFlow Listener ports are occupied. It is possible that another instance of server is already running");
				System.exit(1);
			}

			if (nfFail) {
				final String newNfPort = NFResourceCheck.getUserInputPort("NetFlow Listener ", false);
				if (newNfPort != null) {
					nfport[i] = newNfPort;
					// The whole list is rejoined after each replacement. For example, replacing a
					// busy 9997 in "9996,9997" with 2055 stores "9996,2055", and a later
					// replacement overwrites the property with the newer list.
					p.setProperty(NFResourceCheck.NETFLOW_SERVICE_NAME, String.join(",", nfport));
				}
			}
		}

		if (webFail) {
			final String newWebPort = NFResourceCheck.getUserInputPort("Web Server", true);
			if (newWebPort != null) {
				p.setProperty(NFResourceCheck.WEB_SERVICE_NAME, newWebPort);
			}
		}
		// changePort runs only when at least one replacement was accepted; the process exits 0
		// whatever it returns.
		if (p.size() > 0) {
			result = NFResourceCheck.pcUtil.changePort(p);
		}
		System.exit(0);
	}

	/**
	 * Waits for user input till user provides valid port number
	 * 
	 * @param portLabel
	 *            - label to be shown to user while prompting for port number
	 * @param tcp
	 *            - flag to determine whether to look for port which can be used
	 *            for TCP or UDP
	 * @return port value; the process exits if the user declines the port
	 *         change or no port is read
	 */
	private static String getUserInputPort(final String portLabel, final boolean tcp) {
		String input = null;

		String portVal = null;
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			// Answers other than "y" or "n" repeat the question. After "y", a non-integer leaves
			// port at -1, which checkPortAvailability rejects, so the loop asks again, as it also
			// does for a busy port.
			label: while (true) {
				System.out.print("Do you want to change the " + portLabel + " port ? Enter y/n ");
				input = in.readLine();
				// End of input counts as "n" and ends the process with status 1.
				if (input == null || "n".equals(input)) {
					System.exit(1);
					break label;
				} else if ("y".equals(input)) {
					System.out.println("Enter the " + portLabel + " port");
					portVal = in.readLine();
					if (portVal != null) {
						int port = -1;
						try {
							port = Integer.parseInt(portVal);
						} catch (final NumberFormatException nfe) {
							System.out.println("A non integer port was given.");
							portVal = null;
						}
						if (NFResourceCheck.pcUtil.checkPortAvailability(port, tcp))
							break label;
					}
				}
			}
		} catch (final Exception e) {
			System.out.println(" Error reading input");
			System.exit(1);
		}
		// The process exits rather than return null, so callers can use the result directly.
		if (portVal == null)
			System.exit(1);
		return portVal;
	}

	/**
	 * Reads the Tomcat server.xml under the deploy folder and, for each Connector inside a Service
	 * inside a Server element, writes its scheme and keystorePass to nfa.properties through
	 * setNfaProp. Each connector overwrites the previous values, so the last one in document order
	 * is what remains. A parse or I/O error is printed and ends the walk.
	 */
	public static void parseServerxml() {
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document doc = null;
		try {
			final String fs = System.getProperty("file.separator") + File.separator;
			final String Path = System.getProperty("user.dir") + fs + ".." + fs + "server" + fs + "default" + fs + "deploy" + fs + "jbossweb-tomcat50.sar" + fs
					+ "server.xml";
			final File file = new File(Path);

			dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
			doc = db.parse(file);
			doc.getDocumentElement().normalize();

			final NodeList nodeLst = doc.getElementsByTagName("Server");

			for (int s = 0; s < nodeLst.getLength(); s++) {

				final Node fstNode = nodeLst.item(s);

				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

					final Element fstElmnt = (Element) fstNode;
					final NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("Service");
					for (int j = 0; j < fstNmElmntLst.getLength(); j++) {
						final Node fstNode1 = fstNmElmntLst.item(j);
						if (fstNode1.getNodeType() == Node.ELEMENT_NODE) {
							final Element fstElmnt1 = (Element) fstNode1;
							final NodeList fstNmElmntLst1 = fstElmnt1.getElementsByTagName("Connector");
							for (int k = 0; k < fstNmElmntLst1.getLength(); k++) {
								final Element fstNmElmnt2 = (Element) fstNmElmntLst1.item(k);
								String connProtocol = fstNmElmnt2.getAttribute("scheme");
								String keyPass = fstNmElmnt2.getAttribute("keystorePass");
								// A connector without a scheme attribute is recorded as "http"
								// with an empty key password, even if it has a keystorePass.
								if (connProtocol == null || connProtocol.equals("")) {
									connProtocol = "http";
									keyPass = "";
								}
								setNfaProp(connProtocol, keyPass);
							}

						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Exception caught = " + e);
		} finally {
			try {
				doc = null;
				db = null;
				dbf = null;
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * Loads nfa.properties from the server conf folder, sets Protocol and KeyPass, and stores the
	 * whole set back, keeping its other keys. If the file is missing, the load fails and nothing
	 * is written.
	 */
	private static void setNfaProp(String prot, String kPass) {
		String fs = System.getProperty("file.separator") + java.io.File.separator;
		String Path = System.getProperty("user.dir") + fs + ".." + fs + "server" + fs + "default" + fs + "conf" + fs + "nfa.properties";
		File propFile = new File(Path);
		Properties p = new Properties();

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(propFile);
			p.load(fis);
			p.setProperty("KeyPass", kPass);
			p.setProperty("Protocol", prot);

			// The output stream is opened only after load has finished, because opening it
			// truncates the same file.
			fos = new FileOutputStream(propFile);
			p.store(fos, null);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("couldnt able to set keyPass " + e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ee) {
			}
		}
	}

}
