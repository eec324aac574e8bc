/*
 * Static helpers for decoding sFlow datagrams: big-endian integer reads and bounded byte copies
 * that throw SFAbortException at end of buffer, plus formatting for hex, data-format tags and log
 * prefixes.
 */
package com.adventnet.netflow.sflow;

public class SFUtil {

    public static int SFLOW_LISTENER_PORT = 6773;

    /**
     * Indexed by a nibble value from 0 to 15.
     */
    private static final char[] HexChars = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static String getHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<bytes.length; i++) {
            // The mask removes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0xf is
            // 10, giving 'a'.
            sb.append(HexChars[(bytes[i]>>4)&0xf]);
            sb.append(HexChars[bytes[i]&0xf]);
            // Dashes go only between bytes, so {0x0a, 0xff} gives "0a-ff" and an empty array gives
            // "".
            if ( i < bytes.length-1)
                sb.append("-");
        }
        return sb.toString();
    }
    /**
     * On failure the address is printed and the returned object keeps its defaults: value 0, IPv4
     * type, no InetAddress.
     */
    public static SFLAddress getAddressFromBytes(byte[] b) {

        SFLAddress ad = new SFLAddress();
        try {
            ad.setAddress(b);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }
    public static String printDataFormat(int tag) {
        // The upper bits are the enterprise and the low 12 bits the format, so (4300 << 12) + 3
        // prints "4300:3".
        return (tag>>12) + ":" + (tag & 0xfff);
    }
    /**
     * level indexes the current stack trace, where frame 0 is this method, so 1 is its caller; a
     * frame whose method name starts with "access$" is skipped for the next one.
     */
    public static String getLogPrefix(int level) {

        Throwable ex=new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();

        if(stackElements.length > level) {
            if(stackElements[level].getMethodName().startsWith("access$")) level++;

            String fullClassName = stackElements[level].getClassName();
            // Keeps only the simple name: "a.b.SFUtil" becomes "SFUtil", and a name without dots
            // is kept whole.
            String className =
                    fullClassName.substring(fullClassName.lastIndexOf(".")+1, fullClassName.length());

            return "[" + Thread.currentThread().getName()+ "] [" +className+"] [" +stackElements[level].getMethodName()+"] ";
        }
        return "[UNKNOWN] "; //NO I18N
    }

    /**
     * Reads len bytes as an unsigned big-endian value; each byte is masked to 0..255 before
     * shifting, so {0x01, 0x02} gives 258; more than 8 bytes overflow the long.
     */
    public static final long to_number(byte[] sample, int srcPos, int len) throws SFAbortException {
        long ret = 0;
        int done = srcPos + len;

        if (done > sample.length) {
            throw new SFAbortException("EOF Reached", 0);
        }

        while (srcPos < done) {
            ret = (ret << 8) + (sample[srcPos] & (long)0xff);
            srcPos++;
        }
        return ret;
    }

    /**
     * Throws instead of copying when the requested range runs past the buffer end.
     */
    public static byte[] getDataAsBytes(byte[] buf, int srcPos, int len) throws SFAbortException {

        if ( (srcPos+len) > buf.length ) throw new SFAbortException("ABORT EOF", 0);
        byte[] b = new byte[len];
        System.arraycopy(buf, srcPos, b, 0, len);
        return b;
    }
}
