/*
 * Watches persistence operation messages and reloads the user API cache when a changed table is on
 * a fixed watch list. The list is built once at class load from the server role. onMessage then
 * checks the data object's tables, the operation's table names and its bulk table names, in that
 * order, and stops at the first hit.
 */
package com.calvodex.opmanager;

import com.adventnet.me.opmanager.server.util.UserCacheUtil;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpManagerMessageListener implements MessageListener {
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.opmanager");

	/**
	 * Raw list of watched table names, shared by every instance and read by isTableNameMatches.
	 */
	private static List userTables = null;

	static {
		// server role 2 also tracks the communication keys table
		if (NmsUtil.getServerRole() == 2) {
			userTables = Arrays.asList("ApiKey", "AaaAuthorizedRole", "User_TZone", "USERTOBUSINESSVIEWMAPPINGS", "CommunicationKeys");
		} else {
			userTables = Arrays.asList("ApiKey", "AaaAuthorizedRole", "User_TZone", "USERTOBUSINESSVIEWMAPPINGS");
		}
	}

	public void onMessage(Object msg) {
		try {
			OperationInfo opInf = (OperationInfo) msg;

			DataObject dobj = opInf.getDataObject();
			if (dobj == null) {
				return;
			}

			List tables = dobj.getTableNames();

			List tableNames = opInf.getTableNames();
			List bulkTableNames = opInf.getBulkTableNames();
			LOGGER.log(Level.INFO, "Message listener ::: \ntables -> {0} \ntableNames -> {1} \nbulkTableNames -> {2}", new Object[] {tables, tableNames, bulkTableNames});

			// A null list from any of these sources throws inside isTableNameMatches and ends in
			// the catch below, so the cache is not reloaded.
			if (isTableNameMatches(tables) || isTableNameMatches(tableNames) || isTableNameMatches(bulkTableNames)) {
				// reload the cache
				UserCacheUtil.getInstance().reloadOpManagerAPICache();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean isTableNameMatches(List incomingTableNames) {
		for (int i = 0; i < userTables.size(); i++) {
			if (incomingTableNames.contains((String) userTables.get(i))) {
				return true;
			}
		}
		return false;
	}
}
