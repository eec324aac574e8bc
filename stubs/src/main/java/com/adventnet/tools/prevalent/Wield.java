// Stand-in for the licence server's Wield (the licence holder the program asks about modules, users and
// expiry). No licence server is present, so this answers as one holding no licence: no module is present,
// no module has properties, validation fails, the user type is "F" (the free edition, as the monitoring host's
// licence API answers too) and there is no user, company, licence type or evaluation time.
// It reads no file, setting or date, and nothing can change these answers.
package com.adventnet.tools.prevalent;

import java.util.Properties;

public final class Wield {

    private static final Wield INSTANCE = new Wield();

    private Wield() {
    }

    public static Wield getInstance() {
        return INSTANCE;
    }

    public boolean isModulePresent(String module) {
        return false;
    }

    public Properties getModuleProperties(String module) {
        return null;
    }

    public boolean validateInvoke(String product) {
        return false;
    }

    public boolean validateInvoke(String product, boolean showDialog) {
        return false;
    }

    public String getUserType() {
        return "F";
    }

    public String getLicenseTypeString() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getCompanyName() {
        return null;
    }

    public String getProductName() {
        return null;
    }

    public String getProductVersion() {
        return null;
    }

    public int getEvaluationDays() {
        return 0;
    }

    public String getEvaluationExpiryDate() {
        return null;
    }
}
