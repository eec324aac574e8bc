<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.dashboard.*, com.adventnet.netflow.dashboard.widgets.WidgetBean" %>
<%-- A dashboard (the request's dId, as DashboardAction and ModifyDashboardAction leave it): the user's dashboards,
     its name, description and column widths, and its widgets column by column, each with its association id and
     a link that draws it (widget.do). The dashboard shown is kept in the session ("dID") for the actions that
     work on the current one. --%>
<% String dId = String.valueOf(request.getAttribute("dId"));
   session.setAttribute("dID", Integer.valueOf(dId));
   Hashtable all = DashboardOperations.getInstance().getAllDashbard(request);
   DashboardBean dBean = LoadDashboard.getInstance().loadDashboardInfo(Integer.valueOf(dId), request); %>
<html><body>
<p>Dashboards: <% for (Object id : new TreeSet(all.keySet())) { %><a href="dashboard.do?dId=<%= id %>"><%= h(all.get(id)) %></a> <% } %></p>
<% if (dBean == null) { %>
<p>Dashboard <%= h(dId) %> has no widgets to show.</p>
<% } else { %>
<h3><%= h(dBean.getDashboardName()) %></h3>
<p>dId: <%= h(dId) %></p>
<p>Description: <%= h(dBean.getDashboardDesc()) %></p>
<p>Columns: <%= dBean.getColumnCount() %>, widths <%= h(Arrays.asList(dBean.getColumnWidth())) %></p>
<% Map widgets = dBean.getAssociatedWidgetIds();
   for (Object aId : widgets.keySet()) { %>
<p>Widget <%= aId %>: <a href="widget.do?dId=<%= h(dId) %>&amp;associationID=<%= aId %>">widget <%= widgets.get(aId) %></a></p>
<% } } %>
</body></html>
