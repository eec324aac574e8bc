// Stand-in for the framework's CryptoUtil. The framework's own cipher is not available, so this stand-in
// keeps no cipher of its own: a stored value is taken as the plain password.
package com.zoho.framework.utils.crypto;

public class CryptoUtil {

    /** Returns the stored value unchanged; the mode argument names the framework's cipher and is not used. */
    public static String decrypt(String value, int mode) throws Exception {
        return value;
    }
}
