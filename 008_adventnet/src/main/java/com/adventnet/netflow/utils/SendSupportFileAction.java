/*
 * Builds a support zip on a background thread while the caller's response is kept open and fed
 * script calls until the build ends. startAction must run first: it picks the file name, and the
 * ZipCreationThread constructor sets creating before the worker starts, so checkAndKeepControl's
 * poll cannot fall through early. The worker's result, null on failure, then picks an error
 * message, a link or a send button.
 */
package com.adventnet.netflow.utils;

import com.adventnet.netflow.dbutils.SupportZipUtil;

import java.io.PrintWriter;
import java.util.logging.Logger;

public class SendSupportFileAction {
	private String supportFile = null;
	private String uniqueFileName = null;
	/**
	 * Volatile so the polling loop sees the worker clear it.
	 */
	private volatile boolean creating = false;
	private Thread zipCreator;
	private PrintWriter out;
	private boolean accessAvailable = false;
	private static Logger logger;

	/*
	 * Starts the creation of the support file
	 */
	public void startAction() {
		uniqueFileName = SupportZipUtil.getFileName();
		zipCreator = new Thread(new ZipCreationThread());
		zipCreator.start();
	}

	public String getSupportFileName() {
		return uniqueFileName + ".zip";
	}

	/*
	 * The output is passed to display the output on the same window being
	 * redirected.
	 */
	public void checkAndKeepControl(PrintWriter out) {
		this.out = out;
		try {
			// Writes startWriter every 200 ms until the worker finishes.
			while (creating) {

				System.out.println("Creating zip file");
				out.write("<script>startWriter();</script>");
				out.flush();
				Thread.sleep(200);
			}
			// Still null if createSupportZip threw or returned null.
			if (supportFile == null) {
				out.write("<b> Error occured while trying to create zip file :  </b>");
				out.flush();
			} else {
				out.write("<script>textWriter('../support/" + supportFile
						+ "');</script>");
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

	/*
	 * Method to create support files
	 */
	public String createSupportfile() throws Exception {

		String home = "../";
		return SupportZipUtil.createSupportZip(home, uniqueFileName);
	}

	/*
	 * Creates the support files in a separate thread
	 */
	public class ZipCreationThread implements Runnable {

		public ZipCreationThread() {
			System.out.println("Zip creation started");
			creating = true;
		}

		/*
		 * stops the zip creation thread
		 */
		public void stop() {
			creating = false;
			System.out.println("Zip creation stopped");
			zipCreator.stop();
		}

		public void run() {
			try {
				// supportFile is assigned before creating is cleared, so the volatile write makes
				// the result visible to the poller once it exits.
				supportFile = createSupportfile();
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
