package com.adventnet.nfaee.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Detail about the collector object.
 *
 */
public class CollectorDetails{



	/**
	 * Collector Configured and Permitted to Communicate.
	 */
	public static int collEnabled = 0;

	/**
	 * Collector Temporarily Disabled to Communicate.
	 */
	public static int collDisabled = 1;

	/**
	 * Collector Disabled to Communicate , and the Object is Eligible to be Deleted.
	 */
	public static int collDeleted = 2;

	/**
	 * HashMap to hold all collector details.
	 */
	private static LinkedHashMap collDetMap = new LinkedHashMap();
	
	/**
	 * HashMap to hold  Router ID and Corresponding Collector Details.
	 */
	private static HashMap rIDCollMap = new HashMap();
	
	/**
	 * HashMap to hold Interface  ID Range and the Corresponding Collector Details.
	 */
	private static HashMap infIDrangeCollMap = new HashMap();

	/**
	 * Nullary Constructor to hold the Collector Details.
	 */
	public CollectorDetails(){}

	/**
	 * Collector ID
	 */
	private int collID = -1;

	/**
	 * Collector Unique ID.
	 */
	private long uniqID = -1;

	/**
	 * Router Start Range
	 */
	private int router_start = -1;

	/**
	 * Router End Range. 
	 */
	private int router_end = -1;

	/**
	 * Interface Start Range.
	 */
	private int idgen_start = -1;

	/**
	 * Interface End Range.
	 */
	private int idgen_end = -1;

	/**
	 * Http/https service to be used.
	 */
	private boolean isHttp=false;

	/**
	 * Collector IP,HostName or DomainName.
	 */
	private String collectorIP=null;

	/**
	 * Collector Device Name.
	 */
	private String collectorName = null;

	/**
	 * Collector WebServer Port.
	 */
	private int webPort=443;

	/**
	 * Collector UserName.
	 */
	private String username=null;

	/**
	 * Encrypted Password.
	 */
	private String encryptedPasswd=null;

	/**
	 * If InBound Proxy Configured .
	 */
	private boolean hasProxy=false;

	/**
	 * State of Collector
	 */
	private int state = collEnabled;

	/**
	 * Secondary Collector IP.
	 */
	private String secCollIP = null;

	/**
	 * Secondary Web Port.
	 */
	private int secWebPort = 443;

	/**
	 * Secondary service to be used.
	 */
	private boolean secIshttp = false;

	/**
	 * Details of Collector. 
	 * @param collID Collector ID
	 * @param isHttp service to be used.
	 * @param collIP - Collector IP,Host Name or Domain.
	 * @param collName - Collector Device Name. 
	 * @param webPort - Collector's Webserver Port.
	 */
	public CollectorDetails(int collID , boolean isHttp ,String  collIP,String collName,int webPort){

		// Router and interface ranges and the unique ID stay -1 here; if this object is registered
		// as is, -1 / 10000 and -1 / 5000000 both truncate to bucket 0.
		this.collID = collID ;
		this.isHttp = isHttp ;
		this.collectorIP=collIP ;
		this.collectorName = collName ;
		this.webPort = webPort ;
	}

	/**
	 * Set Collector Details.
	 * @param collID - Collector ID
	 * @param uniqID - Collector Unique ID.
	 * @param collName - Collector Device Name. 
	 * @param state - Collector State .
	 * @param rStId - Router Start Range.
	 * @param rEdId	- Router End Range. 
	 * @param idGStID - Interface Start Range.
	 * @param idEdID - Interface End Range.
	 * @param uname - Collector UserName
	 * @param passwd - Encrypted Password.
	 * @param hasPxy - If InBound Proxy Configured .
	 */
	public void setCollectorProperties(int collID ,long uniqID , String collName,int state,int rStId ,int rEdId , int idGStID ,int idEdID,
			String uname ,String passwd,boolean hasPxy ){

		// Sets identity, ranges, credentials and state only; the primary and secondary server
		// settings are kept. The range lookups are keyed by the starts in use when addCollDetails
		// ran, so remove the collector before changing its starts and add it again afterwards.
		this.collID = collID ;
		this.uniqID = uniqID ;
		this.router_start = rStId ;
		this.router_end = rEdId ;
		this.idgen_start = idGStID ;
		this.idgen_end = idEdID ;
		this.collectorName = collName ;
		this.username = uname ;
		this.encryptedPasswd = passwd ;
		this.state = state ;
		this.hasProxy = hasPxy ;
	}

	/**
	 * Primary Server Details.
	 * @param isHttp service to be used.
	 * @param webPort - Collector's Webserver Port.
	 * @param serverIP - Collector IP,Host Name or Domain.
	 */
	public void setPrimaryServerDetails(boolean isHttp,int webPort,String serverIP){

		this.isHttp = isHttp ;
		this.collectorIP = serverIP;
		this.webPort = webPort ;
	}

	/**
	 * Secondary Server Details.
	 * @param isHttp Secondary service to be used.
	 * @param webPort - Secondary's Webserver Port.
	 * @param serverIP - Secondary IP,Host Name or Domain.
	 */
	public void setSecondaryDetails(boolean isHttp, int webPort, String serverIP){

		this.secCollIP = serverIP;
		this.secWebPort = webPort;
		this.secIshttp = isHttp;
	}

	/**
	 * To add collector details and register its router and interface ranges.
	 * @param collDet  {@link com.adventnet.nfaee.util.CollectorDetails}
	 */
	public static void addCollDetails(CollectorDetails collDet){
		// One lock on collDetMap keeps the three maps changing together during add and remove; the
		// lookups below read without it.
		synchronized(collDetMap){
			collDetMap.put(collDet.getCollID() , collDet);
			// Router IDs are grouped in blocks of 10000: a router start of 20000 gives key 2, and
			// getCollIDforRouter(25432) also computes 2. Two collectors whose starts share a block
			// overwrite each other, and the later one wins.
			rIDCollMap.put(collDet.getRouterStart() / 10000 ,  collDet.getCollID());
			// Interface IDs are grouped in blocks of 5000000: a start of 10000000 gives key 2, as
			// does interface 12345678. As with routers, one block maps to one collector.
			infIDrangeCollMap.put(collDet.getIdGenStart() / 5000000 ,  collDet.getCollID());
		}
	}

	/**
	 * To delete the collector details .
	 * @param collID Collector ID
	 */
	public static void removeCollDetails(Integer collID){

		// Unknown IDs return at once; the removal below expects the entry to exist, since it reads
		// the ranges from the removed object.
		if(!collDetMap.containsKey(collID))
			return ;
		synchronized(collDetMap){
			CollectorDetails collDet= (CollectorDetails)collDetMap.remove(collID);
			// Keys are recomputed from the current start values, so they must equal those used by
			// addCollDetails, or the old mapping stays behind.
			rIDCollMap.remove(collDet.getRouterStart() / 10000 );
			infIDrangeCollMap.remove(collDet.getIdGenStart() / 5000000 );
		}
	}

	/**
	 * Get the corresponding collectorID with that of router. 
	 * @param rid Router Resource ID
	 * @return collectorID's Integer
	 */
	public static Integer getCollIDforRouter(long rid){
		// The quotient is cast to int so the boxed key is an Integer like the stored ones; a Long
		// key would never match. Returns null when no collector covers the block.
		return (Integer)rIDCollMap.get((int) (rid/10000) );
	}

	/**
	 * Get the corresponding Collector ID of a Interface ID.
	 * @param infID - Interface ID.
	 * @return collectorID's Integer.
	 */

	public static Integer getCollIDforInt(long infID){
		// Same Integer-key rule as getCollIDforRouter, with blocks of 5000000.
		return (Integer)infIDrangeCollMap.get((int) (infID/5000000) );
	}

	/**
	 * Returns all the LinkedHashMap of all collector details.
	 * @return Map Collector Details Map , whose ID is Key	 
	 */
	public static LinkedHashMap getAllCollDetails(){
		// This is the live registry map, not a copy; changes made through it skip the router and
		// interface maps.
		return collDetMap ;
	}

	/**
	 *	 Returns list of collectors Details.
	 **/
	public static CollectorDetails[] getCollDetailsList(){

		// Values come out in the insertion order of the LinkedHashMap. An empty registry gives
		// null, not an empty array.
		Object[] coll = collDetMap.values().toArray();
		if(coll == null || coll.length == 0)
			return null ;

		CollectorDetails[] colldetlist = new CollectorDetails[coll.length];
		System.arraycopy( coll, 0, colldetlist, 0, coll.length );
		return colldetlist ;
	}

	/*
	 * Get the Collector Details  
	 * */
	public static CollectorDetails getCollDetails(int collID){
		// The int is boxed to Integer, matching the keys put by addCollDetails; returns null when
		// the ID is not registered.
		return (CollectorDetails)collDetMap.get(collID);
	}

	/**
	 * Set the Collector Configured or Disabled to Communicate or Deleted .
	 * @param state one of collEnabled, collDisabled or collDeleted.
	 */
	public void setState(int state){
		// The value is stored as given; nothing checks that it is one of the three state
		// constants.
		this.state  = state ;
	}

	/**
	 * Get the state of Collector Configured for communication .
	 * @return if the Collector disabled or Enabled .
	 */
	public int  getState(){
		return state;
	}

	/**
	 * Set the collector Id .
	 * @param collID - Collector ID
	 */
	public void setCollID(int collID){
		this.collID = collID ;
	}

	/**
	 * Get the collector Id .
	 * @return collector ID
	 */
	public int getCollID(){
		return collID ;
	}

	/**
	 * Set if http to be Used.
	 * @param isHttp service to be used.
	 */
	public void setISHttp(boolean isHttp){
		this.isHttp = isHttp ;
	}

	/**
	 * Get if http to be Used.
	 * @return true  - If http is set  and false - if https has been set.
	 */
	public boolean getISHttp(){
		return isHttp ;
	}

	/**
	 * Set the Collector Host Name,Domain/IP .
	 * @param collIP Collector IP,Host Name or Domain Name
	 */
	public void setCollectorIP(String collIP){
		this.collectorIP = collIP ;
	}

	/**
	 * Get the Collector Host Name,Domain/IP .
	 * @return Collector IP,Host Name or Domain Name
	 */
	public String getCollectorIP(){
		return collectorIP ;
	}

	/**
	 * Set the Collector Device Name.
	 * @param collName Collector Device Name
	 */
	public void setCollectorName(String collName){
		this.collectorName = collName ;
	}

	/**
	 * Returns the Collector Device Name.
	 * @return Collector Device Name
	 */
	public String getCollectorName(){
		return collectorName ;
	}

	/**
	 * Set the Collector WebServer Port.
	 * @param webPort Collector WebServer Port.
	 */
	public void setWebPort(int webPort){
		this.webPort = webPort ;
	}

	/**
	 * Retuens the Collector WebServer Port.
	 * @return Collector WebServer Port
	 */
	public int getWebPort(){
		return webPort ;
	}


	/**
	 * Set the Unique ID for the Collector Identification in the System.
	 * @param uniqID Collector Unique ID.
	 */
	public void setUniqueID(long uniqID){
		this.uniqID = uniqID ;
	}

	/**
	 * Return the Unique ID of the Collector in the System.
	 * @return Collector Unique ID.
	 */
	public long getUniqueID(){
		return uniqID ;
	}

	/**
	 * Set whether inbound proxy has been set for the Node.
	 * @param hsPxy Inbound proxy status.
	 */
	public void setHasProxy(boolean hsPxy){
		this.hasProxy = hsPxy ;
	}

	/**
	 * Returns whether Inbound Proxy has been Set for the Node.
	 * @return true if has Proxy else false.
	 */
	public boolean hasProxy(){
		return hasProxy ;
	}

	/**
	 * Set the Start Range Of Router In the System.
	 * @param router_start Router Start Range.
	 */
	public void setRouterStart(int router_start){
		this.router_start = router_start ;
	}

	/**
	 * Returns the  Start Range Of Router In the System.
	 * @return  Router Start Range.
	 */
	public int getRouterStart(){
		return router_start ;
	}

	/**
	 * Set the End Range Of Router In the System.
	 * @param router_end Router End Range.
	 */
	public void setRouterEnd(int router_end){
		this.router_end = router_end ;
	}

	/**
	 * Returns the End Range Of Router In the System.
	 * @return Router End Range.
	 */
	public int getRouterEnd(){
		return router_end ;
	}

	/**
	 * Set the Start Range Of Interface In the System.
	 * @param idgen_start - Start Range of Interface In the system.
	 */
	public void setIdGenStart(int idgen_start){
		this.idgen_start = idgen_start ;
	}

	/**
	 * Returns the Start Range Of Interface In the System.
	 * @return idGen Start Range.
	 */
	public int getIdGenStart(){
		return idgen_start ;
	}

	/**
	 * Set the End Range Of Interface In the System.
	 * @param idgen_end  idGen End Range.
	 */
	public void setIdGenEnd(int idgen_end){
		this.idgen_end = idgen_end ;
	}

	/**
	 * Returns the End Range Of Interface In the System.
	 * @return idGen End Range.
	 */
	public int getIdGenEnd(){
		return idgen_end ;
	}

	/**
	 * Set the User name of the Collector.
	 * @param username  Collect Authenticated User Name
	 */
	public void setUserName(String username){
		this.username = username ;
	}

	/**
	 * Returns the User name of the Collector.
	 * @return Collector Authenticated User Name
	 */
	public String getUserName(){
		return username ;
	}

	/**
	 * Set the Password String of the Collector.
	 * @param encryptedPasswd Encypted Password of Collector User .
	 */
	public void setPassword(String encryptedPasswd){
		this.encryptedPasswd = encryptedPasswd ;
	}

	/**
	 * Returns the Password String of the Collector.
	 * @return encrypted Password of Collector User .
	 */
	public String getPassword(){
		return encryptedPasswd ;
	}

	/**
	 * Forms the URL of the Collector.
	 * @return http/https://collectorIP:webPort 
	 */
	public String getServerURL(){
		return (isHttp ? "http://" : "https://" ) + this.collectorIP + ":" + this.webPort ;
	}

	public String getSecServerURL(){
		return (secIshttp ? "http://" : "https://" ) + this.secCollIP + ":" + this.secWebPort ;	
	}


	/**
	 * The user name and password are left out. The secondary line appears only once a secondary IP
	 * is set.
	 */
	public String toString(){
		String str ="\n collector Id = "+collID+"\n"
		+" Collector Name =  "+collectorName+"\n"
		+" uniqueID = "+uniqID+"\n"
		+" Router Start ID = "+router_start+"\n"
		+" Router End ID = "+router_end+"\n"
		+" Idgen Start ID = "+idgen_start+"\n"
		+" Idgen End ID = "+idgen_end+"\n"
		+" Primary Server detail =" + ( isHttp? " http" : " https")+ "//"+ collectorIP +":"+ webPort+"\n";
		if(secCollIP != null){
			str += " Secondary Server detail =" + ( secIshttp ? " http" : " https")+ "//"+ secCollIP +":"+ secWebPort+"\n";
		}

		return str ;	
	}
}
