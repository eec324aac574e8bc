package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds iText PDF tables for the flow detail report; the method shown renders one result set as
 * an eight-column table.
 */
public class TPDFGenerators {

  private static Font headerFont4;


  /**
   * Inputs come from sessionHash. "grp" picks which columns hold real values and which show "Any".
   * "app" names the report type. "resultVector" holds one Vector per row. "appTotal" is the
   * traffic total used for percentages, and "isNetwork" turns on subnet masks. Any exception
   * inside the try is printed and the table built so far is returned, so a bad row also drops
   * every later row and the closing rule.
   */
  public static PdfPTable displaytableCondetail(Hashtable sessionHash) {
    // The eight columns are source, destination, application, port, protocol, DSCP/ToS, traffic
    // and utilization. Each row must add exactly eight cells, because cells fill in order and any
    // extra or missing cell shifts every later one into the wrong column.
    PdfPTable datatable = new PdfPTable(8);
    String entity1 = (String) sessionHash.get("grp");
    String grp = (String) sessionHash.get("grp");
    String app = (String) sessionHash.get("app");
    String agID = (String) sessionHash.get("agID");
    Vector<Vector> resVec = (Vector) sessionHash.get("resultVector");
    // Unboxing happens before the try, so a missing "appTotal" throws NullPointerException to the
    // caller instead of being caught.
    double appTotal = (Double) sessionHash.get("appTotal");
    String isNetwork = (String) sessionHash.get("isNetwork");
    PdfPCell cell, tempcell;
    PdfPTable table1, table2;
    float celllength[];
    String srcDstPort = "";
    String ipProtocol;
    ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
    try {
      // A null resultVector fails here inside the try and yields a table with no rows and no
      // closing rule.
      int resVecsize = resVec.size();
      for (int i = 0; i < resVecsize; i++) {
        // Row layout by index: 0 source, 1 destination, 2 application, 3 port value read into
        // srcDstPort, 4 protocol ID, 5 traffic, 6 and 7 port range start and end, 8 DSCP or ToS
        // value, 9 and 10 source and destination masks.
        Vector contentVec = (Vector) resVec.get(i);
        String source = "";
        String destination = "";
        String appln = "";
        ipProtocol = "";
        float traff = 0;
        String appPortStart = "";
        String appPortEnd = "";
        String appPortShow = "";
        String dsTos = "";
        String srcmask = "";
        String dstmask = "";
        int utilize = 0;
        String Any = "Any";


        // An empty grp shows every field from the row. The COL* groups keep only the fields their
        // grouping covers and put "Any" in the rest. A null grp matches no branch, so the row
        // keeps empty strings everywhere except traffic and utilization.
        if ((grp != null) && (grp.equals(""))) {
          source = (String) contentVec.get(0);
                destination = (String) contentVec.get(1);
                appln = (String) contentVec.get(2);
                srcDstPort = (String) contentVec.get(3);
                ipProtocol = reportDetailsU.getProtNameFromProtID(Integer.parseInt((String) contentVec.get(4)));
                appPortStart = (String) contentVec.get(6);
                appPortEnd = (String) contentVec.get(7);
                appPortShow = appPortStart;
                String tem = (String) contentVec.get(8);
                dsTos =tem;
                // The raw value stays when dscpMapHash has no entry for it.
                if(NetFlowUtil.dscpMapHash.containsKey(tem)){
                    dsTos = (String)NetFlowUtil.dscpMapHash.get(tem);
                } 
                if(app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT"))
                    {
                        // "-883" prints as "NA" and "Others" prints as is. Any other non-numeric
                        // value makes parseInt throw, which ends the table at this row.
                        if((tem.equalsIgnoreCase("-883"))){
                            dsTos ="NA";
                        }
                        else if(!tem.equalsIgnoreCase("Others")){      
                            int tosin = Integer.parseInt(tem);
                            // Splits the ToS byte into bits 7-5 as a number, then one letter each
                            // for bits 4, 3, 2 and 1. For example, 184 (binary 10111000) gives "5
                            // L   H   N   N".
                            dsTos = (tosin>>>5)+"   "+(((tosin & 16)==16)?"L":"N")+"   "+(((tosin & 8)==8)?"H":"N")+"   "+(((tosin & 4)==4)?"H":"N")+"   "+(((tosin & 2)==2)?"H":"N");
                        }
                    } 
        }
		else {
            if ((grp != null) && (grp.equals("COLA"))) {
              source = (String) contentVec.get(0);
              // An app value that none of these branches lists leaves destination, application and
              // DSCP/ToS as empty strings.
              if(app.equalsIgnoreCase("ApplicationIN") || app.equalsIgnoreCase("ApplicationOUT")){
                destination=Any;
                appln =(String) contentVec.get(2);
                dsTos =Any;
              }
              else if(app.equalsIgnoreCase("DestinationIN") || app.equalsIgnoreCase("DestinationOUT") || app.equalsIgnoreCase("DstNetworkIN") || app.equalsIgnoreCase("DstNetworkOUT")){
                destination=(String) contentVec.get(1);
                appln =Any;
                dsTos =Any;
              }
              else if(app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT")){
                String tem = (String) contentVec.get(8);
                dsTos =tem;
                destination =Any;
                appln =Any;
                if(NetFlowUtil.dscpMapHash.containsKey(tem)){
                  dsTos = (String)NetFlowUtil.dscpMapHash.get(tem);
                }
              }
              else if(app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT")){
                String tem = (String) contentVec.get(8);
                dsTos =tem;
                destination =Any;
                appln =Any;
                if((tem.equalsIgnoreCase("-883"))){
                  dsTos ="NA";
                }
                else if(!tem.equalsIgnoreCase("Others")){      
                  int tosin = Integer.parseInt(tem);
                  // This uses the same decoding as the ungrouped branch, so 184 gives "5   L   H
                  // N   N".
                  dsTos = (tosin>>>5)+"   "+(((tosin & 16)==16)?"L":"N")+"   "+(((tosin & 8)==8)?"H":"N")+"   "+(((tosin & 4)==4)?"H":"N")+"   "+(((tosin & 2)==2)?"H":"N");
                }
              }

              // Grouped rows never show port or protocol detail. appPortStart and appPortEnd stay
              // "", so the port check further down keeps "Any".
              srcDstPort = Any;
              ipProtocol =Any;
              appPortShow = Any;
            }
            else { 
                  if ((grp != null) && (grp.equals("COLB"))) {
                    destination = (String) contentVec.get(1);
                              if(app.equalsIgnoreCase("ApplicationIN") || app.equalsIgnoreCase("ApplicationOUT") ){
                                source=Any;
                                appln =(String) contentVec.get(2);
                                dsTos =Any;
                              }
                              else if(app.equalsIgnoreCase("SourceIN") || app.equalsIgnoreCase("SourceOUT") || app.equalsIgnoreCase("SrcNetworkIN") || app.equalsIgnoreCase("SrcNetworkOUT")){
                                source=(String) contentVec.get(0);
                                appln =Any;
                                dsTos =Any;
                              }
                              else if(app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT")){
                                source =Any;
                                appln =Any;
                                String tem = (String) contentVec.get(8);
                                dsTos =tem;
                                if(NetFlowUtil.dscpMapHash.containsKey(tem)){
                                  dsTos = (String)NetFlowUtil.dscpMapHash.get(tem);
                                }
                              }
                              else if(app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT")){
                                source =Any;
                                appln =Any;
                                String tem = (String) contentVec.get(8);
                                dsTos =tem;
                                if((tem.equalsIgnoreCase("-883"))){
                                  dsTos ="NA";
                                }
                                else if(!tem.equalsIgnoreCase("Others")){      
                                  int tosin = Integer.parseInt(tem);
                                  dsTos = (tosin>>>5)+"   "+(((tosin & 16)==16)?"L":"N")+"   "+(((tosin & 8)==8)?"H":"N")+"   "+(((tosin & 4)==4)?"H":"N")+"   "+(((tosin & 2)==2)?"H":"N");
                                }
                              }
                              srcDstPort = Any;
                              ipProtocol =Any;
                              appPortShow = Any;
                  }
                  else { //For COLC
                        if ((grp != null) && (grp.equals("COLC"))) {
                          appln = (String) contentVec.get(2);
                              if(app.equalsIgnoreCase("SourceIN") || app.equalsIgnoreCase("SourceOUT") || app.equalsIgnoreCase("SrcNetworkIN") || app.equalsIgnoreCase("SrcNetworkOUT") ){
                                source=(String) contentVec.get(0);
                                destination =Any;
                                dsTos =Any;
                              }
                              else if(app.equalsIgnoreCase("DestinationIN") || app.equalsIgnoreCase("DestinationOUT") || app.equalsIgnoreCase("DstNetworkIN") || app.equalsIgnoreCase("DstNetworkOUT")){
                                source=Any;
                                destination =(String) contentVec.get(1);
                                dsTos =Any;
                              }
                              else if((agID != null || agID.equalsIgnoreCase("")) && (app.equalsIgnoreCase("ApplicationIN") || app.equalsIgnoreCase("ApplicationOUT"))){
                                source=Any;
                                destination =Any;
                                dsTos =Any;
                              }
                              else if(app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT")){
                                source=Any;
                                destination =Any;
                                String tem = (String) contentVec.get(8);
                                dsTos =tem;
                                if(NetFlowUtil.dscpMapHash.containsKey(tem)){
                                  dsTos = (String)NetFlowUtil.dscpMapHash.get(tem);
                                }
                              }
                              else if(app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT")){
                                source=Any;
                                destination =Any;
                                String tem = (String) contentVec.get(8);
                                dsTos =tem;
                                if((tem.equalsIgnoreCase("-883"))){
                                  dsTos ="NA";
                                }
                                else if(!tem.equalsIgnoreCase("Others")){      
                                  int tosin = Integer.parseInt(tem);
                                  dsTos = (tosin>>>5)+"   "+(((tosin & 16)==16)?"L":"N")+"   "+(((tosin & 8)==8)?"H":"N")+"   "+(((tosin & 4)==4)?"H":"N")+"   "+(((tosin & 2)==2)?"H":"N");
                                }
                              }
                              srcDstPort = Any;
                              ipProtocol =Any;
                              appPortShow = Any;
                        }else { 
                              if ((grp != null) && (grp.equals("COLAB"))) {    
                                source = (String) contentVec.get(0);
                                destination = (String) contentVec.get(1);  

                                    if(app.equalsIgnoreCase("ApplicationIN") || app.equalsIgnoreCase("ApplicationOUT")){
                                      appln =(String) contentVec.get(2);
                                      dsTos =Any;
                                    }
                                    else if(app.equalsIgnoreCase("SourceIN") || app.equalsIgnoreCase("SourceOUT") ||app.equalsIgnoreCase("DestinationIN") || app.equalsIgnoreCase("DestinationOUT") || app.equalsIgnoreCase("SrcNetworkIN") || app.equalsIgnoreCase("SrcNetworkOUT") || app.equalsIgnoreCase("DstNetworkIN") || app.equalsIgnoreCase("DstNetworkOUT")){
                                      appln =Any;
                                      dsTos =Any;
                                    }
                                    else if(app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT")){
                                      appln =Any;
                                      String tem = (String) contentVec.get(8);
                                      dsTos =tem;
                                      if(NetFlowUtil.dscpMapHash.containsKey(tem)){
                                        dsTos = (String)NetFlowUtil.dscpMapHash.get(tem);
                                      }
                                    }
                                    else if(app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT")){
                                      appln =Any;
                                      String tem = (String) contentVec.get(8);
                                      dsTos =tem;
                                      if((tem.equalsIgnoreCase("-883"))){
                                        dsTos ="NA";
                                      }
                                      else if(!tem.equalsIgnoreCase("Others")){      
                                        int tosin = Integer.parseInt(tem);
                                        dsTos = (tosin>>>5)+"   "+(((tosin & 16)==16)?"L":"N")+"   "+(((tosin & 8)==8)?"H":"N")+"   "+(((tosin & 4)==4)?"H":"N")+"   "+(((tosin & 2)==2)?"H":"N");
                                      }
                                    }
                                    srcDstPort = Any;
                                    ipProtocol =Any;
                                    appPortShow = Any;

                              } else { //For COLH
                                    // COLH maps the DSCP value for every report type and never
                                    // decodes ToS bits, unlike the other groups.
                                    if((grp != null) && (grp.equals("COLH"))) {
                                          String tem = (String) contentVec.get(8);
                                          dsTos =tem;
                                          if(NetFlowUtil.dscpMapHash.containsKey(tem)){
                                            dsTos = (String)NetFlowUtil.dscpMapHash.get(tem);
                                          }
                                          if(app.equalsIgnoreCase("ApplicationIN") || app.equalsIgnoreCase("ApplicationOUT")){
                                            source =Any;
                                            appln =(String) contentVec.get(2);
                                            destination =Any;
                                          }
                                          else if(app.equalsIgnoreCase("SourceIN") || app.equalsIgnoreCase("SourceOUT") || app.equalsIgnoreCase("SrcNetworkIN") || app.equalsIgnoreCase("SrcNetworkOUT")){
                                            source =(String) contentVec.get(0);
                                            appln =Any;
                                            destination =Any;
                                          }
                                          else if (app.equalsIgnoreCase("DestinationIN") || app.equalsIgnoreCase("DestinationOUT") || app.equalsIgnoreCase("DstNetworkIN") || app.equalsIgnoreCase("DstNetworkOUT")){
                                            source =Any;
                                            appln =Any;
                                            destination =(String) contentVec.get(1);
                                          }
                                          else if((agID != null || !agID.equalsIgnoreCase("")) && (app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT"))){
                                            source =Any;
                                            appln =Any;
                                            destination =Any;
                                          }
                                          srcDstPort = Any;
                                          ipProtocol =Any;                                   
                                          appPortShow = Any;
                                    }
                              }
                      }
                }
       }
        }

        // Traffic must be a parseable float string. The same value feeds both the percentage and
        // the size column.
        traff = Float.parseFloat((String) contentVec.get(5));
        // This is the percentage of appTotal rounded to a whole percent. For example, 250 of 1000
        // gives 25, and 4 of 1000 gives 0.4, which rounds to 0. An appTotal of zero gives
        // Integer.MAX_VALUE for nonzero traffic, and 0 for zero traffic because NaN rounds to 0.
        utilize = Math.round((traff * 100) / (float) appTotal);
        table1 = new PdfPTable(2);
        table2 = new PdfPTable(2);
        celllength = new float[2];

        cell = new PdfPCell(new Phrase(source, headerFont4));
         
        // Masks are read only when isNetwork is "true" and the field is not "Any" in any case, so
        // index 9 is not touched for "Any" rows. A null isNetwork throws here and ends the table.
        if (isNetwork.equalsIgnoreCase("true") && !source.equalsIgnoreCase("Any")) {
          srcmask = (String) contentVec.get(9);
          cell = new PdfPCell(new Phrase(source + " / "+srcmask, headerFont4));
        }
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.LEFT | cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        cell = new PdfPCell(new Phrase(destination, headerFont4));
        if (isNetwork.equalsIgnoreCase("true") && !destination.equalsIgnoreCase("Any")) {
          dstmask = (String) contentVec.get(10);
          cell = new PdfPCell(new Phrase(destination + " / "+dstmask, headerFont4));
        }
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        cell = new PdfPCell(new Phrase(appln, headerFont4));
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        // If either end is null or "-1", the cell shows "*". Differing ends show "start - end".
        // Equal ends keep appPortShow as set above, which is the start port for ungrouped rows and
        // "Any" for grouped ones.
        if ((appPortStart == null) || (appPortEnd == null) || (appPortStart.equals("-1")) || (appPortEnd.equals("-1"))) {
           appPortShow = "*";
        } 
        else {
          if (!(appPortStart.equals(appPortEnd))) {
             appPortShow = appPortStart+" - "+appPortEnd;
          } 
        }
        cell = new PdfPCell(new Phrase(appPortShow, headerFont4));
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        cell = new PdfPCell(new Phrase(ipProtocol, headerFont4));
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        
        cell = new PdfPCell(new Phrase(dsTos, headerFont4));
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        // traff is a float widened to double, so the formatted size carries only float precision.
        cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(new Double(traff).doubleValue()), headerFont4));
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        // Anything under half a percent rounds to 0. It is labelled "<1%" and still gets a thin
        // green stub so the bar is not blank.
        if (utilize == 0) {
          celllength[0] = 2;
          celllength[1] = 99;
          // table1 puts the label beside table2. table2 is the bar: a colored cell and a white
          // cell whose relative widths come from celllength.
          table1.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
          table1.getDefaultCell().setBorderWidth(0);
          String cellWidth = "30,70";
          table1.setWidths(tokenizeInt(cellWidth));
          tempcell = new PdfPCell(new Phrase("<1% ", headerFont4));
          tempcell.setHorizontalAlignment(tempcell.ALIGN_CENTER);
          tempcell.setVerticalAlignment(tempcell.ALIGN_BOTTOM);
          tempcell.setBorder(tempcell.NO_BORDER);
          table1.addCell(tempcell);
          table2.setWidths(celllength);
          tempcell = new PdfPCell(new Phrase("", headerFont4));
          tempcell.setHorizontalAlignment(tempcell.ALIGN_LEFT);
          tempcell.setVerticalAlignment(tempcell.ALIGN_BOTTOM);
          tempcell.setBackgroundColor(new Color(0, 255, 0));
          tempcell.setBorderColor(new Color(204, 204, 204));
          table2.addCell(tempcell);
          tempcell = new PdfPCell(new Phrase("", headerFont4));
          tempcell.setHorizontalAlignment(tempcell.ALIGN_LEFT);
          tempcell.setVerticalAlignment(tempcell.ALIGN_BOTTOM);
          tempcell.setBackgroundColor(new Color(255, 255, 255));
          tempcell.setBorderColor(new Color(204, 204, 204));
          table2.addCell(tempcell);
          table1.addCell(table2);

          cell = new PdfPCell(table1);
          cell.setHorizontalAlignment(cell.ALIGN_CENTER);
          cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
          cell.setBorder(cell.RIGHT);
          cell.setBorderColor(new Color(0x48, 0x91, 0xC6));

          fillColorForAlternativeRows(i, cell);
          datatable.addCell(cell);
        } else {
          // A 1% share is widened to 2:98 so its sliver stays visible. Above 1%, the widths are
          // the share and the rest of 100; for example, 30 gives 30:70.
          if (utilize > 1) {
            int remUtil = 100 - utilize;
            celllength[0] = utilize;
            celllength[1] = remUtil;
          } else {
            celllength[0] = 2;
            celllength[1] = 98;
          }
          table1.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
          table1.getDefaultCell().setBorderWidth(0);
          String cellWidth = "30,70";
          table1.setWidths(tokenizeInt(cellWidth));
          tempcell = new PdfPCell(new Phrase(utilize + "%", headerFont4));
          tempcell.setHorizontalAlignment(tempcell.ALIGN_CENTER);
          tempcell.setVerticalAlignment(tempcell.ALIGN_BOTTOM);
          tempcell.setBorder(tempcell.NO_BORDER);
          table1.addCell(tempcell);
          table2.setWidths(celllength);
          tempcell = new PdfPCell(new Phrase("", headerFont4));
          tempcell.setHorizontalAlignment(tempcell.ALIGN_LEFT);
          tempcell.setVerticalAlignment(tempcell.ALIGN_BOTTOM);
          // Red is the default for 75% and above. 50-74 is magenta, 25-49 is orange, and below 25
          // is green.
          tempcell.setBackgroundColor(new Color(255, 0, 0));
          if ((utilize < 75) && (utilize >= 50)) {
            tempcell.setBackgroundColor(new Color(255, 0, 255));
          } else if ((utilize < 50) && (utilize >= 25)) {
            tempcell.setBackgroundColor(new Color(255, 153, 51));
          } else if (utilize < 25) {
            tempcell.setBackgroundColor(new Color(0, 255, 0));
          }

          tempcell.setBorderColor(new Color(204, 204, 204));
          table2.addCell(tempcell);
          tempcell = new PdfPCell(new Phrase("", headerFont4));
          tempcell.setHorizontalAlignment(tempcell.ALIGN_LEFT);
          tempcell.setVerticalAlignment(tempcell.ALIGN_BOTTOM);
          tempcell.setBackgroundColor(new Color(255, 255, 255));
          tempcell.setBorderColor(new Color(204, 204, 204));
          table2.addCell(tempcell);
          table1.addCell(table2);

          cell = new PdfPCell(table1);
          cell.setHorizontalAlignment(cell.ALIGN_CENTER);
          cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
          cell.setBorder(cell.RIGHT);
          cell.setBorderColor(new Color(0x48, 0x91, 0xC6));

          fillColorForAlternativeRows(i, cell);
          datatable.addCell(cell);
        }
      }
      // The closing rule is a 0.2-point cell spanning all eight columns in the border color, added
      // after the last row.
      cell = new PdfPCell(new Phrase(" ", headerFont4));
      cell.setBackgroundColor(new Color(0x48, 0x91, 0xC6));
      cell.setFixedHeight(0.2F);
      cell.setBorder(cell.NO_BORDER);
      cell.setColspan(8);
      datatable.addCell(cell);

    } catch (Exception e) {
      e.printStackTrace();
    }
    // This is set outside the try, so a table cut short by an exception still fills the page
    // width.
    datatable.setWidthPercentage(100);
    return datatable;
  }

  }
