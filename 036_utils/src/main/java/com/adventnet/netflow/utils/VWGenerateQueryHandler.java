package com.adventnet.netflow.utils;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import java.util.ArrayList;
import java.util.Vector;

public class VWGenerateQueryHandler
{
	private static VWEngineLogger vwLogger=VWEngineLogger.getInstance();
	String dbType = System.getProperty("dbType");
	private static GenerateQueryHandler gQH = null;

    public static VWGenerateQueryHandler getInstance()
    {
        return new VWGenerateQueryHandler();
    }

    private GenerateQueryHandler getHandler(){
    	if(gQH != null)
    		return gQH;
    	if(dbType.equalsIgnoreCase("MySql"))
    		return gQH = new GenerateQueryHandler();
    	else
    		return gQH = new MssqlGenerateQueryHandler();

    }

    public String getInfWhereCrit(Vector iI, String inOut, boolean isBuss)
	{
		return getInfWhereCrit(iI, inOut, isBuss, false);
	}

	public String getInfWhereCrit(final Vector iI, String inOut, final boolean isBuss, final boolean isDevice)
	{
		if(isBuss == false){
			return inOut + "=" + (String)iI.get(0);
		}
		if(isDevice){
			return inOut + getHandler().getQueryForDeviceList(Integer.parseInt((String)iI.get(0)), null);
		}
		return inOut + getHandler().getQueryForBussView(Integer.parseInt((String)iI.get(0)));
	}

	public static boolean vwDrop(String type,String tblName) {
		boolean dropped = false;
		try {
			dropped = DBQueryUtil.getInstance().executeRawUpdate("drop "+type+" if exists "+ tblName,true,null);
			vwLogger.write("Droped table " + tblName);
		}
		catch(Exception e) {
			vwLogger.write("can't drop : drop "+type+" if exists "+tblName);
			e.printStackTrace();
		}
		return dropped;
	}

	/*
	   Builds the traffic graph query: packets or octets summed per time bucket of divisor minutes (COLTIME).
	*/
	public Vector generateVWCustomTrafficQuery(long sTime, long eTime, Vector iI, String inOut, final String logicOp, final ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, final ArrayList crit1, boolean isBuss, String tosRep,boolean isTroubleshoot, int thres, String sortField, String sortBy, final String graphOption,long divisor)
			throws NetFlowClientException {
		return generateVWCustomTrafficQuery( sTime,  eTime,  iI,  inOut,  logicOp,  crit,  startRow,  endRow,  isIPGroup,  tSort,  tab,  buildNo,  highPri,  groupBy,  traffic,  crit1,  isBuss,  tosRep, isTroubleshoot,  thres,  sortField,  sortBy,  graphOption, divisor,0);
	}

	public Vector generateVWCustomTrafficQuery(long sTime, long eTime, Vector iI, String inOut, final String logicOp, final ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, final ArrayList crit1, boolean isBuss, String tosRep,boolean isTroubleshoot, int thres, String sortField, String sortBy, final String graphOption,long divisor,int ap_macid)
			throws NetFlowClientException {

		return generateVWCustomTrafficQuery( sTime,  eTime,  iI,  inOut,  logicOp,  crit,  startRow,  endRow,  isIPGroup,  tSort,  tab,  buildNo,  highPri,  groupBy,  traffic,  crit1,  isBuss,  tosRep, isTroubleshoot,  thres,  sortField,  sortBy,  graphOption, divisor,ap_macid, Boolean.FALSE.booleanValue() );

	}

	public Vector generateVWCustomTrafficQuery(long sTime, long eTime, Vector iI, String inOut, final String logicOp, final ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, final ArrayList crit1, boolean isBuss, String tosRep,boolean isTroubleshoot, int thres, String sortField, String sortBy, final String graphOption,long divisor,int ap_macid , boolean isWLC)
			throws NetFlowClientException {	
		StringBuilder selQry = new StringBuilder();
		Vector returnVector =new Vector();
		String colTime = " unix_timestamp(COLLECTION_TIME)-mod(unix_timestamp(COLLECTION_TIME),"+(divisor*60)+")";
		String dir = inOut.equals("IN")?"0":"1";
		if(tab.startsWith("TempRaw")){
			selQry.append("select");
			if(graphOption.equalsIgnoreCase("Packets")){
				selQry.append(" sum(PACKETS) as n,");
			}
			else{
				selQry.append(" sum(OCTETS) as n,");
			}
			selQry.append("from_unixtime(").append(colTime).append(") as COLTIME from ").append(tab);
			selQry.append(" group by").append(colTime).append(" order by COLTIME ");
		}
		else if(tab.startsWith("Raw") || tab.startsWith("WLCFlow_data")){
			String inf=null;
			if(!isWLC)
				isWLC = tab.startsWith("WLCFlow_data");
			if(inOut.equals("IN")){
				inf="SRC_IF";
			}
			else if(inOut.equals("OUT")){
				inf="DST_IF";
			}

			String addCrit = "";
			boolean isAppln = false;
			CustomBean cb = null;
			if(!isWLC){
				for(int q =0;q<crit.size();q++){
					cb = (CustomBean)crit.get(q);
					if(cb.getType().equalsIgnoreCase("Application")){
						isAppln =true;
					}
				}
			}
			selQry.append("select");
			if(graphOption.equalsIgnoreCase("Packets")){
				selQry.append(" sum(PACKETS) as n,");
			}
			else{
				selQry.append(" sum(OCTETS) as n,");
			}

			selQry.append("from_unixtime(").append(colTime).append(") as COLTIME from ").append(tab);
			final StringBuilder wherCls = new StringBuilder();
			if(crit.isEmpty()){
				if(!isWLC)
					wherCls.append(getInfWhereCrit(iI, inf, isBuss)).append(" and ");
			}
			else{
				addCrit = criteriaQuery(crit, tab, logicOp,thres);
				if(!isAppln){
					if(!isWLC)
						wherCls.append(getInfWhereCrit(iI, inf, isBuss)).append(" and ");
					wherCls.append(addCrit);
				}

				else{
					selQry.append(",ApplicationNames ");
					wherCls.append(" ApplicationNames.APP_ID=").append(tab).append(".APP_ID and ");
					if(!isWLC)
						wherCls.append(getInfWhereCrit(iI, inf, isBuss)).append(" and ");
					wherCls.append(addCrit);
				}
			}
			if(ap_macid!=0 && isWLC){
				wherCls.append(" AP_MACID = ").append(ap_macid).append(" and FLOW_DIRECTION="+dir).append(" and ");
			}
			if(!"".equals(wherCls.toString())){
				selQry.append(" where ").append(wherCls.toString());
			}
			else{
				selQry.append(" where ");
			}
			selQry.append(" COLLECTION_TIME >= '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME < '").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
			selQry.append(" group by ").append(colTime).append(" order by COLTIME ");
			
		}
		returnVector.add(selQry.toString());
		vwLogger.write("Traffic Select Query : " +selQry.toString());
		return returnVector;
	}

	public Vector generateVWCustomQuery(final long sTime, final long eTime, Vector iI, String inOut, final String logicOp, final ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, final ArrayList crit1, boolean isBuss, String tosRep,boolean isTroubleshoot, int thres, String sortField, String sortBy, boolean isNetwork)
			throws NetFlowClientException {
		return generateVWCustomQuery( sTime,  eTime,  iI,  inOut,  logicOp,  crit,  startRow,  endRow,  isIPGroup,  tSort,  tab,  buildNo,  highPri,  groupBy,  traffic,  crit1,  isBuss,  tosRep, isTroubleshoot,  thres,  sortField,  sortBy,  isNetwork,"ipaddress");
	}
}
