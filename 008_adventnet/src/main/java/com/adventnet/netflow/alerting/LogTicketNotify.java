/*
 * Keeps one profile's help-desk ticket settings, filled in through the setters, and turns each
 * threshold violation into a ticket. notifyForAggregatedAlert formats the alert time in the
 * profile's zone, writes the traffic and packet figures through ReportDetailsUtil into a
 * description, fills a Properties with fixed keys plus whichever settings are non-null, logs it
 * and returns it. The settings are read at call time, so they must be set before notifying, and an
 * instance reused across profiles carries its settings over.
 */
package com.adventnet.netflow.alerting;

import com.adventnet.netflow.beans.ReportDetailsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log-ticket action of an aggregated alert profile. Tickets are logged in the help desk through
 * the monitoring host, which this program does not carry: the ticket is built as properties,
 * logged, and returned so a collector server can pass it on to its central server.
 */
public class LogTicketNotify {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    private String title;
    private String category;
    private String subCategory;
    private String item;
    private String group;
    private String tech;
    private String priority;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    /**
     * Sole setter of subCategory, which ends up under TICKETSUBCATEGORY.
     */
    public void setSubategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getTech() {
        return tech;
    }

    public void setTech(String tech) {
        this.tech = tech;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * Builds the ticket for one violating device. Keys follow the AggregatedAlertLogTicket columns
     * plus the alert's own details; a setting that is not set is left out.
     */
    public Properties notifyForAggregatedAlert(AggregatedAlertProfile profile, int deviceID, int deviceType, String deviceName, long alertTime, long inTraffic, long outTraffic, long inPacket, long outPacket, String criteriaString) {
        // A new formatter each call, since SimpleDateFormat is not safe to share between threads;
        // the z field prints the zone, which is the JVM default when the profile has none.
        SimpleDateFormat todisp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        if (profile.timeZone != null) {
            todisp.setTimeZone(TimeZone.getTimeZone(profile.timeZone));
        }
        ReportDetailsUtil rdu = ReportDetailsUtil.getInstance();
        // The criteria part is appended only for a non-empty criteriaString, so null or "" leaves
        // the text ending right after the OUT packet figure and its full stop.
        String description = profile.profileName + " : Threshold violated for " + deviceName + " at "
                + todisp.format(new Date(alertTime)) + ". Details: IN traffic=" + rdu.getKiloMegaBytes(inTraffic)
                + ", OUT traffic=" + rdu.getKiloMegaBytes(outTraffic) + ", IN packet=" + rdu.getKiloMegaPackets(inPacket)
                + ", OUT packet=" + rdu.getKiloMegaPackets(outPacket)
                + (criteriaString != null && criteriaString.length() > 0 ? ", Criteria violated=" + criteriaString : "") + ".";

        Properties ticket = new Properties();
        ticket.put("PROFILE_ID", String.valueOf(profile.id));
        ticket.put("DEVICE_ID", String.valueOf(deviceID));
        ticket.put("DEVICE_TYPE", String.valueOf(deviceType));
        ticket.put("SEVERITY", String.valueOf(profile.severity));
        ticket.put("EVENT_TIME", String.valueOf(alertTime));
        // A null title falls back to the profile name; SEVERITY and PROFILE_ID are the profile's
        // numbers turned into strings.
        ticket.put("SUBJECT", title != null ? title : profile.profileName);
        ticket.put("DESCRIPTION", description);
        putIfSet(ticket, "TICKETCATEGORY", category);
        putIfSet(ticket, "TICKETSUBCATEGORY", subCategory);
        putIfSet(ticket, "TICKETITEM", item);
        putIfSet(ticket, "TICKETGROUP", group);
        putIfSet(ticket, "TICKETTECHNICIAN", tech);
        putIfSet(ticket, "TICKETPRIORITY", priority);
        nfLogger.log(Level.INFO, "Aggregated alert ticket: {0}", ticket);
        return ticket;
    }

    /**
     * Properties is a Hashtable, which throws NullPointerException on a null value, so unset
     * settings are left out rather than stored.
     */
    private void putIfSet(Properties ticket, String key, String value) {
        if (value != null) {
            ticket.put(key, value);
        }
    }
}
