/*
 * Runs as a lifecycle-managed service that builds a DMProcessor from a configuration path in
 * createService, starts its scheduler in startService and shuts it down in stopService.
 * setFileName only takes effect if it is called before createService, and every task-group method
 * needs createService to have run first, or processor is still null. Each task-group operation
 * looks up a DMTaskGroup by name in the processor's hash and does nothing, apart from at most a
 * printed message, when the name is unknown.
 */
package com.adventnet.la.util.dm;

import com.adventnet.service.ServiceMBeanSupport;

import java.util.Vector;

import javax.naming.NamingException;

public class DataManagement extends ServiceMBeanSupport implements DataManagementMBean{

    private DMProcessor processor = null;
    /**
     * Read only when createService builds the processor, so changing it afterwards has no effect
     * until createService runs again.
     */
    private String fileName = "/conf/DataManagement.xml";

    public DataManagement() throws NamingException{
       
    }

    @Override
    public void createService() {
        // Each call replaces any earlier processor without shutting it down.
        processor = new DMProcessor(fileName);
    }


    @Override
    public void startService() {
        processor.startScheduler();
    }
   
    @Override
    public void stopService() {
        processor.shutdown();
    }

    @Override
    public String showStatus() {
        return "Under progress...";
    }

    public DMProcessor getDMProcessor() {
        return processor;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }
    
    public String getFileName(){
        return fileName;
    }

    public void startTaskGroup(String name){
        // An unknown name is ignored silently.
        DMTaskGroup tskGrp  = (DMTaskGroup)processor.getTaskGroupHash().get(name);
        if(tskGrp != null){
            tskGrp.startTaskGroup();
        }
    }
    
    public void runTaskGroupNow(String name){
        System.out.println("hash:"+processor.getTaskGroupHash());
        DMTaskGroup tskGrp  = (DMTaskGroup)processor.getTaskGroupHash().get(name);
        if(tskGrp != null){
            Vector tasks = tskGrp.getConfig().getTasks();
            for(int i=0;i<tasks.size();i++){
                try{
                    // The flag is static, so it affects every DMTaskGroup, not only this one,
                    // while it stays true.
                    DMTaskGroup.START_IMMEDIATELY = true;
                    DMTaskConfig taskConfig  = (DMTaskConfig) tasks.elementAt(i);
                   String tcname = taskConfig.getName();
                    System.out.println("tc:"+tcname);
                    // The original interval, type and unit are saved so the task's regular
                    // schedule can be put back after the one-shot run.
                    int old = taskConfig.getInterval();
                    String old_type = taskConfig.getType();
                    String old_unit = taskConfig.getIntervalUnit();
                    // The task becomes a one-shot run one second out; its interval, unit and type are
                    // then restored and it is rescheduled again.
                    taskConfig.setInterval(1);
                    taskConfig.setType("once");
                    taskConfig.setIntervalUnit("SEC");
                    tskGrp.reScheduleTask(tcname);
                    DMTaskGroup.START_IMMEDIATELY = false;
                    taskConfig.setInterval(old);
                    taskConfig.setIntervalUnit(old_unit);
                    taskConfig.setType(old_type);
                    tskGrp.reScheduleTask(tcname);
                }catch(Exception e){
                  e.printStackTrace();
                        System.out.println("rt:"+e);
                }
               
            }
        }
        else{
              System.out.println("No Such Task Group:"+name);
        }
    }
    
    public void stopTaskGroup(String name){
        DMTaskGroup tskGrp  = (DMTaskGroup)processor.getTaskGroupHash().get(name);
        if(tskGrp != null){
            tskGrp.stopTaskGroup();
        }    
    }

}
