// Stand-in for the SNMP library's MibOperations: loads MIB modules from SMI text files and answers
// name/OID lookups and leaf syntaxes from them. A small reader of the SMI: it takes the OID assignments
// (OBJECT IDENTIFIER, OBJECT-TYPE, MODULE-IDENTITY, OBJECT-IDENTITY, NOTIFICATION-TYPE ...), each
// OBJECT-TYPE's SYNTAX, TEXTUAL-CONVENTIONs and type assignments; modules named in IMPORTS are loaded
// too when a file of that name lies beside. SNMPv2-SMI/SNMPv2-TC types are known without files. What
// is loaded serves every MibOperations, SnmpTarget and SnmpRequestServer of the process.
package com.adventnet.snmp.mibs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.snmp.snmp2.SnmpOID;

public class MibOperations {

    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();     // name -> ".1.3..."
    private static final Map<String, String> SYNTAX = new ConcurrentHashMap<>();    // ".1.3..." -> SYNTAX text
    private static final Map<String, String> TYPES = new ConcurrentHashMap<>();     // type name -> SYNTAX text
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();

    private static final Pattern ASSIGN = Pattern.compile(
            "([a-z][\\w-]*)\\s+(OBJECT\\s+IDENTIFIER|OBJECT-TYPE|MODULE-IDENTITY|OBJECT-IDENTITY|NOTIFICATION-TYPE"
            + "|OBJECT-GROUP|NOTIFICATION-GROUP|MODULE-COMPLIANCE|AGENT-CAPABILITIES)\\b(.*?)::=\\s*\\{([^}]*)\\}",
            Pattern.DOTALL);
    private static final Pattern SYNTAX_CLAUSE = Pattern.compile(
            "\\bSYNTAX\\s+(.*?)\\s*(?:\\bUNITS\\b|\\bMAX-ACCESS\\b|\\bACCESS\\b|\\bSTATUS\\b|\\bDISPLAY-HINT\\b|\\bDESCRIPTION\\b|$)",
            Pattern.DOTALL);
    private static final Pattern TC = Pattern.compile("([A-Z][\\w-]*)\\s*::=\\s*TEXTUAL-CONVENTION\\b(.*?)(?=\\n\\s*[\\w-]+\\s+(?:::=|OBJECT|MODULE|NOTIFICATION)|\\z)", Pattern.DOTALL);
    private static final Pattern TYPE = Pattern.compile(
            "([A-Z][\\w-]*)\\s*::=\\s*(?:\\[[^\\]]*\\]\\s*)?(?:IMPLICIT\\s+)?((?:INTEGER|OCTET\\s+STRING|OBJECT\\s+IDENTIFIER|Integer32|Unsigned32|Gauge32|Counter32|Counter64|TimeTicks|IpAddress|BITS)\\s*(?:\\{[^}]*\\}|\\([^)]*(?:\\([^)]*\\)[^)]*)*\\))?)");
    private static final Pattern IMPORTS = Pattern.compile("\\bIMPORTS\\b(.*?);", Pattern.DOTALL);
    private static final Pattern FROM = Pattern.compile("\\bFROM\\s+([A-Za-z][\\w-]*)");

    static {
        String[][] roots = {
            {"ccitt", ".0"}, {"iso", ".1"}, {"joint-iso-ccitt", ".2"}, {"zeroDotZero", ".0.0"}, {"org", ".1.3"},
            {"dod", ".1.3.6"}, {"internet", ".1.3.6.1"}, {"directory", ".1.3.6.1.1"}, {"mgmt", ".1.3.6.1.2"},
            {"mib-2", ".1.3.6.1.2.1"}, {"transmission", ".1.3.6.1.2.1.10"}, {"experimental", ".1.3.6.1.3"},
            {"private", ".1.3.6.1.4"}, {"enterprises", ".1.3.6.1.4.1"}, {"security", ".1.3.6.1.5"},
            {"snmpV2", ".1.3.6.1.6"}, {"snmpDomains", ".1.3.6.1.6.1"}, {"snmpProxys", ".1.3.6.1.6.2"},
            {"snmpModules", ".1.3.6.1.6.3"},
        };
        for (String[] r : roots) {
            NAMES.put(r[0], r[1]);
        }
        String[][] types = {
            {"TruthValue", "INTEGER { true(1), false(2) }"},
            {"RowStatus", "INTEGER { active(1), notInService(2), notReady(3), createAndGo(4), createAndWait(5), destroy(6) }"},
            {"StorageType", "INTEGER { other(1), volatile(2), nonVolatile(3), permanent(4), readOnly(5) }"},
            {"DisplayString", "OCTET STRING"}, {"PhysAddress", "OCTET STRING"}, {"MacAddress", "OCTET STRING"},
            {"DateAndTime", "OCTET STRING"}, {"TAddress", "OCTET STRING"}, {"SnmpAdminString", "OCTET STRING"},
            {"TimeStamp", "TimeTicks"}, {"TimeInterval", "INTEGER"}, {"TestAndIncr", "INTEGER"},
            {"AutonomousType", "OBJECT IDENTIFIER"}, {"VariablePointer", "OBJECT IDENTIFIER"},
            {"RowPointer", "OBJECT IDENTIFIER"}, {"InstancePointer", "OBJECT IDENTIFIER"}, {"TDomain", "OBJECT IDENTIFIER"},
            {"NetworkAddress", "IpAddress"}, {"Counter", "Counter32"}, {"Gauge", "Gauge32"},
        };
        for (String[] t : types) {
            TYPES.put(t[0], t[1]);
        }
    }

    public MibOperations() {
    }

    /** Accepted; the stand-in always reads the MIB text. */
    public void setLoadFromCompiledMibs(boolean flag) {
    }

    /** Loads one or more MIB files, given as paths separated by blanks, each optionally in double quotes. */
    public void loadMibModules(String files) throws IOException {
        // Text that none of the patterns here match is skipped without complaint, so a malformed
        // or unsupported module still loads without error in this stub, unlike the library's
        // loadMibModules, which reports a file it cannot parse with a MibException.
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(files == null ? "" : files);
        while (m.find()) {
            load(new File(m.group(1) != null ? m.group(1) : m.group(2)));
        }
    }

    private static void load(File f) throws IOException {
        String key = f.getCanonicalPath();
        if (!LOADED.add(key)) {
            return;
        }
        String text;
        try {
            text = stripComments(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            LOADED.remove(key);
            throw e;
        }
        Matcher imp = IMPORTS.matcher(text);
        if (imp.find()) {
            Matcher from = FROM.matcher(imp.group(1));
            while (from.find()) {
                for (String ext : new String[] {"", ".txt", ".my", ".mib"}) {
                    File dep = new File(f.getParentFile(), from.group(1) + ext);
                    if (dep.isFile()) {
                        load(dep);
                        break;
                    }
                }
            }
        }
        Matcher tc = TC.matcher(text);
        while (tc.find()) {
            Matcher s = SYNTAX_CLAUSE.matcher(tc.group(2));
            if (s.find()) {
                TYPES.put(tc.group(1), s.group(1).trim());
            }
        }
        Matcher ty = TYPE.matcher(text);
        while (ty.find()) {
            TYPES.putIfAbsent(ty.group(1), ty.group(2).trim());
        }
        Map<String, String[]> pending = new LinkedHashMap<>();
        Map<String, String> syntaxByName = new HashMap<>();
        Matcher a = ASSIGN.matcher(text);
        while (a.find()) {
            pending.put(a.group(1), a.group(4).trim().split("\\s+"));
            if (a.group(2).equals("OBJECT-TYPE")) {
                Matcher s = SYNTAX_CLAUSE.matcher(a.group(3));
                if (s.find()) {
                    syntaxByName.put(a.group(1), s.group(1).trim());
                }
            }
        }
        // resolve "{ parent 3 }" and "{ iso org(3) dod(6) 1 }" until nothing more resolves
        boolean progress = true;
        while (progress && !pending.isEmpty()) {
            progress = false;
            for (java.util.Iterator<Map.Entry<String, String[]>> it = pending.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String[]> e = it.next();
                String oid = resolve(e.getValue());
                if (oid != null) {
                    NAMES.put(e.getKey(), oid);
                    String syn = syntaxByName.get(e.getKey());
                    if (syn != null) {
                        SYNTAX.put(oid, syn);
                    }
                    it.remove();
                    progress = true;
                }
            }
        }
    }

    private static String resolve(String[] parts) {
        StringBuilder oid = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            Matcher num = Pattern.compile("(?:[\\w-]*\\()?(\\d+)\\)?").matcher(p);
            if (num.matches()) {
                oid.append('.').append(num.group(1));
            } else if (i == 0 && NAMES.containsKey(p)) {
                oid.append(NAMES.get(p));
            } else {
                return null;
            }
        }
        return oid.length() == 0 ? null : oid.toString();
    }

    private static String stripComments(String text) {
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n")) {
            int i = 0;
            boolean inString = false;
            StringBuilder kept = new StringBuilder();
            while (i < line.length()) {
                char c = line.charAt(i);
                if (c == '"') {
                    inString = !inString;
                }
                if (!inString && c == '-' && i + 1 < line.length() && line.charAt(i + 1) == '-') {
                    int end = line.indexOf("--", i + 2);
                    if (end < 0) {
                        break;
                    }
                    i = end + 2;
                    continue;
                }
                kept.append(c);
                i++;
            }
            out.append(kept).append('\n');
        }
        return out.toString();
    }

    /** The OID for a numeric OID text or a loaded object's name (also "name.3" for an instance); null if unknown. */
    public SnmpOID getSnmpOID(String nameOrOid) {
        if (nameOrOid == null) {
            return null;
        }
        String s = nameOrOid.trim();
        SnmpOID numeric = new SnmpOID(s);
        if (numeric.toValue() != null) {
            return numeric;
        }
        int dot = s.indexOf('.');
        String base = NAMES.get(dot < 0 ? s : s.substring(0, dot));
        return base == null ? null : new SnmpOID(base + (dot < 0 ? "" : s.substring(dot)));
    }

    /** The loaded object the OID names, or whose instance it is; null when no loaded MIB has it. */
    public MibNode getMibNode(SnmpOID oid) {
        String s = oid == null ? null : oid.toString();
        while (s != null && !s.isEmpty()) {
            if (SYNTAX.containsKey(s) || NAMES.containsValue(s)) {
                return new MibNode(s, syntaxOf(s));
            }
            int dot = s.lastIndexOf('.');
            s = dot <= 0 ? null : s.substring(0, dot);
        }
        return null;
    }

    /** The leaf syntax for an object or instance OID, or null (not loaded, or not a leaf). */
    public static LeafSyntax syntaxFor(SnmpOID oid) {
        String s = oid == null ? null : oid.toString();
        while (s != null && !s.isEmpty()) {
            if (SYNTAX.containsKey(s)) {
                return syntaxOf(s);
            }
            int dot = s.lastIndexOf('.');
            s = dot <= 0 ? null : s.substring(0, dot);
        }
        return null;
    }

    private static LeafSyntax syntaxOf(String oid) {
        String syn = SYNTAX.get(oid);
        for (int depth = 0; syn != null && depth < 10; depth++) {
            LeafSyntax leaf = LeafSyntax.of(syn);
            if (leaf != null || syn.startsWith("SEQUENCE")) {
                return leaf;
            }
            String name = syn.split("[\\s({]")[0];
            syn = TYPES.get(name);
        }
        return null;
    }
}
