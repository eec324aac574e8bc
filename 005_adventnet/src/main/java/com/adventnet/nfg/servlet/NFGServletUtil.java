/*
 * Handles the server side of sensor requests: it checks a sensor's ID and unique key against the
 * in-memory sensor map, and keeps the database rows and the cached sensor, NFG, DPI and speed test
 * beans in step when a sensor reports a new contact time, key, IP, build number or display name.
 * Row-based updates write the database first and touch the cached bean only after that write
 * returns, and several of them pass the changed row to CriticalDataSender when this install is a
 * collector server. It also inserts per-sensor flow and DPI statistics rows, receives DPI data
 * zips from a request body, checks them against a SHA-256 checksum header and unzips them, and
 * streams the PPM file into a response. Callers share the one instance from getInstance, and most
 * methods log and swallow their exceptions instead of throwing.
 */
package com.adventnet.nfg.servlet;

import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.util.DPIDetails;
import com.adventnet.dpi.util.DPIUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nfaee.service.UnZip;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nfg.util.NFGUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;
import com.adventnet.speedTest.util.SpeedTestBean;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class NFGServletUtil {
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfg");

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static NFGServletUtil servletInstance = new NFGServletUtil();

    Object synObj = new Object();


    public static NFGServletUtil getInstance()
    {
        return servletInstance;
    }

    /**
     * The ID check runs first, so the unique ID lookup only dereferences a sensor the map is known
     * to contain. A non-numeric ID such as "12a" makes Integer.valueOf throw NumberFormatException
     * rather than return false.
     */
    public boolean isValidSensor(String sensorID, String uniqueID)
    {
        return isValidSensorID(sensorID) && isValidUniqueIDForSensor(sensorID, uniqueID);
    }

    private boolean isValidSensorID(String sensorID)
    {
        // Null or empty gives false before any parsing, and trimming lets " 12 " match sensor 12.
        return !StringUtils.isEmpty(sensorID) ? SensorBean.getAllSensors().containsKey(Integer.valueOf(sensorID.trim())) : false;
    }

    private boolean isValidUniqueIDForSensor(String sensorID, String uniqueID)
    {
        // The key is compared case-insensitively, so "ab12" matches a stored "AB12"; a null or
        // empty ID or key gives false.
        return !StringUtils.isEmpty(sensorID) && !StringUtils.isEmpty(uniqueID) ? uniqueID.equalsIgnoreCase(SensorBean.getSensor(Integer.valueOf(sensorID.trim()).intValue()).getUniqueID()) : false;
    }
   
    /**
     * The result is decided only by whether authKey equals the installation key held in
     * SensorUtil.
     */
    public boolean isAuthenticatedReq(String authKey, boolean isDPI)
    {
        return SensorUtil.sensorInstallationKey.equals(authKey);
    }
    
    /**
     * Reads the NetFlow_Sensor rows for this SENSOR_ID and changes only the first one; when no row
     * exists nothing is written and the cached bean keeps its old time. Any failure, including a
     * non-numeric sensorID, is logged and not rethrown.
     */
    public void updateContactTime(String sensorID, long time) {
        try {
        	String tTable = "NetFlow_Sensor";
			Criteria cri = new Criteria(new Column("NetFlow_Sensor", "SENSOR_ID"), Integer.valueOf(sensorID), 0);
            DataObject dobj = DataAccess.get("NetFlow_Sensor", cri);
            Iterator rows = dobj.getRows("NetFlow_Sensor");
            
            if (rows.hasNext()) {
                Row row = (Row) rows.next();
                row.set("LAST_CONTACTED_TIME", Long.valueOf(time));
                dobj.updateRow(row);
                DataAccess.update(dobj);
                // Reached only after DataAccess.update returns, so a failed write leaves the cache
                // matching the database.
                SensorBean.getSensor(Integer.valueOf(sensorID)).setSensorContactTime(time);
                // On a collector server the updated row is also passed to informServer as a
                // SENSOR_UPDATE.
                if (NFAEEUtil.getInstance().isCollectorServer()) {
                    CriticalDataSender.getInstance().informServer(row, "SENSOR_UPDATE");
                }
            }
        } catch (Exception e) {
            LOGGER.info("Error in updating sensor contact time.");
            e.printStackTrace();
        }
    }
    
    /**
     * Same read, write and forward sequence as updateContactTime, for the UNIQUE_ID column that
     * isValidSensor later compares against.
     */
    public void updateUniqueKey(String sensorID, String unqKey) {
        try {
        	String tTable = "NetFlow_Sensor";
			Criteria cri = new Criteria(new Column("NetFlow_Sensor", "SENSOR_ID"), Integer.valueOf(sensorID), 0);
            DataObject dobj = DataAccess.get("NetFlow_Sensor", cri);
            Iterator rows = dobj.getRows("NetFlow_Sensor");
            if (rows.hasNext()) {
                Row row = (Row) rows.next();
                row.set("UNIQUE_ID", unqKey);
                dobj.updateRow(row);
                DataAccess.update(dobj);
                SensorBean.getSensor(Integer.valueOf(sensorID)).setUniqueID(unqKey);
                if (NFAEEUtil.getInstance().isCollectorServer()) {
                    CriticalDataSender.getInstance().informServer(row, "SENSOR_UPDATE");
                }
            }
        } catch (Exception e) {
            LOGGER.info("Error in updating sensor unique key.");
            e.printStackTrace();
        }
    }

    /**
     * Applies the IP the sensor reported, with no check that it changed. For a non-NFA IP it
     * writes SENSOR_IP, updates the bean, and swaps the old IP for the new one in the shared IP
     * sets.
     */
    public void checkSensorStatus(int sensorID, String sensorIP) {
        if (SensorUtil.isNFASensor(sensorIP)) {
            return;
        }
        SensorBean sensor = SensorBean.getSensor(sensorID);
        String oldIP = sensor.getSensorIP();
        SensorUtil.getInstance().updateSensor(sensorID, "SENSOR_IP", sensorIP);
        sensor.setSensorIP(sensorIP);
        SensorUtil.sensorIPs.remove(oldIP);
        SensorUtil.sensorIPs.add(sensorIP);
        // An NFG sensor takes the router update and a DPI engine the DPI IP update, so a sensor
        // that is both gets both.
        if (sensor.isNFG()) {
            try {
                String tTable = "NetFlow_Router";
				// Matches NetFlow_Router rows by the new IP and sets their status, flow type and
				// display name (the sensor's name), then refreshes the NFA interface name for the
				// router ID that NetFlowUtil.ipVsId maps to that IP.
				UpdateQueryImpl updateQ = new UpdateQueryImpl(tTable);
                updateQ.setUpdateColumn("WLC_STATUS", 3);
                updateQ.setUpdateColumn("FLOW_TYPE", 88);
                updateQ.setUpdateColumn("ROUTER_DISPLAYNAME", sensor.getSensorName());
                updateQ.setCriteria(new Criteria(new Column("NetFlow_Router", "ROUTER_IP"), sensorIP, 0));
                NetFlowPersistenceRemote.getPersistence().update(updateQ);
                NFGUtil.getInstance().updateNFAIntfName(NetFlowUtil.ipVsId.get(sensorIP));
                SensorUtil.nfgIPs.remove(oldIP);
                SensorUtil.nfgIPs.add(sensorIP);
            } catch (Exception e) {
                // A failure here is only logged; the sensor IP, bean and sensorIPs changes made
                // above are kept.
                LOGGER.info("Error in updating NFG contact time.");
                e.printStackTrace();
            }
        }
        if (sensor.isDPI()) {
            SensorUtil.dpiIPs.remove(oldIP);
            SensorUtil.dpiIPs.add(sensorIP);
        }
    }

    /**
     * Returns at once when the cached build number already equals the reported one, so an
     * unchanged build causes no database write.
     */
    public void checkBuildNo(int sensorID, int buildno) {
        if (SensorBean.getSensor(sensorID).getSensorBuildNo() == buildno) {
            return;
        }
        LOGGER.info("Updating Sensor::" + sensorID + "::Build no to " + buildno);
        SensorBean sensor = SensorBean.getSensor(sensorID);
        SensorUtil.getInstance().updateSensor(sensorID, "BUILD_NO", buildno);
        sensor.setSensorBuildNo(buildno);
    }
    
    /**
     * Every call inserts a new NFG_STATS row, so the table keeps one row per report rather than a
     * running total.
     */
    public void updateFlowCount(int nfgID, long time, int flowSent, int flowDrop) {
        try {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row nfgpropsrow = new Row("NFG_STATS");
            nfgpropsrow.set("SENSOR_ID", Integer.valueOf(nfgID));
            nfgpropsrow.set("TIMESTAMP", Long.valueOf(time));
            nfgpropsrow.set("FLOW_SENT", Integer.valueOf(flowSent));
            nfgpropsrow.set("FLOW_DROP", Integer.valueOf(flowDrop));
            dataObject.addRow(nfgpropsrow);
            dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
        } catch (Exception e) {
            LOGGER.info("Error in adding flow count row.");
            e.printStackTrace();
        }
    }
    
    /**
     * As above, with the packets the sensor saw and processed over mins minutes (TOT_PKT,
     * PROC_PKT, MINUTES).
     */
    public void updateFlowCount(int nfgID, long time, int flowSent, int flowDrop, int totPkt, int procPkt, int mins) {
        try {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row nfgpropsrow = new Row("NFG_STATS");
            nfgpropsrow.set("SENSOR_ID", Integer.valueOf(nfgID));
            nfgpropsrow.set("TIMESTAMP", Long.valueOf(time));
            nfgpropsrow.set("FLOW_SENT", Integer.valueOf(flowSent));
            nfgpropsrow.set("FLOW_DROP", Integer.valueOf(flowDrop));
            nfgpropsrow.set("TOT_PKT", Integer.valueOf(totPkt));
            nfgpropsrow.set("PROC_PKT", Integer.valueOf(procPkt));
            nfgpropsrow.set("MINUTES", Integer.valueOf(mins));
            dataObject.addRow(nfgpropsrow);
            dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
        } catch (Exception e) {
            LOGGER.info("Error in adding flow count row.");
            e.printStackTrace();
        }
    }

    /**
     * Saves the request body as a file in this engine's own DPI_Agent_<id> directory, verifies its
     * SHA-256 checksum against the Checksum header, and unzips it into DPIDataDumper.DPI_DIR. The
     * HAS_DPI_UPDATED response header is true after a successful unzip or a rejected name, false
     * after an exception, and absent after a checksum mismatch.
     */
    public void saveFile(Integer dpiID, HttpServletRequest request, HttpServletResponse response) {
        long stTime = System.currentTimeMillis();
        ServletInputStream stream = null;
        FileOutputStream fout = null;
        File zipFile = null;
        try {
            int i;
            byte[] bytes = new byte[512];
            SimpleDateFormat sDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date = new Date();
                // The trailing separator lets the file name be appended directly when building the
                // target path.
                String dpi_file = FileConstants.DPI_AGENT_DIR + File.separator + "DPI_Agent_" + dpiID + File.separator; 
            File dpiDir = new File(dpi_file);
                if (!dpiDir.exists()) {
                    dpiDir.mkdirs();
                }
                String fName = null;
                // A missing header parses as false, which skips all three name checks below.
                boolean isDPIDataZip = Boolean.parseBoolean(request.getHeader("isDPIZipData"));
                if(isDPIDataZip){
                    fName = request.getHeader("DPIDataFile");
                    File newFile = new File(dpi_file + fName);
                // Reject file names that resolve outside this engine's directory
                if (!newFile.getCanonicalPath().startsWith(new File(dpi_file).getCanonicalPath() + File.separator)) {
                        // For DPI_Agent_1, a name like ../DPI_Agent_12/x.zip resolves to a path
                        // beginning with the directory text but not with directory plus separator,
                        // so it is rejected here. Each rejection answers HAS_DPI_UPDATED true and
                        // returns before the body is read, so no file is written.
                        LOGGER.log(Level.INFO, "Invalid file - {0} recieved from DPI Engine - {1}.", new Object[]{fName, dpiID});
                    response.addHeader("HAS_DPI_UPDATED", "true");
                        return;
                }
                if (!DPIUtil.getInstance().getFileExtension(fName).equalsIgnoreCase("zip")) {
                        LOGGER.log(Level.INFO, "Invalid file - {0} recieved from DPI Engine - {1}.", new Object[]{fName, dpiID});
                    response.addHeader("HAS_DPI_UPDATED", "true");
                        return;
                }
                // The engine ID parsed out of the file name must equal the uploading engine's ID,
                // so one engine cannot deliver a zip named for another.
                if (DPIUtil.getInstance().parseFileName(fName) != dpiID.intValue()) {
                        LOGGER.log(Level.INFO, "Invalid zip file - {0} recieved from DPI Engine - {1}.", new Object[]{fName, dpiID});
                    response.addHeader("HAS_DPI_UPDATED", "true");
                        return;
                    }
                }
                long stTime1 = System.currentTimeMillis();
                LOGGER.log(Level.INFO, "Starting to read {0} from DPI Engine ID {1}", new Object[]{fName, dpiID});
                stream = request.getInputStream();
                fout = new FileOutputStream(dpi_file + fName);
            // Copies in 512-byte chunks, flushing after each write.
            while ((i = stream.read(bytes)) != -1) {
                fout.write(bytes, 0, i);
                fout.flush();
            }
            // Closed before hashing so getFileChecksum reads every byte that was written.
            fout.close();
            stream.close();
                LOGGER.log(Level.INFO, "{0} received successfully from DPI Engine ID {1} , timetaken {2}ms", new Object[]{fName, dpiID, System.currentTimeMillis() - stTime1});

                String chk = request.getHeader("Checksum");
                zipFile = new File(dpi_file + fName);
            // A fresh digest per upload, because a MessageDigest accumulates all bytes fed to it
            // until digest is called.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                String checksum = getFileChecksum(digest, new File(dpi_file + fName));
                // getFileChecksum yields lowercase hex, and the case-insensitive compare also
                // accepts an uppercase header value. On a mismatch the file is deleted and no
                // HAS_DPI_UPDATED header is added.
                if (!chk.equalsIgnoreCase(checksum)) {
                        LOGGER.log(Level.INFO, "Checksum not valid - zip file - {0} recieved from DPI Engine - {1}.", new Object[]{fName, dpiID});
                    zipFile.delete();
                    return;
                }
                File folder = new File(DPIDataDumper.DPI_DIR);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // The DPI_DIR folder is created just before this call if it does not yet exist.
                UnZip.unZip(dpi_file + fName, DPIDataDumper.DPI_DIR, true);
                zipFile.delete();
            // Set to true only after the unzip returns without an exception.
            response.addHeader("HAS_DPI_UPDATED", "true");
        } catch (Exception e) {
                LOGGER.log(Level.INFO, "Error occurred while getting file from DPI Engine ID {0} , timetaken {1}ms", new Object[]{dpiID, System.currentTimeMillis() - stTime});
            e.printStackTrace();
            // Any exception during the write, hash or unzip answers false.
            response.addHeader("HAS_DPI_UPDATED", "false");
        } finally{
            try {
                // Removes the saved zip whenever zipFile was assigned, on success as well as on
                // error. The streams are closed again here as well, covering early exits.
                if (zipFile != null) {
                    zipFile.delete();
                }
                if (fout != null) {
                    fout.close();
                }
                if (stream != null) {
                    stream.close();
                }    
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }



    /**
     * Inserts one DPI_ENGINE_STATS row per call, in the same way updateFlowCount inserts NFG_STATS
     * rows.
     */
    public void updateDPIStats(int nfgID, long time, int totPkt, int procPkt, int conv, int mins) {
        try {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row dpiInfoRow = new Row("DPI_ENGINE_STATS");
            dpiInfoRow.set("SENSOR_ID", Integer.valueOf(nfgID));
            dpiInfoRow.set("TIMESTAMP", Long.valueOf(time));
            dpiInfoRow.set("TOT_PKT", Integer.valueOf(totPkt));
            dpiInfoRow.set("PROC_PKT", Integer.valueOf(procPkt));
            dpiInfoRow.set("CONV_COUNT", Integer.valueOf(conv));
            dpiInfoRow.set("MINUTES", Integer.valueOf(mins));
            dataObject.addRow(dpiInfoRow);
            dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
        } catch (Exception e) {
            LOGGER.info("Error in adding dpi engine stats row.");
            e.printStackTrace();
        }
    }
    
    /**
     * Encrypts with Blowfish under the provider's default mode and padding, building the key from
     * strKey's bytes in the platform default charset. Any exception, including a null argument, is
     * printed and the initial empty string is returned.
     */
    public static String encrypt(String strClearText,String strKey) {

        String strData="";
 
        try {
               SecretKeySpec skeyspec= new SecretKeySpec(strKey.getBytes(),"Blowfish");
               Cipher cipher = Cipher.getInstance("Blowfish");
               cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
               byte[] encrypted=cipher.doFinal(strClearText.getBytes());
               strData=new String(encrypted);
               LOGGER.info("Key encrypted.");
        }
 
 
 
        catch (Exception e) {
               e.printStackTrace();
        }

        return strData;
 
    }

    	/**
    	 * Streams the file through the given digest in 1 KB chunks and returns the hash as a hex
    	 * string, or null when the file cannot be read.
    	 */
    	private String getFileChecksum(MessageDigest digest, File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			byte[] byteArray = new byte[1024];
			int bytesCount = 0;
			while ((bytesCount = fis.read(byteArray)) != -1) {
				digest.update(byteArray, 0, bytesCount);
			}
			// digest also resets the MessageDigest, so the same object could hash another file
			// afterwards.
			byte[] bytes = digest.digest();
			StringBuilder sb = new StringBuilder();
			// two lowercase hex digits per byte
			for (int i = 0; i < bytes.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1. Byte
				// 0x0a gives 10+256=266, which is "10a", leaving "0a"; byte -1 masks to 255, and
				// 255+256=511 is "1ff", leaving "ff".
				sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
			}
			return sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
	}

    /**
     * The display name a sensor reports for one of its parts: tableName NetFlow_Generator,
     * NetFlow_DPI or SPEED_TEST_SENSOR.
     */
    public void updateSensorDispName(int sensorID, String dispName, String tableName) {
        // Table names match case-insensitively, and any other name is ignored without a log
        // message.
        if ("NetFlow_Generator".equalsIgnoreCase(tableName)) {
            updateNFGDispName(sensorID, dispName);
        } else if ("NetFlow_DPI".equalsIgnoreCase(tableName)) {
            updateDPIDispName(sensorID, dispName);
        } else if ("SPEED_TEST_SENSOR".equalsIgnoreCase(tableName)) {
            updateSpeedTestDispName(sensorID, dispName);
        }
    }

    /** Same rule as the DPI name, for the speed test part. */
    private void updateSpeedTestDispName(int sensorID, String dispName) {
        try {
            SpeedTestBean spdBean = SpeedTestBean.getSpdProp(sensorID);
            // A missing bean means nothing is written. A change of case only, "Lab" to "LAB",
            // counts as unchanged and is skipped.
            if (spdBean != null && !dispName.equalsIgnoreCase(spdBean.getDisplayName())) {
                Criteria cri = new Criteria(new Column("SPEED_TEST_SENSOR", "SENSOR_ID"), Integer.valueOf(sensorID), 0);
                DataObject dobj = DataAccess.get("SPEED_TEST_SENSOR", cri);
                Iterator rows = dobj.getRows("SPEED_TEST_SENSOR");
                if (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    row.set("DISPLAY_NAME", dispName);
                    dobj.updateRow(row);
                    DataAccess.update(dobj);
                    spdBean.setDisplayName(dispName);
                    if (NFAEEUtil.getInstance().isCollectorServer()) {
                        CriticalDataSender.getInstance().informServer(row, "SENSOR_UPDATE");
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.info("Error in updating speed test display name.");
            e.printStackTrace();
        }
    }

    /**
     * Writes DISPLAY_NAME only when the name differs ignoring case, then updates the cached
     * NFGDetails. Unlike the DPI and speed test versions, it does not pass the row to
     * CriticalDataSender.
     */
    public void updateNFGDispName(int sensorID, String dispName) {
        try {
            // getNFGDetails is used without a null check; any exception from it is caught and
            // logged below.
            String oldName = NFGDetails.getNFGDetails(sensorID).getDisplayName();
            if (!oldName.equalsIgnoreCase(dispName)) {
				Criteria cri = new Criteria(new Column("NetFlow_Generator", "SENSOR_ID"), Integer.valueOf(sensorID), 0);
                DataObject dobj = DataAccess.get("NetFlow_Generator", cri);
                Iterator rows = dobj.getRows("NetFlow_Generator");
                if (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    row.set("DISPLAY_NAME", dispName);
                    dobj.updateRow(row);
                    DataAccess.update(dobj);
                    NFGDetails.getNFGDetails(sensorID).setDisplayName(dispName);
                }
            }
        } catch (Exception e) {
            LOGGER.info("Error in updating nfg display name.");
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as updateNFGDispName against NetFlow_DPI and DPIDetails, and on a collector
     * server it also forwards the updated row.
     */
    public void updateDPIDispName(int sensorID, String dispName) {
        try {
            String oldName = DPIDetails.getDPIDetails(sensorID).getDisplayName();
            if (!oldName.equalsIgnoreCase(dispName)) {
				Criteria cri = new Criteria(new Column("NetFlow_DPI", "SENSOR_ID"), Integer.valueOf(sensorID), 0);
                DataObject dobj = DataAccess.get("NetFlow_DPI", cri);
                Iterator rows = dobj.getRows("NetFlow_DPI");
                if (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    row.set("DISPLAY_NAME", dispName);
                    dobj.updateRow(row);
                    DataAccess.update(dobj);
                    DPIDetails.getDPIDetails(sensorID).setDisplayName(dispName);
                    if (NFAEEUtil.getInstance().isCollectorServer()) {
                        CriticalDataSender.getInstance().informServer(row, "SENSOR_UPDATE");
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.info("Error in updating dpi display name.");
            e.printStackTrace();
        }
    }

    /**
     * Streams the file at FileConstants.NFA_NPS_SMART_PPM into the response body in 4 KB chunks.
     * It returns true only when the whole file was copied and both streams closed; a missing file
     * and any other error are logged separately and both return false.
     */
    public boolean sendPPM(HttpServletResponse response) {
        FileInputStream fin = null;
        BufferedOutputStream sout = null;
        boolean flag = false;
        try {
            sout = new BufferedOutputStream(response.getOutputStream());
            fin = new FileInputStream(FileConstants.NFA_NPS_SMART_PPM);
            sout.flush();
            byte[] bytes = new byte[4096];
            int i;
            while ((i = fin.read(bytes)) != -1) {
                sout.write(bytes, 0, i);
                sout.flush();
            }
            // Closing here also closes the response output stream, so nothing more can be written
            // to the response after this method.
            sout.close();
            fin.close();
            flag = true;
            LOGGER.info("PPM file sent...");
        } catch (FileNotFoundException exe) {
            LOGGER.info("PPM file not found...");
            exe.printStackTrace();
            flag = false;
        } catch (Exception ex1) {
            LOGGER.info("Exception while sending PPM file!");
            ex1.printStackTrace();
            flag = false;
        } finally {
            try {
                if (sout != null) {
                    sout.close();
                }
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception ex2) {

            }
        }
        return flag;
    }
}
