// Stand-in for the monitoring host's LogUser: a named log that messages of a numbered level (1 most
// important) and failures are written to.
package com.adventnet.management.log;

public interface LogUser {

    void log(String message, int level);

    void logException(Throwable t, int level);

    void fail(String message, Throwable t);
}
