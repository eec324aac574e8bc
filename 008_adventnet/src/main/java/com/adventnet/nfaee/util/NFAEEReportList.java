/*
 * Builds two fixed lookup tables in the constructor and serves them through static accessors.
 * reportFormat maps a format name to its content settings, and classList maps an exact servlet URI
 * path to its export settings. getInstance must run before the static accessors, because both
 * tables start out null.
 */
package com.adventnet.nfaee.util;

import java.util.HashMap;

public class NFAEEReportList
{
    private static HashMap reportFormat = null;
    private static HashMap classList = null;
    private static NFAEEReportList clasList = null;

    public static synchronized NFAEEReportList getInstance()
    {
        if (clasList == null)
	{
            clasList = new NFAEEReportList();
	}
	return clasList;
    }

    public NFAEEReportList()
    {
	// The pdf entry uses the lowercase keys format and contentType.
	reportFormat = new HashMap();
	HashMap pdfContentInfo = new HashMap();
	pdfContentInfo.put("format", "pdf");
	pdfContentInfo.put("contentType", "download");
	pdfContentInfo.put("defaultName", "MyReport");
	reportFormat.put("pdf", pdfContentInfo);

	HashMap csvContentInfo = new HashMap();
	// The csv entry spells its keys Format and ContentType with capitals. HashMap lookups are
	// case-sensitive, so readers must use these exact spellings.
	csvContentInfo.put("Format", "csv");
	csvContentInfo.put("ContentType", "force-download");
	csvContentInfo.put("defaultName", "MyReport");
	reportFormat.put("csv", csvContentInfo);

	classList = new HashMap();
	HashMap fileFormat = new HashMap();
	fileFormat.put("DefaultFormat", "pdf");
	fileFormat.put("DefaultFileName", "MyReport");
	fileFormat.put("contentType","pdf");
	// The four PDF servlet URIs share this one map instance, so a change made through any of them
	// shows up under all four.
	classList.put("/netflow/servlet/TPDFServlet", fileFormat);
	classList.put("/netflow/servlet/ComparePdfServlet", fileFormat);
	classList.put("/netflow/servlet/BillingPDFServlet", fileFormat);
	classList.put("/netflow/servlet/PDFServlet", fileFormat);

	HashMap fileFormat1 = new HashMap();
	// Copies the shared PDF settings so that adding SetFileNameParam affects only
	// DisplayChartPDFeeReqToPDF.
	fileFormat1.putAll(fileFormat);
	fileFormat1.put("contentType","pdf"); // No I18N
	fileFormat1.put("SetFileNameParam","filename");
	classList.put("/netflow/servlet/DisplayChartPDFeeReqToPDF", fileFormat1);

	// fileFormat gets a fresh map instead of being cleared, because the four earlier URIs still
	// hold the old instance.
	fileFormat = new HashMap();
	fileFormat.put("CheckParam", "schFilePath");
	fileFormat.put("EndsWith", "csv");
	fileFormat.put("EndsGenFormat", "csv");
	fileFormat.put("EndsSetFileName", "schFilePath");
	fileFormat.put("DefaultFormat", "pdf");
	fileFormat.put("DefaultFileName", "MyReport");
	classList.put("/netflow/servlet/CReportPDFServlet",fileFormat);

	fileFormat = new HashMap();
	fileFormat.put("DefaultFormat", "csv");
	fileFormat.put("CheckParam", "schFilePath");
	fileFormat.put("EndsWith", "csv");
	fileFormat.put("EndsGenFormat", "csv");
	fileFormat.put("EndsSetFileName", "schFilePath");
	fileFormat.put("SetFileNameParam","fname");
	// Unlike CReportPDFServlet, this entry defaults to csv and also names fname as its file-name
	// parameter.
	classList.put("/netflow/servlet/CSVServlet", fileFormat);
    }
    
    public void loadFileList()
    {
    	
    }

    public static boolean isExportReportURI(String uri)
    {
        // True only for an exact, case-sensitive URI match.
        return classList.containsKey(uri);
    }
    
    public static HashMap getReportFormat(String uri)
    {
        // Returns the stored map itself, and null for an unknown URI. Any change to it also
        // changes what later lookups see.
        return (HashMap)classList.get(uri);
    }

    public static HashMap getFormatInfo(String format)
    {
        return (HashMap)reportFormat.get(format);
    }
}
