<% String[] shown = {"forwardPage", "timeFrame", "result", "PAGE_NUMBER", "FROM_INDEX", "END_INDEX", "SHOW_PREV", "SHOW_NEXT"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
