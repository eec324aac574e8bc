<% String[] shown = {"conversationHash"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
