<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.profile.*" %>
<%-- Application groups: a group of applications added by AppGroupConfiguration.handleGroupUpdation, and the
     stored groups with their applications (AppGroupList). --%>
<% String message = null;
   AppGroupConfiguration conf = new AppGroupConfiguration();
   conf.populateLeftRight("add", 0);
   if (posted && "delete".equals(request.getParameter("task"))) {
       new AppGroupList().deleteGroup(new Long[] {Long.valueOf(request.getParameter("groupID"))});
       message = "Group deleted";
   } else if (posted) {
       for (String app : request.getParameterValues("appName") == null ? new String[0] : request.getParameterValues("appName")) {
           conf.moveApplicationLeftToRight(app);
       }
       Hashtable hash = new Hashtable();
       hash.put("task", "add");
       hash.put("groupName", request.getParameter("groupName") == null ? "" : request.getParameter("groupName"));
       hash.put("groupDesc", request.getParameter("groupDesc") == null ? "" : request.getParameter("groupDesc"));
       HashMap result = conf.handleGroupUpdation(hash, ResourceBundle.getBundle("resources/ApplicationResources"));
       message = t(result.get("messageKey")) + (Boolean.TRUE.equals(result.get("isSuccessMsg")) ? "" : " (not added)");
       conf.populateLeftRight("add", 0);
   }
   Hashtable groups = new AppGroupList().getGroupList(); %>
<html><body>
<h3>Application groups</h3>
<% if (message != null) { %><p id="message"><%= h(message) %></p><% } %>
<form method="post">
<p>Name <input name="groupName"> description <input name="groupDesc"></p>
<p>Applications: <% for (Object app : conf.getLeft()) { %>
<label><input type="checkbox" name="appName" value="<%= h(app) %>"><%= h(app) %></label> <% } %></p>
<p><input type="submit" value="Add"></p>
</form>
<h4>Stored</h4>
<table id="groups">
<% for (Object o : groups.entrySet()) { Map.Entry g = (Map.Entry) o; Vector v = (Vector) g.getValue(); %>
<tr><td><%= h(g.getKey()) %></td><td><%= h(v.get(0)) %></td><td><%= h(v.subList(1, v.size())) %></td>
<td><form method="post"><input type="hidden" name="task" value="delete"><input type="hidden" name="groupID" value="<%= h(g.getKey()) %>"><input type="submit" value="Delete"></form></td></tr>
<% } %>
</table>
</body></html>
