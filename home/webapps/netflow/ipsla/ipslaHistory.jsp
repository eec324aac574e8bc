<% String[] shown = {"monitorType", "RECORDS", "Monitors"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
