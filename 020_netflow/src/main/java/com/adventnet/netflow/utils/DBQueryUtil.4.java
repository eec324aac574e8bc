package com.adventnet.netflow.utils;

import com.adventnet.netflow.beans.PolicyBean;
import com.adventnet.netflow.beans.QosClassBean;
import com.adventnet.netflow.beans.QosDataSet;
import com.adventnet.netflow.vectorwise.VWEngine;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Query helpers that open a connection per call and close it before returning. Errors are logged
 * or printed and swallowed, so a caller gets whatever rows were read before the failure, and
 * cannot tell an empty result from a failed one.
 */
public class DBQueryUtil
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    
	//return a hashtable with two cols in the result as key and value pair
	public Hashtable execForTwoCols(final String qry, final LinkedList whereCri) {
        // Hashtable rejects null keys and values, so a null in either column throws inside the
        // loop and ends the read early. For a repeated first column, the last row wins.
        final Hashtable hash = new Hashtable();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                final String temp1 = rs.getString(1);
                final String temp2 = rs.getString(2);
                hash.put(temp1, temp2);
            }
        }
        catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            // One try covers all three closes, so if one close throws, the ones after it are
            // skipped.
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
            }
            catch (Exception ee) {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return hash;
    }
    
    /**
     * Reads from the default connection, not the VWEngine one.
     */
    public ArrayList execForTwoColumns(final String qry, final LinkedList whereCri) {
        return this.execForTwoColumns(qry, whereCri, false);
    }
    
    /**
     * Unlike execForTwoCols, this keeps row order, duplicates and null values. Each row becomes a
     * two-element list.
     */
    public ArrayList execForTwoColumns(final String qry, final LinkedList whereCri, final boolean isVWDB) {
        final ArrayList aList = new ArrayList();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = (!isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection());
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                final ArrayList tempArr = new ArrayList();
                tempArr.add(rs.getString(1));
                tempArr.add(rs.getString(2));
                aList.add(tempArr);
            }
        }
        catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return aList;
    }
    
    /**
     * Reads from the default connection, not the VWEngine one.
     */
    public Vector execQryForThreeCols(final String qry, final LinkedList whereCri) {
        return this.execQryForThreeCols(qry, false, whereCri);
    }
    
    public Vector execQryForThreeCols(final String qry, final boolean isVWDB, final LinkedList whereCri) {
        final Vector toRet = new Vector();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = (!isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection());
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                final String temp1 = rs.getString(1);
                final String temp2 = rs.getString(2);
                final String temp3 = rs.getString(3);
                final ArrayList tempArr = new ArrayList();
                tempArr.add(temp1);
                tempArr.add(temp2);
                tempArr.add(temp3);
                toRet.add(tempArr);
            }
        }
        catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return toRet;
    }
     
    /**
     * Runs qry with no bind values, so it must contain no placeholders.
     */
    public Hashtable executeForRouterIntName(final String qry) {
        final Hashtable hash = new Hashtable();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(qry);
            rs = stmt.executeQuery();
            while (rs.next()) {
                final String temp1 = rs.getString(1);
                final String temp2 = rs.getString(2);
                final String temp3 = rs.getString(3);
                // Joins columns 2 and 3, e.g. "eth0" and "12" give "eth0(12)". A null column is
                // appended as the text "null". Column 1 must be non-null, or Hashtable throws.
                final String temp = temp2 + "(" + temp3 + ")";
                hash.put(temp1, temp);
            }
        }
        catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return hash;
    }
    
    /**
     * The first true flag decides the source, checked in this order: interfaceGroup, ipGroup,
     * accessPoint, accessPointGroup, ssidGroup, then interfaces. A single id of "-1" means
     * everything is selected; only a message key is returned and no query runs.
     */
    public Map getName(final String[] deviceIds, final boolean interfaceGroup, final boolean ipGroup, final boolean accessPoint, final boolean accessPointGroup, final boolean ssidGroup) {
        boolean isAllDeviceSelected = false;
        // A null array throws here. An empty array is not treated as "all".
        if (deviceIds.length == 1 && deviceIds[0].equals("-1")) {
            isAllDeviceSelected = true;
        }
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        final Map deviceDetails = new HashMap();
        final ArrayList deviceList = new ArrayList();
        final StringBuilder qryStr = new StringBuilder();
        final StringBuilder nameStr = new StringBuilder();
        if (interfaceGroup) {
            if (isAllDeviceSelected) {
                deviceDetails.put("deviceString", "nfa.alarm.allintfgrp");
                deviceDetails.put("allDeviceSelected", true);
                return deviceDetails;
            }
            qryStr.append("select BUSS_ID, BUSS_NAME from BusinessView where BUSS_ID in ");
        }
        else if (ipGroup) {
            if (isAllDeviceSelected) {
                deviceDetails.put("deviceString", "nfa.alarm.allipgrp");
                deviceDetails.put("allDeviceSelected", true);
                return deviceDetails;
            }
            qryStr.append("select IP_GROUP_ID, IP_GROUP_NAME from IPGroups where IP_GROUP_ID in ");
        }
        else {
            if (accessPoint) {
                if (isAllDeviceSelected) {
                    deviceDetails.put("deviceString", "nfa.alarm.allapmac");
                    deviceDetails.put("allDeviceSelected", true);
                    return deviceDetails;
                }
                return getWlcDetails(deviceIds);
            }
            else {
                if (accessPointGroup) {
                    if (isAllDeviceSelected) {
                        deviceDetails.put("deviceString", "webclient.nfa.schedule.APGroup.selectmsg");
                        deviceDetails.put("allDeviceSelected", true);
                        return deviceDetails;
                    }
                    qryStr.append("select APG_ID, APG_NAME from AccessPointGroupInfo where APG_ID in ");
                }
                else {
                    if (!ssidGroup) {
                        if (isAllDeviceSelected) {
                            deviceDetails.put("deviceString", "nfa.alarm.allintf");
                            deviceDetails.put("allDeviceSelected", true);
                            return deviceDetails;
                        }
                        return getInterfaceDetails(deviceIds);
                    }
                    if (isAllDeviceSelected) {
                        deviceDetails.put("deviceString", "webclient.nfa.schedule.SSIDGroup.selectmsg");
                        deviceDetails.put("allDeviceSelected", true);
                        return deviceDetails;
                    }
                    qryStr.append("select SSID_GROUP_ID, SSID_GROUP_NAME from SSIDGroupInfo where SSID_GROUP_ID in ");
                }
            }
        }
        qryStr.append(" ( ");
        final LinkedList whereCri = new LinkedList();
        // The ids are parsed outside the try, so a non-numeric id throws to the caller.
        this.getDeviceIdStr(qryStr, deviceIds, whereCri);
        qryStr.append(" ) ");
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(qryStr.toString());
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Only the name column is used. Names are joined as "A, B, ", and the trailing ",
                // " is cut below.
                nameStr.append(rs.getString(2)).append(", ");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // With no rows, or when the query failed, the map stays empty: no deviceString and no
        // isGroup.
        if (nameStr.length() > 2) {
            nameStr.setLength(nameStr.length() - 2);
            deviceDetails.put("deviceString", nameStr.toString());
            deviceDetails.put("isGroup", true);
        }
        return deviceDetails;
    }
    
    // appends one "?" placeholder per id, collects the ids as bind values and drops the trailing comma
    public void getDeviceIdStr(final StringBuilder qry, final String[] deviceIds, final LinkedList whereCri) {
        for (final String deviceId : deviceIds) {
            // Integer.parseInt throws NumberFormatException for a non-numeric id.
            whereCri.add(Integer.parseInt(deviceId));
            qry.append("? ,");
        }
        // Expects at least one id. This removes the last comma anywhere in qry, so with no ids a
        // comma earlier in the query would be removed.
        qry.deleteCharAt(qry.lastIndexOf(","));
    }
    
    /**
     * Returns at most limit entries, keyed by column 1, each holding columns 1 to 7 as strings.
     */
    public Hashtable getTrafficForAS(final String query, final boolean allrouters, int limit, final LinkedList whereCri) {
        final Hashtable hash = new Hashtable();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            // rs.next() runs before the limit test, so one extra row is advanced when the limit is
            // reached. A limit of 0 or less yields an empty table.
            while (rs.next() && limit > 0) {
                // Nulls in columns 2 and 5 become "0"; the other columns stay as read.
                final String[] timVal = { rs.getString(1), (rs.getString(2) != null) ? rs.getString(2) : "0", rs.getString(3), rs.getString(4), (rs.getString(5) != null) ? rs.getString(5) : "0", rs.getString(6), rs.getString(7) };
                // A repeated key replaces the earlier entry but still uses up the limit, so fewer
                // than limit entries can come back.
                hash.put(rs.getString(1), timVal);
                --limit;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return hash;
    }
    
    /**
     * Rows must give policy, class, parent class, parent policy, time, pre, post and dropped in
     * columns 1 to 8. Column 9 holds an interval, read only when selectedTab is 3. Returns null if
     * the failure happens before the maps are created.
     */
    public Map executeCBQosQuery(final String query, final int selectedTab, final boolean singleClass, final LinkedList whereCri) {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        Map<String, PolicyBean> policyHash = null;
        Map<String, PolicyBean> childPolicyHash = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            PolicyBean parentPolicyBean = null;
            policyHash = new HashMap<String, PolicyBean>();
            childPolicyHash = new HashMap<String, PolicyBean>();
            while (rs.next()) {
                final String policyName = rs.getString(1);
                final String className = rs.getString(2);
                final String parentClassName = rs.getString(3);
                final String parentPolicyName = rs.getString(4);
                PolicyBean policyBean = null;
                // A parent policy that is null, contains "null" or is ignored via singleClass
                // makes a top-level policy keyed by its name. Otherwise it is a child keyed by
                // parentPolicy_parentClass_policy, so the same child name under different parents
                // stays separate.
                if (parentPolicyName == null || parentPolicyName.indexOf("null") != -1 || singleClass) {
                    policyBean = policyHash.get(policyName);
                    if (policyBean == null) {
                        policyBean = new PolicyBean();
                        policyBean.setType(selectedTab);
                        policyBean.setName(policyName);
                        policyBean.updateStatus(true);
                        policyHash.put(policyName, policyBean);
                        // Only a newly created top-level policy becomes the parent. Children are
                        // attached to whichever top-level policy was created most recently.
                        parentPolicyBean = policyBean;
                    }
                }
                else {
                    final String tempPolicy = parentPolicyName + "_" + parentClassName + "_" + policyName;
                    policyBean = childPolicyHash.get(tempPolicy);
                    if (policyBean == null) {
                        policyBean = new PolicyBean();
                        policyBean.setType(selectedTab);
                        policyBean.setName(policyName);
                        policyBean.updateStatus(false);
                        policyBean.setParentClassName(parentClassName);
                        policyBean.setParentPolicyName(parentPolicyName);
                        childPolicyHash.put(tempPolicy, policyBean);
                    }
                }
                final Map<String, QosClassBean> classMap = policyBean.getClassHash();
                QosClassBean qosClassBean = classMap.get(className);
                if (qosClassBean == null) {
                    qosClassBean = new QosClassBean();
                    qosClassBean.setName(className);
                    qosClassBean.setParentClassName(parentClassName);
                    classMap.put(className, qosClassBean);
                }
                final Map<Timestamp, QosDataSet> dataHash = qosClassBean.getDataSet();
                final Timestamp collTime = rs.getTimestamp(5);
                final QosDataSet dataSet = new QosDataSet();
                long pre = rs.getLong(6);
                long post = rs.getLong(7);
                // Only post is clamped to zero; pre and dropped keep negative values.
                if (post < 0L) {
                    post = 0L;
                }
                long dropped = rs.getLong(8);
                // Each sample stores the raw values, before any scaling by the interval below.
                dataSet.setCollectionTime(collTime);
                dataSet.setPre(pre);
                dataSet.setPost(post);
                dataSet.setDropped(dropped);
                // With tab 3 only the running totals are scaled, e.g. pre 100 with interval 300
                // adds 30000 to the totals while the sample keeps 100.
                if (selectedTab == 3) {
                    final long collInterval = rs.getLong(9);
                    pre *= collInterval;
                    post *= collInterval;
                    dropped *= collInterval;
                }
                qosClassBean.addPre(pre);
                qosClassBean.addPost(post);
                qosClassBean.addDropped(dropped);
                policyBean.addPre(pre);
                policyBean.addPost(post);
                policyBean.addDropped(dropped);
                // Samples are keyed by collection time, so a repeated timestamp replaces the
                // stored sample, although its values were already added to the totals.
                dataHash.put(collTime, dataSet);
                if (parentPolicyBean != null && policyHash.size() > 0 && childPolicyHash.size() > 0) {
                    nfLogger.finer("setting policy for::" + parentPolicyBean.getName());
                    parentPolicyBean.setChildStatus(true);
                    // The shared child map is set on the current parent every row, so it holds
                    // children from all parents, not only this one.
                    parentPolicyBean.setChildPolicy(childPolicyHash);
                }
            }
        }
        catch (Exception e) {
            nfLogger.info("error caught in exe CBQOS class qry");
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                nfLogger.info("CBQos Exe qry finally block er : " + ee);
            }
        }
        nfLogger.finer("PolicyHash :" + policyHash);
        return policyHash;
    }
    
}
