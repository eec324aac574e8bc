<% String[] shown = {"topNDetails"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
