/*
 * Rotates per-router raw flow tables on a timer: a background loop wakes about every three minutes
 * and calls UpdateAndCreateNew, which closes each router's open RawMetaTable row and creates a new
 * table named Raw_<router id>_<yyyyMMddHHmmss> with its own meta row. An END_INDEX of -1 marks the
 * open table, and closing it writes a real time there. The DDL is chosen by the dbType system
 * property: builders exist for postgres, mssql and a backtick-quoted dialect, and any other value
 * uses the VW engine. The static router_Raw map holds each router's current table and is shared
 * through getRouterRaw and updateRaw. Raw_LoadTime, createNewRaw and newDevices decide which
 * routers get a table on each pass, and setThreadReference must be called before stopRawDump.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.meta.NFMetaTable;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.netflow.vectorwise.VWEngine;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * getInstance hands out one shared instance whose fields (prevSplitTime, createNewRaw,
 * Raw_LoadTime, newDevices) carry state from one pass to the next, while router_Raw is static and
 * therefore shared by every instance.
 */
public class RawDump implements Runnable{

        Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
        
        /**
         * Read once in the static block. The new-table steps of UpdateAndCreateNew compare it with
         * "postgres" and "mssql" and send any other value to the VW engine. If the property is
         * unset, this is null and those equals calls throw.
         */
        private static String dbType="";
        /**
         * Millisecond time of the last split, set by the constructor and at the start of each
         * split, and compared with halfanhour to decide when the next time-based split is due.
         */
        private long prevSplitTime=0;
	/**
	 * Set when a split pass runs while raw storage is off. On the next pass with storage on, phase
	 * one creates fresh tables for routers that have a load time and then clears it.
	 */
	private boolean createNewRaw=false;
        /**
         * 1,800,000 ms: the minimum gap between two time-based splits.
         */
        final long halfanhour= 30*60*1000;
        /**
         * 180,000 ms: the wake-up period of run(). The same amount appears as a literal where
         * times are back-dated by three minutes.
         */
        final long ThreeMin= 3*60*1000;
        /**
         * Keys are router IPs and values must be Long, because the split pass casts them. Routers
         * missing here get no table in the first two phases.
         */
        Hashtable Raw_LoadTime = new Hashtable(); //stores time since last insertion into the particular router's Raw
	/**
	 * Maps a router IP to the raw table that currently takes its flows. An empty map is treated as
	 * a fresh start: every open meta row is closed and tables are made for all routers.
	 */
	private static Hashtable router_Raw = new Hashtable();
	/**
	 * When true, phase three creates tables, back-dated three minutes, for routers not yet in
	 * router_Raw, and then resets this to false.
	 */
	boolean newDevices = false;
        boolean split = true;
        private boolean rawDumperRun=true; //While set to true thread runs
        /**
         * The single instance returned by getInstance.
         */
        private static RawDump rawdmp = null;
        /**
         * The thread running run(). stopRawDump interrupts and joins it.
         */
        private Thread rawdumper;
        /**
         * Monitor the loop waits on. run() creates it, so it stays null until the thread has
         * started.
         */
        private Object syncobj=null;
        
        /**
         * Statement prefixes for the postgres index builders. Both builders append the table name
         * plus an _IDXn suffix, so dropped and created names line up.
         */
        private static final String DROP_INDEX = "DROP INDEX IF EXISTS ";
        private static final String CREATE_INDEX = "CREATE INDEX ";
        /**
         * Cached engine, assigned in the branches that fall through to the VW query and then used
         * for the table-existence check.
         */
        private static VWEngine vwEngine = null;
        
        static
        {
            // Runs when the class loads, so the property must be set before that. Later changes to
            // it are not seen.
            dbType = System.getProperty("dbType");
        }
        

        public static long flow_count = 0;
        public static long flow_count1 = 0;

        /**
         * Because prevSplitTime starts at construction, the first time-based split comes half an
         * hour after this object is created, not on the first pass.
         */
        public RawDump(){
            prevSplitTime = System.currentTimeMillis();  
        }

	/**
	 * Creates the instance lazily on the first call and returns the same object on later calls.
	 */
	public static RawDump getInstance() {
		if(rawdmp != null) {
			return rawdmp;
		}
		rawdmp = new RawDump();
		return rawdmp;
	}   
        
        /**
         * Must be given the thread that runs this object, because stopRawDump interrupts and joins
         * this reference.
         */
        public void setThreadReference(Thread rawdumper){
            this.rawdumper = rawdumper;
        }
        
         /**
          * Loops until rawDumperRun is cleared. Each turn waits out what is left of three minutes
          * since the last pass began, then runs one split pass through UpdateAndCreateNew.
          */
         public void run()
        {
            long ctTime= System.currentTimeMillis();
            // A fresh monitor per run. Nothing in this class notifies it, so each wait ends on
            // timeout or on the interrupt from stopRawDump.
            syncobj=new Object();
            while(rawDumperRun){               
                try
                {
                    // Example: if the previous pass took 40,000 ms after ctTime was stamped, diff
                    // is 180,000 - 40,000 = 140,000 ms of waiting.
                    long diff = ThreeMin - (System.currentTimeMillis() - ctTime);
                    nfLogger.info(Thread.currentThread().getName()+" is Sleeping for next "+diff+" milli seconds");
                    // Skips the wait when 10 ms or less remains, for instance after a pass that
                    // used up the whole three minutes. This also keeps a zero or negative diff
                    // away from wait.
                    if(diff > 10L)
                    {
                        synchronized(syncobj)
                        {
                            syncobj.wait(diff);
                        }
                    }
                }
                catch(InterruptedException ex) 
                {
                }
                // An interrupt from stopRawDump lands in the empty catch above, so one more pass
                // still runs before the loop condition is checked again.
                nfLogger.fine("Splitting of raw");
                // Stamped before the pass, so the pass's own duration counts toward the next
                // three-minute wait.
                ctTime = System.currentTimeMillis();
                UpdateAndCreateNew();
                if(NetFlowUtil.storeRawCheck) {
                    nfLogger.fine("Raw Dumper thread :"+Thread.currentThread().getName()+" invoked");
                }             
            }           
        }
        
        /**
         * Clears the loop flag, interrupts a wait in progress, and blocks until the thread has
         * finished its final pass. rawdumper must already have been set through
         * setThreadReference.
         */
        public void stopRawDump()
        {
            rawDumperRun=false;
            try
            {
               rawdumper.interrupt();
               // Returns only after that last UpdateAndCreateNew pass has run its finally block
               // and released its connection.
               rawdumper.join();
            }
            catch(InterruptedException ie){
                ie.printStackTrace();
            }
                   
        }
        
        
        /**
         * Builds one semicolon-separated string of DROP INDEX IF EXISTS statements for the names
         * getPSQLCreateIndexQry produces. Example: table T for a router not in asaHash gives 13
         * statements, from "DROP INDEX IF EXISTS T_IDX0; " through T_IDX11, then T_IDX14.
         */
        private String getPSQLDropIndexQuery(String rawTblName , String routIP){
            
            StringBuilder dropTbl = new StringBuilder();
            
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX0; ");
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX1; ");
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX2; ");
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX3; ");
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX4; ");
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX5; ");
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX6; ");
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX7; ");
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX8; ");
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX9; ");
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX10; ");
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX11; ");
            
            // The translated-address indexes _IDX12 and _IDX13 exist only for routers in asaHash,
            // matching the extra columns the create builders add for them.
            if(NetFlowUtil.asaHash.containsKey(routIP)){
                
                dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX12; ");
                dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX13; ");
                
            }
            
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX14; ");
            
            return dropTbl.toString();
        }
        
        
        /**
         * Builds the CREATE INDEX statements that getCreateTableQueryPostgres appends after its
         * CREATE TABLE, one index per filter column named <table>_IDXn. The whole string then runs
         * through a single executeUpdate. For a router outside asaHash, the numbering jumps from
         * _IDX11 to _IDX14.
         */
        private String getPSQLCreateIndexQry(String rawTblName , String routIP){
            
            StringBuilder createTbl = new StringBuilder();
            
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX0 ON ").append(rawTblName).append(" (UID); ");
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX1 ON ").append(rawTblName).append("(SRC_ADDR_ID); ");
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX2 ON ").append(rawTblName).append("(DST_ADDR_ID); ");
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX3 ON ").append(rawTblName).append("(SRC_IF); ");
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX4 ON ").append(rawTblName).append("(DST_IF); ");
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX5 ON ").append(rawTblName).append("(APP_ID); ");
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX6 ON ").append(rawTblName).append("(PROT_ID); ");
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX7 ON ").append(rawTblName).append("(TOS); ");
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX8 ON ").append(rawTblName).append("(TCP_FLAGS); ");
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX9 ON ").append(rawTblName).append("(SRC_MASK); ");
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX10 ON ").append(rawTblName).append("(DST_MASK); ");
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX11 ON ").append(rawTblName).append("(NEXTHOP); ");
            
            if(NetFlowUtil.asaHash.containsKey(routIP)){
                    
                createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX12 ON ").append(rawTblName).append("(XLATEDSRC_ADDR_ID); ");
                createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX13 ON ").append(rawTblName).append("(XLATEDDST_ADDR_ID); ");

            }
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX14 ON ").append(rawTblName).append("(NBAR_APP_ID);");
            
            return createTbl.toString();
        }
        
        /**
         * Returns the row count per raw table. It starts at 350000, or at VWEngine.maxRowCount
         * under the VW database, and is then replaced by the matching key in
         * server.home/conf/netflow/nfa.properties. Example: RawSplit=500000 on a postgres setup
         * returns 500000. A missing file or a non-numeric value is caught and printed, and the
         * count set before the failure is returned.
         */
        private int getCount() {
            String fname = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties";
            int splitCnt = 350000;
            if(VWServiceUtil.isVWDB())
            {
                splitCnt = VWEngine.maxRowCount;
            }
            try{
                File propFile = new File(fname);
                Properties p = new Properties();
                FileInputStream fis = new FileInputStream(propFile);
                try {
                    p.load(fis);
                } finally {
                    // Closing in finally releases the file even when load throws.
                    fis.close();
                }
                // Each database reads only its own key: the VW-specific key under VW, RawSplit
                // otherwise.
                if(VWServiceUtil.isVWDB())
                {
                    String val = null;
                    if (p.getProperty("VectorwiseRawSplit") != null) {
                        val = p.getProperty("VectorwiseRawSplit");
                        splitCnt = Integer.parseInt(val);
                    }
                }
                else if (p.getProperty("RawSplit") != null) {
			String val = p.getProperty("RawSplit");
			splitCnt = Integer.parseInt(val);
		}
            }catch (Exception e) {
               e.printStackTrace();
            }
            return splitCnt;
	}
        
        /**
         * One split pass in three phases over NetFlowUtil's router map. Phase one creates tables
         * for routers flagged by createNewRaw, phase two closes and replaces tables once half an
         * hour has passed, and phase three creates tables for routers that have none. Each new
         * table gets a RawMetaTable row with START_INDEX set to its start time and END_INDEX set
         * to -1. One connection serves the whole pass and is released in finally. Any exception
         * ends the pass, and the remaining routers wait for the next run.
         */
        private void UpdateAndCreateNew(){
          String rawTblName = null;
          String sql = null;
          String sql1 = null;
          Connection con = null;
          PreparedStatement stmt = null;
          String createRawQuery="";
          // Start time for tables made in this pass. Later phases overwrite it with load times or
          // back-dated times.
          long time = System.currentTimeMillis();
          int b=-1;
          int a;

          try{
             RelationalAPI rapi = RelationalAPI.getInstance();
             // The VW database uses its engine's own connection; every other dbType goes through
             // RelationalAPI.
             con = VWServiceUtil.isVWDB() ? VWEngine.getInstance().getVWConnection() :rapi.getConnection();
             
             // An empty router_Raw means no current tables are known, as on the first pass. Every
             // row still marked open (END_INDEX = -1) is then closed at now minus three minutes,
             // for example T - 180,000 ms for a pass at time T, before any new tables are made.
             if(router_Raw.isEmpty()){
                if(NetFlowUtil.storeRawCheck){
                    time = time - (3*60*1000);
                    nfLogger.finest("Time to create new raw table :");
                    sql1= "update RawMetaTable set END_INDEX= ?  where END_INDEX= ?";
                    stmt = con.prepareStatement(sql1);
                    stmt.setLong(1,time);
                    stmt.setLong(2,-1);
                    b = stmt.executeUpdate();
                    if(b!=0)
                        nfLogger.finest("Update was not successful"+sql1);
                }
             }

            // Phase one runs only after a split made while storage was off has set createNewRaw,
            // and only for routers that have an entry in Raw_LoadTime.
            if(NetFlowUtil.storeRawCheck && createNewRaw)
            {
                // Resetting the timer here keeps phase two from splitting these new tables
                // straight away.
                prevSplitTime = System.currentTimeMillis();

                ConcurrentHashMap routerHash =  NetFlowUtil.getInstance().getRouterHash();
                Enumeration e = routerHash.keys();
                while(e.hasMoreElements()) {
                    nfLogger.fine("looping thru routers");
                    String routIP = (String) e.nextElement();
                    Router rout = (Router)routerHash.get(routIP);
                    // A router removed after keys() was taken returns null from get and is
                    // skipped.
                    if(rout == null) {
                        continue;
                    }
                    Integer rID = new Integer(rout.id);
                    String tblnam= "Raw_"+rID;
                    if(Raw_LoadTime.containsKey(routIP))
                    {    
                        // The name is Raw_ plus the router id, an underscore and the 14-digit
                        // yyyyMMddHHmmss form of time. For router id 7, that is Raw_7_ followed by
                        // 14 digits.
                        rawTblName = tblnam+"_"+getDateFormatString(new Timestamp(time));  
                        // postgres and mssql use the builders in this class. Any other dbType gets
                        // the VW engine's own CREATE query.
                        if(dbType.equals("postgres"))
                        {
                            createRawQuery = getCreateTableQueryPostgres(rawTblName,routIP);
                        }
                        else if(dbType.equals("mssql"))
                        {
                            createRawQuery = getCreateTableQueryForMssql(rawTblName, routIP);
                        }
                        else
                        {
                            vwEngine = VWEngine.getInstance();
                            createRawQuery = vwEngine.getVectorWiseCreateTableQuery(rawTblName, routIP);
                        }
                        // Only one statement is kept open at a time; the previous one is closed
                        // before the next is prepared.
                        if(stmt!=null) {
                            stmt.close();
                        }
                        stmt = con.prepareStatement(createRawQuery);
                        // Under the VW database, an existing table short-circuits to -1, so no
                        // second meta row is inserted. Otherwise executeUpdate runs the DDL and
                        // returns 0, since DDL has no row count. Only that 0 lets the meta insert
                        // go ahead.
                        a = (VWServiceUtil.isVWDB() && !vwEngine.isNotTableExists(rawTblName)) ? -1 : stmt.executeUpdate();
                        nfLogger.finest(" Create new dump table as "+rawTblName);

                        if(a ==0){ 
                            stmt.close();
                            // Placeholders are bound in column order: START_INDEX = time,
                            // END_INDEX = -1 (open), LOOKUP_TABLENAME, then DEVICE_ID.
                            stmt= con.prepareStatement(getMetaTblQuery(rID,rawTblName,time));
                            stmt.setLong(1,time);
                            stmt.setLong(2,-1);
                            stmt.setString(3,rawTblName);
                            stmt.setInt(4,rID);
                            a =stmt.executeUpdate();
                            nfLogger.finest("Inserted new table name entry into Metatable");
                            // VW tables also get a lock registered under the table name through
                            // NetFlowUtil.addLock.
                            if(VWServiceUtil.isVWDB())
                                NetFlowUtil.addLock(rawTblName);
                            // From here on, router_Raw points this router at the new table.
                            router_Raw.put(routIP,rawTblName);                       

                        }

                    }   //End of if loop

                }   //End of while loop

                // Cleared after the loop, so each setting of the flag leads to one creation round.
                createNewRaw=false;
            } //End of if loop

            time = System.currentTimeMillis();
            // Split every half hour (never for Vectorwise), or on every run while raw storage is off
            if((prevSplitTime+halfanhour)<=time && !VWServiceUtil.isVWDB() || !NetFlowUtil.storeRawCheck)
            {
                // Because && binds tighter than ||, the test reads (half hour passed and not VW)
                // or storage off. With storage off, this branch runs on every three-minute pass
                // and only closes tables.
                prevSplitTime = System.currentTimeMillis();

                ConcurrentHashMap routerHash =  NetFlowUtil.getInstance().getRouterHash();
                Enumeration e = routerHash.keys();

                while(e.hasMoreElements()) {
                    nfLogger.fine("looping thru routers");
                    String routIP = (String) e.nextElement();
                    // The router's current table, whose open meta row the update below closes.
                    rawTblName=(String)router_Raw.get(routIP);
                    Router rout = (Router)routerHash.get(routIP);
                    if(rout == null) {
                        continue;
                    }
                    Integer rID = new Integer(rout.id);
                    String tblnam= "Raw_"+rID;

                    if(Raw_LoadTime.containsKey(routIP))
                    {    
                        // The close time is the router's last load time, not the current time, so
                        // the closed table's range ends at its last insertion and the new table
                        // starts at that same value.
                        time =(Long)Raw_LoadTime.get(routIP);
                        // Matches only the router's open row, so the router's older tables keep
                        // their END_INDEX.
                        sql1= "update RawMetaTable set END_INDEX= ?  where END_INDEX= ? and LOOKUP_TABLENAME= ? ";                                
                        if(stmt!=null) {
                            stmt.close();
                        }
                        stmt = con.prepareStatement(sql1); 
                        stmt.setLong(1,time);
                        stmt.setLong(2,-1);
                        stmt.setString(3,rawTblName);
                        b = stmt.executeUpdate();
                        // With storage off, no replacement table is made here; createNewRaw makes
                        // phase one create it once storage is back on.
                        if(!NetFlowUtil.storeRawCheck){
                            createNewRaw=true;
                        }
                        split=false;  
                        if(b==0)
                            nfLogger.finest("Update was successful"+sql1);

                        // This block is reached only with storage on, which by the branch test
                        // means a non-VW database, so there is no VW branch here. Any dbType other
                        // than postgres gets the mssql DDL.
                        if(NetFlowUtil.storeRawCheck)
                        {

                            rawTblName = tblnam+"_"+getDateFormatString(new Timestamp(time));
                            if(dbType.equals("postgres")){
                                createRawQuery = getCreateTableQueryPostgres(rawTblName,routIP);
                            }
                            else{
                                 createRawQuery = getCreateTableQueryForMssql(rawTblName,routIP);
                            }
                            stmt.close();
                            stmt = con.prepareStatement(createRawQuery);
                            // As in phase one, a 0 return from the DDL is what allows the meta row
                            // insert.
                            a =stmt.executeUpdate();
                            nfLogger.finest(" Create new dump table as "+rawTblName);

                            if(a ==0){
                                stmt.close();
                                stmt= con.prepareStatement(getMetaTblQuery(rID,rawTblName,time));
                                stmt.setLong(1,time);
                                stmt.setLong(2,-1);
                                stmt.setString(3,rawTblName);
                                stmt.setInt(4,rID);
                                a =stmt.executeUpdate();
                                nfLogger.finest("Inserted new table name entry into Metatable");
                                // The router now points at the replacement table, whose meta row
                                // starts at the old table's end time.
                                router_Raw.put(routIP,rawTblName);

                            }
                        }        
                    }
                }//end of while loop 
            }

            // Phase three gives a table to each router in the map that has none in router_Raw. It
            // runs when newDevices was raised or when router_Raw is still empty after the first
            // two phases.
            if(NetFlowUtil.storeRawCheck){
                if(newDevices || router_Raw.isEmpty()) //Getting new devices or newly initialized router_Raw Hashtable in RawDump 
                {
                    ConcurrentHashMap routerHash =  NetFlowUtil.getInstance().getRouterHash();
                    Enumeration e = routerHash.keys();
                    while(e.hasMoreElements()) {
                        nfLogger.fine("Creating tables for New Devices");
                        String routIP = (String) e.nextElement();
                        //Only devices that have no raw table yet
                        if(!router_Raw.containsKey(routIP))
                        {
                            // New devices start three minutes back, matching the wake period,
                            // while a first-time fill starts at the current time.
                            if(newDevices){
                                time = System.currentTimeMillis()-(3*60*1000); 
                            }
                            else
                            {
                                time = System.currentTimeMillis();
                            }
                            // Checked again because the router may have left the map since keys()
                            // was taken.
                            if(routerHash.containsKey(routIP))
                            {
                                Router rout = (Router)routerHash.get(routIP);
                                Integer rID = new Integer(rout.id);
                                System.out.println("RawDump- routerID got="+rID);
                                String tblnam= "Raw_"+rID;
                                rawTblName = tblnam+"_"+getDateFormatString(new Timestamp(time));
                                if(dbType.equals("postgres"))
                                {
                                    createRawQuery = getCreateTableQueryPostgres(rawTblName,routIP);
                                }
                                else if(dbType.equals("mssql"))
                                {
                                    createRawQuery = getCreateTableQueryForMssql(rawTblName,routIP);
                                }
                                else
                                {
                                    vwEngine = VWEngine.getInstance();
                                    createRawQuery = vwEngine.getVectorWiseCreateTableQuery(rawTblName, routIP);
                                }                     
                                if(stmt!=null) {
                                    stmt.close();
                                }
                                stmt = con.prepareStatement(createRawQuery);
                                // Same rule as phase one: an existing VW table gives -1 and skips
                                // the meta insert.
                                a = (VWServiceUtil.isVWDB() && !vwEngine.isNotTableExists(rawTblName)) ? -1 : stmt.executeUpdate();
                                nfLogger.finest(" Create new dump table as "+rawTblName);
                                if(a ==0){ 
                                    stmt.close();
                                    stmt= con.prepareStatement(getMetaTblQuery(rID,rawTblName,time));
                                    stmt.setLong(1,time);
                                    stmt.setLong(2,-1);
                                    stmt.setString(3,rawTblName);
                                    stmt.setInt(4,rID);
                                    a =stmt.executeUpdate();
                                    nfLogger.finest("Inserted new table name entry into Metatable");
                                    // Recording the table here keeps this router out of phase
                                    // three on later passes.
                                    router_Raw.put(routIP,rawTblName);
                                }
                            }
                            else
                            System.out.println(routIP + " is absent in routerHash");
                        }
                    }
                    // Reset only after the loop completes. If an exception stops the pass first,
                    // the flag stays set and the next pass tries these devices again.
                    newDevices = false;
                }     
            }
        }  
        catch(Exception ex){
            // Any failure in any phase lands here and skips the rest of the pass. Statements that
            // already ran are not undone here.
            nfLogger.severe("Exception while splitting raw table :: \n"+sql+" - "+ex.getMessage());
            ex.printStackTrace();
         }
         finally{
          try{  
             // Closes the last statement and the connection whether or not the pass failed. A
             // failure while closing is only printed.
             if(stmt!=null) {
                stmt.close();
             }
             if(con!=null) {
                con.close();
             }
          }catch(Exception ex){
               ex.printStackTrace(); 
          }
        }

       }
       
       /**
        * Returns the static map itself, so callers read and change the same entries
        * UpdateAndCreateNew uses.
        */
       public Hashtable getRouterRaw() {
			return router_Raw;
       }
       
       /**
        * Points rIP at rawTblName in the shared map. A router with an entry there is skipped by
        * phase three.
        */
       public void updateRaw(String rIP,String rawTblName){
			router_Raw.put(rIP,rawTblName);
       }

       /**
        * Formats to 14 digits, year down to second, in the JVM's default time zone. A new
        * formatter per call keeps the non-thread-safe SimpleDateFormat out of shared state.
        */
       private String getDateFormatString(Timestamp tt){
           SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
           return df.format(tt);
        }

       /**
        * Builds a backtick-quoted CREATE TABLE IF NOT EXISTS with inline INDEX clauses and
        * trailing table options. Optional column groups depend on the router: translated-address
        * and event columns for asaHash routers, varbinary IPv6 columns for IPv6 routers, and
        * multicast counters for multicast routers. Each column group ends in a comma, so the INDEX
        * list can follow directly.
        */
       public String getCreateTableQuery(String newTblName,String rIP){
            StringBuffer createTbl = new StringBuffer();
            createTbl.append(" CREATE TABLE IF NOT EXISTS  "+"`"+newTblName+"`"+" (");
			createTbl.append("`UID` bigint(64) NOT NULL default '0',`SRC_ADDR_ID` bigint(20) NOT NULL default '0',");
		    createTbl.append("`DST_ADDR_ID` bigint(20) NOT NULL default '0',`SRC_IF` int(11) NOT NULL default '0',");
		    createTbl.append("`DST_IF` int(11) NOT NULL default '0',");
		  	createTbl.append("`APP_ID` int(11) NOT NULL default '0',`PROT_ID` int(11) NOT NULL default '0',");
		    createTbl.append("`PORT` int(11) NOT NULL default '0',`DST_PORT` int(11) NOT NULL default '0',");
		    createTbl.append("`OCTETS` bigint(20) NOT NULL default '0',");		   
		    createTbl.append("`FLOW_START_TIME` timestamp(14) NOT NULL,`FLOW_END_TIME` timestamp(14) NOT NULL, `COLLECTION_TIME` timestamp(14) NOT NULL,`PACKETS` bigint(20) NOT NULL default '0',");
		    createTbl.append("`SRC_AS` int(11) NOT NULL default '-1',`DST_AS` int(11) NOT NULL default '-1',");
                    createTbl.append("`TOS` int(11) NOT NULL default '-1',`TCP_FLAGS` int(11) NOT NULL default '-1',");
		    createTbl.append("`SRC_MASK` int(10) NOT NULL default '0',`DST_MASK` int(10) NOT NULL default '0',");
		    createTbl.append("`NEXTHOP` bigint(19) NOT NULL default '0',");
		    if(NetFlowUtil.asaHash.containsKey(rIP)){
                        createTbl.append("`XLATEDSRC_ADDR_ID` bigint(20) NOT NULL default '0',`XLATEDDST_ADDR_ID` bigint(20) NOT NULL default '0',`XLATEDPORT` int(11) NOT NULL default '0',");
                        createTbl.append("`XLATEDDST_PORT` int(11) NOT NULL default '0',`FLOW_CREATE_TIME` timestamp(14) NOT NULL,`EVENT_TIME` timestamp(14) NOT NULL,`EVENT_ID` int(11) NOT NULL default '-1', ");
                    }
                    createTbl.append("`NBAR_APP_ID` int(11) NOT NULL default '0', ");
                    if(NetFlowUtil.getInstance().isIPV6Routers(rIP)) {
                        createTbl.append("`IPV6_SRC_ADDR` varbinary(16) default '0',"); 
                        createTbl.append("`IPV6_DST_ADDR` varbinary(16) default '0', ");
                    }  
                    if(NetFlowUtil.getInstance().isMulticastRouters(rIP)) {
                        createTbl.append("`IS_MULTICAST` int(11) NOT NULL default '0',");
                        createTbl.append("`O_PACKETS` bigint(20) NOT NULL default '0',");
                        createTbl.append("`O_BYTES` bigint(20) NOT NULL default '0',");
                        createTbl.append("`REPLICATION_FACTOR` bigint(20) NOT NULL default '0', ");
                    }		    
		    
                    // IPv6 index clauses come first, each ending in a comma, so the general INDEX
                    // list below follows without a gap.
                    if(NetFlowUtil.getInstance().isIPV6Routers(rIP)) {
                        createTbl.append("INDEX(IPV6_SRC_ADDR),");
                        createTbl.append("INDEX(IPV6_DST_ADDR),");
                    }
                    createTbl.append("INDEX(UID),INDEX(SRC_ADDR_ID),INDEX(DST_ADDR_ID),INDEX(SRC_IF),INDEX(DST_IF),INDEX(APP_ID),INDEX(PROT_ID),INDEX(TOS),");
                    createTbl.append("INDEX(TCP_FLAGS),INDEX(SRC_MASK),INDEX(DST_MASK),INDEX(NEXTHOP)");
		    if(NetFlowUtil.asaHash.containsKey(rIP)){
                        createTbl.append(",INDEX(XLATEDSRC_ADDR_ID),INDEX(XLATEDDST_ADDR_ID)");
                    }
                    createTbl.append(",INDEX(NBAR_APP_ID)");
		    createTbl.append(") TYPE=MyISAM DELAY_KEY_WRITE=1 ;");

            return createTbl.toString();
       }
       public String getCreateTableQueryPostgres(String newTblName,String rIP){
            StringBuffer createTbl = new StringBuffer();
            createTbl.append(" CREATE TABLE IF NOT EXISTS  "+newTblName+" (");
			createTbl.append("UID bigint NOT NULL default '0',SRC_ADDR_ID inet NOT NULL default '0.0.0.0',");
		    createTbl.append("DST_ADDR_ID inet NOT NULL default '0.0.0.0',SRC_IF int NOT NULL default '0',");
		    createTbl.append("DST_IF int NOT NULL default '0',");
		  	createTbl.append("APP_ID int NOT NULL default '0',PROT_ID int NOT NULL default '0',");
		    createTbl.append("PORT int NOT NULL default '0',DST_PORT int NOT NULL default '0',");
		    createTbl.append("OCTETS bigint NOT NULL default '0',");		   
		    createTbl.append("FLOW_START_TIME timestamp NOT NULL,FLOW_END_TIME timestamp NOT NULL, COLLECTION_TIME timestamp NOT NULL,PACKETS bigint NOT NULL default '0',");
		    createTbl.append("SRC_AS int NOT NULL default '-1',DST_AS int NOT NULL default '-1',");
                    createTbl.append("TOS int NOT NULL default '-1',TCP_FLAGS int NOT NULL default '-1',");
		    createTbl.append("SRC_MASK int NOT NULL default '0',DST_MASK int NOT NULL default '0',");
		    createTbl.append("NEXTHOP inet NOT NULL default '0.0.0.0',");
		    if(NetFlowUtil.asaHash.containsKey(rIP)){
                        createTbl.append("XLATEDSRC_ADDR_ID inet NOT NULL default '0.0.0.0',XLATEDDST_ADDR_ID inet NOT NULL default '0.0.0.0',XLATEDPORT int NOT NULL default '0',");
                        createTbl.append("XLATEDDST_PORT int NOT NULL default '0',FLOW_CREATE_TIME timestamp NOT NULL,EVENT_TIME timestamp NOT NULL,EVENT_ID int NOT NULL default '-1', ");
                    }
                    createTbl.append("NBAR_APP_ID int NOT NULL default '0'"); 
                    // NBAR_APP_ID has no trailing comma, so each multicast column supplies its own
                    // leading comma.
                    if(NetFlowUtil.getInstance().isMulticastRouters(rIP)) {
                        createTbl.append(",IS_MULTICAST int NOT NULL default '0'");
                        createTbl.append(",O_PACKETS bigint NOT NULL default '0'");
                        createTbl.append(",O_BYTES bigint NOT NULL default '0'");
                        createTbl.append(",REPLICATION_FACTOR bigint NOT NULL default '0'");
                    }
                    createTbl.append(");");
                    createTbl.append(getPSQLCreateIndexQry(newTblName, rIP));
            return createTbl.toString();
       }
       
       
       /**
        * mssql variant, guarded by a sysobjects lookup for a user table (xtype 'U') of that name.
        * The IF NOT EXISTS covers only the CREATE TABLE right after it; the CREATE NONCLUSTERED
        * INDEX statements that follow run outside the guard. Address and NEXTHOP columns are
        * varbinary(16) with no default, so inserts must supply them.
        */
       public String getCreateTableQueryForMssql(String newTblName,String rIP){
            StringBuffer createTbl = new StringBuffer();
            createTbl.append("IF NOT EXISTS (select * from sysobjects where name='"+newTblName+"' and xtype='U') CREATE TABLE  "+newTblName+" (");
			createTbl.append("UID bigint NOT NULL default '0',SRC_ADDR_ID varbinary(16) NOT NULL,DST_ADDR_ID varbinary(16) NOT NULL ,SRC_IF int NOT NULL default '0',");
		    createTbl.append("DST_IF int NOT NULL default '0',");
		  	createTbl.append("APP_ID int NOT NULL default '0',PROT_ID int NOT NULL default '0',");
		    createTbl.append("PORT int NOT NULL default '0',DST_PORT int NOT NULL default '0',");
		    createTbl.append("OCTETS bigint NOT NULL default '0',");		   
		    createTbl.append("FLOW_START_TIME datetime NOT NULL, FLOW_END_TIME datetime NOT NULL, COLLECTION_TIME datetime NOT NULL, PACKETS bigint NOT NULL default '0',");
		    createTbl.append("SRC_AS int NOT NULL default '-1',DST_AS int NOT NULL default '-1',");
                    createTbl.append("TOS int NOT NULL default '-1',TCP_FLAGS int NOT NULL default '-1',");
		    createTbl.append("SRC_MASK int NOT NULL default '0',DST_MASK int NOT NULL default '0',");
		    createTbl.append("NEXTHOP varbinary(16) NOT NULL,");
		    if(NetFlowUtil.asaHash.containsKey(rIP)){
                        createTbl.append("XLATEDSRC_ADDR_ID varbinary(16) NOT NULL,XLATEDDST_ADDR_ID varbinary(16) NOT NULL,XLATEDPORT int NOT NULL default '0',XLATEDDST_PORT int NOT NULL default '0',");
                        createTbl.append("FLOW_CREATE_TIME datetime NOT NULL,EVENT_TIME datetime NOT NULL,EVENT_ID int NOT NULL default '-1', ");
                    }
                    createTbl.append("NBAR_APP_ID int NOT NULL default '0'"); 
                    if(NetFlowUtil.getInstance().isMulticastRouters(rIP)) {
                        createTbl.append(",IS_MULTICAST int NOT NULL default '0'");
                        createTbl.append(",O_PACKETS bigint NOT NULL default '0'");
                        createTbl.append(",O_BYTES bigint NOT NULL default '0'");
                        createTbl.append(",REPLICATION_FACTOR bigint NOT NULL default '0' ");
                    }
                    createTbl.append(")");
		     // Index names reuse the <table>_IDXn scheme. In this builder NEXTHOP gets no index,
		     // so the sequence runs _IDX0 to _IDX10, then _IDX12 and _IDX13 for asaHash routers,
		     // then _IDX14.
		     createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX0] ON "+newTblName+" ([UID]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX1] "
                             + "ON "+newTblName+" ([SRC_ADDR_ID]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX2] ON "+newTblName+" ([DST_ADDR_ID]) "
                             + "CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX3] ON "+newTblName+" ([SRC_IF]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX4] "
                             + "ON "+newTblName+" ([DST_IF])");
                     createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX5] ON "+newTblName+" ([APP_ID]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX6] "
                             + "ON "+newTblName+" ([PROT_ID]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX7] ON "+newTblName+" ([TOS])");
		     createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX8] ON "+newTblName+" ([TCP_FLAGS]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX9] "
                             + "ON "+newTblName+" ([SRC_MASK]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX10] ON "+newTblName+" ([DST_MASK])");
		      if(NetFlowUtil.asaHash.containsKey(rIP)){
                        createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX12] ON "+newTblName+" ([XLATEDSRC_ADDR_ID]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX13] "
                                + "ON "+newTblName+" ([XLATEDDST_ADDR_ID])");
                    }
                    createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX14] ON "+newTblName+" ([NBAR_APP_ID]);");
                     nfLogger.finer("The query to create a new raw table in mssql is "+createTbl);

            return createTbl.toString();
       }
     
        /**
         * Variant of the mssql builder. It stores addresses and NEXTHOP as bigint with default 0,
         * adds varbinary(16) IPv6 columns for IPv6 routers, indexes NEXTHOP as _IDX11, and adds
         * _IDX15 and _IDX16 on the IPv6 columns.
         */
        public String getCreateTableQueryForMssqlUpgraded(String newTblName,String rIP){
            StringBuffer createTbl = new StringBuffer();
            createTbl.append("IF NOT EXISTS (select * from sysobjects where name='"+newTblName+"' and xtype='U') CREATE TABLE  "+newTblName+" (");
			createTbl.append("UID bigint NOT NULL default '0',SRC_ADDR_ID bigint NOT NULL default '0',DST_ADDR_ID bigint NOT NULL default '0',SRC_IF int NOT NULL default '0',");
		    createTbl.append("DST_IF int NOT NULL default '0',");
		  	createTbl.append("APP_ID int NOT NULL default '0',PROT_ID int NOT NULL default '0',");
		    createTbl.append("PORT int NOT NULL default '0',DST_PORT int NOT NULL default '0',");
		    createTbl.append("OCTETS bigint NOT NULL default '0',");		   
		   createTbl.append("FLOW_START_TIME datetime NOT NULL, FLOW_END_TIME datetime NOT NULL, COLLECTION_TIME datetime NOT NULL, PACKETS bigint NOT NULL default '0',");
		    createTbl.append("SRC_AS int NOT NULL default '-1',DST_AS int NOT NULL default '-1',");
                    createTbl.append("TOS int NOT NULL default '-1',TCP_FLAGS int NOT NULL default '-1',");
		    createTbl.append("SRC_MASK int NOT NULL default '0',DST_MASK int NOT NULL default '0',");
		    createTbl.append("NEXTHOP bigint NOT NULL default '0',");
		    if(NetFlowUtil.asaHash.containsKey(rIP)){
                        createTbl.append("XLATEDSRC_ADDR_ID bigint NOT NULL default '0',XLATEDDST_ADDR_ID bigint NOT NULL default '0',XLATEDPORT int NOT NULL default '0',XLATEDDST_PORT int NOT NULL default '0',");
                        createTbl.append("FLOW_CREATE_TIME datetime NOT NULL,EVENT_TIME datetime NOT NULL,EVENT_ID int NOT NULL default '-1', ");
                    }
                    createTbl.append("NBAR_APP_ID int NOT NULL default '0'");
                    if(NetFlowUtil.getInstance().isIPV6Routers(rIP)) {
                        createTbl.append(",IPV6_SRC_ADDR varbinary(16) NOT NULL");
                        createTbl.append(",IPV6_DST_ADDR varbinary(16) NOT NULL ");
                    }
                    if(NetFlowUtil.getInstance().isMulticastRouters(rIP)) {
                        createTbl.append(",IS_MULTICAST int NOT NULL default '0'");
                        createTbl.append(",O_PACKETS bigint NOT NULL default '0'");
                        createTbl.append(",O_BYTES bigint NOT NULL default '0'");
                        createTbl.append(",REPLICATION_FACTOR bigint NOT NULL default '0' ");
                    }
                    createTbl.append(")");
		     createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX0] ON "+newTblName+" ([UID]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX1] "
                             + "ON "+newTblName+" ([SRC_ADDR_ID]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX2] ON "+newTblName+" ([DST_ADDR_ID]) "
                             + "CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX3] ON "+newTblName+" ([SRC_IF]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX4] "
                             + "ON "+newTblName+" ([DST_IF])");
                     createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX5] ON "+newTblName+" ([APP_ID]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX6] "
                             + "ON "+newTblName+" ([PROT_ID]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX7] ON "+newTblName+" ([TOS])");
		     createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX8] ON "+newTblName+" ([TCP_FLAGS]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX9] "
                             + "ON "+newTblName+" ([SRC_MASK]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX10] ON "+newTblName+" ([DST_MASK]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX11] ON "+newTblName+" ([NEXTHOP])");
		      if(NetFlowUtil.asaHash.containsKey(rIP)){
                        createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX12] ON "+newTblName+" ([XLATEDSRC_ADDR_ID]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX13] "
                                + "ON "+newTblName+" ([XLATEDDST_ADDR_ID])");
                    }
                    createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX14] ON "+newTblName+" ([NBAR_APP_ID]);");
                    // Appended directly after the semicolon that ends the _IDX14 statement, which
                    // serves as the separator.
                    if(NetFlowUtil.getInstance().isIPV6Routers(rIP)) {
                        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX15] ON "+newTblName+" ([IPV6_SRC_ADDR]) CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX16] ON "+newTblName+" ([IPV6_DST_ADDR])");
                    }
                     nfLogger.finer("The query to create a new raw table in mssql is "+createTbl);

            return createTbl.toString();
       }
   
   /**
    * Returns the same fixed INSERT on every call. Callers bind its four placeholders in column
    * order, with END_INDEX = -1 marking the new table as open.
    */
   private String getMetaTblQuery(Integer routId,String rawTblName,long tim){
       String query = "insert into RawMetaTable (START_INDEX,END_INDEX,LOOKUP_TABLENAME,DEVICE_ID) values ( ? , ? , ? , ?)";
        return query;
   }
   
   /**
	 * Initializes the raw dump through the writer of every flow meta table.
	 */
    public void initializeRawDump() {
    	nfLogger.info(" initialise Raw Dump:");
		// Each meta table supplies its own writer, and each writer sets up its own raw dump.
		NFMetaTable metaTbls[] = NFTableQueryInfo.getInstance().getMetaTableList();
		for(int i = 0 ; i < metaTbls.length ; i++) {
				NFMetaTable metaTbl = metaTbls[i];
				NFDataWriter nfw = metaTbl.getWriter();
				nfw.initializeRawDump();
		}
	} 
    /**
    * Sets the end index in the raw meta table for every writer that has one.
    */
    public void setRawMetaEndIdex() {
    	NFMetaTable metaTbls[] = NFTableQueryInfo.getInstance().getMetaTableList();
		for(int i = 0 ; i < metaTbls.length ; i++) {
			NFMetaTable metaTbl = metaTbls[i];
			NFDataWriter nfw = metaTbl.getWriter();
			// Writers without a raw meta table are skipped.
			if(nfw.isRawMetaTable()) {
				nfw.setRawMetaEndIdex();
			}	
		}
    }
}
