/*
 * Builds AWS SDK clients for EC2, CloudWatch Logs and IAM on one lazily created Apache HTTP
 * client, which takes its proxy settings from ProxyUtil. It uses these clients to check account
 * access, list network interfaces per region and read the IAM role ARN of a flow log. Region names
 * and IDs are turned into SDK regions through AWSRegion, whose lookups read its in-memory map
 * directly, so that map has to be loaded first. Account rows are written to the AWS_Credentials
 * table and mirrored into CloudFlowUtil's credential map, keyed by CRED_ID.
 */
package com.adventnet.netflow.cloudflow.vpc.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.opmanager.server.util.ProxyUtil;
import com.adventnet.netflow.cloudflow.vpc.beans.AwsCredentialsBean;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Arrays;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import software.amazon.awssdk.core.exception.SdkClientException;
import software.amazon.awssdk.http.SdkHttpClient;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.http.apache.ProxyConfiguration;
import software.amazon.awssdk.services.cloudwatchlogs.CloudWatchLogsClient;
import software.amazon.awssdk.services.cloudwatchlogs.CloudWatchLogsClientBuilder;
import software.amazon.awssdk.services.ec2.Ec2Client;
import software.amazon.awssdk.services.ec2.Ec2ClientBuilder;
import software.amazon.awssdk.services.ec2.model.DescribeFlowLogsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeFlowLogsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeNetworkInterfacesResponse;
import software.amazon.awssdk.services.ec2.model.Filter;
import software.amazon.awssdk.services.ec2.model.FlowLog;
import software.amazon.awssdk.services.ec2.model.NetworkInterface;
import software.amazon.awssdk.services.iam.IamClient;
import software.amazon.awssdk.services.iam.IamClientBuilder;

/**
 * Singleton that hands out EC2, CloudWatch Logs and IAM builders, all wired to one shared
 * SdkHttpClient so every client uses the same connection pool and proxy settings.
 */
public class AWSConnection {
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static AWSConnection awsConn  = new AWSConnection();
	/**
	 * Shared by every client built here. It is null until the first getSDKHttpClient call, and
	 * setSDKHttpClient replaces it.
	 */
	private static SdkHttpClient sdkClient = null;
	private static final Logger CFLOGGER = Logger.getLogger("com.adventnet.netflow.flow.cloudflow");
	

	private AWSConnection() {

	}

	public static AWSConnection getInstance() {
		return awsConn;
	}
	
	/**
	 * Returns a new builder with the shared HTTP client attached, so region and credentials set by
	 * one caller never reach another.
	 */
	public Ec2ClientBuilder getEc2ClientBuilder() {
		return Ec2Client.builder().httpClient(getSDKHttpClient());
	}

	public CloudWatchLogsClientBuilder getCloudWatchBuilder() {
		return CloudWatchLogsClient.builder().httpClient(getSDKHttpClient());
	}
	
	public IamClientBuilder getIamClientBuilder() {
		return IamClient.builder().httpClient(getSDKHttpClient());
	}

	/**
	 * Rebuilds the shared client from the current proxy settings. The previous client is closed
	 * only after its replacement has been assigned, so later builders never receive a closed
	 * client. When proxying is off, a client with default settings is built.
	 */
	public synchronized void setSDKHttpClient() {
		SdkHttpClient oldClient = sdkClient;
		try {
			if(ProxyUtil.getInstance().isProxyEnabled()) {
				Properties props = ProxyUtil.getInstance().getProxyProps();
				// noproxyhostlist is split on commas and surrounding whitespace is dropped, so "a, b"
				// yields "a" and "b".
				List<String> nonProxyList = Arrays.asList(((String)props.get("noproxyhostlist")).trim().split("\\s*,\\s*"));
				URI uri = new URI("http://" + props.getProperty("host") + ":" + props.getProperty("port"));
				// useSystemPropertyValues(false) keeps the JVM proxy system properties from
				// overriding the values read from ProxyUtil.
				ProxyConfiguration proxy = ProxyConfiguration.builder()
						.useSystemPropertyValues(false)
						.username(props.getProperty("username"))
						.password(props.getProperty("password"))
						.nonProxyHosts(new HashSet<>(nonProxyList))
						.endpoint(uri)
						.build();

				sdkClient = ApacheHttpClient.builder().proxyConfiguration(proxy).build();
			} else {
				sdkClient = ApacheHttpClient.builder().build();
			}
			if(oldClient != null) {
				oldClient.close();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the client on first use. The method lock serialises this with setSDKHttpClient, so
	 * two callers cannot both create one.
	 */
	public synchronized SdkHttpClient getSDKHttpClient () {
		if(sdkClient ==null) {
			setSDKHttpClient();
		}
		synchronized(sdkClient) {
			return sdkClient ;
		}
	}

	/**
	 * Only the first region in the bean is probed. A successful describeNetworkInterfaces call
	 * counts as connected, and any exception yields false.
	 */
	public boolean testAWSConnection(AwsCredentialsBean awsBean) {
		boolean isConnected = false;
		// This line sits outside the try block, so an empty region list throws from get(0) to the
		// caller instead of returning false.
		String regionName = (String) awsBean.getRegionList().get(0);
		// A dedicated client is built from the bean's own credentials and region.
		// try-with-resources closes that EC2 client once the probe call finishes.
		try (Ec2Client ec2Clien = Ec2Client.builder().credentialsProvider(awsBean.getCredentialsProvider()).region(AWSRegion.getInstance().getRegion(regionName)).httpClient(getSDKHttpClient()).build()) {
			ec2Clien.describeNetworkInterfaces();
			isConnected = true;
		}catch(SdkClientException e) {
			CFLOGGER.info("Unable to connect to AWS account..!!");
			e.printStackTrace();
			isConnected = false;
		}catch(Exception e) {
			CFLOGGER.info("Exception occured while connecting to aws account = "+e.getMessage());
			e.printStackTrace();
			isConnected = false;
		}

		return isConnected;
	}

	/**
	 * The ID is computed as max+1 before the insert. The cache is updated only after the insert
	 * succeeds, and -1 is returned when the insert failed.
	 */
	public synchronized int addAWSDetailsToDB(AwsCredentialsBean awsBean) {
		// For example, a current maximum of 4 gives 5, and an empty table gives 1. The method lock
		// stops two concurrent adds through this instance from computing the same ID.
		int credID = getMaxID(); //Generating credentials id in application logic
		Row row = new Row("AWS_Credentials");
		row.set("CRED_ID", credID);
		row.set("CRED_NAME", awsBean.getAwsName());
		row.set("ACCESS_KEY", awsBean.getAccessKey());
		row.set("SECRET_ACCESS_KEY", awsBean.getSecretAccessKey());
		row.set("POLLING_TIME", awsBean.getPollingTime());
		try {
			DataObject ds = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			ds.addRow(row);
			NetFlowPersistenceRemote.getPersistence().add(ds);
			CloudFlowUtil.getInstance().getAwsCredLists().put(credID, awsBean);
		} catch (DataAccessException e) {
			e.printStackTrace();
			return -1;
		}
		return credID;
	}

	/**
	 * Loads the row that matches credID, overwrites the name, keys and polling time, and writes
	 * the row back. The cache entry is replaced only if the update succeeds, but credID is
	 * returned even when the database call failed.
	 */
	public int updateAWSDetails(int credID, AwsCredentialsBean awsBean) {
		Criteria crt = new Criteria(new Column("AWS_Credentials", "CRED_ID"),credID,QueryConstants.EQUAL);
		DataObject ds;
		try {
			ds = DataAccess.get("AWS_Credentials", crt);
			Row row = ds.getRow("AWS_Credentials");
			row.set("CRED_NAME", awsBean.getAwsName());
			row.set("ACCESS_KEY", awsBean.getAccessKey());
			row.set("SECRET_ACCESS_KEY", awsBean.getSecretAccessKey());
			row.set("POLLING_TIME", awsBean.getPollingTime());
			ds.updateRow(row);
			DataAccess.update(ds);
			CloudFlowUtil.getInstance().getAwsCredLists().put(credID, awsBean);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		
		return credID;
	}

	public boolean isAWSAccExists(String awsName){
		// The name is bound as a query parameter. The result is true when any row already has this
		// CRED_NAME.
		LinkedList whereCri = new LinkedList();
		whereCri.add(awsName);
		String id = DBQueryUtil.getInstance().executeQueryForSingleValue("select CRED_NAME from AWS_Credentials where CRED_NAME=?",whereCri);
		return id != null;
	}
	public int getMaxID() {
		String id = DBQueryUtil.getInstance().executeQueryForSingleValue("select max(CRED_ID) from AWS_Credentials ",null);

		// A null result, as max returns on an empty table, makes the first ID 1.
		return id == null ? 1 : Integer.parseInt(id)+1;

	}
	/**
	 * Returns one map per region, in the bean's region order, with the keys rName, rID and
	 * Interface. Interface holds one two-element list per network interface, and both elements are
	 * the interface ID. A failure in any region discards all results and returns null.
	 */
	public ArrayList decribeNWInterface(AwsCredentialsBean awsBean) {
		ArrayList resultArr = new ArrayList();
		Iterator regionIT = awsBean.getRegionList().iterator();
		try {
			while(regionIT.hasNext()) {
				HashMap regionVsIntfList = new HashMap();
				String regionName = (String) regionIT.next();
				regionVsIntfList.put("rName", regionName);
				regionVsIntfList.put("rID", AWSRegion.getInstance().getRegionID(regionName) );
				// Uses a fresh builder, so no other caller's region or credentials are used.
				DescribeNetworkInterfacesResponse intfres;
				try (Ec2Client ec2Clien = Ec2Client.builder().credentialsProvider(awsBean.getCredentialsProvider()).region(AWSRegion.getInstance().getRegion(regionName)).httpClient(getSDKHttpClient()).build()) {
					intfres = ec2Clien.describeNetworkInterfaces();
				}
				List<NetworkInterface> intfList = intfres.networkInterfaces();
				Iterator it = intfList.iterator();
				ArrayList intfArr = new ArrayList();
				while(it.hasNext()) {
					NetworkInterface nwIntf = (NetworkInterface) it.next();
					ArrayList intfDet = new ArrayList();
					intfDet.add(nwIntf.networkInterfaceId());
					intfDet.add(nwIntf.networkInterfaceId());
					intfArr.add(intfDet);
				}
				regionVsIntfList.put("Interface", intfArr);
				resultArr.add(regionVsIntfList);
			}
			return resultArr;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * rolesFilter holds the region ID at index 0, the resource ID at 1 and the flow log ID at 2.
	 * The lookup is limited to tag key netflowkey, that resource and the NETFLOWLOGGROUP log
	 * group. It returns the delivery role ARN of the first match, and an empty string when nothing
	 * matches or any exception occurs.
	 */
	public String getSelectedIamRole(AwsCredentialsBean awsBean, ArrayList rolesFilter) {
		// The region ID is turned into a region name, and that name into an SDK Region, both
		// through AWSRegion.
		try (Ec2Client ec2Clien = Ec2Client.builder().credentialsProvider(awsBean.getCredentialsProvider()).region(AWSRegion.getInstance().getRegion(AWSRegion.getInstance().getRegionName((Integer)rolesFilter.get(0)))).httpClient(getSDKHttpClient()).build()) {
			List filterList = new ArrayList();
			filterList.add(Filter.builder().name("tag-key").values("netflowkey").build());
			filterList.add(Filter.builder().name("resource-id").values((String)rolesFilter.get(1)).build());
			filterList.add(Filter.builder().name("log-group-name").values("NETFLOWLOGGROUP").build());
			DescribeFlowLogsRequest req = DescribeFlowLogsRequest.builder().filter(filterList).flowLogIds((String)rolesFilter.get(2)).build();
			DescribeFlowLogsResponse flowlog = ec2Clien.describeFlowLogs(req);
			if(flowlog.hasFlowLogs()) {
				List<FlowLog> list = flowlog.flowLogs();
				FlowLog flowObj = list.get(0);
				return flowObj.deliverLogsPermissionArn();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
		
	}

}
