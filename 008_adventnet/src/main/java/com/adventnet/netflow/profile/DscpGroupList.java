/*
 * Keeps the names of single DSCP code points in DscpMap and manages DSCP groups. Naming a code
 * point sets its DSCP_NAME and marks it active. Deleting one resets the name to its six-digit
 * binary form and marks it inactive. Both paths also update NetFlowUtil.dscpMapHash, keyed by the
 * code point as a string, so the in-memory lookup follows the table.
 */
package com.adventnet.netflow.profile;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;

import java.util.Hashtable;
import java.util.LinkedHashMap;

public class DscpGroupList
  {
	
	public LinkedHashMap getGroupList()
  {

		// Lists only code points whose STATE is '0', in name order.
		String query="select distinct CODE_POINT,DSCP_NAME from DscpMap where STATE='0' order by DSCP_NAME";

        return ProfileQueryUtil.getInstance().getDscpGroupList(query);
	}

  /**
   * Pads the binary form of cPoint with leading zeros to six digits. For example, 10 gives "1010",
   * u is 2, and the name becomes "001010". A value above 63 has more than six digits, so u is
   * negative and no zeros are added.
   */
  public boolean deleteGroup(int cPoint)
  {
    String s = Integer.toBinaryString(cPoint);

    int u = 6-s.length();

    StringBuffer sB = new StringBuffer();

    for(int ij =1 ;ij <= u;ij++)
    {
        sB.append("0");
	}

    sB.append(s);

    String binarycPoint = sB.toString();

	String query="update DscpMap set DSCP_NAME='"+binarycPoint+"',STATE='"+NetFlowUtil.CODEPOINT_INACTIVE+"' where CODE_POINT = "+cPoint;

    // Filter criteria of type dscp or tos that point at this code point are deleted before the
    // code point is renamed.
    String dscprepFilterQuery="delete from FilterToCriteriaMap where CRITERIA IN('dscp','tos') AND C1 ='"+cPoint+"'";
		DBQueryUtil.getInstance().executeUpdate(dscprepFilterQuery);

		DBQueryUtil.getInstance().executeUpdate(query);
    //To change the DscpMap HashTable in NetFlowUtil
    NetFlowUtil.dscpMapHash.put(String.valueOf(cPoint),binarycPoint);

    return true;
	}  

    /**
     * hash must hold "coPoint" as an Integer. A missing value fails on intValue outside the try,
     * so the exception reaches the caller. The name check runs before anything is written.
     */
    public String handleGroupUpdation(Hashtable hash)
    { 
        String message="";

        Integer codePoint = (Integer)hash.get("coPoint");
        int dscpcodePoint = codePoint.intValue();

        String gName = (String)hash.get("groupName");

        boolean exists = ProfileQueryUtil.getInstance().doesDscpGroupNameExist(gName);
        if(exists)
	    {
	      return "Group name already exists";			
        }

        // Single quotes are doubled so the name stays inside the SQL string literal
        String query="update DscpMap set DSCP_NAME='"+(gName == null ? null : gName.replace("'", "''"))+"',STATE='"+NetFlowUtil.CODEPOINT_ACTIVE+"' where CODE_POINT="+dscpcodePoint;

        try
        {
          DBQueryUtil.getInstance().executeUpdate(query);
          //To change the DscpMap HashTable in NetFlowUtil
          NetFlowUtil.dscpMapHash.put(String.valueOf(dscpcodePoint),gName);
          message = "Group '"+gName+"' has been successfully added";
          
        }
        catch(Exception e)
        {
          message = "Could not able to add";
          e.printStackTrace();
        }

      return message;
    }
    
    public Hashtable getDscpGroupList(){
    
		// Reads one row per group and code point from the group tables. The result goes through
		// the same getAppGroupList helper used for application groups.
		String query="select distinct DscpGroupInfo.GROUP_ID, DscpGroupInfo.GROUP_NAME,DscpGroupMap.CODE_POINTS from DscpGroupInfo,DscpGroupMap where DscpGroupInfo.GROUP_ID=DscpGroupMap.GROUP_ID order by DscpGroupInfo.GROUP_NAME";
		return ProfileQueryUtil.getInstance().getAppGroupList(query);
	}

    /**
     * Locally, only the DscpGroupInfo row is deleted. When isVWDB is true, the mirror gets the
     * DscpGroupMap delete first and then the info delete. The method always returns true.
     */
    public boolean deleteDscpGroup(int groupID)
    {
		String query="delete from DscpGroupInfo where GROUP_ID = "+groupID;
		DBQueryUtil.getInstance().executeUpdate(query);
		if(VWServiceUtil.isVWDB()){
			String mapquery="delete from DscpGroupMap where GROUP_ID = "+groupID;
			DBQueryUtil.getInstance().executeUpdate(mapquery,true);
			DBQueryUtil.getInstance().executeUpdate(query,true);
		}
    return true;
	}

}
