// Stand-in for the monitoring host's SeverityInfo: the severity scale, 1 Critical, 2 Major, 3 Minor,
// 4 Warning, 5 Clear and 7 Unknown.
package com.adventnet.nms.severity;

public final class SeverityInfo {

    private static final SeverityInfo INSTANCE = new SeverityInfo();

    private static final int CRITICAL = 1;
    private static final int CLEAR = 5;
    private static final int UNKNOWN = 7;
    private static final String[] NAMES = {null, "Critical", "Major", "Minor", "Warning", "Clear", null, "Unknown"};

    private SeverityInfo() {
    }

    public static SeverityInfo getInstance() {
        return INSTANCE;
    }

    public SeverityIterator getIterator() {
        return new SeverityIterator(CRITICAL, CLEAR);
    }

    /** The name of the severity, or null for a value outside the scale. */
    public String getName(int severity) {
        return severity > 0 && severity < NAMES.length ? NAMES[severity] : null;
    }

    /** The severity of the name (any case), or -1 for an unknown name. */
    public int getValue(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i] != null && NAMES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getClear() {
        return CLEAR;
    }

    public int getUnknown() {
        return UNKNOWN;
    }
}
