/*
 * Controls the database engine that holds the raw flow tables, through one shared instance built
 * in the static block. Lifecycle actions (start, stop, status, database and remote-node creation,
 * file loads) run shell or batch scripts from server.home/bin through executeService, which logs
 * their merged output and returns the exit code. setVWConfig reads the connection settings from
 * nfa.properties and pushes them to a data source class found by reflection. That data source then
 * supplies the JDBC connections used for table creation, catalog lookups, raw-metadata rows and
 * maintenance calls. start() must run setVWConfig before any query, because host, port, user and
 * password keep their defaults until then.
 */
package com.adventnet.netflow.vectorwise;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nfaee.util.NFAEEUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import java.util.Base64;

public class VWEngine
{    
    /**
     * Defaults for a complete local install. setVWConfig blanks them for a client install and then
     * lets nfa.properties override each one.
     */
    private String host = "localhost";
    private int portNo = 27839;
    private String dbName = "netflow";
    private String user = "";
    private String password = "";
    private String vnode = "";
    /**
     * Read from isVWCompleteInstall in nfa.properties. False means only a client is installed
     * here, so start() creates no database and setVWConfig clears the defaults above.
     */
    boolean isVWCompleteInstall = true;
    public static boolean localDB = true;
    /**
     * Returned by getRecordCount when a table has no catalog row, so an unknown table reads as
     * holding 40,000,000 rows.
     */
    public static int maxRowCount = 40000000;
    /**
     * Static, so every caller of isVWDB sees the same value. Only setIsVWDB changes it, because
     * start() declares a local variable of the same name.
     */
    private static boolean isVWStarted = false;
    
    boolean confailexcep = false;
    boolean dbdownexcep = false;
    /**
     * Set only by checkVectorwise after a failed remote-node check. While it is true, every
     * executeVWLoad call re-runs that check after loading, even when the load script exits 0.
     */
    boolean clientdown = false;
    boolean dbfailedlibaio = false;
    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();
    Logger sysout = Logger.getLogger("systemprint");
    /**
     * Every method that builds a ProcessBuilder uses this to choose cmd /c with .bat scripts on
     * Windows and bash with .sh scripts elsewhere.
     */
    public static boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
    private static VWEngine vwEngineOne = null;
    public File workBinDir = new File(System.getProperty("server.home")+File.separator+"bin");

    /**
     * The instance is built eagerly when the class loads, so the constructor copies
     * NetFlowUtil.dbName at that moment. A later reassignment of that value does not reach dbName.
     */
    static
    {
        vwEngineOne = new VWEngine();
    }
    
    private VWEngine()
    {
        dbName=NetFlowUtil.dbName;
        vwLogger.write("Vectorwise db name : "+dbName);
    }
    
    /**
     * Returns the instance built by the static block, which exists as soon as the class is loaded.
     */
    public static VWEngine getInstance()
    {
        return vwEngineOne;
    }
    
    public static boolean isVWDB()
    {
        return isVWStarted;
    }
    /**
     * The only writer of the static flag, so the new value is seen by every caller of isVWDB.
     */
    public void setIsVWDB(boolean st)
    {
        isVWStarted = st;
    }
    public boolean isConFailExcep()
    {
        return confailexcep;
    }
    
    public boolean isDBDownExcep()
    {
        return dbdownexcep;
    }
    public boolean isClientDown()
    {
        return clientdown;
    }
    public String getVNodeName()
    {
        return vnode;
    }
    public String getDBName()
    {
        return dbName;
    }
    public void setDBFailedLib(boolean val)
    {
        dbfailedlibaio = val;
    }
    public boolean getDBFailedLib()
    {
        return dbfailedlibaio;
    }
    /**
     * Reads nfa.properties if it exists and applies it on top of the current fields, then passes
     * the result to the data source and recomputes localDB. isVWCompleteInstall is read first
     * because a client install clears host, port, user and password before the individual VW_ keys
     * are applied. Example: a client install with only VW_HOST=db1 ends with host "db1", port 0,
     * and an empty user and password. Any exception, such as a non-numeric VW_PORT, is printed and
     * skips both the data-source update and the localDB recompute.
     */
    public void setVWConfig()
    {
        try
        {
            File confFile = new File(System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties");
            if(confFile.exists())
            {
                Properties p = new Properties();
                try(FileInputStream in = new FileInputStream(confFile))
                {
                    p.load(in);
                }
                
                if(p.getProperty("isVWCompleteInstall")!=null)
                {
                    isVWCompleteInstall = Boolean.parseBoolean(p.getProperty("isVWCompleteInstall"));
                }

                if(!isVWCompleteInstall)
                {
                    host = "";
                    portNo = 0;
                    user = "";
                    password = "";
                }
                // Values are trimmed. A key that is present but blank sets the field to an empty
                // string, and a blank VW_PORT makes Integer.parseInt throw.
                if(p.getProperty("VW_HOST")!=null)
                    host = p.getProperty("VW_HOST").trim();
                if(p.getProperty("VW_PORT")!=null)
                    portNo = Integer.parseInt(p.getProperty("VW_PORT").trim());
                if(p.getProperty("VW_USERNAME")!=null)
                    user = p.getProperty("VW_USERNAME").trim();
                // VW_PWD holds the password in Base64. The MIME decoder skips characters outside
                // the Base64 alphabet, such as line breaks, and the decoded bytes are turned into
                // text with the platform charset.
                if(p.getProperty("VW_PWD")!=null)
                {
                    Base64.Decoder decoder = Base64.getMimeDecoder();
                    byte[] decodedUserByte = decoder.decode(p.getProperty("VW_PWD"));
                    password = new String(decodedUserByte).trim();
                }
                if(p.getProperty("VW_VNODE")!=null)
                    vnode = p.getProperty("VW_VNODE").trim();
            }
            setConnectionConfig(host, portNo, user, password);
            // The comparison is exact, so "LOCALHOST" or the machine's own host name count as
            // remote here.
            localDB = (host.equals("localhost") || host.equals("127.0.0.1"));
            if(localDB)
                vwLogger.write("<=====VectorWise : Using a local DataBase=====>");
            else
                vwLogger.write("<=====VectorWise : Using a remote DataBase=====>");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public boolean isVWCompleteInstall()
    {
        return isVWCompleteInstall;
    }
    /**
     * The data source class is loaded by name and its static getInstance is invoked reflectively,
     * so this class needs no compile-time link to it. Any failure in that lookup or call is
     * printed and otherwise ignored.
     */
    private void setConnectionConfig(String host,int portNo,String user,String password)
    {
        try
        {
            Class cls = Class.forName("com.adventnet.netflow.vectorwise.VWDataSource");
            Method met = cls.getMethod("getInstance");
            DataSource datasource =  (DataSource)met.invoke(null);
            datasource.setConnectionConfig(host, portNo, user, password,dbName);
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Creates a named remote node entry in two steps. It writes four node commands to
     * bin/VWcrtnod.txt, then runs the create-vnode script with that file's bare name, the node
     * name and the database name. The bare name works because executeService runs scripts in
     * workBinDir, which is the same bin directory. The existing definitions are destroyed first,
     * so repeated calls replace the entry rather than duplicate it. Returns true only when the
     * script exits 0, and the command file is deleted afterwards on both the success and failure
     * paths.
     */
    public boolean createVNode(String host,String user,String password,String vnodeName)
    {
        // The node connection always targets this fixed port, regardless of portNo and VW_PORT.
        int vnodePortNo=27832;
        File vnodefile = null;
        BufferedWriter bw = null;
        boolean isSuccess = false;
        try
        {
            // A null host makes the node point at this machine, using its host name.
            if(host==null)
            {
                host=InetAddress.getLocalHost().getHostName();
            }
            vnodefile=new File(System.getProperty("server.home")+File.separator+"bin"+File.separator+"VWcrtnod.txt");
            if(vnodefile.exists())
                vnodefile.delete();
            vnodefile.createNewFile();
            bw=new BufferedWriter(new FileWriter(vnodefile));
            bw.write("destroy global login "+vnodeName);bw.newLine();
            bw.write("destroy global connection "+vnodeName+" * * *");bw.newLine();
            bw.write("create global login "+vnodeName+" "+user+" "+password);bw.newLine();
            // The last command is written without a trailing newLine. flush pushes the buffered
            // commands to the file before the script reads it.
            bw.write("create global connection "+vnodeName+" "+host+" tcp_ip "+vnodePortNo);bw.flush();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            try
            {
                if(bw!=null)
                    bw.close();
            }
            catch(Exception ee)
            {
            }
            if(vnodefile!=null)
                vnodefile.delete();
            // On a write failure the half-written file is closed and removed, and false is
            // returned without running the script. The finally block still runs after this return.
            return isSuccess;
        }
        finally
        {
            try
            {
                if(bw!=null)
                    bw.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        ProcessBuilder pb = new ProcessBuilder();
        if (isWindows) pb.command("cmd", "/c", "VWcreatevnode.bat", vnodefile.getName(), vnodeName,getDBName());
        else  pb.command("bash", "VWcreatevnode.sh", vnodefile.getName(), vnodeName,getDBName());
        int exitValue = executeService(pb);
        if(exitValue==0)
        {
            vwLogger.write("VectorWise VNode Creation is successfull");
            isSuccess = true;
        }
        else
        {
            vwLogger.write("VectorWise VNode creation failed");
        }
        if(vnodefile!=null && vnodefile.exists())
        {
            vnodefile.delete();
        }
        return isSuccess;
    }
 
    /**
     * Verifies a remote node end to end. It connects straight to the database with the Ingres JDBC
     * driver, creates an empty one-column table vnodetest, writes three lines to
     * server.home/tmp/vnodetest.txt, and loads that file into the table through the remote-load
     * script and the given node. Success means the table then holds exactly 3 rows, so a load that
     * adds no rows or duplicates lines counts as a failure. The finally block drops vnodetest
     * again and deletes the file, and any exception yields false.
     */
    public boolean checkVNode(String hostnm,String port,String uname,String pwd,String vnodeName)
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs=null;
        File loadFile = null;
        BufferedWriter bw = null;
        BufferedReader br1 = null,br2 = null;
        Process p=null;
        String err1=null,err=null;
        boolean isSuccess = false;
        try
        {
            Class.forName("com.ingres.jdbc.IngresDriver").newInstance();
            con= DriverManager.getConnection("jdbc:ingres://"+hostnm+":"+port+"/"+getDBName(),uname,pwd);
            stmt = con.createStatement();
            // Dropping first removes rows left from an earlier check, so the count below starts
            // from zero.
            stmt.executeUpdate("drop table if exists vnodetest");
            stmt.executeUpdate("create table vnodetest(testfield varchar(100))");
            loadFile = new File(System.getProperty("server.home")+File.separator+"tmp"+File.separator+"vnodetest.txt");
            if(loadFile.exists())
                loadFile.delete();
            loadFile.createNewFile();
            bw = new BufferedWriter(new FileWriter(loadFile));
            bw.write("field1");bw.newLine();
            bw.write("field2");bw.newLine();
            bw.write("field3");bw.newLine();
            bw.flush();
            // Closed before the script runs so that all three lines are on disk when the load
            // reads the file.
            bw.close();
            ProcessBuilder pb = new ProcessBuilder();
            pb.directory(getInstance().workBinDir);
            // The path is relative to workBinDir, so it points at server.home/tmp/vnodetest.txt.
            // Only four arguments are passed, unlike the Raw_ branch of executeVWLoad.
            if (isWindows) pb.command("cmd.exe", "/c", "VWremoteload.bat", getInstance().getDBName(), "vnodetest", "..\\tmp\\" + loadFile.getName(), vnodeName);
            else  pb.command("bash", "VWremoteload.sh", getInstance().getDBName(), "vnodetest", "../tmp/" + loadFile.getName(), vnodeName);    
            pb.redirectErrorStream(true);
            p = pb.start();
            br1=new BufferedReader(new InputStreamReader(p.getInputStream()));
            br2=new BufferedReader(new InputStreamReader(p.getErrorStream()));
            // stderr is merged into stdout, so br2 reaches end of stream at once.
            // Each pass logs whichever line was read.
            while(((err=br1.readLine())!=null)||((err1=br2.readLine())!=null))
            {
                if(err!=null)
                {
                    vwLogger.write(err);
                }
                if(err1!=null)
                {
                    vwLogger.write(err1);
                }
            }
            // Waiting after the output is drained ensures the load has finished before the rows
            // are counted.
            p.waitFor();
            rs=stmt.executeQuery("select count(*) from vnodetest");
            if(rs.next())
            {
                if(rs.getInt(1)==3)
                {
                    isSuccess=true;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(stmt!=null)
                {
                    try
                    {
                        // The drop is attempted in its own try, so a failure here does not stop
                        // the remaining cleanup.
                        stmt.executeUpdate("drop table if exists vnodetest");
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if(p!=null)
                    p.destroy();
                if(rs!=null)
                    rs.close();
                if(stmt!=null)
                    stmt.close();
                if(con!=null)
                    con.close();
                if(br1!=null)
                    br1.close();
                if(br2!=null)
                    br2.close();
                if(loadFile.exists())
                    loadFile.delete();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }
    
    /**
     * Opens a connection from the data source and runs select user; the database counts as
     * reachable when that query returns a row. With a null or empty host, as in a client install
     * without VW_HOST, no connection is tried and false is returned. The outcome is logged either
     * way.
     */
    public boolean checkJDBCConnection()
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs=null;        
        boolean isReachable = false;
        try
        {
            if((host!=null)&&(!host.isEmpty())) 
            {
                con = this.getVWConnection();
                stmt = con.createStatement();
                rs = stmt.executeQuery("select user");
                isReachable = rs.next();
            }            
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if(isReachable)
                vwLogger.write("<=========Vectorwise JDBC Connection succeed with netflow db=========>");
            else
                vwLogger.write("<=========Vectorwise JDBC Connection failed with netflow db=========>");
            try
            {
                if(rs!=null)
                    rs.close();
                if(stmt!=null)
                    stmt.close();
                if(con!=null)
                    con.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return isReachable;
    }
        
    /**
     * Starts the engine, loads the settings, makes sure the database exists, and then checks that
     * it can be reached. The start script's exit code is kept but does not decide the result: true
     * comes only from a successful checkJDBCConnection. So a failed start script with a reachable
     * database still returns true. setVWConfig must run before isNetFlowDBExists and
     * checkJDBCConnection because both use host, user and password. On success ISVWRUNNING is set
     * to true; on failure the stored state is left as it was.
     */
    public boolean start()
    {
        // These locals shadow the static isVWStarted, so start() never changes what isVWDB()
        // reports.
        boolean isVWStarted = false,newNetflowDB=false;
        ProcessBuilder pb = new ProcessBuilder();
        if (isWindows) pb.command("cmd", "/c", "VWstartdb.bat");
        else  pb.command("bash", "VWstartdb.sh");
        boolean isVWDBStarted = executeService(pb)==0;
        setVWConfig();
        if (isVWCompleteInstall)
        {
            vwLogger.write("<=========VectorWise Complete Installation========>");
            // Only a complete install may create the database. isNetFlowDBExists also returns
            // false when its query fails, which leads to a create attempt here. createNetFlowDB
            // refuses for a remote host.
            if (!isNetFlowDBExists(host,user,password))
            {
                newNetflowDB = getInstance().createNetFlowDB(localDB);
            }            
        }
        else
        {
            vwLogger.write("<=========VectorWise Client Installation========>");
        }
        if(checkJDBCConnection())
        {
            isVWStarted = true;
            updateVWRunning(isVWStarted);
            if(!isVWDBStarted)
            {
                //The DB is reachable although the start script did not succeed, so it was already up
                vwLogger.write("<=========HPRE Running Already========>");
            }
            else
            {
                sysout.info("<=========HPRE started successfully========>");
            }
        }
        return isVWStarted;
    }
    
    /**
     * Runs the stop script. ISVWRUNNING is set to false only when the script exits 0; otherwise
     * the stored state is unchanged.
     */
    public void stop()
    {
        ProcessBuilder pb = new ProcessBuilder();
        if (isWindows) pb.command("cmd", "/c", "VWstopdb.bat");
        else  pb.command("bash", "VWstopdb.sh");
        if(executeService(pb)==0)
        {
            updateVWRunning(false);
            vwLogger.write("<=====VectorWise Database Stopped=======>");
        }
    }
    
    /**
     * Connects to the imadb database on the configured host and port and runs the procedure
     * ima_drop_all_sessions. Errors are printed, and the connection is closed whenever it was
     * opened.
     */
    public void dropSessions()
    {
        Connection con = null;
        try
        {
            vwLogger.write("Going to drop sessions...");
            con = DriverManager.getConnection("jdbc:ingres://"+host+":"+portNo+"/imadb",user,password);
            con.setAutoCommit(false);
            con.createStatement().execute("EXECUTE PROCEDURE ima_drop_all_sessions");            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(con!=null)
                    con.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Looks the database name up in the iidatabase catalog of the iidbdb database on the given
     * host, using portNo; any matching row means the database exists. A connection or query
     * failure also returns false, just as a missing database does.
     */
    public boolean isNetFlowDBExists(String hname, String uname, String pwd)
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs=null;
        boolean isExists = false;
        try
        {
            con = DriverManager.getConnection("jdbc:ingres://"+hname+":"+portNo+"/iidbdb",uname,pwd);
            stmt = con.createStatement();
            rs = stmt.executeQuery("select own from iidatabase where name='"+getDBName()+"'");
            if(rs.next()) 
            {
                isExists = true;
                vwLogger.write("DataBase "+getDBName()+" already exists");
            }            
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null)
                    rs.close();
                if(stmt!=null)
                    stmt.close();
                if(con!=null)
                    con.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return isExists;
    }
    
    /**
     * For a remote host it only logs that the database has to be created there and returns false.
     * For a local host it runs the create-db script with the database name and returns true only
     * on exit 0.
     */
    public boolean createNetFlowDB(boolean islocaldb) 
    {
        if(!islocaldb)
        {
            vwLogger.write("<=========Vectorwise : Remote machine "+getDBName()+" database not exist. Need to create it. Please...=========>");
            return false;
        }
        ProcessBuilder pb = new ProcessBuilder();
        if (isWindows) pb.command("cmd", "/c", "VWcreatedb.bat", getDBName());
        else  pb.command("bash", "VWcreatedb.sh", getDBName());
        if(executeService(pb)==0)
        {
            vwLogger.write("<=========VectorWise Database("+getDBName()+") Creation Sucessfull=========>");
            return true;
        }
        return false;
    }
    
    /**
     * The status comes only from the status script's exit code, with 0 meaning the service is up.
     * No database connection is opened.
     */
    public boolean isVWDatabaseRunning()
    {
        ProcessBuilder pb = new ProcessBuilder();
        if (isWindows) pb.command("cmd", "/c", "VWstatus.bat");
        else  pb.command("bash", "VWstatus.sh");
        int exitValue = executeService(pb);
        if(exitValue==0)
        {
            vwLogger.write("VectorWise Database Service is Up");
            return true;
        }
        else
        {
            vwLogger.write("VectorWise Databse Service is Down");
        }
        return false;
    }
    
    /**
     * Runs a prepared script with workBinDir as its working directory, which every caller relies
     * on for bare script names. Output is read to end of stream before waitFor, so the child
     * cannot stall on a full pipe. Returns the exit code, or -1 when the script could not be
     * started or reading failed. The process is destroyed whenever it was started.
     */
    public int executeService(ProcessBuilder pb)
    {
        BufferedReader br1 = null, br2 = null;
        String s1 = null,s2=null;
        Process p = null;
        int exitValue = -1;
        try
        {
            pb.directory(workBinDir);
            pb.redirectErrorStream(true);
            p = pb.start();
            br1=new BufferedReader(new InputStreamReader(p.getInputStream()));
            br2=new BufferedReader(new InputStreamReader(p.getErrorStream()));
            // As in checkVNode, stderr is merged into stdout, so br2 reaches end of stream at once.
            while(((s1=br1.readLine())!=null)||((s2=br2.readLine())!=null))
            {
                if(s1!=null)
                {
                    vwLogger.write(s1);
                }
                if(s2!=null)
                {
                    vwLogger.write(s2);
                }
            }
            p.waitFor();   
            exitValue = p.exitValue();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(p!=null)
                    p.destroy();
                if(br1!=null)
                    br1.close();
                if(br2!=null)
                    br2.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return exitValue;
    }

    /**
     * Fetches a connection from the data source found by reflection, which setVWConfig configured
     * earlier. Returns null on any failure, so callers then get a NullPointerException at
     * createStatement, which their own catch blocks print.
     */
    public Connection getVWConnection()
    {
        try
        {
            Class cls = Class.forName("com.adventnet.netflow.vectorwise.VWDataSource");
            Method met = cls.getMethod("getInstance");
            DataSource datasource =  (DataSource)met.invoke(null);
            return datasource.getVWConnection();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns true only when iitables has no row for the lower-cased name; for example "Raw_12" is
     * looked up as 'raw_12'. A failed lookup returns false, so createTable treats the table as
     * existing and creates nothing.
     */
    public boolean isNotTableExists(String tableName)
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs=null;        
        boolean allowCreation = false;
        String qry = "SELECT table_name from iitables where table_name='"+tableName.toLowerCase()+"'";
        try
        {   
            con = getVWConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(qry);            
            if(!rs.next()) 
            {
                allowCreation = true;
            }
            else
            {
                vwLogger.write("Table "+tableName+" already exists in database");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null)
                    rs.close();
                if(stmt!=null)
                    stmt.close();
                if(con!=null)
                    con.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return allowCreation;
    }
    
    /**
     * Builds the CREATE TABLE text for a raw flow table. It starts with 21 base columns and adds
     * seven translated-address and event columns when rIP is a key of NetFlowUtil.asaHash.
     * NBAR_APP_ID is always added. Two IPv6 text columns and four multicast columns follow when
     * NetFlowUtil flags the router for them. The optional groups come in that fixed order, which
     * getLoadingFieldSet and the Raw_ load arguments repeat as three 0/1 flags.
     */
    private String getVectorWiseCreateTableQuery(String tableName,String rIP)
    {
        StringBuilder query = new StringBuilder();
        query.append(" CREATE TABLE ").append(tableName);

        query.append(" (  UID INTEGER8 NOT NULL default '0',");
        query.append("  SRC_ADDR_ID INTEGER8 NOT NULL default '0',");
        query.append("  DST_ADDR_ID INTEGER8 NOT NULL default '0',");
        query.append("  SRC_IF INTEGER NOT NULL default '0',");
        query.append("  DST_IF INTEGER NOT NULL default '0',");
        query.append(" APP_ID INTEGER NOT NULL default '0',");
        query.append("  PROT_ID INTEGER NOT NULL default '0',");
        query.append("  PORT INTEGER NOT NULL default '0',");
        query.append("  DST_PORT INTEGER NOT NULL default '0',");
        query.append("  OCTETS INTEGER8 NOT NULL default '0',");
        query.append(" FLOW_START_TIME TIMESTAMP(0) NOT NULL,");
        query.append("  FLOW_END_TIME TIMESTAMP(0) NOT NULL,");
        query.append("  COLLECTION_TIME TIMESTAMP(0) NOT NULL,");
        query.append("  PACKETS INTEGER8 NOT NULL default '0',");
        query.append("  SRC_AS INTEGER NOT NULL default '-1',");
        query.append("  DST_AS INTEGER NOT NULL default '-1',");
        query.append(" TOS INTEGER NOT NULL default '-1',");
        query.append("  TCP_FLAGS INTEGER NOT NULL default '-1',");
        query.append("  SRC_MASK INTEGER NOT NULL default '0',");
        query.append("  DST_MASK INTEGER NOT NULL default '0',");
        query.append("  NEXTHOP INTEGER8 NOT NULL default '0'");

        if(NetFlowUtil.asaHash.containsKey(rIP))
        {
            // The leading comma is needed because NEXTHOP is written without one. Each optional
            // group likewise starts with its own comma.
            query.append(", XLATEDSRC_ADDR_ID INTEGER8 NOT NULL default '0', XLATEDDST_ADDR_ID INTEGER8 NOT NULL default '0', XLATEDPORT INTEGER NOT NULL default '0',");
            query.append(" XLATEDDST_PORT INTEGER NOT NULL default '0', FLOW_CREATE_TIME timestamp NOT NULL, EVENT_TIME timestamp NOT NULL, EVENT_ID INTEGER NOT NULL default '-1'");
        }
        query.append(", NBAR_APP_ID INTEGER NOT NULL default '0' ");
        if(NetFlowUtil.isIPV6Routers(rIP)) {
            // 39 characters fit the longest full IPv6 text form: eight groups of four hex digits
            // plus seven colons.
            query.append(", IPV6_SRC_ADDR varchar(39) NOT NULL default '::', IPV6_DST_ADDR varchar(39) NOT NULL default '::'");
        }
        if(NetFlowUtil.isMulticastRouters(rIP)) {
            query.append(", IS_MULTICAST INTEGER NOT NULL default '0', O_PACKETS INTEGER8 NOT NULL default '0', O_BYTES INTEGER8 NOT NULL default '0', REPLICATION_FACTOR INTEGER8 NOT NULL default '0'");
        }
        query.append(" ) with structure=vectorwise");
       
        return query.toString();
    }
    /**
     * Creates the raw table only when isNotTableExists finds no catalog row for it. Returns the
     * executeUpdate count, which JDBC gives as 0 for DDL. It returns -1 when the table already
     * exists, when the existence check failed, or when creation threw.
     */
    public int createTable(String tableName, String rIP)
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs=null;        
        String query = null;
        int rowsAffected = -1;
        try
        {
            query = getVectorWiseCreateTableQuery(tableName, rIP);
            if(isNotTableExists(tableName))
            {
                vwLogger.write(" Raw Table Query : "+query);
                con = getVWConnection();
                stmt = con.createStatement();
                rowsAffected = stmt.executeUpdate(query);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null)
                    rs.close();
                if(stmt!=null)
                    stmt.close();
                if(con!=null)
                    con.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return rowsAffected;
    }
    
    /**
     * Reads the row count that the catalog keeps for the table instead of counting rows. Returns
     * maxRowCount when the catalog has no row for the lower-cased name, and 0 when the query
     * fails.
     */
    public int getRecordCount(String tableName)
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs=null;
        String query = "select num_rows from iitables where table_name='"+tableName.toLowerCase()+"'";
        int count = 0;
        try
        {
            con = getVWConnection();           
            stmt = con.createStatement();
            rs = stmt.executeQuery(query);
            if(rs.next())
            {
                count = rs.getInt(1);
            }
            else
            {
                count = maxRowCount;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null)
                    rs.close();
                if(stmt!=null)
                    stmt.close();
                if(con!=null)
                    con.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return count;
    }
    
    /**
     * Runs one update statement on a fresh connection and returns its row count. The query is
     * logged before it runs, and any failure, including a null connection, returns -1.
     */
    public int executeRawMetaTableUpdate(String query)
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        int rowsAffected = -1;
        try
        {
            vwLogger.write("Raw Query : "+query);
            con = getVWConnection();
            stmt = con.createStatement();
            rowsAffected = stmt.executeUpdate(query);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null)
                    rs.close();
                if(stmt!=null)
                    stmt.close();
                if(con!=null)
                    con.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return rowsAffected;
    }
    
    /**
     * Registers a raw table for a device in RawMetaTable, with END_INDEX set to -1. Example:
     * routId 7, table "Raw_7_1" and tim 1500 give values (1500,-1,'Raw_7_1',7).
     */
    public int executeRawMetaTableInsert(Integer routId,String rawTblName,long tim)
    {
        String qry = "insert into RawMetaTable (START_INDEX,END_INDEX,LOOKUP_TABLENAME,DEVICE_ID) values ("+tim+",-1,'"+rawTblName+"',"+routId+")";
        return executeRawMetaTableUpdate(qry);
    }

    /**
     * Returns three 0/1 flags in the order ASA hash, IPv6, multicast. A router in the ASA hash
     * that is multicast-enabled but not IPv6 gives "101".
     */
    private String getLoadingFieldSet(String rIP)
    {
        return (NetFlowUtil.asaHash.containsKey(rIP) ? "1" : "0")+(NetFlowUtil.isIPV6Routers(rIP) ? "1" : "0")+(NetFlowUtil.isMulticastRouters(rIP) ? "1" : "0");
    }
    /**
     * Passes a null rIP, so a Raw_ table on the remote path gets all three flags computed for a
     * null router.
     */
    public void executeVWLoad(String fPath,String tableName)
    {
        executeVWLoad(new File(fPath), tableName,null);
    }
    
    /**
     * Loads a file from server.home/tmp into a table with a script and logs the script's output.
     * On a non-Windows system whose host is named "localhost" (in any case), the local load script
     * gets table, database and path. Otherwise Raw_ tables use the remote script with the vnode
     * and the three column-group flags, and other tables use it with the vnode only. Only the
     * file's name is passed, so the file must already be in server.home/tmp. A non-zero exit, or
     * clientdown still set from an earlier failed check, triggers checkVectorwise. Nothing is
     * returned.
     */
    public void executeVWLoad(File loadFile, String tableName,String rIP)
    {
        BufferedReader br1 = null,br2 = null;
        String err=null,err1=null;
        Process p =null;
        vwLogger.write("===Loading: "+loadFile.getName()+" file to "+tableName+"===");
        try
        {
            ProcessBuilder pb = new ProcessBuilder( );
            pb.directory(workBinDir);
            if(!isWindows && host.equalsIgnoreCase("localhost"))
                pb.command("bash", "VW_load.sh",tableName,getDBName(),"../tmp/"+loadFile.getName());
            else if(tableName.startsWith("Raw_"))
            {
                if (isWindows) pb.command("cmd.exe", "/c", "VWremoteload.bat", getDBName(), tableName, "..\\tmp\\" + loadFile.getName(), vnode, NetFlowUtil.asaHash.containsKey(rIP) ? "1" : "0",NetFlowUtil.isIPV6Routers(rIP) ? "1" : "0", NetFlowUtil.isMulticastRouters(rIP) ? "1" : "0");
                else pb.command("bash", "VWremoteload.sh", getDBName(), tableName, "../tmp/" + loadFile.getName(), vnode, NetFlowUtil.asaHash.containsKey(rIP) ? "1" : "0",NetFlowUtil.isIPV6Routers(rIP) ? "1" : "0", NetFlowUtil.isMulticastRouters(rIP) ? "1" : "0");
            }
            else
            {
                if (isWindows) pb.command("cmd.exe", "/c", "VWremoteload.bat", getDBName(), tableName, "..\\tmp\\" + loadFile.getName(), vnode);
                else pb.command("bash", "VWremoteload.sh", getDBName(), tableName, "../tmp/" + loadFile.getName(), vnode);
            }
            pb.redirectErrorStream(true);
            p = pb.start();
            br1=new BufferedReader(new InputStreamReader(p.getInputStream()));
            br2=new BufferedReader(new InputStreamReader(p.getErrorStream()));
            while(((err=br1.readLine())!=null)||((err1=br2.readLine())!=null))
            {
                if(err!=null)
                {
                    vwLogger.write(err);
                }
                if(err1!=null)
                {
                    vwLogger.write(err1);
                }
            }
            p.waitFor();
            // clientdown is cleared only by a successful checkVNode inside checkVectorwise, so
            // after one failure every later load repeats the remote check.
            if(p.exitValue()!=0 || clientdown)
            {
                checkVectorwise();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(p!=null)
                    p.destroy();
                if(br1!=null)
                    br1.close();
                if(br2!=null)
                    br2.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * DPI files are written outside server.home/tmp (DPIAgent/DPIRawFiles, or DPI/TEMPOffline/DPI
     * for an offline capture) while the load reads from tmp, so a DPI file is moved there first
     * and removed after the load.
     */
    public void executeVWLoad(File loadFile, String tableName, String rIP, boolean isDPI, boolean isOffline)
    {
        File tmpFile = new File(System.getProperty("server.home")+File.separator+"tmp"+File.separator+loadFile.getName());
        // renameTo reports failure by returning false rather than throwing. The DPI file then
        // stays where it was and nothing is loaded.
        if(isDPI && !loadFile.renameTo(tmpFile))
        {
            vwLogger.write("Could not move "+loadFile+(isOffline ? " (offline capture)" : "")+" to tmp, not loaded");
            return;
        }
        // A non-DPI file is loaded from its own path, which must already be in tmp; the computed
        // tmp path is then not used.
        executeVWLoad(isDPI ? tmpFile : loadFile, tableName, rIP);
        // The moved file is removed after the load whether the load succeeded or not, since
        // executeVWLoad reports no result.
        if(isDPI)
            tmpFile.delete();
    }

    /**
     * Probes the engine after a failed load. For a local host on a non-Windows system it only
     * opens and closes a data-source connection and leaves clientdown unchanged. Otherwise it
     * re-runs checkVNode with the stored settings and records a failure in clientdown, which the
     * next load consults.
     */
    private void checkVectorwise()
    {
        Connection tcon=null;
        if(!isWindows && "localhost".equalsIgnoreCase(host))
        {
            try
            {
                tcon=getVWConnection();
                if(tcon!=null)
                    tcon.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if(tcon!=null){
                        // Closing a JDBC connection that is already closed has no effect, so this
                        // second close is harmless.
                        tcon.close();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            clientdown=(!checkVNode(host, Integer.toString(portNo), user, password, vnode));
        }
    }
    private void checkTableStructure(String rIP,String tableName)
    {
        Connection tcon=null;
        try
        {
            tcon=getInstance().getVWConnection();
            if(tcon!=null)
                tcon.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(tcon!=null)
                    tcon.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Drops every table listed in RawMetaTable for the device, then deletes those metadata rows. A
     * second Statement runs the drops because executing on stmt would close the ResultSet being
     * iterated. Returns true when at least one table was dropped. A failed drop jumps to the
     * catch, which skips the remaining tables and the metadata delete.
     */
    public boolean dropRawTables(int rID)
    {
        Connection con = null;
        Statement stmt = null;
        Statement stmt1 = null;
        ResultSet rs = null;
        boolean isTablePresent = false;
        try
        {
            con = this.getVWConnection();
            stmt = con.createStatement();
            stmt1 = con.createStatement();
            rs = stmt.executeQuery("select LOOKUP_TABLENAME from RawMetaTable where DEVICE_ID="+rID);
            while(rs.next())
            {
                String tableName=rs.getString("LOOKUP_TABLENAME");
                stmt1.executeUpdate("drop table "+tableName);
                isTablePresent = true;
            }
            stmt.executeUpdate("delete from RawMetaTable where DEVICE_ID="+rID);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null)
                    rs.close();
                if(stmt1!=null)
                    stmt1.close();
                if(stmt!=null)
                    stmt.close();
                if(con!=null)
                    con.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return isTablePresent;
    }

    /**
     * Writes the state to the application's own database through RelationalAPI, not to the engine.
     * The boolean is concatenated into the SQL as the text 'true' or 'false'. If no ISVWRUNNING
     * row exists, nothing is updated.
     */
    public void updateVWRunning(boolean status)
    {
        Connection conn=null;
        Statement stmt = null;
        try
        {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            String updateQry = "update System_Properties set PARAMVALUE = '"+status+"' where PARAMETER = 'ISVWRUNNING'";
            stmt.executeUpdate(updateQry);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(stmt!=null)
                    stmt.close();
                if(conn!=null)
                    conn.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Prepares the engine connection during a collector server's cold start. Returns false when
     * the engine's install directory under server.home is missing, nfa.properties cannot be read,
     * the server is not a collector, VW_HOST is unset, or VW_VNODE is already set. Otherwise it
     * reflectively calls saveVWConnection on a new RunTime instance with the host, the fixed port
     * "27839", the user and the decoded password, then returns true. If that call throws, it
     * returns false.
     */
    public boolean configureInColdStart()
    {
        File confFile = null;
        // These locals shadow the instance fields, so this method does not change the settings
        // that setVWConfig and the connections use.
        String host="",user="",password="";
        try
        {
            confFile = new File(System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties");
            File actian = new File(System.getProperty("server.home")+File.separator+"Actian");
            if(!actian.exists())
            {
                return false;
            }
            Properties p = new Properties();
            try(FileInputStream in = new FileInputStream(confFile))
            {
                p.load(in);
            }
            if(NFAEEUtil.getInstance().isCollectorServer() && p.getProperty("VW_HOST")!=null)
            {
                VWEngineLogger.getInstance().write("Vectorwise going to configure in cold start...");
            }
            else
                return false;
            host=p.getProperty("VW_HOST").trim();
            if(p.getProperty("VW_USERNAME")!=null)
                user = p.getProperty("VW_USERNAME").trim();
            if(p.getProperty("VW_PWD")!=null)
            {
                Base64.Decoder decoder = Base64.getMimeDecoder();
                byte[] decodedUserByte = decoder.decode(p.getProperty("VW_PWD"));
                password = new String(decodedUserByte).trim();
            }
            // A configured vnode makes the method return false here, after the other keys were
            // read but before anything is saved.
            if(p.getProperty("VW_VNODE")!=null)
                    return false;
            Class cls = Class.forName("com.adventnet.netflow.admin.RunTime");
            Method met = cls.getDeclaredMethod("saveVWConnection", new Class[]{String.class, String.class , String.class ,String.class});
            met.invoke(cls.newInstance(), new Object[]{host,"27839",user,password});
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns an empty Properties when the file is missing or cannot be read, so callers see every
     * key as unset instead of failing.
     */
    private Properties loadNFAProperties()
    {
        Properties p = new Properties();
        File confFile = new File(System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties");
        if(confFile.exists())
        {
            try(FileInputStream in = new FileInputStream(confFile))
            {
                p.load(in);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return p;
    }

    /**
     * The connection set in nfa.properties under its property names (VW_PWD decoded); a property
     * that is not set has no entry.
     */
    public Map<String, String> getVWConnectionDetails()
    {
        Properties p = loadNFAProperties();
        Map<String, String> details = new HashMap<String, String>();
        for(String key : new String[]{"VW_HOST", "VW_PORT", "VW_USERNAME", "VW_PWD", "VW_VNODE"})
        {
            if(p.getProperty(key)!=null)
                details.put(key, p.getProperty(key).trim());
        }
        // Decoding uses the raw, untrimmed value, since the MIME decoder skips whitespace; the
        // decoded text is trimmed again.
        if(details.containsKey("VW_PWD"))
            details.put("VW_PWD", new String(Base64.getMimeDecoder().decode(p.getProperty("VW_PWD"))).trim());
        return details;
    }

    /**
     * VW_MANUAL_CONDENSE=true in nfa.properties: the server itself watches and condenses the
     * engine's log (printLogSize, checkAndRotateVectorwiseLog).
     */
    public boolean isVWManualCondenseEnabled()
    {
        // parseBoolean gives false for a missing key or for any value other than "true" in any
        // case.
        return Boolean.parseBoolean(loadNFAProperties().getProperty("VW_MANUAL_CONDENSE"));
    }

    /**
     * Writes the pending in-memory changes (PDTs) of every table of the database into the
     * tables' storage.
     */
    public void combineAllPDT()
    {
        Connection con = null;
        Statement stmt = null;
        try
        {
            con = getVWConnection();
            stmt = con.createStatement();
            List<String> tables = new ArrayList<String>();
            // Only base tables (type 'T') owned by the connected user are listed. The names are
            // collected first because running combine on the same statement would close the
            // ResultSet being read.
            ResultSet rs = stmt.executeQuery("select table_name from iitables where table_type='T' and table_owner=dbmsinfo('username')");
            while(rs.next())
            {
                // Trimmed before being quoted into the combine call.
                tables.add(rs.getString(1).trim());
            }
            rs.close();
            for(String table : tables)
            {
                stmt.execute("call vectorwise(combine '"+table+"')");
            }
            // The logged count is the number of tables listed. A failing combine throws before
            // this line and leaves the later tables uncombined.
            vwLogger.write("PDTs combined for "+tables.size()+" tables");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(stmt!=null)
                    stmt.close();
                if(con!=null)
                    con.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fixed path of the engine's log file under server.home.
     */
    private File getVectorwiseLog()
    {
        return new File(System.getProperty("server.home")+File.separator+"Actian"+File.separator+"ingres"+File.separator+"files"+File.separator+"vectorwise.log");
    }

    /**
     * File.length() gives 0 when the log does not exist.
     */
    public void printLogSize()
    {
        vwLogger.write("vectorwise.log size : "+getVectorwiseLog().length()+" bytes");
    }

    /**
     * Past VW_LOG_MAX_MB (nfa.properties, 100 by default) megabytes the engine's log is condensed
     * and vectorwise.log is moved to vectorwise.log.old, so a new one is started.
     */
    public void checkAndRotateVectorwiseLog()
    {
        File log = getVectorwiseLog();
        // Example: the default 100 gives 100*1024*1024 = 104,857,600 bytes. A non-numeric value
        // throws NumberFormatException to the caller, because this line is outside any try.
        long maxBytes = Long.parseLong(loadNFAProperties().getProperty("VW_LOG_MAX_MB", "100").trim())*1024*1024;
        // A log exactly at the limit is not rotated. A missing log has length 0 and also returns
        // here.
        if(log.length() <= maxBytes)
            return;
        Connection con = null;
        try
        {
            con = getVWConnection();
            // Condensing is attempted first. Its failure is only printed, and the rotation below
            // still happens.
            con.createStatement().execute("call vectorwise(condense_log)");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(con!=null)
                    con.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        File old = new File(log.getPath()+".old");
        // Any earlier .old file is removed, so only one previous log is kept. The logged value is
        // renameTo's true or false.
        old.delete();
        vwLogger.write("vectorwise.log rotated : "+log.renameTo(old));
    }
}
