package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ComparePdfGenerator {

    private static String localeval = NetFlowUtil.Localevalue;
    private static Font  headerFont, headerFont2, headerFont3, headerFont4;
    private static boolean fromOpm = false;
    public static Color cellBackColor;
    public static Color cellValBackColor;

    public static void generatePDFCompare2(String pdfFileName,Hashtable sessionHash,Vector interfaceVector)
     {
          try
          {
              Locale locale = new Locale(localeval);
              ResourceBundle resourcebundle = ResourceBundle.getBundle("resources/ApplicationResources",locale);

              String gT         = (String)sessionHash.get("timeframe");
              String cellWidth  = "45,55";

              String sDeviationIn1 = "-";
              String sDeviationOut1 = "-";
              double sDeviationIn = 0.0;
              double sDeviationOut = 0.0;

              DecimalFormat dformat = new DecimalFormat("0.00");
              Document document = new Document(PageSize.A4);
              document.setMargins(0.2f,0.2f,10.0f,10.0f);
              PdfWriter.getInstance(document,new FileOutputStream(new File (pdfFileName )));
              document.open();
              String jbosshome = System.getProperty("server.home");
              String path = "";
              Image img = null;

              PdfPCell cell = null;
              PdfPTable th = new PdfPTable(1);
              //banner image
              if(!ComparePdfGenerator.fromOpm)
              {
                  path = jbosshome+File.separator+"webapps"+File.separator+"netflow"+File.separator+"images"+File.separator+"pdfbanner.jpg";
              }
              else
              {
                  path = jbosshome+File.separator+"webapps"+File.separator+"netflow"+File.separator+"images"+File.separator+"pdfbannerplugin.jpg";
                  }
              img = Image.getInstance(path);
              img.scalePercent(85);
              float cellHeight = 43;
              cell = new PdfPCell(img,true);
              cell.setFixedHeight(35);
              cell.setBorder(Rectangle.NO_BORDER);
              cell.setBorderWidth(0);
              cell.setColspan(5);
              th.addCell(cell);
              th.setWidthPercentage(90);
              document.add(th);


              th = new PdfPTable(1);
              cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.CompareReport"),headerFont));
              cell.setFixedHeight(15);
              cell.setBorder(Rectangle.NO_BORDER);
              th.addCell(cell);
              document.add(th);

              th = new PdfPTable(1);
              cell = new PdfPCell(new Phrase(" "));
              cell.setBackgroundColor(Color.black);
              cell.setFixedHeight(.5f);
              cell.setBorder(Rectangle.NO_BORDER);
              th.addCell(cell);
              th.setWidthPercentage(90);
              document.add(th);

              String reptitle = "Compare Same Device For The Different Time Period";

              th = new PdfPTable(1);
              cell = new PdfPCell(new Phrase(resourcebundle.getString("ScheduleType") +"  :: "+ " "+ resourcebundle.getString("globalrep.2"),headerFont));
              cell.setBorder(Rectangle.NO_BORDER);
              cell.setFixedHeight(15);
              th.addCell(cell);
              th.setWidthPercentage(90);
              document.add(th);

              String displayName = (String)sessionHash.get("displayName");
              int entry = (Integer)sessionHash.get("entry");

              String msg="";
              if(gT.equalsIgnoreCase("day"))
              {
                  msg = displayName+"  :  "+resourcebundle.getString("globalrep.7")+" "+resourcebundle.getString("Globalreport.msg10")+" "+entry+" "+resourcebundle.getString("Day")+"(s)";
              }
              else if(gT.equalsIgnoreCase("hour"))
              {
                  msg = displayName+"  :  "+resourcebundle.getString("globalrep.8")+" "+resourcebundle.getString("Globalreport.msg10")+" "+entry+" "+resourcebundle.getString("Hour")+"(s)";
              }
              else if(gT.equalsIgnoreCase("week"))
              {
                  msg = displayName+"  :  "+resourcebundle.getString("globalrep.9")+" "+resourcebundle.getString("Globalreport.msg10")+" "+entry+" "+resourcebundle.getString("Week")+"(s)";
              }
              else
              {
                  msg = displayName+"  :  "+resourcebundle.getString("globalrep.10")+" "+resourcebundle.getString("Globalreport.msg10")+" "+entry+" "+resourcebundle.getString("Month")+"(s)";
              }
              th = new PdfPTable(1);
              cell = new PdfPCell(new Phrase(msg,headerFont));
              cell.setBorder(Rectangle.NO_BORDER);
              cell.setFixedHeight(15);
              th.addCell(cell);
              th.setWidthPercentage(90);
              document.add(th);

              th = new PdfPTable(1);
              cell = new PdfPCell(new Phrase(" "));
              cell.setBackgroundColor(Color.black);
              cell.setFixedHeight(.5f);
              cell.setBorder(Rectangle.NO_BORDER);
              th.addCell(cell);
              th.setWidthPercentage(90);
              document.add(th);

              ReportDetailsBean reportDetailsB = new ReportDetailsBean();
              HashMap compareSessionHash= (HashMap)sessionHash.get("compareSessionHash");
            if(compareSessionHash!=null){
              String interfaceidstr = null;
              ReportDetailsUtil reportDetailsU = null;
              Map map = new TreeMap(compareSessionHash);
              Iterator itr = map.keySet().iterator();

                    if(gT.equalsIgnoreCase("Hour"))
                    {
                      while(itr.hasNext())
                        {
                            long stFull = ((Long)itr.next()).longValue();
                            Hashtable hashtable=(Hashtable)map.get(stFull);

                            reportDetailsU = new ReportDetailsUtil();

                            sDeviationIn = (Double)hashtable.get("TrafficINstandrdDeviation");
                            sDeviationOut = (Double)hashtable.get("TrafficOUTstandrdDeviation");
                            double in95Val=0.0;
                            double out95Val=0.0;
                            if(hashtable.get("95thIN")!=null){
                              in95Val = (Double)hashtable.get("95thIN");}
                            if(hashtable.get("95thOUT")!=null){
                              out95Val = (Double)hashtable.get("95thOUT");}
                            long tabDivValue = (Long)hashtable.get("tableDivValue");
                            long tabDivValueOut = (Long)hashtable.get("tableDivValue");
                            GenerateQuery generateQuery = GenerateQuery.getInstance();
                            double oneMinDiv = generateQuery.oneMinDiv;
                            String in95th="-";
                            String out95th="-";

                            String graphOption  = (String)hashtable.get("graphOption");

                            if(graphOption.equalsIgnoreCase("speed"))
                            {
                                if(in95Val!=0.0){
                                in95Val=(in95Val*oneMinDiv)/tabDivValue;
                                in95th = reportDetailsU.getKiloMegaBytesPS(in95Val); }
                                if(out95Val!=0.0){
                                out95Val=(out95Val*oneMinDiv)/tabDivValue;
                                out95th = reportDetailsU.getKiloMegaBytesPS(out95Val); }
                                sDeviationIn  = (sDeviationIn*oneMinDiv)/tabDivValue;
                                sDeviationOut = (sDeviationOut*oneMinDiv)/tabDivValue;
                                sDeviationIn1  = reportDetailsU.getKiloMegaBytesPS(sDeviationIn);
                                sDeviationOut1 = reportDetailsU.getKiloMegaBytesPS(sDeviationOut);
                            }
                            else if(graphOption.equalsIgnoreCase("volume"))
                            {
                                if(in95Val!=0.0){
                                in95th = reportDetailsU.getKiloMegaBytes(in95Val);}
                                if(out95Val!=0.0){
                                out95th = reportDetailsU.getKiloMegaBytes(out95Val);}
                                sDeviationIn1  = reportDetailsU.getKiloMegaBytes(sDeviationIn);
                                sDeviationOut1 = reportDetailsU.getKiloMegaBytes(sDeviationOut);
                            }
                            else if(graphOption.equalsIgnoreCase("percentage"))
                            {
                                if(in95Val!=0.0){
                              in95Val=(in95Val*oneMinDiv)/tabDivValue;
                                in95th = dformat.format(in95Val);
                                in95th  = in95th +"%";
                                }
                              if(out95Val!=0.0){
                              out95Val=(out95Val*oneMinDiv)/tabDivValueOut;
                                out95th = dformat.format(out95Val);
                                out95th  = out95th +"%";
                                }
                            sDeviationIn  = (sDeviationIn*oneMinDiv)/tabDivValueOut;
                              sDeviationOut = (sDeviationOut*oneMinDiv)/tabDivValueOut;
                            sDeviationIn1  = dformat.format(sDeviationIn);
                            sDeviationOut1 = dformat.format(sDeviationOut);
                            }
                            else if(graphOption.equalsIgnoreCase("packets"))
                            {
                                sDeviationIn1  = Integer.toString((int)sDeviationIn);
                                sDeviationOut1 = Integer.toString((int)sDeviationOut);
                            }

                    String datapoints =          (String)hashtable.get("datapoints");
                    th = new PdfPTable(2);

                            String stime = (String)hashtable.get("startingTime");
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("From")+"::" + " " +stime,headerFont4));
                            cell.setFixedHeight(20);
                    cell.setBorder(Rectangle.NO_BORDER);
                    th.addCell(cell);
                            String etime=(String)hashtable.get("endingTime");
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("To")+"::" + " " +etime,headerFont4));
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setFixedHeight(20);
                    th.addCell(cell);
                    th.setWidthPercentage(90);
                    document.add(th);

                    th = new PdfPTable(2);
                    th.setWidths(tokenizeInt(cellWidth));
                           PdfPTable temptable = new PdfPTable(6);
                            cell = new PdfPCell(new Phrase(resourcebundle.getString("Traffic"),headerFont4));
                      cell.setBackgroundColor(cellBackColor);
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                    temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("Total"),headerFont3));
                    cell.setBackgroundColor(cellBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                     cell.setBorderWidth(0);
                    temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("Max"),headerFont3));
                    cell.setBackgroundColor(cellBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                     cell.setBorderWidth(0);
                    temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("Avg"),headerFont3));
                    cell.setBackgroundColor(cellBackColor);
                    cell.setFixedHeight(18);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                    temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("traffic.StandardDeviation1"),headerFont3));
                    cell.setBackgroundColor(cellBackColor);
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBorderColor(Color.white);
                 cell.setFixedHeight(18);
                 cell.setBorderWidth(0);
                    temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("95thPer"),headerFont3));
                    cell.setBackgroundColor(cellBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                     cell.setBorderWidth(0);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("IN"),headerFont3));
                            cell.setBackgroundColor(cellValBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                   temptable.addCell(cell);
                           String val = (String)hashtable.get("TrafficINTotal");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20);
                   temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficINPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                   cell.setBackgroundColor(cellValBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                     cell.setBorderWidth(0);
                   temptable.addCell(cell);
                   val =(String) hashtable.get("TrafficINAvg");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBackgroundColor(cellValBackColor);
                  cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                  temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                  cell.setBackgroundColor(cellValBackColor);
                  cell.setBorderColor(Color.white);
                  cell.setFixedHeight(18);
                  temptable.addCell(cell);
                  cell = new PdfPCell(new Phrase(in95th,headerFont3));
                  cell.setBackgroundColor(cellValBackColor);
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("OUT"),headerFont3));
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBackgroundColor(cellValBackColor);
                   cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficOUTTotal");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20);
                   temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficOUTPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                  cell.setBackgroundColor(cellValBackColor);
                  cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficOUTAvg");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                  cell.setBackgroundColor(cellValBackColor);
                  cell.setBorderColor(Color.white);
                  cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBackgroundColor(cellValBackColor);
                  cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                    temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(out95th,headerFont3));
                   cell.setBackgroundColor(cellValBackColor);
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBorderColor(Color.white);
                  cell.setFixedHeight(20);
                    temptable.addCell(cell);
                    cell = new PdfPCell(temptable);
                     cell.setBorder(Rectangle.NO_BORDER);
                       cell.setBorderWidth(0);
                        cell.setFixedHeight(60);
                    th.addCell(cell);

                    String bar_imageName = "";
                        String imgName = (String)hashtable.get("fileLoc");
                        File f2 = new File(System.getProperty("java.io.tmpdir"),imgName);
                        bar_imageName = f2.getAbsolutePath();
                        Image image           = Image.getInstance(bar_imageName);
                         image.scalePercent(90f);
                         cell = new PdfPCell(image,true);
                           cell.setFixedHeight(60);
                                   cell.setBorder(1);
                               cell.setBorderWidth(0);
                    th.addCell(cell);

                    th.setWidthPercentage(90);
                    document.add(th);

                    writeSpeed(document,hashtable);

                    th = new PdfPTable(1);
                    cell = new PdfPCell(new Phrase(" "));
                     cell.setBackgroundColor(Color.black);
                     cell.setFixedHeight(.5f);
                     cell.setBorder(Rectangle.NO_BORDER);
                     th.addCell(cell);
                     th.setWidthPercentage(90);
                     document.add(th);
                        }

                    }
                    else {
                    while(itr.hasNext())
                        {
                          double in95Val=0.0;
                          double out95Val=0.0;
                            long stFull = ((Long)itr.next()).longValue();
                             Hashtable hashtable=(Hashtable)map.get(stFull);

                                reportDetailsU = new ReportDetailsUtil();

                                if(hashtable.get("95thIN")!=null){
                              in95Val = (Double)hashtable.get("95thIN");}
                            if(hashtable.get("95thOUT")!=null){
                              out95Val = (Double)hashtable.get("95thOUT");}

                            sDeviationIn  = (Double)hashtable.get("TrafficINstandrdDeviation");
                            sDeviationOut = (Double)hashtable.get("TrafficOUTstandrdDeviation");
                            long tabDivValue = (Long)hashtable.get("tableDivValue");
                            long tabDivValueOut = (Long)hashtable.get("tableDivValue");
                            GenerateQuery generateQuery = GenerateQuery.getInstance();
                            double oneMinDiv = generateQuery.oneMinDiv;
                            String in95th="-";
                            String out95th="-";
                            String graphOption  = (String)hashtable.get("graphOption");

                            if(graphOption.equalsIgnoreCase("speed"))
                            {
                                if(in95Val!=0.0){
                               in95Val=(in95Val*oneMinDiv)/tabDivValue;
                                in95th = reportDetailsU.getKiloMegaBytesPS(in95Val);}
                                if(out95Val!=0.0){
                              out95Val=(out95Val*oneMinDiv)/tabDivValue;
                                out95th = reportDetailsU.getKiloMegaBytesPS(out95Val);}
                                sDeviationIn  = (sDeviationIn*oneMinDiv)/tabDivValue;
                                sDeviationOut = (sDeviationOut*oneMinDiv)/tabDivValue;
                                sDeviationIn1  = reportDetailsU.getKiloMegaBytesPS(sDeviationIn);
                                sDeviationOut1 = reportDetailsU.getKiloMegaBytesPS(sDeviationOut);
                            }
                            else if(graphOption.equalsIgnoreCase("volume"))
                            {
                               if(in95Val!=0.0){
                                in95th = reportDetailsU.getKiloMegaBytes(in95Val);}
                               if(out95Val!=0.0){
                               out95th = reportDetailsU.getKiloMegaBytes(out95Val); }
                                sDeviationIn1  = reportDetailsU.getKiloMegaBytes(sDeviationIn);
                                sDeviationOut1 = reportDetailsU.getKiloMegaBytes(sDeviationOut);
                            }
                            else if(graphOption.equalsIgnoreCase("percentage"))
                            {
                              if(in95Val!=0.0){
                              in95Val=(in95Val*oneMinDiv)/tabDivValue;
                                in95th = dformat.format(in95Val);
                                in95th  = in95th +"%";}
                              if(out95Val!=0.0){
                                out95Val=(out95Val*oneMinDiv)/tabDivValueOut;
                                out95th = dformat.format(out95Val);
                                out95th  = out95th +"%";
                              }
                            sDeviationIn  = (sDeviationIn*oneMinDiv)/tabDivValueOut;
                              sDeviationOut = (sDeviationOut*oneMinDiv)/tabDivValueOut;
                            sDeviationIn1  = dformat.format(sDeviationIn);
                            sDeviationOut1 = dformat.format(sDeviationOut);
                            }
                            else if(graphOption.equalsIgnoreCase("packets"))
                            {
                                sDeviationIn1  = Integer.toString((int)sDeviationIn);
                                sDeviationOut1 = Integer.toString((int)sDeviationOut);
                            }

                    String datapoints =          (String)hashtable.get("datapoints");
                    th = new PdfPTable(2);

                            String stime = (String)hashtable.get("startingTime");
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("From")+" :" + " " +stime,headerFont4));
                            cell.setFixedHeight(20);
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setFixedHeight(15);
                    th.addCell(cell);
                            String etime=(String)hashtable.get("endingTime");
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("To")+" :" + " " +etime,headerFont4));
                            cell.setFixedHeight(20);
                   cell.setBorder(Rectangle.NO_BORDER);
                   cell.setFixedHeight(15);
                    th.addCell(cell);
                    th.setWidthPercentage(90);
                    document.add(th);

                    th = new PdfPTable(2);
                    th.setWidths(tokenizeInt(cellWidth));
                    if(datapoints.equalsIgnoreCase("1Min")||datapoints.equalsIgnoreCase("5Min")||datapoints.equalsIgnoreCase("15Min")){
                           PdfPTable temptable = new PdfPTable(6);
                            cell = new PdfPCell(new Phrase(resourcebundle.getString("Traffic"),headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellBackColor);
                      cell.setBorderColor(Color.white);
                                 cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("Total"),headerFont3));
                      cell.setBackgroundColor(cellBackColor);
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                    cell.setBorderWidth(0);
                   temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("Max"),headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("Avg"),headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("traffic.StandardDeviation1"),headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("95thPer"),headerFont3));
                      cell.setBackgroundColor(cellBackColor);
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                    cell.setBorderWidth(0);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("IN"),headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                       cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                   temptable.addCell(cell);
                           String val = (String)hashtable.get("TrafficINTotal");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                       cell.setFixedHeight(20);
                       cell.setBorderColor(Color.white);
                   temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficINPeak");
                        cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val =(String) hashtable.get("TrafficINAvg");
                         cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(in95th,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                       cell.setFixedHeight(20);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("OUT"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                             cell.setBackgroundColor(cellValBackColor);
                             cell.setBorderColor(Color.white);
                             cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTTotal");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(20);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                       cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTAvg");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(out95th,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(20);
                   temptable.addCell(cell);
                    cell = new PdfPCell(temptable);
                   cell.setBorder(Rectangle.NO_BORDER);
                     cell.setBorderWidth(0);
                    cell.setFixedHeight(65);
                     th.addCell(cell);

                        String bar_imageName = "";
                        String imgName = (String)hashtable.get("fileLoc");
                        File f2 = new File(System.getProperty("java.io.tmpdir"),imgName);
                        bar_imageName = f2.getAbsolutePath();
                        Image image           = Image.getInstance(bar_imageName);
                         image.scalePercent(90f);
                         cell = new PdfPCell(image,true);
                             cell.setFixedHeight(60);
                               cell.setBorder(0);
                               cell.setBorderWidth(0);

                    th.addCell(cell);
                    th.setWidthPercentage(90);
                    document.add(th);
                    writeSpeed(document,hashtable);
                    th = new PdfPTable(1);
                    cell = new PdfPCell(new Phrase(" "));
                     cell.setBackgroundColor(Color.black);
                     cell.setFixedHeight(.5f);
                     cell.setBorder(Rectangle.NO_BORDER);
                     th.addCell(cell);
                     th.setWidthPercentage(90);
                     document.add(th);
                    }
                    if(datapoints.equalsIgnoreCase("hourly")){
                           PdfPTable temptable = new PdfPTable(7);
                            cell = new PdfPCell(new Phrase(resourcebundle.getString("Traffic"),headerFont3));
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                     temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("Total"),headerFont3));
                     cell.setBackgroundColor(cellBackColor);
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                    cell.setBorderWidth(0);
                    temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.MaxOneMinute"),headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.MaxHourly"),headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("Avg"),headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("traffic.StandardDeviation1"),headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("95thPer"),headerFont3));
                     cell.setBackgroundColor(cellBackColor);
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   cell.setBorderWidth(0);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("IN"),headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                           String val = (String)hashtable.get("TrafficINTotal");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setBackgroundColor(cellValBackColor);
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                       cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                    cell.setBorderWidth(0);
                   temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficINPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                val =(String) hashtable.get("TrafficINTablePeak");
                      cell = new PdfPCell(new Phrase(val,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                       cell.setBorderColor(Color.white);
                        cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficINAvg");
                      cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                       cell.setBackgroundColor(cellValBackColor);
                       cell.setBorderColor(Color.white);
                        cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                       cell.setBackgroundColor(cellValBackColor);
                       cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                   temptable.addCell(cell);
                 cell = new PdfPCell(new Phrase(in95th,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(20);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("OUT"),headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTTotal");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(20);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTTablePeak");
                    cell = new PdfPCell(new Phrase(val,headerFont3));
                  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                  cell.setBackgroundColor(cellValBackColor);
                  cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTAvg");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                cell = new PdfPCell(new Phrase(out95th,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(20);
                   temptable.addCell(cell);
                    cell = new PdfPCell(temptable);
                     cell.setBorder(Rectangle.NO_BORDER);
                     cell.setBorderWidth(0);
                     cell.setFixedHeight(65);
                    th.addCell(cell);

                        String bar_imageName = "";
                        String imgName = (String)hashtable.get("fileLoc");
                        File f2 = new File(System.getProperty("java.io.tmpdir"),imgName);
                        bar_imageName = f2.getAbsolutePath();
                        Image image           = Image.getInstance(bar_imageName);
                         image.scalePercent(90f);
                         cell = new PdfPCell(image,true);
                                 cell.setFixedHeight(60);
                               cell.setBorder(Rectangle.NO_BORDER);
                               cell.setBorderWidth(0);
                    th.addCell(cell);

                   th.setWidthPercentage(90);
                   document.add(th);
                    writeSpeed(document,hashtable);
                    th = new PdfPTable(1);
                    cell = new PdfPCell(new Phrase(" "));
                     cell.setBackgroundColor(Color.black);
                     cell.setFixedHeight(.5f);
                     cell.setBorder(Rectangle.NO_BORDER);
                     th.addCell(cell);
                     th.setWidthPercentage(90);
                     document.add(th);
                    }
                    if(datapoints.equalsIgnoreCase("10Min")){
                        PdfPTable temptable = new PdfPTable(7);
                            cell = new PdfPCell(new Phrase(resourcebundle.getString("Traffic"),headerFont3));
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                     temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("Total"),headerFont3));
                     cell.setBackgroundColor(cellBackColor);
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                    cell.setBorderWidth(0);
                    temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.MaxOneMinute"),headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.MaxTenMin"),headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("Avg"),headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("traffic.StandardDeviation1"),headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("95thPer"),headerFont3));
                     cell.setBackgroundColor(cellBackColor);
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   cell.setBorderWidth(0);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("IN"),headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                           String val = (String)hashtable.get("TrafficINTotal");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setBackgroundColor(cellValBackColor);
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                       cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                    cell.setBorderWidth(0);
                   temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficINPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                val =(String) hashtable.get("TrafficINTablePeak");
                      cell = new PdfPCell(new Phrase(val,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                       cell.setBorderColor(Color.white);
                        cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficINAvg");
                      cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                       cell.setBackgroundColor(cellValBackColor);
                       cell.setBorderColor(Color.white);
                        cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                       cell.setBackgroundColor(cellValBackColor);
                       cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                   temptable.addCell(cell);
                 cell = new PdfPCell(new Phrase(in95th,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(20);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("OUT"),headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTTotal");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                      cell.setBorderWidth(0);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTTablePeak");
                  cell = new PdfPCell(new Phrase(val,headerFont3));
                  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                  cell.setBackgroundColor(cellValBackColor);
                  cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTAvg");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                cell = new PdfPCell(new Phrase(out95th,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(20);
                   temptable.addCell(cell);
                    cell = new PdfPCell(temptable);
                     cell.setBorder(Rectangle.NO_BORDER);
                     cell.setBorderWidth(0);
                     cell.setFixedHeight(65);
                    th.addCell(cell);

                        String bar_imageName = "";
                        String imgName = (String)hashtable.get("fileLoc");
                        File f2 = new File(System.getProperty("java.io.tmpdir"),imgName);
                        bar_imageName = f2.getAbsolutePath();
                        Image image           = Image.getInstance(bar_imageName);
                         image.scalePercent(90f);
                         cell = new PdfPCell(image,true);
                                 cell.setFixedHeight(60);
                               cell.setBorder(Rectangle.NO_BORDER);
                               cell.setBorderWidth(0);
                    th.addCell(cell);

                   th.setWidthPercentage(90);
                   document.add(th);
                    writeSpeed(document,hashtable);
                    th = new PdfPTable(1);
                    cell = new PdfPCell(new Phrase(" "));
                     cell.setBackgroundColor(Color.black);
                     cell.setFixedHeight(.5f);
                     cell.setBorder(Rectangle.NO_BORDER);
                     th.addCell(cell);
                     th.setWidthPercentage(90);
                     document.add(th);
          }
          if(datapoints.equalsIgnoreCase("6hour")){
              PdfPTable temptable = new PdfPTable(7);
              cell = new PdfPCell(new Phrase(resourcebundle.getString("Traffic"),headerFont3));
                 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                  cell.setBackgroundColor(cellBackColor);
                   cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                   temptable.addCell(cell);
                  cell = new PdfPCell(new Phrase(resourcebundle.getString("Total"),headerFont3));
                   cell.setBackgroundColor(cellBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                  cell.setBorderWidth(0);
                  temptable.addCell(cell);
                  cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.MaxOneMinute"),headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                  cell.setBackgroundColor(cellBackColor);
                  cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                 temptable.addCell(cell);
                 cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.MaxSixHour"),headerFont3));
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBackgroundColor(cellBackColor);
                  cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                 temptable.addCell(cell);
                 cell = new PdfPCell(new Phrase(resourcebundle.getString("Avg"),headerFont3));
                  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBackgroundColor(cellBackColor);
                  cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                 temptable.addCell(cell);
                 cell = new PdfPCell(new Phrase(resourcebundle.getString("traffic.StandardDeviation1"),headerFont3));
                  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBackgroundColor(cellBackColor);
                  cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                 temptable.addCell(cell);
                 cell = new PdfPCell(new Phrase(resourcebundle.getString("95thPer"),headerFont3));
                   cell.setBackgroundColor(cellBackColor);
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                 cell.setBorderWidth(0);
                 temptable.addCell(cell);
                 cell = new PdfPCell(new Phrase(resourcebundle.getString("IN"),headerFont3));
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBackgroundColor(cellValBackColor);
                   cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                 temptable.addCell(cell);
                         String val = (String)hashtable.get("TrafficINTotal");
                 cell = new PdfPCell(new Phrase(val,headerFont3));
                   cell.setBackgroundColor(cellValBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                  cell.setBorderWidth(0);
                 temptable.addCell(cell);
                  val =(String) hashtable.get("TrafficINPeak");
                 cell = new PdfPCell(new Phrase(val,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                 temptable.addCell(cell);
               val =(String) hashtable.get("TrafficINTablePeak");
                    cell = new PdfPCell(new Phrase(val,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                 temptable.addCell(cell);
                  val =(String) hashtable.get("TrafficINAvg");
                    cell = new PdfPCell(new Phrase(val,headerFont3));
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                 temptable.addCell(cell);
                  cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                 temptable.addCell(cell);
               cell = new PdfPCell(new Phrase(in95th,headerFont3));
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBackgroundColor(cellValBackColor);
                   cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20);
                 temptable.addCell(cell);
                 cell = new PdfPCell(new Phrase(resourcebundle.getString("OUT"),headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                 temptable.addCell(cell);
                 val = (String)hashtable.get("TrafficOUTTotal");
                 cell = new PdfPCell(new Phrase(val,headerFont3));
                   cell.setBackgroundColor(cellValBackColor);
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                  cell.setBorderWidth(0);
                 temptable.addCell(cell);
                 val = (String)hashtable.get("TrafficOUTPeak");
                 cell = new PdfPCell(new Phrase(val,headerFont3));
                  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                  cell.setBackgroundColor(cellValBackColor);
                  cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                 temptable.addCell(cell);
                 val = (String)hashtable.get("TrafficOUTTablePeak");
              cell = new PdfPCell(new Phrase(val,headerFont3));
              cell.setHorizontalAlignment(Element.ALIGN_CENTER);
              cell.setBackgroundColor(cellValBackColor);
              cell.setBorderColor(Color.white);
               cell.setFixedHeight(18);
               temptable.addCell(cell);
               val = (String)hashtable.get("TrafficOUTAvg");
               cell = new PdfPCell(new Phrase(val,headerFont3));
                 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                  cell.setBackgroundColor(cellValBackColor);
                  cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
               temptable.addCell(cell);
               cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                  cell.setBackgroundColor(cellValBackColor);
                  cell.setBorderColor(Color.white);
                  cell.setFixedHeight(18);
               temptable.addCell(cell);
            cell = new PdfPCell(new Phrase(out95th,headerFont3));
                  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBackgroundColor(cellValBackColor);
                   cell.setBorderColor(Color.white);
                  cell.setFixedHeight(20);
                 temptable.addCell(cell);
                  cell = new PdfPCell(temptable);
                 cell.setBorder(Rectangle.NO_BORDER);
                 cell.setBorderWidth(0);
                  cell.setFixedHeight(65);
                th.addCell(cell);

                    String bar_imageName = "";
                    String imgName = (String)hashtable.get("fileLoc");
                    File f2 = new File(System.getProperty("java.io.tmpdir"),imgName);
                    bar_imageName = f2.getAbsolutePath();
                    Image image           = Image.getInstance(bar_imageName);
                   image.scalePercent(90f);
                   cell = new PdfPCell(image,true);
                               cell.setFixedHeight(60);
                             cell.setBorder(Rectangle.NO_BORDER);
                             cell.setBorderWidth(0);
                  th.addCell(cell);

               th.setWidthPercentage(90);
               document.add(th);
                writeSpeed(document,hashtable);
                th = new PdfPTable(1);
                cell = new PdfPCell(new Phrase(" "));
                 cell.setBackgroundColor(Color.black);
                 cell.setFixedHeight(.5f);
                 cell.setBorder(Rectangle.NO_BORDER);
                 th.addCell(cell);
                     th.setWidthPercentage(90);
                    document.add(th);
              }
              if(datapoints.equalsIgnoreCase("24hour")){
                           PdfPTable temptable = new PdfPTable(7);
                            cell = new PdfPCell(new Phrase(resourcebundle.getString("Traffic"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18);
                            temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("Total"),headerFont3));
                      cell.setBackgroundColor(cellBackColor);
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                     cell.setBorderWidth(0);
                    temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.MaxOneMinute"),headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                    temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.MaxTwentyFourHour"),headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("Avg"),headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("traffic.StandardDeviation1"),headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("95thPer"),headerFont3));
                     cell.setBackgroundColor(cellBackColor);
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                     cell.setBorderWidth(0);
                    temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("IN"),headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                   temptable.addCell(cell);
                       String val = (String)hashtable.get("TrafficINTotal");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                       cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                    cell.setBorderWidth(0);
                   temptable.addCell(cell);
                         val =(String) hashtable.get("TrafficINPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                val =(String) hashtable.get("TrafficINTablePeak");
                      cell = new PdfPCell(new Phrase(val,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                        cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficINAvg");
                      cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                       cell.setBackgroundColor(cellValBackColor);
                       cell.setBorderColor(Color.white);
                        cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                       cell.setBackgroundColor(cellValBackColor);
                       cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                   temptable.addCell(cell);
                 cell = new PdfPCell(new Phrase(in95th,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(20);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("OUT"),headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTTotal");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                   cell.setFixedHeight(20);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    val = (String)hashtable.get("TrafficOUTTablePeak");
                    cell = new PdfPCell(new Phrase(val,headerFont3));
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBackgroundColor(cellValBackColor);
                   cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTAvg");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                cell = new PdfPCell(new Phrase(out95th,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                      cell.setFixedHeight(20);
                   temptable.addCell(cell);
                    cell = new PdfPCell(temptable);
                     cell.setBorder(Rectangle.NO_BORDER);
                     cell.setBorderWidth(0);
                     cell.setFixedHeight(65);
                    th.addCell(cell);

                        String bar_imageName = "";
                        String imgName = (String)hashtable.get("fileLoc");
                        File f2 = new File(System.getProperty("java.io.tmpdir"),imgName);
                        bar_imageName = f2.getAbsolutePath();
                        Image image           = Image.getInstance(bar_imageName);
                         image.scalePercent(90f);
                         cell = new PdfPCell(image,true);
                              cell.setFixedHeight(60);
                              cell.setBorder(Rectangle.NO_BORDER);
                              cell.setBorderWidth(0);
                    th.addCell(cell);

                   th.setWidthPercentage(90);
                   document.add(th);
                    writeSpeed(document,hashtable);
                    th = new PdfPTable(1);
                    cell = new PdfPCell(new Phrase(" "));
                     cell.setBackgroundColor(Color.black);
                     cell.setFixedHeight(.5f);
                     cell.setBorder(Rectangle.NO_BORDER);
                     th.addCell(cell);
                            th.setWidthPercentage(90);
                            document.add(th);
                }
                 if(datapoints.equalsIgnoreCase("weekly")){
                           PdfPTable temptable = new PdfPTable(7);
                            cell = new PdfPCell(new Phrase(resourcebundle.getString("Traffic"),headerFont3));
                          cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                             cell.setBackgroundColor(cellBackColor);
                             cell.setBorderColor(Color.white);
                             cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("Total"),headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellBackColor);
                      cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.MaxOneMinute"),headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.MaxWeekly"),headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("Avg"),headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("traffic.StandardDeviation1"),headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("95thPer"),headerFont3));
                     cell.setBackgroundColor(cellBackColor);
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                   cell.setBorderWidth(0);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("IN"),headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                   cell.setFixedHeight(18);
                   temptable.addCell(cell);
               String val = (String)hashtable.get("TrafficINTotal");
               cell = new PdfPCell(new Phrase(val,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20);
                    temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficINPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val =(String) hashtable.get("TrafficINTablePeak");
                     cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                       cell.setBackgroundColor(cellValBackColor);
                       cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                    temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficINAvg");
                    cell = new PdfPCell(new Phrase(val,headerFont3));
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                       cell.setBackgroundColor(cellValBackColor);
                       cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                    temptable.addCell(cell);
                  cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                  cell = new PdfPCell(new Phrase(in95th,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(20);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("OUT"),headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTTotal");
                 cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(20);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTTablePeak");
                     cell = new PdfPCell(new Phrase(val,headerFont3));
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell.setBackgroundColor(cellValBackColor);
                        cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   val = (String)hashtable.get("TrafficOUTAvg");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                   cell.setBackgroundColor(cellValBackColor);
                   cell.setBorderColor(Color.white);
                  cell.setFixedHeight(18);
                   temptable.addCell(cell);
                    cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   cell = new PdfPCell(new Phrase(out95th,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(20);
                   temptable.addCell(cell);
                    cell = new PdfPCell(temptable);
                     cell.setBackgroundColor(cellBackColor);
                      cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18);
                   th.addCell(cell);

                    String bar_imageName = "";
                    String imgName = (String)hashtable.get("fileLoc");
                    File f2 = new File(System.getProperty("java.io.tmpdir"),imgName);
                    bar_imageName = f2.getAbsolutePath();
                    Image image           = Image.getInstance(bar_imageName);
                    image.scalePercent(90f);
                    cell = new PdfPCell(image,true);
                           cell.setFixedHeight(60);
                         cell.setBorder(Rectangle.NO_BORDER);
                         cell.setBorderWidth(0);
                  th.addCell(cell);

               th.setWidthPercentage(90);
               document.add(th);
                writeSpeed(document,hashtable);
                th = new PdfPTable(1);
                cell = new PdfPCell(new Phrase(" "));
                 cell.setBackgroundColor(Color.black);
                 cell.setFixedHeight(.5f);
                 cell.setBorder(1);
                 th.addCell(cell);
                     th.setWidthPercentage(90);
                    document.add(th);
              }

              }
}
            }
            document.close();
    }
          catch(Exception e)
     {
                System.out.println(e.getCause());
                System.out.println(e.getMessage());
                e.printStackTrace();
     }

}
    private static int[] tokenizeInt(String str){
         StringTokenizer st = new StringTokenizer(str,",");
         int count = st.countTokens();
         int[] data = new int[count];
         for(int i = 0; i < count; i++){
           String temp = st.nextToken();
           data[i] = Integer.parseInt(temp);
         }
         return data;
    }
    public static PdfPCell setSpacing(){
          PdfPCell cell = new PdfPCell(new Phrase(" ",headerFont2));
          cell.setBorder(Rectangle.NO_BORDER);
          return cell;
      }

 public static void generatePDFCompare(String pdfFileName, HttpSession session, HttpServletRequest request,Vector interfaceVector)
     {
        try
        {
              Hashtable sessionHash  =( Hashtable )session.getAttribute("sessionHash");
              generatePDFCompare(pdfFileName,sessionHash,interfaceVector);
         }
         catch(Exception e)
           {
                      e.printStackTrace();
           }
    }
}
