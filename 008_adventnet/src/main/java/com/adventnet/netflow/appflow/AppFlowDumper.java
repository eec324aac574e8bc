/*
 * Runs a background loop that wakes every three minutes, reads AppFlowWriter's table of router IP
 * to writer, and asks each writer to update the database for its router. Callers share one
 * instance from getInstance. The thread running it must be registered with setThreadRefernce
 * before stopAppDump is called. stopAppDump clears the run flag, interrupts the sleep and waits
 * for the thread to finish. A failure for one router is logged and the loop moves on to the next.
 */
package com.adventnet.netflow.appflow;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppFlowDumper implements Runnable {

    final long threeMinutess = 3 * 60 * 1000;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private boolean appDumperRun = true;
    private static AppFlowDumper appflowdmp = null;

    private Thread appflowdumper;

    public static AppFlowDumper getInstance() {
        if (appflowdmp != null) {
            return appflowdmp;
        }
        return appflowdmp = new AppFlowDumper();
    }

    public void setThreadRefernce(Thread appflowdumper) {
        this.appflowdumper = appflowdumper;
    }

    public void run() {
        try {
            while (appDumperRun) {
                try {
                    // An interrupt from stopAppDump is caught here rather than ending the loop.
                    // One more full pass of updates then runs before the cleared flag stops the
                    // while.
                    Thread.sleep(threeMinutess);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Hashtable routersList = AppFlowWriter.getappflowRouterList(); //<router ,appflow writer obj>
                Enumeration e = routersList.keys();
                while (e.hasMoreElements()) {
                    String routIP = (String) e.nextElement();
                    AppFlowWriter AppFlow = (AppFlowWriter) routersList.get(routIP);
                    nfLogger.finer("AppFlow Writer Going To Update MetaTable"); //no i18n
                    try {
                        // Each router is updated in its own try, so one failing writer does not
                        // skip the remaining routers in this pass.
                        AppFlow.updateDB(routIP);
                    } catch (Exception ex) {
                        Logger.getLogger(AppFlowDumper.class.getName()).log(Level.FINER, null, ex);
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(AppFlowDumper.class.getName()).log(Level.FINER, null, ex);
            ex.printStackTrace();
        }
    }

    public void stopAppDump() {
        this.appDumperRun = false;
        try {
            this.appflowdumper.interrupt();
            // Waits for run to return. It needs setThreadRefernce to have been given the running
            // thread, since the field is otherwise null.
            this.appflowdumper.join();
        } catch (InterruptedException ie) {
            ie.printStackTrace();

        }

    }
}
