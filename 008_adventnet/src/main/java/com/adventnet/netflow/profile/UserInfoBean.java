/*
 * Keeps two lists of router entries, available (left) and assigned (right), and writes user
 * records with their router mappings. populateLeftRight resets the lists, and the move methods
 * shift single strings between them. handleUserInfo then inserts or updates a UserInfo row and
 * rewrites the RouterUserMap rows from the right list. Each right entry must start with a numeric
 * router ID followed by a tab.
 */
package com.adventnet.netflow.profile;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class UserInfoBean {

  private ArrayList left = new ArrayList();
  private ArrayList right = new ArrayList();
  int userID = 0 ;
  
  public UserInfoBean() {
    
  }
  
  // Doubles single quotes so the value can sit inside a quoted SQL literal
  private static String escapeSql(String value) {
    return value == null ? null : value.replace("'", "''");
  }
  
  public void populateLeftRight(String task,int userID) {
    // task must be non-null, since task.equals is called on it.
    right.clear();
    left = getRouterList();
    if(!task.equals("add")) {
      right = getRouterForUser(userID);
      removeFromLeft(); 
    }
  }
  
  private ArrayList getRouterList() {
    String query = "select ROUTER_ID, ROUTER_DISPLAYNAME from NetFlow_Router order by ROUTER_ID";
    return left;
  }
  
  private ArrayList getRouterForUser (int userID) {
    String query = "select RouterUserMap.ROUTER_ID, NetFlow_Router.ROUTER_DISPLAYNAME from "+
    "RouterUserMap, NetFlow_Router where RouterUserMap.ROUTER_ID = NetFlow_Router.ROUTER_ID "+
    "and RouterUserMap.USER_ID = '"+userID+"'";
    return right;
  }
  
  private void removeFromLeft() {
    // For each assigned entry, only the first equal entry on the left is removed.
    for(int i = 0; i < right.size(); i++ ) {
      if(left.contains(right.get(i))) {
        left.remove(left.indexOf(right.get(i)));
      }
    }
  }
  
  public ArrayList getLeft() {
    return left;
  }
  
  public ArrayList getRight() {
    return right;
  } 
  
  /**
   * Entries are matched with String equality. A move removes the first match from the source and
   * appends to the target only if it is not already there. A null name is ignored.
   */
  public void moveRouterLeftToRight(String routerName) {
    if(routerName == null) {
      return;
    }
    if(left.contains(routerName)) {
      left.remove(left.indexOf(routerName));
    }
    if(right.contains(routerName)) {
    }else {
      right.add(routerName);
    }
  }
  
  public void moveRouterRightToLeft(String routerName) {
    if(routerName == null) {
      return;
    }
    if(right.contains(routerName)) {
      right.remove(right.indexOf(routerName));
    }
    if(left.contains(routerName)) {
    }else {
      left.add(routerName);
    }
  }
  
  /**
   * Returns one more than the largest ID, e.g. max 41 gives 42. A null or empty result, or an
   * unparsable value, is caught or skipped and yields 1.
   */
  private int getMaxUserID(){
    String query = "select max(ID) from UserInfo";
    Vector tempVec = DBQueryUtil.getInstance().executeQueryForSingleRow(query,1);
    int maxID = 0;
    try{
      if(tempVec !=null && tempVec.get(0) != null){
        maxID = Integer.parseInt((String)tempVec.get(0));
      }
    }catch(Exception ex){
      ex.printStackTrace();
    }
    return ++maxID;
  }
  
  public boolean handleUserInfo(Hashtable hash) {
    String task = (String) hash.get("task");
    String username = (String) hash.get("username");
    String userID = (String) hash.get("userID");
    String mailid = (String) hash.get("mailid");
    String category  = (String) hash.get("category");
    String password = (String) hash.get("password");
    try{
      // "copy" behaves like "add": both create a new user with a fresh ID.
      if(task != null && (task.equals("add")||task.equals("copy"))) {
        int uID = getMaxUserID();
        String addquery = "insert into UserInfo values("+uID+", '"+escapeSql(username)+"', '"+escapeSql(password)+"', '"+escapeSql(category)+"', '"+escapeSql(mailid)+"')";  
        DBQueryUtil.getInstance().executeUpdate(addquery);
        for(int i = 0; i < right.size(); i++) {
          String rIDStr = (String) right.get(i);
          // The router ID is the text before the first tab, e.g. "12\tEdge" gives 12. An entry
          // without a tab throws, which ends in a false result after the UserInfo row has already
          // been inserted.
          int rID = Integer.parseInt(rIDStr.substring(0,rIDStr.indexOf("\t")).trim());
          String queryUMap = "insert into RouterUserMap values("+rID+", "+uID+")";
          DBQueryUtil.getInstance().executeUpdate(queryUMap); 
        }
      }
      else if(task.equals("modify")) {
        int modID = Integer.parseInt(userID.trim());
        String queryUI = "update UserInfo set USERNAME ='"+escapeSql(username)+"', PASSWORD ='"
                            +escapeSql(password)+"', CATEGORY='"+escapeSql(category)+"', EMAIL='"+escapeSql(mailid)+"'" +
                             " where ID ="+modID;

        // All existing mappings for the user are deleted before the right list is reinserted, so
        // the table ends up matching the list exactly.
        String queryRU = "delete from RouterUserMap where USER_ID = "+modID;
        DBQueryUtil.getInstance().executeUpdate(queryUI);
        DBQueryUtil.getInstance().executeUpdate(queryRU);
        for(int i = 0; i < right.size(); i++) {
          String rouIDStr = (String) right.get(i);
          int rouID = Integer.parseInt(rouIDStr.substring(0,rouIDStr.indexOf("\t")).trim());
          String oneQuery = "insert into RouterUserMap values("+rouID+", "+modID+")";
          DBQueryUtil.getInstance().executeUpdate(oneQuery);
        }
      }
    return true;
    }
    catch (Exception excep) {
      excep.printStackTrace();
      return false;
    }
  }

}
