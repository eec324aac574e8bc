<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.dashboard.widgets.WidgetType, org.apache.struts.action.DynaActionForm" %>
<%-- The dashboard form of ModifyDashboardAction (createDashboard, modifyDashboard and addWidgets): name,
     description, columns and their widths, and the widgets to choose by type (wHash), each sent as
     "type,widget id,widget name" in widgetArray after a first, empty widgetArray that the action skips; the
     methodCall the action set says what the form does. When modifying, the dashboard's widgets (widgetMap). --%>
<% DynaActionForm f = (DynaActionForm) request.getAttribute("dashboardForm");
   Map wHash = (Map) request.getAttribute("wHash"); %>
<html><body>
<p>editDash: <%= h(request.getAttribute("editDash")) %>, addWidgets: <%= h(request.getAttribute("addWidgets")) %>, createDash: <%= h(request.getAttribute("createDash")) %></p>
<% if (request.getAttribute("widgetMap") != null) { %><p>widgetMap: <%= h(request.getAttribute("widgetMap")) %></p><% } %>
<form method="post" action="modifyDashboard.do">
<input type="hidden" name="methodCall" value="<%= h(f.get("methodCall")) %>">
<input type="hidden" name="dashboardID" value="<%= h(f.get("dashboardID")) %>">
<input type="hidden" name="widgetArray" value="">
<p>Name <input name="dashboardName" value="<%= h(f.get("dashboardName")) %>"></p>
<p>Description <input name="dashboardDescription" value="<%= h(f.get("dashboardDescription")) %>"></p>
<p>Columns <input name="numberOfColumns" value="<%= h(f.get("numberOfColumns")) %>">
<% for (int i = 1; i <= 3; i++) { %> width <%= i %> <input name="columnWidth<%= i %>" value="<%= h(f.get("columnWidth" + i)) %>"><% } %></p>
<% for (Object type : wHash.keySet()) { %>
<p><%= h(type) %>: <% for (Object o : (Vector) wHash.get(type)) { WidgetType w = (WidgetType) o;
       String value = type + "," + w.getWidgetID() + "," + w.getWidgetName(); %>
<label><input type="checkbox" name="widgetArray" value="<%= h(value) %>"><%= h(value) %></label> <% } %></p>
<% } %>
<p><input type="submit" value="Save"></p>
</form>
</body></html>
