/*
 * Lists application groups and deletes them by id, using the ProfileQueryUtil and DBQueryUtil
 * singletons.
 */
package com.adventnet.netflow.profile;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class AppGroupList
  {
	
	public Hashtable getGroupList(){

		// Reads one row per group and application pair. Only applications still present in
		// ApplicationNames are joined in, so a group whose applications are all gone drops out of
		// the result.
		String query="select distinct AppGroupInfo.GROUP_ID, AppGroupInfo.GROUP_NAME,ApplicationNames.APP_NAME from AppGroupInfo,AppGroupMap,ApplicationNames where AppGroupInfo.GROUP_ID=AppGroupMap.GROUP_ID and ApplicationNames.APP_NAME=AppGroupMap.APP_NAME order by AppGroupInfo.GROUP_NAME";

        return ProfileQueryUtil.getInstance().getAppGroupList(query);
	}

  public ArrayList getGroupNames(){
		String query="select AppGroupInfo.GROUP_ID, AppGroupInfo.GROUP_NAME from AppGroupInfo order by AppGroupInfo.GROUP_NAME";

		return ProfileQueryUtil.getInstance().getGroupNames(query);

	}

  /**
   * Locally, only the AppGroupInfo row is deleted. The AppGroupMap delete goes only to the mirror
   * when isVWDB is true, and it runs there before the info delete. The method returns true in
   * every case.
   */
  public boolean deleteGroup(int groupID){
		String query="delete from AppGroupInfo where GROUP_ID = "+groupID;
		DBQueryUtil.getInstance().executeUpdate(query);
		if(VWServiceUtil.isVWDB()){
			DBQueryUtil.getInstance().executeUpdate("delete from AppGroupMap where GROUP_ID = "+groupID,true);//NO I18N
			DBQueryUtil.getInstance().executeUpdate(query,true);
		}
    return true;
	}
}
