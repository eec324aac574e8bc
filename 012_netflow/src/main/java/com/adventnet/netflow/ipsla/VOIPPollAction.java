/*
 * Polls one node in two phases. collectStatsData walks the single RttMon stats column; when the
 * replies balance and jitterOidList still holds that column, collectJitterData switches to the
 * OIDs in the polled data vector and walks them. When that phase balances, the request server is
 * released and the data is dumped through slaPollObj.dumpData. Replies in both phases go through
 * the same bulk trimming and resend logic in setResult. SNMPv3 is used when the source map carries
 * a credential; otherwise a community string is used.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

/** This class is used to poll the RttMon stats table of a single node and then the
 * jitter oids of the polled data vector.
 */

public class VOIPPollAction implements ResultListener
{
	private SLAPollMgr pollMgr;
	private SLAPollingObject slaPollObj;
	private SnmpRequestServer requestSvr;
	private String hostName, community, ip;
	private int port = 161;
	private Vector polledDataVector = new Vector();
	private CollectedInfo collinfo = null;
	/**
	 * Counted as in the stats/jitter phases together: each send raises sent, each reply or timeout
	 * raises recieved.
	 */
	private int recieved = 0, sent = 0;
	private boolean isDataAvailable = false;
	/**
	 * Holds the OIDs of the current phase; setResult uses its length as the row width and its
	 * contents to pick the next phase.
	 */
	private String[] jitterOidList;
	private String rttMonOidList[];
	protected boolean isLast = false;
	protected byte result = 0;
	private Snmpv3Credential v3Credential;
	public VOIPPollAction(Vector pdVec,SLAPollMgr pollMgr, Properties sourceMap)
	{
		// A new CollectedInfo is created for each instance, so the data of one node is dumped
		// separately.
		this.collinfo = new CollectedInfo();
		this.polledDataVector = pdVec;
		this.pollMgr = pollMgr;
		this.ip = (String)sourceMap.get("ipAddress");		
		this.hostName = (String)sourceMap.get("name");
		this.community =(String)sourceMap.get("community");
		this.port = Integer.parseInt((String)sourceMap.get("snmpport"));
		// The credential is only set when present; a null leaves v3Credential null and selects
		// community-based access in init.
		if(sourceMap.get("v3Credential") !=null)
		{
			this.v3Credential = (Snmpv3Credential) sourceMap.get("v3Credential");
		}
		this.collinfo.setAgent(ip);
		init();
	}

	private void init()
	{
		requestSvr = new SnmpRequestServer();
		// A MIB that cannot be loaded is only reported, as in the other pollers; the rest of the
		// setup shares one try, so an exception there stops every setting after it.
		try
		{
		if(!SLAPollingObject.getFirstTime())
		{
			String mibDir = "\"" +System.getProperty("server.home") + File.separator+"troubleshooting"+File.separator+"CISCO-RTTMON-MIB" + "\"";
			requestSvr.loadMibs(mibDir);
			SLAPollingObject.setFirstTime(true);
		}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		try
		{
		// With a credential, the v3 user database is read over JDBC; the code takes the driver
		// from index 2, the URL from 1, the user from 3 and the password from 4 of the connection
		// vector.
		if(v3Credential !=null)
		{
			requestSvr.setV3DatabaseFlag(true);
			ConnectionResource connection = ConnectionResource.getInstance();
			Vector vector = connection.getConnection();
			
			String driverName = (String)vector.get(2); 
			String dbURL = (String)vector.get(1); 
			String user = (String)vector.get(3);
			String password = (String)vector.get(4);
			
			requestSvr.initJdbcParams(driverName, dbURL, user, password);
			requestSvr.setSnmpVersion(3);
			requestSvr.setPrincipal(v3Credential.userName);
			requestSvr.setContextName(v3Credential.contextName);
		}
		else
		{
			requestSvr.setCommunity(this.community);
			requestSvr.setSnmpVersion(1);
		}
		// These settings share the try with the v3 setup, so a failure there leaves the listener
		// unregistered and slaPollObj null.
		requestSvr.setTargetHost(this.ip);
		requestSvr.setTargetPort(this.port);
		requestSvr.setSendTimeoutEvents(true);
		requestSvr.setRetries(5);
		requestSvr.setTimeout(pollMgr.getTimeout());
		requestSvr.setMaxRepetitions(15);
		requestSvr.setNonRepeaters(0);
			requestSvr.addResultListener(this);
			requestSvr.setErrorFlagEnable(true);
			requestSvr.setSendTimeoutEvents(true);
		slaPollObj = new SLAPollingObject();
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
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
							// Same row logic as the stats walk: the remainder shows a partial last
							// row and picks the column whose subtree the last varbind must lie in.
							int remainder=vecSize%jitterOidList.length;
							String rootoid=null;

							if(remainder!=0)
							{
								rootoid = jitterOidList[remainder-1];
							}
							else
							{
								rootoid = jitterOidList[jitterOidList.length-1];
							}
							SnmpVarBind vbind = (SnmpVarBind)varbindVec.lastElement();					
							SnmpOID lastoid = vbind.getObjectID();//last oid of the reponse varbind
							String[] resendOID = new String[jitterOidList.length]; 
							// Still inside the subtree: drop the partial row, save the full rows,
							// then resend from the last OID of each column.
							if(isInSubTree(rootoid, lastoid.toString()))
							{
								if(remainder!=0)
								{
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
									for(int i= jitterOidList.length-1, j=vecSize-1;i>=0;i--,j--)
									{
										resendOID[i] = ((SnmpVarBind)varbindVec.elementAt(j)).getObjectID().toString();
									}
									for(int i=0; i< jitterOidList.length; i++)
									{

									}
									requestSvr.setObjectIDList(resendOID);
									// Raises sent before the completion check below, keeping the
									// phase open.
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
									remainder=remaining%jitterOidList.length;
									if(remainder!=0)
									{
										rootoid = jitterOidList[remainder-1];
									}
									else
									{
										rootoid = jitterOidList[jitterOidList.length-1];
									}
									if(!varbindVec.isEmpty())
									{
										vbind = (SnmpVarBind)varbindVec.lastElement();
									}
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
		if(recieved == sent)
		{
			// Only the stats phase's list holds this OID, so the first completion starts the
			// jitter phase and the next one ends the poll.
			if(Arrays.asList(jitterOidList).contains(".1.3.6.1.4.1.9.9.42.1.3.3.1.2"))
			{
				collectJitterData();
			}
			else
			{
				stop();
				slaPollObj.dumpData(collinfo);
			}
		}
	}

	public void setNumericResult(long result){}
	public void setStringResult(String result){}

	/**
	 * Opens the jitter phase: counts the send, replaces the OID list with the polled data OIDs and
	 * sends.
	 */
	public void collectJitterData()
	{
		sent++;
		setJitterOidList();
		requestSvr.sendGetBulkRequestList();
	}
	public void collectData()
	{
		sent++;
		requestSvr.sendGetBulkRequestList();
	}
	/**
	 * Entry point: walks the stats column, and its completion in setResult starts the jitter
	 * phase.
	 */
	public void collectStatsData()
	{
		sent++;
		String[] oids = new String[]{".1.3.6.1.4.1.9.9.42.1.3.3.1.2"};
		this.jitterOidList = oids;
		requestSvr.setObjectIDList(jitterOidList);
		requestSvr.sendGetBulkRequestList();
	}

	public void stop()
	{
		requestSvr.releaseResources();
	}

	private void setJitterOidList()
	{
		
		// Vector.remove drops the first occurrence of the stats OID, so that column is not asked
		// for again in the jitter phase.
		polledDataVector.remove(".1.3.6.1.4.1.9.9.42.1.3.3.1.2");
		String[] oids = null;
		int polledDataSize = polledDataVector.size();		
		jitterOidList=null;		
		if(polledDataSize != 0)
		{
			oids = new String[polledDataSize];
			jitterOidList = new String[oids.length];
			for(int i=0; i<polledDataSize; i++)
			{
				// The vector entries are cast to String, so a non-String element throws
				// ClassCastException here.
				oids[i] = (String)polledDataVector.get(i);
			}
		}
		this.jitterOidList = oids;
		requestSvr.setObjectIDList(oids);
	}

	/**
	 * Builds the list from SLAPollingObject.getRttMonObject(), calling it again for the size and
	 * for each element.
	 */
	private void setRttMonOidList()
	{		
		
		polledDataVector.remove(".1.3.6.1.4.1.9.9.42.1.3.3.1.2");
		String[] oids = null;
		int polledDataSize = SLAPollingObject.getRttMonObject().size();		
		if(polledDataSize != 0)
		{
			oids = new String[polledDataSize];
			for(int i=0; i<polledDataSize; i++)
			{
				oids[i] = (String)SLAPollingObject.getRttMonObject().get(i);
			}
		}
		this.rttMonOidList = oids;
		requestSvr.setObjectIDList(rttMonOidList);
	}

	/**
	 * True for the root itself or any OID below it; the trailing dot stops a sibling column such
	 * as ...1.20 matching ...1.2.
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
