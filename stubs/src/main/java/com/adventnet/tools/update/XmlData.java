// Stand-in for the service pack updater's parsed inf.xml (the type XmlParser.getXmlData returns): the
// product and patch it describes, and its contexts by name.
package com.adventnet.tools.update;

import java.util.Hashtable;

public class XmlData {

    String productName;
    String productVersion;
    String patchVersion;
    String patchDescription;
    final Hashtable contextTable = new Hashtable();

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public String getPatchDescription() {
        return patchDescription;
    }

    /** Context name to its UpdateData. */
    public Hashtable getContextTable() {
        return contextTable;
    }
}
