/*
 * Runs IpGroupApi's main in a separate JVM through ToolRun and checks its console output and the
 * result file it writes to a temporary directory. The three runs are a normal one, one with -e
 * true and one with an unknown option. Each test stands alone. The file content is matched as
 * exact substrings, including the double spaces between attributes and the CRLF line ends.
 */
package com.adventnet.netflow.ipgrp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netflow.dbutils.ToolRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** IpGroupApi's stand-alone run: builds sample groups, indexes them, looks addresses up and writes the result file. */
class IpGroupApiTest {

    @Test
    void writesTheGroupsTheIndexAndTheLookups(@TempDir Path tmp) throws Exception {
        Path out = tmp.resolve("ipgroups.txt");

        // server.home is given as "home", relative to the working directory "."; -o names the
        // result file.
        ToolRun run = ToolRun.java(new File("."), null, "-Dserver.home=home", "com.adventnet.netflow.ipgrp.IpGroupApi",
                "-g", "2", "-l", "1200", "-o", out.toString());

        assertTrue(run.out.contains("IpGroupApi: Test Run Completed"), run.out);
        String result = Files.readString(out);
        assertTrue(result.contains("<IpGroup  id=\"1\"  name=\"ipG_1\"  state=\"0\"  intfcnt=\"0\"  appcnt=\"3\">"), result);
        assertTrue(result.contains("<IpRange  range=\"150--150\"  inclcnt=\"3\""), result);
        // Each lookup line gives the address with underscores in place of dots and the indexes of
        // the matching groups in braces.
        assertTrue(result.contains("<150_111_1_11> :: {0, 1}\r\n"), result);
        assertTrue(result.contains("<120_111_1_11> :: {0}\r\n"), result);
        assertTrue(result.contains("<1150_111_1_11> :: {0, 2}\r\n"), result);
    }

    @Test
    void leavesAnAddressOfAnExclusionRangeOutOfItsGroup(@TempDir Path tmp) throws Exception {
        Path out = tmp.resolve("ipgroups.txt");

        ToolRun run = ToolRun.java(new File("."), null, "-Dserver.home=home", "com.adventnet.netflow.ipgrp.IpGroupApi",
                "-g", "2", "-l", "1200", "-e", "true", "-o", out.toString());

        String result = Files.readString(out);
        // On failure the message shows the tool's console output, not the file.
        assertTrue(result.contains("<105_111_1_11> :: {0}\r\n"), run.out); // only in group 1's exclusion 91-110
        assertTrue(result.contains("<135_111_1_11> :: {0, 1}\r\n"), result);
    }

    @Test
    void anUnknownOptionPrintsTheUsage() throws Exception {
        // No -o is given, so only the console output is checked.
        ToolRun run = ToolRun.java(new File("."), null, "com.adventnet.netflow.ipgrp.IpGroupApi", "-x");

        assertTrue(run.out.contains("IpGroupApi: Invalid Command") && run.out.contains("Usage: java IpGroupApi"), run.out);
    }
}
