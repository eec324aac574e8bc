/*
 * Lists application groups with their member applications, and deletes groups by id, through the
 * shared query utilities.
 */
package com.adventnet.netflow.profile;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;

import java.util.Hashtable;
import java.util.LinkedList;

public class AppGroupList {

  public AppGroupList() {
  }

  public Hashtable getGroupList() {
    // The joins give one row per group and application. Only groups with at least one mapped name
    // still in ApplicationNames appear, sorted by group name.
    String query = "select distinct AppGroupInfo.GROUP_ID, AppGroupInfo.GROUP_NAME,ApplicationNames.APP_NAME " +
      "from AppGroupInfo,AppGroupMap,ApplicationNames " +
      "where AppGroupInfo.GROUP_ID=AppGroupMap.GROUP_ID and ApplicationNames.APP_NAME=AppGroupMap.APP_NAME order by AppGroupInfo.GROUP_NAME";
    return ProfileQueryUtil.getInstance().getAppGroupList(query);
  }

  public boolean deleteGroup(Long[] groupID) {
    String query = "delete from AppGroupInfo where GROUP_ID in ( ";
    LinkedList<Long> whereCri = new LinkedList<Long>();
    // Builds one placeholder per id with commas between them; for example, three ids give in (  ?
    // ,  ?  ,  ?  ).
    for (int i = 0; i < groupID.length; i++) {
      query = query + " ? ";
      whereCri.add(groupID[i]);
      if (i < groupID.length - 1) {
        query = query + " , ";
      }
    }
    query = query + " ) ";
    DBQueryUtil.getInstance().executeUpdate(query, whereCri);

    // When isVWDB is true, mapping rows are deleted before group rows, both through the flagged
    // overload. True is returned in every case.
    if (VWServiceUtil.isVWDB()) {
      String query1 = "delete from AppGroupMap where GROUP_ID in ( ";
      LinkedList<Long> whereCriVw = new LinkedList<Long>();
      for (int i = 0; i < groupID.length; i++) {
        query1 = query1 + " ? ";
        whereCriVw.add(groupID[i]);
        if (i < groupID.length - 1) {
          query1 = query1 + " , ";
        }
      }
      query1 = query1 + " ) ";

      DBQueryUtil.getInstance().executeUpdate(query1, whereCriVw, true);
      DBQueryUtil.getInstance().executeUpdate(query, whereCri, true);
    }

    return true;
  }

}
