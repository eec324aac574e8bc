/*
 * Turns on sFlow sampling on a network switch over SNMPv1 SET and GETNEXT requests, driven by
 * command-line arguments. It first writes an owner string and timeout for receiver "1", then the
 * collector's IP address and port. Next it walks the interface ifIndex column to gather every
 * interface number. Last, it writes the receiver index and sampling rate for each interface. One
 * PDU object is reused across all exchanges, so its bindings are cleared and its command is reset
 * between requests, and any timeout or nonzero error status ends the process with status 1.
 */
package com.adventnet.netflow.dbutils;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.net.InetAddress;
import java.util.Arrays;

public class SFlowEnable {
    private static String sFlowMIBRootOID = ".1.3.6.1.4.1.14706.1.";

    private static String ownerOID = sFlowMIBRootOID + "1.4.1.2";

    private static String timeoutOID = sFlowMIBRootOID + "1.4.1.3";

    private static String receiverOID = sFlowMIBRootOID + "1.5.1.3";

    private static String samplingOID = sFlowMIBRootOID + "1.5.1.4";

    private static String receiverIPAddress = sFlowMIBRootOID + "1.4.1.6";

    private static String receiverPort = sFlowMIBRootOID + "1.4.1.7";

    private static String rcvrIndex = "1";

    private static String ifIndex = ".1.3.6.1.2.1.2.2.1.1";

    /**
     * Holds the ifIndex values from the walk in arrival order, indexCount of them; it doubles in
     * size when full, e.g. 1024 slots become 2048 on the 1025th value.
     */
    private static String[] indices = new String[1024];

    private static byte[] ipBytes = new byte[4];

    private static int indexCount = 0;

    /**
     * The ifIndex OID, parsed once into integer components so that isInSubTree can compare each
     * GETNEXT result against it as a prefix.
     */
    private static int[] rootOID = (int[]) (new SnmpOID(ifIndex)).toValue();

    /*
     * Entry point of the class
     */
    public static void main(String[] args) {
        // Six positional arguments are required: switch, SNMP port, write community, collector IP,
        // collector port and sampling rate; a seventh argument "debug" turns on API debug output.
        if (args.length < 6) {
            if (System.getProperty("os.name").startsWith("Windows")) {
                System.out.println("Usage: SFlowEnable.bat switchIp snmpPort snmpWriteCommunity collecorIP collectorPort samplingRate ");
                System.out
                        .println("Ex   : SFlowEnable Hp2824 161 private 192.168.3.1 9996 256");
            } else {
                System.out.println("Usage: sh SFlowEnable.sh switchIp snmpPort snmpWriteCommunity collecorIP collectorPort samplingRate");
                System.out
                        .println("Ex    :sh SFlowEnable.sh Hp2824 161 private 192.168.3.1 9996 256");
            }
            System.exit(0);
        }
        // These defaults are overwritten by the parses below, and a non-integer value exits with
        // status 1; collectorPort and samplingRate only serve that check, because the SNMP values
        // are built from the strings args[4] and args[5].
        int port = 161;
        int collectorPort = 9996;
        int samplingRate = 512;
        try {
            port = Integer.parseInt(args[1]);
        } catch (NumberFormatException exc) {
            System.out.println("Non Intger Port was given.");
            System.exit(1);
        }

        try {
            collectorPort = Integer.parseInt(args[4]);
        } catch (NumberFormatException exc) {
            System.out.println("Non Intger collector port was given.");
            System.exit(1);
        }

        try {
            samplingRate = Integer.parseInt(args[5]);
        } catch (NumberFormatException exc) {
            System.out.println("sampling rate should be in integer");
            System.exit(1);
        }

        try {

            // Create new SNMP API to send the request and receive response
            SnmpAPI api = new SnmpAPI();
            if (args.length > 6) {
                if (args[6].equals("debug")) {
                    api.setDebug(true);
                }
            }
            SnmpSession ses = new SnmpSession(api);
            ses.open();
            UDPProtocolOptions udpOptions = new UDPProtocolOptions(args[0],
                    port);

            // Create the PDU for the SNMP SET request
            SnmpPDU pdu = new SnmpPDU();
            pdu.setProtocolOptions(udpOptions);
            // A version 1 SET authenticated only by the community string from args[2].
            pdu.setVersion(SnmpAPI.SNMP_VERSION_1);
            pdu.setCommand(SnmpAPI.SET_REQ_MSG);

            // Set the community for the SNMP SET request
            pdu.setCommunity(args[2]);
            SnmpVar owner = null;
            SnmpVar timeout = null;
            SnmpVar rcvr = null;
            SnmpVar sample = null;
            SnmpVar receiverPor = null;
            SnmpString receiverIP = null;

            try {
                /*
                 * Create the owner string, auto time out, receiver ip, receiver
                 * port as SnmpVar
                 */
                owner = SnmpVar.createVariable("SampleOwner", SnmpAPI.STRING);
                timeout = SnmpVar.createVariable("316224000", (byte) 2);
                receiverPor = SnmpVar.createVariable(args[4], (byte) 2);
                // The resolved address bytes (four for an IPv4 address) are sent as an octet
                // string rather than as text.
                ipBytes = InetAddress.getByName(args[3]).getAddress();
                receiverIP = new SnmpString(ipBytes);
            } catch (SnmpException e) {
                System.err.println("Cannot create variable with value: ");
                return;
            }
            // Each receiver-table binding targets instance rcvrIndex, e.g. ownerOID + ".1".
            SnmpVarBind varbind = new SnmpVarBind(new SnmpOID(ownerOID + "."
                    + rcvrIndex), owner);
            SnmpVarBind varbind1 = new SnmpVarBind(new SnmpOID(timeoutOID + "."
                    + rcvrIndex), timeout);
            pdu.addVariableBinding(varbind);
            pdu.addVariableBinding(varbind1);
            System.out.println("Setting ownerOID and Timeout OID");
            // syncSend returns null when no reply arrives, which is reported as a timeout; a reply
            // with a nonzero error status is printed and also aborts.
            SnmpPDU resPDU = ses.syncSend(pdu);
            if (resPDU == null) {
                System.out
                        .println("Request timed out while setting Owneroid and Timeout OID");
                System.exit(1);
            }
            if (resPDU.getErrstat() != 0) {
                System.out.println("Error while setting Owneroid and Timeout OID: "
                        + resPDU.getErrstat());
                System.exit(1);
            }
            // Index 1 is removed before index 0 so that index 0 still points at an existing
            // binding.
            pdu.removeVariableBinding(1);
            pdu.removeVariableBinding(0);
            System.out.println("Going to set  receiverIp and receiverPort");
            pdu.setCommand(SnmpAPI.SET_REQ_MSG);
            varbind = new SnmpVarBind(new SnmpOID(receiverIPAddress + "."
                    + rcvrIndex), receiverIP);
            varbind1 = new SnmpVarBind(new SnmpOID(receiverPort + "."
                    + rcvrIndex), receiverPor);
            pdu.addVariableBinding(varbind);
            pdu.addVariableBinding(varbind1);
            try {
                // The reply replaces pdu and is reused as the next request, which is why the
                // command is set again before each send below.
                pdu = ses.syncSend(pdu);
            }

            catch (SnmpException e) {
                System.err.println("Sending PDU" + e.getMessage());
                System.exit(1);
            }

            if (pdu == null) {
                System.out
                        .println("Request timed out while setting receiver port ");
                System.exit(1);
            }
            if (pdu.getErrstat() != 0) {
                System.out.println("Error while setting receiver port: "
                        + pdu.getErrstat());
                System.exit(1);
            }
            System.out.println("Receiver Port Set.");

            System.out.println("Getting iface indexes");
            pdu.removeVariableBinding(1);
            pdu.removeVariableBinding(0);
            // Seeds the GETNEXT walk with a null-valued binding for the ifIndex column; each
            // reply's OID becomes the next request's starting point.
            pdu.addNull(new SnmpOID(ifIndex));
            SnmpVar var;
            do {
                // The reply carries a response command, so GETNEXT must be restored on every pass.
                pdu.setCommand(SnmpAPI.GETNEXT_REQ_MSG);
                try {
                    pdu = ses.syncSend(pdu);
                }

                catch (SnmpException e) {
                    System.err.println("Sending PDU" + e.getMessage());
                    System.exit(1);
                }

                if (pdu == null) {
                    System.out
                            .println("Request timed out while getting the interface values ");
                    System.exit(1);
                }
                else {
                    var = pdu.getVariable(0);
                    if (indexCount == indices.length) {
                        indices = Arrays.copyOf(indices, indices.length * 2);
                    }
                    // The value is stored before the subtree check, so the walk always appends one
                    // entry from outside ifIndex before it stops; the loops below use indexCount -
                    // 1 to skip it.
                    indices[indexCount++] = var.toString();
                }
            } while (isInSubTree(rootOID, pdu));

            System.out.println("Not in sub tree.");
            System.out.println("Avaialble IF index values");

            // The last collected value lies outside the ifIndex subtree
            for (int j = 0; j < (indexCount - 1); j++) {
                System.out.println(indices[j]);
            }
            pdu.removeVariableBinding(0);
            System.out.println("Going to set Flow Sample values...");
            rcvr = SnmpVar.createVariable(rcvrIndex, (byte) 2);
            // The sampling rate is sent as the caller's string, with the same type code 2 used for
            // the other integer values.
            sample = SnmpVar.createVariable(args[5], (byte) 2);
            for (int j = 0; j < (indexCount - 1); j++) {
                pdu.setCommand(SnmpAPI.SET_REQ_MSG);
                // For interface value 3 this builds receiverOID + ".11.1.3.6.1.2.1.2.2.1.1.3.1";
                // 11 matches the components that follow before the receiver index, ten from
                // ifIndex plus the interface value.
                varbind = new SnmpVarBind(new SnmpOID(receiverOID + ".11"
                        + ifIndex + "." + indices[j] + "." + rcvrIndex), rcvr);
                varbind1 = new SnmpVarBind(new SnmpOID(samplingOID + ".11"
                        + ifIndex + "." + indices[j] + "." + rcvrIndex),
                        sample);
                pdu.addVariableBinding(varbind);
                pdu.addVariableBinding(varbind1);
                try {
                    pdu = ses.syncSend(pdu);
                }

                catch (SnmpException e) {
                    System.err.println("Sending PDU" + e.getMessage());
                    System.exit(1);
                }
                if (pdu == null) {
                    System.out
                            .println("Request timed out while enabling sFlow on ports");
                    System.exit(1);
                }
                if (pdu.getErrstat() != 0) {
                    System.out.println("Error while enabling sFlow on ports: "
                            + pdu.getErrstat());
                    System.exit(1);
                }
                // The bindings are cleared after each reply so that every SET carries exactly the
                // two bindings for one interface.
                pdu.removeVariableBinding(1);
                pdu.removeVariableBinding(0);
            }
            System.out.println("SFlow Enabled on the device sucessfully.");

            ses.close();
            api.close();
        } // try
        catch (Exception e) {
            e.printStackTrace();
            System.out
                    .println("Exception occured while sending the request:"
                            + e.getMessage());
        }
    }

    /**
     * Reports whether the first binding's OID starts with every component of rootoid; e.g.
     * ...2.2.1.1.5 is inside, while ...2.2.1.2.1 differs at the tenth component and ends the walk.
     */
    static boolean isInSubTree(int[] rootoid, SnmpPDU pdu) {
        SnmpOID objID = pdu.getObjectID(0);
        // A missing OID, an OID with no value, or one shorter than the root all count as outside
        // the subtree and stop the walk.
        if (objID == null)
            return false;
        int[] oid = (int[]) objID.toValue();
        if (oid == null)
            return false;
        if (oid.length < rootoid.length)
            return false;

        for (int i = 0; i < rootoid.length; i++) {
            if (oid[i] != rootoid[i])
                return false;
        }
        return true;
    }
}
