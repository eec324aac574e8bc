/*
 * Struts action for the discard-flows pages, switched by the "task" request parameter: it prepares
 * the configuration form, lists existing discard filters, adds submitted values to filters, or
 * removes values from them. populateConf finds the streams in the selected stream's discard group
 * and parses the session "summary" message to prefill offender, target and interface lists.
 * updateFilter and remove turn each submitted "value (flag)" entry into a LongRange or Ipv6Range
 * and hand the changed filters to FilterCatalog.reinit. Filters are keyed by FilterKey: category 2
 * with the stream id for one stream, or category 3 with stream id -1 for all streams. Results
 * reach the views only as request attributes.
 */
package com.adventnet.nba.client.action;

import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.dstruct.Ipv6Range;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.dstruct.UniRange;
import com.adventnet.nba.meta.Field;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.Filter;
import com.adventnet.nba.meta.FilterCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.meta.Problem;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.meta.StreamSet;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.util.NbaUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no instance fields, so each call works only on its request, the session and the shared
 * catalog singletons.
 */
public class DiscardFlowsAction extends Action
{
    /**
     * Each branch fills request attributes before returning its forward, so the view reads the
     * data that was just prepared. A null or unrecognised task forwards to the configuration view
     * without preparing anything. populateList and remove have no try block, so a runtime
     * exception in them leaves execute through its throws clause.
     */
    public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception
    {
        String task = request.getParameter("task");
        if(task == null)
            return mapping.findForward("loadDiscardFlows");
        if(task.equals("populateConfPage"))
        {
            populateConf(request);
            return mapping.findForward("loadDiscardFlows");
        }
        else if(task.equals("populateListPage"))
        {
            populateList(request);
            return mapping.findForward("loadDiscardFlowsList");
        }
        else if(task.equals("updateFilter"))
        {
            updateFilter(request);
            return mapping.findForward("loadDiscardFlowsMsg");
        }
        else if(task.equals("remove"))
        {
            remove(request);
            return mapping.findForward("loadDiscardFlowsList");
        }
        else
            return mapping.findForward("loadDiscardFlows");
    }

    private void populateConf(HttpServletRequest request)
    {
        // If the discard group cannot be resolved or is empty, no attributes are set at all.
        Stream[] stmlist = getDiscardGroupStreams(request);
        if(stmlist == null || stmlist.length == 0)
            return;
        request.setAttribute("discardGroupStreams", stmlist);
        // The problem list is set before the summary is parsed, so it stays available even when
        // parsing stops early.
        Problem[] pbmlist = ProblemCatalog.getInstance().getList(request.getParameter("basepbm"));
        request.setAttribute("problemList", pbmlist);
        try
        {
            // The session map "summary" is keyed by Integer event id and holds String arrays; only
            // element 0, a message whose segments are separated by "<br>", is read.
            HashMap summarymap = (HashMap)request.getSession().getAttribute("summary");
            if(summarymap == null)
                return;
            // A missing or non-numeric evid throws NumberFormatException here; the catch below
            // prints it, and the stream and problem attributes set above remain.
            Integer evid = new Integer(request.getParameter("evid"));
            String[] summarysplits = (String[])summarymap.get(evid);
            if(summarysplits == null || summarysplits.length == 0)
                return;
            String msg = summarysplits[0];
            if(msg == null)
                return;
            String[] msgsplits = msg.split("<br>");
            for(int i = 0; i < msgsplits.length; i++)
            {
                String split = msgsplits[i];
                if(split.indexOf("[") != -1 && split.indexOf("]") != -1)
                {
                    String sub = split.substring(split.indexOf("[")+1, split.indexOf("]"));
                    // The checks run in this order, so a segment that mentions both "Offender(s)"
                    // and "Target(s)" fills only sipList.
                    if(split.indexOf("Offender(s)") != -1)
                    {
                        String[] ipList = null;
                        // When the segment contains '/', the addresses are read from the LDIST_SIP
                        // column of the aggregate row for this event instead of the bracket text.
                        if(split.indexOf("/") != -1)
                            ipList = getIpStrList(evid, "LDIST_SIP");
                        else
                            ipList = sub.split(", ");
                        request.setAttribute("sipList", ipList);
                    }
                    else if(split.indexOf("Target(s)") != -1)
                    {
                        String[] ipList = null;
                        // Same choice as for offenders, using the LDIST_DIP column.
                        if(split.indexOf("/") != -1)
                            ipList = getIpStrList(evid, "LDIST_DIP");
                        else
                            ipList = sub.split(", ");
                        request.setAttribute("dipList", ipList);
                    }
                    else if(split.indexOf("routed") != -1)
                    {
                        // Interface names come straight from the bracket text, with no table
                        // lookup.
                        request.setAttribute("iintfList", sub.split(", "));
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the stream from the "stream" parameter, reads the value of its DISCARDGROUP
     * parameter, and returns every stream in the DISCARDGROUP set with that value. Any exception,
     * such as a non-numeric id or an NPE from a missing stream or parameter, is printed and gives
     * null, which populateConf treats as nothing to show.
     */
    private Stream[] getDiscardGroupStreams(HttpServletRequest request)
    {
        try
        {
            Integer stmid = new Integer(request.getParameter("stream"));
            Stream stm = (Stream)StreamCatalog.getInstance().getResolvedStream(stmid);
            String discardgroup = (stm.getParameterSet().get("DISCARDGROUP")).getValue();
            StreamSet sset = StreamCatalog.getInstance().getStreamSet("DISCARDGROUP",discardgroup);
            return sset.getList();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private void updateFilter(HttpServletRequest request)
    {
        try
        {
            // selStms is a comma-separated list of stream ids, where -1 stands for all streams.
            String selectedStms = request.getParameter("selStms");
            if(selectedStms == null)
                    return;
            String[] stmidlist = selectedStms.split(",");
            if(stmidlist == null || stmidlist.length == 0)
                return;
            String selFields = request.getParameter("selFields");
            if(selFields == null || selFields.equals(""))
                return;
            // With "or", each selected field gets its own filter. Any other value makes the whole
            // list one filter. For selFields "SIP,DIP", "or" builds two filters, while "and"
            // builds one named "...FIELD: SIP,DIP" whose inner split below covers both fields. A
            // null orAnd throws an NPE, which the catch turns into isSuccess false.
            String orAnd = request.getParameter("orAnd");
            String[] fields = null;
            if(orAnd.equals("or"))
               fields =  selFields.split(",");
            else
                fields = new String []{selFields};
            if(fields == null || fields.length == 0)
                return;
            // Ids for new filters continue from the largest fid stored in the Filter table, or
            // from 0 when there is no row or the value is null. For example, with a stored maximum
            // of 41, two new filters in one request get 42 and 43.
            Object[] frows = NbaQueryUtil.executeSelect("select max(fid) from Filter");
            Object[] fcolumns = frows == null ? null : (Object[])frows[0];
            int fmaxid = fcolumns == null || fcolumns[0] == null ? 0 : ((Integer)fcolumns[0]).intValue();
            FilterCatalog fci = FilterCatalog.getInstance();
            // There is one slot for each stream and field pair. Slots for skipped streams or null
            // fields are never filled and stay null in the array given to reinit.
            Filter[] flist = new Filter[stmidlist.length * fields.length];
            int findex = 0;
            HashMap msgmap = new HashMap();
            for(int i = 0; i < stmidlist.length; i++)
            {
                Integer stmid = new Integer(stmidlist[i]);
                Stream stm = (Stream)StreamCatalog.getInstance().getResolvedStream(stmid);
                // An unknown stream id is skipped, except -1, which has no Stream object and is
                // labelled "All Streams".
                if(stm == null && stmid.intValue() != -1)
                    continue;
                // Category 3 marks the all-streams filter set and 2 a single stream's set,
                // matching the keys that populateList and remove build.
                Integer ctgy = stmid.intValue() == -1 ? new Integer(3) : new Integer(2);
                String stmname = stmid.intValue() == -1 ? "All Streams" : stm.getName();
                for(int j = 0; j < fields.length; j++)
                {
                    if(fields[j] == null)
                        continue;
                    FilterKey fkey = new FilterKey(ctgy, stmid);
                    // The name is the lookup key inside the RuleSet, so submitting again for the
                    // same stream and field extends the existing filter instead of creating a
                    // second one.
                    String fname = "DiscardFlows: "+stmname+": FIELD: "+fields[j];
                    RuleSet rset = (RuleSet)fci.get(fkey);
                    Filter existingF = rset == null ? null : (Filter)rset.get(fname);
                    // Changes are made on the object returned by clone(), and the result reaches
                    // the catalog only through reinit at the end.
                    Filter f = existingF == null ? null : (Filter)existingF.clone();
                    if(f == null)
                    {
                        f = new Filter();
                        fmaxid++;
                        f.setId(fmaxid);
                        f.setName(fname);
                        f.setCtgy(ctgy);
                        f.setFilterKey(fkey);
                        // New filters start in state 1.
                        f.setState(1);
                    }
                    String[] fieldlist = fields[j].split(",");
                    for(int k = 0; k < fieldlist.length; k++)
                    {
                        Field field = FieldCatalog.getInstance().get(fieldlist[k]);
                        // The parameter named after the field holds ", "-separated entries of the
                        // form "value (flag)" or "start  -  end (flag)". A missing parameter
                        // causes an NPE on split, which ends the whole update with isSuccess
                        // false.
                        String values = request.getParameter(fieldlist[k]);
                        String[] valuelist = values.split(", ");
                        String incorValues = null;
                        for(int l = 0; l < valuelist.length; l++)
                        {
                            // valueStr drops the space before the last '(' and flag is the text
                            // inside the parentheses. For example, "10  -  20 (Is not)" gives
                            // valueStr "10  -  20", flag "Is not" and splits {"10", "20"}, so it
                            // is an excluded range. An entry with no '(' makes substring(0, -2)
                            // throw.
                            String valueStr = valuelist[l].substring(0, valuelist[l].lastIndexOf("(")-1);
                            String flag = valuelist[l].substring(valuelist[l].lastIndexOf("(")+1, valuelist[l].lastIndexOf(")"));
                            String[] valueSplits = valueStr.split("  -  ");
                            boolean isRange = valueSplits.length == 2;
                            // A ':' in the first part selects IPv6 handling; anything else goes
                            // through the field's tolong conversion.
                            boolean isIpv6 = valueSplits[0].indexOf(":") != -1;
                            UniRange r = null;
                            if(isIpv6)
                                r = new Ipv6Range();
                            else
                                r = new LongRange();
                            // The flag is compared ignoring case; any flag other than "Is not"
                            // leaves the range inclusive. Both setExcl overloads are set together.
                            if(flag.equalsIgnoreCase("Is not"))
                            {
                                r.setExcl(true);
                                r.setExcl(1);
                            }
                            if(!isRange)
                            {
                                if(isIpv6)
                                {
                                    BigInteger point = NbaUtil.getBigInt(valueSplits[0]);
                                    ((Ipv6Range)r).setPoint(new Ipv6(point));
                                    r.setPointString(valueSplits[0]);
                                    // The range is filled before it is checked. A value that fails
                                    // is appended to incorValues and skipped by continue, so it
                                    // never reaches f.add.
                                    if(point == null || !NbaUtil.isInIpv6Bounds(point))
                                    {
                                        // Rejected values build up comma-joined, e.g. "a" and then
                                        // "a, b".
                                        incorValues = incorValues == null ? valueStr : incorValues+", "+valueStr;
                                        continue;
                                    }
                                }
                                else
                                {
                                    // tolong converts the text according to the field's own type,
                                    // and isValidlong below decides whether the result is usable.
                                    long point = fci.tolong(field, valueSplits[0]);
                                    ((LongRange)r).setPoint(point);
                                    r.setPointString(valueSplits[0]);
                                    if(!LongRange.isValidlong(point))
                                    {
                                        incorValues = incorValues == null ? valueStr : incorValues+", "+valueStr;
                                        continue;
                                    }
                                }
                            }
                            else
                            {
                                if(isIpv6)
                                {
                                    BigInteger start = NbaUtil.getBigInt(valueSplits[0]);
                                    BigInteger end = NbaUtil.getBigInt(valueSplits[1]);
                                    ((Ipv6Range)r).setStart(new Ipv6(start));
                                    ((Ipv6Range)r).setEnd(new Ipv6(end));
                                    r.setStartString(valueSplits[0]);
                                    r.setEndString(valueSplits[1]);
                                    // Both ends of an IPv6 range must parse and lie within IPv6
                                    // bounds, otherwise the whole entry is rejected.
                                    if(start == null || end == null || !NbaUtil.isInIpv6Bounds(start) || !NbaUtil.isInIpv6Bounds(end))
                                    {
                                        incorValues = incorValues == null ? valueStr : incorValues+", "+valueStr;
                                        continue;
                                    }
                                }
                                else
                                {
                                    long start = fci.tolong(field, valueSplits[0]);
                                    long end = fci.tolong(field, valueSplits[1]);
                                    ((LongRange)r).setStart(start);
                                    ((LongRange)r).setEnd(end);
                                    r.setStartString(valueSplits[0]);
                                    r.setEndString(valueSplits[1]);
                                    // Both ends of the range must convert to valid longs,
                                    // otherwise the entry is rejected.
                                    if(!LongRange.isValidlong(start) || !LongRange.isValidlong(end))
                                    {
                                        incorValues = incorValues == null ? valueStr : incorValues+", "+valueStr;
                                        continue;
                                    }
                                }
                            }
                            // Only entries that passed their checks are added, under the field's
                            // id.
                            f.add(field.getId(), r);
                        }
                        // Messages are keyed by the field's name, so a later field with the same
                        // name replaces an earlier message.
                        if(incorValues != null)
                            msgmap.put(field.getName(), incorValues);
                    }
                    // The filter is stored even if some of its values were rejected; the check
                    // below then blocks the whole commit.
                    flist[findex++] = f;
                }
            }
            // A single rejected value cancels every change in this request: the view gets
            // MessageMap, and isSuccess is never set.
            if(msgmap.size() != 0)
            {
                request.setAttribute("MessageMap", msgmap);
                return;
            }
            // All the built filters are pushed to the catalog in one call, and only after every
            // value passed.
            fci.reinit(flist);
            request.setAttribute("isSuccess", java.lang.Boolean.TRUE);
        }
        catch(Exception e)
        {
            // Any exception before reinit leaves the catalog unchanged and reports isSuccess
            // false.
            e.printStackTrace();
            request.setAttribute("isSuccess", java.lang.Boolean.FALSE);
        }
    }

    /**
     * Lists discard filters for the chosen problem. Filters whose size is 0 are skipped, size 1
     * goes to the "any" lists and anything larger to the "all" lists. If a lookup comes back
     * empty, the method returns with problemList set and none of the four map attributes set.
     */
    private void populateList(HttpServletRequest request)
    {
        String basePbm = request.getParameter("basepbm");
        if(basePbm == null)
            return;
        Problem[] pbmlist = ProblemCatalog.getInstance().getList(basePbm);
        request.setAttribute("problemList", pbmlist);
        FilterKey fkey = null;
        HashMap anyFilterMap = new HashMap();
        HashMap allFilterMap = new HashMap();
        HashMap anyFieldMap = new HashMap();
        HashMap allFieldMap = new HashMap();
        // This branch reads only the all-streams set under key -1 and fills only the filter maps;
        // the field maps stay empty and stmlist is not set.
        if(basePbm.equals("All Problems"))
        {
            fkey = new FilterKey(new Integer(3), new Integer(-1));
            RuleSet rset = (RuleSet)FilterCatalog.getInstance().get(fkey);
            if(rset == null || rset.size() == 0)
                return;
            Rule[] rulelist = rset.getList();
            ArrayList anyFilters = new ArrayList();
            ArrayList allFilters = new ArrayList();
            for(int i = 0; i < rulelist.length; i++)
            {
                Filter f = (Filter)rulelist[i];
                if(f.size() == 0)
                    continue;
                if(f.size() == 1)
                    anyFilters.add(f);
                else
                    allFilters.add(f);
            }
            anyFilterMap.put(new Integer(-1), anyFilters);
            allFilterMap.put(new Integer(-1), allFilters);
        }
        else
        {
            StreamCatalog stci = StreamCatalog.getInstance();
            StreamSet sset = stci.getStreamSet("PROBLEM", basePbm);
            if(sset == null)
                return;
            Stream[] stmlist = sset.getList();
            if(stmlist == null || stmlist.length == 0)
                return;
            request.setAttribute("stmlist", stmlist);
            for(int s = 0; s < stmlist.length; s++)
            {
                // Each stream of the problem set is looked up under category 2 with its own id.
                fkey = new FilterKey(new Integer(2), stmlist[s].getId());
                RuleSet rset = (RuleSet)FilterCatalog.getInstance().get(fkey);
                // A stream with no filters gets no entry in any of the four maps.
                if(rset == null || rset.size() == 0)
                    continue;
                Rule[] rulelist = rset.getList();
                ArrayList anyFilters = new ArrayList();
                ArrayList allFilters = new ArrayList();
                ArrayList anyFields = new ArrayList();
                ArrayList allFields = new ArrayList();
                for(int i = 0; i < rulelist.length; i++)
                {
                    Filter f = (Filter)rulelist[i];
                    if(f.size() == 0)
                        continue;
                    if(f.size() == 1)
                    {
                        anyFilters.add(f);
                        // For a size-1 filter, the name of its first field is recorded for
                        // display.
                        Integer fid = f.getFieldList()[0];
                        String fname = FieldCatalog.getInstance().getName(fid);
                        anyFields.add(fname);
                    }
                    else
                    {
                        allFilters.add(f);
                        Integer[] fidlist = f.getFieldList();
                        // A multi-value filter with no field list stays in allFilters but adds no
                        // field names.
                        if(fidlist == null || fidlist.length <= 0)
                            continue;
                        for(int j = 0; j < fidlist.length; j++)
                        {
                            String fname = FieldCatalog.getInstance().getName(fidlist[j]);
                            allFields.add(fname);
                        }
                    }
                }
                // All four maps are keyed by stream id, so the view can match filters and field
                // names per stream.
                anyFilterMap.put(stmlist[s].getId(), anyFilters);
                allFilterMap.put(stmlist[s].getId(), allFilters);
                anyFieldMap.put(stmlist[s].getId(), anyFields);
                allFieldMap.put(stmlist[s].getId(), allFields);
            }

        }
        request.setAttribute("anyFiltersMap", anyFilterMap);
        request.setAttribute("allFiltersMap", allFilterMap);
        request.setAttribute("anyFieldsMap", anyFieldMap);
        request.setAttribute("allFieldsMap", allFieldMap);
    }

    /**
     * Removes the selected values from the selected filters. Stream ids and filter names are
     * expected as ", "-separated lists.
     */
    private void remove(HttpServletRequest request)
    {
        String selStms = request.getParameter("selStms");
        if(selStms == null || selStms.equals(""))
            return;
        String[] stmids = selStms.split(", ");
        if(stmids == null || stmids.length == 0)
            return;
        String selFilters = request.getParameter("selFilters");
        if(selFilters == null || selFilters.equals(""))
            return;
        String[] filternames = selFilters.split(", ");
        if(filternames == null || filternames.length == 0)
            return;
        FilterCatalog fci = FilterCatalog.getInstance();
        FieldCatalog fieldci = FieldCatalog.getInstance();
        ArrayList flist = new ArrayList();
        for(int i = 0; i < stmids.length; i++)
        {
            Integer sid = new Integer(stmids[i]);
            FilterKey fkey = null;
            // Uses the same key scheme as updateFilter: category 3 for -1 and 2 otherwise.
            if(sid.intValue() == -1)
                fkey = new FilterKey(new Integer(3), sid);
            else
                fkey = new FilterKey(new Integer(2), sid);
            RuleSet rset = (RuleSet)fci.get(fkey);
            if(rset == null || rset.size() == 0)
                continue;
            for(int j = 0; j < filternames.length; j++)
            {
                String filtername = filternames[j];
                // The filter returned by the rule set is changed directly, with no clone, before
                // reinit is called.
                Filter filter = (Filter)rset.get(filtername);
                if(filter == null || filter.size() == 0)
                    continue;
                // The parameter names are built from the filter name. For filter "F" and field
                // "SIP", the fields come from "FFields" and the values to remove from
                // "FSIPValues", in the same "value (flag)" format that updateFilter reads.
                String selFields = request.getParameter(filternames[j]+"Fields");
                if(selFields == null || selFields.equals(""))
                    continue;
                String[] fieldnames = selFields.split(", ");
                if(fieldnames == null || fieldnames.length == 0)
                    continue;
                for(int k = 0; k < fieldnames.length; k++)
                {
                    Field field = fieldci.get(fieldnames[k]);
                    String removedValues = request.getParameter(filternames[j]+fieldnames[k]+"Values");
                    if(removedValues == null || removedValues.equals(""))
                        continue;
                    String[] valuelist = removedValues.split(", ");
                    if(valuelist == null || valuelist.length == 0)
                        continue;
                    for(int l = 0; l < valuelist.length; l++)
                    {
                        // Each entry is parsed the same way as in updateFilter, without the bounds
                        // checks or display strings, and the resulting range is passed to
                        // filter.remove for that field's id. A malformed entry throws, and the
                        // exception leaves execute.
                        String valueStr = valuelist[l].substring(0, valuelist[l].lastIndexOf("(")-1);
                        String flag = valuelist[l].substring(valuelist[l].lastIndexOf("(")+1, valuelist[l].lastIndexOf(")"));
                        String[] valueSplits = valueStr.split("  -  ");
                        boolean isRange = valueSplits.length == 2;
                        boolean isIpv6 = valueSplits[0].indexOf(":") != -1;
                        UniRange r = null;
                        if(isIpv6)
                            r = new Ipv6Range();
                        else
                            r = new LongRange();
                        if(flag.equalsIgnoreCase("Is not"))
                        {
                            r.setExcl(true);
                            r.setExcl(1);
                        }
                        if(!isRange)
                        {
                            if(isIpv6)
                            {
                                BigInteger point = NbaUtil.getBigInt(valueSplits[0]);
                                ((Ipv6Range)r).setPoint(new Ipv6(point));
                            }
                            else
                            {
                                long point = fci.tolong(field, valueSplits[0]);
                                ((LongRange)r).setPoint(point);
                            }
                        }
                        else
                        {
                            if(isIpv6)
                            {
                                BigInteger start = NbaUtil.getBigInt(valueSplits[0]);
                                BigInteger end = NbaUtil.getBigInt(valueSplits[1]);
                                ((Ipv6Range)r).setStart(new Ipv6(start));
                                ((Ipv6Range)r).setEnd(new Ipv6(end));
                            }
                            else
                            {
                                long start = fci.tolong(field, valueSplits[0]);
                                long end = fci.tolong(field, valueSplits[1]);
                                ((LongRange)r).setStart(start);
                                ((LongRange)r).setEnd(end);
                            }
                        }
                        filter.remove(field.getId(), r);
                    }
                }
                // A filter is collected once it has a non-empty field list, even if none of its
                // values were removed.
                flist.add(filter);
            }
        }
        // toArray returns Object[], so the items are copied into a Filter[] for reinit; reinit
        // runs even when the list is empty.
        Object[] values = flist.toArray();
        Filter[] filterList = new Filter[values.length];
        System.arraycopy(values, 0, filterList, 0, values.length);
        fci.reinit(filterList);

    }

    /**
     * Reads the given column for the event from NBA_FE_SDAGG and splits the bracketed address list
     * in the first column of the first row. If the result set or that row is empty, it returns
     * null.
     */
    private String[] getIpStrList(Integer evid, String field)
    {
        String query = "SELECT "+field+" from NBA_FE_SDAGG where EVID = "+evid;
        Object[] rs = NbaQueryUtil.executeSelect(query);
        if(rs == null || rs.length == 0)
            return null;
        Object[] values = (Object[])rs[0];
        if(values == null || values.length == 0)
            return null;
        String ipstr = (String)values[0];
        int startindex = ipstr.indexOf("[")+1;
        int endindex = ipstr.indexOf("]") != -1 ? ipstr.indexOf("]") : ipstr.lastIndexOf(",");
        String subIps = ipstr.substring(startindex, endindex);
        return subIps.split(", ");
    }
}
