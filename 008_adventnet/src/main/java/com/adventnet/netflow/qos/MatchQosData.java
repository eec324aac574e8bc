/*
 * Keeps the previous packet and byte counters and collection time for one match statement on one
 * interface and direction. The constructor stores only this baseline. Each setData call turns the
 * new counters into unsigned 64-bit differences from the baseline, clamping negative results to
 * zero. It rounds the elapsed time to whole minutes, builds a comma-separated record with a
 * formatted timestamp, and passes it to MatchQosWriter's in or out writer. The new values then
 * become the baseline for the next call.
 */
package com.adventnet.netflow.qos;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

public class MatchQosData {
    
    /**
     * Masking with Long.MAX_VALUE clears only the sign bit.
     */
    private static long negatelastBit = Long.MAX_VALUE;
    
    private long preCollTime = 0;
    /**
     * BigInteger.longValue keeps the low 64 bits, so counters above Long.MAX_VALUE are stored as
     * negative longs.
     */
    private long prePkts, preBytes;
    private String policyName, className, matchName, parentClassName, parentPolicyName;
    private boolean direction;
    private int ifaceID;

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    
    public MatchQosData(BigInteger prePkts, BigInteger preBytes, long collTime, int ifaceID, String policyName, String className, String matchName, boolean direction) {
        this.prePkts = prePkts.longValue();
        this.preBytes = preBytes.longValue();
        this.ifaceID = ifaceID;
        this.direction = direction;
        this.policyName = policyName;
        this.className = className;
        this.matchName = matchName;
        this.preCollTime = collTime;
        this.parentClassName = parentClassName;
        this.parentPolicyName = parentPolicyName;
    }
    
    public void setData(BigInteger prePkts, BigInteger preBytes, long collTime) {
        long prePktsLong = prePkts.longValue();
        long preBytesLong = preBytes.longValue();
        
        // Whole minutes since the previous sample, rounded to the nearest minute, so 150000 ms
        // gives 3.
        int minutes = (int) Math.round((collTime - this.preCollTime) / (60 * 1000.0));
        
        // The stored long is restored to its unsigned value before subtracting.
        BigInteger bgPrePkts = getLastVal(this.prePkts);
        BigInteger prePktsDiff = findCounter64Diff(prePkts, bgPrePkts);
        // The baseline is replaced only after the difference has been taken from the old value.
        this.prePkts = prePktsLong;
        
        BigInteger bgPreBytes = getLastVal(this.preBytes);
        BigInteger preBytesDiff = findCounter64Diff(preBytes, bgPreBytes);
        this.preBytes = preBytesLong;
        
        this.preCollTime = collTime;
        
        Timestamp t = new Timestamp(collTime);
        MatchQosWriter matchQosWriter = MatchQosWriter.getWriterInstance();
        String str = getDateFormatString(t);
        
        // Field order: interface id, policy, class, match, packet delta, byte delta, minutes,
        // timestamp.
        String saveData = this.ifaceID + "," + this.policyName + "," + this.className + "," + this.matchName + "," + prePktsDiff + "," + preBytesDiff + "," + minutes + "," + str;
        // true is the inbound direction.
        if (this.direction) {
            nfLogger.fine("MatchQosData - IN : " + saveData);
            matchQosWriter.saveInData(saveData);
        } else {
            nfLogger.fine("MatchQosData - OUT : " + saveData);
            matchQosWriter.saveOutData(saveData);
        }
    }
    
    // Reads a stored long as an unsigned 64-bit counter value
    private BigInteger getLastVal(long lastVal) {
        BigInteger bg;
        if (lastVal >= 0) {
            bg = BigInteger.valueOf(lastVal);
        } else {
            // A negative long has bit 63 set; clearing it and OR-ing 2^63 back gives the unsigned
            // value, so -1 becomes 2^64-1.
            lastVal = lastVal & negatelastBit;
            BigInteger bg1 = BigInteger.valueOf(lastVal);
            BigInteger bg2 = BigInteger.valueOf(1).shiftLeft(63);
            bg = bg1.or(bg2);
        }
        return bg;
    }
    
    private BigInteger findCounter64Diff(BigInteger newValue, BigInteger oldValue) {
        BigInteger diff = newValue.subtract(oldValue);
        // A counter that went down, after a wrap or reset, is reported as 0; new 10 against old
        // 100 gives 0.
        if (diff.compareTo(new BigInteger("0")) < 0) {
            diff = new BigInteger("0");
        }
        return diff;
    }
    
    public static String getDateFormatString(final Timestamp tt) {
        // A new formatter is built on each call and uses the default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(tt);
    }
    
    public String getPolicyName() {
        return this.policyName;
    }

    public String getClassName() {
        return this.className;
    }

    public String getMatchStmt() {
        return this.matchName;
    }

    public String getParentClassName() {
        return this.parentClassName;
    }

    public String getParentPolicyName() {
        return this.parentPolicyName;
    }
}
