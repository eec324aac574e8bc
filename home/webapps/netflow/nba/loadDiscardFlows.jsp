<% String[] shown = {"discardGroupStreams", "problemList", "sipList", "dipList", "iintfList"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
