// Stand-in for the monitoring host's ScheduleTestCredentialUtil: the alarm raised for an entity, read from
// the Alert table (ENTITY, SEVERITY, MODTIME, MMESSAGE); null when there is none.
package com.adventnet.me.opmanager.server.credential;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.alertdb.Alert;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScheduleTestCredentialUtil {

    private static final Logger LOGGER = Logger.getLogger(ScheduleTestCredentialUtil.class.getName());
    private static final ScheduleTestCredentialUtil INSTANCE = new ScheduleTestCredentialUtil();

    public static ScheduleTestCredentialUtil getInstance() {
        return INSTANCE;
    }

    public Alert getAlert(String entity) {
        try {
            List<Map<String, Object>> rows = OpManagerDBUtil.getInstance().queryRows(
                    "SELECT SEVERITY, MODTIME, MMESSAGE FROM Alert WHERE ENTITY=?", entity);
            if (rows.isEmpty()) {
                return null;
            }
            Map<String, Object> r = rows.get(0);
            return new Alert(entity, ((Number) r.get("SEVERITY")).intValue(),
                    r.get("MODTIME") == null ? 0L : ((Number) r.get("MODTIME")).longValue(),
                    r.get("MMESSAGE") == null ? null : r.get("MMESSAGE").toString());
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot read the alarm of " + entity, e);
            return null;
        }
    }
}
