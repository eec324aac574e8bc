// Stand-in for the monitoring host's WhitelistScanUtil: the SHA-256 checksum (lower-case hex) of a file;
// null when it cannot be read.
package com.adventnet.me.opmanager.server.whitelist.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WhitelistScanUtil {

    private static final WhitelistScanUtil INSTANCE = new WhitelistScanUtil();

    public static WhitelistScanUtil getInstance() {
        return INSTANCE;
    }

    public String getFileChecksum(String path) {
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
