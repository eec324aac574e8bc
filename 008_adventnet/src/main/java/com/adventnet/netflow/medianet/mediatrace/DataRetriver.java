package com.adventnet.netflow.medianet.mediatrace;

import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataAccessException;

import java.util.LinkedList;

/**
 * Looks up mediatrace sessions (MediatraceSession) for the WSMA pages.
 */
public class DataRetriver
{
    private static DataRetriver instance = new DataRetriver();

    public static DataRetriver getInstance()
    {
        return instance;
    }

    /**
     * A session number no stored session has yet: one above the largest, 1 for the first.
     */
    public static synchronized String populateSID() throws DataAccessException
    {
        String max = DBQueryUtil.getInstance().executeQueryForSingleValue("select max(SESSION_ID) from MediatraceSession", null);
        return String.valueOf(max == null ? 1 : Long.parseLong(max.trim()) + 1);
    }

    /**
     * The session number of a named session, null when there is no such session.
     */
    public String retriveSessionID(String sessionName)
    {
        LinkedList whereCri = new LinkedList();
        whereCri.add(sessionName);
        return DBQueryUtil.getInstance().executeQueryForSingleValue("select SESSION_ID from MediatraceSession where SESSION_NAME = ?", whereCri);
    }
}
