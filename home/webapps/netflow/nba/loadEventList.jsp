<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" import="com.adventnet.nba.client.action.FlowEvent, java.util.HashMap, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The events found, one line each; their summaries are kept in the session ("summary", by event id) for the
     event details and discard flows views. --%>
<html><body>
<% FlowEvent[] events = (FlowEvent[]) request.getAttribute("eventList");
   HashMap summary = new HashMap();
   for (int i = 0; events != null && i < events.length; i++) {
       FlowEvent e = events[i];
       if (e == null) continue;
       summary.put(e.getId(), e.getSummarySplits());
       String text = e.getId() + " | " + e.getProblem() + " | " + e.getResource() + " | " + e.getSeverity() + " | " + e.getStatus()
           + " | " + e.getStartOn() + " -- " + e.getEndOn() + " | hits " + e.getHits() + " | offenders " + e.getOffenders()
           + " | targets " + e.getTargets(); %>
<p><%= StringEscapeUtils.escapeHtml(text) %></p>
<% }
   session.setAttribute("summary", summary); %>
</body></html>
