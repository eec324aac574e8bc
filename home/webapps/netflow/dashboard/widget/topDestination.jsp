<% String[] shown = {"destinationHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
