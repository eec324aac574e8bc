/*
 * Runs tasks for one Scheduler: the thread waits until the scheduler has ready tasks and nothing
 * is suspended, takes the next task and runs it, counted as active rather than idle meanwhile. It
 * exits when STOP_ALL or its scheduler's STOP_THIS is set, then updates the stop and thread
 * counts.
 */
package com.adventnet.netflow.nbar.scheduler;

class WorkerThread extends Thread {

  Scheduler scheduler = null;

  public WorkerThread(Scheduler scheduler, String name) {
    super(name);
    this.scheduler = scheduler;
  }

  synchronized void wakeUp() {
    notifyAll();
  }

  synchronized void waitUntilAsked() {
    while (
           (scheduler.ready_tasks.size() == 0) ||  (Scheduler.SUSPEND_ALL) ) {
      if (Scheduler.STOP_ALL || scheduler.STOP_THIS) break;
      try {
	// The bounded wait means the stop flags are checked again at least hourly, even without
	// wakeUp().
	wait(3600000L); //Not more than one hour
      }
      catch (InterruptedException iex) {}
    }
  }

  public void run() {
    while (true) {
      if (Scheduler.STOP_ALL || scheduler.STOP_THIS) break;
      try {
	//Wait until notified
	waitUntilAsked();
	Runnable task = scheduler.getNextTask();
	if (task != null) {
	  synchronized (scheduler) {
	    scheduler.activeThreads++;
	    scheduler.idleThreads--;
	  }
	  try {
	    task.run();
	  }
	  finally {
	    synchronized (scheduler) {
	      scheduler.activeThreads--;
	      scheduler.idleThreads++;
	    }
	  }
	}
      }
      catch(Throwable ex) {
	System.err.println("Exception running task: "+ex);
	ex.printStackTrace();
      }
    }
    scheduler.NUM_THREADS_STOPPED++;
    Scheduler.TOTAL_THREADS--;
  }
}
