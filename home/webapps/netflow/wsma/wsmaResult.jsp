<% String[] shown = {"routerip", "action", "mainoperation", "configname", "reasonforfail", "responsestring", "commandHash", "configStatusHash",
        "newaction", "flowspecifiername", "sessionname", "profilename", "pathname"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
