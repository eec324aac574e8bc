// Stand-in for the RSS library's FeedPoller: reads each registered feed (RSS 2.0 over HTTP, basic
// authentication when a user is given) and hands its channel, or the error, to the feed's listener.
package com.adventnet.rss.poller;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.rss.core.RssEvent;
import com.adventnet.rss.impl.Channel;
import com.adventnet.rss.impl.Item;
import com.adventnet.rss.reader.FeedLoginParams;
import com.adventnet.rss.reader.FeedObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeedPoller {

    private final Vector retrieveFeedVector = new Vector();

    public void addFeed(FeedObject feed) {
        retrieveFeedVector.add(feed);
    }

    public Vector getRetrieveFeedVector() {
        return retrieveFeedVector;
    }

    public void fetchRss() {
        fetchRss(getRetrieveFeedVector());
    }

    public void fetchRss(Vector feeds) {
        for (Object o : feeds) {
            FeedObject feed = (FeedObject) o;
            try {
                Channel channel = read(feed);
                if (feed.getListener() != null) {
                    feed.getListener().processFeed(new RssEvent(feed, channel, null));
                }
            } catch (Exception e) {
                if (feed.getListener() != null) {
                    feed.getListener().errorOccured(new RssEvent(feed, null, e));
                }
            }
        }
    }

    private static Channel read(FeedObject feed) throws Exception {
        URLConnection c = feed.getFeedURL().openConnection();
        c.setConnectTimeout(30000);
        c.setReadTimeout(60000);
        FeedLoginParams login = feed.getFeedLoginParams();
        if (login != null && login.getUserName() != null) {
            String auth = login.getUserName() + ":" + (login.getPassword() == null ? "" : login.getPassword());
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        }
        Document doc;
        try (InputStream in = c.getInputStream()) {
            doc = XmlUtil.getSafeDocumentBuilder().parse(in);
        }
        Element ch = (Element) doc.getElementsByTagName("channel").item(0);
        Channel channel = new Channel();
        if (ch == null) {
            return channel;
        }
        channel.setTitle(text(ch, "title"));
        channel.setLink(text(ch, "link"));
        channel.setDescription(text(ch, "description"));
        Collection items = new ArrayList();
        NodeList nodes = ch.getElementsByTagName("item");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            Item item = new Item();
            item.setTitle(text(e, "title"));
            item.setGuid(text(e, "guid"));
            String link = text(e, "link");
            if (link != null) {
                item.setLink(new URL(link.trim()));
            }
            items.add(item);
        }
        channel.setItems(items);
        return channel;
    }

    private static String text(Element parent, String tag) {
        NodeList l = parent.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent();
    }
}
