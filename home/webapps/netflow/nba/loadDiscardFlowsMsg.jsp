<% String[] shown = {"isSuccess", "MessageMap"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
