// Stand-in for the server framework's deployment notice: the module that was (or failed to be) deployed,
// and its files, looked up relative to the module's root directory.
package com.adventnet.j2ee.deployment.service;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class DeploymentNotificationInfo implements Serializable {

    private final String moduleName;
    private final File moduleRoot;
    private final boolean failureNotification;

    public DeploymentNotificationInfo(String moduleName, File moduleRoot, boolean failureNotification) {
        this.moduleName = moduleName;
        this.moduleRoot = moduleRoot;
        this.failureNotification = failureNotification;
    }

    public String getModuleName() {
        return moduleName;
    }

    public boolean isFailureNotification() {
        return failureNotification;
    }

    /** The module's file at this relative path, or null when it has none. */
    public URL getResource(String path) {
        File file = new File(moduleRoot, path);
        if (!file.exists()) {
            return null;
        }
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public String toString() {
        return "DeploymentNotificationInfo[" + moduleName + ", " + moduleRoot + (failureNotification ? ", failed" : "") + "]";
    }
}
