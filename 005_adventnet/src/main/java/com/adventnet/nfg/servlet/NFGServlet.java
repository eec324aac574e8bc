/*
 * Handles POST requests from remote sensor agents that report flow (NFG) and packet inspection
 * (DPI) data, and answers them only through response headers. After the product and edition gates,
 * the sensor is identified from request headers and the DATA_REG value chooses the action. INSTALL
 * registers a new sensor and returns its id, key and listener port. warmStart and statusCheck
 * refresh contact time, build, status, names and statistics, then return ports, states and
 * possibly a rotated key or a PPM file. dpiData and checkDPI are passed to the NFGServletUtil
 * singleton, which also handles most validation and storage.
 */
package com.adventnet.nfg.servlet;

import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.util.DPIDetails;
import com.adventnet.dpi.util.DPIUtil;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nfg.util.NFGUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;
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

public class NFGServlet extends HttpServlet
{
    private  Logger logger = Logger.getLogger("com.adventnet.nfg");

    /**
     * Only logs the call and writes no headers, so a GET gets an empty reply.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        logger.log(Level.INFO,"GET request received in NFGServlet");
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        logger.log(Level.INFO,"Post req received!");
        try{
            // The request is dropped with no headers unless a flag enables flow collection:
            // NetFlow, OPMPLUS, or plain OPM that is none of the Lite, MSP, Central or RMM
            // editions.
            if(!(NmsUtil.isNetFlow || NmsUtil.isOPMPLUS || (NmsUtil.isOPM && 
		(!NmsUtil.isOPMLiteEdition && !NmsUtil.isMSPEdition && !NmsUtil.isOPMCentral && !NmsUtil.isRMMEdition))))
            {
                return;
            }
            if(NFAEEUtil.getInstance().allowForInternalColl())return;
            String old_id = request.getHeader("NFG_ID"); // Old Sensor Id from old NFG Agent
            String id = request.getHeader("SENSOR_ID"); 
            // Older agents send only NFG_ID, which is mapped to the current sensor id through
            // nfgSensorMap; if the map has no entry, id becomes the text "null".
            if((id==null) && (old_id!=null)) // Providing Support for the Old Agents communicating with a new Server
            {
                id = String.valueOf(SensorUtil.nfgSensorMap.get(Integer.valueOf(old_id))); // Fetching latest SensorId
                logger.log(Level.INFO,"Old NFG ID=="+old_id+"==new sensor id==="+id);
            }
            String unique_id = request.getHeader("UNIQUE_ID");
            // The request parameter takes precedence, and the header is read only when the
            // parameter is absent.
            String data_Reg = request.getParameter("DATA_REG");
            if(data_Reg==null)
            {
                data_Reg = request.getHeader("DATA_REG"); // This is used to support the old Agents
            }
            // Every action except INSTALL must pass isValidSensor with the SENSOR_ID and UNIQUE_ID
            // pair; INSTALL is exempt because the agent has neither value until registration.
            if(!("INSTALL".equalsIgnoreCase(data_Reg)) && !(NFGServletUtil.getInstance().isValidSensor(id,unique_id))) // No I18N
            {
                Logger.getLogger(NFGUtil.class.getName()).log(Level.INFO, " Incompatible sensor request is orginated", new Object[]{id,request.getRemoteAddr()});
                return;
            }
            logger.log(Level.INFO," NFGServlet Data Reg===="+data_Reg);

            String edition = LicenseFrameWorkAPI.getInstance().getUserType();
            // A user type of "F" gets a fixed refusal: isValid false, FLOW_COUNT 2000, the stored
            // listener port when an id is known, and NFG_STATE 3.
            if ("F".equalsIgnoreCase(edition))  // No I18N
            {
                logger.log(Level.INFO,"NFG/DPI not supported in Free edition.");

                response.addHeader("isValid","false"); // No I18N For Install
                response.addIntHeader("FLOW_COUNT", 2000);
                if (id != null)
                {
                    response.addHeader("LISTENER_PORT", NFGDetails.getNFGDetails(Integer.valueOf(id)).getNfgListenerPort()); // No I18N
                }
                response.addIntHeader("NFG_STATE",3); 
                return;
            }
            
            if(data_Reg.equalsIgnoreCase("INSTALL"))
            {
                String installKey = request.getHeader("SENSOR_INSTALLATION_KEY");
                if((installKey == null))
                    return;
                // SENSOR_TYPE is required here and must be numeric, otherwise the
                // NumberFormatException goes to the catch below; types 1 and 2 are handled as DPI
                // (DPI and NFG_DPI).
                int sensorType = Integer.valueOf(request.getParameter("SENSOR_TYPE"));
                boolean isDPI = sensorType == 1 || sensorType == 2;
                // The install key is checked against the DPI or non-DPI expectation, so the same
                // key can pass for one sensor kind and fail for the other.
                boolean isValid = NFGServletUtil.getInstance().isAuthenticatedReq(installKey, isDPI);
                if(isValid)
                {
                    response.addHeader("isValid","true"); // No I18N For Install
                    String sensorIP = request.getRemoteAddr();
                    logger.log(Level.INFO,"Sensor IP ===="+sensorIP + "==isDPI=="+isDPI);
                    // Only one sensor is registered per remote address: a non-zero id for this IP
                    // ends the install without creating a new id or key.
                    if(SensorUtil.getInstance().getSensorID(sensorIP) != 0) // A sensor is already registered from this IP
                    {
                    	response.addHeader("isSensorInstalled","true"); // No I18N For Install
                    	return;
                    }
                    // DPI installs are refused unless cstore DPI is present and its high-perf
                    // build number is at least 50100, and then also when the engine count has
                    // reached countPerNFA.
                    if(isDPI && (!CstoreUtil.isCstoreDPI() ||(CstoreUtil.getInstance().getHighPerfBuildNum() < 50100)))
                    {
                    	response.addHeader("isCStoreInstalled","false"); // No I18N For Install
                        return ;
                    }
                    else if(isDPI && DPIUtil.getInstance().getEngineList().size() >= DPIDataDumper.countPerNFA)  // DPI limit exceeded
                    {
                    	response.addHeader("isDPILimitExceeded","true"); // No I18N For Install
                    	return;
                    }
                    String sensorName = request.getParameter("SENSOR_NAME");
                    String buildno=request.getParameter("BUILD_NO") ;
                    long time  = System.currentTimeMillis();
                    // The id is reserved before the sensor is added; on -1 the reply carries only
                    // isValid true and no SENSOR_ID.
                    int sensorID = getUniqueSensorID();
                    if(sensorID == -1) //Failure
                    {
                        return;
                    }
                    // This random key becomes the UNIQUE_ID that the agent must send with
                    // SENSOR_ID on every later request.
                    String unqKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
                    // The returned license flag is consulted only for DPI types; when it is false
                    // the reply gets isDPILicAvail false and no id, key or port.
                    boolean isDPILicAvail = SensorUtil.getInstance().addNewSensor(sensorID,sensorIP,sensorName,unqKey,sensorType,Integer.valueOf(buildno),time);
                    if(isDPI && !isDPILicAvail) // If DPI License Not Available
                    {
                        response.addHeader("isDPILicAvail","false"); // No I18N For Install
                        return;
                    }
                    response.addIntHeader("SENSOR_ID", sensorID);
                    response.addHeader("UNIQUE_ID", unqKey); // No I18N For Install
                    response.addHeader("LISTENER_PORT", NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT")); // No I18N
                    response.addIntHeader("FLOW_COUNT", 2000);
                }
                else{
                    response.addHeader("isValid","false"); // No I18N For Install
                }
            }
            else if(data_Reg.equalsIgnoreCase("warmStart") || data_Reg.equalsIgnoreCase("statusCheck")) // No I18N
            {
            	// -1 marks an older agent that omits SENSOR_TYPE, and such requests take the
            	// reduced path at the end of this branch.
            	int sensorType = -1;
            	if (request.getParameter("SENSOR_TYPE") == null) // Older agents do not send SENSOR_TYPE
            	{
            		sensorType = -1;
            	}
            	else
            	{
            		sensorType = Integer.valueOf(request.getParameter("SENSOR_TYPE"));	
            	}
            	boolean isDPI = (sensorType == -1)?false:(sensorType == 1 || sensorType == 2);
            	response.addHeader("isValid","true"); // No I18N For Install
            	// id must be numeric here; a value of "null" or other text throws and is handled
            	// by the catch below.
            	int sensorID = Integer.valueOf(id);
            	long time  = System.currentTimeMillis();
            	if(sensorType != -1) // Newer agent that sends SENSOR_TYPE
            	{
            		// The server's stored type wins: a mismatch is reported in newSensorType,
            		// while the rest of this request still uses the type the agent sent.
            		int newSensorType = SensorBean.getSensor(sensorID).getSensorType();
            		if(newSensorType != sensorType)
            		{
            		response.addIntHeader("newSensorType",newSensorType); // No I18N
            		}
            		// BUILD_NO is required for newer agents; it feeds checkBuildNo here and the
            		// PPM check further down.
            		String buildno=request.getParameter("BUILD_NO") ;
             		NFGServletUtil.getInstance().updateContactTime(id,time); // Last Contact Time is always updated
             		NFGServletUtil.getInstance().checkBuildNo(sensorID,Integer.valueOf(buildno));
             		NFGServletUtil.getInstance().checkSensorStatus(sensorID,request.getRemoteAddr());
             		// Display names change only on warmStart, and each name is updated
             		// independently when its parameter is present.
             		if ("warmStart".equalsIgnoreCase(data_Reg)) {
						String nfgDispName = request.getParameter("NFG_NAME");

						if (nfgDispName != null) {
							NFGServletUtil.getInstance().updateNFGDispName(Integer.valueOf(id), nfgDispName);
						}

						String dpiDispName = request.getParameter("DPI_NAME");

						if (dpiDispName != null) {
							NFGServletUtil.getInstance().updateDPIDispName(Integer.valueOf(id), dpiDispName);
						}
					}
            		if(sensorType == 0 || sensorType ==2) // NFG or NFG_DPI
            		{
            			HashMap port = NetFlowParamsHandler.getInstance().getWebServerPort();
            			// HTTPS is reported whenever the port map holds HTTPS_PORT; otherwise the
            			// HTTP_PORT value is parsed and sent.
            			if(port.containsKey("HTTPS_PORT")) // Check for protocol and info regarding what is the Web Server Port
            			{
            				response.addHeader("IS_HTTPS","true"); // No I18N
            				response.addIntHeader("WEB_PORT",Integer.parseInt((String)port.get("HTTPS_PORT"))); // No I18N
            			}
            			else{
            				response.addHeader("IS_HTTPS","false"); // No I18N
            				response.addIntHeader("WEB_PORT",Integer.parseInt((String)port.get("HTTP_PORT"))); // No I18N
            			}
            			response.addHeader("LISTENER_PORT", NFGDetails.getNFGDetails(sensorID).getNfgListenerPort()); // No I18N
            			logger.log(Level.INFO,"Flow Count===="+NFGDetails.getNFGDetails(sensorID).getFlowCount()+"==NFG_ID==="+id);
            			response.addIntHeader("FLOW_COUNT", NFGDetails.getNFGDetails(sensorID).getFlowCount()); // No I18N
            			logger.log(Level.INFO,"NFG STATE===="+NFGDetails.getNFGDetails(sensorID).getState()+"==NFG_ID==="+id);
            			response.addIntHeader("NFG_STATE",NFGDetails.getNFGDetails(sensorID).getState()); //No I18N
            			// FLOW_SENT gates the flow statistics, and once it is present FLOW_DROP
            			// must also be present and numeric.
            			if((request.getParameter("FLOW_SENT") != null))
            			{
            				int flowSent = Integer.valueOf(request.getParameter("FLOW_SENT"));
            				int flowDrop = Integer.valueOf(request.getParameter("FLOW_DROP"));
            				NFGServletUtil.getInstance().updateFlowCount(Integer.valueOf(id),time,flowSent,flowDrop);
            			}
            		}
            		if(sensorType==1 || sensorType==2) //DPI or NFG_DPI
            		{
            			// TOT_PKT gates the DPI statistics; PROC_PKT, CONV_COUNT and MINS are then
            			// all required.
            			if(request.getParameter("TOT_PKT") != null)
            			{
            				int tot = Integer.valueOf(request.getParameter("TOT_PKT"));
                			int proc = Integer.valueOf(request.getParameter("PROC_PKT"));
                			int conv = Integer.valueOf(request.getParameter("CONV_COUNT"));
                			int mins = Integer.valueOf(request.getParameter("MINS"));
                			NFGServletUtil.getInstance().updateDPIStats(sensorID,time,tot,proc,conv,mins);
            			}
            			response.addIntHeader("DPI_STATE",DPIDetails.getDPIDetails(sensorID).getState()); // No I18N
            		}
        			// Each warmStart from a newer agent stores and returns a new key, so the agent
        			// must use the returned UNIQUE_ID on its next request.
        			if((sensorType != -1) && "warmStart".equalsIgnoreCase(data_Reg))
            		{
            			String unqKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
            			NFGServletUtil.getInstance().updateUniqueKey(id,unqKey);
            			response.addHeader("UNIQUE_ID",unqKey);
            		}
        			// Smart PPM
        			if(sensorType != -1){
        			// The PPM file is offered only while latestPpmSent is unset; the flag takes
        			// sendPPM's result, so a false result makes the next status call try again.
        			if((isPPMExists(Integer.valueOf(buildno))) && (!SensorBean.getSensor(sensorID).isLatestPpmSent())){
        				try {
        					response.addHeader("IS_PPM", "true");
        					response.addHeader("PPMFile", (new File(FileConstants.NFA_NPS_SMART_PPM)).getName());
        					SensorBean.getSensor(sensorID).setlatestPpmSent(NFGServletUtil.getInstance().sendPPM(response));  
						} catch (Exception ex) {
							ex.printStackTrace();
						}
        			}
        			response.addIntHeader("SENSOR_STATE",SensorBean.getSensor(sensorID).getSensorState());
        			}
            	}
            	else{  // To support old agents that do not send SENSOR_TYPE
            		// Old agents get only the contact time update and the NFG port, flow count and
            		// state, without build, status, statistics or key handling.
            		NFGServletUtil.getInstance().updateContactTime(id,time); // Last Contact Time is always updated
                	response.addHeader("LISTENER_PORT", NFGDetails.getNFGDetails(sensorID).getNfgListenerPort()); // No I18N
                	logger.log(Level.INFO,"Flow Count===="+NFGDetails.getNFGDetails(sensorID).getFlowCount()+"==NFG_ID==="+id);
                	response.addIntHeader("FLOW_COUNT", NFGDetails.getNFGDetails(sensorID).getFlowCount());  // No I18N
                	logger.log(Level.INFO,"NFG STATE===="+NFGDetails.getNFGDetails(sensorID).getState()+"==NFG_ID==="+id);
                	response.addIntHeader("NFG_STATE",NFGDetails.getNFGDetails(sensorID).getState()); //No I18N
            	}
            }
            else if("dpiData".equalsIgnoreCase(data_Reg) && "true".equalsIgnoreCase(request.getHeader("isDPIZipData"))) // No I18N
            {
                // dpiData is handled only when the isDPIZipData header is "true"; otherwise no
                // branch matches and the reply has no headers.
                NFGServletUtil.getInstance().saveFile(Integer.valueOf(id),request,response);
            }
	    else if("checkDPI".equalsIgnoreCase(data_Reg))
	    {
	    	NFGServletUtil.getInstance();
	    	// The check header carries the value that encrypt derives from the agent's UNIQUE_ID
	    	// and SENSOR_ID.
	    	String encrypted = NFGServletUtil.encrypt(unique_id,id);
	    	response.addHeader("check",encrypted); // No I18N
	    }
        }catch(Exception e)
        {
            // The error is printed, logged and rethrown, so the servlet container sees the failure
            // after any headers already added.
            e.printStackTrace();
            logger.log(Level.INFO,"exception in NFGServlet====" + e.getMessage());
            throw e;
        }
    }

    /**
     * Synchronized on the servlet instance so that concurrent installs through this servlet do not
     * overlap. A new IDGen row is built with getNewIDGenID, its UNQ_ID is read back, and then the
     * row is persisted. Any exception, including one from the final add, makes the method return
     * -1.
     */
    private synchronized int getUniqueSensorID(){
        try
        {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row idGenRecord = new Row("IDGen");
            
            idGenRecord.set("UNQ_ID",NetFlowUtil.getInstance().getNewIDGenID());
	    dataObject.addRow(idGenRecord);  
            int ret = (Integer)dataObject.getFirstRow("IDGen").get("UNQ_ID");
            logger.log(Level.INFO,"unique id ::"+ret);
            NetFlowPersistenceRemote.getPersistence().add(dataObject);
            
            return ret;
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO,"Error occurred while generating SENSOR ID ::"+ex.getMessage());
            ex.printStackTrace();
        }
        return -1;
    }
    
    // Smart PPM: a newer PPM file is available than the sensor's build
    private boolean isPPMExists(int buildno) {
		File ppm = new File(FileConstants.NFA_NPS_SMART_PPM);
		if (ppm.exists()) {
			int ppmAvail = SensorUtil.ppmAvail;
			if (ppmAvail > buildno) {
				logger.log(Level.INFO, "isPPMExists=true");
				return true;
			}
		}
		logger.log(Level.INFO, "isPPMExists=false");
		return false;
	}

}
