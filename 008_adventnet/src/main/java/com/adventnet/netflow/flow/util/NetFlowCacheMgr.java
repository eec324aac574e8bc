/*
 * Keeps process-wide in-memory lookup tables for classifying and displaying flows: application IDs
 * by protocol and port, by port range and by IPv4/IPv6 address range, plus application names, AS
 * names, interface-to-router IDs, protocol names, device view counts and NBAR2 application
 * records. The tables are static fields filled from database queries, from an XML file
 * (loadNBAR2App) and from a properties file (loadDeviceViewHash), then read by getters. getAppID
 * tries address-based rules first and then falls back to exact and ranged port keys. Constructing
 * an instance resets the static tables other than the protocol-name map, so loaders must run after
 * the singleton exists. Port keys are packed as (protocol << 16) + port throughout.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NetFlowCacheMgr {

	/**
	 * Guards loadAppIDCache, loadASInfoCache and loadIntrfcRouterIDHash; when false those three
	 * loaders do nothing.
	 */
	private static boolean store_in_cache = true;
	/**
	 * When false, lookupDNS returns the address unchanged without any name resolution.
	 */
	private static boolean enableDNS = true;
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	/**
	 * Shared instance built in the static initializer; each constructor call also replaces the
	 * static tables, so creating another instance discards loaded data for every caller.
	 */
	private static NetFlowCacheMgr cache = null;

	/**
	 * Exact port key (protocol << 16) + port to application ID, filled from single-port database
	 * rows and by addToAppCache.
	 */
	private static HashMap appIdHash = null;

	/**
	 * Application ID to name, read by getAppName and getNameVsID; the port, range and address add
	 * paths also write the name here.
	 */
	private static HashMap appIdNameHash = null;

	/**
	 * IP string to host name, consulted first by getDNSName and emptied by clearCache.
	 */
	private static Hashtable dnsHash = null;

	/**
	 * PortRangeApps entries for rows whose start and end ports differ, searched linearly by the
	 * getAppIDInRange methods.
	 */
	private static LinkedList rangeObjList = null;

	/**
	 * IPv4 IPAddressApp entries, matched by getIPAppID using long addresses.
	 */
	private static LinkedList ipAddressApps = null;

	/**
	 * IPv6 counterpart of ipAddressApps, holding BigInteger address bounds.
	 */
	private static LinkedList ip6AddressApps = null;

	/**
	 * Holds both interface IDs and AS IDs mapped to router IDs; the two kinds share one Integer
	 * key space, so equal IDs overwrite each other.
	 */
	private static Hashtable intrfc_Router = null;

	/**
	 * AS number to a two-element Vector: display name at index 0, organization name at index 1.
	 */
	private static Hashtable asInfoHash = null;
	
	/**
	 * Protocol number to protocol name; unlike the other tables it is built lazily by
	 * loadProtIdHash and is not reset by the constructor.
	 */
	private static HashMap protoIdHash = null;

	/**
	 * Device ID to view count, kept sorted by ID so updateDevViewHashtoFile can walk it in key
	 * order.
	 */
	private static TreeMap devViewHash = null;

	private final static String DNS_MAP_NAME_TABLE = "SystemDNSNames";

	private final static String APP_NAME_TABLE = "ApplicationNames";
	
	private final static String INTRFC_ID = "NetFlow_Interface";
	
	private final static String AS_ID = "NetFlow_AS";
	
	private final static String PROTOMAP = "ProtocolMap";
	
	
	static {
		// Runs at class load, so getSingletonInstance finds the instance already built.
		cache = new NetFlowCacheMgr();
		// Monitor for lookupDNS on Linux; Java allows this simple assignment in a static
		// initializer even though the field is declared further down.
		syncDNSName = new Integer(0);
	}

	/**
	 * Constructor
	 */
	public NetFlowCacheMgr() {
		// These assignments replace the static tables seen by all callers, not only by this
		// instance.
		appIdHash      = new HashMap();
		dnsHash        = new Hashtable();
		appIdNameHash  = new HashMap();
		asInfoHash     = new Hashtable();
		rangeObjList   = new LinkedList();
		ipAddressApps  = new LinkedList();
		ip6AddressApps = new LinkedList();
		intrfc_Router  = new Hashtable();
		devViewHash    = new TreeMap();
		
		// Instance field initializers run before this body, so these values take effect over the
		// null initializers declared below.
		this.nbar2AppCacheMap = new Hashtable();
		this.defNbar2AppCache = new NBAR2AppCache();
		this.nbar2AppRouterMap= new Hashtable();
		nfLogger.info(" NBAR2App Cache Created");
	
	}

	/**
	 * Provides singleton instance of CacheManager
	 * @return NetFlowCacheMgr
	 */
	public static NetFlowCacheMgr getSingletonInstance() {

		// Returns the instance set by the static initializer; the check builds a new one only if
		// the field is null.
		if (cache == null) {
			cache = new NetFlowCacheMgr();
		}
		return cache;
	}

	//NBAR2App
	private Hashtable nbar2AppCacheMap = null;
	/**
	 * Record cache used when no router IP is given or the ID is not router-specific; loadNBAR2App
	 * replaces it with the cache whose ROUTER_IP is All.
	 */
	private NBAR2AppCache defNbar2AppCache=null;
	/**
	 * Router IP mapped to itself, acting as the set of routers that have an NBAR2 cache; the
	 * default cache is recorded under All.
	 */
	private Hashtable nbar2AppRouterMap = null;
	private Hashtable nbar2SubAppMap = new Hashtable();
	
	public int nbar2cachesize(){
		// Counts per-router caches only; the default cache is excluded, so zero means no
		// router-specific data.
		return nbar2AppCacheMap==null?0:nbar2AppCacheMap.size();
	}
	public int defNbar2Size(){
		return defNbar2AppCache==null?0:defNbar2AppCache.size();
	}
	/**
	 * Adds the given NBAR2App cache, keyed by its router IP.
	 * 
	 */
	public void addNBAR2AppCache(NBAR2AppCache nbar2appCache){
		// The router IP is recorded in nbar2AppRouterMap only inside this branch, when the map is
		// created here; later calls store the cache without touching the router set.
		if(nbar2AppCacheMap==null){
			nbar2AppCacheMap = new Hashtable();
			String rIP = nbar2appCache.getRouterIP();
			if(rIP!=null){
				nbar2AppRouterMap.put(rIP,rIP);
			}
		}		
		// A second cache for the same router IP replaces the first; a null router IP makes
		// Hashtable.put throw NullPointerException.
		nbar2AppCacheMap.put(nbar2appCache.getRouterIP(),nbar2appCache);
		
	}
	/**
	 * getNBAR2App Cache by Router IP
	 */
	public NBAR2AppCache getNBAR2AppCache(String rip){
		// The size guard returns null when no router cache exists; otherwise a null rip would make
		// Hashtable.get throw NullPointerException.
		return nbar2cachesize()==0?null:(NBAR2AppCache)nbar2AppCacheMap.get(rip);
	}
	public NBAR2AppCache getDefNBAR2AppCache(){
		return defNbar2AppCache;
	}
	public NBAR2AppCache[] getNBAR2AppCacheList(){
		if(nbar2cachesize()==0){
			return null;
		}
		Object[] values = nbar2AppCacheMap.values().toArray();
		NBAR2AppCache[] cachelist = new NBAR2AppCache[values.length];
		// Copies into a typed array because Hashtable.values().toArray() returns Object[]; the
		// order follows the Hashtable's iteration.
		System.arraycopy(values, 0, cachelist, 0, values.length);
		return cachelist;
	}
	/**
	 * getNBAR2App for appId @ Router ip
	 * 
	 * @param rIP : Router IP , if null , lookup for default App Rec
	 * @param appID
	 * @return the app record, or null if not found
	 */
	public NBAR2App getNBAR2App(String rIP,Long appID){
		if(appID == null){
			return null;
		}
		NBAR2App app = null;
		try{
			
			// The bits above the low 24 pick the cache: for example, 0x06000010 >> 24 = 6 goes to
			// the router's cache, while 0x03000050 >> 24 = 3 goes to the default cache. A null rIP
			// always uses the default cache.
			if((appID.longValue()>>24)==6 && rIP!=null ){
				NBAR2AppCache appch = getNBAR2AppCache(rIP);
				
				// A router with no cache yields null and does not fall back to the default cache.
				app=appch!=null?appch.get(appID):null;
			}else{
				app = defNbar2AppCache.get(appID);		
			}
			
		}catch(Exception ex){
		}
		// Returns null on a miss, and also when a lookup threw (for example with a null default
		// cache), since the catch above swallows the exception.
		return app;
	}
	
	
	public String getNBAR2AppName(String routerIP,Long appID){
		NBAR2App nbar2app = getNBAR2App(routerIP,appID);
		// Unclassified is returned on a miss, so callers always get a printable name.
		return nbar2app!=null?nbar2app.getName():"Unclassified";
	}
	
	public String getNBAR2AppName(Long appID){
		// Goes straight to the default cache, whatever the ID's high bits are; unlike the
		// two-argument form, a null default cache throws here.
		NBAR2App nbar2app = defNbar2AppCache.get(appID);
		return nbar2app!=null?nbar2app.getName():"Unclassified";
	}
	
	/**
	 * get NBAR2App SubAppRec corresponding to given sub app tag
	 * 
	 * @param routerIP - router IP
	 * @param appID - main application ID
	 * @param tagId - subApp tag
	 * @return NBAR2App - subApp application Rec
	 */
	public NBAR2App getNBAR2SubApp(String routerIP,Long appID,Long tagId){
		// Sub-apps are looked up only with a router IP; a null router returns null before the ID
		// test.
		if(appID==null || routerIP == null ){
			return null;
		}
		NBAR2App appRec;
		try{
			 // Uses the same high-bits rule as getNBAR2App; if the router has no cache,
			 // getNBAR2AppCache returns null, the call throws, and the catch below turns that into
			 // null.
			 appRec = (routerIP!=null &&(appID.longValue()>>24)==6)?
					getNBAR2AppCache(routerIP).getSubApp(appID)
					:defNbar2AppCache.getSubApp(appID);
			// The parent record from getSubApp holds the tag-to-sub-app entries, and tagId picks
			// one of them.
			return appRec!=null?appRec.getSubApp(tagId):null;
		}catch(Exception ex){
		}
		return null;
	}
	public NBAR2App getNBAR2App(Long appId){
		// Default-cache lookup with no router and no exception handling.
		return defNbar2AppCache.get(appId);
	}
	/**
	 * add NBAR2App to cache
	 */
	public void addNBAR2App(String routerIP,NBAR2App appRec,int tableType){
		// A null record or null router IP is ignored silently.
		if(appRec!=null && routerIP != null ){
			NBAR2AppCache nbar2AppCache = getNBAR2AppCache(routerIP);
			// The first time a router is seen, this creates and registers its cache and also
			// records the router in nbar2AppRouterMap.
			if(nbar2AppCache ==null){
				nbar2AppCache = new NBAR2AppCache(routerIP);
				nbar2AppCacheMap.put(routerIP,nbar2AppCache);
				nbar2AppRouterMap.put(routerIP, routerIP);
			}
			nbar2AppCache.updateNBAR2App(appRec, tableType);
		}
	}
	/**
	 * Adds new App Record to default NBAR2App Cache.
	 * 
	 * @param appRec
	 */
	public void addDefaultNBAR2App(NBAR2App appRec,int tableType){
		if(appRec==null){
			return;
		}
		// Recreates the default cache if it is null and marks All as a known router key.
		if(defNbar2AppCache==null){
			defNbar2AppCache = new NBAR2AppCache();
			nbar2AppRouterMap.put("All","All");
		}
		defNbar2AppCache.updateNBAR2App(appRec, tableType);	
	}
	/**
	 * load NbAR2App from XML file
	 * - The file loaded depends on XML_FILE path set.  
	 */
	public void loadNBAR2App(){
		try{
			// The path comes from NBAR2AppCache; when the file is missing, it is first copied from
			// XML_TEMP_FILE so loading starts from the template.
			String xmlName = NBAR2AppCache.getXMLFile();			
			File xmlF = new File(xmlName);
			if(!xmlF.exists()){
				//Try to create file from template.
				File xmlTempF = new File(NBAR2AppCache.XML_TEMP_FILE);
				NetFlowUtil.copyFile(xmlTempF,xmlF);
				nfLogger.info(" NBAR2AppCache.laod : File doen't exist." + xmlName);
				nfLogger.info(" NBAR2App Template is copied :");
			}
			Document doc=null;
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// The parser is set not to resolve external general or parameter entities before
				// it reads the file.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(xmlF);
			}catch(Exception ex){
				// A parse failure is printed and leaves doc null, which ends the load below with
				// the current caches unchanged.
				ex.printStackTrace();
			}
			if(doc==null){
				return;
			}
			Element root = doc.getDocumentElement();
			if(root == null){
				return;
			}
			//normalize the document
			root.normalize();
			NodeList ndlist= root.getChildNodes();
			if(ndlist==null || ndlist.getLength()==0){
				return;
			}
			// Expected layout: root children named NBAR2AppCache with a ROUTER_IP attribute, each
			// holding NBAR2App elements, which may hold NBAR2SubApp elements. Other elements and
			// text nodes are skipped.
			int ndlen=ndlist.getLength();
			for(int i=0;i < ndlen;i++){
				Node nd = ndlist.item(i);
				if(nd!=null && nd.getNodeType()==Node.ELEMENT_NODE){
					Element elmt = (Element)nd;
					if(elmt.getNodeName()==null || !(elmt.getNodeName().equals("NBAR2AppCache"))){
						continue;
					}else{
						String rip = elmt.getAttribute("ROUTER_IP");
						// DOM getAttribute returns an empty string for a missing attribute, so
						// only an explicit All (in any case) marks the default cache; a missing
						// ROUTER_IP gives a router cache keyed by the empty string.
						boolean isDefault = (rip==null||rip.equalsIgnoreCase("All"))?true:false;
						NBAR2AppCache nbar2appCache = new NBAR2AppCache(rip);
						NodeList applist = elmt.getChildNodes();
						if(applist==null || applist.getLength()==0){
							// A cache element with no children is skipped and never registered.
							continue;
						}
						int appsize = applist.getLength();
						for(int j=0;j < appsize;j++){
							Node appnd = applist.item(j);
							
							if(appnd!=null && appnd.getNodeType()==Node.ELEMENT_NODE){
								Element appelmt = (Element)appnd;
								if(appelmt.getNodeName()==null || !(appelmt.getNodeName().equals("NBAR2App"))){
									continue;
								}else{
									String appid = appelmt.getAttribute("APP_ID");
									// NBAR2App elements without APP_ID are skipped.
									if(appid==null || appid.equalsIgnoreCase("")){
										continue;
									}else{ //NBAR2App
										String appSelId = appelmt.getAttribute("APP_SEL_ID");
										String appName =appelmt.getAttribute("APP_NAME");
										String appCtgy =appelmt.getAttribute("APP_CTGY");
										String subCtgy =appelmt.getAttribute("APP_SUBCTGY");
										String appGrp =appelmt.getAttribute("APP_GROUP");
										String p2p =appelmt.getAttribute("APP_P2P");
										String encr =appelmt.getAttribute("APP_ENCRYPTED");
										String tunnl =appelmt.getAttribute("APP_TUNNEL");
										String dsp =appelmt.getAttribute("APP_DESP");
										// new Long and new Integer throw NumberFormatException for
										// a non-numeric APP_ID or APP_SEL_ID, including a missing
										// APP_SEL_ID. The outer catch then stops the whole load,
										// and caches registered from earlier elements stay in
										// place.
										NBAR2App nbar2App = new NBAR2App(new Long(appid),appName);
										nbar2App.setSelectorId(new Integer(appSelId));
										nbar2App.setCtgy(appCtgy);
										nbar2App.setSubCtgy(subCtgy);
										nbar2App.setGroupName(appGrp);
										nbar2App.setP2P(p2p);
										nbar2App.setEncrypted(encr);
										nbar2App.setTunneling(tunnl);
										nbar2App.setDesp(dsp);
										NodeList subAppNodes=appelmt.getChildNodes();
										if(subAppNodes!=null){
											int subappsize = subAppNodes.getLength();
											// One parent record per application collects all of
											// its sub-apps and carries only the application ID.
											NBAR2App subAppP = new NBAR2App(nbar2App.getID());
											for(int si = 0;si < subappsize;si++){
												Node sappnd = subAppNodes.item(si);
												if(sappnd!=null && sappnd.getNodeType()==Node.ELEMENT_NODE){
													Element sappelmt = (Element)sappnd;
													if(sappelmt.getNodeName()==null || !(sappelmt.getNodeName().equals("NBAR2SubApp"))){
														continue;
													}else{
														String subappTag = sappelmt.getAttribute("SUB_APP_TAG");
														String subappName = sappelmt.getAttribute("SUB_APP_NAME");
														if(subappTag==null || "".equalsIgnoreCase(subappTag)){
															continue;
														}
														NBAR2App subApp = new NBAR2App(subAppP.getID());
														// SUB_APP_TAG must be numeric; otherwise the load
														// stops in the same way as for APP_ID.
														subApp.setSubAppTag(new Long(subappTag));
														subApp.setSubAppName(subappName);
														subAppP.addSubApp(subApp);
														// Called after each sub-app is added, with the same
														// parent, so the cache always receives the parent
														// holding every tag added so far.
														nbar2appCache.updateNBAR2SubAppList(subAppP);
													}

												}
											}
										}
										nbar2App.setInserted();
										nbar2appCache.addAppDetails(nbar2App,-1);
									}// NBAR2App
								}
								
							}
						}
						// The default cache is replaced outright; router caches go through
						// addNBAR2AppCache, which replaces any earlier cache for the same IP.
						if(isDefault){
							defNbar2AppCache = nbar2appCache;
							nbar2AppRouterMap.put("All", "All");
						}else{
							addNBAR2AppCache(nbar2appCache);
						}
					}// NBAR2App Cache Record
                        
				}
			}
			// After the elements are processed, writes the loaded caches to a fixed file name
			// under the nfaee conf directory.
			this.toTestLogNABR2App("NFNBAR2AppNames_Log111.xml");
		
		}catch(Exception ex){
			nfLogger.info(" NetFlowCacheMgr.loadNBAR2AppCache: Exception while loading nbar2app data");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Dump all nbar2app Cache to file.
	 */
	public void dumpNBAR2ApptoXML(){
		// The default cache is written first, even when there are no router caches; the private
		// overload skips a null cache.
		dumpNBAR2ApptoXML(defNbar2AppCache);
		if(nbar2cachesize()==0){
			return;
		}
		NBAR2AppCache[] cachelist = getNBAR2AppCacheList();
		for(int i=0;i< cachelist .length;i++){
			dumpNBAR2ApptoXML(cachelist[i]);
		}
	}
	/**
	 * dumps nbar2app for the given routerIP to XML file.
	 * 
	 * @param rip
	 */
	public void dumpNBAR2ApptoXML(String rip){
		// An unknown router IP resolves to null and writes nothing.
		if(rip==null || nbar2cachesize()==0){
			return;
		}
		dumpNBAR2ApptoXML(getNBAR2AppCache(rip));
	}
	/**
	 * dumps nbar2app to corresponding XML file
	 * 
	 * @param nbar2AppCache
	 */
	private void dumpNBAR2ApptoXML(NBAR2AppCache nbar2AppCache){
		if(nbar2AppCache==null){
			return;
		}

		// Each cache writes its own file through NBAR2AppCache.writeToXML.
		nbar2AppCache.writeToXML();
	}
	
		public  String[] toStringNBAR2App(){
		// Returns null when there are no router caches, even if the default cache holds entries.
		if(nbar2cachesize()==0){
			return null;
		}
		NBAR2AppCache[] cachelist = getNBAR2AppCacheList();
		// Slot 0 holds the default cache text and slots 1 to n hold the router caches; for
		// example, two router caches give an array of length 3.
		String[] cacheStrList = new String[cachelist.length+1];
		cacheStrList[0] = defNbar2AppCache.toString();
		for(int i=0;i< cachelist .length;i++){
			cacheStrList[i+1]=cachelist[i].toString();
		}
		return cacheStrList;
	}
	public void toTestLogNABR2App(String fname){
		String[] content = toStringNBAR2App();
		
		if(content==null){
			return;
		}
		if(fname==null){
			// Default file name used when none is given.
			fname = "NFNBAR2AppNames_Log.xml";
		}
		FileWriter fwriter = null;
		BufferedWriter bwriter = null;
		try {
			// The target directory is server.home/nfaee/conf; mkdir creates one level per call, so
			// nfaee is created before conf.
			String path = System.getProperty("server.home")
			+ File.separator + "nfaee";
			File file = new File(path);
			if (!file.exists())
				file.mkdir();
			String conffname = path + File.separator + "conf";
			File confFile = new File(conffname);
			if(!confFile.exists()){
				confFile.mkdir();
			}
			
			File f =  new File(conffname+File.separator+fname);
			// The file is rewritten on each call.
			fwriter = new FileWriter(f,false);
			bwriter = new BufferedWriter(fwriter);
			//write header.
			bwriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			bwriter.write("<NBAR2AppNames>\r\n");
			for(int i=0;i < content.length;i++){
				bwriter.write(content[i]+"\r\n");
			}
			bwriter.write("</NBAR2AppNames>\r\n");
			bwriter.flush();
		}catch(Exception ioex){
			ioex.printStackTrace();
		}finally{
			// Closing the BufferedWriter also closes fwriter; by the Closeable contract, the
			// second close has no further effect.
			try{
			if(  bwriter != null){
				bwriter.close();
			}
			if( fwriter != null){
				fwriter.close();
			}
			}catch(Exception ex){
				nfLogger.info("NetFlowCacheMgr. loadNBAR2 App Writer");
			}
		}
	}


	/**
	 * Updates Applicaion name cache from the database
	 * 
	 */
	public void loadAppIDCache() {
		// Builds every application table in fresh collections and assigns them only after all rows
		// are read, so no table is seen partly filled, and a failure leaves the previous tables in
		// place.
		if (NetFlowCacheMgr.store_in_cache) {
			HashMap appIdNameHashNew = new HashMap();
			LinkedList ipAddressAppsNew = new LinkedList();
			LinkedList ip6AddressAppsNew = new LinkedList();
			
			HashMap appIdHashNew = new HashMap();
			LinkedList rangeObjListNew = new LinkedList();
			
			Table nodeTable = new Table(APP_NAME_TABLE);

			SelectQuery selectquery = new SelectQueryImpl(nodeTable);

			Column selectAtt = new Column(APP_NAME_TABLE, "*");
			selectquery.addSelectColumn(selectAtt);

			int count = 0;
			
			try {
				DataObject nodeDo = NetFlowPersistenceRemote.getPersistence()
						.get(selectquery);
				Iterator it = nodeDo.getRows(APP_NAME_TABLE);
				while (it.hasNext()) {
					Row nodeRecord = (Row) it.next();

					int prot = ((Integer) nodeRecord.get("PROT_ID")).intValue();
					int port = ((Integer) nodeRecord.get("PORT")).intValue();
					int endPort = ((Integer) nodeRecord.get("END_PORT"))
							.intValue();
					
					// These -1 defaults are overwritten by the row values just below. Each column
					// must hold the -1 marker rather than null, because equals on a null value
					// throws and aborts the reload.
					String ipAddl = "-1";
					String ipNetwork = "-1";
					String ipNetMask = "-1";
					String ipStartAddr = "-1";
					String ipEndAddr = "-1";
					
					
					ipAddl			= (String) nodeRecord.get("IP_ADDRESS");
					ipNetwork		= (String) nodeRecord.get("IP_NETWORK");
					ipNetMask		= (String) nodeRecord.get("IP_NETMASK");
					ipStartAddr		= (String) nodeRecord.get("IP_START_ADDRESS");
					ipEndAddr		= (String) nodeRecord.get("IP_END_ADDRESS");
					
					Integer applicationID = (Integer) nodeRecord.get("APP_ID");
					String appName = (String) nodeRecord.get("APP_NAME");
					// Every row records its name, whichever table it ends up in.
					appIdNameHashNew.put(applicationID, appName);

					long startLong = 0;
					long endLong = 0;
					
					BigInteger startLong6 = null;
					BigInteger endLong6 = null;
					
					
					// Precedence: a single IP_ADDRESS, else IP_NETWORK with IP_NETMASK, else a
					// start-to-end range with IP_NETMASK; a colon in the value marks IPv6.
					if (!ipAddl.equals("-1")) {
						
						// A single address becomes a range whose start and end are equal.
						if (ipAddl.indexOf(":") != -1) {
							String ip6Hex = IPRangeServer.ipToHex(ipAddl);
							startLong6 = new BigInteger(ip6Hex, 16);
							endLong6 = new BigInteger(ip6Hex, 16);
						} else {
							startLong = IPRangeServer.getAddrLong(ipAddl);
							endLong = IPRangeServer.getAddrLong(ipAddl);
						}
						
						

					}  else if (!ipNetwork.equals("-1") && !ipNetMask.equals("-1")) {
						
						
						
						if (ipNetwork.indexOf(":") != -1) {
							// For IPv6 the mask column is parsed as a prefix length and converted
							// by IPRangeServer before the bounds are computed; a non-numeric value
							// throws and aborts the reload.
							ipNetMask = IPRangeServer.getMaskIpv6(Integer.parseInt(ipNetMask));
				
							String[] hiLow = IPRangeServer.getMinMaxIPV6(ipNetwork,
									ipNetMask);
							
							String ip6Hex = IPRangeServer.ipToHex(hiLow[0]);
							startLong6 = new BigInteger(ip6Hex, 16);
							
							ip6Hex = IPRangeServer.ipToHex(hiLow[1]);
							endLong6 = new BigInteger(ip6Hex, 16);
						} else {
						
							String[] hiLow = IPRangeServer.getMinMaxForEntireNetwork(ipNetwork,ipNetMask);
						
							startLong = IPRangeServer.getAddrLong(hiLow[0]);
							endLong = IPRangeServer.getAddrLong(hiLow[1]);
						}

					}
					else if (!ipStartAddr.equals("-1") && !ipEndAddr.equals("-1")
								&& !ipNetMask.equals("-1")) {
						
						if (ipStartAddr.indexOf(":") != -1) {
							String ip6Hex = IPRangeServer.ipToHex(ipStartAddr);
							startLong6 = new BigInteger(ip6Hex, 16);
							
							ip6Hex = IPRangeServer.ipToHex(ipEndAddr);
							endLong6 = new BigInteger(ip6Hex, 16);
						} else {
							// IPv4 range bounds are computed from the network derived from the
							// mask and start address.
							String network = IPRangeServer.getNetwork(ipNetMask,
									ipStartAddr);
							String[] hiLow = IPRangeServer.getMinMaxForSetOfNodes(
									network, ipNetMask, ipStartAddr, ipEndAddr);

							startLong = IPRangeServer.getAddrLong(hiLow[0]);
							endLong = IPRangeServer.getAddrLong(hiLow[1]);
						}
					}

					// An IPv4 bound of 0 counts as unset, so a row enters the IPv4 list only when
					// both bounds are non-zero. Otherwise non-null IPv6 bounds put it in the IPv6
					// list, and rows with neither fall back to port keys.
					if (startLong != 0 && endLong != 0) {
						ipAddressAppsNew.add(new IPAddressApp(
								port, endPort, prot, startLong, endLong, applicationID, appName));						
					}	else if (startLong6 != null && endLong6 != null) {
						// IPv6 entries are collected with the other new lists and swapped in below.
						ip6AddressAppsNew.add(new IPAddressApp(
								port, endPort, prot, startLong6, endLong6, applicationID, appName));						
					} else {
						
						// Packs protocol and port into one int: for example, protocol 6 and port
						// 80 give 6 * 65536 + 80 = 393296.
						int startPortProt = (prot << 16) + port;
						Object id = nodeRecord.get("APP_ID");
						String id2 = (String) nodeRecord.get("APP_NAME");

						// Equal ports give an exact hash entry. Otherwise the row becomes a
						// PortRangeApps span from (prot << 16) + port to (prot << 16) + endPort;
						// for example, protocol 17 with ports 1000 to 2000 gives 1115112 to
						// 1116112.
						if (port == endPort) {
							
							// When two rows share a key, the last row read wins.
							appIdHashNew.put(new Integer(startPortProt), id);
						} else {
							int endPortProt = (prot << 16) + endPort;
							
							rangeObjListNew.add(new PortRangeApps(startPortProt,
									endPortProt, id, appName));
						}
					}

					count++;
				}
				
				appIdNameHash = appIdNameHashNew;
				ipAddressApps = ipAddressAppsNew;
				ip6AddressApps = ip6AddressAppsNew;
				appIdHash = appIdHashNew;
				rangeObjList = rangeObjListNew;
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Besides ASNumber and ASName it also fetches Organization name of the AS.
	 * These information are stored in a Vector of size 2 in which element at
	 * position 0 will be ASName and element at position 1 will be OrgName
	 * belonging to the AS.
	 * 
	 */

	public void loadASInfoCache() {
		// Entries are added or overwritten, never cleared, so AS numbers removed from the database
		// stay in asInfoHash.
		if (NetFlowCacheMgr.store_in_cache) {
			Table asTable = new Table("AutonomousSystems");
			SelectQuery selectquery = new SelectQueryImpl(asTable);

			selectquery.addSelectColumn(new Column("AutonomousSystems", "*"));
			// Joins NetFlow_AS on AS_NUMBER; only the AutonomousSystems rows are read from the
			// result.
			selectquery.addJoin(new Join("AutonomousSystems", "NetFlow_AS",
					new String[] { "AS_NUMBER" }, new String[] { "AS_NUMBER" },
					2));

			int count = 0;
			try {
				DataObject dataObject = NetFlowPersistenceRemote
						.getPersistence().get(selectquery);
				Iterator iterator = dataObject.getRows("AutonomousSystems");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					Vector asInfo = new Vector();
					Integer asNumber = (Integer) row.get("AS_NUMBER");
					String asName = (String) row.get("AS_NAME");
					// PRIVATE and NotAvailable are replaced by AS plus the number, so 64512
					// becomes AS64512. A null AS_NAME throws and stops the loop, keeping the rows
					// added so far.
					if (asName.equalsIgnoreCase("PRIVATE") || asName.equalsIgnoreCase("NotAvailable")) {
						asInfo.add("AS" + asNumber);
					} else {
						asInfo.add(row.get("AS_NAME"));
					}
					asInfo.add(row.get("ORG_NAME"));
					asInfoHash.put(asNumber, asInfo);
					count++;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Adds an entry into the hashtable of ASInfo. It first queries the
	 * AutonomousSystems table with the AS number specified as criteria. After
	 * that it fetches the
	 * corresponding ASname and Org_name belonging to that particular AS. New
	 * Vector is formed with the obtained two values and is added into the
	 * existing hashtable with AS number as the key.
	 * 
	 */

	public void addASInfoCache(int asNumber) {
		Integer key = new Integer(asNumber);
		// Skips the query when the number is already cached, so an existing entry is never
		// refreshed here.
		if (!asInfoHash.containsKey(key)) {
			Table asTable = new Table("AutonomousSystems");
			SelectQuery selectquery = new SelectQueryImpl(asTable);

			selectquery.addSelectColumn(new Column("AutonomousSystems", "*"));
			Criteria criteria = new Criteria(new Column("AutonomousSystems",
					"AS_NUMBER"), key, 0);

			selectquery.setCriteria(criteria);
			try {
				DataObject dataObject = NetFlowPersistenceRemote
						.getPersistence().get(selectquery);
				Row row = dataObject.getRow("AutonomousSystems");
				Vector asInfo = new Vector();
				// Builds the same [name, organization] pair as loadASInfoCache, with the same
				// renaming rule.
				String asName = (String) row.get("AS_NAME"); 
				if (asName.equalsIgnoreCase("PRIVATE") || asName.equalsIgnoreCase("NotAvailable")) {
					asInfo.add("AS" + asNumber);
				} else {
					asInfo.add(row.get("AS_NAME"));
				}
				asInfo.add(row.get("ORG_NAME"));
				asInfoHash.put(key, asInfo);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public Vector getASInfo(int asNumber) {
		Integer key = new Integer(asNumber);
		// Returns null for an AS that is not yet cached.
		return (Vector) asInfoHash.get(key);
	}

	/**
	 * Returns Applicaion id for specified port number and protocol.
	 * 
	 * @param m_port
	 *            an integer specifies port number
	 * @param m_prot
	 *            an integer specifies protocol
	 * @return an Integer specifies the Application id.
	 */

	public Integer getAppID(long m_port, long m_prot, long srcport,
			long dstport, Address srcAdd, Address dstAdd, String dbType) {
		try {

			// Key for the exact port lookup: for example, protocol 6 and port 443 give 393216 +
			// 443 = 393659.
			long shiftVal = (m_prot << 16) + m_port;

			Object obj = null;
			
			// For mysql only the IPv4 address list is searched, using each address's long form.
			if (dbType.equals("mysql")) {
				obj = getIPAppID(new Long(srcport).intValue(), new Long(dstport).intValue(),
							(int) m_prot, srcAdd.getAddrLong(), dstAdd.getAddrLong());
			} else {
				// Same-family flows search the matching list. A mixed flow searches the IPv6 list
				// with zero for the IPv4 side, then the IPv4 list.
				if (srcAdd.isIPV6() && dstAdd.isIPV6()) {

					BigInteger startLong6 = new BigInteger(srcAdd.getHexString(), 16);
					BigInteger endLong6 = new BigInteger(dstAdd.getHexString(), 16);
					
					obj = getIPAppID(new Long(srcport).intValue(), new Long(dstport).intValue(),
							(int) m_prot, startLong6, endLong6);

				} else if (!srcAdd.isIPV6() && !dstAdd.isIPV6()){

					obj = getIPAppID(new Long(srcport).intValue(), new Long(dstport).intValue(),
							(int) m_prot, srcAdd.getAddrLong(), dstAdd.getAddrLong());

				}
				else if (srcAdd.isIPV6()) {
					BigInteger startLong6 = new BigInteger(srcAdd.getHexString(), 16);
					// Passing zero for the IPv4 destination means the IPv6 source decides the
					// match, unless a range includes zero.
					obj = cache.getIPAppID(new Long(srcport).intValue(), new Long(dstport)
							.intValue(), (int) m_prot, startLong6,
							BigInteger.ZERO);
					if (obj == null) {
						obj = getIPAppID(new Long(srcport).intValue(), new Long(dstport)
								.intValue(), (int) m_prot, srcAdd
								.getAddrLong(), dstAdd.getAddrLong());
					}

				}
				else if (dstAdd.isIPV6()) {
					BigInteger endLong6 = new BigInteger(dstAdd.getHexString(), 16);
					obj = cache.getIPAppID(new Long(srcport).intValue(), new Long(dstport)
							.intValue(), (int) m_prot, BigInteger.ZERO,
							endLong6);
					if (obj == null) {
						obj = getIPAppID(new Long(srcport).intValue(), new Long(dstport)
								.intValue(), (int) m_prot, srcAdd
								.getAddrLong(), dstAdd.getAddrLong());
					}

				}
			}
			
			// If no address rule matched, falls back to port keys.
			if (obj == null) {
				obj = getAppID(shiftVal);
			}
			if (obj == null) {

				
				// Fallback order: exact key on the other port, then range on m_port, range on the
				// other port, exact key on port -1, and finally key -65537. For a TCP flow 1234 ->
				// 80 with m_port 80, that is exact 80, exact 1234, range 80, range 1234, exact
				// 393215, then -65537. The swap assumes m_port is srcport or dstport; any other
				// value moves to srcport.
				m_port = m_port == srcport ? dstport : srcport;

				shiftVal = (m_prot << 16) + m_port;

				obj = getAppID(shiftVal);

				if (obj == null) {

					m_port = m_port == srcport ? dstport : srcport;
					shiftVal = (m_prot << 16) + m_port;

					obj = getAppIDInRange(shiftVal);
					if (obj == null) {
						m_port = m_port == srcport ? dstport : srcport;
						shiftVal = (m_prot << 16) + m_port;
						obj = getAppIDInRange(shiftVal);
						if (obj == null) {
							m_port = -1;
							shiftVal = (m_prot << 16) + m_port;
							obj = getAppID(shiftVal);
	
							if (obj == null) {
								obj = getAppID(-65536l + m_port);
							}
						}
					}
				}

			}

			// Any exception, such as a null address or null dbType, is printed and reported as
			// null.
			return (Integer) obj;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns Applicaion id for specified port and protocol key.
	 * 
	 * @param keyVal
	 *            (protocol << 16) + port
	 * @return the Application id, or null.
	 */

	public Object getAppID(long keyVal) {
		Object appID = null;

		// Converting through the decimal string throws NumberFormatException for keys outside the
		// int range.
		Integer key = new Integer(keyVal + "");

		if (appIdHash.containsKey(key)) {
			appID = appIdHash.get(key);
		}
		return appID;
	}

	public String getAppName(Integer appID) {
		// An unknown ID gives an empty string rather than null.
		String appName = "";
		if (appIdNameHash.containsKey(appID)) {
			appName = (String) appIdNameHash.get(appID);
		}
		return appName;
	}

	/**
	 * Returns DNS hostname for specified ip address 
	 * @param ip	an String specifies ip address 
	 * @return an String  specifies hostname of specified ip address
	 */
	private String getDNSName(String ip) {

		// Falls back to the IP itself when neither the cache nor the table has a name.
		String dnsName = ip;
		if (dnsHash.containsKey(ip)) {
			dnsName = (String) dnsHash.get(ip);

		} else {

			// On a cache miss the name is read from SystemDNSNames; the result is not stored in
			// dnsHash by this method.
			Table nodeTable = new Table(DNS_MAP_NAME_TABLE);
			SelectQuery selectquery = new SelectQueryImpl(nodeTable);

			Column ipColumn = new Column(DNS_MAP_NAME_TABLE, "IPADDRESS");
			Column dnsColumn = new Column(DNS_MAP_NAME_TABLE, "DNSNAMES");
			selectquery.addSelectColumn(ipColumn);
			selectquery.addSelectColumn(dnsColumn);
			Criteria criteria = new Criteria(ipColumn, ip.trim(),
					0);
			selectquery.setCriteria(criteria);
			try {
				DataObject nodeDO = NetFlowPersistenceRemote.getPersistence()
						.get(selectquery);
				Iterator it = nodeDO.getRows(DNS_MAP_NAME_TABLE);
				while (it.hasNext()) {
					Row row = (Row) it.next();
					// Takes the value at index 2 of each row, so with several rows the last one
					// wins.
					dnsName = (String) row.get(2);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		return dnsName;
	}

	public void clearCache() {
		dnsHash.clear();
	}

	
	private static Integer syncDNSName;

	public static String lookupDNS(String address) {

		if (!enableDNS) {
			/*
			 * If the DNS look up is not enabled just return the IP address
			 * address.
			 */
			return address;
		}
		String name = null;
		try {
			{
				// On Linux, resolution runs under the shared syncDNSName lock, one lookup at a
				// time; on other systems lookups run concurrently.
				if (System.getProperty("os.name").startsWith("Linux")) {
					synchronized (syncDNSName) {
						InetAddress addr = InetAddress.getByName(address);
						name = addr.getHostName().trim();
					}
				} else {
					InetAddress addr = InetAddress.getByName(address);
					name = addr.getHostName().trim();

				}

			}
		} catch (UnknownHostException uhe) {
			name = address; // Return the ip address if name is UnKnownHost
		}
		// The result is lower-cased, including the IP returned after UnknownHostException; when
		// DNS is disabled, the address is returned as given.
		return name.toLowerCase();
	}

	/**
	 * Bounded map: after each put, the eldest entry in insertion order is dropped once the size
	 * exceeds 1000.
	 */
	class LinkedCacheMap extends LinkedHashMap {

		private final static int MAX_ENTRIES = 1000;

		protected boolean removeEldestEntry(
				java.util.Map.Entry eldest) {
			return size() > MAX_ENTRIES;
		}

	}

	public void addToAppCache(int port, int prot, Object appID, String appName) {
		// Uses the same (prot << 16) + port packing as the loader.
		int keyVal = (prot << 16) + port;
		Integer key = new Integer(keyVal);
		// Keeps the first ID for a key; a later call with the same port and protocol changes
		// neither table.
		if (!appIdHash.containsKey(key)) {
			appIdHash.put(key, appID);
			appIdNameHash.put(appID, appName);
		}
	}

	
	public void updateappIdNameHash(Object appID, String appName) {
		
		// Renames only IDs already known; unknown IDs are not added.
		if (appIdNameHash.containsKey(appID)) {
			appIdNameHash.put(appID, appName);
		}
	}
	
	public void removeappIdNameHash(Object appID) {
		
		if (appIdNameHash.containsKey(appID)) {
			appIdNameHash.remove(appID);
		}
	}
	public Object getAppIDInRange(int startP, int endP, int prot) {
		Object appID = null;
		// Matches the exact span, not containment; when several entries share the span, the last
		// one in the list wins.
		int startPortProt = (prot << 16) + startP;
		int endPortProt = (prot << 16) + endP;
		ListIterator li = rangeObjList.listIterator();
		while (li.hasNext()) // checking if app is in range
		{
			PortRangeApps rangeObj = (PortRangeApps) li.next();
			int rangeStart = rangeObj.getStartPortProt();
			int rangeEnd = rangeObj.getEndPortProt();
			if (startPortProt == rangeStart && endPortProt == rangeEnd) {
				appID = rangeObj.getAppID();
			}
		}
		return appID;
	}

	/**
	 * Returns Applicaion id whose port range contains the given key.
	 * 
	 * @param keyVal
	 *            (protocol << 16) + port
	 * @return the Application id, or null.
	 */

	public Object getAppIDInRange(long keyVal) {
		Object appID = null;
		// Unlike the address lookups, which pick the lowest ID, the last containing range in list
		// order wins here; PortRangeApps.isPortInRange decides containment.
		Integer key = new Integer(keyVal + "");
		ListIterator li = rangeObjList.listIterator();
		while (li.hasNext()) // checking if app is in range
		{
			PortRangeApps rangeObj = (PortRangeApps) li.next();
			if (rangeObj.isPortInRange(key)) {
				appID = rangeObj.getAppID();
			}
		}
		return appID;
	}

	public void addToPortRangeObjList(int startPort, int endPort, int prot,
			Object id, String appName) {
		int startPortProt = (prot << 16) + startPort;
		int endPortProt = (prot << 16) + endPort;
		PortRangeApps pra = new PortRangeApps(startPortProt, endPortProt, id,
				appName);
		appIdNameHash.put(id, appName);
		// Duplicate detection relies on PortRangeApps.equals; the name map is updated even when
		// the entry is already present.
		if (!rangeObjList.contains(pra)) {
			rangeObjList.add(pra);
		}
	}

	public void addIPAddressApp(int portNo, int eportNo, int protID,
			long sIPAddr, long eIPAddr, Integer appID, String appName) {
		IPAddressApp ipadd = new IPAddressApp(portNo, eportNo, protID,
				sIPAddr, eIPAddr, appID, appName);
		appIdNameHash.put(appID, appName);
		// There is no duplicate check: repeated calls add repeated entries, which getIPAppID
		// collapses by ID.
		ipAddressApps.add(ipadd);
	}

	public void addIPAddressApp(int portNo, int eportNo, int protID,
			BigInteger sIP6Addr, BigInteger eIP6Addr, Integer appID,
			String appName) {
		IPAddressApp ipadd = new IPAddressApp(portNo, eportNo, protID, sIP6Addr, eIP6Addr,
				appID, appName);
		
		appIdNameHash.put(appID, appName);
		ip6AddressApps.add(ipadd);
	}
	
	public void modifyIPAddressApp() {
		
	}
	
	public void deleteIPAddressApp(int appID) {
		
		int counter = 0;
		
		// Removes at most one entry, the first with this ID, checking the IPv6 list before the
		// IPv4 list. Removing by index and returning at once means the iterator is never used
		// after the list changes.
		ListIterator li6 = ip6AddressApps.listIterator();
		
		while (li6.hasNext()) //find the app ID and remove it
		{
			IPAddressApp ipAddress = (IPAddressApp) li6.next();
			if(ipAddress.getAppID().equals(new Integer(appID))){
				
				ip6AddressApps.remove(counter);
				
				return;
			}
			counter++;
		}
		counter = 0;
		
		ListIterator li = ipAddressApps.listIterator();
		while (li.hasNext()) //find the app ID and remove it
		{
			IPAddressApp ipAddress = (IPAddressApp) li.next();
			if(ipAddress.getAppID().equals(new Integer(appID))){
				
				ipAddressApps.remove(counter);
				
				return;
			}
			counter++;
		}
	}

	public void deletePortRangeObj(int startPort, int endPort, int prot) {
		int startPortProt = (prot << 16) + startPort;
		int endPortProt = (prot << 16) + endPort;
		int counter = 0;
		// Uses the same packed span as getAppIDInRange(int, int, int); only the first exact span
		// is removed.
		ListIterator li = rangeObjList.listIterator();
		while (li.hasNext()) // check application and remove it
		{
			PortRangeApps rangeObj = (PortRangeApps) li.next();
			int rangeStart = rangeObj.getStartPortProt();
			int rangeEnd = rangeObj.getEndPortProt();
			if (startPortProt == rangeStart && endPortProt == rangeEnd) {
				rangeObjList.remove(counter);
				return;
			}
			counter++;
		}
	}

	public void deletePortObj(int port, int prot) {
		int keyVal = (prot << 16) + port;
		Integer key = new Integer(keyVal);
		// The name in appIdNameHash is left in place.
		if (appIdHash.containsKey(key)) {
			appIdHash.remove(key);
		}
	}

	public Object getIPAppID(int srcport, int dstport, int prot,
			long src_addr, long dst_addr) {

		// A rule matches when the protocol is equal, either port is in its port range, and either
		// address lies within its inclusive bounds. Matching IDs are collected in a TreeMap, so
		// the first key returned is the smallest.
		ListIterator li = ipAddressApps.listIterator();

		TreeMap appIDMap = new TreeMap();

		while (li.hasNext()) // collect matching application IDs
		{
			IPAddressApp ipAddApp = (IPAddressApp) li.next();
			int appProt = ipAddApp.getProtocol();
			long sAppIP = ipAddApp.getStartIPAddress();
			long eAppIP = ipAddApp.getEndIPAddress();
			nfLogger.finest("Inside getIPAppID 1 is " + sAppIP + " 2 is "
					+ eAppIP);
			if (appProt == prot
					&& (ipAddApp.isPortInRange(srcport) || ipAddApp
							.isPortInRange(dstport))
					&& (((sAppIP <= src_addr) && (src_addr <= eAppIP)) || ((sAppIP <= dst_addr) && (dst_addr <= eAppIP)))) {
				nfLogger.finest("This is the ID "
						+ ipAddApp.getAppID());
				Object applicationID = ipAddApp.getAppID();
				appIDMap.put(applicationID, "");
			}

		}

		// the lowest matching ID wins
		if (appIDMap != null && appIDMap.size() > 0) {
			Collection keysCollection = appIDMap.keySet();
			Iterator itr = keysCollection.iterator();
			if (itr.hasNext()) {
				return itr.next();
			}
		}

		// Returns null when no rule matched.
		return null;
	}


	public Object getIPAppID(int srcport, int dstport, int prot,
			BigInteger src_addr, BigInteger dst_addr) {

		// IPv6 version of the same rule, comparing BigInteger bounds with compareTo.
		ListIterator li = ip6AddressApps.listIterator();

		TreeMap appIDMap = new TreeMap();

		while (li.hasNext()) {
			IPAddressApp ipAddApp = (IPAddressApp) li.next();
			int appProt = ipAddApp.getProtocol();
			BigInteger sAppIP = ipAddApp.getStartIP6Address();
			BigInteger eAppIP = ipAddApp.getEndIP6Address();
			nfLogger.finest("Inside getIPAppID 1 is " + sAppIP + " 2 is "
					+ eAppIP);
			if (appProt == prot
					&& (ipAddApp.isPortInRange(srcport) || ipAddApp
							.isPortInRange(dstport))
					&& (((sAppIP.compareTo(src_addr) <= 0) && (eAppIP
							.compareTo(src_addr) >= 0)) || ((sAppIP
							.compareTo(dst_addr) <= 0) && (eAppIP
							.compareTo(dst_addr) >= 0)))) {
				nfLogger.finest("This is the ID "
						+ ipAddApp.getAppID());
				Object applicationID = ipAddApp.getAppID();
				appIDMap.put(applicationID, "");
			}

		}

		// the lowest matching ID wins
		if (appIDMap != null && appIDMap.size() > 0) {
			Collection keysCollection = appIDMap.keySet();
			Iterator itr = keysCollection.iterator();
			if (itr.hasNext()) {
				return itr.next();
			}
		}

		return null;
	}
	
	  public void loadIntrfcRouterIDHash() {
      
      // Entries are added or overwritten but never cleared, so removed interfaces remain in the
      // table.
      if (NetFlowCacheMgr.store_in_cache) {
          
          Table nodeTabl = new Table(INTRFC_ID);
          SelectQuery selectqry1 = new SelectQueryImpl(nodeTabl);
          Column Att1 = new Column( INTRFC_ID, "INTERFACE_ID");
          Column Att2 = new Column( INTRFC_ID, "ROUTER_ID");
          selectqry1.addSelectColumn(Att1);
          selectqry1.addSelectColumn(Att2);
          
          Table nodeTabl1 = new Table(AS_ID);
          SelectQuery selectqry2 = new SelectQueryImpl(nodeTabl1);
          Column Att3 = new Column( AS_ID, "AS_ID");
          Column Att4 = new Column( AS_ID, "ROUTER_ID");
          selectqry2.addSelectColumn(Att3);
          selectqry2.addSelectColumn(Att4);
          
          try {
              DataObject nodDo1 = NetFlowPersistenceRemote.getPersistence()
                      .get(selectqry1);
              Iterator it1 = nodDo1.getRows(INTRFC_ID);
              while (it1.hasNext()) {
                  Row nodeRecord = (Row) it1.next();

                 
                 intrfc_Router.put((Integer) nodeRecord.get("INTERFACE_ID"), (Integer) nodeRecord.get("ROUTER_ID"));

              }
              // AS rows are read second, so an AS_ID equal to an interface ID overwrites that
              // interface's router.
              DataObject nodDo2 = NetFlowPersistenceRemote.getPersistence()
              .get(selectqry2);
              Iterator it2 = nodDo2.getRows(AS_ID);
              while (it2.hasNext()) {
               Row nodeRecord1 = (Row) it2.next();

              
              intrfc_Router.put((Integer) nodeRecord1.get("AS_ID"), (Integer) nodeRecord1.get("ROUTER_ID"));

           }
          } catch (Exception ex) {
              ex.printStackTrace();
          }
      }
  }

  public void addToIntrfcRouterIDHash(Integer intrfcid,Integer routerid) {
      
      // Hashtable rejects null keys and values with NullPointerException.
      intrfc_Router.put(intrfcid,routerid);
 
  }

  public Hashtable getInterfaceHash() {
      
      // Returns the live table, so callers see later loads and additions.
      return intrfc_Router;
              
  }

 
  public Integer getRouterID(Integer ifID) {
	  // Returns null for an unknown ID; addDeviceViewHash relies on that to treat the ID as a
	  // device ID.
	  return (Integer)intrfc_Router.get(ifID);
  }
  public void loadProtIdHash() {
          
	      // Each call replaces the map, so a reload drops protocols removed from the table; a
	      // query failure leaves the new map empty or partly filled.
	      protoIdHash = new HashMap();
          Table nodeTab = new Table(PROTOMAP);
          SelectQuery selectqry2 = new SelectQueryImpl(nodeTab);
          Column Att1 = new Column( PROTOMAP, "PROT_ID");
          Column Att2 = new Column( PROTOMAP, "PROTOCOLNAME");
          selectqry2.addSelectColumn(Att1);
          selectqry2.addSelectColumn(Att2);
          try{
        	  DataObject nodD1  = NetFlowPersistenceRemote.getPersistence()
              .get(selectqry2);
              Iterator it1 = nodD1.getRows(PROTOMAP);
              while (it1.hasNext()) {
              Row nodeRecord =   (Row)it1.next();
                  protoIdHash.put((Integer) nodeRecord.get("PROT_ID"), (String) nodeRecord.get("PROTOCOLNAME"));
               }
          }catch(Exception ex){
             ex.printStackTrace();
          }
  }
  
  public HashMap getProtIdHash() {
	// Loads on first use; an empty result stays loaded and is not retried.
	if (protoIdHash == null) {
		  loadProtIdHash();
	  }
	  return protoIdHash;
  }

  public Object getProtocolName(long keyVal) {

      Object proName = null;

      Integer key = new Integer(keyVal + "");
      // Before any load, or for an unknown number, the name is Unknown.
      if ((protoIdHash != null) && protoIdHash.containsKey(key)) {
          proName = protoIdHash.get(key);
      }
      else {
    	  proName = "Unknown";
      }
      return proName;
  }
  
  /**
   *Populates the hashtable devViewHash with deciceID as key and number of times the device is viewed as value
   *
   *@param iID InterfaceID saved as the variable of an element in view.properties
  */
  public void addDeviceViewHash(String iID){
	  
	  //for interfaceid <X> : to return the deviceid to which the interface belongs
	  Integer rID=null;
	  // Integer.valueOf throws NumberFormatException for a non-numeric ID. An ID with a router
	  // mapping counts toward that router; otherwise the ID itself is counted, so interface 12 on
	  // router 3 adds one to key 3.
	  rID=getRouterID(Integer.valueOf(iID));
	  if(rID==null){
		   rID=Integer.valueOf(iID);
	  }
	  //Hashtable contains deviceID as key and number of times the device is viewed as value
	  if(devViewHash.containsKey(rID)){
		 int i = (Integer) devViewHash.get(rID);
		 i++; 
		 devViewHash.put(rID,new Integer(i));
	  }else{
		  devViewHash.put(rID,new Integer(1));
	  }
  }
  
  /**
   *loads the devViewHash from view.properties
  */
  public void loadDeviceViewHash(){
	  // Counts are read from server.home/conf/netflow/view.properties.
	  String fname = System.getProperty("server.home")
			+ File.separator + "conf" + File.separator + "netflow" + File.separator+"view.properties"; 
	  
	  try{
		  File propFile = new File(fname);
		  Properties p = new Properties();
		  FileInputStream fin = new FileInputStream(propFile);
		  try{
			  p.load(fin);
		  }finally{
			  fin.close();
		  }
		  
		  Enumeration enu = p.propertyNames(); 
		  // enumerate properties of property file 
		  while(enu.hasMoreElements()){
			  String propName = (String)enu.nextElement();
			  String propValue = (String)p.get(propName);
			  // File counts overwrite in-memory counts. A non-numeric key or value throws and
			  // stops the load, keeping the entries read so far; a missing file is printed and
			  // changes nothing.
			  devViewHash.put(Integer.valueOf(propName),Integer.valueOf(propValue));
		  }
	  }catch(Exception e){
		  e.printStackTrace();
	  }
  }
  
  
  /**
   *copies deviceID and number of times the device is viewed from table to file
  */
  public void updateDevViewHashtoFile(){
	  
	  String fname = System.getProperty("server.home")
		+ File.separator + "conf" + File.separator + "netflow" + File.separator+"view.properties"; 
	  
    try{

    	File propFile = new File(fname);
    	Properties p = new Properties();
    	// Existing properties are loaded first so keys not in devViewHash survive the rewrite; the
    	// file must already exist, or the exception is printed and nothing is written.
    	FileInputStream fin = new FileInputStream(propFile);
    	try{
    		p.load(fin);
    	}finally{
    		fin.close();
    	}

    	Set set = devViewHash.entrySet();     
    	Map.Entry entries[] = (Map.Entry[])set.toArray(new Map.Entry[set.size()]);

    	// Walks entries from the highest device ID down and rewrites the whole file after each
    	// one, so the last write holds every count; an empty table leaves the file untouched.
    	for(int i = entries.length-1; i>=0; i--) {
    		Integer entity = (Integer)entries[i].getKey();
    		Integer value =(Integer) devViewHash.get(entity);

    		p.setProperty(entity.toString(), value.toString());
    		FileOutputStream fout = new FileOutputStream(propFile);
    		try{
    			p.store(fout, null);
    		}finally{
    			fout.close();
    		}
    	}
      }catch(Exception e){
    	  e.printStackTrace();
      }	
  }
  
  
  /**
   * Access point MAC ID to the ID of its wireless controller, and controller ID to the list of
   * its access point MAC IDs.
   */
  private ConcurrentHashMap apMacRidHash = new ConcurrentHashMap();
  private ConcurrentHashMap rIDVsapmac = new ConcurrentHashMap();

  public ConcurrentHashMap getapMacRidHash(){
	  // Returns the live map, not a copy, so callers update it directly.
	  return apMacRidHash;
  }

  public ConcurrentHashMap getrIDVsapmac(){
	  return rIDVsapmac;
  }

  /**
   * Application name to application ID (as Long), from the application name cache.
   */
  public HashMap getNameVsID(){
	  // Inverts appIdNameHash. A name shared by several IDs keeps whichever ID the HashMap
	  // iteration reaches last, and entries with non-numeric keys are skipped.
	  HashMap nameVsID = new HashMap();
	  Iterator itr = appIdNameHash.entrySet().iterator();
	  while(itr.hasNext()){
		  Map.Entry entry = (Map.Entry)itr.next();
		  if(entry.getKey() instanceof Number){
			  nameVsID.put(entry.getValue(), Long.valueOf(((Number)entry.getKey()).longValue()));
		  }
	  }
	  return nameVsID;
  }

  public TreeMap getDevViewHash(){
	  // Returns the live sorted map that addDeviceViewHash and loadDeviceViewHash update.
	  return devViewHash;
  }
  
}
