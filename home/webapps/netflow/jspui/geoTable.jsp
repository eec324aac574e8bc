<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.beans.LoadTable, com.adventnet.netflow.utils.DBQueryUtil, com.adventnet.netflow.utils.IPRange" %>
<%-- The geo location table CountryCodeOnly: loaded from the CountryCodeOnly file in server.home (action
     loadTable) or brought up to the latest published version (action updateTable) by LoadTable; an address
     looked up in the stored table. LoadTable answers 0 loaded, 1 no file, 2 load failed, 3 already up to date. --%>
<% String result = null;
   if (posted && request.getParameter("action") != null) {
       result = LoadTable.getInstance().execute(request);
   }
   String rows = LoadTable.isTablePopulated ? DBQueryUtil.getInstance().executeQueryForSingleValue("select count(*) from CountryCodeOnly", null) : "0";
   String country = null;
   if (p(request, "address") != null && LoadTable.isTablePopulated) {
       LinkedList address = new LinkedList();
       address.add(Long.valueOf(IPRange.getAddrLong(p(request, "address"))));
       country = DBQueryUtil.getInstance().executeQueryForSingleValue("select country_name from CountryCodeOnly where ? between ip_from and ip_to", address);
   } %>
<html><body>
<h3>Geo location table</h3>
<% if (result != null) { %><p id="result">Result <%= h(result) %></p><% } %>
<form method="post"><button name="action" value="loadTable">Load</button> <button name="action" value="updateTable">Update to the latest version</button></form>
<form method="get"><p>Country of address <input name="address"> <input type="submit" value="Look up"></p></form>
<p id="rows">Rows: <%= h(rows) %></p>
<% if (country != null) { %><p id="country"><%= h(p(request, "address")) %>: <%= h(country) %></p><% } %>
</body></html>
