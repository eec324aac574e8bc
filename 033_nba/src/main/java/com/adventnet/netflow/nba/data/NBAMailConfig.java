package com.adventnet.netflow.nba.data;

import com.adventnet.nba.data.MailConfig;
import com.adventnet.nba.meta.NbaAlertProfile;

import java.util.HashMap;

/**
 * The alert an event raised for one alert profile: sent as a mail, and as a short SMS text.
 */
public class NBAMailConfig extends MailConfig
{
	public NBAMailConfig(NbaAlertProfile profile, HashMap eventDetails)
	{
		super(profile, eventDetails);
	}

	/**
	 * One line for an SMS: "profile: problem on resource, severity, start -- end".
	 */
	public String getSMSMessage()
	{
		HashMap ed = getEventDetails();
		return getProfile().getName() + ": " + ed.get("problem") + " on " + ed.get("resource") + ", " + ed.get("severity")
			+ ", " + ed.get("starton") + " -- " + ed.get("endon");
	}
}
