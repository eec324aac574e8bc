/*
 * Streams a file from the JVM temp directory, named by the chartname parameter, to the response; a
 * request with no name, a path outside that directory or a missing file gets no body.
 */
package com.adventnet.nba.client.chart;

import java.io.File;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.servlet.ServletUtilities;

public class NbaDisplayChart extends HttpServlet{
    
    public NbaDisplayChart(){
	super();
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
    {
	String chartname = request.getParameter("chartname");
	if( chartname == null )
	    return;
	   
        chartname = ServletUtilities.searchReplace(chartname,"..","");
        File  tmpdir = new File( System.getProperty( "java.io.tmpdir" ) );
        File  file = new File( tmpdir, chartname);
	// The canonical comparison resolves links and relative parts that removing ".." alone leaves
	// in place.
	if(!isInsideDir(tmpdir, file) )
	    return;
	if(!file.exists() )
	    return;
            
        try{
            ServletUtilities.sendTempFile(file,response);
        }
        catch(Exception e){
	    e.printStackTrace();
	}
    }

    private static boolean isInsideDir(File dir, File file)
    {
	try{
	    String dirPath = dir.getCanonicalPath();
	    // The trailing separator keeps a sibling directory whose name merely begins with the temp
	    // directory's name from passing the prefix test.
	    if(!dirPath.endsWith(File.separator))
		dirPath = dirPath + File.separator;
	    return file.getCanonicalPath().startsWith(dirPath);
	}
	catch(java.io.IOException e){
	    return false;
	}
    }

}
