/*
 * Writes bulk lines for a fixed set of interface-related table names into .dat files under a state
 * directory, using one IntfFileManager per table. Each manager writes through its current
 * IntfFileWriter. It rolls over to a new file once the line counter it shares with that writer
 * passes MAXROWCOUNT. Every file created is recorded in tableVsFiles under its table name.
 * STATE_DIR is static and shared, and init may move it to the FOS folder before any manager
 * creates a file. closeAll closes the channels of every writer in every manager.
 */
package com.me.opmanager.server.discovery.intf;

import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class IntfBulkFileHandler {
    static final String MANAGEDOBJECT = "ManagedObject"; 
    static final String TOPOOBJECT = "TopoObject"; 
    static final String IPADDRESS = "IpAddress"; 
    static final String SNMPINTERFACE = "SnmpInterface"; 
    static final String POLLEDDATA = "PolledData";
    static final String AVAILABILITYELEMENTID="AvailabilityElementID";
    static final String INTFTHRESHOLDSEVERITY = "IntfThresholdSeverity";
    static final String INTFUTILTHRESHOLD = "IntfUtilThreshold";
    static final String INTFDISCTHRESHOLD = "IntfDiscThreshold";
    static final String INTFERRTHRESHOLD = "IntfErrorThreshold";
    /**
     * This is static and non-final: init may reassign it, and checkDir and createFile read
     * whatever value is current at the time.
     */
    static String STATE_DIR = NmsUtil.AIM_ROOT + File.separator + "state" + File.separator + "discovery" + File.separator;
    static final int MAXROWCOUNT = 100000; 

    
    /**
     * Keyed by table name; a table whose manager failed to build has no entry, so a lookup for it
     * returns null.
     */
    ConcurrentHashMap<String, IntfFileManager> fileManagers;
    /**
     * Maps each table name to the paths of all files created for it, in creation order.
     */
    Map<String, List<String>> tableVsFiles;
    String[] tableNames = null;
    
    /**
     * The maps are built before init because setValues and the managers write into them; checkDir
     * here sees the default STATE_DIR.
     */
    IntfBulkFileHandler() {
       checkDir();
       fileManagers = new ConcurrentHashMap(6);
       tableVsFiles = new ConcurrentHashMap();
       init();
    }
    
    void init() {
       
       tableNames = new String[] { AVAILABILITYELEMENTID,POLLEDDATA,SNMPINTERFACE,IPADDRESS,TOPOOBJECT,MANAGEDOBJECT,INTFTHRESHOLDSEVERITY,INTFUTILTHRESHOLD,INTFDISCTHRESHOLD,INTFERRTHRESHOLD};
       if(ITOMFosUtil.getInstance().isMickeyFosEnabled()){
            // Set before setValues, so each table's first file is created in the FOS folder too.
            STATE_DIR = ITOMFosUtil.getInstance().getFOSStateFolder()+"discovery"+File.separator;
        }
       setValues(tableNames);
    }
    
    /**
     * mkdir creates only the last path segment, so parent folders must already exist; any failure
     * is printed, not thrown.
     */
    static void checkDir() {
        try {
            File file = new File(STATE_DIR);
            if(!file.exists()) {
                file.mkdir();
            }
        }catch(Exception x) {
            x.printStackTrace();
        }
    }
    
    /**
     * A table whose manager throws is skipped with a printed trace, and the other tables are still
     * set up.
     */
    void setValues(String[] tables) {
        for (String table : tables) {
            try {
                IntfFileManager fileManager = new IntfFileManager(table);
                fileManagers.put(table, fileManager);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }
    
    /**
     * The path is STATE_DIR plus table_<millis>.dat, e.g. PolledData_<millis>.dat. If that path
     * already exists it is not recreated, and the same name is returned.
     */
    public static String createFile(String table) {
        checkDir();
        String fileName = STATE_DIR+table+"_"+System.currentTimeMillis()+".dat";
        try {
            File f = new File(fileName);
            if (!f.exists()) {
                f.createNewFile();
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return fileName;
    }
            
    /**
     * A failure on one manager is printed, and the loop goes on to the rest.
     */
    void closeAll() {
        for(IntfFileManager fileManager: fileManagers.values()) {
            try {
                fileManager.flush();
            } catch(Exception x) {
                x.printStackTrace();
            }
        }
    }
    
    
    /**
     * Owns every writer created for one table. Only the writer named by currentFileWriterId
     * receives lines; older writers stay in fileWriters so flush can close them.
     */
    class IntfFileManager {
    private ConcurrentHashMap<UUID, IntfFileWriter> fileWriters = new ConcurrentHashMap<UUID, IntfFileWriter>();
    /**
     * The same AtomicLong is handed to the current IntfFileWriter; each new file gets a fresh
     * counter starting at 0.
     */
    private AtomicLong lineCounter;
    private UUID currentFileWriterId;
    private final String tableName;
    private final ReentrantLock lock;
    
    
    public IntfFileManager(String tableName) throws IOException {
            this.tableName=tableName;
            // The lock is fair, so threads waiting to roll over the file acquire it in arrival
            // order.
            lock = new ReentrantLock(true);
            // Passing true forces the first file to be created even though lineCounter is still
            // null here.
            setNewFileWriter(true);
    }
    

    public void push(String line) {
        try {
            UUID fileWriterId = currentFileWriterId;
            // setNewFileWriter checks the count again under the lock. So when several threads
            // arrive together, only the first makes a new file, and the rest see the reset counter
            // and return.
            if(lineCounter.get()>MAXROWCOUNT) {
               setNewFileWriter(false);
               fileWriterId=currentFileWriterId;
            } 
            fileWriters.get(fileWriterId).write(line);
        } catch(Exception x) {
            x.printStackTrace();
        }
    }
    
    private void setNewFileWriter(boolean isNewFile) throws IOException {
        try {
            lock.lock();
            // This check repeats under the lock because another thread may already have rolled
            // over to a new file and reset the counter.
            if(!isNewFile && lineCounter.get()<MAXROWCOUNT) {
                return;
            }
            lineCounter = new AtomicLong(0);
            UUID fileWriterId = UUID.randomUUID();
            String fileName = createFile(tableName);
            // The writer is stored before currentFileWriterId points to it, so push never looks up
            // an id that is missing from the map.
            fileWriters.put(fileWriterId, new IntfFileWriter(fileName, lineCounter));
            currentFileWriterId = fileWriterId;
            List fileLists;
            // The list is created on the table's first file and reused afterwards, so it collects
            // every file of the table; CopyOnWriteArrayList lets readers iterate while files are
            // added.
            if (tableVsFiles.get(tableName) == null) {
                fileLists = new CopyOnWriteArrayList();
            }else {
                fileLists = tableVsFiles.get(tableName);
            }
            fileLists.add(fileName);
            tableVsFiles.put(tableName, fileLists);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Closes the channel of every writer, old and current, without removing any of them from the
     * map.
     */
    public void flush() throws IOException {
        for ( Map.Entry<UUID, IntfFileWriter> entry : fileWriters.entrySet() ) {
            fileWriters.get(entry.getKey()).getChannel().close();
        }
    }
      
    }
}
