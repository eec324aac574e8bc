package com.adventnet.netflow.waas.util;

import com.adventnet.netflow.waas.beans.WAASTrafficStatsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.jfree.data.time.TimeTableXYDataset;

public class WAASReportGenerator {

	
	/**
	 * A singleton created on first use by getInstance.
	 */
	private static WAASReportGenerator waasReportGenerator = null;
	
	/**
	 * Singleton method to get instance
	 * @return
	 */
	public static WAASReportGenerator getInstance(){
		if(waasReportGenerator == null){
			waasReportGenerator = new WAASReportGenerator();
		}
		return waasReportGenerator;
	}

	

	
	/**
	 * CM and WAE lists both come from getDeviceDetails; only the last argument tells them apart.
	 */
	public ArrayList getCMDetails()
	{
		return WAASQueryUtil.getInstance().getDeviceDetails(0, 0, "","CM");
	}

	public ArrayList getWAEDetails(int showRows, int pageCount, String searchString)
	{
		return WAASQueryUtil.getInstance().getDeviceDetails(showRows, pageCount, searchString,"WAE");
	}

	public ArrayList getMonitoredApplicationForWAE()
	{
		return WAASQueryUtil.getInstance().getAppListForWae();
	}
	
	public HashMap getMonitoredAppTraffic(String deviceName, String timePeriod, boolean gettotal, String appName, long startTime, long endTime, String tZone)
	{
		// This overload passes a limit of 0; the other overload takes the limit from the caller.
		return WAASQueryUtil.getInstance().getAppTrafficResult(deviceName,timePeriod,gettotal, appName,startTime, endTime, 0, tZone);
	}
	
	public HashMap getMonitoredAppTraffic(String deviceName, String timePeriod, boolean gettotal, String appName, long startTime, long endTime, int limit, String tZone)
	{
		return WAASQueryUtil.getInstance().getAppTrafficResult(deviceName,timePeriod,gettotal, appName,startTime, endTime, limit, tZone);
	}
	
	/**
	 * Method to generate Application based pie graph
	 * @param dataMap
	 * @param crit
	 * @return
	 */
	public String generateAppPieGraph(HashMap dataMap, String crit){
		return WAASGraphGenerator.getInstance().generatePie3D(WAASGraphGenerator.getInstance().generateAppPie3DDataset(dataMap, crit), crit);
	}
	
	/**
	 * Method to generate Total Application pie Graph With Pass Through Traffic
	 * @param dataMap
	 * @param monAppName
	 * @return
	 */
	public String generateTotalPieGraphInclPassThro(HashMap dataMap,String monAppName){
		// Same as generateTotalPieGraphExclPassThro except that true is passed to include
		// pass-through traffic.
		return WAASGraphGenerator.getInstance().generatePie3D(	WAASGraphGenerator.getInstance().generateTraffPie3DDataset(dataMap, monAppName, true), "Application");
	}
	
	/**
	 * Method to generate Total Application pie Graph Without Pass Through Traffic
	 * @param dataMap
	 * @param monAppName
	 * @return
	 */
	public String generateTotalPieGraphExclPassThro(HashMap dataMap,String monAppName){
		return WAASGraphGenerator.getInstance().generatePie3D(	WAASGraphGenerator.getInstance().generateTraffPie3DDataset(dataMap, monAppName, false), "Application");
	}
	
	
	/**
	 * Builds a map of device name to (application name to 12 Long totals). Index order is: 0/1
	 * compressed in/out, 2/3 uncompressed in/out, 4/5 pass-through peer in/out, 6/7 intermediate
	 * in/out, 8/9 overload in/out, 10/11 policy in/out. Beans with the same application on one
	 * device are summed. For example, compressedin values of 100 and 50 for "HTTP" give 150 at
	 * index 0. An empty dataMap gives an empty result. If an exception occurs, it is printed and
	 * the map holds only devices finished before it.
	 */
	public HashMap calculateTotal(HashMap dataMap) {
		HashMap resultMap = new HashMap();
		HashMap totalMap = new HashMap();
		ArrayList valueList = new ArrayList();
		try{

		Iterator itr = dataMap.keySet().iterator();
		while (itr.hasNext()){
		String deviceName = (String) itr.next();
		ArrayList beanList = (ArrayList) dataMap.get(deviceName);
		// A fresh map per device keeps application totals from carrying over between devices.
		resultMap = new HashMap();
		for(int i=0;i<beanList.size();i++){
			WAASTrafficStatsBean tBean = (WAASTrafficStatsBean)beanList.get(i);
			String appName = tBean.getApplicationname();
			if(resultMap.containsKey(appName)){
				ArrayList valueList1 = (ArrayList) resultMap.get(appName);
				// Each sum unboxes the stored Long, adds the bean value and stores a new Long. The
				// index used here must match the add order in the else branch.
				valueList1.set(0, (Long)valueList1.get(0)+new Long(tBean.getCompressedin()));
				valueList1.set(1, (Long)valueList1.get(1)+new Long(tBean.getCompressedout()));
				valueList1.set(2, (Long)valueList1.get(2)+new Long(tBean.getUncompressedin()));
				valueList1.set(3, (Long)valueList1.get(3)+new Long(tBean.getUncompressedout()));
				valueList1.set(4, (Long)valueList1.get(4)+new Long(tBean.getPassthroughpeerin()));
				valueList1.set(5, (Long)valueList1.get(5)+new Long(tBean.getPassthroughpeerout()));
				valueList1.set(6, (Long)valueList1.get(6)+new Long(tBean.getPassthroughintermediatein()));
				valueList1.set(7, (Long)valueList1.get(7)+new Long(tBean.getPassthroughintermediateout()));
				valueList1.set(8, (Long)valueList1.get(8)+new Long(tBean.getPassthroughoverloadin()));
				valueList1.set(9, (Long)valueList1.get(9)+new Long(tBean.getPassthroughoverloadout()));
				valueList1.set(10, (Long)valueList1.get(10)+new Long(tBean.getPassthroughpolicyin()));
				valueList1.set(11, (Long)valueList1.get(11)+new Long(tBean.getPassthroughpolicyout()));
			}else{
				// A new list for each newly seen application, so applications never share a list.
				valueList = new ArrayList();
				valueList.add(new Long(tBean.getCompressedin()).longValue());
				valueList.add(new Long(tBean.getCompressedout()).longValue());
				valueList.add(new Long(tBean.getUncompressedin()).longValue());
				valueList.add(new Long(tBean.getUncompressedout()).longValue());
				valueList.add(new Long(tBean.getPassthroughpeerin()).longValue());
				valueList.add(new Long(tBean.getPassthroughpeerout()).longValue());
				valueList.add(new Long(tBean.getPassthroughintermediatein()).longValue());
				valueList.add(new Long(tBean.getPassthroughintermediateout()).longValue());
				valueList.add(new Long(tBean.getPassthroughoverloadin()).longValue());
				valueList.add(new Long(tBean.getPassthroughoverloadout()).longValue());
				valueList.add(new Long(tBean.getPassthroughpolicyin()).longValue());
				valueList.add(new Long(tBean.getPassthroughpolicyout()).longValue());
				resultMap.put(appName, valueList);
			}
		}
		// A device is stored only after all its beans are summed.
		totalMap.put(deviceName, resultMap);
		}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return totalMap;
	}
	



	/**
	 * Method to generate the Traffic optimization line graph
	 * @param dataMap
	 * @param isStacked
	 * @param frequency
	 * @param peerStats
	 * @param startTime
	 * @param endTime
	 * @param monAppName
	 * @param timeZone
	 * @return
	 */
	public String generateTrafficTimeGraph(HashMap dataMap,boolean isStacked,String frequency,boolean peerStats, long startTime, long endTime,String monAppName,String timeZone){
		TimeTableXYDataset lineGraphDataset = null;
		// Only the dataset differs: pass-through data when peerStats is true, otherwise traffic
		// data. peerStats is still passed to the graph call.
		if(peerStats != true){
			lineGraphDataset = WAASGraphGenerator.getInstance().getLineGraphDataset(dataMap,monAppName);
		}else{
			lineGraphDataset = WAASGraphGenerator.getInstance().getPassThroGraphDataset(dataMap, monAppName);
		}
		return WAASGraphGenerator.getInstance().generateTrafLineGraph(lineGraphDataset, isStacked, frequency, peerStats, startTime, endTime, timeZone);
	}
	
	/**
	 * Generate Total reduction table
	 * @param timePeriod
	 * @param gettotal
	 * @param startTime
	 * @param endTime
	 * @param tZone
	 * @return
	 */
	public HashMap getWAEToalReduction(String timePeriod, boolean gettotal, long startTime, long endTime, String tZone){
		// Fixed device "-1", application "All Traffic" and limit 0 are used; only the time range,
		// granularity and zone come from the caller.
		return WAASQueryUtil.getInstance().getAppTrafficResult("-1",timePeriod,gettotal, "All Traffic",startTime, endTime, 0, tZone);
	}
	
	
	/**
	 * Returns Filename of saving chart image
	 * @param dataMap
	 * @param timePeriod
	 * @param indWAE
	 * @param startTime
	 * @param endTime
	 * @param appName
	 * @return
	 */
	public String getSavingsBarChart(HashMap dataMap,String timePeriod,boolean indWAE, long startTime, long endTime, String appName, int width, int height){
		return WAASGraphGenerator.getInstance().generateSavingGraph(WAASGraphGenerator.getInstance().createSavingDataset(dataMap, indWAE,appName),timePeriod,startTime,endTime, indWAE, width, height);
	}
	
	
	


	/**
	 * Method to populate cpu details
	 * @param deviceName
	 * @param timePeriod
	 * @param startTime
	 * @param endTime
	 * @param tZone
	 * @return
	 */
	public ArrayList populateCPUDetails(String deviceName, String timePeriod, long startTime, long endTime, String tZone) {
		return WAASQueryUtil.getInstance().getCPUDetails(deviceName, timePeriod, startTime, endTime, tZone);
	}

	/**
	 * Method to generate CPU Utilization Graph
	 * @param dataMap
	 * @param timePeriod
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public String getCPUUtilChart(ArrayList dataMap, String timePeriod, long startTime, long endTime){
		return WAASGraphGenerator.getInstance().generateCPUUtilGraph(WAASGraphGenerator.getInstance().getCPUUtilGraphDataset(dataMap),timePeriod,startTime,endTime);
	}
	
	//CPU Utilization With TimeZone
	public String getCPUUtilChart(ArrayList dataMap, String timePeriod, long startTime, long endTime,String timeZone){
		return WAASGraphGenerator.getInstance().generateCPUUtilGraph(WAASGraphGenerator.getInstance().getCPUUtilGraphDataset(dataMap),timePeriod,startTime,endTime,timeZone);
	}
	
	/**
	 * Method to populate device disk usage 
	 * @param deviceName
	 * @param timePeriod
	 * @param startTime
	 * @param endTime
	 * @param tZone
	 * @return
	 */
	public HashMap getDeviceDiskInfoDetails(String deviceName,String timePeriod, long startTime, long endTime,String tZone){
		return WAASQueryUtil.getInstance().getDeviceDiskDetails(deviceName, timePeriod, startTime, endTime, tZone);
	}
	
	/**
	 * Method to get WAE connection stats
	 * @param deviceName
	 * @param timePeriod
	 * @param startTime
	 * @param endTime
	 * @param showRows
	 * @param pageCount
	 * @param tZone
	 * @return
	 */
	public ArrayList getWAEConnectionStats(String deviceName,String timePeriod, long startTime, long endTime, int showRows, int pageCount,String tZone){
		return WAASQueryUtil.getInstance().getDeviceConnStats(deviceName, timePeriod, startTime, endTime, showRows, pageCount, tZone);
	}

	/**
	 * Method to get the device details per group
	 * @return
	 */
	public ArrayList getDeviceGroupStats(){
		return WAASQueryUtil.getInstance().getDeviceGroupInfo();
	}	
	
	/**
	 * Method to get the WAE details 
	 * @param showRows
	 * @param pageCount
	 * @param searchName
	 * @param searchRole
	 * @param searchVersion
	 * @param searchModel
	 * @param searchIP
	 * @param searchStatus
	 * @param searchMac
	 * @param searchLoc
	 * @param showAll
	 * @return
	 */
	public ArrayList getWAEDetails(int showRows, int pageCount, String searchName, String searchRole, String searchVersion, String searchModel,String searchIP, String searchStatus,String searchMac, String searchLoc, String showAll)
	{
		// These keys are read by getDeviceDetails by name. Null arguments are stored as null
		// values, which HashMap allows.
		HashMap searchMap = new HashMap();
		searchMap.put("searchName", searchName);
		searchMap.put("searchRole", searchRole);
		searchMap.put("searchVersion", searchVersion);
		searchMap.put("searchModel", searchModel);
		searchMap.put("searchIP", searchIP);
		searchMap.put("searchStatus", searchStatus);
		searchMap.put("searchMac", searchMac);
		searchMap.put("searchLoc", searchLoc);
		searchMap.put("showAll", showAll);
		return WAASQueryUtil.getInstance().getDeviceDetails(showRows, pageCount, searchMap,"WAE");
	}
	
	  public HashMap getDeviceGroupTraffic(String deviceGroupID, String timePeriod, long startTime, long endTime,String tZone)
			  {
		  return WAASQueryUtil.getInstance().getDeviceGroupTraffic(deviceGroupID, timePeriod, startTime, endTime,tZone);
			  }

	  public HashMap getNetFlowAppTraffic(String app, Vector appNameList, String deviceID, long stFull, long edFull)
			  {
		  return WAASQueryUtil.getInstance().getNetFlowAppTraffic(app, appNameList, deviceID, stFull, edFull);
			  }

	  public String getConvPieChart(ArrayList datalist, String crit)
	  {
		  return WAASGraphGenerator.getInstance().generatePie3D(WAASGraphGenerator.getInstance().getConvPieDataset(datalist, crit), crit);
	  }
	
}
