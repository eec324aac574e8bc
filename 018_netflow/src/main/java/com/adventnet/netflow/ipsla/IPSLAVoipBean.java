package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.nbar.scheduler.Scheduler;

/**
 * This bean is used to hold details of IP SLA Voip Operation 
 *
 */
public class IPSLAVoipBean {
    
    /**
     * Fields are public, so callers can read or write them directly without the setters. The int
     * fields hold 0 until set.
     */
    public String  name;
    public String sourceIP, owner;
    public String sourceHost, targetHost;
    /**
     * targetport is written by setTargetPort and read by getTargetPort.
     */
    public int operationId, sourcePort, targetport, pollingInterval;
    public int voipCodecType, icpifAdvantageFactor;
    /**
     * Stored by reference; the setter does not copy the Scheduler.
     */
    public Scheduler operationScheduler;
    
    /**
     * Set the Scheduling Prferences 
     * @param operationScheduler IP SLA Operation Scheduler 
     */
    public void setOperationScheduler(Scheduler operationScheduler){
        this.operationScheduler = operationScheduler;
    }
    /**
     * get Scheduling Preferences as <code>Scheduler</code> object
     * @return Scheduler
     */
    public Scheduler getOperationScheduler(){
        return this.operationScheduler;
    }
    
    /**
     * Set Name of the IP SLA Operation 
     * @param name
     */
    public void setName(String name){
        this.name = name;
    }
    
    /**
     * Set the ICPIF advantage factor  
     * @param icpifAdvantageFactor ICPIF advantage factor
     */
    public void setICPIFAdvantageFactor(int icpifAdvantageFactor){
        this.icpifAdvantageFactor=icpifAdvantageFactor;
    }
    
    /**
     * Set the ID for IP SLA Operation
     * @param operationId
     */
    public void setOperationId(int operationId){
        this.operationId = operationId;
    }

    /**
     * set user-name of the operation creator
     * @param owner 
     */
    public void setOwner(String owner){
        this.owner = owner;
    }

    /**
     * time interval between two consequtive packets
     * @param pollingInterval
     */
    public void setPollingPeriod(int pollingInterval){
        // Fills the field read by getPollingInterval. Because the names differ, JavaBeans
        // introspection sees a write-only pollingPeriod and a read-only pollingInterval rather
        // than one property.
        this.pollingInterval = pollingInterval;
    }
    
    /**
     * set the source host from which packets will originate
     * @param sourceHost source host from which packets originates 
     */
    public void setSourceHost(String sourceHost){
        this.sourceHost = sourceHost;
    }

    /**
     * set source IP address
     * @param sourceIP source IP address 
     */
    public void setSourceIP(String sourceIP){
        this.sourceIP = sourceIP;
    }
    
    /**
     * set the source port from which packet originates
     * @param sourcePort source port from which packets originates
     */
    public void setSourcePort(int sourcePort){
        this.sourcePort = sourcePort;
    }

    /**
     * Set the host to which packet is to be sent 
     * @param targetHost Host to which packets is sent
     */
    public void setTargetHost(String targetHost){
        this.targetHost = targetHost;
    }
    
    /**
     * Set the port to which packet is to be sent 
     * @param targetport port to which packet is to be sent
     */
    public void setTargetPort(int targetport){
        this.targetport = targetport;
    }
    
    /**
     * Set Codec type 
     * @param voipCodecType
     */
    public void setVOIPCodecType(int voipCodecType){
        this.voipCodecType = voipCodecType;
    }
    
    /**
     * Returns the Name of the IP SLA Operation 
     */
    public String getName(){
        return this.name;
    }
    
    /**
     * Returns the ICPIF advantage factor  
     */
    public int getICPIFAdvantageFactor(){
        return this.icpifAdvantageFactor;
    }

    /**
     * Returns Operation ID
     */
    public int getOperationId(){
        return this.operationId;
    }
    
    /**
     * @return  user-name of the operation creator
     */
    public String getOwner(){
        return this.owner;
    }

    /**
     * @return time interval between two consequtive packets
     */
    public int getPollingInterval(){
        return this.pollingInterval;
    }
    
    /**
     * The source host from which packets will originate
     */
    public String getSourceHost(){
        return this.sourceHost;
    }
    
    /**
     * returns source IP address
     */
    public String getSourceIP(){
        return this.sourceIP;
    }
    
    /**
     * returns the source port from which packet originates
     */
    public int getSourcePort(){
        return this.sourcePort;
    }
    
    /**
     * Returns Host to which packets is sent 
     */
    public String getTargetHost(){
        return this.targetHost;
    }
    
    /**
     * returns port to which packets is sent 
     */
    public int getTargetPort(){
        return this.targetport;
    }
    
    /**
     * Returns the codec-type of this VOIP operation
     */
    public int getVOIPCodecType(){
        return this.voipCodecType;
    }
    
    
    }
