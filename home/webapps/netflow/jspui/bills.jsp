<%@ include file="/WEB-INF/settings.jspf" %>
<%@ include file="/WEB-INF/reports.jspf" %>
<%@ page import="com.adventnet.netflow.billing.*" %>
<%-- Generated bills: the bills of the plans over the period (3months, 6months or 12months; BillPlanConfig.
     getMetaTableInfoforDevices), and of the bill chosen (tableName) its plan, device, percentile, cost and the
     graph of its samples (BillingUtil.getBillingGraph). Leaves the plans and the bills under "bDetailsHash"
     ("bpHash", "bDetailsMap") for the bill's PDF (BillingPDFServlet). --%>
<% BillPlanConfig conf = new BillPlanConfig();
   BillingUtil billUtil = BillingUtil.getInstance();
   LinkedHashMap bpHash = conf.getBillPlanList(-1);
   HashMap bDetailsMap = conf.getMetaTableInfoforDevices(-1, p(request, "period") == null ? "12months" : p(request, "period"));
   Hashtable bDetailsHash = new Hashtable();
   bDetailsHash.put("bpHash", bpHash);
   bDetailsHash.put("bDetailsMap", bDetailsMap);
   session.setAttribute("bDetailsHash", bDetailsHash);
   Hashtable names = billUtil.updateBussGrpnames();
   names.putAll(billUtil.updateIpGrpnames());
   names.putAll(billUtil.updateInterfacenames());
   String tableName = p(request, "tableName");
   BillDetailsBean bill = tableName == null ? null : (BillDetailsBean) bDetailsMap.get(tableName); %>
<html><body>
<h3>Generated bills</h3>
<table id="bills" border="1">
<tr><th>Plan</th><th>Device</th><th>From</th><th>To</th><th>95th percentile</th><th>Cost</th></tr>
<% for (Object o : bDetailsMap.values()) {
       BillDetailsBean b = (BillDetailsBean) o;
       BillPlanBean plan = (BillPlanBean) bpHash.get(b.getplanID()); %>
<tr><td><a href="bills.jsp?tableName=<%= h(b.getTableName()) %>"><%= h(plan == null ? "" : plan.getplanName()) %></a></td><td><%= h(names.get(b.getdevID())) %></td>
<td><%= h(display(b.getStartIndex(), tz)) %></td><td><%= h(display(b.getEndIndex(), tz)) %></td>
<td><%= h(util.getKiloMegaBytesPS(b.getactPer95th())) %></td><td><%= h(plan == null ? "" : plan.getcostUnit()) %> <%= String.format("%.2f", b.gettotCost()) %></td></tr>
<% } %>
</table>
<% if (bill != null) {
       String devName = String.valueOf(names.get(bill.getdevID()));
       String image = (String) billUtil.getBillingGraph(tableName, session, bill.getStartIndex(), bill.getEndIndex(), bill.getactPer95th(), "speed", tz).get("imgloc"); %>
<h4 id="bill"><%= h(((BillPlanBean) bpHash.get(bill.getplanID())).getplanName()) %>: <%= h(devName) %>,
 95th percentile <%= h(util.getKiloMegaBytesPS(bill.getactPer95th())) %>, cost <%= String.format("%.2f", bill.gettotCost()) %></h4>
<img id="graph" src="../servlet/DisplayChart?filename=<%= h(image) %>">
<p><a href="../servlet/BillingPDFServlet?pdf=true&amp;devName=<%= h(java.net.URLEncoder.encode(devName, "UTF-8")) %>&amp;tableName=<%= h(tableName) %>&amp;imageName=<%= h(image) %>">PDF</a></p>
<% } %>
</body></html>
