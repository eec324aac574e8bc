package com.adventnet.netflow.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Credentials of API users: the groups each user may see, cached; NFACredentialHandler clears the
 * cache whenever a user's authorization changes.
 */
public class NFAAPICredentialHandler {

    public static final Map GROUPLIST = new ConcurrentHashMap();
}
