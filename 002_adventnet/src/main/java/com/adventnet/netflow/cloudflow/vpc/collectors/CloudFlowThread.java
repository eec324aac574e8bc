/*
 * Runs an endless polling loop with a fixed period. Each cycle fetches CloudWatch Logs events for
 * the queued interfaces over a window that ends at the current whole minute. It handles only
 * interfaces that are in state 0 and whose credential polling time matches this thread's period.
 * Every event message goes to one shared CloudFlowPacket. The interfaceIds map stores where each
 * interface resumes: 0 means the start of the cycle window, and any other value is one millisecond
 * after the last event seen. After each cycle, the thread sleeps until one period past the window
 * end.
 */
package com.adventnet.netflow.cloudflow.vpc.collectors;

import com.adventnet.netflow.cloudflow.vpc.beans.AwsCredentialsBean;
import com.adventnet.netflow.cloudflow.vpc.beans.NWInterfaceBean;
import com.adventnet.netflow.cloudflow.vpc.utils.AWSConnection;
import com.adventnet.netflow.cloudflow.vpc.utils.AWSRegion;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import software.amazon.awssdk.services.cloudwatchlogs.CloudWatchLogsClient;
import software.amazon.awssdk.services.cloudwatchlogs.model.GetLogEventsRequest;
import software.amazon.awssdk.services.cloudwatchlogs.model.GetLogEventsResponse;
import software.amazon.awssdk.services.cloudwatchlogs.model.OutputLogEvent;
import software.amazon.awssdk.services.cloudwatchlogs.model.ResourceNotFoundException;

public class CloudFlowThread implements Runnable {

	private AWSConnection awsConn=AWSConnection.getInstance();
	private CloudFlowPacket cfPacket = new CloudFlowPacket();
	private static final Logger CFLOGGER = Logger.getLogger("com.adventnet.netflow");
	private static CloudFlowUtil cfUtil = CloudFlowUtil.getInstance();
	private int pollingTime = 0;	
	/**
	 * Both the collector, through setInterfaceId, and this thread write to this map, and a
	 * concurrent map lets the loop iterate while entries are added.
	 */
	private ConcurrentHashMap<Integer,Long> interfaceIds = new ConcurrentHashMap();
	
	private CloudFlowThread(){		
	}

	public CloudFlowThread(int pollingTime){
		this.pollingTime = pollingTime;
	}

	public void setInterfaceId(int interfaceId, long eventTime) {         
		interfaceIds.put(interfaceId,eventTime);      
	} 

	@Override
	public void run(){		
		CFLOGGER.info("Started data polling for interfaceIds = "+interfaceIds+" polling time = "+pollingTime);
		long diffTime = 0;
		// The first window starts one period before the current minute boundary; for example, at
		// 125000 ms with a 60000 ms period it starts at 60000.
		long lastPollingTime = (System.currentTimeMillis() / 60000) * 60000 - pollingTime;
		while(true){
			try{
				long startTime = lastPollingTime;
				long endTime = (System.currentTimeMillis() / 60000) * 60000;
				CFLOGGER.finest("Going to fetch data from time  "+startTime+" to time = "+endTime+" for interfaces "+interfaceIds);
				Iterator it = interfaceIds.entrySet().iterator();				
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry)it.next();
					Integer intfID = (Integer)entry.getKey();
					try{
					Long lastEventTime = (Long)entry.getValue();
					NWInterfaceBean nwiBean = cfUtil.getNWInterfaceBeanObj(intfID);
					// Interfaces that are missing or not in state 0 stay in the map and are
					// checked again on the next cycle.
					if (nwiBean != null && nwiBean.getState() == 0 ){
						AwsCredentialsBean awsBean = cfUtil.getAwsCredLists().get(nwiBean.getCredID());
						String regionName = AWSRegion.getInstance().getRegionName(nwiBean.getRegionID());
						// A credential polling time of 1 means 60000 ms and any other value means
						// 600000 ms. An interface whose period does not match this thread's period
						// is skipped here, because the other thread serves it.
						int pollTime = (awsBean.getPollingTime() == 1) ? 60000 : 600000;
						if (pollingTime != pollTime){
							CFLOGGER.finest("PollingTime = "+pollTime+" Thread PollingTime =  "+pollingTime);
							continue;
						}
						// resume from the interface's last fetched event, if any
						long intfStartTime = startTime;
						if (lastEventTime != 0)
							intfStartTime = lastEventTime;
						CFLOGGER.finest("Going to fetch data for interface = "+nwiBean.getIntfAwsID()+" from new starttime  "+intfStartTime+" to time = "+endTime);						
						// A new client is built for each interface in each cycle.
						// getCloudStreamData catches its own exceptions, so close is still reached
						// after it returns.
						CloudWatchLogsClient cloudWatchLogsclient = awsConn.getCloudWatchBuilder().credentialsProvider(awsBean.getCredentialsProvider()).region(AWSRegion.getRegion(regionName)).httpClient(awsConn.getSDKHttpClient()).build();					    																		
						getCloudStreamData(intfID, intfStartTime, endTime, cloudWatchLogsclient, nwiBean.getIntfAwsID(), regionName);
						cloudWatchLogsclient.close();
					}
					else{
						CFLOGGER.finest("Interface is not managed state..!" +intfID);
					}
					}catch (RuntimeException e){
						e.printStackTrace();
					}
				}
				lastPollingTime = endTime;
				// With endTime 120000, a clock at 125000 and a 60000 ms period, the thread sleeps
				// 55000 ms. A cycle that runs longer than its period does not sleep at all.
				diffTime = System.currentTimeMillis() - lastPollingTime;
				CFLOGGER.finest("Diff time is = "+diffTime);
				Thread.sleep((diffTime < pollingTime)?pollingTime -diffTime : 0);				
			}
			catch (InterruptedException e){           
				e.printStackTrace();
			}                
		}						
	}               	                                        
	
	/**
	 * Reads the stream named after the interface's AWS id with the suffix -all, in the fixed log
	 * group, from the head of the window. It pages until the forward token is null or repeats the
	 * token just sent, which is how CloudWatch Logs marks the end of the stream.
	 */
	public void getCloudStreamData(int interfaceID, long startTime, long endTime, CloudWatchLogsClient cloudWatchLogsClient, String intfName, String regionName ) {	
		try
		{
			long eventTime = 0;	
			String nextToken = null;
		    while (true) {
		    GetLogEventsRequest getLogEventsRequest = GetLogEventsRequest.builder()
		    		.logGroupName("NETFLOWLOGGROUP")
		    		.logStreamName(intfName+"-all")
		            .startTime(startTime)
		            .endTime(endTime)			
		            .startFromHead(true)
		            .nextToken(nextToken)
		            .build();

			GetLogEventsResponse res = cloudWatchLogsClient.getLogEvents(getLogEventsRequest);
			List<OutputLogEvent> outEvent = res.events();
			if (outEvent != null){
			for(int c=0;c<outEvent.size();c++){
				// eventTime ends up holding the timestamp of the last event on the last page that
				// had events.
				cfPacket.reinitPacket(outEvent.get(c).message(), regionName);
				eventTime = outEvent.get(c).timestamp();
			}
			}
			String forwardToken = res.nextForwardToken();
			if (forwardToken == null || forwardToken.equals(nextToken))
				break;
			nextToken = forwardToken;
		    }
			// When no event came, 0 is stored so that the next cycle starts from that cycle's
			// window start. For example, a last event at 1000 stores 1001, because the request's
			// start time is inclusive.
			if (eventTime == 0){
				setInterfaceId(interfaceID,eventTime);
				CFLOGGER.finest("no events specified for this interface = "+intfName);				
			}
			else{				
				CFLOGGER.finest("Last flow data eventTime = "+eventTime+" in timestamp = "+new Timestamp(eventTime));
				// next fetch starts just after the last received event
				setInterfaceId(interfaceID,((eventTime == 0)?0:(eventTime+1)));
			}
		}catch (ResourceNotFoundException re){
			CFLOGGER.info( "ResourceNotFoundException for interface "+intfName+" in region = "+regionName+" : "+ re.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Rebuilds the conversation array of this thread's single shared packet.
	 */
	public void resetArrySize() {
		if(cfPacket!=null)
			cfPacket.reSetConvArry();
	}
}
