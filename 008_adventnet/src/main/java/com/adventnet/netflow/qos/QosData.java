package com.adventnet.netflow.qos;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.logging.Logger;

/**
 * Keeps the last raw counters for one class map on one interface and direction. Every later sample
 * writes the deltas since the previous one to QosWriter.
 */
public class QosData {
	/**
	 * Used as a mask that clears only the sign bit.
	 */
	private static long negatelastBit = Long.MAX_VALUE;
	private long preCollTime = 0;
    private long prePkts;
	private long preBytes;
	private long dropPkts;
	private long dropBytes;
	private long noBuffPkts;
	private String className;
	private int ifaceID;
	private boolean direction;
	private String policyName;
	private String parentClassName;
	private String parentPolicyName;
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	
	/**
	 * The first sample is only a baseline; nothing is written until setData is called.
	 */
	public QosData(
		BigInteger prePkts, BigInteger preBytes,
		BigInteger dropPkts,
		BigInteger dropBytes,
		BigInteger noBuffPkts, long collTime,
		int ifaceID, String policyName, String className, String parentClassName, String parentPolicyName, boolean direction)
	{
		// longValue keeps the low 64 bits, so a Counter64 above Long.MAX_VALUE is stored as a
		// negative long. getLastVal undoes this.
		this.prePkts = prePkts.longValue();
		this.preBytes = preBytes.longValue();
		this.dropPkts = dropPkts.longValue();
		this.dropBytes = dropBytes.longValue();
		this.noBuffPkts = noBuffPkts.longValue();
		this.className = className;
		this.ifaceID = ifaceID;
		this.direction = direction;
		this.policyName = policyName;
		this.parentClassName = parentClassName;
		this.parentPolicyName = parentPolicyName;
		this.preCollTime = collTime;
	}//end of QosData
	
	public void setData(
		BigInteger prePkts, BigInteger preBytes, BigInteger dropPkts,
		BigInteger dropBytes, BigInteger noBuffPkts, long collTime)
	{	
		long prePktsLong = prePkts.longValue();
		long preBytesLong = preBytes.longValue();
		long dropPktsLong = dropPkts.longValue();
		long dropBytesLong = dropBytes.longValue();
		long noBuffPktsLong = noBuffPkts.longValue();
		// Whole minutes since the previous sample, rounded to the nearest minute, so
		// 299999 ms gives 5.
		int mul = (int)Math.round((collTime - preCollTime)/60000.0);
		
        // Each previous value must be read before its field is overwritten, or every delta becomes
        // zero.
        BigInteger bgPrePkts = getLastVal(this.prePkts);
		BigInteger prePktsDiff = findCounter64Diff(prePkts, bgPrePkts);
	    this.prePkts = prePktsLong;

		BigInteger bgPreBytes = getLastVal(this.preBytes);
		BigInteger preBytesDiff = findCounter64Diff(preBytes, bgPreBytes);
	    this.preBytes = preBytesLong;	
		
		BigInteger bgDropPkts = getLastVal(this.dropPkts);
		BigInteger dropPktsDiff = findCounter64Diff(dropPkts, bgDropPkts);
	    this.dropPkts = dropPktsLong;

		BigInteger bgDropBytes = getLastVal(this.dropBytes);
		BigInteger dropBytesDiff = findCounter64Diff(dropBytes, bgDropBytes);
	    this.dropBytes = dropBytesLong;		

		BigInteger bgNoBuffPktsLong = getLastVal(this.noBuffPkts);
		BigInteger noBuffPktsDiff = findCounter64Diff(noBuffPkts, bgNoBuffPktsLong);
	    this.noBuffPkts = noBuffPktsLong;
		
		this.preCollTime = collTime;
		Timestamp timestamp = new Timestamp(collTime);
		QosWriter qosWriter = QosWriter.getWriterInstance();
		// the column is a timestamp: the date and time as MatchQosData writes them (yyyy-MM-dd HH:mm:ss)
		String currentTime = MatchQosData.getDateFormatString(timestamp);

		// Comma-separated line in the column order of the QoS data tables: interface, policy, class,
		// five deltas, minutes, timestamp, parent class, parent policy ("null" for a top-level class).
		String saveData = ifaceID+","+policyName+","+className+","+prePktsDiff+","+preBytesDiff+","+dropPktsDiff+","+dropBytesDiff+","+noBuffPktsDiff+","+mul+","+currentTime+","+parentClassName+","+parentPolicyName;
		if(direction){
			nfLogger.fine("QosData - IN : "+saveData);
			qosWriter.saveInData(saveData);
		}else{
			nfLogger.fine("QosData - OUT : "+saveData);
			qosWriter.saveOutData(saveData);
		}//end of if
	}//end of setData
	
	//This function will get the correct value if the lastVal is -ve
	private BigInteger getLastVal(long lastVal){
		BigInteger result;
		if(lastVal >= 0){
			result = BigInteger.valueOf(lastVal);
		}else{
			lastVal = lastVal&negatelastBit;
	        BigInteger unsignedVal = BigInteger.valueOf(lastVal);
			BigInteger highBit = BigInteger.valueOf(1).shiftLeft(63);
			result = unsignedVal.or(highBit);
		}//end of if
		return result;
	}//end of getLastVal
	
	/**
	 * A counter that went backwards, through wrap or device reset, gives 0 rather than a negative
	 * delta.
	 */
	private BigInteger findCounter64Diff(BigInteger newValue, BigInteger oldValue){
		BigInteger diff;
		diff = newValue.subtract(oldValue);
		if(diff.compareTo(new BigInteger("0")) < 0){
			diff = new BigInteger("0");
		}//end of if
		return diff;
	}//end of findCounter64Diff
}//end of QosData
