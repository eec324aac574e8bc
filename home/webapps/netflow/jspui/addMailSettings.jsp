<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.admin.RunTime, com.adventnet.netflow.alerting.MailServerSettings" %>
<%-- The mail server settings: saved by RunTime.updateRunTime(.., "mail"), tried by MailServerSettings.testMail. --%>
<% String message = null;
   if (posted) {
       String[] fields = {"mailserv", "mailport", "username", "password", "auth", "emailid", "fromAddr", "encryptProtocol"};
       Hashtable runHash = new Hashtable();
       for (String f : fields) {
           runHash.put(f, request.getParameter(f) == null ? "" : request.getParameter(f).trim());
       }
       if ("test".equals(request.getParameter("action"))) {
           boolean sent = MailServerSettings.getInstance().testMail((String) runHash.get("emailid"), (String) runHash.get("mailserv"), (String) runHash.get("mailport"),
                   p(request, "username"), p(request, "password"), (String) runHash.get("fromAddr"), (String) runHash.get("encryptProtocol"));
           message = sent ? "Test mail sent to " + runHash.get("emailid") : "Test mail could not be sent";
       } else {
           message = new RunTime().updateRunTime(runHash, "mail");
           MailServerSettings.getInstance().loadMailServerSettings();
       }
   }
   Vector stored = new RunTime().getRunTimeInfo(); %>
<html><body>
<h3>Mail server settings</h3>
<% if (message != null) { %><p id="message"><%= h(t(message)) %></p><% } %>
<form method="post">
<p>SMTP server <input name="mailserv"> port <input name="mailport" value="25"></p>
<p>User name <input name="username"> password <input type="password" name="password"> authenticate on every login <input name="auth" value="false"></p>
<p>Default to address <input name="emailid"> from address <input name="fromAddr"></p>
<p>Encryption <select name="encryptProtocol"><option>none</option><option>tls</option><option>ssl</option></select></p>
<p><button name="action" value="save">Save</button> <button name="action" value="test">Send a test mail</button></p>
</form>
<h4>Stored</h4>
<% if (stored.size() >= 8) { %>
<p id="stored">server <%= h(stored.get(0)) %>, port <%= h(stored.get(1)) %>, user <%= h(stored.get(2)) %>, to <%= h(stored.get(5)) %>, from <%= h(stored.get(6)) %>, encryption <%= h(stored.get(7)) %></p>
<% } else { %><p id="stored">none</p><% } %>
</body></html>
