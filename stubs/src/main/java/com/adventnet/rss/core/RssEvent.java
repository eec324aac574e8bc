// Stand-in for the RSS library's RssEvent: a polled feed, with the channel read from it or the error that
// stopped the read.
package com.adventnet.rss.core;

public class RssEvent {

    private final Object source;
    private final ChannelIF channel;
    private final Exception error;

    public RssEvent(Object source, ChannelIF channel, Exception error) {
        this.source = source;
        this.channel = channel;
        this.error = error;
    }

    public Object getSource() {
        return source;
    }

    public ChannelIF getChannel() {
        return channel;
    }

    public Exception getError() {
        return error;
    }
}
