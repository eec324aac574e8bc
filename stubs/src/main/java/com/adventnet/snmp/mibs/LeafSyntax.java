// Stand-in for the SNMP library's LeafSyntax: the SNMP type of a MIB leaf, which makes a value of that
// type from text (an enumeration label such as "false" or "active(1)" gives its number).
package com.adventnet.snmp.mibs;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpVar;

public class LeafSyntax {

    private static final Pattern ENUM = Pattern.compile("([A-Za-z][\\w-]*)\\s*\\(\\s*(-?\\d+)\\s*\\)");

    private final byte type;
    private final Map<String, String> labels = new HashMap<>();

    private LeafSyntax(byte type) {
        this.type = type;
    }

    /** The syntax for a SYNTAX text built from base types, or null when it names another type. */
    static LeafSyntax of(String syntax) {
        String s = syntax.trim();
        byte t;
        if (s.startsWith("INTEGER") || s.startsWith("Integer32")) {
            t = 2;
        } else if (s.startsWith("OCTET") || s.startsWith("BITS") || s.startsWith("Opaque")) {
            t = 4;
        } else if (s.startsWith("OBJECT")) {
            t = 6;
        } else if (s.startsWith("IpAddress")) {
            t = 0x40;
        } else if (s.startsWith("Counter32")) {
            t = 0x41;
        } else if (s.startsWith("Gauge32") || s.startsWith("Unsigned32")) {
            t = 0x42;
        } else if (s.startsWith("TimeTicks")) {
            t = 0x43;
        } else if (s.startsWith("Counter64")) {
            t = 0x46;
        } else {
            return null;
        }
        LeafSyntax leaf = new LeafSyntax(t);
        if (t == 2 && s.contains("{")) {
            Matcher m = ENUM.matcher(s.substring(s.indexOf('{')));
            while (m.find()) {
                leaf.labels.put(m.group(1), m.group(2));
            }
        }
        return leaf;
    }

    public byte getType() {
        return type;
    }

    public SnmpVar createVariable(String value) throws SnmpException {
        String v = value == null ? null : value.trim();
        if (v != null && !labels.isEmpty()) {
            Matcher m = ENUM.matcher(v);
            if (m.matches()) {
                v = m.group(2);
            } else if (labels.containsKey(v)) {
                v = labels.get(v);
            }
        }
        return SnmpVar.createVariable(type == 4 ? value : v, type);
    }
}
