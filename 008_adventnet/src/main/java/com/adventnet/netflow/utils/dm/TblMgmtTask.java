/*
 * Runs each configured process once per table listed in the colon-separated tableName parameter.
 * Before each run it sets tableName and an alteredTblName built from the matching alteredTblName
 * entry plus "_" and a yyyyMMddHHmmss stamp. The stamp is taken once per call, so every table in
 * the call gets the same stamp. When runCruncher is true, the preprocessor, processName and
 * postprocessName lists are also split on ":" and applied by the same index. alteredTblName and
 * those lists therefore need at least as many entries as tableName.
 */
package com.adventnet.netflow.utils.dm;

import com.adventnet.la.util.TransactionHandler;
import com.adventnet.la.util.dm.DMProcessConfig;
import com.adventnet.la.util.dm.DMProcessHandlerInterface;
import com.adventnet.la.util.dm.DMTask;
import com.adventnet.la.util.dm.DMTaskConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

public class TblMgmtTask extends DMTask{

    TransactionHandler txn = null;
    DMTaskConfig taskConfig = null;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    public void setConfig(DMTaskConfig taskConfig){
        super.setConfig(taskConfig);
        this.taskConfig = taskConfig;
    }

    public boolean handleProcesses(Vector processes)throws Exception{
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    // A single stamp per call keeps the renamed tables of one split run consistent.
    String tblTime = df.format(new Date());
    String all = (String)taskConfig.getParameter("tableName");
    String[] constTbls = all.split(":");
    all = (String)taskConfig.getParameter("alteredTblName");
    String[] alterTblNames = all.split(":");
    String boolStr = (String)taskConfig.getParameter("runCruncher");
    // Boolean.valueOf yields false for a missing or non-"true" value, in which case the cruncher
    // name parameters are neither read nor set.
    boolean runCruncher = Boolean.valueOf(boolStr);
    String[] preprocessNames = null;
    String[] processNames = null;
    String[] postprocessNames = null;
    if(runCruncher)
    {
       all = (String)taskConfig.getParameter("preprocessor");
       preprocessNames = all.split(":");
       all = (String)taskConfig.getParameter("processName");
       processNames = all.split(":");
       all = (String)taskConfig.getParameter("postprocessName");
       postprocessNames = all.split(":");
    }
    for( int j=0; j< constTbls.length; j++){
	for(int i=0; i< processes.size(); i++){
            nfLogger.finer(" Running thru table splitting of "+constTbls[j]);
            DMProcessConfig processConf = (DMProcessConfig)processes.elementAt(i);
            DMProcessHandlerInterface handler = processConf.getProcessHandlerInstance();
            // The shared DMProcessConfig is overwritten per table, so these settings must come
            // before setConfig and the run.
            processConf.setParameter("tableName",constTbls[j]);
            processConf.setParameter("alteredTblName",(alterTblNames[j] + "_" + tblTime));
            if(runCruncher)
            {
               processConf.setParameter("preprocessor",preprocessNames[j]);
               processConf.setParameter("processName",processNames[j]);
               processConf.setParameter("postprocessName",postprocessNames[j]);
            }
            handler.setConfig(processConf, taskConfig,this);
            Vector v = new Vector();
            v.add(processConf);
            nfLogger.finer(" Executing process "+processConf.getName() +" of tbl_split task "+taskConfig.getName());
	    // A one-element vector runs just this process through the inherited handler, so a false
	    // result can stop the rest for this table.
	    boolean flag = super.handleProcesses(v);
	    nfLogger.finer(" Completed process "+processConf.getName() +" with "+flag);
	    if(!flag){
	          nfLogger.finer(" Breaking from preprocess"+processConf.getName() + " of table "+constTbls[j]);
		  break;
	    }
        }
    }
    return true;
    }
}
