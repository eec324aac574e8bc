// Stand-in for the monitoring host's licence framework API. No licence server is present, so this answers
// as one holding no licence: no module or add-on is present, available or allowed (count 0), and the user
// type is "F", the free edition, for which its readers refuse the licensed features. It reads no file,
// setting or date, and nothing can change these answers.
package com.me.opmanager.server.license;

public final class LicenseFrameWorkAPI {

    private static final LicenseFrameWorkAPI INSTANCE = new LicenseFrameWorkAPI();

    private LicenseFrameWorkAPI() {
    }

    public static LicenseFrameWorkAPI getInstance() {
        return INSTANCE;
    }

    public boolean isModulePresent(String module) {
        return false;
    }

    public int getAllowedModuleCount(int moduleId) {
        return 0;
    }

    public boolean isAllowed(int moduleId) {
        return false;
    }

    public String getUserType() {
        return "F";
    }

    public boolean isNetFlowCstoreRawAddonEnabled() {
        return false;
    }

    public boolean isNetFlowNBAAvailable() {
        return false;
    }

    public boolean isNetFlowVectorwiseAvailable() {
        return false;
    }
}
