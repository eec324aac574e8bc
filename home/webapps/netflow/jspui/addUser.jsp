<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.profile.*, com.adventnet.netflow.ipgroup.IPGroupBean, com.adventnet.netflow.utils.NetFlowDOBean, com.adventnet.netflow.utils.NetFlowClientException, com.adventnet.netflow.npm.OpManNFUtil" %>
<%-- Users: a user added or modified (password, authentication, role, groups) by UserManagement.handleUserUpdate
     with a role (Administrator, Operator or Guest) and the device groups, IP groups and business views it may see
     (UserGroupBean lists them), a user deleted by OpManNFUtil.deleteUserFromNetFlow, and the stored users with
     their groups. --%>
<% String message = null;
   UserGroupBean groups = new UserGroupBean();
   groups.populateLeftRight("add", null);
   String task = request.getParameter("task");
   ArrayList users = new UserManagement().getUsersList(-1);
   if (posted && "Delete".equals(task)) {
       boolean deleted = OpManNFUtil.getInstance().deleteUserFromNetFlow(OpManNFUtil.DELETE_USER, request, new HttpServletResponseWrapper(response) {
           public ServletOutputStream getOutputStream() { // the command's own answer (result=...) is not for this page
               return new ServletOutputStream() {
                   public void write(int b) { }
                   public boolean isReady() { return true; }
                   public void setWriteListener(WriteListener listener) { }
               };
           }
       });
       message = "User " + p(request, "userName") + (deleted ? " deleted" : " not deleted");
   } else if (posted) {
       LinkedHashMap left = new LinkedHashMap(groups.getLeft());
       LinkedHashMap leftIP = new LinkedHashMap(groups.getLeftIP());
       LinkedHashMap leftBuss = new LinkedHashMap(groups.getLeftBuss());
       for (String id : request.getParameterValues("groupID") == null ? new String[0] : request.getParameterValues("groupID")) {
           groups.moveGroupLeftToRight((Group) left.get(Integer.valueOf(id)));
       }
       for (String id : request.getParameterValues("ipGroupID") == null ? new String[0] : request.getParameterValues("ipGroupID")) {
           groups.moveGroupLeftToRightIP((IPGroupBean) leftIP.get(Integer.valueOf(id)));
       }
       for (String id : request.getParameterValues("bussID") == null ? new String[0] : request.getParameterValues("bussID")) {
           groups.moveGroupLeftToRightBuss(Integer.parseInt(id), (String) leftBuss.get(Integer.valueOf(id)));
       }
       LinkedHashMap userHash = new LinkedHashMap();
       userHash.put("userName", p(request, "userName"));
       userHash.put("passWord", request.getParameter("passWord"));
       userHash.put("group", p(request, "group"));
       userHash.put("TimeZone", p(request, "TimeZone") == null ? TimeZone.getDefault().getID() : p(request, "TimeZone"));
       userHash.put("authMeth", p(request, "authMeth") == null ? "local" : p(request, "authMeth"));
       userHash.put("groupList", groups.getRight());
       userHash.put("groupListIP", groups.getRightIP());
       userHash.put("groupListBuss", groups.getRightBuss());
       if ("Modify".equals(task)) {
           userHash.put("editField", "true");
           for (Object o : users) {
               if (((User) o).getName().equals(userHash.get("userName"))) userHash.put("userID", String.valueOf(((User) o).getID()));
           }
       } else {
           userHash.put("addField", "true");
       }
       try {
           if ("Modify".equals(task) && userHash.get("userID") == null) {
               message = "No user named " + userHash.get("userName");
           } else {
               new UserManagement().handleUserUpdate(userHash);
               message = "User " + userHash.get("userName") + ("Modify".equals(task) ? " modified" : " added");
           }
       } catch (NetFlowClientException e) {
           message = e.getMessage();
       }
       groups.populateLeftRight("add", null);
   }
   if (posted) users = new UserManagement().getUsersList(-1);
   NetFlowDOBean dob = new NetFlowDOBean(); %>
<html><body>
<h3>Users</h3>
<% if (message != null) { %><p id="message"><%= h(message) %></p><% } %>
<form method="post">
<p>User name <input name="userName"> password <input type="password" name="passWord"> authentication <select name="authMeth"><option>local</option><option>radius</option></select></p>
<p>Role <select name="group"><option>Administrator</option><option>Operator</option><option>Guest</option></select> time zone <input name="TimeZone"></p>
<p>Device groups: <% for (Object e : groups.getLeft().entrySet()) { Map.Entry g = (Map.Entry) e; %>
<label><input type="checkbox" name="groupID" value="<%= g.getKey() %>"><%= h(((Group) g.getValue()).getName()) %></label> <% } %></p>
<p>IP groups: <% for (Object e : groups.getLeftIP().entrySet()) { Map.Entry g = (Map.Entry) e; %>
<label><input type="checkbox" name="ipGroupID" value="<%= g.getKey() %>"><%= h(((IPGroupBean) g.getValue()).getName()) %></label> <% } %></p>
<p>Business views: <% for (Object e : groups.getLeftBuss().entrySet()) { Map.Entry g = (Map.Entry) e; %>
<label><input type="checkbox" name="bussID" value="<%= g.getKey() %>"><%= h(g.getValue()) %></label> <% } %></p>
<p><input type="submit" name="task" value="Add"> <input type="submit" name="task" value="Modify"></p>
</form>
<h4>Stored</h4>
<table id="users">
<% for (Object o : users) { User u = (User) o; %>
<tr><td><%= h(u.getName()) %></td><td><%= h(u.getDesc()) %></td><td><%= h(u.getAuthType()) %></td>
<td><% for (Object g : dob.getAuthorizedGroupRoles(u.getName(), 0)) { %><%= h(((Group) g).getName()) %> <% } %></td>
<td><% for (Object g : dob.getAuthorizedGroupRoles(u.getName(), 1)) { %><%= h(((IPGroupBean) g).getName()) %> <% } %></td>
<td><form method="post"><input type="hidden" name="userName" value="<%= h(u.getName()) %>"><input type="submit" name="task" value="Delete"></form></td></tr>
<% } %>
</table>
</body></html>
