<% String[] shown = {"IpRangeList", "Ipv6RangeList", "isSuccess"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
