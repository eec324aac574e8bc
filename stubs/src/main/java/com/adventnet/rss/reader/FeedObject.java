// Stand-in for the RSS library's FeedObject: a feed to poll (address, login) and who is told what it holds.
package com.adventnet.rss.reader;

import com.adventnet.rss.core.FeedReceiveListener;

import java.net.URL;

public class FeedObject {

    private final URL feedURL;
    private final FeedLoginParams feedLoginParams;
    private final FeedReceiveListener listener;

    public FeedObject(URL feedURL, FeedLoginParams feedLoginParams, FeedReceiveListener listener) {
        this.feedURL = feedURL;
        this.feedLoginParams = feedLoginParams;
        this.listener = listener;
    }

    public URL getFeedURL() {
        return feedURL;
    }

    public FeedLoginParams getFeedLoginParams() {
        return feedLoginParams;
    }

    public FeedReceiveListener getListener() {
        return listener;
    }
}
