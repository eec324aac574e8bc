package com.calvodex.opmanager.server.servicepack;

import com.adventnet.management.log.DefaultLogUser;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

public class SPLogger {

    public static LogUser spOut  =   null;
    public static LogUser spErr =   null;

    static
    {
        spOut =   LogMgr.getLogUser("SPOUT");
        if(spOut ==  null){
            spOut =   new DefaultLogUser(null,3,null);
        }
        spErr =   LogMgr.getLogUser("SPERR");
        if(spErr == null){
            spErr =   new DefaultLogUser(null,3,null);
        }
    }

    /**
     * SPLogger printLog
     *
     * @param level
     *              log level
     * @param message
     *              message to log
     */
    public static void printLog(final int level,final Object message){
        SPLogger.spOut.log(message.toString(),level);
    }

    /**
     * SPLogger printErr
     *
     * @param level
     *              log level
     * @param message
     *              message to log
     * @param exception
     *             exception to log
     */
    public static void printErr(final int level,final Object message,final Throwable exception)
    {
        SPLogger.spErr.log(message.toString(),level);
        if(exception != null)
        {
            SPLogger.spErr.logException(exception,level);
        }
    }
}
