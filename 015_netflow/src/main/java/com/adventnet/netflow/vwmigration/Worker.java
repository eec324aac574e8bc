/*
 * Drains an external process's standard output and error into the log and records its exit code.
 * run starts one reader thread per stream through printProcess, so both pipes are emptied at the
 * same time, then blocks in waitFor. getExitValue stays null until waitFor returns, and for good
 * if waitFor throws.
 */
package com.adventnet.netflow.vwmigration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Worker to consume a process outputstream
 *
 */
class Worker extends Thread
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow.vectorwise.vwmigration");
    private final Process process;
    /**
     * Written by the worker thread without synchronization, so callers should read it only after
     * join returns.
     */
    private Integer exit = null;

    Worker(Process process)
    {
        this.process = process;
    }

    public Integer getExitValue()
    {
        return exit;
    }

    public void run()
    {
        try
        {
            printProcess(process.getInputStream());
            printProcess(process.getErrorStream());

            exit = process.waitFor();
        }
        catch(Exception ignore)
        {
        }
    }

    /**
     * Returns as soon as the reader thread is started; that thread logs each line at INFO and ends
     * at end of stream or on a read error.
     */
    public static void printProcess(final InputStream inputStream)
    {
        if( inputStream == null )
        {
            return;
        }

        new Thread()
        {
            public void run()
            {
                BufferedReader br = null;
                String line = null;
                try
                {
                    br = new BufferedReader(new InputStreamReader(inputStream));

                    while ((line = br.readLine()) != null)
                    {
                    	LOGGER.info(line);
                    }
                }
                catch(Exception e)
                {
                	LOGGER.log(Level.INFO,"Message in Stream Reader : {0}", e.getMessage());
                }
                finally
                {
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
                }
            }
        }.start();
    }
}
