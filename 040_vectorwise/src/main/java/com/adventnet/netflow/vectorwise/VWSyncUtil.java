/*
 * Builds the VectorWise copies of the NetFlow tables and fills them from the main database.
 * syncNetFlowTables runs four steps in order: create any missing range meta tables, drop and
 * recreate the configuration tables, create ProtocolMap if it is absent, then load the
 * configuration tables. Loading goes through a comma-separated temp file. When NetFlowUtil.dbType
 * is 0 the file comes from a DBDumpUtil dump; otherwise it comes from a bcp export. VWEngine then
 * loads the file. Each step opens and closes its own connection and only prints its exceptions, so
 * a failed step does not stop the later ones.
 */
package com.adventnet.netflow.vectorwise;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.dbutils.NFADBDetails;
import com.adventnet.netflow.flow.util.MssqlBcpWriter;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.help.HelpUtil;
import com.adventnet.netflow.meta.NFMetaTable;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.netflow.utils.DBDumpUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

public class VWSyncUtil{
    
    /**
     * These static fields are read from NFADBDetails once, when the class initializes, so later
     * changes to NFADBDetails are not seen here.
     */
    private static boolean isWinAuthType = NFADBDetails.isWinAuthType;
    
    /**
     * This prefix makes each bcp line run through the Windows command interpreter.
     */
    private static String commandToExecute = "cmd  /c ";
    /**
     * No separator is added between server and instance name. For example, serverName "db1", an
     * empty instanceName and port 1433 give "db1,1433".
     */
    private static String serverName = NFADBDetails.serverName+NFADBDetails.instanceName+","+NFADBDetails.dbPort;
    private static String userName = NFADBDetails.dbUsername;
    private static String password = NFADBDetails.dbPassword;
    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();
    private static String dbType = System.getProperty("dbType");
    
    /**
     * The tables must be created before loadConfigTables runs, because loading fills existing
     * tables. ProtocolMap is loaded inside syncProtocolMapTable, and only when that method has
     * just created it.
     */
    public static void syncNetFlowTables()  
    {
        createRawMetaTables();
    
        createConfTables();
    
        syncProtocolMapTable();

        loadConfigTables();
        
    }

    
    /**
     * Creates each range meta table listed by NFTableQueryInfo, plus the fixed DPI and
     * offline-capture tables, but only where a table is missing. Existing tables and their rows
     * are left alone. All creates share one try block, so the first failing statement skips the
     * remaining creates.
     */
    public static void createRawMetaTables() {
        Statement stmt = null;
        Connection conn = null;
        String createQry = "";
        try{
        
            conn = VWEngine.getInstance().getVWConnection();
            stmt = conn.createStatement();

            NFMetaTable[] rawmetatables = NFTableQueryInfo.getInstance().getMetaTableList();
            for(int j=0; j<rawmetatables.length; j++){
                String metatblname = rawmetatables[j].getMetaTableName();
                if ( VWEngine.getInstance().isNotTableExists(metatblname))
                {
                    vwLogger.write(" Create MetaTable :"+metatblname);
                    // Each row maps a START_INDEX..END_INDEX range to a lookup table for one
                    // device. UNIQUE(LOOKUP_TABLENAME) lets each lookup table appear in only one
                    // row.
                    createQry = "create table "+metatblname+
                                "(START_INDEX integer8 NOT NULL," +
                                " END_INDEX integer8 NOT NULL," +
                                " LOOKUP_TABLENAME varchar(200) NOT NULL," +
                                " DEVICE_ID integer8  NOT NULL," +
                                " PRIMARY KEY(LOOKUP_TABLENAME,START_INDEX, END_INDEX), UNIQUE (LOOKUP_TABLENAME))" +
                                "with structure=vectorwise";
                    stmt.executeUpdate(createQry);
                }
            }
             // This table has the same range layout but uses AGENT_ID, and adds TYPE to the
             // primary key.
             if ( VWEngine.getInstance().isNotTableExists("DPI_MetaTable"))
                {
                createQry = "create table DPI_MetaTable "+
                      "( START_INDEX integer8 NOT NULL,"+
                          " END_INDEX integer8 NOT NULL,"+
                              " LOOKUP_TABLENAME varchar(200) NOT NULL,"+
                                  " AGENT_ID integer8  NOT NULL,"+
                                    " TYPE varchar(20) NOT NULL, PRIMARY KEY(LOOKUP_TABLENAME,START_INDEX, END_INDEX, TYPE), "+
                                        "UNIQUE (LOOKUP_TABLENAME) )" +
                                            " with structure=vectorwise";
                vwLogger.write("Create table called "+createQry);
                stmt.executeUpdate(createQry);
            }
            // Rows here are keyed by uploaded file name and type. START_TIME and END_TIME may be
            // null.
            if ( VWEngine.getInstance().isNotTableExists("OFFLINEPCAP_MetaTable"))
                {
                createQry = "create table OFFLINEPCAP_MetaTable "+
                      "( FILE_NAME varchar(200) NOT NULL,"+
                           " LOOKUP_TABLENAME varchar(200) NOT NULL,"+
                               " UPLOAD_TIME integer8 NOT NULL ," +
                               " START_TIME timestamp ,"+
                               " END_TIME timestamp ,"+
                                   " TYPE varchar(20) NOT NULL, PRIMARY KEY(LOOKUP_TABLENAME,FILE_NAME,TYPE), "+
                                        "UNIQUE (LOOKUP_TABLENAME) )" +
                                            " with structure=vectorwise";
                vwLogger.write("Create table called "+createQry);
                stmt.executeUpdate(createQry);
            }
            
        }catch(Exception ex) {
            ex.printStackTrace();
        }finally{
            try{
                if ( stmt != null)
                {
                    stmt.close();
                }
                if (conn!= null)
                {
                    conn.close();
                }
                
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // This line is logged even when a create failed.
        vwLogger.write("VectorWise MetaTables created");
    }//end of method
    

	
    /**
     * Every call drops and recreates all five configuration tables, so their rows are gone until
     * loadConfigTables refills them.
     */
    public static void createConfTables() {
        
        Statement stmt = null;
        String createQry = "";
        String dropQry = "";
        
        Connection conn = null;
        try{
        
            conn = VWEngine.getInstance().getVWConnection();
            stmt = conn.createStatement();
         
            NetFlowUtil.addLock("DscpGroupInfo");
            // Each Map table is dropped before its Info table, because the Map's foreign key
            // references the Info table.
            if ( !VWEngine.getInstance().isNotTableExists("DscpGroupMap") )
            {
                stmt.executeUpdate("drop table DscpGroupMap");
            }
            if ( !VWEngine.getInstance().isNotTableExists("DscpGroupInfo") )
            {
                dropQry = "drop table DscpGroupInfo";
                stmt.executeUpdate(dropQry);
            }
            
            createQry = "create table DscpGroupInfo(GROUP_ID integer NOT NULL PRIMARY KEY,"+
                        " GROUP_NAME varchar(50) NOT NULL UNIQUE,"+
                        " GROUP_DESC varchar(100) )"+
                        " with structure=vectorwise";
            stmt.executeUpdate(createQry);
            
            NetFlowUtil.addLock("DscpGroupMap");
            if ( !VWEngine.getInstance().isNotTableExists("DscpGroupMap") )
            {
                dropQry = "drop table DscpGroupMap";
                stmt.executeUpdate(dropQry);
            }
            // The foreign key needs DscpGroupInfo to exist, so the Map table is created only after
            // the Info table.
            createQry = "create table DscpGroupMap(GROUP_ID integer NOT NULL CONSTRAINT dscpgrp_cons REFERENCES DscpGroupInfo(GROUP_ID),"+
                        "CODE_POINTS integer NOT NULL,"+
                        " PRIMARY KEY(GROUP_ID, CODE_POINTS)) with structure=vectorwise";
            stmt.executeUpdate(createQry);
            
            NetFlowUtil.addLock("AppGroupInfo");
            if ( !VWEngine.getInstance().isNotTableExists("AppGroupMap") )
            {
                stmt.executeUpdate("drop table AppGroupMap");
            }
            if ( !VWEngine.getInstance().isNotTableExists("AppGroupInfo") )
            {
                dropQry = "drop table AppGroupInfo";
                stmt.executeUpdate(dropQry);
            }
            createQry = "create table AppGroupInfo(GROUP_ID integer NOT NULL,"+
                        " GROUP_NAME varchar(50) NOT NULL, GROUP_DESC varchar(100) , PRIMARY KEY(GROUP_ID), UNIQUE  (GROUP_NAME))"+ 
                        " with structure=vectorwise";
            stmt.executeUpdate(createQry);
            
            NetFlowUtil.addLock("AppGroupMap");
            if ( !VWEngine.getInstance().isNotTableExists("AppGroupMap") )
            {
                dropQry = "drop table AppGroupMap";
                stmt.executeUpdate(dropQry);
            }
            // As with DSCP, AppGroupMap references AppGroupInfo, so it is created second and has
            // to be dropped first.
            createQry = "create table AppGroupMap (GROUP_ID integer NOT NULL, APP_NAME varchar(50) NOT NULL, "+
                      "PRIMARY KEY(GROUP_ID,APP_NAME), CONSTRAINT appgrp_cons FOREIGN KEY(GROUP_ID) REFERENCES AppGroupInfo(GROUP_ID))"+
                      " with structure=vectorwise";
            stmt.executeUpdate(createQry);
                            
            NetFlowUtil.addLock("ApplicationNames");
            if ( !VWEngine.getInstance().isNotTableExists("ApplicationNames") )
            {
                dropQry = "drop table ApplicationNames";
                stmt.executeUpdate(dropQry);
            }
            // Unset IP columns default to -1. The unique key spans protocol, port range and all IP
            // columns, so the same ports can map to different applications by address.
            createQry = "create table ApplicationNames("+
                        "APP_ID integer NOT NULL, PROT_ID integer NOT NULL, "+
                        "PORT integer NOT NULL, END_PORT integer NOT NULL, "+
                        "APP_NAME varchar(255) NOT NULL, IP_ADDRESS varchar(255) NOT NULL default -1, "+
                        "IP_NETWORK varchar(255) NOT NULL default -1, "+
                        "IP_START_ADDRESS varchar(255)  NOT NULL default -1, "+
                        "IP_END_ADDRESS varchar(255)  NOT NULL default -1, "+
                        "IP_NETMASK varchar(255)  NOT NULL default -1, "+
                        "PRIMARY KEY(APP_ID), "+
                        "UNIQUE(PROT_ID,PORT,END_PORT,IP_ADDRESS,IP_NETWORK,IP_NETMASK,IP_START_ADDRESS,IP_END_ADDRESS))"+
                        " with structure=vectorwise";
            stmt.executeUpdate(createQry);
           
        }catch(Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if ( stmt != null)
                {
                    stmt.close();
                }
                if (conn!= null)
                {
                    conn.close();    
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        vwLogger.write("VectorWise Configuration tables created "); 
    }//end of method
    
    /**
     * Unlike the configuration tables, ProtocolMap is created and loaded only on its first run. An
     * existing table keeps its rows and is not reloaded.
     */
    public static void syncProtocolMapTable(){
        Statement stmt = null;
        String createQry = "";
        Connection conn = null;
        try{
                     
            NetFlowUtil.addLock("ProtocolMap");
            conn = VWEngine.getInstance().getVWConnection();
            stmt = conn.createStatement();

            if ( VWEngine.getInstance().isNotTableExists("ProtocolMap") )
            {
                createQry = "create table ProtocolMap(PROT_ID integer NOT NULL,"+
                            "PROTOCOLNAME varchar(255) NOT NULL, PRIMARY KEY(PROT_ID), UNIQUE(PROTOCOLNAME))"+
                            " with structure=vectorwise";
                stmt.executeUpdate(createQry);
                
                loadProtocolMapTable();
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }finally{
            try{
                if ( stmt != null)
                {
                    stmt.close();
                }
                if (conn!= null)
                {
                    conn.close();    
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        vwLogger.write("VectorWise protocolMap tables created and loaded");
    }//end of method
    
    /**
     * Info tables load before their Map tables, so the group IDs referenced by the map rows
     * already exist.
     */
    public static void loadConfigTables(){
        loadDscpGroupInfoTable();
        loadDscpGroupMapTable();
        loadAppGroupInfoTable();
        loadAppGroupMapTable();
        loadAppNamesTable();
    }
    
    public static void loadDscpGroupInfoTable(){
        loadTable("DscpGroupInfo");
    }

    public static void loadDscpGroupMapTable(){
        loadTable("DscpGroupMap");
    }
    
    public static void loadAppGroupInfoTable(){
        loadTable("AppGroupInfo");
    }
    
    public static void loadAppGroupMapTable(){
        loadTable("AppGroupMap");
    }

    public static void loadProtocolMapTable(){
        loadTable("ProtocolMap");
    }

    public static void loadAppNamesTable(){
        loadTable("ApplicationNames");
    }
    
    /**
     * Quotes a file path for the dump or bcp command. With dbType 0 it returns the canonical path
     * in single quotes. Otherwise each separator is doubled inside double quotes: C:\srv\tmp\a.txt
     * becomes "C:\\srv\\tmp\\a.txt". It returns null when getCanonicalPath throws.
     */
    public static String getFormattedPath(String fPath) {
        try{
            if(NetFlowUtil.dbType == 0 ){
                return "'"+new File(fPath).getCanonicalPath()+"'";   
            }else{
                return "\""+fPath.replace(File.separator,"\\"+File.separator)+"\"";
            }   
        }catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    public static void cleanupFile(String fileName){
        File fil = new File(fileName);
        if ( fil.exists() ){
            fil.delete();
        }
    }

    /**
     * Runs the command, hands the process to printProcess, and blocks until it exits. Throws if it
     * exited with an error.
     */
    private static void executeCommand(String command) throws Exception
    {
        // Runtime.exec(String) splits the command on whitespace, and cmd /c receives the remaining
        // tokens.
        Process bcpWriteProcess = Runtime.getRuntime().exec(command);
        MssqlBcpWriter.getInstance().printProcess(bcpWriteProcess);
        int exitCode = bcpWriteProcess.waitFor();
        if(exitCode != 0)
        {
            throw new Exception("bcp exited with code " + exitCode);
        }
    }

    /**
     * Copies one table from the main database into VectorWise through a temp file. The connection
     * comes from RelationalAPI, not from VWEngine, because it reads the source side. Failures are
     * printed and passed to HelpUtil, and are not rethrown.
     */
    public static void loadTable(String tableName) {
        Connection conn = null;
        try{
            conn = RelationalAPI.getInstance().getConnection();
            // For example, server.home=/opt/nfa and table DscpGroupInfo give
            // /opt/nfa/tmp/load_DscpGroupInfo.txt.
            String fileName = System.getProperty("server.home") + File.separator + "tmp"
                            + File.separator + "load_" + tableName + ".txt";
            // dump the source table to a comma separated file, then load it into VectorWise
            if(NetFlowUtil.dbType == 0 ){    
                DBDumpUtil.getInstance().copyPSqlTableToFile(fileName, tableName, ",", conn, null);
            }
            else{
                String query = null;
                // With Windows authentication, bcp -T uses a trusted connection; otherwise -U and
                // -P pass the stored credentials. In both forms -t "," sets the field separator,
                // -r "\n" the row end and -c character mode, and -e writes row errors to
                // ../logs/vwloaderr.txt relative to the working directory.
                if ( isWinAuthType){
                    query = commandToExecute +                        
                        "bcp.exe ["+NetFlowUtil.dbName+"].dbo."+
                        tableName+" out "+getFormattedPath(fileName)+"  -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";
                }else{
                    query = commandToExecute+"bcp.exe ["+NetFlowUtil.dbName+"].dbo."+
                        tableName+" out "+getFormattedPath(fileName)+" -S "+serverName+" -U "+userName+" -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";
                }
                    // This blocks until bcp finishes and throws on a nonzero exit, so the
                    // VectorWise load is skipped when the export failed.
                    executeCommand(query);
            }
            // This load runs for both database types once the file has been written.
            VWEngine.getInstance().executeVWLoad(fileName, tableName);
            // The temp file is deleted only after a successful load. If an exception occurs, the
            // file stays in tmp.
            cleanupFile(fileName);
        }catch(Exception e) {
            e.printStackTrace();
            // The exception message is passed to HelpUtil so the bcp failure can be reported
            // outside this log.
            HelpUtil.getInstance().addErrorMessageToBcp(e.getMessage());
        }finally{
            try{
                if (conn!= null)
                {
                    conn.close();    
                }   
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // This is logged whether or not the load succeeded.
        vwLogger.write("Vector "+tableName +" table loaded ");
    }



}//End Of Class
