/*
 * Describes one agent metric: a name, a display label, and two modes, dbtype and logtype, each
 * meant to be NEVER, FIRST or REPEAT; isValid checks all four fields and toString renders them as
 * one XML-like element.
 */
package com.adventnet.netflow.nba.meta;

public class AgentMetric
{
    /**
     * Both modes must lie in 0..2, that is NEVER through REPEAT inclusive, so a dbtype of 3 or -1
     * makes the metric invalid; name and label must each have a non-blank character.
     */
    public static boolean isValid(AgentMetric metric)
    {
        return (metric != null) && (metric.getName() != null) 
               && !(metric.getName().trim().equals(""))
               && !(metric.getLabel() == null)
               && !(metric.getLabel().trim().equals(""))
               && !(metric.getDBType() < NEVER)
               && !(metric.getDBType() > REPEAT)
               && !(metric.getLogType() < NEVER)
               && !(metric.getLogType() > REPEAT);
    }
    public static final int NEVER = 0;
    public static final int FIRST = 1;
    public static final int REPEAT = 2;
    private String name = null;
    private String label = null;
    /**
     * Both modes stay NEVER when the two-argument constructor is used.
     */
    private int dbtype = NEVER;
    private int logtype = NEVER;
    /**
     * Constructors are package-private, so instances can only be created from this package.
     */
    AgentMetric(){}
    AgentMetric(String name,String label)
    {
         this.name = name;
         this.label = label;
    }
    AgentMetric(String name,String label,int dbtype,int logtype)
    {
         this.name = name;
         this.label = label;
         this.dbtype = dbtype;
         this.logtype = logtype;
    }
    public String getName(){return name;}
    public void setName(String name){this.name = name;}
    public String getLabel(){return label;}
    public void setLabel(String label){this.label = label;}
    public int getLogType(){return logtype;}
    public void setLogType(int type){logtype = type;}
    public int getDBType(){return dbtype;}
    public void setDBType(int type){dbtype = type;}
    public String toString()
    {
        StringBuffer content = new StringBuffer();
        content.append("<AgentMetric");
        content.append(" isValid=\""+isValid(this)+"\"");
        content.append(" name=\""+getName()+"\"");
        content.append(" label=\""+getLabel()+"\"");
        content.append(" dbtype=\""+getDBType()+"\"");
        content.append(" logtype=\""+getLogType()+"\"");
        content.append("/>");
        return content.toString();
    }
}
