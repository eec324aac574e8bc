package com.adventnet.netflow.schedule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Paint;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

public class SchHandler {
	ResourceBundle bundle;
	public static String encoding;

	Logger nfLogger	= Logger.getLogger("com.adventnet.netflow");

	private Color inColor  = new Color (50,80,183);
	private Color outColor = new Color(0,255,0);
	String beanTZone = "";
    
	/**
	 * Loads the active interfaces together with their router.
	 * If devVect is empty all interfaces are loaded, otherwise only the interface IDs it contains.
	 * @return Hashtable where key is the interface ID and value is a Vector of
	 * router display name, link name and speed.
	 */
	public Hashtable loadManagedInterfaces(Vector devVect) {
		Hashtable devHash= new Hashtable();
		String routerTable = "NetFlow_Router";
		String interfaceTable = "NetFlow_Interface";
		String ifID = null,ifName = null,routName = null;
		Long  speed = null;
		String[] col1 = {"ROUTER_ID"};
		SelectQuery ifInfo = new SelectQueryImpl(new Table(routerTable));
		ifInfo.addSelectColumn(new Column(null, "*"));
		ifInfo.addJoin(new Join(routerTable,interfaceTable,col1,col1,1));
		// Only rows whose STATE is 0 are loaded, further filtered on INTERFACE_INDEX against 0.
		ifInfo.setCriteria(new Criteria(new Column(interfaceTable,"STATE"),new Integer(0),0).and(new Column(interfaceTable,"INTERFACE_INDEX"),new Integer(0),1));
		try 
		{
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ifInfo);		       
			nfLogger.finer("queryDataObj is "+queryDataObj);
			if(devVect.size() == 0)
			{	
				Iterator ifItr = queryDataObj.getRows(interfaceTable);
				while(ifItr.hasNext())
				{
					Vector ifVect = new Vector();
					Row ifRow = (Row)ifItr.next();
					// Keys are interface IDs as strings, matching the string IDs callers pass in
					// devVect.
					ifID = ( (Integer) ifRow.get("INTERFACE_ID")).toString();
					ifName = (String) ifRow.get("LINK_NAME");
					speed =  (Long) ifRow.get("SPEED");
					Row routRow = queryDataObj.getRow(routerTable,ifRow);
					routName = (String) routRow.get("ROUTER_DISPLAYNAME") ;
					// Positions are fixed: 0 is the router display name, 1 is the link name and 2
					// is the speed as a Long.
					ifVect.add(0,routName);
					ifVect.add(1,ifName);
					ifVect.add(2,speed);
					devHash.put(ifID, ifVect);
				}					
				return devHash;	
			}
			else
			{	
				nfLogger.finer("query do size"+queryDataObj.size(interfaceTable));
				nfLogger.finer("query do is"+queryDataObj);
				if(queryDataObj.size(interfaceTable) > 0)
				{
					for(int i=0; i < devVect.size(); i++)
					{
						Vector ifVect = new Vector();
						// Each entry must be a numeric string. A non-numeric one throws, and the
						// map built so far is returned.
						ifID = (String)devVect.get(i);
						int interfaceId = Integer.parseInt(ifID);
						Iterator itrRow= queryDataObj.getRows(interfaceTable,new Criteria( new Column( interfaceTable,"INTERFACE_ID"),new Integer(interfaceId),0));
						// IDs with no matching active interface are left out of the map rather
						// than mapped to null.
						if(itrRow.hasNext())
						{	
							Row ifRow = (Row)itrRow.next();
							ifName = (String) ifRow.get("LINK_NAME");
							speed =  (Long) ifRow.get("SPEED");
							Row routRow = queryDataObj.getRow(routerTable,ifRow);
							routName = (String) routRow.get("ROUTER_DISPLAYNAME") ;
							ifVect.add(0,routName);
							ifVect.add(1,ifName);
							ifVect.add(2,speed);
							devHash.put(ifID, ifVect);
						}	
					}
					return devHash;	
				}
			}
		}
		catch (Exception e) 
		{
			nfLogger.severe("Exception retrieving Schedule Information");
			e.printStackTrace();
		}
		// On any failure this is whatever was collected before it, possibly empty.
		return devHash;	
	}
	
	/* 
	 * @param Vector of Strings which are IP Group IDs.
	 * @return Hashtable where key is IP Group ID and Value is IP Group Name.
	 * The hashtable may be empty, if no IP Groups found with given IP Group IDs, 
	 * or may contain more then one entry when IP Group Schedules are run for
	 * Multiple IP Groups.
	 */
	public Hashtable loadIpGroups(Vector devVect){
		Hashtable devHash= new Hashtable();
		String ipGroupsTable = "IPGroups";
		SelectQuery ipgroup = new SelectQueryImpl(new Table(ipGroupsTable));
		ipgroup.addSelectColumn(new Column(ipGroupsTable,"IP_GROUP_ID"));
		ipgroup.addSelectColumn(new Column(ipGroupsTable,"IP_GROUP_NAME"));
		ipgroup.addSelectColumn(new Column(ipGroupsTable,"IP_GROUP_STATE"));
		// Only groups with IP_GROUP_STATE 0 are candidates, so IDs of other groups are silently
		// missing from the result.
		ipgroup.setCriteria(new Criteria(new Column(ipGroupsTable,"IP_GROUP_STATE"),new Integer(0),0));	
		
		try {
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ipgroup);		       
			nfLogger.finer("queryDataObj is "+queryDataObj);
			if(devVect.size() == 0)
			{	
				Iterator ipgResult = queryDataObj.getRows(ipGroupsTable);
				while(ipgResult.hasNext())
				{
					Row groupRow = (Row)ipgResult.next();
					String ipGroupID = ( (Integer) groupRow.get("IP_GROUP_ID")).toString();
					String ipGroupName = (String) groupRow.get("IP_GROUP_NAME");
					devHash.put(ipGroupID, ipGroupName);
				}
			}
			else
			{
				for(int i=0; i<devVect.size(); i++)
				{					
					String id = (String)devVect.get(i);
					int ipGroupID = Integer.parseInt(id);
					String ipGroupName = "";
					Row groupRow = queryDataObj.getRow(ipGroupsTable,new Criteria(new Column(ipGroupsTable,"IP_GROUP_ID"),new Integer(ipGroupID),0));
					if(groupRow != null)
					{	
						ipGroupName = (String) groupRow.get("IP_GROUP_NAME");
						devHash.put(id, ipGroupName);
					}
				}
			}
		} catch (Exception e) {
			nfLogger.severe("Exception retrieving IPGroup Information");
			e.printStackTrace();
		}
		return devHash;	
	}
    
    /**
	 * Generates the IN/OUT traffic time series graph and saves it as a PNG file.
	 * @param dataset
	 * @param xAxis
	 * @param yAUnit
	 * @param graphOption
	 * @param stTime
	 * @param edTime
	 * @param schName
	 * @param ifName
	 * @param percentile
	 * @param stitle
	 * @return String file name
	 */
	public String generateGraphTimeSeries(TableXYDataset dataset, DateAxis xAxis, String yAUnit, String graphOption, long stTime, long edTime, String schName, String ifName,double[] percentile,String stitle)throws Exception{
		ifName = removeSplChars(ifName);
		// The current time is added to the name so repeated runs for the same interface do not
		// overwrite each other.
		String filenamePrefix = ifName+System.currentTimeMillis()+".png";
		nfLogger.finer("file name with if"+filenamePrefix);
		File chartDir = new File(System.getProperty("server.home")+File.separator+"reports"+File.separator+"charts"+File.separator+schName);
		if(!chartDir.exists())
		{
			// mkdir creates only the last level, so server.home/reports/charts must already exist.
			chartDir.mkdir();
		}
		String saveas = chartDir.getPath()+File.separator+filenamePrefix;

		try{
			//dataset is split into two parts containing inDataset and outDataset
			Hashtable myHash = splitTimeTableXYDataset(dataset);

			XYDataset dataset1 = null;
			XYDataset dataset2 = null;
			if(myHash != null && myHash.containsKey("IN"))
			{
				dataset1 = (TimeTableXYDataset)myHash.get("IN");
			}
			if(myHash != null && myHash.containsKey("OUT"))
			{
				dataset2 = (TimeTableXYDataset)myHash.get("OUT");
			}

			StandardXYItemLabelGenerator labelGenerator = new StandardXYItemLabelGenerator(new SimpleDateFormat("dd-MMM-yyyy",Locale.UK));

			String yAxisUnit = "Traffic ("+yAUnit+")";
			NumberAxis yAxis = new NumberAxis(yAxisUnit);
			yAxis.setAutoRangeIncludesZero (true);
			yAxis.setLabelAngle(50.25);
			// Percentage graphs are fixed to 0–100 instead of auto-ranging.
			if (graphOption.equalsIgnoreCase("percentage"))
			{
				yAxis.setMinimumAxisValue(0.0);
				yAxis.setMaximumAxisValue(100.0);
			}
			
			XYAreaRenderer renderer = new XYAreaRenderer(4, labelGenerator, null);
			renderer.setSeriesPaint(0,outColor);
			SimpleDateFormat sdformat = TimeZoneUtil.getAppropriateDateFormat(edTime - stTime);
			// An unknown or empty zone ID makes TimeZone fall back to GMT, so labels are in GMT
			// until beanTZone is set.
			sdformat.setTimeZone(TimeZone.getTimeZone(beanTZone));
			xAxis.setDateFormatOverride(sdformat);
			
			XYPlot plot = new XYPlot(dataset1,xAxis,yAxis,renderer);
			XYItemRenderer renderer2 = new StandardXYItemRenderer();
			renderer2.setSeriesPaint(0,inColor);
			renderer2.setToolTipGenerator(new StandardXYItemLabelGenerator(new SimpleDateFormat("d-MMM-yyyy"), new DecimalFormat("0.00")));
			plot.setSecondaryDataset(0,dataset2);
			plot.setSecondaryRenderer(0,renderer2);
			plot.setInsets(new Insets(3, 25, 10, 25));
			double in=0,out=0;

			if(percentile != null)
			{
				in = percentile[0];
			    out = percentile[1];			
			    // Percentile lines are not drawn on packet graphs.
			    if (!graphOption.equalsIgnoreCase("packets"))
			    {
				   Marker marker = new ValueMarker(in);
				   Paint paint = new Color(0xFE,0x03,0x03);
				   marker.setPaint(paint);
				   plot.addRangeMarker(marker);

				   marker = new ValueMarker(out);
				   paint = new Color(0xFE, 0xA0, 0x46);
				   marker.setPaint(paint);
				   plot.addRangeMarker(marker);
				   
				   double angle = 110;
				   String label = bundle.getString("IN95thPercentile");  //No I18N
				   // Labels are spread across the span. IN sits at one quarter and OUT at three
				   // quarters; for stTime 0 and edTime 4000, mid is 2000, so IN is at 1000 and OUT
				   // at 3000.
				   long mid = (stTime + edTime) / 2;
				   //For IN percentile
				   //Display the annotation only when the value is greater than 1
				   if(in != 0 & in > 1)
				   {
					   XYPointerAnnotation pointer = new XYPointerAnnotation( label, (stTime+mid)/2,in , angle);
					   pointer.setArrowLength(5);
					   pointer.setLabelOffset(5);
					   plot.addAnnotation(pointer);
				   }

				   //For OUT percentile
				   if((out != 0 ) & (out > 1))
				   {   
					   label = bundle.getString("OUT95thPercentile"); //No I18N
					   XYPointerAnnotation pointer = new XYPointerAnnotation( label, (mid+edTime)/2, out, angle);
					   pointer.setArrowLength(5);
					   pointer.setLabelOffset(5);
					   plot.addAnnotation(pointer);
				   }
			   }
		   }
			
			// set the range , so that the  domain axis would not start with 0
			// set the tick unit according to the time span
			DateAxis dateAxis = (DateAxis)plot.getDomainAxis();
		    // An explicit range keeps the domain axis from starting at 0 and matches the requested
		    // period even where data is sparse.
		    dateAxis.setRange(new Date(stTime),new Date(edTime));
		    dateAxis.setTickUnit(getUtil().setAppropriateTickUnit(edTime-stTime));
		    
		    int seriesCount1 = dataset1.getSeriesCount();
			int seriesCount2 = dataset2.getSeriesCount();
			String graphTitle = "";
			if(dataset1.getItemCount(seriesCount1) < 1 && dataset2.getItemCount(seriesCount2) < 1)
			{
                plot.setNoDataMessage(bundle.getString("nopointstoplot"));//No I18N		    	
		    	graphTitle = "";//No I18N
		    }
		    else if( stitle!= null)
		    {
		    	 if( stitle.equalsIgnoreCase("1Min")){
		    	  graphTitle = bundle.getString("traffic.1minavg"); 
		    	 }
		    	 else if(stitle.equalsIgnoreCase("10Min")){
		    	  graphTitle = bundle.getString("traffic.10minavg"); 
		    	 }
		    	 else if(stitle.equalsIgnoreCase("Hourly")){
		    	  graphTitle = bundle.getString("traffic.hourlyavg"); 
		    	 }
		    	 else if(stitle.equalsIgnoreCase("6Hour")){
		    	  graphTitle = bundle.getString("traffic.6houravg");
		    	 }
		    	 else if(stitle.equalsIgnoreCase("24Hour")){
		    	  graphTitle = bundle.getString("traffic.dailyavg");
		    	 }
		    	 else
		    	 { 
		    		graphTitle = bundle.getString("traffic.weeklyavg");
		    	 }
		    }
			// REVERSE order draws the secondary OUT line over the primary IN area.
			plot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
			Font font = new Font("hai",Font.BOLD,10);
			JFreeChart chart = new JFreeChart("   ",font,plot,false);
			chart.setBackgroundPaint(new Color(255,255,255));
			chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica",Font.BOLD,11)));
			
			String filePNGName = null;
			
			 // The fixed 617 x 190 size is the size of the saved image.
			 ChartUtilities.saveChartAsPNG(new File(saveas),chart, 617, 190, null, true, 0);
			 nfLogger.finer("PNG file Name in generateGraphTimeSeries() :"+filePNGName);
			 nfLogger.finer("file saved"+saveas);


		}catch(Throwable t)	{
			t.printStackTrace();
		}
		// Only the bare file name is returned, not the directory. It is returned even when
		// building or saving the chart failed, because those errors are caught above.
		return filenamePrefix;
	}
		
	
	
	//splitTimeTableXYDataset method is used to split the given TimeTableXYDataset into 2 different datasets

	private Hashtable splitTimeTableXYDataset(TableXYDataset dataset){

		Hashtable split = new Hashtable();
		TimeTableXYDataset inTime = new TimeTableXYDataset();
		TimeTableXYDataset outTime = new TimeTableXYDataset();

			for(int i =0;i<dataset.getSeriesCount();i++)
			{
				// TableXYDataset shares its x values across series, so one item count serves every
				// series. j is advanced inside the lock, so every item is visited exactly once.
				for(int j =0;j<dataset.getItemCount();){
					long xValue= 0 ;
					double yValue = 0.0;
					
					// A null x value leaves xValue at 0, and the item is then dropped. A null y
					// value is kept as 0.0.
					if(dataset.getXValue(i,j) != null)
					{
						xValue= (Long)dataset.getXValue(i,j);
					}
					
					if(dataset.getYValue(i,j) != null){
						yValue= (Double)dataset.getYValue(i,j);
					}
					
					String inOut = dataset.getSeriesName(i);

					// The lock is held on JFreeChart's shared working calendar while Millisecond
					// periods are built.
					synchronized(RegularTimePeriod.WORKING_CALENDAR)
					{
						// Series named anything other than IN or OUT are ignored. Both datasets
						// are always returned, even when they are empty.
						if(xValue != 0 && (inOut != null) && inOut.equals("IN"))
						{
							inTime.add(new Millisecond(new Date(xValue)),yValue,"IN");
						}
						else if(xValue != 0 && (inOut != null) && inOut.equals("OUT"))
						{
							outTime.add(new Millisecond(new Date(xValue)),yValue,"OUT");
						}
						j++;
					}
				}
			}	

		split.put("IN",inTime);
		split.put("OUT",outTime);
		
		return split;
	}
	
	/**
	 * This method reads the files from each sub directory of the given report directory
	 * and zips them, starting a new zip file after every 50 entries.
	 * @param path of a particular report
	 * @return Vector containing the zipped file paths
	 */

	private Vector readFilesAndZip(File path) throws Exception
	{
		String schDir = path.getPath();
		nfLogger.finer("dir value is"+schDir);
		String name = path.getName();
		nfLogger.finer("name is"+name); 
		String[] routDirs = null;
		FileOutputStream fos = null;
		ZipOutputStream zip = null;
		FileInputStream fis = null;
		Vector zipFiles = new Vector();
		int thresholdCount = 50;
		int dirCount = 1;
		int count = 0;
		String zipFile = null;
		try
		{
			if(path.isDirectory()){  

				// The listing is taken before the first zip is created inside this directory, so
				// the archives are not in routDirs. Plain files at this level are skipped anyway
				// because listFiles() returns null for them.
				routDirs = path.list();
				nfLogger.finer("router dirs"+routDirs);
				zipFile = schDir+File.separator+name+"_"+dirCount+".zip";
				fos = new FileOutputStream(zipFile);
				zip = new ZipOutputStream(fos);
				// The encoding applies to entry names, so names in non-ASCII characters depend on
				// this static field being set.
				zip.setEncoding(encoding);
				
				nfLogger.finer("rout dirs length"+routDirs.length);
				String namezip = name+'_'+getTimeString();       
				for(int i = 0; i < routDirs.length; i++)
				{
					File dir = new File(schDir+File.separator+routDirs[i]);
					if(dir.listFiles() != null)
					{			    

						File[] repFiles = dir.listFiles();
						nfLogger.finer("files array length"+repFiles.length);

						for(int j = 0; j < repFiles.length; j++)
						{
							nfLogger.finer("j val "+j);
							// A new archive starts only after an entry has been written and every
							// 50 entries; count is reset with it. For example, 120 files give
							// name_1.zip with 50 entries, name_2.zip with 50 and name_3.zip with
							// 20.
							if(count > 0 && count % thresholdCount == 0){
								dirCount++;
								nfLogger.finer("dircount"+dirCount);
								zip.closeEntry();
								zip.close();
								fis.close();
								fos.close();

								nfLogger.finer("zip inner going to add"+zipFile);
								zipFiles.add(zipFile);
								zipFile = schDir+File.separator+name+"_"+dirCount+".zip";

								fos = new FileOutputStream(zipFile);
								zip = new ZipOutputStream(fos);
								zip.setEncoding(encoding);
								count = 0;
							}
							zip.setLevel(9);
							zip.setMethod(ZipOutputStream.DEFLATED);
							nfLogger.finer("zip file path"+repFiles[j].getName());
							// Entries are stored under name_timestamp/routerDir/fileName, so each
							// archive unpacks into one folder.
							org.apache.tools.zip.ZipEntry entry = new org.apache.tools.zip.ZipEntry(namezip+File.separator+routDirs[i]+File.separator+ repFiles[j].getName()); 
							entry.setTime(repFiles[j].lastModified());
							// The whole file is read into one buffer whose size is cast to int,
							// and only a single read call is made. bytesRead is logged but not
							// checked against fileLength.
							int fileLength = (int)repFiles[j].length();
							fis = new FileInputStream(repFiles[j]);
							byte[] wholeFile = new byte[fileLength];
							int bytesRead = fis.read(wholeFile,0,fileLength); 
							nfLogger.finer("bytes read is"+bytesRead);
							fis.close();
							zip.putNextEntry(entry);
							zip.write(wholeFile,0,fileLength);
							count++;

						}//j loop closed
					}
				}//i loop closed

				if(zip != null)
				{
					zip.closeEntry();
					zip.close();
				}
				if(fis != null)
					fis.close();
				if(fos != null)
					fos.close();	

				//String contains last zip file path			
				nfLogger.finer("Populating zip files vector to send"+zipFile);
				// The last, partly filled archive is added here; earlier ones were added as they
				// rolled over. If the directory holds no files, this is a single empty name_1.zip.
				zipFiles.add(zipFile);
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			if(fis != null)
				fis.close();
			if(fos != null)
				fos.close();
		}
		// A path that is not a directory, or a failure caught above, gives an empty or partial
		// list. The exception is not rethrown.
		return zipFiles;
	}  
	

	/**
	 * Collects the absolute path of every file one level below each subdirectory, regardless of
	 * extension. It returns an empty list when path is not a directory.
	 */
	private Vector readPdfFiles(File path)throws Exception
	{
		String schDir = path.getPath();
		nfLogger.finer("dir value is"+schDir);
		String name = path.getName();
		nfLogger.finer("name is"+name); 
		String[] routDirs = null;
		Vector pdfFiles = new Vector();

		try
		{
			if(path.isDirectory())
			{  
				routDirs = path.list();
				for(int i = 0; i < routDirs.length; i++)
				{
					File dir = new File(schDir+File.separator+routDirs[i]);
					if(dir.listFiles() != null)
					{			    
						File[] repFiles = dir.listFiles(); 
						nfLogger.finer("files array length"+repFiles.length);
						for(int j = 0; j < repFiles.length; j++)
						{
							String pdfFileName = repFiles[j].getAbsolutePath();
							pdfFiles.add(pdfFileName);							
						}
					}
				}
			}
		}			
		catch(Throwable t)
		{
			t.printStackTrace();
		}		
		
		return pdfFiles;
	}		
	
      
}
