package com.adventnet.netflow.dashboard;

import com.adventnet.netflow.dashboard.widgets.WidgetBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One dashboard as LoadDashboard reads it: name, description, column count and widths, and its
 * widgets, kept under "COL1" to "COL3" as association id to WidgetBean in level order.
 */
public class DashboardBean {

	private String dashboardName;
	private String dashboardDesc;
	private int columnCount = 0;
	private Integer[] columnWidth = null;
	private HashMap widgets = new HashMap();

	public DashboardBean(String dashboardName, String dashboardDesc) {
		this.dashboardName = dashboardName;
		this.dashboardDesc = dashboardDesc;
	}

	public String getDashboardName() {
		return dashboardName;
	}

	public String getDashboardDesc() {
		return dashboardDesc;
	}

	public void setColCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColWidth(Integer[] columnWidth) {
		this.columnWidth = columnWidth;
	}

	public Integer[] getColumnWidth() {
		return columnWidth;
	}

	public void setWidgets(HashMap widgets) {
		this.widgets = widgets;
	}

	/**
	 * Association id to widget id of every widget on the dashboard, column by column.
	 */
	public LinkedHashMap getAssociatedWidgetIds() {
		LinkedHashMap widgetIds = new LinkedHashMap();
		String[] cols = {"COL1", "COL2", "COL3"};
		for (int i = 0; i < cols.length; i++) {
			Map colHash = (Map) widgets.get(cols[i]);
			if (colHash == null) {
				continue;
			}
			for (Iterator itr = colHash.entrySet().iterator(); itr.hasNext();) {
				Map.Entry entry = (Map.Entry) itr.next();
				widgetIds.put(entry.getKey(), new Long(((WidgetBean) entry.getValue()).getWidgetID()));
			}
		}
		return widgetIds;
	}
}
