// Stand-in for the data-access framework's ConfigurationPopulationException: a conf file could not be populated.
package com.adventnet.persistence.xml;

public class ConfigurationPopulationException extends Exception {
    public ConfigurationPopulationException(Throwable cause) {
        super(cause);
    }
}
