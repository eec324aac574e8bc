// Stand-in for the work engine's ScheduleException: a schedule or task input could not be read, stored or
// (un)scheduled. It is not a WorkEngineException: callers let it pass where they handle those.
package com.adventnet.workengine.scheduler;

public class ScheduleException extends Exception {

    public ScheduleException(String message) {
        super(message);
    }

    public ScheduleException(String message, Throwable cause) {
        super(message, cause);
    }
}
