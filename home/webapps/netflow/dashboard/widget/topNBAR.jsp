<% String[] shown = {"nbarHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
