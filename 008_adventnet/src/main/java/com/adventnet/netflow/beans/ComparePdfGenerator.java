/*
 * Builds PDF reports that compare interface traffic side by side, using iText tables, cells and
 * images, and writes each report to a file. generatePDFCompare puts several interfaces from one
 * reporting period in vector order. generatePDFCompare2 puts one device over several periods,
 * ordered by the long keys of a nested map. Both read a Hashtable that callers take from the HTTP
 * session: preformatted strings, raw doubles and longs, and names of chart images in the JVM temp
 * directory. Each section is a two-column table (statistics on the left, chart on the right), then
 * writeSpeed's utilization line, then a thin black rule. Fonts, colours and the banner choice are
 * static and fixed at class load.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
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

/**
 * All members are static and the class keeps no per-call state, so each call builds its own
 * Document and stream and writes its own file. The fonts and colours are shared by every report.
 * The shown code only reads them after the static block has run, so concurrent calls that write
 * different file names do not touch each other's output.
 */
public class ComparePdfGenerator {

    /**
     * Copied once, when the class loads. Later changes to NetFlowUtil.Localevalue do not reach
     * writeSpeed or the two generators, and they keep building their Locale and ResourceBundle
     * from this first value until the class is reloaded.
     */
    private static String localeval = NetFlowUtil.Localevalue;

    /**
     * Stays null until the static block runs. If BaseFont.createFont throws there, it stays null,
     * and the Font fields built from it keep their default values.
     */
    private static BaseFont bf = null;
    /**
     * Starts as a default Font so it is never null, even if font creation fails. After the static
     * block it is a 10-point normal font. The title rows, header lines and the comparison subtitle
     * use it.
     */
    private static Font headerFont = new Font();
    private static Font headerFont1 = new Font();
    /**
     * The static block never reassigns it, so it stays a default Font. setSpacing uses it only to
     * size the blank cell it returns.
     */
    private static Font headerFont2 = new Font();
    /**
     * Set to 6-point normal by the static block. It is the font for nearly every statistics cell
     * and for the utilization line written by writeSpeed, so changing its size changes every table
     * in both report layouts.
     */
    private static Font headerFont3 = new Font();
    /**
     * Set to 8-point bold by the static block. It is used for interface names, the From and To
     * rows in the period comparison, the Traffic header of the hourly period layout, and the IN
     * label of the custom 24hour layout.
     */
    private static Font headerFont4 = new Font();

    /**
     * Evaluated once during class initialization through the singleton. If that call throws, class
     * initialization fails with ExceptionInInitializerError and no method here can be called. The
     * flag only chooses between the two banner image files.
     */
    private static boolean fromOpm = NfToOpManPortUpdate.getInstance()
            .isOpManagerInstalled();
    /**
     * Light grey (RGB 206,206,206) used behind the column header cells of every statistics table
     * and, in the weekly layouts, behind the cell that wraps the nested table. It is public,
     * static and not final, so a change made elsewhere affects all later reports.
     */
    public static Color cellBackColor = new Color(206, 206, 206);
    /**
     * Near-white grey (RGB 247,247,247) used behind the IN and OUT label and value cells, so the
     * data rows stand apart from the darker header row.
     */
    public static Color cellValBackColor = new Color(247, 247, 247);
    static {
        // The base font is chosen from the locale captured at class load. CJK locales need one of
        // iText's Asian fonts with a horizontal UCS-2 encoding, because the Cp1252 Helvetica
        // fallback cannot show those scripts.
        try {
            String localeval = NetFlowUtil.Localevalue;
            // This test is a substring match, so any value that contains zh takes the Chinese
            // font, for example zh_CN or zh_TW. The Japanese and Korean tests below need the value
            // to be exactly ja or ko.
            if (localeval.indexOf("zh") != -1) {
                // The third argument false means the font is not embedded in the PDF, so the
                // viewer must supply a matching CJK font to show the text.
                bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
            } else if (localeval.equals("ja")) {
                // The Japanese value must equal ja exactly. A value such as ja_JP falls through to
                // the Korean test and then to Helvetica.
                bf = BaseFont.createFont("KozMinPro-Regular", "UniJIS-UCS2-H",
                        false);
            } else if (localeval.equals("ko")) {
                // The Korean value must also equal ko exactly, and it takes the same non-embedded
                // path as the other CJK fonts.
                bf = BaseFont.createFont("HYGoThic-Medium", "UniKS-UCS2-H",
                        false);
            } else {
                // Every other locale gets the standard Type 1 Helvetica with the Western European
                // Cp1252 encoding, which does not need embedding.
                bf = BaseFont.createFont("Helvetica", "Cp1252", false);
            }
            // The three derived fonts are built only after createFont succeeds. If createFont
            // throws, execution jumps to the catch and all three stay default Font objects.
            headerFont = new Font(bf, 10, Font.NORMAL, Color.black);
            // The 6-point size is what lets six or seven statistics columns fit in the 45 percent
            // share of the two-column section table.
            headerFont3 = new Font(bf, 6, Font.NORMAL, Color.black);
            // Bold 8-point, so interface names and date range labels stand out from the 6-point
            // table text.
            headerFont4 = new Font(bf, 8, Font.BOLD, Color.black);


        } catch (Exception e) {
            // A failure here is only printed. The class still loads, and reports are rendered with
            // the default fonts from the field initializers.
            e.printStackTrace();
        }
    }

    /**
     * Appends one line of utilization text below a section, but only when the section's
     * graphOption is percentage. Every other option adds nothing. Any exception, such as a missing
     * key or a failed add, is caught here and only its cause is printed, so the calling generator
     * goes on with the next row.
     */
    public static void writeSpeed(Document document, Hashtable speedData) {
        try {
            // Built from the class-load locale copy, so writeSpeed uses the same language as the
            // report around it.
            Locale locale = new Locale(localeval);
            // The bundle lookup runs on every call. A missing bundle throws
            // MissingResourceException, and the catch below absorbs it.
            ResourceBundle bundle = ResourceBundle.getBundle(
                    "resources/ApplicationResources", locale);
            // If the key is missing, graphOption is null and equalsIgnoreCase throws here. The
            // catch below turns that into a skipped line, not a failed report.
            String graphOption = (String) speedData.get("graphOption");
            // The option is compared without regard to case, so percentage, Percentage and
            // PERCENTAGE all print the line.
            if (graphOption.equalsIgnoreCase("percentage")) {
                // The values are stored as Long and unboxed. A missing speed or tempSpeed throws
                // NullPointerException, and the line is skipped.
                long speed = (Long) speedData.get("speed");
                long tempSpeed = (Long) speedData.get("tempSpeed");
                // speedValue and outSpeed are used as stored, already formatted. A null is
                // concatenated as the text null, not rejected.
                String speedValue = (String) speedData.get("speedValue");
                String outSpeed = (String) speedData.get("outSpeed");
                // A one-column table that is never given a width percentage, so it keeps iText's
                // default of 80 percent of the page width, narrower than the 90 percent section
                // tables above it.
                PdfPTable table = new PdfPTable(1);
                PdfPCell cell = null;

                // When the two longs differ, both directions are printed. For example, speed 100
                // and tempSpeed 10 give utilization, msg12, speedValue (in), then outSpeed (out).
                // Equal values print only speedValue, with no direction tags.
                if (speed != tempSpeed) {
                    cell = new PdfPCell(new Phrase(
                            bundle.getString("Utilization") + " "
                                    + bundle.getString("Globalreport.msg12")
                                    + " " + speedValue + " " + "(in)" + " "
                                    + outSpeed + " " + "(out)", headerFont3));

                } else {
                    // Equal speeds mean one figure covers both directions, so only speedValue
                    // follows the two bundle strings.
                    cell = new PdfPCell(new Phrase(
                            bundle.getString("Utilization") + " "
                                    + bundle.getString("Globalreport.msg12")
                                    + " " + speedValue, headerFont3));
                }
                // The white background and white border make the line look like plain text, not a
                // boxed table cell.
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setBackgroundColor(Color.white);
                cell.setBorderColor(Color.white);
                // The fixed 15-point height is enough for one line of 6-point text. Longer text is
                // held to that height and does not grow the row.
                cell.setFixedHeight(15f);
                table.addCell(cell);
                // Added straight to the caller's document, so the caller must have opened it. An
                // add before open throws, and the catch below absorbs it.
                document.add(table);
            }
        } catch (Exception e) {
            // Only the cause is printed, and it is often null, so the printed text may not
            // describe the failure. The stack trace is not printed.
            System.out.println(e.getCause());
        }
    }

    /**
     * The session passed in is replaced at once by request.getSession(), which returns the current
     * session or creates one. So the session argument is never read. The data is taken from the
     * attribute sessHash.
     */
    public static void generatePDFCompare2(String pdfFileName,
            HttpSession session, HttpServletRequest request,
            Vector interfaceVector) {
        try {
            // Reassigning the parameter means the request's session is always used, even if a
            // different session object was passed.
            session = request.getSession();
            // If the attribute is missing, sessHash1 is null. The delegate then fails on its first
            // sessionHash.get, before any file is created, and logs the exception in its own
            // catch.
            Hashtable sessHash1 = (Hashtable) session.getAttribute("sessHash");
            // Hands off to the Hashtable overload. Any exception from it is caught there, so this
            // catch only sees failures from getSession or the cast.
            generatePDFCompare2(pdfFileName, sessHash1, interfaceVector);
        } catch (Exception e) {
            // A cast failure, for example an attribute that is not a Hashtable, ends here. No PDF
            // file is created, because the output stream is opened only in the delegate.
            e.printStackTrace();
        }
    }

    /**
     * Writes a report that compares one device over several time periods. The header is built from
     * timeframe, displayName and entry. Then one section is written for each entry of
     * compareSessionHash, in ascending key order. Each section value is a Hashtable with the same
     * fields the other generator reads, plus startingTime and endingTime. Exceptions are printed
     * in the catch, and the finally closes whatever was opened.
     */
    public static void generatePDFCompare2(String pdfFileName,Hashtable sessionHash,Vector interfaceVector)
     {
          // Declared outside the try, so the finally block can still reach and close them after a
          // failure partway through.
          Document document = null;
          FileOutputStream fos = null;
          try
          {
              // The locale comes only from the class-load copy of the language value, not from the
              // request. So every user gets the bundle language chosen when the class loaded.
              Locale locale = new Locale(localeval);
              ResourceBundle resourcebundle = ResourceBundle.getBundle("resources/ApplicationResources",locale);

              // Read before the document opens, but first used in the message choice below. A
              // missing timeframe fails there, after the banner and title rows have already been
              // written to the file.
              String gT         = (String)sessionHash.get("timeframe");
              // Relative column widths for the two-column section tables. 45 and 55 give the
              // statistics table 45 percent and the chart 55 percent of the table width.
              String cellWidth  = "45,55";

              // These text values are declared once for the whole method. Each section branch
              // below overwrites them only for the four known graphOption values. An unknown
              // option leaves the previous section's text in place.
              String sDeviationIn1 = "-";
              String sDeviationOut1 = "-";
              // The raw deviations are also shared across sections, but they are read fresh from
              // each section's Hashtable before use.
              double sDeviationIn = 0.0;
              double sDeviationOut = 0.0;

              // Pattern 0.00 always shows two decimals. For example, 3.14159 becomes 3.14 and 7
              // becomes 7.00. It is used only for percentage values, before a percent sign is
              // added.
              DecimalFormat dformat = new DecimalFormat("0.00");
              // A4 page with margins of 0.2 points on the left and right and 10 points at the top
              // and bottom, so table widths are percentages of almost the full page width.
              document = new Document(PageSize.A4);
              document.setMargins(0.2f,0.2f,10.0f,10.0f);
              // Creates or truncates the target file at once. A missing directory or a denied
              // write throws FileNotFoundException into the catch, and nothing is written.
              fos = new FileOutputStream(new File (pdfFileName ));
              // The writer must be attached before open, because opening the document is what
              // starts PDF output through the registered writer.
              PdfWriter.getInstance(document,fos);
              // Nothing can be added before this call. iText rejects content added to a document
              // that is not open.
              document.open();
              // If the property is not set, string concatenation puts the text null at the start
              // of the banner path. Image.getInstance then fails, and the catch ends the report
              // with an open but empty document.
              String jbosshome = System.getProperty("server.home");
              String path = "";
              Image img = null;

              PdfPCell cell = null;
              // th is reused as the holder for each horizontal band. Every band is a new table
              // added to the document as soon as it is complete, so earlier bands are already
              // final.
              PdfPTable th = new PdfPTable(1);
              //banner image
              if(!ComparePdfGenerator.fromOpm)
              {
                  // The plain banner file is used unless the fromOpm flag was true at class load.
                  path = jbosshome+File.separator+"webapps"+File.separator+"netflow"+File.separator+"images"+File.separator+"pdfbanner.jpg";
              }
              else
              {
                  // With fromOpm true, the same images folder supplies the alternate banner file.
                  path = jbosshome+File.separator+"webapps"+File.separator+"netflow"+File.separator+"images"+File.separator+"pdfbannerplugin.jpg";
                  }
              // A missing or unreadable banner image throws here. The rows after it are never
              // written, and the finally still closes the partly written file.
              img = Image.getInstance(path);
              img.scalePercent(85);
              float cellHeight = 43;
              // The second argument true fits the image to the cell width, which limits how large
              // it can appear whatever scale was set before.
              cell = new PdfPCell(img,true);
              // 35 points is the fixed banner height. The other generator uses 40 points for its
              // banner.
              cell.setFixedHeight(35);
              cell.setBorder(Rectangle.NO_BORDER);
              cell.setBorderWidth(0);
              cell.setColspan(5);
              th.addCell(cell);
              // 90 percent of the usable page width, centred by default. This is the width that
              // most bands in this report share, so their left edges line up.
              th.setWidthPercentage(90);
              document.add(th);


              th = new PdfPTable(1);
              // The title row never gets a width percentage, so it keeps iText's default 80
              // percent and sits slightly inside the 90 percent bands around it.
              cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.CompareReport"),headerFont));
              cell.setFixedHeight(15);
              cell.setBorder(Rectangle.NO_BORDER);
              th.addCell(cell);
              document.add(th);

              // A separator rule: one cell with a black background, a fixed height of half a point
              // and no border, so only a thin black line shows.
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
              // The schedule type line uses globalrep.2 for this period comparison. The other
              // generator uses globalrep.1 in the same place.
              cell = new PdfPCell(new Phrase(resourcebundle.getString("ScheduleType") +"  :: "+ " "+ resourcebundle.getString("globalrep.2"),headerFont));
              cell.setBorder(Rectangle.NO_BORDER);
              cell.setFixedHeight(15);
              th.addCell(cell);
              th.setWidthPercentage(90);
              document.add(th);

              // Used as stored. A missing displayName is concatenated as the text null, not
              // rejected.
              String displayName = (String)sessionHash.get("displayName");
              // Unboxing a missing entry throws NullPointerException. The banner and title rows
              // are already on the page when that happens.
              int entry = (Integer)sessionHash.get("entry");

              String msg="";
              // The period line depends on timeframe, tested without regard to case. For example,
              // gT week with entry 3 gives displayName, globalrep.9, msg10, 3, the Week text and
              // then (s). Any value other than day, hour or week takes the month wording.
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
                  // This final else also catches misspelled or unexpected timeframe values, which
                  // get the monthly label and unit.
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
              // The cast requires a HashMap. Another Map type stored under this key throws
              // ClassCastException and ends the report after the header.
              HashMap compareSessionHash= (HashMap)sessionHash.get("compareSessionHash");
            // With no comparison data, only the header bands are written, and the document is
            // still closed normally below.
            if(compareSessionHash!=null){
              String interfaceidstr = null;
              ReportDetailsUtil reportDetailsU = null;
              // Copying into a TreeMap sorts the periods by key. For example, keys 1500 and 1700
              // come out as 1500 first, whatever order the HashMap held them in. The keys must be
              // mutually comparable Longs.
              Map map = new TreeMap(compareSessionHash);
              Iterator itr = map.keySet().iterator();

                    // Hour comparisons always use the six-column layout. Every other timeframe
                    // picks its layout from each section's datapoints value.
                    if(gT.equalsIgnoreCase("Hour"))
                    {
                      while(itr.hasNext())
                        {
                            // The cast requires Long keys. Another key type throws
                            // ClassCastException here, and the sections already written stay in
                            // the file.
                            long stFull = ((Long)itr.next()).longValue();
                            // Looking up with the primitive autoboxes it back to Long, so the
                            // lookup matches the sorted key.
                            Hashtable hashtable=(Hashtable)map.get(stFull);

                            // A new helper for each section. Only its formatting methods are
                            // called.
                            reportDetailsU = new ReportDetailsUtil();

                            // Both deviations must be present as Double. A missing one throws
                            // NullPointerException while unboxing.
                            sDeviationIn = (Double)hashtable.get("TrafficINstandrdDeviation");
                            sDeviationOut = (Double)hashtable.get("TrafficOUTstandrdDeviation");
                            // The 95th percentile values are optional. They default to zero, and
                            // zero later means the cell shows a dash.
                            double in95Val=0.0;
                            double out95Val=0.0;
                            if(hashtable.get("95thIN")!=null){
                              in95Val = (Double)hashtable.get("95thIN");}
                            if(hashtable.get("95thOUT")!=null){
                              out95Val = (Double)hashtable.get("95thOUT");}
                            // Both divisors come from the same tableDivValue key, so incoming and
                            // outgoing values are always divided by the same number.
                            long tabDivValue = (Long)hashtable.get("tableDivValue");
                            long tabDivValueOut = (Long)hashtable.get("tableDivValue");
                            GenerateQuery generateQuery = GenerateQuery.getInstance();
                            // Read from a field of the query singleton. It is the multiplier used
                            // in every speed and percentage rescaling below.
                            double oneMinDiv = generateQuery.oneMinDiv;
                            // Dash placeholders stay when a 95th value is missing or zero, and
                            // always stay for packets, which never replaces them.
                            String in95th="-";
                            String out95th="-";

                            // A null graphOption throws on the comparison below. Matching is
                            // case-insensitive, and a value outside the four known options leaves
                            // the shared deviation text unchanged.
                            String graphOption  = (String)hashtable.get("graphOption");

                            // Speed values are rescaled by oneMinDiv over tableDivValue before
                            // formatting as a rate. For example, 1200 with oneMinDiv 60 and
                            // tableDivValue 300 becomes 1200 times 60 divided by 300, which is
                            // 240, before getKiloMegaBytesPS.
                            if(graphOption.equalsIgnoreCase("speed"))
                            {
                                if(in95Val!=0.0){
                                // The scaled value overwrites in95Val. That is harmless only
                                // because each section reads in95Val afresh.
                                in95Val=(in95Val*oneMinDiv)/tabDivValue;
                                in95th = reportDetailsU.getKiloMegaBytesPS(in95Val); }
                                if(out95Val!=0.0){
                                out95Val=(out95Val*oneMinDiv)/tabDivValue;
                                out95th = reportDetailsU.getKiloMegaBytesPS(out95Val); }
                                // The raw deviations are also overwritten with their scaled values
                                // before formatting. Dividing by a tableDivValue of zero gives an
                                // infinite or NaN double and does not throw.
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
                    // A two-column band with no set widths, so From and To each take half. The
                    // bold font makes the date range stand out above its section.
                    th = new PdfPTable(2);

                            String stime = (String)hashtable.get("startingTime");
                    // Hour sections join the label and the time with a double colon, while the
                    // datapoints branch uses a single colon.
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

                    // Section table: the nested statistics table on the left and the chart on the
                    // right.
                    th = new PdfPTable(2);
                    // setWidths needs exactly as many values as the table has columns. Two tokens
                    // match these two columns, and any other count throws.
                    th.setWidths(tokenizeInt(cellWidth));
                           // Six columns, filled row by row: six header cells, then IN and its
                           // five values, then OUT and its five values. That is 18 cells, or three
                           // full rows. Adding or dropping one cell shifts every later value into
                           // the wrong column.
                           PdfPTable temptable = new PdfPTable(6);
                            // Only this layout sets the Traffic header in the bold 8-point font.
                            // Every other header cell uses 6-point.
                            cell = new PdfPCell(new Phrase(resourcebundle.getString("Traffic"),headerFont4));
                      cell.setBackgroundColor(cellBackColor);
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                    temptable.addCell(cell);
                    // The header cells mix fixed heights of 18 and 20. iText sizes a row by its
                    // tallest cell, so a single 20-point cell sets the height of its whole row.
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("Total"),headerFont3));
                    cell.setBackgroundColor(cellBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                     // Some header cells set a border width of zero and others keep the default.
                     // The white border colour hides most of the difference against white.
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
                   // The IN label starts the second row. The near-white background marks this row
                   // and the OUT row as data, not headers.
                   cell = new PdfPCell(new Phrase(resourcebundle.getString("IN"),headerFont3));
                            cell.setBackgroundColor(cellValBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBorderColor(Color.white);
                       cell.setFixedHeight(18);
                   temptable.addCell(cell);
                           // The preformatted incoming total is used as stored. This cell's
                           // 20-point height makes the IN row 20 points high.
                           String val = (String)hashtable.get("TrafficINTotal");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20);
                   temptable.addCell(cell);
                    // The peak, average and total values arrive already formatted. Only the
                    // deviation and 95th percentile were computed in this method.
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
                   // Holds the text chosen for this section's graphOption, or the text kept from
                   // an earlier section if the option was not recognized.
                   cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                  cell.setBackgroundColor(cellValBackColor);
                  cell.setBorderColor(Color.white);
                  cell.setFixedHeight(18);
                  temptable.addCell(cell);
                  // The 95th percentile text, or a dash if it was zero, missing or a packets
                  // graph.
                  cell = new PdfPCell(new Phrase(in95th,headerFont3));
                  cell.setBackgroundColor(cellValBackColor);
                   cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20);
                   temptable.addCell(cell);
                   // The OUT row mirrors the IN row with the outgoing keys and the values computed
                   // for the outgoing direction.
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
                    // The nested table becomes the content of one cell, so the statistics occupy
                    // the left column of the section table.
                    cell = new PdfPCell(temptable);
                     cell.setBorder(Rectangle.NO_BORDER);
                       cell.setBorderWidth(0);
                        // A fixed 60 points holds the three nested rows of 18 to 20 points each,
                        // about 58 points in total.
                        cell.setFixedHeight(60);
                    th.addCell(cell);

                    String bar_imageName = "";
                        // The chart must already exist under this name in the JVM temp directory.
                        // If it is missing, Image.getInstance throws, and the report stops after
                        // the sections already added.
                        String imgName = (String)hashtable.get("fileLoc");
                        // Building the path from the tmpdir property keeps the lookup on the same
                        // machine-wide temp folder the chart files are expected in.
                        File f2 = new File(System.getProperty("java.io.tmpdir"),imgName);
                        bar_imageName = f2.getAbsolutePath();
                        Image image           = Image.getInstance(bar_imageName);
                         // Scaling to 90 percent matters little, because the cell below fits the
                         // image to the column width.
                         image.scalePercent(90f);
                         cell = new PdfPCell(image,true);
                           cell.setFixedHeight(60);
                                   // Border mask 1 is iText's top edge. A zero width is then set
                                   // on the same cell.
                                   cell.setBorder(1);
                               cell.setBorderWidth(0);
                    th.addCell(cell);

                    th.setWidthPercentage(90);
                    // The section table is committed here, before the utilization line, so that
                    // line always appears directly below its own section.
                    document.add(th);

                    // Adds the utilization line only when this section's graphOption is
                    // percentage. Its own failures are contained there.
                    writeSpeed(document,hashtable);

                    // A closing rule after each section, so neighbouring periods are visibly
                    // separated.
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
                    // All timeframes other than Hour use this loop. Each section's datapoints
                    // value picks the table layout and the label of the extra peak column.
                    while(itr.hasNext())
                        {
                          // The 95th percentile values are declared inside the loop here, so they
                          // reset to zero for each section.
                          double in95Val=0.0;
                          double out95Val=0.0;
                            long stFull = ((Long)itr.next()).longValue();
                             Hashtable hashtable=(Hashtable)map.get(stFull);

                                reportDetailsU = new ReportDetailsUtil();

                                if(hashtable.get("95thIN")!=null){
                              in95Val = (Double)hashtable.get("95thIN");}
                            if(hashtable.get("95thOUT")!=null){
                              out95Val = (Double)hashtable.get("95thOUT");}

                            // Read after the optional 95th values but before the divisor, with the
                            // same unboxing requirement as the Hour loop.
                            sDeviationIn  = (Double)hashtable.get("TrafficINstandrdDeviation");
                            sDeviationOut = (Double)hashtable.get("TrafficOUTstandrdDeviation");
                            long tabDivValue = (Long)hashtable.get("tableDivValue");
                            long tabDivValueOut = (Long)hashtable.get("tableDivValue");
                            GenerateQuery generateQuery = GenerateQuery.getInstance();
                            double oneMinDiv = generateQuery.oneMinDiv;
                            String in95th="-";
                            String out95th="-";
                            // Same case-insensitive option check. The four branches below match
                            // those in the Hour loop.
                            String graphOption  = (String)hashtable.get("graphOption");

                            // Speed rescaling, exactly as in the Hour loop. The same divisor
                            // serves both directions.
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

                    // Required in this branch. A null value throws at the first layout test below.
                    String datapoints =          (String)hashtable.get("datapoints");
                    th = new PdfPTable(2);

                            String stime = (String)hashtable.get("startingTime");
                    // Single colon separator here, while the Hour sections use a double colon.
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("From")+" :" + " " +stime,headerFont4));
                            // Two fixed heights are set on this cell. The later call wins, so the
                            // cell is 15 points high, not 20.
                            cell.setFixedHeight(20);
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setFixedHeight(15);
                    th.addCell(cell);
                            String etime=(String)hashtable.get("endingTime");
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("To")+" :" + " " +etime,headerFont4));
                            // The same double setting on the To cell leaves it at 15 points as
                            // well.
                            cell.setFixedHeight(20);
                   cell.setBorder(Rectangle.NO_BORDER);
                   cell.setFixedHeight(15);
                    th.addCell(cell);
                    th.setWidthPercentage(90);
                    document.add(th);

                    // The section table is created before the layout tests. If datapoints matches
                    // none of them, it is never added and only the From and To row appears for
                    // that section.
                    th = new PdfPTable(2);
                    th.setWidths(tokenizeInt(cellWidth));
                    // The finest resolutions, 1Min, 5Min and 15Min, need no separate peak column,
                    // so they share the six-column layout. Case is ignored.
                    if(datapoints.equalsIgnoreCase("1Min")||datapoints.equalsIgnoreCase("5Min")||datapoints.equalsIgnoreCase("15Min")){
                           // Six columns again, with header, IN and OUT rows in that exact cell
                           // order.
                           PdfPTable temptable = new PdfPTable(6);
                            // Unlike the Hour loop, the Traffic header here uses the 6-point font
                            // like the other headers.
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
                           // The incoming total cell is 20 points high, so it sets the height of
                           // the IN row.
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
                   // Deviation and 95th text come from the formatting step at the top of this
                   // iteration.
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
                   // The OUT label opens the third and last row. Every one of the six cells must
                   // follow for the row to be complete.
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
                    // The wrapping cell gets 65 points here, 5 more than the Hour layout, and the
                    // chart cell beside it stays at 60.
                    cell = new PdfPCell(temptable);
                   cell.setBorder(Rectangle.NO_BORDER);
                     cell.setBorderWidth(0);
                    cell.setFixedHeight(65);
                     th.addCell(cell);

                        String bar_imageName = "";
                        // The chart file must already exist in the temp directory under the
                        // fileLoc name. Otherwise the report stops here.
                        String imgName = (String)hashtable.get("fileLoc");
                        File f2 = new File(System.getProperty("java.io.tmpdir"),imgName);
                        bar_imageName = f2.getAbsolutePath();
                        Image image           = Image.getInstance(bar_imageName);
                         image.scalePercent(90f);
                         cell = new PdfPCell(image,true);
                             cell.setFixedHeight(60);
                               // Border 0 is the same value as Rectangle.NO_BORDER.
                               cell.setBorder(0);
                               cell.setBorderWidth(0);

                    th.addCell(cell);
                    th.setWidthPercentage(90);
                    document.add(th);
                    // Utilization line, then the rule below, complete this section.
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
                    // These tests are separate if statements, not else-if, but the datapoints
                    // values differ, so at most one block runs for a section. Hourly data gets a
                    // seventh column for the hourly peak.
                    if(datapoints.equalsIgnoreCase("hourly")){
                           // Seven columns: Traffic, Total, one-minute maximum, hourly maximum,
                           // Avg, deviation and 95th. That gives 21 cells in three rows.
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
                    // The Max column of the six-column layout is split in two here: the one-minute
                    // peak first, then the peak at the table's own resolution.
                    cell = new PdfPCell(new Phrase(resourcebundle.getString("pdf.MaxOneMinute"),headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellBackColor);
                    cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   // The header for the resolution-specific peak, filled below from the TablePeak
                   // values.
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
                    // Under the one-minute maximum header, the value comes from TrafficINPeak.
                    val =(String) hashtable.get("TrafficINPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                      cell.setBackgroundColor(cellValBackColor);
                      cell.setBorderColor(Color.white);
                      cell.setFixedHeight(18);
                   temptable.addCell(cell);
                // TrafficINTablePeak fills the hourly-maximum column. It is the only value key
                // that the six-column layout does not read.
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
                   // The outgoing table peak, placed in the same column position as the incoming
                   // one above.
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
                    // The wrapping cell is 65 points, the same as the six-column branch, with no
                    // border.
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
                    // The chart cell has a fixed 60-point height and no border, beside the
                    // 65-point statistics cell.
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
                    // 10-minute data uses the same seven-column shape, with the peak column
                    // labelled for ten minutes.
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
                   // Only this header label changes from the hourly layout. The values still come
                   // from the TablePeak keys.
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
                // The 10-minute table peak, read from the same key name as every other
                // seven-column layout.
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
                     // Unlike the hourly block, the outgoing total here is 18 points, so the OUT
                     // row is held to 20 by its 95th percentile cell alone.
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
                    // The statistics table is wrapped, the chart is added, and the band is
                    // committed. The steps match the hourly block.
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
                    // Utilization line and rule, in the same order as every other section.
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
          // Six-hour data: a seven-column layout whose resolution peak header reads
          // pdf.MaxSixHour.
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
                 // The header text is the only difference from the 10-minute block. The cell order
                 // must stay identical for the values to line up.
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
               // The six-hour table peak fills the fourth column of the IN row.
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
                 // The outgoing table peak keeps the same fourth-column position in the OUT row.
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
                  // Same 65-point borderless wrapper as the other seven-column blocks.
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
                // Utilization line and closing rule for the six-hour section.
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
              // Daily resolution, stored as 24hour: seven columns, with the peak header from
              // pdf.MaxTwentyFourHour.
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
                    // The header for the 24-hour peak. It is filled from the same TablePeak keys
                    // as the other layouts.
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
                // Incoming 24-hour table peak, fourth column.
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
                    // Outgoing 24-hour table peak, fourth column of the OUT row.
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
                    // Borderless 65-point wrapper, as in the other daily and sub-daily layouts.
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
                    // Utilization line and rule for the 24-hour section.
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
                 // Weekly resolution: the last seven-column layout, with the pdf.MaxWeekly peak
                 // header and a different wrapper style.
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
                   // The weekly peak header. The values come from the TablePeak keys like the
                   // others.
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
                    // In this block the incoming total cell is 20 points and sets the height of
                    // the IN row.
                    cell.setFixedHeight(20);
                    temptable.addCell(cell);
                    val =(String) hashtable.get("TrafficINPeak");
                   cell = new PdfPCell(new Phrase(val,headerFont3));
                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                     cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                     cell.setFixedHeight(18);
                   temptable.addCell(cell);
                   // Incoming weekly table peak, fourth column.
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
                   // Outgoing weekly table peak, fourth column of the OUT row.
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
                    // Unlike the other layouts, this wrapper keeps its border and gets the grey
                    // header background, so a grey frame shows around the weekly statistics.
                    cell = new PdfPCell(temptable);
                     cell.setBackgroundColor(cellBackColor);
                      cell.setBorderColor(Color.white);
                    // Fixed 65 points, the same as the other seven-column wrappers, so the weekly
                    // section keeps the same height.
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
                 // Border mask 1 is iText's top edge, so this rule cell is drawn with a top border
                 // in addition to its black fill.
                 cell.setBorder(1);
                 th.addCell(cell);
                     th.setWidthPercentage(90);
                    document.add(th);
              }

              }
}
            }
            // Closing the document writes the PDF trailer and, by default, closes the writer's
            // stream too. The finally block checks isOpen, so the document is not closed a second
            // time.
            document.close();
    }
          catch(Exception e)
     {
                // The cause is often null, so the message and stack trace that follow carry the
                // useful detail.
                System.out.println(e.getCause());
                System.out.println(e.getMessage());
                e.printStackTrace();
     }
          finally
     {
                // Runs after both normal and failed runs. If the document is still open here, an
                // exception came after open, and closing it keeps the pages added so far.
                if(document != null && document.isOpen())
                {
                    // Close errors are ignored so that they cannot hide the original exception
                    // that was already printed.
                    try { document.close(); } catch(Exception ce) { }
                }
                // Closing the file stream again after the document closed it has no effect, as the
                // Closeable contract allows. If the document was never opened, this is the only
                // close.
                if(fos != null)
                {
                    try { fos.close(); } catch(Exception ce) { }
                }
     }

}
    /**
     * Splits a comma-separated list of integers into an array, used for column widths. For
     * example, 45,55 gives [45, 55]. An empty string gives an empty array, and setWidths then
     * rejects it. Spaces are not trimmed, so 45, 55 throws NumberFormatException on the second
     * token.
     */
    private static int[] tokenizeInt(String str){
         StringTokenizer st = new StringTokenizer(str,",");
         // Counting first fixes the array size, so the loop never reads past the last token.
         int count = st.countTokens();
         int[] data = new int[count];
         for(int i = 0; i < count; i++){
           String temp = st.nextToken();
           // Integer.parseInt accepts an optional sign and digits only. Anything else throws, and
           // because the callers sit inside their own try blocks, that ends their report.
           data[i] = Integer.parseInt(temp);
         }
         return data;
    }
    /**
     * Returns a new borderless cell holding a single space in headerFont2, for use as an empty
     * filler cell in a table. Each call creates a fresh cell, because iText cells should not be
     * added to several tables.
     */
    public static PdfPCell setSpacing(){
          PdfPCell cell = new PdfPCell(new Phrase(" ",headerFont2));
          cell.setBorder(Rectangle.NO_BORDER);
          return cell;
      }

 /**
  * Session entry point for the multi-interface report. It reads the attribute sessionHash, while
  * the period comparison reads sessHash, so each report type needs its own attribute. Unlike the
  * other session overload, it uses the session passed in and never reads request.
  */
 public static void generatePDFCompare(String pdfFileName, HttpSession session, HttpServletRequest request,Vector interfaceVector)
     {
        try
        {
              // A missing attribute yields null. The delegate then fails on its first get, before
              // the output file is opened.
              Hashtable sessionHash  =( Hashtable )session.getAttribute("sessionHash");
              generatePDFCompare(pdfFileName,sessionHash,interfaceVector);
         }
         catch(Exception e)
           {
                      // Only a failed cast reaches this catch, because the delegate handles its
                      // own exceptions.
                      e.printStackTrace();
           }
    }

    /**
     * Writes the comparison report to pdfFileName. The header rows come first, then one section
     * per entry of interfaceVector, in vector order. Each entry must be a String key whose value
     * in sessionHash is that interface's Hashtable of preformatted values. An empty
     * interfaceVector yields a report with header rows only. Any exception ends the run inside the
     * catch below. If the output stream is already open at that point, the document and stream are
     * still closed, so the file on disk holds only the part written before the failure.
     */
    public static void generatePDFCompare(String pdfFileName, Hashtable sessionHash, Vector interfaceVector) {
        Document document = null;
        FileOutputStream fos = null;
        try {
            // The language comes from the class-load copy, and the bundle is looked up on every
            // call.
            Locale l = new Locale(localeval);
            ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", l);
            // Pattern 0.00 always gives two decimals. For example, 2.5 gives 2.50. It is used only
            // for percentage values.
            DecimalFormat twoDigit = new DecimalFormat("0.00");
            // A4, with margins of 0.2 points on the left and right and 5 points at the top and
            // bottom, half the vertical margin of the period comparison.
            document = new Document(PageSize.A4, 0.2f, 0.2f, 5f, 5f);
            // Creates or truncates the file. If the path cannot be opened, the catch runs before
            // any PDF content exists.
            fos = new FileOutputStream(new File(pdfFileName));
            // Attach the writer before open so that opening starts output into fos.
            PdfWriter.getInstance(document, fos);
            document.open();

            // If the property is unset, the banner path starts with the text null, and the image
            // load below fails.
            String jbosshome = System.getProperty("server.home");

            String path1 = "";
            // The fromOpm flag was fixed at class load and chooses which of two banner files to
            // use.
            if(!fromOpm){
                path1=jbosshome+File.separator+"webapps"+File.separator+"netflow"+File.separator+"images"+File.separator+"pdfbanner.jpg";
            }
            else{
                path1=jbosshome+File.separator+"webapps"+File.separator+"netflow"+File.separator+"images"+File.separator+"pdfbannerplugin.jpg";
            }

            PdfPTable banner = new PdfPTable(1);
            // The banner is loaded before anything is written. If it fails, the file is left with
            // an open document and no content, and the finally closes it.
            Image img = Image.getInstance(path1);

            img.scalePercent(100);
            // Fit mode scales the image to the cell width, so the 100 percent scale set above has
            // little effect on the final size.
            PdfPCell cell = new PdfPCell(img, true);
            // height is later reused for the half-point business-hour rule. height1 is the
            // 15-point height of the text rows.
            float height = 50;
            float height1 = 15;
            // 40-point banner, 5 more than the period comparison's banner.
            cell.setFixedHeight(40);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setBorderWidth(0);
            cell.setColspan(5);
            banner.addCell(cell);
            // 90 percent of the usable page width. Most bands in this report match it.
            banner.setWidthPercentage(90);
            document.add(banner);

            PdfPTable title = new PdfPTable(1);
            cell=new PdfPCell(new Phrase(bundle.getString("pdf.CompareReport"), headerFont));
            cell.setFixedHeight(height1);
            // Only the bottom and right edges are drawn, which gives the title an underline and a
            // right-hand edge.
            cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
            title.addCell(cell);
            // The title band spans the full usable width, wider than the 90 percent banner above
            // it.
            title.setWidthPercentage(100);
            document.add(title);

            banner = new PdfPTable(1);
            cell = new PdfPCell(new Phrase(" "));
            cell.setBackgroundColor(Color.black);
            cell.setFixedHeight(0.5f);
            cell.setBorder(Rectangle.NO_BORDER);
            banner.addCell(cell);
            banner.setWidthPercentage(90);
            document.add(banner);


            banner = new PdfPTable(1);
            // The schedule type line uses globalrep.1 for this report type, where the period
            // comparison uses globalrep.2.
            cell=new PdfPCell(new Phrase(bundle.getString("ScheduleType")+"  ::"+bundle.getString("globalrep.1"), headerFont));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setFixedHeight(height1);
            banner.addCell(cell);
            banner.setWidthPercentage(90);
            document.add(banner);

            // The lowercase keys startingtime and endingtime belong to this report. The period
            // comparison reads startingTime and endingTime from each section instead.
            String stime = (String) sessionHash.get("startingtime");
            String etime = (String) sessionHash.get("endingtime");
            String sDeviationIn1 = "-";
            String sDeviationOut1 = "-";
            double sDeviationIn = 0.0D;
            double sDeviationOut = 0.0D;
            // A new holder for the time range line. It is filled and added below, after the
            // optional business-hour row.
            banner = new PdfPTable(1);
            // Used both as a bundle key and to choose the layout. A null value throws in the
            // normalization below.
            String timeFrame = (String) sessionHash.get("timeframe");
            // Required. A null value throws on the comparison that follows.
            String customDev = (String) sessionHash.get("customDev");

            String temp;
            // Case-insensitive true means the interfaces were picked by hand, so the fixed
            // CustomSelection text replaces the top-N description.
            if(customDev.equalsIgnoreCase("true")){
                temp = bundle.getString("CustomSelection");}
            else
            {
                // All three values must be present. devType and sortValue are unboxed below, and
                // topN is compared to -1.
                Integer devtype = (Integer) sessionHash.get("devType");
                Integer sortval = (Integer) sessionHash.get("sortValue");
                String topN = (String) sessionHash.get("topN");
                StringBuffer s = new StringBuffer();
                // Builds text such as Top 10, then the device type label, then the sort label.
                s.append("Top ");
                // topN is a String, so a non-numeric value is copied as it is.
                s.append(""+topN);

                // -1 means no limit. The Top text is cleared and replaced by the default wording
                // before the device and sort labels are added.
                if(topN.equals("-1")){
                    s.delete(0,s.length());
                    s.append(bundle.getString("schedule.Default"));
                }
                // 0 and 1 select specific device type labels. Any other value, including negative
                // ones, gets globalrep.5.
                if(devtype.intValue() == 0)
                    s.append(" "+bundle.getString("globalrep.3")+" ");
                else if(devtype.intValue() == 1)
                    s.append(" "+bundle.getString("globalrep.4")+" ");
                else
                    s.append(" "+bundle.getString("globalrep.5")+" ");
                // Sort values 0 to 3 add the Utilization, Speed, Volume or Packets label. Any
                // other value adds nothing. For example, topN 10, devType 1 and sortValue 2 give
                // Top 10, then globalrep.4, then Volume, with padding spaces.
                if(sortval.intValue()  == 0)
                    s.append(" "+bundle.getString("Utilization")+" ");
                else if(sortval.intValue()  == 1)
                    s.append(" "+bundle.getString("Speed")+" ");
                else if(sortval.intValue()  == 2)
                    s.append(" "+bundle.getString("Volume")+" ");
                else if(sortval.intValue()  == 3)
                    s.append(" "+bundle.getString("Packets")+" ");
                // The padding spaces added around each label remain as doubled spaces in the final
                // text.
                temp = s.toString();

            }
            // Period values are rewritten to match their bundle keys: hourly becomes Hourly,
            // custom becomes Custom, and Last30Days becomes Last30days. All other values are used
            // as stored. The layout tests below ignore case, so these rewrites do not change the
            // branch chosen.
            if(timeFrame.equals("hourly")) {
                timeFrame = "Hourly";
            }else if(timeFrame.equals("custom")) {
                timeFrame = "Custom";

            }else{
                if(timeFrame.equals("Last30Days"))
                    timeFrame = "Last30days";
            }
            // Line format: period label, Report, a double colon, the selection text, then the
            // start and end times with their labels. A timeFrame with no bundle key throws
            // MissingResourceException here.
            cell=new PdfPCell(new Phrase(bundle.getString(timeFrame)+" "+bundle.getString("Report")+"::"+ temp+" "+bundle.getString("cbqos.Starttime")+":"+stime+" "+ bundle.getString("cbqos.Endtime") +":"+ etime,headerFont));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setFixedHeight(height1);
            banner.addCell(cell);
            // The band is not added yet. It stays open so that the business-hour cells can join it
            // as extra rows below.
            banner.setWidthPercentage(90);

            // Both hours default to the text 0, which means no filter. Missing keys keep that
            // default.
            String stH = "0";
            String edH = "0";

            // The values are stored as Integer and turned into text. A value of another type
            // throws ClassCastException.
            if(sessionHash.get("stTime") != null){
                stH = ((Integer)sessionHash.get("stTime")).toString();
            }
            if(sessionHash.get("edTime") != null){
                edH = ((Integer)sessionHash.get("edTime")).toString();
            }

            // Business hour filter row, shown only when a start or end hour is set
            if((!stH.equals("0")) || (!edH.equals("0"))){
                // height is reused for the half-point rule that separates the time line from the
                // filter line.
                height =0.5f;
                // Unlike the other rules, this one holds an empty phrase, not a single space.
                cell = new PdfPCell(new Phrase(""));
                cell.setBackgroundColor(Color.black);
                cell.setFixedHeight(height);
                cell.setBorder(Rectangle.NO_BORDER);
                banner.addCell(cell);

                // Hours below 12 get AM, 12 gets NOON, and hours above 12 get PM without
                // conversion. For example, start 9 and end 17 print as 9AM and 17PM. A start of 0
                // with an end of 18 prints 0AM and 18PM.
                int val = Integer.parseInt(stH);
                if(val < 12){
                    stH = stH+"AM";
                }else if(val > 12){
                    stH = stH+"PM";
                }else{
                    stH = stH+"NOON";
                }
                // The end hour follows the same rule. Integer.parseInt cannot fail here, because
                // the text came from an Integer.
                val = Integer.parseInt(edH);
                if(val < 12){
                    edH = edH+"AM";
                }else if(val > 12){
                    edH = edH+"PM";
                }else{
                    edH =edH+"NOON";
                }
                // Tab characters pad the dash between the two hours. How a tab looks depends on
                // the font.
                cell=new PdfPCell(new Phrase(bundle.getString("cpReport.businesshourfilter")+"  : "+stH+"\t"+"-"+"\t"+edH, headerFont));
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorder(Rectangle.NO_BORDER);
                banner.addCell(cell);
            }

            // Adds the band that was built up: one time line cell, or three cells when the
            // business-hour rows are present.
            document.add(banner);
            banner = new PdfPTable(1);
            cell = new PdfPCell(new Phrase(" "));
            cell.setBackgroundColor(Color.black);
            cell.setFixedHeight(0.5f);
            cell.setBorder(Rectangle.NO_BORDER);
            banner.addCell(cell);
            banner.setWidthPercentage(90);
            document.add(banner);

            // Holds the vector key of each interface as the loops run.
            String interfaceidstr = null;
            // Relative widths for each two-column section table. 45 and 55 give the statistics 45
            // percent and the chart 55 percent.
            String cellWidth = "45,55";
            // True for periods longer than a day. Hourly, 6Hour, Today, Daily and Yesterday fail
            // this test and take the fixed six-column layout at the end.
            if((!timeFrame.equalsIgnoreCase("Hourly")) && (!timeFrame.equalsIgnoreCase("6Hour")) && (!timeFrame.equalsIgnoreCase("Today")) && (!timeFrame.equalsIgnoreCase("Daily")) && (!timeFrame.equalsIgnoreCase("Yesterday"))){
                // Excludes Monthly, Quarterly, weekly, PrevWeek and PrevMonth from this branch.
                // Among the remaining periods only custom writes sections, so a value such as
                // Last30days writes just the header bands.
                if((!timeFrame.equalsIgnoreCase("Monthly")) && (!timeFrame.equalsIgnoreCase("Quarterly")) && (!timeFrame.equalsIgnoreCase("weekly")) && (!timeFrame.equalsIgnoreCase("PrevWeek")) && (!timeFrame.equalsIgnoreCase("PrevMonth"))){
                    // Custom range: the table layout follows the data point resolution of each interface
                    if(timeFrame.equalsIgnoreCase("custom")){
                        // One formatting helper serves every interface in the custom loop.
                        ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
                        // Sections follow vector order. An empty vector gives a report with only
                        // the header bands.
                        for(int i =0;i < interfaceVector.size();i++){
                            interfaceidstr = (String)interfaceVector.get(i);
                            // The vector entry must be a String key. If the key has no Hashtable,
                            // the next line throws NullPointerException and the report stops after
                            // the sections already added.
                            Hashtable hashtable = (Hashtable)sessionHash.get(interfaceidstr);
                            // Required for the layout choice below. A null value throws at the
                            // first test.
                            String datapoints = (String) hashtable.get("datapoints");
                            double in95Val = 0.0D;
                            double out95Val = 0.0D;
                            // The 95th percentile values are optional. A missing value or zero
                            // leaves a dash in its cell.
                            if(hashtable.get("95thIN") != null){
                                in95Val = ((Double)hashtable.get("95thIN")).doubleValue();
                            }

                            if(hashtable.get("95thOUT") != null){
                                out95Val = ((Double)hashtable.get("95thOUT")).doubleValue();
                            }

                            // The deviations are required Doubles. Here they are read into the
                            // variables shared across the loop and are not rescaled in place.
                            sDeviationIn = ((Double)hashtable.get("TrafficINstandrdDeviation")).doubleValue();
                            sDeviationOut = ((Double)hashtable.get("TrafficOUTstandrdDeviation")).doubleValue();
                            long tabDivValue = ((Long)hashtable.get("tableDivValue")).longValue();

                            // An alias of the same divisor, so the outgoing and deviation values
                            // are divided by the same number as the incoming ones.
                            long tabDivValueOut = tabDivValue;

                            // The multiplier for speed and percentage rescaling is read from the
                            // query singleton on each iteration.
                            double oneMinDiv = GenerateQuery.getInstance().oneMinDiv;
                            String in95th = "-";
                            String out95th = "-";
                            String graphOption = (String)hashtable.get("graphOption");
                            // Speed: multiply by oneMinDiv, divide by the table divisor, then
                            // format as a rate. For example, 1200 with oneMinDiv 60 and divisor
                            // 300 gives 240 before getKiloMegaBytesPS.
                            if(graphOption.equalsIgnoreCase("speed")){
                                if(in95Val != 0.0D){
                                    in95th = reportDetailsU.getKiloMegaBytesPS((in95Val*oneMinDiv)/tabDivValue);
                                }
                                if(out95Val != 0.0D){
                                    out95th = reportDetailsU.getKiloMegaBytesPS((out95Val*oneMinDiv)/tabDivValue);
                                }
                                sDeviationIn1 = reportDetailsU.getKiloMegaBytesPS((sDeviationIn*oneMinDiv)/tabDivValue);
                                sDeviationOut1 = reportDetailsU.getKiloMegaBytesPS((sDeviationOut*oneMinDiv)/tabDivValue);
                            }else if(graphOption.equalsIgnoreCase("volume")){
                                if(in95Val != 0.0D){
                                    in95th = reportDetailsU.getKiloMegaBytes(in95Val);
                                }
                                if(out95Val != 0.0D){
                                    out95th = reportDetailsU.getKiloMegaBytes(out95Val);
                                }
                                sDeviationIn1 = reportDetailsU.getKiloMegaBytes(sDeviationIn);
                                sDeviationOut1 = reportDetailsU.getKiloMegaBytes(sDeviationOut);
                            }else if(graphOption.equalsIgnoreCase("percentage")){
                                if(in95Val != 0.0D){
                                    in95th = twoDigit.format((in95Val*oneMinDiv)/tabDivValue);
                                    in95th = in95th+"%";
                                }
                                if(out95Val != 0.0D){
                                    out95th = twoDigit.format((out95Val*oneMinDiv)/tabDivValueOut);
                                    out95th = out95th+"%";
                                }
                                sDeviationIn1 = twoDigit.format((sDeviationIn*oneMinDiv)/tabDivValueOut);
                                sDeviationOut1 = twoDigit.format((sDeviationOut*oneMinDiv)/tabDivValueOut);
                            }else if(graphOption.equalsIgnoreCase("packets")){
                                sDeviationIn1 = Integer.toString((int)sDeviationIn);
                                sDeviationOut1 = Integer.toString((int)sDeviationOut);
                            }

                            // The lowercase key displayname belongs to this report. The period
                            // comparison header reads displayName.
                            String interfacename = (String) hashtable.get("displayname");
                            // 1Min, 5Min and 15Min share the six-column layout. Case is ignored.
                            if((datapoints.equalsIgnoreCase("1Min")) || (datapoints.equalsIgnoreCase("5Min")) || (datapoints.equalsIgnoreCase("15Min"))){
                                // The interface name band gets no width percentage, so it keeps
                                // iText's default 80 percent. The monthly and short-period loops
                                // set 90.
                                banner = new PdfPTable(1);
                                cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                                cell.setBorder(Rectangle.NO_BORDER);
                                banner.addCell(cell);
                                document.add(banner);
                                // In the custom loop this section table also keeps the default
                                // width, unlike the monthly branch, which widens it to 90 percent.
                                banner = new PdfPTable(2);

                                // Two width tokens for two columns. A mismatch makes setWidths
                                // throw.
                                banner.setWidths(tokenizeInt(cellWidth));
                                // Six columns: header, IN and OUT rows, 18 cells added in strict
                                // order.
                                PdfPTable temptable =new PdfPTable(6);
                                cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);


                                cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                                cell.setBackgroundColor(cellBackColor);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBorderColor(Color.white);
                                // A 20-point cell anywhere in a row makes the whole row 20 points
                                // high.
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("Max"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);
                                cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));
                                cell.setBackgroundColor(cellBackColor);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);
                                cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);

                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                // Preformatted totals, peaks and averages are placed exactly as
                                // stored.
                                String val = (String)hashtable.get("TrafficINTotal");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);


                                temptable.addCell(cell);


                                val = (String)hashtable.get("TrafficINPeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficINAvg");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                // The deviation text computed above for this interface.
                                cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);



                                // The 95th percentile text, or a dash.
                                cell = new PdfPCell(new Phrase(in95th,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);

                                temptable.addCell(cell);

                                // The OUT row repeats the IN row's cell order with the outgoing
                                // keys.
                                cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);
                                val = (String)hashtable.get("TrafficOUTTotal");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficOUTPeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficOUTAvg");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(out95th,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                // Wraps the nested table so it takes the left column.
                                cell = new PdfPCell(temptable);
                                cell.setBorder(Rectangle.NO_BORDER);
                                cell.setBorderWidth(0);
                                // 65 points leaves room for the three nested rows, which total
                                // about 58 points.
                                cell.setFixedHeight(65);
                                banner.addCell(cell);
                                String filename = "";
                                // The chart must already exist in the temp directory under this
                                // name. Otherwise the report stops.
                                String imgName = (String) hashtable.get("fileLoc");
                                File file = new File(System.getProperty("java.io.tmpdir"), imgName);

                                filename = file.getAbsolutePath();
                                Image img1 = Image.getInstance(filename);
                                img1.scalePercent(90f);
                                cell = new PdfPCell(img1, true);
                                // In this six-column custom layout the chart cell is 65 points,
                                // matching the wrapper. The seven-column blocks use 60.
                                cell.setFixedHeight(65);
                                cell.setBorder(Rectangle.NO_BORDER);
                                cell.setBorderWidth(0);
                                banner.addCell(cell);
                                // The section is committed before its utilization line is added.
                                document.add(banner);
                                // Adds the utilization line only for percentage graphs. Its own
                                // failures are contained there.
                                writeSpeed(document,hashtable);
                                // The closing rule also keeps the default 80 percent width in the
                                // custom loop.
                                banner = new PdfPTable(1);
                                cell = new PdfPCell(new Phrase(" "));
                                cell.setBackgroundColor(Color.black);
                                cell.setFixedHeight(0.5f);
                                cell.setBorder(Rectangle.NO_BORDER);
                                banner.addCell(cell);
                                document.add(banner);

                            }
                            // A four-column placeholder. Each matching block below replaces it
                            // with a seven-column table, and if no block matches it is never
                            // added.
                            PdfPTable temptable =new PdfPTable(4);
                            // 10-minute data: seven columns, adding a ten-minute peak next to the
                            // one-minute peak.
                            if(datapoints.equalsIgnoreCase("10Min")){
                                banner = new PdfPTable(1);
                                cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                                cell.setBorder(Rectangle.NO_BORDER);
                                banner.addCell(cell);
                                document.add(banner);
                                banner = new PdfPTable(2);
                                banner.setWidths(tokenizeInt(cellWidth));
                                // Seven columns need 21 cells in exact order. An incomplete last
                                // row would not be drawn.
                                temptable =new PdfPTable(7);
                                cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                                cell.setBackgroundColor(cellBackColor);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);
                                // The one-minute peak column is filled from TrafficINPeak and
                                // TrafficOUTPeak.
                                cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxOneMinute"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                // The ten-minute peak column is filled from the TablePeak keys.
                                cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxTenMin"),headerFont3));

                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));
                                cell.setBackgroundColor(cellBackColor);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);
                                cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);


                                String val = (String)hashtable.get("TrafficINTotal");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficINPeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                // Incoming table peak, fourth column of the IN row.
                                val = (String)hashtable.get("TrafficINTablePeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficINAvg");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(in95th,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);

                                temptable.addCell(cell);


                                cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                val = (String)hashtable.get("TrafficOUTTotal");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficOUTPeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                // Outgoing table peak, fourth column of the OUT row.
                                val = (String)hashtable.get("TrafficOUTTablePeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficOUTAvg");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(out95th,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                // Borderless 65-point wrapper. The chart beside it is 60 points.
                                cell = new PdfPCell(temptable);
                                cell.setBorder(Rectangle.NO_BORDER);
                                cell.setBorderWidth(0);
                                cell.setFixedHeight(65);
                                banner.addCell(cell);
                                String filename = "";
                                String imgName = (String) hashtable.get("fileLoc");
                                File file = new File(System.getProperty("java.io.tmpdir"), imgName);
                                filename = file.getAbsolutePath();
                                Image img1 = Image.getInstance(filename);
                                img1.scalePercent(90f);
                                cell = new PdfPCell(img1, true);
                                cell.setFixedHeight(60);
                                cell.setBorder(Rectangle.NO_BORDER);
                                cell.setBorderWidth(0);
                                banner.addCell(cell);
                                document.add(banner);

                                // Utilization line, then the rule, close the 10-minute section.
                                writeSpeed(document,hashtable);
                                banner = new PdfPTable(1);
                                cell = new PdfPCell(new Phrase(" "));
                                cell.setBackgroundColor(Color.black);
                                cell.setFixedHeight(0.5f);
                                cell.setBorder(Rectangle.NO_BORDER);
                                banner.addCell(cell);

                                document.add(banner);
                            }
                            // Hourly data: the same seven-column shape with the hourly peak
                            // header.
                            if(datapoints.equalsIgnoreCase("hourly")){
                                banner = new PdfPTable(1);
                                cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                                cell.setBorder(Rectangle.NO_BORDER);
                                banner.addCell(cell);
                                document.add(banner);
                                banner = new PdfPTable(2);
                                banner.setWidths(tokenizeInt(cellWidth));
                                temptable =new PdfPTable(7);
                                cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);

                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                                cell.setBackgroundColor(cellBackColor);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);

                                temptable.addCell(cell);
                                cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxOneMinute"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                // Only this label differs from the 10-minute block. The cell order
                                // is unchanged.
                                cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxHourly"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));
                                cell.setBackgroundColor(cellBackColor);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);
                                cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);

                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                String val = (String)hashtable.get("TrafficINTotal");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);

                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficINPeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                // Incoming hourly table peak.
                                val = (String)hashtable.get("TrafficINTablePeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);
                                val = (String)hashtable.get("TrafficINAvg");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(in95th,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);

                                temptable.addCell(cell);


                                cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                val = (String)hashtable.get("TrafficOUTTotal");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficOUTPeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                // Outgoing hourly table peak.
                                val = (String)hashtable.get("TrafficOUTTablePeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficOUTAvg");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(out95th,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                // The statistics are wrapped and the chart added, as in the other
                                // seven-column custom blocks.
                                cell = new PdfPCell(temptable);
                                cell.setBorder(Rectangle.NO_BORDER);
                                cell.setBorderWidth(0);
                                cell.setFixedHeight(65);
                                banner.addCell(cell);
                                String filename = "";
                                String imgName = (String) hashtable.get("fileLoc");
                                File file = new File(System.getProperty("java.io.tmpdir"), imgName);
                                filename = file.getAbsolutePath();
                                Image img1 = Image.getInstance(filename);
                                img1.scalePercent(90f);
                                cell = new PdfPCell(img1, true);
                                cell.setFixedHeight(60);
                                cell.setBorder(Rectangle.NO_BORDER);
                                cell.setBorderWidth(0);
                                banner.addCell(cell);
                                document.add(banner);

                                // Utilization line and rule for the hourly section.
                                writeSpeed(document,hashtable);
                                banner = new PdfPTable(1);
                                cell = new PdfPCell(new Phrase(" "));
                                cell.setBackgroundColor(Color.black);
                                cell.setFixedHeight(0.5f);
                                cell.setBorder(Rectangle.NO_BORDER);
                                banner.addCell(cell);
                                document.add(banner);

                            }
                            // Six-hour data, with the pdf.MaxSixHour peak header.
                            if(datapoints.equalsIgnoreCase("6hour")){
                                banner = new PdfPTable(1);
                                cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                                cell.setBorder(Rectangle.NO_BORDER);
                                banner.addCell(cell);
                                document.add(banner);
                                banner = new PdfPTable(2);
                                banner.setWidths(tokenizeInt(cellWidth));
                                temptable =new PdfPTable(7);
                                cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);


                                cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                                cell.setBackgroundColor(cellBackColor);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);
                                cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxOneMinute"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                // The six-hour peak header. The values come from the TablePeak
                                // keys.
                                cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxSixHour"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));
                                cell.setBackgroundColor(cellBackColor);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);
                                cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                String val = (String)hashtable.get("TrafficINTotal");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficINPeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                // Incoming six-hour table peak.
                                val = (String)hashtable.get("TrafficINTablePeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficINAvg");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);



                                cell = new PdfPCell(new Phrase(in95th,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                val = (String)hashtable.get("TrafficOUTTotal");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficOUTPeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                // Outgoing six-hour table peak.
                                val = (String)hashtable.get("TrafficOUTTablePeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficOUTAvg");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(out95th,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                // Borderless 65-point wrapper for the six-hour statistics.
                                cell = new PdfPCell(temptable);
                                cell.setBorder(Rectangle.NO_BORDER);
                                cell.setBorderWidth(0);
                                cell.setFixedHeight(65);
                                banner.addCell(cell);
                                String filename = "";
                                String imgName = (String) hashtable.get("fileLoc");
                                File file = new File(System.getProperty("java.io.tmpdir"), imgName);
                                filename = file.getAbsolutePath();
                                Image img1 = Image.getInstance(filename);
                                img1.scalePercent(90f);

                                cell = new PdfPCell(img1, true);
                                cell.setFixedHeight(60);
                                cell.setBorder(Rectangle.NO_BORDER);
                                cell.setBorderWidth(0);
                                banner.addCell(cell);
                                document.add(banner);

                                // Utilization line and rule for the six-hour section.
                                writeSpeed(document,hashtable);
                                banner = new PdfPTable(1);
                                cell = new PdfPCell(new Phrase(" "));
                                cell.setBackgroundColor(Color.black);
                                cell.setFixedHeight(0.5f);
                                cell.setBorder(Rectangle.NO_BORDER);
                                banner.addCell(cell);
                                document.add(banner);

                            }
                            // Daily resolution, stored as 24hour, with the pdf.MaxTwentyFourHour
                            // peak header.
                            if(datapoints.equalsIgnoreCase("24hour")){
                                banner = new PdfPTable(1);
                                cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                                cell.setBorder(Rectangle.NO_BORDER);
                                banner.addCell(cell);
                                document.add(banner);
                                banner = new PdfPTable(2);
                                banner.setWidths(tokenizeInt(cellWidth));
                                temptable =new PdfPTable(7);
                                cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                                cell.setBackgroundColor(cellBackColor);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);
                                cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxOneMinute"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxTwentyFourHour"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));
                                cell.setBackgroundColor(cellBackColor);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);
                                // In this block alone the IN label uses the bold 8-point font, so
                                // it prints larger than the OUT label below it.
                                cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont4));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                String val = (String)hashtable.get("TrafficINTotal");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficINPeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                // Incoming 24-hour table peak.
                                val = (String)hashtable.get("TrafficINTablePeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficINAvg");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);



                                cell = new PdfPCell(new Phrase(in95th,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                val = (String)hashtable.get("TrafficOUTTotal");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficOUTPeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                // Outgoing 24-hour table peak.
                                val = (String)hashtable.get("TrafficOUTTablePeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficOUTAvg");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(out95th,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                // Borderless 65-point wrapper for the 24-hour statistics.
                                cell = new PdfPCell(temptable);
                                cell.setBorder(Rectangle.NO_BORDER);
                                cell.setBorderWidth(0);
                                cell.setFixedHeight(65);
                                banner.addCell(cell);
                                String filename = "";
                                String imgName = (String) hashtable.get("fileLoc");
                                File file = new File(System.getProperty("java.io.tmpdir"), imgName);
                                filename = file.getAbsolutePath();
                                Image img1 = Image.getInstance(filename);
                                img1.scalePercent(90f);
                                cell = new PdfPCell(img1, true);
                                cell.setFixedHeight(60);
                                cell.setBorder(Rectangle.NO_BORDER);
                                cell.setBorderWidth(0);
                                banner.addCell(cell);
                                document.add(banner);

                                // Utilization line and rule for the 24-hour section.
                                writeSpeed(document,hashtable);
                                banner = new PdfPTable(1);
                                cell = new PdfPCell(new Phrase(" "));
                                cell.setBackgroundColor(Color.black);
                                cell.setFixedHeight(0.5f);
                                cell.setBorder(Rectangle.NO_BORDER);
                                banner.addCell(cell);
                                document.add(banner);}
                            // Weekly resolution in the custom loop: seven columns, with a grey,
                            // bordered wrapper.
                            if(datapoints.equalsIgnoreCase("weekly")){
                                banner = new PdfPTable(1);
                                cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                                cell.setBorder(Rectangle.NO_BORDER);
                                banner.addCell(cell);
                                document.add(banner);
                                banner = new PdfPTable(2);
                                banner.setWidths(tokenizeInt(cellWidth));
                                temptable =new PdfPTable(7);
                                cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                                cell.setBackgroundColor(cellBackColor);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);

                                temptable.addCell(cell);
                                cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxOneMinute"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                // The weekly peak header. The values come from the TablePeak keys.
                                cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxWeekly"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));
                                cell.setBackgroundColor(cellBackColor);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);
                                cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                String val = (String)hashtable.get("TrafficINTotal");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficINPeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                // Incoming weekly table peak.
                                val = (String)hashtable.get("TrafficINTablePeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficINAvg");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);




                                cell = new PdfPCell(new Phrase(in95th,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);
                                temptable.addCell(cell);


                                val = (String)hashtable.get("TrafficOUTTotal");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficOUTPeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                // Outgoing weekly table peak.
                                val = (String)hashtable.get("TrafficOUTTablePeak");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                val = (String)hashtable.get("TrafficOUTAvg");
                                cell = new PdfPCell(new Phrase(val,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(18f);

                                temptable.addCell(cell);

                                cell = new PdfPCell(new Phrase(out95th,headerFont3));
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setBackgroundColor(cellValBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(20f);
                                temptable.addCell(cell);

                                // This wrapper keeps its border and takes the grey header
                                // background, which frames the weekly statistics in grey.
                                cell = new PdfPCell(temptable);
                                cell.setBackgroundColor(cellBackColor);
                                cell.setBorderColor(Color.white);
                                cell.setFixedHeight(65);
                                banner.addCell(cell);
                                String filename = "";
                                String imgName = (String) hashtable.get("fileLoc");
                                File file = new File(System.getProperty("java.io.tmpdir"), imgName);
                                filename = file.getAbsolutePath();
                                Image img1 = Image.getInstance(filename);
                                img1.scalePercent(90f);
                                cell = new PdfPCell(img1, true);
                                cell.setFixedHeight(60);
                                cell.setBorder(Rectangle.NO_BORDER);
                                cell.setBorderWidth(0);
                                banner.addCell(cell);
                                document.add(banner);

                                writeSpeed(document,hashtable);
                                banner = new PdfPTable(1);
                                cell = new PdfPCell(new Phrase(" "));
                                cell.setBackgroundColor(Color.black);
                                cell.setFixedHeight(0.5f);
                                // The rule cell keeps only its top edge as a border, in addition
                                // to the black fill.
                                cell.setBorder(Rectangle.TOP);
                                banner.addCell(cell);
                                document.add(banner);  }
                        }
                    }}else{
                    // Monthly, quarterly and weekly periods
                    ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
                    // Loop for Monthly, Quarterly, weekly, PrevWeek and PrevMonth. Each
                    // interface's datapoints value again picks the layout.
                    for(int i =0;i < interfaceVector.size();i++){
                        interfaceidstr = (String)interfaceVector.get(i);
                        // A missing entry for the key throws at the next line and ends the report
                        // after the sections already added.
                        Hashtable hashtable = (Hashtable)sessionHash.get(interfaceidstr);
                        // Required. A null value throws at the first layout test.
                        String datapoints = (String)hashtable.get("datapoints");
                        String interfacename = (String) hashtable.get("displayname");
                        double in95Val = 0.0D;
                        double out95Val = 0.0D;
                        // Optional 95th values. Zero or missing leaves a dash.
                        if(hashtable.get("95thIN") != null){
                            in95Val = ((Double)hashtable.get("95thIN")).doubleValue();
                        }

                        if(hashtable.get("95thOUT") != null){
                            out95Val = ((Double)hashtable.get("95thOUT")).doubleValue();
                        }

                        // Required deviations, read into the variables shared across the loop.
                        sDeviationIn = ((Double)hashtable.get("TrafficINstandrdDeviation")).doubleValue();
                        sDeviationOut = ((Double)hashtable.get("TrafficOUTstandrdDeviation")).doubleValue();

                        long tabDivValue = ((Long)hashtable.get("tableDivValue")).longValue();
                        // Same divisor for the outgoing and deviation values.
                        long tabDivValueOut = tabDivValue;

                        double oneMinDiv = GenerateQuery.getInstance().oneMinDiv;
                        String in95th = "-";
                        String out95th = "-";
                        String graphOption = (String)hashtable.get("graphOption");
                        // Speed, volume, percentage and packets are formatted exactly as in the
                        // custom loop.
                        if(graphOption.equalsIgnoreCase("speed")){
                            if(in95Val != 0.0D){
                                in95th = reportDetailsU.getKiloMegaBytesPS((in95Val*oneMinDiv)/tabDivValue);
                            }
                            if(out95Val != 0.0D){
                                out95th = reportDetailsU.getKiloMegaBytesPS((out95Val*oneMinDiv)/tabDivValue);
                            }
                            sDeviationIn1 = reportDetailsU.getKiloMegaBytesPS((sDeviationIn*oneMinDiv)/tabDivValue);
                            sDeviationOut1 = reportDetailsU.getKiloMegaBytesPS((sDeviationOut*oneMinDiv)/tabDivValue);
                        }else if(graphOption.equalsIgnoreCase("volume")){
                            if(in95Val != 0.0D){
                                in95th = reportDetailsU.getKiloMegaBytes(in95Val);
                            }
                            if(out95Val != 0.0D){
                                out95th = reportDetailsU.getKiloMegaBytes(out95Val);
                            }
                            sDeviationIn1 = reportDetailsU.getKiloMegaBytes(sDeviationIn);
                            sDeviationOut1 = reportDetailsU.getKiloMegaBytes(sDeviationOut);
                        }else if(graphOption.equalsIgnoreCase("percentage")){
                            if(in95Val != 0.0D){
                                in95th = twoDigit.format((in95Val*oneMinDiv)/tabDivValue);
                                in95th = in95th+"%";
                            }
                            if(out95Val != 0.0D){
                                out95th = twoDigit.format((out95Val*oneMinDiv)/tabDivValueOut);
                                out95th = out95th+"%";
                            }
                            sDeviationIn1 = twoDigit.format((sDeviationIn*oneMinDiv)/tabDivValueOut);
                            sDeviationOut1 = twoDigit.format((sDeviationOut*oneMinDiv)/tabDivValueOut);
                        }else if(graphOption.equalsIgnoreCase("packets")){
                            sDeviationIn1 = Integer.toString((int)sDeviationIn);
                            sDeviationOut1 = Integer.toString((int)sDeviationOut);
                        }

                        // Only 1Min takes the six-column layout here. 5Min and 15Min match no
                        // block in this loop, so those interfaces get no section at all.
                        if(datapoints.equalsIgnoreCase("1Min")){
                            banner = new PdfPTable(1);
                            cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                            cell.setBorder(Rectangle.NO_BORDER);
                            banner.addCell(cell);
                            // This branch widens every band to 90 percent to match the header
                            // bands.
                            banner.setWidthPercentage(90);
                            document.add(banner);
                            banner = new PdfPTable(2);
                            // Two width tokens for the two section columns.
                            banner.setWidths(tokenizeInt(cellWidth));
                            // Six columns and 18 cells, in header, IN and OUT order.
                            PdfPTable temptable =new PdfPTable(6);
                            cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);


                            cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            // Here the Total header is 18 points, and the 95th header below is
                            // also 18, so the header row is 18 points high.
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("Max"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));
                            cell.setBackgroundColor(cellBackColor);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);
                            cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            // The 20-point incoming total sets the height of the IN row.
                            String val = (String)hashtable.get("TrafficINTotal");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficINPeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficINAvg");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            // The 95th percentile text or a dash, 20 points high.
                            cell = new PdfPCell(new Phrase(in95th,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);

                            temptable.addCell(cell);



                            // The OUT row follows the same cell order as the IN row.
                            cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            val = (String)hashtable.get("TrafficOUTTotal");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficOUTPeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficOUTAvg");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(out95th,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            // Wrapper 65 points high, with no border.
                            cell = new PdfPCell(temptable);
                            cell.setBorder(Rectangle.NO_BORDER);
                            cell.setBorderWidth(0);
                            cell.setFixedHeight(65);
                            banner.addCell(cell);
                            String filename = "";
                            String imgName = (String) hashtable.get("fileLoc");
                            File file = new File(System.getProperty("java.io.tmpdir"), imgName);
                            filename = file.getAbsolutePath();
                            Image img1 = Image.getInstance(filename);
                            img1.scalePercent(90f);
                            cell = new PdfPCell(img1, true);
                            // The chart cell matches the 65-point wrapper in this six-column
                            // block.
                            cell.setFixedHeight( 65);
                            cell.setBorder(Rectangle.NO_BORDER);
                            cell.setBorderWidth(0);


                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            // The section is committed, then followed by the utilization line and
                            // a 90 percent rule.
                            document.add(banner);
                            writeSpeed(document,hashtable);
                            banner = new PdfPTable(1);
                            cell = new PdfPCell(new Phrase(" "));
                            cell.setBackgroundColor(Color.black);
                            cell.setFixedHeight(0.5f);
                            cell.setBorder(Rectangle.NO_BORDER);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);


                        }
                        // A placeholder that each matching seven-column block below replaces.
                        PdfPTable temptable =new PdfPTable(4);
                        // 10-minute data in the monthly loop, with seven columns.
                        if(datapoints.equalsIgnoreCase("10Min")){
                            banner = new PdfPTable(1);
                            cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                            cell.setBorder(Rectangle.NO_BORDER);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);
                            banner = new PdfPTable(2);
                            banner.setWidths(tokenizeInt(cellWidth));
                            temptable =new PdfPTable(7);
                            cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                            cell.setBackgroundColor(cellBackColor);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);
                            cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxOneMinute"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            // The ten-minute peak header. The values come from the TablePeak keys.
                            cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxTenMin"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));
                            cell.setBackgroundColor(cellBackColor);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);
                            cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);

                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            String val = (String)hashtable.get("TrafficINTotal");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficINPeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            // Incoming ten-minute table peak.
                            val = (String)hashtable.get("TrafficINTablePeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficINAvg");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(in95th,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);

                            temptable.addCell(cell);


                            cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            val = (String)hashtable.get("TrafficOUTTotal");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficOUTPeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            // Outgoing ten-minute table peak.
                            val = (String)hashtable.get("TrafficOUTTablePeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficOUTAvg");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(out95th,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            // Borderless 65-point wrapper. The chart is 60 points.
                            cell = new PdfPCell(temptable);
                            cell.setBorder(Rectangle.NO_BORDER);
                            cell.setBorderWidth(0);
                            cell.setFixedHeight(65);
                            banner.addCell(cell);
                            String filename = "";
                            String imgName = (String) hashtable.get("fileLoc");
                            File file = new File(System.getProperty("java.io.tmpdir"), imgName);
                            filename = file.getAbsolutePath();
                            Image img1 = Image.getInstance(filename);
                            img1.scalePercent(90f);

                            cell = new PdfPCell(img1, true);
                            cell.setFixedHeight(60);
                            cell.setBorder(Rectangle.NO_BORDER);
                            cell.setBorderWidth(0);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);
                            // Utilization line and 90 percent rule for this section.
                            writeSpeed(document,hashtable);
                            banner = new PdfPTable(1);
                            cell = new PdfPCell(new Phrase(" "));
                            cell.setBackgroundColor(Color.black);
                            cell.setFixedHeight(0.5f);
                            cell.setBorder(Rectangle.NO_BORDER);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);
                        }
                        // Hourly data in the monthly loop, with seven columns and the hourly peak
                        // header.
                        if(datapoints.equalsIgnoreCase("hourly")){
                            banner = new PdfPTable(1);
                            cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                            cell.setBorder(Rectangle.NO_BORDER);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);
                            banner = new PdfPTable(2);
                            banner.setWidths(tokenizeInt(cellWidth));
                            temptable =new PdfPTable(7);
                            cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                            cell.setBackgroundColor(cellBackColor);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBorderColor(Color.white);
                            // The Total header here is 18 points. The row height still depends on
                            // the other cells of the row.
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);
                            cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxOneMinute"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            // The hourly peak header. The values come from the TablePeak keys.
                            cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxHourly"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));

                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);
                            cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);

                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);


                            String val = (String)hashtable.get("TrafficINTotal");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficINPeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            // Incoming hourly table peak.
                            val = (String)hashtable.get("TrafficINTablePeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);
                            val = (String)hashtable.get("TrafficINAvg");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(in95th,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);

                            temptable.addCell(cell);


                            cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            val = (String)hashtable.get("TrafficOUTTotal");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficOUTPeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            // Outgoing hourly table peak.
                            val = (String)hashtable.get("TrafficOUTTablePeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficOUTAvg");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(out95th,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            // Borderless 65-point wrapper.
                            cell = new PdfPCell(temptable);
                            cell.setBorder(Rectangle.NO_BORDER);
                            cell.setBorderWidth(0);
                            cell.setFixedHeight(65);
                            banner.addCell(cell);
                            String filename = "";
                            String imgName = (String) hashtable.get("fileLoc");
                            File file = new File(System.getProperty("java.io.tmpdir"), imgName);
                            filename = file.getAbsolutePath();
                            Image img1 = Image.getInstance(filename);
                            img1.scalePercent(90f);
                            cell = new PdfPCell(img1, true);
                            cell.setFixedHeight(60);
                            cell.setBorder(Rectangle.NO_BORDER);
                            cell.setBorderWidth(0);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);
                            // Utilization line and rule.
                            writeSpeed(document,hashtable);
                            banner = new PdfPTable(1);
                            cell = new PdfPCell(new Phrase(" "));
                            cell.setBackgroundColor(Color.black);
                            cell.setFixedHeight(0.5f);
                            cell.setBorder(Rectangle.NO_BORDER);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);

                        }
                        // Six-hour data in the monthly loop.
                        if(datapoints.equalsIgnoreCase("6hour")){
                            banner = new PdfPTable(1);
                            cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                            cell.setBorder(Rectangle.NO_BORDER);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);
                            banner = new PdfPTable(2);
                            banner.setWidths(tokenizeInt(cellWidth));
                            temptable =new PdfPTable(7);
                            cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);


                            cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                            cell.setBackgroundColor(cellBackColor);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);
                            cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxOneMinute"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            // The six-hour peak header.
                            cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxSixHour"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));
                            cell.setBackgroundColor(cellBackColor);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);
                            cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            String val = (String)hashtable.get("TrafficINTotal");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficINPeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            // Incoming six-hour table peak.
                            val = (String)hashtable.get("TrafficINTablePeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficINAvg");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);



                            cell = new PdfPCell(new Phrase(in95th,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            val = (String)hashtable.get("TrafficOUTTotal");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficOUTPeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            // Outgoing six-hour table peak.
                            val = (String)hashtable.get("TrafficOUTTablePeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficOUTAvg");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(out95th,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            // Borderless 65-point wrapper.
                            cell = new PdfPCell(temptable);
                            cell.setBorder(Rectangle.NO_BORDER);
                            cell.setBorderWidth(0);
                            cell.setFixedHeight(65);
                            banner.addCell(cell);
                            String filename = "";
                            String imgName = (String) hashtable.get("fileLoc");
                            File file = new File(System.getProperty("java.io.tmpdir"), imgName);
                            filename = file.getAbsolutePath();
                            Image img1 = Image.getInstance(filename);
                            img1.scalePercent(90f);

                            cell = new PdfPCell(img1, true);
                            cell.setFixedHeight(60);
                            cell.setBorder(Rectangle.NO_BORDER);
                            cell.setBorderWidth(0);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);

                            // Utilization line and rule.
                            writeSpeed(document,hashtable);
                            banner = new PdfPTable(1);
                            cell = new PdfPCell(new Phrase(" "));
                            cell.setBackgroundColor(Color.black);
                            cell.setFixedHeight(0.5f);
                            cell.setBorder(Rectangle.NO_BORDER);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);

                        }
                        // 24-hour data in the monthly loop.
                        if(datapoints.equalsIgnoreCase("24hour")){
                            banner = new PdfPTable(1);
                            cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                            cell.setBorder(Rectangle.NO_BORDER);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);
                            banner = new PdfPTable(2);
                            banner.setWidths(tokenizeInt(cellWidth));
                            temptable =new PdfPTable(7);
                            cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);


                            cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                            cell.setBackgroundColor(cellBackColor);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);
                            cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxOneMinute"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            // The 24-hour peak header.
                            cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxTwentyFourHour"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));
                            cell.setBackgroundColor(cellBackColor);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);
                            cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            String val = (String)hashtable.get("TrafficINTotal");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficINPeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            // Incoming 24-hour table peak.
                            val = (String)hashtable.get("TrafficINTablePeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficINAvg");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);



                            cell = new PdfPCell(new Phrase(in95th,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            val = (String)hashtable.get("TrafficOUTTotal");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficOUTPeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            // Outgoing 24-hour table peak.
                            val = (String)hashtable.get("TrafficOUTTablePeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficOUTAvg");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(out95th,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            // Borderless 65-point wrapper.
                            cell = new PdfPCell(temptable);
                            cell.setBorder(Rectangle.NO_BORDER);
                            cell.setBorderWidth(0);
                            cell.setFixedHeight(65);
                            banner.addCell(cell);
                            String filename = "";
                            String imgName = (String) hashtable.get("fileLoc");
                            File file = new File(System.getProperty("java.io.tmpdir"), imgName);
                            filename = file.getAbsolutePath();
                            Image img1 = Image.getInstance(filename);
                            img1.scalePercent(90f);
                            cell = new PdfPCell(img1, true);
                            cell.setFixedHeight(60);
                            cell.setBorder(Rectangle.NO_BORDER);
                            cell.setBorderWidth(0);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);
                            // Utilization line and rule.
                            writeSpeed(document,hashtable);
                            banner = new PdfPTable(1);
                            cell = new PdfPCell(new Phrase(" "));
                            cell.setBackgroundColor(Color.black);
                            cell.setFixedHeight(0.5f);
                            cell.setBorder(Rectangle.NO_BORDER);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);}
                        // Weekly data in the monthly loop, with a grey, bordered wrapper like the
                        // custom weekly block.
                        if(datapoints.equalsIgnoreCase("weekly")){
                            banner = new PdfPTable(1);
                            cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                            cell.setBorder(Rectangle.NO_BORDER);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);
                            banner = new PdfPTable(2);
                            banner.setWidths(tokenizeInt(cellWidth));
                            temptable =new PdfPTable(7);
                            cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                            cell.setBackgroundColor(cellBackColor);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);

                            temptable.addCell(cell);
                            cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxOneMinute"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            // The weekly peak header.
                            cell = new PdfPCell(new Phrase(bundle.getString("pdf.MaxWeekly"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);
                            cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));
                            cell.setBackgroundColor(cellBackColor);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);
                            cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            String val = (String)hashtable.get("TrafficINTotal");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficINPeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            // Incoming weekly table peak.
                            val = (String)hashtable.get("TrafficINTablePeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficINAvg");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);




                            cell = new PdfPCell(new Phrase(in95th,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);
                            temptable.addCell(cell);


                            val = (String)hashtable.get("TrafficOUTTotal");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficOUTPeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            // Outgoing weekly table peak.
                            val = (String)hashtable.get("TrafficOUTTablePeak");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            val = (String)hashtable.get("TrafficOUTAvg");
                            cell = new PdfPCell(new Phrase(val,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(18f);

                            temptable.addCell(cell);

                            cell = new PdfPCell(new Phrase(out95th,headerFont3));
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setBackgroundColor(cellValBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(20f);
                            temptable.addCell(cell);

                            // The bordered grey wrapper makes the weekly statistics show a grey
                            // frame.
                            cell = new PdfPCell(temptable);
                            cell.setBackgroundColor(cellBackColor);
                            cell.setBorderColor(Color.white);
                            cell.setFixedHeight(65);
                            banner.addCell(cell);
                            String filename = "";
                            String imgName = (String) hashtable.get("fileLoc");
                            File file = new File(System.getProperty("java.io.tmpdir"), imgName);
                            filename = file.getAbsolutePath();
                            Image img1 = Image.getInstance(filename);
                            img1.scalePercent(90f);
                            cell = new PdfPCell(img1, true);
                            cell.setFixedHeight(60);
                            cell.setBorder(Rectangle.NO_BORDER);
                            cell.setBorderWidth(0);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);
                            // Utilization line and rule.
                            writeSpeed(document,hashtable);
                            banner = new PdfPTable(1);
                            cell = new PdfPCell(new Phrase(" "));
                            cell.setBackgroundColor(Color.black);
                            cell.setFixedHeight(0.5f);
                            cell.setBorder(Rectangle.NO_BORDER);
                            banner.addCell(cell);
                            banner.setWidthPercentage(90);
                            document.add(banner);  }
                    }
                }
            }else{
                // Short periods (hourly up to yesterday): one fixed table layout per interface
                for(int i =0;i < interfaceVector.size();i++){
                    interfaceidstr = (String)interfaceVector.get(i);
                    // A missing entry throws at the next read and ends the report after the
                    // sections already added.
                    Hashtable hashtable = (Hashtable)sessionHash.get(interfaceidstr);
                    String interfacename = (String) hashtable.get("displayname");
                    // A new formatting helper for each interface in this loop.
                    ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
                    // Read here, but this loop always uses the six-column layout whatever the
                    // resolution.
                    String datapoints = (String)hashtable.get("datapoints");
                    double in95Val = 0.0D;
                    double out95Val = 0.0D;
                    // Optional 95th values. Zero or missing leaves a dash.
                    if(hashtable.get("95thIN") != null){
                        in95Val = ((Double)hashtable.get("95thIN")).doubleValue();
                    }

                    if(hashtable.get("95thOUT") != null){
                        out95Val = ((Double)hashtable.get("95thOUT")).doubleValue();
                    }

                    // Required deviations.
                    sDeviationIn = ((Double)hashtable.get("TrafficINstandrdDeviation")).doubleValue();
                    sDeviationOut = ((Double)hashtable.get("TrafficOUTstandrdDeviation")).doubleValue();

                    long tabDivValue = ((Long)hashtable.get("tableDivValue")).longValue();
                    // Same divisor for the outgoing and deviation values.
                    long tabDivValueOut = tabDivValue;

                    double oneMinDiv = GenerateQuery.getInstance().oneMinDiv;
                    String in95th = "-";
                    String out95th = "-";
                    String graphOption = (String)hashtable.get("graphOption");
                    // Formatting by graph option, the same as the other loops.
                    if(graphOption.equalsIgnoreCase("speed")){
                        if(in95Val != 0.0D){
                            in95th = reportDetailsU.getKiloMegaBytesPS((in95Val*oneMinDiv)/tabDivValue);
                        }
                        if(out95Val != 0.0D){
                            out95th = reportDetailsU.getKiloMegaBytesPS((out95Val*oneMinDiv)/tabDivValue);
                        }
                        sDeviationIn1 = reportDetailsU.getKiloMegaBytesPS((sDeviationIn*oneMinDiv)/tabDivValue);
                        sDeviationOut1 = reportDetailsU.getKiloMegaBytesPS((sDeviationOut*oneMinDiv)/tabDivValue);
                    }else if(graphOption.equalsIgnoreCase("volume")){
                        if(in95Val != 0.0D){
                            in95th = reportDetailsU.getKiloMegaBytes(in95Val);
                        }
                        if(out95Val != 0.0D){
                            out95th = reportDetailsU.getKiloMegaBytes(out95Val);
                        }
                        sDeviationIn1 = reportDetailsU.getKiloMegaBytes(sDeviationIn);
                        sDeviationOut1 = reportDetailsU.getKiloMegaBytes(sDeviationOut);
                    }else if(graphOption.equalsIgnoreCase("percentage")){
                        if(in95Val != 0.0D){
                            in95th = twoDigit.format((in95Val*oneMinDiv)/tabDivValue);
                            in95th = in95th+"%";
                        }
                        if(out95Val != 0.0D){
                            out95th = twoDigit.format((out95Val*oneMinDiv)/tabDivValueOut);
                            out95th = out95th+"%";
                        }
                        sDeviationIn1 = twoDigit.format((sDeviationIn*oneMinDiv)/tabDivValueOut);
                        sDeviationOut1 = twoDigit.format((sDeviationOut*oneMinDiv)/tabDivValueOut);
                    }else if(graphOption.equalsIgnoreCase("packets")){
                        sDeviationIn1 = Integer.toString((int)sDeviationIn);
                        sDeviationOut1 = Integer.toString((int)sDeviationOut);
                    }

                    // Name band at 90 percent, matching the header bands.
                    banner = new PdfPTable(1);
                    cell = new PdfPCell(new Phrase(interfacename,headerFont4));
                    cell.setBorder(Rectangle.NO_BORDER);
                    banner.addCell(cell);
                    banner.setWidthPercentage(90);
                    document.add(banner);
                    banner = new PdfPTable(2);
                    // Two width tokens for the two section columns.
                    banner.setWidths(tokenizeInt(cellWidth));
                    // Six columns. In this layout every header and IN cell is 20 points, so the
                    // first two rows are each 20 points.
                    PdfPTable temptable =new PdfPTable(6);
                    cell= new PdfPCell(new Phrase(bundle.getString("Traffic"),headerFont3));
                    cell.setBackgroundColor(cellBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    cell = new PdfPCell(new Phrase(bundle.getString("Total"),headerFont3));
                    cell.setBackgroundColor(cellBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    cell = new PdfPCell(new Phrase(bundle.getString("Max"),headerFont3));
                    cell.setBackgroundColor(cellBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    cell = new PdfPCell(new Phrase(bundle.getString("Avg"),headerFont3));
                    cell.setBackgroundColor(cellBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    cell = new PdfPCell(new Phrase(bundle.getString("traffic.StandardDeviation1"),headerFont3));
                    cell.setBackgroundColor(cellBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    cell = new PdfPCell(new Phrase(bundle.getString("95thPer"),headerFont3));
                    cell.setBackgroundColor(cellBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    cell= new PdfPCell(new Phrase(bundle.getString("IN"),headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    String val = (String)hashtable.get("TrafficINTotal");
                    cell = new PdfPCell(new Phrase(val,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    val = (String)hashtable.get("TrafficINPeak");
                    cell = new PdfPCell(new Phrase(val,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    val = (String)hashtable.get("TrafficINAvg");
                    cell = new PdfPCell(new Phrase(val,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    cell = new PdfPCell(new Phrase(sDeviationIn1,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    cell = new PdfPCell(new Phrase(in95th,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    cell= new PdfPCell(new Phrase(bundle.getString("OUT"),headerFont3));
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderColor(Color.white);
                    // The OUT row cells are 18 points, but the 20-point 95th cell at its end makes
                    // the row 20 points.
                    cell.setFixedHeight(18f);
                    temptable.addCell(cell);

                    val = (String)hashtable.get("TrafficOUTTotal");
                    cell = new PdfPCell(new Phrase(val,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18f);
                    temptable.addCell(cell);

                    val = (String)hashtable.get("TrafficOUTPeak");
                    cell = new PdfPCell(new Phrase(val,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18f);
                    temptable.addCell(cell);

                    val = (String)hashtable.get("TrafficOUTAvg");
                    cell = new PdfPCell(new Phrase(val,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18f);
                    temptable.addCell(cell);

                    cell = new PdfPCell(new Phrase(sDeviationOut1,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(18f);
                    temptable.addCell(cell);

                    cell = new PdfPCell(new Phrase(out95th,headerFont3));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(cellValBackColor);
                    cell.setBorderColor(Color.white);
                    cell.setFixedHeight(20f);
                    temptable.addCell(cell);

                    // This wrapper has no fixed height, so it grows to fit the three nested rows.
                    cell = new PdfPCell(temptable);
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setBorderWidth(0);
                    banner.addCell(cell);
                    String filename = "";
                    // The chart must already exist in the temp directory. Otherwise the report
                    // stops here.
                    String imgName = (String) hashtable.get("fileLoc");
                    File file = new File(System.getProperty("java.io.tmpdir"), imgName);
                    filename = file.getAbsolutePath();
                    Image img1 = Image.getInstance(filename);
                    // Scaled to 85 percent, not 90, although fit mode still sizes it to the cell.
                    img1.scalePercent(85f);
                    cell = new PdfPCell(img1, true);
                    // The chart cell is held to 65 points.
                    cell.setFixedHeight(65);
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setBorderWidth(0);
                    banner.addCell(cell);
                    banner.setWidthPercentage(90);
                    document.add(banner);
                    // Utilization line and rule close each short-period section.
                    writeSpeed(document,hashtable);
                    banner = new PdfPTable(1);
                    cell = new PdfPCell(new Phrase(" "));
                    cell.setBackgroundColor(Color.black);
                    cell.setFixedHeight(0.5f);
                    cell.setBorder(Rectangle.NO_BORDER);
                    banner.addCell(cell);
                    banner.setWidthPercentage(90);
                    document.add(banner);
                }
            }
            // A normal close writes the PDF trailer. The finally then sees the document closed and
            // skips the second close.
            document.close();
        } catch (Exception e) {
            // The stack trace comes first, then the cause and the message, each after a fixed
            // marker prefix.
            e.printStackTrace();
            System.out.println("acmesoft" + e.getCause());
            System.out.println("acmesoft" + e.getMessage());
        } finally {
            // Closing here after a failure keeps the pages added before the exception, so a
            // partial file stays on disk.
            if (document != null && document.isOpen()) {
                try { document.close(); } catch (Exception ce) { }
            }
            // A second close of the file stream has no effect, as the Closeable contract allows.
            // If the document was never opened, this is the only close.
            if (fos != null) {
                try { fos.close(); } catch (Exception ce) { }
            }
        }

    }


}
