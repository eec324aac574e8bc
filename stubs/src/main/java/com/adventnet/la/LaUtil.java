// Stand-in for the log analyzer host's LaUtil. Its cloud address list (cloud name and category of a public
// address) is not part of this server, so no address is found in it and the map is left as given.
package com.adventnet.la;

import java.util.Hashtable;

public final class LaUtil {

    private static final LaUtil INSTANCE = new LaUtil();

    private LaUtil() {
    }

    public static LaUtil getInstance() {
        return INSTANCE;
    }

    /** Would put CLOUD_NAME and CLOUD_CAT for the address (given as its numeric value) into dataDest. */
    public void populateCloudNameAndCategory(Hashtable dataDest, String address) {
    }
}
