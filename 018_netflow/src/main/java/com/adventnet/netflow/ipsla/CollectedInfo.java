package com.adventnet.netflow.ipsla;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class stores the collected data.
 * This class stores the instance values mapped to all the <CODE>PolledData</CODE> for that id.
 *
 */
public class CollectedInfo 
{
	// HashTable(PolledData key, HashTable(instance, value))
	private Hashtable mainHash = null; 	
	/**
	 * Values live in mainHash as pd key -> (instance -> String or Long). pds is the registered
	 * PolledData list, at most one entry per key. Errors and info messages are kept per pd key.
	 */
	private long time = 0;
	private String agent = null;
	private Vector pds = null;
	private Hashtable errorHash = null; // HashTable(PolledData key, error string)
	private Hashtable infoHash = null; 
	private Hashtable dynamicTableValues = new Hashtable();

	
	/**
	 * Private method to store the instance,value pairs to the local Hashtable.
	 */  
	private void addData(PolledData pd, String instance, long longValue,String stringValue)
	{
		// A null PolledData is ignored, so nothing is stored.
		if(pd==null)return;
		Object val = null;
		// A non-null string wins. The String setValue passes 0 as the long, which is then ignored.
		if(stringValue != null)
		{
			val = stringValue;
		}
		else
		{
			val = new Long(longValue);			
		}
		if(pds == null)
		{
			pds = new Vector();
		}
		// Registers pd unless one with the same key is already present; the earlier instance is
		// kept.
		addPolledData(pd);
		// A null instance is stored under "-1", so read it back with getValue(key, "-1").
		if(instance == null)
		{
			instance = "-1";
		}
		String pdKey = pd.getKey();
		if(mainHash != null)
		{
			Object h = mainHash.get(pdKey);
			// A repeated instance overwrites its earlier value. An entry that is not a Hashtable
			// (stored by setValue(pd, key, value)) is replaced by a fresh table.
			if(h != null && h instanceof Hashtable)
			{
				((Hashtable)h).put(instance,val);
			}
			else
			{
				Hashtable newHash = new Hashtable();
				newHash.put(instance,val);
				mainHash.put(pdKey,newHash);					
			}		
		}
		else
		{
			mainHash = new Hashtable();
			Hashtable newHash = new Hashtable();
			newHash.put(instance,val);
			mainHash.put(pdKey,newHash);					
		}
	}
	
	/**
	 * Private method to store the error messages to the local Hashtable.
	 * 
	 * @param pd PolledData which has produced the error.
	 * @param msg Error string.
	 */ 
	private void addErrorMessage(PolledData pd,String msg)
	{
		if(pd==null)return;
		// Registers pd so its key shows in getKeys. The latest message for a key replaces the
		// earlier one.
		addPolledData(pd);
		String pdKey = pd.getKey();
		if(errorHash== null)
		{
			errorHash = new Hashtable();
		}
		errorHash.put(pdKey,msg);
	}
	
	
	private void addInfoMessage(PolledData pd,String msg)
	{
		// Unlike errors, an info message does not register pd in pds.
		if(pd==null)return;
		String pdKey = pd.getKey();
		if(infoHash== null)
		{
			infoHash = new Hashtable();
		}
		infoHash.put(pdKey,msg);
	}
	
	
	/**
	 * Stores the String values and its instance for a PolledData.
	 * 
	 * @param pd PolledData for which the values have to be stored.
	 * @param value String value which has to be stored.
	 * @param instance Instance of the Value.
	 */  
	public void setValue(PolledData pd, String value,String instance)
	{
		addData(pd,instance,0,value);
	}
	
	/**
	 * Stores the long values and its instance for a PolledData.
	 * 
	 * @param pd PolledData for which the values have to be stored.
	 * @param value long value which has to be stored.
	 * @param instance Instance of the Value.
	 */  
	public void setValue(PolledData pd, long value,String instance)
	{
		addData(pd,instance,value,null);
	}
	
	
	/**
	 * Method to get the IP Address of the agent polled.
	 * 
	 * @return String IP Address of the agent.
	 */
	
	public String getAgent()
	{
		return agent ;
	}
	
	/**
	 * Method to set the agent IP Address.
	 * 
	 * @param agent IP Address of the agent to be set.
	 */
	public void setAgent(String agent)
	{
		this.agent = agent;
	}
	
	/**
	 * Method to set the time when the data for this was collected.
	 * 
	 * @param time time in milliseconds since 1970 January 1.(System.currentTimeMillis())
	 */
	public void setTime(long time)
	{
		this.time = time;
	}
	
	
	/**
	 * Method to get the time when this data was collected.
	 * 
	 * @return time in milliseconds since 1970 January 1.(System.currentTimeMillis())
	 */
	public long getTime()
	{
		return time;
	}
	
	/**
	 * Method to get the <CODE>PolledData</CODE> by passing the key.
	 * 
	 * @param key Key of the <CODE>PolledData</CODE> needed.
	 * @return <CODE>PolledData</CODE> which matches the Key. null if not available.
	 */
	public PolledData getPolledData(String key)
	{
		// Linear scan returning the first match by key; null elements are skipped.
		if(pds!=null)
		{
			for(Enumeration e = pds.elements();e.hasMoreElements();)
			{
				PolledData pd = (PolledData)e.nextElement();
				if(pd==null)continue;
				if(pd.getKey().equals(key))
				{
					return pd;
				}
			}
		}
		return null;
	}
	
	/**
	 * Method to get all the keys of the <CODE>PolledData</CODE>
	 * that is used to store the data.
	 * 
	 * @return Vector of Keys of the <CODE>PolledData</CODE>.
	 */
	
	public Vector getKeys()
	{
		// Null only while nothing has been registered; otherwise a Vector in pds order.
		Vector keys = null;
		if(pds!=null)
		{	
			keys = new Vector();
			for(int i =0;i<pds.size();i++)
			{
				PolledData pd = (PolledData)pds.elementAt(i);
				keys.addElement(pd.getKey());
			}
		}
		return keys;
	}	
	

	/**
	 * Method to get all the ids of the <CODE>PolledData</CODE>
	 * that is used to store the data.
	 * 
	 * @return Vector of Ids of the <CODE>PolledData</CODE>.
	 */
	public Vector getIds()
	{
		Vector ids = null;
		if(pds!=null)
		{	
			ids = new Vector();
			for(Enumeration e= pds.elements();e.hasMoreElements();)
			{
				PolledData pd = (PolledData)e.nextElement();
				if(pd!=null)ids.addElement(new Long(pd.getId()));
			}
		}
		return ids;
	}	
	
	
	/**
	 * Method to get the key of the PolledData by passing the Id.
	 * 
	 * @param id Id of the <CODE>PolledData</CODE> needed.
	 * @return Key of the <CODE>PolledData</CODE>.
	 */
	public String getKey(long id)
	{
		if(pds!=null)
		{
			for(Enumeration e = pds.elements();e.hasMoreElements();)
			{
				PolledData pd = (PolledData)e.nextElement();
				if(pd==null)continue;
				if(pd.getId()==id)
				{
					return pd.getKey();
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Method to get the id of the PolledData by passing the key.
	 * 
	 * @param key Key of the <CODE>PolledData</CODE> needed.
	 * @return Id of the <CODE>PolledData</CODE> which matches the Key
	 */
	public long getId(String key)
	{
		if(pds!=null)
		{
			for(Enumeration e = pds.elements();e.hasMoreElements(); )
			{
				PolledData pd = (PolledData)e.nextElement();
				if(pd==null)continue;
				if(pd.getKey().equals(key))
				{
					return pd.getId();
				}
			}
		}
		// 0 both when the key is unknown and when the id really is 0.
		return 0;
	}
	
	/**
	 * Method to get the numeric type of the data.
	 * 
	 * @param key Key of the <CODE>PolledData</CODE> needed.
	 * @return numeric type of the <CODE>PolledData</CODE>, 0 if not found.
	 */
	public int getType(String key)
	{
		if(pds!=null)
		{
			for(Enumeration  e=pds.elements();e.hasMoreElements();)
			{
				PolledData pd = (PolledData)e.nextElement();
				if(pd==null)continue;
				if(pd.getKey().equals(key))
				{
					return pd.getNumericType();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Method to get the numeric type of data.
	 * 
	 * @param id Id of the <CODE>PolledData</CODE> needed.
	 * @return numeric type of the <CODE>PolledData</CODE>, 0 if not found.
	 */
	public int getType(long id)
	{
		if(pds!=null)
		{
			for(Enumeration e = pds.elements();e.hasMoreElements();)
			{
				PolledData pd = (PolledData)e.nextElement();
				if(pd==null)continue;
				if(pd.getId()==id)
				{
					return pd.getNumericType();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Method to set the numeric type of the data.
	 * 
	 * @param key Key of the <CODE>PolledData</CODE>.
	 * @param type Either 1 or 2; other values are ignored.
	 */
	public void setType(String key,int type)
	{
		// Only an already registered PolledData is changed; an unknown key is a no-op.
		if(!(type==1 || type==2))return;
		if(pds!=null)
		{
			for(Enumeration e=pds.elements();e.hasMoreElements();)
			{
				PolledData pd = (PolledData)e.nextElement();
				if(pd!=null && pd.getKey().equals(key))
				{
					pd.setNumericType(type);
					return;
				}
			}
		}
	}

	/**
	 * Method to set the numeric type of data.
	 * 
	 * @param id Id of the <CODE>PolledData</CODE>.
	 * @param type Either 1 or 2; other values are ignored.
	 */
	public void setType(long id,int type)
	{
		if(!(type==1 || type==2))return;
		if(pds!=null)
		{
			for(Enumeration  e = pds.elements();e.hasMoreElements();)
			{
				PolledData pd = (PolledData)e.nextElement();
				if(pd!=null && pd.getId()==id)
				{
					pd.setNumericType(type);
					return;
				}
			}
		}
	}
	
	
	
	
	/**
	 * Method to get the instances that are collected for the <CODE>PolledData</CODE>
	 * 
	 * @param key Key of the <CODE>PolledData</CODE>.
	 * @return Vector of instances for the <CODE>PolledData</CODE>.
	 */
	public Vector getInstances(String key)
	{
		// Order follows Hashtable enumeration, not insertion. Null when the key is absent or not
		// mapped to a table.
		if(mainHash!=null)
		{
			Object h = mainHash.get(key);
			if(h!= null && h instanceof Hashtable)
			{
				Hashtable keys = (Hashtable)h;
				Vector v = new Vector();
				for(Enumeration e = keys.keys();e.hasMoreElements();)
				{
					v.addElement(e.nextElement());
				}
				return v;
			}
		}
		return null;
	}
	
	/**
	 * Method to get the value of the <CODE>PolledData</CODE>.
	 * 
	 * @param key Key of the <CODE>PolledData</CODE>.
	 * @param instance Instance of the value for the <CODE>PolledData</CODE>. If the Hash instance/vlaue pairs for the <CODE>PolledData</CODE> is
	 *                 accessed using this instance.
	 * @return String or Long value for the <CODE>PolledData</CODE> for the instance.
	 */
	public Object getValue(String key, String instance) 
	{ 
		if(mainHash!=null)
		{
			Object h = mainHash.get(key);	
			if(h!=null && h instanceof Hashtable)
			{
				// instance must not be null, because Hashtable rejects null keys; null instances
				// were stored as "-1".
				return ((Hashtable)h).get(instance);
			}
 		}
		return null; 

	}
	
	/**
	 * Method to get the Hashtable that stores the instance/value pairs.
	 * 
	 * @param key Key of the <CODE>PolledData</CODE>.
	 * @return Hashtable that stores the instance/vlaue pairs for the <CODE>PolledData</CODE>.
	 */
	public Hashtable getInstanceValuePair(String key)
	{
		if(mainHash==null)return null;
		Object obj = mainHash.get(key);
		// Returns the stored table itself, so changes to it change this object's data.
		if(obj instanceof Hashtable)return (Hashtable)obj;
		return null;
	}
	
	/**
	 * Method to get the tablename into which the <CODE>PolledData</CODE> data has to be stored.
	 * 
	 * @param id Id of the <CODE>PolledData</CODE>.
	 * @return Name of the stat table in which <CODE>PolledData</CODE> data has to be stored.
	 */ 
	public String getTableName(long id)
	{
		if(pds!=null)
		{
			for(Enumeration e = pds.elements();e.hasMoreElements();)
			{
				PolledData pd = (PolledData)e.nextElement();
				if(pd==null)continue;
				if(pd.getId()==id)
				{
					return pd.getStatsDataTableName();
				}
			}
		}
		return null;
	}
	
	/**
	 * Method to get the tablename into which the <CODE>PolledData</CODE> data has to be stored.
	 * 
	 * @param key Key of the <CODE>PolledData</CODE>.
	 * @return Name of the stat table in which <CODE>PolledData</CODE> data has to be stored.
	 */ 
	
	public String getTableName(String key)
	{
		if(pds!=null)
		{
			for(Enumeration e = pds.elements();e.hasMoreElements();)
			{
				PolledData pd = (PolledData)e.nextElement();
				if(pd==null)continue;
				if(pd.getKey().equals(key))
				{
					return pd.getStatsDataTableName();
				}
			}
		}
		return null;
	}
	
	/**
	 * Methods to set table name for a <CODE>PolledData</CODE>
	 * 
	 * @param id Id of the <CODE>PolledData</CODE>
	 * @param name Name of the table for the <CODE>PolledData</CODE>
	 */
	public void setTableName(long id, String name)
	{
		// A null or empty name is ignored, keeping the current table name.
		if(name==null || name.equals(""))return;
		if(pds!=null)
		{
			for(Enumeration e = pds.elements();e.hasMoreElements();)
			{
				PolledData pd = (PolledData)e.nextElement();
				if(pd!=null && pd.getId()==id)
				{
					pd.setStatsDataTableName(name);
					return;
				}
			}
		}
		return;
	}
	
	/**
	 * Methods to set table name for a <CODE>PolledData</CODE>
	 * 
	 * @param key Key of the <CODE>PolledData</CODE>
	 * @param name Name of the table for the <CODE>PolledData</CODE>
	 */
	public void setTableName(String key, String name)
	{
		if(name==null || name.equals(""))return;
		if(pds!=null)
		{
			for(Enumeration e = pds.elements();e.hasMoreElements();)
			{
				PolledData pd = (PolledData)e.nextElement();
				if(pd!=null && pd.getKey().equals(key))
				{
					pd.setStatsDataTableName(name);
					return;
				}
			}
		}
		return;
	}
	
	
	/**
	 * Method to add the polled data to an internal Vector.
	 * 
	 * @param pd <CODE>PolledData</CODE> to be added.
	 */
	public void addPolledData(PolledData pd)
	{
		if(pds == null)
		{
			pds = new Vector();
		}
		// getKeys cannot return null here because pds exists. Duplicates are found by key, so use
		// updatePolledData to swap in a new instance.
		Vector keys= getKeys();
		if(!keys.contains(pd.getKey()))
		{
			pds.addElement(pd);
		}	
	}
	
	/**
	 * Method to set the Polled Data as a Vector containing all the PolledData.
	 */
	public void setAllPolledData(Vector vec)
	{
		if(vec != null)
		{
			// Keeps the given Vector itself, so later changes by the caller show here. A null
			// Vector leaves pds unchanged.
			pds = vec;
		}
	}
	
	
	
	/**
	 * Method to set the instance/value pairs for the <CODE>PolledData</CODE>.
	 * 
	 * @param key Key of the <CODE>PolledData</CODE>.
	 * @param ht Hashtable containing the instance/value pairs.
	 */
	public void setInstanceValuePair(String key, Hashtable ht)
	{
		if(mainHash==null)
		{
			mainHash = new Hashtable();
		}
		// Replaces the whole instance table for the key without registering any PolledData.
		mainHash.put(key,ht);
	}
	
	/**
	 * Method to temporarily store the values of column in a table to map to the corresponding xindex
	 * @param id id to which the table column belongs
	 * @param column column name
	 * @param instance instance to which the values are mapped
	 * @param value Object the value to be mapped
	 */
	public void putValuesForColumn(String id, String column, String instance, Object value)
	{
		// Plain concatenation: id "5", column "rtt", instance "1" give the key "5rtt1".
		String key = id + column + instance;
		dynamicTableValues.put(key,value);
	}
	
	/**
	 * Method to get the values of column in a table to map to the corresponding xindex
	 * 
	 * @param id id to which the table column belongs
	 * @param column column name
	 * @param instance instance to which the values are mapped
	 * @return value Object the value to be mapped
	 * 
	 */
	public Object getValuesForColumn(String id, String column, String instance)
	{
		String key = id + column + instance;
		return dynamicTableValues.get(key);
	}
	
	/**
	 * Method to set the error message for the <CODE>PolledData</CODE>.
	 * 
	 * @param key Key of the <CODE>PolledData</CODE>.
	 * @param msg The error Message.
	 * 
	 */ 
	public void setErrorMessage(PolledData key, String msg)
	{
		if(msg == null)
			return;
		addErrorMessage(key,msg);
	}
	
	public void setErrorMessage(String key, String msg)
	{
		if(msg == null)
			return;
		// Only registered PolledData are found. For an unknown key pd is null and addErrorMessage
		// drops the message.
		PolledData pd = getPolledData(key);
		addErrorMessage(pd,msg);
	}
	
	public void setInfoMessage(PolledData key, String msg)
	{
		if(msg == null)
			return;
		addInfoMessage(key,msg);
	}
	
	public void setInfoMessage(String key, String msg)
	{
		if(msg == null)
			return;
		PolledData pd = getPolledData(key);
		addInfoMessage(pd,msg);
	}
	

	
	/**
	 * Method to get the error message for the <CODE>PolledData</CODE>.
	 * 
	 * @param key Key of the <CODE>PolledData</CODE>.
	 * @return Error String of the <CODE>PolledData</CODE>. null if no error.
	 */
	public String getErrorMessage(String key)
	{
		if(errorHash!=null)
		{
			Object obj = errorHash.get(key);
			if(obj!= null && obj instanceof String)
			{
				return (String)obj;
			}
		}
		return null;
	}
	
	
	public String getInfoMessage(String key)
	{
		if(infoHash!=null)
		{
			Object obj = infoHash.get(key);
			if(obj!= null && obj instanceof String)
			{
				return (String)obj;
			}
		}
		return null;
	}

	
		/**
	 * Replaces any existing PolledData
	 * element with the Key in pd.
	 */
	
	public void updatePolledData(PolledData pd) 
	{
		for(int i =0;pds!=null && i<pds.size();i++)
		{
			PolledData apd  = (PolledData)pds.elementAt(i);
			if(apd.getKey().equals(pd.getKey()))
			{
				// Removing and inserting at i keeps the original position. If no key matches,
				// nothing is added.
				pds.remove(i); 		//remove
				pds.insertElementAt(pd,i); // add pd
				break;
			}
		}
	}
	
	public void removePolledData(String key) 
	{
		for(int i =0;pds!=null && i<pds.size();i++)
		{
			PolledData pd= (PolledData)pds.elementAt(i);
			if(pd.getKey().equals(key))
			{
				pds.remove(i);
				break;
			}
		}
	}
	
	
	
	public Vector getAllPolledData() 
	{
		if(pds!=null)
		{
			// Shallow copy: changing the returned Vector leaves pds alone, but the PolledData
			// objects are shared.
			return (Vector)pds.clone();
		}
		return new Vector();
	}
	



	/**
	 * Removes the PolledData param from 
	 * the vector.
	 * @param pd a polledData to remove
	 * @return boolean if the pd was found and removed successfully 
	 */
	
	public boolean removePolledData(PolledData pd) 
	{
		// Matches by equals and leaves the stored values and messages for that key in place.
		return pds.remove(pd);
		
	}
	
	


	public void setValue(PolledData pd, String key, Object value)
	{
		if(pd == null)
			return;
		if(pds == null)
		{
			pds = new Vector();
		}
		addPolledData(pd);
		if(mainHash != null)
		{
			// Stores value directly under key in the same map as the per-PolledData tables. A key
			// equal to a pd key replaces that pd's instance table. Read it with getValue(String).
			mainHash.put(key, value);
		}
		else
		{
			mainHash = new Hashtable();
			mainHash.put(key, value);
		}
	}
	
public Object getValue(String key)
	{ 
		// Prefix matching means suffixed keys such as instance-qualified names also get the
		// Integer default.
		if(mainHash != null && mainHash.containsKey(key))
		{
			return mainHash.get(key);
		}
		else
		{
			// these statistics default to an Integer zero, all others to a Long zero
			if(key.startsWith("rttMonStatsCaptureCompletions") || key.startsWith("rttMonStatsCaptureOverThresholds") 
							|| key.startsWith("rttMonStatsCollectNumDisconnects") 
							|| key.startsWith("rttMonStatsCollectTimeouts") 
							|| key.startsWith("rttMonStatsCollectBusies") 
							|| key.startsWith("rttMonStatsCollectDrops") 
							|| key.startsWith("rttMonStatsCollectSequenceErrors") 
							|| key.startsWith("rttMonStatsVerifyErrors"))
					return 0;
		}
		// Every other missing key yields a Long zero, so callers must accept both Integer and
		// Long.
		return new Long(0);

	} 
public Hashtable getMainHash()
{
	// Returns the live map, not a copy.
	return mainHash;
}
}
