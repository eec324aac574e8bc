package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;
import org.jfree.data.time.TimeTableXYDataset;

public class GenerateQuery {

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private static String dbType = System.getProperty("dbType");


	public Vector getPortList(Hashtable hash)
	{

		int rowsReturned = 1001;
		String srcNetwork = NetFlowUtil.srcNetworkCri;
		String dstNetwork = NetFlowUtil.dstNetworkCri;

		boolean isBuss = false;

		String iI = (String) hash.get("iI");
		String app = (String) hash.get("app");
		String entity = (String)hash.get("entity");
		String isBus = (String)hash.get("isBuss");
		String dstmask = (String) hash.get("dstmask");
		String srcmask = (String) hash.get("srcmask");
		String isDevice = (String)hash.get("isDevice");
		String isReportFilter = (String) hash.get("isreportfilter");
		if(isBus.equalsIgnoreCase("true"))
		{
			isBuss = true;
		}


		long stFull =  new Long((String)hash.get("stFull"));
		long edFull =  new Long((String)hash.get("edFull"));

		String ipgroup = (String)hash.get("ipgroup");
		String appNameID = " ApplicationNames.APP_NAME ";
		String ipIsSrc = "0";

		String srcadd = "";
		String dstadd = "";

		String codeP = "";

		String inOut = "SRC_IF";
		String srcDst = "SRC_ADDR_ID";
		boolean grpByDscp = false;

		boolean isVWDB = false;

		if(app != null && (app.equalsIgnoreCase("ApplicationOUT") || app.equalsIgnoreCase("SourceOUT") ||
				app.equalsIgnoreCase("DestinationOUT") || app.equalsIgnoreCase("ConversationOUT")|| app.equalsIgnoreCase("ConvNetworkOUT")) )
		{
			inOut = "DST_IF";

		}

		String nfr = getCurrentNetFlowRaw(iI, stFull, edFull, isBuss, Boolean.parseBoolean(isDevice),Boolean.parseBoolean(isReportFilter));

		if(nfr == null){
			return new Vector();
		}

		if(ipgroup != null && ipgroup.equalsIgnoreCase("true"))

		{

			appNameID = " ApplicationNames.APP_ID ";

			if(app.equalsIgnoreCase("ApplicationOUT") || app.equalsIgnoreCase("DestinationIN") || app.equalsIgnoreCase("DestinationOUT") || app.equalsIgnoreCase("ConversationOUT") || app.equalsIgnoreCase("ConvNetworkOUT"))
			{
				ipIsSrc = "1";
			}

		}
		appNameID = " ApplicationNames.APP_NAME ";

		StringBuffer query = new StringBuffer();
		if(VWServiceUtil.isVWDB())
		{
			isVWDB = true;
			VWServiceUtil.isVWDBRaw.set(isVWDB);
			query.append(" select COLA,COLB,max(COLE) as COLE,COLC,COLD,sum(OCTETS) as summ ");
			if(NetFlowUtil.ipv6Chk) query.append(", IPV6SRC, IPV6DST");
			query.append(" from ( select ");
			if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")){
				query.append("SRC_ADDR_ID"+"-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA"+", "+"DST_ADDR_ID"+"-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB"+", ");
			} else{
				query.append(" SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, ");
				if(NetFlowUtil.ipv6Chk) query.append(" IPV6_SRC_ADDR as IPV6SRC, IPV6_DST_ADDR as IPV6DST, ");
			}
		}
		else
		{
			query.append("select "+NetFlowUtil.highPriority+" ");
			if(dbType.equals("mssql"))
			{
				query.append(" TOP "+rowsReturned+" ");
			}

			query.append(" COLA,COLB,max(COLE) as COLE,COLC,COLD,sum(OCTETS) as summ from ( select ");
			if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT"))
			{
				query.append(" (");
				query.append(srcNetwork);
				query.append(") as COLA,");
			}
			else{
				query.append(NetFlowUtil.INET_NTOA + "(SRC_ADDR_ID) as COLA,");
			}

			if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT"))
			{
				query.append(" (");
				query.append(dstNetwork);
				query.append(") as COLB, ");
			}
			else{
				query.append(NetFlowUtil.INET_NTOA + "(DST_ADDR_ID) as COLB, ");
			}
		}
		query.append(nfr+".PROT_ID as COLE, ");
		query.append(nfr+".PORT as COLC, ");
		query.append(nfr+".DST_PORT as COLD, OCTETS from ");
		query.append(nfr);
		query.append(", ApplicationNames where ApplicationNames.APP_ID = "+nfr+".APP_ID and "+appNameID+" = '"+(entity == null ? null : entity.replace("'", "''"))+"' and ");
		if(isVWDB)
		{
			if(hash.containsKey("srcadd") || hash.containsKey("dstadd"))
			{
				if(hash.containsKey("srcadd"))
				{
					srcadd = (String) hash.get("srcadd");
				}
				if(hash.containsKey("dstadd"))
				{
					dstadd = (String) hash.get("dstadd");
				}
				if(!(srcadd.equals("Any") || dstadd.equals("Any")))
				{
					if(!(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")) || NetFlowUtil.ipv6Chk){
						if("mssql".equals(dbType) && NetFlowUtil.ipv6Chk){
							srcadd = srcadd.toLowerCase();
							dstadd = dstadd.toLowerCase();
						}
						query.append(VWGenerateQueryHandler.getInstance().getSrcDstStr("SRC_ADDR",srcadd,"condition"));
						query.append(" and ").append(VWGenerateQueryHandler.getInstance().getSrcDstStr("DST_ADDR",dstadd,"condition"));
					}
					else
					{
						query.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) = ").append(VWUtil.getInstance().toIPAddrLongValue(srcadd)).append(" and  SRC_MASK = ").append(Integer.parseInt(srcmask.trim()))
						.append(" and DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) = ").append(VWUtil.getInstance().toIPAddrLongValue(dstadd)).append(" and DST_MASK = ").append(Integer.parseInt(dstmask.trim()));
					}
					query.append(" and ");
					grpByDscp = true;
				}
			}
		}
		else
		{

			if(hash.containsKey("srcadd"))
			{
				srcadd = (String) hash.get("srcadd");
				if(!(srcadd.equals("Any") || dstadd.equals("Any"))){
					if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")){
						query.append(" ");
						query.append(srcNetwork);
						query.append("= ");
						query.append("('"+srcadd.replace("'", "''")+"')");

					}
					else{
						query.append(" SRC_ADDR_ID = ");
						query.append(getUtil().getHexVal(srcadd));
						query.append(")");
					}
					query.append(" and ");
					if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")){
						query.append("SRC_MASK = ");
						query.append(Integer.parseInt(srcmask.trim()));
						query.append(" and ");
					}
					grpByDscp = true;
				}
			}

			if(hash.containsKey("dstadd"))
			{
				dstadd = (String) hash.get("dstadd");
				if(!(dstadd.equals("Any") || srcadd.equals("Any"))){
					if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")){
						query.append(" ");
						query.append(dstNetwork);
						query.append("= ");
						query.append("('"+dstadd.replace("'", "''")+"')");

					}
					else{
						query.append(" DST_ADDR_ID = ");
						query.append(getUtil().getHexVal(dstadd));
						query.append(")");
					}
					query.append(" and ");
					if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")){
						query.append("DST_MASK = ");
						query.append(Integer.parseInt(dstmask.trim()));
						query.append(" and ");
					}
					grpByDscp = true;
				}
			}

			if(hash.containsKey("codeP"))
			{
				codeP = (String) hash.get("codeP");
				if(grpByDscp && !codeP.equalsIgnoreCase("-883"))
				{
					query.append(" "+NetFlowUtil.dscpQueryCrit+" ='");
					query.append(codeP.replace("'", "''"));
					query.append("' and ");
				}

			}
		}

		if(hash.containsKey("isDevice")){
			isDevice = (String) hash.get("isDevice");
		}
		if(isDevice.equalsIgnoreCase("true"))
		{
			query.append(inOut);
			query.append(" ");
			query.append(getHandle().getQueryForDeviceList(Integer.parseInt(iI)));
		}
		else if((ipgroup != null && !ipgroup.equals("")) || isBuss)
		{
			if(isBuss)
			{
				query.append(inOut);
				query.append(" ");
				query.append(getHandle().getQueryForBussView(Integer.parseInt(iI)));
			}
			else
			{
				query.append(getHandle().getIPGroupQueryForSrcDst(ipIsSrc,iI));
			}
		}
		else
		{
			query.append(inOut);
			query.append(" = ");
			query.append(Long.parseLong(iI.trim()));
		}
		query.append(" and COLLECTION_TIME between '");
		query.append(getUtil().getTimeStamp(stFull));
		query.append("' and '");
		query.append(getUtil().getTimeStamp(edFull));
		query.append("'");
		query.append(" ) AS portQuery1 ");
		query.append(" group by ");
		query.append("COLA,COLB,COLC,COLD");
		if(NetFlowUtil.ipv6Chk && isVWDB) query.append(", IPV6SRC, IPV6DST ");
		query.append(" order by summ desc ");
		if(isVWDB)
		{
			query.append(" fetch first ").append(rowsReturned).append(" rows only ");
		}
		else if(dbType.equals("postgres"))
		{
			query.append(" limit 1001 offset 0");
		}
		else if(dbType.equals("mysql"))
		{
			query.append(" limit 0,1001 ");
		}
		nfLogger.finer("query in getPortList is " + query.toString());
		Vector resVect =  new Vector();
		long stt = System.currentTimeMillis();
		try
		{
			DBQueryUtil.getInstance().getResult(query.toString(), 6, resVect,isVWDB, isVWDB ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList("getPortList",app)) : null);
			nfLogger.finer("Time taken is " + (System.currentTimeMillis() - stt));
			if(nfr != null && nfr.startsWith("TempRaw")){
				dropTempRaw(nfr, isVWDB);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return resVect;
	}

	public Hashtable getSchedule_CustomTraffic(long fromTime, long toTime, String index, TimeTableXYDataset dataset, String graphOption, long speed, boolean isIPGroup, int pageCount, ArrayList cri, String logicOp,boolean queryFlag, int stH, int edH) throws Exception
	{
		return getSchedule_CustomTraffic(fromTime, toTime, index, dataset, graphOption, speed, isIPGroup, pageCount, cri, logicOp, queryFlag, stH, edH, null);
	}

}
