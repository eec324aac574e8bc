// Stand-in for the behaviour-analysis engine's NbaAlertProfile: an alert profile rule with whom to
// tell when an event meets it (mail address, SMS number) and how many entries to report.
package com.adventnet.nba.meta;

import com.adventnet.nba.rules.Rule;

public class NbaAlertProfile extends Rule
{
	private int count = 100;
	private String emailAddress = null;
	private String sms = null;
	private Boolean sendMail = Boolean.FALSE;
	private Boolean sendSMS = Boolean.FALSE;

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public String getEmailAddress()
	{
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	public String getSMS()
	{
		return sms;
	}

	public void setSMS(String sms)
	{
		this.sms = sms;
	}

	public boolean isSendMail()
	{
		return sendMail != null && sendMail.booleanValue();
	}

	public void setSendMail(Boolean sendMail)
	{
		this.sendMail = sendMail;
	}

	public boolean isSendSMS()
	{
		return sendSMS != null && sendSMS.booleanValue();
	}

	public void setSendSMS(Boolean sendSMS)
	{
		this.sendSMS = sendSMS;
	}
}
