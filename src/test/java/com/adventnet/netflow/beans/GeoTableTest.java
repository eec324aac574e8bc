/*
 * Runs GeoTableRun in a separate JVM through ToolRun, with server.home set to a temporary
 * directory, and checks the CountryCodeOnly table after each run. setUp serves a one-row zipped
 * CSV and the text "LastUpdated:2" from a local HttpServer. It writes nfa.properties so that the
 * proxy, version and zip settings all point at that server, and places a version-1 CSV in the
 * home. The first test loads, then updates twice in one JVM; the second checks which of two CSV
 * copies a load picks. country() looks up one address inside the single range both test rows
 * cover.
 */
package com.adventnet.netflow.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.dbutils.ToolRun;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The geo table page (geoTable.jsp): LoadTable loads CountryCodeOnly from the file in server.home, then brings it
 * up to the newer version a local stand-in for the publishing site offers through the proxy setting.
 */
class GeoTableTest {

    private static HttpServer site;
    private static Path home;

    @BeforeAll
    static void setUp() throws Exception {
        // Built in memory so the handler serves the same bytes on each request; the zipped row
        // ends in CRLF, while the home's file ends in LF.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("CountryCodeOnly.csv"));
            z.write("167772160,184549375,XB,Otherland\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 picks a free port; it is then used both as the proxy port and in the two URLs.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/geo/version.txt", ex -> reply(ex, "LastUpdated:2".getBytes(StandardCharsets.UTF_8)));
        site.createContext("/geo/CountryCodeOnly.zip", ex -> reply(ex, zip.toByteArray()));
        site.start();

        // a server.home the database server can read the loaded file from
        home = Files.createTempDirectory("geo919", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwxr-xr-x")));
        // Files.writeString does not create parent directories, so conf/netflow has to exist after
        // this call.
        ToolRun.home(home, ToolRun.PROGRAM_DB);
        String at = "http://127.0.0.1:" + site.getAddress().getPort();
        Files.writeString(home.resolve("conf/netflow/nfa.properties"), "ProxyServer=127.0.0.1\nProxyPort=" + site.getAddress().getPort()
                + "\nGeoLocationVersion=" + at + "/geo/version.txt\nGeoLocationZip=" + at + "/geo/CountryCodeOnly.zip\n");
        // The _1 suffix marks the loaded file as version 1, older than the 2 the version text
        // offers.
        Files.writeString(home.resolve("CountryCodeOnly_1.csv"), "167772160,184549375,XA,Testland\n");
        // Dropped so the first load starts without the table.
        sql("drop table if exists CountryCodeOnly");
    }

    /**
     * Sends status 200 with the exact length, writes the body, then closes the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange ex, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @AfterAll
    static void tearDown() throws Exception {
        site.stop(0);
        sql("drop table if exists CountryCodeOnly");
        delete(home);
    }

    /**
     * Reverse order puts each path ahead of its parent, so every directory is already empty when
     * it is deleted.
     */
    private static void delete(Path dir) throws Exception {
        try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    private static void sql(String statement) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute(statement);
        }
    }

    private static String country() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("select country_code, country_name from CountryCodeOnly where 167772161 between ip_from and ip_to")) {
            // Returns null when no row covers the address, so the assertion reports null instead
            // of throwing.
            return rs.next() ? rs.getString(1) + " " + rs.getString(2) : null;
        }
    }

    @Test
    void theTableIsLoadedThenUpdatedToTheNewerVersion() throws Exception {
        ToolRun run = ToolRun.java(home.toFile(), null, "-Dserver.home=" + home, GeoTableRun.class.getName(), "loadTable");
        assertTrue(run.out.contains("loadTable answered 0"), run.out);
        assertEquals("XA Testland", country());

        // Two actions in one JVM: the first fetches version 2 and reloads the table, answering 0;
        // the second is expected to answer 3. The "\n" keeps each code from matching just the
        // start of a longer number.
        run = ToolRun.java(home.toFile(), null, "-Dserver.home=" + home, GeoTableRun.class.getName(), "updateTable", "updateTable");
        assertTrue(run.out.contains("updateTable answered 0\n"), run.out);
        assertEquals("XB Otherland", country());
        assertTrue(run.out.contains("updateTable answered 3\n"), "the second update finds the table up to date: " + run.out);
        // The downloaded data is expected to be kept under the new version's suffix, _2.
        assertTrue(Files.exists(home.resolve("CountryCodeOnly_2.csv")));
    }

    @Test
    void theFileCopiedTodayIsLoadedOverTheCopyOfTheLastDayOfLastMonth() throws Exception {
        Path dir = Files.createTempDirectory("geo919", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwxr-xr-x")));
        ToolRun.home(dir, ToolRun.PROGRAM_DB);
        Files.writeString(dir.resolve("CountryCodeOnly.csv"), "167772160,184549375,XC,Newland\n");
        // withDayOfMonth(1) then minusDays(1) gives the last day of the previous month for any
        // current day, formatted as yyyyMMdd.
        String monthEnd = LocalDate.now().withDayOfMonth(1).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        Files.writeString(dir.resolve("CountryCodeOnly_" + monthEnd + ".csv"), "167772160,184549375,XA,Testland\n");
        // Test order is not fixed, and the other test leaves the table loaded, so it is dropped
        // here to keep this load independent.
        sql("drop table if exists CountryCodeOnly");
        try {
            ToolRun run = ToolRun.java(dir.toFile(), null, "-Dserver.home=" + dir, GeoTableRun.class.getName(), "loadTable");
            assertTrue(run.out.contains("loadTable answered 0"), run.out);
            assertEquals("XC Newland", country());
        } finally {
            sql("drop table if exists CountryCodeOnly");
            delete(dir);
        }
    }
}
