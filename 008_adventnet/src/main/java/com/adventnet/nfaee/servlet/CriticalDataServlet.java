package com.adventnet.nfaee.servlet;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nfaee.util.CriticalDataHandler;
import com.adventnet.persistence.Row;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The central server's end of CriticalDataSender: the serialized row or map a collector posts as
 * DATA_REG. An ALERT row is an event record and a LINK_DOWN_ALERT row a link down record, both
 * handled as CriticalDataHandler replays them; any other row updates the stored row it carries.
 * An ALERT map (NFAEEUtil.pushToCS, AggregatedAlertFilter) is raised here again as an event with
 * its values; other maps are logged.
 */
public class CriticalDataServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    /** What a collector may post, as CriticalDataHandler reads back its files. */
    private static final String[] PACKAGES = {"java.lang.", "java.util.", "java.sql.", "java.math.", "com.adventnet.persistence.", "com.adventnet.ds.query."};

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        if (ConfServlet.knownCollector(req, res) == null) {
            return;
        }
        String dataReg = req.getParameter("DATA_REG");
        Object data;
        try (ObjectInputStream in = new ObjectInputStream(req.getInputStream()) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName().replaceFirst("^\\[+L?", "");
                boolean permitted = name.length() == 1;
                for (int i = 0; i < PACKAGES.length && !permitted; i++) {
                    permitted = name.startsWith(PACKAGES[i]);
                }
                if (!permitted) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in critical data");
                }
                return super.resolveClass(desc);
            }
        }) {
            data = in.readObject();
        } catch (ClassNotFoundException ex) {
            throw new ServletException(ex);
        }
        LOGGER.log(Level.FINE, "Critical data {0} from collector {1} : {2}", new Object[]{dataReg, req.getParameter("COLLECTOR_ID"), data});
        CriticalDataHandler handler = CriticalDataHandler.getCritialHandle();
        if (data instanceof Row) {
            Row row = (Row) data;
            if ("ALERT".equalsIgnoreCase(dataReg)) {
                handler.handleAlert(row);
            } else if ("LINK_DOWN_ALERT".equalsIgnoreCase(dataReg)) {
                handler.handleLinkDownAlert(row);
            } else {
                handler.handleUpdate(row);
            }
        } else if (data instanceof Map && "ALERT".equalsIgnoreCase(dataReg)) {
            Map event = (Map) data;
            Object displayName = event.get("DISPLAY_NAME") != null ? event.get("DISPLAY_NAME") : event.get("DEVICE_ID");
            OpManagerServerUtil.generateEvent(String.valueOf(event.get("DEVICE_ID")), ((Number) event.get("SEVERITY")).intValue(),
                    (String) event.get("ENTITY"), (String) event.get("CATEGORY"), (String) event.get("MESSAGE"), (String) event.get("ALARMCODE"),
                    String.valueOf(displayName), (String) event.get("EVENT_TYPE"), ((Number) event.get("EVENT_TIME")).longValue());
        } else {
            LOGGER.log(Level.INFO, "Critical data {0} from collector {1} : {2}", new Object[]{dataReg, req.getParameter("COLLECTOR_ID"), data});
        }
    }
}
