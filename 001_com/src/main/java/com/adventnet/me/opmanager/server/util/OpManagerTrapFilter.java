/*
 * Rewrites each OCTET STRING varbind of an incoming trap using the character encoding stored on
 * the sending device's topology object. The device is found by agent address for SNMPv1, and for
 * other versions by agent address when present, else by remote host. If no device is found, the
 * PDU goes back untouched. In both cases the same PDU instance is returned, changed in place.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.TrapFilter;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

import java.io.UnsupportedEncodingException;

public class OpManagerTrapFilter implements TrapFilter {

	/**
	 * Fetched once in the constructor and reused by every applyTrapFilter call.
	 */
	TopoAPI tApi = null;

	public OpManagerTrapFilter() {
		tApi = NmsWrapperUtil.getTopoAPI();
		NmsLogMgr.EVENTUSER
				.log(
						"OpManagerTRAPFILTER : Trap Filter instantiated",
						4);
	}

	public Object applyTrapFilter(SnmpPDU pdu) {
		NmsLogMgr.EVENTUSER
				.log(
						"OpManagerTRAPFILTER : HOSTNAME = "
								+ pdu.getRemoteHost() + " AgentAddr :"
								+ pdu.getAgentAddr(), 4);

		OpManagerObject omObject = null;

		try {
			// version 0 is SNMPv1
			if (pdu.getVersion() == 0) {
				omObject = (OpManagerObject) tApi.getByName(tApi.getNodeNameByIP(pdu.getAgentAddr()));
			} else {
				String agentAddr = pdu.getAgentAddr();
				if (agentAddr != null) {
					omObject = (OpManagerObject) tApi.getByName(tApi.getNodeNameByIP(pdu.getAgentAddr()));
				} else {
					omObject = (OpManagerObject) tApi.getByName(pdu.getRemoteHost());
				}
			}

		} catch (Exception e) {
			// A failed lookup leaves omObject null, so the trap passes through without
			// re-encoding.
			OpManagerLogger.printLog(4, e);
		}

		if (omObject != null) {
			String encoding = omObject.getEncoding();
			NmsLogMgr.EVENTUSER
					.log(
							"OpManagerTRAPFILTER : ENCODING = "
									+ encoding, 4);

			int varbindSize = pdu.getVariableBindings().size();
			NmsLogMgr.EVENTUSER
					.log(
							"OpManagerTRAPFILTER : VARBIND SIZE = "
									+ varbindSize, 4);

			for (int i = 0; i < varbindSize; i++) {
				try {
					SnmpVar var = pdu.getVariable(i);
					NmsLogMgr.EVENTUSER
							.log("OpManagerTRAPFILTER : BEFORE ENCODING : VALUE  = "
									+ var.toString(), 4);
					// type 4 is an OCTET STRING
					if (var.getType() == 4) {
						// The raw bytes are decoded with the device's encoding to build the
						// replacement value.
						String value = new String(var.toBytes(), encoding);
						NmsLogMgr.EVENTUSER
								.log("OpManagerTRAPFILTER :AFTER ENCODING : VALUE  = "
										+ value, 4);
						SnmpString string = (SnmpString) var;
						// enc is set through the class name, so it is static and stays set for
						// every SnmpString after this trap.
						SnmpString.enc = encoding;
						NmsLogMgr.EVENTUSER.log("OpManagerTRAPFILTER : ENCODING IS SET", 4);
						// The rebuilt variable keeps the original type code, 4, and replaces the
						// varbind at the same index.
						SnmpVar newVar = SnmpVar.createVariable(value, var.getType());
						NmsLogMgr.EVENTUSER.log("OpManagerTRAPFILTER : NEW SNMPVAR : VALUE  = " + newVar, 4);
						pdu.setVariable(i, newVar);
						
					}
				} catch (SnmpException snmpEx) {
					// A failure on one varbind is logged and the loop moves on to the next index.
					OpManagerLogger.printLog(4, snmpEx);
				} catch (UnsupportedEncodingException usee) {
					OpManagerLogger.printLog(4, usee);
				}
			}
			return pdu;
		}else{
			return pdu;
		}
	}
	
	
}
