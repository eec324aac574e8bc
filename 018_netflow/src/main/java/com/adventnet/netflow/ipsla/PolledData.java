/*
 * Holds the settings of one polled item, such as agent, community, OID, port, SNMP version, period
 * and active flag, plus extra bookkeeping values like poll id, key, protocol and numeric type.
 * PollAPI fills one object per database row through the setters and later flips the active flag in
 * place. Every field is public, so code can also read and write it directly, bypassing the
 * accessors.
 */
package com.adventnet.netflow.ipsla;

public class PolledData{

    public long id;
    public String name;
    public String agent;
    public String community;
    /**
     * PollAPI treats the text after the last dot as the operation id for matching and collector
     * type lookup.
     */
    public String oid;
    public long timeVal;
    public String policyName;
    public String dnsName;
    public String parentObj;
    public boolean isMultiplePolledData ;
    public boolean saveAbsolutes;
    public int port;
    public String snmpVersion;
    public int period;
    /**
     * Set from the ACTIVE column at load time and changed later by PollAPI.disablePolledData,
     * which updates only this cached copy.
     */
    public boolean active;
    public String ownerName;



    public long pollID;
    public boolean counterUpdateRequired;
    /**
     * Filled only through setKey; PollAPI builds its own map keys and does not set this field.
     */
    public String key;
    public String instance;

    public String getProtocol() {
        return protocol;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Changing this affects every holder of the object, because PollAPI's maps store this object
     * itself.
     */
    public void setActive(boolean active) {
        this.active = active;
    }


    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public long getTempLastTime() {
        return tempLastTime;
    }

    public void setTempLastTime(long tempLastTime) {
        this.tempLastTime = tempLastTime;
    }

    public long getId() {
        return id;
    }

    /**
     * Primitive long, so PollAPI's cast of a null ID column fails while unboxing, before this
     * setter runs.
     */
    public void setId(long id) {
        this.id = id;
    }
    public String protocol;

    public String getStatsDataTableName() {
        return statsDataTableName;
    }

    public void setStatsDataTableName(String statsDataTableName) {
        this.statsDataTableName = statsDataTableName;
    }
    /**
     * Declared after the methods that use it; field order does not matter in Java.
     */
    public long tempLastTime;
    public String statsDataTableName;


    public int numericType;

    public int getNumericType() {
        return numericType;
    }

    public void setNumericType(int numericType) {
        this.numericType = numericType;
    }
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Stores the argument as given; a null agent is kept and later shows up as "null" in PollAPI's
     * concatenated keys.
     */
    public void setAgent(String agnet){
	this.agent = agnet;
    }

    public void setCommunity(String community){
	this.community = community;
    }

    public void setCounterUpdateRequired(boolean counterUpdateRequired){
	this.counterUpdateRequired = counterUpdateRequired;
    }
    public void setDnsName(String dnsName){
	this.dnsName = dnsName;
    }
    public void setIsMultiplePolledData(boolean isMultiplePolledData){
	this.isMultiplePolledData = isMultiplePolledData;
    }

    public void setName(String name){
	this.name = name;
    }

    public void setOid(String oid){
	this.oid = oid;
    }
    public void setParentObj(String parentObj){
	this.parentObj = parentObj;
    }
    public void setPeriod(int period){
	this.period = period;
    }
    public void setPolicyName(String policyName){
	this.policyName = policyName;
    }

    public void setPollID(long pollID){
	this.pollID = pollID;
    }

    public void setPort(int port){
	this.port = port;
    }


    public void setSaveAbsolutes(boolean saveAbsolutes){
	this.saveAbsolutes = saveAbsolutes;
    }

    public void setSnmpVersion(String snmpVersion){
	this.snmpVersion = snmpVersion;
    }

    public void setTimeVal(long timeVal){
	this.timeVal = timeVal;
    }

    public String getAgent(){
	return this.agent;
    }

    public String getCommunity(){
	return this.community;
    }


    public boolean isCounterUpdateRequired(){
	return this.counterUpdateRequired;
    }
    public String getDnsName(){
	return this.dnsName;
    }
    public boolean isIsMultiplePolledData(){
	return this.isMultiplePolledData;
    }

    public String getName(){
	return this.name;
    }

    public String getOid(){
	return this.oid;
    }
    public String getParentObj(){
	return this.parentObj;
    }
    public int getPeriod(){
	return this.period;
    }
    public String getPolicyName(){
	return this.policyName;
    }

    public long getPollID(){
	return this.pollID;
    }

    public int getPort(){
	return this.port;
    }


    public boolean isSaveAbsolutes(){
	return this.saveAbsolutes;
    }

    public String getSnmpVersion(){
	return this.snmpVersion;
    }

    public long getTimeVal(){
	return this.timeVal;
    }


}
