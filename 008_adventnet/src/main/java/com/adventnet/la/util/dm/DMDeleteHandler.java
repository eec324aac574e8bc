/*
 * Prepares the parameters that a delete task's SQL refers to. executeProcess runs no SQL itself;
 * it only writes values into the task config. For tasks scheduled on need, the values come from
 * runtime properties set through setRuntimeParams. Otherwise a cutoff day is derived from the
 * current date and a window size in days.
 */
package com.adventnet.la.util.dm;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

public class DMDeleteHandler implements DMProcessHandlerInterface
{
    private DMProcessConfig config = null;
    private DMTaskConfig taskConfig = null;
    private DMTask task = null;
    /**
     * The field is static, so one set of runtime properties is shared by all instances. It must be
     * set before executeProcess runs an on-need task.
     */
    private static Properties runtimeProp = null;
    public void setConfig(DMProcessConfig config , DMTaskConfig taskConfig, DMTask task )
    {
	this.config = config;
	this.taskConfig = taskConfig;
	this.task = task;
    }
    
    public static void setRuntimeParams(Properties prop)
    {
	runtimeProp = prop;
    }
    public void executeProcess() throws Exception
    {
	populateParameters();
    }
    
    private void populateParameters()
    {
	if(taskConfig.scheduleOnNeed())
	{
	       System.out.println(" RUNTIME PROPERTIES =="+runtimeProp);
	       String param = null;
	       // startHour and startDay fall back to 0 when absent, while endHour and endDay are left
	       // as they were in the task config.
	       if((param = runtimeProp.getProperty("startHour")) != null )
	       {
		   taskConfig.setParameter("startHour", param);
	       }
	       else
	       {
		   //if param is not found set default
		   taskConfig.setParameter("startHour","0");
	       }
	       if((param = runtimeProp.getProperty("endHour")) != null )
	       {
		   taskConfig.setParameter("endHour", param);
	       }
	       
	       if((param = runtimeProp.getProperty("startDay")) != null )
	       {
		   taskConfig.setParameter("startDay", param);
	       }
	       else
	       {
		   //param is not found set default
		   taskConfig.setParameter("startDay","0");
	       }

	       if((param = runtimeProp.getProperty("endDay")) != null )
	       {
		   taskConfig.setParameter("endDay", param);
	       }
	}
	else
	{
		// Without DATA_WINDOW_SIZE the window is 1000000 days, roughly 2700 years before today. A
		// non-numeric value throws NumberFormatException.
		String size = System.getProperty("DATA_WINDOW_SIZE"); //Window size in days
		int dataWindowSize = 1000000;
		if(size != null)
		{
			dataWindowSize = Integer.parseInt(size); 
		}
		System.out.println(" DATA_WINDOW_SIZE set to =="+dataWindowSize);

		GregorianCalendar cal = new GregorianCalendar(); //Current date
		cal.add(Calendar.DAY_OF_MONTH, -dataWindowSize); //subtract from current date

		String year = String.valueOf(cal.get(Calendar.YEAR));
		String month = getDoubleDigit(String.valueOf(cal.get(Calendar.MONTH) + 1)); //The first month of the year in the Gregorian and Julian calendars is JANUARY which is 0
		String day = getDoubleDigit(String.valueOf(cal.get(Calendar.DATE)));
		// For a cutoff of month 3 and day 9 this gives the year followed by 0309. oldhour appends
		// 23, the day's last hour.
		String oldday = year+month+day; //YYYYMMDD
		String oldhour = oldday + "23"; //YYYYMMDDHH

		taskConfig.setParameter("oldday", oldday);
		taskConfig.setParameter("oldhour", oldhour);
		System.out.println(" OLD DAY =="+oldday+" OLDHOUR =="+oldhour);

	}
    }

     /**
      * Pads a one-character value with a leading zero, so 7 becomes 07 and 12 stays 12.
      */
     private static String getDoubleDigit(String time) 
     {
                if (time.length() == 1) 
		{
                	return "0" + time;
                }
                return time;
     }

}
