/*
 * Holds one aggregated alert profile as a record of public, mutable fields. The devices it covers
 * and the criteria it tests are kept as lists of the two inner classes. Nothing here computes or
 * checks values, so callers read and assign fields directly.
 */
package com.adventnet.netflow.alerting;

import com.adventnet.me.opmanager.server.util.OpManagerUtil;

import java.util.ArrayList;

public class AggregatedAlertProfile{
	public int id = -1;
	public String profileName = null;

	public String profileDesc = null;
	public int profileState = -1; 
	
	public boolean isExcludeWeekEnds = false;
	
	public int businessStartHr = 0; 
	public int businessEndHr = 24; 
	
	public boolean isOneTimeAlert = false;

	public boolean alertEvery10Min = false;
	
	public long profileStartTime = 0;
	public long startTime = 0;
	public long timePeriod = 0;
	public int timePeriodUnit = AlertConstants.TIME_UNIT_ONCE;
	
	/**
	 * Taken from the OpManagerUtil singleton each time a profile is constructed, so creating a
	 * profile needs that singleton to be available.
	 */
	public int severity = OpManagerUtil.getInstance().getAttentionSeverity();
	
	public int action = -1;
	
	public String timeZone = null;
	
	/**
	 * Both lists start empty rather than null, so callers can add to them without a null check.
	 */
	public ArrayList<AggregatedAlertDevice> deviceList = new ArrayList<AggregatedAlertDevice>();
	public ArrayList<AggregatedAlertCriteria> criteriaList = new ArrayList<AggregatedAlertCriteria>();

	public int criteriaCondition = AlertConstants.MATCH_ALL;
	
	/**
	 * This is a non-static inner class, so each instance needs an enclosing profile and is created
	 * as profile.new AggregatedAlertDevice().
	 */
	public class AggregatedAlertDevice{
		public int id = -1;
		public int deviceType = -1;
		public int deviceID = -1;
		
		public int[] topHashID = null;
		public long lastAlertGenTime = 0;
		
		public long sumINTraffic = 0;
		public long sumOUTTraffic = 0;
		public long sumINPacket = 0;
		public long sumOUTPacket = 0;
		
		public long sumINTrafficSecond10Min = 0;
		public long sumOUTTrafficSecond10Min = 0;
		public long sumINPacketSecond10Min = 0;
		public long sumOUTPacketSecond10Min = 0;
	}
	
	public class AggregatedAlertCriteria{
		public int id = -1;
		public int criteria = -1;
		
		public int criteriaType = -1;
		public int criteriaComparator = -1;
		
		public double criteriaValue = 0;
		public int criteriaUnit = -1;
		
		public int criteriaPass = -1;
	}
}
