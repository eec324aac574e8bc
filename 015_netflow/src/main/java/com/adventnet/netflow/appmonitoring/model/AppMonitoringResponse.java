package com.adventnet.netflow.appmonitoring.model;

/**
 * The answer of the application-monitoring server to one request: the HTTP status and the body.
 */
public class AppMonitoringResponse {

    private final int statusCode;
    private final String content;

    public AppMonitoringResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
