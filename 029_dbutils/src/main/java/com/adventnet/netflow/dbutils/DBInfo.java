/*
 * Runs diagnostic queries listed in an XML file under the server's troubleshooting directory and
 * appends their results, as tab-separated text, to a log file in the same directory. main takes
 * one timestamp, has ConnectionUtil find the database server and load its datasource, opens the
 * log for appending, then calls parseXmlAndExecute. That method handles METAQUERY elements first,
 * then COUNTALONE, then QUERY. Each query runs on its own connection through executeForMetaQuery
 * or executeQuery. The static writer and timestamp are set only in main, so the other methods
 * depend on main having run first.
 */
package com.adventnet.netflow.dbutils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DBInfo {

	/**
	 * Built once at class load from the jboss.home.dir system property; if the property is unset,
	 * the path begins with the text "null".
	 */
	private static String fileName = System.getProperty("jboss.home.dir")+File.separator+"troubleshooting"+File.separator+"DBInfoQueries_mssql.xml";
    /**
     * main opens this file in append mode, so each run adds below the output of earlier runs.
     */
    private static String outFileName = System.getProperty("jboss.home.dir")+File.separator+"troubleshooting"+File.separator+"Info.log";
    /**
     * Shared by every method that writes results; it is assigned only in main, before
     * parseXmlAndExecute is called.
     */
    private static BufferedWriter out;
    /**
     * Taken once at the start of main, so every section written in one run carries the same time.
     */
    private static Timestamp ts;
	
    public static void parseXmlAndExecute(){

       try {			       			
			File file = new File(fileName);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = db.parse(file);
			
			doc.getDocumentElement().normalize();
            System.out.println("------------------------------------------------------------------------");
            out.write("Getting Info From the DB "+ts);
            out.write("\n------------------------------------------------------------------------\n");
            System.out.println("------------------------------------------------------------------------");
            System.out.println("=======================================================================");		
			// Each EXACTQRY here must return table names in its first column, since
			// executeForMetaQuery reads only column 1.
			NodeList nodeMetaLst = doc.getElementsByTagName("METAQUERY");		
		
           for (int j = 0; j < nodeMetaLst.getLength(); j++) {
               	Node qryNode = nodeMetaLst.item(j);
               	// getElementsByTagName returns only element nodes, so this cast holds for every
               	// item.
               	Element fstQry = (Element) qryNode;	
	               	String heading = fstQry.getAttribute("HEADING");
	               	System.out.println(heading+" Entries");
	               	String query = fstQry.getAttribute("EXACTQRY");
	               	executeForMetaQuery(query);
			}
 	
           NodeList countLst = doc.getElementsByTagName("COUNTALONE");
           
           System.out.println("The length of count alone is "+countLst.getLength());
           for (int k = 0; k < countLst.getLength(); k++) {
           	Node qryNode = countLst.item(k);
           	Element fstQry = (Element) qryNode;	
           		// StringTokenizer skips empty tokens, so "A,,B" yields two tables, but spaces are
           		// kept: "A, B" yields "A" and " B".
           		String tblNames[] = tokenizeString(fstQry.getAttribute("TABLENAMES"));
           		for(int i = 0;i < tblNames.length;i++){
                    System.out.println("Info obtained for "+tblNames[i]);
           			out.write("\n"+tblNames[i]+" - "+ts+"\n"+"count(*)"+"\n");
           			// A count query returns one column, so exactly one value is read per row.
           			executeQuery("select count(*) from "+tblNames[i],1);
           			out.write("\n-----------------------------------------------------------------------------------"+"\n");
           		
           		}
           	
	           
           	}
	        NodeList nodeLst = doc.getElementsByTagName("QUERY");
				for (int s = 0; s < nodeLst.getLength(); s++) {
			
					Node qryNode = nodeLst.item(s);
			
					Element fstQry = (Element) qryNode;
					String heading = fstQry.getAttribute("HEADING");
					System.out.println(heading);
					String subHeading = fstQry.getAttribute("SUBHEADING");
                    out.write(subHeading);
                    out.write("\n-----------------------------------------------------------------------------------"+"\n");
					// The column names are written as a tab-separated header line; executeQuery
					// starts each row on a new line below it.
					String clmNames[] = tokenizeString(fstQry.getAttribute("COLUMNNAMES"));
					for(int i = 0;i < clmNames.length;i++){
                        out.write(clmNames[i]+"\t");
					}
					// Sets how many columns are read from each row. A missing or non-numeric value
					// throws here, and the outer catch abandons all remaining elements.
					int noOfClms = Integer.parseInt(fstQry.getAttribute("COLUMNS"));
					
					String query = fstQry.getAttribute("EXACTQRY");
					executeQuery(query,noOfClms);
					out.write("\n-----------------------------------------------------------------------------------"+"\n");
				}		
		} catch (Exception e) {
			e.printStackTrace();
		}

    }
    
    // For every table name returned by the query, writes its row count and collection time range
    public static void executeForMetaQuery(String query){
        // Fixed at 3 to match the three aggregates in the per-table query below.
        int noOfClms = 3;
        String result = "";
        ResultSet rs = null;
        ResultSet rs1 = null;
        Connection conn = null;
        Statement stmt = null;
        Statement stmt1 = null;

        try{
            conn = ConnectionUtil.getConnection();
            stmt  = conn.createStatement();
            // A second statement is needed because executing on stmt would close rs while its
            // table names are still being read.
            stmt1 = conn.createStatement();
			rs = stmt.executeQuery(query);
			        	while(rs.next()){
			        	   String tblName = rs.getString(1);
			               out.write("\n"+tblName+" "+ts+"\n");
			               out.write("count(*)"+"\t"+"MIN(COLLECTION_TIME)"+"\t"+"MAX(COLLECTION_TIME)"+"\n");
			        	   // Each listed table must have a COLLECTION_TIME column; otherwise the
			        	   // exception ends the loop for all remaining tables.
			        	   rs1 = stmt1.executeQuery("select count(*),MIN(COLLECTION_TIME),MAX(COLLECTION_TIME) from "+tblName);
			        	   while(rs1.next()){
			        	   for (int i = 1; i <= noOfClms; i++) {
	                  	      // SQL NULL comes back as null and is written as "null", so an empty
	                  	      // table prints "0 null null".
	                  	      String clValue1 = rs1.getString(i);
                              out.write(clValue1+"\t");
	                        }
			        	   	out.write("\n"+"------------------------------------------------------------------------");
			        	   		
			        	   }
			          }
       
		}catch(Exception e){
			e.printStackTrace();
        
		}finally{

			try{
				if(rs != null) {rs.close();}
				// Only the last rs1 is closed here; each earlier one was closed by JDBC when stmt1
				// ran its next query.
				if(rs1 != null) {rs1.close();}
				if(stmt != null) {stmt.close();}
				if(stmt1 != null) {stmt1.close();}
				if(conn != null) {conn.close();}
			}catch(Exception ee){}
		}
		
    }
	/**
	 * Opens and closes its own connection per call. Each result row is written on a new line, with
	 * its first noOfClms columns separated by tabs; a NULL is written as "null".
	 */
	public static void executeQuery(String query,int noOfClms){
	    String result = "";
	    ResultSet rs = null;
	    Connection conn = null;
	    Statement stmt = null;

	    try{
	        conn = ConnectionUtil.getConnection();
	        stmt  = conn.createStatement();

			rs = stmt.executeQuery(query);
			            	while(rs.next()){
		            		out.write("\n");
			            	    for (int i = 1; i <= noOfClms; i++) 
			            	    {
			            	      String clValue = rs.getString(i);
	                              out.write(clValue+"\t");
			            	    }
			            	  
	                         }
           
		}catch(Exception e){
			e.printStackTrace();
	
		}finally{

			try{
				if(rs != null) {rs.close();}
				if(stmt != null) {stmt.close();}
				if(conn != null) {conn.close();}
			}catch(Exception ee){}
		}
		
	 }
	
	/**
	 * Splits on commas with StringTokenizer, so an empty string gives a zero-length array and no
	 * query is run.
	 */
	private static String[] tokenizeString(String str){
		StringTokenizer token = new StringTokenizer(str,",");
		int length = token.countTokens();
		String[] s = new String[length];
		for(int i = 0; i < length; i++){
			s[i] = token.nextToken();
		}
		return s;
	}
	public static void main(String args[]){
		try{
			ts = new Timestamp(System.currentTimeMillis());	
			String dbServer = ConnectionUtil.getDBServerInfo();
			ConnectionUtil.parseDSFile(dbServer);
			// Opened after the timestamp and connection setup, and before parseXmlAndExecute,
			// which writes through it.
			out = new BufferedWriter(new FileWriter(outFileName,true));
		
			parseXmlAndExecute();
			// Closing flushes the buffered output. If an earlier step throws, this call and the
			// parse are both skipped.
			out.close();
		
			
		}catch(Exception ee){
			ee.printStackTrace();
			
		}
	}

}
