package com.adventnet.nfaee.servlet;

import com.adventnet.nfaee.util.CollectorDetails;
import com.adventnet.nfaee.util.Filler;
import com.adventnet.nfaee.util.NFAEEConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The central server's end of CollectorConfSender: the zip of a collector's new rows (and its kept
 * critical rows) is stored in the collector's folder under CONF_DIRECTORY and queued for the
 * Filler, whose BasicConfHandler loads it into the tables. Answers CSCONFUPDATED 1 once stored.
 */
public class CollectorConfInfoServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        CollectorDetails coll = ConfServlet.knownCollector(req, res);
        if (coll == null) {
            return;
        }
        String collID = String.valueOf(coll.getCollID());
        File dir = new File(NFAEEConstants.CONF_DIRECTORY + File.separator + "Collector" + collID);
        dir.mkdirs();
        String name = "ConfData_" + System.currentTimeMillis() + "_" + collID + ".zip";
        File part = new File(dir, name + ".part");
        Files.copy(req.getInputStream(), part.toPath());
        part.renameTo(new File(dir, name));
        synchronized (NFAEEConstants.collector_Zips) {
            Vector zips = (Vector) NFAEEConstants.collector_Zips.get(collID);
            if (zips == null) {
                zips = new Vector();
                NFAEEConstants.collector_Zips.put(collID, zips);
            }
            zips.add(name);
        }
        NFAEEConstants.hasZips = true;
        synchronized (Filler.fillerMonitor) {
            Filler.fillerMonitor.notifyAll();
        }
        LOGGER.log(Level.INFO, "Collector {0} data queued as {1}", new Object[]{collID, name});
        res.setHeader("CSCONFUPDATED", "1");
    }
}
