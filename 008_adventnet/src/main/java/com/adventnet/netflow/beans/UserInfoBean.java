package com.adventnet.netflow.beans;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class will act as the Bean to the Web Layer and
 * will cooperate with the DB
 */
public class UserInfoBean
{

    private ArrayList left = new ArrayList();
    private ArrayList right = new ArrayList();
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    int userID = 0;


    public UserInfoBean()
    {

    }

    /**
     * Based on the task and userID,
     * the Router List and their association of the user is updated
     */
    public void populateLeftRight(String task, int userID)
    {
        right.clear();
        left = getRouterList();
        if (!task.equals("add"))
        {
            right = getRouterForUser(userID);
            removeFromLeft();
        }
    }


    /**
     * logs the RouterList query and returns the Left ArrayList
     */
    private ArrayList getRouterList()
    {
        String query = "select ROUTER_ID, ROUTER_DISPLAYNAME from NetFlow_Router order by ROUTER_ID";
        nfLogger.finer("query for getting RouterID and Router DiplayName for New User Creation : "+query);
        return left;
    }


    /**
     * logs the query for the routers of the user and returns the Right ArrayList
     */
    private ArrayList getRouterForUser(int userID)
    {
        String query = "select RouterUserMap.ROUTER_ID, NetFlow_Router.ROUTER_DISPLAYNAME from RouterUserMap, NetFlow_Router where RouterUserMap.ROUTER_ID = NetFlow_Router.ROUTER_ID and RouterUserMap.USER_ID = '" + userID + "'";
        nfLogger.finer("RouterList for User  : "+query);
        return right;
    }

    /**
     * removes the routers of the Right ArrayList from the Left ArrayList
     */
    private void removeFromLeft()
    {
        for (int i = 0; i < right.size(); i++)
        {
            if (left.contains(right.get(i)))
            {
                left.remove(left.indexOf(right.get(i)));
            }
        }
    }

    /**
     * @return left ArrayList
     */
    public ArrayList getLeft()
    {
        return left;
    }

    /**
     * @return right ArrayList
     */
    public ArrayList getRight()
    {
        return right;
    }

    /**
     * the router passed is moved from Left to Right List Box
     */
    public void moveRouterLeftToRight(String routerName)
    {
        if (routerName == null)
        {
            return;
        }
        if (left.contains(routerName))
        {
            left.remove(left.indexOf(routerName));
        }
        if (!right.contains(routerName))
        {
            right.add(routerName);
        }
    }

    /**
     * The router passed is moved from right to left List Box
     */
    public void moveRouterRightToLeft(String routerName)
    {
        if (routerName == null)
        {
            return;
        }
        if (right.contains(routerName))
        {
            right.remove(right.indexOf(routerName));
        }
        if (!left.contains(routerName))
        {
            left.add(routerName);
        }
    }

    /**
     * the maximum user id is picked up from DB and 1 is added to it.
     *
     * @return maximum user id +1
     */
    private int getMaxUserID()
    {
        String query = "select max(ID) from UserInfo";
        Vector tempVec = DBQueryUtil.getInstance().executeQueryForSingleRow(query, 1);
        int maxID = 0;
        try
        {
            if (tempVec != null && tempVec.get(0) != null)
            {
                maxID = Integer.parseInt((String) tempVec.get(0));
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return maxID + 1;
    }

    /**
     * doubles the single quotes of a value used inside a quoted SQL literal
     */
    private static String escapeSql(String value)
    {
        if (value == null)
        {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * Handles all the Database operations as mentioned with the query
     */
    public boolean handleUserInfo(Hashtable hash)
    {
        String task = (String) hash.get("task");
        String username = (String) hash.get("username");
        String userID = (String) hash.get("userID");
        String mailid = (String) hash.get("mailid");
        String category = (String) hash.get("category");
        String password = (String) hash.get("password");
        try
        {
            if ((task != null) && (task.equals("add") || task.equals("copy")))
            {
                int uID = getMaxUserID();
                String addquery = "insert into UserInfo values(" + uID + ", '" + escapeSql(username) + "', '" + escapeSql(password) + "', '" + escapeSql(category) + "', '" + escapeSql(mailid) + "')";

                nfLogger.finer("query for UserInfo table - Addition of User :"+addquery);
                DBQueryUtil.getInstance().executeUpdate(addquery);
                for (int i = 0; i < right.size(); i++)
                {
                    String rIDStr = (String) right.get(i);
                    long rID = Long.parseLong(rIDStr.substring(0, rIDStr.indexOf("\t")).trim());
                    String queryUMap = "insert into RouterUserMap values(" + rID + ", " + uID + ")";
                    DBQueryUtil.getInstance().executeUpdate(queryUMap);
                }
            }
            else if (task.equals("modify"))
            {
                long modUserID = Long.parseLong(userID.trim());
                String queryUI = "update UserInfo set USERNAME ='"+escapeSql(username)+"', PASSWORD ='"+escapeSql(password)+"', CATEGORY='"+escapeSql(category)+"', EMAIL='"+escapeSql(mailid)+"'"+" where ID ="+modUserID;
                String queryRU = "delete from RouterUserMap where USER_ID = " + modUserID;
                DBQueryUtil.getInstance().executeUpdate(queryUI);
                DBQueryUtil.getInstance().executeUpdate(queryRU);
                for (int i = 0; i < right.size(); i++)
                {
                    String rouIDStr = (String) right.get(i);
                    long rouID = Long.parseLong(rouIDStr.substring(0, rouIDStr.indexOf("\t")).trim());
                    String oneQuery = "insert into RouterUserMap values(" + rouID + ", " + modUserID + ")";
                    nfLogger.finer("query for UserInfo table - Modify User :"+oneQuery);
                    DBQueryUtil.getInstance().executeUpdate(oneQuery);
                }
            }
        }
        catch (Exception excep)
        {
            nfLogger.severe("Error while updating the User specific DB changes : "+excep.getMessage());
            excep.printStackTrace();
            return false;
        }

        return true;
    }
}
