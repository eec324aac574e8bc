// Stand-in for the monitoring host's REST API servlet (mapped at /api/json/*): a request
// /api/json/[v2/]<module>/<operation>?apiKey=... is served by the operation APIContainer finds for the module
// path /api/json/<module>, that name and version: the handler's public method of the operation's name taking
// (ApiRequestParams, HttpServletRequest, HttpServletResponse) is called, with the user of the API key set in
// APIThreadLocal. An unknown key, operation or HTTP method, an operation the licensed edition does not support
// (ApiOperation.getSupported(), UNAUTHORIZED with APIContainer.noAuthMsg), and a handler that fails, are answered
// with the API's error object {"error":{"code":..., "message":...}} (codes of APIConstants).
package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.server.util.APIContainer;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.ApiOperation;
import com.adventnet.netflow.api.APIConstants;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.api.ApiRequestParams;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class RestAPIServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(RestAPIServlet.class.getName());

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        serve(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        serve(request, response);
    }

    private void serve(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String[] parts = request.getPathInfo() == null ? new String[0] : request.getPathInfo().substring(1).split("/");
        String version = null;
        int first = 0;
        if (parts.length > 0 && parts[0].matches("v\\d+")) {
            version = "/" + parts[0];
            first = 1;
        }
        if (parts.length - first != 2) {
            error(response, APIConstants.UNKNOWN_URL, "Unknown URL " + request.getRequestURI());
            return;
        }
        long userId = ApiDBUtil.getInstance().getuID(request.getParameter("apiKey"));
        if (userId == -1) {
            error(response, APIConstants.AUTH_FAILED, "Authentication failed: unknown API key");
            return;
        }
        ApiOperation operation = APIContainer.getInstance().getOperation(request.getServletPath() + "/" + parts[first], parts[first + 1], version);
        if (operation == null) {
            error(response, APIConstants.UNKNOWN_URL, "Unknown operation " + parts[first + 1]);
            return;
        }
        if (!Boolean.TRUE.equals(operation.getSupported())) {
            error(response, APIConstants.UNAUTHORIZED, APIContainer.noAuthMsg);
            return;
        }
        if (!operation.getMethod().equalsIgnoreCase(request.getMethod())) {
            error(response, APIConstants.UNSUPPORTED_METHOD, "Use " + operation.getMethod() + " for " + operation.getName());
            return;
        }
        Properties values = new Properties();
        values.put("USER_ID", userId);
        values.put("url", request.getRequestURI());
        APIThreadLocal.set(values);
        try {
            Method method = operation.getHandler().getClass().getMethod(operation.getName(), ApiRequestParams.class, HttpServletRequest.class, HttpServletResponse.class);
            method.invoke(operation.getHandler(), new ApiRequestParams(request), request, response);
        } catch (InvocationTargetException e) {
            LOGGER.log(Level.WARNING, "API operation " + operation.getName() + " failed", e.getCause());
            error(response, APIConstants.GEN_ERROR, String.valueOf(e.getCause()));
        } catch (ReflectiveOperationException e) {
            LOGGER.log(Level.WARNING, "API operation " + operation.getName() + " has no handler method", e);
            error(response, APIConstants.UNKNOWN_URL, "Unknown operation " + operation.getName());
        } finally {
            APIThreadLocal.remove();
        }
    }

    private static void error(HttpServletResponse response, int code, String message) throws IOException {
        if (response.isCommitted()) {
            return;
        }
        response.resetBuffer();
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString());
    }
}
