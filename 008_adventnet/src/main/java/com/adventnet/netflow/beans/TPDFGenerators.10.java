package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class TPDFGenerators 
{
	/**
	 * Captured once when the class is initialised. Later changes to NetFlowUtil.Localevalue do not
	 * reach this class.
	 */
	private static String Locale1= NetFlowUtil.Localevalue;
	
	private static Font headerFont4 = null;
	private static Font whiteFont = null;

	/**
	 * Builds a three-column PDF table of name, traffic and a utilization bar from the values
	 * stored in sessionHash.
	 */
	public static PdfPTable displaytableindgraphPDF(Hashtable sessionHash)
	{

		PdfPTable table = new PdfPTable(3);
		ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
		table.getDefaultCell().setBorder(Rectangle.BOTTOM);
		try
		{
			String app = (String) sessionHash.get("app");
			String type = (String) sessionHash.get("type");
			String tr = (String) sessionHash.get("tr");
			String utilize = (String) sessionHash.get("utilize");
			String entity = (String) sessionHash.get("entity");
			Vector appNameList1 =  (Vector) sessionHash.get("appNameList1") ;
			String showall =  (String) sessionHash.get("showall") ;
			Vector appNameList =  (Vector) sessionHash.get("appNameList");
			Vector retrievVect = new Vector();
               
			int appcount=0;
                  // Read before the showall check, so appNameList must be present even when only
                  // one entity is shown. Otherwise the exception is caught below and the table
                  // comes back without rows.
                  appcount= appNameList.size();
			String appName="";
			float traffic=0.0F;
			int uti =0;
			String traff ="";
                    String elements ="";
                    PdfPTable table1 = null;
                    PdfPTable table2 = null;
                    float[] celllength = new float[2];
                    PdfPCell cell;
                    table.getDefaultCell().setGrayFill(0.9f);
                    // "false" (any case) renders a single row from entity, tr and utilize. Any
                    // other value renders one row per appNameList entry.
                    if(showall.equalsIgnoreCase("false"))
			{    table1 = new PdfPTable(2);
                        table2 = new PdfPTable(2);	
			    cell = new PdfPCell(new Phrase("",headerFont4));
                         if (app.equalsIgnoreCase("DscpIn") || app.equalsIgnoreCase("DscpOut"))
                              {    appName = entity;
                                   // Falls back to the raw entity when dscpMapHash has no entry
                                   // for it.
                                   if (NetFlowUtil.dscpMapHash.containsKey(entity))
                                          appName = (String) NetFlowUtil.dscpMapHash.get(entity);
                                   cell = new PdfPCell(new Phrase(appName,headerFont4));
                              }
                         else if (app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT"))
                              {    int tosin = Integer.parseInt(entity);
                                   // Decodes the ToS byte bit by bit. The top three bits give the
                                   // leading number, 0x10 prints L or N, and 0x08, 0x04 and 0x02
                                   // each print H or N. For example, 184 (0xB8) gives "5   L   H
                                   // N   N".
                                   appName = (tosin >>>5) +"   " +((tosin &0x10)==0x10?"L":"N") +"   " +((tosin &0x08)==0x8?"H":"N") +"   " +((tosin &0x04)==0x4?"H":"N") +"   " +((tosin &0x02)==0x2?"H":"N");
                                   cell = new PdfPCell(new Phrase(appName,headerFont4));  
                              }
                         else
                              cell = new PdfPCell(new Phrase(entity,headerFont4));
			          cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBorderColor(new Color(72,145,198));
                              // Border 12 is Rectangle.LEFT (4) plus Rectangle.RIGHT (8); 8 alone
                              // draws only the right edge.
                              cell.setBorder(12);
                              cell.setColspan(1);
                              table.addCell(cell);
                              cell = new PdfPCell(new Phrase(tr,headerFont4));
			          cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBorderColor(new Color(72,145,198));
                              cell.setBorder(12);
                              cell.setColspan(1);
                              table.addCell(cell);
						// A non-numeric utilize throws here. The catch keeps the two cells already
						// added and returns the table without its bar column.
						if(Integer.parseInt(utilize) == 0)
						{
                                   // Zero utilization still draws a thin green sliver (2:99)
                                   // beside a "<1%" label, rather than leaving the bar empty.
                                   celllength[0] = 2f;
                                   celllength[1] = 99f;
						     table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                                   table1.getDefaultCell().setBorderWidth(0f);
						     // The label column takes 30 parts and the bar 70 parts of the nested
						     // table's width.
						     String cellWidth = "30,70";
                                   table1.setWidths(tokenizeInt(cellWidth));
                                   cell = new PdfPCell(new Phrase("<1% ",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
						     cell.setBorder(0);
                                   table1.addCell(cell);
						     table2.setWidths(celllength);
                                   cell = new PdfPCell(new Phrase("",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBackgroundColor(new Color(0,255,0));
                                   cell.setBorderColor(new Color(204,204,204));
						     table2.addCell(cell);							
						     cell = new PdfPCell(new Phrase("",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
						     cell.setBackgroundColor(new Color(255,255,255));
                                   cell.setBorderColor(new Color(204,204,204));
						     table2.addCell(cell);
						     table1.addCell(table2);
						     cell = new PdfPCell(table1);	 		
			                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBorder(8);
				               cell.setBorderColor(new Color(72,145,198));
                                   table.addCell(cell);
						}
						else
						{
							if(Integer.parseInt(utilize) >1)
							{
                                        // Bar widths are relative: the utilization and its
                                        // remainder to 100, so 40 gives 40:60. A utilization of 1
                                        // takes the fixed 2:98 split instead.
                                        int remUtil = 100 - Integer.parseInt(utilize);
                                        celllength[0] = Integer.parseInt(utilize);
                                        celllength[1] = remUtil;
							}
							else{
							    celllength[0] = 2f;
                                   celllength[1] = 98f;
							}
							table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                                   table1.getDefaultCell().setBorderWidth(0f);
						     String cellWidth = "30,70";
                                   table1.setWidths(tokenizeInt(cellWidth));
                                   cell = new PdfPCell(new Phrase(utilize+"%",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBorder(0);
						     table1.addCell(cell);
                                   table2.setWidths(celllength);
						     cell = new PdfPCell(new Phrase("",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   // Red is the default and stays for 75 and above. 50 to 74 is
                                   // magenta, 25 to 49 is orange and below 25 is green, so 60
                                   // comes out magenta.
                                   cell.setBackgroundColor(new Color(255,0,0));
							if((Integer.parseInt(utilize)<75) && (Integer.parseInt(utilize) >= 50))
						     cell.setBackgroundColor(new Color(255,0,255));
							else if((Integer.parseInt(utilize)<50) && (Integer.parseInt(utilize) >= 25))
			                    cell.setBackgroundColor(new Color(255,153,51));
							else if((Integer.parseInt(utilize)<25))
			                    cell.setBackgroundColor(new Color(0,255,0));
                                   cell.setBorderColor(new Color(204,204,204));
						     table2.addCell(cell);
						     cell = new PdfPCell(new Phrase("",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			                    cell.setBackgroundColor(new Color(255,255,255));
                                   cell.setBorderColor(new Color(204,204,204));
			                    table2.addCell(cell);
						     table1.addCell(table2);
                                   cell = new PdfPCell(table1);	 		
			                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBorder(8);
				               cell.setBorderColor(new Color(72,145,198));
                                   table.addCell(cell);
						}
			}
                    else
			{
                         for(int i=0;i<appcount ;i++)
			          { table1 = new PdfPTable(2);
                           table2 = new PdfPTable(2);
                           appName = (String) appNameList.get(i);
                           cell = new PdfPCell(new Phrase("",headerFont4));
                           if (app.equalsIgnoreCase("DscpIn") || app.equalsIgnoreCase("DscpOut"))
                              {    elements = appName;
                                   if (NetFlowUtil.dscpMapHash.containsKey(appName))
                                          elements = (String) NetFlowUtil.dscpMapHash.get(appName);
                                   // Only the list view renames "Others" to "Unaccounted"; the
                                   // single-entity view shows the name as given.
                                   if(elements.equalsIgnoreCase("Others"))
                                   {
							    elements = "Unaccounted";						                    }
                                   cell = new PdfPCell(new Phrase(elements,headerFont4));
                              }
                         else if (app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT"))
					          {
						         // -883 is matched before parsing so it shows as "NA". Otherwise
						         // >>> would run on a negative int, and -883 >>> 5 prints
						         // 134217700.
						         if (appName.equalsIgnoreCase("-883"))
						         {
								elements = "NA";
                                             }
                                             else if (!appName.equalsIgnoreCase("Others"))
						         {
								int tosin = Integer.parseInt(appName);
                                        // Same bit decode as the single-entity branch, so 184
                                        // (0xB8) renders as "5   L   H   N   N".
                                        elements = (tosin >>>5) +"   " +((tosin &0x10)==0x10?"L":"N") +"   " +((tosin &0x08)==0x8?"H":"N") +"   " +((tosin &0x04)==0x4?"H":"N") +"   " +((tosin &0x02)==0x2?"H":"N");
						         }
						         else
						         {
							        elements = "Unaccounted";
                                        }
                                 cell = new PdfPCell(new Phrase(elements,headerFont4));
						        }
						     else
						    {
				               if(appName.equalsIgnoreCase("Others"))
                                    appName = "Unaccounted";
                               cell = new PdfPCell(new Phrase(appName,headerFont4));
					
						    } 
			          cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBorderColor(new Color(72,145,198));
                              cell.setBorder(12);
                              cell.setColspan(1);
						fillColorForAlternativeRows(i,cell);
                              table.addCell(cell);
					        // appNameList1 runs parallel to appNameList. Entry i holds the traffic
					        // as a Float at index 0 and the utilization as an Integer at index 1,
					        // so it must be at least as long.
					        retrievVect =  (Vector)appNameList1.get(i);
						 
						    traffic = (Float)retrievVect.get(0);
                        traff = reportDetailsU.getKiloMegaBytes(traffic);
                        uti = ((Integer)retrievVect.get(1)).intValue();
                        cell = new PdfPCell(new Phrase(traff,headerFont4));
			          cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBorderColor(new Color(72,145,198));
                              cell.setBorder(8);
                              cell.setColspan(1);
						fillColorForAlternativeRows(i,cell);
					      table.addCell(cell);
					      if(uti == 0)
						{
                                    celllength[0] = 2f;
                                    celllength[1] = 99f;
						      table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                                    table1.getDefaultCell().setBorderWidth(0f);
						      String cellWidth = "30,70";
                                    table1.setWidths(tokenizeInt(cellWidth));
                                    cell = new PdfPCell(new Phrase("<1% ",headerFont4));
			                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
						      cell.setBorder(0);
                                    table1.addCell(cell);
						      table2.setWidths(celllength);
                                    cell = new PdfPCell(new Phrase("",headerFont4));
			                     cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                    cell.setBackgroundColor(new Color(0,255,0));
                                    cell.setBorderColor(new Color(204,204,204));
						      table2.addCell(cell);							
						      cell = new PdfPCell(new Phrase("",headerFont4));
			                     cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
						      cell.setBackgroundColor(new Color(255,255,255));
                                    cell.setBorderColor(new Color(204,204,204));
						      table2.addCell(cell);
						      table1.addCell(table2);
						      cell = new PdfPCell(table1);	 		
			                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                    cell.setBorder(8);
				                cell.setBorderColor(new Color(72,145,198));
						      fillColorForAlternativeRows(i,cell);
                                    table.addCell(cell);
						}
						else
						{
							if(uti >1)
							{
                                         int remUtil = 100 - uti;
							    celllength[0] = uti;
							    celllength[1] = remUtil;
							}
							else{
							     celllength[0] = 2f;
                                        celllength[1] = 98f;
							}
							table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                                   table1.getDefaultCell().setBorderWidth(0f);
						     String cellWidth = "30,70";
                                   table1.setWidths(tokenizeInt(cellWidth));
                                   cell = new PdfPCell(new Phrase(uti+"%",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBorder(0);
						     table1.addCell(cell);
                                   table2.setWidths(celllength);
						     cell = new PdfPCell(new Phrase("",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBackgroundColor(new Color(255,0,0));
							// Same banding as the single-entity view, so a uti of 30 comes out
							// orange.
							if((uti<75) && (uti >= 50))
						     cell.setBackgroundColor(new Color(255,0,255));
							else if((uti<50) && (uti >= 25))
			                    cell.setBackgroundColor(new Color(255,153,51));
							else if((uti<25))
			                    cell.setBackgroundColor(new Color(0,255,0));
                                   cell.setBorderColor(new Color(204,204,204));
						     table2.addCell(cell);
						     cell = new PdfPCell(new Phrase("",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			                    cell.setBackgroundColor(new Color(255,255,255));
                                   cell.setBorderColor(new Color(204,204,204));
			                    table2.addCell(cell);
						     table1.addCell(table2);
                                   cell = new PdfPCell(table1);	 		
			                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBorder(8);
				               cell.setBorderColor(new Color(72,145,198));
						     fillColorForAlternativeRows(i,cell);
                                   table.addCell(cell);
						}
		          }
                              }
                    // A 0.2pt-high cell spanning three columns draws a thin rule in the border
                    // colour under the rows.
                    cell = new PdfPCell(new Phrase(" ",headerFont4));
                    cell.setBackgroundColor(new Color(72,145,198));
                    cell.setFixedHeight(.2f);
				cell.setBorder(0);
                    cell.setColspan(3);
                    table.addCell(cell);
                    
		}
		catch(Exception e)
		{
			// Any failure is only printed. The caller still receives the table with whatever cells
			// were added before it.
			e.printStackTrace();
		}
		return table;
	}
   
	
	/**
	 * Builds a three-column table for application or DSCP groups: a header row, then the name,
	 * traffic and share of tT for each entry of resultVector.
	 */
	public static PdfPTable displaytableappgroup(Hashtable sessionHash)
	{
		// Locale and bundle are resolved outside the try, so a missing bundle throws out of this
		// method rather than being printed.
		Locale L = new Locale(Locale1);
		ResourceBundle bundle = ResourceBundle.getBundle("WEB-INF/classes/resources/ApplicationResources",L);
		PdfPTable table = new PdfPTable(3);
		Vector resVec = (Vector) sessionHash.get("resultVector");
               ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
		String type = (String) sessionHash.get("type");
		float tT = 0;
               // Read outside the try, so a missing tT entry propagates to the caller instead of
               // producing a partial table.
               tT =((Float) sessionHash.get("tT")).floatValue();
		String entity = "";
		// Maps the report type to the header label. Any type not matched falls through to
		// DSCPGroupOUT.
		if(type.equalsIgnoreCase("Top ApplicationGroup OUT"))
			type = "ApplicationGroupOUT";
		else if(type.equalsIgnoreCase("Top ApplicationGroup IN"))
			type = "ApplicationGroupIN";
		else if(type.equalsIgnoreCase("Top DSCP Group IN"))
			type = "DSCPGroupIN";
		else
			type = "DSCPGroupOUT";
		try
		{

		PdfPCell cell = new PdfPCell(new Phrase(type,whiteFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new Color(72,145,198));
            cell.setBackgroundColor(new Color(89,145,182));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString("Traffic")+" ("+reportDetailsU.getKiloMegaBytes(tT)+")",whiteFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new Color(72,145,198));
            cell.setBackgroundColor(new Color(89,145,182));
            table.addCell(cell);
		cell = new PdfPCell(new Phrase(bundle.getString("Percentageoftotaltraffic"),whiteFont));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorder(0);
		cell.setBackgroundColor(new Color(89,145,182));
            table.addCell(cell);
		for(int i=0; i< resVec.size() ;i++)
		{
		// Each result entry holds the traffic as a numeric String at index 0 and the group name at
		// index 1.
		Vector contentVec =  (Vector)resVec.get(i);
		entity =  (String)contentVec.get(1);
		float traff = Float.parseFloat(((String) contentVec.get(0)));
		// Share of the total as a whole percent: traff 250 of tT 1000 gives 25, which lands in the
		// orange band. This assumes tT is the total the rows add up to, so the result stays within
		// 0..100 and both bar widths stay positive.
		int utilize = Math.round(traff*100/tT);
		PdfPTable table1 = new PdfPTable(2);
		PdfPTable table2 = new PdfPTable(2);	
		float[] celllength = new float[2];
		cell = new PdfPCell(new Phrase(entity,headerFont4));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            // Border 4 is Rectangle.LEFT alone.
            cell.setBorder(4);
            cell.setBorderColor(new Color(72,145,198));
            
			fillColorForAlternativeRows(i,cell);
            
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(traff),headerFont4));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorder(12);
            cell.setBorderColor(new Color(72,145,198));
			
			fillColorForAlternativeRows(i,cell);
            
			table.addCell(cell);
				if(utilize == 0)
					{
                              celllength[0] = 2f;
	                       celllength[1] = 99f;
				     	table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                              table1.getDefaultCell().setBorderWidth(0f);
					     String cellWidth = "30,70";
                              table1.setWidths(tokenizeInt(cellWidth));
                              cell = new PdfPCell(new Phrase("<1% ",headerFont4));
                              cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
				     	cell.setBorder(0);
                              table1.addCell(cell);
				     	table2.setWidths(celllength);
                              cell = new PdfPCell(new Phrase("",headerFont4));
                              cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBackgroundColor(new Color(0,255,0));
                              cell.setBorderColor(new Color(204,204,204));
				     	table2.addCell(cell);							
					    	cell = new PdfPCell(new Phrase("",headerFont4));
                              cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
						cell.setBackgroundColor(new Color(255,255,255));
                              cell.setBorderColor(new Color(204,204,204));
				     	table2.addCell(cell);
				     	table1.addCell(table2);
				     	cell = new PdfPCell(table1);	 		
                              cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBorder(8);
			               	cell.setBorderColor(new Color(72,145,198));
			
			fillColorForAlternativeRows(i,cell);

                              table.addCell(cell);
	
					}
				else
					{
						if(utilize >1)
							{
                                       int remUtil = 100 - utilize;
						     	celllength[0] = utilize;
						     	celllength[1] = remUtil;
							}
						else{
						      celllength[0] = 2f;
                                    celllength[1] = 98f;
							}
						table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                              table1.getDefaultCell().setBorderWidth(0f);
				     		String cellWidth = "30,70";
                              table1.setWidths(tokenizeInt(cellWidth));
                              cell = new PdfPCell(new Phrase(utilize+"%",headerFont4));
                              cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
				      	cell.setBorder(0);
				      	table1.addCell(cell);
                              table2.setWidths(celllength);
                              cell = new PdfPCell(new Phrase("",headerFont4));
                              cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBackgroundColor(new Color(255,0,0));
						// Same colour bands as the other report, so a share of 80 stays red.
						if((utilize<75) && (utilize >= 50))
								cell.setBackgroundColor(new Color(255,0,255));
						else if((utilize<50) && (utilize >= 25))
							cell.setBackgroundColor(new Color(255,153,51));
						else if((utilize<25))
							cell.setBackgroundColor(new Color(0,255,0));
                              cell.setBorderColor(new Color(204,204,204));
				      	table2.addCell(cell);
					    cell = new PdfPCell(new Phrase("",headerFont4));
                              cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBackgroundColor(new Color(255,255,255));
                              cell.setBorderColor(new Color(204,204,204));
				      	table2.addCell(cell);
				     	table1.addCell(table2);
                              cell = new PdfPCell(table1);	 		
                              cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBorder(8);
			               	cell.setBorderColor(new Color(72,145,198));
						
						fillColorForAlternativeRows(i,cell);

                              table.addCell(cell);
					}
		}
		// A thin rule in the border colour closes the table, as in displaytableindgraphPDF.
		cell = new PdfPCell(new Phrase(" ",headerFont4));
            cell.setBackgroundColor(new Color(72,145,198));
            cell.setFixedHeight(.2f);
		cell.setBorder(0);
            cell.setColspan(5);
            table.addCell(cell);
		}
		catch(Exception e)
			{
				e.printStackTrace();
			}
		return table;
		}
}
