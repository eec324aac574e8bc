<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.billing.*" %>
<%-- Bill plans: a plan saved by BillPlanConfig.addBillPlan unless BillingUtil finds its name taken, devices added
     to a plan by BillPlanModify.updateBillPlan, plans enabled, disabled or deleted, and the stored plans
     (BillPlanConfig.getBillPlanList). Devices are interface ids (10) or IP group ids (11). --%>
<% String message = null;
   BillPlanConfig conf = new BillPlanConfig();
   String task = request.getParameter("task");
   if (posted && task != null) {
       int planID = i(request, "planID", 0);
       if (task.equals("delete")) {
           conf.deleteBillPlan(planID);
       } else if (task.equals("addDevices")) {
           BillPlanBean bp = (BillPlanBean) conf.getBillPlanList(planID).get(planID);
           bp.setplanID(planID);
           Vector ids = new Vector(Arrays.asList(request.getParameter("devices").split("\\s*,\\s*")));
           new BillPlanModify().updateBillPlan(bp, null, ids, i(request, "deviceType", 10));
       } else {
           conf.enableDisableBillPlan(planID, task);
       }
       message = "Bill plan " + planID + ": " + task;
   } else if (posted) {
       String name = p(request, "planName");
       if (name == null) {
           message = "Enter a plan name";
       } else if (new BillingUtil().doesBillPlanNameExists(name)) {
           message = "A bill plan named " + name + " exists already";
       } else {
           Vector interfaces = new Vector();
           Vector ipGroups = new Vector();
           if (p(request, "interfaces") != null) {
               interfaces.addAll(Arrays.asList(p(request, "interfaces").split("\\s*,\\s*")));
           }
           if (p(request, "ipGroups") != null) {
               ipGroups.addAll(Arrays.asList(p(request, "ipGroups").split("\\s*,\\s*")));
           }
           CostDetailsBean cost = new CostDetailsBean(Long.parseLong(request.getParameter("baseSpeed")), Double.parseDouble(request.getParameter("baseCost")),
                   Long.parseLong(request.getParameter("addSpeed")), Double.parseDouble(request.getParameter("addCost")), i(request, "percentile", 40));
           BillPlanBean bp = new BillPlanBean(name, request.getParameter("planDesc"), cost, i(request, "planPeriod", 30), i(request, "genDate", 1),
                   i(request, "genMonth", 0), interfaces, ipGroups, request.getParameter("costUnit"), p(request, "emailID"));
           conf.addBillPlan(bp);
           message = "Bill plan " + name + " saved";
       }
   }
   LinkedHashMap plans = conf.getBillPlanList(-1); %>
<html><body>
<h3>Bill plans</h3>
<% if (message != null) { %><p id="message"><%= h(message) %></p><% } %>
<form method="post">
<p>Name <input name="planName"> description <input name="planDesc"> mail bills to <input name="emailID"></p>
<p>Period <select name="planPeriod"><option value="30">monthly</option><option value="90">quarterly</option></select>
 bill on day <input name="genDate" value="1"> of month <input name="genMonth" value="0"> (0 = January)</p>
<p>Base speed <input name="baseSpeed" value="1000000"> costs <input name="baseCost" value="100"> <input name="costUnit" value="$">,
 every further <input name="addSpeed" value="1000000"> costs <input name="addCost" value="10">, on <select name="percentile"><option value="40">the 95th percentile of IN and OUT together</option>
<option value="41">the larger 95th percentile of IN and OUT</option><option value="50">the volume uploaded and downloaded</option>
<option value="51">the volume downloaded</option><option value="52">the volume uploaded</option></select></p>
<p>Interfaces (ids, comma separated) <input name="interfaces"> IP groups <input name="ipGroups"></p>
<p><input type="submit" value="Save"></p>
</form>
<h4>Stored</h4>
<p><a href="bills.jsp">Generated bills</a></p>
<table id="plans">
<% for (Object o : plans.entrySet()) { Object planID = ((Map.Entry) o).getKey(); BillPlanBean bp = (BillPlanBean) ((Map.Entry) o).getValue(); %>
<tr><td><%= planID %></td><td><%= h(bp.getplanName()) %></td><td><%= bp.getplanPeriod() %> days</td>
<td><%= h(bp.getCostDetailsBean() == null ? "" : bp.getCostDetailsBean().getbaseSpeed() + " for " + bp.getCostDetailsBean().getbaseCost() + " " + bp.getcostUnit()) %></td>
<td><%= h(bp.getifIDColl()) %> <%= h(bp.getipIDColl()) %></td><td><%= bp.getState() == 1 ? "disabled" : "enabled" %></td>
<td><form method="post"><input type="hidden" name="planID" value="<%= planID %>">
<button name="task" value="<%= bp.getState() == 1 ? "Enabled" : "Disabled" %>"><%= bp.getState() == 1 ? "Enable" : "Disable" %></button>
<button name="task" value="delete">Delete</button>
add devices <input name="devices"> <select name="deviceType"><option value="10">interfaces</option><option value="11">IP groups</option></select>
<button name="task" value="addDevices">Add</button></form></td></tr>
<% } %>
</table>
</body></html>
