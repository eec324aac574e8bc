<%@ include file="/WEB-INF/settings.jspf" %>
<%@ include file="/WEB-INF/reports.jspf" %>
<%@ page import="com.adventnet.netflow.schedule.SchHandler" %>
<%-- The top-N report of an interface (iI) over the period: applications by default, or what "app" names
     (ApplicationIN/OUT, SourceIN/OUT, DestinationIN/OUT, SrcNetworkIN/OUT, DstNetworkIN/OUT), "rows" of them,
     as a table and a pie (GeneratePieServlet, data key iI + app). Leaves the values under "sessHash1" for
     the PDF and CSV exports. --%>
<% String iI = p(request, "iI");
   String app = p(request, "app") == null ? "ApplicationIN" : p(request, "app");
   int rows = i(request, "rows", 10);
   Vector header = rBean.getHeaderDetails(iI);
   String rName = header.isEmpty() ? "" : String.valueOf(header.get(0));
   String iName = header.isEmpty() ? "" : String.valueOf(header.get(1));
   long[] window = window(request, tz);
   Vector resVect = new Vector();
   float tT = rBean.getTopTenResult(app, window[0], window[1], iI, resVect, rows, "ipaddress", true, false, 1, false, null, false, false,
           false, 0, 0, false, false, false, tz, "false");
   if (tT == 0) {
       tT = util.getSubTotal(resVect, 0);
   }
   String dataKey = iI + app;
   rBean.generatePieChartHandler(resVect, dataKey, iName, session, app);

   Hashtable sessionHash = new Hashtable();
   sessionHash.put("TimeZone", tz);
   sessionHash.put("resultVector", resVect);
   sessionHash.put("app", app);
   sessionHash.put("tT", Float.valueOf(tT));
   sessionHash.put("csvDataVect", new SchHandler().getAppCsvDataVect(resVect, tT, app, new Vector()));
   sessionHash.put("rName", rName);
   sessionHash.put("iName", iName);
   sessionHash.put("entity1", rName + " [" + iName + "]");
   sessionHash.put("sTime", display(window[0], tz));
   sessionHash.put("eTime", display(window[1], tz));
   sessionHash.put("timeFrame", timeFrame(request));
   sessionHash.put("sThour", "0");
   sessionHash.put("eThour", "0");
   sessionHash.put("isBuss", Boolean.FALSE);
   sessionHash.put("ipGroupName", "");
   sessionHash.put("ipgroup", "false");
   sessionHash.put("grp", "");
   sessionHash.put("jbossHome", System.getProperty("server.home"));
   sessionHash.put("type", "Application Report");
   sessionHash.put("topHeadings", bundle.getString("ApplicationReport"));
   sessionHash.put("showtype", "");
   session.setAttribute("sessHash1", sessionHash); %>
<html><body>
<h3><%= h(bundle.getString(app)) %>: <%= h(rName) %> / <%= h(iName) %></h3>
<p><%= h(sessionHash.get("sTime")) %> - <%= h(sessionHash.get("eTime")) %></p>
<img id="pie" src="../servlet/GeneratePieServlet?pieDataKey=<%= h(dataKey) %>&pieTitle=<%= h(iName) %>&graphSize=2&ipID=false">
<table id="top" border="1">
<tr><th><%= h(bundle.getString(app)) %></th><th><%= h(bundle.getString("Traffic")) %> (<%= h(util.getKiloMegaBytes(tT)) %>)</th><th><%= h(bundle.getString("Percentageoftotaltraffic")) %></th></tr>
<% for (int r = 0; r < resVect.size(); r++) {
       Vector row = (Vector) resVect.get(r);
       float traffic = Float.parseFloat(String.valueOf(row.get(0))); %>
<tr><td><%= h(row.get(1)) %></td><td><%= h(util.getKiloMegaBytes(traffic)) %></td><td><%= Math.round(traffic * 100 / tT) %>%</td></tr>
<% } %>
</table>
<p><a href="../servlet/TPDFServlet?pdf=true">PDF</a> <a href="../servlet/CSVServlet?fname=<%= h(app) %>">CSV</a></p>
</body></html>
