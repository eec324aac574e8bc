/*
 * Builds a support zip on a background thread and streams browser script calls to a PrintWriter
 * while waiting. startAction must run first: it fixes the file name and starts the worker, whose
 * constructor raises the volatile creating flag. checkAndKeepControl then polls that flag and
 * reads supportFile, which the worker sets before clearing the flag. A null supportFile is
 * reported as an error; otherwise a link or a send button is shown, depending on accessAvailable.
 */
package com.adventnet.netflow.dbutils;

import java.io.PrintWriter;
import java.util.logging.Logger;

public class SendSupportFileAction {
    private String supportFile = null;

    private String uniqueFileName = null;

    /**
     * Shared between the worker and the polling thread; supportFile is written before this flag is
     * cleared, so a poller that reads false also sees the file name.
     */
    private volatile boolean creating = false;

    private Thread zipCreator;

    private PrintWriter out;

    private boolean accessAvailable = false;

    private static Logger logger;

    public void startAction() {
        // getSupportFileName appends ".zip" to this base name, so it is only meaningful after
        // startAction.
        uniqueFileName = SupportZipUtil.getFileName();
        zipCreator = new Thread(new ZipCreationThread());
        zipCreator.start();
    }

    public String getSupportFileName() {
        return uniqueFileName + ".zip";
    }

    public void checkAndKeepControl(PrintWriter out) {
        this.out = out;
        try {
            // Sends a startWriter() call every 200 ms until the worker clears creating.
            while (creating) {
                System.out.println("Creating zip file");
                out.write("<script>startWriter();</script>");
                out.flush();
                Thread.sleep(200);
            }
            if (supportFile == null) {
                out.write("<b> Error occured while trying to create zip file :  </b>");
                out.flush();
            } else {
                out
                        .write("<script>textWriter('../support/"
                                + supportFile + "');</script>");
                out.flush();
                if (!accessAvailable) {
                    out.write("<script>showLink();</script>");
                    out.flush();
                } else {
                    out.write("<script>showSendButton();</script>");
                    out.flush();
                }
            }
        } catch (Exception ex) {
            System.out.println("Problem while creating support file"
                    + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public String createSupportfile() throws Exception {
        // The zip is created relative to the parent of the working directory.
        String home = "../";
        return SupportZipUtil.createSupportZip(home, uniqueFileName);
    }

    public class ZipCreationThread implements Runnable {
        /**
         * Runs in the caller's thread before start(), so creating is already true when the polling
         * loop first checks it.
         */
        public ZipCreationThread() {
            System.out.println("Zip creation started");
            creating = true;
        }

        public void stop() {
            creating = false;
            System.out.println("Zip creation stopped");
            zipCreator.stop();
        }

        public void run() {
            try {
                supportFile = createSupportfile();
                // creating is cleared on both success and failure, so the polling loop always
                // ends; on failure supportFile keeps its previous value.
                creating = false;
                System.out.println("Zip creation completed");
            } catch (Exception ex) {
                creating = false;
                System.out.println("Problem while creating support file"
                        + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
}
