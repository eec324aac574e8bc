/*
 * Keeps an in-memory set of aggregated alert profiles, each with traffic criteria and a device
 * list, adds up per-device traffic over a repeating cycle, and raises events and notifications
 * when criteria are met. loadAggregatedAlertList fills the shared map from the database, and
 * updateTrafficForDevices adds each ten-minute window of flow totals. A thread started by
 * reInitAggregatedAlertFilterThread then checks criteria, alerts, resets totals, advances each
 * cycle and writes profiles back. Loading, evaluation, traffic updates, add, modify, delete and
 * group refreshes all share one static map guarded by one read-write lock. getInstance must run
 * before the thread can be started.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.netflow.alerting.AggregatedAlertProfile;
import com.adventnet.netflow.alerting.AlertConstants;
import com.adventnet.netflow.alerting.EmailNotify;
import com.adventnet.netflow.alerting.LogTicketNotify;
import com.adventnet.netflow.alerting.SmsNotify;
import com.adventnet.netflow.alerting.TrapNotify;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.utils.AccessPointGroupConfig;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

public class AggregatedAlertFilter {

	/**
	 * Created lazily by getInstance. reInitAggregatedAlertFilterThread needs it to be non-null,
	 * because the thread class is an inner class bound to this instance.
	 */
	private static AggregatedAlertFilter filterInstance = null;

	/**
	 * Fair lock, so waiting threads get it roughly in arrival order. It is taken around the
	 * accesses to the profile map, the two group indexes and the per-device totals. It is
	 * reentrant, so methods that already hold the write lock can call helpers that take it again.
	 */
	private static ReentrantReadWriteLock aggregatedAlertLock = new ReentrantReadWriteLock(true);
	/**
	 * Maps profile id to profile. Insertion order is kept, so the filter thread and
	 * updateTrafficForDevices walk profiles in the order they were loaded or added. Putting an
	 * existing id again keeps its original position.
	 */
	private static LinkedHashMap<Integer, AggregatedAlertProfile> aggregatedAlertList = new LinkedHashMap<Integer, AggregatedAlertProfile>();

	/**
	 * Reverse index from an interface group id to the id of the profile that uses it, filled by
	 * populateTopHashIDs. A group used by several profiles maps only to the last one processed, so
	 * handleIntfGrpUpdate refreshes just that profile.
	 */
	private static HashMap<Integer, Integer> aggregatedAlertIntfGrpList = new HashMap<Integer, Integer>();
	/**
	 * Same reverse index for access point groups, read by handleAPGrpUpdate.
	 */
	private static HashMap<Integer, Integer> aggregatedAlertAPGrpList = new HashMap<Integer, Integer>();

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	/**
	 * Shared formatter. run() sets its time zone to each profile's zone just before formatting,
	 * while holding the write lock.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

	private AggregatedAlertFilter() {

	}

	/**
	 * Lazy singleton accessor. The filter thread calls it to reach the shared instance for
	 * notification lookups.
	 */
	public static AggregatedAlertFilter getInstance() {
		if (filterInstance == null) {
			filterInstance = new AggregatedAlertFilter();
		}
		return filterInstance;
	}

	/**
	 * Worker that makes one evaluation pass over all profiles at the time given by setStartTime.
	 * It holds the write lock for the whole pass, so traffic updates and profile edits wait until
	 * alerts, resets and rescheduling are done for every profile.
	 */
	public class AggregatedAlertFilterThread extends Thread {

		/**
		 * Evaluation time in epoch milliseconds. A cycle counts as finished when the profile start
		 * plus its period is at or before this time.
		 */
		private long startTime = 0;

		/**
		 * Ignores zero and negative values and keeps the previous time, which starts at 0.
		 */
		public void setStartTime(long startTime) {
			if (startTime > 0) {
				this.startTime = startTime;
			}
		}

		public void run() {
			nfLogger.severe("AggregatedAlertFilter starting run");
			aggregatedAlertLock.writeLock().lock();
			try {
				Iterator alertListIterator = aggregatedAlertList.keySet().iterator();
				while (alertListIterator.hasNext()) {
					int key = ((Integer) alertListIterator.next()).intValue();

					AggregatedAlertProfile profile = aggregatedAlertList.get(key);

					nfLogger.severe("AggregatedAlertFilter starting profile " + profile.profileName);

					// Only profiles in state 0 are evaluated. Others are skipped entirely,
					// including rescheduling and the database write at the end of the loop.
					// One-time profiles move to state 1 once their cycle ends.
					if (profile.profileState != 0)
						continue;
					// An empty device list is only logged. The rescheduling below still runs for
					// the profile.
					if (profile.deviceList.size() == 0) {
						nfLogger.severe("AggregatedAlertFilter deviceList is empty for profile " + profile.profileName);
					}

					nfLogger.severe("AggregatedAlertFilter starting device " + profile.profileName);
					// Each device gets one of three outcomes: a threshold alert, a ten-minute
					// repeat or end-of-cycle summary alert, or nothing.
					for (AggregatedAlertProfile.AggregatedAlertDevice device : profile.deviceList) {
						boolean generateEvent = false;
						boolean forPrev10MinTime = false;
						boolean summationAlert = false;
						boolean every10MinAlert = false;

						// A lastAlertGenTime at or before the cycle start means no threshold alert
						// has been raised for this device in the current cycle, so the criteria
						// are tested. The last argument is true only once the cycle has ended, and
						// only then can falling-below criteria pass.
						if (device.lastAlertGenTime <= profile.startTime) {
							generateEvent = checkCriteria(device, profile.criteriaList, profile.criteriaCondition, false,
									((profile.startTime + profile.timePeriod) <= startTime));
							if (generateEvent) {
								// Check whether the criteria already held without the latest 10 mins
								device.sumINPacket -= device.sumINPacketSecond10Min;
								device.sumOUTPacket -= device.sumOUTPacketSecond10Min;
								device.sumINTraffic -= device.sumINTrafficSecond10Min;
								device.sumOUTTraffic -= device.sumOUTTrafficSecond10Min;

								// This second test runs on the totals without the latest
								// ten-minute window and re-examines only the criteria that passed
								// above. If it passes, the threshold was already crossed in the
								// earlier window, and the alert time is moved back by ten minutes.
								if (checkCriteria(device, profile.criteriaList, profile.criteriaCondition, true, false)) {
									forPrev10MinTime = true;
								}

								// Restores the full totals, so the message, the notifications and
								// later windows use the complete amounts.
								device.sumINPacket += device.sumINPacketSecond10Min;
								device.sumOUTPacket += device.sumOUTPacketSecond10Min;
								device.sumINTraffic += device.sumINTrafficSecond10Min;
								device.sumOUTTraffic += device.sumOUTTrafficSecond10Min;
							}
						} else if (profile.alertEvery10Min) {
							every10MinAlert = true;
							generateEvent = true;
						} else if ((profile.startTime + profile.timePeriod) <= startTime) {
							summationAlert = true;
							generateEvent = true;
						}

						if (generateEvent) {
							String criteriaString = "";
							nfLogger.severe("AggregatedAlertFilter inside generate event " + profile.profileName);
							// The alert time is the cycle end when the cycle has finished,
							// otherwise the evaluation time. Example: a cycle from 09:00 lasting
							// 60 minutes, evaluated at 09:40, gives 09:40; evaluated at 10:10, it
							// gives 10:00.
							long alertGenTime = (profile.startTime + profile.timePeriod) <= startTime ? (profile.startTime + profile.timePeriod)
									: startTime;
							// Only threshold alerts record lastAlertGenTime and list the violated
							// criteria; repeat and summary alerts leave both unchanged. Example: a
							// threshold seen at 09:40 that already held at 09:30 records 09:30.
							// That is after the 09:00 start, so this device gets no further
							// threshold test until the cycle moves on.
							if (!summationAlert && !every10MinAlert) {

								if (forPrev10MinTime) {
									alertGenTime = alertGenTime - (10 * 60 * 1000);
								}
								device.lastAlertGenTime = alertGenTime;
								criteriaString = formCriteriaString(profile.criteriaList, profile.criteriaCondition, forPrev10MinTime);
							}

							String devDisplayName = ApiDBUtil.getInstance().getDeviceDisplayNameForID(device.deviceType, device.deviceID);

							// Formats every timestamp in the message in the profile's own time
							// zone.
							dateFormat.setTimeZone(TimeZone.getTimeZone(profile.timeZone));

							String message = "";
							// Summary alerts report the totals at cycle end. Threshold and
							// ten-minute repeat alerts report the alert time, the cycle bounds and
							// the violated criteria, which stay empty for repeats.
							if (summationAlert) {
								message = "";

								message = profile.profileName + " : Total data transfer for " + devDisplayName
										+ " at the end of alert generated cycle at "
										+ dateFormat.format(new Date(profile.startTime + profile.timePeriod)) + " is IN traffic="
										+ ReportDetailsUtil.getInstance().getKiloMegaBytes(device.sumINTraffic) + ", OUT traffic="
										+ ReportDetailsUtil.getInstance().getKiloMegaBytes(device.sumOUTTraffic) + ", IN packet="
										+ ReportDetailsUtil.getInstance().getKiloMegaPackets(device.sumINPacket) + ", OUT packet="
										+ ReportDetailsUtil.getInstance().getKiloMegaPackets(device.sumOUTPacket) + ".";

							} else {
								message = profile.profileName + " : Threshold violated for " + devDisplayName + " at "
										+ dateFormat.format(new Date(alertGenTime)) + " for the cycle with Start Time: "
										+ dateFormat.format(new Date(profile.startTime)) + " and End Time: "
										+ dateFormat.format(new Date(profile.startTime + profile.timePeriod)) + ". Details: IN traffic="
										+ ReportDetailsUtil.getInstance().getKiloMegaBytes(device.sumINTraffic) + ", OUT traffic="
										+ ReportDetailsUtil.getInstance().getKiloMegaBytes(device.sumOUTTraffic) + ", IN packet="
										+ ReportDetailsUtil.getInstance().getKiloMegaPackets(device.sumINPacket) + ", OUT packet="
										+ ReportDetailsUtil.getInstance().getKiloMegaPackets(device.sumOUTPacket) + ", Criteria violated="
										+ criteriaString + ".";

							}

							// Raises the event locally. The entity key combines device id, device
							// type and profile id, so events for different devices or profiles
							// carry different keys.
							OpManagerServerUtil.generateEvent(String.valueOf(device.deviceID), profile.severity, String.valueOf(device.deviceID)
									+ "_" + device.deviceType + "_" + profile.id + "_0_0_-1", "Aggregated Alert",
									message, "NFA_THRESHOLD_VIOLATION", devDisplayName,
									"NFA_TRAFFIC", alertGenTime);
							// On a collector, the same alert is also forwarded to the server. The
							// collector id replaces the last entity field, and flags tell whether
							// the device is an IP group, an access point or an SSID group.
							if (NFAEEUtil.getInstance().isCollectorServer()) {
								HashMap informCServermap = new HashMap();
								informCServermap.put("DEVICE_ID", device.deviceID);
								informCServermap.put("DEVICE_TYPE", device.deviceType);
								informCServermap.put("SEVERITY", profile.severity);
								informCServermap.put(
										"ENTITY",
										String.valueOf(device.deviceID) + "_" + device.deviceType + "_" + profile.id + "_0_0_"
												+ NFAEEConstants.collDetails.getCollID());
								informCServermap.put("CATEGORY", "Aggregated Alert");
								informCServermap.put("ALARMCODE", "NFA_THRESHOLD_VIOLATION");
								informCServermap.put("EVENT_TYPE", "NFA_TRAFFIC");
								informCServermap.put("EVENT_TIME", alertGenTime);
								informCServermap.put("AGGREGATED_ALERT", true);
								CriticalDataSender.getInstance().informServerWithMessage(
										informCServermap,
										"ALERT",
										(device.deviceType == AlertConstants.IP_GROUPS),
										message,
										(AlertConstants.ACCESSPOINTS == device.deviceType),
										(AlertConstants.SSID_GROUPS == device.deviceType));
							}

							// At most one notification action runs, chosen by profile.action, and
							// its configuration is read from the database on each alert. A failure
							// is logged and does not stop the remaining devices or profiles.
							try {
								if (profile.action == AlertConstants.EMAIL_ACTION) {
									EmailNotify mailNotif = AggregatedAlertFilter.getInstance().getAggregatedAlertEmailAction(profile.id);
									mailNotif.notifyForAggregatedAlert(profile, device.deviceType, device.deviceID, devDisplayName,
											profile.startTime, alertGenTime, device.sumINTraffic, device.sumOUTTraffic, device.sumINPacket,
											device.sumOUTPacket, criteriaString);
								} else if (profile.action == AlertConstants.SMS_ACTION) {
									SmsNotify smsNotif = AggregatedAlertFilter.getInstance().getAggregatedAlertSMSAction(profile.id);
									smsNotif.notifyForAggregatedAlert(profile, device.deviceType, devDisplayName, alertGenTime,
											device.sumINTraffic, device.sumOUTTraffic, device.sumINPacket, device.sumOUTPacket, criteriaString);
								} else if (profile.action == AlertConstants.SNMP_TRAP_ACTION) {
									TrapNotify trapNotif = AggregatedAlertFilter.getInstance().getAggregatedAlertTrapAction(profile.id);
									trapNotif.notifyForAggregatedAlert(profile, device.deviceType, device.deviceID, profile.startTime,
											alertGenTime, device.sumINTraffic, device.sumOUTTraffic, device.sumINPacket, device.sumOUTPacket);
								} else if (profile.action == AlertConstants.LOG_TICKET_ACTION) {
									LogTicketNotify logTicketNotif = AggregatedAlertFilter.getInstance().getAggregatedAlertLogTicketAction(
											profile.id);
									Properties logTicketProp = logTicketNotif.notifyForAggregatedAlert(profile, device.deviceID,
											device.deviceType, devDisplayName, alertGenTime, device.sumINTraffic, device.sumOUTTraffic,
											device.sumINPacket, device.sumOUTPacket, criteriaString);
									// On a collector, the ticket properties returned by the
									// notifier are also forwarded to the server, marked as a
									// ticket action.
									if (NFAEEUtil.getInstance().isCollectorServer()) {
										HashMap logTicketMap = new HashMap(logTicketProp);
										logTicketMap.put("LOGTICKET_ACTION", "true");
										CriticalDataSender.getInstance().informServer(logTicketMap, "ALERT_SDPLOG",
												(AlertConstants.IP_GROUPS == device.deviceType));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								nfLogger.severe("Exception occured while sending notification for Aggregated alert profile "
										+ profile.profileName + " ex-" + e.getMessage());
							}
						}

						// At cycle end, recurring profiles start the next cycle from zero totals.
						// The latest-window amounts are cleared too, so the next pass's ten-minute
						// subtraction starts clean. One-time profiles keep their totals.
						if ((profile.startTime + profile.timePeriod) <= startTime && !profile.isOneTimeAlert) {
							nfLogger.severe("AggregatedAlertFilter resetting data " + profile.profileName);
							device.sumINPacket = 0;
							device.sumOUTPacket = 0;
							device.sumINTraffic = 0;
							device.sumOUTTraffic = 0;

							device.sumINPacketSecond10Min = 0;
							device.sumOUTPacketSecond10Min = 0;
							device.sumINTrafficSecond10Min = 0;
							device.sumOUTTrafficSecond10Min = 0;
						}
					}

					nfLogger.severe("AggregatedAlertFilter before rescheduling profile " + profile.profileName + " currenttime-"
							+ new Date(startTime));
					// Advances the cycle only after it has finished. One-time profiles are
					// disabled instead of rescheduled.
					if (profile.startTime + profile.timePeriod <= startTime) {
						nfLogger.severe("AggregatedAlertFilter rescheduling profile " + profile.profileName + " starttime-"
								+ new Date(profile.startTime));
						if (profile.isOneTimeAlert) {
							profile.profileState = 1;
						} else {
							// Monthly cycles vary in length, so start and period are recomputed
							// from calendar months in the profile's time zone. Each month is
							// indexed as 12 times the year plus the month. The period in months is
							// the difference between the indexes of the old cycle's end and start.
							if (profile.timePeriodUnit == AlertConstants.TIME_UNIT_MONTH) {
								Calendar cs = Calendar.getInstance();
								cs.setTimeZone(TimeZone.getTimeZone(profile.timeZone));
								
								cs.setTimeInMillis(profile.startTime + profile.timePeriod);
								int endMonth = 12 * cs.get(Calendar.YEAR) + cs.get(Calendar.MONTH);

								cs.setTimeInMillis(startTime);
								int currentMonth = 12 * cs.get(Calendar.YEAR) + cs.get(Calendar.MONTH);

								cs.setTimeInMillis(profile.startTime);
								int startMonth = 12 * cs.get(Calendar.YEAR) + cs.get(Calendar.MONTH);

								cs.setTimeInMillis(profile.profileStartTime);
								int profileStartMonth = 12 * cs.get(Calendar.YEAR) + cs.get(Calendar.MONTH);

								int timePeriodInMonths = endMonth - startMonth;

								// Counts whole periods between the profile's first start and now,
								// then adds them to profileStartTime, which the calendar still
								// holds. Computing from the first start each time keeps the day of
								// month from drifting after Calendar clamps it in a short month.
								// Example: first start 15 January, one-month period and now 10
								// March give a factor of 2 and 15 March.
								int diffFactMonths = (currentMonth - profileStartMonth) / timePeriodInMonths;
								cs.add(Calendar.MONTH, (diffFactMonths * timePeriodInMonths));
								profile.startTime = cs.getTimeInMillis();

								// Month indexes ignore the day, so the result can lie after now.
								// Stepping back one period corrects this, giving 15 February in
								// the example.
								if (profile.startTime > startTime) {
									cs.setTimeInMillis(profile.profileStartTime);
									diffFactMonths--;
									cs.add(Calendar.MONTH, (diffFactMonths * timePeriodInMonths));
									profile.startTime = cs.getTimeInMillis();
								}

								// The new end is one period after the new start, again measured
								// from the first start. The period becomes that span in
								// milliseconds: 15 February to 15 March gives 28 or 29 days.
								cs.setTimeInMillis(profile.profileStartTime);
								diffFactMonths++;
								cs.add(Calendar.MONTH, (diffFactMonths * timePeriodInMonths));
								profile.timePeriod = cs.getTimeInMillis() - profile.startTime;

								nfLogger.severe("AggregatedAlertFilter rescheduling profile " + profile.profileName + " starttime-"
										+ new Date(profile.startTime) + " diffFactor-" + diffFactMonths + " timePeriod-" + profile.timePeriod);
							} else {
								// Fixed-length cycles jump forward by whole periods. Example:
								// start 0, period 60 minutes and now 150 minutes give a factor of
								// 2 and a new start of 120 minutes, so the current cycle runs from
								// 120 to 180.
								long diffFactor = (startTime - profile.startTime) / profile.timePeriod;
								profile.startTime += diffFactor * profile.timePeriod;

								nfLogger.severe("AggregatedAlertFilter rescheduling profile " + profile.profileName + " starttime-"
										+ new Date(profile.startTime) + " diffFactor-" + diffFactor);
							}
						}
					}

					nfLogger.severe("AggregatedAlertFilter Modifying profile " + profile.profileName);
					// Persists the updated times, lastAlertGenTime values and totals of each
					// evaluated profile; loadAggregatedAlertList reads them back.
					updateAggregatedAlertProfileWODeleteInDB(profile);
				}
			} finally {
				aggregatedAlertLock.writeLock().unlock();
			}
			nfLogger.severe("AggregatedAlertFilter ending run");
		}
	}

	/**
	 * Builds the readable list of violated criteria for messages. In the ten-minute-earlier case,
	 * criteria marked 1 or 2 are listed; otherwise only those marked 1. Match-all joins entries
	 * with AND, and match-any shows only the first passing one. Example: an IN volume criterion
	 * exceeding 5 MB renders as IN volume > 5.0 MB.
	 */
	private String formCriteriaString(ArrayList<AggregatedAlertProfile.AggregatedAlertCriteria> criteriaList, int criteriaCondition, boolean isForPrev10Min) {
		if (criteriaList == null || criteriaList.isEmpty() || criteriaCondition == -1)
			return "";

		String criteriaString = "";
		for (AggregatedAlertProfile.AggregatedAlertCriteria criteria : criteriaList) {
			if (isForPrev10Min) {
				if (criteria.criteriaPass == 2) {
					// if criteria already passed without the last 10 mins
					// then we show it
				} else if (criteria.criteriaPass == 1) {
					// if criteria is passing regularly then we show it too
				} else
					continue;
			} else if (criteria.criteriaPass == 1) {
				// if criteria is passing regularly then we show it
			} else
				continue;

			if (!criteriaString.equals("") && criteriaCondition == AlertConstants.MATCH_ALL) {
				criteriaString += " AND ";
			}

			// Any criteria code other than IN or OUT renders as both directions, matching
			// checkCriteria. An unknown comparator renders as = and a non-volume unit as Packets.
			criteriaString = criteriaString
					+ (criteria.criteria == AlertConstants.IN_TRAFFIC ? "IN" : (criteria.criteria == AlertConstants.OUT_TRAFFIC ? "OUT"
							: "IN & OUT"));
			criteriaString = criteriaString + " " + (criteria.criteriaType == AlertConstants.TRAFFIC_PACKET ? "packets" : "volume");
			criteriaString = criteriaString
					+ " "
					+ (criteria.criteriaComparator == AlertConstants.EXCEEDS ? ">"
							: (criteria.criteriaComparator == AlertConstants.DECEEDS ? "<" : "="));
			criteriaString = criteriaString + " " + criteria.criteriaValue;
			criteriaString = criteriaString
					+ " "
					+ (criteria.criteriaUnit == AlertConstants.UNIT_VOLUME_BYTES ? "bytes"
							: (criteria.criteriaUnit == AlertConstants.UNIT_VOLUME_KILOBYTES ? "KB"
									: (criteria.criteriaUnit == AlertConstants.UNIT_VOLUME_MEGABYTES ? "MB"
											: (criteria.criteriaUnit == AlertConstants.UNIT_VOLUME_GIGABYTES ? "GB"
													: (criteria.criteriaUnit == AlertConstants.UNIT_VOLUME_TERRABYTES ? "TB" : "Packets")))));

			// If criteria condition is OR then only the first passing
			// criteria is shown
			if (criteriaCondition == AlertConstants.MATCH_ANY) {
				break;
			}
		}

		return criteriaString;
	}

	/**
	 * Tests the device totals against the criteria and records each criterion's outcome in
	 * criteriaPass for formCriteriaString. A normal test first clears all marks to 0 and marks
	 * passes with 1. The ten-minute-earlier test revisits only criteria marked 1 and upgrades
	 * their passes to 2. It returns false for a missing device, an empty list or a condition of
	 * -1.
	 */
	private boolean checkCriteria(AggregatedAlertProfile.AggregatedAlertDevice device,
			ArrayList<AggregatedAlertProfile.AggregatedAlertCriteria> criteriaList, int criteriaCondition, boolean isForPrev10Min,
			boolean isLastCycle) {
		if (device == null || criteriaList == null || criteriaList.isEmpty() || criteriaCondition == -1)
			return false;

		long devValue = 0;
		// With match-all, the loop stops at the first failure, so the result is true only if
		// nothing failed. Any other condition behaves as match-any: the loop stops at the first
		// pass, and otherwise the result comes from the last criterion examined, which failed.
		boolean pass = true;

		if (!isForPrev10Min) {
			for (AggregatedAlertProfile.AggregatedAlertCriteria criteria : criteriaList) {
				criteria.criteriaPass = 0;
			}
		}

		for (AggregatedAlertProfile.AggregatedAlertCriteria criteria : criteriaList) {
			if (isForPrev10Min) {

				// If we are only interested in the prev-10 mins alert then we
				// ignore the criteria which failed in the 10 mins interval
				if (criteria.criteriaPass != 1)
					continue;
			}

			devValue = 0;
			// Packet criteria read packet totals and the others read byte totals. Any direction
			// code other than IN or OUT sums both directions.
			if (criteria.criteriaType == AlertConstants.TRAFFIC_PACKET) {
				if (criteria.criteria == AlertConstants.IN_TRAFFIC)
					devValue = device.sumINPacket;
				else if (criteria.criteria == AlertConstants.OUT_TRAFFIC)
					devValue = device.sumOUTPacket;
				else
					devValue = device.sumINPacket + device.sumOUTPacket;
			} else {
				if (criteria.criteria == AlertConstants.IN_TRAFFIC)
					devValue = device.sumINTraffic;
				else if (criteria.criteria == AlertConstants.OUT_TRAFFIC)
					devValue = device.sumOUTTraffic;
				else
					devValue = device.sumINTraffic + device.sumOUTTraffic;
			}

			// Converts the threshold to base units with NetFlowUtil's multipliers; other units,
			// including packets, are used as stored. Example: 5 MB becomes 5 times
			// NetFlowUtil.mega.
			double critValue = criteria.criteriaValue;
			switch (criteria.criteriaUnit) {
			case AlertConstants.UNIT_VOLUME_KILOBYTES:
				critValue *= NetFlowUtil.kilo;
				break;
			case AlertConstants.UNIT_VOLUME_MEGABYTES:
				critValue *= NetFlowUtil.mega;
				break;
			case AlertConstants.UNIT_VOLUME_GIGABYTES:
				critValue *= NetFlowUtil.giga;
				break;
			case AlertConstants.UNIT_VOLUME_TERRABYTES:
				critValue *= NetFlowUtil.tera;
				break;
			}

			// A falls-below criterion can pass only when isLastCycle is true, so a partly
			// accumulated total cannot trigger it before the cycle ends. Equality compares the
			// whole-number total with the double threshold exactly.
			if ((criteria.criteriaComparator == AlertConstants.EXCEEDS && devValue > critValue)
					|| (criteria.criteriaComparator == AlertConstants.DECEEDS && devValue < critValue && isLastCycle)
					|| (criteria.criteriaComparator == AlertConstants.EQUALS && devValue == critValue)) {
				if (isForPrev10Min) {
					criteria.criteriaPass = 2;
				} else
					criteria.criteriaPass = 1;
				// If we are here then criteria is passing

				// If criteria condition is OR then we need to return from the
				// first loop
				// If criteria condition is AND then we need to continue in the
				// loop
				if (criteriaCondition != AlertConstants.MATCH_ALL) {
					pass = true;
					break;
				} else
					pass = true;
			} else {
				// If we are here then criteria is failing

				// If criteria condition is OR then we need to continue in the
				// loop
				// If criteria condition is AND then we need to return from the
				// first loop
				pass = false;

				if (criteriaCondition == AlertConstants.MATCH_ALL) {
					break;
				}
			}
		}

		return pass;
	}

	/**
	 * Resets the stored traffic totals of every device mapping to zero. It deletes the traffic
	 * rows of all known DEVICE_MAP_IDs, then re-adds one zeroed row per id. The second read drops
	 * ids that still have a row, so no id gets two rows.
	 */
	private void ModifyTrafficTableEntriesInCollector() throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("AggregatedAlertDeviceMap"));
		sq.addSelectColumn(new Column("AggregatedAlertDeviceMap", "DEVICE_MAP_ID"));
		DataObject dObj = DataAccess.get(sq);
		ArrayList deviceTableIDs = new ArrayList();
		if (dObj != null) {
			Iterator iterator = dObj.getRows("AggregatedAlertDeviceMap");
			Row aggregatedDeviceRow = null;
			while (iterator.hasNext()) {
				aggregatedDeviceRow = (Row) iterator.next();

				deviceTableIDs.add(aggregatedDeviceRow.get("DEVICE_MAP_ID"));
			}
		}
		nfLogger.severe("DEVICE_MAP_IDs that needs to be deleted are" + deviceTableIDs);
		if (deviceTableIDs.size() > 0) {
			DeleteQuery dQ = new DeleteQueryImpl("AggregatedAlertDeviceTrafficMap");
			dQ.setCriteria(new Criteria(new Column("AggregatedAlertDeviceTrafficMap", "DEVICE_MAP_ID"), deviceTableIDs.toArray(), 9));
			DataAccess.delete(dQ);
		}
		sq = new SelectQueryImpl(new Table("AggregatedAlertDeviceTrafficMap"));
		sq.addSelectColumn(new Column("AggregatedAlertDeviceTrafficMap", "DEVICE_MAP_ID"));
		dObj = DataAccess.get(sq);
		if (dObj != null) {
			Iterator iterator = dObj.getRows("AggregatedAlertDeviceTrafficMap");
			Row aggregatedDeviceTrafficRow = null;
			while (iterator.hasNext()) {
				aggregatedDeviceTrafficRow = (Row) iterator.next();
				deviceTableIDs.remove(aggregatedDeviceTrafficRow.get("DEVICE_MAP_ID"));
			}
		}
		nfLogger.severe("DEVICE_MAP_IDs that needs to be added are" + deviceTableIDs);
		if (deviceTableIDs.size() > 0) {
			DataObject profileDO = DataAccess.constructDataObject();
			for (Object deviceMapID : deviceTableIDs) {
				Row deviceTrafficRow = new Row("AggregatedAlertDeviceTrafficMap");
				deviceTrafficRow.set("DEVICE_MAP_ID", deviceMapID);
				deviceTrafficRow.set("IN_TRAFFIC", 0);
				deviceTrafficRow.set("OUT_TRAFFIC", 0);
				deviceTrafficRow.set("IN_PACKETS", 0);
				deviceTrafficRow.set("OUT_PACKETS", 0);
				profileDO.addRow(deviceTrafficRow);
			}
			// All new zeroed rows are written in one update call.
			NetFlowPersistenceRemote.getPersistence().update(profileDO);
		}
	}

	/**
	 * Rebuilds the in-memory profile map from the database under the write lock. When not called
	 * at service start, stored traffic totals are first reset to zero, so reloaded devices start
	 * with empty sums; at service start the saved totals are kept. An exception is only logged and
	 * leaves whatever profiles were added before it.
	 */
	public void loadAggregatedAlertList(boolean serviceStart) {
		aggregatedAlertLock.writeLock().lock();
		try {

			if (serviceStart == false) {
				ModifyTrafficTableEntriesInCollector();
			}
			// The map is cleared before reading, so profiles no longer in the database disappear
			// from memory.
			aggregatedAlertList.clear();

			nfLogger.severe("AggregatedAlertFilter loadAggregatedAlertList starts");

			// One query loads profiles with their criteria, device mappings and traffic rows. The
			// fetched data is then split per profile and per device by filtering on PROFILE_ID and
			// DEVICE_MAP_ID.
			SelectQuery sq = new SelectQueryImpl(new Table("AggregatedAlertProfile"));
			sq.addSelectColumn(new Column("AggregatedAlertProfile", "*"));
			sq.addSelectColumn(new Column("AggregatedAlertCriteriaMap", "*"));
			sq.addSelectColumn(new Column("AggregatedAlertDeviceMap", "*"));
			sq.addSelectColumn(new Column("AggregatedAlertDeviceTrafficMap", "*"));
			sq.addJoin(new Join("AggregatedAlertProfile", "AggregatedAlertCriteriaMap", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" },
					2));
			sq.addJoin(new Join("AggregatedAlertProfile", "AggregatedAlertDeviceMap", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" },
					1));
			sq.addJoin(new Join("AggregatedAlertDeviceMap", "AggregatedAlertDeviceTrafficMap", new String[] { "DEVICE_MAP_ID" },
					new String[] { "DEVICE_MAP_ID" }, 1));

			DataObject dObj = DataAccess.get(sq);
			if (dObj != null) {
				Iterator iterator = dObj.getRows("AggregatedAlertProfile");
				Row aggregatedProfileRow = null;
				while (iterator.hasNext()) {

					AggregatedAlertProfile profile = new AggregatedAlertProfile();

					aggregatedProfileRow = (Row) iterator.next();
					profile.id = (Integer) aggregatedProfileRow.get("PROFILE_ID");
					profile.profileName = (String) aggregatedProfileRow.get("PROFILE_NAME");
					profile.profileDesc = (String) aggregatedProfileRow.get("PROFILE_DESC");
					// These Long columns are unboxed directly, so a null START_TIME,
					// PROFILE_START_TIME or TIME_PERIOD throws and ends the load through the catch
					// below.
					profile.startTime = ((Long) aggregatedProfileRow.get("START_TIME")).longValue();
					profile.profileStartTime = ((Long) aggregatedProfileRow.get("PROFILE_START_TIME")).longValue();
					profile.timePeriod = ((Long) aggregatedProfileRow.get("TIME_PERIOD")).longValue();
					profile.timePeriodUnit = (Integer) aggregatedProfileRow.get("TIME_PERIOD_UNIT");
					profile.isOneTimeAlert = (Boolean) aggregatedProfileRow.get("ONE_TIME");
					profile.alertEvery10Min = (Boolean) aggregatedProfileRow.get("EVERY_10MIN_ALERT");
					profile.severity = (Integer) aggregatedProfileRow.get("SEVERITY");
					profile.action = (Integer) aggregatedProfileRow.get("ACTION");
					profile.isExcludeWeekEnds = (Boolean) aggregatedProfileRow.get("EXCLUDE_WEEKEND");
					profile.businessStartHr = (Integer) aggregatedProfileRow.get("BUSS_START_TIME");
					profile.businessEndHr = (Integer) aggregatedProfileRow.get("BUSS_END_TIME");
					profile.profileState = (Integer) aggregatedProfileRow.get("STATE");
					profile.criteriaCondition = (Integer) aggregatedProfileRow.get("CRITERIA_CONDITION");
					profile.timeZone = (String) aggregatedProfileRow.get("TIME_ZONE");

					Iterator criteriaIterator = dObj.getRows("AggregatedAlertCriteriaMap", new Criteria(new Column("AggregatedAlertCriteriaMap",
							"PROFILE_ID"), (Integer) profile.id, 0));
					Row criteriaRow = null;
					while (criteriaIterator.hasNext()) {
						AggregatedAlertProfile.AggregatedAlertCriteria criteria = profile.new AggregatedAlertCriteria();

						criteriaRow = (Row) criteriaIterator.next();
						criteria.id = (Integer) criteriaRow.get("CRITERIA_ID");
						criteria.criteria = (Integer) criteriaRow.get("CRITERIA");
						criteria.criteriaType = (Integer) criteriaRow.get("CRITERIA_TYPE");
						criteria.criteriaComparator = (Integer) criteriaRow.get("COMPARISION");
						criteria.criteriaValue = (Double) criteriaRow.get("CRITERIA_VALUE");
						criteria.criteriaUnit = (Integer) criteriaRow.get("CRITERIA_UNIT");

						profile.criteriaList.add(criteria);
					}

					Iterator deviceIterator = dObj.getRows("AggregatedAlertDeviceMap", new Criteria(new Column("AggregatedAlertDeviceMap",
							"PROFILE_ID"), (Integer) profile.id, 0));
					Row deviceRow = null;
					while (deviceIterator.hasNext()) {
						AggregatedAlertProfile.AggregatedAlertDevice device = profile.new AggregatedAlertDevice();

						deviceRow = (Row) deviceIterator.next();
						device.id = (Integer) deviceRow.get("DEVICE_MAP_ID");
						device.deviceType = (Integer) deviceRow.get("DEVICE_TYPE");
						device.deviceID = (Integer) deviceRow.get("DEVICE_ID");
						device.lastAlertGenTime = (Long) deviceRow.get("LAST_GEN_TIME");

						Iterator deviceTrafficIterator = dObj.getRows("AggregatedAlertDeviceTrafficMap", new Criteria(new Column(
								"AggregatedAlertDeviceTrafficMap", "DEVICE_MAP_ID"), (Integer) device.id, 0));
						// Only the first traffic row is used. A device without one keeps the
						// totals the new device object already holds.
						if (deviceTrafficIterator.hasNext()) {
							Row deviceTrafficRow = (Row) deviceTrafficIterator.next();
							device.sumINTraffic = device.sumINTraffic + ((Long) deviceTrafficRow.get("IN_TRAFFIC")).longValue();
							device.sumOUTTraffic = device.sumOUTTraffic + ((Long) deviceTrafficRow.get("OUT_TRAFFIC")).longValue();
							device.sumINPacket = device.sumINPacket + ((Long) deviceTrafficRow.get("IN_PACKETS")).longValue();
							device.sumOUTPacket = device.sumOUTPacket + ((Long) deviceTrafficRow.get("OUT_PACKETS")).longValue();
						}
						profile.deviceList.add(device);

					}
					// Expands group devices into member ids and drops devices whose group no
					// longer exists, before the profile is put into the map.
					populateTopHashIDs(profile);

					aggregatedAlertList.put(profile.id, profile);
				}
			}
			nfLogger.severe("AggregatedAlertFilter loadAggregatedAlertList ends" + aggregatedAlertList);
		} catch (Exception e) {
			nfLogger.severe("Exception while loading the Aggregated alertprofile table - " + e);
			e.printStackTrace();
		} finally {
			aggregatedAlertLock.writeLock().unlock();
		}
	}

	/**
	 * Sets a profile to state 0 or 1 and persists it. Returns 0 on success; 1 for bad arguments,
	 * an unknown profile (its null lookup throws and is caught) or a failed write; and 2 when
	 * asked to set a one-time profile to state 0.
	 */
	public int changeProfileState(int profileID, int state) {
		if (profileID <= 0 || (state != 0 && state != 1)) {
			return 1;
		}

		aggregatedAlertLock.writeLock().lock();
		try {
			try {
				AggregatedAlertProfile profile = aggregatedAlertList.get(profileID);
				if (profile.isOneTimeAlert && state == 0) {
					return 2;
				}

				profile.profileState = state;

				if (!updateAggregatedAlertProfileWODeleteInDB(profile)) {
					return 1;
				}

				return 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			aggregatedAlertLock.writeLock().unlock();
		}

		return 1;
	}

	/**
	 * Writes every in-memory profile back to the database. It only reads the map, so the read lock
	 * is enough. Individual failures are logged and the method still returns true; it returns
	 * false only if an exception reaches the outer catch.
	 */
	public boolean updateAllAggregatedAlertInDB() {
		aggregatedAlertLock.readLock().lock();
		try {
			try {
				if (aggregatedAlertList.isEmpty()) {
					return true;
				}

				for (int key : aggregatedAlertList.keySet()) {
					AggregatedAlertProfile profile = aggregatedAlertList.get(key);
					if (!updateAggregatedAlertProfileWODeleteInDB(profile)) {
						nfLogger.severe("Unable to update the Aggregated alertProfile in DB - " + profile.id);
					}
				}

				return true;
			} catch (Exception e) {
				nfLogger.severe("Exception while updating the Aggregated alertprofile table - " + e);
				e.printStackTrace();
				return false;
			}
		} finally {
			aggregatedAlertLock.readLock().unlock();
		}
	}

	/**
	 * Writes the profile row, then each criterion row, then each device row with its traffic row,
	 * all matched by existing ids. Nothing is inserted or deleted. The first exception stops the
	 * remaining writes and returns false.
	 */
	private boolean updateAggregatedAlertProfileWODeleteInDB(AggregatedAlertProfile profile) {
		if (profile == null) {
			return false;
		}

		try {
			updateAggregatedAlertProfileTableInDB(profile);
			updateAggregatedAlertCriteriaTableInDB(profile);
			updateAggregatedAlertDeviceTableInDB(profile);
			return true;
		} catch (Exception e) {
			nfLogger.severe("Exception while updating the Aggregated alertprofile table - " + e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Overwrites every column of the profile row matched by PROFILE_ID with the in-memory values.
	 */
	private void updateAggregatedAlertProfileTableInDB(AggregatedAlertProfile profile) throws Exception {
		UpdateQuery upQry = new UpdateQueryImpl("AggregatedAlertProfile");
		upQry.setUpdateColumn("PROFILE_NAME", profile.profileName);
		upQry.setUpdateColumn("PROFILE_DESC", profile.profileDesc);
		upQry.setUpdateColumn("START_TIME", profile.startTime);
		upQry.setUpdateColumn("PROFILE_START_TIME", profile.profileStartTime);
		upQry.setUpdateColumn("TIME_PERIOD", profile.timePeriod);
		upQry.setUpdateColumn("TIME_PERIOD_UNIT", profile.timePeriodUnit);
		upQry.setUpdateColumn("ONE_TIME", profile.isOneTimeAlert);
		upQry.setUpdateColumn("EVERY_10MIN_ALERT", profile.alertEvery10Min);
		upQry.setUpdateColumn("SEVERITY", profile.severity);
		upQry.setUpdateColumn("ACTION", profile.action);
		upQry.setUpdateColumn("EXCLUDE_WEEKEND", profile.isExcludeWeekEnds);
		upQry.setUpdateColumn("BUSS_START_TIME", profile.businessStartHr);
		upQry.setUpdateColumn("BUSS_END_TIME", profile.businessEndHr);
		upQry.setUpdateColumn("STATE", profile.profileState);
		upQry.setUpdateColumn("CRITERIA_CONDITION", profile.criteriaCondition);
		upQry.setUpdateColumn("TIME_ZONE", profile.timeZone);
		upQry.setCriteria(new Criteria(new Column("AggregatedAlertProfile", "PROFILE_ID"), profile.id, 0));

		NetFlowPersistenceRemote.getPersistence().update(upQry);
	}

	/**
	 * Updates criteria rows by CRITERIA_ID, so each criterion must carry the id filled in when it
	 * was added.
	 */
	private void updateAggregatedAlertCriteriaTableInDB(AggregatedAlertProfile profile) throws Exception {
		for (AggregatedAlertProfile.AggregatedAlertCriteria criteria : profile.criteriaList) {
			UpdateQuery upQry = new UpdateQueryImpl("AggregatedAlertCriteriaMap");
			upQry.setUpdateColumn("PROFILE_ID", profile.id);
			upQry.setUpdateColumn("CRITERIA", criteria.criteria);
			upQry.setUpdateColumn("CRITERIA_TYPE", criteria.criteriaType);
			upQry.setUpdateColumn("COMPARISION", criteria.criteriaComparator);
			upQry.setUpdateColumn("CRITERIA_VALUE", criteria.criteriaValue);
			upQry.setUpdateColumn("CRITERIA_UNIT", criteria.criteriaUnit);
			upQry.setCriteria(new Criteria(new Column("AggregatedAlertCriteriaMap", "CRITERIA_ID"), criteria.id, 0));

			NetFlowPersistenceRemote.getPersistence().update(upQry);
		}
	}

	/**
	 * For each device, updates its mapping row, including LAST_GEN_TIME, and its traffic row with
	 * the current totals, both keyed by DEVICE_MAP_ID. The latest-window amounts are not stored.
	 */
	private void updateAggregatedAlertDeviceTableInDB(AggregatedAlertProfile profile) throws Exception {
		for (AggregatedAlertProfile.AggregatedAlertDevice device : profile.deviceList) {
			UpdateQuery upQry = new UpdateQueryImpl("AggregatedAlertDeviceMap");
			upQry.setUpdateColumn("PROFILE_ID", profile.id);
			upQry.setUpdateColumn("DEVICE_TYPE", device.deviceType);
			upQry.setUpdateColumn("DEVICE_ID", device.deviceID);
			upQry.setUpdateColumn("LAST_GEN_TIME", device.lastAlertGenTime);
			upQry.setCriteria(new Criteria(new Column("AggregatedAlertDeviceMap", "DEVICE_MAP_ID"), device.id, 0));

			NetFlowPersistenceRemote.getPersistence().update(upQry);

			UpdateQuery upQry1 = new UpdateQueryImpl("AggregatedAlertDeviceTrafficMap");
			upQry1.setUpdateColumn("IN_TRAFFIC", device.sumINTraffic);
			upQry1.setUpdateColumn("OUT_TRAFFIC", device.sumOUTTraffic);
			upQry1.setUpdateColumn("IN_PACKETS", device.sumINPacket);
			upQry1.setUpdateColumn("OUT_PACKETS", device.sumOUTPacket);
			upQry1.setCriteria(new Criteria(new Column("AggregatedAlertDeviceTrafficMap", "DEVICE_MAP_ID"), device.id, 0));

			NetFlowPersistenceRemote.getPersistence().update(upQry1);
		}
	}

	/**
	 * Adds or replaces a profile in both the database and the map. For a new profile, an id of -1
	 * asks the database to generate PROFILE_ID, which is read back before the child rows need it.
	 * For an existing profile, the profile row is updated, and its criteria and device rows are
	 * deleted and re-added with new generated ids. Any exception returns false before the map is
	 * changed.
	 */
	public boolean addOrModifyAggregatedAlertInDB(AggregatedAlertProfile profile, boolean newProfile) {
		if (profile == null) {
			return false;
		}

		aggregatedAlertLock.writeLock().lock();
		try {
			if (newProfile) {
				DataObject profileDO = DataAccess.constructDataObject();

				Row profileRow = new Row("AggregatedAlertProfile");
				profileRow.set("PROFILE_NAME", profile.profileName);
				profileRow.set("PROFILE_DESC", profile.profileDesc);
				profileRow.set("START_TIME", profile.startTime);
				profileRow.set("PROFILE_START_TIME", profile.profileStartTime);
				profileRow.set("TIME_PERIOD", profile.timePeriod);
				profileRow.set("TIME_PERIOD_UNIT", profile.timePeriodUnit);
				profileRow.set("ONE_TIME", profile.isOneTimeAlert);
				profileRow.set("EVERY_10MIN_ALERT", profile.alertEvery10Min);
				profileRow.set("SEVERITY", profile.severity);
				profileRow.set("ACTION", profile.action);
				profileRow.set("EXCLUDE_WEEKEND", profile.isExcludeWeekEnds);
				profileRow.set("BUSS_START_TIME", profile.businessStartHr);
				profileRow.set("BUSS_END_TIME", profile.businessEndHr);
				profileRow.set("STATE", profile.profileState);
				profileRow.set("CRITERIA_CONDITION", profile.criteriaCondition);
				profileRow.set("TIME_ZONE", profile.timeZone);

				if (profile.id != -1) {
					profileRow.set("PROFILE_ID", profile.id);
					profileDO.addRow(profileRow);
				} else {
					profileDO.addRow(profileRow);
					// Fills generated values now, so profile.id is known when the criteria and
					// device rows are built.
					DataAccess.fillGeneratedValues(profileDO);

					profile.id = ((Integer) profileRow.get("PROFILE_ID")).intValue();
				}
				// Child rows go into the same data object, so the profile and its children are
				// written by one update call.
				addAggregatedAlertCriteriaInDB(profile, profileDO);
				addAggregatedAlertDeviceInDB(profile, profileDO);

				NetFlowPersistenceRemote.getPersistence().update(profileDO);
			} else {
				updateAggregatedAlertProfileTableInDB(profile);
				// The delete helpers act only when profile.id is already in the map.
				deleteAggregatedAlertCriteriaInDB(profile.id);
				deleteAggregatedAlertDeviceInDB(profile.id);

				DataObject profileDO = DataAccess.constructDataObject();
				addAggregatedAlertCriteriaInDB(profile, profileDO);
				addAggregatedAlertDeviceInDB(profile, profileDO);

				NetFlowPersistenceRemote.getPersistence().update(profileDO);
			}

			// The map entry is replaced by the passed object, so any totals it carries become the
			// live totals.
			populateTopHashIDs(profile);
			aggregatedAlertList.put(profile.id, profile);

			return true;
		} catch (Exception e) {
			nfLogger.severe("Exception while updating the Aggregated alertprofile table - " + e);
			e.printStackTrace();
			return false;
		} finally {
			aggregatedAlertLock.writeLock().unlock();
		}
	}

	/**
	 * Deletes the profile row and removes the profile from the map. Unknown or non-positive ids
	 * return false without touching the database.
	 */
	public boolean deleteAggregatedAlertInDB(int profileID) {
		aggregatedAlertLock.writeLock().lock();
		try {
			if (profileID <= 0 || !aggregatedAlertList.containsKey(profileID)) {
				return false;
			}

			DeleteQuery dQry = new DeleteQueryImpl("AggregatedAlertProfile");
			dQry.setCriteria(new Criteria(new Column("AggregatedAlertProfile", "PROFILE_ID"), profileID, 0));
			NetFlowPersistenceRemote.getPersistence().delete(dQry);

			aggregatedAlertList.remove(Integer.valueOf(profileID));
			return true;
		} catch (Exception e) {
			nfLogger.severe("Exception while deleting from the Aggregated alertprofile table - " + e);
			e.printStackTrace();
			return false;
		} finally {
			aggregatedAlertLock.writeLock().unlock();
		}
	}

	/**
	 * Takes the write lock again, which the reentrant lock allows when this is called from
	 * addOrModifyAggregatedAlertInDB.
	 */
	private void deleteAggregatedAlertCriteriaInDB(int profileID) throws Exception {
		aggregatedAlertLock.writeLock().lock();
		try {
			if (profileID <= 0 || !aggregatedAlertList.containsKey(profileID))
				return;

			DeleteQuery dQry = new DeleteQueryImpl("AggregatedAlertCriteriaMap");
			dQry.setCriteria(new Criteria(new Column("AggregatedAlertCriteriaMap", "PROFILE_ID"), profileID, 0));
			NetFlowPersistenceRemote.getPersistence().delete(dQry);
		} finally {
			aggregatedAlertLock.writeLock().unlock();
		}
	}

	/**
	 * Adds one row per criterion and fills generated values after each one, so the new CRITERIA_ID
	 * is copied back onto the criterion. Later updates find the row by that id.
	 */
	private void addAggregatedAlertCriteriaInDB(AggregatedAlertProfile profile, DataObject profileDO) throws Exception {
		for (AggregatedAlertProfile.AggregatedAlertCriteria criteria : profile.criteriaList) {
			Row criteriaRow = new Row("AggregatedAlertCriteriaMap");
			criteriaRow.set("PROFILE_ID", profile.id);
			criteriaRow.set("CRITERIA", criteria.criteria);
			criteriaRow.set("CRITERIA_TYPE", criteria.criteriaType);
			criteriaRow.set("COMPARISION", criteria.criteriaComparator);
			criteriaRow.set("CRITERIA_VALUE", criteria.criteriaValue);
			criteriaRow.set("CRITERIA_UNIT", criteria.criteriaUnit);

			profileDO.addRow(criteriaRow);
			DataAccess.fillGeneratedValues(profileDO);

			criteria.id = ((Integer) criteriaRow.get("CRITERIA_ID")).intValue();
		}
	}

	/**
	 * Removes all device mapping rows of the profile, with the same guard and locking as the
	 * criteria delete.
	 */
	private void deleteAggregatedAlertDeviceInDB(int profileID) throws Exception {
		aggregatedAlertLock.writeLock().lock();
		try {
			if (profileID <= 0 || !aggregatedAlertList.containsKey(profileID))
				return;

			DeleteQuery dQry = new DeleteQueryImpl("AggregatedAlertDeviceMap");
			dQry.setCriteria(new Criteria(new Column("AggregatedAlertDeviceMap", "PROFILE_ID"), profileID, 0));
			NetFlowPersistenceRemote.getPersistence().delete(dQry);
		} finally {
			aggregatedAlertLock.writeLock().unlock();
		}
	}

	/**
	 * The traffic row is keyed by the new DEVICE_MAP_ID, so generated values must be filled before
	 * it is built. Traffic rows start from the device's current totals.
	 */
	private void addAggregatedAlertDeviceInDB(AggregatedAlertProfile profile, DataObject profileDO) throws Exception {
		for (AggregatedAlertProfile.AggregatedAlertDevice device : profile.deviceList) {
			Row deviceRow = new Row("AggregatedAlertDeviceMap");
			deviceRow.set("PROFILE_ID", profile.id);
			deviceRow.set("DEVICE_TYPE", device.deviceType);
			deviceRow.set("DEVICE_ID", device.deviceID);
			deviceRow.set("LAST_GEN_TIME", device.lastAlertGenTime);

			profileDO.addRow(deviceRow);
			DataAccess.fillGeneratedValues(profileDO);

			device.id = ((Integer) deviceRow.get("DEVICE_MAP_ID")).intValue();

			Row deviceTrafficRow = new Row("AggregatedAlertDeviceTrafficMap");
			deviceTrafficRow.set("DEVICE_MAP_ID", device.id);
			deviceTrafficRow.set("IN_TRAFFIC", device.sumINTraffic);
			deviceTrafficRow.set("OUT_TRAFFIC", device.sumOUTTraffic);
			deviceTrafficRow.set("IN_PACKETS", device.sumINPacket);
			deviceTrafficRow.set("OUT_PACKETS", device.sumOUTPacket);

			profileDO.addRow(deviceTrafficRow);
		}
	}

	/**
	 * Expands interface-group and access-point-group devices into the member ids stored in
	 * topHashID, which updateTrafficForDevices sums over. It records each group in its reverse
	 * index. A device whose group no longer exists is removed from the profile and from the index.
	 * Other device types are left as they are.
	 */
	private void populateTopHashIDs(AggregatedAlertProfile profile) throws Exception {
		if (profile == null) {
			return;
		}

		aggregatedAlertLock.writeLock().lock();
		try {
			Iterator deviceIterator = profile.deviceList.iterator();
			while (deviceIterator.hasNext()) {

				AggregatedAlertProfile.AggregatedAlertDevice device = (AggregatedAlertProfile.AggregatedAlertDevice) deviceIterator.next();

				if (device.deviceType == AlertConstants.BUSS) {
					if (!AlertGroupManager.getSingletonInstance().bussInterfaceHash.containsKey(Integer.valueOf(device.deviceID))) {
						aggregatedAlertIntfGrpList.remove(Integer.valueOf(device.deviceID));
						deviceIterator.remove();
						// This is no longer there so no point in keeping it in
						// this table
						continue;
					}

					ArrayList intfList = (ArrayList) AlertGroupManager.getSingletonInstance().bussInterfaceHash
							.get(Integer.valueOf(device.deviceID));
					// Members are copied into a new array each time, so a refresh after a group
					// change replaces the old membership.
					device.topHashID = new int[intfList.size()];
					for (int i = 0; i < intfList.size(); i++) {
						device.topHashID[i] = ((Integer) intfList.get(i)).intValue();
					}

					aggregatedAlertIntfGrpList.put(device.deviceID, profile.id);
				} else if (device.deviceType == AlertConstants.ACCESSPOINT_GROUPS) {
					if (!AccessPointGroupConfig.getInstance().apGrpHash.containsKey(Integer.valueOf(device.deviceID))) {
						aggregatedAlertAPGrpList.remove(Integer.valueOf(device.deviceID));
						deviceIterator.remove();
						// This is no longer there so no point in keeping it in
						// this table
						continue;
					}

					ArrayList apList = (ArrayList) AccessPointGroupConfig.getInstance().apGrpHash.get(Integer.valueOf(device.deviceID));
					device.topHashID = new int[apList.size()];
					for (int i = 0; i < apList.size(); i++) {
						// Access point members are held as strings and parsed here. A non-numeric
						// entry throws and stops the refresh.
						device.topHashID[i] = Integer.parseInt((String) apList.get(i));
					}

					aggregatedAlertAPGrpList.put(device.deviceID, profile.id);
				}
			}
		} finally {
			aggregatedAlertLock.writeLock().unlock();
		}
	}

	/**
	 * Called when an interface group changes. It refreshes the member ids of the profile recorded
	 * for that group, if there is one, and logs exceptions.
	 */
	public void handleIntfGrpUpdate(int intfGrpID) {
		aggregatedAlertLock.writeLock().lock();
		try {
			if (aggregatedAlertIntfGrpList.containsKey(Integer.valueOf(intfGrpID))) {
				// The intf grp is present in a profile so it needs to be
				// refreshed
				AggregatedAlertProfile profile = aggregatedAlertList.get(aggregatedAlertIntfGrpList.get(Integer.valueOf(intfGrpID)));

				populateTopHashIDs(profile);
			}
		} catch (Exception e) {
			nfLogger.severe("Exception while updating Aggregated alertprofile having intfGrp - " + e);
			e.printStackTrace();
		} finally {
			aggregatedAlertLock.writeLock().unlock();
		}
	}

	/**
	 * Access point group counterpart of handleIntfGrpUpdate.
	 */
	public void handleAPGrpUpdate(int apGrpID) {
		aggregatedAlertLock.writeLock().lock();
		try {
			if (aggregatedAlertAPGrpList.containsKey(Integer.valueOf(apGrpID))) {
				// The AP grp is present in a profile so it needs to be
				// refreshed
				AggregatedAlertProfile profile = aggregatedAlertList.get(aggregatedAlertAPGrpList.get(Integer.valueOf(apGrpID)));

				populateTopHashIDs(profile);
			}
		} catch (Exception e) {
			nfLogger.severe("Exception while updating Aggregated alertprofile having apGrp - " + e);
			e.printStackTrace();
		} finally {
			aggregatedAlertLock.writeLock().unlock();
		}
	}

	/**
	 * Checks the database, not the map, for a profile with this name. A failed query returns true,
	 * so a name that cannot be checked is treated as taken.
	 */
	public boolean doesAggregatedProfileNameExist(String profileName) {
		SelectQuery sq = new SelectQueryImpl(new Table("AggregatedAlertProfile"));
		sq.addSelectColumn(new Column("AggregatedAlertProfile", "*"));
		sq.setCriteria(new Criteria(new Column("AggregatedAlertProfile", "PROFILE_NAME"), profileName, 0));

		try {
			DataObject dObj = DataAccess.get(sq);
			if (dObj == null || !dObj.containsTable("AggregatedAlertProfile")) {
				return false;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Checks the database for the id. Unlike the name check, a failed query returns false.
	 */
	public boolean doesAggregatedProfileIDExist(int profileID) {
		SelectQuery sq = new SelectQueryImpl(new Table("AggregatedAlertProfile"));
		sq.addSelectColumn(new Column("AggregatedAlertProfile", "PROFILE_ID"));
		sq.setCriteria(new Criteria(new Column("AggregatedAlertProfile", "PROFILE_ID"), profileID, 0));

		try {
			DataObject dObj = DataAccess.get(sq);
			if (dObj == null || !dObj.containsTable("AggregatedAlertProfile")) {
				return false;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Starts one evaluation pass for the given time on a new thread, with the inner thread object
	 * wrapped in a plain Thread. filterInstance must already exist, because the inner thread class
	 * needs it.
	 */
	public static void reInitAggregatedAlertFilterThread(long start10MinTime) {
		AggregatedAlertFilterThread threadInstance = filterInstance.new AggregatedAlertFilterThread();
		threadInstance.setStartTime(start10MinTime);
		Thread thread = new Thread(threadInstance);
		thread.start();
	}

	/**
	 * Reused calendar for doAddFlow, whose only caller holds the write lock while using it.
	 */
	private Calendar myCal = Calendar.getInstance();

	/**
	 * Decides how much of the ten-minute window starting at flowTime belongs to the profile's
	 * current cycle. 10 means the whole window. 1 to 9 means the window starts that many minutes
	 * before the cycle start, so only the later one-minute slots count. 11 to 19 means the cycle
	 * ends that many minutes minus ten into the window, so only the earlier slots count. 0 means
	 * skip.
	 */
	private int doAddFlow(AggregatedAlertProfile profile, int[] exclweek, long flowTime) {
		int returnValue = 10;
		// Example: a cycle start of 09:00 with flowTime 08:57 gives 3, and a cycle end of 10:00
		// with flowTime 09:56 gives 14. A window starting exactly at the cycle start matches no
		// branch and keeps 10.
		if (flowTime < profile.startTime && (flowTime + 600000) > profile.startTime) {
			returnValue = (int) ((profile.startTime - flowTime) / 60000);
		} else if ((flowTime > profile.startTime) && (flowTime < (profile.startTime + profile.timePeriod))
				&& (flowTime + 600000) > (profile.startTime + profile.timePeriod)) {
			returnValue = 10 + (int) (((profile.startTime + profile.timePeriod) - flowTime) / 60000);
		} else if (flowTime < profile.startTime || flowTime >= (profile.startTime + profile.timePeriod)) {
			return 0;
		}
		myCal.setTimeZone(TimeZone.getTimeZone(profile.timeZone));
		// When the window starts before the cycle, weekday and business hours are judged at the
		// cycle start; otherwise at the window start.
		if (returnValue < 10) {
			myCal.setTimeInMillis(profile.startTime);
		} else {
			myCal.setTimeInMillis(flowTime);
		}
		// Weekend exclusion returns 0 when the day matches any entry of exclweek, compared as
		// Calendar.DAY_OF_WEEK values.
		if (profile.isExcludeWeekEnds) {
			int day = myCal.get(Calendar.DAY_OF_WEEK);
			for (int i = 0; i < exclweek.length; i++) {
				if (day == exclweek[i]) {
					return 0;
				}
			}
		}
		// Hours 0 to 24 mean the whole day and skip the check. Otherwise the hour must satisfy
		// start <= hour < end, so 9 to 17 accepts 09:00 through 16:59.
		if (profile.businessStartHr != 0 || profile.businessEndHr != 24) {
			int time = myCal.get(Calendar.HOUR_OF_DAY);
			if (!(profile.businessStartHr <= time && time < profile.businessEndHr)) {
				return 0;
			}
		}
		return returnValue;
	}

	/**
	 * Returns IN bytes, OUT bytes, IN packets and OUT packets for one device, from its entry in
	 * topHash, with source values as IN and destination values as OUT. A value of 10 takes the
	 * ten-minute totals. Below 10, it sums one-minute slots from that index to the end; above 10,
	 * slots from 0 up to value minus ten, excluded. Example: 3 sums slots 3 onward, and 14 sums
	 * slots 0 to 3.
	 */
	private long[] getFlowforDevice(ConcurrentHashMap topHash, int deviceID, int addFlowValue) {
		long[] trafficArray = { 0, 0, 0, 0 };
		LinkTops tops = (LinkTops) topHash.get(deviceID);

		if (addFlowValue == 10) {
			trafficArray[0] += tops.getSrcTenMinTraffic();
			trafficArray[1] += tops.getDstTenMinTraffic();
			trafficArray[2] += tops.getSrcTenMinPkts();
			trafficArray[3] += tops.getDstTenMinPkts();
		} else if (addFlowValue < 10) {
			for (int i = 0; i < trafficArray.length; i++) {
				long[] oneMinArray = null;
				if (i == 0) {
					oneMinArray = tops.getOneMinSrcTraffic();
				} else if (i == 1) {
					oneMinArray = tops.getOneMinDstTraffic();
				} else if (i == 2) {
					oneMinArray = tops.getOneMinSrcPackets();
				} else {
					oneMinArray = tops.getOneMinDstPackets();
				}
				for (int j = addFlowValue; j < oneMinArray.length; j++) {
					trafficArray[i] += oneMinArray[j];
				}
			}
		} else {
			for (int i = 0; i < trafficArray.length; i++) {
				long[] oneMinArray = null;
				if (i == 0) {
					oneMinArray = tops.getOneMinSrcTraffic();
				} else if (i == 1) {
					oneMinArray = tops.getOneMinDstTraffic();
				} else if (i == 2) {
					oneMinArray = tops.getOneMinSrcPackets();
				} else {
					oneMinArray = tops.getOneMinDstPackets();
				}
				for (int j = 0; (j < oneMinArray.length) && (j < (addFlowValue % 10)); j++) {
					trafficArray[i] += oneMinArray[j];
				}
			}
		}
		return trafficArray;
	}

	/**
	 * Adds one 10-minute window of traffic to the device totals of every enabled profile and
	 * remembers it as the latest window, which run() subtracts to test the previous window.
	 * iterate 1 means the window was already added, so only the difference from the remembered
	 * amount is applied and the new amount is remembered. Example: remembered 100, new 130, so
	 * the total grows by 30.
	 */
	public void updateTrafficForDevices(ConcurrentHashMap topHash, long time, int iterate) {

		aggregatedAlertLock.writeLock().lock();

		try {
			// No profiles means nothing to accumulate; the finally block still releases the lock.
			if (aggregatedAlertList.size() == 0)
				return;
			// Managed interface and access point ids are read once per call and used to ignore
			// traffic from unmanaged ones.
			ArrayList managedIntfList = getManagedInterfaces();
			ArrayList managedAPList = getManagedAccessPoints();
			nfLogger.severe("AggregatedAlertFilter updateTraffic starts iter " + iterate + " time" + new Date(time));
			for (Integer integer : aggregatedAlertList.keySet()) {
				Integer key = integer;
				AggregatedAlertProfile profile = aggregatedAlertList.get(key);
				nfLogger.severe("AggregatedAlertFilter updateTraffic starts profile " + profile.profileName);
				// How much of this window counts depends on the profile's cycle, excluded weekdays
				// and business hours; 0 means none.
				int addFlowValue = doAddFlow(profile, NetFlowUtil.execWeekDays, time);
				// Disabled profiles, a missing topHash and windows outside the cycle clear the
				// latest-window amounts. This way run() does not subtract an older window when it
				// tests the previous ten minutes.
				if ((profile.profileState != 0) || (topHash == null) || (addFlowValue == 0)) {
					nfLogger.severe("AggregatedAlertFilter updateTraffic all Device to 0 " + profile.profileName);
					for (AggregatedAlertProfile.AggregatedAlertDevice device : profile.deviceList) {
						device.sumINTrafficSecond10Min = 0;
						device.sumOUTTrafficSecond10Min = 0;
						device.sumINPacketSecond10Min = 0;
						device.sumOUTPacketSecond10Min = 0;
					}
					continue;
				}
				nfLogger.severe("AggregatedAlertFilter updateTraffic Device for profile " + profile.profileName);
				for (AggregatedAlertProfile.AggregatedAlertDevice device : profile.deviceList) {
					long sumINTraffic10Min = 0;
					long sumOUTTraffic10Min = 0;
					long sumINPacket10Min = 0;
					long sumOUTPacket10Min = 0;

					// If topHashID not null then it is a device group and we
					// need to consider the traffic of all devices in device
					// group
					if (device.topHashID != null) {
						for (int devID : device.topHashID) {
							// Only members present in topHash and listed as managed interfaces or
							// access points contribute.
							if (topHash.containsKey(devID) && (managedIntfList.contains(devID) || managedAPList.contains(devID))) {
								long[] trafficArray = getFlowforDevice(topHash, devID, addFlowValue);
								sumINTraffic10Min += trafficArray[0];
								sumOUTTraffic10Min += trafficArray[1];
								sumINPacket10Min += trafficArray[2];
								sumOUTPacket10Min += trafficArray[3];
							}
						}
					} else if (topHash.containsKey(Integer.valueOf(device.deviceID))
							&& (device.deviceType == AlertConstants.IP_GROUPS || device.deviceType == AlertConstants.SSID_GROUPS
									|| managedIntfList.contains(Integer.valueOf(device.deviceID))
									|| managedAPList.contains(Integer.valueOf(device.deviceID)))) {
						// A single device counts only if it is present in topHash. IP groups and
						// SSID groups skip the managed check that interfaces and access points
						// must pass.
						long[] trafficArray = getFlowforDevice(topHash, device.deviceID, addFlowValue);
						sumINTraffic10Min += trafficArray[0];
						sumOUTTraffic10Min += trafficArray[1];
						sumINPacket10Min += trafficArray[2];
						sumOUTPacket10Min += trafficArray[3];
					}
					nfLogger.severe("AggregatedAlertFilter updateTraffic Device " + device.deviceID + " for profile " + profile.profileName);
					if (iterate == 1) {
						if (device.sumINTrafficSecond10Min != sumINTraffic10Min) {
							device.sumINTraffic += sumINTraffic10Min - device.sumINTrafficSecond10Min;
						}
						if (device.sumOUTTrafficSecond10Min != sumOUTTraffic10Min) {
							device.sumOUTTraffic += sumOUTTraffic10Min - device.sumOUTTrafficSecond10Min;
						}
						if (device.sumINPacketSecond10Min != sumINPacket10Min) {
							device.sumINPacket += sumINPacket10Min - device.sumINPacketSecond10Min;
						}
						if (device.sumOUTPacketSecond10Min != sumOUTPacket10Min) {
							device.sumOUTPacket += sumOUTPacket10Min - device.sumOUTPacketSecond10Min;
						}
						device.sumINTrafficSecond10Min = sumINTraffic10Min;
						device.sumOUTTrafficSecond10Min = sumOUTTraffic10Min;
						device.sumINPacketSecond10Min = sumINPacket10Min;
						device.sumOUTPacketSecond10Min = sumOUTPacket10Min;
					} else {
						device.sumINTraffic += sumINTraffic10Min;
						device.sumOUTTraffic += sumOUTTraffic10Min;
						device.sumINPacket += sumINPacket10Min;
						device.sumOUTPacket += sumOUTPacket10Min;

						device.sumINTrafficSecond10Min = sumINTraffic10Min;
						device.sumOUTTrafficSecond10Min = sumOUTTraffic10Min;
						device.sumINPacketSecond10Min = sumINPacket10Min;
						device.sumOUTPacketSecond10Min = sumOUTPacket10Min;
					}
					nfLogger.severe("AggregatedAlertFilter device.sumINTraffic-" + device.sumINTraffic);
					nfLogger.severe("AggregatedAlertFilter device.sumOUTTraffic-" + device.sumOUTTraffic);
					nfLogger.severe("AggregatedAlertFilter device.sumINPacket-" + device.sumINPacket);
					nfLogger.severe("AggregatedAlertFilter device.sumOUTPacket-" + device.sumOUTPacket);
				}
			}

		} finally {
			aggregatedAlertLock.writeLock().unlock();
		}
		nfLogger.severe("AggregatedAlertFilter updateTraffic ends");
	}

	/**
	 * Removes the profile's notification configuration from all four action tables, so each add
	 * method below replaces whatever action was configured before.
	 */
	public void deleteNotificationConfigForProfile(int profileID) throws Exception {
		DeleteQuery dQry = new DeleteQueryImpl("AggregatedAlertEmailNotification");
		dQry.setCriteria(new Criteria(new Column("AggregatedAlertEmailNotification", "PROFILE_ID"), profileID, 0));
		NetFlowPersistenceRemote.getPersistence().delete(dQry);

		dQry = new DeleteQueryImpl("AggregatedAlertSmsNotification");
		dQry.setCriteria(new Criteria(new Column("AggregatedAlertSmsNotification", "PROFILE_ID"), profileID, 0));
		NetFlowPersistenceRemote.getPersistence().delete(dQry);

		dQry = new DeleteQueryImpl("AggregatedAlertTrapNotification");
		dQry.setCriteria(new Criteria(new Column("AggregatedAlertTrapNotification", "PROFILE_ID"), profileID, 0));
		NetFlowPersistenceRemote.getPersistence().delete(dQry);
		
		dQry = new DeleteQueryImpl("AggregatedAlertLogTicket");
		dQry.setCriteria(new Criteria(new Column("AggregatedAlertLogTicket", "PROFILE_ID"), profileID, 0));
		NetFlowPersistenceRemote.getPersistence().delete(dQry);
	}

	/**
	 * Returns a notifier filled from the profile's stored email configuration. It returns an empty
	 * notifier when none is stored or the query fails, and null for negative ids.
	 */
	public EmailNotify getAggregatedAlertEmailAction(int profileID) {
		if (profileID < 0) {
			return null;
		}

		EmailNotify mailnotif = new EmailNotify();
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("AggregatedAlertEmailNotification"));
			sq.addSelectColumn(new Column("AggregatedAlertEmailNotification", "*"));
			sq.setCriteria(new Criteria(new Column("AggregatedAlertEmailNotification", "PROFILE_ID"), profileID, 0));

			DataObject dObj = DataAccess.get(sq);
			if (dObj != null && dObj.containsTable("AggregatedAlertEmailNotification")) {
				Row emailRow = dObj.getFirstRow("AggregatedAlertEmailNotification");

				mailnotif.setEmailAddress((String) emailRow.get("TO_ADDRESS"));
				mailnotif.setEmailSubject((String) emailRow.get("EMAIL_SUBJECT"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mailnotif;
	}

	/**
	 * Replaces the profile's existing action configuration with this email one. It returns false
	 * on any failure, which can come after the old configuration was already removed.
	 */
	public boolean addAggregatedAlertEmailAction(int profileID, EmailNotify emailAction) {
		try {
			deleteNotificationConfigForProfile(profileID);
			Row emailRow = new Row("AggregatedAlertEmailNotification");
			emailRow.set("PROFILE_ID", profileID);
			emailRow.set("TO_ADDRESS", emailAction.getEmailAddress());
			emailRow.set("EMAIL_SUBJECT", emailAction.getEmailSubject());

			DataObject emailDO = DataAccess.constructDataObject();
			emailDO.addRow(emailRow);
			NetFlowPersistenceRemote.getPersistence().add(emailDO);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same pattern as the email lookup, reading the trap server name, port and community.
	 */
	public TrapNotify getAggregatedAlertTrapAction(int profileID) {
		if (profileID < 0) {
			return null;
		}

		TrapNotify trapnotif = new TrapNotify();
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("AggregatedAlertTrapNotification"));
			sq.addSelectColumn(new Column("AggregatedAlertTrapNotification", "*"));
			sq.setCriteria(new Criteria(new Column("AggregatedAlertTrapNotification", "PROFILE_ID"), profileID, 0));

			DataObject dObj = DataAccess.get(sq);
			if (dObj != null && dObj.containsTable("AggregatedAlertTrapNotification")) {
				Row trapRow = dObj.getFirstRow("AggregatedAlertTrapNotification");

				trapnotif.setServerName((String) trapRow.get("SERVER_NAME"));
				trapnotif.setServerPort((Integer) trapRow.get("SERVER_PORT"));
				trapnotif.setServerComm((String) trapRow.get("SERVER_COMM"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return trapnotif;
	}

	/**
	 * Same replace pattern as the email action, storing trap server name, port and community.
	 */
	public boolean addAggregatedAlertTrapAction(int profileID, TrapNotify trapAction) {
		try {
			deleteNotificationConfigForProfile(profileID);
			Row emailRow = new Row("AggregatedAlertTrapNotification");
			emailRow.set("PROFILE_ID", profileID);
			emailRow.set("SERVER_NAME", trapAction.getServerName());
			emailRow.set("SERVER_PORT", trapAction.getServerPort());
			emailRow.set("SERVER_COMM", trapAction.getServerComm());

			DataObject emailDO = DataAccess.constructDataObject();
			emailDO.addRow(emailRow);
			NetFlowPersistenceRemote.getPersistence().add(emailDO);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Same pattern as the email lookup, reading only the recipient number.
	 */
	public SmsNotify getAggregatedAlertSMSAction(int profileID) {
		if (profileID < 0) {
			return null;
		}

		SmsNotify smsnotif = new SmsNotify();
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("AggregatedAlertSmsNotification"));
			sq.addSelectColumn(new Column("AggregatedAlertSmsNotification", "*"));
			sq.setCriteria(new Criteria(new Column("AggregatedAlertSmsNotification", "PROFILE_ID"), profileID, 0));

			DataObject dObj = DataAccess.get(sq);
			if (dObj != null && dObj.containsTable("AggregatedAlertSmsNotification")) {
				Row smsRow = dObj.getFirstRow("AggregatedAlertSmsNotification");

				smsnotif.setRecipientNO((String) smsRow.get("RECIPIENT_NO"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return smsnotif;
	}

	/**
	 * Same replace pattern, storing only the recipient number.
	 */
	public boolean addAggregatedAlertSMSAction(int profileID, SmsNotify smsAction) {
		try {
			deleteNotificationConfigForProfile(profileID);
			Row emailRow = new Row("AggregatedAlertSmsNotification");
			emailRow.set("PROFILE_ID", profileID);
			emailRow.set("RECIPIENT_NO", smsAction.getRecipientNo());

			DataObject emailDO = DataAccess.constructDataObject();
			emailDO.addRow(emailRow);
			NetFlowPersistenceRemote.getPersistence().add(emailDO);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	
	/**
	 * Same pattern as the email lookup, copying the subject and the ticket category, subcategory,
	 * item, group, technician and priority.
	 */
	public LogTicketNotify getAggregatedAlertLogTicketAction(int profileID) {
		if (profileID < 0) {
			return null;
		}

		LogTicketNotify ticketnotif = new LogTicketNotify();
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("AggregatedAlertLogTicket"));
			sq.addSelectColumn(new Column("AggregatedAlertLogTicket", "*"));
			sq.setCriteria(new Criteria(new Column("AggregatedAlertLogTicket", "PROFILE_ID"), profileID, 0));

			DataObject dObj = DataAccess.get(sq);
			if (dObj != null && dObj.containsTable("AggregatedAlertLogTicket")) {
				Row logTicketRow = dObj.getFirstRow("AggregatedAlertLogTicket");

				ticketnotif.setTitle((String) logTicketRow.get("SUBJECT"));
				ticketnotif.setCategory((String) logTicketRow.get("TICKETCATEGORY"));
				ticketnotif.setSubategory((String) logTicketRow.get("TICKETSUBCATEGORY"));
				ticketnotif.setItem((String) logTicketRow.get("TICKETITEM"));
				ticketnotif.setGroup((String) logTicketRow.get("TICKETGROUP"));
				ticketnotif.setTech((String) logTicketRow.get("TICKETTECHNICIAN"));
				ticketnotif.setPriority((String) logTicketRow.get("TICKETPRIORITY"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ticketnotif;
	}

	/**
	 * Same replace pattern, storing the ticket fields read back by
	 * getAggregatedAlertLogTicketAction.
	 */
	public boolean addAggregatedAlertLogTicketAction(int profileID, LogTicketNotify logTicketAction) {
		try {
			deleteNotificationConfigForProfile(profileID);
			Row emailRow = new Row("AggregatedAlertLogTicket");
			emailRow.set("PROFILE_ID", profileID);
			emailRow.set("SUBJECT", logTicketAction.getTitle());
			emailRow.set("TICKETCATEGORY", logTicketAction.getCategory());
			emailRow.set("TICKETSUBCATEGORY", logTicketAction.getSubCategory());
			emailRow.set("TICKETITEM", logTicketAction.getItem());
			emailRow.set("TICKETGROUP", logTicketAction.getGroup());
			emailRow.set("TICKETTECHNICIAN", logTicketAction.getTech());
			emailRow.set("TICKETPRIORITY", logTicketAction.getPriority());

			DataObject emailDO = DataAccess.constructDataObject();
			emailDO.addRow(emailRow);
			NetFlowPersistenceRemote.getPersistence().add(emailDO);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns ids of NetFlow_Interface rows whose STATE is 0, which updateTrafficForDevices uses
	 * as the managed list. On failure it returns the ids collected so far.
	 */
	private ArrayList getManagedInterfaces() {
		ArrayList intfList = new ArrayList();

		SelectQuery sq = new SelectQueryImpl(new Table("NetFlow_Interface"));
		sq.addSelectColumn(new Column("NetFlow_Interface", "*"));
		sq.setCriteria(new Criteria(new Column("NetFlow_Interface", "STATE"), 0, 0));

		try {
			DataObject dObj = DataAccess.get(sq);
			Iterator intfIter = dObj.getRows("NetFlow_Interface");
			while (intfIter.hasNext()) {
				Row intfRow = (Row) intfIter.next();
				intfList.add(intfRow.get("INTERFACE_ID"));
			}
			return intfList;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return intfList;
	}

	/**
	 * Access point counterpart of getManagedInterfaces, reading APMAC_ID values.
	 */
	private ArrayList getManagedAccessPoints() {
		ArrayList apList = new ArrayList();

		SelectQuery sq = new SelectQueryImpl(new Table("NetFlow_APMAC"));
		sq.addSelectColumn(new Column("NetFlow_APMAC", "*"));
		sq.setCriteria(new Criteria(new Column("NetFlow_APMAC", "STATE"), 0, 0));

		try {
			DataObject dObj = DataAccess.get(sq);
			Iterator apIter = dObj.getRows("NetFlow_APMAC");
			while (apIter.hasNext()) {
				Row apRow = (Row) apIter.next();
				apList.add(apRow.get("APMAC_ID"));
			}
			return apList;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return apList;
	}

	/**
	 * Returns the profile's name, or an empty string when the id is not loaded.
	 */
	public String getAggregatedAlertProfileName(int profileID) {
		aggregatedAlertLock.readLock().lock();
		String name = ""; 
		try {
			if (!aggregatedAlertList.containsKey(profileID)) {
				return "";
			}
			AggregatedAlertProfile profile = aggregatedAlertList.get(profileID);
			name = profile.profileName;
		} finally {
			aggregatedAlertLock.readLock().unlock();
		}
		return name;
	}
	
	/**
	 * Returns a new map with the same entries in the same order. The profile objects themselves
	 * are shared, so changes to them affect the live profiles.
	 */
	public LinkedHashMap getAggregatedAlertList(){
		aggregatedAlertLock.readLock().lock();
		LinkedHashMap duplicateAlertList = new LinkedHashMap();
		try {
			duplicateAlertList.putAll(aggregatedAlertList);
		} finally {
			aggregatedAlertLock.readLock().unlock();
		}
		return duplicateAlertList;
	}
	/**
	 * Raises an event from values supplied by the caller, looking up only the device display name.
	 */
	public void generateAggregatedAlertForCS(String message, int deviceID, int deviceType, int severity, String entity, String category, String alarmCode, String eventType, long eventTime) {
		String deviceDisplayName = ApiDBUtil.getInstance().getDeviceDisplayNameForID(deviceType, deviceID);
		OpManagerServerUtil.generateEvent(String.valueOf(deviceID), severity, entity, category, message, alarmCode, deviceDisplayName, eventType, eventTime);
	}
}
