/*
 * Runs each configured process once per table listed in the colon-separated table_Name parameter.
 * Before each run it writes the current table into the process config. While the hourly cleanup
 * handles ConversationHourly, it resets flow-rate counters and deletes old chart images. While the
 * 24-hour cleanup handles Conversation24Hour, it deletes old log files. Each of these side jobs
 * runs at most once per call. A process returning false skips the remaining processes for that
 * table only, and the method returns true regardless.
 */
package com.adventnet.netflow.utils.dm;

import com.adventnet.la.util.dm.DMProcessConfig;
import com.adventnet.la.util.dm.DMProcessHandlerInterface;
import com.adventnet.la.util.dm.DMTask;
import com.adventnet.la.util.dm.DMTaskConfig;
import com.adventnet.netflow.flow.util.FlowLogger;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.RawDump;

import java.util.Vector;
import java.util.logging.Logger;

public class TblDelTask extends DMTask{

    DMTaskConfig taskConfig = null;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    public void setConfig(DMTaskConfig taskConfig){
        super.setConfig(taskConfig);
        this.taskConfig = taskConfig;
    }

    public boolean handleProcesses(Vector processes)throws Exception{
    String all = (String)taskConfig.getParameter("table_Name");
    String[] constTbls = all.split(":");
    // Flags limiting each side job to once per call, even though the checks sit inside the
    // per-process loop.
    boolean fRate_reset = false;
    boolean filecleanup = false; 
       for( int j=0; j< constTbls.length; j++){
        for(int i=0; i< processes.size(); i++){
            nfLogger.finer(" Table clean task begins for table "+constTbls[j]);
                nfLogger.finer("Inside for loop for reset");
                nfLogger.finer("taskname is "+taskConfig.getName());
                nfLogger.finer("Table name is "+constTbls[j]);
            // Records the reset time and moves the running flow count into last_completedCount
            // before zeroing it, so the completed hour's total stays available.
            if((taskConfig.getName().equals("NetFlowHourlyCleanup")) && (constTbls[j].equalsIgnoreCase("ConversationHourly") && (!fRate_reset))){
                NetFlowUtil.flowResetTime = System.currentTimeMillis();
                NetFlowUtil.last_completedCount = RawDump.flow_count;
            RawDump.flow_count = 0;
            fRate_reset = true ;
            // A failure deleting chart files is printed and ignored, so table cleanup still
            // proceeds.
            try{
              NetFlowUtil.getInstance().cleanupchartPNGfiles();
              System.out.println("Succesfully cleaned old chart files");
                    } catch (Exception fileDelExcep) {
               System.out.println("Cannot delete chart files");
               fileDelExcep.printStackTrace();
            }
               }
            if((taskConfig.getName().equals("NetFlow24HourCleanup")) && (constTbls[j].equalsIgnoreCase("Conversation24Hour") && (!filecleanup))){
                FlowLogger fl = new FlowLogger();
                fl.cleanupOldFiles();
                filecleanup = true;
            }
            DMProcessConfig processConf = (DMProcessConfig)processes.elementAt(i);
            DMProcessHandlerInterface handler = processConf.getProcessHandlerInstance();
            // The same DMProcessConfig object is reused for every table, so this overwrite is what
            // points the handler at the current table.
            processConf.setParameter("table_Name",constTbls[j]);
            handler.setConfig(processConf, taskConfig,this);
            Vector v = new Vector();
            v.add(processConf);
            nfLogger.finer(" Executing process "+processConf.getName() +" of tbl delete task "+taskConfig.getName());
            // Passing a one-element vector makes the inherited handler run just this process, so
            // its result can be checked before the next one.
            boolean flag = super.handleProcesses(v);
            System.out.println(" Completed process "+processConf.getName() +" with "+flag);
            nfLogger.finer(" Completed process "+processConf.getName() +" with "+flag);
            // Stops the remaining processes for this table; the outer loop still moves on to the
            // next table.
            if(!flag){
                  nfLogger.finer(" Breaking from preprocess"+processConf.getName() + " of table "+constTbls[j]);
                  break;
            }
            nfLogger.finer(" Completed pre/process with table name as " + constTbls[j]);
        }
       }
       return true;
    }
}
