/*
 * Holds one alert threshold: its value, count, period, comparator, severity, action code and email
 * and trap notifiers. It also carries a Vector of event times and the time of the last event. The
 * class is constructors, accessors and toString only. In SendAlertMail it supplies the threshold
 * id to the consolidated report and is passed on to MailServerSettings.sendMail.
 */
package com.adventnet.netflow.alerting;

import java.sql.Timestamp;
import java.util.Vector;

public class ThresholdChecker {

  // The unique ID of the Threshold
  private int thresholdID;

  // The threshold value
  private float thresholdValue;

  // The number of times the threshold be exceeded
  private int thresholdCount;

  private int timePeriod;

  // GT,LE,GE,LT,EQ
  private int comparator;

  // Threshold severity
  private int severity;

  // 1 - None, 2 - E-Mail, 3 Trap, 4 Both
  private int action;

  /**
   * Starts at epoch zero, so until it is set it is earlier than any real event time.
   */
  private Timestamp lastEventTime = new Timestamp(0);

  // To notify messages via Email
  private EmailNotify emailNotify;

  // To notify messages via Trap
  private TrapNotify  trapNotify;

  // To maintain the times when threshold was exceeded
  private Vector eventTimes = new Vector();

  /**
   * Only the id is set; the numeric settings stay 0, the notifiers stay null, and the two
   * initialised fields keep their defaults.
   */
  public ThresholdChecker(int thresholdID) {
     this.thresholdID = thresholdID;
  }

  /**
   * Leaves thresholdID at 0 until setThresholdID is called.
   */
  public ThresholdChecker(float tValue,int tCount,int tPeriod,
                         int tSever,int comp,int act,
                         EmailNotify emailN,TrapNotify trapN) {
    thresholdValue = tValue;
    thresholdCount = tCount;
    timePeriod = tPeriod;
    severity = tSever;
    comparator = comp;
    action = act;
    emailNotify = emailN;
    trapNotify  = trapN;
  }

  public ThresholdChecker(int id,float tValue,int tCount,int tPeriod,
                         int tSever,int comp,int act,
                         EmailNotify emailN,TrapNotify trapN) {

    thresholdID     = id;
    thresholdValue  = tValue;
    thresholdCount  = tCount;
    timePeriod      = tPeriod;
    severity        = tSever;
    comparator      = comp;
    action          = act;
    emailNotify     = emailN;
    trapNotify      = trapN;
  }

  /**
   * Prints how many event times are stored, not the times themselves.
   */
  public String toString() {
    String ret = "ID is "+thresholdID+
      " and value is "+thresholdValue+
      " and count is "+thresholdCount+
      " and severity is "+severity+
      " and eventTimes is "+eventTimes.size()+
      " and last is "+lastEventTime;
    return ret;
  }

  public int getThresholdID(){
    	return thresholdID;
  }

  /**
   * Takes an int although the field is a float, so fractional values can be set only through a
   * constructor.
   */
  public void setThresholdValue(int thresholdValue) {
    this.thresholdValue = thresholdValue;
  }

  public float getThresholdValue() {
    return thresholdValue;
  }

  public void setThresholdCount(int thresholdCount) {
    this.thresholdCount = thresholdCount;
  }

  public int getThresholdCount() {
    return thresholdCount;
  }

  public void setTimePeriod(int timePeriod) {
    this.timePeriod = timePeriod;
  }

  public int getTimePeriod() {
    return timePeriod;
  }

  public void setComparator(int comparator) {
    this.comparator = comparator;
  }

  public int getComparator() {
    return comparator;
  }

  public void setSeverity(int severity) {
    this.severity = severity;
  }

  public int getSeverity() {
    return severity;
  }

  /**
   * Stores the caller's Vector reference itself, so later changes by the caller show up here.
   */
  public void setEventTimes(Vector eVect) {
    eventTimes = eVect;
  }

  /**
   * Returns the live Vector, so callers can add or remove event times directly.
   */
  public Vector getEventTimes() {
    return eventTimes;
  }

  public int getAction() {
    return action;
  }

  public void setAction(int act) {
    action = act;
  }

  public EmailNotify getEmailNotify() {
    return emailNotify;
  }

  public void setEmailNotify(EmailNotify email) {
    emailNotify = email;
  }

  public TrapNotify getTrapNotify() {
    return trapNotify;
  }

  public void setTrapNotify(TrapNotify trap) {
    trapNotify = trap;
  }

  public Timestamp getLastEventTime() {
    return lastEventTime;
  }

  public void setLastEventTime(Timestamp let) {
    lastEventTime = let;
  }

  public void setThresholdID(int thresholdID){
        this.thresholdID = thresholdID;
  }
}
