/*
 * Process-wide observer, created lazily and registered by every monitor; its update ignores the
 * event map, so notifications reaching it change nothing.
 */
package com.calvodex.opmanager.virtual.hyperv.events;

import com.calvodex.opmanager.virtual.hyperv.util.HyperVUtil;

import java.util.Map;

public class HyperVEventObserverImpl implements HyperVEventObserver{

    private static volatile HyperVEventObserverImpl eventObserverImpl = null;
    private HyperVUtil util = HyperVUtil.getInstance();

    /**
     * Double-checked creation on a volatile field hands the same instance to all callers.
     */
    public static HyperVEventObserverImpl getInstance() {
        if(eventObserverImpl == null) {
            synchronized(HyperVEventObserverImpl.class){
                eventObserverImpl = eventObserverImpl == null ? new HyperVEventObserverImpl() : eventObserverImpl;
            }
        }
        return eventObserverImpl;
    }

    @Override
    public void update(Map<String, Object> eventMap) {        
    }
}
