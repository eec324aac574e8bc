// Stand-in for the data-access framework's Xml2DoConverter: reads a data XML file into a DataObject. Each
// element under the root is a row: its name is the table, its attributes the columns (values as text,
// converted to the column types when written to the database).
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Xml2DoConverter {
    public static DataObject transform(String path) throws Exception {
        return transform(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)));
    }

    public static DataObject transform(URL url) throws Exception {
        return transform(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString()));
    }

    /** As transform(URL); the stand-in applies no dynamic value handlers, whatever the flag. */
    public static DataObject transform(URL url, boolean applyDynamicValues) throws Exception {
        return transform(url);
    }

    private static DataObject transform(Document doc) throws Exception {
        DataObject d = new WritableDataObject();
        NodeList rows = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < rows.getLength(); i++) {
            Node n = rows.item(i);
            if (!(n instanceof Element)) {
                continue;
            }
            Row r = new Row(n.getNodeName());
            NamedNodeMap attrs = n.getAttributes();
            for (int j = 0; j < attrs.getLength(); j++) {
                r.set(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
            }
            d.addRow(r);
        }
        return d;
    }

    /** The placeholders a conf file used for generated values, by placeholder; the stand-in records none. */
    public static HashMap getPatternVsValue(Long fileId) {
        return new HashMap();
    }
}
