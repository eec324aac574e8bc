package com.adventnet.netflow.appmonitoring.service;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Holds the one HTTP client the calls to the application-monitoring server share (the JVM's proxy
 * settings apply to it).
 */
public class ApmService {

    private static ApmService instance = null;
    private final HttpClient httpClient = HttpClients.createSystem();

    public static synchronized ApmService getInstance() {
        if (instance == null) {
            instance = new ApmService();
        }
        return instance;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }
}
