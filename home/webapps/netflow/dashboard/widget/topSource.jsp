<% String[] shown = {"sourceHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
