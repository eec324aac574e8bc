// Stand-in for the behaviour-analysis engine's MailConfig: an alert mail to send, the alert profile
// it is for and the event details that fill the mail.
package com.adventnet.nba.data;

import com.adventnet.nba.meta.NbaAlertProfile;

import java.util.HashMap;

public class MailConfig
{
	private NbaAlertProfile profile = null;
	private HashMap eventDetails = null;

	public MailConfig(NbaAlertProfile profile, HashMap eventDetails)
	{
		this.profile = profile;
		this.eventDetails = (eventDetails == null) ? new HashMap() : new HashMap(eventDetails);
	}

	public NbaAlertProfile getProfile()
	{
		return profile;
	}

	public HashMap getEventDetails()
	{
		return eventDetails;
	}
}
