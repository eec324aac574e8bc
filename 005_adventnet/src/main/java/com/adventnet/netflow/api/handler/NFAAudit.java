/*
 * Records an audited operation in two places: an INFO log line and a row inserted through
 * DBQueryUtil. The three public methods differ only in how they build the message and where the
 * user and address come from; each gets its text through getText, then calls add.
 */
package com.adventnet.netflow.api.handler;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The audit trail of configuration changes made through the API and the sensor servlet: one
 * NFA_AuditTrail row per operation (operation key, resource, message, user, address, time).
 */
public class NFAAudit {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
    /**
     * Created on the first getInstance call; the synchronized method keeps two concurrent first
     * callers from making two instances.
     */
    private static NFAAudit audit = null;
    private ResourceBundle bundle = null;

    public static synchronized NFAAudit getInstance() {
        if (audit == null) {
            audit = new NFAAudit();
        }
        return audit;
    }

    /** msgKey's text followed by details. */
    public void addToauditDB(String operationID, long resourceID, String msgKey, String details, HttpServletRequest request) {
        // With null args the text is used as it is, so any {0} in it stays literal. Details "r1"
        // give "<text> : r1"; null or empty details add nothing.
        String message = getText(msgKey, null);
        if (details != null && details.length() > 0) {
            message = message + " : " + details;
        }
        // Without a request the user and address are null, which add stores as empty strings.
        add(operationID, resourceID, message, request == null ? null : request.getRemoteUser(), request == null ? null : request.getRemoteAddr());
    }

    /** msgKey's text with args put in its {0}, {1} ... */
    public void addToauditDB(String operationID, long resourceID, String msgKey, Object[] args, HttpServletRequest request) {
        add(operationID, resourceID, getText(msgKey, args), request == null ? null : request.getRemoteUser(), request == null ? null : request.getRemoteAddr());
    }

    /** From a servlet a device calls: the device (resourceName) and its address stand for the user. */
    public void addServletAudit(String operationID, long resourceID, String msgKey, Object[] args, HttpServletRequest request, String resourceName, String ipAddress) {
        // The device name fills USER_NAME and ipAddress fills IP_ADDRESS.
        add(operationID, resourceID, getText(msgKey, args), resourceName, ipAddress);
    }

    private void add(String operationID, long resourceID, String message, String userName, String ipAddress) {
        LOGGER.log(Level.INFO, "Audit {0} resource {1} by {2} from {3} : {4}", new Object[]{operationID, resourceID, userName, ipAddress, message});
        // The six values must stay in the order of the placeholders in the insert below.
        LinkedList whereCri = new LinkedList();
        whereCri.add(operationID);
        whereCri.add(resourceID);
        whereCri.add(message);
        whereCri.add(userName == null ? "" : userName);
        whereCri.add(ipAddress == null ? "" : ipAddress);
        whereCri.add(new Timestamp(System.currentTimeMillis()));
        DBQueryUtil.getInstance().executeUpdate("insert into NFA_AuditTrail (OPERATION_ID, RESOURCE_ID, MESSAGE, USER_NAME, IP_ADDRESS, AUDIT_TIME) values (?, ?, ?, ?, ?, ?)", whereCri);
    }

    private String getText(String key, Object[] args) {
        String text = key;
        try {
            if (bundle == null) {
                bundle = ResourceBundle.getBundle("resources/ApplicationResources", new Locale(NetFlowUtil.Localevalue));
            }
            text = bundle.getString(key);
        } catch (MissingResourceException ex) {
            // A missing key is not an error: the key itself becomes the text.
            LOGGER.log(Level.FINE, "No text for {0}", key);
        }
        // MessageFormat runs only when there are args, e.g. "Deleted {0}" with {"r1"} gives
        // "Deleted r1"; then a single quote in the text acts as MessageFormat quoting.
        return (args == null || args.length == 0) ? text : MessageFormat.format(text, args);
    }
}
