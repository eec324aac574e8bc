/*
 * Maps IPv4 and IPv6 addresses to host names, using user-defined and cached names kept in static
 * maps on NetFlowUtil and falling back to a reverse PTR lookup. getDNSName first asks
 * hashContainsDNS, which checks userIpv6Map, then userMap, then systemMap. It then picks one of
 * three lookups: dnsjava Lookup through the custom servers set by initialiseResolver, the shared
 * ExtendedResolver created in getInstance, or JNDI DNS. Names that differ from the address go into
 * systemMap. updateDns and the table methods keep userMap and userIpv6Map in step with the
 * User_Defined_Names table. setDNSThreadValues pushes the on/off option and map size to
 * NetFlowUtil and AutoDNSThread.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.netflow.admin.RunTime;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.IPRange;
import com.adventnet.persistence.DataAccess;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.xbill.DNS.DClass;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/**
 * Class which is used for converting ip addresses to dns names 
 *
 */
public class DNSResolver {

	/**
	 * The single instance is created lazily by getInstance; the private constructor allows no
	 * other.
	 */
	private static DNSResolver dnsResolver = null;
	/**
	 * Only the keys are read: dnsResolver() resolves each key address.
	 */
	private LinkedHashMap sessionDNSMap = null;
	/**
	 * Both counters rise only when getDNSName is called with increaseCounter true, and no method
	 * here resets them.
	 */
	private int successfulDNSCount = 0;
	private int unSuccessfulDNSCount = 0;
	/**
	 * Starts from NetFlowExtendedUtil.resolveDNS and is replaced by setDNSThreadValues.
	 */
	private static boolean dnsOption = NetFlowExtendedUtil.resolveDNS;
	public static int dnsMemory = NetFlowUtil.dnsMapSize;
	private static boolean showDNSLink = true;
	/**
	 * Static and shared by every caller, cleared and refilled on each dnsResolver() call;
	 * getresolvedMap hands out this same map.
	 */
	public static LinkedHashMap resolvedMap = new LinkedHashMap();
	public static Vector resolvedVect = new Vector();
	/**
	 * Counts lookup attempts that reach the result-handling step in getDNSName, whether or not
	 * increaseCounter is set.
	 */
	public static int counter = 0;
	/**
	 * Query type and class for the request built on the shared-resolver path: a PTR record in
	 * class IN.
	 */
	private static int type = Type.PTR;
	private static int dclass = DClass.IN;
	/**
	 * Created only in getInstance; if its construction throws it stays null, and the
	 * shared-resolver path then throws, which getDNSName counts as a failure.
	 */
	private static Resolver res = null;
	/**
	 * Filled by initialiseResolver with one SimpleResolver per comma-separated server.
	 */
	private Resolver[] customResolvers;


	/**
	 * Stored in the TYPE column of User_Defined_Names; rows of type 2 are the ones
	 * clearUserDefinedDnsNamesUpdatedFromApm removes.
	 */
	public static final int DNS_USER_DEFINIED = 1;
	public static final int DNS_UPDATED_FROM_APPLICATIONMANAGER = 2;

	/**
	 * Reads the dnsCacheSize system property, if set
	 */
	private DNSResolver() {
		int size = 5000;
		try {
			// A non-numeric value makes parseInt throw; the exception is printed and the default
			// of 5000 is kept.
			String sizeString = System.getProperty("dnsCacheSize");
			if (sizeString != null) {
				size = Integer.parseInt(sizeString);
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance and one shared
	 * resolver.
	 */
	public synchronized static DNSResolver getInstance() {
		if (dnsResolver == null) {
			dnsResolver = new DNSResolver();
			try {
				res = new ExtendedResolver();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dnsResolver;
	}

	/**
	 * Sends request to resolve ipaddress to dns name
	 */

	public void dnsResolver() {
		try {
			// Cleared first so the map holds results only for the current session map's addresses.
			resolvedMap.clear();
			if (this.sessionDNSMap != null && sessionDNSMap.size() > 0) {
				Iterator itr = this.sessionDNSMap.keySet().iterator();
				while (itr.hasNext()) {
					String ipaddress = (String) itr.next();
					// needToresolved is true, so every uncached address is looked up and the
					// success and failure counters change.
					String ipDNS = this.getDNSName(ipaddress, true);
					this.resolvedMap.put(ipaddress, ipDNS);
				}
			}
			int resolvedSize = resolvedMap.size();

		} catch (Exception ee) {

			ee.printStackTrace();

		}
	}

	/**
	 * @return int current session successful dns name count 
	 */
	public int getSuccessfulDNSCount() {
		return this.successfulDNSCount;
	}

	/**
	 * @return int current session unsuccessful dns name count 
	 */
	public int getUnSuccessfulDNSCount() {
		return this.unSuccessfulDNSCount;
	}

	/**
	 * @param LinkedHashMap session dns name
	 */
	public void setSessionDNSMap(LinkedHashMap dnsMap) {
		this.sessionDNSMap = dnsMap;
	}

	/**
	 * @param LinkedHashMap user defined dns name
	 */
	public void setUserDefinedMap(LinkedHashMap userMap) {
		// Replaces the static map that hashContainsDNS, updateDns and upadteUserTable all read.
		NetFlowUtil.userMap = userMap;
	}

	/**
	 * 
	 * @param ipaddress
	 *            ip address whose dnsname to be resolved
	 * @param needToresolved
	 *            boolean value handles whether need to resolve the dnsname
	 *            dynamically or not.
	 * @return String dns name
	 */

	public String getDNSName(String ipaddress, boolean needToresolved) {
		return getDNSName(ipaddress, needToresolved, true);
	}


	public void initialiseResolver() {
		// custDNS is a comma-separated server list. The ExtendedResolver built from it becomes the
		// default for every dnsjava Lookup. An unknown host aborts the loop and leaves the
		// previous default in place.
		String[] custip = NetFlowExtendedUtil.custDNS.split(",");
		try {
			customResolvers = new SimpleResolver[custip.length];
			for (int i = 0; i < custip.length; i++) {
				customResolvers[i] = new SimpleResolver(custip[i]);
			}
			Lookup.setDefaultResolver(new ExtendedResolver(customResolvers));
		}catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param ipaddress
	 *            ip address whose dnsname to be resolved
	 * @param needToresolved
	 *            boolean value handles whether need to resolve the dnsname
	 *            dynamically or not.
	 * @param increaseCounter
	 *            whether to increase the resolution counters
	 * @return String dns name
	 */

	public String getDNSName(String ipaddress, boolean needToresolved, boolean increaseCounter) {
		// A cached or user-defined name is returned at once and changes no counter.
		String dnsname = hashContainsDNS(ipaddress);
		if (dnsname != null) {
			return dnsname;
		}
		boolean ipInput = false;
		// Only input starting with a digit is resolved. "host1" and an IPv6 text such as "fe80::1"
		// come back unchanged.
		if (ipaddress != null && ipaddress.length() > 0) {
			char checkDigit = ipaddress.charAt(0);
			ipInput = Character.isDigit(checkDigit);
		}
		if (needToresolved && ipInput) {
			try {
				// Packs the first four bytes. Only IPv4 results use it, as the systemMap key.
				long ipaddr = getAddrLong(ipaddress);
				// The Lookup path is taken when custDNS holds a server address, since it then
				// contains '.' or ':'. 12 is the DNS type code for PTR.
				if (NetFlowExtendedUtil.custDNS.contains(".") || NetFlowExtendedUtil.custDNS.contains(":")) {
					Lookup lookup = new Lookup(ReverseMap.fromAddress(ipaddress), 12);
					Record answers[] = lookup.run();
					// run() returns null when no answer came back. The address is then returned
					// without touching any counter.
					if (answers == null) {
						return ipaddress;
					}
					dnsname = answers[0].rdataToString();
					// When the first record's data still names an "arpa" domain and exactly two
					// records came back, the second is used. With any other count the arpa name is
					// kept.
					if ((dnsname.indexOf("arpa") != -1) && (answers.length == 2)) {
						dnsname = answers[1].rdataToString();
					}
				} else {
					// setTimeout(0, dns_TimeOut) gives a timeout of dns_TimeOut milliseconds.
					// Timeout and retries are set on the shared static resolver, so they apply to
					// every caller.
					if (NetFlowUtil.secdnsChk == 0) {
						Name name = ReverseMap.fromAddress(ipaddress);
						Record rec = Record.newRecord(name, type, dclass);
						Message query = Message.newQuery(rec);
						res.setTimeout(0, NetFlowUtil.dns_TimeOut);
						((ExtendedResolver) res).setRetries(NetFlowUtil.dns_Retry);
						Message response = res.send(query);
						Record answers[] = response.getSectionArray(Section.ANSWER);
						// An empty answer section returns the address uncounted, like the null
						// case above.
						if (answers.length == 0) {
							return ipaddress;
						}
						dnsname = answers[0].rdataToString();
						if ((dnsname.indexOf("arpa") != -1) && (answers.length == 2)) {
							dnsname = answers[1].rdataToString();
						}
					} else {
						java.net.InetAddress ipaddr1 = InetAddress.getByName(ipaddress);
						String[] ipParts = ipaddr1.getHostAddress().split("\\.");
						String revIP = ipParts[3] + "." + ipParts[2] + "." + ipParts[1] + "." + ipParts[0] + ".in-addr.arpa";
						DirContext dirctx = new InitialDirContext();
						try {
							// Any lookup failure leaves dnsname null, and the null branch below
							// then returns the address.
							Attributes attribute = dirctx.getAttributes("dns:///" + revIP, new String[] { "PTR" });
							dnsname = attribute.get("PTR").get().toString();
						} catch (Exception e) {

						} finally {
							try {
								dirctx.close();
							} catch (Exception ce) {
							}
						}
					}
				}
				DNSResolver.counter = DNSResolver.counter + 1;
				if (dnsname != null) {
					if (!dnsname.equals(ipaddress)) {
						// Drops the trailing root dot, e.g. "host.example.com." ->
						// "host.example.com". Only names that differ from the address are cached,
						// so failures are retried on the next call. The packed long holds an IPv4
						// address only, so IPv6 names are not cached.
						if (dnsname.endsWith(".")) {
							int len = dnsname.length();
							dnsname = dnsname.substring(0, len - 1);
						}
						if (ipaddress.indexOf(":") == -1) {
							NetFlowUtil.systemMap.put(ipaddr, dnsname);
						}
						if (increaseCounter) {
							AutoDNSThread.counter++;
							successfulDNSCount++;
						}
					} else {
						if (dnsname.equals(ipaddress) && increaseCounter) {
							unSuccessfulDNSCount++;
						}
					}
				} else {
					// Reached when the JNDI lookup produced no name.
					dnsname = ipaddress;
					if (increaseCounter) {
						unSuccessfulDNSCount++;
					}
				}

			} catch (Exception exp) {
				// Any exception from parsing, sending or reading answers returns the address
				// unchanged and counts a failure when counting is on.
				System.out.println("Coulnt able to resolve DnsName " + exp);
				dnsname = ipaddress;
				if (increaseCounter) {
					unSuccessfulDNSCount++;
				}
			}

			return dnsname;
		} else {
			return ipaddress;
		}

	}

	/**
	 * IPv6 names are matched by exact string in userIpv6Map only, IPv4 ones by the packed long,
	 * with userMap checked before systemMap. Returns null when neither holds the address.
	 */
	public String hashContainsDNS(String ipaddress) {
		if (NetFlowUtil.userIpv6Map.get(ipaddress) != null) {
			return NetFlowUtil.userIpv6Map.get(ipaddress);
		}
		if (ipaddress != null && ipaddress.indexOf(":") != -1) {
			return null;
		}
		// A string that is not a dotted quad packs to 0, so it is looked up under key 0.
		long ipaddr = getAddrLong(ipaddress);
		String dnsName = null;
		try {
			if (NetFlowUtil.userMap.get(ipaddr) != null) {
				dnsName = (String) NetFlowUtil.userMap.get(ipaddr);
			} else {
				if (NetFlowUtil.systemMap.get(ipaddr) != null) {
					dnsName = NetFlowUtil.systemMap.get(ipaddr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Returning from finally swallows any exception, and the null or name found so far is
			// returned.
			return dnsName;
		}

	}

	/**
	 * getSearchTextFromDNSHash .Used to get the matching Text values from the
	 * HashMap.
	 * 
	 * @param searchText
	 *            let us say 'io'
	 * @return String value searchText if match is not found.
	 * @return String value hostAddress if a match is found.
	 * 
	 */

	public String getSearchTextFromDNSHash(String searchText) {
		Iterator itr = NetFlowUtil.systemMap.keySet().iterator();
		InetAddress ipaddr = null;
		while (itr.hasNext()) {
			try {
				long matchingKey = ((Long) itr.next()).longValue();
				String ipadd = AutoDNSThread.getInstance().convertAddr(matchingKey);
				// Parses a literal address, so no DNS query is made here.
				ipaddr = java.net.InetAddress.getByName(ipadd);
				String hashValue = NetFlowUtil.systemMap.get(new Long(matchingKey));
				if (hashValue.indexOf(searchText) == -1) {
					continue;
				}
				return ipaddr.getHostAddress();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return searchText;
	}

	/**
	 * Method to set the auto dns thread values whether dns options are
	 * enabled/disabled
	 * 
	 * @param boolean option
	 * @param int dnsMemSize
	 * @return void
	 */
	public void setDNSThreadValues(boolean option, int dnsMemSize) {
		// The statics are set first, because modifySystemMapSize reads dnsMemory when it rebuilds
		// the map.
		DNSResolver.dnsOption = option;
		DNSResolver.dnsMemory = dnsMemSize;
		int DNSMemorySize = NetFlowUtil.dnsMapSize;
		int mapSize = NetFlowUtil.systemMap.size();
		// Rebuilds only when the new size is below both the configured dnsMapSize and the current
		// entry count. With dnsMapSize 5000 and 3000 entries, a new size of 2000 rebuilds and 4000
		// does not.
		if ((dnsMemSize < DNSMemorySize) && (dnsMemSize < mapSize)) {
			modifySystemMapSize();
		}
		// NetFlowUtil keeps the option as AUTO_DNS does: 0 resolves, 1 does not.
		NetFlowUtil.getInstance().dnsSettings(option ? 0 : 1, dnsMemSize);
		NetFlowUtil.systemMap.setMapSize(dnsMemSize);
		AutoDNSThread autoDNS = AutoDNSThread.getInstance();
		// Disabling only clears the status; enabling also resumes the thread.
		if (DNSResolver.dnsOption == false) {
			autoDNS.setAutoDNSStatus(false);
		} else {
			autoDNS.setAutoDNSStatus(true);
			autoDNS.resumeAutoDNSThread();
		}
	}

	/**
	 * Method to return the status of dns options
	 * 
	 * @return boolean
	 */
	public boolean getDNSOption() {
		return DNSResolver.dnsOption;
	}

	/**
	 * Method to return the dns memory size
	 * 
	 * @return int
	 */
	public int getDNSMemory() {
		return DNSResolver.dnsMemory;
	}

	/**
	 * Method to check whether to show the dns link; it is hidden once dns
	 * resolution is enabled
	 * 
	 * @return boolean whether to show the dns link
	 */
	public boolean showDNSLink() {
		// Once the option has been true, the link stays hidden even if the option is later turned
		// off.
		if (DNSResolver.dnsOption == true) {
			DNSResolver.showDNSLink = false;
		}
		return DNSResolver.showDNSLink;
	}

	/**
	 * Returns the live static map, which the next dnsResolver() call clears.
	 */
	public static LinkedHashMap getresolvedMap() {
		return resolvedMap;

	}

	public void clearSystemDns() {
		// Empties the in-memory cache before the DNS tables are recreated.
		NetFlowUtil.systemMap.clear();
		DNSTables.getInstance();
		DNSTables.recreateTables();

	}

	/**
	 * Rewrites User_Defined_Names from memory. It deletes every row, then inserts IPv4 entries
	 * from userMap and IPv6 entries from userIpv6Map. IDs run 1..n across both maps, and TYPE is 2
	 * for addresses in the application manager list. An exception stops the inserts, and the
	 * earlier deletion stays.
	 */
	public void upadteUserTable() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			LinkedHashMap userMap = NetFlowUtil.userMap;
			String query = "insert into User_Defined_Names values(?,?,?,?)";
			int i = 0;
			String ipadd;
			String dnsName;
			ArrayList appmanagerIPList = RunTime.getAppManagerDNSIPAddresses();
			DeleteQuery dQ = new DeleteQueryImpl("User_Defined_Names");
			DataAccess.delete(dQ);
			Iterator itr = userMap.keySet().iterator();
			while (itr.hasNext()) {
				i++;
				long ipaddr = ((Long) itr.next()).longValue();
				dnsName = (String) userMap.get(ipaddr);
				ipadd = AutoDNSThread.getInstance().convertAddr(ipaddr);
				LinkedList list = new LinkedList();
				list.add(Integer.valueOf(i));
				list.add(ipadd);
				list.add(dnsName);
				list.add(Integer.valueOf((appmanagerIPList.contains(ipadd))?DNS_UPDATED_FROM_APPLICATIONMANAGER:DNS_USER_DEFINIED));
				DBQueryUtil.getInstance().executeUpdate(query, list);
			}
			userMap = NetFlowUtil.userIpv6Map;
			itr = userMap.keySet().iterator();
			while (itr.hasNext()) {
				i++;
				ipadd = (String) itr.next();
				dnsName = (String) userMap.get(ipadd);
				LinkedList list = new LinkedList();
				list.add(Integer.valueOf(i));
				list.add(ipadd);
				list.add(dnsName);
				list.add(Integer.valueOf((appmanagerIPList.contains(ipadd))?DNS_UPDATED_FROM_APPLICATIONMANAGER:DNS_USER_DEFINIED));
				DBQueryUtil.getInstance().executeUpdate(query, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * With update true, it rewrites the name and type of the row matching IPADDRESS. Otherwise it
	 * inserts with ID = MAX(ID) + 1. On an empty table MAX is NULL, getInt gives 0, and the new ID
	 * is 1.
	 */
	public void userTableModify(boolean update, String ipaddress, String newDNS, int userDefinedDNSType) {
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			conn = relAPI.getConnection();
			if (update) {
				String updateQuery = "update User_Defined_Names set USERDNSNAMES = ?, TYPE = ? where IPADDRESS = ?";
				pstmt = conn.prepareStatement(updateQuery);
				pstmt.setString(1, newDNS);
				pstmt.setInt(2, userDefinedDNSType);
				pstmt.setString(3, ipaddress);
				pstmt.executeUpdate();
			} else {
				int maxID = 1;
				String idQuery = "select MAX(ID) from User_Defined_Names";
				stmt = conn.createStatement();
				rs = stmt.executeQuery(idQuery);
				while (rs.next()) {
					maxID = rs.getInt(1) + 1;
				}
				String insertQuery = "insert into User_Defined_Names values(?, ?, ?, ?)";
				pstmt = conn.prepareStatement(insertQuery);
				pstmt.setInt(1, maxID);
				pstmt.setString(2, ipaddress);
				pstmt.setString(3, newDNS);
				pstmt.setInt(4, userDefinedDNSType);
				pstmt.executeUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 
	 * 
	 * When the map memory is increased using modifySystemMapSize method, a new
	 * map is created, then the current value is retrieved and set to the new
	 * map
	 * 
	 */
	public void modifySystemMapSize() {
		// The copy is taken before clear so its entries can be put back into the map resized to
		// dnsMemory, subject to whatever that size keeps.
		FixedHashMap cloneSystemMap = (FixedHashMap) NetFlowUtil.systemMap.clone();
		NetFlowUtil.systemMap.clear();
		NetFlowUtil.systemMap.setMapSize(DNSResolver.dnsMemory);
		NetFlowUtil.systemMap.putAll(cloneSystemMap);
	}

	public long getAddrLong(String address) {
		long laddr = 0;
		int[] addr = getAddrArray(address);
		if (addr == null) {
			return 0;
		} else {
			for (int i = 0; i < 4; i++) {
				laddr = laddr | ((long) addr[i]) << 8 * (3 - i);
			}
			return laddr;
		}
	}

	public int[] getAddrArray(String address) {
		if (address == null) {
			return null;
		}
		// IPv6 addresses are handled separately
		if (address.indexOf(":") != -1) {
			return getIPV6AddrArray(address);
		}
		int[] addr = null;
		StringTokenizer st = new StringTokenizer(address, ".");

		// StringTokenizer skips empty tokens, so "1..2.3.4" still has four tokens and is accepted
		// as 1.2.3.4.
		if (st.countTokens() != 4) {
			return null;
		}
		addr = new int[4];
		try {
			for (int i = 0; i < 4; i++) {
				addr[i] = Integer.parseInt(st.nextToken());
			}
		} catch (NumberFormatException ne) {
			return null;
		}
		for (int i = 0; i < 4; i++) {
			if (addr[i] < 0 || addr[i] > 255) {
				return null;
			}
		}
		return addr;
	}

	private int[] getIPV6AddrArray(String address) {
		try {
			// getHostAddress writes all eight groups, so "::1" becomes "0:0:0:0:0:0:0:1". If
			// parsing fails, the original text is kept and is rejected unless it already has eight
			// groups.
			InetAddress inet = InetAddress.getByName(address);
			address = inet.getHostAddress();
		} catch (UnknownHostException e) {
		}
		StringTokenizer st = new StringTokenizer(address, ":");

		if (st.countTokens() != 8) {
			return null;
		}
		String str[] = new String[8];
		for (int i = 0; i < 8; i++) {
			str[i] = st.nextToken();
		}

		int addr[] = new int[16];
		int k = 0;
		for (int i = 0; i < str.length; i++) {
			int j = str[i].length();
			// Each group is left-padded to four hex digits and split into two bytes, e.g. "db8"
			// becomes "0db8" and then 0x0d, 0xb8. A group longer than four digits leaves a second
			// half above 255, which the range check rejects.
			while (j < 4) {
				str[i] = "0" + str[i];
				j++;
			}
			String s1 = str[i].substring(0, 2);
			String s2 = str[i].substring(2);
			try {
				addr[k++] = Integer.parseInt(s1, 16);
				addr[k++] = Integer.parseInt(s2, 16);
			} catch (NumberFormatException ne) {
				return null;
			}
		}
		for (int i = 0; i < 16; i++) {
			if (addr[i] < 0 || addr[i] > 255) {
				return null;
			}
		}
		return addr;
	}

	public void updateDns(String ip, String dnsName, int userDefinedDNSType) {
		// An invalid address or name is dropped without changing the maps or the table.
		if (!NetFlowExtendedUtil.validIP(ip) || !NetFlowExtendedUtil.isValidDNSName(dnsName)) {
			return;
		}
		boolean update = false;
		if (ip.indexOf(":") != -1) {
			update = NetFlowUtil.userIpv6Map.containsKey(ip);
			NetFlowUtil.userIpv6Map.put(ip, dnsName);
		} else {
			long ipaddr = IPRange.getAddrLong(ip);
			// update records whether the user already had a name for the address, which selects
			// SQL update or insert. The resolved entry is removed so systemMap does not keep a
			// stale name.
			update = NetFlowUtil.userMap.containsKey(ipaddr);
			NetFlowUtil.systemMap.remove(ipaddr);
			NetFlowUtil.userMap.put(ipaddr, dnsName);
		}
		userTableModify(update, ip, dnsName, userDefinedDNSType);
	}

	// Each entry is a list of [ip, dnsName, type]
	public boolean updateDnsList(List<List> dnsDetailsList){
		boolean needDeleteTableRecordes = false;
		if (dnsDetailsList == null || dnsDetailsList.isEmpty()) {
			return needDeleteTableRecordes;
		}
		else{
			for (List dnsDetails : dnsDetailsList) {
				// Entries without exactly three elements are skipped. A null third element fails
				// when unboxed to int.
				if(dnsDetails != null && dnsDetails.size() == 3){
					updateDns((String)dnsDetails.get(0), (String)dnsDetails.get(1), (Integer)dnsDetails.get(2));
				}
			}
		}
		// True for any non-empty list, even if every entry was skipped or rejected.
		needDeleteTableRecordes = true;
		return needDeleteTableRecordes;
	}
	
	public void clearUserDefinedDnsNamesUpdatedFromApm() {
		Connection conn = null;
		PreparedStatement pstmt = null, pstmt1=null;
		ResultSet rs = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			String query = "select IPADDRESS from User_Defined_Names where TYPE = ?";
			pstmt = conn.prepareStatement(query);
			pstmt.setInt(1, DNS_UPDATED_FROM_APPLICATIONMANAGER);
			rs = pstmt.executeQuery();
			// Each application-manager address is first removed from the in-memory maps, and only
			// then are its rows deleted.
			while (rs.next()) {
				removeFromUserDefinedNames(rs.getString(1));
			}
			query = "delete from User_Defined_Names where TYPE = ?";
			pstmt1 = conn.prepareStatement(query);
			pstmt1.setInt(1, DNS_UPDATED_FROM_APPLICATIONMANAGER);
			pstmt1.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt1 != null) {
					pstmt1.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	private void removeFromUserDefinedNames(String ip) {
		// IPv6 keys are address strings; IPv4 keys are packed longs, matching how updateDns stores
		// them.
		if (ip.indexOf(":") != -1) {
			NetFlowUtil.userIpv6Map.remove(ip);
		} else {
			NetFlowUtil.userMap.remove(IPRange.getAddrLong(ip));
		}
	}
}
