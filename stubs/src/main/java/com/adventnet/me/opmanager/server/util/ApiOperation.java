// Stand-in for the monitoring host's ApiOperation: one REST API operation (module path, name, method,
// context, version), whether the licensed edition supports it (not until a licence filter row says so),
// and the handler serving it.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.api.handler.APIHandler;

public class ApiOperation {

    private String modulePath;
    private String name;
    private String method;
    private String context;
    private String version;
    private Boolean supported = Boolean.FALSE;
    private APIHandler handler;
    private String internalAPI;

    public String getModulePath() {
        return modulePath;
    }

    public void setModulePath(String modulePath) {
        this.modulePath = modulePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Boolean getSupported() {
        return supported;
    }

    public void setSupported(Boolean supported) {
        this.supported = supported;
    }

    public APIHandler getHandler() {
        return handler;
    }

    public void setHandler(APIHandler handler) {
        this.handler = handler;
    }

    public String getInternalAPI() {
        return internalAPI;
    }

    public void setInternalAPI(String internalAPI) {
        this.internalAPI = internalAPI;
    }
}
