<% String[] shown = {"topProHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
