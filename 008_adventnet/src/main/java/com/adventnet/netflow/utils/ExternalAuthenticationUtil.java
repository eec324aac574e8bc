/*
 * Manages which login module the authentication configuration requires, and checks user
 * credentials against a RADIUS server. Module rows in AaaPamModule are found by name and joined to
 * their AaaPamConf rows through the persistence layer. Enabling external authentication inserts a
 * configuration row for one module, then deletes the rows of another. RADIUS checks read server,
 * port, secret, protocol and retry count from AAARadiusConfig, then send one request per attempt.
 * A raw-SQL helper returns the first row of a query as strings.
 */
package com.adventnet.netflow.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.theorem.radius3.AttributeList;
import com.theorem.radius3.ClientReceiveException;
import com.theorem.radius3.ClientSendException;
import com.theorem.radius3.RADIUSClient;
import com.theorem.radius3.RADIUSException;
import com.theorem.radius3.dictionary.DefaultDictionary;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalAuthenticationUtil{

	private static Logger logger = Logger.getLogger(ExternalAuthenticationUtil.class.getName());
	private static String dbType = System.getProperty("dbType"); 
	private static ExternalAuthenticationUtil util = null;

	/**
	 * Creates the shared instance on the first call; the class lock stops concurrent first calls
	 * from building two. The instance has no fields of its own.
	 */
	public static synchronized ExternalAuthenticationUtil getInstance()
			throws Exception {
		if (util == null) {
			util = new ExternalAuthenticationUtil();
		}
		return util;
	}

	/**
	 * Returns the AaaPamModule row with the given NAME joined to its AaaPamConf rows. Callers read
	 * PAMMODULE_ID from the first AaaPamModule row, so they rely on the named module being
	 * present.
	 */
	private DataObject getLoginModuleData(String loginModule) throws Exception {
		String tableName = "AaaPamModule";
		String tableName1 = "AaaPamConf";
		SelectQuery sq = new SelectQueryImpl(new Table(tableName));
		sq.addSelectColumn(new Column(tableName, "PAMMODULE_ID"));                              // No I18N
		sq.addSelectColumn(new Column(tableName, "NAME"));                                      // No I18N
		sq.addSelectColumn(new Column(tableName1, "SERVICE_ID"));       				// No I18N
		sq.addSelectColumn(new Column(tableName1, "PAMMODULE_ID"));				// No I18N
		sq.addSelectColumn(new Column(tableName1, "CONTROL_FLAG"));				// No I18N
		String[] baseColumns = { "PAMMODULE_ID" };                                              // No I18N
		String[] referenceColumns = { "PAMMODULE_ID" };                                         // No I18N

		Join j1 = new Join(tableName, tableName1, baseColumns, referenceColumns, 1);

		sq.addJoin(j1);
		// To fetch records only for the provided login module name
		Criteria c = new Criteria(new Column("AaaPamModule", "NAME"), loginModule, 0);  // No I18N
		sq.setCriteria(c);
		return NetFlowPersistenceRemote.getPersistence().get(sq);
	}

	/**
	 * Builds the same join as getLoginModuleData, fixed to SDRelationalLoginModule. The result is
	 * true only when that module has a configuration row and the first such row has CONTROL_FLAG
	 * exactly "required". A module with no AaaPamConf rows yields false.
	 */
	public boolean isExternalAuthenticationEnabled() throws Exception {
		boolean result = false;
		String tableName = "AaaPamModule";
		String tableName1 = "AaaPamConf";
		SelectQuery sq = new SelectQueryImpl(new Table(tableName));
		sq.addSelectColumn(new Column(tableName, "PAMMODULE_ID"));                              // No I18N
		sq.addSelectColumn(new Column(tableName, "NAME"));                                      // No I18N
		sq.addSelectColumn(new Column(tableName1, "SERVICE_ID"));       				// No I18N
		sq.addSelectColumn(new Column(tableName1, "PAMMODULE_ID"));                             // No I18N
		sq.addSelectColumn(new Column(tableName1, "CONTROL_FLAG"));                             // No I18N
		String[] baseColumns = { "PAMMODULE_ID" };                                              // No I18N
		String[] referenceColumns = { "PAMMODULE_ID" };                                         // No I18N

		Join j1 = new Join(tableName, tableName1, baseColumns, referenceColumns, 1);

		sq.addJoin(j1);
		// To fetch records only for the SDRelationalLoginModule
		Criteria c = new Criteria(new Column("AaaPamModule", "NAME"), "SDRelationalLoginModule", 0);  // No I18N
		sq.setCriteria(c);
		try {
			DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(sq);
			logger.log(Level.FINE, "Login Module DataObject : {0}", dObject);
			if (!dObject.isEmpty() && dObject.containsTable("AaaPamConf")) { // No I18N
				Row row1 = dObject.getFirstRow("AaaPamConf"); // No I18N
				String controlFlag = (String)row1.get("CONTROL_FLAG"); // No I18N
				// A null CONTROL_FLAG throws here, and the catch below logs and rethrows it
				// instead of reporting false.
				if (controlFlag.equals("required"))
					result = true;
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while gettting isADAuthentication : {0}", e.getMessage());
			e.printStackTrace();
			// Rethrowing makes enableExternalAuthentication abort before it changes any
			// configuration rows.
			throw e;
		}
		logger.log(Level.INFO, "IsADAuthentication Result : {0}", result);
		return result;
	}

	/**
	 * Runs only when the check reports false. The insert comes before the delete, so a failed
	 * insert leaves the ChallengeResponseLoginModule configuration in place. A failed delete
	 * leaves both modules with configuration rows.
	 */
	public void enableExternalAuthentication() throws Exception {
		if(!isExternalAuthenticationEnabled()) {
			insertAuthModule("SDRelationalLoginModule");                                          // No I18N
			deleteAuthModule("ChallengeResponseLoginModule");                                     // No I18N
		}      	  
	}

	/**
	 * Adds one AaaPamConf row that marks the named module as required. SERVICE_ID is always 1,
	 * whatever rows already exist.
	 */
	private void insertAuthModule(String moduleName) throws Exception {
		logger.log(Level.INFO, "Going to insert Auth module : {0}", moduleName);
		String tableName = "AaaPamModule";
		DataObject loginModule = getLoginModuleData(moduleName);
		Row row = loginModule.getFirstRow(tableName);
		Long moduleID = (Long)row.get("PAMMODULE_ID");  // No I18N
		DataObject dobj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
		Row confRow = new Row("AaaPamConf");   // No I18N

		//TODO: Need to check how to increment the SERVICE_ID
		Long serviceID = new Long("1");      // No I18N
		confRow.set("SERVICE_ID", serviceID); // No I18N
		confRow.set("PAMMODULE_ID", moduleID);  // No I18N
		confRow.set("CONTROL_FLAG", "required");  // No I18N
		logger.log(Level.INFO, "PAM DataObject to be inserted : {0}", dobj);
		dobj.addRow(confRow);
		dobj = NetFlowPersistenceRemote.getPersistence().add(dobj);
	}

	/**
	 * Deletes every AaaPamConf row whose PAMMODULE_ID matches the named module and leaves the
	 * AaaPamModule row untouched.
	 */
	private void deleteAuthModule(String moduleName) throws Exception {
		logger.log(Level.INFO, "Going to delete Auth module : {0}", moduleName);
		String tableName = "AaaPamModule";
		DataObject loginModule = getLoginModuleData(moduleName);
		Row row = loginModule.getFirstRow(tableName);
		Long moduleID = (Long)row.get("PAMMODULE_ID");  // No I18N
		Criteria ct1 = new Criteria(new Column("AaaPamConf", "PAMMODULE_ID"), moduleID, 0); // No I18N
		NetFlowPersistenceRemote.getPersistence().delete(ct1);   
	}

	/**
	 * Returns true only when the server accepts the credentials. Returns false at once when no
	 * settings are stored or the client could not be created.
	 */
	public boolean radiusAuthenticate(String name, String password) {
		boolean flg = false;
		RADIUSClient r = null;
		InetAddress ourIP = null;
		InetAddress clientAddress = null;
		String radiusServer = "";
		String radiusSecret = "";
		String clientId = ""; //NO I18N
		int auport = 1812;
		int authLoops = 1;
		String authType = "PAP"; 
		boolean isMSCHAPV2 = false;

		Vector radVect = getRadiusSettings();
		if(radVect == null || radVect.size() == 0) {
			return false;
		}

		// Only indices 0 to 4 are read, which is the first AAARadiusConfig row as
		// getRadiusSettings lays it out, so the defaults above are always replaced. A non-numeric
		// port or retry string throws NumberFormatException out of this method.
		radiusServer = (String)radVect.get(0);
		auport = (new Integer((String)radVect.get(1))).intValue();
		radiusSecret = (String)radVect.get(2);
		authType = (String)radVect.get(3);
		authLoops = (new Integer((String)radVect.get(4))).intValue();

		try {
			clientAddress = InetAddress.getLocalHost();
			r = new RADIUSClient(radiusServer, auport, radiusSecret);
			r.addDictionary(new DefaultDictionary());
			ourIP = InetAddress.getByName(clientAddress.getCanonicalHostName());
		} catch (SocketException se) {
			System.out.println("Radius failed: "+se); //NO I18N
		} catch (UnknownHostException uhe) {
			System.out.println("Radius failed: "+uhe); //NO I18N
		}

		// Reached when a lookup failed before the client was built, so there is nothing to send
		// through.
		if (r == null) {
			return false;
		}

		r.setDebug(true);

		// Each pass builds a fresh attribute list and sends one request; the loop goes on only
		// when a pass did not return. For example, RETRIES 3 with two bad packets and then an
		// accept returns true on the third pass. RETRIES 0 sends nothing and returns false.
		for (int l = 0; l < authLoops; l++) {
			System.out.println("\n---------------------------- Authentication ("+ authType + ")----------------------------"); //NO I18N

			int result = 0;

			try {
				AttributeList aList = new AttributeList();

				if (clientAddress!=null) {
					// NAS-IP-Address
					aList.addAttribute(4, ourIP);
				}
				if (clientId!=null) {
					// NAS-Identifier
					aList.addAttribute(32, clientId);
				}
				// Service-Type: Login
				aList.addAttribute(5, 1); 

				// PAP passes the name as an argument, while every other branch adds User-Name
				// itself. An unknown type sends nothing and leaves result at 0, which the switch
				// reports as a bad packet.
				if (authType.equals("PAP")) { //NO I18N
					System.out.println("User name is="+name+" alist is="+aList); //NO I18N
					result = r.authenticate(name, password, aList);
					AttributeList responseList = r.getAttributes();
					System.out.println("User name is="+responseList); //NO I18N
				} 
				else if (authType.equals("CHAP")) { //NO I18N
					// User-Name
					aList.addAttribute(1, name);
					result = r.authenticate(password.getBytes(), aList);
				} 
				else if (authType.equals("MSCHAP")) { //NO I18N
					try {
						// build the attributes:
						r.createMSCHAP(password.getBytes(),aList);
					} catch (RADIUSException re) {
						System.out.println("Can't access the DES encoding algorithm -:"+re.getMessage()); //NO I18N
					}
					// User-Name
					aList.addAttribute(1, name);

					// send the packet out:
					result = r.authenticate(aList);
				} 
				else if (authType.equals("MSCHAP2")) { //NO I18N
					try {
						// build the attributes:
						r.createMSCHAP2(name.getBytes(),
								password.getBytes(),
								aList);
						isMSCHAPV2 = true;
					} catch (RADIUSException re) {
						System.out.println("Can't access the DES encoding algorithm -:"+re.getMessage()); //NO I18N
					}
					// User-Name
					aList.addAttribute(1, name);

					// send the packet out:
					result = r.authenticate(aList);
				} 
				else {
					System.out.println("Unknown authentication type: "+authType); //NO I18N
				}

				//Examine the result:
				switch (result) {
				// These are RADIUS packet codes: 2 Access-Accept, 3 Access-Reject, 11
				// Access-Challenge.
				case 2:
					System.out.println("Authenticated");
					flg = true;
					// For MSCHAP2 an accept counts only if the server's response attribute
					// matches. On a mismatch flg is reset, and continue moves to the next pass of
					// the for loop rather than just leaving the switch.
					if (isMSCHAPV2) {
						aList = r.getAttributes();
						try {
							// This checks the response code:
							if (!r.cmpMSCHAP2(name.getBytes(),
									password.getBytes(),
									aList)) {
								System.out.println("Failed to authenticate: MSCHAP2's response attribute comparison failed.");
								flg = false;
								continue;
							}
						} catch (RADIUSException re) {
							System.out.println("Can't access the DES encoding algorithm -:"+re.getMessage());
							flg = false;
							continue;
						}
						System.out.println("Attributes returned from server:\n"+aList);
						return flg;
					}
					return flg;
				case 3:
					// A reject ends all attempts at once. flg is still false here, because every
					// path that sets it true either returns or resets it.
					return flg;
				case 11:
					System.out.println("Access was challenged. Can't handle this yet.");
					break;
				case 0:
					System.out.println("Received bad packet: " + r.getErrorString());
					break;
				default:
					System.out.println("Unexpected packet type returned: " + result);
					break;
				} 
			} catch (ClientReceiveException cre) {
				System.out.println("Radius authentication failed: "+cre);
			} catch (ClientSendException cse) {
				System.out.println("Radius authentication failed: "+cse);
			}
		}
		return flg;
	}

	/**
	 * Copies columns 1 to count of the first row, as strings, using a connection from
	 * RelationalAPI. No rows, or an error before any column is read, gives an empty vector. An
	 * error part way through, such as count exceeding the column count, keeps the columns already
	 * read. The result set, statement and connection are then closed in that order.
	 */
	public Vector executeQueryForSingleRow(String query,int count){
		Vector wholeVector=new Vector();
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		try {


			conn = RelationalAPI.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query); // NO I18N
			if(rs.next()){
				for(int i=1;i <= count; i++){
					wholeVector.addElement(rs.getString(i));
				}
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
			} catch (Exception ee) {
			}
		}
		return wholeVector;
	}

	/**
	 * Flattens each AAARadiusConfig row into five strings: server name, port, secret, protocol,
	 * retries, so row n starts at index 5n. Values are added only after all five are read, so an
	 * error never leaves a half-added row, and the rows read before it are still returned.
	 */
	public Vector getRadiusSettings() {
		Vector vec = new Vector();
		try {
			SelectQuery s = new SelectQueryImpl(new Table("AAARadiusConfig"));// NO I18N									 
			s.addSelectColumn(new Column(null, "*"));
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
			Iterator radIter = queryDataObj.getRows("AAARadiusConfig"); // No I18N
			while (radIter.hasNext()) {
				Row mailRow = (Row) radIter.next();
				String serverName = (String)mailRow.get("SERVER_NAME"); // No I18N
				// Port and retries are stored as Integer and turned into strings here;
				// radiusAuthenticate parses them back to ints.
				String serverPort = ((Integer)mailRow.get("SERVER_PORT")).toString(); // No I18N
				String secret = (String)mailRow.get("SERVER_SECRET"); // No I18N
				String serverProt = (String)mailRow.get("SERVER_PROTOCOL"); // No I18N
				String retries = ((Integer)mailRow.get("RETRIES")).toString(); // No I18N
				vec.add(serverName);
				vec.add(serverPort);
				vec.add(secret);
				vec.add(serverProt);
				vec.add(retries);
			}
		} catch (Exception ei) {
			ei.printStackTrace();
		}
		return vec;
	}
}
