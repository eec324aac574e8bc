<% String[] shown = {"result", "resultUpdated", "snmpCommunity", "srcVersion", "communitymsg", "monitormsg", "monitorStatusActionMsg", "latestOprmsg", "latestOprActionMsg"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
