/*
 * Holds one report schedule as read by ScheduleConfig: identity, email and timezone from
 * ScheduleDetails, report timing from ReportDetails, and the flow-filter criteria kept both as
 * typed ScheduleCriteria/SchedulePortProtCriteria objects and as CustomBean label-value pairs. It
 * has only setters and getters on fields, with no validation.
 */
package com.adventnet.netflow.schedule;

import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.CustomBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class ScheduleBean{

    private String scheduleName;

    private String scheduleDesc;

    private String scheduleSource;

    /**
     * Filled from the constructor's rType argument, which ScheduleConfig passes from
     * SCHEDULE_TYPE; reportType is a separate field set only through setReportType.
     */
    private String report_schedule;

    private String reportType;

    /**
     * Time of day for generation; set through either setRepGenTime overload.
     */
    private Timestamp repGenTime;

    private int reportConstant;

    private String rep_startTime;

    private String rep_endTime;

    private String rep_day;

    private String rep_date;

    private String matchCriteria;

    private String emailId;

    /**
     * Defaults to an empty string, unlike the other string fields, which stay null until set.
     */
    private String emailSubject = "";
		
    /**
     * Starts as an empty list, but setCriteriaAppList replaces the reference, so the caller's list
     * is what gets returned.
     */
    private ArrayList appIDList = new ArrayList();

    /**
     * criteriaList, schcriteria and schppcriteria stay null until their first add call creates
     * them, so their getters return null for a schedule with no such criteria.
     */
    private ArrayList criteriaList = null;

    private Vector schcriteria = null;

    private Vector schppcriteria = null;
 
    private Vector devVect = null;

    private String criteriaApp = null;

    /**
     * True when ReportDetails.REPORT_WEEK_DAY is WEEK_DAY_ALONE; ScheduleConfig leaves it false
     * otherwise.
     */
    private boolean weekFlag = false;

    private int status;

    private Timestamp lastGenTime = null;

    private int repGenType = 0;

    private String timeZone = null;

    private long schID;
    
    public ScheduleBean(){
    }

    /**
     * The third argument goes to scheduleSource and the fourth to report_schedule, not to
     * reportType.
     */
    public ScheduleBean(String schName, String schDesc, String sou, String rType, String eId){

	setScheduleName(schName);
	
	setScheduleDesc(schDesc);
	
	setScheduleSrc(sou);
	
	setReportSchedule(rType);

	setEmailId(eId);
    }

    public void setTimeZone(String tZone){
	timeZone = tZone;
    }

    public String getTimeZone(){
	return timeZone;
    }

    public void setScheduleName(String sName){
	scheduleName = sName;
    }
	
    public void setScheduleDesc(String sDesc){
	scheduleDesc = sDesc;
    }

    public void setScheduleSrc(String sSource){
	scheduleSource = sSource;
    }

    public void setReportType(String rType){

	reportType = rType;

    }

    public void setReportSchedule(String repSch){
	
	report_schedule = repSch;
		
    }

    /**
     * Builds a Date from the given hour, minute and second in timeZone through TimeZoneUtil and
     * stores its instant as a Timestamp; ScheduleConfig calls this with seconds fixed at 0.
     */
    public void setRepGenTime(int hr,int min,int sec, String timeZone){

	Date repDate = TimeZoneUtil.getTZDate(hr,min,sec,timeZone);
	
	repGenTime = new Timestamp(repDate.getTime());
		
    }

    public void setRepGenTime(Timestamp time){
	repGenTime = time;
    }

    public void setReportConstant(int rCons){
	
	reportConstant = rCons;
	
    }
	
    public void setStartTime(String sTime){
	
	rep_startTime = sTime;
	
    }

    public void setEndTime(String eTime){

	rep_endTime = eTime;

    }
	
    public void setRepDay(String day){

	rep_day = day;

    }
	   
    public void setRepDate(String rDate){

	rep_date = rDate;

    }

    public void setWeekday(boolean flag){
	
	weekFlag = flag;
	
    }
    public void setMatCriteria(String mCri){
	matchCriteria = mCri;
    }

    public void setCriteriaAppList(ArrayList applica){
	appIDList = applica;
    }

    public void setEmailId(String eid){
	emailId = eid;
    }

    public void setEmailSubject(String emailSubject){
	this.emailSubject = emailSubject;
    }

    /**
     * Holds device IDs as strings, as ScheduleConfig fills it from ScheduleToDeviceMap.
     */
    public void setSource(Vector devVect){
	this.devVect = devVect;
    }

    public Vector getSource(){
	return devVect;
    }
    
    /**
     * Takes address, network and range criteria alike; all share one vector in insertion order.
     */
    public void addIPCriteria(ScheduleCriteria scppcri){
	if(schcriteria == null){
	    schcriteria = new Vector();
	}
	schcriteria.add(scppcri);
    }
    
    public void addPPCriteria(SchedulePortProtCriteria schppcri){
	if(schppcriteria == null){
	    schppcriteria = new Vector();
	}
	schppcriteria.add(schppcri);
    }

    /**
     * Receives one CustomBean per criterion of every kind, including applications and port ranges.
     */
    public void addCriteriaList(CustomBean cb){
	if(criteriaList == null){
	    criteriaList = new ArrayList();
	}
	criteriaList.add(cb);
    }
    
    public String getReportSchedule(){
	
	return report_schedule;
	
    }

    public boolean getWeekDay(){
	
	return weekFlag;
	
    }

    public Timestamp getRepGenTime(){
	
	return repGenTime;

    }
	
    public String getScheduleName(){
	
	return scheduleName;
	
    }
	
    public String getScheduleDesc(){
	
	return scheduleDesc;
	
    }

    public String getScheduleSrc(){
	
	return scheduleSource;
	
    }
	
    public String getReportType(){
	
	return reportType;
	
    }

    public String getEmailId(){
	return emailId;
    }

    public String getEmailSubject(){
	return emailSubject;
    }
	
    public int getReportConstant(){
	
	return reportConstant;
	
    }
    public String getMatCriteria(){
	return matchCriteria;
    }
    public String getRepDay(){
	return rep_day;
    }
	
    public String getRepDate(){
	return rep_date;
    }

    public String getStartTime(){
	
	return rep_startTime;
	
    }

    public String getEndTime(){
	
	return rep_endTime;
	
    }

    public Vector getIPCriteria(){
	return schcriteria;
    }

    public ArrayList getCriteriaList(){
	return criteriaList;
    }

    public ArrayList getCriteriaAppList(){
	return appIDList;
    }
    
    public Vector getPPCriteria(){
	return schppcriteria;
    }
	
    public void setStatus(int status){
	this.status = status;
    }

    public int getStatus(){
	return status;
    }

    public void setScheduleID(long ID){
	schID = ID;
    }

    public long getScheduleID(){
	return schID;
    }

    public void setLastGenTime(Timestamp ts){
	lastGenTime = ts;
    }

    public Timestamp getLastGenTime(){
	return lastGenTime;
    }

    public void setRepGenType(int val){
	repGenType = val;
    }

    public int getRepGenType(){
	return repGenType;
    }
}
