// Stand-in for the RSS library's ChannelIF: a feed's channel and its items.
package com.adventnet.rss.core;

import java.util.Collection;

public interface ChannelIF {

    String getTitle();

    Collection getItems();
}
