// Stand-in for the page-export library's CustomExport: what one export asks for. Only the output file,
// type, page URL, script and PDF settings are used by this stand-in: it renders no page, so the selector
// and the waiting conditions have nothing to act on.
package com.phantomjs.export.api;

public class CustomExport {

    String fileName;
    String url;
    String script;
    String outType;
    PDFConfig pdfConfig;

    public void addFileName(String fileName) {
        this.fileName = fileName;
    }

    public void addURL(String url) {
        this.url = url;
    }

    /** Script to run in the page once loaded; the first argument (a script file) is not used. */
    public void addJSExecution(String scriptFile, String script) {
        this.script = script;
    }

    public void addOutType(String outType) {
        this.outType = outType;
    }

    public void addSelector(String selector) {
    }

    public void addWaitFor(String condition) {
    }

    public void addMaxWaitingTimeForCondition(long millis) {
    }

    public void addMaxWaitForAllResourcesToLoad(long millis) {
    }

    public void addPdfParams(PDFConfig pdfConfig) {
        this.pdfConfig = pdfConfig;
    }
}
