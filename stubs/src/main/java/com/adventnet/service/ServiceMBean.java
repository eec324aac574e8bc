// Stand-in for the server framework's ServiceMBean: the life cycle the framework drives a service through.
package com.adventnet.service;

public interface ServiceMBean {

    void start() throws Exception;

    void stop() throws Exception;

    void destroy() throws Exception;
}
