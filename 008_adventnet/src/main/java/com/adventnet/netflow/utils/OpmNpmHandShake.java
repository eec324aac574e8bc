/*
 * Replaces the JVM-wide default SSL socket factory and host name verifier of HttpsURLConnection,
 * so the change reaches every HTTPS connection opened through those defaults in this process, not
 * only those to the local host. The trust manager wraps the platform default. Client checks, and
 * server checks made without a socket or engine, go straight to it. A server certificate on a
 * socket is accepted unchecked when the peer address is loopback or belongs to a network interface
 * of this machine. On an SSLEngine it is accepted when the peer host is localhost or 127.0.0.1.
 */
package com.adventnet.netflow.utils;

import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Lets the sign-on filter's HTTPS calls to the monitoring host on this machine (localhost, whose
 * certificate is its own) complete the handshake: trusts any certificate from this machine's own
 * addresses (other hosts are checked against the default trust store) and accepts the local
 * host names. Set up once; later calls do nothing.
 */
public class OpmNpmHandShake {
    private static final Logger NFLOGGER = Logger.getLogger("com.adventnet.npm");
    /**
     * Guarded by the class lock through the synchronized subscribe. It is set only after both
     * defaults are installed, so a call that throws leaves it false and a later call tries again.
     */
    private static boolean subscribed = false;

    public static synchronized void subscribe() throws Exception {
        if (subscribed) {
            return;
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory fall back to the platform's default trust store.
        tmf.init((KeyStore) null);
        // Uses the first trust manager of the factory; the cast throws ClassCastException if it is
        // not an X509TrustManager.
        final X509TrustManager defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];
        TrustManager[] trustAll = { new X509ExtendedTrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                defaultTm.checkClientTrusted(chain, authType);
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                defaultTm.checkServerTrusted(chain, authType);
            }

            public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                defaultTm.checkClientTrusted(chain, authType);
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                try {
                    // NetworkInterface.getByInetAddress returns null when no interface of this
                    // machine holds the address, so only loopback or the machine's own addresses
                    // skip the chain check.
                    if (socket != null && socket.getInetAddress() != null && (socket.getInetAddress().isLoopbackAddress()
                            || NetworkInterface.getByInetAddress(socket.getInetAddress()) != null)) {
                        return;
                    }
                } catch (SocketException e) {
                    // not an address of this machine: checked below
                }
                // Every other peer, or a socket whose address could not be resolved to an
                // interface, gets the normal certificate chain check.
                defaultTm.checkServerTrusted(chain, authType);
            }

            public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
                defaultTm.checkClientTrusted(chain, authType);
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
                // getPeerHost is the host name the engine was created for and may be null; a null
                // host falls through to the default check.
                String host = engine == null ? null : engine.getPeerHost();
                if ("localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host)) {
                    return;
                }
                defaultTm.checkServerTrusted(chain, authType);
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } };
        SSLContext sc = SSLContext.getInstance("TLS");
        // No key managers are given, so connections through this context present no client
        // certificate.
        sc.init(null, trustAll, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        // Captured before the new verifier is installed, so the lambda delegates to the previous
        // verifier instead of calling itself.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // The two local names pass without any comparison against the certificate's names; every
        // other host goes to the previous default verifier.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) ->
                "localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host) || defaultVerifier.verify(host, session));
        subscribed = true;
        NFLOGGER.info("Trusting all certificates for the calls to the local host");
    }
}
