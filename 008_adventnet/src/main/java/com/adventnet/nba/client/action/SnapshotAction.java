/*
 * Builds a fault-event snapshot page from the NBA_FE table. One grouped query counts events and
 * distinct resources per problem class, problem and time bucket, and the rows become
 * QDProblemClass objects holding QDProblem entries and QDTimeLine points. A second query adds
 * per-problem distinct resource counts over the whole range, and then each class gets pie, bar and
 * line charts. The steps share state through request attributes: getTimeslotString stores
 * fromTimeMS, toTimeMS and plotintvl, and loadProblemClassList stores clsList, which
 * loadUniqueResources and loadCharts read. For that reason the class list must be loaded before
 * the charts.
 */
package com.adventnet.nba.client.action;

import com.adventnet.nba.client.chart.ChartGen;
import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.meta.I18NCatalog;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.meta.ProblemClassCatalog;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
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

/**
 * Has no instance fields, so all per-request data lives in locals and request or session
 * attributes.
 */
public class SnapshotAction extends Action 
{
  public ActionForward execute ( ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) 
	  throws Exception
  {
	// Must run first, because it stores clsList and, through genSelectQuery, the time range and
	// bucket width that loadCharts reads back.
	loadProblemClassList(request);
	loadCharts(request);
	return mapping.findForward("loadSnapshot");
  }

  private void loadProblemClassList(HttpServletRequest request)
  {
	ArrayList params = new ArrayList();
	// Building the query also fills params with bind values from the criteria and sets the time
	// attributes on the request.
	String query = genSelectQuery(request, params);
	Object[] rs = NbaQueryUtil.executeSelect(query, params.toArray());
	if (rs == null || rs.length == 0)
	  return;
	String urlparams = "period="+request.getParameter("period")+
	  "&fromTime="+request.getParameter("fromTime")+
	  "&toTime="+request.getParameter("toTime")+
	  "&status="+request.getParameter("status")+
	  "&orAnd="+request.getParameter("orAnd");
	String critlist = request.getParameter("criteriaList");
	HashMap clsmap = new HashMap();
	for(int i=0; i<rs.length; i++)
	{
	  Object[] row = (Object[]) rs[i];
	  if(row == null || row.length < 5)
		continue;
	  Integer clsid = (Integer) row[0];
	  Integer pbmid = (Integer) row[1];
	  // The bucket expression yields epoch seconds, so it is scaled to milliseconds; for example
	  // 1700000000 becomes 1700000000000.
	  Long timeslot = 0L;
	  if(NbaQueryUtil.getDbType().equals("postgres"))
	  {
		// Postgres hands back a numeric type from extract(epoch ...), so it is read through Number
		// rather than parsed as text.
		Number tmp = (Number)row[2];
		timeslot = new Long(tmp.longValue() * 1000);
	  }
      else
		timeslot = new Long(Long.parseLong(row[2].toString()) * 1000);//convert to millisecond
	  long events = Long.parseLong(row[3].toString());
	  long rscs = Long.parseLong(row[4].toString());
	  
	  // Classes are built once per id and reused for later rows of the same class.
	  QDProblemClass cls = (QDProblemClass) clsmap.get(clsid);
	  if(cls == null)
	  {
		cls = new QDProblemClass();
		cls.setId(clsid);
		String clsname = ProblemClassCatalog.getInstance().getName(clsid);
		cls.setName(clsname);
		// The class link criteria start from the page's own criteria list, so drilling down keeps
		// the current filters.
		String clsurlcrit = critlist;
		// PROBLEM='-1' is a placeholder that each problem's URL later swaps for its own id, e.g.
		// class 3 gives (PROBLEMCLASS='3'  and  PROBLEM='-1'), and problem 17 then gets
		// (PROBLEMCLASS='3'  and  PROBLEM='17').
		String clscrit = "(PROBLEMCLASS='" +clsid+ "'  and  PROBLEM='-1')";
		if(clsurlcrit == null)
		  clsurlcrit = clscrit;
		else if(clsurlcrit.indexOf("PROBLEMCLASS=") == -1)
			clsurlcrit += ("   " + request.getParameter("orAnd") + "   " + clscrit);
		else if(clsurlcrit.indexOf("PROBLEM=") == -1)//only problemclass is there in the url
		{
		  String oldclscrit = "PROBLEMCLASS='" +clsid+ "'";
		  clsurlcrit = clsurlcrit.replace(oldclscrit, clscrit);
		}
		String clsurl = "nbaEventList.do?"+urlparams+"&criteriaList="+clsurlcrit;
		cls.setUrlCriteria(clsurlcrit);
		cls.setUrl(clsurl);
		clsmap.put(clsid,cls);
	  }
	  QDProblem pbm = new QDProblem();
	  pbm.setId(pbmid);
	  String pbmname = ProblemCatalog.getInstance().getName(pbmid);
	  pbm.setName(pbmname);
	  // Derives the problem's criteria from the class criteria by filling in the placeholder.
	  String pbmurlcrit = cls.getUrlCriteria().replace("PROBLEM='-1'","PROBLEM='" +pbmid+ "'");
	  String pbmurl = "nbaPbmAnalysis.do?"+urlparams+"&criteriaList="+pbmurlcrit; 
	  pbm.setUrl(pbmurl);
	  pbm.setEvents(events);
	  // Each row gives the class a new QDProblem and a timeline point for its bucket that counts
	  // one problem.
	  cls.add(pbm);
	  cls.add(new QDTimeLine(timeslot,events,rscs,1L));
	}
    // The HashMap gives classes in hash order, not in query order.
    Object[] values = clsmap.values().toArray();
	if(values == null || values.length==0)
      return;
    QDProblemClass[] clslist = new QDProblemClass[values.length];
	System.arraycopy(values,0,clslist,0,values.length);
	request.setAttribute("clsList",clslist);
	// Needs clsList set just above, since it patches resource counts into the problems stored
	// there.
	loadUniqueResources(request);
  }
	

  private void loadUniqueResources(HttpServletRequest request)
  {
	ArrayList params = new ArrayList();
	// Uses the same status, time and criteria filters as the main query but groups only by
	// problem, so a resource seen in many buckets counts once.
	String query = genSelectSubQuery(request, params);
	Object[] rs = NbaQueryUtil.executeSelect(query, params.toArray());
	if (rs == null || rs.length == 0)
	  return;
	HashMap pbmMap = new HashMap();
	for(int i=0; i<rs.length; i++)
	{
	  Object[] row = (Object[]) rs[i];
	  if(row == null || row.length < 2)
		continue;
	  // Maps problem id to distinct resource count; the lookup below matches by id across every
	  // class.
	  Integer pbmid = (Integer) row[0];
	  Long rscs = new Long(row[1].toString());
	  pbmMap.put(pbmid,rscs);
	}
	QDProblemClass[] clslist = (QDProblemClass[]) request.getAttribute("clsList");
	if(clslist == null || clslist.length == 0)
	  return;
	for(int i=0; i<clslist.length; i++)
	{
	  QDProblem[] pbmlist = clslist[i].getQDProblemList();
	  if(pbmlist == null || pbmlist.length == 0)
		continue;
	  for(int j=0; j<pbmlist.length; j++)
	  {
		Long rscs = (Long) pbmMap.get(pbmlist[j].getId());  
		if(rscs != null)
		  pbmlist[j].setResources(rscs);
	  }
	}
  }

  private String genSelectQuery(HttpServletRequest request, ArrayList params)
  {
	StringBuffer query = new StringBuffer();
	// Must run before the filters are appended, because it also stores fromTimeMS, toTimeMS and
	// plotintvl on the request.
	String timeslotstr = getTimeslotString(request); //sets fromTimeMS, toTimeMS, plotintvl too
	query.append("select PROBLEMCLASS as cls, PROBLEM as pbm, " + timeslotstr);
	query.append(" as timeslot, count(EVID) as events, count(distinct(rscname)) as rscs from NBA_FE");
	query.append(" where STATUS in (");
	// The status text goes straight into the IN list, so it is checked against a strict pattern
	// first.
	query.append(checkStatusList(request.getParameter("status")));
	query.append(")");
	String fTime = request.getParameter("fromTime"); //in client timezone
	String tTime = request.getParameter("toTime"); //in client timezone
	if( (fTime != null) && (tTime != null))
    {
	  String uiTzone = (String) request.getSession().getAttribute("userTimeZone");
	  // Converts the client-zone bounds to machine-zone strings, since STARTON is compared in
	  // machine time.
	  String stEdTime[] = TimeZoneUtil.getMachineTimeStr(fTime,tTime,uiTzone); //in machine timezone
	  query.append(" and "); 
	  query.append(" STARTON between '");
	  query.append(stEdTime[0]);
	  query.append("' and '");
	  query.append(stEdTime[1]);
	  query.append("'");
    }
	String critlist = request.getParameter("criteriaList");
	if (critlist != null) 
	{
	  // Turns each $ in the criteria into %, the SQL wildcard character, before the criteria
	  // become a where clause whose values are collected into params.
	  critlist = critlist.replace("$","%");
	  query.append(" and (");
	  query.append(NbaQueryUtil.criteriaWhere(critlist, params));
	  query.append(")");
	}
	// MySQL groups and orders by the select aliases; for mssql and postgres the full bucket
	// expression is repeated in the group by instead.
	if(NbaQueryUtil.getDbType().equals("mysql"))
      query.append(" group by cls, pbm, timeslot order by cls, pbm, timeslot");
	else if (NbaQueryUtil.getDbType().equals("mssql") || (NbaQueryUtil.getDbType().equals("postgres")))
	{
	  query.append(" group by PROBLEMCLASS, PROBLEM, ");
	  query.append(timeslotstr);
	}
	return query.toString();
  }

  private String genSelectSubQuery(HttpServletRequest request, ArrayList params)
  {
	StringBuffer query = new StringBuffer();
	query.append("select PROBLEM as pbm, count(distinct(rscname)) as rscs from NBA_FE");
	query.append(" where STATUS in (");
	query.append(checkStatusList(request.getParameter("status")));
	query.append(")");
	String fTime = request.getParameter("fromTime"); //in client timezone
	String tTime = request.getParameter("toTime"); //in client timezone
	if( (fTime != null) && (tTime != null))
    {
	  String uiTzone = (String) request.getSession().getAttribute("userTimeZone");
	  String stEdTime[] = TimeZoneUtil.getMachineTimeStr(fTime,tTime,uiTzone); //in machine timezone
	  query.append(" and "); 
	  query.append(" STARTON between '");
	  query.append(stEdTime[0]);
	  query.append("' and '");
	  query.append(stEdTime[1]);
	  query.append("'");
    }
	String critlist = request.getParameter("criteriaList");
	if (critlist != null) 
	{
	  critlist = critlist.replace("$","%");
	  query.append(" and (");
	  query.append(NbaQueryUtil.criteriaWhere(critlist, params));
	  query.append(")");
	}
	query.append(" group by PROBLEM ");
	System.out.println("TopProblemClasses select subquery :"+query.toString());
	return query.toString();
  }


  private static String checkStatusList(String status)
  {
	// Accepts a comma-separated list of quoted word strings or optionally negative word tokens,
	// e.g. 'Open', 'Cleared' or 1,-2; a null status passes through unchanged.
	if (status != null && !status.matches("\\s*('[\\w ]*'|-?\\w+)(\\s*,\\s*('[\\w ]*'|-?\\w+))*\\s*"))
	  throw new IllegalArgumentException("Invalid status list");
	return status;
  }

  /**
   * Picks a bucket width from the length of the range and returns an SQL expression that maps
   * STARTON to the start of its bucket in epoch seconds.
   */
  private String getTimeslotString(HttpServletRequest request)
  {
	long ftimeL = 0;
	long ttimeL = 0;
	String fTime = request.getParameter("fromTime"); //in client timezone
	String tTime = request.getParameter("toTime"); //in client timezone
	if( (fTime != null) && (tTime != null) )
	{
      String uiTzone = (String) request.getSession().getAttribute("userTimeZone");
      // Returns the machine-time start and end in milliseconds as strings.
      Vector vect = TimeZoneUtil.getCustomStartEndTime(fTime,tTime,uiTzone); //machinetime in msecs
	  ftimeL = Long.parseLong((String) vect.get(0));
	  ttimeL = Long.parseLong((String) vect.get(1));
	}
	else
	{
	  // Without explicit bounds, the range is the table's earliest to latest STARTON.
	  Object[] rs = NbaQueryUtil.executeSelect("select min(STARTON), max(STARTON) from NBA_FE");
	  if (rs == null || rs.length == 0)
		return "STARTON";
	  Object[] values = (Object[]) rs[0];
	  if (values == null || values.length < 2 || values[0] == null || values[1] == null)
		return "STARTON";
	  ftimeL = ((Timestamp)values[0]).getTime(); 
	  ttimeL = ((Timestamp)values[1]).getTime(); 
	}
	request.setAttribute("fromTimeMS",ftimeL);
	request.setAttribute("toTimeMS",ttimeL);
	
	String dbtype = NbaQueryUtil.getDbType();
	long interval = (ttimeL - ftimeL);
	// Example: a 5 hour range is 18000000 ms, which skips the first two branches and lands in the
	// 5 minute branch with plotintvl 300000.
	if (interval <= 3600000) //1 hr, generate plot per min
	{
	  request.setAttribute("plotintvl",60000L);
	  if(dbtype.equals("mysql"))
		return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/1 )*1*100 , '%H%i%s')))";
	  else if (dbtype.equals("mssql"))
	  {
		// Floors the minutes counted from the SQL Server base date, converts them back to a
		// datetime, and counts seconds from the given reference literal.
		return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/1)*1,0))";
	  }
	  else if (dbtype.equals("postgres"))
	  {
		// Floors epoch seconds to a multiple of the bucket size, e.g. 5 minute buckets use
		// floor(epoch/300)*300.
		return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/60))*60))::timestamp)";
	  }
	}
	else if (interval <= 7200000) //2hrs, generate plot per 2min
	{
	  request.setAttribute("plotintvl",120000L);
	  if(dbtype.equals("mysql"))
		return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/2 )*2*100 , '%H%i%s')))";
	  else if (dbtype.equals("mssql"))
	  {
		return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/2)*2,0))";
	  }
	  else if (dbtype.equals("postgres"))
	  {
		return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/120))*120))::timestamp)";
	  }
	}
	else if (interval <= 21600000) //6hrs, generate plot per 5min
	{
	  request.setAttribute("plotintvl",300000L);
	  if(dbtype.equals("mysql"))
		return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/5 )*5*100 , '%H%i%s')))";
	  else if (dbtype.equals("mssql"))
	  {
		return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/5)*5,0))";
	  }
	  else if (dbtype.equals("postgres"))
	  {
		return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/300))*300))::timestamp)";
	  }
	}
	else if (interval <= 43200000) //12hrs, generate plot per 10min
	{
	  request.setAttribute("plotintvl",600000L);
	  if(dbtype.equals("mysql"))
		return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/10 )*10*100 , '%H%i%s')))";
	  else if (dbtype.equals("mssql"))
	  {
		return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/10)*10,0))";
	  }
	  else if (dbtype.equals("postgres"))
	  {
		return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/600))*600))::timestamp)";
	  }
	}
	else if (interval <= 86400000) //24hrs, generate plot per 30min
	{
	  request.setAttribute("plotintvl",1800000L);
	  if(dbtype.equals("mysql"))
		return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/30 )*30*100 , '%H%i%s')))";
	  else if (dbtype.equals("mssql"))
	  {
		return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/30)*30,0))";
	  }
	  else if (dbtype.equals("postgres"))
	  {
		return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/1800))*1800))::timestamp)";
	  }
	}
	else if (interval <= 172800000) //48hrs, generate plot per 1hr
	{
	  request.setAttribute("plotintvl",3600000L);
	  if(dbtype.equals("mysql"))
		return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/1 )*1*10000 , '%H%i%s')))";
	  else if (dbtype.equals("mssql"))
	  {
		return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,STARTON)/1)*1,0))";
	  }
	  else if (dbtype.equals("postgres"))
	  {
		// Adds the floored hour count to midnight of the same day, so buckets never cross
		// midnight.
		return "extract(epoch from date_trunc(text 'day',STARTON) + concat(floor(date_part('hour',STARTON)/1)*1,' hours')::interval)";
	  }
	}
	else if (interval <= 604800000) //168hrs, generate plot per 2hrs
	{
	  request.setAttribute("plotintvl",7200000L);
	  if(dbtype.equals("mysql"))
		return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/2 )*2*10000 , '%H%i%s')))";
	  else if (dbtype.equals("mssql"))
	  {
		return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/2)*2,0))";
	  }
	  else if (dbtype.equals("postgres"))
	  {
		return "extract(epoch from date_trunc(text 'day',STARTON) + concat(floor(date_part('hour',STARTON)/2)*2,' hours')::interval)";
	  }
	}
	else if (interval <= 2592000000L) //720hrs, generate plot per 12hrs
	{
	  request.setAttribute("plotintvl",43200000L);
	  if(dbtype.equals("mysql"))
		return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/12 )*12*10000 , '%H%i%s')))";
	  else if (dbtype.equals("mssql"))
	  {
		return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/12)*12,0))";
	  }
	  else if (dbtype.equals("postgres"))
	  {
		return "extract(epoch from date_trunc(text 'day',STARTON) + concat(floor(date_part('hour',STARTON)/12)*12,' hours')::interval)";
	  }
	}
	else if (interval <= 7776000000L) //2160hrs, generate plot per day
	{
	  request.setAttribute("plotintvl",86400000L);
	  if(dbtype.equals("mysql"))
		return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/24 )*24*10000 , '%H%i%s')))";
	  else if (dbtype.equals("mssql"))
	  {
		return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/24)*24,0))";
	  }
	  else if (dbtype.equals("postgres"))
	  {
		// Truncates to the date, which gives one bucket per calendar day.
		return "extract(epoch from to_char(starton,text 'YYYY-MM-DD')::timestamp)";
	  }
	}
	else //for >3months, default is per day
	{
	  request.setAttribute("plotintvl",86400000L);
	  if(dbtype.equals("mssql"))
      {
		return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/24)*24,0))";
      }
	  else if(dbtype.equals("mysql"))
      {
		return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/24 )*24*10000 , '%H%i%s')))";
      }
	  else if(dbtype.equals("postgres"))
	  {
		return "extract(epoch from to_char(starton,text 'YYYY-MM-DD')::timestamp)";
	  }
	}
 
	return null;
  }

  private void loadCharts(HttpServletRequest request)
  {
	// Returns when no rows were loaded, since clsList is only set when at least one class exists.
	QDProblemClass[] clslist = (QDProblemClass[]) request.getAttribute("clsList");
	if(clslist == null || clslist.length == 0)
	  return;
	// These unboxings assume getTimeslotString stored the time attributes earlier in the same
	// request.
	long ftimeL = ((Long) request.getAttribute("fromTimeMS")).longValue(); //millisec
	long ttimeL = ((Long) request.getAttribute("toTimeMS")).longValue(); //millisec
	long plotintvl = ((Long) request.getAttribute("plotintvl")).longValue(); //millisec
 TimeZone defTz = TimeZone.getDefault();
	for(int i=0; i<clslist.length; i++)
	{
	  QDProblem[] pbmlist = clslist[i].getQDProblemList();
	  if(pbmlist == null || pbmlist.length == 0)
		continue;
	  DefaultPieDataset piedataSet = new DefaultPieDataset();
	  DefaultCategoryDataset bardataset = new DefaultCategoryDataset();
	  // Only the first ten problems in list order go into the pie and bar charts.
	  int loop = (pbmlist.length > 10) ? 10 : pbmlist.length;
	  long totEvents = clslist[i].getEvents();
	  for(int j=0; j<loop; j++)
	  {
		// The display name comes from the i18n catalog, keyed by the problem name with spaces
		// turned into underscores, e.g. Link Down gives Problem.Link_Down.
		String pbmname = I18NCatalog.getInstance().getString(NbaUtil.findAndReplace("Problem."+pbmlist[j].getName(), " ", "_"));
		// Pie slices link to the event list rather than the problem analysis page.
		String eventsurl = (pbmlist[j].getUrl() == null) ? null : pbmlist[j].getUrl().replace("nbaPbmAnalysis","nbaEventList");
		// Each slice key carries its link and its tooltip text, so two problems with the same URL
		// and label would share one slice.
		String piecharturl = eventsurl + "&toolTip=" + pbmname + "-" + pbmlist[j].getEvents();
		piedataSet.setValue(piecharturl, pbmlist[j].getEvents());
		 String barcharturl = pbmlist[j].getUrl() + "&toolTip=" + pbmname + "-" + pbmlist[j].getResources();
		 // Bars use distinct resource counts, and their links keep the analysis page.
		 bardataset.setValue(pbmlist[j].getResources(), barcharturl, "");
		 totEvents -= pbmlist[j].getEvents();
	  }
	  ChartGen cgen = new ChartGen();
	  clslist[i].setPieChart(cgen.getPieChart(piedataSet));
	  clslist[i].setPieColours(cgen.getPieColours());
	  clslist[i].setBarChart(cgen.getBarChart(bardataset));
	  clslist[i].setBarColours(cgen.getBarColours());
      
	  QDTimeLine[] tlines = clslist[i].getQDTimeLineList();
	  if(tlines == null || tlines.length == 0)
		continue;
	  TimeTableXYDataset linedataset = new TimeTableXYDataset();
	  // Starting one interval before the first bucket means that bucket needs no zero padding.
	  long prevTS = tlines[0].getTimeslot() - plotintvl;
	  for(int k=0; k<tlines.length; k++)
	  {
		long currentTS = tlines[k].getTimeslot();
		// fill the gap up to the current timeslot with zero values
	    for( ; (currentTS - prevTS) != plotintvl; prevTS+=plotintvl)
		{
		  // Zero points are placed in the JVM's default time zone, like the reported points below.
		  Millisecond zeroms = new Millisecond(new Date(prevTS+plotintvl),defTz);
		  linedataset.add(zeroms,0.0,"Events");
		  linedataset.add(zeroms,0.0,"Resources");
		  linedataset.add(zeroms,0.0,"Problems");
		}
	    Millisecond ms = new Millisecond(new Date(currentTS));
	    linedataset.add(ms,tlines[k].getEvents(),"Events");
	    linedataset.add(ms,tlines[k].getResources(),"Resources");
	    linedataset.add(ms,tlines[k].getProblems(),"Problems");
		// Remembers this bucket so the next iteration measures its gap from here.
		prevTS = currentTS;
	  }
		// The axis spans the full requested range and is drawn in the user's session time zone,
		// not in machine time.
		clslist[i].setLineChart(cgen.getLineChart(linedataset,ftimeL,ttimeL,(String) request.getSession().getAttribute("userTimeZone")));
	  clslist[i].setLineColours(cgen.getLineColours());
	}
  }

}
