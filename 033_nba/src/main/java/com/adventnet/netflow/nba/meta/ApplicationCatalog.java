/*
 * Keeps a process-wide singleton registry of Application definitions read from the
 * ApplicationNames table through NbaPersistenceRemote. appMap orders applications by id, and
 * nameIdMap maps each name to the list of ids using it, since one name may cover several ids; add
 * and remove keep both maps in step. The catalog starts empty and is filled only when reinit or
 * selectConf is called, and both maps are null whenever it is empty. toString and toTestLog render
 * the contents as XML-like text.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nba.engine.NbaPersistenceRemote;
import com.adventnet.nba.meta.Catalog;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class ApplicationCatalog implements Catalog
{
    /**
     * The private constructor loads nothing, so the catalog stays empty until reinit or selectConf
     * runs.
     */
    private static ApplicationCatalog appCatalogOne = new ApplicationCatalog();
    private TreeMap appMap = null;
    private HashMap nameIdMap = null;
    private ApplicationCatalog(){};
    public static ApplicationCatalog getInstance(){return appCatalogOne;}
    public int size(){return (appMap == null) ? 0 : appMap.size();}
    /**
     * Any failure, such as a name with no entry making the list lookup null, is caught and yields
     * null.
     */
    public Integer[] getIdList(String name)
    {
       try
       {
         if(size() == 0)
           return null;
         Object[] keys = ((ArrayList)nameIdMap.get(name)).toArray();
         Integer[] idList = new Integer[keys.length];
         System.arraycopy(keys,0,idList,0,keys.length);
         return idList;
       }
       catch(Exception ex)
       {
          return null;
       }
    }
    public String getName(Integer id)
    {
       Application a = get(id);
       return (a == null) ? null : a.getName();
    }
    public Integer[] getIdList()
    {
       if(size() == 0)
         return null;
       Object[] keys = appMap.keySet().toArray();
       Integer[] idList = new Integer[keys.length];
       System.arraycopy(keys,0,idList,0,keys.length);
       return idList;
    }//ends getIdList
    /**
     * Names come out in HashMap order, not sorted and not in id order.
     */
    public String[] getNameList()
    {
       if(size() == 0)
         return null;
       Object[] keys = nameIdMap.keySet().toArray();
       String[] nameList = new String[keys.length];
       System.arraycopy(keys,0,nameList,0,keys.length);
       return nameList;
    }//ends getNameList
    public Application[] getList()
    {
       if(size() == 0)
         return null;
       Object[] values = appMap.values().toArray();
       Application[] appList = new Application[values.length];
       System.arraycopy(values,0,appList,0,values.length); 
       return appList;              
    }
    public Application get(Integer id)
    {
       return (size() == 0) ? null : (Application)appMap.get(id);
    }
    /**
     * Returns one Application per id sharing the name, in the order the ids were added.
     */
    public Application[] getList(String name)
    {
       if(size() == 0)
         return null;
       ArrayList idList = (ArrayList)nameIdMap.get(name);
       if((idList == null)||(idList.size() == 0))
         return null;
       Application[] appList = new Application[idList.size()];
       for(int i = 0; i < idList.size(); i++)
         appList[i] = (Application)appMap.get(idList.get(i));
       return appList;
    }
    public void add(Application app)
    {
       // Invalid applications are dropped without any signal to the caller.
       if(!Application.isValid(app))
         return;
       Application prevA = null;
       ArrayList idList = null;
       if(size() == 0)
       {
         appMap = new TreeMap();
         nameIdMap = new HashMap();         
         idList = new ArrayList();
       }
       else if((prevA = (Application)appMap.get(app.getId())) != null)
       {
         ArrayList previdlist = (ArrayList)nameIdMap.get(prevA.getName());
         previdlist.remove(app.getId());
         if(previdlist.size() == 0)
           nameIdMap.remove(prevA.getName());
       }
       // Ids sharing a name share one list; for example ids 5 and 7 both named "X" give nameIdMap
       // X -> [5, 7].
       idList = (ArrayList)nameIdMap.get(app.getName());
       if(idList == null)
         idList = new ArrayList();
       idList.add(app.getId());
       appMap.put(app.getId(),app);
       nameIdMap.put(app.getName(),idList);
    }
    public void remove(Integer id)
    {
       if(size() == 0)
         return;
       Application prevA = (Application)appMap.remove(id);
       if(prevA != null)
       {
         ArrayList idList = (ArrayList)nameIdMap.get(prevA.getName());
         idList.remove(id);
         if(idList.size() == 0)
           nameIdMap.remove(prevA.getName());
       }
       if(size() == 0)
         clear();
    }
    public void clear() { appMap = null; nameIdMap = null;}
    public boolean isInit(){ return (size() == 0) ? false : true;}
    /**
     * The -1 key tells selectConf to load every row with no criteria.
     */
    public void reinit(){ clear();selectConf(-1);}
    /**
     * Loads ApplicationNames rows, all of them for key -1 or only the row whose APP_ID equals key
     * otherwise, and adds them on top of the current contents rather than replacing them.
     */
    public void selectConf(int key)
    {
        SelectQuery sqry = new SelectQueryImpl(new Table("ApplicationNames"));
        sqry.addSelectColumn(new Column(null,"*"));
        if(key != -1)
          sqry.setCriteria(new Criteria(new Column("ApplicationNames","APP_ID"),new Integer(key),0));
        try
        {
          // Any exception is printed and ends the loop; rows already added stay in the catalog.
          DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);
          Iterator i = sqrydo.getRows("ApplicationNames");
          int cnt = 0;
          while(i.hasNext())
          {
            Application app = new Application();
            Row row = (Row)i.next();
            Integer id = null;
            Integer protId = null;
            Integer sport = null;
            Integer eport = null;
            String name = null;
            String ip = "-1";
	    String nip = "-1";
	    String sip = "-1";
	    String eip = "-1";
	    String mip = "-1";
            if(row != null)
            {
              id = (Integer)row.get("APP_ID");
	      protId = (Integer)row.get("PROT_ID");
              sport = (Integer)row.get("PORT"); 
              eport = (Integer)row.get("END_PORT"); 
              name = (String)row.get("APP_NAME");
	      ip = (String)row.get("IP_ADDRESS");
              nip = (String)row.get("IP_NETWORK");
	      sip = (String)row.get("IP_START_ADDRESS");
	      eip = (String)row.get("IP_END_ADDRESS");
	      mip = (String)row.get("IP_NETMASK");
              // A converted value of -1 is treated below as a missing address part.
              long lip = NbaUtil.tolong(ip);
              long lnip = NbaUtil.tolong(nip);
              long lsip = NbaUtil.tolong(sip);
              long leip = NbaUtil.tolong(eip);
              long lmip = NbaUtil.tolong(mip);
              if(id != null)
              {
		app.setId(id);
		app.setProtocolId(protId);
		app.setStartPort(sport);
		app.setEndPort(eport);
		app.setName(name);
		// Only one IP form is kept, chosen in this order: single address, then start/end range,
		// then network/mask; a row with both an IP_ADDRESS and a network therefore becomes a
		// single-address application.
		if(lip != -1)
		  app.setIp(lip);
		else if((lsip != -1)&&(leip != -1))
		  app.setIpRange(lsip,leip);
		else if((lnip != -1)&&(lmip != -1))
		  app.setIpNetwork(lnip,lmip);
                // Going through add applies Application.isValid, so rows with a bad protocol or
                // port are skipped, as are rows with a null APP_ID above.
                getInstance().add(app); 
              }
            }
            cnt++;
          }
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
    }//ends selectConf
    public void toTestLog()
    {
        String content = toString();
        if((content == null)||(content.trim().equals("")))
           return;
        try
        {
           // The log path is built from the server.home system property.
           File f = new File(System.getProperty("server.home")+File.separator+"NBA"+File.separator+"logs"+File.separator+"ApplicationCatalog_TestLog.xml");
           FileWriter fwriter = new FileWriter(f,true);
           BufferedWriter bwriter = new BufferedWriter(fwriter);
           // The file is opened in append mode but written only while it is still empty, so once
           // it holds content later calls add nothing.
           if(f.length() == 0) 
           {
              bwriter.write(content);
              bwriter.flush();
           }
           bwriter.close();
        }
        catch(Exception ioex)
        {
          ioex.printStackTrace();
        }
    }
    /**
     * Returns null when empty, otherwise one indented line per application in ascending id order,
     * separated by CRLF.
     */
    public String toString()
    {
       if(size() == 0)
         return null;
       Application[] appList = getInstance().getList();
       if((appList == null)||(appList.length == 0))
         return null;
       StringBuffer content = new StringBuffer();
       content.append("<ApplicationCatalog>\r\n");
       for(int i = 0; i < appList.length; i++)
         content.append("   "+appList[i].toString()+"\r\n");
       content.append("</ApplicationCatalog>");
       return content.toString();
    }//ends toString
}
