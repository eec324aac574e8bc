<% String[] shown = {"result", "successmsg", "failuremsg", "isEnabled", "NoOfMonitors", "configStatusHash", "configOutputHash", "nameArray", "targetGroupNames", "Echomap", "Voipmap", "thresholdList", "SourceInterfaceList", "rangelist", "showMarketing"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
