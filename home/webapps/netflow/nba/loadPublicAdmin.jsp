<% String[] shown = {"aurP", "isDemo"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
