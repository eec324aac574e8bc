/*
 * Tracks one interface's per-protocol packet and byte counters between polls and turns each new
 * reading into deltas. The constructor stores the first reading as a baseline. Each later setData
 * call converts the stored signed longs back to unsigned 64-bit values and subtracts them from the
 * new reading. It then hands a comma-separated record with the elapsed minutes and a timestamp to
 * the NbarWriter singleton before replacing the baseline.
 */
package com.adventnet.netflow.nbar;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

public class CollectedData  {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Mask that clears the sign bit, used by getLastVal to keep only a stored counter's low 63
     * bits.
     */
    private static long negatelastBit  =  Long.MAX_VALUE;
    /**
     * Time of the previous reading in milliseconds. It moves forward on every setData call,
     * including calls that write nothing.
     */
    private long preCollTime = 0;
    private long inPkts;
    private long outPkts;
    private long inBytes;
    private long outBytes;
    private String protoName;
    private int ifaceID;

    public CollectedData(BigInteger inPkts,BigInteger outPkts,BigInteger inBytes,
    BigInteger outBytes,long collTime,int ifaceID,String protoName)
    {
        // longValue keeps only the low 64 bits, so a counter at or above 2^63 is stored as a
        // negative long.
        this.inPkts = inPkts.longValue();
        this.outPkts = outPkts.longValue();
        this.inBytes = inBytes.longValue();
        this.outBytes = outBytes.longValue();
        this.protoName=protoName;
        this.ifaceID=ifaceID;
        this.preCollTime = collTime;
        nfLogger.fine("Coll Data: ifaceid:"+ifaceID+" CollTime:"+collTime);

    }


    public void setData(BigInteger inPkts,BigInteger outPkts,BigInteger inBytes,
    BigInteger outBytes,long collTime)
    {

        long inPktsLong = inPkts.longValue();
        long outPktsLong = outPkts.longValue();
        long inBytesLong = inBytes.longValue();
        long outBytesLong = outBytes.longValue();
        // Only the packet counters decide whether anything changed. If both are equal nothing is
        // written, but the time still advances, so the next record's minutes cover only the
        // interval since this poll.
        if((inPktsLong == this.inPkts) && (outPktsLong == this.outPkts))
        {

            // not storing zero  points
            this.preCollTime = collTime;
            nfLogger.fine("Zero pints not stored"+ifaceID+":"+collTime);
        }
        else
        {
            nfLogger.fine("Coll Data: data is available:");
            nfLogger.fine("Coll Data: CollTime :"+collTime);
            nfLogger.fine("Coll Data: preCollTime :"+this.preCollTime);
            // The division is done in floating point before the rounding. For example, 119999 ms
            // gives 2 minutes.
            int minutes=(int)Math.round((collTime-this.preCollTime)/60000.0);
            nfLogger.fine("Coll Data: minutes:"+minutes);

            // The old baseline is read before the field is overwritten with the new value.
            // Reversing these lines would make every difference zero.
            BigInteger bgInPkts = getLastVal(this.inPkts);

            BigInteger inPktsDiff = findCounter64Diff(inPkts, bgInPkts);
            nfLogger.fine("Coll Data: inPktsDiff:"+inPktsDiff);
            this.inPkts=inPktsLong;
            BigInteger bgOutPkts = getLastVal(this.outPkts);
            BigInteger outPktsDiff = findCounter64Diff(outPkts, bgOutPkts);
            nfLogger.fine("Coll Data: outPktsDiff:"+outPktsDiff);
            this.outPkts=outPktsLong;
            BigInteger bgInBytes = getLastVal(this.inBytes);
            BigInteger inBytesDiff = findCounter64Diff(inBytes, bgInBytes);
            nfLogger.fine("Coll Data: inBytesDiff:"+inBytesDiff);
            this.inBytes=inBytesLong;
            BigInteger bgOutBytes = getLastVal(this.outBytes);
            BigInteger outBytesDiff = findCounter64Diff(outBytes, bgOutBytes );
            nfLogger.fine("Coll Data: outBytesDiff:"+outBytesDiff);
            this.outBytes=outBytesLong;
            this.preCollTime = collTime;
            Timestamp ts = new Timestamp(collTime);
            String dateString = CollectedData.getDateFormatString(ts);

            nfLogger.fine("Coll Data: Calling NbarWriter..");
            NbarWriter.getWriterInstance().save(""+ifaceID+","+
                this.protoName+","+
                inPktsDiff+","+
                outPktsDiff+","+
                inBytesDiff+","+
                outBytesDiff+","+
                minutes+","+
                dateString);
        }
    }
    // interprets the stored signed long as an unsigned 64-bit counter value
    private BigInteger getLastVal(long lastVal)
    {
         BigInteger bg;

         // Worked example: a stored -1 becomes 0x7FFFFFFFFFFFFFFF after masking, and OR-ing in bit
         // 63 gives back 2^64 - 1.
         if( lastVal >= 0)
            bg  =  BigInteger.valueOf(lastVal);
         else
         {
              lastVal = lastVal & negatelastBit;
              BigInteger bg1  =  BigInteger.valueOf(lastVal);
              BigInteger bg2  =  BigInteger.valueOf(1).shiftLeft(63);
              bg = bg1.or(bg2);
         }
         return bg;
    }
    private BigInteger findCounter64Diff (BigInteger newValue, BigInteger oldValue)
    {

        nfLogger.fine("new Value:" + newValue.longValue());
        nfLogger.fine("old Value:" +oldValue.longValue());

        BigInteger bg = newValue.subtract(oldValue);
        // A new value below the old one, for instance new 50 against old 100, gives -50, which is
        // recorded as 0 rather than as a negative delta.
        if (bg.compareTo(new  BigInteger( "0")) < 0)
        {
            nfLogger.fine ("NBAR: Got negative values");
            bg = new BigInteger("0");
        }
        return bg;
    }
    public static String getDateFormatString(Timestamp tt){
 	// A new formatter is built on each call, and it formats in the JVM's default time zone.
 	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"+" "+"HH:mm:ss");
 	return df.format(tt);
        }
}
