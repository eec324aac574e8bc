package com.adventnet.nba.client.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
     * rows. The params, if any, are the values of the query's '?' marks, in order.
     */
    public static Object[] executeSelect(String query, Object... params)
    {
	if(query == null)
	    return null;
	Connection con = null;
	Statement st = null;
	ArrayList resultset = null;
	try{
	    RelationalAPI api = RelationalAPI.getInstance();
	    con = api.getConnection();
	    ResultSet rs;
	    if(params.length == 0)
	    {
		st = con.createStatement();
		rs = st.executeQuery(query);
	    }
	    else
	    {
		PreparedStatement ps = con.prepareStatement(query);
		st = ps;
		for(int i = 0; i < params.length; i++)
		{
		    // sent untyped on postgres, so the server reads each value as a literal of its column's type
		    if(dbtype.equals("postgres"))
			ps.setObject(i+1, params[i], Types.OTHER);
		    else
			ps.setObject(i+1, params[i]);
		}
		rs = ps.executeQuery();
	    }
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

    /**
     * One token of a criteria list: '(', ')', and/or, or a column compared with a quoted or numeric value.
     */
    private static final Pattern CRITERIA_TOKEN = Pattern.compile(
	"\\s*(?:(\\()|(\\))|(?i:(and|or))\\b|([A-Za-z_]\\w*)\\s*(=|<>|!=|<=|>=|<|>|(?i:not\\s+like|like)\\b)\\s*(?:'((?:[^']|'')*)'|(-?\\d+(?:\\.\\d+)?)))\\s*" );

    /**
     * The where condition of a criteria list as the views link it, e.g. "(PROBLEMCLASS='1'  and  PROBLEM='2')
     * or RSCNAME like 'Host: 10.%'": columns compared with quoted or numeric values, joined by and/or, in
     * brackets. Each value becomes a '?' and is added to params; any other text gives "null", which matches
     * no row.
     */
    public static String criteriaWhere(String critlist, List params)
    {
	StringBuffer where = new StringBuffer();
	ArrayList values = new ArrayList();
	Matcher m = CRITERIA_TOKEN.matcher(critlist);
	boolean operand = true;		// a comparison or '(' comes next
	int depth = 0;
	for(int pos = 0; pos < critlist.length(); pos = m.end())
	{
	    m.region(pos, critlist.length());
	    if(!m.lookingAt())
		return "null";
	    if(m.group(1) != null && operand)
	    {
		where.append("(");
		depth++;
	    }
	    else if(m.group(2) != null && !operand && depth > 0)
	    {
		where.append(")");
		depth--;
	    }
	    else if(m.group(3) != null && !operand)
	    {
		where.append(" " + m.group(3) + " ");
		operand = true;
	    }
	    else if(m.group(4) != null && operand)
	    {
		where.append(m.group(4) + " " + m.group(5) + " ?");
		values.add(m.group(6) != null ? m.group(6).replace("''", "'") : m.group(7));
		operand = false;
	    }
	    else
		return "null";
	}
	if(operand || depth != 0)
	    return "null";
	params.addAll(values);
	return where.toString();
    }
 
}
