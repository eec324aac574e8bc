<% String[] shown = {"dstNetworkHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
