<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.schedule.*" %>
<%-- Report schedules: a schedule saved by ScheduleUtil.execute (daily, weekly, monthly or once), enabled,
     disabled or deleted by ScheduleUtil, and the stored schedules (ScheduleConfig.getScheduleBeans). --%>
<% String message = null;
   ScheduleUtil util = new ScheduleUtil();
   String task = request.getParameter("task");
   if (posted && task != null) {
       long id = Long.parseLong(request.getParameter("scheduleID"));
       if (task.equals("Delete")) {
           util.deleteScheduler(id, false);
       } else {
           util.enableDisable(id, task);
       }
       message = "Schedule " + id + ": " + task;
   } else if (posted) {
       ScheduleBean bean = new ScheduleBean(p(request, "scheduleName"), request.getParameter("scheduleDesc"), request.getParameter("scheduleSrc"),
               request.getParameter("reportSchedule"), p(request, "emailId"));
       bean.setReportType(request.getParameter("reportType"));
       bean.setRepGenTime(i(request, "hour", 0), i(request, "minute", 0), 0, TimeZone.getDefault().getID());
       bean.setTimeZone(TimeZone.getDefault().getID());
       bean.setReportConstant(i(request, "reportConstant", ScheduleConstants.PREVIOUS_DAY));
       bean.setStartTime(p(request, "startTime") == null ? "0" : p(request, "startTime"));
       bean.setEndTime(p(request, "endTime") == null ? "0" : p(request, "endTime"));
       bean.setRepDay(p(request, "repDay"));
       bean.setRepDate(p(request, "repDate"));
       bean.setWeekday(request.getParameter("weekday") != null);
       Vector devices = new Vector();
       if (p(request, "devices") != null) {
           for (String d : p(request, "devices").split(",")) {
               devices.add(d.trim());
           }
       }
       bean.setSource(devices);
       util.execute(bean);
       message = "Schedule " + bean.getScheduleName() + " saved";
   }
   Vector schedules = new ScheduleConfig().getScheduleBeans(-1); %>
<html><body>
<h3>Report schedules</h3>
<% if (message != null) { %><p id="message"><%= h(message) %></p><% } %>
<form method="post">
<p>Name <input name="scheduleName"> description <input name="scheduleDesc"> mail to <input name="emailId"></p>
<p>Report <select name="reportType"><option value="traf">traffic</option><option value="appl">applications</option><option value="srce">sources</option>
<option value="dest">destinations</option><option value="conv">conversations</option><option value="cons">consolidated</option></select> of <select name="scheduleSrc"><option value="interface">interfaces</option><option value="ipgroup">IP groups</option></select>
 devices (ids, comma separated) <input name="devices"></p>
<p>Run <select name="reportSchedule"><option>daily</option><option>weekly</option><option>monthly</option><option>once</option></select>
 at <input name="hour" value="8">:<input name="minute" value="0"> (weekly: day <select name="repDay"><option value="1">Sunday</option><option value="2">Monday</option><option value="3">Tuesday</option>
<option value="4">Wednesday</option><option value="5">Thursday</option><option value="6">Friday</option><option value="7">Saturday</option></select>, monthly or once: date yyyy-mm-dd <input name="repDate">)
 <label><input type="checkbox" name="weekday">weekdays only</label></p>
<p>Report period <select name="reportConstant"><option value="1">previous day</option><option value="2">last 24 hours</option><option value="3">today</option>
<option value="4">last 6 hours</option><option value="5">last hour</option><option value="6">previous week</option><option value="7">last 7 days</option>
<option value="8">previous month</option><option value="9">last 30 days</option><option value="10">last quarter</option><option value="11">custom</option></select>
 hours from <input name="startTime" value="0"> to <input name="endTime" value="0"> (HHMM, 0 to 0 = all day; custom: yyyy-mm-dd hh:mm)</p>
<p><input type="submit" value="Save"></p>
</form>
<h4>Stored</h4>
<table id="schedules">
<% for (Object o : schedules) { ScheduleBean s = (ScheduleBean) o; %>
<tr><td><%= s.getScheduleID() %></td><td><%= h(s.getScheduleName()) %></td><td><%= h(s.getReportSchedule()) %></td><td><%= h(s.getReportType()) %></td>
<td><%= h(s.getSource()) %></td><td><%= s.getStatus() == 1 ? "disabled" : "enabled" %></td>
<td><form method="post"><input type="hidden" name="scheduleID" value="<%= s.getScheduleID() %>">
<button name="task" value="<%= s.getStatus() == 1 ? "Enable" : "Disable" %>"><%= s.getStatus() == 1 ? "Enable" : "Disable" %></button>
<button name="task" value="Delete">Delete</button></form></td></tr>
<% } %>
</table>
</body></html>
