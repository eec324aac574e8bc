// Stand-in for the host's sign-in service behind the web application's form login (j_security_check): a
// servlet-container realm over the account tables AuthUtil and the user settings write. A user is its AaaLogin
// name; the password is checked against the AaaPassword row of its System account (stored as AuthUtil stores
// it, "sha256:" + Base64(salt) + ":" + Base64(SHA-256(salt + password))); its roles are the AaaRole names
// authorized for that account (AaaAuthorizedRole).
package com.adventnet.authentication;

import com.adventnet.db.api.RelationalAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.security.AbstractLoginService;

public class AaaLoginService extends AbstractLoginService {

    private static final Logger LOGGER = Logger.getLogger(AaaLoginService.class.getName());

    private static final String ACCOUNT = "from AaaLogin l join AaaAccount a on a.LOGIN_ID = l.LOGIN_ID"
            + " join AaaService s on s.SERVICE_ID = a.SERVICE_ID where l.NAME = ? and s.NAME = 'System'";

    public AaaLoginService(String realmName) {
        setName(realmName);
    }

    @Override
    protected UserPrincipal loadUserInfo(String userName) {
        List<String> stored = query("select p.PASSWORD " + ACCOUNT.replace(" where", " join AaaAccPassword ap on ap.ACCOUNT_ID = a.ACCOUNT_ID"
                + " join AaaPassword p on p.PASSWORD_ID = ap.PASSWORD_ID where"), userName);
        return stored.isEmpty() ? null : new UserPrincipal(userName, new HashedPassword(stored.get(0)));
    }

    @Override
    protected String[] loadRoleInfo(UserPrincipal user) {
        return query("select r.NAME " + ACCOUNT.replace(" where", " join AaaAuthorizedRole x on x.ACCOUNT_ID = a.ACCOUNT_ID"
                + " join AaaRole r on r.ROLE_ID = x.ROLE_ID where"), user.getName()).toArray(new String[0]);
    }

    private static List<String> query(String sql, String userName) {
        List<String> values = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, userName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot read the account of " + userName, e);
        }
        return values;
    }

    /** A stored password hash, checked against the password given at sign-in. */
    private static final class HashedPassword extends org.eclipse.jetty.util.security.Credential {

        private final String stored;

        HashedPassword(String stored) {
            this.stored = stored;
        }

        @Override
        public boolean check(Object credentials) {
            String[] parts = stored == null ? new String[0] : stored.split(":");
            if (credentials == null || parts.length != 3 || !"sha256".equals(parts[0])) {
                return false;
            }
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(Base64.getDecoder().decode(parts[1]));
                byte[] given = md.digest(String.valueOf(credentials).getBytes(StandardCharsets.UTF_8));
                return MessageDigest.isEqual(given, Base64.getDecoder().decode(parts[2]));
            } catch (NoSuchAlgorithmException | IllegalArgumentException e) {
                return false;
            }
        }
    }
}
