/*
 * Rewrites an exported CSV file row by row so its fields fit a new table layout. getConversionMap
 * turns a table-name prefix and an rType into an ordered map from an operation key (IP, IPV6, NEW,
 * REMOVE, LESS_PORT, FLOAT) to zero-based field positions. rewriteData streams the old file
 * through convertData, which applies those operations to each line in the map's insertion order.
 * Several operations change the field count, so each position refers to the row as it stands after
 * the earlier entries in the map. Trimming follows the same VWDBUtil version and locality flags
 * that choose the export statement.
 */
package com.adventnet.netflow.vwmigration;

import com.adventnet.netflow.vectorwise.VWUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VWDataRewriteHandler
{
   	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow.vectorwise.vwmigration");
    private static VWDataRewriteHandler instance;

    private VWDataRewriteHandler()
    {
    }

    /**
     * Same double-checked pattern as VWDataExportHandler: locking is needed only while the first
     * instance is created.
     */
    public static VWDataRewriteHandler getInstance()
    {
        if( instance != null )
        {
            return instance;
        }
        synchronized (VWDataRewriteHandler.class)
        {
            if( instance == null )
            {
                instance = new VWDataRewriteHandler();
            }
        }

        return instance;
    }

    /**
     * tableName must contain an underscore, because the text before the first one picks the case;
     * a name without one makes substring(0,-1) throw StringIndexOutOfBoundsException.
     */
    public Map<String, List<Long>> getConversionMap( long rType, String tableName )
    {
        Map<String, List<Long>> conversionMap = new LinkedHashMap<String, List<Long>>();

        if( "urlflow".equalsIgnoreCase(tableName.substring(0,tableName.indexOf("_"))) || "qosstats".equalsIgnoreCase(tableName.substring(0,tableName.indexOf("_")))
                        || "artflow".equalsIgnoreCase(tableName.substring(0,tableName.indexOf("_"))) || "qosdrop".equalsIgnoreCase(tableName.substring(0,tableName.indexOf("_")))
                        || "appflow".equalsIgnoreCase(tableName.substring(0,tableName.indexOf("_"))) )
        {
                // These prefixes get an empty map, so their rows pass through convertData
                // unchanged apart from any trimming.
                return conversionMap;
        }
        else if( "medianet".equalsIgnoreCase(tableName.substring(0,tableName.indexOf("_"))) )
        {
            // For this prefix fields 6 to 9 are cut from float text to whole numbers, and rType is
            // not consulted.
            List<Long> position=new ArrayList<Long>();
            position.add(6L);
            position.add(7L);
            position.add(8L);
            position.add(9L);
            conversionMap.put("FLOAT", position);
            return conversionMap;
        }

        // The IP entry goes into the map before any IPV6 entry, so the IPV6 step checks fields 1
        // and 2 only after the IP step has rewritten them.
        if ( (rType == 95L) || (rType == 94L) )
        {
            List<Long> position=new ArrayList<Long>();
            position.add(1L);
            position.add(2L);
            position.add(20L);
            position.add(21L);
            position.add(22L);
            conversionMap.put("IP", position);
        }
        else if ( (rType == 97L) ||
                        (rType == 96L) ||
                        (rType == 90L) ||
                        (rType == 96L) ||
                        (rType == 0L) ||
                        (rType == 1L) ||
                        (rType == 99L) )
        {
            List<Long> position=new ArrayList<Long>();
            position.add(1L);
            position.add(2L);
            position.add(20L);
            conversionMap.put("IP", position);
        }
        else if ( rType == 999L )
        {
            List<Long> position=new ArrayList<Long>();
            position.add(3L);
            conversionMap.put("IP", position);
        }

        // rType 94 gets both an IP and an IPV6 entry, while 95 gets only IP; for 96 and 99 the
        // IPv6 pair sits at fields 22 and 23.
        if ( rType == 94L )
        {
            List<Long> position=new ArrayList<Long>();
            position.add(29L);
            position.add(30L);
            conversionMap.put("IPV6", position);
        }
        else if( (rType == 96L) ||
                        (rType == 96L) ||
                        (rType == 99L) )
        {
            List<Long> position=new ArrayList<Long>();
            position.add(22L);
            position.add(23L);
            conversionMap.put("IPV6", position);
        }

        // For this rType the entries run IP, NEW, REMOVE, LESS_PORT: two fields are appended, six
        // are dropped and one is inserted, so a row of n fields leaves with n-3.
        if ( rType == Long.MIN_VALUE )
        {
            // source and destination address columns
            List<Long> position=new ArrayList<Long>();
            position.add(0L);
            position.add(1L);
            conversionMap.put("IP", position);

            // two columns appended with default values
            position = new ArrayList<Long>();
            position.add(21L);
            position.add(22L);
            conversionMap.put("NEW", position);

            // columns dropped from the old rows
            position = new ArrayList<Long>();
            position.add(2L);
            position.add(3L);
            position.add(4L);
            position.add(8L);
            position.add(17L);
            position.add(18L);
            conversionMap.put("REMOVE", position);

            position = new ArrayList<Long>();
            position.add(5L);
            conversionMap.put("LESS_PORT", position);
        }

        return conversionMap;
    }


    /**
     * Lines are read with readLine and written with newLine, so output line endings follow the
     * platform separator whatever the input used.
     */
    public void rewriteData(File oldFile, File newFile, Map<String, List<Long>> convertMap) throws IOException
    {
        LOGGER.log(Level.INFO,"Rewriting {0} to {1} with {2} ",new Object[]{oldFile,newFile,convertMap});

        long time = System.currentTimeMillis();
        FileReader fr = null;
        BufferedReader br = null;
        FileWriter fw = null;
        BufferedWriter bw = null;
        // Only a failure closing the BufferedWriter is kept for rethrow, since that close flushes
        // the last buffered lines; failures closing the other three streams are printed and
        // dropped.
        IOException closeError = null;

        try
        {
            fr = new FileReader(oldFile);
            br = new BufferedReader(fr);

            fw = new FileWriter(newFile);
            bw = new BufferedWriter(fw);

            String line = null;

            while ( (line=br.readLine()) != null )
            {
                // A NumberFormatException or index error from convertData stops the copy, leaving
                // newFile holding only the lines written so far.
                line = convertData(line, convertMap);
                bw.write(line);
                bw.newLine();
            }
        }
        finally
        {
            try
            {
                if(bw!=null)
                {
                    bw.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                closeError = e instanceof IOException ? (IOException) e : new IOException(e);
            }

            try
            {
                if(fw!=null)
                {
                    fw.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                if(br!=null)
                {
                    br.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                if(fr!=null)
                {
                    fr.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // Reached only when the copy loop finished, so an exception from reading, converting or
        // writing takes precedence over a close error.
        if(closeError!=null)
        {
            throw closeError;
        }
        LOGGER.log(Level.INFO,"Time taken to rewrite {0} is (ms): {1}",new Object[]{oldFile, (System.currentTimeMillis()-time)});
    }

    public String convertData( String line, Map<String, List<Long>> convertMap)
    {
        // split keeps trailing empty fields, so a row ending in empty values keeps as many columns
        // as the table has.
        String[] columns = line.split(",", -1);

        //removing spaces from line, if not export query stripped the whitespace && not local db
        if( (VWDBUtil.getInstance().isOlderThreePointFiveVersion() && VWDBUtil.getInstance().isLocalDB()) || (! VWDBUtil.getInstance().isLocalDB()) )
        {
            for(int i=0; i<columns.length; i++)
            {
                columns[i] = columns[i].trim();
            }
        }
        for ( Map.Entry<String, List<Long>> entry : convertMap.entrySet() )
        {
            String key = entry.getKey();

            switch (key)
            {
                case "IP":

                    for( long position : entry.getValue() )
                    {
                        // Each listed field is parsed as a long, so a non-numeric value such as
                        // the NULL marker makes Long.parseLong throw NumberFormatException.
                        columns[(int) position] = String.valueOf(VWUtil.toIPAddr(Long.parseLong(columns[(int) position])));
                    }

                    break;

                case "IPV6":

                    List<Long> srcDstIPv6 = entry.getValue();

                    if( "0.0.0.0".equals(columns[1]) || "null".equals(columns[1]) )
                    {
                        columns[1] = columns[srcDstIPv6.get(0).intValue()];
                    }
                    if( "0.0.0.0".equals(columns[2]) || "null".equals(columns[2]) )
                    {
                        columns[2] = columns[srcDstIPv6.get(1).intValue()];
                    }

                    // Both IPv6 fields are then dropped, which assumes the second position
                    // directly follows the first. Example: with 31 fields and positions 29 and 30,
                    // fields 0 to 28 are kept, the second copy has length 0, and 29 fields remain.
                    String[] finalArray = new String[columns.length-2];

                    System.arraycopy(columns, 0, finalArray, 0, srcDstIPv6.get(0).intValue() );
                    System.arraycopy(columns, (srcDstIPv6.get(1).intValue()+1), finalArray, srcDstIPv6.get(0).intValue(), (columns.length-2-srcDstIPv6.get(0).intValue()));

                    columns = finalArray;

                    break;

                case "REMOVE":

                    List<Long> list = entry.getValue();

                    // Listed indices are dropped and the runs between them are copied in order.
                    // The first count covers fields before the first index, a middle one the
                    // fields between it and the next, and the last one the fields after it.
                    // Example with 2,3,4,8,17,18 and 25 fields: 0-1, 5-7, 9-16 and 19-24 are
                    // copied, giving 19. Indices must be ascending.
                    String[] resArray = new String[columns.length - list.size()];

                    long start = 0;

                    for( int i=0; i<list.size(); i++)
                    {
                        long count = 0;
                        if( i==0 )
                        {
                            count = list.get(i);
                        }
                        else if( (i+1) == list.size() )
                        {
                            count = (columns.length-1) - list.get(i);
                        }
                        else
                        {
                            count = (list.get(i+1) - list.get(i)-1);
                        }

                        if( count > 1 )
                        {
                            long oldStart = i == 0 ? 0 : list.get(i)+1;

                            System.arraycopy(columns, (int) oldStart, resArray, (int) start , (int)count);
                            start = start + count;
                        }
                    }

                    columns = resArray;

                    break;

                case "NEW":

                    List<Long> addList = entry.getValue();

                    // Only the list's size is used: -1 and Others are appended at the end whatever
                    // positions are listed, so the list must hold exactly two entries.
                    String[] addedArray = new String[columns.length + addList.size()];

                    System.arraycopy(columns, 0, addedArray, 0, columns.length);

                    addedArray[columns.length] = "-1";

                    addedArray[columns.length+1] = "Others";

                    columns = addedArray;

                    break;

                // inserts a column at the given position holding the smaller of the two preceding port values
                case "LESS_PORT":

                    List<Long> portList = entry.getValue();

                    String[] resultArray = new String[columns.length+1];

                    // Example at position 5 with fields 3 and 4 holding 443 and 80: fields from 5
                    // on shift right by one, and the new field 5 is 80. On a tie the value from
                    // field 3 is kept.
                    System.arraycopy(columns, 0, resultArray, 0, portList.get(0).intValue() );
                    System.arraycopy(columns, portList.get(0).intValue(), resultArray, portList.get(0).intValue()+1, (columns.length-portList.get(0).intValue()) );

                    resultArray[portList.get(0).intValue()] = Long.parseLong(resultArray[portList.get(0).intValue()-1]) < Long.parseLong(resultArray[portList.get(0).intValue()-2])  ? resultArray[portList.get(0).intValue()-1] : resultArray[portList.get(0).intValue()-2];

                    columns = resultArray;

                    break;
                case "FLOAT":

                    for(long position : entry.getValue())
                    {
                        // Parsed as a float and truncated toward zero, so 12.7 becomes 12 and -3.9
                        // becomes -3; float precision means large whole numbers may not come back
                        // exactly.
                        columns[(int) position] = String.valueOf(Float.valueOf(Float.parseFloat(columns[(int) position])).longValue());
                    }

                    break;
             }
        }

        // Fields are rejoined with plain commas and no quoting, matching the unquoted input that
        // the split at the top assumed.
        return String.join(",",columns);
    }
}
