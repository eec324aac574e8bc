<% String[] shown = {"dscpHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
