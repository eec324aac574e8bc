/*
 * Produces a thread dump of the running JVM through the platform ThreadMXBean, requesting locked
 * monitors and ownable synchronizers. generateThreadDump sets the static bean, and
 * dumpThreadsWithLocks then logs a summary header. Depending on the flags, it either writes a
 * plain-text file under the temp folder and records its summary and relative path in threadMap for
 * the caller, or gathers the header and every thread into threadDumpBuf and writes that buffer to
 * a file under the dump folder. The other methods read tmbean, so they depend on
 * generateThreadDump having run first.
 */
package com.calvodex.opmanager.server.diagnostics;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GenerateThreadDump {
    /**
     * Static, so all instances share it; each generateThreadDump call sets it again from
     * ManagementFactory.
     */
    private static ThreadMXBean tmbean;
    /**
     * Stays null unless the toGUI path reached its end on this instance; generateThreadDump
     * returns it.
     */
    private Map threadMap = null;
    /**
     * Created lazily and appended to only in OOM mode; nothing in this class clears it.
     */
    private StringBuilder threadDumpBuf = null;
    String threadDumpPath = null;

    public Map generateThreadDump(boolean toGUI, boolean onOOM) {
        try {
            String jvmVersion = System.getProperty("java.version");
            OpManagerLogger.THREAD_DUMP.log("JVM Version :::: " + jvmVersion, 3);

            tmbean = ManagementFactory.getThreadMXBean();
            dumpThreadsWithLocks(toGUI, onOOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return threadMap;
    }

    private void dumpThreadsWithLocks(boolean toGUI, boolean onOOM) throws Exception {
        // Both flags set to true request locked monitors and ownable synchronizers, which
        // formatThreadInfo prints as "locked" lines and as the locked-synchronizer list.
        ThreadInfo tInfos[] = tmbean.dumpAllThreads(true, true);
        // The header is written before either branch, so in OOM mode it is the first text in
        // threadDumpBuf and the dump file starts with it.
        writeBasicInfo(onOOM);
        if (toGUI) {
            writeThreadDumpToTxt(tInfos);
        }
        // The flags are independent: with both true, every thread is formatted and logged twice,
        // once in each branch.
        if (onOOM) {
            writeThreadDumpOnOOM(tInfos);
        }
    }

    private void writeBasicInfo(boolean onOOM) {
        final String INDENT = "   ";
        StringBuilder basicThreadInfo = new StringBuilder();
        Map basicThreadInfoMap = getBasicThreadInfo();
        basicThreadInfo.append("\n").append("===================================");
        basicThreadInfo.append("\n").append(INDENT).append("Generated At  = ").append(basicThreadInfoMap.get("Generated At"));
        basicThreadInfo.append("\n").append(INDENT).append("JVM Version = ").append(basicThreadInfoMap.get("JVM Version"));
        basicThreadInfo.append("\n").append(INDENT).append("Total Thread Count = ").append(basicThreadInfoMap.get("Total Thread Count"));
        basicThreadInfo.append("\n").append(INDENT).append("Peak No Of Threads = ").append(basicThreadInfoMap.get("Peak No Of Threads"));
        basicThreadInfo.append("\n").append(INDENT).append("Daemon Threads     = ").append(basicThreadInfoMap.get("Daemon Threads"));
        basicThreadInfo.append("\n").append(INDENT).append("Threads Started    = ").append(basicThreadInfoMap.get("Threads Started"));
        basicThreadInfo.append("\n").append(INDENT).append("No. Of DeadLocks   = ").append(basicThreadInfoMap.get("No. Of DeadLocks"));
        basicThreadInfo.append("\n").append("====================================");
        // Passing onOOM through decides whether the header is also kept in threadDumpBuf.
        writeThreadDumpToLog(basicThreadInfo, onOOM);
    }

    private void writeThreadDumpToTxt(ThreadInfo[] tInfos) throws Exception {
        StringBuilder htmlBuilder = new StringBuilder();
        for (ThreadInfo ti : tInfos) {
            String threadText = formatThreadInfo(ti);
            htmlBuilder.append(threadText);
            // Logged with onOOM false, so these per-thread entries never enter threadDumpBuf.
            writeThreadDumpToLog(new StringBuilder(threadText), false);
        }
        String fileName = getThreadDumpFileName("txt");
        // Cleanup in the temp folder is requested before the new file is created.
        OOMErrorUtil.getInstance().deleteUnwantedDumps("temp", "txt");
        threadDumpPath = NmsUtil.AIM_ROOT + File.separator + "temp" + File.separator + fileName;
        File dumpFile = new File(threadDumpPath);
        if (!dumpFile.exists()) {
            dumpFile.createNewFile();
        }
        FileWriter fw = null;
        try {
            fw = new FileWriter(threadDumpPath);
            fw.write(htmlBuilder.toString());
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (fw != null) {
                fw.flush();
                fw.close();
            }
        }

        // add infoMap for heading
        threadMap = new HashMap();
        // getBasicThreadInfo runs again here, so the timestamp and counts handed to the caller are
        // a fresh sample and may differ from the header already logged.
        threadMap.put("basicThreadInfo", getBasicThreadInfo());
        // A path relative to the install root with forward slashes, unlike the absolute platform
        // path kept in threadDumpPath.
        threadMap.put("fileName", "/temp/" + fileName);
    }

    private Map getBasicThreadInfo() {
        DateFormat dateFormat = new SimpleDateFormat("EEE, d-MMM-yyyy HH:mm:ss");
        Date date = new Date();
        int deadLockCount = this.detectDeadlockCount();
        Map basicInfo = new HashMap();
        // These keys must match exactly the strings writeBasicInfo looks up; a mismatched key
        // would print null in the header.
        basicInfo.put("Generated At", dateFormat.format(date));
        basicInfo.put("JVM Version", System.getProperty("java.version"));
        basicInfo.put("Total Thread Count", tmbean.getThreadCount());
        basicInfo.put("Peak No Of Threads", tmbean.getPeakThreadCount());
        basicInfo.put("Daemon Threads", tmbean.getDaemonThreadCount());
        // getTotalStartedThreadCount returns a long, so this value is a boxed Long while the other
        // counts are Integers.
        basicInfo.put("Threads Started", tmbean.getTotalStartedThreadCount());
        basicInfo.put("No. Of DeadLocks", deadLockCount);
        return basicInfo;
    }

    private void writeThreadDumpOnOOM(ThreadInfo[] tInfos) {
        FileOutputStream fos = null;
        threadDumpPath = NmsUtil.AIM_ROOT + File.separator + "dump" + File.separator + getThreadDumpFileName("txt");
        try {
            File dumpFolder = new File(NmsUtil.AIM_ROOT + File.separator + "dump");
            if (!dumpFolder.exists()) {
                // mkdir creates only the last level, so if the install root is missing the folder
                // is not made and createNewFile throws; the catch below only prints that.
                dumpFolder.mkdir();
            }
            File dumpFile = new File(threadDumpPath);
            if (!dumpFile.exists()) {
                dumpFile.createNewFile();
            }
            for (ThreadInfo ti : tInfos) {
                // Appends every thread after the header that writeBasicInfo already buffered, and
                // logs each one as it goes.
                writeThreadDumpToLog(new StringBuilder(formatThreadInfo(ti)), true);
            }
            String threadDump = threadDumpBuf.toString();
            // getBytes uses the platform default charset, so characters in thread names that the
            // charset cannot represent are not kept as they were.
            byte[] fileContent = threadDump.getBytes();
            fos = new FileOutputStream(threadDumpPath);
            fos.write(fileContent);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void writeThreadDumpToLog(StringBuilder threadBuf, boolean onOOM) {
        OpManagerLogger.THREAD_DUMP.log(threadBuf.toString(), 3);
        if (onOOM) {
            // Lazy creation lets the header call from writeBasicInfo start the buffer in OOM mode.
            if (threadDumpBuf == null) {
                threadDumpBuf = new StringBuilder();
            }
            threadDumpBuf.append(threadBuf).append("\n");
        }
    }

    private String getThreadDumpFileName(String ext) {
        // Names have one-second resolution: ThreadDump_ followed by day, month abbreviation, year,
        // hour, minute and second joined by underscores. Two dumps in the same second share a
        // name, and the later write replaces the earlier file.
        String fileName = "ThreadDump_";
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss");
        Date currentDate = new Date(System.currentTimeMillis());
        return fileName + sdf.format(currentDate) + "." + ext;
    }

    private static String formatThreadInfo(ThreadInfo ti) {
        StringBuilder sb = new StringBuilder("\"" + ti.getThreadName() + "\" Id=" + ti.getThreadId() + " " + ti.getThreadState());
        // The first line holds the quoted name, Id and state, then lock and owner details only
        // when the bean reports them.
        if (ti.getLockName() != null) {
            sb.append(" on ").append(ti.getLockName());
        }
        if (ti.getLockOwnerName() != null) {
            sb.append(" owned by \"").append(ti.getLockOwnerName()).append("\" Id=").append(ti.getLockOwnerId());
        }
        if (ti.isSuspended()) {
            sb.append(" (suspended)");
        }
        if (ti.isInNative()) {
            sb.append(" (in native)");
        }
        sb.append('\n');
        StackTraceElement[] stack = ti.getStackTrace();
        MonitorInfo[] monitors = ti.getLockedMonitors();
        for (int i = 0; i < stack.length; i++) {
            sb.append("\tat ").append(stack[i]).append('\n');
            // The blocked-on or waiting-on line appears only after the top frame, where the thread
            // is stopped; other states, such as RUNNABLE, print nothing even when lock info is
            // present.
            if (i == 0 && ti.getLockInfo() != null) {
                Thread.State ts = ti.getThreadState();
                if (ts == Thread.State.BLOCKED) {
                    sb.append("\t-  blocked on ").append(ti.getLockInfo()).append('\n');
                } else if (ts == Thread.State.WAITING || ts == Thread.State.TIMED_WAITING) {
                    sb.append("\t-  waiting on ").append(ti.getLockInfo()).append('\n');
                }
            }
            for (MonitorInfo mi : monitors) {
                // Each locked monitor is printed under the frame at the depth where it was taken;
                // for example, a monitor with depth 2 appears after the third "at" line.
                if (mi.getLockedStackDepth() == i) {
                    sb.append("\t-  locked ").append(mi).append('\n');
                }
            }
        }
        LockInfo[] locks = ti.getLockedSynchronizers();
        // Synchronizers carry no frame depth, so they are listed once after the whole stack.
        if (locks.length > 0) {
            sb.append("\n\tNumber of locked synchronizers = ").append(locks.length).append('\n');
            for (LockInfo li : locks) {
                sb.append("\t- ").append(li).append('\n');
            }
        }
        sb.append('\n');
        return sb.toString();
    }

    private int detectDeadlockCount() {
        // findMonitorDeadlockedThreads returns null when there is no deadlock and covers only
        // monitor deadlocks, not those on ownable synchronizers.
        long threadIds[] = tmbean.findMonitorDeadlockedThreads();
        int deadlockedThreads = 0;
        if (threadIds != null) {
            // This counts threads, so one deadlock between two threads reports 2.
            deadlockedThreads = threadIds.length;
        }
        return deadlockedThreads;
    }

}
