// Stand-in for the RSS library's Channel: an RSS channel (title, link, description) and its items.
package com.adventnet.rss.impl;

import com.adventnet.rss.core.ChannelIF;

import java.util.ArrayList;
import java.util.Collection;

public class Channel implements ChannelIF {

    private String title;
    private String link;
    private String description;
    private Collection items = new ArrayList();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Collection getItems() {
        return items;
    }

    public void setItems(Collection items) {
        this.items = items;
    }
}
