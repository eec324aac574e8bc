// Stand-in for the SNMP library's MibNode: one object of a loaded MIB; getSyntax is null for a
// non-leaf (table, entry, group) or a type the loaded modules do not define.
package com.adventnet.snmp.mibs;

public class MibNode {

    private final String oid;
    private final LeafSyntax syntax;

    MibNode(String oid, LeafSyntax syntax) {
        this.oid = oid;
        this.syntax = syntax;
    }

    public LeafSyntax getSyntax() {
        return syntax;
    }

    @Override
    public String toString() {
        return oid;
    }
}
