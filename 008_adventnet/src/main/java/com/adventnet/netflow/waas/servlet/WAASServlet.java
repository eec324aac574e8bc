package com.adventnet.netflow.waas.servlet;

import com.adventnet.netflow.waas.requests.WAASRequestParams;
import com.adventnet.netflow.waas.util.WAASQueryUtil;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WAASServlet extends HttpServlet {

	public void init() {
	}

	public void service(HttpServletRequest rq, HttpServletResponse rs)
			throws ServletException {
		String username = rq.getParameter("username");
		String routerIP = rq.getParameter("routerIP");
		String password = rq.getParameter("password");
		// makeCall takes the Central Manager's port and protocol: those configured for it (WAAS_CMDetails),
		// else the Central Manager's default, https on 8443; and the last hour, as the hourly collection
		ArrayList cm = (ArrayList) WAASQueryUtil.getInstance().getCMDetails().get(routerIP);
		WAASRequestParams.getInstance().makeCall(username, password, routerIP,
				cm == null ? "8443" : (String) cm.get(0), cm == null ? "https" : (String) cm.get(1),
				"lasthour");
	}
}
