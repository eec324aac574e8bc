/*
 * Receives any HTTP request, reads its cmdID parameter as an integer and passes that number, with
 * the request and response, to the OpManNFUtil singleton's processCommand. An absent or blank
 * cmdID gets a plain "Command not found" reply instead.
 */
package com.adventnet.netflow.npm;

import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ITMSNFAIntfServlet extends HttpServlet {
	public void init() {
	}

	public void service(HttpServletRequest rq, HttpServletResponse rs)
			throws ServletException {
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
			// The map check catches a missing key. This check also rejects a value that is present
			// but blank, such as "cmdID=  ".
			if (cmdIdStr == null || cmdIdStr.trim().equals("")) {
				sOut.println("Command not found");
				sOut.close();
				return;
			}
			// A non-numeric cmdID throws here. The catch below prints the trace and passes the
			// failure on to the container as an error.
			cmdID = Integer.parseInt(cmdIdStr);
			// This marker is written before processCommand runs, so anything the handler writes to
			// the same stream comes after it.
			sOut.println("opmannfutil called");
			System.out.println("ITMSNFAIntfServlet called");
			OpManNFUtil.getInstance().processCommand(cmdID, rq, rs);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}

	}
}
