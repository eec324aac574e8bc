// Stand-in for the behaviour-analysis client API's NbaApiQueryUtil: the query for the alert
// profiles with their filters (NBA_Alert_Filter: streams and problems) and the filters' field
// ranges (NBA_Alert_FilterFieldRange), one row per field range.
package com.adventnet.nba.client.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

public class NbaApiQueryUtil
{
	private NbaApiQueryUtil()
	{
	}

	/**
	 * All profiles, or only the one with the given id.
	 */
	public static SelectQuery getProfileDetailsQuery(Integer profileId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NBA_AlertProfile"));
		String[] pcols = {"PROFILE_ID", "PROFILE_NAME", "PROFILE_DESC", "STATE", "ACTIONS", "EMAIL_ADDRESS", "SMS_NUMBER", "TOPCOUNT"};
		for (int i = 0; i < pcols.length; i++) {
			sq.addSelectColumn(new Column("NBA_AlertProfile", pcols[i]));
		}
		sq.addSelectColumn(new Column("NBA_Alert_Filter", "STMID"));
		sq.addSelectColumn(new Column("NBA_Alert_Filter", "PROBLEM"));
		String[] rcols = {"FIELD", "STARTVALUE", "ENDVALUE", "FLAG"};
		for (int i = 0; i < rcols.length; i++) {
			sq.addSelectColumn(new Column("NBA_Alert_FilterFieldRange", rcols[i]));
		}
		sq.addJoin(new Join("NBA_AlertProfile", "NBA_Alert_Filter", new String[] {"PROFILE_ID"}, new String[] {"PROFILE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NBA_Alert_Filter", "NBA_Alert_FilterFieldRange", new String[] {"FID"}, new String[] {"FID"}, Join.LEFT_JOIN));
		if (profileId != null) {
			sq.setCriteria(new Criteria(new Column("NBA_AlertProfile", "PROFILE_ID"), profileId, QueryConstants.EQUAL));
		}
		return sq;
	}
}
