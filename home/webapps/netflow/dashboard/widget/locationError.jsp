<% String[] shown = {"wID", "wName", "associationID", "iI", "category", "dashboardID"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
