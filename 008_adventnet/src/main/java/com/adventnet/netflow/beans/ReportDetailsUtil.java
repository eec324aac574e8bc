/*
 * Formats traffic volumes, rates and durations for display, resolves host names and addresses, and
 * picks which database tables and aggregation period a report should read for a time span. Most
 * table selectors (getAppTable, getTopTenTables, getConversationTables, getSearchTables) compare
 * the span and interval against fixed millisecond thresholds. Depending on flags and NetFlowUtil
 * state (cold-start flag, server start time, redirectRawVal, raw interval), they then take either
 * the current raw-flow table from GenerateQuery or its map of aggregated lookup tables, and return
 * that map with the period actually used. getTrafficTable returns a row count instead of tables.
 * Name lookups share a cache from NetFlowLinkedHashMap and NetFlowUtil.userMap. The hex and size
 * helpers build SQL whose form depends on the dbType system property, which is read once when the
 * class loads.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.DNSResolver;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.IPRange;
import com.adventnet.netflow.utils.InterfaceBean;
import com.adventnet.netflow.utils.RouterBean;
import com.adventnet.netflow.utils.RouterInterfaceBean;
import com.adventnet.netflow.utils.TimeValue;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jfree.chart.axis.DateTickUnit;

/**
 * Apart from the lazily built singleton, its only state is two lock objects, a reference to the
 * shared name cache, the database type and a compiled pattern; every other result comes from
 * arguments, NetFlowUtil statics or database queries.
 */
public class ReportDetailsUtil {

	/**
	 * Shared instance handed out by getInstance; it stays null until the first call.
	 */
	private static ReportDetailsUtil reportUtil = null;

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static ReportDetailsUtil getInstance() {
		if (reportUtil == null) {
			reportUtil = new ReportDetailsUtil();
		}
		return reportUtil;
	}

	/**
	 * Every table selector below reaches GenerateQuery through this accessor rather than holding
	 * its own reference.
	 */
	private GenerateQuery getQuery() {
		return GenerateQuery.getInstance();
	}

	/**
	 * Scales a byte count by powers of 1000 (not 1024) and truncates, never rounds, to two
	 * decimals before appending the unit; zero short-circuits to the bare string "0.00" with no
	 * unit.
	 */
	public String getKiloMegaBytes(double bytes) {
		String retStr = "0.00";
		if (bytes == 0) {
			return retStr;
		}
		// Dividing by the unit over 100 and casting to int drops everything past the second
		// decimal: 1234567 bytes becomes 123, then 1.23, giving "1.23 MB". Because Double.toString
		// prints the result, exactly 1000000 prints as "1.0 MB", not "1.00 MB".
		if (bytes >= 1000000000000.00) {
			int ters = (int) (bytes / (10000000000.00));
			double terf = ters / 100.00;
			retStr = terf + " TB";
		} else if (bytes < 1000000000000.00 && bytes >= 1000000000.00) {
			int gigs = (int) (bytes / (10000000.00));
			double gigf = gigs / 100.00;
			retStr = gigf + " GB";
		} else if (bytes < 1000000000.00 && bytes >= 1000000.00) {
			int megs = (int) (bytes / (10000.00));
			double megf = megs / 100.00;
			retStr = megf + " MB";
		} else if (bytes < 1000000.00 && bytes >= 1000.00) {
			int kbs = (int) (bytes / (10.00));
			double megf = kbs / 100.00;
			retStr = megf + " KB";
		} else {
			// Values under 1000, including negatives, keep two decimals through DecimalFormat with
			// its default rounding, so 512 gives "512.00 Bytes".
			DecimalFormat df = new DecimalFormat("0.00");
			StringBuffer buf = new StringBuffer();
			df.format(bytes, buf, new FieldPosition(0));
			buf.append(" Bytes");
			retStr = buf.toString();
		}
		return retStr;
	}

	/**
	 * Drops the fraction by casting to int with no unit scaling; values beyond the int range
	 * saturate at Integer.MAX_VALUE or MIN_VALUE under Java's narrowing rules.
	 */
	public String getKiloMegaPackets(double packets) {
		String retStr = "0";
		int integerVal = (int) packets;
		retStr = Integer.toString(integerVal);
		return retStr;
	}

	/**
	 * Same truncating scheme as getKiloMegaBytes with 1000-step time units: 2500000 microseconds
	 * gives 250 hundredths, so "2.5 secs", and 1500 gives "1.5 msecs".
	 */
	public String getMillMicroSecs(double microsec) {
		String retStr = Double.toString(microsec);

		if (microsec >= 1000000.00) {
			int ters = (int) (microsec / (10000.00));
			double terf = ters / 100.00;
			retStr = terf + " secs";
		} else if (microsec >= 1000.00) {
			int gigs = (int) (microsec / (10.00));
			double gigf = gigs / 100.00;
			retStr = gigf + " msecs";
		} else {
			// Below one millisecond three decimals are kept with rounding, so 12.3456 becomes
			// "12.346 usecs"; negative input also lands here.
			DecimalFormat df = new DecimalFormat("#0.000");
			StringBuffer buf = new StringBuffer();
			df.format(microsec, buf, new FieldPosition(0));
			buf.append(" usecs");
			retStr = buf.toString();
		}
		return retStr;

	}

	/**
	 * Millisecond variant: 1000 ms and above becomes seconds truncated to two decimals (1234 gives
	 * "1.23 secs"), and anything smaller is rounded to whole milliseconds.
	 */
	public String getMillMicroSecsFromMillisec(double millisec) {
		String retStr = Double.toString(millisec);

		if (millisec >= 1000.00) {
			int gigs = (int) (millisec / (10.00));
			double gigf = gigs / 100.00;
			retStr = gigf + " secs";
		} else {
			// The "0" pattern rounds, so 999.6 prints as "1000 msecs" because the seconds test ran
			// on the unrounded value.
			DecimalFormat df = new DecimalFormat("0");
			StringBuffer buf = new StringBuffer();
			df.format(millisec, buf, new FieldPosition(0));
			buf.append(" msecs");
			retStr = buf.toString();
		}
		return retStr;

	}

	/**
	 * Rate counterpart of getKiloMegaBytes with decimal steps and truncation; Gbps is the largest
	 * unit, so 1.5e12 gives 150000 hundredths and prints "1500.0 Gbps".
	 */
	public String getKiloMegaBytesPS(double bytes) {
		String retStr = "0.00";
		if (bytes == 0) {
			return retStr;
		}
		if (bytes >= 1000000000.00) {
			int gigs = (int) (bytes / (10000000.00));
			double gigf = gigs / 100.00;
			retStr = gigf + " Gbps";
		} else if (bytes < 1000000000.00 && bytes >= 1000000.00) {
			int megs = (int) (bytes / (10000.00));
			double megf = megs / 100.00;
			retStr = megf + " Mbps";
		} else if (bytes < 1000000.00 && bytes >= 1000.00) {
			int kbs = (int) (bytes / (10.00));
			double megf = kbs / 100.00;
			retStr = megf + " Kbps";
		} else {
			DecimalFormat df = new DecimalFormat("0.00");
			StringBuffer buf = new StringBuffer();
			df.format(bytes, buf, new FieldPosition(0));
			buf.append(" bps");
			retStr = buf.toString();
		}
		return retStr;
	}

	/**
	 * Reads the newest COLLECTION_TIME in Conversation10Min; returns 0 when the query yields no
	 * row or a null first column.
	 */
	public long getMaxConversation10Min() {
		String query = "select max(COLLECTION_TIME) from Conversation10Min";
		Vector vector = DBQueryUtil.getInstance().executeQueryForSingleRow(
				query, 1);
		long maxTime = 0;
		// The value arrives as a String and is parsed as a long, so a non-numeric value raises
		// NumberFormatException to the caller.
		if (vector != null && vector.size() != 0 && vector.get(0) != null)
			maxTime = new Long((String) vector.get(0)).longValue();
		return maxTime;
	}

	/**
	 * Maps how far back startTime lies to an aggregation suffix. It is "10Min" during the first
	 * two hours after a cold start, or for a start within the last two hours. Otherwise under 15
	 * days gives "Hourly", from 15 days "6Hour", from 62 days "24Hour" and from 90 days "Weekly".
	 */
	public String getTimeFrame(long startTime, String tName) {

		String tableStr = "Hourly";

		long maxTime = System.currentTimeMillis();

		boolean isCold = NetFlowUtil.getInstance().isColdStart(
				"NetFlowAnalyzer");
		long serverStartUpTime = NetFlowUtil.getInstance().getServerStartTime();

		if (isCold && System.currentTimeMillis() - serverStartUpTime <= 7200000)
			return "10Min";

		if (startTime >= System.currentTimeMillis() - 7200000)
			return "10Min";
		long timeDiff = maxTime - startTime;

		// The tests run in rising order with no else, so the last threshold passed wins; a start
		// 20 days back passes the 15-day test but not the 62-day one and yields "6Hour".
		if (timeDiff >= 7200000)
			tableStr = "Hourly";

		if (timeDiff >= 21600000)
			tableStr = "Hourly";

		if (timeDiff >= 1296000000)
			tableStr = "6Hour";

		if (timeDiff >= 5356800000l)
			tableStr = "24Hour";

		if (timeDiff >= 7776000000l)
			tableStr = "Weekly";
		return tableStr;
	}

	/**
	 * Renders the epoch milliseconds through java.sql.Timestamp, giving the JDBC escape form with
	 * fractional seconds in the JVM's default time zone.
	 */
	public String getTimeStamp(long ms) {

		Timestamp ts = new Timestamp(ms);
		return ts.toString();
	}

	/**
	 * The time as a Timestamp, to bind into a query.
	 */
	public Timestamp getQryTimeStamp(long ms) {
		return new Timestamp(ms);
	}

	/**
	 * Expects a long whose first 14 decimal digits read yyyyMMddHHmmss; fewer digits make
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public long getDateLong(long timeS) {

		String timeStamp = String.valueOf(timeS);

		int year = Integer.parseInt(timeStamp.substring(0, 4));
		int month = Integer.parseInt(timeStamp.substring(4, 6));

		int date = Integer.parseInt(timeStamp.substring(6, 8));
		int hour = Integer.parseInt(timeStamp.substring(8, 10));
		int minute = Integer.parseInt(timeStamp.substring(10, 12));
		int second = Integer.parseInt(timeStamp.substring(12, 14));

		// The deprecated Date constructor counts years from 1900 and months from zero, hence the
		// two offsets; the fields are taken as local time in the JVM's default zone.
		Date d = new Date(year - 1900, month - 1, date, hour, minute, second);
		return d.getTime();
	}

	/**
	 * Rows are Vectors of [value as String, name]. The result keeps rows above 2% of the total and
	 * keeps any row named Others (in any case) unchanged. It folds the rest into one appended
	 * bucket, and stores each value as a Double.
	 */
	public Vector getPieVector(Vector vec) {
		Vector tempVector = new Vector();

		double total = 0;
		double othersTotal = 0;

		for (int i = 0; i < vec.size(); i++) {
			Vector temp = (Vector) vec.get(i);
			total += Double.parseDouble((String) (temp.get(0)));

		}

		// Worked case: values 50, 49 and 1 total 100, so the cut-off is 2; the 1 is folded and the
		// bucket is labelled "Less than 2.00 Bytes" by getKiloMegaBytes.
		double twoPercent = total * 0.02;
		boolean toAdd = false;
		for (int i = 0; i < vec.size(); i++) {
			Vector temp = (Vector) vec.get(i);
			double value = Double.parseDouble((String) (temp.get(0)));
			String name = ((String) (temp.get(1)));

			// The test is strictly greater, so a row exactly at 2% is folded; when every value is
			// zero the cut-off is zero and all non-Others rows go to the bucket.
			if (value > twoPercent || name.equalsIgnoreCase("Others")) {
				Vector ind = new Vector();
				ind.add(new Double(value));
				ind.add(name);
				tempVector.add(ind);
			} else if (!(name.equalsIgnoreCase("Others"))) {
				othersTotal += value;
				toAdd = true;
			}
		}
		// The bucket is added only when at least one row was folded, and always as the last
		// element.
		if (toAdd) {
			Vector ind = new Vector();
			ind.add(new Double(othersTotal));
			ind.add("Less than " + getKiloMegaBytes(twoPercent));
			tempVector.add(ind);
		}
		return tempVector;
	}

	/**
	 * Lock object used only on Linux, so name lookups there run one at a time; other systems
	 * resolve without it.
	 */
	private Integer syncDNSName = new Integer(0);

	/**
	 * Shared address-to-name cache; getDNSName writes to it and hashContainsDNS reads it.
	 */
	private NetFlowLinkedHashMap ipDnsHash = NetFlowLinkedHashMap.getInstance();

	/**
	 * Returns the cached name if present; otherwise it resolves the address through InetAddress
	 * and caches the result only when it differs from the input.
	 */
	public String getDNSName(String address) {
		String dnsname = hashContainsDNS(address);
		if (dnsname != null) {
			return dnsname;
		}
		try {
			if ((System.getProperty("os.name").startsWith("Linux"))) {
				synchronized (syncDNSName) {
					InetAddress addr = InetAddress.getByName(address);
					dnsname = addr.getCanonicalHostName().trim();
				}
			} else {
				InetAddress addr = InetAddress.getByName(address);
				dnsname = addr.getCanonicalHostName().trim();
			}
			// getCanonicalHostName hands back the textual address when no name is found, so an
			// unnamed address given in that form is not cached and is looked up again on the next
			// call.
			if (!dnsname.equals(address)) {
				ipDnsHash.put(address, dnsname);
			}
		} catch (UnknownHostException uhe) {
			// Input that cannot be parsed or resolved is returned unchanged.
			dnsname = address;
		}
		return dnsname;
	}

	/**
	 * Returns null when the cache is absent, empty or lacks the key, which tells getDNSName to
	 * resolve.
	 */
	private String hashContainsDNS(String address) {
		if (ipDnsHash != null && ipDnsHash.size() != 0) {
			if (ipDnsHash.containsKey(address))
				return ipDnsHash.get(address);
			else
				return null;
		}
		return null;
	}

	/**
	 * Overwrites each listed column of every row with the name from DNSResolver; the returned
	 * Vector holds the same row objects, so the input rows change too.
	 */
	public Vector replaceIpWithDns(Vector vect, int[] colNos) {
		Vector wholeVect = new Vector();
		for (int i = 0; i < vect.size(); i++) {
			Vector temp = (Vector) vect.get(i);
			for (int j = 0; j < colNos.length; j++) {
				// Each column index must exist in every row and hold a String, or the cast or
				// setElementAt throws.
				temp.setElementAt(DNSResolver.getInstance().getDNSName(
						(String) temp.get(colNos[j]), true, true), colNos[j]);
			}
			wholeVect.add(temp);
		}
		return wholeVect;
	}

	/**
	 * 6 and 17 return fixed names without touching ProtocolHashMap; any other number is looked up
	 * there, and "Unknown" covers a missing entry.
	 */
	public String getProtNameFromProtID(int id) {

		if (id == 6) {
			return "TCP";
		}

		if (id == 17) {
			return "UDP";
		}

		String protocol = (String) ProtocolHashMap.getProtocolMap().get(
				new Integer(id));

		if (protocol == null) {
			return "Unknown";
		}
		return protocol;
	}

	/**
	 * Number of rows a top-N report should show, taken from NetFlowUtil.
	 */
	public int getRowCount() {
		return NetFlowUtil.getInstance().getTopCount();
	}

	/**
	 * Sums one column, parsed as float, across all rows; an empty Vector gives 0 and a non-numeric
	 * cell throws NumberFormatException.
	 */
	public float getSubTotal(Vector resVect, int colName) {
		float subT = 0;
		for (int i = 0; i < resVect.size(); i++) {
			Vector vector = (Vector) resVect.get(i);
			subT += Float.parseFloat((String) vector.get(colName));
		}

		return subT;
	}

	/**
	 * Maps each router ID to a Hashtable of its interface counts keyed by state (0, 1, 2). The key
	 * -1 holds the number of state-0 interfaces across all routers. Null or empty input returns
	 * null.
	 */
	public Hashtable getStateCount(Vector wholeVector) {

		if (wholeVector == null || wholeVector.size() == 0) {
			return null;
		}

		Hashtable wholeHash = new Hashtable();

		int totalManaged = 0;
		int managedInt = 0;
		int unManagedInt = 0;
		int newInt = 0;

		RouterBean rb = null;
		RouterInterfaceBean rib = null;
		InterfaceBean iBean = null;

		for (int r = 0; r < wholeVector.size(); r++) {

			// Per-router counters restart for each router, while totalManaged keeps running across
			// the whole loop.
			managedInt = 0;
			unManagedInt = 0;
			newInt = 0;

			Hashtable countHash = new Hashtable();

			rib = (RouterInterfaceBean) wholeVector.get(r);

			rb = rib.getRouterBean();

			Integer rID = new Integer(rb.getRouterID());

			Vector intVector = rib.getInterfaceVector();

			for (int i = 0; i < intVector.size(); i++) {
				iBean = (InterfaceBean) intVector.get(i);
				// Only states 0, 2 and 1 are counted; an interface in any other state appears in
				// no count.
				if (iBean.getInterfaceState() == 0) {
					managedInt++;
					totalManaged++;
				} else if (iBean.getInterfaceState() == 2) {
					unManagedInt++;
				} else if (iBean.getInterfaceState() == 1) {
					newInt++;
				}
			}

			countHash.put(new Integer(0), new Integer(managedInt));
			countHash.put(new Integer(2), new Integer(unManagedInt));
			countHash.put(new Integer(1), new Integer(newInt));
			// Two entries with the same router ID leave only the later counts in the map, though
			// both were added to totalManaged.
			wholeHash.put(rID, countHash);
		}

		// Stored after the loop so the total covers every router; readers find it under Integer -1
		// beside the per-router entries.
		wholeHash.put(new Integer(-1), new Integer(totalManaged));

		return wholeHash;
	}

	/**
	 * Returns now minus a span chosen by name (case-insensitive); an unrecognised name keeps the
	 * 15-minute default.
	 */
	public long getStartTimeForPeriod(String period) {
		// Current time rounded down to the minute; only the "today" branch uses it.
		long cTime = (System.currentTimeMillis() / 60000) * 60000;
		long timeDiff = 900000;
		if (period.equalsIgnoreCase("30Minute")) {
			timeDiff = 1800000;
		} else if (period.equalsIgnoreCase("hourly")) {
			timeDiff = 3600000;
		}

		// This second chain is separate from the one above, so "30Minute" and "hourly" keep their
		// values only because none of these names match them.
		if (period.equalsIgnoreCase("daily")) {
			timeDiff = 86400000;
		} else if (period.equalsIgnoreCase("weekly")) {
			timeDiff = 604800000;
		} else if (period.equalsIgnoreCase("monthly")) {
			timeDiff = 2592000000l;
		} else if (period.equalsIgnoreCase("quarterly")) {
			timeDiff = 7776000000l;
		}

		else if (period.equalsIgnoreCase("6hour")) {
			timeDiff = 21600000l;
		}

		else if (period.equalsIgnoreCase("today")) {
			// "today" measures from local midnight: the calendar is moved to 00:00:00 of the
			// current day in the default zone, and the span becomes the time elapsed since then.
			Calendar calendar = (Calendar) new GregorianCalendar();
			calendar.setTimeInMillis(cTime);
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.AM_PM, Calendar.AM);
			long sT = calendar.getTimeInMillis();
			timeDiff = cTime - sT;
		}
		return (System.currentTimeMillis() - timeDiff);

	}

	/**
	 * Picks a JFreeChart tick spacing and label format for a chart spanning timeDiff milliseconds;
	 * spans under 30 minutes keep the 5-minute HH:mm default.
	 */
	public DateTickUnit setAppropriateTickUnit(long timeDiff) {

		DateTickUnit dateAx = new DateTickUnit(DateTickUnit.MINUTE, 5,
				new SimpleDateFormat("HH:mm"));

		// Tests run from widest to narrowest, so the first match wins. Over 730 days gives 6-month
		// ticks, over 365 days 4 months, from 180 days 2 months and from 90 days 1 month. From 45,
		// 21, 10 and 5 days the ticks are 15, 8, 4 and 2 days apart.
		if (timeDiff > 63072000000l) {
			dateAx = new DateTickUnit(DateTickUnit.MONTH, 6, new SimpleDateFormat(
					"MMM-yyyy"));
		}

		else if (timeDiff > 31536000000l) {
			dateAx = new DateTickUnit(DateTickUnit.MONTH, 4, new SimpleDateFormat(
					"MMM-yyyy"));
		} else if (timeDiff >= 15552000000l) {
			dateAx = new DateTickUnit(DateTickUnit.MONTH, 2, new SimpleDateFormat(
					"MMM-yyyy"));
		}

		else if (timeDiff >= 7776000000l) {
			dateAx = new DateTickUnit(DateTickUnit.MONTH, 1, new SimpleDateFormat(
					"MMM-yyyy"));
		}

		else if (timeDiff >= 3888000000l) {
			dateAx = new DateTickUnit(DateTickUnit.DAY, 15, new SimpleDateFormat(
					"dd-MMM"));
		} else if (timeDiff >= 1814400000l) {
			dateAx = new DateTickUnit(DateTickUnit.DAY, 8, new SimpleDateFormat(
					"dd-MMM"));
		} else if (timeDiff >= 864000000) {
			dateAx = new DateTickUnit(DateTickUnit.DAY, 4, new SimpleDateFormat(
					"dd-MMM"));
		}

		else if (timeDiff >= 432000000) {
			dateAx = new DateTickUnit(DateTickUnit.DAY, 2, new SimpleDateFormat(
					"dd-MMM"));
		} else if (timeDiff >= 172800000) {
			// From 2 days the ticks turn hourly: a 3-day span (259200000 ms) lands here and gets
			// 6-hour ticks labelled by day and month. From 1 day, 12 hours and 6 hours the steps
			// are 4, 3 and 1 hours.
			dateAx = new DateTickUnit(DateTickUnit.HOUR, 6, new SimpleDateFormat(
					"dd-MMM"));
		} else if (timeDiff >= 86400000) {
			dateAx = new DateTickUnit(DateTickUnit.HOUR, 4, new SimpleDateFormat(
					"HH:mm"));
		} else if (timeDiff >= 43200000) {
			dateAx = new DateTickUnit(DateTickUnit.HOUR, 3, new SimpleDateFormat(
					"HH:mm"));
		} else if (timeDiff >= 21600000) {
			dateAx = new DateTickUnit(DateTickUnit.HOUR, 1, new SimpleDateFormat(
					"HH:mm"));
		} else if (timeDiff >= 10800000) {
			// From 3 hours, 1 hour and 30 minutes the ticks are 30, 10 and 5 minutes apart.
			dateAx = new DateTickUnit(DateTickUnit.MINUTE, 30, new SimpleDateFormat(
					"HH:mm"));
		} else if (timeDiff >= 3600000) {
			dateAx = new DateTickUnit(DateTickUnit.MINUTE, 10, new SimpleDateFormat(
					"HH:mm"));
		} else if (timeDiff >= 1800000) {
			dateAx = new DateTickUnit(DateTickUnit.MINUTE, 5, new SimpleDateFormat(
					"HH:mm"));
		}

		return dateAx;

	}

	/**
	 * Returns [period name, Long divisor], where the divisor is the bucket width in minutes for a
	 * span of timediff milliseconds.
	 */
	public ArrayList getDivisor(long timediff) {
		ArrayList toRet = new ArrayList();
		long divisor = 1;
		String tablePeriod = "";

		// Boundaries sit 100 seconds past 6 and 12 hours, then at 26 hours, 52 hours and 8 days; a
		// 10-hour span (36000000) falls in the second band and yields "2Min" with divisor 2.
		if (timediff <= 21700000) {
			tablePeriod = "1Min";
			divisor = 1;
		} else if (timediff <= 43300000) {
			tablePeriod = "2Min";
			divisor = 2;
		}

		else if (timediff <= 93600000) {
			tablePeriod = "5Min";
			divisor = 5;
		} else if (timediff <= 187200000) {
			tablePeriod = "10Min";
			divisor = 10;
		}

		else if (timediff <= 691200000) {
			tablePeriod = "30Min";
			divisor = 30;
		} else {
			tablePeriod = "Hourly";
			divisor = 60;
		}

		toRet.add(0, tablePeriod);
		toRet.add(1, new Long(divisor));

		return toRet;

	}

	/**
	 * Adds the TimeValue of each listed interface found in traffic, then memValue. intVect holds
	 * Integers but traffic is keyed by their String form, so keys stored any other way are not
	 * matched. A null traffic map yields memValue alone.
	 */
	public double getTotalForBussView(Vector intVect, Hashtable traffic, double memValue) {

		double traff = 0.0;
		TimeValue timeValue1 = null;
		for (int i = 0; i < intVect.size(); i++) {
			String intID = ((Integer) intVect.get(i)).toString();
			if (traffic != null && traffic.containsKey(intID)) {
				timeValue1 = (TimeValue) traffic.get(intID);
				traff += timeValue1.getValue();
			}
		}
		traff += memValue;
		return traff;

	}

	/**
	 * Returns [period name, Integer row count] for a traffic chart. timediff picks the band and
	 * actualtimediff the choice inside it. 1Min counts come from GenerateQuery.getRowCount with
	 * 60000 ms steps, Hourly ones with 3600000 ms steps.
	 */
	public ArrayList getTrafficTable(long sTime, long eTime, int stH, int edH, long timediff, long actualtimediff) {
		String tablePeriod = null;
		int rowCount = (int) (actualtimediff / 600000);
		ArrayList arrLst = new ArrayList();

		// Up to 26 hours every path is 1Min.
		if (timediff <= 86400000) {
			tablePeriod = "1Min";
			rowCount = getQuery().getInstance().getRowCount(sTime, eTime, stH, edH, 60000, 60);
		} else if (timediff <= 93600000) {
			if (actualtimediff <= 43200000) {
				tablePeriod = "1Min";
				rowCount = getQuery().getInstance().getRowCount(sTime, eTime, stH, edH, 60000, 60);
			} else {
				tablePeriod = "1Min";
				rowCount = getQuery().getInstance().getRowCount(sTime, eTime, stH, edH, 60000, 60);
			}
		} else if (timediff <= 5356800000l) {
			// Up to 62 days, a window of at most one day stays on 1Min and a longer one uses
			// Hourly.
			if (actualtimediff <= 86400000) {
				tablePeriod = "1Min";
				rowCount = getQuery().getInstance().getRowCount(sTime, eTime, stH, edH, 60000, 60);
			} else {
				tablePeriod = "Hourly";
				rowCount = getQuery().getInstance().getRowCount(sTime, eTime, stH, edH, 3600000, 1);
			}
		} else if (timediff <= 7948800000l) {
			if (actualtimediff <= 86400000) {
				tablePeriod = "1Min";
				rowCount = getQuery().getInstance().getRowCount(sTime, eTime, stH, edH, 60000, 60);
			} else {
				// From 62 to 92 days a long window uses 24Hour, and the count is whole days by
				// integer division: a 10-day window (864000000 ms) gives 10 rows.
				tablePeriod = "24Hour";
				rowCount = (int) (actualtimediff / 86400000);
			}
		} else {
			if (actualtimediff <= 86400000) {
				tablePeriod = "1Min";
				rowCount = getQuery().getInstance().getRowCount(sTime, eTime, stH, edH, 60000, 60);
			} else {
				// Beyond 92 days the count is whole weeks, so a 20-day window gives 2.
				tablePeriod = "Weekly";
				rowCount = (int) (actualtimediff / 604800000);
			}
		}

		boolean isCold = NetFlowUtil.getInstance().isColdStart("NetFlowAnalyzer");
		long serverStartUpTime = NetFlowUtil.getInstance().getServerStartTime();

		// Applied last so it overrides every band: within two hours of a cold start only 1Min data
		// is read.
		if (isCold && System.currentTimeMillis() - serverStartUpTime <= 7200000) {
			tablePeriod = "1Min";
			rowCount = getQuery().getInstance().getRowCount(sTime, eTime, stH, edH, 60000, 60);
		}

		arrLst.add(tablePeriod);
		arrLst.add(new Integer(rowCount));
		return arrLst;
	}

	/**
	 * Chooses the period for source-destination reports from how far back sTime lies: up to 26
	 * hours "10Min", up to 32 days "Hourly", beyond that "24Hour". The first two hours after a
	 * cold start always give "10Min".
	 */
	public String getSrcDstTablePeriod(long sTime) {

		String tablePeriod = "10Min";

		boolean isCold = NetFlowUtil.getInstance().isColdStart("NetFlowAnalyzer");
		long serverStartUpTime = NetFlowUtil.getInstance().getServerStartTime();
		long timediff = System.currentTimeMillis() - sTime;

		if (isCold && System.currentTimeMillis() - serverStartUpTime <= 7200000) {
			tablePeriod = "10Min";
		} else if (timediff <= 93600000) {
			tablePeriod = "10Min";
		} else if (timediff <= 2764800000l) {
			tablePeriod = "Hourly";
		} else {
			tablePeriod = "24Hour";
		}

		return tablePeriod;
	}

	/**
	 * Returns [LinkedHashMap of tables, period name] for application reports. differ selects the
	 * band, and interval and the flags choose raw or aggregated data inside it. Each aggregated
	 * choice is the GenerateQuery lookup map for tName plus the period.
	 */
	public ArrayList getAppTable(long differ, long interval, long sTime, long eTime, String tName, String tablePeriod, String index, boolean isIPGroup, boolean isBuss, String isNBAR) {

		ArrayList arrLst = new ArrayList();
		LinkedHashMap tableNames = new LinkedHashMap();
		String nfr = null;

		// Raw path: taken for NBAR, a span of at most 2 hours 5 minutes or an incoming 10Min
		// period, but never for IP groups or index "-1".
		if (((isNBAR != null && isNBAR.equals("true")) || differ <= 7500000 || tablePeriod.equalsIgnoreCase("10Min")) && !(isIPGroup) && !index.equals("-1")) {
			if (("true".equals(isNBAR) || NetFlowUtil.redirectRawVal == 0)) {
				nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, sTime, eTime, isBuss);
				tableNames.put(nfr, "4010");
			}
			// Without NBAR, a missing raw table or redirectRawVal 1 falls back to the 10Min
			// lookup, which replaces the map and drops any raw entry put above; otherwise the raw
			// table is read as 1Min.
			if (!"true".equals(isNBAR) && (nfr == null || NetFlowUtil.redirectRawVal == 1)) {
				tablePeriod = "10Min";
				tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
			} else {
				tablePeriod = "1Min";
			}
		}

		else if (differ <= 93600000) {
			// Up to 26 hours, a long interval with a non-10Min period, an IP group or index "-1"
			// goes to aggregated tables: 10Min up to a 12-hour interval, Hourly beyond. Everything
			// else tries the raw table first.
			if ((interval > 7200000 && !(tablePeriod.equalsIgnoreCase("10Min"))) || isIPGroup || index.equals("-1")) {
				if (interval <= 43200000) {
					tablePeriod = "10Min";
					tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
				}

				else {
					tablePeriod = "Hourly";
					tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
				}
			} else {
				if (NetFlowUtil.redirectRawVal == 0) {
					nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, sTime, eTime, isBuss);
					tableNames.put(nfr, "4010");
				}
				if (nfr != null && NetFlowUtil.redirectRawVal != 1) {
					tablePeriod = "1Min";
				} else {
					tablePeriod = "10Min";
					tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
				}
			}
		}

		else if (differ <= 1296000000) {
			// Up to 15 days the aggregated choice is Hourly whatever the interval.
			if ((interval > 7200000 && !(tablePeriod.equalsIgnoreCase("10Min"))) || isIPGroup || index.equals("-1")) {
				if (interval <= 43200000) {
					tablePeriod = "Hourly";
					tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
				} else {
					tablePeriod = "Hourly";
					tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
				}
			} else {
				if (NetFlowUtil.redirectRawVal == 0) {
					nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, sTime, eTime, isBuss);
					tableNames.put(nfr, "4010");
				}

				if (nfr != null && NetFlowUtil.redirectRawVal != 1) {
					tablePeriod = "1Min";
				} else {
					tablePeriod = "10Min";
					tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
					// When the 10Min lookup returns no tables for the range, Hourly is tried
					// instead, and its result is used even if also empty.
					if (tableNames.isEmpty()) {
						tablePeriod = "Hourly";
						tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
					}

				}

			}
		} else if (differ <= 3888000000l) {
			// Up to 45 days, aggregated reads use Hourly for intervals up to 15 days and 6Hour
			// beyond; the raw fallback is Hourly.
			if ((interval > 7200000 && !(tablePeriod.equalsIgnoreCase("10Min"))) || isIPGroup || index.equals("-1")) {
				if (interval <= 1296000000) {
					tablePeriod = "Hourly";
					tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
				} else {
					tablePeriod = "6Hour";
					tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
				}
			} else {
				if (NetFlowUtil.redirectRawVal == 0) {
					nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, sTime, eTime, isBuss);
					tableNames.put(nfr, "4010");
				}
				if (nfr != null && NetFlowUtil.redirectRawVal != 1) {
					tablePeriod = "1Min";
				} else {
					tablePeriod = "Hourly";
					tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
				}
			}
		} else if (differ <= 5356800000l) {
			// Up to 62 days aggregated reads use 6Hour; the raw fallback tries Hourly, then 6Hour
			// if Hourly found nothing.
			if ((interval > 7200000 && !(tablePeriod.equalsIgnoreCase("10Min"))) || isIPGroup || index.equals("-1")) {
				tablePeriod = "6Hour";
				tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
			} else {
				if (NetFlowUtil.redirectRawVal == 0) {
					nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, sTime, eTime, isBuss);
					tableNames.put(nfr, "4010");
					tablePeriod = "1Min";
				}

				if (nfr != null && NetFlowUtil.redirectRawVal != 1) {
					tablePeriod = "1Min";
				} else {
					tablePeriod = "Hourly";
					tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
					if (tableNames.isEmpty()) {
						tablePeriod = "6Hour";
						tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
					}
				}
			}
		}

		else if (differ <= 7948800000l) {
			// Up to 92 days only 24Hour tables are used, with no raw option.
			tablePeriod = "24Hour";
			tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
		} else {
			// Beyond 92 days the period comes from getTimeFrame, which measures from sTime to now
			// rather than using differ.
			tablePeriod = getTimeFrame(sTime, tName);
			tableNames = getQuery().getInstance().getLookUpTable(tName + tablePeriod, sTime, eTime);
		}

		arrLst.add(0, tableNames);
		arrLst.add(1, tablePeriod);

		return arrLst;

	}

	/**
	 * Shorthand that passes false for isDevice, isReportFilter and isCPReport.
	 */
	public ArrayList getTopTenTables(String index, String tableT, String tablePeriod, long differ, long interval, long fromTime, long toTime, boolean isIPGroup, boolean isTShoot, boolean isBuss, String isNBAR) {
		return getTopTenTables(index, tableT, tablePeriod, differ, interval, fromTime, toTime, isIPGroup, isTShoot, isBuss, false, false, false, isNBAR);
	}

	/**
	 * Table selector for top-N reports. It follows the same bands as getAppTable, with these
	 * differences: troubleshooting forces the raw table, and the raw path opens at 2 hours rather
	 * than 2 hours 5 minutes. isCPReport widens Hourly use, and beyond 92 days the incoming
	 * tablePeriod is kept.
	 */
	public ArrayList getTopTenTables(String index, String tableT, String tablePeriod, long differ, long interval, long fromTime, long toTime, boolean isIPGroup, boolean isTShoot, boolean isBuss, boolean isDevice, boolean isReportFilter, boolean isCPReport, String isNBAR) {
		String nfr = null;
		ArrayList arrLst = new ArrayList();
		LinkedHashMap tables = new LinkedHashMap();
		// Sets NetFlowUtil.showPortEnable to "false" when the raw interval is 0 and "true"
		// otherwise, before any table is chosen.
		NetFlowUtil.showPortEnable.set(new String("true"));
		if (NetFlowUtil.getRawIntrvl() == 0) {
			NetFlowUtil.showPortEnable.set(new String("false"));
		}

		// && binds tighter than ||, so isTShoot alone enters this branch even for an IP group or
		// index "-1".
		if (((isNBAR != null && isNBAR.equals("true")) || differ <= 7200000 || tablePeriod.equalsIgnoreCase("10Min")) && !(isIPGroup) && !index.equals("-1") || isTShoot == true) {

			if (("true".equals(isNBAR) || NetFlowUtil.redirectRawVal == 0 || isTShoot == true)) {
				nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, fromTime, toTime, isBuss, isDevice, isReportFilter);
				tables.put(nfr, "4010");
			}

			// The same precedence applies: NBAR or troubleshooting select 1Min even when no raw
			// table came back; otherwise a raw table is needed and redirectRawVal must not be 1.
			if ((("true".equals(isNBAR) || nfr != null && NetFlowUtil.redirectRawVal != 1 || isTShoot == true))) {
				tablePeriod = "1Min";
			} else {
				tablePeriod = "10Min";
				tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
			}

		}

		else if (differ <= 93600000) {
			// The negated test is the aggregated condition of the other bands. Short-interval,
			// non-group requests and troubleshooting try the raw table; the rest use 10Min up to a
			// 12-hour interval and Hourly beyond.
			if (!((interval > 7200000 && !(tablePeriod.equalsIgnoreCase("10Min"))) || isIPGroup || index.equals("-1"))
					|| isTShoot == true) {

				if (NetFlowUtil.redirectRawVal == 0 || isTShoot == true) {
					nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, fromTime, toTime, isBuss, isDevice, isReportFilter);
					tables.put(nfr, "4010");
				}
				if ((nfr != null && NetFlowUtil.redirectRawVal != 1 || isTShoot == true)) {
					tablePeriod = "1Min";

				} else {
					tablePeriod = "10Min";
					tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
				}
			} else {
				if (interval <= 43200000) {
					tablePeriod = "10Min";
					tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
				}

				else {
					tablePeriod = "Hourly";
					tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
				}

			}
		}

		else if (differ <= 1296000000) {
			if ((interval > 7200000 && !(tablePeriod.equalsIgnoreCase("10Min"))) || isIPGroup || index.equals("-1")) {
				if (interval <= 43200000) {
					tablePeriod = "Hourly";
					tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
				} else {
					tablePeriod = "Hourly";
					tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
				}

			} else {
				if (NetFlowUtil.redirectRawVal == 0 || isTShoot == true) {
					nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, fromTime, toTime, isBuss, isDevice, isReportFilter);
					tables.put(nfr, "4010");
				}

				if ((nfr != null && NetFlowUtil.redirectRawVal != 1 || isTShoot == true)) {
					tablePeriod = "1Min";

				} else {
					tablePeriod = "10Min";
					tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
					// Falls back to Hourly when the 10Min lookup covers none of the range.
					if (tables.isEmpty()) {
						tablePeriod = "Hourly";
						tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
					}
				}
			}
		}

		else if (differ <= 3888000000l) {
			if ((interval > 7200000 && !(tablePeriod.equalsIgnoreCase("10Min"))) || isIPGroup || index.equals("-1")) {
				if (interval <= 1296000000) {
					tablePeriod = "Hourly";
					tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
				} else if (isCPReport && interval <= 2678400000l) {
					tablePeriod = "Hourly";
					tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
				} else {
					tablePeriod = "6Hour";
					tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
				}
			} else {
				if (NetFlowUtil.redirectRawVal == 0 || isTShoot == true) {
					nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, fromTime, toTime, isBuss, isDevice, isReportFilter);
					tables.put(nfr, "4010");
				}
				if ((nfr != null && NetFlowUtil.redirectRawVal != 1 || isTShoot == true)) {
					tablePeriod = "1Min";

				} else {
					tablePeriod = "Hourly";
					tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
				}
			}
		} else if (differ <= 5356800000l) {
			if ((interval > 7200000 && !(tablePeriod.equalsIgnoreCase("10Min"))) || isIPGroup || index.equals("-1")) {
				tablePeriod = "6Hour";
				tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
			} else {
				if (NetFlowUtil.redirectRawVal == 0 || isTShoot == true) {
					nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, fromTime, toTime, isBuss, isDevice, isReportFilter);
					tables.put(nfr, "4010");
				}
				if (nfr != null && NetFlowUtil.redirectRawVal != 1 || isTShoot == true) {
					tablePeriod = "1Min";

				} else {
					tablePeriod = "Hourly";
					tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
					if (tables.isEmpty()) {
						tablePeriod = "6Hour";
						tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
					}
				}
			}
		}

		else if (differ <= 7948800000l) {
			tablePeriod = "24Hour";
			tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
		} else {

			// Beyond 92 days the caller's tablePeriod is used unchanged as the suffix.
			tables = getQuery().getInstance().getLookUpTable(tableT + tablePeriod, fromTime, toTime);
		}

		arrLst.add(0, tables);
		arrLst.add(1, tablePeriod);

		return arrLst; // will return the arraylist that will have the tables as
		// well as the TablePeriod value

	}

	/**
	 * Shorthand with troubleshooting "false" and isDevice and isReportFilter false.
	 */
	public ArrayList getConversationTables(String tablePeriod, Vector intVect, long fromTime, long toTime, long differ, long interval, boolean isIPGroup, boolean isBuss, String isNBAR) {

		return getConversationTables(tablePeriod, intVect, fromTime, toTime, differ, interval, isIPGroup, isBuss, "false", false, false, isNBAR);

	}

	/**
	 * Table selector for conversation reports, returning [LinkedHashMap of tables, period name].
	 * intVect must be non-empty, because its first element is read as the index; with more than
	 * one element the raw table is requested for the whole list. isTroubleshoot must be non-null,
	 * since it is compared directly.
	 */
	public ArrayList getConversationTables(String tablePeriod, Vector intVect, long fromTime, long toTime, long differ, long interval, boolean isIPGroup, boolean isBuss, String isTroubleshoot, boolean isDevice, boolean isReportFilter, String isNBAR) {
		ArrayList arr = new ArrayList();
		String nfr = null;
		String tableType = null;
		LinkedHashMap tables = new LinkedHashMap();

		ArrayList emptyList = new ArrayList();
		String index = "";
		// for disabling port
		NetFlowUtil.showPortEnable.set(new String("true"));
		if (NetFlowUtil.getRawIntrvl() == 0) {
			NetFlowUtil.showPortEnable.set(new String("false"));
		}

		long timediff = toTime - fromTime;

		index = (String) intVect.get(0);
		// Raw path for NBAR or an incoming 10Min period, excluding IP groups and index "-1";
		// differ is not consulted here.
		if (((isNBAR != null && isNBAR.equals("true")) || (tablePeriod != null && tablePeriod.equalsIgnoreCase("10Min"))) && !(isIPGroup) && (!index.equals("-1"))) {

			// The bucket size follows the getDivisor bands on toTime minus fromTime and survives
			// only when the raw table is used, so a 10-hour window read from raw data reports
			// "2Min".
			if (timediff <= 21700000) {
				tablePeriod = "1Min";
			} else if (timediff <= 43300000) {
				tablePeriod = "2Min";
			} else if (timediff <= 93600000) {
				tablePeriod = "5Min";
			} else if (timediff <= 187200000) {
				tablePeriod = "10Min";
			} else if (timediff <= 691200000) {
				tablePeriod = "30Min";
			} else {
				tablePeriod = "Hourly";
			}

			if (("true".equals(isNBAR) || NetFlowUtil.redirectRawVal == 0 || isTroubleshoot.equalsIgnoreCase("true"))) {
				if (intVect.size() > 1) {
					nfr = getQuery().getInstance().getCurrentNetFlowRaw(intVect, fromTime, toTime);
				} else {
					index = (String) intVect.get(0);
					nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, fromTime, toTime, isBuss, isDevice, isReportFilter);

				}
			}
			// Only the literal "false" lets the 10Min lookup replace the raw table; any other
			// troubleshooting value keeps the raw entry.
			if (!"true".equals(isNBAR) && (nfr == null || NetFlowUtil.redirectRawVal == 1) && isTroubleshoot.equalsIgnoreCase("false")) {
				tablePeriod = "10Min";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			} else {
				tables.put(nfr, "4010");
			}
		}

		else if (differ <= 93600000) {

			// Up to 26 hours the raw table is tried for intervals up to 2 hours outside IP groups;
			// unlike the later bands, index "-1" is not excluded here.
			if ((interval <= 7200000 && !isIPGroup)) {
				if (NetFlowUtil.redirectRawVal == 0 || isTroubleshoot.equalsIgnoreCase("true")) {
					if (intVect != null && intVect.size() > 1) {
						nfr = getQuery().getInstance().getCurrentNetFlowRaw(intVect, fromTime, toTime);
					} else {
						index = (String) intVect.get(0);
						nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, fromTime, toTime, isBuss, isDevice, isReportFilter);
					}
				}
				// Any troubleshooting value other than "false" picks 1Min, though only "true"
				// causes the raw table to be fetched.
				if ((nfr != null && NetFlowUtil.redirectRawVal != 1 || !(isTroubleshoot.equalsIgnoreCase("false")))) {
					tablePeriod = "1Min";
					tables.put(nfr, "4010");
				} else {
					tablePeriod = "10Min";
					tableType = "Conversation" + tablePeriod;
					tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
				}
			} else if (interval <= 43200000) {
				tablePeriod = "10Min";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			} else {
				tablePeriod = "Hourly";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			}
		}
		else if (differ <= 1296000000) {
			// Up to 15 days every aggregated read, including the raw fallback, uses
			// ConversationHourly.
			if ((interval <= 7200000 && !isIPGroup && !index.equals("-1"))) {

				if (NetFlowUtil.redirectRawVal == 0 || isTroubleshoot.equalsIgnoreCase("true")) {
					if (intVect != null && intVect.size() > 1) {
						nfr = getQuery().getInstance().getCurrentNetFlowRaw(intVect, fromTime, toTime);
					} else {
						index = (String) intVect.get(0);
						nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, fromTime, toTime, isBuss, isDevice, isReportFilter);
					}
				}
				if ((nfr != null && NetFlowUtil.redirectRawVal != 1 || !(isTroubleshoot.equalsIgnoreCase("false")))) {
					tablePeriod = "1Min";
					tables.put(nfr, "4010");
				} else {
					tablePeriod = "Hourly";
					tableType = "Conversation" + tablePeriod;
					tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
				}
			} else if (interval <= 43200000) {
				tablePeriod = "Hourly";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			} else {
				tablePeriod = "Hourly";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			}
		} else if (differ <= 3888000000l) {

			// Up to 45 days: raw or Hourly for short intervals; otherwise Hourly up to a 15-day
			// interval and 6Hour beyond.
			if ((interval <= 7200000 && !isIPGroup && !index.equals("-1"))) {
				if (NetFlowUtil.redirectRawVal == 0 || isTroubleshoot.equalsIgnoreCase("true")) {
					if (intVect != null && intVect.size() > 1) {
						nfr = getQuery().getInstance().getCurrentNetFlowRaw(intVect, fromTime, toTime);
					} else {
						index = (String) intVect.get(0);

						nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, fromTime, toTime, isBuss, isDevice, isReportFilter);
					}
				}
				if ((nfr != null && NetFlowUtil.redirectRawVal != 1 || !(isTroubleshoot.equalsIgnoreCase("false")))) {
					tables.put(nfr, "4010");
					tablePeriod = "1Min";
				} else {
					tablePeriod = "Hourly";
					tableType = "Conversation" + tablePeriod;
					tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);

				}
			} else if (interval <= 1296000000) {
				tablePeriod = "Hourly";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			} else {
				tablePeriod = "6Hour";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			}
		} else if (differ <= 5356800000l) {
			// Up to 62 days: raw for short intervals with a fallback to Hourly, then to 6Hour if
			// Hourly finds nothing; otherwise 6Hour.
			if ((interval <= 7200000 && !isIPGroup && !index.equals("-1"))) {
				if (NetFlowUtil.redirectRawVal == 0 || isTroubleshoot.equalsIgnoreCase("true")) {
					if (intVect != null && intVect.size() > 1) {
						nfr = getQuery().getInstance().getCurrentNetFlowRaw(intVect, fromTime, toTime);
					} else {
						index = (String) intVect.get(0);
						nfr = getQuery().getInstance().getCurrentNetFlowRaw(index, fromTime, toTime, isBuss, isDevice, isReportFilter);
					}
				}
				if ((nfr != null && NetFlowUtil.redirectRawVal != 1 || !(isTroubleshoot.equalsIgnoreCase("false")))) {
					tables.put(nfr, "4010");
					tablePeriod = "1Min";

				} else {
					tablePeriod = "Hourly";
					tableType = "Conversation" + tablePeriod;
					tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
					if (tables.isEmpty()) {
						tablePeriod = "6Hour";
						tableType = "Conversation" + tablePeriod;
						tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
					}
				}

			} else {
				tablePeriod = "6Hour";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			}
		} else if (differ <= 7948800000l) {
			// From 62 to 92 days only Conversation24Hour is used.
			tablePeriod = "24Hour";
			tableType = "Conversation" + tablePeriod;
			tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
		} else {

			// Beyond 92 days the caller's tablePeriod names the table type unchanged.
			tableType = "Conversation" + tablePeriod;
			tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);

		}
		arr.add(0, tables);
		arr.add(1, tablePeriod);
		return arr;
	}

	/**
	 * Lock object that serialises getIP's lookups on Linux.
	 */
	private Integer syncIPAdrs = new Integer(0);

	/**
	 * Turns a host name into an address string. Names found in NetFlowUtil.userMap are converted
	 * from their Long key by IPRange, and anything else goes through InetAddress. A failed lookup
	 * returns the input unchanged.
	 */
	public String getIP(String host)
    {
        String hostAddress;
        try
        {
            // containsValue is a quick pre-check; the loop then scans keys for the first one
            // mapped to this name, so with duplicate names the iteration order of userMap decides.
            if(NetFlowUtil.userMap.containsValue(host))
            {
                for(Iterator itr = NetFlowUtil.userMap.keySet().iterator(); itr.hasNext();)
                {
                    Long ipadd = (Long)itr.next();
                    String dnsname = (String)NetFlowUtil.userMap.get(ipadd);
                    if(host.equals(dnsname))
                    {
                    	 return IPRange.convertAddr(ipadd);
                    }
                }

            }
            if((System.getProperty("os.name").startsWith("Linux")))
            {
                synchronized(syncIPAdrs)
                {
                    // Input that is already an address literal is parsed by getByName without a
                    // name lookup.
                    InetAddress inetAddress = InetAddress.getByName(host);
                    hostAddress = inetAddress.getHostAddress().trim();
                }
            } else
            {
                InetAddress inetAddress = InetAddress.getByName(host);
                hostAddress = inetAddress.getHostAddress().trim();
            }
        }
        catch(UnknownHostException uhe)
        {
            hostAddress = host;
        }
        return hostAddress;
    }

	/**
	 * Returns true for anything Integer.parseInt rejects, so "42" gives false while "host1" and
	 * numbers beyond the int range such as "99999999999" give true.
	 */
	public boolean isName(String num) {

		try {
			Integer.parseInt(num);
		} catch (NumberFormatException nfe) {

			return true;
		}

		return false;
	}

	/**
	 * Splits a hex string into four-character groups joined by colons and writes each all-zero
	 * group as a single "0"; other groups keep their leading zeros, so "abcd0000ef01" becomes
	 * "abcd:0:ef01".
	 */
	public String ipv6Formatting(String strbuf) {
		StringBuffer sb = new StringBuffer();
		try {
			String prevStr = "";
			String str = "";
			for (int i = 0; i < strbuf.length(); i = i + 4) {

				// A length that is not a multiple of 4 makes substring throw on the last group;
				// the catch prints the trace and the groups built so far are returned.
				str = strbuf.substring(i, i + 4);
				if (!str.equals("0000")) {
					sb.append(str);
				} else {
					sb.append("0");
				}
				// The colon goes only between groups, never after the last one.
				if (i + 4 < strbuf.length()) {
					sb.append(":");
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return sb.toString();
	}

	/**
	 * Read once when the class loads; getHexVal and the size queries depend on it, and a missing
	 * property makes their equals calls throw NullPointerException.
	 */
	private static String dbType = System.getProperty("dbType");

	/**
	 * Builds the SQL expression for an address. PostgreSQL and MySQL get the NetFlowUtil.inet_AtoN
	 * prefix, the escaped text and a closing quote. Other databases get the prefix followed by the
	 * address as fixed-width hex.
	 */
	public String getHexVal(String fStr) {
		StringBuffer sb = new StringBuffer();

		if (dbType.equals("postgres") || dbType.equals("mysql")) {
			sb.append(NetFlowUtil.inet_AtoN);
			sb.append(escapeLiteral(fStr));
			sb.append("'");
			return sb.toString();
		}

		// IPv6 text expands to 32 hex digits: each group is left-padded to four digits, and the
		// first empty part from "::" becomes enough "0000" groups to make eight.
		if (fStr.indexOf(":") != -1) {
			sb.append(NetFlowUtil.inet_AtoN);
			String[] arr = fStr.split(":");

			// A single part, as for text ending in "::" after one group because String.split drops
			// trailing empty parts, returns the input as given and discards the prefix already
			// added.
			if (arr.length == 1) {
				return fStr;
			}
			// Counting the non-empty groups tells how many zero groups "::" stands for: "ab::1"
			// has 2, so six "0000" are inserted and the result is "00ab", 24 zeros, then "0001".
			int groups = 0;
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].length() > 0) {
					groups++;
				}
			}
			boolean filled = false;
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].length() == 0) {
					// A leading "::" splits into two empty parts; the flag makes only the first
					// one expand.
					if (!filled) {
						for (int m = groups; m < 8; m++) {
							sb.append("0000");
						}
						filled = true;
					}
				} else if (arr[i].equals("0")) {
					sb.append("0000");
				} else {
					// Non-hex characters in a group raise NumberFormatException with that group as
					// the message.
					if (!isHexDigits(arr[i])) {
						throw new NumberFormatException(arr[i]);
					}
					int len = arr[i].length();
					if (len < 4) {
						for (int m = len; m < 4; m++) {
							sb.append("0");
						}
					}
					sb.append(arr[i]);
				}

			}
			// With no "::" and fewer than eight groups, the missing zero groups are appended at
			// the end.
			if (!filled) {
				for (int m = groups; m < 8; m++) {
					sb.append("0000");
				}
			}
		} else {
			sb.append(NetFlowUtil.inet_AtoN);
			// IPv4 text becomes two hex digits per octet, so an octet of 10 gives "0a" and 255
			// gives "ff". Non-numeric octets throw NumberFormatException, and values over 255
			// produce more than two digits.
			String[] arr = fStr.split("\\.");

			if (arr.length == 1) {

				return fStr;
			}

			for (int i = 0; i < arr.length; i++) {

				int j = Integer.parseInt(arr[i]);
				String s = Integer.toHexString(j);
				if (s.length() < 2)
					sb.append("0" + s);
				else
					sb.append(s);
			}

		}
		return sb.toString();
	}

	/**
	 * Prepares text for a single-quoted SQL literal: MySQL also doubles backslashes, and every
	 * database gets each single quote doubled.
	 */
	private static String escapeLiteral(String value) {
		String escaped = value;
		if (dbType.equals("mysql")) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	/**
	 * True when every character is a hex digit according to Character.digit with radix 16.
	 */
	private static boolean isHexDigits(String value) {
		for (int i = 0; i < value.length(); i++) {
			if (Character.digit(value.charAt(i), 16) == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps an hour count to a localized label from resources/ApplicationResources and subtracts
	 * that many hours from timelimit, assigning both results to the parameter variables; lookup
	 * errors are printed and swallowed.
	 */
	public void getTimeValues(int rawVal, String raw_days, long timelimit) {

		String locale1 = NetFlowUtil.Localevalue;
		Locale L = new Locale(locale1);
		ResourceBundle bundle = ResourceBundle.getBundle(
				"resources/ApplicationResources", L);

		try {
			switch (rawVal) {
			case 1:
				timelimit -= (long) 1 * 60 * 60 * 1000;
				raw_days = bundle.getString("Hour1");
				break;
			case 6:
				timelimit -= (long) 6 * 60 * 60 * 1000;
				raw_days = bundle.getString("Hour6");
				break;
			case 24:
				timelimit -= (long) 24 * 60 * 60 * 1000;
				raw_days = bundle.getString("Day1");
				break;
			case 72:
				timelimit -= (long) 72 * 60 * 60 * 1000;
				raw_days = bundle.getString("Day3");
				break;
			case 168:
				timelimit -= (long) 168 * 60 * 60 * 1000;
				raw_days = bundle.getString("Week1");
				break;
			case 336:
				timelimit -= (long) 336 * 60 * 60 * 1000;
				raw_days = bundle.getString("Week2");
				break;
			default:
				// Other counts over 24 are labelled in whole days by integer division with no
				// space before the label, so 36 gives "1" followed by the Days text; counts of 24
				// or less get a space and the Hrs text.
				if (rawVal > 24) {
					int rawDay = rawVal / 24;
					raw_days = String.valueOf(rawDay)
							+ bundle.getString("Days");
					timelimit -= (long) rawVal * 60 * 60 * 1000;
				} else {
					raw_days = String.valueOf(rawVal) + " "
							+ bundle.getString("Hrs");
					timelimit -= (long) rawVal * 60 * 60 * 1000;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Table names from MetaTable's lookup_tablename column, one per element.
	 */
	public static Vector getMetaTables() {
		String metaTableQry = "select lookup_tablename from MetaTable";
		return DBQueryUtil.getInstance().executeQueryForSingleColumn(metaTableQry);
	}

	/**
	 * Returns one size string per table from getMetaTables, in the same order; the query text
	 * depends on dbType.
	 */
	public static Vector getMetaTableSize() {

		Vector aggTableSize = new Vector();

		String mTblSize = "";
		Vector metaTables = getMetaTables();
		for (int i = 0; i < metaTables.size(); i++) {
			String mTables = (String) metaTables.get(i);
			// The default is the PostgreSQL form: a readable total size that includes indexes.
			String mTableSizeQry = "SELECT pg_size_pretty(pg_total_relation_size('" + mTables + "'))";

			// SQL Server runs sp_spaceused into a table variable and returns its reserved column.
			if (dbType.equals("mssql")) {
				mTableSizeQry = "DECLARE @spaceUsed TABLE (name varchar(255), rows int, reserved varchar(50), data varchar(50), index_size varchar(50), unused varchar(50)) INSERT INTO @spaceUsed exec sp_spaceused '" + mTables
						+ "' SELECT reserved FROM @spaceUsed";
			}
			// MySQL sums data and index length in MB from information_schema for the netflow
			// schema.
			if (dbType.equals("mysql")) {
				mTableSizeQry = "SELECT sum(round(((data_length + index_length) / 1024 / 1024),2)) \"Size in MB\" FROM information_schema.TABLES WHERE table_schema = \"netflow\" and TABLE_NAME = '" + mTables + "'";
			}

			mTblSize = DBQueryUtil.getInstance().executeQueryForSingleValue(mTableSizeQry);
			aggTableSize.add(mTblSize);

		}

		return aggTableSize;
	}

	public static Vector getRawMetaTables() {
		String rawTableQry = "select lookup_tablename from RawMetaTable";
		return DBQueryUtil.getInstance().executeQueryForSingleColumn(rawTableQry);
	}

	/**
	 * Same as getMetaTableSize for tables listed in RawMetaTable, with only the PostgreSQL and SQL
	 * Server query forms.
	 */
	public static Vector getRawTableSize() {
		Vector rawTableSize = new Vector();
		String rTblSize = "";
		Vector rawTables = getRawMetaTables();
		for (int i = 0; i < rawTables.size(); i++) {
			String rTables = (String) rawTables.get(i);
			String rTableSizeQry = "SELECT pg_size_pretty(pg_total_relation_size('" + rTables + "'))";

			if (dbType.equals("mssql")) {
				rTableSizeQry = "DECLARE @spaceUsed TABLE (name varchar(255), rows int, reserved varchar(50), data varchar(50), index_size varchar(50), unused varchar(50)) INSERT INTO @spaceUsed exec sp_spaceused '" + rTables
						+ "' SELECT reserved FROM @spaceUsed";
			}

			rTblSize = DBQueryUtil.getInstance().executeQueryForSingleValue(rTableSizeQry);
			rawTableSize.add(rTblSize);
		}
		return rawTableSize;
	}

	/**
	 * Total MB of data and indexes across netflow-schema tables whose names start with "Raw_"; the
	 * backslash makes LIKE treat the underscore literally rather than as a one-character wildcard.
	 */
	public static float getRawSizeMysql() {
		String rawSizeQuery = "SELECT sum(round(((data_length + index_length) / 1024 / 1024),2)) \"Size in MB\" FROM information_schema.TABLES WHERE table_schema = \"netflow\" and TABLE_NAME like 'Raw\\_%'";
		return DBQueryUtil.getInstance().getFloat(rawSizeQuery);
	}

	/**
	 * Table selector for search results over Conversation tables, returning [LinkedHashMap of
	 * tables, period name]; it takes no interface list and asks GenerateQuery only for aggregated
	 * lookup tables.
	 */
	public ArrayList getSearchTables(String tablePeriod, long fromTime, long toTime, long differ, long interval, boolean isIPGroup, boolean isBuss) {

		ArrayList arr = new ArrayList();
		String nfr = null;
		String tableType = null;
		LinkedHashMap tables = new LinkedHashMap();

		ArrayList emptyList = new ArrayList();
		String index = "";
		// for disabling port
		NetFlowUtil.showPortEnable.set(new String("true"));
		if (NetFlowUtil.getRawIntrvl() == 0) {
			NetFlowUtil.showPortEnable.set(new String("false"));
		}

		long timediff = toTime - fromTime;

		// An incoming 10Min period outside IP groups first derives a bucket size from the window,
		// using the same bands as getDivisor.
		if (tablePeriod != null && tablePeriod.equalsIgnoreCase("10Min") && !(isIPGroup)) {

			if (timediff <= 21700000) {
				tablePeriod = "1Min";
			} else if (timediff <= 43300000) {
				tablePeriod = "2Min";
			} else if (timediff <= 93600000) {
				tablePeriod = "5Min";
			} else if (timediff <= 187200000) {
				tablePeriod = "10Min";
			} else if (timediff <= 691200000) {
				tablePeriod = "30Min";
			} else {
				tablePeriod = "Hourly";
			}

			if (nfr != null && NetFlowUtil.redirectRawVal != 1) {

				tables.put(nfr, "4010");
			} else {
				tablePeriod = "10Min";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			}

		}

		else if (differ <= 93600000) {

			// Up to 26 hours the lookups use Conversation10Min for intervals up to 12 hours and
			// ConversationHourly beyond.
			if ((interval <= 7200000 && !isIPGroup)) {

				if (nfr != null && NetFlowUtil.redirectRawVal != 1) {
					tablePeriod = "1Min";
					tables.put(nfr, "4010");

				} else {
					tablePeriod = "10Min";
					tableType = "Conversation" + tablePeriod;
					tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);

				}
			} else if (interval <= 43200000) {
				tablePeriod = "10Min";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			} else {
				tablePeriod = "Hourly";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			}
		}
		else if (differ <= 691200000) {
			if ((interval <= 7200000 && !isIPGroup)) {

				if (nfr != null && NetFlowUtil.redirectRawVal != 1) {
					tables.put(nfr, "4010");
					tablePeriod = "1Min";
				} else {
					tablePeriod = "10Min";
					tableType = "Conversation" + tablePeriod;
					tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
					if (tables.isEmpty()) {
						tablePeriod = "Hourly";
						tableType = "Conversation" + tablePeriod;
						tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
					}

				}
			} else if (interval <= 86400000) {
				tablePeriod = "Hourly";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			} else {
				tablePeriod = "6Hour";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			}
		} else if (differ <= 2764800000l) {

			if ((interval <= 7200000 && !isIPGroup)) {

				if (nfr != null && NetFlowUtil.redirectRawVal != 1) {
					tables.put(nfr, "4010");
					tablePeriod = "1Min";
				} else {
					tablePeriod = "10Min";
					tableType = "Conversation" + tablePeriod;
					tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
					if (tables.isEmpty()) {
						tablePeriod = "Hourly";
						tableType = "Conversation" + tablePeriod;
						tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
					}

				}
			} else if (interval <= 86400000) {
				tablePeriod = "Hourly";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			} else {
				tablePeriod = "6Hour";
				tableType = "Conversation" + tablePeriod;
				tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
			}
		} else if (differ <= 7948800000l) {
			// Up to 92 days only Conversation24Hour is used; beyond that, the caller's tablePeriod
			// names the table.
			tablePeriod = "24Hour";
			tableType = "Conversation" + tablePeriod;
			tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);
		} else {
			tableType = "Conversation" + tablePeriod;
			tables = getQuery().getInstance().getLookUpTable(tableType, fromTime, toTime);

		}
		arr.add(0, tables);
		arr.add(1, tablePeriod);
		return arr;
	}

	/**
	 * Compiled once in the static block below and shared by every call to validateforCSS.
	 */
	public static Pattern cssPattern = null;

	// Matches script and event-handler fragments used in cross-site scripting input
	static {
		String cssPatternStr = "(?:\\b(?:(?:type\\b\\W*?\\b(?:text\\b\\W*?\\b(?:j(?:ava)?|ecma|vb)|application\\b\\W*?\\bx-(?:java|vb))script|c(?:opyparentfolder|reatetextrange)|get(?:special|parent)folder)\\b|on(?:(?:mo(?:use(?:o(?:ver|ut)|down|move|up)|ve)|key(?:press|down|up)|c(?:hange|lick)|s(?:elec|ubmi)t|(?:un)?load|dragdrop|resize|focus|blur)\\b\\W*?=|abort\\b)|(?:l(?:owsrc\\b\\W*?\\b(?:(?:java|vb)script|shell)|ivescript)|(?:href|url)\\b\\W*?\\b(?:(?:java|vb)script|shell)|background-image|mocha):|s(?:(?:tyle\\b\\W*=.*\\bexpression\\b\\W*|ettimeout\\b\\W*?)\\(|rc\\b\\W*?\\b(?:(?:java|vb)script|shell|http):)|a(?:ctivexobject\\b|lert\\b\\W*?\\())|<(?:(?:body\\b.*?\\b(?:backgroun|onloa)d|input\\b.*?\\btype\\b\\W*?\\bimage|script|meta)\\b|!\\[cdata\\[)|(?:\\.(?:(?:execscrip|addimpor)t|(?:fromcharcod|cooki)e|innerhtml)|\\@import)\\b)";
		cssPattern = Pattern.compile(cssPatternStr);
	}

	/**
	 * Returns true when the pattern is found anywhere in the input, not only when the whole string
	 * matches. Any Exception, such as from null input, is printed and yields false, as does any
	 * other Throwable.
	 */
	public boolean validateforCSS(String match) {
		boolean flag = false;
		try {
			Matcher cssPatMat = cssPattern.matcher(match);

			flag = cssPatMat.find();

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			return flag;
		}
		return flag;
	}

}
