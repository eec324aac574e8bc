<% String[] shown = {"list"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
