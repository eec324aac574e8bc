package com.adventnet.netflow.schedule;

import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Computes the start and end of a report window. Each call overwrites the instance fields, and the
 * same SimpleDateFormat is reused, so one instance should serve one caller at a time.
 */
public class SchHandler{

	 Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private String timeframe1="";
	private String stH="0";
	private String edH="0";
	private String startingTime="";
	private String endingTime="";

	private SimpleDateFormat displayIN= new SimpleDateFormat ("yyyy-MM-dd HH:mm");

    private String reportType;
	private long startFull=0;
	private long endFull=0;

	private long timeFrame[]=new long[2];
	 String beanTZone="";
	/**
	 * Works out the start and end time of the report's time frame.
	 *
	 * @param reportConstant is to find the corresponding timeframe
	 * @return timeFrame
	 */
	public long[] determineTimeFrame(int reportConstant, String rep_startTime, String rep_endTime ,int stTime, int edTime)
	{
		Date timeNow= new Date(System.currentTimeMillis());

		// The Date constructor takes no milliseconds, so dayStart is now truncated to the whole
		// second, in the JVM default zone.
		Date datestart=new Date(timeNow.getYear(),timeNow.getMonth(),timeNow.getDate(),timeNow.getHours(),timeNow.getMinutes(),timeNow.getSeconds());
		nfLogger.finer("today date"+datestart);
		long dayStart = datestart.getTime();

		nfLogger.finer("time is millis"+dayStart);

		ReportDetailsBean reportDetailsB = new ReportDetailsBean();

		Date time1=new Date();
		Date time2=new Date();
		stH=Integer.toString(stTime);
		edH=Integer.toString(edTime);

			// Consolidated yesterday report
		if( (reportConstant==1) &&(reportType.equals("cons") || reportType.equals("cust"))){

			Vector mytime = TimeZoneUtil.getToday(beanTZone);

			// Removal shifts the Vector, so the first remove takes the first element and the
			// second remove takes what was originally the second. Only that second element is
			// used.
			Date timeNow1 = (Date) mytime.remove(0);
			Date dateStart = (Date) mytime.remove(0);

			// Integer division drops the sub-minute part, e.g. 90,500 ms becomes 60,000 ms.
			dayStart = dateStart.getTime() / 60000*60000;

			startFull=dayStart-86400000;
			// The end is one minute before dayStart, so the last minute is inclusive. For example,
			// dayStart at 00:00 gives a window from 00:00 to 23:59 of the previous day.
			endFull=dayStart-60000;

			startingTime=displayIN.format(new Date(startFull));
			endingTime=displayIN.format(new Date(endFull));
		
			timeframe1="Yesterday";
		      }else if(reportConstant==2){
		    	  //24 hours

		    	  startFull=dayStart-86400000;
		    	  endFull=dayStart;
		    	  time1=new Date(startFull);
		    	  time2=new Date(endFull);

		    	  // Rebuilding the Date with seconds set to 0 makes the displayed text
		    	  // minute-precision. displayIN formats in the JVM default zone, not beanTZone.
		    	  startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
		    	  endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
		    	  timeframe1="Daily";

		      }else if(reportConstant==5){
		    	  //1 hour

		    	  startFull=dayStart-3600000;

		    	  endFull=dayStart;
		    	  time1=new Date(startFull);
		    	  time2=new Date(endFull);

		    	  startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
		    	  endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
		    	  timeframe1="hourly";

		      }else if(reportConstant==4){
		    	  //6 hours

		    	  startFull=dayStart-21600000;

		    	  endFull=dayStart;
		    	  time1=new Date(startFull);
		    	  time2=new Date(endFull);

		    	  startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
		    	  endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
		    	  timeframe1="6Hour";
		    	  }

			else if(reportConstant==3){ 

				Vector mytime = TimeZoneUtil.getToday(beanTZone);

				Date timeNow1 = (Date) mytime.remove(0);
				Date dateStart = (Date) mytime.remove(0);

				dayStart = dateStart.getTime() / 60000*60000;

				startFull=dayStart;

				endFull=System.currentTimeMillis();
				time1=new Date(startFull);
				time2=new Date(endFull);

				startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
				endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
				timeframe1="Today";

			} else if(reportConstant==6){

				//prev week
				Calendar calendar = new GregorianCalendar();
				calendar.setTimeZone(TimeZone.getTimeZone(beanTZone));

				int temp=calendar.get(Calendar.WEEK_OF_YEAR);
			// In week 1 this sets week 0, and the lenient calendar rolls it back into the last
			// week of the previous year.
			calendar.set(Calendar.WEEK_OF_YEAR,temp-1);
			calendar.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,00);
			calendar.set(Calendar.MINUTE,00);
			calendar.set(Calendar.SECOND,00);


			startFull=calendar.getTimeInMillis();
			// The end is one second before the following Sunday 00:00.
			endFull=calendar.getTimeInMillis()+(7*24*60*60*1000)-1000;

			time1=new Date(startFull);
			time2=new Date(endFull);

			startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
			endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
			timeframe1="PrevWeek";

			} else if(reportConstant==7 && ( reportType.equals("cons") || reportType.equals("cust") )){
				//Consolidated Last 7 days report

			startFull=dayStart-7*24*60*60*1000;

				endFull=dayStart;
				time1=new Date(startFull);
				time2=new Date(endFull);

				startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
			endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
			timeframe1="Weekly";

			}

				// previous month
			else if(reportConstant==8){
				Calendar calendar = new GregorianCalendar();
				calendar.setTimeZone(TimeZone.getTimeZone(beanTZone));

			int temp=calendar.get(Calendar.MONTH);
			// In January this sets month -1, which the lenient calendar resolves to December of
			// the previous year.
			calendar.set(Calendar.MONTH,temp-1);
			calendar.set(Calendar.DATE,1);//firstDate of Prev month
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,00);
			calendar.set(Calendar.MINUTE,00);
			calendar.set(Calendar.SECOND,00);
			calendar.set(Calendar.MILLISECOND,00);

			startFull=calendar.getTimeInMillis();
			// getActualMaximum gives 28 to 31, depending on the month and leap year.
			calendar.set(calendar.DATE,calendar.getActualMaximum(calendar.DATE));//lastDate of Prev month
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,23);
			calendar.set(Calendar.MINUTE,59);
			calendar.set(Calendar.SECOND,59);
			calendar.set(Calendar.MILLISECOND,00);
			endFull=calendar.getTimeInMillis();

			time1=new Date(startFull);
			time2=new Date(endFull);

			startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
			endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
			timeframe1="PrevMonth";

				}else if(reportConstant==9 && ( reportType.equals("cons") || reportType.equals("cust") )){
				//Consolidated Last 30 days report

			startFull=dayStart-30L*24*60*60*1000;

			endFull=dayStart;
			time1=new Date(startFull);
			time2=new Date(endFull);

			startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
			endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
			timeframe1="Monthly";

			// custom start and end time
			} else if(reportConstant==11){

				Vector custTimeVect = reportDetailsB.getCustomStartEndTime(rep_startTime, rep_endTime ,beanTZone);

				// Both entries must be numeric millisecond strings, or Long.parseLong throws
				// NumberFormatException.
				startFull=Long.parseLong((String) custTimeVect.get(0));
				endFull=Long.parseLong((String)custTimeVect.get(1));

				time1=new Date(startFull);
				time2=new Date(endFull);

				startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
				endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
				timeframe1="custom";

			}//end of else if


				//Quaterly Report

				else if(reportConstant==10){

					// 90 days is 7,776,000,000 ms, so the long literal is required here too.
					startFull=dayStart-90L*24*60*60*1000;

					endFull=dayStart;
					time1=new Date(startFull);
					time2=new Date(endFull);

					startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
					endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
					timeframe1="Quarterly";
				}

					//UnConsolidated Yesterday Calculation
			if( (reportConstant==1) && ( !reportType.equals("cons") && !reportType.equals("cust") )){
				//Yesterday for unconsolidated report

				Date dateStart = null;
				Date dateEnd = null;

				Vector mytime = TimeZoneUtil.getToday(beanTZone);

				Date timeNow1 = (Date) mytime.remove(0);
				dateStart = (Date) mytime.remove(0);

				dayStart = dateStart.getTime() / 60000*60000;

				startFull=dayStart-86400000;
				endFull=dayStart-60000;
				time1=new Date(startFull);
				time2=new Date(endFull);


				startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
				endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
				timeframe1="Yesterday";
			}

					///UnConsolidated Last 7 days Report

			if( (reportConstant==7) && (!reportType.equals("cons") && !reportType.equals("cust"))){

				Vector last7DayVect = TimeZoneUtil.getToday(beanTZone);

				// Only the first element of the Vector is used here, truncated to the minute
				// below.
				timeNow = (Date) last7DayVect.remove(0);



				Date dateStart = new Date(timeNow.getYear(),timeNow.getMonth(),timeNow.getDate(),timeNow.getHours(),timeNow.getMinutes(),0);

				dayStart = dateStart.getTime();

				startFull=dayStart-7*24*60*60*1000;
				endFull=dayStart;
				time1=new Date(startFull);
				time2=new Date(endFull);
				startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
				endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
				timeframe1="Weekly";
			}//end of if

				//UnConsolidated Last 30 days Report
			if( (reportConstant==9) && (!reportType.equals("cons") && !reportType.equals("cust"))){
				// This branch reads the JVM clock rather than TimeZoneUtil.getToday.
				timeNow= new Date(System.currentTimeMillis());
				Date dateStart = new Date(timeNow.getYear(),timeNow.getMonth(),timeNow.getDate(),timeNow.getHours(),timeNow.getMinutes(),0);
				dayStart = dateStart.getTime();
				startFull=dayStart-30L*24*60*60*1000;
				endFull=dayStart;
				time1=new Date(startFull);
				time2=new Date(endFull);
				startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
				endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
				timeframe1="Monthly";

			}
			// Each call writes into and returns the same array instance. If no branch matches
			// reportConstant, the values left by the previous call are returned, or 0 and 0 on a
			// fresh instance.
			timeFrame[0]=startFull;
			timeFrame[1]=endFull;
		return timeFrame;
	}

}
