/*
 * Receives integer command codes with an HTTP request and response, runs the matching handler, and
 * writes back a short plain-text reply such as "result=true" or "result=false". processCommand
 * maps each public constant to one method. Most handlers follow the same pattern: read request
 * parameters, call a singleton helper or the persistence layer, print one reply line, and close
 * the output stream. Failures are caught inside the handler and usually turned into a false or
 * "notapplied" reply. loadOpMDetails is not reached through processCommand; it either loads users
 * through the credential handler or sends an HTTP request to a request-handler servlet on the same
 * host name as the incoming request. The only shared state is the lazily created nfutil instance
 * and the logger.
 */
package com.adventnet.netflow.npm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.admin.RunTime;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.beans.ThirdPartyUtil;
import com.adventnet.netflow.dbutils.SupportZipUtil;
import com.adventnet.netflow.flow.collector.NbaServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.ipgroup.IPGroupBean;
import com.adventnet.netflow.profile.UserGroupBean;
import com.adventnet.netflow.profile.UserManagement;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netflow.utils.NetFlowDOBean;
import com.adventnet.netflow.utils.ProfileQueryUtil;
import com.adventnet.npm.CommonUtil;
import com.adventnet.npm.NFACredentialHandler;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;

import java.io.BufferedOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Instances carry no fields of their own; every handler acts only on the request and response
 * passed in, plus the static singletons it calls.
 */
public class OpManNFUtil {

    /**
     * Set on the first getInstance call and returned unchanged afterwards; it is public and not
     * final, so any code can read or reassign it.
     */
    public static OpManNFUtil nfutil = null;
    /**
     * Command codes range from 1001 to 1024 with gaps; 1009, 1015, 1016 and 1020 have no constant,
     * and processCommand switches on these values.
     */
    public static final int IS_ROUTER_AVAILABLE = 1001;
    public static final int GET_ALL_ROUTERS = 1002;
    public static final int GET_ALL_INTERFACES = 1003;
    public static final int GET_ROUTER_ID = 1004;
    public static final int GET_IPGROUPS_FOR_USER = 1005;
    public static final int GET_ALL_IP_GROUPS = 1006;
    public static final int ADD_USER = 1007;
    public static final int MODIFY_USER = 1008;
    public static final int DELETE_USER = 1010;
    public static final int ADD_MAIL_SERVER_SETTINGS = 1011;
    public static final int GET_SUPPORT_INFO_FILE = 1012;
    public static final int UPDATE_USER_SKIN = 1013;
    public static final int APPLY_LICENSE = 1014;
    public static final int GETSFLOWSWITCH = 1017;
    public static final int ENABLECBQOS = 1018;
    public static final int ENABLEBILLING = 1019;
    public static final int UPDATEPROXY = 1021;
    public static final int ADDV3 = 1022;
    public static final int DELETEV3 = 1023;
    public static final int UPDATE_V3 = 1024;

    /**
     * Only deleteUserFromNetFlow logs through this logger, and only at FINER level, so its trace
     * appears only when that level is enabled for "com.adventnet.npm".
     */
    private static Logger nfLogger = Logger.getLogger("com.adventnet.npm");

    public static OpManNFUtil getInstance() {
        if (nfutil == null) {
            nfutil = new OpManNFUtil();
        }
        return nfutil;
    }

    /**
     * A code that matches no case falls out of the switch, so nothing is written to the response.
     * DELETEV3 is the only case that reads a parameter here instead of inside its handler.
     */
    public void processCommand(int cmdID, HttpServletRequest rq,
            HttpServletResponse rs) {
        switch (cmdID) {
            case IS_ROUTER_AVAILABLE: {
                isRouterAvailable(cmdID, rq, rs);
                break;
            }
            case GET_ALL_ROUTERS: {
                getAllRouters(cmdID, rq, rs);
                break;
            }
            case GET_ALL_INTERFACES: {
                getAllInterfacesForRouter(cmdID, rq, rs);
                break;
            }
            case GET_ROUTER_ID: {
                getRouterInterfaceID(cmdID, rq, rs);
                break;
            }
            case GET_IPGROUPS_FOR_USER: {
                getAllIPGroupsForUser(cmdID, rq, rs);
                break;
            }
            case GET_ALL_IP_GROUPS: {
                getAllIPGroupsWithID(cmdID, rq, rs);
                break;
            }
            case ADD_USER: {
                addUser(cmdID, rq, rs);
                break;
            }
            case MODIFY_USER: {
                modifyUserIpGroupAssociation(cmdID, rq, rs);
                break;
            }
            case DELETE_USER: {
                deleteUserFromNetFlow(cmdID, rq, rs);
                break;
            }
            case ADD_MAIL_SERVER_SETTINGS: {
                addMailServerSettings(cmdID, rq, rs);
                break;
            }
           case GET_SUPPORT_INFO_FILE: {
                createSupportInformationFile(cmdID, rq, rs);
                break;
            }
            case UPDATE_USER_SKIN: {
                updateUserSkinPreference(cmdID, rq, rs);
                break;
            }
            case APPLY_LICENSE: {
                applyLicense(cmdID, rq, rs);
                break;
            }
            case GETSFLOWSWITCH: {
                getSFlowRouters(cmdID, rq, rs);
                break;
            }
            case ENABLECBQOS: {
                enableCBQoS(cmdID,rq,rs);
                break;
            }
            case ENABLEBILLING: {
                enableBilling(cmdID,rq,rs);
                break;
            }
            case UPDATEPROXY: {
                updateProxy(cmdID, rq, rs);
                break;
            }
            case ADDV3: {
                addV3(cmdID, rq, rs);
                break;
            }
            case DELETEV3: {
                String credName = rq.getParameter("credName");
                deleteV3(credName, rq, rs);
                break;
            }
            case UPDATE_V3: {
                updateV3(cmdID, rq, rs);
                break;
            }
        }
    }

    /**
     * Looks for a license file in two places relative to the working directory. If neither exists
     * it replies "result=false". If one is found it validates it, and on success installs it and
     * refreshes runtime state. The reply is "result=true" whenever a file was found and nothing
     * threw, even when validation failed. The method returns true on both normal branches and
     * false only after an exception.
     */
    public boolean applyLicense(int cmdID, HttpServletRequest request, HttpServletResponse response) {
        try {
            String licFilePath = ".." + File.separator + "license" + File.separator + "NetFlowLicense.xml";
            File f = new File(licFilePath);

            // Fallback location, two directories up instead of one; f is replaced so that the
            // exists check and registered_license_dir below both use whichever path was chosen.
            if (!f.exists()) {
                licFilePath = ".." + File.separator + ".." + File.separator + "temp_license" + File.separator + "register";
                f = new File(licFilePath);
            }

            if (f.exists()) {
                String locale = NetFlowUtil.Localevalue;
                Locale L = new Locale(locale);
                // The bundle is resolved for the locale string in NetFlowUtil.Localevalue. A
                // missing "Upgrade.Msg1" key, looked up only for type "T", throws
                // MissingResourceException, which reaches the outer catch and produces
                // "result=false".
                ResourceBundle rs = ResourceBundle.getBundle("resources/ApplicationResources", L);

                Wield w = Wield.getInstance();
                String licenseType = w.getUserType();
                String message = "";

                if (licenseType != null && licenseType.equals("T")) {
                    message = rs.getString("Upgrade.Msg1");
                } else if (licenseType != null && licenseType.equals("F")) {
                    message = "Now you are using the Free Edition. You can upgrade to the the licensed edition by providing proper license file.";
                } else if (licenseType != null && licenseType.equals("R") && (w.getLicenseTypeString().equals("Professional") || w.getLicenseTypeString().equals("Essential"))) {
                    message = "This is the registered version of NetFlow Analyzer.";
                }

                String productName = w.getProductName();
                String productVersion = w.getProductVersion();

                boolean producterror = false;
                boolean sent = false;
                String contentType = request.getContentType();
                Vector countdetails = new Vector();


                int size = 0;
                // server.home is passed both to doValidation and to copyLicenseFile, so both calls
                // work against the same base directory.
                String webapps_dir = System.getProperty("server.home");

                String registered_license_dir = f.toString();

                CMDClass cmd = new CMDClass();
                boolean success = false;

                Validation valid = Validation.getInstance();

                try {
                    // Takes the first entry of the user list read from the license path. An empty
                    // list makes elementAt(0) throw ArrayIndexOutOfBoundsException, which this
                    // catch turns into success = false instead of an error reply.
                    String user = (String) cmd.getUserList(registered_license_dir).elementAt(0);
                    LUtil.setISMP(true);
                    success = valid.doValidation(webapps_dir, user, registered_license_dir, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    success = false;
                    sent = false;
                }

                // These steps run only after validation succeeds and in this order: copy the file,
                // reload the interface XML, start the engine named by NetFlowUtil.nbaSessionName,
                // then refresh the license type. If a later step throws, the outer catch replies
                // "result=false" even though the file has already been copied.
                if (success) {
                    valid.copyLicenseFile(webapps_dir, registered_license_dir);
                    IfInfo.getIfInfoInstance().reloadXmlFile();
                    sent = true;
                    NbaServiceUtil.startNbaEngine(NetFlowUtil.nbaSessionName);
                    NetFlowUtil.getInstance().setLicenseType();
                }

                if (!productName.equals("AdventNet CalvoDex NetFlow Analyzer")) {
                    sent = false;
                }

                // Reached with or without successful validation, so the client cannot tell from
                // this reply whether the license was accepted.
                ServletOutputStream sOut = response.getOutputStream();
                sOut.println("result=true");
                sOut.close();

            } else {

                ServletOutputStream sOut = response.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ServletOutputStream sOut = response.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception ex) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Puts the chosen skin colour into the "theme" attribute of the caller's session, then
     * persists it for userName. getSession creates a session if none exists. Because the session
     * is updated first, a failure while persisting still leaves the new theme in the session while
     * the reply is "result=false".
     */
    public boolean updateUserSkinPreference(int cmdID, HttpServletRequest rq, HttpServletResponse rs) {
        try {
            String userName = rq.getParameter("userName");
            String skinColor = rq.getParameter("skinColor");

            HttpSession hs = rq.getSession();
            hs.setAttribute("theme", skinColor);
            NFACredentialHandler.updateUserSkinColor(userName, skinColor);

            ServletOutputStream sOut = rs.getOutputStream();
            sOut.println("result=true");
            sOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception ex) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Finds one user by FIRST_NAME equal to the userName parameter, with its login and account
     * ids, and then removes that user's records table by table. The order is user, login, account
     * and authorized roles; then the per-user role "IPGOf"+name and permission "IPGRoleOf"+name
     * (for "ops1" these are "IPGOfops1" and "IPGRoleOfops1"); then dashboards, dashboard mappings
     * and the time-zone row. Each delete is a separate call, so an exception part way through
     * leaves the earlier deletions in place and replies "result=false".
     */
    public boolean deleteUserFromNetFlow(int cmdID, HttpServletRequest rq, HttpServletResponse rs) {
        try {
            String userName = rq.getParameter("userName");
            Long userId = null;
            Long loginId = null;
            Long accountId = null;

            nfLogger.finer("NPM User Deletion : Going to delete user in NPM");

            SelectQuery sql = new SelectQueryImpl(new Table("AaaUser"));
            sql.addSelectColumn(new Column(null, "*"));
            // Joins AaaUser to AaaLogin on USER_ID and AaaLogin to AaaAccount on LOGIN_ID, so one
            // query returns the rows needed to collect all three ids.
            sql.addJoin(new Join("AaaUser", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
            sql.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
            sql.setCriteria(new Criteria(new Column("AaaUser", "FIRST_NAME"), userName, 0));

            nfLogger.finer("NPM User Deletion : Query for AaaAccountID >>>" + sql);

            DataObject dobj = DataAccess.get(sql);
            Iterator itr1 = dobj.getRows("AaaUser");
            // Only the first matching user row is used; if several users share the same
            // FIRST_NAME, the rest are not touched by the id-based deletes below.
            if (itr1.hasNext()) {
                Row userRow = (Row) itr1.next();
                userId = (Long) userRow.get("USER_ID");
                // The login row is looked up from the fetched DataObject through the user row, and
                // the account row through the login row, so the chain follows the joins declared
                // above.
                Row userRow2 = dobj.getRow("AaaLogin", userRow);
                loginId = (Long) userRow2.get("LOGIN_ID");
                Row userRow3 = dobj.getRow("AaaAccount", userRow2);
                accountId = (Long) userRow3.get("ACCOUNT_ID");
            }


            //Deleting all entries related to a user once the AccountID, LoginID, UserID has been found 
            Criteria criteria = new Criteria(new Column("AaaUser", "USER_ID"), userId, 0);
            DataAccess.delete(criteria);

            criteria = new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginId, 0);
            DataAccess.delete(criteria);

            criteria = new Criteria(new Column("AaaAccount", "ACCOUNT_ID"), accountId, 0);
            DataAccess.delete(criteria);

            criteria = new Criteria(new Column("AaaAuthorizedRole", "ACCOUNT_ID"), accountId, 0);
            DataAccess.delete(criteria);

            //To remove the IPGOfUser and IPGRoleOfUser entries in the respective tables
            criteria = new Criteria(new Column("AaaRole", "NAME"), "IPGOf" + userName, 0);
            DataAccess.delete(criteria);

            criteria = new Criteria(new Column("AaaPermission", "PERMISSION_NAME"), "IPGRoleOf" + userName, 0);
            DataAccess.delete(criteria);

            nfLogger.finer("NPM User Deletion : User related entries deleted. Now going to delete dashboard entries");

            // Selects mapping and dashboard columns together so the loop below can delete the
            // Dashboard rows themselves from the joined result.
            SelectQuery selectSql = new SelectQueryImpl(new Table("UserDashboardMap"));
            selectSql.addSelectColumn(new Column("UserDashboardMap","DASHBOARD_ID"));
            selectSql.addSelectColumn(new Column("UserDashboardMap","USER_ID"));
            selectSql.addSelectColumn(new Column("Dashboard","DASHBOARD_NAME"));
            selectSql.addSelectColumn(new Column("Dashboard","DASHBOARD_ID"));
            selectSql.addJoin(new Join("UserDashboardMap", "Dashboard", new String[]{"DASHBOARD_ID"}, new String[]{"DASHBOARD_ID"}, 2));
            // The user's own dashboards, excluding the default "NetworkSnapShot", "PRO PLUS" and "Top Stats" boards
            criteria = new Criteria(new Column("Dashboard","DASHBOARD_NAME"),"NetworkSnapShot",1);
            criteria = criteria.and(new Column("Dashboard","DASHBOARD_NAME"),"PRO PLUS",1);
            criteria = criteria.and(new Column("Dashboard","DASHBOARD_NAME"),"Top Stats",1);
            criteria = criteria.and(new Column("UserDashboardMap","USER_ID"), userId, 0);
            selectSql.setCriteria(criteria);

            nfLogger.finer("NPM User Deletion : Query for DashboardIDs >>>" + selectSql);

            DataObject filterDO = DataAccess.get(selectSql);
            // Iterates the Dashboard rows of the result, not the UserDashboardMap rows; the
            // mapping rows are cleared afterwards by USER_ID, which also removes the mappings to
            // the excluded default dashboards.
            Iterator dIDitr = filterDO.getRows("Dashboard");
            while (dIDitr.hasNext()) {
                Row dIDRow = (Row) dIDitr.next();
                nfLogger.finer("NPM User Deletion : Deleting Dashboard >>>" + dIDRow);
                DataAccess.delete(dIDRow); // deleting the user's dashboard
            }

            // Now deleting remaining IDs in UserDashboardMap table
            criteria = new Criteria(new Column("UserDashboardMap", "USER_ID"), userId, 0);
            nfLogger.finer("NPM User Deletion : User Dashboards deleted. Now criteria for deleting remaining IDs in UserDashboardMap >>>" + criteria);
            DataAccess.delete(criteria);

            // A row is built in memory with only NAME set and handed to DataAccess.delete, so the
            // time-zone entry is matched by user name rather than by the ids collected above.
            Row r2 = new Row("Users_TZone"); // No I18N
            r2.set("NAME", userName); // No I18N
            DataAccess.delete(r2); // deleting user time zone entry
            nfLogger.finer("NPM User Deletion : User Timezone entry deleted. <<<Finished>>>");

            ServletOutputStream sOut = rs.getOutputStream();
            sOut.println("result=true");
            sOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception t) {
            }
        }
        return false;
    }

    public boolean modifyUserIpGroupAssociation(int cmdID, HttpServletRequest rq, HttpServletResponse rs) {
        return true;

    }

    /**
     * Creates a user from the userName and userCategory parameters through
     * UserManagement.handleUserUpdateforOpMan. The plural categories "Administrators" and
     * "Operators" are matched case-insensitively and turned into singular group names, so
     * "operators" becomes "Operator"; any other value is passed on unchanged. A missing
     * userCategory throws NullPointerException here and produces "result=false".
     */
    public boolean addUser(int cmdID, HttpServletRequest rq, HttpServletResponse rs) {
        try {
            IPGroupBean ipBean = new IPGroupBean();
            UserGroupBean user = new UserGroupBean();

            UserManagement userMgmt = new UserManagement();

            String userName = rq.getParameter("userName");
            String userCategory = rq.getParameter("userCategory");

            LinkedHashMap rightIP = new LinkedHashMap();
            LinkedHashMap user1 = new LinkedHashMap();

            // mapping the plural category names to group names
            if (userCategory.equalsIgnoreCase("Administrators")) {
                userCategory = "Administrator";
            } else if (userCategory.equalsIgnoreCase("Operators")) {
                userCategory = "Operator";
            }

            user1.put("userName", userName);
            // The password is a random UUID string rather than a request parameter, so the new
            // account gets a generated password that is not returned in the reply.
            user1.put("passWord", UUID.randomUUID().toString());
            user1.put("group", userCategory);
            // The map has no typed structure; the keys and value types used here, including the
            // empty groupList and the empty groupListIP, are what handleUserUpdateforOpMan
            // receives.
            user1.put("addField", "true");
            user1.put("groupList", new LinkedHashMap());
            user1.put("groupListIP", rightIP);

            // The inner catch only prints and rethrows, so the failure still reaches the outer
            // catch, which writes "result=false".
            try {
                userMgmt.handleUserUpdateforOpMan(user1);
            } catch (Exception ee) {
                ee.printStackTrace();
                throw ee;
            }

            ServletOutputStream sOut = null;
            sOut = rs.getOutputStream();
            sOut.println("result=true");
            sOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception t) {
            }
        }
        return false;
    }

    public void getRouterInterfaceID(int cmdID, HttpServletRequest rq,
            HttpServletResponse rs) {
        String routerID = "";
        ServletOutputStream sOut = null;

        try {
            String routerIP = rq.getParameter("routerIP");
            int ifIndex = Integer.parseInt(rq.getParameter("ifIndex"));
            int interfaceID = ProfileQueryUtil.getInstance()
                    .getRouterInterfaceID(routerIP, ifIndex);
            sOut = rs.getOutputStream();
            if (interfaceID == -1) {
                sOut.println("result=false");
            } else {
                sOut.println("result=true&interfaceID=" + String.valueOf(interfaceID));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sOut.println("result=false");
            } catch (Exception t) {
            }
        } finally {
            try {
                sOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers with ROUTER_FOUND or ROUTER_NOT_FOUND. A missing routerIP counts as not found
     * without a lookup, and an exception produces "result=false", which is a different word set
     * from the normal replies.
     */
    public void isRouterAvailable(int cmdID, HttpServletRequest rq,
            HttpServletResponse rs) {
        String routerIP = "";
        ServletOutputStream sOut = null;
        try {
            sOut = rs.getOutputStream();
            if (rq.getParameter("routerIP") == null) {
                sOut.println("result=ROUTER_NOT_FOUND");
                sOut.close();
                return;
            } else {
                routerIP = rq.getParameter("routerIP");
                if (ProfileQueryUtil.getInstance().isRouterPresent(routerIP)) {
                    sOut.println("result=ROUTER_FOUND");
                } else {
                    sOut.println("result=ROUTER_NOT_FOUND");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sOut.println("result=false");
            } catch (Exception t) {
            }
        } finally {
            try {
                sOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Lists the interfaces of a router as one comma-separated string built from each element's
     * toString. For example, a list of a, b and c gives
     * "result=true&interfaceCount=3&interfaceList=a,b,c". An empty list gives "result=false", and
     * a missing routerIP gives ROUTER_NOT_FOUND.
     */
    public void getAllInterfacesForRouter(int cmdID, HttpServletRequest rq,
            HttpServletResponse rs) {
        String routerIP = "";
        StringBuffer sbf = new StringBuffer();
        ArrayList intfList = null;
        int size = 0;
        ServletOutputStream sOut = null;

        try {
            sOut = rs.getOutputStream();
            if (rq.getParameter("routerIP") == null) {
                sOut.println("result=ROUTER_NOT_FOUND");
                sOut.close();
                return;
            } else {
                routerIP = rq.getParameter("routerIP");
                intfList = ProfileQueryUtil.getInstance()
                        .getInterfaceList(routerIP);
                size = intfList.size();
                // The first element is appended without a separator, and the loop starting at
                // index 1 puts a comma before each later one, so there is never a leading or
                // trailing comma.
                if (intfList.size() > 0) {
                    sbf.append(intfList.get(0).toString());
                }
                for (int i = 1; i < size; i++) {
                    sbf.append(",");
                    sbf.append(intfList.get(i).toString());
                }
                if (size == 0) {
                    sOut.println("result=false");
                } else {
                    sOut.println("result=true&interfaceCount=" + size + "&interfaceList=" + sbf.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sOut.println("result=false");
            } catch (Exception t) {
            }
        } finally {
            try {
                sOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the byte array from ThirdPartyUtil.setRouterId(-1) as the raw response body, not as a
     * key=value line. On failure nothing is written, so the client receives an empty body instead
     * of "result=false".
     */
    public void getAllRouters(int cmdID, HttpServletRequest rq,
            HttpServletResponse rs) {
        BufferedOutputStream sOut = null;
        try {
            byte[] responseXml = ThirdPartyUtil.getInstance().setRouterId(new Integer(-1));
            int len = responseXml.length;

            sOut = new BufferedOutputStream(rs.getOutputStream());

            // The content length is set to the byte count before any body is written, because
            // servlet headers must be set before the response is committed; the header therefore
            // matches the bytes sent.
            rs.setContentLength(len);
            sOut.write(responseXml);

            sOut.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {

                if (sOut != null) {
                    sOut.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }

    }

    /**
     * Replies with every IP group from NetFlowDOBean, each formatted as [id=name] and joined by
     * commas. For example, groups 5 "Lab" and 9 "WAN" give
     * "result=true&ipgroupList=[5=Lab],[9=WAN]". An empty list gives just "result=false".
     */
    public void getAllIPGroupsForUser(int cmdID, HttpServletRequest rq,
            HttpServletResponse rs) {
        try {
            String userName = rq.getParameter("userName");
            Vector ipGrpList = NetFlowDOBean.getInstance().getIPGroupNames();
            StringBuffer ipGroupNames = new StringBuffer();
            int length = ipGrpList.size();
            boolean result = false;

            if (length > 0) {
                result = true;
                ipGroupNames.append("result=" + String.valueOf(result) + "&ipgroupList=");
                IPGroupBean ib = (IPGroupBean) ipGrpList.elementAt(0);
                ipGroupNames.append("[" + String.valueOf(ib.getID()) + "="
                        + ib.getName() + "]");
            } else {
                result = false;
                ipGroupNames.append("result=" + String.valueOf(result));
            }

            // Starts at index 1 because element 0 was already appended above; with length 0 or 1
            // the loop body never runs.
            for (int i = 1; i < length; i++) {
                IPGroupBean ib = (IPGroupBean) ipGrpList.elementAt(i);
                ipGroupNames.append(",");
                ipGroupNames.append("[" + String.valueOf(ib.getID()) + "="
                        + ib.getName() + "]");
            }
            ServletOutputStream sOut = rs.getOutputStream();
            sOut.println(ipGroupNames.toString());
            sOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception t) {
            }
        }

    }

    /**
     * Builds the same reply from the same NetFlowDOBean list and in the same [id=name] format as
     * getAllIPGroupsForUser, without reading any request parameter.
     */
    public void getAllIPGroupsWithID(int cmdID, HttpServletRequest rq,
            HttpServletResponse rs) {
        try {
            Vector ipGrpList = NetFlowDOBean.getInstance().getIPGroupNames();
            int length = ipGrpList.size();
            boolean result = false;

            StringBuffer ipGroupNames = new StringBuffer();
            if (length > 0) {
                result = true;
                ipGroupNames.append("result=" + String.valueOf(result) + "&ipgroupList=");
                IPGroupBean ib = (IPGroupBean) ipGrpList.elementAt(0);
                ipGroupNames.append("[" + String.valueOf(ib.getID()) + "="
                        + ib.getName() + "]");
            } else {
                result = false;
                ipGroupNames.append("result=" + String.valueOf(result));
            }

            for (int i = 1; i < length; i++) {
                IPGroupBean ib = (IPGroupBean) ipGrpList.elementAt(i);
                ipGroupNames.append(",");
                ipGroupNames.append("[" + String.valueOf(ib.getID()) + "="
                        + ib.getName() + "]");
            }
            ServletOutputStream sOut = rs.getOutputStream();
            sOut.println(ipGroupNames.toString());
            sOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Builds a support zip and replies with its path. Unlike the other handlers, the reply
     * separates fields with ';', as in "result=true;fileName=" followed by the value returned by
     * createSupportZip.
     */
    public String createSupportInformationFile(int cmdID, HttpServletRequest rq,
            HttpServletResponse rs) {
        String zipEntry = "";

        try {
            String fileName = SupportZipUtil.getFileName();
            // The zip is created under the parent of the working directory; with a working
            // directory of /opt/app/bin the base passed to createSupportZip is /opt/app.
            File nfaHome = new File(System.getProperty("user.dir"));
            String downloadFile = SupportZipUtil.createSupportZip(nfaHome.getParent(), fileName);
            String result = "result=true;fileName=" + downloadFile;
            ServletOutputStream sOut = rs.getOutputStream();
            sOut.println(result);
            sOut.close();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return zipEntry;
    }

    /**
     * Replaces the stored mail server settings with the request's values and reloads them. The
     * order is: delete every MailServerSettings row, write the new values through
     * RunTime.updateRunTime, then reload the settings cache so it reflects the new row. The delete
     * is not undone by this method if updateRunTime or the reload throws, and in that case the
     * reply is "result=false".
     */
    public void addMailServerSettings(int cmdID, HttpServletRequest rq,
            HttpServletResponse rs) {
        Connection conn = null;
        Statement stmt = null;
        try {
            String host = rq.getParameter("mailHost");
            String port = rq.getParameter("port");
            String auth = rq.getParameter("isAuth");
            String userName = rq.getParameter("userName");
            String passwd = rq.getParameter("passwd");
            String emailID = rq.getParameter("emailID");
            String frmemailID = rq.getParameter("fromemailid");
            String sslEnabled = rq.getParameter("sslenabled");
            String encryptProtocol = "none";

            // Only "on" in any letter case selects "ssl"; any other value selects "none". A
            // missing sslenabled parameter throws NullPointerException here.
            if (sslEnabled.equalsIgnoreCase("on")) {
                encryptProtocol = "ssl";
            }

            // Hashtable rejects null values, so a missing host, port, isAuth, userName, passwd,
            // emailID or fromemailid parameter makes put throw NullPointerException, and the
            // handler replies "result=false" before any database change.
            Hashtable ht = new Hashtable();
            ht.put("mailserv", host);
            ht.put("mailport", port);
            ht.put("username", userName);
            ht.put("password", passwd);
            ht.put("auth", auth);
            ht.put("emailid", emailID);
            ht.put("fromAddr", frmemailID);
            ht.put("encryptProtocol",encryptProtocol);

            RunTime rt = new RunTime();
            ServletOutputStream sOut = rs.getOutputStream();

            // The statement and connection opened here are released in the finally block below,
            // whether or not the update succeeds.
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();

            String query = "delete from MailServerSettings";
            stmt.executeUpdate(query);

            rt.updateRunTime(ht, "mail");
            MailServerSettings.getInstance().loadMailServerSettings();
            sOut.println("result=true");
            sOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception ee) {
            }
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reports whether any NetFlow_Router row for the given IP has FLOW_TYPE "1". The IP is bound
     * as a parameter of a prepared statement. A row with a null FLOW_TYPE throws
     * NullPointerException in equalsIgnoreCase and ends in the outer catch.
     */
    public void getSFlowRouters(int cmdID, HttpServletRequest rq, HttpServletResponse rs) {

        String ipaddress = rq.getParameter("ipaddress");
        PreparedStatement psStmt = null;
        ResultSet rs1 = null;
        Connection conn = null;
        String flowType;
        try {

            String query = "select FLOW_TYPE from NetFlow_Router where ROUTER_IP=?";
            conn = RelationalAPI.getInstance().getConnection();
            psStmt = conn.prepareStatement(query);
            psStmt.setString(1, ipaddress);
            rs1 = psStmt.executeQuery();
            // replied records that a true reply was sent. The false reply after the loop is
            // written only when no row had type "1", which covers both no rows at all and rows
            // with other types.
            boolean replied = false;

            while (rs1.next()) {
                flowType = rs1.getString(1);
                if (flowType.equalsIgnoreCase("1")) {
                    replied = true;
                    try {
                        ServletOutputStream sOut = rs.getOutputStream();
                        sOut.println("result=true");
                        sOut.close();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
            if (!replied) {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            try {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception t) {
            }
        } finally {
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (psStmt != null) {
                    psStmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static handler that passes the raw enableCBQoS parameter value to
     * NetFlowUtil.setVariableforCBQoS without checking it. The reply is "cbqos=applied" when the
     * parameter is present and "cbqos=notapplied" when it is absent or any step throws. The stream
     * is closed only in the finally block.
     */
    public static void enableCBQoS(int cmdID, HttpServletRequest rq, HttpServletResponse rs) {
        ServletOutputStream sOut = null;
        try {

            sOut = rs.getOutputStream();

            String enableCBQoS = rq.getParameter("enableCBQoS");

            if (enableCBQoS != null) {
                NetFlowUtil.getInstance().setVariableforCBQoS(enableCBQoS);

                try {
                    sOut.println("cbqos=applied");
                } catch (Exception se) {
                    se.printStackTrace();
                }

            } else {
                try {
                    sOut.println("cbqos=notapplied");
                } catch (Exception se) {
                    se.printStackTrace();
                }

            }

        } catch (Exception ee) {
            try {
                sOut = rs.getOutputStream();
                sOut.println("cbqos=notapplied");
            } catch (Exception se) {
                se.printStackTrace();
            }

            System.out.println("CBQoS is not enabled in NetFlow");
            ee.printStackTrace();

        } finally {

            try {

                if (sOut != null) {
                    sOut.close();
                }
            } catch (Exception e) {
                System.out.println("Could not close the stream opened for CBQoS");
                e.printStackTrace();
            }

        }

    }

    /**
     * Same shape as enableCBQoS, but for billing. The raw enableBilling value goes to
     * setVariableforBilling; the reply is "billing=applied" when the parameter is present and
     * "billing=notapplied" when it is absent or a step throws.
     */
    public static void enableBilling(int cmdID, HttpServletRequest rq, HttpServletResponse rs) {
        ServletOutputStream sOut = null;
        try {

            sOut = rs.getOutputStream();

            String enableBilling = rq.getParameter("enableBilling");

            if (enableBilling != null) {
                NetFlowUtil.getInstance().setVariableforBilling(enableBilling);

                try {
                    sOut.println("billing=applied");
                } catch (Exception se) {
                    se.printStackTrace();
                }

            } else {

                sOut.println("billing=notapplied");

            }

        } catch (Exception ee) {
            try {
                sOut = rs.getOutputStream();
                sOut.println("billing=notapplied");
            } catch (Exception se) {
                se.printStackTrace();
            }

            System.out.println("Billing is not enabled in NetFlow");
            ee.printStackTrace();

        } finally {

            try {
                if (sOut != null) {
                    sOut.close();
                }
            } catch (Exception e) {
                System.out.println("Could not close the stream opened for Billing");
                e.printStackTrace();
            }

        }


    }

    /**
     * Reloads the proxy settings through the MailServerSettings singleton and replies
     * "result=true"; the value of the loadProxy parameter does not affect what happens.
     */
    public void updateProxy(int cmdID, HttpServletRequest rq, HttpServletResponse rs) {
        String proxyStatus = rq.getParameter("loadProxy");
        try {
            MailServerSettings.getInstance().loadProxySettings();
            ServletOutputStream sOut = rs.getOutputStream();
            sOut.println("result=true");
            sOut.close();

        } catch (Exception ee) {
            ee.printStackTrace();
            try {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception t) {
            }
        }
    }

    /**
     * For a null or empty task it returns null. For "loadUserDetails" it loads users through
     * NFACredentialHandler and returns the task. For any other task it maps the task to an action
     * name and sends a GET to NPMRequestHandler, then returns null. An unrecognised task leaves
     * action empty, so the URL ends in "action=". Exceptions are printed and also lead to null, so
     * only the user-loading branch returns non-null.
     */
    public String loadOpMDetails(String task, HttpServletRequest request) {
        String action = "";
        if ((task != null) && (!task.equals(""))) {
            try {
                if (!task.equalsIgnoreCase("loadUserDetails")) {
                    if (task.equalsIgnoreCase("loadMailSettings")) {
                        action = "loadMail";
                    } else if (task.equalsIgnoreCase("loadProxySettings")) {
                        action = "loadProxySettings";
                    } else if (task.equalsIgnoreCase("loadAddOnDetails")) {
                        action = "loadAddOn";
                    } else if (task.equalsIgnoreCase("loadSnmpV3Details")) {
                        action = "loadV3Credentials";
                    }
                    // The port comes from the WEBSERVER_PORT property. If it is missing,
                    // Integer.parseInt(null) throws NumberFormatException, which is caught and
                    // yields null.
                    Properties opManPorts = NfToOpManPortUpdate.getInstance().getOpManagerPortValues();
                    String url1 = "/unauthenticatedservlets/NPMRequestHandler";
                    StringBuffer url = new StringBuffer(url1);
                    url.append("?");
                    url.append("action=" + action);

                    // Asks OpManager's request handler to push the requested details
                    URL url2 = new URL(CommonUtil.getOpmProtocol(), request.getServerName(), Integer.parseInt(opManPorts.getProperty("WEBSERVER_PORT")), url.toString());
                    // The host is the server name of the incoming request and the protocol comes
                    // from CommonUtil.getOpmProtocol. For example, task "loadMailSettings" with
                    // server name host1 and port 8060 targets
                    // host1:8060/unauthenticatedservlets/NPMRequestHandler?action=loadMail.
                    HttpURLConnection hc = (HttpURLConnection) url2.openConnection();
                    try {
                        // Opening the input stream is what sends the request. The body is closed
                        // unread, and an HTTP error status makes getInputStream throw IOException,
                        // which ends in the outer catch. disconnect runs in the finally block
                        // either way.
                        hc.getInputStream().close();
                    } finally {
                        hc.disconnect();
                    }
                    return null;

                } else {
                    NFACredentialHandler.getInstance().addUserfromOpManager();
                    return task;
                }

            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Collects the eight SNMPv3 fields into a Vector in a fixed order: name, description, user
     * name, context name, auth protocol, auth password, privacy protocol, privacy password. That
     * Vector is passed to loadV3Data together with cred.txt under server.home. The Vector has no
     * keys, so position alone identifies each value. Missing parameters go in as null, because
     * Vector accepts null elements.
     */
    private void addV3(int cmdID, HttpServletRequest rq, HttpServletResponse rs) {
        try {
            // If server.home is unset, string concatenation turns the null into the text "null",
            // giving a path relative to the working directory.
            File file = new File(System.getProperty("server.home") + File.separator + "cred.txt");
            String credName = rq.getParameter("credName");
            String credDesc = rq.getParameter("credDesc");
            String username = rq.getParameter("username");
            String contextName = rq.getParameter("contextName");
            String authProt = rq.getParameter("authProt");
            String authPass = rq.getParameter("authPass");
            String privProt = rq.getParameter("privProt");
            String privPass = rq.getParameter("privPass");
            Vector creds = new Vector();
            creds.add(credName);
            creds.add(credDesc);
            creds.add(username);
            creds.add(contextName);
            creds.add(authProt);
            creds.add(authPass);
            creds.add(privProt);
            creds.add(privPass);

            NfToOpManPortUpdate.getInstance().loadV3Data(file, creds);
            ServletOutputStream sOut = rs.getOutputStream();
            sOut.println("result=true");
            sOut.close();
        } catch (Exception ee) {
            ee.printStackTrace();
            try {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * credName arrives from processCommand and is passed through unchecked, so a missing parameter
     * reaches deleteV3Credential as null.
     */
    private void deleteV3(String credName, HttpServletRequest rq, HttpServletResponse rs) {
        try {
            NfToOpManPortUpdate.getInstance().deleteV3Credential(credName);
            ServletOutputStream sOut = rs.getOutputStream();
            sOut.println("result=true");
            sOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception ee) {
            }
        }

    }

    /**
     * Builds the credential Vector in the same eight-field order as addV3, because
     * updateV3Credential receives the values by position. Unlike addV3, no credential file is
     * passed.
     */
    private void updateV3(int cmdID, HttpServletRequest rq, HttpServletResponse rs) {
        try {
            String credName = rq.getParameter("credName");
            String credDesc = rq.getParameter("credDesc");
            String username = rq.getParameter("username");
            String contextName = rq.getParameter("contextName");
            String authProt = rq.getParameter("authProt");
            String authPass = rq.getParameter("authPass");
            String privProt = rq.getParameter("privProt");
            String privPass = rq.getParameter("privPass");
            Vector creds = new Vector();
            creds.add(credName);
            creds.add(credDesc);
            creds.add(username);
            creds.add(contextName);
            creds.add(authProt);
            creds.add(authPass);
            creds.add(privProt);
            creds.add(privPass);

            NfToOpManPortUpdate.getInstance().updateV3Credential(creds);
            ServletOutputStream sOut = rs.getOutputStream();
            sOut.println("result=true");
            sOut.close();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                ServletOutputStream sOut = rs.getOutputStream();
                sOut.println("result=false");
                sOut.close();
            } catch (Exception ee) {
            }
        }
    }
}
