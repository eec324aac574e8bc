// Stand-in for the data-access framework's ConfigurationParser: reads a persistence-configurations.xml
// (<configuration name=".." value=".."> elements, each with optional <property name=".." value=".."/>).
package com.adventnet.persistence;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigurationParser {
    private final HashMap<String, String> values = new HashMap<>();
    private final HashMap<String, Properties> props = new HashMap<>();

    public ConfigurationParser(String path) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
        NodeList confs = root.getElementsByTagName("configuration");
        for (int i = 0; i < confs.getLength(); i++) {
            Element conf = (Element) confs.item(i);
            String name = conf.getAttribute("name");
            values.put(name, conf.getAttribute("value"));
            Properties p = new Properties();
            NodeList list = conf.getElementsByTagName("property");
            for (int j = 0; j < list.getLength(); j++) {
                Element prop = (Element) list.item(j);
                p.setProperty(prop.getAttribute("name"), prop.getAttribute("value"));
            }
            props.put(name, p);
        }
    }

    public String getConfigurationValue(String name) {
        return values.get(name);
    }

    /** Each configuration's name with the properties inside it. */
    public HashMap getConfigurationProps() {
        return props;
    }
}
