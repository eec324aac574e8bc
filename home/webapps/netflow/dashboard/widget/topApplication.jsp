<% String[] shown = {"ApplicationHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
