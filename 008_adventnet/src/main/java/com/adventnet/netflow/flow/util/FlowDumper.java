/*
 * Periodically writes the in-memory ten-minute flow buckets held by TRHandler to the database and
 * to FlowLogger files, and answers reads of those buckets for other callers. run records the flow
 * rate and takes a static lock. It then handles the two most recently completed ten-minute
 * buckets: the older one is logged to file, written in full and removed from TRHandler, while the
 * newer one gets conversation and application rows only. dumpToDB turns each bucket's
 * per-interface LinkTops into Row objects in the shared dataObject field and flushes batches
 * through NetFlowPersistenceRemote. It also uses asLtHash to collect AS traffic for the top-AS
 * rows. The static getLinkTopsData methods read the live buckets without taking the lock.
 */
package com.adventnet.netflow.flow.util;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.dflows.FlowSeqDataHandler;
import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
* class designed to fetch object present in t_r bucket
* dump in to NetFlow DB for the last two 10 min buckets
*/
public class FlowDumper implements Runnable 
{
	Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	/**
	 * Row collector shared by dumpToDB, getSrcDstRow and dumpAdapter; it is replaced after each
	 * batch flush and set to null in dumpToDB's finally block.
	 */
	DataObject dataObject			= null;
	static Long inRowId 	= new Long(0);
	static Long outRowId 	= new Long(0);
	/**
	 * Set once the first run has registered the ten-minute periodic task, so later runs, including
	 * the scheduled ones, do not schedule again.
	 */
	public static boolean tenMinScheduler = false;
    /**
     * Maps router id to a map of AS id to summed ten-minute traffic. populateAsHash fills it while
     * the older bucket is dumped, getTopNAS reads it, and dumpToDB resets it to null when it
     * finishes.
     */
    Hashtable asLtHash	= null;
	ArrayList asLtArrLst = null;
	/**
	 * Lock flag shared by all instances: true means no dump is in progress. It is read and written
	 * only under the FlowDumper class monitor in getLock and freeLock.
	 */
	static boolean goInToDump = true;

	/**
	 * Returns a new instance on every call; mutual exclusion still holds across instances because
	 * the lock flag is static.
	 */
	public static FlowDumper getInstance()
	{		
		return new FlowDumper();
	}

	public void run() 
	{
		// Flow rate is recorded on every run, even when another dump holds the lock and the rest
		// of run is skipped.
		dumpFlowRate();
		// If the lock is already taken, the whole dump is skipped for this run rather than
		// waiting.
		if(getLock())
		{
			try
			{
				TRHandler handler = TRHandler.getHandlerInstance();
				long flowdumptime = System.currentTimeMillis();
				long curTime = flowdumptime;
				// iterate 2 selects the older of the two completed buckets and 1 the newer; the
				// loop handles the older first.
				int iterate = 2;
				while(iterate > 0)
				{
					//make sure dump to do only for the last two 10min
					long dumptime = flowdumptime - ( iterate *( 10 * 60 * 1000 ));
					// Floors to the start of a ten-minute bucket. With flowdumptime 3,750,000 ms,
					// iterate 2 gives 2,550,000 floored to 2,400,000, and iterate 1 gives
					// 3,150,000 floored to 3,000,000, the bucket just before the current one at
					// 3,600,000.
					dumptime = (dumptime / (10 * 60 * 1000) * (10 * 60 * 1000));
					ClockDaemon scheduler = new ClockDaemon();
					// Only the first run schedules. The periodic task runs a fresh FlowDumper
					// every 600,000 ms, and without the flag each run would add another schedule.
					if (!tenMinScheduler)
					{
						long interval = 1 * 10 * 60 * 1000; 
						scheduler.executePeriodically(interval, new FlowDumper(), false);
						tenMinScheduler	= true;
					}
					ConcurrentHashMap topHash = handler.getTopHash(dumptime);
					// The older bucket is written to file and its flow sequence details are dumped
					// to server.home/tmp before the null and empty checks, so this happens even
					// when the bucket has no data.
					if( iterate == 2 )
					{
						try
						{
							FlowLogger flowLog = FlowLogger.getInstance();
							flowLog.writeToFile(topHash,dumptime);
						}
						catch(Exception e)
						{
							System.out.println("Exception got");
							e.printStackTrace();
						}
						FlowSeqDataHandler.getInstance().dumpFlowSeqDetails(dumptime, System.getProperty("server.home") + File.separator + "tmp" + File.separator);
					}
					// A missing or empty older bucket moves on to the newer one. A missing or
					// empty newer bucket ends the run, which also skips the leftover-bucket check
					// below; finally still releases the lock.
					if( topHash == null )
					{
						if( iterate == 2 )
						{
							iterate--;
							continue;
						}
						else
						{
							return;
						}
					}
					if( topHash.isEmpty() )
					{
						if( iterate == 2 )
						{
							iterate--;
							continue;
						}
						else
						{
							return;
						}
					}
					try
					{
						// Each dumped bucket waits 20 seconds first, so a run with both buckets
						// holds the lock for at least 40 seconds. An interrupt cuts the wait short
						// and the dump still goes on with the lock held.
						Thread.sleep(20000);
					}
					catch(InterruptedException ie )
					{
						System.out.println(" Wait break");
						ie.printStackTrace();
					}
					// After the decrement, dumpToDB sees 1 for the older bucket and 0 for the
					// newer one; its AS, one-minute and cleanup branches key off these values.
					iterate--;
					dumpToDB( topHash, dumptime, iterate );
					// Only the older bucket is removed from TRHandler; the newer one stays in
					// memory and becomes the older bucket on the next run.
					if( (iterate + 1) == 2 ) 
						handler.cleanHash(dumptime);
				}//end of while(iterate>0)
				// Without an argument, getTopHash returns the map of all buckets keyed by bucket
				// time. More than three buckets triggers invalidBucketHandler, which writes out
				// buckets older than twenty minutes and drops those past the next bucket.
				ConcurrentHashMap topHash = TRHandler.getHandlerInstance().getTopHash();
				if ( topHash.size() > 3 )
				{
					invalidBucketHandler( topHash );
				}
			}
			catch(Exception e)
			{
				// Any failure stops processing of the remaining bucket; the lock is freed here and
				// again in finally.
				nfLogger.severe( " Exception while dumping 10min buckets " + e.getMessage() );
				e.printStackTrace();
				freeLock();//to make sure the lock is freed
			}
			finally
			{
			    //unlock is called here always
				freeLock();
			}
		} //end of if that check for the lock
	}//end of run
	
	/**
	 * Closes the flow counting period: stores RawDump's count in a FlowRate row stamped with the
	 * period's start bucket, restarts the count and sets the flow-exceeded flag.
	 */
	private void dumpFlowRate()
	{
		try
		{
			// TIME_FRAME is the ten-minute bucket in which the previous reset happened; a zero
			// reset time means no earlier reset, so the current bucket is used instead.
			long lstTime = ((NetFlowUtil.flowResetTime1 / (10 * 60 * 1000)) * (10 * 60 * 1000));
			if (lstTime == 0)
			{
				lstTime = System.currentTimeMillis() / (10 * 60 * 1000) * (10 * 60 * 1000);
			}			
			
			// Reset time, saved count and zeroed counter are updated before the insert, so a
			// failing insert loses this period's count while the next period still starts from
			// zero.
			NetFlowUtil.flowResetTime1 = System.currentTimeMillis();
			NetFlowUtil.last_completedCount1 = RawDump.flow_count1;			
			
			RawDump.flow_count1 = 0;

			com.adventnet.persistence.DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			
			com.adventnet.persistence.Row fRate = new com.adventnet.persistence.Row("FlowRate");
			
			fRate.set("FLOW_COUNT",new Long(NetFlowUtil.last_completedCount1));
			fRate.set("TIME_FRAME",new Long(lstTime));
			dataObject.addRow(fRate);
			NetFlowPersistenceRemote.getPersistence().add(dataObject);
			
			double flowrate = 0;

			// Divides by the 600 seconds of a ten-minute period in integer arithmetic before
			// widening to double: 90,000 flows give 150.0, and 90,599 also give 150.0.
			flowrate = (NetFlowUtil.last_completedCount1)/600;
			
			// flStr keeps the rate text only while the rate exceeds maxFlowRate, and is reset to
			// null otherwise.
			if((long)flowrate > NetFlowUtil.maxFlowRate)
			{
				NetFlowUtil.flStr= String.valueOf(flowrate);
				NetFlowUtil.isFlowExceeded = true;
			}
			else
			{
				NetFlowUtil.isFlowExceeded = false;
				NetFlowUtil.flStr = null;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	
	/**
	 * Writes one bucket's LinkTops to the database in batches. Each interface key gives
	 * conversation rows from its top in and out lists and application rows for active interfaces
	 * and groups. When iterate is 1 it also gives ten-minute source and destination summaries. AS
	 * entries only feed asLtHash; the top entries per router are written after the interface pass.
	 */
	private void dumpToDB( ConcurrentHashMap topHash, long time, int iterate )
	{
		Timestamp timeStamp = new Timestamp( time );
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		LinkTops tops = null;
		Row convRecord;
		Integer groupID;
		try
		{
			RelationalAPI rapi = RelationalAPI.getInstance(); 
			con = rapi.getConnection();
			stmt = con.createStatement();
			String dbType = System.getProperty("dbType");
			dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			int rowCount = 0 ;
			for ( Enumeration e = topHash.keys(); e.hasMoreElements(); )
			{
				Integer ifID = ( Integer ) e.nextElement();
				groupID	= null;
				tops = ( LinkTops )topHash.get( ifID );
				// AS entries write no interface rows. In the older bucket they are totalled per
				// router for the top-AS pass below; otherwise they are ignored.
				if ( tops.isAs() )
				{
					if(iterate == 1)
					{
						populateAsHash(ifID,tops);
					}
					continue;
				} 
				else if ( tops.isGrp() )
				{
					// Group entries pass their own key as the group id of their conversation rows;
					// for plain interfaces the id stays null.
					groupID = ifID; 
				}
				LinkedList dumpList = tops.getTopInOctetsList();
				// removeLast drains the top list, so the LinkTops holds no conversations after the
				// dump. Holders without a flow are dropped and not counted.
				while ( dumpList.size() > 0 )
				{
					FlowHolder holder = ( FlowHolder )dumpList.removeLast();
					Flow flow = ( Flow )holder.getFlowObject();
					if ( flow == null )
						continue;
					long oct = holder.getOctet();
					// Direction flag 0 marks inbound octets here, and 1 marks outbound below.
					convRecord = getConversationRecord( flow, 0, groupID, oct );
					dataObject.addRow( convRecord );
					rowCount++;
				}
				LinkedList outList = tops.getTopOutOctetsList();
				while ( outList.size() > 0 )
				{
					FlowHolder out_holder = ( FlowHolder )outList.removeLast();
					Flow out_flow = ( Flow )out_holder.getFlowObject();
					if ( out_flow == null )
						continue;
					long oct = out_holder.getOctet(); 
					Row convRecord2 =  getConversationRecord( out_flow, 1, groupID, oct );
					dataObject.addRow( convRecord2 );
					rowCount++;		
				}
				// Summary and application rows are written only for interfaces in state 0 or for
				// groups; other interfaces contribute conversation rows alone.
				if (NetFlowUtil.getInstance().getInterfaceState(ifID) == 0 || tops.isGrp())
				{
					// One-minute arrays roll up only for the older, completed bucket; each
					// non-empty array yields one ten-minute summary row.
					if(iterate == 1 )
					{
						long [] src1min_traf = tops.getOneMinSrcTraffic();	
						long [] src1min_Pkts = tops.getOneMinSrcPackets();	
						
						if(src1min_traf.length > 0)
						{
							rowCount = getSrcDstRow( dataObject, "SrcIf1Min",ifID,src1min_traf,src1min_Pkts,rowCount,timeStamp );
						}	
						
						long [] dst1min_traf = tops.getOneMinDstTraffic();
						long [] dst1min_Pkts = tops.getOneMinDstPackets();		
						if( dst1min_traf.length > 0 )
						{
							rowCount = getSrcDstRow( dataObject, "DstIf1Min",ifID,dst1min_traf,dst1min_Pkts,rowCount,timeStamp );
						}	
						dumpList = null;
						outList	= null;
					}	
					// Each application key becomes one row holding its summed octets for this
					// bucket, inbound first and then outbound.
					Hashtable appHash = tops.getTopAppsInHash();
					long otherAppsSum = 0;
					for( Enumeration ein = appHash.keys(); ein.hasMoreElements(); )
					{
						Integer appKey = ( Integer )ein.nextElement();
						Long appSum = ( Long ) appHash.get( appKey );
						Row appRecord = getApplicationRow("ApplicationIn10Min",ifID,appKey,appSum,timeStamp);
						dataObject.addRow( appRecord );
						rowCount++;	
						otherAppsSum += appSum.longValue();
					} 
					appHash = tops.getTopAppsOutHash();
					otherAppsSum = 0;
					for( Enumeration eout = appHash.keys(); eout.hasMoreElements(); )
					{				
						Integer appKey = ( Integer )eout.nextElement();
						Long appSum = ( Long ) appHash.get( appKey );
						Row appRecord = getApplicationRow("ApplicationOut10Min",ifID,appKey,appSum,timeStamp);
						dataObject.addRow( appRecord );
						rowCount++;	
						otherAppsSum += appSum.longValue();
					}			
					appHash = null;							
				}
				// Batches are flushed once they pass 1000 rows. The check runs after a whole
				// interface, so one batch can exceed 1000 by that interface's rows.
				if(  rowCount > 1000 )
				{
					NetFlowPersistenceRemote.getPersistence().add( dataObject );
					dataObject = null;
					dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
					rowCount = 0;
				}
				//Cleaning of values in logTop object
				if( iterate == 0 && tops != null)
				{				
					tops.cleanAppConvObj();
				}
			}//end of enumeration( interfaces)
				// Adds whatever remains of the last batch, even if it holds no rows.
				if(dataObject != null)
				{
					NetFlowPersistenceRemote.getPersistence().add( dataObject );
				}
			// Top-AS pass for the older bucket: for each router's chosen AS ids, the LinkTops is
			// read back from this bucket and summarised like an interface, flushing past 1000
			// rows.
			if ( iterate == 1)
			{
				rowCount = 0;
				Hashtable topAsHash = getTopNAS();
				Enumeration rIdEnum	= topAsHash.elements();
				dataObject = null;
				dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
				while(rIdEnum.hasMoreElements())
				{
					Hashtable asTraff	= (Hashtable)rIdEnum.nextElement();
					Enumeration asIdEnum = asTraff.keys();
					while(asIdEnum.hasMoreElements())
					{
						Integer asId = (Integer)asIdEnum.nextElement();
						LinkTops asLtObj	= (LinkTops)topHash.get(asId);
						long [] src1min_traf = asLtObj.getOneMinSrcTraffic();	
						long [] src1min_Pkts = asLtObj.getOneMinSrcPackets();			
						long [] dst1min_traf = asLtObj.getOneMinDstTraffic();
						long [] dst1min_Pkts = asLtObj.getOneMinDstPackets();
						if(src1min_traf.length > 0)
						{
							rowCount = getSrcDstRow( dataObject, "SrcIf1Min",asId,src1min_traf,src1min_Pkts,rowCount,timeStamp );
							if( rowCount > 1000)
							{
								NetFlowPersistenceRemote.getPersistence().add(dataObject);
								dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
								rowCount = 0;
							}
						}
						if( dst1min_traf.length > 0)
						{
							rowCount = getSrcDstRow( dataObject, "DstIf1Min",asId,dst1min_traf,dst1min_Pkts,rowCount,timeStamp);
							if( rowCount > 1000)
							{
								NetFlowPersistenceRemote.getPersistence().add(dataObject);
								dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
								rowCount = 0;
							}
						}
					}
				}
				if(!dataObject.isEmpty())
				{
					NetFlowPersistenceRemote.getPersistence().add(dataObject );
					dataObject = null;
				}
			}
		}
		catch ( Exception ex )
		{			
			nfLogger.severe( " Exception while adding 10min  data to DB" +ex.getMessage() );
			ex.printStackTrace();
		}
		finally
		{
			try
			{
			    // Clearing asLtHash here means AS totals never carry from one bucket dump into the
			    // next.
			    dataObject = null;
				asLtHash = null;
				if ( rs != null )
					rs.close();
				if ( stmt != null )
					stmt.close();
				if ( con != null )
					con.close();
			}
			catch ( Exception eeeee )
			{
				eeeee.printStackTrace();
			}
		}		
	}

	/**
	 * Handles leftover buckets relative to the current bucket start cTime. Buckets older than
	 * cTime minus 20 minutes are logged, written as complete buckets and removed; those after
	 * cTime plus 10 minutes are removed unwritten; anything between is kept. With cTime 3,000,000
	 * ms, bucket 1,200,000 is written, 4,200,000 is dropped and 3,600,000 stays.
	 */
	private void invalidBucketHandler( ConcurrentHashMap topHash )
	{
	    System.out.println("I B H called size="+topHash.size());
	    TreeMap invalidHash = new TreeMap();
	    Iterator  topHashItr = topHash.keySet().iterator();
	    long cTime = (System.currentTimeMillis() / (10 * 60 * 1000))*(10 *60 * 1000);
	    while (topHashItr.hasNext())
	    {
		Long time = (Long) topHashItr.next();
		ConcurrentHashMap ltTopHash = (ConcurrentHashMap)topHash.get(time) ;
		if(time < (cTime - 1200000) )
		{
		    System.out.println("Good invalid time="+new Timestamp( time.longValue() )+" This is going to be dumped into the database and file and cleaned");
		    FlowLogger.getInstance().writeToFile(ltTopHash,time.longValue());
		    // Passing 1 makes dumpToDB treat the bucket as complete, so one-minute summaries and
		    // top-AS rows are written too.
		    dumpToDB(ltTopHash,time.longValue(),1);
		    TRHandler.getHandlerInstance().cleanHash( time.longValue() );
		}
		else if ( time > (cTime + 600000) )
		{
		    System.out.println("Bad invalid time="+new Timestamp( time.longValue() )+" This is going to be cleaned");
		    TRHandler.getHandlerInstance().cleanHash( time.longValue() );
		}
	    }
	    topHashItr = topHash.keySet().iterator();
            while (topHashItr.hasNext())
            {
                Long time = (Long) topHashItr.next();
                System.out.println("remaining buck are ="+new Timestamp( time.longValue() ));
            }
	    System.out.println("I B H finished size="+topHash.size());
	}

	/**
	 * Fills columns 2 to 5 by position: interface, application key, octet sum and bucket time.
	 */
	private Row getApplicationRow( String tableName, Integer ifID, Integer appKey, Long appSum, Timestamp timeStamp )
	{
		Row appRecord = new Row( tableName );
		appRecord.set( 2, ifID );
		appRecord.set( 3, appKey );
		appRecord.set( 4, appSum );
		appRecord.set( 5, timeStamp );	
		return appRecord;
	}

	/**
	 * Summarises the first ten per-minute entries into one ten-minute row of the Src or Dst table,
	 * chosen by the name prefix. The row holds total octets, total packets, bucket time, and
	 * minimum, maximum and average octets. For octets 10, 20 up to 100 it stores total 550, min
	 * 10, max 100 and average 55. Arrays shorter than ten throw, and the returned count is
	 * rowcount plus one.
	 */
	private int getSrcDstRow( DataObject dobj ,String tablename, Integer ifID,
			long[] oct,long[] pkt ,int rowcount, Timestamp timeStamp )throws Exception
	{
		String oneMinOctTabl	= null;
		String oneMinPktTabl	= null;
		String tenMinTabl		= null;
		if ( tablename.startsWith("Src") )
		{
			oneMinOctTabl = "SrcIf1Min";
			oneMinPktTabl = "SrcIfPkt1Min";
			tenMinTabl = "SrcIf10Min";
		}
		else 
		{
			oneMinOctTabl = "DstIf1Min";
			oneMinPktTabl = "DstIfPkt1Min";
			tenMinTabl = "DstIf10Min";
		}
		long [] traf = oct;
		Row tenMinRow = new Row( tenMinTabl );
		boolean firsttime 	= true; 
		long octmax 		= 0;
		long octmin			= 0;
		long actualtraff 	= 0;
		long actualpkts 	= 0;
		long totaltraff		= 0;
		long totalpkt		= 0;
		for (int arrindex = 0;arrindex < 10;arrindex++)
		{
			actualtraff = traf[arrindex];
			actualpkts = pkt[arrindex];
			totaltraff += actualtraff;
			totalpkt += actualpkts;
			// The first entry seeds both bounds, so minutes that are all equal or all zero still
			// give min and max from real data.
			if (firsttime)
			{
				octmin =  actualtraff;
				octmax = actualtraff;
				firsttime = false;
			}
			if (octmax < actualtraff)
			{                            
				octmax = actualtraff;
			}
			if (octmin > actualtraff)
			{
				octmin = actualtraff;
			}
		}
		long avg = totaltraff / traf.length;
		tenMinRow.set( 2, ifID);
		tenMinRow.set( 3, new Long(totaltraff));
		tenMinRow.set( 4, new Long(totalpkt));
		tenMinRow.set( 5,timeStamp);
		tenMinRow.set( 6, new Long(octmin));
		tenMinRow.set( 7, new Long(octmax));
		tenMinRow.set( 8, new Long(avg));
		dataObject.addRow( tenMinRow );        	 	        	 			
		rowcount++;
		return rowcount;
	}		

	/**
	 * Takes the flow's Conversation10Min row and overwrites column 9 with the octets counted for
	 * this bucket, column 11 with the direction flag and column 12 with the group id; a null row
	 * is returned as is.
	 */
	private Row getConversationRecord( Flow flow, int isSrc, Integer groupID,
				long octet )
	{
		Row convRecord = flow.getFlowRecord("Conversation10Min");
		if( convRecord != null )
		{
			convRecord.set( 9, new Long( octet ) );
			convRecord.set( 11, new Integer( isSrc ) );
			convRecord.set( 12, groupID );
		}
		return convRecord;
	}
	//method that returns data for the api
	public static Hashtable getLinkTopsData(ArrayList ifID,String option )	
	{
		// Sums per-minute arrays of the live buckets, skipping buckets stamped later than now.
		// With a list of interface id strings, results are keyed by bucket time and add up the
		// listed interfaces that are absent from the status table or in state 0. With null,
		// results are keyed by interface id and add up every bucket for each interface not known
		// with a nonzero state. INDAT holds source sums and OUTDAT destination sums.
		TRHandler handler = TRHandler.getHandlerInstance();
		Hashtable wholeHash = new Hashtable();
		TreeMap dataInHash = new TreeMap();
		TreeMap dataOutHash = new TreeMap();
		long[] srcif1Min	= new long[10];
		long[] dstif1Min	= new long[10];
		ConcurrentHashMap memDatHolder = handler.getTopHash(); 
		if(ifID!=null)//if any interface is specified				
		{			 		
			Iterator itr = memDatHolder.keySet().iterator();				
			while(itr.hasNext())				
			{				
				long[] srcif1Min_Tot = new long[10];				
				long[] dstif1Min_Tot = new long[10];				
				Long time = (Long)itr.next();
				if(time>System.currentTimeMillis())
					continue;
				ConcurrentHashMap ltTopHash = (ConcurrentHashMap)memDatHolder.get(time);
				for(int i=0;i<ifID.size();i++)
				{
					String iID = (String)ifID.get(i);
					// An interface absent from the status table is included just like one in state
					// 0.
					if((!NetFlowUtil.getInstance().getIfStatusHash().containsKey(new Integer(iID))) || NetFlowUtil.getInstance().getInterfaceState(new Integer(iID))==0)
					{
						if(ltTopHash.containsKey(new Integer(iID)))
						{
							LinkTops lt = (LinkTops)ltTopHash.get(new Integer(iID));								
							// volume, speed, percentage and All read octet arrays, while packets
							// reads packet arrays.
							if(option.equalsIgnoreCase("volume")||option.equalsIgnoreCase("speed")||option.equalsIgnoreCase("percentage")||option.equalsIgnoreCase("All"))
							{	
								if(lt.getOneMinSrcTraffic()!=null)
									srcif1Min = lt.getOneMinSrcTraffic();														
								if(lt.getOneMinDstTraffic()!=null)
									dstif1Min = lt.getOneMinDstTraffic();	
							}						
							else if(option.equalsIgnoreCase("packets"))
							{	
								if(lt.getOneMinSrcPackets()!=null)
									srcif1Min = lt.getOneMinSrcPackets();																
								if(lt.getOneMinDstPackets()!=null)
									dstif1Min = lt.getOneMinDstPackets();	
							}				
								
							for(int n=0;n<srcif1Min.length;n++)
									srcif1Min_Tot[n]+=srcif1Min[n];								
							for(int m=0;m<dstif1Min.length;m++)
									dstif1Min_Tot[m]+=dstif1Min[m];
						}//end if ltTopHash
					}//end if Interfacestaus Hash
				}					
				// Every past bucket gets an entry, all zeros when none of the listed interfaces
				// appears in it.
				dataInHash.put(time,srcif1Min_Tot);				
				dataOutHash.put(time,dstif1Min_Tot);				
			}//end of while itr				
		}//end of if else ifId not null				
		else //if interface id is null ie all interfaces taken
		{		
			Iterator itr = memDatHolder.keySet().iterator();
			
			while(itr.hasNext())
			{							
				Long time = (Long)itr.next();
				if(time>System.currentTimeMillis())
					continue;
				ConcurrentHashMap ltTopHash = (ConcurrentHashMap)memDatHolder.get(time);
				Iterator ltItr = ltTopHash.keySet().iterator();
				
				while(ltItr.hasNext())
				{
					long[] srcif1Min_Tot = new long[10];				
					long[] dstif1Min_Tot = new long[10];				
					Integer if_ID = (Integer)ltItr.next();
					if(NetFlowUtil.getInstance().getIfStatusHash().containsKey(if_ID)&& NetFlowUtil.getInstance().getInterfaceState(if_ID)!= 0)
						continue;	
					
					LinkTops lt = (LinkTops)ltTopHash.get(if_ID);
					
					if(option.equalsIgnoreCase("packets"))
					{	
						if(lt.getOneMinSrcPackets()!=null)
							srcif1Min = lt.getOneMinSrcPackets();																
						if(lt.getOneMinDstPackets()!=null)
							dstif1Min = lt.getOneMinDstPackets();	
					}
					else
					{	
						if(lt.getOneMinSrcTraffic()!=null)
							srcif1Min = lt.getOneMinSrcTraffic();														
						if(lt.getOneMinDstTraffic()!=null)
							dstif1Min = lt.getOneMinDstTraffic();	
					}						
					// Interface-keyed totals accumulate across buckets: two buckets whose source
					// arrays each hold 100 per minute leave 200 in every slot for that interface.
					if(dataInHash.get(if_ID)!=null)
						srcif1Min_Tot = (long[])dataInHash.get(if_ID);
							
					if(dataOutHash.get(if_ID)!=null)
						dstif1Min_Tot = (long[])dataOutHash.get(if_ID);
										
					for(int n=0;n<srcif1Min.length;n++)
						srcif1Min_Tot[n]+=srcif1Min[n];
					for(int m=0;m<dstif1Min.length;m++)
						dstif1Min_Tot[m]+=dstif1Min[m];
					
					dataInHash.put(if_ID,srcif1Min_Tot);				
					dataOutHash.put(if_ID,dstif1Min_Tot);									
				}//end of ltItr
			}//end of while
		}
		wholeHash.put("INDAT",dataInHash);	
		wholeHash.put("OUTDAT",dataOutHash);				
		return wholeHash;		
	}//end of method

	public static Hashtable getLinkTopsData()	
	{	
		// Gives the same all-interface octet sums as the null-list mode above, plus DEVHASH.
		// DEVHASH maps each interface to a map from bucket time to a Vector of total inbound bits
		// and a max value. totIn is eight times the summed source octets, so 1,000 octets give
		// 8000.0. max starts at zero for each entry and takes totIn when it is positive.
		Hashtable wholeHash = new Hashtable();
		Hashtable ifID_MemHash = new Hashtable();
		TRHandler handler = TRHandler.getHandlerInstance();
		TreeMap dataInHash = new TreeMap();
		TreeMap dataOutHash = new TreeMap();
		long[] srcif1Min	= new long[10];
		long[] dstif1Min	= new long[10];
		ConcurrentHashMap memDatHolder = handler.getTopHash(); 
			Iterator itr = memDatHolder.keySet().iterator();
			
			while(itr.hasNext())
			{							
				Long time = (Long)itr.next();
				if(time>System.currentTimeMillis())
					continue;
				ConcurrentHashMap ltTopHash = (ConcurrentHashMap)memDatHolder.get(time);
				Iterator ltItr = ltTopHash.keySet().iterator();
				
				while(ltItr.hasNext())
				{
					long[] srcif1Min_Tot = new long[10];				
					long[] dstif1Min_Tot = new long[10];				
					Integer if_ID = (Integer)ltItr.next();
					if(NetFlowUtil.getInstance().getIfStatusHash().containsKey(if_ID)&& NetFlowUtil.getInstance().getInterfaceState(if_ID)!= 0)
						continue;	
					
					LinkTops lt = (LinkTops)ltTopHash.get(if_ID);					
					
					if(lt.getOneMinSrcTraffic()!=null)
						srcif1Min = lt.getOneMinSrcTraffic();														
					if(lt.getOneMinDstTraffic()!=null)
						dstif1Min = lt.getOneMinDstTraffic();	
					
					
					double totIn = 0,totOut = 0; 	
					double max=0;				
					for(int n=0;n<srcif1Min.length;n++)
						totIn+=srcif1Min[n];
					totIn=8*totIn;
					
					if(totIn>max)
						max=totIn;										
										
					Hashtable time_octMax = null;
					if(ifID_MemHash.get(if_ID)!=null)
						time_octMax = (Hashtable)ifID_MemHash.get(if_ID);
					else
					{
						time_octMax = new Hashtable();
						ifID_MemHash.put(if_ID,time_octMax);
					}
										
					if(dataInHash.get(if_ID)!=null)
						srcif1Min_Tot = (long[])dataInHash.get(if_ID);
							
					if(dataOutHash.get(if_ID)!=null)
						dstif1Min_Tot = (long[])dataOutHash.get(if_ID);
										
					for(int n=0;n<srcif1Min.length;n++)
						srcif1Min_Tot[n]+=srcif1Min[n];
					for(int m=0;m<dstif1Min.length;m++)
						dstif1Min_Tot[m]+=dstif1Min[m];
							
					Vector vect = new Vector();				
					vect.add(new Double(totIn));				
					vect.add(new Double(max));				
					time_octMax.put(time,vect);
					
					dataInHash.put(if_ID,srcif1Min_Tot);				
					dataOutHash.put(if_ID,dstif1Min_Tot);									
				}//end of ltItr
			}//end of while
		wholeHash.put("DEVHASH",ifID_MemHash);		
		wholeHash.put("INDAT",dataInHash);	
		wholeHash.put("OUTDAT",dataOutHash);				
		return wholeHash;		
	}//end of method




	/**
	 * Blocks until the dump lock is free, polling every four seconds, and returns true while
	 * holding it; the caller has to call freeLock afterwards.
	 */
	public boolean getDumpStatus()
	{
		while(!getLock())
		{
			try
			{
				Thread.sleep(4000);
			}
			catch(Exception e)
			{}
		}
		return true;
	}
	/**
	 * Test-and-set on the static flag under the class monitor. The instance lock alone would not
	 * exclude other FlowDumper objects, and run creates a new one for the scheduled task.
	 */
	public synchronized boolean getLock()
	{
		synchronized(FlowDumper.class)
		{
			if(goInToDump)
			{
				goInToDump = false;
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	public synchronized void freeLock()
	{
		synchronized(FlowDumper.class)
		{
			goInToDump = true;
		}
	}

	/**
	* Method to be used when directly a dump to the given ConcurrentHashMap which can be old entries
	* from the root table
	**/
	public void dumpAdapter( ConcurrentHashMap topHash, long time )
	{
		try
		{
			// Writes only the ten-minute source and destination summaries of interfaces in state 0
			// and groups, all in one batch. It takes no lock, writes no conversation or
			// application rows and leaves the bucket in TRHandler.
			Timestamp timeStamp = new Timestamp( time );
			dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			int rowCount = 0 ;
			for ( Enumeration e = topHash.keys(); e.hasMoreElements(); )
			{
				Integer ifID = ( Integer ) e.nextElement();
				LinkTops tops = ( LinkTops )topHash.get( ifID );
				if (NetFlowUtil.getInstance().getInterfaceState(ifID) == 0 || tops.isGrp())
				{
					long [] src1min_traf = tops.getOneMinSrcTraffic();	
					long [] src1min_Pkts = tops.getOneMinSrcPackets();
					if(src1min_traf.length > 0)
					{
						rowCount += getSrcDstRow( dataObject, "SrcIf1Min",ifID,src1min_traf,src1min_Pkts,rowCount,timeStamp );
					}	
					long [] dst1min_traf = tops.getOneMinDstTraffic();
					long [] dst1min_Pkts = tops.getOneMinDstPackets();
					if( dst1min_traf.length > 0 )
					{
						rowCount += getSrcDstRow( dataObject, "DstIf1Min",ifID,dst1min_traf,dst1min_Pkts,rowCount,timeStamp );
					}
				}
			}
			NetFlowPersistenceRemote.getPersistence().add( dataObject );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	public static long[] getLinkTopsData(Timestamp ts,Integer ifID, int in_Out, int trafficParam)
	{
		// Returns {source, destination} for one minute of one interface. The bucket is ts floored
		// to ten minutes and the slot is the minute of ts modulo 10, so 12:37 reads slot 7. Both
		// values stay 0 when the bucket or interface is missing, or when the interface is neither
		// in state 0 nor a group.
		long values [] 	= new long[2]; 	
		TRHandler handler = TRHandler.getHandlerInstance();
		long[] srcif1Min = new long[10];
		long[] dstif1Min = new long[10];
		long flowTime = ts.getTime();			
		long bucketTime = (flowTime / (10 * 60 * 1000)) * (10 * 60 * 1000);			
		int minute = ts.getMinutes();
		int arrIndex = minute % 10;	
		ConcurrentHashMap memDatHolder = handler.getTopHash(); 
		try
		{
		  LinkTops ltops		=  null;
		  ConcurrentHashMap memData = (ConcurrentHashMap)memDatHolder.get(new Long(bucketTime));
		  if(memData != null)
		  {
		   ltops = (LinkTops)memData.get(ifID);
		  }
		  if(ltops == null)
		  {
			  return values;
		  }
		  if(NetFlowUtil.getInstance().getInterfaceState(ifID)==0 || ltops.isGrp())
		  {
			  // trafficParam 33 selects packet counts; in_Out 40 and 42 fill the source value, 41 and 42 the destination value
			  if(trafficParam == 33)
			  {
				  if(in_Out == 40 || in_Out == 42)
				  {
					  values[0] = ltops.src1min_pkts[arrIndex];
				  }
				  if(in_Out == 41 || in_Out == 42)
				  {
					  values[1] = ltops.dst1min_pkts[arrIndex];
				  }
			  }
			  else 
			  {
				  if(in_Out == 40 || in_Out == 42)
				  {
					  values[0] = ltops.src1min_traff[arrIndex];
				  }
				  if(in_Out == 41 || in_Out == 42)
				  {
					  values[1] = ltops.dst1min_traff[arrIndex];
				  }
			  }
		  }
		  else
		  {
			  System.out.println("i am going to return 0");
		  }
		}
		
	catch(Exception excep)
	{
		System.out.println("Problem in fetching values");
		excep.printStackTrace();
	}
	return values;
	}
	
	public void populateAsHash( Integer asId, LinkTops lt )
    	{
		
		// Adds this AS's ten-minute source plus destination traffic to asLtHash under its router
		// id, creating the router's map on first use. A call with 300 and 200 stores 500, and a
		// later call for the same router and AS adds to that total.
		try
		{
	    	Long totTraff	= new Long(lt.getDstTenMinTraffic() + lt.getSrcTenMinTraffic());
	    	Integer rId		= lt.getRouterId();
	    	if( asLtHash == null )
		    	asLtHash	= new Hashtable() ;
	
	    	if(asLtHash.get(rId) != null)
	    	{
				Hashtable asTraffHash = (Hashtable)asLtHash.get(rId);
				if(asTraffHash.get(asId) != null )
				{
					Long asTraffic = (Long)asTraffHash.get(asId);
					asTraffHash.put(asId,new Long(asTraffic.longValue()+totTraff.longValue()));
				}
				else
				{
					asTraffHash.put(asId,totTraff);
				}
	    	}
	    	else
	    	{
				Hashtable asTraffHash	= new Hashtable();
				asTraffHash.put(asId,totTraff);
				asLtHash.put(rId,asTraffHash);
	    	}
		}
		catch(Exception ex)
		{	
			 ex.printStackTrace();
		}
    }
    
    public Hashtable getTopNAS()
    {
		// Per router, keeps every AS when there are at most getTopCount of them, and otherwise
		// keeps the subset TopASHandler returns. With no AS data the result is empty, so
		// dumpToDB's top-AS pass writes nothing.
		Hashtable topAs	= new Hashtable();
		try
		{
	    	if(asLtHash != null)
	    	{	
				Enumeration rIdEnum	= asLtHash.keys();
				while(rIdEnum.hasMoreElements())
				{
		    		Integer rId = (Integer)rIdEnum.nextElement();
	            		Hashtable asTraffHash = (Hashtable)asLtHash.get(rId);
		    		if(asTraffHash.size() > NetFlowUtil.getTopCount())
		    		{
						Hashtable topAsHash = TopASHandler.getTopAsHash(asTraffHash);
						topAs.put(rId,topAsHash);
					}
					else
					{
					    topAs.put(rId,asTraffHash);
					}
				}
	    	}
		}
		catch(Exception ee)
		{
	    	ee.printStackTrace();
		}
	return topAs;
    }	
}
