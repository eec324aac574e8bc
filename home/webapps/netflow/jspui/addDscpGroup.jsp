<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.profile.*, java.util.concurrent.ConcurrentHashMap" %>
<%-- DSCP groups: a group of DSCP code points added by DscpGroupConfiguration.handleGroupUpdation, a code point
     named by DscpGroupList.handleGroupUpdation, and the stored groups and names (DscpGroupList). --%>
<% String message = null;
   DscpGroupConfiguration conf = new DscpGroupConfiguration();
   conf.populateLeftRight("add", 0);
   String task = request.getParameter("task");
   if (posted && "name".equals(task)) {
       Hashtable hash = new Hashtable();
       hash.put("coPoint", Integer.valueOf(request.getParameter("codePoint")));
       hash.put("groupName", request.getParameter("dscpName"));
       message = new DscpGroupList().handleGroupUpdation(hash);
   } else if (posted && "delete".equals(task)) {
       new DscpGroupList().deleteDscpGroup(i(request, "groupID", 0));
       message = "Group deleted";
   } else if (posted) {
       for (String cp : request.getParameterValues("codePoint") == null ? new String[0] : request.getParameterValues("codePoint")) {
           conf.moveDscpNameLeftToRight(cp);
       }
       ConcurrentHashMap<String, String> hash = new ConcurrentHashMap<String, String>();
       hash.put("task", "Add");
       hash.put("groupName", request.getParameter("groupName") == null ? "" : request.getParameter("groupName"));
       hash.put("description", request.getParameter("description") == null ? "" : request.getParameter("description"));
       HashMap result = conf.handleGroupUpdation(hash);
       message = t(result.get("messageKey")) + (Boolean.TRUE.equals(result.get("isSuccessMsg")) ? "" : " (not added)");
       conf.populateLeftRight("add", 0);
   }
   DscpGroupList list = new DscpGroupList();
   LinkedHashMap names = list.getGroupList();
   Hashtable groups = list.getDscpGroupList(); %>
<html><body>
<h3>DSCP groups</h3>
<% if (message != null) { %><p id="message"><%= h(message) %></p><% } %>
<form method="post">
<p>Name <input name="groupName"> description <input name="description"></p>
<p>Code points: <% for (Object cp : conf.getLeft()) { %>
<label><input type="checkbox" name="codePoint" value="<%= h(cp) %>"><%= h(names.containsKey(cp) ? names.get(cp) : cp) %></label> <% } %></p>
<p><input type="submit" value="Add"></p>
</form>
<form method="post"><input type="hidden" name="task" value="name">
<p>Name code point <input name="codePoint"> as <input name="dscpName"> <input type="submit" value="Save"></p></form>
<h4>Stored</h4>
<table id="groups">
<% for (Object o : groups.entrySet()) { Map.Entry g = (Map.Entry) o; Vector v = (Vector) g.getValue(); %>
<tr><td><%= h(g.getKey()) %></td><td><%= h(v.get(0)) %></td><td><%= h(v.subList(1, v.size())) %></td>
<td><form method="post"><input type="hidden" name="task" value="delete"><input type="hidden" name="groupID" value="<%= h(g.getKey()) %>"><input type="submit" value="Delete"></form></td></tr>
<% } %>
</table>
<p id="names">Named code points: <%= h(names) %></p>
</body></html>
