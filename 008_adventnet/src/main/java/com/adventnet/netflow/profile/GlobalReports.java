/*
 * Ranks devices (interfaces, IP groups or business views) by traffic or utilization over a time
 * window. getTopNdevices adds per-interface bit totals read from the database by getTrafficFromDB
 * to in-memory counts from FlowDumper. It turns them into rates over the window and into
 * percentages of each device's speed, then sorts and keeps the top N IDs. Speeds come from
 * getSpeed or getAccessLevelIdAndSpeed, and getNames returns display names for the same device
 * kinds. Totals and utilizations are also published in the static resultHash, which the loop in
 * getTopNdevices updates for each device it processes.
 */
package com.adventnet.netflow.profile;

import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.FlowDumper;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.ipgroup.IPGroupBean;
import com.adventnet.netflow.utils.BusinessView;
import com.adventnet.netflow.utils.BusinessViewConfig;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.InterfaceBean;
import com.adventnet.netflow.utils.NetFlowDOBean;
import com.adventnet.netflow.utils.RouterInterfaceBean;
import com.adventnet.netflow.utils.TimeValue;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

public class GlobalReports {

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	/**
	 * Read once from the "dbType" system property and compared with "mysql" and "mssql" to pick
	 * the SQL dialect for temporary tables, views and escaping.
	 */
	private static String dbType = System.getProperty("dbType");
    
    /**
     * Shared by every instance: "inTotHash" and "outTotHash" map device ID strings to bits over
     * the window, and "inUti" and "outUti" map them to utilization percentages.
     */
    public static Hashtable resultHash = new Hashtable();
    
    
    private ReportDetailsUtil getUtil()
    {
    	return ReportDetailsUtil.getInstance();
    }
    
    private GenerateQuery getQuery()
    {
        return GenerateQuery.getInstance();
    }

    private BusinessViewConfig getBuss()
    {
        return BusinessViewConfig.getInstance();
    }
    
    private NetFlowDOBean getDoBean()
    {
        return NetFlowDOBean.getInstance();
    }
	
    /**
     * Same ranking without a group override of the speed map.
     */
    public Vector getTopNdevices(int devType,int topN,int sortBy,long sTime,long eTime)
    {
    	return getTopNdevices(devType, topN, sortBy, sTime, eTime, null,null);
    } 

	/**
	 * devType 2 ranks business views, 0 ranks interfaces and any other value ranks IP groups.
	 * sortBy 0 sorts by in+out utilization percent and 1 by in+out bits per second; any other
	 * value sorts devices by bits per minute, but business views by bits per second. Returns at
	 * most topN ID strings, highest first; because topCount starts counting at 1, a topN of zero
	 * or less returns every entry.
	 */
	public Vector getTopNdevices(int devType,int topN,int sortBy,long sTime,long eTime,Hashtable intGrpHash,String isGrp)
	{   
		Vector resVect = new Vector();
		Hashtable iDnSpeedHash  = new Hashtable();
	   
	  	// Index 0 holds source-interface (in) traffic and index 1 holds destination-interface
	  	// (out) traffic, each mapping an interface ID string to a TimeValue in bits.
	  	Vector inOutVect = getTrafficFromDB(sTime,eTime);
        Hashtable inDBhash =(Hashtable)inOutVect.get(0);
        Hashtable outDBhash =(Hashtable)inOutVect.get(1);
	    
	    // Whole seconds in the window, e.g. sTime 0 and eTime 300000 give 300.
	    long timeInSec = (eTime-sTime)/1000;
		    
	    // Flow data still held in memory: INDAT and OUTDAT are keyed by Integer ID, and their long
	    // arrays are summed and multiplied by 8 below, as the database query does with OCTETS.
	    Hashtable memHash = FlowDumper.getLinkTopsData(null,"volume");  
	    TreeMap memInDat = (TreeMap)memHash.get("INDAT"); 
	    TreeMap memOutDat = (TreeMap)memHash.get("OUTDAT"); 
	    
	    Hashtable inTotHash = new Hashtable();
	    Hashtable outTotHash = new Hashtable();
	    Hashtable intotUtil = new Hashtable();
	    Hashtable outtotUtil = new Hashtable();
	    if(devType == 2)
	    {
	       // For business views the interface speeds are used here, because each view's total is
	       // built from its interfaces' totals further down.
	       iDnSpeedHash  = getSpeed(devType,false);
	    }
		else
		{
		   iDnSpeedHash = getAccessLevelIdAndSpeed(devType);	
		}
		if(isGrp != null && isGrp.equalsIgnoreCase("true"))
		{
			if(intGrpHash != null)
			{
	          // When a group override is given, a copy of it replaces the speed map, so only its
	          // IDs are ranked with its speeds.
	          iDnSpeedHash = new Hashtable(intGrpHash);
			}
		}
	    Map map = new HashMap();
	    for(Enumeration enu = iDnSpeedHash.keys(); enu.hasMoreElements();)
	    { 
		   String iID = (String)enu.nextElement();
		   // Speeds are stored as strings; a value that is not numeric throws
		   // NumberFormatException.
		   long speed = Long.parseLong((String)iDnSpeedHash.get(iID));
		   
		   TimeValue timeValue1 = (TimeValue)inDBhash.get(iID);
		   TimeValue timeValue2 = (TimeValue)outDBhash.get(iID);
           
           double inTraffBit=0;
           double outTraffBit=0;
            
		   double inTraff=0;
	       double outTraff=0;    
	       double inUti=0;
           double outUti=0;  
		  
		   // Keys must be numeric strings, since they are turned into Integer keys for the
		   // in-memory maps.
		   long []inMemArr = (long [])memInDat.get(new Integer(iID));
           long []outMemArr = (long [])memOutDat.get(new Integer(iID));	    
           
           double memInVal = 0.0;
           double memOutVal = 0.0;
           
           if(inMemArr != null)
           {
              for(int i=0;i<inMemArr.length;i++)
           	  {
        	    memInVal+= inMemArr[i];
           	  }
           }
           if(outMemArr != null)
           {
              for(int i=0;i<outMemArr.length;i++)
           	  {
        	    memOutVal+=outMemArr[i];
           	  }
           }
           // Example: a database value of 1,200,000 bits plus 50,000 in-memory units gives
           // 1,200,000 + 400,000 = 1,600,000 bits.
           if(inDBhash != null && inDBhash.containsKey(iID))
           {
           	   inTraffBit = timeValue1.getValue() + (memInVal * 8);
           }
           else
           {
        	   inTraffBit = memInVal * 8;
           }
           
           if(outDBhash != null && outDBhash.containsKey(iID))
           {
              outTraffBit = timeValue2.getValue()+ (memOutVal * 8);
           }
           else
           {
              outTraffBit = memOutVal * 8;
           }
           
           inTotHash.put(iID, new Double(inTraffBit));
           outTotHash.put(iID, new Double(outTraffBit));
           resultHash.put("inTotHash", inTotHash);
           resultHash.put("outTotHash", outTotHash);
           
           // Continuing the example over 300 s: 1,600,000 / 300 ≈ 5,333 bit/s, and with a speed of
           // 10,000 the utilization is about 53.3%.
           inTraff = inTraffBit / timeInSec;
           outTraff = outTraffBit / timeInSec;
           inUti =   inTraff/speed*100;
           
           // Inbound utilization is already computed, so a separate outbound speed from
           // ifOutSpeedHash affects only outUti; IP groups (devType 1) always use the single
           // speed.
           if(devType != 1 && NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(iID)))
           {
        	   speed = ((Long)NetFlowUtil.ifOutSpeedHash.get(new Integer(iID))).longValue();
           }
           outUti = outTraff/speed*100;
           
           intotUtil.put(iID,inUti);
           outtotUtil.put(iID,outUti);
           resultHash.put("inUti", intotUtil);
           resultHash.put("outUti", outtotUtil);
           
           double inOut = 0.0;
           if(sortBy == 0)
           {
        	   inOut = inUti + outUti;
           }
           else
           if(sortBy == 1)
           {
        	   inOut = inTraff + outTraff;
           }
           else
           {
        	   inOut = (inTraff*60)+(outTraff*60);
           }
           map.put(iID,new Double(inOut));
           getUtil().getKiloMegaBytesPS(inTraff);
           getUtil().getKiloMegaBytesPS(outTraff);
	     }
        // For business view report
       if(devType == 2)
       {
    	 // The ranking is rebuilt with business view IDs only, but inTotHash and outTotHash from
    	 // the interface pass are kept and summed per view.
    	 map.clear();
    	 HashMap bvHash = getBuss().getBusinessViewList(-1);
    	 for(Iterator itr = bvHash.keySet().iterator();itr.hasNext();)
         {
           int bussID = ((Integer)itr.next()).intValue();
           BusinessView bv = (BusinessView)bvHash.get(new Integer(bussID));
           long bvSpeed = bv.getSpeed();
           Vector intVect = bv.getInterColl();
           double inBussBit = 0.0;
           double outBussBit = 0.0;
           double tempIn =0.0;
           double tempOut=0.0;
           
           for(int j =0;j<intVect.size();j++)
           {
             String intID =((Integer)intVect.get(j)).toString();
             tempIn = 0.0;
             tempOut = 0.0;
             // Only interfaces in the managed state add to a view's totals; the others add zero.
             if(NetFlowUtil.getInstance().getInterfaceState(new Integer(intID))==NetFlowUtil.INTERFACE_MANAGED)
             {if(inTotHash.get(intID)!=null)
             {
            	tempIn = ((Double)inTotHash.get(intID)).doubleValue();
             }
             if(outTotHash.get(intID) !=null)
             {
              tempOut = ((Double)outTotHash.get(intID)).doubleValue();
             }
             inBussBit +=tempIn;
             outBussBit +=tempOut;
             }
                        
           }
           // View rates and utilization use the view's own speed, not the speeds of its
           // interfaces.
           double inBussTraff = inBussBit / timeInSec;
           double outBussTraff = outBussBit / timeInSec;
           double inBussUti = (inBussTraff/bvSpeed)*100;
           double outBussUti = (outBussTraff/bvSpeed)*100;
           double inOutBuss = 0.0;
           if(sortBy == 0)
           {
        	  inOutBuss = inBussUti+outBussUti;
           }
           else
           {
              inOutBuss = inBussTraff+outBussTraff;
           }
           map.put(String.valueOf(bussID), new Double(inOutBuss));
           getUtil().getKiloMegaBytesPS(inBussTraff);
           getUtil().getKiloMegaBytesPS(outBussTraff);
         }
       }    
  /** sort in ascending order and take the topN from the end **/
	    Set set = map.entrySet();
	    // The values are Doubles, so entries sort ascending by score; ties keep the HashMap's
	    // iteration order, which is unspecified.
	    Map.Entry[] entries = (Map.Entry[]) set.toArray(new Map.Entry[set.size()]);
	    	Arrays.sort(entries, new Comparator() { 
			    public int compare(Object lhs, Object rhs) {  
			    	Map.Entry le = (Map.Entry) lhs;  
			    	Map.Entry re = (Map.Entry) rhs;  
			    	return ((Comparable) le.getValue()).compareTo(re.getValue());  
			    }  
			}); 
			int topCount = 0;
			// Walking from the end yields the highest scores first.
			for (int i = entries.length - 1; i >= 0; i--) 
			{   
				resVect.add(entries[i].getKey()); 
		        topCount++;
		        if(topCount == topN)
		        {
		        	break;
		        }
		    }   
			return resVect;
	 }
    
    /**
     * For each direction this looks up the period tables that cover the window and sums bits per
     * interface. One table is queried directly; several are unioned into a temporary table (MySQL)
     * or a view (other databases) and summed again per interface. Returns a Vector of [in hash,
     * out hash]; when no table is found, that direction's hash stays empty.
     */
    public Vector getTrafficFromDB(long sTime,long eTime)
    {   
    	String returnQuery = "";
    	String[] tName = {"SrcIf","DstIf"};
    	String[] inOut = {"SRC_IF","DST_IF"};
    	String tablePeriod = getUtil().getSrcDstTablePeriod(sTime);
    	LinkedHashMap tableNames = null;
    	Vector inOutVect = new Vector();
    	for(int i =0;i<tName.length;i++)
        {
    	  	// Name of the temporary table or view, suffixed with the current time in milliseconds.
    	  	String tempTable = tName[i] + System.currentTimeMillis();
    	  	Hashtable hash = null;
    	  	StringBuffer query = new StringBuffer();
            tableNames = getQuery().getLookUpTable(tName[i]+tablePeriod, sTime, eTime);
            Iterator anyIter = tableNames.keySet().iterator();
            int counter=0;
            hash = new Hashtable();
            if(tableNames.size()>1)
            {
            	// for table with mysql.
		        if(dbType.equals("mysql"))
		        {
		        	query.append("create temporary table "+tempTable+" as (");
		        }
		        else
		        {
		        	query.append(" CREATE VIEW "+tempTable+" AS ( ");
		        }
            }
            while (anyIter.hasNext()) 
            {
            	String tNames=(String) anyIter.next();
            	// In the multi-table case each select is closed by " ) " and every later one opens
            	// with " UNION ALL ( ". With two tables this gives "create ... as ( select ... )
            	// UNION ALL ( select ... ) ", with the parentheses balanced.
            	if (counter >=1)
            	{
            		query.append(" UNION ALL ( ");
            	}
            	query.append(" select ");
            	query.append(inOut[i]);
            	// COLB is bits (octets times 8), and COLD and COLE are the first and last
            	// collection times within each interface group.
            	query.append(" as COLA, sum(OCTETS * 8) as COLB,min(COLLECTION_TIME) as COLD,max(COLLECTION_TIME) as COLE from ");
            	query.append(tNames);
            	query.append(" where COLLECTION_TIME between '");
		        query.append(getUtil().getTimeStamp(sTime));
		        query.append("' and '"+getUtil().getTimeStamp(eTime)+"' group by ");
		        query.append(inOut[i]);
		        query.append(" "+NetFlowUtil.orderByParam+" ");
		        if(tableNames.size()>1)
		        {
		         query.append(" ) ");
		        }
		        counter++;
            }      
            if(tableNames.size() ==1)
            {
            	hash =DBQueryUtil.getInstance().getTrafficForInterfaces(query.toString());
            }
            else if(tableNames.size() >1)
            {
            	// COLC is a null placeholder, which keeps the same column positions as the
            	// single-table result.
            	returnQuery = "select COLA, SUM(COLB),null as COLC, MIN(COLD), MAX(COLE) from "+tempTable+" group by COLA "+NetFlowUtil.orderByParam;
            	hash = DBQueryUtil.getInstance().createTempTableAndGetTraffic(query.toString(),returnQuery,false);
            }
            inOutVect.add(hash);
            // On MS SQL the view is dropped once its traffic has been read; a failed drop is only
            // printed and does not change the returned data.
            if(dbType.equals("mssql") && tableNames.size() >1 )
            {
              String qry = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '"+tempTable+"' AND type = 'V') drop view "+tempTable;   
                try
                {
                   DBQueryUtil.getInstance().executeUpdate(qry);
                   nfLogger.finer("Dropped table ="+tempTable);
                }catch(Exception ex)
                {  
            	 System.out.println("Cannot drop temptable view in globalreports "+tempTable);
                }
            }        
        } 
    return inOutVect;
	}
    
    /**
     * Type 0, or type 2 with isBuss false, reads interfaces with STATE 0; type 1 reads IP groups
     * with state 0; anything else reads business views. Each result maps the first column to the
     * second.
     */
    public Hashtable getSpeed(int type,boolean isBuss)
    {
    	String query = "";
    	if(type == 0 || (type ==2 && !isBuss)) // for interface
    	{
    		query = "select INTERFACE_ID,SPEED from NetFlow_Interface where STATE=0";
    	}
    	else if (type == 1)
    	{	
    	    query = "select IP_GROUP_ID, IP_GROUP_SPEED from IPGroups where IP_GROUP_STATE=0";
    	}
    	else 
    	{
    		query = "select BUSS_ID,BUSS_SPEED from BusinessView";
    	}
    	return DBQueryUtil.getInstance().execForTwoCols(query);
    }
    
    /**
     * 0 gives interface IDs joined with router display names, 1 IP group names, 2 business view
     * names, and 3 report profile names keyed by themselves. Any other value gives schedule names
     * of comp1 and comp2 reports mapped to their REP_TYPE.
     */
    public Hashtable getNames(int devType) 
    {	
    	String query = "";
    	if(devType == 0)
        {
    		query = "select INTERFACE_ID,ROUTER_DISPLAYNAME,LINK_NAME from NetFlow_Interface,NetFlow_Router where NetFlow_Router.ROUTER_ID=NetFlow_Interface.ROUTER_ID";
    		return DBQueryUtil.getInstance().executeForRouterIntName(query);
    	}
    	else 
    	{	
		  if(devType==1)  //for ip group
		  {
			query = "select IP_GROUP_ID,IP_GROUP_NAME from IPGroups where IP_GROUP_STATE=0";
			return DBQueryUtil.getInstance().execForTwoCols(query);
		  }
		   else if(devType ==2)
		   {
		     query = "select BUSS_ID,BUSS_NAME from BusinessView";  	
			 return DBQueryUtil.getInstance().execForTwoCols(query);
		   }
		  else if(devType == 3)
		  {
			  if(dbType.equals("mysql"))
			  {
			    query="select PROFILE_NAME,PROFILE_NAME from ReportProfileDetails INNER JOIN ReportDetails ON ReportProfileDetails.PROFILE_ID=ReportDetails.MATCH_CRITERIA";
			  }  
			  else
			  {
				query = "select PROFILE_NAME,PROFILE_NAME from ReportProfileDetails where PROFILE_ID in (select cast(MATCH_CRITERIA as bigint) from ReportDetails where REP_TYPE='prof')";
			  }
			  return DBQueryUtil.getInstance().execForTwoCols(query);
		  }
		else // for schedule report
		{
			// Reached for every devType other than 0 to 3, including negative values.
			query="select SCHEDULE_NAME,REP_TYPE  from ScheduleDetails INNER JOIN ReportDetails on ScheduleDetails.ID=ReportDetails.SCHEDULE_ID"
						+ " and (REP_TYPE='comp1' OR REP_TYPE='comp2')";
			return DBQueryUtil.getInstance().execForTwoCols(query);
		}
      }
   }
    
    /**
     * Returns ID strings mapped to speed strings, the same shape as getSpeed, so getTopNdevices
     * can parse either. devType 0 walks every interface of every router in the returned router
     * list; any other value lists IP groups.
     */
    public Hashtable getAccessLevelIdAndSpeed(int devType)
    {
    	Hashtable ifHash = new Hashtable();
    	if(devType == 0)
    	{
    	   Vector resVect = getDoBean().getRouterList(-1,false,true);
	       for(int rr = 0; rr<resVect.size();rr++)
	       {
	    	  RouterInterfaceBean rib=(RouterInterfaceBean)resVect.get(rr);
	          Vector wholeVector = rib.getInterfaceVector();
	          for(int k=0;k<wholeVector.size();k++)
		      {
			    InterfaceBean iBean=(InterfaceBean)wholeVector.get(k);
			    String iID = (new Integer(iBean.getInterfaceID())).toString();
			    long speedIF=iBean.getSpeed();
			    ifHash.put(iID,String.valueOf(speedIF));
		      }
	       }
    	}
    	else
    	{
	        Vector listip=getDoBean().getIPGroupNames();
		    for(int r=0;r<listip.size();r++)
		    {
		      IPGroupBean group=(IPGroupBean)listip.get(r);
		      int grIDTree=group.getID();
		      long speedIP=group.getSpeed();
		      ifHash.put(String.valueOf(grIDTree),String.valueOf(speedIP));
		    }
    	}
     return ifHash;
    }
    
}
