<% String[] shown = {"BaseProblemMap", "isSuccess"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
