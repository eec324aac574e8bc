/*
 * Builds a one-line SMS text for a threshold violation, in the profile's time zone, from the
 * device name and its traffic and packet figures formatted by ReportDetailsUtil, then writes it to
 * the log with the recipient number. Nothing is returned or queued, so the log entry is the only
 * output.
 */
package com.adventnet.netflow.alerting;

import com.adventnet.netflow.beans.ReportDetailsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SMS action of an aggregated alert profile. SMS goes out through the monitoring host's SMS
 * gateway, which this program does not carry: the text is built for the recipient number and
 * logged.
 */
public class SmsNotify {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    private String recipientNo;

    /**
     * Sole setter of recipientNo; if it is never called, the log line shows null as the recipient.
     */
    public void setRecipientNO(String recipientNo) {
        this.recipientNo = recipientNo;
    }

    public String getRecipientNo() {
        return recipientNo;
    }

    public void notifyForAggregatedAlert(AggregatedAlertProfile profile, int deviceType, String deviceName, long alertTime, long inTraffic, long outTraffic, long inPacket, long outPacket, String criteriaString) {
        // Fresh formatter per call because SimpleDateFormat keeps mutable state; without a profile
        // zone the JVM default is used.
        SimpleDateFormat todisp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        if (profile.timeZone != null) {
            todisp.setTimeZone(TimeZone.getTimeZone(profile.timeZone));
        }
        ReportDetailsUtil rdu = ReportDetailsUtil.getInstance();
        String message = profile.profileName + " : " + deviceName + " at " + todisp.format(new Date(alertTime))
                + " IN traffic=" + rdu.getKiloMegaBytes(inTraffic) + ", OUT traffic=" + rdu.getKiloMegaBytes(outTraffic)
                + ", IN packet=" + rdu.getKiloMegaPackets(inPacket) + ", OUT packet=" + rdu.getKiloMegaPackets(outPacket)
                + (criteriaString != null && criteriaString.length() > 0 ? ", Criteria violated=" + criteriaString : "");
        nfLogger.log(Level.INFO, "Aggregated alert SMS to {0}: {1}", new Object[]{recipientNo, message});
    }
}
