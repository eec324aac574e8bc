/*
 * Reads Collector.properties once, when the class is initialised, into the flag and router set
 * that the getters return. With no file, or a file that fails to load, the defaults stay: not an
 * internal collector and no routers.
 */
package com.adventnet.nfaee.cs;

import com.adventnet.nfaee.util.NFAEEConstants;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Properties;

/**
 * A central server that was a standalone server keeps collecting from its own routers through an
 * internal collector. Collector.properties says so (INTERNAL_COLLECTOR=true) and lists those
 * routers (INTERNAL_COLLECTOR_ROUTERS, comma separated IPs).
 */
public class NFAEEMigration
{
    private static NFAEEMigration instance = new NFAEEMigration();
    private boolean internalColl = false;
    private HashSet<String> internalCollRouter = new HashSet<String>();

    private NFAEEMigration()
    {
        // SERVER_CONF_DIR is joined to "NFAEE" with no separator added between them.
        File collProps = new File(NFAEEConstants.SERVER_CONF_DIR + "NFAEE" + File.separator + "Collector.properties");
        if (!collProps.exists())
        {
            return;
        }
        try (FileInputStream in = new FileInputStream(collProps))
        {
            Properties props = new Properties();
            props.load(in);
            // Only "true", in any case, counts; any other value gives false.
            internalColl = Boolean.parseBoolean(props.getProperty("INTERNAL_COLLECTOR", "false").trim());
            for (String ip : props.getProperty("INTERNAL_COLLECTOR_ROUTERS", "").split(","))
            {
                if (ip.trim().length() > 0)
                {
                    internalCollRouter.add(ip.trim());
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static NFAEEMigration getInstance()
    {
        return instance;
    }

    public boolean isInternalColl()
    {
        return internalColl;
    }

    public HashSet<String> getInternalCollRouter()
    {
        // The live set, not a copy.
        return internalCollRouter;
    }
}
