/*
 * Keeps a process-wide singleton registry of agent labels, filled with a fixed built-in set by
 * load when the class is initialised. Two maps are kept in step: labelMap from label name to
 * AgentLabel, and groupLabelMap from group name to the list of label names in that group, both in
 * insertion order. add and remove update both maps together, and both maps are null whenever the
 * catalog is empty, so every reader checks size() before touching them. Lookups return null rather
 * than an empty array when nothing matches.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Catalog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AgentLabelCatalog implements Catalog
{
    /**
     * Built eagerly; the private constructor calls reinit, so the catalog already holds the
     * built-in labels when getInstance first returns.
     */
    private static AgentLabelCatalog alcatalogOne = new AgentLabelCatalog();
    /**
     * Both maps are created together on the first add and set back to null together by clear, so a
     * non-zero size implies groupLabelMap is non-null too.
     */
    private LinkedHashMap labelMap = null;
    private LinkedHashMap groupLabelMap = null;
    private AgentLabelCatalog(){reinit();};
    public static AgentLabelCatalog getInstance(){return alcatalogOne;}
    /**
     * Size counts labels only, and a null map counts as empty.
     */
    public int size(){return (labelMap == null) ? 0 : labelMap.size();}
    public String[] getNameList()
    {
       // Names come out in labelMap insertion order; re-adding an existing name keeps its first
       // position, since LinkedHashMap ordering ignores re-insertion.
       if(size() == 0)
         return null;
       Object[] keys = labelMap.keySet().toArray();
       String[] nameList = new String[keys.length];
       System.arraycopy(keys,0,nameList,0,keys.length);
       return nameList;
    }//ends getNameList
    public String[] getNameList(String groupname)
    {
       if((groupname == null)||(size() == 0))
         return null;
       // The returned array is a copy of the group's list, so callers cannot change the catalog
       // through it.
       ArrayList lnameList = (ArrayList)groupLabelMap.get(groupname);
       if((lnameList == null)||(lnameList.size() == 0))
         return null;
       Object[] values = lnameList.toArray();
       String[] lnamelist = new String[values.length];
       System.arraycopy(values,0,lnamelist,0,values.length);
       return lnamelist;
    }//ends getNameList
    /**
     * Filters the group's names by GUI type; with the built-in set, group "Engine.TaskTable" and
     * HIDE give null, since all four of its labels default to SHOW.
     */
    public String[] getNameList(String groupname, int guitype)
    {
       if((groupname == null)||(size() == 0))
         return null;
       String[] lbllist = getNameList(groupname);
       if((lbllist == null)||(lbllist.length == 0))
         return null;
       ArrayList lblList = new ArrayList();
       for(int i = 0; i < lbllist.length; i++)
         if(get(lbllist[i]).getGUIType() == guitype)
           lblList.add(lbllist[i]);
       if(lblList.size() == 0)
         return null;
       Object[] lblobj = lblList.toArray();
       String[] labels = new String[lblobj.length];
       System.arraycopy(lblobj,0,labels,0,lblobj.length);
       return labels;
    }
    public String[] getGroupList()
    {
       if(size() == 0)
         return null;
       Object[] keys = groupLabelMap.keySet().toArray();
       String[] groupList = new String[keys.length];
       System.arraycopy(keys,0,groupList,0,keys.length);
       return groupList;
    }//ends getGroupList
    public AgentLabel[] getList()
    {
       if(size() == 0)
         return null;
       Object[] values = labelMap.values().toArray();
       AgentLabel[] allist = new AgentLabel[values.length];
       System.arraycopy(values,0,allist,0,values.length); 
       return allist;              
    }
    public AgentLabel get(String name)
    {
       return ((name == null)||(size() == 0)) ? null : (AgentLabel)labelMap.get(name);
    }
    public void add(AgentLabel label)
    {
       // Invalid labels are dropped without any signal to the caller.
       if(!AgentLabel.isValid(label))
         return;
       AgentLabel prevA = null;
       ArrayList namelist = null;
       if(size() == 0)
       {
         labelMap = new LinkedHashMap();         
         groupLabelMap = new LinkedHashMap();         
         namelist = new ArrayList();
       }
       else
       {
         // Re-adding an existing name first takes it out of its old group's list, dropping the
         // group if that empties it, so the label can move to another group without staying listed
         // twice.
         prevA = (AgentLabel)labelMap.get(label.getName());
         if(prevA != null)
         {
           ArrayList prevnamelist = (ArrayList)groupLabelMap.get(prevA.getGroupName());
           if(prevnamelist != null)
             prevnamelist.remove(prevA.getName());
           if((prevnamelist != null)&&(prevnamelist.size() == 0))
             groupLabelMap.remove(prevA.getGroupName());
         }
         // A null group name is allowed; LinkedHashMap accepts a null key, so ungrouped labels are
         // listed under the null group.
         namelist = (ArrayList)groupLabelMap.get(label.getGroupName());
         if(namelist == null)
           namelist = new ArrayList();
       }
       labelMap.put(label.getName(),label);
       // Example: re-adding "ProcessTask" to "Engine.TaskTable" removes it from that list and
       // appends it again, so it moves from first to last within the group.
       namelist.add(label.getName());
       // For an existing group this stores the same list again; for a new group it appends a new
       // key at the end of the group order.
       groupLabelMap.put(label.getGroupName(),namelist);
    }
    public void remove(String name)
    {
       if(size() == 0)
         return;
       AgentLabel prevA = (AgentLabel)labelMap.remove(name);
       if(prevA != null)
       {
         ArrayList namelist = (ArrayList)groupLabelMap.get(prevA.getGroupName());
         if(namelist != null)
           namelist.remove(name);
         if((namelist != null)&&(namelist.size() == 0))
           groupLabelMap.remove(prevA.getGroupName());
       }
       // Removing the last label sets the maps back to null so size and isInit report an empty
       // catalog.
       if(size() == 0)
         clear();
    }
    public void clear() 
    {
        labelMap = null;
        groupLabelMap = null;
    }
    public boolean isInit()
    { 
      return (size() == 0) ? false : true;
    }
    /**
     * Drops every label added at run time and restores only the built-in set.
     */
    public void reinit()
    { 
       clear();
       load();
    }
    /**
     * Adds 22 labels in 8 groups, all shown by default; the five Engine.* status labels each form
     * a group of their own, the rest share "Engine.TaskTable", "Translator.Inputs",
     * "Cache.Counters" or "Cache.Stats".
     */
    public void load()
    {
       AgentLabel al = null;
       al = new AgentLabel("Engine.Status","Engine.Status");
       add(al);
       al = new AgentLabel("Engine.Memory","Engine.Memory");
       add(al);
       al = new AgentLabel("Engine.Conversion","Engine.Conversion");
       add(al);
       al = new AgentLabel("Engine.Filter","Engine.Filter");
       add(al);
       al = new AgentLabel("Engine.Assorted","Engine.Assorted");
       add(al);
       al = new AgentLabel("ProcessTask","Engine.TaskTable");
       add(al);
       al = new AgentLabel("InsertTask","Engine.TaskTable");
       add(al);
       al = new AgentLabel("DequeueTask","Engine.TaskTable");
       add(al);
       al = new AgentLabel("FlowEventDataMgmtTask","Engine.TaskTable");
       add(al);
       al = new AgentLabel("V5Flows","Translator.Inputs");
       add(al);
       al = new AgentLabel("V9Flows","Translator.Inputs");
       add(al);
       al = new AgentLabel("SFlows","Translator.Inputs");
       add(al);
       al = new AgentLabel("IpFixFlows","Translator.Inputs");
       add(al);
       al = new AgentLabel("RecordCache.Record","Cache.Counters");
       add(al);
       al = new AgentLabel("RecordCache.RecordKey","Cache.Counters");
       add(al);
       al = new AgentLabel("EventCache.AggEvent","Cache.Counters");
       add(al);
       al = new AgentLabel("EventCache.PenEvent","Cache.Counters");
       add(al);
       al = new AgentLabel("EventCache.EventKey","Cache.Counters");
       add(al);
       al = new AgentLabel("PenEvent.Stream","Cache.Counters");
       add(al);
       al = new AgentLabel("ResourceCache.Resource","Cache.Counters");
       add(al);
       al = new AgentLabel("RecordCache.TotRecord","Cache.Stats");
       add(al);
       al = new AgentLabel("EventCache.TotEvent","Cache.Stats");
       add(al);
    }//ends load
    /**
     * Returns null when empty, otherwise one indented line per label in insertion order, separated
     * by CRLF.
     */
    public String toString()
    {
       if(size() == 0)
         return null;
       AgentLabel[] alList = getList();
       if((alList == null)||(alList.length == 0))
         return null;
       StringBuffer content = new StringBuffer();
       content.append("<AgentLabelCatalog>\r\n");
       for(int i = 0; i < alList.length; i++)
         content.append("    "+alList[i].toString()+"\r\n");
       content.append("</AgentLabelCatalog>");
       return content.toString();
    }
}
