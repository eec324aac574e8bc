// Stand-in for the authentication framework's Credential: the signed-in user kept in the HTTP session under
// "com.adventnet.authentication.Credential".
package com.adventnet.authentication;

import java.io.Serializable;

public class Credential implements Serializable {

    private final String loginName;

    public Credential(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String toString() {
        return "Credential[" + loginName + "]";
    }
}
