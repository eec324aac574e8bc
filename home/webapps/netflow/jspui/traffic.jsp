<%@ include file="/WEB-INF/settings.jspf" %>
<%@ include file="/WEB-INF/reports.jspf" %>
<%-- The traffic report of an interface (iI): its IN and OUT traffic over the period (a named one, "period", or
     startTime and endTime in ms or "yyyy-MM-dd HH:mm") as a graph and a table, in volume, speed or percentage
     (graphOption). Leaves the values in the session under "sessHash1" for the PDF and CSV exports. --%>
<% String iI = p(request, "iI");
   String graphOption = p(request, "graphOption") == null ? "volume" : p(request, "graphOption");
   Vector header = rBean.getHeaderDetails(iI);
   String rName = header.isEmpty() ? "" : String.valueOf(header.get(0));
   String iName = header.isEmpty() ? "" : String.valueOf(header.get(1));
   long speed = NetFlowUtil.getInstance().getInterfaceSpeedDB(Integer.valueOf(iI));
   long[] window = window(request, tz);
   Hashtable ht = rBean.getGraphPageResults(window[0], window[1], iI, session, graphOption, speed, "0", "0", false, 0, 0, false, tz);

   Hashtable sessionHash = new Hashtable();
   sessionHash.put("TimeZone", tz);
   sessionHash.put("routerName", rName);
   sessionHash.put("interfaceName", iName);
   sessionHash.put("rName", rName);
   sessionHash.put("iName", iName);
   sessionHash.put("entity1", rName + " [" + iName + "]");
   sessionHash.put("totalIn", ht.get("TrafficINTotal"));
   sessionHash.put("peakIn", ht.get("TrafficINPeak"));
   sessionHash.put("minIn", ht.get("TrafficINMin"));
   sessionHash.put("averageIn", ht.get("TrafficINAvg"));
   sessionHash.put("totalOut", ht.get("TrafficOUTTotal"));
   sessionHash.put("peakOut", ht.get("TrafficOUTPeak"));
   sessionHash.put("minOut", ht.get("TrafficOUTMin"));
   sessionHash.put("averageOut", ht.get("TrafficOUTAvg"));
   String[] nfth = percentiles(ht, graphOption);
   sessionHash.put("in95th", nfth[0]);
   sessionHash.put("out95th", nfth[1]);
   sessionHash.put("sDeviationIn", nfth[2]);
   sessionHash.put("sDeviationOut", nfth[3]);
   sessionHash.put("sTime", display(window[0], tz));
   sessionHash.put("eTime", display(window[1], tz));
   sessionHash.put("timeFrame", timeFrame(request));
   sessionHash.put("sTimefull", Long.valueOf(window[0]));
   sessionHash.put("eTimefull", Long.valueOf(window[1]));
   sessionHash.put("isBuss", Boolean.FALSE);
   sessionHash.put("sThour", "0");
   sessionHash.put("eThour", "0");
   sessionHash.put("speed", Long.valueOf(speed));
   sessionHash.put("iIndex", iI);
   sessionHash.put("jbossHome", System.getProperty("server.home"));
   sessionHash.put("graphOption", graphOption);
   sessionHash.put("type", "Traffic Report");
   sessionHash.put("topHeadings", bundle.getString("TrafficReport"));
   sessionHash.put("tFlag", Boolean.FALSE);
   sessionHash.put("alert", "false");
   sessionHash.put("ipgroup", "false");
   sessionHash.put("ipGroupName", "");
   sessionHash.put("dialImagePath", "");
   sessionHash.put("chartImagePath", "");
   sessionHash.put("fileName", ht.get("fileLoc"));
   sessionHash.put("datapoints", ht.get("datapoints"));
   sessionHash.put("showHideData", "true");
   sessionHash.put("linkINHash", ht.get("TrafficINData"));
   sessionHash.put("linkOUTHash", ht.get("TrafficOUTData"));
   sessionHash.put("tabDivValue", ht.get("tableDivValue"));
   sessionHash.put("tabDivValueOut", graphOption.equalsIgnoreCase("percentage") && ht.containsKey("tableDivValueOut") ? ht.get("tableDivValueOut") : ht.get("tableDivValue"));
   sessionHash.put("showtype", "");
   if (!"1Min".equalsIgnoreCase((String) ht.get("datapoints"))) {
       sessionHash.put("TablepeakIn", ht.get("TrafficINTablePeak"));
       sessionHash.put("TableminIn", ht.get("TrafficINTableMin"));
       sessionHash.put("TablepeakOut", ht.get("TrafficOUTTablePeak"));
       sessionHash.put("TableminOut", ht.get("TrafficOUTTableMin"));
   }
   String speedValue = util.getKiloMegaBytesPS((double) speed);
   sessionHash.put("speedValue", speedValue);
   sessionHash.put("outSpeedValue", speedValue);
   sessionHash.put("app", "Traffic");
   session.setAttribute("sessHash1", sessionHash);
   session.setAttribute("repDetBean", rBean); %>
<html><body>
<h3><%= h(bundle.getString("TrafficReport")) %>: <%= h(rName) %> / <%= h(iName) %></h3>
<p><%= h(sessionHash.get("sTime")) %> - <%= h(sessionHash.get("eTime")) %></p>
<img id="graph" src="../servlet/DisplayChart?filename=<%= h(ht.get("fileLoc")) %>">
<table id="traffic" border="1">
<tr><th></th><th>Total</th><th>Peak</th><th>Min</th><th>Avg</th><th>95th</th></tr>
<tr id="in"><td>IN</td><td><%= h(ht.get("TrafficINTotal")) %></td><td><%= h(ht.get("TrafficINPeak")) %></td><td><%= h(ht.get("TrafficINMin")) %></td><td><%= h(ht.get("TrafficINAvg")) %></td><td><%= h(nfth[0]) %></td></tr>
<tr id="out"><td>OUT</td><td><%= h(ht.get("TrafficOUTTotal")) %></td><td><%= h(ht.get("TrafficOUTPeak")) %></td><td><%= h(ht.get("TrafficOUTMin")) %></td><td><%= h(ht.get("TrafficOUTAvg")) %></td><td><%= h(nfth[1]) %></td></tr>
</table>
<p><a href="../servlet/TPDFServlet?pdf=true">PDF</a> <a href="../servlet/CSVServlet?fname=Traffic">CSV</a></p>
</body></html>
