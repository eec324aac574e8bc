<%@ include file="/WEB-INF/settings.jspf" %>
<%@ include file="/WEB-INF/reports.jspf" %>
<%-- The comparison of interfaces (iI, ids comma separated) over the period: the IN and OUT traffic of each, in
     volume, speed or percentage (graphOption). Leaves them under "sessionHash", as the scheduled comparison
     report (SchHandler.getComp1Report) builds it, and the interfaces in ReportDetailsBean.devVect for the
     comparison PDF (ComparePdfServlet). --%>
<% String graphOption = p(request, "graphOption") == null ? "volume" : p(request, "graphOption");
   long[] window = window(request, tz);
   Vector devVect = new Vector(Arrays.asList(p(request, "iI").split("\\s*,\\s*")));
   Hashtable sessionHash = new Hashtable();
   sessionHash.put("dashBoard", "false");
   sessionHash.put("deviceVect", devVect);
   sessionHash.put("customDev", "true");
   sessionHash.put("reptype", "1");
   sessionHash.put("startingtime", display(window[0], tz));
   sessionHash.put("endingtime", display(window[1], tz));
   sessionHash.put("timeframe", timeFrame(request));
   sessionHash.put("TimeZone", tz);
   for (Object d : devVect) {
       String iI = (String) d;
       Vector header = rBean.getHeaderDetails(iI);
       long speed = NetFlowUtil.getInstance().getInterfaceSpeedDB(Integer.valueOf(iI));
       Hashtable ht = rBean.getGraphPageResults(window[0], window[1], iI, session, graphOption, speed, "0", "0", false, 0, 0, false, tz);
       ht.put("displayname", header.isEmpty() ? iI : header.get(0) + " [" + header.get(1) + "]");
       ht.put("graphOption", graphOption);
       ht.put("isBuss", Boolean.FALSE);
       ht.put("startingTime", sessionHash.get("startingtime"));
       ht.put("endingTime", sessionHash.get("endingtime"));
       ht.put("speed", Long.valueOf(speed));
       ht.put("tempSpeed", Long.valueOf(speed));
       ht.put("speedValue", util.getKiloMegaBytesPS((double) speed));
       ht.put("outSpeed", util.getKiloMegaBytesPS((double) speed));
       sessionHash.put(iI, ht);
   }
   ReportDetailsBean.devVect = devVect;
   session.setAttribute("sessionHash", sessionHash); %>
<html><body>
<h3><%= h(bundle.getString("pdf.CompareReport")) %></h3>
<p><%= h(sessionHash.get("startingtime")) %> - <%= h(sessionHash.get("endingtime")) %></p>
<table id="compare" border="1">
<tr><th></th><th>IN total</th><th>IN max</th><th>IN avg</th><th>OUT total</th><th>OUT max</th><th>OUT avg</th></tr>
<% for (Object d : devVect) { Hashtable ht = (Hashtable) sessionHash.get(d); %>
<tr><td><%= h(ht.get("displayname")) %></td><td><%= h(ht.get("TrafficINTotal")) %></td><td><%= h(ht.get("TrafficINPeak")) %></td><td><%= h(ht.get("TrafficINAvg")) %></td>
<td><%= h(ht.get("TrafficOUTTotal")) %></td><td><%= h(ht.get("TrafficOUTPeak")) %></td><td><%= h(ht.get("TrafficOUTAvg")) %></td></tr>
<% } %>
</table>
<p><a href="../servlet/ComparePdfServlet?pdf=true">PDF</a></p>
</body></html>
