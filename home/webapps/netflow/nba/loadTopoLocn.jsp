<% String[] shown = {"isSuccess"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
