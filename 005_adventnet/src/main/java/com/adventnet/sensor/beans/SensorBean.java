/*
 * Holds one sensor's identity, address, type, build number, last contact time and status, plus a
 * static process-wide registry of these beans keyed by sensor ID. Callers build a bean, fill it
 * with setSensorDetails and register it with addSensor. Lookups and snapshots of the registry lock
 * the same shared map.
 */
package com.adventnet.sensor.beans;

import java.util.LinkedHashMap;

public class SensorBean{

  /**
   * Keyed by the boxed sensor ID and kept in insertion order, so snapshots list sensors in the
   * order they were first added.
   */
  private static LinkedHashMap sensorBeanMap = new LinkedHashMap();
  /**
   * A value of -1 here, and in buildno and type, marks a field that has not been set.
   */
  private int sensorID = -1;
  private String uniqID = "";
  private String sensorIP = null;
  private String sensorName = null;
  private int buildno = -1;
  private long time;
  private int type = -1;
  private boolean latestPpmSent=false;
  private int state =0;


  public SensorBean(int sensorID,String sensorIP,String sensorName)
  {
    this.sensorID = sensorID;
    this.sensorIP = sensorIP;
    this.sensorName = sensorName;
  }

  public SensorBean()
  {

  }
  /**
   * The int ID is boxed as the key, so a bean with an ID already present replaces the earlier one
   * and keeps its old position in the order.
   */
  public static void addSensor(SensorBean sensor)
  {
    synchronized(sensorBeanMap)
    {
      sensorBeanMap.put(sensor.getSensorID(), sensor);
    }
  }

  /**
   * An ID that is not registered leaves the map unchanged.
   */
  public static void removeSensor(Integer nfgID)
  {
    if(!sensorBeanMap.containsKey(nfgID))
    {
      return;
    }
    synchronized(sensorBeanMap)
    {
      SensorBean bean =(SensorBean) sensorBeanMap.remove(nfgID);
    }
  }


  /**
   * Also resets state to 0, so a reloaded or re-added sensor starts from state 0; latestPpmSent is
   * left as it was.
   */
  public void setSensorDetails(int sensorID,String uniqID,String sensorName, int type, String sensorIP, int buildno, long time)
  {
    this.sensorID = sensorID;
    this.uniqID = uniqID;
    this.sensorName = sensorName;
    this.sensorIP = sensorIP;
    this.buildno = buildno;
    this.time = time;
    this.type = type;
    this.state = 0;
  }

  /**
   * Copies the values while holding the lock, then copies them into a typed array outside it;
   * returns null rather than an empty array when no sensor is registered.
   */
  public static SensorBean[] getCollDetailsList()
  {
    Object[] values;
    synchronized(sensorBeanMap)
    {
      values = sensorBeanMap.values().toArray();
    }
    if(values == null || values.length == 0)
    {
      return null;
    }
    SensorBean[] colldetlist = new SensorBean[values.length];
    System.arraycopy(values, 0, colldetlist, 0, values.length);
    return colldetlist;
  }

  public static LinkedHashMap getAllSensors() {
      return sensorBeanMap;
  }


  /**
   * The int is boxed to match the keys written by addSensor; returns null for an unknown ID.
   */
  public static SensorBean getSensor(int sensorID)
  {
    synchronized(sensorBeanMap)
    {
      return (SensorBean)sensorBeanMap.get(sensorID);
    }
  }

  public void setSensorType(int type)
  {
    this.type = type;
  }

  public int getSensorType()
  {
   return this.type;
  }

  public void setSensorID(int sensorID)
  {
    this.sensorID = sensorID;
  }

  public int getSensorID()
  {
    return this.sensorID;
  }

  public void setSensorIP(String sensorIP)
  {
    this.sensorIP = sensorIP;
  }

  public String getSensorIP()
  {
    return this.sensorIP;
  }

  public void setSensorName(String nfgName)
  {
    this.sensorName = nfgName;
  }

  public String getSensorName()
  {
    return this.sensorName;
  }

  public void setUniqueID(String uniqID)
  {
    this.uniqID = uniqID;
  }

  public String getUniqueID()
  {
    return this.uniqID;
  }

  public void setSensorBuildNo(int buildno)
  {
    this.buildno = buildno;
  }

  public int getSensorBuildNo()
  {
    return this.buildno;
  }

  public void setSensorContactTime(long time)
  {
    this.time = time;
  }

  public long getSensorContactTime()
  {
    return this.time;
  }

  public void setlatestPpmSent(boolean isPpmSent)
  {
    this.latestPpmSent = isPpmSent;
  }

  public boolean isLatestPpmSent()
  {
   return this.latestPpmSent;
  }

  public void setSensorState(int sensorState)
  {
    this.state = sensorState;
  }

  public int getSensorState()
  {
    return this.state ;
  }

  @Override
  public String toString(){

      return "\n Sensor Id = "+this.sensorID+
             "\n Sensor Name =  "+this.sensorName;
  }
}
