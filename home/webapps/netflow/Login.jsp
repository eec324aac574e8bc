<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%-- The form login page of the settings pages; its header isLoginPage tells a client it got the login page. --%>
<% response.setHeader("isLoginPage", "true"); %>
<html><body>
<% if (request.getParameter("failed") != null) { %><p>Invalid user name or password.</p><% } %>
<form method="post" action="<%= request.getContextPath() %>/j_security_check">
<p>User name <input name="j_username"></p>
<p>Password <input type="password" name="j_password"></p>
<p><input type="submit" value="Sign in"></p>
</form>
</body></html>
