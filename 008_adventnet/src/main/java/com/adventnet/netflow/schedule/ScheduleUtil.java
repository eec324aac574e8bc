/*
 * Turns a ScheduleBean into persisted report-schedule rows and registers them with the NetFlow
 * work engine. It also enables or disables an existing schedule and deletes one, optionally with
 * its report directory. execute copies the bean into instance fields, then picks one builder by
 * the schedule type. Each builder assembles ScheduleDetails, ReportDetails, device-map, criteria
 * and status rows, plus one or more Schedule rows with Calendar or Periodic timing.
 * SchToSchedulerMap rows link the ScheduleDetails ID to each work-engine schedule, and
 * addDataObject hands each Schedule's data object to the scheduler and attaches the
 * NetFlowWorkFlow workflow.
 */
package com.adventnet.netflow.schedule;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.utils.IPRange;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.scheduler.Scheduler;
import com.adventnet.workengine.service.WorkEngineServiceMBean;

import java.io.File;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.naming.InitialContext;

public class ScheduleUtil
{

    /**
     * Shared by all instances; every message here goes out at FINER, except the warning when a
     * report directory is not deleted.
     */
    private static final Logger nfLogger = Logger.getLogger(ScheduleUtil.class.getName());
    private String taskName = null;
    private String profileName = null;
    private Long reportID = null;
    /**
     * Passed as the owner module name in the SegmentationParameters for every schedule this class
     * creates.
     */
    private String moduleName = "NetFlow";
    private String scheduleName;
    private String scheduleDesc;
    private String scheduleSource;
    private String reportType;
    private String report_schedule;
    /**
     * Only its hour and minute are read. Every builder derives the run time of day from it, and
     * ReportDetails stores it whole.
     */
    private Timestamp repGenTime;
    /**
     * Compared with ScheduleConstants.PREVIOUS_DAY to pick the daily weekday set, and stored as
     * REPORT_PARAM.
     */
    private int reportConstant;
    private String rep_startTime;
    private String rep_endTime;
    private String rep_day;
    private String rep_date;
    private String matchCriteria;
    private String emailId;
    private ArrayList appIDList = new ArrayList();
    private Vector schcriteria = null;
    private Vector schppcriteria = null;
    private String criteriaApp = null;
    /**
     * When true, a daily schedule runs only on five weekdays through calendar entries instead of a
     * plain 24-hour period. It is set here and set again from the bean in addReportDetailsRow.
     */
    private boolean weekFlag = false;
    private String emailSubject;
    private int repGenType;
    private String timeZone;

    /**
     * The private builders read the instance fields filled here instead of the bean, so this must
     * run before any of them. An instance keeps the state of its most recent call.
     */
    public void execute(ScheduleBean sBean) throws Exception
    {
        this.scheduleName = sBean.getScheduleName();
        this.scheduleDesc = sBean.getScheduleDesc();
        this.scheduleSource = sBean.getScheduleSrc();
        this.emailId = sBean.getEmailId();
        this.emailSubject = sBean.getEmailSubject();
        this.repGenType = sBean.getRepGenType();
        this.timeZone = sBean.getTimeZone();
       
        this.weekFlag = sBean.getWeekDay();
        this.repGenTime = sBean.getRepGenTime();
        this.reportConstant =  sBean.getReportConstant();
        this.report_schedule = sBean.getReportSchedule();
        
        // The match is exact and case-sensitive. A report_schedule other than daily, weekly,
        // monthly or once builds and stores nothing.
        if(report_schedule.equals("daily"))
                addDailySchedule(sBean);
        
        if(report_schedule.equals("weekly"))
                addWeeklySchedule(sBean);
        
        if(report_schedule.equals("monthly"))
                addMonthlySchedule(sBean);
        
        if (report_schedule.equals("once"))
                addOnlyOnceSchedule(sBean);
        
    }
    
    /**
     * Without the weekday flag, this builds one Periodic schedule that repeats every 24 hours.
     * With it, the ScheduleDetails group is stored directly and five separate weekly Calendar
     * schedules are registered, each mapped back to that ScheduleDetails ID.
     */
    private void addDailySchedule(ScheduleBean sBean) throws Exception
    {
        nfLogger.finer("Weekflag"+this.weekFlag);
        int[] weekdays = new int[10];

        // Only the first five slots are filled. By the day numbering in addWeeklySchedule (Sunday
        // 1), the default 2..6 is Monday to Friday, and PREVIOUS_DAY shifts it to 3..7, Tuesday to
        // Saturday.
        if (this.reportConstant == ScheduleConstants.PREVIOUS_DAY)
        {
            for (int i=0,j=3;i<5;i++,j++)
            {
                weekdays[i]=j;
                nfLogger.finer("weekday value is"+weekdays[i]);
            }
        }
        else{
             for (int i=0,j=2;i<5;i++,j++)
            {
                weekdays[i]=j;
                nfLogger.finer("weekday value is"+weekdays[i]);
            }
        }
        int hr = this.repGenTime.getHours();
        int min = this.repGenTime.getMinutes();
        // Calendar rows take the time of day in seconds after midnight; for example, 14:30 gives
        // 14*3600 + 30*60 = 52200.
        Long timeinsecs = new Long( hr*60*60 + min*60);
        // Only the hour and minute are replaced, so the start keeps today's date and the current
        // seconds and milliseconds.
        Date dt = new Date();
        dt.setHours(hr);
        dt.setMinutes(min);
        Timestamp start = new Timestamp(dt.getTime());
        nfLogger.finer("Time to DB"+start);
       
       
        // In this branch the ScheduleDetails, report, device-map and status rows are added to
        // persistence on their own. Each Calendar schedule then goes through addDataObject with
        // just its Schedule, Calendar and map rows.
        if(this.weekFlag)
        {
             DataObject dObj = DataAccess.constructDataObject();
             Row schRow = addScheduleDetailsRow();
             dObj.addRow(schRow);
             DataObject dO = addReportDetailsRow(sBean,schRow);
             dObj.merge(dO);
             
             DataObject datObj = addScheduleSrc(sBean,schRow);
             
             Row statusRow = addStatusTable(schRow);
             datObj.addRow(statusRow);
             dObj.merge(datObj);
             NetFlowPersistenceRemote.getPersistence().add(dObj);
        
             // One work-engine schedule is made per weekday because each Calendar row carries a
             // single DAY_OF_WEEK.
             for (int i=0;i<5;i++)
             {
                  DataObject doo = DataAccess.constructDataObject();
                  Row sch = new Row("Schedule");
                  // The loop index is appended so the five work-engine schedules get distinct
                  // names, for example name0 through name4.
                  sch.set("SCHEDULE_NAME",this.scheduleName+i);
                  doo.addRow(sch);

                  Row cal = new Row("Calendar");
                  cal.set("SCHEDULE_ID",sch.get("SCHEDULE_ID"));
                  cal.set("REPEAT_FREQUENCY","weekly");
                  cal.set("TIME_OF_DAY",timeinsecs);
                  cal.set("UNIT_OF_TIME","seconds");
                  cal.set("DAY_OF_WEEK",new Integer(weekdays[i]));//only on week days
                  doo.addRow(cal);

                  // The map row ties this weekday schedule's SCHEDULE_ID back to the single
                  // ScheduleDetails ID, which is how enableDisable later finds all five.
                  Row mapRow = new Row("SchToSchedulerMap");
                  mapRow.set("SCHEDULEID",schRow.get("ID"));
                  mapRow.set("SCHEDULERID",sch.get("SCHEDULE_ID"));
                  doo.addRow(mapRow);
                  nfLogger.finer("Data is"+doo);
                  this.addDataObject(doo);
           }
        }
        else
        {
             // Here every row, including the Schedule and Periodic rows, goes into one data
             // object. addDataObject registers the whole group at once.
             DataObject dObj = DataAccess.constructDataObject();
             Row schRow = addScheduleDetailsRow();
             nfLogger.finer("schedule row is"+schRow);
             dObj.addRow(schRow);
             DataObject dO = addReportDetailsRow(sBean,schRow);
             nfLogger.finer("Do is"+dObj);
             dObj.merge(dO);
             DataObject dat = addScheduleSrc(sBean,schRow);
             dObj.merge(dat);
             
             Row sch = new Row("Schedule");
             sch.set("SCHEDULE_NAME",this.scheduleName);
             dObj.addRow(sch);

             // Repeats every 24 hours from start, so the run time of day is the hour and minute of
             // repGenTime.
             Row per = new Row("Periodic");
             per.set("SCHEDULE_ID",sch.get("SCHEDULE_ID"));
             per.set("START_DATE",start);
             per.set("TIME_PERIOD",new Long(24));
             per.set("UNIT_OF_TIME","hours");
             dObj.addRow(per);

             Row mapRow = new Row("SchToSchedulerMap");
             mapRow.set("SCHEDULEID",schRow.get("ID"));
             mapRow.set("SCHEDULERID",sch.get("SCHEDULE_ID"));
        
             dObj.addRow(mapRow);
             Row statusRow = addStatusTable(schRow);
             dObj.addRow(statusRow);
             
             this.addDataObject(dObj);
        }
    }
    
    /**
     * Builds a single weekly Calendar schedule on the chosen day. All of its rows, with the
     * ScheduleDetails group, are registered in one addDataObject call.
     */
    private void addWeeklySchedule(ScheduleBean sBean) throws Exception
    {
          DataObject datObj = DataAccess.constructDataObject();
          // Maps day names to DAY_OF_WEEK numbers, Sunday 1 through Saturday 7. The keys are
          // case-sensitive.
          Hashtable days = new Hashtable();
          days.put("Sunday",new Integer(1));
          days.put("Monday",new Integer(2));
          days.put("Tuesday",new Integer(3));
          days.put("Wednesday",new Integer(4));
          days.put("Thursday",new Integer(5));
          days.put("Friday",new Integer(6));
          days.put("Saturday",new Integer(7));

          int hr = this.repGenTime.getHours();
          int min = this.repGenTime.getMinutes();
          nfLogger.finer("hr val is"+hr);
          nfLogger.finer("hr val is"+min);

          Long timeinsecs = new Long( hr*60*60 + min*60);
          String repDay = sBean.getRepDay();
          Integer dayNum = (Integer)days.get(repDay);

          Row sch = new Row("Schedule");
          sch.set("SCHEDULE_NAME",this.scheduleName);
          datObj.addRow(sch);

          Row cal = new Row("Calendar");
          cal.set("SCHEDULE_ID",sch.get("SCHEDULE_ID"));
          cal.set("REPEAT_FREQUENCY","weekly");
          cal.set("TIME_OF_DAY",timeinsecs);
          cal.set("UNIT_OF_TIME","seconds");
          // A repDay that is not a known day name is parsed as a number, so "4" gives 4. Text that
          // is neither a day name nor a number makes the Integer constructor throw
          // NumberFormatException.
          cal.set("DAY_OF_WEEK",dayNum != null ? dayNum : new Integer(repDay));
          datObj.addRow(cal);

          Row schRow = addScheduleDetailsRow();
          datObj.addRow(schRow);
                 
          DataObject dat = addScheduleSrc(sBean,schRow);
          datObj.merge(dat);
           
          DataObject dOb = addReportDetailsRow(sBean,schRow);
          datObj.merge(dOb);
          
          Row mapRow = new Row("SchToSchedulerMap");
          mapRow.set("SCHEDULEID",schRow.get("ID"));
          mapRow.set("SCHEDULERID",sch.get("SCHEDULE_ID"));
          datObj.addRow(mapRow);
                  
          Row statusRow = addStatusTable(schRow);
          datObj.addRow(statusRow);
          
          this.addDataObject(datObj);
    }

    /**
     * Stores the ScheduleDetails group directly once. It then registers twelve yearly Calendar
     * schedules, one per month, which together give a monthly run on the same day of the month.
     */
    private void addMonthlySchedule(ScheduleBean sBean) throws Exception
    {
          DataObject datObj = DataAccess.constructDataObject();
          Row schRow = addScheduleDetailsRow();
          datObj.addRow(schRow);
                 
          DataObject dO = addReportDetailsRow(sBean,schRow);
          nfLogger.finer("mon do is"+datObj);
          DataObject dat = addScheduleSrc(sBean,schRow);
          datObj.merge(dat);
          Row statusRow = addStatusTable(schRow);
          dO.addRow(statusRow);
          datObj.merge(dO);
          
          // The ScheduleDetails group is persisted here, before the loop, because each monthly
          // schedule below carries only its Schedule, Calendar and map rows.
          NetFlowPersistenceRemote.getPersistence().add(datObj);

          int hr = this.repGenTime.getHours();
          int min = this.repGenTime.getMinutes();
          Long timeinsecs = new Long( hr*60*60 + min*60);
          String repDate = sBean.getRepDate();
          // Characters 8 to 10 of repDate, in yyyy?MM?dd form, give the day of the month.
          int date = new Integer(repDate.substring(8,10)).intValue();

          // The index is used both as the name suffix (name0 to name11) and as MONTH_OF_YEAR.
          for(int i=0;i<12;i++)
          {
             DataObject doObj = DataAccess.constructDataObject();
             Row sch = new Row("Schedule");
             sch.set("SCHEDULE_NAME",this.scheduleName+i);	
             doObj.addRow(sch);

             Row cal = new Row("Calendar");
             cal.set("SCHEDULE_ID",sch.get("SCHEDULE_ID"));
             cal.set("REPEAT_FREQUENCY","yearly");
             cal.set("TIME_OF_DAY",timeinsecs);
             cal.set("UNIT_OF_TIME","seconds");
             cal.set("DATE_OF_MONTH",new Integer(date));
             // The month values run from 0 to 11, one per loop pass.
             cal.set("MONTH_OF_YEAR", new Integer(i));
             doObj.addRow(cal);

             Row mapRow = new Row("SchToSchedulerMap");
             mapRow.set("SCHEDULEID",schRow.get("ID"));
             mapRow.set("SCHEDULERID",sch.get("SCHEDULE_ID"));
             doObj.addRow(mapRow);
             this.addDataObject(doObj);
        }
    }
    /**
     * Builds a Periodic schedule whose start and end are the same instant, made from repDate and
     * the hour and minute of repGenTime. All of its rows are registered in one call.
     */
    private void addOnlyOnceSchedule(ScheduleBean sBean) throws Exception
    {
          int hr = this.repGenTime.getHours();
          int min = this.repGenTime.getMinutes();
          String repDate = sBean.getRepDate();
          // repDate must have the year in characters 0-4, the month in 5-7 and the day in 8-10.
          // Shorter text throws StringIndexOutOfBoundsException, and non-digits throw
          // NumberFormatException.
          int year = new Integer(repDate.substring(0,4)).intValue();
          int month = new Integer(repDate.substring(5,7)).intValue();
          int date = new Integer(repDate.substring(8,10)).intValue();
          // This Date constructor counts years from 1900 and months from 0, hence the two
          // adjustments. The result is in the JVM's default time zone.
          Date dateObj = new Date(year-1900,month-1,date,hr,min);
          long timeInMillis = dateObj.getTime();
          // The run instant is moved 15000 ms, that is 15 seconds, past the chosen minute.
          Timestamp tst=new Timestamp(timeInMillis+15000);
          DataObject dO = DataAccess.constructDataObject();
          Row sch = new Row("Schedule");
          sch.set("SCHEDULE_NAME",this.scheduleName);
          dO.addRow(sch);
                   
          Row per = new Row("Periodic");
          per.set("SCHEDULE_ID",sch.get("SCHEDULE_ID"));
          // With START_DATE equal to END_DATE, the period has a one-instant window.
          per.set("START_DATE",tst);
          per.set("END_DATE",tst);                  
          dO.addRow(per);
          
          Row schRow = addScheduleDetailsRow();
          dO.addRow(schRow);
                 
          DataObject dat = addScheduleSrc(sBean,schRow);
          dO.merge(dat);
          
          DataObject dOb = addReportDetailsRow(sBean,schRow);
          dO.merge(dOb);
                                                         
          Row mapRow = new Row("SchToSchedulerMap");
          mapRow.set("SCHEDULEID",schRow.get("ID"));
          mapRow.set("SCHEDULERID",sch.get("SCHEDULE_ID"));
          dO.addRow(mapRow);
                  
          Row statusRow = addStatusTable(schRow);
          dO.addRow(statusRow);
                  
          this.addDataObject(dO);
    }
    /**
     * Builds the ScheduleDetails row from the fields execute filled. Its ID is what ReportDetails,
     * the device map, the criteria rows, SchStatus and SchToSchedulerMap all reference.
     */
    private Row addScheduleDetailsRow() throws Exception
    {
          Row schRow = new Row("ScheduleDetails");
          schRow.set("SCHEDULE_NAME",this.scheduleName);
          schRow.set("SCHEDULE_DESC", this.scheduleDesc);
          schRow.set("STATE",new Integer(ScheduleConstants.SCHEDULE_ENABLE));
          schRow.set("SCHEDULE_TYPE",this.report_schedule);
          schRow.set("SCHEDULE_SOURCE",this.scheduleSource);
          schRow.set("SCHEDULE_EMAILID",this.emailId);
          schRow.set("SCHEDULE_EMAILSUBJECT",this.emailSubject);
          schRow.set("REPORT_GEN_TYPE",new Integer(this.repGenType));
          schRow.set("TIMEZONE",this.timeZone);
          return schRow;
    }
        
    /**
     * Makes one ScheduleToDeviceMap row per entry of the bean's source vector. A null vector
     * yields an empty data object, so the callers' merge adds nothing.
     */
    private DataObject addScheduleSrc(ScheduleBean sBean,Row sch) throws Exception
    {
        Vector devVect = sBean.getSource();
        DataObject datObj = DataAccess.constructDataObject();
        
        if (devVect != null)
        {
             for (int i=0;i<devVect.size();i++)
             {
                  String devID = (String)devVect.get(i);
                  Row srcRow = new Row("ScheduleToDeviceMap");
                  srcRow.set("SCHEDULEID",sch.get("ID"));
                  // Each entry must be a String holding an integer. Otherwise the cast or the
                  // Integer constructor throws, and the whole schedule creation fails.
                  srcRow.set("DEVICE_ID",new Integer(devID));
                  datObj.addRow(srcRow);
             }           
         }
        return datObj;
    }
        
          
          /**
           * Builds the ReportDetails row for the schedule and, for custom reports, adds the
           * criteria rows to the same data object. The caller merges it into its own group.
           */
          private DataObject addReportDetailsRow(ScheduleBean sBean,Row sch) throws Exception
          {
               DataObject dObj = DataAccess.constructDataObject();
               // These fields are overwritten from the bean on every call. The row below is built
               // from them, not from values set earlier.
               this.reportType = sBean.getReportType();
               this.rep_startTime = sBean.getStartTime();
               this.rep_endTime = sBean.getEndTime();
               this.matchCriteria = sBean.getMatCriteria();
               this.rep_day = sBean.getRepDay();
               this.rep_date = sBean.getRepDate();
               this.weekFlag = sBean.getWeekDay();
               int weekDayCheck =0;
               // The flag is stored as a constant rather than a boolean, for example
               // WEEK_DAY_ALONE when the weekday-only option is set.
               if (this.weekFlag)
                      weekDayCheck = ScheduleConstants.WEEK_DAY_ALONE;
                  else
                      weekDayCheck = ScheduleConstants.ALL_DAYS;

               Row repRow = new Row("ReportDetails");
               repRow.set("SCHEDULE_ID", sch.get("ID"));
               repRow.set("REP_GENTIME",this.repGenTime );
               repRow.set("REP_TYPE",this.reportType);
               repRow.set("REPORT_PARAM",new Integer(this.reportConstant));
               repRow.set("REPORT_START_TIME",this.rep_startTime);
               repRow.set("REPORT_END_TIME",this.rep_endTime);
               repRow.set("MATCH_CRITERIA",this.matchCriteria);
               repRow.set("REPORT_DAY",this.rep_day);
               repRow.set("REPORT_DATE",this.rep_date);
               repRow.set("REPORT_WEEK_DAY",new Integer(weekDayCheck));
               dObj.addRow(repRow);
               // Only the exact type "cust" gets criteria rows. addCriteriaRows adds them to dObj
               // and returns that same object.
               if(this.reportType.equals("cust"))
               {
                    DataObject dOb = addCriteriaRows(sBean, sch, dObj);
                    nfLogger.finer("rep do is"+dOb);
                    return dOb;
               }
               nfLogger.finer("rep do is"+dObj);
               return dObj;
    }
    
                  
    /**
     * Adds IP, application and port/protocol criteria rows, all keyed by the ScheduleDetails ID,
     * into the given data object and returns it. A null list skips its part.
     */
    public DataObject addCriteriaRows(ScheduleBean sBean,Row sch, DataObject doo)throws Exception
    {
             Vector repIPCri = sBean.getIPCriteria();
             ArrayList criAppList = sBean.getCriteriaAppList();
             Vector schPPCriteria =  sBean.getPPCriteria();
             int srcParam = 0;
             if (repIPCri != null)
             {
                  for (int i=0;i<repIPCri.size();i++)
                  {
                       ScheduleCriteria schCri = (ScheduleCriteria)repIPCri.get(i);
                       String src = schCri.getSource();
                       String type = schCri.getType();
                       // The direction comes from the criterion's source flag, not from the Src or
                       // Dst prefix of its type. Any text other than "true" counts as destination.
                       if(src.equals("true"))
                            srcParam = ScheduleConstants.IS_SOURCE;
                       else
                            srcParam = ScheduleConstants.IS_DESTINATION;
                       // The type, matched ignoring case, decides the table: single addresses go
                       // to SchIPAddress, networks with a mask to SchIPNetwork, and start-end
                       // ranges with a mask to SchIPRange. Any other type adds no row.
                       if(type.equalsIgnoreCase("SrcAddr") || type.equalsIgnoreCase("DstAddr"))
                       {
                              String IPadd = schCri.getValue1();
                              long ipAdd = IPRange.getAddrLong(IPadd);
                              Row IPAddRow = new Row("SchIPAddress");
                              IPAddRow.set("SCHEDULE_ID",sch.get("ID"));
                              IPAddRow.set("ADDR_ID",new Long(ipAdd));
                              IPAddRow.set("TYPE_PARAM",new Integer(srcParam));
                              doo.addRow(IPAddRow);                                                   
                       }
                       else if(type.equalsIgnoreCase("SrcEntNet") || type.equalsIgnoreCase("DstEntNet"))
                       {
                              String netAdd = schCri.getValue1();
                              String netmask = schCri.getValue2();
                              long netID = IPRange.getAddrLong(netAdd);
                              long maskID = IPRange.getAddrLong(netmask);
                              Row IPNetRow = new Row("SchIPNetwork");
                              IPNetRow.set("SCHEDULE_ID",sch.get("ID"));
                              IPNetRow.set("NETWORK_ADDR_ID",new Long(netID));
                              IPNetRow.set("NETMASK_ADDR_ID",new Long(maskID));
                              IPNetRow.set("TYPE_PARAM",new Integer(srcParam));
                              doo.addRow(IPNetRow);
                       }
                       else if(type.equalsIgnoreCase("SrcSetNodes") || type.equalsIgnoreCase("DstSetNodes"))
                       {
                              String ranMask = schCri.getValue1();
                              String start = schCri.getValue2();
                              String end = schCri.getValue3();
                              long rMask = IPRange.getAddrLong(ranMask);
                              long stAdd = IPRange.getAddrLong(start);
                              long edAdd = IPRange.getAddrLong(end);
                              Row IPRangeRow = new Row("SchIPRange");
                              IPRangeRow.set("SCHEDULE_ID",sch.get("ID"));
                              IPRangeRow.set("START_ADDR_ID",new Long(stAdd));
                              IPRangeRow.set("END_ADDR_ID",new Long(edAdd));
                              IPRangeRow.set("NETMASK_ADDR_ID",new Long(rMask));
                              IPRangeRow.set("TYPE_PARAM",new Integer(srcParam));
                              doo.addRow(IPRangeRow);
                       }                         
                  }
             } //ip criteria
             // Each application name becomes its own SchAppCriteria row. Duplicates in the list
             // give duplicate rows.
             if (criAppList != null)
             {
                  for (int i=0; i<criAppList.size(); i++)
                  {
                        String appName = (String)criAppList.get(i);
                        Row appRow = new Row("SchAppCriteria");
                        appRow.set("SCHEDULE_ID",sch.get("ID"));
                        appRow.set("APPLN_NAME",appName);
                        doo.addRow(appRow);
                  }
             }
             // Each protocol entry stores its protocol ID and start and end ports as given, with
             // no range check here.
             if (schPPCriteria != null)
             {
                  for (int i=0;i<schPPCriteria.size(); i++)
                  {
                        SchedulePortProtCriteria schPPCri = (SchedulePortProtCriteria) schPPCriteria.get(i);
                        int protID =  schPPCri.getProtocolID();
                        int sPort =  schPPCri.getStartPort();
                        int eport =  schPPCri.getEndPort();
                        Row schPPRow = new Row("SchPortProtocolCriteria");
                        schPPRow.set("SCHEDULE_ID", sch.get("ID"));
                        schPPRow.set("PROT_ID", new Integer(protID));
                        schPPRow.set("START_PORT",new Integer(sPort));
                        schPPRow.set("END_PORT", new Integer(eport));
                        doo.addRow(schPPRow);
                  }
             }
             return doo;
    }
        
    /**
     * Returns an SchStatus row holding only the schedule ID. Callers add it to the group they
     * store.
     */
    public Row addStatusTable(Row sRow)
    {
             Row statusRow = new Row("SchStatus");
             statusRow.set("SCHEDULE_ID", sRow.get("ID"));
             return statusRow;
    }   
        
        /**
         * Registers one data object as a work-engine schedule and attaches the NetFlowWorkFlow
         * workflow to it by schedule name. It is called once per Schedule row.
         */
        public void addDataObject(DataObject doo)throws Exception
        {
                nfLogger.finer("WE DO"+doo);

                InitialContext jndiContext = new InitialContext();
                // The work-engine service is found through JNDI under the name WorkEngineService
                // on each call. The lookup throws if nothing is bound there.
                WorkEngineServiceMBean weService = (WorkEngineServiceMBean) jndiContext.lookup("WorkEngineService");
                SegmentationParameters sp = new SegmentationParameters();
                sp.setOwnerModuleName(this.moduleName);
                WorkEngine we = weService.getWorkEngine("NetFlow");
                nfLogger.finer("WE Ser"+we);
                Scheduler dbScheduler = we.getScheduler(1);
                // The returned ID is only logged. The workflow below is attached by name instead.
                long scheduleID = dbScheduler.createSchedule(doo,sp);
                nfLogger.finer("S_id"+scheduleID);


                // The workflow gets a single Task_Input row with no columns set.
                DataObject tIN=new WritableDataObject();
                Row taskInput = new Row("Task_Input");
                tIN.addRow(taskInput );
                // Only the first Schedule row's name is used, so each data object passed here
                // should hold exactly one Schedule row, as every builder here gives it.
                String scheduleName=(String)doo.getFirstValue("Schedule", "SCHEDULE_NAME");
                String workFlowName="NetFlowWorkFlow";
                dbScheduler.scheduleWorkFlow(scheduleName,workFlowName,null,tIN,0, 100, 4500, sp);
        }
        
        /**
         * For every work-engine schedule mapped to the ScheduleDetails ID, this sets the
         * Schedule's ADMIN_STATUS and the ScheduleDetails STATE from the task ("Enable" or
         * "Disable", ignoring case). It then flips the admin status of the related task inputs.
         */
        public void enableDisable(long sID, String task)throws Exception
        {
             InitialContext iContext = new InitialContext();
             String adminStatus =null;
             Table map=new Table("SchToSchedulerMap");
             // The SchToSchedulerMap rows for this ID give every work-engine SCHEDULE_ID, for
             // example five for a weekday-only daily schedule or twelve for a monthly one.
             SelectQueryImpl sql = new SelectQueryImpl(map);
             Column col = new Column("SchToSchedulerMap", "SCHEDULEID");
             Criteria cri = new Criteria(col, new Long(sID), QueryConstants.EQUAL);
             sql.setCriteria(cri);
             sql.addSelectColumn(new Column("SchToSchedulerMap","*"));
             DataObject doo = NetFlowPersistenceRemote.getPersistence().get(sql);
             nfLogger.finer("do with SID"+doo);
             // The iterator is taken from the first query's result, so reassigning doo inside the
             // loop does not disturb it.
             for (Iterator itr = doo.getRows("SchToSchedulerMap"); itr.hasNext();)
             {
                  Row schRow = (Row)itr.next();
                  Long wkSchID = (Long)schRow.get("SCHEDULERID");
                  Table tbl = new Table("Schedule");
                  SelectQueryImpl sQuery = new SelectQueryImpl(tbl);
                  Column cl = new Column("Schedule", "SCHEDULE_ID");
                  Criteria c = new Criteria(cl, wkSchID, QueryConstants.EQUAL);
                  sQuery.setCriteria(c);
                  sQuery.addSelectColumn(new Column("Schedule","*"));
                  nfLogger.finer("s query is"+sQuery);
                  // getFirstRow below assumes the query found the Schedule row for this mapped ID.
                  doo = NetFlowPersistenceRemote.getPersistence().get(sQuery);
                  nfLogger.finer("sche do"+doo);
                  Row r2 = doo.getFirstRow("Schedule");
                  if (task.equalsIgnoreCase("Disable"))
                  {
                        r2.set("ADMIN_STATUS","Disabled");
                        doo.updateRow(r2);
                  }
                  else if (task.equalsIgnoreCase("Enable"))
                  {
                        r2.set("ADMIN_STATUS","Enabled");
                        doo.updateRow(r2);
                  }
                  // The same ScheduleDetails row is read and updated again on every pass. With
                  // twelve mapped schedules, its STATE is written twelve times.
                  tbl = new Table("ScheduleDetails");
                  sQuery = new SelectQueryImpl(tbl);
                  cl = new Column("ScheduleDetails", "ID");
                  c = new Criteria(cl, new Long(sID), QueryConstants.EQUAL);
                  sQuery.setCriteria(c);
                  sQuery.addSelectColumn(new Column("ScheduleDetails","*"));
                  DataObject dat = NetFlowPersistenceRemote.getPersistence().get(sQuery);
                  nfLogger.finer("dat is"+dat);
                  Row r3 = dat.getFirstRow("ScheduleDetails");
                  int cType = ((Integer)r3.get("STATE")).intValue();
                  if (task.equalsIgnoreCase("Disable"))
                  {
                        r3.set("STATE",new Integer(ScheduleConstants.SCHEDULE_DISABLE));//for Disabled scheduler
                        dat.updateRow(r3);
                  }
                  else if (task.equalsIgnoreCase("Enable"))
                  {
                        r3.set("STATE",new Integer(ScheduleConstants.SCHEDULE_ENABLE));//for enables schedulers
                        dat.updateRow(r3);
                  }
                  nfLogger.finer("update Do"+doo);
                  doo.merge(dat);
                  // The Schedule and ScheduleDetails changes are stored together in one update. A
                  // task other than Enable or Disable changes no values, but the update call is
                  // still made.
                  NetFlowPersistenceRemote.getPersistence().update(doo);
             }
             // Left joins from Task_Input through Schedule to SchToSchedulerMap, filtered by the
             // map's SCHEDULEID, select the task inputs of every schedule mapped to this ID.
             Table table = new Table("Task_Input");
             SelectQueryImpl sQ= new SelectQueryImpl(table);
             Column column = new Column("SchToSchedulerMap", "SCHEDULEID");
             Join j1 = new Join("Task_Input","Schedule",new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULE_ID"},Join.LEFT_JOIN);
             Join j2 = new Join("Schedule","SchToSchedulerMap",new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULERID"},Join.LEFT_JOIN);
             sQ.addSelectColumn(new Column("Task_Input","*"));
             sQ.addSelectColumn(new Column("Schedule","*"));
             sQ.addJoin(j1);
             sQ.addJoin(j2);
             Criteria criteria = new Criteria(column,new Long(sID), QueryConstants.EQUAL);
             sQ.setCriteria(criteria);
             nfLogger.finer("sq query for TS"+sQ);
             doo = NetFlowPersistenceRemote.getPersistence().get(sQ);
             nfLogger.finer("Out DO"+doo);
             // This runs whatever the task argument is. An admin status other than 3 or 4 is left
             // unchanged.
             for (Iterator itr = doo.getRows("Task_Input"); itr.hasNext();)
             {   
                  Row r3 = (Row)itr.next();
                  int admStatus =((Integer) r3.get("ADMIN_STATUS")).intValue();
                  InitialContext jndiContext = new InitialContext();
                  WorkEngineServiceMBean weService = (WorkEngineServiceMBean) jndiContext.lookup("WorkEngineService");                       
                  WorkEngine we = weService.getWorkEngine("NetFlow");
                  Scheduler dbScheduler = we.getScheduler(1);
                  // toggle the task input between admin states 3 and 4
                  if(3 == admStatus)
                        dbScheduler.setTaskInputAdminStatus((Long)r3.get("INSTANCE_ID"), 4);
                  else if(4 == admStatus)
                       dbScheduler.setTaskInputAdminStatus((Long)r3.get("INSTANCE_ID"),3);
             }
        }
        
        /**
         * Deletes the ScheduleDetails row by ID and, when delDir is set, its report directory
         * under server.home/reports. It catches every Throwable and prints it, so callers never
         * see a failure.
         */
        public void deleteScheduler(long sID,boolean delDir)
        {
               // Only the ID is set, so the persistence delete targets the row by its key.
               Row schRow = new Row("ScheduleDetails");
               schRow.set("ID", new Long(sID));
               String schName = null;
               SelectQueryImpl sql = new SelectQueryImpl(new Table("ScheduleDetails"));
               Criteria cri = new Criteria(new Column("ScheduleDetails", "ID"), new Long(sID), QueryConstants.EQUAL);
               sql.setCriteria(cri);
               sql.addSelectColumn(new Column("ScheduleDetails","ID"));
               sql.addSelectColumn(new Column("ScheduleDetails","SCHEDULE_NAME"));
               nfLogger.finer("Query is"+sql);
               try
               {
                    DataObject dObj = NetFlowPersistenceRemote.getPersistence().get(sql);
                    nfLogger.finer("Do is"+dObj);
                    // If several rows matched, the last name wins. If none did, schName stays
                    // null, and the path built below ends in a directory named "null".
                    for(Iterator itr=dObj.getRows("ScheduleDetails");itr.hasNext();)
                    {
                         Row schR = (Row)itr.next();
                         schName = (String)schR.get("SCHEDULE_NAME"); 
                    }
                    nfLogger.finer("Sch Name"+schName);
                    // The row is deleted before the directory step. An error while deleting files
                    // does not bring the row back.
                    NetFlowPersistenceRemote.getPersistence().delete(schRow);
                    if(delDir)
                    {
                          File reportsDir = new File(System.getProperty("server.home")+File.separator+"reports");
                          File schDir = new File(System.getProperty("server.home")+File.separator+"reports"+File.separator+schName);
                          // The directory is deleted only if it resolves strictly inside the
                          // reports directory. Otherwise a warning is logged and nothing on disk
                          // is touched.
                          if(isInsideDir(reportsDir, schDir))
                          {
                                deleteSchDir(schDir);
                          }
                          else
                          {
                                nfLogger.warning("Schedule directory is outside the reports directory, not deleted: "+schDir.getPath());
                          }
                    }
               }
               catch(Throwable t)
               {
                    t.printStackTrace();
               }
        }
        
        /**
         * Canonical paths resolve ".." parts and symbolic links first. For example,
         * reports/../conf becomes a path outside reports and fails the check.
         */
        private static boolean isInsideDir(File baseDir, File target) throws java.io.IOException
        {
              String basePath = baseDir.getCanonicalPath();
              String targetPath = target.getCanonicalPath();
              // Adding the separator keeps a sibling such as reports2 from passing as being inside
              // reports.
              String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
              // The length check rejects the reports directory itself, so an empty schedule name
              // cannot lead to deleting all of reports.
              return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
        }

        /**
         * Deletes a file or directory tree depth-first. Children are handled before the directory
         * itself, because File.delete removes only files and empty directories, and the boolean
         * results are ignored.
         */
        public void deleteSchDir(File schName)throws Exception
        {
              nfLogger.finer("called with");

              if(schName != null)
              {
                    if(schName.isDirectory())
                    {
                          String[] subDir = schName.list();
                          for(int i = 0;i< subDir.length;i++)
                          {
                              
                                File sub = new File(schName,subDir[i]);
                                // An empty subdirectory is deleted right away. The recursive call
                                // on it below then finds nothing and its delete has no effect.
                                if(sub.isDirectory())
                                {
                                      String[] files = sub.list();
                                      if(files.length == 0)
                                           sub.delete();
                                }
                                nfLogger.finer("sub dir"+subDir[i]);
                                // Recursing into each child deletes the files and nested
                                // directories below it before this level is deleted.
                                deleteSchDir(new File(schName,subDir[i]));
                          }
                    }
                    nfLogger.finer("going to del"+schName.getPath());
                    // This runs after the children are gone, so a directory is empty by now unless
                    // a child could not be deleted. In that case this delete also fails silently.
                    schName.delete();
              }
        }
}
