/*
 * When an eventAction parameter is present, applies a status change or a delete to the selected
 * events. It then builds a select over NBA_FE from the request's status, time, criteria, sort and
 * paging parameters and turns each row into a FlowEvent. The resulting array is stored as the
 * "eventList" request attribute. Each event's summary is split into parts, and offender and target
 * locations are pulled from the third part using modes read from the parameter catalog. When
 * dns=true, loadDNS reads "eventList" back, so it has to run after the attribute is set.
 */
package com.adventnet.nba.client.action;

import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.meta.DataKind;
import com.adventnet.nba.meta.DataKindCatalog;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterCatalog;
import com.adventnet.nba.meta.Problem;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.meta.ProblemClass;
import com.adventnet.nba.meta.ProblemClassCatalog;
import com.adventnet.nba.meta.SeverityCatalog;
import com.adventnet.nba.meta.StatusCatalog;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.nba.meta.DNSCatalog;

import java.sql.Clob;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EventListAction extends Action
{
    public EventListAction()
    {
    }
    
    /**
     * The action runs before the list is read, so a status change or delete made in this request
     * already shows in the returned list.
     */
    public ActionForward execute( ActionMapping mapping , ActionForm form , HttpServletRequest request , HttpServletResponse response ) throws Exception
    {
		if( request.getParameter( "eventAction" ) != null )
			performAction( request );
	    FlowEvent[] elist = getEventList( request );
	    request.setAttribute( "eventList" , elist );
	    if( "true".equals( request.getParameter( "dns" ) ) )
	    	loadDNS ( request );
	    return mapping.findForward( "loadEventList" );
    }

	/**
	 * Returns NbaQueryUtil.execute's result, or -1 when selEvents is not an id list or the action
	 * is not 1, 2 or 4. A non-numeric eventAction makes parseInt throw NumberFormatException.
	 */
	private int performAction( HttpServletRequest request )
	{
	    int action = Integer.parseInt( request.getParameter( "eventAction" ) );
	    String selEvents = request.getParameter("selEvents");
	    if( !isIdList( selEvents ) )
	    	return -1;
	    if( action == 1 || action == 2 )		// status update
	    {
		    // The action number itself is written as the new STATUS value. Assigning STARTON and
		    // ENDON to themselves puts both timestamp columns explicitly in the update with their
		    // current values.
		    String updateQ = "update NBA_FE set STATUS = " + action + ", STARTON = STARTON, ENDON = ENDON where EVID in (" + selEvents + ")";
		    return NbaQueryUtil.execute( updateQ );
	    }
	    else if( action == 4 )		// delete
	    {
	    	// Rows in NBA_FE_SDAgg and NBA_FE_Util that share these EVIDs are deleted before
	    	// NBA_FE. Only the count from the last delete is returned.
	    	NbaQueryUtil.execute( "delete from NBA_FE_SDAgg where EVID in (" + selEvents + ")" );
	    	NbaQueryUtil.execute( "delete from NBA_FE_Util where EVID in (" + selEvents + ")" );
		    return NbaQueryUtil.execute( "delete from NBA_FE where EVID in (" + selEvents + ")" );
	    }
	    return -1;
	}

    // true for a comma separated list of numeric ids
    private boolean isIdList( String value )
    {
    	return value != null && value.matches( "\\s*\\d+(\\s*,\\s*\\d+)*\\s*" );
    }

    /**
     * Rewrites summary[0] in place and returns the same array. The period is read after "during:"
     * in the fifth "<br>" part and has the form "start -- end". Both halves must parse with
     * Timestamp.valueOf and must be separated by " -- ". Each is reformatted in the given zone and
     * substituted back into summary[0]. Summaries with fewer than seven "<br>" parts come back
     * unchanged.
     */
    public String[] parseStartEndTime( String[] summary,  String timeZone)
    {
    	SimpleDateFormat display = TimeZoneUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",timeZone);
    	String[] values = summary[0].split("<br>");
    	if( values == null || values.length < 7 ) return summary;
    	String timePeriod = values[4];
    	timePeriod = timePeriod.substring( timePeriod.indexOf("during:") +  "during:".length() , timePeriod.length());
		String[] stEdTime = timePeriod.split(" -- ");
		if( stEdTime == null ) return summary;
		String fTime = display.format(Timestamp.valueOf(stEdTime[0].trim()));
		String tTime = display.format(Timestamp.valueOf(stEdTime[1].trim()));
		String newPeri = " " + fTime + " -- " + tTime;
    	summary[0] = summary[0].replace( timePeriod , newPeri );
	    return summary;
    }
    
    
    /**
     * Returns null when the query yields no rows.
     */
    private FlowEvent[] getEventList( HttpServletRequest request )
    {
		ArrayList params = new ArrayList();
		String query = genSelectQuery( request , params );
	    Object[] rs = NbaQueryUtil.executeSelect( query , params.toArray() );
	    if( rs == null || rs.length == 0 )
	    	return null;
	    int startRow = 0;
	    // With mssql paging, the query fetches TOP elimit+1 rows from the start, so the first
	    // slimit rows are skipped here. For slimit=20 and elimit=29 that gives TOP 30, minus 20
	    // skipped, leaving 10 events.
	    if( NbaQueryUtil.getDbType().equals( "mssql" ) && (request.getParameter( "slimit" )) != null )
	    	startRow = Integer.parseInt( request.getParameter( "slimit" ) );
	    // Rows skipped at the length check still hold a slot, so elist can end in null entries.
	    // loadDNS and getUniqueIpList both skip nulls.
	    FlowEvent[] elist = new FlowEvent[ Math.max( 0 , rs.length - startRow ) ];
        
	    ParameterCatalog pci = ParameterCatalog.getInstance();
	    Parameter ofnLocnP = pci.get("OFN_LOCN_MODE");
	    Parameter tgtLocnP = pci.get("TGT_LOCN_MODE");	    
		// A missing parameter defaults to mode 3, which tries the "{" block first and falls back
		// to the "[" block.
		int ofnlocnmode = ofnLocnP == null? 3 : Integer.parseInt( ofnLocnP.getValue() );
		int tgtlocnmode = tgtLocnP == null? 3 : Integer.parseInt( tgtLocnP.getValue() );
	    
	    int index = 0;
		for( int i=startRow; i<rs.length; i++ )
		{
			Object[] values = (Object[]) rs[i];
			if( values == null || values.length < 14 ) continue;
			FlowEvent e = new FlowEvent();
			e.setId( (Integer) values[0] );
			e.setStreamId( (Integer) values[1] );
			Problem pbm = ProblemCatalog.getInstance().get( (Integer) values[2] );
			e.setProblem( pbm );
			e.setResource( (String) values[3] );
			String summary = null;
			// The summary column comes back as a String on mysql and postgres and as a Clob on
			// mssql. On any other database type, or when reading the Clob fails, summary stays
			// null and no splits or locations are set.
			if( NbaQueryUtil.getDbType().equals( "mysql" ) || NbaQueryUtil.getDbType().equals( "postgres" ))
				summary = (String) values[4];
			else if( NbaQueryUtil.getDbType().equals( "mssql" ) )
			{
				try
                {
					Clob c = (Clob)values[4];
					// Clob positions are 1-based, so this reads the whole value.
					summary = c.getSubString( 1 , new Long( c.length() ).intValue() );
                }
                catch (Exception ex)
                {
                	ex.printStackTrace();
                }
			}
			e.setSummary( summary );
			e.setSeverityId( (Integer) values[5] );
			String sevty = SeverityCatalog.getInstance().getName( e.getSeverityId() );
			e.setSeverity( sevty );
			e.setStartOn( (Timestamp) values[6] );
			e.setEndOn( (Timestamp) values[7] );
			e.setStatusId( (Integer) values[8] );
			String status = StatusCatalog.getInstance().getName( e.getStatusId() );
			e.setStatus( status );
			DataKind dkind = DataKindCatalog.getInstance().get((Integer) values[9]);
			e.setKind( dkind );
			e.setOffenders( (String) values[10] );
			e.setTargets( (String) values[11] );
			e.setTransits( (String) values[12]);
		    ProblemClass pbmcls = ProblemClassCatalog.getInstance().get( (Integer) values[13] );
			e.setProblemCls( pbmcls );
			e.setHits( (Long) values[14] );
			if( summary != null )
			{
				// The summary is split on '>', then each '<' becomes a space and each CRLF becomes
				// " <br> ". For example, "a<b>c\r\nd" becomes ["a b", "c <br> d"].
				String[] splitups = summary.split( ">" );
				for( int j=0; j<splitups.length; j++ )
					splitups[j] = splitups[j].replace( '<',' ' ).replaceAll( "\r\n", " <br> ").trim();
				String timeZone = (String)request.getSession().getAttribute("userTimeZone");
				// parseStartEndTime only rewrites index 0, so splitups[2], which is read below for
				// locations, is unchanged.
				e.setSummarySplits( parseStartEndTime( splitups, timeZone ));
				
				// Locations need a third part, so summaries with two or fewer parts get the "Not
				// Available(NA)" text for both.
				boolean islocav = splitups != null && splitups.length > 2;
				String ofnlocns = !islocav? null : parseOffenderLocations( splitups[2] , ofnlocnmode );
				String tgtlocns = !islocav? null : parseTargetLocations  ( splitups[2] , tgtlocnmode );				
				
				if( ofnlocns == null )
					ofnlocns = "Not Available(NA)";
				if( tgtlocns == null )
					tgtlocns = "Not Available(NA)";

				e.setOffenderLocations( ofnlocns );
				e.setTargetLocations( tgtlocns );
				
				// to include names and code separately 
				String ofnnames = null;
				String ofncodes = null;
				// Only entries containing "(" count, and such an entry must also contain ")". The
				// whole entry, code included, becomes the name, and the text between the
				// parentheses becomes the code. For example, "India (IN), Unknown" gives names
				// "India (IN)" and codes "IN". The fallback text gives the name "Not
				// Available(NA)" and the code "NA".
				String ofnlocnList[] = ofnlocns.split( ", " ) ;
				for( int j=0 ; j<ofnlocnList.length ; j++ )
				{
					String locn = ofnlocnList[j];
					if( locn.indexOf("(") != -1)
					{
						String name = locn;
						String code = locn.substring( locn.indexOf("(") + 1 , locn.indexOf(")"));
						ofnnames = ofnnames == null ? name.trim()  : ofnnames + ", " + name.trim() ;
						ofncodes = ofncodes == null ? code.trim()  : ofncodes + ", " + code.trim() ;
					}
				}
				e.setOffenderNames(ofnnames);
				e.setOffenderCodes(ofncodes);
				
				String tgtnames = null;
				String tgtcodes = null;
				// Same name/code split as for offenders, applied to the target locations.
				String tgtlocnlist[] = tgtlocns.split( ", " ) ;
				for( int j=0 ; j<tgtlocnlist.length ; j++ )
				{
					String locn = tgtlocnlist[j];
					if( locn.indexOf("(") != -1 )
					{
						String name = locn;
						String code = locn.substring( locn.indexOf("(") + 1 , locn.indexOf(")"));
						tgtnames = tgtnames == null ? name.trim()  : tgtnames + ", " + name.trim() ;
						tgtcodes = tgtcodes == null ? code.trim()  : tgtcodes + ", " + code.trim() ;
					}					
				}
				e.setTargetNames(tgtnames);
				e.setTargetCodes(tgtcodes);			
			}
			elist[ index++ ] = e;
		}
	    return elist;
    }

    private String genSelectQuery( HttpServletRequest request , ArrayList params )
    {
	    StringBuffer query = new StringBuffer();
	    query.append( "select EVID, STREAM, PROBLEM, RSCNAME, SUMMARY, SEVERITY, STARTON, ENDON, STATUS, " );
	    query.append( "KIND, OFFENDERS, TARGETS, TRANSITS, PROBLEMCLASS, HITS " );
	    query.append( "from NBA_FE" );
	    // When the status parameter is not a numeric id list, "in (null)" is used instead, which
	    // matches no rows.
	    query.append( " where STATUS in (" );
	    String status = request.getParameter("status");
	    query.append( isIdList( status ) ? status : "null" );
	    query.append( ")" );
	    
	    String fTime = request.getParameter( "fromTime" );
	    String tTime = request.getParameter( "toTime" );
	    if( fTime != null && tTime != null )
	    {
	    	String uiTzone =(String)request.getSession().getAttribute("userTimeZone");
			// The two strings returned become the BETWEEN bounds on STARTON. Both fromTime and
			// toTime must be given for any time filter.
			String[] stEdTime =TimeZoneUtil.getMachineTimeStr(fTime , tTime ,uiTzone) ; 
		    query.append(" and ");
		    query.append(" STARTON between '");
		    query.append( stEdTime[0] );
		    query.append("' and '");
		    query.append( stEdTime[1] );
		    query.append("'");
	    }
	    String critlist = request.getParameter( "criteriaList" );
	    if( critlist != null )
	    {
			// In the criteria text, '*' is turned into '+' and '$' into '%' before criteriaWhere
			// sees it. params is passed on so that values it collects are bound by executeSelect
			// in getEventList.
			critlist = critlist.replace( "*" , "+" );
			critlist = critlist.replace( "$" , "%" );
		    query.append(" and (");
		    query.append( NbaQueryUtil.criteriaWhere( critlist , params ) );
		    query.append(")");
	    }
	    String sortby = request.getParameter( "sortby" );
	    String sortorder = request.getParameter( "sortorder" );
	    // Ordering is applied only when sortby is a plain identifier and sortorder is asc or desc
	    // in any case; otherwise the result is unordered.
	    if( sortby != null && sortorder != null
	    		&& sortby.matches( "[A-Za-z_][A-Za-z0-9_]*" ) && sortorder.matches( "(?i)asc|desc" ) )
	    {
		    query.append(" order by ");
		    query.append( sortby );
		    query.append(" ");
		    query.append( sortorder );
	    }
	    String slimit = request.getParameter( "slimit" );
	    String elimit = request.getParameter( "elimit" );
	    // Paging needs both bounds and is inclusive. For slimit=20 and elimit=29, mysql gets
	    // "limit 20, 10" and postgres gets "limit 10 offset 20". Any other database type returns
	    // null.
	    if( slimit != null && elimit != null )
	    {
	    	int slimitInt = Integer.parseInt( slimit );
	    	int elimitInt = Integer.parseInt ( elimit );
	    	int diff = elimitInt - slimitInt ;
	    	String dbtype = NbaQueryUtil.getDbType();
	    	if( dbtype.equals( "mysql" ) )
	    	{
	    		query.append( " limit ");
	    		query.append( slimitInt );
	    		query.append( ", ");
	    		query.append( diff + 1  );
	    		System.out.println("Event List select query :" + query.toString());
	    		return query.toString();
	    	}
	    	else if( dbtype.equals( "mssql" ) )
	    	{
	    		// replaceFirst hits the leading "select" keyword. Skipping the first slimit rows
	    		// is left to getEventList.
	    		String mssqlQ = query.toString().replaceFirst( "select" , "select TOP " + ( elimitInt + 1 ) );
	    		System.out.println("Event List select query :" + mssqlQ );
	    		return mssqlQ;
	    	}
	    	else if( dbtype.equals( "postgres" ) )
	    	{
	    		query.append( " limit ");
	    		query.append( diff + 1  );
	    		query.append( " offset ");
	    		query.append( slimitInt );
	    		return query.toString();
	    	}
	    	else return null;
	    }
	    return query.toString();
    }

    private void loadDNS( HttpServletRequest request )
    {
		FlowEvent[] elist = (FlowEvent[ ])request.getAttribute( "eventList" );
		if( elist == null || elist.length == 0 ) 
			return;
		DNSCatalog dcti = DNSCatalog.getInstance();
		Object[] iplist = getUniqueIpList( elist );
		if( iplist == null || iplist.length == 0 )
			return;
		for( int k=0; k<iplist.length; k++ )
		{
			if( iplist[k] != null )
			{
				String ip = (String)iplist[k];
				String dns = dcti.getDNSName( ip , dcti.isResolve() );
				if( ip.equals( dns )) continue;
				for( int l=0; l<elist.length; l++ )
				{
					if( elist[l] == null )
						continue;
					String offenders = elist[l].getOffenders();
					if( offenders != null )
						elist[l].setOffenders ( offenders.replaceAll( "\\b" + Pattern.quote( ip ) + "\\b", dns));
					String targets = elist[l].getTargets();
					if( targets != null )
						elist[l].setTargets ( targets.replaceAll( "\\b" + Pattern.quote( ip ) + "\\b", dns));
				}
			}
		}
    }
    
    /**
     * Collects entries between the first '[' and the first ']' of each offenders and targets
     * string, using HashMap keys to drop duplicates. When there is no ']', the list runs to the
     * end and its last entry is dropped. For example, "x [a, b, c" yields a and b. Without '[',
     * the scan starts at index 0. Returns null only for a null or empty elist.
     */
    private Object[] getUniqueIpList ( FlowEvent[] elist )
    {
		if( elist == null || elist.length == 0 )
    		return null;
    	HashMap ipmap = new HashMap();
		for( int i=0; i<elist.length; i++ )
		{
			if( elist[i] == null ) continue;
			String offenders = elist[i].getOffenders();
			if( offenders != null )
			{
				int sindex = offenders.indexOf("[")+1;
				int eindex = offenders.indexOf("]");
				boolean isTruncated = eindex == -1 ;
				eindex = isTruncated ? offenders.length() : eindex;
				String subString = offenders.substring( sindex , eindex );
				String[] offlist = subString.split( ", ");
				for( int j=0; j<offlist.length; j++ )
				{
					if( ! isTruncated || j != offlist.length - 1 )
						ipmap.put( offlist[j], offlist[j] );
				}
			}
			String targets = elist[i].getTargets();
			if( targets != null )
			{
				int sindex = targets.indexOf("[")+1;
				int eindex = targets.indexOf("]");
				boolean isTruncated = eindex == -1 ;
				eindex = isTruncated ? targets.length() : eindex;
				String subString = targets.substring( sindex , eindex );
				String[] tgtlist = subString.split( ", ");
				for( int j=0; j<tgtlist.length; j++ )
				{ 
					if( ! isTruncated || j != tgtlist.length - 1 ) 
						ipmap.put( tgtlist[j], tgtlist[j] );
				}
			}
		}
		return ipmap.keySet().toArray();
    }
    
    /**
     * Modes 0 and 1 take the text from the marker up to the next "<br>", which must exist after
     * the marker. Bracket and minus characters, including hyphens inside names, become spaces and
     * the result is trimmed. For example, "[-India (IN), Chile (CL)]<br>" gives "India (IN), Chile
     * (CL)". Modes 2 and 3 fall back when the first try is null or contains "Not Available(NA)".
     * Other modes return null.
     */
    private String parseOffenderLocations( String  locn , int mode )
    {
    	// mode 0 = "[-" block, mode 1 = "{-" block,
    	// mode 2 = mode 0 falling back to mode 1, mode 3 = mode 1 falling back to mode 0
    	
    	if ( locn == null )
    		return null;  
    	if( mode == 0 )
    	{
    		
	    	int sindex = locn.indexOf( "[-" );
	    	int eindex = sindex == -1? -1 : locn.indexOf( "<br>" , sindex );
	    	String loc = sindex == -1? null : locn.substring( sindex , eindex );
	        return loc == null ? null : loc.replaceAll( "[\\[\\-\\]]"," " ).trim();
    	}
    	else if( mode == 1 )
    	{
	    	int sindex = locn.indexOf( "{-" );
	    	int eindex = sindex == -1? -1 : locn.indexOf( "<br>" , sindex );
	    	String loc = sindex == -1? null : locn.substring( sindex , eindex );
	        return loc == null ? null : loc.replaceAll( "[\\{\\-\\}]"," " ).trim();
    	}
    	
    	else if( mode == 2 )
    	{
    		String loc = parseOffenderLocations( locn , 0 );    		
    		return loc != null && loc.indexOf( "Not Available(NA)" ) == -1 ? loc : parseOffenderLocations( locn , 1 );
    	}
    	else if( mode == 3 )
    	{
    		String loc = parseOffenderLocations( locn , 1 );
    		return loc != null && loc.indexOf( "Not Available(NA)" ) == -1  ? loc : parseOffenderLocations( locn , 0 );
    	}
    	else return null;
    }
    
    /**
     * Works the same way as parseOffenderLocations, but with '+' markers and '+' stripped in place
     * of '-'.
     */
    private String parseTargetLocations( String  locn , int mode )
    {
    	// mode 0 = "[+" block, mode 1 = "{+" block,
    	// mode 2 = mode 0 falling back to mode 1, mode 3 = mode 1 falling back to mode 0
    	
    	if ( locn == null )
    		return null;  
    	
    	if( mode == 0)
    	{
	    	int sindex = locn.indexOf( "[+" );
	    	int eindex = sindex == -1? -1 : locn.indexOf( "<br>" , sindex );
	    	String loc = sindex == -1? null : locn.substring( sindex , eindex );
	        return loc == null ? null : loc.replaceAll( "[\\[\\+\\]]"," " ).trim();    		
    	}
    	else if( mode == 1 )
    	{
	    	int sindex = locn.indexOf( "{+" );
	    	int eindex = sindex == -1? -1 : locn.indexOf( "<br>" , sindex );
	    	String loc = sindex == -1? null : locn.substring( sindex , eindex );
	        return loc == null ? null : loc.replaceAll( "[\\{\\+\\}]"," " ).trim();    	    		
    	}
    	else if( mode == 2 )
    	{
    		String loc = parseTargetLocations( locn , 0 );
    		return loc != null && loc.indexOf( "Not Available(NA)" ) == -1  ? loc : parseTargetLocations( locn , 1);
    	}
    	else if( mode == 3 )
    	{
    		String loc = parseTargetLocations( locn , 1 );
    		return loc !=null && loc.indexOf( "Not Available(NA)" ) == -1 ? loc : parseTargetLocations( locn , 0 );
    	}
    	    	
    	else return null;
    }
    
}
