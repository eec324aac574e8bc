<% String[] shown = {"result", "monitorType", "COLL_IPSLA_COUNT", "timewindowFull", "perfList", "availList", "alertList", "callPerfDetails", "topCallMetrics", "chartInfoList", "MonitorsList", "DailyDataMap", "routerIfList", "routerGraph_Err_Msg", "licenseMsg"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
