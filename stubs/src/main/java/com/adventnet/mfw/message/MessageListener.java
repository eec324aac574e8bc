// Stand-in for the server framework's MessageListener: receives the messages (e.g. a persistence
// OperationInfo) posted on a topic it is registered for.
package com.adventnet.mfw.message;

public interface MessageListener {

    void onMessage(Object message);
}
