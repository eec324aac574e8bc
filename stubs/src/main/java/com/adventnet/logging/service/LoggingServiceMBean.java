// Stand-in for the server framework's logging service interface (bound under "LoggingService"); the
// implementation is LoggingService, on java.util.logging.
package com.adventnet.logging.service;

public interface LoggingServiceMBean {

    void addHandler(String loggerName, String fileName, String level, boolean useParentHandlers) throws Exception;

    void setLevel(String loggerName, String level, boolean handlersToo) throws Exception;

    void setLevelForHandler(String loggerName, String handlerName, String level) throws Exception;
}
