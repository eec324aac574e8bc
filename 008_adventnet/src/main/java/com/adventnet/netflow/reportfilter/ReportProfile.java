package com.adventnet.netflow.reportfilter;

import java.util.Hashtable;
import java.util.Vector;

import com.adventnet.netflow.schedule.SchHandler;

/**
 * The report profile being exported by the scheduler: its header (profile name, time frame,
 * window, criteria) and the export format, which the PDF and CSV generators read.
 */
public class ReportProfile {

	/**
	 * "pdf" or "csv".
	 */
	public static String reportType = "pdf";

	public static Hashtable mainHash = new Hashtable();

	/**
	 * Keeps the header and, for a CSV export, adds the rows of every report in retHash ("res1",
	 * "res2", ...) to it under "csvDataVect".
	 */
	public void setHashDetails(Hashtable retHash, Hashtable mainHash) {
		ReportProfile.mainHash = mainHash;
		if (!"csv".equals(reportType)) {
			return;
		}
		Vector csvDataVect = new Vector();
		SchHandler handler = new SchHandler();
		for (int i = 1; retHash.get("res" + i) != null; i++) {
			Hashtable report = (Hashtable) retHash.get("res" + i);
			Vector resVect = (Vector) report.get("resultVector");
			String app = (String) report.get("app");
			if (app.startsWith("Conv")) {
				handler.getConvCsvDataVect(resVect, (String) report.get("tableName"), app, csvDataVect);
			} else {
				handler.getAppCsvDataVect(resVect, ((Float) report.get("tT")).floatValue(), app, csvDataVect);
			}
		}
		retHash.put("csvDataVect", csvDataVect);
	}
}
