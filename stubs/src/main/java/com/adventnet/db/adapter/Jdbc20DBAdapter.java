// Stand-in for the data-access framework's Jdbc20DBAdapter: the adapter for a database reached through
// JDBC, set up from the properties given to initialize or, by default, from database_params.conf.
package com.adventnet.db.adapter;

import com.adventnet.db.api.RelationalAPI;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Jdbc20DBAdapter implements DBAdapter {
    private static final Pattern URL = Pattern.compile("jdbc:\\w+://([^:/]+)(?::(\\d+))?/([^?;]+).*");
    protected Properties props;

    @Override
    public void initialize(Properties props) throws Exception {
        this.props = props;
    }

    @Override
    public String getDBType() {
        return "jdbc";
    }

    @Override
    public Object getDBInitializer() {
        return null;
    }

    @Override
    public void setUpDB(String url, String userName, String password) throws Exception {
        // a database reached over JDBC is started by its own server; nothing to set up here
    }

    @Override
    public Properties splitConnectionURL(String url) {
        Properties p = new Properties();
        Matcher m = URL.matcher(url);
        if (m.matches()) {
            p.setProperty("Server", m.group(1));
            if (m.group(2) != null) {
                p.put("Port", Integer.valueOf(m.group(2)));
            }
            p.setProperty("DBName", m.group(3));
        }
        return p;
    }

    /** The database settings with the parts of their URL (Server, Port, DBName) added. */
    public Properties getDBProps() throws Exception {
        Properties p = new Properties();
        p.putAll(props != null ? props : RelationalAPI.getInstance().getDBProps());
        p.putAll(splitConnectionURL(p.getProperty("url")));
        return p;
    }
}
