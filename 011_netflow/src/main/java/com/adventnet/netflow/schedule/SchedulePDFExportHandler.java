/*
 * Produces a PDF by having the PhantomJS export library load a local web page and run a drawing
 * script with the given widget data, then copies a finished file into an output stream.
 * nfaGenerateSchedulePDF writes the PDF to disk, and getPDFOutputStream later streams that file to
 * a caller and closes both streams. A single shared instance is handed out by getInstance.
 */
package com.adventnet.netflow.schedule;

import com.adventnet.nms.util.NmsUtil;
import com.phantomjs.export.api.CustomExport;
import com.phantomjs.export.api.CustomExportUtil;
import com.phantomjs.export.api.PDFConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulePDFExportHandler {

	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static SchedulePDFExportHandler instance = null;

	/**
	 * Lazily creates the shared instance; synchronized so that concurrent first calls still create
	 * only one.
	 */
	public static synchronized SchedulePDFExportHandler getInstance() {
		if (instance == null) {
			instance = new SchedulePDFExportHandler();
		}
		return instance;
	}

	/**
	 * Renders widData through a local page into outputFile as a PDF. Any failure is printed and
	 * rethrown to the caller.
	 */
	public void nfaGenerateSchedulePDF(final String widData, final String outputFile) throws Exception {
		try {
			double contentWidth = 1250d;
			double contentheight = 1700d;

			double dpi = 72; // 72 dpi
			// Dividing pixel size by 72 dpi gives inches: 1250/72 ≈ 17.36 wide and 1700/72 ≈ 23.61
			// high.
			double pageWidth = contentWidth / dpi;
			double pageHeight = contentheight / dpi;

			final HashMap portMap = NmsUtil.getWebServerPortDetails();
			// Both the port and the protocol test HTTPS_PORT, so when it is set the URL is https
			// with that port, and otherwise http with HTTP_PORT.
			final String webServerPort = portMap.get("HTTPS_PORT") != null ? (String) portMap.get("HTTPS_PORT") : (String) portMap.get("HTTP_PORT");
			final String protocol = portMap.get("HTTPS_PORT") != null ? "https" : "http";
			final String pageURL = protocol + "://localhost:" + webServerPort + "/apiclient/fluidicv2/nfaScheduleExportPDF.html";
			// widData is spliced into the script as raw JavaScript, so it must already be a valid
			// expression such as a JSON literal.
			String callBckfunction = "var widData=" + widData + ";nfa_drawSchedulePDF(widData," + contentWidth + "," + contentheight + ");";

			LOGGER.log(Level.FINER, "Schedule PDF path : " + outputFile);
			LOGGER.log(Level.FINER, "URL : " + pageURL + "\n" + callBckfunction);

			CustomExport ce = new CustomExport();
			ce.addFileName(outputFile);
			ce.addURL(pageURL);
			ce.addJSExecution(null, callBckfunction);
			ce.addOutType("pdf");
			ce.addSelector("#zchartgraph2");
			// The export waits until the page sets window.canvasLoded, and waits at most 3*60*1000
			// = 180000 ms for resources to load.
			ce.addWaitFor("window.canvasLoded");
			ce.addMaxWaitingTimeForCondition(10000000);
			ce.addMaxWaitForAllResourcesToLoad(3 * 60 * 1000);

			String headerFunctionContent = "return \"<html><body style='margin:0px;padding:0px;'><header style='width:100%;height:16px;display:-webkit-flex;margin:0px;padding:0px;'><div style='width:25%;background:#45BD7F;border-right:7px solid #fff;'></div><div style='width:75%;background:#000000;'></div></header></body></html>\"";
			// pageNum and numPages sit outside the quoted text, so they are read as variables when
			// the footer function runs.
			String footerFunctionContent = "return \"<html><body style='margin:0px;padding:0px;'><div style='border:none;text-align:right;'><small style='margin-right:35px;margin-top:10px'>\" + pageNum +\" / \" + numPages + \"</small></div><hr style='width:100%;height:13px;background:#45BD7F;border:none;margin:0px;padding:0px;'></body></html>\"";

			PDFConfig pdfConfig = new PDFConfig(pageWidth, pageHeight);
			pdfConfig.addHeader(0.8, headerFunctionContent);
			pdfConfig.addFooter(0.4, footerFunctionContent);

			ce.addPdfParams(pdfConfig);
			CustomExportUtil.exportFromPhantomjs(ce);
		}
		catch (Exception e) {
			e.printStackTrace();
			// The exception is rethrown after printing so callers know no PDF was written.
			throw e;
		}
	}
	public void getPDFOutputStream(String fileName, OutputStream bos) {
		FileInputStream is = null;
		InputStream bis = null;
		File file = new File(fileName);
		// A missing file is only logged; the FileInputStream constructor then throws, and the
		// catch returns without writing anything.
		if (!file.exists()) {
			LOGGER.log(Level.WARNING, "Export to PDF File does not exist" + fileName);
		}
		try {
			LOGGER.log(Level.FINER, "Started downloading the file in export PDF" + fileName);
			bis = new FileInputStream(file);
			byte[] input = new byte[1024];
			int lgth = 0;
			int cnt = 0;
			// Copies in 1024-byte chunks, and cnt adds up the bytes for the closing log line.
			while ((lgth = bis.read(input)) > 0) {
				bos.write(input, 0, lgth);
				cnt += lgth;
			}
			bos.flush();
			LOGGER.log(Level.FINER, "Ended downloading the file in export PDF " + fileName + " and File Size is " + cnt);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
				// The finally block also runs after the early return and closes the caller's
				// stream, so callers cannot write to bos afterwards.
				if (bos != null) {
					bos.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}
}
