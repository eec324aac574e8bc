// Stand-in for the RSS library's RssFeedCreator: writes a channel as an RSS 2.0 document.
package com.adventnet.rss.feeder;

import com.adventnet.rss.impl.Channel;
import com.adventnet.rss.impl.Item;

public class RssFeedCreator {

    public StringBuffer createRssFeed(Channel channel) {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        element(sb, "title", channel.getTitle());
        element(sb, "link", channel.getLink());
        element(sb, "description", channel.getDescription() == null ? channel.getTitle() : channel.getDescription());
        for (Object o : channel.getItems()) {
            Item item = (Item) o;
            sb.append("<item>\n");
            element(sb, "title", item.getTitle());
            element(sb, "link", item.getLink() == null ? null : item.getLink().toString());
            if (item.getGuid() != null) {
                sb.append("<guid isPermaLink=\"").append(item.isPermaLink()).append("\">").append(escape(item.getGuid())).append("</guid>\n");
            }
            sb.append("</item>\n");
        }
        return sb.append("</channel>\n</rss>");
    }

    private static void element(StringBuffer sb, String name, String value) {
        if (value != null) {
            sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append(">\n");
        }
    }

    /** Escapes markup; an already escaped "&amp;" is kept as it is. */
    private static String escape(String s) {
        return s.replaceAll("&(?!amp;|lt;|gt;|quot;|#\\d+;)", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
