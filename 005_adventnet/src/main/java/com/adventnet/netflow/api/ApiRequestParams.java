package com.adventnet.netflow.api;

import javax.servlet.http.HttpServletRequest;

/**
 * One API request as a handler method gets it: the request and the response it fills.
 */
public class ApiRequestParams {

    public HttpServletRequest request;
    public ApiResponse resp = new ApiResponse();

    public ApiRequestParams(HttpServletRequest request) {
        this.request = request;
    }
}
