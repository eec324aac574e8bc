// Stand-in for the RADIUS client library's RADIUSClient: sends an RFC 2865 Access-Request over UDP and
// returns the answer's packet type (2 Access-Accept, 3 Access-Reject, 11 Access-Challenge, 0 for a bad
// answer), handing on to the TinyRadius client. PAP and CHAP are supported; MS-CHAP is not (its calls
// throw RADIUSException, so such a login is never accepted).
package com.theorem.radius3;

import com.theorem.radius3.dictionary.DefaultDictionary;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.tinyradius.attribute.RadiusAttribute;
import org.tinyradius.packet.AccessRequest;
import org.tinyradius.packet.RadiusPacket;
import org.tinyradius.util.RadiusClient;
import org.tinyradius.util.RadiusException;

public class RADIUSClient {

    private static final Logger LOGGER = Logger.getLogger(RADIUSClient.class.getName());
    private static final int USER_NAME = 1;

    private final RadiusClient client;
    private AttributeList attributes = new AttributeList();
    private String errorString;
    private boolean debug;

    /** The server's name is resolved here, so an unknown host fails at once. */
    public RADIUSClient(String server, int authPort, String secret) throws SocketException, UnknownHostException {
        client = new RadiusClient(InetAddress.getByName(server).getHostAddress(), secret);
        client.setAuthPort(authPort);
    }

    /** The standard dictionary is the one TinyRadius always uses. */
    public void addDictionary(DefaultDictionary dictionary) {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** PAP: User-Name and the hidden User-Password, with the given attributes. */
    public int authenticate(String name, String password, AttributeList list) throws ClientSendException, ClientReceiveException {
        return send(new AccessRequest(name, password), list);
    }

    /** CHAP: the User-Name comes from the list. */
    public int authenticate(byte[] password, AttributeList list) throws ClientSendException, ClientReceiveException {
        AccessRequest request = new AccessRequest(userName(list), new String(password));
        request.setAuthProtocol(AccessRequest.AUTH_CHAP);
        return send(request, list);
    }

    /** A request of the given attributes alone (no password). */
    public int authenticate(AttributeList list) throws ClientSendException, ClientReceiveException {
        AccessRequest request = new AccessRequest();
        request.setUserName(userName(list));
        return send(request, list);
    }

    public void createMSCHAP(byte[] password, AttributeList list) throws RADIUSException {
        throw new RADIUSException("MS-CHAP is not supported");
    }

    public void createMSCHAP2(byte[] name, byte[] password, AttributeList list) throws RADIUSException {
        throw new RADIUSException("MS-CHAPv2 is not supported");
    }

    public boolean cmpMSCHAP2(byte[] name, byte[] password, AttributeList list) throws RADIUSException {
        throw new RADIUSException("MS-CHAPv2 is not supported");
    }

    /** The attributes of the last answer. */
    public AttributeList getAttributes() {
        return attributes;
    }

    /** Why the last answer was taken as bad. */
    public String getErrorString() {
        return errorString;
    }

    private static String userName(AttributeList list) {
        for (RadiusAttribute a : list.attributes) {
            if (a.getAttributeType() == USER_NAME) {
                return a.getAttributeValue();
            }
        }
        return null;
    }

    private int send(AccessRequest request, AttributeList list) throws ClientSendException, ClientReceiveException {
        for (RadiusAttribute a : list.attributes) {
            if (a.getAttributeType() != USER_NAME) {
                request.addAttribute(a);
            }
        }
        attributes = new AttributeList();
        errorString = null;
        try {
            RadiusPacket response = client.authenticate(request);
            if (debug) {
                LOGGER.log(Level.INFO, "RADIUS answer: {0}", response);
            }
            attributes.attributes.addAll(response.getAttributes());
            return response.getPacketType();
        } catch (RadiusException e) {
            errorString = e.getMessage();
            return 0;
        } catch (SocketTimeoutException e) {
            throw new ClientReceiveException("No answer from the RADIUS server", e);
        } catch (IOException e) {
            throw new ClientSendException("Cannot send to the RADIUS server", e);
        }
    }
}
