<% String[] shown = {"operation", "monitorType", "timewindow", "tableProps", "tableList", "chartInfoList", "imgProps", "graphsData", "pieChart", "dialsList", "digitalMeters", "chartList", "monitorList"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
