<%@ include file="/WEB-INF/settings.jspf" %>
<%@ include file="/WEB-INF/reports.jspf" %>
<%@ page import="com.adventnet.netflow.schedule.SchHandler" %>
<%-- The top conversations of an interface (iI) over the period, IN (app ConversationIN, the default) or OUT
     (ConversationOUT; ConvNetworkIN/OUT for networks), "rows" of them, as a table and a pie of their
     traffic. Leaves the values under "sessHash1" for the PDF and CSV exports. --%>
<% String iI = p(request, "iI");
   String app = p(request, "app") == null ? "ConversationIN" : p(request, "app");
   boolean isNetwork = app.startsWith("ConvNetwork");
   int rows = i(request, "rows", 10);
   Vector header = rBean.getHeaderDetails(iI);
   String rName = header.isEmpty() ? "" : String.valueOf(header.get(0));
   String iName = header.isEmpty() ? "" : String.valueOf(header.get(1));
   long[] window = window(request, tz);
   Hashtable resHash = rBean.getConversation(app, null, window[0], window[1], iI, "ipaddress", rName + "[" + iName + "]", session, rows, "",
           false, 1, false, isNetwork, false, false, 0, 0, false, false, tz, "false");
   Vector resVec = (Vector) resHash.get("resultVector");
   String tblN = (String) resHash.get("tableName");
   Vector pieRows = new Vector();
   float total = 0;
   for (int r = 0; r < resVec.size(); r++) {
       Vector row = (Vector) resVec.get(r);
       Vector slice = new Vector();
       slice.add(row.get(5));
       slice.add(row.get(0) + " - " + row.get(1));
       pieRows.add(slice);
       total += Float.parseFloat(String.valueOf(row.get(5)));
   }
   String dataKey = iI + app;
   rBean.generatePieChartHandler(pieRows, dataKey, iName, session, app);
   Vector csvDataVect = new Vector();
   Vector heading = new Vector();
   heading.add(bundle.getString(app));
   csvDataVect.add(heading);

   Hashtable sessionHash = new Hashtable();
   sessionHash.put("TimeZone", tz);
   sessionHash.put("rName", rName);
   sessionHash.put("iName", iName);
   sessionHash.put("entity1", rName + " [" + iName + "]");
   sessionHash.put("sTime", display(window[0], tz));
   sessionHash.put("eTime", display(window[1], tz));
   sessionHash.put("timeFrame", timeFrame(request));
   sessionHash.put("isBuss", Boolean.FALSE);
   sessionHash.put("ipGroupName", "");
   sessionHash.put("ipgroup", "false");
   sessionHash.put("tableName", tblN);
   sessionHash.put("app", app);
   sessionHash.put("resultVector", resVec);
   sessionHash.put("grp", "");
   sessionHash.put("jbossHome", System.getProperty("server.home"));
   sessionHash.put("type", "Conversation Report");
   sessionHash.put("topHeadings", bundle.getString("ConvReport"));
   sessionHash.put("showHideData", "true");
   sessionHash.put("showtype", "");
   sessionHash.put("sThour", "0");
   sessionHash.put("eThour", "0");
   sessionHash.put("csvDataVect", new SchHandler().getConvCsvDataVect(resVec, tblN, app, csvDataVect));
   session.setAttribute("sessHash1", sessionHash); %>
<html><body>
<h3><%= h(bundle.getString(app)) %>: <%= h(rName) %> / <%= h(iName) %></h3>
<p><%= h(sessionHash.get("sTime")) %> - <%= h(sessionHash.get("eTime")) %></p>
<img id="pie" src="../servlet/GeneratePieServlet?pieDataKey=<%= h(dataKey) %>&pieTitle=<%= h(iName) %>&graphSize=2&ipID=false">
<table id="conversations" border="1">
<tr><th><%= h(bundle.getString("Source")) %></th><th><%= h(bundle.getString("Destination")) %></th><th><%= h(bundle.getString("Application")) %></th><th><%= h(bundle.getString("Port")) %></th><th><%= h(bundle.getString("Protocol")) %></th><th><%= h(bundle.getString("Traffic")) %> (<%= h(util.getKiloMegaBytes(total)) %>)</th></tr>
<% for (int r = 0; r < resVec.size(); r++) {
       Vector row = (Vector) resVec.get(r);
       // the port and protocol as the PDF shows them: COLF, or COLF - COLG where they differ, "*" for none; COLE's protocol name
       String port = (String) row.get(6), endPort = (String) row.get(7);
       port = port == null || endPort == null || port.equals("-1") || endPort.equals("-1") ? "*" : port.equals(endPort) ? port : port + " - " + endPort; %>
<tr><td><%= h(row.get(0)) %></td><td><%= h(row.get(1)) %></td><td><%= h(row.get(2)) %></td><td><%= h(port) %></td><td><%= h(util.getProtNameFromProtID(Integer.parseInt((String) row.get(4)))) %></td><td><%= h(util.getKiloMegaBytes(Float.parseFloat(String.valueOf(row.get(5))))) %></td></tr>
<% } %>
</table>
<p><a href="../servlet/TPDFServlet?pdf=true">PDF</a> <a href="../servlet/CSVServlet?fname=<%= h(app) %>">CSV</a></p>
</body></html>
