// Stand-in for the monitoring host's DOHandlerDetails: a configuration file kept as data (its ConfFile id,
// where the data file and the real file are, its module, whether it holds user-value patterns).
package com.calvodex.opmanager.server.dohandler;

import java.io.File;

public class DOHandlerDetails {

    private final String fileId;
    private final String fileUrl;
    private final String actualFilePath;
    private final String module;
    private final boolean hasUVH;

    public DOHandlerDetails(String fileId, String fileUrl, String actualFilePath, String module, boolean hasUVH) {
        this.fileId = fileId;
        this.fileUrl = fileUrl;
        this.actualFilePath = actualFilePath;
        this.module = module;
        this.hasUVH = hasUVH;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public File getFile() {
        return new File(fileUrl);
    }

    public String getActualFilePath() {
        return actualFilePath;
    }

    public String getModule() {
        return module;
    }

    public boolean isHasUVH() {
        return hasUVH;
    }
}
