/*
 * Holds one alert profile's settings together with rolling per-minute traffic counters for it. The
 * constructor stores the profile id, traffic type, thresholds, the port, application, DSCP and IP
 * criteria lists, and the business-hour window with its time zone. It then truncates three minute
 * marks (now, now plus one minute, now plus two minutes) to whole minutes and records whether any
 * criteria list has entries. Inbound and outbound octet samples are appended to six concurrent
 * queues through the set methods. Each matching get method drains its queue and returns the sum,
 * so reading a counter also resets it.
 */
package com.adventnet.netflow.alerting;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AlertChecker
	{

		private int profileID =0;
		private Integer bussID =0;
		private int trafficType;
		private Vector thresholdList;
		private ArrayList protList;
		private ArrayList appList;
		/**
		 * Each mark is taken from its own clock read at construction and later replaced by callers
		 * through setCurrTime, setSecondMin and setThirdMin.
		 */
		private Timestamp firstMin = new Timestamp(System.currentTimeMillis());
		private Timestamp secondMin = new Timestamp(System.currentTimeMillis()+60000);
		private Timestamp thirdMin = new Timestamp(System.currentTimeMillis()+120000);
		/**
		 * Producers can append samples while another thread drains the same queue; the In and Out
		 * queue groups are kept separately for the same three minute slots.
		 */
		private ConcurrentLinkedQueue currOctet =new ConcurrentLinkedQueue();
		private ConcurrentLinkedQueue secondOct =new ConcurrentLinkedQueue();
		private ConcurrentLinkedQueue thirdOct =new ConcurrentLinkedQueue();
		private ConcurrentLinkedQueue currOctetOut =new ConcurrentLinkedQueue();
		private ConcurrentLinkedQueue secondOctOut =new ConcurrentLinkedQueue();
		private ConcurrentLinkedQueue thirdOctOut =new ConcurrentLinkedQueue();
		private ArrayList  dscpList;
		private ArrayList  ipList;
		private int  trafficParam;
		private int businesStHr =0;
		private int businesEtHr =0;
		private String timeZone=null;
		private boolean isBusinessAlert=false;

		public AlertChecker (int pfId, int trafType,Vector thresList,ArrayList protList,ArrayList appList,Integer bussID,ArrayList dscpList,ArrayList ipList, int trafficParam,int businesStHr,int businesEtHr,String zone,boolean isBusinessAlert){

			setProfileID(pfId);
			setTrafficType(trafType);
			addThresholdList(thresList);
			addCriteriaPort(protList);
			addCriteriaDscp(dscpList);
			addCriteriaApp(appList);
			addCriteriaIP(ipList);
			setBussID(bussID);
			setTrafficParam(trafficParam);
			// Zeroing seconds and nanos puts each mark on a minute boundary: a start at
			// 10:15:42.300 gives 10:15:00.000, 10:16:00.000 and 10:17:00.000.
			firstMin.setSeconds(0);
			firstMin.setNanos(0);
			secondMin.setSeconds(0);
			secondMin.setNanos(0);
			thirdMin.setSeconds(0);
			thirdMin.setNanos(0);
			this.setBusinesStHr(businesStHr);
			this.setBusinesEtHr(businesEtHr);
			this.setTimeZone(zone);
			this.setBusinessAlert(isBusinessAlert);
			// Must run after all four criteria lists are assigned, because it reads them; called
			// earlier it would see only nulls and record false.
			this.setHasCriteria();

		}

		private void setTimeZone(String zone){
			this.timeZone=zone;
		}
		public String getTimeZone(){
			return this.timeZone;
		}
		private void setBusinesStHr(int hr){
			this.businesStHr = hr;
		}
		public int getBusinesStHr(){
			return this.businesStHr;
		}
		private void setBusinesEtHr(int hr){
			this.businesEtHr = hr;
		}
		public int getBusinesEtHr(){
			return this.businesEtHr;
		}
		private void setBusinessAlert(boolean isBA){
			this.isBusinessAlert = isBA;
		}
		public boolean getBusinessAlert(){
			return this.isBusinessAlert;
		}

		private void setProfileID(int id)
		{
			this.profileID = id;
		}

		public int getProfileID()
		{
			return this.profileID;
		}

		private void setTrafficType(int trafType)
		{
			this.trafficType =trafType;
		}

		public int getTrafficType()
		{
			return this.trafficType;
		}

		/**
		 * Replaces any earlier list rather than appending to it.
		 */
		public void addThresholdList(Vector threshList){

			this.thresholdList = threshList;
		}

		public Vector getThresholdList(){
			return this.thresholdList;
		}

		private void addCriteriaPort(ArrayList appcr){
			this.protList=appcr;
		}

		public ArrayList getCriteriaPort(){
			return this.protList;
		}

		private void addCriteriaApp(ArrayList applica){
			this.appList=applica;
		}

		public ArrayList getCriteriaApp(){
			return this.appList;
		}

		public java.sql.Timestamp getCurrTime()
		{
			return this.firstMin;
		}
		public void setCurrTime(java.sql.Timestamp ts)
		{
			this.firstMin = ts;

		}

		public void setSecondMin(Timestamp t)
		{
			this.secondMin = t;
		}

		public java.sql.Timestamp getSecondMin()
		{
			return this.secondMin;
		}

		/**
		 * Returns the total of all samples queued since the last read and empties the queue, so
		 * two reads in a row give the total and then 0 unless new samples arrived.
		 */
		public long getCurrOctet()
		{
			return drain(currOctet);
		}

		public void setCurrOctet(long oct)
		{
			// Samples are boxed as Long because drain casts every element back to Long.
			this.currOctet.add(new Long(oct));
		}

		public void setSecondOctet(long octet)
		{
			this.secondOct.add(new Long(octet));
		}

		public long getSecondOctet()
		{
			return drain(secondOct);
		}

		public void setThirdOctet(long octet)
		{
			this.thirdOct.add(new Long(octet));
		}

		public long getThirdOctet()
		{
			return drain(thirdOct);
		}

		public void setThirdMin(Timestamp t)
		{
			this.thirdMin = t;
		}

		public java.sql.Timestamp getThirdMin()
		{
			return this.thirdMin;
		}

		public void setCurrOctetOut(long oct)
		{
			this.currOctetOut.add(new Long(oct));
		}

		public long getCurrOctetOut()
		{
			return drain(currOctetOut);
		}

		public void setSecondOctetOut(long octet)
		{
			this.secondOctOut.add(new Long(octet));
		}

		public long getSecondOctetOut()
		{
			return drain(secondOctOut);
		}

		public void setThirdOctetOut(long octet)
		{
			this.thirdOctOut.add(new Long(octet));
		}

		public long getThirdOctetOut()
		{
			return drain(thirdOctOut);
		}

		/**
		 * Sums the samples taken from the queue until it is empty. A sample added meanwhile is
		 * either summed now or left for the next call, never dropped.
		 */
		private static long drain(ConcurrentLinkedQueue queue)
		{
			long tot=0;
			Long dat;
			while ((dat = (Long) queue.poll()) != null)
			{
				tot = tot+dat.longValue();
			}
			return tot;
		}

		public void setBussID(Integer bussid){
			this.bussID  = bussid;
		}

		public Integer getBussID(){
			return this.bussID;
		}

		private void addCriteriaDscp(ArrayList dscpcr){
			this.dscpList = dscpcr;
		}

		public ArrayList getCriteriaDscp(){
			return this.dscpList;
		}

		private void addCriteriaIP(ArrayList ipCrit){
			this.ipList = ipCrit;
		}

		public ArrayList getCriteriaIP(){
			return this.ipList;
		}

		public int getTrafficParam(){
			return this.trafficParam;
		}
		private void setTrafficParam(int trafficParam){
			this.trafficParam = trafficParam;

		}

		/**
		 * The default is always overwritten by the constructor's call to setHasCriteria.
		 */
		private boolean hasCriteria = true;
		private void setHasCriteria(){
			// True when at least one of the application, DSCP, IP or port lists is non-null and
			// non-empty; with all four null or empty it is false.
			if((this.appList!=null && !this.appList.isEmpty()) || (this.dscpList!=null && !this.dscpList.isEmpty()) || (this.ipList!=null && !this.ipList.isEmpty()) || (this.protList!=null && !this.protList.isEmpty()))
			{
				this.hasCriteria = true;
			}
			else
			{
				this.hasCriteria = false;
			}
		}

		public boolean hasCriteria(){
			return this.hasCriteria;
		}

	}
