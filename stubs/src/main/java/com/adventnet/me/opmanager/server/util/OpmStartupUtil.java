// Stand-in for the monitoring host's OpmStartupUtil: puts back the default server.xml kept in
// conf/server_bkp_xml over the web server's configuration (FileConstants.SERVER_XML).
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OpmStartupUtil {

    private static final OpmStartupUtil INSTANCE = new OpmStartupUtil();

    public static OpmStartupUtil getInstance() {
        return INSTANCE;
    }

    public void updateAndReplaceServerXML() throws IOException {
        File backup = new File(System.getProperty("server.home", "."),
                "conf" + File.separator + "server_bkp_xml" + File.separator + "server.xml");
        Files.copy(backup.toPath(), new File(FileConstants.SERVER_XML).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
