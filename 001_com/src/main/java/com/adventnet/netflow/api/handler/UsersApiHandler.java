/*
 * Reads user data straight from the AaaUser, AaaLogin and role tables with plain JDBC through one
 * shared instance. Each method opens its own connection and fills a fresh list row by row. On any
 * exception it logs a warning and returns the list gathered so far instead of throwing.
 */
package com.adventnet.netflow.api.handler;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The users of the product as the user API lists them (AaaUser/AaaLogin), and the ones with the
 * Guest role.
 */
public class UsersApiHandler {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
    /**
     * Created when the class loads; getInstance hands out this one object.
     */
    private static final UsersApiHandler INSTANCE = new UsersApiHandler();

    public static UsersApiHandler getInstance() {
        return INSTANCE;
    }

    /** Every user: "uID" (Long), "userName", "domainName". */
    public ArrayList<Map> getAllUsers(String apiKey) {
        ArrayList<Map> users = new ArrayList<Map>();
        // try-with-resources closes the result set, statement and connection in reverse order even
        // when reading fails, and a failure mid-loop leaves the users already read in the returned
        // list.
        try (Connection conn = RelationalAPI.getInstance().getConnection();
                PreparedStatement stmt = conn.prepareStatement("select AaaUser.USER_ID, AaaLogin.NAME, AaaLogin.DOMAINNAME from AaaUser inner join AaaLogin on AaaLogin.USER_ID = AaaUser.USER_ID order by AaaLogin.NAME");
                ResultSet rs = stmt.executeQuery()) {
            // Rows arrive sorted by login name, so the list follows that order.
            while (rs.next()) {
                Map user = new HashMap();
                user.put("uID", rs.getLong(1));
                user.put("userName", rs.getString(2));
                user.put("domainName", rs.getString(3));
                users.add(user);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to read the users", ex);
        }
        return users;
    }

    /** The ids of the users with the Guest role (a new list the caller may add to). */
    public List<Long> getGuestUserIDList() {
        List<Long> ids = new ArrayList<Long>();
        try (Connection conn = RelationalAPI.getInstance().getConnection();
                PreparedStatement stmt = conn.prepareStatement("select distinct AaaLogin.USER_ID from AaaLogin inner join AaaAccount on AaaLogin.LOGIN_ID = AaaAccount.LOGIN_ID"
                        + " inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID = AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID = AaaRole.ROLE_ID where AaaRole.NAME = ?")) {
            // The role name is bound as a parameter; distinct in the query keeps a user who
            // matches through several accounts or role rows from appearing twice.
            stmt.setString(1, "Guest");
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getLong(1));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to read the guest users", ex);
        }
        // The list is empty both when no user has the role and when the query failed, and callers
        // cannot tell the two apart.
        return ids;
    }
}
