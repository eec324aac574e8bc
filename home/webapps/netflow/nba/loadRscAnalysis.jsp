<% String list = "rscList"; %>
<%@ include file="/nba/qdItems.jspf" %>
