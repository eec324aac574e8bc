/*
 * Walks one RttMon table column of a single node with repeated SNMP GetBulk requests and hands the
 * result on to the poll manager for WAN collection. collectStats sets the starting column OID and
 * sends the first request. setResult, the listener callback, cuts each response back to whole rows
 * inside the column subtree, saves them through SLAPollingObject, and asks for the next batch
 * starting from the last OIDs received. The sent and recieved counters pair requests with replies.
 * Once they match, the request server is released and pollMgr.callWAN gets the source map and the
 * collected info.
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

/** This class is used to poll the RttMon table of a single node for wan collection.
 */
public class SLAPollAction implements ResultListener
{
	private SLAPollMgr pollMgr;
	private SLAPollingObject slaPollObj;
	private SnmpRequestServer requestSvr;
	private String hostName, community, ip;
	private int port = 161;
	private Vector polledDataVector = new Vector();
	private CollectedInfo collinfo = null;

	/**
	 * Raised by collectStats/collectData before each send and by setResult for every reply,
	 * timeouts and errors included, so equality means nothing is outstanding.
	 */
	private int recieved = 0, sent = 0;

	/**
	 * Set once any in-subtree batch has been saved; lets the trimming branch tell an empty first
	 * walk (result = 1) from the normal end of the table.
	 */
	private boolean isDataAvailable = false;

	private String[] rttMonOidList;

	protected boolean isLast = false;
	protected byte result = 0;
	private Properties sourceMap;

	public SLAPollAction(Vector pdVec,SLAPollMgr pollMgr, Properties sourceMap,CollectedInfo collInfo)
	{
		collinfo = collInfo;
		this.polledDataVector = pdVec;
		this.pollMgr = pollMgr;
		this.sourceMap = sourceMap;
		this.ip = (String)sourceMap.get("ipAddress");		
		this.hostName = (String)sourceMap.get("name");
		this.community =(String)sourceMap.get("community");
		// Integer.parseInt throws NumberFormatException if "snmpport" is absent or not numeric, so
		// the constructor fails before init runs.
		this.port = Integer.parseInt((String)sourceMap.get("snmpport"));
		this.collinfo.setAgent(ip);
		init();
	}

	private void init()
	{
		requestSvr = new SnmpRequestServer();
		try
		{
			// The MIBs are loaded only while SLAPollingObject's first-time flag is unset; after a
			// load attempt that does not throw, later instances skip it.
			if(!SLAPollingObject.getFirstTime())
			{
				String mibDir = "\"" + System.getProperty("server.home") + File.separator+"troubleshooting"+File.separator+"CISCO-RTTMON-MIB" + "\"";
				requestSvr.loadMibs(mibDir);
				SLAPollingObject.setFirstTime(true);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		requestSvr.setTargetHost(this.ip);
		requestSvr.setCommunity(this.community);
		requestSvr.setTargetPort(this.port);
		requestSvr.setSnmpVersion(1);
		// Timeouts come back as events, so setResult still counts them and the completion check
		// can be reached after a lost reply.
		requestSvr.setSendTimeoutEvents(true);
		requestSvr.setRetries(5);
		requestSvr.setTimeout(pollMgr.getTimeout());
		// With no non-repeaters, each GetBulk asks for up to 15 successors per requested column.
		requestSvr.setMaxRepetitions(15);
		requestSvr.setNonRepeaters(0);
		requestSvr.addResultListener(this);
		requestSvr.setErrorFlagEnable(true);
		slaPollObj = new SLAPollingObject();
	}

	public void setResult(ResultEvent evt)
	{
		recieved++;
		Vector varbindVec = new Vector();
		if(!evt.isSuccess())
		{
			System.out.println("SnmpPoll: :Time out Error:" + evt.getErrorString());
		}
		else
		{
			SnmpPDU pdu = (SnmpPDU) evt.getResponse();
			if (pdu != null)
			{
				int errorCode = pdu.getErrstat();
				if(errorCode != 0)
				{
					System.out.println("SnmpPoll: Error :" + ErrorMessages.getErrorString(errorCode));
				}
				else
				{
					SnmpVar var = pdu.getVariable(0);
					if(var.getError() == 0)
					{
						try
						{
							varbindVec = pdu.getVariableBindings();							
							if (varbindVec == null)
							{
								System.out.println("BulkGet: Varbind is null");
								return;
							}

							int vecSize = varbindVec.size();					
							// Bulk replies come back interleaved by column, so a nonzero remainder
							// means the last row is incomplete. Example: 3 columns and 17 varbinds
							// give remainder 2 and rootoid = rttMonOidList[1]; with this file's
							// single column the remainder is always 0.
							int remainder=vecSize%rttMonOidList.length;
							String rootoid=null;

							if(remainder!=0)
							{
								rootoid = rttMonOidList[remainder-1];
							}
							else
							{
								rootoid = rttMonOidList[rttMonOidList.length-1];
							}
							SnmpVarBind vbind = (SnmpVarBind)varbindVec.lastElement();					
							SnmpOID lastoid = vbind.getObjectID();//last oid of the reponse varbind
							String[] resendOID = new String[rttMonOidList.length]; 
							// The last varbind is still inside the expected column, so the walk
							// has not passed the end of the table.
							if(isInSubTree(rootoid, lastoid.toString()))
							{
								if(remainder!=0)
								{
									// Drops the trailing partial row, e.g. 17 varbinds with
									// remainder 2 become 15.
									for(int i=vecSize-1, j=0; j< remainder;j++)
									{	
										varbindVec.removeElementAt(i--);
									}
								}
								vecSize = varbindVec.size();
								isDataAvailable = true;
								slaPollObj.saveData(collinfo, varbindVec);	
								if(vecSize>0)
								{
									// Takes the last OID of each column from the final row as the
									// next start point. Example: 15 varbinds and 3 columns copy
									// indexes 14, 13 and 12 into resendOID[2], [1] and [0].
									for(int i= rttMonOidList.length-1, j=vecSize-1;i>=0;i--,j--)
									{
										resendOID[i] = ((SnmpVarBind)varbindVec.elementAt(j)).getObjectID().toString();
									}								
									for(int i=0; i< rttMonOidList.length; i++)
									{

									}
									requestSvr.setObjectIDList(resendOID);
									// collectData raises sent before sending, so the check at the
									// end of this call cannot close the poll while this request is
									// pending.
									collectData();
								}								
							}
							else
							{
								// trim varbinds from the end until the last one lies in the expected subtree
								for(int i=0, last=vecSize-1; i<vecSize; i++)
								{
									varbindVec.removeElementAt(last--);
									int remaining = varbindVec.size();
									// Everything was trimmed away: with nothing saved before,
									// result becomes 1 and the loop ends; otherwise the empty
									// vector is saved as the last batch.
									if(remaining == 0)
									{
										if(!isDataAvailable)
										{
											result = 1;
											break;
										}
										isLast = true;
										slaPollObj.saveData(collinfo, varbindVec);
									}
									remainder=remaining%rttMonOidList.length;
									if(remainder!=0)
									{
										rootoid = rttMonOidList[remainder-1];
									}
									else
									{
										rootoid = rttMonOidList[rttMonOidList.length-1];
									}
									if(!varbindVec.isEmpty())
									{
										vbind = (SnmpVarBind)varbindVec.lastElement();
									}
									// When the vector is empty, vbind still holds the previously
									// removed binding.
									lastoid = vbind.getObjectID();//last oid of the reponse varbind								
									if(isInSubTree(rootoid, lastoid.toString()))	
									{
										isLast = true;
										slaPollObj.saveData(collinfo, varbindVec);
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
				}
			}
		}
		// All sent requests have been answered, so the walk is over.
		if(recieved == sent)
		{
			stop();
			pollMgr.callWAN(this.sourceMap,this.collinfo);
		}
	}

	public void setNumericResult(long result){}
	public void setStringResult(String result){}

	/**
	 * Entry point: sets the column OID list, then sends the first bulk request.
	 */
	public void collectStats()
	{
		sent++;
		setOidList();
		requestSvr.sendGetBulkRequestList();
	}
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
		String[] oids = new String[]{".1.3.6.1.4.1.9.9.42.1.3.3.1.2"};
		this.rttMonOidList = oids;
		requestSvr.setObjectIDList(rttMonOidList);
	}

	/**
	 * Matches the root itself or a descendant; the added dot keeps
	 * ".1.3.6.1.4.1.9.9.42.1.3.3.1.20" from matching root ".1.3.6.1.4.1.9.9.42.1.3.3.1.2".
	 */
	private static boolean isInSubTree(String rootoid, String oid)
	{
		if(oid.equals(rootoid) || oid.startsWith(rootoid + "."))
		{
			return true;
		}
		return false;
	}	
}
