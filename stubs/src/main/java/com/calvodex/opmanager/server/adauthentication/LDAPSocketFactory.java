// Stand-in for the monitoring host's LDAPSocketFactory: the TLS socket factory used for LDAPS to the directory
// (the JVM's default trust store), also usable by JNDI through getDefault().
package com.calvodex.opmanager.server.adauthentication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class LDAPSocketFactory extends SocketFactory {

    public final SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    public static SocketFactory getDefault() {
        return new LDAPSocketFactory();
    }

    public Socket createSocket() throws IOException {
        return socketFactory.createSocket();
    }

    public Socket createSocket(String host, int port) throws IOException {
        return socketFactory.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return socketFactory.createSocket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return socketFactory.createSocket(host, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return socketFactory.createSocket(address, port, localAddress, localPort);
    }
}
