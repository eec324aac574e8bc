<% String[] shown = {"problemList", "stmlist", "anyFiltersMap", "allFiltersMap", "anyFieldsMap", "allFieldsMap", "isSuccess"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
