// Stand-in for the device-configuration (mediation) library's MediationAPI: writes an IP SLA operation (an
// IpslaMonitorBean) or the reaction triggers of one (an IpslaReactionBeanHolder) into the router's RTTMON
// tables by SNMP SET, one object at a time, through the SNMP library's SnmpTarget with the device's write
// community. Each SET gives a CmdResult named after the bean attribute it carries (rootCauseID -1 when it was
// taken; 0 when the device did not answer or refused the community; 512 when it refused the object or value).
// The result's status: 0 all configured, 1 a command failed, 4 the device did not answer at all.
package com.adventnet.wifi.mediation;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.IpslaMonitorBean;
import com.adventnet.wifi.mediation.beans.IpslaMonitorScheduler;
import com.adventnet.wifi.mediation.beans.IpslaReactionBeanHolder;
import com.adventnet.wifi.mediation.beans.IpslaReactionConfigBean;
import com.adventnet.wifi.mediation.beans.IpslaUDPEchoBean;
import com.adventnet.wifi.mediation.beans.IpslaVOIPJitterBean;
import com.adventnet.wifi.mediation.exception.InvalidInputsException;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class MediationAPI {

    private static final Logger LOGGER = Logger.getLogger(MediationAPI.class.getName());

    /** No device address. */
    public static final int NO_DEVICE_ADDRESS = 1;
    /** No SNMP credentials. */
    public static final int NO_CREDENTIALS = 2;
    /** No bean. */
    public static final int NO_BEAN = 3;

    // CISCO-RTTMON-MIB tables, each column followed by the row index
    private static final String CTRL_ADMIN = ".1.3.6.1.4.1.9.9.42.1.2.1.1.";
    private static final String ECHO_ADMIN = ".1.3.6.1.4.1.9.9.42.1.2.2.1.";
    private static final String SCHEDULE_ADMIN = ".1.3.6.1.4.1.9.9.42.1.2.5.1.";
    private static final String REACT = ".1.3.6.1.4.1.9.9.42.1.2.19.1.";

    private static final byte INTEGER = 2;
    private static final byte OCTETS = SnmpAPI.STRING;
    private static final byte TIMETICKS = 0x43;

    // RowStatus and TruthValue
    private static final int ACTIVE = 1;
    private static final int CREATE_AND_WAIT = 5;
    private static final int TRUE = 1;

    // RttMonProtocol
    private static final int IP_ICMP_ECHO = 2;
    private static final int JITTER_APPL = 27;

    public static ConfigResult configureAccessPoint(Device device, AbstractBean bean) throws InvalidInputsException {
        String ip = device == null ? null : ((Row) device.getAllData()).getString("ipaddress");
        if (ip == null || ip.trim().isEmpty()) {
            throw new InvalidInputsException("The device has no address", new int[] {NO_DEVICE_ADDRESS});
        }
        SNMPCredentials credentials = device.getSNMPCredentials();
        if (credentials == null) {
            throw new InvalidInputsException("The device has no SNMP credentials", new int[] {NO_CREDENTIALS});
        }
        if (!(bean instanceof IpslaMonitorBean) && !(bean instanceof IpslaReactionBeanHolder)) {
            throw new InvalidInputsException("Nothing to configure", new int[] {NO_BEAN});
        }
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(ip);
        target.setTargetPort(credentials.getPort());
        target.setCommunity(credentials.getReadCommunity());
        String write = credentials.getWriteCommunity();
        target.setWriteCommunity(write == null || write.isEmpty() ? credentials.getReadCommunity() : write);
        target.setSnmpVersion(SnmpAPI.SNMP_VERSION_1);
        target.setTimeout(Math.max(1, credentials.getTimeout() / 1000));
        Writer w = new Writer(target);
        try {
            if (bean instanceof IpslaMonitorBean) {
                writeOperation(w, (IpslaMonitorBean) bean);
            } else {
                IpslaReactionBeanHolder holder = (IpslaReactionBeanHolder) bean;
                writeReactions(w, holder.getOperationId(), holder.getReactionTriggers());
            }
        } finally {
            target.releaseResources();
        }
        int status = w.failed == 0 ? 0 : (w.answered ? 1 : 4);
        ConfigResult result = new ConfigResult(status, status == 0 ? null
                : w.answered ? "The device refused " + w.failed + " setting(s)" : "The device " + ip + " did not answer");
        for (Object o : w.results) {
            if (o instanceof CmdResult) {
                result.addResult((CmdResult) o);
            } else {
                Object[] named = (Object[]) o;
                result.addResult((String) named[0], (List) named[1]);
            }
        }
        if (status != 0) {
            LOGGER.warning("IP SLA configuration on " + ip + ": " + result.getErrorDescription());
        }
        return result;
    }

    /** The operation's control row created, its echo and schedule values set, then the row made active. */
    private static void writeOperation(Writer w, IpslaMonitorBean bean) {
        String id = "." + bean.getOperationId();
        int type = bean.getIpslaOperationType();
        w.set("rowStatus", CTRL_ADMIN + 9 + id, INTEGER, CREATE_AND_WAIT);
        w.set("ipslaOperationType", CTRL_ADMIN + 4 + id, INTEGER, type);
        w.set("owner", CTRL_ADMIN + 2 + id, OCTETS, bean.getOwner());
        w.set("tag", CTRL_ADMIN + 3 + id, OCTETS, bean.getName());
        w.set("pollingPeriod", CTRL_ADMIN + 6 + id, INTEGER, bean.getPollingPeriod());
        w.set("timeout", CTRL_ADMIN + 7 + id, INTEGER, bean.getTimeout());
        if (bean instanceof IpslaUDPEchoBean) {
            IpslaUDPEchoBean echo = (IpslaUDPEchoBean) bean;
            Row row = ((DataObject) echo.getData()).getRow("IpslaMonitorEchoAdminTable", -1);
            Object protocol = row == null ? null : row.get("echoProtocol");
            w.set("echoProtocol", ECHO_ADMIN + 1 + id, INTEGER, protocol != null ? protocol : type == IpslaUDPEchoBean.UDP_ECHO_TYPE ? IP_ICMP_ECHO : JITTER_APPL);
            w.set("targetHost", ECHO_ADMIN + 2 + id, OCTETS, address(echo.getTargetHost()));
            w.set("sourceHost", ECHO_ADMIN + 6 + id, OCTETS, address(echo.getSourceHost()));
            if (echo.getRisingThreshold() > 0) {
                w.set("threshold", CTRL_ADMIN + 5 + id, INTEGER, echo.getRisingThreshold());
            }
            if (echo.getRequestDataSize() > 0) {
                w.set("requestDataSize", ECHO_ADMIN + 3 + id, INTEGER, echo.getRequestDataSize());
            }
            if (echo.getTargetPort() > 0) {
                w.set("targetPort", ECHO_ADMIN + 5 + id, INTEGER, echo.getTargetPort());
            }
            if (echo.getSourcePort() > 0) {
                w.set("sourcePort", ECHO_ADMIN + 7 + id, INTEGER, echo.getSourcePort());
            }
            if (echo.getTOS() != null) {
                w.set("tos", ECHO_ADMIN + 9 + id, INTEGER, echo.getTOS());
            }
            if (echo instanceof IpslaVOIPJitterBean) {
                IpslaVOIPJitterBean voip = (IpslaVOIPJitterBean) echo;
                w.set("voipCodecType", ECHO_ADMIN + 27 + id, INTEGER, voip.getVOIPCodec());
                if (voip.getICPIFAdvantageFactor() != null) {
                    w.set("voipICPIFAdvFactor", ECHO_ADMIN + 31 + id, INTEGER, voip.getICPIFAdvantageFactor());
                }
            }
        }
        if (bean.getOperationScheduler() instanceof IpslaMonitorScheduler) {
            IpslaMonitorScheduler s = (IpslaMonitorScheduler) bean.getOperationScheduler();
            w.set("lifeTime", SCHEDULE_ADMIN + 1 + id, INTEGER, Math.min(s.getLifeTime(), Integer.MAX_VALUE));
            w.set("startTime", SCHEDULE_ADMIN + 2 + id, TIMETICKS, s.getStartTime());
            w.set("ageout", SCHEDULE_ADMIN + 3 + id, INTEGER, s.getAgeout());
        }
        w.set("saveConfig", CTRL_ADMIN + 10 + id, INTEGER, TRUE);
        w.set("rowStatus", CTRL_ADMIN + 9 + id, INTEGER, ACTIVE);
        if (bean.getReactionTriggers() != null && !bean.getReactionTriggers().isEmpty()) {
            writeReactions(w, bean.getOperationId(), bean.getReactionTriggers());
        }
    }

    /** One rttMonReactEntry per trigger (index: operation, trigger number from 1), its results in one list. */
    private static void writeReactions(Writer w, int operationId, List triggers) {
        for (int i = 0; i < triggers.size(); i++) {
            IpslaReactionConfigBean t = (IpslaReactionConfigBean) triggers.get(i);
            String id = "." + operationId + "." + (i + 1);
            List<CmdResult> list = new ArrayList<CmdResult>();
            w.index = i;
            w.into = list;
            w.set("rowStatus", REACT + 11 + id, INTEGER, CREATE_AND_WAIT);
            w.set("thresholdName", REACT + 2 + id, INTEGER, t.getThresholdName());
            w.set("thresholdType", REACT + 3 + id, INTEGER, t.getThresholdType());
            w.set("reactionType", REACT + 4 + id, INTEGER, t.getReactionType());
            if (t.getRisingThreshold() != null) {
                w.set("risingThreshold", REACT + 5 + id, INTEGER, t.getRisingThreshold());
            }
            if (t.getFallingThreshold() != null) {
                w.set("fallingThreshold", REACT + 6 + id, INTEGER, t.getFallingThreshold());
            }
            w.set("rowStatus", REACT + 11 + id, INTEGER, ACTIVE);
            w.into = null;
            w.results.add(new Object[] {"reactionTrigger" + (i + 1), list});
        }
        w.index = 0;
    }

    /** An IPv4 address as the 4 octets of an RttMonTargetAddress ('c0:a8:1:1'); any other text as it is. */
    private static String address(String host) {
        if (host != null && host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            StringBuilder sb = new StringBuilder("'");
            for (String part : host.split("\\.")) {
                sb.append(sb.length() > 1 ? ":" : "").append(Integer.toHexString(Integer.parseInt(part)));
            }
            return sb.append('\'').toString();
        }
        return host == null ? "" : host;
    }

    /** Sends the SETs one by one and keeps a CmdResult for each. */
    private static final class Writer {
        final SnmpTarget target;
        final List<Object> results = new ArrayList<Object>();
        List<CmdResult> into;
        int index;
        int failed;
        boolean answered;

        Writer(SnmpTarget target) {
            this.target = target;
        }

        void set(String attribute, String oid, byte type, Object value) {
            String command = "set " + oid + " = " + value;
            String output;
            int rootCause = -1;
            try {
                target.setObjectID(oid);
                SnmpVar answer = target.snmpSetVariable(SnmpVar.createVariable(String.valueOf(value), type));
                int code = target.getErrorCode();
                if (answer != null) {
                    answered = true;
                    output = answer.toString();
                } else {
                    answered |= code != SnmpAPI.ERR_TIMEOUT;
                    // no answer, or no write access: the community; anything else: the device refuses this setting
                    rootCause = code == SnmpAPI.ERR_TIMEOUT || code == 4 || code == 6 || code == 16 ? 0 : 512;
                    output = target.getErrorString();
                }
            } catch (SnmpException e) {
                rootCause = 512;
                output = e.getMessage();
            }
            if (rootCause != -1) {
                failed++;
            }
            CmdResult r = new CmdResult(attribute, command, output, rootCause == -1 ? 0 : 1, index, rootCause);
            if (into != null) {
                into.add(r);
            } else {
                results.add(r);
            }
        }
    }
}
