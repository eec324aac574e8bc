package com.adventnet.netflow.utils;

import java.security.cert.X509Certificate;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Lets the sign-on filter's HTTPS calls to the monitoring host on this machine (localhost, whose
 * certificate is its own) complete the handshake: trusts all certificates and accepts the local
 * host names. Set up once; later calls do nothing.
 */
public class OpmNpmHandShake {
    private static final Logger NFLOGGER = Logger.getLogger("com.adventnet.npm");
    private static boolean subscribed = false;

    public static synchronized void subscribe() throws Exception {
        if (subscribed) {
            return;
        }
        TrustManager[] trustAll = { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } };
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, trustAll, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) ->
                "localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host) || defaultVerifier.verify(host, session));
        subscribed = true;
        NFLOGGER.info("Trusting all certificates for the calls to the local host");
    }
}
