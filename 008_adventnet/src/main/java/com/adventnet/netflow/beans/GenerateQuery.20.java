package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;

public class GenerateQuery
{

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

	private static String dbType = System.getProperty("dbType");

	/**
	 * Returns "appht" (app name to bucket Timestamp to summed octets) and "tablePeriod". With no
	 * tables, resVect is null and "appht" is empty.
	 */
	public Hashtable getAppGrowth(String type, long fromTime, long toTime, String index, Vector resVect, boolean isIPGroup, boolean queryFlag, int stH, int edH, Vector appNameList, String timeZone)
	{
		Hashtable wholeHash = new Hashtable();
		String top = "";
		String limit = "LIMIT 10";
		String bFilter = " and HOUR(COLLECTION_TIME)";
		String wkExc = " and DAYOFWEEK(COLLECTION_TIME) IN ";
		String tableT = "ApplicationIn";
		String inout = "IF_ID";

		if (type.equalsIgnoreCase("ApplicationOut"))
		{
			tableT = "ApplicationOut";
		}
		LinkedHashMap tables = new LinkedHashMap();

		long differ = System.currentTimeMillis() - fromTime;

		long interval = toTime - fromTime;

		String tablePeriod = getUtil().getTimeFrame(fromTime, tableT);

		// Element 0 is the table map and element 1 the effective period. A null or empty result
		// keeps the period from getTimeFrame.
		ArrayList arrDat = getUtil().getTopTenTables(index, tableT, tablePeriod, differ, interval, fromTime, toTime, isIPGroup, false, false, false, false, true, "false");
		if (arrDat != null && !arrDat.isEmpty())
		{
			tables = (LinkedHashMap) arrDat.get(0);
			tablePeriod = (String) arrDat.get(1);
		}

		if (tables.isEmpty())
		{
			resVect = null;
		}
		// 1Min tables key traffic by SRC_IF or DST_IF instead of IF_ID. The comparison ignores
		// case, so "ApplicationIn" matches.
		if (tablePeriod.equalsIgnoreCase("1Min"))
		{
			if (type.equalsIgnoreCase("ApplicationIN"))
			{
				inout = "SRC_IF";
			}
			else if (type.equalsIgnoreCase("ApplicationOut"))
			{
				inout = "DST_IF";
			}
		}
		if (dbType.equalsIgnoreCase("mssql"))
		{
			top = "TOP 10";
			limit = "";
			bFilter = " and DATEPART ( hour , COLLECTION_TIME )";
			wkExc = " and DATEPART ( dw , COLLECTION_TIME ) IN ";
		}
		else if (dbType.equalsIgnoreCase("postgres"))
		{
			limit = "LIMIT 10 OFFSET 0";
			bFilter = " and DATE_PART('hour',COLLECTION_TIME)";
			wkExc = " and EXTRACT(dow from COLLECTION_TIME) IN ";
		}

		// The millisecond suffix keeps names apart between calls made in different milliseconds.
		String tempTable = "tempTable" + System.currentTimeMillis();

		boolean isVWDB = false;
		if (tables.size() == 1)
		{
			// The loop leaves nfr as the only key.
			Iterator iter = tables.keySet().iterator();
			String nfr = "";
			while (iter.hasNext())
			{
				nfr = (String) iter.next();
			}

			// A raw table on VectorWise switches to its DATEPART syntax and sends the query to
			// that engine.
			if (nfr.toLowerCase().indexOf("raw") != -1 && VWServiceUtil.isVWDB())
			{
				isVWDB = true;
				bFilter = " and DATEPART('HOUR',COLLECTION_TIME) ";
				wkExc = " and DATEPART('DAYOFWEEK',COLLECTION_TIME) IN ";
			}

			String qry = getTopAppSplit(nfr, inout, index, fromTime, toTime, queryFlag, stH, edH, bFilter, wkExc, appNameList, timeZone, isVWDB);
			nfLogger.finer("getAppGrowth Query : " + qry);
			resVect = DBQueryUtil.getInstance().execQryForThreeCols(qry, isVWDB);

			// TempRaw objects are made per request, so they are dropped once the rows are read.
			if (nfr != null && nfr.startsWith("TempRaw"))
			{
				dropTempRaw(nfr, isVWDB);
			}
		}
		else if (tables.size() > 1)
		{
			StringBuffer sb = new StringBuffer();
			if (dbType.equalsIgnoreCase("mysql"))
			{
				sb.append("create temporary table " + tempTable + " as (");
			}
			else
			{
				sb.append("create VIEW " + tempTable + " as (");
			}
			Iterator iter = tables.keySet().iterator();
			int counter = 0;
			while (iter.hasNext())
			{
				String tNames = (String) iter.next();
				if (counter >= 1)
				{
					sb.append(" UNION ALL ( ");
				}
				sb.append(getTopAppSplit(tNames, inout, index, fromTime, toTime, queryFlag, stH, edH, bFilter, wkExc, appNameList, timeZone, false));

				if (tables.size() > 1)
				{
					sb.append(" ) ");
				}
				counter++;
			}

			String returnQuery = "select APP_NAME,COLLECTION_TIME,sum(COLA) from " + tempTable + " group by APP_NAME,COLLECTION_TIME";
			DBQueryUtil.getInstance().executeUpdate(sb.toString());
			resVect = DBQueryUtil.getInstance().execQryForThreeCols(returnQuery);
			// MySQL temporary tables are session scoped, so only the mssql and postgres views are
			// dropped here.
			if (dbType.equals("mssql") || dbType.equals("postgres"))
			{
				dropTempTable(tempTable);
			}
		}
		Hashtable ht = getGrowthStats(resVect, fromTime, toTime, timeZone, isVWDB);
		wholeHash.put("appht", ht);
		wholeHash.put("tablePeriod", tablePeriod);
		return wholeHash;
	}

	/**
	 * Sums OCTETS per APP_NAME and COLLECTION_TIME for one interface, joined to ApplicationNames.
	 * Quotes in index are doubled.
	 */
	public String getTopAppSplit(String tNames, String inout, String index, long fromTime, long toTime, boolean queryFlag, int stH, int edH, String bFilter, String wkExc, Vector appNameList, String timeZone, boolean isVWDB)
	{
		StringBuffer query2 = new StringBuffer();
		String appln = "APP_ID";
		tNames.toLowerCase();
		appln = "APP_NAME";
		query2.append("select " + appln + ",COLLECTION_TIME,sum(OCTETS) as COLA from ");
		query2.append(tNames);
		query2.append(",ApplicationNames where ApplicationNames.APP_ID = ");
		query2.append(tNames + ".APP_ID and ");
		query2.append(inout);
		query2.append("='");
		query2.append(String.valueOf(index).replace("'", "''"));
		query2.append("' and COLLECTION_TIME between '");
		query2.append(getUtil().getTimeStamp(fromTime));
		query2.append("' and '");
		query2.append(getUtil().getTimeStamp(toTime)).append("' ");
		if (appNameList != null && appNameList.size() > 0)
		{
			// Quotes inside application names are doubled so they stay SQL literals
			query2.append(" and " + appln + " IN (");
			query2.append("'").append(String.valueOf(appNameList.get(0)).replace("'", "''")).append("'");
			for (int mm = 1; mm < appNameList.size(); mm++)
			{
				query2.append(",'").append(String.valueOf(appNameList.get(mm)).replace("'", "''")).append("'");
			}
			query2.append(") ");
		}
		// A start hour with an end of 0 means up to the end of the day, which is 2400 in HHMM
		// form.
		if (stH != 0 && edH == 0)
			edH = 2400;
		// VectorWise raw tables pass dialect code 3 instead of NetFlowUtil.dbType.
		query2.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", timeZone, (isVWDB)?(short) 3:NetFlowUtil.dbType));
		query2.append(" group by " + appln + ",COLLECTION_TIME");

		return query2.toString();
	}

	/**
	 * Buckets each row by a size that depends on the span: up to 1 hour keeps raw timestamps, up
	 * to 12 hours buckets by hour, up to 24 hours uses two-hour buckets from the start hour, up to
	 * 15 days buckets by day, up to 31 days uses five-day buckets from the start day, and longer
	 * spans bucket by month. Octets for the same app and bucket are added together. The first row
	 * that fails to parse ends the loop, and rows already added are kept.
	 */
	public Hashtable getGrowthStats(Vector resVect, long startTime, long endTime, String timeZone, boolean isVWDB)
	{
		Hashtable appHash = new Hashtable();
		long differ = endTime - startTime;
		int vectSize = 0;

		TimeZone zone = TimeZone.getTimeZone(timeZone);
		Calendar calendar = new GregorianCalendar(zone);
		calendar.setTimeZone(zone);
		// stTs is midnight of the start day and stHr is the top of the start hour, both in the
		// given zone. They anchor the five-day and two-hour buckets.
		calendar.setTimeInMillis(startTime);
		int date1 = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		calendar.set(Calendar.DATE, date1);
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.HOUR_OF_DAY);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		Timestamp stTs = new Timestamp(calendar.getTimeInMillis());

		calendar.setTimeInMillis(startTime);

		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.HOUR_OF_DAY);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		Timestamp stHr = new Timestamp(calendar.getTimeInMillis());

		if (resVect != null && !resVect.isEmpty())
		{
			vectSize = resVect.size();
		}

		try
		{
			for (int k = 0; k < vectSize; k++)
			{
				ArrayList contentVect = (ArrayList) resVect.get(k);
				if (contentVect == null)
					continue;
				String appID = (String) contentVect.get(0);
				String strDate = (String) contentVect.get(1);
				double octets = Double.parseDouble((String) contentVect.get(2));
				// Postgres and VectorWise timestamps have no milliseconds. This format has no zone
				// set, so it parses in the JVM default zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				if (dbType.equals("postgres") || isVWDB)
				{
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}
				Date date = sdf.parse(strDate);
				long time = date.getTime();

				Timestamp dat = new Timestamp(time);

				if (differ <= 3600000L)
				{
					dat = new Timestamp(time);
				}
				else if (differ <= 43200000L)
				{

					calendar.setTimeInMillis(time);
					int hr = calendar.get(Calendar.HOUR_OF_DAY);
					calendar.clear(Calendar.HOUR_OF_DAY);
					calendar.clear(Calendar.HOUR);
					calendar.set(Calendar.HOUR_OF_DAY, hr);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);

					dat = new Timestamp(calendar.getTimeInMillis());
				}
				else if (differ <= 86400000L)
				{
					calendar.setTimeInMillis(time);
					int hr = calendar.get(Calendar.HOUR_OF_DAY);
					calendar.clear(Calendar.HOUR_OF_DAY);
					calendar.clear(Calendar.HOUR);
					calendar.set(Calendar.HOUR_OF_DAY, hr);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);

					dat = new Timestamp(calendar.getTimeInMillis());

					long diffTime = dat.getTime() - stHr.getTime();
					int diffDay = (int) diffTime / 3600000;

					// An odd hour offset rounds down to the even one. Example: with a start of
					// 09:20, a row at 12:05 gives 12:00, an offset of 3, rounded to 2, so the
					// bucket is 11:00.
					if (diffDay % 2 == 0)
					{
						calendar.setTimeInMillis(startTime);
						hr = calendar.get(Calendar.HOUR_OF_DAY);
						calendar.clear(Calendar.HOUR_OF_DAY);
						calendar.clear(Calendar.HOUR);
						calendar.set(Calendar.HOUR_OF_DAY, hr + diffDay);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);

						dat = new Timestamp(calendar.getTimeInMillis());
					}
					else
					{
						diffDay = diffDay - 1;
						calendar.setTimeInMillis(startTime);
						hr = calendar.get(Calendar.HOUR_OF_DAY);
						calendar.clear(Calendar.HOUR_OF_DAY);
						calendar.clear(Calendar.HOUR);
						calendar.set(Calendar.HOUR_OF_DAY, hr + diffDay);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);

						dat = new Timestamp(calendar.getTimeInMillis());
					}
				}
				else if (differ <= 1296000000L)
				{
					calendar.setTimeInMillis(time);
					int date2 = calendar.get(Calendar.DATE);
					calendar.set(Calendar.DATE, date2);
					calendar.clear(Calendar.HOUR);
					calendar.clear(Calendar.HOUR_OF_DAY);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					dat = new Timestamp(calendar.getTimeInMillis());
				}
				else if (differ <= 2678400000L)
				{

					calendar.setTimeInMillis(time);
					int days = calendar.get(Calendar.DATE);
					calendar.set(Calendar.DATE, days);
					calendar.clear(Calendar.HOUR);
					calendar.clear(Calendar.HOUR_OF_DAY);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					dat = new Timestamp(calendar.getTimeInMillis());

					long diffTime = dat.getTime() - stTs.getTime();
					long diffDay = diffTime / 86400000;

					// Example: with a start on day 1, a row on day 13 is 12 days out, which rounds
					// down to 10, so the bucket is midnight of day 11. Calendar carries
					// overflowing days into the next month.
					int addday = 5;
					addday = addday * ((int) diffDay / 5);

					calendar.setTimeInMillis(startTime);
					int day = calendar.get(Calendar.DATE);
					calendar.set(Calendar.DATE, day + addday);
					calendar.clear(Calendar.HOUR);
					calendar.clear(Calendar.HOUR_OF_DAY);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					dat = new Timestamp(calendar.getTimeInMillis());
				}
				else
				{
					calendar.setTimeInMillis(time);
					int month = calendar.get(Calendar.MONTH);
					calendar.set(Calendar.MONTH, month);
					calendar.set(Calendar.DATE, 1);
					calendar.clear(Calendar.HOUR_OF_DAY);
					calendar.clear(Calendar.HOUR);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);

					dat = new Timestamp(calendar.getTimeInMillis());
				}
				// Rows falling in the same app and bucket are added into one Double.
				if (appHash != null && appHash.get(appID) != null)
				{
					Hashtable tempHash = (Hashtable) appHash.get(appID);
					if (tempHash != null && tempHash.get(dat) != null)
					{
						octets = ((Double) tempHash.get(dat)).doubleValue() + octets;
					}
					tempHash.put(dat, new Double(octets));
					appHash.put(appID, tempHash);
				}
				else
				{
					Hashtable tempHash = new Hashtable();
					tempHash.put(dat, new Double(octets));
					appHash.put(appID, tempHash);
				}
			}
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
		return appHash;
	}

	public void dropTempRaw(String nfr)
	{
		dropTempRaw(nfr, false);
	}

	/**
	 * Postgres and VectorWise temp objects are views. mssql checks sysobjects first so that a
	 * missing view is not an error. Other databases drop a table. Failures only print to stdout.
	 */
	public void dropTempRaw(String nfr, boolean isVWDB)
	{
		try
		{
			String qry = "";
			if (dbType.equals("postgres") || isVWDB)
			{
				qry = "drop view if exists " + nfr;
			}
			else if (dbType.equals("mssql"))
			{
				qry = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '" + nfr + "' AND type = 'V') drop view " + nfr;
			}
			else
			{
				qry = "drop table if exists " + nfr;
			}
			DBQueryUtil.getInstance().executeUpdate(qry, isVWDB);
		}
		catch (Exception ee)
		{
			System.out.println("Failed to Dropped table =" + nfr);
		}
	}

	/**
	 * The default statement is the mssql form, and postgres replaces it.
	 */
	public void dropTempTable(String tempTable)
	{
		try
		{
			String qry = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '" + tempTable + "' AND type = 'V') drop view " + tempTable;
			if(dbType.equals("postgres"))
			{
				qry = "drop view if exists " + tempTable;
			}
			DBQueryUtil.getInstance().executeUpdate(qry);
		}
		catch (Exception ee)
		{
			System.out.println("Failed to Dropped Temp table =" + tempTable);
		}
	}

	/**
	 * Example: ["3","7"] with "true" gives " SRC_IF in ('3','7') ". Any other isIn gives DST_IF. A
	 * null or empty vector gives "", so callers can append without checking.
	 */
	public String getIfIndexWhereClause(Vector ifVect, String isIn)
	{
		if (ifVect != null && ifVect.size() != 0)
		{
			String ifInOutString = null;
			StringBuilder ifString = new StringBuilder();
			int totalInterfaces = ifVect.size();
			for (int i = 0; i < totalInterfaces; i++)
			{
				ifString.append("'");
				String interfaceID = (String) ifVect.get(i);

				ifString.append(String.valueOf(interfaceID).replace("'", "''"));

				ifString.append("'");

				if (i != totalInterfaces - 1)
				{
					ifString.append(",");
				}
			}
			if (isIn.equalsIgnoreCase("true"))
			{
				ifInOutString = " SRC_IF in (" + ifString + ") ";
			}
			else
			{
				ifInOutString = " DST_IF in (" + ifString + ") ";
			}
			return ifInOutString;
		}
		return "";
	}

	/**
	 * Compares times as HHMM integers. When edHr < stHr the window wraps past midnight. Example:
	 * with 2200 to 0600, 23:30 passes and 12:00 does not. The Date getters use the JVM default
	 * zone.
	 */
	public boolean isDateAllowed(Date time, int stHr, int edHr)
	{
		int hrMin = (time.getHours() * 100) + time.getMinutes();

		if (edHr >= stHr)
		{
			return (hrMin >= stHr && hrMin <= edHr);
		}
		else
		{
			return (hrMin <= edHr || hrMin >= stHr);
		}
	}

	private Vector getInterfaceListVector(Vector intrf, boolean isBuss)
	{
		if (!isBuss)
		{
			return intrf;
		}
		return getHandle().getBusinessViewListVector(intrf);
	}

	/**
	 * The first value found is used as ROUTER_ID. That router's IP sets the NetFlowUtil asa, IPv6
	 * and app flags.
	 */
	private LinkedHashMap getVWRawTableNames(Vector intrfc, boolean isBuss, long stime, long etime, String vwString)
	{
		String rawTblSelQry = getCurrentNetFlowRaw(getInterfaceListVector(intrfc, isBuss), stime, etime, vwString);
		LinkedHashMap tbl = DBQueryUtil.getInstance().executeQueryForMetaTable(rawTblSelQry, true);
		if (tbl != null && tbl.size() > 0)
		{
			String rID = (String)tbl.values().iterator().next();
			String rIP = DBQueryUtil.getInstance().executeQueryForSingleValue("Select ROUTER_IP from NetFlow_Router where ROUTER_ID="+rID);
			NetFlowUtil.setasaChk(rIP);
			NetFlowUtil.setIPV6Chk(rIP);
			NetFlowUtil.setappChk(rIP);
		}
		return tbl;
	}

	/**
	 * Returns the table name when there is one table and a temp view when there are several. A
	 * null or empty lookup returns null.
	 */
	public String getVWTrShootCurrentRaw(Vector intrfc, long stime, long etime, String groupBy, String inOut, String logicOp, ArrayList crit, ArrayList crit1, int thres, int tSort, boolean isBuss)
	{
		LinkedHashMap tabls = getVWRawTableNames(intrfc, isBuss, stime, etime, "getRawMetQry");
		vwLogger.write("Lookup Tables : " + tabls);
		if (tabls != null)
		{
			if (tabls.size() == 1)
				return (String) tabls.keySet().iterator().next();
			else if (tabls.size() > 1) // Create Temp View
			return CommonDBUtil.getInstance().getVWTrShootCurrentTempView(tabls, intrfc, stime, etime, groupBy, inOut, logicOp, crit, crit1, thres, tSort, isBuss);
		}
		return null;
	}

	/**
	 * Same as getVWTrShootCurrentRaw, but the result is wrapped in an array.
	 */
	public String[] getVWTrShootCurrentTrafficRaw(Vector intrfc, long stime, long etime, String groupBy, String[] inOut, String logicOp, ArrayList crit, int thres, String graphOption, boolean isBuss)
	{
		LinkedHashMap tabls = getVWRawTableNames(intrfc, isBuss, stime, etime, "getRawMetQry");
		vwLogger.write("Lookup Tables : " + tabls);
		if (tabls != null)
		{
			if (tabls.size() == 1)
				return new String[] {
					(String) tabls.keySet().iterator().next()
				};
			else if (tabls.size() > 1) // Create Temp View
			return CommonDBUtil.getInstance().getVWTrShootCurrentTrafficTempView(tabls, intrfc, stime, etime, groupBy, inOut, logicOp, crit, thres, graphOption, isBuss);
		}
		return null;
	}

	public ArrayList getVWTrShootGraphTables(String tablePeriod, Vector intVect, long fromTime, long toTime, long differ, long interval, boolean isIPGroup, boolean isBuss, String isTroubleshoot, boolean isDevice, boolean isReportFilter, String type, Vector appNameList)
	{
		String nfr = null;
		LinkedHashMap tables = new LinkedHashMap();
		long timediff = toTime - fromTime;
		ArrayList arr = new ArrayList();

		// Only troubleshoot mode fills tables. Otherwise the map stays empty and the given period
		// is returned. The limits are about 6h, 12h, 26h, 52h and 8 days.
		if (isTroubleshoot.equalsIgnoreCase("true"))
		{
			if (timediff <= 21700000L)
			{
				tablePeriod = "1Min";
			}
			else if (timediff <= 43300000L)
			{
				tablePeriod = "2Min";
			}
			else if (timediff <= 93600000L)
			{
				tablePeriod = "5Min";
			}
			else if (timediff <= 187200000L)
			{
				tablePeriod = "10Min";
			}
			else if (timediff <= 691200000L)
			{
				tablePeriod = "30Min";
			}
			else
			{
				tablePeriod = "Hourly";
			}
			nfr = getVWTrShootCurrentGraphRaw(intVect, fromTime, toTime, isBuss, isDevice, isReportFilter, type, appNameList);
			tables.put(nfr, "4010");
		}
		arr.add(0, tables);
		arr.add(1, tablePeriod);
		return arr;
	}

	public String getVWTrShootCurrentGraphRaw(Vector intVect, long stime, long etime, boolean bussView, boolean isDevice, boolean isReportFilter, String type, Vector appNameList)
	{
		LinkedHashMap tabls = getVWRawTableNames(intVect, bussView, stime, etime, "getRawMetQry");
		vwLogger.write("Lookup Tables : " + tabls);
		if (tabls != null)
		{
			if (tabls.size() == 1)
				return (String) tabls.keySet().iterator().next();
			else
				// Any other size, empty included, goes through a temp view
			return CommonDBUtil.getInstance().getVWCurrentGraphTempView(intVect, tabls, stime, etime, type, appNameList, bussView);
		}
		return null;
	}

}
