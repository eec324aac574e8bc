package com.adventnet.netflow.flow.util;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.netflow.ipsla.ConfigureIPSLAMonitor;
import com.adventnet.netflow.qos.QosAction;
import com.adventnet.netflow.qos.QosRouter;
import com.adventnet.netflow.qos.QosUtil;
import com.adventnet.netflow.qos.ServicePolicy;
import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.tools.prevalent.Wield;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NetFlowUtil implements SnmpClient, QueryConstants {
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static Hashtable qosConfigHash = new Hashtable();

	/*
	 * Maps NBAR application IDs to their names.
	 */
	public static Hashtable nbarAppHash = new Hashtable();
	public static long genTime = 0;
	public ConnectionResource connection = ConnectionResource.getInstance();
	/**
	 * Store the router details which have IPSLA enabled
	 */
	protected HashMap ipslaMap = new HashMap();

	/**
	 * Fills two per-request results. policyVector always starts with routID, community and port.
	 * For statuses 0 and 2 it then gets a flag (1 when the router has no policy map, else 0), the
	 * update time and, in the 0 case, the policy object. For any other status it gets only the
	 * status as a Byte.
	 */
	public static void InformAndUpdateQosStatus(String routID, String community, int port, Long reqID, byte qosStatus) {
		int rid = Integer.parseInt(routID);
		Vector policyVector = new Vector();
		policyVector.add(routID);
		policyVector.add(community);
		policyVector.add(new Integer(port));

		StringBuffer res = new StringBuffer();
		Map<Integer, Set> idToPolicyHash = null;

		QosRouter qosRouter = null;
		res.append("");
		// Only statuses 0 and 2 read the router's policies. For every other status, res stays
		// empty and the status byte is passed on unchanged.
		if (qosStatus == 0 || qosStatus == 2) {
			qosRouter = QosUtil.getInstance().getQosRouter(Integer.parseInt(routID));
			if (qosRouter != null) {
				idToPolicyHash = qosRouter.getIDToPolicyHash();
			}
			long time = System.currentTimeMillis();
			Statement stmt = null;
			Connection con = null;
			ResultSet rs = null;
			try {
				con = RelationalAPI.getInstance().getConnection();
				stmt = con.createStatement();

				// The update time is recorded before any policy is read, so it is stored even when
				// the router has no policy map or a later step fails.
				setLastQoSUpdateTime(time, Integer.parseInt(routID));

				boolean supfirst = true;
				long updatedTime = time;
				if (idToPolicyHash == null) {
					policyVector.add(new Integer(1));
					policyVector.add(new Long(updatedTime));

					// With no policy map, res is "1,<time>". Otherwise it is ",<time>" followed by
					// ",<interfaceId>,<first>,<second>" for each interface that has policies.
					res.append("1,");
					res.append(updatedTime);
				} else {
					res.append(",");
					res.append(updatedTime);
					policyVector.add(new Integer(0));

					policyVector.add(new Long(updatedTime));
					Map<Long, ServicePolicy> servicePolicyHash = qosRouter.getServiceHash();

					rs = stmt.executeQuery("select INTERFACE_ID from NetFlow_Interface where ROUTER_ID='" + routID + "'");
					Vector ht = new Vector();
					while (rs.next()) {
						ht.add(new Integer(rs.getInt("INTERFACE_ID")));
					}
					for (int i = 0; i < ht.size(); i++) {
						Set<Long> list = (Set) idToPolicyHash.get(ht.get(i));

						// Interfaces with no policy set add nothing to res.
						if (list == null) {
							continue;
						}
						Iterator itr = list.iterator();
						int size = list.size();
						String first = "";
						String second = "";
						while (itr.hasNext()) {
							long policyID = ((Long) itr.next()).longValue();
							ServicePolicy servicePolicy = (ServicePolicy) servicePolicyHash.get(new Long(policyID));
							String policyName = servicePolicy.getName();
							DataObject policyNotAvail = null;
							Row policyIdRow = null;
							Row policyRow = null;
							// A set of size one means the interface has a policy in only one
							// direction. A row marked "Not Available" is prepared for the other
							// direction.
							if (size == 1) {
								try {
									policyNotAvail = NetFlowPersistenceRemote.getPersistence().constructDataObject();
									policyIdRow = new Row("QosIdGen");
									policyIdRow.set("INTERFACE_ID", new Integer(servicePolicy.getInterfaceID()));
									policyIdRow.set("ROUTER_ID", routID);
									policyNotAvail.addRow(policyIdRow);
									policyRow = new Row("QosConfigPolicyDetails");
									policyRow.set("POLICY_ID", policyIdRow.get("POLICY_ID"));
									policyRow.set("POLICY_NAME", "Not Available");
								} catch (Exception er) {
									nfLogger.severe("error caught while adding no policy avail status.." + er);
								}
							}
							// Direction 1 fills the first column and any other direction fills the
							// second. For example, interface 5 with only a direction-1 policy "P"
							// yields ",5,P,Not Available" and writes a row with direction 2.
							if (servicePolicy.getPolicyDirection() == 1) {
								first = policyName;
								if (size == 1) {
									second = "Not Available";
									try {
										policyRow.set("POLICY_DIRECTION", new Integer(2));
										policyNotAvail.addRow(policyRow);
										getInstance().writeDataObject(rid, policyNotAvail);
									} catch (Exception er) {
										nfLogger.severe("error caught while adding no policy avail statusTA.." + er);
									}
								}
							} else {
								if (size == 1) {
									first = "Not Available";
									policyRow.set("POLICY_DIRECTION", new Integer(1));
									policyNotAvail.addRow(policyRow);
									getInstance().writeDataObject(rid, policyNotAvail);
								}
								second = policyName;
							}

						}
						res.append("," + ht.get(i) + "," + first + "," + second);
					}
					policyVector.add(getInstance().getPolicyObject(rid));

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
					if (con != null) {
						nfLogger.info("connection closed");
						con.close();
					}
				} catch (Exception e) {
					nfLogger.severe("Exception in NetFlowUtil  InformAndUpdateQosStatus ::" + e.getMessage());
				}
			}
		} else {
			policyVector.add(new Byte(qosStatus));
		}
		nfLogger.fine("Going to update the qosConfig status for request : " + reqID + "policy vec. : " + policyVector);
		// The result string is stored even when it is empty, so every request ID gets an entry.
		QosAction.reqStat.put(reqID, res);
		updateQosConfigHash(reqID, policyVector);

	}

	/**
	 * Swaps in a fresh table under the lock. Each call returns only the entries added since the
	 * previous call, and the caller then holds the returned table alone.
	 */
	public static Hashtable getQosConfigHash() {
		Hashtable temp = null;
		synchronized (qosConfigHash) {
			temp = qosConfigHash;
			qosConfigHash = new Hashtable();
		}
		return temp;
	}

	public static void updateQosConfigHash(Long id, Vector policyVector) {
		try {
			synchronized (qosConfigHash) {
				qosConfigHash.put(id, policyVector);
			}
		} catch (Exception er) {
			nfLogger.severe("error while updating qosConfigHash" + er);
		}
	}

	/**
	 * Upsert keyed by router: the first matching row has its time overwritten, otherwise a new row
	 * is added.
	 */
	public static void setLastQoSUpdateTime(long updatedTime, int rID) {
		try {
			Criteria cri = new Criteria(new Column("QosPolicyUpdateTime", "ROUTER_ID"), rID, QueryConstants.EQUAL);
			DataObject dobj = DataAccess.get("QosPolicyUpdateTime", cri);
			Iterator rows = dobj.getRows("QosPolicyUpdateTime");
			if (rows.hasNext()) {
				Row policyIdRow = (Row) rows.next();

				policyIdRow.set("UPDATE_TIME", new Long(updatedTime));
				dobj.updateRow(policyIdRow);
				DataAccess.update(dobj);
			} else {
				dobj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
				Row policyIdRow = new Row("QosPolicyUpdateTime");
				policyIdRow.set("ROUTER_ID", new Integer(rID));
				policyIdRow.set("UPDATE_TIME", new Long(updatedTime));
				dobj.addRow(policyIdRow);
				NetFlowPersistenceRemote.getPersistence().add(dobj);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	/**
	 * SNMPv3 credentials take precedence, and the community is used only when none are given.
	 * Returns the parsed integer, or 3 when the get returns nothing or a non-numeric value.
	 */
	public int checkInterfaceStatus(String routerIP, int interfaceIndex, String snmpComm, int snmpPort,
			Snmpv3Credential v3Credential) {
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(routerIP);
		if (v3Credential != null) {
			try {
				target.setSnmpVersion(3);
				target.setV3DatabaseFlag(true);

				// The connection vector is read by position: 1 is the URL, 2 the driver, 3 the
				// user and 4 the password.
				Vector vector = connection.getConnection();
				String driverName = (String) vector.get(2);
				String dbURL = (String) vector.get(1);
				String user = (String) vector.get(3);
				String password = (String) vector.get(4);

				target.initJdbcParams(driverName, dbURL, user, password);

				target.setPrincipal(v3Credential.userName);
				target.setContextName(v3Credential.contextName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			target.setCommunity(snmpComm);
		}

		target.setTargetPort(snmpPort);
		String oid = "2.2.1.7." + interfaceIndex;
		target.setObjectID(oid);
		String result = target.snmpGet();
		int status = 3;
		if (result != null) {
			try {
				status = Integer.parseInt(result);
			} catch (NumberFormatException nfe) {
				nfLogger.severe(" Unknown result while snmp ping of interface status" + nfe);
			}
		}
		return status;
	}

	/**
	 * Fills nbarAppHash from the XML file. A repeated ID overwrites the earlier name, and a
	 * missing attribute gives an empty string. An exception is only logged, so the map may be left
	 * partly filled.
	 */
	private static void loadNbarAppInMem() {
		String fileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow"
				+ File.separator + "NfaNbarAppNames.xml";
		String id = "";
		String name = "";
		try {
			File file = new File(fileName);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity expansion is turned off, so parsing reads nothing beyond the file itself.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			doc.getDocumentElement().normalize();

			NodeList nodeLst = doc.getElementsByTagName("NfaNbarAppNames");

			for (int s = 0; s < nodeLst.getLength(); s++) {
				Node fstNode = nodeLst.item(s);
				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("NbarApp");

					for (int j = 0; j < fstNmElmntLst.getLength(); j++) {
						Element fstNmElmnt = (Element) fstNmElmntLst.item(j);
						id = fstNmElmnt.getAttribute("NBARAPP_ID");
						name = fstNmElmnt.getAttribute("NBARAPP_NAME");
						nbarAppHash.put(id, name);
					}
				}
			}
			nfLogger.info("nbarAppHash = " + nbarAppHash);

		} catch (Exception e) {
			nfLogger.info("Exception caught while loading NbarAppInMem = " + e);
		}

	}

	/**
	 * "ja" and "ko" are matched ignoring case, while "zh" matches anywhere in the value and is
	 * case sensitive. Every other locale uses the default file.
	 */
	private static void loadDefIpGroups(String localeval, File chkFile) {
		String filen = "defaultipGroup.xml";
		if (localeval.equalsIgnoreCase("ja")) {
			filen = "ja_defaultipGroup.xml";
		} else if (localeval.indexOf("zh") != -1) {
			filen = "zh_cn_defaultipGroup.xml";
		} else if (localeval.equalsIgnoreCase("ko")) {
			filen = "ko_defaultipGroup.xml";
		}
		String fname = System.getProperty("server.home") + File.separator + "troubleshooting" + File.separator + filen;
		try {

			// The loader is found by name at run time, so a missing class is only logged.
			Class ldGrp = Class.forName("com.adventnet.netflow.ipgroup.LoadIPGrp");
			Class[] aParams = { String.class };
			Object aO = ldGrp.newInstance();
			Method aM = ldGrp.getMethod("loadGroups", aParams);
			Object[] aOA = { fname };
			aM.invoke(aO, aOA);

		} catch (Exception e) {
			nfLogger.severe("Exception caught while loading ipGrp " + e);
		} finally {
			try {
				// The marker file is created whether or not loading succeeded, and an existing
				// file is left as is.
				chkFile.createNewFile();
			} catch (Exception ee) {
				nfLogger.severe("Exeption creating chkdefip.log file " + ee);
			}

		}

	}

	/**
	 * Upsert keyed by router ID and interface index: an existing row gets the new address,
	 * otherwise a row is added.
	 */
	public void addIndexIpToDB(int interfaceIndex, String ipAddress, int routerID) {
		try {
			Criteria cri = new Criteria(new Column("InterfaceIPAddress", "ROUTER_ID"), new Integer(routerID),
					QueryConstants.EQUAL);
			Criteria cri1 = new Criteria(new Column("InterfaceIPAddress", "INTERFACE_INDEX"), new Integer(
					interfaceIndex), QueryConstants.EQUAL);
			DataObject dobj = DataAccess.get("InterfaceIPAddress", cri.and(cri1));
			Iterator rows = dobj.getRows("InterfaceIPAddress");
			if (rows.hasNext()) {
				Row row = (Row) rows.next();
				row.set("INTERFACE_IPADDRESS", ipAddress);
				dobj.updateRow(row);
				DataAccess.update(dobj);
			} else {
				Row interfaceRecord = new Row("InterfaceIPAddress");
				interfaceRecord.set("ROUTER_ID", new Integer(routerID));
				interfaceRecord.set("INTERFACE_INDEX", new Integer(interfaceIndex));
				interfaceRecord.set("INTERFACE_IPADDRESS", ipAddress);
				dobj.addRow(interfaceRecord);
				NetFlowPersistenceRemote.getPersistence().update(dobj);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	/**
	 * When several SNMP IDs or rows match, the last row read wins. A null or empty stored value is
	 * returned unchanged, anything else is decrypted, and "" is returned when nothing matches.
	 */
	public String getRouterWriteCommunity(int rid) {
		String wComm = "";
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		Statement stmt1 = null;
		ResultSet rs1 = null;
		try {
			String query = "select SNMP_ID from Router_Snmp_Map where ROUTER_ID = " + rid;
			con = RelationalAPI.getInstance().getConnection();
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
			nfLogger.info("id query is : " + query);
			while (rs.next()) {

				String snmpID = rs.getString("SNMP_ID");
				String commQuery = "select WRITECOMMUNITY from Snmp_Connection where SNMP_ID = '" + snmpID + "'";
				nfLogger.info("id query is : " + commQuery);
				stmt1 = con.createStatement();
				rs1 = stmt1.executeQuery(commQuery);
				while (rs1.next()) {
					String writeComm = rs1.getString("WRITECOMMUNITY");
					if (writeComm == null || writeComm.equals("")) {
						wComm = writeComm;
					} else {
						wComm = decrypt(writeComm);
					}

				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {

			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (rs1 != null) {
					rs1.close();
				}
				if (stmt1 != null) {
					stmt1.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return wComm;
	}

	/**
	 * Loads all mibs specified in the mibsToBeLoaded.conf file into the given
	 * target.
	 */
	public void addnewmibs(SnmpTarget target) {
		try {
			String fileStr = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow"
					+ File.separator + "mibsToBeLoaded.conf";
			File f = new File(fileStr);
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbfactory.setExpandEntityReferences(false);
			DocumentBuilder builder = dbfactory.newDocumentBuilder();
			Document doc = builder.parse(f);
			Element root = doc.getDocumentElement();
			root.normalize();
			NodeList dList = root.getChildNodes();
			int rootLength = dList.getLength();
			int count = 0;
			// Only element children of the root are read. Each fileName is appended to server.home
			// with no separator and wrapped in double quotes.
			for (int i = 0; i < rootLength; i++) {
				Node e = dList.item(i);
				if (e.getNodeType() == Node.ELEMENT_NODE) {
					String fileName = ((Element) e).getAttribute("fileName");
					target.loadMibs("\"" + System.getProperty("server.home") + fileName + "\"");
				}
			}

		} catch (Exception e) {
			nfLogger.severe("Exception while writing the mibsToBeLoaded.conf file :" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Scan the router and then check for ipsla.
	 */
	public void scanRouterForIPSLA(String routerIP, String community, int snmpPort) {
		try {
			SnmpTarget target = new SnmpTarget();
			target.setTargetHost(routerIP);
			target.setCommunity(community);
			target.setTargetPort(snmpPort);
			addnewmibs(target);
			// The map records the check's result, or false when the check throws.
			boolean isIPSLAEnabled = ConfigureIPSLAMonitor.isIPSLAEnabledRouter(target);
			ipslaMap.put(routerIP, isIPSLAEnabled);
			updateRouterTable(routerIP, isIPSLAEnabled);
			// A failure while reading interface addresses is caught here so that it does not
			// overwrite the IPSLA result already stored.
			try{
				GetPolicyInterface gpi = new GetPolicyInterface();
				gpi.populateInterfaceIp(".1.3.6.1.2.1.4.20.1.1",routerIP,community,snmpPort);
			}catch(Exception ee){
				ee.printStackTrace();
			}
		} catch (Exception e) {
			nfLogger.severe("Could not find the ipsla of the router : " + e.getMessage());
			ipslaMap.put(routerIP, false);
		}
	}

	
	/**
	 * Sets genTime from nfa.properties when that file has GenerationDate and appL is false.
	 * Otherwise the license module's date is used and written back to the file. genTime keeps its
	 * previous value when neither source has a date.
	 */
	public static void populateGenDateinProp(boolean appL){
		String fname = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow"
				+ File.separator + "nfa.properties";
		try{
			File propFile = new File(fname);
			Properties p = new Properties();
			p.load(new FileInputStream(propFile));
			if(p.getProperty("GenerationDate") != null && appL == false){
				String[] date = p.getProperty("GenerationDate").split("-");
				// The date is read as year-month-day. The year minus 1900 and the zero-based month
				// match this constructor, which gives local midnight of that day.
				Timestamp gDate=new Timestamp(Integer.parseInt(date[0])-1900, Integer.parseInt(date[1])-1, Integer.parseInt(date[2]), 0, 0, 0, 0);
				genTime = gDate.getTime();
			}else{
				Properties gen = Wield.getInstance().getModuleProperties("LicenseDetails");
				if(gen != null && gen.getProperty("GenerationDate") != null){
					String[] date = gen.getProperty("GenerationDate").split("-");
					Timestamp gDate=new Timestamp(Integer.parseInt(date[0])-1900, Integer.parseInt(date[1])-1, Integer.parseInt(date[2]), 0, 0, 0, 0);
					genTime = gDate.getTime();
					p.setProperty("GenerationDate", gen.getProperty("GenerationDate"));
					p.store(new FileOutputStream(propFile), null);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Exception while populating GenDate in About.properties "+e);
		}
	}
	
}
