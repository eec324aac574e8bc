<% String list = "clsList"; %>
<%@ include file="/nba/qdItems.jspf" %>
