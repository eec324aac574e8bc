<% String list = "pbmList"; %>
<%@ include file="/nba/qdItems.jspf" %>
