/*
 * Loads the enterprise edition settings from a properties file into a map of Parameter objects
 * keyed by name and serves them through one shared instance. reinit builds a complete new map and
 * only then swaps it in, so get sees either the old settings or the new ones, never a half-filled
 * map. The field starts as an empty map, so get returns null for every name until reinit has
 * loaded the file.
 */
package com.adventnet.nfaee.meta;

import com.adventnet.nfaee.util.NFAEEConstants;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The settings of the enterprise edition (PROBE_TIMER_INTERVAL, RUNTIME_CONF_FETCH_INTERVAL ...),
 * read from conf/NFAEE/NFAEEParameters.properties.
 */
public class NFAEEParameterCatalog {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    private static final NFAEEParameterCatalog CATALOG = new NFAEEParameterCatalog();
    private ConcurrentHashMap<String, Parameter> parameters = new ConcurrentHashMap<String, Parameter>();

    public static NFAEEParameterCatalog getInstance() {
        return CATALOG;
    }

    /** Reads the settings again. */
    public void reinit() {
        // This map is filled on its own and published only at the end. A missing file or one that
        // fails to load leaves it empty, so every setting then reads as null.
        ConcurrentHashMap<String, Parameter> loaded = new ConcurrentHashMap<String, Parameter>();
        File file = new File(NFAEEConstants.SERVER_CONF_DIR + "NFAEE" + File.separator + "NFAEEParameters.properties");
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                Properties props = new Properties();
                props.load(in);
                for (String name : props.stringPropertyNames()) {
                    // Values are trimmed, so a line "PROBE_TIMER_INTERVAL = 60 " is stored as
                    // "60".
                    loaded.put(name, new Parameter(name, props.getProperty(name).trim()));
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Unable to read " + file, ex);
            }
        }
        // The whole map is replaced, so a setting removed from the file disappears instead of
        // keeping its old value.
        parameters = loaded;
        LOGGER.log(Level.INFO, "NFAEE parameters : {0}", parameters.keySet());
    }

    /** The setting, null when it is not set. */
    public Parameter get(String name) {
        return parameters.get(name);
    }
}
