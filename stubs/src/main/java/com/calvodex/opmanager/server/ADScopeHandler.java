// Stand-in for the monitoring host's ADScopeHandler: what a module does with its part of a directory (AD)
// login filter when the filter is added or changed.
package com.calvodex.opmanager.server;

import java.util.List;
import java.util.Map;

public interface ADScopeHandler {

    void addADAuthConfig(Map paramsMap, long domainId, List filterIds) throws Exception;

    void updateADAuthConfig(Map paramsMap, long domainId, long filterID) throws Exception;
}
