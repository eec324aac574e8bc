<% String[] shown = {"trafficDetails"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
