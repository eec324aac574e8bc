<%@ include file="/WEB-INF/settings.jspf" %>
<%@ include file="/WEB-INF/reports.jspf" %>
<%@ page import="java.io.*, com.adventnet.netflow.utils.RouterInterfaceBean, com.adventnet.netflow.utils.InterfaceBean" %>
<%-- The network snapshot over the period: the top devices by traffic IN (their share as a pie, their
     traffic over time as a stacked graph) and the top interfaces by traffic, with their IN and OUT
     traffic. --%>
<% long[] window = window(request, tz);
   int[][] cols = {{252, 180, 36}, {68, 124, 28}, {180, 228, 100}, {220, 244, 188}, {252, 252, 56}, {175, 233, 255}};
   StringWriter imageMap = new StringWriter();
   PrintWriter pw = new PrintWriter(imageMap);
   Hashtable result = new NetworkSnapshot().deviceTraffic(session, pw, window[0], window[1], cols, true, null, 250, 600, "");
   Vector devices = result.get("pievector") == null ? new Vector() : (Vector) result.get("pievector");
   Hashtable routers = (Hashtable) result.get("routerHash");
   if (result.get("deviceTraff") != null) {
       rBean.pieNetworkChart(result, session, pw, devices, (Hashtable) result.get("deviceTraff"), cols);
   }
   Vector interfaces = result.get("interfacetraff") == null ? new Vector() : (Vector) result.get("interfacetraff");
   Hashtable inTraffic = (Hashtable) result.get("interfaceINHash");
   Hashtable outTraffic = (Hashtable) result.get("interfaceOUTHash");
   Hashtable interfaceBeans = (Hashtable) result.get("interfaceHash"); %>
<html><body>
<h3><%= h(bundle.getString("Networksnapshot.msg1")) %></h3>
<p><%= h(display(window[0], tz)) %> - <%= h(display(window[1], tz)) %></p>
<% if (result.get("pieGraphName") != null) { %><img id="pie" src="../servlet/DisplayChart?filename=<%= h(result.get("pieGraphName")) %>"><% } %>
<% if (result.get("XYGraphName") != null) { %><img id="graph" src="../servlet/DisplayChart?filename=<%= h(result.get("XYGraphName")) %>"><% } %>
<h4><%= h(bundle.getString("Networksnapshot.msg2")) %></h4>
<table id="devices" border="1">
<tr><th><%= h(bundle.getString("RouterName")) %></th><th><%= h(bundle.getString("TrafficIN")) %></th></tr>
<% for (int r = 0; r < devices.size(); r++) {
       RouterInterfaceBean router = (RouterInterfaceBean) routers.get(devices.get(r)); %>
<tr><td><%= h(router == null ? devices.get(r) : router.getRouterBean().getRouterDisp()) %></td><td><%= h(util.getKiloMegaBytes(((Double) result.get(devices.get(r))).doubleValue() / 8)) %></td></tr>
<% } %>
</table>
<table id="interfaces" border="1">
<tr><th><%= h(bundle.getString("InterfaceName")) %></th><th><%= h(bundle.getString("TrafficIN")) %></th><th><%= h(bundle.getString("TrafficOUT")) %></th></tr>
<% for (int r = 0; r < interfaces.size(); r++) {
       Object id = interfaces.get(r);
       Object bean = interfaceBeans == null ? null : interfaceBeans.get(id);
       Double inBits = inTraffic == null ? null : (Double) inTraffic.get(id);
       Double outBits = outTraffic == null ? null : (Double) outTraffic.get(id); %>
<tr><td><a href="traffic.jsp?iI=<%= h(id) %>"><%= h(bean instanceof InterfaceBean ? ((InterfaceBean) bean).getIntefaceDisp() : id) %></a></td><td><%= h(util.getKiloMegaBytes(inBits == null ? 0 : inBits.doubleValue() / 8)) %></td><td><%= h(util.getKiloMegaBytes(outBits == null ? 0 : outBits.doubleValue() / 8)) %></td></tr>
<% } %>
</table>
</body></html>
