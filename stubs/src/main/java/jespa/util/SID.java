// Stand-in for the jespa library's SID: decodes a binary Windows security identifier (the objectSid
// attribute of Active Directory) into its "S-1-5-21-..." text form.
package jespa.util;

public class SID {

    private final String text;

    /** Layout: revision byte, sub-authority count, 48-bit big-endian authority, then 32-bit little-endian sub-authorities. */
    public SID(byte[] sid, int offset) {
        StringBuilder sb = new StringBuilder("S-").append(sid[offset] & 0xFF);
        int count = sid[offset + 1] & 0xFF;
        long authority = 0;
        for (int i = 2; i < 8; i++) {
            authority = (authority << 8) | (sid[offset + i] & 0xFF);
        }
        sb.append('-').append(authority);
        for (int i = 0; i < count; i++) {
            int p = offset + 8 + 4 * i;
            long sub = (sid[p] & 0xFFL) | (sid[p + 1] & 0xFFL) << 8 | (sid[p + 2] & 0xFFL) << 16 | (sid[p + 3] & 0xFFL) << 24;
            sb.append('-').append(sub);
        }
        text = sb.toString();
    }

    public String toString() {
        return text;
    }
}
