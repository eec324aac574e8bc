/*
 * Asks the reporting server, through the build-check URL from URLCatalog, whether this collector's
 * build is compatible, and acts on the IS_COMPATIBLE response header. Status 0 marks the collector
 * compatible and syncs the server's time zone. Status 2 writes revert.txt, then runs the revert
 * script or exits. Status 3 marks it incompatible. Any other value saves the response body as
 * patch.ppm, then runs the update script or exits. Outcomes are published through
 * NFAEEConstants.isCompatible and NFAEEUtil.setIsConnected. A missing header or a network failure
 * repeats the check after the run-time config fetch interval, while other errors return after one
 * sleep.
 */
package com.adventnet.nfaee.service;

import com.adventnet.netflow.flow.collector.Collector;
import com.adventnet.nfaee.meta.URLCatalog;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfaee.util.RunCmd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.net.HttpURLConnection;

/**
 *
 * @see URLCatalog
 * @see NFAEEUtil
 * @see NFAEEConstants
 */
public class BuildCheckRequestor{
    private static final Logger LOGGER = Logger.getLogger(BuildCheckRequestor.class.getName());
    private static BuildCheckRequestor buildchkOne  = null;
    static{
        buildchkOne = new BuildCheckRequestor();
    }

    private BuildCheckRequestor(){
    }
    public static BuildCheckRequestor getInstance(){
        return buildchkOne;
    }

    /**
     * Checks the compatibility of Collector with the Server. Uses {@link URLCatalog} class for the URLs
     */
    public void checkBuildCompatibility(){
    // The outer loop ends only by return or by process exit.
    while (true) {
        LOGGER.log(Level.INFO, "Checking compatibility ...");
        String urlStr = URLCatalog.getInstance().getBuildNoCheckURL();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            int responseCode = -1;
            // One silent retry is allowed: the first connect failure loops immediately, and the
            // second is logged and rethrown to the outer catches.
            int attempt = 0;
            while (true) {
                try {
                    connection = NFAEEUtil.getInstance().opentHttpsConnection(url);
                    connection.connect();
                    // Reading the response code forces the request out and the response in, so the
                    // headers read below are available.
                    responseCode = connection.getResponseCode();
                    break;
                } catch (Exception exc) {
                    if (attempt == 0) {
                        attempt++;
                        continue;
                    }
                    LOGGER.log(Level.INFO, " Not able to Connect to Reporting Server ");
                    throw exc;
                }
            }
            // -1 is the default when the header is absent or not an integer; that case skips all
            // handling and sleeps before checking again.
            int buildStatus = connection.getHeaderFieldInt("IS_COMPATIBLE", -1);
            // When this property is set, an incompatible build starts the sum script and exits
            // with 1. Otherwise the process exits directly: 127 after a revert, 126 after a patch
            // download.
            String startingAsService = System.getProperty("startingAsService");
            LOGGER.log(Level.INFO, "Starting as service "+startingAsService);
            if(buildStatus != -1){
                boolean isCompatible = true;
                if(buildStatus == 0){
                    NFAEEConstants.isCompatible = true;
                    String zone = connection.getHeaderField("CSTZone");
                    setCSTZone(zone);

                }else if(buildStatus == 2){
                    NFAEEConstants.isCompatible = false;
                    String VERSION_TO_REVERT = connection.getHeaderField("REVERTED_VERSION");
                    if (VERSION_TO_REVERT == null) {
                        LOGGER.info("Colletor not compaitble with CentralServer");
                    } else {
                        LOGGER.info("Pls wait while Collector is being reverted to version:" + VERSION_TO_REVERT);
                    }
                    // The file sits in ../conf/NFAEE relative to the working directory, and it is
                    // written even when REVERTED_VERSION is absent, which leaves it empty.
                    String revert = System.getProperty("user.dir")+File.separator+".."+File.separator+"conf"+File.separator+"NFAEE"+File.separator+"revert.txt";
                    File revertFile = new File(revert);
                    FileWriter fwriter = new FileWriter(revertFile);
                    try {
                        if (VERSION_TO_REVERT != null) fwriter.write(VERSION_TO_REVERT);
                    } finally {
                        fwriter.close();
                    }
                    if(startingAsService != null){
                        String OS = System.getProperty("os.name");
                        String sumbat = null;
                        // Only an os.name equal to "Linux" (ignoring case) selects the shell
                        // script; every other value gets the .bat command.
                        if(OS.equalsIgnoreCase("LINUX")){
                            sumbat = "./sum.sh -revert -true ";
                        }else{
                            sumbat = "sum.bat -revert -true ";
                        }
                        LOGGER.log(Level.INFO, "the command to start is revert:"+sumbat);
                        // Channels close before the script starts, and the 2-second sleep gives
                        // the RunCmd thread time to start it before System.exit(1) stops the JVM.
                        Collector.closeChannels();
                        new Thread(new RunCmd(sumbat, new File(System.getProperty("user.dir")).getCanonicalPath())).start();
                        Thread.sleep(2000);
                        System.exit(1);
                    }else{
                        System.exit(127);
                    }
                }else if (buildStatus == 3){
                    NFAEEConstants.isCompatible = false;
                }else{
                    LOGGER.info("Got the BuildStatus as"+buildStatus);
                    NFAEEConstants.isCompatible = false;
                    InputStream ppmStream = null;
                    FileOutputStream fout = null;
                    try{
                        ppmStream = connection.getInputStream();
                        String filename = "patch.ppm";
                        String ppmDir = NFAEEConstants.TEMP_DIRECTORY+File.separator+"patch";
                        // mkdir creates only the last level, so TEMP_DIRECTORY must already exist.
                        File ppmDFile = new File(ppmDir);
                        if(!ppmDFile.exists())
                            ppmDFile.mkdir();
                        String ppmfile = ppmDir+File.separator+filename;
                        fout = new FileOutputStream(ppmfile);
                        // The body is copied in 256-byte chunks until read returns -1.
                        byte[]  bytes = new byte[256];
                        int count;
                        while( (count = ppmStream.read(bytes)) != -1){
                            fout.write(bytes,0,count);
                            fout.flush();
                        }
                        ppmStream.close();
                    }catch(Exception e){
                        e.printStackTrace();
                        // A rethrown download error reaches the generic outer catch, which clears
                        // the connected flag and returns without retrying.
                        throw e;
                    }finally{
                        try{
                            if(fout != null) fout.close();
                            if (ppmStream != null) ppmStream.close();
                        }catch(Exception ex){};
                    }
                    // start the update with the downloaded patch
                    if(startingAsService != null){
                        String OS = System.getProperty("os.name");
                        String sumbat = null;
                        if(OS.equalsIgnoreCase("LINUX")){
                            sumbat = "./sum.sh -update -true";
                        }else{
                            sumbat = "sum.bat -update -true ";
                        }
                        LOGGER.log(Level.INFO, "the command to start is update:"+sumbat);
                        Collector.closeChannels();
                        new Thread(new RunCmd(sumbat, new File(System.getProperty("user.dir")).getCanonicalPath())).start();
                        LOGGER.log(Level.INFO, "the command to start is update:"+sumbat);
                        Thread.sleep(2000);
                        System.exit(1);
                    }else{
                        System.exit(126);
                    }
                }
                // Statuses 2 and the download case exit above when they succeed, so in practice
                // status 3 returns here as disconnected; only status 0 reports connected.
                if (!NFAEEConstants.isCompatible) {
                NFAEEUtil.setIsConnected(false);
                return;
                }

                LOGGER.info("I am Compatible");
                NFAEEUtil.setIsConnected(true);
                return;
            }
            // Reached only when the IS_COMPATIBLE header was missing, so the loop checks again
            // after the interval.
            threadSleep(NFAEEConstants.runTimeConfFetchInterval);
        }catch (ConnectException e) {
                NFAEEUtil.setIsConnected(false);
                LOGGER.severe("Couldn't contact BuildNoServlet");
                threadSleep(NFAEEConstants.runTimeConfFetchInterval);

            }catch (NoRouteToHostException e) {
                NFAEEUtil.setIsConnected(false);
                LOGGER.severe("Couldn't contact BuildNoServlet");
                threadSleep(NFAEEConstants.runTimeConfFetchInterval);

            }catch(SocketException se){
                NFAEEUtil.setIsConnected(false);
                LOGGER.severe("Couldn't contact BuildNoServlet");
                threadSleep(NFAEEConstants.runTimeConfFetchInterval);

            }catch(Exception ex){
                NFAEEUtil.setIsConnected(false);
                ex.printStackTrace();
                LOGGER.severe(" Unable to Connect to Reporting Server. Please check whether Reporting server is running or not?");
                threadSleep(NFAEEConstants.runTimeConfFetchInterval);
                return;
        }finally{
            // Runs on every exit from the try, including returns, but not on the System.exit
            // paths.
            if(connection != null)connection.disconnect();
        }
    }
    }

    /**
     * An interruption ends the sleep early and is swallowed; the thread's interrupt flag stays
     * cleared.
     */
    private void threadSleep(long sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException exc) {
        }
    }

    private void setCSTZone(String tzone){
        LOGGER.info("Time Zone of CS is set to " +tzone);
        // The zone is updated only when the header is present and differs from the stored one; a
        // null header leaves the current zone as it is.
        if(tzone != null && !tzone.equals(NFAEEConstants.csTZone)){
            LOGGER.info("Setting time zone to " +tzone+" old Time Zone is"+NFAEEConstants.csTZone);
            NFAEEUtil.getInstance().updateCSTZone(tzone);
        }
    }
}
