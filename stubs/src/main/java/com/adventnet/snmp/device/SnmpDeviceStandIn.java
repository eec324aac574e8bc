// Stand-in for a router or switch that the SNMP polling jobs talk to (devices are not rebuilt): a small
// SNMP agent on a local UDP port, built on SNMP4J, answering GET, GETNEXT, GETBULK and SET (v1, v2c,
// v3) from the values of a plain text file. Each value line is "OID = TYPE value", e.g.
//     .1.3.6.1.2.1.1.5.0 = STRING: "router1"
//     .1.3.6.1.2.1.2.2.1.7.3 = INTEGER: 1
// (the colon after the type is optional, so "snmpwalk -On" output can be pasted). Types: INTEGER,
// STRING, Hex-STRING, OID, IpAddress, Counter32, Gauge32 (Unsigned32), Timeticks, Counter64.
// Other lines: "# comment", "community NAME [ro|rw]" (without any, every community may read and
// write; an unknown community gets no answer, as on a device), and
// "user NAME [MD5|SHA authPassword [DES|AES128|AES192|AES256 privPassword]]" for v3.
// A SET of a present OID must keep its type; a SET of an absent OID adds it (row creation).
// Run: java ... com.adventnet.snmp.device.SnmpDeviceStandIn PORT FILE
package com.adventnet.snmp.device;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpDeviceStandIn implements CommandResponder {

    private static final Logger LOG = Logger.getLogger(SnmpDeviceStandIn.class.getName());
    private static final Pattern LINE = Pattern.compile("\\s*(\\.?[0-9][0-9.]*)\\s*=\\s*([A-Za-z0-9-]+)\\s*:?\\s*(.*?)\\s*");

    private final int port;
    private final NavigableMap<OID, Variable> values = new TreeMap<>();
    private final Map<String, Boolean> communities = new HashMap<>();   // name -> may write
    private final Map<String, UsmUser> users = new HashMap<>();
    private Snmp snmp;
    private int boundPort;

    /** A device on 127.0.0.1:port (0 takes a free port, see getPort) with the values of the file. */
    public SnmpDeviceStandIn(int port, File valuesFile) throws IOException {
        this.port = port;
        int n = 0;
        for (String raw : Files.readAllLines(valuesFile.toPath(), StandardCharsets.UTF_8)) {
            n++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+");
            if (w[0].equals("community")) {
                communities.put(w[1], w.length > 2 && w[2].equalsIgnoreCase("rw"));
            } else if (w[0].equals("user")) {
                users.put(w[1], user(w));
            } else {
                Matcher m = LINE.matcher(line);
                if (!m.matches()) {
                    throw new IOException(valuesFile + ":" + n + ": not \"OID = TYPE value\": " + line);
                }
                values.put(new OID(m.group(1).startsWith(".") ? m.group(1).substring(1) : m.group(1)), parse(m.group(2), m.group(3)));
            }
        }
    }

    private static UsmUser user(String[] w) {
        OID auth = null;
        OID priv = null;
        if (w.length > 3) {
            auth = w[2].equalsIgnoreCase("MD5") ? AuthMD5.ID : AuthSHA.ID;
        }
        if (w.length > 5) {
            String p = w[4].toUpperCase();
            priv = p.equals("DES") ? PrivDES.ID : p.equals("AES192") ? PrivAES192.ID : p.equals("AES256") ? PrivAES256.ID : PrivAES128.ID;
        }
        return new UsmUser(new OctetString(w[1]), auth, auth == null ? null : new OctetString(w[3]),
                priv, priv == null ? null : new OctetString(w[5]));
    }

    private static Variable parse(String type, String text) throws IOException {
        String t = type.toUpperCase();
        Matcher inParens = Pattern.compile(".*?\\((-?\\d+)\\).*").matcher(text);
        String number = inParens.matches() ? inParens.group(1) : text;
        try {
            switch (t) {
                case "INTEGER": case "INTEGER32": return new Integer32(Integer.parseInt(number));
                case "STRING": case "OCTETSTRING":
                    return new OctetString(text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")
                            ? text.substring(1, text.length() - 1) : text);
                case "HEX-STRING": return OctetString.fromHexString(text.trim().replaceAll("[\\s:]+", ":"), ':');
                case "OID": case "OBJECTIDENTIFIER": return new OID(text.startsWith(".") ? text.substring(1) : text);
                case "IPADDRESS": return new IpAddress(text);
                case "COUNTER32": case "COUNTER": return new Counter32(Long.parseLong(number));
                case "GAUGE32": case "GAUGE": case "UNSIGNED32": return new Gauge32(Long.parseLong(number));
                case "TIMETICKS": return new TimeTicks(Long.parseLong(number));
                case "COUNTER64": return new Counter64(Long.parseUnsignedLong(number));
                default: throw new IOException("unknown type " + type);
            }
        } catch (RuntimeException e) {
            throw new IOException("bad " + type + " value: " + text);
        }
    }

    public synchronized void start() throws IOException {
        SecurityProtocols protocols = SecurityProtocols.getInstance();
        protocols.addAuthenticationProtocol(new AuthMD5());
        protocols.addAuthenticationProtocol(new AuthSHA());
        protocols.addPrivacyProtocol(new PrivDES());
        protocols.addPrivacyProtocol(new PrivAES128());
        protocols.addPrivacyProtocol(new PrivAES192());
        protocols.addPrivacyProtocol(new PrivAES256());
        // a fixed port keeps its engine id across restarts, as a device does
        byte[] engineID = MPv3.createLocalEngineID(new OctetString("device-" + (port != 0 ? port : System.nanoTime())));
        // The engine boots count stays 0 on every start here, whereas an agent following the
        // SNMPv3 user security model raises it after each restart.
        USM usm = new USM(protocols, new OctetString(engineID), 0);
        for (UsmUser u : users.values()) {
            usm.addUser(u.getSecurityName(), usm.getLocalEngineID(), u);
        }
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), port));
        snmp = new Snmp(dispatcher, transport);
        snmp.addCommandResponder(this);
        snmp.listen();
        boundPort = transport.getListenAddress().getPort();
        LOG.info("SNMP device stand-in listening on 127.0.0.1:" + boundPort + " with " + values.size() + " values");
    }

    public synchronized void stop() throws IOException {
        if (snmp != null) {
            snmp.close();
            snmp = null;
        }
    }

    /** The UDP port it listens on. */
    public int getPort() {
        return boundPort;
    }

    /** The value held for an OID ("1.3.6..." or ".1.3.6..."), as text (numbers in decimal), or null. */
    public synchronized String getValue(String oid) {
        Variable v = values.get(new OID(oid.startsWith(".") ? oid.substring(1) : oid));
        return v == null ? null : v instanceof TimeTicks ? String.valueOf(v.toLong()) : v.toString();
    }

    @Override
    public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        if (request == null) {
            return;
        }
        boolean v1 = event.getMessageProcessingModel() == org.snmp4j.mp.MessageProcessingModel.MPv1;
        boolean v3 = event.getMessageProcessingModel() == org.snmp4j.mp.MessageProcessingModel.MPv3;
        // Every v3 user may read and write any OID here, because no view-based access control is
        // applied, unlike an agent following the SNMP standards, where each user is limited to the
        // views configured for it.
        boolean mayWrite = true;
        if (!v3 && !communities.isEmpty()) {
            Boolean w = communities.get(new String(event.getSecurityName(), StandardCharsets.ISO_8859_1));
            if (w == null) {
                return;
            }
            mayWrite = w;
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(0);
        response.setErrorIndex(0);
        synchronized (this) {
            switch (request.getType()) {
                case PDU.GET: get(response, v1); break;
                case PDU.GETNEXT: next(response, v1); break;
                case PDU.GETBULK: bulk(request, response); break;
                case PDU.SET: set(response, v1, mayWrite); break;
                default: return;
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
            event.setProcessed(true);
        } catch (MessageException | RuntimeException e) {
            LOG.warning("SNMP device stand-in could not answer: " + e);
        }
    }

    private void get(PDU response, boolean v1) {
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            Variable v = values.get(vb.getOid());
            if (v == null && v1) {
                fail(response, PDU.noSuchName, i);
                return;
            }
            // Every missing OID gives noSuchInstance here, whereas an agent following the SNMP
            // standards answers noSuchObject when no object of that type exists at all.
            vb.setVariable(v == null ? Null.noSuchInstance : v);
        }
    }

    private void next(PDU response, boolean v1) {
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            Map.Entry<OID, Variable> e = values.higherEntry(vb.getOid());
            if (e == null && v1) {
                fail(response, PDU.noSuchName, i);
                return;
            }
            if (e == null) {
                vb.setVariable(Null.endOfMibView);
            } else {
                // A v1 request may get a Counter64 value back here, whereas a standards-following
                // agent skips such objects for v1, which cannot encode that type.
                vb.setOid(e.getKey());
                vb.setVariable(e.getValue());
            }
        }
    }

    private void bulk(PDU request, PDU response) {
        List<VariableBinding> out = new ArrayList<>();
        int n = request.size();
        int nonRepeaters = Math.min(Math.max(request.getNonRepeaters(), 0), n);
        for (int i = 0; i < nonRepeaters; i++) {
            out.add(nextOf(request.get(i).getOid()));
        }
        OID[] cur = new OID[n - nonRepeaters];
        for (int i = 0; i < cur.length; i++) {
            cur[i] = request.get(nonRepeaters + i).getOid();
        }
        for (int r = 0; r < Math.max(request.getMaxRepetitions(), 0) && cur.length > 0; r++) {
            boolean allEnd = true;
            for (int i = 0; i < cur.length; i++) {
                VariableBinding vb = nextOf(cur[i]);
                out.add(vb);
                allEnd &= vb.getVariable().isException();
                cur[i] = vb.getOid();
            }
            if (allEnd) {
                break;
            }
        }
        response.setVariableBindings(out);
    }

    private VariableBinding nextOf(OID oid) {
        Map.Entry<OID, Variable> e = values.higherEntry(oid);
        return e == null ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(e.getKey(), e.getValue());
    }

    private void set(PDU response, boolean v1, boolean mayWrite) {
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            if (!mayWrite) {
                fail(response, v1 ? PDU.readOnly : PDU.noAccess, i);
                return;
            }
            Variable old = values.get(vb.getOid());
            // Only the type is checked here: read-only objects, value ranges and enumerations are
            // never enforced, unlike a device, which answers notWritable, wrongValue or a similar
            // error for such a SET.
            if (old != null && old.getSyntax() != vb.getVariable().getSyntax()) {
                fail(response, v1 ? PDU.badValue : PDU.wrongType, i);
                return;
            }
        }
        for (int i = 0; i < response.size(); i++) {
            values.put(response.get(i).getOid(), response.get(i).getVariable());
        }
    }

    private static void fail(PDU response, int status, int index) {
        response.setErrorStatus(status);
        response.setErrorIndex(index + 1);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("Usage: SnmpDeviceStandIn PORT VALUES-FILE");
            System.exit(1);
        }
        SnmpDeviceStandIn device = new SnmpDeviceStandIn(Integer.parseInt(args[0]), new File(args[1]));
        device.start();
        System.out.println("Listening on 127.0.0.1:" + device.getPort() + " (Ctrl-C stops)");
        Thread.currentThread().join();
    }
}
