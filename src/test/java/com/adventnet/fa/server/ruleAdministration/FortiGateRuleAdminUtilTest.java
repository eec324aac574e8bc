/*
 * Checks how FortiGateRuleAdminUtil turns a JSON template of firewall CLI lines into an ordered
 * command list. The template lines carry <@key@> placeholders, which are filled from a map of user
 * values. It also checks the record of the change that the util returns. Each test builds the
 * template and values, calls the static util methods directly, and compares results as JSON
 * strings, so both the order of the commands and the exact text count.
 */
package com.adventnet.fa.server.ruleAdministration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The firewall CLI commands built from a rule change, and the record kept of it. */
class FortiGateRuleAdminUtilTest {

    /**
     * Each key holds one command line. The expected output below follows the key order
     * generalType, name, description, membersList, end, with each placeholder replaced by the
     * value of the same name.
     */
    private static final JSONObject ADDRESS_GROUP = new JSONObject().put("generalType", "config firewall addrgrp")
            .put("name", "edit \"<@addressGroupName@>\"").put("description", "set comment \"<@addressDescription@>\"")
            .put("membersList", "set member <@membersList@>").put("end", "end");

    @Test
    void anAddressGroupBecomesItsCommandsWithTheUsersTextKeptLiterally() {
        // The keys type, actionType and networkType describe the change. The other keys fill the
        // placeholders whose names they match.
        HashMap values = new HashMap();
        values.put("type", "NetworkObject");
        values.put("actionType", "add");
        values.put("networkType", "networkGroup");
        // In a Java regex replacement, "$1" would be read as a group reference. The expected edit
        // line keeps it literally.
        values.put("addressGroupName", "branch$1");
        // The expected comment line shows how this value is quoted. Each quote becomes \", the CR
        // LF pair becomes one space, and the backslash is doubled, giving say \"hi\" then C:\\x.
        values.put("addressDescription", "say \"hi\"\r\nthen C:\\x");
        // The comma-separated names come out as "lan-a" "lan-b" followed by a trailing space. Each
        // name is quoted and followed by a space.
        values.put("membersList", "lan-a,lan-b");
        values.put("user", "admin");

        JSONObject out = FortiGateRuleAdminUtil.updateCommands(ADDRESS_GROUP, values, new JSONArray(), "CLI");

        assertEquals(new JSONArray().put("config firewall addrgrp").put("edit \"branch$1\"")
                .put("set comment \"say \\\"hi\\\" then C:\\\\x\"").put("set member \"lan-a\" \"lan-b\" ").put("end").toString(),
                out.getJSONArray("commandsList").toString());
        // The same template and values with the mode "SSH" instead of "CLI" give an empty
        // JSONObject.
        assertEquals(0, FortiGateRuleAdminUtil.updateCommands(ADDRESS_GROUP, values, new JSONArray(), "SSH").length());

        // The record takes the user from the values map and sets changeType to the action passed
        // in.
        Properties record = FortiGateRuleAdminUtil.getLocalTableData(values, "NetworkObject", "add");
        assertEquals("admin", record.getProperty("user"));
        assertEquals("add", record.getProperty("changeType"));
    }

    @Test
    void aPortWithoutASourcePortGivesItsDestinationPortAlone() {
        JSONObject commands = new JSONObject().put("tcpPortRange", "set tcp-portrange <@portRange@>")
                .put("udpPortRange", "set udp-portrange <@portRange@>");
        // Ports of the same protocol are joined with a space into one command. An entry that has a
        // source port is written as dst:src. Here tcp 80/1024 gives 80:1024 and tcp 443 gives 443,
        // so the line is "set tcp-portrange 80:1024 443", and udp 53 gets its own line.
        JSONArray ports = new JSONArray().put(new JSONObject().put("protocol", "tcp").put("dstPort", "80").put("srcPort", "1024"))
                .put(new JSONObject().put("protocol", "tcp").put("dstPort", "443"))
                .put(new JSONObject().put("protocol", "udp").put("dstPort", "53"));
        JSONArray out = new JSONArray();

        // The commands are appended to the array passed in, not returned.
        FortiGateRuleAdminUtil.setServiceDetails(commands, ports, out);

        assertEquals(new JSONArray().put("set tcp-portrange 80:1024 443").put("set udp-portrange 53").toString(), out.toString());
    }

    @Test
    void aServiceWithAPortEntryWithoutItsPortGivesNoCommands() {
        JSONObject service = new JSONObject().put("generalType", "config firewall service custom").put("name", "edit \"<@serviceName@>\"")
                .put("protocol", "set protocol TCP/UDP/SCTP").put("tcpPortRange", "set tcp-portrange <@portRange@>").put("end", "end");
        HashMap values = new HashMap();
        values.put("type", "serviceObject");
        values.put("actionType", "add");
        values.put("serviceType", "tcpOrUdpOrSctp");
        values.put("serviceName", "web");
        // The second entry has no dstPort. With it in the list, the result has no commandsList key
        // at all.
        values.put("protocolWithPortDetails", "[{\"protocol\":\"tcp\",\"dstPort\":\"80\"},{\"protocol\":\"tcp\"}]");

        assertFalse(FortiGateRuleAdminUtil.updateCommands(service, values, new JSONArray(), "CLI").has("commandsList"));
    }
}
