/*
 * Starts the Vectorwise engine and prepares its tables, as a task run once on its own thread. The
 * run method returns early when the engine is shut down and no cold-start setup applies; otherwise
 * it starts the engine, switches data handling to it and brings the raw tables into line, with
 * tables for "old" altered on a separate thread. It ends by calling stop on itself.
 */
package com.adventnet.netflow.vectorwise;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.IfInfo;

import java.util.logging.Logger;

public class VWStartTask implements Runnable
{
    private boolean isStopped = false;
    private Thread myThread = null;
    Logger sysout = Logger.getLogger("systemprint");
    public void stop(){
		if(myThread != null && myThread.isAlive()){
			isStopped = true;
			try{
				myThread.interrupt();
			}catch (Exception scex){
				scex.printStackTrace();
			}
		}
	}
    @Override
    public void run() {
    	// Records the running thread so that stop can interrupt it.
    	myThread = Thread.currentThread();
        try {
        	VWServiceUtil.getInstance().setStartThread(Thread.currentThread());
        	// Skips startup when shut down unless this is a Windows cold start and
        	// configureInColdStart returns true; configureInColdStart is only called once the
        	// earlier checks pass.
        	if (VWServiceUtil.getInstance().isVWShutdown() && (!NetFlowUtil.isColdStart("NetFlowAnalyzer")||!VWEngine.isWindows||!VWEngine.getInstance().configureInColdStart())) {
                sysout.info("<=====HPRE Disabled && Not started=======>");
                return;
            }
            // The start result is only logged; all later steps run even when startup failed.
            final boolean isstart = VWServiceUtil.getInstance().startVWEngine();
            VWEngine.getInstance().setIsVWDB(true);
            if (IfInfo.getIfInfoInstance().getInterfaceCount() > 0) {
            	VWServiceUtil.getInstance().changeRawToVW();
            }
            if (!isstart) {
                sysout.info("<========HPRE start Failed=========>");
            }
            VWEngine.getInstance().combineAllPDT();
            if(VWEngine.getInstance().isVWManualCondenseEnabled()) {
            	VWEngine.getInstance().printLogSize();
            	VWEngine.getInstance().checkAndRotateVectorwiseLog();
            }
            if(!NetFlowExtendedUtil.getInstance().checkRawVWStatus("current")) {
            	NetFlowExtendedUtil.getInstance().alterVWRawTablesForCloud("current");
            }
            if(!NetFlowExtendedUtil.getInstance().checkRawVWStatus("old")) {
            	// Alters the "old" tables on a separate thread so this task does not wait for it.
            	final Thread thread = new Thread("VW_OLD_TABLE_ALTER") {
            		@Override
                    public void run() {
                        NetFlowExtendedUtil.getInstance().alterVWRawTablesForCloud("old");
                    }
                };
                thread.start();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }finally {
        try {
    			// myThread is the current thread here, so stop interrupts this task's own thread.
    			stop();
    		}catch (Exception iex){
    			iex.printStackTrace();
    		}
        }
    }
}
