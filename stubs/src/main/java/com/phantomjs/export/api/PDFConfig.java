// Stand-in for the page-export library's PDFConfig: the PDF page size and the header and footer heights,
// all in inches (72 points each). The header and footer scripts are for a browser and are not run here.
package com.phantomjs.export.api;

public class PDFConfig {

    final double width;
    final double height;
    double headerHeight;
    double footerHeight;

    public PDFConfig(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public void addHeader(double height, String contentFunction) {
        headerHeight = height;
    }

    public void addFooter(double height, String contentFunction) {
        footerHeight = height;
    }
}
