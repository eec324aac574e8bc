// Stand-in for the framework's EnDecryptImpl, the password helper the database tools load from
// server.home/lib/framework-tools.jar to read and write the password of database_params.conf. As with
// the CryptoUtil stand-in, the framework's own cipher is not available: the stored value is the plain
// password, so both directions hand it back unchanged.
package com.zoho.framework.utils.crypto;

public class EnDecryptImpl {

    public EnDecryptImpl() {
    }

    public String decrypt(String value) {
        return value;
    }

    public String encrypt(String value) {
        return value;
    }
}
