<% String[] shown = {"srcNetworkHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
