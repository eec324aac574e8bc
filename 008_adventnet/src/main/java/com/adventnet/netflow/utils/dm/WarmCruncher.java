/*
 * Runs four NetFlow archive crunch tasks one after another, taking them from a DMProcessor's task
 * groups and pausing between them. The constructor fixes the order in a map from task group name
 * to task name. crunchData walks that map, and gotoSleep keeps the thread's interrupt flag so the
 * loop can end early.
 */
package com.adventnet.netflow.utils.dm;

import com.adventnet.la.util.dm.DMProcessor;
import com.adventnet.la.util.dm.DMTask;
import com.adventnet.la.util.dm.DMTaskGroup;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class WarmCruncher {
	
    private LinkedHashMap tgHash = null;
    /**
     * 780000 ms is 13 minutes between tasks.
     */
    private static int waitTime = 780000;

    public WarmCruncher() {
        //HashMap of Crunchers and tables that they crunch
        tgHash = new LinkedHashMap(10,1,false);
        tgHash.put("TenMinCruncher","NetFlow10MinArchive");
        tgHash.put("HourlyCruncher","NetFlowHourlyArchive");
        tgHash.put("SixHourlyCruncher","NetFlow6HourArchive");
        tgHash.put("Hour24Cruncher","NetFlow24HourArchive");
    }

    public void crunchData(DMProcessor proc) {
        // With the initial 35 seconds, a full pass over the four tasks takes at least 35 s plus 4
        // × 13 min, i.e. 52 min 35 s.
        gotoSleep(35000);
        Hashtable taskGrpHash = proc.getTaskGroupHash();
        Iterator iter = tgHash.keySet().iterator();
        // An interrupt seen during any sleep stops the loop before the next task runs.
        while (iter.hasNext() && !Thread.currentThread().isInterrupted()) {
            String taskGrpName = (String)iter.next();
            DMTaskGroup dtg = (DMTaskGroup)taskGrpHash.get(taskGrpName);
            // The group is looked up by the map key, and the task inside it by the mapped table
            // name.
            DMTask dmt = dtg.getTask((String)tgHash.get(taskGrpName));
            dmt.run();
            gotoSleep(waitTime);
        }
    }

    private void gotoSleep(int waitTime) {
        try {
            Thread.sleep(waitTime);
        } catch (InterruptedException ie) {
            //Keep the interrupt status so the caller can stop
            Thread.currentThread().interrupt();
        }
    }
}
