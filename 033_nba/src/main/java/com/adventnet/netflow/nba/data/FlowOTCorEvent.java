/*
 * Builds the database rows for one correlated flow event, whose values come from the inherited
 * GenEvent field map, and keeps three lists of child events: type 0 (reqElist), type 1
 * (trespElist) and type 2 (orespElist). getTableList names the tables, and getRowList fills each
 * one: "NBA_FE" rows get offender, transit and target strings, a hit count and a text summary,
 * while the three extra tables get a query URL, per-field values and child-event links.
 * getQueryUrl turns the event's set-valued and range-valued fields into an "and"-joined filter,
 * dropping clauses when it grows too long, and records that it did so in isqueryApproxd.
 * Configured lengths and catalog ids are looked up once and cached in static fields shared by all
 * instances.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.data.GenEvent;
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
import com.adventnet.nba.util.XLong;
import com.adventnet.netflow.nba.engine.QueryUrlFieldMapper;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

public class FlowOTCorEvent extends GenEvent
{
	private static Integer otcormaxlength = null;
	private static Integer qurlmaxlength = null;
	private static Integer fid_CNT_FLOWS = null;
	private static Integer fid_LDIST_OIP = null;
	private static Integer fid_LDIST_TIP = null;
	private static Integer fid_LDIST_OGN_INTF = null;
	private static Integer dtype_xlong = null;
	private static Integer dtype_minmax = null;
	/**
	 * Counters of constructed and finalized instances; their difference approximates how many
	 * events are still alive.
	 */
	public static long news = 0, gcs = 0;

	/**
	 * Set only by getQueryUrl when clauses were dropped; getSummary reads it, so the summary
	 * reflects the last query URL built on this instance.
	 */
	private boolean isqueryApproxd = false;
	private String queryUrl = null;
	private ArrayList reqElist = null, trespElist = null, orespElist = null;

	public FlowOTCorEvent ()
	{
		news++;
	}

	protected void finalize ()
	{
		gcs++;
	}

	/**
	 * Returns the list itself, not a copy, and null for any type other than 0, 1 or 2 or when
	 * nothing was added yet.
	 */
	public ArrayList<GenEvent> getChildEventList (int type)
	{
		if (type == 0) return reqElist;
		else if (type == 1) return trespElist;
		else if (type == 2) return orespElist;
		return null;
	}

	/**
	 * Stores the given list reference as-is for the matching type; other type values are silently
	 * ignored.
	 */
	public void setChildEventList (ArrayList childElist, int type)
	{
		if (type == 0) this.reqElist = childElist;
		else if (type == 1) this.trespElist = childElist;
		else if (type == 2) this.orespElist = childElist;
	}

	/**
	 * Creates the target list on first use, so an event without children keeps all three lists
	 * null; null children and unknown types are ignored.
	 */
	public void addChildEvent (GenEvent childE, int type)
	{
		if (childE == null) return;
		if (type == 0)
		{
			if (this.reqElist == null) this.reqElist = new ArrayList ();
			this.reqElist.add(childE);
		}
		else if (type == 1)
		{
			if (this.trespElist == null) this.trespElist = new ArrayList ();
			this.trespElist.add(childE);
		}
		else if (type == 2)
		{
			if (this.orespElist == null) this.orespElist = new ArrayList ();
			this.orespElist.add(childE);
		}
	}

	/**
	 * Returns null rather than throwing when the list is absent or the index is out of range, e.g.
	 * index 3 on a list of 3.
	 */
	public GenEvent removeChildEvent (int index, int type)
	{
		if (type == 0 && this.reqElist != null) return ((index >= 0 && index < this.reqElist.size()) ? (GenEvent) this.reqElist.remove(index) : null);
		else if (type == 1 && this.trespElist != null) return ((index >= 0 && index < this.trespElist.size()) ? (GenEvent) this.trespElist.remove(index) : null);
		else if (type == 2 && this.orespElist != null) return ((index >= 0 && index < this.orespElist.size()) ? (GenEvent) this.orespElist.remove(index) : null);
		return null;
	}

	/**
	 * Returns null when the superclass has no tables; otherwise the three extra table names follow
	 * its list in this order, e.g. 2 inherited tables give a 5-element array.
	 */
	public String[] getTableList ()
	{
		String []tables = super.getTableList();
		if (tables == null || tables.length == 0) return null;
		String []tablelist = new String [tables.length + 3];
		System.arraycopy(tables, 0, tablelist, 0, tables.length);
		tablelist[tablelist.length - 3] = "NBA_FE_Util";
		tablelist[tablelist.length - 2] = "NBA_FE_OTCor";
		tablelist[tablelist.length - 1] = "NBA_FE_OTCor_Msg";
		return tablelist;
	}

	public Row[] getRowList (String tname)
	{
		if (tname == null) return null;
		if (tname.equals("NBA_FE"))
		{
			Row []rowlist = super.getRowList(tname, null);
			if (rowlist == null || rowlist.length == 0) return null;
			XLong xl = null;
			// The query URL must be built before getSummary runs below, since building it is what
			// sets isqueryApproxd; it is also kept for getEventUtilRows.
			this.queryUrl = getQueryUrl();
			for (int i = 0; i < rowlist.length; i++)
			{
				// Every row gets the same values, since they come from this event's fields and not
				// from the row; the OTCOR_MAXLENGTH parameter is passed as the length argument.
				rowlist[i].set("OFFENDERS", super.toString(getLdistOipFieldId(), getOTCorMaxLength()));
				rowlist[i].set("TRANSITS", super.toString(getLdistOgnIntfFieldId(), getOTCorMaxLength()));
				rowlist[i].set("TARGETS", super.toString(getLdistTipFieldId(), getOTCorMaxLength()));
				// CNT_FLOWS is expected to hold an XLong; its long value becomes the HITS column.
				xl = (XLong) super.get(getCntFlowsFieldId());
				rowlist[i].set("HITS", new Long(xl.getlong()));
				rowlist[i].set("SUMMARY", getSummary());
			}
			return  rowlist;
		}
		else if (tname.equals("NBA_FE_Util")) return getEventUtilRows();
		else if (tname.equals("NBA_FE_OTCor")) return getEventOTCorRows();
		else if (tname.equals("NBA_FE_OTCor_Msg")) return getEventOTCorMsgRows();
		// Tables other than the four handled here fall back to the superclass rows.
		return super.getRowList(tname, null);
	}

	private Row[] getEventUtilRows ()
	{
		if (super.getId() == null || super.size() == 0) return null;
		// Reuses the URL built for "NBA_FE" when that table was asked for first, so the
		// approximation step is not repeated.
		if (this.queryUrl == null) this.queryUrl = getQueryUrl();
		Row row = null;
		try
		{
			row = new Row("NBA_FE_Util");
			row.set("EVID", super.getId());
			row.set("QUERY_URL", this.queryUrl);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		return (new Row[] {row});
	}

	/**
	 * For each mapped field id, a set-valued parent field becomes "name in (k1, k2)" from the
	 * union of the children's keys, not the parent's own; a MinMax field with both bounds becomes
	 * "name between min and max". With no children, no ids or nothing matched, the result is null
	 * or empty.
	 */
	private String getQueryUrl ()
	{
		ArrayList childList = new ArrayList ();
		if (this.reqElist != null) childList.addAll(this.reqElist);
		if (this.trespElist != null) childList.addAll(this.trespElist);
		if (this.orespElist != null) childList.addAll(this.orespElist);

		if (childList.size() == 0) return null;
		Integer []idlist = QueryUrlFieldMapper.getInstance().getIdList();
		if (idlist == null || idlist.length == 0) return null;
		StringBuffer content = new StringBuffer ();
		TreeMap map = new TreeMap ();
		FieldCatalog.getInstance();
		for (int i = 0; i < idlist.length; i++)
		{
			Object value = super.get(idlist[i]);
			if (value == null) continue;
			String where = "";
			if (value instanceof TreeMap)
			{
				TreeMap mergeMap = new TreeMap ();
				for (int j = 0; j < childList.size(); j++)
				{
					Object cvalue = ((GenEvent) childList.get(j)).get(idlist[i]);
					if (cvalue == null || (!(cvalue instanceof TreeMap))) continue;
					mergeMap.putAll((TreeMap) cvalue);
				}
				Set s = mergeMap.keySet();
				if (s == null || s.size() == 0) continue;
				String valuestr = s.toString();
				// The keys' toString is "[a, b]"; the text between the brackets gives the
				// comma-separated list for the in-clause.
				String substr = valuestr.substring(valuestr.indexOf("[") + 1, valuestr.indexOf("]"));
				String name = QueryUrlFieldMapper.getInstance().get(idlist[i]);
				where = name + " in " + "(" + substr + ")";
				if (content.length() > 0) content.append(" and ");
				content.append(where);
			}
			else if (value instanceof MinMax)
			{
				MinMax minmax = (MinMax) value;
				if (minmax.getMin() == null || minmax.getMax() == null) continue;
				String name = QueryUrlFieldMapper.getInstance().get(idlist[i]);
				where = name + " between " + minmax.getMin() + " and " + minmax.getMax();
				if (content.length() > 0) content.append(" and ");
				content.append(where);
			}
			if (where.length() == 0) continue;
			// The key sorts clauses by length, shortest first, and the fraction i/idlist.length,
			// always below 1, keeps equal lengths from colliding: two 20-character clauses at i=0
			// and i=1 of 4 ids get keys 21.0 and 21.25.
			float length = where.length() + (((float) i)/idlist.length) + 1;
			map.put(new Float (length), where);
		}
		int maxlength = getQueryUrlMaxlength();
		// The full filter keeps the field-id order; only when it exceeds QUERYURL_MAXLENGTH are
		// clauses re-added shortest first.
		if (content.length() <= maxlength) return content.toString();

		Object []values = map.values().toArray();
		if (values == null || values.length == 0) return null;
		StringBuffer approxdcontent = new StringBuffer ();
		for (int i = 0; i < values.length; i++)
		{
			int current = approxdcontent.length();
			// Each clause after the first also costs 5 characters for " and ".
			int increment = i == 0 ? ((String)values[i]).length() : ((String) values[i]).length() + 5;
			// Stops at the first clause that would overflow, even if a later one would fit; e.g.
			// with a limit of 50 and clauses of 20 and 30, 20 fits and 20+35=55 does not, so only
			// the first clause is returned.
			if ((current + increment) > maxlength)
			{
				this.isqueryApproxd = true;
				NbaEngine.stats_qurlapproxd++;
				GenEvent.qurlapproximations++;
				return approxdcontent.toString();
			}
			if (i != 0) approxdcontent.append(" and ");
			approxdcontent.append(((String)values[i]));
		}
		return approxdcontent.toString();
	}

	private Row[] getEventOTCorRows ()
	{
		if (super.getId() == null || super.size() == 0) return null;
		// Writes one column per field present in the event's value map, with the column named
		// after the field.
		Object []idlist = super.getValueMap().keySet().toArray();
		if (idlist == null || idlist.length == 0) return null;
		Row row = null;
		try
		{
			row = new Row("NBA_FE_OTCor");
			row.set("EVID", super.getId());
			FieldCatalog fci = FieldCatalog.getInstance();
			for (int i = 0; i < idlist.length; i++)
			{
				Integer id = (Integer) idlist[i];
				Field field = fci.get(id);
				// Errors are caught per field, so one bad field leaves the rest of the row intact.
				try
				{
					// MinMax fields are left out of this row; XLong fields are stored as Long and
					// all other types as strings limited by OTCOR_MAXLENGTH.
					if (! (field.getType().equals(getMinMaxDtypeId()))) 
					{
						if (field.getType().equals(getXlongDtypeId()))
						{
							XLong xl = (XLong) super.get(id);
							row.set(field.getName(), new Long (xl.getlong()));
						}
						else row.set(field.getName(), super.toString(id, getOTCorMaxLength()));
					}
				}
				catch (Exception ex) {ex.printStackTrace();}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		return (new Row[] {row});
	}

	/**
	 * One link row per child event with an id, with MSGTYPE equal to the list type 0, 1 or 2;
	 * children without an id get no row.
	 */
	private Row[] getEventOTCorMsgRows ()
	{
		if (super.getId() == null || super.size() == 0) return null;
		int reqsize = (this.reqElist == null ? 0 : this.reqElist.size());
		int trespsize = (this.trespElist == null ? 0 : this.trespElist.size());
		int orespsize = (this.orespElist == null ? 0 : this.orespElist.size());
		try
		{
			// Sized for every child; rows are filled from the start in request, then tresp, then
			// oresp order.
			Row []rowlist = new Row [reqsize + orespsize + trespsize];
			int rowindex = 0;
			for (int i = 0; i < reqsize; i++)
			{
				Object msgevid = ((GenEvent) this.reqElist.get(i)).getId();
				if (msgevid == null) continue;
				Row row = new Row ("NBA_FE_OTCor_Msg");
				row.set("EVID", super.getId());
				row.set("MSGEVID", msgevid);
				row.set("MSGTYPE", 0);
				rowlist[rowindex++] = row;
			}
			for (int i = 0; i < trespsize; i++)
			{
				Object msgevid = ((GenEvent) this.trespElist.get(i)).getId();
				if (msgevid == null) continue;
				Row row = new Row ("NBA_FE_OTCor_Msg");
				row.set("EVID", super.getId());
				row.set("MSGEVID", msgevid);
				row.set("MSGTYPE", 1);
				rowlist[rowindex++] = row;
			}
			for (int i = 0; i < orespsize; i++)
			{
				Object msgevid = ((GenEvent) this.orespElist.get(i)).getId();
				if (msgevid == null) continue;
				Row row = new Row ("NBA_FE_OTCor_Msg");
				row.set("EVID", super.getId());
				row.set("MSGEVID", msgevid);
				row.set("MSGTYPE", 2);
				rowlist[rowindex++] = row;
			}
			return rowlist;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Read once per process from the OTCOR_MAXLENGTH parameter; a missing parameter or non-numeric
	 * value falls back to 255, and later parameter changes are not seen.
	 */
	private int getOTCorMaxLength ()
	{
		if (otcormaxlength != null) return otcormaxlength.intValue();
		Parameter param = ParameterCatalog.getInstance().get("OTCOR_MAXLENGTH");
		try
		{
			otcormaxlength = new Integer (param.getValue());
		}
		catch (Exception ex) {otcormaxlength = new Integer (255);}
		return otcormaxlength.intValue();
	}

	/**
	 * Same caching as getOTCorMaxLength, with QUERYURL_MAXLENGTH and a fallback of 65535.
	 */
	private int getQueryUrlMaxlength ()
	{
		if (qurlmaxlength != null) return qurlmaxlength.intValue();
		Parameter param = ParameterCatalog.getInstance().get("QUERYURL_MAXLENGTH");
		try
		{
			qurlmaxlength = new Integer (param.getValue());
		}
		catch (Exception ex) {qurlmaxlength = new Integer (65535);}
		return qurlmaxlength.intValue();
	}

	/**
	 * The id is looked up by name on first use and then cached; a null result is not cached, so
	 * the lookup repeats.
	 */
	private Integer getCntFlowsFieldId ()
	{
		if (fid_CNT_FLOWS != null) return fid_CNT_FLOWS;
		return fid_CNT_FLOWS = FieldCatalog.getInstance().getId("CNT_FLOWS");
	}

	private Integer getLdistOipFieldId ()
	{
		if (fid_LDIST_OIP != null) return fid_LDIST_OIP;
		return fid_LDIST_OIP = FieldCatalog.getInstance().getId("LDIST_OIP");
	}

	private Integer getLdistTipFieldId ()
	{
		if (fid_LDIST_TIP != null) return fid_LDIST_TIP;
		return fid_LDIST_TIP = FieldCatalog.getInstance().getId("LDIST_TIP");
	}

	private Integer getLdistOgnIntfFieldId ()
	{
		if (fid_LDIST_OGN_INTF != null) return fid_LDIST_OGN_INTF;
		return fid_LDIST_OGN_INTF = FieldCatalog.getInstance().getId("LDIST_OGN_INTF");
	}

	private Integer getXlongDtypeId ()
	{
		if (dtype_xlong != null) return dtype_xlong;
		return dtype_xlong = DataTypeCatalog.getInstance().getId("XLong");
	}

	private Integer getMinMaxDtypeId ()
	{
		if (dtype_minmax != null) return dtype_minmax;
		return dtype_minmax = DataTypeCatalog.getInstance().getId("MinMax");
	}

	/**
	 * Builds a "<Message::...>" block followed by a "<Troubleshoot::...>" block, with lines
	 * separated by CRLF.
	 */
	public String getSummary ()
	{
		StringBuffer content = new StringBuffer ();
		String classname = ProblemClassCatalog.getInstance().getName(super.getProblem().getCls());
		Timestamp starton = new Timestamp (super.getStartOn().longValue());
		Timestamp endon = new Timestamp (super.getEndOn().longValue());
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");

		content.append("<Message::");
		content.append("Possible " + classname + " - " + super.getProblem().getName() + " Observed\r\n");
		// The -1 length argument is passed here instead of the OTCOR_MAXLENGTH cap used in the row
		// columns.
		content.append("from Offender(s): " + super.toString(getLdistOipFieldId(), -1) + "\r\n");
		content.append("on Target(s): " + super.toString(getLdistTipFieldId(), -1) + "\r\n");
		content.append("routed via: " + super.toString(getLdistOgnIntfFieldId(), -1) + "\r\n");
		content.append("during: " + sdf.format(starton) + " -- " + sdf.format(endon) + "\r\n");
		// The threshold line appears only when the event carries a threshold expression.
		if (super.getThrldExpression() != null) content.append("Event Threshold " + super.getThrldExpression() + " exceeded\r\n");
		content.append("Allocated Severity Level is: " + SeverityCatalog.getInstance().getName(super.getSeverity()) + ">");

		DataKind dkind = DataKindCatalog.getInstance().get(super.getKind());
		Stream stm = StreamCatalog.getInstance().get(super.getStream());
		content.append("<Troubleshoot::Algorithm Used: ");
		content.append(dkind.getAlias() + " - "  + stm.getAlias() + " (");
		content.append(dkind.getName() + "-" + stm.getName() + ")\r\n");
		content.append("Resource: " + super.getResource().getName());
		// Appears only if getQueryUrl has already dropped clauses on this instance.
		if (this.isqueryApproxd) content.append("\r\nFlow Mapping Approximated");
		content.append(">");
		return content.toString();
	}
}
