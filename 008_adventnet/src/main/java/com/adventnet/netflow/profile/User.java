/*
 * Value holder for a user's ID, name, description and authentication type; the two-argument
 * constructor leaves the description empty, and giveString formats everything except the auth type
 * into one line.
 */
package com.adventnet.netflow.profile;

public class User
{
	int userID = 0;
	String userName = "";
	String userDesc = "";
	String authType = "";
	public User (int uID, String uName, String uDesc)
	{
		userID = uID;
		userName = uName;
		userDesc = uDesc;
	}
	public User (int uID, String uName)
	{
		userID = uID;
		userName = uName;
	}
    public void setAuthType(String type)
    {
      authType = type;
    }
	public int getID()
	{
		return userID;
	}
	public String getName()
	{
		return userName;
	}
	public String getDesc()
	{
		return userDesc;
	}
    public String getAuthType()
    {
      return authType;
    }
	public String giveString()
	{
		return "uName is "+userName+" and uID is "+userID+" and uDesc is "+userDesc;
	}
}
