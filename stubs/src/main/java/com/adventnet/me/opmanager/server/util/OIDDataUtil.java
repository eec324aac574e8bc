// Stand-in for the monitoring host's OIDDataUtil: the vendor of a device (OpManagerObject.VENDORID to
// Vendors.VENDORNAME).
package com.adventnet.me.opmanager.server.util;

public class OIDDataUtil {

    private static final OIDDataUtil INSTANCE = new OIDDataUtil();

    public static OIDDataUtil getInstance() {
        return INSTANCE;
    }

    public String getVendorName(String moName) {
        Object v = OpManagerDBUtil.getInstance().queryValue("SELECT Vendors.VENDORNAME FROM OpManagerObject INNER JOIN Vendors ON"
                + " OpManagerObject.VENDORID=Vendors.VENDORID WHERE OpManagerObject.NAME=?", moName);
        return v == null ? null : v.toString();
    }
}
