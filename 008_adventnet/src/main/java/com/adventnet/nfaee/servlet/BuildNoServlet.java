package com.adventnet.nfaee.servlet;

import com.adventnet.nfaee.util.CollectorDetails;
import com.adventnet.nfaee.util.NFAEEConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The central server's end of BuildCheckRequestor. IS_COMPATIBLE is COMPATIBLE (with the central
 * server's time zone in CSTZone) for a registered collector of this build, INVALID_COLLECTOR for
 * an id or unique id this server does not know, HIGHER_VERSION for a newer collector (with
 * REVERTED_VERSION when a service pack was reverted here) and NEEDS_PATCH for an older one, with
 * this server's latest service pack as the body when there is one.
 */
public class BuildNoServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String collID = req.getParameter("COLLECTOR_ID");
        CollectorDetails coll = null;
        try {
            coll = CollectorDetails.getCollDetails(Integer.parseInt(collID));
        } catch (NumberFormatException ex) {
            // no id: not a collector of this server
        }
        int collBuild = Integer.parseInt(req.getParameter("COLL_BUILD_NUMBER"));
        int status;
        if (coll == null || coll.getState() == CollectorDetails.collDeleted || !String.valueOf(coll.getUniqueID()).equals(req.getParameter("UNIQUE_ID"))) {
            status = NFAEEConstants.INVALID_COLLECTOR;
        } else if (collBuild == NFAEEConstants.buildNumber) {
            status = NFAEEConstants.COMPATIBLE;
        } else if (collBuild > NFAEEConstants.buildNumber) {
            status = NFAEEConstants.HIGHER_VERSION;
        } else {
            status = NFAEEConstants.NEEDS_PATCH;
        }
        LOGGER.log(Level.INFO, "Collector {0} of build {1}: compatibility {2}", new Object[]{collID, collBuild, status});
        if (status == NFAEEConstants.COMPATIBLE) {
            NFAEEConstants.inCompatibleCollectors.remove(collID);
        } else if (status != NFAEEConstants.INVALID_COLLECTOR) {
            NFAEEConstants.inCompatibleCollectors.add(collID);
        }
        res.setHeader("IS_COMPATIBLE", String.valueOf(status));
        if (status == NFAEEConstants.COMPATIBLE) {
            res.setHeader("CSTZone", TimeZone.getDefault().getID());
        } else if (status == NFAEEConstants.HIGHER_VERSION && NFAEEConstants.revertedPPM != null) {
            res.setHeader("REVERTED_VERSION", NFAEEConstants.revertedPPM);
        } else if (status == NFAEEConstants.NEEDS_PATCH && NFAEEConstants.latestPPM != null && new File(NFAEEConstants.latestPPM).isFile()) {
            res.setContentType("application/octet-stream");
            Files.copy(new File(NFAEEConstants.latestPPM).toPath(), res.getOutputStream());
        }
    }
}
