<% String[] shown = {"getWhat", "hostName", "servicePolicyName", "statusOfQosPoll", "statusOfMatchQosPoll", "statusOfQosCommunity",
        "statusOfPerformance", "elapsedTime", "message", "speedmessage", "totalValue", "totalValueStr", "loadingValue", "loadingValuePer"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
