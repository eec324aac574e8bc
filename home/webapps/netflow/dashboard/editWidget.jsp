<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.dashboard.LoadDashboard" %>
<%-- Saves a widget's settings (the form of configureWidget) through LoadDashboard.editWidget and draws the
     widget with them. --%>
<% String dId = p(request, "dId");
   String aId = p(request, "associationID");
   LoadDashboard.getInstance().editWidget(dId, aId, p(request, "timeFrame"), p(request, "category"), p(request, "iI"),
           p(request, "showN"), p(request, "refresh"), p(request, "url") == null ? "null" : p(request, "url"));
   pageContext.forward("/widget.do?dId=" + dId + "&associationID=" + aId); %>
