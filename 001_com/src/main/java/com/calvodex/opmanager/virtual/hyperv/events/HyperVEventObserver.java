/*
 * Callback contract through which a monitor passes each non-empty event map.
 */
package com.calvodex.opmanager.virtual.hyperv.events;

import java.util.Map;

public interface HyperVEventObserver {

    public void update (Map<String, Object> eventMap);

}
