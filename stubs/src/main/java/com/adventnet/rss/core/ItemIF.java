// Stand-in for the RSS library's ItemIF: one item of a feed.
package com.adventnet.rss.core;

import java.net.URL;

public interface ItemIF {

    String getTitle();

    String getGuid();

    URL getLink();
}
