/*
 * Holds process-wide display flags read from conf/netflow/oem.properties under the server.home
 * directory, plus a per-thread flag that marks dashboard requests. Every flag starts false, and
 * the static getters report false until loadCustomizationProp is called on the instance from
 * getInstance. A reload replaces all nine flags at once, except when reading the file fails, in
 * which case the earlier values stay.
 */
package com.adventnet.netflow.customize;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Logger;

public class Customization
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    
private static boolean isDisable_Snmp_Change_OpGust = false;

private static boolean isDisable_Gmap_OpGust = false;

private static boolean isDisable_Rou_Nam_Change_OpGust = false; 

private static boolean isDisable_IF_Nam_Change_OpGust = false; 

private static boolean isIndex_24Hr_TimeFrame = false; 

private static boolean isTraffic_5Min_Gran = false;

private static boolean isTraffic_Dash  = false;

private static boolean isDash_Traff_Entend_Time_Period  = false;

private static boolean is5Min_Grph_For24WeekMonth  = false;
    
    private static Customization customize = null;
    
    /**
     * Each thread sees its own value, starting at false. setFromDash changes only the calling
     * thread, and the value stays on that thread until it is set again, so a thread reused for
     * other work keeps it.
     */
    private static final ThreadLocal<Boolean> DASH_THREAD = new ThreadLocal<Boolean>()
            {
                protected Boolean initialValue()
                {
                    return Boolean.FALSE;
                }
            };

    public static boolean isFromDash()
    {
        return DASH_THREAD.get();
    }
    
    public static void setFromDash( boolean fromDash)
    {
        DASH_THREAD.set(fromDash);
    }
    
    /**
     * Runs once at class load, when customize is still null, so getInstance always returns the
     * same non-null object.
     */
    static
    {
        if ( customize == null )
        {
           customize = new Customization();
        }
    }
    
    public static Customization getInstance()
    {
        return customize;
    }
    
    public static boolean isDisableSnmpChgForOpGst()
    {
        return isDisable_Snmp_Change_OpGust;
    }
    
    public static boolean isDisableGmapForOpGst()
    {
        return isDisable_Gmap_OpGust;
    }
    
    public static boolean isDisableRouNamChgForOpGst()
    {
        return isDisable_Rou_Nam_Change_OpGust;
    }
    
    public static boolean isDisableIfNamChgForOpGst()
    {
        return isDisable_IF_Nam_Change_OpGust;
    }
    
    public static boolean isIndex24HrTimeFrame()
    {
        return isIndex_24Hr_TimeFrame;
    }
    
    public static boolean isTraffic5MinGran()
    {
        return isTraffic_5Min_Gran;
    }
    
    public static boolean isDefaultTraffDash()
    {
        return isTraffic_Dash;
    }
    
    public static boolean isTraffExtendTime()
    {
        return isDash_Traff_Entend_Time_Period;
    }
    
    public static boolean is5MinGraphFor24WeekMonth()
    {
        return is5Min_Grph_For24WeekMonth;
    }
    
      /**
       * The path is server.home/conf/netflow/oem.properties; if server.home is unset, the path
       * starts with the text null. A failure to open or read the file is printed and leaves every
       * flag as it was.
       */
      public void loadCustomizationProp()
        {
            Properties props = new Properties();
            try
            {
                FileInputStream fis = new FileInputStream(new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "oem.properties"));
                try
                {
                    props.load(fis);
                }
                finally
                {
                    // Closed in finally so the stream is released even when load throws.
                    fis.close();
                }
                // A flag becomes true only for the value true, in any letter case. A missing key
                // or any other value, such as yes or 1, sets it false, so removing a key and
                // reloading turns its flag off.
                isDisable_Snmp_Change_OpGust = "true".equalsIgnoreCase(props.getProperty("Disable_Snmp_Change_OpGust"));
                isDisable_Gmap_OpGust = "true".equalsIgnoreCase(props.getProperty("Disable_Gmap_OpGust"));
                isDisable_Rou_Nam_Change_OpGust = "true".equalsIgnoreCase(props.getProperty("Disable_Rou_Nam_Change_OpGust"));
                isDisable_IF_Nam_Change_OpGust = "true".equalsIgnoreCase(props.getProperty("Disable_IF_Nam_Change_OpGust"));
                isIndex_24Hr_TimeFrame = "true".equalsIgnoreCase(props.getProperty("Index_24Hr_TimeFrame"));
                isTraffic_5Min_Gran = "true".equalsIgnoreCase(props.getProperty("Traffic_5Min_Gran"));
                isTraffic_Dash = "true".equalsIgnoreCase(props.getProperty("Traffic_Dash"));
                isDash_Traff_Entend_Time_Period = "true".equalsIgnoreCase(props.getProperty("Dash_Traff_Entend_Time_Period"));
                is5Min_Grph_For24WeekMonth = "true".equalsIgnoreCase(props.getProperty("5Min_Grph_For24WeekMonth"));
                nfLogger.info("Customization Properties : "+isDisable_Snmp_Change_OpGust+"-"+isDisable_Gmap_OpGust+"-"+
                        isDisable_Rou_Nam_Change_OpGust+"-"+isDisable_IF_Nam_Change_OpGust+"-"+isIndex_24Hr_TimeFrame+"-"+
                        isTraffic_5Min_Gran+"-"+isTraffic_Dash+"-"+isDash_Traff_Entend_Time_Period+"-"+is5Min_Grph_For24WeekMonth);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
}
