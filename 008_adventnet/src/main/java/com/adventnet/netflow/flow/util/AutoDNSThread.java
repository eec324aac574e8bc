/*
 * Runs one background thread that looks up host names for IPv4 addresses recently seen in the
 * Conversation10Min table. On each pass enabled by setAutoDNSStatus, getLatestAutoDNSList queries
 * source and destination addresses whose rows are newer than stored ID marks. run then resolves
 * each address through the shared DNSResolver, and the results replace the contents of the static
 * resolvedMap. Between passes the thread waits up to an hour on syncObj, and resumeAutoDNSThread
 * either starts the thread or wakes it early.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.utils.Util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Logger;

public class AutoDNSThread extends Thread {
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private boolean threadStarted = false;
	private boolean runAutoDNS = false;

	private Object syncObj = new Object();

	private static AutoDNSThread autoDNSThread = null;

	private DNSResolver dnsThread = DNSResolver.getInstance();

	/**
	 * Highest conversation ID already read for destination addresses; queries ask only for rows
	 * above it, and resetResolvedID sets it back to 0.
	 */
	public static int dstresolvedID = 0;

	public static int srcresolvedID = 0;

	public static double incBy = 1.5;

	/**
	 * Maps an address held as a long to its resolved name; cleared at the start of each enabled
	 * pass, so it holds only the latest batch.
	 */
	public static LinkedHashMap resolvedMap = new LinkedHashMap();

	public static int counter = 0;

	private static String dbType = System.getProperty("dbType");

	/**
	 * Thread.start may run only once, so the flag turns later calls into a notify that ends the
	 * hourly wait at once.
	 */
	public void resumeAutoDNSThread() {
		nfLogger.finer("Auto dns thread starting = " + threadStarted);
		if (threadStarted == false) {
			start();
			threadStarted = true;
		} else {
			synchronized (syncObj) {
				syncObj.notify();
			}
		}
	}

	public synchronized static AutoDNSThread getInstance() {
		nfLogger.finer("Call comes here = " + autoDNSThread);
		if (autoDNSThread == null) {
			autoDNSThread = new AutoDNSThread();
			autoDNSThread.setName("AutoDNSThread");
		}
		return autoDNSThread;
	}

	public void setAutoDNSStatus(boolean status) {
		runAutoDNS = status;
	}

	public boolean getAutoDNSStatus() {
		return runAutoDNS;
	}

	public boolean getAutoThreadstatus() {
		return threadStarted;
	}

	@Override
	public void run() {
		while (true) {
			try {
				nfLogger.finer("auto dns option ed val = " + runAutoDNS);
				// The flag is read once per pass, so a change through setAutoDNSStatus takes
				// effect at the next wake-up.
				if (runAutoDNS) {

					int ipaddrCount = 0;
					counter = 0;
					int dnsMemory = dnsThread.getDNSMemory();

					LinkedHashMap autoDNSMap = getLatestAutoDNSList();
					int size = autoDNSMap.size();
					resolvedMap.clear();
					if (size > 0) {
						Iterator itr = autoDNSMap.keySet().iterator();

						// The loop ends when the addresses run out or when counter goes above the
						// resolver's DNS memory size.
						while (itr.hasNext() && (counter <= dnsMemory)) {
							ipaddrCount++;
							long ipaddress = ((Long) itr.next()).longValue();
							String ipAddr = convertAddr(ipaddress);
							String dnsNames = dnsThread.getDNSName(ipAddr,
									true, true);
							resolvedMap.put(ipaddress, dnsNames);

						}
					}
				}
				LinkedHashMap rm = resolvedMap;
				int resoMap = rm.size();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// The wait ends after 3600000 ms, one hour, or sooner on a notify; an
					// exception in the pass is printed and the wait still happens.
					synchronized (syncObj) {
						// This is the time the thread has to sleep to do next DNS
						syncObj.wait(3600000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public LinkedHashMap getLatestAutoDNSList() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		LinkedHashMap autoDNSMap = new LinkedHashMap();
		try {
			int memSize = dnsThread.getDNSMemory();
			String srcQuery = "";
			String dstQuery = "";
			// dbType comes from a system property; if it is unset, this call throws, the exception
			// is printed and an empty map is returned.
			if (dbType.equals("mysql")) {
				// Each query takes only rows above the stored ID mark, one row per address, and at
				// most memSize rows.
				srcQuery = "select max(ID), src_addr_id as cola from Conversation10Min where ID>"
						+ srcresolvedID
						+ " group by cola order by COLLECTION_TIME desc limit "
						+ memSize;
				dstQuery = "select max(ID), dst_addr_id as colb from Conversation10Min where ID>"
						+ dstresolvedID
						+ " group by colb order by COLLECTION_TIME desc limit "
						+ memSize;
			} else if (dbType.equals("postgres")) {
				srcQuery = "select max(ID) as ID, src_addr_id  from Conversation10Min where ID>"
						+ srcresolvedID
						+ " group by src_addr_id order by ID desc limit "
						+ memSize;
				dstQuery = "select max(ID) as ID, dst_addr_id  from Conversation10Min where ID>"
						+ dstresolvedID
						+ " group by dst_addr_id order by ID desc limit "
						+ memSize;
			} else {// mssql
				srcQuery = "select TOP " + memSize
						+ " max(ID) as ID, "
						+ NetFlowUtil.INET_NTOA
						+ "(src_addr_id)  from Conversation10Min where ID>"
						+ srcresolvedID
						+ " group by src_addr_id order by ID desc";
				dstQuery = "select TOP "
						+ memSize
						+ " max(ID) as ID, "
						+ NetFlowUtil.INET_NTOA
						+ "(dst_addr_id)  from Conversation10Min where ID>"
						+ dstresolvedID
						+ " group by dst_addr_id order by ID desc";
			}
			nfLogger.finer("Auto dns option enabled = " + autoDNSMap);
			conn = RelationalAPI.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(srcQuery);
			while (rs.next()) {
				String id1 = rs.getString(1);
				int srcid = Integer.parseInt(id1);
				// Raising the mark to the largest ID read makes the next pass skip rows already
				// handled.
				if (srcid > srcresolvedID) {
					srcresolvedID = srcid;
				}
				String SrcIp = rs.getString(2);
				// Row parsing switches on NetFlowUtil.dbType, not the dbType property; for other
				// databases, values containing ':' are skipped and the rest pass through
				// Util.to_string before parsing.
				if (NetFlowUtil.dbType == NetFlowUtil.DBTYPE_MYSQL) {
					autoDNSMap.put(Long.parseLong(SrcIp), null);
				} else {
					if (SrcIp.indexOf(":") != -1) {
						continue;
					} else {
						long srcIP = Long.parseLong(Util.to_string(SrcIp));
						autoDNSMap.put(srcIP, null);
					}
				}
			}
			// Running the second query on the same statement closes the first result set under
			// JDBC rules; an address already added as a source keeps its first position in the
			// map.
			rs = stmt.executeQuery(dstQuery);
			while (rs.next()) {
				String id2 = rs.getString(1);
				int dstid = Integer.parseInt(id2);
				if (dstid > dstresolvedID) {
					dstresolvedID = dstid;
				}
				String DstIp = rs.getString(2);
				if (NetFlowUtil.dbType == NetFlowUtil.DBTYPE_MYSQL) {
					autoDNSMap.put(Long.parseLong(DstIp), null);
				} else {
					if (DstIp.indexOf(":") != -1) {
						continue;
					} else {
						long dstIP = Long.parseLong(Util.to_string(DstIp));
						autoDNSMap.put(dstIP, null);
					}
				}
			}
			
			nfLogger.finer("Source query in autoDNSThread is = " + srcQuery);
			nfLogger.finer("Destination query in autoDNSThread is = " + dstQuery);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close failures are ignored, so the map built so far is still returned.
			try {
				if (rs != null){
					rs.close();
				}
				if (stmt != null){
					stmt.close();
				}
				if (conn != null){
					conn.close();
				}
			} catch (Exception ee) {
				;
			}
		}
		return autoDNSMap;
	}

	public void resetResolvedID() {
		srcresolvedID = 0;
		dstresolvedID = 0;
	}

	public static LinkedHashMap getresolvedMap() {
		return resolvedMap;
	}

	/**
	 * Takes the low 32 bits as four octets, most significant first; for example 3232235777
	 * (0xC0A80101) gives 192.168.1.1.
	 */
	public String convertAddr(long address) {
		int addr[] = new int[4];
		for (int i = 0; i < 4; i++) {
			addr[i] = (int) ((address >> (8 * (3 - i))) & 0xFF);
		}
		return new String(addr[0] + "." + addr[1] + "." + addr[2] + "."
				+ addr[3]);
	}
}
