/*
 * Holds one AWS account's name, regions, key pair and polling time, and hands the keys to the AWS
 * SDK through an AwsCredentialsProvider. The provider always returns one AwsCredentials object,
 * whose methods read the bean's key fields at each call.
 */
package com.adventnet.netflow.cloudflow.vpc.beans;

import java.util.ArrayList;

import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;

public class AwsCredentialsBean
{
	private String awsName = null;
	private ArrayList<String> regionList = null;
	private String accessKey = null;
	private String secretAccessKey = null;
	private int pollingTime = 10;
	
	private AwsCredentialsBean(){
		
	}
	
	/**
	 * The region list is stored as given, so later changes by the caller show through
	 * getRegionList().
	 */
	public AwsCredentialsBean(String awsName,ArrayList regionList,String accessKey,String secretAccessKey,int pollingTime){
		this.awsName = awsName;
		this.regionList = regionList;
		this.accessKey = accessKey;
		this.secretAccessKey = secretAccessKey;
		this.pollingTime = pollingTime;
	}
	
	public String getAwsName(){
		return awsName;
	}
	
	public ArrayList getRegionList(){
		return regionList;
	}
	
	public String getAccessKey(){
		return accessKey;
	}
	
	public String getSecretAccessKey(){
		return secretAccessKey;
	}

	public int getPollingTime() {
		return pollingTime;
	}
	
	public AwsCredentialsProvider getCredentialsProvider(){
		return this.credentialsProvider;
	}
	
	/**
	 * Reads the outer fields at call time, so it returns the constructor's keys even though this
	 * initializer runs before the constructor body.
	 */
	private AwsCredentials creds = new AwsCredentials(){
		public String secretAccessKey(){
			return AwsCredentialsBean.this.secretAccessKey;
		}
		public String accessKeyId(){
			return AwsCredentialsBean.this.accessKey;
		}
	};
	
	private AwsCredentialsProvider credentialsProvider = new AwsCredentialsProvider(){
		public AwsCredentials resolveCredentials(){
			return creds;
		}
	};
	
}
