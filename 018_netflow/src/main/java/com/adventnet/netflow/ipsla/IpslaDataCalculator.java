package com.adventnet.netflow.ipsla;

import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * This class helps to get actual hash values
 */

public class IpslaDataCalculator {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	/**
	 * Static, so one table is shared by every instance and thread through getDataHash.
	 */
	private static Hashtable dataHash = new Hashtable();
	Hashtable collection = new Hashtable();

	/**
	 * Constructor
	 * 
	 * @param mainHash
	 */
	public IpslaDataCalculator(Hashtable mainHash) {
		this.collection = mainHash;
	}

	/**
	 * Refreshing previous value
	 * 
	 * @param currentHash
	 */
	public void setCurrentHashValues(Hashtable currentHash) {
		this.collection = currentHash;
	}

	/**
	 * return value for long parameter
	 * 
	 * @param oldHash
	 * @param keyValue
	 * @param newVal
	 * @return actualVal
	 */
	public long getLongValues(Hashtable oldHash, String keyValue, long newVal) {
		// Returns the rise of a counter since its stored value: stored 100, new 150 gives 50. A
		// missing key counts as 0. A drop (stored 100, new 30) returns the new value, 30. Stored
		// values must be Long.
		long realVal = newVal;
		long oldVal = 0;
		if (oldHash.containsKey(keyValue)) {
			oldVal = ((Long)oldHash.get(keyValue)).longValue();
		}
		if (newVal >= oldVal) {
			realVal = (newVal - oldVal);
		}
		return realVal;
	}

	/**
	 * return value for integer parameter
	 * 
	 * @param oldHash
	 * @param keyValue
	 * @param newVal
	 * @return actualVal
	 */
	public int getIntegerValues(Hashtable oldHash, String keyValue, int newVal) {
		// Integer form of getLongValues; stored values must be Integer.
		int realVal = newVal;
		int oldVal = 0;
		if (oldHash.containsKey(keyValue)) {
			oldVal = ((Integer) oldHash.get(keyValue)).intValue();
		}
		if (newVal >= oldVal) 
			realVal = (newVal - oldVal);
		return realVal;
	}

	/**
	 * can calculated / calculations can be done or not.
	 * 
	 * @param oldVal
	 * @param newVal
	 * @return true only if newVal is greater than oldVal
	 */
	public boolean canDoCalculation(long oldVal,long newVal)
	{
		if(newVal > oldVal)
		return true;
		else if(newVal == oldVal)
		return false;
		else
		return false;
	}

	/**
	 * Get the anterior value of the corresponding hash.
	 * 
	 * @return previousHash table
	 */
	public Hashtable getPreviousHashValues() {
		// Returns the live table, not a copy.
		return collection;
	}

	/**
	 * @return dataHash
	 */
	public static Hashtable getDataHash() {
		return dataHash;
	}
}
