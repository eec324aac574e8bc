// Stand-in for the SNMP library's SnmpPDU: one SNMP message as built by callers and as received back —
// command, version, community or v3 user/context, destination, timeout (ms) and retries, request id,
// error status/index and the variable bindings; for v1 traps the enterprise, agent address, trap types
// and uptime. Fields left unset take the sending session's values.
package com.adventnet.snmp.snmp2;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.asn1.BEROutputStream;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

public class SnmpPDU {

    private byte command = SnmpAPI.GET_REQ_MSG;
    private int version = -1;
    private String community;
    private byte[] userName;
    private byte[] contextName;
    private UDPProtocolOptions protocolOptions;
    private int retries = -1;
    private int timeout = -1;
    private int reqid;
    private int errstat;
    private int errindex;
    private int nonRepeaters;
    private int maxRepetitions = 10;
    private final Vector varbinds = new Vector();
    private SnmpOID enterprise;
    private InetAddress agentAddress;
    private int trapType;
    private int specificType;
    private int upTime;
    private byte[] data;
    private Snmp3Message msg;

    public SnmpPDU() {
    }

    public void setCommand(byte command) {
        this.command = command;
    }

    public byte getCommand() {
        return command;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** The version set, else 0 (v1). */
    public int getVersion() {
        return version < 0 ? SnmpAPI.SNMP_VERSION_1 : version;
    }

    int versionOr(int dflt) {
        return version < 0 ? dflt : version;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getCommunity() {
        return community;
    }

    public void setUserName(byte[] userName) {
        this.userName = userName;
    }

    byte[] getUserName() {
        return userName;
    }

    public void setContextName(byte[] contextName) {
        this.contextName = contextName;
    }

    byte[] getContextName() {
        return contextName;
    }

    public void setProtocolOptions(UDPProtocolOptions options) {
        this.protocolOptions = options;
    }

    public UDPProtocolOptions getProtocolOptions() {
        return protocolOptions;
    }

    public String getRemoteHost() {
        return protocolOptions == null ? null : protocolOptions.getRemoteHost();
    }

    public int getRemotePort() {
        return protocolOptions == null ? 0 : protocolOptions.getRemotePort();
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    int getRetries() {
        return retries;
    }

    /** Milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    int getTimeout() {
        return timeout;
    }

    public void setReqid(int reqid) {
        this.reqid = reqid;
    }

    public int getReqid() {
        return reqid;
    }

    /** For a v3 PDU, its message; its id is the one the session reports to SnmpClient.callback. */
    public Object getMsg() {
        if (msg == null) {
            msg = new Snmp3Message();
        }
        return msg;
    }

    public int getErrstat() {
        return errstat;
    }

    public int getErrindex() {
        return errindex;
    }

    public void setNonRepeaters(int nonRepeaters) {
        this.nonRepeaters = nonRepeaters;
    }

    public void setMaxRepetitions(int maxRepetitions) {
        this.maxRepetitions = maxRepetitions;
    }

    public void addVariableBinding(SnmpVarBind varbind) {
        varbinds.addElement(varbind);
    }

    /** Adds the OID with a NULL value, as GET/GETNEXT requests carry it. */
    public void addNull(SnmpOID oid) {
        varbinds.addElement(new SnmpVarBind(oid, SnmpVar.wrap(new Null())));
    }

    public void removeVariableBinding(int index) {
        varbinds.removeElementAt(index);
    }

    /** The bindings themselves (a Vector of SnmpVarBind); changes to it change the PDU. */
    public Vector getVariableBindings() {
        return varbinds;
    }

    public SnmpVarBind getVariableBinding(int index) {
        return index < varbinds.size() ? (SnmpVarBind) varbinds.elementAt(index) : null;
    }

    public SnmpVar getVariable(int index) {
        SnmpVarBind vb = getVariableBinding(index);
        return vb == null ? null : vb.getVariable();
    }

    public SnmpOID getObjectID(int index) {
        SnmpVarBind vb = getVariableBinding(index);
        return vb == null ? null : vb.getObjectID();
    }

    public void setVariable(int index, SnmpVar var) {
        getVariableBinding(index).setVariable(var);
    }

    public void setEnterprise(SnmpOID enterprise) {
        this.enterprise = enterprise;
    }

    public void setAgentAddress(InetAddress agentAddress) {
        this.agentAddress = agentAddress;
    }

    /** The trap's agent address as text, or null. */
    public String getAgentAddr() {
        return agentAddress == null ? null : agentAddress.getHostAddress();
    }

    public void setTrapType(int trapType) {
        this.trapType = trapType;
    }

    public void setSpecificType(int specificType) {
        this.specificType = specificType;
    }

    /** Timeticks (hundredths of a second). */
    public void setUpTime(int upTime) {
        this.upTime = upTime;
    }

    /** The BER encoding of the PDU as last sent. */
    public byte[] getData() {
        return data == null ? new byte[0] : data;
    }

    /** The SNMP4J PDU for this message at the given version. */
    PDU toPDU(int ver, byte[] context) throws SnmpException {
        PDU p;
        if (command == SnmpAPI.TRP_REQ_MSG || ver == SnmpAPI.SNMP_VERSION_1) {
            PDUv1 v1 = new PDUv1();
            if (command == SnmpAPI.TRP_REQ_MSG) {
                v1.setEnterprise(enterprise == null || enterprise.toOID() == null ? new OID() : enterprise.toOID());
                if (agentAddress != null) {
                    v1.setAgentAddress(new IpAddress(agentAddress));
                }
                v1.setGenericTrap(trapType);
                v1.setSpecificTrap(specificType);
                v1.setTimestamp(upTime & 0xffffffffL);
            }
            p = v1;
        } else if (ver == SnmpAPI.SNMP_VERSION_3) {
            ScopedPDU s = new ScopedPDU();
            if (context != null) {
                s.setContextName(new OctetString(context));
            }
            p = s;
        } else {
            p = new PDU();
        }
        p.setType(command);
        if (command == SnmpAPI.GETBULK_REQ_MSG) {
            p.setNonRepeaters(nonRepeaters);
            p.setMaxRepetitions(maxRepetitions);
        }
        for (Object o : varbinds) {
            SnmpVarBind vb = (SnmpVarBind) o;
            OID oid = vb.getObjectID() == null ? null : vb.getObjectID().toOID();
            if (oid == null) {
                throw new SnmpException("Invalid OID: " + vb.getObjectID(), SnmpAPI.ERR_BAD_OID);
            }
            p.add(new VariableBinding(oid, vb.getVariable() == null ? new Null() : vb.getVariable().toVariable()));
        }
        p.setRequestID(new org.snmp4j.smi.Integer32(reqid));
        try {
            BEROutputStream out = new BEROutputStream(ByteBuffer.allocate(p.getBERLength()));
            p.encodeBER(out);
            data = out.getBuffer().array();
        } catch (IOException | RuntimeException e) {
            data = null;
        }
        return p;
    }

    /** A copy of the addressing and ids as they are now, to build the response on after the PDU was reused. */
    SnmpPDU header() {
        SnmpPDU h = new SnmpPDU();
        h.command = command;
        h.version = version;
        h.community = community;
        h.userName = userName;
        h.contextName = contextName;
        h.protocolOptions = protocolOptions;
        h.retries = retries;
        h.timeout = timeout;
        h.reqid = reqid;
        h.msg = new Snmp3Message();
        h.msg.setMsgID(msg == null ? reqid : msg.getMsgID());
        return h;
    }

    /** The response to this request, as the callers read it: same destination, community and version. */
    SnmpPDU response(PDU p, int ver) {
        SnmpPDU r = new SnmpPDU();
        r.command = (byte) p.getType();
        r.version = ver;
        r.community = community;
        r.userName = userName;
        r.contextName = contextName;
        r.protocolOptions = protocolOptions;
        r.retries = retries;
        r.timeout = timeout;
        r.reqid = reqid;
        r.msg = msg;
        r.errstat = p.getErrorStatus();
        r.errindex = p.getErrorIndex();
        for (VariableBinding vb : p.getVariableBindings()) {
            r.varbinds.addElement(new SnmpVarBind(new SnmpOID(vb.getOid()), SnmpVar.wrap(vb.getVariable())));
        }
        return r;
    }
}
