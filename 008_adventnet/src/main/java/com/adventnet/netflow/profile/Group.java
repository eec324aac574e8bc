package com.adventnet.netflow.profile;

/**
 * A router group (a GroupInfo row) or a role named after one: its id, name and description.
 */
public class Group
{
  private int groupID;
  private String groupName;
  private String groupDesc;

  public Group(int groupID, String groupName)
  {
    this.groupID = groupID;
    this.groupName = groupName;
  }

  public Group(int groupID, String groupName, String groupDesc)
  {
    this(groupID, groupName);
    this.groupDesc = groupDesc;
  }

  public int getID()
  {
    return groupID;
  }

  public String getName()
  {
    return groupName;
  }
}
