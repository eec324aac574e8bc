/*
 * Rewrites comma-separated export files one row at a time, converting, dropping or adding columns
 * according to a table's prefix and report type. getConversionMap builds an ordered map from a
 * conversion kind to column positions, and rewriteData streams each line of the old file through
 * convertData with that map before writing it to the new file. convertData applies the kinds in
 * the map's insertion order, so later kinds see the column positions left by earlier ones. The one
 * shared instance holds no state of its own.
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

public class VWDataRewriteHandler {
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow.vectorwise.vwmigration");
    /**
     * Created lazily by getInstance and then reused for every call.
     */
    private static VWDataRewriteHandler instance = null;
    private VWDataRewriteHandler() {
    }
    /**
     * The first check skips the lock once the instance exists, and the second, taken under the
     * class lock, stops two threads that both saw null from each creating one.
     */
    public static VWDataRewriteHandler getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (VWDataRewriteHandler.class) {
            if (instance == null) {
                instance = new VWDataRewriteHandler();
            }
        }
        return instance;
    }
    
    // Maps a conversion kind to the column positions it applies to, based on the table prefix and report type.
    public Map<String, List<Integer>> getConversionMap(int rType, String tableName) {
        // LinkedHashMap keeps insertion order, which is the order convertData applies the kinds
        // in.
        final Map<String, List<Integer>> conversionMap = new LinkedHashMap<String, List<Integer>>();
        if ("urlflow".equalsIgnoreCase(tableName.substring(0, tableName.indexOf("_")))) {
            return conversionMap;
        }
        if ("qosstats".equalsIgnoreCase(tableName.substring(0, tableName.indexOf("_")))) {
            return conversionMap;
        }
        if ("artflow".equalsIgnoreCase(tableName.substring(0, tableName.indexOf("_")))) {
            return conversionMap;
        }
        if ("qosdrop".equalsIgnoreCase(tableName.substring(0, tableName.indexOf("_")))) {
            return conversionMap;
        }
        if ("appflow".equalsIgnoreCase(tableName.substring(0, tableName.indexOf("_")))) {
            return conversionMap;
        }
        if ("medianet".equalsIgnoreCase(tableName.substring(0, tableName.indexOf("_")))) {
            // Positions 6 to 9 are truncated to whole numbers, and the report type is ignored for
            // this prefix.
            List<Integer> position = new ArrayList<Integer>();
            position.add(6);
            position.add(7);
            position.add(8);
            position.add(9);
            conversionMap.put("FLOAT", position);
            return conversionMap;
        }
        if (rType == 95 || rType == 94) {
            final List<Integer> position = new ArrayList<Integer>();
            position.add(1);
            position.add(2);
            position.add(20);
            position.add(21);
            position.add(22);
            conversionMap.put("IP", position);
        }
        else if (rType == 97 || rType == 96 || rType == 90 || rType == 96 || rType == 0 || rType == 1 || rType == 99) {
            final List<Integer> position = new ArrayList<Integer>();
            position.add(1);
            position.add(2);
            position.add(20);
            conversionMap.put("IP", position);
        }
        else if (rType == 999) {
            final List<Integer> position = new ArrayList<Integer>();
            position.add(3);
            conversionMap.put("IP", position);
        }
        // Report type 94 gets both an IP list and an IPV6 list; IP is put first, so addresses are
        // converted before the IPv6 fallback checks columns 1 and 2.
        if (rType == 94) {
            final List<Integer> position = new ArrayList<Integer>();
            position.add(29);
            position.add(30);
            conversionMap.put("IPV6", position);
        }
        else if (rType == 96 || rType == 96 || rType == 99) {
            final List<Integer> position = new ArrayList<Integer>();
            position.add(22);
            position.add(23);
            conversionMap.put("IPV6", position);
        }
        // The order put here is IP, NEW, REMOVE, LESS_PORT, so the two appended cells are added
        // before six columns are dropped, and position 5 for the inserted column counts from the
        // shortened row.
        if (rType == Integer.MIN_VALUE) {
            List<Integer> position = new ArrayList<Integer>();
            position.add(0);
            position.add(1);
            conversionMap.put("IP", position);
            position = new ArrayList<Integer>();
            position.add(21);
            position.add(22);
            conversionMap.put("NEW", position);
            position = new ArrayList<Integer>();
            position.add(2);
            position.add(3);
            position.add(4);
            position.add(8);
            position.add(17);
            position.add(18);
            conversionMap.put("REMOVE", position);
            position = new ArrayList<Integer>();
            position.add(5);
            conversionMap.put("LESS_PORT", position);
        }
        return conversionMap;
    }

    public void rewriteData(final File oldFile, final File newFile, final Map<String, List<Integer>> convertMap) throws IOException {
        LOGGER.log(Level.INFO, "Rewriting {0} to {1} with {2} ", new Object[] { oldFile, newFile, convertMap });
        // The start time feeds the duration logged after a successful rewrite.
        final long time = System.currentTimeMillis();
        FileReader fr = null;
        BufferedReader br = null;
        FileWriter fw = null;
        BufferedWriter bw = null;
        IOException closeError = null;
        try {
            fr = new FileReader(oldFile);
            br = new BufferedReader(fr);
            fw = new FileWriter(newFile);
            bw = new BufferedWriter(fw);
            String line = null;
            // Each output line is ended with the platform line separator, so the new file always
            // ends with one even if the old file's last line had none.
            while ((line = br.readLine()) != null) {
                line = convertData(line, convertMap);
                bw.write(line);
                bw.newLine();
            }
        }
        finally {
            try {
                // The buffered writer is closed first so pending output is flushed. A failure to
                // close it is thrown once the other streams are closed.
                if (bw != null) {
                    bw.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                closeError = ex instanceof IOException ? (IOException) ex : new IOException(ex);
            }
            try {
                if (fw != null) {
                    fw.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (br != null) {
                    br.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (fr != null) {
                    fr.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A parse error from convertData or a read or write error propagates after the finally
        // block and leaves a partly written new file; the timing message is logged only when every
        // line was written.
        if (closeError != null) {
            throw closeError;
        }
        LOGGER.log(Level.INFO, "Time taken to rewrite {0} is (ms): {1}", new Object[] { oldFile, System.currentTimeMillis() - time });
    }

    public String convertData(final String line, final Map<String, List<Integer>> convertMap) {
        // split keeps trailing empty fields, so a row ending in commas keeps its full column
        // count.
        String[] strArr = line.split(",", -1);
        // Cells are trimmed only when one of these two VWDBUtil checks holds.
        if (VWDBUtil.getInstance().isOlderThreePointFiveVersion() || !VWDBUtil.getInstance().isLocalDB()) {
            for (int i = 0; i < strArr.length; i++) {
                strArr[i] = strArr[i].trim();
            }
        }
        for (final Map.Entry<String, List<Integer>> entry : convertMap.entrySet()) {
            switch (entry.getKey()) {
                case "IP": {
                    for (final Integer position : entry.getValue()) {
                        // The cell must parse as a long, otherwise NumberFormatException ends the
                        // whole rewrite.
                        strArr[position] = String.valueOf(VWUtil.toIPAddr(Long.parseLong(strArr[position])));
                    }
                    break;
                }
                case "IPV6": {
                    // Fall back to the IPv6 columns for empty source/destination, then drop those two columns
                    final List<Integer> srcDstIPv6 = entry.getValue();
                    // Checks the source and destination columns as they stand after any IP entry
                    // has already run.
                    if ("0.0.0.0".equals(strArr[1]) || "null".equals(strArr[1])) {
                        strArr[1] = strArr[srcDstIPv6.get(0)];
                    }
                    if ("0.0.0.0".equals(strArr[2]) || "null".equals(strArr[2])) {
                        strArr[2] = strArr[srcDstIPv6.get(1)];
                    }
                    // The two IPv6 positions are expected to be adjacent: for 29 and 30, cells 0
                    // to 28 are copied as they are and cells from 31 onward shift down by two.
                    final String[] finalArray = new String[strArr.length - 2];
                    System.arraycopy(strArr, 0, finalArray, 0, srcDstIPv6.get(0));
                    System.arraycopy(strArr, srcDstIPv6.get(1) + 1, finalArray, srcDstIPv6.get(0), strArr.length - 2 - srcDstIPv6.get(0));
                    strArr = finalArray;
                    break;
                }
                case "REMOVE": {
                    // Copy the runs of columns lying between the removed positions
                    final List<Integer> list = entry.getValue();
                    final String[] resArray = new String[strArr.length - list.size()];
                    int start = 0;
                    for (int i = 0; i < list.size(); ++i) {
                        // Traced with positions 2, 3, 4, 8, 17 and 18: cells 0 and 1 are kept,
                        // then 5 to 7, then 9 to 16, and for the last position count is the row
                        // length minus 19, so cells 19 to the end are kept, giving a row six cells
                        // shorter.
                        final int count = (i == 0) ? list.get(i) : ((i + 1 == list.size()) ? (strArr.length - 1 - list.get(i)) : (list.get(i + 1) - list.get(i) - 1));
                        if (count > 1) {
                            final int oldStart = (i == 0) ? 0 : (list.get(i) + 1);
                            System.arraycopy(strArr, oldStart, resArray, start, count);
                            start += count;
                        }
                    }
                    strArr = resArray;
                    break;
                }
                case "NEW": {
                    final List<Integer> addList = entry.getValue();
                    // The row grows by the list's size, and the two cells after the old last
                    // column are set to -1 and Others.
                    final String[] addedArray = new String[strArr.length + addList.size()];
                    System.arraycopy(strArr, 0, addedArray, 0, strArr.length);
                    addedArray[strArr.length] = "-1";
                    addedArray[strArr.length + 1] = "Others";
                    strArr = addedArray;
                    break;
                }
                case "LESS_PORT": {
                    // Insert a column holding the smaller of the two preceding port values
                    final List<Integer> portList = entry.getValue();
                    final String[] resultArray = new String[strArr.length + 1];
                    System.arraycopy(strArr, 0, resultArray, 0, portList.get(0));
                    System.arraycopy(strArr, portList.get(0), resultArray, portList.get(0) + 1, strArr.length - portList.get(0));
                    // For position 5 the cells at 4 and 3 are compared as integers: 443 and 51234
                    // give 443, and on a tie the cell at position 3 is copied.
                    resultArray[portList.get(0)] = ((Integer.parseInt(resultArray[portList.get(0) - 1]) < Integer.parseInt(resultArray[portList.get(0) - 2])) ? resultArray[portList.get(0) - 1] : resultArray[portList.get(0) - 2]);
                    strArr = resultArray;
                    break;
                }
                case "FLOAT": {
                    for (final Integer position : entry.getValue()) {
                        // The value is parsed as a float and truncated toward zero, so 12.7
                        // becomes 12 and -3.9 becomes -3. Integers above 2^24 may lose precision
                        // when parsed as a float.
                        strArr[position]=String.valueOf(Float.valueOf(Float.parseFloat(strArr[position])).longValue());
                    }
                    break;
                }
            }
        }
        // Joined without quoting, so the cell count of the output row is whatever the applied
        // kinds left.
        return String.join(",", strArr);
    }
}
