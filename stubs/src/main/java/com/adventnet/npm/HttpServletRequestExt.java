// Stand-in for the monitoring host's request wrapper that its sign-on filter passes down the chain; here it
// hands every call on to the wrapped request.
package com.adventnet.npm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class HttpServletRequestExt extends HttpServletRequestWrapper {
    public HttpServletRequestExt(HttpServletRequest request) {
        super(request);
    }
}
