<% String[] shown = {"stmfiltermap", "isSuccess"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
