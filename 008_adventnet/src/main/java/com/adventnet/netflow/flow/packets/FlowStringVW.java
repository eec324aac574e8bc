/*
 * Writes flow rows in the same 22-value and table-driven layouts as FlowStringPostgres, differing
 * only in how addresses appear. V5 rows append src_addr, dst_addr and next_hop as stored, and
 * sFlow rows append each address as its long value, with no string conversion. The getFlowRecord
 * overloads build V9 and IPFIX rows from the table definition: either the table's formatizer
 * writes the whole row, or the uid is followed by one formatted value per remaining column.
 */
package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;
import com.adventnet.netflow.meta.NFColumnDef;
import com.adventnet.netflow.meta.NFDataFormatizer;
import com.adventnet.netflow.meta.NFTableDef;
import com.adventnet.netflow.sflow.SFlowSample;

import java.sql.Timestamp;

public class FlowStringVW extends FlowString{

    private static String dbType = "VW";

    /**
     * Appends the same fields, in the same order, as the Postgres V5 row, framed by a leading and
     * a trailing -1 for 22 values in all; only the two address fields and the next-hop field
     * differ.
     */
    @Override
    public String getFlowString(V5_Flow flow) {
        StringBuffer sb = new StringBuffer();
        sb.append(-1);
        sb.append(",");
        sb.append(flow.src_addr);
        sb.append(",");
        sb.append(flow.dst_addr);
        sb.append(",");
        sb.append(flow.inIfID);
        sb.append(",");
        sb.append(flow.outIfID);
        sb.append(",");
        // A missing application id is appended as the text "null", because StringBuffer.append
        // writes that for a null reference.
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
        sb.append((flow.getSrcMask()).intValue());
        sb.append(",");
        sb.append((flow.getDstMask()).intValue());
        sb.append(",");
        sb.append(flow.next_hop);
        sb.append(",");
        sb.append(-1);
        return sb.toString();
    }

    /**
     * The sFlow values line up with the V5 columns: the flow volume stands in the byte position
     * and meanSkipCount in the packet position.
     */
    @Override
    public String getFlowString(SFlowSample flow) {
        StringBuffer sb = new StringBuffer();
        sb.append(-1);
        sb.append(",");
        // Source, destination and next-hop addresses are written as the decimal digits of their
        // long value.
        sb.append((flow.getSrcAddr()).address.longValue());
        sb.append(",");
        sb.append((flow.getDstAddr()).address.longValue());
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
        // The three time columns are filled from the current clock, not from the sample; each is
        // read separately and may differ slightly.
        sb.append(flow.getDateFormatString(new Timestamp(System.currentTimeMillis())));
        sb.append(",");
        sb.append(flow.getDateFormatString(new Timestamp(System.currentTimeMillis())));
        sb.append(",");
        sb.append(flow.getDateFormatString(new Timestamp(System.currentTimeMillis())));
        sb.append(",");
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
        sb.append((flow.getNHLong()).longValue());
        sb.append(",");
        sb.append(-1);
        return sb.toString();
    }

    /**
     * Example: with columns {uid, a, b} and no table formatizer, the result is "uid,valA,valB"; a
     * one-column table yields only the uid.
     */
    @Override
    public String getFlowRecord(V9_Flow flow, long uid, NFTableDef tbl) {
        String flowrec = "";
        // A table-level formatizer, when present, writes the whole row, and no per-column
        // formatter is consulted.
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

                // column 0 is filled by the uid above
                int j = cols.length;
                for (int i = 1; i < j; i++) {
                    NFColumnDef c = cols[i];
                    // The template resolves either a list of fields or one field into the offset
                    // array that this column's formatter reads.
                    int[] finfo = c.getFieldList() != null ? tr.getFieldsInfo(c.getFieldList()) : tr.getFieldInfo(c.getField());
                    // fmts must be parallel to cols, with at least as many entries, or the index
                    // runs past its end.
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

    /**
     * Builds the row the same way as the V9 overload, using the IPFIX flow's template.
     */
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

                // column 0 is filled by the uid above
                int j = cols.length;
                for (int i = 1; i < j; i++) {
                    NFColumnDef c = cols[i];
                    int[] finfo = c.getFieldList() != null ? tr.getFieldsInfo(c.getFieldList()) : tr.getFieldInfo(c.getField());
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
