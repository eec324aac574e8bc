// Stand-in for the data-access framework's XML2DOUpdater: brings the database in line with a changed conf
// file. The rows the conf file adds, or holds with other values, compared with the previous copy of the
// file (the snapshot XmlDODiff writes), are added to or updated in the database; no row is deleted.
package com.adventnet.persistence.migration;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;

import java.io.File;
import java.util.Iterator;

public class XML2DOUpdater {
    public static void diffXml(File confFile, File previousFile, String moduleName, Object notUsed1, Object notUsed2, Row confFileRow)
            throws Exception {
        DataObject changes = Xml2DoConverter.transform(previousFile.getPath()).diff(Xml2DoConverter.transform(confFile.getPath()));
        DataObject inDatabase = DataAccess.get(changes.getTableNames(), null).diff(changes);
        DataObject apply = DataAccess.constructDataObject();
        for (Object t : inDatabase.getTableNames()) {
            for (Iterator it = inDatabase.getRows((String) t); it.hasNext();) {
                apply.addRow((Row) it.next());
            }
        }
        DataAccess.update(apply);
    }
}
