<% String[] shown = {"ProblemStreamsMap", "isSuccess"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
