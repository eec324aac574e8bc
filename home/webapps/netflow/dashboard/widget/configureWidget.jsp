<%@ include file="/WEB-INF/settings.jspf" %>
<%-- A widget that has no settings yet, or whose interface, interface group or IP group is gone: what it is, and
     the form that saves its settings (editWidget.jsp): time period, top N, category (1 interface, 2 interface
     group, 3 IP group) and the identifier of that entity, refresh, URL. --%>
<html><body>
<p>wID: <%= h(request.getAttribute("wID")) %>, wName: <%= h(request.getAttribute("wName")) %>, associationID: <%= h(request.getAttribute("associationID")) %>,
 iI: <%= h(request.getAttribute("iI")) %>, category: <%= h(request.getAttribute("category")) %></p>
<form method="post" action="<%= request.getContextPath() %>/dashboard/editWidget.jsp">
<input type="hidden" name="dId" value="<%= h(session.getAttribute("dID")) %>">
<input type="hidden" name="associationID" value="<%= h(request.getAttribute("associationID")) %>">
<p>Time period <input name="timeFrame" value="Hourly"> top <input name="showN" value="10"> refresh (s) <input name="refresh" value="300"></p>
<p>Category <input name="category" value="1"> identifier <input name="iI" value=""> URL <input name="url" value=""></p>
<p><input type="submit" value="Save"></p>
</form>
</body></html>
