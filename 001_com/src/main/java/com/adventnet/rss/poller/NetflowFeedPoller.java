package com.adventnet.rss.poller;

import com.adventnet.rss.reader.FeedLoginParams;
import com.adventnet.rss.reader.FeedObject;

import java.util.Vector;

/**
 * <p>
 * This class calls the <code>FeedPoller</code> class to poll for the 
 * changes made in the remote RSS feed url.
 * </p>
 * 
 * @see FeedPoller
 */
public class NetflowFeedPoller extends FeedPoller 
{
	/**
	 * This method takes the <code>FeedObject</code> objects of the retrieve
	 * feed Vector, clears user names that are empty or "null", and calls the
	 * <code>fetchRss</code> method in <code>FeedPoller</code> class with the
	 * Vector
	 */
	@Override
	public void fetchRss()
	{
		// The same Vector is changed in place and then handed to fetchRss.
		Vector vect = super.getRetrieveFeedVector();
                FeedObject obj;      
                FeedLoginParams flParams; 
                for (int i = 0; i < vect.size(); i++)
                {
                    obj = (FeedObject) vect.get(i);
                    flParams = obj.getFeedLoginParams();
                    // A user name of "null" in any letter case, or an empty one, is cleared to
                    // null. getUserName must not return null here, or this line throws.
                    if(flParams.getUserName().equalsIgnoreCase("null") || flParams.getUserName().equalsIgnoreCase("")){
                        flParams.setUserName(null);
                    }
                }
		fetchRss(vect);
	}	
}
