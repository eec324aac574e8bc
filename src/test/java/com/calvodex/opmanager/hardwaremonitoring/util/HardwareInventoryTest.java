/*
 * Exercises the hardware inventory path from end to end. An SNMP device answers from a text file,
 * an XML file maps a device type to the OIDs to read, and database rows describe the device and
 * its vendor. HardwareInformation loads that mapping into its static hardwareTypeVsOIDMap, polls
 * the device and writes HardwareInfo and HardwareComponent rows, and HardwareReport then lists the
 * device by display name. The other tests check that a report keeps only the devices of the
 * requesting site, that each report instance holds its own selection, and how a category becomes a
 * parameter and a unit for the summary columns.
 */
package com.calvodex.opmanager.hardwaremonitoring.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.me.opmanager.ipsla.reports.IpslaReportTableObject;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.snmp.device.SnmpDeviceStandIn;
import com.calvodex.opmanager.hardwaremonitoring.reports.HardwareReport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A device's hardware inventory read over SNMP with the OIDs of its type, stored, and listed by the hardware report. */
class HardwareInventoryTest {

    static {
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
    }

    @Test
    void theSoftwareVersionAndSerialNumberAreReadFromTheDeviceAndItIsListedForReports(@TempDir Path dir) throws Exception {
        Path values = dir.resolve("device.txt");
        // The file holds one line of community settings, then one OID = STRING line per value; the
        // trailing empty element makes the joined text end with a newline.
        Files.writeString(values, String.join("\n", "community public ro",
                ".1.3.6.1.2.1.1.1.0 = STRING: \"IOS 15.2(4)E\"", ".1.3.6.1.2.1.47.1.1.1.1.11.1 = STRING: \"FOC1234X0YZ\"", ""));
        SnmpDeviceStandIn device = new SnmpDeviceStandIn(0, values.toFile());
        device.start();
        Path xml = Path.of(FileConstants.HWINFO_XML);
        // The deviceTypeName must equal the type stored for the device and set on the managed
        // object, or no OIDs apply to it; the two elements name the OIDs for the software version
        // and the serial number.
        Files.writeString(xml, "<HardwareInfo><Hardware deviceTypeName=\"Cisco 2960\"><SoftwareVersion>.1.3.6.1.2.1.1.1.0</SoftwareVersion>"
                + "<SerialNumber>.1.3.6.1.2.1.47.1.1.1.1.11.1</SerialNumber></Hardware></HardwareInfo>");
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        // MOID 925401 ties the rows together, and the vendor row supplies the manufacturer that
        // the test later expects in HardwareInfo.
        db.update("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE) VALUES (925401, 'hw-switch', 'Access switch', 'Cisco 2960')");
        db.update("INSERT INTO OpManagerObject (NAME, VENDORID) VALUES ('hw-switch', 925401)");
        db.update("INSERT INTO Vendors (VENDORID, VENDORNAME) VALUES (925401, 'Cisco')");
        try {
            // An instance initializer in an anonymous subclass assigns the SNMP fields directly,
            // so the poll goes to the local device's port with community public and version v2.
            OpManagerObject mo = new OpManagerObject() {
                {
                    snmpport = device.getPort();
                    community = "public";
                    version = "v2";
                    snmpTimeout = 2;
                }
            };
            mo.setMoID(925401L);
            mo.setName("hw-switch");
            mo.setType("Cisco 2960");
            mo.setIpAddress("127.0.0.1");
            HardwareInformation info = new HardwareInformation();
            // The single Hardware element in the XML gives a single entry.
            assertEquals(1, info.readOIDsFromXML().size());

            info.fetchHardwareInfo(mo);

            List<Map<String, Object>> rows = db.queryRows("SELECT HW_MANUFACTURER, HW_MODEL, HW_SERIALNUMBER, HW_OSVERSION FROM HardwareInfo WHERE MOID=925401");
            // The model is the device type and the manufacturer is the vendor name; the serial and
            // OS version are the strings the device served.
            assertEquals(List.of(Map.of("HW_MANUFACTURER", "Cisco", "HW_MODEL", "Cisco 2960", "HW_SERIALNUMBER", "FOC1234X0YZ",
                    "HW_OSVERSION", "IOS 15.2(4)E")), rows);
            assertEquals("Added", db.queryValue("SELECT STATUS FROM HardwareComponent WHERE MOID=925401"));
            HardwareReport report = new HardwareReport();
            assertEquals("Access switch", report.getDeviceList().get(925401L));
            assertEquals(true, report.moidList.contains(925401L));
        } finally {
            device.stop();
            Files.delete(xml);
            // The OID map is static, so clearing it keeps this XML's mapping out of later tests.
            HardwareInformation.hardwareTypeVsOIDMap.clear();
            db.update("DELETE FROM ManagedObject WHERE MOID=925401");
            db.update("DELETE FROM OpManagerObject WHERE NAME='hw-switch'");
            db.update("DELETE FROM Vendors WHERE VENDORID=925401");
            db.update("DELETE FROM HardwareInfo WHERE MOID=925401");
            db.update("DELETE FROM HardwareComponent WHERE MOID=925401");
        }
    }

    @Test
    void theReportTakesOnlyADeviceOfTheUsersSiteAndKeepsItsOwnSelection() throws Exception {
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        db.update("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE, SITEID) VALUES (925411, 'hw-site1', 'Site 1 switch', 'Cisco 2960', 1),"
                + " (925412, 'hw-site2', 'Site 2 switch', 'Cisco 2960', 2)");
        db.update("INSERT INTO HardwareComponent (MOID, STATUS) VALUES (925411, 'Added'), (925412, 'Added')");
        try {
            HardwareReport report = new HardwareReport();
            ReportParams rp = new ReportParams();
            rp.time = new ReportParams.Period(0, 60000);
            rp.customerId = 1L;
            // The map is a mutable copy because listComponent is changed before the second report.
            rp.parameterMap = new HashMap(Map.of("listCategory", "fan-rpm", "listComponent", "925412"));
            report.generateReport(rp);
            // The site 2 device is refused for customer 1, so getMOID gives -1; the same request
            // for the site 1 device is accepted.
            assertEquals(-1, report.getMOID(), "a device of another site is not reported");
            rp.parameterMap.put("listComponent", "925411");
            report.generateReport(rp);
            assertEquals(925411, report.getMOID());

            ReportParams otherSite = new ReportParams(); // another user's report at the same time
            otherSite.time = rp.time;
            otherSite.customerId = 2L;
            otherSite.parameterMap = new HashMap(Map.of("listCategory", "temperature-celsius", "listComponent", "925412"));
            // This second instance has another site and category, and it must leave the first
            // report's MOID, parameter name and device map unchanged, so that state belongs to
            // each instance.
            new HardwareReport().generateReport(otherSite);
            assertEquals(925411, report.getMOID());
            assertEquals("fan", report.getParameterName());
            assertEquals(Map.of(925411L, "Site 1 switch"), report.deviceMap);
        } finally {
            db.update("DELETE FROM ManagedObject WHERE MOID IN (925411, 925412)");
            db.update("DELETE FROM HardwareComponent WHERE MOID IN (925411, 925412)");
        }
    }

    @Test
    void theSummaryTableShowsTheSelectedUnitUnderTheColumnsOfItsQuery() throws Exception {
        HardwareReport report = new HardwareReport(new TimeObject(new Timestamp(0), new Timestamp(60000), "Last hour"));
        // fan-rpm yields the parameter fan and the unit rpm.
        report.splitAndSetParameterAndUnitName("fan-rpm");
        IpslaReportTableObject table = new IpslaReportTableObject();
        report.initTableProps(table);
        // The sensor-name column carries no unit, while MIN, MAX and AVG each take the chosen
        // unit.
        assertArrayEquals(new String[] {"", "rpm", "rpm", "rpm"}, table.columnUnits);
        assertArrayEquals(new String[] {"SENSORNAME", "MIN", "MAX", "AVG"}, table.columnKeys);
    }
}
