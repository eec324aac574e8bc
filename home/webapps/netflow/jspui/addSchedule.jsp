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
       bean.setReportConstant(i(request, "reportConstant", 0));
       bean.setStartTime(p(request, "startTime"));
       bean.setEndTime(p(request, "endTime"));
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
<p>Report <input name="reportType" value="traffic"> of <select name="scheduleSrc"><option value="interface">interfaces</option><option value="ipgroup">IP groups</option></select>
 devices (ids, comma separated) <input name="devices"></p>
<p>Run <select name="reportSchedule"><option>daily</option><option>weekly</option><option>monthly</option><option>once</option></select>
 at <input name="hour" value="8">:<input name="minute" value="0"> (weekly: day <input name="repDay">, monthly or once: date yyyy-mm-dd <input name="repDate">)
 <label><input type="checkbox" name="weekday">weekdays only</label></p>
<p>Report period <input name="reportConstant" value="0"> from <input name="startTime"> to <input name="endTime"></p>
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
