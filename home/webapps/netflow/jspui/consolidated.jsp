<%@ include file="/WEB-INF/settings.jspf" %>
<%@ include file="/WEB-INF/reports.jspf" %>
<%-- The consolidated report of an interface (iI) over the period: its traffic graph and figures and its top
     applications, sources and destinations IN and OUT, with the application pies. Leaves the values under
     "sessHash" (the consolidated PDF, CReportPDFServlet, with the html/<locale>_conReport.xml template) and
     "sessHash1" (CSV). --%>
<% String iI = p(request, "iI");
   String graphOption = p(request, "graphOption") == null ? "volume" : p(request, "graphOption");
   Vector header = rBean.getHeaderDetails(iI);
   String rName = header.isEmpty() ? "" : String.valueOf(header.get(0));
   String iName = header.isEmpty() ? "" : String.valueOf(header.get(1));
   long speed = NetFlowUtil.getInstance().getInterfaceSpeedDB(Integer.valueOf(iI));
   long[] window = window(request, tz);
   Hashtable ht = rBean.getGraphPageResults(window[0], window[1], iI, session, graphOption, speed, "0", "0", false, 0, 0, false, tz);
   boolean tenMin = !"1Min".equalsIgnoreCase((String) ht.get("datapoints")) && !"5Min".equalsIgnoreCase((String) ht.get("datapoints"))
           && !"15Min".equalsIgnoreCase((String) ht.get("datapoints"));
   String[] nfth = percentiles(ht, graphOption);
   float trafficIN = ((Double) ht.get("TrafficINDoubleTotal")).floatValue();
   float trafficOUT = ((Double) ht.get("TrafficOUTDoubleTotal")).floatValue();
   String speedValue = util.getKiloMegaBytesPS((double) speed);

   Hashtable sessionHash = new Hashtable();
   sessionHash.put("rName", rName);
   sessionHash.put("iName", iName);
   sessionHash.put("entity1", rName + " [" + iName + "]");
   sessionHash.put("TimeZone", tz);
   sessionHash.put("sTime", display(window[0], tz));
   sessionHash.put("eTime", display(window[1], tz));
   sessionHash.put("timeFrame", timeFrame(request));
   sessionHash.put("trGraph", ht.get("fileLoc"));
   sessionHash.put("graphOption", graphOption);
   sessionHash.put("jbossHome", System.getProperty("server.home"));
   sessionHash.put("trafficIN", Float.valueOf(trafficIN));
   sessionHash.put("trafficOUT", Float.valueOf(trafficOUT));
   sessionHash.put("inMin", ht.get(tenMin ? "TrafficINTableMin" : "TrafficINMin"));
   sessionHash.put("inMax", ht.get(tenMin ? "TrafficINTablePeak" : "TrafficINPeak"));
   sessionHash.put("inAvg", ht.get("TrafficINAvg"));
   sessionHash.put("outMin", ht.get(tenMin ? "TrafficOUTTableMin" : "TrafficOUTMin"));
   sessionHash.put("outMax", ht.get(tenMin ? "TrafficOUTTablePeak" : "TrafficOUTPeak"));
   sessionHash.put("outAvg", ht.get("TrafficOUTAvg"));
   sessionHash.put("inNFth", nfth[0]);
   sessionHash.put("outNFth", nfth[1]);
   sessionHash.put("sDeviationIn", nfth[2]);
   sessionHash.put("sDeviationOut", nfth[3]);
   sessionHash.put("heading", "Consolidated Report");
   sessionHash.put("speedValue", speedValue);
   sessionHash.put("outSpeedValue", speedValue);
   sessionHash.put("ipgroup", "false");
   sessionHash.put("isBuss", Boolean.FALSE);
   String[] queryParam = {"ApplicationIN", "ApplicationOUT", "SourceIN", "SourceOUT", "DestinationIN", "DestinationOUT"};
   for (int j = 0; j < queryParam.length; j++) {
       Vector topTenVect = new Vector();
       rBean.getTopTenResult(queryParam[j], window[0], window[1], iI, topTenVect, 10, "ipaddress", false, false, 1, false, null, false, false,
               false, 0, 0, false, false, false, tz, "false");
       float grandTotal = queryParam[j].endsWith("IN") ? trafficIN : trafficOUT;
       float subTotal = util.getSubTotal(topTenVect, 0);
       if (grandTotal - subTotal > 0 && !topTenVect.isEmpty()) {
           Vector others = new Vector();
           others.add(String.valueOf(grandTotal - subTotal));
           others.add("Others");
           others.add("Others");
           others.add("Others");
           topTenVect.add(others);
       } else if (grandTotal < subTotal) {
           grandTotal = subTotal;
       }
       if (queryParam[j].startsWith("Application")) {
           sessionHash.put(queryParam[j].endsWith("IN") ? "pieAppIN" : "pieAppOUT",
                   rBean.generatePieChartHandler(topTenVect, iI + queryParam[j], bundle.getString(queryParam[j]), session, queryParam[j]));
       }
       sessionHash.put(queryParam[j], topTenVect);
       sessionHash.put(queryParam[j] + "totalTraffic", Float.valueOf(grandTotal));
   }
   session.setAttribute("sessHash", sessionHash);
   Hashtable csvHash = new Hashtable(sessionHash);
   csvHash.put("type", "Consolidated Report");
   csvHash.put("topHeadings", bundle.getString("ConsolidatedReport"));
   session.setAttribute("sessHash1", csvHash); %>
<html><body>
<h3><%= h(bundle.getString("ConsolidatedReport")) %>: <%= h(rName) %> / <%= h(iName) %></h3>
<p><%= h(sessionHash.get("sTime")) %> - <%= h(sessionHash.get("eTime")) %></p>
<img id="graph" src="../servlet/DisplayChart?filename=<%= h(ht.get("fileLoc")) %>">
<table id="traffic" border="1">
<tr><th></th><th>Total</th><th>Max</th><th>Min</th><th>Avg</th><th>95th</th></tr>
<tr id="in"><td>IN</td><td><%= h(util.getKiloMegaBytes(trafficIN)) %></td><td><%= h(sessionHash.get("inMax")) %></td><td><%= h(sessionHash.get("inMin")) %></td><td><%= h(sessionHash.get("inAvg")) %></td><td><%= h(nfth[0]) %></td></tr>
<tr id="out"><td>OUT</td><td><%= h(util.getKiloMegaBytes(trafficOUT)) %></td><td><%= h(sessionHash.get("outMax")) %></td><td><%= h(sessionHash.get("outMin")) %></td><td><%= h(sessionHash.get("outAvg")) %></td><td><%= h(nfth[1]) %></td></tr>
</table>
<% for (int j = 0; j < queryParam.length; j++) {
       Vector rows = (Vector) sessionHash.get(queryParam[j]);
       float total = ((Float) sessionHash.get(queryParam[j] + "totalTraffic")).floatValue(); %>
<h4><%= h(bundle.getString(queryParam[j])) %></h4>
<% if (queryParam[j].startsWith("Application")) { %><img src="../servlet/DisplayChart?filename=<%= h(sessionHash.get(queryParam[j].endsWith("IN") ? "pieAppIN" : "pieAppOUT")) %>"><% } %>
<table id="<%= queryParam[j] %>" border="1">
<% for (int r = 0; r < rows.size(); r++) {
       Vector row = (Vector) rows.get(r);
       float traffic = Float.parseFloat(String.valueOf(row.get(0))); %>
<tr><td><%= h(row.get(1)) %></td><td><%= h(util.getKiloMegaBytes(traffic)) %></td><td><%= total == 0 ? 0 : Math.round(traffic * 100 / total) %>%</td></tr>
<% } %>
</table>
<% } %>
<p><a href="../servlet/CReportPDFServlet?pdf=true">PDF</a> <a href="../servlet/CSVServlet?fname=Consolidated">CSV</a></p>
</body></html>
