// Stand-in for the monitoring host's OpManagerPasswordDecoder. The host's encoding of the user names and
// passwords it forwards is its own and is not reproduced: decrypt refuses, so a login checked with it fails.
package com.adventnet.me.opmanager.server.util;

public class OpManagerPasswordDecoder {

    public String decrypt(String encoded) throws Exception {
        throw new UnsupportedOperationException("The monitoring host's credential encoding is not available here");
    }
}
