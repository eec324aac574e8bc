/*
 * Reads and changes the ports a server install uses: the web server port from the Connector
 * elements of a server.xml document, and the NetFlow listener port from nfa.properties. It can
 * also test by binding whether a port is free. parseXml loads the XML once into rootElement and
 * remembers its path in fileName; getPort, getWebServerPort and changePort then work on that held
 * tree, so parseXml must come first. The nfa.properties path comes from setInstallLoc when given,
 * else from the working directory. Callers reaching the object through getInstance share one
 * instance, and with it the parsed document and install location.
 */
package com.adventnet.netflow.dbutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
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
     * Root of the document parsed by parseXml; null before parsing or after a failed parse, which
     * the web-port readers report as -1 or an empty map.
     */
    Element rootElement = null;
    /**
     * Path last given to parseXml, or the fallback server.xml it switched to; changePort and
     * writeToFile write server.xml back to this path.
     */
    String fileName = null;

    private static PortCheckerUtil pcUtil = null;

    /**
     * Config directory set by setInstallLoc; when non-null the properties file is
     * <fileLoc>/netflow/nfa.properties whatever the working directory is.
     */
    private String fileLoc = null;

    public void setInstallLoc(String fileL) {
        fileLoc = fileL;
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static PortCheckerUtil getInstance() {
        if (pcUtil == null) {
            pcUtil = new PortCheckerUtil();
        }
        return pcUtil;
    }

    public void parseXml(String name) {
        try {
            fileName = name;
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            File portFile = new File(name);
            // A missing file is replaced by server.xml under the install's conf directory, judged
            // from user.dir: with user.dir /opt/app/bin the path is
            // /opt/app/bin/../conf/server.xml, with /opt/app it is /opt/app/conf/server.xml.
            // fileName takes the fallback too, so later writes go to the file actually read.
            if (!portFile.exists()) {
                String loc = System.getProperty("user.dir");
                if (loc.endsWith("bin") || loc.endsWith("lib") || loc.endsWith("troubleshooting")) {
                    fileName = System.getProperty("user.dir") + File.separator + ".." + File.separator + "conf" + File.separator + "server.xml";
                }
                else {
                    fileName = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "server.xml";
                }
                portFile = new File(fileName);
            }
            Document doc = dbFactory.newDocumentBuilder().parse(portFile);
            rootElement = doc.getDocumentElement();
        }
        catch (Exception ioe) {
            // On failure no document is kept, and the message shows the requested name, not the
            // fallback path.
            rootElement = null;
            ioe.printStackTrace();
            System.out.println(" Error reading/parsing file " + name);
        }
    }

    public String getPort(String serviceName, boolean isNetflow) {
        // Only this exact service name reads server.xml; any other name, whatever its text, reads
        // the NetFlow listener port.
        if (serviceName.equals("jboss.web:service=WebServer")) {
            if (rootElement == null) {
                return "-1";
            }
            NodeList nlist = rootElement.getElementsByTagName("Connector");
            // only the first Connector is consulted
            if (nlist.getLength() > 0) {
                Node nnode = nlist.item(0);
                nnode.getAttributes();
                Element emnt = (Element) nnode;
                // getAttribute gives an empty string when the Connector has no port attribute.
                return emnt.getAttribute("port");
            }
        }
        else {
            // Default returned when the properties file cannot be read or has no
            // NETFLOW_LISTENER_PORT key.
            String nfport = "9996";
            String fs = File.separator;
            String loc = System.getProperty("user.dir");
            String path = System.getProperty("user.dir") + fs + ".." + fs + "conf" + fs + "netflow" + fs + "nfa.properties";
            // Lookup order: fileLoc first, then ../conf when run from bin, lib or troubleshooting,
            // <user.dir>/conf/netflow when run from NetFlow, else <user.dir>/NetFlow/conf/netflow.
            if (fileLoc != null) {
                path = fileLoc + File.separator + "netflow" + File.separator + "nfa.properties";
                loc = "bin";
            }
            else if (loc.endsWith("NetFlow")) {
                path = loc + fs + "conf" + fs + "netflow" + fs + "nfa.properties";
            }
            else if (loc.endsWith("bin") || loc.endsWith("lib") || loc.endsWith("troubleshooting")) {
                path = System.getProperty("user.dir") + fs + ".." + fs + "conf" + fs + "netflow" + fs + "nfa.properties";
            }
            else {
                path = System.getProperty("user.dir") + fs + "NetFlow" + fs + "conf" + fs + "netflow" + fs + "nfa.properties";
            }
            try {
                File propFile = new File(path);
                Properties p = new Properties();
                FileInputStream in = new FileInputStream(propFile);
                try {
                    p.load(in);
                }
                finally {
                    in.close();
                }
                if (p.getProperty("NETFLOW_LISTENER_PORT") != null) {
                    nfport = p.getProperty("NETFLOW_LISTENER_PORT");
                    // A port found in the file is also published as a system property of the same
                    // name for the rest of the JVM.
                    System.setProperty("NETFLOW_LISTENER_PORT", nfport);
                }
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
            return nfport;
        }
        // Reached only for the web server name when the parsed document has no Connector element.
        return "-1";
    }

    /**
     * Numeric form of getPort(String, boolean) with the same lookup, except that the NetFlow
     * default is -1 instead of 9996.
     */
    public int getPort(String serviceName) {
        if (serviceName.equals("jboss.web:service=WebServer")) {
            if (rootElement == null) {
                return -1;
            }
            NodeList nlist = rootElement.getElementsByTagName("Connector");
            // only the first Connector is consulted
            if (nlist.getLength() > 0) {
                Node nnode = nlist.item(0);
                nnode.getAttributes();
                Element emnt = (Element) nnode;
                // An empty or non-numeric port attribute makes parseInt throw
                // NumberFormatException to the caller.
                return Integer.parseInt(emnt.getAttribute("port"));
            }
        }
        else {
            String nfport = "-1";
            String fs = File.separator;
            String loc = System.getProperty("user.dir");
            String path = System.getProperty("user.dir") + fs + ".." + fs + "conf" + fs + "netflow" + fs + "nfa.properties";
            if (fileLoc != null) {
                path = fileLoc + File.separator + "netflow" + File.separator + "nfa.properties";
            }
            else if (loc.endsWith("NetFlow")) {
                path = loc + fs + "conf" + fs + "netflow" + fs + "nfa.properties";
            }
            else if (loc.endsWith("bin") || loc.endsWith("lib") || loc.endsWith("troubleshooting")) {
                path = System.getProperty("user.dir") + fs + ".." + fs + "conf" + fs + "netflow" + fs + "nfa.properties";
            }
            else {
                path = System.getProperty("user.dir") + fs + "NetFlow" + fs + "conf" + fs + "netflow" + fs + "nfa.properties";
            }
            try {
                File propFile = new File(path);
                Properties p = new Properties();
                FileInputStream in = new FileInputStream(propFile);
                try {
                    p.load(in);
                }
                finally {
                    in.close();
                }
                if (p.getProperty("NETFLOW_LISTENER_PORT") != null) {
                    nfport = p.getProperty("NETFLOW_LISTENER_PORT");
                    System.setProperty("NETFLOW_LISTENER_PORT", nfport);
                }
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
            // A non-numeric value in the file likewise throws here; -1 comes back when the file or
            // key is missing.
            return Integer.parseInt(nfport);
        }
        return -1;
    }

    /**
     * Sets every Connector port to the value under key "jboss.web:service=WebServer", then updates
     * nfa.properties. With isAgent true only the properties file is touched. Returns false when a
     * given port could not be written.
     */
    public synchronized boolean changePort(Properties p, boolean isAgent) {
        try {
            if (!isAgent) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(fileName);
                doc.getDocumentElement().normalize();
                // Ports are set on the tree held in rootElement, not on doc, so parseXml must have
                // run; a null rootElement throws here and the method returns false.
                NodeList nlist = rootElement.getElementsByTagName("Connector");
                for (int j = 0; j < nlist.getLength(); j++) {
                    Node nnode = nlist.item(j);

                    Element emnt = (Element) nnode;
                    // Every Connector gets the same value, whatever its protocol.
                    String newPortValue = p.getProperty("jboss.web:service=WebServer");

                    emnt.setAttribute("port", newPortValue);
                }
                // Use a Transformer for output
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer t = tf.newTransformer();
                // doc is written back as it was parsed; writeToFile then writes the edited
                // rootElement tree over the same file, and that later write is what stays.
                t.transform(new DOMSource(doc), new StreamResult(fileName));
            }
            return writeToFile(p, isAgent);
        }
        catch (Exception e) {
            System.out.println("Exception caught when change the port ");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Form the install and resource-check tools call, keyed by the service names getPort takes: the
     * web server port goes to the Connectors of the parsed server.xml and the NetFlow listener
     * port(s) to nfa.properties, where getPort reads them. Returns true only when a port was given
     * and written.
     */
    public synchronized boolean changePort(Properties p) {
        String webPort = p.getProperty("jboss.web:service=WebServer");
        String nfPort = p.getProperty("user:service=NetFlowService,name=NetFlow");
        if (webPort == null && nfPort == null) {
            return false;
        }
        // Example: only the NetFlow key set to 2055 gives ports {NETFLOW_LISTENER_PORT=2055} and
        // isAgent true.
        Properties ports = new Properties();
        if (webPort != null) {
            ports.setProperty("jboss.web:service=WebServer", webPort);
        }
        if (nfPort != null) {
            ports.setProperty("NETFLOW_LISTENER_PORT", nfPort);
        }
        // without a web port only nfa.properties is written, as for an agent
        return changePort(ports, webPort == null);
    }

    /**
     * HTTP_PORT and/or HTTPS_PORT (as text) of the Connectors of the parsed server.xml, AJP ones left
     * out; a Connector is HTTPS when it has scheme="https", secure="true" or SSLEnabled="true".
     */
    public HashMap getWebServerPort() {
        HashMap ports = new HashMap();
        if (rootElement == null) {
            return ports;
        }
        NodeList nlist = rootElement.getElementsByTagName("Connector");
        for (int j = 0; j < nlist.getLength(); j++) {
            Element emnt = (Element) nlist.item(j);
            // Connectors without a port and AJP ones, such as protocol AJP/1.3, are skipped.
            if (emnt.getAttribute("port").equals("") || emnt.getAttribute("protocol").toUpperCase().startsWith("AJP")) {
                continue;
            }
            boolean https = "https".equalsIgnoreCase(emnt.getAttribute("scheme")) || "true".equalsIgnoreCase(emnt.getAttribute("secure"))
                    || "true".equalsIgnoreCase(emnt.getAttribute("SSLEnabled"));
            // A later Connector of the same kind overwrites an earlier one: HTTP Connectors on
            // 8080 then 8081 leave HTTP_PORT as 8081.
            ports.put(https ? "HTTPS_PORT" : "HTTP_PORT", emnt.getAttribute("port"));
        }
        return ports;
    }

    /**
     * Tests a port by binding a TCP server socket or a UDP socket to it and closing it at once;
     * true only means the bind worked at that moment. Negative ports are refused without a bind,
     * port 0 binds an ephemeral port and returns true, and a port above 65535 makes the
     * constructor throw, so the result is false.
     */
    public boolean checkPortAvailability(int portNum, boolean tcp) {
        if (portNum < 0) {
            return false;
        }
        try {
            if (tcp) {
                ServerSocket sock = new ServerSocket(portNum);
                sock.close();
            }
            else {
                DatagramSocket ds = new DatagramSocket(portNum);
                ds.close();
            }
            return true;
        }
        catch (Exception ex) {
            System.out.println("Port " + portNum + " occupied");
            return false;
        }
    }

    /**
     * Writes rootElement, indented, over fileName (skipped for agents), then copies
     * NETFLOW_LISTENER_PORT from psrc into nfa.properties. False when either given port was not
     * written.
     */
    private boolean writeToFile(Properties psrc, boolean isAgent) {
        // Starts true and is cleared by any XML write or close failure, or by a failed properties
        // update that had a port to apply.
        boolean written = true;
        if (!isAgent) {
            FileWriter writer = null;
            try {
                TransformerFactory fac = TransformerFactory.newInstance();
                Transformer trans = fac.newTransformer();
                trans.setOutputProperty(OutputKeys.INDENT, "yes");
                DOMSource domSource = new DOMSource(rootElement);
                // Opening the FileWriter empties fileName before the transform runs.
                writer = new FileWriter(new File(fileName));
                StreamResult streamResult = new StreamResult(writer);
                // Write the document to the file
                trans.transform(domSource, streamResult);
            }
            catch (Exception ex) {
                written = false;
                System.err.println("Exception while writing file " + ex);
                ex.printStackTrace();
            }
            finally {
                try {
                    if (writer != null) {
                        writer.flush();
                        writer.close();
                    }
                }
                catch (Exception ex) {
                    written = false;
                    System.err.println("Exception while closing file writer xml " + ex);
                    ex.printStackTrace();
                }
            }
        }

        // Same lookup as getPort; a directory cannot end with both NetFlow and bin, lib or
        // troubleshooting, so the swapped order of those two checks gives the same path.
        String loc = System.getProperty("user.dir");
        String fs = File.separator;
        String path = System.getProperty("user.dir") + fs + ".." + fs + "conf" + fs + "netflow" + fs + "nfa.properties";
        if (fileLoc != null) {
            path = fileLoc + File.separator + "netflow" + File.separator + "nfa.properties";
        }
        else if (loc.endsWith("bin") || loc.endsWith("lib") || loc.endsWith("troubleshooting")) {
            path = System.getProperty("user.dir") + fs + ".." + fs + "conf" + fs + "netflow" + fs + "nfa.properties";
        }
        else if (loc.endsWith("NetFlow")) {
            path = loc + fs + "conf" + fs + "netflow" + fs + "nfa.properties";
        }
        else {
            path = loc + fs + "NetFlow" + fs + "conf" + fs + "netflow" + fs + "nfa.properties";
        }

        FileOutputStream fos = null;
        File propFile = new File(path);
        Properties p = new Properties();
        try {
            // The existing file is read and closed before the output stream is opened, because
            // opening a FileOutputStream truncates it; all other keys are kept as loaded.
            FileInputStream in = new FileInputStream(propFile);
            try {
                p.load(in);
            }
            finally {
                in.close();
            }
            if (psrc.getProperty("NETFLOW_LISTENER_PORT") != null) {
                p.setProperty("NETFLOW_LISTENER_PORT", psrc.getProperty("NETFLOW_LISTENER_PORT"));
            }
            // The file is rewritten in Properties.store format even when psrc carries no NetFlow
            // port.
            fos = new FileOutputStream(propFile);
            p.store(fos, null);
        }
        catch (Exception e) {
            // A missing or unreadable nfa.properties fails the call only when a NetFlow port was
            // to be set, so a web-only change still returns true.
            written = written && psrc.getProperty("NETFLOW_LISTENER_PORT") == null;
            e.printStackTrace();
            System.out.println("couldnt able to set the netflow listener port " + e);
        }
        finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            }
            catch (Exception ee) {
            }
        }
        return written;
    }
}
