package com.adventnet.netflow.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Error answers of the API: {"error":{"code":..., "message":...}} with the APIConstants code.
 */
public class APIError {

    /** A general error (APIConstants.GEN_ERROR) with the given message. */
    public static void getGeneralError(HttpServletRequest request, HttpServletResponse response, String message) {
        JSONObject error = new JSONObject();
        error.put("code", APIConstants.GEN_ERROR);
        error.put("message", message);
        ApiResponse.write(response, new JSONObject().put("error", error).toString());
    }
}
