package com.adventnet.rss.server;

import com.adventnet.rss.core.ChannelIF;
import com.adventnet.rss.core.FeedReceiveListener;
import com.adventnet.rss.core.ItemIF;
import com.adventnet.rss.core.RssEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Stores the guid-to-link pairs of each received feed in URLHashMap.
 */
public class RetreiveFeedHandler implements FeedReceiveListener
{
    
    /**
     * Error has occurred while polling RSS
     * @param rssEvent RssEvent object containing the feed details
     */
    @Override
    public void errorOccured(RssEvent rssEvent) {}
    
    /**
     * Processes the Feeds which is received
     * @see com.adventnet.rss.core.RssEvent
     * @param rssEvent RssEvent object containing the feed details
     */
    @Override
    public void processFeed(RssEvent rssEvent)
    {
        // Any failure is printed and leaves the previous map in place. Items with no link are
        // skipped.
        try {
            ChannelIF channel = rssEvent.getChannel();
            if (channel == null) {
                return ;
            }
            
            Collection itemColl = channel.getItems();
            
            if(itemColl != null){
                Iterator itemIter = itemColl.iterator();
                if(itemIter != null){
                    
                    // A fresh map replaces the whole shared map, so links from earlier feeds are
                    // dropped. With duplicate guids the last link wins.
                    HashMap tempHash = new HashMap();
                    while(itemIter.hasNext()){
                        ItemIF item = (ItemIF) itemIter.next();
                        String guid = item.getGuid();
                        if (item.getLink() == null) {
                            continue;
                        }
                        String link = item.getLink().toString();
                        tempHash.put(guid, link);
                    }
                    URLHashMap.setHandle(tempHash);
                }
                
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Returns a new empty table every time, unrelated to received feeds.
     */
    public Hashtable getHash() {
        
        return new Hashtable();
    }
    
    
}
