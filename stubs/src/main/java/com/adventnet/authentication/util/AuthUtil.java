// Stand-in for the authentication framework's AuthUtil: the user account tables (AaaUser, AaaLogin,
// AaaAccount, AaaPassword, AaaAccPassword ...), written through the data-access layer. Passwords are kept as
// "sha256:" + Base64(16-byte random salt) + ":" + Base64(SHA-256(salt + UTF-8 password)), never as given.
package com.adventnet.authentication.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Iterator;

public final class AuthUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private AuthUtil() {
    }

    /**
     * Stores a new account built as AaaUser, AaaLogin, AaaAccount, AaaPassword and linked rows: the login
     * gets the user's USER_ID and the account the login's LOGIN_ID where they are not set, and the
     * passwords are hashed.
     */
    public static void createUserAccount(DataObject account) throws DataAccessException {
        Row user = account.getRow("AaaUser");
        Row login = account.getRow("AaaLogin");
        Row acc = account.getRow("AaaAccount");
        if (user != null && login != null && login.get("USER_ID") == null) {
            login.set("USER_ID", user.get("USER_ID"));
        }
        if (login != null && acc != null && acc.get("LOGIN_ID") == null) {
            acc.set("LOGIN_ID", login.get("LOGIN_ID"));
        }
        for (Iterator it = account.getRows("AaaPassword"); it.hasNext();) {
            Row pw = (Row) it.next();
            pw.set("PASSWORD", hash((String) pw.get("PASSWORD")));
        }
        DataAccess.add(account);
    }

    /** Sets the password of the login's account for the service. */
    public static void changePassword(String loginName, String serviceName, String newPassword) throws DataAccessException {
        Object loginId = value("AaaLogin", "NAME", loginName, "LOGIN_ID");
        Object serviceId = getServiceId(serviceName);
        Criteria byAccount = new Criteria(new Column("AaaAccount", "LOGIN_ID"), loginId, QueryConstants.EQUAL)
                .and(new Criteria(new Column("AaaAccount", "SERVICE_ID"), serviceId, QueryConstants.EQUAL));
        Row accountRow = DataAccess.get("AaaAccount", byAccount).getRow("AaaAccount");
        Object accountId = accountRow == null ? null : accountRow.get("ACCOUNT_ID");
        if (accountId == null) {
            throw new DataAccessException("No " + serviceName + " account for " + loginName);
        }
        Object passwordId = value("AaaAccPassword", "ACCOUNT_ID", accountId, "PASSWORD_ID");
        DataObject dobj = DataAccess.get("AaaPassword", new Criteria(new Column("AaaPassword", "PASSWORD_ID"), passwordId, QueryConstants.EQUAL));
        Row pw = dobj.getFirstRow("AaaPassword");
        pw.set("PASSWORD", hash(newPassword));
        dobj.updateRow(pw);
        DataAccess.update(dobj);
    }

    public static Long getServiceId(String name) throws DataAccessException {
        return ((Number) value("AaaService", "NAME", name, "SERVICE_ID")).longValue();
    }

    public static Long getAccountProfileId(String name) throws DataAccessException {
        return ((Number) value("AaaAccountProfile", "NAME", name, "ACCOUNTPROFILE_ID")).longValue();
    }

    public static Long getPasswordProfileId(String name) throws DataAccessException {
        return ((Number) value("AaaPasswordProfile", "NAME", name, "PASSWDPROFILE_ID")).longValue();
    }

    /** The column of the table's row whose key column has the value; a missing row is an error. */
    private static Object value(String table, String keyColumn, Object key, String column) throws DataAccessException {
        Row row = DataAccess.get(table, new Criteria(new Column(table, keyColumn), key, QueryConstants.EQUAL)).getRow(table);
        Object v = row == null ? null : row.get(column);
        if (v == null) {
            throw new DataAccessException("No " + table + " row with " + keyColumn + " " + key);
        }
        return v;
    }

    private static String hash(String password) {
        if (password == null) {
            return null;
        }
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            byte[] digest = md.digest(password.getBytes(StandardCharsets.UTF_8));
            Base64.Encoder b64 = Base64.getEncoder();
            return "sha256:" + b64.encodeToString(salt) + ":" + b64.encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
