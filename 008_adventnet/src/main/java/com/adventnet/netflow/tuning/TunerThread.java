/*
 * Runs a single background worker that periodically tunes Java memory settings, and MySQL memory
 * settings when dbType is mysql. Static methods control one shared Runnable instance.
 * startTuningThread reads Auto_tune from conf/netflow/nfa.properties under server.home and starts
 * a thread only when the property is absent or true and no worker is alive. The worker loops on
 * the volatile runFlag every 15 minutes until both optimizers stop answering continueOptimization.
 * It then writes Auto_tune=false through stopOptimization, so later starts are skipped.
 * stopTuningThread only clears runFlag.
 */
package com.adventnet.netflow.tuning;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TunerThread  implements  Runnable{
	
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	/**
	 * The one Runnable shared by every thread started here, so its fields persist across restarts.
	 */
	private static TunerThread tunerThread = new TunerThread();
	private static Thread tuning = null;
    /**
     * Volatile so that a change made by stopTuningThread or by run is seen by the other thread at
     * its next loop check.
     */
    private static volatile boolean runFlag;
	private TunerThread(){}

	/**
	 * starts the tuning thread.
	 * @return returns true if started successfully else, if auto tuning is disabled or the thread is already started returns false.
	 */
	public static boolean startTuningThread(){
		String autoTune = null;
		String nfaPropertiesPath = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+
			"nfa.properties";
		File nfaPropertiesFile = new File(nfaPropertiesPath);
		// With no properties file, autoTune stays null and tuning is treated as enabled.
		if(nfaPropertiesFile.isFile()){
            FileInputStream nfaFileStream = null ;
			try{
				nfaFileStream=new FileInputStream(nfaPropertiesFile);
				Properties nfaProperties = new Properties();
				nfaProperties.load(nfaFileStream);

				autoTune = nfaProperties.getProperty("Auto_tune");
                nfaFileStream.close();
                nfaFileStream = null;
			} catch (FileNotFoundException fe) {
				fe.printStackTrace();
			} catch (IOException ie) {
				ie.printStackTrace();
			}
            finally{
                try{
                    if(nfaFileStream!=null){
                    nfaFileStream.close();
                    nfaFileStream = null ;
                    }
                }catch(IOException ie){
                    ie.printStackTrace();
                }
            }
		}

		boolean statusFlag = false;
		// Boolean.valueOf accepts true in any letter case, and any other value disables tuning. A
		// worker that is still alive is not started a second time.
		if((autoTune == null || Boolean.valueOf(autoTune)) &&(tuning == null || !tuning.isAlive())){
			runFlag = true;
			tuning = new Thread(tunerThread);
			tuning.start();
			statusFlag= true;
		}
		return statusFlag;
		
	}

    /**
     * to stop the auto tuning of the netflow server.
     * @return a boolean value, true once the run flag has been cleared.
     */
    public static boolean stopTuningThread()
    {
        // The worker is not interrupted. It notices the cleared flag only after its current sleep
        // of up to 15 minutes ends.
        runFlag = false;
        // True unless another thread sets the flag again between this write and the read.
        return (false == runFlag);
    }

	/**
	 * to get the status of the auto tuning of the netflow server.
	 * @return had to return true if the tuning thread is alive and false otherwise.
	 */
	public static boolean isTuningThreadAlive(){
		if(tuning != null && tuning.isAlive()){
			return true;
		}
		return false;
	}

	/**
	 * to stop the optimization of the server. 
	 * @return true if the Auto_tune property was switched off, false otherwise.
	 */
	public static boolean stopOptimization(){
		String nfaPropertiesPath = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+
		File.separator +"nfa.properties";
		File nfaPropertiesFile = new File(nfaPropertiesPath);
		FileInputStream nfaFileStream = null;
		FileOutputStream nfaFileOutputStream = null;
		// With no file, nothing is written and false is returned.
		if(nfaPropertiesFile.isFile()){
			
			try{
				nfaFileStream=new FileInputStream(nfaPropertiesFile);
				Properties nfaProperties = new Properties();
				nfaProperties.load(nfaFileStream);
                // The input stream is closed before the same file is opened for writing.
                nfaFileStream.close();
                nfaFileStream = null ;

                String autoTune = nfaProperties.getProperty("Auto_tune");
                // Only an absent or true value is rewritten. An existing non-true value leaves the
                // file untouched and returns false.
                if (autoTune == null || Boolean.valueOf(autoTune)) {
                    nfaProperties.setProperty("Auto_tune","false");
                    nfaFileOutputStream = new FileOutputStream(nfaPropertiesFile);
                    nfaProperties.store(nfaFileOutputStream,null);
                    nfaFileOutputStream.close();
                    nfaFileOutputStream = null;
                    return true;
                }
            }catch (FileNotFoundException fe) {
				fe.printStackTrace();
			}
            catch (IOException ie) {
				ie.printStackTrace();
			} finally {
                try{
                    if(nfaFileStream!=null){
                    nfaFileStream.close();
                    nfaFileStream = null ;
                    }
                    if(nfaFileOutputStream!=null){
                    nfaFileOutputStream.close();
                    nfaFileOutputStream = null;
                    }
                }
                catch(IOException ie){
                    ie.printStackTrace();
                }
             }
		}
		return false;
	}
	
	private JavaMemoryStats javaOptimize = null;
	private MySqlMemoryStats mysqlOptimize = null;
	public void run(){
		
		// Created on the first run and reused by later runs of the same instance, so their state
		// carries over between restarts.
		if(javaOptimize == null){
			javaOptimize = new JavaMemoryStats();
		}
		if(mysqlOptimize == null){
			mysqlOptimize = new MySqlMemoryStats();
		}
		boolean javaOptimized = false;
		boolean mysqlOptimized = false;
		String dbType = System.getProperty("dbType");
		nfLogger.log(Level.FINER, "Performance Tuning::  DBTYPE={0}",dbType);
		int count =1;
		// 15 minutes between optimization passes.
		long sleepTime = 900000L;
		while(runFlag){
			nfLogger.log(Level.FINER, "Performance Tuning:: Count ={0}",count++);
			String javaStatus = null;
			// Once an optimizer has finished, it is not called again, and its status stays null on
			// later passes.
			if(!javaOptimized){
				javaStatus = javaOptimize.javaOptimize();
			}
			nfLogger.log(Level.FINEST, "Java Status After optimization ={0}", javaStatus);
			// Any status other than continueOptimization, including unexpected strings, counts as
			// finished. Null means this pass skipped it.
			if(javaStatus != null && !javaStatus.equalsIgnoreCase("continueOptimization")){
				javaOptimized = true;
			}
			String mysqlStatus = null;
			if(dbType != null && dbType.equals("mysql")){
				if(!mysqlOptimized){
					mysqlStatus = mysqlOptimize.mysqlOptimize();
				}
				nfLogger.log(Level.FINEST, "Mysql status After Optimization ={0}",mysqlStatus);
				if(mysqlStatus != null && !mysqlStatus.equalsIgnoreCase("continueOptimization")){
					mysqlOptimized = true;
				}
			}else{
				// Other databases need no MySQL tuning, so that side counts as finished at once.
				mysqlOptimized = true;
			}
			// On a 32-bit JVM, either side reporting optimized ends tuning for both.
			if(((MemoryUsageStats.getBitVersion())== 32) && ((javaStatus != null && javaStatus.equalsIgnoreCase("optimized")) || (mysqlStatus != null && mysqlStatus.equalsIgnoreCase("optimized")))){
				mysqlOptimized = true;
				javaOptimized = true;
			}
			if(javaOptimized && mysqlOptimized ){
				// Writes Auto_tune=false, so startTuningThread will not start tuning again.
				boolean status = stopOptimization();
				nfLogger.log(Level.FINER, "Optimaztion stoppped Status={0}",status);
                runFlag = false;
                // A 1 ms sleep lets the loop end almost at once, since runFlag is now false.
                sleepTime = 1L;
			}
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException itr) {
				// An interrupt only cuts the sleep short, and the loop goes on while runFlag is
				// set.
				itr.printStackTrace();
			}
		}
	}
}
