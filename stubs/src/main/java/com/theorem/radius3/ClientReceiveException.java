// Stand-in for the RADIUS client library's ClientReceiveException: no (valid) answer came back in time.
package com.theorem.radius3;

public class ClientReceiveException extends RADIUSException {

    public ClientReceiveException(String message, Throwable cause) {
        super(message, cause);
    }
}
