/*
 * Switches the application's database backend among PostgreSQL, MySQL and SQL Server by rewriting
 * its configuration files. getDBDetails reads the current settings through ConnectionUtil and
 * splits a JDBC URL into host, port and database. updateDBConfigFile checks its input and may
 * first create an SQL Server database; updateDBParams then rewrites database_params.conf line by
 * line via updateRemoteDBParams and regenerates Persistence/DBconfig.xml via setPersistence and
 * writeDBConfFile. isDBServerRunning and createDB open a server-level JDBC connection to probe the
 * server or create a database, and createNPMDB drives these steps from a parameter map. Several
 * failure paths end the JVM with status 6 instead of throwing.
 */
package com.adventnet.netflow.dbutils;

import com.adventnet.persistence.ConfigurationParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ChangeDBServer {
    
    /**
     * Platform path separator used by the instance methods to build conf paths.
     */
    private String separator = File.separator;
    /**
     * Opened by updateDBConfigFile on its first call as changedbserver.log in the working
     * directory, with auto-flush; getPort also writes to it.
     */
    private PrintWriter log = null;

    /**
     * With no arguments, or with one argument other than "--console" (compared after trimming),
     * the GUI is started. A lone "--console", or two or more arguments, does nothing.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 1) {
            if (!"--console".equals(args[0].trim())) {
                ChangeDBServerGUI.main(args);
            }
        } else if (args.length==0) {
            ChangeDBServerGUI.main(args);
        } 
    }

    /**
     * Returns a LinkedHashMap, so keys come out in insertion order: HOST, PORT and DATABASE (plus
     * DOMAIN_NAME for mssql), then USER and PASSWORD. For any other serverType, only USER and
     * PASSWORD are filled, from the generic settings.
     */
    public static HashMap getDBDetails(String serverType) throws Exception {
        String separator = File.separator;
        HashMap hash = new LinkedHashMap();
        String serverHome = System.getProperty("server.home");
        // Without the server.home property, the parent of the working directory is taken as the
        // server home.
        if (serverHome == null) {
            serverHome =System.getProperty("user.dir")+separator+".."; 
        }
        String dbfile = serverHome+separator+"conf"+separator+"database_params.conf";
        if(!(new File(dbfile)).isFile()) {
            throw new Exception("database_params.conf file not found [" + dbfile + "]");
        }
        ConnectionUtil.parseDSFile();
        String connectionUrl = ConnectionUtil.getConnectionURL();
        String userName = ConnectionUtil.getUserName();
        String pwd = ConnectionUtil.getPassword();
        String mysqlUrl = ConnectionUtil.getMYSQLUrl();
        String mssqlUrl = ConnectionUtil.getMSSQLUrl();
        String mysqluser = ConnectionUtil.getMYSQLUser();
        String mysqlpwd = ConnectionUtil.getMYSQLPwd();
        String mssqluser = ConnectionUtil.getMSSQLUser();
        String mssqlpwd = ConnectionUtil.getMSSQLPwd();
        String postgresuser = ConnectionUtil.getPOSTGRESUser();
        String postgrespwd = ConnectionUtil.getPOSTGRESPwd();
        String postgresUrl = ConnectionUtil.getPOSTGRESUrl();
        if ("postgres".equalsIgnoreCase(serverType)) {
            // a file with only the url, username and password lines holds the postgres settings there
            if (postgresUrl != null) {
                connectionUrl = postgresUrl;
                userName = postgresuser;
                pwd = postgrespwd;
            }
            String tmp[] = connectionUrl.split(":");
            hash.put("HOST",tmp[2].substring(2));
            tmp = tmp[3].split("/");
            hash.put("PORT",tmp[0]);
            hash.put("DATABASE",tmp[1]);
        } else if ("mysql".equalsIgnoreCase(serverType)){
            connectionUrl = mysqlUrl;
            String tmp[] = connectionUrl.split(":");
            hash.put("HOST",tmp[2].substring(2));
            tmp = tmp[3].split("/");
            hash.put("PORT",tmp[0]);
            hash.put("DATABASE",tmp[1]);
            userName = mysqluser;
            pwd = mysqlpwd;
        } else if ("mssql".equalsIgnoreCase(serverType)) {
            connectionUrl = mssqlUrl;
            String tmp[] = connectionUrl.split(":");
            hash.put("HOST",tmp[3].substring(2));
            tmp = tmp[4].split(";");
            hash.put("PORT",tmp[0]);
            for (int i=1; i < tmp.length;i++) {
                String tmp1[] = tmp[i].split("=");
                if ("DatabaseName".equals(tmp1[0])) {
                    hash.put("DATABASE",tmp1[1]);
                } else if ("Domain".equals(tmp1[0])) {
                    hash.put("DOMAIN_NAME",tmp1[1]);
                }
            }
            userName = mssqluser;
            pwd = mssqlpwd;
        }
        // A null user or password becomes an empty string, so callers always find both keys.
        if (userName != null) {
            hash.put("USER", userName);
        } else {
            hash.put("USER", "");
        }
        if (pwd != null) {
            hash.put("PASSWORD", pwd);
        } else {
            hash.put("PASSWORD", "");
        }
        return hash;
    }
    /**
     * Delegates with the config path built from the server.home property and the conf directory.
     */
    public void updateDBConfigFile(String server, String host, String port, boolean isWinAuthType, String domain, String user, String pwd, String serverdir,String instanceName,String dbName) throws Exception {
        String dbfile = System.getProperty("server.home") + separator + "conf" + separator + "database_params.conf";
        updateDBConfigFile(server, host, port, isWinAuthType, domain, user, pwd, serverdir, instanceName, dbName,dbfile);
    }
    
    /**
     * The steps run in this order: open the log, reject a blank host, escape serverdir, create the
     * SQL Server database if needed, pick a default serverdir, check the file, rewrite the
     * parameters, then call deldefipChkFile.
     */
    public void updateDBConfigFile(String server, String host, String port, boolean isWinAuthType, String domain,String user, String pwd, String serverdir,String instanceName,String dbName,String dbfile) throws Exception {
        if (log== null) {
            log = new PrintWriter(new FileOutputStream("changedbserver.log"),true);
        }
        if ((host == null) || (host.trim().equals(""))) {
            throw new Exception("Invalid host name!!!");
        }
        // A database is created here only for mssql and only when serverdir is given. createNPMDB
        // passes null and calls createDB itself after this method. The message createDB returns is
        // not checked, so a failed creation does not stop the file update.
        if (serverdir != null) {
            serverdir = escapeBackslash(serverdir);
            log.println("SERVER PATH = "+serverdir);
            if(server.equalsIgnoreCase("mssql")){
                createDB(server,host,port,isWinAuthType,domain,user, pwd,dbName);
            }
        }
        // When serverdir is null, it defaults to the parent of the conf directory.
        if (serverdir == null) {
            serverdir = NFInstallUtil.getConfDir() + File.separator +".." ;
        }
        if(!(new File(dbfile)).isFile()) {
            throw new Exception("database_params.conf file not found [" + dbfile + "]");
        }
        updateDBParams(pwd,dbfile,user,host,port,server,dbName,isWinAuthType,domain,instanceName);
        ReinitializeDBServer rdb = new ReinitializeDBServer();
        rdb.deldefipChkFile(serverdir);
        // serverdir is never null by this point because of the fallback above, so the log is
        // closed whenever the method gets this far.
        if (serverdir != null) {
            log.close();
        }
    }
    
    
    /**
     * The password is encrypted before anything is written, so only the encrypted form reaches the
     * file. prefix is the database name. The method either returns true or exits with status 6
     * when the file is missing or the persistence update fails.
     */
    public static boolean updateDBParams(String password,String fileNameWithAbsolutePath,  String user , String host, String port, String server,String prefix,boolean isWinAuthType,String domain,String instanceName) throws Exception {
        
        password = NFInstallUtil.encryptPassword(password);
        
        File mysqldsPath = new File(fileNameWithAbsolutePath);
        if(!mysqldsPath.exists()) {
            System.exit(6);
        }
        
        String consoleDBName=prefix;


        updateRemoteDBParams(server,password,fileNameWithAbsolutePath,user,host,port,consoleDBName,isWinAuthType,domain,instanceName);
        try {
            // setPersistence wraps its failures in RuntimeException; catching them here turns any
            // failure to write DBconfig.xml into exit status 6.
            setPersistence(server);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(6);
        }
        
        return true;
    }
    
    // Rewrites the matching keys for the chosen server and keeps each old line commented out below the new one.
    public static boolean updateRemoteDBParams(String server,String password,String fileNameWithAbsolutePath,  String user , String host, String port, String db,boolean isWinAuthType,String domain,String instanceName) throws Exception{
        // The whole file is read into remoteBuffer before any writing, and it is written back only
        // after the last line. A read failure therefore never leaves a half-written file.
        File remotemysqldsPath = new File(fileNameWithAbsolutePath);
        if(!remotemysqldsPath.exists()) {
            System.exit(6);
        }
        StringBuffer remoteBuffer = new StringBuffer();
        BufferedReader rembr = null;
        BufferedWriter rembw = null;
        try {
            rembr = new BufferedReader(new FileReader(remotemysqldsPath));
            String str = rembr.readLine();
 
            // A null password is written as "password=" rather than "password=null".
            if(password==null) {
                password="";
            }
            while (str != null) {
                // Lines are trimmed, and a line that already starts with '#' matches none of the
                // patterns. Lines commented out by earlier runs are copied through unchanged, so
                // commented lines pile up with each run.
                str = str.trim();
                // Each pattern requires '=' or a space right after the key. That is why
                // "(mysql)(=| ).*" does not match a "mysqluser=" line. The generic keys
                // drivername, username, password, url and databasename are rewritten for any
                // server; the prefixed keys are rewritten only for the matching server.
                if(str.matches("(drivername)(=| ).*")) {
                  // If server is none of the three types, nothing is appended here, so the
                  // original drivername line is not written back at all.
                  if(server.equalsIgnoreCase("mssql")){
                    remoteBuffer.append("drivername=net.sourceforge.jtds.jdbc.Driver\n");
                    remoteBuffer.append("#"+str+"\n");
                      }
                  if(server.equalsIgnoreCase("mysql")){
                    remoteBuffer.append("drivername=org.gjt.mm.mysql.Driver\n");
                    remoteBuffer.append("#"+str+"\n");
                  }
                  if(server.equalsIgnoreCase("postgres")){
                    remoteBuffer.append("drivername=org.postgresql.Driver\n");
                    remoteBuffer.append("#"+str+"\n");
                  }
                }else if(str.matches("(username)(=| ).*")) {
                  // Example: with user sa, the line "username=old" becomes "username=sa" followed
                  // by "#username=old".
                  remoteBuffer.append("username="+user+"\n");
                  remoteBuffer.append("#"+str+"\n");
                }else if(str.matches("(mysqluser)(=| ).*") && server.equalsIgnoreCase("mysql")) {
                  remoteBuffer.append("mysqluser="+user+"\n");
                  remoteBuffer.append("#"+str+"\n");
                }else if(str.matches("(mssqluser)(=| ).*") && server.equalsIgnoreCase("mssql")) {
                  remoteBuffer.append("mssqluser="+user+"\n");
                  remoteBuffer.append("#"+str+"\n");
                } else if(str.matches("(postgresuser)(=| ).*") && server.equalsIgnoreCase("postgres")) {
                  remoteBuffer.append("postgresuser="+user+"\n");
                  remoteBuffer.append("#"+str+"\n");
                } else if(str.matches("(password)(=| ).*")) {
                  remoteBuffer.append("password="+password+"\n");
                  remoteBuffer.append("#"+str+"\n");
                } else if(str.matches("(mysqlpwd)(=| ).*") && server.equalsIgnoreCase("mysql")) {
                  remoteBuffer.append("mysqlpwd="+password+"\n");
                  remoteBuffer.append("#"+str+"\n");
                }else if(str.matches("(mssqlpwd)(=| ).*") && server.equalsIgnoreCase("mssql")) {
                  remoteBuffer.append("mssqlpwd="+password+"\n");
                  remoteBuffer.append("#"+str+"\n");
                }else if(str.matches("(postgrespwd)(=| ).*") && server.equalsIgnoreCase("postgres")) {
                  remoteBuffer.append("postgrespwd="+password+"\n");
                  remoteBuffer.append("#"+str+"\n");
                }else if(str.matches("(url)(=| ).*")) {
                  if(server.equalsIgnoreCase("mysql")){
                    remoteBuffer.append("url=jdbc:mysql://"+host+":"+port+"/"+db+"\n");
                  }
                  if(server.equalsIgnoreCase("mssql")){
                    // With Windows authentication, the jTDS URL gets an extra Domain=domain; pair.
                    // The instanceName pair is written as given, even when it is empty.
                    if(!isWinAuthType){
                        remoteBuffer.append("url=jdbc:jtds:sqlserver://"+host+":"+port+";DatabaseName="+db+";instanceName="+instanceName+";Tds=8.0;PrepareSql=3;XaEmulation=false;"+"\n");
                    }else{
                        remoteBuffer.append("url=jdbc:jtds:sqlserver://"+host+":"+port+";DatabaseName="+db+";instanceName="+instanceName+";Tds=8.0;PrepareSql=3;XaEmulation=false;Domain="+domain+";"+"\n");
                    }
                      }
                  if(server.equalsIgnoreCase("postgres")){
                    remoteBuffer.append("url=jdbc:postgresql://"+host+":"+port+"/"+db+"\n");
                    
                  }
                  remoteBuffer.append("#"+str+"\n");
                }else if(str.matches("(mysql)(=| ).*") && server.equalsIgnoreCase("mysql")) {
                  remoteBuffer.append("mysql=jdbc:mysql://"+host+":"+port+"/"+db+"\n");
                  remoteBuffer.append("#"+str+"\n");
                }else if(str.matches("(mssql)(=| ).*") && server.equalsIgnoreCase("mssql")) {
                    if(!isWinAuthType){
                        remoteBuffer.append("mssql=jdbc:jtds:sqlserver://"+host+":"+port+";DatabaseName="+db+";instanceName="+instanceName+";Tds=8.0;PrepareSql=3;XaEmulation=false;"+"\n");
                    }else{
                        remoteBuffer.append("mssql=jdbc:jtds:sqlserver://"+host+":"+port+";DatabaseName="+db+";instanceName="+instanceName+";Tds=8.0;PrepareSql=3;XaEmulation=false;Domain="+domain+";"+"\n");
                    }
                  remoteBuffer.append("#"+str+"\n");
                }else if(str.matches("(postgres)(=| ).*") && server.equalsIgnoreCase("postgres")) {
                  remoteBuffer.append("postgres=jdbc:postgresql://"+host+":"+port+"/"+db+"\n");
                  remoteBuffer.append("#"+str+"\n");
                }else if(str.matches("(databasename)(=| ).*")) {
                  // databasename stores the server type (for example mysql), not the database's
                  // name.
                  remoteBuffer.append("databasename="+server+"\n");
                  remoteBuffer.append("#"+str+"\n");
                }else {
                  remoteBuffer.append(str+"\n");
                }
                str = rembr.readLine();
            }

            // FileWriter truncates the file, so the buffer replaces its entire content.
            rembw = new BufferedWriter(new FileWriter(remotemysqldsPath));
            rembw.write(remoteBuffer.toString());
        } catch(Exception ex) {
            ex.printStackTrace();
            System.exit(6);
            return true;
        } finally {
            if(rembr != null) {
                rembr.close();
            }
            if(rembw != null) {
                rembw.close();
            }
        }
        return true;
    }

    // Doubles every backslash in the given string.
    public String escapeBackslash(String str){
        // index tracks the next backslash still to be doubled and runs ahead of i. Each insertion
        // shifts the text right, so i next lands on a backslash already handled, which triggers
        // doubling the following one. For "C:\a\b" this gives "C:\\a\\b", and the loop stops once
        // indexOf finds no backslash past index.
        StringBuffer s = new StringBuffer(str);
        int index = 0;
        for (int i=0;i<s.length();i++){
                char c = s.charAt(i);
                if (c == '\\') {
                        index = s.indexOf("\\",index);
                        if (index < 0) {
                                break;
                        }
                        s.insert(index,'\\');
                        index +=2;
                }
        }
        return s.toString();
    }

    /**
     * Connects at server level, with no database in the URL, and runs "create database" with
     * dbName. It returns the success text, or the exception's message on failure, instead of
     * throwing. For an unknown stype, dbUrl stays null and the message from the failed
     * getConnection is returned.
     */
    public static String createDB(String stype,String server,String port,boolean isWinAuthType,String domain,String user, String pword,String dbName) throws Exception {
        String message = "Database successfully created !!!";
        String dbUrl = null;
        Connection conn = null;
        Statement stmt = null;
        try {
            if("mssql".equalsIgnoreCase(stype)){
                if(isWinAuthType){
                    dbUrl = "jdbc:jtds:sqlserver://"+server+":" + port +";Domain="+domain+";Tds=8.0;PrepareSql=3;XaEmulation=false;";
                }else{
                    dbUrl = "jdbc:jtds:sqlserver://"+server+":" + port +";Tds=8.0;PrepareSql=3;XaEmulation=false;";
                }
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
            } else if("mysql".equalsIgnoreCase(stype)){
                dbUrl = "jdbc:mysql://"+server+":" + port + "/";
                Class.forName("org.gjt.mm.mysql.Driver");
            } else if("postgres".equalsIgnoreCase(stype)){
                dbUrl = "jdbc:postgresql://"+server+":" + port + "/";
                Class.forName("org.postgresql.Driver");
            }

            conn = DriverManager.getConnection(dbUrl, user, pword);
            stmt = conn.createStatement();
            stmt.executeUpdate("create database "+dbName);
       }catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
            return message;
        }finally{
            // The statement and connection are closed only while the connection is still open.
            if(conn!= null){
                if(!conn.isClosed()) {
                    stmt.close();
                    conn.close();
                }
            }
        }
        return message;
    }

    
    /**
     * Rewrites datasource-configuration.xml under serverdir's conf directory in place. It sets the
     * first adapter element's attributes and the jndiname and sqlgenerator values for the chosen
     * server. Only mysql and mssql get adaptor, generator and JNDI values; STARTDBSERVER is set
     * but not read by updateProperties.
     */
    public void updateDataSourceFile(String dbserver,String serverdir) throws Exception {
        String server_path = serverdir + separator+"conf"+separator+"netflow"+separator;
        String conf_path = server_path+"datasource-configuration.xml";

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        // Every external entity is resolved to an empty local file.
        docBuilder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                try {
                    new File("localhost.dtd").createNewFile();
                    return new InputSource(new FileInputStream("localhost.dtd"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });

        Properties prop = new Properties();
        prop.setProperty("DBSERVER",dbserver);
        if ("mysql".equalsIgnoreCase(dbserver)) {

            prop.setProperty("JNDINAME","MySqlDS");
            prop.setProperty("SQLGENERATOR","com.adventnet.nfaee.db.generator.NFAEEMySQLGenerator");
            prop.setProperty("DBADAPTOR","com.adventnet.db.adapter.mysql.MysqlDBAdapter");
            prop.setProperty("STARTDBSERVER","true");
        } else if ("mssql".equalsIgnoreCase(dbserver)) {
            prop.setProperty("JNDINAME","MSSQLDS");
            prop.setProperty("SQLGENERATOR","com.adventnet.nfaee.db.generator.NFAEEMsSQLGenerator");
            prop.setProperty("DBADAPTOR","com.adventnet.db.adapter.mssql.MssqlDBAdapter");
            prop.setProperty("STARTDBSERVER","false");
        }

        // The parse goes through the resolver above, so no external DTD is fetched.
        Document doc = docBuilder.parse (new FileInputStream(conf_path));
        updateProperties(doc, prop);
        // The doctype ids are read back so the serializer writes the same DOCTYPE. The input file
        // must therefore declare one, because getPublicId is called on the result.
        DocumentType dt=doc.getDoctype();
        
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, dt.getPublicId());
        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dt.getSystemId());
        // The result is written over the file that was parsed.
        StreamResult result = new StreamResult(new File(conf_path));
        DOMSource source = new DOMSource(doc);
        transformer.transform(source, result);

    }

    /**
     * Sets classname and name on the first adapter element, then walks three levels down: the
     * adapter's children, their children, and those elements' name/value children. Whitespace text
     * nodes are skipped at each level.
     */
    private void updateProperties(Document doc,Properties prop){
        String jndiname = prop.getProperty("JNDINAME");
        String sqlgenerator = prop.getProperty("SQLGENERATOR");
        String dbadaptor = prop.getProperty("DBADAPTOR");
        String dbserver = prop.getProperty("DBSERVER");

        NodeList adapter = doc.getElementsByTagName("adapter");
        Element ele = (Element)adapter.item(0);
        ele.setAttribute("classname",dbadaptor);
        ele.setAttribute("name",dbserver);
        NodeList adapter_child = adapter.item(0).getChildNodes();

        int len = adapter_child.getLength();
        for(int i =0;i<len;i++){
            Node property = adapter_child.item(i);
            if (property.getNodeType() !=Node.TEXT_NODE){
                NodeList property_child = property.getChildNodes();
                int len_pro = property_child.getLength();
                for(int j=0;j<len_pro;j++){
                    Node property_chd = property_child.item(j);
                    if(property_chd.getNodeType()!=Node.TEXT_NODE){
                        NodeList name_value = property_chd.getChildNodes();
                        int len_name_val = name_value.getLength();
                        String name =null;

                        // The value element follows its name element; the previous name decides what is replaced.
                        for(int k=0;k<len_name_val;k++){
                            Node nv_chd = name_value.item(k);
                            if (nv_chd.getNodeType()!=Node.TEXT_NODE){
                                // Example: in <name>jndiname</name><value>OldDS</value>, reading
                                // the name element sets name to "jndiname", so the next element's
                                // text becomes the JNDINAME property. name is then reset to that
                                // new text, which matches neither key.
                                if ("jndiname".equals(name)){
                                    nv_chd.getFirstChild().setNodeValue(jndiname);
                                } else if ("sqlgenerator".equals(name)){
                                    nv_chd.getFirstChild().setNodeValue(sqlgenerator);
                                }
                                name = nv_chd.getFirstChild().getNodeValue();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns port_number as an int. If it does not parse, the error is logged and the default is
     * 1433 for mssql and 13310 for mysql, postgres or any other type. log must already be open.
     */
    private int getPort(String server,String port_number){
        int port = 13310;
        try{
            port = Integer.parseInt(port_number);
        }catch(Exception e){
            log.println(e.getMessage());
            if("mssql".equalsIgnoreCase(server)){
                port = 1433;
            }else if("mysql".equalsIgnoreCase(server)){
                port = 13310;
            }else if("postgres".equalsIgnoreCase(server)){
                port = 13310;
            }
        }
        return port;
 }

    /**
     * Returns "yes" when a connection can be opened; otherwise it returns a readable explanation
     * chosen from the exception text. Class.forName sits outside the try, so a missing driver
     * class propagates to the caller.
     */
    public static String isDBServerRunning(String stype,String server,String port,boolean isWinAuthType,String domain,String user, String pword) throws Exception {
        String isRunning = "yes";
        String dbUrl = null;
        if("mssql".equalsIgnoreCase(stype)){
            if(isWinAuthType){
                dbUrl = "jdbc:jtds:sqlserver://"+server+":" + port +";Domain="+domain+";Tds=8.0;PrepareSql=3;XaEmulation=false;";
            }else{
                dbUrl = "jdbc:jtds:sqlserver://"+server+":" + port +";Tds=8.0;PrepareSql=3;XaEmulation=false;";
            }
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
        } else if("mysql".equalsIgnoreCase(stype)){
            dbUrl = "jdbc:mysql://"+server+":" + port + "/";
            Class.forName("org.gjt.mm.mysql.Driver");
        } else if("postgres".equalsIgnoreCase(stype)){
            dbUrl = "jdbc:postgresql://"+server+":" + port + "/";
            Class.forName("org.postgresql.Driver");
        }

        Connection conn = null;
        try {
            conn = DriverManager.getConnection(dbUrl, user, pword);
        }catch (Exception e) {
            System.out.println("--------------------------------------------------");
            System.out.println(e.getMessage());
            System.out.println("--------------------------------------------------");
            // Messages are matched with indexOf(...) > 0, so a match at the very start of the
            // message does not count. "refused" is matched case-sensitively; the other phrases are
            // matched against the lower-cased message. Any other failure returns the raw message.
            if(e.getMessage().indexOf("refused") > 0){
                if("mssql".equalsIgnoreCase(stype)){
                    isRunning ="Connection refused  exception is thrown by SQL server when it is unable to connect to the server. \n"+
                            "There may be a number of reasons why this could happen:\n\n"+
                            "1)  The server name is misspelled or the port number is incorrect. \n"+
                            "2)  SQL Server is not configured to use TCP/IP. Either enable TCP/IP from SQL Server's Network Utility app. \n"+
                            "3)  There is a firewall blocking port 1433 on the server. To check whether TCP/IP is enabled and \n"+            
                            "the port is not blocked you can use \"telnet <server_host> 1433\"\n";
                    
               } else{
                // This text is returned for any non-mssql server type whose connection is refused.
                isRunning = "Please verify the following\n\n"+
                            "1)  Please check the postgres server is running or not\n" +
                            "2)  The server name is misspelled or the port number is incorrect.\n" +
                            "3)  If the postgres server is remote machine may be the firewall blocking the port number you have entered\n"+
                            "4)  If none of the root causes matches please contact your system administrator";
               }
            }else if(e.getMessage().toLowerCase().indexOf("access denied")>0){
                isRunning = "Access denied :-( please check the User name and password";
            }else if(e.getMessage().toLowerCase().indexOf("port out of range")>0){
                isRunning = "Out of range :-( Invalid port number";
            }else if(e.getMessage().toLowerCase().indexOf("unknownhost")>0){
                isRunning = "Unknown Host "+server+" : Please check the server name you have entered";
            }else{
                isRunning = e.getMessage();
            }
        }finally{
            if(conn!= null ){
                if(!conn.isClosed()) {
                    conn.close();
                }
            }
        }
        return isRunning;
    }
    
    /**
     * Writes DBconfig.xml as a list of configuration elements without a root element. The existing
     * file is first moved to DBconfig_old.xml; the backup is deleted on success and restored on
     * failure.
     */
    private static void writeDBConfFile(Properties dbProp) {
        boolean isUpdated=false;
        PrintWriter printWriter = null;
        String confDir = NFInstallUtil.getConfDir();
        String dbPath = confDir + File.separator + "Persistence" + File.separator + "DBconfig.xml";
        String persPath = confDir + File.separator + "Persistence" + File.separator + "persistence-configurations.xml";
        String dbPathold = confDir + File.separator + "Persistence" + File.separator + "DBconfig_old.xml";
        try {
            // The persistence configuration is parsed before the rename, so a parse failure leaves
            // the current DBconfig.xml where it was.
            ConfigurationParser confPars = new ConfigurationParser(persPath);
            HashMap hmap = confPars.getConfigurationProps();
            File f = new File(dbPath);
            if (f.exists()) {
                f.renameTo(new File(dbPathold));
            }
            printWriter = new PrintWriter(dbPath);
            if (dbProp.getProperty("DBName") != null) {
                printWriter.println("<configuration name=\"DBName\" value=\"" + dbProp.getProperty("DBName") + "\"/>");
            }
            if (dbProp.getProperty("StartDBServer") != null) {
                printWriter.println("<configuration name=\"StartDBServer\" value=\"" + dbProp.getProperty("StartDBServer") + "\"/>");
            }
            if (dbProp.getProperty("DSAdapter") != null) {
                printWriter.println("<configuration name=\"DSAdapter\" value=\"" + dbProp.getProperty("DSAdapter") + "\"/>");
            }
            
            // When persistence-configurations.xml has an mssql entry, a fixed adaptor and
            // generator are written along with whichever of the five named key properties are
            // present. Values are copied verbatim into the attributes.
            if (hmap.get("mssql") != null) {
                Properties _mssql = (Properties) hmap.get("mssql");
                printWriter.println("<configuration name=\"mssql\" value=\"\">");
                printWriter.println("<property name=\"dbadapter\" value=\"com.adventnet.db.adapter.mssql.MssqlDBAdapter\" />");
                printWriter.println("<property name=\"sqlgenerator\" value=\"com.adventnet.nfaee.db.generator.NFAEEMsSQLGenerator\" />");
                if (_mssql.containsKey("masterkey.password")) {
                    printWriter.println("<property name=\"masterkey.password\" value=\"" + _mssql.getProperty("masterkey.password") + "\"/>");
                }
                if (_mssql.containsKey("certificate.name")) {
                    printWriter.println("<property name=\"certificate.name\" value=\"" + _mssql.getProperty("certificate.name") + "\"/>");
                }
                if (_mssql.containsKey("certificate.subject")) {
                    printWriter.println("<property name=\"certificate.subject\" value=\"" + _mssql.getProperty("certificate.subject") + "\"/>");
                }
                if (_mssql.containsKey("symmetrickey.name")) {
                    printWriter.println("<property name=\"symmetrickey.name\" value=\"" + _mssql.getProperty("symmetrickey.name") + "\"/>");
                }
                if (_mssql.containsKey("symmetrickey.altalgo")) {
                    printWriter.println("<property name=\"symmetrickey.altalgo\" value=\"" + _mssql.getProperty("symmetrickey.altalgo") + "\"/>");
                }
                printWriter.println("</configuration>");
            }
            printWriter.close();
            // isUpdated turns true only after every line is written, and the finally block uses it
            // to choose between restoring and discarding the backup.
            isUpdated = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // The exception is rethrown only after the finally block has put the old file back.
            // setPersistence then wraps it again, and updateDBParams ends with exit status 6.
            throw new RuntimeException(ex);
        } finally {
            // Restore the previous file if writing failed, otherwise drop the backup.
            try {
                if (printWriter != null) {
                    printWriter.close();
                }
                if (!isUpdated) {
                    File f = new File(dbPathold);
                    if (f.exists()) {
                        File f1 = new File(dbPath);
                        if (f1.exists()) {
                            f1.delete();
                        }
                        f.renameTo(f1);
                    }
                } else {                    
                    (new File(dbPathold)).delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    private static void setPersistence(String server) {

        try {
            // server must be non-null because equalsIgnoreCase is called on it. The home property
            // is put in the set but is not one of the keys writeDBConfFile reads.
            Properties prp = new Properties();
            prp.setProperty("DBName", server);
            prp.setProperty("DSAdapter",server);
            // Only mssql gets StartDBServer=false; every other type gets true. DBName and
            // DSAdapter both take the server type. Exceptions are printed and rethrown unchecked.
            if(!server.equalsIgnoreCase("mssql")) {
                prp.setProperty("StartDBServer","true");
            } else {
                prp.setProperty("StartDBServer","false");
            }
            prp.setProperty("home", ".");
            ChangeDBServer.writeDBConfFile(prp);
        } catch(Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reads DBSERVER, HOST, PORT, DOMAIN, USERNAME, PASSWORD, INSTANCENAME and DBNAME. These keys
     * differ from those getDBDetails returns (USER, DATABASE). Windows authentication is always
     * off here, and the return is false on any caught exception after a note is written to logout.
     */
    public static boolean createNPMDB(HashMap dbParams, BufferedWriter logout,String npmdbfile) {

            try {
    
                String dbServer = (String) dbParams.get("DBSERVER");
                String hostname = (String) dbParams.get("HOST");
                String hostport = (String) dbParams.get("PORT");
                boolean hostisWinAuthType = false;
                String sqldomain = (String) dbParams.get("DOMAIN");
                String sqluname = (String) dbParams.get("USERNAME");
                String sqlpasswd = (String) dbParams.get("PASSWORD");
                String sqlinstName = (String) dbParams.get("INSTANCENAME");
                String npmdbname = (String) dbParams.get("DBNAME");
    
                ChangeDBServer cdb = new ChangeDBServer();
                String createDBMsg = "";
                // For mssql, the server is probed first. The config file is updated with a null
                // serverdir, so updateDBConfigFile creates nothing, and the database is then
                // created explicitly, with createDB's message logged.
                if("mssql".equalsIgnoreCase(dbServer)){
                    String dbRunning = ChangeDBServer.isDBServerRunning(dbServer, hostname, hostport, hostisWinAuthType, sqldomain, sqluname, sqlpasswd);
                    if("yes".equalsIgnoreCase(dbRunning)) {
                        cdb.updateDBConfigFile(dbServer, hostname, hostport, hostisWinAuthType,sqldomain, sqluname, sqlpasswd,null,sqlinstName,npmdbname,npmdbfile);
                        createDBMsg = ChangeDBServer.createDB(dbServer, hostname,hostport,hostisWinAuthType,sqldomain,sqluname, sqlpasswd,npmdbname);
                        logout.write("\n"+createDBMsg);
                    } else {
                        // The explanation returned by the probe is discarded, and only this fixed
                        // note is logged.
                        logout.write("\n MS SQL server Not running.");
                    }
                } else {
                    // Other server types only get their configuration rewritten, with an empty
                    // domain and instance; no database is created.
                    cdb.updateDBConfigFile(dbServer, hostname, hostport, false, "", sqluname, sqlpasswd,null,"",npmdbname,npmdbfile);
                }
            } catch (Exception ex) {
                try {
                    logout.write("\n Trying to create the database but failed");
                } catch (IOException ioex) {                    
                    ioex.printStackTrace();
                }
                ex.printStackTrace();
                return false;
            }
    
        return true;
  }
}
