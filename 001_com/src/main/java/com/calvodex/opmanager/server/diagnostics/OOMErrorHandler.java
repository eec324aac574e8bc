/*
 * Handles uncaught throwables by printing their stack traces. For an OutOfMemoryError, when
 * OOMErrorUtil's restart flag is set and isWinServer holds, it writes an OOM thread dump, prints
 * heap figures and restarts the server through OOMErrorUtil.
 */
package com.calvodex.opmanager.server.diagnostics;

import com.adventnet.me.opmanager.server.util.OpManagerUtil;

import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class OOMErrorHandler implements Thread.UncaughtExceptionHandler {

    private PrintStream out;

    public OOMErrorHandler() {
        // Writes to the raw standard-output descriptor rather than System.out, with a 128-byte
        // buffer and autoflush so each println is flushed at once.
        FileOutputStream fdOut = new FileOutputStream(FileDescriptor.out);
        this.out = new PrintStream(new BufferedOutputStream(fdOut, 128), true);
    }

    public void uncaughtException(Thread t, Throwable r) {
        r.printStackTrace();
        if (r instanceof OutOfMemoryError) {
            try {
                OOMErrorUtil oomInst = OOMErrorUtil.getInstance();
                if (oomInst.getRestartFlag() && OpManagerUtil.getInstance().isWinServer()) {
                    out.println("OutOfMemoryError: Throws UnCaughtException");
                    try {
                    GenerateThreadDump threadDump = new GenerateThreadDump();
                    // toGUI false and onOOM true send the dump to a file under the dump folder.
                    threadDump.generateThreadDump(false, true);
                    Runtime rt = Runtime.getRuntime();
                    long totalMemory = rt.totalMemory();
                    long freeMemory = rt.freeMemory();
                    long usedMemory = totalMemory - freeMemory;
                    // Integer division truncates to whole megabytes, so 1,610,612,736 bytes prints
                    // as 1536.
                    out.println("OutOfMemoryError: Total Jvm Heap = " + (totalMemory / 1024 / 1024) + " MB");
                    out.println("OutOfMemoryError: Free Jvm Heap = " + (freeMemory / 1024 / 1024) + " MB");
                    out.println("OutOfMemoryError: Used Jvm Heap = " + (usedMemory / 1024 / 1024) + " MB");
                    out.println("OutOfMemoryError: ThreadDump Generated successfully");
                    } catch (OutOfMemoryError dumpError) {
                        // Heap is still exhausted; skip the rest of the dump and go on to the restart.
                    }
                    // Reached whether or not the dump finished, since an OutOfMemoryError inside
                    // it is swallowed above; an Exception from the inner block skips the restart.
                    oomInst.restartOpManagerServer();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
