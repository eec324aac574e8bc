// Stand-in for the work engine service's interface (looked up through JNDI as "WorkEngineService").
package com.adventnet.workengine.service;

import com.adventnet.workengine.WorkEngine;

public interface WorkEngineServiceMBean {

    WorkEngine getWorkEngine(String name);
}
