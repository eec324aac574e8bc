<% String[] shown = {"finallHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
