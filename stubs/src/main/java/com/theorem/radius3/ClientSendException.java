// Stand-in for the RADIUS client library's ClientSendException: the request could not be sent.
package com.theorem.radius3;

public class ClientSendException extends RADIUSException {

    public ClientSendException(String message, Throwable cause) {
        super(message, cause);
    }
}
