// Stand-in for the service pack updater's XmlParser of a service pack's inf.xml. It reads the elements (or
// root attributes) ProductName, ProductVersion, PatchVersion and PatchDescription, and each Context
// element (attribute name) with its FileGroup elements, whose Jar and File children name the jars and
// files (attribute name, else the element's text).
package com.adventnet.tools.update;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlParser {

    private final XmlData data = new XmlData();

    public XmlParser(String infFile) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = dbf.newDocumentBuilder().parse(new File(infFile));
        Element root = doc.getDocumentElement();
        data.productName = value(root, "ProductName");
        data.productVersion = value(root, "ProductVersion");
        data.patchVersion = value(root, "PatchVersion");
        data.patchDescription = value(root, "PatchDescription");
        NodeList contexts = root.getElementsByTagName("Context");
        for (int i = 0; i < contexts.getLength(); i++) {
            Element context = (Element) contexts.item(i);
            UpdateData update = new UpdateData();
            NodeList groups = context.getElementsByTagName("FileGroup");
            for (int j = 0; j < groups.getLength(); j++) {
                Element group = (Element) groups.item(j);
                FileGroup fileGroup = new FileGroup();
                addNames(group, "Jar", fileGroup.getJarNameVector());
                addNames(group, "File", fileGroup.getFileNameVector());
                update.getContextVector().add(fileGroup);
            }
            data.contextTable.put(context.getAttribute("name"), update);
        }
    }

    public XmlData getXmlData() {
        return data;
    }

    private static String value(Element root, String name) {
        NodeList list = root.getElementsByTagName(name);
        if (list.getLength() > 0) {
            return list.item(0).getTextContent().trim();
        }
        return root.hasAttribute(name) ? root.getAttribute(name) : null;
    }

    private static void addNames(Element group, String tag, java.util.Vector names) {
        NodeList list = group.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            names.add(e.hasAttribute("name") ? e.getAttribute("name") : e.getTextContent().trim());
        }
    }
}
