<% String list = "kindList"; %>
<%@ include file="/nba/qdItems.jspf" %>
