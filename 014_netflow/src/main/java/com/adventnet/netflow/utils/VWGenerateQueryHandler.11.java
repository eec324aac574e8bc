package com.adventnet.netflow.utils;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

public class VWGenerateQueryHandler {

	private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

	public String getMulticastdataQry(final String app, final String tablename, final Timestamp stTime, final Timestamp endTime, String groupBy, final String ifIndexStr, final long startRow, final long endRow, String indivWherecluse, boolean isdetail, final long stH, long edH, final boolean queryFlag, final String tZone, LinkedList whereCri, final String getWhat) {


		final StringBuilder qry = new StringBuilder();
		final StringBuilder chkqry = new StringBuilder();
		String grpbywhat = groupBy;
		if (isdetail) {
			groupBy = "none";
		}
		if (groupBy.equalsIgnoreCase("none")) {
			grpbywhat = " " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + "," + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ",APP_ID ";
		}
		if (groupBy.equalsIgnoreCase("none") && ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT")))) {
			grpbywhat = "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) ,DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)),APP_ID,SRC_MASK,DST_MASK";
		} else if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT")) && groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
			grpbywhat = " SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)),SRC_MASK";
		} else if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT")) && groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
			grpbywhat = " DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)),DST_MASK";
		}

		String select_clmn = getSelectColumn(app, groupBy, getWhat).replace("SUM(O_BYTES)", "SUM(O_BYTES) as A");
		if (NetFlowUtil.ipv6Chk && NetFlowUtil.multicastChk && !"dnsname".equalsIgnoreCase(getWhat)) {
			// status: 1 = no IPv6 addresses, 2 = no IPv6 source, 3 = no IPv6 destination
			chkqry.append("select case when IPV6_SRC_ADDR IS NULL and IPV6_DST_ADDR IS NULL then 1 else case when IPV6_SRC_ADDR IS NULL then 2 else case when IPV6_DST_ADDR IS NULL then 3 end end end as status");
			chkqry.append("  from ").append(tablename).append(" where ").append(ifIndexStr);
			chkqry.append("  and  COLLECTION_TIME between  ?  and ?  and IS_MULTICAST = 1 ");
			LinkedList whereCri1 = new LinkedList();
			whereCri1.addAll(whereCri);
			whereCri1.add(stTime);
			whereCri1.add(endTime);
			String checkValue = DBQueryUtil.getInstance().executeQueryForSingleValue(chkqry.toString(), whereCri1, true);
			if (checkValue == null) {
				checkValue = "4";
			}
			select_clmn = getSelectColumnForIpv6(app, groupBy, checkValue);

			if (groupBy.equalsIgnoreCase("none") && checkValue.equals("2")) {
				indivWherecluse = indivWherecluse.replace("IPV6_SRC_ADDR", "SRC_ADDR_ID");
			} else if (groupBy.equalsIgnoreCase("none") && checkValue.equals("3")) {
				indivWherecluse = indivWherecluse.replace("IPV6_DST_ADDR", "DST_ADDR_ID");
			}
		}

		qry.append("select ").append(select_clmn).append("  from ").append(tablename).append(" where ").append(ifIndexStr).append(" and  COLLECTION_TIME between '").append(stTime).append("' and '").append(endTime).append("'");
		if (stH != 0 && edH == 0) {
			edH = 2400;
		}
		qry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));
		qry.append(" and IS_MULTICAST = 1 ");
		qry.append(indivWherecluse);
		qry.append(" group by ").append(grpbywhat);
		qry.append(" order by A").append(" OFFSET ").append(startRow).append(" fetch next ").append(endRow).append(" rows only");

		return qry.toString();

	}

	public String getSelectColumn(String app, String groupBy, String getWhat) {
		String select_clmn = "";
		String srcColumn = " SRC_ADDR_ID ";
		String dstColumn = " DST_ADDR_ID ";
		if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
			srcColumn = " IPV6_SRC_ADDR ";
			dstColumn = " IPV6_DST_ADDR ";
		}
		if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
			select_clmn = getAddressColForSelQuery(getWhat, false, srcColumn) + " ,SUM(O_BYTES),SUM(O_PACKETS) ";
		} else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
			select_clmn = getAddressColForSelQuery(getWhat, true, dstColumn) + " ,SUM(O_BYTES),SUM(O_PACKETS) ";
		} else if (groupBy.equalsIgnoreCase("APP_ID")) {
			select_clmn = " APP_ID ,SUM(O_BYTES),SUM(O_PACKETS) ";
		} else {
			select_clmn = getAddressColForSelQuery(getWhat, false, srcColumn) + "," + getAddressColForSelQuery(getWhat, true, dstColumn) + ",APP_ID as colc,SUM(O_BYTES),SUM(O_PACKETS) ";
		}
		if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT"))) {
			if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
				select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) ,SRC_MASK,SUM(O_BYTES),SUM(O_PACKETS) ";
			} else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
				select_clmn = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))) as cola,DST_MASK as colb,SUM(O_BYTES),SUM(O_PACKETS) ";
			} else if (groupBy.equalsIgnoreCase("APP_ID")) {
				select_clmn = "APP_ID as cola,SUM(O_BYTES),SUM(O_PACKETS)";
			} else {
				select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))), (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))),APP_ID,SRC_MASK,DST_MASK,SUM(O_BYTES),SUM(O_PACKETS) ";
			}
		}
		return select_clmn;
	}

	public String getWhereForIndividual(final String entity, final String entity1, final String entity2, final String entity3, final String app, final String groupByFldName) {
		String wherecls = "";
		String srcColumn = " (SRC_ADDR_ID) ";
		String dstColumn = " (DST_ADDR_ID) ";
		if (NetFlowUtil.ipv6Chk) {
			srcColumn = " (IPV6_SRC_ADDR) ";
			dstColumn = " (IPV6_DST_ADDR) ";
		}
		if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT"))) {
			if (groupByFldName.equalsIgnoreCase("SRC_ADDR_ID")) {
				wherecls = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) = '" + sqlLiteral(VWUtil.toIPAddrLongValue(entity)) + "' and SRC_MASK = '" + sqlLiteral(entity1) + "'";
			} else if (groupByFldName.equalsIgnoreCase("DST_ADDR_ID")) {
				wherecls = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)))= '" + sqlLiteral(VWUtil.toIPAddrLongValue(entity)) + "'and DST_MASK = '" + sqlLiteral(entity1) + "'";
			} else if (groupByFldName.equalsIgnoreCase("none")) {
				wherecls = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) = '" + sqlLiteral(VWUtil.toIPAddrLongValue(entity)) + "' and SRC_MASK = '" + sqlLiteral(entity1) + "' and " + "(DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)))= '" + sqlLiteral(VWUtil.toIPAddrLongValue(entity2)) + "'and DST_MASK = '" + sqlLiteral(entity3) + "'";
			} else if (groupByFldName.equalsIgnoreCase("APP_ID")) {
				wherecls = " APP_ID = '" + sqlLiteral(entity) + "' ";
			}
		} else {
			if (groupByFldName.equalsIgnoreCase("SRC_ADDR_ID")) {
				wherecls = srcColumn + " = '" + sqlLiteral(VWUtil.toIPAddrLongValue(entity)) + "'";
			} else if (groupByFldName.equalsIgnoreCase("DST_ADDR_ID")) {
				wherecls = dstColumn + "= '" + sqlLiteral(VWUtil.toIPAddrLongValue(entity)) + "'";
			} else if (groupByFldName.equalsIgnoreCase("APP_ID")) {
				wherecls = " APP_ID = '" + sqlLiteral(entity) + "'";
			} else {
				wherecls = srcColumn + "= '" + sqlLiteral(entity) + "'";
			}
		}
		return wherecls;
	}

	private static String sqlLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	public String getWhereForIndividualForIpv6(final String entity, final String entity1, final String entity2, final String entity3, final String app, final String groupByFldName) {
		String wherecls = "";
		if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT"))) {
			if (groupByFldName.equalsIgnoreCase("SRC_ADDR_ID")) {
				wherecls = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) = '" + sqlLiteral(entity) + "' and SRC_MASK = '" + sqlLiteral(entity1) + "'";
			} else if (groupByFldName.equalsIgnoreCase("DST_ADDR_ID")) {
				wherecls = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)))= '" + sqlLiteral(entity) + "'and DST_MASK = '" + sqlLiteral(entity1) + "'";
			} else if (groupByFldName.equalsIgnoreCase("none")) {
				wherecls = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) = '" + sqlLiteral(entity) + "' and SRC_MASK = '" + sqlLiteral(entity1) + "' and " + "(DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)))= '" + sqlLiteral(entity2) + "'and DST_MASK = '" + sqlLiteral(entity3) + "'";
			} else if (groupByFldName.equalsIgnoreCase("APP_ID")) {
				wherecls = " APP_ID = '" + sqlLiteral(entity) + "' ";
			}
		} else {
			if (groupByFldName.equalsIgnoreCase("SRC_ADDR_ID")) {
				wherecls = " (IPV6_SRC_ADDR) = '" + sqlLiteral(entity) + "'";
			} else if (groupByFldName.equalsIgnoreCase("DST_ADDR_ID")) {
				wherecls = " (IPV6_DST_ADDR) = '" + sqlLiteral(entity) + "'";
			} else if (groupByFldName.equalsIgnoreCase("APP_ID")) {
				wherecls = " APP_ID = '" + sqlLiteral(entity) + "'";
			} else {
				wherecls = " (IPV6_SRC_ADDR) = '" + sqlLiteral(entity) + "'";
			}
		}
		return wherecls;
	}

	public String getIndivSelectColumn(String app, String groupBy) {
		String select_clmn = "";
		String srcColumn = " (SRC_ADDR_ID) ";
		String dstColumn = " (DST_ADDR_ID) ";
		if (NetFlowUtil.ipv6Chk) {
			srcColumn = " (IPV6_SRC_ADDR) ";
			dstColumn = " (IPV6_DST_ADDR) ";
		}
		if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
			select_clmn = srcColumn;
		} else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
			select_clmn = dstColumn;
		} else if (groupBy.equalsIgnoreCase("APP_ID")) {
			select_clmn = " APP_ID  ";
		} else {
			select_clmn = srcColumn + "," + dstColumn + ",APP_ID  ";
		}
		if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT"))) {
			if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
				select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))),SRC_MASK  ";
			} else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
				select_clmn = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))),DST_MASK  ";
			} else if (groupBy.equalsIgnoreCase("APP_ID")) {
				select_clmn = "APP_ID ";
			} else {
				select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) , (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))) ,APP_ID ,SRC_MASK ,DST_MASK ";
			}
		}
		return select_clmn;
	}

	public String getIndivSelectColumnForIpv6(String app, String groupBy) {
		String select_clmn = "";
		if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
			select_clmn = " (IPV6_SRC_ADDR)  ";
		} else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
			select_clmn = " (IPV6_DST_ADDR)  ";
		} else if (groupBy.equalsIgnoreCase("APP_ID")) {
			select_clmn = " APP_ID  ";
		} else {
			select_clmn = " (IPV6_SRC_ADDR) ,(IPV6_DST_ADDR) ,APP_ID  ";
		}
		if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT"))) {
			if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
				select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))),SRC_MASK  ";
			} else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
				select_clmn = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))),DST_MASK  ";
			} else if (groupBy.equalsIgnoreCase("APP_ID")) {
				select_clmn = "APP_ID ";
			} else {
				select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) , (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))) ,APP_ID ,SRC_MASK ,DST_MASK ";
			}
		}
		return select_clmn;
	}

	public String getSelectColumnForIpv6(String app, String groupBy, String checkValue) {
		String select_clmn = "";
		if (groupBy.equalsIgnoreCase("SRC_ADDR_ID") && !checkValue.equals("2")) {
			select_clmn = " (IPV6_SRC_ADDR) as cola,SUM(O_BYTES),SUM(O_PACKETS) ";
		} else if (groupBy.equalsIgnoreCase("SRC_ADDR_ID") && checkValue.equals("2")) {
			select_clmn = " (SRC_ADDR_ID) as cola,SUM(O_BYTES),SUM(O_PACKETS) ";
		} else if (groupBy.equalsIgnoreCase("DST_ADDR_ID") && !checkValue.equals("3")) {
			select_clmn = " (IPV6_DST_ADDR) as cola,SUM(O_BYTES),SUM(O_PACKETS) ";
		} else if (groupBy.equalsIgnoreCase("DST_ADDR_ID") && checkValue.equals("3")) {
			select_clmn = " (DST_ADDR_ID) as cola,SUM(O_BYTES),SUM(O_PACKETS) ";
		} else if (groupBy.equalsIgnoreCase("APP_ID")) {
			select_clmn = " APP_ID as cola,SUM(O_BYTES),SUM(O_PACKETS) ";
		} else {
			if (checkValue.equals("1") || checkValue.equals("2") || checkValue.equals("3")) {
				if (checkValue.equals("1")) {
					select_clmn = " (SRC_ADDR_ID) as cola,(DST_ADDR_ID) as colb,APP_ID as colc,SUM(O_BYTES),SUM(O_PACKETS) ";
				} else if (checkValue.equals("2")) {
					select_clmn = " (SRC_ADDR_ID) as cola,(IPV6_DST_ADDR) as colb,APP_ID as colc,SUM(O_BYTES),SUM(O_PACKETS) ";
				} else if (checkValue.equals("3")) {
					select_clmn = " (IPV6_SRC_ADDR) as cola,(DST_ADDR_ID) as colb,APP_ID as colc,SUM(O_BYTES),SUM(O_PACKETS) ";
				}
			} else {
				select_clmn = " (IPV6_SRC_ADDR) as cola,(IPV6_DST_ADDR) as colb,APP_ID as colc,SUM(O_BYTES),SUM(O_PACKETS) ";
			}
		}
		if ((app.equalsIgnoreCase("multicastNetworkIN") || app.equalsIgnoreCase("multicastNetworkOUT"))) {
			if (groupBy.equalsIgnoreCase("SRC_ADDR_ID")) {
				select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) as cola,SRC_MASK as colb,SUM(O_BYTES),SUM(O_PACKETS) ";
			} else if (groupBy.equalsIgnoreCase("DST_ADDR_ID")) {
				select_clmn = " (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))) as cola,DST_MASK as colb,SUM(O_BYTES),SUM(O_PACKETS) ";
			} else if (groupBy.equalsIgnoreCase("APP_ID")) {
				select_clmn = "APP_ID as cola,SUM(O_BYTES),SUM(O_PACKETS)";
			} else {
				select_clmn = " (SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))) as cola, (DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))) as colb,APP_ID as colc,SRC_MASK as cold,DST_MASK as cole,SUM(O_BYTES),SUM(O_PACKETS) ";
			}
		}
		return select_clmn;
	}

	public Vector generateCRepQuery(long sTime, long eTime, String iI, String inOut, String tab, long buildNo, String highPri, String groupBy, ArrayList crit, boolean isBuss, long thresholdID, LinkedList whereCri) throws NetFlowClientException {
		Vector returnVector = new Vector();
		StringBuffer query = new StringBuffer();

		query.append("select ");
		query.append(highPri);
		query.append(tab);
		query.append(" , " + NetFlowTables.applnNamesTable + " where " + NetFlowTables.applnNamesTable + ".APP_ID=");
		query.append(tab).append(".APP_ID and ");

		query.append("(");
		if (isBuss) {
			if (inOut.equals("IN")) {
				query.append(" SRC_IF " + getHandler().getQueryForBussView(Long.parseLong(iI)));
			} else if (inOut.equals("OUT")) {
				query.append(" DST_IF " + getHandler().getQueryForBussView(Long.parseLong(iI)));
			} else {
				query.append(" ( SRC_IF " + getHandler().getQueryForBussView(Long.parseLong(iI)));
				query.append(" OR DST_IF " + getHandler().getQueryForBussView(Long.parseLong(iI)));
				query.append(")");
			}
		} else {
			whereCri.add(Long.parseLong(iI));

			if (inOut.equals("IN")) {
				query.append(" SRC_IF =  ? ");
			} else if (inOut.equals("OUT")) {
				query.append(" DST_IF = ? ");
			} else {
				whereCri.add(Long.parseLong(iI));
				query.append(" ( SRC_IF = ? OR DST_IF = ? ");
			}
		}

		query.append(") and ");
		String res = criteriaQuery(crit, tab, "OR", thresholdID, whereCri);
		if (res != null) {
			query.append(res);
		}
		whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(sTime));
		whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(eTime));
		query.append(" COLLECTION_TIME between ? and ?  ) AS vwAlertTrafficQuery group by COLTIME order by COLTIME  ");

		returnVector.add(query.toString());
		returnVector.add(new Long(7));
		vwLogger.write("alert generateCRepQuery: " + query.toString());
		return returnVector;
	}

	public float getsnapshotTotal(String tblname, long fromTime, long toTime, String critval, String critcol) {
		float total = 0;
		StringBuilder str = new StringBuilder();
		LinkedList whereCri = new LinkedList();
		whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(fromTime));
		whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(toTime));
		whereCri.add(critval);
		str.append("select SUM(OCTECT) from ").append(tblname).append(" where  COLLECTION_TIME between ? and ? ");
		str.append(" and ").append(critcol).append(" = ? ");
		total = DBQueryUtil.getInstance().getFloat(str.toString(), whereCri);
		return total;
	}

}
