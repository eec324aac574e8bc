package com.adventnet.netflow.medianet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaFlowDumper implements Runnable {
    /**
     * Pause between dump passes: 60000 ms times 3 = 180000 ms, or three minutes.
     */
    final long threeMinutess = 60000*3;
    public static long prevSplitTime = 0;
    /**
     * Raised when a router from the writer's list has no key in mediaTbl_RouterIP; nothing in this
     * class resets it.
     */
    public static boolean newDevices = false;
    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private boolean mediaDumperRun = true;
    private static MediaFlowDumper mediadmp = null;
    private Thread mediadumper;

    /**
     * Returns the cached instance, creating it on the first call.
     */
    public static MediaFlowDumper getInstance() {
        
        if(mediadmp != null) {
            return mediadmp;
        }
        return mediadmp = new MediaFlowDumper();
    }

    /**
     * Must be set to the thread running this object before stopMediaDump, which interrupts and
     * joins this reference.
     */
    public void setThreadReference(Thread mediadumper) {
        this.mediadumper = mediadumper;
    }
    
    public MediaFlowDumper() {
        prevSplitTime = System.currentTimeMillis();
    }

    public void run() {
        try {
        while (mediaDumperRun) {
                try {
                // An interrupt ends the sleep early, and the pass below still runs once before the
                // flag is checked again.
                Thread.sleep(threeMinutess);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Hashtable routersList = MediaNetWriter.getMediaRouterList();
                Enumeration e = routersList.keys();

                //Iterate over the routerList and update DB Table
                while (e.hasMoreElements()) {
                    String routIP = (String)e.nextElement();
                    // Only routers already in mediaTbl_RouterIP are written; a failing updateDB is
                    // logged and the remaining routers are still processed.
                    if(MediaNetWriter.mediaTbl_RouterIP.containsKey(routIP)) {
                        MediaNetWriter medianet = (MediaNetWriter) routersList.get(routIP);
                        try {
                            medianet.updateDB(routIP);
                        } catch (Exception ex) {
                            nfLogger.log(Level.SEVERE, null, ex);
                        }
                    } else {
                        nfLogger.finest("New Devices");
                        newDevices = true;
                    }
                }
        }
    } catch (Exception ex) {
            Logger.getLogger(MediaFlowDumper.class.getName()).log(Level.SEVERE, null, ex);
            ex.printStackTrace();
        }
    }

    public void stopMediaDump() {
        // The flag is cleared before the interrupt, so the loop exits after the pass it wakes, and
        // join waits for that exit.
        mediaDumperRun = false;
        try {
            mediadumper.interrupt();
            mediadumper.join();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }
}
