/*
 * Holds one named label with an optional group name and a show/hide flag, and is the entry type
 * kept by AgentLabelCatalog; isValid decides which labels that catalog accepts, and toString
 * renders the fields as one XML-like element.
 */
package com.adventnet.netflow.nba.meta;

public class AgentLabel
{
    /**
     * A label is valid only when it exists and its name has a non-blank character; group name and
     * GUI type are not checked, so a null group passes.
     */
    public static boolean isValid(AgentLabel al)
    {
        return (al != null) && (al.getName() != null)
               && !(al.getName().trim().equals(""));
    }

    public static final int HIDE = 0;
    public static final int SHOW = 1;
    private String name = null;
    private String groupname = null;
    /**
     * New labels default to SHOW; setGUIType does not limit the value to HIDE or SHOW.
     */
    private int guitype = SHOW;
    AgentLabel(){}
    AgentLabel(String name){this.name = name;}
    AgentLabel(String name, String groupname)
    {
         this.name = name;
         this.groupname = groupname;
    }
    public String getName(){return name;}
    public void setName(String name){this.name = name;}
    public String getGroupName(){return groupname;}
    public void setGroupName(String groupname){this.groupname = groupname;}
    public int getGUIType(){return guitype;}
    public void setGUIType(int type){guitype = type;}
    public String toString()
    {
          StringBuffer content = new StringBuffer();
          content.append("<AgentLabel");
          content.append(" isValid = \""+isValid(this)+"\"");
          content.append(" name =\""+getName()+"\"");
          content.append(" groupname=\""+getGroupName()+"\"");
          content.append(" GUIType=\""+getGUIType()+"\"");
          content.append("/>");
          return content.toString();
    }
}
