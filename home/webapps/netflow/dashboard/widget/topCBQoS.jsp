<% String[] shown = {"cbqosReport"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
