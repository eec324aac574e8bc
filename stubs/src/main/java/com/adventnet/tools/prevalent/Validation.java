// Stand-in for the licence server's Validation of an uploaded licence file. No licence server is present,
// so no file is ever valid and none is ever installed.
package com.adventnet.tools.prevalent;

public final class Validation {

    private static final Validation INSTANCE = new Validation();

    private Validation() {
    }

    public static Validation getInstance() {
        return INSTANCE;
    }

    public boolean doValidation(String homeDir, String user, String licenseFile, boolean showDialog) {
        return false;
    }

    /** Never reached after a failed validation; there is no accepted licence to copy. */
    public void copyLicenseFile(String homeDir, String licenseFile) {
    }
}
