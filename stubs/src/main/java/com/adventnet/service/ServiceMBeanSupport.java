// Stand-in for the server framework's ServiceMBeanSupport: runs a service's create/start/stop/destroy steps
// once each, in order, and logs failures through java.util.logging.
package com.adventnet.service;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ServiceMBeanSupport implements ServiceMBean {

    private static final Logger LOGGER = Logger.getLogger(ServiceMBeanSupport.class.getName());

    private boolean created;
    private boolean started;

    public synchronized void create() throws Exception {
        if (!created) {
            createService();
            created = true;
        }
    }

    public synchronized void start() throws Exception {
        create();
        if (!started) {
            LOGGER.log(Level.INFO, "Starting {0}", getClass().getName());
            startService();
            started = true;
        }
    }

    public synchronized void stop() throws Exception {
        if (started) {
            LOGGER.log(Level.INFO, "Stopping {0}", getClass().getName());
            started = false;
            stopService();
        }
    }

    public synchronized void destroy() throws Exception {
        stop();
        if (created) {
            created = false;
            destroyService();
        }
    }

    public String showStatus() {
        return started ? "Started" : "Stopped";
    }

    protected void createService() throws Exception {
    }

    protected void startService() throws Exception {
    }

    protected void stopService() throws Exception {
    }

    protected void destroyService() throws Exception {
    }
}
