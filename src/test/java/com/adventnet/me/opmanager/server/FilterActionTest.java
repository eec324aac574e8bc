/*
 * Checks how FilterAction and FilterCommand store a filter's actions as Properties and give them
 * back. Each object reads a Properties object through setProperties and rebuilds one in
 * getProperties, applying the defaults and clean-up shown below.
 */
package com.adventnet.me.opmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/** An event filter's actions kept as properties: suppressing all events leaves no interval, a command keeps its run settings. */
class FilterActionTest {

    @Test
    void suppressAllClearsTheIntervalAndACommandKeepsItsSettings() {
        Properties p = new Properties();
        p.setProperty("name", "quiet");
        p.setProperty("suppressAll", "true");
        p.setProperty("suppressInt", "300");
        FilterAction action = new FilterAction();
        action.setProperties(p);
        // With suppressAll set to "true", the stored interval is "0" even though 300 was passed.
        assertEquals("0", action.getProperties().getProperty("suppressInt"));
        p.setProperty("suppressAll", "false");
        // The same Properties object is set again with suppressAll "false", and the interval 300
        // comes back. Each call reads its input anew.
        action.setProperties(p);
        assertEquals("300", action.getProperties().getProperty("suppressInt"));

        Properties c = new Properties();
        c.setProperty("name", "page");
        c.setProperty("command", "notify.sh $SOURCE");
        // The padded value comes back trimmed as "true". The errappend key is not given here, and
        // it comes back as "false".
        c.setProperty("append", " true ");
        c.setProperty("timeout", "30");
        FilterCommand command = new FilterCommand();
        command.setProperties(c);
        Properties back = command.getProperties();
        assertEquals("notify.sh $SOURCE", back.getProperty("command"));
        assertEquals("true", back.getProperty("append"));
        assertEquals("false", back.getProperty("errappend"));
        assertEquals("30", back.getProperty("timeout"));
        // toString gives the command's name.
        assertEquals("page", command.toString());
    }
}
