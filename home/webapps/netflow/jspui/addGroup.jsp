<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.profile.*, com.adventnet.netflow.utils.RouterBean" %>
<%-- Device groups: a group of routers added by GroupConfiguration.handleGroupUpdation (which also makes the
     group's role, so users can be given it), and the stored groups (GroupList). --%>
<% String message = null;
   GroupConfiguration conf = new GroupConfiguration();
   conf.populateLeftRight("add", 0);
   if (posted && "delete".equals(request.getParameter("task"))) {
       new GroupList().deleteGroup(i(request, "groupID", 0));
       message = "Group deleted";
   } else if (posted) {
       Hashtable routers = new Hashtable(conf.getLeft());
       for (String id : request.getParameterValues("routerID") == null ? new String[0] : request.getParameterValues("routerID")) {
           conf.moveRouterLeftToRight((RouterBean) routers.get(Integer.valueOf(id)));
       }
       Hashtable hash = new Hashtable();
       hash.put("task", "add");
       hash.put("groupName", request.getParameter("groupName") == null ? "" : request.getParameter("groupName"));
       hash.put("groupDesc", request.getParameter("groupDesc") == null ? "" : request.getParameter("groupDesc"));
       message = conf.handleGroupUpdation(hash);
       conf.populateLeftRight("add", 0);
   }
   Hashtable groups = new GroupList().getGroupList(); %>
<html><body>
<h3>Device groups</h3>
<% if (message != null) { %><p id="message"><%= h(t(message)) %></p><% } %>
<form method="post">
<p>Name <input name="groupName"> description <input name="groupDesc"></p>
<p>Devices: <% for (Object o : conf.getLeft().values()) { RouterBean r = (RouterBean) o; %>
<label><input type="checkbox" name="routerID" value="<%= r.getRouterID() %>"><%= h(r.getRouterDisp()) %></label> <% } %></p>
<p><input type="submit" value="Add"></p>
</form>
<h4>Stored</h4>
<table id="groups">
<% for (Object o : groups.values()) { Group g = (Group) o; %>
<tr><td><%= g.getID() %></td><td><%= h(g.getName()) %></td>
<td><form method="post"><input type="hidden" name="task" value="delete"><input type="hidden" name="groupID" value="<%= g.getID() %>"><input type="submit" value="Delete"></form></td></tr>
<% } %>
</table>
</body></html>
