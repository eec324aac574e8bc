/*
 * Resolves IPv4 address strings to country GeoLocation records from the CountryCodeOnly table. It
 * memoizes each answer in a static map keyed by the numeric address, and isUnknown reads that same
 * map. Separately, populateCountryIP loads the stored ranges overlapping an address span into
 * startList and endList, which addinResult then scans. populateCountryIP must therefore run before
 * addinResult gives meaningful answers. Each database access opens its own RelationalAPI
 * connection and closes it in a finally block.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GeoLocationResolver
{
	/**
	 * Created lazily by getInstance and handed to every caller afterwards.
	 */
	private static GeoLocationResolver gResolver = null;
    /**
     * Cache from the numeric address (autoboxed to Long) to its GeoLocation; "Unknown" results are
     * cached as well, so a repeat miss skips the database.
     */
    public static LinkedHashMap geoLocationMap = new LinkedHashMap();
    /**
     * Parallel to endList: index i in both lists is one stored range from ip_from to ip_to.
     */
    public ArrayList startList = new ArrayList();
	public ArrayList endList = new ArrayList();
	
	public static GeoLocationResolver getInstance()
	{
		if(gResolver == null)
		{
			gResolver = new GeoLocationResolver();
		}
		return gResolver;
	}

	public GeoLocation getLocationName(String ipaddress)
    {
		GeoLocation gLocation = null;

		// The numeric form is the cache key and the value placed in the query.
		long ipAddr = IPRangeServer.getAddrLong(ipaddress);
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        // A colon marks an IPv6 address, which returns null with nothing cached or queried.
        if(ipaddress.indexOf(":")!=-1)
		  {
              return null;
       }
        if(geoLocationMap.containsKey(ipAddr))
        {
           gLocation = (GeoLocation)geoLocationMap.get(ipAddr);
        }
        else
        {
            try {
                // Selects every stored range that contains the numeric address.
                String query = "select ip_from, ip_to, country_code, country_name from CountryCodeOnly where "+ipAddr+" between ";
                query += "ip_from and ip_to";

                RelationalAPI rAPI = RelationalAPI.getInstance();
                conn = rAPI.getConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(query);
                boolean nxt = rs.next();

                // No containing range gives an "Unknown" location with range 0..0.
                if(!nxt)
				{
					gLocation = new GeoLocation(ipaddress, ipAddr, "Unknown", "-",0,0);
					geoLocationMap.put(ipAddr, gLocation);
				}
				// When several ranges match, each overwrites the previous one, so the last row
				// read is returned and cached.
				while(nxt)
			    {
			    	long longStartIP = new Long(rs.getString(1)).longValue();
				  	long longEndIP = new Long(rs.getString(2)).longValue();
				  	String countryShort = rs.getString(3);
				  	String countryLong = rs.getString(4);
				    // A country name containing "-" is stored as "Unknown" but keeps its range
				    // bounds.
				    if((countryLong.indexOf("-") != -1)  && (!countryLong.equals("")))
					{
						gLocation = new GeoLocation(ipaddress, ipAddr, "Unknown", "-",longStartIP,longEndIP);
						geoLocationMap.put(ipAddr, gLocation);
				    }
				    else
					{
                        gLocation = new GeoLocation(ipaddress, ipAddr, countryLong, countryShort, longStartIP, longEndIP);
                        geoLocationMap.put(ipAddr, gLocation);
					}
					nxt = rs.next();
			    }
            }
			catch(Exception ee)
			{
                // Errors are only printed; if nothing was stored yet, null is returned and the
                // same address is queried again on the next call.
                ee.printStackTrace();
            }
			finally  {
                try {
					if (rs != null){
						rs.close();
					}
					if (stmt != null){
						stmt.close();
					}
					if (conn != null){
						conn.close();
					}
                }
				catch (Exception e) {
                    e.printStackTrace();
				}
			}
        }
		return gLocation;
    }

	/**
	 * Fills the lists with every stored range overlapping startIP..endIP (ip_from <= end and ip_to
	 * >= start); for example, range 10..20 overlaps the span 15..30 because 10 <= 30 and 20 >= 15.
	 */
	public void populateCountryIP(String locationName, String countryCode, String startIP, String endIP)
    {
	   	// Lists are replaced before querying, so after a failure they stay empty and addinResult
	   	// returns false.
	   	startList = new ArrayList();
	   	endList = new ArrayList();
    
		Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
                String query = "select ip_from, ip_to from CountryCodeOnly where";
                // the address strings are bound as parameters instead of being concatenated
                boolean bindAddresses = true;
                // Postgres gets the addresses converted in Java and inlined as numbers; other
                // databases convert the bound strings with inet_aton in SQL.
                if(System.getProperty("dbType").equalsIgnoreCase("postgres")) {
                     query += " ip_from <= "+IPRangeServer.getAddrLong(endIP)+" and ip_to >= "+IPRangeServer.getAddrLong(startIP);
                     bindAddresses = false;
                }
                else if(System.getProperty("dbType").equalsIgnoreCase("mssql")) {
                     query += " ip_from <= dbo.inet_aton(?) and ip_to >= dbo.inet_aton(?)";
                }
                else {
                     query += " ip_from <= inet_aton(?) and ip_to >= inet_aton(?)";
                }

                RelationalAPI rAPI = RelationalAPI.getInstance();
                conn = rAPI.getConnection();
                stmt = conn.prepareStatement(query);
                // Parameter 1 is the upper bound for ip_from (endIP) and parameter 2 the lower
                // bound for ip_to (startIP), matching the placeholder order.
                if(bindAddresses) {
                     stmt.setString(1, endIP);
                     stmt.setString(2, startIP);
                }
                rs = stmt.executeQuery();

                while(rs.next())
			    {
			        // Values are autoboxed to Long, which addinResult casts back.
			        startList.add(new Long(rs.getString("ip_from")).longValue());
                    endList.add(new Long(rs.getString("ip_to")).longValue());
			    }
				
        }
		catch(Exception ee)
		{
            ee.printStackTrace();
        }
		finally  {
            try {
				if (rs != null){
					rs.close();
				}
				if (stmt != null){
					stmt.close();
				}	
				if (conn != null){
					conn.close();
				}
             }
			 catch (Exception e) {
                 e.printStackTrace();
			 }
		}
	}
	/**
	 * Inclusive linear scan that stops at the first containing range; for the range 100..200, the
	 * address 200 gives true and 201 gives false, and empty lists give false.
	 */
	public boolean addinResult(long ipAddr)
	{
		boolean add = false;
		for(int i =0;i<startList.size(); i++)
		{
			long sIP = ((Long)startList.get(i)).longValue();
			long eIP = ((Long)endList.get(i)).longValue();
			if(ipAddr>=sIP && ipAddr<=eIP)
			{
				add = true;
				break;
			}
		}
		return add;
	}

   /**
    * Only a cached entry whose name is not "Unknown" (case-insensitive) counts as known, so
    * addresses never passed to getLocationName are reported as unknown.
    */
   public boolean isUnknown(long ipAddr) {
       if(geoLocationMap.containsKey(ipAddr)) {
            String locationName = ((GeoLocation)geoLocationMap.get(ipAddr)).getLocationName();
           if(!locationName.equalsIgnoreCase("Unknown")) {
               return false;
           }
           return true;
      }
       return true;
   }

}
