package com.adventnet.netflow.schedule;

import com.adventnet.netflow.beans.NetworkSnapshot;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.CustomBean;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Utility class for schedule related operations.
 **/

public class SchHandler {

	/**
	 * Not assigned in this class; it must be set before formatCriteria or any CSV method is
	 * called, since each reads labels from it.
	 */
	ResourceBundle bundle;

	Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	public String formatCriteria(CustomBean cb) {

		StringBuffer toStr = new StringBuffer();

		// A null type throws NullPointerException; a type matching none of the branches yields an
		// empty string.
		String type = cb.getType();

		nfLogger.finer("get type" + cb.getType());
		nfLogger.finer("get 1" + cb.getValue1());
		nfLogger.finer("get 2" + cb.getValue2());
		nfLogger.finer("get 3" + cb.getValue3());
		if (type.equalsIgnoreCase("SrcAddr")) {

			toStr.append(bundle.getString("Source") + " "
					+ bundle.getString("IPAddress") + " :");
			toStr.append(cb.getValue1());

		} else if (type.equalsIgnoreCase("DstAddr")) {

			toStr.append(bundle.getString("Destination") + " "
					+ bundle.getString("IPAddress") + " :");
			toStr.append(cb.getValue1());

		} else if (type.equalsIgnoreCase("DstEntNet")) {

			toStr.append(bundle.getString("Destination") + " "
					+ bundle.getString("IPNetwork") + " :");
			toStr.append(bundle.getString("IPNetwork") + " :" + cb.getValue1());
			toStr.append(bundle.getString("Netmask") + " :" + cb.getValue2());

		} else if (type.equalsIgnoreCase("SrcEntNet")) {

			toStr.append(bundle.getString("Source") + " "
					+ bundle.getString("IPNetwork") + " :");
			toStr.append(bundle.getString("IPNetwork") + " :" + cb.getValue1());
			toStr.append(bundle.getString("Netmask") + " :" + cb.getValue2());

		} else if (type.equalsIgnoreCase("SrcSetNodes")) {

			toStr.append(bundle.getString("SourceNodes") + " :");
			toStr.append(bundle.getString("Schedulemail.body11") + " :"
					+ cb.getValue1());
			toStr.append(" " + bundle.getString("StartIP") + ":"
					+ cb.getValue2());
			toStr.append(" " + bundle.getString("EndIP") + ":" + cb.getValue3());

		} else if (type.equalsIgnoreCase("DstSetNodes")) {

			toStr.append(bundle.getString("SourceNodes") + " :");
			toStr.append(bundle.getString("Schedulemail.body11") + " :"
					+ cb.getValue1());
			toStr.append(" " + bundle.getString("StartIP") + ":"
					+ cb.getValue2());
			toStr.append(" " + bundle.getString("EndIP") + ":" + cb.getValue3());

		} else if (type.equalsIgnoreCase("Application")) {
			toStr.append(bundle.getString("Application") + " :");
			toStr.append(cb.getValue1());
		} 

		String rtStr = toStr.toString();

		return rtStr;

	}
	public String removeSplChars(String str) throws Exception {
		// \p{Punct} covers only ASCII punctuation; the result is trimmed after removal, and a null
		// argument throws NullPointerException.
		String retStr = str.replaceAll("\\p{Punct}", "");
		nfLogger.finer("ret string" + retStr);
		return retStr.trim();
	}

	public String getTimeString() {

		// Indexed by Calendar.MONTH, which is zero-based.
		String[] Months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sep", "Oct", "Nov", "Dec" };
		Calendar rightNow = Calendar.getInstance();
		// Fields are not zero-padded and stop at minutes, so two calls within the same minute
		// return the same string.
		String uniqueTimeStr = rightNow.get(Calendar.DATE) + "_"
				+ Months[rightNow.get(Calendar.MONTH)] + "_"
				+ rightNow.get(Calendar.YEAR) + "_"
				+ rightNow.get(Calendar.HOUR_OF_DAY) + "_"
				+ rightNow.get(Calendar.MINUTE);
		return uniqueTimeStr;
	}

	public Vector getSortedDirectories(File schDir) {
		Map<String, Double> dirMap = new HashMap<String, Double>();
		// schDir must be an existing directory, since list() returns null otherwise and the length
		// read below would throw.
		String[] subDirs = schDir.list();
		int length = subDirs.length;
		for (int i = 0; i < length; i++) {
			String dirName = subDirs[i];
			File dirFile = new File(schDir, dirName);
			// Directory names must start with a 12-digit yyyyMMddHHmm stamp followed by an
			// underscore; a name with no underscore throws StringIndexOutOfBoundsException and
			// non-digits throw NumberFormatException.
			String repStartTime = dirName.substring(0, dirName.indexOf("_"));
			String repEndTime = dirName.substring(dirName.indexOf("_") + 1, dirName.length());
			int startingYear = Integer.parseInt(repStartTime.substring(0, 4));
			int startingMonth = Integer.parseInt(repStartTime.substring(4, 6));
			int startingDate = Integer.parseInt(repStartTime.substring(6, 8));
			int startingHour = Integer.parseInt(repStartTime.substring(8, 10));
			int startingMinute = Integer.parseInt(repStartTime.substring(10, 12));
			// The Date constructor takes years since 1900 and a zero-based month, hence the
			// offsets; the time is read in the default time zone.
			Date sDate = new Date(startingYear - 1900, startingMonth - 1,
					startingDate, startingHour, startingMinute);
			long time = sDate.getTime();
			dirMap.put(dirName, new Double(time));
		}
		Map.Entry[] entries = NetworkSnapshot.sortEntries(dirMap);
		Vector dirVect = new Vector();
		// Walks the sorted entries from last to first, so the returned order is the reverse of
		// what NetworkSnapshot.sortEntries gives.
		for (int i = entries.length - 1; i >= 0; i--) {
			dirVect.add(entries[i].getKey());
		}
		return dirVect;
	}

	/*
	 * Method to populate the resultant data vector to CSV data vector for
	 * Application report
	 */
	public Vector getAppCsvDataVect(Vector resVect, float tT, String app,
			Vector csvDataVect) {
		Vector tempColumnVect = new Vector();
		tempColumnVect.add(app);
		tempColumnVect.add(bundle.getString("pdf.Trafinbytes"));
		tempColumnVect.add(bundle.getString("Percentageoftotaltraffic"));
		csvDataVect.add(tempColumnVect);
		ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
		for (int k = 0; k < resVect.size(); k++) {
			Vector tempDataVect = new Vector();
			Vector contentVec = (Vector) resVect.get(k);
			String entity = (String) contentVec.get(1);
			if (app.equalsIgnoreCase("ApplicationIN")
					|| app.equalsIgnoreCase("ApplicationOUT")) {
				// A value that is not a name is taken as a numeric application id; non-numeric
				// text here throws NumberFormatException.
				if (!reportDetailsU.isName(entity)) {
					entity = NetFlowCacheMgr.getSingletonInstance().getAppName(
							Integer.valueOf(entity));
				}
			}

			String srcdstMask = "";

			if (app.equalsIgnoreCase("SrcNetworkIN")
					|| app.equalsIgnoreCase("SrcNetworkOUT")
					|| app.equalsIgnoreCase("DstNetworkIN")
					|| app.equalsIgnoreCase("DstNetworkOUT")) {
				srcdstMask = (String) contentVec.get(2);
				entity = entity + "/" + srcdstMask;
			}
			if (app.equals("DscpIN") || app.equals("DscpOUT")) {
				if (NetFlowUtil.dscpMapHash.containsKey(entity)) {
					entity = (String) NetFlowUtil.dscpMapHash.get(entity);
				}
			} else if (app.equalsIgnoreCase("TosIN")
					|| app.equals("TosOUT")) {
				if ((entity.equalsIgnoreCase("-883"))) {
					entity = "NA";
				} else if (!entity.equalsIgnoreCase("Others")) {
					int tosin = Integer.parseInt(entity);
					// The top three ToS bits give the precedence, followed by one flag letter for
					// each of bits 16, 8, 4 and 2; for example 184 becomes "5   L   H   N   N".
					entity = (tosin >>> 5)
							+ "   "
							+ (((tosin & 16) == 16) ? "L" : "N")
							+ "   "
							+ (((tosin & 8) == 8) ? "H" : "N")
							+ "   "
							+ (((tosin & 4) == 4) ? "H" : "N")
							+ "   "
							+ (((tosin & 2) == 2) ? "H" : "N");
				}
			}

			float traff = Float.parseFloat((String) contentVec.get(0));
			// Rounded percentage of the total, so traff 250 with tT 1000 gives 25; a tT of zero
			// does not throw, because float division yields Infinity or NaN, which Math.round
			// turns into Integer.MAX_VALUE or 0.
			int utilize = Math.round(traff * 100 / tT);

			tempDataVect.add(entity);
			tempDataVect.add(String.valueOf(traff));
			tempDataVect.add(String.valueOf(utilize));

			csvDataVect.add(tempDataVect);

		}

		return csvDataVect;
	}

	/*
	 * Method to populate the resultant data vector to CSV data vector for
	 * Conversation Report
	 */
	public Vector getConvCsvDataVect(Vector resVec, String tblN, String app,
			Vector csvDataVect) {
		Vector tempColumnVect = new Vector();
		tempColumnVect.add(bundle.getString("Source"));
		tempColumnVect.add(bundle.getString("Destination"));
		tempColumnVect.add(bundle.getString("Application"));
		tempColumnVect.add(bundle.getString("pdf.SrcPort"));
		tempColumnVect.add(bundle.getString("pdf.DstPort"));
		tempColumnVect.add(bundle.getString("Protocol"));
		tempColumnVect.add(bundle.getString("DSCP"));

		// This condition is repeated when reading and when writing each row; all three must match,
		// or the header and data columns fall out of step.
		if (tblN.indexOf("raw") != -1 && NetFlowUtil.asaChk) {
			tempColumnVect.add(bundle.getString("pdf.SrcIP"));
			tempColumnVect.add(bundle.getString("pdf.DstIP"));
			tempColumnVect.add(bundle.getString("pdf.SrcPort"));
			tempColumnVect.add(bundle.getString("pdf.DstPort"));
		}

		tempColumnVect.add(bundle.getString("pdf.Trafinbytes"));
		csvDataVect.add(tempColumnVect);

		for (int k = 0; k < resVec.size(); k++) {
			int m = 9;// Column index where the translated address columns start

			Vector contentVec = (Vector) resVec.get(k);

			String source = (String) contentVec.get(0);
			String destination = (String) contentVec.get(1);
			String appln = (String) contentVec.get(2);
			String srcDstPort = (String) contentVec.get(3);
			float traff = Float.parseFloat((String) contentVec.get(5));
			String appPortStart = (String) contentVec.get(6);
			String appPortEnd = (String) contentVec.get(7);
			String temp = (String) contentVec.get(8);
			String ProtocolName = "";

			String srcAddMask = source;
			String dstAddMask = destination;

			String dscp = temp;

			// Raw tables hold the protocol as stored text, while other tables hold a numeric
			// protocol id that is converted to a name.
			if (tblN.indexOf("raw") != -1) {
				ProtocolName = (String) contentVec.get(4);
			} else {
				ProtocolName = ((ReportDetailsUtil) getUtil())
						.getProtNameFromProtID(Integer
								.parseInt((String) contentVec.get(4)));
			}

			if (!(ReportDetailsUtil.getInstance()).isName(appln))
				appln = NetFlowCacheMgr.getSingletonInstance().getAppName(
						Integer.valueOf(appln));
			if (!(ReportDetailsUtil.getInstance()).isName(ProtocolName))
				ProtocolName = ((ReportDetailsUtil) getUtil())
						.getProtNameFromProtID(Integer.parseInt(ProtocolName));

			if (app.equalsIgnoreCase("ConvNetworkIN")
					|| app.equalsIgnoreCase("ConvNetworkOUT")) {

				String srcmask = (String) contentVec.get(9);
				String dstmask = (String) contentVec.get(10);
				// Network conversations carry two mask columns at 9 and 10, so the translated
				// address columns move from index 9 to 11.
				m = m + 2;
				srcAddMask = source + " / " + srcmask;
				dstAddMask = destination + " / " + dstmask;

			}

			String xlatedSrcIP = "";
			String xlatedDstIP = "";
			String xlatedSrcPort = "";
			String xlatedDstPort = "";

			if (tblN.indexOf("raw") != -1 && NetFlowUtil.asaChk) {

				xlatedSrcIP = (String) contentVec.get(m);
				xlatedDstIP = (String) contentVec.get(m + 1);
				xlatedSrcPort = (String) contentVec.get(m + 2);
				xlatedDstPort = (String) contentVec.get(m + 3);

			}

			// A DSCP value with no entry in the map is written unchanged.
			if (NetFlowUtil.dscpMapHash.containsKey(temp)) {
				dscp = (String) NetFlowUtil.dscpMapHash.get(temp);
			}

			Vector tempDataVect = new Vector();

			tempDataVect.add(srcAddMask);
			tempDataVect.add(dstAddMask);
			tempDataVect.add(appln);
			tempDataVect.add(appPortStart);
			tempDataVect.add(appPortEnd);
			tempDataVect.add(ProtocolName);
			tempDataVect.add(dscp);

			if (tblN.indexOf("raw") != -1 && NetFlowUtil.asaChk) {
				tempDataVect.add(xlatedSrcIP);
				tempDataVect.add(xlatedDstIP);
				tempDataVect.add(xlatedSrcPort);
				tempDataVect.add(xlatedDstPort);
			}

			tempDataVect.add(String.valueOf(traff));
			csvDataVect.add(tempDataVect);
		}
		return csvDataVect;
	}

	/*
	 * Method to populate the resultant data vector to CSV data vector for Media Report
	 */
	public Vector getMediaCsvDataVect(Vector resVec, String app,
			Vector csvDataVect) {
		
		Vector tempColumnVect = new Vector();
		tempColumnVect.add(bundle.getString("Source"));
		tempColumnVect.add(bundle.getString("Destination"));
		tempColumnVect.add(bundle.getString("Application"));
		tempColumnVect.add(bundle.getString("medianet.mediapackets"));
		tempColumnVect.add(bundle.getString("medianet.Octect"));
		tempColumnVect.add(bundle.getString("ipsla.Rtt"));
		tempColumnVect.add(bundle.getString("medianet.JitterMax"));
		tempColumnVect.add(bundle.getString("medianet.JitterMin"));
		tempColumnVect.add(bundle.getString("medianet.jitteravg"));
		tempColumnVect.add(bundle.getString("medianet.packetlost"));
		tempColumnVect.add(bundle.getString("medianet.packetlostrate"));
		int rownumber = 0;

		String dbType = System.getProperty("dbType");
		// The dbType system property must be set, or equals throws NullPointerException; mssql
		// result rows carry one extra leading column, so every index shifts by one.
		if (dbType.equals("mssql")) {
			rownumber = 1;
		}
		csvDataVect.add(tempColumnVect);

		for (int k = 0; k < resVec.size(); k++) {
			int m = 9;

			Vector contentVec = (Vector) resVec.get(k);

			String source = (String) contentVec.get(rownumber + 0);
			String destination = (String) contentVec.get(rownumber + 1);
			String appln = (String) contentVec.get(rownumber + 2);
			if (!(ReportDetailsUtil.getInstance()).isName(appln)) {
				appln = NetFlowCacheMgr.getSingletonInstance().getAppName(
						Integer.valueOf(appln));
			}

			String mediaPktCount = (String) contentVec.get(rownumber + 3);
			String mediaOctectCount = (String) contentVec.get(rownumber + 4);
			String rtt = (String) contentVec.get(rownumber + 5);
			String jitterMax = (String) contentVec.get(rownumber + 6);
			String jitterMin = (String) contentVec.get(rownumber + 7);
			String jitterAvg = (String) contentVec.get(rownumber + 8);
			// A null or "NA" count is written as "NA".
			String pktLost = "NA";
			if (contentVec.get(rownumber + 9) != null
					&& !contentVec.get(rownumber + 9).equals("NA")) {
				pktLost = (String) contentVec.get(rownumber + 9);
				pktLost = (ReportDetailsUtil.getInstance())
						.getKiloMegaPackets(Double.parseDouble(pktLost));
			}
			String pktLostRate = (String) contentVec.get(rownumber + 10);
			if (contentVec.get(rownumber + 10) != null) {
				pktLostRate = (String) contentVec.get(rownumber + 10);
				double aDouble = Double.parseDouble(pktLostRate);
				// The stored rate is scaled by 100, so 250 is written as "2.5 %"; a null rate
				// stays null.
				aDouble = aDouble / 100;
				pktLostRate = Double.toString(aDouble) + " %";
			}
			Vector tempDataVect = new Vector();

			tempDataVect.add(source);
			tempDataVect.add(destination);
			tempDataVect.add(appln);
			tempDataVect
					.add((ReportDetailsUtil.getInstance())
							.getKiloMegaPackets(Double.parseDouble(mediaPktCount)));
			tempDataVect
					.add((ReportDetailsUtil.getInstance())
							.getKiloMegaBytes(Double.parseDouble(mediaOctectCount)));
			tempDataVect.add(rtt);
			tempDataVect.add(jitterMax);
			tempDataVect.add(jitterMin);
			tempDataVect.add(jitterAvg);
			tempDataVect.add(pktLost);
			tempDataVect.add(pktLostRate);

			csvDataVect.add(tempDataVect);
		}
		return csvDataVect;
	}
	/*
	 * Method to populate the resultant data vector to CSV data vector for
	 * Multicast Report
	 */
	public Vector getMulticastCsvDataVect(long totalMulticastTrf, Vector resVec,
			String app, Vector csvDataVect) {

		Vector tempColumnVect = new Vector();

		Long utilize = 0L;
		tempColumnVect.add(bundle.getString("Source"));
		tempColumnVect.add(bundle.getString("Destination"));
		tempColumnVect.add(bundle.getString("Application"));
		tempColumnVect.add(bundle.getString("Volume"));
		tempColumnVect.add(bundle.getString("Packets"));
		tempColumnVect.add(bundle.getString("Utilization"));
		int rownumber = 0;

		String dbType = System.getProperty("dbType");
		// mssql and postgres rows carry one extra leading column, so every index shifts by one.
		if (dbType.equals("mssql") || "postgres".equals(dbType)) {
			rownumber = 1;
		}
		csvDataVect.add(tempColumnVect);

		for (int k = 0; k < resVec.size(); k++) {
			Vector contentVec = (Vector) resVec.get(k);

			String source = (String) contentVec.get(rownumber + 0);
			String destination = (String) contentVec.get(rownumber + 1);
			String appln = (String) contentVec.get(rownumber + 2);
			if (!(ReportDetailsUtil.getInstance()).isName(appln)) {
				appln = NetFlowCacheMgr.getSingletonInstance().getAppName(
						Integer.valueOf(appln));
			}
			String octectCount = (String) contentVec.get(rownumber + 3);
			String pktCount = (String) contentVec.get(rownumber + 4);

			// Integer percentage truncated toward zero, for example 1500 of 6000 gives 25; with a
			// total of zero, utilize is never assigned and stays 0 for every row.
			if (totalMulticastTrf != 0) {
				utilize = Long.parseLong(octectCount) * 100
						/ totalMulticastTrf;
			}
			Vector tempDataVect = new Vector();

			tempDataVect.add(source);
			tempDataVect.add(destination);
			tempDataVect.add(appln);
			tempDataVect.add((ReportDetailsUtil.getInstance())
					.getKiloMegaBytes(Double.parseDouble(octectCount)));
			tempDataVect.add(pktCount);
			tempDataVect.add(utilize.toString());

			csvDataVect.add(tempDataVect);
		}
		return csvDataVect;
	}

	/*
	 * Method to obtain the encoding from the nfa properties
	 */
	public String getEncoding() {
		// If server.home is unset, the path begins with "null" and the default encoding is
		// returned.
		String fname = System.getProperty("server.home") + File.separator
				+ "conf" + File.separator + "netflow" + File.separator
				+ "nfa.properties";
		// Java's name for ISO-8859-1, returned when the file is missing or unreadable or has no
		// Encoding key.
		String encoding = "8859_1";
		try {
			File propFile = new File(fname);
			Properties p = new Properties();
			try (FileInputStream in = new FileInputStream(propFile)) {
				p.load(in);
			}
			if (p.getProperty("Encoding") != null) {
				encoding = p.getProperty("Encoding");
			}
		} catch (Exception e) {
			// Failures are printed and swallowed, so callers always get an encoding back.
			e.printStackTrace();
		}
		return encoding;
	}
}
