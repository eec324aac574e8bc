/*
 * Handles the topology-location pages: based on the task parameter it forwards to the
 * configuration page, loads one location's IPv4 and IPv6 ranges into request attributes for the
 * list page, or adds and removes IP entries on that location's filter. Filters are kept in the
 * FilterCatalog under one fixed FilterKey and looked up by location name in its RuleSet. An update
 * parses each submitted entry with getRange, creates a filter with a fresh id from newFilter when
 * none exists, and passes the changed filter to reinit.
 */
package com.adventnet.nba.client.action;

import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.dstruct.Ipv6Range;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.dstruct.Range;
import com.adventnet.nba.dstruct.UniRange;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.Filter;
import com.adventnet.nba.meta.FilterCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.util.NbaUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TopoLocnAction extends Action{
    
    /**
     * Highest id handed out by newFilter in this JVM; it is shared by all instances and only
     * changed under the class lock.
     */
    private static int lastFid = 0;
    
    public TopoLocnAction()
    {
        super();
    }

    public ActionForward execute(ActionMapping mapping , ActionForm form , HttpServletRequest request , HttpServletResponse response)
        throws Exception	    
    {
	String task = request.getParameter("task");
	
	if(task.equals("populateConfPage"))
	    return mapping.findForward("loadTopoLocn");
	
	if(task.equals("populateListPage"))
	{
	    populateList(request);
	    return mapping.findForward("loadTopoLocnList");
	}
	
	if(task.equals("updateFilter"))
	{
	    updateFilter(request);
	    // A removedIP parameter means the edit came from the list page, so the user goes back
	    // there; otherwise they return to the configuration page.
	    return ((request.getParameter("removedIP") == null) ? mapping.findForward("loadTopoLocn") : mapping.findForward("loadTopoLocnList"));
	}

	return mapping.findForward("loadTopoLocn");
    }

    private void updateFilter(HttpServletRequest request)
    {
	try{
	    String locn = request.getParameter("locn"),
		   ips = request.getParameter("IP"),
		   rmdips = request.getParameter("removedIP");
	    // With no location, or with neither IP list, nothing changes and isSuccess is left unset.
	    if(locn == null || (ips == null && rmdips == null))
		return;
	    
	    FilterCatalog fci = FilterCatalog.getInstance();
            FilterKey fkey = new FilterKey(7, new Integer(-1));
	    RuleSet rset = fci.get(fkey);
            Filter f = (rset == null ? null : (Filter)rset.get(locn));
	    if(f == null)
	    {
		// A missing filter is created only when there is something to add, so a removal-only
		// request for an unknown location does nothing.
		if(ips == null || ips.equals(""))
		    return;
		f = newFilter();
		f.setName(locn);
		f.setFilterKey(fkey);
	    }
	    
	    Integer field = FieldCatalog.getInstance().getId("IP"),
		    fieldv6 = FieldCatalog.getInstance().getId("IPV6");	    
	    // Entries in both lists are joined with ", "; an entry containing ':' is treated as IPv6
	    // and any other entry as IPv4.
	    String[] rmdvalues = (rmdips == null || rmdips.equals("") ? null : rmdips.split(", "));
	    int rmdiplength = (rmdvalues == null ? 0 : rmdvalues.length);
	    for(int i = 0; i < rmdiplength; i++)
	    {
		if(rmdvalues[i].indexOf(":") == -1)
		{	
		    LongRange r = (LongRange)getRange(field, rmdvalues[i]);
		    if(r != null)
			f.remove(field, r);
		}
		else
		{
		    Ipv6Range r = (Ipv6Range)getRange(fieldv6, rmdvalues[i]);
		    if(r != null)
			f.remove(fieldv6,r);
		}
	    }
	    // Additions run after removals, so an entry that appears in both lists ends up in the
	    // filter.
	    String[] values = (ips == null || ips.equals("") ? null : ips.split(", "));
	    int iplength = (values == null ? 0 : values.length);
	    for(int i = 0; i < iplength; i++)
	    {
		if(values[i].indexOf(":") == -1)
		{
		    LongRange r = (LongRange)getRange(field, values[i]);
		    if(r != null)
			f.add(field,r);		
		}
		else
		{
		    Ipv6Range r = (Ipv6Range)getRange(fieldv6, values[i]);
		    if(r != null)
			f.add(fieldv6,r);
		}
	    }
	    
	    // This is reached only if every entry parsed; any exception from parsing or from the
	    // catalog skips it and sets isSuccess to FALSE instead.
	    fci.reinit(new Filter[]{f});
	    request.setAttribute("isSuccess", Boolean.TRUE);   	    
	}catch(Exception e){
	    e.printStackTrace();
	    request.setAttribute("isSuccess", Boolean.FALSE);   
	}  
    }
    
    private void populateList(HttpServletRequest request)
    {
	String locn = request.getParameter("locn");
	if(locn == null)
	    return;    
	FilterCatalog fci = FilterCatalog.getInstance();
	FilterKey fkey = new FilterKey(7, new Integer(-1));
	RuleSet rset = fci.get(fkey);
	// When the location or its rule is absent, no attributes are set.
	Rule r = (rset == null ? null : (Rule)rset.get(locn));
	if(r == null)
	    return;
	
	Integer field = FieldCatalog.getInstance().getId("IP"),
		fieldv6 = FieldCatalog.getInstance().getId("IPV6");
	Range[] rlist = r.getRangeList(field),
	    rlistv6 = r.getRangeList(fieldv6);
	
	request.setAttribute("IpRangeList", rlist);
	request.setAttribute("Ipv6RangeList", rlistv6);
	
    }
    
    private UniRange getRange(Integer fid, String ip)
    {
	
	if(fid == null || ip == null)
	    return null;
	    
	com.adventnet.nba.meta.Field field = FieldCatalog.getInstance().get(fid);
	String value = ip.substring(0,ip.lastIndexOf("(")-1);
	String flag  = ip.substring(ip.lastIndexOf("(")+1, ip.lastIndexOf(")"));
	String[] valueSplits = value.split(" - ");
	boolean isRange = valueSplits.length == 2,
		isV6 = (ip.indexOf(":") != -1);	
	    
	FilterCatalog fci = FilterCatalog.getInstance();
	UniRange range = ((isV6) ? new Ipv6Range() : new LongRange());
	
	// Only "Is not", in any letter case, marks exclusion; any other flag leaves the range
	// inclusive.
	if(flag.equalsIgnoreCase("Is not"))
	{	
	    range.setExcl(true);
	    range.setExcl(1);
	}
	if(!isRange)
	    if(!isV6)
	    {
		// IPv4 text becomes a long through the catalog's conversion for the field, while IPv6 text
		// goes through a BigInteger; the original text is also kept on the range.
		long point = fci.tolong(field,valueSplits[0]);  
	        ((LongRange)range).setPoint(point);
		range.setPointString(valueSplits[0]);
	    }    
	    else
	    {
		java.math.BigInteger point = NbaUtil.getBigInt(valueSplits[0]);
		((Ipv6Range)range).setPoint(new Ipv6(point));
		range.setPointString(valueSplits[0]);
	    }
	else
	    if(!isV6)    
	    {
		long start = fci.tolong(field,valueSplits[0]);  
		long end = fci.tolong(field,valueSplits[1]);  
	        ((LongRange)range).setStart(start);
		((LongRange)range).setEnd(end);
		range.setStartString(valueSplits[0]);
		range.setEndString(valueSplits[1]);
	    }    
	    else
	    {
		java.math.BigInteger start = NbaUtil.getBigInt(valueSplits[0]);
		java.math.BigInteger end = NbaUtil.getBigInt(valueSplits[1]);
		((Ipv6Range)range).setStart(new Ipv6(start));
		((Ipv6Range)range).setEnd(new Ipv6(end));
		range.setStartString(valueSplits[0]);
		range.setEndString(valueSplits[1]);
	    }

	return range;	
    }
    
    private Filter newFilter(){
	
	Object[] frows = NbaQueryUtil.executeSelect("select max(fid) from Filter");
	Object[] fcolumns = (frows== null ? null : (Object[])frows[0]);
	// The new id is one past the largest of the existing fids and the ids already handed out here,
	// or 1 when there are none.
	int fmaxid = (fcolumns != null && fcolumns[0] != null ? ((Integer)fcolumns[0]).intValue() : 0);
	int fid;
	synchronized(TopoLocnAction.class)
	{
	    // Taking the larger of the table maximum and lastFid stops two calls from getting the same
	    // id when the first new filter is not yet in the table; for example, a maximum of 12 and a
	    // lastFid of 15 give 16.
	    fid = lastFid = Math.max(fmaxid, lastFid) + 1;
	}

	Filter f = new Filter();
	f.setId(fid);
	f.setCtgy(7);
	f.setState(1);
	
	return f;
    }
}
