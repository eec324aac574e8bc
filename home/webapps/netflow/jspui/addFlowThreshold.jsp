<%@ include file="/WEB-INF/settings.jspf" %>
<%@ page import="com.adventnet.netflow.alert.AlertConfiguration, com.adventnet.netflow.alert.AlertList, com.adventnet.netflow.alerting.*, com.adventnet.netflow.flow.util.AlertGroupManager" %>
<%-- Alert profiles: a profile with one threshold saved by AlertConfiguration.handleAlertProfileUpdate (task add),
     enabled, disabled or deleted by the same bean, and the stored profiles. Devices are interface ids (device
     type 10), IP group ids (11) or business view ids (12); severities 61 warning, 62 major, 63 critical;
     action 80 mails, 81 sends a trap. --%>
<% String message = null;
   AlertConfiguration conf = new AlertConfiguration();
   String task = request.getParameter("task");
   if (posted && "add".equals(task)) {
       Vector devices = new Vector();
       if (p(request, "devices") != null) {
           for (String d : p(request, "devices").split(",")) {
               devices.add(Integer.valueOf(d.trim()));
           }
       }
       int action = i(request, "action", 0);
       EmailNotify email = new EmailNotify(p(request, "emailAddress"));
       email.setEmailSubject(p(request, "emailSubject"));
       TrapNotify trap = new TrapNotify(p(request, "trapServer"), i(request, "trapPort", 162), p(request, "trapComm"));
       Vector thresholds = new Vector();
       thresholds.add(new ThresholdChecker(Float.parseFloat(request.getParameter("thresholdValue")), i(request, "count", 1), i(request, "timePeriod", 10),
               i(request, "severity", 63), 70, action, email, trap));
       AlertProfile profile = new AlertProfile(p(request, "profileName"), p(request, "profileDesc"), 0, i(request, "deviceType", 10), i(request, "trafficType", 0),
               i(request, "trafficParam", 0), devices, thresholds, new ArrayList(), new ArrayList(), new ArrayList(), 0, new ArrayList(), 0, 0,
               TimeZone.getDefault().getID(), false);
       message = conf.handleAlertProfileUpdate(profile, "add", null) ? "Alert profile " + profile.getProfileName() + " saved" : "Alert profile not saved";
   } else if (posted && task != null) {
       int id = i(request, "profileID", 0);
       if (task.equals("delete")) {
           conf.deleteAlertProfile(id);
       } else {
           conf.enableDisableAlertProfile(id, task.equals("disable") ? 1 : 0);
       }
       message = "Alert profile " + id + ": " + task;
   }
   Hashtable descriptions = new AlertList().getAlertDesc();
   Vector profiles = AlertGroupManager.getSingletonInstance().getAlertProfiles(-1, false); %>
<html><body>
<h3>Alert profiles</h3>
<% if (message != null) { %><p id="message"><%= h(message) %></p><% } %>
<form method="post"><input type="hidden" name="task" value="add">
<p>Name <input name="profileName"> description <input name="profileDesc"></p>
<p>Device type <select name="deviceType"><option value="10">interfaces</option><option value="11">IP groups</option><option value="12">business views</option></select>
 devices (ids, comma separated) <input name="devices"></p>
<p>Traffic type <input name="trafficType" value="0"> parameter <input name="trafficParam" value="0"></p>
<p>Threshold <input name="thresholdValue" value="80"> % reached <input name="count" value="1"> times in <input name="timePeriod" value="10"> minutes,
 severity <select name="severity"><option value="63">critical</option><option value="62">major</option><option value="61">warning</option></select></p>
<p>Notify <select name="action"><option value="0">none</option><option value="80">by mail</option><option value="81">by trap</option></select>
 mail to <input name="emailAddress"> subject <input name="emailSubject"> trap server <input name="trapServer"> port <input name="trapPort" value="162"> community <input name="trapComm" value="public"></p>
<p><input type="submit" value="Save"></p>
</form>
<h4>Stored</h4>
<table id="profiles">
<% for (Object o : profiles) { AlertProfile ap = (AlertProfile) o; %>
<tr><td><%= ap.getProfileID() %></td><td><%= h(ap.getProfileName()) %></td><td><%= h(descriptions.get(ap.getProfileID())) %></td>
<td><%= ap.getProfileState() == 1 ? "disabled" : "enabled" %></td><td><%= ap.getDeviceList() %></td><td><%= ap.getThresholdList().size() %> threshold(s)</td>
<td><form method="post"><input type="hidden" name="profileID" value="<%= ap.getProfileID() %>">
<button name="task" value="<%= ap.getProfileState() == 1 ? "enable" : "disable" %>"><%= ap.getProfileState() == 1 ? "Enable" : "Disable" %></button>
<button name="task" value="delete">Delete</button></form></td></tr>
<% } %>
</table>
</body></html>
