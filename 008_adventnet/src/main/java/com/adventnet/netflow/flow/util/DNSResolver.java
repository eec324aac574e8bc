/*
 * Turns IP address strings into host names through reverse PTR lookups, caching each name found in
 * NetFlowUtil.systemMap under the address packed into a long. NetFlowUtil.userMap is checked
 * before the system cache, so user-given names win. getDNSName checks both maps through
 * hashContainsDNS, then queries DNS with dnsjava or with the JNDI DNS provider depending on
 * NetFlowUtil.secdnsChk, and keeps success and failure counts. dnsResolver walks the map given to
 * setSessionDNSMap and fills the static resolvedMap. Other methods resize the cache, switch
 * AutoDNSThread on or off, and write userMap into the User_Defined_Names table or edit single rows
 * there.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.db.api.RelationalAPI;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.xbill.DNS.DClass;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.Type;

public class DNSResolver {

    /**
     * The one instance, created lazily by getInstance.
     */
    private static DNSResolver dnsResolver = null;

    /**
     * Raised by getDNSName only when increaseCounter is true; nothing in this class resets it.
     */
    private int successfulDNSCount = 0;

    /**
     * Raised for a query failure, an exception, or a name equal to the address, again only when
     * increaseCounter is true.
     */
    private int unSuccessfulDNSCount = 0;

    /**
     * Copied from NetFlowUtil when the class loads and replaced by setDNSThreadValues. Value 0
     * turns the automatic DNS thread on and hides the DNS link; value 1 turns the thread off.
     */
    private static int dnsOption = NetFlowUtil.dnsOption;

    /**
     * Cache capacity that modifySystemMapSize applies to the system map.
     */
    public static int dnsMemory = NetFlowUtil.dnsMapSize;

    private static boolean showDNSLink = true;

    /**
     * Static, so every caller shares it; each dnsResolver run clears it and refills it with
     * address-to-name pairs.
     */
    public static LinkedHashMap resolvedMap = new LinkedHashMap();

    public static Vector resolvedVect = new Vector();

    /**
     * Counts lookups that got past the query step without throwing, whether a name was found or
     * not.
     */
    public static int counter = 0;

    /**
     * This constructor is private as this class is intended to be a singleton.
     */
    private DNSResolver()
    {
        int size =  5000;
        try {
            // If the dnsCacheSize property is not numeric, parseInt throws; the catch prints the
            // error and the default of 5000 stays.
            String sizeString = System.getProperty("dnsCacheSize");
            if(sizeString != null)
                size = Integer.parseInt(sizeString);
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Implements the singleton pattern. Creates the instance on the
     * first call and returns the same instance on every later call.
     */
    public static synchronized DNSResolver getInstance()
    {
        // The method is synchronized, so two first calls made at the same time still create only
        // one instance.
        if(dnsResolver == null)
        {
            dnsResolver = new DNSResolver();
        }
        return dnsResolver;
    }

    /**
     * Resolves the DNS names of all IP addresses in the session map
     * and stores them in resolvedMap.
     */
    public void dnsResolver()
    {
        try{
            // Cleared first so that addresses from an earlier session do not remain in the result.
            resolvedMap.clear();
            if(sessionDNSMap!=null && sessionDNSMap.size() > 0)
            {
                Iterator itr = sessionDNSMap.keySet().iterator();

                while(itr.hasNext())
                {
                    String ipaddress = (String)itr.next();
                    // Addresses already in either cache come back without a query, and those hits
                    // are not counted.
                    String ipDNS = getDNSName( ipaddress, true);

                    resolvedMap.put(ipaddress,ipDNS);
                }
            }
            resolvedMap.size();
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }

   /**
    * This function returns the count of how many dnsNames from IP addresses
    * are successfully resolved.
    * @return successfulDNSCount
    */
    public int getSuccessfulDNSCount()
    {
        return successfulDNSCount;
    }

    /**
     * This function returns the count of how many IP addresses could not be resolved to a DNSNames.
     * @return unSuccessfulDNSCount
     */
    public int getUnSuccessfulDNSCount()
    {
        return unSuccessfulDNSCount;
    }

    private LinkedHashMap sessionDNSMap = null;

    /**
     * Sets the map whose IP address keys are resolved by dnsResolver().
     * @param dnsMap
     */
    public void setSessionDNSMap(LinkedHashMap dnsMap)
    {
        sessionDNSMap = dnsMap;
    }

    public void setUserDefinedMap(LinkedHashMap userMap)
    {
        NetFlowUtil.userMap = userMap;
    }

    public String getDNSName(String address, boolean needToResolve)
    {
        return getDNSName( address, needToResolve, true);
    }//end of getDNSName

    public String getDNSName(String address, boolean needToResolve, boolean increaseCounter)
    {
        Resolver res = null;
        String dnsname = hashContainsDNS( address);
        if(dnsname !=null) return dnsname;
        boolean ipInput = false;
        // The first character decides the case: "2001:db8::1" counts as an IP and is looked up,
        // while "fe80::1" starts with a letter and is returned as given.
        if(address!=null && address.length()>0) {
            char checkDigit = address.charAt(0);
            ipInput = Character.isDigit(checkDigit);
        }
        if(needToResolve && ipInput)
        {
            try
            {
                // The packed value becomes the systemMap key when a name is found. An unparsable
                // address packs to 0.
                long ipaddress = getAddrLong( address);
                if(NetFlowUtil.secdnsChk == 0)
                {
                    long startTime = System.currentTimeMillis();
                    // Built with no arguments, dnsjava's ExtendedResolver uses the system's
                    // configured name servers.
                    res = new ExtendedResolver();
                    Name name = ReverseMap.fromAddress(address);
                    int type = Type.PTR;
                    int dclass = DClass.IN;
                    Record rec = Record.newRecord(name, type, dclass);
                    Message query = Message.newQuery(rec);
                    Message response = res.send(query);
                    // Section 1 is the answer section. An empty answer returns the address at
                    // once, which skips both the counters and counter.
                    Record[] answers = response.getSectionArray(1);
                    long endTime = System.currentTimeMillis();
                    if(answers.length==0) return address;
                    dnsname = answers[0].rdataToString();
                    // If the first answer's data contains "arpa" and there are exactly two
                    // answers, the second answer is taken as the name.
                    if(dnsname.indexOf("arpa") != -1 && answers.length == 2)
                    {
                        dnsname = answers[1].rdataToString();
                    }
                }
                else
                {
                    InetAddress ipaddr = InetAddress.getByName(address);
                    String [] ipParts = (ipaddr.getHostAddress()).split("\\.");
                    String revIP = ipParts[3] + "." + ipParts[2] + "." +  ipParts[1] + "." +  ipParts[0] + ".in-addr.arpa";
                    DirContext dirctx = new InitialDirContext();
                    try
                    {
                        // A failed lookup is swallowed and leaves dnsname null, which the null
                        // branch below treats as unresolved.
                        Attributes attribute = dirctx.getAttributes("dns:///"+revIP, new String[]{"PTR"});
                        dnsname =  (attribute.get("PTR")).get().toString();
                    }catch(Exception eee){
                    }finally{
                        // The directory context is closed whether or not the lookup succeeded.
                        try{ dirctx.close(); }catch(Exception ce){}
                    }
                }
                counter++;
                if(dnsname != null)
                {
                    // A "name" equal to the address counts as a failure and is not cached.
                    if(!dnsname.equals(address))
                    {
                        // Strip the trailing dot of a fully qualified name.
                        if (dnsname.endsWith(".")) {
                            int len = dnsname.length();
                            dnsname = dnsname.substring( 0, len-1);
                        }
                        // Only real names are cached, keyed by the packed address, so failed
                        // addresses are queried again on the next call. The packed address holds
                        // IPv4 only, so IPv6 names are not cached.
                        if(address.indexOf(":") == -1)
                            NetFlowUtil.systemMap.put(new Long(ipaddress), dnsname);
                        if(increaseCounter)
                        {
                            // AutoDNSThread's static counter also goes up for each name that
                            // resolves.
                            AutoDNSThread.counter++;
                            successfulDNSCount++;
                        }
                    }
                    else if(dnsname.equals(address))
                    {
                        if(increaseCounter)
                        {
                            unSuccessfulDNSCount++;
                        }
                    }
                }//end of if cond(equals)
                else  //for dnsNames equal to null
                {
                    dnsname = address;
                    if(increaseCounter)
                    {
                        unSuccessfulDNSCount++;
                    }
                }
            }catch(Exception exp){
                System.out.println("Coulnt able to resolve DnsName " +exp);
                // Any exception during packing, querying or caching ends here: the address is
                // returned and counted as unresolved.
                dnsname = address;

                if(increaseCounter)
                {
                    unSuccessfulDNSCount++;
                }
                return dnsname;
            }finally{
                  if(res!=null)
                    res = null;
            }
            return dnsname;
        }
        // Reached when needToResolve is false or the input does not start with a digit; no counter
        // changes.
        return address;
    }
    
    /**
     * Returns null when neither map has the address, and for an IPv6 address, which the packed keys
     * cannot hold. An unparsable address packs to 0, so key 0 is looked up.
     */
    public String hashContainsDNS( String address)
    {
        if(address != null && address.indexOf( ":") != -1) return null;
        long ipaddress = getAddrLong( address);
        String dnsName = null;
        try
        {
            // userMap is checked first, so a user-defined name for an address overrides any
            // system-resolved one.
            if(NetFlowUtil.userMap.get(new Long(ipaddress)) != null)
            {
                dnsName = (String)NetFlowUtil.userMap.get(new Long(ipaddress));
            }
            else if( NetFlowUtil.systemMap.get(new Long(ipaddress)) != null)
            {
                dnsName = (String) NetFlowUtil.systemMap.get(new Long(ipaddress));
            }
        }
        catch(Exception e) { e.printStackTrace(); }
        catch(Throwable e) { }
        return dnsName;
    }

    /**
     * Returns the dotted address of the first systemMap entry whose name contains searchText, in
     * the map's iteration order. If nothing matches, searchText itself comes back. Example: "mail"
     * matches "mail.example.com" and yields that entry's address. An error on one entry is printed
     * and that entry is skipped.
     */
    public String getSearchTextFromDNSHash(String searchText)
    {
        String ipadd;
        java.net.InetAddress ipaddr;
        Long matchingKey;
        String hashValue;
        Iterator itr = NetFlowUtil.systemMap.keySet().iterator();

        while(itr.hasNext())
        {
            try
            {
                matchingKey = (Long)itr.next();
                ipadd =  AutoDNSThread.getInstance().convertAddr (matchingKey.longValue());
                // Given a literal address, getByName parses it without a DNS query; the result
                // only normalises the returned string.
                ipaddr = java.net.InetAddress.getByName(ipadd);
                hashValue = (String)NetFlowUtil.systemMap.get(matchingKey);

                if((hashValue).indexOf(searchText) != -1)
                {
                    return ipaddr.getHostAddress();
                }
            }catch(Exception ee){
                ee.printStackTrace();
            }
        }
        return searchText;
    }

    /**
     * Stores the option and the capacity, shrinks the cache if needed, passes the settings to
     * NetFlowUtil, then sets the map's capacity and starts or stops the automatic resolver thread.
     */
    public void setDNSThreadValues(int option,int dnsMemSize)
    {
        dnsOption = option;
        dnsMemory =  dnsMemSize;
        int DNSMemorySize = NetFlowUtil.dnsMapSize;
        int mapSize = NetFlowUtil.systemMap.size();

            // The cache is rebuilt only when the new size is below both the configured size and
            // the current entry count. Example: configured 5000, 3000 cached, new 1000 triggers a
            // rebuild; a new 4000 does not.
            if(dnsMemSize < DNSMemorySize && dnsMemSize < mapSize)
            {
                modifySystemMapSize();
            }

        NetFlowUtil.getInstance().dnsSettings( option, dnsMemSize );

        NetFlowUtil.systemMap.setMapSize( dnsMemSize );
        AutoDNSThread autoDNS = AutoDNSThread.getInstance();
        // Option values other than 0 and 1 leave the thread's state unchanged.
        if(dnsOption == 1)
        {
            autoDNS.setAutoDNSStatus( false );
        }
        else if(dnsOption == 0)
        {
            autoDNS.setAutoDNSStatus( true );
            autoDNS.resumeAutoDNSThread();
        }
    }

    public int getDNSOption()
    {
        return dnsOption;
    }

    public int getDNSMemory()
    {
        return dnsMemory;
    }

    public boolean showDNSLink()
    {
        // Once option 0 has been seen, the flag stays false, because nothing here sets it back to
        // true.
        if(dnsOption == 0) showDNSLink = false;
        return showDNSLink;
    }

    public static LinkedHashMap getresolvedMap()
    {
        return resolvedMap;
    }

    /**
     * Empties the in-memory cache and then deletes every row of SystemDNSNames. A database failure
     * there surfaces as a RuntimeException.
     */
    public void clearSystemDns()
    {
        NetFlowUtil.systemMap.clear();
        DNSTables.getInstance();
        DNSTables.recreateTables();
    }

    /**
     * Drops and recreates User_Defined_Names, then inserts one row per userMap entry, numbered 1
     * to n in iteration order, with the packed key turned back into a dotted address.
     */
    public void upadteUserTable()
    {
        Connection conn = null;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            LinkedHashMap userMap = NetFlowUtil.userMap;

            String dropQuery2 = "drop table User_Defined_Names";
            String createQuery2 = "create table User_Defined_Names"+
                    "(ID int  primary key, IPADDRESS varchar(255), USERDNSNAMES varchar(255))";

            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();

            stmt.executeUpdate(dropQuery2);
            stmt.executeUpdate(createQuery2);

            String query = "insert into User_Defined_Names values(?, ?, ?)";
            pstmt = conn.prepareStatement(query);

            Iterator itr = userMap.keySet().iterator();
            int i=0;
            while(itr.hasNext())
            {
                i++;
                long ipaddr = ((Long)itr.next()).longValue();

                String DNSName = (String)userMap.get(new Long(ipaddr));
                String ipadd =  AutoDNSThread.getInstance().convertAddr (ipaddr);

                pstmt.setInt(1, i);
                pstmt.setString(2, ipadd);
                pstmt.setString(3, DNSName);
                pstmt.executeUpdate();
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(rs != null)rs.close();
                if(pstmt != null)pstmt.close();
                if(stmt != null)stmt.close();
                if(conn != null)conn.close();
            }catch(Exception ee){}
        }

    }

    /**
     * With update set, it changes the name on rows whose IPADDRESS matches. Otherwise it inserts a
     * new row whose ID is one above the current maximum, or 1 for an empty table; for example, a
     * maximum of 7 gives 8.
     */
    public void userTableModify(boolean update, String ipaddress, String newDNS)
    {
        Connection conn = null;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();

            if(update)
            {
                String updateQuery = "update User_Defined_Names set USERDNSNAMES = ? where IPADDRESS = ?";
                pstmt = conn.prepareStatement(updateQuery);
                pstmt.setString(1, newDNS);
                pstmt.setString(2, ipaddress);
                pstmt.executeUpdate();
            }
            else
            {
                int id = 0;
                String idQuery = "select MAX(ID) from User_Defined_Names";
                rs = stmt.executeQuery(idQuery);
                // MAX returns a single row, and its value is null when the table is empty.
                while(rs.next())
                {
                    String maxID = rs.getString(1);
                    if(maxID != null)
                    {
                        id = Integer.parseInt(maxID);
                        id = id + 1;
                    }
                    else id = 1;
                }
                String insertQuery = "insert into User_Defined_Names values(?, ?, ?)";
                pstmt = conn.prepareStatement(insertQuery);
                pstmt.setInt(1, id);
                pstmt.setString(2, ipaddress);
                pstmt.setString(3, newDNS);
                pstmt.executeUpdate();
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(rs != null)rs.close();
                if(pstmt != null)pstmt.close();
                if(stmt != null)stmt.close();
                if(conn != null)conn.close();
            }catch(Exception ee){}
        }
    }

    /**
     * Rebuilds the cache under the new capacity: copy, clear, set size, reinsert. FixedHashMap
     * decides which copied entries fit the smaller size.
     */
    public void modifySystemMapSize()
    {
        FixedHashMap cloneSystemMap = (FixedHashMap)NetFlowUtil.systemMap.clone();
        NetFlowUtil.systemMap.clear();
        NetFlowUtil.systemMap.setMapSize(dnsMemory);
        NetFlowUtil.systemMap.putAll(cloneSystemMap);
    }

    /**
     * Returns the first four octets of the IPAddress packed into a long.
     * @return addrAsLong
     */
    public long getAddrLong(String address)
    {
        int[] addr = getAddrArray( address);
        if(addr == null){return 0;}
        long laddr = 0;
        for(int i=0;i<4;i++)
        {
            laddr |= ((long)addr[i]) << 8*(3-i);
        }
        return laddr;
    }
    /**
     * Returns the array representation of the IPAddress.
     * @param    address address whose arraybased structure is to be got.
     * @return addr array of integers, each of which represent an octet of the address.
     */

    public int[] getAddrArray(String address)
    {
        // Returns null for null input, a wrong part count, a non-numeric part, or a value outside
        // 0 to 255. Because StringTokenizer skips empty tokens, "1..2.3" has three parts and is
        // rejected.
        if(address == null) return null;
        if(address.indexOf( ":") != -1){return getIPV6AddrArray( address);}
        StringTokenizer st = new StringTokenizer(address, ".");
        if(st.countTokens()!=4) return null;
        int[] addr = new int[4];
        try
        {
            for(int i=0;i<4;i++)
            {
                addr[i] = Integer.parseInt(st.nextToken());
            }
        }
        catch (NumberFormatException ne)
        {
            return null;
        }
        for(int i=0;i<4;i++)
        {
            if(addr[i] <0 || addr[i]>255) return null;
        }
        return addr;
    }

    private int[] getIPV6AddrArray( String address)
    {

        try {
            // getHostAddress writes out all eight groups, so "2001:db8::1" becomes
            // "2001:db8:0:0:0:0:0:1" before it is split. If the lookup fails, the text stays as
            // given.
            InetAddress inet = InetAddress.getByName( address);
            address = inet.getHostAddress();
        }catch( UnknownHostException e) { }

        StringTokenizer st = new StringTokenizer(address, ":");
        if(st.countTokens()!=8) return null;
        String[] str = new String[8];
        for( int i=0; i<8; i++)
            str[i] = st.nextToken();
        int[] addr = new int[16];
        for( int i=0,k=0; i<str.length; i++)
        {
            // pad each group to 4 hex digits
            for( int j=str[i].length(); j<4; j++)
                str[i] = "0" + str[i];

            // Each padded group gives two bytes. Example: "db8" becomes "0db8", which yields 0x0d
            // and 0xb8. A group longer than four digits leaves a remainder that can exceed 255;
            // the range check below catches it.
            String s1 = str[i].substring( 0, 2);
            String s2 = str[i].substring( 2);

            try {
                addr[k++] = Integer.parseInt( s1, 16);
                addr[k++] = Integer.parseInt( s2, 16);
            } catch( NumberFormatException ne) {   return null;  }
        }
        for(int i1=0;i1<16;i1++){
            if(addr[i1] <0 || addr[i1]>255) return null;
        }
        return addr;
    }
}
