/*
 * Sends GET and POST alike to actionPerform. It checks the cmdID parameter and gives the parsed
 * number, with the request and response, to OpManNFUtil's processCommand. An absent or blank value
 * gets "Command not found". Exceptions are caught and turned into HTTP error statuses rather than
 * thrown to the container.
 */
package com.adventnet.netflow.npm;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpmNFIntfServlet extends HttpServlet {
    public void init() {
    }

    public void doPost(HttpServletRequest rq, HttpServletResponse rs)
            throws ServletException {
        actionPerform(rq, rs);
    }

    public void doGet(HttpServletRequest rq, HttpServletResponse rs)
            throws ServletException {
        actionPerform(rq, rs);
    }

    /**
     * Every exception is caught in here, so doGet and doPost never actually throw the
     * ServletException they declare.
     */
    public void actionPerform(HttpServletRequest rq, HttpServletResponse rs) {
        try {
            int cmdID;
            String containsStr = "cmdID", cmdIdStr;
            Map pMap = rq.getParameterMap();
            ServletOutputStream sOut = rs.getOutputStream();
            if (!pMap.containsKey(containsStr)) {
                sOut.println("Command not found");
                sOut.close();
                return;
            }
            cmdIdStr = rq.getParameter(containsStr);
            if (cmdIdStr == null || cmdIdStr.trim().equals("")) {
                sOut.println("Command not found");
                sOut.close();
                return;
            }
            // A non-numeric cmdID throws here and ends in the catch, which prints the trace.
            // An error status is sent to the client in that case if the response is not yet committed.
            cmdID = Integer.parseInt(cmdIdStr);
            OpManNFUtil.getInstance().processCommand(cmdID, rq, rs);
        } catch (Exception e) {
            e.printStackTrace();
            // sendError only works before the response is committed. If processCommand has already
            // flushed output, the status can no longer change and only the stack trace remains.
            // For example, "cmdID=abc" gives a NumberFormatException and so a 400 "Invalid
            // command", while any other failure gives a 500.
            if (!rs.isCommitted()) {
                try {
                    if (e instanceof NumberFormatException) {
                        rs.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid command");
                    } else {
                        rs.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Command failed");
                    }
                } catch (IOException ioe) {
                    // If sendError itself fails, the failure is only printed, so actionPerform
                    // still returns normally.
                    ioe.printStackTrace();
                }
            }
        }

    }
}
