/*
 * Provides helpers for WAAS reports. It turns a named period or frequency into a start and end
 * time, and formats byte counts in decimal units, where 1 KB is 1000 bytes, truncated to two
 * decimals. It also picks a chart date-axis tick unit for a time span, and picks a table suffix or
 * time-period string from a span's length or from how far back it starts. Callers reach it through
 * one lazily created shared instance. The methods keep no state between calls, and the application
 * lookup draws its lists from WAASQueryUtil's shared instance.
 */
package com.adventnet.netflow.waas.util;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.jfree.chart.axis.DateTickUnit;

public class WAASReportUtil
{
    /**
     * Created on the first getInstance call. Both fields are static, so the instance itself holds
     * no data.
     */
    private static WAASReportUtil waasRepUtil = null; 
    public static HashMap timezoneMap = new HashMap();
    public static WAASReportUtil getInstance(){
        if(waasRepUtil == null){
            waasRepUtil = new WAASReportUtil();
        }
        return waasRepUtil;
    }
    public ArrayList getStartEndTime ( String timePeriod, String userTimeZone )
    {
        // A null period falls back to "hourly" before the lookup.
        if ( timePeriod == null )
            timePeriod = "hourly";
        // Elements 0 and 1 must be epoch-millisecond strings; parseLong throws
        // NumberFormatException on anything else.
        Vector time = TimeZoneUtil.getStartEndTime( timePeriod, userTimeZone );
        Timestamp stTime = new Timestamp( Long.parseLong( (String)time.get( 0 ) ) );
        Timestamp edTime = new Timestamp( Long.parseLong( (String)time.get( 1 ) ) );
        ArrayList timeList = new ArrayList();
        timeList.add( stTime );
        timeList.add( edTime );
        return timeList;
    }

    /**
     * Each unit branch divides by a hundredth of the unit, casts to int and divides by 100, so the
     * value is truncated rather than rounded. For example, 1,234,567 bytes becomes 123.4567, then
     * 123, then "1.23 MB". Double's toString drops trailing zeros, so 1,200,000 prints "1.2 MB".
     * Zero returns "0.00" with no unit. Values over about 2.1e19 clamp at Integer.MAX_VALUE in the
     * TB cast.
     */
    public String getKiloMegaBytes ( double bytes )
    {
        String retStr = "0.00";
        if( bytes == 0.0 ){
            return retStr;
        }
        if( bytes >= 1000000000000.0 ){
            int ters = (int)(bytes / 10000000000.0);
            double terf = ters / 100.0;
            retStr = terf + " TB";
        }
        else if(bytes < 1000000000000.0 && bytes >= 1000000000.0){
            int gigs = (int)(bytes / 10000000.0);
            double gigf = gigs / 100.0;
            retStr = gigf + " GB";   
        }
        else if(bytes < 1000000000.0 && bytes >= 1000000.0){
            int megs = (int)(bytes / 10000.0);
            double megf = megs / 100.0;
            retStr = megf + " MB";
        }
        else if(bytes < 1000000.0 && bytes >= 1000.0 ){
            int kbs = (int)(bytes / 10.0);
            double kbf = kbs / 100.0;
            retStr = kbf + " KB";
        }
        else{
            // Below 1000 bytes, and for negative input, DecimalFormat rounds to two places, so 512
            // prints "512.00 Bytes".
            DecimalFormat df = new DecimalFormat( "0.00" );
            StringBuffer buf = new StringBuffer();
            df.format( bytes, buf, new FieldPosition( 0 ) );
            buf.append( " Bytes" );
            retStr = buf.toString();
        }
        return retStr;
    }
    /**
     * Picks a chart axis tick unit and label format suited to the given time span.
     * @param timeDiff time span in milliseconds
     * @return the tick unit for the date axis
     */
    public DateTickUnit setAppropriateTickUnit( long timeDiff ){
        // Spans under 30 minutes keep this 5-minute default. The branches test from the longest
        // span down and the first match wins, so reordering them would change the tick unit. A
        // year counts as 365 days and a month as 30.
        DateTickUnit dateAx = new DateTickUnit(
                DateTickUnit.MINUTE, 5, new SimpleDateFormat( "HH:mm" ) );
        if( timeDiff > (24 * 3600 * 1000L * 365 * 2)){
            dateAx = new DateTickUnit( DateTickUnit.MONTH, 6,
                    new SimpleDateFormat( "MMM-yyyy" ));
        }
        else if( timeDiff > (24 * 3600 * 1000L * 365)){
            dateAx = new DateTickUnit( DateTickUnit.MONTH, 4,
                    new SimpleDateFormat( "MMM-yyyy" ));
        }
        else if( timeDiff >= (24 * 3600 * 1000L * 30 * 6)){
            dateAx = new DateTickUnit( DateTickUnit.MONTH, 2,
                    new SimpleDateFormat( "MMM-yyyy" ));
        }
        else if( timeDiff >= (24 * 3600 * 1000L * 30 * 3)){
            dateAx = new DateTickUnit( DateTickUnit.MONTH, 1,
                    new SimpleDateFormat( "MMM-yyyy" ));
        }
        else if( timeDiff >= (24 * 3600 * 1000 * 45L)){
            dateAx = new DateTickUnit( DateTickUnit.DAY, 15,
                    new SimpleDateFormat( "dd-MMM" ));
        }
        else if( timeDiff >= (24 * 3600 * 1000 * 21L)){
            dateAx = new DateTickUnit( DateTickUnit.DAY, 8,
                    new SimpleDateFormat( "dd-MMM" ));
        }
        else if( timeDiff >= (24 * 3600 * 1000 * 10L)){
            dateAx = new DateTickUnit( DateTickUnit.DAY, 4,
                    new SimpleDateFormat( "dd-MMM" ));
        }
        else if( timeDiff >= (24 * 3600 * 1000 * 5L)){
            dateAx = new DateTickUnit( DateTickUnit.DAY, 2,
                    new SimpleDateFormat( "dd-MMM" ));
        }
        else if( timeDiff >= (24 * 3600 * 1000 * 2L)){
            // From 2 up to 5 days the ticks fall every 6 hours but show only the day. For example,
            // 3 days is 259,200,000 ms, which lands here.
            dateAx = new DateTickUnit( DateTickUnit.HOUR, 6,
                    new SimpleDateFormat( "dd-MMM" ));
        }
        else if( timeDiff >= (24 * 3600 * 1000 * 1L)){
            dateAx = new DateTickUnit( DateTickUnit.HOUR, 4,
                    new SimpleDateFormat( "HH:mm" ));
        }
        else if( timeDiff >= (12 * 3600 * 1000 * 1L)){
            dateAx = new DateTickUnit( DateTickUnit.HOUR, 3,
                    new SimpleDateFormat( "HH:mm" ));
        }
        else if( timeDiff >= (6 * 3600 * 1000 * 1L)){
            dateAx = new DateTickUnit( DateTickUnit.HOUR, 1,
                    new SimpleDateFormat( "HH:mm" ));
        }
        else if( timeDiff >= (3 * 3600 * 1000 * 1L)){
            dateAx = new DateTickUnit( DateTickUnit.MINUTE, 30,
                    new SimpleDateFormat( "HH:mm" ));
        }
        else if( timeDiff >= (3600 * 1000 * 1L)){
            dateAx = new DateTickUnit( DateTickUnit.MINUTE, 10,
                    new SimpleDateFormat( "HH:mm" ));
        }
        else if( timeDiff >= (1800 * 1000 * 1L)){
            dateAx = new DateTickUnit( DateTickUnit.MINUTE, 5,
                    new SimpleDateFormat( "HH:mm" ));
        }
        return dateAx;        
    }
    public ArrayList getStartEndFromFrequency( String frequency)
    {
        // The default window is the last hour. Only "lastday", in any case, widens it to 24 hours,
        // and a null frequency throws at equalsIgnoreCase. The times are stored as Long, not
        // Timestamp.
        long stTime = System.currentTimeMillis() - (3600 * 1000L);
        long edTime = System.currentTimeMillis();
        if(frequency.equalsIgnoreCase("lastday")){
            stTime = System.currentTimeMillis() - (24 * 3600 * 1000L);
        }
        ArrayList timeList = new ArrayList();
        timeList.add(stTime);
        timeList.add(edTime);
        return timeList;
    }
    
    public double getMB ( double bytes )
    {
            // Uses the same truncation as getKiloMegaBytes, so 1,234,567 bytes gives 1.23.
            int megs = (int)(bytes / 10000.0);
            return megs / 100.0;
    }
    public double getKB ( double bytes )
    {
            // 1,999 bytes gives 199 after the cast, which becomes 1.99.
            int kbs = (int)(bytes / 10.0);
            return kbs / 100.0;
    }
    public String getTableNameSuffix(ArrayList timeList){
        String tableSuffix = "";
        // The list must hold Timestamps, as getStartEndTime returns. The Long list from
        // getStartEndFromFrequency would throw ClassCastException here.
        Timestamp starttime = (Timestamp) timeList.get( 0 );
        Timestamp endtime = (Timestamp) timeList.get( 1 );
        long timediff = endtime.getTime() - starttime.getTime();
        try{
            // Spans up to 1560 minutes, which is 26 hours, map to "5Min". Spans up to 14 days
            // inclusive map to "Hourly" and longer ones to "Daily", so a 3-day span gives
            // "Hourly".
            if(timediff <= (1560 * 60 * 1000L) ){
                tableSuffix = "5Min";
            }
            else if(timediff <= (24 * 60 * 60 * 1000 * 14L) ){
                tableSuffix = "Hourly";
            }
            else{
                tableSuffix = "Daily";
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
        return tableSuffix;
    }
    
    /**
     * For "left", the result is every NetFlow application name minus those the WAAS map links to
     * appName. Any other side returns the map itself. A null side throws.
     */
    public Object getApplication(String side,String appName){
        HashMap resultMap = WAASQueryUtil.getInstance().getNetFlowWAASAppMap(appName);
        if(side.equalsIgnoreCase("left")){
            ArrayList resultList =  WAASQueryUtil.getInstance().getNetFlowAppNames();
            ArrayList netflowList = (ArrayList)resultMap.get(appName);
            if(netflowList != null && netflowList.size() > 0){
                for(int j = 0; j < netflowList.size(); j++){
                    String aName = (String)netflowList.get( j );
                    // remove(Object) drops only the first matching entry.
                    resultList.remove(aName);
                }
            }
            return resultList;
        }else{
            return resultMap;
        }
    }
    public String getNetFlowTableTimePeriod ( long stFull, long edFull, String tName )
    {
        String tableStr = "Hourly";
        long maxTime = System.currentTimeMillis();
        boolean isCold = NetFlowUtil.isColdStart("NetFlowAnalyzer");
        long serverStartUpTime = NetFlowUtil.getInstance().getServerStartTime();
        // For the first 120 minutes after a cold start, "10Min" is returned whatever the range.
        if(isCold && (System.currentTimeMillis() - serverStartUpTime) <= (120 * 60 * 1000L)){
            return "10Min";
        }
        if( stFull >= (System.currentTimeMillis()  - (2 * 3600 * 1000L) )){
            return "10Min";
        }
        // The age is measured from now back to stFull. Each later check overwrites the earlier
        // result, so the longest threshold met decides. For example, a Conversation report
        // starting 30 days ago first gets "6Hour" and then "24Hour".
        long timeDiff = maxTime - stFull;
        if(timeDiff >= (120 * 60 * 1000L)){
            tableStr = "Hourly";
        }
        if( tName != null && tName.equalsIgnoreCase("Conversation") && 
                    (timeDiff >= (72 * 60 * 60 * 1000L))){
            tableStr = "6Hour";
        }
        // ApplicationIn and ApplicationOut switch to "6Hour" only after 8 days, later than
        // Conversation's 72 hours.
        if( tName != null &&
                    (tName.equalsIgnoreCase("ApplicationIn") ||
                        tName.equalsIgnoreCase("ApplicationOut")) &&
                    (timeDiff >= (24 * 8 * 3600 * 1000L))){
            tableStr = "6Hour";
        }
        if( timeDiff >= (21 * 24 * 3600 * 1000L)){
            tableStr = "24Hour";
        }
        // Spans of 90 days or more end as "Weekly", whatever tName is.
        if( timeDiff >= (90 * 3600 * 24 * 1000L)){
            tableStr = "Weekly";
        }
        return tableStr;
    }

}
