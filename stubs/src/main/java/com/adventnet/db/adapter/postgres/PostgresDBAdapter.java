// Stand-in for the data-access framework's PostgresDBAdapter (loaded by name by ConnectionUtil and from the
// persistence configuration's "dbadapter").
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.adapter.Jdbc20DBAdapter;

import java.util.Properties;

public class PostgresDBAdapter extends Jdbc20DBAdapter {
    private final DefaultPostgresDBInitializer initializer = new DefaultPostgresDBInitializer();

    @Override
    public void initialize(Properties props) throws Exception {
        super.initialize(props);
        initializer.initialize(props);
    }

    @Override
    public String getDBType() {
        return "postgres";
    }

    @Override
    public Object getDBInitializer() {
        return initializer;
    }
}
