/*
 * Runs ADAuthenticationUtil and LDAPAuthenticationUtil against one UnboundID in-memory directory,
 * which all tests share and which starts once before them and shuts down after. Schema checking is
 * off, so entries can carry attributes such as sAMAccountName and objectSID freely. An interceptor
 * rewrites user@domain bind names to the user's entry DN. The tests check that passwords are
 * accepted or refused, that a connection check passes, and that the group list is built from
 * memberOf plus the primary group.
 */
package com.calvodex.opmanager.server.adauthentication;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.net.InetAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Directory login against an in-memory directory laid out as an Active Directory domain (users under
 * cn=users, user@domain binds, memberOf, objectSid, primaryGroupID), listening on this machine's LDAP port,
 * the one the code connects to.
 */
class DirectoryLoginTest {

    private static final String BASE = "dc=nf,dc=example";
    private static final String DOMAIN_SID = "S-1-5-21-11-22-33";
    private static InMemoryDirectoryServer directory;

    /** A SID in its binary form: revision 1, the NT authority 5, then the sub-authorities little-endian. */
    private static byte[] sid(long... subs) {
        // The array is eight header bytes plus four per sub-authority: sid(21, 11, 22, 33, 1105)
        // is 28 bytes with b[1] = 5, and 1105 = 0x451 ends it as 0x51, 0x04, 0x00, 0x00.
        byte[] b = new byte[8 + 4 * subs.length];
        b[0] = 1;
        b[1] = (byte) subs.length;
        // Bytes 2 to 7 hold the authority as a big-endian 48-bit value, so only the last of them
        // is non-zero.
        b[7] = 5;
        for (int i = 0; i < subs.length; i++) {
            for (int j = 0; j < 4; j++) {
                b[8 + 4 * i + j] = (byte) (subs[i] >> (8 * j));
            }
        }
        return b;
    }

    @BeforeAll
    static void start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        // A null schema turns off schema checking, so the objectClass and attribute names used
        // below are accepted without definitions.
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 389, null));
        // the domain controller takes user@domain as the bind name
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
                String name = request.getRequest().getBindDN();
                if (name.endsWith("@nf.example")) {
                    String cn = name.substring(0, name.indexOf('@'));
                    request.setRequest(new SimpleBindRequest("cn=" + cn + ",cn=users," + BASE, request.getRequest().getPassword().getValue()));
                }
            }
        });
        directory = new InMemoryDirectoryServer(config);
        directory.add(new Entry(BASE, new Attribute("objectClass", "domain"), new Attribute("dc", "nf")));
        directory.add(new Entry("cn=users," + BASE, new Attribute("objectClass", "container"), new Attribute("cn", "users")));
        // a SID in a search filter is matched in its text form, so each entry carries that form too
        directory.add(new Entry("cn=alice,cn=users," + BASE, new Attribute("objectClass", "user"), new Attribute("objectCategory", "person"),
                new Attribute("sAMAccountName", "alice"), new Attribute("userPassword", "Al1ce-pw"), new Attribute("primaryGroupID", "513"),
                new Attribute("memberOf", "CN=NetAdmins,CN=Users," + BASE, "CN=Operators,CN=Users," + BASE),
                new Attribute("objectSID", sid(21, 11, 22, 33, 1105), (DOMAIN_SID + "-1105").getBytes())));
        // The group's SID ends in 513, alice's primaryGroupID is also 513, and the group-list test
        // expects this group to appear.
        directory.add(new Entry("cn=Domain Users,cn=users," + BASE, new Attribute("objectClass", "group"),
                new Attribute("sAMAccountName", "Domain Users"), new Attribute("objectSID", (DOMAIN_SID + "-513").getBytes())));
        directory.startListening();
    }

    @AfterAll
    static void stop() {
        // The true argument also closes connections that are still open, so nothing outlives the
        // class.
        directory.shutDown(true);
    }

    @Test
    void aDomainUserIsAuthenticatedAndAWrongPasswordRefused() throws Exception {
        assertTrue(ADAuthenticationUtil.getInstance().authenticateUser("127.0.0.1", "nf.example", "alice", "Al1ce-pw", false));
        assertFalse(ADAuthenticationUtil.getInstance().authenticateUser("127.0.0.1", "nf.example", "alice", "guess", false));

        LDAPAuthenticationUtil ldap = LDAPAuthenticationUtil.getInstance();
        assertTrue(ldap.authenticateUser("127.0.0.1", "nf.example", "alice", "Al1ce-pw", false));
        assertFalse(ldap.authenticateUser("127.0.0.1", "nf.example", "alice", "guess", false));
        // An empty password must be refused too, since in LDAP a simple bind with an empty
        // password is an unauthenticated bind that a server may accept.
        assertFalse(ldap.authenticateUser("127.0.0.1", "nf.example", "alice", "", false));
        assertTrue(ldap.checkConnection("127.0.0.1", false));
    }

    @Test
    void theUsersGroupsAreItsMembershipsAndItsPrimaryGroup() throws Exception {
        String[] groups = LDAPAuthenticationUtil.getInstance().getMembers("127.0.0.1", "nf.example", "alice", "Al1ce-pw", false);

        // The memberOf entries come first, in stored order and reduced to their CN values, and the
        // primary group follows them.
        assertArrayEquals(new String[] {"NetAdmins", "Operators", "Domain Users"}, groups);
    }
}
