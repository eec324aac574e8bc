// Stand-in for the PostgreSQL upgrade library's PGVersion: a version string ("15.4", "9.6.24") compared
// part by part as numbers. The string may be null when no version could be read.
package com.zoho.postgres.upgrade;

public class PGVersion implements Comparable<PGVersion> {

    private final String version;

    public PGVersion(String version) {
        this.version = version;
    }

    public String version() {
        return version;
    }

    /** The major release: the first number from 10 on ("15" of 15.4), the first two before ("9.6" of 9.6.24). */
    public String major() {
        int[] p = parts();
        return p.length > 1 && p[0] < 10 ? p[0] + "." + p[1] : String.valueOf(p.length > 0 ? p[0] : 0);
    }

    private int[] parts() {
        String[] s = version == null ? new String[0] : version.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        int n = s.length == 1 && s[0].isEmpty() ? 0 : s.length;
        int[] p = new int[n];
        for (int i = 0; i < n; i++) {
            p[i] = Integer.parseInt(s[i]);
        }
        return p;
    }

    public int compareTo(PGVersion other) {
        int[] a = parts(), b = other.parts();
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (a[i] != b[i]) {
                return Integer.compare(a[i], b[i]);
            }
        }
        return Integer.compare(a.length, b.length);
    }

    public String toString() {
        return version;
    }
}
