/*
 * Builds a per-resource event analysis page from the NBA_FE table. execute calls loadResourceList
 * and then loadCharts, and forwards to "loadRscAnalysis". loadResourceList runs the grouped count
 * query from genSelectQuery, which calls getTimeslotString to choose a time bucket and to store
 * fromTimeMS, toTimeMS and plotintvl on the request. The rows become QDResource objects with
 * drill-down URLs, stored as "rscList". loadCharts reads those request attributes back, so it
 * depends on running after loadResourceList, and it adds a pie chart and a line chart to each
 * resource.
 */
package com.adventnet.nba.client.action;

import com.adventnet.nba.client.chart.ChartGen;
import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.meta.I18NCatalog;
import com.adventnet.nba.meta.Problem;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.util.NbaUtil;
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
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeTableXYDataset;

public class ResourceAnalysisAction extends Action {
    public ActionForward execute(
            ActionMapping mapping,
            ActionForm  form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The order matters because loadCharts only reads request attributes that this call and
        // its query building set.
        loadResourceList(request);
        loadCharts(request);
        return mapping.findForward("loadRscAnalysis");
    }
    private void loadResourceList(HttpServletRequest request) {
        ArrayList params = new ArrayList();
        // genSelectQuery fills params through NbaQueryUtil.criteriaWhere, and the values are
        // passed alongside the query text as its arguments.
        String query = genSelectQuery(request, params);
        Object[] rs = NbaQueryUtil.executeSelect(query, params.toArray());
        if (rs == null || rs.length == 0) {
            return;
        }
        // These filter parameters are copied into every drill-down link; a parameter that is
        // missing is added as the text "null".
        String urlparams = "period="+request.getParameter("period")
            +"&fromTime="+request.getParameter("fromTime")
            +"&toTime="+request.getParameter("toTime")
            +"&status="+request.getParameter("status")
            +"&orAnd="+request.getParameter("orAnd");
        String critlist = request.getParameter("criteriaList");
        HashMap rscmap = new HashMap();
        for (int i=0; i<rs.length; i++) {
            Object []values = (Object [])rs[i];
            // Each row must hold resource name, problem id, time bucket in epoch seconds and event
            // count, in that order, or it is skipped.
            if (values == null || values.length < 4) {
                continue;
            }
            String rscname = (String)values[0];
            Integer pbmid = (Integer)values[1];
            Long timeslot =0L;
            // The bucket is converted from seconds to milliseconds, e.g. 1700000000 becomes
            // 1700000000000; postgres returns a Number, while other databases are read through its
            // string form.
            if (NbaQueryUtil.getDbType().equals("postgres")) {
                timeslot =new Long(((Number)values[2]).longValue()*1000);
            } else {
                timeslot = new Long(Long.parseLong(values[2].toString())*1000);
            }
            long events = Long.parseLong(values[3].toString());
            // The first row for a resource name creates its QDResource and URL criteria, and later
            // rows for that name reuse the same object.
            QDResource rsc = (QDResource)rscmap.get(rscname);
            if (rsc == null) {
                rsc = new QDResource();
                rsc.setName(rscname);
                String rscurlcrit = critlist;
                // Single quotes are doubled so the name stays one SQL string literal, e.g. O'Hara
                // becomes RSCNAME='O''Hara'.
                String rsccrit = "RSCNAME='"+rscname.replace("'", "''")+"'";
                // With no incoming criteria the resource clause stands alone; if the criteria lack
                // an RSCNAME condition it is joined with the orAnd parameter; if they already have
                // one they are kept unchanged.
                if (rscurlcrit == null) {
                    rscurlcrit = rsccrit;
                } else if (rscurlcrit.indexOf("RSCNAME=") == -1) {
                    rscurlcrit = rscurlcrit+"   "+request.getParameter("orAnd")+"   "+rsccrit;
                }
                String rscurl = "nbaEventList.do?"+urlparams+"&criteriaList="+rscurlcrit;
                rsc.setUrlCriteria(rscurlcrit);
                rsc.setUrl(rscurl);
                rscmap.put(rscname, rsc);
            }
            
            // Each row yields a new QDProblem and a new timeline point, even when the same problem
            // appears in several time buckets.
            QDProblem pbm = new QDProblem();
            pbm.setId(pbmid);
            Problem prbm = ProblemCatalog.getInstance().get(pbmid);
            pbm.setName(prbm.getName());
            String pbmurlcrit = rsc.getUrlCriteria();
            // The problem link starts from the resource criteria. If it has no PROBLEMCLASS
            // condition, the class-and-problem clause is appended. If it has a class condition but
            // no PROBLEM= condition, the clause for this problem's class is widened: for class X
            // and id 5, PROBLEMCLASS='X' becomes (PROBLEMCLASS='X'  and  PROBLEM='5'). A condition
            // on a different class is left unchanged.
            String pbmcrit = "(PROBLEMCLASS='"+prbm.getCls()+"'  and  PROBLEM='"+pbmid+"')";
            if (pbmurlcrit.indexOf("PROBLEMCLASS=") == -1) {
                pbmurlcrit = pbmurlcrit+"   "+request.getParameter("orAnd")+"   "+pbmcrit;
            } else if (pbmurlcrit.indexOf("PROBLEM=") == -1) {
                String oldclscrit = "PROBLEMCLASS='"+prbm.getCls()+"'";
                pbmurlcrit = pbmurlcrit.replace(oldclscrit, pbmcrit);
            }
            String pbmurl = "nbaEventList.do?"+urlparams+"&criteriaList="+pbmurlcrit;
            pbm.setUrlCriteria(pbmurlcrit);
            pbm.setUrl(pbmurl);
            pbm.setEvents(events);
            rsc.add(pbm);
            rsc.add(new QDTimeLine(timeslot,events,0L,1L));
        }
        Object [] values = rscmap.values().toArray();
        if (values == null || values.length == 0) {
            return;
        }
        // The map values are copied into a typed array for the page; HashMap gives no fixed order,
        // so the resources are not sorted.
        QDResource [] rsclist = new QDResource[values.length];
        System.arraycopy(values,0,rsclist,0,values.length);
        request.setAttribute("rscList", rsclist);
    }
    
    /**
     * Builds a query that counts EVID per resource, problem and time bucket, filtered by status,
     * time range and optional criteria. Values from criteriaWhere are added to params.
     */
    private String genSelectQuery(HttpServletRequest request, ArrayList params) {
        StringBuffer query = new StringBuffer();
        String timeslotstr = getTimeslotString(request);
        query.append("select RSCNAME as rsc, PROBLEM as pbm, ");
        query.append(timeslotstr);
        query.append(" as timeslot, count(EVID) as events from NBA_FE");
        query.append(" where STATUS in (");
        String status = request.getParameter("status");
        // Only a comma-separated list of integers or single-quoted word strings is accepted, e.g.
        // "1, 2,'open'". Anything else becomes null, and STATUS in (null) matches no rows.
        if (status == null || !status.matches("\\s*(\\d+|'\\w*')(\\s*,\\s*(\\d+|'\\w*'))*\\s*")) {
            status = "null";
        }
        query.append(status);
        query.append(")");
        String fTime = request.getParameter("fromTime");
        String tTime = request.getParameter("toTime");
        if( fTime != null && tTime != null) {
            // Logic to handle the Time Zone
            String uiTzone = (String)request.getSession().getAttribute("userTimeZone");
            // The user's session time zone is used to turn the from/to parameters into the two
            // bound strings used for STARTON.
            String[] stEdTime =  TimeZoneUtil.getMachineTimeStr(fTime, tTime, uiTzone);
            query.append ( " and ");
            query.append(" STARTON between '");
            query.append(stEdTime[0]);
            query.append("' and '");
            query.append(stEdTime[1]);
            query.append("'");
        }
        String critlist = request.getParameter("criteriaList");
        if (critlist != null) {
            // '*' and '$' in the criteria are changed to '+' and '%' before criteriaWhere parses
            // them.
            critlist = critlist.replace("*","+");
            critlist = critlist.replace("$","%");
            query.append(" and (");
            query.append(NbaQueryUtil.criteriaWhere(critlist, params));
            query.append(")");
        }
        // mysql groups and orders by the select aliases; mssql and postgres repeat the full bucket
        // expression in GROUP BY; any other database type gets no grouping clause.
        if (NbaQueryUtil.getDbType().equals("mysql")) {
            query.append(" group by rsc, pbm, timeslot order by rsc, pbm, timeslot");
        } else if (NbaQueryUtil.getDbType().equals("mssql") || NbaQueryUtil.getDbType().equals("postgres")) {
            query.append(" group by RSCNAME, PROBLEM, ");
            query.append(timeslotstr);
        }
        System.out.println("TopResource select query :"+query.toString());
        return query.toString();
    }
    
    /**
     * Returns an SQL expression that rounds STARTON down to a bucket in epoch seconds, with the
     * bucket width chosen from the range length. The ranges are: up to 1h → 1 min, 2h → 2 min, 6h
     * → 5 min, 12h → 10 min, 24h → 30 min, 2 days → 1 h, 7 days → 2 h, 30 days → 12 h, longer → 24
     * h. For example, a 3-hour range (10,800,000 ms) gives plotintvl 300000.
     */
    private String getTimeslotString(HttpServletRequest request){
        String fTime = request.getParameter("fromTime");
        String tTime = request.getParameter("toTime");
        long ftimeL = 0, ttimeL=0;
        if( fTime != null && tTime != null) {
            String uiTzone = (String)request.getSession().getAttribute("userTimeZone");
            Vector vect = TimeZoneUtil.getCustomStartEndTime(fTime, tTime, uiTzone);
            // The vector holds the start and end as millisecond strings, which are parsed here.
            ftimeL = Long.parseLong((String)vect.get(0));
            ttimeL = Long.parseLong((String)vect.get(1));
        } else {
            // Without from/to parameters, the range is the earliest to the latest STARTON in the
            // whole table.
            Object[] rs=NbaQueryUtil.executeSelect("select min(STARTON), max(STARTON) from NBA_FE");
            if (rs == null || rs.length == 0) {
                // An empty table returns the raw column without bucketing, and none of the three
                // request attributes are set.
                return "STARTON";
            }
            Object []values = (Object [])rs[0];
            if (values == null || values[0] == null || values[1] == null) {
                return "STARTON";
            }
            ftimeL = ((Timestamp)values[0]).getTime();
            ttimeL = ((Timestamp)values[1]).getTime();
        }
        request.setAttribute("fromTimeMS", ftimeL);
        request.setAttribute("toTimeMS", ttimeL);
        String dbtype = NbaQueryUtil.getDbType();
        long interval = ttimeL-ftimeL;
        if (interval <= 3600000) {
            /** The time interval <= 1hr */
            request.setAttribute("plotintvl", 60000L); /** one minute */
            if (dbtype.equals("mysql")) {
                // The mysql form rebuilds the time with minutes floored to the bucket, e.g. 10:37
                // with /5 gives 10:35:00, then takes unix_timestamp of it.
                return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/1 )*1*100 , '%H%i%s')))";
            } else if (dbtype.equals("mssql")) {
                // The mssql form counts whole minutes from base date 0, floors them to the bucket,
                // adds them back, and counts seconds from the fixed reference timestamp written in
                // the string.
                return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/1)*1,0))";
            } else if (dbtype.equals("postgres")) {
                // The postgres form floors epoch seconds to the bucket length in seconds, here 60.
                return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/60))*60))::timestamp)";
            }
        } else if (interval <= 7200000) {
            /** The time interval <= 2hrs */
            request.setAttribute("plotintvl", 120000L); /** two minutes */
            if (dbtype.equals("mysql")) {
                return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/2 )*2*100 , '%H%i%s')))";
            } else if (dbtype.equals("mssql")) {
                return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/2)*2,0))";
            } else if (dbtype.equals("postgres")) {
                return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/120))*120))::timestamp)";
            }
        } else if (interval <= 21600000) {
            /** The time interval <= 6hrs */
            request.setAttribute("plotintvl", 300000L); /** five minutes */
            if (dbtype.equals("mysql")) {
                return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/5 )*5*100 , '%H%i%s')))";
            } else if (dbtype.equals("mssql")) {
                return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/5)*5,0))";
            } else if (dbtype.equals("postgres")) {
                return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/300))*300))::timestamp)";
            }
        } else if (interval <= 43200000) {
            /** The time interval <= 12hrs */
            request.setAttribute("plotintvl", 600000L); /** ten minutes */
            if (dbtype.equals("mysql")) {
                return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/10 )*10*100 , '%H%i%s')))";
            } else if (dbtype.equals("mssql")) {
                return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/10)*10,0))";
            } else if (dbtype.equals("postgres")) {
                return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/600))*600))::timestamp)";
            }
        } else if (interval <= 86400000) {
            /** The time interval <= 24hrs */
            request.setAttribute("plotintvl", 1800000L); /** 30 minutes */
            if (dbtype.equals("mysql")) {
                return "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/30 )*30*100 , '%H%i%s')))";
            } else if (dbtype.equals("mssql")) {
                return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(minute,(datediff(minute,0,STARTON)/30)*30,0))";
            } else if (dbtype.equals("postgres")) {
                return "extract(epoch from to_timestamp(((Floor(extract(epoch from STARTON)/1800))*1800))::timestamp)";
            }
        } else if (interval <= 172800000) {
            /** The time interval <= 2days */
            request.setAttribute("plotintvl", 3600000L); /** 1 hour */
            if (dbtype.equals("mysql")) {
                // From here on the buckets are in hours, so minutes and seconds are dropped and
                // the hour is floored to the bucket size.
                return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/1 )*1*10000 , '%H%i%s')))";
            } else if (dbtype.equals("mssql")) {
                return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,STARTON)/1)*1,0))";
            } else if (dbtype.equals("postgres")) {
                return "extract(epoch from date_trunc(text 'day',STARTON) + concat(floor(date_part('hour',STARTON)/1)*1,' hours')::interval)";
            }
        } else if (interval <= 604800000) {
            /** The time interval <= 7days */
            request.setAttribute("plotintvl", 7200000L); /** 2 hours */
            if (dbtype.equals("mysql")) {
                return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/2 )*2*10000 , '%H%i%s')))";
            } else if (dbtype.equals("mssql")) {
                return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/2)*2,0))";
            } else if (dbtype.equals("postgres")) {
                return "extract(epoch from date_trunc(text 'day',STARTON) + concat(floor(date_part('hour',STARTON)/2)*2,' hours')::interval)";
            }
        } else if (interval <= 2592000000L) {
            /** The time interval <= 30days */
            request.setAttribute("plotintvl", 43200000L); /** 12 hours */
            if (dbtype.equals("mysql")) {
                return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/12 )*12*10000 , '%H%i%s')))";
            } else if (dbtype.equals("mssql")) {
                return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/12)*12,0))";
            } else if (dbtype.equals("postgres")) {
                return "extract(epoch from date_trunc(text 'day',STARTON) + concat(floor(date_part('hour',STARTON)/12)*12,' hours')::interval)";
            }
        } else if (interval <= 7776000000L) {
            /** The time interval <= 90days */
            request.setAttribute("plotintvl", 86400000L); /** 24 hours */
            if (dbtype.equals("mysql")) {
                return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/24 )*24*10000 , '%H%i%s')))";
            } else if (dbtype.equals("mssql")) {
                return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/24)*24,0))";
            } else if (dbtype.equals("postgres")) {
                // For 30 days or longer, postgres truncates STARTON to its calendar date, which
                // gives a one-day bucket.
                return "extract(epoch from to_char(starton,text 'YYYY-MM-DD')::timestamp)";
            }
        } else {
            /** The time interval > 90days */
            request.setAttribute("plotintvl", 86400000L); /** 24 hours */
            if (dbtype.equals("mssql")) {
                return "datediff(ss,'1970-01-01 05:30:00.0',dateadd(hour,(datediff(hour,0,starton)/24)*24,0))";
            } else if (dbtype.equals("mysql")) {
                return "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/24 )*24*10000 , '%H%i%s')))";
            } else if (dbtype.equals("postgres")) {
                return "extract(epoch from to_char(starton,text 'YYYY-MM-DD')::timestamp)";
            }
        }
        // This is reached only when the database type matches none of mysql, mssql or postgres.
        return null;
    }
    
    private void loadCharts(HttpServletRequest request) {
        // RGB triples handed to ChartGen for the line chart series colours.
        int [][]linecols = {{0,0,255},{255,0,0},{0,255,0},{255,255,0},{255,0,204},{0,51,51},{102,0,102},{0,102,255},{102,51,0},{255,153,0},{255,153,135}};
        QDResource []rsclist = (QDResource [])request.getAttribute("rscList");
        if (rsclist == null || rsclist.length == 0) {
            return;
        }
        // These values were stored by getTimeslotString while loadResourceList built the query.
        long ftimeL = (Long)request.getAttribute("fromTimeMS");
        long ttimeL = (Long)request.getAttribute("toTimeMS");
        long plotintvl = (Long)request.getAttribute("plotintvl");
        for (int i=0; i<rsclist.length; i++) {
            QDProblem []pbmlist = rsclist[i].getQDProblemList();
            if (pbmlist == null || pbmlist.length == 0) {
                continue;
            }
            DefaultPieDataset piedataSet = new DefaultPieDataset();
            // The pie shows at most the first 10 problems of a resource.
            int loop = pbmlist.length>10?10:pbmlist.length;
            long totEvents = rsclist[i].getEvents();
            for (int j=0; j<loop; j++) {
                // Each slice key is the drill-down URL plus a tooltip. The tooltip is the I18N
                // text for "Problem." plus the problem name with spaces replaced by underscores,
                // e.g. "Problem.A B" becomes "Problem.A_B", followed by "-" and the event count.
                // Slices with the same key share one entry in DefaultPieDataset.
                String charturl = pbmlist[j].getUrl()+"&toolTip="+I18NCatalog.getInstance().getString(NbaUtil.findAndReplace("Problem."+pbmlist[j].getName()," ","_"))+"-"+pbmlist[j].getEvents();
                piedataSet.setValue(charturl, pbmlist[j].getEvents());
                totEvents -= pbmlist[j].getEvents();
            }
            // One ChartGen per resource produces both the pie and line charts and their colour
            // lists.
            ChartGen cgen = new ChartGen();
            rsclist[i].setPieChart(cgen.getPieChart(piedataSet));
            rsclist[i].setPieColours(cgen.getPieColours());
            QDTimeLine []tlines = rsclist[i].getQDTimeLineList();
            if (tlines == null || tlines.length == 0) {
                continue;
            }
            TimeTableXYDataset linedataset = new TimeTableXYDataset();
            // Starting one interval before the first bucket means the first point needs no
            // filling.
            long prevTS = tlines[0].getTimeslot()-plotintvl;
            for (int k=0; k<tlines.length; k++) {
                long currentTS = tlines[k].getTimeslot();
                // Fill missing timeslots with zero values
                while ((currentTS-prevTS) != plotintvl) {
                    Millisecond zeroms = new Millisecond(new Date(prevTS+plotintvl));
                    linedataset.add(zeroms, 0D, "Events");
                    linedataset.add(zeroms, 0D, "Problems");
                    prevTS += plotintvl;
                }
                Millisecond ms = new Millisecond(new Date(currentTS));
                linedataset.add(ms, tlines[k].getEvents(), "Events");
                linedataset.add(ms, tlines[k].getProblems(), "Problems");
                prevTS = currentTS;
            }
            cgen.setLineColours(linecols);
            // The line chart spans the whole selected range from fromTimeMS to toTimeMS, not just
            // the buckets that have data, and it is shown in the user's session time zone.
            rsclist[i].setLineChart(cgen.getLineChart(linedataset, ftimeL, ttimeL, (String)request.getSession().getAttribute("userTimeZone")));
            rsclist[i].setLineColours(cgen.getLineColours());
        }
    }
}
