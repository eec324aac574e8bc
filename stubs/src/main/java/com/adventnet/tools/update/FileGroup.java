// Stand-in for the service pack updater's FileGroup: the jars and files one group of a service pack
// replaces, as listed in its inf.xml (see XmlParser).
package com.adventnet.tools.update;

import java.util.Vector;

public class FileGroup {

    private final Vector jarNames = new Vector();
    private final Vector fileNames = new Vector();

    public Vector getJarNameVector() {
        return jarNames;
    }

    public Vector getFileNameVector() {
        return fileNames;
    }
}
