// Stand-in for the security filter's SecurityRequestWrapper: gives the files of a multipart request, read
// through the Servlet 3 part API and saved to temporary files that are removed when the JVM exits.
package com.adventnet.iam.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

public class SecurityRequestWrapper {

    private final HttpServletRequest request;

    private SecurityRequestWrapper(HttpServletRequest request) {
        this.request = request;
    }

    public static SecurityRequestWrapper getInstance(HttpServletRequest request) {
        return new SecurityRequestWrapper(request);
    }

    /** The file sent under this field name, or null when the request has none. */
    public UploadedFileItem getMultipartParameter(String name) throws IOException, ServletException {
        Part part = request.getPart(name);
        if (part == null || part.getSubmittedFileName() == null) {
            return null;
        }
        // Only the last path element of the client's file name is kept.
        String fileName = Paths.get(part.getSubmittedFileName().replace('\\', '/')).getFileName().toString();
        File file = File.createTempFile("upload", ".tmp");
        file.deleteOnExit();
        try (InputStream in = part.getInputStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return new UploadedFileItem(fileName, file);
    }
}
