<% String[] shown = {"protocolHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
