// Stand-in for the licence server's CMDClass, which lists the licensed users in a licence file. No licence
// server is present, so no file names any licensed user.
package com.adventnet.tools.prevalent;

import java.util.Vector;

public class CMDClass {

    public Vector getUserList(String licenseFile) {
        return new Vector();
    }
}
