<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<% session.invalidate(); response.sendRedirect(request.getContextPath() + "/jspui/index.jsp"); %>
