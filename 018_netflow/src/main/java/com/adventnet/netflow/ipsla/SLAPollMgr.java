/*
 * Starts IP SLA polling of one type, wan, voip or video, across every source router read from the
 * database. run picks the type by a case-insensitive match and creates one poll action per source.
 * For wan, each SLAPollAction gets its own CollectedInfo and walks a fixed column; when its walk
 * ends it calls callWAN, which passes the same source and data to a WANPollAction. Each action
 * reads the timeout when it is created, so setTimeout must come before run.
 */
package com.adventnet.netflow.ipsla;

import java.util.Properties;
import java.util.Vector;

public class SLAPollMgr  
  {
  private Vector pollDataVec;
  private WANPollAction pollWAN;
  private VOIPPollAction pollVOIP;
  private VideoPollAction pollVIDEO;
  private long collTime;
  private int timeout;
  private String ipslatype;
  int vecSize = 0;
  int received = 0;
  SLAPollMgr(Vector pollDataVec, long collTime, String ipslatype)
    {
    this.pollDataVec=pollDataVec;
    this.collTime=collTime;
    this.ipslatype = ipslatype;
    vecSize = pollDataVec.size();
    }

  public int getTimeout()
    {
    return timeout;
    }

  public void setTimeout(int timeout)
    {
    this.timeout = timeout;
    }

  public long getCollTime()
    {
    return collTime;
    }

  public void run()
    {
    Properties sourceMap ;
    Vector vect = new Vector();
    SLAPollingObject.getErrorMap();
    Vector sourceVect = SLAPollingObject.getAllSource();
    vect.add(".1.3.6.1.4.1.9.9.42.1.3.3.1.2");
    // Any other type value starts nothing, and a null type throws NullPointerException.
    if(ipslatype.equalsIgnoreCase("wan"))
    {
    for(int i=0;i<sourceVect.size();i++)
    {
      sourceMap =(Properties)sourceVect.get(i);
      CollectedInfo collInfo = new CollectedInfo();
      SLAPollAction action  = new SLAPollAction(vect,this,sourceMap, collInfo);
      action.collectStats();
      }
    }
    else if(ipslatype.equalsIgnoreCase("voip"))
    {
    for(int k=0;k<sourceVect.size();k++)
      {
      sourceMap =(Properties)sourceVect.get(k);
      // pollVOIP is replaced for each source, so after the loop it holds only the last source's
      // action.
      pollVOIP = new VOIPPollAction(pollDataVec,this,sourceMap);
      pollVOIP.collectStatsData();
      }
    }
    else if(ipslatype.equalsIgnoreCase("video"))
        {
        for(int k=0;k<sourceVect.size();k++)
           {
           sourceMap =(Properties)sourceVect.get(k);
           pollVIDEO = new VideoPollAction(pollDataVec,this,sourceMap);
           pollVIDEO.collectStatsData();
          }
        }
    }

   public void callWAN(Properties sourceMap, CollectedInfo collinfo)
   {
              pollWAN = new WANPollAction(pollDataVec,this,sourceMap, collinfo);
              pollWAN.collectJitterData();      
   }
   
 }
