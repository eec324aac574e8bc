<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.admin.RunTime, com.adventnet.netflow.utils.DBQueryUtil" %>
<%-- Runtime settings through RunTime: the SNMP trap server, DNS resolution, the proxy, the RADIUS server, device
     locations on the map and the high-performance (Vectorwise) database connection. --%>
<% RunTime rt = new RunTime();
   String message = null;
   String task = request.getParameter("task");
   if (posted && task != null) {
       if (task.equals("snmp")) {
           Hashtable values = new Hashtable();
           values.put("SNMPServer", request.getParameter("SNMPServer"));
           values.put("SNMPPort", request.getParameter("SNMPPort"));
           values.put("SNMPComm", request.getParameter("SNMPComm"));
           rt.getSNMPInfo();
           message = rt.updateRunTime(values, "snmp");
       } else if (task.equals("dns")) {
           Vector v = new Vector();
           v.add(request.getParameter("dnsMapSize"));
           v.add(request.getParameter("autoDns"));
           message = rt.updateDNSSettings(v) ? "edituser.ChangesUpdated" : "CouldnotUpdate";
       } else if (task.equals("proxy")) {
           Hashtable values = new Hashtable();
           for (String f : new String[] {"proxyServ", "proxyPort", "proxyUserName", "proxyPass"}) {
               values.put(f, request.getParameter(f) == null ? "" : request.getParameter(f));
           }
           message = rt.updateProxy(values, "proxy");
       } else if (task.equals("radius")) {
           Properties props = new Properties();
           for (String f : new String[] {"rServer", "rPort", "auth_type", "rSecret", "rRetry"}) {
               props.setProperty(f, request.getParameter(f) == null ? "" : request.getParameter(f));
           }
           try {
               rt.updateRadiusServerSettings(props);
               message = "edituser.ChangesUpdated";
           } catch (Exception e) {
               message = "CouldnotUpdate";
           }
       } else if (task.equals("map")) {
           Hashtable values = new Hashtable();
           for (String f : new String[] {"ROUTER_ID", "LOCATION", "XCOORDINATE", "YCOORDINATE"}) {
               values.put(f, request.getParameter(f));
           }
           rt.updateGmapLocations(values, rt.getMarkerInfo(Integer.parseInt(request.getParameter("ROUTER_ID"))).isEmpty() ? "new" : "modify");
           message = "edituser.ChangesUpdated";
       } else if (task.equals("vw")) {
           message = rt.testJDBCConnection(p(request, "vwHost"), request.getParameter("vwPort"), request.getParameter("vwUser"), request.getParameter("vwPwd"))
                   ? "Connection succeeded" : "Connection failed";
       }
   }
   LinkedList dnsParams = new LinkedList();
   dnsParams.add("DNS_MAP_SIZE");
   String dnsMapSize = DBQueryUtil.getInstance().executeQueryForSingleValue("select PARAMVALUE from System_Properties where PARAMETER = ?", dnsParams);
   dnsParams.set(0, "AUTO_DNS");
   String autoDns = DBQueryUtil.getInstance().executeQueryForSingleValue("select PARAMVALUE from System_Properties where PARAMETER = ?", dnsParams);
   Vector radius = null;
   try {
       radius = rt.getRadiusSettings();
   } catch (Exception e) {
       radius = new Vector();
   } %>
<html><body>
<h3>Runtime settings</h3>
<% if (message != null) { %><p id="message"><%= h(t(message)) %></p><% } %>
<form method="post"><input type="hidden" name="task" value="snmp">
<p>SNMP trap server <input name="SNMPServer"> port <input name="SNMPPort" value="162"> community <input name="SNMPComm" value="public"> <input type="submit" value="Save"></p></form>
<form method="post"><input type="hidden" name="task" value="dns">
<p>DNS names kept <input name="dnsMapSize" value="10000"> resolve automatically (0 yes, 1 no) <input name="autoDns" value="0"> <input type="submit" value="Save"></p></form>
<form method="post"><input type="hidden" name="task" value="proxy">
<p>Proxy server <input name="proxyServ"> port <input name="proxyPort"> user <input name="proxyUserName"> password <input type="password" name="proxyPass"> <input type="submit" value="Save"></p></form>
<form method="post"><input type="hidden" name="task" value="radius">
<p>RADIUS server <input name="rServer"> port <input name="rPort" value="1812"> protocol <select name="auth_type"><option>PAP</option><option>CHAP</option></select> secret <input type="password" name="rSecret"> retries <input name="rRetry" value="3"> <input type="submit" value="Save"></p></form>
<form method="post"><input type="hidden" name="task" value="map">
<p>Device <input name="ROUTER_ID"> location <input name="LOCATION"> x <input name="XCOORDINATE"> y <input name="YCOORDINATE"> <input type="submit" value="Save"></p></form>
<form method="post"><input type="hidden" name="task" value="vw">
<p>High-performance database host <input name="vwHost"> port <input name="vwPort"> user <input name="vwUser"> password <input type="password" name="vwPwd"> <input type="submit" value="Test connection"></p></form>
<h4>Stored</h4>
<p id="snmp">SNMP: <%= h(rt.getSNMPInfo()) %></p>
<p id="dns">DNS: names kept <%= h(dnsMapSize) %>, automatic <%= h(autoDns) %></p>
<p id="proxy">Proxy: <%= h(rt.getProxySettings().size() > 0 ? rt.getProxySettings().get(0) : "none") %></p>
<p id="radius">RADIUS: <%= h(radius.size() > 1 ? radius.get(0) + ":" + radius.get(1) : "none") %></p>
<p id="map">Map: <%= h(rt.getGmapStat()) %></p>
</body></html>
