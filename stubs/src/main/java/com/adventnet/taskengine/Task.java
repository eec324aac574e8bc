// Stand-in for the task engine's Task: work the scheduler runs when a schedule fires.
package com.adventnet.taskengine;

public interface Task {

    void executeTask(TaskContext context);

    void stopTask();
}
