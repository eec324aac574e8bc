// Stand-in for the monitoring host's OPMSMSManager: sends an SMS as a mail to the number at the mail-to-SMS
// gateway named in the system setting SMS_MAIL_GATEWAY (for example "sms.example.net"); without a gateway
// nothing is sent and it is logged.
package com.adventnet.me.opmanager.server;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OPMSMSManager {

    private static final Logger LOGGER = Logger.getLogger(OPMSMSManager.class.getName());
    private static final OPMSMSManager INSTANCE = new OPMSMSManager();

    public static OPMSMSManager getInstance() {
        return INSTANCE;
    }

    /** numbers is a comma list; the user id says for whom it is sent and is only logged. */
    public void sendSMS(String numbers, String message, String userId) {
        String gateway = OpManagerServerUtil.systemSettingsProps.getProperty("SMS_MAIL_GATEWAY");
        if (gateway == null || gateway.trim().isEmpty() || numbers == null) {
            LOGGER.warning("No SMS gateway is configured; SMS to " + numbers + " not sent");
            return;
        }
        List<String> to = new ArrayList<String>();
        for (String n : numbers.split(",")) {
            if (!n.trim().isEmpty()) {
                to.add(n.trim() + "@" + gateway.trim());
            }
        }
        try {
            OpManagerUtil.getInstance().sendMail(message, null, null, "text/plain; charset=UTF-8", "", to.toArray(new String[0]), null, null);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "SMS to " + numbers + " (user " + userId + ") not sent", e);
        }
    }
}
