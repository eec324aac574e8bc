<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" import="com.adventnet.nba.client.action.EventDetail, java.util.Arrays, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The event's values (name: value), its summary and, when it has routers, their flow query. --%>
<html><body>
<% EventDetail[] details = (EventDetail[]) request.getAttribute("eventDetails");
   for (int i = 0; details != null && i < details.length; i++) { %>
<p><%= StringEscapeUtils.escapeHtml(details[i].getName() + ": " + details[i].getValue()) %></p>
<% }
   String[] more = {"summarysplits", "ripFName", "ripFValue", "queryUrl"};
   for (String name : more) {
       Object value = request.getAttribute(name);
       if (value == null) continue; %>
<p><%= name %>: <%= StringEscapeUtils.escapeHtml(value instanceof Object[] ? Arrays.toString((Object[]) value) : value.toString()) %></p>
<% } %>
</body></html>
