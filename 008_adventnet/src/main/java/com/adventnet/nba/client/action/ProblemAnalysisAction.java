/*
 * Builds the Problem Analysis page by counting NBA_FE events per problem, resource and time
 * bucket, grouping the rows into QDProblem objects, and attaching pie and line chart data to each.
 * execute calls loadProblemList before loadCharts, because loadCharts reads the "pbmList",
 * "fromTimeMS", "toTimeMS" and "plotintvl" request attributes that loadProblemList and
 * getTimeslotString set. genSelectQuery asks getTimeslotString for a database-specific SQL
 * expression that rounds STARTON down to a bucket. The bucket's width depends on the length of the
 * requested or stored time range. Each problem and resource gets a drill-down URL to
 * nbaEventList.do that carries the current filters plus its own criteria.
 */
package com.adventnet.nba.client.action;

import com.adventnet.nba.client.chart.ChartGen;
import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.meta.Problem;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProblemAnalysisAction extends Action {

	/**
	 * Loads the Problem Analysis view
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Must run before loadCharts, which reads the attributes set here; when the query returns
		// no rows, pbmList stays unset and loadCharts returns at once.
		loadProblemList(request);
		loadCharts(request);

		return mapping.findForward("loadPbmAnalysis");
	}

	/**
	 * Generates the view dataset
	 */
	private void loadProblemList(HttpServletRequest request) {

		// Receives the bind values that NbaQueryUtil.criteriaWhere adds while building the
		// criteria clause, so the placeholders and values passed to executeSelect stay in step.
		ArrayList params = new ArrayList();
		String query = genSelectQuery(request, params);

		Object[] rs = NbaQueryUtil.executeSelect(query, params.toArray());
		if (rs == null || rs.length == 0) return;

		// Copies the request's filter parameters into every drill-down URL; a missing parameter
		// appears as the text "null" because of string concatenation.
		String urlparams = "period=" + request.getParameter("period") + "&fromTime=" + request.getParameter("fromTime") + "&toTime=" + request.getParameter("toTime") + "&status=" + request.getParameter("status") + "&orAnd=" + request.getParameter("orAnd");

		String critlist = request.getParameter("criteriaList");

		HashMap pbmmap = new HashMap();
		for (int i = 0; i < rs.length; i++) {

			Object[] values = (Object[]) rs[i];
			// Columns follow genSelectQuery's select order: problem id, resource name, time
			// bucket, event count.
			if (values == null || values.length < 4) continue;

			Integer pbmid = (Integer) values[0];
			String rscname = (String) values[1];
			
			// The bucket expressions yield epoch seconds, so they are scaled to milliseconds to
			// match fromTimeMS and plotintvl; e.g. 1700000000 becomes 1700000000000. Postgres
			// returns a Number, and other databases are parsed from text.
			Long timeslot = 0L;
			if (NbaQueryUtil.getDbType().equals("postgres")) {
				timeslot = new Long(((Number) values[2]).longValue() * 1000);
			} else {
				timeslot = new Long((Long.parseLong(values[2].toString())) * 1000);
			}

			long events = Long.parseLong(values[3].toString());

			// The first row for a problem id creates its QDProblem and criteria; later rows with
			// the same id reuse it, so the map holds one entry per problem.
			QDProblem pbm = (QDProblem) pbmmap.get(pbmid);
			if (pbm == null) {
				pbm = new QDProblem();
				pbm.setId(pbmid);

				Problem prbm = ProblemCatalog.getInstance().get(pbmid);
				pbm.setName(prbm.getName());

				String pbmurlcrit = critlist;
				String pbmcrit = "(PROBLEMCLASS='" + prbm.getCls() + "'" + "  and  " + "PROBLEM='" + pbmid + "'" + ")";

				// With no criteriaList, the problem's own term is used. A list without a class
				// term gets it appended using orAnd. A list with a class term but no "PROBLEM="
				// has that class term widened. A list that already names a problem is kept as is.
				// "PROBLEMCLASS=" does not contain "PROBLEM=", so the two checks stay distinct.
				if (pbmurlcrit == null) pbmurlcrit = pbmcrit;
				else {
					if (pbmurlcrit.indexOf("PROBLEMCLASS=") == -1) {
						pbmurlcrit = pbmurlcrit + "   " + request.getParameter("orAnd") + "   " + pbmcrit;
					} else if (pbmurlcrit.indexOf("PROBLEM=") == -1) {
						String oldclscrit = "PROBLEMCLASS='" + prbm.getCls() + "'";
						// Only an exact match of this problem's class term is replaced; e.g.
						// "PROBLEMCLASS='X'" becomes "(PROBLEMCLASS='X'  and  PROBLEM='7')", and
						// any other spelling leaves the list unchanged.
						pbmurlcrit = pbmurlcrit.replace(oldclscrit, pbmcrit);
					}
				}

				String pbmurl = "nbaEventList.do?" + urlparams + "&criteriaList=" + pbmurlcrit;

				pbm.setUrlCriteria(pbmurlcrit);
				pbm.setUrl(pbmurl);
				pbmmap.put(pbmid, pbm);
			}	

			// Built per row, so a resource seen in several time buckets is passed to pbm.add once
			// per bucket.
			QDResource rsc = new QDResource();
			rsc.setName(rscname);

			String rscurlcrit = pbm.getUrlCriteria();
			// Adds a resource filter unless the criteria already restrict by RSCNAME; doubling
			// single quotes keeps a name containing ' inside one SQL string literal.
			if (rscurlcrit.indexOf("RSCNAME=") == -1) {
				rscurlcrit = rscurlcrit + "   and   RSCNAME='" + rscname.replace("'", "''") + "'";
			}
			
			String rscurl = "nbaEventList.do?" + urlparams + "&criteriaList=" + rscurlcrit;

			rsc.setUrlCriteria(rscurlcrit);
			rsc.setUrl(rscurl);
			rsc.setEvents(events);

			pbm.add(rsc);
			// Adds one time-line point per row, with this row's bucket and event count and a
			// resource value of 1.
			pbm.add(new QDTimeLine(timeslot, events, 1L, 0L));
		}

		// HashMap values have no defined order, so the problems reach the page in no particular
		// order.
		Object[] values = pbmmap.values().toArray();
		if (values == null || values.length == 0) return;

		QDProblem[] pbmlist = new QDProblem[values.length];
		// Copies into a typed array because loadCharts casts the attribute to QDProblem[].
		System.arraycopy(values, 0, pbmlist, 0, values.length);

		request.setAttribute("pbmList", pbmlist);
	}

	/**
	 * Generates the select query for view dataset
	 */
	private String genSelectQuery(HttpServletRequest request, ArrayList params) {

		StringBuffer query = new StringBuffer();
		// Besides returning the bucket expression, this call stores fromTimeMS, toTimeMS and
		// plotintvl on the request for loadCharts.
		String timeslotstr = getTimeslotString(request);

		query.append("select PROBLEM as pbm, RSCNAME as rsc, ");	
		query.append(timeslotstr);
		query.append(" as timeslot, count(EVID) as events from NBA_FE");
		query.append(" where STATUS in (");
		String status = request.getParameter("status");
		// Accepts only a comma-separated list of integers or single-quoted strings without quotes
		// or backslashes, e.g. "1, 2" or "'open','closed'". Anything else, or a missing status, is
		// appended as the text null, giving STATUS in (null), which matches no rows.
		if (status != null && !status.matches("\\s*(-?\\d+|'[^'\\\\]*')(\\s*,\\s*(-?\\d+|'[^'\\\\]*'))*\\s*")) status = null;
		query.append(status);
		query.append(")");

		String fTime = request.getParameter("fromTime");
		String tTime = request.getParameter("toTime");
		if (fTime != null && tTime != null) {
			String uiTzone = (String) request.getSession().getAttribute("userTimeZone");
			// Converts the range from the user's session time zone into the machine-time strings
			// that STARTON is compared against.
			String[] stEdTime = TimeZoneUtil.getMachineTimeStr(fTime, tTime, uiTzone);
			query.append(" and "); // AND/OR not reqd
			query.append(" STARTON between '");
			query.append(stEdTime[0]);
			query.append("' and '");
			query.append(stEdTime[1]);
			query.append("'");
		}

		String critlist = request.getParameter("criteriaList");
		if (critlist != null) {

			// Replaces "*" with "+" and "$" with "%" in the criteria text before NbaQueryUtil
			// parses it.
			critlist = critlist.replace("*", "+");
			critlist = critlist.replace("$", "%");

			query.append(" and (");
			query.append(NbaQueryUtil.criteriaWhere(critlist, params));
			query.append(")");
		}

		// MySQL groups by the column aliases and sorts. MSSQL and Postgres repeat the bucket
		// expression in GROUP BY and add no ORDER BY. Other database types get no GROUP BY.
		if (NbaQueryUtil.getDbType().equals("mysql"))				
			query.append(" group by pbm, rsc, timeslot order by pbm, rsc, timeslot");
		else if (NbaQueryUtil.getDbType().equals("mssql") || NbaQueryUtil.getDbType().equals("postgres")) {
			query.append(" group by PROBLEM, RSCNAME, ");
			query.append(timeslotstr);
		}

		System.out.println("TopProblem select query :" + query.toString());

		return query.toString();
	}

	/**
	 * Returns the dataset's interval time slot
	 */
	private String getTimeslotString(HttpServletRequest request) {

		String fTime = request.getParameter("fromTime");
		String tTime = request.getParameter("toTime");
		long ftimeL = 0;
		long ttimeL = 0;
		// Uses the requested range when both ends are given; otherwise it uses the span of all
		// stored events. An empty table returns the raw STARTON column without setting the three
		// attributes.
		if (fTime != null && tTime != null) {
			String uiTzone = (String) request.getSession().getAttribute("userTimeZone");
			Vector vect = TimeZoneUtil.getCustomStartEndTime(fTime, tTime, uiTzone);
			ftimeL = Long.parseLong((String) vect.get(0));
			ttimeL = Long.parseLong((String) vect.get(1));
		} else {
			Object[] rs = NbaQueryUtil.executeSelect("select min(STARTON), max(STARTON) from NBA_FE");
			if (rs == null || rs.length == 0) return "STARTON";

			Object[] values = (Object[])rs[0];
			if (values == null || values[0] == null || values[1] == null) return "STARTON";
			ftimeL = ((java.sql.Timestamp)values[0]).getTime();
			ttimeL = ((java.sql.Timestamp)values[1]).getTime();
		}

		request.setAttribute("fromTimeMS", ftimeL);
		request.setAttribute("toTimeMS", ttimeL);

		String dbtype = NbaQueryUtil.getDbType();
		// Chooses the bucket width from the range length; e.g. 3 hours is 10800000 ms, which fails
		// the 2-hour test but passes the 6-hour test, giving 5-minute buckets and plotintvl
		// 300000. Each branch returns an expression giving the bucket start in epoch seconds.
		long interval = (ttimeL - ftimeL);
		if (interval <= 3600000) {	// 1 hour
			request.setAttribute("plotintvl", 60000L);	// 1 min
			
			if (dbtype.equals("mysql")) return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/1 )*1*100 , '%H%i%s')))";
			else if (dbtype.equals("mssql")) return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/1)*1,0))";
			else if (dbtype.equals("postgres")) return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/60))*60))::timestamp)";
		} else if (interval <= 7200000) {	// 2 hour
			request.setAttribute("plotintvl", 120000L);	// 2 mins

			if (dbtype.equals("mysql")) return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/2 )*2*100 , '%H%i%s')))";
			else if (dbtype.equals("mssql")) return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/2)*2,0))";
			else if (dbtype.equals("postgres")) return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/120))*120))::timestamp)";
		} else if (interval <= 21600000) {	// 6 hour
			request.setAttribute("plotintvl", 300000L); // 5 mins

			if (dbtype.equals("mysql")) return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/5 )*5*100 , '%H%i%s')))";
			else if (dbtype.equals("mssql")) return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/5)*5,0))";
			else if (dbtype.equals("postgres")) return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/300))*300))::timestamp)";
		} else if (interval <= 43200000) {	// 12 hour 
			request.setAttribute("plotintvl", 600000L); // 10 mins

			if (dbtype.equals("mysql")) return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/10 )*10*100 , '%H%i%s')))";
			else if (dbtype.equals("mssql")) return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/10)*10,0))";
			else if (dbtype.equals("postgres")) return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/600))*600))::timestamp)";
		} else if (interval <= 86400000) {	// 24 hour
			request.setAttribute("plotintvl", 1800000L); // 30 mins

			if (dbtype.equals("mysql")) return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/30 )*30*100 , '%H%i%s')))";
			else if (dbtype.equals("mssql")) return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/30)*30,0))";
			else if (dbtype.equals("postgres")) return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/1800))*1800))::timestamp)";
		} else if (interval <= 172800000) {	// 2 days
			request.setAttribute("plotintvl", 3600000L); // 1 hour

			if (dbtype.equals("mysql")) return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/1 )*1*10000 , '%H%i%s')))";
			else if (dbtype.equals("mssql")) return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,STARTON)/1)*1,0))";
			else if (dbtype.equals("postgres")) return "extract(epoch from date_trunc(text 'day',STARTON) + concat(floor(date_part('hour',STARTON)/1)*1,' hours')::interval)";
		} else if (interval <= 604800000) {	// 7 days
			request.setAttribute("plotintvl", 7200000L); // 2 hour

			if (dbtype.equals("mysql")) return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/2 )*2*10000 , '%H%i%s')))";
			else if (dbtype.equals("mssql")) return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/2)*2,0))";
			else if (dbtype.equals("postgres")) return "extract(epoch from date_trunc(text 'day',STARTON) + concat(floor(date_part('hour',STARTON)/2)*2,' hours')::interval)";
		} else if (interval <= 2592000000L) {	// 30 days
			request.setAttribute("plotintvl", 43200000L); // 12 hour

			if (dbtype.equals("mysql")) return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/12 )*12*10000 , '%H%i%s')))";
			else if (dbtype.equals("mssql")) return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/12)*12,0))";
			else if (dbtype.equals("postgres")) return "extract(epoch from date_trunc(text 'day',STARTON) + concat(floor(date_part('hour',STARTON)/12)*12,' hours')::interval)";
		} else if (interval <= 7776000000L) { // 90 days
			request.setAttribute("plotintvl", 86400000L); // 1 day

			if (dbtype.equals("mysql")) return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/24 )*24*10000 , '%H%i%s')))";
			else if (dbtype.equals("mssql")) return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/24)*24,0))";
			else if (dbtype.equals("postgres")) return "extract(epoch from to_char(starton,text 'YYYY-MM-DD')::timestamp)";
		} else {
			request.setAttribute("plotintvl", 86400000L); // 1 day

			if (dbtype.equals("mssql")) return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/24)*24,0))";
			else if (dbtype.equals("mysql")) return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/24 )*24*10000 , '%H%i%s')))";
			else if (dbtype.equals("postgres")) return "extract(epoch from to_char(starton,text 'YYYY-MM-DD')::timestamp)";
		}

		// Reached only when the database type is none of mysql, mssql or postgres.
		return null;
	}

	/**
	 * Generates the data for the charts
	 */
	private void loadCharts(HttpServletRequest request) {

		QDProblem[] pbmlist = (QDProblem[]) request.getAttribute("pbmList");
		if (pbmlist == null || pbmlist.length == 0) return;
		
		long ftimeL = ((Long) request.getAttribute("fromTimeMS")).longValue();
		long ttimeL = ((Long) request.getAttribute("toTimeMS")).longValue();
		long plotintvl = ((Long)request.getAttribute("plotintvl")).longValue();

		for (int i = 0; i < pbmlist.length; i++) {

			QDResource[] rsclist = pbmlist[i].getQDResourceList();
			if (rsclist == null || rsclist.length == 0) continue;

			org.jfree.data.general.DefaultPieDataset piedataSet = new org.jfree.data.general.DefaultPieDataset();
			// The pie shows at most the first 10 resources in the order getQDResourceList returns
			// them.
			int loop = rsclist.length > 10 ? 10 : rsclist.length;
			long totEvents = pbmlist[i].getEvents();
			for (int j = 0; j < loop; j++) {
				// The slice key holds both the drill-down link and a toolTip label of the form
				// name-count, e.g. "...&toolTip=eth0-42".
				String charturl = rsclist[j].getUrl() + "&toolTip=" + rsclist[j].getName() + "-" + rsclist[j].getEvents();
				piedataSet.setValue(charturl, rsclist[j].getEvents());
				totEvents = totEvents - rsclist[j].getEvents();
			}

			ChartGen cgen = new ChartGen();

			// Colours are read right after the matching chart call on the same ChartGen.
			pbmlist[i].setPieChart(cgen.getPieChart(piedataSet));
			pbmlist[i].setPieColours(cgen.getPieColours());
			QDTimeLine[] tlines = pbmlist[i].getQDTimeLineList();
			if (tlines == null || tlines.length == 0) continue;

			org.jfree.data.time.TimeTableXYDataset linedataset = new org.jfree.data.time.TimeTableXYDataset();
			// Starting one interval before the first bucket means the first point needs no zero
			// filler.
			long prevTS = tlines[0].getTimeslot() - plotintvl;
			for (int k = 0; k < tlines.length; k++) {
				long currentTS = tlines[k].getTimeslot();
				// fill gaps between time slots with zero values
				while (currentTS - prevTS != plotintvl) {
					org.jfree.data.time.Millisecond zeroms = new org.jfree.data.time.Millisecond(new java.util.Date(prevTS + plotintvl));
					linedataset.add(zeroms, 0.0, "Events");
					linedataset.add(zeroms, 0.0, "Resources");
					prevTS += plotintvl;
				}
				org.jfree.data.time.Millisecond ms = new org.jfree.data.time.Millisecond(new java.util.Date(currentTS));
				linedataset.add(ms, tlines[k].getEvents(), "Events");
				linedataset.add(ms, tlines[k].getResources(), "Resources");
				prevTS = currentTS;
			}

			pbmlist[i].setLineChart(cgen.getLineChart(linedataset, ftimeL, ttimeL, (String)request.getSession().getAttribute("userTimeZone")));
			pbmlist[i].setLineColours(cgen.getLineColours());
		}
	}
}
