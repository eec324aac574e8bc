// Stand-in for the monitoring host's MessageProvider: the message board's shown/hidden state per action
// name, for all users or for one user. The board itself is drawn by the host.
package com.adventnet.me.opmanager.message;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class MessageProvider {

    private static final Logger LOGGER = Logger.getLogger(MessageProvider.class.getName());
    private static final MessageProvider INSTANCE = new MessageProvider();

    private final Set<String> hidden = ConcurrentHashMap.newKeySet();
    private final Map<Long, Set<String>> hiddenForUser = new ConcurrentHashMap<Long, Set<String>>();

    public static MessageProvider getInstance() {
        return INSTANCE;
    }

    public void hideMessageForAction(String action) {
        hidden.add(action);
        LOGGER.fine("Message hidden: " + action);
    }

    public void hideMessageForAction(Long userId, String action) {
        hiddenForUser.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(action);
        LOGGER.fine("Message hidden for user " + userId + ": " + action);
    }

    public void unhideMessageForAction(String action) {
        hidden.remove(action);
        for (Set<String> s : hiddenForUser.values()) {
            s.remove(action);
        }
        LOGGER.fine("Message shown: " + action);
    }

    /** True while the message of the action is shown. */
    public boolean getStatusForAction(String action) {
        return !hidden.contains(action);
    }
}
