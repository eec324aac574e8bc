// Stand-in for the data-access framework's PersistenceInitializer: reads the persistence configuration
// (server.home/conf/Persistence/persistence-configurations.xml) and the database settings file
// (server.home/conf/database_params.conf, key=value lines), and makes the database adapter they name.
package com.adventnet.persistence;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.postgres.PostgresDBAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PersistenceInitializer {
    private static final Logger LOGGER = Logger.getLogger(PersistenceInitializer.class.getName());
    private static ConfigurationParser configuration;

    public static void loadPersistenceConfigurations() {
        String path = System.getProperty("server.home") + File.separator + "conf" + File.separator + "Persistence"
                + File.separator + "persistence-configurations.xml";
        try {
            configuration = new ConfigurationParser(path);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the persistence configuration " + path, e);
        }
    }

    public static String getConfigurationValue(String name) {
        if (configuration == null) {
            loadPersistenceConfigurations();
        }
        return configuration == null ? null : configuration.getConfigurationValue(name);
    }

    /** The properties of the named configuration (empty when there is none). */
    public static Properties getConfigurationProps(String name) {
        if (configuration == null) {
            loadPersistenceConfigurations();
        }
        Properties p = configuration == null ? null : (Properties) configuration.getConfigurationProps().get(name);
        return p == null ? new Properties() : p;
    }

    /** The settings of a database_params.conf file. */
    public static Properties getDBProps(String path) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        }
        return p;
    }

    /** The adapter the properties name under "dbadapter", else the PostgreSQL one. */
    public static DBAdapter createDBAdapter(Properties props) throws Exception {
        String className = props.getProperty("dbadapter");
        if (className == null) {
            return new PostgresDBAdapter();
        }
        return (DBAdapter) Thread.currentThread().getContextClassLoader().loadClass(className).getDeclaredConstructor().newInstance();
    }
}
