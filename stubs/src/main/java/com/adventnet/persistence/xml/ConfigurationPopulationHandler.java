// Stand-in for the data-access framework's ConfigurationPopulationHandler: populates one conf file of a
// module from its DataObject.
package com.adventnet.persistence.xml;

import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.persistence.DataObject;

public interface ConfigurationPopulationHandler {
    void populate(DeploymentNotificationInfo info, DataObject confFile) throws ConfigurationPopulationException;
}
