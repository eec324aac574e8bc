/*
 * Keeps rows in two serialized object files under CONF_DIRECTORY/CriticalData, one for inserts and
 * one for modifications, each behind its own lock. The rows are later replayed into the NetFlow
 * tables. The write methods open their stream lazily and flush each row. The move methods close
 * the stream and rename the file into another folder. updateCritDataRow reads such a folder back,
 * accepting only classes from listed package prefixes, and routes each object to alert handling, a
 * row insert, a merge by primary key or a prepared update query.
 */
package com.adventnet.nfaee.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.InterfaceStatusUtil;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

/**
 * Implementation Class to Handle Critical Data: rows are written to files and later replayed to the NetFlow tables.
 */
public class CriticalDataHandler{

    private static final Logger NFLOGGER = Logger.getLogger("com.adventnet.nfaee");

    public static Object crtInsertLock = new Object();

    public static Object critModifyLock = new Object();

    public static ObjectOutputStream insertInstance = null;

    public static ObjectOutputStream updateInstance = null;

    private static CriticalDataHandler critHandle = null;

    /**
     * The first call creates the CriticalData directory if it is missing. Later calls return the
     * same instance.
     */
    public static CriticalDataHandler getCritialHandle(){
        if(critHandle == null){
            File critData = new File(NFAEEConstants.CONF_DIRECTORY + File.separator + "CriticalData");
            if(!critData.exists()){
                critData.mkdirs();
            }
            critHandle = new CriticalDataHandler();
        }
        return critHandle;
    }

    public void handleAlert(Row row){
        NFLOGGER.log(Level.FINER,    "CriticalDataHandler for handleAlert  " + row.toString());
          AlertGroupManager.getSingletonInstance().addEventRecord(
                 (Integer)row.get("PROFILE_ID"),
                 (Integer)row.get("DEVICE_ID"),
                 (Timestamp)row.get("START_TIME"),
                 (Timestamp)row.get("END_TIME"),
                 (Integer)row.get("SEVERITY"),
                 (Integer)row.get("THRESHOLD_ID"),
                 (Integer)row.get("COLLECTOR_ID"),false);
    }

    public void handleLinkDownAlert(Row row){
        NFLOGGER.log(Level.FINER,"CriticalDataHandler for handleLinkDownAlert  " + row.toString());
        InterfaceStatusUtil.updateLinkDownAlert((Timestamp)row.get("END_TIME"),  (Integer)row.get("INTERFACE_ID"));
        
    }

    /**
     * The file is opened without append, so each new stream starts a fresh file with a single
     * stream header, which is the layout the reader expects. If opening fails, null is returned
     * and the write that follows fails inside its own catch, so that row is not recorded.
     */
    public ObjectOutputStream getInsertInstance(){
        if(insertInstance == null){
            try{
                insertInstance = new ObjectOutputStream(new FileOutputStream(NFAEEConstants.CONF_DIRECTORY + File.separator + "CriticalData"+ File.separator + critInsert));
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return insertInstance;
    }

    public ObjectOutputStream getUpdateInstance(){
        if(updateInstance == null){
            try{
                updateInstance = new ObjectOutputStream(new FileOutputStream(NFAEEConstants.CONF_DIRECTORY + File.separator + "CriticalData"+ File.separator + critModify));
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return updateInstance;
    }

    /**
     * The field is cleared even when close throws, so the next write opens a new stream instead of
     * reusing a broken one.
     */
    public void closeUpdatetInstance(){
        synchronized(critModifyLock){
            try{
                if(updateInstance != null){
                    updateInstance.close();
                }
            }
            catch(Exception exe){
                exe.printStackTrace();
            }
            updateInstance = null;
        }
    }

    public void closeInsertInstance(){
        synchronized(crtInsertLock){
            try{
                if(insertInstance != null){
                    insertInstance.close();
                }
            }
            catch(Exception exe){
                exe.printStackTrace();
            }
            insertInstance = null;
        }
    }

    /**
     * The caller must hold no other ordering: the lock serialises writers with each other and with
     * moveInsertFile. The flush after every row puts the row in the file before any later move.
     */
    public void writeInsertRow(Row insertRow){
        synchronized(crtInsertLock){
            try{
                getInsertInstance();
                insertInstance.writeObject(insertRow);
                insertInstance.flush();
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public void writeUpdateRow(Row insertRow){
        synchronized(critModifyLock){
            try{
                getUpdateInstance();
                updateInstance.writeObject(insertRow);
                updateInstance.flush();
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns false without touching the file when no insert stream is open, as at startup or
     * right after a previous move. Closing and renaming under the same lock keeps a writer from
     * reopening the file between those two steps.
     */
    public boolean moveInsertFile(String dstFolder){

        if(insertInstance == null)
            return false;

        synchronized(crtInsertLock){
            closeInsertInstance();
            return moveFiles(NFAEEConstants.CONF_DIRECTORY + File.separator + "CriticalData"+ File.separator + critInsert , dstFolder);
        }
    }

    public boolean moveUpdateFile(String dstFolder){

        if(updateInstance == null)
            return false;

        synchronized(critModifyLock){
            closeUpdatetInstance();

            return moveFiles(NFAEEConstants.CONF_DIRECTORY + File.separator + "CriticalData"+ File.separator + critModify , dstFolder);
        }
    }

    /**
     * Returns false when the source is missing or empty. Otherwise it calls renameTo into
     * outputFolder, keeping the file name, and returns true. The file keeps its name so
     * updateCritDataRow can find it in the new folder.
     */
    public boolean moveFiles(String srcFile  , String outputFolder){

        try{

            File inputFile = new File(srcFile);
            if(inputFile.exists() && inputFile.length() > 0){
                String outputFileName = outputFolder+File.separator+inputFile.getName() ;
                File outputFile = new File(outputFileName);
                inputFile.renameTo(outputFile);
                NFLOGGER.log(Level.FINER,"Moving files from  "+ srcFile + "to "+outputFileName);
                return true;
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        return false ;
    }


    /**
     * The insert file is replayed before the modify file, so rows inserted in this batch already
     * exist when modifications look them up by primary key.
     */
    public void updateCritDataRow(String srcDir){

       if((new File(srcDir + File.separator + critInsert)).exists()){
           NFLOGGER.log(Level.FINER, "CriticalDataHandler for  updateCritDataRow " + srcDir + File.separator + critInsert);
           updateCritDataRow(srcDir + File.separator + critInsert , true);
       }

       if((new File(srcDir + File.separator + critModify)).exists()) {
           NFLOGGER.log(Level.FINER, "CriticalDataHandler for  updateCritDataRow " + srcDir + File.separator + critModify);
           updateCritDataRow(srcDir + File.separator + critModify , false);
       }
    }

    /**
     * readObject returns null only for a written null. The normal end of the file arrives as
     * EOFException and is ignored. An error in one object is caught inside the loop and does not
     * stop the replay, but a stream-level error, such as a refused class, ends the replay of the
     * rest of that file.
     */
    private void updateCritDataRow(String filePath , boolean isInsert){

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try{

            fis = new FileInputStream(filePath);
            ois = new ObjectInputStream(fis){
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
                    // resolveClass is called for every class descriptor in the stream, so an
                    // object of a class outside the permitted prefixes is refused before it is
                    // built.
                    if(!isPermittedClass(desc.getName())){
                        throw new InvalidClassException(desc.getName(), "Unexpected class in critical data file");
                    }
                    return super.resolveClass(desc);
                }
            };
            Object obj;

            while( (obj = ois.readObject()) != null){
                try{
                    handleObj(obj , isInsert);
                }
                catch(Exception ex){
                   ex.printStackTrace();
                }
            }
        }
        catch(EOFException eof){}
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            try{
                if(fis != null){
                    fis.close();
                }
                if(ois != null){
                    ois.close();
                }
            }
            catch(Exception exe){}
        }
    }


    /**
     * Finds the stored row matching every primary-key value of the replayed row. It copies each
     * non-null column of the replayed row onto the stored row, so null columns keep their stored
     * values, and saves the result. If no row matches, nothing is written. Any failure is printed
     * and rethrown as ServletException.
     */
    public void handleUpdate(Row row) throws ServletException{

        try{
            NFLOGGER.log(Level.FINER, "CriticalDataHandler for handleUpdate update  " + row);
            List primaryKey = row.getPKColumns();

           // comparator 0 matches the column value for equality
           Criteria cri = new Criteria(new Column(row.getTableName(), (String)primaryKey.get(0)),row.get((String)primaryKey.get(0)),0);

            // Column 0 seeded the criteria, so the loop starts at 1. A key of columns A and B with
            // values 3 and 7 gives A = 3 AND B = 7.
            for(int count = 1;count<primaryKey.size() ; count++) {
               cri.and(new Criteria(new Column(row.getTableName(), (String)primaryKey.get(count)),row.get((String)primaryKey.get(count)),0));
            }

            DataObject dObj = NetFlowPersistenceRemote.getPersistence().get(row.getTableName(),cri);
            Iterator rows = dObj.getRows(row.getTableName());
            if(rows.hasNext()) {
                Row row1 =(Row)rows.next();
                List toset = row1.getColumns();
                for(int count = 0;count<toset.size() ; count++){
                    Object val = row.get((String)toset.get(count));
                    if(val != null)
                        row1.set((String)toset.get(count) ,val);
                }
                NFLOGGER.log(Level.FINER, "CriticalDataHandler for handleUpdate update  " + row);
                dObj.updateRow(row1);
                NetFlowPersistenceRemote.getPersistence().update(dObj);
            }
            String tableName = row.getTableName();
            // The router lookup maps are rebuilt after any replayed NetFlow_Router modification,
            // even when no stored row matched.
            if("NetFlow_Router".equalsIgnoreCase(tableName)){
                NFLOGGER.log(Level.FINER, "CriticalDataHandler for handleUpdate update  of ipv6,asa,multicast ");
                NetFlowUtil.getInstance();
                NetFlowUtil.populateIPV6RoutersMap();
                NetFlowUtil.populateASADevType();
                NetFlowUtil.populateMulticastRoutersMap();
            }
       }
       catch(Exception ex){
           ex.printStackTrace();
           throw new ServletException("Exception while Updating");
       }
    }

    /**
     * Row objects go to handleInsertRow or handleUpdate, depending on which file they came from,
     * and UpdateQueryImpl objects are run through persistence update. Exceptions are printed, so
     * the replay loop moves on to the next object.
     */
    private void handleObj(Object obj ,boolean isInsert){

        try{

            NFLOGGER.log(Level.FINER, "CriticalDataHandler for handleObj  " + obj.toString() + " is insert is " + isInsert);
            if(obj instanceof Row){
                Row row = (Row)obj;
                if(isInsert){
                    handleInsertRow(row);
                }
                else{
                    handleUpdate(row);
                }
            }
            else if(obj instanceof String){
                String query = (String)obj;
            }
            else if(obj instanceof UpdateQueryImpl){
                UpdateQuery update = (UpdateQuery)obj;
                NetFlowPersistenceRemote.getPersistence().update(update);
                NFLOGGER.log(Level.FINER, "CriticalDataHandler for handleObj update  " + obj.toString());
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

   /**
    * EventRecord rows become alert events, and LinkDownAlertRecord rows update the link-down
    * record of their interface. Rows from any other table are added through a new DataObject.
    */
   private void handleInsertRow(Row row){

       String tableName = row.getTableName();
       NFLOGGER.log(Level.FINER, "CriticalDataHandler for handleInsertRow  " + row.toString());
       if("EventRecord".equalsIgnoreCase(tableName)){
           handleAlert(row);
       }
       else if("LinkDownAlertRecord".equalsIgnoreCase(tableName)){
           handleLinkDownAlert(row);
       }
       else{
           try{
               DataObject dObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
               dObj.addRow(row);
               NetFlowPersistenceRemote.getPersistence().add(dObj);
           }
           catch(Exception ex){
               ex.printStackTrace();
           }
       }
    }

    private void updateSQLQuery(String query){

        Connection conn = null;
        Statement stmt = null;

        try{
            NFLOGGER.log(Level.FINER, "CriticalDataHandler for updateSQLQuery  " + query);
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            stmt.executeUpdate(query);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            try{
                if(stmt != null){
                    stmt.close();
                }
                if(conn != null){
                    conn.close();
                }
            }
            catch(Exception exe){}
        }
    }

    /**
     * Strips array markers and the L...; wrapper before checking prefixes. For example,
     * "[Ljava.lang.String;" becomes "java.lang.String" and is permitted. "[I" reduces to the
     * one-letter primitive code "I" and is permitted. A name outside the listed prefixes is
     * refused.
     */
    private static boolean isPermittedClass(String name){
        String className = name;
        while(className.startsWith("[")){
            className = className.substring(1);
        }
        if(className.length() == 1){
            return true;
        }
        if(className.startsWith("L") && className.endsWith(";")){
            className = className.substring(1, className.length() - 1);
        }
        for(String prefix : CRIT_DATA_PACKAGES){
            if(className.startsWith(prefix)){
                return true;
            }
        }
        return false;
    }

    private static final String[] CRIT_DATA_PACKAGES = {
        "java.lang.", "java.util.", "java.sql.", "java.math.",
        "com.adventnet.persistence.", "com.adventnet.ds.query."
    };

    /**
     * Both names are used for the live files in CriticalData and for the moved copies in the
     * destination folder, so writing, moving and replaying all agree on them.
     */
    private final String critInsert = "CriticalInsertRow.txt";
    private final String critModify = "CriticalModifyRow.txt";

}
