<%@ include file="/WEB-INF/settings.jspf" %>
<html><body>
<h3>Settings</h3>
<ul>
<li><a href="addFlowThreshold.jsp">Alert profiles</a></li>
<li><a href="addUser.jsp">Users</a>, <a href="addGroup.jsp">device groups</a></li>
<li><a href="addAppGroup.jsp">Application groups</a>, <a href="addDscpGroup.jsp">DSCP groups</a>, <a href="addIPGroup.jsp">IP groups</a></li>
<li><a href="addSchedule.jsp">Report schedules</a></li>
<li><a href="addBillPlan.jsp">Bill plans</a></li>
<li><a href="runTimeSettings.jsp">Runtime settings</a> (SNMP, DNS, proxy, RADIUS, map, high-performance database)</li>
<li><a href="geoTable.jsp">Geo location table</a></li>
<li><a href="addMailSettings.jsp">Mail server</a></li>
</ul>
<p>Signed in as <%= h(request.getRemoteUser()) %>. <a href="../Logout.jsp">Sign out</a></p>
</body></html>
