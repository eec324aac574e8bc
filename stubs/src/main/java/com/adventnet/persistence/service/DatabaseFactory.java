// Stand-in for the data-access framework's DatabaseFactory: sets up the database for the persistence
// service and for each deployed module. The stand-in's database is PostgreSQL with every module's tables in
// the one schema file, so setting up is opening the database (which creates the missing tables); a module's
// deployment has nothing more to create.
package com.adventnet.persistence.service;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.persistence.PersistenceException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.ObjectMessage;
import javax.management.MBeanServer;

public class DatabaseFactory {
    private static final Logger LOGGER = Logger.getLogger(DatabaseFactory.class.getName());
    public static void setMBeanServerInstance(MBeanServer server) {
        // the stand-in starts no database server, so it needs no MBean server
    }

    /** Opens the database once, which creates the tables of the schema file that are missing. */
    public static void initialize(String dsType, String preprocessor, String transactionManagerName) throws PersistenceException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            LOGGER.log(Level.INFO, "Database {0} ready for data source {1}", new Object[] {c.getMetaData().getURL(), dsType});
        } catch (SQLException e) {
            throw new PersistenceException("Cannot open the database: " + e.getMessage(), e);
        }
    }

    public static void tearDownDBResources(String dsType) {
        // the database server runs on its own; nothing was started here
    }

    public static DatabaseFactory createInstance(ObjectMessage message, String transactionManagerName) {
        return new DatabaseFactory();
    }

    public void deploy(ObjectMessage message, String transactionManagerName) throws Exception {
        LOGGER.log(Level.FINE, "Module {0}: its tables come from the schema file",
                ((DeploymentNotificationInfo) message.getObject()).getModuleName());
    }

    public void undeploy(DeploymentNotificationInfo info) {
        // the module's tables and data stay in the database
    }

    public void removeInstance(ObjectMessage message) {
        // nothing is held per module
    }

    public void initializePersonalityConfiguration(String moduleName, DeploymentNotificationInfo info) {
        // the stand-in has no personality (data-dictionary) configuration to load
    }
}
