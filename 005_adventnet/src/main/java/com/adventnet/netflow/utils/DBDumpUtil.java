/*
 * Bulk-loads delimited text files into database tables and dumps tables back to files, choosing
 * the mechanism from NetFlowUtil.dbType. For PostgreSQL it builds a COPY statement and streams
 * data through the driver's CopyManager, using the physical connection that sits under the pooled
 * LogicalConnection. For MSSQL it starts an external bcp process configured by MssqlBcpWriter and
 * judges success by its exit code. A single instance is created when the class loads, and every
 * method reports failure as a false return after printing the exception instead of throwing.
 */
package com.adventnet.netflow.utils;

import com.adventnet.netflow.flow.util.MssqlBcpWriter;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.help.HelpUtil;
import com.adventnet.nms.util.FileConstants;
import com.zoho.cp.LogicalConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

public class DBDumpUtil {
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
     /**
      * Static initializers run in textual order, so this null assignment runs before the static
      * block below, whose constructor call then sets the logger through init; moving the block
      * above this line would leave the logger null.
      */
     private static Logger bcpLogger = null;
     private static DBDumpUtil dbDumpUtilOne = null;
     static {
        dbDumpUtilOne = new DBDumpUtil();
    }
     
    public static DBDumpUtil getInstance() {
        return dbDumpUtilOne;
    }

    private DBDumpUtil() {
       init();
    }
   private void init(){
     bcpLogger = Logger.getLogger("com.adventnet.netflow.bcp");      
   }
    
       /**
        * Only the PostgreSQL and MSSQL branches load anything, and each uses only its own subset
        * of the parameters; for Vectorwise or an unknown type the method logs at FINEST and
        * returns false.
        */
       public boolean loadDataFromFile(String filePath, String tableName, String fieldTerm,String rowTerm, String fmtFile,Statement stmt, boolean errorLog, String errLogFName,Connection conn,String columnList,String csvOptions) {

        boolean isloaded = false;
        // database type: 0 = PostgreSQL, 1 = MSSQL, 3 = Vectorwise
        switch (NetFlowUtil.dbType) {
            case 0:
                isloaded = loadPSqlTable(filePath, tableName, fieldTerm,conn,columnList,csvOptions);
                break;
           case 1:
               isloaded = loadMSSqlTable(filePath, tableName, fieldTerm,rowTerm,fmtFile,errorLog,errLogFName);           
               break;
           case 3:
               bcpLogger.finest(" Vectorwise DB ");
               break;
           default:
               bcpLogger.finest(" Unknown Database ");
               break;
        }
        return isloaded;
    }
    
    /**
     * The connection must be a LogicalConnection whose physical connection is a PostgreSQL
     * BaseConnection; otherwise the cast fails inside the try and the method returns false.
     */
    public boolean loadPSqlTable(String filePath,String tableName,String fieldTerm,Connection conn, String columnList,String csvOptions ) {
        FileReader filereader=null;
        try {
            long stTime = System.currentTimeMillis();
            filereader=new FileReader(filePath);
            CopyManager copyMan = new CopyManager((BaseConnection) ((LogicalConnection) conn).getPhysicalConnection());
            StringBuilder copyQuery = new StringBuilder("COPY ");
            copyQuery.append(tableName);
            if (columnList != null) {
                // The column list is appended with no separator, so it must carry its own
                // parentheses; for example, table "flows", list "(src,dst)", term "|" and options
                // "CSV" give COPY flows(src,dst) FROM STDIN WITH DELIMITER '|' CSV.
                copyQuery.append(columnList);
            }
            copyQuery.append(" FROM STDIN WITH DELIMITER '").append(fieldTerm).append("'");
            if (csvOptions != null) {
                copyQuery.append(" ").append(csvOptions);
            }
            bcpLogger.log(Level.FINER, "Loading : {0} with {1} ", new Object[]{copyQuery, filePath});
            // copyIn streams the whole file through the reader and returns the number of rows the
            // server accepted.
            long rowCount=copyMan.copyIn(copyQuery.toString(), filereader);
            bcpLogger.info("Loaded  : " + filePath + " to table " + tableName + ", rows:" + rowCount + ", time taken:(ms) " + (System.currentTimeMillis() - stTime));
            return true;
        } catch (Exception nex) {
            nex.printStackTrace();
            return false;
        } finally {
            // The reader is closed whether the copy succeeded or threw, and a failure while
            // closing is only printed.
            if(filereader!=null){
             try{
                filereader.close();
             }catch(Exception e){
                e.printStackTrace();
              }
            }
          }
        }
    
        private boolean loadMSSqlTable(String filePath,String tableName,String fieldTerm,String rowTerm,String fmtFile,boolean errorLog,String errLogFName){
         Process bcpWriteProcess = null;
         int pexitVal = -1;
        try{
          // When errorLog is true, bcp errors go to LOGS_DIR plus errLogFName, or to "sqlerr.txt"
          // when no name is given; when it is false, no error file is passed.
          ProcessBuilder pb=MssqlBcpWriter.getInstance().getProcessBuilderForBCP(filePath, tableName, fieldTerm,null,fmtFile,errorLog?( FileConstants.LOGS_DIR+(errLogFName==null?"sqlerr.txt":errLogFName)):null, false, true);
          bcpWriteProcess = pb.start();
          MssqlBcpWriter.getInstance().printProcess(bcpWriteProcess);
          // waitFor blocks the caller until bcp exits; an exit value other than zero makes the
          // method return false.
          pexitVal = bcpWriteProcess.waitFor();
        }catch(Exception e){
           // The exception message is also handed to HelpUtil so that it is recorded with the bcp
           // errors, not just printed.
           HelpUtil.getInstance().addErrorMessageToBcp(e.getMessage());
           e.printStackTrace();
           return false;
        }
        // Reached once the bcp process has ended. False comes from a non-zero exit code or from
        // an exception while building, starting or waiting on it.
        return pexitVal == 0;
     }
     /**
      * A new thread is started on each call and the method returns at once; the thread logs every
      * line of the stream at INFO until end of stream, then closes the reader, and a null stream
      * makes it end without logging.
      */
     public void printProcess(final InputStream inpStr){
        new Thread(){
            @Override
            public void run(){
                BufferedReader br = null;
                try{
                   if(inpStr != null){
                       br = new BufferedReader(new InputStreamReader(inpStr));
                        String line = null;
                        while((line = br.readLine()) != null){
                           LOGGER.info(line);
                         }  
                   } 
                }catch(Exception e){
                  e.printStackTrace();
                }finally{
                  try{
                       if(br != null)br.close();
                  }catch(Exception exc){
                      exc.printStackTrace();
                  }
                }
            }
        }.start();
    }
    /**
     * IMP Note : this function creates file if it does not exits. 
     *              This overwrites existing file data every time
     * uses postgres copy utility to dump table to a file.
     * @param filePath
     * @param tableName
     * @param fieldTerm
     * @param conn
     * @param columnList
     * @return true/false
     */
    public boolean copyPSqlTableToFile(String filePath,String tableName,String fieldTerm,Connection conn, String columnList){
        bcpLogger.info("Copying table "+tableName+" to file "+filePath);
       try(FileWriter writer = new FileWriter(filePath)){
         try(BufferedWriter bufWriter = new BufferedWriter(writer)){
              long stTime = System.currentTimeMillis();
               CopyManager copyMan = new CopyManager((BaseConnection)((LogicalConnection)conn).getPhysicalConnection());
               StringBuilder copyQuery = new StringBuilder("COPY ");
               // A null column list adds nothing, so the whole table is copied.
               copyQuery.append(tableName).append(columnList!=null?columnList:"");
               copyQuery.append(" TO STDOUT WITH DELIMITER ").append("'").append(fieldTerm).append("'");
               // The inner try closes the BufferedWriter first, which flushes the buffered rows
               // into the FileWriter before the outer try closes it.
               long rowCount = copyMan.copyOut(copyQuery.toString(),bufWriter);
               bcpLogger.info("Copied table "+tableName+" to file "+filePath+", rows:"+rowCount+", time taken:(ms) "+(System.currentTimeMillis()-stTime));
               return true;
         }catch(Exception e){
            e.printStackTrace();
         }
       }catch(Exception nex){
        nex.printStackTrace();   
       }
     // Reached after any exception, whether from opening the file, casting the connection or
     // running the copy.
     return false;
    }   
    
    
    
    

}
