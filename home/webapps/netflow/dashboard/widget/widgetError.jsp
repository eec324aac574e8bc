<%@ page contentType="text/html; charset=UTF-8" %>
<%-- WidgetAction's page for a widget that could not be drawn. --%>
<html><body><p>The widget could not be drawn.</p></body></html>
