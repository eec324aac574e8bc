/*
 * Writes JVM thread dumps to the thread-dump log on a fixed-rate java.util.Timer started by
 * callMain, and can separately check whether polled data collection has stalled. callMain takes
 * the initial delay from the THREADDUMP_DELAY_TIME system setting and the period from args[1],
 * both in milliseconds as Timer expects. generateThreadDump logs memory totals, thread counts and
 * the stack of each thread. dataCollectionCheck compares the oldest active PolledData timeval
 * against a 25-minute limit and, when it is exceeded, dumps threads and mails the primary mail
 * server's recipient through notifyUser.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.me.opmanager.rebrand.RebrandingUtil;
import com.adventnet.me.opmanager.server.util.MailServerHandler;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a timer that periodically writes a thread dump to the thread dump log.
 * The initial delay comes from the system settings and the period from the second argument.
 */
public class GenerateThreadDump implements RunProcessInterface {

    /**
     * Static, so once any instance has run callMain, isInitialized reports true for every
     * instance; shutDown does not reset it.
     */
    static boolean initialized = false;
    /**
     * Set only after a notification mail is sent successfully; after that, dataCollectionCheck on
     * this instance still dumps threads but sends no further mail.
     */
    boolean isChk = false;
    /**
     * Created in callMain and cleared by shutDown, so shutDown expects callMain to have run first.
     */
    Timer timer = null;

    public void callMain(String[] args) {
        // The setting is read through toString, so a missing key throws here before any timer
        // exists and initialized stays false.
        long delay = Long.parseLong(OpManagerServerUtil.systemSettingsProps.get("THREADDUMP_DELAY_TIME").toString()) ;
        // args must hold at least two entries; only the second is read, as the period between
        // dumps.
        long period = Long.parseLong(args[1]);
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The exception is caught inside run because an exception escaping a TimerTask
                // ends the Timer thread and cancels all later dumps.
                try {
                   generateThreadDump();
                } catch (Exception ec) {
                    System.out.println("Exception in data collection check method ?????????? ");
                    ec.printStackTrace();
                }
            }
        }, delay, period);
        // Reached only after scheduling succeeded.
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void shutDown() {
        timer.cancel();
        timer = null;
    }

    /**
     * Reads the smallest timeval among active PolledData rows, the poll that has gone longest
     * without an update; a result of zero is ignored, a stale one triggers a dump and, while isChk
     * is false, a mail; errors are printed and the result set is closed in finally.
     */
    public void dataCollectionCheck() throws Exception {
        ResultSet rsDcQry = null;
        String dcQry = "select min(timeval) as timeval from PolledData where active='true'";

        try {
            rsDcQry = NmsUtil.relapi.query(dcQry);
            if(rsDcQry.next()){
                    long timeVal = rsDcQry.getLong("timeval");
                    System.out.println("TimeVal = "+timeVal+" Current Time = "+System.currentTimeMillis());
                    // The cutoff is now minus 1,500,000 ms (25*60*1000): with now = 10,000,000 the
                    // cutoff is 8,500,000, so a timeval of 8,400,000 counts as stalled and
                    // 9,000,000 does not.
                    if (timeVal != 0 && timeVal <= (System.currentTimeMillis() - (25 * 60 * 1000))) {
                        System.out.println("Data collection might have stopped");
                        generateThreadDump();
                        if(!isChk){
                           notifyUser();
                        }
                    } 
                    System.out.println("----------------------DATA COLLECTION CHECK ENDS HERE ------------------------------------------");
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        } finally {
            if (rsDcQry != null) {
                rsDcQry.close();
            }
        }
    }

    /**
     * Verifies the primary mail server with checkMailServer before sending the fixed subject and
     * message to the single emailid address; a failed check or send leaves isChk false, so the
     * next stale check tries again.
     */
    private void notifyUser() {
        Properties rebrandProps = RebrandingUtil.getInstance().getRebrandProps();
        Properties priMailServer = MailServerHandler.getInstance().getPrimaryMailServer();
        String server = priMailServer.getProperty("mailservername");
        String port = priMailServer.getProperty("mailserverport");
        String user = priMailServer.getProperty("mailusername");
        String pass = priMailServer.getProperty("mailpassword");
        boolean isSecureMode = false;
        // Secure mode is enabled only for the exact string "true".
        if (priMailServer.getProperty("securemode").equals("true")) {
            isSecureMode = true;
        }
        String mailid_from = priMailServer.getProperty("fromemailid");
        // An empty or absent sender address falls back to the rebranding notificationMailId.
        if (mailid_from == null || mailid_from.equals("")) {
            mailid_from = rebrandProps.getProperty("notificationMailId");
        }
        String sub = "Data Collection stopped in OPManager";
        String message = "Data Collection seems to be stopped in OPManager. Kindly contact OpManager Support with Support Information File";
        String toEmailID = priMailServer.getProperty("emailid");
        String[] toEmail = {toEmailID};
        String time = priMailServer.getProperty("timeout");
        boolean bool = MailServerHandler.getInstance().checkMailServer(server, port, user, pass,
                isSecureMode, time);
        if (bool) {
            try {
                OpManagerUtil.getInstance().sendMail(message, null, null, null, sub, toEmail, mailid_from, null);
                isChk = true;
            } catch (Exception ec) {
                System.err.println("Problem in sending email");
                ec.printStackTrace();
            }
        } else {
            System.out.println("MAIL Server is Down ................");
        }
    }

    /**
     * Logs a header with time, memory and thread counts, then one block per thread: a
     * name/daemon/priority/id/state line, each stack frame tab-indented, and a blank separator
     * line.
     */
    public void generateThreadDump(){

        OpManagerLogger.THREAD_DUMP.log("#### Generate Thread Dump ##########",3);
        DateFormat dateFormat = new SimpleDateFormat("EEE, d-MMM-yyyy HH:mm:ss");
        //get current date time with Date()
        Date date = new Date();
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        threads.getThreadInfo(threads.getAllThreadIds());

        Runtime rt = Runtime.getRuntime();
        long totalMemory = rt.totalMemory();
        long freeMemory = rt.freeMemory();
        // All values are bytes; for example 512 MB total with 128 MB free gives 384 MB used.
        long usedMemory = totalMemory - freeMemory;

        OpManagerLogger.THREAD_DUMP.log("=================================================================",3);
        OpManagerLogger.THREAD_DUMP.log("Generated At  = " + dateFormat.format(date),3);
        // Dividing by 1024 twice with integer division truncates, so 1,572,864 bytes prints as 1
        // MB.
        OpManagerLogger.THREAD_DUMP.log("Total jvm Memory  = " + (totalMemory / 1024 / 1024) + " MB",3);
        OpManagerLogger.THREAD_DUMP.log("Used jvm Memory   = " + (usedMemory / 1024 / 1024) + " MB",3);
        OpManagerLogger.THREAD_DUMP.log("Free jvm Memory   = " + (freeMemory / 1024 / 1024) + " MB",3);
        OpManagerLogger.THREAD_DUMP.log("Number of Threads = " + threads.getThreadCount(),3);
        OpManagerLogger.THREAD_DUMP.log("Peak Number of Threads   = " + threads.getPeakThreadCount(),3);
        OpManagerLogger.THREAD_DUMP.log("Number of Daemon Threads = " + threads.getDaemonThreadCount(),3);
        OpManagerLogger.THREAD_DUMP.log("=================================================================",3);

        // getAllStackTraces takes one snapshot, while the state in each header line is read later
        // from the live Thread, so the two can differ.
        Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
        for (Map.Entry<Thread, StackTraceElement[]> e : st.entrySet()) {
            StackTraceElement[] el = e.getValue();
            Thread t = e.getKey();
            // Non-daemon threads get an empty string here, which leaves two spaces before prio.
            OpManagerLogger.THREAD_DUMP.log("\"" + t.getName() + "\" " +
                    (t.isDaemon() ? "daemon" : "") +
                    " prio=" + t.getPriority() +
                    " Thread id=" + t.getId() + " " +
                    t.getState(),3);
            for (StackTraceElement line : el) {
                OpManagerLogger.THREAD_DUMP.log("\t" + line,3);
            }

            OpManagerLogger.THREAD_DUMP.log("",3);
        }
    }

    /**
     * Command-line entry; args must carry the period at index 1 and the system settings must
     * already be loaded, as callMain reads both.
     */
    public static void main(String[] args) {
        GenerateThreadDump dcp = new GenerateThreadDump();
        dcp.callMain(args);
    }

}
