/*
 * Runnable that asks each CM returned by WAASQueryUtil for data at one granularity. For each CM
 * address it reads port, protocol, user name and password from fixed list positions. It logs all
 * but the password and passes them to WAASRequestParams.makeCall. An empty map makes run do
 * nothing.
 */
package com.adventnet.netflow.waas;

import com.adventnet.netflow.waas.requests.WAASRequestParams;
import com.adventnet.netflow.waas.util.WAASQueryUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Runnable that requests data from every configured CM
 *
 */
public class WAASDumper implements Runnable {

	/**
	 * call to collect 
	 */
	private String callToFrequency = "";
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow.waas");

	public WAASDumper(String granularity)
	{
		// Passed unchanged to every makeCall as the frequency.
		callToFrequency = granularity;
	}

	public void run() 
	{
		//get the cm details

		HashMap cmMap = WAASQueryUtil.getInstance().getCMDetails();
		
		
		for(Iterator cmItr = cmMap.keySet().iterator();cmItr.hasNext();)
		{
			String cmIP = (String)cmItr.next();
			ArrayList cmList = (ArrayList)cmMap.get(cmIP);

			// The list must hold port, protocol, user name and password at indexes 0 to 3. A
			// shorter list throws before makeCall is reached.
			String cmPort = (String)cmList.get(0);
			String cmProtocol = (String)cmList.get(1);
			String cmUserName = (String)cmList.get(2);
			String cmPassword = (String)cmList.get(3);

			nfLogger.log(Level.INFO, "WAASDumper : callfrequency is : "+callToFrequency+" and time is : "+new Timestamp(System.currentTimeMillis()));
			nfLogger.log(Level.INFO, "WAASDumper : CM IP : "+cmIP+" and CM Port : "+cmPort+" and CM Protocol : "+cmProtocol+" and CM Username : "+cmUserName);

			//SET THE DETAILS TO COLLECT DATA
			WAASRequestParams.getInstance().makeCall(cmUserName, cmPassword, cmIP, cmPort, cmProtocol, callToFrequency);
				
		}

	}

}
