// Stand-in for the server framework's Starter: whether the server has come up, and whether a local port
// is free to bind.
package com.adventnet.mfw;

import java.io.IOException;
import java.net.ServerSocket;

public class Starter {

    /** Set once the server start has finished. */
    private static volatile boolean started;

    public static boolean isStarted() {
        return started;
    }

    public static boolean isPortFree(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            socket.setReuseAddress(true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
