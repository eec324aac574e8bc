// Stand-in for the security filter's UploadedFileItem: one file of a multipart request, saved to a
// temporary file.
package com.adventnet.iam.security;

import java.io.File;

public class UploadedFileItem {

    private final String fileName;
    private final File uploadedFile;

    public UploadedFileItem(String fileName, File uploadedFile) {
        this.fileName = fileName;
        this.uploadedFile = uploadedFile;
    }

    public String getFileName() {
        return fileName;
    }

    public File getUploadedFile() {
        return uploadedFile;
    }
}
