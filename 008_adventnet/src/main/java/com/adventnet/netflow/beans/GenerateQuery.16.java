package com.adventnet.netflow.beans;
import com.adventnet.netflow.flow.util.NFGroupManager;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * <p>
 * The class retrieves the data from data storage and adds to the dataset.<br>
 * The readFileData() is the top function which in turn calls the
 * ancillary functions in this class.
 * </p>
 */
public class GenerateQuery
{
    private static Logger nfLogger = Logger
            .getLogger("com.adventnet.netflow");

    /* Passing the value to for calculating the 95th percentile for each interface,
     * as it is parsed once and for all the interfaces the percentile should be calculated in the same loop
     * it is passed with a parameter IN and OUT to dedicate the same method to calculate the percentile*/
    
    public void set95thPercentile(
    		double[] arrVal,
    		Hashtable whole, String inOut, long count) {
    	
    	// Sorts the caller's array in place.
    	Arrays.sort(arrVal);
    	
    	int len = (int)count;
    	// Number of top values to drop, rounded: count 100 gives 5, count 30 gives 2 because 1.5
    	// rounds up.
    	int discardValuesFor95th = Math.round(len * 5.0f / 100.0f);
    	//Navigates the sorted array from the end rather than from the start
    	double[] tempArr = new double[arrVal.length];
    	int n = 0;
    	
    	for(int j = arrVal.length - 1; j >= 0; j--)
    	{	    		
    	//This will start from the end and the loop will keep on filling 
    	//the array with values sorted in descending order
    		tempArr[n] = arrVal[j];
    		n++;
    	}
    	
    	int k = 0;
    	int i = 0;
    	double sum = 0;
    	double percentileVal = 0;
    	
    	// After dropping that many, the next value in descending order is the 95th percentile:
    	// count 100 takes tempArr[5], the sixth largest.
    	int perIndex = discardValuesFor95th;
    	
    	// When the index derived from count is beyond the array, 0 is stored.
    	if(perIndex < arrVal.length)
    		percentileVal = tempArr[perIndex];
    	
    	// Any inOut other than "IN" stores under 95thOUT.
    	if(inOut.equals("IN"))
    		whole.put("95thIN", new Double(percentileVal ));
    	else
    		whole.put("95thOUT", new Double(percentileVal ));
    }
    
    /** This is an helper method a file identifier
     * <p> The method identifies particular file for the request by time interval.
     * Also the interface id for which the request to be processed is passed.
     * @param startTimeFull the starting time in long for the request, to identify the file
     * @param endTimeFull the ending time in long for the request, to identify the file
     * @param iIndex the interface id  identify the file  
     * @return the vector contains a collection of file details for that particular interface
     */
	public Vector identifyFiles(long startTimeFull,long endTimeFull,String iIndex )
    {
    	StringBuffer qry = new StringBuffer();
        qry.append("Select START_INDEX,END_INDEX,FILENAME from FileMetaTable where ");
    	Vector fileVect = null;
        try
        {
            qry.append("INTERFACE_ID = ");
            //only a numeric interface id goes into the query
            qry.append(Long.parseLong(iIndex));

            // START_INDEX <= request end and END_INDEX >= request start
            qry.append(" and (");
            qry.append(" START_INDEX <= ");
            qry.append(endTimeFull);
            qry.append(") and (");
            // A partially filled file has the end index -1
            qry.append(" END_INDEX >= ");
            qry.append(startTimeFull);
            qry.append(" OR END_INDEX = -1");
            qry.append(")");	         
            
            nfLogger.finer("IDEntify file qry" + qry.toString());
            
            // Each row holds START_INDEX, END_INDEX and FILENAME, which the caller reads as Long,
            // Long and String.
            fileVect = DBQueryUtil.getInstance().executeQry(qry.toString());
            return fileVect;
        }
        catch (Exception exception)
        {
            // Any failure, including a non-numeric iIndex, returns null because fileVect is still
            // unset.
            exception.printStackTrace();
            return fileVect;
        }
    }
    
	
	/**this method reads the stored file data and adds to the dataset
	 * <p>the method used to open the file and read the data from file using random aaccess
	 * and add to the dataset for graph plotting.
	 * @param dataset to add the data to the datset which will be plotted
	 * @param ifIDArr contains the interface id for which the request data to be generated
	 * @param startTimeFull the starting time in long for the request, to identify the file
     * @param endTimeFull the ending time in long for the request, to identify the file
     * @param memInHash this will contain the unwritten input data which resides in memory
     * @param memOutHash this will contain the unwritten output data which resides in memory
     * @param cutOff  the flag to restrict the data to the requested time range
     * @param gOption the option deciding whether bytes or packets are read
     * @param granularity for selecting the datapoint 
     * @return hastable which contains the in data set and out data set with various parameters 
	 */
	public Hashtable readFileData(TimeTableXYDataset dataset, ArrayList ifIDArr,
                                  long startTimeFull, long endTimeFull, TreeMap memInHash,
                                  TreeMap memOutHash, boolean cutOff, String gOption, int stH, int edH, int granularity, boolean queryFlag, String timeZone) throws Exception
    {
		// stH and edH give an hour range checked by isDateAllowed; both 0 means no hour filter.
		// The result maps Indata and Outdata to time-ordered values, plus in and out totals,
		// maxima and minima under fixed keys.
		boolean hasRows = false;
		
    	TreeMap inHash = new TreeMap();
        TreeMap outHash = new TreeMap();
        
        Hashtable wholeHash = new Hashtable();
        LinkedHashMap linkInHash = new LinkedHashMap();
        LinkedHashMap linkOutHash = new LinkedHashMap();
        
        Vector fileVect = null;
               
        double totalIn = 0.0;
        double maxIn = 0.0;
        double minIn = 0.0;
        double avgIn = 0.0;
        
        double totalOut = 0.0;
        double maxOut = 0.0;
        double minOut = 0.0;
        double avgOut = 0.0;
        
        int count1 = 0;
        
        String fName = null;
        String iIndex = null;
        String dName = null;
        long cTime = System.currentTimeMillis();
        
        //Round off each to 0 second,so that only minute starting will be taken.
        startTimeFull = (startTimeFull/60000) * 60000;
        endTimeFull = (endTimeFull/60000) * 60000;
        
        long serverStTime = NetFlowUtil.getInstance().getServerStartTime();
        serverStTime = (serverStTime/60000) * 60000;
        
        /* we should round of the time to 5/15 minutes else the time will be different in files and selected time range */
    	
    	long divTime = 1;
    	// divTime is the bucket width in ms: 300000 is 5 minutes, 900000 is 15 minutes. Any other
    	// granularity keeps 1, which leaves times unchanged.
    	if( granularity == 5 )
    	{	
    		divTime = 300000;
    	}
    	else if( granularity == 15 )
    	{	
    		divTime = 900000;
    	}
     	/* ranges of 186 days or more are rounded to 5 minutes */
    	else if(granularity == 25)
    	{
    		// 186 days is 16,070,400,000 ms. At or above that span, granularity 25 also uses
    		// 5-minute buckets, and the averaging below divides by 5 under the same test.
    		if((endTimeFull-startTimeFull) >= (186L*24*60*60*1000))
    			divTime = 300000;
    	}
      	
      	//checks if the readFile is called by an cold start, start time is less than serve start time.
        if(NetFlowUtil.getInstance().isColdStart("NetFlowAnalyzer") && startTimeFull < serverStTime)
        {
        	//the whole request range is before the server start, so there is no data.
        	if(startTimeFull < serverStTime && endTimeFull < serverStTime)
        	{
        		// Empty data and zero statistics, under the same keys as the normal result.
        		wholeHash.put("Indata",linkInHash);
    			wholeHash.put("Outdata",linkOutHash);
    			wholeHash.put("Intotal",new Double(totalIn));
    			wholeHash.put("Outtotal",new Double(totalOut));
    			wholeHash.put("Inmax",new Double(maxIn));
    			wholeHash.put("Outmax",new Double(maxOut));
    			wholeHash.put("Inmin",new Double(minIn));
    			wholeHash.put("Outmin",new Double(minOut));
    			wholeHash.put("yaxis","in MB");
    			return wholeHash;
        	}
        	else//only some portion of req is within range
        	{
        		if(endTimeFull > serverStTime)
        		{
        			// Clamp the start to server start so only the part after it is read.
        			startTimeFull = serverStTime;
        		}
        	}
        }
        
        
        if(stH !=0 && edH == 0){ // if start hr has non zero value... end should be 2400 hrs.
        	edH = 2400;
        }
        
        try
    	{
	    	for(int k = 0;k < ifIDArr.size();k++) 
		    {
	    		//Read data for all the requested interface Id.
	            iIndex = (String)ifIDArr.get(k);
	            // An interface with a status entry is read only when its poll status is 0. An
	            // interface without an entry is always read.
	            if(NetFlowUtil.getInstance().getIfStatusHash().containsKey(new Integer(iIndex))){
	            	int pollStatus = NetFlowUtil.getInstance().getInterfaceState(new Integer(iIndex));
		            if(pollStatus != 0) //Based on its poll status suppress the data
		            {
		            	continue;
		            }
	            }
	                       
	            //Call identify method to identify the list of files in that particular time range.  
	            fileVect = identifyFiles(startTimeFull,endTimeFull,iIndex);
	            long differ = System.currentTimeMillis() - startTimeFull;
	            //no stored files for a request reaching back 30 days or more
	            if(fileVect.size() == 0 && differ >= 2592000000L && granularity != 24 && granularity !=25)
	            {
	            	// This is caught below, which prints it and throws a new Exception, so the
	            	// whole request fails, not only this interface.
	            	throw new Exception();
	            }
	            
	            //Traverse through all the iterated files in the vector and open file and 
	            // add the data from the files to dataset
	            for (int i = 0; i < fileVect.size(); i++)
	            {
	            	ArrayList arr = (ArrayList) fileVect.get(i);
	                long fileStartTime = ((Long) arr.get(0)).longValue();
	                long fileEndTime = ((Long) arr.get(1)).longValue();
	                fName = (String) arr.get(2);
	                nfLogger.finer("File name in vector =" + fName);
	                nfLogger.finer("File start Time =" + fileStartTime +" Time st"+new Timestamp(fileStartTime));
	    			nfLogger.finer("File end Time =" + fileEndTime + "ti stp"+new Timestamp(fileEndTime));
	
	    			//To derive the router ID of the particular interface.
	                Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(iIndex));
	                //if the router Id is null, then interface belongs to interface group
	                if (rId == null)
	                {
		               // Both branches give the same directory name.
		               if(NFGroupManager.getSingletonInstance().grpHash.containsKey(new Integer(iIndex))){
		            	   dName = "IPGRP_" + iIndex;
		               } 
		               else {
		                   dName = "IPGRP_" + iIndex;
		               }
	                }
	                else
	                {
	                    dName = "Router_" + rId.toString();
	                }
	
	                // File name formation
	                String fPath = System.getProperty("server.home") + File.separator + "data" + File.separator + dName + File.separator + fName + ".txt";
	                
	                // Records are read from server.home/data/<dName>/<fName>.txt.
	                File f = new File(fPath);
	
	    			long jump = 0;
	    			long readLength = 0;
	    			// Length rounded down to whole 40-byte records, so a trailing partial record
	    			// is never counted; 1030 bytes count as 1000.
	    			long fileLength = f.length()-(f.length()%40L); 
	    			
	    			//Calculate the no of bytes need to be read from a partial file
	    			
	    			//calculates the total length of the file to be read
	    			if(fileEndTime != -1)
	    			{
	    				// Read span in milliseconds. A closed file starts with its whole span. The
	    				// open file, with end index -1, has no recorded end, so it starts with the
	    				// request span.
	    				readLength = fileEndTime - fileStartTime;
	    			}	
	    			//case of final partially filled file, last entry
	    			else
	    			{
	    				readLength = endTimeFull - startTimeFull; 
	    			}
	    			 
	    			//find the jump the file needs to jumped for starting reading
	    			//and adjust the read length
	    			if(fileStartTime < startTimeFull)
	    			{
	    				// The request starts inside this file, so the minutes before it are
	    				// skipped. For the open file only the offset moves and the span stays the
	    				// request span.
	    				jump = startTimeFull - fileStartTime ;
	    				if(fileEndTime != -1)
	    				{
	    					readLength -= startTimeFull - fileStartTime  ;
	    				}
	    			}
	    			//find the read length so that file as readlength the difference between start and end time.
	    			if(fileEndTime > endTimeFull && fileEndTime != -1)
	    			{
	    				// Trim the tail of a closed file that runs past the requested end.
	    				readLength -= fileEndTime - endTimeFull;
	    			}
	    			
	    			
	    			// Time the first record read must carry.
	    			long expectedStTime = fileStartTime + jump;
	    			
	    			// Each record is 40 bytes and covers one minute, so milliseconds become bytes
	    			// by *40/60000. Example: a file 12:00-13:00 read for 12:10-12:30 gives
	    			// readLength 1,200,000 ms, which is 800 bytes, or 20 records.
	    			readLength = (long)(readLength*40/60000);
	    			
	    			// Here we are reading a minute more data so that incoming and outgoing will be same.
	    			int length=0;
	    			int seek = 0;
	    			//+40 for one extra input.
	    			length = (int)(readLength + 40L );
	    			
	    			// The skipped time becomes a byte offset the same way: a 600,000 ms jump is 10
	    			// minutes, so reading starts at byte 400.
	    			jump = (long)(jump*40/60000);
	    			seek = (int) jump; 
	    			//this check is case of final partially filled file, whose end time is -1.
	    			if(fileEndTime == -1)
	    			{
	    				// The offset is compared against whole records only; a start beyond them
	    				// leaves nothing to read in this file.
	    				if(jump > fileLength)
	    				{
	    					//start time is past the end of most recent file
	    					continue;
	    				}
	    				//check if read length..becomes greater than file length..adjust it to file length and seek it.
	    				if((jump + readLength) > f.length())
	    				{
	    					//since read length is more thanthe data in the file, adjust it to actual file length.
	    					long st = jump + readLength - fileLength; 
	    					// The read now ends at the last whole record, fileLength minus jump,
	    					// and length drops the extra record.
	    					readLength = readLength - st;
	    					length = (int) (readLength);
	    				}
	    			}
	    			//do not read more than the whole records in the file
	    			if(fileLength < length)
	    			{
	    				length = (int) fileLength;
	    			}
	    			
	    			//Identifies the last entries time..., which is used for checking with the obj data
	    			//so that it can identify if then file is not valid, the file will be having less or more data
	    			long expectedEdTime = expectedStTime + ((length-40)*60000L/40L);
	    			
	    			RandomAccessFile rPtr = new RandomAccessFile(f, "r");
	    			
	    			byte [] rByte = new byte[length];
	                
	    			//Seek the pointer to the particular place ie where pointer should start reading.
	    			rPtr.seek(seek);
	    			//Reads the no of bytes specified by length from the seeked pointer.
	    			rPtr.read(rByte);
	    			rPtr.close();
	                ByteBuffer buf = ByteBuffer.allocate(length);
	                // ByteBuffer.wrap uses big-endian order, so each record must hold five
	                // big-endian longs: time, in bytes, out bytes, in packets, out packets.
	                buf = ByteBuffer.wrap(rByte);
	                long time, inByte, outByte, inPkt, outPkt;
	                if( stH == 0 && edH == 0 ) {// if no start and end hour is specified. do the normal operation. (edH can not be 0 if stH != 0. See at the begining)
	                	// This loop runs only with no hour range; the loop below handles an hour
	                	// range.
	                	for (int j = 0; j < rByte.length; j += 40)
	                    {
	                        time = buf.getLong();
	                        inByte = buf.getLong();
	                        outByte = buf.getLong();
	                        inPkt = buf.getLong();
	                        outPkt = buf.getLong();
	                        // Checks the valid file and expected start time and end time
	                        if(j == 0 && expectedStTime != time)
	                        {
	                        	// The first record must carry expectedStTime. On mismatch the file
	                        	// goes to invalidFileHandler and the loop stops for this file
	                        	// before anything is summed.
	                        	System.out.println("Expected start time is not equal to the file time...Call file iterator...");
	                        	//This will get invoked when no data found in the start time of file.
	                        	 invalidFileHandler(inHash,outHash,linkInHash, linkOutHash,f,
	                        			 fileStartTime,fileEndTime,startTimeFull,endTimeFull,gOption,stH,edH);
	                        	 break;
	                        }  
	                        // The last record must carry expectedEdTime. When this check runs, the
	                        // earlier records of this buffer are already summed.
	                        if(j == rByte.length-40 && expectedEdTime != time)
	                        {
	                        	System.out.println("Expected end time is not equal to the file time...Call file iterator...");
	                        	invalidFileHandler(inHash,outHash,linkInHash, linkOutHash,f,
	                        			 fileStartTime,fileEndTime,startTimeFull,endTimeFull,gOption,stH,edH);
	                        	 break;
	                        }  
	                        
	                        if (cutOff && (time < startTimeFull || time > endTimeFull))
	                            continue;
	                        
	                        Double dbIn = null;
	                        Double dbOut = null;
	                        Timestamp dat = new Timestamp(time);
	                        double dubIn = 0.0, dubOut = 0.0;
	                        // The speed, volume, percentage and All options, in any case, use byte
	                        // counts; every other option uses packet counts.
	                        if( gOption.equalsIgnoreCase("speed") ||
	                        	gOption.equalsIgnoreCase("volume") ||
	                        	gOption.equalsIgnoreCase("percentage") ||
	                        	gOption.equalsIgnoreCase("All") )
	                        {
	                        	dubIn = (double) inByte;
	                        	dubOut = (double) outByte;
	                        }
	                        else
	                        {
	                        	dubIn = (double) inPkt;
	                        	dubOut = (double) outPkt;
	                        }
	                        dbIn = new Double(dubIn);
	                        dbOut = new Double(dubOut);
	                        
	                        // Minutes are summed under the start of their divTime bucket: with
	                        // divTime 300000, records at 12:05 through 12:09 all add into 12:05.
	                        // With divTime 1 every minute keeps its own key.
	                        long roundofTime = time/divTime * divTime;                        
	                        //roundofTime is set again to Timestamp-'dat'.Because the Timestamp 'dat' is used for Hashtable
	                        dat = new Timestamp(roundofTime);
	                        
	                        //for day level, set the date, setting time to 00:00:00
	                        if( granularity == 24)
	                        	dat = new Timestamp(dat.getYear(),dat.getMonth(),dat.getDate(),0,0,0,0);    
	                        
	                        // The key may already hold a sum from earlier minutes in the bucket,
	                        // from another file or from another interface in ifIDArr; values add
	                        // up.
	                        if (inHash != null && inHash.get(dat) != null && dbIn != null)
	                        {
	                            dbIn = new Double(((Double) inHash.get(dat)).doubleValue() + dbIn.doubleValue());
	                        }
	                        if (outHash != null && outHash.get(dat) != null && dbOut != null)
	                        {
	                            dbOut = new Double(((Double) outHash.get(dat)).doubleValue() + dbOut.doubleValue());
	                        }
	
	                        if (dbIn != null)
	                        {
	                            inHash.put(dat, dbIn);
	                        }
	                        if (dbOut != null)
	                        {
	                            outHash.put(dat, dbOut);
	                        }
	                    }
	                    // Skip the hour-filtered loop below for this file.
	                    continue;
	                }
	                // Storing the read file data byte values from the file through ByteBuffer since one entry will have 40bytes hence the loop will run for once in 40 entries.
	                for (int j = 0; j < rByte.length; j += 40)
	                {
	                	// each getLong() advances the buffer by 8 bytes, so the fields are read one after another.
	                    time = buf.getLong();
	                    inByte = buf.getLong();
	                    outByte = buf.getLong();
	                    inPkt = buf.getLong();
	                    outPkt = buf.getLong();
	
	                    // Checks the valid file and expected start time and end time
	                    if(j == 0 && expectedStTime != time)
	                    {
	                    	System.out.println("Expected start time is not equal to the file start time...Call file iterator...");
	                    	//This will get invoked when no data found in the start time of file.
	                    	invalidFileHandler(inHash,outHash,linkInHash, linkOutHash,f,
	                			 fileStartTime,fileEndTime,startTimeFull,endTimeFull,gOption,stH,edH);
	                    	break;
	                    }  
	                    if(j == rByte.length-40 && expectedEdTime != time)
	                    {
	                    	System.out.println("Expected end time is not equal to the file end time...Call file iterator...");
	                    	invalidFileHandler(inHash,outHash,linkInHash, linkOutHash,f,
	                			 fileStartTime,fileEndTime,startTimeFull,endTimeFull,gOption,stH,edH);
	                    	break;
	                    } 
	                    Double dbIn = null; 
	                    Double dbOut = null;
	                    
	                    Timestamp dat = new Timestamp(time);
                        double dubIn = 0.0, dubOut = 0.0;
                        if( gOption.equalsIgnoreCase("speed") ||
                        	gOption.equalsIgnoreCase("volume") ||
                        	gOption.equalsIgnoreCase("percentage") ||
                        	gOption.equalsIgnoreCase("All") )
                        {
                        	dubIn = (double) inByte;
                        	dubOut = (double) outByte;
                        }
                        else
                        {
                        	dubIn = inPkt;
                        	dubOut = outPkt;
                        }
                        dbIn = new Double(dubIn);
                        dbOut = new Double(dubOut);
                        
                        dat.setTime(time);
                        //Timestamp is set with the value of time since same timestamp dat is used in Hashtable.
	                    long roundofTime = time/divTime * divTime;
	                    dat = new Timestamp(roundofTime);
	                    
	                    // Here the range test comes after rounding, but it still compares the
	                    // unrounded record time.
	                    if (cutOff && (time < startTimeFull || time > endTimeFull))
	                        continue;
	                    
	                    
		                if(granularity == 24)
	                    	dat = new Timestamp(dat.getYear(),dat.getMonth(),dat.getDate(),0,0,0,0);    
		                
	                    // hours outside the allowed range get zero values in the dataset.
	                    if(!isDateAllowed(dat,stH, edH)) {
	                        	synchronized(RegularTimePeriod.WORKING_CALENDAR){//because of same calendar for generating time series objects from multiple threads.
								  dataset.add(new Millisecond(dat), 0,"IN");
								  dataset.add(new Millisecond(dat), 0, "OUT");
	        	        		}
	                        /* No need to put value to hash */
	                        continue;
	                    }
	                    
	                    if (inHash != null && inHash.get(dat) != null && dbIn != null)
	                    {
	                        dbIn = new Double(((Double) inHash.get(dat)).doubleValue() + dbIn.doubleValue());
	                    }
	                    if (outHash != null && outHash.get(dat) != null && dbOut != null)
	                    {
	                        dbOut = new Double(((Double) outHash.get(dat)).doubleValue() + dbOut.doubleValue());
	                    }
	
	                    if (dbIn != null)
	                    {
	                        inHash.put(dat, dbIn);
	                    }
	                    if (dbOut != null)
	                    {
	                        outHash.put(dat, dbOut);
	                    }
	                }
	
	            }
		    }
	
	            if (memInHash != null && (System.currentTimeMillis() - endTimeFull <= 21 * 60 * 1000))
	            { // if the end time is within the last 21 minutes, add the input data still held in memory
	                Iterator itr = memInHash.keySet().iterator();
	                while (itr.hasNext())
	                {
	                    Long time = (Long) itr.next();
	                    if (memInHash.get(time) != null)
	                    {
		                    long t;
		                    long[] inData = (long[]) memInHash.get(time);
		                    Double db;
			                for (int i = 0; i < inData.length; i++)
	                        {
	                            db = null;
	                            double dub = (double) inData[i];
	                            // Zero values stay null and are never stored in the hash.
	                            if (dub != 0)
	                            {
	                                db = new Double(dub);
	                            }
	                            t = time.longValue();
	                           
	                            // Each key is the start of a block of per-minute values, and index
	                            // i is i minutes later: key 12:00 with i = 3 gives 12:03.
	                            t += (60 * 1000) * i;
	                            
	                            long roundofTime = t/divTime * divTime;
	                            //roundofTime is set again to Timestamp-'dat'.Because the Timestamp 'dat' is used for Hashtable
	                            Timestamp dat = new Timestamp(roundofTime);
	                            if(granularity == 24){
			                    	dat = new Timestamp(dat.getYear(),dat.getMonth(),dat.getDate(),0,0,0,0);    
	                            }
	                            if (t < startTimeFull)
	                                continue;
	                            if (cutOff == true && t > endTimeFull)
	                                continue;
	                            // Without cutOff, minutes after this method started are left out.
	                            if (cutOff == false && t > cTime)
	                                continue;
			                    // Only with an hour range set. Zero points here go to the IN
			                    // series only; the output block adds its own.
			                    if(stH != 0 || edH != 0){
			                        if(!isDateAllowed(dat,stH,edH)) {
			                        	synchronized(RegularTimePeriod.WORKING_CALENDAR){//because of same calendar for generating time series objects from multiple threads.
			                        		dataset.add(new Millisecond(dat), 0,"IN");
			        	        	}
			                            /* No need to put value to hash */
			                            continue;
			                        }
		                    	}
	                        	
	                            if (inHash != null && inHash.get(dat) != null && db != null)
	                            {
		                	// For per-minute granularities a minute that already holds a nonzero
		                	// file value keeps it. For granularities 5, 15, 24 and 25 the memory
		                	// value adds to the bucket.
		                	if((((Double)inHash.get(dat)).doubleValue())!=0 && granularity != 5 && granularity != 15 && granularity != 24 && granularity != 25 ) {
		                	    continue;
			        	    }
	                                db = new Double(((Double) inHash.get(dat)).doubleValue() + db.doubleValue());
	                            }
	                            if (db != null)
	                            {
	                                inHash.put(dat, db);
	                            }
	                        }
	                    }
	                }
	            }
	
	            if (memOutHash != null && (System.currentTimeMillis() - endTimeFull <= 21 * 60 * 1000))
	            { // if the end time is within the last 21 minutes, add the output data still held in memory
	                Iterator itr = memOutHash.keySet().iterator();
	                while (itr.hasNext())
	                {
	                	Long time = (Long) itr.next();
	                	if (memOutHash.get(time) != null)
	                    {
		                    long t;
		                    long[] outData = (long[]) memOutHash.get(time);
	                        Double db;
			                for (int i = 0; i < outData.length; i++)
	                        {
	                            db = null;
	                            double dub = (double) outData[i];
	                            if (dub != 0)
	                            {
	                                db = new Double(dub);
	                            }
	                            t = time.longValue();
	                            
	                            t += (60 * 1000) * i;
	                            
	                            long roundofTime = t/divTime * divTime;
	                            //roundofTime is set again to Timestamp-'dat'.Because the Timestamp 'dat' is used for Hashtable
	                            Timestamp dat = new Timestamp(roundofTime);
	                            if(granularity == 24){
	                            	dat = new Timestamp(dat.getYear(),dat.getMonth(),dat.getDate(),0,0,0,0);    
	                            }
		 	                    if (t < startTimeFull)
	                                continue;
	                            if (cutOff == true && t > endTimeFull)
	                                continue;
	                            if (cutOff == false && t > cTime)
	                                continue;
	                            // hours outside the allowed range get zero values in the dataset.
	                            if(stH != 0 || edH != 0){
	                            	if(!isDateAllowed(dat,stH,edH)) {
	                        			synchronized(RegularTimePeriod.WORKING_CALENDAR){
	                                		dataset.add(new Millisecond(dat), 0,"OUT");
	                        				}
	                                		/* No need to put value to hash */
	                                		continue;
	                            }
	                            }
	                            
	                            if (outHash != null && outHash.get(dat) != null && db != null)
	                            {
		                	// Same rule as for the input data.
		                	if((((Double)outHash.get(dat)).doubleValue())!=0 && granularity != 5 && granularity != 15 && granularity != 24 && granularity != 25){
		                	    continue;
			                }
	                                db = new Double(((Double) outHash.get(dat)).doubleValue() + db.doubleValue());
	                            }
	                            if (db != null)
	                            {
	                                outHash.put(dat, db);
	                            }
	                        }
	                    }
	                }
	            }
	
	            //Iterates through the input hash and decides max, min and avg values for inbound also 
	            //add rest datas into dataset for plotting
	            count1 = 0;
	            
	            // inHash is a TreeMap, so times come out in ascending order, and linkInHash keeps
	            // that order.
	            Iterator itr = inHash.keySet().iterator();
	            
	            while (itr.hasNext())
	            {
	            	Date da = (Date)itr.next();
	            	if( cutOff && da.getTime() > endTimeFull)
	                    continue;
	            	
	            	// With queryFlag, days rejected by chkDay are plotted as zero and left out of
	            	// totals, min and max.
	            	if(queryFlag){
	            		boolean excWeek = chkDay(da, timeZone);     

	            		if (excWeek)
	        	        {
	            			synchronized(RegularTimePeriod.WORKING_CALENDAR){
	            				dataset.add(new Millisecond(da), 0, "IN");
	        		    	}
	                        
	                        continue;
	                    }
	            	}
	                           
	                //Reads the data from hash value and set with distinct dates.
	                double val = ((Double) inHash.get(da)).doubleValue();
	
	                double val1 = val;//for clarity.
	
	                //average per minute over the rounded interval
	                if( granularity == 5 || ( granularity == 25 && (endTimeFull-startTimeFull) >= (186L*24*60*60*1000) ) ) {
	                	// Example: a 5-minute bucket summing 1500 plots as 300 per minute. Day
	                	// buckets divide by 1440, the minutes in a day.
	                	val1 = val / 5.0;
	                }
	                else if(granularity == 15){
	                	val1 = val / 15.0;
	                }
	                else if(granularity == 24){
	                	val1 = val / 1440.0;
	                }
	                
	                linkInHash.put(da, new Double(val1));
	                synchronized(RegularTimePeriod.WORKING_CALENDAR){//because of same calendar for generating time series objects from multiple threads.
	                	dataset.add(new Millisecond(da), val1, "IN");
	                }
	                //compare to get max, min
	                if (count1 == 0)
	                {
	                    minIn = val1;
	                }
	                if (val1 > maxIn)
	                {
	                    maxIn = val1;
	                }
	                if (val1 < minIn)
	                {
	                    minIn = val1;
	                }
	                //Cumulative sum
	                count1++;
	                // The total adds the raw bucket sum, not the per-minute value plotted.
	                totalIn = val + totalIn;
	            }
	        nfLogger.finer("MinIN is" + minIn);
	        nfLogger.finer("MaxIN is" + maxIn);
	
	        count1 = 0;
	        itr = outHash.keySet().iterator();
	        while (itr.hasNext())
	        {
	        	Date da = (Date)itr.next();
                if( cutOff && da.getTime() > endTimeFull)
                    continue;
	            
	            if(queryFlag){
            		boolean excWeek = chkDay(da, timeZone);     
            		if (excWeek)
        	        {
		                    //No data will be in hash if day filter is specified
        	        		synchronized(RegularTimePeriod.WORKING_CALENDAR){
             	    			dataset.add(new Millisecond(da), 0, "OUT");
		                    }
                    continue;
                }
	            }
	      
	            //Reads the data from hash value and set with distinct dates.
	            double val = ((Double) outHash.get(da)).doubleValue();
	
	            double val1 = val;
	
	            //average per minute over the rounded interval
	            if( granularity == 5 || ( granularity == 25 && (endTimeFull-startTimeFull) >= (186L*24*60*60*1000) ) ) {
	            	val1 = val / 5.0;
	            }
	            else if(granularity == 15){
	            	val1 = val / 15.0;
	            }
	            else if(granularity == 24){
	            	val1 = val / 1440.0;
	            }
	            
	            linkOutHash.put(da, new Double(val1));
	            synchronized(RegularTimePeriod.WORKING_CALENDAR){//because of same calendar for generating time series objects from multiple threads.
	            	dataset.add(new Millisecond(da), val1, "OUT");
	            }
	            //compare to get max, min
	            if (count1 == 0)
	            {
	                minOut = val1;
	            }
	            if (val1 > maxOut)
	            {
	                maxOut = val1;
	            }
	            if (val1 < minOut)
	            {
	                minOut = val1;
	            }
	            //Cumulative sum
	            count1++;
	            // As for input, the total adds raw bucket sums.
	            totalOut = val + totalOut;
	        }
	        nfLogger.finer("Min is" + minOut);
	        nfLogger.finer("Max is" + maxOut);
        
	    //add the yaxis unit and in maximum , minimum and total , include out data.
	    wholeHash.put("Indata",linkInHash);
	    wholeHash.put("Outdata",linkOutHash);
	    wholeHash.put("Intotal",new Double(totalIn));
	    wholeHash.put("Outtotal",new Double(totalOut));
	    wholeHash.put("Inmax",new Double(maxIn));
	    wholeHash.put("Outmax",new Double(maxOut));
	    wholeHash.put("Inmin",new Double(minIn));
	    wholeHash.put("Outmin",new Double(minOut));
	    wholeHash.put("yaxis","in MB");
        
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Callers get a new Exception with no message or cause; the cause only reaches
            // standard error.
            throw new Exception();
        }
        
        return wholeHash;
    }
	
  }
