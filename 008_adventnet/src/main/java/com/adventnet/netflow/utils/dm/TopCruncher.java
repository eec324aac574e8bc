/*
 * Substitutes NetFlowUtil's top count for the first $#top_count# placeholder only, then applies
 * the inherited variable substitution; null SQL returns null.
 */
package com.adventnet.netflow.utils.dm;

import com.adventnet.la.util.dm.DMProcessHandler;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.util.Vector;

public class TopCruncher extends DMProcessHandler{

	public String replaceVariables(String sql, Vector params){
		if(sql == null)
			return null;

		sql = sql.replaceFirst("\\$#top_count#", NetFlowUtil.getTopCount()+"");
		return super.replaceVariables(sql,params);
	}
}
