/*
 * Builds an A4 billing report PDF with the iText (com.lowagie) library for one bill entry kept in
 * the HTTP session. generatePDF reads the session's bill tables, picks the bill details by table
 * name and the plan by plan ID, and stacks five things into a one-column outer table: a banner
 * image, the plan info, a device summary, a traffic graph image and the column headings. A
 * separate five-column table of per-timestamp in and out rates follows it. The fonts are static
 * and are built once at class load from a base font chosen by the locale value. The section
 * builders print their own exceptions and return whatever they have built, which can be null.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.billing.BillDetailsBean;
import com.adventnet.netflow.billing.BillPlanBean;
import com.adventnet.netflow.billing.BillingUtil;
import com.adventnet.netflow.billing.CostDetailsBean;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class BillingPDFGenerator {
	/**
	 * Shared base font, set only by the static block below; if font creation fails it stays null.
	 */
	private static BaseFont bf;
	/**
	 * These defaults are kept if the static block throws before reassigning them, so the PDF then
	 * renders with iText's default font.
	 */
	private static com.lowagie.text.Font headerFont = new com.lowagie.text.Font();
	private static com.lowagie.text.Font headerFont1 = new com.lowagie.text.Font();
	private static com.lowagie.text.Font headerFont2 = new com.lowagie.text.Font();
	private static com.lowagie.text.Font headerFont3 = new com.lowagie.text.Font();
	private static com.lowagie.text.Font headerFont4 = new com.lowagie.text.Font();

	private static com.lowagie.text.Font cellFont = new com.lowagie.text.Font();
	static {
		try {
			// The locale is read once, at class load, so later changes to it do not change the
			// fonts; a null value throws NullPointerException here, which the catch below
			// swallows.
			String Locale = NetFlowUtil.Localevalue;
			if (Locale.equals("zh_CN")) {
				// The CJK fonts use Unicode horizontal encodings so Chinese or Japanese text can
				// be drawn; the false flag means the font is not embedded.
				bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
			} else if (Locale.equals("ja")) {
				bf = BaseFont.createFont("KozMinPro-Regular", "UniJIS-UCS2-H", false);
			} else {
				// Times-Roman is one of the standard PDF fonts, paired with the Western CP1252
				// encoding.
				bf = BaseFont.createFont("Times-Roman", BaseFont.CP1252, false);
			}
			headerFont = new com.lowagie.text.Font(bf, (float) 10, Font.NORMAL);
			headerFont1 = new com.lowagie.text.Font(bf, (float) 12, Font.NORMAL);

			headerFont2 = new com.lowagie.text.Font(bf, (float) 10, Font.NORMAL);

			headerFont3 = new com.lowagie.text.Font(bf, (float) 8, Font.NORMAL);

			headerFont4 = new com.lowagie.text.Font(bf, (float) 8, Font.NORMAL);

			// A 7-point font used for every text cell in the tables.
			cellFont = new com.lowagie.text.Font(bf, (float) 7, Font.NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ReportDetailsUtil getUtil() {
		return ReportDetailsUtil.getInstance();
	}

	private BillingUtil getBillUtil() {
		return BillingUtil.getInstance();
	}

	public void generatePDF(String pdfFileName, HttpSession session,
			HttpServletRequest request, String devName, String tableName,
			String imageName) throws Exception {
		// The session must hold "bDetailsHash" with "bpHash" (plan ID to BillPlanBean) and
		// "bDetailsMap" (table name to BillDetailsBean); these lookups sit outside the try, so a
		// missing entry throws out of generatePDF before any file is created.
		Hashtable sessionHash = (Hashtable) session.getAttribute("bDetailsHash");
		LinkedHashMap bpHash = (LinkedHashMap) sessionHash.get("bpHash");
		HashMap bDetailsMap = (HashMap) sessionHash.get("bDetailsMap");
		BillDetailsBean bDetails = (BillDetailsBean) bDetailsMap.get(tableName);
        // Margins are in points: left 25, right 25, top 10, bottom 2.
        Document document = new Document(PageSize.A4);
        document.setMargins(25, 25, 10, 2);
        // The outer table's default cell has zero border width, so nested tables added directly,
        // such as the plan info, appear without a frame.
        PdfPTable table = new PdfPTable(1);
        table.getDefaultCell().setBorderWidth(0);
        try {
            // The writer must be attached before open(); it creates or overwrites the file at
            // pdfFileName.
            PdfWriter.getInstance(document,  new FileOutputStream(pdfFileName));
            
            document.open();
			String jbosshome = System.getProperty("jboss.home.dir");
        	// The banner is loaded as a file URL under the server.home property; height 0 lets the
        	// image scale to the cell width with no fixed height.
        	String path = "file://" + System.getProperty("server.home") + File.separator + "webapps" + File.separator + "netflow" + File.separator + "images" + File.separator + "BillingBanner.jpg";
			table.addCell(addImage(path, 0));
            PdfPTable billPlanInfotable = getBillPlanInfo(bpHash,bDetails);
            table.addCell(billPlanInfotable);
            
            table.addCell(setSpacing());
            table.addCell(getDeviceInfo(bpHash,devName,bDetails));
   
            table.addCell(setSpacing());      
            
            // The traffic graph is read from the JVM temp directory by imageName and forced to a
            // 170-point-high cell.
            File file = new File(System.getProperty("java.io.tmpdir"),imageName);
            String graphImagePath = file.getAbsolutePath();
            table.addCell(addImage(graphImagePath, 170));
      
            // The headings are the last row of the outer table, so they sit directly above the
            // data table added next.
            table.addCell(getDataHeadings());
            table.setWidthPercentage(100f);
            // Margins set after open() take effect on later pages, so continuation pages of the
            // long data table get 5/5/15/15 margins.
            document.setMargins(5, 5, 15,15);

            document.add(table);
            
            // The data rows are added as their own element after the outer table.
            document.add(getDataTable(tableName));
            
            
        }
        catch(Exception e)
        {
            System.out.println("Exception occoured while preparing the PDF for billing");
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally ends the document and its output stream even after an error;
            // errors inside the try are printed, not rethrown.
            document.close(); 
        }
	}
    public PdfPTable  getDataTable(String tableName)
    {
        // getDatPoints returns "tableDivValue" as a Long plus "inData" and "outData" TreeMaps from
        // Date to Double; unboxing a missing divisor throws before the try and reaches the
        // caller's catch.
        Hashtable wholeHash =  getBillUtil().getDatPoints(tableName,"speed");
        long tabDivValue = (Long)wholeHash.get("tableDivValue");
        TreeMap inData = (TreeMap) wholeHash.get("inData");
        TreeMap outData = (TreeMap) wholeHash.get("outData");

        // Each stored value is scaled as value*10/tabDivValue. For example, 600 with a divisor of
        // 60 gives 100, which getKiloMegaBytesPS then formats as a rate.
        double oneMinDiv=10;

        PdfPTable dataTable = new PdfPTable(5);
        try
        {
            String cellWidth = "30,20,10,30,20";
            // The relative widths 30,20,10,30,20 match getDataHeadings, so the data columns line
            // up under their headings.
            dataTable.setWidths(tokenizeInt(cellWidth));
            
            // TreeMap keys iterate in ascending date order; each in key is also looked up in
            // outData, and a missing out value throws inside the try, leaving the rows built so
            // far.
            for(Iterator iterIN = inData.keySet().iterator();iterIN.hasNext(); )
            {
                Date dateIN = (Date) iterIN.next();
                SimpleDateFormat sdfIN = new SimpleDateFormat ("MMM-dd-yy HH:mm");
                String reqFormatIN = sdfIN.format(dateIN); 
                
                Double doubIN = (Double)inData.get(dateIN);
                Double doubOUT = (Double)outData.get(dateIN);
                
                
                PdfPCell timeIN = new PdfPCell(new Phrase(reqFormatIN,cellFont));
                // Border 2 is the bottom side only, so each row is separated by a single rule.
                timeIN.setBorder(2);
                setCellClrProperties(timeIN,new Color(255, 255, 255),new Color(229, 236, 229));
                dataTable.addCell(timeIN);
                
                PdfPCell dataIN = new PdfPCell(new Phrase(getUtil().getKiloMegaBytesPS(doubIN.doubleValue()*oneMinDiv/tabDivValue),cellFont));
                dataIN.setBorder(2);
                setCellClrProperties(dataIN,new Color(255, 255, 255),new Color(229, 236, 229));
                dataTable.addCell(dataIN);
                
                // The narrow middle column is an empty gap between the in and out halves.
                dataTable.addCell(setSpacing()); 
                
                // The out time column reuses the in timestamp because both series are read under
                // the same key.
                PdfPCell timeOUT = new PdfPCell(new Phrase(reqFormatIN,cellFont));
                timeOUT.setBorder(2);
                setCellClrProperties(timeOUT,new Color(255, 255, 255),new Color(229, 236, 229));
                dataTable.addCell(timeOUT);
                
                
                PdfPCell dataOUT = new PdfPCell(new Phrase(getUtil().getKiloMegaBytesPS(doubOUT.doubleValue()*oneMinDiv/tabDivValue),cellFont));
                dataOUT.setBorder(2);
                setCellClrProperties(dataOUT,new Color(255, 255, 255),new Color(229, 236, 229));
                dataTable.addCell(dataOUT);
            }
        }
        catch(Exception e)
        {
            System.out.println("Exception occoured while preparing data points the PDF for billing");
            e.printStackTrace();
        }
        dataTable.setWidthPercentage(100f);
        return dataTable;
    }
    public PdfPCell setSpacing()
    {
        // A single space gives the borderless cell a line of height at the 10-point font.
        PdfPCell cell = new PdfPCell(new Phrase(" ",headerFont2));
        setCellAttributes(cell, 0,"","",1);
        return cell;
    }
    public  PdfPTable getDataHeadings()
    {
        PdfPTable dataHeadingtable = new PdfPTable (5);
        try
        {
            String cellWidth = "30,20,10,30,20";
            // The widths are the same as the data table's, so the two tables read as one grid.
            dataHeadingtable.setWidths(tokenizeInt(cellWidth));
            
            PdfPCell trafficIN = new PdfPCell(new Phrase("Traffic In Details",cellFont));
            setCellClrProperties(trafficIN,new Color(219, 232, 222),new Color(255, 255, 255));
            // Border 1 means the top side at 1 point, and colspan 2 spans Time and Data; the first
            // row is 2 + spacer + 2 = 5 cells.
            setCellAttributes(trafficIN, 1,"","",2);
            dataHeadingtable.addCell(trafficIN); 
            
            dataHeadingtable.addCell(setSpacing()); 
            
            PdfPCell trafficOUT = new PdfPCell(new Phrase("Traffic Out Details",cellFont));
            setCellClrProperties(trafficOUT,new Color(219, 232, 222),new Color(255, 255, 255));
            setCellAttributes(trafficOUT, 1,"","",2);
            dataHeadingtable.addCell(trafficOUT); 
                
            //Second Row of table
            PdfPCell timeIN = new PdfPCell(new Phrase("Time",cellFont));
            // The second row has five single cells: Time, Data, spacer, Time, Data.
            setCellClrProperties(timeIN,new Color(235, 241, 253),new Color(255, 255, 255));
            setCellAttributes(timeIN, 0,"","",1);
            dataHeadingtable.addCell(timeIN); 
            
            PdfPCell dataIN = new PdfPCell(new Phrase("Data",cellFont));
            setCellClrProperties(dataIN,new Color(235, 241, 253),new Color(255, 255, 255));
            setCellAttributes(dataIN, 0,"","",1);
            dataHeadingtable.addCell(dataIN); 
            dataHeadingtable.addCell(setSpacing()); 
            PdfPCell timeOUT = new PdfPCell(new Phrase("Time",cellFont));
            setCellClrProperties(timeOUT,new Color(235, 241, 253),new Color(255, 255, 255));
            setCellAttributes(timeOUT, 0,"","",1);
            dataHeadingtable.addCell(timeOUT);    
            
            PdfPCell dataOUT = new PdfPCell(new Phrase("Data",cellFont));
            setCellClrProperties(dataOUT,new Color(235, 241, 253),new Color(255, 255, 255));
            setCellAttributes(dataOUT, 0,"","",1);
            dataHeadingtable.addCell(dataOUT);                     
           
        }
        catch(Exception e)
        {
            System.out.println("Exception occoured while preparing data headings the PDF for billing");
            e.printStackTrace();
        }
        return dataHeadingtable;
    }
	
    public PdfPCell getDeviceInfo(LinkedHashMap bpHash,String devName,BillDetailsBean bDetails)
    {
        PdfPCell cell = null;
        try
        {
            
            
            int planID = bDetails.getplanID();
            // planID is autoboxed to Integer, so bpHash must be keyed by Integer; a missing plan
            // throws inside the try and the method returns null.
            BillPlanBean bpBean = (BillPlanBean)bpHash.get(planID);
            String costUnit = bpBean.getcostUnit();
            
            // "#.##" with two minimum fraction digits always prints two decimals, so 12.5 becomes
            // "12.50".
            DecimalFormat df = new DecimalFormat("#.##");
            df.setMinimumFractionDigits(2);            
            PdfPTable deviceInfotable = new PdfPTable(3);
            String cellWidth = "60,20,20";
            deviceInfotable.setWidths(tokenizeInt(cellWidth));

            PdfPCell devName2 = new PdfPCell(new Phrase("Device Name",cellFont));
            // Border bits: 1 top, 2 bottom, 4 left, 8 right. The header row takes top plus the
            // outer sides and the value row takes bottom plus the outer sides, framing the 2x3
            // block as one box.
            devName2.setBorder(1|4);
            setCellClrProperties(devName2,new Color(219, 232, 222),new Color(118, 147, 181));
            deviceInfotable.addCell(devName2);
            
            PdfPCell percentile = new PdfPCell(new Phrase("95th Percentile",cellFont));
            percentile.setBorder(1);
            setCellClrProperties(percentile,new Color(219, 232, 222),new Color(118, 147, 181));
            deviceInfotable.addCell(percentile);
            
            PdfPCell tCost = new PdfPCell(new Phrase("Total Cost",cellFont));
            tCost.setBorder(1|8);
            setCellClrProperties(tCost,new Color(219, 232, 222),new Color(118, 147, 181));
            deviceInfotable.addCell(tCost);           
             
            double totCost = bDetails.gettotCost();
            
            long actPer95th = bDetails.getactPer95th();
            // The 95th-percentile figure is a long rate, converted to a readable unit string.
            String actPer95thVal = getUtil().getKiloMegaBytesPS(actPer95th);
           
            PdfPCell devName1 = new PdfPCell(new Phrase(devName,cellFont));
            devName1.setBorder(2|4);
            setCellClrProperties(devName1,new Color(255, 255, 255),new Color(118, 147, 181));
            deviceInfotable.addCell(devName1);
            
            PdfPCell percentile1 = new PdfPCell(new Phrase(actPer95thVal,cellFont));
            percentile1.setBorder(2);
            setCellClrProperties(percentile1,new Color(255, 255, 255),new Color(118, 147, 181));
            deviceInfotable.addCell(percentile1);
            
            PdfPCell tCost1 = new PdfPCell(new Phrase(costUnit+" "+df.format(totCost),cellFont));
            tCost1.setBorder(2|8);
            setCellClrProperties(tCost1,new Color(255, 255, 255),new Color(118, 147, 181));
            deviceInfotable.addCell(tCost1);    
             
            
            // The inner table is wrapped in a cell padded 80 points on each side, so it appears as
            // a narrower centred box in the full-width outer table.
            cell = new PdfPCell(deviceInfotable);
            cell.setPaddingLeft(80);
            cell.setPaddingRight(80);
            setCellAttributes(cell, 0,"CENTER","",1);
            
        }
        catch(Exception e)
        {
            System.out.println("Exception occoured while adding the device info in the PDF table");
            e.printStackTrace();
        }
        return cell;
    }
	public PdfPCell addImage(String filePath,float height){
		PdfPCell cell = null;
		try{
			// The path may be a file path or a URL string; a load failure is printed and the
			// method returns null.
			Image img = Image.getInstance(filePath);
                        // The true flag fits the image to the cell width.
                        cell = new PdfPCell(img,true);
                        // A height of 0 means no fixed height, so the image keeps its scaled
                        // aspect ratio.
                        if(height!=0)
                         cell.setFixedHeight(height);
 			setCellAttributes(cell,0,"","",1);
		}catch(Exception e){
			System.out.println("Got Exception while adding the image in the cell");
			e.printStackTrace();
		}
		return cell;
	}

	public void setCellClrProperties(PdfPCell cell,Color backGrd,Color border)
	{
		// The background and border colours are set together for each styled cell.
		cell.setBackgroundColor(backGrd);
		cell.setBorderColor(border);
	}

    public PdfPTable getBillPlanInfo(LinkedHashMap bpHash,BillDetailsBean bDetails){
		// The two columns, at widths 40 and 60, hold labels and colon-prefixed values; the
		// borderless default cell applies to every Phrase added below.
		PdfPTable billPlanInfotable = new PdfPTable(2);
		billPlanInfotable.getDefaultCell().setBorder(0);
		billPlanInfotable.getDefaultCell().setBorderWidth(0f);
		
        try{    
			String cellWidth = "40,60";
			billPlanInfotable.setWidths(tokenizeInt(cellWidth));
            // Date Conversions
            SimpleDateFormat sd = new SimpleDateFormat ("MM/dd/yyyy");
            
            int planID = bDetails.getplanID();
            BillPlanBean bpBean = (BillPlanBean)bpHash.get(planID);
            String planName = bpBean.getplanName();
            String planDesc = bpBean.getplanDesc();
            int  planPeriod = bpBean.getplanPeriod();
            String period = "monthly";
            // Only a period of 90 is labelled quarterly; any other value, including unexpected
            // ones, shows "monthly".
            if(planPeriod == 90)
                period = "quaterly";
            String costUnit = bpBean.getcostUnit();
            
            long startIndex = bDetails.getStartIndex();
            long endIndex = bDetails.getEndIndex();
            long gendate = bDetails.getActGenDate();
            Date stDate = new Date(startIndex);
            String reqSFormat = sd.format(stDate);
            Date edDate = new Date(endIndex);
            String reqEFormat = sd.format(edDate);
            Date gDate = new Date(gendate);
            // SimpleDateFormat.format accepts a Number as epoch milliseconds, so this gives the
            // same text as formatting gDate.
            String gEFormat = sd.format(Long.valueOf(gendate));
                        
            
            
            CostDetailsBean cb = bDetails.getCostDetailsBean();
            
            long baseSpeed = cb.getbaseSpeed();
            String baseSpeedVal = getUtil().getKiloMegaBytesPS(baseSpeed);
            double baseCost = cb.getbaseCost();
            long addSpeed = cb.getaddSpeed(); 
            String addSpeedVal = getUtil().getKiloMegaBytesPS(addSpeed);           
            double addCost = cb.getaddCost();
            int percentile = cb.getpercentile();
            
            String perVal="";
            // Percentile mode 41 means in and out traffic are computed separately and 40 means
            // merged; any other code leaves the value blank.
            if(percentile == 41)				
                perVal = "IN & OUT Seperate";
	      	else if(percentile == 40)
 				perVal = "IN & OUT Merge";
	            
            
            billPlanInfotable.addCell(new Phrase("Plan Name",cellFont));
            billPlanInfotable.addCell(new Phrase(":"+planName,cellFont));
            
            billPlanInfotable.addCell(new Phrase("Plan Description",cellFont));
            billPlanInfotable.addCell(new Phrase(":"+planDesc,cellFont));


            billPlanInfotable.addCell(new Phrase("95th Percentile Calculation",cellFont));
            billPlanInfotable.addCell(new Phrase(":"+perVal,cellFont));
            
              
            billPlanInfotable.addCell(new Phrase("Bill Period:",cellFont));
            billPlanInfotable.addCell(new Phrase(":"+reqSFormat + " to "+reqEFormat,cellFont));
            
            billPlanInfotable.addCell(new Phrase("Bill Generation Date",cellFont));
            billPlanInfotable.addCell(new Phrase(":"+gEFormat,cellFont));
            
            
            // Builds the pricing sentence. A base cost of 100 gives "<unit> 100.0 for the initial
            // <base speed>", because the double is concatenated without formatting.
            StringBuffer sb = new StringBuffer();
            sb.append(costUnit);
            sb.append(" "+baseCost);
            sb.append(" for the initial ");
            sb.append(baseSpeedVal);
            // The increment clause is added only for a positive additional speed step.
            if(addSpeed>0)
            {
				sb.append(" and "+costUnit);		
				sb.append(" "+addCost);				
				sb.append(" for every increment of ");
				sb.append(addSpeedVal);
            }
            
            PdfPCell cell = new PdfPCell(new Phrase(sb.toString(),cellFont));
            // A colspan of 2 lets the pricing sentence run across both columns.
            setCellAttributes(cell, 0,"","",2);
            billPlanInfotable.addCell(cell);
                       
            billPlanInfotable.setWidthPercentage(100f);
        }
       catch(Exception e){
    	e.printStackTrace();
        }

        
        return billPlanInfotable;
        
    }
    
    /**
     * The single border argument is both the side bitmask and the width in points, so 0 gives no
     * border and 1 gives a 1-point top border.
     */
    private static void setCellAttributes(PdfPCell cell,int border,String hAlign, String vAlign,int colSpan )
    {
            cell.setBorder(border);
            cell.setBorderWidth(border);
            // Only CENTER, LEFT and RIGHT are recognised; other non-empty values leave the
            // alignment unchanged.
            if(hAlign!=null && !hAlign.equals("")){
            	if(hAlign.equals("CENTER"))
                cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
				else if(hAlign.equals("LEFT"))
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
				else if(hAlign.equals("RIGHT"))
                cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);        
        	}
        	// Only MIDDLE, TOP and BOTTOM are recognised for vertical alignment.
        	if(vAlign!=null && !vAlign.equals("")){
            	if(vAlign.equals("MIDDLE"))
                cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
				else if(vAlign.equals("TOP"))
                cell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
				else if(vAlign.equals("BOTTOM"))
                cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
        	}
    		// No-wrap applies to every cell styled here, so long text stays on one line and is not
    		// wrapped.
    		cell.setNoWrap(true);
    		// A colspan of 0 leaves the cell's default span of 1.
    		if(colSpan!=0)
    		cell.setColspan(colSpan);
    }
    
    //Methods to tokenize string to int array
    private static int[] tokenizeInt(String cellWidths) {     
	    // For example, "30,20,10,30,20" becomes [30,20,10,30,20]; tokens are not trimmed, so "30,
	    // 20" throws NumberFormatException.
	    StringTokenizer token = new StringTokenizer(cellWidths,",");
	    int length = token.countTokens();           
	    int[] flt = new int[length];           
	    for(int i=0;i<length;i++){               
		    String s = token.nextToken();               
		    flt[i] = Integer.parseInt(s);           
	    }   
	    return flt;   
	}

}
