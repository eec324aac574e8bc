package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipsla.reports.IpslaReportObject;

import java.sql.Timestamp;

public class IpslaQueryGenerator
{
	private static String roundFunc = "";

	public String getMinMaxMOSData(String probeId, TimeObject  timeObj)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		// The table is chosen from the time range, so the same start and end times must also drive
		// the WHERE filter below.
		String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);

		String timeColumn = "COLLECTIONTIME";
		// The time-zone offset is applied only to grouping and display. The range filter compares
		// raw stored times against stTime and endTime.
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable+"."+timeColumn,NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(voipJitterTable,timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate = getDateFormat(voipJitterTable,timeColumn_display, timeObj.getInt("timeUnit"));
		// MOS columns are divided by 100 per row. For example, MIN_MOS values of 410 and 390 give
		// 800/(100*2) = 4.0. Avg divides both sums by 200 per row. The category is '1' from 4.0
		// upward, '2' from 3.0 upward, and '3' from 0 upward.
		String qry = "select MIN(COLLECTIONTIME) as COLLECTIONTIME,"+groupByExpression+" as time,"+displayDate+" as displayDate,"
			+"MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,SUM(MIN_MOS)/(100*count(collectiontime)) as minMOS,"
			+"SUM(MAX_MOS)/(100*count(collectiontime)) as maxMOS,"
			+"(SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT("+getDateFormat("MIN(COLLECTIONTIME)",10)+")*200) as Avg,"
			+"case when (MIN_MOS + MAX_MOS)/200 >= 4.0 then '"+"1"+"'"
			+" else case when  (MIN_MOS + MAX_MOS)/200 >= 3.0 then '"+"2"+"'"
			+" else case when (MIN_MOS + MAX_MOS)/200 >= 0 then '"+"3"+"'"
			+" end end end as Category "
			+"from "+voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = "
			+"ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = "
			+"Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where collectiontime "
			+">= '"+stTime+"' and collectiontime <= '"+endTime+"' and "+voipJitterTable+".PROBE_ID = "+toSqlNumber(probeId)+" "
			+"group by time order by COLLECTIONTIME;";
 		return qry;
	}

	public String getJitterSDData(String probeId, TimeObject timeObj)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);

		String timeColumn = "COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterSD+"."+timeColumn,NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(voipJitterSD,timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate = getDateFormat(voipJitterSD,timeColumn_display, timeObj.getInt("timeUnit"));

		// The mean jitter for each bucket is the summed per-row average divided by the number of
		// rows in that bucket.
		String qry = "select "+displayDate+" as displayDate,"+groupByExpression+" as time,MIN(COLLECTIONTIME) as minTime,"
                        +"MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"
			+"sum(AVG_POSITIVE_JITTER)/count(COLLECTIONTIME) as meanPositiveJitter,"
			+"sum(AVG_NEGATIVE_JITTER)/count(COLLECTIONTIME) as meanNegativeJitter "
			+"from "+voipJitterSD+"  join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterSD+".PROBE_ID join Collector on "
			+"Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join "
			+"NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = "
			+"ProbeGroup.TARGET_ID where collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' "
			+"and  "+voipJitterSD+".PROBE_ID = '"+toSqlNumber(probeId)+"' group by time order by minTime;";
 		return qry;
	}

	public String getJitterDSData(String probeId, TimeObject timeObj)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime, endTime);

		String timeColumn = "COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterDS+"."+timeColumn,NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(voipJitterDS,timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate = getDateFormat(voipJitterDS,timeColumn_display, timeObj.getInt("timeUnit"));
		String qry = "select "+displayDate+" as displayDate,"+groupByExpression+" as time,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,"
                        +"MIN(TARGETNAME) as TARGETNAME,"
			+"sum(AVG_POSITIVE_JITTER)/count(COLLECTIONTIME) as meanPositiveJitter,"
			+"sum(AVG_NEGATIVE_JITTER)/count(COLLECTIONTIME) as meanNegativeJitter "
			+"from "+voipJitterDS+"  join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterDS+".PROBE_ID join Collector on "
			+"Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join "
			+"NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = "
			+"ProbeGroup.TARGET_ID where collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' "
			+"and  "+voipJitterDS+".PROBE_ID = '"+toSqlNumber(probeId)+"' group by time;";
 		return qry;
	}

	public String getVoipRTTData(String probeId, TimeObject  timeObj)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipRttTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipRttTable+"."+timeColumn,NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(voipRttTable,timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate = getDateFormat(voipRttTable,timeColumn_display, timeObj.getInt("timeUnit"));
		// Multiplying by 1.0 forces decimal division, so the average is not truncated. For
		// example, a sum of 25 over 2 rows gives 12.5, which is then rounded to one decimal.
		String qry = "select MAX(MAX_RTT) as maxRTT,ROUND(((1.0*SUM(AVERAGE))/count(collectiontime))"+roundFunc+",1) as Avg,MIN(MIN_RTT) as minRtt,"+groupByExpression+" as time,MIN(COLLECTIONTIME) as minTime,"+displayDate+" as displayDate" +
			     " from "+voipRttTable+" where ((("+voipRttTable+".COLLECTIONTIME >= '"+stTime+"') AND ("+voipRttTable+".COLLECTIONTIME <= '"+endTime+"')) AND "+
			     "("+voipRttTable+".PROBE_ID = "+toSqlNumber(probeId)+")) GROUP BY "+ groupByExpression+" ORDER BY minTime";

 		return qry;
	}

	public String getVoipPacketLossDataSD(String probeId, TimeObject timeObj)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);

		String timeColumn = "COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn,NetFlowUtil.dbType,timeObj.getTimeZone());

		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(totalStatsTable,timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate = getDateFormat(totalStatsTable,timeColumn_display, timeObj.getInt("timeUnit"));

		// The join on both probe and collection time keeps only times present in both tables. For
		// example, 5 lost packets over 1 completion gives 500/1000 = 0.5.
		String packetLossQry = "select MIN("+voipJitterSD+".PROBE_ID) as PROBE_ID,"+displayDate+" as displayDate,"+groupByExpression+" as time,"+
			"(SUM(PACKETLOSS)*100)/(SUM(TOTALCOMPLETIONS)*1000) as packetLossPerc,"+
			"SUM(TOTALATTEMPTS) as TOTALATTEMPTS from "+voipJitterSD+" join "+totalStatsTable+" on ( "+
			totalStatsTable+".PROBE_ID = "+voipJitterSD+".PROBE_ID and "+totalStatsTable+".COLLECTIONTIME = "+voipJitterSD+
			".COLLECTIONTIME) where "+totalStatsTable+".COLLECTIONTIME >= '"+stTime+"' AND "+totalStatsTable
			+".COLLECTIONTIME <= '"+endTime+"' AND "+totalStatsTable+".PROBE_ID = "+toSqlNumber(probeId)+" group by PROBE_ID,time;";
		return packetLossQry;
	}

	public String getVoipPacketLossDataDS(String probeId, TimeObject timeObj)
        {
                Timestamp stTime = timeObj.startTime;
                Timestamp endTime = timeObj.endTime;
                String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
                String voipJitterDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime, endTime);

                String timeColumn = "COLLECTIONTIME";
                String addDateStr = TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn,NetFlowUtil.dbType,timeObj.getTimeZone());

                String timeColumn_display = "MIN("+addDateStr+")";
                String groupByExpression = getGroupByExpression(totalStatsTable,timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
                String displayDate = getDateFormat(totalStatsTable,timeColumn_display, timeObj.getInt("timeUnit"));

                // This uses the same formula and join rule as the SD variant, but against the DS
                // jitter table.
                String packetLossQry = "select MIN("+voipJitterDS+".PROBE_ID) as PROBE_ID,"+displayDate+" as displayDate,"+groupByExpression+" as time,"+
                        "(SUM(PACKETLOSS)*100)/(SUM(TOTALCOMPLETIONS)*1000) as packetLossPerc,"+
                        "SUM(TOTALATTEMPTS) as TOTALATTEMPTS from "+voipJitterDS+" join "+totalStatsTable+" on ( "+
                        totalStatsTable+".PROBE_ID = "+voipJitterDS+".PROBE_ID and "+totalStatsTable+".COLLECTIONTIME = "+voipJitterDS+
                        ".COLLECTIONTIME) where "+totalStatsTable+".COLLECTIONTIME >= '"+stTime+"' AND "+totalStatsTable
                        +".COLLECTIONTIME <= '"+endTime+"' AND "+totalStatsTable+".PROBE_ID = "+toSqlNumber(probeId)+" group by PROBE_ID,time;";

		return packetLossQry;
        }

	public String getMonitorWithOperId (String operationId)
	{
		// The left join keeps probes that have no IpPathEcho row, so they can still match on
		// ProbeGroup.OPERATION_ID.
		String qry = "select ProbeGroup.PROBE_ID from ProbeGroup left join IpPathEcho on ProbeGroup.PROBE_ID=IpPathEcho.PROBE_ID "
			+"where ProbeGroup.OPERATION_ID='"+escapeSqlLiteral(operationId)+"' or IpPathEcho.OPERATION_ID='"+escapeSqlLiteral(operationId)+"';";
		return qry;
	}

	public String getVoipOWLatencySD()
	{
		String qry = "";
		return qry;
	}

	public String getVoipOWLatencyDS()
	{
		String qry = "";
		return qry;
	}

	/**
	 * Any pattern other than 0 or 1 yields an empty string.
	 */
	public String dateFormat(String timeColumn, int pattern)
	{
		String format = "";

		switch (pattern)
		{
			case 0: // "%Y-%m-%d";
				format = "DATE_FORMAT("+timeColumn+",'%Y-%m-%d')";
				break;
			case 1: // "%m";
				format = "DATE_FORMAT("+timeColumn+",'%m')";
				break;
			default:break;
		}
		return format;
	}

	/**
	 * Unlike getDateFormat, an unknown unit falls back to the full date-time format instead of
	 * null.
	 */
	public String getDateFormatFull(String timeColumn, int timeUnit)
	{
		String format = null;
		if (timeUnit == 11 || timeUnit == 10)
		{
			format = "%d-%m-%Y %H:%i:%s";
		}
		else if (timeUnit == 7)
		{
			format = "%d %b, %Y  %a";
		}
		else if (timeUnit == 5)
		{
			format = "%d-%m-%Y";
		}
		else if (timeUnit == 2)
		{
			format = "%b, %Y";
		}
		else
		{
			format = "%d-%m-%Y %H:%i:%s";
		}
		String prefix = "DATE_FORMAT("+timeColumn+",";
		String suffix = "'"+format+"')";
		return prefix+suffix;
	}

	public String getDateFormat(String timeColumn, int timeUnit)
	{
		return getDateFormat("",timeColumn, timeUnit);
	}

	/**
	 * This builds the short label shown for each bucket. An unknown unit returns null, so callers
	 * concatenating it get the text null.
	 */
	public String getDateFormat(String table, String timeColumn, int timeUnit)
	{
		String format = null;

		if (timeUnit == 11 || timeUnit == 10)
		{
			format = "%H";
		}
		else if (timeUnit == 7)
		{
			format = "%a";
		}
		else if (timeUnit == 5)
		{
			format = "%d";
		}
		else if (timeUnit == 2)
		{
			format = "%b";
		}
		else
		{
			return null;
		}
		String prefix = "DATE_FORMAT("+timeColumn+",";
		String suffix = "'"+format+"')";
		return prefix+suffix;
	}


	/**
	 * This expects an expression that is already shifted and wraps it in an extra pair of
	 * parentheses. Unlike getGroupByExpression, unit 2 maps to the month here, and 12 returns
	 * null.
	 */
	public String getTZGroupByExpression(String addDateStr, int timeUnit)
	{
		String groupByExpression = null;
		if (timeUnit == 11 || timeUnit == 10)
		{
			groupByExpression = "%H";
		}
		else if(timeUnit == 7 || timeUnit == 5 )
		{
			groupByExpression = "%y-%m-%d";
		}
		else if (timeUnit == 2)
		{
			groupByExpression = "%m";
		}
		else
		{
			return null;
		}

		String prefix = "DATE_FORMAT(("+addDateStr+"),";
		String suffix = "'" +groupByExpression+"')";
		return prefix + suffix;
	}

	/**
	 * The bucket key is built from the time-zone-shifted column, so buckets follow the report's
	 * zone. Units 11 and 10 key on the hour alone, so the same hour on different days shares a
	 * bucket. Units 7 and 5 key on a two-digit year plus month and day. Unit 12 keys on the raw
	 * shifted value, which gives one bucket per distinct timestamp. Any other unit, 2 included,
	 * returns null.
	 */
	public String getGroupByExpression(String table, String timeColumn, int timeUnit,String timeZone)
	{
		String offSetCol = TimeZoneUtil.addOffsetToDateQuery(table+"."+timeColumn,NetFlowUtil.dbType,timeZone);
		String groupByExpression = null;
		String prefix = "";
		String suffix = "";
		if (timeUnit == 11 || timeUnit == 10)
		{
			groupByExpression = "%H";
			prefix = "DATE_FORMAT("+offSetCol+",";
			suffix = "'" +groupByExpression+"')";
		}
		else if(timeUnit == 7 || timeUnit == 5 )
		{
			groupByExpression = "%y-%m-%d";
			prefix = "DATE_FORMAT("+offSetCol+",";
			suffix = "'" +groupByExpression+"')";
		}
		else if (timeUnit == 12)
		{
			// group by the raw offset column
			prefix = " "+offSetCol+" ";
		}
		else
		{
			return null;
		}
		return prefix+suffix;
	}

	public String getLimitPrefix(int limit)
	{
		return "";
	}

	/**
	 * A negative limit gives no clause, while zero gives "LIMIT 0".
	 */
	public String getLimitSuffix(int limit)
	{
		if (limit < 0)
			return "";
		return "LIMIT "+limit;
	}

	public String getLimitPrefix(String limit)
        {
                return "";
        }

	public String getLimitSuffix(String limit)
        {
                return "LIMIT "+limit;
        }

	private String isProbeIdEquals(String probeId)
	{
		String result = "";
		// A null or empty id adds no filter. Otherwise the text starts with " and " so it can
		// follow an existing condition.
		if (probeId != null && !probeId.equals("")) result = " and ProbeGroup.PROBE_ID="+toSqlNumber(probeId);
		return result;
	}

	/**
	 * Parsing to a long and printing it back means only a plain integer reaches the SQL: " 042 "
	 * becomes "42". Null input throws NullPointerException, and any non-numeric text throws
	 * NumberFormatException before a query is built.
	 */
	private static String toSqlNumber(String value)
	{
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Backslashes are doubled and single quotes are doubled, so O'Brien becomes O''Brien and a\b
	 * becomes a\\b. Null comes back as null, and concatenating that into a query writes the four
	 * letters null.
	 */
	private static String escapeSqlLiteral(String value)
	{
		if (value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	private String getSrcWhereClause(String srcName)
	{
		String result = "";
		// The trailing " and " expects the caller to append another condition after it. A null or
		// empty name adds nothing.
		if (srcName != null && !srcName.equals("")) result = "NetFlow_Router.ROUTER_DISPLAYNAME='"+escapeSqlLiteral(srcName)+"' and ";
		return result;
	}

	/**
	 * Null report objects and PDF requests get no limit, so those requests return every row.
	 */
	public String getLimitSuffix(IpslaReportObject tableInfo)
	{
		if(tableInfo != null && !tableInfo.isFromPdfRequest)
		{
			return getLimitSuffix(tableInfo.getPageNumber(),tableInfo.getPageLength());
		}
		else
		{
			return "";
		}
	}

	/**
	 * Pages start at 1, and -1 in either argument means no limit. For example, page 3 with length
	 * 25 gives "LIMIT 50,25", which is an offset followed by a row count.
	 */
	public String getLimitSuffix(int pageNumber, int pageLength)
	{
		if(pageNumber == -1 || pageLength == -1)
		{
			return "";
		}
		int startIndex = (pageNumber - 1) * pageLength;
		int noOfRecords = pageLength;
		return "LIMIT "+startIndex+","+noOfRecords;
	}

	public String concat(String column,String prefix)
	{
		return concat(column, prefix,null);
	}

	/**
	 * A null prefix or suffix is left out of the call. For example, concat("X","a") gives "
	 * CONCAT('a',X)".
	 */
	public String concat(String column,String prefix,String suffix)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(" CONCAT(");
		if(prefix != null)
		{
			buffer.append("'"+prefix+"',");
		}
		buffer.append(column);
		if(suffix != null)
		{
			buffer.append(",'"+suffix+"'");
		}
		buffer.append(")");
		return buffer.toString();
	}

	public String constructLimitQuery(String qry, IpslaReportObject tableInfo)
	{

		return qry;

	}

	public String constructLimitQuery(String qry, int pageNumber, int pageLength, int limit)
	{

		return qry;
	}


}
