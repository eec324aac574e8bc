<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.flow.util.NFGroupManager, com.adventnet.netflow.ipgroup.*, com.adventnet.netflow.utils.IPRange" %>
<%-- IP groups: a group of addresses added through NFGroupManager (addNewGroup, addIPAddressGroup), disabled or
     deleted, and the stored groups with their rules (IPGroupConfiguration.getIPGroupBeans). Interfaces are
     interface ids; none gives a group that is not tied to a device. --%>
<% String message = null;
   NFGroupManager groups = NFGroupManager.getSingletonInstance();
   String task = request.getParameter("task");
   if (posted && "delete".equals(task)) {
       int id = i(request, "groupID", 0);
       new IPGroupConfiguration().deleteIPGroup(id);
       groups.deleteGroup(Integer.valueOf(id), "delete");
       message = "IP group deleted";
   } else if (posted && "disable".equals(task)) {
       groups.enableDisableIPGroup(i(request, "groupID", 0), NFGroupManager.IP_GROUP_DISABLED, "disable");
       message = "IP group disabled";
   } else if (posted) {
       ArrayList interfaces = new ArrayList();
       if (p(request, "interfaces") == null) {
           interfaces.add("-99");
       } else {
           for (String id : p(request, "interfaces").split(",")) {
               interfaces.add(id.trim());
           }
       }
       Object id = groups.addNewGroup(p(request, "groupName"), request.getParameter("groupDesc"), Long.parseLong(request.getParameter("speed")), new ArrayList(),
               interfaces, new ArrayList(), null);
       LinkedList addresses = new LinkedList();
       for (String ip : p(request, "addresses") == null ? new String[0] : p(request, "addresses").split(",")) {
           Vector address = new Vector();
           address.add(Long.valueOf(IPRange.getAddrLong(ip.trim())));
           address.add(Integer.valueOf(request.getParameter("exclude") == null ? 0 : 1));
           addresses.add(address);
       }
       if (id != null && !addresses.isEmpty()) {
           groups.addIPAddressGroup((Integer) id, addresses);
       }
       message = id == null ? "IP group not added" : "IP group " + id + " added";
   }
   Vector beans = new IPGroupConfiguration().getIPGroupBeans(-1); %>
<html><body>
<h3>IP groups</h3>
<% if (message != null) { %><p id="message"><%= h(message) %></p><% } %>
<form method="post">
<p>Name <input name="groupName"> description <input name="groupDesc"> speed (bit/s) <input name="speed" value="1000000"></p>
<p>Addresses (comma separated) <input name="addresses"> <label><input type="checkbox" name="exclude">exclude them</label></p>
<p>Interfaces (ids, comma separated; none for all devices) <input name="interfaces"></p>
<p><input type="submit" value="Add"></p>
</form>
<h4>Stored</h4>
<table id="ipgroups">
<% for (Object o : beans) { IPGroupBean b = (IPGroupBean) o; %>
<tr><td><%= b.getID() %></td><td><%= h(b.getName()) %></td><td><%= h(b.getDesc()) %></td><td><%= b.getSpeed() %></td><td><%= b.getState() %></td>
<td><% for (Object c : b.getCriteria()) { IPGroupCriteria r = (IPGroupCriteria) c; %><%= h(r.getType()) %> <%= h(r.getValue4()) %> <%= h(IPRange.convertAddr(Long.parseLong(r.getValue1()))) %>; <% } %></td>
<td><form method="post"><input type="hidden" name="groupID" value="<%= b.getID() %>"><button name="task" value="disable">Disable</button> <button name="task" value="delete">Delete</button></form></td></tr>
<% } %>
</table>
</body></html>
