/*
 * Builds and sends one form-encoded POST with Apache HttpClient; each setter returns the builder
 * so the calls chain. The order matters: setTimeout must come before createPost, since the config
 * is only attached when the method is created. setHeaders and setPostParams must come after
 * createPost, or method is null and they throw NullPointerException. execute reads the whole body
 * and releases the connection however it ends.
 */
package com.adventnet.netflow.appmonitoring.httpclient;

import com.adventnet.netflow.appmonitoring.model.AppMonitoringResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Builds and sends one request to the application-monitoring server:
 * new AppMonitoringHttpMethodBuilder(client, url).setTimeout(..).createPost().setHeaders(..)
 * .setPostParams(..).execute().
 */
public class AppMonitoringHttpMethodBuilder {

    private static final Logger LOGGER = Logger.getLogger(AppMonitoringHttpMethodBuilder.class.getName());

    private final HttpClient httpClient;
    private final String url;
    private RequestConfig requestConfig = null;
    private HttpPost method = null;

    public AppMonitoringHttpMethodBuilder(HttpClient httpClient, String url) {
        this.httpClient = httpClient;
        this.url = url;
    }

    /** Milliseconds to wait for data, to connect, and for a connection from the client's pool. */
    public AppMonitoringHttpMethodBuilder setTimeout(long socketTimeout, long connectTimeout, long connectionRequestTimeout) {
        // RequestConfig takes ints, so each long is narrowed to int.
        requestConfig = RequestConfig.custom().setSocketTimeout((int) socketTimeout).setConnectTimeout((int) connectTimeout)
                .setConnectionRequestTimeout((int) connectionRequestTimeout).build();
        return this;
    }

    public AppMonitoringHttpMethodBuilder createPost() {
        method = new HttpPost(url);
        // Without an earlier setTimeout, the client's own default timeouts apply.
        if (requestConfig != null) {
            method.setConfig(requestConfig);
        }
        return this;
    }

    public AppMonitoringHttpMethodBuilder setHeaders(Header[] headers) {
        // Replaces any headers already on the method, not adds to them.
        method.setHeaders(headers);
        return this;
    }

    public AppMonitoringHttpMethodBuilder setPostParams(List<NameValuePair> postParameters) {
        // URL-encodes the pairs in UTF-8 as the body, with Content-Type
        // application/x-www-form-urlencoded.
        method.setEntity(new UrlEncodedFormEntity(postParameters, StandardCharsets.UTF_8));
        return this;
    }

    /** Sends the request; an answer other than 2xx is an IOException carrying the status line. */
    public AppMonitoringResponse execute() throws IOException {
        try {
            HttpResponse response = httpClient.execute(method);
            int status = response.getStatusLine().getStatusCode();
            // A response without an entity gives empty content rather than null.
            String content = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8) : "";
            LOGGER.log(Level.FINE, "AppMonitoring :: {0} answered {1}", new Object[]{url, status});
            // Only 200 to 299 pass, so 204 is returned, while 301 or 404 throw.
            if (status < 200 || status >= 300) {
                throw new IOException(url + " : " + response.getStatusLine());
            }
            return new AppMonitoringResponse(status, content);
        } finally {
            // Runs on success, on the IOException above and on any failure of the send, returning
            // the connection to the client's pool each time.
            method.releaseConnection();
        }
    }
}
