<% String[] shown = {"topHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
