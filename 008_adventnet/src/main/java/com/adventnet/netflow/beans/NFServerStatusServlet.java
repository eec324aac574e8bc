/*
 * Answers GET and POST alike with the plain-text body "NetFlowServerRunning", so a client can tell
 * the server is up by reading that text.
 */
package com.adventnet.netflow.beans;

import java.io.BufferedOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NFServerStatusServlet extends HttpServlet {

  /**
   * POST is handled exactly like GET.
   */
  public void doPost(HttpServletRequest servReq, HttpServletResponse servResp) throws ServletException, IOException {
    doGet(servReq, servResp);
  }

  public void doGet(final HttpServletRequest req, final HttpServletResponse res) throws IOException, ServletException {

    res.setContentType("text/plain");
    BufferedOutputStream bos = new BufferedOutputStream(res.getOutputStream());

    // Uses the platform default charset. The text is ASCII, so any ASCII-compatible charset gives
    // the same bytes.
    byte[] b = ("NetFlowServerRunning").getBytes();
    bos.write(b, 0, b.length);
    bos.flush();
    bos.close();

  }

}
