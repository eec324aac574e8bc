package com.adventnet.nba.client.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class NbaQueryUtil{
    /**
     * Read once, when the class loads.
     */
    private static String dbtype = System.getProperty("dbType");
    public static String getDbType(){
        return dbtype;
    }
    /**
     * Returns the affected row count, or -1 for a null query or any failure.
     */
    public static int execute(String query)
    {
	if(query == null)
	    return -1;
	Connection con = null;
	Statement st = null;
	int num = -1;
	try{
	    RelationalAPI api = RelationalAPI.getInstance();
	    con = api.getConnection();
	    st = con.createStatement();
	    num = st.executeUpdate(query);
	}catch(Exception e){
	    e.printStackTrace();
	}finally{
	    // Close failures are swallowed so they never change the returned result.
	    try{
		if(st != null)
		    st.close();
		con.close();
	    }catch(Exception e){}
	}
	return num;
    }
    
    /**
     * Returns one Object[] per row in column order, or null for a null query, a failure, or no
     * rows.
     */
    public static Object[] executeSelect(String query)
    {
	if(query == null)
	    return null;
	Connection con = null;
	Statement st = null;
	ArrayList resultset = null;
	try{
	    RelationalAPI api = RelationalAPI.getInstance();
	    con = api.getConnection();
	    st = con.createStatement();
	    ResultSet rs = st.executeQuery(query);
	    resultset = new ArrayList();
	    int columns = rs.getMetaData().getColumnCount();
	    while(rs.next())
	    {
		Object[] values = new Object[columns];
		for(int i = 0; i < values.length; i++)
		{
                    // citext columns are read as String instead of the driver's own object type.
                    if( ( rs.getMetaData().getColumnTypeName( i+1 ) ).equalsIgnoreCase( "citext" ) )
			values[i] = rs.getString( i+1 );
                    else
                        values[i] = rs.getObject(i+1);
		}
		resultset.add(values);
	    }
	    
	}catch(Exception e){
	    e.printStackTrace();
	}finally{
	    try{
		if(st != null)
		    st.close();
		con.close();
	    }catch(Exception e){}
	}
	
	return ((resultset == null || resultset.size() == 0) ? null : resultset.toArray());
    }    
 
}
