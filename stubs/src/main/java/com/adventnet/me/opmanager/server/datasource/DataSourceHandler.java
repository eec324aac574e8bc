// Stand-in for the monitoring host's DataSourceHandler: creates the handler object of a REST API data source
// from its class name (RestApiDataSource: HANDLERID, CLASSNAME); null when the id is unknown or the class
// cannot be made.
package com.adventnet.me.opmanager.server.datasource;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DataSourceHandler {

    private static final Logger LOGGER = Logger.getLogger(DataSourceHandler.class.getName());
    private static final DataSourceHandler INSTANCE = new DataSourceHandler();

    public static DataSourceHandler getInstance() {
        return INSTANCE;
    }

    public Object getRestAPIDataSource(Object handlerId) {
        if (handlerId == null) {
            return null;
        }
        Object className = OpManagerDBUtil.getInstance().queryValue("SELECT CLASSNAME FROM RestApiDataSource WHERE HANDLERID=?", handlerId);
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className.toString().trim()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot create the API handler " + className, e);
            return null;
        }
    }
}
