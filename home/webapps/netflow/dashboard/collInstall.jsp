<%@ page contentType="text/html; charset=UTF-8" %>
<%-- DashboardAction's page for a reporting server that has no collectors yet. --%>
<html><body><p>This reporting server has no collectors yet: install a collector first.</p></body></html>
