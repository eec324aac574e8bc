package com.adventnet.netflow.waas.servlet;

import com.adventnet.netflow.waas.requests.WAASRequestParams;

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
		WAASRequestParams.getInstance().makeCall(username, password, routerIP,
				Integer.toString(rq.getServerPort()), rq.getServerName(),
				rq.getProtocol());
	}
}
