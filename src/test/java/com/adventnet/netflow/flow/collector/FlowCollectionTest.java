package com.adventnet.netflow.flow.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.meta.NFMetaTable;
import com.adventnet.netflow.meta.NFTableQueryInfo;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Flow collection as the server runs it once its licence check would have passed: NetFlowUtil init, the
 * CollectorProcess (caches, then the Collector on the NETFLOW_LISTENER_PORT 9996: CollectorRun), the raw meta tables'
 * dumper tasks, then the ten-minute dump. The exporter is this machine (127.0.0.1), already in the database
 * with managed interfaces 1 to 8; each export kind uses its own pair of interfaces and addresses.
 */
class FlowCollectionTest {

    /**
     * Exporter id; its interface ids are 990100 + index.
     */
    private static final int ROUTER_ID = 9901;
    /**
     * Set once in collect() and read by every test.
     */
    private static long bucket;
    private static long flowEnd;
    private static String rawTable;

    /**
     * Sends every export and runs the dumps once, before any test runs.
     */
    @BeforeAll
    static void collect() throws Exception {
        System.setProperty("server.home", new File("home").getAbsolutePath());
        // Indexes 20 and 21, used by the third v5 export, are not added, so the collector meets
        // them as new interfaces.
        CollectorRun.addExporter(ROUTER_ID, "127.0.0.1", "test exporter", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        CollectorRun.start();

        // The flows are timed in the previous ten minutes, which the ten-minute dump writes.
        bucket = CollectorRun.previousTenMinutes();
        // Waits until now is between 2 s and 50 s into its minute. A 61 s flow ending now then
        // starts in the previous minute: with now at 30 s, it starts 29 s into the minute before.
        while (System.currentTimeMillis() % 60000L < 2000L || System.currentTimeMillis() % 60000L > 50000L) {
            Thread.sleep(500); // the late flow below, moved to end now, then spans two minutes only
        }
        long now = System.currentTimeMillis();
        // That is bucket + 598,000 ms, inside the ten minutes the dump writes, and a whole number
        // of seconds because bucket is a multiple of 600,000.
        flowEnd = bucket + 600000L - 2000L;
        try (DatagramSocket s = new DatagramSocket()) {
            send(s, v5(now, 1, 1, 2, 1, 2));   // cut short: says two records, carries one
            send(s, v5(now, 2, 2, 2, 1, 2));
            send(s, v5(now, 3, 2, 2, 20, 21)); // interfaces the database does not have yet
            send(s, v9(now));
            send(s, ipfix(now));
            send(s, sflow());
            // a flow of 61 s from 59.5 s into a minute an hour ago
            long first = ((59500L - (now - UPTIME) % 60000L) + 60000L) % 60000L;
            ByteBuffer late = CollectorRun.v5(now, 1);
            // Interfaces 9 → 10, 61 packets and 61,000 bytes, ending at first + 61,000. record()
            // writes the start as last − 1000, so the start is replaced on the next line.
            CollectorRun.record(late, new byte[] {10, 6, 0, 1}, new byte[] {10, 6, 1, 1}, 9, 10, 61, 61000, first + 61000, 1001, 80);
            // Offset 48 is the record's start uptime: 24 header bytes plus 24 bytes of addresses,
            // interfaces, packets and bytes.
            send(s, late.putInt(48, (int) first));
        }
        // Gives the collector time to take in the datagrams before the dumper runs read its flow
        // files.
        Thread.sleep(3000);
        // The dumper runs load the flow files into the router's raw table; then the ten-minute dump.
        CollectorRun.dump(bucket);
        // The router's raw table is the RawMetaTable row of ROUTER_ID whose END_INDEX is −1. Every
        // raw-table query below uses it, and it is null if no such row exists.
        rawTable = queryOne("select LOOKUP_TABLENAME from RawMetaTable where DEVICE_ID = ? and END_INDEX = -1", ROUTER_ID);
    }

    @Test
    void netFlowV5RecordsReachRawTableAndAggregates() throws Exception {
        // v5 flows are looked up under 10.2 (see checkKind), because the 10.1 export was cut
        // short.
        checkKind(5, 1, 2, 6, 1000, 80);
    }

    @Test
    void netFlowV9TemplateAndDataReachRawTableAndAggregates() throws Exception {
        checkKind(9, 3, 4, 6, 2000, 443);
    }

    @Test
    void ipfixTemplateAndDataReachRawTableAndAggregates() throws Exception {
        checkKind(10, 5, 6, 17, 3000, 53);
        // at the end time the flow carries
        assertEquals(1, rows("select OCTETS from " + rawTable + " where SRC_ADDR_ID = ?::inet and COLLECTION_TIME = ?", "10.10.0.1",
                new java.sql.Timestamp(flowEnd)).size());
    }

    @Test
    void sFlowSamplesReachRawTableAndInterfaceTotals() throws Exception {
        // Interfaces 7 and 8 are the input and output that each sFlow sample names.
        long in = ifId(7), out = ifId(8);
        // two samples of 500-byte packets, one in 10 sampled: 5000 bytes and 10 packets each
        for (int i = 1; i <= 2; i++) {
            String src = "10.11.0." + i, dst = "10.11.1." + i;
            List<long[]> raw = rows("select OCTETS, PACKETS, SRC_IF, DST_IF, PORT, DST_PORT, PROT_ID from " + rawTable
                    + " where SRC_ADDR_ID = ?::inet and DST_ADDR_ID = ?::inet", src, dst);
            assertEquals(1, raw.size(), src);
            assertEquals(5000L * i, raw.get(0)[0]);
            assertEquals(10, raw.get(0)[1]);
            assertEquals(in, raw.get(0)[2]);
            assertEquals(out, raw.get(0)[3]);
            assertEquals(2000 + i, raw.get(0)[4]);
            assertEquals(22, raw.get(0)[5]);
            assertEquals(6, raw.get(0)[6]);
        }
        // Unlike the timed flows, the samples are counted under bucket + 600000. The 15,000 bytes
        // and 20 packets are the two samples' 5,000 + 10,000 and 10 + 10.
        long[] srcIf = rows("select OCTETS, PACKETS from SrcIf10Min where SRC_IF = ? and COLLECTION_TIME = ?",
                in, new java.sql.Timestamp(bucket + 600000L)).get(0);
        assertEquals(15000, srcIf[0]);
        assertEquals(20, srcIf[1]);
        long[] dstIf = rows("select OCTETS, PACKETS from DstIf10Min where DST_IF = ? and COLLECTION_TIME = ?",
                out, new java.sql.Timestamp(bucket + 600000L)).get(0);
        assertEquals(15000, dstIf[0]);
    }

    @Test
    void lateFlowMovedToNowKeepsTheStartTimesOfItsPieces() throws Exception {
        // The late flow's pieces, one per minute it spans once moved to end now. Each start, in
        // epoch seconds, must be later than one day (86,400,000 ms) before bucket.
        List<long[]> starts = rows("select cast(extract(epoch from FLOW_START_TIME) as bigint) from " + rawTable
                + " where SRC_ADDR_ID = ?::inet", "10.6.0.1");
        assertEquals(2, starts.size());
        for (long[] start : starts) {
            assertTrue(start[0] * 1000L > bucket - 86400000L, "start " + start[0]);
        }
    }

    @Test
    void cutShortDatagramIsDroppedAndTheNextOneKept() throws Exception {
        // 10.1 came only in the datagram that announced two records but carried one, so neither
        // the raw table nor the ten-minute conversations hold it. The 10.2 datagram sent right
        // after must still land.
        assertEquals(0, rows("select OCTETS from " + rawTable + " where SRC_ADDR_ID = ?::inet", "10.1.0.1").size());
        assertEquals(0, rows("select OCTETS from Conversation10Min where SRC_ADDR_ID = ?", "10.1.0.1").size());
        assertEquals(1, rows("select OCTETS from " + rawTable + " where SRC_ADDR_ID = ?::inet", "10.2.0.1").size());
    }

    @Test
    void newInterfacesAreAddedUnmanagedWithoutLicenceAndTheirFlowsDropped() throws Exception {
        // STATE other than 0 means not managed; addExporter inserts its own interfaces with STATE
        // 0.
        List<long[]> added = rows("select STATE from NetFlow_Interface where ROUTER_ID = ? and INTERFACE_INDEX in (20, 21)", ROUTER_ID);
        assertEquals(2, added.size());
        for (long[] state : added) {
            assertTrue(state[0] != 0, "new interface managed without a licence");
        }
        assertEquals(0, rows("select OCTETS from " + rawTable + " where SRC_ADDR_ID = ?::inet", "10.3.0.1").size());
        assertEquals(0, rows("select OCTETS from Conversation10Min where SRC_ADDR_ID = ?", "10.3.0.1").size());
    }

    @Test
    void flowsSentAfterADumperRunWithNothingToLoadReachTheRawTable() throws Exception {
        // the last dumper runs of the collection found no new flows in the exporter's file
        try (DatagramSocket s = new DatagramSocket()) {
            send(s, v5(System.currentTimeMillis(), 4, 1, 1, 1, 2));
        }
        Thread.sleep(3000);
        // One writer run per meta table must be enough to load the new flow.
        for (NFMetaTable metaTbl : NFTableQueryInfo.getInstance().getMetaTableList()) {
            metaTbl.getDataDumper().getSingleWriterInsance().updateDB();
        }
        assertEquals(1, rows("select OCTETS from " + rawTable + " where SRC_ADDR_ID = ?::inet", "10.4.0.1").size());
    }

    /**
     * Two flows from 10.k.0.i to 10.k.1.i (i = 1, 2) of i*bytes bytes and 10+i packets, source port 1000+i,
     * protocol proto, from interface index inIdx to outIdx.
     */
    private static void checkKind(int k, int inIdx, int outIdx, int proto, long bytes, int dport) throws Exception {
        long in = ifId(inIdx), out = ifId(outIdx);
        // Conversation and application rows are at bucket, the start of the ten minutes in which
        // the flows end.
        java.sql.Timestamp tenMin = new java.sql.Timestamp(bucket);
        for (int i = 1; i <= 2; i++) {
            // v5 flows are checked under 10.2, the kept export; the other kinds use k itself.
            String src = "10." + (k == 5 ? 2 : k) + ".0." + i, dst = "10." + (k == 5 ? 2 : k) + ".1." + i;
            List<long[]> raw = rows("select OCTETS, PACKETS, SRC_IF, DST_IF, PORT, DST_PORT, PROT_ID from " + rawTable
                    + " where SRC_ADDR_ID = ?::inet and DST_ADDR_ID = ?::inet", src, dst);
            assertEquals(1, raw.size(), src);
            assertEquals(bytes * i, raw.get(0)[0]);
            assertEquals(10 + i, raw.get(0)[1]);
            assertEquals(in, raw.get(0)[2]);
            assertEquals(out, raw.get(0)[3]);
            assertEquals(1000 + i, raw.get(0)[4]);
            assertEquals(dport, raw.get(0)[5]);
            assertEquals(proto, raw.get(0)[6]);
            List<long[]> conv = rows("select OCTETS, SRC_IF, DST_IF, PORT from Conversation10Min where SRC_ADDR_ID = ? and DST_ADDR_ID = ?"
                    + " and COLLECTION_TIME = ? and IS_SRC = 0", src, dst, tenMin);
            assertEquals(1, conv.size(), src);
            assertEquals(bytes * i, conv.get(0)[0]);
            assertEquals(in, conv.get(0)[1]);
            assertEquals(out, conv.get(0)[2]);
            assertEquals(dport, conv.get(0)[3]);
        }
        // Both flows on one interface pair: bytes + 2 × bytes, for example 1000 + 2000 = 3000 for
        // v5. The packets are 11 + 12 = 23.
        long total = bytes * 3;
        assertEquals(total, rows("select sum(OCTETS) from ApplicationIn10Min where IF_ID = ? and COLLECTION_TIME = ?", in, tenMin).get(0)[0]);
        assertEquals(total, rows("select sum(OCTETS) from ApplicationOut10Min where IF_ID = ? and COLLECTION_TIME = ?", out, tenMin).get(0)[0]);
        long[] srcIf = rows("select OCTETS, PACKETS from SrcIf10Min where SRC_IF = ? and COLLECTION_TIME = ?", in, tenMin).get(0);
        assertEquals(total, srcIf[0]);
        assertEquals(23, srcIf[1]);
        long[] dstIf = rows("select OCTETS, PACKETS from DstIf10Min where DST_IF = ? and COLLECTION_TIME = ?", out, tenMin).get(0);
        assertEquals(total, dstIf[0]);
        assertEquals(23, dstIf[1]);
        // A non-empty minute file whose name ends in _<interface id>.txt, in data/Router_9901.
        File[] minuteFiles = new File(System.getProperty("server.home"), "data" + File.separator + "Router_" + ROUTER_ID)
                .listFiles((d, n) -> n.endsWith("_" + in + ".txt") && new File(d, n).length() > 0);
        assertTrue(minuteFiles != null && minuteFiles.length > 0, "minute file of interface " + in);
    }

    private static long ifId(int index) {
        // For example, index 7 gives 990107, the INTERFACE_ID that addExporter inserted.
        return ROUTER_ID * 100L + index;
    }

    @AfterAll
    static void removeDevice() throws Exception {
        // Removes the exporter with its raw tables, minute files and ten-minute rows, after the
        // running collector has loaded the flows it still holds.
        CollectorRun.removeExporter(ROUTER_ID, "127.0.0.1");
    }

    private static void send(DatagramSocket s, ByteBuffer b) throws Exception {
        // The datagram length is the buffer's position, so only the bytes written so far are sent.
        s.send(new DatagramPacket(b.array(), b.position(), InetAddress.getByName("127.0.0.1"), CollectorRun.PORT));
    }

    /**
     * Every export says the exporter has been up this long, so uptime UPTIME stands for now.
     */
    private static final long UPTIME = 3600000L;

    /** A v5 export of records flows (10.k.0.i -> 10.k.1.i, interface index in -> out) whose header announces some. */
    private static ByteBuffer v5(long now, int k, int records, int announced, int in, int out) {
        // The size comes from records, not announced: a header that announces more records than
        // the buffer holds makes a cut-short datagram.
        ByteBuffer b = ByteBuffer.allocate(24 + records * 48);
        // Uptime at flowEnd. For example, now = flowEnd + 10,000 gives 3,590,000; each flow covers
        // the second before it.
        long last = UPTIME - (now - flowEnd);
        // Header: version 5, the announced count, uptime, seconds and nanoseconds of now, sequence
        // 1, then zero engine and sampling fields.
        b.putShort((short) 5).putShort((short) announced).putInt((int) UPTIME).putInt((int) (now / 1000))
                .putInt((int) (now % 1000 * 1000000)).putInt(1).put((byte) 0).put((byte) 0).putShort((short) 0);
        for (int i = 1; i <= records; i++) {
            b.put(new byte[] {10, (byte) k, 0, (byte) i}).put(new byte[] {10, (byte) k, 1, (byte) i}).put(new byte[] {10, 0, 0, (byte) 254});
            b.putShort((short) in).putShort((short) out).putInt(10 + i).putInt(1000 * i).putInt((int) (last - 1000)).putInt((int) last);
            b.putShort((short) (1000 + i)).putShort((short) 80).put((byte) 0).put((byte) 0x18).put((byte) 6).put((byte) 0)
                    .putShort((short) 0).putShort((short) 0).put((byte) 24).put((byte) 24).putShort((short) 0);
        }
        return b;
    }

    /**
     * Pairs of field type and length in bytes, in the order records() writes its values. The
     * lengths add up to 33, the size of one flow in the data set.
     */
    private static final int[][] FIELDS = {{8, 4}, {12, 4}, {7, 2}, {11, 2}, {4, 1}, {1, 4}, {2, 4}, {10, 2}, {14, 2}, {22, 4}, {21, 4}};
    /** IPFIX flows carry their own times: flowStartSeconds and flowEndSeconds in place of the uptimes. */
    private static final int[][] IPFIX_FIELDS = {{8, 4}, {12, 4}, {7, 2}, {11, 2}, {4, 1}, {1, 4}, {2, 4}, {10, 2}, {14, 2}, {150, 4}, {151, 4}};

    /**
     * Set header: set id, length 8 plus 4 per field (52 for these eleven fields), template id and
     * field count, then each field's type and length.
     */
    private static void template(ByteBuffer b, int setId, int templateId, int[][] fields) {
        b.putShort((short) setId).putShort((short) (8 + fields.length * 4)).putShort((short) templateId).putShort((short) fields.length);
        for (int[] f : fields) {
            b.putShort((short) f[0]).putShort((short) f[1]);
        }
    }

    private static void records(ByteBuffer b, int templateId, int k, int proto, int bytes, int dport, int in, int out, long first, long last) {
        // Data set header: the template id and the length, 4 header bytes plus two 33-byte flows,
        // 70 bytes in all.
        b.putShort((short) templateId).putShort((short) (4 + 2 * 33));
        for (int i = 1; i <= 2; i++) {
            b.put(new byte[] {10, (byte) k, 0, (byte) i}).put(new byte[] {10, (byte) k, 1, (byte) i});
            b.putShort((short) (1000 + i)).putShort((short) dport).put((byte) proto).putInt(bytes * i).putInt(10 + i)
                    .putShort((short) in).putShort((short) out).putInt((int) first).putInt((int) last);
        }
    }

    /** A v9 export: a template and a data flowset of two flows. */
    private static ByteBuffer v9(long now) {
        // The 20-byte v9 header, the 52-byte template flowset, then the 70-byte data flowset: 142
        // bytes.
        ByteBuffer b = ByteBuffer.allocate(20 + 8 + FIELDS.length * 4 + 4 + 66);
        // Count 3 covers the template and the two data records. Then come uptime, export seconds,
        // sequence 1 and source id 0.
        b.putShort((short) 9).putShort((short) 3).putInt((int) UPTIME).putInt((int) (now / 1000)).putInt(1).putInt(0);
        template(b, 0, 300, FIELDS);
        long last = UPTIME - (now - flowEnd);
        // Template 300, interfaces 3 → 4, TCP, 2000 × i bytes to port 443, over the second before
        // flowEnd in uptime ms.
        records(b, 300, 9, 6, 2000, 443, 3, 4, last - 1000, last);
        return b;
    }

    /** An IPFIX export: a template set and a data set of two flows, timed in seconds. */
    private static ByteBuffer ipfix(long now) {
        // The 16-byte IPFIX header, the same 52-byte template set and a 70-byte data set: 138
        // bytes, which the header also states as the message length.
        int len = 16 + 8 + IPFIX_FIELDS.length * 4 + 4 + 66;
        ByteBuffer b = ByteBuffer.allocate(len);
        b.putShort((short) 10).putShort((short) len).putInt((int) (now / 1000)).putInt(1).putInt(0);
        template(b, 2, 400, IPFIX_FIELDS);
        // Times in seconds: the second before flowEnd, and flowEnd itself, which is exact because
        // flowEnd is whole seconds. Protocol UDP (17), port 53, interfaces 5 → 6.
        records(b, 400, 10, 17, 3000, 53, 5, 6, flowEnd / 1000 - 1, flowEnd / 1000);
        return b;
    }

    /** An sFlow v5 datagram of two flow samples (sampled IPv4 records), sampling rate 10. */
    private static ByteBuffer sflow() {
        // A 28-byte header and two 80-byte samples.
        ByteBuffer b = ByteBuffer.allocate(28 + 2 * 80);
        b.putInt(5).putInt(1).put(new byte[] {127, 0, 0, 1}).putInt(0).putInt(1).putInt((int) UPTIME).putInt(2);
        for (int i = 1; i <= 2; i++) {
            // Each sample: type 1, length 72 (its 80 bytes less the type and length words),
            // sequence i, source 7, sampling rate 10, pool 10, drops 0, interfaces 7 → 8, and one
            // record.
            b.putInt(1).putInt(72).putInt(i).putInt(7).putInt(10).putInt(10).putInt(0).putInt(7).putInt(8).putInt(1);
            // Record type 3, length 32 (its 40 bytes less 8): packet length 500 × i, TCP, the
            // addresses, ports 2000 + i → 22, flags 0x18, and 0 in the last word.
            b.putInt(3).putInt(32).putInt(500 * i).putInt(6).put(new byte[] {10, 11, 0, (byte) i}).put(new byte[] {10, 11, 1, (byte) i})
                    .putInt(2000 + i).putInt(22).putInt(0x18).putInt(0);
        }
        return b;
    }

    private static String queryOne(String sql, Object... args) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // Returns the first column of the first row, or null when nothing matches.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * Reads every column as a long through getLong, so sums read the same way as plain columns. An
     * empty result gives an empty list, and a caller's get(0) then fails the test.
     */
    private static List<long[]> rows(String sql, Object... args) throws Exception {
        List<long[]> out = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    long[] r = new long[n];
                    for (int j = 0; j < n; j++) {
                        r[j] = rs.getLong(j + 1);
                    }
                    out.add(r);
                }
            }
        }
        return out;
    }
}
