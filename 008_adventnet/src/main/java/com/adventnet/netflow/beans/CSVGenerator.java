/*
 * Writes report exports as UTF-8 text files from values that the reporting pages leave in a
 * Hashtable; data rows are comma-separated, while header, summary and breakdown sections mostly
 * use tabs. Each public generateCSV overload resolves that Hashtable, either from the HTTP session
 * or as an argument, and opens the file. It then writes one header block, chosen by the "app",
 * "isReportFilter" and "type" entries, followed by a body chosen by "type" and "showApp". Some
 * header writers rebuild the shared "csvDataVect" entry from per-timestamp traffic maps, so the
 * header must be written before the row loop that reads it. Labels come from one static resource
 * bundle, and most writers catch and print their own exceptions, so a failure usually leaves a
 * shorter file rather than an error for the caller.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.ipgroup.IPGroupBean;
import com.adventnet.netflow.utils.CustomBean;
import com.adventnet.netflow.utils.NetFlowDOBean;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class CSVGenerator {

    /**
     * The locale string is read once, when the class is initialized. Changing
     * NetFlowUtil.Localevalue later does not affect locale or bundle, which keep the language that
     * was current at first use.
     */
    private static String locale1 = NetFlowUtil.Localevalue;
    private static Locale locale = new Locale(locale1);
    /**
     * Every label, heading and "Nodata" text written here comes from this one bundle. If the base
     * bundle cannot be found, getBundle throws MissingResourceException during static
     * initialization, which makes the first use of the class fail with
     * ExceptionInInitializerError.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", locale);

    /**
     * Session-backed entry point. When capacityPlanning is true it uses the "sessHashCPReport"
     * attribute, otherwise "sessHash1", and then delegates to the two-argument writer, which picks
     * the header and body.
     */
    public static void generateCSV(String csvFile,HttpSession session, boolean capacityPlanning)throws Exception{
        
	// Replaced by the session's own Hashtable when a session exists. Putting "TimeZone" into it
	// therefore changes the object that later requests in the same session will read.
	Hashtable sessionHash=new Hashtable();
	if(session != null){
            if(capacityPlanning){
               sessionHash=(Hashtable)session.getAttribute("sessHashCPReport"); 
            } else {
               sessionHash=(Hashtable)session.getAttribute("sessHash1"); 
            }
            // Hashtable rejects null keys and null values. A missing "userTimeZone" attribute, or
            // a missing report hash, therefore throws NullPointerException out of this method
            // before any file is opened.
            String tZone = (String)session.getAttribute("userTimeZone");
            sessionHash.put("TimeZone",tZone); 
	}
        
        // With no session, the empty table reaches the writer, which then finds no header values
        // and no rows. Exceptions raised while writing are printed and swallowed here, so the
        // caller only sees failures from reading the session.
        try{
            generateCSV(csvFile,sessionHash);
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }

    /**
     * Same flow as the three-argument overload, except that the report hash is always the
     * "sessHash1" session attribute.
     */
    public static void generateCSV(String csvFile,HttpSession session)throws Exception{

	Hashtable sessionHash=new Hashtable();
	if(session != null){
            // A missing attribute leaves sessionHash null, so the put below throws
            // NullPointerException to the caller. The same happens for a null "userTimeZone",
            // because Hashtable refuses null values.
            sessionHash=(Hashtable)session.getAttribute("sessHash1");
            String tZone = (String)session.getAttribute("userTimeZone");
            sessionHash.put("TimeZone",tZone);
	}

        try{
            generateCSV(csvFile,sessionHash);
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }

    /**
     * Report-filter export. The header comes from mainHash and the rows from sessionHash. No
     * traffic rebuild happens on this path, so "csvDataVect" in sessionHash must already hold a
     * Vector of row Vectors of Strings.
     */
    public static void generateCSV(String csvFile,Hashtable sessionHash,Hashtable mainHash){
        
    	PrintWriter writing = null;
        try
        {
            // Creates or truncates the file and encodes it as UTF-8. A path that cannot be opened
            // throws here; the catch below prints the error, and no file content is produced.
            writing = new PrintWriter(csvFile,"UTF-8");
            
            // The header fields, profile name, time frame, start and end times and criteria, are
            // all read from mainHash, not from sessionHash.
            loadHeaderReportFilter(writing,mainHash);
            	
            Vector csvDataVect = (Vector)sessionHash.get("csvDataVect");
            
            // A null "csvDataVect" makes size() throw NullPointerException. The catch below
            // handles it, so the file then ends after the filter header.
            int size = csvDataVect.size();
            for(int i=0; i<size; i++)
            {
                Vector tVect = (Vector)csvDataVect.get(i);
                int size1 = tVect.size();
                for(int j=0; j<size1; j++)
                {
                    // Only row 0 counts as the column-heading row, and only when sessionHash has a
                    // "type" entry. For example, a row 0 of ["pdf.SrcPort", "Hits"] becomes the
                    // bundle text for pdf.SrcPort followed by "Hits", which is not a key and stays
                    // unchanged.
                    if(i == 0 && ((String)sessionHash.get("type") != null))
                    {
                        writing.write(heading((String)tVect.get(j)));    
                    }
                    else
                    {
                        writing.write((String)tVect.get(j));
                    }
                    // Commas go only between cells, so a row of n cells gets n-1 commas followed
                    // by "\n". Cells are written exactly as stored, with no quoting, so a comma
                    // inside a value starts a new column.
                    if(j != size1-1)
                    {
                        writing.write(",");	
                    }
                }
                writing.write("\n");
            }
         }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Closing in finally flushes the buffered text even when an exception stopped the
                // loop, so rows written up to that point still reach the file.
                if(writing!=null)
                {
                    writing.close();
                }
             }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Writes the sub-application export. The output path, time frame and application data are all
     * read from resHash.
     */
    public static void generateCSV(Hashtable resHash) throws Exception{
        PrintWriter writing =null;
        // When "csvfile" is missing the path stays "". Opening it then throws
        // FileNotFoundException, which the catch below prints, and nothing is written.
        String csvFile = "";
        if(resHash.get("csvfile")!=null) {
        csvFile = (String)resHash.get("csvfile");
        }
        try
        {
             writing = new PrintWriter(csvFile,"UTF-8");
             // Title line first, then a single line of tab-separated label and value pairs.
             // "timeFrame", "startingTime" and "endingTime" must be non-null Strings, because
             // PrintWriter.write(String) dereferences its argument; a null one ends the file at
             // that point.
             writing.write(bundle.getString("SubApplicationDetails"));
             writing.write("\n");
             writing.write(bundle.getString("TimeFrame")+" :"+"\t");
             writing.write((String)resHash.get("timeFrame"));
             writing.write("\t");
             writing.write(bundle.getString("From")+" :"+"\t");
             writing.write((String) resHash.get("startingTime"));
             writing.write("\t");
             writing.write(bundle.getString("To")+" :"+"\t");
             writing.write((String) resHash.get("endingTime"));
             writing.write("\n");
             displayApplication(writing,resHash);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(writing!=null)
                {
                    writing.close();
                }
             }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Writes the per-application traffic table with nested site tables. It reads "appsize",
     * "topAppTot", "mainapp0" to "mainapp{appsize-1}" and the matching "subApp" entries from
     * resHash, and formats sizes with ReportDetailsUtil.getKiloMegaBytes.
     */
    private static void displayApplication(PrintWriter writing,Hashtable resHash){
          try{
              ReportDetailsUtil reportDetailsU=new ReportDetailsUtil();
              // Both values are unboxed from the hash. A missing entry throws
              // NullPointerException, which the catch at the bottom of the method prints, and the
              // whole table is then left out.
              int totSize=(Integer)resHash.get("appsize");
              float topAppTot=(Float)resHash.get("topAppTot");
              // The three column labels are written back to back with no separator between them.
              // The total traffic appears in brackets after the Traffic label.
              writing.write(bundle.getString("Application"));
              writing.write(bundle.getString("Traffic")+" ("+reportDetailsU.getKiloMegaBytes(topAppTot)+")");       
              writing.write(bundle.getString("Percentageoftotaltraffic"));    
              writing.write("\n");
              // Each main row Vector holds [name String, Float traffic, Integer percent] and is
              // printed as "name,size,percent%" followed by a blank line. For example, [web,
              // 2048.0, 40] prints "web,", the formatted 2048.0, then ",40%".
              for(int i=0;i<totSize;i++){
                  Vector mainAppVec=(Vector)resHash.get("mainapp"+i);
                  Vector subAppVec=(Vector)resHash.get("subApp"+i);
                  writing.write((String)mainAppVec.get(0));
                  writing.write(",");
                  writing.write(reportDetailsU.getKiloMegaBytes( ((Float)mainAppVec.get(1)).floatValue()));
                  writing.write(",");
                  writing.write(((Integer)mainAppVec.get(2)).intValue()+"%");
                  writing.write("\n");
                  writing.write("\n");

               // A null or empty subApp entry means the application has no site breakdown. In that
               // case only the blank line after the main row follows.
               if(subAppVec!=null && subAppVec.size()>0) {
                  for(int k=0;k<subAppVec.size();k++) {
                      writing.write("\t");

                      // Each site Vector holds [name, Float traffic, Integer percent, upload
                      // Vector, download Vector]. A site named "-1" is skipped, but the tab
                      // written just before it has already gone out.
                      Vector subApp = (Vector) subAppVec.get(k);
                      if(subApp!= null && subApp.size() >0){
                                String subAppVal = (String)subApp.get(0);
                          if(!(subAppVal.equals("-1"))){
                            writing.write(bundle.getString("TopSites.Sites"));
                            writing.write(",");
                            
                            writing.write(bundle.getString("Traffic"));
                            writing.write(",");
                            
                            writing.write(bundle.getString("Percentageoftotaltraffic"));
                            writing.write("\n");
                            Vector appVec = (Vector) subAppVec.get(k);

                            writing.write((String)appVec.get(0));
                            writing.write(",");

                            writing.write(reportDetailsU.getKiloMegaBytes(((Float)appVec.get(1)).floatValue()));
                            writing.write(",");

                            writing.write(((Integer)appVec.get(2)).intValue()+"%");
                            writing.write("\n");
                            writing.write("\n");
                            
                            // Rows of both lists are [name, Float traffic, Float total]. The total
                            // at index 2 is read only from the last row and printed after the
                            // "Total" label. For example, with three upload rows the heading
                            // precedes row 0, and Total uses index 2 of row 2.
                            Vector upLoad = (Vector)appVec.get(3);
                            Vector dwLoad = (Vector)appVec.get(4);
                            int uplSize = upLoad.size();
                            int dwlSize = dwLoad.size();
                            boolean tabFlag = false; 
                            if(uplSize > 0 || dwlSize > 0) {
                                tabFlag = true;
                            } 
                            // tabFlag is true exactly when at least one of the two lists has rows.
                            // Each list is still checked on its own, so an empty upload list
                            // simply leaves out its table.
                            if(tabFlag){
                            if(uplSize > 0) {
                                for(int ii=0; ii < uplSize; ii++){
                                    writing.write("\t");
                                    writing.write("\t");
                                    Vector resVec =(Vector) upLoad.get(ii);
                                    if(ii == 0){
                                         // The heading line combines the localized upload label
                                         // with the site name, then a Traffic column label. It is
                                         // written once, before the first upload row.
                                         writing.write(bundle.getString("TopSites.upload") +" " + (String)appVec.get(0));       
                                         writing.write(",");
                                         
                                         writing.write(bundle.getString("Traffic"));
                                         writing.write(",");
                                         writing.write("\n");
                                    }
                                           writing.write((String)resVec.get(0));       
                                           writing.write(",");
                                           
                                           writing.write(reportDetailsU.getKiloMegaBytes(((Float)resVec.get(1)).floatValue()));
                                           writing.write(",");

                                           writing.write("\n");
                                    if(ii == uplSize-1) {
                                           writing.write(bundle.getString("Total"));
                                           writing.write(",");
                                           
                                           writing.write(reportDetailsU.getKiloMegaBytes(((Float)resVec.get(2)).floatValue()));
                                           writing.write("\n");
                                    }
                                 }
                            }
                            if(dwlSize > 0) {
                            for(int ii=0; ii < dwlSize; ii++){
                                writing.write("\t");
                                writing.write("\t");
                                Vector resVec =(Vector) dwLoad.get(ii);
                                if(ii == 0){
                                    // The download table starts on a new line after its two
                                    // leading tabs, which separates it from the upload total
                                    // above.
                                    writing.write("\n");
                                     writing.write(bundle.getString("TopSites.download")+" "+(String)appVec.get(0));       
                                     writing.write(",");
                                     
                                     writing.write(bundle.getString("Traffic"));
                                     writing.write(",");
                                     writing.write("\n");
                                }
                                       writing.write((String)resVec.get(0));       
                                       writing.write(",");
                                       
                                       writing.write(reportDetailsU.getKiloMegaBytes(((Float)resVec.get(1)).floatValue()));
                                       writing.write(",");

                                       writing.write("\n");
                                if(ii == dwlSize-1) {
                                       writing.write(bundle.getString("Total"));
                                       writing.write(",");
                                       
                                       writing.write(reportDetailsU.getKiloMegaBytes(((Float)resVec.get(2)).floatValue()));
                                       writing.write("\n");
                                }
                             }
                            }


                            }
                            // One blank line ends each site block, whether or not it had upload or
                            // download rows.
                            writing.write("\n");
                        }
                      }
                 }
               }
               // One blank line ends each main application block, after all of its sites.
               writing.write("\n");
              }
          }catch(Exception e){
              e.printStackTrace();
          }
        
    }
    
    /**
     * Main writer for most report types. It picks one header writer, then one body: a per-entity
     * table, an IP-group table, consolidated sections, or an optional summary table followed by
     * the rows of "csvDataVect". Header writers may replace "csvDataVect" before the row loop
     * reads it.
     */
    public static void generateCSV(String csvFile,Hashtable sessionHash) throws Exception
    {
    	PrintWriter writing = null;
    	ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
        try
        {
    		// Creates or truncates the target file in UTF-8. Because every failure below is caught
    		// and printed, callers cannot tell a complete file from a shortened one.
    		writing = new PrintWriter(csvFile,"UTF-8");
    		
			String app = "";
	    	boolean isReportFilter =false;
			boolean isSch =false;
	    	// Missing flags default to false and missing strings to "". A present value of another
	    	// type throws ClassCastException, which the outer catch handles, leaving an empty
	    	// file.
	    	if(sessionHash.get("isReportFilter")!=null){
	    		isReportFilter =(Boolean)sessionHash.get("isReportFilter");
	    	}
			if(sessionHash.get("isSch")!=null){
	    		isSch =(Boolean)sessionHash.get("isSch");
	    	}
			if(sessionHash.get("app") != null){
				app = (String) sessionHash.get("app");
			}
                        String showApp = "";
                        if(sessionHash.get("showApp") != null){
                            showApp = (String) sessionHash.get("showApp");
                        }
                        String type = "";
                        if(sessionHash.get("type") != null){
                            type = (String) sessionHash.get("type");
                        }
			// Exactly one header is written, in this order of priority: an app of "Search" or
			// "GlobalSearch" (compared case-insensitively), then isReportFilter, then the generic
			// header. A report-filter header is therefore not used for the two search apps.
			if(app.equalsIgnoreCase("Search"))
			{
				loadHeadercustom(writing, sessionHash);
			}
			else if(app.equalsIgnoreCase("GlobalSearch"))
			{
				loadHeadersearch(writing, sessionHash);
			}
			else if(isReportFilter)
			{
				loadHeaderReportFilter(writing, sessionHash);
			}
			else
			{
				loadHeader(writing, sessionHash);
			}
                        
			// Body selection is checked in order. showApp "true" or a geoLocation Report gives the
			// entity table; "IPGROUP Report" gives group rows; "consolidate" gives interface and
			// content sections. Every other type goes to the summary and row branch.
			if((showApp != null && showApp.equalsIgnoreCase("true")) || type.equalsIgnoreCase("geoLocation Report")){
                            displaytableShowApp(writing,sessionHash);
                        }else if(type.equalsIgnoreCase("IPGROUP Report")){
                            ipgroupConsolidated(writing, sessionHash);
                		}else if(type.equalsIgnoreCase("consolidate")){
                    		consolidatedReportInterface(writing, sessionHash);
                    		consolidatedReportContent(writing, sessionHash);
                		}else{
                    	// Only these two types get the IN/OUT summary table. Any other type falls
                    	// straight through to the csvDataVect rows.
                    	if(type.equalsIgnoreCase("CapacityPlanning Report") || type.equalsIgnoreCase("Consolidated Report"))
                    	{
                    		String totalIn = "";
                    		String totalOut = "";
                    		float totalIn1 = 0;
                    		float totalOut1 = 0;
                        String minIn = "";
                        String minOut = "";
                        String peakIn = "";
                        String peakOut = "";
                        String averageIn = "";
                        String averageOut = "";
                        String in95th = "";
                        String out95th = "";
                			// The deviation values are read under the same keys for both types.
                			// They are joined with "\t" by string concatenation, so a missing
                			// value prints as "null" rather than failing.
                			String sDeviationIn1 = (String)sessionHash.get("sDeviationIn");
                			String sDeviationOut1 = (String)sessionHash.get("sDeviationOut");
                    		if(type.equalsIgnoreCase("CapacityPlanning Report"))
                    		{
                    		// qFlag, sThour and eThour must be present, because equals() is called
                    		// on them. A missing one throws NullPointerException, and the outer
                    		// catch ends the file after the header.
                    		String qFlag = (String)sessionHash.get("qFlag");
			                	String sThour = (String)sessionHash.get("sThour");
			                	String eThour = (String)sessionHash.get("eThour");
			                	totalIn = (String)sessionHash.get("totalIn");
			                	peakIn = (String)sessionHash.get("peakIn");
			                	minIn = (String)sessionHash.get("minIn");
			                	averageIn = (String)sessionHash.get("averageIn");
			                	in95th = (String)sessionHash.get("in95th");
			                	totalOut = (String)sessionHash.get("totalOut");
			                	peakOut = (String)sessionHash.get("peakOut");
						minOut = (String)sessionHash.get("minOut");
			                	averageOut = (String)sessionHash.get("averageOut");
			                	out95th = (String)sessionHash.get("out95th");
			                	
			                	if(qFlag.equals("true"))
			                	{
			                		writing.write(bundle.getString("ExcludeWeekends")+"\t");
			                	}
			                	
			                	// The business-hours line appears only when neither hour is "0".
			                	// For example, sThour "9" with eThour "17" prints it, while sThour
			                	// "9" with eThour "0" omits it.
			                	if(! (sThour.equals("0") || eThour.equals("0")))
			                	{
			                		writing.write(bundle.getString("pdf.BussHr")+": "+"\t"+sThour+" "+"\t"+" - "+eThour);
			                	}
                    		}
                    		else
                    		{
                    			// For "Consolidated Report" the IN and OUT totals are Float
                    			// values. They are unboxed here, so a missing one throws, and they
                    			// are later formatted by getKiloMegaBytes. The remaining columns
                    			// are Strings that are written as they are.
                    			totalIn1 = (Float)sessionHash.get("trafficIN");
                    			totalOut1 = (Float)sessionHash.get("trafficOUT");
					minIn = (String)sessionHash.get("inMin");
					minOut = (String)sessionHash.get("outMin");
                            		peakIn = (String)sessionHash.get("inMax");
                            		peakOut = (String)sessionHash.get("outMax");
                            		averageIn = (String)sessionHash.get("inAvg");
                            		averageOut = (String)sessionHash.get("outAvg");
                            
                            		in95th = (String)sessionHash.get("inNFth");
                            		out95th = (String)sessionHash.get("outNFth");
                            	}
                    		// The summary table is tab-separated: a heading row of Category,
                    		// Total, Max, Min, Avg, Standard Deviation and Percentile, then an IN
                    		// row and an OUT row in the same column order.
                    		writing.write("\n");
                    		writing.write("\n");
                    		writing.write(bundle.getString("Category")+"\t");
                    		writing.write(bundle.getString("Total")+"\t");
                    		writing.write(bundle.getString("Max")+"\t");
                    		writing.write(bundle.getString("Min")+"\t");
                    		writing.write(bundle.getString("Avg")+"\t");
                    		writing.write(bundle.getString("traffic.StandardDeviation")+"\t");
                    		writing.write(bundle.getString("Percentile")+"\t");
                    		writing.write("\n");
                            
                    		writing.write(bundle.getString("IN")+" "+"\t");
                    		if(type.equalsIgnoreCase("CapacityPlanning Report"))
                    		{
                    			// Capacity-planning totals arrive as ready-made Strings and are
                    			// written unchanged. The other type formats its Float total
                    			// instead.
                    			writing.write(totalIn+ "\t");
                    		}
                    		else
                    		{
                    			writing.write(reportDetailsU.getKiloMegaBytes(totalIn1)+ "\t");
                    		}
                    		writing.write(peakIn+ "\t");
                			writing.write(minIn+ "\t");
                    		writing.write(averageIn+ "\t");
                    		writing.write(sDeviationIn1+"\t");
                    		writing.write(in95th+ " "+"\t");
                    		writing.write("\n");
                            
                    		writing.write(bundle.getString("OUT")+"\t");
                    		if(type.equalsIgnoreCase("CapacityPlanning Report"))
                    		{
                    			writing.write(totalOut+ "\t");
                    		}
                    		else
                    		{
                    			writing.write(reportDetailsU.getKiloMegaBytes(totalOut1)+ "\t");
                    		}
                    		writing.write(peakOut+ "\t");
                			writing.write(minOut+ "\t");
                    		writing.write(averageOut+ "\t");
                    		writing.write(sDeviationOut1+ "\t");
                    		writing.write(out95th+ " "+"\t");
                    		writing.write("\n");
                    		writing.write("\n");
                    		// Consolidated reports print their application, source and destination
                    		// sections right after the summary. They never reach the row loop,
                    		// which is guarded below.
                    		if(type.equalsIgnoreCase("Consolidated Report"))
                	    	{
                    			consolidatedReportContent(writing, sessionHash);
                    		}
                    	}
                    
	            // Every type except "Consolidated Report" gets csvDataVect rows, including
	            // capacity planning and types with no summary. The vector may be the one that
	            // loadHeader or a search header has just rebuilt from the traffic maps.
	            if(!(type.equalsIgnoreCase("Consolidated Report")))
				{
		            Vector csvDataVect = (Vector)sessionHash.get("csvDataVect");
		            
		            // A missing "csvDataVect" makes size() throw. The catch below prints the
		            // error, and the file then ends after the header and summary.
		            int size = csvDataVect.size();
		            for(int i=0; i<size; i++)
		            {
		                Vector tVect = (Vector)csvDataVect.get(i);
		                int size1 = tVect.size();
		                for(int j=0; j<size1; j++)
		                {
		                    // The header renaming applies only to row 0. It is skipped for
		                    // CapacityPlanning Report, for scheduled exports (isSch) and for
		                    // GlobalSearch Report. Matching labels are swapped for resource keys.
		                    // Vector.set changes the vector kept in the hash, so any later reader
		                    // of "csvDataVect" sees the renamed header. A heading of row 0 that is
		                    // a resource key is written as its text.
		                    if( (i == 0) && (! (type.equalsIgnoreCase("CapacityPlanning Report")) && !isSch) && ! (type.equalsIgnoreCase("GlobalSearch Report")) )
		                    {
		                    	if(((String)tVect.get(j)).equalsIgnoreCase("Src Port"))
		                    	{
		                    		tVect.set(j,"pdf.SrcPort");
		                    	}
		                    	if(((String)tVect.get(j)).equalsIgnoreCase("Dst Port"))
								{
									tVect.set(j,"pdf.DstPort");
								}
								if(((String)tVect.get(j)).equalsIgnoreCase("Traffic in bytes"))
								{
									tVect.set(j,"pdf.Trafinbytes");
								}
		                        writing.write(heading((String)tVect.get(j)));
		                    }
		                    else
		                    {
		                        // Rows other than row 0 are written exactly as stored. Row 0 of
		                        // the skipped types still passes through heading() but is not
		                        // renamed.
		                        writing.write(i == 0 ? heading((String)tVect.get(j)) : (String)tVect.get(j));
		                    }
		                    // Commas go only between cells, so each row has one comma fewer than
		                    // it has cells.
		                    if(j != size1-1)
		                    {
		                        writing.write(",");	
		                    }
		                }
		                writing.write("\n");
		            }
				}	
                }
         }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(writing!=null)
                {
                    writing.close();
                }
             }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }
    
/**
 * Generic header: a title line, a line identifying the device, interface group or IP group, then
 * start and end times and optional criteria. For traffic and troubleshoot reports it also rebuilds
 * "csvDataVect".
 */
private static void loadHeader(PrintWriter writing,Hashtable sessionHash)
    {
        try
        {
            String ipG ="";
            if(sessionHash.get("ipgroup")!=null){ 
                ipG=(String)sessionHash.get("ipgroup");
            }
            boolean isBuss=false;
            if(sessionHash.get("isBuss")!=null){
                isBuss =(Boolean)sessionHash.get("isBuss");
            }
            String entity="";
            if(sessionHash.get("entity1")!=null) {
                entity =(String)sessionHash.get("entity1");
            }
            String topHeadings="";
            if(sessionHash.get("topHeadings")!=null){
                topHeadings=(String)sessionHash.get("topHeadings");
            }
            
            String type = "";
            if(sessionHash.get("type")!=null){
                type=(String)sessionHash.get("type");
            }
            
            String graphOption = "";
            if(sessionHash.get("graphOption")!=null){
               graphOption =(String)sessionHash.get("graphOption");
            }
            
            
          // entity and type start as "" and are only replaced by non-null values, so this
          // condition holds and the title is topHeadings, the joining text and entity1 on one
          // line.
          if(entity!=null && type!=null) {
            writing.write(topHeadings);
            writing.write(" "+bundle.getString("Alertmail.body6")+" ");
            writing.write(entity);
            writing.write("\n");
            
          }
          else
          {
                writing.write((String)sessionHash.get("app"));
                writing.write(bundle.getString("Report")+"\n");
          }

            	// The identity line follows this priority: business view, which shows "iName"
            	// under the interface-group label; then an ipgroup of "true", which shows
            	// "ipGroupName"; then router and interface, unless the type is IPGROUP Report.
            	if(isBuss)
            	{
            		writing.write(bundle.getString("InterfaceGrp.Name")+" :"+"\t");
                    writing.write((String)sessionHash.get("iName"));
            	}
                else if(ipG!=null && ipG.equalsIgnoreCase("true"))
                {
                        writing.write(bundle.getString("describeIPgrp.IPGroupName")+" :"+"\t");
                            writing.write((String)sessionHash.get("ipGroupName"));
                }else if(!(type.equals("IPGROUP Report"))){
						// The "consolidate" type prints only the router, with no interface line.
						// All other types print both the router and the interface.
						writing.write(bundle.getString("RouterName")+"    :"+"\t");
	                    writing.write((String)sessionHash.get("rName"));
                    if(! (type.equals("consolidate"))){
                    	writing.write("\n"+bundle.getString("InterfaceName")+" :"+"\t");
                        writing.write((String)sessionHash.get("iName"));
                    }
                }
            // "sTime" and "eTime" must be non-null Strings. A null makes write throw
            // NullPointerException, which is caught below, so the criteria list and the traffic
            // rebuild are then skipped as well.
            writing.write("\n"+bundle.getString("StartTime")+"        :"+"\t");            
            writing.write((String)sessionHash.get("sTime"));
            writing.write("\n"+bundle.getString("EndTime")+"         :"+"\t");
            writing.write((String)sessionHash.get("eTime"));
            writing.write("\n");
            // The criteria block appears only when "csvCritVect" has at least one entry. "logicOp"
            // decides whether the heading says Match All or Match Any.
            Vector csvCritVect = (Vector)sessionHash.get("csvCritVect");
            if(csvCritVect!=null && csvCritVect.size()>0){
                String logicOp=(String)sessionHash.get("logicOp");
                loadCriteria(writing,csvCritVect,logicOp);
            }
            // Traffic Report always rebuilds "csvDataVect" from the traffic maps, while
            // Troubleshoot Report does so only when graphOption is not empty. The rebuilt vector
            // replaces any rows stored earlier.
            if((type!=null && type.equalsIgnoreCase("Traffic Report") ) || (type!=null && type.equalsIgnoreCase("Troubleshoot Report") && (!graphOption.equals("")))){
                getCSVTraffDataVector(sessionHash);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


	/**
	 * Header for report-filter exports. It prints the profile name, time frame and time range,
	 * then each filter's details from the "criteria" Hashtable. Nothing here changes the data
	 * hash.
	 */
	private static void loadHeaderReportFilter(PrintWriter writing,Hashtable sessionHash)
    {
        try
        {
            // "profileName", "timeFrame", "sTime" and "eTime" must be non-null Strings. A null
            // ends the header at that point through the catch at the bottom.
            writing.write(bundle.getString("reportfilter.profilename")+" :"+"\t");
            writing.write((String)sessionHash.get("profileName"));
            writing.write("\n");
            writing.write(bundle.getString("TimeFrame")+" :"+"\t");
            writing.write((String)sessionHash.get("timeFrame"));
            writing.write("\t");
            writing.write(bundle.getString("From")+" :"+"\t");
            writing.write((String)sessionHash.get("sTime"));
            writing.write("\t");
            writing.write(bundle.getString("To")+" :"+"\t");
            writing.write((String)sessionHash.get("eTime"));
            writing.write("\n");
		
            // critHash holds "profileType", "filterDetails" (a Vector of filter Vectors with the
            // name at index 1 and the type at index 2) and per-filter keys numbered from 1. The
            // numbered keys are application, srcHash, dstHash, dscp, tos and protocol.
            Hashtable critHash =(Hashtable)sessionHash.get("criteria");
            String profType = "";
            if(critHash.get("profileType")!=null) {
               profType=(String)critHash.get("profileType");
            }
            writing.write(bundle.getString("CriteriaDetails")+"\t");
            if(!profType.equals("")) {
               writing.write(bundle.getString("ProfileType")+" :"+"\t");
               writing.write(bundle.getString("Match")+" "+profType+" "+bundle.getString("Filters"));
               writing.write("\n");
            } else {
                writing.write("\n");
            }
            
            int size = ((Vector)critHash.get("filterDetails")).size();
            // The loop runs critHash.size()-1 times and uses the key suffix i+1. For example, a
            // table holding filterDetails with two entries, application1 and protocol2 has size 3.
            // That gives i=0 and i=1, which print both filter names, application1 and protocol2.
            for(int i=0;i<(critHash.size()-1);i++){
                String filName = "";
                String filType = "";
                if(i < size){
                  filName = (String)((Vector)((Vector)critHash.get("filterDetails")).get(i)).get(1);
                  filType = (String)((Vector)((Vector)critHash.get("filterDetails")).get(i)).get(2);    
                  
                  writing.write(bundle.getString("reportfilter.filtername")+" :"+"\t");
                  writing.write(filName);
                  writing.write("\n");
                  writing.write(bundle.getString("reportfilter.filtertype")+" :"+"\t");
                  writing.write(filType);
                  writing.write("\n");
                }
                ArrayList tmpList = null;
                Hashtable tmpHash = null;
                String tmpStr = "";
                // Each list is written on one line as "label :<tab>a,b,c", using toString() on
                // every element and no trailing comma.
                if(critHash.get("application"+(i+1))!=null) {
                    tmpList = (ArrayList)critHash.get("application"+(i+1));
                    StringBuffer appString = new StringBuffer();
                    writing.write(bundle.getString("Application")+" :"+"\t");
                    for(int j=0;j<tmpList.size();j++){
                     if(j > 0){
                        writing.write(",");
                     }
                     writing.write(tmpList.get(j).toString());
                    }
                    writing.write("\n");
                }

               // A source hash may hold a "srcsingle" list, a "srcrange" String and a "srcnetwork"
               // String. Each part that is present gets its own line, and absent parts are
               // skipped.
               if(critHash.get("srcHash"+(i+1))!=null) {
                    StringBuffer appString = new StringBuffer();
                    tmpHash = (Hashtable)critHash.get("srcHash"+(i+1));
                    if(tmpHash.get("srcsingle")!=null) {
                    writing.write(bundle.getString("Source")+" "+bundle.getString("Host")+" :"+"\t");
                    tmpList = (ArrayList)tmpHash.get("srcsingle");
                    for(int j=0;j<tmpList.size();j++){
                        if(j > 0){
                           writing.write(",");
                        }
                        writing.write(tmpList.get(j).toString());
                    }
                    writing.write("\n");
                    }
                    if(tmpHash.get("srcrange")!=null) {
                        tmpStr = (String)tmpHash.get("srcrange");
                        writing.write(bundle.getString("Source")+" "+bundle.getString("IPRange")+" :"+"\t");
                        writing.write(tmpStr);
                        writing.write("\n");
                    }
                    if(tmpHash.get("srcnetwork")!=null) {
                        tmpStr = (String)tmpHash.get("srcnetwork");
                        writing.write(bundle.getString("Source")+" "+bundle.getString("Network")+" :"+"\t");
                        writing.write(tmpStr);
                        writing.write("\n");
                    }
                }
                // The destination hash follows the same layout as the source hash, using
                // "dstsingle", "dstrange" and "dstnetwork".
                if(critHash.get("dstHash"+(i+1))!=null) {
                    StringBuffer appString = new StringBuffer();
                    tmpHash = (Hashtable)critHash.get("dstHash"+(i+1));
                    if(tmpHash.get("dstsingle")!=null) {
                    writing.write(bundle.getString("Dest")+" "+bundle.getString("Host")+" :"+"\t");
                    tmpList = (ArrayList)tmpHash.get("dstsingle");
                    for(int j=0;j<tmpList.size();j++){
                        if(j > 0){
                           writing.write(",");
                        }
                        writing.write(tmpList.get(j).toString());
                    }
                    writing.write("\n");
                    }
                    if(tmpHash.get("dstrange")!=null) {
                        tmpStr = (String)tmpHash.get("dstrange");
                        writing.write(bundle.getString("Dest")+" "+bundle.getString("IPRange")+" :"+"\t");
                        writing.write(tmpStr);
                        writing.write("\n");
                    }
                    if(tmpHash.get("dstnetwork")!=null) {
                        tmpStr = (String)tmpHash.get("dstnetwork");
                        writing.write(bundle.getString("Dest")+" "+bundle.getString("Network")+" :"+"\t");
                        writing.write(tmpStr);
                        writing.write("\n");
                    }
                }
               
               // DSCP, TOS and protocol lists are printed in the same comma-joined format as the
               // application list. Each appears only when its numbered key is present.
               if(critHash.get("dscp"+(i+1))!=null) {
                    tmpList = (ArrayList)critHash.get("dscp"+(i+1));
                    StringBuffer appString = new StringBuffer();
                    writing.write(bundle.getString("DSCP")+" :"+"\t");
                    for(int j=0;j<tmpList.size();j++){
                     if(j > 0){
                        writing.write(",");
                     }
                     writing.write(tmpList.get(j).toString());
                    }
                    writing.write("\n");
                }
               
               if(critHash.get("tos"+(i+1))!=null) {
                    tmpList = (ArrayList)critHash.get("tos"+(i+1));
                    StringBuffer appString = new StringBuffer();
                    writing.write(bundle.getString("TOS")+" :"+"\t");
                    for(int j=0;j<tmpList.size();j++){
                     if(j > 0){
                        writing.write(",");
                     }
                     writing.write(tmpList.get(j).toString());
                    }
                    writing.write("\n");
                }
               if(critHash.get("protocol"+(i+1))!=null) {
                    tmpList = (ArrayList)critHash.get("protocol"+(i+1));
                    StringBuffer appString = new StringBuffer();
                    writing.write(bundle.getString("Protocol")+" :"+"\t");
                    for(int j=0;j<tmpList.size();j++){
                        if(j > 0){
                            writing.write(",");
                        }
                        writing.write(tmpList.get(j).toString());
                    }
                    writing.write("\n");
                }
           }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Header for the "Search" app. It prints a title, an identity line or device list, the
     * CustomBean criteria, times, any extra criteria list, and for traffic or troubleshoot reports
     * it rebuilds "csvDataVect".
     */
    private static void loadHeadercustom(PrintWriter writing,Hashtable sessionHash)
    {
        try
        {
            String ipG =(String)sessionHash.get("ipgroup");
            // isBuss is unboxed without a null check. When "isBuss" is missing,
            // NullPointerException is thrown before anything is written, and the catch leaves the
            // header empty.
            boolean isBuss =(Boolean)sessionHash.get("isBuss");
            String entity =(String)sessionHash.get("entity1");
           
	          String type =(String)sessionHash.get("type");
          // With both entity1 and type present, the title is "type <joining text> entity".
          // Otherwise it is the app name followed by the localized Report label.
          if(entity!=null && type!=null) {
            	writing.write(type);
            writing.write(" "+bundle.getString("Alertmail.body6")+" ");
            writing.write(entity);
            writing.write("\n");
          }
          else
          {
                writing.write((String)sessionHash.get("app"));
                writing.write(bundle.getString("Report")+"\n");
          }
            writing.write("\n");
            // In business view the group name is taken from "ipGroupName" here, not from "iName"
            // as in the generic header.
            if(isBuss) {
            	writing.write(bundle.getString("InterfaceGrp.Name")+" :"+"\t");
                writing.write((String)sessionHash.get("ipGroupName"));
            } else if(ipG!=null && ipG.equalsIgnoreCase("true")) {
                
                writing.write(bundle.getString("describeIPgrp.IPGroupName")+" :"+"\t");
                writing.write((String)sessionHash.get("ipGroupName"));
                
            } else {
                // interHash maps router name to interface name, one line per entry. Hashtable
                // enumeration order is unspecified, so the device lines are not sorted.
                Hashtable interHash = (Hashtable)sessionHash.get("interHash");
                writing.write(bundle.getString("pdf.Devices")+" : ");
                String routerName = "";
                String interfaceName = "";
                if(interHash!=null && interHash.size()>0) {
                   Enumeration enu = interHash.keys();
                   while(enu.hasMoreElements()) {
                       routerName = (String)enu.nextElement();
                       interfaceName = (String)interHash.get(routerName);
                       writing.write("\n"+routerName+" \t("+interfaceName+")");
                          
                   }
                }
                
            }
            // Each CustomBean type is matched case-insensitively. A type outside this chain writes
            // nothing, and each printed value sits in parentheses after a tab.
            ArrayList criteria = new ArrayList();
            criteria = (ArrayList)sessionHash.get("criteria");
            if(criteria!=null && criteria.size()>0) {
                writing.write("\n"+bundle.getString("Criteria")+" : ");
                for(int i =0; i< criteria.size(); i++) {
                    CustomBean cb = (CustomBean)criteria.get(i);
                    String sel = cb.getType();
                     if(sel.equalsIgnoreCase("SrcAddr")){
                          writing.write("\n"+bundle.getString("SourceAddress")+" \t "+"("+cb.getValue1()+")");
                     }
                     else if(sel.equalsIgnoreCase("DstAddr")){
                         writing.write("\n"+bundle.getString("DestinationAddress")+" \t "+"("+cb.getValue1()+")" );
                     }
                     else if(sel.equalsIgnoreCase("SrcEntNet")){
                          // Network entries print value1 twice, first as the main value and then
                          // under the Network label, followed by value2 as the netmask.
                          writing.write("\n"+bundle.getString("SourceNetwork")+" \t "+"("+cb.getValue1()+")");
                          writing.write("\n"+bundle.getString("Network")+" "+" : \t "+"("+cb.getValue1()+")" );
                          writing.write("\n"+bundle.getString("Netmask")+" "+" : \t "+"("+cb.getValue2()+")" );
                     }
                     else if(sel.equalsIgnoreCase("DstEntNet")){
                          writing.write("\n"+bundle.getString("DestinationNetwork")+" \t "+"("+cb.getValue1()+")");
                          writing.write("\n"+bundle.getString("Network")+" \t "+"("+cb.getValue1()+")" );
                          writing.write("\n"+bundle.getString("Netmask")+" \t "+"("+cb.getValue2()+")" );
                     }
                     else if(sel.equalsIgnoreCase("SrcSetNodes")){
                          // Node-set entries print value1 as both the node value and the netmask,
                          // followed by value2 and value3 as the start and end addresses.
                          writing.write("\n"+bundle.getString("SourceNodes")+" \t "+"("+cb.getValue1()+")");
                          writing.write("\n"+bundle.getString("Netmask")+" \t "+"("+cb.getValue1()+")" );
                          writing.write("\n"+bundle.getString("StartIP")+" \t "+"("+cb.getValue2()+")");
                          writing.write("\n"+bundle.getString("EndIP")+" \t "+"("+cb.getValue3()+")" );
                     }
                     else if(sel.equalsIgnoreCase("DstSetNodes")){
                          writing.write("\n"+bundle.getString("DestinationNodes")+" \t "+"("+cb.getValue1()+")");
                          writing.write("\n"+bundle.getString("Netmask")+" \t "+"("+cb.getValue1()+")" );
                          writing.write("\n"+bundle.getString("StartIP")+" \t "+"("+cb.getValue2()+")");
                          writing.write("\n"+bundle.getString("EndIP")+" \t "+"("+cb.getValue3()+")" );
                     }
                     else if(sel.equalsIgnoreCase("Port")){
                          writing.write("\n"+bundle.getString("Port")+" \t "+"("+cb.getValue1()+")");
                     }
                     else if(sel.equalsIgnoreCase("PortRange")){
                          writing.write("\n"+bundle.getString("PortRange")+" \t "+"("+cb.getValue1()+")");
                          writing.write("\n"+bundle.getString("From")+" \t "+"("+cb.getValue1()+")"+bundle.getString("applicationList.to")+"("+cb.getValue2());
                     }
                     else if(sel.equalsIgnoreCase("Application")){
                          writing.write("\n"+bundle.getString("Application")+" \t "+"("+cb.getValue1()+")");
                     }
                     else if(sel.equalsIgnoreCase("DSCP")){
                          writing.write("\n"+bundle.getString("DSCP")+" \t "+"("+cb.getValue1()+")");
                     }
                }
            }
            // Start and end times follow the criteria. A null "sTime" or "eTime" stops the header
            // here through the catch below.
            writing.write("\n"+bundle.getString("StartTime")+"        :"+"\t");            
            writing.write((String)sessionHash.get("sTime"));
            writing.write("\n"+bundle.getString("EndTime")+"         :"+"\t");
            writing.write((String)sessionHash.get("eTime"));
            writing.write("\n\n");
            Vector csvCritVect = (Vector)sessionHash.get("csvCritVect");
            if(csvCritVect!=null && csvCritVect.size()>0){
                String logicOp=(String)sessionHash.get("logicOp");
                loadCriteria(writing,csvCritVect,logicOp);
            }
            // Unlike the generic header, Troubleshoot Report rebuilds here regardless of
            // graphOption. getCSVTraffDataVector uses "speed" when graphOption is missing.
            if((type!=null) && (type.equalsIgnoreCase("Traffic Report") || type.equalsIgnoreCase("Troubleshoot Report")) ){
                getCSVTraffDataVector(sessionHash);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Header for the "GlobalSearch" app. It follows the same steps as the Search header, but
     * writes no device list when neither business view nor IP group applies.
     */
    private static void loadHeadersearch(PrintWriter writing,Hashtable sessionHash)
    {
        try
        {
        	String ipG =(String)sessionHash.get("ipgroup");
            // A missing "isBuss" throws NullPointerException on unboxing before any output, so the
            // header comes out empty.
            boolean isBuss =(Boolean)sessionHash.get("isBuss");
            String entity =(String)sessionHash.get("entity1");
            String type =(String)sessionHash.get("type");
            if(entity!=null && type!=null) {
            	writing.write(type);
            writing.write(" "+bundle.getString("Alertmail.body6")+" ");
            writing.write(entity);
            writing.write("\n");
          }
          else
          {
                writing.write((String)sessionHash.get("app"));
                writing.write(bundle.getString("Report")+"\n");
          }
            writing.write("\n");
            // For the business and IP-group cases the name is read from "ipGroupName". When
            // neither applies, nothing is written between the title and the criteria.
            if(isBuss) {
            	writing.write(bundle.getString("InterfaceGrp.Name")+" :"+"\t");
                writing.write((String)sessionHash.get("ipGroupName"));
            } 
            else if(ipG!=null && ipG.equalsIgnoreCase("true")) {
                 writing.write(bundle.getString("describeIPgrp.IPGroupName")+" :"+"\t");
                 writing.write((String)sessionHash.get("ipGroupName"));
            }
            
            // The CustomBean criteria are formatted exactly as in the Search header, one line per
            // recognized type.
            ArrayList criteria = new ArrayList();
            criteria = (ArrayList)sessionHash.get("criteria");
            if(criteria!=null && criteria.size()>0) {
                writing.write("\n"+bundle.getString("Criteria")+" : ");
                for(int i =0; i< criteria.size(); i++) {
                    CustomBean cb = (CustomBean)criteria.get(i);
                    String sel = cb.getType();
                     if(sel.equalsIgnoreCase("SrcAddr")){
                          writing.write("\n"+bundle.getString("SourceAddress")+" \t "+"("+cb.getValue1()+")");
                     }
                     else if(sel.equalsIgnoreCase("DstAddr")){
                         writing.write("\n"+bundle.getString("DestinationAddress")+" \t "+"("+cb.getValue1()+")" );
                     }
                     else if(sel.equalsIgnoreCase("SrcEntNet")){
                          writing.write("\n"+bundle.getString("SourceNetwork")+" \t "+"("+cb.getValue1()+")");
                          writing.write("\n"+bundle.getString("Network")+" "+" : \t "+"("+cb.getValue1()+")" );
                          writing.write("\n"+bundle.getString("Netmask")+" "+" : \t "+"("+cb.getValue2()+")" );
                     }
                     else if(sel.equalsIgnoreCase("DstEntNet")){
                          writing.write("\n"+bundle.getString("DestinationNetwork")+" \t "+"("+cb.getValue1()+")");
                          writing.write("\n"+bundle.getString("Network")+" \t "+"("+cb.getValue1()+")" );
                          writing.write("\n"+bundle.getString("Netmask")+" \t "+"("+cb.getValue2()+")" );
                     }
                     else if(sel.equalsIgnoreCase("SrcSetNodes")){
                          writing.write("\n"+bundle.getString("SourceNodes")+" \t "+"("+cb.getValue1()+")");
                          writing.write("\n"+bundle.getString("Netmask")+" \t "+"("+cb.getValue1()+")" );
                          writing.write("\n"+bundle.getString("StartIP")+" \t "+"("+cb.getValue2()+")");
                          writing.write("\n"+bundle.getString("EndIP")+" \t "+"("+cb.getValue3()+")" );
                     }
                     else if(sel.equalsIgnoreCase("DstSetNodes")){
                          writing.write("\n"+bundle.getString("DestinationNodes")+" \t "+"("+cb.getValue1()+")");
                          writing.write("\n"+bundle.getString("Netmask")+" \t "+"("+cb.getValue1()+")" );
                          writing.write("\n"+bundle.getString("StartIP")+" \t "+"("+cb.getValue2()+")");
                          writing.write("\n"+bundle.getString("EndIP")+" \t "+"("+cb.getValue3()+")" );
                     }
                     else if(sel.equalsIgnoreCase("Port")){
                          writing.write("\n"+bundle.getString("Port")+" \t "+"("+cb.getValue1()+")");
                     }
                     else if(sel.equalsIgnoreCase("PortRange")){
                          writing.write("\n"+bundle.getString("PortRange")+" \t "+"("+cb.getValue1()+")");
                          writing.write("\n"+bundle.getString("From")+" \t "+"("+cb.getValue1()+")"+bundle.getString("applicationList.to")+"("+cb.getValue2());
                     }
                     else if(sel.equalsIgnoreCase("Application")){
                          writing.write("\n"+bundle.getString("Application")+" \t "+"("+cb.getValue1()+")");
                     }
                     else if(sel.equalsIgnoreCase("DSCP")){
                          writing.write("\n"+bundle.getString("DSCP")+" \t "+"("+cb.getValue1()+")");
                     }
                }
            }
            // Times and the optional "csvCritVect" list follow. A null time value ends the header
            // here.
            writing.write("\n"+bundle.getString("StartTime")+"        :"+"\t");            
            writing.write((String)sessionHash.get("sTime"));
            writing.write("\n"+bundle.getString("EndTime")+"         :"+"\t");
            writing.write((String)sessionHash.get("eTime"));
            writing.write("\n\n");
            Vector csvCritVect = (Vector)sessionHash.get("csvCritVect");
            if(csvCritVect!=null && csvCritVect.size()>0){
                String logicOp=(String)sessionHash.get("logicOp");
                loadCriteria(writing,csvCritVect,logicOp);
            }
            // For these two report types "csvDataVect" is replaced with rows rebuilt from the
            // traffic maps.
            if((type!=null) && (type.equalsIgnoreCase("Traffic Report") || type.equalsIgnoreCase("Troubleshoot Report")) ){
                getCSVTraffDataVector(sessionHash);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Writes the extra criteria list, then a separator line. Each entry is a Vector of Strings,
     * and its size decides the format used.
     */
    private static void loadCriteria(PrintWriter writing, Vector critVect, String logicOp)
    {
        try
        {
            // The heading ends "(Match All)" only for a logicOp of "AND", in any case. Null or any
            // other value gives "(Match Any)".
            writing.write(bundle.getString("pdf.CriteriaList")+"(" );
            if(logicOp!=null && logicOp.equalsIgnoreCase("AND")) {
                writing.write("Match All)\n");
            } else {
                writing.write("Match Any)\n");
            }
            int size = critVect.size();
            for(int i=0; i<size; i++)
            {
                Vector tVect = (Vector)critVect.get(i);
                int size1 = tVect.size();
                // A two-cell entry ["Port", "80"] prints "Port", a tab, ": " and "80". Entries
                // whose size is not 2, 3 or 4 print only an empty line.
                if(size1 == 2)
                {
                    writing.write((String)tVect.get(0));
                    writing.write("	: ");
                    writing.write((String)tVect.get(1));
                }
                else if(size1 == 3)
                {
                    String critName = (String)tVect.get(0);
                    writing.write(critName);
                    writing.write("	: ");
                    writing.write((String)tVect.get(1));
                	if(critName.equalsIgnoreCase("PortRange"))
                	{
                		writing.write(" - ");
                        writing.write((String)tVect.get(2));
                	}
                	else
                	{
                    	writing.write("(");
                    	writing.write((String)tVect.get(2));
                    	writing.write(")");
                	}
                }
                else if(size1 == 4)
                {
                    // Four cells print cells 2 and 3 as a range, followed by cell 1 in
                    // parentheses. For example, [SrcSetNodes, mask, a, b] prints
                    // "SrcSetNodes<tab>: a - b(mask)".
                    writing.write((String)tVect.get(0));
                    writing.write("	: ");
                    writing.write((String)tVect.get(2));
                    writing.write(" - ");
                    writing.write((String)tVect.get(3));
                    writing.write("(");
                    writing.write((String)tVect.get(1));
                    writing.write(")");
                }
                writing.write("\n");
            }
        	// The separator line closes the criteria block, so the data that follows starts below
        	// it.
        	writing.write("\n===================================================\n");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /** A column heading: the text of a resource key, any other heading as it is. */
    private static String heading(String key) {
        // ResourceBundle.containsKey also searches parent bundles, so keys from the default bundle
        // are translated too. For example, "pdf.SrcPort" becomes its localized text, while "Src
        // IP" stays as it is.
        return bundle.containsKey(key) ? bundle.getString(key) : key;
    }

    /**
     * Builds the heading row for rebuilt traffic data: "Time" and then an IN and OUT column key.
     * These keys are turned into text only later, through heading(), when row 0 is written.
     */
    private static Vector getTraffColumn(String graphOption){
        Vector tempCoumnVect = new Vector();
        tempCoumnVect.add("Time");
        // The option is compared case-insensitively. Any value other than speed, volume or
        // percentage, including "", gets the packet columns.
        if(graphOption.equalsIgnoreCase("speed")){
            tempCoumnVect.add("CSV.inSpeedbps");
            tempCoumnVect.add("CSV.outSpeedbps");
        } else if(graphOption.equalsIgnoreCase("volume")){
            tempCoumnVect.add("CSV.inVolumebytes");
            tempCoumnVect.add("CSV.outVolumebytes");
        } else if(graphOption.equalsIgnoreCase("percentage")){
            tempCoumnVect.add("index.Inutilization");
            tempCoumnVect.add("index.Oututilization");
        } else {
            tempCoumnVect.add("CSV.inPackets");
            tempCoumnVect.add("CSV.outPackets");
            
        }
        return tempCoumnVect;    
    }    
    /**
     * Rebuilds "csvDataVect" from the "linkINHash" and "linkOUTHash" maps, which map Date to
     * Double. It makes one row per timestamp, in the form [time, IN value, OUT value], below the
     * heading row from getTraffColumn.
     */
    private static void getCSVTraffDataVector(Hashtable sessionHash){
        Vector csvTraffData = new Vector(); 
        
        // A missing graphOption counts as "speed", both for the column keys and for the value
        // scaling below.
        String graphOption = (String)sessionHash.get("graphOption");
        if(graphOption==null){
            graphOption = "speed";
        }
        csvTraffData.add(getTraffColumn(graphOption));
        
        LinkedHashMap linkINHash    = (LinkedHashMap)sessionHash.get("linkINHash");
        LinkedHashMap linkOUTHash   = (LinkedHashMap)sessionHash.get("linkOUTHash");
        
        // Both divisors are unboxed before any row is built. A missing one throws
        // NullPointerException to the calling header writer, which catches it, and "csvDataVect"
        // keeps its previous value.
        long tabDivValue    = (Long)sessionHash.get("tabDivValue");
        long tabDivValueOut = (Long)sessionHash.get("tabDivValueOut");
        double oneMinDiv = GenerateQuery.getInstance().oneMinDiv;        
        String tempDoubIn = "";
        String tempDoubOut = "";
        
        Vector tempDataVect = null;
        
        DecimalFormat twoDigit = new DecimalFormat("0.00"); 
        // Times are printed in the session's "TimeZone" entry. The month name follows the JVM's
        // default format locale, not the bundle locale.
        SimpleDateFormat sdfOUT=new SimpleDateFormat("MMM-dd-yy   HH:mm");
        sdfOUT.setTimeZone(TimeZone.getTimeZone((String)sessionHash.get("TimeZone")));
        // The TreeSet merges the timestamps of both maps in ascending order and keeps a timestamp
        // present in both only once. This requires the keys to be mutually comparable Dates.
        SortedSet treeSet = new TreeSet();
        if(linkINHash!=null && linkINHash.size() !=0)
        treeSet.addAll(linkINHash.keySet());
        if(linkOUTHash!=null && linkOUTHash.size() !=0)
        treeSet.addAll(linkOUTHash.keySet());
        
        Iterator itr = treeSet.iterator();
        while (itr.hasNext()) {
            tempDataVect = new Vector();
            Date date = (Date)itr.next();
            String reqFormat =sdfOUT.format(date);
            tempDataVect.add(reqFormat);
            // A timestamp missing from one map gets "0" in that column. Volume and packet values
            // are written as String.valueOf of the stored Double; for example, 1500.0 becomes
            // "1500.0".
            if ((linkINHash != null && linkINHash.size() !=0) && (linkINHash.containsKey(date))) {
                Double doubIN = (Double)linkINHash.get(date);
                tempDoubIn = String.valueOf(doubIN);
                // Speed multiplies by GenerateQuery's oneMinDiv and divides by tabDivValue,
                // printing full double digits. Percentage uses the same arithmetic but formats to
                // two decimals, so a result of 12.3456 becomes "12.35".
                if(graphOption.equalsIgnoreCase("speed")){
                    tempDoubIn = String.valueOf(((doubIN.doubleValue() * oneMinDiv)/tabDivValue));
                } else if(graphOption.equalsIgnoreCase("percentage")){
                    tempDoubIn = twoDigit.format(((doubIN.doubleValue() * oneMinDiv)/tabDivValue));
                }
                tempDataVect.add(tempDoubIn);
            } else {
                tempDataVect.add("0");
            }    
            if ((linkOUTHash != null && linkOUTHash.size() !=0) && (linkOUTHash.containsKey(date))) {
                Double doubOUT = (Double)linkOUTHash.get(date);
                tempDoubOut = String.valueOf(doubOUT);
                if(graphOption.equalsIgnoreCase("speed")){
                    tempDoubOut = String.valueOf(((doubOUT.doubleValue() * oneMinDiv)/tabDivValue));
                } else if(graphOption.equalsIgnoreCase("percentage")){
                    // For percentage, the OUT column divides by tabDivValueOut, while speed scales
                    // both directions by tabDivValue.
                    tempDoubOut = twoDigit.format(((doubOUT.doubleValue() * oneMinDiv)/tabDivValueOut));
                }
                tempDataVect.add(tempDoubOut);
            } else {
                tempDataVect.add("0");
            }    
            csvTraffData.add(tempDataVect);
        }
        // The new vector replaces "csvDataVect" in the shared hash. This is why the header must
        // run before the row loop in generateCSV.
        sessionHash.put("csvDataVect", csvTraffData);
    }
    /**
     * Writes the per-entity table used for showApp and geoLocation reports, with sub-rows beneath
     * each entity. DSCP reports list applications from "appHash", and other types list IP
     * addresses from ReportDetailsBean.getCountryIP.
     */
    private static void displaytableShowApp(PrintWriter writing,Hashtable sessionHash) {
       try {
           Vector tempColumnVect = new Vector();
           Vector resVec =(Vector)sessionHash.get("resultVector");
           ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
           String type = (String)sessionHash.get("type");
            /**Collect the total traffic**/
           float tT = 0;
           // tT is unboxed, so a missing "tT" throws before any output and the catch at the bottom
           // leaves this section empty.
           tT =(Float)sessionHash.get("tT");
           String countryShort="";
           String startIP="";
           String endIP="";
          if(type.equalsIgnoreCase("DSCP Report")){
              String showApp = (String)sessionHash.get("showApp");
          }

          // The first three entries of "tempColumnVect" are bundle keys for the heading row. A
          // null or empty vector writes nothing, and an unknown key throws
          // MissingResourceException, which ends the table.
          tempColumnVect = (Vector)sessionHash.get("tempColumnVect");
          if(tempColumnVect!=null && tempColumnVect.size()>0) {
              String head1 =(String)tempColumnVect.get(0);
              writing.write(bundle.getString(head1)+",");
              String head2 =(String)tempColumnVect.get(1);
              writing.write(bundle.getString(head2)+",");
              String head3 =(String)tempColumnVect.get(2);
              writing.write(bundle.getString(head3)+"\n");
              for(int i=0;i<resVec.size();i++){
                Vector contentVec = (Vector)resVec.get(i);
                String entity = (String)contentVec.get(1);
                // Each result row is [traffic String, entity, ...]. Geo rows with more than four
                // cells also carry a country code, a start IP and an end IP at indexes 3 to 5.
                // These are kept for the IP lookup below.
                float traff = Float.parseFloat((String)contentVec.get(0));
                
                // The share is round(traff*100/tT); for example, 250 out of 1000 gives 25. With tT
                // of 0 the float division gives Infinity or NaN, which Math.round turns into
                // Integer.MAX_VALUE or 0.
                int utilize = Math.round(((traff*100/tT)));
             String appName="";
                if(type.equalsIgnoreCase("geoLocation Report") && contentVec.size()>4){
                    countryShort = (String)contentVec.get(3);
                    startIP= (String)contentVec.get(4);
                    endIP =(String)contentVec.get(5);
                }
              // "Others" is shown as "Unaccounted". Other entities are replaced by their
              // dscpMapHash value when one exists and are kept unchanged otherwise.
              if(!(entity.equalsIgnoreCase("Others"))) {
                  if(NetFlowUtil.dscpMapHash.containsKey(entity)){
                      appName = (String)NetFlowUtil.dscpMapHash.get(entity);
                  } else {
                      appName = entity;
                  }
              } else {
                  appName ="Unaccounted";
              }
                 
		  
               if(type.equalsIgnoreCase("geoLocation Report")) {
                 // Commas in a location name become "-", so the name stays in one CSV cell.
                 appName=appName.replaceAll(",","-");
               }
		  writing.write(appName+",");
                  // The traffic value is written with float toString, so 250 prints as "250.0".
                  writing.write(traff+",");
                  writing.write(utilize+"\n");
             if(type.equalsIgnoreCase("DSCP Report")){
            Hashtable appHash = (Hashtable)sessionHash.get("appHash");
            Vector dummyVec = new Vector();
            // appHash maps the displayed entity name to a flat Vector of pairs, [app, traffic,
            // app, traffic, ...]. That is why the loop steps by two, and an entity with no entry
            // gets no sub-table.
            if(appHash!=null && appHash.size()>0){
		dummyVec = (Vector) appHash.get(appName);
		String application = "";
		float traffic = 0;
		int utilization = 0;
		if(dummyVec!=null && dummyVec.size()>0) {
                    writing.write(", "+bundle.getString("Application")+" ,");
                    writing.write(bundle.getString("Traffic")+" ,");
                    writing.write("%"+bundle.getString("Utilization")+" \n");    
                    for(int j = 0; j < dummyVec.size(); j += 2) 
		    {
			application = (String) dummyVec.get(j);
			// Values that isName does not accept are treated as numeric application IDs and looked
			// up in NetFlowCacheMgr. A non-numeric value throws NumberFormatException, which ends
			// the table.
			if(!reportDetailsU.isName(application))
			application = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(application));
			writing.write(","+application+",");
			traffic = Float.parseFloat((String) dummyVec.get(j + 1));
			writing.write(traffic+",");
			// Sub-row shares are measured against the parent entity's traffic, not the grand
			// total. For example, 50 of an entity's 200 gives 25.
			float u = ((traffic * 100) / traff);
			utilization = Math.round(u);
			writing.write(utilization+"\n");
                    }
                 }
            }

       } else {
               // Every type other than DSCP Report, geoLocation included, lists per-IP rows from
               // getCountryIP. It passes the trimmed name, the country code, the IP range and the
               // "resVect" and "getWhat" entries.
               String locationName = appName.trim();
               String ipAddress = "";
               String callFrom = "application";
               Vector finalVect = new Vector();
               ReportDetailsBean reportDetailsB = new ReportDetailsBean();
               Vector resVect = (Vector) sessionHash.get("resVect");
               String getWhat = (String) sessionHash.get("getWhat");
              // "Others" rows get no IP lookup, so finalVect stays empty and no sub-table is
              // written.
              if(!(entity.equalsIgnoreCase("Others"))){
                    finalVect = reportDetailsB.getCountryIP(locationName,countryShort, resVect,getWhat, callFrom,startIP,endIP);
              }
		float traffic = 0;
		int utilization =0;
                    if(finalVect!=null && finalVect.size()>0) {
                       writing.write(", "+bundle.getString("IPAddress")+" ,");
                       writing.write(bundle.getString("Traffic")+",");
                       writing.write("%"+bundle.getString("Utilization")+" \n");    
                       // Each IP row is [traffic String, address]. Its share is again taken
                       // against the parent location's traffic.
                       for(int j=0;j<finalVect.size();j++) {
                          Vector conVec = (Vector)finalVect.get(j);
                          ipAddress = (String)conVec.get(1);
                          writing.write(","+ipAddress+",");
                          traffic = Float.parseFloat((String)conVec.get(0));
                          writing.write(traffic+",");
                          float u = ((traffic * 100) / traff);
                          utilization = Math.round(u);
                          writing.write(utilization+"\n");
                       }
                   
                    }

        }
              }
          }
       } catch(Exception e) {
           e.printStackTrace();
       }
    }
    /**
     * Writes a tab-separated table of IP groups. It follows the order returned by
     * NetFlowDOBean.getIPGroupNames and prints the IN, OUT and total strings stored in "hash1"
     * under each group's numeric ID as a String.
     */
    public static void ipgroupConsolidated(PrintWriter writing,Hashtable sessionHash){
        // These reads and the group lookup sit outside the try. A failure there propagates to
        // generateCSV's catch, which ends the file.
        Hashtable hash1 = (Hashtable)sessionHash.get("hash1");
        String graphOption = (String)sessionHash.get("graphType");
        NetFlowDOBean doBean = new NetFlowDOBean();
        Vector listip = doBean.getIPGroupNames();
        try{
            writing.write(bundle.getString("describeIPgrp.IPGroupName")+"\t");
            writing.write(bundle.getString("alert.IN")+"\t");
            writing.write(bundle.getString("alert.OUT")+"\t");
            writing.write(bundle.getString("TotalTraffic")+" \n");
            for(int i=0;i<listip.size();i++) {
                IPGroupBean ipgb = (IPGroupBean) listip.get(i);
                int ipgID = ipgb.getID();
                String ipgrpID = String.valueOf(ipgID);
                String ipgName = ipgb.getName();
                // Groups that have no entry in hash1 are left out. An entry must hold three
                // Strings: in, out and total.
                Vector v = (Vector)hash1.get(ipgrpID);
                if(v!=null) {
                 String inTraff = (String)v.get(0);        
                 String outTraff = (String)v.get(1);
                 String totTraff = (String)v.get(2);
                 writing.write(ipgName+" \t");
                 writing.write(inTraff+" \t");
                 writing.write(outTraff+" \t");
                 writing.write(totTraff+" \n");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes two tab-separated interface tables from "topNDetails": the average IN and OUT rate
     * per interface, then IN and OUT utilization as a percentage of the interface speed. Both
     * tables list the interfaces in the order of "interfacetraff".
     */
    public static void consolidatedReportInterface(PrintWriter writing,Hashtable sessionHash) {
        Hashtable topNDetails = new Hashtable();
        Vector interfacetraff  = new Vector();
        String type = (String)sessionHash.get("type");
        ReportDetailsUtil reportDetailsU=new ReportDetailsUtil();
        Hashtable interfaceINHash  =  new Hashtable();
        Hashtable interfaceOUTHash  =  new Hashtable();
        Hashtable interfaceHash  =  new Hashtable();
        // timeInSec is unboxed before the try, so a missing value throws NullPointerException to
        // generateCSV's catch, and the file then ends after the header.
        long timeInSec =(Long)sessionHash.get("timeInSec");
        try {
            String iID= "";
            String iName= "";
            topNDetails = (Hashtable)sessionHash.get("topNDetails");
            interfaceINHash = (Hashtable)topNDetails.get("interfaceINHash");
            interfaceOUTHash = (Hashtable)topNDetails.get("interfaceOUTHash");
            interfaceHash   = (Hashtable)topNDetails.get("interfaceHash");
            interfacetraff    = (Vector)topNDetails.get("interfacetraff");
        writing.write(bundle.getString("Networksnapshot.msg1")+"\n");
        writing.write(bundle.getString("InterfaceName")+"\t");
        writing.write(bundle.getString("alert.IN")+"\t");
        writing.write(bundle.getString("alert.OUT")+"\n");
        // Each ID in "interfacetraff" needs an InterfaceBean in "interfaceHash" and Double totals
        // in both the IN and OUT hashes. A missing one throws, which ends both tables.
        for(int j=0;j<(interfacetraff.size());j++){
        iID = (String)interfacetraff.get(j);
        com.adventnet.netflow.utils.InterfaceBean iBean = (com.adventnet.netflow.utils.InterfaceBean)interfaceHash.get(iID);
        iName=iBean.getIntefaceDisp();
        writing.write(iName+"\t");
        long speed = iBean.getSpeed();     
        // The average rate is total bytes divided by timeInSec. For example, 7,500,000 over 300
        // seconds gives 25,000 per second, which getKiloMegaBytesPS then formats.
        String intraff = reportDetailsU.getKiloMegaBytesPS((Double)interfaceINHash.get(iID) /timeInSec);
        writing.write(intraff+"\t");
        String outtraff = reportDetailsU.getKiloMegaBytesPS((Double)interfaceOUTHash.get(iID)/timeInSec);
        writing.write(outtraff+"\n");
        }
        writing.write("\n\n");
        int intraffUtil = 0;
        int outtraffUtil = 0;
        writing.write(bundle.getString("Networksnapshot.msg2")+"\n");
        writing.write(bundle.getString("InterfaceName")+"\t");
        writing.write(bundle.getString("alert.IN")+"\t");
        writing.write(bundle.getString("alert.OUT")+"\n");
        for(int j=0;j<(interfacetraff.size());j++){
        iID = (String)interfacetraff.get(j);
        com.adventnet.netflow.utils.InterfaceBean iBean = (com.adventnet.netflow.utils.InterfaceBean)interfaceHash.get(iID);
        iName=iBean.getIntefaceDisp();
        writing.write(iName+"\t");
        long speed = iBean.getSpeed();     
        // Utilization is round(rate*100/speed). For example, a rate of 25,000 against a speed of
        // 100,000 gives 25, which prints as "25% ".
        intraffUtil = (int) Math.round((((Double)interfaceINHash.get(iID) /timeInSec) *100) / speed);
        writing.write(intraffUtil+"% \t");
        outtraffUtil = (int) Math.round((((Double)interfaceOUTHash.get(iID) /timeInSec) *100) / speed);
        writing.write(outtraffUtil+"% \n");
        }
        writing.write("\n\n");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes six tab-separated ranking sections: applications, protocols or outbound applications,
     * sources, destinations, conversations or inbound destinations, and DSCP or outbound
     * destinations. A section with no data prints the "Nodata" label.
     */
    public static void consolidatedReportContent(PrintWriter writing,Hashtable sessionHash) {
        String type = (String)sessionHash.get("type");
        float height = 170;
        try {
            Vector convVectIN = null; 
            Vector convVectOUT = null; 
            Vector totalVectIN = null; 
            Vector totalVectOUT = null; 
            Vector vectorApp = null; 
            Vector vectorPro = null;
            float grandTotalA = 0;
            // "Consolidated Report" takes its totals from "trafficIN" and "trafficOUT". Other
            // types use "grandTotalA", "grandTotalcIN" and "grandTotalcOUT" when present and 0
            // otherwise.
            if(type.equalsIgnoreCase("Consolidated Report"))
            {
            	grandTotalA =(Float)sessionHash.get("trafficIN");
            }
            else if(sessionHash.get("grandTotalA")!=null) {
            	grandTotalA =(Float)sessionHash.get("grandTotalA");
            }
             float grandTotalcIN = 0;
             float grandTotalcOUT = 0;
            if(type.equalsIgnoreCase("Consolidated Report")){
              grandTotalcIN =(Float)sessionHash.get("trafficIN");
              grandTotalcOUT =(Float)sessionHash.get("trafficOUT");
            } else {
             if(sessionHash.get("grandTotalcIN")!=null){
                grandTotalcIN =(Float)sessionHash.get("grandTotalcIN");
             }
             if(sessionHash.get("grandTotalcOUT")!=null){
               grandTotalcOUT =(Float)sessionHash.get("grandTotalcOUT");
             }
            }
            
            // The two layouts read different keys. "Consolidated Report" uses the In/Out-named
            // vectors, while other types use vectorApp, vectorPro, totalVect and convVect.
            if(type.equalsIgnoreCase("Consolidated Report"))
            {
            	vectorApp = (Vector)sessionHash.get("ApplicationIN");
                vectorPro = (Vector)sessionHash.get("ApplicationOUT");
		        totalVectIN = (Vector)sessionHash.get("SourceIN");
    	        totalVectOUT = (Vector)sessionHash.get("SourceOUT");
            	convVectIN = (Vector)sessionHash.get("DestinationIN");
    	        convVectOUT = (Vector)sessionHash.get("DestinationOUT");
            }
            else
            {
            	vectorApp = (Vector)sessionHash.get("vectorApp");
                vectorPro = (Vector)sessionHash.get("vectorPro");
		        totalVectIN = (Vector)sessionHash.get("totalVectIN");
    	        totalVectOUT = (Vector)sessionHash.get("totalVectOUT");
            	convVectIN = (Vector)sessionHash.get("convVectIN");
    	        convVectOUT = (Vector)sessionHash.get("convVectOUT");
            }
            ReportDetailsUtil reportDetailsU=new ReportDetailsUtil();
            // Each section prints a heading row and one row per entry, followed by two blank
            // lines. An exception in any section skips all the sections after it.
            if(vectorApp != null && vectorApp.size() > 0)
            {
            	if(type.equalsIgnoreCase("Consolidated Report"))
            	{
            		writing.write(bundle.getString("ApplicationIN")+"\n");
            	}
                writing.write(bundle.getString("Application")+"\t");
                writing.write(bundle.getString("Traffic")+"\t");
                writing.write(bundle.getString("TrafficPercentage")+"\n");
			    for(int i=0;i<vectorApp.size();i++) 
			    {
			    	Vector conVect = (Vector)vectorApp.get(i);
                    String application = (String)conVect.get(1); 
      	            // Numeric application IDs are turned into names through NetFlowCacheMgr. A
      	            // value that is neither a name nor a number throws NumberFormatException,
      	            // which ends the output.
      	            if(!reportDetailsU.isName(application))
      		            application = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(application));
                    writing.write(application+"\t");
                    float traff = Float.parseFloat((String)conVect.get(0));
                    writing.write(reportDetailsU.getKiloMegaBytes(traff) +"\t");
                    // The share is round(traff*100/total); for example, 250 of 1000 gives "25%". A
                    // total of 0 turns it into Integer.MAX_VALUE or 0 through Math.round.
                    int utilize = Math.round(((traff*100/grandTotalA)));
                    writing.write(utilize+"%\n");
				}
                writing.write("\n\n");
            }
            else 
            {
            	writing.write(bundle.getString("Nodata")+"\n\n");
            }
           if(vectorPro != null && vectorPro.size() > 0)
            {
                if(type.equalsIgnoreCase("Consolidated Report"))
                {
	            	writing.write(bundle.getString("ApplicationOUT")+"\n");
    	            writing.write(bundle.getString("Application")+"\t");
                }
                else
                {
                	writing.write(bundle.getString("Protocol")+"\t");
                }
                writing.write(bundle.getString("Traffic")+"\t");
                writing.write(bundle.getString("TrafficPercentage")+"\n");
		    	for(int i=0;i<vectorPro.size();i++) 
		    	{
                    Vector conVect = (Vector)vectorPro.get(i);
                    float traff = Float.parseFloat((String)conVect.get(0));
                    String protocol = (String)conVect.get(1);
		        	// Protocol numbers are converted to names with getProtNameFromProtID, using
		        	// Integer.parseInt.
		        	if(!reportDetailsU.isName(protocol))
				        protocol = reportDetailsU.getProtNameFromProtID(Integer.parseInt(protocol));
                    writing.write(protocol+"\t");
                    writing.write(reportDetailsU.getKiloMegaBytes(traff)+"\t");
                    // "Consolidated Report" measures outbound application shares against the OUT
                    // total. Other types divide protocol traffic by grandTotalA.
                    int utilize = Math.round(((traff*100/(type.equalsIgnoreCase("Consolidated Report")?grandTotalcOUT:grandTotalA))));
                    writing.write(utilize+"%\n");
		        }
                writing.write("\n\n");
            }
            else 
            {
            	writing.write(bundle.getString("Nodata")+"\n\n");
            }

           if( totalVectIN != null && totalVectIN.size() > 0)
            {
            	// Only the "consolidate" type uses the "Top" headings. "Consolidated Report" and
            	// other types use the SourceIN label.
            	if(type.equalsIgnoreCase("consolidate"))
            	{
                    writing.write(bundle.getString("TopSource")+"\n");
            	}
            	else
            	{
                    writing.write(bundle.getString("SourceIN")+"\n");
            	}
                writing.write(bundle.getString("Source")+"\t");
                writing.write(bundle.getString("Traffic")+"\t");
                writing.write(bundle.getString("TrafficPercentage")+"\n");
		    	for(int i=0;i<totalVectIN.size();i++) 
		    	{
                    Vector conVect =(Vector)totalVectIN.get(i);
                    String source = (String)conVect.get(1);
                    writing.write(source+"\t");
                    float traff = Float.parseFloat((String)conVect.get(0));
                    writing.write(reportDetailsU.getKiloMegaBytes(traff)+"\t");
                    // Source shares are always measured against the IN total, grandTotalcIN.
                    int utilize = Math.round(((traff*100/grandTotalcIN)));
                    writing.write(utilize+"%\n");
				}
                writing.write("\n\n");
            }
            else 
            {
            	writing.write(bundle.getString("Nodata")+"\n\n");
            }
           if(totalVectOUT != null && totalVectOUT.size() > 0)
            {
            	if(type.equalsIgnoreCase("consolidate"))
            	{
                    writing.write(bundle.getString("TopDestination")+"\n");
                    writing.write(bundle.getString("Destination")+"\t");
            	}
                else
                {
                    writing.write(bundle.getString("SourceOUT")+"\n");
      		        writing.write(bundle.getString("Source")+"\t");
                }
                writing.write(bundle.getString("Traffic")+"\t");
                writing.write(bundle.getString("TrafficPercentage")+"\n");
		    	for(int i=0;i<totalVectOUT.size();i++) 
		    	{
                    Vector conVect =(Vector)totalVectOUT.get(i);
                    float traff = Float.parseFloat((String)conVect.get(0));
                    String destination= (String)conVect.get(1);
                    writing.write(destination+"\t");
                    writing.write(reportDetailsU.getKiloMegaBytes(traff) +"\t");
                    int utilize = Math.round(((traff*100/grandTotalcOUT)));
                    writing.write(utilize+"%\n");
                }
                writing.write("\n\n");
            }
            else 
            {
            	writing.write(bundle.getString("Nodata")+"\n\n");
            }
           // The fifth section shows conversations for "consolidate" and inbound destinations for
           // "Consolidated Report", each with its own heading row.
           if(convVectIN != null && convVectIN.size() > 0)
            {
            	if(type.equalsIgnoreCase("consolidate"))
            	{
                    writing.write(bundle.getString("TopConversation")+"\n");
                    writing.write(bundle.getString("Source")+"\t");
                    writing.write(bundle.getString("Destination")+"\t");
                    writing.write(bundle.getString("Application")+"\t");
                    writing.write(bundle.getString("Traffic")+"\n");
                }
            	else
            	{
                    writing.write(bundle.getString("DestinationIN")+"\n");
                    writing.write(bundle.getString("Destination")+"\t");
                    writing.write(bundle.getString("Traffic")+"\t");
                    writing.write(bundle.getString("TrafficPercentage")+"\n");
                }
		    	for(int i=0;i<convVectIN.size();i++) 
		    	{
                    Vector conVect =(Vector)convVectIN.get(i);
                    String application=null;
                    String source =null;
                    float traff=0;
                    String destination = (String)conVect.get(1);
                    // Consolidated rows are [traffic, destination]. Conversation rows are [source,
                    // destination, application, ..., ..., traffic], with the traffic at index 5.
                    if(type.equalsIgnoreCase("Consolidated Report"))
                    {
	                    traff = Float.parseFloat((String)conVect.get(0));
                    }
            		else 
            		{
                    source = (String)conVect.get(0);
                    application = (String)conVect.get(2);
		            if(!reportDetailsU.isName(application))
			            application = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(application));
                    traff = Float.parseFloat((String)conVect.get(5));
                    }
                	// Conversation rows print source, destination, application and size and have
                	// no percentage column. Consolidated rows print destination, size and a share
                	// of the IN total.
                	if(type.equalsIgnoreCase("consolidate"))
                	{
                    	writing.write(source+"\t");
                	}
                    writing.write(destination+"\t");
            		if(type.equalsIgnoreCase("consolidate"))
            		{
				    	writing.write(application+"\t");
				    	writing.write(reportDetailsU.getKiloMegaBytes(traff) +"\n");
            		}
                    if(type.equalsIgnoreCase("Consolidated Report"))
                    {
				    	writing.write(reportDetailsU.getKiloMegaBytes(traff) +"\t");
                        int utilize = Math.round(((traff*100/grandTotalcIN)));
                        writing.write(utilize+"%\n");
                    }
                }
                writing.write("\n\n");
            }
            else 
            {
            	writing.write(bundle.getString("Nodata")+"\n\n");
            }

            if(convVectOUT != null && convVectOUT.size() > 0)
            {
                float grandTotalD = 0;
            	// "consolidate" ranks DSCP values against "grandTotalD". Other types rank outbound
            	// destinations against "trafficOUT". Both values are unboxed, so a missing one
            	// throws.
            	if(type.equalsIgnoreCase("consolidate"))
            	{
                    grandTotalD =(Float)sessionHash.get("grandTotalD");
                    writing.write(bundle.getString("pieChart.TopDscp")+"\n");
                    writing.write("DSCP"+"\t");
            	}
                else
                {
                    grandTotalD =(Float)sessionHash.get("trafficOUT");
                    writing.write(bundle.getString("DestinationOUT")+"\n");
    		        writing.write(bundle.getString("Destination")+"\t");
                }
                writing.write(bundle.getString("Traffic")+"\t");
                writing.write(bundle.getString("TrafficPercentage")+"\n");
		    	for(int i=0;i<convVectOUT.size();i++)
		    	{
                    Vector conVect =(Vector)convVectOUT.get(i);
                    float traff = Float.parseFloat((String)conVect.get(0));
                    String entity = (String)conVect.get(1);
                // Entities found in dscpMapHash are shown under their mapped name; all others are
                // printed as they are.
                if(NetFlowUtil.dscpMapHash.containsKey(entity)){  
                    entity =(String)NetFlowUtil.dscpMapHash.get(entity);
                }
                    writing.write(entity+"\t");
                    writing.write(reportDetailsU.getKiloMegaBytes(traff)+"\t");
                    // The share is round(traff*100/grandTotalD), so 30 out of 120 prints "25%".
                    int utilize = Math.round(((traff*100/grandTotalD)));
                    writing.write(utilize+"%\n");
				}
                writing.write("\n\n");
            }
            else 
            {
            	writing.write(bundle.getString("Nodata")+"\n\n");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }   
    }
}
