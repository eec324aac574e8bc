package com.adventnet.nba.client.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * What the analysis views (snapshot, problems, resources, offenders and targets) show of one
 * problem class, kind, problem or resource: its name, the event list it links to, its event count,
 * the items it breaks down into, its time line and the charts made of them. Rows of the same item
 * or time slot added again are summed into the first.
 */
public class QDItem {

	private Integer id = null;
	private String name = null, url = null, urlCriteria = null;
	private long events = 0;
	private LinkedHashMap items = new LinkedHashMap();
	private TreeMap timeline = new TreeMap();
	private String pieChart = null, barChart = null, lineChart = null;
	private String[] pieColours = null, barColours = null, lineColours = null;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	/**
	 * The event list page of the item.
	 */
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }

	/**
	 * The event criteria that select the item, which its parts add to.
	 */
	public String getUrlCriteria() { return urlCriteria; }
	public void setUrlCriteria(String urlCriteria) { this.urlCriteria = urlCriteria; }

	public long getEvents() { return events; }
	public void setEvents(long events) { this.events = events; }

	/**
	 * File names of the chart images (served by the chart display servlet) and the colours of
	 * their sections, series or bars in order.
	 */
	public String getPieChart() { return pieChart; }
	public void setPieChart(String pieChart) { this.pieChart = pieChart; }
	public String[] getPieColours() { return pieColours; }
	public void setPieColours(String[] pieColours) { this.pieColours = pieColours; }

	public String getBarChart() { return barChart; }
	public void setBarChart(String barChart) { this.barChart = barChart; }
	public String[] getBarColours() { return barColours; }
	public void setBarColours(String[] barColours) { this.barColours = barColours; }

	public String getLineChart() { return lineChart; }
	public void setLineChart(String lineChart) { this.lineChart = lineChart; }
	public String[] getLineColours() { return lineColours; }
	public void setLineColours(String[] lineColours) { this.lineColours = lineColours; }

	/**
	 * Adds a part (by id, or by name when it has none) and its events to this item's count.
	 */
	void addItem(QDItem item) {
		Object key = (item.id != null) ? (Object) item.id : item.name;
		QDItem prev = (QDItem) items.get(key);
		if (prev == null) {
			items.put(key, item);
		} else {
			prev.events += item.events;
		}
		events += item.events;
	}

	/**
	 * The parts, most events first.
	 */
	Object[] getItems(Object[] a) {
		List list = new ArrayList(items.values());
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				return Long.compare(((QDItem) o2).events, ((QDItem) o1).events);
			}
		});
		return list.toArray(a);
	}

	public void add(QDTimeLine t) {
		QDTimeLine prev = (QDTimeLine) timeline.get(t.getTimeslot());
		if (prev == null) {
			timeline.put(t.getTimeslot(), t);
		} else {
			prev.merge(t);
		}
	}

	/**
	 * The time slots in time order.
	 */
	public QDTimeLine[] getQDTimeLineList() {
		return (QDTimeLine[]) timeline.values().toArray(new QDTimeLine[timeline.size()]);
	}
}
