/*
 * Handles a Struts request that summarises NBA_FE event rows per kind and per resource, with
 * drill-down links and charts. execute runs loadKindList, then loadCharts. loadKindList builds the
 * grouped query through genSelectQuery. While doing so, getTimeslotString stores fromTimeMS,
 * toTimeMS and plotintvl as request attributes. loadKindList then groups the rows into QDKind
 * objects, stores them as the kindList attribute, and loadUniqueProblems adds per-resource problem
 * counts to them. loadCharts reads all four attributes back, so it must run after loadKindList;
 * when no kindList was stored it does nothing.
 */
package com.adventnet.nba.client.action;

import com.adventnet.nba.client.chart.ChartGen;
import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.meta.DataKind;
import com.adventnet.nba.meta.DataKindCatalog;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeTableXYDataset;

public class OffenderTargetAction extends Action {


	/**
	 * Loads the data before the charts because loadCharts only reads request attributes that
	 * loadKindList and getTimeslotString set. Always forwards to "loadOfnTgt", even when the query
	 * found nothing.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		loadKindList(request);
		
		loadCharts (request);

		return mapping.findForward("loadOfnTgt");
	}



	private void loadKindList (HttpServletRequest request) {
	
		ArrayList params = new ArrayList();
		// genSelectQuery fills params with the bound values for the criteria clause, and they are
		// passed in the same order to executeSelect.
		String query = genSelectQuery(request, params);

		Object [] rs = NbaQueryUtil.executeSelect(query, params.toArray());

		if ( (rs == null) || (rs.length == 0) ) return;

		// Carries the request's filter parameters into every drill-down link. A missing parameter
		// appears as the text "null".
		String urlparams = "period=" + request.getParameter("period") + "&fromTime=" + request.getParameter("fromTime") + "&toTime=" + request.getParameter("toTime") + "&status=" + request.getParameter("status") + "&orAnd=" + request.getParameter("orAnd");

		String critlist = request.getParameter("criteriaList");
		
		HashMap kindmap = new HashMap();

		// Each row is one (kind, resource, time slot) group. Rows for the same kind share one
		// QDKind found through kindmap, so that kind's links are built only on its first row.
		for (int i=0;i<rs.length;i++) {

			Object [] values = (Object [])rs[i];
			// Skips rows with fewer than the five selected columns (kind, rsc, timeslot, events,
			// pbm).
			if ( (values == null) || (values.length < 5) )	continue;
			
			Integer kindid =  (Integer)values[0];
			String rscname = (String)values[1];
			// The slot comes back in epoch seconds and is scaled to milliseconds, e.g. 1700000000
			// becomes 1700000000000. Postgres returns a Number, while the other databases' values
			// are parsed from their string form.
			Long timeslot = 0L;
			if (NbaQueryUtil.getDbType().equals("postgres")) {
				timeslot = new Long(((Number) values[2]).longValue() * 1000);
			} else {
				timeslot = new Long((Long.parseLong(values[2].toString()) * 1000));
			}
			long events = Long.parseLong(values[3].toString());
			long pbms = Long.parseLong(values[4].toString());
	
			QDKind kind = (QDKind) kindmap.get(kindid);
	
			if (kind==null) {
	
				kind = new QDKind();
				kind.setId(kindid);
	
				DataKind dk = (DataKind) DataKindCatalog.getInstance().get(kindid);
				
				String kindname = (dk==null) ? null : dk.getAlias();
				kind.setName(kindname);

				// Builds the kind link's criteria. With no criteriaList it becomes just KIND='3'
				// for kind 3. A list without KIND= gets "   <orAnd>   KIND='3'" appended. A list
				// that already filters on KIND= is kept unchanged.
				String kindurlcrit = critlist;
				String kindcrit = "KIND='"+kindid+"'";
				if (kindurlcrit == null)			kindurlcrit = kindcrit;
				else if (kindurlcrit.indexOf("KIND=") == -1)			kindurlcrit = kindurlcrit + "   "+ request.getParameter("orAnd") +"   " + kindcrit;
				
	
				String kindurl = "nbaEventList.do?"+ urlparams + "&criteriaList=" + kindurlcrit;
	
				kind.setUrlCriteria(kindurlcrit);
				kind.setUrl(kindurl);
	
				kindmap.put(kindid, kind);
			} 
	
			QDResource rsc = new QDResource();
			rsc.setName(rscname);
	
			// Narrows the kind's criteria to this resource unless RSCNAME= is already present.
			// Single quotes in the name are doubled, so a'b becomes RSCNAME='a''b'.
			String rscurlcrit = kind.getUrlCriteria();
			if (rscurlcrit.indexOf("RSCNAME=") == -1)
					rscurlcrit = rscurlcrit + "   and   RSCNAME='"+ rscname.replace("'", "''") +"'";
			
			String rscurl = "nbaRscAnalysis.do?"+ urlparams + "&criteriaList=" + rscurlcrit;
	
			rsc.setUrlCriteria(rscurlcrit);
			rsc.setUrl(rscurl);
	
			rsc.setEvents(events);
			kind.add(rsc);

			// Adds one timeline entry per row, counting that row as a single resource together
			// with its event and problem counts.
			kind.add ( new QDTimeLine(timeslot, events, 1L, pbms) );
		}
	

		// Copies the map values into a typed QDKind array because toArray returns Object[].
		Object [] values = kindmap.values().toArray();

		if ( (values == null) || (values.length == 0) ) return;

		QDKind [] kindlist = new QDKind[values.length];
		System.arraycopy(values, 0, kindlist, 0, values.length);

		request.setAttribute("kindList", kindlist);
	
		// Runs only when at least one kind was built, since it reads the kindList attribute set
		// just above.
		loadUniqueProblems(request);
	}


	/**
	 * Runs a second query grouped by resource name only. Each resource's distinct-problem count
	 * therefore covers all kinds, and a resource listed under two kinds gets the same total in
	 * both.
	 */
	private void loadUniqueProblems (HttpServletRequest request) {
			
		ArrayList params = new ArrayList();
		String query = genSelectSubQuery(request, params);

		Object [] rs = NbaQueryUtil.executeSelect(query, params.toArray());
		
		if ( (rs == null) || (rs.length == 0) ) return;

		HashMap rscMap = new HashMap();
		for (int i=0;i<rs.length;i++) {

			Object [] values = (Object [])rs[i];
			if ( (values == null) || (values.length < 2) )		continue;
			
			String rsc = (String)values[0];
			// Parses the count through its string form, so any numeric column type the driver
			// returns is accepted.
			Long pbms = new Long(values[1].toString());

			rscMap.put(rsc, pbms);
		}

		QDKind [] kindlist = (QDKind []) request.getAttribute("kindList");
		if ( (kindlist == null) || (kindlist.length == 0) ) return;

		for (int i=0;i<kindlist.length;i++) {
			QDResource [] rsclist = kindlist[i].getQDResourceList();
			if ( (rsclist == null) || (rsclist.length == 0) ) continue;
			for (int j=0;j<rsclist.length;j++) {
				// Resources with no row in the subquery keep whatever problem count they already
				// had.
				Long pbms = (Long) rscMap.get(rsclist[j].getName());
				if (pbms != null)
					rsclist[j].setProblems(pbms);
			}
		}
	}


	/**
	 * Builds the main grouped query. Its filters match genSelectSubQuery (status list, optional
	 * time range, optional criteria); it adds the time-slot expression and grouping by kind and
	 * resource.
	 */
	private String genSelectQuery (HttpServletRequest request, ArrayList params) {
	
		StringBuffer query = new StringBuffer();
		
		// Must run before the query is used, because it also stores the time range and plot
		// interval that loadCharts reads.
		String timeslotstr = getTimeslotString (request);

		query.append ( "select KIND as kind, RSCNAME as rsc, " );
		query.append ( timeslotstr );
		query.append ( " as timeslot, count(EVID) as events, count(distinct(PROBLEM)) as pbm from NBA_FE" );

		query.append ( " where STATUS in (" );
		query.append ( statusList(request.getParameter("status")) );
		query.append ( ")" );

		String fTime = request.getParameter("fromTime");
		String tTime = request.getParameter("toTime");
	
		if ((fTime != null) && (tTime != null) ) {
			
			String uiTzone = (String) request.getSession().getAttribute("userTimeZone");
		
			// Converts the user's from/to values, read in the session's userTimeZone, into element
			// 0 and element 1, which bound STARTON.
			String[] stEdTime = TimeZoneUtil.getMachineTimeStr(fTime, tTime, uiTzone);
			
			query.append ( " and " );
			query.append ( " STARTON between '" );
			query.append ( stEdTime[0] );
			query.append ( "' and '" );
			query.append ( stEdTime[1] );
			query.append ( "'" );
		}
	
		String critlist = request.getParameter("criteriaList");
		if (critlist != null) {
			
			// Maps '*' to '+' and '$' to '%' in the criteria text before
			// NbaQueryUtil.criteriaWhere turns it into a where clause and adds its values to
			// params.
			critlist = critlist.replace("*","+");
			critlist = critlist.replace("$","%");
			query.append (" and (" + NbaQueryUtil.criteriaWhere(critlist, params) + ")");
		}
		
		// MySQL groups and orders by the select aliases. MSSQL and Postgres group by the columns
		// and repeat the full slot expression. Any other database type gets no group by clause.
		if (NbaQueryUtil.getDbType().equals("mysql")) {
			
			query.append (" group by kind, rsc, timeslot order by kind, rsc, timeslot");
			
		} else if (NbaQueryUtil.getDbType().equals("mssql") || NbaQueryUtil.getDbType().equals("postgres")) {
			
			query.append (" group by KIND, RSCNAME, ");
			query.append (timeslotstr);
			
		}

		System.out.println("TopKind select query :" + query.toString());

		return query.toString();
	}


	// a comma separated list of numbers or quoted words, else null
	private static String statusList (String status) {
		// Accepts for example "1, -2,3" or "'open','closed'". Anything else, including null,
		// becomes "STATUS in (null)", which matches no rows under SQL null comparison.
		return (status != null && status.matches("\\s*(-?\\d+|'\\w*')(\\s*,\\s*(-?\\d+|'\\w*'))*\\s*")) ? status : "null";
	}


	/**
	 * Counts distinct problems per resource over the same status, time and criteria filters as
	 * genSelectQuery, but without kind or time-slot grouping.
	 */
	private String genSelectSubQuery (HttpServletRequest request, ArrayList params) {
			
		StringBuffer query = new StringBuffer();
		
		query.append ( "select RSCNAME as rsc, count(distinct(PROBLEM)) as pbm from NBA_FE" );

		query.append ( " where STATUS in (" );
		query.append ( statusList(request.getParameter("status")) );
		query.append ( ")" );

		String fTime = request.getParameter("fromTime");
		String tTime = request.getParameter("toTime");
	
		if ((fTime != null) && (tTime != null) ) {
		
			String uiTzone = (String) request.getSession().getAttribute("userTimeZone");
			
			String[] stEdTime = TimeZoneUtil.getMachineTimeStr(fTime, tTime, uiTzone);
			
			query.append ( " and " );
			query.append ( " STARTON between '" );
			query.append ( stEdTime[0] );
			query.append ( "' and '" );
			query.append ( stEdTime[1] );
			query.append ( "'" );
		}
	
		String critlist = request.getParameter("criteriaList");
		if (critlist != null) {
		
			critlist = critlist.replace("*","+");
			critlist = critlist.replace("$","%");
			query.append (" and (" + NbaQueryUtil.criteriaWhere(critlist, params) + ")");
		}
		
		query.append (" group by RSCNAME ");

		System.out.println("TopKind select subquery :" + query.toString());

		return query.toString();
	}


	/**
	 * Picks a time bucket width from the length of the requested range and returns a
	 * database-specific SQL expression. That expression rounds STARTON down to the bucket start in
	 * epoch seconds. The width in milliseconds is stored as plotintvl.
	 */
	private String getTimeslotString (HttpServletRequest request) {

		String fTime = request.getParameter("fromTime");
		String tTime = request.getParameter("toTime");

		long ftimeL = 0L;
		long ttimeL = 0L;

		// Without both time parameters, the range is taken from the earliest and latest STARTON in
		// the whole table.
		if ( (fTime == null) || (tTime == null) ) {
			Object [] rs = NbaQueryUtil.executeSelect("select min(STARTON), max(STARTON) from NBA_FE");
			if ( (rs == null) || (rs.length == 0) ) {
				// When no range can be found, STARTON itself is returned, so rows are grouped by
				// exact timestamp. The fromTimeMS, toTimeMS and plotintvl attributes are then not
				// set.
				return "STARTON";
			}
			Object [] values = (Object [])rs[0];
			// an empty table yields a single row of nulls
			if ( (values == null) || (values.length < 2) || (values[0] == null) || (values[1] == null) ) {
				return "STARTON";
			}
			ftimeL = ((Timestamp)values[0]).getTime();			
			ttimeL = ((Timestamp)values[1]).getTime();
		} else {
			
			String uiTzone = (String) request.getSession().getAttribute("userTimeZone");
			// Element 0 and element 1 of the returned vector are parsed as the range start and end
			// in milliseconds.
			Vector vect = TimeZoneUtil.getCustomStartEndTime(fTime, tTime, uiTzone);
			
			ftimeL = Long.parseLong((String) vect.get(0));
			ttimeL = Long.parseLong((String) vect.get(1));
		}


		request.setAttribute ("fromTimeMS", ftimeL);
		request.setAttribute ("toTimeMS", ttimeL);


		String dbtype = NbaQueryUtil.getDbType();
		// Worked example: a 5-hour range is 18000000 ms. That passes the 3600000 and 7200000 tests
		// but fits under 21600000, so plotintvl is 300000 (5 minutes). A 10:37 event then falls in
		// the 10:35 bucket, since floor(37/5)*5 = 35.
		long interval = ttimeL - ftimeL;

		if (interval <= 3600000L) { //1 hour
			request.setAttribute("plotintvl", 60000L);
			if (dbtype.equals("mysql")) {											
					// MySQL rebuilds the timestamp from the date plus hour and rounded minute,
					// then converts it with unix_timestamp. Postgres floors the epoch seconds to a
					// multiple of the bucket size, here 60.
					return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/1 )*1*100 , '%H%i%s')))"; 
			} else if (dbtype.equals("mssql")) {
					return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/1)*1,0))";							
			} else if (dbtype.equals("postgres")) {
					return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/60))*60))::timestamp)";
			}	

		} else if (interval <= 7200000L) { //2 hours
			request.setAttribute("plotintvl", 120000L);
			if (dbtype.equals("mysql")) {											
					return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/2 )*2*100 , '%H%i%s')))"; 
			} else if (dbtype.equals("mssql")) {
					return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/2)*2,0))";							
			}  else if (dbtype.equals("postgres")) {
					return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/120))*120))::timestamp)";
			}
		} else if (interval <= 21600000L) { //6 hours
			request.setAttribute("plotintvl", 300000L);
			if (dbtype.equals("mysql")) {											
					return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/5 )*5*100 , '%H%i%s')))"; 
			} else if (dbtype.equals("mssql")) {
					return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/5)*5,0))";							
			}  else if (dbtype.equals("postgres")) {
					return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/300))*300))::timestamp)";
			}
		}  else if (interval <= 43200000L) { //12 hours
			request.setAttribute("plotintvl", 600000L);
			if (dbtype.equals("mysql")) {											
					return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/10 )*10*100 , '%H%i%s')))"; 
			} else if (dbtype.equals("mssql")) {
					return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/10)*10,0))";							
			} else if (dbtype.equals("postgres")) {
					return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/600))*600))::timestamp)";
			}
		} else if (interval <= 86400000L) { //1 day
			request.setAttribute("plotintvl", 1800000L);
			if (dbtype.equals("mysql")) {											
					return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/30 )*30*100 , '%H%i%s')))"; 
			} else if (dbtype.equals("mssql")) {
					return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/30)*30,0))";							
			} else if (dbtype.equals("postgres")) {
					return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/1800))*1800))::timestamp)";
			}
		} else if (interval <= 172800000L) { //2 days
			// From 2 days up, buckets are counted in hours instead of minutes, for example
			// floor(hour/2)*2 for the 7-day range.
			request.setAttribute("plotintvl", 3600000L);
			if (dbtype.equals("mysql"))	{
					return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/1 )*1*10000 , '%H%i%s')))";
			} else if (dbtype.equals("mssql")) {
					return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,STARTON)/1)*1,0))";
			} else if (dbtype.equals("postgres")) {
					return "extract(epoch from date_trunc(text 'day',STARTON) + concat(floor(date_part('hour',STARTON)/1)*1,' hours')::interval)";
			}
		} else if (interval <= 604800000L) {  //7 days
			request.setAttribute("plotintvl", 7200000L);
			if (dbtype.equals("mysql")) {
					return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/2 )*2*10000 , '%H%i%s')))";
			} else if (dbtype.equals("mssql")) {
					return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/2)*2,0))";
			} else if (dbtype.equals("postgres")) {
					return "extract(epoch from date_trunc(text 'day',STARTON) + concat(floor(date_part('hour',STARTON)/2)*2,' hours')::interval)";
			}
		} else if (interval <= 2592000000L) { //30 days
			request.setAttribute("plotintvl", 43200000L);
			if (dbtype.equals("mysql")) {
				 return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/12 )*12*10000 , '%H%i%s')))";
			} else if (dbtype.equals("mssql")) {
				return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/12)*12,0))";
			} else if (dbtype.equals("postgres")) {
				return "extract(epoch from date_trunc(text 'day',STARTON) + concat(floor(date_part('hour',STARTON)/12)*12,' hours')::interval)";
			}
		} else if (interval <= 7776000000L) { //3 months
			request.setAttribute("plotintvl", 86400000L);
			if ( dbtype.equals("mysql") ) {
					return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/24 )*24*10000 , '%H%i%s')))";
			} else if ( dbtype.equals("mssql") ) {
					return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/24)*24,0))";
			} else if (dbtype.equals("postgres")) {
					// For 3 months and longer, Postgres truncates to the calendar day through
					// to_char, while MySQL and MSSQL use 24-hour buckets.
					return "extract(epoch from to_char(starton,text 'YYYY-MM-DD')::timestamp)";
			}
		} else { //>3months
			request.setAttribute("plotintvl", 86400000L);
			if ( dbtype.equals("mssql") ) {
					return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/24)*24,0))";
			} else if ( dbtype.equals("mysql") ) {
					return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/24 )*24*10000 , '%H%i%s')))";
			} else if (dbtype.equals("postgres")) {
					return "extract(epoch from to_char(starton,text 'YYYY-MM-DD')::timestamp)";
			}
		}
		// Reached only for a database type other than mysql, mssql or postgres.
		return null;
	}


	/**
	 * Builds pie, bar and line charts for each kind through one ChartGen per kind, storing each
	 * chart and its colours on the QDKind.
	 */
	private void loadCharts (HttpServletRequest request) {
		
		QDKind [] kindlist = (QDKind[]) request.getAttribute("kindList");
			
		if ( (kindlist == null) || (kindlist.length == 0) ) return;

		// These unboxing casts rely on getTimeslotString having stored all three values.
		long ftimeL = ((Long) request.getAttribute("fromTimeMS")).longValue();
		long ttimeL = ((Long) request.getAttribute("toTimeMS")).longValue();
		long plotintvl = ((Long) request.getAttribute("plotintvl")).longValue();

		for (int i=0;i<kindlist.length;i++) {

			// pie and bar charts
			QDResource [] rsclist = kindlist[i].getQDResourceList();

			if ( (rsclist == null) || (rsclist.length == 0) ) continue;

			DefaultPieDataset piedataSet = new DefaultPieDataset();
			DefaultCategoryDataset bardataset = new DefaultCategoryDataset();
			
			// Only the first ten resources, in the order getQDResourceList returns them, go into
			// the pie and bar charts.
			int loop = (rsclist.length > 10) ? 10 : rsclist.length;

			long totEvents = kindlist[i].getEvents();
			for(int j = 0; j < loop; j++) {				
				// Pie slices link to the event list instead of the resource analysis page. Each
				// slice key is the link plus a "name-count" tooltip, and the value is the
				// resource's event count.
				String eventsurl = (rsclist[j].getUrl() == null) ? null : rsclist[j].getUrl().replace("nbaRscAnalysis", "nbaEventList");
				String piecharturl =  eventsurl + "&toolTip=" + rsclist[j].getName() + "-" + rsclist[j].getEvents();
				piedataSet.setValue(piecharturl, rsclist[j].getEvents());
				
				String barcharturl = rsclist[j].getUrl() + "&toolTip=" + rsclist[j].getName() + "-" + rsclist[j].getProblems();
				// Bar values are the distinct-problem counts filled in by loadUniqueProblems,
				// keyed by the resource link with its tooltip.
				bardataset.setValue(rsclist[j].getProblems(), barcharturl, "");
				
				totEvents = totEvents - rsclist[j].getEvents();
			}
						
			ChartGen cgen = new ChartGen();
			
			kindlist[i].setPieChart(cgen.getPieChart(piedataSet));
			kindlist[i].setPieColours(cgen.getPieColours());
			
			kindlist[i].setBarChart(cgen.getBarChart(bardataset));
			kindlist[i].setBarColours(cgen.getBarColours());

			// time line 
			QDTimeLine [] tlines = kindlist[i].getQDTimeLineList();
			if ( (tlines == null) || (tlines.length == 0) ) continue;
			
			TimeTableXYDataset linedataset = new TimeTableXYDataset();
			// Starting one interval before the first slot means no zero-filling happens before the
			// first point.
			long prevTS = tlines[0].getTimeslot() - plotintvl;

			for (int k=0;k<tlines.length;k++) {
				long currentTS = tlines[k].getTimeslot();
				//fill intermediate slots with zero data.
				while(currentTS - prevTS !=  plotintvl){
					prevTS += plotintvl;
					Millisecond zeroms = new Millisecond(new Date(prevTS));
					linedataset.add(zeroms, 0.0, "Events");
				    linedataset.add(zeroms, 0.0, "Resources");
				    linedataset.add(zeroms, 0.0, "Problems");
				}
				
				Millisecond ms = new Millisecond(new Date(currentTS));
				linedataset.add(ms, tlines[k].getEvents(), "Events");
				linedataset.add(ms, tlines[k].getResources(), "Resources");
				linedataset.add(ms, tlines[k].getProblems(), "Problems");
				
				prevTS = currentTS;
			}
			
			// Passes the full requested range and the session's time zone, so the axis spans the
			// whole period and not just the buckets that have data.
			kindlist[i].setLineChart(cgen.getLineChart(linedataset, ftimeL, ttimeL, (String) request.getSession().getAttribute("userTimeZone")));
			kindlist[i].setLineColours(cgen.getLineColours());
		}

	}

}
