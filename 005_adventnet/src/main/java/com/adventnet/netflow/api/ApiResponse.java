package com.adventnet.netflow.api;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer an API handler builds for one request: it puts its result in prop (under "data") and
 * writes it out as JSON, or writes a JSON object or array it built itself.
 */
public class ApiResponse {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");

    public HashMap prop = new HashMap();

    /** Writes prop, e.g. {"data":{...}}. */
    public void getMapResponse(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        write(response, new JSONObject(prop).toString());
    }

    /** Writes prop, e.g. {"data":[...]}. */
    public void getListResponse(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        write(response, new JSONObject(prop).toString());
    }

    public void sendResponse(HttpServletResponse response, JSONObject obj) {
        write(response, obj.toString());
    }

    public void sendResponse(HttpServletResponse response, JSONArray array, HttpServletRequest request) {
        write(response, array.toString());
    }

    static void write(HttpServletResponse response, String json) {
        try {
            response.setContentType("application/json;charset=UTF-8");
            PrintWriter out = response.getWriter();
            out.write(json);
            out.flush();
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Unable to write the API response", ex);
        }
    }
}
