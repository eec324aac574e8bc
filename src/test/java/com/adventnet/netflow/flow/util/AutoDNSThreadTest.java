package com.adventnet.netflow.flow.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The automatic DNS pass: new addresses of Conversation10Min resolved through the DNS setting into SystemDNSNames. */
class AutoDNSThreadTest {

    private static final String DNS_SERVER = "127.0.22.53";
    private static final String KNOWN = "10.220.30.40";
    private static final String UNKNOWN = "10.220.30.41";
    private static final String KNOWN_V6 = "2001:db8::1";
    private static DnsStandIn dns;
    private static boolean createdTable;

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("dbType", "postgres");
        // Only KNOWN and KNOWN_V6 get a PTR answer, and every other address gets NXDOMAIN. The
        // names end in a dot, and the assertions expect them back without it.
        dns = new DnsStandIn(DNS_SERVER, Map.of(KNOWN, "host40.example.test.", KNOWN_V6, "host6.example.test."));
        NetFlowExtendedUtil.custDNS = DNS_SERVER;
        DNSResolver.getInstance().initialiseResolver();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            // to_regclass gives null when the table does not exist. createdTable records whether
            // this test made the table, so tearDown either drops it or deletes only the row it
            // added.
            ResultSet rs = s.executeQuery("select to_regclass('conversation10min')");
            rs.next();
            createdTable = rs.getString(1) == null;
            if (createdTable) {
                s.execute("create table Conversation10Min (ID BIGINT, SRC_ADDR_ID VARCHAR(50), DST_ADDR_ID VARCHAR(50))");
            }
            // The fixed ID 922000001 lets tearDown find this row again. KNOWN as source and
            // UNKNOWN as destination give the pass one resolvable and one unresolvable address.
            s.execute("insert into Conversation10Min (ID, SRC_ADDR_ID, DST_ADDR_ID) values (922000001, '" + KNOWN + "', '" + UNKNOWN + "')");
        }
    }

    @AfterAll
    static void tearDown() throws Exception {
        dns.close();
        NetFlowExtendedUtil.custDNS = "";
        org.xbill.DNS.Lookup.refreshDefault();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute(createdTable ? "drop table Conversation10Min" : "delete from Conversation10Min where ID = 922000001");
            s.execute("delete from SystemDNSNames where IPADDRESS in ('" + KNOWN + "', '" + UNKNOWN + "')");
        }
    }

    @Test
    void resolvesNewAddressesIntoSystemDNSNames() throws Exception {
        // The resolved map is keyed by the long form of an address, so the keys are computed the
        // same way.
        long known = DNSResolver.getInstance().getAddrLong(KNOWN);
        long unknown = DNSResolver.getInstance().getAddrLong(UNKNOWN);
        AutoDNSThread auto = AutoDNSThread.getInstance();
        auto.resetResolvedID();
        auto.setAutoDNSStatus(true);
        auto.resumeAutoDNSThread();
        // Polls every 50 ms, at most 200 times (10 s), until UNKNOWN has an entry.
        for (int i = 0; i < 200 && !AutoDNSThread.getresolvedMap().containsKey(unknown); i++) {
            Thread.sleep(50);
        }
        assertEquals("host40.example.test", AutoDNSThread.getresolvedMap().get(known));
        // A lookup that fails leaves the address itself as the value in the resolved map.
        assertEquals(UNKNOWN, AutoDNSThread.getresolvedMap().get(unknown));

        // Writes the resolved map into SystemDNSNames. Only KNOWN is expected to get a row there.
        DNSTables.getInstance().executeTask(null);

        try (Connection c = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = c.prepareStatement("select DNSNAMES from SystemDNSNames where IPADDRESS = ?")) {
            ps.setString(1, KNOWN);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("host40.example.test", rs.getString(1));
            ps.setString(1, UNKNOWN);
            assertFalse(ps.executeQuery().next(), "no name stored for the unresolvable address");
        }
    }

    @Test
    void unresolvableAddressIsNotCached() {
        DNSResolver resolver = DNSResolver.getInstance();
        // getDNSName gives back the address itself when no name comes back.
        assertEquals("10.220.30.99", resolver.getDNSName("10.220.30.99", true));
        assertEquals(null, resolver.hashContainsDNS("10.220.30.99"), "a failed lookup is tried again next time");
    }

    @Test
    void anIpv6NameIsNotGivenToOtherAddresses() {
        DNSResolver resolver = DNSResolver.getInstance();
        assertEquals("host6.example.test", resolver.getDNSName(KNOWN_V6, true));
        assertEquals("2001:db8::2", resolver.getDNSName("2001:db8::2", true), "another host of the same /32");
        // 2001:db8:: begins with the bytes 0x20 0x01 0x0d 0xb8, which read as IPv4 give
        // 32.1.13.184. The resolver must not have filed the IPv6 name under that address.
        assertEquals(null, resolver.hashContainsDNS("32.1.13.184"), "the IPv4 address of its first four bytes");
    }
}
