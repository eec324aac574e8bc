/*
 * Walks one column of the IP SLA table on a single router with repeated SNMP GetBulk requests and
 * stores each in-range value in a CollectedInfo. The constructor reads address, community and port
 * from the source properties and configures a SnmpRequestServer with this object as its listener.
 * collectStats sends the first request, and each response arrives asynchronously in setResult.
 * setResult saves the varbinds still under the walked OID, then either requests the next batch
 * from the last OID or trims the out-of-range tail. Sent and received counters decide when the
 * walk is over; the server is then released and the manager starts the WAN jitter poll.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

public class SLAPollAction implements ResultListener
  {
  private SLAPollMgr pollMgr;
  private SLAPollingObject slaPollObj;
  private SnmpRequestServer requestSvr;

  private String hostName;
  private String community;
  private int port=161;
  private String ip;
  private Vector polledDataVector = new Vector();

  private CollectedInfo collinfo = null;

  private int recieved=0;
  private int sent = 0;

  private boolean isDataAvailable = false;
  private String[] rttMonOidList;
  protected boolean isLast=false;
  protected byte result = 0;
  private Properties sourceMap ;
  public SLAPollAction(Vector pdVec,SLAPollMgr pollMgr,Properties sourceMap, CollectedInfo collInfo)
    {
    this.collinfo = collInfo;
    this.polledDataVector=pdVec;
    this.pollMgr=pollMgr;
    this.sourceMap = sourceMap;
    this.ip=(String)sourceMap.get("ipAddress");
    this.hostName=(String)sourceMap.get("name");
    this.community=(String)sourceMap.get("community");
    // snmpport must be present and numeric; a missing or non-numeric value makes Integer.parseInt
    // throw NumberFormatException out of the constructor before init runs.
    this.port = Integer.parseInt((String)sourceMap.get("snmpport"));
    // This sets the agent from the source IP; saveData later overwrites it with the agent of each
    // matched PolledData.
    this.collinfo.setAgent(ip);
    init();
    }

  private void init()
    {
    requestSvr = new SnmpRequestServer();
    try
      {
      // A static flag shared by all instances guards MIB loading. The MIBs are loaded only while
      // the flag is false, and it is then set true so later actions skip the load. If loadMibs
      // throws, the flag stays false and the next action tries again.
      if((!SLAPollingObject.getFirstTime()))
        {     
        String mibDir="\""+System.getProperty("server.home")+File.separator+"troubleshooting"+File.separator+"CISCO-RTTMON-MIB"+"\"";
        requestSvr.loadMibs(mibDir);  
        SLAPollingObject.setFirstTime( true);        
        }
      }
    catch (Exception ee)
      {
      ee.printStackTrace();
      }
    requestSvr.setTargetHost(ip);
    requestSvr.setCommunity(community);
    requestSvr.setTargetPort(port);
    requestSvr.setSnmpVersion(1);
    // Timeouts are delivered to setResult as unsuccessful results, so a request that gets no reply
    // is still counted in recieved and the sent/received check can complete.
    requestSvr.setSendTimeoutEvents(true);
    requestSvr.setRetries(5);
    requestSvr.setTimeout(pollMgr.getTimeout());
    // With one walked column and no non-repeaters, a full GetBulk response holds at most 15
    // varbinds.
    requestSvr.setMaxRepetitions(15);
    requestSvr.setNonRepeaters(0);
    requestSvr.addResultListener(this);
    requestSvr.setErrorFlagEnable(true);
    slaPollObj = new SLAPollingObject();
    }

  public void setResult(ResultEvent evt)
    {
    // This is counted first, on every path including errors and timeouts, so the check at the end
    // stays balanced against sent.
    recieved++;
    Vector varbindVec = new Vector();
    if(!evt.isSuccess())
      {
      System.out.println("SnmpPoll: :Time out Error:"+evt.getErrorString());
      }
    else
      {
      SnmpPDU pdu = (SnmpPDU)evt.getResponse();
      if(pdu!=null)
        {
        int errorCode = pdu.getErrstat();
        if(errorCode!=0)
          System.out.println("SnmpPoll: Error :"+ErrorMessages.getErrorString(errorCode));
        else
          {
          SnmpVar var =(SnmpVar) pdu.getVariable(0);
          if(var.getError()==0)
            {
            try
              {
              varbindVec=pdu.getVariableBindings();
              
              if (varbindVec == null)
                {
                System.out.println("BulkGet: Varbind is null");
                return;
                }
              int vecSize=varbindVec.size();
              // With N walked columns, a bulk response interleaves them in groups of N, and
              // remainder picks the column root the last varbind should fall under. For the single
              // column set in setOidList, N is 1, so remainder is always 0 and rootoid is that
              // column.
              int remainder=vecSize%rttMonOidList.length;
              String rootoid=null;
              if(remainder!=0)
                {
                rootoid=rttMonOidList[remainder-1];
                }
              else
                {
                rootoid=rttMonOidList[rttMonOidList.length-1];
                }
              SnmpVarBind vbind = (SnmpVarBind)varbindVec.lastElement();
              SnmpOID lastoid=vbind.getObjectID();
              String[] resendOID=new String[rttMonOidList.length];
              // If the last varbind is still under the root, the whole response is in range, so
              // all of it is saved and the walk continues. For example, 15 varbinds all under the
              // column are saved, and the 15th OID becomes the next start point.
              if(isInSubTree(rootoid,lastoid.toString()))
                {
                // A partial trailing group is dropped so the saved data ends on a complete group;
                // e.g. 7 varbinds over 3 columns gives remainder 1, and the last one is removed.
                if(remainder!=0)
                  {
                  int last=vecSize-1;
                  for(int i=0;i<remainder;i++)
                    {
                    varbindVec.removeElementAt(last--);
                    }
                  }
                vecSize=varbindVec.size();
                isDataAvailable=true;
                slaPollObj.saveData(collinfo,varbindVec);
                if(vecSize>0)
                  {
                  // continue the bulk walk from the last OIDs received
                  int i=rttMonOidList.length -1;
                  int j=vecSize-1;
                  while(i >=0)
                    {
                    resendOID[i]=((SnmpVarBind)varbindVec.elementAt(j)).getObjectID().toString();
                    i--;
                    j--;
                    }
                  for(int i1=0;i1<rttMonOidList.length;i1++)
                    {
                    }
                  requestSvr.setObjectIDList(resendOID);
                  // collectData increments sent before this response reaches the received==sent
                  // check below, so the walk is not treated as finished while the next request is
                  // outstanding.
                  collectData();
                  }
                }
              else
                {
                // drop trailing varbinds that walked out of the subtree
                int last=vecSize-1;
                // Each pass removes one varbind from the end until the last one left is back under
                // its column root; that in-range prefix is then saved and the loop stops.
                for(int i=0;i<vecSize;i++)
                  {
                  varbindVec.removeElementAt(last--);
                  int vecSize1=varbindVec.size();
                  if(vecSize1==0)
                    {
                    // If nothing in range arrived during the whole walk, result is set to 1 and
                    // the walk goes on to the received==sent check below.
                    if(!isDataAvailable)
                      {
                      result = 1;
                      break;
                      }
                    isLast=true;
                    slaPollObj.saveData(collinfo,varbindVec);
                    }
                  
                  remainder=vecSize1%rttMonOidList.length;
                  if(remainder!=0)
                    {
                    rootoid=rttMonOidList[remainder-1];
                    }
                  else
                    {
                    rootoid=rttMonOidList[rttMonOidList.length-1];
                    }
                  if(!varbindVec.isEmpty())
                  {
                  vbind = (SnmpVarBind)varbindVec.lastElement();
                  }
                  lastoid=vbind.getObjectID();                  
                  if(isInSubTree(rootoid,lastoid.toString()))
                    {
                    isLast=true;
                    slaPollObj.saveData(collinfo,varbindVec);
                    break;
                    }
                  }
                }
              }
            catch(Throwable t)
              {
              t.printStackTrace();
              }
            }
          else
            {
            System.out.println("SnmpPoll: error IN VARBIND..");
            }
          }//else ends
        }//if pdu not null ends
      }//else ends
    // Equal counters mean no request is outstanding, so the walk has ended: the server is released
    // and SLAPollMgr.callWAN starts the jitter poll with the data collected here.
    if(recieved==sent)
      {
      stop();
      pollMgr.callWAN(sourceMap, collinfo);
      }
    }
  
/**
 * This ResultListener callback does nothing; responses are handled only in setResult.
 */
public void setNumericResult(long result)
  {
  }

public void setStringResult(String result)
  {
  }

/**
 * Starts a walk by setting the root OID list before the first GetBulk, so it must run once after
 * construction and before any collectData.
 */
public void collectStats()
  {
  sent++;
  setOidList();
  requestSvr.sendGetBulkRequestList();
  }

/**
 * Sends a follow-up GetBulk with the OID list last set on the server, counting it in sent so
 * setResult knows a reply is pending.
 */
public void collectData()
  {
  sent++;
  requestSvr.sendGetBulkRequestList();
  }

public void stop()
  {
  requestSvr.releaseResources();

  }

private void setOidList()
  {
  // There is a single column, so rttMonOidList.length is 1 throughout setResult.
  String[] oids={".1.3.6.1.4.1.9.9.42.1.3.3.1.2"};
  this.rttMonOidList=oids;
  requestSvr.setObjectIDList(rttMonOidList);
  }

/**
 * Prefix test on whole sub-identifiers: the match ends at a dot or at the end of oid.
 */
private static boolean isInSubTree(String rootoid,String oid)
  {
   // For example, root .1.2 matches .1.2 and .1.2.5 but not .1.25, which a plain startsWith would
   // accept.
   if (oid.equals(rootoid) || oid.startsWith(rootoid + "."))
    {
    return true;
    }
  return false;
  }

  }
