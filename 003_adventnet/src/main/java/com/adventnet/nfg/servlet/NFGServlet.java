/*
 * Handles the HTTP requests that sensors post to the server: installation, periodic warmStart and
 * statusCheck heartbeats, DPI zip uploads and speed test data. doPost reads the DATA_REG value and
 * first rejects the request when the feature is unavailable, when the sensor ID and unique key
 * fail validation (INSTALL is exempt), or when the licence gate applies. INSTALL authenticates the
 * installation key and gets a new ID from getUniqueSensorID. It answers with SENSOR_ID and
 * UNIQUE_ID, which later requests must send back as headers. Heartbeats update contact time and
 * statistics and return settings as response headers. Rejected requests are audited and raised as
 * critical events through generateAlert, and isPPMExists decides whether a PPM file is pushed.
 */
package com.adventnet.nfg.servlet;

import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.util.DPIDetails;
import com.adventnet.dpi.util.DPIUtil;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.netflow.api.handler.NFAAudit;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFAI18NUtil;
import com.adventnet.nfaee.cs.NFAEEMigration;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nfg.util.NFGUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;
import com.adventnet.speedTest.util.SpeedTestBean;
import com.adventnet.speedTest.util.SpeedTestUtil;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for Flow count & Statistics count
 */
public class NFGServlet extends HttpServlet
{
    /**
     * Instance logger used for most messages; the incompatible-request message instead goes to the
     * logger named after NFGUtil.
     */
    private Logger logger = Logger.getLogger("com.adventnet.nfg");

    /**
     * Sensors do not use GET: the request is only logged, and the response gets no headers or
     * body.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
                                                       throws IOException,
                                                              ServletException
    {
        logger.log(Level.INFO, "GET request received in NFGServlet");
    }

    /**
     * Method called when Flow count & statistics count are being sent by NFG.
     * @param request the sensor request
     * @param response the response carrying the sensor settings
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
                                                       throws IOException,
                                                              ServletException
    {
        logger.log(Level.INFO, "Post req received!");
        try
        {
            // Without any headers, every request is ignored when NFA is unavailable, when
            // allowForInternalColl is true, or when NmsUtil.isOPMCentral is set.
            if(!NetFlowUtil.getInstance().isNFAAvailable() || NFAEEUtil.getInstance().allowForInternalColl() || NmsUtil.isOPMCentral)
            {
                return;
            }
            // A sensor may identify itself by the older NFG_ID header instead of SENSOR_ID. In
            // that case the old ID is looked up in SensorUtil.nfgSensorMap, and String.valueOf
            // turns a missing mapping into the text "null".
            String old_id  = request.getHeader("NFG_ID");
            String id = request.getHeader("SENSOR_ID");
            if(id == null && old_id != null) {
                id = String.valueOf(SensorUtil.nfgSensorMap.get(Integer.valueOf(old_id)));
                logger.log(Level.INFO, "Old NFG ID=="+old_id+"==new sensor id==="+id);
            }
            String unique_id = request.getHeader("UNIQUE_ID");
            String data_Reg = request.getParameter("DATA_REG");
            // DATA_REG selects the branch below. It is read from the request parameters first and
            // from the headers only when there is no such parameter.
            if(data_Reg == null){
                data_Reg = request.getHeader("DATA_REG");
            }
            // Every request except INSTALL must carry a SENSOR_ID and UNIQUE_ID pair that
            // isValidSensor accepts. When it fails, the request is audited and alerted under the
            // sensor's display name and then dropped with no headers.
            if(!"INSTALL".equalsIgnoreCase(data_Reg) && !NFGServletUtil.getInstance().isValidSensor(id,unique_id)){
                Logger.getLogger(NFGUtil.class.getName()).log(Level.INFO, " Incompatible sensor request is orginated", new Object[]{id,request.getRemoteAddr()});
                // The display name falls back to the raw ID text when no NFGDetails entry exists
                // for that ID.
                Object nfgObject = id != null ? NFGDetails.getAllNFGDetails().get(Integer.valueOf(id.trim())) : null;
                String nfgName = nfgObject!=null ? ((NFGDetails)nfgObject).getDisplayName() : id;
                NFAAudit.getInstance().addServletAudit("webclient.audit.nfa.nfgIncompatibleRequest.detected", -1l,
                            "nfa.audit.nfgIncompatibleRequest.detected", new Object[]{nfgName}, request, nfgName, request.getRemoteAddr());
                generateAlert(id, NFAI18NUtil.getInstance().getNbaString("nfa.audit.nfgIncompatibleRequest.detected", new Object[]{nfgName}), nfgName); 
                return;
            }
            logger.log(Level.INFO, " NFGServlet Data Reg===="+data_Reg);
            // The licence gate applies when the user type is "F", or when module count 10 is at
            // most 2 and module count 20 is 0. It runs after sensor validation, so only installs
            // and already registered sensors reach it, and each answers with isValid false.
            if("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType()) || (LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10) <= 2 && LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(20) == 0)){
                logger.log(Level.INFO, "NFG/DPI not supported in Free edition of NFA Standalone/NFA Add-on.");
                response.addHeader("isValid", "false");
                // An installing sensor is told only isNFAAddonFree. A registered sensor still gets
                // a flow count of 2000, its listener port and NFG_STATE 3, so it keeps running in
                // that state.
                if("INSTALL".equalsIgnoreCase(data_Reg))
                {
                    logger.log(Level.INFO, "Install NPS in isNFAAddonFree :: true");
                    response.addHeader("isNFAAddonFree", "true");
                    return;
                }
                response.addIntHeader("FLOW_COUNT", 2000);
                response.addHeader("LISTENER_PORT", NFGDetails.getNFGDetails(Integer.valueOf(id)).getNfgListenerPort());
                response.addIntHeader("NFG_STATE", 3);
                return;
            }
            if(data_Reg.equalsIgnoreCase("INSTALL")){
                // Without the SENSOR_INSTALLATION_KEY header the install request ends silently
                // with no isValid header.
                String installKey = request.getHeader("SENSOR_INSTALLATION_KEY");
                if(installKey == null){
                    return;
                }
                String sensorType = request.getParameter("SENSOR_TYPE");
                // SENSOR_TYPE is a comma-separated list of type codes such as "0,1". A type
                // containing "1" is treated as DPI, and isAuthenticatedReq checks the key against
                // that kind.
                boolean isDPI = sensorType.contains(String.valueOf(1));
                boolean isValid = NFGServletUtil.getInstance().isAuthenticatedReq(installKey, isDPI);
                if(isValid){
                    response.addHeader("isValid", "true");
                }else{
                    response.addHeader("isValid", "false");
                    // A rejected install has no sensor ID yet, so the audit and the alert use the
                    // remote address as the source.
                    NFAAudit.getInstance().addServletAudit("webclient.audit.nfa.nfgInstall.failure", -1l,"nfa.audit.nfgInstall.failed",
                                       new Object[]{}, request, "", request.getRemoteAddr());
                    generateAlert(request.getRemoteAddr(), NFAI18NUtil.getInstance().getNbaString("nfa.audit.nfgInstall.failed"), null);

                    return;
                }
                String sensorIP = request.getRemoteAddr();
                logger.log(Level.INFO, "Sensor IP ===="+sensorIP+"==isDPI=="+isDPI);
                // The checks run in order and the first match answers. A sensor already known by
                // this remote address gets isSensorInstalled. DPI is refused without a DPI cstore
                // or with a high-perf build below 50100. It is also refused once the engine list
                // has reached DPIDataDumper.countPerNFA.
                if(SensorUtil.getInstance().getSensorID(sensorIP) != 0){
                    response.addHeader("isSensorInstalled", "true");
                }else if(isDPI && (!CstoreUtil.isCstoreDPI() || (CstoreUtil.getInstance().getHighPerfBuildNum() < 50100))){
                    response.addHeader("isCStoreInstalled", "false");
                }
                else if(isDPI && DPIUtil.getInstance().getEngineList().size() >= DPIDataDumper.countPerNFA){
                    response.addHeader("isDPILimitExceeded", "true");
                }else{
                    // The server build number is sent even when the sensor build is then refused
                    // below.
                    response.addHeader("BuildNumber", NmsWrapperUtil.getBuildNumber());
                    String  sensorName = request.getParameter("SENSOR_NAME");
                    String buildno = request.getParameter("BUILD_NO");
                    // A BUILD_NO below 2004 is refused before any ID is allocated, so nothing is
                    // stored for that sensor.
                    if(Integer.valueOf(buildno) < 2004){
                        response.addHeader("isIncompatibleBuild", "true");
                        return;
                    }
                    String osType= request.getParameter("OS_TYPE");
                    long time = System.currentTimeMillis();
                    int sensorID = getUniqueSensorID();
                    // getUniqueSensorID returns -1 on a persistence failure, and the install then
                    // ends with no SENSOR_ID header.
                    if(sensorID == -1){
                        return;
                    }
                    String unqKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
                    boolean isDPILicAvail = SensorUtil.getInstance().addNewSensor(sensorID, sensorIP, sensorName, unqKey, sensorType, Integer.valueOf(buildno), time, osType);
                    // When addNewSensor returns false, only a DPI sensor is told isDPILicAvail
                    // false. Other types get no further headers, and the success audit is skipped.
                    if(!isDPILicAvail){
                        if(isDPI){
                            response.addHeader("isDPILicAvail", "false");
                        }
                        return;
                    }
                    response.addIntHeader("SENSOR_ID", sensorID);
                    response.addHeader("UNIQUE_ID", unqKey);
                    response.addHeader("LISTENER_PORT", NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT"));
                    response.addIntHeader("FLOW_COUNT", 2000);
                    response.addIntHeader("TIME_INTERVAL", 5);
                    NFAAudit.getInstance().addServletAudit("webclient.audit.nfa.nfgInstall.success", -1l,"nfa.audit.nfgInstall.success",
                                       new Object[]{sensorName,buildno}, request, sensorName, request.getRemoteAddr());
                }
            }else if(data_Reg.equalsIgnoreCase("warmStart") || data_Reg.equalsIgnoreCase("statusCheck")){
            // A missing SENSOR_TYPE becomes "-1". That value skips the full heartbeat block and
            // uses the reduced else branch at the end, which sends only the listener port, flow
            // count and NFG state.
            String sensorType = request.getParameter("SENSOR_TYPE") == null ? "-1" : request.getParameter("SENSOR_TYPE");
                 response.addHeader("isValid", "true");
                 int sensorID  = Integer.valueOf(id);
                 long time = System.currentTimeMillis();
                 //sensortype change
                 if(!sensorType.equals("-1")) {
                     String newSensorType = SensorBean.getSensor(sensorID).getSensorType();
                     // The type stored on the server takes precedence: when it differs from the
                     // one the sensor reported, the stored type is sent back as newSensorType.
                     if(!newSensorType.equals(sensorType)) {
                         if(SensorBean.getSensor(sensorID).getSensorBuildNo() < 2004) {
                              // Lower versions get "2" in place of the combined "0,1" type
                              logger.log(Level.INFO, "Handling for lower versions : Build number = "+SensorBean.getSensor(sensorID).getSensorBuildNo() + "==newSensorType==="+newSensorType);
                              response.addHeader("newSensorType", ("0,1".equals(newSensorType)) ? "2" : newSensorType);
                         }
                         else {
                              response.addHeader("newSensorType", newSensorType);
                         }
                     }


                 String buildno = request.getParameter("BUILD_NO");
                 // Contact time is updated before checkBuildNo and checkSensorStatus run, and both
                 // get the ID in parsed form.
                 NFGServletUtil.getInstance().updateContactTime(id,time);
                 //incompatible buildno check
                 NFGServletUtil.getInstance().checkBuildNo(sensorID,Integer.valueOf(buildno));
                 //Sensor status check
                 NFGServletUtil.getInstance().checkSensorStatus(sensorID,request.getRemoteAddr());
                 // Sensor name sync up for warmStart case
                 if(("warmStart").equalsIgnoreCase(data_Reg))
                 {
                     String nfgDispName = request.getParameter("NFG_NAME");
                     if( nfgDispName != null )
                     {
                         NFGServletUtil.getInstance().updateSensorDispName(Integer.valueOf(id),nfgDispName,"NetFlow_Generator");
                     }
                     String dpiDispName = request.getParameter("DPI_NAME");
                     if( dpiDispName != null )
                     {
                         NFGServletUtil.getInstance().updateSensorDispName(Integer.valueOf(id),dpiDispName,"NetFlow_DPI");
                     }
                     String spdName = request.getParameter("SPEED_TEST_NAME");
                     if( spdName != null )
                     {
                         NFGServletUtil.getInstance().updateSensorDispName(Integer.valueOf(id),spdName,"SPEED_TEST_SENSOR");
                     }
                     String osType = request.getParameter("OS_TYPE");
                     if(osType != null){                        
                         SensorUtil.getInstance().updateSensor(Integer.valueOf(id),"SENSOR_OS",osType);                        
                     }
                 }
             // For NPS sensor
             if(sensorType.contains("0"))
             {
                 
                 HashMap port = NetFlowParamsHandler.getInstance().getWebServerPort();
                 if(port.containsKey("HTTPS_PORT"))
                 {
                     response.addHeader("IS_HTTPS", "true");
                     response.addIntHeader("WEB_PORT",Integer.parseInt((String)port.get("HTTPS_PORT")));
                 }
                 else
                 {
                     response.addHeader("IS_HTTPS", "false");
                     response.addIntHeader("WEB_PORT",Integer.parseInt((String)port.get("HTTP_PORT")));
                 }
                response.addHeader("LISTENER_PORT", NFGDetails.getNFGDetails(sensorID).getNfgListenerPort());
                logger.log(Level.INFO, "Flow Count===="+NFGDetails.getNFGDetails(sensorID).getFlowCount()+"==NFG_ID==="+id);
                response.addIntHeader("FLOW_COUNT", NFGDetails.getNFGDetails(sensorID).getFlowCount());
                logger.log(Level.INFO, "NFG STATE===="+NFGDetails.getNFGDetails(sensorID).getState()+"==NFG_ID==="+id);
                response.addIntHeader("NFG_STATE", NFGDetails.getNFGDetails(sensorID).getState());
                // Flow statistics are stored only when FLOW_SENT is present. FLOW_DROP must then
                // be present as well, while the three packet and minute counts default to 0.
                if(request.getParameter("FLOW_SENT")!=null)
                 {
                     int flowSent = Integer.valueOf(request.getParameter("FLOW_SENT"));
                     int flowDrop = Integer.valueOf(request.getParameter("FLOW_DROP"));
                     int tot = request.getParameter("NFG_TOT_PKT")!=null ? Integer.valueOf(request.getParameter("NFG_TOT_PKT")):0;
                     int proc = request.getParameter("NFG_PROC_PKT")!=null ? Integer.valueOf(request.getParameter("NFG_PROC_PKT")):0;
                     int mins = request.getParameter("NFG_MINS")!=null ? Integer.valueOf(request.getParameter("NFG_MINS")):0;

                     NFGServletUtil.getInstance().updateFlowCount(Integer.valueOf(id),time,flowSent,flowDrop,tot,proc,mins);

                 }
             }
              // For SpeedTest Sensor alone
              if(sensorType.contains("2") && !sensorType.contains("-") && Integer.parseInt(buildno) >= 2004 )
              {
                  response.addIntHeader("TIME_INTERVAL", SpeedTestBean.getSpdProp(sensorID).getTimeInterval());
              }

             // For DPI Type
             if(sensorType.contains("1"))
             {
                 // DPI statistics are stored only when TOT_PKT is present, and PROC_PKT,
                 // CONV_COUNT and MINS must then be present too. DPI_STATE is sent for every DPI
                 // heartbeat either way.
                 if(request.getParameter("TOT_PKT")!=null)
                 {
                    int tot = Integer.valueOf(request.getParameter("TOT_PKT"));
                    int proc = Integer.valueOf(request.getParameter("PROC_PKT"));
                    int conv = Integer.valueOf(request.getParameter("CONV_COUNT"));
                    int mins = Integer.valueOf(request.getParameter("MINS"));

                    NFGServletUtil.getInstance().updateDPIStats(sensorID,time,tot,proc,conv,mins);
                 }

                response.addIntHeader("DPI_STATE",DPIDetails.getDPIDetails(sensorID).getState());
             }
                 
             if(!sensorType.equals("-1") && ("warmStart").equalsIgnoreCase(data_Reg))
             {
                 String unqKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
                 NFGServletUtil.getInstance().updateUniqueKey(id,unqKey);
                 response.addHeader("UNIQUE_ID", unqKey);
             }
            if(!sensorType.equals("-1"))
            {
                // The PPM is offered only when isPPMExists accepts this build and the sensor's
                // latestPpmSent flag is not set. sendPPM's result becomes that flag, so a
                // successful push is not repeated. Exceptions are caught here so that SENSOR_STATE
                // is still added.
                if(isPPMExists(Integer.valueOf(buildno)) && !SensorBean.getSensor(sensorID).isLatestPpmSent())
                {
                    try 
                    {
                        response.addHeader("IS_PPM","true");
                        response.addHeader("PPMFile", new File(FileConstants.NFA_NPS_SMART_PPM).getName());
                        
                        SensorBean.getSensor(sensorID).setlatestPpmSent(NFGServletUtil.getInstance().sendPPM(response));
                    } catch (Exception ex) 
                    {
                        ex.printStackTrace();
                    }
                }
                response.addIntHeader("SENSOR_STATE", SensorBean.getSensor(sensorID).getSensorState());
            }
        }
                 else
                 {
                     // This path is used for heartbeats without SENSOR_TYPE (sensorType "-1"): it
                     // updates contact time and returns the NFG listener port, flow count and
                     // state.
                     NFGServletUtil.getInstance().updateContactTime(id,time);
                     response.addHeader("LISTENER_PORT", NFGDetails.getNFGDetails(sensorID).getNfgListenerPort());
                     logger.log(Level.INFO, "Flow Count===="+NFGDetails.getNFGDetails(sensorID).getFlowCount()+"==NFG_ID==="+id);
                     response.addIntHeader("FLOW_COUNT", NFGDetails.getNFGDetails(sensorID).getFlowCount());
                     logger.log(Level.INFO, "NFG STATE===="+NFGDetails.getNFGDetails(sensorID).getState()+"==NFG_ID==="+id);
                     response.addIntHeader("NFG_STATE", NFGDetails.getNFGDetails(sensorID).getState());
                 }
            }
            else if( "dpiData".equalsIgnoreCase(data_Reg) && ("true".equalsIgnoreCase(request.getHeader("isDPIZipData")))) 
            {
                // A dpiData request is handled only when its isDPIZipData header is "true".
                // saveFile then receives both the request and the response.
                NFGServletUtil.getInstance().saveFile(Integer.valueOf(id),request,response);
            }
            else if("SPEED_TEST".equals(data_Reg))
            {
                // Unlike the other DATA_REG values, SPEED_TEST is compared case-sensitively.
                SpeedTestUtil.getInstance().addTableData(request);
            }           
        }
        catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.INFO, "exception in NFGServlet===="+ e.getMessage());
            throw e;
        }
    }
   /** Method to add values to IDGen table and retrieve the unqID
   * @return int
   */
    private synchronized int getUniqueSensorID(){
        try{
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row idGenRecord = new Row("IDGen");
            idGenRecord.set("UNQ_ID", Integer.valueOf(NetFlowUtil.getInstance().getNewIDGenID()));
            dataObject.addRow(idGenRecord);
            int ret = (Integer) dataObject.getFirstRow("IDGen").get("UNQ_ID");
            logger.log(Level.INFO, "unique id ::" + ret);
            NetFlowPersistenceRemote.getPersistence().add(dataObject);
            return ret;
        }
        catch(Exception ex){
            logger.log(Level.INFO, "Error occurred while generating SENSOR ID ::" + ex.getMessage());
            ex.printStackTrace();
            }
        return -1;
      }
    /**
     * A PPM is pushed only when the PPM file exists and SensorUtil.ppmAvail is greater than the
     * sensor's build. For example, a ppmAvail of 2010 gives true for build 2005 and false for
     * build 2010.
     */
    private boolean isPPMExists(int buildno)
    {
        File ppm = new File(FileConstants.NFA_NPS_SMART_PPM);
        if((ppm.exists()) && (SensorUtil.ppmAvail > buildno) )
        {
            logger.log(Level.INFO, "isPPMExists=true");
            return true;
        }
        logger.log(Level.INFO, "isPPMExists=false");
        return false;
    }

    /**
     * A raised alert uses the critical severity and the "NFA_ALERTS" category. The collector ID
     * stays -1 unless this server is a collector or internal collection is active.
     */
    private void generateAlert( String nfgID , String message , String nfgName)
    {
        int collID = -1;
        if(NFAEEUtil.getInstance().isCollectorServer() || NFAEEMigration.getInstance().isInternalColl())
        {
            collID = NFAEEConstants.collDetails.getCollID();
        }
        // The event key joins the ID and the collector ID: for nfgID "5" and collID -1 it is
        // "NPSAlert5_16_0_0_0_-1". The source is "NPS_" plus the ID, and the display name falls
        // back to "NPS Alert".
        OpManagerServerUtil.generateEvent(nfgID, OpManagerUtil.getInstance().getCriticalSeverity(), "NPSAlert" + nfgID + "_" + 16 + "_0_0_0_" + collID, NmsUtil.GetString("System"), message, "NPS_" + nfgID, nfgName != null ? nfgName : "NPS Alert", "NFA_ALERTS", System.currentTimeMillis());
        // A collector server also pushes the alert through pushToCS, keyed only by "NPSAlert" plus
        // the ID.
        if(NFAEEUtil.getInstance().isCollectorServer())
        {
            NFAEEUtil.getInstance().pushToCS(nfgID, OpManagerUtil.getInstance().getCriticalSeverity(), "NPSAlert" + nfgID , NmsUtil.GetString("System"), message, "NPS_" + nfgID, nfgName != null ? nfgName : "NPS Alert", "NFA_ALERTS", System.currentTimeMillis(), false);
        }
    }
}
