/*
 * Serves the sensor-management API: it lists sensors or one sensor's details, deletes an NFG,
 * returns or regenerates the installation key, updates the listener port and DPI retention,
 * uploads the PPM file, and switches a sensor between NFG and DPI roles. Every handler except
 * uploadNPSPPM first rejects the call when internal collection is allowed or the license user type
 * is "F", writes the error through APIError and returns. Replies go out through params.resp,
 * either as a map under "data" via getMapResponse or as a JSONObject via sendResponse. Changes are
 * written to the database first and then to cached objects (SensorBean, NFGDetails) and to the
 * static IP sets in SensorUtil, which other code reads.
 */
package com.adventnet.nfg.api;

import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.util.DPIDetails;
import com.adventnet.dpi.util.DPIUtil;
import com.adventnet.dpi.utils.DPIConfHandler;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.netflow.api.APIError;
import com.adventnet.netflow.api.APIUtil;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.api.ApiRequestParams;
import com.adventnet.netflow.api.handler.DefaultApiHandler;
import com.adventnet.netflow.api.handler.NFAAudit;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nfg.util.NFGUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Each public method takes the parsed API params, the servlet request and the response, and writes
 * its own reply instead of returning a value.
 */
public class NFGAPIHandler extends DefaultApiHandler {

    /**
     * Used only by updateNFGListenerPort to log the DPI retention value.
     */
    private static Logger nfgLogger = Logger.getLogger("com.adventnet.nfg");
    /**
     * Locale and bundle are resolved once per handler instance from NetFlowUtil.Localevalue, so
     * every message this class sends is in that locale.
     */
    Locale loc = new Locale(NetFlowUtil.Localevalue);
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", loc);

    /**
     * Runs in two modes: without nfgID it returns all sensors plus an upgrade hint, and with nfgID
     * it returns one sensor's details, chosen by sensorType (0 NFG, 1 DPI engine, 2 or 3 built
     * inline here).
     */
    public void getNFGList(final ApiRequestParams params, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        if (NFAEEUtil.getInstance().allowForInternalColl()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
            return;
        }
        if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
            APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
            return;
        }
        // The time zone is used only on the single-sensor path, by getNfgInfo and for
        // lastFlowTime.
        final String tZone = this.getTZone(request, response);
        // Integer.parseInt throws NumberFormatException for a non-numeric nfgID; an explicit nfgID
        // of -1 also selects list mode.
        final int sensorID = (request.getParameter("nfgID") != null) ? Integer.parseInt(request.getParameter("nfgID")) : -1;
        if (sensorID == -1) {
            final HashMap retMap = new HashMap();
            final ArrayList sensorList = SensorUtil.getInstance().getSensorList(-1, false);
            retMap.put("sensorList", sensorList);
            final int ppmAvail = SensorUtil.ppmAvail;
            boolean toUpgrade = false;
            // Stops at the first sensor whose build is above 2000 and below ppmAvail. Example:
            // ppmAvail 2105 with builds 1900 and 2100 gives 1900 skipped and 2100 setting
            // toUpgrade.
            for (int i = 0; i < sensorList.size(); ++i) {
                final HashMap sensorDet = (HashMap) sensorList.get(i);
                // The (int) cast on the map value needs an Integer stored under buildVer, or it
                // throws ClassCastException.
                final int bNo = (int)sensorDet.get("buildVer");
                if (bNo > 2000 && bNo < ppmAvail) {
                    toUpgrade = true;
                    break;
                }
            }
            boolean isPPMFileAvail = false;
            // The PPM file is checked only when an upgrade is needed; with no such sensor the
            // isPPMAvailable key is left out of the reply.
            if (toUpgrade) {
                isPPMFileAvail = SensorUtil.getInstance().isPPMExists();
            }
            if (toUpgrade && isPPMFileAvail) {
                retMap.put("isPPMAvailable", false);
            }
            else if (toUpgrade && !isPPMFileAvail) {
                retMap.put("isPPMAvailable", true);
            }
            params.resp.prop.put("data", retMap);
            params.resp.getMapResponse(params, request, response);
            return;
        }
        final int sensorType = (request.getParameter("sensorType") != null) ? Integer.parseInt(request.getParameter("sensorType")) : -1;
        ArrayList ret = new ArrayList();
        if (sensorType == 0) {
            ret = NFGUtil.getInstance().getNfgInfo(sensorID, tZone);
        }
        else if (sensorType == 1) {
            ret = DPIUtil.getInstance().getDPIInfo(sensorID);
        }
        else if (sensorType == 2 || sensorType == 3) {
            // The combined reply is built from the cached SensorBean plus NFG and DPI details;
            // either details object may be null and is checked before use below.
            final SensorBean sensor = SensorBean.getSensor(sensorID);
            final NFGDetails nfg = NFGDetails.getNFGDetails(sensorID);
            final DPIDetails dpiEng = DPIDetails.getDPIDetails(sensorID);
            final HashMap sensorDet = new HashMap();
            sensorDet.put("id", sensorID);
            sensorDet.put("name", sensor.getSensorName());
            final long milliSeconds = sensor.getSensorContactTime();
            final long curTime = System.currentTimeMillis();
            // State is 0 when the sensor made contact within 360000 ms (6 minutes), else 1.
            // Example: contact 5 minutes ago gives 300000 < 360000, so 0.
            final int state = (curTime - milliSeconds < 360000L) ? 0 : 1;
            sensorDet.put("state", state);
            final String rIP = sensor.getSensorIP();
            sensorDet.put("ip", rIP);
            sensorDet.put("buildno", sensor.getSensorBuildNo());
            // Formatted in the JVM default time zone and locale, unlike lastFlowTime, which uses
            // the caller's tZone.
            final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
            final Date date = new Date(milliSeconds);
            sensorDet.put("lastContactTime", dateFormat.format(date));
            final int id = ApiDBUtil.getInstance().getInterfaceID(rIP, 6566);
            // flowProcessing is true only when an interface ID was found for the sensor IP.
            sensorDet.put("flowProcessing", id != -1);
            if (nfg != null) {
                sensorDet.put("selectedListenerPort", nfg.getNfgListenerPort());
            }
            else {
                sensorDet.put("selectedListenerPort", "");
            }
            // The same comma-separated port list that updateNFGListenerPort validates against.
            sensorDet.put("availableListenerPort", NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(","));
            if (id != -1) {
                final long lastContactTime = NetFlowUtil.getInstance().getInterfaceLastContactTime(id);
                // A last contact older than server start is shown as "-", so only flows received
                // since start get a timestamp.
                if (lastContactTime < NetFlowUtil.getInstance().getServerStartTime()) {
                    sensorDet.put("lastFlowTime", "-");
                }
                else {
                    final String tmeString = APIUtil.getInstance().getTimeInDateFormat(lastContactTime, tZone, "yyyy-MM-dd HH:mm:ss");
                    sensorDet.put("lastFlowTime", tmeString);
                }
            }
            else {
                sensorDet.put("lastFlowTime", "-");
            }
            final Vector intfID = NetFlowExtendedUtil.getInstance().getInterfaceIDsForRouter(rIP);
            if (intfID.size() > 0) {
                // Only the first interface ID for the router IP is reported.
                sensorDet.put("interfaceID", intfID.get(0));
                final int[] flow = NFGUtil.getInstance().getFlowCount(sensorID);
                if (flow[2] > 0) {
                    // flow[2] times five is taken as minutes, and the rate uses integer division.
                    // Example: flow[0]=600 and flow[2]=12 give 60 minutes and "10 flow(s) per
                    // minute"; flow[0]=50 gives "0".
                    final int mins = flow[2] * 5;
                    sensorDet.put("flowRate", flow[0] / mins + " flow(s) per minute");
                    sensorDet.put("flowCount", flow[0]);
                }
                else {
                    sensorDet.put("flowRate", "-");
                    sensorDet.put("flowCount", flow[0]);
                }
                // flowDrop is added only when drops are counted, so callers must treat the key as
                // optional.
                if (flow[1] > 0) {
                    sensorDet.put("flowDrop", flow[1] + " flow(s) dropped in last 24 hours. Kindly contact product-support@vendor.example");
                }
            }
            else {
                sensorDet.put("interfaceID", "");
                sensorDet.put("flowRate", "-");
                sensorDet.put("flowCount", "-");
            }
            if (dpiEng != null) {
                sensorDet.put("dataCollection", dpiEng.getState() == DPIDetails.DPI_ENABLED);
                sensorDet.put("dpiID", dpiEng.getSensorID());
            }
            else {
                sensorDet.put("dataCollection", false);
                sensorDet.put("dpiID", "");
            }
            // The key is spelled retianDPI; it reports DPIDataDumper.retainDPIHrs.
            sensorDet.put("retianDPI", DPIDataDumper.retainDPIHrs);
            final HashMap retMap = new HashMap();
            // On this path sensorList holds a single map, not a list, which matches the shape of
            // the sensorType 0 and 1 replies below.
            retMap.put("sensorList", sensorDet);
            params.resp.prop.put("data", retMap);
            params.resp.getMapResponse(params, request, response);
            return;
        }
        final HashMap retMap = new HashMap();
        // Sends only the first entry of the list returned for sensorType 0 or 1.
        retMap.put("sensorList", (HashMap) ret.get(0));
        params.resp.prop.put("data", retMap);
        params.resp.getMapResponse(params, request, response);
    }
    
    /**
     * Only the "delete" task is acted on. A missing nfgID makes Integer.parseInt throw before any
     * lookup.
     */
    public void updateNFGStatus(final ApiRequestParams params, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        if (NFAEEUtil.getInstance().allowForInternalColl()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
            return;
        }
        if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
            APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
            return;
        }
        final int nfgID = Integer.parseInt(request.getParameter("nfgID"));
        final String task = request.getParameter("task");
        // The ID is checked against the cached NFGDetails before any state is written.
        if (NFGDetails.getNFGDetails(nfgID) == null) {
            APIError.getGeneralError(request, response, "NFG ID not valid");
            return;
        }
        JSONObject jObj = new JSONObject();
        if ("delete".equalsIgnoreCase(task)) {
            // NFG_DELETED is the same NFG state that updateNPS sets when a sensor is deleted.
            if (NFGUtil.getInstance().updateNFGState(nfgID, NFGDetails.NFG_DELETED)) {
                jObj.put("message", (Object)this.bundle.getString("runTime.msg1"));
                params.resp.sendResponse(response, jObj);
                return;
            }
        }
        // Any task other than "delete", and a failed state update, end in the failure message.
        APIError.getGeneralError(request, response, bundle.getString("api.failUpdate"));
    }
    
    /**
     * Returns the single SensorUtil.sensorInstallationKey, named DPIInstallKey or NFGInstallKey
     * depending on isDPI.
     */
    public void getInstallKeyDetails(final ApiRequestParams params, final HttpServletRequest request, final HttpServletResponse response) {
        // Boolean.parseBoolean is true only for "true", ignoring case; any other value means NFG.
        final boolean isDPI = (request.getParameter("isDPI") == null) ? false : Boolean.parseBoolean(request.getParameter("isDPI"));
        if (NFAEEUtil.getInstance().allowForInternalColl()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
            return;
        }
        if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
            APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
            return;
        }
        final JSONObject jObj = new JSONObject();
        if (isDPI) {
            jObj.put("DPIInstallKey", (Object)SensorUtil.sensorInstallationKey);
        }
        else {
            jObj.put("NFGInstallKey", (Object)SensorUtil.sensorInstallationKey);
        }
        params.resp.sendResponse(response, jObj);
    }
    
    public void regenerateInstallationKey(final ApiRequestParams params, final HttpServletRequest request, final HttpServletResponse response) {
        final boolean isDPI = (request.getParameter("isDPI") == null) ? false : Boolean.parseBoolean(request.getParameter("isDPI"));
        if (NFAEEUtil.getInstance().allowForInternalColl()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
            return;
        }
        if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
            APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
            return;
        }
        final JSONObject jObj = new JSONObject();
        // The key is read from the static field after regeneration succeeds; on failure nothing is
        // sent but the failure message.
        if (SensorUtil.getInstance().regenerateSensorKey()) {
            jObj.put("message", (Object)this.bundle.getString("runTime.msg1"));
            if (isDPI) {
                jObj.put("DPIInstallKey", (Object)SensorUtil.sensorInstallationKey);
            }
            else {
                jObj.put("NFGInstallKey", (Object)SensorUtil.sensorInstallationKey);
            }
            params.resp.sendResponse(response, jObj);
            return;
        }
        APIError.getGeneralError(request, response, this.bundle.getString("api.failUpdate"));
    }
    
    /**
     * Two independent optional settings: ListenerPort and retainData. When both are absent, the
     * success message is still sent and nothing changes.
     */
    public void updateNFGListenerPort(final ApiRequestParams params, final HttpServletRequest request, final HttpServletResponse response) {
        if (NFAEEUtil.getInstance().allowForInternalColl()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
            return;
        }
        if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
            APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
            return;
        }
        final JSONObject jObj = new JSONObject();
        // nfgID is required even when only retainData is sent, since it is parsed unconditionally.
        final int sensorID = Integer.parseInt(request.getParameter("nfgID"));
        final String port = request.getParameter("ListenerPort");
        if (port != null) {
            final String[] nfaPorts = NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(",");
            boolean isValidPort = false;
            // The port must equal one configured entry, ignoring case. Example: config "2055,9996"
            // accepts "9996" but not " 9996", because split does not trim.
            for (int i = 0; i < nfaPorts.length; ++i) {
                if (nfaPorts[i].equalsIgnoreCase(port)) {
                    isValidPort = true;
                }
            }
            if (!isValidPort) {
                APIError.getGeneralError(request, response, bundle.getString("nfg.settings.port"));
                return;
            }
            // The database is updated first; the cached NFGDetails is changed only after that
            // write succeeds, so a failed write leaves the cache unchanged.
            if (!NFGUtil.getInstance().updateNFGProp(sensorID, "LISTENER_PORT", port)) {
                APIError.getGeneralError(request, response, bundle.getString("api.failUpdate"));
                return;
            }
            NFGDetails.getNFGDetails(sensorID).setNfgListenerPort(port);
        }
        final String retainDPI = request.getParameter("retainData");
        if (retainDPI != null) {
            // retainData is passed through without checks. The log line prints
            // DPIDataDumper.retainDPIHrs, the value getNFGList reports.
            DPIConfHandler.updateProp("DPI_CLEANUP_DAYS", retainDPI);
            NFGAPIHandler.nfgLogger.log(Level.INFO, "DPI retain data : {0}", DPIDataDumper.retainDPIHrs);
        }
        jObj.put("message", (Object)this.bundle.getString("runTime.msg1"));
        params.resp.sendResponse(response, jObj);
    }
    
    /**
     * Has no edition or internal-collection guard. It copies the multipart part "npsPPMFile" over
     * the fixed path FileConstants.NFA_NPS_SMART_PPM, then accepts it only if its build number
     * matches SensorUtil.ppmAvail. Every outcome is written to the audit log.
     */
    public void uploadNPSPPM(final ApiRequestParams params, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final File localPpmFile = new File(FileConstants.NFA_NPS_SMART_PPM);
        try {
            // Without this request attribute, the request is treated as not multipart and refused
            // before any file is touched.
            if (request.getAttribute("MULTIPART_FORM_REQUEST") == null) {
                NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.NpsPpm.Upload.failure", -1L, "nfa.audit.npsppm.upload.failed", new Object[] { bundle.getString("nps.invalid.ppmfile.imported") }, request);
                APIError.getGeneralError(request, response, bundle.getString("nps.invalid.ppmfile.imported"));
                return;
            }
            final SecurityRequestWrapper securityRequest = SecurityRequestWrapper.getInstance(request);
            final UploadedFileItem uploadedFileItem = securityRequest.getMultipartParameter("npsPPMFile");
            if (uploadedFileItem == null) {
                NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.NpsPpm.Upload.failure", -1L, "nfa.audit.npsppm.upload.failed", new Object[] { bundle.getString("nps.invalid.ppmfile.imported") }, request);
                APIError.getGeneralError(request, response, bundle.getString("nps.invalid.ppmfile.imported"));
                return;
            }
            final File uploadedFile = uploadedFileItem.getUploadedFile();
            // Overwrites any earlier file at the fixed path.
            FileUtils.copyFile(uploadedFile, localPpmFile);
        }
        catch (final Exception e) {
            e.printStackTrace();
            // Deleting after a failed copy keeps a partly written file from staying at the fixed
            // path.
            if (localPpmFile.exists()) {
                localPpmFile.delete();
            }
            NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.NpsPpm.Upload.failure", -1L, "nfa.audit.npsppm.upload.failed", new Object[] { bundle.getString("nps.invalid.ppmfile.imported") }, request);
            APIError.getGeneralError(request, response, bundle.getString("nps.invalid.ppmfile.imported"));
            return;
        }
        // Success needs all three checks: the file exists, ppmAvail is positive, and the build
        // number read from the file equals ppmAvail. Example: ppmAvail 0 always fails.
        if (localPpmFile.exists() && SensorUtil.ppmAvail > 0 && SensorUtil.getInstance().findPPMFileBuildNo() == SensorUtil.ppmAvail) {
            NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.NpsPpm.Upload.success", -1L, "nfa.audit.npsppm.upload.success", new Object[] { "" }, request);
            final HashMap respMap = new HashMap();
            respMap.put("message", bundle.getString("nps.ppmfile.uploadsuccess"));
            params.resp.prop.put("data", respMap);
            params.resp.getMapResponse(params, request, response);
        }
        else {
            NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.NpsPpm.Upload.failure", -1L, "nfa.audit.npsppm.upload.failed", new Object[] { bundle.getString("nps.invalid.ppmfile.imported") }, request);
            APIError.getGeneralError(request, response, bundle.getString("nps.invalid.ppmfile.imported"));
        }
    }
    
    /**
     * Either deletes the sensor (isDelete=true) or changes its type to sensorType, which defaults
     * to 3 (neither role), using the numbering of getType(SensorBean).
     */
    public void updateNPS(final ApiRequestParams params, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        if (NFAEEUtil.getInstance().allowForInternalColl()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
            return;
        }
        if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
            APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
            return;
        }
        final int sensorID = Integer.parseInt(request.getParameter("sensorID"));
        final int sensorType = (request.getParameter("sensorType") == null) ? 3 : Integer.parseInt(request.getParameter("sensorType"));
        final SensorBean sensor = SensorBean.getSensor(sensorID);
        final JSONObject jObj = new JSONObject();
        final boolean sensorDelete = (request.getParameter("isDelete") == null) ? false : Boolean.parseBoolean(request.getParameter("isDelete"));
        if (sensorDelete) {
            // A sensor with an enabled DPI engine cannot be deleted; DPI must be disabled first.
            if (DPIDetails.getDPIDetails(sensorID) != null && DPIDetails.getDPIDetails(sensorID).getState() == DPIDetails.DPI_ENABLED) {
                APIError.getGeneralError(request, response, "Kindly disable DPI Engine before deleting this Network Packet Sensor.");
                return;
            }
            // The deleted state goes to the database, then to the cached bean, and the IP leaves
            // the static sensorIPs set. The NFG row is marked deleted only if one exists.
            SensorUtil.getInstance().updateSensor(sensorID, "STATE", SensorUtil.SENSOR_DELETED);
            sensor.setSensorState(SensorUtil.SENSOR_DELETED);
            // The new String equals the IP by content, so remove still matches it.
            SensorUtil.sensorIPs.remove(new String(sensor.getSensorIP()));
            if (NFGDetails.getNFGDetails(sensorID) != null) {
                NFGUtil.getInstance().updateNFGState(sensorID, NFGDetails.NFG_DELETED);
            }
            jObj.put("message", (Object)this.bundle.getString("runTime.msg1"));
            params.resp.sendResponse(response, jObj);
            return;
        }
        // Asking for the current type is refused, so repeated calls do not add a second NFG or DPI
        // engine.
        if (sensorType == getType(sensor)) {
            APIError.getGeneralError(request, response, "The functionalaity is already enabled.");
            return;
        }
        // Adds an NFG only for 3→0 and 1→2. Example: a DPI-only sensor (1) asked for 2 gets an NFG
        // added. Transitions such as 2→1 or 0→3 add nothing and only rewrite the stored type.
        if ((sensorType == 0 && getType(sensor) == 3) || (sensorType == 2 && getType(sensor) == 1)) {
            NFGUtil.getInstance().addNewNFG(sensorID);
            SensorUtil.nfgIPs.add(sensor.getSensorIP());
        }
        // The DPI checks run in this order: CStore present, CStore build number at least 50100,
        // engine count below DPIDataDumper.countPerNFA, DPI license. Any failure returns before an
        // engine is added or the type is rewritten.
        if ((sensorType == 1 && getType(sensor) == 3) || (sensorType == 2 && getType(sensor) == 0)) {
            if (!CstoreUtil.isCstoreDPI()) {
                APIError.getGeneralError(request, response, "CStore database not installed.DPI Engine requires CStore database. Kindly contact product-support@vendor.example ");
                return;
            }
            if (CstoreUtil.getInstance().getHighPerfBuildNum() < 50100) {
                APIError.getGeneralError(request, response, "CStore version 5.0.100 not installed.DPI Engine requires CStore 5.0.100 version database. Kindly contact product-support@vendor.example for upgrading your CStore version.");
                return;
            }
            // Example: countPerNFA 2 with two engines already listed means the request is
            // rejected.
            if (DPIUtil.getInstance().getEngineList().size() >= DPIDataDumper.countPerNFA) {
                APIError.getGeneralError(request, response, "DPI Engines count limit reached.Kindly contact product-support@vendor.example");
                return;
            }
            if (!IfInfo.getIfInfoInstance().allowDPI()) {
                APIError.getGeneralError(request, response, "DPI Engine license not available.Kindly contact product-support@vendor.example");
                return;
            }
            DPIUtil.getInstance().addDPIEngine(sensorID, 0);
            SensorUtil.dpiIPs.add(sensor.getSensorIP());
        }
        // The stored type string is written to the database and the bean, then the bean is
        // registered again through SensorBean.addSensor. Example: requesting 2 on a sensor with
        // speed test stores "0,1,2".
        SensorUtil.getInstance().updateSensor(sensorID, "SENSOR_TYPE", getType(sensorType, sensor));
        sensor.setSensorType(getType(sensorType, sensor));
        SensorBean.addSensor(sensor);
        jObj.put("message", (Object)this.bundle.getString("runTime.msg1"));
        params.resp.sendResponse(response, jObj);
    }

    /** The sensor's type as this API numbers it: 0 NFG, 1 DPI engine, 2 both, 3 neither. */
    private static int getType(final SensorBean sensor) {
        // Example: isNFG true and isDPI false give 0; both false give 3.
        return sensor.isNFG() ? (sensor.isDPI() ? 2 : 0) : (sensor.isDPI() ? 1 : 3);
    }

    /** The stored type ("0", "1", "0,1" ..., "-2" for none) for this API's number, keeping speed test. */
    private static String getType(final int type, final SensorBean sensor) {
        // Trace for type 1 on a speed-test sensor: "" stays "", becomes "1", then "1,2". Type 3
        // without speed test stays empty and returns "-2".
        String stored = (type == 0 || type == 2) ? "0" : "";
        stored += (type == 1 || type == 2) ? (stored.isEmpty() ? "1" : ",1") : "";
        stored += sensor.isSPDSensor() ? (stored.isEmpty() ? "2" : ",2") : "";
        return stored.isEmpty() ? "-2" : stored;
    }
}
