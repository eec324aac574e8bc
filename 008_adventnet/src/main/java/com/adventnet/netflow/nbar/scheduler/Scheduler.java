package com.adventnet.netflow.nbar.scheduler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A named scheduler: tasks are given with the time they are due; this thread moves each due task
 * to ready_tasks, and its pool of WorkerThreads runs them. Schedulers are kept by name, so callers
 * share one through getScheduler.
 */
public class Scheduler extends Thread {

  private static Hashtable schedulers = new Hashtable();

  /** Set by stopAll: every scheduler and worker thread ends. */
  public static boolean STOP_ALL = false;
  /** While set, no task is handed to the workers. */
  public static boolean SUSPEND_ALL = false;
  /** Worker threads running in all schedulers. */
  public static int TOTAL_THREADS = 0;

  boolean STOP_THIS = false;
  int activeThreads = 0;
  int idleThreads = 0;
  int NUM_THREADS_STOPPED = 0;

  /** Tasks that are due, in the order they fell due. */
  Vector ready_tasks = new Vector();

  /** Tasks not due yet, by due time. */
  private TreeMap tasks = new TreeMap();
  private WorkerThread[] workers;

  private Scheduler(String name, int numThreads) {
    super(name);
    setDaemon(true);
    workers = new WorkerThread[numThreads];
    for (int i = 0; i < numThreads; i++) {
      workers[i] = new WorkerThread(this, name + "-" + i);
      workers[i].setDaemon(true);
    }
  }

  /**
   * Makes a scheduler with numThreads workers and keeps it under the name, replacing any earlier
   * one of that name. It runs once start() is called.
   */
  public static Scheduler createScheduler(String name, int numThreads) {
    Scheduler sch = new Scheduler(name, numThreads);
    schedulers.put(name, sch);
    return sch;
  }

  /**
   * The scheduler created under this name, or null.
   */
  public static Scheduler getScheduler(String name) {
    return (Scheduler) schedulers.get(name);
  }

  public synchronized void start() {
    for (int i = 0; i < workers.length; i++) {
      workers[i].start();
      idleThreads++;
      TOTAL_THREADS++;
    }
    super.start();
  }

  /**
   * Runs the task at the given time in milliseconds; a time already past runs it at once.
   */
  public void scheduleTask(Runnable task, long time) {
    synchronized (tasks) {
      Long key = Long.valueOf(time);
      List due = (List) tasks.get(key);
      if (due == null) {
        due = new ArrayList();
        tasks.put(key, due);
      }
      due.add(task);
      tasks.notifyAll();
    }
  }

  /**
   * The next due task for a worker, or null when another worker took it first.
   */
  Runnable getNextTask() {
    synchronized (ready_tasks) {
      if (ready_tasks.size() == 0) {
        return null;
      }
      return (Runnable) ready_tasks.remove(0);
    }
  }

  /**
   * Stops every scheduler and its workers; tasks not yet run are dropped.
   */
  public static void stopAll() {
    STOP_ALL = true;
    Iterator it = schedulers.values().iterator();
    while (it.hasNext()) {
      ((Scheduler) it.next()).wakeAll();
    }
  }

  private void wakeAll() {
    synchronized (tasks) {
      tasks.notifyAll();
    }
    for (int i = 0; i < workers.length; i++) {
      workers[i].wakeUp();
    }
  }

  public void run() {
    while (!STOP_ALL && !STOP_THIS) {
      boolean moved = false;
      synchronized (tasks) {
        long now = System.currentTimeMillis();
        if (tasks.isEmpty() || SUSPEND_ALL) {
          try {
            tasks.wait(tasks.isEmpty() ? 3600000L : 1000L);
          } catch (InterruptedException ie) {
          }
          continue;
        }
        long first = ((Long) tasks.firstKey()).longValue();
        if (first > now) {
          try {
            tasks.wait(first - now);
          } catch (InterruptedException ie) {
          }
          continue;
        }
        while (!tasks.isEmpty() && ((Long) tasks.firstKey()).longValue() <= now) {
          Map.Entry entry = tasks.pollFirstEntry();
          ready_tasks.addAll((List) entry.getValue());
          moved = true;
        }
      }
      if (moved) {
        for (int i = 0; i < workers.length; i++) {
          workers[i].wakeUp();
        }
      }
    }
    wakeAll();
  }
}
