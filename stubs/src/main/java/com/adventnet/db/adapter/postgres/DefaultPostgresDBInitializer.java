// Stand-in for the data-access framework's DefaultPostgresDBInitializer: the helper that starts and checks
// the PostgreSQL server. This stand-in starts no server (the database runs as its own service); it tells
// whether one answers on a host and port.
package com.adventnet.db.adapter.postgres;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

public class DefaultPostgresDBInitializer {
    public void initialize(Properties props) {
        // the server is not installed or started by this stand-in, so its settings are not needed
    }

    /** Whether a server accepts connections on the host and port. */
    public boolean checkServerStatus(String host, int port, String userName) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), 3000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
