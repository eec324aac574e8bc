// Stand-in for the data-access framework's Do2XmlConverter: writes a DataObject as a data XML file, in the
// form Xml2DoConverter reads (one element per row, named by its table, the set columns as attributes).
// Generated columns are written only when asked for; given placeholders for generated values, a value
// equal to one is written as its placeholder.
package com.adventnet.persistence.xml;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Do2XmlConverter {
    public static void transform(DataObject data, String path) throws Exception {
        transform(data, path, false, null, false);
    }

    public static void transform(DataObject data, String path, boolean withGeneratedValues) throws Exception {
        transform(data, path, withGeneratedValues, null, false);
    }

    public static void transform(DataObject data, String path, boolean withGeneratedValues, Map patternVsValue, boolean usePatterns)
            throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("data");
        doc.appendChild(root);
        for (Object t : data.getTableNames()) {
            for (Iterator it = data.getRows((String) t); it.hasNext();) {
                Row r = (Row) it.next();
                Element e = doc.createElement(r.getTableName());
                TableDefinition td = MetaDataUtil.getTableDefinitionByName(r.getTableName());
                for (Object c : r.getColumns()) {
                    ColumnDefinition cd = td == null ? null : td.getColumnDefinitionByName((String) c);
                    Object v = r.get((String) c);
                    if (v == null || (!withGeneratedValues && cd != null && cd.getUniqueValueGeneration() != null)) {
                        continue;
                    }
                    String text = v.toString();
                    if (usePatterns && patternVsValue != null) {
                        for (Object en : patternVsValue.entrySet()) {
                            Map.Entry pv = (Map.Entry) en;
                            if (text.equals(String.valueOf(pv.getValue()))) {
                                text = String.valueOf(pv.getKey());
                            }
                        }
                    }
                    e.setAttribute((String) c, text);
                }
                root.appendChild(e);
            }
        }
        Transformer tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.INDENT, "yes");
        tf.transform(new DOMSource(doc), new StreamResult(new File(path)));
    }
}
