/*
 * Builds one device as a Properties table and has OpManagerDeviceDetails write the device list as
 * XML into a byte stream. The test then checks the text for the XML header, the Devices root, and
 * the Device element with its attributes and its Link child.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The device summary a remote console reads: each device's status and its snapshot link as XML. */
class OpManagerDeviceDetailsTest {

    @Test
    void eachDeviceBecomesADeviceElementWithItsLink() {
        Properties d = new Properties();
        d.setProperty("name", "core-rtr");
        d.setProperty("displayName", "Core router");
        d.setProperty("type", "Router");
        d.setProperty("category", "Router");
        d.setProperty("availabilityStatus", "1");
        d.setProperty("healthStatus", "5");
        d.setProperty("message", "Health is Clear");
        d.setProperty("Link", "devices/objectdetails.do?name=core-rtr&requestid=SNAPSHOT&printerFriendly=true");
        Vector devices = new Vector();
        devices.add(d);
        // Writing to memory lets the test read back exactly the bytes the generator produced.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        new OpManagerDeviceDetails().generateXMLFile(devices, out);

        // The bytes are decoded as ISO-8859-1, the encoding that the header is expected to declare
        // in the last assertion.
        String xml = out.toString(StandardCharsets.ISO_8859_1);
        // Runs of whitespace are collapsed to single spaces, so line breaks and indentation don't
        // matter. The expected text needs the properties as attributes in alphabetical order, with
        // Link moved to a child element and its ampersands escaped as &amp;.
        assertTrue(xml.replaceAll("\\s+", " ").contains("<Device availabilityStatus=\"1\" category=\"Router\" displayName=\"Core router\""
                + " healthStatus=\"5\" message=\"Health is Clear\" name=\"core-rtr\" type=\"Router\"> <Link>devices/objectdetails.do?name=core-rtr"
                + "&amp;requestid=SNAPSHOT&amp;printerFriendly=true</Link> </Device>"), xml);
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"") && xml.contains("<Devices>"), xml);
    }
}
