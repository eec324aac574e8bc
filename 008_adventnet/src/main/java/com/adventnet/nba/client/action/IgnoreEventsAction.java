/*
 * Struts action behind the ignore-events pages, where the "task" request parameter picks one of
 * four operations. Two operations only fill request attributes for a page: the streams sharing the
 * selected stream's IGNOREGROUP value plus the problems of a base problem, or each stream's
 * category-1 filters. The other two change filters held by FilterCatalog. updateFilter builds or
 * extends one filter per selected stream and problem, and remove strips resource values from named
 * filters. Both pass their changed filters to FilterCatalog.reinit in one call.
 */
package com.adventnet.nba.client.action;

import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.dstruct.LongRange;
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
import com.adventnet.nba.rules.RuleSet;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IgnoreEventsAction extends Action
{
	public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception
	{
		String task = request.getParameter("task");
		if(task.equals("populateConfPage"))
		{
			populateConf(request);
			return (mapping.findForward("loadIgnoreEvents"));
		}
		else if(task.equals("populateListPage"))
		{
			populateList(request);
			return mapping.findForward("loadIgnoreEventsList");
		}
		else if(task.equals("updateFilter"))
		{
			updateFilter(request);
			return mapping.findForward("loadIgnoreEvents");
		}
                else if(task.equals("remove"))
                {
                        remove(request);
                        return (mapping.findForward("loadIgnoreEventsList"));
                }
		// Any task value other than the four above falls through to the configuration page without
		// running an operation.
		return mapping.findForward("loadIgnoreEvents");
	}
	

	/**
	 * When no group streams are found, it returns before setting any attribute, so problemList is
	 * absent as well.
	 */
	private void populateConf(HttpServletRequest request)
	{
		Stream []stmlist = getIgnoreGroupStreams(request);
		if(stmlist == null || stmlist.length == 0)
		{
			return;
		}
		request.setAttribute("ignoreGroupStreams",stmlist);
		Problem[] pbmlist = (ProblemCatalog.getInstance()).getList(request.getParameter("basepbm"));
		request.setAttribute("problemList",pbmlist);
		return;
	}
	
	/**
	 * Resolves the stream named by the "stream" parameter and reads its IGNOREGROUP parameter
	 * value, then returns the stream set registered under that group and value. Any exception
	 * along the way, such as a non-numeric id or a missing stream, is printed and yields null.
	 */
	private Stream[] getIgnoreGroupStreams(HttpServletRequest request)
	{
		try
		{
			Integer stmid = new Integer(request.getParameter("stream"));
			Stream stm = (StreamCatalog.getInstance()).getResolvedStream(stmid);
			String ignoregroup = (stm.getParameterSet()).get("IGNOREGROUP").getValue();
			StreamSet sset = (StreamCatalog.getInstance()).getStreamSet("IGNOREGROUP",ignoregroup);
			return sset.getList();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * selStms and selPbms are comma-separated id lists. Each pair of stream and problem adds at
	 * most one filter to flist, which is sized for every pair, so 2 streams by 3 problems give 6
	 * slots. Pairs that are skipped leave null slots at the end of the array, and reinit receives
	 * those too.
	 */
	private void updateFilter(HttpServletRequest request)
	{
		try
		{
			
			String selectedStms = request.getParameter("selStms");
			if(selectedStms == null)
			{
				return;
			}
			String[] stmidlist = selectedStms.split(",");
			if(stmidlist == null||stmidlist.length == 0)
			{
				return;
			}
			String selectedPbms = request.getParameter("selPbms");
			if(selectedPbms == null)
			{
				return;
			}
			String[] pbmidlist = selectedPbms.split(",");
			if(pbmidlist == null||pbmidlist.length == 0)
			{
				return;
			}
			// New filters take ids after the highest fid in the Filter table, or after 0 if no
			// value comes back: with a maximum of 41 the first new filter gets 42, the next 43.
			Object []frows =  NbaQueryUtil.executeSelect("select max(fid) from Filter"); 
			Object[] fcolumns = (frows == null)?null:(Object[])frows[0];
			int fmaxid = (fcolumns==null ||fcolumns[0]==null)? 0:((Integer)fcolumns[0]).intValue();
			FilterCatalog fci = FilterCatalog.getInstance();
			Field rsrcF = (FieldCatalog.getInstance()).get("RESOURCE");
			Field pbmF = (FieldCatalog.getInstance()).get("PROBLEM");
			Filter[] flist = new Filter[stmidlist.length*pbmidlist.length];
			int findex =0;
			for(int i=0;i<stmidlist.length;i++)
			{
				Integer stmid = new Integer(stmidlist[i]);
				Stream stm = (StreamCatalog.getInstance()).getResolvedStream(stmid);
				if(stm == null)
				{
					continue;
				}
				// The resource chosen for each stream comes in "resource<streamid>", and a stream
				// without it gets no filters. The value "-1" stands for no specific resource.
				String rsrc = request.getParameter("resource"+stmid);
				if(rsrc == null)
				{
					continue;
				}
				// Category 1 plus the stream id is the same key that populateList and remove use
				// to look these filters up.
				FilterKey fkey = new FilterKey(new Integer(1),stm.getId());
				RuleSet rset = fci.get(fkey);
				for(int j=0;j<pbmidlist.length;j++)
				{
					Integer pbmid = new Integer(pbmidlist[j]);
					Problem pbm = (ProblemCatalog.getInstance()).get(pbmid);
					if(pbm == null)
					{
						continue;
					}
					// The name is the lookup key within the stream's rule set and records whether
					// a resource is included. An existing filter with this name is therefore
					// reused and extended rather than duplicated.
					String fname = null;
					if(rsrc.equals("-1"))
					{
						fname = "IgnoreEvents: "+stm.getName()+": FIELD: PROBLEM: "+pbm.getName();
					}
					else
					{
						fname = "IgnoreEvents: "+stm.getName()+": FIELD: RESOURCE: PROBLEM: "+pbm.getName();
					}
					Filter f = (rset==null)?null:(Filter)rset.get(fname);
					if(f==null)
					{
						f = new Filter();
						f.setId(++fmaxid);
						f.setName(fname);
						f.setCtgy(1);
						f.setFilterKey(fkey);
						f.setState(1);
					}
					// Resource and problem become single-point long ranges through
					// FilterCatalog.tolong, each keeping its original text as the point string.
					long rsrcl = fci.tolong(rsrcF,rsrc);
					LongRange rsrcR = new LongRange(rsrcl);
					rsrcR.setPointString(rsrc);
					long pbml = fci.tolong(pbmF,pbm.getName());
					LongRange pbmR = new LongRange(pbml);
					pbmR.setPointString(pbm.getName());
					// A filter that already holds this resource is left out of flist for this
					// pair.
					if(f.containsRange(rsrcF.getId(),rsrcR))
					{
						continue;
					}
					// With "-1" only the problem range is added, which matches the name that omits
					// RESOURCE.
					if(!rsrc.equals("-1"))
					{
						f.add(rsrcF.getId(),rsrcR);
					}
					f.add(pbmF.getId(),pbmR);
					flist[findex++] = f;
				}
			}
			// All collected filters are reinitialised together; any exception before or during
			// this sets isSuccess to FALSE instead.
			fci.reinit(flist);
			request.setAttribute("isSuccess",Boolean.TRUE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			request.setAttribute("isSuccess",Boolean.FALSE);
		}
		return;
	}
	
	/**
	 * Maps the stream ids of the base problem's PROBLEM stream set to their category-1 filter
	 * lists. The TreeMap orders streams by id, and streams without filters are left out. No
	 * attribute is set if basepbm, the stream set or its streams are missing.
	 */
	private void populateList(HttpServletRequest request)
	{
		String basePbm = request.getParameter("basepbm");
		if(basePbm == null)
		{
			return;
		}
		StreamCatalog stci = StreamCatalog.getInstance();
		StreamSet sset = stci.getStreamSet("PROBLEM",basePbm);
		if(sset == null)
		{
			return;
		}
		Stream[] stmlist = sset.getList();
		if(stmlist==null || stmlist.length==0)
		{
			return;
		}
		TreeMap stmfiltermap = new TreeMap();
		for(int i=0;i<stmlist.length;i++)
		{
			FilterKey fkey = new FilterKey(new Integer(1),stmlist[i].getId());
			RuleSet rset = (FilterCatalog.getInstance()).get(fkey);
			if(rset==null || rset.size()==0)
			{
				continue;
			}
			stmfiltermap.put(stmlist[i].getId(),rset.getList());
		}
		request.setAttribute("stmfiltermap",stmfiltermap);
		return;
	}
	
	/**
	 * Here the id lists are split on ", " rather than ",". For each stream, "<id>Filters" names
	 * filters, and "<filtername>Values" lists the resource values to drop from that filter.
	 */
	private void remove( HttpServletRequest request)
	{
		FilterCatalog fci = FilterCatalog.getInstance();
		ArrayList flist = new ArrayList();
		Field rsrcF = (FieldCatalog.getInstance()).get("RESOURCE");
		
		// The PROBLEM field is taken as an id, which filter.remove uses to drop that whole field.
		Integer pbmF = (FieldCatalog.getInstance()).getId("PROBLEM");
		
		
		String selStms = request.getParameter("selStms");
		if(selStms == null)
		{
			return;
		}
		String[]stmidlist = selStms.split(", ");
		if(stmidlist==null|| stmidlist.length==0)
		{
			return;
		}
		for(int i=0;i<stmidlist.length;i++)
		{
			String selFilters = request.getParameter(stmidlist[i]+"Filters");
			if(selFilters == null || selFilters.equals(""))
			{
				continue;
			}
			String[] filternames = selFilters.split(", ");
			if(filternames==null || filternames.length==0)
			{
				continue;
			}
			FilterKey fkey = new FilterKey(new Integer(1),new Integer(stmidlist[i]));
			RuleSet rset = fci.get(fkey);
			if(rset==null || rset.size()==0)
			{
				continue;
			}
			for(int p=0;p<filternames.length;p++)
			{
				String removedValues  = request.getParameter(filternames[p]+"Values");
				if(removedValues==null)
				{
					continue;
				}
				String[] valuelist = removedValues.split(", ");
				if(valuelist==null || valuelist.length==0)
				{
					continue;
				}
				
				Filter filter = (Filter)rset.get(filternames[p]);
				if(filter==null || filter.size()==0)
				{
					continue;
				}
				for(int l=0;l<valuelist.length;l++)
				{
					// Each value is converted through the RESOURCE field and its point range
					// removed. Only once no resource ranges remain is the PROBLEM field removed
					// too: for a filter with resources A and B, removing A keeps the problem, and
					// removing B as well drops it.
					long valuel = fci.tolong(rsrcF,valuelist[l]);
					filter.remove(rsrcF.getId(), new LongRange(valuel));
					if(filter.containsField(rsrcF.getId()))
					{
						continue;
					}
					filter.remove(pbmF);
				}
				// A filter visited here is submitted even if none of its values matched.
				flist.add(filter);
			}
		}
		// The list is copied into a Filter array for reinit. No isSuccess attribute is set, and
		// exceptions propagate out of execute.
		Object[] values = flist.toArray();
		Filter[] filterList = new Filter[values.length];
		System.arraycopy(values,0,filterList,0,values.length);
		fci.reinit(filterList);
		
	}
}
