/*
 * Mutable holder for service pack details: product name and version, patch file and version, build
 * numbers, download URLs, proxy settings, a checksum and context names. Values go in through
 * setters and come back through getters. Several getters derive paths from the installation root,
 * captured when the object is created.
 */
package com.calvodex.opmanager.server.servicepack;

import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

public class SPObject
{
	/**
	 * Copied from PureUtils.rootDir at construction, so a later change to that field does not
	 * affect this object.
	 */
	String rootDir = PureUtils.rootDir;
	String downloadURL = null;
	public String confSubProductName = null;
	public String confProductVersion = null;
	public String confProductName = null;
	public String ppmFilePath = null;
        public String patchVersion = null;
        public String latestBuildNo = null;
		public String ppmFileName = null;
        public String buildNo = null;
		public String patchURL = null;
        /**
         * Holds whatever setContextVector is given; that setter takes a raw Vector, so element
         * types are not checked on the way in.
         */
        Vector<String> contextName = null;
	Properties proxy = null;
	/**
	 * Stays -1 until setChecksumValue is called.
	 */
	long checksum = -1;

	public void setProductVersion(String productVersion){
		confProductVersion = productVersion;
	}
	public void setSubProductName(String subProd){
		confSubProductName = subProd;
	}
	public void setProductName(String prod){
		confProductName = prod;
	}
	public void setPatchFilePath(String ppmPath){
		ppmFilePath = ppmPath;
	}
        public void setPatchVersion(String patVersion){
		patchVersion = patVersion;
	}
        public void setContextVector(Vector name){
		contextName = name;
	}
        public void setLatestBuildNo(String bNo){
		latestBuildNo = bNo;
	}
        public void setProxySettings(Properties props){
		proxy = props;
	}
	public void setChecksumValue(long csum)
	{
		checksum = csum;
	}
        public void setRunningBuildNo(String number)
        {
            	buildNo = number;
        }
        public String getRunningBuildNo()
        {
            return buildNo;
        }
        public long getChecksumValue()
        {
            return checksum;
        }
        /**
         * Returns the stored Properties object itself, so changes the caller makes are seen by
         * this object.
         */
        public Properties getProxyProps()
        {
            return proxy;
        }
        /**
         * downloadURL and patchURL are separate fields with their own accessors, so setting one
         * does not change the other.
         */
        public void setDownloadURL(String url)
        {
        	downloadURL = url;
        }
		public void setPatchDownloadURL(String url)
		{
			patchURL = url;
		}
        public void setPatchFileName(String name)
        {
			ppmFileName = name;
        }
		public String getPatchFileName()
        {
			return ppmFileName;
        }

        public String getDownloadURL()
        {
        	return downloadURL;
        }
        public String getLatestBuildNo()
        {
        	return latestBuildNo;
        }
	public String getProductName(){
		return confProductName;
	}
	public String getSubProductName(){
		return confSubProductName;
	}
	public String getProductVersion(){
		return confProductVersion;
	}
	public String getPatchFilePath(){
		return ppmFilePath;
	}
	public String getPatchVersion(){
		return patchVersion;
	}
	public String getInstallationDir(){
		return rootDir;
	}
	public Vector<String> getContextVector(){
		return contextName;
	}
	/**
	 * With rootDir "/opt/app" on Unix this gives "/opt/app/conf"; getPatchDir and getLogsDir
	 * follow the same pattern.
	 */
	public String getConfUpdateDir(){
		return rootDir + File.separator + "conf";
	}
	/**
	 * Not placed under rootDir: patch version "5" gives "5_temp", and an unset version gives
	 * "null_temp".
	 */
	public String getPatchTempDir(){
		return patchVersion + "_temp";
	}
	public String getPatchDir(){
		return rootDir + File.separator + "Patch";
	}
	public String getLogsDir(){
		return rootDir + File.separator + "logs";
	}
	public String getPatchDownloadURL(){
		return patchURL;
	}
}
