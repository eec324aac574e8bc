package com.adventnet.netflow.help;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which product messages a collector server has already passed to its central server,
 * so each goes there once.
 */
public class MessagingUtil
{
    private static MessagingUtil instance = new MessagingUtil();

    /**
     * Action names of the messages already forwarded.
     */
    public final Set<String> collectorToCentMessage = Collections.synchronizedSet(new HashSet<String>());

    private MessagingUtil()
    {
    }

    public static MessagingUtil getInstance()
    {
        return instance;
    }
}
