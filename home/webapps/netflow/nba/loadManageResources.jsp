<% String[] shown = {"Resources", "isSuccess"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
