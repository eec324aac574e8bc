// Stand-in for the service pack updater's UpdateData: the file groups of one context of a service pack.
package com.adventnet.tools.update;

import java.util.Vector;

public class UpdateData {

    private final Vector fileGroups = new Vector();

    /** The FileGroups of this context. */
    public Vector getContextVector() {
        return fileGroups;
    }
}
