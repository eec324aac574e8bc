// Stand-in for the monitoring host's ADCredentialHandler: the group ids a directory (AD) login filter gives
// its users, per module scope and category, kept serialized in the ADAuthScopeConfig table (DOMAINID,
// FILTERID, SCOPE, CATEGORY, IDS). getADAuthConfig hands each category back as a stream to read.
package com.calvodex.opmanager.server;

import com.adventnet.me.itom.framework.ITOMObjectInputStream;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ADCredentialHandler {

    private static final ADCredentialHandler INSTANCE = new ADCredentialHandler();

    public static ADCredentialHandler getInstance() {
        return INSTANCE;
    }

    public void addADAuthConfig(long domainId, long filterId, int scope, int category, Integer[] ids) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(ids);
        }
        OpManagerDBUtil.getInstance().update("DELETE FROM ADAuthScopeConfig WHERE DOMAINID=? AND FILTERID=? AND SCOPE=? AND CATEGORY=?",
                domainId, filterId, scope, category);
        OpManagerDBUtil.getInstance().update("INSERT INTO ADAuthScopeConfig (DOMAINID, FILTERID, SCOPE, CATEGORY, IDS) VALUES (?, ?, ?, ?, ?)",
                domainId, filterId, scope, category, bytes.toByteArray());
    }

    public void deleteADAuthConfig(long domainId, long filterId) throws Exception {
        OpManagerDBUtil.getInstance().update("DELETE FROM ADAuthScopeConfig WHERE DOMAINID=? AND FILTERID=?", domainId, filterId);
    }

    /** Category to a stream holding its Integer[] of ids, for one scope. */
    public HashMap getADAuthConfig(Long domainId, long filterId, int scope) throws Exception {
        HashMap result = new HashMap();
        for (Map<String, Object> r : OpManagerDBUtil.getInstance().queryRows(
                "SELECT CATEGORY, IDS FROM ADAuthScopeConfig WHERE DOMAINID=? AND FILTERID=? AND SCOPE=?", domainId, filterId, scope)) {
            result.put(((Number) r.get("CATEGORY")).intValue(), new ITOMObjectInputStream(new ByteArrayInputStream((byte[]) r.get("IDS"))));
        }
        return result;
    }
}
