/*
 * Builds MSSQL-style comma-separated rows from flows. v5 and sFlow rows have 22 fields in a fixed
 * order, with addresses and next hop written as hex text. v9 and IPFIX rows start with the given
 * flow id and follow the table definition's columns, or come whole from the table's own formatizer
 * when it has one.
 */
package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;
import com.adventnet.netflow.meta.NFColumnDef;
import com.adventnet.netflow.meta.NFDataFormatizer;
import com.adventnet.netflow.meta.NFTableDef;
import com.adventnet.netflow.sflow.SFlowSample;
import com.adventnet.netflow.utils.Util;

import java.sql.Timestamp;

public class FlowStringMssql extends FlowString {

	private static String dbType = "MSSQL";
	
	@Override
	public String getFlowString(V5_Flow flow) {
		StringBuffer sb = new StringBuffer();
		sb.append(-1); // FLOWID placeholder
		sb.append(",");
		// Addresses and next hop go in as hex text from getHexString, where the MySQL variant
		// writes the raw fields.
		sb.append(flow.getSrcAddr().getHexString());
		sb.append(",");
		sb.append(flow.getDstAddr().getHexString());
		sb.append(",");
		sb.append(flow.inIfID);
		sb.append(",");
		sb.append(flow.outIfID);
		sb.append(",");
		Integer appId = flow.getFlowAppID();
		sb.append(appId);
		sb.append(",");
		sb.append(flow.protocol);
		sb.append(",");
		sb.append(flow.srcport);
		sb.append(",");
		sb.append(flow.dstport);
		sb.append(",");
		sb.append(flow.dOctets);
		sb.append(",");
		// Three time columns in order: actual start, actual end, then flowTime, each formatted by
		// the flow itself.
		sb.append(flow.getDateFormatString(flow.actualFlowStTime));
		sb.append(",");
		sb.append(flow.getDateFormatString(flow.actualFlowEdTime));
		sb.append(",");
		sb.append(flow.getDateFormatString(flow.flowTime));
		sb.append(",");
		sb.append(flow.dPkts);
		
		sb.append(",");
		sb.append(flow.srcASID);
		sb.append(",");
		sb.append(flow.dstASID);
		sb.append(",");
		sb.append(flow.TOS);
		sb.append(",");
		sb.append(flow.tcpflag);
		sb.append(",");
		// Masks are written as plain ints.
		sb.append(flow.getSrcMask().intValue());
		sb.append(",");
		sb.append(flow.getDstMask().intValue());
		sb.append(",");
		sb.append(flow.getNextHop().getHexString());
		sb.append(",");
		sb.append(-1); // QOS_FLOWID

		return sb.toString();
	}

	@Override
	public String getFlowString(SFlowSample flow) {
		StringBuffer sb = new StringBuffer();
		sb.append(-1); // FLOWID placeholder
		sb.append(",");
		// The address value is turned into 4 bytes and then into hex text, in keeping with the hex
		// address columns of the v5 row.
		sb.append(Util.toHexString(Util.toBytes(flow.getSrcAddr().address.longValue(), 4)));
		sb.append(",");
		sb.append(Util.toHexString(Util.toBytes(flow.getDstAddr().address.longValue(), 4)));
		sb.append(",");
		sb.append(flow.inputPort);
		sb.append(",");
		sb.append(flow.outputPort);
		sb.append(",");
		Integer appId = flow.getFlowAppID();
		sb.append(appId);
		sb.append(",");
		sb.append(flow.dcd_ipProtocol);
		sb.append(",");
		sb.append(flow.srcport);
		sb.append(",");
		sb.append(flow.dstport);
		sb.append(",");
		sb.append(flow.getFlowVolume());
		sb.append(",");
		// A sample supplies no start or end time here, so all three time columns take the current
		// time, each read by its own call.
		sb.append(flow.getDateFormatString(new Timestamp(System.currentTimeMillis())));//TODO FIND THE EXACT TIME
		sb.append(",");
		sb.append(flow.getDateFormatString(new Timestamp(System.currentTimeMillis())));//TODO FIND THE EXACT TIME
		sb.append(",");
		sb.append(flow.getDateFormatString(new Timestamp(System.currentTimeMillis())));//TODO FIND THE EXACT TIME
		sb.append(",");
		// meanSkipCount fills the packet-count column for samples.
		sb.append(flow.meanSkipCount);

		sb.append(",");
		sb.append(flow.src_as);
		sb.append(",");
		sb.append(flow.dst_as);
		sb.append(",");
		sb.append(flow.tos);
		sb.append(",");
		sb.append(flow.tcpFlags);
		sb.append(",");
		sb.append(flow.srcMask);
		sb.append(",");
		sb.append(flow.dstMask);
		sb.append(",");
		sb.append(Util.toHexString(Util.toBytes(flow.getNHLong().longValue(), 4)));
		sb.append(",");
		sb.append(-1); // QOS_FLOWID

		return sb.toString();
	}

	@Override
	public String getFlowRecord(V9_Flow flow, long uid, NFTableDef tbl) {
		String flowrec = "";
		if (tbl.getFormatizer() != null) {
			flowrec = tbl.getFormatizer().getValue(uid, flow);
		} else {
			try {
				NFColumnDef[] cols = tbl.getTableColumns();
				NFDataFormatizer[] fmts = tbl.getColumnFormaters();

				StringBuilder flowsb = new StringBuilder(String.valueOf(uid));
				String delim = ",";
				TemplateRecord tr = flow.getTemplate();
				String insertVal = "";
				for (int i = 1, j = cols.length; i < j; i++) {
					NFColumnDef c = cols[i];
					int finfo[] = c.getFieldList() != null ? tr.getFieldsInfo(c.getFieldList()) : tr.getFieldInfo(c.getField());
					insertVal = fmts[i].getValue(finfo, c.getDefaultValue(), flow);
					flowsb.append(delim + insertVal);
				}
				flowrec = flowsb.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return flowrec;
	}

	@Override
	public String getFlowRecord(IPFIX_Flow flow, long uid, NFTableDef tbl) {
		String flowrec = "";
		if (tbl.getFormatizer() != null) {
			flowrec = tbl.getFormatizer().getValue(uid, flow);
		} else {
			try {
				NFColumnDef[] cols = tbl.getTableColumns();
				NFDataFormatizer[] fmts = tbl.getColumnFormaters();

				StringBuilder flowsb = new StringBuilder(String.valueOf(uid));
				String delim = ",";
				TemplateRecord tr = flow.getTemplate();
				String insertVal = "";
				for (int i = 1, j = cols.length; i < j; i++) {
					NFColumnDef c = cols[i];
					int finfo[] = c.getFieldList() != null ? tr.getFieldsInfo(c.getFieldList()) : tr.getFieldInfo(c.getField());
					insertVal = fmts[i].getValue(finfo, c.getDefaultValue(), flow);
					flowsb.append(delim + insertVal);
				}
				flowrec = flowsb.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return flowrec;
	}
}
