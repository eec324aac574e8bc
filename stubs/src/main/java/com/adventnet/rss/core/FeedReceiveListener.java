// Stand-in for the RSS library's FeedReceiveListener: told of each feed polled, or of the error polling it.
package com.adventnet.rss.core;

public interface FeedReceiveListener {

    void processFeed(RssEvent rssEvent);

    void errorOccured(RssEvent rssEvent);
}
