// Stand-in for the monitoring host's MsgHandler: the base of a module's message board handler, asked
// whether an entry is shown and allowed to change its text.
package com.adventnet.me.opmanager.message;

import com.adventnet.me.opmanager.message.cache.beans.MsgContent;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class MsgHandler {

    /** True to show the entry (possibly changed), false to withhold it. */
    public abstract boolean modifyMsgProperty(MsgContent msg, Map<String, Object> dataMap, HttpServletRequest request) throws Exception;
}
