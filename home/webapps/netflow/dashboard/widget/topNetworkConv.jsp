<% String[] shown = {"convNetworkHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
