package com.adventnet.netflow.flow.util;

import com.adventnet.netflow.dbutils.PortCheckerUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This class handles checking and updating of the NetFlow listener ports
 * in the port bindings configuration.
 */
public class NetFlowParamsHandler {
    
    /*
     * Logger for logging.
     */
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Created lazily by getInstance and shared afterwards.
     */
    private static NetFlowParamsHandler npUtil = null;
    private PortCheckerUtil portChker = null;
    public static final String WEB_SERVICE_NAME = "jboss.web:service=WebServer";
    public static final String NETFLOW_SERVICE_NAME = "user:service=NetFlowService,name=NetFlow";
    
    public static NetFlowParamsHandler getInstance() {
        if (npUtil == null) {
            npUtil = new NetFlowParamsHandler();
        }
        return npUtil;
    }
    
    public String updatePortXml(Properties props) {
        
        // Holds the rejected ports, comma separated. It is empty when all ports are accepted and
        // holds all the requested ports when any exception occurs.
        String occupied ="";
        
        if(portChker == null) {
            createPortUtilInstance();
        }
        String ports = props.getProperty(NETFLOW_SERVICE_NAME);
        String validPorts ="";
        if(ports!=null) {
            try {
                //split the requested comma separated ports
                String[] portarr = ports.split(",");
                int noofports = portarr.length;
                
                //currently configured listener ports
                String oldports = NetFlowUtil.NETFLOW_LISTENER_PORT;
                String[] oldportarr = oldports.split(",");
                int noofoldports = oldportarr.length;
                System.out.println("Oldports = " + oldports);
                
                for(int i=0;i<noofports;i++) {
                    portarr[i] = portarr[i].trim();
                    boolean oldport = false;
                    //check if the port is exisiting in previous details
                    for(int j=0;j<noofoldports;j++) {
                        // A port already in the current listener list is accepted even when it is
                        // busy.
                        if(oldportarr[j].equals(portarr[i])) {
                            oldport = true;
                            break;
                        }
                    }
                    //check if there is any service running in the port
                    boolean isFree = portChker.checkPortAvailability(Integer.parseInt(portarr[i]),false);
                    if(!isFree && !oldport) {
                        occupied += portarr[i]+",";
                    }else{
                        validPorts += portarr[i] + ",";
                        System.out.println("start listening to" + portarr[i]);
                    }
                }
                //remove last occurance of coomma
                if(!occupied.equals("")) {
                    // Strips the trailing comma, so "2055,9996," becomes "2055,9996".
                    occupied = occupied.substring(0,occupied.lastIndexOf(","));
                }
                // If no port was accepted, the property is left as given and changePort is not
                // called.
                if(!validPorts.equals("")) {
                    validPorts = validPorts.substring(0,validPorts.lastIndexOf(","));
                    System.out.println("validPorts="+validPorts);
                    props.setProperty(NETFLOW_SERVICE_NAME, validPorts);
                    portChker.changePort(props);
                }
                
                System.out.println("occupied="+occupied);
            }catch(Exception ex) {
                occupied = ports;
                ex.printStackTrace();
            }
        }
        return occupied;
    }
    
    
    public String getPort(String serviceName) {
        if(portChker == null) {
            createPortUtilInstance();
        }
        return portChker.getPort(serviceName,false);
        
    }
    /**
     * HTTP_PORT and/or HTTPS_PORT of the web server, as PortCheckerUtil reads them.
     */
    public HashMap getWebServerPort() {
        if(portChker == null) {
            createPortUtilInstance();
        }
        return portChker.getWebServerPort();
    }

    private void createPortUtilInstance() {
        if( portChker == null)
        {
            portChker = new PortCheckerUtil();
            String filePath = System.getProperty("jboss.home.dir");
            // If jboss.home.dir is unset, the path starts with the text "null".
            filePath += File.separator+"server"+File.separator+"default"+
                    File.separator+"conf"+File.separator+"sample-bindings.xml";
            portChker.parseXml(filePath);
        }
    }
    
    
    
}
