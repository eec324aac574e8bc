<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%-- The dashboard of an interface (iI) the monitoring pages link to: its traffic report and its top
     applications over the same period (startTime and endTime, or the named period). --%>
<jsp:include page="traffic.jsp"/>
<jsp:include page="application.jsp"/>
