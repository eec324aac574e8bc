package com.adventnet.netflow.charts;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.servlet.ServletUtilities;

/**
 * Saves charts as PNG files and returns the file name. Without a directory the file goes to
 * java.io.tmpdir, where the report pages and PDF generators look it up, and is deleted with the
 * session when there is one.
 */
public class OpManagerServletUtilities extends ServletUtilities {

	public static String saveChartAsPNG(JFreeChart chart, int width, int height, ChartRenderingInfo info, HttpSession session, String destDir) throws IOException {
		if (destDir == null) {
			return saveChartAsPNG(chart, width, height, info, session);
		}
		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = File.createTempFile(getTempFilePrefix(), ".png", dir);
		ChartUtilities.saveChartAsPNG(file, chart, width, height, info);
		return file.getName();
	}
}
