/*
 * When update=true, collects name/value pairs for one stream from the parallel comma-separated
 * params and paramVals lists. It passes them as a single stream-to-array map to
 * StreamCatalog.updateParameter, then forwards to "loadHThreshold".
 */
package com.adventnet.nba.client.action;

import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class HthresholdAction extends Action
{
	public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String update = request.getParameter("update");
		if(update != null && update.equals("true"))
		       update(request);	        
		return mapping.findForward("loadHThreshold");            
	}

	/**
	 * An empty or missing sid does nothing. params and paramVals must both be present, with at
	 * least as many values as names. Splitting values with limit -1 keeps empty entries, so "1,,3"
	 * against "a,b,c" keeps positions aligned and skips b. Names missing from the stream's
	 * parameter set get new Parameters numbered upward from getMaxId().
	 */
	private void update(HttpServletRequest request) 
	{
		String selStream = request.getParameter("sid");
		String paramList = request.getParameter("params");		
		String paramValList = request.getParameter("paramVals");
		if(selStream == null || selStream.equals(""))
			return;
		Integer selsid = Integer.parseInt(selStream);
		String[] params = paramList.split(",");
		String[] vals = paramValList.split(",", -1);		
		HashMap stmParamMap = new HashMap();
		ArrayList paramlist = new ArrayList();
		int pmaxid = getMaxId();
		for(int i=0;i<params.length;i++)
		{
			String strParam = params[i];			
			if(!stmParamMap.containsKey(selsid))
			{
				String paramVal=vals[i];
				System.out.println("selsid = "+selsid+" param= "+strParam+" paramVal= "+paramVal);
				if(paramVal == null || paramVal.equals(""))
					continue;
				Stream stm = StreamCatalog.getInstance().getResolvedStream( selsid );
				if(stm == null || stm.getParameterSet()==null)
					continue;                                            
				
				Parameter param = stm.getParameterSet().get(params[i]);
				if(param == null)
	                param = new Parameter(++pmaxid, params[i], paramVal);
				param.setValue(paramVal);                       
				paramlist.add(param);
		    }
		}
	    Object[] values = paramlist.toArray();
        Parameter[] pList = new Parameter[values.length];
        System.arraycopy(values, 0, pList, 0, values.length);
		stmParamMap.put(selsid, pList);
		StreamCatalog.getInstance().updateParameter(stmParamMap);
		request.setAttribute("isSuccess",Boolean.TRUE);
	}
	
	/**
	 * Returns 0 when StreamParameter has no rows, since max(id) is then null, or when the select
	 * returns null.
	 */
	private int getMaxId()
	{
		Object[] prows = NbaQueryUtil.executeSelect( "select max(id) from StreamParameter" );
		Object[] pcolumns = prows==null? null : (Object[])prows[0];
		return pcolumns==null || pcolumns[0]==null ? 0 : ((Integer)pcolumns[0]).intValue();
	}
}
