/*
 * Runs the install-time tools against a temporary installation. Each test writes the small
 * configuration files a tool reads, runs it as a child JVM from home/bin (optionally with answers
 * on standard input), and then parses the rewritten XML or properties file. setUp gives every test
 * a bin folder and an nfa.properties holding WORKING_MODE 0 and a UDP listener port that was free
 * at that moment. As a result, the port checks find a port taken only where a test holds a socket
 * open itself. Some tools are called in this JVM instead, when a return value or an encrypted
 * result must be inspected directly.
 */
package com.adventnet.netflow.dbutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The install-time tools of the older layout (bindings file, nfa.properties, the bundled MySQL and
 * server/default/conf), run as their command lines from a temporary installation's bin folder.
 */
class InstallToolsTest {

    /**
     * A new installation root for each test, with bin, conf/netflow and nfa.properties created by
     * setUp.
     */
    @TempDir
    Path home;

    private File bin;

    @BeforeEach
    void setUp() throws Exception {
        bin = Files.createDirectories(home.resolve("bin")).toFile();
        Files.createDirectories(home.resolve("conf/netflow"));
        Files.writeString(home.resolve("conf/netflow/nfa.properties"), "WORKING_MODE=0\nNETFLOW_LISTENER_PORT=" + freeUdpPort() + "\n");
    }

    /**
     * Puts the tool's main class ahead of its arguments. input is the text fed to the tool's
     * standard input, or null for none.
     */
    private ToolRun tool(String input, String main, String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "com.adventnet.netflow.dbutils." + main;
        System.arraycopy(args, 0, cmd, 1, args.length);
        return ToolRun.java(bin, input, cmd);
    }

    /**
     * Writes a minimal bindings file with a single Connector inside the jboss.web Service. It
     * returns the file's path, which is passed as the first argument to the tools that need it.
     */
    private String serverXml(int port) throws Exception {
        Path xml = home.resolve("conf/server.xml");
        Files.writeString(xml, "<Server><Service name=\"jboss.web\"><Connector port=\"" + port + "\" protocol=\"HTTP/1.1\"/></Service></Server>");
        return xml.toString();
    }

    /**
     * Reads the port attribute of the first Connector, the one the tools rewrite.
     */
    private String connectorPort() throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(home.resolve("conf/server.xml").toFile()).getDocumentElement();
        return ((Element) root.getElementsByTagName("Connector").item(0)).getAttribute("port");
    }

    private Properties nfaProperties() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(home.resolve("conf/netflow/nfa.properties").toFile())) {
            p.load(in);
        }
        return p;
    }

    /**
     * Binding to port 0 lets the system pick a free port. The socket closes on return, so the port
     * is free afterwards but not reserved.
     */
    private static int freeUdpPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static int freeTcpPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void nfInstallUtilWritesTheNewPorts() throws Exception {
        // Options are passed as KEY=value arguments after the bindings file.
        ToolRun run = tool(null, "NFInstallUtil", serverXml(8080), "WEBSERVER=18080", "NETFLOWPORT=19996");

        assertEquals(0, run.exit, run.out);
        assertEquals("18080", connectorPort());
        assertEquals("19996", nfaProperties().getProperty("NETFLOW_LISTENER_PORT"));
        // Keys other than the listener port survive the rewrite.
        assertEquals("0", nfaProperties().getProperty("WORKING_MODE"));
    }

    @Test
    void nfInstallUtilRefusesAPortThatIsNoNumber() throws Exception {
        ToolRun run = tool(null, "NFInstallUtil", serverXml(8080), "WEBSERVER=web");

        assertEquals(1, run.exit);
        assertTrue(run.out.contains("Non integer port was provided.Quitting."), run.out);
        // A refused argument leaves the bindings file unchanged.
        assertEquals("8080", connectorPort());
    }

    @Test
    void nfInstallUtilEndsWithStatus1WhenTheListenerPortIsNotSaved() throws Exception {
        // Without nfa.properties the listener port cannot be saved.
        Files.delete(home.resolve("conf/netflow/nfa.properties"));

        ToolRun run = tool(null, "NFInstallUtil", serverXml(8080), "NETFLOWPORT=19996");

        assertEquals(1, run.exit, run.out);
    }

    @Test
    void nfInstallUtilRefusesAnArgumentWithoutAValue() throws Exception {
        ToolRun run = tool(null, "NFInstallUtil", serverXml(8080), "WEBSERVER");

        assertEquals(1, run.exit);
        assertTrue(run.out.contains("Argument without '=' was provided.Quitting."), run.out);
        assertEquals("8080", connectorPort());
    }

    @Test
    void nfInstallUtilReadsNoWebPortFromABindingsFileItCannotParse() throws Exception {
        assertEquals(8080, NFInstallUtil.getWebServerPort(serverXml(8080)));
        Path broken = Files.writeString(home.resolve("conf/broken.xml"), "<Server><Connector port=\"9090\">");

        // A bindings file that does not parse gives -1 instead of a port.
        assertEquals(-1, NFInstallUtil.getWebServerPort(broken.toString()));
    }

    @Test
    void nfResourceCheckAsksForAFreeWebPortWhenItsPortIsTaken() throws Exception {
        // The replacement port is chosen before the taken socket opens. The tool then receives y
        // followed by that port on standard input.
        int newPort = freeTcpPort();
        try (ServerSocket taken = new ServerSocket(0)) {
            ToolRun run = tool("y\n" + newPort + "\n", "NFResourceCheck", serverXml(taken.getLocalPort()));

            assertEquals(0, run.exit, run.out);
            assertTrue(run.out.contains("Do you want to change the Web Server port ?"), run.out);
        }
        assertEquals(String.valueOf(newPort), connectorPort());
    }

    @Test
    void nfResourceCheckKeepsTheOtherListenerPortsWhenOneIsTaken() throws Exception {
        // For example, with the list 5000,5001, 5001 taken and the answer 5002, the result is
        // 5000,5002: only the taken entry is replaced, in its own position.
        int free = freeUdpPort();
        int newPort = freeUdpPort();
        try (DatagramSocket taken = new DatagramSocket(0)) {
            Files.writeString(home.resolve("conf/netflow/nfa.properties"), "NETFLOW_LISTENER_PORT=" + free + "," + taken.getLocalPort() + "\n");
            // The web port is free here, so only the listener question is answered.
            ToolRun run = tool("y\n" + newPort + "\n", "NFResourceCheck", serverXml(freeTcpPort()));

            assertEquals(0, run.exit, run.out);
        }
        assertEquals(free + "," + newPort, nfaProperties().getProperty("NETFLOW_LISTENER_PORT"));
    }

    @Test
    void nfResourceCheckWithoutAnAnswerEndsWithStatus1() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            // With no input there is no answer to the question, and the tool ends with status 1.
            ToolRun run = tool(null, "NFResourceCheck", serverXml(taken.getLocalPort()));

            assertEquals(1, run.exit, run.out);
            assertTrue(run.out.contains("Do you want to change the Web Server port ?"), run.out);
        }
    }

    @Test
    void nfResourceCheckWithoutTheBindingsFileEndsWithStatus1() throws Exception {
        ToolRun run = tool(null, "NFResourceCheck");

        assertEquals(1, run.exit);
        assertTrue(run.out.contains("Sample binding file path not given"), run.out);
    }

    @Test
    void nfClientUtilSeesWhetherTheWebServerAnswers() throws Exception {
        // A local HTTP server on a system-chosen port answers every path with a fixed body.
        // isServerRunning must report true while the server is up.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "NetFlowServerRunning".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        try {
            assertTrue(new NFClientUtil().isServerRunning("http", port, "127.0.0.1", "/netflow/servlet/NFServerStatusServlet"));
        } finally {
            server.stop(0);
        }
        // After stop(0) the same port no longer answers, so the check must report false.
        assertFalse(new NFClientUtil().isServerRunning("http", port, "127.0.0.1", "/netflow/servlet/NFServerStatusServlet"));
    }

    @Test
    void nfClientUtilWithoutTheProtocolSettingDoesNotReportTheServerRunning() throws Exception {
        // The 1 is the timeout argument, and this nfa.properties has no protocol setting.
        ToolRun run = tool(null, "NFClientUtil", serverXml(8080), "1");

        assertEquals(254, run.exit, run.out);
    }

    @Test
    void nfClientUtilWithoutTheTimeoutEndsWithStatus1() throws Exception {
        ToolRun run = tool(null, "NFClientUtil", serverXml(8080));

        assertEquals(1, run.exit);
        assertTrue(run.out.contains("Usage : java com.adventnet.netflow.dbutils.NFClientUtil"), run.out);
    }

    @Test
    void changePropUtilSwitchesTheMysqlConnectionsToUnicode() throws Exception {
        Path ds = home.resolve("mysql-ds.xml");
        // The data source starts with latin1, which the native option must replace with UTF-8 and
        // useUnicode.
        Files.writeString(ds, "<datasources><local-tx-datasource><jndi-name>MySqlDS</jndi-name>"
                + "<connection-url>jdbc:mysql://localhost:13310/netflow</connection-url>"
                + "<connection-property name=\"characterEncoding\">latin1</connection-property></local-tx-datasource></datasources>");

        ToolRun run = tool(null, "ChangePropUtil", ds.toString(), "native");

        assertEquals(0, run.exit, run.out);
        String xml = Files.readString(ds);
        assertTrue(xml.contains("<connection-property name=\"useUnicode\">true</connection-property>")
                && xml.contains("<connection-property name=\"characterEncoding\">UTF-8</connection-property>") && !xml.contains("latin1"), xml);
    }

    @Test
    void changePropUtilRefusesAnUnknownOption() throws Exception {
        ToolRun run = tool(null, "ChangePropUtil", home.resolve("mysql-ds.xml").toString(), "french");

        assertEquals(1, run.exit);
        assertTrue(run.out.contains("Invalid option specified"), run.out);
    }

    @Test
    void encryptWritesTheSnmpSettingsWithTheWriteCommunityEncrypted() throws Exception {
        Path xml = Files.createDirectories(home.resolve("server/default/conf")).resolve("NetFlowProperties.xml");
        // The template comes from the repository's home folder, resolved against the test's
        // working directory.
        Files.copy(Path.of("home/conf/netflow/NetFlowProperties.xml"), xml);

        // Arguments are the home, read community, port and write community, in that order.
        Encrypt.main(new String[] {home.toString(), "community2", "1161", "writer"});

        Element props = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile())
                .getElementsByTagName("NetFlow_Properties").item(0);
        assertEquals("community2", props.getAttribute("DEFAULT_SNMP_COMMUNITY"));
        assertEquals("1161", props.getAttribute("DEFAULT_SNMP_PORT"));
        String write = props.getAttribute("DEFAULT_SNMP_WRITE_COMMUNITY");
        assertNotEquals("writer", write);
        // The stored value is Base64 of 8 bytes, not the plain word.
        assertEquals(8, java.util.Base64.getDecoder().decode(write).length, write);
        assertEquals("writer", NetFlowUtil.decrypt(write)); // as the server reads it back
    }

    @Test
    void encryptWithoutTheSettingsFileChangesNothing() throws Exception {
        ToolRun run = tool(null, "Encrypt", home.toString(), "community2");

        assertTrue(run.out.contains("NetFlowProperties.xml (No such file or directory)"), run.out);
    }

    @Test
    void localeWritesTheLocaleOfTheBuild() throws Exception {
        Files.createDirectories(home.resolve("server/default/conf"));

        // Locale here is this package's own tool, not java.util.Locale, which is not imported.
        Locale.main(new String[] {"ja_JP", home.toString()});

        assertEquals("ja_JP", Files.readString(home.resolve("server/default/conf/Locale.txt")));
    }

    @Test
    void localeWithoutTheConfFolderSaysSo() throws Exception {
        ToolRun run = tool(null, "Locale", "ja_JP", home.toString());

        assertTrue(run.out.contains("error occoured while taking the Locale value"), run.out);
    }

    @Test
    void dropBillingTablesWithoutTheBundledMysqlSaysSo() throws Exception {
        // The bundled MySQL driver is not on the classpath, so the driver class name ends the
        // message, and the tool still exits with 0.
        ToolRun run = tool(null, "DropBillingTables", "root");

        assertEquals(0, run.exit);
        assertTrue(run.out.contains("The exception occoured while deleting the metatable entries com.mysql.jdbc.Driver"), run.out);
    }
}
