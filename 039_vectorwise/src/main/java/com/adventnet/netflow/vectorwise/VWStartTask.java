/*
 * Brings up the VW engine on whichever thread runs this task. If the service reports VW as shut
 * down, work continues only on a Windows cold start whose configuration succeeds; every other case
 * logs and returns. It then starts the engine, merges PDT data, optionally rotates logs, and
 * migrates raw tables, the "old" ones on a separate thread. The finally block always calls stop().
 */
package com.adventnet.netflow.vectorwise;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.util.logging.Logger;

public class VWStartTask implements Runnable {

    private boolean isStopped = false;
    /**
     * Set by run(), so stop() called before run() starts does nothing.
     */
    private Thread myThread = null;
    Logger sysout = Logger.getLogger("systemprint");

    /**
     * Stop the task.
     */
    public void stop() {
        if ((myThread != null) && myThread.isAlive()) {
            this.isStopped = true;
            //stop thread..
            try {
                myThread.interrupt();
            } catch (Exception scex) {
                scex.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        myThread = Thread.currentThread();
        try {
            // Registers this worker thread with the shared service before any early return.
            VWServiceUtil.getInstance().setStartThread(Thread.currentThread());
            if (VWServiceUtil.getInstance().isVWShutdown()) {
                if(NetFlowUtil.isColdStart("NetFlowAnalyzer")){
                    if(VWEngine.isWindows){
                        if(!VWEngine.getInstance().configureInColdStart()){
                            sysout.info("<=====HPRE Disabled && Not started=======>");
                            return;
                        }
                    }else{
                        sysout.info("<=====HPRE Disabled && Not started=======>");
                        return;
                    }
                }else{
                    sysout.info("<=====HPRE Disabled && Not started=======>");
                    return;
                }
            }
            // The start result is only logged later, so the steps between still run when startup
            // fails.
            boolean isstart = VWServiceUtil.getInstance().startVWEngine();
            VWEngine.getInstance().setIsVWDB(true);
            // Raw-to-VW conversion runs only when the license reports a positive allowed count for
            // module 10.
            if(LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10) > 0) {
            	VWServiceUtil.getInstance().changeRawToVW();
            }
            if (!isstart) {
                sysout.info("<========HPRE start Failed=========>");
            }
            VWEngine.getInstance().combineAllPDT();
            if(VWEngine.getInstance().isVWManualCondenseEnabled()){
                VWEngine.getInstance().printLogSize();
                VWEngine.getInstance().checkAndRotateVectorwiseLog();
            }
            // A false status for the MACADDR table means the current raw tables still need
            // altering, using the cloud status as input.
            boolean macAddrMigrationStatus = NetFlowExtendedUtil.getInstance().checkRawVWStatus("MACADDR_current");
            if(!macAddrMigrationStatus){
            	boolean cloudMigrationStatus = NetFlowExtendedUtil.getInstance().checkRawVWStatus("current");
            	NetFlowExtendedUtil.getInstance().alterVWRawTablesForCloud("current", cloudMigrationStatus);
            }
            macAddrMigrationStatus = NetFlowExtendedUtil.getInstance().checkRawVWStatus("MACADDR_old");
            if(!macAddrMigrationStatus){
            // Old tables are altered off this thread so run() is not held up; a failed status
            // check falls back to false.
            new Thread("VW_OLD_TABLE_ALTER"){
            	public void run(){
            		boolean cloudMigrationStatus = false;
            		try {
						cloudMigrationStatus = NetFlowExtendedUtil.getInstance().checkRawVWStatus("old");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
            		NetFlowExtendedUtil.getInstance().alterVWRawTablesForCloud("old", cloudMigrationStatus);
            	}
            }.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Here myThread is the running thread, so stop() sets its own interrupt flag.
                stop();
            } catch (Exception iex) {
                iex.printStackTrace();
            }
        }

    }
}
