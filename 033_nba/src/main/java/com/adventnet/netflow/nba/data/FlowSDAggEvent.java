/*
 * Turns an aggregated flow event into database rows and readable text: the base event's values
 * feed the main event row, a utility row holding a query filter, one row of per-field aggregates
 * and one alert row per profile. getRowList dispatches on table name; for the main table it builds
 * the query filter first, which can set the approximation flag that getSummary later reads, so
 * that order of calls matters. The filter is a chain of clauses joined by " and ", at most one per
 * mapped field, formatted for the database type and cut to a configured length by keeping the
 * shortest clauses. The summary ends with offender and target geography and topology looked up
 * from the top entries of the offender and target fields. Length limits and catalog ids are cached
 * in static fields shared by all instances once found.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.dstruct.Ipv6Range;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.engine.NbaEngine;
import com.adventnet.nba.meta.DataKind;
import com.adventnet.nba.meta.DataKindCatalog;
import com.adventnet.nba.meta.DataTypeCatalog;
import com.adventnet.nba.meta.Field;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterCatalog;
import com.adventnet.nba.meta.ProblemClassCatalog;
import com.adventnet.nba.meta.SeverityCatalog;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.util.MinMax;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.nba.util.XLong;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.nba.engine.QueryUrlFieldMapper;
import com.adventnet.netflow.nba.meta.IpCtgyCatalog;
import com.adventnet.netflow.nba.meta.ProtocolCatalog;
import com.adventnet.netflow.utils.Util;
import com.adventnet.persistence.Row;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FlowSDAggEvent extends GenEvent
{
	/**
	 * Read from the SDAGG_MAXLENGTH and QUERYURL_MAXLENGTH parameters on first use and kept for
	 * the life of the class; null means not yet read.
	 */
	private static Integer sdaggmaxlength = null;
	private static Integer qurlmaxlength = null;

	/**
	 * Catalog ids cached on first lookup by the getters below; while the catalog returns null, the
	 * lookup is repeated on each call.
	 */
	private static Integer fid_CNT_FLOWS = null;
	private static Integer fid_LDIST_IN_INTF = null;
	private static Integer fid_LDIST_CONN = null;
	private static Integer dtype_xlong = null;
	private static Integer dtype_minmax = null;

	/**
	 * Counts of instances constructed and finalized, incremented by the constructor and by
	 * finalize.
	 */
	public static long news = 0, gcs = 0;

	/**
	 * Filter text built by getQueryUrl during the main-table pass and reused by getEventUtilRows,
	 * so both rows carry the same value.
	 */
	private String queryUrl = null;
	/**
	 * Set when getQueryUrl had to drop clauses to fit the length limit; getSummary adds a note
	 * when it is true.
	 */
	private boolean isqueryApproxd = false;
	/**
	 * Field ids whose values hold the offenders and targets; getLocation compares them with the
	 * subnet field ids to choose between IpNetList and IpList handling.
	 */
	private Integer ofnfid = null, tgtfid = null;
	/**
	 * How many top offenders and targets getLocation resolves; defaults to one.
	 */
	private int locdepth = 1;
	private Map.Entry[] topofns = null, toptgts = null;

	public FlowSDAggEvent(){
		news += 1;
	}

	protected void finalize()
	{
		gcs += 1;
	}

	public Integer getOffenderFieldId()
	{
		return ofnfid;
	}

	public void setOffenderFieldId(Integer ofnfid)
	{
		this.ofnfid = ofnfid;
	}

	public Integer getTargetFieldId()
	{
		return tgtfid;
	}

	public void setTargetFieldId(Integer tgtfid)
	{
		this.tgtfid = tgtfid;
	}

	public int getLocationDepth()
	{
		return locdepth;
	}

	public void setLocationDepth(int locdepth)
	{
		this.locdepth = locdepth;
	}

	/**
	 * Returns the base tables plus three more. It returns null if the base list is null or empty,
	 * so such an event gets none of the extra tables.
	 */
	public String[] getTableList()
	{
		String[] tables = super.getTableList();

		if (tables == null || tables.length == 0) {
			return null;
		}

		// Three slots are reserved after the copied names; base {A, B} gives {A, B, NBA_FE_Alert,
		// NBA_FE_Util, NBA_FE_SDAgg}.
		String[] tablelist = new String[tables.length + 3];
		System.arraycopy(tables, 0, tablelist, 0, tables.length);
		tablelist[tablelist.length - 2] = "NBA_FE_Util";
		tablelist[tablelist.length - 1] = "NBA_FE_SDAgg";
		tablelist[tablelist.length - 3] = "NBA_FE_Alert";

		return tablelist;
	}

	/**
	 * Routes by table name: NBA_FE enriches the base rows, three event tables come from the
	 * helpers below, and any other name falls back to the base class with no profile ids.
	 */
	public Row[] getRowList(String tname, Integer[] profIds)
	{
		if (tname == null) {
			return null;
		}

		// table name - NBA_FE
		if (tname.equals("NBA_FE")) {
			Row[] rowlist = super.getRowList(tname, profIds);

			if (rowlist == null || rowlist.length == 0) {
				return null;
			}

			// Must run before getSummary in the loop below, because it sets isqueryApproxd, which
			// the summary reports; the result is also kept for getEventUtilRows.
			queryUrl = getQueryUrl();
			for (int i = 0; i < rowlist.length; i++) {
				// Offender, transit and target text is cut to the SDAgg length limit; transits
				// come from the LDIST_IN_INTF field.
				rowlist[i].set("OFFENDERS", super.toString(getOffenderFieldId(), getSDAggMaxLength()));
				rowlist[i].set("TRANSITS", super.toString(getLdistIintfFieldId(), getSDAggMaxLength()));
				rowlist[i].set("TARGETS", super.toString(getTargetFieldId(), getSDAggMaxLength()));

				// The CNT_FLOWS value is cast to XLong and unwrapped, so it must be present for
				// this table.
				XLong xl = (XLong)super.get(getCntFlowsFieldId());
				rowlist[i].set("HITS", new Long(xl.getlong()));
				rowlist[i].set("SUMMARY", getSummary());
			}

			return rowlist;
		}

		// table name - NBA_FE_Util
		if (tname.equals("NBA_FE_Util")) {
			return getEventUtilRows();
		}

		// table name - NBA_FE_SDAgg
		if (tname.equals("NBA_FE_SDAgg")) {
			return getEventSDAggRows();
		}

		// table name - NBA_FE_Alert
		if (tname.equals("NBA_FE_Alert")) {
			return getEventAlertRows(profIds);
		}

        return super.getRowList(tname, null);
	}

	/**
	 * Returns a single row pairing the event id with its filter text, or null when the event has
	 * no id or no values, or when the row cannot be built.
	 */
	private Row[] getEventUtilRows()
	{
		if (super.getId() == null || super.size() == 0) {
			return null;
		}

		// Reuses the filter from the NBA_FE pass when that ran first; otherwise builds it here.
		if (queryUrl == null) {
			queryUrl = getQueryUrl();
		}

		try {
			Row row = new Row("NBA_FE_Util");
			row.set("EVID", super.getId());
			row.set("QUERY_URL", queryUrl);

			return new Row[]{row};
		}
		catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}
	}

	/**
	 * Builds a SQL-style filter from the fields listed by QueryUrlFieldMapper, each value type
	 * giving its own clause form. It returns null if the mapper lists no fields, and when the
	 * joined text exceeds the limit it returns a shorter one rebuilt from clauses in ascending
	 * length.
	 */
	private String getQueryUrl()
	{
		Integer[] idlist = QueryUrlFieldMapper.getInstance().getIdList();

		if (idlist == null || idlist.length == 0) {
			return null;
		}

		StringBuffer content = new StringBuffer();
		TreeMap map = new TreeMap();

		// The database type picks the address literal form: VW gets plain decimal numbers, MSSQL
		// 0x hex literals, MySQL has its columns wrapped in the function names below, and others
		// get quoted address text.
		String dbtype = System.getProperty("dbType");
		boolean isvwdb = VWServiceUtil.isVWDB();
		boolean isMySql = "mysql".equalsIgnoreCase(dbtype), isMSSQL = "mssql".equalsIgnoreCase(dbtype);
		String inettoa = "INET_NTOA", inetipv6_ntop = "inetipv6_ntop";

		for (int i = 0; i < idlist.length; i++) {
			Object value = super.get(idlist[i]);

			if (value != null) {
				String where = "";
				String substr = null;

				// Set-valued field: its keys become an in-list.
				if (value instanceof TreeMap) {
					Set s = ((TreeMap)value).keySet();

					if (s == null || s.size() == 0) {
						continue;
					}

					// For non-protocol fields the keys are taken from the set's printed form; keys
					// {6, 17} print as "[6, 17]" and become the clause "name in (6, 17)".
					String valuestr = s.toString();

					FieldCatalog fci = FieldCatalog.getInstance();
					if (! idlist[i].equals(fci.getId("LDIST_PROTO"))) {
						substr = valuestr.substring(valuestr.indexOf("[") + 1, valuestr.indexOf("]"));
					}
					else {
						// Protocol keys are Short numbers turned into quoted catalog names;
						// numbers with no name are left out.
						Object[] protidlist = s.toArray();

						ProtocolCatalog pci = ProtocolCatalog.getInstance();
						for (int j = 0; j < protidlist.length; j++) {
							Integer proto = new Integer(((Short)protidlist[j]).intValue());
							String protname = pci.getName(proto);

							if (protname != null) {
								substr = (substr == null) ? "'" + protname + "'" : substr + ", '" + protname + "'";
							}
						}
					}

					String name = QueryUrlFieldMapper.getInstance().get(idlist[i]);
					where = name + " in (" + substr + ")";

					content.append(where);
				}

				else if (value instanceof MinMax) {
					// Range field: becomes a parenthesised between-clause, skipped unless both
					// bounds are set.
					MinMax minmax = (MinMax)value;

					if (minmax.getMin() == null || minmax.getMax() == null) {
						continue;
					}

					String name = QueryUrlFieldMapper.getInstance().get(idlist[i]);
					where = name + " between " + minmax.getMin() + " and " + minmax.getMax();

					content.append("(" + where + ")");
				}

				else if (value instanceof IpList) {
					// Address list: IPv4 values are Longs and IPv6 values Ipv6 objects, each
					// written in the literal form the database type needs.
					IpList iplist = (IpList)value;
					Object[] v4list = iplist.getIpv4List();
					Object[] v6list = iplist.getIpv6List();
					StringBuffer valuestr = null, valuestr1 = null;
					boolean isIPV6 = Boolean.FALSE, isIPV4 = Boolean.FALSE;

					if (v4list != null && v4list.length > 0) {
						valuestr = new StringBuffer();
						isIPV4 = Boolean.TRUE;
						String ipaddr = "";
						if(!isvwdb){
	                        // MSSQL takes hex, so 167772161 becomes 0xa000001; other non-VW
	                        // databases get the quoted text from Util.str_addr.
	                        ipaddr = isMSSQL ? "0x"+Long.toHexString(((Long) v4list[0]).longValue())
	                        						: "'" + Util.str_addr(((Long) v4list[0]).longValue()) + "'";
	                        								valuestr.append(ipaddr);
	                    }
	                        else {
	                        	valuestr.append(((Long) v4list[0]).toString());
	                        }

						for (int j = 1; j < v4list.length; j++) {
							valuestr.append(", ");
							if(!isvwdb)
							{
								ipaddr = isMSSQL ? "0x"+Long.toHexString(((Long) v4list[j]).longValue()) :
									"'" + Util.str_addr(((Long) v4list[j]).longValue()) + "'";
								valuestr.append(ipaddr);
							}
							else{
								valuestr.append(((Long) v4list[j]).toString());
							}
						}
					}
					// Without VW or MySQL, IPv6 literals join the IPv4 list in one buffer; with
					// either, they go to a second buffer so they can be tested against a separate
					// column.
					if (v6list != null && v6list.length > 0) {
						if (valuestr == null) {
							valuestr = new StringBuffer();
						}
						else if (!isvwdb && !isMySql) {
							// IPv6 addresses share the IPv4 list only here
							valuestr.append(", ");
						}
						if(isvwdb || isMySql){
							if (valuestr1 == null) {
								valuestr1 = new StringBuffer();
								isIPV6 = Boolean.TRUE;
							}
							else {
								valuestr1.append(", ");
							}
						}


						// The Ipv6 bytes become a non-negative BigInteger, written as hex for
						// MSSQL or as quoted address text otherwise.
						BigInteger v6addr = NbaUtil.getBigIntPositive(((Ipv6) v6list[0]).toArray());
						String ipv6addr = isMSSQL ?  "0x"+v6addr.toString(16) : "'"+ NbaUtil.getIpv6Addr( v6addr ) + "'";
						if(!isvwdb && !isMySql) valuestr.append( ipv6addr );
						else valuestr1.append( ipv6addr );

						for (int j = 1; j < v6list.length; j++) {
							v6addr = NbaUtil.getBigIntPositive(((Ipv6) v6list[j]).toArray());
							ipv6addr =  isMSSQL ? "0x"+v6addr.toString(16) : "'"+ NbaUtil.getIpv6Addr( v6addr ) + "'" ;
							if(!isvwdb && !isMySql){
								valuestr.append(", ");
								valuestr.append(ipv6addr);
							}
							else{
								valuestr1.append(", ");
								valuestr1.append(ipv6addr);
							}
						}
					}

					// mapped name holds the IPv4 and IPv6 column names, comma separated
					String name = QueryUrlFieldMapper.getInstance().get(idlist[i]);
					// Index 0 names the IPv4 column and index 1 the IPv6 column; only VW and MySQL
					// use the second.
					String[] ipFName = name.split(",");

					StringBuilder whereStr = new StringBuilder();
					if(isvwdb){
						// With both families present, the two in-tests are OR-ed inside
						// parentheses so the outer " and " chain binds to the whole pair.
						if(isIPV6 && isIPV4){
							whereStr.append("( ").append(ipFName[0]).append(" in (" + valuestr.toString()+")");
							whereStr.append(" OR ").append(ipFName[1]).append(" in (" + valuestr1.toString()+")");
							whereStr.append(")");
						}
						else if(isIPV4){
							whereStr.append(ipFName[0]).append(" in (" + valuestr.toString()+")");
						}
						else if(isIPV6){
							whereStr.append(ipFName[1]).append(" in (" + valuestr1.toString()+")");
						}
					}
					else if(isMySql){
						// MySQL wraps each column in the conversion function named above before
						// the in-test.
						if(isIPV6 && isIPV4){
							whereStr.append("( ").append(inettoa).append("(").append(ipFName[0]).append(") in (" + valuestr.toString()+")");
							whereStr.append(" OR ").append(inetipv6_ntop).append("(").append(ipFName[1]).append(") in (" + valuestr1.toString()+")");
							whereStr.append(")");
						}
						else if(isIPV4){
							whereStr.append(inettoa).append("(").append(ipFName[0]).append(") in (" + valuestr.toString()+")");
						}
						else if(isIPV6){
							whereStr.append(inetipv6_ntop).append("(").append(ipFName[1]).append(") in (" + valuestr1.toString()+")");
						}
					}
					else{
						// Other databases test both families against the first column only.
						whereStr.append(ipFName[0]).append(" in (" + valuestr.toString()+")");
					}

					where = whereStr.toString();
					content.append(where);
				}

				// An empty clause, such as an address list with nothing written for this database,
				// adds nothing and no separator.
				if (where.length() == 0) {
					continue;
				}

				// Sort key for the fallback: clause length plus i/idlist.length, a fraction below
				// one that keeps equal-length clauses apart without reaching the next length; two
				// 20-character clauses at i=1 and i=3 of 4 get 20.25 and 20.75.
				float length = where.length() + (((float)i)/idlist.length);

				map.put(new Float(length), where);

				content.append(" and ");
			}
		}

		if (content.length() > 0) {
			// Drops the trailing " and " (five characters) left after the last clause.
			content.setLength(content.length() - 5);
		}

		int maxlength = getQueryUrlMaxlength();

		if (content.length() <= maxlength) {
			return content.toString();
		}

		// Too long: rebuild from the map, whose Float keys order clauses from shortest to longest.
		Object[] values = map.values().toArray();

		if (values == null || values.length == 0) {
			return null;
		}

		StringBuffer approxdcontent = new StringBuffer();

		for (int i = 0; i < values.length; i++) {
			int current = approxdcontent.length();
			// Each clause after the first costs its length plus five for the " and " joiner; with
			// limit 50, clauses of 20 and 26 need 20 + 31 = 51, so only the first is kept.
			int increment = (i == 0)? ((String)values[i]).length() : ((String)values[i]).length() + 5;

			// Stops at the first clause that does not fit, since later ones are never shorter, and
			// records the approximation in the flag and both counters.
			if ((current + increment) > maxlength) {
				isqueryApproxd = true;

				NbaEngine.stats_qurlapproxd += 1;
				GenEvent.qurlapproximations += 1;

				return approxdcontent.toString();
			}

			if (i != 0) {
				approxdcontent.append(" and ");
			}

			approxdcontent.append((String)values[i]);
		}

		return approxdcontent.toString();
	}

	/**
	 * Builds one row whose columns are named after each field in the event's value map: MinMax
	 * fields are skipped, XLong fields stored as long, and the rest as text, LDIST_CONN with a
	 * 65535 limit and others with the SDAgg limit.
	 */
	private Row[] getEventSDAggRows()
	{
		if (super.getId() == null || super.size() == 0) {
			return null;
		}

		Object[] idlist = super.getValueMap().keySet().toArray();

		if (idlist == null || idlist.length == 0) {
			return null;
		}

		try {
			Row row = new Row("NBA_FE_SDAgg");
			row.set("EVID", super.getId());

			FieldCatalog fci = FieldCatalog.getInstance();

			for (int i = 0; i < idlist.length; i++) {
				Integer id = (Integer)idlist[i];
				Field field = fci.get(id);

				// A failure on one field is printed and that column is left unset, so the row is
				// still returned.
				try {
					// MinMax values ignored
					if (field.getType().equals(getMinMaxDtypeId())) {
						continue;
					}

					else if (field.getType().equals(getXlongDtypeId())) {
						XLong xl = (XLong)super.get(id);
						row.set(field.getName(), new Long(xl.getlong()));
					}

					else {
						if (id.equals(getLdistConnFieldId())) {
							row.set(field.getName(), super.toString(id, 65535));
						}
						else {
							row.set(field.getName(), super.toString(id, getSDAggMaxLength()));
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return new Row[]{row};
		}
		catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}
	}

	/**
	 * Builds one alert row per profile id, at the same index; a zero id, or a failure building its
	 * row, leaves a null slot, so callers get an array with gaps rather than a shorter one.
	 */
	private Row[] getEventAlertRows(Integer[] profileIDs)
	{
		if (profileIDs == null || profileIDs.length == 0) {
			return null;
		}

		if (super.getId() == null || super.size() == 0) {
			return null;
		}

		Row[] rowlist = new Row[profileIDs.length];
		// Stream alias and resource name are resolved once and used in every row's message.
		Stream stm = StreamCatalog.getInstance().getResolvedStream(super.getStream());
		String rsc = super.getResource().getName();

		try {
			for (int i = 0; i < profileIDs.length; i++) {
				try {
					if (profileIDs[i].intValue() == 0) {
						rowlist[i] = null;

						continue;
					}

					Row row = new Row("NBA_FE_Alert");
					row.set("EVID", super.getId());
					row.set("PROFILE_ID", profileIDs[i]);
					row.set("STARTON", new Timestamp(super.getStartOn().longValue()));
					row.set("ENDON", new Timestamp(super.getEndOn().longValue()));
					row.set("EVENT_MESSAGE", (stm.getAlias() + " Resource:" + rsc));
					rowlist[i] = row;
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			return rowlist;
		}
		catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}
	}

	/**
	 * Reads SDAGG_MAXLENGTH once; if the parameter is missing or its value cannot be parsed, the
	 * fallback 255 is cached instead, and neither is read again.
	 */
	private int getSDAggMaxLength()
	{
		if (sdaggmaxlength != null) {
			return sdaggmaxlength.intValue();
		}

		Parameter param = (Parameter)ParameterCatalog.getInstance().get("SDAGG_MAXLENGTH");

		try {
			sdaggmaxlength = new Integer(param.getValue());
		}
		catch (Exception ex) {
			sdaggmaxlength = new Integer(255);
		}

		return sdaggmaxlength.intValue();
	}

	/**
	 * Same caching as getSDAggMaxLength, for QUERYURL_MAXLENGTH with fallback 65535.
	 */
	private int getQueryUrlMaxlength()
	{
		if (qurlmaxlength != null) {
			return qurlmaxlength.intValue();
		}

		Parameter param = (Parameter)ParameterCatalog.getInstance().get("QUERYURL_MAXLENGTH");

		try {
			qurlmaxlength = new Integer(param.getValue());
		}
		catch (Exception ex) {
			qurlmaxlength = new Integer(65535);
		}

		return qurlmaxlength.intValue();
	}

	/**
	 * The assignment inside the return stores the catalog result, so later calls skip the lookup
	 * once it is non-null.
	 */
	private Integer getCntFlowsFieldId()
	{
		if (fid_CNT_FLOWS != null) {
			return fid_CNT_FLOWS;
		}

		return fid_CNT_FLOWS = FieldCatalog.getInstance().getId("CNT_FLOWS");
	}

	private Integer getLdistIintfFieldId()
	{
		if (fid_LDIST_IN_INTF != null) {
			return fid_LDIST_IN_INTF;
		}

		return fid_LDIST_IN_INTF = FieldCatalog.getInstance().getId("LDIST_IN_INTF");
	}

	private Integer getLdistConnFieldId()
	{
		if (fid_LDIST_CONN != null) {
			return fid_LDIST_CONN;
		}

		return fid_LDIST_CONN = FieldCatalog.getInstance().getId("LDIST_CONN");
	}

	/**
	 * Data type ids let getEventSDAggRows classify fields by their type.
	 */
	private Integer getXlongDtypeId()
	{
		if (dtype_xlong != null) {
			return dtype_xlong;
		}

		return dtype_xlong = DataTypeCatalog.getInstance().getId("XLong");
	}

	private Integer getMinMaxDtypeId()
	{
		if (dtype_minmax != null) {
			return dtype_minmax;
		}

		return dtype_minmax = DataTypeCatalog.getInstance().getId("MinMax");
	}
	// Builds the event summary message
	public String getSummary()
	{
		// Three angle-bracket sections follow: Message with the problem, offenders, targets,
		// transits, time span, thresholds and severity; Troubleshoot with data kind, stream and
		// resource; then the Location block from getLocation.
		StringBuffer content = new StringBuffer();

		String classname = ProblemClassCatalog.getInstance().getName(super.getProblem().getCls());
		Timestamp starton = new Timestamp(super.getStartOn().longValue());
		Timestamp endon = new Timestamp(super.getEndOn().longValue());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		content.append("<Message::");
		content.append("Possible " + classname + " - " + super.getProblem().getName() + " Observed\r\n");
		// Passes -1 as the length, where the row columns pass the SDAgg limit.
		content.append("from Offender(s): "+ super.toString(getOffenderFieldId(), -1) + "\r\n");
		content.append("on Target(s): " + super.toString(getTargetFieldId(), -1) + "\r\n");
		content.append("routed via: "+ super.toString(getLdistIintfFieldId(), -1) + "\r\n");
		content.append("during: "+sdf.format(starton) + " -- " + sdf.format(endon) + "\r\n");

		content.append("Event Aggregation Threshold: ");
		// The upper threshold is reported in preference to the lower; if neither getThreshold
		// value is 1, the line reads NA.
		if(super.getThreshold(1)==1) {
			content.append(super.getUpperThrldExpression() + " exceeded\r\n");
		}
		else if(super.getThreshold(0)==1) {
			content.append(super.getLowerThrldExpression() + " exceeded\r\n");
		}
		else {
			content.append("NA" + "\r\n");
		}

		if(super.getThrldExpression() != null) {
			content.append("Event Heuristics Threshold: " + super.getThrldExpression() + " exceeded\r\n");
		}

		content.append("Allocated Severity Level is: "+ SeverityCatalog.getInstance().getName(super.getSeverity())+ ">");

		DataKind dkind = DataKindCatalog.getInstance().get(super.getKind());
		Stream stm = StreamCatalog.getInstance().getResolvedStream(super.getStream());

		content.append("<Troubleshoot::Algorithm Used: ");
		content.append(dkind.getAlias() + " - " + stm.getAlias() + " (");
		content.append(dkind.getName() + "-" + stm.getName() + ")\r\n");
		content.append("Resource: " + super.getResource().getName());

		// Set only if getQueryUrl ran and approximated before this call.
		if (isqueryApproxd){
			content.append("\r\nFlow Mapping Approximated");
		}

		content.append(">");

		content.append(getLocation());

		return content.toString();
	}

	/**
	 * Formats the top offenders and targets as geography [..] and topology {..} entries, offenders
	 * marked with - and targets with +, each followed by the address; a lookup of null, "-(-)" for
	 * geography or "-" for topology becomes Not Available(NA).
	 */
	private String getLocation()
	{
		IpCtgyCatalog ipci = IpCtgyCatalog.getInstance();
		StringBuffer ofngeolist = new StringBuffer();
		StringBuffer ofntopolist = new StringBuffer();

		// Subnet offenders are stored as IpNetList keyed by IpNetMask or Ipv6NetMask; others as
		// IpList keyed by Long or Ipv6.
		boolean isnet = getOffenderFieldId().equals(FieldCatalog.getInstance().getId("LDIST_SNET"));

		Map.Entry[] topofns = getTopOffenders(isnet);

		int ofnlength = (topofns == null)? 0 : topofns.length;

		for (int i = 0; i < ofnlength; i++) {
			String ofngeo = null;
			String ofntopo = null;
			String ofnip = null;
			Byte smask = null;

			// A subnet is looked up as the address range from its network address to its broadcast
			// address, both computed by NbaUtil from the address and mask.
			if (isnet) {
				Object snmask = topofns[i].getKey();

				if( snmask instanceof IpNetMask){
					IpNetMask snetmask = (IpNetMask)snmask;
					ofnip = (snetmask == null)? null : snetmask.getNetIp().getHostAddress();
					smask = snetmask.getMask();

					// Entries without an address or mask are skipped.
					if (ofnip == null || smask == null) {
						continue;
					}

					Long ofn = new Long(NbaUtil.tolong(ofnip));
					long startip = NbaUtil.getNetIp(ofn.longValue(), smask.byteValue());
					long endip = NbaUtil.getBroadcastIp(ofn, smask);

					com.adventnet.nba.dstruct.LongRange l = new com.adventnet.nba.dstruct.LongRange(startip, endip);

					ofngeo = ipci.getLocation(IpCtgyCatalog.GEOGRAPHY, l, false);
					ofntopo = ipci.getLocation(IpCtgyCatalog.TOPOLOGY, l, false);
				}
				else if( snmask instanceof Ipv6NetMask){
					Ipv6NetMask sv6netmask = (Ipv6NetMask)snmask;
					ofnip = (sv6netmask == null)? null : sv6netmask.getNetIp().getHostAddress();
					smask = sv6netmask.getMask();

					if (ofnip == null || smask == null) {
						continue;
					}
					//Changing Ipv6NetMask to Ipv6Range Obj
					BigInteger ofnbig = NbaUtil.getBigInt(ofnip);
					BigInteger sipbig = NbaUtil.getNetIp(ofnbig, smask.byteValue());
					BigInteger eipbig = NbaUtil.getBroadcast(ofnbig, smask);

					Ipv6Range ipv6R = new Ipv6Range(new Ipv6(sipbig), new Ipv6(eipbig));

					ofngeo = ipci.getLocation(IpCtgyCatalog.GEOGRAPHY, ipv6R,true);
					ofntopo = ipci.getLocation(IpCtgyCatalog.TOPOLOGY, ipv6R,true);
				}
			}

			else {
				// Single hosts are looked up directly by their numeric value, IPv6 through its
				// non-negative BigInteger.
				Object ofnobj = topofns[i].getKey();

				if( ofnobj instanceof Long){
					ofngeo = ipci.getLocation(IpCtgyCatalog.GEOGRAPHY, ((Long)ofnobj));
					ofntopo = ipci.getLocation(IpCtgyCatalog.TOPOLOGY, ((Long)ofnobj));
					ofnip = NbaUtil.toAddr((Long)ofnobj);
				}
				else if(ofnobj instanceof Ipv6){
					Ipv6 ofn = (Ipv6) ofnobj ;
					BigInteger ofnbig = NbaUtil.getBigIntPositive(ofn.toArray());
					ofngeo = ipci.getLocation(IpCtgyCatalog.GEOGRAPHY, ofnbig);
					ofntopo = ipci.getLocation(IpCtgyCatalog.TOPOLOGY, ofnbig);
					ofnip = NbaUtil.getIpv6Addr(ofnbig);
				}
			}

			ofngeo =  (ofngeo != null && !ofngeo.equals("-(-)"))? "[-" + ofngeo +" : "+ofnip+ "]" : "[-Not Available(NA) : "+ofnip+"]";
			ofntopo = (ofntopo != null && !ofntopo.equals("-"))? "{-" + ofntopo +" : "+ofnip+"}" : "{-Not Available(NA) : "+ofnip+"}";

			ofngeolist.append(ofngeo);
			ofntopolist.append(ofntopo);

			// Comma separator after each entry except the one at the last index.
			if (i != (ofnlength - 1)) {
				ofngeolist.append(", ");
				ofntopolist.append(", ");
			}
		}

		StringBuffer tgtgeolist = new StringBuffer ();
		StringBuffer tgttopolist = new StringBuffer ();

		// Same handling for targets, with LDIST_DNET marking subnet targets.
		isnet = getTargetFieldId().equals(FieldCatalog.getInstance().getId("LDIST_DNET"));

		Map.Entry[] toptgts = getTopTargets(isnet);

		int tgtlength = (toptgts == null)? 0 : toptgts.length;

		for (int i = 0; i < tgtlength; i++) {
			String tgtgeo = null;
			String tgttopo = null;
			String tgtip = null;
			Byte dmask = null;

			if (isnet) {
				Object dnmask = toptgts[i].getKey();

				if( dnmask instanceof IpNetMask){
					IpNetMask dnetmask = (IpNetMask)dnmask;
					tgtip = (dnetmask == null)? null : dnetmask.getNetIp().getHostAddress();
					dmask = dnetmask.getMask();

					if (tgtip == null || dmask == null) {
						continue;
					}

					Long tgt = new Long(NbaUtil.tolong(tgtip));
					long startip = NbaUtil.getNetIp(tgt.longValue(), dmask.byteValue());
					long endip = NbaUtil.getBroadcastIp(tgt, dmask);

					com.adventnet.nba.dstruct.LongRange l = new com.adventnet.nba.dstruct.LongRange(startip, endip);

					tgtgeo = ipci.getLocation(IpCtgyCatalog.GEOGRAPHY, l, false);
					tgttopo = ipci.getLocation(IpCtgyCatalog.TOPOLOGY, l, false);
				}
				else if( dnmask instanceof Ipv6NetMask){
					Ipv6NetMask dv6netmask = (Ipv6NetMask)dnmask;
					tgtip = (dv6netmask == null)? null : dv6netmask.getNetIp().getHostAddress();
					dmask = dv6netmask.getMask();

					if (tgtip == null || dmask == null) {
						continue;
					}
					//Changing Ipv6NetMask to Ipv6Range Obj
					BigInteger tgtbig = NbaUtil.getBigInt(tgtip);
					BigInteger sipbig = NbaUtil.getNetIp(tgtbig, dmask.byteValue());
					BigInteger eipbig = NbaUtil.getBroadcast(tgtbig, dmask);

					Ipv6Range ipv6R = new Ipv6Range(new Ipv6(sipbig), new Ipv6(eipbig));

					tgtgeo = ipci.getLocation(IpCtgyCatalog.GEOGRAPHY, ipv6R,true);
					tgttopo = ipci.getLocation(IpCtgyCatalog.TOPOLOGY, ipv6R,true);
				}
			}
			else {
				Object tgtobj = toptgts[i].getKey();

				if( tgtobj instanceof Long){
					tgtgeo = ipci.getLocation(IpCtgyCatalog.GEOGRAPHY, ((Long)tgtobj));
					tgttopo = ipci.getLocation(IpCtgyCatalog.TOPOLOGY, ((Long)tgtobj));
					tgtip  = NbaUtil.toAddr((Long)tgtobj);
				}
				else if(tgtobj instanceof Ipv6){
					Ipv6 tgt = (Ipv6) tgtobj ;

					//Changing Obj to BigInt
					BigInteger tgtbig = NbaUtil.getBigIntPositive(tgt.toArray());
					tgtgeo = ipci.getLocation(IpCtgyCatalog.GEOGRAPHY, tgtbig);
					tgttopo = ipci.getLocation(IpCtgyCatalog.TOPOLOGY, tgtbig);
					tgtip = NbaUtil.getIpv6Addr(tgtbig);

				}
			}

			tgtgeo = (tgtgeo != null && !tgtgeo.equals("-(-)"))? "[+" + tgtgeo +" : "+tgtip+ "]" : "[+Not Available(NA) : "+tgtip+"]";
			tgttopo = (tgttopo != null && !tgttopo.equals("-"))? "{+" + tgttopo +" : "+tgtip+"}" : "{+Not Available(NA) : "+tgtip+"}";

			tgtgeolist.append(tgtgeo);
			tgttopolist.append(tgttopo);

			if (i != (tgtlength - 1)) {
				tgtgeolist.append(", ");
				tgttopolist.append(", ");
			}
		}

		// Geography lines come first, then topology, each with offenders before targets.
		StringBuffer content = new StringBuffer();

		content.append("<Location::");
		content.append("Offender_Geo:" + ofngeolist.toString() + "\r\n");
		content.append("Target_Geo:" + tgtgeolist.toString() + "\r\n");
		content.append("Offender_Topo:" + ofntopolist.toString() + "\r\n");
		content.append("Target_Topo:" + tgttopolist.toString() + "\r\n");
		content.append(">");

		return content.toString();
	}


	/**
	 * Returns up to location-depth top entries of the offender value, reading it as IpNetList for
	 * subnets and IpList otherwise; null if the event has no offender value.
	 */
	public Map.Entry[] getTopOffenders(boolean isnet)
	{
		if (! isnet) {
			IpList iplist = (IpList)super.get(getOffenderFieldId());

			return (iplist == null)? null : iplist.getTopIps(getLocationDepth());
		}

		IpNetList ipnetlist = (IpNetList)super.get(getOffenderFieldId());

		return (ipnetlist == null)? null : ipnetlist.getTopIps(getLocationDepth());
	}

	/**
	 * Same as getTopOffenders, for the target field.
	 */
	public Map.Entry[] getTopTargets(boolean isnet)
	{
		if (! isnet) {
			IpList iplist = (IpList)super.get(getTargetFieldId());

			return (iplist == null)? null : iplist.getTopIps(getLocationDepth());
		}

		IpNetList ipnetlist = (IpNetList)super.get(getTargetFieldId());

		return (ipnetlist == null)? null : ipnetlist.getTopIps(getLocationDepth());
	}
}
