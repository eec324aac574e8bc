<% String[] shown = {"ignoreGroupStreams", "problemList", "isSuccess"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
