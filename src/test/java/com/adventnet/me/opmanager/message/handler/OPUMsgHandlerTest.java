/*
 * Checks two things about the message board handler. First, how OPUMsgHandler rewrites an entry's
 * text for a user. Second, how checkWhetherToHideOrUnHideMessage sets an entry's status in
 * MessageProvider from whether a database row matches a criteria. The second test works on the
 * real SystemSettings table and removes its row afterwards.
 */
package com.adventnet.me.opmanager.message.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.message.cache.beans.MsgContent;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The message board entries: the text a user who is no administrator sees, and an entry hidden while its table has rows. */
class OPUMsgHandlerTest {

    static {
        // Set in the class initializer so it is in place before any test method touches the
        // handler or database classes. The path resolves against the working directory.
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
    }

    @Test
    void aUserGetsTheUserTextAndWindowsOnlyEntriesAreWithheldHere() throws Exception {
        MsgContent msg = new MsgContent("OpUSwitchisnotadded", "No switch", "Add a switch");
        // The call returns true and replaces the content passed to MsgContent with the fixed user
        // text shown below.
        assertTrue(new OPUMsgHandler().modifyMsgProperty(msg, null, null));
        assertEquals("No switches have been added yet. Ask an administrator to add them.", msg.getMsgContent());
        // For the WMI settings entry the call returns false.
        assertFalse(new OPUMsgHandler().modifyMsgProperty(new MsgContent("OpUWmiSettingsNotConfigured", "WMI", "WMI"), null, null));
    }

    @Test
    void anEntryIsHiddenWhileItsTableHasAMatchingRow() throws Exception {
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        Criteria criteria = new Criteria(new Column("SystemSettings", "PROPNAME"), "opu919", QueryConstants.EQUAL);
        // Deleting first gives the insert a known starting state, even if an earlier run left the
        // row behind.
        db.update("DELETE FROM SystemSettings WHERE PROPNAME = 'opu919'");
        db.update("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('opu919', 'true')");
        try {
            // The action id "OpU919" differs in case from the stored property name "opu919". The
            // criteria, not the id, is what matches the row. While the row exists, the entry's
            // status is false.
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SystemSettings", "OpU919", criteria);
            assertFalse(MessageProvider.getInstance().getStatusForAction("OpU919"));
        } finally {
            db.update("DELETE FROM SystemSettings WHERE PROPNAME = 'opu919'");
        }
        // The row is gone now, so the same call turns the status back to true.
        OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SystemSettings", "OpU919", criteria);
        assertTrue(MessageProvider.getInstance().getStatusForAction("OpU919"));
    }
}
